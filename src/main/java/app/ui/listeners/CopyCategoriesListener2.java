/*
 * Second step of copying categories. After a first choice, it lists the visible class names and
 * opens a class picker whose rows go to CategoriesSaveListener along with the source index and the
 * row of the first choice.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesListener2 implements DialogInterface.OnClickListener {

    public final CategoriesAndWeightingNew categories;
    public final int index;

    public CopyCategoriesListener2(CategoriesAndWeightingNew categories, int index) {
        this.categories = categories;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog1, final int which1) {

        final int index1 = index;

        categories.loadPeriodNames();
        // Only the first visibleClasses period names are offered, so periodNames must hold at
        // least that many entries after loadPeriodNames.
        final String[] data2 = new String[categories.visibleClasses];

        for (int k = 0; k < categories.visibleClasses; ++k) {
            data2[k] = categories.periodNames[k];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(categories);
        builder.setTitle(categories.getString(R.string.CopyCategoriesClassMessage));
        // which1 is the row picked in the earlier dialog, handed on so the save step knows both
        // choices.
        builder.setItems(data2, new CategoriesSaveListener(categories, index1, which1));


        Dialog periodDialog = builder.create();

        periodDialog.show();
    }
}
