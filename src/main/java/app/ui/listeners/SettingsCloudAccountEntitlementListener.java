/*
 * Updates the app-wide purchased flag from purchase info fetched during the Dropbox logout task.
 * An active "Premium" entitlement sets the flag and a missing one clears it. An inactive one, or
 * an error, leaves it as it was.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.GlobalVar;
import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SettingsCloudAccountEntitlementListener implements ReceivePurchaserInfoListener {
    public final SettingsCloudAccount.DropboxLogoutTask source;

    public SettingsCloudAccountEntitlementListener(SettingsCloudAccount.DropboxLogoutTask source) {
        this.source = source;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        // The cast requires the application object to be a GlobalVar and fails otherwise.
        GlobalVar g = (GlobalVar) source.outer.getApplicationContext();
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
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
