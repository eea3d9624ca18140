/*
 * Robolectric tests cover the grading set-up screens: attendance marks, grade colour cut-offs and
 * standards, the grade scale and custom grades, and categories with weighting. Each test opens a
 * screen from the hub or main menu, drives its dialogs and popups through Ui, and checks the
 * comma-joined strings saved in shared preferences. Most stored lists are framed by a blank first
 * and last entry, so a comma typed into a field would split an entry; several tests check that
 * commas are dropped. Keys for one class carry a numeric suffix (0 here, 1 for the second period,
 * 102 for the class the copy tests pick). The helpers at the end open screens through the main
 * menu, add grades and categories through the add dialogs, and run the Copy menu's three pickers
 * in order.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Grading set-up: attendance symbols (Settings), grade colour cut-offs and standards (Settings),
 * the grade scale and custom grades (main menu, Grading options), categories and weighting (main
 * menu, Categories). Class 0 of year 0, term 0 (key 0) is the free class the tests work in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsGradingTest {

    /**
     * Shorthand for the OK button that every dialog in these tests is confirmed with.
     */
    private static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;

    // ---- attendance symbols ----

    @Test
    public void editingAnAttendanceMarkSavesItsSymbolTextAndAbsenceFlag() {
        // Tapping the UA row opens the mark editor, with the symbol field first and the text field
        // second.
        SettingsAttendance screen = Ui.fromHub(SettingsAttendance.class, R.string.CustomizeAttendanceButttonText);
        Ui.tapRow(Ui.find(Ui.root(screen), "UA"));
        List<EditText> f = Ui.fields();
        f.get(0).setText("AB");
        f.get(1).setText("Absent,unexcused");           // a comma would shift the later marks
        // The editor holds exactly one switch, the absence flag; only() fails if there are more,
        // and the tap flips UA's flag from counted to not counted.
        Ui.tap(only(SwitchCompat.class, Ui.dialog().getWindow().getDecorView())); // UA counted as an absence; now not
        Ui.press(POSITIVE);

        // UA's slot, the third entry after the leading blank, now holds AB, while every other
        // symbol is unchanged.
        assertEquals(" ,P,AB,TU,AE,TE,W,E,D,C1,C2,C3,C4, ", Ui.prefs().getString("defaultAttendanceSymbols", ""));
        // The comma typed in the text became a space, so the list still has one entry per mark.
        assertTrue(Ui.prefs().getString("defaultAttendanceText", "").startsWith(" ,Present,Absent unexcused,Unexcused tardy,"));
        // The third flag turned from true to false, and the flags of the other marks are
        // untouched.
        assertEquals(" ,false,false,false,true,false,true,false,false,false,false,false,false, ", Ui.prefs().getString("defaultCountAsAbsence", ""));
        // The list on screen is redrawn with the new symbol and text.
        Ui.find(Ui.root(screen), "AB");
        Ui.find(Ui.root(screen), "Absent unexcused");
    }

    @Test
    public void theMarkDialogClosesTheKeyboardOnCancelAndOnSave() {
        SettingsAttendance screen = Ui.fromHub(SettingsAttendance.class, R.string.CustomizeAttendanceButttonText);
        // The shadow input method manager records whether the soft keyboard is currently shown.
        ShadowInputMethodManager keyboard = Shadows.shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE));
        Ui.tapRow(Ui.find(Ui.root(screen), "UA"));
        // The mark editor opens with the keyboard up.
        assertTrue(keyboard.isSoftInputVisible());
        // Cancel must hide the keyboard as well as close the dialog.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(keyboard.isSoftInputVisible());

        Ui.tapRow(Ui.find(Ui.root(screen), "UA"));
        assertTrue(keyboard.isSoftInputVisible());
        // Saving must hide it too.
        Ui.press(POSITIVE);
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void aMarksColourIsPickedFromThePalette() {
        SettingsAttendance screen = Ui.fromHub(SettingsAttendance.class, R.string.CustomizeAttendanceButttonText);
        // colorViews[2] is the swatch of the third mark, which is UA in the default list.
        Ui.tap(screen.colorViews[2]);
        View grid = Ui.dialog().getWindow().getDecorView();
        // Palette cells are found by their index tag; tapping cell 9 selects it.
        Ui.tap(grid.findViewWithTag(9));
        // The selected cell is marked with an X.
        assertEquals("X", ((TextView) grid.findViewWithTag(9)).getText().toString());
        Ui.press(POSITIVE);

        // Only the third colour index changes, from its default 3 (see the reset defaults) to 9.
        assertEquals("8,0,9,1,5,13,16,17,17,17,17,17,", Ui.prefs().getString("attendanceColorInt", ""));
        // The swatch is repainted with palette entry 9.
        assertEquals(screen.palette[9], ((ColorDrawable) screen.colorViews[2].getBackground()).getColor());
    }

    @Test
    public void theDefaultMarkListSkipsEmptySymbolsAndOffersEmpty() {
        // The third symbol, UA's slot, is stored empty.
        Ui.prefs().edit().putString("defaultAttendanceSymbols", " ,P,,TU,AE,TE,W,E,D,C1,C2,C3,C4, ").commit();
        SettingsAttendance screen = Ui.fromHub(SettingsAttendance.class, R.string.CustomizeAttendanceButttonText);
        View chooser = Ui.find(Ui.root(screen), screen.getString(R.string.DefaultAttendance));

        Ui.tapRow(chooser);
        Ui.pickItem(2); // "Empty", "(P) Present", "(TU) Unexcused tardy", ...: UA is left out
        assertEquals(2, Ui.prefs().getInt("defaultAttendanceIntValue", 0));
        assertEquals("TU", screen.defaultAttendanceLabel.getText().toString());

        Ui.tapRow(chooser);
        Ui.pickItem(0);
        // Picking Empty stores -1 rather than an index into the symbol list.
        assertEquals(-1, Ui.prefs().getInt("defaultAttendanceIntValue", 0));
        // With -1, the label shows the Empty text instead of a symbol.
        assertEquals(screen.getString(R.string.Empty), screen.defaultAttendanceLabel.getText().toString());
    }

    @Test
    public void resetRestoresTheDefaultSymbolsTextsAndColours() {
        // Symbols, texts and colours are all changed first, so the reset has something to undo in
        // each.
        Ui.prefs().edit()
                .putString("defaultAttendanceSymbols", " ,H,AB,TU,AE,TE,W,E,D,C1,C2,C3,C4, ")
                .putString("defaultAttendanceText", " ,Here,Absent,Unexcused tardy,Excused absence,Excused tardy,Withdrawn,Not recorded,Dismissed,Custom 1,Custom 2,Custom 3,Custom 4, ")
                .putString("attendanceColorInt", "1,1,1,1,1,1,1,1,1,1,1,1,").commit();
        SettingsAttendance screen = Ui.fromHub(SettingsAttendance.class, R.string.CustomizeAttendanceButttonText);
        // The edited text shows before the reset, which proves the screen loaded the changed
        // values.
        Ui.find(Ui.root(screen), "Here");

        Ui.menu(screen, R.id.Reset);
        // Reset asks for confirmation, and nothing is restored until OK is pressed.
        Ui.press(POSITIVE);

        // Symbols and texts go back to the string-resource defaults.
        assertEquals(screen.getString(R.string.defaultAttendanceSymbols), Ui.prefs().getString("defaultAttendanceSymbols", ""));
        assertEquals(screen.getString(R.string.defaultAttendanceText), Ui.prefs().getString("defaultAttendanceText", ""));
        // The default colour indices are restored as a fixed list.
        assertEquals("8,0,3,1,5,13,16,17,17,17,17,17,", Ui.prefs().getString("attendanceColorInt", ""));
        Ui.find(Ui.root(screen), "Present");
        // The first swatch is repainted with palette 8, the first entry of that default list.
        assertEquals(screen.palette[8], ((ColorDrawable) screen.colorViews[0].getBackground()).getColor());
    }

    // ---- grade colour cut-offs and standards ----

    @Test
    public void aGradeCutOffIsSavedAndTheBandsRedrawn() {
        // Each band is labelled from its two cut-offs; this row's lower cut-off is 75.
        SettingsGradeSymbols screen = Ui.fromHub(SettingsGradeSymbols.class, R.string.CustomizeGradeTitle);
        Ui.tap(Ui.find(Ui.root(screen), "75% - 85%"));
        Ui.type("70");
        Ui.press(POSITIVE);

        // The second cut-off goes from 75 to 70; the other three stay.
        assertEquals(" ,85,70,60,50, ", Ui.prefs().getString("gradeRangeValues", ""));
        Ui.find(Ui.root(screen), "70% - 85%");
        // The band below shares that cut-off, so its upper bound is redrawn to 70 as well.
        Ui.find(Ui.root(screen), "60% - 70%");
    }

    @Test
    public void cutOffEntriesDropCommasEmptyIsZeroAndTheLowestBandIsFixed() {
        SettingsGradeSymbols screen = Ui.fromHub(SettingsGradeSymbols.class, R.string.CustomizeGradeTitle);
        Ui.tap(Ui.find(Ui.root(screen), ">= 85%"));
        // "9,0" is saved as 90 because the comma is removed before parsing.
        Ui.type("9,0");
        Ui.press(POSITIVE);
        Ui.tap(Ui.find(Ui.root(screen), "60% - 75%"));
        // An empty entry saves as 0.
        Ui.type("");
        Ui.press(POSITIVE);
        // Top 85 became 90 and the third cut-off 60 became 0; the list keeps its positions and is
        // not re-sorted.
        assertEquals(" ,90,75,0,50, ", Ui.prefs().getString("gradeRangeValues", ""));

        // The latest dialog is kept, so the test can prove that tapping the lowest band opens no
        // new one.
        Dialog last = Ui.dialog();
        Ui.tap(Ui.find(Ui.root(screen), "<50%"));
        // The lowest band only shows a toast saying its value cannot be customised.
        assertEquals(screen.getString(R.string.ValueNotCustomizable), ShadowToast.getTextOfLatestToast());
        assertSame("no editor opens", last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStandardIsRenamedAndANonNumericPercentSavedAsZero() {
        SettingsGradeSymbols screen = Ui.fromHub(SettingsGradeSymbols.class, R.string.CustomizeGradeTitle);
        // The Standards row switches the screen to the standards tiles.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.Standards)));
        // Each tile shows name, symbol in brackets and percent on three lines.
        Ui.tap(Ui.find(Ui.root(screen), "Exceeds\n(E)\n100%"));
        List<EditText> f = Ui.fields();
        // The comma here is dropped on save, giving "Mastery top".
        f.get(0).setText("Mastery, top");
        f.get(1).setText("MT");
        // "9x" does not parse, so its percent is saved as 0.
        f.get(2).setText("9x");
        Ui.press(POSITIVE);

        // Standards are stored as name, symbol, percent triples; only the first triple changed.
        assertEquals(" ,Mastery top,MT,0,Meets,M,85,Approaching,A,70,Beginning,B,55,Not yet,N,40, ",
                Ui.prefs().getString("standardValues", ""));
        Ui.find(Ui.root(screen), "Mastery top\n(MT)\n0%");
    }

    // ---- grade scale and custom grades ----

    @Test
    public void customGradesAreAddedSortedByPercentAndDeleted() {
        // Custom grades belong to class key 0, the class the main menu has open.
        GradeScale screen = gradingOptions();
        addCustomGrade(screen, "Good", "80");
        addCustomGrade(screen, "Excellent", "95");
        // Good (80) was added before Excellent (95), yet the list is kept by percent from highest
        // to lowest.
        assertEquals(" ,Excellent,95,Good,80, ", Ui.prefs().getString("customGrades0", ""));
        Ui.find(Ui.root(screen), "95%");

        // Menu button 0 belongs to the first row, Excellent; popup item 1 deletes it.
        Ui.tap(screen.customGradeMenuButtons[0]);
        Ui.popupItem(1);
        assertEquals(" ,Good,80, ", Ui.prefs().getString("customGrades0", ""));
        assertEquals(null, Ui.findOrNull(Ui.root(screen), "Excellent"));
    }

    @Test
    public void aCustomGradeMustNotBeANumberNeedsAPercentAndKeepsItWhole() {
        GradeScale screen = gradingOptions();
        // A symbol that is itself a number is refused with an alert.
        addCustomGrade(screen, "90", "85");
        assertEquals(screen.getString(R.string.CustomGradeNumberAlert), Ui.message());
        // A percent that does not parse is refused with a different alert.
        addCustomGrade(screen, "Fair", "lots");
        assertEquals(screen.getString(R.string.PercentValueNotValid), Ui.message());
        // Neither refusal saved anything, so the key still reads as the empty framed list.
        assertEquals(" , ", Ui.prefs().getString("customGrades0", " , "));
        // "72.9" is cut to 72, not rounded, and the comma in the symbol is dropped.
        addCustomGrade(screen, "Fair, ok", "72.9");
        assertEquals(" ,Fair ok,72, ", Ui.prefs().getString("customGrades0", ""));
    }

    @Test
    public void choosingStandardsIsSavedPerClassAndHidesCustomGrades() {
        GradeScale screen = gradingOptions();
        // Popup item 1 of the grading-system button selects standards for this class only.
        Ui.tap(screen.gradingSystemButton);
        Ui.popupItem(1);
        assertTrue(Ui.prefs().getBoolean("standardEnabled0", false));
        // With standards on, the custom grades section is replaced by a not-available notice.
        Ui.find(Ui.root(screen), screen.getString(R.string.CustomGradesNotAvailableForStandards));
        Ui.tap(screen.gradingSystemButton);
        // Item 0 switches back to custom grades and clears the per-class flag.
        Ui.popupItem(0);
        assertFalse(Ui.prefs().getBoolean("standardEnabled0", true));
    }

    @Test
    public void theGradeScaleIsSwitchedOnExtendedInOrderAndShortened() {
        // the scale entry reads the device's keyboard setting
        Settings.Secure.putString(Ui.app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
        GradeScale screen = gradingOptions();
        // The Grade scale row switches the screen from custom grades to the scale view.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.GradeScale)));
        // The top grade is shown bounded above by infinity, from its cut-off of 97.
        Ui.find(Ui.root(screen), "97%  \u2264  A+  \u2264  \u221e  ");

        Ui.tap(screen.useScaleSwitch);
        // Turning the scale on saves a flag followed by symbol and lower-bound pairs, from A+ at
        // 97 down to F at 0.
        assertEquals(" ,true,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ",
                Ui.prefs().getString("gradeScale0", ""));

        Ui.tap(screen.addGradeButton);
        List<EditText> f = Ui.fields();
        f.get(0).setText("E");
        f.get(1).setText("55");
        Ui.press(POSITIVE);
        // E at 55 is inserted between D- at 60 and F at 0, in order of percent.
        assertTrue(Ui.prefs().getString("gradeScale0", ""), Ui.prefs().getString("gradeScale0", "").endsWith(",D-,60,E,55,F,0, "));
        // A band's upper bound is the next higher grade's cut-off, here D- at 60.
        Ui.find(Ui.root(screen), "55% \u2264 E < 60%");

        // Menu button 1 belongs to A, the second grade; popup item 0 edits it, and its percent
        // field shows 93.
        Ui.tap(screen.scaleMenuButtons[1]);
        Ui.popupItem(0);
        f = Ui.fields();
        assertEquals("93", f.get(1).getText().toString());
        // The scale keeps decimals, unlike custom grades, which keep whole numbers.
        f.get(1).setText("92.5");
        Ui.press(POSITIVE);
        Ui.find(Ui.root(screen), "92.5% \u2264 A < 97%");

        // Popup item 1 on the first grade deletes A+, so the saved list now starts at A with 92.5.
        Ui.tap(screen.scaleMenuButtons[0]);
        Ui.popupItem(1);
        assertTrue(Ui.prefs().getString("gradeScale0", ""), Ui.prefs().getString("gradeScale0", "").startsWith(" ,true,A,92.5,A-,90,"));
    }

    @Test
    public void customGradesAndTheScaleAreCopiedFromAnotherClassOrRefusedWhenItHasNone() {
        // Only class key 102 holds data; the copy tests pick it as the source.
        Ui.prefs().edit()
                .putString("customGrades102", " ,Top,90,Pass,50, ")
                .putString("gradeScale102", " ,true,Hi,80,Lo,0, ").commit();
        GradeScale screen = gradingOptions();

        copyFrom(screen, 0, 1, 2); // year 1, term 2, period 3 = key 102
        // The copy replaces class 0's custom grades with the source's list exactly.
        assertEquals(" ,Top,90,Pass,50, ", Ui.prefs().getString("customGrades0", ""));
        Ui.find(Ui.root(screen), "Top");
        // Term item 1 leads to a class with no custom grades, so the copy is refused with a
        // message.
        copyFrom(screen, 0, 1, 1);
        assertEquals(screen.getString(R.string.ClassHasNoCustomGrades), Ui.message());

        // Switching to the scale view makes the same Copy menu copy the grade scale instead.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.GradeScale)));
        copyFrom(screen, 0, 1, 2);
        assertEquals(" ,true,Hi,80,Lo,0, ", Ui.prefs().getString("gradeScale0", ""));
        // The copied list starts with true, so the scale switch turns on with it.
        assertTrue(screen.useScaleSwitch.isChecked());
    }

    // ---- categories and weighting ----

    @Test
    public void categoriesAreAddedRenamedEverywhereAndDeleted() {
        CategoriesAndWeightingNew screen = categories();
        Ui.prefs().edit().putString("Acat0", " ,Tests,Tests, ").commit(); // the demo class's two assignments, back to back
        // Categories go on first, since weighting is refused without them.
        Ui.tap(screen.categoriesSwitch);
        Ui.tap(screen.weightingSwitch);
        assertTrue(Ui.prefs().getBoolean("categoryEnabled0", false));
        assertTrue(Ui.prefs().getBoolean("weightingEnabled0", false));

        addCategory(screen, "Tests", "60");
        addCategory(screen, "Quizzes", "40");
        // Categories are saved as name and weight pairs, in the order they were added.
        assertEquals("  ,Tests,60,Quizzes,40, ", Ui.prefs().getString("w0", ""));

        // Popup item 0 on the first category renames it.
        Ui.tap(screen.menuIcons[0]);
        Ui.popupItem(0);
        Ui.type("Exams");
        Ui.press(POSITIVE);
        assertEquals("  ,Exams,60,Quizzes,40, ", Ui.prefs().getString("w0", ""));
        // The rename also rewrites every assignment that used the old name.
        assertEquals(" ,Exams,Exams, ", Ui.prefs().getString("Acat0", ""));

        // Popup item 1 on the second category deletes Quizzes.
        Ui.tap(screen.menuIcons[1]);
        Ui.popupItem(1);
        assertEquals(" ,Exams,60, ", Ui.prefs().getString("w0", ""));
        Ui.find(Ui.root(screen), "Exams");
        assertEquals(null, Ui.findOrNull(Ui.root(screen), "Quizzes"));
    }

    @Test
    public void weightingNeedsCategoriesAndAnInvalidWeightIsZero() {
        CategoriesAndWeightingNew screen = categories();
        // With categories off, the weighting switch does not stay on and nothing is saved as
        // enabled.
        Ui.tap(screen.weightingSwitch);
        assertFalse(screen.weightingSwitch.isChecked());
        assertFalse(Ui.prefs().getBoolean("weightingEnabled0", true));

        Ui.tap(screen.categoriesSwitch);
        Ui.tap(screen.weightingSwitch);
        // An empty weight is saved as 0.
        addCategory(screen, "Labs", "");
        assertEquals("  ,Labs,0, ", Ui.prefs().getString("w0", ""));

        Ui.tap(screen.categoriesSwitch); // off: weighting goes off too
        assertFalse(screen.weightingSwitch.isChecked());
        assertFalse(Ui.prefs().getBoolean("weightingEnabled0", true));
    }

    @Test
    public void categoriesAreCopiedFromAnotherClassOrRefusedWhenItHasNone() {
        // Class key 102 is again the copy source.
        Ui.prefs().edit().putString("w102", " ,Homework,30,Tests,70, ").commit();
        CategoriesAndWeightingNew screen = categories();
        copyFrom(screen, 0, 1, 2);
        // Copying replaces class 0's weight list with the source's string as stored.
        assertEquals(" ,Homework,30,Tests,70, ", Ui.prefs().getString("w0", ""));
        Ui.find(Ui.root(screen), "Homework");
        copyFrom(screen, 0, 1, 1);
        // A source class with no categories is refused with a message.
        assertEquals(screen.getString(R.string.ClassHasNoCategories), Ui.message());
    }

    @Test
    public void aStandardsClassLinksToGradingOptionsAndHelpLinksToTheVideo() {
        Ui.prefs().edit().putBoolean("standardEnabled0", true).commit();
        CategoriesAndWeightingNew screen = categories();
        // With standards on, the categories screen shows a notice and a link to grading options.
        Ui.find(Ui.root(screen), screen.getString(R.string.StandardsEnabledMessage));
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.MenuGradeOptions)));
        Intent grading = Ui.nextStarted(screen);
        assertEquals(GradeScale.class.getName(), grading.getComponent().getClassName());
        // The link opens grading options on the same year, term and class, all 0 here.
        assertEquals(0, grading.getIntExtra("currentYearInt", -1));
        assertEquals(0, grading.getIntExtra("currentTermInt", -1));
        assertEquals(0, grading.getIntExtra("currentClassInt", -1));

        Ui.menu(screen, R.id.Help);
        // The Help menu offers a tutorial row that starts a view intent.
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.YouTubeTutorial)));
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(screen).getAction());
    }

    @Test
    public void theClassPickersSwitchToThatClassesGradingAndCategories() {
        // Class key 1, the second period, gets its own grades, categories and enabled flag.
        Ui.prefs().edit()
                .putString("customGrades1", " ,Star,99, ")
                .putString("w1", " ,Essays,100, ")
                .putBoolean("categoryEnabled1", true).commit();
        GradeScale grading = gradingOptions();
        Ui.tap(grading.classButton);
        // Item 1 of the class popup is Period 2, and the screen reloads with that class's custom
        // grades.
        Ui.popupItem(1);
        assertEquals("Period 2", grading.classButton.getText().toString());
        Ui.find(Ui.root(grading), "Star");

        CategoriesAndWeightingNew categories = categories();
        Ui.tap(categories.classSelector);
        // The categories screen switches class the same way and loads class 1's enabled flag and
        // list.
        Ui.popupItem(1);
        Ui.find(Ui.root(categories), "Essays");
        assertTrue(categories.categoriesSwitch.isChecked());
        // A null weight leaves the weight field alone, and the added category is saved with weight
        // 0.
        addCategory(categories, "Labs", null);
        assertEquals("  ,Essays,100,Labs,0, ", Ui.prefs().getString("w1", ""));
    }

    // ---- helpers ----

    private static GradeScale gradingOptions() {
        // Grading options is reached the way a user reaches it: main menu, then the started
        // intent.
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.GradingOptions);
        return Ui.open(GradeScale.class, Ui.started(main, GradeScale.class));
    }

    private static CategoriesAndWeightingNew categories() {
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.Categories);
        return Ui.open(CategoriesAndWeightingNew.class, Ui.started(main, CategoriesAndWeightingNew.class));
    }

    private static void addCustomGrade(GradeScale screen, String symbol, String percent) {
        Ui.tap(screen.addGradeButton);
        List<EditText> f = Ui.fields();
        f.get(0).setText(symbol);
        f.get(1).setText(percent);
        Ui.press(POSITIVE);
    }

    private static void addCategory(CategoriesAndWeightingNew screen, String name, String weight) {
        // The first child of the floating button layout is the add-category button.
        Ui.tap(screen.fabLayout.getChildAt(0));
        List<EditText> f = Ui.fields();
        f.get(0).setText(name);
        if (weight != null) f.get(1).setText(weight); // the weight field shows only with weighting on
        Ui.press(POSITIVE);
    }

    /** Menu Copy, then the year, term and class picked from the three lists. */
    private static void copyFrom(Activity screen, int year, int term, int period) {
        Ui.menu(screen, R.id.Copy);
        Ui.pickItem(year);
        Ui.pickItem(term);
        Ui.pickItem(period);
    }

    /**
     * Fails unless the view tree holds exactly one view of the type, then returns it.
     */
    private static <T extends View> T only(Class<T> type, View root) {
        List<T> out = Ui.all(root, type);
        assertEquals(1, out.size());
        return out.get(0);
    }
}
