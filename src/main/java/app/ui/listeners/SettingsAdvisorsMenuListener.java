package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SettingsAdvisors;

/**
 * Handles item selections from the advisors list's per-row popup menu.
 * Supports editing an advisor entry or deleting it from the list.
 */
public class SettingsAdvisorsMenuListener implements PopupMenu.OnMenuItemClickListener {
    /** Host activity for dialogs and persistence. */
    private final SettingsAdvisors advisors;

    /** Advisor index associated with this popup menu. */
    private final int position;

    /**
     * Creates a listener for a specific advisor row.
     *
     * @param advisors host SettingsAdvisors activity
     * @param position advisor index associated with this popup menu
     */
    public SettingsAdvisorsMenuListener(SettingsAdvisors advisors, int position) {
        this.advisors = advisors;
        this.position = position;
    }

    /** Handles edit/delete menu actions and refreshes the list. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            // Open editor for this advisor
            advisors.showAdvisorDialog(position);
        }

        if (item.getItemId() == 1) {
            // Remove advisor by shifting entries up one row
            advisors.advisorCount = advisors.advisorCount - 1;
            for (int i = position; i < advisors.advisorCount; i++) {
                advisors.names[i] = advisors.names[i + 1];
                advisors.phones[i] = advisors.phones[i + 1];
                advisors.emails[i] = advisors.emails[i + 1];
                advisors.ids[i] = advisors.ids[i + 1];
            }

            // Persist updated advisors list
            String advisorBlob = " ,";
            for (int i = 0; i < advisors.advisorCount; i++) {
                advisorBlob = TextBuilders.appendPair(TextBuilders.newBuilderWith(advisorBlob), advisors.names[i], ",");
                advisorBlob = TextBuilders.appendPair(TextBuilders.newBuilderWith(advisorBlob), advisors.phones[i], ",");
                advisorBlob = TextBuilders.appendPair(TextBuilders.newBuilderWith(advisorBlob), advisors.emails[i], ",");
                advisorBlob = TextBuilders.appendPair(TextBuilders.newBuilderWith(advisorBlob), advisors.ids[i], ",");
            }
            advisorBlob = TextBuilders.concat(advisorBlob, " ");
            advisors.prefsEditor.putString("advisors", advisorBlob);
            // commit writes synchronously, so the list refresh below sees the saved value.
            advisors.prefsEditor.commit();
            advisors.refreshList();
        }
        return true;
    }
}
