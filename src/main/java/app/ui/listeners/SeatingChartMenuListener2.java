/*
 * Popup-menu handler that sets one student's score in the selected assignment column of a seating
 * chart. It stores the chosen value, shows its label under the seat, re-encodes the student's
 * whole score row, saves it to preferences and refreshes the score view.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartMenuListener2 implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew chartScreen;
    public final int rowIndex;
    public final String[] optionValues;
    public final String[] optionLabels;

    public SeatingChartMenuListener2(
            SeatingChartNew chartScreen,
            int rowIndex,
            String[] optionValues,
            String[] optionLabels
    ) {
        this.chartScreen = chartScreen;
        this.rowIndex = rowIndex;
        this.optionValues = optionValues;
        this.optionLabels = optionLabels;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id is used as the array index, so items need ids 0, 1, 2 and so on,
        // matching optionValues and optionLabels.
        chartScreen.assignmentScores[rowIndex][chartScreen.selectedAssignmentColumn] =
                optionValues[item.getItemId()];
        chartScreen.seatLabelsBottom[rowIndex].setText(optionLabels[item.getItemId()]);

        // The whole row is rebuilt from all assignmentColumnCount columns, not just the changed
        // one. It starts from " ," and concat adds a trailing " ".
        String encoded = " ,";
        for (int column = 0; column < chartScreen.assignmentColumnCount; column++) {
            encoded = TextBuilders.appendPair(
                    TextBuilders.newBuilderWith(encoded),
                    chartScreen.assignmentScores[rowIndex][column],
                    ","
            );
        }
        encoded = TextBuilders.concat(encoded, " ");

        SharedPreferences.Editor editor = chartScreen.preferencesEditor;
        // The "as" key is built from the class key and the student's first name, last name and id.
        TextBuilders.putAppendedString(
                TextBuilders.newBuilderWith("as")
                        .append(chartScreen.classKey)
                        .append(chartScreen.firstNames[rowIndex])
                        .append(chartScreen.lastNames[rowIndex]),
                chartScreen.studentIds[rowIndex],
                editor,
                encoded
        );
        // The commit runs before updateScoreView, so any reload reads the new value.
        chartScreen.preferencesEditor.commit();

        // This is the value stored above, so updateScoreView gets the raw option value, not its
        // label.
        String value = optionValues[item.getItemId()];
        chartScreen.updateScoreView(rowIndex, value);
        // Returning true marks the menu click as handled.
        return true;
    }
}
