/*
 * Handles the popup menu on one custom grade row: item 0 opens percent entry for that row, and
 * item 1 deletes the row. A delete rebuilds the stored grade string without that row and saves it
 * under a key for the class. It then reloads the grades and redraws their views.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

import app.util.TextBuilders;

/** Popup menu selection listener for custom grades. */
public class GradeScalePopupListener implements PopupMenu.OnMenuItemClickListener
{
    private final GradeScale scale;
    /**
     * Index of the custom grade row the popup was opened on.
     */
    private final int position;

    public GradeScalePopupListener(GradeScale scale, int position)
    {
        this.scale = scale;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == 0) {
            scale.showPercentEntryDialog(position);
        }
        if (item.getItemId() ==  1) {
            // The rebuilt string starts with " ," and ends with a space appended after the loop.
            String newValue = " ,";
            for (int i = 0; i < scale.customGradeCount; i++) {
                // Every grade except the chosen one is copied, symbol first and then percent, each
                // followed by a comma. For example, with grades A, B and C and position 1, only A
                // and C are kept.
                if (i != position) {
                    newValue = TextBuilders.appendPair(TextBuilders.newBuilderWith(
                            TextBuilders.appendPair(TextBuilders.newBuilderWith(newValue), scale.customGradeSymbols[i], ",")),
                            scale.customGradePercents[i], ",");
                }
            }
            // The count drops by one to match the shortened string.
            scale.customGradeCount--;
            newValue = TextBuilders.concat(newValue, " ");
            SharedPreferences.Editor prefsEditor = scale.prefsEditor;
            // The key is "customGrades" followed by the class key, so each class keeps its own
            // list.
            String prefsKey = TextBuilders.newBuilderWith("customGrades").append(scale.classKey).toString();
            prefsEditor.putString(prefsKey, newValue);
            scale.prefsEditor.commit();
            // The new string is committed before loading and redrawing.
            scale.loadCustomGrades();
            scale.refreshCustomGradeViews();
        }
        // Returning true marks the click as handled for both items and for any other item.
        return true;
    }
}
