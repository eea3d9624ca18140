/*
 * Backs up and restores through a linked cloud, against a local CloudServer that keeps its files
 * in a temporary folder. Each test starts the server, hands its root URL to the app through the
 * "cloud.rootUrl" system property, and runs AsyncTasks inline so uploads and downloads finish
 * before the assertions. A cloud is linked by writing its preference key before
 * SettingsBackupRestore opens. The test then drives the Backup, Restore and Sync buttons through
 * dialogs and checks the server's folder and the preferences. Dropbox files sit under
 * "dropbox/files" by path, and Drive files as JSON metadata plus content by id, which the drive
 * helper walks.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.cloud.CloudServer;

/**
 * Backup and restore through a linked cloud (Dropbox token "dropboxToken", Drive account
 * "driveAccountName"), against the loopback stand-in: the year's backup, the settings file, student
 * photos and the Sync To / Sync From pair.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupCloudTest {

    /**
     * The folder is created before each test and deleted after it, so no cloud files carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, one server per test.
     */
    CloudServer cloud;
    /**
     * The server's storage root; the assertions read uploads from it directly.
     */
    File cloudDir;

    @Before
    public void setUp() throws IOException {
        cloudDir = folder.newFolder("cloud");
        // The root URL is read back from the server, so the app reaches whatever address it bound.
        cloud = new CloudServer(cloudDir, 0);
        cloud.start();
        cloud.putDropboxAccount("teacher@school.example", "Pat Teacher");
        // The app reads the cloud address from this property. tearDown clears it so it does not
        // reach later tests in the same JVM.
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        // Inline tasks keep each upload or download complete by the time the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The main screen must be started first. The year's scores it holds are what the restores
        // are checked against.
        Ui.startMain();
    }

    @After
    public void tearDown() {
        System.clearProperty("cloud.rootUrl");
        cloud.stop();
    }

    @Test
    public void aBackupGoesToDropboxAndComesBackFromIt() throws IOException {
        // A stored Dropbox token is what makes the screen treat Dropbox as linked.
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        assertEquals("Linked to Dropbox:\n  teacher@school.example", screen.cloudStatusText.getText().toString());

        saveNewBackup(screen, "cloud");
        File local = new File(screen.getExternalFilesDir(null), "UserBackup/cloud.txt");
        // The cloud copy must match the device copy byte for byte.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(cloudDir, "dropbox/files/UserBackup/cloud.txt").toPath()));
        assertEquals("The file has been saved to the device and to Dropbox.", Ui.message());

        // With the device copy gone, the restore below can only have come from the cloud.
        local.delete();
        // Scores are changed so that the restore's effect shows in the assertion below.
        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,1, ").commit();
        // The first Restore button is the one for the year's backup.
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 0));
        Ui.pickItem(1);                                   // Dropbox
        Ui.pickItem(0);                                   // User backups
        Ui.pickItem(0);                                   // cloud.txt
        assertEquals("Your data has been replaced by the backup from Dropbox.", Ui.message());
        // " ,7,6, " is the value before the change, brought back by the restore.
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
    }

    @Test
    public void aBackupGoesToDriveAndComesBackFromIt() throws IOException {
        Ui.prefs().edit().putString("driveAccountName", "teacher@school.example").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        assertEquals("Linked to Google Drive:\n  teacher@school.example", screen.cloudStatusText.getText().toString());

        saveNewBackup(screen, "cloud");
        File local = new File(screen.getExternalFilesDir(null), "UserBackup/cloud.txt");
        // On Drive the file sits under the app's folder, then UserBackup.
        assertArrayEquals(Files.readAllBytes(local.toPath()), drive("TeacherAidePro (v3)", "UserBackup", "cloud.txt"));
        assertEquals("The file has been saved to the device and to Google Drive.", Ui.message());

        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,1, ").commit();
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 0));
        Ui.pickItem(1);                                   // Google Drive
        Ui.pickItem(0);                                   // User backups
        Ui.pickItem(0);                                   // cloud.txt
        assertEquals("Your data has been replaced by the backup from Google Drive.", Ui.message());
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
    }

    @Test
    public void saveAndEmailSendsTheBackupOnceItIsInDropbox() throws Exception {
        Ui.forgetFileProviderRoots();
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 0));
        Ui.pickItem(0);
        Ui.type("mail");
        // The neutral button saves and then emails.
        Ui.press(DialogInterface.BUTTON_NEUTRAL);         // Save and email

        // The upload has finished before the send intent is checked.
        assertTrue(new File(cloudDir, "dropbox/files/UserBackup/mail.txt").exists());
        Intent send = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share attaches the saved backup file itself.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("UserBackup/mail.txt"));
    }

    @Test
    public void theSettingsFileGoesToDropboxAndComesBackFromIt() {
        // A settings value is set so it can be checked after the round trip.
        Ui.prefs().edit().putString("dropboxToken", "local-token").putString("gradeRangeValues", " ,90,80,70,60, ").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        // The second Backup button saves the settings file.
        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 1));
        assertTrue(new File(cloudDir, "dropbox/files/Settings/TAProSettingsUserBackup.txt").exists());
        assertEquals("The file has been saved to the device and to Dropbox.", Ui.message());

        // The value is changed so the restore must put the saved one back.
        Ui.prefs().edit().putString("gradeRangeValues", " ,50,40,30,20, ").commit();
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 1));
        Ui.pickItem(1);                                   // Dropbox
        Ui.pickItem(0);                                   // TAProSettingsUserBackup.txt
        assertEquals("The settings have been updated from Dropbox.", Ui.message());
        assertEquals(" ,90,80,70,60, ", Ui.prefs().getString("gradeRangeValues", null));
    }

    @Test
    public void theSettingsFileGoesToDriveAndComesBackFromIt() throws IOException {
        Ui.prefs().edit().putString("driveAccountName", "teacher@school.example").putString("gradeRangeValues", " ,90,80,70,60, ").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 1));
        assertNotNull(drive("TeacherAidePro (v3)", "SettingsBackup", "TAProSettingsUserBackup.txt"));
        assertEquals("The file has been saved to the device and to Google Drive.", Ui.message());

        Ui.prefs().edit().putString("gradeRangeValues", " ,50,40,30,20, ").commit();
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 1));
        Ui.pickItem(1);                                   // Google Drive
        Ui.pickItem(0);                                   // TAProSettingsUserBackup.txt
        // The Drive wording has no "from", unlike the Dropbox message.
        assertEquals("The settings have been updated.", Ui.message());
        assertEquals(" ,90,80,70,60, ", Ui.prefs().getString("gradeRangeValues", null));
    }

    @Test
    public void photosGoToDropboxAndComeBackFromIt() throws IOException {
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        File photo = new File(screen.getExternalFilesDir(null), "Photos/Emma_Brown_1001.jpg");
        // Any few bytes will do, since only an exact copy is checked.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);

        // The third Backup button saves photos.
        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 2));
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // Back up photos
        assertArrayEquals(jpeg, Files.readAllBytes(new File(cloudDir, "dropbox/files/Photos/Emma_Brown_1001.jpg").toPath()));

        photo.delete();
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 2));
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // Restore photos
        assertArrayEquals(jpeg, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void photosGoToDriveAndComeBackFromIt() throws IOException {
        Ui.prefs().edit().putString("driveAccountName", "teacher@school.example").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        File photo = new File(screen.getExternalFilesDir(null), "Photos/Emma_Brown_1001.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);
        // A ".nomedia" file in the photo folder must not be uploaded.
        new File(screen.getExternalFilesDir(null), "Photos/.nomedia").createNewFile();
        Files.write(new File(screen.getExternalFilesDir(null), "Photos/Liam_O'Brien_2002.jpg").toPath(), jpeg);

        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 2));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(jpeg, drive("TeacherAidePro (v3)", "Photos", "Emma_Brown_1001.jpg"));
        assertArrayEquals(jpeg, drive("TeacherAidePro (v3)", "Photos", "Liam_O'Brien_2002.jpg"));   // a quote in the name is escaped in the query
        // The helper gives null when no Drive file has this name under Photos.
        assertNull(drive("TeacherAidePro (v3)", "Photos", ".nomedia"));

        photo.delete();
        Ui.tap(BackupRestoreTest.nth(screen, "Restore", 2));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(jpeg, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void syncToDropboxThenSyncFromItBringsTheYearAndSettingsBack() throws IOException {
        Ui.prefs().edit().putString("dropboxToken", "local-token").putString("gradeRangeValues", " ,90,80,70,60, ").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        Ui.tap(Ui.find(Ui.root(screen), "Sync to cloud"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Sync writes both a year file and a settings file to the Sync folder.
        assertTrue(new File(cloudDir, "dropbox/files/Sync/SyncToDropbox.txt").exists());
        assertTrue(new File(cloudDir, "dropbox/files/Sync/Settings.txt").exists());
        // No files are left in the device's CloudBackup folder after syncing.
        assertEquals(0, new File(screen.getExternalFilesDir(null), "CloudBackup").list().length);

        // another device's changes, replaced by what was synced
        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,1, ").putString("gradeRangeValues", " ,50,40,30,20, ").commit();
        // The sync restores the scores and the grade ranges together.
        Ui.tap(Ui.find(Ui.root(screen), "Sync from cloud"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Year 1 data and settings have been updated from Dropbox.", Ui.message());
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
        assertEquals(" ,90,80,70,60, ", Ui.prefs().getString("gradeRangeValues", null));
    }

    @Test
    public void syncToDriveThenSyncFromItBringsTheYearAndSettingsBack() throws IOException {
        Ui.prefs().edit().putString("driveAccountName", "teacher@school.example").putString("gradeRangeValues", " ,90,80,70,60, ").commit();
        SettingsBackupRestore screen = BackupRestoreTest.open();
        Ui.tap(Ui.find(Ui.root(screen), "Sync to cloud"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Drive's year file is named SyncToDrive.txt, and Dropbox's is named SyncToDropbox.txt.
        assertNotNull(drive("TeacherAidePro (v3)", "Sync", "SyncToDrive.txt"));
        assertNotNull(drive("TeacherAidePro (v3)", "Sync", "Settings.txt"));
        assertEquals(0, new File(screen.getExternalFilesDir(null), "CloudBackup").list().length);

        Ui.prefs().edit().putString("as0EmmaBrown1001", " ,1,1, ").putString("gradeRangeValues", " ,50,40,30,20, ").commit();
        Ui.tap(Ui.find(Ui.root(screen), "Sync from cloud"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Year 1 data and settings have been updated from Google Drive.", Ui.message());
        assertEquals(" ,7,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
        assertEquals(" ,90,80,70,60, ", Ui.prefs().getString("gradeRangeValues", null));
    }

    @Test
    public void syncFromACloudThatHoldsNoSyncChangesNothing() {
        // Both clouds are linked, so Sync From asks each in turn.
        Ui.prefs().edit().putString("dropboxToken", "local-token").putString("driveAccountName", "teacher@school.example").commit();
        // The scores are saved first to show that nothing was replaced.
        String scores = Ui.prefs().getString("as0EmmaBrown1001", null);
        SettingsBackupRestore screen = BackupRestoreTest.open();
        Ui.tap(Ui.find(Ui.root(screen), "Sync from cloud"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // both clouds are asked; each answers with no sync files
        assertEquals("There are no synced files.", Ui.message());
        // The first cloud's message is closed so the second one's shows.
        Ui.dialog().dismiss();
        assertEquals("There are no synced files.", Ui.message());
        assertEquals(scores, Ui.prefs().getString("as0EmmaBrown1001", null));
    }

    /**
     * Taps the first Backup button, picks the first item in its list, types the file name and
     * confirms. BackupRestoreTest reaches this through package access.
     */
    static void saveNewBackup(SettingsBackupRestore screen, String name) {
        Ui.tap(BackupRestoreTest.nth(screen, "Backup", 0));
        Ui.pickItem(0);
        Ui.type(name);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The content of the Drive file at this path of names from the root, or null. */
    byte[] drive(String... path) throws IOException {
        // The walk starts at Drive's "root" parent, and each found id becomes the parent for the
        // next name.
        String parent = "root";
        String id = null;
        for (String name : path) {
            id = null;
            // Each file in drive/files is one file's JSON metadata.
            File[] metas = new File(cloudDir, "drive/files").listFiles();
            for (File meta : metas == null ? new File[0] : metas) {
                JsonObject f = JsonParser.parseString(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                // A name only matches if its first parent is the folder found so far. If several
                // match, the last one read wins.
                if (f.get("name").getAsString().equals(name) && f.getAsJsonArray("parents").get(0).getAsString().equals(parent)) {
                    id = f.get("id").getAsString();
                }
            }
            // A missing step ends the walk with null, which the assertNull checks rely on.
            if (id == null) return null;
            parent = id;
        }
        // Content is stored apart from metadata, under the file's id.
        return Files.readAllBytes(new File(cloudDir, "drive/content/" + id).toPath());
    }
}
