/*
 * Opens the PDF header settings screen from the progress report and forwards the report's scale
 * and dark mode as intent extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsPDFHeader;

public class OpenHeaderSettingsListener implements View.OnClickListener {

    public final ProgressReport report;

    public OpenHeaderSettingsListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(View view) {
        // The report activity is the context, so the new screen starts on top of it.
        Intent settingIntent = new Intent(report, SettingsPDFHeader.class);
        settingIntent.putExtra("scale", report.scale);
        settingIntent.putExtra("darkMode", report.darkMode);
        report.startActivity(settingIntent);
    }
}
