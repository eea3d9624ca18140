/*
 * Dialog button listener for the attendance settings screen whose constructor keeps nothing and
 * whose click handler takes no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceSettingsDialogListener implements DialogInterface.OnClickListener {

    public AttendanceSettingsDialogListener(SettingsAttendance settingsAttendance) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
