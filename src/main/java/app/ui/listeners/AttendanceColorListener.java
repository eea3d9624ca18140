/*
 * Dialog button handler that copies the settings screen's selectedColor into one attendance color
 * slot, repaints that slot's swatch from the palette and saves all colors.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Dialog listener for color palette selection.
 */
public class AttendanceColorListener implements DialogInterface.OnClickListener {

    public final SettingsAttendance settings;
    public final int index;

    public AttendanceColorListener(SettingsAttendance settings, int index) {
        this.settings = settings;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedColor is read when the button is pressed, so it must already hold the user's
        // pick from the list.
        settings.colorIndexes[index] = settings.selectedColor;
        settings.colorViews[index].setBackgroundColor(settings.palette[settings.colorIndexes[index]]);
        settings.saveColors();
    }
}
