/*
 * After an item is picked in the first dialog, reads the class names stored under index*100 +
 * which. It fills bonusNames with them and shows them in a second dialog. That dialog's choice
 * goes to ImportGradeScaleListener with the same index and which.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesListener implements DialogInterface.OnClickListener {
    private final GradeScale scale;
    private final int index;

    public CopyCategoriesListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] classNameParts;
        // Example: index 2 and which 3 give the suffix 203. The default is a run of commas, so a
        // missing key still splits into empty entries. Position 0 is skipped, and class i is read
        // from position i + 1.
        classNameParts = TextBuilders.getSplitString("cn", index * 100 + which, scale.prefs,
                " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < scale.visibleClassCount; ++i) {
            // A missing or empty entry falls back to the Period label with a 1-based number; for
            // example, class 0 becomes "Period 1". Stored "*!" markers are turned back into
            // commas.
            if (classNameParts.length > i + 1) {
                if (classNameParts[i + 1].equals("")) {
                    scale.bonusNames[i] = scale.getString(R.string.Period) + " " + (i + 1);
                } else {
                    scale.bonusNames[i] = classNameParts[i + 1].replace("*!", ",");
                }
            } else {
                scale.bonusNames[i] = scale.getString(R.string.Period) + " " + (i + 1);
            }
        }
        // The copy holds only visibleClassCount entries, so the dialog lists just the visible
        // classes.
        String[] tempArray = new String[scale.visibleClassCount];
        int n = 0;
        while (n < scale.visibleClassCount) {
            tempArray[n] = scale.bonusNames[n];
            ++n;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(scale);
        builder.setTitle(scale.getString(R.string.CopyCategoriesClassMessage));
        builder.setItems(tempArray, new ImportGradeScaleListener(scale, index, which));
        Dialog dialog2 = builder.create();
        dialog2.show();
    }
}
