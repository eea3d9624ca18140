package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Cancel listener for a ProgressReport dialog that does nothing.
 */
public class ProgressReportCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The report argument is ignored; cancelling needs no action here.
     */
    public ProgressReportCancelListener(ProgressReport report) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
