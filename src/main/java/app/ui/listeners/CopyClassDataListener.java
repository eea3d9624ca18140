/*
 * Copies the current class's data from the previous term's keys into the current class's keys. The
 * data covers the class name, student names, seating coordinates and templates, the three enabled
 * flags, the "w" data, custom grades and the grade scale. Reads use the local classId, and writes
 * use app.classId through prefsEditor. All edits are then committed by commitAndCreateLoadTask,
 * whose task is started before the student list and grid are rebuilt.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class CopyClassDataListener implements DialogInterface.OnClickListener {
    private final TeacherAidePro app;

    public CopyClassDataListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] classNameParts;
        int year = app.currentYear;
        int term = app.currentTerm;
        int classIndex = app.currentClass;
        // Same class in the previous term
        int classId = (term - 1) * 100 + year * 10000 + classIndex;
        String namesKey = "cn";
        // The names list is keyed by year*100 + term - 1, which is 301 in the example. Entry 0 is
        // a placeholder, so the class is found at classIndex + 1.
        classNameParts = TextBuilders.getSplitString("cn", term - 1 + (year * 100), app.prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // The name is copied only when the previous term has one; otherwise the current name is
        // kept.
        if (!classNameParts[classIndex + 1].equals("")) {
            app.classNames[classIndex] = classNameParts[classIndex + 1];
            app.classNameLabel.setText(app.classNames[classIndex].replace("*!", ","));
            // The rebuilt list starts from " " and appends each of the 20 classNames after a
            // comma, so classNames must hold at least 20 entries. At j 20 it is stored under the
            // current year*100 + term index.
            String nameString = " ";
            int j = 0;
            while (true) {
                if (j >= 20) {
                    TextBuilders.putConcatString(nameString, ", ", app.prefsEditor, TextBuilders.concatIndex(namesKey, app.currentYear * 100 + app.currentTerm));
                    break;
                }
                nameString = TextBuilders.newBuilderPair(nameString, ",").append(app.classNames[j]).toString();
                ++j;
            }
        }
        String namesString = TextBuilders.getIndexedString("classStudentNames", classId, app.prefs, " , ");
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), app.classId, app.prefsEditor, namesString);
        String seatCoordinates = TextBuilders.getIndexedString("seatCoordinates", classId, app.prefs, " , ");
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("seatCoordinates"), app.classId, app.prefsEditor, seatCoordinates);
        // Optional entries are copied only when their source key exists, so a missing source
        // leaves the target as it was.
        if (app.prefs.contains("seatCoordinatesTwo" + classId)) {
            String seatCoordinatesTwo = TextBuilders.getIndexedString("seatCoordinatesTwo", classId, app.prefs, " , ");
            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("seatCoordinatesTwo"), app.classId, app.prefsEditor, seatCoordinatesTwo);
        }
        if (app.prefs.contains("seatingChartTemplateInt" + classId)) {
            int intInt = app.prefs.getInt("seatingChartTemplateInt" + classId, 0);
            app.prefsEditor.putInt(TextBuilders.newBuilderWith("seatingChartTemplateInt").append(app.classId).toString(), intInt);
        }
        if (app.prefs.contains("seatingChartTemplateIntTwo" + classId)) {
            app.prefsEditor.putInt(TextBuilders.newBuilderWith("seatingChartTemplateIntTwo").append(app.classId).toString(), app.prefs.getInt("seatingChartTemplateIntTwo" + classId, 0));
        }
        // The flags are always written, so a source with no flag sets the target to false.
        boolean standardEnabled = app.prefs.getBoolean("standardEnabled" + classId, false);
        app.prefsEditor.putBoolean(TextBuilders.newBuilderWith("standardEnabled").append(app.classId).toString(), standardEnabled);
        boolean weightingEnabled = app.prefs.getBoolean("weightingEnabled" + classId, false);
        app.prefsEditor.putBoolean(TextBuilders.newBuilderWith("weightingEnabled").append(app.classId).toString(), weightingEnabled);
        boolean categoryEnabled = app.prefs.getBoolean("categoryEnabled" + classId, false);
        app.prefsEditor.putBoolean(TextBuilders.newBuilderWith("categoryEnabled").append(app.classId).toString(), categoryEnabled);
        String stringW = TextBuilders.getIndexedString("w", classId, app.prefs, " , ");
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("w"), app.classId, app.prefsEditor, stringW);
        if (app.prefs.contains("customGrades" + classId)) {
            String customGrades = TextBuilders.getIndexedString("customGrades", classId, app.prefs, " , ");
            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("customGrades"), app.classId, app.prefsEditor, customGrades);
        }
        if (app.prefs.contains("gradeScale" + classId)) {
            String gradeScale = TextBuilders.getIndexedString("gradeScale", classId, app.prefs, " , ");
            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("gradeScale"), app.classId, app.prefsEditor, gradeScale);
        }
        // Every prefsEditor write above is committed here, and the load task is started before the
        // redraw.
        TextBuilders.commitAndCreateLoadTask(app.prefsEditor, app, app, null).execute("hi", null, null);
        app.refreshStudentList();
        app.rebuildGrid(true);
    }
}
