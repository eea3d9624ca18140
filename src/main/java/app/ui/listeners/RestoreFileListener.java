/*
 * Imports settings from the backup file picked in a dialog through SettingsFileHandler, then shows
 * a settings-updated alert once importSettings returns.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.File;

public class RestoreFileListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restoreScreen;
    public final File[] backupFiles;

    public RestoreFileListener(SettingsBackupRestore restoreScreen, File[] backupFiles) {
        this.restoreScreen = restoreScreen;
        this.backupFiles = backupFiles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value indexes backupFiles, so the dialog items must follow that array's order.
        new SettingsFileHandler().importSettings(backupFiles[which].getPath(), restoreScreen);
        restoreScreen.showAlert(
                restoreScreen.getString(R.string.Alert),
                restoreScreen.getString(R.string.SettingsUpdated)
        );
    }
}
