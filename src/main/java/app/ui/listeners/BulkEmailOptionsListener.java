/*
 * Dialog button handler that launches the bulk email options screen. It passes the main screen's
 * scale, device type, market and dark mode values as intent extras so the new screen can use the
 * same settings.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Opens the Bulk Email Options screen.
 */
public class BulkEmailOptionsListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro app;

    public BulkEmailOptionsListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailOptionsIntent = new Intent(app, SettingsBulkEmailOptions.class);
        // The "scale" extra carries the app's density value.
        emailOptionsIntent.putExtra("scale", app.density);
        emailOptionsIntent.putExtra("deviceType", app.deviceType);
        emailOptionsIntent.putExtra("market", app.market);
        emailOptionsIntent.putExtra("darkMode", app.darkMode);
        app.startActivity(emailOptionsIntent);
    }
}
