/*
 * Opens the bulk email options screen from a dialog button, passing the report screen's scale,
 * device type, market and dark mode values as intent extras.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class ProgressReportEmailOptionsListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;

    public ProgressReportEmailOptionsListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the tapped button are not used; only the four extras are passed on.
        Intent intent = new Intent(report, SettingsBulkEmailOptions.class);
        intent.putExtra("scale", report.scale);
        intent.putExtra("deviceType", report.deviceType);
        intent.putExtra("market", report.market);
        intent.putExtra("darkMode", report.darkMode);
        report.startActivity(intent);
    }
}
