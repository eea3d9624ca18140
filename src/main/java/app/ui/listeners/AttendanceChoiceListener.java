/*
 * Handles a pick from the default-attendance dialog. It maps the tapped row through choices to a
 * label index, updates the shown label and the activity's index field, and saves that index to
 * preferences.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsAttendance attendance;
    public final int[] choices;
    public final String[] labels;

    public AttendanceChoiceListener(SettingsAttendance attendance, int[] choices, String[] labels) {
        this.attendance = attendance;
        this.choices = choices;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A choice of -1 means no default, so the label shows the Empty string and -1 is kept. Any
        // other value indexes labels; for example, choices[2] = 5 shows labels[5].
        if (choices[which] == -1) {
            attendance.defaultAttendanceLabel.setText(attendance.getString(R.string.Empty));
            attendance.defaultAttendanceIndex = -1;
        } else {
            attendance.defaultAttendanceLabel.setText(labels[choices[which]]);
            attendance.defaultAttendanceIndex = choices[which];
        }
        // The index is written on every pick, -1 included, and commit writes it synchronously
        // before the handler returns.
        attendance.editor.putInt("defaultAttendanceIntValue", attendance.defaultAttendanceIndex);
        attendance.editor.commit();
    }
}
