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
        // Besides hiding the hint overlay, this also turns off sound.
        activity.hintOverlay.setVisibility(View.GONE);
        activity.enableSound = false;
    }
}
