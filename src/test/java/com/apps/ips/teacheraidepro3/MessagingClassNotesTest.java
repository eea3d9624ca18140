/*
 * Robolectric tests for the class notes screen, which shows one note per attendance day of a
 * class. seed stores two classes with their day lists and notes. starter builds the extras the
 * main screen passes; day and more walk the notes container to a day row and its options button.
 * The tests cover editing, copying, pasting and clearing notes, notes stored in older formats,
 * writing a PDF, and the lock that keeps unpaid users on the first class. A test entitlement is
 * cleared after each test so a subscriber test does not affect the next one.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Class notes (ClassNotes, the class-options popup's first item): a note per attendance day,
 * edited, copied, pasted, cleared, and exported as a PDF; unpaid users are kept to class 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingClassNotesTest {

    /**
     * Day timestamps shared with the progress report tests; the notes screen shows them as
     * weekday, month and day.
     */
    static final long JAN = ProgressReportTest.JAN, FEB = ProgressReportTest.FEB, MAR = ProgressReportTest.MAR;

    @Before
    public void freshFileProvider() throws Exception {
        Ui.forgetFileProviderRoots();
    }

    @After
    public void unpaid() {
        Purchases.setTestActiveEntitlement(null);
    }

    static void seed() {
        // In stored notes the sequence *! shows as a comma and #! as a line break, as the first
        // test's shown text confirms; class 0 has three days but a note only on the first.
        Ui.prefs().edit()
                .putString("cn0", " ,Algebra,Biology,,,,,,,,,,,,,,,,,,, ")
                .putString("date0", " ," + JAN + "," + FEB + "," + MAR + ", ")
                .putString("classNotes0", " ,Intro*! units#!Quiz,, ")
                .putString("date1", " ," + FEB + ", ")
                .putString("classNotes1", " ,Cells, ")
                .commit();
    }

    /** The extras TeacherAidePro.calendarOptionsPopup passes for "Class notes". */
    static Intent starter(int currentClass) {
        return starter(currentClass, false);
    }

    static Intent starter(int currentClass, boolean darkMode) {
        return new Intent()
                .putExtra("currentYearInt", 0)
                .putExtra("currentTermInt", 0)
                .putExtra("currentClassInt", currentClass)
                .putExtra("deviceType", "phone")
                .putExtra("scale", 1f)
                .putExtra("market", "Google")
                .putExtra("darkMode", darkMode);
    }

    static ClassNotes open() {
        seed();
        return Ui.open(ClassNotes.class, starter(0));
    }

    static View day(ClassNotes n, int i) {
        // Day rows sit at every other child of the container, so row i is child 2 * i.
        return n.notesContainer.getChildAt(2 * i);
    }

    static View more(ClassNotes n, int i) {
        // The options button is the second child of the row's first inner LinearLayout.
        return ((LinearLayout) ((LinearLayout) day(n, i)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void showsAndEditsTheNoteOfADay() {
        ClassNotes n = open();
        List<String> shown = Ui.texts(n.notesContainer);
        // Each day shows its date and then its note; an empty note adds no text.
        assertEquals("[Mon, Jan 8, Intro, units\nQuiz, Mon, Feb 12, Mon, Mar 11]", shown.toString());

        Ui.tap(day(n, 1));
        Ui.type("Fractions, decimals\nHomework p. 4");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Saving encodes commas and line breaks back into the stored markers and writes one field
        // per day between the blank end fields.
        assertEquals(" ,Intro*! units#!Quiz,Fractions*! decimals#!Homework p. 4,, ", Ui.prefs().getString("classNotes0", null));
        assertTrue(Ui.texts(n.notesContainer).contains("Fractions, decimals\nHomework p. 4"));
    }

    @Test
    public void notesFollowTheStoredDays() {
        // days stored in seconds with a decimal point (older data); more notes than days
        Ui.prefs().edit()
                .putString("cn0", " ,Algebra,,,,,,,,,,,,,,,,,,,, ")
                .putString("date0", " ," + (JAN / 1000) + ".0," + FEB + ", ")
                .putString("classNotes0", " ,A,B,C, ")
                .commit();
        ClassNotes n = Ui.open(ClassNotes.class, starter(0));
        assertEquals("[Mon, Jan 8, A, Mon, Feb 12, B]", Ui.texts(n.notesContainer).toString());
        // a save keeps one note per day
        Ui.tap(day(n, 1));
        Ui.type("B2");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // A save writes only as many notes as there are days, so the third note is dropped.
        assertEquals(" ,A,B2, ", Ui.prefs().getString("classNotes0", null));

        // a class without days
        Ui.prefs().edit().remove("date0").commit();
        n = Ui.open(ClassNotes.class, starter(0));
        // With no days stored the container shows a single hint instead of rows.
        assertEquals("[Add an attendance day first. Notes are kept for each day.]", Ui.texts(n.notesContainer).toString());
    }

    @Test
    public void copiesPastesAndClearsNotes() {
        ClassNotes n = open();
        Ui.tap(more(n, 0));
        // The popup's entries depend on the note: on a filled note item 1 is Copy, and on an empty
        // note item 1 is Paste.
        Ui.popupItem(1); // Copy
        Ui.tap(more(n, 2));
        Ui.popupItem(1); // Paste (no Copy on an empty note)
        assertEquals(" ,Intro*! units#!Quiz,,Intro*! units#!Quiz, ", Ui.prefs().getString("classNotes0", null));
        Ui.tap(more(n, 0));
        // On a filled note item 3 is Clear; the cleared note is stored empty and disappears from
        // the view.
        Ui.popupItem(3); // Clear
        assertEquals(" ,,,Intro*! units#!Quiz, ", Ui.prefs().getString("classNotes0", null));
        assertEquals("[Mon, Jan 8, Mon, Feb 12, Mon, Mar 11, Intro, units\nQuiz]", Ui.texts(n.notesContainer).toString());
    }

    @Test
    public void pdfOfTheClassNotesIsWrittenAndShown() throws Exception {
        ClassNotes n = open();
        // The PDF is named from the class name and the title and written under the PDF folder of
        // the external files dir; without an entitlement it carries the free-version text.
        Ui.menu(n, R.id.PDF);
        Ui.settle();
        File pdf = new File(n.getExternalFilesDir(null), "PDF/Algebra_Class notes.pdf");
        String text = Ui.pdfText(pdf);
        assertTrue(text, text.contains("Algebra: Class notes") && text.contains("Free version"));
        assertTrue(text, text.contains("Mon, Jan 8") && text.contains("Intro, units") && text.contains("Quiz"));
        Ui.assertViewsPdf(Ui.nextStarted(n), pdf);
    }

    @Test
    public void unpaidUsersAreKeptToTheFirstClass() {
        seed();
        // Class 1 is requested but the user is unpaid, so the screen shows class 0 with the lock
        // icon.
        ClassNotes n = Ui.open(ClassNotes.class, starter(1, true));
        assertEquals("Algebra", n.titleView.getText().toString());
        assertEquals(View.VISIBLE, n.lockIcon.getVisibility());
        assertTrue(Ui.texts(n.notesContainer).contains("Intro, units\nQuiz"));
        // Tapping the title explains the subscription need; the positive button opens the
        // subscription screen.
        Ui.tap(n.titleView);
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("Class notes for other classes need a subscription."));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsSubscription.class.getName(), Ui.nextStarted(n).getComponent().getClassName());
    }

    @Test
    public void subscribersOpenAnyClassAndSwitchClasses() {
        // With the Premium entitlement the screen is opened from the main activity's own class
        // notes intent, after seeding so the notes data is present.
        Purchases.setTestActiveEntitlement("Premium");
        TeacherAidePro main = Ui.startMain();
        seed();
        Ui.menu(main, R.id.ClassNotes);
        Ui.popupItem(0);
        ClassNotes n = Ui.open(ClassNotes.class, Ui.nextStarted(main));
        assertEquals(View.GONE, n.lockIcon.getVisibility());
        Ui.tap(n.titleView);
        // The title popup's item 1 switches to the second class and reloads its days and notes.
        Ui.popupItem(1);
        assertEquals("Biology", n.titleView.getText().toString());
        assertEquals("[Mon, Feb 12, Cells]", Ui.texts(n.notesContainer).toString());
        Ui.tap(day(n, 0));
        Ui.type("Cells and tissues");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Cells and tissues, ", Ui.prefs().getString("classNotes1", null));
    }
}
