package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * Dialog OnClick listener. (Method is No-Op)
 *
 * @see EditAssignment
 */
public class EditAssignmentDialogListener implements DialogInterface.OnClickListener
{
    public EditAssignmentDialogListener(EditAssignment editAssignment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
