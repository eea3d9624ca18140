/*
 * Opens a popup menu for the grade scale row at index, anchored to that row's menu button, with
 * Edit as item id 0 and Delete as item id 1. GradeScaleMenuListener handles the chosen item and
 * receives the same index, so the ids must match what it expects.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class GradeScaleItemClickListener implements View.OnClickListener {
    public final GradeScale scale;
    public final int index;

    public GradeScaleItemClickListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        ImageView menu = scale.scaleMenuButtons[index];
        PopupMenu popup = new PopupMenu(scale, menu);
        String[] titles = {scale.getString(R.string.Edit), scale.getString(R.string.Delete)};
        for (int i = 0; i < 2; i++) {
            popup.getMenu().add(0, i, 0, titles[i]);
        }
        popup.setOnMenuItemClickListener(new GradeScaleMenuListener(scale, index));
        popup.show();
    }
}
