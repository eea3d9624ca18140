/*
 * Prepares and opens the export date picker for the end date: it tags the request as "endDate" and
 * seeds the shared calendar before showing the picker.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class EndDateClickListener implements View.OnClickListener {

    private final SettingsCSVExport export;

    public EndDateClickListener(SettingsCSVExport export) { this.export = export; }

    @Override
    public void onClick(View v) {
        export.placeholder = "endDate";
        // An endDateMS of 0 means no end date is set yet, so the picker opens on the current time.
        if (export.endDateMS == 0) {
            export.calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            export.calendar.setTimeInMillis(export.endDateMS);
        }
        export.showDatePicker();
    }
}
