package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Students at risk (AtRiskStudents), started from the main screen's "At risk" menu item, on the seeded
 * demo class: Emma Brown (UA on the first date; 7/10 and 6/10 = 65%) and Liam Garcia (TE; 10/10 and
 * ABSENT), both advised by Alex Rivera. Criteria are picked from the menus beside each value.
 */
@RunWith(RobolectricTestRunner.class)
public class AtRiskTest {

    @After
    public void unpaid() {
        // Clears any entitlement a test set, so every test starts unpaid.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void attendanceLimitFromItsMenuIsSavedAndListsTheStudent() {
        AtRiskStudents atRisk = openFromMenu();
        assertEquals("Attendance", atRisk.mode);
        assertFalse(list(atRisk).contains("Emma Brown"));

        // absences >= 1
        Ui.tap(atRisk.attendanceLimitView);
        Ui.popupItem(0);
        // attendanceCriteria reads: absence limit, tardies per absence, first and second absence
        // symbol, first and second tardy symbol, with -1 leaving a symbol slot empty. Item 0 of
        // the limit menu is stored as 1.
        assertEquals(" ,1,2,1,-1,2,-1, ", Ui.prefs().getString("attendanceCriteria", ""));
        List<String> rows = list(atRisk);
        // rows.get(0) is not checked. The class heading comes before its students, and each name
        // is followed by its summary row.
        assertEquals("Period 1", rows.get(1));
        assertEquals("Emma Brown", rows.get(2));
        assertEquals("1 abs., 0 tardy", rows.get(3));
        assertFalse(rows.contains("Liam Garcia"));

        // TE as the second tardy symbol, one tardy equal to an absence: Liam is listed too
        Ui.tap(atRisk.tardySymbolView2);
        Ui.popupItem(4);
        assertEquals("TE", atRisk.tardySymbolView2.getText().toString());
        Ui.tap(atRisk.tardyEquivalentView);
        Ui.popupItem(0);
        // Item 0 of the equivalence menu stores 1 tardy per absence. The chosen tardy symbol's
        // position, 4, goes into the last field.
        assertEquals(" ,1,1,1,-1,2,4, ", Ui.prefs().getString("attendanceCriteria", ""));
        assertTrue(list(atRisk).contains("Liam Garcia"));
        assertTrue(list(atRisk).contains("0 abs., 1 tardy"));
    }

    @Test
    public void absencesCountTheChosenSymbolsAndTardiesByTheirEquivalent() {
        Ui.startMain();
        // Emma: AE, AE, TU, TU, TU; Liam: W, W, W
        Ui.prefs().edit()
                .putString("date0", " ,1,2,3,4,5, ")
                .putString("attendance0EmmaBrown1001", " ,AE,AE,TU,TU,TU, ")
                .putString("attendance0LiamGarcia1002", " ,W,W,W, ")
                // limit 3, 2 tardies = 1 absence, absences UA and AE, tardies TU
                .putString("attendanceCriteria", " ,3,2,1,3,2,-1, ")
                .commit();
        // The criteria are committed before the screen opens so that it reads them when it is
        // built.
        AtRiskStudents atRisk = openFromMenu();
        assertEquals("AE", atRisk.absentSymbolView2.getText().toString());
        // 2 AE + 3 TU / 2 = 3 >= 3; Liam's W are not chosen symbols
        assertEquals(1, atRisk.attendanceRowCount);
        assertEquals("2", atRisk.attendanceRows[0][3]);
        assertEquals("3", atRisk.attendanceRows[0][4]);
        assertEquals("Alex Rivera", atRisk.attendanceRows[0][5]);

        // 4 tardies to an absence: 2 + 0 < 3
        Ui.tap(atRisk.tardyEquivalentView);
        Ui.popupItem(3);
        // Item 3 stores 4 tardies per absence. 3 / 4 adds nothing, and 2 < 3 lists no one.
        assertEquals(0, atRisk.attendanceRowCount);

        // W chosen as the first absence symbol (the menu leaves out AE, the second): Liam's three count
        Ui.tap(atRisk.absentSymbolView1);
        // Positions shift between the two absence menus, because each leaves out the symbol held
        // in the other slot.
        Ui.popupItem(4);
        assertEquals("W", atRisk.absentSymbolView1.getText().toString());
        assertEquals(1, atRisk.attendanceRowCount);
        // Column 0 holds the first name only.
        assertEquals("Liam", atRisk.attendanceRows[0][0]);
    }

