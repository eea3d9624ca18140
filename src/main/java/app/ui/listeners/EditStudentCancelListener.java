/*
 * Dialog button handler that finishes the EditStudent activity, whichever button index was
 * pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * Closes the EditStudent screen.
 */
public class EditStudentCancelListener implements DialogInterface.OnClickListener {
    public final EditStudent activity;

    public EditStudentCancelListener(EditStudent activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
