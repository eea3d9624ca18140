/*
 * Switches back to year 0. It saves currentYear 0, recomputes classId, reloads the term, period
 * and class data, redraws the screen and dismisses the dialog.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ResetYearListener implements View.OnClickListener {
    private final TeacherAidePro app;
    private final Dialog dialog;

    public ResetYearListener(TeacherAidePro app, Dialog dialog) {
        this.app = app;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        app.addButton.show();
        app.clearSelectedStudents();
        app.currentYear = 0;
        app.prefsEditor.putInt("currentYear", 0);
        app.prefsEditor.commit();
        app.invalidateOptionsMenu();
        app.updateLockIcons();
        // classId is currentYear*10000 + currentTerm*100 + currentClass; for example, term 1 and
        // class 3 give 103. It must be computed after currentYear is reset and before
        // loadClassData.
        app.classId = app.currentYear * 10000 + app.currentTerm * 100 + app.currentClass;
        app.loadTermNames();
        app.loadPeriodNames();
        // With year 0, yearNames[0] is shown; the term and class labels turn stored "*!" markers
        // back into commas.
        app.nameLabel.setText(app.yearNames[app.currentYear]);
        app.bottomInfoText.setText(app.termNames[app.currentTerm].replace("*!", ","));
        app.classNameLabel.setText(app.classNames[app.currentClass].replace("*!", ","));
        app.loadClassData();
        app.new LoadDataTask().execute("hi", null, null);
        app.refreshStudentList();
        app.rebuildGrid(true);
        dialog.dismiss();
    }
}
