package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import app.print.PdfExporter;
import app.ui.listeners.DateResetClickListener;
import app.ui.listeners.ResultCallback;
import app.ui.listeners.NoOpPdfReportDialogListener;
import app.ui.listeners.PdfDateRangeListener;
import app.ui.listeners.StartDateClickListener2;
import app.util.TextBuilders;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public boolean optionFlag;
    public int studentCount;
    public String[][] assignmentGroups, assignmentDetails;
    public int[][] attendanceCounts, attendancePercents;
    public String[] columnKeys = new String[5];
    public String[] classNames = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] birthDates = new String[200];
    public String dateFilter, comments[];
    public int classKey, limit = 100;
    public boolean isLicensed, isTrial, darkTheme = false, useGoogleDocs;
    public long startDate, endDate;
    public long startDateMillis, endDateMillis;
    public TextView classView, classButton, dateRangeView, nameTypeView;
    public TextView startDateView, endDateView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean secondaryFlag;
    public String nameType;
    public float scale;
    public String extraText;
    public int courseId, termIndex, classIndex, classCount, paddingUnit;
    public int[] indexValues;

    public void exportBirthdays(){

        StringBuilder appendLogoHtmlToDocumentgrader = new StringBuilder();
        String graderFilePath="/PDF/";
        TextBuilders.appendFilesPathSuffix(this,null, appendLogoHtmlToDocumentgrader, graderFilePath);
        String remove2 = classNames[classIndex];
        String graderFileName = TextBuilders.appendRegexReplaced(remove2, "[\\\\/?:\"*><|]", "-", appendLogoHtmlToDocumentgrader, "_Birthdays.pdf");

        File pdfGraderFile = new File(graderFileName);
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int b3;
        int[] birthDateOrder = new int[studentCount];
        Date[] dbDates = new Date[studentCount];
        b3=0;
        for (int i=0; i<studentCount; i++) {
            birthDateOrder[i] = i;
            if (!birthDates[i].equals("")) {
                try {
                    // Only a parse that succeeds raises b3, so b3 counts the students whose
                    // birthDates entry parsed as yyyy-MM-dd; the later month and day sort covers
                    // only the first b3 slots of birthDateOrder.
                    dbDates[i] = dbDateFormat.parse(birthDates[i]);
                    b3+=1;
                } catch (Exception ignored) {
                    try {
                        // A non-empty birthday that fails to parse gets a fixed placeholder date
                        // so that dbDates has no null where the entry is non-empty; it is not
                        // counted in b3, so it stays outside the sorted range.
                        dbDates[i] = dbDateFormat.parse("2000-12-31");
                    } catch (Exception ignored2) {
                    }
                }

            }
        }
        boolean b6true;
        int tempint,b5j,b4a,b4i,b4day,b4j,b4month,b4month2;
        Calendar cal;

        // Bubble pass over the indices: an empty birthday swaps with a non-empty one after it
        // until no swap happens, so every student with a birthday comes before every student
        // without one. This must run before the date sorts, which assume the dated students fill
        // the first slots.
        do { // Moves students without a birthday to the end of the list.
            b6true = false;
            for (b4i=0; b4i<studentCount-1; b4i++) {
                if (birthDates[birthDateOrder[b4i]].equals("") && !birthDates[birthDateOrder[b4i + 1]].equals("")) {
                    tempint = birthDateOrder[b4i + 1];
                    birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                    birthDateOrder[b4i] = tempint;
                    b6true = true;
                }
            }
        } while (b6true);
        // With b3 == 0 there is nothing to sort, and the loops below would read no dates.
        if (b3 > 0) {
            // Sorts the dated students by day of month, then by month.
            do {
                b6true = false;
                // Compares only pairs inside the first b3 slots. If a non-empty birthday failed to
                // parse, it still sits among the dated students, and b3 may not cover the true end
                // of that group.
                for (b4i=0; b4i<b3-1; b4i++) {
                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i]]);
                    b4day = cal.get(Calendar.DAY_OF_MONTH);

                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i + 1]]);
                    b4a = cal.get(Calendar.DAY_OF_MONTH);

                    if (b4day > b4a) {
                        b4j = birthDateOrder[b4i + 1];
                        birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                        birthDateOrder[b4i] = b4j;
                        b6true = true;
                    }
                }
            } while (b6true);
            // Month pass; it must come after the day pass so that day becomes the tie-break within
            // each month.
            do {
                b6true = false;
                for (b4i=0; b4i<b3-1; b4i++) {
                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i]]);
                    b4month = cal.get(Calendar.MONTH);

                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i + 1]]);
                    b4month2 = cal.get(Calendar.MONTH);

                    if (b4month > b4month2) {
                        b5j = birthDateOrder[b4i + 1];
                        birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                        birthDateOrder[b4i] = b5j;
                        b6true = true;
                    }
                }
            } while (b6true);
        }
        StringBuilder b3logo = new StringBuilder();
        String logoPath="/Logo.png";
        // The logo is optional. It is used only when Logo.png exists in the external files
        // directory.
        String logoFileName = TextBuilders.appendExternalFilesPath(this,null, new StringBuilder(), logoPath);
        File logoFile = new File(logoFileName);
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            Resources res = getResources();
            String logoFileName2 = TextBuilders.appendExternalFilesPath(this,null, new StringBuilder(), logoPath);
            BitmapDrawable logodrawable = new BitmapDrawable(res,logoFileName2);
            Bitmap orig = logodrawable.getBitmap();
            // Keeps the logo's aspect ratio at a display height of 50. Example: a 400x200 source
            // gives imgWidth = 50*400/200 = 100.
            int imgHeight = 50, imgWidth = (imgHeight * orig.getWidth()) / orig.getHeight();
            // The bitmap is rendered at four times the display size (400x200 in the example above)
            // while the img tag still declares 100x50, so the logo stays sharp once the page is
            // scaled into the PDF.
            Bitmap scaled = Bitmap.createScaledBitmap(orig, imgWidth*4, imgHeight*4, true);
            ByteArrayOutputStream appendLogoToDocumentByteArrayOutputStream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, appendLogoToDocumentByteArrayOutputStream);
            b3logo.append("<TABLE BORDER=\"0\">");
            b3logo.append("<TR><TD>");
            byte[] svgPngBytes = appendLogoToDocumentByteArrayOutputStream.toByteArray();
            // The logo is embedded as a base64 data URI. The WebView loads with a null base URL,
            // so a relative file reference would not resolve.
            String svgPngStr = BaseEncoding.base64().encode(svgPngBytes);
            b3logo.append(TextBuilders.newBuilderWithInt("<img src=\"data:image/png;base64,",
                    svgPngStr, "\" width=\"", imgWidth, "\" height=\"").append(imgHeight).append("\"></TD>").toString());
            b3logo.append("<TD><I><FONT SIZE=3>");
            // In the stored header text, "#!" separates lines and "*!" stands for a comma. Each
            // segment becomes one line, ending with <BR>.
            String[] header = headerText.split("#!");
            for (int i = 0; i < header.length; i++) {
                StringBuilder b3builder = new StringBuilder();
                b3logo.append(TextBuilders.appendReplaced(header[i], "*!", ",", b3builder, "<BR>"));
            }
            TextBuilders.appendThree(b3logo, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")) {
            String[] header = headerText.split("#!");
            for (int i = 0; i < header.length; i++) {
                StringBuilder b3builder = new StringBuilder();
                b3logo.append( TextBuilders.appendReplaced(header[i], "*!", ",", b3builder, "<BR>"));
            }
            b3logo.append("<BR><BR>");
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat dateTimeform = new SimpleDateFormat("MMM d, yyyy",locale);
        // The date range in the title is blanked when the filter is "all", so the "all" sentinel
        // dates set in selectRangePopup never appear in print.
        String endOfRange = dateTimeform.format(startDate)+" - "+dateTimeform.format(endDate);
        if (dateFilter.equals("all")) {endOfRange = "";}
        b3logo.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.PDFBirthdays)).append("&nbsp&nbsp&nbsp&nbsp").append(endOfRange).append("<BR><BR>").toString());
        b3logo.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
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

        //Add a watermark unless the user is licensed or on a trial.
        if ((!isLicensed) && (!isTrial)) {
            // The watermark div is absolutely positioned at z-index 0, so it lies over the page
            // body without taking up table space.
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", b3logo);
        }

        b3logo.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
        // The number of header cells must match the number of name cells written for each row
        // below, or the birthday column shifts. "name" uses two, "id" one, and any other value
        // three.
        if (nameType.equals("name")) {
            b3logo.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            b3logo.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            b3logo.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            TextBuilders.appendThree(b3logo,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>","<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        TextBuilders.appendReportStringNested(this, R.string.PDFBirthdays,
                TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></TD>", b3logo);
        b3logo.append("</TR>");

 //Pull student info from this class.
        for (int i = 0; i < studentCount; i++) {
            b3logo.append("<TR "+"BGCOLOR=\"#F5F5F5\"" + ">");
            if (nameType.equals("name")) TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>",
                    "<FONT SIZE=3>", "&nbsp"), firstNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>")
                            .append("<FONT SIZE=3>").append("&nbsp"),
                    lastNames[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);
            else if (nameType.equals("id")) TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple(
                    "<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);
            else
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple( "<TD><B>",
                                "<FONT SIZE=3>", "&nbsp"), firstNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>").append(
                                "<FONT SIZE=3>").append("&nbsp"), lastNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"),
                        studentIds[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);

            // Students without a birthday get an empty cell, so the row still has its final
            // column.
            if (birthDates[birthDateOrder[i]].equals("")) {
                b3logo.append("<TD>");
            } else {
                try{
                    // The date is parsed again here, not taken from dbDates, so a failed parse
                    // prints an empty cell rather than the placeholder date.
                    Date dbDate = dbDateFormat.parse(birthDates[birthDateOrder[i]]);
                    b3logo.append("<TD>&nbsp&nbsp&nbsp"+ new SimpleDateFormat("d MMM yyyy").format(dbDate));
                } catch (Exception ignored){
                    b3logo.append("<TD>");
                }
            }

            b3logo.append("</TD></TR>");
        }

        final StringBuilder birthdayReportContent = b3logo.append("</TABLE>");

        final WebView webView = new WebView(this);
        // The WebView is never attached to a window, so it is given a fixed layout size; 1400 is
        // the page height tested in onNewPicture.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, birthdayReportContent.toString(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {

            // Makes sure the shrink-to-fit step runs only once. Without it, each redraw would
            // reset the scale and rendering might never reach the export branch.
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures can arrive before the load is finished. Only a fully loaded page with a
                // non-zero height is measured or exported.
                if (view.getProgress() == 100) {
                    final int contentHeightPx = view.getContentHeight();
                    if (contentHeightPx > 0) {
                        // Content taller than the 1400 layout height is rescaled and redrawn
                        // first. The next picture, with scaleApplied now true, falls through to
                        // the export.
                        if ((view.getContentHeight() > 1400) && (!scaleApplied)) {
                            final int contentHeightDp = (int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                            view.setInitialScale(contentHeightDp);
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaleApplied = true;
                        } else {
                            // The listener is removed before exporting so that later redraws do
                            // not create the PDF more than once.
                            view.setPictureListener(null);
                            final Activity activity = PDFTextReports.this;
                            final WebView reportView = webView;
                            final File externalFilesDir = activity.getExternalFilesDir(null);
                            StringBuilder b38 = TextBuilders.newBuilderWith("/PDF/");
                            String recipientTeacher = classNames[classIndex];
                            // This builds the same sanitized "<class>_Birthdays.pdf" name as at
                            // the top of the method. pdfGraderFile, which is opened in onResult,
                            // must point to the same file, so both places must change together.
                            String BxPath2 = TextBuilders.appendRegexReplaced(recipientTeacher, "[\\\\/?:\"*><|]", "-", b38, "_Birthdays.pdf");
                            PdfExporter.createPdfFromWebView(activity,reportView,externalFilesDir, BxPath2,false,
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {
                                            Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext()
                                                    .getPackageName() + ".provider", pdfGraderFile);
                                            // Refreshes useGoogleDocs before it is read on the
                                            // next lines.
                                            checkGoogleDocsInstalled();
                                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                            pdfIntent.setDataAndType(path, "application/pdf");
                                            if (useGoogleDocs) {
                                                pdfIntent.setPackage("com.google.android.apps.docs");
                                            }
                                            // The viewer receives a FileProvider content URI and
                                            // needs read permission to open it.
                                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(pdfIntent);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        });

     }

     //Pop up menu for selecting what to report
      public void selectRangePopup(final View view) {
         //Create the pop up menu and then implement options as its items
         PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
         String[] rangeKey = new String[2];
         rangeKey[0] = getString(R.string.All);
         rangeKey[1] = getString(R.string.SpecificDateRange);

         int len = 2;
         for (int i = 0; i < len; i++) {
             popup.getMenu().add(0, i, 0, rangeKey[i]);
         }
         PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
             @Override
             public boolean onMenuItemClick(MenuItem item) {

                 if (item.getItemId() == 0) {
                     // The "All" choice sets a fixed start date and an end date one 365-day year
                     // ahead of now (31536000000 ms = 365 * 86400000). Together with dateFilter
                     // "all", this range covers every date the report uses.
                     startDate = 1483254000000L;
                     Date date = new Date();
                     endDate = date.getTime() + 31536000000L;
                     dateRangeView.setText(rangeKey[item.getItemId()]);
                     dateFilter = "all";
                 }
                 if (item.getItemId() == 1) {
                     //Get any previous settings.
                     SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());


                     // Zeros mean that no custom range exists yet, so the dialog shows "Select"
                     // instead of the dates left over from "all".
                     if (dateFilter.equals("all")) {
                         startDateMillis = 0L;
                         endDateMillis = 0L;
                     } else {
                         startDateMillis = startDate;
                         endDateMillis = endDate;
                     }
                     AlertDialog.Builder dateDialog = new AlertDialog.Builder(PDFTextReports.this);
                     LinearLayout layout = new LinearLayout(PDFTextReports.this);
                     layout.setOrientation(LinearLayout.VERTICAL);
                     int pixelWidth = (int) (scale * 140f);
                     LinearLayout horizontalLayout = new LinearLayout(PDFTextReports.this);
                     horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                     horizontalLayout.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit, paddingUnit);
                     TextView sTitle = new TextView(PDFTextReports.this);
                     sTitle.setText(getString(R.string.StartDate) + ":");
                     sTitle.setWidth(pixelWidth);
                     sTitle.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
                     sTitle.setTextSize(16f);
                     startDateView = new TextView(PDFTextReports.this);
                     startDateView.setText(getString(R.string.Select));
                     startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                     if (darkTheme) {
                         startDateView.setTextColor(getColor(R.color.ToolBarColorDark));

                     } else {
                         startDateView.setTextColor(getColor(R.color.ToolBarColor));
                     }
                     startDateView.setTextSize(16f);

                     // Only shows a saved date when a custom range was present before the dialog
                     // opened.
                     if (startDateMillis == 0L) {
                         startDateView.setText(getString(R.string.Select));
                     } else {
                         startDateView.setText(dateFormatter.format(new Date(startDate)));
                     }
                     startDateView.setOnClickListener(new StartDateClickListener2(PDFTextReports.this));
                     horizontalLayout.addView(sTitle);
                     horizontalLayout.addView(startDateView);
                     LinearLayout horizontalLayout2 = new LinearLayout(PDFTextReports.this);
                     horizontalLayout2.setOrientation(LinearLayout.HORIZONTAL);
                     horizontalLayout2.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit);
                     TextView eTitle = new TextView(PDFTextReports.this);
                     eTitle.setText(getString(R.string.EndDate) + ":");
                     eTitle.setWidth(pixelWidth);
                     eTitle.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
                     eTitle.setTextSize(16f);
                     endDateView = new TextView(PDFTextReports.this);
                     endDateView.setText(getString(R.string.Select));
                     endDateView.setWidth(pixelWidth);
                     endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                     if (darkTheme) {
                         endDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                     } else {
                         endDateView.setTextColor(getColor(R.color.ToolBarColor));
                     }
                     endDateView.setTextSize(16f);
                     if (startDateMillis == 0L) {
                         startDateView.setText(getString(R.string.Select));
                     } else {
                         endDateView.setText(dateFormatter.format(new Date(endDate)));
                     }
                     endDateView.setOnClickListener(new DateResetClickListener(PDFTextReports.this));
                     horizontalLayout2.addView(eTitle);
                     horizontalLayout2.addView(endDateView);
                     layout.addView(horizontalLayout);
                     layout.addView(horizontalLayout2);
                     dateDialog.setTitle(getString(R.string.SelectDateRange))
                             .setView(layout)
                             .setCancelable(false)
                             .setPositiveButton(getString(R.string.Save), new PdfDateRangeListener(PDFTextReports.this, dateFormatter))
                             .setNegativeButton(getString(R.string.Dismiss), new NoOpPdfReportDialogListener(PDFTextReports.this));
                     dateDialog.create().show();
                 }
                 return true;
             }
         };
         // Register the listener with the PopupMenu object
         popup.setOnMenuItemClickListener(myListener);
         popup.show();
     }
 //Pop up menu for selecting the class to report from
       public void showClassList(final View view) {

          PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
          for (int i = 0; i < classCount; i++) {
              popup.getMenu().add(0, i, 0, classNames[i]);
          }
          PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                  classButton.setText(classNames[item.getItemId()]);
                  classIndex = item.getItemId();
                  // Packs course, term and class into one key: courseId*10000 + termIndex*100 +
                  // classIndex. Example: course 3, term 2, class 5 gives 30205. The packing
                  // assumes termIndex and classIndex both stay below 100.
                  classKey = ((courseId * 10000) + (termIndex * 100) + classIndex);
                  return true;
              }
          };
          // Register the listener with the PopupMenu object
          popup.setOnMenuItemClickListener(myListener);
          popup.show();
      }

 //Pop up menu for selecting the id type to report out
