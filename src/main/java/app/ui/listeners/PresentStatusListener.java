/*
 * Makes present the selected note tag: it sets selectedNoteTag to "P", shows the present label in
 * its own colour and bold, and resets the absent and late labels.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class PresentStatusListener implements View.OnClickListener {
    private final SeatingChartNew chart;
    private final TextView presentView;
    private final TextView absentView;
    private final TextView lateView;

    public PresentStatusListener(SeatingChartNew chart, TextView presentView, TextView absentView, TextView lateView) {
        this.chart = chart;
        this.presentView = presentView;
        this.absentView = absentView;
        this.lateView = lateView;
    }

    @Override
    public void onClick(View v) {
        chart.selectedNoteTag = "P";
        presentView.setTextColor(chart.getColor(R.color.PColor));
        presentView.setTypeface(null, Typeface.BOLD);
        // Both unselected labels share the same grey, RGB 100, 100, 100, and normal weight, so
        // exactly one of the three looks selected.
        absentView.setTextColor(Color.rgb(100, 100, 100));
        absentView.setTypeface(null, Typeface.NORMAL);
        lateView.setTextColor(Color.rgb(100, 100, 100));
        lateView.setTypeface(null, Typeface.NORMAL);
    }
}
