/*
 * Deletes earlier substitute PDFs: the combined file named for the report date and, for each
 * class, each per-class file whose switch is on. Rendering then restarts from period 0.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeleteReportsListener implements DialogInterface.OnClickListener {
    private final PDFSubstituteReports reports;

    public DeleteReportsListener(PDFSubstituteReports reports) {
        this.reports = reports;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SimpleDateFormat df2;
        Date date;
        // The name embeds dateMillis as day, abbreviated month and four-digit year in the device
        // locale, so only a file named in that same format is found.
        df2 = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        date = new Date(reports.dateMillis);
        // Kept in reports.pdfFile, so later code on the reports screen sees this path.
        reports.pdfFile = new File(reports.getExternalFilesDir(null) + "/PDF/ProgressReports/Substitute_Documents_For_" + df2.format(date) + ".pdf");
        if (reports.pdfFile.exists()) {
            reports.pdfFile.delete();
        }
        // Per-class files are numbered 0 to classCount - 1. A file type whose switch is off is
        // kept.
        for (int i = 0; i < reports.classCount; ++i) {
            if (reports.attendanceSwitch.isChecked()) {
                File file = new File(reports.getExternalFilesDir(null) + "/PDF/SubstituteAttendance" + i + ".pdf");
                if (file.exists()) {
                    file.delete();
                }
            }
            if (reports.seatingChart1Switch.isChecked()) {
                // The two seating charts differ only by the -1 and -2 suffix; for example, class 0
                // uses SubstituteSC0-1.pdf and SubstituteSC0-2.pdf.
                File file = new File(reports.getExternalFilesDir(null) + "/PDF/SubstituteSC" + i + "-1.pdf");
                if (file.exists()) {
                    file.delete();
                }
            }
            if (reports.seatingChart2Switch.isChecked()) {
                File file = new File(reports.getExternalFilesDir(null) + "/PDF/SubstituteSC" + i + "-2.pdf");
                if (file.exists()) {
                    file.delete();
                }
            }
            if (reports.photosSwitch.isChecked()) {
                File file = new File(reports.getExternalFilesDir(null) + "/PDF/SubstitutePhotos" + i + ".pdf");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // Restarts rendering at period 0 after the cleanup.
        reports.renderPeriodReport(0);
    }
}
