/*
 * Runs when the class selection is confirmed. It joins the labels of the checked classes into one
 * comma-separated string and shows it on the classes button, or resets the button to the Select
 * prompt when none are checked.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;

/**
 * Positive listener for class selection dialog.
 */
public class BulkMessagingSelectionListener implements DialogInterface.OnClickListener {

    public final BulkMessaging messaging;
    public final String[] labels;

    public BulkMessagingSelectionListener(BulkMessaging messaging, String[] labels) {
        this.messaging = messaging;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int count = 0;
        String classLabel = "";
        for (int i = 0; i < messaging.classCount; i++) {
            if (messaging.classChecked[i]) {
                // count == 0 marks the first checked class, so no leading separator is added. For
                // example, with labels A, B, C, D and classes 1 and 3 checked, the result is "B,
                // D".
                if (i == 0 || count == 0) {
                    classLabel = TextBuilders.newBuilderWith(classLabel).append(labels[i]).toString();
                } else {
                    classLabel = TextBuilders.newBuilderPair(classLabel, ", ").append(labels[i]).toString();
                }
                count++;
            }
        }
        if (count > 0) {
            // When something is chosen, the text color follows the dark mode flag; the empty case
            // uses UAColor in either mode.
            if (messaging.darkMode) {
                messaging.classesButton.setTextColor(messaging.getColor(R.color.ToolBarColorDark));
            } else {
                messaging.classesButton.setTextColor(messaging.getColor(R.color.ToolBarColor));
            }
            messaging.classesButton.setText(classLabel);
        } else {
            messaging.classesButton.setTextColor(messaging.getColor(R.color.UAColor));
            messaging.classesButton.setText(messaging.getString(R.string.Select));
        }
    }
}
