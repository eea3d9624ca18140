/*
 * Forwards a click to SeatingChartNew.onImageClick with the image view and name field fixed when
 * the listener was built. The clicked view itself is ignored, so one chart method can serve many
 * widget pairs.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Passes clicks on to SeatingChartNew together with its image view and text field.
 */
public class SeatingChartClickListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final ImageView imageView;
    public final EditText nameInput;

    public SeatingChartClickListener(SeatingChartNew chart, ImageView imageView, EditText nameInput) {
        this.chart = chart;
        this.imageView = imageView;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View v) {
        chart.onImageClick(imageView, nameInput);
    }
}
