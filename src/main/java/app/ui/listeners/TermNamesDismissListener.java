/*
 * Dismiss handler for the term-name dialog that only hides the soft keyboard for inputField and
 * leaves the stored names untouched. The field's window token tells the input method which window
 * to close the keyboard for.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesDismissListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames namesScreen;
    public final EditText inputField;

    public TermNamesDismissListener(SettingsTermNames namesScreen, EditText inputField) {
        this.namesScreen = namesScreen;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager hideSoftInputViewStack = (InputMethodManager) namesScreen.getSystemService("input_method");
        hideSoftInputViewStack.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
