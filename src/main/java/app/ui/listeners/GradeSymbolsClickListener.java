/*
 * Closes the grade symbol dialog's input by hiding the soft keyboard from the text field's window;
 * the field's text is not read or saved here.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

public class GradeSymbolsClickListener implements DialogInterface.OnClickListener {
    public final SettingsGradeSymbols symbols;
    public final EditText textField;

    public GradeSymbolsClickListener(SettingsGradeSymbols symbols, EditText textField) {
        this.symbols = symbols;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }
}
