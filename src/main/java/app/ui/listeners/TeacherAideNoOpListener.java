/*
 * Dialog click handler with an empty body; the TeacherAidePro argument is not kept, and the dialog
 * just closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideNoOpListener implements DialogInterface.OnClickListener {

    public TeacherAideNoOpListener(TeacherAidePro proScreen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
