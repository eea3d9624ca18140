/*
 * Robolectric tests for the PDF Reports screen. seedClass writes a small class into preferences,
 * open() starts the screen through the main menu, and viewPdf picks a report from the popup, taps
 * View PDF, checks that the file under PDF/ goes to a viewer and returns its page text. text()
 * collapses spacing so assertions can match a row's columns as single-spaced words. Each of the
 * nine report constants has a test, along with tests for the date range, the saved name style,
 * splitting long reports into pages and the free version's limits. seedClass, day and started are
 * also used by the CSV export tests.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Calendar;

/**
 * The PDF Reports screen (main menu, PDF reports): each report type it offers, written as a PDF
 * under PDF/ and handed to a viewer; the date range, the name style, the free version's limits.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsPdfTextTest {

    // the order of the Report popup
    static final int CONTACTS = 0, SNAPSHOT = 1, ATTENDANCE = 2, ATTENDANCE_DETAILS = 3, ASSIGNMENTS = 4,
            MISSING = 5, NOTES = 6, GRADES = 7, BIRTHDAYS = 8;

    @Before
    public void freshFileProviderRoots() throws Exception {
        Ui.forgetFileProviderRoots();
    }

    @After
    public void unpaid() {
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void studentContactsPdf() throws Exception {
        PDFTextReports reports = open();
        String pdf = viewPdf(reports, CONTACTS, "Period 1_Student_Info.pdf");
        // The watermark line comes first because no entitlement is set; the students come from the
        // app's starting data, since this test seeds nothing.
        assertTrue(pdf, pdf.startsWith("Free version\nPeriod 1 Student information\n"));
        assertTrue(pdf, pdf.contains("Emma Brown\nemma.brown@example.com\n555-0101 12 Oak Street Sarah Brown\n555-0111\nsarah.brown@example.com"));
        assertTrue(pdf, pdf.contains("Liam Garcia\nliam.garcia@example.com"));
    }

    @Test
    public void classSnapshotPdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), SNAPSHOT, "Period 1_QuickSummary.pdf");
        // absences (UA), missing or absent work, grade, positive and needs-improvement notes
        assertTrue(pdf, pdf.contains("Ana Diaz 2 1 28.8% 1 1"));
        // Ben: his ABSENT essay is the one item counted, and 10+0+45 = 55 of 80 is 68.75, shown as
        // 68.8%.
        assertTrue(pdf, pdf.contains("Ben Eng 0 1 68.8% 0 0"));
    }

    @Test
    public void attendanceSummaryPdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), ATTENDANCE, "Period 1_Attendance_Summary.pdf");
        assertTrue(pdf, pdf.contains("P UA TU AE TE W"));
        // Percentages are of the four class days: Ana has 2 P and 2 UA; Ben has 3 P and 1 TE,
        // hence 75% and 25%.
        assertTrue(pdf, pdf.contains("Ana Diaz 2 (50%) 2 (50%)"));
        assertTrue(pdf, pdf.contains("Ben Eng 3 (75%) 1 (25%)"));
    }

    @Test
    public void detailedAttendancePdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), ATTENDANCE_DETAILS, "Period 1_Attendance_Detailed.pdf");
        // Each month name heads its day numbers once: Sep over 1, 8 and 15, Oct over 6.
        assertTrue(pdf, pdf.contains("Sep Oct\n1 8 15 6"));
        assertTrue(pdf, pdf.contains("Ana Diaz P UA UA P"));
        assertTrue(pdf, pdf.contains("Ben Eng TE P P P"));
    }

    @Test
    public void assignmentScoresPdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), ASSIGNMENTS, "Period 1_Assignments.pdf");
        assertTrue(pdf, pdf.contains("Final Grade Quiz 1 Essay, draft Test 1\nSep 1 Sep 15 Oct 6\n10 pts 20 pts 50 pts"));
        // MISSING prints as Missing, and 28.8% is 23 of 80 points.
        assertTrue(pdf, pdf.contains("Ana Diaz 28.8% 8 15 Missing"));
        assertTrue(pdf, pdf.contains("Ben Eng 68.8% 10 Absent 45"));
    }

    @Test
    public void missingAssignmentsPdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), MISSING, "Period 1_Missing_Assignments.pdf");
        assertTrue(pdf, pdf.contains("Ana Diaz Test 1"));
        assertTrue(pdf, pdf.contains("Ben Eng Essay, draft"));
    }

    @Test
    public void studentNotesPdfHasAPagePerStudent() throws Exception {
        seedClass();
        File file = new File(Ui.app().getExternalFilesDir(null), "PDF/Period 1_Student_Notes.pdf");
        String pdf = viewPdf(open(), NOTES, file.getName());
        // One page per student, Ben's holding only the no-notes line; the "|" in Ana's second note
        // turns into a line break.
        assertEquals(2, Ui.pdfPages(file));
        assertTrue(pdf, pdf.contains("Ana Diaz\nSep 8 Helped, a friend\nOct 6 Off task\nagain"));
        assertTrue(pdf, pdf.contains("Ben Eng\nNo student notes."));
    }

    @Test
    public void gradesSummaryPdf() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), GRADES, "Period 1_Final_Grades.pdf");
        assertTrue(pdf, pdf.contains("Final Grade Points"));
        // Points are earned over the 80 possible; MISSING and ABSENT both count as 0.
        assertTrue(pdf, pdf.contains("Ana Diaz 28.8% 23/80"));
        assertTrue(pdf, pdf.contains("Ben Eng 68.8% 55/80"));
    }

    @Test
    public void gradesWeighCategoriesAndUseTheGradeScale() throws Exception {
        seedClass();
        // Categories on with weights 40 and 60: Quiz 1 and the essay go to Quizzes, Test 1 to
        // Tests; the grade scale gives letters, with D from 60 and F below it.
        Ui.prefs().edit().putBoolean("categoryEnabled0", true).putBoolean("weightingEnabled0", true)
                .putString("w0", " ,Quizzes,40,Tests,60, ").putString("Acat0", " ,Quizzes,Quizzes,Tests, ")
                .putString("gradeScale0", " ,true,A,90,B,80,C,70,D,60,F,0, ").commit();
        String pdf = viewPdf(open(), GRADES, "Period 1_Final_Grades.pdf");
        // no points column when categories are weighted; a column per category
        assertTrue(pdf, pdf.contains("Final Grade Quizzes Tests\n"));
        // Ana: quizzes 23/30, tests 0/50 (missing): 76.7 x 40% + 0 x 60%
        assertTrue(pdf, pdf.contains("Ana Diaz F (30.7%) 77% 0%"));
        // Ben: quizzes 10/30 (absent counts 0), tests 45/50: 33.3 x 40% + 90 x 60%
        assertTrue(pdf, pdf.contains("Ben Eng D (67.3%) 33% 90%"));
    }

    @Test
    public void birthdaysPdfIsInCalendarOrder() throws Exception {
        seedClass();
        String pdf = viewPdf(open(), BIRTHDAYS, "Period 1_Birthdays.pdf");
        // month first, then day; the year does not count
        assertTrue(pdf, pdf.contains("Ben Eng 20 Feb 2014\nAna Diaz 2 Nov 2013"));
    }

    @Test
    public void aDateRangeLimitsTheReports() throws Exception {
        seedClass();
        PDFTextReports reports = open();
        chooseReport(reports, ATTENDANCE);
        // From 5 to 20 Sep 2025 the range holds two of the four seeded days, 8 and 15 Sep.
        pickRange(reports, 2025, Calendar.SEPTEMBER, 5, 2025, Calendar.SEPTEMBER, 20);
        assertEquals("5 Sep 2025 - 20 Sep 2025", reports.dateRangeView.getText().toString());

        // the tallies and percentages count the two days in the range only
        String pdf = viewPdf(reports, ATTENDANCE, "Period 1_Attendance_Summary.pdf");
        assertTrue(pdf, pdf.contains("Attendance summary Sep 5, 2025 - Sep 20, 2025"));
        // Ana's two UA days and Ben's two P days each make 2 of the 2 days in range, 100%.
        assertTrue(pdf, pdf.contains("Ana Diaz 2 (100%)"));
        assertTrue(pdf, pdf.contains("Ben Eng 2 (100%)"));

        pdf = viewPdf(reports, ATTENDANCE_DETAILS, "Period 1_Attendance_Detailed.pdf");
        assertTrue(pdf, pdf.contains("Sep\n8 15\nAna Diaz UA UA\nBen Eng P P"));

        pdf = viewPdf(reports, ASSIGNMENTS, "Period 1_Assignments.pdf");
        // Only the essay, dated 15 Sep, falls inside the range.
        assertTrue(pdf, pdf.contains("Final Grade Essay, draft\nSep 15"));

        pdf = viewPdf(reports, NOTES, "Period 1_Student_Notes.pdf");
        assertTrue(pdf, pdf.contains("Helped, a friend"));
        // The 6 Oct note lies outside the range and is dropped, while the 8 Sep note stays.
        assertFalse(pdf, pdf.contains("Off task"));

        // a range with no class day in it
        pickRange(reports, 2025, Calendar.DECEMBER, 1, 2025, Calendar.DECEMBER, 31);
        chooseReport(reports, ATTENDANCE);
        assertNull(tapViewPdf(reports));
        assertEquals(reports.getString(R.string.NoAttendanceInRange), Ui.message());

        // "All" again: every day
        reports.dateRangeView.performClick();
        Ui.popupItem(0);
        assertEquals("All", reports.dateRangeView.getText().toString());
        pdf = viewPdf(reports, ATTENDANCE_DETAILS, "Period 1_Attendance_Detailed.pdf");
        assertTrue(pdf, pdf.contains("Ana Diaz P UA UA P"));
    }

    @Test
    public void viewPdfSaysWhyThereIsNothingToReport() {
        seedClass();
        PDFTextReports reports = open();
        // With no report chosen yet, the tap only shows a message.
        assertNull(tapViewPdf(reports));
        assertEquals(reports.getString(R.string.SelectReportType), Ui.message());

        // no attendance days, no assignments
        SharedPreferences.Editor e = Ui.prefs().edit();
        // " , " is the stored form of an empty list, so the class keeps its students but loses its
        // days and its assignments.
        e.putString("date0", " , ").putString("title0", " , ").commit();
        chooseReport(reports, ATTENDANCE);
        assertNull(tapViewPdf(reports));
        assertEquals(reports.getString(R.string.NoAttendanceAvailable), Ui.message());
        chooseReport(reports, GRADES);
        assertNull(tapViewPdf(reports));
        assertEquals(reports.getString(R.string.NoAssignmentsAvailable), Ui.message());

        // no students
        e.putString("classStudentNames0", " , ").commit();
        chooseReport(reports, CONTACTS);
        assertNull(tapViewPdf(reports));
        assertEquals(reports.getString(R.string.NoStudentsInThisClass), Ui.message());
    }

    @Test
    public void longReportsArePrintedPageByPageAndMerged() throws Exception {
        // 30 class days (25 a page) and 9 assignments (8 a page)
        Ui.startMain();
        StringBuilder dates = new StringBuilder(" ,"), marks = new StringBuilder(" ,"), titles = new StringBuilder(" ,"),
                points = new StringBuilder(" ,"), scores = new StringBuilder(" ,");
        // Builds 30 days from 1 Sep, all P except the last (30 Sep, UA), and for the first nine
        // days an assignment "Task n" worth 10 points and scored n.
        for (int i = 0; i < 30; i++) {
            dates.append(day(2025, Calendar.SEPTEMBER, 1 + i)).append(',');
            marks.append(i == 29 ? "UA" : "P").append(',');
            if (i < 9) {
                titles.append("Task ").append(i + 1).append(',');
                points.append("10,");
                scores.append(i + 1).append(',');
            }
        }
        // The comment list and category list are made by stripping the marks and titles, which
        // leaves 30 empty comments and 9 empty categories in the same " ,...," form.
        Ui.prefs().edit().putString("classStudentNames0", " ,Ana,Diaz,11,active, ")
                .putString("date0", dates + " ").putString("attendance0AnaDiaz11", marks + " ")
                .putString("attendanceCom0AnaDiaz11", marks.toString().replaceAll("[A-Z]+", "") + " ")
                .putString("title0", titles + " ").putString("mxp0", points + " ").putString("Adate0", dates + " ")
                .putString("Acat0", titles.toString().replaceAll("Task \\d", "") + " ")
                .putString("as0AnaDiaz11", scores + " ").commit();
        PDFTextReports reports = open();

        File details = new File(reports.getExternalFilesDir(null), "PDF/Period 1_Attendance_Detailed.pdf");
        String pdf = viewPdf(reports, ATTENDANCE_DETAILS, details.getName());
        assertEquals(2, Ui.pdfPages(details));
        // With 25 days a page, the first page ends at day 25, and Ana's row holds 25 P marks.
        assertTrue(pdf, pdf.contains("22 23 24 25\nAna Diaz" + " P".repeat(25) + "\n"));
        // The second page repeats the month heading and holds days 26 to 30, ending with the UA.
        assertTrue(pdf, pdf.contains("Sep\n26 27 28 29 30\nAna Diaz P P P P UA"));

        File assignments = new File(reports.getExternalFilesDir(null), "PDF/Period 1_Assignments.pdf");
        pdf = viewPdf(reports, ASSIGNMENTS, assignments.getName());
        assertEquals(2, Ui.pdfPages(assignments));
        assertTrue(pdf, pdf.contains("Task 8\n"));
        // Eight assignments fit a page, so Task 9 opens the second page, with the Final Grade
        // column repeated before it.
        assertTrue(pdf, pdf.contains("Final Grade Task 9\n"));
    }

    @Test
    public void theNameStyleIsSavedAndUsedInTheReports() throws Exception {
        seedClass();
        PDFTextReports reports = open();
        reports.nameTypeView.performClick();
        // Item 1 of the name popup is ID, saved in preferences as "id".
        Ui.popupItem(1);
        assertEquals("ID", reports.nameTypeView.getText().toString());
        assertEquals("id", Ui.prefs().getString("nameType", ""));

        String pdf = viewPdf(reports, ATTENDANCE, "Period 1_Attendance_Summary.pdf");
        // With ID only, the row starts with Ana's id 11 and her name appears nowhere in the PDF.
        assertTrue(pdf, pdf.contains("11 2 (50%) 2 (50%)"));
        assertFalse(pdf, pdf.contains("Ana"));

        // the next visit starts with the saved style: name and ID
        reports.nameTypeView.performClick();
        // Item 2 is Name and ID; the screen opened next must start with it and use both in the
        // rows.
        Ui.popupItem(2);
        reports = open();
        assertEquals("Name and ID", reports.nameTypeView.getText().toString());
        pdf = viewPdf(reports, ATTENDANCE, "Period 1_Attendance_Summary.pdf");
        assertTrue(pdf, pdf.contains("Ana Diaz 11 2 (50%)"));
    }

    @Test
    public void theFreeVersionReportsOnTheFirstClassWithAWatermark() throws Exception {
        Ui.startMain();
        // currentPeriod 1 points the main screen at the second class, which gets only Ben; the
        // free report must still show the first class's starting students.
        Ui.prefs().edit().putInt("currentPeriod", 1).putString("classStudentNames1", " ,Ben,Eng,12,active, ")
                .putString("year0BenEng12", BEN).commit();
        PDFTextReports reports = open();
        // the main screen's class is 2, yet the free version reports on class 1, term 1 only
        assertEquals(1, reports.getIntent().getIntExtra("currentPeriod", -1));
        assertFalse(reports.termButton.isEnabled());
        assertFalse(reports.classButton.isEnabled());
        assertEquals("Period 1", reports.classButton.getText().toString());
        Ui.find(Ui.root(reports), "PDF reports for Period 1 are free. Activate a subscription for reports on other classes.");
        String pdf = viewPdf(reports, CONTACTS, "Period 1_Student_Info.pdf");
        assertTrue(pdf, pdf.contains("Free version"));
        assertTrue(pdf, pdf.contains("Emma Brown"));

        // with the subscription: any class, no watermark; the terms the year shows
        Purchases.setTestActiveEntitlement("Premium");
        // visibleTerms0 = 2 makes the term popup offer two terms.
        Ui.prefs().edit().putInt("visibleTerms0", 2).commit();
        reports = open();
        Ui.tap(reports.termButton);
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        assertTrue(reports.classButton.isEnabled());
        assertEquals("Period 2", reports.classButton.getText().toString());
        assertNull(Ui.findOrNull(Ui.root(reports), "PDF reports for Period 2 are free. Activate a subscription for reports on other classes."));
        // With the entitlement, the report follows the main screen's class, Period 2, and starts
        // with Ben and without the watermark line.
        pdf = viewPdf(reports, CONTACTS, "Period 2_Student_Info.pdf");
        assertFalse(pdf, pdf.contains("Free version"));
        assertTrue(pdf, pdf.startsWith("Period 2 Student information\nBen Eng"));

        Ui.tap(reports.classButton);
        // Item 0 of the class popup switches back to Period 1, which is written under its own file
        // name.
        Ui.popupItem(0);
        pdf = viewPdf(reports, CONTACTS, "Period 1_Student_Info.pdf");
        assertTrue(pdf, pdf.contains("Emma Brown"));
    }

    // ---- the class the rule tests use: year 1, term 1, Period 1 ----

    // student records (year<Y>first+last+id): 7 phone, 8 email, 9 address, 15-18 parent 1, 29 birthday
    static final String ANA = " ,Ana,Diaz,11,,0,F,555-0011,ana@school.example,1 Elm St!*Springfield,,,,,,Rosa Diaz,555-0012,,rosa@home.example,0,Email,,,,,0,Email,,,2013-11-02, ";
    /**
     * Same field layout as ANA, whose stored address "1 Elm St!*Springfield" the CSV export writes
     * as one quoted cell with a comma; the last field, 2014-02-20, is what the birthdays report
     * orders by month and day.
     */
    static final String BEN = " ,Ben,Eng,12,,0,M,555-0021,ben@school.example,2 Oak Rd,,,,,,Li Eng,555-0022,,li@home.example,0,Email,,,,,0,Email,,,2014-02-20, ";

    /** Replaces the demo class with two students, four class days, three assignments and notes. */
    static void seedClass() {
        // The main screen is started first, so the class 0 keys written below overwrite what the
        // launch set up, and later open() calls read them.
        Ui.startMain();
        String d1 = day(2025, Calendar.SEPTEMBER, 1), d2 = day(2025, Calendar.SEPTEMBER, 8),
                d3 = day(2025, Calendar.SEPTEMBER, 15), d4 = day(2025, Calendar.OCTOBER, 6);
        // Each list is one string that starts with " ," and ends with ", "; per-student keys end
        // in the class index, first name, last name and id, as in attendance0AnaDiaz11, and "*!"
        // inside an entry is written out as a comma.
        Ui.prefs().edit()
                .putString("classStudentNames0", " ,Ana,Diaz,11,active,Ben,Eng,12,active, ")
                .putString("year0AnaDiaz11", ANA)
                .putString("year0BenEng12", BEN)
                .putString("date0", " ," + d1 + "," + d2 + "," + d3 + "," + d4 + ", ")
                .putString("attendance0AnaDiaz11", " ,P,UA,UA,P, ")
                .putString("attendance0BenEng12", " ,TE,P,P,P, ")
                .putString("attendanceCom0AnaDiaz11", " ,,Flu*! fever,,, ")
                .putString("attendanceCom0BenEng12", " ,,,,, ")
                .putString("title0", " ,Quiz 1,Essay*! draft,Test 1, ")
                .putString("mxp0", " ,10,20,50, ")
                .putString("Adate0", " ," + d1 + "," + d3 + "," + d4 + ", ")
                .putString("Acat0", " ,,,, ")
                .putString("Adescription0", " ,,,, ")
                .putString("as0AnaDiaz11", " ,8,15,MISSING, ")
                .putString("as0BenEng12", " ,10,ABSENT,45, ")
                .putString("assignmentCom0AnaDiaz11", " ,,Good*! but late,, ")
                .putString("assignmentCom0BenEng12", " ,,,, ")
                .putString("sNotes0AnaDiaz11", " ," + day(2025, Calendar.SEPTEMBER, 8) + ",Helped*! a friend,P,"
                        + day(2025, Calendar.OCTOBER, 6) + ",Off task|again,N, ")
                .commit();
    }

    /** Noon of a day, in milliseconds, as the app stores dates. */
    static String day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so the current time's seconds and milliseconds never
        // enter the value and the same day always gives the same string.
        c.clear();
        // month is a zero-based Calendar constant, and the time is taken in the default time zone.
        c.set(year, month, day, 12, 0);
        return String.valueOf(c.getTimeInMillis());
    }

    // ---- what the user does on this screen ----

    /** The PDF Reports screen as the main menu opens it, on the saved data. */
    static PDFTextReports open() {
        TeacherAidePro main = Ui.startMain();
        started(main, "");
        Ui.menu(main, R.id.PDFReports);
        return Ui.open(PDFTextReports.class, Ui.nextStarted(main));
    }

    static void chooseReport(PDFTextReports reports, int report) {
        // The report popup is opened from classView; report is a position taken from the constants
        // at the top.
        Ui.tap(reports.classView);
        Ui.popupItem(report);
    }

    /** Taps View PDF and lets the pages render; returns the Intent started, or null. */
    static Intent tapViewPdf(PDFTextReports reports) {
        // Drains earlier Intents first, so a null result means this tap started no ACTION_VIEW.
        started(reports, Intent.ACTION_VIEW);
        Ui.tap(reports.viewPdfButton);
        Ui.settle();
        return started(reports, Intent.ACTION_VIEW);
    }

    /** The last Intent with this action that was started since the last call (others are skipped). */
    static Intent started(android.app.Activity from, String action) {
        Intent found = null;
        // The loop runs until nextStarted yields null, so every pending Intent is consumed; an
        // Intent without an action never matches, because equals(null) is false.
        for (Intent i = Ui.nextStarted(from); i != null; i = Ui.nextStarted(from)) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    /**
     * Chooses the report, taps View PDF, checks that the PDF under PDF/ is handed to a viewer and
     * returns its text.
     */
    static String viewPdf(PDFTextReports reports, int report, String fileName) throws Exception {
        chooseReport(reports, report);
        Intent view = tapViewPdf(reports);
        File file = new File(reports.getExternalFilesDir(null), "PDF/" + fileName);
        Ui.assertViewsPdf(view, file);
        return text(file);
    }

    static void pickRange(PDFTextReports reports, int y1, int m1, int d1, int y2, int m2, int d2) {
        Ui.tap(reports.dateRangeView);
        Ui.popupItem(1);
        // The range dialog is taken before the date pickers open, so the last tap presses its
        // positive button and applies both dates.
        Dialog range = Ui.dialog();
        Ui.tap(reports.startDateView);
        Ui.pickDate(y1, m1, d1);
        Ui.tap(reports.endDateView);
        Ui.pickDate(y2, m2, d2);
        Ui.tap(((AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The text of every page, runs of spaces as one. */
    static String text(File pdf) throws Exception {
        // Runs of spaces between columns become one, so "Ana Diaz    2" reads "Ana Diaz 2"; spaces
        // next to line breaks are removed, so each line begins and ends on its text.
        return Ui.pdfText(pdf).replaceAll(" +", " ").replace(" \n", "\n").replace("\n ", "\n");
    }
}
