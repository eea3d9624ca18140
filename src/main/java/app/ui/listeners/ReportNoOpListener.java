/*
 * Dialog click handler with an empty body; the ProgressReport argument is not kept, and the dialog
 * just closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ReportNoOpListener implements DialogInterface.OnClickListener {

    public ReportNoOpListener(ProgressReport report) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
