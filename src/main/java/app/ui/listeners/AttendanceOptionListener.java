/*
 * Loads attendance marks for a chosen date into the assignment screen. For each student it reads a
 * comma-separated attendance string from preferences and picks one entry from it, then shows the
 * chosen date label and checks the attendance box.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditAssignment;

public class AttendanceOptionListener implements DialogInterface.OnClickListener {
    public final EditAssignment assignment;
    public final int index;
    public final String[] labels;

    public AttendanceOptionListener(EditAssignment assignment, int index, String[] labels) {
        this.assignment = assignment;
        this.index = index;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < assignment.studentCount; i++) {
            String[] marks2 = assignment.prefs.getString("attendance" + assignment.dataKey +
                    assignment.studentFirstNames[i] + assignment.studentLastNames[i] + assignment.studentIds[i], " , ").split(",");
            // Entries are counted back from index, so which = 0 takes marks2[index] and which = 2
            // takes marks2[index - 2]. The default " , " splits into two single-space entries.
            assignment.attendanceMarks[i] = marks2[index - which];
        }
        assignment.attendanceDateView.setText(labels[which]);
        assignment.attendanceCheckBox.setChecked(true);
    }
}
