/*
 * Shows a date picker for an attendance column and writes the chosen date into the TeacherAidePro
 * state reached through the static host. Callers must set the static context and host before the
 * dialog is created, and can preset year, month and dayOfMonth, since onCreateDialog and the
 * listener read them. When a date is set and addingNewDay is true, a new column is appended,
 * filled for every student, dated and the grid is rebuilt. Otherwise the date of the column at
 * pendingCount is changed and the layout refreshed. The host's dateSelected flag keeps a second
 * callback from applying the date again.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.Calendar;

/**
 * DatePickerDialog hosting fragment. When a date is set it is stored on the host
 * activity; if a new column is being added, an attendance column is first created
 * for every student and the grid is rebuilt, otherwise the layout is refreshed.
 */
public class DatePickerFragment4 extends DialogFragment {
    public static int dayOfMonth;
    public static Context context;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            // The chosen date stays in the static fields, so the next dialog opens on it unless a
            // caller changes them.
            year = y;
            month = m;
            dayOfMonth = d;
            // The static host must hold an AttendanceDateMarker, or this cast throws
            // ClassCastException.
            TeacherAidePro.AttendanceDateMarker host = (TeacherAidePro.AttendanceDateMarker) DatePickerFragment4.host;
            if (!host.dateSelected) {
                if (host.teacher.addingNewDay) {
                    // pendingCount takes the old count, which becomes the new column's index.
                    // Example: with 5 columns, pendingCount becomes 5, assessmentCount 6, and the
                    // new column is index 5, so the arrays need room for it.
                    host.teacher.pendingCount = (host.teacher.assessmentCount);
                    host.teacher.assessmentCount++;
                    host.teacher.selectedIndex = (host.teacher.assessmentCount - 1);

                    for (int i = 0; i < host.teacher.studentCount; i++) {
                        host.teacher.attendanceComments[i][host.teacher.assessmentCount - 1] = "";
                        // Inactive students get D. Other students get the default code at
                        // dayCount, or an empty mark when dayCount is -1.
                        if (host.teacher.studentStatuses[i].equals("inactive")) {
                            host.teacher.attendanceMarks[i][host.teacher.assessmentCount - 1] = "D";
                        } else if (host.teacher.dayCount == -1) {
                            host.teacher.attendanceMarks[i][host.teacher.assessmentCount - 1] = "";
                        } else {
                            host.teacher.attendanceMarks[i][host.teacher.assessmentCount - 1] = host.teacher.attendanceCodes[host.teacher.dayCount];
                        }
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, dayOfMonth);
                    // The date is stored before sortAssignments runs, so the sort sees the new
                    // column's date.
                    host.teacher.dateMillis[host.teacher.pendingCount] = cal.getTimeInMillis();
                    host.teacher.sortAssignments();
                    host.teacher.rebuildGrid(true);
                    host.dateSelected = true;
                    return;
                }
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                host.teacher.dateMillis[host.teacher.pendingCount] = cal.getTimeInMillis();

                host.teacher.sortAssignments();
                host.teacher.refreshLayout();
                host.dateSelected = true;
            }
        }
    };
    private SharedPreferences prefs;
    public static TeacherAidePro.Marker host;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = context.getSharedPreferences("UserDB", 0);
        final boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog datePicker = new DatePickerDialog(context, dateSetListener, year, month, dayOfMonth);
        // The value 2 is Calendar.MONDAY, so weeks in the picker start on Monday.
        int firstDayOfWeek = 2;
        datePicker.getDatePicker().setFirstDayOfWeek(firstDayOfWeek);
        if (darkMode) {
            datePicker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return datePicker;
    }

    public static int year;
    public static int month;
}
