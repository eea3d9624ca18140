/*
 * A click listener that hides the GroupUI help layout by setting it to GONE, so it no longer takes
 * up space.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.GroupUI;

import java.util.Objects;

public class GroupUiClickListener implements View.OnClickListener {

    public final GroupUI groupUi;

    public GroupUiClickListener(GroupUI groupUi) {
        this.groupUi = groupUi;
    }

    @Override
    public void onClick(View v) {
        groupUi.helpLayout.setVisibility(View.GONE);
        Objects.requireNonNull(groupUi);
    }

}
