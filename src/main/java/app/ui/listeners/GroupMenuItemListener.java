package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GroupGrades;

/**
 * Puts the title of the chosen menu item into the text view at the given slot.
 */
public class GroupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final GroupGrades grades;
    private final int slot;

    public GroupMenuItemListener(GroupGrades grades, int slot) {
        this.grades = grades;
        this.slot = slot;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The slot index is fixed when the listener is built, so one listener serves one group
        // view.
        grades.pointFields[slot].setText(item.getTitle());


        // Returning true marks the menu click as handled.
        return true;
    }
}
