/*
 * Dialog click handler with an empty body; the SettingsFolderStats argument is not kept, and the
 * dialog just closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsNoOpListener implements DialogInterface.OnClickListener {

    public FolderStatsNoOpListener(SettingsFolderStats screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
