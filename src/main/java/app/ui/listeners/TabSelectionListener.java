package app.ui.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Switches the seating-chart tab selection and updates the tab labels.
 */
public class TabSelectionListener implements View.OnClickListener {

    private final SeatingChartNew chart;
    private final TextView tabOne;
    private final TextView tabTwo;
    private final TextView tabThree;

    public TabSelectionListener(SeatingChartNew chart, TextView tabOne, TextView tabTwo, TextView tabThree) {
        this.chart = chart;
        this.tabOne = tabOne;
        this.tabTwo = tabTwo;
        this.tabThree = tabThree;
    }

    @Override
    public void onClick(View v) {
        // Tag "N" belongs to the second tab, which this listener highlights in red and bold; the
        // others go grey.
        chart.selectedNoteTag = "N";

        tabOne.setTextColor(Color.rgb(100, 100, 100));
        tabOne.setTypeface(null, 0);
        tabTwo.setTextColor(Color.rgb(206, 65, 59));
        tabTwo.setTypeface(null, 1);
        tabThree.setTextColor(Color.rgb(100,100,100));
        tabThree.setTypeface(null, 0);
    }
}
