/*
 * Opens the report's date picker for the start date. It preloads the shared calendar with the
 * saved start date or, when none is set, the current time.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.PDFTextReports;

public class StartDateClickListener2 implements View.OnClickListener {

    public final PDFTextReports reports;

    public StartDateClickListener2(PDFTextReports reports) {
        this.reports = reports;
    }

    @Override
    public void onClick(View v) {
        // The target name tells the shared date picker which field the picked date belongs to.
        reports.datePickerTarget = "startDate";
        // A value of 0 is treated as unset.
        if (reports.startDate == 0) {
            reports.cal.setTimeInMillis(System.currentTimeMillis());
        } else {
            reports.cal.setTimeInMillis(reports.startDate);
        }
        reports.showDatePicker();
    }
}