    @Test
    public void gradeCriteriaListLowAveragesAndMissingWorkThroughTheirMenus() {
        AtRiskStudents atRisk = openFromMenu();
        // The criteria card is tapped through the parent of its title text.
        Ui.tap((View) Ui.find(Ui.root(atRisk), atRisk.getString(R.string.CustomizeGradeTitle)).getParent());
        assertEquals("Grades", atRisk.mode);
        // under 70% (missing, average): Emma 7 + 6 of 20 = 65%, Liam 10 of 20 = 50% (ABSENT scores nothing)
        List<String> rows = list(atRisk);
        // A student is listed when either criterion is met. With 0 missing, an average of 65%
        // still lists.
        assertEquals("0, 65%", rows.get(rows.indexOf("Emma Brown") + 1));
        assertEquals("1, 50%", rows.get(rows.indexOf("Liam Garcia") + 1));

        // at or under 50%: only Liam, at exactly 50%
        Ui.tap(atRisk.gradePercentView);
        // Item 5 stores 50. The limit is inclusive, since exactly 50% is still listed.
        Ui.popupItem(5);
        assertEquals(" ,MISSING,ABSENT,2,50, ", Ui.prefs().getString("gradeCriteria", ""));
        assertFalse(list(atRisk).contains("Emma Brown"));
        assertTrue(list(atRisk).contains("Liam Garcia"));

        // missing >= 1: Liam's ABSENT counts, with 11 of 20 (55%) above the limit
        Ui.prefs().edit().putString("as0LiamGarcia1002", " ,11,ABSENT, ").commit();
        Ui.tap(atRisk.missingCountView);
        Ui.popupItem(0);
        // gradeCriteria reads: first missing symbol, second missing symbol, missing count, percent
        // limit.
        assertEquals(" ,MISSING,ABSENT,1,50, ", Ui.prefs().getString("gradeCriteria", ""));
        assertTrue(list(atRisk).contains("Liam Garcia"));

        // second symbol None: ABSENT no longer counts
        Ui.tap(atRisk.secondSymbolView);
        Ui.popupItem(0);
        // "None" is stored by name in the second slot.
        assertEquals(" ,MISSING,None,1,50, ", Ui.prefs().getString("gradeCriteria", ""));
        assertFalse(list(atRisk).contains("Liam Garcia"));

        // first symbol "No grade": a blank score counts as missing
        Ui.prefs().edit().putString("as0LiamGarcia1002", " ,10,, ").commit();
        Ui.tap(atRisk.firstSymbolView);
        // The "No grade" item is stored as an empty first field.
        Ui.popupItem(3);
        assertEquals(" ,,None,1,50, ", Ui.prefs().getString("gradeCriteria", ""));
        assertTrue(list(atRisk).contains("Liam Garcia"));
    }

    @Test
    public void improvementNotesAndTheAdvisorView() {
        Ui.startMain();
        Ui.prefs().edit()
                .putString("sNotes0EmmaBrown1001", " ,1,Late,N,2,Talking,N,3,Helpful,P, ")
                .putString("sNotes0LiamGarcia1002", " ,1,Late,N,2,Helpful,P, ")
                .commit();
        AtRiskStudents atRisk = openFromMenu();
        Ui.tap((View) Ui.find(Ui.root(atRisk), atRisk.getString(R.string.AtRiskNotesTitle)).getParent());
        // Under the stored note limit, two N notes list a student and one does not.
        assertEquals("Notes", atRisk.mode);
        List<String> rows = list(atRisk);
        assertTrue(rows.toString(), rows.contains("Emma Brown"));
        assertFalse(rows.contains("Liam Garcia"));

        Ui.tap(atRisk.improvementNotesView);
        Ui.popupItem(0);
        // Item 0 sets the note count to 1, so a single N note is enough.
        assertEquals(" ,1, ", Ui.prefs().getString("noteCriteria", ""));
        assertTrue(list(atRisk).contains("Liam Garcia"));

        // by advisor: one group for Alex Rivera, then the class
        Ui.tap((View) Ui.find(Ui.root(atRisk), atRisk.getString(R.string.ByAdvisor)).getParent());
        rows = list(atRisk);
        // When grouped by advisor, the advisor heading comes before the class heading.
        assertEquals("Alex Rivera", rows.get(1));
        assertEquals("Period 1", rows.get(2));
        assertTrue(rows.contains("Liam Garcia"));
    }

