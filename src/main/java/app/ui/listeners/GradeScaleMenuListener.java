/*
 * Handles the popup menu for one grade-scale row. Item 0 opens the entry editor for that row. Item
 * 1 deletes the row by rewriting the stored scale string and reloading the screen from it.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.GradeScale;

public class GradeScaleMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final GradeScale scale;
    public final int index;

    public GradeScaleMenuListener(GradeScale scale, int index) {
        this.scale = scale;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            scale.showScaleEntryDialog(index);
        }
        if (item.getItemId() == 1) {
            // Rebuild the stored scale without the selected entry
            String string = " ," + scale.useScaleSwitch.isChecked() + ",";
            // Each kept row adds a symbol and percent pair after a blank head and the switch
            // state; for example, the stored string can become " ,true,A,90,B,80, " once the
            // trailing space is added.
            for (int i = 0; i < scale.scaleCount; i++) {
                if (i != index) {
                    string += scale.scaleSymbols[i] + ",";
                    string += scale.scalePercents[i] + ",";
                }
            }
            scale.scaleCount--;
            scale.prefsEditor.putString("gradeScale" + scale.classKey, string + " ");
            scale.prefsEditor.commit();
            // Reloading after the commit rebuilds the in-memory arrays from the new string, and
            // only then are visibility and range labels refreshed.
            scale.loadGradeScale();
            scale.updateScaleVisibility();
            scale.updateRangeLabels();
        }
        return true;
    }
}
