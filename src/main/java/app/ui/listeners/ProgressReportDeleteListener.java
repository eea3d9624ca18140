/*
 * Deletes the class's generated progress report PDFs and then renders the report for the first
 * student.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.io.File;

public class ProgressReportDeleteListener implements View.OnClickListener {
    public final ProgressReport report;

    public ProgressReportDeleteListener(ProgressReport pr) {
        this.report = pr;
    }

    @Override
    public void onClick(View v) {

        // Characters not allowed in file names are replaced with dashes, so class "Math 7/8" maps
        // to "Math 7-8_All_Students_Progress_Reports.pdf".
        File f = new File(report.getExternalFilesDir(null) + "/PDF/ProgressReports/" + report.classNames[report.classIndex].replaceAll( "[\\\\/?:\"*><|]", "-" ) + "_All_Students_Progress_Reports.pdf");
        if (f.exists())
            f.delete();

        // Per-student files are named by row position, 0.pdf up to studentCount-1.pdf, directly
        // under the PDF folder.
        for (int i = 0; i < report.studentCount; i++) {
            f = new File(report.getExternalFilesDir(null) + "/PDF/" + i + ".pdf");
            if (f.exists())
                f.delete();
        }

        report.renderStudentReport(0);
    }
}
