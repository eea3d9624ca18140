/*
 * Dismisses the bottom sheet given at construction whenever the attached view is clicked; only the
 * dialog is stored, and the clicked view is not examined.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetDismissListener3 implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public BottomSheetDismissListener3(ManageStudentList list, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
