/*
 * Opens a second dialog once a term source is chosen. It fills the scale's gradeNames from the
 * term names stored for the chosen index, using generated defaults for blank names. It then lists
 * the visible names, and their listener gets the same index.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesTermListener implements DialogInterface.OnClickListener {
    public final GradeScale scale;

    public CopyCategoriesTermListener(GradeScale scale) {
        this.scale = scale;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Element 0 of the stored string is skipped, so term i comes from names1[i + 1]. The
        // default string splits into eight entries, of which entries 1 to 6 are empty.
        String[] names1 = scale.prefs.getString("termNames" + which, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            // An empty name falls back to the localized Term word plus its number; for example, i
            // = 2 gives Term 3.
            if (names1[i + 1].equals("")) {
                scale.gradeNames[i] = scale.getString(R.string.Term) + " " + (i + 1);
            } else {
                scale.gradeNames[i] = names1[i + 1];
            }
        }
        // Only the first visibleTerms names are offered, 6 by default; more than six would run
        // past gradeNames.
        int temp = scale.prefs.getInt("visibleTerms" + which, 6);
        String[] displayNames = new String[temp];
        for (int j = 0; j < temp; j++)
            displayNames[j] = scale.gradeNames[j];
        AlertDialog.Builder d1 = new AlertDialog.Builder(scale);
        d1.setTitle(scale.getString(R.string.CopyCategoriesTermMessage));
        d1.setItems(displayNames, new CopyCategoriesListener(scale, which));
        AlertDialog a1 = d1.create();
        a1.show();
    }
}
