/*
 * Ignores the click: the body of onClick is empty, so only the dialog's own button behaviour
 * happens.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportDialogListener implements DialogInterface.OnClickListener
{
    public ProgressReportDialogListener(ProgressReport report) {}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
