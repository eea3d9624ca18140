package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Opens the tutorial video playlist, the same page the social media screen links to.
 */
public class TutorialVideosClickListener implements View.OnClickListener {
    private final TeacherAidePro activity;

    /**
     * Holds the screen that starts the playlist.
     */
    public TutorialVideosClickListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW on an http link opens in whatever app handles web pages.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID")));
    }
}
