/*
 * Applies the score chosen in a dialog to every selected student in the seating chart's current
 * assignment column. For each selected student it sets the seat's bottom label and rewrites the
 * student's whole score row as a saved string. After the loop it commits once, refreshes the chart
 * and ends selection mode.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartNameListener implements DialogInterface.OnClickListener {

    private final SeatingChartNew chart;
    private final String[] names;
    private final String[] descriptions;

    public SeatingChartNameListener(SeatingChartNew chart, String[] names, String[] descriptions) {
        this.chart = chart;
        this.names = names;
        this.descriptions = descriptions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < chart.studentCount; i++) {
            if (chart.selectedStudents[i]) {
                // names and descriptions are indexed alike: names[which] is stored as the score
                // and descriptions[which] is shown under the seat.
                chart.assignmentScores[i][chart.selectedAssignmentColumn] = names[which];
                chart.seatLabelsBottom[i].setText(descriptions[which]);
                // The row is saved as " ," then each score followed by a comma, then a space;
                // scores 8 and 9 give " ,8,9, ".
                String newNote = " ,";
                for (int j = 0; j < chart.assignmentColumnCount; j++) {
                    newNote += chart.assignmentScores[i][j] + ",";
                }
                newNote += " ";
                // The key is "as" plus the class key and the student's first name, last name and
                // ID, with no separators.
                chart.preferencesEditor.putString("as" + chart.classKey + chart.firstNames[i] + chart.lastNames[i] + chart.studentIds[i], newNote);
                chart.updateScoreView(i, names[which]);
            }
        }
        // One commit after the loop saves every put; actionMode must still be set here, because
        // finish is called on it.
        chart.preferencesEditor.commit();
        chart.refreshChart();
        chart.selectedCount = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
