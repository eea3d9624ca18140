package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import app.print.PdfExporter;
import app.ui.listeners.DatePickerFragment4;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.ResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import b.i.b.e_2;
import c.d.a.b.a.a.d.a_2;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.classroom.Classroom;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Main activity. It holds the open class in parallel arrays indexed by student (0..studentCount-1,
 * at most 201 rows) and by assignment (at most 200 columns), and it builds the printable reports
 * for that data.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, a_2 {


    public String[] gradeLabels = new String[5];
    public int[] gradeThresholds = new int[5];
    public boolean flag;
    public int currentVersionCode = 89;
    public boolean autoSave = true;
    public String market = "Google";


    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public boolean isPremium = false;

    public boolean isDarkTheme = false;
    public boolean useDocsApp;
    public boolean screenView = false;
    public int columnCount = 6;
    public int selectedPosition;
    public int selectedRow;
    public boolean editMode;
    public boolean syncEnabled;


    public Calendar calendar;
    public String documentId = "";
    public int docIndex = 0;

    public int studentCount = 0;
    public int selectedAssignmentIndex = -1;
    public String[] classNames = new String[20];
    public int currentClass = 0;
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentInfo = new String[201];
    public String[] studentNotes = new String[201];
    public String[] assignmentNames2 = new String[200];




    public String[][] assignmentScores2 = new String[201][200];

    public String[] categoryLabels = new String[200];
    public int[] assignmentMaxPoints = new int[200];
    public TextView[][] scoreViews = new TextView[201][200];

    public int[] periodIds = new int[20];
    public boolean firstLaunch = true;


    public String[][] assignmentComments = new String[201][200];

    public SharedPreferences prefs;
    public ImageView iconImage;
    public boolean gradeColumnMode;

    public LinearLayout chartLayout;

    public int classId;
    public boolean firstNameFirst;

    public DatePickerFragment4 purchaseHelper;

    public Classroom classroomService;

    /**
     * Builds a one-assignment report as HTML and renders it in an off-screen WebView. That content
     * goes into "<class>_<assignment>.pdf" under the app's external PDF folder, and the finished
     * file is then opened with ACTION_VIEW. assignSelected must be a valid column index for every
     * per-assignment array.
     */
    public void exportAssignmentReport(final int assignSelected) {
        // Sub-Procedure to Generate PDF file
        int x, y;


        boolean printIds = false, printCmt = false;

        // The ID column is printed only if at least one student has a non-empty ID. The header and
        // every row check the same flag, so the column count stays consistent.
        for (x = 0; x < studentCount; x++) {

            if (!studentIds[x].equals("")) {
                printIds = true;
            }
        }

        // The Comments column likewise appears only if some student has a comment on this
        // assignment.
        for (x = 0; x < studentCount; x++) {

            if (!assignmentComments[x][assignSelected].equals("")) {
                printCmt = true;
            }
        }



        StringBuilder outFile = new StringBuilder();

        // Strips characters that are not allowed in file names (\ / ? : " * > < |) so the class
        // and assignment names can form the PDF name. Commas stored as "*!" in assignment names
        // are restored first.
        outFile.append(classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", ""));
        outFile.append("_");
        outFile.append(assignmentNames2[assignSelected].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "") + ".pdf");

        File myFilePDF = new File(getExternalFilesDir(null) + "/PDF/" + outFile);


        Log.e("TAPRO33", myFilePDF.getPath().toString());



        // Any earlier export with the same name is removed before the new file is written.
        if (myFilePDF.exists()) myFilePDF.delete();



        // In gradeColumnMode the displayed cell for this assignment is read from its own column.
        // Otherwise column 0 of scoreViews is used.
        int gradeField = 0;

            if (gradeColumnMode) {
                gradeField = assignSelected;
            } else {
                gradeField = 0;
            }


        StringBuilder htmlContent = new StringBuilder();

        Bitmap chartBmp = null;



        if (studentCount > 0) {
            int maxGroup = 0;
            int[] groupFrequency = new int[10];

            if (flag) {
                for (x = 0; x < studentCount; x++) {
                    if (assignmentScores2[x][assignSelected].equals("MISSING") || assignmentScores2[x][assignSelected].equals("ABSENT")) {
                        groupFrequency[0]++;
                    } else if (! (assignmentScores2[x][assignSelected].equals("EXEMPT") ||
                            assignmentScores2[x][assignSelected].equals(""))) {
                        for (y = 0; y < 5; y++) {
                            if (assignmentScores2[x][assignSelected].equals("S" + (y + 1))) {
                                // In this mode "S1".."S5" map to bars 5..1, so S1 is drawn
                                // rightmost and bar 0 is reserved for MISSING/ABSENT. Any other
                                // text is ignored. EXEMPT and blank scores never enter any bar.
                                groupFrequency[5 - y]++;
                            }
                        }
                    }
                }

                for (x = 0; x < 6; x++) {
                    if (groupFrequency[x] > maxGroup) {
                        maxGroup = groupFrequency[x];
                    }
                }


            } else {
                GradeCalculator hmMiddle = new GradeCalculator();

                int pos = 0;
                double scoreVal = 0;
                boolean mFound = false;

                for (x = 0; x < studentCount; x++) {
                    if (assignmentScores2[x][assignSelected].equals("MISSING") || assignmentScores2[x][assignSelected].equals("ABSENT")) {
                        groupFrequency[0]++;
                    } else if (!(assignmentScores2[x][assignSelected].equals("EXEMPT") ||
                            assignmentScores2[x][assignSelected].equals(""))) {


                        scoreVal = hmMiddle.getScoreValue(this, assignmentScores2[x][assignSelected], assignmentMaxPoints[assignSelected],classId);
                        pos = 0;
                        mFound = false;
                        do {

                            // Scans buckets from 90% down and counts the score only in the first
                            // bucket whose lower bound it reaches. For example, 87 lands in bucket
                            // 8 (80-89%), and anything at 100 or above lands in bucket 9. A value
                            // below 0 matches no bucket and is not counted.
                            if ((scoreVal >= (9 - pos) * 10) && (mFound == false)) {
                                groupFrequency[9 - pos]++;
                                mFound = true;
                            }
                            pos++;
                        } while (pos < 10);
                    }
                }

                for (x = 0; x < 10; x++) {
                    if (groupFrequency[x] > maxGroup) {
                        maxGroup = groupFrequency[x];
                    }
                }

            }


            // Six wider bars in S-score mode, or ten narrower ones in percent mode. The label
            // under each bar is 20px wider than the bar so that it spans the bar plus its 10px
            // side paddings.
            int groupWidth = 66;
            if (flag) groupWidth = 110;
            int muteWidth = groupWidth + 20;

            LinearLayout rootLinear = new LinearLayout(this);
            rootLinear.setOrientation(LinearLayout.VERTICAL);
            rootLinear.setBackgroundColor(Color.rgb(240, 240, 240));


            LinearLayout valueLayout = new LinearLayout(this);
            valueLayout.setOrientation(LinearLayout.HORIZONTAL);
            valueLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            valueLayout.setPadding(0, 10, 0, 10);

            TextView titleText = new TextView(this);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            titleText.setHeight(60);
            titleText.setTextColor(Color.rgb(30, 30, 30));
            titleText.setText(getString(R.string.AssignmentDistribution));
            titleText.setGravity(Gravity.CENTER);


            LinearLayout mutedLayout = new LinearLayout(this);
            mutedLayout.setOrientation(LinearLayout.VERTICAL);
            mutedLayout.setPadding(10, 0, 10, 0);

            TextView bottomInTxt = new TextView(this);
            bottomInTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            bottomInTxt.setTextColor(Color.rgb(30, 30, 30));
            bottomInTxt.setGravity(Gravity.BOTTOM);
            bottomInTxt.setText("0");
            bottomInTxt.setHeight(100);

            TextView midTxt = new TextView(this);
            midTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            midTxt.setTextColor(Color.rgb(30, 30, 30));
            midTxt.setGravity(Gravity.CENTER);

            // The middle axis label is shown only when half the maximum is a whole number. A
            // maximum of 6 shows 3; a maximum of 5 leaves the label blank.
            if ((maxGroup % 2 == 0) && (maxGroup>0)) {
                midTxt.setText(maxGroup / 2 + "");
            } else {
                midTxt.setText("");
            }

            midTxt.setHeight(100);

            TextView topInTxt = new TextView(this);
            topInTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            topInTxt.setTextColor(Color.rgb(30, 30, 30));
            topInTxt.setGravity(Gravity.TOP);
            if (maxGroup>0) topInTxt.setText(maxGroup + "");
            else topInTxt.setText("");

            topInTxt.setHeight(112);
            mutedLayout.addView(topInTxt);

            mutedLayout.addView(midTxt);
            mutedLayout.addView(bottomInTxt);

            valueLayout.addView(mutedLayout);

            LinearLayout cmmLayout = new LinearLayout(this);
            cmmLayout.setOrientation(LinearLayout.HORIZONTAL);
            cmmLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 50));

            TextView cpyTxt = new TextView(this);
            cpyTxt.setWidth(20);
            cpyTxt.setHeight(50);
            cpyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);

            cmmLayout.addView(cpyTxt);
            cmmLayout.setPadding(15, 0, 0, 0);

            if (flag) {
                LinearLayout[] upperInside = new LinearLayout[6];
                TextView[] gMuted = new TextView[6];
                TextView[] txtAlt = new TextView[6];

                for (x = 0; x < 6; x++) {
                    upperInside[x] = new LinearLayout(this);
                    upperInside[x].setOrientation(LinearLayout.VERTICAL);
                    upperInside[x].setPadding(10, 0, 10, 10);
                    upperInside[x].setClipToPadding(false);
                    gMuted[x] = new TextView(this);
                    gMuted[x].setWidth(groupWidth);
                    gMuted[x].setElevation(5);
                    // Bar height is scaled so the tallest bar is 300px. The multiply comes before
                    // the divide so integer division keeps precision: a count of 3 with a maximum
                    // of 6 gives 150. When maxGroup is 0 every bar is flat, which also avoids
                    // dividing by zero.
                    if (maxGroup>0) gMuted[x].setHeight(300 * groupFrequency[x] / maxGroup);
                    else gMuted[x].setHeight(0);



                    if (x == 0) {
                        gMuted[x].setBackgroundColor(getColor(R.color.MIColor));
                    }

                    else if (x == 5) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor1));

                    } else if (x == 4) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor2));

                    } else if (x == 3) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor3));

                    } else if (x == 2) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor4));

                    }else {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor5));

                    }


                    txtAlt[x] = new TextView(this);

                    txtAlt[x].setWidth(muteWidth);
                    txtAlt[x].setHeight(50);

                    if (x == 0) {
                        txtAlt[x].setText(getString(R.string.MissingValue));

                    } else {
                        // Mirrors the S-score mapping: bar x shows gradeLabels[5 - x], so bar 5 is
                        // labelled with gradeLabels[0] (S1) and bar 1 with gradeLabels[4] (S5).
                        txtAlt[x].setText(gradeLabels[5 - x]);

                    }

                    txtAlt[x].setGravity(Gravity.CENTER_HORIZONTAL);
                    txtAlt[x].setTextColor(Color.rgb(30, 30, 30));
                    txtAlt[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);


                    upperInside[x].addView(gMuted[x]);

                    cmmLayout.addView(txtAlt[x]);
                    valueLayout.addView(upperInside[x]);
                }


            } else {
                LinearLayout[] upperInside = new LinearLayout[10];

                TextView[] gMuted = new TextView[10];
                TextView[] txtAlt = new TextView[10];
                for (x = 0; x < 10; x++) {

                    upperInside[x] = new LinearLayout(this);

                    upperInside[x].setOrientation(LinearLayout.VERTICAL);
                    upperInside[x].setPadding(10, 0, 10, 10);

                    upperInside[x].setClipToPadding(false);
                    gMuted[x] = new TextView(this);
                    gMuted[x].setWidth(groupWidth);
                    gMuted[x].setText(" ");
                    gMuted[x].setElevation(5);
                    if (maxGroup>0) gMuted[x].setHeight(300 * groupFrequency[x] / maxGroup);
                    else gMuted[x].setHeight(0);

                    // Buckets 0-49% share the lowest grade colour. Each decile from 50% upward
                    // gets the next colour, and 80% and above all use GradeScaleColor1.
                    if (x < 5) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor5));

                    } else if (x < 6) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor4));
                    } else if (x < 7) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor3));
                    } else if (x < 8) {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor2));
                    } else {
                        gMuted[x].setBackgroundColor(getColor(R.color.GradeScaleColor1));
                    }

                    txtAlt[x] = new TextView(this);
                    txtAlt[x].setWidth(muteWidth);
                    txtAlt[x].setHeight(50);
                    // Each label shows the bucket's lower bound: bar 3 reads "30%".
                    txtAlt[x].setText(x * 10 + "%");

                    txtAlt[x].setGravity(Gravity.CENTER_HORIZONTAL);
                    txtAlt[x].setTextColor(Color.rgb(30, 30, 30));
                    txtAlt[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);


                    upperInside[x].addView(gMuted[x]);

                    cmmLayout.addView(txtAlt[x]);
                    valueLayout.addView(upperInside[x]);

                }
            }

            // 1px axis line under the bars
            LinearLayout fontHolder = new LinearLayout(this);
            fontHolder.setOrientation(LinearLayout.HORIZONTAL);
            fontHolder.setBackgroundColor(Color.rgb(30, 30, 30));
            fontHolder.setLayoutParams(new LinearLayout.LayoutParams(900, 1));

            rootLinear.addView(titleText);
            rootLinear.addView(valueLayout);
            rootLinear.addView(fontHolder);
            rootLinear.addView(cmmLayout);
            // The chart is laid out at a fixed 900x442 px, because it is never attached to a
            // window and has no parent to size it. Without measure() and layout(), draw() would
            // paint nothing.
            rootLinear.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(442, View.MeasureSpec.EXACTLY));
            rootLinear.layout(0, 0, rootLinear.getMeasuredWidth(), rootLinear.getMeasuredHeight());

            chartBmp = Bitmap.createBitmap(rootLinear.getMeasuredWidth(), rootLinear.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            chartBmp.eraseColor(Color.WHITE);
            Canvas canvas2 = new Canvas(chartBmp);
            rootLinear.draw(canvas2);

        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        chartBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = BaseEncoding.base64().encode(imageBytes);

        int width = 350;
        // Keeps the chart's aspect ratio at 350px wide. With the fixed 900x442 bitmap this gives
        // 442 * 350 / 900 = 171.
        int height = (chartBmp.getHeight() * width) / chartBmp.getWidth();

        htmlContent.append("<html><head>" + "<style>\n" +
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
                "}" + "</style>\n\n" +
                "</head>");

        // Non-premium exports carry a faint watermark that is positioned behind the page content.
        if (!isPremium) {
            htmlContent.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }


        File imgFile = new File(getExternalFilesDir(null) + "/Logo.png");

        String headerString = prefs.getString("pdfHeaderText", "");

        if (imgFile.exists()) {
            Bitmap finalImg = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int logoWidth = finalImg.getWidth();
            int logoHeight = finalImg.getHeight();
            // Logo width that keeps its aspect ratio at a 50px display height. For example, a
            // 300x100 image gives 150. The bitmap itself is stored at 4x that size (600x200), so
            // it stays sharp when the PDF is zoomed.
            int newWidth = 50 * logoWidth / logoHeight;
            int rh = 50;
            finalImg = Bitmap.createScaledBitmap(finalImg, newWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            finalImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] myByteArray = stream.toByteArray();

            String encodedImage2 = BaseEncoding.base64().encode(myByteArray);
            htmlContent.append("<TABLE BORDER=\"0\">"); //To make a table without borders, write <table border="0">.

            htmlContent.append("<TR><TD>"); // td is a table cell
            htmlContent.append("<img src=\"data:image/png;base64," + encodedImage2 + "\" width=\"" + newWidth + "\" height=\"" + rh + "\">" +
                    "</TD>");

            htmlContent.append("<TD><I><FONT SIZE=3>");
            // The header preference stores lines separated by "#!" and commas encoded as "*!".
            // Each line is decoded and ends with a line break.
            String[] secondSplit = headerString.split("#!");
            for (int x2 = 0; x2 < secondSplit.length; x2++) {
                htmlContent.append(secondSplit[x2].replace("*!", ",") + "<BR>");

            }

            htmlContent.append("</I></TD></TR>");

            htmlContent.append("</TABLE><BR><BR>");//break from table


        } else {
            if (!headerString.equals("")) {
                String[] secondSplit = headerString.split("#!");
                for (int x3 = 0; x3 < secondSplit.length; x3++) {
                    htmlContent.append(secondSplit[x3].replace("*!", ",") + "<BR>");

                }

                htmlContent.append("<BR><BR>");

            }

        }


        htmlContent.append("<body style='margin:20;'>" + classNames[currentClass] + ": " + assignmentNames2[assignSelected].replace("*!", ",") + "<BR><BR>");


        htmlContent.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

        GradeCalculator statz = new GradeCalculator();
        float[] stands = statz.getStatistics(this, assignSelected,classId);

        int missingCt = 0;

        // Counts MISSING and ABSENT together, the same set that fills chart bar 0.
        for (x = 0; x < studentCount; x++) {
            if (assignmentScores2[x][assignSelected].equals("MISSING") || assignmentScores2[x][assignSelected].equals("ABSENT")) {
                missingCt++;
            }

        }


        // The statistics block is written only when the sample size (stands[0]) is non-zero. The
        // label rows and value rows are guarded by the same flag tests, so their order must stay
        // paired: median is stands[1], average is stands[2] (or stands[3] in S-score mode), and
        // standard deviation is stands[4].
        if (stands[0] != 0.0f) {
            htmlContent.append("<TR><TD>");
            if (!categoryLabels[assignSelected].equals("")) {

                htmlContent.append(getString(R.string.CategoryText) + "<BR>");
            }
            htmlContent.append(getString(R.string.MaxPointsText) + "<BR>");

            htmlContent.append(getString(R.string.SampleSizeTitle) + "<BR>");
            if (!flag) {
                htmlContent.append(getString(R.string.Median) + "<BR>");
            }
            if (!flag) {
                htmlContent.append(getString(R.string.AverageTitle) + "<BR>");
            } else {
                htmlContent.append(getString(R.string.AverageTitle) + "<BR>");
            }
            if (!flag) {

                htmlContent.append(getString(R.string.StandardDeviation) + "<BR>");
            }
            htmlContent.append(getString(R.string.MissingValue) + "<BR>");

            htmlContent.append("</TD>");
            htmlContent.append("<TD>");
            if (!categoryLabels[assignSelected].equals("")) {

                htmlContent.append(categoryLabels[assignSelected] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            htmlContent.append(assignmentMaxPoints[assignSelected] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");

            htmlContent.append((int) stands[0] + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            if (!flag) {
                htmlContent.append(formatPercent(stands[1]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");
            }
            if (!flag) {
                htmlContent.append(formatPercent(stands[2]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");

            } else {
                htmlContent.append(formatPercent(stands[3]) + "%&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");

            }
            if (!flag) {
                htmlContent.append(formatPercent(stands[4]) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");

            }

            htmlContent.append("" + missingCt + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<BR>");

            htmlContent.append("</TD>");

        }



        htmlContent.append("<TD><img src='data:image/png;base64," + encodedImage + "' width=\"" + width + "\" height=\"" + height + "\"></TD></TR></TABLE><BR><BR>");//break from table

        htmlContent.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");



        StringBuilder initIphone = new StringBuilder();

        initIphone.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>");
        initIphone.append("<FONT SIZE=3>");
        initIphone.append("<FONT COLOR = \"FFFFFF\"><B>&nbsp");

        htmlContent.append(initIphone.append(getString(R.string.FirstNameHeader)).append("&nbsp</B></Th>"));

                initIphone = new StringBuilder();

        initIphone.append("<Th BGCOLOR=\"#0F73C6\">");

        initIphone.append("<FONT COLOR = \"FFFFFF\"><B>");
        initIphone.append("<FONT SIZE=3>");
        initIphone.append("&nbsp");
        htmlContent.append(initIphone.append(getString(R.string.LastNameHeader)).append("&nbsp</B></Th>"));

        if (printIds) {
            StringBuilder myQ2 = new StringBuilder();

            myQ2.append("<Th BGCOLOR=\"#0F73C6\">");
            myQ2.append("<FONT COLOR = \"FFFFFF\"><B>");
            myQ2.append("<FONT SIZE=3>");
            myQ2.append("&nbsp");
            htmlContent.append(myQ2.append(getString(R.string.StudentID)).append("&nbsp</B></Th>"));

        }

        if (printCmt) {
            StringBuilder myQ2 = new StringBuilder();

            myQ2.append("<Th BGCOLOR=\"#0F73C6\">");


            myQ2.append("<FONT COLOR = \"FFFFFF\"><B>");
            myQ2.append("<FONT SIZE=3>");
            myQ2.append("&nbsp");
            htmlContent.append(myQ2.append(getString(R.string.Grade)).append("&nbsp</B></Th>"));
            initIphone = new StringBuilder();
            // Whichever header cell comes last gets the roundRight class, so the blue header bar
            // has its top-right corner rounded.
            initIphone.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\">");

            initIphone.append("<FONT COLOR = \"FFFFFF\"><B>");
            initIphone.append("<FONT SIZE=3>");
            initIphone.append("&nbsp");
            htmlContent.append(initIphone.append(getString(R.string.Comments)).append("&nbsp</B></Th>"));

        } else {
            initIphone = new StringBuilder();
            initIphone.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\">");

            initIphone.append("<FONT COLOR = \"FFFFFF\"><B>");
            initIphone.append("<FONT SIZE=3>");
            initIphone.append("&nbsp");
            htmlContent.append(initIphone.append(getString(R.string.Grade)).append("&nbsp</B></Th>"));

        }
        htmlContent.append("</TR>");

        String rowString = "";
        for (x = 0; x < studentCount; x++) {
            // Alternates two greys so adjacent rows are easy to tell apart.
            if (x % 2 == 0) {
                rowString = "BGCOLOR=\"#F5F5F5\"";
            } else {
                rowString = "BGCOLOR=\"#EBEBEB\"";
            }

            initIphone = new StringBuilder();

            initIphone.append("<TR ");
            initIphone.append(rowString).append("><TD ").append(rowString).append(">");


            initIphone.append("<FONT SIZE=3>");
            initIphone.append("&nbsp");
            htmlContent.append(initIphone.append(firstNames[x]).append("&nbsp</TD>"));

            initIphone = new StringBuilder();

            initIphone.append("<TD>");
            initIphone.append("<FONT SIZE=3>");
            initIphone.append("&nbsp");
            htmlContent.append(initIphone.append(lastNames[x]).append("&nbsp</TD>"));

            if (printIds) {
                StringBuilder myQ2 = new StringBuilder();

                myQ2.append("<TD>");
                myQ2.append("<FONT SIZE=3>");
                myQ2.append("&nbsp");
                htmlContent.append(myQ2.append(studentIds[x]).append("&nbsp</TD>"));

            }
            int scoreColor = statz.getScoreColor(this, assignmentScores2[x][assignSelected], assignmentMaxPoints[assignSelected], classId);
            // Drops the alpha byte so the colour fits the six-digit HTML form: 0xFF336699 becomes
            // "#336699".
            String hexColor = String.format("#%06X", (0xFFFFFF & scoreColor));


            // numeric scores are shown as "score / max points"
            try {
                // Only a value that parses as a number gets the " / max points" suffix. For
                // example, "8" prints as "8 / 10", while text such as "MISSING" prints as is.
                Double.parseDouble(scoreViews[x][gradeField].getText().toString());
                htmlContent.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp" +
                        scoreViews[x][gradeField].getText().toString() +
                        " / " + assignmentMaxPoints[assignSelected] + "&nbsp</TD>");

            } catch (NumberFormatException ignored) {

                htmlContent.append("<TD align=\"center\"><FONT SIZE=3 FONT COLOR = \"" + hexColor + "\">&nbsp" +
                        scoreViews[x][gradeField].getText().toString() + "&nbsp</TD>");

            }




            if (printCmt) {
                StringBuilder myQ3 = new StringBuilder();

                myQ3.append("<TD>");


                myQ3.append("<FONT SIZE=3>");
                myQ3.append("&nbsp");
                htmlContent.append(myQ3.append(assignmentComments[x][assignSelected].replace("*!", ",")).append("&nbsp</TD>"));

            }
            htmlContent.append("</TR>");

        }

        htmlContent.append("</TABLE>");


        WebView web = new WebView(this);
        // Gives the never-attached WebView a fixed 1000x1400 px page to render into. The 1400 here
        // is the height that the rescaling in onNewPicture targets.
        web.layout(0, 0, 1000, 1400);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.loadDataWithBaseURL("http://www.app.example", htmlContent.toString(), "text/html", "utf-8",  null);
        String fileBaseName = outFile.toString();
        web.setPictureListener(new WebView.PictureListener() {
            public boolean scriptDone = false;

            /**
             * Used as a callback when the WebView 'onDraw' is called
             */
            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // Pictures can arrive before the page has finished loading. Acting only at 100%
                // progress with a non-zero content height keeps the PDF from capturing a blank or
                // partial page.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Rescaling happens at most once. scriptDone stops the next onNewPicture from
                    // rescaling again, so the redraw caused by invalidate() falls through to the
                    // PDF branch instead of looping.
                    if (view.getContentHeight() > 1400 && scriptDone == false) {
                        // shrink the page so its whole height fits into the 1400px layout
                        int scaleFact = (int) (Math.floor(140000 / view.getContentHeight()) - 1);
                        web.setInitialScale(scaleFact);

                        web.getSettings().setLoadWithOverviewMode(false);
                        web.getSettings().setUseWideViewPort(false);
                        web.invalidate();


                        scriptDone = true;


                    } else {

                        // The listener is detached before export so that later redraws cannot
                        // start a second PDF for the same report.
                        view.setPictureListener(null);
                        PdfExporter.createPdfFromWebView(TeacherAidePro.this, web, getExternalFilesDir(null), new StringBuilder().append("/PDF/").append(fileBaseName).toString(), false, new ResultCallback() {
                            @Override
                            public void onResult(String fileName) {
                                // The authority must match the FileProvider declared for
                                // "<package>.provider". The URI lets another app read the private
                                // PDF without raw file access.
                                Uri finalURI = FileProvider.getUriForFile(TeacherAidePro.this, getApplicationContext().getPackageName() + ".provider", myFilePDF);



                                checkDocsInstalled();

                                Objects.requireNonNull(TeacherAidePro.this);
                                Context context = TeacherAidePro.this;

                                ComponentName callingApplication = null;

                                Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                                shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());

                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                Activity activity = null;
                                // Unwraps ContextWrapper layers until an Activity is found, so the
                                // calling activity can be attached to the intent.
                                while (context instanceof ContextWrapper) {
                                    if (context instanceof Activity) {
                                        activity = (Activity)context;
                                        break;
                                    }
                                    context =((ContextWrapper)context).getBaseContext();
                                }


                                if (activity != null) {
                                    callingApplication = activity.getComponentName();
                                    shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingApplication);
                                    shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingApplication);
                                }


                                ArrayList<Uri> streamUris = null;

                                if (finalURI != null) {

                                    streamUris = new ArrayList<>();
                                    streamUris.add(finalURI);

                                }
                                    boolean needsGrant = false;

                                    // needsGrant is set only when more than one URI is attached. A
                                    // single PDF therefore always takes the ACTION_SEND branch.
                                    if (streamUris != null && streamUris.size() > 1) {
                                        needsGrant = true;
                                    }

                                if (!needsGrant) {
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    if (streamUris != null && !streamUris.isEmpty()) {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, streamUris.get(0));
                                        e_2.t(shareIntent, streamUris);
                                    } else {
                                        shareIntent.removeExtra(Intent.EXTRA_STREAM);
                                        shareIntent.setClipData(null);
                                        shareIntent.setFlags(~Intent.FLAG_GRANT_READ_URI_PERMISSION & shareIntent.getFlags());
                                    }
                                } else {



                                            shareIntent
                                                    .setAction(Intent.ACTION_SEND_MULTIPLE)
                                                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamUris);
                                            e_2.t(shareIntent, streamUris);

                                }


                                // The action is switched to ACTION_VIEW last, so the intent opens
                                // the PDF rather than sharing it. The extras added earlier stay
                                // attached.
                                shareIntent.setAction(Intent.ACTION_VIEW);
                                // When useDocsApp is set, the view request is aimed at the Google
                                // Docs app instead of letting the system pick a viewer.
                                if (useDocsApp) shareIntent.setPackage("com.google.android.apps.docs");




                                shareIntent.setData(finalURI);
                                // Without the read grant, the receiving app cannot open the
                                // content URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                                startActivity(shareIntent);

                            }

                            @Override
                            public void onCancel() {
                            }
                        });




                        }


                    }

                }


        });


    }
}
