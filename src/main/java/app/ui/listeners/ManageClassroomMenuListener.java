/*
 * Handles the popup menu of one assignment on the classroom screen, matching the clicked item by
 * its localized title rather than by its id. The link entry opens a picker of the loaded classroom
 * assignment titles, handled by ClassroomItemListener for the same index. The unlink entry clears
 * this assignment's stored classroom id, saves the ids, re-runs matching and rebuilds the list.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

public class ManageClassroomMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ManageClassroom classroom;
    public final int index;

    public ManageClassroomMenuListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomAssignment))) {
            int index = this.index;
            // Sized to googleAssignmentCount so the picker lists only the loaded titles, not the
            // whole backing array.
            String[] googleTitles = new String[classroom.googleAssignmentCount];
            for (int i = 0; i < classroom.googleAssignmentCount; i++) {
                googleTitles[i] = classroom.googleAssignmentTitles[i];
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(classroom);
            builder.setTitle(classroom.getString(R.string.SelectAssignmentToLink));
            builder.setItems(googleTitles, new ClassroomItemListener(classroom, index));
            builder.show();
        }

        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {
            classroom.assignmentClassroomIds[index] = "";
            classroom.saveAssignmentIds();
            classroom.matchAssignments();
            classroom.rebuildList();
        }
        return true;
    }
}
