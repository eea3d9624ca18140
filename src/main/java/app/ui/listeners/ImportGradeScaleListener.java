/*
 * Copies data from the class picked in the dialog into the current class key: custom grades when
 * mode is "grades", the grade scale otherwise. If the source has nothing stored, it shows an alert
 * and the target is left as it was. It then commits and refreshes the screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.GradeScale;
import com.apps.ips.teacheraidepro3.R;

public class ImportGradeScaleListener implements DialogInterface.OnClickListener {
    private final GradeScale scale;
    private final int index;
    private final int section;

    public ImportGradeScaleListener(GradeScale scale, int index, int section) {
        this.scale = scale;
        this.index = index;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The source key comes from section, index and which through scaleAddInt.
        // CopyCategoriesListener passes the first dialog's pick as section.
        int copyClass = TextBuilders.scaleAddInt(section, 100, index * 10000, which);
        // Any mode other than "grades" takes the grade-scale branch.
        if (scale.mode.equals("grades")) {
            String customGrades = TextBuilders.getIndexedString("customGrades", copyClass, scale.prefs, "");
            // The empty default stands for nothing stored, which triggers the alert instead of a
            // write.
            if (!customGrades.equals("")) {
                SharedPreferences.Editor editor = scale.prefsEditor;
                TextBuilders.putBuiltString(TextBuilders.newBuilderWith("customGrades"), scale.classKey, editor, customGrades);
            } else {
                scale.showAlert(scale.getString(R.string.Alert), scale.getString(R.string.ClassHasNoCustomGrades));
            }
        } else {
            String gradeScale = TextBuilders.getIndexedString("gradeScale", copyClass, scale.prefs, "");
            if (!gradeScale.equals("")) {
                SharedPreferences.Editor editor = scale.prefsEditor;
                TextBuilders.putBuiltString(TextBuilders.newBuilderWith("gradeScale"), scale.classKey, editor, gradeScale);
            } else {
                scale.showAlert(scale.getString(R.string.Alert), scale.getString(R.string.ClassHasNoGradeScale));
            }
        }
        // The commit runs on both branches, even after an alert, and comes before refreshContent
        // redraws from the preferences.
        scale.prefsEditor.commit();
        scale.refreshContent();
    }
}
