/*
 * Dialog click handler that does nothing, so its button only closes the dialog; the EditAssignment
 * argument is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

/**
 * No-op click handler for the assignment dialog.
 */
public class NoOpAssignmentDialogListener implements DialogInterface.OnClickListener {


    public NoOpAssignmentDialogListener(EditAssignment abc) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
