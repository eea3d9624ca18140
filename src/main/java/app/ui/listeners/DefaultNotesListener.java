package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsQuickNotes;

/**
 * Resets the positive/negative quick notes to the built-in defaults and
 * reloads them.
 */
public class DefaultNotesListener implements DialogInterface.OnClickListener {

    private final SettingsQuickNotes notes;

    public DefaultNotesListener(SettingsQuickNotes notes) {
        this.notes = notes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 of each default list is skipped. Both lists need at least 11 entries, or the
        // loop goes out of bounds.
        String[] defaultPositiveNotes = notes.getString(R.string.DefaultPositiveNotes).split(",");
        String[] defaultNegativeNotes = notes.getString(R.string.DefaultNegativeNotes).split(",");

        // the default lists start with an empty entry, so skip the first one
        for(int i = 0; i < 10; i ++) {
            notes.positiveNotes[i] = defaultPositiveNotes[i + 1];
            notes.negativeNotes[i] = defaultNegativeNotes[i + 1];
        }

        notes.loadNotes();
    }
}
