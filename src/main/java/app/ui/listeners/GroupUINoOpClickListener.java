package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

/**
 * No-op click listener for GroupUI dialogs.
 */
public class GroupUINoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The argument is ignored; the button only dismisses the dialog.
     */
    public GroupUINoOpClickListener(GroupUI groupUI) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
