/*
 * Dialog button listener that does nothing, so its button only closes the dialog; the stats
 * argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsEmptyListener implements DialogInterface.OnClickListener {

    public FolderStatsEmptyListener(SettingsFolderStats stats) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
