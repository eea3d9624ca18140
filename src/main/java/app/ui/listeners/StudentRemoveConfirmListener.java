/*
 * Confirm handler in a student's bottom sheet: it hands its stored position to deleteStudent on
 * the list screen and then closes the sheet.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Passes the chosen position to the student list and closes the bottom sheet.
 */
public class StudentRemoveConfirmListener implements View.OnClickListener {

    private final ManageStudentList studentList;
    private final int position;
    private final BottomSheetDialog dialog;

    public StudentRemoveConfirmListener(ManageStudentList studentList, int position, BottomSheetDialog dialog) {
        this.studentList = studentList;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The position is captured at construction, so it must still match the row when the click
        // arrives.
        studentList.deleteStudent(position);
        dialog.dismiss();
    }
}
