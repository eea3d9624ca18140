package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/** Onclick listener to close banner */
public class TeacherAideBannerHideListener implements View.OnClickListener
{
    private final TeacherAidePro activity;

    public TeacherAideBannerHideListener(TeacherAidePro activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // enableSound is the main screen's "overlay is showing" flag, not a sound setting; clearing it
        // lets Tips show the overlay again.
        activity.hintOverlay.setVisibility(View.GONE);
        activity.enableSound = false;
    }
}
