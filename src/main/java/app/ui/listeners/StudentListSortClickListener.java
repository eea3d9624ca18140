/*
 * Handles a tap in a file list dialog by storing the position in selectedFileIndex and starting
 * the Drive master list download task.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class StudentListSortClickListener implements DialogInterface.OnClickListener {

    private final ManageStudentList sheet;

    public StudentListSortClickListener(ManageStudentList sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored before execute, so it is already set when the task starts.
        sheet.selectedFileIndex = which;
        sheet.new DriveMasterListDownloader().execute("hi", null, null);
    }
}
