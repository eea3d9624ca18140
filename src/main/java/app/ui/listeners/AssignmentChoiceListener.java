/*
 * Mirrors each tick in a multi-choice dialog into the edit screen's copyChecked array, using the
 * item position the dialog reports.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AssignmentChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final EditAssignment assignment;

    public AssignmentChoiceListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Record whether the item is checked
        if (isChecked) {
            // The position is used as an index with no check, so copyChecked must have at least as
            // many slots as the dialog has items.
            assignment.copyChecked[which] = true;
        } else {
            assignment.copyChecked[which] = false;
        }
    }
}
