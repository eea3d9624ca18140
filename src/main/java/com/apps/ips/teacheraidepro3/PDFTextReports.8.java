package com.apps.ips.teacheraidepro3;

import static app.util.TextBuilders.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import app.print.PdfExporter;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.ResultCallback;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity
                                implements View.OnClickListener  {

    public SharedPreferences prefs;
    public boolean categoryEnabled;
    public int courseId;
    public int classCount;
    public float scale;
    public boolean isLicensed, isTrial;
    public boolean useGoogleDocs;
    public String decimalSeparator;
    public String nameType;
    public int maxAssignments = 20;
    public int studentCount;
    public long startDate;
    public long endDate;
    public int assignmentCount;
    public long[] assignmentDates;
    public boolean hasNotes;
    public boolean hasComments;
    public int classKey;
    public long endDateMillis;
    public String reportType;
    public TextView nameTypeView;
    public TextView classView;
    public String dateFilter;
    public boolean reportFlag;
    public boolean hideGrades;

    public int termIndex;
    public int classIndex;

    public String[][] assignmentStatuses;
    public String[][] noteAuthors;
    public long[][] assignmentTimes;
    public String[][] assignmentGroups;
    public String[][] assignmentDetails;
    public String[][] categoryScores;
    public String[] comments;
    public String[] commentTexts;
    public int[] assignmentTotals;
    public double[] gradePercents;

    public String[] columnKeys = new String[5];
    public String[] classNames = new String[maxAssignments];
    public String[] classCodes = new String[maxAssignments];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public long[] attendanceDates = new long[200];
    public String[][] attendanceCodes = new String[200][200];
    public String[][] attendanceLabels;
    public String[] attendanceSymbols;
    public int[] attendanceColors;
    public String[] attendanceKeys;

    public String[] periodNames;
    public int rowCount;
    public int pageCount;
    public int[][] attendanceCounts;
    public int[][] attendancePercents;

    public interface ProgressListener {
        void onProgress(int first, int second, int third) ;
    }


    @Override
    public void onClick(View v) {
    }



    public void buildReport() {

        final WebView webView = new WebView(this);
        StringBuilder htmlBuilder = new StringBuilder();
        StringBuilder pathBuilder = new StringBuilder();
        getFilesPathSuffix(PDFTextReports.this, null, pathBuilder, "/PDF/");
        // Characters not allowed in file names are replaced with "-", so a class named "Math 1/2"
        // gives "Math 1-2_QuickSummary.pdf".
        final String filepath = appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_QuickSummary.pdf");
        final File f = new File(filepath);
        // An earlier report with the same name is removed so the viewer never shows a stale file
        // if the export fails.
        if(f.exists())
            f.delete();
        StringBuilder headerBuilder = new StringBuilder();
        File gif = new File(getExternalFilesDir(null)+"/Logo.png");
        String pdfHeaderText = prefs.getString("pdfHeaderText","");

        if(gif.exists()){


            Resources res = getResources();
            Drawable d = new BitmapDrawable(res, getExternalFilesDir(null)+"/Logo.png");
            Bitmap logoBitmap = ((BitmapDrawable)d).getBitmap();


            int originalHeight = logoBitmap.getHeight();
            int originalWidth = logoBitmap.getWidth();

            int targetHeight = 50;
            // Width keeps the logo's aspect ratio at 50 pixels tall, e.g. 400x200 becomes 100x50;
            // integer division truncates, and a zero original height would throw.
            int targetWidth = (originalWidth * targetHeight / originalHeight);


            // The bitmap is encoded at four times the displayed size so the logo stays sharp when
            // the page is scaled into the PDF.
            Bitmap bitmap = Bitmap.createScaledBitmap(logoBitmap, targetWidth*4, targetHeight*4, true);


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = BaseEncoding.base64().encode(byteArrayImage);

            headerBuilder.append("<TABLE BORDER=\"0\">");
            headerBuilder.append("<TR><TD>");
            headerBuilder.append(newBuilderMixed("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"", targetWidth, "\" height=\"").append(targetHeight).append("\">").append("</TD>").toString());
            headerBuilder.append("<TD><I><FONT SIZE=2>");

            // Header lines are stored joined by "#!", with "*!" standing for a comma; each piece
            // becomes one line ending in a break.
            String[] pdfHeaderArray = pdfHeaderText.split("#!");

            for(int i=0;i<pdfHeaderArray.length;i++){
                headerBuilder.append(appendReplaced(pdfHeaderArray[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            appendThree(headerBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        }
        else
        {

            if(!pdfHeaderText.equals("")){

                String[] pdfHeaderArray = pdfHeaderText.split("#!");
                for(int i=0;i<pdfHeaderArray.length;i++){

                    headerBuilder.append(appendReplaced(pdfHeaderArray[i], "*!", ",", new StringBuilder(), "<BR>")) ;
                }
                headerBuilder.append("<BR><BR>");
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRange = fmt.format(startDate)+" - "+fmt.format(endDate);
        // With the "all" filter the date range is left out of the title, and the date checks below
        // are skipped.
        if(dateFilter.equals("all"))
            dateRange="";
        String templateHeader = headerBuilder.toString();
        String logo = templateHeader+ newBuilderWith("<body style='margin:" +
                "20;'>").append(classNames[classIndex]).append("&nbsp").append(getString(R.string.ClassSnapshot)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append(" <BR><BR>").toString();
        htmlBuilder.append(logo);

        htmlBuilder.append("<style>\n" +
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
                "</style>\n\n");
        // The watermark appears only when the app is neither licensed nor in trial.
        if(!isLicensed && !isTrial)            appendReportStringNested(PDFTextReports.this, R.string.WaterMarkText, newBuilderWith("<div class = \"watermark\">"), "</div>", htmlBuilder);

        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");


        // The number of blank header cells must match the name cells each row writes: two for
        // "name", one for "id", three otherwise.
        if(nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        else if(nameType.equals("id")) {
            htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        else {
            appendThree(htmlBuilder,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>","<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        htmlBuilder.append(newBuilderTriple("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp")
                .append(getString(R.string.NumberOfAbsences))
                .append("&nbsp</B></Th>")
                .toString());
        StringBuilder missingHeader = new StringBuilder();
        appendThree(missingHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>","<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(missingHeader.append(getString(R.string.NumMissingAssignments)).append("&nbsp</B></Th>").toString());
        StringBuilder gradeHeader = new StringBuilder();
        appendThree(gradeHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(gradeHeader.append(getString(R.string.Grade)).append("&nbsp</B></Th>").toString());
        StringBuilder positiveHeader = new StringBuilder();
        appendThree(positiveHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(positiveHeader.append(getString(R.string.PositiveNote)).append("&nbsp</B></Th>").toString());
        StringBuilder improvementHeader = new StringBuilder();
        appendThree(improvementHeader,"<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        appendReportStringNested( PDFTextReports.this,R.string.ImprovementNote, improvementHeader, "&nbsp</B></Th></TR>", htmlBuilder);


        for(int r=0;r<studentCount;r++){
            String rowBackgroundColor;

            // Rows alternate two grey shades by index.
            if(r%2==0)
                rowBackgroundColor = "#F5F5F5";
            else
                rowBackgroundColor = "#EBEBEB";
            htmlBuilder.append("<TR "+ "BGCOLOR=" + "\"" + rowBackgroundColor + "\"" + ">");

            if(nameType.equals("name")) {
                appendTwoToBuilder(appendAndNewWithSuffix(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),firstNames[r], "&nbsp</B></TD>", htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),lastNames[r],"&nbsp</B></TD>",htmlBuilder);
            }
            else if(nameType.equals("id")) {
                appendTwoToBuilder(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),studentIds[r], "&nbsp</B></TD>", htmlBuilder);
            }
            else {
                appendTwoToBuilder(appendAndNewWithSuffix(appendAndNewWithSuffix(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),firstNames[r], "&nbsp</B></TD>", htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),lastNames[r],"&nbsp</B></TD>",htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),studentIds[r],"&nbsp</B></TD>",htmlBuilder);
            }


            int missingCount = 0;
            int positiveCount = 0;
            int improvementCount = 0;

            // Column 1 of attendanceCounts is the value shown under the absences heading.
            htmlBuilder.append(newBuilderTriple("<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp").append(attendanceCounts[r][1]).append("&nbsp</B></TD>").toString());
            int j=0;
            // Assignments dated outside the range are skipped when a range filter is active; both
            // MISSING and ABSENT count toward the missing total.
            while(j<assignmentCount){
                if (!dateFilter.equals("all")) {
                    if (assignmentDates[j] < startDate || assignmentDates[j] > endDate){
                        j=j+1;
                        continue;
                    }
                }
                if(assignmentStatuses[r][j].equals("MISSING")){
                    missingCount = missingCount+1;
                }
                else if((assignmentStatuses[r][j].equals("ABSENT"))){
                    missingCount = missingCount+1;
                }
                j=j+1;
            }
            // This writes the missing count and then the grade text from computeGrades, so
            // computeGrades must run before buildReport.
            appendTwoToBuilder(appendAndNewBuilder(htmlBuilder, "<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + missingCount + "&nbsp</B></TD>","<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp"),commentTexts[r], "&nbsp</B></TD>", htmlBuilder);

            // Notes marked "P" are counted as positive; dates are checked against the same
            // inclusive range as assignments.
            for(int c=0;c<assignmentTotals[r];c++){
                if (!dateFilter.equals("all")) {
                    if (assignmentTimes[r][c] < startDate || assignmentTimes[r][c] > endDate){
                        continue;
                    }
                }
                if(noteAuthors[r][c].equals("P")){
                    positiveCount = positiveCount+1;
                }
            }
            htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + positiveCount + "&nbsp</B></TD>");

            // Notes marked "N" are counted as needing improvement, using the same date filter.
            for(int c=0;c<assignmentTotals[r];c++){
                if (!dateFilter.equals("all")) {
                    if (assignmentTimes[r][c] < startDate || assignmentTimes[r][c] > endDate){
                        continue;
                    }
                }
                if(noteAuthors[r][c].equals("N")){
                    improvementCount = improvementCount+1;
                }
            }
            htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + improvementCount + "&nbsp</B></TD>");

            htmlBuilder.append("</TR>");
        }


        htmlBuilder.append("</TABLE>");


        // The fixed 1000x1400 layout is the page size that the height check in the picture
        // listener compares against.
        webView.layout(0, 0, 1000, 1400);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

        final File c = f;
        webView.setPictureListener(new WebView.PictureListener() {
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive repeatedly while the page loads; only a fully loaded page with
                // nonzero height is exported, so an empty or partial render is never written.
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() > 0) {

                        // Content taller than one page: shrink once and wait for the next redraw
                        if (view.getContentHeight() > 1400 && !scaleApplied) {
                            // The target scale is a percentage: 140000 over the content height
                            // gives 100 when content is exactly 1400 tall and smaller values above
                            // that, so the whole report fits the 1000x1400 layout; this branch
                            // runs only once because scaleApplied is set below.
                            view.setInitialScale((int) (double) percentScreenFilled( view, 140000, 1));
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaleApplied = true;
                        } else {
                            // The listener is removed before exporting so later redraws cannot
                            // start a second export of the same file.
                            view.setPictureListener(null);
                            // The exported name must match the path built at the start of
                            // buildReport, because the result callback opens the file through c,
                            // not through the name passed here.
                            PdfExporter.createPdfFromWebView(PDFTextReports.this,webView,getExternalFilesDir(null), appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", newBuilderWith("/PDF/"), "_QuickSummary.pdf"), false, new ResultCallback() {
                                @Override
                                public void onResult(String result) {

                                    // The authority must match the FileProvider declared for this
                                    // package, otherwise getUriForFile throws and the viewer never
                                    // opens.
                                    Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", c);
                                    checkGoogleDocsInstalled();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");
                                    if(useGoogleDocs) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    // The viewer app gets read access to this one URI only through
                                    // this flag; without it the content URI cannot be opened.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    PDFTextReports.this.startActivity(intent);

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        });

    }


    /**
     * Fills gradePercents and commentTexts for every student, plus per-category scores when
     * categories are on; the arrays must already hold studentCount entries.
     */
    public void computeGrades() {

        GradeCalculator gradeCalc = new GradeCalculator();

        for(int i=0;i<studentCount;i++){
            // Students are keyed by first name, last name and id joined together, the same key
            // used for the saved attendance entries.
            gradePercents[i] = gradeCalc.getAverage(PDFTextReports.this,firstNames[i]+lastNames[i]+studentIds[i],classKey, 1451635200000L,1735718400000L);

            if(!hasNotes&&!hideGrades){
                comments[i] = gradeCalc.getFractionScore(PDFTextReports.this, firstNames[i] + lastNames[i] + studentIds[i],classKey);
            }
            // A percent of -1 means no grade could be computed and is shown as the no-grade text
            // instead of a number.
            if(gradePercents[i]==-1){
                commentTexts[i] = getString(R.string.NoGradeText);
            }
            else if(hasComments){
                String letterGrade = gradeCalc.getLetterGrade(PDFTextReports.this,gradePercents[i],classKey);
                commentTexts[i] = newBuilderPair(letterGrade, "   (").append(formatNumber(gradePercents[i])).append("%)").toString();
            }
            else{
                commentTexts[i] = formatNumber(gradePercents[i]) + "%";
            }

            if(categoryEnabled) {
                // Pairs of (earned, possible) per category
                float[] tallys = gradeCalc.getCategoryTotals(PDFTextReports.this, classKey,firstNames[i]+lastNames[i]+studentIds[i], 1451635200000L, System.currentTimeMillis()+8424000000L);



                for (int p = 0; p < tallys.length/2; p++) {
                    // A category with nothing possible is left blank so no division by zero
                    // happens.
                    if (tallys[p*2+1] == 0) {
                        assignmentGroups[i][p] = "";
                        assignmentDetails[i][p] = "";
                        categoryScores[i][p] = "";
                    }
                    else {
                        assignmentGroups[i][p] = "" + tallys[p*2];
                        assignmentDetails[i][p] = "" + tallys[p*2+1];
                        // Score is earned over possible as a percent, e.g. 45 of 60 gives 75.
                        Float score = tallys[p*2] *100/tallys[p*2+1];
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        if (decimalSeparator.equals(".")) {
                            otherSymbols.setDecimalSeparator('.');
                            otherSymbols.setGroupingSeparator(',');
                        } else {
                            otherSymbols.setDecimalSeparator(',');
                            otherSymbols.setGroupingSeparator('.');
                        }
                        DecimalFormat format = new DecimalFormat("###,###.###", otherSymbols);
                        format.setRoundingMode(RoundingMode.HALF_UP);                                                               // not HALF_EVEN
                        format.setMinimumFractionDigits(0);
                        // With zero fraction digits and HALF_UP, 87.5 prints as "88" and 87.4 as
                        // "87".
                        format.setMaximumFractionDigits(0);
                        categoryScores[i][p] = appendPair(new StringBuilder(), format.format(score), "%");
                    }
                }
            }
        }


    }
    /**
     * Each saved list begins with an unused element, hence the y+1 offsets; a list shorter than
     * rowCount+1 entries throws.
     */
    public void loadSavedData(){

        for(int s=0;s<studentCount;s++){
            String key = firstNames[s]+lastNames[s]+studentIds[s];

            // The default " , " yields a list with only the leading element, so any rowCount above
            // zero needs saved data.
            String[] attenArray = prefs.getString("attendance"+classKey+key, " , ").split(",");
            for(int y=0;y<rowCount;y++) {
                attendanceCodes[s][y] = attenArray[y+1];

                if(attendanceCodes[s][y].equals("")) {
                    attendanceLabels[s][y] = "";
                }
                else{
                    // Codes are matched against the first 12 attendance keys; a code with no match
                    // leaves the previous label in place.
                    for(int a=0;a<12;a++){
                        if(attendanceCodes[s][y].equals(attendanceKeys[a])){
                            attendanceLabels[s][y]=attendanceSymbols[a];
                        }
                    }
                }
            }
        }

        String[] attendanceArray = getSplitIndexed(newBuilderWith("date"),classKey, prefs," , ", ",");
        for(int y=0;y<rowCount;y++) {
            // Older entries were stored in seconds with a fraction
            if(attendanceArray[y+1].contains(".")){
                // A value with a decimal point is treated as seconds and turned into milliseconds,
                // e.g. "1500000000.5" becomes 1500000000500.
                attendanceDates[y] = ((long)(Double.parseDouble(attendanceArray[y+1]) * 1000));
            }
            else {
                attendanceDates[y] = Long.parseLong(attendanceArray[y + 1]);
            }
        }

    }

    public void loadPeriodNames() {

        // The key combines course and term as courseId*100+termIndex, e.g. course 3, term 2 gives
        // 302; the default holds one leading element and blank names.
        String[] classNameArray = getSplitString("cn", courseId*100+termIndex,prefs," ,,,,,,,,,,,,,,,,,,,,, ", ",");

        for(int i=0;i<maxAssignments;i++){
            // Missing or blank entries fall back to "Period" plus the one-based index, e.g. index
            // 0 gives "Period 1".
            if(classNameArray.length>i+1){

                if(classNameArray[i+1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                    classCodes[i] = getString(R.string.Period) + " " + (i + 1);
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                }
                else{
                    // Stored names use "*!" for commas; classCodes also swaps characters not
                    // allowed in file names for "-".
                    classNames[i] = classNameArray[i+1].replace("*!",",");
                    classCodes[i] = (classNames[i].replace("*!", ",")).replaceAll("[\\\\/?:\"*><|]", "-");
                    periodNames[i] = classNames[i];
                }
            }
            else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
                classCodes[i] = getString(R.string.Period) + " " + (i + 1);
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }



}
