/*
 * Writes a data backup file and a settings backup file into the CloudBackup folder. It then starts
 * an upload task for each connected service: Dropbox when a token is held, and Drive when an
 * account is selected.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Writes the data and settings backup files and starts the cloud backup tasks for the connected
 * services.
 */
public class CloudBackupDialogListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore screen;

    public CloudBackupDialogListener(SettingsBackupRestore screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PrefsWriter prefsWriter = new PrefsWriter();
        StringBuilder dataFileBuilder = new StringBuilder();
        // Both files are written first, and the upload tasks are started only after that.
        prefsWriter.createBackup(screen, TextBuilders.appendBackupFilesPath(screen, null, dataFileBuilder,
                "/CloudBackup/BackupDataForCloudSync.txt"), screen.deviceType);

        SettingsFileHandler fileHandler = new SettingsFileHandler();
        StringBuilder settingsFileBuilder = new StringBuilder();
        fileHandler.exportSettings(screen, TextBuilders.appendBackupFilesPath(screen, null, settingsFileBuilder,
                "/CloudBackup/BackupSettingsForCloudSync.txt"), screen.deviceType);

        // The two checks are independent, so the click may start one upload, both uploads or none.
        if (screen.dropboxToken != null) {
            screen.new DropboxSyncUpload().execute("hi", null, null);
        }
        if (screen.googleCredential.getSelectedAccount() != null) {
            screen.new DriveSyncUpload().execute("hi", null, null);
        }
    }
}
