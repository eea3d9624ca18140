/*
 * Records the current time in milliseconds as the last review prompt time and commits it
 * synchronously when the button this handles is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptDismissListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro app;

    public ReviewPromptDismissListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        app.prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
        app.prefsEditor.commit();
    }
}
