package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Click listener on the at-risk students screen that selects the "missing1" category.
 */
public class AtRiskMissingListener implements View.OnClickListener {

    private final AtRiskStudents students;

    public AtRiskMissingListener(AtRiskStudents activityRef) {
        students = activityRef;
    }

    public void onClick(View v) {
        // The button and the key passed here must match the category that showSymbolMenu expects.
        students.showSymbolMenu(students.firstSymbolView, "missing1");
    }
}
