package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Closes the import sheet, then copies the master list of the first year offered into the current
 * year.
 */
public class ImportFirstYearListListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final int year;
    public final BottomSheetDialog dialog;

    /**
     * year names the year whose master list is copied into the current one.
     */
    public ImportFirstYearListListener(ManageStudentList list, int year, BottomSheetDialog dialog) {
        this.list = list;
        this.year = year;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed before the import, so it is gone while the import runs.
        dialog.dismiss();
        list.importMasterList(year);
    }
}
