/*
 * Robolectric tests of the Combine term grades screen opened from the main menu: checking terms,
 * splitting or typing their weights, and producing the combined grades as a PDF, a CSV sent by
 * intent, or a new term. seedSecondTerm adds term 2 of Period 1 under keys ending in 100, and
 * saving writes term 3 under keys ending in 200. Final grades are the weighted sums of each
 * checked term's grade, a term without the student adding nothing. Other classes need the Premium
 * entitlement, which unpaid resets after each test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Combine term grades (main menu): the class's terms weighted into a final grade, shown as a PDF,
 * sent as a CSV file or saved into an empty term. The demo class (Period 1, term 1: Emma 65%,
 * Liam 50%) gets a second term where Emma has 85% and Liam is not enrolled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsCombineTermsTest {

    @Before
    public void freshFileProviderRoots() throws Exception {
        Ui.forgetFileProviderRoots();
    }

    @After
    public void unpaid() {
        // Clearing the test entitlement keeps Premium granted by one test from reaching the next.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void combinedGradesPdf() throws Exception {
        seedSecondTerm();
        CombineTermGrades combine = open();
        check(combine, 0, 1);
        // Two checked terms split the weights evenly, 50 and 50.
        assertEquals("50 %", combine.weightLabels[0].getText().toString());
        assertEquals("50 %", combine.weightLabels[1].getText().toString());

        ReportsPdfTextTest.started(combine, Intent.ACTION_VIEW);
        Ui.tap(combine.pdfButton);
        Ui.settle();
        File pdf = new File(combine.getExternalFilesDir(null), "PDF/Period 1_Final_Combined_Grades.pdf");
        Ui.assertViewsPdf(ReportsPdfTextTest.started(combine, Intent.ACTION_VIEW), pdf);
        String text = ReportsPdfTextTest.text(pdf);
        assertTrue(text, text.startsWith("Period 1 Final grades\nFree version\n"));
        assertTrue(text, text.contains("Final Grade Term 1 (50%) Term 2 (50%)"));
        // Emma's final grade is 65 x 50% + 85 x 50% = 75%.
        assertTrue(text, text.contains("Emma Brown 75% 65% 85%"));
        // a term without the student adds nothing, and the other weights are not scaled up
        assertTrue(text, text.contains("Liam Garcia 25% 50% No grade"));
    }

    @Test
    public void combinedGradesCsv() throws Exception {
        seedSecondTerm();
        CombineTermGrades combine = open();
        check(combine, 0, 1);
        ReportsPdfTextTest.started(combine, Intent.ACTION_SEND);
        Ui.tap(combine.csvButton);

        File csv = new File(combine.getExternalFilesDir(null), "CSVExport/Period 1_FinalGrades.csv");
        Intent send = ReportsPdfTextTest.started(combine, Intent.ACTION_SEND);
        assertEquals("text/plain", send.getType());
        assertEquals("Period 1 Final grades CSV file", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared stream is the content URI of the written CSV under the app's FileProvider
        // authority.
        assertEquals(FileProvider.getUriForFile(combine, "com.apps.ips.teacheraidepro3.provider", csv),
                (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Percent values are quoted while "No grade" is written bare.
        assertEquals("Period 1 Final Grades\n"
                + "Last Name,First Name,Percent,Term 1,Term 2\n"
                + "Brown,Emma,\"75%\",\"65%\",\"85%\"\n"
                + "Garcia,Liam,\"25%\",\"50%\",No grade\n", read(csv));
    }

    @Test
    public void saveTheFinalGradesIntoAnEmptyTerm() {
        seedSecondTerm();
        CombineTermGrades combine = open();
        check(combine, 0, 1);
        Ui.tap(combine.saveToTermButton);
        // terms 1 and 2 hold the class; 3 to 6 are offered
        assertEquals(4, Ui.items().size());
        Ui.pickItem(0);
        assertEquals(combine.getString(R.string.SavedFinalGradesAlertMessage), Ui.message());

        // term 3 of the class holds one assignment a term, scored with each term's grade
        SharedPreferences prefs = Ui.prefs();
        // Term 3 gets Period 1's roster from term 1.
        assertEquals(prefs.getString("classStudentNames0", ""), prefs.getString("classStudentNames200", ""));
        assertEquals(" ,Term 1,Term 2, ", prefs.getString("title200", ""));
        assertEquals(" ,100,100, ", prefs.getString("mxp200", ""));
        assertEquals(" ,Term 1,Term 2, ", prefs.getString("Acat200", ""));
        // Weights are stored as category and percent pairs, one category per term.
        assertEquals(" ,Term 1,50,Term 2,50, ", prefs.getString("w200", ""));
        assertTrue(prefs.getBoolean("categoryEnabled200", false));
        assertTrue(prefs.getBoolean("weightingEnabled200", false));
        // Each term's grade is stored as a score of 100, written as a double.
        assertEquals(" ,65.0,85.0, ", prefs.getString("as200EmmaBrown1001", ""));
        // Liam has no grade in term 2: that score stays empty, not -1
        assertEquals(" ,50.0,, ", prefs.getString("as200LiamGarcia1002", ""));
        // The chosen term is renamed "Combine term grades"; the other term names stay as they
        // were.
        assertEquals(" ,Term 1,Term 2,Combine term grades,Term 4,Term 5,Term 6, ", prefs.getString("termNames0", ""));
        assertTrue(prefs.getString("cn2", ""), prefs.getString("cn2", "").startsWith(" ,Period 1,Period 2,"));
    }

    @Test
    public void termWeightsSplitEvenlyOrAsTyped() throws Exception {
        seedSecondTerm();
        // Giving term 3 a student is what makes its checkbox available below.
        Ui.prefs().edit().putString("classStudentNames200", " ,Emma,Brown,1001,active, ").commit();
        CombineTermGrades combine = open();
        check(combine, 0, 1, 2);
        // 100 / 3 rounds to 33 for each term, and the last takes the remainder, 34, so the weights
        // sum to 100.
        assertEquals("33 %", combine.weightLabels[0].getText().toString());
        assertEquals("33 %", combine.weightLabels[1].getText().toString());
        assertEquals("34 %", combine.weightLabels[2].getText().toString());

        // a typed weight; turning a term off splits the weights evenly again
        combine.termCheckBoxes[2].setChecked(false);
        // Unchecking term 3 first resets the two remaining weights to 50 each, and the typed
        // values then replace them.
        typeWeight(combine, 0, "30");
        typeWeight(combine, 1, "70");
        assertEquals("30 %", combine.weightLabels[0].getText().toString());
        Ui.tap(combine.csvButton);
        String csv = read(new File(combine.getExternalFilesDir(null), "CSVExport/Period 1_FinalGrades.csv"));
        // 65 x 30% + 85 x 70%
        assertTrue(csv, csv.contains("Brown,Emma,\"79%\",\"65%\",\"85%\"\n"));

        // only checked terms take a weight
        Ui.tap(combine.weightLabels[3]);
        // The last dialog, the weight dialog already closed, is still the one found, so tapping
        // term 4's label opened none.
        assertFalse(Ui.dialog().isShowing());
    }

    @Test
    public void combiningNeedsTwoTerms() {
        // the demo class has one term only
        CombineTermGrades combine = open();
        // With one term only, the hint shows and the output buttons and term rows are hidden.
        assertEquals(View.VISIBLE, combine.needTwoTermsLabel.getVisibility());
        assertEquals(View.GONE, combine.pdfButton.getVisibility());
        assertEquals(View.GONE, combine.csvButton.getVisibility());
        assertEquals(View.GONE, combine.termRows[0].getVisibility());

        seedSecondTerm();
        combine = open();
        assertEquals(View.GONE, combine.needTwoTermsLabel.getVisibility());
        assertEquals(View.VISIBLE, combine.termRows[1].getVisibility());
        assertEquals(View.GONE, combine.termRows[2].getVisibility());
        check(combine, 1);
        for (View button : new View[]{combine.pdfButton, combine.csvButton, combine.saveToTermButton}) {
            Ui.tap(button);
            // With a single term checked, each output button shows the same message instead of
            // producing output.
            assertEquals(combine.getString(R.string.AtLeast2TermsSelected), Ui.message());
        }
    }

    @Test
    public void letterGradesWhenTheClassUsesAGradeScale() throws Exception {
        seedSecondTerm();
        // An enabled scale of letter and minimum pairs: 75 is C, 65 is D, 85 is B, and 25 and 50
        // are F.
        Ui.prefs().edit().putString("gradeScale0", " ,true,A,90,B,80,C,70,D,60,F,0, ").commit();
        CombineTermGrades combine = open();
        check(combine, 0, 1);
        Ui.tap(combine.csvButton);
        String csv = read(new File(combine.getExternalFilesDir(null), "CSVExport/Period 1_FinalGrades.csv"));
        // Each term column gains a letter column with a blank header.
        assertTrue(csv, csv.contains("Last Name,First Name,Percent,Final Grade,Term 1, ,Term 2, \n"));
        assertTrue(csv, csv.contains("Brown,Emma,\"75%\",\"C\",\"65%\",\"D\",\"85%\",\"B\"\n"));
        // A term with no grade leaves its letter column blank.
        assertTrue(csv, csv.contains("Garcia,Liam,\"25%\",\"F\",\"50%\",\"F\",No grade, \n"));
    }

    @Test
    public void otherClassesNeedTheSubscription() throws Exception {
        seedSecondTerm();
        CombineTermGrades combine = open();
        // Without the entitlement the period button is locked and shows the subscription message.
        assertEquals(View.VISIBLE, combine.lockIcon.getVisibility());
        Ui.tap(combine.periodButton);
        assertEquals(combine.getString(R.string.CombineTermSubscriptionMessage), Ui.message());

        Purchases.setTestActiveEntitlement("Premium");
        // Period 2 gets Ben in term 1 and term 2 (key suffixes 1 and 101), so it has the two terms
        // combining needs.
        Ui.prefs().edit().putString("classStudentNames1", " ,Ben,Eng,12,active, ")
                .putString("classStudentNames101", " ,Ben,Eng,12,active, ").commit();
        combine = open();
        assertEquals(View.GONE, combine.lockIcon.getVisibility());
        Ui.tap(combine.periodButton);
        Ui.popupItem(1);
        assertEquals("Period 2", combine.periodButton.getText().toString());
        check(combine, 0, 1);
        Ui.tap(combine.pdfButton);
        Ui.settle();
        String text = ReportsPdfTextTest.text(new File(combine.getExternalFilesDir(null), "PDF/Period 2_Final_Combined_Grades.pdf"));
        assertFalse(text, text.contains("Free version"));
        // Ben has no scores in either term, so the final and both term columns read No grade; the
        // paid PDF has no free-version line.
        assertTrue(text, text.contains("Ben Eng No grade No grade No grade"));
    }

    @Test
    public void helpVideo() {
        CombineTermGrades combine = open();
        Ui.menu(combine, R.id.HelpVideo);
        Intent video = Ui.nextStarted(combine);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The help item views a YouTube link.
        assertEquals("www.youtube.com", video.getData().getHost());
    }

    /** A second term of Period 1: Emma scores 85 of 100, Liam is not in it. */
    static void seedSecondTerm() {
        Ui.startMain();
        String day = ReportsPdfTextTest.day(2025, Calendar.MAY, 2);
        // Emma's single Final assignment of term 2 scores 85 of 100, giving the 85% the tests
        // expect; Liam is not on the term 2 roster.
        Ui.prefs().edit().putString("classStudentNames100", " ,Emma,Brown,1001,active, ")
                .putString("title100", " ,Final, ").putString("mxp100", " ,100, ").putString("Adate100", " ," + day + ", ")
                .putString("Acat100", " ,, ").putString("as100EmmaBrown1001", " ,85, ").commit();
    }

    /** The screen as the main menu opens it. */
    static CombineTermGrades open() {
        TeacherAidePro main = Ui.startMain();
        ReportsPdfTextTest.started(main, "");
        Ui.menu(main, R.id.CombineTermGrades);
        return Ui.open(CombineTermGrades.class, Ui.nextStarted(main));
    }

    static void check(CombineTermGrades combine, int... terms) {
        // Checking a box runs its listener, which updates the weight labels the tests then read.
        for (int t : terms) combine.termCheckBoxes[t].setChecked(true);
    }

    static void typeWeight(CombineTermGrades combine, int term, String percent) {
        // Tapping a weight label opens a dialog; the typed percent is saved with its positive
        // button.
        Ui.tap(combine.weightLabels[term]);
        Ui.type(percent);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    static String read(File f) throws Exception {
        // Reads the exported CSV as UTF-8 text for exact comparison.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
