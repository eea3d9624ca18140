/*
 * Marks which of the 18 attendance color views is selected. The tapped view's integer tag becomes
 * the selected index, and every view is cleared before only the matching one gets an X.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceMarkClickListener implements View.OnClickListener {
    public final SettingsAttendance attendance;
    public final TextView[] views;

    public AttendanceMarkClickListener(SettingsAttendance attendance, TextView[] views) {
        this.attendance = attendance;
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer, and views needs at least 18 entries for the loop below.
        int temp = (int) v.getTag();
        attendance.selectedColor = temp;
        for (int i = 0; i < 18; i++) {
            views[i].setText("");
            if (i == attendance.selectedColor) {
                views[i].setText("X");
            }
        }
    }
}
