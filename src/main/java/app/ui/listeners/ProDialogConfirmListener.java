/*
 * Handles the Pro dialog's continue button by switching the main screen to year 1, saving that
 * choice, rebuilding labels and data for that year and closing the dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * "Continue" click handler for the Pro dialog: reveals the add button,
 * switches to year 1, reloads all data and dismisses the dialog.
 */
public class ProDialogConfirmListener implements View.OnClickListener {

    private final TeacherAidePro pro;
    private final Dialog dialog;

    public ProDialogConfirmListener(TeacherAidePro pro, Dialog dialog) {
        this.pro = pro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        pro.addButton.show();

        pro.clearSelectedStudents();

        pro.currentYear = 1;
        pro.prefsEditor.putInt("currentYear", pro.currentYear);
        // commit writes synchronously, so the stored year is 1 before the reloads below start.
        pro.prefsEditor.commit();
        pro.invalidateOptionsMenu();

        pro.updateLockIcons();

        // Class id is term*100 + year*10000 + class; term 2 and class 3 give 10203.
        pro.classId = pro.currentTerm * 100 + pro.currentYear * 10000 + pro.currentClass;
        pro.loadTermNames();
        pro.loadPeriodNames();
        // Labels are set after the name lists are reloaded; a stored "*!" is shown as a comma.
        pro.nameLabel.setText(pro.yearNames[pro.currentYear]);
        pro.bottomInfoText.setText(pro.termNames[pro.currentTerm].replace("*!", ","));
        pro.classNameLabel.setText(pro.classNames[pro.currentClass].replace("*!", ","));
        // -1 clears both the assignment selection and the row selection.
        pro.selectedAssignmentIndex = -1;
        pro.selectedIndex = -1;
        pro.loadClassData();
        pro.new LoadDataTask().execute("hi", null, null);
        pro.refreshStudentList();

        pro.rebuildGrid(true);

        dialog.dismiss();
    }
}
