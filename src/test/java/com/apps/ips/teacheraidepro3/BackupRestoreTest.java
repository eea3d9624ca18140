/*
 * Drives the backup-and-restore settings screen under Robolectric by tapping its rows and
 * answering its dialogs through the shared Ui helpers, then checks files under the app's external
 * files directory and values in shared preferences. Each test opens the screen with open(), which
 * supplies the extras the screen reads, and picks among repeated labels by position with nth().
 * setUp runs AsyncTask work inline, so the saves and restores a tap starts have finished before
 * the assertions after that tap.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backup and restore on the device (Settings, "Backup and restore"): the year's data to a file under
 * UserBackup and back, e-mailing a backup, deleting one, and the settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs on the calling thread, so a tap's background save or restore is
        // complete before the next line reads files or preferences.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
        // The main screen starts first so the preferences hold the demo class data that the
        // assertions below compare against, such as as0EmmaBrown1001 and title0.
        Ui.startMain();
    }

    @Test
    public void backUpToANewFileThenRestoreGivesTheSameDataBack() {
        // TreeMap copies the preferences at this moment, so later edits don't change the snapshot
        // that title0 is compared with after the restore.
        Map<String, ?> before = new TreeMap<>(Ui.prefs().getAll());
        SettingsBackupRestore screen = open();

        // Three views read "Backup": index 0 is the year's data, index 1 the settings file and
        // index 2 the cloud, as the later tests use them.
        Ui.tap(nth(screen, "Backup", 0));
        Ui.pickItem(0);                                   // "New file"
        Ui.type("Term: 1/2");
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // Save
        // The typed name "Term: 1/2" becomes the file "Term- 1-2.txt", with both the colon and the
        // slash turned into dashes.
        File file = new File(screen.getExternalFilesDir(null), "UserBackup/Term- 1-2.txt");
        assertTrue(file.exists());
        assertEquals("The backup file has been saved.", Ui.message());

        // Changes one score row and drops title0 so the restore has something to put back;
        // commit() writes at once, before the restore reads the preferences.
        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,1, ").remove("title0").commit();
        Ui.tap(nth(screen, "Restore", 0));
        Ui.pickItem(0);                                   // Device
        Ui.pickItem(0);                                   // User backups
        // Only one user backup exists at this point, so the first entry is the file just saved.
        Ui.pickItem(0);                                   // the newest file
        assertEquals("The data for this year has been replaced by the backup.", Ui.message());
        // The row returns to the demo scores 7 and 6, so the restore overwrote the edit made after
        // the backup.
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
        assertEquals(before.get("title0"), Ui.prefs().getString("title0", null));
    }

    @Test
    public void saveAndEmailSharesTheNewBackupFile() {
        SettingsBackupRestore screen = open();
        Ui.tap(nth(screen, "Backup", 0));
        Ui.pickItem(0);
        Ui.type("Term 1/2");
        // The neutral button saves the file and then starts a share intent for it.
        Ui.press(DialogInterface.BUTTON_NEUTRAL);         // Save and email

        assertTrue(new File(screen.getExternalFilesDir(null), "UserBackup/Term 1-2.txt").exists());
        Intent send = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Here only the slash becomes a dash; the space is kept and shows as %20 in the shared
        // content URI.
        assertTrue(stream.toString(), stream.toString().endsWith("Term%201-2.txt"));
    }

    @Test
    public void backingUpOverAnExistingFileReplacesIt() throws Exception {
        SettingsBackupRestore screen = open();
        // Creates UserBackup/week.txt before the scores are changed, so there is an older copy to
        // overwrite.
        BackupCloudTest.saveNewBackup(screen, "week");
        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,2, ").commit();

        Ui.tap(nth(screen, "Backup", 0));
        // Index 0 is "New file", so existing backups start at index 1 and choosing one saves over
        // it without a name dialog.
        Ui.pickItem(1);                                   // week.txt
        assertEquals("The file has been saved.", Ui.message());
        String file = new String(Files.readAllBytes(new File(screen.getExternalFilesDir(null), "UserBackup/week.txt").toPath()), StandardCharsets.UTF_8);
        // The edited row appears as a whole line of the file, showing the new data replaced the
        // old content.
        assertTrue(file.contains("\n ,1,2, \n"));
    }

    @Test
    public void deleteRemovesTheChosenBackupFile() {
        SettingsBackupRestore screen = open();
        BackupCloudTest.saveNewBackup(screen, "old");
        File file = new File(screen.getExternalFilesDir(null), "UserBackup/old.txt");
        assertTrue(file.exists());

        // "Delete" occurs once on the screen, so Ui.find is enough here instead of nth.
        Ui.tap(Ui.find(Ui.root(screen), "Delete"));
        Ui.pickItem(0);                                   // Backups on device
        Ui.pickItem(0);                                   // old.txt
        assertFalse(file.exists());
    }

    @Test
    public void theSettingsFileIsSavedOnTheDeviceAndRestoredFromIt() {
        Ui.prefs().edit().putString("gradeRangeValues", " ,90,80,70,60, ").commit();
        SettingsBackupRestore screen = open();
        // The settings-file backup writes its fixed file name with no name dialog.
        Ui.tap(nth(screen, "Backup", 1));
        assertTrue(new File(screen.getExternalFilesDir(null), "SettingsBackup/TAProSettingsUserBackup.txt").exists());
        assertEquals("The settings file has been saved to the device.", Ui.message());

        // Changes the grade ranges after the save so the restore's effect can be seen.
        Ui.prefs().edit().putString("gradeRangeValues", " ,50,40,30,20, ").commit();
        Ui.tap(nth(screen, "Restore", 1));
        Ui.pickItem(0);                                   // Device
        Ui.pickItem(0);                                   // TAProSettingsUserBackup.txt
        assertEquals("The settings have been updated.", Ui.message());
        assertEquals(" ,90,80,70,60, ", Ui.prefs().getString("gradeRangeValues", null));
    }

    @Test
    public void withoutALinkedCloudTheCloudJobsAskForOne() {
        SettingsBackupRestore screen = open();
        // With no cloud account stored, the status line asks for one.
        assertEquals("Link a cloud account in the settings.", screen.cloudStatusText.getText().toString());
        // Each of the four cloud jobs must show the same prompt instead of starting any transfer.
        for (TextView job : new TextView[]{nth(screen, "Backup", 2), nth(screen, "Restore", 2),
                Ui.find(Ui.root(screen), "Sync to cloud"), Ui.find(Ui.root(screen), "Sync from cloud")}) {
            Ui.tap(job);
            assertEquals("Link a cloud account first.", Ui.message());
        }
        Ui.tap(nth(screen, "Restore", 0));
        // Without a cloud account the restore source list offers the device alone.
        assertEquals(1, Ui.items().size());   // Device only
    }

    @Test
    public void overAHundredAutomaticBackupsOnlyTheEightyNewestAreKept() throws Exception {
        SettingsBackupRestore screen = open();
        File auto = new File(screen.getExternalFilesDir(null), "AutoBackup");
        // Writes 101 one-byte files whose modification times are one minute apart, auto0 oldest
        // and auto100 newest.
        for (int i = 0; i < 101; i++) {
            File f = new File(auto, "auto" + i + ".txt");
            Files.write(f.toPath(), new byte[]{1});
            f.setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        Ui.tap(nth(screen, "Restore", 0));
        Ui.pickItem(0);                                   // Device
        // Opening the automatic-backup list prunes the folder: 101 files become 80, so the 21
        // oldest, auto0 through auto20, are deleted and auto21 through auto100 stay.
        Ui.pickItem(1);                                   // Automatic backups
        assertEquals(80, auto.list().length);
        assertTrue(new File(auto, "auto100.txt").exists());
        assertTrue(new File(auto, "auto21.txt").exists());
        assertFalse(new File(auto, "auto20.txt").exists());
        // The list shows the newest backup first.
        assertEquals("auto100.txt", Ui.items().get(0));
    }

    @Test
    public void theTipsShowWithATutorialLinkAndHideOnATap() {
        SettingsBackupRestore screen = open();
        // The options menu item shows the tips overlay.
        Ui.menu(screen, R.id.TipsOverlay);
        assertTrue(Ui.texts(screen.tipsOverlayLayout).contains(screen.getString(R.string.BackupTips)));
        Ui.tap(Ui.find(screen.tipsOverlayLayout, "Video tutorial"));
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(screen).getAction());

        // A tap anywhere on the overlay hides it.
        Ui.tap(screen.tipsOverlayLayout);
        assertEquals(View.GONE, screen.tipsOverlayLayout.getVisibility());
    }

    /**
     * Opens the screen for year 0 on a phone, light theme, scale 1; static and package-visible so
     * other tests can reuse it.
     */
    static SettingsBackupRestore open() {
        Intent i = new Intent();
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("currentYear", 0);
        i.putExtra("market", "Google");
        i.putExtra("darkMode", false);
        return Ui.open(SettingsBackupRestore.class, i);
    }

    /** The n-th view (from 0) showing this text. */
    static TextView nth(Activity a, String text, int n) {
        // Views are counted from 0 in the order Ui.showing returns them, which is how "Backup" 0,
        // 1 and 2 map to data, settings and cloud.
        return Ui.showing(Ui.root(a), text).get(n);
    }
}
