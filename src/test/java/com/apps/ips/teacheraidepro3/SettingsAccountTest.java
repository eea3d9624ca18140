/*
 * Robolectric tests drive the security and subscription screens opened from the settings hub, then
 * read back shared preferences, started intents and the application's purchased flag. The
 * fingerprint tests save the lock on the security screen, start the main activity, check that it
 * launches the biometric activity, and answer that activity's prompt through the shadow prompt,
 * polling with waitFor because the answer arrives off the main thread. The subscription tests set
 * or clear a test entitlement on Purchases before tapping subscribe or restore, and the @After
 * method clears it after each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;

import com.revenuecat.purchases.Purchases;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Settings, Security (the fingerprint lock and its prompt) and Settings, Subscription. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    /**
     * Clearing the entitlement after each test keeps a paid test's state from leaking into the
     * unpaid tests that follow.
     */
    @After
    public void unpaid() {
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void theFingerprintLockIsSavedOnLeavingAndGatesTheNextStart() {
        SettingsSecurity security = Ui.fromHub(SettingsSecurity.class, R.string.Security);
        assertEquals(View.VISIBLE, security.fingerPrintSwitch.getVisibility());
        Ui.tap(security.fingerPrintSwitch);
        // The switch tap alone writes nothing; the preference is written when the screen is left,
        // so this check must come before onBackPressed.
        assertFalse("saved only on leaving", Ui.prefs().getBoolean("useFingerPrint", false));
        security.onBackPressed();
        assertTrue(Ui.prefs().getBoolean("useFingerPrint", false));

        // the next start asks for the fingerprint; success lets the user in
        TeacherAidePro main = Ui.startMain();
        Intent gate = Ui.started(main, BiometricAuthentication.class);
        // The main screen hands its density to the gate as the "scale" extra; the -1 default makes
        // a missing extra fail, and delta 0 demands an exact match.
        assertEquals(main.density, gate.getFloatExtra("scale", -1), 0);
        BiometricAuthentication prompt = Ui.open(BiometricAuthentication.class, gate);
        // Back is pressed before any authentication result, so the prompt activity must still be
        // open afterwards.
        prompt.onBackPressed();
        assertFalse("back does not pass the lock", prompt.isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The success answer is posted back from the executor thread, so finishing is awaited by
        // polling rather than checked at once.
        assertTrue(waitFor(prompt::isFinishing));
    }

    @Test
    public void aCancelledPromptOffersRetryOrExit() {
        // Writing the preference directly skips the security screen; commit writes synchronously,
        // so startMain already sees the lock.
        Ui.prefs().edit().putBoolean("useFingerPrint", true).commit();
        TeacherAidePro main = Ui.startMain();
        BiometricAuthentication prompt = Ui.open(BiometricAuthentication.class, Ui.started(main, BiometricAuthentication.class));
        View root = Ui.root(prompt);
        // The button labels are searched in upper case, the form in which the lookup finds them on
        // screen.
        String retry = prompt.getString(R.string.TryAgain).toUpperCase();
        // Before any error, no retry button exists.
        assertEquals(null, Ui.findOrNull(root, retry));

        // Reporting a cancellation error to the current session is what brings up the retry and
        // exit choices.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled");
        assertTrue(waitFor(() -> Ui.findOrNull(root, retry) != null));
        Ui.tap(Ui.find(root, retry));
        // Retrying must start a new prompt session instead of leaving the screen.
        assertNotNull("the prompt is shown again", ShadowBiometricPrompt.getCurrentPrompt());
        Ui.tap(Ui.find(root, prompt.getString(R.string.Exit).toUpperCase()));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void withoutEnrolledBiometricsTheLockIsHiddenAndTheDeviceSettingsOpen() {
        // The shadow reports that no biometrics are enrolled, and this is set before the screen
        // opens so it is in force when the screen builds its rows.
        BiometricManager device = Ui.app().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(device)).setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        SettingsSecurity security = Ui.fromHub(SettingsSecurity.class, R.string.Security);
        View root = Ui.root(security);
        Ui.find(root, security.getString(R.string.RegisterBiometric));
        // With nothing enrolled, the enable-biometrics row is absent and the register hint shows
        // instead.
        assertEquals(null, Ui.findOrNull(root, security.getString(R.string.EnableBiomtetrics)));
        Ui.tap(Ui.find(root, security.getString(R.string.SecuritySettings)));
        // The security-settings row hands off to the system's security settings action.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, Ui.nextStarted(security).getAction());
    }

    @Test
    public void unpaidASubscribeOrRestoreAttemptGrantsNothing() {
        // No entitlement is set here, so both attempts must fail.
        SettingsSubscription screen = Ui.fromHub(SettingsSubscription.class, R.string.Subscription);
        View root = Ui.root(screen);
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());

        Ui.tap(screen.subscribeButton);
        // Subscribe and restore both end with the same purchase-not-available message.
        assertEquals(screen.getString(R.string.GoogleAccountPurchaseNotAvailable), Ui.message());
        Ui.tap(screen.refreshButton);
        assertEquals(screen.getString(R.string.GoogleAccountPurchaseNotAvailable), Ui.message());

        assertFalse(((GlobalVar) screen.getApplication()).purchased);
        assertEquals(screen.getString(R.string.NotSubscribed), screen.statusView.getText().toString());
        // Subscribe is still offered, and its label is matched with the three spaces of padding it
        // is shown with.
        Ui.find(root, "   " + screen.getString(R.string.Subscribe) + "   ");
    }

    @Test
    public void paidASubscribeGrantsPremium() {
        SettingsSubscription screen = Ui.fromHub(SettingsSubscription.class, R.string.Subscription);
        // The entitlement is set after the screen opens, so the granted state comes only from the
        // subscribe tap.
        Purchases.setTestActiveEntitlement("Premium");
        Ui.tap(screen.subscribeButton);
        assertGranted(screen);
    }

    @Test
    public void paidARestoreGrantsPremiumAndSaysSo() {
        SettingsSubscription screen = Ui.fromHub(SettingsSubscription.class, R.string.Subscription);
        Purchases.setTestActiveEntitlement("Premium");
        Ui.tap(screen.refreshButton);
        // A restore also shows the restored message before the same granted checks.
        assertEquals(screen.getString(R.string.SubscriptionRestored), Ui.message());
        assertGranted(screen);
    }

    @Test
    public void manageOpensThisAppsStoreSubscriptions() {
        SettingsSubscription screen = Ui.fromHub(SettingsSubscription.class, R.string.Subscription);
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.Manage).toUpperCase()));
        Intent view = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Manage opens the store's subscription page filtered to this app's own package name.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + screen.getPackageName(), view.getDataString());
    }

    /**
     * Granted means the status text reads active, the subscribe button is invisible (still laid
     * out), and the application's purchased flag is true.
     */
    private static void assertGranted(SettingsSubscription screen) {
        assertEquals(screen.getString(R.string.ActiveText), screen.statusView.getText().toString());
        assertEquals(View.INVISIBLE, screen.subscribeButton.getVisibility());
        assertTrue(((GlobalVar) screen.getApplication()).purchased);
        // a screen opened later shows the subscription as active
        SettingsSubscription again = Ui.open(SettingsSubscription.class, screen.getIntent());
        assertEquals(screen.getString(R.string.ActiveText), again.statusView.getText().toString());
    }

    /**
     * The prompt answers the screen on the screen's own executor thread, which posts back to the
     * main thread: idle the main looper until the answer shows (bounded).
     */
    private static boolean waitFor(BooleanSupplier shown) {
        // The deadline is 10_000_000_000 ns, which is 10 seconds on the monotonic nanoTime clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!shown.getAsBoolean() && System.nanoTime() < end) {
            // Each pass runs pending main-looper work, so an answer posted from the executor
            // thread can reach the screen.
            Ui.idle();
            try {
                // A 2 ms sleep gives the executor thread time to post its answer between idles.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout returns false and the
        // caller's assertTrue fails.
        return shown.getAsBoolean();
    }
}
