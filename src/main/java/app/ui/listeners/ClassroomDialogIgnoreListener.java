/*
 * Dialog button listener that does nothing, so pressing its button just closes the dialog; the
 * activity argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ClassroomDialogIgnoreListener implements DialogInterface.OnClickListener {

    public ClassroomDialogIgnoreListener(ManageClassroom activity) {
        // nothing to do
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
