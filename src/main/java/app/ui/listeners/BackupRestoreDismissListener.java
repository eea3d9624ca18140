/*
 * Click listener that closes the tips overlay on the backup and restore screen by hiding its
 * layout and clearing its showing flag.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreDismissListener implements View.OnClickListener {

    public final SettingsBackupRestore screen;

    public BackupRestoreDismissListener(SettingsBackupRestore screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.tipsOverlayLayout.setVisibility(View.GONE);
        screen.tipsShowing = false;
    }
}
