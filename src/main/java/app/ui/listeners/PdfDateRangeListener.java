/*
 * Applies a custom date range chosen in a dialog to the PDF text reports screen. It copies the
 * pending start and end millisecond values into the report range, marks the filter as custom, and
 * shows both dates using the supplied format.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PdfDateRangeListener implements DialogInterface.OnClickListener {
    public final PDFTextReports reports;
    public final SimpleDateFormat format;

    public PdfDateRangeListener(PDFTextReports reports, SimpleDateFormat format) {
        this.reports = reports;
        this.format = format;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Zero counts as not chosen, so if either end is zero the click changes nothing.
        if (reports.startDateMillis != 0 && reports.endDateMillis != 0) {
            reports.dateFilter = "custom";
            reports.startDate = reports.startDateMillis;
            reports.endDate = reports.endDateMillis;

            String start = format.format(new Date(reports.startDate));
            String end = format.format(new Date(reports.endDate));
            reports.dateRangeView.setText(start + " - " + end);
        }
    }
}
