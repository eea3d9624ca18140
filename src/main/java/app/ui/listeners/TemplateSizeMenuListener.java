/*
 * Stores the picked seats-per-row size as a pending value on the template screen and shows it in
 * sizeLabel.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateSizeMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartTemplate templateScreen;
    public final TextView sizeLabel;

    public TemplateSizeMenuListener(SeatingChartTemplate templateScreen, TextView sizeLabel) {
        this.templateScreen = templateScreen;
        this.sizeLabel = sizeLabel;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids start at 0, so item 0 means 4 seats per row and item 3 means 7.
        templateScreen.pendingSeatsPerRow = item.getItemId() + 4;
        // The label is a space followed by the number, for example " 5".
        sizeLabel.setText(TextBuilders.newBuilderWith(" ")
                .append(templateScreen.pendingSeatsPerRow)
                .toString());
        return true;
    }
}
