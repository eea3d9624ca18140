package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Dialog listener in {@link com.apps.ips.teacheraidepro3.SettingsBackupRestore} that starts
 * the Dropbox task when a Dropbox token is present and the Google Drive task when an
 * account is selected.
 */
public class BackupRestoreConfirmListener implements DialogInterface.OnClickListener {
    private final SettingsBackupRestore restorer;

    public BackupRestoreConfirmListener(SettingsBackupRestore activityRef) {
        restorer = activityRef;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Either task, both, or neither may start, depending on which services are connected.
        if (restorer.dropboxToken != null)
            restorer.new DropboxSyncDownload().execute(new String[]{"hi", null, null});
        // Drive sync runs only when an account is selected on the credential, separately from the
        // Dropbox check.
        if (restorer.googleCredential.getSelectedAccount() != null)
            restorer.new DriveSyncDownload().execute(new String[]{"hi", null, null});
    }
}
