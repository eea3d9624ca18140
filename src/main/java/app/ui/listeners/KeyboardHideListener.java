/*
 * Dialog button listener that hides the soft keyboard opened for an EditText on the student list
 * screen.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class KeyboardHideListener implements DialogInterface.OnClickListener {

    public final ManageStudentList studentList;
    public final EditText input;

    public KeyboardHideListener(ManageStudentList studentList, EditText input) {
        this.studentList = studentList;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input's window token tells the input method manager which window's keyboard to hide,
        // and flag 0 requests no special hide behaviour.
        InputMethodManager imm1 = (InputMethodManager) studentList.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
