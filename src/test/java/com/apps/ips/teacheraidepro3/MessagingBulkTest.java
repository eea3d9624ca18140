/*
 * Robolectric tests for the bulk messaging screen and the messaging settings screen. seed writes
 * two classes, their students' saved records, an advisor list and the sender address into shared
 * preferences; open seeds and then launches the screen with the extras the main screen passes.
 * choose and classes tick items in the recipients and classes dialogs and confirm. The tests check
 * the To, BCC and CC arrays of the send intent, the toast with the address count, the validation
 * messages, the help overlay, and how the settings screen stores the dialing code, the account and
 * the sender.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Bulk messaging (BulkMessaging, from the main menu's ClassMessaging) and the messaging settings
 * (SettingsBulkEmailOptions, from Settings2 and the progress report).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingBulkTest {

    /** Two classes: Algebra (Ann, Bob, and an inactive Cy) and Biology (Dee). */
    static void seed() {
        // The fixtures cover each filter: an inactive student who has a valid address, a parent
        // field that is not an address, a student with no own address, and a second advisor with
        // an empty address field.
        Ui.prefs().edit()
                .putString("cn0", " ,Algebra,Biology,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames0", " ,Ann,Lee,42,active,Bob,Ray,43,active,Cy,Fox,44,inactive, ")
                .putString("classStudentNames1", " ,Dee,Kim,45,active, ")
                .putString("year0AnnLee42", ProgressReportTest.record("Ann", "Lee", "42", "ann@school.org", "p1@home.net", "not an address"))
                .putString("year0BobRay43", ProgressReportTest.record("Bob", "Ray", "43", "", "bobs.mum@home.net", ""))
                .putString("year0CyFox44", ProgressReportTest.record("Cy", "Fox", "44", "cy@school.org", "", ""))
                .putString("year0DeeKim45", ProgressReportTest.record("Dee", "Kim", "45", "dee@school.org", "", ""))
                .putString("advisors", " ,Alex Rivera,555-0100,alex@school.org,A1,Sam Hill,555-0101,,B2, ")
                .putString("GmailUserName", "teacher@school.org")
                .commit();
    }

    /** The extras TeacherAidePro passes for R.id.ClassMessaging. */
    static BulkMessaging open() {
        return open(false);
    }

    static BulkMessaging open(boolean darkMode) {
        seed();
        return Ui.open(BulkMessaging.class, new Intent()
                .putExtra("periodNum", 20)
                .putExtra("scale", 1f)
                .putExtra("deviceType", "phone")
                .putExtra("currentYear", 0)
                .putExtra("currentTerm", 0)
                .putExtra("currentClass", 0)
                .putExtra("darkMode", darkMode));
    }

    static void choose(BulkMessaging m, int... recipients) {
        Ui.tap(m.recipientsButton);
        // Each index toggles its item, so picking an item that is already ticked unticks it.
        for (int i : recipients) Ui.pickItem(i);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    static void classes(BulkMessaging m, int... classes) {
        Ui.tap(m.classesButton);
        for (int i : classes) Ui.pickItem(i);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void emailsTheChosenClassesStudentsAndParentsAsBcc() {
        BulkMessaging m = open();
        // Recipient items 0 and 1 are students and parents; the button label joins the ticked
        // names with a comma and a space.
        choose(m, 0, 1);
        assertEquals("Students, Parents", m.recipientsButton.getText().toString());
        classes(m, 0, 1);
        assertEquals("Algebra, Biology", m.classesButton.getText().toString());
        Ui.menu(m, R.id.SendMessage);

        Intent send = Ui.nextStarted(m);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The To field holds only the saved sender address; the collected addresses go elsewhere.
        assertArrayEquals(new String[]{"teacher@school.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // active students with a valid address, the separator after each
        assertArrayEquals(new String[]{"ann@school.org;p1@home.net;bobs.mum@home.net;dee@school.org;"},
                send.getStringArrayExtra(Intent.EXTRA_BCC));
        // BCC is on by default, so nothing goes to CC, and the toast counts the four addresses and
        // says they went to BCC.
        assertNull(send.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("4 addresses added as BCC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advisorsAsCcWithACommaSeparator() {
        BulkMessaging m = open(true);
        // Tapping the checkbox turns BCC off and saves the false value at once.
        Ui.tap(m.bccCheckBox);
        assertFalse(Ui.prefs().getBoolean("bccEnabled", true));
        Ui.tap(m.separatorButton);
        Ui.pickItem(0); // comma
        assertEquals(",", Ui.prefs().getString("emailSeparator", null));
        // Recipient item 2 is advisors and class item 1 the second class; with BCC off the advisor
        // addresses go to CC, and only the advisor with an address is counted.
        choose(m, 2);
        classes(m, 1);
        Ui.menu(m, R.id.SendMessage);

        Intent send = Ui.nextStarted(m);
        // The CC list ends without the chosen comma separator, unlike the BCC list above, which
        // ends with one.
        assertArrayEquals(new String[]{"alex@school.org"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        assertNull(send.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("1 addresses added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingNeedsAClassAndARecipient() {
        BulkMessaging m = open();
        Ui.menu(m, R.id.SendMessage);
        // With nothing chosen, the dialog shows both messages separated by a blank line.
        assertTrue(dialogTexts().contains("Select at least one class.\n\nSelect at least one recipient."));
        choose(m, 0);
        Ui.menu(m, R.id.SendMessage);
        assertTrue(dialogTexts().contains("Select at least one class."));
        // Picking students again unticks it, so the button falls back to its Select label.
        choose(m, 0); // unticks Students
        assertEquals("Select", m.recipientsButton.getText().toString());
        classes(m, 0);
        Ui.menu(m, R.id.SendMessage);
        assertTrue(dialogTexts().contains("Select at least one recipient."));
        // None of the three refused sends started an activity.
        assertNull(Ui.nextStarted(m));
    }

    @Test
    public void helpOverlayOpensAndCloses() {
        BulkMessaging m = open();
        Ui.menu(m, R.id.Help);
        assertEquals(View.VISIBLE, m.helpOverlay.getVisibility());
        assertTrue(Ui.texts(m.helpOverlay).contains(m.getString(R.string.BulkMessagesHelpText)));
        // Tapping the overlay hides it, and the Help menu item shows it again.
        Ui.tap(m.helpOverlay);
        assertEquals(View.GONE, m.helpOverlay.getVisibility());
        Ui.menu(m, R.id.Help);
        assertEquals(View.VISIBLE, m.helpOverlay.getVisibility());
    }

    @Test
    public void settingsKeepTheWhatsAppCodeTheAccountAndTheSender() {
        SettingsBulkEmailOptions s = Ui.open(SettingsBulkEmailOptions.class, new Intent()
                .putExtra("scale", 1f)
                .putExtra("deviceType", "phone")
                .putExtra("market", "Google")
                .putExtra("darkMode", false));
        List<String> shown = Ui.texts(Ui.root(s));
        // Before any edits the screen shows the default dialing code with a plus sign and a
        // no-account label.
        assertTrue(shown.toString(), shown.contains("+1") && shown.contains("No account selected"));

        Ui.tap((android.view.View) Ui.find(Ui.root(s), "WhatsApp").getParent());
        // Surrounding spaces are trimmed before the code is saved; the screen shows it with a plus
        // sign.
        Ui.type(" 44 ");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("44", Ui.prefs().getString("whatsAppCode", null));
        assertTrue(Ui.texts(Ui.root(s)).contains("+44"));

        Ui.tap((android.view.View) Ui.find(Ui.root(s), "Message absent students").getParent());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The account pick is started for a result; the test returns a result carrying an account
        // name, which the screen saves and then shows.
        Intent chooser = org.robolectric.Shadows.shadowOf(s).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(s).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@school.org"));
        assertEquals("teacher@school.org", Ui.prefs().getString("GmailAccountName", null));
        assertTrue(Ui.texts(Ui.root(s)).contains("teacher@school.org"));

        Ui.tap((android.view.View) Ui.find(Ui.root(s), "Email").getParent());
        // The trailing space is trimmed from the sender address before it is saved.
        Ui.type("pat@school.org ");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("pat@school.org", Ui.prefs().getString("GmailUserName", null));

        // an empty code is stored empty; the screen then falls back to the locale's code
        Ui.tap((android.view.View) Ui.find(Ui.root(s), "WhatsApp").getParent());
        Ui.type("");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", Ui.prefs().getString("whatsAppCode", null));
        // The empty code is saved as typed, while whatsAppCode falls back to the code for the
        // test's default locale.
        assertEquals("1", s.whatsAppCode);
    }

    static List<String> dialogTexts() {
        // Collects every text in the window of the dialog that is currently shown.
        return Ui.texts(Ui.dialog().getWindow().getDecorView());
    }
}
