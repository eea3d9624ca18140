/*
 * Opens the CSV export date picker for the start date. It marks which date is being edited and
 * seeds the shared calendar, then asks the activity to show the picker.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class StartDateClickListener implements View.OnClickListener {
    public final SettingsCSVExport export;

    public StartDateClickListener(SettingsCSVExport export) {
        this.export = export;
    }

    @Override
    public void onClick(View v) {
        export.placeholder = "startDate";
        // A start date of 0 means none has been chosen yet, so the picker opens at the current
        // time instead.
        if (export.startDateMS == 0)
            export.calendar.setTimeInMillis(System.currentTimeMillis());
        else
            export.calendar.setTimeInMillis(export.startDateMS);
        export.showDatePicker();
    }
}
