/*
 * Dialog button handler for the classroom screen that only hides the soft keyboard opened for the
 * given text field; it changes no data.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomKeyboardHideListener implements DialogInterface.OnClickListener {

    public final ManageClassroom classroom;
    public final EditText input;

    public ClassroomKeyboardHideListener(ManageClassroom classroom, EditText input) {
        this.classroom = classroom;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) classroom.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token picks the window whose keyboard is closed, and flag 0 requests
        // no special hide behaviour.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
