package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * No-op click listener for EditStudent dialogs.
 */
public class EditStudentNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not kept, so the listener holds no state.
     */
    public EditStudentNoOpClickListener(EditStudent editStudent) {
        // no-op
    }

    /**
     * Both the dialog and which arguments are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
