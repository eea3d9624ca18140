/*
 * Dialog click handler with an empty body; the EditStudent argument is not kept, and the dialog
 * just closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentNoOpListener2 implements DialogInterface.OnClickListener {

    public EditStudentNoOpListener2(EditStudent screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
