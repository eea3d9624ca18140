/*
 * No-op dialog click handler for the student editor; the constructor ignores its argument and
 * onClick does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentEmptyListener implements DialogInterface.OnClickListener {
    public EditStudentEmptyListener(EditStudent student) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
