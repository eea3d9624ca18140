/*
 * Dialog button listener that hides the soft keyboard opened for textField on a GroupUI screen.
 * The string "input_method" is the value of Context.INPUT_METHOD_SERVICE. The field's window token
 * tells the input method which window's keyboard to close, and flag 0 means no extra conditions.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class HideKeyboardListener4 implements DialogInterface.OnClickListener {

    public final GroupUI groupScreen;
    public final EditText textField;

    public HideKeyboardListener4(GroupUI groupScreen, EditText textField) {
        this.groupScreen = groupScreen;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager keyboard = (InputMethodManager) groupScreen.getSystemService("input_method");
        keyboard.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }
}
