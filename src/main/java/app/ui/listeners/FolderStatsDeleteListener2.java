/*
 * After confirmation, deletes each roster file whose entry is checked in stats.arr from the
 * IPS_SharedFolder/Rosters folder on external storage. It then reloads the roster stats and
 * updates the label.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Environment;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;

public class FolderStatsDeleteListener2 implements DialogInterface.OnClickListener {

    private final SettingsFolderStats stats;
    private final String[] fileNames;

    public FolderStatsDeleteListener2(SettingsFolderStats stats, String[] fileNames) {
        this.stats = stats;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String rootPath = Environment.getExternalStorageDirectory().toString();
        // arr and fileNames are indexed alike.
        for (int i = 0; i < fileNames.length; i++) {
            // The result of delete is ignored, so a file that cannot be removed is skipped without
            // any message.
            if (stats.arr[i]) {
                File file = new File(rootPath + "/IPS_SharedFolder/Rosters/" + fileNames[i]);
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        // Stats are reloaded only after all deletions; the label then shows the file count
        // followed by the size in MB.
        stats.loadRosterStats();
        stats.rostersLabel.setText(stats.rosterCount + " " + stats.getString(R.string.Files) + "     " + stats.formatMegabytes(stats.rosterSizeMb) + " MB");
    }
}
