/*
 * Opens the Charts screen, from the main menu or with explicit extras, and reads the HTML it
 * loaded into its WebView as Robolectric's WebView shadow records it, to check attendance counts
 * and assignment averages. html() returns that markup, or an empty string when nothing was loaded,
 * and count() pulls the value out of one labelled bar row. The subscription gate is tested by
 * expecting no chart for class 1 until a premium entitlement is set and the main screen restarted,
 * and the @After method clears that entitlement for the next test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The charts screen, from the main menu: attendance counts, assignment averages, the gate and the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void attendanceChartCountsEachCodeUnderItsSymbol() {
        // the demo class: Emma UA,P and Liam P,TE
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.Charts);
        Intent started = Ui.nextStarted(main);
        // From the main screen's starting view the menu opens the chart in attendance mode.
        assertEquals("Attendance", started.getStringExtra("mode"));
        Charts charts = Ui.open(Charts.class, started);

        String html = html(charts);
        assertTrue(html, html.contains("Period 1 - Attendance"));
        // Emma and Liam each have one P, giving 2; a code nobody has still gets a row with 0.
        assertEquals(html, "2", count(html, "P Present"));
        assertEquals(html, "1", count(html, "UA Unexcused absence"));
        assertEquals(html, "1", count(html, "TE Excused tardy"));
        assertEquals(html, "0", count(html, "W Withdrawn"));
    }

    @Test
    public void assignmentChartShowsEachAssignmentsClassAverage() {
        // demo scores out of 10: 7 and 10 on the first; 6 and ABSENT (no score in the average) on the second
        TeacherAidePro main = Ui.startMain();
        // Tapping the parent of the "Assignments" label switches the main screen to assignments,
        // so the chart opens in that mode.
        Ui.tap((android.view.View) Ui.find(Ui.root(main), "Assignments").getParent());
        Ui.menu(main, R.id.Charts);
        Charts charts = Ui.open(Charts.class, Ui.nextStarted(main));

        String html = html(charts);
        assertTrue(html, html.contains("Period 1 - Assignments"));
        // (7 + 10) / 20 = 85%.
        assertEquals(html, "85%", count(html, "Quiz 1"));
        // ABSENT is left out of the average, so Homework 1 is 6 / 10 = 60%.
        assertEquals(html, "60%", count(html, "Homework 1"));
    }

    @Test
    public void anotherClassNeedsTheSubscription() {
        Intent intent = extras("Attendance").putExtra("currentClass", 1);
        Charts charts = Ui.open(Charts.class, intent);
        // Class 1 without the entitlement loads no chart and shows a dialog instead.
        assertEquals("", html(charts));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button leads to the subscription screen.
        assertEquals(SettingsSubscription.class.getName(), Ui.nextStarted(charts).getComponent().getClassName());

        // a subscriber, once the main screen has checked the purchase
        Purchases.setTestActiveEntitlement("Premium");
        // Setting the entitlement is not enough by itself: the main screen has to run its purchase
        // check before Charts opens again.
        Ui.startMain();
        charts = Ui.open(Charts.class, intent);
        assertTrue(html(charts), html(charts).contains("Period 2 - Attendance"));
    }

    @After
    public void unpaid() {
        // The entitlement set through Purchases persists beyond a single test, so clearing it
        // keeps the next test unsubscribed.
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void pdfMenuWritesTheChartAndOpensIt() {
        Ui.startMain();
        Charts charts = Ui.open(Charts.class, extras("Attendance"));
        Ui.menu(charts, R.id.PDF);
        // Lets the PDF work finish before the file is checked.
        Ui.idle();
        File pdf = new File(charts.getExternalFilesDir(null), "PDF/AttendanceChart.pdf");
        assertTrue(pdf.length() > 0);
        Intent view = Ui.nextStarted(charts);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is opened through a content URI from the app's file provider authority.
        assertEquals("com.apps.ips.teacheraidepro3.provider", view.getData().getAuthority());
    }

    /** The extras the main menu passes for class 0 of term 0, year 0. */
    private static Intent extras(String mode) {
        return new Intent().putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("mode", mode).putExtra("darkMode", false);
    }

    private static String html(Charts charts) {
        // The recorded load data is null until the screen loads HTML, which is the case in the
        // gated test.
        return shadowOf(charts.pdfWebView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(charts.pdfWebView).getLastLoadDataWithBaseURL().data;
    }

    /** The value shown on the bar row labelled so. */
    private static String count(String html, String label) {
        // The label must be the whole text of its cell, since the search includes the ">" before
        // it and the closing tag after it.
        int row = html.indexOf(">" + label + "</td>");
        assertTrue(label + " in " + html, row >= 0);
        int end = html.indexOf("</td></tr>", row);
        // Takes the text between the last '>' before the row's end and that end, so
        // "...>2</td></tr>" gives "2".
        return html.substring(html.lastIndexOf('>', end) + 1, end);
    }
}
