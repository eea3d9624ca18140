/*
 * Dismisses the bottom-sheet dialog passed to the constructor when the attached view is clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissDialogListener implements View.OnClickListener {
    private final BottomSheetDialog dialog;

    public DismissDialogListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
