/*
 * Turns the three recipient check boxes of the bulk messaging screen into send flags and a button
 * label. Index 0 stands for students, 1 for parents and 2 for advisors. The checked names are
 * joined in that order, and the button shows either that list or a Select prompt in a warning
 * colour.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;

import app.util.TextBuilders;

/**
 * Dialog OnClick listener to retrieve the selected recipients.
 *
 * @see BulkMessaging
 */
public class BulkMessagingRecipientsListener implements DialogInterface.OnClickListener
{
    private final BulkMessaging messaging;

    public BulkMessagingRecipientsListener(BulkMessaging messaging)
    {
        this.messaging = messaging;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Counts the names added so far, so that only the first one goes in without a leading
        // comma.
        int recipientCount = 0;
        String recipientLabel = "";
        if (messaging.recipientChecked[0]) {
            recipientCount++;
            recipientLabel = TextBuilders.newBuilderWith(recipientLabel).append(messaging.getString(R.string.Students)).toString();
        }
        if (messaging.recipientChecked[1]) {
            if (recipientCount == 0) {
                // Parents comes first when students was not checked, so no separator is added.
                recipientLabel = TextBuilders.newBuilderWith(recipientLabel).append(messaging.getString(R.string.Parents)).toString();
            } else {
                // With students and parents both checked the label becomes "Students, Parents".
                recipientLabel = TextBuilders.newBuilderPair(recipientLabel,", ").append(messaging.getString(R.string.Parents)).toString();
            }
            recipientCount++;
        }
        if (messaging.recipientChecked[2]) {
            if (recipientCount == 0) {
                // Example: if only index 2 is checked, the label is just "Advisors".
                recipientLabel = TextBuilders.newBuilderWith(recipientLabel).append(messaging.getString(R.string.Advisors)).toString();
            } else {
                recipientLabel = TextBuilders.newBuilderPair(recipientLabel,", ").append(messaging.getString(R.string.Advisors)).toString();
            }
            recipientCount++;
        }
        // The flags are copied even when nothing is checked, so all three can end up false.
        messaging.sendToStudents = messaging.recipientChecked[0];
        messaging.sendToParents = messaging.recipientChecked[1];
        messaging.sendToAdvisors = messaging.recipientChecked[2];
        // A non-empty label is drawn in the toolbar colour for the current theme.
        if (recipientCount > 0) {
            if (messaging.darkMode) {
                messaging.recipientsButton.setTextColor(messaging.getColor(R.color.ToolBarColorDark));
            } else {
                messaging.recipientsButton.setTextColor(messaging.getColor(R.color.ToolBarColor));
            }
            messaging.recipientsButton.setText(recipientLabel);
        } else {
            // With nothing checked the button goes back to the Select prompt in the warning
            // colour.
            messaging.recipientsButton.setTextColor(messaging.getColor(R.color.UAColor));
            messaging.recipientsButton.setText(messaging.getString(R.string.Select));
        }
    }
}
