/*
 * Sends a progress report as a PDF email. It joins the checked recipient names into one
 * comma-separated address string, fills subject and body from the report's current class and
 * student, and starts a send intent carrying the attachment.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Launches an email intent with the selected report attachment.
 */
public class EmailReportListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    /**
     * Parallel to names: selections[i] says whether names[i] is a recipient, so names needs at
     * least as many entries.
     */
    private final boolean[] selections;
    private final String[] names;
    private final Uri attachmentUri;

    public EmailReportListener(ProgressReport report, boolean[] selections, String[] names, Uri attachmentUri) {
        this.report = report;
        this.selections = selections;
        this.names = names;
        this.attachmentUri = attachmentUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String sendMessageTo = "";
        for (int i = 0; i < selections.length; i++) {
            if (selections[i]) {
                // If the user checked the item, add it to the list of addresses
                sendMessageTo = TextBuilders.appendPair(TextBuilders.newBuilderWith(sendMessageTo), names[i], ",");
            }
        }

        // Send time added to the body, in the device locale with a 12-hour clock.
        String myTimeString = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

        try {
            // Shoot off the email
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The joined list is a single array element, so the mail app gets one string of names
            // separated by commas.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendMessageTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, report.classNames[report.classIndex] + " " + report.getString(R.string.ProgressReport));
            emailIntent.putExtra(Intent.EXTRA_TEXT, report.getString(R.string.PleaseFindProgressReportFor) + " " + report.firstNames[report.studentIndex] + " " + report.lastNames[report.studentIndex] + "\n\n" + myTimeString);
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            emailIntent.setType("application/pdf");
            report.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            report.showAlert(report.getString(R.string.Alert), report.getString(R.string.NoEmailAppAvailable));
        }
    }
}
