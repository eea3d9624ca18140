/*
 * Adds the note picked from a list to every student selected on the seating chart. It then
 * commits, redraws the chart and ends the selection action mode. Each student's notes live in one
 * preference string keyed by sNotes, class, name and id, and the new note is added to it together
 * with the current time in milliseconds.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Saves the chosen note to every selected student.
 */
public class SeatingNotesSaveListener2 implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;
    public final String[] notes;

    public SeatingNotesSaveListener2(SeatingChartNew chart, String[] notes) {
        this.chart = chart;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < chart.studentCount; i++) {
            if (chart.selectedStudents[i] == true) {
                String notesKey = TextBuilders.newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[i])
                        .append(chart.lastNames[i]).append(chart.studentIds[i]).toString();
                // A missing key reads as " , ", which trims to ",".
                String nCompare = chart.preferences.getString(notesKey, " , ").trim();
                StringBuilder newNote = TextBuilders.newBuilderPair(" ", nCompare).append(System.currentTimeMillis()).append(",");
                // Commas in the note become *! before it is added, so the note does not split the
                // comma-separated record.
                String noteNew = TextBuilders.appendReplaced(notes[which].replace(",", "*!"), "\n", "|", newNote, ",N, ");
                TextBuilders.putAppendedString(TextBuilders.newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[i]).append(chart.lastNames[i]), chart.studentIds[i], chart.preferencesEditor, noteNew);
            }
        }
        chart.preferencesEditor.commit();
        chart.refreshChart();
        // The selection count is reset and the action mode is finished and cleared, so a later
        // selection starts a fresh one.
        chart.selectedCount = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
