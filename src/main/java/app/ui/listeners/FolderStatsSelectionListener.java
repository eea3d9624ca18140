/*
 * Multi-choice dialog listener that keeps statsScreen.arr in step with the checkboxes as they
 * change, so the screen holds the current selection.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

/**
 * Copies each checkbox change into statsScreen.arr, indexed by the dialog position.
 */
public class FolderStatsSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final SettingsFolderStats statsScreen;

    public FolderStatsSelectionListener(SettingsFolderStats statsScreen) {
        this.statsScreen = statsScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The which value must be inside arr's bounds, so arr needs one slot for each dialog item.
        if (isChecked) {
            statsScreen.arr[which] = true;
        } else {
            statsScreen.arr[which] = false;
        }
    }
}
