/*
 * A base activity for in-app purchase screens that shows an authenticating toast on creation and
 * checks whether purchasing can go ahead. The check covers three failures: the store is missing,
 * the purchase component is disabled, or the installation is invalid. Each failure shows a dialog
 * through PurchaseUtils, and two of them also record an error code and message in paymentResult.
 * Only an installed, enabled and validly installed store returns true.
 */
package iap.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import iap.core.AppStateHelper;
import iap.core.PurchaseUtils;
import iap.core.StoreLauncher;
import iap.model.PurchaseResult;

import com.apps.ips.teacheraidepro3.R;

public abstract class IapActivity extends Activity {
	/**
	 * Holds the outcome of the last failed check; isPurchaseAvailable overwrites it or replaces
	 * it.
	 */
	public PurchaseResult paymentResult = new PurchaseResult();
	public boolean autoCheck = true;
	public boolean shouldVerify = true;
	public AppStateHelper helper = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent();
		helper = AppStateHelper.create(IapActivity.this);
		// Any exception from the toast is caught and printed, so creation still goes on to
		// super.onCreate.
		try {
			int nShowConnect = R.string.dream_sapps_body_authenticating_ing;
			Toast.makeText(IapActivity.this, nShowConnect, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy(){

		super.onDestroy();
	}
	/**
	 * Returns true only when all three checks pass; every other path shows a dialog and falls
	 * through to the final false.
	 */
	public boolean isPurchaseAvailable(){
		if(PurchaseUtils.isStoreInstalled(this)){
			if(!PurchaseUtils.isInAppPurchaseEnabled(this)){
				final String msgString = getString(R.string.mids_sapps_pop_unable_to_open_samsung_in_app_purchase_msg);
				
				// Opens the store's application settings so the user can enable it
				final Runnable launcher = new Runnable() {					
					@Override
					public void run(){
						Intent inAppIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						inAppIntent.setData(Uri.parse("package:" + "com.sec.android.app.samsungapps"));
						// Request code 3 tags the result of this settings launch.
						startActivityForResult(inAppIntent, 3);
					}
				};
				PurchaseUtils.showDialog(this,getString(R.string.mids_sapps_header_samsung_in_app_purchase_abb),msgString,false,launcher,true);
			} else {
				if(PurchaseUtils.isValidInstallation(this)){
					return true;
				} else {
					String infoString = getString(R.string.mids_sapps_pop_an_invalid_installation_of_in_app_purchase_has_been_detected_check_and_try_again);
					// Only the invalid-installation path sets -1002, and it pairs the code with
					// the same message the dialog shows.
					paymentResult.errorCode = -1002;
					paymentResult.errorString = infoString;
					PurchaseUtils.showDialog(this,getString(R.string.mids_sapps_header_samsung_in_app_purchase_abb),getString(R.string.mids_sapps_pop_an_invalid_installation_of_in_app_purchase_has_been_detected_check_and_try_again),true,null,true);
				}
			}
		} else {
			// StoreLauncher is passed as the dialog's action so the store can be opened for an
			// update.
			Runnable launcher = new StoreLauncher(this);
			// A fresh result object is created here, which discards any earlier fields before code
			// 1 and the canceled message are set.
			paymentResult = new PurchaseResult();
			String canceledString = getString(R.string.mids_sapps_pop_payment_canceled);
			paymentResult.errorCode = 1;
			paymentResult.errorString = canceledString;
			                        
			PurchaseUtils.showDialog(this, getString(R.string.mids_sapps_header_update_galaxy_apps),getString(R.string.mids_sapps_pop_a_new_version_is_available_galaxy_apps_will_be_updated_to_the_latest_version_to_complete_this_purchase),true,launcher,true);
			
		}
		
		return false;
	}
}
