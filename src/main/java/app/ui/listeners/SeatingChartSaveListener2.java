/*
 * Saves one student's score and comment for the selected assignment column in the seating chart.
 * It parses the typed score and stores score and comment in the in-memory grids for row. It then
 * rebuilds that student's comma-joined score and comment lines over all columns, writes both to
 * preferences under keys built from class and student, updates the chart cell and hides the
 * keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartSaveListener2 implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final EditText nameInput;
    public final int row;
    public final EditText commentInput;

    public SeatingChartSaveListener2(SeatingChartNew seatingChart, EditText nameInput, int row, EditText commentInput) {
        this.seatingChart = seatingChart;
        this.nameInput = nameInput;
        this.row = row;
        this.commentInput = commentInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String newTitle = nameInput.getText().toString();

        GradeCalculator gc = new GradeCalculator();
        // The typed text goes through the grade parser with the class key before it is stored, so
        // the grid and the cell hold the parsed form, not the raw input.
        newTitle = gc.parseScoreInput(seatingChart, newTitle, seatingChart.classKey);

        seatingChart.assignmentScores[row][seatingChart.selectedAssignmentColumn] = newTitle;
        String newComment = commentInput.getText().toString();
        // Commas become the *! marker and line breaks become spaces, so a comment cannot split the
        // comma-joined line built below.
        seatingChart.comments[row][seatingChart.selectedAssignmentColumn] = newComment.replace(",", "*!").replace("\n", " ");

        int rowTarget = row;

        // Both lines start with a space and a comma, then every column from 0 to
        // assignmentColumnCount is added in order, so the whole line for the student is rewritten
        // rather than patched at one position.
        String newString = " ,";
        String commentString = " ,";
        for (int k = 0; k < seatingChart.assignmentColumnCount; k++) {
            newString = TextBuilders.appendPair(TextBuilders.newBuilderWith(newString), seatingChart.assignmentScores[rowTarget][k], ",");
            commentString = TextBuilders.appendPair(TextBuilders.newBuilderWith(commentString), seatingChart.comments[rowTarget][k], ",");
        }
        String add = TextBuilders.concat(newString, " ");
        String add2 = TextBuilders.concat(commentString, " ");

        // Both keys combine the prefix, class key, first and last name, with the id appended by
        // putAppendedString.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(seatingChart.classKey).append(seatingChart.firstNames[rowTarget]).append(seatingChart.lastNames[rowTarget]), seatingChart.studentIds[rowTarget], seatingChart.preferencesEditor, add);
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(seatingChart.classKey).append(seatingChart.firstNames[rowTarget]).append(seatingChart.lastNames[rowTarget]), seatingChart.studentIds[rowTarget], seatingChart.preferencesEditor, add2);
        // A single commit after both puts writes the score line and the comment line together.
        seatingChart.preferencesEditor.commit();
        // The cell is updated with the parsed score, matching what was just stored.
        seatingChart.updateScoreView(row, newTitle);

        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
