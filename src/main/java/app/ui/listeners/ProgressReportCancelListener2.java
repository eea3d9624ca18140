/*
 * Dialog cancel listener that ignores the cancel, so the dialog simply closes; the report argument
 * is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportCancelListener2 implements DialogInterface.OnCancelListener {

    public ProgressReportCancelListener2(ProgressReport report) {
        // nothing to do
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // do nothing
    }
}
