/*
 * Dialog button listener that does nothing, so its button only closes the dialog; the report
 * argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportEmptyListener implements DialogInterface.OnClickListener {

    public ProgressReportEmptyListener(ProgressReport report) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
