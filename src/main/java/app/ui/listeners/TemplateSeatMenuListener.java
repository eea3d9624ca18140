/*
 * Sets the template's pending seat total from a popup menu pick and shows that total in the given
 * text view.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateSeatMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SeatingChartTemplate template;
    private final TextView view;

    public TemplateSeatMenuListener(SeatingChartTemplate template, TextView view) {
        this.template = template;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu item IDs are zero-based, so ID 0 means 1 seat and ID 29 means 30 seats.
        template.pendingTotalSeats = item.getItemId() + 1;
        // The total is shown with a leading space, for example " 30".
        view.setText(new StringBuilder().append(" ").append(template.pendingTotalSeats).toString());
        return true;
    }
}
