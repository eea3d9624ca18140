/*
 * Shows the Play services error dialog for the stored error code over the student list activity;
 * request code 1002 comes back to that activity if the dialog starts a resolution.
 */
package app.ui.listeners;

import android.app.Dialog;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesErrorRunnable implements Runnable {
    public final ManageStudentList list;public final int errorCode;
    public PlayServicesErrorRunnable(ManageStudentList activity, int code) {
        this.list =activity; this.errorCode=code;
    }
    @Override
    public void run() {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, list,
                1002);
        errorDialog.show();
    }
}
