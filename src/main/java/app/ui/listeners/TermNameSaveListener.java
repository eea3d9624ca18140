/*
 * Saves one of six term names from a dialog. It escapes the typed name, shows it, rebuilds the
 * comma-joined list of all six names, commits it under a key for the current year and hides the
 * keyboard.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNameSaveListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames namesScreen;
    public final int termIndex;
    public final EditText inputField;

    public TermNameSaveListener(SettingsTermNames namesScreen, int termIndex, EditText inputField) {
        this.namesScreen = namesScreen;
        this.termIndex = termIndex;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become *! so the name cannot split the comma-joined list, and line breaks are
        // removed.
        namesScreen.termNames[termIndex] = TextBuilders.replaceEditText(
                inputField,
                ",",
                "*!",
                "\n",
                ""
        ).replace("\r", "");
        // The view shows the raw typed text rather than the escaped one, so a name with a comma
        // displays as typed.
        namesScreen.termTextViews[termIndex].setText(inputField.getText().toString());

        // All six term names are stored together as one comma-separated value
        String encoded = " ,";
        // The count is fixed at 6, so termNames must hold at least six entries.
        for (int index = 0; index < 6; index++) {
            encoded = TextBuilders.appendPair(
                    TextBuilders.newBuilderWith(encoded),
                    namesScreen.termNames[index],
                    ","
            );
        }
        String joined = TextBuilders.concat(encoded, " ");
        SharedPreferences.Editor editor = namesScreen.preferencesEditor;
        // The key is "termNames" followed by currentYear, so each year keeps its own list.
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), namesScreen.currentYear, editor, joined);
        namesScreen.preferencesEditor.commit();

        InputMethodManager hideSoftInputViewStack = (InputMethodManager) namesScreen.getSystemService("input_method");
        hideSoftInputViewStack.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
