/*
 * Checks GradeCalculator against class 0, which each test writes straight into shared preferences.
 * Every value is a comma list framed by " ," and " ". The assignment lists (max points, dates,
 * categories) line up item by item with each student's score list under "as0" plus first name,
 * last name and number. The assignments helper writes the roster and columns first, and the test
 * then adds scores and flags before calling the calculator. The weighting test changes a flag
 * between two calls, so it relies on the calculator reading preferences at each call.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.ui.listeners.GradeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The grading rules every assignment job rests on (GradeCalculator): averages with the score symbols,
 * categories and weighting, standards, class statistics, letter grades and score colours. Class 0 here.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsGradeRulesTest {

    /**
     * A new instance is made for each test, so the context and calculator are never shared across
     * tests.
     */
    private final Context app = Ui.app();
    private final GradeCalculator grades = new GradeCalculator();

    @Test
    public void averagesCountMissingAndAbsentAsZeroAndLeaveOutExemptAndBlank() {
        // a date with a decimal point is in seconds: 3.5 is 3500 ms
        assignments(" ,10,20,10,10,10,10, ", " ,1000,2000,3.5,4000,5000,6000, ", " ,,,,,,, ");
        // Column six is blank, so it is left out along with the EXEMPT one. "Good" is a custom
        // grade worth 80 percent, so on a 10-point assignment it counts 8. The second student's
        // only score is EXEMPT.
        Ui.prefs().edit().putString("customGrades0", " ,Good,80, ")
                .putString("as0AnnLee1", " ,8,MISSING,ABSENT,EXEMPT,Good,, ")
                .putString("as0BobRay2", " ,EXEMPT,, ").commit();

        // (8 + 0 + 0 + 8) of (10 + 20 + 10 + 10)
        assertEquals(32f, grades.getAverage(app, "AnnLee1", 0, Long.MIN_VALUE, Long.MAX_VALUE), 0.001f);
        // The fraction sums earned and possible points over the same counted columns, so it reads
        // 16 of 50.
        assertEquals("16/50", grades.getFractionScore(app, "AnnLee1", 0));
        // Only the first assignment's date (1000 ms) falls in 0 to 1500, giving 8 of 10.
        assertEquals(80f, grades.getAverage(app, "AnnLee1", 0, 0, 1500), 0.001f);
        // Only the 3.5-second date (3500 ms) is inside 3000 to 3600. That column is ABSENT, so the
        // average is 0 rather than -1, and the decimal date is read as seconds.
        assertEquals(0f, grades.getAverage(app, "AnnLee1", 0, 3000, 3600), 0.001f);
        // nothing that counts: no average, N/A
        assertEquals(-1f, grades.getAverage(app, "BobRay2", 0, Long.MIN_VALUE, Long.MAX_VALUE), 0f);
        assertEquals("N/A", grades.getFractionScore(app, "BobRay2", 0));
        // The -1 "no average" value maps straight to "N/A" on the letter scale.
        assertEquals("N/A", grades.getLetterGrade(app, -1, 0));
    }

    @Test
    public void categoriesAreWeightedOverThoseWithScores() {
        // The fourth category, "Old", has no weight entry in w0.
        assignments(" ,10,20,10,10, ", " ,1000,2000,3000,4000, ", " ,Tests,Homework,Tests,Old, ");
        // w0 holds name and weight pairs. Weights are rescaled over the categories that have
        // scores: (0.7 × 60 + 0.5 × 40) / (60 + 40) = 0.62.
        Ui.prefs().edit().putBoolean("categoryEnabled0", true).putBoolean("weightingEnabled0", true)
                .putString("w0", " ,Tests,60,Homework,40,Labs,20, ")
                .putString("as0AnnLee1", " ,8,10,6,0, ").commit();

        // Tests 14/20, Homework 10/20; Labs has nothing and "Old" is no category: 70% x 60 + 50% x 40
        assertEquals(62f, grades.getAverage(app, "AnnLee1", 0, Long.MIN_VALUE, Long.MAX_VALUE), 0.001f);
        // Earned and possible pairs follow w0's order, so Labs gets zeros and the "Old" assignment
        // lands in no slot.
        assertArrayEquals(new float[]{14, 20, 10, 20, 0, 0},
                grades.getCategoryTotals(app, 0, "AnnLee1", Long.MIN_VALUE, Long.MAX_VALUE), 0.001f);
        // without weighting the categories pool their points
        Ui.prefs().edit().putBoolean("weightingEnabled0", false).commit();
        // Pooled, this is 24 of 40. If "Old" were counted it would be 24 of 50, so uncategorised
        // work stays out here too.
        assertEquals(60f, grades.getAverage(app, "AnnLee1", 0, Long.MIN_VALUE, Long.MAX_VALUE), 0.001f);
    }

    @Test
    public void standardsAverageTheirPointsAndShowTheirNames() {
        // the default standards: Exceeds 100, Meets 85, Approaching 70, Beginning 55, Not yet 40
        assignments(" ,100,100,100,100, ", " ,1000,2000,3000,4000, ", " ,,,,, ");
        // The second student's S9 matches no default standard.
        Ui.prefs().edit().putBoolean("standardEnabled0", true)
                .putString("as0AnnLee1", " ,S1,S2,MISSING,EXEMPT, ")
                .putString("as0BobRay2", " ,S3,S9,,, ").commit();

        // (100 + 85 + 0) / 3, with its fraction
        assertEquals(61.667f, grades.getAverage(app, "AnnLee1", 0, Long.MIN_VALUE, Long.MAX_VALUE), 0.001f);
        // Only standard symbols have a display name, so a plain number gives the empty string.
        assertEquals("Meets", grades.getDisplayScore(app, "S2", 0));
        assertEquals("", grades.getDisplayScore(app, "8", 0));
        // A standard's value is its fixed points, whatever the assignment's maximum.
        assertEquals(70.0, grades.getScoreValue(app, "S3", 100, 0), 0);
        // the class: S1 and S3 average 85 points; an unknown mark counts nowhere
        float[] first = grades.getStatistics(app, 0, 0);
        // Index 0 is the count of scores and index 3 the percentage. S1 (100) and S3 (70) give a
        // mean of 85.
        assertEquals(2f, first[0], 0f);
        assertEquals(85f, first[3], 0.001f);
        // For the second assignment, S2 counts but S9 does not, so the count is 1.
        assertEquals(1f, grades.getStatistics(app, 1, 0)[0], 0f);
    }

    @Test
    public void classStatisticsCountNumbersAndCustomGradesOnly() {
        assignments(" ,10, ", " ,1000, ", " ,, ");
        // Six students, one score each. The expected statistics count 8, 9, 10 and Good as 8, and
        // leave MISSING and EXEMPT out. Sorted 8, 8, 9, 10 gives a median of 8.5 and a mean of 35
        // / 4 = 8.75. The squared deviations sum to 2.75, and the square root of 2.75 / 4 gives
        // the 0.829 population deviation.
        Ui.prefs().edit().putString("classStudentNames0", " ,A,A,1,active,B,B,2,active,C,C,3,active,D,D,4,active,"
                        + "E,E,5,active,F,F,6,active, ")
                .putString("customGrades0", " ,Good,80, ")
                .putString("as0AA1", " ,8, ").putString("as0BB2", " ,9, ").putString("as0CC3", " ,10, ")
                .putString("as0DD4", " ,Good, ").putString("as0EE5", " ,MISSING, ").putString("as0FF6", " ,EXEMPT, ")
                .commit();

        // 8, 9, 10 and Good (80% of 10 = 8): count, median, mean, percentage, deviation
        assertArrayEquals(new float[]{4, 8.5f, 8.75f, 87.5f, 0.829f}, grades.getStatistics(app, 0, 0), 0.001f);
    }

    @Test
    public void letterGradesComeFromTheClassScaleOrTheLocalDefault() {
        // 93 is exactly the default A cut-off, and 92.9 falls to A-.
        assertEquals("A", grades.getLetterGrade(app, 93, 0));
        assertEquals("A-", grades.getLetterGrade(app, 92.9, 0));
        assertEquals("F", grades.getLetterGrade(app, 59.9, 0));
        // The scale applies only to class 1. After the flag come name and cut-off pairs, from
        // highest to lowest.
        Ui.prefs().edit().putString("gradeScale1", " ,true,Pass,50,Fail,0, ").commit();
        // The cut-off is inclusive: exactly 50 earns "Pass".
        assertEquals("Pass", grades.getLetterGrade(app, 50, 1));
        assertEquals("Fail", grades.getLetterGrade(app, 49.9, 1));
        // The default locale is global to the JVM, so it is restored in finally for the tests that
        // follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "MX"));
            // Under this locale, class 0's default scale names 85 "Muy Bien".
            assertEquals("Muy Bien", grades.getLetterGrade(app, 85, 0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void scoresTakeTheirValueAndColourFromTheCutOffs() {
        Ui.prefs().edit().putString("customGrades0", " ,Good,80, ").commit();
        // A number is scored as a percentage of max points: 8 of 10 is 80.
        assertEquals(80.0, grades.getScoreValue(app, "8", 10, 0), 0);
        assertEquals(80.0, grades.getScoreValue(app, "Good", 10, 0), 0);
        assertEquals(0.0, grades.getScoreValue(app, "ABSENT", 10, 0), 0);
        // -1 marks a score that counts nowhere; EXEMPT and unreadable text both give it.
        assertEquals(-1.0, grades.getScoreValue(app, "EXEMPT", 10, 0), 0);
        assertEquals(-1.0, grades.getScoreValue(app, "x", 10, 0), 0);
        // default cut-offs 85, 75, 60, 50
        assertEquals(app.getColor(R.color.GradeScaleColor1), grades.getScoreColor(app, "9", 10, 0));
        // 70 percent lies between 60 and 75, so it gets the third colour.
        assertEquals(app.getColor(R.color.GradeScaleColor3), grades.getScoreColor(app, "7", 10, 0));
        assertEquals(app.getColor(R.color.GradeScaleColor5), grades.getScoreColor(app, "4", 10, 0));
        // A custom grade is coloured by its percentage: 80 gets the second colour.
        assertEquals(app.getColor(R.color.GradeScaleColor2), grades.getScoreColor(app, "Good", 10, 0));
        assertEquals(app.getColor(R.color.MIColor), grades.getScoreColor(app, "MISSING", 10, 0));
    }

    /** Class 0 with students Ann Lee 1 and Bob Ray 2 and assignments of these points, dates and categories. */
    private static void assignments(String maxPoints, String dates, String categories) {
        // Splitting " ,10,20, " gives " ", "10", "20", " ", so removing the two frame items leaves
        // 2 assignments.
        int count = maxPoints.split(",").length - 2;
        StringBuilder titles = new StringBuilder(" ,");
        // Titles A1 to An, each followed by a comma, with the closing " " added below.
        for (int i = 0; i < count; i++) titles.append("A").append(i + 1).append(",");
        Ui.prefs().edit().putString("classStudentNames0", " ,Ann,Lee,1,active,Bob,Ray,2,active, ")
                .putString("title0", titles + " ").putString("mxp0", maxPoints).putString("Adate0", dates)
                .putString("Acat0", categories).commit();
    }
}
