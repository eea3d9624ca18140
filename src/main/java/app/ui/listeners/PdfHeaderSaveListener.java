/*
 * Saves the edited PDF header text when the dialog button is pressed. It stores an escaped form on
 * the header activity, shows the raw text in its view, and hides the keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

public class PdfHeaderSaveListener implements DialogInterface.OnClickListener {
    public final SettingsPDFHeader header;
    public final TextInputEditText text;

    public PdfHeaderSaveListener(SettingsPDFHeader header, TextInputEditText text) {
        this.header = header;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become *! and line breaks become #! so that the text fits a comma-separated
        // format; for example, "A, B" followed by a newline and "C" is stored as "A*! B#!C".
        header.headerText = text.getText().toString().replace(",", "*!").replace("\n", "#!");
        header.headerView.setText(text.getText().toString());
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
