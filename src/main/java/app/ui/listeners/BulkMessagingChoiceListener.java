/*
 * Keeps the bulk-messaging screen's classChecked flags in step with a multi-choice class list by
 * setting the flag at the tapped position.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Multi-choice listener for class selection.
 */
public class BulkMessagingChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final BulkMessaging messaging;

    public BulkMessagingChoiceListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Both branches amount to classChecked[which] = isChecked, so the array must cover every
        // list position.
        if (isChecked) {
            messaging.classChecked[which] = true;
        } else {
            messaging.classChecked[which] = false;
        }
    }
}
