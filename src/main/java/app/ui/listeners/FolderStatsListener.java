/*
 * Routes the folder stats choice to a delete confirmation: item 0 asks about all photos, item 1
 * about unused photos, and other positions do nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

/**
 * Folder stats dialog listener.
 */
public class FolderStatsListener implements DialogInterface.OnClickListener {

    public final SettingsFolderStats stats;

    public FolderStatsListener(SettingsFolderStats stats) {
        this.stats = stats;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) { stats.showDeleteDialog("allPhotos"); }
        if (which == 1) { stats.showDeleteDialog("unusedPhotos"); }
    }
}
