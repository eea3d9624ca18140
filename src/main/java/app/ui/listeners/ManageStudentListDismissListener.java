package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * No-op click listener for Manage Student List dialogs.
 */
public class ManageStudentListDismissListener implements DialogInterface.OnClickListener {
    /**
     * Constructor argument is ignored; the button only dismisses the dialog.
     */
    public ManageStudentListDismissListener(ManageStudentList manageStudentList) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
