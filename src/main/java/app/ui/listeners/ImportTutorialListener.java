package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ImportCSVView;

/**
 * Opens the roster import tutorial video, the same page as the screen's YouTube link.
 */
public class ImportTutorialListener implements DialogInterface.OnClickListener {
    public final ImportCSVView importView;

    /**
     * Holds the screen that starts the video.
     */
    public ImportTutorialListener(ImportCSVView importView) {
        this.importView = importView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent goToYouTube = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?" + "v=5hxUxRIqRrU"));
        // ACTION_VIEW on an http link opens in whatever app handles web pages.
        importView.startActivity(goToYouTube);
    }
}
