/*
 * Checks the import of an old version 2 backup. setUp starts the app and writes
 * TAPro2/UserBackup/old.txt on external storage: six terms of thirty class slots, with only term
 * 2, class 1 filled. Each test opens ImportFromVersion2 for year 1, picks a term choice and then
 * the file through dialogs, and reads back the preferences that were written. Choosing all terms
 * keeps each class in its own term. Choosing one term puts that term's classes into the year's
 * first term.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Importing a backup file of the old version (Manage students, "Import from version 2"). */
@RunWith(RobolectricTestRunner.class)
public class BackupImportV2Test {

    @Before
    public void setUp() throws IOException {
        Ui.startMain();
        // an old backup: "Biology" in term 2, class 1, with two students and weighted categories
        File dir = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        // mkdirs creates the whole TAPro2/UserBackup path if it is missing.
        dir.mkdirs();
        List<String> rows = new ArrayList<>();
        // A version line first, then one block for each of the 180 slots.
        rows.add("Version 16");
        for (int term = 0; term < 6; term++) {
            for (int slot = 0; slot < 30; slot++) {
                if (term == 1 && slot == 0) {
                    // The filled class: a header row, rows 1 to 19 of the student block with the
                    // students at rows 7 and 8, a row of two flags, ten category rows of which two
                    // hold a name and weight, and a closing blank row.
                    rows.add(" , ,2, , ,Biology");
                    for (int r = 1; r < 7; r++) rows.add(" ");
                    rows.add(student("Ann", "Lee", "7", "F", "555-1", "ann@school.example"));
                    rows.add(student("Bo", "Kim", "8", "M", "555-2", "bo@school.example"));
                    for (int r = 9; r < 20; r++) rows.add(" ");
                    rows.add("true,true");
                    rows.add("Tests,60");
                    rows.add("Homework,40");
                    for (int r = 3; r < 11; r++) rows.add(" , ");
                    rows.add(" ");
                } else {
                    // An empty slot takes two rows: a header with 0 in its third field and a blank
                    // row.
                    rows.add(" , ,0, , , ");
                    rows.add(" ");
                }
            }
        }
        Files.write(new File(dir, "old.txt").toPath(), String.join("\n", rows).getBytes(StandardCharsets.UTF_8));
    }

    /** A student row of the old file: 30 fields. */
    static String student(String first, String last, String id, String gender, String phone, String email) {
        // Thirty blank fields; first name, last name, id, phone, email and gender go to positions
        // 0, 2, 3, 5, 6 and 7. The record expected in year1AnnLee7 has gender before phone.
        List<String> f = new ArrayList<>(Collections.nCopies(30, " "));
        f.set(0, first);
        f.set(2, last);
        f.set(3, id);
        f.set(5, phone);
        f.set(6, email);
        f.set(7, gender);
        return String.join(",", f);
    }

    @Test
    public void allTermsOfAnOldBackupGoIntoTheYear() {
        ImportFromVersion2 screen = open(1);
        Ui.tap(screen.termView);
        Ui.pickItem(0);                                   // Term 1 - 6
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.HintsImportV2Text)));
        Ui.pickItem(0);                                   // old.txt
        assertEquals("The data of the old version has been imported.", Ui.message());

        // Year 1, term index 1 and class index 0 give the keys 10100 and cn101, matching term 2,
        // class 1 of the old file.
        assertEquals(" ,Ann,Lee,7,Bo,Kim,8, ", Ui.prefs().getString("allStudentsList1", null));
        assertTrue(Ui.prefs().getString("year1AnnLee7", "").startsWith(" ,Ann,Lee,7,,0,F,555-1,ann@school.example,"));
        assertTrue(Ui.prefs().getString("cn101", "").startsWith(" ,Biology,,"));
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active, ", Ui.prefs().getString("classStudentNames10100", null));
        assertTrue(Ui.prefs().getBoolean("categoryEnabled10100", false));
        assertTrue(Ui.prefs().getBoolean("weightingEnabled10100", false));
        assertTrue(Ui.prefs().getString("w10100", "").startsWith(" ,Tests,60,Homework,40,"));
        // the year the old backup went into is not the one shown
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002, ", Ui.prefs().getString("allStudentsList0", null));
    }

    @Test
    public void oneTermOfAnOldBackupGoesIntoTheFirstTermWithItsClassNames() {
        ImportFromVersion2 screen = open(1);
        Ui.tap(screen.termView);
        Ui.pickItem(2);                                   // Term 2
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.HintsImportV2Text)));
        Ui.pickItem(0);
        assertEquals("The term has been imported from the old version.", Ui.message());

        // Term 2 alone lands in term index 0, so the class becomes 10000 and cn100, and nothing is
        // written under term 2's keys.
        assertEquals(" ,Ann,Lee,7,active,Bo,Kim,8,active, ", Ui.prefs().getString("classStudentNames10000", null));
        assertTrue(Ui.prefs().getString("cn100", "").startsWith(" ,Biology,,"));
        assertFalse(Ui.prefs().contains("classStudentNames10100"));
    }

    @Test
    public void withoutATermOrWithoutAnOldBackupNothingIsImported() {
        ImportFromVersion2 screen = open(1);
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.HintsImportV2Text)));
        // Tapping the hint before a term is chosen is expected to give only this message.
        assertEquals(screen.getString(R.string.SelectTermFirst), Ui.message());

        // The file is deleted before its folder, since File.delete leaves in place a folder that
        // still has entries.
        new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup/old.txt").delete();
        new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup").delete();
        Ui.tap(screen.termView);
        Ui.pickItem(0);
        Ui.tap(Ui.find(Ui.root(screen), screen.getString(R.string.HintsImportV2Text)));
        assertEquals(screen.getString(R.string.NoV2BackupExists), Ui.message());
        // Neither attempt wrote a roster for year 1.
        assertFalse(Ui.prefs().contains("allStudentsList1"));
    }

    static ImportFromVersion2 open(int year) {
        // Same extras as the other screens, plus currentYearInt, the year the import writes into.
        Intent i = new Intent();
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("currentYearInt", year);
        i.putExtra("darkMode", false);
        return Ui.open(ImportFromVersion2.class, i);
    }
}
