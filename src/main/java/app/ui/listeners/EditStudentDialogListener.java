package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * Click listener for an EditStudent dialog that does nothing.
 */
public class EditStudentDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored; this listener holds no state.
     */
    public EditStudentDialogListener(EditStudent activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
