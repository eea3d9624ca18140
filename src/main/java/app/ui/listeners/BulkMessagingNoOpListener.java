/*
 * Ignores the click and its arguments, so pressing the button has no effect beyond what the dialog
 * itself does.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingNoOpListener implements DialogInterface.OnClickListener {
    public BulkMessagingNoOpListener(BulkMessaging messaging) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
