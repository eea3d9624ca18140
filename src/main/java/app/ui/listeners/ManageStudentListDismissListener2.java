/*
 * Holds the student-list screen and its bottom sheet. Each click dismisses the sheet before
 * building a fresh loader task, so no task instance is run twice.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Closes the bottom sheet, then lists the master list files in Drive (DriveFileListLoader).
 */
public class ManageStudentListDismissListener2 implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ManageStudentListDismissListener2(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // list.new binds the inner task to this screen instance; the three arguments go to execute
        // as they stand.
        list.new DriveFileListLoader().execute("hi", null, null);
    }
}
