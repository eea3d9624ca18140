/*
 * Dialog button listener that shows a hint toast and then opens this app's page in the system
 * settings.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

/**
 * Opens the application's settings screen so that users can manually
 * grant the necessary permissions.
 */
public class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    private final ManageStudentList list;

    public OpenAppSettingsListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI built from the app's own package name opens this app's details page
        // rather than the general settings list.
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", list.getPackageName(), null));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The toast is shown before the settings screen starts, so the hint is still on screen
        // when that screen opens.
        ManageStudentList.showToast(list, list.getString(R.string.TapOnPermissonsBox));
        list.startActivity(it);
    }
}
