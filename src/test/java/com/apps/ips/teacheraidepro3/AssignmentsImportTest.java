/*
 * Opens the import screen with a rubric passed as the "rubricData" extra, picks the first class,
 * saves, and checks what is appended to that class's preference lists. The expected lists show
 * class 0 already holding two assignments with scores after startMain. The second test shows that
 * a class with categories enabled refuses to save until a category is picked.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Importing a rubric's scores as a new assignment of a class (ImportAssignmentsCSVAuto, extra "rubricData"). */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsImportTest {

    // title, points, a header line, then one row per student: number, first, last, id, score
    private static final String RUBRIC = "Essay, draft\n20\n#,First,Last,ID,Score\n"
            + "1,Liam,Garcia,1002,18\n2,Emma,Brown,1001,15\n3,Zoe,Stone,1003,";

    @Test
    public void importAppendsTheAssignmentAndEachMatchedStudentsScore() {
        Ui.startMain();
        ImportAssignmentsCSVAuto screen = Ui.open(ImportAssignmentsCSVAuto.class, new Intent().putExtra("rubricData", RUBRIC));
        // Step two stays hidden until a class is chosen.
        assertEquals(View.GONE, screen.stepTwoRow.getVisibility());
        Ui.tap(screen.selectClassButton);
        Ui.pickItem(0);
        assertEquals(View.VISIBLE, screen.stepTwoRow.getVisibility());
        // Class 0 has categories off here, so there is no category to pick.
        assertEquals(View.GONE, screen.categoryButton.getVisibility());
        Ui.tap(screen.saveToButton);
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        // The comma in the rubric title is stored as "*!" because commas separate list items.
        assertEquals(" ,Quiz 1,Homework 1,Essay*! draft, ", Ui.prefs().getString("title0", ""));
        assertEquals(" ,10,10,20, ", Ui.prefs().getString("mxp0", ""));
        assertEquals(" ,,,, ", Ui.prefs().getString("Acat0", ""));
        // " ,d1,d2,d3, " splits into five pieces, so there is one date for each of the three
        // assignments.
        assertEquals(4, Ui.prefs().getString("Adate0", "").split(",").length - 1);
        // Rubric rows are matched to students by ID. The row whose ID is in no class adds nothing.
        assertEquals(" ,7,6,15, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        assertEquals(" ,10,ABSENT,18, ", Ui.prefs().getString("as0LiamGarcia1002", ""));
        assertTrue(screen.isFinishing());
        // After saving, the screen finishes and the app restarts from its splash screen.
        assertEquals(SplashActivity.class.getName(), Ui.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aClassWithCategoriesNeedsOneChosen() {
        Ui.startMain();
        Ui.prefs().edit().putBoolean("categoryEnabled0", true).putString("w0", " ,Tests,60,Essays,40, ").commit();
        ImportAssignmentsCSVAuto screen = Ui.open(ImportAssignmentsCSVAuto.class, new Intent().putExtra("rubricData", RUBRIC));
        Ui.tap(screen.selectClassButton);
        Ui.pickItem(0);
        assertEquals(View.VISIBLE, screen.categoryButton.getVisibility());
        Ui.tap(screen.saveToButton);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Saving without a category shows this message and writes nothing, as the unchanged title
        // list confirms.
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains(screen.getString(R.string.SetAssignmentCategoryMessage)));
        assertEquals(" ,Quiz 1,Homework 1, ", Ui.prefs().getString("title0", ""));

        Ui.tap(screen.categoryButton);
        // Item 1 is the second category in w0, "Essays".
        Ui.pickItem(1);
        Ui.tap(screen.saveToButton);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,,,Essays, ", Ui.prefs().getString("Acat0", ""));
    }
}
