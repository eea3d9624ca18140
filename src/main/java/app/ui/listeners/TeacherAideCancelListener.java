/*
 * Dialog button handler whose constructor ignores the activity and whose click does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideCancelListener implements DialogInterface.OnClickListener {

    public TeacherAideCancelListener(TeacherAidePro activity) {}

    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
