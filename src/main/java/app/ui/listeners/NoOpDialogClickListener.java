/*
 * Dialog click handler that does nothing, so a button just closes its dialog; the ProgressReport
 * argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(ProgressReport progressReport) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
