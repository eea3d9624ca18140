/*
 * Robolectric tests that drive the main activity through its per-student jobs on the two-student
 * demo class. They check the intents it starts, the student list it writes to shared preferences
 * and the rows it redraws. Every test gets its activity from start(), which reuses the attendance
 * tests' launch. Several tests write preferences and then call start() again so a new activity
 * reloads them. The helpers find the dice view, read the name the random-student dialog shows,
 * fire student action-bar items through the activity's own callback, and read one comma-separated
 * field of a saved student record.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The main screen's student jobs on the demo class: Emma Brown (1001) and Liam Garcia (1002).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStudentsTest {

    @Before
    public void setUp() {
        // Runs every paused AsyncTask on the calling thread, so work the screen hands to a task
        // has finished before the next assertion reads preferences or views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void reportIconOpensTheStudentsProgressReport() {
        TeacherAidePro main = start();

        // The first cell icon belongs to row 0, so the report intent must carry index 0, the key
        // built from first name, last name and id, and the attendance mode the grid starts in.
        Ui.tap(main.cellIcons[0]);

        Intent i = Ui.nextStarted(main);
        assertEquals(ProgressReport.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("currentStudent", -1));
        assertEquals("EmmaBrown1001", i.getStringExtra("studentString"));
        assertEquals("Attendance", i.getStringExtra("mode"));
    }

    @Test
    public void randomStudentCallsEachStudentOnceUntilTheListIsReset() {
        TeacherAidePro main = start();

        // With two students, two picks in a row must name different students, and each student's
        // entry in assignmentWeights then holds the called marker.
        Ui.tap(dice(main));
        String first = called(main);
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Next
        String second = called(main);
        assertNotEquals(first, second);
        assertEquals("called", main.assignmentWeights[0]);
        assertEquals("called", main.assignmentWeights[1]);

        // everyone called: the next pick starts a new round
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Once both students are marked, a further pick still shows a student instead of stopping,
        // and that dialog's negative button leads to the random-pick settings.
        assertNotNull(called(main));
        Ui.press(DialogInterface.BUTTON_NEGATIVE); // Settings
        assertEquals(SettingsRandomOptions.class.getName(), Ui.nextStarted(main).getComponent().getClassName());

        // A long tap on the dice opens the reset prompt; confirming it writes the available marker
        // back for both students.
        Ui.longTap(dice(main));
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Reset
        assertEquals("available", main.assignmentWeights[0]);
        assertEquals("available", main.assignmentWeights[1]);
    }

    @Test
    public void sortMenuReordersAndSavesTheClass() {
        TeacherAidePro main = start();

        Ui.tap(main.classroomLayout);
        // Popup item 4 puts male students before female ones, so the second student moves to row
        // 0; the saved list keeps its blank first and last fields around the first,last,id,status
        // groups.
        Ui.popupItem(4); // Gender: M before F
        assertEquals(" ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals("Liam Garcia", main.studentNameViews[0].getText().toString());
        // The score cells move with their student, so row 0 now shows that student's attendance
        // mark.
        assertEquals("P", main.scoreViews[0][0].getText().toString());

        // in the assignments view the sixth entry sorts by average, highest first: Emma 65%, Liam 50%
        Ui.tap((View) Ui.find(main.bottomAppBar, main.getString(R.string.Assignments2)).getParent());
        Ui.tap(main.classroomLayout);
        // In this view item 5 puts the first student, with the higher average, back on top, and
        // row 0 shows that student's first score as points over the maximum.
        Ui.popupItem(5);
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals("Emma Brown", main.studentNameViews[0].getText().toString());
        assertEquals("7 / 10", main.scoreViews[0][0].getText().toString());
    }

    @Test
    public void selectedStudentsCanBeMailed() {
        TeacherAidePro main = start();

        // Tapping two cells selects both rows; the action mode title is the number of selected
        // students.
        Ui.tap(main.cellFrames[0]);
        Ui.tap(main.cellFrames[1]);
        assertEquals("2", main.actionMode.getTitle().toString());

        action(main, R.id.SendEmailBCC);
        // Items 0 and 1 tick students and parents; the BCC text lists each student's address
        // followed by that student's parent addresses, in class order, with a semicolon after
        // every address.
        Ui.pickItem(0); // Students
        Ui.pickItem(1); // Parents
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = Ui.nextStarted(main);
        // The started intent is a chooser, so the real send intent is read from its EXTRA_INTENT
        // extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("emma.brown@example.com;sarah.brown@example.com;liam.garcia@example.com;maria.garcia@example.com;",
                mail.getStringArrayExtra(Intent.EXTRA_BCC)[0]);
    }

    @Test
    public void aSelectedStudentMovesDownTheList() {
        TeacherAidePro main = start();

        Ui.tap(main.cellFrames[0]);
        // Moving row 0 down swaps it with row 1 in the saved list and in the grid; the selection
        // flag moves with the student to index 1.
        action(main, R.id.MoveDown);

        assertEquals(" ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals("Emma Brown", main.studentNameViews[1].getText().toString());
        assertEquals("UA", main.scoreViews[1][0].getText().toString());
        assertTrue(main.studentFlags[1]);

        action(main, R.id.MoveDown);
        // The selected student is now last, so a second move down is refused with a toast and the
        // order stays as it is.
        assertEquals(main.getString(R.string.LastStudentWarning), ShadowToast.getTextOfLatestToast());

        // The selection is still on the same student, so moving up restores the original order.
        action(main, R.id.MoveUp);
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
    }

    @Test
    public void aSelectedStudentsReportAndTextMessage() {
        TeacherAidePro main = start();

        Ui.tap(main.cellFrames[0]);
        // The text message keeps the action mode open, so the report action can use the same
        // selection; the report closes it, leaving actionMode null.
        action(main, R.id.SendSMS);
        Intent sms = Ui.nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550101", sms.getDataString());               // Emma's own phone

        action(main, R.id.ProgressReport);
        Intent report = Ui.nextStarted(main);
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        assertEquals("EmmaBrown1001", report.getStringExtra("studentString"));
        assertNull(main.actionMode);
    }

    @Test
    public void manageStudentsRowOfTheAddMenuOpensTheClassList() {
        TeacherAidePro main = start();

        Ui.tap(main.manageStudentsPanel);
        // The intent is only started after a short delay on the main looper; advancing the looper
        // by 50 ms lets it run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        Intent i = Ui.nextStarted(main);
        assertEquals(ManageStudentList.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("currentClass", -1));
        assertEquals("Period 1", i.getStringExtra("className"));
    }

    @Test
    public void anEmptyClassCopiesItsStudentsFromThePreviousTerm() {
        start();
        // Setting currentMP to 1 moves the screen to the next term, where the class has no
        // students, so the reloaded activity shows the import prompt.
        Ui.prefs().edit().putString("cn0", " ,Algebra,,,,,,,,,,,,,,,,,,,, ").putInt("currentMP", 1).commit();
        TeacherAidePro main = start();
        assertEquals(0, main.studentCount);

        // The name column shows the prompt in upper case, so the label is looked up upper-cased.
        Ui.tap(Ui.find(main.nameColumn, main.getString(R.string.ImportStudentsFromPreviousTerm).toUpperCase()));
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Import

        // Import copies the term-0 list unchanged under classStudentNames100, copies the class
        // name into cn1, and redraws two rows with the first student on top.
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames100", null));
        assertTrue(Ui.prefs().getString("cn1", "").startsWith(" ,Algebra,"));
        assertEquals(2, main.studentCount);
        assertEquals("Algebra", main.classNameLabel.getText().toString());
        assertEquals("Emma Brown", main.studentNameViews[0].getText().toString());
    }

    @Test
    public void randomStudentIsSpokenAloud() {
        TeacherAidePro main = start();
        // Request code 1200 with CHECK_VOICE_DATA_PASS reports that speech data is present; idling
        // lets the activity finish setting up main.tts before the dice is tapped.
        main.onActivityResult(1200, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null); // speech data found
        Ui.idle();

        Ui.tap(dice(main));
        assertEquals(called(main), shadowOf(main.tts).getLastSpokenText());

        // With speakFirstNameOnly set, only the text before the first space of the shown name is
        // spoken; start() rebuilds the activity so the flag is read.
        Ui.prefs().edit().putBoolean("speakFirstNameOnly", true).commit();
        main = start();
        main.onActivityResult(1200, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        Ui.tap(dice(main));
        assertEquals(called(main).split(" ")[0], shadowOf(main.tts).getLastSpokenText());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void calledStudentsStayCalledAfterTheScreenCloses() {
        start();
        // the hourly backup (and its save) has just run
        Ui.prefs().edit().putLong("lastBackupTimeMS", System.currentTimeMillis()).commit();
        // A separate controller is built so the test can drive pause, stop and destroy on this
        // activity itself.
        ActivityController<TeacherAidePro> c = Robolectric.buildActivity(TeacherAidePro.class).setup();

        Ui.tap(dice(c.get()));
        String first = called(c.get());
        // Closing the screen must persist the pick: field 11 of the called student's saved record
        // reads called afterwards.
        c.pause().stop().destroy();

        assertEquals("called", field(first, 11));
        TeacherAidePro main = start();
        Ui.tap(dice(main));
        // A fresh activity reloads that marker, so its first pick names the other student.
        assertNotEquals(first, called(main));

        Ui.longTap(dice(main));
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Reset
        // Reset writes available into field 11 of both saved records, not only into the in-memory
        // array.
        assertEquals("available", field("Emma Brown", 11));
        assertEquals("available", field("Liam Garcia", 11));
    }

    @Test
    public void randomStudentSkipsAbsentAndInactiveStudents() {
        start();
        // The first student's attendance string ends in UA, which the reloaded screen treats as
        // absent, so three picks in a row all name the other student.
        Ui.prefs().edit().putString("attendance0EmmaBrown1001", " ,P,UA, ").commit();
        TeacherAidePro main = start();
        for (int i = 0; i < 3; i++) {
            Ui.tap(dice(main));
            assertEquals("Liam Garcia", called(main));
        }

        // With both students marked absent, a pick only shows the all-absent toast.
        Ui.prefs().edit().putString("attendance0LiamGarcia1002", " ,P,AE, ").commit();
        main = start();
        Ui.tap(dice(main));
        assertEquals(main.getString(R.string.AllStudentsAbsent), ShadowToast.getTextOfLatestToast());

        // Clearing the second student's absence while saving that student as inactive leaves
        // nobody to pick, which gives a different toast from the all-absent case.
        Ui.prefs().edit().putString("attendance0LiamGarcia1002", " ,P,P, ")
                .putString("classStudentNames0", " ,Emma,Brown,1001,active,Liam,Garcia,1002,inactive, ").commit();
        main = start();
        Ui.tap(dice(main));
        assertEquals(main.getString(R.string.NoStudentAvailable), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** A field of a student's saved record ("year0" + first + last + id). */
    private static String field(String name, int index) {
        // Only the two demo names map to a record key; any other name reads the second student's
        // record. Index 0 of the split is the leading blank field.
        String key = name.equals("Emma Brown") ? "year0EmmaBrown1001" : "year0LiamGarcia1002";
        return Ui.prefs().getString(key, "").split(",")[index];
    }

    private static TeacherAidePro start() {
        return MainScreenAttendanceTest.start();
    }

    private static View dice(TeacherAidePro main) {
        // Taps go to the logo image's parent container, which is the dice control the tests use.
        return (View) main.logoImage.getParent();
    }

    /** The name the random-student dialog shows. */
    private static String called(TeacherAidePro main) {
        Dialog d = Ui.dialog();
        List<String> shown = Ui.texts(d.getWindow().getDecorView());
        // Returns the first shown text equal to one of the two demo names, and fails listing
        // everything shown when neither appears.
        for (String s : shown) if (s.equals("Emma Brown") || s.equals("Liam Garcia")) return s;
        throw new AssertionError("no student shown in " + shown);
    }

    /** Taps an item of the student action bar. */
    private static void action(TeacherAidePro main, int id) {
        MenuItem item = main.actionMode.getMenu().findItem(id);
        // Invokes the action mode callback directly instead of tapping a menu view, then idles so
        // work the action posts has run.
        main.actionModeCallback.onActionItemClicked(main.actionMode, item);
        Ui.idle();
    }
}
