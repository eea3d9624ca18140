/*
 * Removes the student at a fixed position from a class. It rebuilds the stored comma-separated
 * roster without that student, deletes the student's per-class preference keys and commits, then
 * parses the roster back into the screen's parallel arrays and redraws the list. The screen's
 * arrays, count and preference editor are shared state changed in place.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

import app.util.TextBuilders;

public class DeleteStudentListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;
    private final int index;

    public DeleteStudentListener(ManageStudentList studentList, int position) {
        list = studentList;
        index = position;
    }

    public void onClick(DialogInterface dialog, int id) {
        int i;
        int n = index;
        int m;
        // Key suffix for this student's other records: first name, last name and id joined, read
        // before the arrays are overwritten below.
        String codeName1 = list.activeFirstNames[n] + list.activeLastNames[n] + list.activeIds[n];
        // The roster format is a leading " ," followed by four fields per student, each followed
        // by a comma; the stored string gets a trailing space.
        StringBuilder studentBuilderUpdated = TextBuilders.newBuilderWith(" ,");
        for (i = 0; i < list.studentCount; i++) {
            if (i != n) {
                studentBuilderUpdated = TextBuilders.newBuilderWith(studentBuilderUpdated.toString());
                TextBuilders.appendPair(studentBuilderUpdated, list.activeFirstNames[i], ",");
                studentBuilderUpdated = TextBuilders.newBuilderWith(studentBuilderUpdated.toString());
                TextBuilders.appendPair(studentBuilderUpdated, list.activeLastNames[i], ",");
                studentBuilderUpdated = TextBuilders.newBuilderWith(studentBuilderUpdated.toString());
                TextBuilders.appendPair(studentBuilderUpdated, list.activeIds[i], ",");
                studentBuilderUpdated = TextBuilders.newBuilderWith(studentBuilderUpdated.toString());
                TextBuilders.appendPair(studentBuilderUpdated, list.activeStatuses[i], ",");
            }
        }
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), list.classIndex, list.prefsEditor, TextBuilders.concat(studentBuilderUpdated.toString(), " "));
        // Removes the attendance, attendance comment, score, assignment comment and notes entries,
        // each keyed by its prefix plus the class index plus codeName1.
        list.prefsEditor.remove(TextBuilders.newBuilderWith("attendance").append(list.classIndex).append(codeName1).toString());
        list.prefsEditor.remove(TextBuilders.newBuilderWith("attendanceCom").append(list.classIndex).append(codeName1).toString());
        list.prefsEditor.remove(TextBuilders.newBuilderWith("as").append(list.classIndex).append(codeName1).toString());
        list.prefsEditor.remove(TextBuilders.newBuilderWith("assignmentCom").append(list.classIndex).append(codeName1).toString());
        list.prefsEditor.remove(TextBuilders.newBuilderWith("sNotes").append(list.classIndex).append(codeName1).toString());
        list.prefsEditor.commit();
        // Reading back " ,Ann,Lee,7,A, " and splitting on commas gives six parts, so (6-2)/4 = 1
        // student with fields at 1+4i through 4+4i. The default " , " gives two parts and 0
        // students.
        list.studentNames = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("classStudentNames"), list.classIndex, list.preferences, " , ");
        String[] studentSplit = list.studentNames.split(",");
        list.studentCount = (studentSplit.length - 2) / 4;
        for (i = 0; i < list.studentCount; i++) {
            m = i * 4;
            list.activeFirstNames[i] = studentSplit[1 + m];
            list.activeLastNames[i] = studentSplit[2 + m];
            list.activeIds[i] = studentSplit[3 + m];
            list.activeStatuses[i] = studentSplit[4 + m];
        }
        // Rows are rebuilt, the current search text is reapplied, and then row colors are
        // refreshed, in that order.
        list.buildStudentRows();
        list.filterStudents(list.searchBox.getText().toString());
        list.updateRowColors();
    }
}
