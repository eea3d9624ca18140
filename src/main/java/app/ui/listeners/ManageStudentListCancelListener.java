package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Dialog click handler for the Manage Student List screen.
 *
 * <p>Intentionally performs no action, leaving the current screen state unchanged.</p>
 */
public class ManageStudentListCancelListener implements DialogInterface.OnClickListener {
    /**
     * Creates the listener associated with the Manage Student List dialog.
     *
     * @param list host Manage Student List screen
     */
    public ManageStudentListCancelListener(ManageStudentList list) {
    }

    /**
     * Does nothing, so the dialog only closes.
     */
    @Override
    /**
     * Handles onClick for the associated Manage Student List listener.
     *
     * @param dialog activity dialog
     * @param which selection index
     */
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally blank.
    }
}
