/*
 * Robolectric tests for the spreadsheet import screen. Pasted clipboard text, or a sister app's
 * roster, is loaded into a grid of cells, and each column is tagged by tapping its header. Saving
 * then asks for a target and writes the master-list and per-student preference strings, which the
 * tests read back through Ui.prefs(). The open helper reaches the screen from Manage Students,
 * while fromASisterApp starts it with the extras another app sends. Every test then tags columns
 * with tag before saving, because save refuses untagged columns.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Importing students pasted from a spreadsheet (Manage Students, add button, import row): columns
 * are tagged with the field they hold, then the rows go to the master list or a class.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsImportCsvTest {

    @Test
    public void pastedRowsGoToTheMasterListAndTheChosenClass() {
        ImportCSVView csv = open();
        // Nothing is on the clipboard yet, so loading only shows the no-data message.
        Ui.tap(csv.loadDataButton);
        assertEquals(csv.getString(R.string.NoClipboardDataMessage), Ui.message());

        // Cells are split on tabs and rows on newlines. Emma's row has an unknown gender "X" and
        // blank parent cells, which is what later checks that blanks keep her stored values.
        Ui.clipboard("Ava\tChen\t1003\tF\tMei Chen\t555-0131\t555-0141\nEmma\tBrown\t1001\tX\t\t\t555-0142\n");
        Ui.tap(csv.loadDataButton);
        // Two non-empty rows of seven tab-separated cells each; cells are indexed [row][column].
        assertEquals(2, csv.rowCount);
        assertEquals(7, csv.columnCount);
        assertEquals("Mei Chen", csv.cells[0][4].getText().toString());

        // Saving is refused while any column still shows no field.
        Ui.tap(csv.saveToButton);
        assertEquals(csv.getString(R.string.importSelectAllHeaders), Ui.message());

        tag(csv, 0, R.string.importStudentFirstName);
        tag(csv, 1, R.string.importStudentLastName);
        tag(csv, 2, R.string.importStudentID);
        tag(csv, 3, R.string.importStudentGender);
        // Columns 5 and 6 are tagged as the second phone of parent 1 and of parent 2, which places
        // them at record fields 17 and 23 below.
        tag(csv, 4, R.string.importParent1Name);
        tag(csv, 5, R.string.importParent1Phone2);
        tag(csv, 6, R.string.importParent2Phone2);
        Ui.tap(csv.saveToButton);
        // The target list starts with the master-list-only choice, followed by the class names, so
        // item 1 is Period 1, which is class 0.
        List<String> targets = Ui.items();
        assertEquals(csv.getString(R.string.MasterListOnly), targets.get(0));
        assertEquals("Period 1", targets.get(1));
        Ui.pickItem(1);                                   // Period 1: class 0

        // Emma was already listed, so she is not added twice. Ava is appended after the demo
        // students in both the master list and the class list.
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Ava,Chen,1003,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        // Splitting the record leaves the leading space at index 0, so fields 1 to 6 are first
        // name, last name, ID, an empty field, "0" and the gender. The record splits into 31
        // entries, the same length as Emma's.
        String[] ava = Ui.prefs().getString("year0AvaChen1003", "").split(",");
        assertEquals(List.of("Ava", "Chen", "1003", "", "0", "F"), List.of(ava).subList(1, 7));
        assertEquals("Mei Chen", ava[15]);
        assertEquals("555-0131", ava[17]);
        assertEquals("555-0141", ava[23]);
        assertEquals(31, ava.length);
        // new to the class: exempt on its earlier days and assignments
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("attendanceCom0AvaChen1003", null));
        assertEquals(" ,EXEMPT,EXEMPT, ", Ui.prefs().getString("as0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("assignmentCom0AvaChen1003", null));
        // Emma was listed: her blank or unknown cells keep what her record held
        String[] emma = Ui.prefs().getString("year0EmmaBrown1001", "").split(",");
        // "X" is not accepted as a gender and the parent-name cell is blank, so the stored "F" and
        // "Sarah Brown" stay. Fields that no column was tagged for, such as 8 and 29, are
        // untouched.
        assertEquals("F", emma[6]);
        assertEquals("Sarah Brown", emma[15]);
        assertEquals("555-0142", emma[23]);
        assertEquals("emma.brown@example.com", emma[8]);
        assertEquals("2012-03-14", emma[29]);
        assertEquals(31, emma.length);
        // Importing into a class makes it the current class, and the screen then finishes.
        assertEquals(0, Ui.prefs().getInt("currentPeriod", -1));
        assertTrue(csv.isFinishing());
    }

    @Test
    public void withoutANameOrIdColumnNothingIsImported() {
        ImportCSVView csv = open();
        // A single row with only a gender cell and an email cell.
        Ui.clipboard("F\tava@school.example\n");
        Ui.tap(csv.loadDataButton);
        tag(csv, 0, R.string.importStudentGender);
        // A long tap sets a header to Ignore, so the column counts as tagged but is skipped.
        Ui.longTap(csv.headerViews[1]);                   // Ignore
        assertEquals(csv.getString(R.string.importIgnore), csv.headerViews[1].getText().toString());

        Ui.tap(csv.saveToButton);
        // Without a first name, last name or ID column there is no key to store under, so the save
        // is refused, the master list is unchanged and the screen stays open.
        assertEquals(csv.getString(R.string.NameOrIDMustBePresent), Ui.message());
        assertEquals(StudentsManageTest.DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertFalse(csv.isFinishing());
    }

    @Test
    public void aRosterFromASisterAppGoesToTheMasterListOnlyThenTheAppRestarts() {
        // Sister-app rows use this app's own padded " ,a,b,c, " format. The padding entries are
        // not counted, so three columns remain.
        ImportCSVView csv = fromASisterApp(" ,Ava,Chen,1003, \n ,Zoe,Ward,1004, \n");
        assertEquals(2, csv.rowCount);
        assertEquals(3, csv.columnCount);
        assertEquals("Ward", csv.cells[1][1].getText().toString());

        tag(csv, 0, R.string.importStudentFirstName);
        tag(csv, 1, R.string.importStudentLastName);
        tag(csv, 2, R.string.importStudentID);
        Ui.tap(csv.saveToButton);
        // Master list only leaves the class list untouched. The screen then finishes and starts
        // SplashActivity.
        Ui.pickItem(0);                                   // Master list only

        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003,Zoe,Ward,1004, ",
                Ui.prefs().getString("allStudentsList0", null));
        assertTrue(Ui.prefs().getString("year0ZoeWard1004", "").startsWith(" ,Zoe,Ward,1004,"));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertTrue(csv.isFinishing());
        assertEquals(SplashActivity.class.getName(), Ui.nextStarted(csv).getComponent().getClassName());
    }

    @Test
    public void aStudentWhoseFirstNameEndsAnothersIsNewToo() {
        // Both students have last name Lee and an empty ID, and "Ann,Lee,," is the tail of
        // "JoAnn,Lee,,". Ann must still be appended, so the presence check has to compare whole
        // entries rather than substrings.
        ImportCSVView csv = fromASisterApp(" ,JoAnn,Lee, \n ,Ann,Lee, \n");
        tag(csv, 0, R.string.importStudentFirstName);
        tag(csv, 1, R.string.importStudentLastName);
        Ui.tap(csv.saveToButton);
        Ui.pickItem(0);                                   // Master list only

        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,JoAnn,Lee,,Ann,Lee,, ",
                Ui.prefs().getString("allStudentsList0", null));
    }

    // ---------------------------------------------------------------- helpers

    static ImportCSVView open() {
        // The add button opens a panel, and tapping that panel starts the import screen; Ui.open
        // then launches the intent it started.
        ManageStudentList list = StudentsManageTest.open();
        Ui.tap(list.addButton);
        Ui.tap(list.addButtonPanel);
        return Ui.open(ImportCSVView.class, Ui.nextStarted(list));
    }

    /** The import screen as a sister app starts it, with the roster rows it hands over. */
    static ImportCSVView fromASisterApp(String rows) {
        Ui.startMain();
        // These are the extras a sister app passes. "fromAnotherApp" makes the screen read its
        // rows from "otherAppData" instead of the clipboard.
        Intent intent = new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("fromAnotherApp", true).putExtra("otherAppData", rows);
        return Ui.open(ImportCSVView.class, intent);
    }

    /** Taps a column's header and picks the field by its label. */
    static void tag(ImportCSVView csv, int column, int label) {
        Ui.tap(csv.headerViews[column]);
        // The field is found by its label text, so the order of the header menu does not matter.
        // The assertion message lists the offered items when the label is missing.
        int position = Ui.items().indexOf(csv.getString(label));
        assertTrue(csv.getString(label) + " in " + Ui.items(), position >= 0);
        Ui.pickItem(position);
        // The header then shows the chosen field's label.
        assertEquals(csv.getString(label), csv.headerViews[column].getText().toString());
    }
}
