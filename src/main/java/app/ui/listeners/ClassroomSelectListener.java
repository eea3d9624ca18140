/*
 * Handles a tap on a Classroom course list. It records the chosen course ID for the current class
 * and saves all class course IDs for the current year and term. Then it starts either the publish
 * task or the assignment-loading task, depending on classroomTaskMode.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ClassroomSelectListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro pro;

    public ClassroomSelectListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TeacherAidePro tap = pro;
        tap.selectedCourseId = tap.classroomCourseIds[which];
        tap.assignmentDescriptions2[tap.currentClass] = tap.classroomCourseIds[which];
        int year = tap.currentYear;
        // The key suffix is the year times 100 plus the term; year 30 with term 2 gives 3002.
        int classId = year * 100 + tap.currentTerm;
        String classIds = " ,";
        // Always writes 20 slots, each followed by a comma, between a leading " ," and a trailing
        // space, for example " ,a,b,...," followed by " ".
        for (int i = 0; i < 20; i++) {
            classIds += tap.assignmentDescriptions2[i] + ",";
        }
        classIds += " ";
        String key = "classClassroomIds" + classId;
        tap.prefsEditor.putString(key, classIds);
        tap.prefsEditor.commit();
        // Picks the task by this mode value; any other value goes on to pick the Classroom
        // assignment.
        if (tap.classroomTaskMode.equals("addAssignmentToClassroom")) {
            tap.new ClassroomPublishTask().execute("hi", null, null);
        } else {
            tap.new LoadAssignmentsTask().execute("hi", null, null);
        }
    }
}
