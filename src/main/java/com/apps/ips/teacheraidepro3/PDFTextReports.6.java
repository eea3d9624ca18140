package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.ui.listeners.ResultCallback;
import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public TextView dateRangeView;
    public TextView classView;
    public TextView nameTypeView;
    public TextView dateHeaderView;
    public TextView classButton;
    public TextView termButton;

    public boolean darkTheme = false;
    public int[] attendanceColors;
    public boolean hideGrades;

    public int limit = 100;
    public String[] columnKeys = new String[5];

    public String reportType;
    public String[] classNames = new String[20];
    public String[] classCodes = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] categoryNames;
    public int categoryCount;
    public String dateFilter;
    public boolean useGoogleDocs;
    public boolean isTrial;
    public String nameType;
    public boolean isLicensed;

    public int[][] attendancePercents;
    public int[][] attendanceCounts;
    public int classIndex;
    public int termIndex;
    public int classKey;
    public int classCount;
    public int rowCount;
    public String decimalSeparator;
    public int studentCount;
    public String[] comments;
    public String[] commentTexts;
    public boolean categoryEnabled;
    public boolean hasNotes;
    public int noteTotal;
    public String[] termNames;
    public long startDate;
    public long endDate;

    public SharedPreferences prefs;
    public boolean optionEnabled;
    public boolean isToggle;
    public int courseId;
    public String[][] assignmentGroups;
    public String[][] categoryScores;
    public String [][] assignmentDetails;

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public void showReportList(View v) {
        final CharSequence [] reportNames = new CharSequence[9];
        reportNames[0] = getString(R.string.StudentContactReportPDF);
        reportNames[1] = getString(R.string.ClassSnapshot);
        reportNames[2] = getString(R.string.PDFAttendanceSummary);
        reportNames[3] = getString(R.string.AttendanceDetailedReportPDF);
        reportNames[4] = getString(R.string.PDFAssignmentSummary);
        reportNames[5] = getString(R.string.MissingAssignmentReport);
        reportNames[6] = getString(R.string.StudentNotes);
        reportNames[7] = getString(R.string.PDFGradesSummary);
        reportNames[8] = getString(R.string.PDFBirthdays);

        PopupMenu popup = new PopupMenu(this, v);

        for (int i = 0; i < 9; i++)
            popup.getMenu().add(0, i, 0, reportNames[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                final int selectedItem = item.getItemId();
                // Menu item ids are the array indexes assigned when the menu was built, so the id
                // indexes reportNames directly.
                classView.setText(reportNames[selectedItem]);
                reportType = reportNames[selectedItem].toString();

                // Items 0 and 7 are the contact report and the grades summary, which have no date
                // range, so the date header and range are hidden for them.
                if((selectedItem != 0) && (selectedItem != 7)) {
                    dateHeaderView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    if (dateFilter.equals("all"))
                        dateRangeView.setText(getString(R.string.All));
                    else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date startDate1 = new Date(startDate);
                        Date endDate1 = new Date(endDate);
                        dateFormat= new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(dateFormat.format(startDate1) + " - " + dateFormat.format(endDate1));
                    }
                } else {
                    dateHeaderView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                }
                if (darkTheme) {
                    classView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    classView.setTextColor(getColor(R.color.ToolBarColor));
                }
                return true;
            }
        });
        popup.show();
    }

    public void showTermList(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        // noteTotal bounds the term menu and must not exceed termNames.length.
        for(int i = 0; i < noteTotal; i++)
            popup.getMenu().add(0, i, 0, termNames[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                termButton.setText(termNames[item.getItemId()]);
                termIndex = item.getItemId();
                // The key packs course, term and class into one int, with term and class each
                // taking two decimal digits. For example, course 3, term 2, class 5 gives 30000 +
                // 200 + 5 = 30205. This only stays unambiguous while termIndex and classIndex are
                // below 100.
                classKey = (courseId * 10000) + (termIndex * 100) + classIndex;
                // Period names are reloaded for the new term before the class button is refreshed,
                // so classNames[classIndex] reflects the selected term.
                loadPeriodNames();
                classButton.setText(classNames[classIndex]);

                return true;
            }
        });
        popup.show();
    }

    public void exportGradesPdf() {

        StringBuilder htmlBuilder = new StringBuilder();

        // Logo and header text from preferences
        String logoPath = TextBuilders.appendExternalFilesPath(this, null,
                new StringBuilder(), "/Logo.png");
        File logoFile = new File(logoPath);
        String addressStr = prefs.getString("pdfHeaderText", "");

        if (logoFile.exists()) {
            String logoFilePath = TextBuilders.appendExternalFilesPath(this, null,
                    new StringBuilder(), "/Logo.png");
            Bitmap bitmap = new BitmapDrawable(getResources(), logoFilePath).getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int logoHeight = 50;
            // The logo is drawn 50 units high, with its width scaled to keep the aspect ratio. For
            // example, a 400x200 image gives 50 * 400 / 200 = 100. Integer division truncates the
            // result, and an image with zero height would divide by zero.
            int logoWidth = logoHeight * width / height;
            // The bitmap is encoded at four times the displayed size, while the img tag below
            // declares the smaller size. For example, a 100x50 logo is stored as a 400x200 PNG,
            // which keeps it sharp in the PDF.
            int workingLogoHeight = logoHeight * 4;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    logoWidth * 4,
                    workingLogoHeight, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            // The PNG is embedded as a base64 data URI, so the HTML has no dependency on a file
            // path. This matters because the page is loaded with a null base URL.
            String encImage = BaseEncoding.base64().encode(b);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,",
                    encImage, "\" width=\"", logoWidth,
                    "\" height=\"").append(logoHeight).append("\">")
                    .toString());
            htmlBuilder.append("</TD>");
            htmlBuilder.append("<TD><I><FONT SIZE=3>");
            // Header text uses "#!" as the line separator and "*!" as an encoded comma. Each line
            // is decoded and followed by a BR.
            String[] addressLines = addressStr.split("#!");
            for (int i = 0; i < addressLines.length; i++) {
                StringBuilder sb1 = new StringBuilder();
                htmlBuilder.append(TextBuilders.appendReplaced(addressLines[i],
                        "*!", ",", sb1, "<BR>"));
            }
            TextBuilders.appendThree(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            // Without a logo, the header text is written as plain lines instead of a table, and
            // nothing is written when the text is empty.
            if (!addressStr.equals("")) {
                String[] addressLines = addressStr.split("#!");
                for (int i = 0; i < addressLines.length; i++) {
                    StringBuilder sb1 = new StringBuilder();
                    htmlBuilder.append(TextBuilders.appendReplaced(addressLines[i],
                            "*!", ",", sb1, "<BR>"));
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        htmlBuilder.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());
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

        // The watermark is added only when the app is neither licensed nor in trial.
        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"),"</div>",  htmlBuilder);
        }

        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // The number of blank header cells must match the name cells written per row. That is two
        // for "name", one for "id", and three for any other value (first name, last name and id).
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        } else if (nameType.equals("id")) {
            htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            TextBuilders.appendThree(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        TextBuilders.appendReportStringNested(this, R.string.FinalGrade, TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);

        // When hasNotes is set, only the name and final grade columns are emitted, in both the
        // header and every row, so the columns stay aligned.
        if (!hasNotes) {
            if (!hideGrades) {
                if (!categoryEnabled) {
                    TextBuilders.appendReportStringNested(this, R.string.PointsSystem, TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                } else {
                    TextBuilders.appendReportStringNested(this, R.string.PointsSystem, TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                }
            }

            // Categories that are empty or match the default category name are skipped. The same
            // filter is applied to the row cells below, so headers and scores line up.
            if (categoryEnabled) {
                for (int h = 0; h < categoryCount; h++) {
                    if ((!categoryNames[h].equals(""))) {
                        if (!categoryNames[h].equals(getString(R.string.defaultCategory))) {
                            // The rounded right corner goes to index categoryCount - 1. If that
                            // last category is skipped, no header cell gets the rounded corner.
                            if (h == categoryCount - 1) {
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[h], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[h], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }

        htmlBuilder.append("</TR>");

        for (int i = 0; i < studentCount; i++) {
            // Rows alternate between two grey shades, starting with the lighter one on row 0.
            htmlBuilder.append("<TR " + ((i % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");

            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
            } else if (nameType.equals("id")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            }

            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), commentTexts[i], "&nbsp</TD>", htmlBuilder);

            if (!hasNotes) {

                if (!hideGrades) {
                    TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), comments[i], "&nbsp</TD>", htmlBuilder);
                }

                if (categoryEnabled) {
                    for (int h = 0; h < categoryCount; h++) {
                        if ((!categoryNames[h].equals(""))) {
                            if (!categoryNames[h].equals(getString(R.string.defaultCategory))) {
                                // categoryScores is indexed [student][category] and must have at
                                // least categoryCount columns for every student.
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=3>"), categoryScores[i][h], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }
        htmlBuilder.append("</TABLE>");

        StringBuilder sb = new StringBuilder();
        TextBuilders.appendFilesPathSuffix(this, null, sb, "/PDF/");

        // Characters that are invalid in file names are replaced with "-" so the class name can
        // form the output file name. The callback below builds the same name relative to the
        // external files directory, and reportFile must point at that same file.
        String cName =  TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", sb, "_Final_Grades.pdf");
        final File reportFile = new File(cName);

        // Handle existing file
        if (reportFile.exists()) {
            // Any earlier report with the same name is removed first, so the viewer opens the
            // newly written file.
            reportFile.delete();
        }

        WebView webView = new WebView(this);
        // The off-screen WebView is given a fixed 1000x1400 layout because it is never attached to
        // a window. 1400 is also the page-height threshold used in the listener.
        webView.layout(0,0,1000,1400);

        //Set webView scale properties

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, htmlBuilder.toString(),
                "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaleApplied = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // The picture listener fires repeatedly while the page renders; output is only
                // produced once loading is complete and the content has a measurable height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page is rescaled once before the PDF is written
                    if (view.getContentHeight() > 1400 && scaleApplied == false) {
                        // The scale is derived from 140000, which is 1400 * 100, together with the
                        // rendered view. Turning off the overview and wide-viewport modes lets
                        // this initial scale take effect.
                        double size = TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                        view.setInitialScale((int) size);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaleApplied = true;

                    } else {
                        // Detaching the listener here keeps later repaints from starting a second
                        // export of the same report.
                        view.setPictureListener(null);

                        // Create pdf from HTML
                        b.r.a_2.m(PDFTextReports.this, webView, getExternalFilesDir(null),
                                TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"), "_Final_Grades.pdf"), false, new ResultCallback() {
                                    @Override
                                    public void onResult(String message) {
                                        // The file is shared through the app's FileProvider
                                        // authority, and read permission is granted on the intent
                                        // so the external viewer can open it.
                                        Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", reportFile);
                                        // This runs before useGoogleDocs is read, so the viewer
                                        // package choice reflects the current install state.
                                        checkGoogleDocsInstalled();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(path, "application/pdf");
                                        if (useGoogleDocs)
                                            intent.setPackage("com.google.android.apps.docs");
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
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
