/*
 * Handles the purchaser info returned by a restore request and tells the user the outcome. When
 * the Premium entitlement is active, it updates the subscription screen the same way a completed
 * purchase does and shows a restored alert. When the entitlement exists but is inactive, it shows
 * a nothing-to-restore alert.
 */
package app.ui.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsSubscription;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class RestorePurchaseListener implements ReceivePurchaserInfoListener {

    public final SettingsSubscription.RestoreAction.RestoreStep owner;

    public RestorePurchaseListener(SettingsSubscription.RestoreAction.RestoreStep owner) {
        this.owner = owner;
    }

    @Override
    public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
        // If there is no Premium entitlement at all, neither alert appears and the screen stays as
        // it was.
        if (purchaserInfo.getEntitlements().get("Premium") != null) {
            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {

                owner.outer.subscription.statusView.setText(owner.outer.subscription.getString(R.string.ActiveText));
                owner.outer.subscription.statusView.setTextColor(owner.outer.subscription.getColor(R.color.PColor));
                owner.outer.subscription.subscribeButton.setVisibility(View.INVISIBLE);
                owner.outer.subscription.priceView.setVisibility(View.INVISIBLE);
                // Invisible keeps the hidden controls' space in the layout, the same as after a
                // purchase.
                owner.outer.subscription.refreshButton.setVisibility(View.INVISIBLE);

                // The app-wide purchased flag is set before the screen's flag, matching the purchase flow.
                owner.outer.appState.setPurchased(true);
                owner.outer.subscription.subscribed = true;
                // The alert comes after both flags are set, so the screen is already in its
                // subscribed state when the user sees it.
                owner.outer.subscription.showAlert(owner.outer.subscription.getString(R.string.Alert), owner.outer.subscription.getString(R.string.SubscriptionRestored));
            } else {
                owner.outer.subscription.showAlert(owner.outer.subscription.getString(R.string.Alert), owner.outer.subscription.getString(R.string.NoSubscriptionToRestore));
            }

        }
    }

    /**
     * Restore errors are ignored, so the user gets no alert in that case.
     */
    @Override
    public void onError(@NonNull PurchasesError purchasesError) {

    }
}
