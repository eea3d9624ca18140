/*
 * Draws one bar chart for the current class, either how often each attendance code was recorded
 * across all students or the average score of each assignment, as an HTML page in a web view.
 * onCreate reads the class position from the intent, names the class, builds the toolbar and web
 * view, and draws only if isAvailable passes, otherwise offering the subscription screen.
 * buildChartHtml reads the stored class lists and produces labels, values and bar widths scaled
 * against the largest value, and drawChart loads that page. exportPdf redraws the same page with a
 * picture listener attached so the rendered chart can be written to a PDF named after the mode.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.ChartPictureListener;
import app.ui.listeners.ChartsNoOpListener;
import app.ui.listeners.ChartsSubscriptionListener;
import app.ui.listeners.GradeCalculator;

import java.io.File;

/**
 * Charts of the current class: attendance counts per symbol, or the class average of each
 * assignment, drawn as HTML bars in a web view that is also exported to PDF.
 */
public class Charts extends AppCompatActivity {

    public float scale;
    public boolean darkMode;
    public String deviceType;
    public String marketName;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    // "Attendance" or "Assignments", as the main screen was showing
    public String mode;
    /**
     * Key of this class in stored preferences: year * 10000 + term * 100 + class, so year 1, term
     * 2, class 5 gives 10205; the student, attendance and assignment keys read below all append
     * this number.
     */
    public int classKey;
    public String className;
    /**
     * purchased and subscribed are copied from the application object once, at creation, and
     * decide access through isAvailable.
     */
    public boolean purchased;
    public boolean subscribed;
    public SharedPreferences prefs;
    /**
     * Holds the chart on screen and is the same view exportPdf redraws for the PDF.
     */
    public WebView pdfWebView;
    public boolean hasDocsApp;

