/*
 * When the dialog button is pressed, copies the first student's point and comment text into every
 * other row of the group-grades screen; the button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

public class GroupGradesCopyFirstListener implements DialogInterface.OnClickListener {
    public final GroupGrades grades;

    public GroupGradesCopyFirstListener(GroupGrades grades) {
        this.grades = grades;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String firstPoints = grades.pointFields[0].getText().toString();
        String firstComment = grades.commentFields[0].getText().toString();
        // The loop starts at 1 to skip the source row; with one student or none, nothing is
        // copied.
        for (int i = 1; i < grades.studentCount; i++) {
            grades.pointFields[i].setText(firstPoints);
            grades.commentFields[i].setText(firstComment);
        }
    }
}
