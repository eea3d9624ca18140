package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Click handler that does nothing; the dialog just closes.
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {


    /**
     * Dismissal is left to the dialog itself.
     */
    public NoOpDialogListener(TeacherAidePro pro) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
