package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

/**
 * Mirrors the checked state of a GroupUI multi-choice dialog into an array.
 */
public class GroupChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    /**
     * The GroupUI argument is not kept; only the array is written to.
     */
    public GroupChoiceListener(GroupUI groupUI, boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // The array must be at least as long as the dialog's item list, or a click throws.
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }
}
