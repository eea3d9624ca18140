package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens the at-risk students tutorial video from the tips overlay.
 */
public class AtRiskTutorialListener implements View.OnClickListener {
    public final AtRiskStudents students;

    /**
     * Holds the screen that starts the video.
     */
    public AtRiskTutorialListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        // The video id is a placeholder: the tree does not name the at-risk tutorial.
        Intent goToYouTube = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=EXAMPLE_VIDEO_ID"));
        // ACTION_VIEW on an http link opens in whatever app handles web pages.
        students.startActivity(goToYouTube);
    }
}
