/*
 * Dialog click handler that turns the chosen row into a backup folder name and passes it to the
 * restore screen's delete-file dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;

    public BackupChoiceListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Row 0 picks the user backups and row 1 the automatic ones; any other row does nothing.
        if (which == 0) restore.showDeleteFileDialog("UserBackup");
        if (which == 1) restore.showDeleteFileDialog("AutoBackup");
    }
}
