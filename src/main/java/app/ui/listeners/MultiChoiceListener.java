package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Multi-choice listener for ProgressReport. Stores each item's checked state in the
 * given boolean array.
 */
public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;

    public MultiChoiceListener(ProgressReport report, boolean[] packed) {
        // 'report' is not used.
        this.checked = packed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Each item's checked state is mirrored into the array, whose length must exceed every
        // item index.
        if (isChecked) {
            checked[which] = (true);
        } else {
            checked[which] = (false);
        }
    }
}
