/*
 * Builds a popup menu of seat numbers anchored on the stored text view, shows it, and passes the
 * selection to TemplateSeatMenuListener.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * Shows a numbered popup menu (1 up to at most 180) for the clicked text view.
 */
public class SeatingTemplateMenuListener implements View.OnClickListener {
    public final SeatingChartTemplate template;
    public final TextView view;

    public SeatingTemplateMenuListener(SeatingChartTemplate template, TextView view) {
        this.template = template;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int saveCount;
        // The item count is the smaller of maxSeats and 180. For example, maxSeats 30 gives items
        // 1 to 30, while 250 gives 1 to 180.
        if (180 > template.maxSeats) {
            saveCount = template.maxSeats;
        } else {
            saveCount = 180;
        }

        PopupMenu tempMenu = new PopupMenu(template, view);
        for (int l = 0; l < saveCount; l += 1) {
            // Each item id is the zero-based index and each title is the one-based number.
            tempMenu.getMenu().add(0, l, 0, "" + (l + 1));
        }
        tempMenu.setOnMenuItemClickListener(new TemplateSeatMenuListener(template, view));
        tempMenu.show();
    }
}
