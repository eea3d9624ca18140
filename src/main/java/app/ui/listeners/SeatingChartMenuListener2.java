package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Records the option chosen for a row's assignment column, updates its label and saves the whole
 * row.
 */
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
        // The menu item id indexes both optionValues and optionLabels, so the two arrays must line
        // up.
        chartScreen.assignmentValues[rowIndex][chartScreen.selectedAssignmentColumn] =
                optionValues[item.getItemId()];
        chartScreen.rowLabelViews[rowIndex].setText(optionLabels[item.getItemId()]);

        // The row is saved in the same format as the attendance data: a leading " ," and a
        // trailing space.
        String encoded = " ,";
        for (int column = 0; column < chartScreen.assignmentColumns; column++) {
            encoded = TextBuilders.appendPair(
                    TextBuilders.newBuilderWith(encoded),
                    chartScreen.assignmentValues[rowIndex][column],
                    ","
            );
        }
        encoded = TextBuilders.concat(encoded, " ");

        SharedPreferences.Editor editor = chartScreen.preferencesEditor;
        // The "as" key is built from the class, the row's year and term, and the row key.
        TextBuilders.putAppendedString(
                TextBuilders.newBuilderWith("as")
                        .append(chartScreen.classKey)
                        .append(chartScreen.rowYears[rowIndex])
                        .append(chartScreen.rowTerms[rowIndex]),
                chartScreen.rowKeys[rowIndex],
                editor,
                encoded
        );
        // The commit runs before applyRowChoice, so any reload reads the new value.
        chartScreen.preferencesEditor.commit();

        String value = optionValues[item.getItemId()];
        chartScreen.applyRowChoice(rowIndex, value);
        return true;
    }
}
