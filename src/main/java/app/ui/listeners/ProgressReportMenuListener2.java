package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Handles selection from a per-report popup menu in the Progress Report screen.
 * Supports picking the notes date for the report, editing it, or deleting it.
 */
public class ProgressReportMenuListener2 implements PopupMenu.OnMenuItemClickListener {
    /** Host activity for showing dialogs and refreshing the list. */
    private final ProgressReport report;

    /** Report index this menu is associated with. */
    private final int position;

    /**
     * Creates a listener for a specific report menu.
     *
     * @param report   host Progress Report activity
     * @param position report index targeted by the menu
     */
    public ProgressReportMenuListener2(ProgressReport report, int position) {
        this.report = report;
        this.position = position;
    }

    /** Handles report menu item selection for the associated report index. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids are checked in separate ifs, not else-if, so each id maps to one action only
        // because ids 0, 1 and 2 are distinct.
        if (item.getItemId() == 0) {
            // Pick the notes date for this report, starting from its stored date if any
            report.dateTarget = "notes";
            report.currentNoteIndex = position;
            // A stored date of 0 means none was set, so the calendar keeps whatever time it
            // already held.
            if (report.noteTimestamps[position] != 0) {
                report.calendar.setTimeInMillis(report.noteTimestamps[position]);
            }
            report.showDatePicker();
        }

        if (item.getItemId() == 1) {
            // Edit report details
            report.editReport(false, position);
        }

        if (item.getItemId() == 2) {
            // Delete this report by shifting remaining entries up one slot
            for (int i = position; i < report.noteCount - 1; i++) {
                report.noteTimestamps[i] = report.noteTimestamps[i + 1];
                report.noteTexts[i] = report.noteTexts[i + 1];
                report.noteTypes[i] = report.noteTypes[i + 1];
            }
            // This assumes at least one report exists; with a count of 0 the count would go
            // negative.
            report.noteCount = report.noteCount - 1;

            // Refresh UI widgets after deletion
            report.saveNotes();
            // Checked after the count drops, so deleting the only report shows the empty state.
            if (report.noteCount == 0) {
                report.showEmptyState();
            }
            report.refreshNotes();
        }
        return true;
    }
}
