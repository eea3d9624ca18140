/*
 * Deletes every student of the current class. For each student it removes five preference entries,
 * each keyed by a prefix, the class index and the student's first name, last name and id, then
 * removes the class roster entry. After one commit it reads the roster back, recomputes the
 * student count and rebuilds the rows and the filtered list.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Positive click listener that removes the stored records of every student in
 * the current class from SharedPreferences and refreshes the list.
 */
public class StudentDeleteConfirmListener2 implements DialogInterface.OnClickListener {
    private final ManageStudentList list;

    public StudentDeleteConfirmListener2(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remove all preference entries associated with each student
        for (int i = 0; i < list.studentCount; i++) {
            // The first name, last name and id joined together form each key's suffix, so two
            // students whose joined strings are equal would share the same keys.
            String studentId = list.activeFirstNames[i] + list.activeLastNames[i] + list.activeIds[i];
            list.prefsEditor.remove(
                    TextBuilders.newBuilderWith("attendance")
                            .append(list.classIndex)
                            .append(studentId)
                            .toString());
            list.prefsEditor.remove(
                    TextBuilders.newBuilderWith("attendanceCom")
                            .append(list.classIndex)
                            .append(studentId)
                            .toString());
            list.prefsEditor.remove(
                    TextBuilders.newBuilderWith("as")
                            .append(list.classIndex)
                            .append(studentId)
                            .toString());
            list.prefsEditor.remove(
                    TextBuilders.newBuilderWith("assignmentCom")
                            .append(list.classIndex)
                            .append(studentId)
                            .toString());
            list.prefsEditor.remove(
                    TextBuilders.newBuilderWith("sNotes")
                            .append(list.classIndex)
                            .append(studentId)
                            .toString());
        }
        // Finally remove the class student names entry
        list.prefsEditor.remove(TextBuilders.newBuilderWith("classStudentNames")
                .append(list.classIndex).toString());
        // commit writes synchronously, so the roster read that follows already sees the removals.
        list.prefsEditor.commit();
        // Reload updated student names and rebuild lists
        list.studentNames = TextBuilders.getIndexedStringFromBuilder(
                TextBuilders.newBuilderWith("classStudentNames"),
                list.classIndex, list.preferences, " , ");
        String[] newStudentNames = list.studentNames.split(",");
        // The formula treats the roster as two fields plus four per student, using integer
        // division. For example, 10 fields give (10-2)/4 = 2 students.
        list.studentCount = (newStudentNames.length - 2) / 4;
        // Rows are rebuilt after the count changes and before filtering, so the search runs over
        // the new list.
        list.buildStudentRows();
        // Re-run search to update ListView and render
        list.filterStudents(list.searchBox.getText().toString());
    }
}
