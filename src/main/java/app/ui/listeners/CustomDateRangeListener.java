/*
 * Applies a custom date range on the CSV export screen: copies the pending selected start and end
 * millis into the active range, marks the range key "custom" and shows both dates in the given
 * format, joined by " - ".
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * "Custom" date range option - records the selected start/end millis and
 * updates the date-range label.
 */
public class CustomDateRangeListener implements DialogInterface.OnClickListener {

    private final SettingsCSVExport export;
    private final SimpleDateFormat dateFormat;

    public CustomDateRangeListener(SettingsCSVExport export, SimpleDateFormat dateFormat) {
        this.export = export;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        export.dateRangeKey = "custom";
        // The selected values only become the active range when this option is clicked.
        export.startDateMS = export.selectedStartMS;
        export.endDateMS = export.selectedEndMS;
        String startDateString = dateFormat.format(new Date(export.startDateMS));
        String endDateString = dateFormat.format(new Date(export.endDateMS));
        export.dateRangeView.setText(startDateString + " - " + endDateString);
    }
}
