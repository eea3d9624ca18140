/*
 * Dialog button listener that does nothing, so its button only closes the dialog; the activity
 * argument is unused.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupEmptyListener implements DialogInterface.OnClickListener {

    public GroupEmptyListener(GroupUI activity) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
