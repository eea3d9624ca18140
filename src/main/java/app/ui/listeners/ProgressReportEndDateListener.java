package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Click listener for the End Date button in the Progress Report. When
 * clicked this sets up state for selecting an end date and shows the
 * date picker.
 */
public class ProgressReportEndDateListener implements View.OnClickListener {
    private final ProgressReport report;

    public ProgressReportEndDateListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(View v) {
        // The dateTarget tag tells the shared date picker which field to update.
        report.dateTarget = "endDate";
        // The calendar is preloaded so the picker opens on the current end date.
        report.calendar.setTimeInMillis(report.customEndDate);
        report.showDatePicker();
    }
}
