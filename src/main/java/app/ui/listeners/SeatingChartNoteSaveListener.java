/*
 * Appends a note typed in a dialog to the stored notes of the seating-chart student at index, then
 * commits and hides the keyboard. The lookup key joins "sNotes" with the class key, first name,
 * last name and student id, so notes are kept per student within each class.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartNoteSaveListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText text;
    public final int index;

    public SeatingChartNoteSaveListener(SeatingChartNew chart, EditText text, int index) {
        this.chart = chart;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String noteText = TextBuilders.replaceEditText(text, ",", "*!", "\n", "|");
        // The entry is the existing notes text, then a millisecond timestamp, a comma, the note
        // and a comma, then the selected tag. With no notes yet, the default " , " trims to ",".
        // Newlines in the note are paired with "|" for replaceEditText.
        String entry = TextBuilders.appendPair(TextBuilders.newBuilderPair(" ",
                chart.preferences.getString(TextBuilders.newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[index]).append(chart.lastNames[index])
                .append(chart.studentIds[index]).toString(), " , ").trim()).append(System.currentTimeMillis()).append(",").append(noteText)
                .append(","), chart.selectedNoteTag, ", ");
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[index]).append(chart.lastNames[index]), chart.studentIds[index], chart.preferencesEditor, entry);
        chart.preferencesEditor.commit();

        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
