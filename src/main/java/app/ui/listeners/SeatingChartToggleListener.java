package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Picks the middle of three options: it sets note tag "N", highlights the second view in red bold and
 * greys the other two.
 */
public class SeatingChartToggleListener implements View.OnClickListener {

    public final SeatingChartNew chart;
    public final TextView firstOption;
    public final TextView secondOption;
    public final TextView thirdOption;

    public SeatingChartToggleListener(SeatingChartNew seatingChartNew, TextView tv, TextView tv2, TextView tv3) {
        this.chart = seatingChartNew;
        this.firstOption = tv;
        this.secondOption = tv2;
        this.thirdOption = tv3;

    }

    @Override
    public void onClick(View v) {
        chart.selectedNoteTag = "N";
        firstOption.setTextColor(Color.rgb(100, 100, 100));
        firstOption.setTypeface(null, Typeface.NORMAL);
        secondOption.setTextColor(Color.rgb(206, 65, 59));
        secondOption.setTypeface(null, Typeface.BOLD);
        thirdOption.setTextColor(Color.rgb(100, 100, 100));
        thirdOption.setTypeface(null, Typeface.NORMAL);
    }
}
