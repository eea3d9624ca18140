/*
 * Saves the value typed for one grade-symbol range. The field is read through replaceEditText with
 * commas and line breaks mapped to empty strings, and the result is stored at index. Then all
 * values are saved for the current mode, the point labels are refreshed and the keyboard is
 * hidden.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

/**
 * Click listener attached to grade-symbol entry dialogs in {@code SettingsGradeSymbols}.
 */
public class GradeSymbolClickListener implements DialogInterface.OnClickListener {
    private final SettingsGradeSymbols symbols;
    private final EditText text;
    private final int index;

    public GradeSymbolClickListener(SettingsGradeSymbols symbols, EditText text, int index) {
        this.symbols = symbols;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = TextBuilders.replaceEditText(text, ",", "", "\n", "");
        // An empty entry is stored as "0", so the range never holds an empty string.
        if (s.equals("")) {
            symbols._gradeRangeValues[index] = ("0");
        } else {
            symbols._gradeRangeValues[index] = (s);
        }
        symbols.saveValues(symbols._mode);
        symbols.updatePointLabels();
        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
