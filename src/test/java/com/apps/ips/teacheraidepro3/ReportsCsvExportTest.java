/*
 * Robolectric tests for the CSV export screen, driven as a user would drive it. Each test seeds
 * preferences, opens the screen through the main menu with open(), turns on section switches, taps
 * export by email, then reads the written file under CSVExport/ back and compares its text.
 * exportByEmailOrNull drains earlier started Intents before the tap, so the SEND Intent it returns
 * comes from that tap alone. The @After hook clears the test entitlement, so a test that turns on
 * Premium leaves the next one on the free version.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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
 * Export CSV (main menu): the chosen sections of a class (student information, attendance
 * summary and details, assignments, comments, notes, or the School Loop layout) in one CSV file,
 * sent by email. Data: ReportsPdfTextTest.seedClass().
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsCsvExportTest {

    @Before
    public void freshFileProviderRoots() throws Exception {
        Ui.forgetFileProviderRoots();
    }

    @After
    public void unpaid() {
        // Resetting to null after every test undoes the Premium entitlement that
        // idsOtherClassesAndSchoolLoopNeedTheSubscription sets midway; without it, later tests
        // would run with the paid features.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void exportTheClassAsCsv() throws Exception {
        ReportsPdfTextTest.seedClass();
        SettingsCSVExport export = open();
        export.studentInfoSwitch.setChecked(true);
        export.attendanceSummarySwitch.setChecked(true);
        export.attendanceDetailedSwitch.setChecked(true);
        export.assignmentsSwitch.setChecked(true);
        export.commentsSwitch.setChecked(true);
        export.notesSwitch.setChecked(true);
        // The file name is the class name plus "_CSVExport.csv" under CSVExport/ in the external
        // files directory; the Biology export further down lands in Biology_CSVExport.csv by the
        // same rule.
        File file = new File(export.getExternalFilesDir(null), "CSVExport/Period 1_CSVExport.csv");
        Intent send = exportByEmail(export);
        // The stream extra must be the content URI of exactly this file under the app's provider
        // authority, so the mail app gets the file just written.
        assertEquals(FileProvider.getUriForFile(export, "com.apps.ips.teacheraidepro3.provider", file),
                (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Period 1 CSV file", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text/plain", send.getType());

        // a cell holding a comma ("*!" in the data) is quoted; "|" in a note is a line break
        String csv = ReportsCombineTermsTest.read(file);
        // Student info rows: the "!*" in Ana's stored address comes out as a comma, the address
        // cell is quoted in both rows with or without a comma, and each row ends in four empty
        // cells.
        assertTrue(csv, csv.startsWith(export.getString(R.string.CSVStudentInfoHeaders) + "\n"
                + "Ana,Diaz,11,555-0011,ana@school.example,\"1 Elm St,Springfield\",Rosa Diaz,555-0012,,rosa@home.example,,,,\n"
                + "Ben,Eng,12,555-0021,ben@school.example,\"2 Oak Rd\",Li Eng,555-0022,,li@home.example,,,,\n"));
        // Counts traced from the seed: Ana's days P,UA,UA,P give P=2 and UA=2; Ben's TE,P,P,P give
        // P=3 and TE=1; every other code stays 0.
        assertTrue(csv, csv.contains("Attendance summary\nFirst Name,Last Name,P,UA,TU,AE,TE,W,E,D,C1,C2,C3,C4\n"
                + "Ana,Diaz,2,2,0,0,0,0,0,0,0,0,0,0\n"
                + "Ben,Eng,3,0,0,0,1,0,0,0,0,0,0,0\n"));
        // With the comments switch on, every class day gets its own Comments column, and
        // attendance comment cells are quoted even when empty; the stored "Flu*! fever" is written
        // as "Flu, fever".
        assertTrue(csv, csv.contains("First Name,Last Name,1-Sep-2025,Comments,8-Sep-2025,Comments,15-Sep-2025,Comments,6-Oct-2025,Comments\n"
                + "Ana,Diaz,P,\"\",UA,\"Flu, fever\",UA,\"\",P,\"\"\n"
                + "Ben,Eng,TE,\"\",P,\"\",P,\"\",P,\"\"\n"));
        // Assignments get three header rows (titles, dates, maximum points as decimals) before the
        // students; MISSING and ABSENT scores are written as Missing and Absent, and here only the
        // comment cell holding a comma is quoted.
        assertTrue(csv, csv.contains("First Name,Last Name,Quiz 1,Comments,\"Essay, draft\",Comments,Test 1,Comments\n"
                + ",,1-Sep-2025,,15-Sep-2025,,6-Oct-2025,\n"
                + ",,10.0,,20.0,,50.0,\n"
                + "Ana,Diaz,8,,15,\"Good, but late\",Missing,\n"
                + "Ben,Eng,10,,Absent,,45,\n"));
        // The notes section closes the file: per student a name row, one dated row per note, then
        // an empty row; Ben has no notes, so his name row is followed straight by the empty row.
        assertTrue(csv, csv.endsWith("Ana,Diaz\n8-Sep-2025,\"Helped, a friend\"\n6-Oct-2025,\"Off task\nagain\"\n\nBen,Eng\n\n"));
    }

    @Test
    public void aDateRangeLimitsTheDaysAssignmentsAndNotes() throws Exception {
        ReportsPdfTextTest.seedClass();
        // Quiz 1 is from 2016
        Ui.prefs().edit().putString("Adate0", Ui.prefs().getString("Adate0", "").replaceFirst("^ ,\\d+,",
                " ," + ReportsPdfTextTest.day(2016, Calendar.SEPTEMBER, 1) + ",")).commit();
        SettingsCSVExport export = open();
        export.attendanceDetailedSwitch.setChecked(true);
        export.assignmentsSwitch.setChecked(true);
        export.notesSwitch.setChecked(true);
        // Between 5 and 20 Sep 2025 the seeded class days are 8 and 15 Sep, the only assignment is
        // the essay of 15 Sep, and the only note is Ana's of 8 Sep.
        pickRange(export, 2025, Calendar.SEPTEMBER, 5, 2025, Calendar.SEPTEMBER, 20);
        assertEquals("5 Sep 2025 - 20 Sep 2025", export.dateRangeView.getText().toString());
        exportByEmail(export);
        String csv = ReportsCombineTermsTest.read(new File(export.getExternalFilesDir(null), "CSVExport/Period 1_CSVExport.csv"));
        // With the comments switch left off, the day columns come without Comments columns between
        // them.
        assertTrue(csv, csv.contains("First Name,Last Name,8-Sep-2025,15-Sep-2025\nAna,Diaz,UA,UA\nBen,Eng,P,P\n"));
        assertTrue(csv, csv.contains("First Name,Last Name,\"Essay, draft\"\n,,15-Sep-2025\n,,20.0\nAna,Diaz,15\nBen,Eng,Absent\n"));
        assertTrue(csv, csv.contains("Ana,Diaz\n8-Sep-2025,\"Helped, a friend\"\n\n"));

        // All: every day and every assignment again, however old
        export.dateRangeView.performClick();
        // Item 0 of the range popup is All; item 1, which pickRange uses, leads to the custom
        // range dialog.
        Ui.popupItem(0);
        assertEquals("All", export.dateRangeView.getText().toString());
        exportByEmail(export);
        csv = ReportsCombineTermsTest.read(new File(export.getExternalFilesDir(null), "CSVExport/Period 1_CSVExport.csv"));
        assertTrue(csv, csv.contains("First Name,Last Name,1-Sep-2025,8-Sep-2025,15-Sep-2025,6-Oct-2025\n"));
        // Quiz 1 comes back with its 2016 date, so All applies no lower bound on dates.
        assertTrue(csv, csv.contains("First Name,Last Name,Quiz 1,\"Essay, draft\",Test 1\n,,1-Sep-2016,15-Sep-2025,6-Oct-2025\n"));
        assertTrue(csv, csv.contains("6-Oct-2025,\"Off task\nagain\""));
    }

    @Test
    public void nothingChosenNothingExported() {
        // No seedClass here; with no section switch on, the tap must start no send Intent and
        // write no file.
        SettingsCSVExport export = open();
        assertNull(exportByEmailOrNull(export));
        assertEquals(export.getString(R.string.CSVSelect1Data), Ui.message());
        assertFalse(new File(export.getExternalFilesDir(null), "CSVExport/Period 1_CSVExport.csv").exists());
    }

    @Test
    public void idsOtherClassesAndSchoolLoopNeedTheSubscription() throws Exception {
        ReportsPdfTextTest.seedClass();
        SettingsCSVExport export = open();
        // the free version: Period 1 without ids, no School Loop, the pickers offer the subscription
        assertFalse(export.schoolloopSwitch.isEnabled());
        Ui.tap(export.classView);
        assertEquals("CSV export for Period 1 is free. Activate a subscription to export other classes.", Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsSubscription.class.getName(), Ui.nextStarted(export).getComponent().getClassName());
        // The free export still works for Period 1, and its attendance header goes from Last Name
        // straight to P.
        export.attendanceSummarySwitch.setChecked(true);
        exportByEmail(export);
        String csv = ReportsCombineTermsTest.read(new File(export.getExternalFilesDir(null), "CSVExport/Period 1_CSVExport.csv"));
        assertTrue(csv, csv.contains("First Name,Last Name,P,UA,"));
        assertTrue(csv, csv.contains("Ana,Diaz,2,2,"));

        // with the subscription: ids, any class and the year's terms, the School Loop layout (standards by name)
        Purchases.setTestActiveEntitlement("Premium");
        // Data for the second class (key suffix 1), named Biology in cn0: two labs with standards
        // on, scored S1 and MISSING for Ana and S3 and S5 for Ben; visibleTerms0 = 2 gives the
        // term popup two items.
        Ui.prefs().edit().putString("cn0", " ,Algebra,Biology,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames1", " ,Ana,Diaz,11,active,Ben,Eng,12,active, ")
                .putBoolean("standardEnabled1", true)
                .putString("title1", " ,Lab 1,Lab 2, ").putString("mxp1", " ,100,100, ")
                .putString("Adate1", " ," + ReportsPdfTextTest.day(2025, Calendar.MAY, 2) + "," + ReportsPdfTextTest.day(2025, Calendar.MAY, 9) + ", ")
                .putString("Acat1", " ,,, ")
                .putString("as1AnaDiaz11", " ,S1,MISSING, ").putString("assignmentCom1AnaDiaz11", " ,Neat*! clear,, ")
                .putString("as1BenEng12", " ,S3,S5, ").putInt("visibleTerms0", 2).commit();
        // Reopened after the preference edits, so the new screen starts from them and from the
        // Premium entitlement.
        export = open();
        Ui.tap(export.termView);
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        Ui.tap(export.classView);
        Ui.popupItem(1);
        assertEquals("Biology", export.classView.getText().toString());
        export.schoolloopSwitch.setChecked(true);
        exportByEmail(export);
        csv = ReportsCombineTermsTest.read(new File(export.getExternalFilesDir(null), "CSVExport/Biology_CSVExport.csv"));
        // Whole-file comparison, including the leading empty line: S1 is written Exceeds, S3
        // Approaching and S5 Not yet, while MISSING is unchanged; each lab has a quoted Comments
        // cell, and "Neat*! clear" comes out as "Neat, clear".
        assertEquals("\nFirst Name,Last Name,ID,Lab 1,Comments,Lab 2,Comments\n"
                + "Ana,Diaz,11,Exceeds,\"Neat, clear\",MISSING,\"\"\n"
                + "Ben,Eng,12,Approaching,\"\",Not yet,\"\"\n", csv);
    }

    /** The screen as the main menu opens it. */
    static SettingsCSVExport open() {
        TeacherAidePro main = Ui.startMain();
        // Used only to drain the Intents the main screen started while launching, so the
        // nextStarted call below returns the one the menu item starts.
        ReportsPdfTextTest.started(main, "");
        Ui.menu(main, R.id.CSVExport);
        return Ui.open(SettingsCSVExport.class, Ui.nextStarted(main));
    }

    static Intent exportByEmailOrNull(SettingsCSVExport export) {
        // Drains earlier Intents first, so a null result means the tap itself started no
        // ACTION_SEND.
        ReportsPdfTextTest.started(export, Intent.ACTION_SEND);
        Ui.tap(export.exportEmailView);
        return ReportsPdfTextTest.started(export, Intent.ACTION_SEND);
    }

    static Intent exportByEmail(SettingsCSVExport export) {
        Intent send = exportByEmailOrNull(export);
        // The form for exports that must succeed; nothingChosenNothingExported uses the OrNull
        // form to assert that nothing was sent.
        assertTrue("no email started", send != null);
        return send;
    }

    static void pickRange(SettingsCSVExport export, int y1, int m1, int d1, int y2, int m2, int d2) {
        Ui.tap(export.dateRangeView);
        Ui.popupItem(1);
        // The range dialog is taken before the date pickers open, so the last tap presses its own
        // positive button and applies both picked dates.
        Dialog range = Ui.dialog();
        Ui.tap(export.startDateView);
        Ui.pickDate(y1, m1, d1);
        Ui.tap(export.endDateView);
        Ui.pickDate(y2, m2, d2);
        Ui.tap(((AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
