package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Saves an edited seating chart cell's name and comment, rewrites that row's stored lists, and
 * refreshes the cell.
 */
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
        newTitle = gc.parseScoreInput(seatingChart, newTitle, seatingChart.periodIndex);

        seatingChart.names[row][seatingChart.selectedColumn] = newTitle;
        String newComment = commentInput.getText().toString();
        // Commas become "*!" and newlines spaces, so the comma-joined list below keeps one field
        // per column.
        seatingChart.comments[row][seatingChart.selectedColumn] = newComment.replace(",", "*!").replace("\n", " ");

        int rowTarget = row;

        // Each list starts with " ," and ends with " ", so two columns give " ,a,b, ".
        String newString = " ,";
        String commentString = " ,";
        for (int k = 0; k < seatingChart.columnCount; k++) {
            newString = TextBuilders.appendPair(TextBuilders.newBuilderWith(newString), seatingChart.names[rowTarget][k], ",");
            commentString = TextBuilders.appendPair(TextBuilders.newBuilderWith(commentString), seatingChart.comments[rowTarget][k], ",");
        }
        String add = TextBuilders.concat(newString, " ");
        String add2 = TextBuilders.concat(commentString, " ");

        // Both keys combine the prefix, period index, row term and row section, with rowKey
        // appended by putAppendedString.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(seatingChart.periodIndex).append(seatingChart.rowTerm[rowTarget]).append(seatingChart.rowSection[rowTarget]), seatingChart.rowKey[rowTarget], seatingChart.editor, add);
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(seatingChart.periodIndex).append(seatingChart.rowTerm[rowTarget]).append(seatingChart.rowSection[rowTarget]), seatingChart.rowKey[rowTarget], seatingChart.editor, add2);
        // commit() writes synchronously, so the saved lists are on disk before the cell redraws.
        seatingChart.editor.commit();
        seatingChart.updateCell(row, newTitle);

        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
