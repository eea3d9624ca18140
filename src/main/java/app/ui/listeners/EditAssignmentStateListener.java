/*
 * Ties an EditAssignment screen to a public pendingChange flag that starts false; this class adds
 * no other behaviour.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class EditAssignmentStateListener implements EditAssignment.EditAssignmentMarker {
    public final EditAssignment assignment;
    public boolean pendingChange;

    public EditAssignmentStateListener(EditAssignment assignment) {
        this.assignment = assignment;
        this.pendingChange = false;
    }
}
