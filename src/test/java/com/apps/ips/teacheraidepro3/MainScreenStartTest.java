/*
 * Robolectric tests cover what the main screen does at start and on a few outside events:
 * first-run seeding and the welcome, What's new after an update, the speech-data alert, the exit
 * confirmation and the ten-day cloud backup reminder. AsyncTask work runs inline, so each start
 * finishes before its asserts.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the main screen does as it starts: the welcome on a new install, What's new after an update,
 * and the reminder to link a cloud backup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aNewInstallSeedsTheDemoClassAndWelcomes() {
        TeacherAidePro main = Ui.startMain();

        assertEquals(main.getString(R.string.WhatsNewFree), Ui.message());
        // 89 is the first-run number the screen stores, and storing it marks the welcome as seen.
        assertEquals(89, Ui.prefs().getInt("firstRunDialog", 0));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals(" ,Quiz 1,Homework 1, ", Ui.prefs().getString("title0", null));
        assertEquals(2, main.studentCount);
        assertEquals(2, main.assessmentCount);
        assertEquals(2, main.assignmentCount2);
        assertTrue(new java.io.File(main.getExternalFilesDir(null), "PDF/ProgressReports").isDirectory());
    }

    @Test
    public void anUpdateShowsWhatsNewOnce() {
        Ui.startMain();
        // A lower stored number makes the next start treat the install as updated.
        Ui.prefs().edit().putInt("firstRunDialog", 80).commit();

        TeacherAidePro main = Ui.startMain();

        Intent i = Ui.started(main, WhatsNew.class);
        // The old number is handed to WhatsNew, and the stored number is raised to 89 so a later
        // start does not show it again.
        assertEquals(80, i.getIntExtra("firstRunNumber", -1));
        assertEquals(89, Ui.prefs().getInt("firstRunDialog", 0));
        // the demo class is kept
        assertEquals(2, main.studentCount);
    }

    @Test
    public void missingSpeechDataOffersTheStore() {
        TeacherAidePro main = MainScreenAttendanceTest.start();

        // Feeds the screen the result of the voice data check, with request code 1200 reporting
        // that the data is missing.
        main.onActivityResult(1200, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        Ui.idle();

        assertEquals(main.getString(R.string.TTSAlertMessage), Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Get it
        // The positive button opens the store entry of the speech engine package.
        assertEquals("market://details?id=com.google.android.tts", Ui.nextStarted(main).getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        TeacherAidePro main = MainScreenAttendanceTest.start();

        main.onBackPressed();
        assertEquals(main.getString(R.string.ConfirmExit), Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Exit
        assertTrue(main.isFinishing());
    }

    @Test
    public void tenDaysWithoutACloudAccountBringsTheBackupReminder() {
        Ui.startMain();
        Ui.startMain(); // notes the first check
        long firstCheck = Ui.prefs().getLong("lastCloudCheck", -1000);
        // A positive time shows that the second start stored the moment of its check.
        assertTrue(firstCheck > 0);
        // Moves the last check 11 days back, past the ten-day limit.
        Ui.prefs().edit().putLong("lastCloudCheck", System.currentTimeMillis() - 11 * 86400000L).commit();

        TeacherAidePro main = MainScreenAttendanceTest.start();

        assertEquals(main.getString(R.string.CloudBackupMessage), Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Cloud backup
        assertEquals(SettingsCloudAccount.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        // Showing the reminder resets the check time to now, within the last minute.
        assertTrue(Ui.prefs().getLong("lastCloudCheck", 0) > System.currentTimeMillis() - 60000);
    }
}
