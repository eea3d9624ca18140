/*
 * After confirmation, deletes all stored data for one term of the current year, then shows an
 * alert saying so. It removes the term's "cn" and "classClassroomIds" keys. It then asks
 * PrefsWriter to clear each of its slots for that term through one shared editor and commits once
 * at the end.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesDeleteListener implements DialogInterface.OnClickListener {

    private final SettingsTermNames names;
    private final int index;

    public TermNamesDeleteListener(SettingsTermNames names, int index) {
        this.names = names;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefsWriter backupManager = new PrefsWriter();
        int calendarYear = names.currentYear;
        int termIndex = index;

        // Opens the "UserDB" preferences and an editor only if the writer does not already hold
        // them, so every removal below goes through one editor.
        if (backupManager.prefs == null) {
            backupManager.prefs = names.getSharedPreferences("UserDB", 0);
        }
        if (backupManager.editor == null) {
            backupManager.editor = backupManager.prefs.edit();
        }
        // Keys end in the year times 100 plus the term; year 30 with term 2 gives "cn3002".
        backupManager.editor.remove("cn" + (calendarYear * 100 + termIndex));
        backupManager.editor.remove("classClassroomIds" + (calendarYear * 100 + termIndex));
        // Each slot is cleared through the same editor, so nothing is saved until the single
        // commit that follows.
        for (int i = 0; i < backupManager.slotCount; i++) {
            backupManager.clearTermData(names, calendarYear, termIndex, i, false);
        }
        backupManager.editor.commit();

        String title = names.getString(R.string.Alert);
        // The message is built by formatting the localized template with the deleted term's name.
        String message = String.format(names.getString(R.string.AllTermDataHasBeenDeleted), names.termNames[index]);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(names);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(names.getString(R.string.Dismiss), new TermNamesDialogListener(names));
        builder.show();
    }
}
