package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Click listener attached to the student-notes dialog in SeatingChartNew.
 * Builds a note entry per checked student using the EditText text plus a timestamp.
 */
public class NotesSaveListener implements DialogInterface.OnClickListener {
    private final SeatingChartNew seatingChart;
    private final EditText notesText;

    public NotesSaveListener(SeatingChartNew seatingChart, EditText notesText) {
        this.seatingChart = seatingChart;
        this.notesText = notesText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String studentNote = "";
        // Commas and newlines are replaced with "*!" and "|", so a note cannot break the
        // comma-separated record.
        String nText = TextBuilders.replaceEditText(notesText, ",", "*!", "\n", "|");
        for (int q = 0; q < seatingChart.studentCount; q++) {
            if (seatingChart.selectedStudents[q]) {
                // The new entry is added to each checked student's existing notes, using the
                // timestamp, text and selectedNoteTag.
                studentNote = TextBuilders.appendPair(TextBuilders.newBuilderPair(" ", seatingChart.preferences.getString(TextBuilders.newBuilderWith("sNotes").append(seatingChart.classKey).append(seatingChart.firstNames[q]).append(seatingChart.lastNames[q]).append(seatingChart.studentIds[q]).toString(), " , ").trim()).append(System.currentTimeMillis()).append(",").append(nText).append(","), seatingChart.selectedNoteTag, ", ");
                TextBuilders.putAppendedString(TextBuilders.newBuilderWith("sNotes").append(seatingChart.classKey).append(seatingChart.firstNames[q]).append(seatingChart.lastNames[q]), seatingChart.studentIds[q], seatingChart.preferencesEditor, studentNote);
            }
        }
        // All edits are committed at once, after every checked student has been handled.
        seatingChart.preferencesEditor.commit();
        seatingChart.refreshChart();
        seatingChart.selectedCount = (0);
        seatingChart.actionMode.finish();
        // The action mode is finished before its reference is cleared; the order matters because
        // finish is called on that reference.
        seatingChart.actionMode = (null);
        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesText.getWindowToken(), 0);
    }
}
