package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.PdfPictureListener;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for choosing a term, class, report type, name style and date range, then building the
 * chosen report as HTML and turning it into a PDF file under the app's external files PDF folder.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public int assignmentCount;
    public Calendar calendar;
    public int screenWidth;
    public int screenWidthDp;
    public String deviceType;
    public LinearLayout optionsLayout;
    public boolean weightingEnabled;
    public boolean hasAddresses;
    public boolean hasContact1;
    public boolean hasContact2;
    public int basePadding;
    public boolean isSubscribed;
    public boolean isFullVersion;
    public SharedPreferences prefs;
    public int pageCount;
    public SharedPreferences.Editor prefsEditor;
    public int remainderCount;
    public TextView termButton;
    public TextView classButton;
    public TextView rangeButton;
    public boolean categoryEnabled;
    public TextView reportButton;
    public boolean standardsEnabled;
    public TextView nameButton;
    public boolean gradeScaleEnabled;
    public TextView viewPdfButton;
    public TextView dateHeader;
    public int textSize;
    public String nameType;
    public float scale;
    public String decimalSeparator;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    public int classKey;
    public int visibleClasses;
    public int studentCount;
    public int visibleTerms;
    public int attendanceCount;
    public boolean darkMode = false;
    public int itemLimit = 100;
    public int classLimit = 20;
    public String[] standardLabels = new String[5];
    public String[] standardValues = new String[5];
    public String[] classNames = new String[20];
    public String[] classDescriptions = new String[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentEmails = new String[200];
    public String[] studentPhones = new String[200];
    public String[] studentAddresses = new String[200];
    public String[] birthdays = new String[200];
    public String[] contact1Relation = new String[200];
    public String[] contact1Email = new String[200];
    public String[] contact1FirstName = new String[200];
    public String[] contact1LastName = new String[200];
    public String[] contact2Relation = new String[200];
    public String[] contact2Email = new String[200];
    public String[] contact2FirstName = new String[200];
    public String[] contact2LastName = new String[200];
    public long[] attendanceDates = new long[200];
    public int[][] attendanceGrid;
    public int[][] gradeGrid;
    public long[] assignmentDates;
    public String[] attendanceDateLabels;
    public String[] assignmentLabels;
    public String selectedReport;
    public String[] attendanceSymbols;
    public int[] attendanceColors;
    public int[] colorPalette;
    public String[] attendanceColorHex;
    public long rangeStart;
    public long rangeEnd;
    public String[] termNames;
    public String rangeMode;
    public String[][] noteTexts;
    public String[][] noteTitles;
    public long[][] noteDates;
    public int[] noteCounts;
    public boolean[] notesInRange;
    public String[] pageHtml;

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isFullVersion = globalVar.isFullVersion;
        isSubscribed = globalVar.isSubscribed;
        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        Date date = new Date(System.currentTimeMillis());
        new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);
        calendar = Calendar.getInstance();
        Bundle extras = getIntent().getExtras();
        // The extras give the term, class and year as zero-based indexes. They feed both the key
        // below and lookups in termNames and classNames.
        currentTerm = extras.getInt("currentMP");
        currentClass = extras.getInt("currentPeriod");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        visibleClasses = prefs.getInt("visibleClasses", 10);
        visibleTerms = prefs.getInt("visibleTerms", 6);
        darkMode = extras.getBoolean("darkMode");
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only large and medium tablets may rotate. Every other device is held in portrait
        // (orientation value 1).
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(1);
        }
        // Key of the selected class: year, term and class packed into one number
        classKey = currentTerm * 100 + currentYear * 10000 + currentClass;
        scale = extras.getFloat("scale");
        basePadding = (int) (scale * 5.0F);
        nameType = prefs.getString("nameType", "name");
        prefs.getBoolean("includePercent", true);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = prefs.getString("dseparator", "" + symbols.getDecimalSeparator());
        // Stored lists start with a placeholder field. Entry i is read from field i + 1, and the
        // loop expects at least 13 fields.
        String[] savedSymbols = prefs.getString("defaultAttendanceSymbols",
                getString(R.string.defaultAttendanceSymbols)).split(",");
        // Each entry is an index into colorPalette, one per attendance symbol. The default gives
        // twelve indexes and ends with a comma, so the trailing empty field is dropped by split.
        String[] colorIndexes = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = savedSymbols[i + 1];
            attendanceColors[i] = colorPalette[Integer.parseInt(colorIndexes[i])];
            // Masking with 0xffffff drops the alpha byte to give a CSS colour. For example,
            // 0xFFFF0000 becomes "#FF0000".
            attendanceColorHex[i] = String.format("#%06X", Integer.valueOf(0xffffff & attendanceColors[i]));
        }
        String[] standards = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
        for (int i = 0; i < 5; i++) {
            // Standards are stored three fields apiece after the leading placeholder. Standard i
            // takes its label from field 3i+1 and its value from 3i+2, so i = 2 reads fields 7 and
            // 8.
            standardLabels[i] = standards[i * 3 + 1];
            standardValues[i] = standards[i * 3 + 2];
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // The width in dp picks the padding and button-size tiers below.
        screenWidthDp = (int) (screenWidth / scale);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(1);
        if (darkMode) {
            // -16777216 is opaque black (0xFF000000).
            mainLayout.setBackgroundColor(-16777216);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        mainLayout.setGravity(1);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollView.setFillViewport(true);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(1);
        contentLayout.setGravity(1);
        // Narrow screens get a small fixed margin. Medium screens lose a tenth of the width on
        // each side, and wide screens a quarter.
        if (screenWidthDp < 450) {
            contentLayout.setPadding(basePadding * 2, 0, basePadding * 2, 0);
        } else if (screenWidthDp < 900) {
            contentLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        } else {
            contentLayout.setPadding(screenWidth / 4, basePadding, screenWidth / 4, basePadding);
        }
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        Toolbar toolbar = new Toolbar(this);
        getDelegate().setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(-16777216);
            toolbar.setTitleTextColor(-1);
            backArrow.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            // -12303292 is 0xFF444444, a dark grey used for the title and the back arrow.
            toolbar.setTitleTextColor(-12303292);
            backArrow.setColorFilter(-12303292, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        // The year index is zero-based, so it is shown plus one.
        getSupportActionBar().setTitle(getString(R.string.Year) + " " + (currentYear + 1) + " " + getString(R.string.MenuPDFTextReports));
        mainLayout.addView(toolbar);
        if (!darkMode) {
            // 0x2000 asks for dark status-bar icons, which suit the light toolbar colour. The dark
            // theme leaves the flags as they were.
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility() | 0x2000;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            Window window = getWindow();
            window.setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            getWindow().setStatusBarColor(-16777216);
        }
        optionsLayout = new LinearLayout(this);
        optionsLayout.setOrientation(1);
        optionsLayout.setPadding(basePadding * 2, basePadding, basePadding * 2, basePadding);
        LinearLayout termClassRow = new LinearLayout(this);
        termClassRow.setOrientation(0);
        LinearLayout reportRow = new LinearLayout(this);
        reportRow.setOrientation(0);
        LinearLayout rangeRow = new LinearLayout(this);
        rangeRow.setOrientation(0);
        textSize = 15;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int headerWidth = (int) (screenWidth - 50.0F * scale + 0.5F);
        int linkWidth = screenWidth / 3;
        int buttonWidth = (int) (160.0F * scale + 0.5F);
        // Wider screens give each button and link a larger but relatively smaller share of the
        // width.
        if (screenWidthDp > 900) {
            linkWidth = screenWidth / 6;
            buttonWidth = (int) (scale * 240.0F);
        } else if (screenWidthDp > 700) {
            linkWidth = screenWidth / 5;
            buttonWidth = (int) (scale * 200.0F);
        }
        TextView termHeader = new TextView(this);
        termHeader.setWidth(headerWidth);
        termHeader.setText("\n" + getString(R.string.PDFTermHeader));
        termHeader.setTextSize(textSize);
        termHeader.setBackgroundResource(2131230812);
        if (darkMode) {
            termHeader.setTextColor(Color.rgb(210, 210, 210));
        } else {
            termHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        termHeader.setTypeface(null, 1);
        termButton = new TextView(this);
        termButton.setWidth(buttonWidth);
        if (darkMode) {
            termButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            termButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        termButton.setTextSize(textSize + 4);
        termButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        termButton.setClickable(true);
        termButton.setBackgroundResource(outValue.resourceId);
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermList(termButton);
            }
        });
        // Term names follow a leading placeholder field. "*!" stands for a comma inside a name,
        // because the comma separates the fields. A blank entry falls back to "Term n", numbered
        // from 1.
        String[] savedTermNames = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            if (savedTermNames[i + 1].equals("")) {
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                termNames[i] = savedTermNames[i + 1].replace("*!", ",");
            }
        }
        termButton.setText(termNames[currentTerm]);
        classButton = new TextView(this);
        classButton.setWidth(buttonWidth);
        if (darkMode) {
            classButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            classButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        classButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        classButton.setTextSize(textSize + 4);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classButton);
            }
        });
        // Class names must be loaded before the class button text is set from classNames just
        // below.
        loadClassNames();
        termClassRow.addView(termButton);
        termClassRow.addView(classButton);
        if (!isSubscribed && !isFullVersion) {
            // Without a subscription only the first term and class are available
            currentTerm = 0;
            termButton.setText(termNames[0]);
            termButton.setEnabled(false);
            termButton.setTextColor(Color.rgb(180, 180, 180));
            currentClass = 0;
            classButton.setText(classNames[0]);
            classButton.setEnabled(false);
            classButton.setTextColor(Color.rgb(180, 180, 180));
            // The key must be rebuilt after forcing term and class to 0, because every per-class
            // preference key below is built from it. For example, year 1, term 0, class 0 gives
            // 10000.
            classKey = currentTerm * 100 + currentYear * 10000 + currentClass;
        } else {
            classButton.setText(classNames[currentClass]);
        }
        TextView reportHeader = new TextView(this);
        reportHeader.setWidth(headerWidth);
        reportHeader.setText("\n" + getString(R.string.PDFReportHeader));
        reportHeader.setTextSize(textSize);
        reportHeader.setBackgroundResource(2131230812);
        if (darkMode) {
            reportHeader.setTextColor(Color.rgb(210, 210, 210));
        } else {
            reportHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        reportHeader.setTypeface(null, 1);
        reportButton = new TextView(this);
        reportButton.setWidth(buttonWidth);
        reportButton.setTextSize(textSize + 4);
        reportButton.setTextColor(getColor(R.color.UAColor));
        reportButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        reportButton.setText(getString(R.string.Select));
        reportButton.setClickable(true);
        reportButton.setBackgroundResource(outValue.resourceId);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportList(reportButton);
            }
        });
        nameButton = new TextView(this);
        nameButton.setWidth(buttonWidth);
        if (darkMode) {
            nameButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            nameButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        nameButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        nameButton.setTextSize(textSize + 4);
        nameButton.setClickable(true);
        nameButton.setBackgroundResource(outValue.resourceId);
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameOptions(nameButton);
            }
        });
        if (nameType.equals("name")) {
            nameButton.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            nameButton.setText(getString(R.string.UseId));
        } else {
            nameButton.setText(getString(R.string.UseNameAndID));
        }
        reportRow.addView(reportButton);
        reportRow.addView(nameButton);
        dateHeader = new TextView(this);
        dateHeader.setWidth(headerWidth);
        dateHeader.setText("\n" + getString(R.string.PDFDateHeader));
        dateHeader.setTextSize(textSize);
        dateHeader.setBackgroundResource(2131230812);
        if (darkMode) {
            dateHeader.setTextColor(Color.rgb(210, 210, 210));
        } else {
            dateHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        dateHeader.setTypeface(null, 1);
        int rangeWidth = (int) (scale * 260.0F);
        rangeButton = new TextView(this);
        rangeButton.setWidth(rangeWidth);
        if (darkMode) {
            rangeButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            rangeButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        rangeButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        rangeButton.setTextSize(textSize + 4);
        rangeButton.setClickable(true);
        rangeButton.setBackgroundResource(outValue.resourceId);
        rangeButton.setText(getString(R.string.All));
        rangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRangePopup(rangeButton);
            }
        });
        rangeRow.addView(rangeButton);
        viewPdfButton = new TextView(this);
        viewPdfButton.setGravity(17);
        viewPdfButton.setTextSize(textSize + 8);
        if (darkMode) {
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        viewPdfButton.setPadding(basePadding * 6, basePadding, basePadding * 6, basePadding);
        viewPdfButton.setText(getString(R.string.MenuViewPDF));
        viewPdfButton.setClickable(true);
        viewPdfButton.setBackgroundResource(outValue.resourceId);
        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No report chosen yet: warn and stop.
                if (selectedReport.equals("")) {
                    showAlert(getString(R.string.Alert), getString(R.string.SelectReportType));
                    return;
                }
                // Stored lists begin and end with a placeholder field, hence the minus 2. Each
                // student takes four fields. For example, " ,a,b,c,d, " splits into 6 parts,
                // giving (6-2)/4 = 1. The default " , " gives 0.
                studentCount = (prefs.getString("classStudentNames" + classKey, " , ").split(",").length - 2) / 4;
                // One field per attendance date or assignment title, between the two placeholders.
                attendanceCount = prefs.getString("date" + classKey, " , ").split(",").length - 2;
                assignmentCount = prefs.getString("title" + classKey, " , ").split(",").length - 2;

                if (selectedReport.equals(getString(R.string.StudentContactReportPDF))) {
                    if (studentCount > 0) {
                        loadStudents();
                        hasAddresses = false;
                        hasContact1 = false;
                        hasContact2 = false;
                        for (int i = 0; i < studentCount; i++) {
                            // A student's profile is keyed by year plus the first name, last name
                            // and id loaded from the class list. Those arrays are read here before
                            // being overwritten from the record. The default supplies enough
                            // fields for indexes up to 24.
                            String[] info = prefs.getString("year" + currentYear + firstNames[i] + lastNames[i] + studentIds[i],
                                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
                            firstNames[i] = info[1];
                            lastNames[i] = info[2];
                            studentIds[i] = info[3];
                            studentPhones[i] = info[7];
                            studentEmails[i] = info[8];
                            studentAddresses[i] = info[9];
                            // Each column is emitted only when at least one student has data for
                            // it. That keeps the table's column count the same in every row.
                            if (!studentAddresses[i].equals("")) {
                                hasAddresses = true;
                            }
                            contact1Relation[i] = info[15];
                            contact1FirstName[i] = info[16];
                            contact1LastName[i] = info[17];
                            contact1Email[i] = info[18];
                            // Once a contact column is known to be needed, later students skip the
                            // checks.
                            if (!hasContact1) {
                                if (!contact1Relation[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1FirstName[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1LastName[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1Email[i].equals("")) {
                                    hasContact1 = true;
                                }
                            }
                            contact2Relation[i] = info[21];
                            contact2FirstName[i] = info[22];
                            contact2LastName[i] = info[23];
                            contact2Email[i] = info[24];
                            if (!hasContact2) {
                                if (!contact2Relation[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2FirstName[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2LastName[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2Email[i].equals("")) {
                                    hasContact2 = true;
                                }
                            }
                        }
                        // Characters that are not allowed in file names are replaced with "-" so
                        // the class name can be used in the path.
                        String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf";
                        File pdfFile = new File(pdfPath);
                        // Any earlier file is removed so that the listener writes a fresh PDF.
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        WebView webView = new WebView(PDFTextReports.this);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        StringBuilder html = new StringBuilder();
                        html.append(new StringBuilder().append("<html><head>")
                                .append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n")
                                .append("</head>").toString());
                        if (!isSubscribed && !isFullVersion) {
                            html.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
                        }
                        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
                        String headerText = prefs.getString("pdfHeaderText", "");
                        if (logoFile.exists()) {
                            Resources resources = getResources();
                            Bitmap logo = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
                            // Width that keeps the logo's aspect ratio at a display height of 50.
                            // For example, a 400x200 logo gives 100. The bitmap is then scaled to
                            // four times that size (400x200) and shown at 100x50, so it renders
                            // sharply.
                            int logoWidth = logo.getWidth() * 50 / logo.getHeight();
                            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] logoBytes = stream.toByteArray();
                            String logoBase64 = BaseEncoding.base64().encode(logoBytes);
                            html.append("<TABLE BORDER=\"0\">");
                            html.append("<TR><TD>");
                            html.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth
                                    + "\" height=\"" + 50 + "\"></TD>");
                            html.append("<TD><I><FONT SIZE=3>");
                            // Header lines are separated by "#!" in the stored text, and "*!"
                            // stands for a comma.
                            String[] headerLines = headerText.split("#!");
                            for (int i = 0; i < headerLines.length; i++) {
                                html.append(headerLines[i].replace("*!", ",") + "<BR>");
                            }
                            html.append("</I></TD></TR>");
                            html.append("</TABLE>");
                            html.append("<BR><BR>");
                        } else if (!headerText.equals("")) {
                            String[] headerLines = headerText.split("#!");
                            for (int i = 0; i < headerLines.length; i++) {
                                html.append(headerLines[i].replace("*!", ",") + "<BR>");
                            }
                            html.append("<BR><BR>");
                        }
                        html.append("<body style='margin:20;'>" + classNames[currentClass] + " "
                                + getString(R.string.StudentInformation) + "<BR><BR>");
                        html.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                        for (int i = 0; i < studentCount; i++) {
                            html.append("<TR>");
                            html.append("<TD><B>" + "<FONT SIZE=3>" + firstNames[i] + "&nbsp" + lastNames[i] + "</B><BR/>");
                            html.append(studentEmails[i] + "<BR/>");
                            html.append(studentPhones[i] + "</TD>");
                            if (hasAddresses) {
                                // Address lines are stored separated by "!*" and become HTML line
                                // breaks.
                                html.append("<TD>" + "<FONT SIZE=3>" + studentAddresses[i].replace("!*", "<BR/>") + "</TD>");
                            }
                            if (hasContact1) {
                                html.append("<TD>" + "<FONT SIZE=3>" + contact1Relation[i] + "<BR/>");
                                html.append(contact1FirstName[i] + "&nbsp" + contact1LastName[i] + "<BR/>");
                                html.append(contact1Email[i] + "</TD>");
                            }
                            if (hasContact2) {
                                html.append("<TD>" + "<FONT SIZE=3>" + contact2Relation[i] + "<BR/>");
                                html.append(contact2FirstName[i] + "&nbsp" + contact2LastName[i] + "<BR/>");
                                html.append(contact2Email[i] + "</TD>");
                            }
                            html.append("</TR>");
                        }
                        // There is no base URL, and the logo is inlined as base64, so the page
                        // needs no external resources.
                        webView.loadDataWithBaseURL(null, html.append("</TABLE>").toString(), "text/html", "utf-8", null);
                        // The WebView is never attached to a window, so it is given a fixed layout
                        // size. The picture listener writes the PDF once the content has been
                        // drawn.
                        webView.layout(0, 0, 1000, 1400);
                        webView.setPictureListener(new PdfPictureListener(PDFTextReports.this, webView, pdfFile));
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.ClassSnapshot))) {
                    if (studentCount > 0) {
                        loadStudents();
                        loadAttendance();
                        loadAssignments();
                        loadNotes();
                        calculateAttendance();
                        loadGrades();
                        createClassSnapshotPdf();
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.PDFAttendanceSummary))) {
                    loadStudents();
                    loadAttendance();
                    if (studentCount > 0) {
                        if (attendanceCount > 0) {
                            // A date counts when the range mode is "all" or it lies within
                            // rangeStart..rangeEnd inclusive. If none count, a
                            // no-attendance-in-range alert is shown.
                            int datesInRange = 0;
                            for (int i = 0; i < attendanceCount; i++) {
                                if (!rangeMode.equals("all")) {
                                    if (attendanceDates[i] < rangeStart || attendanceDates[i] > rangeEnd) {
                                        continue;
                                    }
                                }
                                datesInRange++;
                            }
                            if (datesInRange > 0) {
                                calculateAttendance();
                                createAttendanceSummaryPdf();
                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                            }
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.AttendanceDetailedReportPDF))) {
                    if (studentCount > 0) {
                        if (attendanceCount > 0) {
                            loadStudents();
                            loadAttendance();
                            boolean found = false;
                            int firstIndex = -1;
                            for (int i = 0; i < attendanceCount; i++) {
                                // Finds the first date on or after rangeStart. The found flag
                                // keeps the earliest match.
                                if ((rangeMode.equals("all") || attendanceDates[i] >= rangeStart) && !found) {
                                    found = true;
                                    firstIndex = i;
                                }
                            }
                            int lastIndex = -1;
                            for (int i = 0; i < attendanceCount; i++) {
                                // Finds the last date before rangeEnd. The result is one past it,
                                // and it bounds the half-open page ranges below.
                                if (rangeMode.equals("all") || attendanceDates[i] < rangeEnd) {
                                    lastIndex = i;
                                }
                            }
                            int endIndex = lastIndex + 1;
                            // For example, firstIndex 3 and lastIndex 29 give endIndex 30 and span
                            // 27. That makes one full page [3,28) and a remainder page [28,30).
                            int span = endIndex - firstIndex;
                            if (firstIndex != -1 && endIndex != -1 && span >= 1) {
                                // 25 attendance dates per page
                                pageCount = span / 25;
                                remainderCount = span % 25;
                                for (int page = 0; page < pageCount; page++) {
                                    // Each page gets start and end indexes into the attendance
                                    // arrays, with the end excluded.
                                    pageHtml[page] = buildAttendancePage(page * 25 + firstIndex, (page + 1) * 25 + firstIndex);
                                }
                                if (remainderCount > 0) {
                                    pageHtml[pageCount] = buildAttendancePage(pageCount * 25 + firstIndex, endIndex);
                                    pageCount++;
                                }
                                String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                        + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                File pdfFile = new File(pdfPath);
                                if (pdfFile.exists()) {
                                    pdfFile.delete();
                                }
                                for (int page = 0; page < pageCount; page++) {
                                    // Page files are numbered from 0 and cleared first, so the
                                    // chained builder starts with no stale pages.
                                    String pagePath = getExternalFilesDir(null) + "/PDF/DetailedAttendance" + page + ".pdf";
                                    File pageFile = new File(pagePath);
                                    if (pageFile.exists()) {
                                        pageFile.delete();
                                    }
                                }
                                // Generation starts at page 0. The method receives the page index.
                                createDetailedAttendancePdf(0);
                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                            }
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.PDFGradesSummary))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            String locale = Locale.getDefault().toString();
                            // The default grade scale depends on locale. Field 1 is the flag that
                            // says whether a scale is in use.
                            String defaultScale = locale.equals("es_MX")
                                    ? " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 "
                                    : locale.equals("pt_BR")
                                    ? " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, "
                                    : " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
                            // Only the "true"/"false" flag at field 1 is read here. The scale
                            // entries themselves are not used by this check.
                            if (prefs.getString("gradeScale" + classKey, defaultScale).split(",")[1].equals("true")) {
                                gradeScaleEnabled = true;
                            } else {
                                gradeScaleEnabled = false;
                            }
                            standardsEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                            categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
                            weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
                            // Categories are loaded only when the class uses them.
                            if (categoryEnabled) {
                                loadCategories();
                            }
                            loadStudents();
                            loadAssignments();
                            loadGrades();
                            createGradesSummaryPdf();
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.PDFAssignmentSummary))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
                            weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
                            standardsEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                            // This default is the letter scale for every locale. Only field 1 is
                            // read from it.
                            if (prefs.getString("gradeScale" + classKey,
                                    " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ")
                                    .split(",")[1].equals("true")) {
                                gradeScaleEnabled = true;
                            } else {
                                gradeScaleEnabled = false;
                            }
                            if (categoryEnabled) {
                                loadCategories();
                            }
                            loadStudents();
                            loadAssignments();
                            loadGrades();
                            boolean found = false;
                            int firstIndex = -1;
                            for (int i = 0; i < assignmentCount; i++) {
                                // The same first/last search as the attendance report, but here
                                // the end date is inclusive (<= rangeEnd).
                                if ((rangeMode.equals("all") || assignmentDates[i] >= rangeStart) && !found) {
                                    found = true;
                                    firstIndex = i;
                                }
                            }
                            int lastIndex = -1;
                            for (int i = 0; i < assignmentCount; i++) {
                                if (rangeMode.equals("all") || assignmentDates[i] <= rangeEnd) {
                                    lastIndex = i;
                                }
                            }
                            int endIndex = lastIndex + 1;
                            int span = endIndex - firstIndex;
                            if (endIndex != -1 && firstIndex != -1 && span >= 1) {
                                // 8 assignments per page
                                pageCount = span / 8;
                                remainderCount = span % 8;
                                for (int page = 0; page < pageCount; page++) {
                                    // For example, span 19 gives two full pages of 8 and a
                                    // remainder page of 3.
                                    pageHtml[page] = buildAssignmentsPage(page * 8 + firstIndex, (page + 1) * 8 + firstIndex);
                                }
                                if (remainderCount > 0) {
                                    pageHtml[pageCount] = buildAssignmentsPage(pageCount * 8 + firstIndex, endIndex);
                                    pageCount++;
                                }
                                String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                        + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                File pdfFile = new File(pdfPath);
                                if (pdfFile.exists()) {
                                    pdfFile.delete();
                                }
                                for (int page = 0; page < pageCount; page++) {
                                    // Per-page files are numbered from 0 and removed before the
                                    // chained build starts at page 0.
                                    String pagePath = getExternalFilesDir(null) + "/PDF/AllAssignments" + page + ".pdf";
                                    File pageFile = new File(pagePath);
                                    if (pageFile.exists()) {
                                        pageFile.delete();
                                    }
                                }
                                createAssignmentsPdf(0);
                            } else {
                                showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                            }
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.MissingAssignmentReport))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            loadStudents();
                            loadAssignments();
                            createMissingAssignmentsPdf();
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.StudentNotes))) {
                    if (studentCount > 0) {
                        String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf";
                        File pdfFile = new File(pdfPath);
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        for (int i = 0; i < studentCount; i++) {
                            // Per-student files are named by the student's index and cleared
                            // before regeneration.
                            String studentPath = getExternalFilesDir(null) + "/PDF/" + i + ".pdf";
                            File studentFile = new File(studentPath);
                            if (studentFile.exists()) {
                                studentFile.delete();
                            }
                        }
                        loadStudents();
                        loadNotes();
                        for (int i = 0; i < studentCount; i++) {
                            // A student is marked true when any note falls within the inclusive
                            // range, or when the mode is "all" and the student has at least one
                            // note.
                            notesInRange[i] = false;
                            for (int note = 0; note < noteCounts[i]; note++) {
                                if (!rangeMode.equals("all")) {
                                    if (noteDates[i][note] < rangeStart || noteDates[i][note] > rangeEnd) {
                                        continue;
                                    }
                                }
                                notesInRange[i] = true;
                            }
                        }
                        createStudentNotesPdf(0);
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (selectedReport.equals(getString(R.string.PDFBirthdays))) {
                    if (studentCount > 0) {
                        loadStudents();
                        for (int i = 0; i < studentCount; i++) {
                            String[] info = prefs.getString("year" + currentYear + firstNames[i] + lastNames[i] + studentIds[i],
                                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
                            // Field 29 is read only when the record has more than 30 fields.
                            // Otherwise the birthday is left blank.
                            if (info.length > 30) {
                                birthdays[i] = info[29];
                            } else {
                                birthdays[i] = "";
                            }
                        }
                        createBirthdayPdf();
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
            }
        });
        // The date header and range button start hidden (8 means GONE).
        dateHeader.setVisibility(8);
        rangeButton.setVisibility(8);
        LinearLayout viewPdfRow = new LinearLayout(this);
        viewPdfRow.setGravity(17);
        viewPdfRow.setPadding(basePadding, basePadding, basePadding, basePadding * 4);
        viewPdfRow.addView(viewPdfButton);
        TextView substituteButton = new TextView(this);
        substituteButton.setGravity(17);
        substituteButton.setWidth(linkWidth);
        substituteButton.setTextSize(textSize + 8);
        if (darkMode) {
            substituteButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            substituteButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        substituteButton.setPadding(basePadding, basePadding * 2, basePadding, basePadding * 2);
        substituteButton.setText(getString(R.string.SubstituteDocuments));
        substituteButton.setBackgroundResource(outValue.resourceId);
        substituteButton.setClickable(true);
        substituteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes on the current selection and display settings to the substitute documents
                // screen.
                Intent intent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });
        LinearLayout divider = new LinearLayout(this);
        divider.setBackgroundResource(2131230812);
        int spacerHeight = (int) (scale * 20.0F);
        TextView spacer = new TextView(this);
        spacer.setText(" ");
        spacer.setHeight(spacerHeight);
        GradientDrawable noticeBackground = new GradientDrawable();
        noticeBackground.setCornerRadius(20.0F);
        if (darkMode) {
            noticeBackground.setColor(Color.rgb(180, 180, 180));
        } else {
            noticeBackground.setColor(Color.rgb(120, 120, 120));
        }
        TextView subscriptionNotice = new TextView(this);
        subscriptionNotice.setPadding(basePadding * 4, basePadding * 4, basePadding * 4, basePadding * 4);
        subscriptionNotice.setTextSize(16.0F);
        subscriptionNotice.setBackground(noticeBackground);
        subscriptionNotice.setTextColor(-1);
        subscriptionNotice.setText(getString(R.string.PDFReportsFor) + " " + classNames[currentClass] + " "
                + getString(R.string.ActivateSubscriptionForPDFReports));
        optionsLayout.addView(termHeader);
        optionsLayout.addView(termClassRow);
        optionsLayout.addView(reportHeader);
        optionsLayout.addView(reportRow);
        optionsLayout.addView(dateHeader);
        optionsLayout.addView(rangeRow);
        contentLayout.addView(optionsLayout);
        contentLayout.addView(spacer);
        contentLayout.addView(viewPdfRow);
        // The subscription notice is added only when there is neither a subscription nor the full
        // version.
        if (!isSubscribed && !isFullVersion) {
            contentLayout.addView(subscriptionNotice);
        }
        contentLayout.addView(divider);
        contentLayout.addView(substituteButton);
        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }
}
