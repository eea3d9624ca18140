package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * No-op listener for a dialog button in {@link ProgressReport}.
 */
public class ProgressReportNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the report only to match the other listeners; keeps no reference.
     */
    public ProgressReportNoOpListener(ProgressReport report) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
