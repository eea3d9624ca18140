/*
 * Saves one edited grade symbol from a three-field dialog into the arrays of the settings screen
 * at a fixed index. It then saves the values for the current mode, refreshes the labels and hides
 * the keyboard. The name and description have commas and line breaks removed, and the points must
 * parse as an int.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

import app.util.TextBuilders;

public class GradeSymbolsSaveListener implements DialogInterface.OnClickListener
{
    private final SettingsGradeSymbols symbols;
    /**
     * Slot in the parallel _standardTitles, _standardAbbreviations and _standardPercents arrays
     * that this dialog edits.
     */
    private final int index;
    private final EditText nameInput;
    private final EditText descriptionInput;
    private final EditText pointsInput;

    public GradeSymbolsSaveListener(SettingsGradeSymbols symbols, EditText nameInput, int index, EditText descriptionInput,
                                    EditText pointsInput)
    {
        this.symbols = symbols;
        this.nameInput = nameInput;
        this.index = index;
        this.descriptionInput = descriptionInput;
        this.pointsInput = pointsInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Replaces each comma and line break in the name with empty text before storing it.
        String name = TextBuilders.replaceEditText(nameInput,",", "", "\n", "");
        symbols._standardTitles[index] = name;
        String description = TextBuilders.replaceEditText(descriptionInput,",", "", "\n", "");
        // The description field is stored in _standardAbbreviations.
        symbols._standardAbbreviations[index] = description;
        String points = pointsInput.getText().toString();
        try {
            // Parsing normalises the number, so "085" is stored as "85".
            symbols._standardPercents[index] = "" + Integer.parseInt(points);
        } catch (NumberFormatException nfe) {
            // Empty, non-numeric, spaced or out-of-int-range text is stored as "0".
            symbols._standardPercents[index] = "0";
        }
        symbols._standardTitles[index] = name;
        // The arrays are filled before saving and before the labels are refreshed, so both see the
        // new entry.
        symbols.saveValues(symbols._mode);
        symbols.updateStandardLabels();
        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(symbols.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
