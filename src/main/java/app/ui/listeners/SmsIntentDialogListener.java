/*
 * Dialog button listener for the SMS intent view whose constructor keeps nothing and whose click
 * handler takes no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SMSIntentView;

public class SmsIntentDialogListener implements DialogInterface.OnClickListener {

    public SmsIntentDialogListener(SMSIntentView vi) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
