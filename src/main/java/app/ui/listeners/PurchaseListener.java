/*
 * Handles the result of a subscription purchase. On completion it looks up the Premium entitlement
 * and, only if it is present and active, shows the active status, hides the subscribe, price and
 * refresh controls, and sets both the app-wide and the screen's purchased flags. Errors are only
 * logged.
 */
package app.ui.listeners;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsSubscription;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

public class PurchaseListener implements MakePurchaseListener {

    public final SettingsSubscription.SubscribeAction.PurchaseStep owner;

    public PurchaseListener(SettingsSubscription.SubscribeAction.PurchaseStep owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
        // The null check comes first because the entitlement map has no entry when the purchaser
        // lacks that key; a completed purchase without an active entitlement leaves the screen
        // unchanged.
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {

                owner.outer.subscription.statusView.setText(owner.outer.subscription.getString(R.string.ActiveText));
                owner.outer.subscription.statusView.setTextColor(owner.outer.subscription.getColor(R.color.PColor));
                owner.outer.subscription.subscribeButton.setVisibility(View.INVISIBLE);
                owner.outer.subscription.priceView.setVisibility(View.INVISIBLE);
                // The controls are made invisible rather than gone, so the layout keeps their
                // space.
                owner.outer.subscription.refreshButton.setVisibility(View.INVISIBLE);

                // The app-wide purchased flag is set before the screen's own flag.
                owner.outer.appState.setPurchased(true);
                owner.outer.subscription.subscribed = true;
            }
        }
    }

    @Override
    public void onError(@NonNull PurchasesError purchasesError, boolean b) {
        // A failed or cancelled purchase only writes the error to the log; the screen and flags
        // stay as they were.
        Log.e("TAPRO33", purchasesError.toString());
    }
}
