/*
 * On a dialog click, opens the SettingsSubscription activity from the Charts screen. It passes the
 * screen's scale, dark mode flag, device type and market name as intent extras.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.Charts;
import com.apps.ips.teacheraidepro3.SettingsSubscription;

public class ChartsSubscriptionListener implements DialogInterface.OnClickListener {

    public final Charts chartsScreen;

    public ChartsSubscriptionListener(Charts chartsScreen) {
        this.chartsScreen = chartsScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(chartsScreen, SettingsSubscription.class);
        // The extra keys are plain strings, so renaming one here breaks any reader that still uses
        // the old key.
        intent.putExtra("scale", chartsScreen.scale);
        intent.putExtra("darkMode", chartsScreen.darkMode);
        intent.putExtra("deviceType", chartsScreen.deviceType);
        intent.putExtra("market", chartsScreen.marketName);
        chartsScreen.startActivity(intent);
    }
}
