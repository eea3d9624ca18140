/*
 * Acts on one category's popup menu. Item id 0 opens the edit dialog for the category at index.
 * Item id 1 deletes it by rewriting the current period's stored weighting string without that
 * entry, then rebuilding the in-memory name and weight arrays from what was saved. Every click
 * returns true, so the menu treats it as handled.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

public class CategoriesMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final CategoriesAndWeightingNew categories;
    public final int index;

    public CategoriesMenuItemListener(CategoriesAndWeightingNew categories, int index) {
        this.categories = categories;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            categories.showCategoryDialog(index);
        }

        if (item.getItemId() == 1) {
            // Store every category except the removed one, then reload the list
            String modified = " ,";
            for (int i = 0; i < categories.categoryCount; i++) {
                if (i != index) {
                    // Each kept category adds one name,weight pair; removing index 0 from A at 40
                    // and B at 60 builds " ,B,60,".
                    modified += categories.categoryNames[i] + "," + categories.categoryWeights[i] + ",";
                }
            }
            TextBuilders.putConcatString(modified, " ", categories.preferencesEditor, "w" + categories.periodKey);
            // Uncommitted editor changes are not visible through the preferences, so this commit
            // has to come before the read-back below.
            categories.preferencesEditor.commit();

            String[] items = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("w"), categories.periodKey, categories.preferences, " , ", ",");
            // Pairs sit at positions 1 and 2, 3 and 4, and so on; with integer division, six items
            // give two pairs and seven items also give two.
            int finalCount = (items.length - 2) / 2;
            categories.categoryCount = 0;
            for (int i = 0; i < finalCount; i++) {
                // Pairs with a blank name are dropped; slots past the new count keep their old
                // values but lie outside categoryCount.
                if (!items[i * 2 + 1].equals("")) {
                    categories.categoryNames[categories.categoryCount] = items[i * 2 + 1];
                    categories.categoryWeights[categories.categoryCount] = items[i * 2 + 2];
                    categories.categoryCount++;
                }
            }
            categories.refreshCategoryList();
        }
        return true;
    }
}
