/*
 * Popup-menu handler that sets one student's attendance mark in the selected attendance column of
 * a seating chart. It re-encodes the student's whole attendance row into one comma-joined string,
 * commits it under a per-student key and refreshes that seat's attendance view.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew chartScreen;
    public final int rowIndex;
    public final String[] options;

    public SeatingMenuListener(SeatingChartNew chartScreen, int rowIndex, String[] options) {
        this.chartScreen = chartScreen;
        this.rowIndex = rowIndex;
        this.options = options;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id is the index into options and attendanceLabels, so menu ids must start at 0
        // and follow that order.
        chartScreen.attendanceMarks[rowIndex][chartScreen.selectedAttendanceColumn] =
                options[item.getItemId()];

        String encoded = " ,";
        // Every column up to attendanceColumnCount is written again, so the stored row always
        // holds the full set of marks.
        for (int column = 0; column < chartScreen.attendanceColumnCount; column++) {
            encoded = TextBuilders.appendPair(
                    TextBuilders.newBuilderWith(encoded),
                    chartScreen.attendanceMarks[rowIndex][column],
                    ","
            );
        }
        encoded = TextBuilders.concat(encoded, " ");

        SharedPreferences.Editor editor = chartScreen.preferencesEditor;
        // The preference key combines the class key with the student's first name, last name and id.
        TextBuilders.putAppendedString(
                TextBuilders.newBuilderWith("attendance")
                        .append(chartScreen.classKey)
                        .append(chartScreen.firstNames[rowIndex])
                        .append(chartScreen.lastNames[rowIndex]),
                chartScreen.studentIds[rowIndex],
                editor,
                encoded
        );
        // The commit finishes before the view refresh below.
        chartScreen.preferencesEditor.commit();

        String label = chartScreen.attendanceLabels[item.getItemId()];
        chartScreen.updateAttendanceView(rowIndex);
        return true;
    }
}
