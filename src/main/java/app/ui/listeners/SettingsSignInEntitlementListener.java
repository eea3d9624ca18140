/*
 * Refreshes the app-wide purchased flag with purchase info fetched in the sign-in screen's logout
 * task. An active Premium entitlement sets the flag, and an absent one clears it.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.GlobalVar;
import com.apps.ips.teacheraidepro3.SettingsSignIn;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SettingsSignInEntitlementListener implements ReceivePurchaserInfoListener {
    public final SettingsSignIn.LogoutTask source;

    public SettingsSignInEntitlementListener(SettingsSignIn.LogoutTask source) {
        this.source = source;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        GlobalVar g = (GlobalVar) source.outer.getApplicationContext();
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                g.setPurchased(true);
            }
        } else {
            g.setPurchased(false);
        }
    }

    /**
     * An error leaves the purchased flag unchanged, as does an entitlement that is present but
     * inactive.
     */
    @Override
    public void onError(PurchasesError purchasesError) {
    }
}
