/*
 * Date picker dialog fragment that takes its starting year, month and day from static fields and
 * writes the picked date back to them. The caller must set appContext, listener and those fields
 * before showing it. On a pick, if no change is pending for the assignment reached through
 * listener, it sets that assignment's due date to the picked day at the current time of day,
 * refreshes its date text and marks the change pending.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.EditAssignment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * These fields are static, so every instance shares them and they keep the last picked date;
     * month is zero-based, as Calendar uses.
     */
    public static int year, day, month;
    public static EditAssignment.EditAssignmentMarker listener; // allows returning selected date to proper assignment field
    public static Context appContext;
    public SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = appContext.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog datePicker = new DatePickerDialog(appContext, dateListener, year, month, day);
        // Calendar weeks are shown starting on Monday.
        datePicker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        if (darkMode){
            // In dark mode, the dialog window background is made transparent.
            datePicker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return datePicker;
    }

    // listener for calendar picker.
    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int yr, int mo, int dy) {
            year = yr;
            month = mo;
            day = dy;
            // listener must be an EditAssignmentStateListener for this cast to succeed. Once
            // pendingChange is true, later picks update only the static fields.
            EditAssignmentStateListener el = (EditAssignmentStateListener)listener;
            if (!el.pendingChange) {
                // The time of day comes from now. Picking the 5th at 14:30:10 gives a due date of
                // the 5th at 14:30:10 local time, and the milliseconds are those of the second
                // Calendar instance.
                Calendar c = Calendar.getInstance();
                int tempHour = c.get(Calendar.HOUR_OF_DAY);
                int tempMinute = c.get(Calendar.MINUTE);
                int tempSecond = c.get(Calendar.SECOND);
                c = Calendar.getInstance();
                c.set(year, month, day, tempHour, tempMinute, tempSecond);
                el.assignment.dueDate = c.getTimeInMillis();
                el.assignment.updateDateText();
                el.pendingChange = true;
            }
        }
    };
}
