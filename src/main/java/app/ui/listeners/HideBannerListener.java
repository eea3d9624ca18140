/*
 * Click handler that hides the tablet student view's help overlay and sets helpShown to false to
 * match.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

/**
 * Hides the help overlay.
 */
public class HideBannerListener implements View.OnClickListener {

    public final ViewStudentTablet tablet;

    public HideBannerListener(ViewStudentTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onClick(View v) {
        tablet.helpOverlay.setVisibility(View.GONE);
        tablet.helpShown = false;
    }
}
