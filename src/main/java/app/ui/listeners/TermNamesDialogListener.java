package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

/**
 * Click listener for a SettingsTermNames dialog that does nothing.
 */
public class TermNamesDialogListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is ignored; the click needs no action here.
     */
    public TermNamesDialogListener(SettingsTermNames screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
