/*
 * Click handler for a seat in the template editor; it opens the remove-seat popup anchored on the
 * seat view at the index given at construction.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class SeatingRemoveClickListener implements View.OnClickListener {

    private final SeatingChartTemplate template;
    private final int index;

    public SeatingRemoveClickListener(SeatingChartTemplate template, int index) {
        this.template = template;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        SeatingChartTemplate t = template;
        // index must still be valid for seatViews when the click arrives.
        t.showRemoveSeatPopup(t.seatViews[index]);
    }
}
