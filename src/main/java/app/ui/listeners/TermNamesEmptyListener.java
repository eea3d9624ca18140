/*
 * Dialog button listener that does nothing, so its button only closes the dialog; the names
 * argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

public class TermNamesEmptyListener implements DialogInterface.OnClickListener {

    public TermNamesEmptyListener(SettingsTermNames names) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
