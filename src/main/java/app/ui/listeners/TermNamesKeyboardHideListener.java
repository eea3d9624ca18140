/*
 * Dialog button handler that only hides the soft keyboard for the year name field; no text is
 * saved.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesKeyboardHideListener implements DialogInterface.OnClickListener {

    private final SettingsTermNames names;
    private final EditText text;

    public TermNamesKeyboardHideListener(SettingsTermNames termNames, EditText yearTextInput) {
        names = termNames;
        text = yearTextInput;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The service is looked up from the settings screen, and the field's window token
        // identifies which window's keyboard to close.
        InputMethodManager inputMethodManager = (InputMethodManager) names.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                text.getWindowToken(), 0);
    }
}
