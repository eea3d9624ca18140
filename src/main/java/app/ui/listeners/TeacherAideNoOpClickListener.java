/*
 * Click listener for dialogs on the main TeacherAidePro screen. Its click has no effect.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * No-op click listener for TeacherAidePro dialogs.
 */
public class TeacherAideNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not stored.
     */
    public TeacherAideNoOpClickListener(TeacherAidePro teacherAidePro) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
