/*
 * Handles the confirm button of a category-weight dialog. It builds a string through TextBuilders
 * from the weight, the item index and the clicked choice, reading screen.preferences. If the
 * string is non-empty it is stored under a key made from "w" and the period key; if it is empty,
 * an alert says the class has no categories. In both cases the edits are committed and the screen
 * reloads.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CategoriesSaveListener implements DialogInterface.OnClickListener {

    public final CategoriesAndWeightingNew screen;
    public final int index;
    public final int weightValue;

    public CategoriesSaveListener(CategoriesAndWeightingNew screen, int index, int weightValue) {
        this.screen = screen;
        this.index = index;
        this.weightValue = weightValue;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is scaled by 10000, so index 3 gives 30000. That value goes to scaleAddInt
        // along with weightValue, 100 and the clicked item.
        int weightIndex = index * 10000;
        String weightKey = TextBuilders.getIndexedString(
                "w",
                TextBuilders.scaleAddInt(weightValue, 100, weightIndex, which),
                screen.preferences,
                ""
        );
        // An empty result equals the fallback passed above, so nothing is stored and the
        // no-categories alert is shown instead.
        if (!weightKey.equals("")) {
            SharedPreferences.Editor editor = screen.preferencesEditor;
            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("w"), screen.periodKey, editor, weightKey);
        } else {
            screen.showAlert(
                    screen.getString(R.string.Alert),
                    screen.getString(R.string.ClassHasNoCategories)
            );
        }
        // The commit, the reload and the visibility update run on both branches, so the screen
        // refreshes even after the alert.
        screen.preferencesEditor.commit();
        screen.loadSettings();
        screen.updateVisibility();
    }
}
