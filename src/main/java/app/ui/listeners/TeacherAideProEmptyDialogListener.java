/*
 * Dialog click handler that does nothing; the main activity passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideProEmptyDialogListener implements DialogInterface.OnClickListener {
    public TeacherAideProEmptyDialogListener(TeacherAidePro activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
