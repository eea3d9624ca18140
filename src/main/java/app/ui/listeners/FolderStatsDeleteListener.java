/*
 * Deletes every user backup file whose flag in arr is set. It then recounts the folder and
 * refreshes the label that shows the file count and total size.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

public class FolderStatsDeleteListener implements DialogInterface.OnClickListener {
    public final SettingsFolderStats stats;
    public final String[] folderNames;

    public FolderStatsDeleteListener(SettingsFolderStats stats, String[] folderNames) {
        this.stats = stats;
        this.folderNames = folderNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index k must line up across arr, folderNames and the user backup count.
        for (int k = 0; k < stats.userBackupCount; k++) {
            if (stats.arr[k]) {
                // Files are found by name under the app's UserBackup directory; the result of
                // delete is not checked, so a file that stays behind only shows up in the recount.
                File file = new File(stats.getExternalFilesDir(null) + "/UserBackup/" + folderNames[k]);
                file.delete();
            }
        }

        // The stats are reloaded before the label is set, so the label reflects the folder after
        // deletion.
        stats.loadUserBackupStats();
        stats.userBackupLabel.setText(stats.userBackupCount + " " + stats.getString(R.string.Files) + "     " + stats.userBackupSizeMb + " MB");
    }
}
