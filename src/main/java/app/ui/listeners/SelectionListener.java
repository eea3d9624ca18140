/*
 * Keeps the checkedItems array in step with a multi-choice dialog. The field refers to the array
 * that was passed in, so the caller sees each change directly.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class SelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checkedItems;

    public SelectionListener(GroupUI screen, boolean[] checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checkedItems[which] = true;
        } else {
            checkedItems[which] = false;
        }
    }
}
