/*
 * Removes the attendance column at index. It shifts every later date, date string, mark and
 * comment one slot to the left, shrinks the count, then saves and redraws the grid.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class DeleteItemListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;
    public final int index;

    public DeleteItemListener(TeacherAidePro pro, int index) {
        this.pro = pro;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which1) {
        //shift all values after that point down one

        for (int k = index; k < pro.assessmentCount; k++) {
            // With a count of 5 and index 2, slots 2, 3 and 4 take the values from slots 3, 4 and
            // 5.
            pro.dateMillis[k] = pro.dateMillis[k + 1];
            pro.assignmentDateStrings[k] = pro.assignmentDateStrings[k + 1];


            for (int s = 0; s < pro.studentCount; s++) {
                pro.attendanceMarks[s][k] = pro.attendanceMarks[s][k + 1];
                pro.attendanceComments[s][k] = pro.attendanceComments[s][k + 1];
            }
        }

        // If the selection was on the last column, it moves back one so it still points at an
        // existing column once the count drops.
        if (pro.selectedIndex == pro.assessmentCount - 1) {
            --pro.selectedIndex;
        }
        --pro.assessmentCount;

        // Attendance and notes are saved before the grid is rebuilt, so the stored data matches
        // what is drawn.
        pro.saveAttendance();
        pro.saveClassNotes();
        pro.prefsEditor.commit();
        pro.rebuildGrid(false);
    }
}
