/*
 * Opens the term names settings screen for the main screen's current year, also passing density,
 * device type and dark mode, then dismisses the dialog that held the button.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsTermNames;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideOpenTermNamesListener implements View.OnClickListener {
    public final TeacherAidePro pro;
    public final Dialog dialog;

    public TeacherAideOpenTermNamesListener(TeacherAidePro pro, Dialog dialog) {
        this.pro = pro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(pro, SettingsTermNames.class);
        i.putExtra("scale", pro.density);
        i.putExtra("deviceType", pro.deviceType);
        i.putExtra("currentYear", pro.currentYear);
        i.putExtra("darkMode", pro.darkMode);
        pro.startActivity(i);
        // Dismissal comes after startActivity, so the dialog closes only once the new screen has
        // been requested.
        dialog.dismiss();
    }
}
