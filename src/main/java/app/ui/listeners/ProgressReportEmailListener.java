/*
 * Runs when the user confirms the progress report e-mail dialog. It copies the three section
 * choices into flags on the report screen and deletes any existing report PDF for each student in
 * the current class. It then shows a cancelable progress dialog whose text view is stored on the
 * report screen. After that it posts the report task to a Handler, so the work starts after the
 * dialog is on screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

import java.io.File;

import app.util.TextBuilders;

/** Stores the chosen report sections, deletes old progress report PDFs and shows the e-mail progress dialog. */
public class ProgressReportEmailListener implements DialogInterface.OnClickListener
{
    private final ProgressReport report;
    /**
     * Check states from the dialog: index 0 is attendance, 1 is assignments and 2 is student
     * notes.
     */
    private final boolean[] selections;

    public ProgressReportEmailListener(ProgressReport report, boolean[] selections)
    {
        this.report = report;
        this.selections = selections;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (selections[0]) {
            report.includeAttendance = true;
        } else {
            report.includeAttendance = false;
        }
        if (selections[1]) {
            report.includeAssignments = true;
        } else {
            report.includeAssignments = false;
        }
        if (selections[2]) {
            report.includeStudentNotes = true;
        } else {
            report.includeStudentNotes = false;
        }

        StringBuilder buffer;
        // Replaces any of \ / ? : " * > < | with a hyphen, so the class name is safe to use in a
        // file name.
        String safeName = report.classNames[report.classIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String fileName;
        File reportToDelete;

        for (int i = 0; i < report.studentCount; i++) {
            buffer = new StringBuilder();
            buffer.append(report.firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-")).append("_");
            buffer.append(report.lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-")).append("_").
                    append(report.studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-"));
            // Path format: <external files
            // dir>/PDF/ProgressReports/First_Last_Id_Class_Progress_Report.pdf. For example, Ann,
            // O/Neil, 12 in class "Math: A" gives Ann_O-Neil_12_Math- A_Progress_Report.pdf.
            fileName = TextBuilders.appendThreeString(new StringBuilder().append(report.getExternalFilesDir(null)).
                    append("/PDF/ProgressReports/").append(buffer.toString()), "_", safeName, "_Progress_Report.pdf");
            reportToDelete = new File(fileName);
            if (reportToDelete.exists()) {
                // Deleting old files first means the report pass starts from an empty folder for
                // this class; the result of delete is not checked.
                reportToDelete.delete();
            }
        }

        AlertDialog.Builder showProgress = new AlertDialog.Builder(report);
        LinearLayout progressLayout = new LinearLayout(report);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setGravity(Gravity.CENTER);
        // A new summary view is made on each confirm and kept on the report screen, where other
        // code can reach it.
        report.summaryView = new TextView(report);
        report.summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        report.summaryView.setGravity(Gravity.CENTER);
        if (report.darkMode) {
            report.summaryView.setTextColor(Color.rgb(220, 220, 220));
        } else {
            report.summaryView.setTextColor(Color.rgb(60, 60, 60));
        }
        report.summaryView.setPadding(report.padding, report.padding, report.padding, report.padding);
        progressLayout.addView(report.summaryView);
        String message = report.getString(R.string.EmailAllReportsMonitorMessage);
        // The negative button only dismisses, and the dialog can also be cancelled.
        showProgress.setTitle(report.getString(R.string.Alert)).setView(progressLayout).setMessage(message).setCancelable(true).
                setNegativeButton(report.getString(R.string.Dismiss), new ProgressReportNoOpListener2(report));
        AlertDialog dialog2 = showProgress.create();
        dialog2.show();
        // The 50 ms delay on the current thread's looper lets the progress dialog draw before the
        // report task runs.
        new Handler().postDelayed(new ProgressReportRunnable(report), 50);
    }
}
