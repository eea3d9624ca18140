/*
 * Deletes one student after the bottom sheet is confirmed. It scans every day and period class
 * list for the current year, rebuilds each list that contains the student without that student,
 * and removes the student's per-class attendance, assignment and note records. It then removes the
 * student from the year-wide list, deletes the year record and commits. Finally it reloads both
 * the year list and the current class list into the screen's arrays and redraws the filtered rows.
 */
package app.ui.listeners;

import android.view.View;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Deletes a student from the year's student list and from every class list that contains them,
 * together with their stored class records.
 */
public class StudentDeleteConfirmListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;
    public final int index;

    public StudentDeleteConfirmListener(ManageStudentList list, BottomSheetDialog dialog, int index) {
        this.list = list;
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // studentString is built to match the first three fields of a class entry in the same form
        // as sString1 below.
        String studentString = TextBuilders.appendPair(new StringBuilder()
                        .append(list.studentFirstNames[index])
                        .append(",")
                        .append(list.studentLastNames[index])
                        .append(","),
                list.studentIds[index],
                ",");
        // The record key joins first name, last name and id with no separator, the same way the
        // stored keys are built.
        String studentKey = list.studentFirstNames[index] + list.studentLastNames[index] + list.studentIds[index];

        // Checks 6 day slots times periodCount periods. Each class index comes from scaleAddInt,
        // using the year, day and period.
        for (int dayCounter = 0; dayCounter < 6; dayCounter++) {
            for (int periodCounter = 0; periodCounter < list.periodCount; periodCounter++) {
                int classIndex = TextBuilders.scaleAddInt(dayCounter, 100, list.currentYear * 10000, periodCounter);
                // A missing list reads as " , ", which holds no entries.
                String thisList = TextBuilders.getIndexedString("classStudentNames", classIndex, list.preferences, " , ");
                if (thisList.contains(studentString)) {
                    String[] stringList = thisList.split(",");
                    String rebuildString = " ,";
                    // A class list is " ," followed by four fields per student and a trailing " ".
                    // For example, " ,A,B,1,S, " splits into 6 parts, and (6-2)/4 gives 1 entry.
                    for (int l = 0; l < (stringList.length - 2) / 4; l += 1) {
                        String sString1 = stringList[l * 4 + 1] + "," + stringList[l * 4 + 2] + "," + stringList[l * 4 + 3] + ",";
                        // Every non-matching entry is copied back together with its fourth field.
                        // The matching entry is dropped.
                        if (!sString1.equals(studentString)) {
                            rebuildString = TextBuilders.appendPair(TextBuilders.newBuilderWith(rebuildString)
                                            .append(stringList[l * 4 + 1])
                                            .append(",")
                                            .append(stringList[l * 4 + 2])
                                            .append(",")
                                            .append(stringList[l * 4 + 3])
                                            .append(","),
                                    stringList[l * 4 + 4], ",");
                        }
                    }
                    rebuildString = TextBuilders.concat(rebuildString, " ");
                    TextBuilders.putIndexedString("classStudentNames", classIndex, list.prefsEditor, rebuildString);
                    // Per-class records are keyed by prefix plus class index plus student key, so
                    // they are removed only for classes that held the student.
                    list.prefsEditor.remove("attendance" + classIndex + studentKey);
                    list.prefsEditor.remove("attendanceCom" + classIndex + studentKey);
                    list.prefsEditor.remove("as" + classIndex + studentKey);
                    list.prefsEditor.remove("assignmentCom" + classIndex + studentKey);
                    list.prefsEditor.remove("sNotes" + classIndex + studentKey);
                }
            }
        }
        // The year-wide list drops the student's first,last,id text.
        list.allStudentList = list.allStudentList.replace(studentString, "");
        list.prefsEditor.remove(TextBuilders.newBuilderWith("year").append(list.currentYear).append(studentKey).toString());
        list.prefsEditor.putString(TextBuilders.newBuilderWith("allStudentsList").append(list.currentYear).toString(), list.allStudentList);
        // The commit happens before the reload below, so the reload reads the updated lists.
        list.prefsEditor.commit();

        list.allStudentList = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("allStudentsList"), list.currentYear, list.preferences, " , ");
        String[] stringList = list.allStudentList.split(",");
        // The year list stores three fields per student. For example, " ,A,B,1, " splits into 5
        // parts, and (5-2)/3 gives 1 student.
        list.allStudentCount = (stringList.length - 2) / 3;
        for (int l = 0; l < list.allStudentCount; l += 1) {
            list.studentFirstNames[l] = stringList[l * 3 + 1];
            list.studentLastNames[l] = stringList[l * 3 + 2];
            list.studentIds[l] = stringList[l * 3 + 3];
        }

        // The current class list is reloaded because the scan above may have rewritten it.
        list.studentNames = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("classStudentNames"), list.classIndex, list.preferences, " , ");
        stringList = list.studentNames.split(",");
        list.studentCount = (stringList.length - 2) / 4;
        for (int l = 0; l < list.studentCount; l += 1) {
            list.activeFirstNames[l] = stringList[l * 4 + 1];
            list.activeLastNames[l] = stringList[l * 4 + 2];
            list.activeIds[l] = stringList[l * 4 + 3];
            list.activeStatuses[l] = stringList[l * 4 + 4];
        }

        // After the rows are rebuilt, the search box text is applied again so the visible rows
        // stay filtered.
        list.buildStudentRows();
        list.filterStudents(list.searchBox.getText().toString());
    }
}
