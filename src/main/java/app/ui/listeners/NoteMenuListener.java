/*
 * Handles a pick from the preset-note popup on the seating chart by appending a timestamped note
 * to the chosen student's stored notes string and committing it. The student is fixed by position
 * in the chart's parallel name and id arrays.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import static app.util.TextBuilders.appendReplaced;
import static app.util.TextBuilders.newBuilderPair;
import static app.util.TextBuilders.newBuilderWith;
import static app.util.TextBuilders.putAppendedString;

/**
 * Appends the chosen preset note, stamped with the current time, to the student's notes.
 */
public class NoteMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew chart;
    public final int position;
    public final String[] noteTexts;

    public NoteMenuListener(SeatingChartNew seatingChartNew, int position, String[] noteText) {
        chart = seatingChartNew;
        this.position = position;
        noteTexts = noteText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SharedPreferences prefs = chart.preferences;
        // Notes key: "sNotes" + class key + first + last + id.
        StringBuilder builder = newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[position]).append(chart.lastNames[position]).append(chart.studentIds[position]);
        String studentString = prefs.getString(builder.toString(), " , ");
        // The new value starts from the existing notes, trimmed and prefixed with one space,
        // followed by the current time in milliseconds.
        StringBuilder noteBuilder = newBuilderPair(" ", studentString.trim()).append(System.currentTimeMillis()).append(",");
        // The menu item id indexes the note array, so items must be created with ids matching the
        // array positions.
        String noteToAdd = noteTexts[item.getItemId()];
        // Commas in the note are encoded as "*!" so they do not split the comma-separated notes
        // string.
        noteToAdd = appendReplaced(noteToAdd.replace(",", "*!"), "\n", "|", noteBuilder, ",N, ");
        // The key prefix is rebuilt without the id, which putAppendedString receives as its own
        // argument.
        builder = newBuilderWith("sNotes").append(chart.classKey).append(chart.firstNames[position]).append(chart.lastNames[position]);
        SharedPreferences.Editor editor = chart.preferencesEditor;
        putAppendedString(builder, chart.studentIds[position], editor, noteToAdd);
        chart.preferencesEditor.commit();

        return true;
    }
}
