/*
 * Does nothing on click, so the dialog button only closes the dialog, as AlertDialog buttons do by
 * default.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

public class EmptyCsvExportListener implements DialogInterface.OnClickListener {
    public EmptyCsvExportListener(SettingsCSVExport export) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
