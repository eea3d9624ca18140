/*
 * Checks the folder statistics screen against real files. setUp starts the app, takes its external
 * files directory and fills Photos, UserBackup and PDF with files of known size. Each test then
 * opens SettingsFolderStats through open(), taps a folder's card and answers the dialog. It then
 * asserts both what is left on disk and the label text shown afterwards. Files are made only
 * through put(), which creates missing folders, so every test starts from the same six files plus
 * any it adds itself.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The app's files (Settings, "App files"): what each folder holds, deleting files, e-mailing an automatic backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupFilesTest {

    /**
     * External files directory of the started app; every path given to put() and every file
     * checked in an assertion is relative to it.
     */
    File files;

    @Before
    public void setUp() throws Exception {
        Ui.forgetFileProviderRoots();
        files = Ui.startMain().getExternalFilesDir(null);
        put("Photos/Emma_Brown_1001.jpg", 1_500_000);     // Emma is on the roster
        put("Photos/Old_Kid_9.jpg", 10);                  // nobody is
        put("UserBackup/a.txt", 10);
        put("UserBackup/b.txt", 10);
        put("PDF/Period 1_Attendance.pdf", 10);
        put("PDF/ProgressReports/Emma.pdf", 10);
    }

    @Test
    public void eachFolderShowsItsFileCountAndSize() {
        SettingsFolderStats screen = open();
        String shown = String.join("\n", Ui.texts(Ui.root(screen)));
        // The two photos hold 1,500,010 bytes and are expected to show as 1.5 MB, while folders of
        // 10-byte files show 0.0 MB; only Old_Kid_9 matches no student, so one photo counts as
        // unused.
        assertTrue(shown, shown.contains("Student photos\n2 photos     1.5 MB\n1 unused photos"));
        assertTrue(shown, shown.contains("User backups\n2 files     0.0 MB"));
        // Class reports count only the file lying directly in PDF; the ProgressReports subfolder
        // is counted on its own line below.
        assertTrue(shown, shown.contains("Class reports\n1 files     0.0 MB"));
        assertTrue(shown, shown.contains("Progress reports\n1 files     0.0 MB"));
    }

    @Test
    public void theTickedUserBackupsAreDeleted() {
        SettingsFolderStats screen = open();
        Ui.tap(Ui.card(screen.userBackupLabel));
        // The name is read before ticking so the test knows which file should vanish, whatever
        // order the dialog lists the files in.
        String first = Ui.items().get(0);
        Ui.pickItem(0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(files, "UserBackup/" + first).exists());
        // One of the two backups remains, and the label is expected to be recounted to match.
        assertEquals(1, new File(files, "UserBackup").list().length);
        assertEquals("1 files     0.0 MB", screen.userBackupLabel.getText().toString());
    }

    @Test
    public void onlyPhotosOfNoStudentAreDeletedAsUnused() {
        SettingsFolderStats screen = open();
        Ui.tap(Ui.card(screen.photosLabel));
        Ui.pickItem(1);                                   // Delete unused photos only
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(files, "Photos/Emma_Brown_1001.jpg").exists());
        assertFalse(new File(files, "Photos/Old_Kid_9.jpg").exists());
        assertEquals("0 unused photos", screen.unusedPhotosLabel.getText().toString());
    }

    @Test
    public void classReportsAreDeletedButNotProgressReports() {
        SettingsFolderStats screen = open();
        Ui.tap(Ui.card(screen.classReportsLabel));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(files, "PDF/Period 1_Attendance.pdf").exists());
        assertTrue(new File(files, "PDF/ProgressReports/Emma.pdf").exists());
        assertTrue(screen.classReportsLabel.getText().toString().startsWith("0 files"));
    }

    @Test
    public void anAutomaticBackupIsEmailedAndOnlyOldOnesAreDeleted() throws IOException {
        File old = put("AutoBackup/old.txt", 10);
        // Fifteen days is 1,296,000,000 ms, computed as long; this file is dated back while the
        // second one keeps the current time, so only this one counts as old for the delete below.
        old.setLastModified(System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        File recent = put("AutoBackup/recent.txt", 10);
        SettingsFolderStats screen = open();

        Ui.tap(Ui.card(screen.autobackupLabel));
        Ui.tap(Ui.find(Ui.dialog().getWindow().getDecorView(), "Email a backup file"));
        Ui.pickItem(0);                                   // the newest: recent.txt
        Intent send = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("recent.txt"));

        // The card is tapped a second time to reach the same dialog again, this time to check
        // deleting rather than sending.
        Ui.tap(Ui.card(screen.autobackupLabel));
        Ui.tap(Ui.find(Ui.dialog().getWindow().getDecorView(), "Delete automatic backup files"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(screen.autobackupLabel.getText().toString().startsWith("1 files"));
    }

    static SettingsFolderStats open() {
        // Supplies the extras the screen is opened with: scale 1, phone layout and light mode.
        Intent i = new Intent();
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("darkMode", false);
        return Ui.open(SettingsFolderStats.class, i);
    }

    File put(String path, int size) throws IOException {
        File f = new File(files, path);
        // Creates any missing folders on the path, so a test may name a file in a folder that does
        // not exist yet.
        f.getParentFile().mkdirs();
        // Writes size zero bytes; the file is returned so a test can change its timestamp
        // afterwards.
        Files.write(f.toPath(), new byte[size]);
        return f;
    }
}
