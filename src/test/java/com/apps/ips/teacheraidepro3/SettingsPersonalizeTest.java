/*
 * Drives each personal settings screen from the Settings hub with taps, typed dialog text and
 * popup choices, then reads back the saved preferences. The saved lists are framed as " ," … ", "
 * with comma-separated slots, and empty slots come back filled with defaults. A comma the user
 * types is saved as "*!", and a newline as "#!", so it cannot split a slot; advisor names are the
 * exception, where a comma becomes a space. Some screens save on every change and others only when
 * left through back or the home item, so several tests assert both before and after leaving to pin
 * that order.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The personal settings reached from the Settings hub: years and terms, display options, the random
 * picker, quick notes, advisors and the PDF header.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersonalizeTest {

    /**
     * Confirms the text-entry and yes/no dialogs the screens open.
     */
    private static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;

    // ---- years and terms ----

    @Test
    public void yearAndTermNamesAreSavedWithCommasKeptAndVisibleTermsOnLeaving() {
        // Seeds the second year's term list (key suffix 1) with only its first term named; the
        // blank slots must come back as defaults when that year is shown later.
        Ui.prefs().edit().putString("termNames1", " ,Spring,,,,,, ").commit();
        SettingsTermNames screen = Ui.fromHub(SettingsTermNames.class, R.string.TermSettings);
        Ui.tap(screen.yearNameText);
        Ui.type("2024, north");
        Ui.press(POSITIVE);
        // Shows how a typed year name is stored: "2024, north" lands in slot 1 as "2024*! north",
        // and the two untouched years are filled with "Year 2" and "Year 3", so three year slots
        // are expected.
        assertEquals(" ,2024*! north,Year 2,Year 3, ", Ui.prefs().getString("yearNames", ""));

        Ui.tap(screen.termTextViews[0]);
        Ui.type("Fall, A");
        Ui.press(POSITIVE);
        // Term names for the first year are kept under suffix 0 in six slots, and the unedited
        // ones default to "Term n".
        assertEquals(" ,Fall*! A,Term 2,Term 3,Term 4,Term 5,Term 6, ", Ui.prefs().getString("termNames0", ""));
        // The label shows the decoded text with its comma, so the "*!" form exists only in
        // storage.
        assertEquals("Fall, A", screen.termTextViews[0].getText().toString());

        // Seek bar progress is zero-based: progress 2 is shown as 3 visible terms.
        screen.visibleTermsSeekBar.setProgress(2);
        assertEquals("3 " + screen.getString(R.string.VisibleTerms), screen.visibleTermsText.getText().toString());

        // Choosing the second year reloads the term labels from termNames1, which is why the first
        // label now reads the seeded name.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.Year) + " 2"));
        assertEquals("Spring", screen.termTextViews[0].getText().toString());
        // The seek bar change has not been written yet; the read yields 6, whether stored or the
        // default.
        assertEquals(6, Ui.prefs().getInt("visibleTerms0", 6));
        // Leaving writes the value for year suffix 0, where the change was made, even though the
        // second year is selected now.
        screen.onBackPressed();
        assertEquals(3, Ui.prefs().getInt("visibleTerms0", 6));
    }

    /**
     * Expects keys seeded with suffix 1 or 102 to go when the second term is deleted, while the
     * 203 class and the demo data's title0 stay.
     */
    @Test
    public void deletingATermRemovesEveryClassOfThatTermOnly() {
        // Per-student keys end in first name, last name and id joined, matching the Ann/Lee/7 row
        // in classStudentNames102.
        String stu = "AnnLee7";
        // The main screen is started first so that the demo data, including the title0 checked at
        // the end, exists before these keys are added.
        TeacherAidePro main = Ui.startMain();
        Ui.prefs().edit()
                .putString("cn1", " ,Biology,,,,,,,,,,,,,,,,,,,, ")
                .putString("classClassroomIds1", " ,c1, ")
                .putString("classStudentNames102", " ,Ann,Lee,7,active, ")
                .putString("attendance102" + stu, " ,P, ")
                .putString("as102" + stu, " ,9, ")
                .putString("sNotes102" + stu, " ,a,b,c, ")
                .putString("title102", " ,Lab, ")
                .putString("w102", " ,Labs,100, ")
                .putBoolean("categoryEnabled102", true)
                .putString("classStudentNames203", " ,Bo,Ray,8,active, ")
                .commit();
        SettingsTermNames screen = Ui.fromHub(main, SettingsTermNames.class, R.string.TermSettings);
        // Index 1 is the second term, which the confirmation message names "Term 2" because no
        // custom name was set.
        Ui.tap(screen.termDeleteIcons[1]);
        Ui.press(POSITIVE);

        for (String key : new String[]{"cn1", "classClassroomIds1", "classStudentNames102", "attendance102" + stu,
                "as102" + stu, "sNotes102" + stu, "title102", "w102", "categoryEnabled102"}) {
            // The key is passed as the message so a failure names the key that survived.
            assertFalse(key, Ui.prefs().contains(key));
        }
        assertTrue(Ui.prefs().contains("classStudentNames203"));
        assertTrue("term 1 of year 1 is kept", Ui.prefs().contains("title0"));
        // The result dialog's message is the resource format filled with the deleted term's name.
        TextView message = Ui.dialog().findViewById(android.R.id.message);
        assertEquals(String.format(screen.getString(R.string.AllTermDataHasBeenDeleted), "Term 2"), message.getText().toString());
    }

    // ---- display options ----

    @Test
    public void displaySwitchesAndChoicesAreSavedAndPreviewed() {
        // Each switch writes at once, and the preview lines show the sample name as the list
        // would.
        SettingsDisplayOptions screen = Ui.fromHub(SettingsDisplayOptions.class, R.string.UIDisplayOptions);
        Ui.tap(screen.studentNumbersSwitch);
        assertTrue(Ui.prefs().getBoolean("studentNumbers", false));
        // With numbers on, the preview is prefixed "1. ".
        assertEquals("1. Jane Smith", screen.previewLine1.getText().toString());

        Ui.tap(screen.firstNameFirstSwitch);
        // firstNameFirst defaults to true, so the tap stores false and the preview becomes "Last,
        // First".
        assertFalse(Ui.prefs().getBoolean("firstNameFirst", true));
        assertEquals("1. Smith, Jane", screen.previewLine1.getText().toString());

        Ui.tap(screen.secondaryDataView);
        Ui.popupItem(1);
        assertEquals("name", Ui.prefs().getString("secondaryData", ""));
        assertEquals("1. Smith", screen.previewLine1.getText().toString());
        assertEquals("Jane", screen.previewLine2.getText().toString());

        Ui.tap(screen.showCommentsSwitch);
        assertFalse(Ui.prefs().getBoolean("showComments", true));

        // The current date text is captured first, so the change made by picking a calendar format
        // can be detected.
        String western = screen.currentDateView.getText().toString();
        // The tap goes to the row that holds the format label, not to the label itself.
        Ui.tap((View) screen.dateDisplayFormatView.getParent());
        Ui.popupItem(2);
        // Popup item 2 stores "persian", and the shown date must then differ from the captured
        // text.
        assertEquals("persian", Ui.prefs().getString("dateDisplayFormat", ""));
        assertEquals(screen.getString(R.string.PersianCalendar), screen.dateDisplayFormatView.getText().toString());
        assertNotEquals(western, screen.currentDateView.getText().toString());
    }

    @Test
    public void scrollViewAndReverseOrderAreSavedOnLeaving() {
        SettingsDisplayOptions screen = Ui.fromHub(SettingsDisplayOptions.class, R.string.UIDisplayOptions);
        // reverseOrder is not written on tap; it is saved only when the screen is left.
        Ui.tap(screen.reverseOrderSwitch);
        assertFalse(Ui.prefs().contains("reverseOrder"));
        Ui.tap(screen.scrollViewSwitch);
        // Turning the scroll view off hides the reverse-order row, but the choice made before is
        // still saved on leaving.
        assertEquals(View.GONE, screen.reverseOrderRow.getVisibility());
        // The home item counts as leaving: both values are written and the screen finishes.
        Ui.menu(screen, android.R.id.home);
        assertTrue(Ui.prefs().getBoolean("reverseOrder", false));
        assertFalse(Ui.prefs().getBoolean("useScrollView", true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void darkModeIsSavedAndTheScreenRestartsInIt() {
        SettingsDisplayOptions screen = Ui.fromHub(SettingsDisplayOptions.class, R.string.UIDisplayOptions);
        // Dark mode is written at once and the screen finishes so it can be recreated.
        Ui.tap(screen.darkModeSwitch);
        assertTrue(Ui.prefs().getBoolean("darkMode", false));
        assertTrue(screen.isFinishing());
        // The new instance is built from the intent the finishing screen started, and it must read
        // the saved flag into darkMode and its switch.
        SettingsDisplayOptions again = Ui.open(SettingsDisplayOptions.class, Ui.started(screen, SettingsDisplayOptions.class));
        assertTrue(again.darkMode);
        assertTrue(again.darkModeSwitch.isChecked());
    }

    // ---- random picker ----

    @Test
    public void randomPickerSwitchesAreSavedAndCallingEveryoneAgainClearsHighlighting() {
        SettingsRandomOptions screen = Ui.fromHub(SettingsRandomOptions.class, R.string.RandomSettings);
        Ui.tap(screen.highlightSwitch);
        Ui.tap(screen.speakFirstNameSwitch);
        Ui.tap(screen.randomVoice);
        assertTrue(Ui.prefs().getBoolean("highlightStudents", false));
        assertTrue(Ui.prefs().getBoolean("speakFirstNameOnly", false));
        assertFalse(Ui.prefs().getBoolean("randomVoiceEnabled", true));

        // Turning call-one-time off also turns highlighting off and disables its switch, so
        // highlighting depends on that option.
        Ui.tap(screen.callOneTimeSwitch);
        assertFalse(Ui.prefs().getBoolean("callOneTime", true));
        assertFalse(Ui.prefs().getBoolean("highlightStudents", true));
        assertFalse(screen.highlightSwitch.isEnabled());

        // The Language and speed row opens the system text-to-speech settings by action name.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.LanguageAndSpeed)));
        assertEquals("com.android.settings.TTS_SETTINGS", Ui.nextStarted(screen).getAction());
    }

    // ---- quick notes ----

    @Test
    public void quickNotesAreSavedPerTabWithCommasKept() {
        SettingsQuickNotes screen = Ui.fromHub(SettingsQuickNotes.class, R.string.QuickNotes);
        // Text is set directly in the field, with no dialog.
        screen.noteFields[0].setText("Great, work");
        // Switching to the negative tab saves the positive tab: ten slots, the edited first one
        // stored as "Great*! work" and the rest as defaults.
        Ui.tapRow(Ui.find(Ui.root(screen), screen.getString(R.string.NegativeNoteHeader)));
        assertEquals(" ,Great*! work,Helpful,On task,Participated,Good effort,Kind to others,Improving,Prepared,Leadership,Creative, ",
                Ui.prefs().getString("positiveNotes", ""));
        // After the switch, the same fields hold the negative notes, and field 0 shows the first
        // default.
        assertEquals("Late", screen.noteFields[0].getText().toString());

        screen.noteFields[1].setText("Rude");
        // Leaving saves the tab that is shown, here the negative notes with "Rude" in slot 2.
        screen.onBackPressed();
        assertEquals(" ,Late,Rude,Talking,No homework,Unprepared,Phone out,Disruptive,Left seat,Late work,Needs help, ",
                Ui.prefs().getString("negativeNotes", ""));

        // Reopening with the same intent must show the positive note decoded, comma included.
        SettingsQuickNotes again = Ui.open(SettingsQuickNotes.class, screen.getIntent());
        assertEquals("Great, work", again.noteFields[0].getText().toString());
    }

    @Test
    public void loadDefaultsRefillsTheNotes() {
        // Ten custom notes replace the defaults, so the refill is visible.
        Ui.prefs().edit().putString("positiveNotes", " ,a,b,c,d,e,f,g,h,i,j, ").commit();
        SettingsQuickNotes screen = Ui.fromHub(SettingsQuickNotes.class, R.string.QuickNotes);
        assertEquals("a", screen.noteFields[0].getText().toString());
        // Load defaults asks first; only the positive button refills the fields.
        Ui.menu(screen, R.id.LoadDefaults);
        Ui.press(POSITIVE);
        assertEquals("Great work", screen.noteFields[0].getText().toString());
        screen.onBackPressed();
        // The refilled notes are written on leaving, and they must equal the default resource
        // string exactly.
        assertEquals(screen.getString(R.string.DefaultPositiveNotes), Ui.prefs().getString("positiveNotes", ""));
    }

    // ---- advisors ----

    @Test
    public void advisorsAreAddedEditedAndDeleted() {
        SettingsAdvisors screen = Ui.fromHub(SettingsAdvisors.class, R.string.AdvisorInfo);
        // The screen seeds one advisor; each advisor takes four slots: name, phone, e-mail and a
        // fourth field that new advisors leave empty.
        String demo = " ,Alex Rivera,555-0100,alex.rivera@example.com,A1,"; // the seeded advisor
        assertEquals(demo + " ", Ui.prefs().getString("advisors", ""));
        addAdvisor(screen, "Ann Lee", "5551234", "ann@school.org");
        addAdvisor(screen, "Bo, Ray", "5559876", "bo@school.org");
        // "Bo, Ray" is stored as "Bo  Ray": the comma becomes a space and the typed space stays,
        // giving two spaces.
        assertEquals(demo + "Ann Lee,5551234,ann@school.org,,Bo  Ray,5559876,bo@school.org,, ", Ui.prefs().getString("advisors", ""));
        // The list row shows the stored form, not the typed one.
        Ui.find(Ui.root(screen), "Bo  Ray");

        // Menu index 1 is the first added advisor, because the seeded one is index 0; popup item 0
        // edits it.
        Ui.tap(screen.menuButton[1]);
        Ui.popupItem(0);
        // The edit dialog reuses the add dialog's three fields, and index 2 is the e-mail.
        Ui.fields().get(2).setText("lee@school.org");
        Ui.press(POSITIVE);
        assertEquals("lee@school.org", screen.emailView[1].getText().toString());
        assertTrue(Ui.prefs().getString("advisors", "").startsWith(demo + "Ann Lee,5551234,lee@school.org,,"));

        Ui.tap(screen.menuButton[1]);
        // Popup item 1 deletes that advisor, leaving the seeded one and the second added one.
        Ui.popupItem(1);
        assertEquals(demo + "Bo  Ray,5559876,bo@school.org,, ", Ui.prefs().getString("advisors", ""));
        assertEquals(null, Ui.findOrNull(Ui.root(screen), "Ann Lee"));

        SettingsAdvisors again = Ui.open(SettingsAdvisors.class, screen.getIntent());
        // The reopened screen counts the seeded advisor and the one remaining added advisor.
        assertEquals(2, again.advisorCount);
        Ui.find(Ui.root(again), "Bo  Ray");
    }

    // ---- PDF header ----

    @Test
    public void thePdfHeaderTextIsSavedOnLeavingWithCommasAndLines() {
        SettingsPDFHeader screen = Ui.fromHub(SettingsPDFHeader.class, R.string.PDFHeader);
        Ui.tap(screen.headerView);
        // The typed header holds both a comma and a newline, and both must survive a save.
        Ui.type("Lincoln High, Room 5\nMr. Smith");
        Ui.press(POSITIVE);
        // The dialog updates the label with the raw text but saves nothing until the screen is
        // left.
        assertEquals("Lincoln High, Room 5\nMr. Smith", screen.headerView.getText().toString());
        screen.onBackPressed();
        // Stored form: comma as "*!" and newline as "#!".
        assertEquals("Lincoln High*! Room 5#!Mr. Smith", Ui.prefs().getString("pdfHeaderText", ""));

        SettingsPDFHeader again = Ui.open(SettingsPDFHeader.class, screen.getIntent());
        assertEquals("Lincoln High, Room 5\nMr. Smith", again.headerView.getText().toString());
    }

    @Test
    public void aLogoIsPickedFromTheGalleryScaledSavedAndDeleted() throws Exception {
        SettingsPDFHeader screen = Ui.fromHub(SettingsPDFHeader.class, R.string.PDFHeader);
        // The logo's options control is the second child of the row that holds the Logo label.
        View more = ((ViewGroup) Ui.find(Ui.root(screen), screen.getString(R.string.Logo)).getParent()).getChildAt(1);
        Ui.tap(more);
        // Item 0 opens a chooser that wraps an ACTION_PICK intent.
        Ui.popupItem(0);
        Intent chooser = Ui.nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // An 800x400 PNG in the cache directory is what the picked file's URI points to.
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's URI is delivered as the chooser's result.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Ui.idle();
        // The logo is written as Logo.png in the app's external files directory and shown in
        // logoView.
        File logo = new File(screen.getExternalFilesDir(null), "Logo.png");
        assertTrue(logo.exists());
        assertTrue(screen.logoView.getDrawable() != null);

        Ui.tap(more);
        // Popup item 1 deletes the logo file.
        Ui.popupItem(1);
        assertFalse(logo.exists());
    }

    // ---- helpers ----

    private static void addAdvisor(SettingsAdvisors screen, String name, String phone, String email) {
        // The first child of the fab container adds an advisor, and its dialog fields are name,
        // phone and e-mail in that order.
        Ui.tap(screen.fabContainer.getChildAt(0));
        List<EditText> f = Ui.fields();
        f.get(0).setText(name);
        f.get(1).setText(phone);
        f.get(2).setText(email);
        Ui.press(POSITIVE);
    }
}
