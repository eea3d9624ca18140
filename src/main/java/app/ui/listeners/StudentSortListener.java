/*
 * Stores the picked file index on ManageStudentList and starts its DropboxMasterListDownloader
 * task. The index is set first, so it is in place when the task runs.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class StudentSortListener implements DialogInterface.OnClickListener {

    public final ManageStudentList sortListScreen;

    public StudentSortListener(ManageStudentList sortListScreen) {
        this.sortListScreen = sortListScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sortListScreen.selectedFileIndex = which;
        sortListScreen.new DropboxMasterListDownloader().execute(new String[]{"hi", null, null});
    }
}
