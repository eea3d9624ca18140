/*
 * Reacts to a pick in the backup-source list by comparing the chosen name with three localized
 * folder labels. The device label lists the files in the app's SettingsBackup directory and opens
 * a second list, whose rows are handled by RestoreFileListener. The two cloud labels start listing
 * tasks on the restore screen instead.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.File;
import java.util.Objects;

public class BackupRestoreFolderListener implements DialogInterface.OnClickListener {

    public final SettingsBackupRestore restore;
    public final String[] folderNames;

    public BackupRestoreFolderListener(SettingsBackupRestore restore, String[] folderNames) {
        this.restore = restore;
        this.folderNames = folderNames;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which1) {

        // The match is by label text, so folderNames must hold the same localized strings the
        // resources return; a name that matches none of the three does nothing.
        if (folderNames[which1].equals(restore.getString(R.string.DeviceBackupFolder))) {
            final SettingsBackupRestore restoreSettings = restore;
            Objects.requireNonNull(restoreSettings);
            File backupPath = new File(restore.getExternalFilesDir(null) + "/SettingsBackup");
            // listFiles returns null when the directory is missing or unreadable, and that case
            // shows the same no-files alert as an empty folder.
            File[] fileList = backupPath.listFiles();
            if (fileList != null && fileList.length > 0) {
                int fsize = fileList.length;
                final String[] filename = new String[fsize];
                for (int i1 = 0; i1 < fileList.length; i1++) {
                    filename[i1] = fileList[i1].getName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(restore);
                builder.setTitle(restore.getString(R.string.SelectSettingsFileToRestore));
                // The whole File array is passed on, so the row index of a picked name lines up
                // with the file it came from.
                builder.setItems(filename, new RestoreFileListener(restore, fileList));


                Dialog d5 = builder.create();

                d5.show();
            } else {
                restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.NoFilesPresent));
            }
        }

        if (folderNames[which1].equals(restore.getString(R.string.DropboxBackupFolder))) {

            // The inner task is created on this restore screen instance, so its results go back to
            // the same screen.
            restore.new DropboxSettingsList().execute("hi", null, null);

        }
        if (folderNames[which1].equals(restore.getString(R.string.DriveBackupFolder))) {

            restore.new DriveSettingsList().execute("hi", null, null);

        }
    }
}
