/*
 * Dialog button listener that asks the system for one runtime permission for the student-editing
 * screen. The permission name and request code are fixed when the listener is built.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.apps.ips.teacheraidepro3.EditStudent;

/**
 * Requests the given permission for EditStudent when the dialog button is clicked.
 */
public class EditStudentPermissionRequester implements DialogInterface.OnClickListener {
    private final EditStudent student;
    private final String value;
    private final int index;

    public EditStudentPermissionRequester(EditStudent student, String value, int index) {
        this.student = student;
        this.value = value;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index goes in as the request code, so the activity's permission-result callback gets
        // it back and can tell which request was answered.
        ActivityCompat.requestPermissions(student, new String[]{value}, index);
    }
}
