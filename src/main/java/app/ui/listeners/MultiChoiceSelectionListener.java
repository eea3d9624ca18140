package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Records which recipients are checked in the multi-choice dialog.
 */
public class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * This array is shared with the caller and written in place, so the checks outlive the dialog.
     */
    private final boolean[] selections;

    public MultiChoiceSelectionListener(ProgressReport report, boolean[] selections) {
        this.selections = selections;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Keeps each entry in step with the dialog's checked state, keyed by item position.
        if (isChecked) {
            // If the user checked the item, mark it as selected
            selections[which] = true;
        }
        else {
            // Else, mark it as not selected
            selections[which] = false;
        }
    }
}
