/*
 * Deletes the rubric files the user checked on the folder statistics screen, then refreshes that
 * screen's count and size label. The listener holds the screen and the file names, and the
 * screen's arr flags mark which names are chosen.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import app.util.TextBuilders;

import java.io.File;

public class ClearFolderFilesListener implements DialogInterface.OnClickListener {

    private final SettingsFolderStats stats;
    private final String[] fileNames;

    public ClearFolderFilesListener(SettingsFolderStats folderStats, String[] rubricFileNames) {
        stats = folderStats;
        fileNames = rubricFileNames;
    }

    public void onClick(DialogInterface dialog, int id) {
        String sdCard = Environment.getExternalStorageDirectory().toString();
        int i;
        // arr and fileNames are indexed in step.
        for (i = 0; i< fileNames.length; i++){
            // Only flagged entries are deleted, and the boolean result of delete is not used.
            if(stats.arr[i]){
                File file = new File(TextBuilders.newBuilderPair(sdCard, "/IPS_SharedFolder/RubricScorerAssignments/")
                        .append(fileNames[i])
                        .toString());
                file.delete();
            }
        }
        // The reload must run before the label update, because rubricCount and rubricSizeMb are
        // read from the screen after reloading.
        stats.loadRubricStats();
        stats.rubricLabel.setText(stats.rubricCount+ " " +stats.getString(R.string.Files)+ "     " +stats.formatMegabytes(stats.rubricSizeMb)+ " MB");
    }
}
