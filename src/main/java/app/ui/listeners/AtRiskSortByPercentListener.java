package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Listener for the grade percent option on the At Risk Students screen: shows the percent menu;
 * "PercentInt" falls to the menu's percent branch.
 */
public class AtRiskSortByPercentListener implements View.OnClickListener {
    private final AtRiskStudents students;

    public AtRiskSortByPercentListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        students.showNumberMenu(students.gradePercentView, "PercentInt");
    }
}
