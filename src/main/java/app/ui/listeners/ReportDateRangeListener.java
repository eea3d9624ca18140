/*
 * Applies the custom start and end dates held on the progress report as the active range. It
 * copies them into the report range, shows them formatted as "start - end", saves the label and
 * both dates to preferences, then recomputes and redraws the report.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Applies the custom date range to the report.
 */
public class ReportDateRangeListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final SimpleDateFormat format;

    public ReportDateRangeListener(ProgressReport report, SimpleDateFormat format) {
        this.report = report;
        this.format = format;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label is the literal Custom, saved under dateRangeString next to the two millisecond
        // dates.
        report.dateRangeText = "Custom";
        report.reportStartDate = report.customStartDate;
        report.reportEndDate = report.customEndDate;
        String dateStartString = format.format(new Date(report.customStartDate));
        String dateEndString = format.format(new Date(report.customEndDate));
        report.dateRangeView.setText(dateStartString + " - " + dateEndString);
        report.prefsEditor.putString("dateRangeString", report.dateRangeText);
        report.prefsEditor.putLong("reportStartDate", report.reportStartDate);
        report.prefsEditor.putLong("reportEndDate", report.reportEndDate);
        report.prefsEditor.commit();
        // Data is recomputed before the views update, so the views show the new range.
        report.updateReportData();
        report.updateReportViews();
    }
}
