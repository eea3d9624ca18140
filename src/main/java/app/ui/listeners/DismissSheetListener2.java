/*
 * Closes the given bottom sheet when the view is clicked; the ManageStudentList argument is not
 * stored.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissSheetListener2 implements View.OnClickListener {

    public final BottomSheetDialog sheet;

    public DismissSheetListener2(ManageStudentList list, BottomSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        sheet.dismiss();
    }
}
