package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Click listener for a ManageStudentList dialog that does nothing.
 */
public class ManageStudentListDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored; the click needs no action here.
     */
    public ManageStudentListDialogListener(ManageStudentList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
