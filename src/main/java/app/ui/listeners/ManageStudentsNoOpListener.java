package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * No-op listener for a dialog button in {@link ManageStudentList}.
 */
public class ManageStudentsNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the list screen only to match the other listeners; keeps no reference.
     */
    public ManageStudentsNoOpListener(ManageStudentList list) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
