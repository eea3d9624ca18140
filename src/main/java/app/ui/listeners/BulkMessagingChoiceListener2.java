/*
 * Mirrors each tick in a multi-choice recipient dialog into messaging.recipientChecked at the
 * tapped position, so the array needs an entry for every item the dialog lists.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
    public final BulkMessaging messaging;

    public BulkMessagingChoiceListener2(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int
            which, boolean isChecked) {
        if (isChecked) {
            messaging.recipientChecked[which] = true;
        } else {
            messaging.recipientChecked[which] = false;
        }
    }
}
