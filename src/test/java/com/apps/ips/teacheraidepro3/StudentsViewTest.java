/*
 * Robolectric tests of the student card reached from a row of the main screen, using the demo
 * class's stored contacts (Emma Brown, Liam Garcia). open(row) taps that row's name block, checks
 * that the start intent has mode "view" and opens the card from it. The tests check what the card
 * shows, the intents that its call, text, mail, map, share, edit and WhatsApp actions start, how a
 * missing number disables a button, and the help overlay.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A student's card, opened by tapping the name on the main screen (the demo class). */
@RunWith(RobolectricTestRunner.class)
public class StudentsViewTest {

    @Test
    public void tappingANameShowsTheCardAndTheNameSwitchesStudent() {
        ViewStudentTablet card = open(0);

        // The action bar title is the class name.
        assertEquals("Period 1", card.getSupportActionBar().getTitle());
        List<String> shown = Ui.texts(Ui.root(card));
        assertTrue(shown.toString(), shown.containsAll(List.of("Emma Brown", "1001", "emma.brown@example.com",
                "12 Oak Street", "Alex Rivera", "14 Mar 2012", "sarah.brown@example.com")));
        // endsWith, since the label holds more text before the parent's name.
        assertTrue(card.parent1NameLabel.getText().toString(), card.parent1NameLabel.getText().toString().endsWith("Sarah Brown"));
        assertTrue(card.studentCallButton.isEnabled());

        // Tapping the card opens a popup of the class's students; item 1 is Liam Garcia.
        Ui.tap(card.studentCard);
        Ui.popupItem(1);                                  // Liam Garcia
        assertEquals("Liam Garcia", card.nameText.getText().toString());
        assertEquals("1002", card.idText.getText().toString());
        assertTrue(Ui.texts(Ui.root(card)).contains("liam.garcia@example.com"));
    }

    @Test
    public void contactButtonsCallTextMailAndMapTheStudentAndParent() {
        ViewStudentTablet card = open(0);

        Ui.tap(card.studentCallButton);
        // A call first asks for confirmation. The tel: URI keeps only digits, while the text
        // intent below keeps the dashes of "555-0101".
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // OK: call Emma Brown
        assertEquals("tel:5550101", Ui.nextStarted(card).getData().toString());

        Ui.tap(card.studentTextButton);
        Intent text = Ui.nextStarted(card);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("555-0101", text.getStringExtra("address"));

        Ui.tap(card.studentEmailButton);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = Ui.nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("emma.brown@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Ui.tap(card.studentMapButton);
        // The map intent is a geo:0,0 query on the street address.
        assertEquals("geo:0,0?q=12 Oak Street", Ui.nextStarted(card).getData().toString());

        Ui.tap(card.parent1CallButton);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:5550111", Ui.nextStarted(card).getData().toString());

        Ui.tap(card.parent1EmailButton);
        mail = Ui.nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sarah.brown@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void missingNumbersDisableTheirButtons() {
        Ui.startMain();
        // Liam's record is replaced with one whose contact fields are empty.
        Ui.prefs().edit().putString("year0LiamGarcia1002", " ,Liam,Garcia,1002,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").commit();
        ViewStudentTablet card = open(1);
        assertFalse(card.studentCallButton.isEnabled());
        assertFalse(card.studentTextButton.isEnabled());
        assertFalse(card.parent1CallButton.isEnabled());
    }

    @Test
    public void shareSendsTheFilledContactFields() {
        ViewStudentTablet card = open(0);
        Ui.menu(card, R.id.Share);

        Intent share = Ui.nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Contact Data for Emma Brown", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only filled fields are shared, so Parent 2's heading is absent for Emma.
        assertTrue(text, text.startsWith("Emma Brown\n" + card.getString(R.string.IDHeader) + ": 1001\n555-0101\nemma.brown@example.com\n\n"));
        assertTrue(text, text.contains(card.getString(R.string.Parent1Info) + "Sarah Brown\n555-0111\nsarah.brown@example.com\n"));
        assertFalse(text, text.contains(card.getString(R.string.Parent2Info)));
    }

    @Test
    public void editButtonOpensTheEditorAndTheCardFollowsARename() {
        ViewStudentTablet card = open(0);
        Ui.tap(Ui.find(Ui.root(card), card.getString(R.string.Edit)));

        Intent edit = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(EditStudent.class.getName(), edit.getComponent().getClassName());
        // The editor gets the student's key, first+last+id.
        assertEquals("EmmaBrown1001", edit.getStringExtra("loadNameString"));
        assertFalse(edit.getBooleanExtra("newStudent", true));

        EditStudent editor = Ui.open(EditStudent.class, edit);
        editor.firstNameField.setText("Emily");
        Ui.menu(editor, R.id.Done);
        // The editor's result is handed back to the card, which reloads: the name follows the
        // rename and the email is kept.
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertEquals("Emily Brown", card.nameText.getText().toString());
        assertTrue(Ui.texts(Ui.root(card)).contains("emma.brown@example.com"));
    }

    @Test
    public void withWhatsAppInstalledCallsAndTextsOfferIt() {
        Ui.startMain();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        // With WhatsApp installed, the call and text buttons open a Phone/WhatsApp popup instead
        // of acting at once.
        shadowOf(Ui.app().getPackageManager()).installPackage(info);
        ViewStudentTablet card = open(0);

        Ui.tap(card.studentCallButton);
        Ui.popupItem(1);                                  // WhatsApp
        Intent chat = Ui.nextStarted(card);
        assertEquals("com.whatsapp", chat.getPackage());
        // The jid is a country code followed by the digits: with no code stored, "1" + 5550101;
        // once "44" is stored, 445550101.
        assertEquals("15550101@s.whatsapp.net", chat.getStringExtra("jid"));

        Ui.prefs().edit().putString("whatsAppCode", "44").commit();
        Ui.tap(card.studentTextButton);
        Ui.popupItem(1);
        assertEquals("445550101@s.whatsapp.net", Ui.nextStarted(card).getStringExtra("jid"));

        Ui.tap(card.studentCallButton);
        Ui.popupItem(0);                                  // Phone
        assertEquals("tel:5550101", Ui.nextStarted(card).getData().toString());
    }

    @Test
    public void helpShowsHintsUntilTapped() {
        ViewStudentTablet card = open(0);
        Ui.menu(card, R.id.Help);
        assertTrue(Ui.texts(card.helpOverlay).contains(card.getString(R.string.ViewStudentHints)));
        // Tapping the overlay hides it.
        Ui.tap(card.helpOverlay);
        assertEquals(View.GONE, card.helpOverlay.getVisibility());
    }

    /** The main screen's name block for this row, tapped. */
    static ViewStudentTablet open(int row) {
        TeacherAidePro main = Ui.startMain();
        // Each row's name block is in calendarContainers, so row 0 is Emma and row 1 is Liam.
        Ui.tap(main.calendarContainers[row]);
        Intent intent = Ui.nextStarted(main);
        assertEquals("view", intent.getStringExtra("mode"));
        return Ui.open(ViewStudentTablet.class, intent);
    }
}
