package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.List;
import java.util.Objects;

/**
 * Opens the app's store page in Google Play or the Amazon Appstore, depending on the market.
 */
public class PlayStoreRateListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro app;

    public PlayStoreRateListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Market strings other than "Google" or "Amazon" make the click do nothing.
        if (app.market.equals("Google")) {
            // Check whether Google Play is available on this device.
            Activity activity = app;
            Objects.requireNonNull(activity);
            PackageManager pm = activity.getPackageManager();
            boolean hasPlayStore = false;
            // A probe intent with a placeholder id, used only to find which apps handle market
            // links.
            Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "dummy"));
            List<ResolveInfo> infos = pm.queryIntentActivities(testIntent, 0);
            if (infos != null && infos.size() > 0) {
                for (int i = 0; i < infos.size(); i++) {
                    // Only the Play Store package counts; another app handling market links does
                    // not qualify.
                    if (infos.get(i).activityInfo.packageName.startsWith("com.android.vending")) {
                        hasPlayStore = true;
                        break;
                    }
                }
            }
            if (hasPlayStore) {
                // Deep link to the Play Store app directly.
                Uri uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro3");
                app.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                // No Play Store available - show an alert instead.
                app.showMessageDialog(app.getString(R.string.Alert), app.getString(R.string.NoPlayStoreAccess));
            }
        } else if (app.market.equals("Amazon")) {
            // The Amazon branch launches without checking for a handler, so it throws if none is
            // installed.
            Uri uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro3");
            app.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
