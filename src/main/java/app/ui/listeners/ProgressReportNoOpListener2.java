/*
 * Ignores the click and its arguments, so pressing the button has no effect beyond what the dialog
 * itself does.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportNoOpListener2 implements DialogInterface.OnClickListener {
    public ProgressReportNoOpListener2(ProgressReport report) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
