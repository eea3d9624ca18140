package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Click handler that hands the image view and the score field to the chart's onImageClick, which
 * offers the grade values.
 */
public class SeatingChartPhotoSaveListener implements View.OnClickListener {
    public final SeatingChartNew chart;
    public final ImageView photo;
    public final EditText nameInput;

    public SeatingChartPhotoSaveListener(SeatingChartNew chart, ImageView photo, EditText nameInput) {
        this.chart = chart;
        this.photo = photo;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View v) {
        chart.onImageClick(photo, nameInput);
    }
}
