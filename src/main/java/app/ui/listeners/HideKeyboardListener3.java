/*
 * The button index is ignored: any button of the dialog asks the activity's input method service
 * to hide the keyboard tied to the text field's window.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Hides the soft keyboard of the header text field when the dialog button is clicked.
 */
public class HideKeyboardListener3 implements DialogInterface.OnClickListener {
    /**
     * The header supplies the system service lookup, and the text field supplies the window token.
     */
    private final SettingsPDFHeader header;
    private final TextInputEditText text;

    public HideKeyboardListener3(SettingsPDFHeader header, TextInputEditText text) {
        this.header = header;
        this.text = text;
    }

    /**
     * A flags value of 0 adds no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition to the hide
     * request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) header.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                text.getWindowToken(), 0);
    }
}
