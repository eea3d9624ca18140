/*
 * Runnable that builds the Google Play services error dialog for the stored error code, on the
 * classroom settings activity, and shows it. Because it shows a dialog, it needs to run on the UI
 * thread.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Runnable for showing Google Play error dialog.
 */
public class GooglePlayErrorRunnable implements Runnable {

    public final SettingsGoogleClassroom classroom;
    public final int errorCode;

    public GooglePlayErrorRunnable(SettingsGoogleClassroom classroom, int errorCode) {
        this.classroom = classroom;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, classroom, 1002);
        dialog.show();
    }
}
