package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

/**
 * Listener for the close button of the help panel in {@link SettingsAdvisors}. When
 * clicked, this listener hides the help panel.
 */
public class AdvisorPanelCloseListener implements View.OnClickListener {
    private final SettingsAdvisors advisors;

    public AdvisorPanelCloseListener(SettingsAdvisors advisors) {
        this.advisors = advisors;
    }

    @Override
    public void onClick(View v) {
        // Only hides the panel; it can be shown again later because GONE keeps the view in the
        // layout tree.
        advisors.helpLayout.setVisibility(View.GONE);
    }
}
