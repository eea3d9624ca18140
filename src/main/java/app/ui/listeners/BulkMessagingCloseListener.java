/*
 * Hides the bulk-messaging help overlay and clears its helpShown flag when the close control is
 * tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingCloseListener implements View.OnClickListener {
    public final BulkMessaging messaging;

    public BulkMessagingCloseListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(View view) {
        messaging.helpOverlay.setVisibility(View.GONE);
        messaging.helpShown = false;
    }
}
