/*
 * Applies a choice from the attendance popup menu to one row of the progress report. It sets that
 * row's label, color and stored code, then rewrites the student's full attendance list into
 * preferences and refreshes the attendance views and summary.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Handles attendance chip menu selections from Progress Report.
 */
public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ProgressReport report;
    public final String[] options;
    public final int row;
    public final int[] colors;

    public AttendanceMenuListener(ProgressReport report, String[] options, int row, int[] colors) {
        this.report = report;
        this.options = options;
        this.row = row;
        this.colors = colors;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String atPerString;
        int l;
        ProgressReport report = this.report;
        // Finds the display label by matching the chosen code against the 12 known codes; if
        // nothing matches, the row keeps its old text.
        for (int i = 0; i < 12; i++) {
            if (options[item.getItemId()].equals(report.attendanceCodes[i])) {
                report.attendanceViews[row].setText(report.attendanceLabels[i]);
            }
        }
        // The menu item id is used as an index into both options and colors, so the two arrays
        // must stay parallel.
        report.attendanceViews[row].setTextColor(colors[item.getItemId()]);
        report.attendanceValues[row] = options[item.getItemId()];
        // The stored string is rebuilt from all attendanceCount rows, not just the changed one.
        atPerString = " ,";
        for (l = 0; l < report.attendanceCount; l++) {
            atPerString = TextBuilders.appendPair(TextBuilders.newBuilderWith(atPerString), report.attendanceValues[l], ",");
        }
        atPerString = TextBuilders.concat(atPerString, " ");
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("attendance")
                .append(report.classKey), report.studentKey, report.prefsEditor, atPerString);
        // The commit is synchronous, so preferences are written before the views are refreshed.
        report.prefsEditor.commit();
        this.report.refreshAttendance();
        this.report.updateSummary();
        return true;
    }
}
