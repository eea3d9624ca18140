/*
 * Robolectric tests drive the main screen through its class switcher, the year-and-term dialog and
 * the one-day-at-a-time attendance view. Each test checks both the visible widgets and the saved
 * preference values. Every test starts a fresh screen through MainScreenAttendanceTest.start, and
 * background tasks run inline so the asserts can follow the taps directly. The class ids asserted
 * here fit year index × 10000 + term index × 100 + period index.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Switching the main screen to another class, year or term, and showing one day at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenClassTest {

    @Before
    public void setUp() {
        // Makes AsyncTask work run on the calling thread at once, so data loaded after a tap is
        // already in place when the next assert runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Clears the entitlement that some tests set to Premium, so it cannot carry into later
        // tests in the same run.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void classButtonSwitchesToTheChosenClassAndTheLockIconsFollow() {
        TeacherAidePro main = start();
        // Records the first class's seat icon before switching, so it can be compared after
        // switching back.
        int free = shadowDrawable(main.seatIcon);

        Ui.tap((View) main.classNameLabel.getParent());
        // Popup items are zero-based, so item 1 saves currentPeriod 1, which is class id 1 in year
        // 0, term 0.
        Ui.popupItem(1); // Period 2

        assertEquals(1, Ui.prefs().getInt("currentPeriod", -1));
        assertEquals(1, main.classId);
        assertEquals("Period 2", main.classNameLabel.getText().toString());
        assertEquals(0, main.studentCount);
        assertEquals("(0 students)", main.classSubtitleText.getText().toString());
        // only the first class is free: seats and groups show a lock
        assertEquals(R.drawable.vector_lock_closed, shadowDrawable(main.seatIcon));
        assertEquals(R.drawable.vector_lock_closed, shadowDrawable(main.groupIcon));

        Ui.tap((View) main.classNameLabel.getParent());
        Ui.popupItem(0);
        // Back on the first class, the two demo students reload and the seat icon returns to the
        // unlocked resource.
        assertEquals(2, main.studentCount);
        assertEquals("Emma Brown", main.studentNameViews[0].getText().toString());
        assertEquals(free, shadowDrawable(main.seatIcon));
        assertEquals(R.drawable.vector_seat, free);
    }

    @Test
    public void yearAndTermDialogSwitchesYearAndTerm() {
        // Premium makes the tap open the year and term dialog; without it the tap shows a
        // subscription alert, as the rules test below checks.
        Purchases.setTestActiveEntitlement("Premium");
        TeacherAidePro main = start();

        Ui.tap((View) main.nameLabel.getParent());
        Ui.tap(Ui.find(yearTermDialog(), "Year 2"));
        assertEquals(1, Ui.prefs().getInt("currentYear", -1));
        // Year 2 opens on term index 0 and period 0: 1 × 10000 = 10000.
        assertEquals(10000, main.classId);
        assertEquals("Year 2", main.nameLabel.getText().toString());
        assertEquals(0, main.studentCount);

        Ui.tap((View) main.nameLabel.getParent());
        Ui.tap(Ui.find(yearTermDialog(), "Term 3"));
        assertEquals(2, Ui.prefs().getInt("currentMP", -1));
        // Term index 2 in year index 1: 10000 + 2 × 100 = 10200.
        assertEquals(10200, main.classId);
        assertEquals("Term 3", main.bottomInfoText.getText().toString());

        Ui.tap((View) main.nameLabel.getParent());
        Ui.tap(Ui.find(yearTermDialog(), "Year 1"));
        assertEquals(0, Ui.prefs().getInt("currentYear", -1));
        // The chosen term is kept when the year changes back: 0 × 10000 + 2 × 100 = 200.
        assertEquals(200, main.classId);
    }

    @Test
    public void termNamesGearOpensTheTermSettings() {
        Purchases.setTestActiveEntitlement("Premium");
        TeacherAidePro main = start();

        Ui.tap((View) main.nameLabel.getParent());
        View changeTerm = Ui.find(yearTermDialog(), main.getString(R.string.ChangeTerm));
        // The gear is the second child of the row that holds the Change term label, and the
        // settings screen receives the current year index.
        Ui.tap(((android.view.ViewGroup) changeTerm.getParent()).getChildAt(1));

        Intent i = Ui.nextStarted(main);
        assertEquals(SettingsTermNames.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("currentYear", -1));
    }

    @Test
    public void singleDayViewStepsThroughTheDaysAndShowsAnotherDate() {
        start();
        // The setting is written between two starts, so the second screen is built in single-day
        // mode.
        Ui.prefs().edit().putBoolean("useScrollView", false).commit();
        TeacherAidePro main = start();

        // the newest day is shown: Emma P, Liam TE
        assertEquals(1, main.selectedIndex);
        assertEquals("P", main.scoreViews[0][0].getText().toString());
        Ui.tap(main.headerLayout2); // previous day
        assertEquals("UA", main.scoreViews[0][0].getText().toString());
        assertEquals("Sick", main.commentViews[0][0].getText().toString());
        Ui.tap(main.contentLayout); // next day
        assertEquals("TE", main.scoreViews[1][0].getText().toString());

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(0); // Show another date
        Ui.pickItem(1); // listed newest first: the first day
        assertEquals(0, main.selectedIndex);
        assertEquals("UA", main.scoreViews[0][0].getText().toString());

        // a mark set here lands on the shown day
        Ui.longTap(main.scoreViews[1][0]);
        // A student's attendance is one comma list with a slot per date, oldest first, so the
        // change lands in the first slot while the newest day keeps TE.
        assertEquals(" ,UA,TE, ", Ui.prefs().getString("attendance0LiamGarcia1002", null));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void otherYearsAndTermsNeedPremiumOrSavedData() {
        TeacherAidePro main = start();

        Ui.tap((View) main.nameLabel.getParent());
        // Without Premium and with no other saved roster, the tap only shows the subscription
        // alert.
        assertEquals(main.getString(R.string.YearAndTermSubscriptionAlert), Ui.message());

        // a roster saved in a later term of this year opens the term choice
        Ui.prefs().edit().putString("classStudentNames200", " ,Ann,Lee,7,active, ").commit();
        Ui.tap((View) main.nameLabel.getParent());
        Dialog d = Ui.dialog();
        // Key suffix 200 is year 0, term index 2, so the dialog offers the term choice but no
        // other year.
        assertTrue(Ui.texts(d.getWindow().getDecorView()).contains("Term 3"));
        assertTrue(!Ui.texts(d.getWindow().getDecorView()).contains("Year 2"));
    }

    @Test
    public void aLargeGridWarnsAboutMemoryAtMostEveryTenDays() {
        start();
        StringBuilder names = new StringBuilder(" ,");
        StringBuilder dates = new StringBuilder(" ,");
        // Adds 21 active students, each with first name S and with the loop index as both last
        // name and id.
        for (int i = 0; i < 21; i++) names.append("S,").append(i).append(",").append(i).append(",active,");
        // Adds 100 dates one day (86,400,000 ms) apart, which gives 21 × 100 = 2,100 cells in
        // class 1.
        for (int d = 0; d < 100; d++) dates.append(1500000000000L + d * 86400000L).append(",");
        Ui.prefs().edit().putString("classStudentNames1", names + " ").putString("date1", dates + " ").commit();
        TeacherAidePro main = start();

        Ui.tap((View) main.classNameLabel.getParent());
        Ui.popupItem(1); // 21 students x 100 days
        assertEquals(main.getString(R.string.ScrollViewMemoryAlertMessage), Ui.message());
        Ui.press(android.content.DialogInterface.BUTTON_NEUTRAL); // Scroll setting
        assertEquals(SettingsDisplayOptions.class.getName(), Ui.nextStarted(main).getComponent().getClassName());

        // After switching away and back to the large class, the last dialog is still the same
        // object, so the warning is not raised a second time so soon.
        Ui.tap((View) main.classNameLabel.getParent());
        Ui.popupItem(0);
        Dialog last = Ui.dialog();
        Ui.tap((View) main.classNameLabel.getParent());
        Ui.popupItem(1);
        assertTrue(last == Ui.dialog());
    }

    // ---------------------------------------------------------------- helpers

    private static TeacherAidePro start() {
        return MainScreenAttendanceTest.start();
    }

    private static View yearTermDialog() {
        // Returns the decor view of the dialog window, so the year and term labels can be found by
        // their text.
        return Ui.dialog().getWindow().getDecorView();
    }

    private static int shadowDrawable(ImageView v) {
        // Returns the drawable resource id that the icon was created from, read through
        // Robolectric's shadow, so icons can be compared as resource ids.
        return org.robolectric.Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
