/*
 * Starts the display options screen, passing the density, device type, market, dark mode flag and
 * current year as intent extras.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsDisplayOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class OpenDisplayOptionsListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro app;

    public OpenDisplayOptionsListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent gendcIntent = new Intent(app, SettingsDisplayOptions.class);
        // The density is sent under the key "scale", not "density".
        gendcIntent.putExtra("scale", app.density);
        gendcIntent.putExtra("deviceType", app.deviceType);
        gendcIntent.putExtra("market", app.market);
        gendcIntent.putExtra("darkMode", app.darkMode);
        gendcIntent.putExtra("currentYear", app.currentYear);
        app.startActivity(gendcIntent);
    }
}
