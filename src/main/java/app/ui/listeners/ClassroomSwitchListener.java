/*
 * Switches the main screen to the tapped term. It stores the term index in preferences, recomputes
 * the class id, reloads names and data, rebuilds the grid and closes the picker dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ClassroomSwitchListener implements View.OnClickListener {

    public final TeacherAidePro pro;
    public final int index;
    public final Dialog dialog;

    public ClassroomSwitchListener(TeacherAidePro pro, int index, Dialog dialog) {
        this.pro = pro;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        pro.addButton.show();
        pro.clearSelectedStudents();

        pro.currentTerm = index;
        pro.prefsEditor.putInt("currentMP", pro.currentTerm);
        pro.prefsEditor.commit();
        pro.invalidateOptionsMenu();
        pro.updateLockIcons();


        // The id packs year, term and class into one number: year 3, term 2 and class 5 give 30000
        // + 200 + 5 = 30205, which stays distinct while term and class are below 100.
        pro.classId = (pro.currentYear * 10000) + (pro.currentTerm * 100) + pro.currentClass;
        pro.loadPeriodNames();
        pro.bottomInfoText.setText(pro.termNames[pro.currentTerm].replace("*!", ","));
        pro.classNameLabel.setText(pro.classNames[pro.currentClass].replace("*!", ","));

        // Both selections are set to -1 before the reload, so no index from the previous term is
        // carried over.
        pro.selectedAssignmentIndex = -1;
        pro.selectedIndex = -1;
        pro.loadClassData();
        pro.new LoadDataTask().execute("hi", null, null);
        pro.refreshStudentList();
        pro.rebuildGrid(true);
        dialog.dismiss();
    }
}
