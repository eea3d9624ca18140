/*
 * Dialog button listener for bulk messaging whose constructor keeps nothing and whose click
 * handler takes no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;

public class BulkMessagingDialogListener implements DialogInterface.OnClickListener {

    public BulkMessagingDialogListener(BulkMessaging bulkMessaging) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
