/*
 * Click handler that asks the at-risk students screen to show its number menu for the
 * missing-assignment count field.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the number menu for the missing-assignment count.
 */
public class AtRiskMissingAssignmentListener implements View.OnClickListener {
    private final AtRiskStudents students;

    public AtRiskMissingAssignmentListener(AtRiskStudents atRiskStudents) {
        students = atRiskStudents;
    }

    public void onClick(View v) {
        // The key string is passed to showNumberMenu along with the count view.
        students.showNumberMenu(students.missingCountView, "AssignmentMissingInt");
    }
}
