package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * Opens the backup and restore tutorial video from the tips overlay.
 */
public class TutorialVideoListener implements View.OnClickListener {
    public final SettingsBackupRestore restore;

    /**
     * Holds the screen that starts the video.
     */
    public TutorialVideoListener(SettingsBackupRestore restore) {
        this.restore = restore;
    }

    @Override
    public void onClick(View v) {
        // The video id is a placeholder: the tree does not name the backup tutorial.
        Intent goToYouTube = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=EXAMPLE_VIDEO_ID"));
        // ACTION_VIEW on an http link opens in whatever app handles web pages.
        restore.startActivity(goToYouTube);
    }
}
