/*
 * Handles a tap on a Drive backup list dialog: it copies the Drive file ID at the tapped position
 * onto the restore screen, then starts that screen's Drive download task.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreRunListener implements DialogInterface.OnClickListener {

    private final SettingsBackupRestore restore;

    public BackupRestoreRunListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedName = restore.driveFileNames[which];

        // The tapped position indexes driveFileIds, so the dialog items must be in the same order
        // as that array.
        restore.driveBackupFileId = restore.driveFileIds[which];
        restore.new DriveSettingsDownload().execute("hi", null, null);
    }
}