    @Test
    public void pdfReportsTheListWithTheFreeWatermarkAndOpensIt() throws Exception {
        Ui.forgetFileProviderRoots();
        Ui.startMain();
        Ui.prefs().edit().putString("attendanceCriteria", " ,1,2,1,-1,2,-1, ").commit();
        AtRiskStudents atRisk = openFromMenu();
        Ui.menu(atRisk, R.id.PDF);
        Ui.idle();
        // The file name follows the mode and the grouping: Attendance by class here, Grade by
        // advisor below.
        File pdf = new File(atRisk.getExternalFilesDir(null), "PDF/AtRisk/AtRiskAttendanceReportByClass.pdf");
        String text = Ui.pdfText(pdf);
        assertTrue(text, text.contains(atRisk.getString(R.string.AtRiskAttendanceReport)));
        assertTrue(text, text.contains("Emma Brown"));
        // Without an entitlement, the watermark text is part of the report.
        assertTrue(text, text.contains(atRisk.getString(R.string.WaterMarkText)));
        Intent view = Ui.nextStarted(atRisk);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // by advisor, in grades
        Ui.tap((View) Ui.find(Ui.root(atRisk), atRisk.getString(R.string.CustomizeGradeTitle)).getParent());
        Ui.tap((View) Ui.find(Ui.root(atRisk), atRisk.getString(R.string.ByAdvisor)).getParent());
        Ui.menu(atRisk, R.id.PDF);
        Ui.idle();
        pdf = new File(atRisk.getExternalFilesDir(null), "PDF/AtRisk/AtRiskGradeReportByAdvisor.pdf");
        text = Ui.pdfText(pdf);
        assertTrue(text, text.contains("Alex Rivera"));
        assertTrue(text, text.contains("Emma Brown"));
        assertTrue(text, text.contains("65%"));
    }

    @Test
    public void tipsOverlayShowsAndHidesAndOpensTheTutorial() {
        AtRiskStudents atRisk = openFromMenu();
        Ui.menu(atRisk, R.id.TipsOverlay);
        assertTrue(atRisk.tipsVisible);
        assertEquals(View.VISIBLE, atRisk.tipsLayout.getVisibility());
        Button tutorial = (Button) ((ViewGroup) atRisk.tipsLayout).getChildAt(1);
        Ui.tap(tutorial);
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(atRisk).getAction());
        Ui.tap(atRisk.tipsLayout);
        assertFalse(atRisk.tipsVisible);
        assertEquals(View.GONE, atRisk.tipsLayout.getVisibility());
    }

    @Test
    public void onlyTheFirstClassIsScannedUnpaidAndEveryClassPaid() {
        Ui.startMain();
        // a second class with a student absent twice
        Ui.prefs().edit()
                .putString("classStudentNames1", " ,Ava,Diaz,2001,active, ")
                .putString("attendance1AvaDiaz2001", " ,UA,UA, ")
                .putString("year0AvaDiaz2001", " ,Ava,Diaz,2001,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("cn0", " ,Algebra,Biology,,,,,,,,,,,,,,,,,,, ")
                .commit();
        AtRiskStudents atRisk = openFromMenu();
        // While unpaid, only class 0 is scanned, so a student in class 1 is not listed even with
        // two absences.
        assertFalse(list(atRisk).contains("Ava Diaz"));

        Purchases.setTestActiveEntitlement("Premium");
        // The screen is reopened after the entitlement is set, because the scan happens when it is
        // built.
        atRisk = openFromMenu();
        List<String> rows = list(atRisk);
        assertTrue(rows.toString(), rows.contains("Ava Diaz"));
        // The class name, taken from the second field of cn0, heads its students.
        assertEquals("Biology", rows.get(rows.indexOf("Ava Diaz") - 1));
    }

    // ---- helpers

    /** The main screen's "At risk" menu item, then the screen built from the Intent it starts. */
    private static AtRiskStudents openFromMenu() {
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.AtRisk);
        AtRiskStudents atRisk = Ui.open(AtRiskStudents.class, Ui.started(main, AtRiskStudents.class));
        Ui.idle();
        return atRisk;
    }

    private static List<String> list(AtRiskStudents atRisk) {
        return Ui.texts(atRisk.listContainer);
    }

}
