/*
 * Ignores the click and its arguments, so pressing the button has no effect beyond what the dialog
 * itself does.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ReviewPromptNoOpListener implements DialogInterface.OnClickListener {
    public ReviewPromptNoOpListener(TeacherAidePro app) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
