/*
 * Robolectric tests open the Assignments view of the main screen on the demo class. They check
 * score and comment entry, the single-assignment view, standards marks, sorting, auto fill,
 * clipboard import, the PDF report and deletion, as well as the rules for averages, Premium and
 * typed labels. Each test starts fresh through assignments(), which taps the Assignments tile, and
 * then asserts both the saved comma lists and the visible labels. A student's scores are one list
 * under as0 plus the student key, with one slot per assignment in creation order, between a
 * leading and a trailing space slot.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The main screen's assignment jobs on the demo class: Quiz 1 and Homework 1, 10 points each; Emma
 * Brown has 7 and 6, Liam Garcia 10 and ABSENT.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenGradesTest {

    /**
     * Student keys join first name, last name and id, and the score and comment keys append them
     * to their class prefix.
     */
    private static final String EMMA = "EmmaBrown1001";
    private static final String LIAM = "LiamGarcia1002";

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work inline, so saves and reloads finish before each assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
        // the device's keyboard, which the score editor asks for
        Settings.Secure.putString(Ui.app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
    }

    @Test
    public void enteringPointsScoresSavesThemAndUpdatesTheAverages() {
        TeacherAidePro main = assignments();

        Ui.tap(main.scoreViews[0][1]);
        // Replaces Emma's Homework 1 score of 6 with 9.
        Ui.type("9");
        Ui.fields().get(1).setText("Late, but good");
        Ui.press(DialogInterface.BUTTON_NEUTRAL); // Next: saves, then opens the next student
        // Comments are kept in a comma list, so the comma in the text is saved as *! and turned
        // back into a comma for display.
        assertEquals(" ,7,9, ", Ui.prefs().getString("as0" + EMMA, null));
        assertEquals(" ,,Late*! but good, ", Ui.prefs().getString("assignmentCom0" + EMMA, null));
        assertEquals("9 / 10", main.scoreViews[0][1].getText().toString());
        assertEquals("Late, but good", main.commentViews[0][1].getText().toString());
        // The label is the missing count followed by the average: (7 + 9) / (10 + 10) = 80%.
        assertEquals("0  80% ", main.firstNameViews[0].getText().toString());

        // Next left the editor open on Liam's Homework 1, so 8 replaces his ABSENT.
        Ui.type("8");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,10,8, ", Ui.prefs().getString("as0" + LIAM, null));
        // (10 + 8) / 20 = 90%, with no missing mark left.
        assertEquals("0  90% ", main.firstNameViews[1].getText().toString());
    }

    @Test
    public void tappingAnAssignmentCommentEditsIt() {
        TeacherAidePro main = assignments();

        // Row 1, column 0 is the comment cell for Liam's Quiz 1.
        Ui.tap(main.cellBorders[1][0]);
        Ui.type("Retake, Friday");
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        // Only the Quiz 1 slot is filled, and the Homework 1 slot stays empty.
        assertEquals(" ,Retake*! Friday,, ", Ui.prefs().getString("assignmentCom0" + LIAM, null));
        assertEquals("Retake, Friday", main.commentViews[1][0].getText().toString());
    }

    @Test
    public void singleAssignmentViewShowsAnotherAssignment() {
        start();
        Ui.prefs().edit().putBoolean("useScrollView", false).commit();
        // assignments() starts the screen again, so it is built with the scroll view off and shows
        // a single assignment, the newest.
        TeacherAidePro main = assignments();
        assertEquals("Homework 1", main.columnTitleViews[0].getText().toString());
        assertEquals("6 / 10", main.scoreViews[0][0].getText().toString());

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(0); // Show another assignment
        Ui.pickItem(1); // listed newest first: Quiz 1

        // Index 0 is Quiz 1, the first assignment created.
        assertEquals(0, main.selectedAssignmentIndex);
        assertEquals("Quiz 1", main.columnTitleViews[0].getText().toString());
        assertEquals("7 / 10", main.scoreViews[0][0].getText().toString());
        // A score entered now goes to the assignment on screen, Quiz 1, and Liam's ABSENT on
        // Homework 1 is left as it was.
        enterScore(main, 1, 0, "4");
        assertEquals(" ,4,ABSENT, ", Ui.prefs().getString("as0" + LIAM, null));
    }

    @Test
    public void standardsClassGradesFromTheStandardsMenu() {
        start();
        // Turns on standards grading for class 0 before the screen is rebuilt.
        Ui.prefs().edit().putBoolean("standardEnabled0", true).commit();
        TeacherAidePro main = assignments();

        Ui.tap(main.scoreViews[1][1]);
        Ui.popupItem(0); // Exceeds

        assertEquals(" ,10,S1, ", Ui.prefs().getString("as0" + LIAM, null));
        // The stored code S1 is shown by its label, not by the code.
        assertEquals("Exceeds", main.scoreViews[1][1].getText().toString());
        // only standards marks count: S1 is worth 100
        assertEquals("0  100% ", main.firstNameViews[1].getText().toString());
    }

    @Test
    public void sortingByAnAssignmentPutsTheHighestGradeFirst() {
        TeacherAidePro main = assignments();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(1); // Sort students by grade

        // Liam's 10 beats Emma's 7 on Quiz 1, so the saved roster itself is rewritten in that
        // order and the rows follow it.
        assertEquals(" ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals("Liam Garcia", main.studentNameViews[0].getText().toString());
        assertEquals("10 / 10", main.scoreViews[0][0].getText().toString());
    }

    @Test
    public void autoFillFillsOnlyEmptyScores() {
        start();
        // Leaves one gap per student: Liam's Homework 1 and Emma's Quiz 1.
        Ui.prefs().edit().putString("as0" + LIAM, " ,10,, ").putString("as0" + EMMA, " ,,6, ").commit();
        TeacherAidePro main = assignments();

        Ui.tap(main.columnLayouts[1]);
        Ui.popupItem(2); // Auto fill
        Ui.pickItem(1); // Max points
        // Max points fills only Liam's empty Homework 1 with its maximum of 10, and Emma's 6
        // stays.
        assertEquals(" ,10,10, ", Ui.prefs().getString("as0" + LIAM, null));
        assertEquals(" ,,6, ", Ui.prefs().getString("as0" + EMMA, null));

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(2);
        Ui.pickItem(0); // Custom value
        Ui.type("8.5");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The custom value reaches only Emma's empty Quiz 1, and Liam's 10 is not overwritten.
        assertEquals(" ,8.5,6, ", Ui.prefs().getString("as0" + EMMA, null));
        assertEquals(" ,10,10, ", Ui.prefs().getString("as0" + LIAM, null));
        assertEquals("8.5 / 10", main.scoreViews[0][0].getText().toString());
    }

    @Test
    public void importingScoresFromTheClipboardMatchesStudentsByNameAndId() {
        TeacherAidePro main = assignments();
        // a field past the fourth is left out
        Ui.clipboard("Liam\tGarcia\t1002\tMissing\nEmma\tBrown\t1001\t9\nNo\tOne\t9999\t4\tlate");

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3); // Import scores
        Ui.pickItem(0); // Import from clipboard

        // Rows are split on tabs into first name, last name, id and score. Emma's 9 replaces her
        // 7, and the row for id 9999 matches no student and writes nothing.
        assertEquals(" ,9,6, ", Ui.prefs().getString("as0" + EMMA, null));
        // The typed label Missing is saved as the MISSING code.
        assertEquals(" ,MISSING,ABSENT, ", Ui.prefs().getString("as0" + LIAM, null));
        assertEquals("9 / 10", main.scoreViews[0][0].getText().toString());
        assertEquals("Missing", main.scoreViews[1][0].getText().toString());
        // MISSING and ABSENT both count as missing and as zero: 2 missing, 0 / 20 = 0%.
        assertEquals("2  0% ", main.firstNameViews[1].getText().toString());
    }

    @Test
    public void assignmentReportIsAPdfOpenedInAViewer() throws Exception {
        TeacherAidePro main = assignments();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(4); // Assignment report
        Ui.idle();

        Intent view = Ui.nextStarted(main);
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file name joins the class name and the assignment title with an underscore, and the
        // file is read back from the PDF folder of the app's external files directory.
        assertEquals("Period 1_Quiz 1.pdf", view.getData().getLastPathSegment());
        String text = Ui.pdfText(new File(main.getExternalFilesDir(null), "PDF/Period 1_Quiz 1.pdf"));
        // The extracted text is passed as the assert message, so a failure shows what the PDF
        // holds.
        assertTrue(text, text.contains("Period 1: Quiz 1"));
        // The 1.5 is the deviation divided over both scores: sqrt((1.5² + 1.5²) / 2) = 1.5.
        assertTrue(text, text.contains("Emma") && text.contains("7 / 10") && text.contains("10 / 10"));
        // the statistics of the two scores: median and mean 8.5 points, standard deviation 1.5
        assertTrue(text, text.contains("8.50") && text.contains("1.50"));
    }

    @Test
    public void deletingAnAssignmentDropsItsColumnEverywhere() {
        TeacherAidePro main = assignments();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(5); // Delete assignment
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        // Deleting Quiz 1 leaves one assignment and removes slot 0 from the title, maximum point
        // and score lists alike.
        assertEquals(1, main.assignmentCount2);
        assertEquals(" ,Homework 1, ", Ui.prefs().getString("title0", null));
        assertEquals(" ,10, ", Ui.prefs().getString("mxp0", null));
        assertEquals(" ,6, ", Ui.prefs().getString("as0" + EMMA, null));
        assertEquals(" ,ABSENT, ", Ui.prefs().getString("as0" + LIAM, null));
        assertEquals("Homework 1", main.columnTitleViews[0].getText().toString());
        // Emma's average is now 6 / 10 = 60%.
        assertEquals("0  60% ", main.firstNameViews[0].getText().toString());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void studentLabelsShowTheMissingCountThenTheAverageWithItsLetterOrNA() {
        start();
        // Sets a grade scale from A at 90 down to F at 0, with categories and weights Quiz 75 and
        // Homework 25, and assigns Quiz 1 and Homework 1 to those categories in order.
        Ui.prefs().edit().putString("gradeScale0", " ,true,A,90,B,80,C,70,D,60,F,0, ")
                .putBoolean("categoryEnabled0", true).putBoolean("weightingEnabled0", true)
                .putString("w0", " ,Quiz,75,Homework,25, ").putString("Acat0", " ,Quiz,Homework, ").commit();
        TeacherAidePro main = assignments();

        // Emma: 7/10 at 75% plus 6/10 at 25% = 67.5; Liam: 10/10 at 75% plus ABSENT (missing, 0) at 25% = 75
        assertEquals("0  67.5%  D ", main.firstNameViews[0].getText().toString());
        // 67.5 is at least 60 but under 70, so Emma gets D; 75 is at least 70, so Liam gets C.
        assertEquals("1  75%  C ", main.firstNameViews[1].getText().toString());

        // nothing that counts: no average
        Ui.prefs().edit().putBoolean("categoryEnabled0", false).putString("as0" + LIAM, " ,EXEMPT,EXEMPT, ").commit();
        main = assignments();
        // With both of Liam's scores EXEMPT nothing counts, so his label shows no missing mark and
        // N/A.
        assertEquals("0  N/A ", main.firstNameViews[1].getText().toString());
    }

    @Test
    public void reportsAndImportOfOtherClassesNeedPremium() {
        start();
        // Makes class 1 current with one student, Ann Lee, one attendance date and one assignment,
        // so the reports have data but the class is not the free one.
        Ui.prefs().edit().putInt("currentPeriod", 1).putString("classStudentNames1", " ,Ann,Lee,7,active, ")
                .putString("date1", " ,1500000000000, ").putString("attendance1AnnLee7", " ,P, ")
                .putString("attendanceCom1AnnLee7", " ,, ").putString("title1", " ,Test, ").putString("mxp1", " ,10, ")
                .putString("Adate1", " ,1500000000000, ").putString("Acat1", " ,, ").putString("as1AnnLee7", " ,5, ").commit();
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3); // Attendance report
        // The attendance report is refused for class 1 without Premium.
        assertEquals(main.getString(R.string.NeedSubscriptionForReport), Ui.message());

        main = assignments();
        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3); // Import scores
        assertEquals(main.getString(R.string.ImportingGradesSubscriptionAlert), Ui.message());
        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(4); // Assignment report
        assertEquals(main.getString(R.string.NeedSubscriptionForReport), Ui.message());
        // No viewer or other activity is started after the refusal.
        assertEquals(null, Ui.nextStarted(main));
    }

    @Test
    public void scoreEditorStoresTypedLabelsAsCodes() {
        TeacherAidePro main = assignments();

        Ui.tap(main.scoreViews[0][0]);
        // Opens the label list of the score editor.
        Ui.tap(Ui.moreButton());
        Ui.popupItem(0); // Missing, the first code when the class has no custom grades
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // An empty entry clears Emma's Homework 1 score of 6.
        enterScore(main, 0, 1, "");
        assertEquals(" ,MISSING,, ", Ui.prefs().getString("as0" + EMMA, null));
        assertEquals("Missing", main.scoreViews[0][0].getText().toString());
        // MISSING counts as one missing mark scored as zero, and the blank homework does not
        // count: 0 / 10 = 0%.
        assertEquals("1  0% ", main.firstNameViews[0].getText().toString());

        enterScore(main, 1, 0, "1,000");
        // The thousands separator is stripped, so 1,000 is saved as 1000.
        assertEquals(" ,1000,ABSENT, ", Ui.prefs().getString("as0" + LIAM, null));
        enterScore(main, 1, 1, main.getString(R.string.ExemptValue));
        // The typed exempt label is saved as the EXEMPT code.
        assertEquals(" ,1000,EXEMPT, ", Ui.prefs().getString("as0" + LIAM, null));
    }

    @Test
    public void importRefusesRowsThatAreNotFourColumns() {
        TeacherAidePro main = assignments();
        Ui.clipboard("9\n10");

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3);
        Ui.pickItem(0);

        // Each line holds one field instead of four, so the import stops with the format message
        // and Emma's 7 and 6 stay.
        assertEquals(main.getString(R.string.ImportScoresFormatMessage), Ui.message());
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0" + EMMA, null));
    }

    // ---------------------------------------------------------------- helpers

    private static TeacherAidePro start() {
        return MainScreenAttendanceTest.start();
    }

    /** Starts the main screen and taps the Assignments tile. */
    private static TeacherAidePro assignments() {
        TeacherAidePro main = start();
        // The tile is found by its label text, and the label's parent is the view that is tapped.
        Ui.tap((View) Ui.find(main.bottomAppBar, main.getString(R.string.Assignments2)).getParent());
        return main;
    }

    private static void enterScore(TeacherAidePro main, int row, int col, String typed) {
        // Taps one score cell, types into its editor and confirms with the positive button.
        Ui.tap(main.scoreViews[row][col]);
        Ui.type(typed);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }
}
