/*
 * Dialog button handler whose constructor ignores the student editor and whose click does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentCancelListener2 implements DialogInterface.OnClickListener {

    public EditStudentCancelListener2(EditStudent editStudent) { }

    @Override
    public void onClick(DialogInterface dialog, int id) {}

}
