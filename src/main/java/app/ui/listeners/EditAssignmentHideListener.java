/*
 * Dismisses the assignment screen's help overlay on click, setting it to GONE and clearing
 * helpVisible so the flag matches what is shown.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class EditAssignmentHideListener implements View.OnClickListener {
    public final EditAssignment assignment;

    public EditAssignmentHideListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(View v) {
        assignment.helpOverlay.setVisibility(View.GONE);
        assignment.helpVisible = false;
    }
}
