package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.print.PdfExporter;
import app.ui.listeners.ResultCallback;
import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public SharedPreferences prefs;

    public String decimalSeparator, nameType;
    public TextView classView, nameTypeView;
    public String [] assessmentNames;
    public String [] classNames =new String [20];
    public int assignmentCount, classIndex, classCount;
    public String [] firstNames = new String [200], lastNames = new String [200], studentIds = new String [200];
    public int [][] attendanceCounts, attendancePercents;
    public int [] attendanceColors;
    public String [][] assignmentGroups;
    public String [][] assignmentStatuses; //indexed by student number then by assignment number
    public String [][] assignmentDetails;
    public long [][] assignmentTimes; //indexed by student number then by note number
    public int[] assignmentTotals;
    public String [][] noteDateLabels; //indexed by student number then by note number
    public String [][] noteBodies; //indexed by student number then by note number
    public int studentCount, termIndex;
    public String [] columnKeys = new String [5], comments;
    public boolean hasComments, useGoogleDocs, isTrial, isLicensed, optionEnabled, hasEmergencyInfo;
    public int courseId;
    public long startDate, endDate;
    public String dateFilter;

    public void createMissingAssignmentsPdf() {

        StringBuilder pdfPath = new StringBuilder();
        TextBuilders.appendFilesPathSuffix(this, null, pdfPath, "/PDF/");
        // Characters not allowed in file names are replaced by hyphens, so a class named "A/B"
        // writes "A-B_Missing_Assignments.pdf".
        String pdfFileName = TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfPath, "_Missing_Assignments.pdf");

        File invoice = new File(pdfFileName);
        // An earlier report with the same class name is removed first so the viewer never shows a
        // previous export if writing fails.
        if (invoice.exists()){    invoice.delete();  }

        StringBuilder sbHTML = new StringBuilder();

        //-------- New PDF logo/header code

        pdfFileName = TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png");
        File logoImage = new File(pdfFileName);

        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImage.exists()){
            Resources res = getResources();
            pdfFileName = TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png");
            Drawable drawable = new BitmapDrawable(res, pdfFileName);
            Bitmap logo = ((BitmapDrawable) drawable).getBitmap();
            // The logo is fitted to a 50 pixel display height keeping its aspect ratio; a 400 by
            // 200 image gives a width of 100. Integer division truncates, and a zero-height bitmap
            // would throw.
            int logoWidth = 50 * logo.getWidth()/logo.getHeight();
            float scaleRatio = 4;
            // The bitmap is encoded at four times the display size so the logo stays sharp when
            // the page is rendered into the PDF; the img tag still declares the unscaled width and
            // height.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int)scaleRatio*logoWidth, (int)scaleRatio*50, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            String encoded = BaseEncoding.base64().encode(byteArray);

            sbHTML.append("<TABLE BORDER=\"0\">");
            sbHTML.append("<TR><TD>");
            sbHTML.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", encoded, "\" width=\"", logoWidth, "\" height=\"").append(50).append("\"></TD>").toString());

            sbHTML.append("<TD><I><FONT SIZE=3>");

            // Header text stores line breaks as "#!" and commas as "*!"; each line is restored
            // with its commas and followed by a break. An empty header yields one empty token and
            // a single break.
            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            TextBuilders.appendThree(sbHTML, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            sbHTML.append("<BR><BR>");
        }

        //------------------------------

        Format formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start = formatter.format(startDate);
        String end = formatter.format(endDate);
        String dateRange = start + " - " + end;
        // With the "all" filter no date range is shown, although the start and end dates are still
        // formatted.
        if(dateFilter.equals("all")){
            dateRange = "";
        }

        sbHTML.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[ classIndex]).append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>").toString());

        sbHTML.append("<style>\n" +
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
                "}</style>\n\n" );


        // The watermark appears only when the copy is neither licensed nor on trial.
        if ((!isLicensed)&&(!isTrial)){
            TextBuilders.appendReportStringNested(this,R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", sbHTML);
        }

        sbHTML.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");

        // The header needs one blank cell per name column so the report title lines up above the
        // assignment column: two for "name", one for "id", three for any other value, matching the
        // row code below.
        if(nameType.equals("name")){
            sbHTML.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            sbHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else if(nameType.equals("id")){
            sbHTML.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        }else{
            TextBuilders.appendThree(sbHTML, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        TextBuilders.appendReportStringNested(this,R.string.MissingAssignmentReport, TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></TD>", sbHTML);
        sbHTML.append("</TR>");

        String missingAssignments = "";
        int rowColorCount = 0;

        for (int k = 0; k < studentCount; k++){
            int missingAssignmentCount = 0;
            String backGroundColor;

            // Rows alternate shades by count of rows actually written, not by student index, so
            // skipped students do not break the striping.
            backGroundColor = (rowColorCount % 2  == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";



            for (int m = 0; m < assignmentCount; m++){

                // Both "MISSING" and "ABSENT" statuses count as missing for this report;
                // assessment names use the same "*!" comma encoding as the header.
                if ((assignmentStatuses[k][m].equals("MISSING"))||(assignmentStatuses[k][m].equals("ABSENT"))) {
                    if(missingAssignmentCount > 0) missingAssignments = TextBuilders.concat(missingAssignments, "<BR>");
                    missingAssignments = TextBuilders.appendReplaced(assessmentNames[m],"*!", ",", TextBuilders.newBuilderPair(missingAssignments, "&nbsp"), "&nbsp");
                    missingAssignmentCount++;
                }
            }

            // Students with nothing missing get no row at all.
            if (missingAssignmentCount > 0) {
                sbHTML.append("<TR " +  backGroundColor + ">");

                if(nameType.equals("name")){
                    TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[k], "&nbsp</B></TD>", sbHTML);
                }else if(nameType.equals("id")){
                    TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[k], "&nbsp</B></TD>", sbHTML);
                }else{
                    TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[k], "&nbsp</B></TD>", sbHTML);
                }

                sbHTML.append("<TD>" + missingAssignments);

                sbHTML.append("</TD></TR>");

                rowColorCount++;
            }
            // The accumulated list is cleared for every student, including those with no row, so
            // names never carry over to the next student.
            missingAssignments = "";
        }

        sbHTML.append("</TABLE>");

        WebView webView = new WebView(this);

        // The WebView is never attached to a window, so it is given an explicit layout size; 1400
        // is also the height threshold used for rescaling.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, sbHTML.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {

            public boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {


                // The picture listener fires repeatedly while loading; only a fully loaded page
                // with measured height may drive scaling or export, otherwise an empty or partial
                // page would be written.
                if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                    return;
                }

                // Tall content is rescaled once before the PDF is written
                if (view.getContentHeight() > 1400 && !scaleApplied) {
                    // Overview mode and wide viewport are turned off below so the explicit initial
                    // scale takes effect instead of the page being refit to width.
                    view.setInitialScale((int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1));
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    scaleApplied = true;
                } else {
                    // The listener is removed before exporting so later redraws cannot start a
                    // second PDF export of the same page.
                    view.setPictureListener(null);

                    PdfExporter.createPdfFromWebView(PDFTextReports.this, webView, getExternalFilesDir(null), TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"), "_Missing_Assignments.pdf"), false, new ResultCallback() {
                        @Override
                        public void onResult(String filePath) {
                            // The URI is built from the file object created at the start, so the
                            // export target must resolve to the same path under the external files
                            // directory as that file; if the two paths drift apart the viewer
                            // opens a stale or missing file.
                            Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", invoice);
                            checkGoogleDocsInstalled();

                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(path, "application/pdf");

                            // The preference decided by checkGoogleDocsInstalled is read only
                            // after that call, so the package is pinned only when the flag it
                            // leaves says so.
                            if (useGoogleDocs) {
                                pdfIntent.setPackage("com.google.android.apps.docs");
                            }

                            // Without the read grant the receiving viewer cannot open the content
                            // URI from this app's provider.
                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(pdfIntent);
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing when canceled
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds an HTML page of one student's notes, filtered by the date range unless the filter is
     * "all", and hands rendering to a picture listener.
     */
    public void loadStudentNotes(int student){

        WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        StringBuilder sbHTML = new StringBuilder();

        //-------- New PDF logo/header code

        File logoImage = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImage.exists()){
            Resources res = getResources();
            Drawable drawable = new BitmapDrawable(res, TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logo = ((BitmapDrawable) drawable).getBitmap();
            int logoWidth = 50 * logo.getWidth()/logo.getHeight();
            float scaleRatio = 4;
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int)scaleRatio*logoWidth, (int)scaleRatio*50, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            String encoded = BaseEncoding.base64().encode(byteArray);

            sbHTML.append("<TABLE BORDER=\"0\">");
            sbHTML.append("<TR><TD>");
            sbHTML.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", encoded, "\" width=\"", logoWidth, "\" height=\"").append(50).append("\"></TD>").toString());

            sbHTML.append("<TD><I><FONT SIZE=2>");

            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            TextBuilders.appendThree(sbHTML, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            sbHTML.append("<BR><BR>");
        }

        //------------------------------

        Format formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start = formatter.format(startDate);
        String end = formatter.format(endDate);
        String dateRange = start + " - " + end;
        if(dateFilter.equals("all")){
            dateRange = "";
        }

        sbHTML.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[ classIndex]).append("&nbsp").append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>").toString());

        sbHTML.append("<style>\n" +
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
                "}</style>\n\n" );


        if ((!isLicensed)&&(!isTrial)){
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", sbHTML);
        }


        int realNoteCount = 0;

        // Notes are counted first so a student with no notes in range gets a plain message instead
        // of an empty table.
        for(int i = 0; i < assignmentTotals[student]; i++){


            if(!dateFilter.equals("all")){
                // The range is inclusive at both ends; the row loop below uses the exact
                // complement so counted and printed notes agree.
                if((assignmentTimes[student][i] >= startDate) && (assignmentTimes[student][i] <= endDate)){
                    realNoteCount++;
                }
            }else{
                realNoteCount++;
            }
        }


        if(realNoteCount != 0){
            sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

            sbHTML.append(new StringBuilder().append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=2>").toString());

            if(nameType.equals("name")){
                sbHTML.append(firstNames[student] + " " + lastNames[student]);
            }else if(nameType.equals("id")){
                sbHTML.append(studentIds[student]);
            }else{
                sbHTML.append(firstNames[student] + " " + lastNames[student] + " " + studentIds[student]);
            }

            sbHTML.append("</TH>");

            int rowColorCount = 0;

            for (int k = 0; k < assignmentTotals[student]; k++){
                String backGroundColor = (rowColorCount % 2  == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";

                boolean skip = false;

                if(!dateFilter.equals("all")) {

                    if((assignmentTimes[student][k] < startDate) || (assignmentTimes[student][k] > endDate)){

                        skip = true;
                    }
                }

                if(skip != true){

                    sbHTML.append("<TR " +  backGroundColor + ">");

                    // The row color counter advances only for printed rows, keeping the striping
                    // alternate after skipped notes.
                    rowColorCount = TextBuilders.appendAndIncrement(TextBuilders.appendAndNewWithSuffix(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>"), noteDateLabels[student][k], "</B></TD>", sbHTML, "<TD>").append("<FONT SIZE=2>"), noteBodies[student][k], "</TD></TR>", sbHTML, rowColorCount, 1);
                }
            }

            sbHTML.append("</TABLE></BR>");
        }else{


            // The name is printed in the same three formats as the table header so the no-notes
            // page still identifies the student.
            if(nameType.equals("name")){
                sbHTML.append(firstNames[student] + " " + lastNames[student]);
            }else if(nameType.equals("id")){
                sbHTML.append(studentIds[student]);
            }else{
                sbHTML.append(firstNames[student] + " " + lastNames[student] + " " + studentIds[student]);
            }
            sbHTML.append("<br><br>");
            sbHTML.append(getString(R.string.NoStudentNotesAvailable));
        }

        webView.loadDataWithBaseURL("http://www.classroom-reports.example", sbHTML.toString(), "text/html", "utf-8", null);
        // The same 1400 height is passed to the listener so its scaling threshold matches this
        // layout.
        webView.setPictureListener(new StudentNotesPictureListener (this, 1400, webView, student));

    }

    /**
     * Reports progress as a percentage along with the current and maximum values of the running
     * task.
     */
    public interface ProgressListener {
        void onProgress(int progress, int taskCurrentValue, int taskMaxValue);
    }


}
