package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Dialog click handler for the Settings Backup/Restore screen.
 * Intentionally blank.
 */
public class SettingsBackupRestoreClickListener implements DialogInterface.OnClickListener {
    /**
     * Creates a listener associated with the provided settings screen.
     */
    public SettingsBackupRestoreClickListener(SettingsBackupRestore activity) {
    }

    /** Ignore dialog clicks. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
