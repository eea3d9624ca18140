package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Listener for the "Sort by Percent" option on the At Risk Students screen. When
 * selected, the list is sorted by the "PercentInt" key.
 */
public class AtRiskSortByPercentListener implements View.OnClickListener {
    private final AtRiskStudents students;

    public AtRiskSortByPercentListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        // Passes the current sortState back in, so applySort decides the direction from the
        // existing state.
        students.applySort(students.sortState, "PercentInt");
    }
}
