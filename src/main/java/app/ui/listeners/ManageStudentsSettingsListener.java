/*
 * Closes the bottom sheet and opens the cloud account settings screen. It passes the student
 * list's display scale, device type, market and dark mode as extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ManageStudentsSettingsListener implements View.OnClickListener {

    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ManageStudentsSettingsListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The sheet is dismissed first so it is not left open behind the new screen.
        dialog.dismiss();
        Intent settingIntent = new Intent(list, SettingsCloudAccount.class);
        // The extra keys must match the names the settings screen reads back.
        settingIntent.putExtra("scale", list.density);
        settingIntent.putExtra("deviceType", list.deviceType);
        settingIntent.putExtra("market", list.market);
        settingIntent.putExtra("darkMode", list.darkMode);
        list.startActivity(settingIntent);
    }
}
