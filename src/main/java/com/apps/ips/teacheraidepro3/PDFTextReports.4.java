package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.print.PdfExporter;
import app.ui.listeners.ResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public boolean darkTheme = false;

    public String[] columnKeys = new String[5];
    public String[] classNames = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public int[][] attendanceCounts;
    public int[][] attendancePercents;
    public String[] comments;
    public String reportType;
    public String[] attendanceSymbols;
    public int[] attendanceColors;
    public TextView dateHeaderView;
    public TextView dateRangeView;
    public TextView classButton;
    public TextView classView;
    public TextView nameTypeView;
    public long startDate;
    public long endDate;
    public String dateFilter;
    public SharedPreferences prefs;
    public String nameType;
    public boolean useGoogleDocs; //used with PDF to identify src to use
    public boolean isTrial;
    public boolean isLicensed;
    public int studentCount;
    public int rowCount;
    public int classCount;
    public int termIndex; // current term index
    public int classIndex; // current class index
    public int pageCount;
    public String decimalSeparator;
    public String[][] assignmentGroups;
    public String[][] assignmentDetails;
    public boolean hasComments;
    public boolean reportOption;

    public interface ProgressListener {
        public void onProgress(int p, int max, int content);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        if (outState != null) {
            reportType = outState.getString("reportType");
            classIndex = outState.getInt("reportClassInt");
            termIndex = outState.getInt("reportTermInt");
            nameType = outState.getString("nameType");
            // This relies on classButton, classView and classNames being set before restore runs.
            // classIndex must be within the class list.
            classButton.setText(classNames[classIndex]);
            // An empty report type means nothing has been chosen yet, so the prompt is shown and
            // the highlight colour below is skipped.
            if (reportType.equals("")) {
                classView.setText(getString(R.string.Select));
            } else {
                classView.setText(reportType);
            }

            boolean showDate = outState.getBoolean("showDates");
            dateFilter = outState.getString("dateRangeString");
            if (showDate) {
                dateHeaderView.setVisibility(View.VISIBLE);
                dateRangeView.setVisibility(View.VISIBLE);
                startDate = outState.getLong("startDate");
                endDate = outState.getLong("endDate");
                // The "all" filter shows a label instead of the stored dates, which are not
                // meaningful in that case.
                if (dateFilter.equals("all")) {
                    dateRangeView.setText(getString(R.string.All));
                } else {
                    Date SD = new Date(startDate);
                    Date ED = new Date(endDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String startS = sdf.format(SD);
                    String endS = sdf.format(ED);
                    dateRangeView.setText(startS + " - " + endS);
                }
            }

            // Any value other than "name" or "id" falls back to showing both name and id, matching
            // the report layout.
            if (nameType.equals("name")) {
                nameTypeView.setText(getString(R.string.UseName));
            } else if (nameType.equals("id")) {
                nameTypeView.setText(getString(R.string.UseId));
            } else {
                nameTypeView.setText(getString(R.string.UseNameAndID));
            }

            if (!reportType.equals("")) {
                if (darkTheme) {
                    classView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    classView.setTextColor(getColor(R.color.ToolBarColor));
                }


            }
        }
    }

    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("reportType", reportType);
        savedState.putInt("reportClassInt", classIndex);
        savedState.putInt("reportTermInt", termIndex);
        savedState.putString("nameType", nameType);
        // Date visibility is saved from the view's state, so restore can show the range again only
        // when it was on screen.
        if (dateRangeView.isShown()) {
            savedState.putBoolean("showDates", true);
        } else {
            savedState.putBoolean("showDates", false);
        }

        savedState.putLong("startDate", startDate);
        savedState.putLong("endDate", endDate);
        savedState.putString("dateRangeString", dateFilter);

    }

    /**
     * This always gives exactly one decimal place with HALF_UP rounding. For example, 2.45 becomes
     * "2.5", or "2,5" when the separator is not ".". Grouping uses the other symbol, so 1234.56
     * becomes "1,234.6" or "1.234,6".
     */
    public String formatNumber(Double d) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Any separator other than "." is treated as a comma. decimalSeparator must be non-null.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###.###", symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        return decimalFormat.format(d);

    }

    // Builds the attendance summary as HTML and renders it into a PDF file

    public void createPdfReport() {
        File pdfTextFile;
        String pdfTextFilePath;
        // Characters that are illegal in file names are replaced with '-' so any class name yields
        // a valid file name.
        pdfTextFilePath = getExternalFilesDir(null) + "/PDF/"
                + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf";

        pdfTextFile = new File(pdfTextFilePath);
        // Any earlier report for the same class is removed first, so a stale PDF is not what gets
        // opened if export does not rewrite it.
        if (pdfTextFile.exists()) {
            pdfTextFile.delete();
        }

        StringBuilder strBuilder= new StringBuilder();
        String row;

        String logoPath = getExternalFilesDir(null) + "/Logo.png";
        File logoName = new File(logoPath);

        String headerText= prefs.getString("pdfHeaderText", "");

        if (logoName.exists()) {      //Build Logo for Header

            BitmapDrawable drawable;
            Resources res = getResources();
            String PATH_TO_FILE = getExternalFilesDir(null) + "/Logo.png";

            drawable = new BitmapDrawable(res, PATH_TO_FILE);
            Bitmap bitmap = drawable.getBitmap();
            int bm_Width = bitmap.getWidth();
            int bm_Height = bitmap.getHeight();

            // Sets output image height
            int hpx = 50;

            // Proportionally scale width based on new height
            int wpx = (hpx * bm_Width)/bm_Height;

            // The bitmap is rasterised at four times the display size, 200px high, while the img
            // tag below still declares wpx x hpx. The extra pixels keep the logo sharp when scaled
            // into the PDF.
            int bm_ScaledWidth = wpx*4;
            int bm_ScaledHeight = 200;

            Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, bm_ScaledWidth, bm_ScaledHeight, true);

            // Creates stream to hold bitmap data

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Compresses scaled bitmap and stores in output stream
            bMapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // Stores image data in a byte array
            byte[] byteArray = stream.toByteArray();

            String base64 = BaseEncoding.base64().encode(byteArray);
            strBuilder.append("<TABLE BORDER=\"0\">");

            strBuilder.append("<TR><TD>");
            row="<img src=\"data:image/png;base64,";
            strBuilder.append(new StringBuilder()
                    .append(row)
                    .append(base64)
                    .append("\" width=\"").append(wpx)
                    .append("\" height=\"").append(hpx)
                    .append("\"></TD>")

                    .toString());

            strBuilder.append("<TD><I><FONT SIZE=3>");
            // Header text stores lines separated by "#!" and encodes commas as "*!". Each line is
            // decoded and given its own break.
            String[] temp2 = headerText.split("#!");
            for (int i = 0; i < temp2.length; i++) {
                strBuilder.append(temp2[i].replace("*!", ",") + "<BR>");


            }

            strBuilder.append("</I></TD></TR>").append("</TABLE>").append("<BR><BR>");

        } else if (!headerText.equals("")) {
            String[] temp2 = headerText.split("#!");
            for (int i = 0; i < temp2.length; i++) {
                strBuilder.append(temp2[i].replace("*!", ",") + "<BR>");

            }
           strBuilder.append("<BR><BR>");

        }

        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start= format.format(startDate);
        String end = format.format(endDate);
        String dates = start + " - " + end;

        // For the "all" filter the start and end values are not meaningful, so the date range is
        // left blank.
        if (dateFilter.equals("all")) {
            dates = "";
        }
        strBuilder.append("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.PDFAttendanceSummary)).append("&nbsp&nbsp&nbsp&nbsp").append(dates)
                .append(" <BR><BR>");

        String style = "<style>\n" + "th.straight {color: #FFFFFF;}\n"
                + "th.roundRight {border-radius: 0 10px 0 0;\n" + "    color: #FFFFFF}\n"
                + "th.roundLR {border-radius: 10px 10px 0 0;\n" + "    color: #FFFFFF}\n"
                + "th.roundLeft {border-radius: 10px 0 0 0;\n" + "color: #FFFFFF}\n"
                + "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
                + "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"
                + ".watermark {\n" + "    position: absolute;\n" + "    color: #929292;\n"
                + "    opacity: 0.25;\n" + "    font-size: 130;\n" + "    width: 100%;\n"
                + "    top: 10%;    \n" + "    text-align: center;\n" + "    z-index: 0;\n" + "}"

                + "</style>\n\n";
        strBuilder.append(style);

        // The watermark is added only when the app is neither licensed nor in trial.
        if (!isLicensed && !isTrial) {

            strBuilder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

        }

        strBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        // The header needs one blank cell per name column shown for each student, so the header
        // and body columns line up: two for names, one for the id, three for both.
        if (nameType.equals("name")) {
            strBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            strBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            strBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            strBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>")
                    .append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // last used attendance column gets the rounded header corner
        int pos=0;
        for(int i=0;i<12;i++) {
            if (!attendanceSymbols[i].equals("")) {
                pos=i;
            }
        }

        for(int i=0;i<12;i++) {
            if (!attendanceSymbols[i].equals("")) {
                if (i==pos){
                    strBuilder.append("<Th class=\"roundRight\" " +
                            "BGCOLOR=\"#0F73C6\">"+"<FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                            + attendanceSymbols[i] + "&nbsp</B></Th>");
                }
                else {
                    strBuilder.append("<Th " +
                            " BGCOLOR=\"#0F73C6\">"+"<FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                            + attendanceSymbols[i] + "&nbsp</B></Th>");
                }

            }

        }

        strBuilder.append("</TR>");

        //student rows

        for (int i=0;i<studentCount;i++) {
            String oddEven;
            // Alternating background colours give a striped table. Row 0 is the lighter shade.
            if (i%2 == 0)
            {
                oddEven="BGCOLOR=\"#F5F5F5\"";
            }
            else {
                oddEven="BGCOLOR=\"#EBEBEB\"";
            }

            strBuilder.append("<TR " + oddEven + ">");
            if (nameType.equals("name")) {

                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {

                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");

            } else {
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");

            }

            for(int j=0;j<12;j++) {
                if (!attendanceSymbols[j].equals("")) {
                    // A zero count is left blank instead of showing "0 (0%)". The percent is
                    // printed as an integer that was computed elsewhere.
                    if (attendanceCounts[i][j]==0){
                        strBuilder.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    }else {
                        strBuilder.append(new StringBuilder()
                                        .append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp")
                        .append(attendanceCounts[i][j])
                        .append("&nbsp(")
                        .append(attendancePercents[i][j])
                        .append("%)&nbsp</TD>")
                        .toString());
                    }
                }

            }

            strBuilder.append("</TR>");

        }

            strBuilder.append("</TABLE>");


        WebView webView = new WebView(this);
        // A fixed 1000x1400 layout sets the page size that the content height is measured against
        // in the scaling check.
        webView.layout(0, 0, 1000,1400);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        String htmlContent= strBuilder.toString();
        webView.loadDataWithBaseURL(null,htmlContent, "text/html", "utf-8", null);


        File outputFile = pdfTextFile;

        webView.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // Picture callbacks can arrive before loading finishes. Export waits for full
                // progress and a non-zero content height so a blank or partial page is never
                // captured.
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() > 0) {
                        // shrink tall content once so it fits the page height
                        if ((view.getContentHeight() > 1400) && !scaled) {

                            // Scale is a percentage that makes the content fit the 1400px layout
                            // height. For example, a content height of 2800 gives 140000/2800 - 1
                            // = 49, so roughly half size. The extra -1 keeps the result just under
                            // an exact fit. The cast truncates toward zero.
                            double newscale = 140000.0 / view.getContentHeight() - 1;
                            view.setInitialScale((int) newscale);

                            // Overview mode and wide viewport would override the initial scale, so
                            // they are turned off once an explicit scale is set.
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaled = true;

                        } else {

                            // Detach the listener before exporting so later picture callbacks
                            // cannot start a second export of the same file.
                            view.setPictureListener(null);
                            PdfExporter.createPdfFromWebView(PDFTextReports.this, webView,
                                    getExternalFilesDir(null),
                                    "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-")
                                            + "_Attendance_Summary.pdf",
                                    false, new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {

                                            // The authority must match the provider declared as
                                            // package name plus ".provider", or getUriForFile
                                            // throws.
                                            Uri msgUri = FileProvider.getUriForFile(PDFTextReports.this,
                                                    getApplicationContext()
                                                            .getPackageName() + ".provider",
                                                    outputFile);

                                            // This runs before useGoogleDocs is read so the flag
                                            // reflects the current install state.
                                            checkGoogleDocsInstalled();

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(msgUri, "application/pdf");

                                            if (useGoogleDocs) {
                                                intent.setPackage("com.google.android.apps.pdfviewer");
                                            }

                                            // The viewer app only gets read access to the content
                                            // URI through this flag.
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

            }
        });
    }

}
