/*
 * Tests that write comma-separated preference strings, drive the manage, edit, photo, quiz and CSV
 * import screens through the other test classes' open helpers, and then compare the stored strings
 * exactly. Per-student keys join a prefix and a digit with first name, last name and id, so Ava
 * Chen with no id gets year0AvaChen and attendance0AvaChen. setUp makes AsyncTask work run inline
 * and calls Ui.forgetFileProviderRoots before each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The rules the student jobs rest on: " ,a,b, " lists with empty fields, "*!" for a comma in a
 * stored name, the first+last+id keys and "first,last,id," matching, and the cleaning of pasted cells.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsRulesTest {

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @Test
    public void aStudentWithoutAnIdKeepsEveryListInStep() {
        Ui.startMain();
        // The master list holds first,last,id triples; Ava's empty id leaves ",," before the
        // closing blank field.
        Ui.prefs().edit().putString("allStudentsList0", " ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,, ")
                .putString("year0AvaChen", " ,Ava,Chen,,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").commit();
        ManageStudentList list = StudentsManageTest.open(null);
        assertEquals("3 students", list.masterSummary.getText().toString());
        // Row 2 (Ava) has no id, so her detail line is hidden.
        assertEquals(View.GONE, list.allStudentDetails[2].getVisibility());

        // Moving Ava into the class adds "active" after each triple and keeps her empty id, so
        // every student still takes four fields.
        Ui.tap(list.allStudentMoveIcons[2]);
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Ava,Chen,,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        // The attendance record is created under a key built without an id.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0AvaChen", null));
        // Class rows read last, first, id; Ava adds no id text, giving eight texts for three
        // students.
        assertEquals(List.of("Brown", "Emma", "1001", "Garcia", "Liam", "1002", "Chen", "Ava"), Ui.texts(list.classListLayout));

        Ui.tap(list.classMenuIcons[0]);
        Ui.popupItem(3);                                  // Remove Emma
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Liam,Garcia,1002,active,Ava,Chen,,active, ", Ui.prefs().getString("classStudentNames0", null));
        // Removing Emma leaves Ava's attendance untouched.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0AvaChen", null));
        assertEquals("2 students", list.activeStudentsLabel.getText().toString());

        // No confirmation is pressed here: the delete goes through because Emma belongs to no
        // class.
        Ui.tap(list.allStudentDeleteIcons[0]);            // Emma is now in no class
        assertEquals(" ,Liam,Garcia,1002,Ava,Chen,, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(List.of("Garcia", "Liam", "1002", "Chen", "Ava"), Ui.texts(list.masterListLayout));
    }

    @Test
    public void escapedCommasInClassAndTermNamesShowAsCommas() {
        Ui.startMain();
        // "*!" marks a comma inside a stored class or term name.
        Ui.prefs().edit().putString("cn0", " ,Math*! A,Art*! B,,,,,,,,,,,,,,,,,,, ")
                .putString("termNames0", " ,Fall*! early,,,,,, ").commit();

        ManageStudentList list = StudentsManageTest.open(null);
        assertEquals("Math, A", list.classNameView.getText().toString());
        assertTrue(Ui.texts(Ui.root(list)).contains("Fall, early"));
        Ui.tap(list.classNameView);
        assertEquals("Art, B", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1).getTitle().toString());
        Ui.tap(list.classMenuIcons[0]);
        Ui.popupItem(1);                                  // Copy to another class
        // The copy targets list the other classes, starting with the unescaped "Art, B".
        assertEquals(List.of("Art, B", "Period 3"), Ui.items().subList(0, 2));

        StudentPhotos photos = StudentsPhotosTest.open();
        assertEquals("Math, A", photos.classTitleView.getText().toString());
        Ui.menu(photos, R.id.Quiz);
        NameQuiz quiz = Ui.open(NameQuiz.class, Ui.nextStarted(photos));
        assertEquals("Math, A", quiz.classButton.getText().toString());

        ImportCSVView csv = StudentsImportCsvTest.open();
        Ui.clipboard("Ava\tChen\n");
        Ui.tap(csv.loadDataButton);
        StudentsImportCsvTest.tag(csv, 0, R.string.importStudentFirstName);
        StudentsImportCsvTest.tag(csv, 1, R.string.importStudentLastName);
        Ui.tap(csv.saveToButton);
        // Item 0 of the import's list is something other than a class, so the class names start at
        // index 1.
        assertEquals(List.of("Math, A", "Art, B"), Ui.items().subList(1, 3));
    }

    @Test
    public void anIdThatStartsAnotherIdBelongsToAnotherStudent() {
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = StudentsEditTest.newStudent(list);
        edit.firstNameField.setText("Emma");
        edit.lastNameField.setText("Brown");
        edit.idField.setText("100");
        Ui.menu(edit, R.id.Done);
        // Id 100 is stored as a separate student even though 1001 begins with 100.
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Emma,Brown,100, ", Ui.prefs().getString("allStudentsList0", null));

        list = StudentsManageTest.open(null);
        // Deleting this student opens a sheet that lists the classes she is in.
        Ui.tap(list.allStudentDeleteIcons[2]);            // Emma Brown 100: in class 1 only
        String sheet = Ui.texts(Ui.dialog().getWindow().getDecorView()).toString();
        assertTrue(sheet, sheet.contains("Term 1 Period 1\n"));
        // The records keyed EmmaBrown100 go, and EmmaBrown1001 stays, so matching uses the whole
        // first,last,id and not a prefix.
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));

        assertEquals(StudentsManageTest.DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertNull(Ui.prefs().getString("year0EmmaBrown100", null));
        assertNull(Ui.prefs().getString("attendance0EmmaBrown100", null));
        assertNotNull(Ui.prefs().getString("year0EmmaBrown1001", null));
        assertNotNull(Ui.prefs().getString("attendance0EmmaBrown1001", null));
    }

    @Test
    public void pastedCellsLoseTheirCommasAndRepeatedRowsComeInOnce() {
        ImportCSVView csv = StudentsImportCsvTest.open();
        // Tab-separated cells with CRLF line ends, commas inside cells, padded spaces, a row of
        // empty cells and a repeated row.
        Ui.clipboard("Ava\tChen, Jr\t1003\t1 Main St, Town\r\n Bo \tKim\r\n\t\t\t\r\nAva\tChen, Jr\t1003\t\r\n");
        Ui.tap(csv.loadDataButton);
        assertEquals(4, csv.rowCount);
        assertEquals("", csv.cells[1][3].getText().toString());   // a short row is padded
        StudentsImportCsvTest.tag(csv, 0, R.string.importStudentFirstName);
        StudentsImportCsvTest.tag(csv, 1, R.string.importStudentLastName);
        StudentsImportCsvTest.tag(csv, 2, R.string.importStudentID);
        StudentsImportCsvTest.tag(csv, 3, R.string.Address);
        Ui.tap(csv.saveToButton);
        Ui.pickItem(1);                                   // Period 1

        // "Chen, Jr" loses its comma, " Bo " is trimmed, and the repeated Ava row is stored only
        // once.
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen Jr,1003,Bo,Kim,, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Ava,Chen Jr,1003,active,Bo,Kim,,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        // The address is field 9 of the year record; its comma is stored as "!*", so split(",")
        // keeps it in one field.
        assertEquals("1 Main St!* Town", Ui.prefs().getString("year0AvaChen Jr1003", "").split(",")[9]);
        // Bo has no id, so his key is just BoKim.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0BoKim", null));
    }

    @Test
    public void moreThan200PastedRowsCanOnlyGoToTheMasterList() {
        ImportCSVView big = StudentsImportCsvTest.open();
        StringBuilder rows = new StringBuilder();
        // 201 rows, one more than 200.
        for (int i = 0; i < 201; i++) rows.append("S").append(i).append("\tX\n");
        Ui.clipboard(rows.toString());
        Ui.tap(big.loadDataButton);
        StudentsImportCsvTest.tag(big, 0, R.string.importStudentFirstName);
        StudentsImportCsvTest.tag(big, 1, R.string.importStudentLastName);
        Ui.tap(big.saveToButton);
        // Past 200 rows, the save offers only the master list.
        assertEquals(List.of(big.getString(R.string.MasterListOnly)), Ui.items());
    }
}
