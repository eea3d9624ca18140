package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Handles a click in the At-Risk Students screen by marking students
 * with the "missing2" mode.
 */
public class AtRiskStudentsClickListener implements View.OnClickListener {
    /** Host activity for marking students. */
    private final AtRiskStudents students;

    /**
     * Creates a listener for At-Risk Students clicks.
     *
     * @param students host At-Risk Students activity
     */
    public AtRiskStudentsClickListener(AtRiskStudents students) {
        this.students = students;
    }

    /** Marks students using the "missing2" mode. */
    @Override
    public void onClick(View v) {
        // Uses the host's absenceCodes with the "missing2" mode; the listener keeps no state of
        // its own.
        students.markStudents(students.absenceCodes, "missing2");
    }
}
