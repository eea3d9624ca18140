package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/**
 * Lists the auto-backup files, newest first, and shows a dialog to pick one.
 */
public class SettingsFolderStatsBackupClickListener implements View.OnClickListener {
    /** Bottom sheet dismissed when the action is selected. */
    private final BottomSheetDialog dialog;

    /** Host Settings screen that owns the backup picker. */
    private final SettingsFolderStats stats;

    /**
     * Creates the listener for one folder-stats dialog selection action.
     *
     * @param stats  host Settings folder stats activity
     * @param dialog dialog being dismissed when the action is selected
     */
    public SettingsFolderStatsBackupClickListener(SettingsFolderStats stats, BottomSheetDialog dialog) {
        this.stats = stats;
        this.dialog = dialog;
    }

    /**
     * Handles this folder-stats click listener action.
     *
     * @param v tapped view
     */
    @Override
    public void onClick(View v) {
        // The sheet closes first so the picker dialog is not stacked on top of it.
        dialog.dismiss();
        String path = TextBuilders.appendStatsFilesPath(stats, null, new StringBuilder(), "/AutoBackup");
        File folder = new File(path);
        // listFiles returns null when the folder is missing or unreadable, and the length read
        // below would then throw.
        File[] files = folder.listFiles();
        String[] fileStrings = new String[files.length];
        Long[] dateStrings = new Long[files.length];
        for(int i = 0; i < files.length; ++i)
        {
            fileStrings[i] = files[i].getName();
            dateStrings[i] = files[i].lastModified();
        }
        // Bubble sort by last-modified time, newest first
        boolean sorted = true;
        // Repeats until a pass makes no swap; the flag means "swapped this pass", not "is sorted".
        while(sorted) {
            sorted = false;
            for (int i = 0; i < fileStrings.length - 1; i++) {
                // Strict less-than leaves files with equal times in their listed order and keeps
                // the pass finite.
                if (dateStrings[i] < dateStrings[i + 1]) {
                    String tempString = fileStrings[i];
                    fileStrings[i] = fileStrings[i + 1];
                    fileStrings[i + 1] = tempString;
                    long tempLong = dateStrings[i];
                    dateStrings[i] = dateStrings[i + 1];
                    dateStrings[i + 1] = tempLong;
                    // Files are swapped with the names so that item index i in the dialog maps to
                    // files[i].
                    File tempFile = files[i];
                    files[i] = files[i + 1];
                    files[i + 1] = tempFile;
                    sorted = true;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(stats);
        builder.setTitle(stats.getString(R.string.Select));
        builder.setItems(fileStrings, new BackupFileEmailListener(stats, files));
        Dialog folderDialog = builder.create();
        folderDialog.show();
    }

}
