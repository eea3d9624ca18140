package app.ui.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * OnMenuItemClickListener for the progress-value popup menu.
 * Sets the text of the input EditText to the title of the clicked menu item.
 */
public class PopupItemTextListener implements PopupMenu.OnMenuItemClickListener {

    private final EditText input;

    /**
     * The report argument is accepted but not stored.
     */
    @SuppressWarnings("unused")
    public PopupItemTextListener(ProgressReport report, EditText editText) {
        this.input = editText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The chosen item's title replaces whatever the input held.
        input.setText(item.getTitle());
        // Returning true marks the click as consumed.
        return true;
    }
}
