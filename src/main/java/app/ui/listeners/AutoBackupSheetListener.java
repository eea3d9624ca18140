/*
 * Handles a tap by closing the given bottom sheet, then asking the folder stats activity to show
 * its delete dialog with the key autobackupFiles.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AutoBackupSheetListener implements View.OnClickListener {
    private final SettingsFolderStats stats;
    /**
     * Sheet dismissed on each click, before the delete dialog is requested.
     */
    private final BottomSheetDialog dialog;

    public AutoBackupSheetListener(SettingsFolderStats activityRef, BottomSheetDialog sheet) {
        stats = activityRef;
        dialog = sheet;
    }

    public void onClick(View v) {
        dialog.dismiss();
        stats.showDeleteDialog("autobackupFiles");
    }
}
