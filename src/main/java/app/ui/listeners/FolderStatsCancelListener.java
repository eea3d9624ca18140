/*
 * Dialog button handler that takes the folder stats screen, stores nothing and does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsCancelListener implements DialogInterface.OnClickListener {

    public FolderStatsCancelListener(SettingsFolderStats dialog) {}

    public void onClick(DialogInterface dialog, int id) {}
}
