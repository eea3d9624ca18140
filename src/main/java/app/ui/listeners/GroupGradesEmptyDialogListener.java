/*
 * Dialog click handler that does nothing: the constructor ignores its activity and onClick has an
 * empty body.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupGrades;

public class GroupGradesEmptyDialogListener implements DialogInterface.OnClickListener {
    public GroupGradesEmptyDialogListener(GroupGrades activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