public void showNameOptions(final View view){

    String[] typeKey = new String[3];
    typeKey[0] = getString(R.string.UseName);
    typeKey[1] = getString(R.string.UseId);
    typeKey[2] = getString(R.string.UseNameAndID);
    //Create the pop up menu and then implement options as its items
    PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
    int len = 3;
    for (int i = 0; i < len; i++) {
        popup.getMenu().add(0, i, 0, typeKey[i]);
    }

    PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
           @Override
           public boolean onMenuItemClick(MenuItem item) {
               if (item.getItemId() == 0) {
                   nameType = "name";
                   nameTypeView.setText(getString(R.string.UseName));
               }
               if (item.getItemId() == 1) {
                   nameType = "id";
                   nameTypeView.setText(getString(R.string.UseId));
               }
               if (item.getItemId() == 2) {
                   nameType = "both";
                   nameTypeView.setText(getString(R.string.UseNameAndID));
               }
               // The choice is saved at once with commit(), which writes synchronously, so a later
               // screen reading "nameType" sees the new value.
               prefsEditor.putString("nameType", nameType);
               prefsEditor.commit();
             return true;}};
           // Register the listener with the PopupMenu object
        popup.setOnMenuItemClickListener(myListener);
               popup.show(); }

    public interface ProgressListener {
        void onProgress(int current, int max, int messageRes);
    }
}
