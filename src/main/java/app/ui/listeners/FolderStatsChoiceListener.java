/*
 * Keeps SettingsFolderStats.arr in step with a multi-choice dialog. Each toggle writes the new
 * checked state into the slot at that item's index.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

/**
 * Mirrors the checked state of the dialog into SettingsFolderStats' arr.
 */
public class FolderStatsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final SettingsFolderStats stats;

    public FolderStatsChoiceListener(SettingsFolderStats stats) {
        this.stats = stats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // arr needs at least as many slots as the dialog has items.
        if (isChecked) {
            stats.arr[which] = true;
        } else {
            stats.arr[which] = false;
        }
    }
}
