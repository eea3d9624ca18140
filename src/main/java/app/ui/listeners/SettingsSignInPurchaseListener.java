/*
 * Applies purchase info from the sign-in screen's account sync task to GlobalVar. An active
 * Premium entitlement sets purchased and a missing one clears it. An inactive one, or an error,
 * changes nothing.
 */
package app.ui.listeners;

import android.util.Log;

import com.apps.ips.teacheraidepro3.GlobalVar;
import com.apps.ips.teacheraidepro3.SettingsSignIn;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SettingsSignInPurchaseListener implements ReceivePurchaserInfoListener {
    public final SettingsSignIn.AccountSyncTask source;

    public SettingsSignInPurchaseListener(SettingsSignIn.AccountSyncTask source) {
        this.source = source;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        // source.outer supplies the context, and its application object must be a GlobalVar for
        // this cast to succeed.
        GlobalVar g = (GlobalVar) source.outer.getApplicationContext();
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
            Log.e("CC2", "premium not null");
            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                g.setPurchased(true);
            }
        } else {
            g.setPurchased(false);
        }
    }

    @Override
    public void onError(PurchasesError purchasesError) {
    }
}
