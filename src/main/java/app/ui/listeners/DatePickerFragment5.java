/*
 * Shows a date picker for the seating chart. On the first date set, it adds that date as a new
 * attendance column, sorts the columns by date and writes the class and student attendance strings
 * to preferences. The static context, year, month, dayOfMonth and owner must be set before the
 * fragment is shown, because onCreateDialog and the listener read them rather than arguments. The
 * dirty flag on owner limits the listener to one added column. After the commit, saveChartState
 * and refreshChart redraw the chart with the new column selected.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.util.Calendar;

import app.util.TextBuilders;

public class DatePickerFragment5 extends DialogFragment {
    /**
     * Shared by every instance. The date-set callback casts it to SeatingChartChangeListener, so
     * any other DateSetHandler fails with a ClassCastException.
     */
    public static SeatingChartNew.DateSetHandler owner;

    public static Context context;
    /**
     * These fields hold the picker's opening date and, after a pick, the chosen date; month is
     * zero-based as in Calendar.
     */
    public static int year;
    public static int month;
    public static int dayOfMonth;
    public SharedPreferences prefs;

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth) {
            // The picked date is kept in the statics, so the next dialog opens on it.
            DatePickerFragment5.year = yearOfYear;
            DatePickerFragment5.month = monthOfYear;
            DatePickerFragment5.dayOfMonth = dayOfMonth;

            SeatingChartChangeListener listener = (SeatingChartChangeListener) DatePickerFragment5.owner;
            // dirty is set to true at the end, so a second onDateSet reaching the same listener
            // adds no further column.
            if (!listener.dirty) {
                // defInt selects the default mark from defaultMarks for active students; with no
                // saved value it is 0.
                int defInt = listener.seatingChart.preferences.getInt("defaultAttendanceIntValue", 0);
                // Calendar.getInstance starts at the current moment and set changes only the date
                // fields, so the stored millis carry the current time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(yearOfYear, monthOfYear, dayOfMonth);
                long millis = cal.getTimeInMillis();
                // Appends the new date at attendanceColumnCount; the arrays must already have room
                // for one more column.
                listener.seatingChart.dates[listener.seatingChart.attendanceColumnCount] = millis;
                listener.seatingChart.dateNotes[listener.seatingChart.attendanceColumnCount] = "";
                for (int k = 0; k < listener.seatingChart.studentCount; k++) {
                    // Students whose status is not "active" get "D" in the new column instead of
                    // the default mark.
                    if (listener.seatingChart.studentStatuses[k].equals("active")) {
                        listener.seatingChart.attendanceMarks[k][listener.seatingChart.attendanceColumnCount] =
                                listener.seatingChart.defaultMarks[defInt];
                    } else {
                        listener.seatingChart.attendanceMarks[k][listener.seatingChart.attendanceColumnCount] = "D";
                    }

                    listener.seatingChart.attendanceNotes[k][listener.seatingChart.attendanceColumnCount] = "";
                }
                listener.seatingChart.selectedAttendanceColumn = listener.seatingChart.attendanceColumnCount;
                listener.seatingChart.attendanceColumnCount++;
                // Bubble-sort the dates, keeping the selected index on the new date
                boolean swap = true;
                while (swap) {
                    swap = false;
                    // Take dates [10, 30, 20] with the new date selected at column 2. At k=1, 30
                    // and 20 swap and the selection moves from 2 to 1. The next pass makes no
                    // swap, leaving [10, 20, 30] with column 1 selected. Notes, marks and student
                    // notes swap together with the dates, so each value stays with its date.
                    for (int k = 0; k < listener.seatingChart.attendanceColumnCount - 1; k++) {
                        if (listener.seatingChart.dates[k] > listener.seatingChart.dates[k + 1]) {
                            if (listener.seatingChart.selectedAttendanceColumn == k) {
                                listener.seatingChart.selectedAttendanceColumn++;
                            } else if (listener.seatingChart.selectedAttendanceColumn == (k + 1)) {
                                listener.seatingChart.selectedAttendanceColumn--;
                            }
                            Long tempDate = listener.seatingChart.dates[k + 1];
                            listener.seatingChart.dates[k + 1] = listener.seatingChart.dates[k];
                            listener.seatingChart.dates[k] = tempDate;
                            String tempNotes = listener.seatingChart.dateNotes[k + 1];
                            listener.seatingChart.dateNotes[k + 1] = listener.seatingChart.dateNotes[k];
                            listener.seatingChart.dateNotes[k] = tempNotes;
                            for (int j = 0; j < listener.seatingChart.studentCount; j++) {
                                String tempMarks = listener.seatingChart.attendanceMarks[j][k + 1];
                                listener.seatingChart.attendanceMarks[j][k + 1] = listener.seatingChart.attendanceMarks[j][k];
                                listener.seatingChart.attendanceMarks[j][k] = tempMarks;
                                String tempNote = listener.seatingChart.attendanceNotes[j][k + 1];
                                listener.seatingChart.attendanceNotes[j][k + 1] = listener.seatingChart.attendanceNotes[j][k];
                                listener.seatingChart.attendanceNotes[j][k] = tempNote;
                            }
                            swap = true;
                        }
                    }
                }
                // The date list starts with " ," and gets a comma after every value, then a
                // closing space. Dates 10 and 20 give " ,10,20, ", with a padding entry at each
                // end when split on commas. Notes, marks and comments go through appendPair in the
                // same loops.
                String dateString = " ,";
                String noteString = " ,";
                for (int j = 0; j < listener.seatingChart.attendanceColumnCount; j++) {
                    dateString = TextBuilders.newBuilderWith(dateString).append(listener.seatingChart.dates[j]).append(",").toString();
                    noteString = TextBuilders.appendPair(new StringBuilder(noteString), listener.seatingChart.dateNotes[j], ",");
                }
                dateString = TextBuilders.concat(dateString, " ");
                noteString = TextBuilders.concat(noteString, " ");
                // Class-level strings are stored under keys built from "date" and "classNotes"
                // with classKey through TextBuilders.
                TextBuilders.putBuiltString(TextBuilders.newBuilderWith("date"), listener.seatingChart.classKey, listener.seatingChart.preferencesEditor, dateString);
                TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classNotes"), listener.seatingChart.classKey, listener.seatingChart.preferencesEditor, noteString);
                for (int k = 0; k < listener.seatingChart.studentCount; k++) {
                    String attString = " ,";
                    String comString = " ,";
                    for (int j = 0; j < listener.seatingChart.attendanceColumnCount; j++) {
                        attString = TextBuilders.appendPair(new StringBuilder(attString), listener.seatingChart.attendanceMarks[k][j], ",");
                        comString = TextBuilders.appendPair(new StringBuilder(comString), listener.seatingChart.attendanceNotes[k][j], ",");
                    }
                    attString = TextBuilders.concat(attString, " ");
                    comString = TextBuilders.concat(comString, " ");
                    // Per-student keys join the prefix, classKey, first name, last name and
                    // student id, so renaming a student changes the key the attendance is stored
                    // under.
                    TextBuilders.putAppendedString(TextBuilders.newBuilderWith("attendance").append(listener.seatingChart.classKey).append(listener.seatingChart.firstNames[k]).append(listener.seatingChart.lastNames[k]), listener.seatingChart.studentIds[k], listener.seatingChart.preferencesEditor, attString);
                    listener.seatingChart.preferencesEditor.putString(TextBuilders.newBuilderWith("attendanceCom").append(listener.seatingChart.classKey).append(listener.seatingChart.firstNames[k]).append(listener.seatingChart.lastNames[k]).append(listener.seatingChart.studentIds[k]).toString(), comString);
                }
                // All edits are committed before saveChartState runs.
                listener.seatingChart.preferencesEditor.commit();
                // The selected column is held across saveChartState and restored afterwards to keep
                // the new date selected.
                int selectedIndexHolder = listener.seatingChart.selectedAttendanceColumn;
                listener.seatingChart.saveChartState();
                listener.seatingChart.selectedAttendanceColumn = selectedIndexHolder;
                listener.seatingChart.refreshChart();
                listener.dirty = true;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "UserDB" preferences are opened with mode 0 only to read darkMode.
        prefs = context.getSharedPreferences("UserDB", 0);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year, month, dayOfMonth);
        // Weeks in the picker start on Monday, and in dark mode the window background is made
        // transparent.
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (darkMode) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
