/*
 * Switches the main screen to year index 2 whatever year was active, and saves that choice. It
 * then reloads everything that depends on the year: names, labels, class data, the student list
 * and the grid. The dialog is closed last.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideYearChangeListener implements View.OnClickListener {
    public final TeacherAidePro pro;
    public final Dialog dialog;

    public TeacherAideYearChangeListener(TeacherAidePro pro, Dialog dialog) {
        this.pro = pro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        pro.addButton.show();
        pro.clearSelectedStudents();

        pro.currentYear = 2;
        pro.prefsEditor.putInt("currentYear", 2);
        pro.prefsEditor.commit();
        pro.invalidateOptionsMenu();
        pro.updateLockIcons();

        // Computed after currentYear changes, so it carries the new year; year 2, term 1 and class
        // 3 give 20103, and term and class each keep their own two digits only while below 100.
        pro.classId = 10000 * pro.currentYear + 100 * pro.currentTerm + pro.currentClass;
        pro.loadTermNames();
        pro.loadPeriodNames();

        pro.nameLabel.setText(pro.yearNames[pro.currentYear]);
        pro.bottomInfoText.setText(pro.termNames[pro.currentTerm].replace("*!", ","));
        pro.classNameLabel.setText(pro.classNames[pro.currentClass].replace("*!", ","));

        // Both selections are reset before the class data loads, so no index from the old year
        // carries over.
        pro.selectedAssignmentIndex = -1;
        pro.selectedIndex = -1;
        pro.loadClassData();

        pro.new LoadDataTask().execute("hi", null, null);
        pro.refreshStudentList();
        pro.rebuildGrid(true);

        dialog.dismiss();
    }
}
