package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

/**
 * Mirrors each checkbox of the multi-choice dialog into arr, which must be at least as
 * long as the item list.
 */
public class FolderStatsSelectListener implements DialogInterface.OnMultiChoiceClickListener {

    public final SettingsFolderStats stats;

    public FolderStatsSelectListener(SettingsFolderStats stats) {
        this.stats = stats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            stats.arr[which] = true;
        } else {
            stats.arr[which] = false;
        }
    }
}
