/*
 * Handles the popup menu for one note slot by item id: 0 opens the editor, 1 copies the note into
 * the shared clipboard field, 2 pastes the clipboard into the slot and 3 empties the slot.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ClassNotes;

/**
 * Handles the edit, copy, paste and clear menu actions for a class note entry.
 */
public class ClassNoteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ClassNotes notes;
    public final int position;

    public ClassNoteMenuListener(ClassNotes notes, int position) {
        this.notes = notes;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            notes.showNoteEditor(position);
        }
        if (id == 1) {
            notes.clipboard = notes.notes[position];
        }
        if (id == 2) {
            // Paste and clear both save and redraw the days so the stored data and the views
            // agree. Copy changes nothing that is saved.
            notes.notes[position] = notes.clipboard;
            notes.saveData();
            notes.renderDays();
        }
        if (id == 3) {
            notes.notes[position] = "";
            notes.saveData();
            notes.renderDays();
        }
        return true;
    }
}
