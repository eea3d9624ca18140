/*
 * Saves the edited name for the current year into a three-slot list, stores the whole list in
 * preferences under yearNames, and hides the keyboard.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

import app.util.TextBuilders;

public class SaveTermNamesListener implements DialogInterface.OnClickListener {

    private final SettingsTermNames names;
    private final EditText text;

    public SaveTermNamesListener(SettingsTermNames termNames, EditText editText) {
        names = termNames;
        text = editText;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Commas become *! and line breaks are removed so the name cannot split the
        // comma-separated list; "Fall, 2" is stored as "Fall*! 2".
        names.yearNames[names.currentYear] = TextBuilders.replaceEditText(text, ",", "*!", "\n", "").replace("\r", "");
        names.yearNameText.setText(names.yearNames[names.currentYear]);
        StringBuilder yearBuilderUpdated = TextBuilders.newBuilderWith(" ,");
        // Exactly three year slots are written, indices 0 to 2.
        for (int i = 0; i < 3; i++){
            yearBuilderUpdated = TextBuilders.newBuilderWith(yearBuilderUpdated.toString());
            TextBuilders.appendPair(yearBuilderUpdated, names.yearNames[i], ",");
        }
        names. preferencesEditor.putString("yearNames",TextBuilders.concat(yearBuilderUpdated.toString()," "));
        names.preferencesEditor.commit();
        ((InputMethodManager) names.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
