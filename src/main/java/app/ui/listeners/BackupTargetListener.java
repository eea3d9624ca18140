/*
 * Turns a tap in the backup-location dialog into a call to showBackupTargetDialog on the settings
 * screen. It passes a fixed key, "Device", "Dropbox" or "Drive", that does not change with the
 * device language.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Passes the chosen backup location (device, Dropbox or Drive) on to the settings screen.
 */
public class BackupTargetListener implements android.content.DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;
    public final String[] backupLocations;

    public BackupTargetListener(SettingsBackupRestore settingsBackupRestore, String[] backupList) {
        restore = settingsBackupRestore;
        backupLocations = backupList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tapped label is compared with the localized resource strings, so the array must hold
        // those same texts. A label that matches none of the three does nothing.
        if (backupLocations[which].equals(restore.getString(R.string.Device))) {
            restore.showBackupTargetDialog("Device");
        }
        if (backupLocations[which].equals(restore.getString(R.string.Dropbox))) {
            restore.showBackupTargetDialog("Dropbox");
        }
        if (backupLocations[which].equals(restore.getString(R.string.Drive))) {
            restore.showBackupTargetDialog("Drive");
        }
    }
}
