/*
 * Deletes every student of the current year who appears in no class list, then rebuilds the
 * screen's student arrays and rows from the saved master list.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import static app.util.TextBuilders.appendPair;
import static app.util.TextBuilders.getIndexedStringFromBuilder;
import static app.util.TextBuilders.newBuilderWith;
import static app.util.TextBuilders.scaleAddInt;

/**
 * Deletes every student of the current year who is not assigned to any class list.
 */
public class RemoveStudentsListener implements View.OnClickListener {
    public final ManageStudentList student;
    public final BottomSheetDialog bs;
    public RemoveStudentsListener(ManageStudentList s, BottomSheetDialog b) {
        bs = b;
        student = s;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < student.allStudentCount; i++) {
            // Token "first,last,id," searched for in each class-list string.
            String studentString = student.studentFirstNames[i] + "," + student.studentLastNames[i] + ",";
            studentString = appendPair(newBuilderWith(studentString), student.studentIds[i], ",");
            boolean isStudentInPeriod = false; // start with false. If not found in any class list, delete from master list
            // Checks marking periods 0 to 5 across all periods, using the same key layout as
            // elsewhere. For example, h = 2, year 3 and g = 5 give 30205.
            for (int h = 0; h < 6; h++) {
                for (int g = 0; g < student.periodCount; g++) {
                    int year = student.currentYear * 10000;
                    int listKey = scaleAddInt(h, 100, year, g);

                    String studentStringA = student.preferences.getString("classStudentNames" + listKey, " , ");
                    if (studentStringA.contains(studentString)) {
                        isStudentInPeriod = true;
                    }

                }
            }
            if (!isStudentInPeriod) {
                // The token is removed from the in-memory master list, and the student's record
                // key is queued for removal.
                student.allStudentList = student.allStudentList.replace(studentString, "");
                student.prefsEditor.remove(newBuilderWith("year").append(student.currentYear).append(student.studentFirstNames[i]).append(student.studentLastNames[i]).append(student.studentIds[i]).toString());
            }

        }
        student.prefsEditor.putString(newBuilderWith("allStudentsList").append(student.currentYear).toString(), student.allStudentList);
        student.prefsEditor.commit();
        // Re-reads the committed list and re-derives the count: three fields per student, "length
        // - 2" pieces. The arrays are refilled from index 0; older entries past the new count stay
        // but lie outside it.
        student.allStudentList = getIndexedStringFromBuilder(newBuilderWith("allStudentsList"), student.currentYear, student.preferences, " , ");
        student.allStudentCount = (student.allStudentList.split(",").length - 2) / 3;
        String[] student1 = student.allStudentList.split(",");
        for (int i = 0; i < student.allStudentCount; i++) {
            student.studentFirstNames[i] = student1[(3 * i) + 1];
            student.studentLastNames[i] = student1[(3 * i) + 2];
            student.studentIds[i] = student1[(3 * i) + 3];
        }
        // Rebuilds the rows and reapplies the current search text so the visible list stays
        // filtered after the deletion.
        student.buildStudentRows();
        student.filterStudents(student.searchBox.getText().toString());
        student.showAlert(student.getString(R.string.Alert), student.getString(R.string.AllStudentsNotAssignedDeleted));
        bs.dismiss();

    }
}
