/*
 * Handles a tap on one entry of the cloud backup list. The tapped index picks the matching Drive
 * file id, which is stored on the settings screen before the download task is started there.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.util.Objects;

/**
 * Selects the chosen cloud backup file and starts restore.
 */
public class BackupRestoreDialogListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore screen;

    public BackupRestoreDialogListener(SettingsBackupRestore screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newFileName = screen.driveFileNames[which];
        Objects.requireNonNull(screen);
        // driveFileIds must stay parallel to the list entries.
        screen.driveBackupFileId = screen.driveFileIds[which];
        screen.new DriveUserBackupDownload().execute("hi", null, null);
    }
}
