/*
 * On click, shows a popup of sizes 4 through 15 anchored to the label and hands the selection to
 * TemplateSizeMenuListener with the same template and label.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class ColumnCountPopupListener implements View.OnClickListener {
    private final SeatingChartTemplate template;
    private final TextView view;

    public ColumnCountPopupListener(SeatingChartTemplate seatingChartTemplate, TextView textView) {
        template = seatingChartTemplate;
        view = textView;
    }

    public void onClick(View v) {
        final SeatingChartTemplate oldColumnsRunnable = template;
        final TextView columnSelectorLabel = view;
        PopupMenu popup = new PopupMenu(oldColumnsRunnable, columnSelectorLabel);
        for (int i = 4; i < 16; i++) {
            // The item id is the offset from 4, so picking "9" gives id 5, while the title shows
            // the actual number.
            popup.getMenu().add(0, i - 4, 0, "" + i);
        }
        popup.setOnMenuItemClickListener(new TemplateSizeMenuListener(oldColumnsRunnable, columnSelectorLabel));
        popup.show();
    }
}
