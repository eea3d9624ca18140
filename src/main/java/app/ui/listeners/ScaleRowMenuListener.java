/*
 * Opens an Edit/Delete popup anchored to one custom grade row's menu button on the grade scale
 * screen. Clicks go to GradeScalePopupListener together with the row position.
 */
package app.ui.listeners;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class ScaleRowMenuListener implements View.OnClickListener {
    public final GradeScale scale;
    public final int position;

    public ScaleRowMenuListener(GradeScale scale, int position) {
        this.scale = scale;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(scale, scale.customGradeMenuButtons[position]);
        String[] menuItems = new String[2];
        menuItems[0] = scale.getString(R.string.Edit);
        menuItems[1] = scale.getString(R.string.Delete);
        for(int i = 0; i < menuItems.length; i++) {
            // Item ids equal the array indexes: 0 for Edit and 1 for Delete.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        popup.setOnMenuItemClickListener(new GradeScalePopupListener(scale, position));
        popup.show();
    }
}
