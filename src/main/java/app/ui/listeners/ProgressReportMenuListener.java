/*
 * Applies a popup choice to one item of a progress report, saves all of the report's choices as a
 * comma list in preferences, and refreshes the report.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;

import app.util.TextBuilders;

public class ProgressReportMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ProgressReport report;
    private final int index;
    private final String[] options;

    public ProgressReportMenuListener(ProgressReport progressReport, int position, String[] reportOptions) {
        report = progressReport;
        index = position;
        options = reportOptions;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu item ids index the options array, so the menu must assign ids 0 to n-1.
        report.selectedOptions[index] = options[menuItem.getItemId()];
        report.updateCell(index);
        StringBuilder assignmentBuilderUpdated = TextBuilders.newBuilderWith(" ,");
        for (int i = 0; i < report.itemCount; i++){
            assignmentBuilderUpdated = TextBuilders.newBuilderWith(assignmentBuilderUpdated.toString());
            TextBuilders.appendPair(assignmentBuilderUpdated,
                    report.selectedOptions[i], ",");
        }
        // Stored under "as" plus classKey with studentKey appended; the value is " ," followed by
        // each choice and a comma, then a trailing space.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(report.classKey),
                report.studentKey, report.prefsEditor,
                TextBuilders.concat(assignmentBuilderUpdated.toString()," "));
        report.prefsEditor.commit();
        report.summaryLabel.setText(report.buildSummary());
        report.refreshScores();
        report.updateSummary();
        return true;
    }
}
