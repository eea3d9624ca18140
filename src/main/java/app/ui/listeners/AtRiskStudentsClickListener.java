package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Handles a click on the second missing-grade symbol in the At-Risk Students screen by showing
 * the "missing2" symbol menu.
 */
public class AtRiskStudentsClickListener implements View.OnClickListener {
    /** Host activity that shows the symbol menu. */
    private final AtRiskStudents students;

    /**
     * Creates a listener for At-Risk Students clicks.
     *
     * @param students host At-Risk Students activity
     */
    public AtRiskStudentsClickListener(AtRiskStudents students) {
        this.students = students;
    }

    /** Shows the symbol menu for the "missing2" setting. */
    @Override
    public void onClick(View v) {
        // The listener keeps no state of its own.
        students.showSymbolMenu(students.secondSymbolView, "missing2");
    }
}
