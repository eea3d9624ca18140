/*
 * Pushes the next review prompt back and opens the app's store page for the configured market.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class RateAppListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro app;

    public RateAppListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 15552000000 ms is 180 days (180 × 86400000), so the stored time is now plus 180 days.
        app.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis()
                + 15552000000L);
        // Committed before the store intent is started, so the new time is saved first.
        app.prefsEditor.commit();
        Uri uri;
        if (app.market.equals("Google")) {
            uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro3");
        } else if (app.market.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro3");
        } else {
            uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.teacheraidepro3");
        }
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        app.startActivity(rateIntent);
        // The scroll hint toast is shown only for the Google market.
        if (app.market.equals("Google")) {
            app.showToast(app.getString(R.string.ScrollDownToRateApp));
        }
    }
}
