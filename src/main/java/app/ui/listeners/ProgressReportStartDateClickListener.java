package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Opens the date picker configured to edit the report start date.
 * Routes user interaction from the start-date button to the date picker flow.
 */
public class ProgressReportStartDateClickListener implements View.OnClickListener {
    /** Host Progress Report activity. */
    private final ProgressReport report;

    /**
     * Creates a listener that edits the start date field.
     *
     * @param report host Progress Report activity
     */
    public ProgressReportStartDateClickListener(ProgressReport report) {
        this.report = report;
    }

    /** Opens the date picker for the start date field. */
    @Override
    public void onClick(View v) {
        // Setting the field name tells the date picker's result which value to update.
        report.dateTarget = "startDate";
        // Unlike the notes date, the calendar is set even when the start date is 0.
        report.calendar.setTimeInMillis(report.customStartDate);
        report.showDatePicker();
    }
}
