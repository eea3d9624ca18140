package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listeners.SettingsCloudAccountEntitlementListener;
import app.ui.listeners.SettingsCloudAccountPurchaseListener;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen where the user links or unlinks the cloud accounts used for backups: Dropbox (saved
 * token "dropboxToken") and Google Drive (saved account "driveAccountName"). The Dropbox half is
 * SettingsSignIn's, run with this screen's own tasks.
 */
public class SettingsCloudAccount extends SettingsSignIn {

	public GoogleAccountCredential googleCredential;
	public TextView driveView, driveAccountView;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		sub.setText(getString(R.string.SettingsCloudDetails));

		googleCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SettingsBackupRestore.DRIVE_SCOPES))
				.setBackOff(new ExponentialBackOff());
		googleCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));

		driveView = new TextView(this);
		driveView.setPadding(padding, padding*4, padding, padding);
		driveView.setText(getString(R.string.Drive));
		driveView.setTextSize(18);
		if(darkMode){
			driveView.setTextColor(getColor(R.color.ToolBarColorDark));
		}else{
			driveView.setTextColor(getColor(R.color.ToolBarColor));
		}
		// A tap picks an account only when none is linked; a long press unlinks it.
		driveView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(googleCredential.getSelectedAccountName() == null){
					chooseAccount();
				}else{
					Toast.makeText(SettingsCloudAccount.this, getString(R.string.LongPressToResetAccount), Toast.LENGTH_SHORT).show();
				}
			}
		});
		driveView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				editor.remove("driveAccountName");
				editor.commit();
				googleCredential.setSelectedAccountName(null);
				driveAccountView.setText(getString(R.string.NotSet));
				return true;
			}
		});

		driveAccountView = new TextView(this);
		driveAccountView.setPadding(padding*3, padding, padding, padding);
		driveAccountView.setTextSize(16);
		if(googleCredential.getSelectedAccountName() != null){
			driveAccountView.setText(googleCredential.getSelectedAccountName());
		}else{
			driveAccountView.setText(getString(R.string.NotSet));
		}
		if(darkMode){
			driveAccountView.setTextColor(Color.rgb(245, 245, 245));
		}else{
			driveAccountView.setTextColor(Color.rgb(30, 30, 30));
		}

		// The Drive rows go under the Dropbox rows, in the column SettingsSignIn built.
		LinearLayout accountLayout = (LinearLayout) loginView.getParent();
		accountLayout.addView(driveView);
		accountLayout.addView(driveAccountView);
	}

	@AfterPermissionGranted(1003)
	private void chooseAccount() {
		// The picked account comes back in onActivityResult under request code 1000; the
		// annotation runs this again once GET_ACCOUNTS is granted.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
			startActivityForResult(googleCredential.newChooseAccountIntent(), 1000);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.AccessContactsDriveRationale), 1003, Manifest.permission.GET_ACCOUNTS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (accountName != null) {
				editor.putString("driveAccountName", accountName);
				editor.commit();
				googleCredential.setSelectedAccountName(accountName);
				driveAccountView.setText(accountName);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public AccountSyncTask newAccountSyncTask() {
		return new DropboxAccountTask();
	}

	@Override
	public LogoutTask newLogoutTask() {
		return new DropboxLogoutTask();
	}

	/**
	 * SettingsSignIn's sign-in task; purchaser info goes to this screen's listener.
	 */
	public class DropboxAccountTask extends AccountSyncTask {

		@Override
		public ReceivePurchaserInfoListener purchaserInfoListener() {
			return new SettingsCloudAccountPurchaseListener(this);
		}
	}

	/**
	 * SettingsSignIn's sign-out task; purchaser info goes to this screen's listener.
	 */
	public class DropboxLogoutTask extends LogoutTask {

		@Override
		public ReceivePurchaserInfoListener purchaserInfoListener() {
			return new SettingsCloudAccountEntitlementListener(this);
		}
	}
}
