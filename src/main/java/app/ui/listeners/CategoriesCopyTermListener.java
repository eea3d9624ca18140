/*
 * Handles the pick in the first copy-categories dialog. It loads the term labels stored for the
 * picked position and gives blank ones a numbered default. It then opens a second list cut to that
 * position's visible term count, which is 6 when none is stored. The term picked there, together
 * with the first position, goes to CopyCategoriesListener2.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CategoriesCopyTermListener implements DialogInterface.OnClickListener {
    public final CategoriesAndWeightingNew categories;

    public CategoriesCopyTermListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] copyNames = TextBuilders.getSplitString("termNames", which, categories.preferences, " ,,,,,,, ", ",");
        // Element 0 of the split result is skipped, so the six labels come from elements 1 to 6; a
        // blank third entry, for example, shows as the localized Term word followed by 3.
        for (int i = 0; i < 6; i++) {
            if (copyNames[i + 1].equals("")) {
                categories.tempLabels[i] = categories.getString(R.string.Term) + " " + (i + 1);
            } else {
                categories.tempLabels[i] = copyNames[i + 1];
            }
        }
        int termCount = categories.preferences.getInt("visibleTerms" + which, 6);
        String[] displayNames = new String[termCount];
        for (int i = 0; i < termCount; i++) {
            displayNames[i] = categories.tempLabels[i];
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(categories);
        builder.setTitle(categories.getString(R.string.CopyCategoriesTermMessage));
        builder.setItems(displayNames, new CopyCategoriesListener2(categories, which));
        androidx.appcompat.app.AlertDialog ad = builder.create();
        ad.show();
    }
}
