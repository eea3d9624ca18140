/*
 * Stores a last review prompt time 31536000000 ms after now, which is 365 days, and commits it
 * synchronously.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptLaterListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro app;

    public ReviewPromptLaterListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        app.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis() + 31536000000L);
        app.prefsEditor.commit();
    }
}
