/*
 * Dialog button listener for the student tablet view whose constructor keeps nothing and whose
 * click handler takes no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

public class StudentTabletDialogListener implements DialogInterface.OnClickListener {

    public StudentTabletDialogListener(ViewStudentTablet studentTablet) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
