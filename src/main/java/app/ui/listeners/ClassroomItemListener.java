/*
 * Links the assignment at index to the Google Classroom assignment chosen in a dialog, then saves
 * the ids, matches assignments again and rebuilds the list.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomItemListener implements DialogInterface.OnClickListener {

    public final ManageClassroom classroomScreen;
    public final int index;

    public ClassroomItemListener(ManageClassroom classroomScreen, int index) {
        this.classroomScreen = classroomScreen;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value indexes googleAssignmentIds, so the dialog items must be listed in that
        // array's order.
        classroomScreen.assignmentClassroomIds[index] = classroomScreen.googleAssignmentIds[which];
        classroomScreen.saveAssignmentIds();
        classroomScreen.matchAssignments();
        classroomScreen.rebuildList();
    }
}
