/*
 * Click listener for dialogs on the advisors settings screen. Its click has no effect.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

/**
 * No-op click listener for SettingsAdvisors dialogs.
 */
public class SettingsAdvisorsNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not stored.
     */
    public SettingsAdvisorsNoOpClickListener(SettingsAdvisors settingsAdvisors) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
