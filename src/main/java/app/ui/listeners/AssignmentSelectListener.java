package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Takes the Google Classroom assignment picked from the list. In "importAssignment" mode it is
 * added as a new assignment of the class and its grades are imported; otherwise the chosen
 * assignment is linked to the local one at pendingAssignmentIndex and its grades are exported to
 * it ("syncAssignmentToClassroom") or imported from it.
 */
public class AssignmentSelectListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro pro;

    public AssignmentSelectListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the loaded assignment arrays, which all run in parallel.
        pro.selectedCourseWorkId = pro.assignmentId[which];
        if (pro.classroomTaskMode.equals("importAssignment")) {
            // The new assignment goes at the end of each stored list, where ImportGradesTask
            // appends every student's grade.
            appendToList("title", pro.assignmentTitles[which].replace(",", "*!"));
            appendToList("Adescription", pro.assignmentDescriptions[which]);
            appendToList("Adate", "" + pro.assignmentDueDate[which]);
            appendToList("mxp", "" + pro.classroomMaxPoints[which]);
            // An empty category keeps the category list as long as the other lists.
            appendToList("Acat", "");
            // The id list is written whole from the loaded ids, so it lines up with the titles
            // even where a class never stored one.
            pro.assignmentClassroomIds[pro.pendingAssignmentIndex] = pro.assignmentId[which];
            // Example: pendingAssignmentIndex 1 with ids a and b gives " ,a,b, ", a pad field at
            // each end.
            String ids = " ,";
            for (int i = 0; i <= pro.pendingAssignmentIndex; i++) {
                ids += pro.assignmentClassroomIds[i] + ",";
            }
            pro.prefsEditor.putString("AclassroomId" + pro.classId, ids + " ");
            // commit() writes synchronously, so the lists are stored before the task starts.
            pro.prefsEditor.commit();
            pro.new ImportGradesTask().execute("hi", null, null);
        } else {
            pro.assignmentClassroomIds[pro.pendingAssignmentIndex] = pro.assignmentId[which];
            // A linked assignment only needs its id stored. The grade task then runs in the
            // direction the mode names.
            pro.saveClassroomIds();
            if (pro.classroomTaskMode.equals("syncAssignmentToClassroom")) {
                pro.new ExportGradesTask().execute("hi", null, null);
            } else {
                pro.new ImportGradesTask().execute("hi", null, null);
            }
        }
    }

    /**
     * Stores value as the last field of a comma list that has a pad at each end. Example: " ,A, "
     * becomes " ,A,B, ", and an unset key becomes " ,B, ". Nothing is committed here.
     */
    private void appendToList(String prefix, String value) {
        String key = prefix + pro.classId;
        pro.prefsEditor.putString(key, " " + pro.prefs.getString(key, " , ").trim() + value + ", ");
    }
}
