package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * No-op listener for a dialog button in {@link SettingsAttendance}.
 */
public class SettingsAttendanceNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the settings screen only to match the other listeners; keeps no reference.
     */
    public SettingsAttendanceNoOpListener(SettingsAttendance attendance) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
