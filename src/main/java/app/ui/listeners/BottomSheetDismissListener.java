/*
 * Closes the given bottom sheet when the view is tapped. The activity passed to the constructor is
 * not kept.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Dismisses a bottom sheet dialog shown by ManageStudentList.
 */
public class BottomSheetDismissListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public BottomSheetDismissListener(ManageStudentList activity, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
