/*
 * Shows and edits one student's progress report and turns it into PDF and email. onCreate reads
 * the launch extras and saved settings, then updateReportData parses the comma-separated
 * preference records into the parallel arrays and counts below, and updateReportViews builds the
 * on-screen rows from those arrays, filtered by the inclusive date range. Edits made in dialogs go
 * back through listeners that update the arrays, save and redraw rows by position. For output,
 * buildReportHtml reads the records again for any class and student key, loadReportHtml renders
 * the HTML off screen, and a picture listener hands the rendered view to PdfExporter; the bulk
 * email path chains updateReport and EmailReportTask one student at a time.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import android.print.PdfExporter;
import app.ui.listeners.AttendanceMenuListener;
import app.ui.listeners.CommentSaveListener;
import app.ui.listeners.DatePickerFragment3;
import app.ui.listeners.DecimalCommaWatcher;
import app.ui.listeners.EmailReportListener;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.MultiChoiceListener;
import app.ui.listeners.MultiChoiceSelectionListener;
import app.ui.listeners.NoOpDialogClickListener;
import app.ui.listeners.OpenHeaderSettingsListener;
import app.ui.listeners.PdfViewerInstallListener;
import app.ui.listeners.ProgressReportAddListener;
import app.ui.listeners.ProgressReportCancelListener;
import app.ui.listeners.ProgressReportCancelListener2;
import app.ui.listeners.ProgressReportDeleteListener;
import app.ui.listeners.ProgressReportDialogListener;
import app.ui.listeners.ProgressReportEmailListener;
import app.ui.listeners.ProgressReportEmailOptionsListener;
import app.ui.listeners.ProgressReportEmptyDialogListener;
import app.ui.listeners.ProgressReportEmptyListener;
import app.ui.listeners.ProgressReportEndDateListener;
import app.ui.listeners.ProgressReportHideKeyboardListener;
import app.ui.listeners.ProgressReportMenuListener;
import app.ui.listeners.ProgressReportMenuListener2;
import app.ui.listeners.ProgressReportNoOpListener;
import app.ui.listeners.ProgressReportNoOpListener3;
import app.ui.listeners.ProgressReportNoteListener;
import app.ui.listeners.ProgressReportOptionsListener;
import app.ui.listeners.ProgressReportSaveClickListener;
import app.ui.listeners.ProgressReportStartDateClickListener;
import app.ui.listeners.ProgressValuePopupListener;
import app.ui.listeners.ReportDateRangeListener;
import app.ui.listeners.ReportDismissKeyboardListener;
import app.ui.listeners.ReportNoOpListener;
import app.ui.listeners.ReportRecipientListener;
import app.ui.listeners.ResultCallback;
import app.util.TextBuilders;

/**
 * One student's progress report for one class: attendance, assignment scores and comments, and
 * behaviour notes within a date range, with PDF export and email. The class key is
 * year*10000 + term*100 + class and the student key is first + last + id.
 */
public class ProgressReport extends AppCompatActivity {

    // DatePickerFragment3 keeps its target in a static DateSelection, so only one picker is open at
    // a time.
    public interface DateSelection {
    }

    /**
     * Target handed to DatePickerFragment3 through its static field; a fresh one is made for each
     * picker so a flag left over from an earlier pick doesn't block the new one.
     */
    public static class DateSelectionHandler implements DateSelection {
        /**
         * Gives the picker's callbacks a way back to this activity without holding it in a static
         * of its own.
         */
        public ProgressReport report;
        // The picker may report a date more than once; only the first one is applied.
        public boolean handled = false;
    }

    /**
     * The "UserDB" store that holds every record read here; prefsEditor is made once from it and
     * reused for all writes.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Display density from the caller; pixel sizes below are dp values times this, e.g. with scale
     * 2.0 a padding of 5 becomes 10 px.
     */
    public float scale;
    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public String mode;
    public int padding;
    public int textSize = 15;
    /**
     * Capacity of every per-student and per-date array; counts parsed from preferences are used
     * directly as loop bounds over these arrays.
     */
    public int maxEntries = 200;
    public int maxNotes = 1000;

    public int currentYear, currentTerm;
    // Position of the class in its term (extra "currentClass") and its storage key
    public int classIndex;
    /**
     * year * 10000 + term * 100 + class position, e.g. year 3, term 1, class 4 gives 30104; every
     * class record key ends with it.
     */
    public int classKey;
    public int classCount;
    public String[] classNames = new String[20];

    // Position of the student in the class list (extra "currentStudent") and its storage key
    public int studentIndex;
    /**
     * Concatenation of first name, last name and id with no separator; records for this student in
     * this class are keyed by record name + classKey + studentKey.
     */
    public String studentKey;
    public int studentCount;
    /**
     * The name, id and contact arrays are parallel and indexed by the student's position in the
     * class list, filled up to studentCount.
     */
    public String[] firstNames = new String[maxEntries];
    public String[] lastNames = new String[maxEntries];
    public String[] studentIds = new String[maxEntries];
    public String[] studentContacts = new String[maxEntries];
    public String[] parent1Contacts = new String[maxEntries];
    public String[] parent2Contacts = new String[maxEntries];
    public String[] advisorContacts = new String[maxEntries];

