/*
 * Dialog button handler that closes the student editing screen by finishing the activity it holds;
 * the chosen button does not matter.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class FinishEditStudentListener implements DialogInterface.OnClickListener {
    public final EditStudent student;
    public FinishEditStudentListener( EditStudent activity) {
        this.student = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.student.finish();
    }
}