    // attendance codes stored for each student, in the same order as the attendance symbols
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalData = (GlobalVar) getApplicationContext();
        purchased = globalData.purchased;
        subscribed = globalData.subscribed;

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        marketName = extras.getString("market");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        mode = extras.getString("mode");
        darkMode = extras.getBoolean("darkMode");
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Entry currentClass + 1 of the term's class-name list names this class; a missing or
        // empty entry falls back to the word for period and the one-based class number, and "*!"
        // is turned back into a comma.
        String[] classNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        if (classNames.length > currentClass + 1 && !classNames[currentClass + 1].equals(""))
            className = classNames[currentClass + 1].replace("*!", ",");
        else
            className = getString(R.string.Period) + " " + (currentClass + 1);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            mainLayout.setBackgroundColor(Color.BLACK);
        else
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.LTGRAY);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setSubtitleTextColor(Color.GRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.Charts));
        getSupportActionBar().setSubtitle(className);
        mainLayout.addView(toolbar);

        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        pdfWebView = new WebView(this);
        pdfWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(pdfWebView);

        setContentView(mainLayout);

        // The same rule as the main menu's colouring: the first class of the first term and year
        // is open to everyone, any other class needs a subscription or purchase.
        if (isAvailable())
            drawChart();
        else
            showSubscriptionAlert();
    }

    public boolean isAvailable() {
        // The free case needs all three indexes at zero; for year 0, term 0, class 1 the check
        // fails unless purchased or subscribed is set.
        return purchased || subscribed || (currentYear == 0 && currentTerm == 0 && currentClass == 0);
    }

    public void showSubscriptionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Alert));
        builder.setMessage(getString(R.string.AvailableWithSubscription));
        // The subscription button and Cancel each get their own listener; no chart is drawn while
        // this alert is the outcome.
        builder.setPositiveButton(getString(R.string.SubscriptionScreen), new ChartsSubscriptionListener(this));
        builder.setNegativeButton(getString(R.string.Cancel), new ChartsNoOpListener(this));
        builder.show();
    }

    // Loads the chart of the current mode into the web view, at its normal scale.
    public void drawChart() {
        // Scale 0 leaves the starting zoom to the web view, and overview mode with a wide viewport
        // fits the page width to the screen.
        pdfWebView.setInitialScale(0);
        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.loadDataWithBaseURL("http://www.gradebook.example", buildChartHtml(), "text/html", "utf-8", null);
    }

    public String buildChartHtml() {
        String[] labels;
        String[] values;
        float[] widths;
        int count;
        String title;
        String emptyText;

        // Class lists hold a padding entry, four fields per student and a trailing padding entry,
        // so a list of ten entries holds (10 - 2) / 4 = 2 students; with no students both modes
        // end in the empty text.
        String[] students = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        int studentCount = (students.length - 2) / 4;

        if (mode.equals("Attendance")) {
            title = getString(R.string.Attendance);
            emptyText = getString(R.string.NoAttendanceAddedYet);
            // Symbol and text lists are read at index c + 1 for code c, so each must hold an entry
            // past the padding for all twelve codes, in the order of attendanceCodes.
            String[] symbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
            String[] names = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
            int[] totals = new int[attendanceCodes.length];
            int total = 0;
            for (int i = 0; i < studentCount; i++) {
                // A student's attendance is stored under "attendance", the class key and the
                // student's first name, last name and id joined without separators.
                String student = students[i * 4 + 1] + students[i * 4 + 2] + students[i * 4 + 3];
                String[] marks = prefs.getString("attendance" + classKey + student, " , ").split(",");
                // entry 0 and the last entry are padding
                for (int k = 1; k < marks.length - 1; k++) {
                    // A mark adds one to the code it equals and to the grand total; a mark
                    // matching no code is not counted anywhere.
                    for (int c = 0; c < attendanceCodes.length; c++) {
                        if (marks[k].equals(attendanceCodes[c])) {
                            totals[c]++;
                            total++;
                        }
                    }
                }
            }
            // Starting the maximum at 1 keeps the width division defined when every total is zero;
            // with P at 20 and UA at 5 the bars are 100% and 25% wide.
            int max = 1;
            for (int c = 0; c < attendanceCodes.length; c++)
                max = Math.max(max, totals[c]);
            // All twelve codes are shown, zero counts included, once any mark was counted; with
            // none the page shows only the empty text.
            count = total > 0 ? attendanceCodes.length : 0;
            labels = new String[count];
            values = new String[count];
            widths = new float[count];
            for (int c = 0; c < count; c++) {
                labels[c] = symbols[c + 1] + " " + names[c + 1];
                values[c] = "" + totals[c];
                widths[c] = totals[c] * 100f / max;
            }
        } else {
            title = getString(R.string.Assignments);
            emptyText = getString(R.string.NoAssignmentsAddedYet);
            String[] titles = prefs.getString("title" + classKey, " , ").split(",");
            // Titles use the same padded list form, so the number of assignments is the entry
            // count less two; without students the chart is empty even when assignments exist.
            count = studentCount > 0 ? titles.length - 2 : 0;
            labels = new String[count];
            values = new String[count];
            widths = new float[count];
            GradeCalculator gradeCalculator = new GradeCalculator();
            float[] averages = new float[count];
            // Percentages scale against at least 100, so 80% draws an 80% bar, and an average
            // above 100 becomes the new maximum so its bar fills the row.
            float max = 100;
            for (int i = 0; i < count; i++) {
                // slot 0 is the count of scores, slot 3 the class percentage, or the average
                // standard points under standards grading
                float[] stats = gradeCalculator.getStatistics(this, i, classKey);
                // An assignment with no scores gets -1, which later draws as "-" with no bar and
                // never raises the maximum.
                averages[i] = stats[0] == 0 ? -1 : stats[3];
                max = Math.max(max, averages[i]);
            }
            // Under standards grading the scale restarts at 1 and takes the largest of the five
            // standard point values and the averages; with a top standard of 4, an average of 3
            // draws a 75% bar.
            if (gradeCalculator.standardEnabled && count > 0) {
                max = 1;
                for (int i = 0; i < 5; i++)
                    max = Math.max(max, gradeCalculator.standardPoints[i]);
                for (int i = 0; i < count; i++)
                    max = Math.max(max, averages[i]);
            }
            for (int i = 0; i < count; i++) {
                labels[i] = titles[i + 1].replace("*!", ",");
                if (averages[i] < 0) {
                    values[i] = "-";
                    widths[i] = 0;
                } else {
                    // Percentages get a "%" sign; standard points are shown bare.
                    values[i] = gradeCalculator.formatScore((double) averages[i]) + (gradeCalculator.standardEnabled ? "" : "%");
                    widths[i] = averages[i] * 100 / max;
                }
            }
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>");
        html.append("<body style=\"margin:20px;font-family:sans-serif;")
                .append(darkMode ? "background-color:#000000;color:#E6E6E6;" : "background-color:#FFFFFF;color:#1E1E1E;")
                .append("\">");
        html.append("<h3>").append(className).append(" - ").append(title).append("</h3>");
        // With count zero, whether from no students, no assignments or no counted marks, the page
        // holds only the heading and the mode's empty text.
        if (count == 0)
            html.append("<p>").append(emptyText).append("</p>");
        else {
            html.append("<table style=\"width:100%;border-collapse:collapse;\">");
            for (int i = 0; i < count; i++) {
                html.append("<tr><td style=\"width:35%;padding:4px;\">").append(labels[i]).append("</td>");
                // Bar widths are cut to whole percent, so 66.7 draws as 66%.
                html.append("<td style=\"padding:4px;\"><div style=\"background-color:#0F73C6;height:18px;width:")
                        .append((int) widths[i]).append("%;\"></div></td>");
                html.append("<td style=\"width:15%;padding:4px;text-align:right;\">").append(values[i]).append("</td></tr>");
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    // Reloads the chart with a picture listener that prints it to PDF and opens the file.
    public void exportPdf() {
        // The file is named after the mode, so the attendance and assignment charts keep separate
        // files in a PDF folder under the app's external files directory; an older file of the
        // same name is deleted first.
        String fileName = "/PDF/" + mode + "Chart.pdf";
        File file = new File(getExternalFilesDir(null) + fileName);
        if (file.exists())
            file.delete();
        // The listener is attached before the reload so that the redraw it triggers is the one
        // captured.
        pdfWebView.setPictureListener(new ChartPictureListener(this, fileName, file));
        drawChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The PDF icon is tinted to match the theme, white on dark and dark grey on light.
        MenuItem pdf = menu.add(Menu.NONE, R.id.PDF, Menu.NONE, getString(R.string.ViewPDF));
        pdf.setIcon(R.drawable.l_action_pdf);
        pdf.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (darkMode)
            pdf.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else
            pdf.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.PDF) {
            // Export checks the same access rule as drawing, so a locked class offers the
            // subscription screen here too.
            if (isAvailable())
                exportPdf();
            else
                showSubscriptionAlert();
        }
        return super.onOptionsItemSelected(item);
    }
}
