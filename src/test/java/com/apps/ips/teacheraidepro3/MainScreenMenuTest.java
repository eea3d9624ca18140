/*
 * Robolectric tests drive the main screen of the demo class through its options menu, bottom-bar
 * tiles and pause lifecycle, checking which intent each action starts and which files and
 * preferences it writes. Most tests open the screen with MainScreenAttendanceTest.start and read
 * results through Ui helpers such as the next started intent. Setup makes async tasks run inline,
 * so background work has finished before the assertions. Teardown resets the test entitlement, the
 * cloud root property and the cloud stub, which would otherwise carry into later tests. The backup
 * tests keep an ActivityController from firstStart so they can pause the screen.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import stubs.cloud.CloudServer;

/**
 * The main screen's options menu, bottom-bar tiles, class notes popup, theme, sharing and the
 * automatic backup, on the demo class (year 0, term 0, class 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest {

    /**
     * Gives the cloud stub a fresh directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the Dropbox and Drive test sets this; in every other test it stays null, hence the
     * check in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Running each AsyncTask on the calling thread makes work like the backup complete inside
        // the call that triggers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        // Clears the Premium entitlement that seatsAndGroupsOfOtherClassesNeedPremium sets, so
        // other tests run as free users.
        Purchases.setTestActiveEntitlement(null);
        // Without this, a later test would still send cloud calls to this test's stopped server.
        System.clearProperty("cloud.rootUrl");
        if (cloud != null) cloud.stop();
    }

    // ---------------------------------------------------------------- options menu

    @Test
    public void messagingAndOtherAppsItemsStartTheirScreens() {
        // the other items: the tests of their screens open them from this menu
        TeacherAidePro main = MainScreenAttendanceTest.start();

        // The demo class is year 0, term 0, class 0, so each extra must read 0; the -1 default
        // would expose a missing extra.
        Intent i = menu(main, R.id.ClassMessaging, BulkMessaging.class);
        assertEquals(0, i.getIntExtra("currentYear", -1));
        assertEquals(0, i.getIntExtra("currentTerm", -1));
        assertEquals(0, i.getIntExtra("currentClass", -1));
        menu(main, R.id.OtherApps, OtherApps.class);
    }

    @Test
    public void helpItemsOpenTheirLinks() {
        TeacherAidePro main = MainScreenAttendanceTest.start();
        Ui.menu(main, R.id.RateApp);
        assertEquals("market://details?id=com.apps.ips.teacheraidepro3", Ui.nextStarted(main).getDataString());
        Ui.menu(main, R.id.EmailDeveloper);
        Intent mail = Ui.nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The developer mail goes to exactly one recipient.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        Ui.menu(main, R.id.RequestFeature);
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(main).getAction());
        Ui.menu(main, R.id.Website);
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(main).getAction());
    }

    @Test
    public void tipsOverlayShowsUntilTappedAndLinksTheTutorials() {
        TeacherAidePro main = MainScreenAttendanceTest.start();

        Ui.menu(main, R.id.TipsOverlay);
        assertEquals(View.VISIBLE, main.hintOverlay.getVisibility());
        Ui.tap(Ui.find(main.hintOverlay, main.getString(R.string.YouTubeTutorials)));
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(main).getAction());
        // Tapping the overlay itself hides it, and the menu item shows it again afterwards, so the
        // tips can be reopened any number of times.
        Ui.tap(main.hintOverlay);
        assertEquals(View.GONE, main.hintOverlay.getVisibility());
        Ui.menu(main, R.id.TipsOverlay);
        assertEquals(View.VISIBLE, main.hintOverlay.getVisibility());
    }

    @Test
    public void shareSendsTheShareGraphicThroughAChooser() {
        TeacherAidePro main = MainScreenAttendanceTest.start();

        Ui.menu(main, R.id.Share);

        Intent chooser = Ui.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the image travels as a
        // file-provider URI rather than a file path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.apps.ips.teacheraidepro3.provider/files/sharegraphic.jpg", stream.toString());
        // The graphic must actually be written to the external files directory, not just named in
        // the URI.
        assertTrue(new File(main.getExternalFilesDir(null), "sharegraphic.jpg").length() > 0);
    }

    @Test
    public void darkModeIsSavedAndTheScreenRestarts() {
        TeacherAidePro main = MainScreenAttendanceTest.start();

        Ui.menu(main, R.id.DarkMode);

        // The choice is saved before the restart, and the restarted screen reads it back, as the
        // darkMode check shows.
        assertTrue(Ui.prefs().getBoolean("darkMode", false));
        assertTrue(main.isFinishing());
        Intent restart = Ui.nextStarted(main);
        assertEquals(TeacherAidePro.class.getName(), restart.getComponent().getClassName());
        TeacherAidePro dark = Ui.open(TeacherAidePro.class, restart);
        assertTrue(dark.darkMode);
        assertEquals(main.getString(R.string.Attendance), dark.getSupportActionBar().getTitle());
    }

    @Test
    public void classNotesPopupOpensTheCalendar() {
        // its first item, Class notes: MessagingClassNotesTest
        TeacherAidePro main = MainScreenAttendanceTest.start();

        Ui.menu(main, R.id.ClassNotes);
        // Index 1 is the second popup item.
        Ui.popupItem(1); // Google calendar
        assertTrue(Ui.nextStarted(main).getDataString().startsWith("content://com.android.calendar/time/"));
    }

    // ---------------------------------------------------------------- automatic backup

    @Test
    public void pausingWritesTheHourlyBackupFiles() throws Exception {
        ActivityController<TeacherAidePro> c = firstStart();
        TeacherAidePro main = c.get();

        // Pausing the screen is what triggers the backup.
        c.pause();

        File[] auto = new File(main.getExternalFilesDir(null), "AutoBackup").listFiles();
        assertEquals(1, auto.length);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The expected name uses the four-digit year, %tb for the locale's abbreviated month name,
        // and %02d for the day, so the 5th is written as 05.
        assertEquals(String.format("Autobackup_Year 1_%d-%tb-%02d.txt", now.get(java.util.Calendar.YEAR), now, now.get(java.util.Calendar.DAY_OF_MONTH)), auto[0].getName());
        String backup = new String(java.nio.file.Files.readAllBytes(auto[0].toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(backup.startsWith("Teacher Aide Pro"));
        assertTrue(backup.contains("Emma") && backup.contains("Quiz 1"));
        File[] settings = new File(main.getExternalFilesDir(null), "SettingsBackup").listFiles();
        assertEquals(1, settings.length);
        assertTrue(settings[0].getName().startsWith("TAProSettingsAutobackup_"));
        // This stored time is what keeps a second pause within the hour from backing up again.
        assertTrue(Ui.prefs().getLong("lastBackupTimeMS", 0) > 0);

        // not again within the hour
        auto[0].delete();
        // After deleting the first file, resuming and pausing again must not recreate it.
        c.resume().pause();
        assertEquals(0, new File(main.getExternalFilesDir(null), "AutoBackup").listFiles().length);
    }

    @Test
    public void pausingAlsoCopiesTheBackupsToLinkedDropboxAndDrive() throws Exception {
        // Starts the cloud stub, registers a Dropbox account, and points the program at the stub
        // through the cloud.rootUrl property.
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        cloud.putDropboxAccount("teacher@school.example", "Pat Teacher");
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        // A Dropbox token and a Drive account name in the preferences make both services count as
        // linked.
        Ui.prefs().edit().putString("dropboxToken", "token").putString("driveAccountName", "teacher@school.example").commit();
        ActivityController<TeacherAidePro> c = firstStart();

        c.pause();
        // Lets work queued by the pause run before the stub's folders are read.
        Ui.idle();

        File[] dropbox = new File(folder.getRoot(), "cloud/dropbox/files/AutoBackup").listFiles();
        assertNotNull(dropbox);
        assertEquals(1, dropbox.length);
        assertTrue(new File(folder.getRoot(), "cloud/dropbox/files/Settings").isDirectory());
        String[] drive = new File(folder.getRoot(), "cloud/drive/content").list();
        assertNotNull(drive);
        // Drive receives two files, matching the data backup and the settings backup written
        // locally.
        assertEquals(2, drive.length);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void freeUsersOutsideTheFirstYearAndTermMeetTheSubscriptionAlert() {
        MainScreenAttendanceTest.start();
        // The first start sets up the demo data, then year and term 1 are stored so the second
        // start opens there.
        Ui.prefs().edit().putInt("currentYear", 1).putInt("currentMP", 1).commit();
        TeacherAidePro main = MainScreenAttendanceTest.start();

        // Each premium item starts nothing and shows an alert whose positive button opens the
        // subscription screen.
        for (int id : new int[]{R.id.AtRisk, R.id.CSVExport, R.id.PDFReports, R.id.CombineTermGrades}) {
            Ui.menu(main, id);
            assertNull(Ui.nextStarted(main));
            Ui.press(DialogInterface.BUTTON_POSITIVE); // Subscription
            assertEquals(SettingsSubscription.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        }
        // the other menu screens stay open to everyone
        Ui.menu(main, R.id.GradingOptions);
        // Grading options still opens GradeScale for a free user outside the first year and term.
        assertEquals(GradeScale.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void seatsAndGroupsOfOtherClassesNeedPremium() {
        MainScreenAttendanceTest.start();
        // Period 1 selects the second class, which is not the free first class.
        Ui.prefs().edit().putInt("currentPeriod", 1).commit();
        TeacherAidePro main = MainScreenAttendanceTest.start();

        Ui.tap(tile(main, R.string.Seats));
        assertNull(Ui.nextStarted(main));
        assertEquals(main.getString(R.string.SubscriptionNeedForSeatingChartMessage), Ui.message());
        Ui.tap(tile(main, R.string.GroupsIconText));
        assertEquals(main.getString(R.string.SubscriptionNeededForGroupsMessage), Ui.message());

        // The program is restarted after the entitlement is set.
        Purchases.setTestActiveEntitlement("Premium");
        main = MainScreenAttendanceTest.start();
        Ui.tap(tile(main, R.string.Seats));
        assertEquals(SeatingChartNew.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        // class 2 has no students, so there are no groups to make
        Ui.tap(tile(main, R.string.GroupsIconText));
        assertNull(Ui.nextStarted(main));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps an options-menu item and returns the Intent of the screen it started. */
    private static Intent menu(TeacherAidePro main, int id, Class<?> screen) {
        Ui.menu(main, id);
        Intent i = Ui.nextStarted(main);
        assertNotNull("nothing started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The default true means a missing extra also fails, so every screen opened here must
        // receive darkMode as false.
        assertFalse(i.getBooleanExtra("darkMode", true));
        return i;
    }

    private static View tile(TeacherAidePro main, int label) {
        // Looks up the label text in the bottom bar and returns the view containing it, which is
        // what the test taps.
        return (View) Ui.find(main.bottomAppBar, main.getString(label)).getParent();
    }

    /** The program's first start, kept as a controller so the test can pause it. */
    private static ActivityController<TeacherAidePro> firstStart() {
        // As on a real first start, the splash screen starts the main screen, and the intent it
        // started is reused to build that screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<TeacherAidePro> c = Robolectric.buildActivity(TeacherAidePro.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // Runs the main-looper work posted within 100 ms of start-up, so the screen has settled
        // before the test pauses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return c;
    }
}
