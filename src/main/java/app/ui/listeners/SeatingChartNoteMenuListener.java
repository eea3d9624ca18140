/*
 * Appends a chosen preset note to one student's stored notes. It reads the notes string kept under
 * a key built from the class key and the student's names and id, adds a time-stamped entry of type
 * P, and writes the string back.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartNoteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SeatingChartNew seatingChart;
    public final int index;
    public final String[] notes;

    public SeatingChartNoteMenuListener(SeatingChartNew seatingChart, int index, String[] notes) {
        this.seatingChart = seatingChart;
        this.index = index;
        this.notes = notes;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The stored value is trimmed and prefixed with one space, so the default " , " becomes "
        // ," and the new entry follows it directly.
        String existing = " " + seatingChart.preferences.getString("sNotes" + seatingChart.classKey + seatingChart.firstNames[index] + seatingChart.lastNames[index] + seatingChart.studentIds[index], " , ").trim();
        // Each note entry is stored as: timestamp,text,type,
        String result = existing + System.currentTimeMillis() + ",";
        // The menu item id indexes notes, and the text is escaped for the comma-separated format;
        // for example, "Nice, work" is stored as "Nice*! work".
        String edited = notes[item.getItemId()].replace(",", "*!");
        edited = edited.replace("\n", "|");
        // The trailing ", " leaves a space after the last comma, which trim removes before the
        // next entry is appended.
        result += edited + ",P, ";
        seatingChart.preferencesEditor.putString("sNotes" + seatingChart.classKey + seatingChart.firstNames[index] + seatingChart.lastNames[index] + seatingChart.studentIds[index], result);
        seatingChart.preferencesEditor.commit();
        return true;
    }
}
