/*
 * Click handler that closes the bottom sheet given at construction; the student list argument is
 * not stored.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissSheetListener implements View.OnClickListener {

    private final BottomSheetDialog dialog;

    public DismissSheetListener(ManageStudentList studentList, BottomSheetDialog studentsSheet) {
        dialog = studentsSheet;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
