package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * No-op listener for a dialog button in {@link EditStudent}.
 */
public class EditStudentNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the activity only to match the other listeners; keeps no reference.
     */
    public EditStudentNoOpListener(EditStudent activity) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
