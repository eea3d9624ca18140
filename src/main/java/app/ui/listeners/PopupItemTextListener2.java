/*
 * Copies the title of the chosen popup menu item into an EditText, replacing its text.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/** Set EditText with selected menu item */
public class PopupItemTextListener2 implements PopupMenu.OnMenuItemClickListener
{
    private final EditText input;

    public PopupItemTextListener2(TeacherAidePro activity, EditText input)
    {
        this.input = input;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // The title is the visible item text; returning true marks the click as handled.
        String itemSelected = item.getTitle().toString();
        input.setText(itemSelected);
        return true;
    }
}
