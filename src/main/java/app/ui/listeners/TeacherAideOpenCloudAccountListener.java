/*
 * Opens the cloud account settings screen from a dialog button, passing the main screen's density,
 * device type, market and dark mode setting as extras; the button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideOpenCloudAccountListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;

    public TeacherAideOpenCloudAccountListener(TeacherAidePro pro) {
        this.pro = pro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(pro, SettingsCloudAccount.class);
        i.putExtra("scale", pro.density);
        i.putExtra("deviceType", pro.deviceType);
        i.putExtra("market", pro.market);
        i.putExtra("darkMode", pro.darkMode);
        pro.startActivity(i);
    }
}
