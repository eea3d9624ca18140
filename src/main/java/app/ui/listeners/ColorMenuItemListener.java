/*
 * Popup menu handler for one attendance cell. The chosen item's id indexes both keys and labels,
 * so the stored mark and the text shown in column labelCol stay paired. The row is saved before
 * the cell is recolored and the counts are refreshed.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Listener for menu item clicks in {@link TeacherAidePro}.
 */
public class ColorMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final TeacherAidePro activity;
    public final int row;
    public final int col;
    public final String[] keys;
    public final int labelCol;
    public final String[] labels;

    public ColorMenuItemListener(TeacherAidePro activity, int r, int c, String[] k, int lc, String[] lb) {
        this.activity = activity;
        this.row = r;
        this.col = c;
        this.keys = k;
        this.labelCol = lc;
        this.labels = lb;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids must be valid indexes into keys and labels; for example, id 2 stores keys[2]
        // and shows labels[2].
        activity.attendanceMarks[row][col] = keys[item.getItemId()];
        activity.saveStudentAttendance(row);
        activity.scoreViews[row][labelCol].setText(labels[item.getItemId()]);
        // The cell is recolored only under the colors scheme.
        if (activity.colorScheme.equals("colors")) {
            activity.colorCell(row, col);
        } else if (activity.colorScheme.equals("textColors")) {
        }
        activity.updateCounts();
        // Returning true reports the click as handled.
        return true;
    }
}
