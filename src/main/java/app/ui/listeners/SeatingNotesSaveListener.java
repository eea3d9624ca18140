package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Click listener for the SeatingChart notes dialog. It appends the chosen note,
 * together with a timestamp, to the stored notes of every selected student and
 * refreshes the seating chart UI.
 */
public class SeatingNotesSaveListener implements DialogInterface.OnClickListener {
    private final SeatingChartNew chart;
    private final String[] notes;

    /**
     * Construct a new save listener with the seating chart instance and the array of
     * notes offered in the dialog. The clicked position selects the note to save.
     *
     * @param scn   The enclosing SeatingChartNew instance.
     * @param notes Array of note strings shown in the dialog.
     */
    public SeatingNotesSaveListener(SeatingChartNew scn, String[] notes) {
        this.chart = scn;
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For each selected student, append the chosen note and update preferences
        for (int i = 0; i < chart.studentCount; i++) {
            // Only students whose selection flag is set get a note; the loop bound assumes
            // selectedStudents and the name arrays hold at least studentCount entries.
            if (chart.selectedStudents[i]) {
                StringBuilder builder = TextBuilders
                        .newBuilderPair(" ", chart.preferences.getString(
                                TextBuilders.newBuilderWith("sNotes").append(chart.classKey)
                                        .append(chart.firstNames[i]).append(chart.lastNames[i])
                                        .append(chart.studentIds[i]).toString(), " , ").trim())
                        .append(System.currentTimeMillis())
                        .append(",");
                // Commas in the note become "*!" and newlines become "|", so the note cannot break
                // the comma-separated record that the stored notes string is built from.
                String s1 = TextBuilders.appendReplaced(notes[which].replace(",", "*!"), "\n", "|", builder, ",P, ");
                SharedPreferences.Editor editor = chart.preferencesEditor;
                // The key is "sNotes" + class key + first name + last name + student id, the
                // same key that was read above, so the new entry adds to the old text instead of
                // replacing it.
                TextBuilders.putAppendedString(TextBuilders.newBuilderWith("sNotes").append(chart.classKey)
                                .append(chart.firstNames[i]).append(chart.lastNames[i]),
                        chart.studentIds[i], editor, s1);
            }
        }
        // commit() writes synchronously, so the notes are stored before the chart is refreshed
        // from the preferences.
        chart.preferencesEditor.commit();
        chart.refreshChart();
        chart.selectedCount = 0;
        // Ending the action mode and then clearing the field leaves no stale reference; actionMode
        // must be non-null here or this call throws.
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
