/*
 * Checks that linking Dropbox and Google Drive, and Dropbox sign-in on the purchase screen, leave
 * the right keys in shared preferences and the right text on screen, against a local CloudServer
 * that holds one Dropbox account. setUp starts that server in a temporary folder and publishes its
 * URL in the "cloud.rootUrl" system property. It also makes paused AsyncTasks run inline and
 * clears the static AuthActivity.result before the main screen starts. tearDown undoes the
 * property and the test entitlement. The Dropbox tests keep a fixed order: tap, signInAt, pause
 * and resume, then idle.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import stubs.cloud.CloudServer;

/**
 * Linking the cloud accounts: the cloud account screen (Dropbox "dropboxToken", Drive
 * "driveAccountName") reached from Backup and restore, and the Dropbox sign-in screen that carries the
 * purchase across platforms.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    /**
     * A fresh directory for each test, deleted afterwards; it holds the server's stored accounts
     * and data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CloudServer cloud;

    @Before
    public void setUp() throws IOException {
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        cloud.putDropboxAccount("teacher@school.example", "Pat Teacher");
        // Set before Ui.startMain, and cleared in tearDown so that no later test in the same JVM
        // reads a stopped server's URL.
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        // Running AsyncTask work on the calling thread means a tap's background work has finished
        // by the time the tap returns, so the assertions that follow see its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The field is static, so one test's sign-in result would otherwise still be there when
        // the next test starts.
        AuthActivity.result = null;
        Ui.startMain();
    }

    @After
    public void tearDown() {
        // Purchases keeps the test entitlement in static state, so it is reset here and every test
        // starts unpaid.
        Purchases.setTestActiveEntitlement(null);
        System.clearProperty("cloud.rootUrl");
        cloud.stop();
    }

    @Test
    public void dropboxIsLinkedFromTheBackupScreenAndUnlinkedAgain() {
        SettingsBackupRestore backup = BackupRestoreTest.open();
        Ui.tap(backup.cloudSettingsIcon);
        // A controller is used here rather than Ui.open because the test has to drive pause and
        // resume itself.
        ActivityController<SettingsCloudAccount> c = controller(SettingsCloudAccount.class, Ui.nextStarted(backup));
        SettingsCloudAccount screen = c.get();

        Ui.tap(Ui.find(Ui.root(screen), "Sign in to Dropbox"));
        signInAt(screen);
        // The resume after pause is where the screen is expected to take up the finished sign-in;
        // the token and email checks below rely on it.
        c.pause().resume();
        Ui.idle();
        // The default "" lets startsWith run even if no token was stored, so a missing token fails
        // the assertion instead of throwing.
        assertTrue(Ui.prefs().getString("dropboxToken", "").startsWith("local-"));
        assertEquals("Sign out", screen.loginView.getText().toString());
        assertEquals("teacher@school.example", screen.emailView.getText().toString());
        // opened again, the screen shows the linked account
        SettingsCloudAccount again = Ui.open(SettingsCloudAccount.class, screen.getIntent());
        assertEquals("teacher@school.example", again.emailView.getText().toString());

        // The same view toggles: its label now reads "Sign out", so a second tap unlinks the
        // account and removes the token key.
        Ui.tap(screen.loginView);                          // Sign out
        assertNull(Ui.prefs().getString("dropboxToken", null));
        assertEquals("Sign in to Dropbox", screen.loginView.getText().toString());
        assertEquals("", screen.emailView.getText().toString());
    }

    @Test
    public void driveIsLinkedWithThePickedAccountAndUnlinkedByALongPress() {
        SettingsBackupRestore backup = BackupRestoreTest.open();
        Ui.tap(backup.cloudSettingsIcon);
        SettingsCloudAccount screen = Ui.open(SettingsCloudAccount.class, Ui.nextStarted(backup));
        // The permission is granted before the tap, so the tap goes straight to the account
        // chooser and no permission request comes first.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        Ui.tap(screen.driveView);
        // The chooser is answered by hand: receiveResult sends the result back to the screen with
        // request code 1000 and a result Intent naming the picked account.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@school.example"));
        assertEquals("teacher@school.example", Ui.prefs().getString("driveAccountName", null));
        assertEquals("teacher@school.example", screen.driveAccountView.getText().toString());

        // the backup screen now offers Drive
        SettingsBackupRestore again = BackupRestoreTest.open();
        assertEquals("Linked to Google Drive:\n  teacher@school.example", again.cloudStatusText.getText().toString());

        // A long press removes the key entirely, as contains shows, rather than storing a blank
        // name.
        Ui.longTap(screen.driveView);
        assertFalse(Ui.prefs().contains("driveAccountName"));
        assertEquals("Not set", screen.driveAccountView.getText().toString());
    }

    @Test
    public void signingInToDropboxCarriesThePurchaseToThisDevice() {
        Purchases.setTestActiveEntitlement("Premium");
        ActivityController<SettingsSignIn> c = controller(SettingsSignIn.class,
                new Intent().putExtra("scale", 1f).putExtra("darkMode", false).putExtra("market", "Google"));
        SettingsSignIn screen = c.get();
        GlobalVar app = (GlobalVar) screen.getApplication();
        // The entitlement is active but the app's flag starts false, so getPurchased turning true
        // shows that the sign-in carried the purchase over.
        app.setPurchased(false);

        Ui.tap(screen.loginView);
        signInAt(screen);
        c.pause().resume();
        Ui.idle();
        assertEquals("teacher@school.example", screen.emailView.getText().toString());
        // After sign-in, the RevenueCat app user ID carries the "dbid:" prefix, which ties the
        // purchaser to the Dropbox account and not to this device.
        assertTrue(Purchases.getSharedInstance().getAppUserID().startsWith("dbid:"));
        assertTrue(app.getPurchased());

        // signing out goes back to an anonymous purchaser, who has no entitlement
        Purchases.setTestActiveEntitlement(null);
        Ui.tap(screen.loginView);
        assertFalse(Purchases.getSharedInstance().getAppUserID().startsWith("dbid:"));
        assertFalse(app.getPurchased());
        assertNull(Ui.prefs().getString("dropboxToken", null));
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // setClass points the caller's intent at the given screen, and setup runs that screen
        // through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent.setClass(Ui.app(), screen)).setup();
    }

    /** The Dropbox sign-in screen the tap started, which grants at once. */
    static void signInAt(Activity from) {
        // Fails the test unless the most recent start from this activity was Dropbox's
        // AuthActivity; only create is then run on it.
        Intent auth = Ui.nextStarted(from);
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(AuthActivity.class, auth).create();
    }
}
