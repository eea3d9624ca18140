/*
 * A dialog click listener for EditStudent whose constructor stores nothing and whose click handler
 * performs no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentClickListener implements DialogInterface.OnClickListener {

     public EditStudentClickListener(EditStudent activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
