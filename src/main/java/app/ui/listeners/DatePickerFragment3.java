/*
 * Shows a date picker for a progress report and writes the chosen date to whichever field the
 * report's dateTarget names: a note's timestamp, the custom start date or the custom end date. The
 * context, initial date and report state live in static fields that must be set before the dialog
 * is created. The listener writes each pick back into those fields and then sets the handled flag
 * on the shared state object.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment3 extends DialogFragment {
    public static Context context;
    public static int year;
    public static int month;
    public static int day;
    public static ProgressReport.DateSelection reportState;
    public SharedPreferences prefs;

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearSelected, int monthSelected, int dayOfMonthSelected) {
            // The picked date is kept in the static fields, so a picker created later opens on it.
            // Month is zero-based here, as Calendar.set also expects.
            year = yearSelected;
            month = monthSelected;
            day = dayOfMonthSelected;

            // reportState must actually be a ProgressReport.DateSelectionHandler, or this cast
            // throws ClassCastException.
            ProgressReport.DateSelectionHandler state = (ProgressReport.DateSelectionHandler) reportState;

            // Only the first date-set event is applied
            if (!state.handled) {

                Calendar currentTime = Calendar.getInstance();

                if (state.report.dateTarget.equals("notes")) {

                    // A note keeps the current hour, minute and second on the picked day, so its
                    // timestamp is not moved to midnight.
                    int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = currentTime.get(Calendar.MINUTE);
                    int second = currentTime.get(Calendar.SECOND);
                    Calendar selectedTime = Calendar.getInstance();

                    selectedTime.set(year, month, day, hour, minute, second);
                    state.report.noteTimestamps[state.report.currentNoteIndex] = selectedTime.getTimeInMillis();

                    state.report.saveNotes();
                    state.report.refreshNotes();
                }

                if (state.report.dateTarget.equals("startDate")) {

                    Calendar selectedTime = Calendar.getInstance();
                    // A start date is set to 00:00:00 of the picked day in the default time zone.
                    selectedTime.set(year, month, day, 0, 0, 0);
                    state.report.customStartDate = selectedTime.getTimeInMillis();

                    SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    Date date1 = new Date(state.report.customStartDate);
                    String newText = formatter.format(date1);

                    state.report.startDateText.setText(newText);
                }

                if (state.report.dateTarget.equals("endDate")) {

                    Calendar selectedTime = Calendar.getInstance();
                    selectedTime.set(year, month, day, 0, 0, 0);
                    // 82800000 ms is 23 hours, so the end date becomes 23:00 of the picked day.
                    state.report.customEndDate = selectedTime.getTimeInMillis() + 82800000;

                    SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    Date date1 = new Date(state.report.customEndDate);
                    String newText = formatter.format(date1);

                    state.report.endDateText.setText(newText);
                }

                state.handled = true;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dark mode is read from the UserDB preferences; when it is on, the dialog window
        // background is made transparent.
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean("darkMode", false);

        DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, year, month, day);
        // Weeks in the calendar start on Monday.
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        if (darkMode) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }
}
