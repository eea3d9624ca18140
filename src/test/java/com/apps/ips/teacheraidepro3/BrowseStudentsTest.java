/*
 * Checks the student search screen: the name and class rows it lists for the year, how typing in
 * the search box filters them, how tapping a row opens that student, and the alert for a year that
 * has no students.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Searching the year's students from the main menu, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class BrowseStudentsTest {

    @Test
    public void searchListsEachStudentsClassesAndOpensTheStudent() {
        TeacherAidePro main = Ui.startMain();
        // Emma is also in the third class of the second term
        Ui.prefs().edit().putString("cn1", " ,,,Art,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames102", " ,Emma,Brown,1001,active, ").commit();
        // The search opens only after the extra enrolment is committed, so its list already
        // includes Emma's Art class.
        Ui.menu(main, R.id.SearchStudents);
        BrowseStudents browse = Ui.open(BrowseStudents.class, Ui.nextStarted(main));

        // Each student gives a name row followed by a row of their classes, each with its term.
        List<String> rows = Ui.texts(browse.listLayout);
        assertTrue(rows.toString(), rows.contains("Emma Brown  1001"));
        assertTrue(rows.toString(), rows.contains("Period 1 (Term 1), Art (Term 2)"));
        assertTrue(rows.toString(), rows.contains("Period 1 (Term 1)"));

        browse.searchBox.setText("100");
        // "100" matches both ID numbers, leaving two name rows and two class rows.
        assertEquals(4, Ui.texts(browse.listLayout).size());
        browse.searchBox.setText("gar");
        // Matching ignores case, since "gar" finds Garcia.
        assertEquals(List.of("Liam Garcia  1002", "Period 1 (Term 1)"), Ui.texts(browse.listLayout));
        browse.searchBox.setText("nobody");
        assertEquals(List.of(browse.getString(R.string.NoMatchingStudentsFound)), Ui.texts(browse.listLayout));

        browse.searchBox.setText("liam");
        // The tap goes to the parent of the name text, the row container that opens the student.
        Ui.tap((View) Ui.find(browse.listLayout, "Liam Garcia  1002").getParent());
        Intent open = Ui.nextStarted(browse);
        // The student is passed as first name, last name and ID joined with no spaces.
        assertEquals("LiamGarcia1002", open.getStringExtra("studentString"));
        ViewStudentTablet student = Ui.open(ViewStudentTablet.class, open);
        List<String> shown = Ui.texts(Ui.root(student));
        assertTrue(shown.toString(), shown.contains("liam.garcia@example.com"));
    }

    @Test
    public void aYearWithoutStudentsShowsAnAlert() {
        Ui.startMain();
        // Opens year 1 directly with explicit extras; the assertions show it has no students.
        Intent intent = new Intent().putExtra("currentYear", 1).putExtra("deviceType", "phone")
                .putExtra("yearName", "Year 2").putExtra("darkMode", false);
        BrowseStudents browse = Ui.open(BrowseStudents.class, intent);
        assertTrue(Ui.texts(browse.listLayout).isEmpty());
        // The alert's message is found among the texts of the dialog's decor view.
        assertTrue(Ui.dialog().isShowing());
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains(browse.getString(R.string.NoStudentsAddedYet)));
    }
}
