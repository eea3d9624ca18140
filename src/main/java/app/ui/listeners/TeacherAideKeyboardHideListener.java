/*
 * Dialog button handler for the main screen that hides the soft keyboard opened for the given text
 * field and changes no data.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideKeyboardHideListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;
    public final EditText input;

    public TeacherAideKeyboardHideListener(TeacherAidePro pro, EditText input) {
        this.pro = pro;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) pro.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token picks the window whose keyboard is closed, and flag 0 requests
        // no special hide behaviour.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
