/*
 * Applies one score and comment to each selected student on the seating chart for the selected
 * assignment column. It saves each changed student's full score and comment rows to preferences,
 * then commits once, refreshes the chart and leaves selection mode. The raw score text first goes
 * through GradeCalculator.parseScoreInput with the chart's class key. The chart's arrays,
 * selection flags and editor are shared state updated in place.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import app.util.TextBuilders;

public class SeatingChartSaveListener implements DialogInterface.OnClickListener {

    private final SeatingChartNew chart;
    private final EditText nameInput;
    private final EditText noteInput;

    public SeatingChartSaveListener(SeatingChartNew seatingChart, EditText studentSelectionInput, EditText editText) {
        chart = seatingChart;
        nameInput = studentSelectionInput;
        noteInput = editText;
    }

    public void onClick(DialogInterface dialog, int id) {
        String nameUpdated = nameInput.getText().toString();
        GradeCalculator calculator = new GradeCalculator();
        nameUpdated = calculator.parseScoreInput(chart, nameUpdated, chart.classKey);
        String noteUpdated = noteInput.getText().toString();
        for (int i = 0; i < chart.studentCount; i ++){
            if(chart.selectedStudents[i]) {
                chart.assignmentScores[i][chart.selectedAssignmentColumn] = nameUpdated;
                // Commas become *! and newlines become spaces, so the comment cannot break the
                // comma-separated storage format.
                chart.comments[i][chart.selectedAssignmentColumn] = noteUpdated
                        .replace(",", "*!")
                        .replace("\n", " ");
                StringBuilder assignmentBuilderUpdated = TextBuilders.newBuilderWith(" ,");
                StringBuilder commentBuilderUpdated = TextBuilders.newBuilderWith(" ,");
                // Both rows are rebuilt from every column, not just the edited one, because the
                // stored value holds all columns for the student.
                for (int t = 0; t < chart.assignmentColumnCount; t++) {
                    assignmentBuilderUpdated = TextBuilders.newBuilderWith(assignmentBuilderUpdated.toString());
                    TextBuilders.appendPair(assignmentBuilderUpdated,
                            chart.assignmentScores[i][t], ",");
                    commentBuilderUpdated = TextBuilders.newBuilderWith(commentBuilderUpdated.toString());
                    TextBuilders.appendPair(commentBuilderUpdated,
                            chart.comments[i][t], ",");
                }
                // Keys are "as" or "assignmentCom" plus the class key and the first and last
                // names, with the student id appended.
                TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(chart.classKey).append(chart.firstNames[i]).append(chart.lastNames[i]),
                        chart.studentIds[i], chart.preferencesEditor,
                        TextBuilders.concat(assignmentBuilderUpdated.toString()," "));
                TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(chart.classKey).append(chart.firstNames[i]).append(chart.lastNames[i]),
                        chart.studentIds[i], chart.preferencesEditor,
                        TextBuilders.concat(commentBuilderUpdated.toString()," "));
                chart.updateScoreView(i, nameUpdated);
            }
        }
        // One commit covers the edits of all selected students.
        chart.preferencesEditor.commit();
        chart.refreshChart();
        // Leaves selection mode only after all rows are committed.
        chart.selectedCount = 0;
        // actionMode must be non-null here; it is cleared after finishing so later code sees that
        // selection mode has ended.
        chart.actionMode.finish();
        chart.actionMode = null;
        InputMethodManager inputMethodManager =
                (InputMethodManager) chart.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                nameInput.getWindowToken(), 0);
    }
}
