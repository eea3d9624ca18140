package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.EditStudent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * DialogFragment for picking a date in EditStudent. The fragment updates the
 * EditStudent view when the user selects a new date.
 */
public class EditStudentDatePickerFragment extends DialogFragment {

    // Set by callers before showing the dialog.
    public static int year;
    /**
     * These statics must be set before the dialog is shown; they carry the initial date and the
     * result across instances.
     */
    public static int month;
    public static int day;
    /**
     * Must be a StudentEditCallback instance, because onDateSet casts it without checking.
     */
    public static EditStudent.EditStudentCallback editTarget; // populated before showing the dialog
    public static Context context;

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            // Update static date fields
            EditStudentDatePickerFragment.year = y;
            EditStudentDatePickerFragment.month = m;
            EditStudentDatePickerFragment.day = d;
            // Update the target StudentEditCallback with formatted date
            StudentEditCallback target = (StudentEditCallback) EditStudentDatePickerFragment.editTarget;
            // The confirmed flag lets only the first callback apply the date, since some platform
            // versions deliver onDateSet twice.
            if (!target.confirmed) {
                Calendar c = Calendar.getInstance();
                // The month is zero-based, as DatePicker gives it and Calendar expects; 2024, 0, 5
                // stands for 5 January 2024.
                c.set(y, m, d);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Stored as "yyyy-MM-dd", for example "2024-01-05", while the view shows "5 Jan
                // 2024".
                target.studentScreen.birthDate = sdf.format(c.getTimeInMillis());
                SimpleDateFormat sdfView = new SimpleDateFormat("d MMM yyyy");
                target.studentScreen.birthDateView.setText(sdfView.format(c.getTime()));
                target.confirmed = true;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(
                EditStudentDatePickerFragment.context,
                dateSetListener,
                EditStudentDatePickerFragment.year,
                EditStudentDatePickerFragment.month,
                EditStudentDatePickerFragment.day);
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        return dialog;
    }
}
