/*
 * Opens one assignment's detail screen from the main grid and checks its text, score editing and
 * the edit round trip, all through preferences. viewDetails gets there through the main screen's
 * menus, and score drives the per-student dialog and reports what it first showed. The seeded
 * class holds Quiz 1 and Homework 1, with the two students' scores in that column order.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** One assignment's details and scores (ViewAssignment), from the main screen's column menu. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsViewTest {

    @Before
    public void tasksRunInline() {
        // AsyncTasks run on the calling thread, so the screen has finished loading when its views
        // are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void viewDetailsShowsTheAssignmentAndEachStudentsScore() {
        ViewAssignment view = viewDetails("Homework 1");
        List<String> shown = Ui.texts(view.contentLayout);
        // The due date comes next and is skipped by the subList below.
        assertEquals("Title: Homework 1", shown.get(0));
        // then the due date, then: ABSENT counts in no average
        assertEquals(List.of("Max points: 10", "Category: ", "Description: ", "Average: 60%", "Edit assignment",
                "Emma Brown", "6", "Liam Garcia", "Absent"), shown.subList(2, shown.size()));
    }

    @Test
    public void tappingAStudentEditsTheScore() {
        ViewAssignment view = viewDetails("Homework 1");
        // The dialog opens showing the stored score.
        assertEquals("6", score(view, "Emma Brown", "8.5"));
        // Homework 1 is the second column, so only the second score changes.
        assertEquals(" ,7,8.5, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        // ABSENT still counts nowhere, so the average is 8.5 of 10.
        assertTrue(Ui.texts(view.contentLayout).contains("Average: 85%"));
    }

    @Test
    public void typedScoresAreStoredInTheirFixedForms() {
        ViewAssignment view = viewDetails("Quiz 1");
        // The custom grade is added after the screen opened, yet "Good" is accepted below.
        Ui.prefs().edit().putString("customGrades0", " ,Good,80, ").commit();
        score(view, "Emma Brown", "Missing");
        score(view, "Liam Garcia", "Exempt");
        // Typed words in any case are stored as the fixed upper-case symbols.
        assertEquals(" ,MISSING,6, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        assertEquals(" ,EXEMPT,ABSENT, ", Ui.prefs().getString("as0LiamGarcia1002", ""));
        // Stored symbols are shown back in their readable form.
        assertEquals("Missing", score(view, "Emma Brown", "Absent"));
        assertEquals("Absent", score(view, "Emma Brown", "Good"));
        assertEquals("Good", score(view, "Emma Brown", "1,000"));
        // The grouping comma in "1,000" is dropped and the number is stored plainly.
        assertEquals(" ,1000,6, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        // a comma-decimal device: typed 7,5 is stored 7.5 and shown 7,5
        Locale before = Locale.getDefault();
        try {
            // German formatting uses a comma as the decimal mark.
            Locale.setDefault(Locale.GERMANY);
            score(view, "Emma Brown", "7,5");
            assertEquals(" ,7.5,6, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
            // Stored 7.5 is shown in the device's form.
            assertEquals("7,5", score(view, "Emma Brown", "7,5"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void editAssignmentSavesTheDetailsAndReloads() {
        ViewAssignment view = viewDetails("Homework 1");
        Ui.tap(Ui.find(view.contentLayout, "Edit assignment"));
        Intent start = Ui.nextStarted(view);
        // EditAssignment is built from the intent the view started, as the app would start it.
        EditAssignment edit = Ui.open(EditAssignment.class, start);
        assertEquals("Homework 1", edit.titleField.getText().toString());
        assertEquals("10", edit.maxPointsField.getText().toString());
        edit.titleField.setText("Homework A");
        edit.maxPointsField.setText("12");
        Ui.tap(edit.dateView);
        // A date earlier than Quiz 1's moves this assignment to the first column. Every list,
        // scores included, is reordered with it, so " ,7,6, " becomes " ,6,7, ".
        Ui.pickDate(2020, Calendar.JANUARY, 15);
        Ui.menu(edit, R.id.Save);

        // now the oldest, so first
        assertEquals(" ,Homework A,Quiz 1, ", Ui.prefs().getString("title0", ""));
        assertEquals(" ,12,10, ", Ui.prefs().getString("mxp0", ""));
        assertEquals(" ,6,7, ", Ui.prefs().getString("as0EmmaBrown1001", ""));
        Intent result = shadowOf(edit).getResultIntent();
        // The result carries the assignment's new index, 0.
        assertEquals(0, result.getIntExtra("assignmentInt", -1));
        // Delivering the result makes the view reload the moved assignment.
        shadowOf(view).receiveResult(start, Activity.RESULT_OK, result);
        List<String> shown = Ui.texts(view.contentLayout);
        assertEquals("Title: Homework A", shown.get(0));
        // 6 of the new 12 points is 50 percent.
        assertTrue(shown.toString(), shown.containsAll(List.of("Max points: 12", "Average: 50%", "Emma Brown", "6", "Absent")));
    }

    /** Taps a student's row, types a score and saves it; returns what the dialog showed first. */
    private static String score(ViewAssignment view, String student, String typed) {
        // The row, not the name label, takes the tap, so its parent is tapped.
        Ui.tap((View) Ui.find(view.contentLayout, student).getParent());
        EditText input = Ui.fields().get(0);
        String shown = input.getText().toString();
        input.setText(typed);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    /** Taps an assignment's column header on the main screen and picks "View details". */
    private static ViewAssignment viewDetails(String title) {
        TeacherAidePro main = Ui.startMain();
        // Switches the main grid to the assignments view.
        Ui.tap((View) Ui.find(Ui.root(main), "Assignments").getParent());
        Ui.tap((View) Ui.find(Ui.root(main), title).getParent());
        // The first popup item is "View details".
        Ui.popupItem(0);
        return Ui.open(ViewAssignment.class, Ui.nextStarted(main));
    }
}
