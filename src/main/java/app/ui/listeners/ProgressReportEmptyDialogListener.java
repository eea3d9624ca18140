/*
 * Dialog click handler with no effect: the progress report activity passed in is ignored and
 * onClick is empty.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportEmptyDialogListener implements DialogInterface.OnClickListener {
    public ProgressReportEmptyDialogListener(ProgressReport activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
