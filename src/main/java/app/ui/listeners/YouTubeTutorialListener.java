package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

/**
 * Opens the categories and weighting tutorial video from the help overlay.
 */
public class YouTubeTutorialListener implements View.OnClickListener {
    public final CategoriesAndWeightingNew categories;

    /**
     * Holds the screen that starts the video.
     */
    public YouTubeTutorialListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        // The video id is a placeholder: the tree does not name the categories tutorial.
        Intent goToYouTube = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=EXAMPLE_VIDEO_ID"));
        // ACTION_VIEW on an http link opens in whatever app handles web pages.
        categories.startActivity(goToYouTube);
    }
}
