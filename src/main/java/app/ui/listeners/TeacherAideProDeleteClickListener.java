/*
 * Removes one assignment column after the delete confirmation. It shifts every per-assignment
 * array and each student's score and comment row left by one, lowers the count, then rewrites all
 * stored data for the class and rebuilds the grid. Per-student rows are stored under "as" and
 * "assignmentCom" plus classId plus first name, last name and id. Class-wide lists are stored
 * under "title", "Adescription", "Adate", "mxp", "Acat" and "AclassroomId" plus classId, all
 * committed together at the end.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Dialog confirmation listener for deleting an assignment from the grid.
 * Shifts assignment arrays and comments left, persists to preferences, and rebuilds the table.
 */
public class TeacherAideProDeleteClickListener implements DialogInterface.OnClickListener {
    /** Host grid activity. */
    private final TeacherAidePro activity;

    /** Assignment index to remove. */
    private final int position;

    /**
     * Creates a listener for removing the assignment at the given column.
     *
     * @param activity gradebook activity
     * @param position assignment index to remove
     */
    public TeacherAideProDeleteClickListener(TeacherAidePro activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    /** Removes the assignment metadata/scores and saves the updated assignment set. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shift assignments left from position
        for(int i = position; i < activity.assignmentCount2 -1; ++i)
        {
            // With 5 assignments and position 1, indexes 1 to 3 take the values from 2 to 4. Index
            // 4 keeps a stale copy that is ignored once the count becomes 4.
            activity.assignmentNames2[i] = activity.assignmentNames2[i + 1];
            activity.assignmentDescriptions3[i] = activity.assignmentDescriptions3[i + 1];
            activity.assignmentDueDates2[i] = activity.assignmentDueDates2[i + 1];
            activity.categoryLabels[i] = activity.categoryLabels[i + 1];
            activity.assignmentMaxPoints[i] = activity.assignmentMaxPoints[i + 1];
            activity.assignmentClassroomIds[i] = activity.assignmentClassroomIds[i + 1];
            for(int j = 0; j < activity.studentCount; ++j)
            {
                // Scores and comments are indexed [student][assignment], so each student's row
                // shifts in the same way.
                activity.assignmentScores2[j][i] = activity.assignmentScores2[j][i + 1];
                activity.assignmentComments[j][i] = activity.assignmentComments[j][i + 1];
            }
        }
        // Checked against the old count: if the last column was selected, the selection moves back
        // one so it stays inside the shorter list.
        if(activity.selectedAssignmentIndex == activity.assignmentCount2-1)
        {
            activity.selectedAssignmentIndex = activity.selectedAssignmentIndex -1;
        }
        // The decrement comes after the shift and selection check because both compare against the
        // old count.
        activity.assignmentCount2 = activity.assignmentCount2 - 1;

        // Save everything back to prefs, one student at a time.
        for(int i = 0; i < activity.studentCount; ++i)
        {
            String temp = activity.firstNames[i];
            String temp2 = activity.lastNames[i];
            String temp3 = activity.studentIds[i];
            // The student part of the key joins first name, last name and id with no separator.
            String temp4 = temp + temp2 + temp3;

            String key = "as";
            // E.g. classId 3 with first name "X", last name "Y" and id "5" gives the key "as3XY5".
            key = TextBuilders.newBuilderWith(key).append(activity.classId).append(temp4).toString();
            String data = " ,";
            String dataCom = " ,";
            // The loop uses the new count, so the removed column's slot is left out of the saved
            // rows.
            for(int x = 0; x < activity.assignmentCount2; ++x)
            {
                data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), activity.assignmentScores2[i][x], ",");
                dataCom = TextBuilders.appendPair(TextBuilders.newBuilderWith(dataCom), activity.assignmentComments[i][x], ",");
            }
            data = TextBuilders.concat(data, " ");
            dataCom = TextBuilders.concat(dataCom, " ");
            activity.prefsEditor.putString(key, data);
            String key2 = "assignmentCom";
            key2 = TextBuilders.newBuilderWith(key2).append(activity.classId).append(temp4).toString();
            activity.prefsEditor.putString(key2, dataCom);
        }
        // Save assignments
        String data1 = " ,";
        String data2 = " ,";
        String data4 = " ,";
        String data5 = " ,";
        String data7 = " ,";
        String data9 = " ,";
        for (int i = 0; i < activity.assignmentCount2; ++i) {
            data1 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data1), activity.assignmentNames2[i], ",");
            data2 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data2), activity.assignmentDescriptions3[i], ",");
            // Due dates are appended directly with a comma instead of through appendPair.
            data4 = TextBuilders.newBuilderWith(data4).append(activity.assignmentDueDates2[i]).append(",").toString();
            // Max points go through appendIndexSuffix, unlike the text fields.
            data5 = TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith(data5), activity.assignmentMaxPoints[i], ",");
            data7 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data7), activity.categoryLabels[i], ",");
            data9 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data9), activity.assignmentClassroomIds[i], ",");
        }
        String key3 = "title";
        key3 = TextBuilders.newBuilderWith(key3).append(activity.classId).toString();
        // Each class-wide list is stored under its prefix plus classId, following the same pattern
        // as the per-student keys.
        TextBuilders.putConcatString(data1, " ", activity.prefsEditor, key3);
        String key5 = "Adescription";
        key5 = TextBuilders.newBuilderWith(key5).append(activity.classId).toString();
        TextBuilders.putConcatString(data2, " ", activity.prefsEditor, key5);
        String key7 = "Adate";
        key7 = TextBuilders.newBuilderWith(key7).append(activity.classId).toString();
        TextBuilders.putConcatString(data4, " ", activity.prefsEditor, key7);
        String key8 = "mxp";
        key8 = TextBuilders.newBuilderWith(key8).append(activity.classId).toString();
        TextBuilders.putConcatString(data5, " ", activity.prefsEditor, key8);
        String key10 = "Acat";
        key10 = TextBuilders.newBuilderWith(key10).append(activity.classId).toString();
        TextBuilders.putConcatString(data7, " ", activity.prefsEditor, key10);
        String key12 = "AclassroomId";
        key12 = TextBuilders.newBuilderWith(key12).append(activity.classId).toString();
        TextBuilders.putConcatString(data9, " ", activity.prefsEditor, key12);
        // A single commit writes every student row and class list queued above.
        activity.prefsEditor.commit();
        // Rebuild
        activity.rebuildGrid(false);
    }
}
