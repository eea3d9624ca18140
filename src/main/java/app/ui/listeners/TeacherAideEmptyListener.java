/*
 * No-op dialog click handler for the main screen; the constructor ignores its argument and onClick
 * does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideEmptyListener implements DialogInterface.OnClickListener {
    public TeacherAideEmptyListener(TeacherAidePro pro) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
