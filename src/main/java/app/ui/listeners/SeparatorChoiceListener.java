package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.BulkMessaging;

/**
 * Choice listener for the separator button in BulkMessaging. Updates the chosen
 * email separator, the button label and the email-separator SharedPreference.
 */
public class SeparatorChoiceListener implements DialogInterface.OnClickListener {
    private final BulkMessaging messaging;

    public SeparatorChoiceListener(BulkMessaging messaging) {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only choices 0 and 1 are handled; any other index keeps the current separator but still
        // saves it.
        if (which == 0) {
            messaging.emailSeparator = ",";
        }
        if (which == 1) {
            messaging.emailSeparator = ";";
        }
        // The label pads the separator with spaces, two before and three after.
        messaging.separatorButton.setText(TextBuilders.newBuilderWith("  ").append(messaging.emailSeparator).append("   ").toString());
        messaging.prefsEditor.putString("emailSeparator", messaging.emailSeparator);
        // commit writes synchronously, so the preference is stored before this method returns.
        messaging.prefsEditor.commit();
    }
}
