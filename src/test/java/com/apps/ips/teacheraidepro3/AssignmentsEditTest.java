/*
 * Robolectric tests that start from the main screen, open EditAssignment through addNewColumn,
 * fill it in and save, then check the strings written under keys ending in 0. They cover sorting
 * by due date with the scores moving along with their columns. They also cover copying to another
 * class with attendance and inactive students, keeping the attendance choice across recreation,
 * and the checks and dialogs that stop a save. The lists follow the app's form: entries between a
 * leading " ," and a trailing " ", with "*!" for a comma and "#!" for a line break.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

/** Adding an assignment from the main screen (EditAssignment for result 50). */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsEditTest {

    @Test
    public void addSavesTheAssignmentInDateOrderAndReturnsItsColumn() {
        TeacherAidePro main = assignmentsScreen();
        // Category weights are stored as name and weight pairs, and enabling categories makes the
        // category a required field.
        Ui.prefs().edit().putBoolean("categoryEnabled0", true).putString("w0", " ,Tests,60,Homework,40, ").commit();
        main.addNewColumn(); // the "+" button, past the licence check
        Intent start = Ui.nextStarted(main);
        EditAssignment edit = Ui.open(EditAssignment.class, start);

        edit.titleField.setText("Test 1, part A");
        edit.descriptionField.setText("Units 1\nand 2");
        Ui.tap(edit.dateView);
        Ui.pickDate(2020, Calendar.JANUARY, 15);
        assertEquals("Jan 15, Wed", edit.dateView.getText().toString());
        Ui.tap(edit.categoryView);
        Ui.popupItem(0);
        edit.maxPointsField.setText("20");
        Ui.menu(edit, R.id.Save);

        // the oldest date sorts first, and the students' scores move with their columns
        assertEquals(" ,Test 1*! part A,Quiz 1,Homework 1, ", Ui.prefs().getString("title0", ""));
        // The line break in the description is stored as "#!", and the two older assignments get
        // blank descriptions and categories.
        assertEquals(" ,Units 1#!and 2,,, ", Ui.prefs().getString("Adescription0", ""));
        assertEquals(" ,20,10,10, ", Ui.prefs().getString("mxp0", ""));
        assertEquals(" ,Tests,,, ", Ui.prefs().getString("Acat0", ""));
        Calendar due = Calendar.getInstance();
        // Adate holds milliseconds here, and index 1 is the new first assignment, so only its
        // calendar day is checked.
        due.setTimeInMillis(Long.parseLong(Ui.prefs().getString("Adate0", "").split(",")[1]));
        assertEquals(List.of(2020, Calendar.JANUARY, 15), List.of(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH)));
        // Because the new column comes first, each student gains a blank score at index 1 and the
        // old scores shift right.
        assertEquals(" ,,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        assertEquals(" ,,10,ABSENT, ", Ui.prefs().getString("as0LiamGarcia1002", ""));

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // visAssignmentInt is the saved assignment's position after sorting; receiving it moves
        // the main screen's selection from 2 to 0.
        assertEquals(0, result.getIntExtra("visAssignmentInt", -1));
        main.selectedAssignmentIndex = 2;
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, result);
        assertEquals(0, main.selectedAssignmentIndex);
    }

    @Test
    public void addCopiesToTheTickedClassesAndMarksThoseAbsentThatDay() {
        TeacherAidePro main = assignmentsScreen();
        // Class 1 gets one active and one inactive student. Each demo day, held in milliseconds,
        // is divided by 1000 and given ".5", so 1578000000000 becomes "1578000000.5".
        String[] days = Ui.prefs().getString("date0", "").split(",");
        // the days stored in seconds, with a decimal point
        Ui.prefs().edit().putString("classStudentNames1", " ,Ann,Lee,2001,active,Bob,Ray,2002,inactive, ")
                .putString("date0", " ," + Long.parseLong(days[1]) / 1000 + ".5," + Long.parseLong(days[2]) / 1000 + ".5, ").commit();
        main.addNewColumn();
        EditAssignment edit = Ui.open(EditAssignment.class, Ui.nextStarted(main));
        edit.titleField.setText("Lab");
        edit.maxPointsField.setText("5");
        // the attendance days are listed newest first: on the first day Emma was UA, Liam P
        Ui.tap(edit.attendanceDateView);
        Ui.pickItem(1);
        assertTrue(edit.attendanceCheckBox.isChecked());
        Ui.tap(edit.copyClassesView);
        Ui.pickItem(0);
        // Item 0 of the class list is the other class, which shows as "Period 2" once confirmed.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Period 2", edit.copyClassesView.getText().toString());
        Ui.menu(edit, R.id.Save);

        // due today, so after the demo's two assignments
        assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("visAssignmentInt", -1));
        assertEquals(" ,Quiz 1,Homework 1,Lab, ", Ui.prefs().getString("title0", ""));
        // Emma, marked UA that day, gets ABSENT in the new third column, while Liam, marked
        // present, stays blank.
        assertEquals(" ,7,6,ABSENT, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        assertEquals(" ,10,ABSENT,, ", Ui.prefs().getString("as0LiamGarcia1002", ""));
        // the copy: inactive students are exempt
        assertEquals(" ,Lab, ", Ui.prefs().getString("title1", ""));
        assertEquals(" ,5, ", Ui.prefs().getString("mxp1", ""));
        assertEquals(" ,, ", Ui.prefs().getString("as1AnnLee2001", ""));
        assertEquals(" ,EXEMPT, ", Ui.prefs().getString("as1BobRay2002", ""));
    }

    @Test
    public void thePickedAttendanceDayOutlastsARotation() {
        TeacherAidePro main = assignmentsScreen();
        main.addNewColumn();
        // The controller is kept so the activity can be recreated as it would be on rotation.
        ActivityController<EditAssignment> screen = Robolectric.buildActivity(EditAssignment.class, Ui.nextStarted(main)).setup();
        Ui.tap(screen.get().attendanceDateView);
        Ui.pickItem(1);                               // the first day: Emma UA
        // recreate destroys and rebuilds the activity, and the save below still marks Emma absent,
        // so the picked day was restored.
        EditAssignment edit = screen.recreate().get();
        edit.titleField.setText("Lab");
        edit.maxPointsField.setText("5");
        Ui.menu(edit, R.id.Save);
        assertEquals(" ,7,6,ABSENT, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
    }

    @Test
    public void saveAsksForTitleCategoryAndPointsFirst() {
        TeacherAidePro main = assignmentsScreen();
        Ui.prefs().edit().putBoolean("categoryEnabled0", true).commit();
        main.addNewColumn();
        ActivityController<EditAssignment> screen = Robolectric.buildActivity(EditAssignment.class, Ui.nextStarted(main)).setup();
        EditAssignment edit = screen.get();

        // Each save stops at the first missing field, in the order title, category, points.
        Ui.menu(edit, R.id.Save);
        assertAlert(edit, R.string.setAssignmentTitleMessage);
        edit.titleField.setText("Lab");
        Ui.menu(edit, R.id.Save);
        assertAlert(edit, R.string.SetAssignmentCategoryMessage);
        // no categories yet: the alert offers the categories screen; back from it, they are offered
        Ui.tap(edit.categoryView);
        assertAlert(edit, R.string.NoCategoriesEntered);
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(CategoriesAndWeightingNew.class.getName(), Ui.nextStarted(edit).getComponent().getClassName());
        Ui.prefs().edit().putString("w0", " ,Labs,100, ").commit();
        // The activity is walked back to the foreground, as on return from the categories screen,
        // so the new w0 list is read.
        screen.pause().stop().restart().start().resume();
        Ui.tap(edit.categoryView);
        Ui.popupItem(0);
        Ui.menu(edit, R.id.Save);
        assertAlert(edit, R.string.EnterPointsFirst);
        // None of the failed saves changed the stored titles.
        assertEquals(" ,Quiz 1,Homework 1, ", Ui.prefs().getString("title0", ""));

        // the help overlay, and a tap hides it
        Ui.menu(edit, R.id.Help);
        assertTrue(Ui.texts(edit.helpOverlay).contains(edit.getString(R.string.addAssignmentHelpText)));
        Ui.tap(edit.helpOverlay);
        assertEquals(View.GONE, edit.helpOverlay.getVisibility());

        // back asks before it discards
        edit.onBackPressed();
        // Back first shows a dialog; only its positive button finishes the screen, and still
        // nothing is saved.
        assertFalse(edit.isFinishing());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(" ,Quiz 1,Homework 1, ", Ui.prefs().getString("title0", ""));

        // under standards grading the points are fixed at 100
        Ui.prefs().edit().putBoolean("standardEnabled0", true).commit();
        main.addNewColumn();
        EditAssignment standards = Ui.open(EditAssignment.class, Ui.nextStarted(main));
        assertEquals("100", standards.maxPointsField.getText().toString());
        assertFalse(standards.maxPointsField.isEnabled());
    }

    /**
     * Passes only while a dialog is showing whose text includes the given string resource.
     */
    private static void assertAlert(EditAssignment edit, int message) {
        assertTrue(Ui.dialog().isShowing());
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains(edit.getString(message)));
    }

    private static TeacherAidePro assignmentsScreen() {
        TeacherAidePro main = Ui.startMain();
        Ui.tap((View) Ui.find(Ui.root(main), "Assignments").getParent());
        return main;
    }
}
