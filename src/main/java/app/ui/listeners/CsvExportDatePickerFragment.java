package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DialogFragment for selecting a date for the CSV export. The target is
 * specified by the static field csvTarget so that the same fragment can
 * handle both the start and end fields. When the user selects a date,
 * updates the appropriate UI text and time selection fields on the caller.
 */
public class CsvExportDatePickerFragment extends DialogFragment {
    public static int year;
    public static int month;
    public static int day;
    /**
     * The statics must be set before the dialog is shown.
     */
    public static SettingsCSVExport.DateCallback csvTarget; // populated before showing the dialog
    public static Context context;
    public SharedPreferences prefs;

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Record the selected year, month and day
            CsvExportDatePickerFragment.year = year;
            CsvExportDatePickerFragment.month = month;
            CsvExportDatePickerFragment.day = day;
            SettingsCSVExport.DateCallback target = csvTarget;
            // The dateSelected flag applies only the first delivery, guarding against onDateSet firing
            // twice.
            if (!target.dateSelected) {
                // Update the appropriate field on the caller
                if (target.exporter.placeholder.equals("startDate")) {
                    Calendar c = Calendar.getInstance();
                    // Hour, minute and second are zeroed but milliseconds are kept from now, so
                    // start is local midnight plus a few milliseconds.
                    c.set(year, month, day, 0, 0, 0);
                    target.exporter.selectedStartMS = c.getTimeInMillis();
                    SimpleDateFormat fd = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String st = fd.format(new Date(target.exporter.selectedStartMS));
                    target.exporter.startDateView.setText(st);
                }
                if (target.exporter.placeholder.equals("endDate")) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day, 0, 0, 0);
                    // Add 23 hours to the start of the selected day
                    target.exporter.selectedEndMS = c.getTimeInMillis() + 23 * 60 * 60 * 1000;
                    SimpleDateFormat fd = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String st = fd.format(new Date(target.exporter.selectedEndMS));
                    target.exporter.endDateView.setText(st);
                }
                target.dateSelected = true;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Determine whether the dark mode is enabled
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog dialog = new DatePickerDialog(
                context,
                dateSetListener,
                year,
                month,
                day
        );
        // Show Monday as the first day of the week
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (darkMode) {
            // In dark mode a transparent window background removes the default light frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
