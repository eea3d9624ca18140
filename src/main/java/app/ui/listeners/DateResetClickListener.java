package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

/**
 * Opens the date picker for the end date, starting at the stored end date
 * or, if none is set, at the current time.
 */
public class DateResetClickListener implements View.OnClickListener {

    private final PDFTextReports reports;

    public DateResetClickListener(PDFTextReports reports) {
        this.reports = reports;
    }

    /**
     * The picker starts at now when no end date is stored (0); otherwise it starts at the stored
     * end date.
     */
    @Override
    public void onClick(View view) {

        // The picker callback reads this to decide which date it should set.
        reports.datePickerTarget = "endDate";
        if (reports.endDate == 0) {
            reports.cal.setTimeInMillis(System.currentTimeMillis());
        } else {
            reports.cal.setTimeInMillis(reports.endDate);
        }

        reports.showDatePicker();
    }
}
