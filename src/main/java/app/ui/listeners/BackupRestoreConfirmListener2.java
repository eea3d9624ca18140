package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Click listener that starts the Dropbox and Google Drive photo uploads
 * when the user confirms the dialog.
 */
public class BackupRestoreConfirmListener2 implements DialogInterface.OnClickListener {
    private final SettingsBackupRestore restore;

    public BackupRestoreConfirmListener2(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start Dropbox task if a token exists
        if (restore.dropboxToken != null) {
            // The "hi" argument to execute is passed through unchanged; the upload runs only when a
            // Dropbox token is stored.
            restore.new DropboxPhotosUpload().execute("hi", null, null);
        }

        // Start Google Drive task if an account is selected
        if (restore.googleCredential.getSelectedAccount() != null) {
            restore.new DrivePhotosUpload().execute("hi", null, null);
        }
    }
}
