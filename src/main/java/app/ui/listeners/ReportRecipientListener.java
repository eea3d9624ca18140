/*
 * Matches the picked label against the current student's full name, Parent 1, Parent 2 and the
 * advisor header, and sends the report to the matching contact for studentIndex.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

public class ReportRecipientListener implements DialogInterface.OnClickListener {
    private final ProgressReport report;
    private final String[] options;

    public ReportRecipientListener(ProgressReport report, String[] options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matching is by text, not position, so the options array may be in any order or leave
        // entries out. A label that matches none of the checks sends nothing.
        if (options[which].equals(report.firstNames[report.studentIndex] + " "
                + report.lastNames[report.studentIndex])) {
            report.sendReportTo(report.studentContacts[report.studentIndex]);
        }
        if (options[which].equals(report.getString(R.string.Parent) + " 1")) {
            report.sendReportTo(report.parent1Contacts[report.studentIndex]);
        }
        if (options[which].equals(report.getString(R.string.Parent) + " 2")) {
            report.sendReportTo(report.parent2Contacts[report.studentIndex]);
        }
        if (options[which].equals(report.getString(R.string.AdvisorHeader))) {
            report.sendReportTo(report.advisorContacts[report.studentIndex]);
        }
    }
}
