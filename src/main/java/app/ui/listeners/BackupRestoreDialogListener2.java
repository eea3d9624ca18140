package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Starts the photo restore tasks for the connected accounts.
 */
public class BackupRestoreDialogListener2 implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore settings;

    public BackupRestoreDialogListener2(SettingsBackupRestore settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each restore runs only for an account that is connected; with both connected, both tasks
        // start.
        if (settings.dropboxToken != null) { settings.new DropboxPhotosDownload().execute(new String[]{"hi", null, null}); }
        if (settings.googleCredential.getSelectedAccount() != null) { settings.new DrivePhotosDownload().execute(new String[]{"hi", null, null}); }
    }
}
