package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.GradeCalculator;
import app.util.TextBuilders;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public long startDate, endDate;
    public boolean hideGrades, categoryEnabled, hasComments, hasNotes, useGoogleDocs;
    public String dateFilter, nameType;

    public int rowCount, studentCount, categoryCount;

    public String[] classNames = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] commentLabels;
    public long[] attendanceDates = new long[200];
    public String[][] attendanceCodes = new String[200][200];
    public String[][] attendanceLabels;
    public int[][] attendanceCounts, attendancePercents;


    public String[] assessmentNames, assessmentCategories, assessmentDateLabels;
    public int[] assessmentWeights;
    public String[] categoryNames;
    public String[][] assignmentStatuses;

    public int classIndex;
    public int classKey;

    public String[] columnTitles = new String[5];
    public String[] columnKeys = new String[5];
    public String[] attendanceKeys;
    public String[] attendanceColorHex;
    public String[] commentTexts;

    public SharedPreferences prefs;

    public boolean isTrial;
    public boolean isLicensed;

    public float scale;

    public interface ProgressListener {
        void onProgress(int current, int total, int phase);
    }

    // Builds the grades report HTML for the assessments in [startAssessment, endAssessment)
    public String buildGradeReport(int startAssessment, int endAssessment) {
        StringBuilder html = new StringBuilder();
        String dateString;

        File logoFile = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            BitmapDrawable logoImg = new BitmapDrawable(getResources(),
                    TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logoPict = logoImg.getBitmap();
            int sizeModifier = 50;
            // The logo is drawn 50 pixels high, and its width keeps the aspect ratio. For example,
            // a 300×150 image gives 300*50/150 = 100. A logo narrower than its height divided by
            // 50 gives a width of 0.
            int imgRatio = logoPict.getWidth() * sizeModifier / logoPict.getHeight();
            // The bitmap is scaled to four times the display size, 200 pixels high, so it stays
            // sharp when the page shrinks it back to imgRatio×50. createScaledBitmap rejects a
            // width of zero.
            Bitmap smallLogo = Bitmap.createScaledBitmap(logoPict, imgRatio * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            smallLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64Logo = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", base64Logo, "\" width=\"", imgRatio, "\" height=\"").append(sizeModifier).append("\"></TD>").toString());
            html.append("<TD><I><FONT SIZE=2>");
            // The header preference stores its lines separated by "#!" and uses "*!" in place of
            // commas. Each line is restored and ends with <BR>.
            String[] headerLines = headerText.split("#!");
            for (int x =0; x < headerLines.length;x++) {
                StringBuilder tempString = new StringBuilder();
                html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
            }
            TextBuilders.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int x =0; x < headerLines.length;x++) {
                    StringBuilder tempString = new StringBuilder();
                    html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
                }
                html.append("<BR><BR>");
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        dateString = formatter.format(startDate) + " - " + formatter.format(endDate);
        // With the "all" filter the date range is left out of the title, even though startDate and
        // endDate are still formatted.
        if (dateFilter.equals("all")) {
            dateString = "";
        }
        html.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp").append(getString(R.string.Assignments)).append("&nbsp&nbsp&nbsp&nbsp").append(dateString).append(" <BR><BR>").toString());
        html.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");

        // The watermark appears only when the app is neither licensed nor in trial.
        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", html);
        }
        if (hideGrades) {
            html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            // commentLabels is read from index 0 up to categoryCount, so it must hold at least
            // categoryCount entries when grades are hidden.
            for (int x = 0; x < categoryCount; x++) {
                TextBuilders.addSumAppend(TextBuilders.newBuilderWith("<TR><TD><FONT SIZE=1>").append(categoryNames[x]).append("</TD><TD><FONT SIZE=1>"), commentLabels[x], "%</TD></TR>", html, x, 1);
            }
            html.append("</TABLE><BR>");
        }
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        int columnWidth = 9;
        String emptyHeader;
        // The layout depends on nameType. "name" uses first and last name columns, "id" uses one
        // ID column, and any other value uses all three. emptyHeader fills those columns plus the
        // comment column, so the header rows below stay aligned with the student rows.
        if (nameType.equals("name")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            columnWidth = 9;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else if (nameType.equals("id")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            columnWidth = 11;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else {
            TextBuilders.appendThree(html, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            columnWidth = 9;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        }
        TextBuilders.appendReportStringNested(this, R.string.FinalGrade,
                TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), "&nbsp</B></Th>", html);
        for (int x = startAssessment; x < endAssessment; x++) {
            // Only the last assessment header gets the rounded right corner. Every other column
            // uses a plain header.
            if (x < endAssessment - 1) {
                StringBuilder tempString = new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\" width=\"").append(columnWidth).append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(TextBuilders.appendReplaced(assessmentNames[x], "*!", ",", tempString, "&nbsp</B></Th>"));
            } else {
                StringBuilder tempString = new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"").append(columnWidth).append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(TextBuilders.appendReplaced(assessmentNames[x], "*!", ",", tempString, "&nbsp</B></Th>"));
            }
        }
        html.append("</TR>");
        // The category header row is added only when categories are on. The date and points rows
        // always appear.
        if(categoryEnabled) {
            html.append("<TR>");
            html.append(emptyHeader);
            for (int x = startAssessment; x < endAssessment; x++) {
                TextBuilders.addSumAppend(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), assessmentCategories[x], "&nbsp</B></TD>", html, x, 1);
            }
            html.append("</TR>");
        }
        html.append("<TR>");
        html.append(emptyHeader);
        for (int x = startAssessment; x < endAssessment; x++) {
            TextBuilders.addSumAppend(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), assessmentDateLabels[x], "&nbsp</B></TD>", html, x, 1);
        }
        TextBuilders.appendThree(html, "</TR>", "<TR>", emptyHeader);
        for (int x = startAssessment; x < endAssessment; x++) {
            html.append(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(assessmentWeights[x]).append(" pts&nbsp</B></TD>").toString());
        }
        html.append("</TR>");
        GradeCalculator calculator = new GradeCalculator();
        for (int x = 0; x < studentCount; x++) {
            // Rows alternate between two greys, starting from the first student at index 0.
            String shadeColor = ((x % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
            html.append("<TR " + shadeColor + ">");
            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")){
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            }
            // The column headed FinalGrade is filled from commentTexts[x], so commentTexts needs
            // at least studentCount entries.
            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=2>"), commentTexts[x], "</TD>", html);
            for (int y = startAssessment; y < endAssessment; y++) {
                String displayScoreText = calculator.getDisplayScore(this, assignmentStatuses[x][y], classKey);
                // The alpha byte is masked off so that the value formats as exactly six hex digits
                // for the HTML colour.
                int color = calculator.getScoreColor(this, assignmentStatuses[x][y], assessmentWeights[y], classKey) & 0xFFFFFF;
                String htmlColor = String.format("#%06X", color);
                // An empty display score still writes a blank cell so that later columns keep
                // their position.
                if (displayScoreText.equals("")) {
                    html.append("<TD align=\"center\"><FONT SIZE=2>&nbsp</TD>");
                } else {
                    html.append("<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + htmlColor + "\">" + displayScoreText + "</TD>");
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Builds the detailed attendance report HTML for the days in [startAssessment, endAssessment)
    public String buildAttendanceReport(int startAssessment, int endAssessment) {
        StringBuilder html = new StringBuilder();
        String dateString;

        File logoFile = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            BitmapDrawable logoImg = new BitmapDrawable(getResources(),
                    TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logoPict = logoImg.getBitmap();
            int sizeModifier = 50;
            int imgRatio = logoPict.getWidth() * sizeModifier / logoPict.getHeight();
            Bitmap smallLogo = Bitmap.createScaledBitmap(logoPict, imgRatio * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            smallLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64Logo = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", base64Logo, "\" width=\"", imgRatio, "\" height=\"").append(sizeModifier).append("\"></TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            String[] headerLines = headerText.split("#!");
            for (int x =0; x < headerLines.length;x++) {
                StringBuilder tempString = new StringBuilder();
                html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
            }
            TextBuilders.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int x =0; x < headerLines.length;x++) {
                    StringBuilder tempString = new StringBuilder();
                    html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
                }
                html.append("<BR><BR>");
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        dateString = formatter.format(startDate) + " - " + formatter.format(endDate);
        if (dateFilter.equals("all")) {
            dateString = "";
        }
        // The class name and report title are appended before the <html><head> block that follows,
        // so the style element ends up after body content in the output.
        html.append(TextBuilders.newBuilderWith("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.AttendanceDetailedReportPDF)).append("&nbsp&nbsp&nbsp&nbsp").append(dateString).append(" <BR><BR>").toString());
        html.append("<html><head>" +
                "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n" +
                "</head>");
        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", html);
        }
        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();
        // Assumes the range is non-empty: startAssessment must index a valid date, and the month
        // grouping below gives one column of width zero if startAssessment equals endAssessment.
        int thisMonth = calendarDisplayHelper.getMonthIndex(this, attendanceDates[startAssessment]);
        int numMonths = 0;
        int counter = 0;
        int[] monthCounts = new int[12];
        int[] monthStart = new int[12];
        monthStart[0] = startAssessment;
        // Group consecutive days by month for the month header row
        for (int x= startAssessment;x< endAssessment; x++) {
            int newMonth = calendarDisplayHelper.getMonthIndex(this, attendanceDates[x]);
            if (newMonth != thisMonth) {
                // A month change closes the previous run. Its length becomes that header's
                // colspan, and the new run starts at 1 because day x already belongs to it.
                monthCounts[numMonths] = counter;
                numMonths ++;
                monthStart[numMonths] = x;
                counter = 1;
                thisMonth = newMonth;
            } else {
                counter++;
            }
        }
        // The final run is never closed inside the loop, so it is recorded here. numMonths then
        // counts runs, not indexes. For example, days in Sep, Sep, Oct give monthCounts {2, 1} and
        // numMonths 2.
        monthCounts[numMonths] = counter;
        numMonths ++;
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")){
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            TextBuilders.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        // The colspans add up to endAssessment - startAssessment, so the month row lines up with
        // the day-of-month row below it.
        for (int x=0; x < numMonths; x++) {
            TextBuilders.addSumAppend(TextBuilders.newBuilderWith("<th BGCOLOR=\"#0F73C6\" colspan=\"").append(monthCounts[x]).append("\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), calendarDisplayHelper.getMonthName(this, attendanceDates[monthStart[x]]), "</th>", html, x, 1);
        }
        html.append("</TR>");
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")){
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            TextBuilders.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        for (int x = startAssessment; x < endAssessment; x++) {
            TextBuilders.addSumAppend(TextBuilders.newBuilderTriple("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=3>", "&nbsp"), calendarDisplayHelper.getDayOfMonth(this, attendanceDates[x]), "&nbsp</B></TD>", html, x, 1);
        }
        html.append("</TR>");
        for (int x = 0; x < studentCount; x++) {
            String shadeColor = ((x % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
            html.append("<TR " + shadeColor + ">");
            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")){
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            }
            for (int y = startAssessment; y < endAssessment; y++) {
                // An empty code still writes a blank cell so that later columns stay aligned with
                // their date headers.
                if (attendanceCodes[x][y].equals("")) {
                    html.append("<TD>&nbsp</TD>");
                } else {
                    // Codes are matched against the twelve attendanceKeys. A code that matches
                    // none writes no cell, which shifts the rest of the row left. A code that
                    // matches several keys writes several cells.
                    for (int z = 0; z < 12; z++) {
                        if (attendanceCodes[x][y].equals(attendanceKeys[z])) {
                            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderWith("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"").append(attendanceColorHex[z]).append("\">"), attendanceLabels[x][y], "</TD>", html);
                        }
                    }
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Counts each attendance code per student within the date filter and derives percentages
    public void computeGradeCounts(){
        int numberOfDays = 0;
        // This first pass counts only the days that pass the date filter. The range test includes
        // both ends, and "all" disables it. The count is the shared divisor for every student's
        // percentages.
        for (int x=0; x < rowCount; x++) {
            if (!dateFilter.equals("all")) {
                if (attendanceDates[x] < startDate || attendanceDates[x] > endDate) continue;
            }
            numberOfDays++;
        }
        // Counts and percents are zeroed for each student on every call. Without this, running the
        // method again would add to the earlier totals.
        for (int x=0; x<studentCount; x++) {
            for (int y=0; y<12; y++) {
                attendanceCounts[x][y] = 0;
                attendancePercents[x][y] = 0;
            }
            for (int y=0; y<rowCount; y++) {
                if (!dateFilter.equals("all")) {
                    if (attendanceDates[y] < startDate || attendanceDates[y] > endDate) continue;
                }
                for (int z=0; z<12; z++) {
                    if (attendanceCodes[x][y].equals(attendanceKeys[z])) attendanceCounts[x][z]++;
                }
            }
            // When no day falls in the range, the percentages stay at zero, which avoids dividing
            // by zero.
            if (numberOfDays > 0) {
                for (int z = 0; z < 12; z++) {
                    // Integer division truncates the result. For example, 2 absences over 3 days
                    // gives 66, not 67. The twelve percentages for one student therefore may not
                    // add up to 100.
                    attendancePercents[x][z] = attendanceCounts[x][z] * 100 / numberOfDays;
                }
            }
        }
    }

    /**
     * Sets useGoogleDocs to true only when the package lookup succeeds. A missing package throws
     * NameNotFoundException and leaves the flag false.
     */
    public void checkGoogleDocsInstalled() {
        useGoogleDocs = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

}