    /**
     * Fixed attendance codes as stored in records; symbols, labels and colours share these indexes
     * 0 to 11.
     */
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] attendanceSymbols = new String[12];
    public String[] attendanceLabels = new String[12];
    public int[] attendanceColors = new int[12];
    /**
     * Eighteen colours that attendance codes refer to by index through the "attendanceColorInt"
     * setting.
     */
    public int[] colorPalette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
            Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
            Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
            Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
            Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public int attendanceCount;
    /**
     * Parallel arrays indexed by the class's date position, filled up to attendanceCount; views
     * are null for dates outside the range.
     */
    public long[] attendanceDates = new long[maxEntries];
    public String[] attendanceValues = new String[maxEntries];
    public TextView[] attendanceViews = new TextView[maxEntries];

    // Assignments: scores ("as") and comments ("assignmentCom") of this student, titles, dates
    // and points through gradeCalculator
    public GradeCalculator gradeCalculator = new GradeCalculator();
    public int itemCount;
    /**
     * The student's score values by assignment position, copied from
     * gradeCalculator.studentScores; comments is parallel to it.
     */
    public String[] selectedOptions = new String[maxEntries];
    public String[] comments = new String[maxEntries];
    /**
     * Null for assignments outside the date range, which updateCell relies on to skip them.
     */
    public TextView[] scoreViews = new TextView[maxEntries];
    public TextView[] commentViews = new TextView[maxEntries];
    public int valueCount;
    /**
     * Names of custom grade values from gradeCalculator, filled up to valueCount.
     */
    public String[] valueLabels = new String[30];

    // Notes ("sNotes"): time in ms, text ("*!" for commas, "|" for line breaks), type P, N or ""
    public int noteCount;
    /**
     * Parallel note arrays filled up to noteCount; a new note is written at index noteCount before
     * the count grows.
     */
    public long[] noteTimestamps = new long[maxNotes];
    public String[] noteTexts = new String[maxNotes];
    public String[] noteTypes = new String[maxNotes];
    /**
     * Index of the note an edit or date change from a note menu applies to.
     */
    public int currentNoteIndex;

    public String dateRangeText;
    /**
     * Inclusive bounds in ms that every section filters by; 0 and Long.MAX_VALUE mean no limit.
     */
    public long reportStartDate, reportEndDate;
    /**
     * Working copies shown and changed in the date range dialog before OK applies them.
     */
    public long customStartDate, customEndDate;
    /**
     * Which end of the range the open date picker sets.
     */
    public String dateTarget = "";
    public Calendar calendar = Calendar.getInstance();

    /**
     * Section switches of the PDF report, loaded from preferences in onCreate and edited in
     * showReportOptions.
     */
    public boolean includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments, includeCharts, includeStudentNotes;

    public ScrollView mainScroll;
    public LinearLayout attendanceLayout, assignmentsLayout, notesLayout;
    public TextView attendanceHeader, assignmentsHeader, notesHeader, noNotesView;
    public TextView dateRangeView, startDateText, endDateText, summaryLabel;
    // Progress text of the "email all reports" dialog
    public TextView summaryView;

    /**
     * The off-screen view of the report being rendered; each loadReportHtml replaces it and the
     * picture listeners print whichever one is current.
     */
    public WebView reportWebView;
    public boolean useGoogleDocs;
    public String gmailAccountName;
    /**
     * Built in showEmailAllDialog for the chosen account and used by EmailReportTask to send.
     */
    public Gmail gmailService;
    // Students whose report email failed during the current bulk run
    private final StringBuilder failedReports = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        // Every value comes from the launching intent, so extras must be present with these keys.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        classIndex = extras.getInt("currentClass");
        studentIndex = extras.getInt("currentStudent");
        studentKey = extras.getString("studentString");
        mode = extras.getString("mode");

        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Phones are held in portrait; only the two tablet device types may rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        padding = (int) (5 * scale);

        includeHeader = prefs.getBoolean("reportIncludeHeader", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", true);
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", true);

        // "Custom" uses the saved range; anything else shows every date.
        dateRangeText = prefs.getString("dateRangeString", "All");
        if (dateRangeText.equals("Custom")) {
            reportStartDate = prefs.getLong("reportStartDate", 0);
            reportEndDate = prefs.getLong("reportEndDate", Long.MAX_VALUE);
        } else {
            reportStartDate = 0;
            reportEndDate = Long.MAX_VALUE;
        }

        // Stored lists start with a placeholder entry, so code i reads entry i + 1; a missing
        // symbol becomes "" and a missing label falls back to the symbol.
        String[] symbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] labels = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        String[] colorIndexes = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = symbols.length > i + 1 ? symbols[i + 1] : "";
            attendanceLabels[i] = labels.length > i + 1 ? labels[i + 1] : attendanceSymbols[i];
            // Each of the 12 codes looks up its colour by palette index, e.g. the default's first
            // entry 8 gives the green Color.rgb(61, 142, 37) for "P".
            attendanceColors[i] = colorPalette[Integer.parseInt(colorIndexes[i])];
        }

        // Must run before the toolbar, which reads the student's name and the class name from the
        // arrays it fills.
        updateReportData();

        LinearLayout globalLayout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        if (darkMode)
            globalLayout.setBackgroundColor(Color.BLACK);
        else
            globalLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.LTGRAY);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setSubtitleTextColor(Color.GRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        // Title and subtitle come from the arrays by the positions passed in the extras.
        getSupportActionBar().setTitle(firstNames[studentIndex] + " " + lastNames[studentIndex]);
        getSupportActionBar().setSubtitle(classNames[classIndex]);
        globalLayout.addView(toolbar);

        if (!darkMode) {
            // Adds the light status bar flag to the current flags so dark icons show on the light
            // bar without clearing other flags.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        mainScroll = new ScrollView(this);
        LinearLayout content = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        content.setPadding(padding * 3, padding, padding * 3, padding * 6);

        // Tapping the range line opens the range dialog, whose OK and All buttons reload data and
        // rebuild the sections.
        dateRangeView = buildText(textSize, Color.rgb(15, 115, 198));
        dateRangeView.setPadding(0, padding, 0, padding);
        dateRangeView.setText(formatDateRange());
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangeDialog();
            }
        });
        content.addView(dateRangeView);

        summaryLabel = buildText(textSize + 1, 0);
        summaryLabel.setPadding(0, padding, 0, padding * 2);
        content.addView(summaryLabel);

        attendanceHeader = buildHeader(getString(R.string.Attendance));
        content.addView(attendanceHeader);
        attendanceLayout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        content.addView(attendanceLayout);

        assignmentsHeader = buildHeader(getString(R.string.Assignments));
        content.addView(assignmentsHeader);
        assignmentsLayout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        content.addView(assignmentsLayout);

        LinearLayout notesTitleRow = TextBuilders.createOrientedLayout(this, LinearLayout.HORIZONTAL);
        notesTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        notesHeader = buildHeader(getString(R.string.StudentNotes));
        // Kept final so the click handler can anchor the note menu to this icon.
        final ImageView addNoteIcon = new ImageView(this);
        addNoteIcon.setImageResource(R.drawable.vector_add);
        addNoteIcon.setPadding(padding * 2, padding * 3, padding, 0);
        addNoteIcon.setColorFilter(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        addNoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteOptions(addNoteIcon);
            }
        });
        notesTitleRow.addView(notesHeader);
        notesTitleRow.addView(addNoteIcon);
        content.addView(notesTitleRow);
        // Shown instead of notesLayout when there are no notes; updateReportViews and editReport
        // switch between the two.
        noNotesView = buildText(textSize, Color.GRAY);
        noNotesView.setText(getString(R.string.NoStudentNotesAvailable));
        content.addView(noNotesView);
        notesLayout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        content.addView(notesLayout);

        mainScroll.addView(content);
        globalLayout.addView(mainScroll);
        setContentView(globalLayout);

        // Fills the empty section layouts just added; it needs them to exist, so it comes after
        // setContentView.
        updateReportViews();

        // The seating chart opens the report on its notes, the main screen on the section it shows.
        final View section = "Notes".equals(mode) ? notesTitleRow : "Assignments".equals(mode) ? assignmentsHeader : attendanceHeader;
        // Posted so it runs after layout, when section.getTop() has its real value; run at once it
        // would scroll to 0.
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                mainScroll.scrollTo(0, section.getTop());
            }
        });
    }

    /**
     * A colour of 0 means "use the theme's default text colour", so fully transparent black can't
     * be asked for.
     */
    public TextView buildText(int size, int color) {
        TextView t = new TextView(this);
        t.setTextSize(size);
        if (color != 0)
            t.setTextColor(color);
        else if (darkMode)
            t.setTextColor(Color.rgb(220, 220, 220));
        else
            t.setTextColor(Color.rgb(60, 60, 60));
        return t;
    }

    public TextView buildHeader(String title) {
        TextView t = buildText(textSize + 3, 0);
        t.setTypeface(null, Typeface.BOLD);
        t.setPadding(0, padding * 3, 0, padding);
        t.setText(title);
        return t;
    }

    /**
     * For example "12.5" gives 12500 and "1500" gives 1500; text that doesn't parse gives 0, which
     * falls inside any range starting at 0.
     */
    public static long parseDate(String value) {
        // A value with a decimal point is in seconds, otherwise in milliseconds.
        try {
            if (value.contains("."))
                return (long) (Double.parseDouble(value) * 1000);
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns "" for an index past the end, e.g. field(new String[]{" ", "a"}, 5) is "", so short
     * student records don't throw.
     */
    public static String field(String[] record, int index) {
        return record.length > index ? record[index] : "";
    }

    /**
     * Both ends are inclusive, so a date equal to reportEndDate is still shown.
     */
    public boolean inRange(long date) {
        return date >= reportStartDate && date <= reportEndDate;
    }

    /**
     * Any setting other than "Custom" is shown as all dates, matching how onCreate sets the range.
     */
    public String formatDateRange() {
        if (!dateRangeText.equals("Custom"))
            return getString(R.string.DateRange) + ": " + getString(R.string.All);
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        return format.format(new Date(reportStartDate)) + " - " + format.format(new Date(reportEndDate));
    }

    /**
     * Loads the class, its students and this student's attendance, scores, comments and notes.
     */
    public void updateReportData() {
        // Recomputed here so a reload after changing currentTerm or classIndex reads the right
        // records.
        classKey = currentYear * 10000 + currentTerm * 100 + classIndex;
        classCount = prefs.getInt("visibleClasses", 10);

        // Class names saved with "*!" in place of commas; a blank or missing slot is shown as the
        // period word plus its 1-based number.
        String[] names = TextBuilders.getSplitString("cn", currentYear * 100 + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < 20; i++) {
            if (names.length > i + 1 && !names[i + 1].equals(""))
                classNames[i] = names[i + 1].replace("*!", ",");
            else
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
        }

        String[] advisors = prefs.getString("advisors", " , ").split(",");
        // The list is " ,first,last,id,x,…, " with four fields per student; e.g. one student
        // splits to 6 entries, so (6 - 2) / 4 = 1.
        String[] students = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        studentCount = (students.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = students[4 * i + 1];
            lastNames[i] = students[4 * i + 2];
            studentIds[i] = students[4 * i + 3];
            // Student record fields: 8 email, 10 advisor, 18 parent 1 email, 24 parent 2 email
            String[] record = prefs.getString("year" + currentYear + firstNames[i] + lastNames[i] + studentIds[i], " , ").split(",");
            studentContacts[i] = field(record, 8);
            parent1Contacts[i] = field(record, 18);
            parent2Contacts[i] = field(record, 24);
            advisorContacts[i] = "";
            // The advisors list also holds four fields per entry; an entry's second field is
            // matched to the student's advisor field and its fourth field becomes the contact,
            // with a later match winning.
            for (int j = 0; j < (advisors.length - 2) / 4; j++) {
                if (!field(record, 10).equals("") && advisors[4 * j + 1].equals(field(record, 10)))
                    advisorContacts[i] = field(advisors, 4 * j + 3);
            }
        }

        String[] dates = prefs.getString("date" + classKey, " , ").split(",");
        // The dates record " ,d1,d2, " splits to n + 2 entries, so n = length - 2.
        attendanceCount = dates.length - 2;
        String[] marks = prefs.getString("attendance" + classKey + studentKey, " , ").split(",");
        for (int i = 0; i < attendanceCount; i++) {
            attendanceDates[i] = parseDate(dates[i + 1]);
            // A mark exists for date i only while entry i + 1 isn't the trailing placeholder,
            // hence the length > i + 2 test; shorter mark lists leave later dates blank.
            attendanceValues[i] = marks.length > i + 2 ? marks[i + 1] : "";
        }

        // Called for its side effects here: it fills the calculator's assignment arrays and counts
        // for this student and range, which the lines below copy.
        gradeCalculator.getAverage(this, studentKey, classKey, reportStartDate, reportEndDate);
        itemCount = gradeCalculator.assignmentCount;
        String[] comment = prefs.getString("assignmentCom" + classKey + studentKey, " , ").split(",");
        for (int i = 0; i < itemCount; i++) {
            selectedOptions[i] = gradeCalculator.studentScores[i];
            // Same length rule as the marks, so assignments newer than the comments record get "".
            comments[i] = comment.length > i + 2 ? comment[i + 1] : "";
        }
        valueCount = gradeCalculator.customGradeCount;
        for (int i = 0; i < valueCount; i++)
            valueLabels[i] = gradeCalculator.customGradeNames[i];

        String[] notes = prefs.getString("sNotes" + classKey + studentKey, " , ").split(",");
        // Three fields per note, time, text and type, so " ,t,x,P, " splits to 5 entries and gives
        // (5 - 2) / 3 = 1 note.
        noteCount = (notes.length - 2) / 3;
        for (int i = 0; i < noteCount; i++) {
            noteTimestamps[i] = parseDate(notes[3 * i + 1]);
            noteTexts[i] = notes[3 * i + 2];
            noteTypes[i] = notes[3 * i + 3];
        }
    }

    /**
     * Rebuilds all three sections from the arrays; the empty state follows noteCount, not how many
     * notes fall in the range.
     */
    public void updateReportViews() {
        refreshAttendance();
        refreshScores();
        refreshNotes();
        if (noteCount == 0)
            showEmptyState();
        else
            showNoteList();
        updateSummary();
    }

    public CharSequence buildSummary() {
        // The average is recomputed for the current range; -1 means there is nothing to average.
        float average = gradeCalculator.getAverage(this, studentKey, classKey, reportStartDate, reportEndDate);
        StringBuilder summary = new StringBuilder();
        TextBuilders.appendReportString(this, R.string.Grade, summary, ": ");
        // Standards grading shows only the value; points grading adds "%" and the letter grade
        // from the class's scale.
        if (average == -1)
            summary.append("N/A");
        else if (gradeCalculator.standardEnabled)
            summary.append(gradeCalculator.formatScore((double) average));
        else
            summary.append(gradeCalculator.formatScore((double) average)).append("%  ").append(gradeCalculator.getLetterGrade(this, average, classKey));
        // Counts only in-range dates per code and lists codes with a count above zero, e.g. three
        // "UA" dates add a line "label: 3".
        for (int c = 0; c < 12; c++) {
            int count = 0;
            for (int i = 0; i < attendanceCount; i++) {
                if (inRange(attendanceDates[i]) && attendanceValues[i].equals(attendanceCodes[c]))
                    count++;
            }
            if (count > 0)
                summary.append("\n").append(attendanceLabels[c]).append(": ").append(count);
        }
        return summary;
    }

    public void updateSummary() {
        summaryLabel.setText(buildSummary());
    }

    //--------------------------------
    //  Attendance
    //--------------------------------
    public void refreshAttendance() {
        attendanceLayout.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        int shown = 0;
        for (int i = 0; i < attendanceCount; i++) {
            attendanceViews[i] = null;
            // Out-of-range dates keep a null view and no row, so positions still match the
            // attendance arrays.
            if (!inRange(attendanceDates[i]))
                continue;
            LinearLayout row = TextBuilders.createOrientedLayout(this, LinearLayout.HORIZONTAL);
            row.setPadding(padding * 2, padding, 0, padding);
            TextView dateView = buildText(textSize, 0);
            dateView.setWidth((int) (170 * scale));
            dateView.setText(format.format(new Date(attendanceDates[i])));
            attendanceViews[i] = buildText(textSize, 0);
            attendanceViews[i].setTypeface(null, Typeface.BOLD);
            // A mark that matches no code, including blank, shows "-" in the default colour.
            attendanceViews[i].setText("-");
            for (int c = 0; c < 12; c++) {
                if (attendanceValues[i].equals(attendanceCodes[c])) {
                    attendanceViews[i].setText(attendanceLabels[c]);
                    attendanceViews[i].setTextColor(attendanceColors[c]);
                }
            }
            // Captured copy of the loop index for the click handler, since i itself can't be used
            // there.
            final int index = i;
            attendanceViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttendanceMenu(v, index);
                }
            });
            row.addView(dateView);
            row.addView(attendanceViews[i]);
            attendanceLayout.addView(row);
            shown++;
        }
        // When no date falls in the range, one grey line stands in for the table.
        if (shown == 0) {
            TextView none = buildText(textSize, Color.GRAY);
            none.setText(getString(R.string.NoAttendanceInDateRange));
            attendanceLayout.addView(none);
        }
    }

    /**
     * Lists only codes with a non-empty symbol; AttendanceMenuListener gets the row position and
     * maps the chosen item back through options and colors.
     */
    public void showAttendanceMenu(View view, int row) {
        int symbolCount = 0;
        for (int c = 0; c < 12; c++) {
            if (!attendanceSymbols[c].equals(""))
                symbolCount++;
        }
        // Item ids index the codes and colours handed to the listener.
        String[] options = new String[symbolCount];
        int[] colors = new int[symbolCount];
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Item id is the position in options, not the code index, e.g. with symbols only at codes
        // 0 and 2 the ids 0 and 1 mean "P" and "TU".
        int count = 0;
        for (int c = 0; c < 12; c++) {
            if (!attendanceSymbols[c].equals("")) {
                options[count] = attendanceCodes[c];
                colors[count] = attendanceColors[c];
                popupMenu.getMenu().add(Menu.NONE, count, Menu.NONE, "(" + attendanceSymbols[c] + ") " + attendanceLabels[c]);
                count++;
            }
        }
        popupMenu.setOnMenuItemClickListener(new AttendanceMenuListener(this, options, row, colors));
        popupMenu.show();
    }

    //--------------------------------
    //  Assignments
    //--------------------------------
    public void refreshScores() {
        // Rebuilt from the calculator's arrays filled by the last getAverage call, so it must
        // follow updateReportData.
        assignmentsLayout.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        int shown = 0;
        for (int i = 0; i < itemCount; i++) {
            scoreViews[i] = null;
            commentViews[i] = null;
            // Out-of-range assignments keep null views, which makes updateCell return early for
            // them.
            if (!inRange(gradeCalculator.assignmentDates[i]))
                continue;
            LinearLayout row = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
            row.setPadding(padding * 2, padding, 0, padding);
            LinearLayout line = TextBuilders.createOrientedLayout(this, LinearLayout.HORIZONTAL);
            TextView titleView = buildText(textSize, 0);
            titleView.setWidth((int) (170 * scale));
            titleView.setText(gradeCalculator.assignmentNames[i].replace("*!", ",") + "\n"
                    + format.format(new Date(gradeCalculator.assignmentDates[i])));
            scoreViews[i] = buildText(textSize + 1, 0);
            scoreViews[i].setTypeface(null, Typeface.BOLD);
            final int index = i;
            scoreViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grading mode decides the editor: standards pick from a list, points open
                    // the score dialog.
                    if (gradeCalculator.standardEnabled)
                        showGradeMenu(v, index);
                    else
                        showScoreEditor(index);
                }
            });
            line.addView(titleView);
            line.addView(scoreViews[i]);
            // Runs after scoreViews[i] exists so the score text and colour are set right away.
            updateCell(i);

            commentViews[i] = buildText(textSize - 1, 0);
            commentViews[i].setPadding(padding * 2, 0, 0, 0);
            // An empty comment shows a light italic prompt that still opens the editor when
            // tapped.
            if (comments[i].equals("")) {
                commentViews[i].setText(getString(R.string.AddComments));
                commentViews[i].setTypeface(null, Typeface.ITALIC);
                commentViews[i].setTextColor(Color.rgb(180, 180, 180));
            } else {
                commentViews[i].setText(comments[i].replace("*!", ","));
                commentViews[i].setTextColor(Color.rgb(100, 100, 100));
            }
            commentViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentEditor(index);
                }
            });
            row.addView(line);
            row.addView(commentViews[i]);
            assignmentsLayout.addView(row);
            shown++;
        }
        if (shown == 0) {
            TextView none = buildText(textSize, Color.GRAY);
            none.setText(getString(R.string.NoAssignmentsInDateRange));
            assignmentsLayout.addView(none);
        }
    }

    /**
     * Shows the display score over the assignment's max points, coloured by the calculator;
     * skipped for rows not on screen.
     */
    public void updateCell(int index) {
        if (scoreViews[index] == null)
            return;
        scoreViews[index].setText(gradeCalculator.getDisplayScore(this, selectedOptions[index], classKey) + " / "
                + gradeCalculator.formatScore((double) gradeCalculator.assignmentMaxPoints[index]));
        scoreViews[index].setTextColor(gradeCalculator.getScoreColor(this, selectedOptions[index], (int) gradeCalculator.assignmentMaxPoints[index], classKey));
    }

    // Under standards grading a score is picked from the standard names, stored as "S" + slot.
    public void showGradeMenu(View view, int index) {
        // Only up to five standard names are counted; the label and value arrays get four extra
        // slots for the fixed entries.
        int standardCount = 0;
        for (int i = 0; i < 5; i++) {
            if (!gradeCalculator.standardNames[i].equals(""))
                standardCount++;
        }
        String[] menuLabels = new String[standardCount + 4];
        String[] menuValues = new String[standardCount + 4];
        int count = 0;
        // Value keeps the slot number, e.g. names only in slots 1 and 3 give values "S1" and "S3"
        // at menu ids 0 and 1.
        for (int i = 0; i < 5; i++) {
            if (gradeCalculator.standardNames[i].equals(""))
                continue;
            menuLabels[count] = gradeCalculator.standardNames[i];
            menuValues[count] = "S" + (i + 1);
            count++;
        }
        menuLabels[count] = getString(R.string.MissingValue);
        menuValues[count++] = "MISSING";
        menuLabels[count] = getString(R.string.AbsentValue);
        menuValues[count++] = "ABSENT";
        menuLabels[count] = getString(R.string.ExemptValue);
        menuValues[count++] = "EXEMPT";
        menuLabels[count] = getString(R.string.EmptyValue);
        // The last entry stores "" so picking it clears the score.
        menuValues[count] = "";
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Menu id i is the index into menuValues that ProgressReportMenuListener reads.
        for (int i = 0; i < menuLabels.length; i++)
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuLabels[i]);
        popupMenu.setOnMenuItemClickListener(new ProgressReportMenuListener(this, index, menuValues));
        popupMenu.show();
    }

    public void showScoreEditor(int index) {
        LinearLayout frame = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        frame.setPadding(padding * 4, padding * 3, padding * 4, padding);

        TextView title = buildText(textSize + 1, 0);
        title.setText(gradeCalculator.assignmentNames[index].replace("*!", ","));
        frame.addView(title);

        LinearLayout scoreRow = TextBuilders.createOrientedLayout(this, LinearLayout.HORIZONTAL);
        scoreRow.setGravity(Gravity.CENTER_VERTICAL);
        EditText scoreInput = new EditText(this);
        scoreInput.setWidth((int) (120 * scale));
        scoreInput.setHint(getString(R.string.Points));
        scoreInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        scoreInput.setText(gradeCalculator.getDisplayScore(this, selectedOptions[index], classKey));
        // A decimal watcher is attached only where the locale writes decimals with a comma.
        if (String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()).equals(","))
            scoreInput.addTextChangedListener(new DecimalCommaWatcher(this, scoreInput));
        TextView maxPoints = buildText(textSize, 0);
        maxPoints.setText(" / " + gradeCalculator.formatScore((double) gradeCalculator.assignmentMaxPoints[index]));
        ImageView moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.vector_more_dots_h);
        moreButton.setPadding(padding * 2, padding, padding, padding);
        moreButton.setOnClickListener(new ProgressValuePopupListener(this, moreButton, scoreInput));
        scoreRow.addView(scoreInput);
        scoreRow.addView(maxPoints);
        scoreRow.addView(moreButton);
        frame.addView(scoreRow);

        EditText commentInput = new EditText(this);
        commentInput.setHint(getString(R.string.Comments));
        commentInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Stored comments use "*!" for commas; they are turned back for editing, and the save
        // listener gets the text as typed.
        commentInput.setText(comments[index].replace("*!", ","));
        frame.addView(commentInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(frame);
        // Not cancellable, so the dialog ends only through Save or Cancel, whose listeners deal
        // with the keyboard.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Save), new ProgressReportSaveClickListener(this, scoreInput, index, commentInput));
        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportHideKeyboardListener(this, scoreInput));
        builder.show();
        // Set after show so the existing score is selected when the field takes focus and can be
        // typed over.
        scoreInput.setSelectAllOnFocus(true);
        scoreInput.requestFocus();
    }

    public void showCommentEditor(int index) {
        LinearLayout layout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding, padding * 4, padding);
        EditText input = new EditText(this);
        input.setHint(getString(R.string.Comments));
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        input.setText(comments[index].replace("*!", ","));
        layout.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EditComment));
        builder.setView(layout);
        builder.setCancelable(false);
        // The listener receives the position, so it can update comments and commentViews at the
        // same index.
        builder.setPositiveButton(getString(R.string.Save), new CommentSaveListener(this, input, index));
        builder.setNegativeButton(getString(R.string.Cancel), new ReportDismissKeyboardListener(this, input));
        builder.show();
        input.requestFocus();
    }

    //--------------------------------
    //  Notes
    //--------------------------------
    public void refreshNotes() {
        // Notes out of range get no card; index still names the note's position in the arrays for
        // the menu listener.
        notesLayout.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        for (int i = 0; i < noteCount; i++) {
            if (!inRange(noteTimestamps[i]))
                continue;
            LinearLayout card = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
            card.setPadding(padding * 2, padding, 0, padding);
            LinearLayout line = TextBuilders.createOrientedLayout(this, LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            TextView dateView = buildText(textSize - 1, Color.GRAY);
            // Type "P" or "N" adds its label after the date; any other type adds nothing.
            String type = "";
            if (noteTypes[i].equals("P")) {
                type = "  " + getString(R.string.Positive);
            } else if (noteTypes[i].equals("N")) {
                type = "  " + getString(R.string.NeedsImprovement);
            }
            dateView.setText(format.format(new Date(noteTimestamps[i])) + type);
            dateView.setWidth((int) (250 * scale));
            final ImageView more = new ImageView(this);
            more.setImageResource(R.drawable.vector_more_vert);
            more.setColorFilter(darkMode ? getColor(R.color.ToolBarColorDark) : getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            final int index = i;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(ProgressReport.this, more);
                    popup.getMenu().add(0, 0, 0, getString(R.string.EditDate));
                    popup.getMenu().add(0, 1, 0, getString(R.string.Edit));
                    popup.getMenu().add(0, 2, 0, getString(R.string.Delete));
                    // Ids 0, 1, 2 are edit date, edit and delete for the note at index.
                    popup.setOnMenuItemClickListener(new ProgressReportMenuListener2(ProgressReport.this, index));
                    popup.show();
                }
            });
            line.addView(dateView);
            line.addView(more);
            // Positive and needs-improvement notes take their own colours; others use the default
            // text colour.
            TextView text = buildText(textSize, noteTypes[i].equals("P") ? getColor(R.color.PColor) : noteTypes[i].equals("N") ? getColor(R.color.UAColor) : 0);
            text.setText(noteTexts[i].replace("*!", ",").replace("|", "\n"));
            card.addView(line);
            card.addView(text);
            notesLayout.addView(card);
        }
    }

    public void showNoteList() {
        noNotesView.setVisibility(View.GONE);
        notesLayout.setVisibility(View.VISIBLE);
    }

    public void showEmptyState() {
        noNotesView.setVisibility(View.VISIBLE);
        notesLayout.setVisibility(View.GONE);
    }

    public void saveNotes() {
        // Rebuilds the whole notes record from the arrays, starting with the " ," placeholder and
        // ending with " ", in the time, text, type order updateReportData reads.
        StringBuilder entry = TextBuilders.newBuilderWith(" ,");
        for (int i = 0; i < noteCount; i++) {
            TextBuilders.appendFour(entry, noteTimestamps[i] + ",", noteTexts[i] + ",", noteTypes[i], ",");
        }
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("sNotes").append(classKey), studentKey, prefsEditor, entry.append(" ").toString());
        // commit() writes at once, so a reload right after sees the saved notes.
        prefsEditor.commit();
    }

    public void showNoteOptions(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 0, 0, getString(R.string.PositiveNote));
        popup.getMenu().add(0, 1, 0, getString(R.string.ImprovementNote));
        popup.getMenu().add(0, 2, 0, getString(R.string.AddNotes));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Id 2 opens a blank note at the next free position; ids 0 and 1 open the positive
                // or improvement quick-note lists.
                if (item.getItemId() == 2)
                    editReport(true, noteCount);
                else
                    showPresetNotes(item.getItemId() == 0);
                return true;
            }
        });
        popup.show();
    }

    // Quick notes are stored " ,note,…, " with "*!" for commas and "|" for line breaks.
    public void showPresetNotes(boolean positive) {
        // The first and last entries are the placeholders, so only entries 1 to length - 2 are
        // read.
        String[] stored = positive ? prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes)).split(",")
                : prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes)).split(",");
        // The first pass only counts non-blank entries so presets can be made at the exact size.
        int count = 0;
        for (int i = 1; i < stored.length - 1; i++) {
            if (!stored[i].equals(""))
                count++;
        }
        String[] presets = new String[count];
        count = 0;
        for (int i = 1; i < stored.length - 1; i++) {
            if (!stored[i].equals(""))
                presets[count++] = stored[i].replace("*!", ",").replace("|", "\n");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(positive ? R.string.PositiveNote : R.string.ImprovementNote));
        // The positive and improvement lists get different listeners, each handed the shown texts.
        if (positive)
            builder.setItems(presets, new ProgressReportAddListener(this, presets));
        else
            builder.setItems(presets, new ProgressReportNoteListener(this, presets));
        builder.setNegativeButton(getString(R.string.Cancel), new ReportNoOpListener(this));
        builder.show();
    }

    /**
     * Edits the text and type of note position, or adds a note at position when newNote is set.
     */
    public void editReport(final boolean newNote, final int position) {
        LinearLayout layout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding, padding * 4, padding);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMaxLines(4);
        input.setSingleLine(false);
        // Stored text is turned back for editing: "*!" to comma and "|" to line break.
        if (!newNote)
            input.setText(noteTexts[position].replace("*!", ",").replace("|", "\n"));
        layout.addView(input);
        final RadioGroup types = new RadioGroup(this);
        types.setOrientation(RadioGroup.HORIZONTAL);
        String[] typeNames = {getString(R.string.Positive), getString(R.string.NeedsImprovement), getString(R.string.Neutral)};
        final String[] typeCodes = {"P", "N", ""};
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because getCheckedRadioButtonId() gives -1 for no choice; id - 1 then
            // indexes typeCodes.
            button.setId(i + 1);
            button.setText(typeNames[i]);
            types.addView(button);
            if (!newNote && noteTypes[position].equals(typeCodes[i]))
                types.check(i + 1);
        }
        // New notes start as neutral, button 3, type "".
        if (newNote)
            types.check(3);
        layout.addView(types);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EditNote));
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a new note gets a timestamp and bumps noteCount; an edit keeps the note's
                // time.
                if (newNote) {
                    noteTimestamps[position] = System.currentTimeMillis();
                    noteCount++;
                }
                // Commas and line breaks are encoded so the text can't break the comma-separated
                // record.
                noteTexts[position] = input.getText().toString().replace(",", "*!").replace("\n", "|");
                noteTypes[position] = types.getCheckedRadioButtonId() > 0 ? typeCodes[types.getCheckedRadioButtonId() - 1] : "";
                saveNotes();
                // The first note turns off the empty state; later saves only redraw the list.
                if (noteCount == 1)
                    showNoteList();
                refreshNotes();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportHideKeyboardListener(this, input));
        builder.show();
        input.requestFocus();
    }

    //--------------------------------
    //  Date range and sections
    //--------------------------------
    public void showDatePicker() {
        // A new handler per picker, stored in the fragment's statics with context and starting
        // date before the fragment is shown.
        DateSelectionHandler state = new DateSelectionHandler();
        state.report = this;
        DatePickerFragment3.reportState = state;
        DatePickerFragment3.context = this;
        // The picker opens on calendar's date, which callers set before opening it.
        DatePickerFragment3.year = calendar.get(Calendar.YEAR);
        DatePickerFragment3.month = calendar.get(Calendar.MONTH);
        DatePickerFragment3.day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerFragment3().show(getFragmentManager(), "DateDialogFragment3");
    }

    public void showDateRangeDialog() {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        // A custom range reopens as saved; otherwise it proposes the first attendance date, or now
        // when there are none, up to now.
        if (dateRangeText.equals("Custom")) {
            customStartDate = reportStartDate;
            customEndDate = reportEndDate;
        } else {
            customStartDate = attendanceCount > 0 ? attendanceDates[0] : System.currentTimeMillis();
            customEndDate = System.currentTimeMillis();
        }
        LinearLayout layout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding * 2, padding * 4, padding);
        TextView startLabel = buildText(textSize, 0);
        startLabel.setText(getString(R.string.StartDate));
        startDateText = buildText(textSize + 2, Color.rgb(15, 115, 198));
        startDateText.setPadding(padding * 2, padding, 0, padding * 2);
        startDateText.setText(format.format(new Date(customStartDate)));
        startDateText.setOnClickListener(new ProgressReportStartDateClickListener(this));
        TextView endLabel = buildText(textSize, 0);
        endLabel.setText(getString(R.string.EndDate));
        endDateText = buildText(textSize + 2, Color.rgb(15, 115, 198));
        endDateText.setPadding(padding * 2, padding, 0, padding);
        endDateText.setText(format.format(new Date(customEndDate)));
        endDateText.setOnClickListener(new ProgressReportEndDateListener(this));
        layout.addView(startLabel);
        layout.addView(startDateText);
        layout.addView(endLabel);
        layout.addView(endDateText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectDateRange));
        builder.setView(layout);
        // OK is left to ReportDateRangeListener with the same format used to show the dates.
        builder.setPositiveButton(getString(R.string.OK), new ReportDateRangeListener(this, format));
        builder.setNeutralButton(getString(R.string.All), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "All" clears both bounds, saves the setting and reloads, since the grade average
                // depends on the range.
                dateRangeText = "All";
                reportStartDate = 0;
                reportEndDate = Long.MAX_VALUE;
                prefsEditor.putString("dateRangeString", dateRangeText);
                prefsEditor.commit();
                dateRangeView.setText(formatDateRange());
                updateReportData();
                updateReportViews();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportEmptyDialogListener(this));
        builder.show();
    }

    public void showReportOptions() {
        LinearLayout layout = TextBuilders.createOrientedLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(padding * 4, padding * 2, padding * 4, padding);
        // The order is the one ProgressReportOptionsListener reads.
        String[] names = {getString(R.string.PDFHeader), getString(R.string.Attendance) + " - " + getString(R.string.Symbol),
                getString(R.string.Attendance), getString(R.string.Assignments), getString(R.string.Charts), getString(R.string.StudentNotes)};
        // Current flags in the same order as the names above, so box i shows setting i.
        boolean[] states = {includeHeader, includeAttendanceLegend, includeAttendance, includeAssignments, includeCharts, includeStudentNotes};
        CheckBox[] boxes = new CheckBox[6];
        for (int i = 0; i < 6; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(names[i]);
            boxes[i].setChecked(states[i]);
            layout.addView(boxes[i]);
        }
        TextView headerSettings = buildText(textSize, Color.rgb(15, 115, 198));
        headerSettings.setPadding(padding, padding * 2, 0, padding);
        headerSettings.setText(getString(R.string.PDFHeaderTitle));
        headerSettings.setOnClickListener(new OpenHeaderSettingsListener(this));
        layout.addView(headerSettings);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ProgressReport));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.Save), new ProgressReportOptionsListener(this, boxes));
        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportDialogListener(this));
        builder.setOnCancelListener(new ProgressReportCancelListener2(this));
        builder.show();
    }

    //--------------------------------
    //  PDF
    //--------------------------------
    public void appendHeaderHtml(StringBuilder html) {
        // A file named Logo.png in the app's external files folder turns on the logo column.
        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            Bitmap logo = new BitmapDrawable(getResources(), logoFile.getAbsolutePath()).getBitmap();
            // The logo is shown 50 px high with its width kept in proportion and stored four times
            // larger, e.g. 400 x 200 gives width 100, a 400 x 200 bitmap shown at 100 x 50.
            int width = logo.getWidth() * 50 / logo.getHeight();
            Bitmap smallLogo = Bitmap.createScaledBitmap(logo, width * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            smallLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            html.append("<TABLE BORDER=\"0\"><TR><TD>");
            // The PNG is inlined as base64 so the HTML needs no other file.
            html.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", BaseEncoding.base64().encode(stream.toByteArray()), "\" width=\"", width, "\" height=\"50\"></TD>"));
            html.append("<TD><I><FONT SIZE=2>");
        }
        // Header lines are separated by "#!" and use "*!" for commas.
        if (!headerText.equals("")) {
            for (String line : headerText.split("#!"))
                html.append(TextBuilders.appendReplaced(line, "*!", ",", new StringBuilder(), "<BR>"));
        }
        // Closes the table only when it was opened above, so the header text is also valid with no
        // logo.
        if (logoFile.exists())
            TextBuilders.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR>");
        html.append("<BR>");
    }

    /**
     * The report of one student (key student) in one class (key key), with the sections chosen.
     */
    public String buildReportHtml(int key, String student, String studentName, String className) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        StringBuilder html = new StringBuilder();
        html.append("<html><body style='margin:20;font-family:sans-serif;'>");
        if (includeHeader)
            appendHeaderHtml(html);
        html.append("<H3>");
        TextBuilders.appendReportSuffix(this, R.string.ProgressReport, html, "</H3>");
        html.append("<B>").append(studentName).append("</B><BR>").append(className).append("<BR>");
        html.append(formatDateRange()).append("<BR><BR>");

        // A fresh calculator, so rendering another student or class leaves the shared
        // gradeCalculator and the screen untouched.
        GradeCalculator calculator = new GradeCalculator();
        float average = calculator.getAverage(this, student, key, reportStartDate, reportEndDate);
        html.append(getString(R.string.Grade)).append(": <B>");
        if (average == -1)
            html.append("N/A");
        else if (calculator.standardEnabled)
            html.append(calculator.formatScore((double) average));
        else
            html.append(calculator.formatScore((double) average)).append("% ").append(calculator.getLetterGrade(this, average, key));
        html.append("</B><BR>");

        if (includeAttendance) {
            html.append("<H4>");
            TextBuilders.appendReportSuffix(this, R.string.Attendance, html, "</H4>");
            // Same record layout and length rules as updateReportData, but read for the given key
            // and student.
            String[] dates = prefs.getString("date" + key, " , ").split(",");
            String[] marks = prefs.getString("attendance" + key + student, " , ").split(",");
            int[] counts = new int[12];
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < dates.length - 2; i++) {
                long date = parseDate(dates[i + 1]);
                String mark = marks.length > i + 2 ? marks[i + 1] : "";
                if (!inRange(date))
                    continue;
                // Only marks that match a code are counted and listed; blank or unknown marks give
                // no row.
                for (int c = 0; c < 12; c++) {
                    if (mark.equals(attendanceCodes[c])) {
                        counts[c]++;
                        rows.append("<TR><TD>").append(format.format(new Date(date))).append("</TD><TD><FONT COLOR=\"#")
                                .append(String.format("%06X", 0xFFFFFF & attendanceColors[c])).append("\">")
                                .append(attendanceSymbols[c]).append("</FONT></TD></TR>");
                    }
                }
            }
            html.append("<TABLE BORDER=\"0\" CELLPADDING=\"3\">");
            for (int c = 0; c < 12; c++) {
                if (counts[c] > 0)
                    html.append("<TR><TD>").append(attendanceLabels[c]).append("</TD><TD>").append(counts[c]).append("</TD></TR>");
            }
            // Totals per code come first, then the dated rows collected above.
            html.append("</TABLE><BR><TABLE BORDER=\"0\" CELLPADDING=\"3\">").append(rows).append("</TABLE>");
        }

        // The legend doesn't depend on includeAttendance; it lists every code with a symbol.
        if (includeAttendanceLegend) {
            html.append("<BR><FONT SIZE=2>");
            for (int c = 0; c < 12; c++) {
                if (!attendanceSymbols[c].equals(""))
                    html.append(attendanceSymbols[c]).append(" = ").append(attendanceLabels[c]).append("&nbsp;&nbsp; ");
            }
            html.append("</FONT><BR>");
        }

        // One pass builds both the score table and the bar rows, so either section can be turned
        // off alone.
        if (includeAssignments || includeCharts) {
            String[] assignmentComments = prefs.getString("assignmentCom" + key + student, " , ").split(",");
            StringBuilder rows = new StringBuilder();
            StringBuilder bars = new StringBuilder();
            for (int i = 0; i < calculator.assignmentCount; i++) {
                if (!inRange(calculator.assignmentDates[i]))
                    continue;
                String title = calculator.assignmentNames[i].replace("*!", ",");
                String score = calculator.studentScores[i];
                rows.append("<TR><TD>").append(title).append("</TD><TD>").append(format.format(new Date(calculator.assignmentDates[i])))
                        .append("</TD><TD>").append(calculator.getDisplayScore(this, score, key)).append(" / ")
                        .append(calculator.formatScore((double) calculator.assignmentMaxPoints[i])).append("</TD><TD>")
                        .append(assignmentComments.length > i + 2 ? assignmentComments[i + 1].replace("*!", ",") : "").append("</TD></TR>");
                double percent = calculator.getScoreValue(this, score, (int) calculator.assignmentMaxPoints[i], key);
                // Bar width is the score value clamped to 0 to 100 percent, e.g. 112 gives 100 and
                // -5 gives 0.
                bars.append("<TR><TD WIDTH=\"35%\">").append(title).append("</TD><TD><div style=\"background-color:#0F73C6;height:14px;width:")
                        .append((int) Math.max(0, Math.min(100, percent))).append("%;\"></div></TD></TR>");
            }
            if (includeAssignments) {
                html.append("<H4>");
                TextBuilders.appendReportSuffix(this, R.string.Assignments, html, "</H4>");
                html.append("<TABLE BORDER=\"1\" CELLPADDING=\"4\" STYLE=\"border-collapse:collapse;\">").append(rows).append("</TABLE>");
            }
            if (includeCharts) {
                html.append("<H4>");
                TextBuilders.appendReportSuffix(this, R.string.Charts, html, "</H4>");
                html.append("<TABLE WIDTH=\"100%\" BORDER=\"0\">").append(bars).append("</TABLE>");
            }
        }

        if (includeStudentNotes) {
            html.append("<H4>");
            TextBuilders.appendReportSuffix(this, R.string.StudentNotes, html, "</H4>");
            String[] notes = prefs.getString("sNotes" + key + student, " , ").split(",");
            // Note dates are filtered like every other section; "|" becomes a line break in the
            // HTML.
            for (int i = 0; i < (notes.length - 2) / 3; i++) {
                long date = parseDate(notes[3 * i + 1]);
                if (!inRange(date))
                    continue;
                html.append("<B>").append(format.format(new Date(date)));
                if (notes[3 * i + 3].equals("P"))
                    html.append(" - ").append(getString(R.string.Positive));
                if (notes[3 * i + 3].equals("N"))
                    html.append(" - ").append(getString(R.string.NeedsImprovement));
                html.append("</B><BR>").append(notes[3 * i + 2].replace("*!", ",").replace("|", "<BR>")).append("<BR><BR>");
            }
        }
        html.append("</body></html>");
        return html.toString();
    }

    // Loads a report into an off-screen 1000 x 1400 web view; the caller sets the picture listener
    // that prints it.
    public void loadReportHtml(String html) {
        // A new view each time, so the picture listener set next is tied to this report only.
        reportWebView = new WebView(this);
        reportWebView.getSettings().setLoadWithOverviewMode(true);
        reportWebView.getSettings().setUseWideViewPort(true);
        reportWebView.loadDataWithBaseURL("http://www.sample-site.example", html, "text/html", "utf-8", null);
        // Laid out by hand because the view is never attached to a window; without a size it
        // wouldn't render.
        reportWebView.layout(0, 0, 1000, 1400);
    }

    /**
     * Prints the loaded report to path once it has rendered, shrinking tall content to one page
     * first, as the all-students and all-classes picture listeners do.
     */
    public class ReportPictureListener implements WebView.PictureListener {
        public final String path;
        public final ResultCallback callback;
        public boolean scaleApplied = false;

        public ReportPictureListener(String path, ResultCallback callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void onNewPicture(WebView webView, Picture picture) {
            // Waits until loading is complete and there is content; earlier pictures are ignored.
            if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
                // Tall content is rescaled once and rendered again; scaleApplied makes the next
                // finished picture go to print instead of rescaling again.
                if (webView.getContentHeight() > 1400 && !scaleApplied) {
                    webView.setInitialScale(TextBuilders.scrollPositionFromWebView(webView, 140000, 1));
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setUseWideViewPort(false);
                    webView.invalidate();
                    scaleApplied = true;
                } else {
                    // The listener is removed first so later pictures can't start a second export
                    // of the same report.
                    webView.setPictureListener(null);
                    // Prints reportWebView, the current view, not the webView argument; both are
                    // the same unless another load replaced it meanwhile.
                    PdfExporter.createPdfFromWebView(ProgressReport.this, reportWebView, getExternalFilesDir(null), path, false, callback);
                }
            }
        }
    }

    /**
     * Characters \ / ? : " * > < | in each part become "-", e.g. a class named "Math 7/8" gives
     * "Math 7-8"; the path is relative to the external files folder.
     */
    public String reportPath(int student) {
        return "/PDF/ProgressReports/" + firstNames[student].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + lastNames[student].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[student].replaceAll("[\\\\/?:\"*><|]", "-")
                + "_" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Progress_Report.pdf";
    }

    /**
     * Makes this student's report PDF, then shows it, or with an address opens an email with it.
     */
    public void exportReport(final String emailAddress) {
        loadReportHtml(buildReportHtml(classKey, studentKey, firstNames[studentIndex] + " " + lastNames[studentIndex], classNames[classIndex]));
        reportWebView.setPictureListener(new ReportPictureListener(reportPath(studentIndex), new ResultCallback() {
            @Override
            public void onResult(String result) {
                // The file is shared through the FileProvider authority package name + ".provider"
                // so a viewer or mail app can read it.
                Uri uri = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", new File(result));
                if (emailAddress == null)
                    viewPdf(uri);
                else
                    new EmailReportListener(ProgressReport.this, new boolean[]{true}, new String[]{emailAddress}, uri).onClick(null, 0);
            }

            @Override
            public void onCancel() {
            }
        }));
    }

    public void sendReportTo(String address) {
        exportReport(address);
    }

    // All students of the class, one page each, merged by AllStudentsProgressMergeCallback
    public void renderStudentReport(int index) {
        // The student key is built the same way as studentKey, first + last + id, so any student's
        // records can be read.
        loadReportHtml(buildReportHtml(classKey, firstNames[index] + lastNames[index] + studentIds[index],
                firstNames[index] + " " + lastNames[index], classNames[classIndex]));
        reportWebView.setPictureListener(new AllStudentsProgressPictureListener(this, index));
    }

    public void startAllClassesReport(String action) {
        for (int i = 0; i < classCount; i++) {
            // Old per-class pages named by class position are deleted so the merge starts from
            // this run's pages only.
            File page = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + i + ".pdf");
            if (page.exists())
                page.delete();
        }
        renderClassReport(action, 0);
    }

    // This student in every visible class, merged by AllClassesProgressMergeCallback
    public void renderClassReport(String action, int index) {
        // Same key formula as classKey, with index as the class position.
        int key = currentYear * 10000 + currentTerm * 100 + index;
        String[] students = prefs.getString("classStudentNames" + key, " , ").split(",");
        boolean enrolled = false;
        for (int i = 0; i < (students.length - 2) / 4; i++) {
            // Enrolled when the three fields joined match studentKey, e.g. "Ann", "Lee", "7" match
            // "AnnLee7".
            if ((students[4 * i + 1] + students[4 * i + 2] + students[4 * i + 3]).equals(studentKey))
                enrolled = true;
        }
        if (enrolled) {
            loadReportHtml(buildReportHtml(key, studentKey, firstNames[studentIndex] + " " + lastNames[studentIndex], classNames[index]));
            reportWebView.setPictureListener(new AllClassesProgressPictureListener(this, index, action));
        } else {
            // A class without this student has no page; the merge callback goes on to the next one.
            new AllClassesProgressMergeCallback(new AllClassesProgressPictureListener(this, index, action)).onResult(null);
        }
    }

    public void checkGoogleDocsInstalled() {
        // Stays false unless the package manager knows the package.
        useGoogleDocs = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    public void viewPdf(Uri uri) {
        checkGoogleDocsInstalled();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Opens in that app when present; otherwise the system picks a PDF viewer.
        if (useGoogleDocs)
            intent.setPackage("com.google.android.apps.docs");
        // Needed so the viewer can read the FileProvider URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Alert));
            builder.setMessage(getString(R.string.GetFromAppStore));
            builder.setPositiveButton(getString(R.string.GoToPlayStore), new PdfViewerInstallListener(this));
            builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener3(this));
            builder.show();
        }
    }

    // Emails a PDF to the student's contacts the user ticks.
    public void sharePdf(Uri uri) {
        // Blank contacts are dropped; the rest are listed in this order: student, parent 1, parent
        // 2, advisor.
        String[] contacts = {studentContacts[studentIndex], parent1Contacts[studentIndex], parent2Contacts[studentIndex], advisorContacts[studentIndex]};
        int count = 0;
        for (String contact : contacts) {
            if (!contact.equals(""))
                count++;
        }
        String[] names = new String[count];
        count = 0;
        for (String contact : contacts) {
            if (!contact.equals(""))
                names[count++] = contact;
        }
        // Starts all unticked; the selection listener changes this array and the send listener
        // reads it when Send is pressed.
        boolean[] selections = new boolean[names.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(names, selections, new MultiChoiceSelectionListener(this, selections));
        builder.setPositiveButton(getString(R.string.Send), new EmailReportListener(this, selections, names, uri));
        builder.setNegativeButton(getString(R.string.Cancel), new NoOpDialogClickListener(this));
        builder.show();
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), null);
        builder.show();
    }

    public void showPdfOptions() {
        String[] items = {getString(R.string.ViewPDF), getString(R.string.Students) + " - " + classNames[classIndex],
                getString(R.string.ForAllClasses), getString(R.string.ForAllClasses) + " - " + getString(R.string.Email)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectReportType));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 is this student, 1 the whole class, 2 and 3 this student in all
                // classes, to view or to email.
                if (which == 0)
                    exportReport(null);
                if (which == 1)
                    new ProgressReportDeleteListener(ProgressReport.this).onClick(null);
                if (which == 2)
                    startAllClassesReport("view");
                if (which == 3)
                    startAllClassesReport("email");
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new ReportNoOpListener(this));
        builder.show();
    }

    //--------------------------------
    //  Email
    //--------------------------------
    public void showEmailOptions() {
        String[] options = {firstNames[studentIndex] + " " + lastNames[studentIndex], getString(R.string.Parent) + " 1",
                getString(R.string.Parent) + " 2", getString(R.string.AdvisorHeader)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PleaseSelectRecipient));
        // Picking a recipient goes to ReportRecipientListener; the neutral button starts the
        // email-to-all flow.
        builder.setItems(options, new ReportRecipientListener(this, options));
        builder.setNeutralButton(getString(R.string.Students), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEmailAllDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new ReportNoOpListener(this));
        builder.show();
    }

    // Every student's report is emailed through the Gmail account chosen in the bulk email options.
    public void showEmailAllDialog() {
        gmailAccountName = prefs.getString("GmailAccountName", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With no saved account the user is sent to the bulk email options instead, and no service
        // is built.
        if (gmailAccountName == null) {
            builder.setTitle(getString(R.string.Alert));
            builder.setMessage(getString(R.string.SetupBulkEmail));
            builder.setPositiveButton(getString(R.string.EmailOptions), new ProgressReportEmailOptionsListener(this));
            builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportEmptyListener(this));
            builder.show();
            return;
        }
        // OAuth2 credential for the app's Gmail scopes, retried with exponential back-off, bound
        // to the saved account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(TeacherAidePro.gmailScopes))
                .setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(gmailAccountName);
        gmailService = CloudRoot.at(new Gmail.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential))
                .setApplicationName(getString(R.string.app_name)).build();

        String[] sections = {getString(R.string.Attendance), getString(R.string.Assignments), getString(R.string.StudentNotes)};
        // Starts from the current section settings; MultiChoiceListener changes this array and
        // ProgressReportEmailListener reads it on Send.
        boolean[] selections = {includeAttendance, includeAssignments, includeStudentNotes};
        builder.setTitle(getString(R.string.SendEmailHeader));
        builder.setMultiChoiceItems(sections, selections, new MultiChoiceListener(this, selections));
        builder.setPositiveButton(getString(R.string.Send), new ProgressReportEmailListener(this, selections));
        builder.setNeutralButton(getString(R.string.EmailOptions), new ProgressReportEmailOptionsListener(this));
        builder.setNegativeButton(getString(R.string.Cancel), new ProgressReportNoOpListener(this));
        builder.setOnCancelListener(new ProgressReportCancelListener(this));
        builder.show();
    }

    /**
     * Makes the report of student index, emails it to the student and parents, then goes on to the
     * next student; summaryView shows the progress.
     */
    public void updateReport(final int index) {
        // Index 0 starts a new run, so failures from an earlier run are cleared.
        if (index == 0)
            failedReports.setLength(0);
        // Past the last student: any failures are shown in the progress view and an alert,
        // otherwise "Sent".
        if (index >= studentCount) {
            if (failedReports.length() > 0) {
                summaryView.setText(failedReports.toString().trim());
                showAlert(getString(R.string.Alert), failedReports.toString().trim());
            } else {
                summaryView.setText(getString(R.string.Sent));
            }
            return;
        }
        // Progress is 1-based, e.g. the first of 25 students shows "1 / 25".
        summaryView.setText((index + 1) + " / " + studentCount);
        loadReportHtml(buildReportHtml(classKey, firstNames[index] + lastNames[index] + studentIds[index],
                firstNames[index] + " " + lastNames[index], classNames[classIndex]));
        reportWebView.setPictureListener(new ReportPictureListener(reportPath(index), new ResultCallback() {
            @Override
            public void onResult(String result) {
                // Sending runs off the UI thread; the task goes on to the next student once it
                // finishes.
                new EmailReportTask(index, result).execute("hi", null, null);
            }

            @Override
            public void onCancel() {
                // A failed render skips to the next student without adding to failedReports.
                updateReport(index + 1);
            }
        }));
    }

    public class EmailReportTask extends AsyncTask<String, Void, String> {
        public final int index;
        public final String filePath;

        public EmailReportTask(int index, String filePath) {
            this.index = index;
            this.filePath = filePath;
        }

        @Override
        protected String doInBackground(String... params) {
            String to = "";
            // Joins the non-blank student and parent contacts with commas, e.g. student and parent
            // 2 set gives "first,second"; the advisor isn't included.
            for (String contact : new String[]{studentContacts[index], parent1Contacts[index], parent2Contacts[index]}) {
                if (!contact.equals(""))
                    to = to.equals("") ? contact : to + "," + contact;
            }
            // Returning null with no recipients counts as success, so the run moves on with
            // nothing sent.
            if (to.equals(""))
                return null;
            try {
                String body = getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[index] + " " + lastNames[index];
                // The message is built for the first address; the next line replaces the
                // recipients with the full list.
                MimeMessage email = TeacherAidePro.buildEmailMessage(to.split(",")[0], gmailAccountName,
                        classNames[classIndex] + " " + getString(R.string.ProgressReport), body);
                email.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(to));
                MimeBodyPart text = new MimeBodyPart();
                text.setText(body);
                // The message has two parts, the text body and the PDF attachment from the path
                // given to the task.
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile(new File(filePath));
                MimeMultipart content = new MimeMultipart();
                content.addBodyPart(text);
                content.addBodyPart(attachment);
                email.setContent(content);
                TeacherAidePro.sendEmail(gmailService, gmailAccountName, email);
            } catch (Exception e) {
                Log.e("TAPro33", "progress report email: " + e);
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the failure list and the next step are kept there.
            if (result != null)
                failedReports.append(firstNames[index]).append(" ").append(lastNames[index]).append(": ").append(result).append("\n");
            updateReport(index + 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three icons are tinted to match the toolbar text for the theme.
        int color = darkMode ? Color.WHITE : Color.DKGRAY;
        MenuItem pdf = menu.add(Menu.NONE, R.id.PDF, Menu.NONE, getString(R.string.ViewPDF));
        pdf.setIcon(R.drawable.l_action_pdf);
        pdf.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        pdf.getIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        MenuItem email = menu.add(Menu.NONE, R.id.Email, Menu.NONE, getString(R.string.Email));
        email.setIcon(R.drawable.vector_email);
        email.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        email.getIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        MenuItem settings = menu.add(Menu.NONE, R.id.Settings, Menu.NONE, getString(R.string.Settings));
        settings.setIcon(R.drawable.vector_settings);
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        settings.getIcon().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the report; the other ids open the PDF, email and settings dialogs.
        if (id == android.R.id.home)
            finish();
        else if (id == R.id.PDF)
            showPdfOptions();
        else if (id == R.id.Email)
            showEmailOptions();
        else if (id == R.id.Settings)
            showReportOptions();
        return super.onOptionsItemSelected(item);
    }
}
