/*
 * Clears the seating chart's selected note tag and restyles three labels to match. The first two
 * go grey and plain, while the third turns near-black and bold, marking it as the current choice.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartClearSelectionListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public SeatingChartClearSelectionListener(SeatingChartNew chart, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.chart = chart;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public void onClick(View v) {
        // This empty tag is what SeatingChartNoteSaveListener later appends to a saved note.
        chart.selectedNoteTag = "";
        firstLabel.setTextColor(Color.rgb(100, 100, 100));
        firstLabel.setTypeface(null, 0);
        secondLabel.setTextColor(Color.rgb(100, 100, 100));
        secondLabel.setTypeface(null, 0);
        thirdLabel.setTextColor(Color.rgb(30, 30, 30));
        thirdLabel.setTypeface(null, Typeface.BOLD);
    }
}
