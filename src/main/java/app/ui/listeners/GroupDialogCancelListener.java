/*
 * Dialog button handler that takes the group screen, stores nothing and does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupDialogCancelListener implements DialogInterface.OnClickListener {

    public GroupDialogCancelListener(GroupUI groupUI) {}

    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
