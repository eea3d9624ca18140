/*
 * Sets the app-wide purchased flag from purchase info received for the Dropbox account task. It
 * becomes true when the "Premium" entitlement is active and false when that entitlement is absent.
 * It stays unchanged when the entitlement is present but inactive, or on an error.
 */
package app.ui.listeners;

import android.util.Log;

import com.apps.ips.teacheraidepro3.GlobalVar;
import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SettingsCloudAccountPurchaseListener implements ReceivePurchaserInfoListener {
    public final SettingsCloudAccount.DropboxAccountTask source;

    public SettingsCloudAccountPurchaseListener(SettingsCloudAccount.DropboxAccountTask source) {
        this.source = source;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        GlobalVar g = (GlobalVar) source.outer.getApplicationContext();
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
            // Logs at error level under tag CC2 whenever the entitlement exists, whether or not it
            // is active.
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
