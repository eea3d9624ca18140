/*
 * Copies six option checkboxes into the progress report's include flags and saves them to
 * preferences when the dialog button is pressed. The boxes array is read by fixed position, so it
 * must hold at least six boxes in this order: header, attendance legend, attendance, assignments,
 * charts, student notes.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportOptionsListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final CheckBox[] boxes;

    public ProgressReportOptionsListener(ProgressReport report, CheckBox[] boxes) {
        this.report = report;
        this.boxes = boxes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Each flag is set in both branches, so an unchecked box always clears an option that was
        // on before.
        if (boxes[0].isChecked()) {
            report.includeHeader = true;
        } else {
            report.includeHeader = false;

        }

        if (boxes[1].isChecked()) {
            report.includeAttendanceLegend = true;
        } else {
            report.includeAttendanceLegend = false;

        }

        if (boxes[2].isChecked()) {
            report.includeAttendance = true;
        } else {
            report.includeAttendance = false;

        }

        if (boxes[3].isChecked()) {
            report.includeAssignments = true;
        } else {
            report.includeAssignments = false;


        }

        if (boxes[4].isChecked()) {
            report.includeCharts = true;
        } else {
            report.includeCharts = false;


        }

        if (boxes[5].isChecked()) {
            report.includeStudentNotes = true;
        } else {
            report.includeStudentNotes = false;

        }


        // The keys are written in a different order than the boxes are read, but each key is
        // paired with its own flag, so the order does not matter.
        report.prefsEditor.putBoolean("reportIncludeHeader", report.includeHeader);
        report.prefsEditor.putBoolean("reportIncludeAttendanceLegend", report.includeAttendanceLegend);
        report.prefsEditor.putBoolean("reportIncludeAttendance", report.includeAttendance);
        report.prefsEditor.putBoolean("reportIncludeAssignments", report.includeAssignments);
        report.prefsEditor.putBoolean("reportIncludeStudentNotes", report.includeStudentNotes);
        report.prefsEditor.putBoolean("reportIncludeCharts", report.includeCharts);
        // commit writes synchronously, so the choices are stored before this handler returns.
        report.prefsEditor.commit();
    }
}
