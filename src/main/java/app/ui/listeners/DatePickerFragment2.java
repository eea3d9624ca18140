/*
 * Shows a date picker dialog seeded from a Calendar and reports the chosen date to a progress
 * listener. newInstance stores the context, listener and date in static fields that onCreateDialog
 * and the date-set callback then read. It must therefore run before the dialog is created, and
 * every instance shares one set of these values.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.util.Calendar;

public class DatePickerFragment2 extends DialogFragment {

    /**
     * Month is zero-based, as Calendar.MONTH returns it and DatePickerDialog expects it, so
     * January is 0 both here and in the value passed to onProgress.
     */
    public static int year;
    public static int month;
    public static int day;
    public static PDFTextReports.ProgressListener listener;
    public SharedPreferences prefs;
    public static Context context;

    public static DatePickerFragment2 newInstance(Context c, PDFTextReports.ProgressListener _listener, Calendar cal) {
        DatePickerFragment2 fragment = new DatePickerFragment2();
        context = c;
        listener = _listener;
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
        datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        // The dark-mode flag comes from the UserDB preferences with false as the default; when it
        // is set, the dialog window background is made transparent.
        if (darkMode)
            datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return datePickerDialog;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            year = y;
            month = m;
            day = d;
            listener.onProgress(year, month, day);
        }
    };
}
