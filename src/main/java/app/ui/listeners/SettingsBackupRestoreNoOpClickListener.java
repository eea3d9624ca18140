/*
 * Click listener for dialogs on the backup and restore settings screen. Its click has no effect.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * No-op click listener for Settings Backup/Restore dialogs.
 */
public class SettingsBackupRestoreNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not stored, so no state is kept.
     */
    public SettingsBackupRestoreNoOpClickListener(SettingsBackupRestore settingsBackupRestore) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
