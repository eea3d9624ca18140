/*
 * Dialog button handler whose constructor discards its argument and whose click method does
 * nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreCancelListener implements DialogInterface.OnClickListener {

    public BackupRestoreCancelListener(SettingsBackupRestore dialog) {}

    public void onClick(DialogInterface dialog, int id) {}
}
