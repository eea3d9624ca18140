/*
 * Hides the soft keyboard when a bulk-email dialog button is pressed, using the settings activity
 * to obtain the input method service.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class BulkEmailKeyboardDismissListener implements DialogInterface.OnClickListener {
    public final SettingsBulkEmailOptions options;
    public final EditText text;

    public BulkEmailKeyboardDismissListener(SettingsBulkEmailOptions options, EditText text) {
        this.options = options;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) options.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the edit text, so the keyboard for that field is the one
        // closed; flags 0 place no restriction on hiding it.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
