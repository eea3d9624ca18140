/*
 * Handles a tap on a Dropbox backup list dialog: it records the tapped position on the restore
 * screen and starts that screen's Dropbox download task.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreSelectListener implements DialogInterface.OnClickListener {

    private final SettingsBackupRestore restore;

    public BackupRestoreSelectListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored before execute, so it is already set when the task starts.
        restore.selectedDropboxIndex = which;
        restore.new DropboxUserBackupDownload().execute("hi", null, null);
    }
}
