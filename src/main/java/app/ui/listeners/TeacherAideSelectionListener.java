package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Listener for selecting a new assignment in a list dialog in TeacherAidePro.
 */
public class TeacherAideSelectionListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro pro;

    public TeacherAideSelectionListener(TeacherAidePro teacherAidePro) {
        this.pro = teacherAidePro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list is shown in reverse order
        pro.selectedAssignmentIndex = (pro.assignmentCount2 - 1) - which;
        pro.refreshLayout();
    }
}
