/*
 * Robolectric tests that drive the substitute-documents screen the way a user does and then read
 * the PDF it writes. open() reaches the screen from PDF Reports, pickDay sets the date, and
 * viewPdf taps View PDF, accepts the warning and returns the viewer Intent. The tests check the
 * packet's path, page count and extracted text, which switches and classes make it up, and which
 * input is refused first. A Premium test entitlement unlocks choosing classes, and it is cleared
 * after every test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

/**
 * The substitute-teacher packet (PDF Reports, "Substitute documents"): for each chosen class an
 * attendance sheet, the two seating charts and the photo page, merged into one PDF for the day.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsSubstituteTest {

    @Before
    public void freshFileProviderRoots() throws Exception {
        // Runs before each test, so no test starts with file-provider roots remembered by an
        // earlier one.
        Ui.forgetFileProviderRoots();
    }

    @After
    public void unpaid() {
        // The entitlement is set through a static call, so clearing it here keeps one test's
        // Premium from reaching the next test.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void substitutePacketForTheDay() throws Exception {
        PDFSubstituteReports sub = open();
        // the free version: the first class, chosen already
        assertEquals("Period 1", sub.classSelectorView.getText().toString());
        // All four switches are on, so the packet should have one page per switch for the one
        // class.
        sub.attendanceSwitch.setChecked(true);
        sub.seatingChart1Switch.setChecked(true);
        sub.seatingChart2Switch.setChecked(true);
        sub.photosSwitch.setChecked(true);
        // Calendar months count from zero: MARCH is 2.
        pickDay(sub, 2024, Calendar.MARCH, 5);
        assertEquals("Mar 5, 2024", sub.dateView.getText().toString());

        // The file name writes the date as day, month, year ("5 Mar 2024"), unlike the "Mar 5,
        // 2024" shown on screen.
        File pdf = new File(sub.getExternalFilesDir(null), "PDF/ProgressReports/Substitute_Documents_For_5 Mar 2024.pdf");
        Ui.assertViewsPdf(viewPdf(sub), pdf);
        // attendance sheet, seating chart 1, seating chart 2, photos
        assertEquals(4, Ui.pdfPages(pdf));
        String text = ReportsPdfTextTest.text(pdf);
        // The header carries the weekday as well: March 5, 2024 is a Tuesday.
        assertTrue(text, text.startsWith("Period 1 Attendance - Tue, Mar 5 2024\nP = present A = absent T = tardy\n"));
        assertTrue(text, text.contains("Emma Brown P A T\n"));
        assertTrue(text, text.contains("Liam Garcia P A T\n"));
        // The photo page puts each first name and last name on separate lines.
        assertTrue(text, text.contains("Period 1 Student photos\nEmma\nBrown Liam\nGarcia"));
    }

    @Test
    public void eachSeatingChartsOldPagesAreClearedUnderItsOwnSwitch() throws Exception {
        // Premium makes the class selector tappable; in the free version it has no click listener.
        Purchases.setTestActiveEntitlement("Premium");
        PDFSubstituteReports sub = open();
        Ui.tap(sub.classSelectorView);
        Ui.pickItem(0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Empty files at the seating chart page paths act as pages left from an earlier run.
        File chart1 = new File(sub.getExternalFilesDir(null), "PDF/SubstituteSC5-1.pdf");
        File chart2 = new File(sub.getExternalFilesDir(null), "PDF/SubstituteSC5-2.pdf");
        chart1.getParentFile().mkdirs();
        assertTrue(chart1.createNewFile() && chart2.createNewFile());
        // Only chart 2's switch is on, so only chart 2's old file should be deleted, and chart 1's
        // must survive.
        sub.seatingChart2Switch.setChecked(true);
        pickDay(sub, 2024, Calendar.MARCH, 5);
        viewPdf(sub);
        assertTrue(chart1.exists());
        assertFalse(chart2.exists());
    }

    @Test
    public void viewPdfNeedsAReportADateAndAClass() {
        PDFSubstituteReports sub = open();
        // Nothing is chosen yet, so the report check fires first. After a report is chosen, the
        // missing date is reported next.
        Ui.tap(Ui.find(Ui.root(sub), "View PDF"));
        assertEquals(sub.getString(R.string.Select1Report), Ui.message());
        sub.attendanceSwitch.setChecked(true);
        Ui.tap(Ui.find(Ui.root(sub), "View PDF"));
        assertEquals(sub.getString(R.string.FirstSelectADate), Ui.message());
        // the free version cannot choose other classes
        Ui.find(Ui.root(sub), sub.getString(R.string.SubstituteSubscriptionMessage));
        assertFalse(sub.classSelectorView.hasOnClickListeners());

        Purchases.setTestActiveEntitlement("Premium");
        sub = open();
        // With Premium, no class is chosen at the start, so the class check is the one left to
        // fail.
        assertEquals("Select", sub.classSelectorView.getText().toString());
        sub.attendanceSwitch.setChecked(true);
        pickDay(sub, 2024, Calendar.MARCH, 5);
        Ui.tap(Ui.find(Ui.root(sub), "View PDF"));
        assertEquals(sub.getString(R.string.Select1Class), Ui.message());
    }

    @Test
    public void thePacketCoversEachChosenClassWithStudents() throws Exception {
        Purchases.setTestActiveEntitlement("Premium");
        Ui.startMain();
        // cn0 lists class names after a leading blank, so Algebra, Biology and Chemistry are
        // classes 0, 1 and 2, and classStudentNames2 gives Chemistry its one active student, Ben
        // Eng. Algebra keeps the seeded students.
        Ui.prefs().edit().putString("cn0", " ,Algebra,Biology,Chemistry,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames2", " ,Ben,Eng,12,active, ").commit();
        PDFSubstituteReports sub = open();
        // Algebra and Chemistry have students, Biology has none
        Ui.tap(sub.classSelectorView);
        Ui.pickItem(0);
        Ui.pickItem(1);
        Ui.pickItem(2);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Algebra, Biology, Chemistry", sub.classSelectorView.getText().toString());
        sub.attendanceSwitch.setChecked(true);
        pickDay(sub, 2024, Calendar.MARCH, 5);

        File pdf = new File(sub.getExternalFilesDir(null), "PDF/ProgressReports/Substitute_Documents_For_5 Mar 2024.pdf");
        Ui.assertViewsPdf(viewPdf(sub), pdf);
        // Only the attendance switch is on and Biology has no students, so there are two pages,
        // one per class that has students.
        assertEquals(2, Ui.pdfPages(pdf));
        String text = ReportsPdfTextTest.text(pdf);
        assertTrue(text, text.startsWith("Algebra Attendance - Tue, Mar 5 2024\n"));
        assertTrue(text, text.contains("Chemistry Attendance - Tue, Mar 5 2024\n"));
        assertTrue(text, text.contains("Ben Eng P A T"));
        assertFalse(text, text.contains("Biology"));
        assertFalse(text, text.contains("Student photos"));
    }

    /** PDF Reports, then its "Substitute documents" link. */
    static PDFSubstituteReports open() {
        PDFTextReports reports = ReportsPdfTextTest.open();
        Ui.tap(Ui.find(Ui.root(reports), reports.getString(R.string.SubstituteDocuments)));
        // The screen is built from the Intent that the link's tap started.
        return Ui.open(PDFSubstituteReports.class, Ui.nextStarted(reports));
    }

    static void pickDay(PDFSubstituteReports sub, int year, int month, int day) {
        Ui.tap(sub.dateView);
        Ui.pickDate(year, month, day);
    }

    /** Taps View PDF, confirms, and returns the viewer Intent the finished packet starts. */
    static Intent viewPdf(PDFSubstituteReports sub) {
        ReportsPdfTextTest.started(sub, Intent.ACTION_VIEW);
        Ui.tap(Ui.find(Ui.root(sub), "View PDF"));
        // Generating asks for confirmation first. settle() then lets the packet finish before the
        // viewer Intent is looked up.
        assertEquals(sub.getString(R.string.GenerateReportWarning), Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.settle();
        Intent view = ReportsPdfTextTest.started(sub, Intent.ACTION_VIEW);
        assertTrue(view != null);
        return view;
    }
}
