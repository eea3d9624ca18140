/*
 * Click handler for the present button of the status picker. It sets the chart's selectedNoteTag
 * to P and restyles the three buttons, so present is bold in PColor while absent and late go back
 * to normal grey text.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Marks the present status as selected.
 */
public class SeatingStatusClickListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final TextView presentButton;
    public final TextView absentButton;
    public final TextView lateButton;

    public SeatingStatusClickListener(SeatingChartNew chart, TextView presentButton, TextView absentButton, TextView lateButton) {
        this.chart = chart;
        this.presentButton = presentButton;
        this.absentButton = absentButton;
        this.lateButton = lateButton;
    }

    @Override
    public void onClick(View v) {
        chart.selectedNoteTag = "P";
        presentButton.setTextColor(chart.getColor(R.color.PColor));
        presentButton.setTypeface(null, Typeface.BOLD);
        // rgb(100,100,100) in a normal typeface is the unselected style given to the other two
        // buttons.
        absentButton.setTextColor(Color.rgb(100,100,100));
        absentButton.setTypeface(null, Typeface.NORMAL);
        lateButton.setTextColor(Color.rgb(100,100,100));
        lateButton.setTypeface(null, Typeface.NORMAL);
    }
}
