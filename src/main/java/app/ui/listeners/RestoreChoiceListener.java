/*
 * Records which Dropbox backup was picked and then starts the screen's DropboxSettingsDownload
 * task. The index is set before execute, so it is in place when the task runs.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class RestoreChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restoreScreen;

    public RestoreChoiceListener(SettingsBackupRestore restoreScreen) {
        this.restoreScreen = restoreScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        restoreScreen.selectedDropboxIndex = which;
        restoreScreen.new DropboxSettingsDownload().execute(new String[]{"hi", null, null});
    }
}
