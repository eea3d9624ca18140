package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * No-op listener for a dialog button in {@link SettingsBackupRestore}.
 */
public class BackupRestoreNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the restore screen only to match the other listeners; keeps no reference.
     */
    public BackupRestoreNoOpListener(SettingsBackupRestore restore) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
