package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.AtRiskHideListener;
import app.ui.listeners.AtRiskMissingAssignmentListener;
import app.ui.listeners.AtRiskMissingListener;
import app.ui.listeners.AtRiskStudentsClickListener;
import app.ui.listeners.AtRiskSortByPercentListener;
import app.ui.listeners.AtRiskTutorialListener;
import app.ui.listeners.ResultCallback;
import app.ui.listeners.GradeCalculator;

import android.print.PdfExporter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;

/**
 * Activity that lists students who meet the at risk criteria for attendance (absences and tardies),
 * grades (missing assignments and grade average) or improvement notes.
 * The students can be grouped by period or by advisor, the criteria can be changed on screen,
 * and each list can be exported as a PDF report.
 */

public class AtRiskStudents extends AppCompatActivity
{

    // maximum number of at risk rows stored for each report
    public int maxStudents = 500;

    public boolean darkMode = false;

    // grouping of the student list and reports: "class" or "advisor"
    public String viewType = "class";

    // number of periods and their display names
    public int maxPeriods = 20;
    public String[] periodNames = new String[20];

    // advisor names read from preferences
    public String[] advisorNames = new String[30];

    // attendance codes stored for each student, in the same order as the attendance symbols
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    // graphics color for when a section isn't currently in use
    public int grayColor = Color.rgb(100, 100, 100);

    // array of the possible symbols for attendance, absences and tardies
    public String[] symbolOptions = new String[12];

    // two dimensional arrays to hold at risk students: maxStudents rows, 6 fields
    // One array is in the order the students were found.
    // The other array is sorted by advisor, then by period.
    // Each student row stores the first name, last name, period name, two counts, and the advisor
    public String[][] attendanceRows;
    public String[][] attendanceSortedRows;
    public String[][] gradeRows;
    public String[][] gradeSortedRows;
    public String[][] noteRows;
    public String[][] noteSortedRows;

    // tracking variable for tips screen overlay
    public boolean tipsVisible;

    // advisor names of the groups shown in the by advisor list, used for the reports
    public String[] advisorReportNames;

    // constructor to set up two-dimensional arrays for the at risk rows
    public AtRiskStudents()
    {
        attendanceRows = new String[maxStudents][6];
        attendanceSortedRows = new String[maxStudents][6];
        gradeRows = new String[maxStudents][6];
        gradeSortedRows = new String[maxStudents][6];
        noteRows = new String[maxStudents][6];
        noteSortedRows = new String[maxStudents][6];
        tipsVisible = false;
        advisorReportNames = new String[30];
    }

    // counts of at risk rows
    public int attendanceRowCount;
    public int gradeRowCount;
    public int noteRowCount;

    // width of the screen in pixels and in dp
    public int screenWidth;
    public int screenDpWidth;
    // ui scaling factor
    public float scale;
    // unit for pixel adjustments (~ 5 dp)
    public int unit;

    // current file year and term
    public int currentYear;
    public int currentTerm;

    // for shared preferences operations
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // tracking variables and helper arrays for attendance
    public LinearLayout attendanceCriteriaLayout;
    // to track the text contents of the report
    public String reportHtml;
    // absences needed to trigger the at risks list
    public int attendanceAbsenceLimit;
    // indexes of the symbols counted as absences
    public int absentSymbolIndex1;
    public int absentSymbolIndex2;
    // the symbols counted as absences
    public TextView absentSymbolView1;
    public TextView absentSymbolView2;
    // the number of tardies considered equal to one absence
    public int tardyEquivalentCount;
    // indexes of the symbols counted as tardies
    public int tardySymbolIndex1;
    public int tardySymbolIndex2;
    // displayed attendance absence limit
    public TextView attendanceLimitView;
    // displayed tardy equivalent limit
    public TextView tardyEquivalentView;
    // displayed tardy symbols
    public TextView tardySymbolView1;
    public TextView tardySymbolView2;
    // counts of groups by advisor and of advisors
    public int advisorGroupCount;
    public int advisorCount;

    // tracking variables for grades
    public LinearLayout gradeCriteriaLayout;
    // symbols considered to be missing grades or absences
    public String firstGradeSymbol;
    public String secondGradeSymbol;
    // minimum number of missing grades to show up in the at risk list
    public int minMissingCount;
    public TextView missingCountView;
    // grade average at or under which a student shows up in the at risk list
    public int gradePercentThreshold;
    public TextView gradePercentView;
    public TextView firstSymbolView;
    public TextView secondSymbolView;

    // tracking variables for improvement notes
    // minimum count of improvement notes to show up in the at risk list
    public int minNotes;
    public LinearLayout noteCriteriaLayout;
    public TextView improvementNotesView;

    // layout variables
    public boolean subscribed;
    public boolean purchased;
    public LinearLayout rootLayout;
    public BottomAppBar bottomBar;
    public LinearLayout mainLayout;
    public LinearLayout criteriaContainer;
    public Toolbar toolbar;
    public LinearLayout listContainer;
    public LinearLayout subscriptionLayout;

    // tips screen overlay
    public LinearLayout tipsLayout;

    // type of report to show
    public String mode;
    // bottom bar icons and labels for attendance, grades, and notes
    public ImageView attendanceIcon;
    public TextView attendanceLabel;
    public ImageView gradesIcon;
    public TextView gradesLabel;
    public ImageView notesIcon;
    public TextView notesLabel;

    // toggle between by class and by advisor grouping
    public TextView byClassButton2;
    public TextView byClassBar;
    public TextView byAdvisorButton2;
    public TextView byAdvisorBar;

    // identifier for the type of device running the code, controls orientation
    public String deviceType;
    public TypedValue outValue;

    public boolean docsInstalled;


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GlobalVar globalData = (GlobalVar) getApplicationContext();
        purchased = globalData.purchased;
        subscribed = globalData.subscribed;

        prefs = getSharedPreferences("UserDB",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // get scaling factor and settings passed by the calling activity
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        mode = extras.getString("mode");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // set portrait orientation, unless the device is a tablet
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // get width of the screen in pixels
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // The width in dp decides which layout is used below: under 450, 450 to 900, and 900 or
        // more.
        screenDpWidth = (int) (screenWidth / scale);

        // read at risk student criteria from shared preferences, fill in appropriate values
        // attendanceCriteria = 1 - number of absences needed to trigger at risk
        // 2 - number of tardies that equal one absence
        // 3 - symbol 1 for absences
        // 4 - symbol 2 for absences
        // 5 - symbol 1 for tardies
        // 6 - symbol 2 for tardies
        String[] attendanceCriteria = prefs.getString("attendanceCriteria" , " ,2,2,1,-1,2,-1, ").split(",");
        // Index 0 is a placeholder, so the values start at 1. Older entries may lack the second
        // tardy symbol, and those fall back to none.
        attendanceAbsenceLimit = Integer.parseInt(attendanceCriteria[1]);
        tardyEquivalentCount = Integer.parseInt(attendanceCriteria[2]);
        absentSymbolIndex1 = Integer.parseInt(attendanceCriteria[3]);
        absentSymbolIndex2 = Integer.parseInt(attendanceCriteria[4]);
        tardySymbolIndex1 = Integer.parseInt(attendanceCriteria[5]);
        if (attendanceCriteria.length > 6)
            tardySymbolIndex2 = Integer.parseInt(attendanceCriteria[6]);
        else
            tardySymbolIndex2 = -1;

        // gradeCriteria = 1 - first empty grade symbol, MISSING, ABSENT, or other
        // 2 - second symbol
        // 3 - number of missing grades needed to trigger at risk
        // 4 - grade average, at or under which an at risk flag is triggered
        String[] gradeCriteria = prefs.getString("gradeCriteria" , " ,MISSING,ABSENT,2,70, ").split(",");
        firstGradeSymbol = gradeCriteria[1];
        secondGradeSymbol = gradeCriteria[2];
        minMissingCount = Integer.parseInt(gradeCriteria[3]);
        // A grade entry without a percent uses 70 as the threshold.
        if (gradeCriteria.length >= 5)
            gradePercentThreshold = Integer.parseInt(gradeCriteria[4]);
        else
            gradePercentThreshold = 70;

        // noteCriteria = 1 - number of improvement notes needed to trigger at risk
        String[] noteCriteria = prefs.getString("noteCriteria" , " ,2, ").split(",");
        minNotes = Integer.parseInt(noteCriteria[1]);

        // read in attendance symbols from preferences, use the default list when none exist
        String[] attendance = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        // Entry 0 is a placeholder, so the 12 symbols come from entries 1 to 12, in the same order
        // as attendanceCodes.
        for (int j = 0; j < 12; j++)
            symbolOptions[j] = attendance[j+1];

        // Get unit of scale size for 5 dp.
        // Can be used to adjust padding, margins, etc.
        unit = (int) (5.0f * scale);

        // read in advisors from shared preferences, skipping empty names
        String[] advisorData = prefs.getString("advisors", " , ").split(",");
        // Advisors are stored in groups of four values after the placeholder. Only the first value
        // of each group is the name, and blank names are skipped.
        int advisorEntryCount = (advisorData.length-2)/4;
        advisorCount = 0;
        for (int j = 0; j < advisorEntryCount; j++)
        {
            if (!advisorData[4*j+1].equals(""))
            {
                // advisorNames holds 30 entries. More non-blank advisors than that would overflow
                // it.
                advisorNames[advisorCount] = advisorData[(4*j+1)];
                advisorCount++;
            }
        }

        // set up period names
        // fetch values for period names from shared prefs
        // if the name is empty, fill in with a period number
        String[] values = prefs.getString("cn" + (currentYear*100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int p = 0; p < maxPeriods; p++)
        {
            // A shorter stored list leaves the remaining periods with numbered default names.
            if (values.length > p+1)
            {
                if (values[p+1].equals(""))
                    periodNames[p] = getString(R.string.Period) + " " + (p+1);
                else
                    // restore commas that were replaced with *! characters when saving values
                    periodNames[p] = values[p + 1].replace("*!", ",");
            } else
                 periodNames[p] = getString(R.string.Period) + " " + (p+1);
        }

        // get the main layout and set its orientation to vertical
        setContentView(R.layout.main_layout);
        rootLayout = findViewById(R.id.llMain);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            rootLayout.setBackgroundColor(Color.BLACK);
        else
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // set up the bottom app bar
        bottomBar = findViewById(R.id.bottom_app_bar);
        if (darkMode)
            bottomBar.setBackgroundColor(Color.BLACK);
        else
            bottomBar.setBackgroundColor(Color.rgb(245,245,245));
        bottomBar.setElevation(60);
        // need to remove the padding in order to center the icons and labels
        bottomBar.setPadding(0, 0, 0, 0);
        bottomBar.setTitleTextColor(Color.WHITE);

        // define layout elements for the bottom bar
        // to keep all tabs in the same size on wide devices, keep the width at 200 dp
        // to center tabs on wide devices, subtract total layout width from total screen width, divide by two
        int itemWidth = (screenWidth - (int) (28*scale))/3;
        // On screens wider than 600 dp each tab is 200 dp wide. The margin centers the three tabs:
        // (screen - 600 dp - 28 dp)/2.
        int margin = 0;
        if (screenDpWidth > 600)
        {
            itemWidth = (int) (200*scale);
            margin = (screenWidth - (int) (600*scale) - (int) (28*scale))/2;
        }
        LinearLayout.LayoutParams sizes = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        sizes.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams imageSizes = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        imageSizes.gravity = Gravity.CENTER;

        // set up attendance tab
        LinearLayout attendanceTab = new LinearLayout(this);
        attendanceTab.setOrientation(LinearLayout.VERTICAL);
        // set listener for selecting the tab
        attendanceTab.setBackgroundResource(outValue.resourceId);
        attendanceTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (darkMode)
                {
                    attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(Color.WHITE);
                } else
                {
                    attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                }

                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
                mode = "Attendance";
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                refreshList();
            }
        });

        // set up attendance tab text label
        attendanceLabel = new TextView(this);
        attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceLabel.setText(getString(R.string.Attendance));
        attendanceLabel.setTextSize(13);
        attendanceLabel.setLayoutParams(sizes);
        attendanceLabel.setGravity(Gravity.CENTER);

        // set up attendance tab image
        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);
        attendanceIcon.setLayoutParams(imageSizes);

        // combine attendance icon and label
        attendanceTab.addView(attendanceIcon);
        attendanceTab.addView(attendanceLabel);

        // set up grades tab
        LinearLayout gradesTab = new LinearLayout(this);
        gradesTab.setOrientation(LinearLayout.VERTICAL);
        // set listener for selecting the tab
        gradesTab.setBackgroundResource(outValue.resourceId);
        gradesTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                if (darkMode)
                {
                    gradesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(Color.WHITE);
                } else
                {
                    gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
                mode = "Grades";
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                refreshList();
            }
        });

        // set up grades tab text label
        gradesLabel = new TextView(this);
        gradesLabel.setText(getString(R.string.CustomizeGradeTitle));
        gradesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        gradesLabel.setLayoutParams(sizes);
        gradesLabel.setTextSize(13);
        gradesLabel.setGravity(Gravity.CENTER);

        // set up grades tab image
        gradesIcon = new ImageView(this);
        gradesIcon.setImageResource(R.drawable.l_action_percent);
        gradesIcon.setLayoutParams(imageSizes);

        // combine grades icon and label
        gradesTab.addView(gradesIcon);
        gradesTab.addView(gradesLabel);

        // set up note tab
        LinearLayout notesTab = new LinearLayout(this);
        notesTab.setOrientation(LinearLayout.VERTICAL);
        // set listener for selecting the tab
        notesTab.setBackgroundResource(outValue.resourceId);
        notesTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (darkMode)
                {
                    notesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(Color.WHITE);
                } else
                {
                    notesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(getColor(R.color.ToolBarColor));
                }

                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                mode = "Notes";
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
                refreshList();
            }
        });

        // set up notes tab text label
        notesLabel = new TextView(this);
        notesLabel.setText(getString(R.string.AtRiskNotesTitle));
        notesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        notesLabel.setLayoutParams(sizes);
        notesLabel.setTextSize(13);
        notesLabel.setGravity(Gravity.CENTER);

        // set up notes tab image
        notesIcon = new ImageView(this);
        notesIcon.setImageResource(R.drawable.vector_report);
        notesIcon.setLayoutParams(imageSizes);

        // combine notes icon and label
        notesTab.addView(notesIcon);
        notesTab.addView(notesLabel);

        // combine all three tabs into a horizontal layout in the bottom bar
        LinearLayout completeTabs = new LinearLayout(this);
        completeTabs.setPadding(margin, 0, 0, 0);

        completeTabs.setOrientation(LinearLayout.HORIZONTAL);
        completeTabs.setGravity(Gravity.CENTER_VERTICAL);
        // expand to match layout
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        completeTabs.setLayoutParams(params);
        completeTabs.addView(attendanceTab);
        completeTabs.addView(gradesTab);
        completeTabs.addView(notesTab);

        // add tabs to the bottom bar
        bottomBar.addView(completeTabs);

        // Set up the layout to hold the header row and the main display
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set up the container for the criteria information
        criteriaContainer = new LinearLayout(this);
        criteriaContainer.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            criteriaContainer.setBackgroundColor(Color.BLACK);
        else
            criteriaContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
        criteriaContainer.setGravity(Gravity.CENTER);
        criteriaContainer.setElevation(10);

        // set up the scroll view to hold the student list
        ScrollView scroller = new ScrollView(this);
        scroller.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // set up the linear layout to hold the student list
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            listContainer.setBackgroundColor(Color.BLACK);
        else
            listContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
        listContainer.setGravity(Gravity.CENTER);

        // adjust padding width depending on screen width in dp
        // left and right padding are set to 1/6 of the width at 450 - 900 dp
        // left and right padding are set to 1/9 of the width at >= 900 dp
        if (screenDpWidth < 450)
        {
            listContainer.setPadding(unit * 2, unit, unit * 2, unit);
        } else if (screenDpWidth < 900)
        {
            listContainer.setPadding(screenWidth / 6, unit, screenWidth / 6, unit);
        } else
            listContainer.setPadding(screenWidth * 2 / 18, unit, screenWidth * 2 / 18, unit);

        listContainer.setClipToPadding(false);
        scroller.addView(listContainer);

        // set up the toolbar as the action bar
        toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        // add arrow to the toolbar for the return action
        final Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        // toolbar settings if in dark mode
        if (darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
        {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set the arrow image button
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        rootLayout.addView(toolbar);

        // set up the status bar
        // The status bar displays battery, time, etc., at the top of the screen
        if (!darkMode)
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout.LayoutParams heightHalf= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        heightHalf.gravity = Gravity.CENTER;
        heightHalf.weight = 2.0f;

        LinearLayout.LayoutParams wholeHeightHalf= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wholeHeightHalf.gravity = Gravity.CENTER;
        wholeHeightHalf.weight = 1.0f;

        // set up the underline
        int underlineHeight = (int) (4 * scale);

        // set content to show on activity start
        if (mode.equals("Attendance"))
        {
            getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
            if (darkMode)
            {
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(Color.WHITE);
            } else
            {
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
            }

            gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            gradesLabel.setTextColor(grayColor);

            notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(grayColor);
        } else
        {
            getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
            attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setTextColor(grayColor);

            if (darkMode)
            {
                gradesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(Color.WHITE);
            } else
            {
                gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
            }

            notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(grayColor);
        }

        // create toggle buttons for by class or by advisor display
        // display the by class or advisor name over an underline
        // set the color on the underline and name text to the accent color for the current toggle option
        LinearLayout sectionSelectorLayout = new LinearLayout(this);
        sectionSelectorLayout.setOrientation(LinearLayout.HORIZONTAL);
        sectionSelectorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        sectionSelectorLayout.setPadding(unit, unit*2, unit, 0);

        LinearLayout byClassButton = new LinearLayout(this);
        byClassButton.setOrientation(LinearLayout.VERTICAL);
        byClassButton.setGravity(Gravity.CENTER);
        byClassButton.setClickable(true);
        byClassButton.setBackgroundResource(outValue.resourceId);
        byClassButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (darkMode)
                {
                    byClassButton2.setTextColor(getColor(R.color.ToolBarColorDark));
                    byClassBar.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    byAdvisorButton2.setTextColor(Color.rgb(180,180,180));
                    byAdvisorBar.setBackgroundColor(Color.TRANSPARENT);
                } else
                {
                    byClassButton2.setTextColor(getColor(R.color.ToolBarColor));
                    byClassBar.setBackgroundColor(getColor(R.color.ToolBarColor));
                    byAdvisorButton2.setTextColor(Color.rgb(80,80,80));
                    byAdvisorBar.setBackgroundColor(Color.TRANSPARENT);
                }
                viewType = "class";
                refreshList();
            }
        });

        byClassButton2 = new TextView(this);
        byClassButton2.setText(getString(R.string.ByClass));
        byClassButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        byClassButton2.setPadding(3*unit, unit, 3*unit, 0);

        byClassBar = new TextView(this);
        byClassBar.setHeight(underlineHeight);

        byClassButton.addView(byClassButton2);
        byClassButton.addView(byClassBar);

        LinearLayout byAdvisorButton = new LinearLayout(this);
        byAdvisorButton.setOrientation(LinearLayout.VERTICAL);
        byAdvisorButton.setClickable(true);
        byAdvisorButton.setBackgroundResource(outValue.resourceId);
        byAdvisorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (darkMode)
                {
                    byClassButton2.setTextColor(Color.rgb(180,180,180));
                    byClassBar.setBackgroundColor(Color.TRANSPARENT);
                    byAdvisorButton2.setTextColor(getColor(R.color.ToolBarColorDark));
                    byAdvisorBar.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    byClassButton2.setTextColor(Color.rgb(80,80,80));
                    byClassBar.setBackgroundColor(Color.TRANSPARENT);
                    byAdvisorButton2.setTextColor(getColor(R.color.ToolBarColor));
                    byAdvisorBar.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                viewType = "advisor";
                refreshList();
            }
        });

        byAdvisorButton2 = new TextView(this);
        byAdvisorButton2.setText(getString(R.string.ByAdvisor));
        byAdvisorButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        byAdvisorButton2.setPadding(3*unit, unit, 3*unit, 0);

        byAdvisorBar = new TextView(this);
        byAdvisorBar.setHeight(underlineHeight);

        byAdvisorButton.addView(byAdvisorButton2);
        byAdvisorButton.addView(byAdvisorBar);

        sectionSelectorLayout.addView(byClassButton);
        sectionSelectorLayout.addView(byAdvisorButton);

        // set up toggle colors for the grouping shown on start
        if (viewType.equals("class"))
        {
            if (darkMode)
            {
                byClassButton2.setTextColor(getColor(R.color.ToolBarColorDark));
                byClassBar.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                byAdvisorButton2.setTextColor(Color.rgb(180,180,180));
                byAdvisorBar.setBackgroundColor(Color.TRANSPARENT);
            } else
            {
                byClassButton2.setTextColor(getColor(R.color.ToolBarColor));
                byClassBar.setBackgroundColor(getColor(R.color.ToolBarColor));
                byAdvisorButton2.setTextColor(Color.rgb(80,80,80));
                byAdvisorBar.setBackgroundColor(Color.TRANSPARENT);
            }
        } else
        {
            if (darkMode)
            {
                byClassButton2.setTextColor(Color.rgb(180,180,180));
                byClassBar.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorButton2.setTextColor(getColor(R.color.ToolBarColorDark));
                byAdvisorBar.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            } else
            {
                byClassButton2.setTextColor(Color.rgb(80,80,80));
                byClassBar.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorButton2.setTextColor(getColor(R.color.ToolBarColor));
                byAdvisorBar.setBackgroundColor(getColor(R.color.ToolBarColor));
            }
        }

        // set up subscription layout
        subscriptionLayout = new LinearLayout(this);
        subscriptionLayout.setPadding(0, 6*unit, 0, unit);
        GradientDrawable slButtonBackground = new GradientDrawable();
        slButtonBackground.setCornerRadius(20);
        if (darkMode)
            slButtonBackground.setColor(getColor(R.color.ToolBarColorDark));
        else
            slButtonBackground.setColor(getColor(R.color.ToolBarColor));
        TextView slButton = new TextView(this);
        slButton.setTextColor(Color.WHITE);
        slButton.setBackground(slButtonBackground);
        slButton.setPadding(2*unit, 2*unit, 2*unit, 2*unit);
        slButton.setText(getString(R.string.AtRiskSubscriptionMessage));
        slButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        subscriptionLayout.addView(slButton);

        // The attendance criteria
        buildAttendanceCriteria();

        // The grades criteria.
        int optionNameWidth = (int) (220*scale);

        // The layout for the entire grade criteria set
        gradeCriteriaLayout = new LinearLayout(this);
        gradeCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            gradeCriteriaLayout.setBackgroundColor(Color.BLACK);
        else
            gradeCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        LinearLayout.LayoutParams zeroWeightScaled = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gradeCriteriaLayout.setLayoutParams(zeroWeightScaled);

        // The grade criteria section header
        TextView gradeOptionsHeader = new TextView(this);
        gradeOptionsHeader.setText(getString(R.string.GradeCriteria));
        if (darkMode)
            gradeOptionsHeader.setTextColor(Color.rgb(230,230,230));
        else
            gradeOptionsHeader.setTextColor(Color.rgb(30, 30, 30));
        gradeOptionsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // same width as other labels so the values align
        gradeOptionsHeader.setWidth(optionNameWidth);
        gradeOptionsHeader.setPadding(unit, unit, unit, unit);

        // The number of missing assignments important for risk display
        // Explanatory text, and the displayed number
        LinearLayout missingCountRow = new LinearLayout(this);
        missingCountRow.setOrientation(LinearLayout.HORIZONTAL);
        missingCountRow.setPadding(unit, unit, unit, unit);

        TextView gradeMissingCountText = new TextView(this);
        gradeMissingCountText.setText(getString(R.string.AtRiskMissingAssignments) + " >=");
        if (darkMode)
            gradeMissingCountText.setTextColor(Color.rgb(200,200,200));
        else
            gradeMissingCountText.setTextColor(Color.rgb(80, 80, 80));
        gradeMissingCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        gradeMissingCountText.setWidth(optionNameWidth);

        missingCountView = new TextView(this);
        missingCountView.setText(Integer.toString(minMissingCount));
        missingCountView.setPadding(8*unit, 0, 8*unit, 0);
        if (darkMode)
            missingCountView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            missingCountView.setTextColor(getColor(R.color.ToolBarColor));
        missingCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // add listener to respond to click on the number option
        missingCountView.setClickable(true);
        missingCountView.setBackgroundResource(outValue.resourceId);
        missingCountView.setOnClickListener(new AtRiskMissingAssignmentListener(this));

        missingCountRow.addView(gradeMissingCountText);
        missingCountRow.addView(missingCountView);

        // a row to hold the grade symbols that identify the student missed a grade or was absent
        LinearLayout gradeSymbolRow = new LinearLayout(this);
        gradeSymbolRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeSymbolRow.setPadding(unit, unit, unit, unit);

        TextView gradeSymbolText = new TextView(this);
        gradeSymbolText.setText(getString(R.string.MissingSymbols));
        if (darkMode)
            gradeSymbolText.setTextColor(Color.rgb(200,200,200));
        else
            gradeSymbolText.setTextColor(Color.rgb(80,80,80));
        gradeSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        gradeSymbolText.setWidth(optionNameWidth);

        LinearLayout missingValueLayout = new LinearLayout(this);
        missingValueLayout.setOrientation(LinearLayout.VERTICAL);

        firstSymbolView = new TextView(this);
        firstSymbolView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode)
            firstSymbolView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            firstSymbolView.setTextColor(getColor(R.color.ToolBarColor));
        firstSymbolView.setPadding(2*unit, unit, 2*unit, unit);
        // add listener for clicks on the symbol
        firstSymbolView.setClickable(true);
        firstSymbolView.setBackgroundResource(outValue.resourceId);
        firstSymbolView.setOnClickListener(new AtRiskMissingListener(this));
        // Set the current missing grade symbol
        if (firstGradeSymbol.equals("MISSING"))
            firstSymbolView.setText(getString(R.string.MissingValue));
        else if (firstGradeSymbol.equals("ABSENT"))
            firstSymbolView.setText(getString(R.string.AbsentValue));

        // The second symbol can be none, missing, absent, or no grade
        secondSymbolView = new TextView(this);
        secondSymbolView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode)
            secondSymbolView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            secondSymbolView.setTextColor(getColor(R.color.ToolBarColor));
        secondSymbolView.setPadding(2*unit, unit, 2*unit, unit);
        // add listener for clicks on the symbol
        secondSymbolView.setClickable(true);
        secondSymbolView.setBackgroundResource(outValue.resourceId);
        secondSymbolView.setOnClickListener(new AtRiskStudentsClickListener(this));
        // Set the current missing grade symbol for display
        if (secondGradeSymbol.equals("MISSING"))
            secondSymbolView.setText(getString(R.string.MissingValue));
        else if (secondGradeSymbol.equals("ABSENT"))
            secondSymbolView.setText(getString(R.string.AbsentValue));
        else if (secondGradeSymbol.equals("None"))
            secondSymbolView.setText(getString(R.string.None));
        else if (secondGradeSymbol.equals(""))
            secondSymbolView.setText(getString(R.string.NoGradeText));

        missingValueLayout.addView(firstSymbolView);
        missingValueLayout.addView(secondSymbolView);

        gradeSymbolRow.addView(gradeSymbolText);
        gradeSymbolRow.addView(missingValueLayout);

        // The grade percent that triggers listing as an at risk student
        LinearLayout gradePercentRow = new LinearLayout(this);
        gradePercentRow.setOrientation(LinearLayout.HORIZONTAL);
        gradePercentRow.setPadding(unit, unit, unit, unit);

        TextView gradePercentText = new TextView(this);
        gradePercentText.setText(getString(R.string.AtRiskGradePercent) + " <=");
        gradePercentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode)
            gradePercentText.setTextColor(Color.rgb(200,200,200));
        else
            gradePercentText.setTextColor(Color.rgb(80, 80, 80));
        gradePercentText.setWidth(optionNameWidth);

        gradePercentView = new TextView(this);
        gradePercentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        gradePercentView.setPadding(4*unit, 0, 4*unit, 0);
        if (darkMode)
            gradePercentView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            gradePercentView.setTextColor(getColor(R.color.ToolBarColor));
        // add listener to respond to click
        gradePercentView.setClickable(true);
        gradePercentView.setBackgroundResource(outValue.resourceId);
        gradePercentView.setOnClickListener(new AtRiskSortByPercentListener(this));

        gradePercentView.setText(gradePercentThreshold + "%");

        gradePercentRow.addView(gradePercentText);
        gradePercentRow.addView(gradePercentView);

        // add all the rows to the grade options layout
        gradeCriteriaLayout.addView(gradeOptionsHeader);
        gradeCriteriaLayout.addView(missingCountRow);
        gradeCriteriaLayout.addView(gradeSymbolRow);
        gradeCriteriaLayout.addView(gradePercentRow);

        // The improvement notes criteria
        buildNoteCriteria();

        // fill in the at risk rows for all three reports
        computeAttendanceRows();
        computeGradeRows();
        computeNoteRows();

        // lay things out differently depending how wide the screen is
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // add header and list to the screen
        if (screenDpWidth < 900)
        {
            // criteria above the list for smaller screen widths
            mainLayout.addView(criteriaContainer);
            mainLayout.addView(sectionSelectorLayout);
            mainLayout.addView(scroller);
            rootLayout.addView(mainLayout);
        } else
        {
            // criteria in a column beside the list for larger screen widths
            attendanceCriteriaLayout.setElevation(0);
            gradeCriteriaLayout.setElevation(0);

            // set width of criteria column
            LinearLayout.LayoutParams containerSize = new LinearLayout.LayoutParams(
                    (int) (400*scale),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            criteriaContainer.setLayoutParams(containerSize);
            if (darkMode)
                criteriaContainer.setBackgroundColor(Color.BLACK);
            else
                criteriaContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
            criteriaContainer.setElevation(5);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mainLayout.addView(sectionSelectorLayout);
            mainLayout.addView(scroller);

            // load wrapper
            wrapper.addView(criteriaContainer);
            wrapper.addView(mainLayout);

            rootLayout.addView(wrapper);
        }

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_at_risk, menu);
        return true;
    }

    // method to set options menu icon colors for the current theme
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.PDF);
        MenuItem item2 = menu.findItem(R.id.TipsOverlay);

        if (darkMode)
        {
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
        {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            item2.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // identify actions to take for the options menu: return, tips overlay and PDF report.
    // PDF involves creating HTML to serve as the report, which is loaded in a webview
    // and then used to create the PDF document.
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                AtRiskStudents.this.finish();
                break;
            }
            case R.id.TipsOverlay:
            {
                // checks boolean to see if the overlay is visible or not
                // if not, make it visible and set boolean to true
                if (!tipsVisible)
                {
                    tipsVisible = true;
                    LinearLayout.LayoutParams layoutSize = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    tipsLayout = new LinearLayout(this);
                    tipsLayout.setOrientation(LinearLayout.VERTICAL);
                    tipsLayout.setBackgroundColor(getColor(R.color.TipScreenColor));

                    // lets user dismiss overlay by clicking on it
                    tipsLayout.setOnClickListener(new AtRiskHideListener(this));

                    // screen text
                    TextView textArea = new TextView(this);
                    textArea.setText(getString(R.string.AtRiskTips));
                    textArea.setTextColor(Color.WHITE);
                    if (deviceType.equals("phone"))
                        textArea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    else
                        textArea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                    // set different horizontal padding depending on the screen width
                    if (screenDpWidth < 900)
                        tipsLayout.setPadding(2 * unit, 12 * unit, 2 * unit, unit);
                    else
                    {
                        tipsLayout.setPadding(screenWidth / 5, 12 * unit, screenWidth / 5, unit);
                    }

                    // tutorial button
                    Button tutorialButton = new Button(this);
                    tutorialButton.setText(getString(R.string.YouTubeTutorial));
                    tutorialButton.setOnClickListener(new AtRiskTutorialListener(this));

                    // add views to layout
                    tipsLayout.addView(textArea);
                    tipsLayout.addView(tutorialButton);

                    // add layout
                    addContentView(tipsLayout, layoutSize);
                } else
                {
                    tipsLayout.setVisibility(View.GONE);
                    tipsVisible = false;
                }
                break;
            }
            case R.id.PDF:
            {
                // Create a HTML document as a String to serve as a report, then turn it into a PDF document.
                // There are 6 different reports here, based on type of report (Attendance, Grades or Notes) and
                // grouping of students by period or advisor.

                // attendance reports
                if (mode.equals("Attendance"))
                {

                    // by class
                    if (viewType.equals("class"))
                    {
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        // The body and title are written before the html and head tags. The
                        // WebView renders this order as it is.
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskAttendanceReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // build a table for each period
                        for (int i = 0; i < maxPeriods; i++)
                        {
                            int rowNumber = 0;
                            for (int j = 0; j < attendanceRowCount; j++)
                            {
                                // The by-class report matches rows by period name, the same way
                                // the on-screen list does.
                                if (attendanceRows[j][2].equals(periodNames[i]))
                                {
                                    // only do these when there is a student found
                                    if (rowNumber == 0)
                                    {
                                        // a section header with round corners and the period name
                                        att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                        att.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[i] + "</th>");

                                        // column headers
                                        att.append("<TR BGCOLOR=\"#919191\">");
                                        att.append("<TD><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.UseName) + "</TD>");
                                        att.append("<TD><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Absences) + "&nbsp</TD>");
                                        att.append("<TD><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Tardies) + "&nbsp</TD></TR>");
                                    }

                                    // add html text for each row, preceded with a background color entry of either white or slightly darker
                                    StringBuilder line = new StringBuilder("<TR " + (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + "><TD>" + "<FONT SIZE=3>&nbsp");

                                    // student name
                                    line.append(attendanceRows[j][0]).append(" ").append(attendanceRows[j][1]).append("&nbsp</TD>" );
                                    // absences
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(attendanceRows[j][3]).append("</TD>");
                                    // tardies
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(attendanceRows[j][4]).append("</TD></TR>");

                                    // increment the count of rows and then append the line information
                                    rowNumber++;
                                    att.append(line);
                                }
                            }

                            // close off the table
                            if (rowNumber > 0)
                                att.append("</TABLE><br>");
                        }

                        reportHtml = (att.toString());
                        generatePdf();

                    } else
                    {
                        // by advisor
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskAttendanceReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // go through the advisors
                        for (int i = 0; i < advisorGroupCount; i++)
                        {
                            // start the table
                            att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

                            // top header for the advisor
                            if (advisorReportNames[i].equals(""))
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + getString(R.string.NoAdvisor) + "</th>");
                            else
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + advisorReportNames[i] + "</th>");

                            // header for the column titles within the group
                            att.append("<TR>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.UseName) + "</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Period) + "&nbsp</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Absences) + "&nbsp</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Tardies) + "&nbsp</TD></TR>");
                            int rowNumber = 0;

                            // create a row for each at-risk student in the current advisor group
                            for (int j = 0; j < attendanceRowCount; j++)
                            {
                                // The sorted rows keep the advisor order, but within an advisor
                                // the rows come out in period order.
                                if (advisorReportNames[i].equals(attendanceSortedRows[j][5]))
                                {
                                    StringBuilder line = new StringBuilder("<TR " + (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + "><TD>" + "<FONT SIZE=3>&nbsp");
                                    line.append(attendanceSortedRows[j][0]).append(" ").append(attendanceSortedRows[j][1]).append("&nbsp</TD>");
                                    line.append("<TD>" + "<FONT SIZE=3>&nbsp").append(attendanceSortedRows[j][2]).append("&nbsp</TD>");
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(attendanceSortedRows[j][3]).append("</TD>");
                                    line.append("<TD  align=\"center\">" + "<FONT SIZE=3>").append(attendanceSortedRows[j][4]).append("</TD></TR>");
                                    rowNumber++;
                                    att.append(line);
                                }
                            }

                            // close off the table
                            att.append("</TABLE><br>");
                        }

                        // set the webview text as the current html report text.  generatePdf will load it.
                        reportHtml = (att.toString());
                        generatePdf();
                    }

                } else if (mode.equals("Grades"))
                {
                    // grades report
                    if (viewType.equals("class"))
                    {
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskGradeReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // build a table for each period
                        for (int i = 0; i < maxPeriods; i++)
                        {
                            int rowNumber = 0;
                            for (int j = 0; j < gradeRowCount; j++)
                            {
                                if (periodNames[i].equals(gradeRows[j][2]))
                                {
                                    String backgroundColor = (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
                                    if (rowNumber == 0)
                                    {
                                        // start a table for a new group of students
                                        att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                        // a section header with round corners and the period name
                                        String subText = "<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                                + "<FONT SIZE=3>" + periodNames[i] + "</th>";
                                        att.append(subText);

                                        // column headers
                                        att.append("<TR><TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.UseName) + "</TD>");
                                        att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.AtRiskNumberMissing) + "&nbsp</TD>");
                                        att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Grade) + "&nbsp</TD></TR>");
                                    }

                                    // add html text for each row, preceded with a background color entry of either white or slightly darker
                                    att.append("<TR " + backgroundColor + "><TD>" + "<FONT SIZE=3>&nbsp").append(gradeRows[j][0]).append(" ").append(gradeRows[j][1]).append("&nbsp</TD>");
                                    // number of missing grades
                                    att.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(gradeRows[j][3]).append("</TD>");
                                    // grade average
                                    att.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(gradeRows[j][4]).append("</TD></TR>");

                                    // increment the count of rows
                                    rowNumber++;
                                }
                            }
                            // close off the table
                            if (rowNumber > 0)
                                att.append("</TABLE><br>");
                        }

                        // set the webview text as the current html report text.  generatePdf will load it.
                        reportHtml = (att.toString());
                        generatePdf();

                    } else
                    {
                        // by advisor
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskGradeReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // go through the advisors
                        for (int i = 0; i < advisorGroupCount; i++)
                        {
                            // start the table
                            att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

                            // top header for the advisor
                            if (advisorReportNames[i].equals(""))
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + getString(R.string.NoAdvisor) + "</th>");
                            else
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + advisorReportNames[i] + "</th>");

                            // header for the column titles within the group
                            att.append("<TR><TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.UseName) + "</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.Period) + "</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.AtRiskNumberMissing) + "&nbsp</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Grade) + "&nbsp</TD></TR>");
                            int rowNumber = 0;

                            // create a row for each at-risk student in the current advisor group
                            for (int j = 0; j < gradeRowCount; j++)
                            {
                                if (advisorReportNames[i].equals(gradeSortedRows[j][5]))
                                {
                                    StringBuilder line = new StringBuilder("<TR " + (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + "><TD>" + "<FONT SIZE=3>&nbsp");
                                    line.append(gradeSortedRows[j][0]).append(" ").append(gradeSortedRows[j][1]).append("&nbsp</TD>");
                                    line.append("<TD>" + "<FONT SIZE=3>&nbsp").append(gradeSortedRows[j][2]).append("&nbsp</TD>");
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(gradeSortedRows[j][3]).append("</TD>");
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(gradeSortedRows[j][4]).append("</TD></TR>");
                                    rowNumber++;
                                    att.append(line);
                                }
                            }
                            // close off the table
                            att.append("</TABLE><br>");
                        }

                        // set the webview text as the current html report text.  generatePdf will load it.
                        reportHtml = (att.toString());
                        generatePdf();
                    }
                } else
                {

                    // notes report
                    if (viewType.equals("class"))
                    {
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskNoteReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // build a table for each period
                        for (int i = 0; i < maxPeriods; i++)
                        {
                            int rowNumber = 0;
                            for (int j = 0; j < noteRowCount; j++)
                            {
                                if (noteRows[j][2].equals(periodNames[i]))
                                {
                                    if (rowNumber == 0)
                                    {
                                        // a section header with round corners and the period name
                                        att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                        att.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[i] + "</th>");
                                        // column headers
                                        att.append("<TR BGCOLOR=\"#919191\">");
                                        att.append("<TD><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.UseName) + "</TD>");
                                        att.append("<TD><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.ImprovementNotes) + "&nbsp</TD></TR>");
                                    }

                                    // add html text for each row, preceded with a background color entry of either white or slightly darker
                                    StringBuilder line = new StringBuilder("<TR " + (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + "><TD>" + "<FONT SIZE=3>&nbsp");
                                    line.append(noteRows[j][0]).append(" ").append(noteRows[j][1]).append("&nbsp</TD>");
                                    // number of improvement notes
                                    line.append("<TD align=\"center\">" + "<FONT SIZE=3>").append(noteRows[j][3]).append("</TD></TR>");
                                    rowNumber++;
                                    att.append(line);
                                }
                            }

                            // close off the table
                            if (rowNumber > 0)
                                att.append("</TABLE><br>");
                        }

                        // set the webview text as the current html report text.  generatePdf will load it.
                        reportHtml = (att.toString());
                        generatePdf();

                    } else
                    {
                        // by advisor
                        // The header of the pdf document with the report title
                        StringBuilder att = new StringBuilder();
                        att.append("<body style='margin:60;'>" + getString(R.string.AtRiskNoteReport) + "<BR><BR>");
                        att.append("<html><head>" + buildStyleHtml() + "</head>");

                        // add watermark
                        if (!subscribed && !purchased)
                            att.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

                        // go through the advisors
                        for (int i = 0; i < advisorGroupCount; i++)
                        {
                            // start the table
                            att.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

                            // top header for the advisor
                            if (advisorReportNames[i].equals(""))
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + getString(R.string.NoAdvisor) + "</th>");
                            else
                                att.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">"
                                        + "<FONT SIZE=3>" + advisorReportNames[i] + "</th>");

                            // header for the column titles within the group
                            att.append("<TR>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.UseName) + "</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Period) + "&nbsp</TD>");
                            att.append("<TD " + "BGCOLOR=\"#919191\"" + "><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.ImprovementNotes) + "&nbsp</TD></TR>");
                            int rowNumber = 0;

                            // create a row for each at-risk student in the current advisor group
                            for (int j = 0; j < noteRowCount; j++)
                            {
                                if (advisorReportNames[i].equals(noteSortedRows[j][5]))
                                {
                                    StringBuilder line = new StringBuilder("<TR " + (rowNumber % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + "><TD>"
                                            + "<FONT SIZE=3>&nbsp").append(noteSortedRows[j][0]).append(" ").append(noteSortedRows[j][1]).append("&nbsp</TD>");
                                    line.append("<TD>" + "<FONT SIZE=3>").append("&nbsp").append(noteSortedRows[j][2]).append("&nbsp</TD>");
                                    line.append("<TD  align=\"center\">" + "<FONT SIZE=3>").append(noteSortedRows[j][3]).append("</TD></TR>");
                                    rowNumber++;
                                    att.append(line);
                                }
                            }
                            // close off the table
                            att.append("</TABLE><br>");
                        }

                        // set the webview text as the current html report text.  generatePdf will load it.
                        reportHtml = (att.toString());
                        generatePdf();
                    }

                }
                break;
            }
        } // ends item switch

        return super.onOptionsItemSelected(item);
    }

    // restore the selected report and grouping, and update the tab colors
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Only mode and grouping are restored. The criteria and row lists were already rebuilt
            // in onCreate from preferences.
            mode = savedInstanceState.getString("mode");
            viewType = savedInstanceState.getString("viewType");

            if (mode.equals("Attendance"))
            {
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                // Restored tab colors always use the light theme colors, even in dark mode.
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
            } else if (mode.equals("Grades"))
            {
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                gradesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(getColor(R.color.ToolBarColor));
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
            } else
            {
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(getColor(R.color.ToolBarColor));
            }

            if (viewType.equals("class"))
            {
                byClassButton2.setTextColor(getColor(R.color.ToolBarColor));
                byClassBar.setBackgroundColor(getColor(R.color.ToolBarColor));
                byAdvisorButton2.setTextColor(grayColor);
                byAdvisorBar.setBackgroundColor(Color.TRANSPARENT);
            } else
            {
                byClassButton2.setTextColor(grayColor);
                byClassBar.setBackgroundColor(Color.TRANSPARENT);
                byAdvisorButton2.setTextColor(getColor(R.color.ToolBarColor));
                byAdvisorBar.setBackgroundColor(getColor(R.color.ToolBarColor));
            }

            refreshList();
        }
    }

    // save the selected report and grouping
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("mode", mode);
        outState.putString("viewType", viewType);
    }

    // method to load the report HTML in a webview and convert it to a PDF report
    public void generatePdf()
    {
        final String fileName;
        if (mode.equals("Attendance"))
        {
            if (viewType.equals("class"))
                fileName = "AtRiskAttendanceReportByClass.pdf";
            else
                fileName = "AtRiskAttendanceReportByAdvisor.pdf";
        } else if (mode.equals("Grades"))
        {
            if (viewType.equals("class"))
                fileName = "AtRiskGradeReportByClass.pdf";
            else
                fileName = "AtRiskGradeReportByAdvisor.pdf";
        } else
        {
            if (viewType.equals("class"))
                fileName = "AtRiskNoteReportByClass.pdf";
            else
                fileName = "AtRiskNoteReportByAdvisor.pdf";
        }
        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/AtRisk/" + fileName);
        // delete the file if it already exists
        if (pdfFile.exists())
            pdfFile.delete();

        // set up a webview (work area for reports)
        final WebView webView = new WebView(this);
        // set webview width to a standard size until the actual layout is generated
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // load the HTML content, with the mime type and UTF-8 charset
        webView.loadDataWithBaseURL("http://www.gradebook.example", reportHtml, "text/html", "utf-8", null);

        // set up the webview with a picture listener, to create the PDF document after it is loaded
        webView.setPictureListener(new WebView.PictureListener()
        {
            boolean initialScaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture)
            {
                // The picture listener fires more than once. Export waits until the page is fully
                // loaded and has content.
                if (view.getProgress() == 100 && view.getContentHeight() > 0)
                {
                    // Scaling is applied only once. After the relayout, the next picture goes
                    // straight to export even if the page is still taller.
                    if (view.getContentHeight() > 1400 && !initialScaled)
                    {
                        initialScaled = true;
                        // scale the page down so the content height fits in 1400 pixels, then lay it out again
                        view.setInitialScale((int) (140000.0 / view.getContentHeight() - 1));
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    } else
                    {
                        // The listener is cleared before exporting, so later redraws do not export
                        // again.
                        view.setPictureListener(null);
                        PdfExporter.createPdfFromWebView(AtRiskStudents.this, webView, getExternalFilesDir(null),
                                "/PDF/AtRisk/" + fileName, false, new ResultCallback() {
                                    @Override
                                    public void onResult(String f) {
                                        // content uri through the app's file provider, so PDF reader apps can open the file
                                        Uri uri = FileProvider.getUriForFile(AtRiskStudents.this, getApplicationContext().getPackageName()
                                                + ".provider", pdfFile);

                                        // If Google Docs is installed the intent targets it.
                                        // Otherwise the system chooses a viewer for the PDF.
                                        docsInstalled = false;
                                        // check to see if Google Docs is installed or not
                                        try
                                        {
                                            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                            docsInstalled =  true;
                                        } catch(PackageManager.NameNotFoundException e) {
                                            // the app is not available on this device
                                        }

                                        Intent target = new Intent(Intent.ACTION_VIEW);
                                        target.setDataAndType(uri,"application/pdf");
                                        if (docsInstalled)
                                            target.setPackage("com.google.android.apps.docs");
                                        // lets the viewing app read the file
                                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        startActivity(target);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // do nothing here
                                    }
                                });
                    }
                }
            }
        });
    }

    // method to compute two-dimensional arrays of at risk for attendance students
    public void computeAttendanceRows()
    {
        int classIndex;
        String tempStudentCode;
        String[] tempClassData;
        String[] tempAttendanceData;
        String[] studentData;
        int absenceTotal;
        int tardyTotal;
        int studentCodeNameCount;
        int localMaxPeriods;
        boolean[] used;
        int index2;

        // set up the counts for advisors and periods
        attendanceRowCount = 0;

        // Without a purchase or subscription only the first period is scanned. The same limit is
        // applied in refreshList and in the sort loops, so the lists agree.
        if (purchased || subscribed)
            localMaxPeriods = maxPeriods;
        else
            localMaxPeriods = 1;

        for (int j = 0; j < localMaxPeriods; j++)
        {
            // index of the class in preferences, from year, term and period
            classIndex = currentYear*10000 + currentTerm*100 + j;
            // get an array of the names and codes for students in the class
            tempClassData = prefs.getString("classStudentNames" + classIndex, " , ").split(",");

            // each student uses four values; the first three make up the student code
            studentCodeNameCount = (tempClassData.length -2)/4;

            // cycle through students and add to list
            for (int l = 0; l < studentCodeNameCount; l++)
            {
                tempStudentCode = tempClassData[l*4+1] + tempClassData[l*4+2] + tempClassData[l*4+3];
                // get the attendance codes for the current student in the selected period
                tempAttendanceData = prefs.getString("attendance" + classIndex + tempStudentCode, " ,").split(",");
                absenceTotal = 0;
                tardyTotal = 0;

                // The stored list starts with a placeholder and ends with a trailing entry. The
                // loop therefore reads only the entries from index 1 to length-2.
                for (int k = 0; k < tempAttendanceData.length-2; k++)
                {
                    // for each code, check to see if it matches a symbol chosen for absences or tardies
                    if (tempAttendanceData[k+1].equals(attendanceCodes[absentSymbolIndex1]))
                        absenceTotal++;
                    if (absentSymbolIndex2 != -1 && tempAttendanceData[k+1].equals(attendanceCodes[absentSymbolIndex2]))
                        absenceTotal++;
                    if (tempAttendanceData[k+1].equals(attendanceCodes[tardySymbolIndex1]))
                        tardyTotal++;
                    if (tardySymbolIndex2 != -1 && tempAttendanceData[k+1].equals(attendanceCodes[tardySymbolIndex2]))
                        tardyTotal++;
                }

                // every tardyEquivalentCount tardies count as one absence
                if (tardyTotal / tardyEquivalentCount + absenceTotal >= attendanceAbsenceLimit)
                {
                    // student data for the year, which holds the advisor
                    studentData = prefs.getString("year" + currentYear + tempStudentCode, " , ").split(",");
                    // Rows are written without a bound check against maxStudents. The 501st match
                    // overflows the 500-row arrays.
                    attendanceRows[attendanceRowCount][0] = tempClassData[4*l+1];
                    attendanceRows[attendanceRowCount][1] = tempClassData[4*l+2];
                    attendanceRows[attendanceRowCount][2] = periodNames[j];
                    attendanceRows[attendanceRowCount][3] = "" + absenceTotal;
                    attendanceRows[attendanceRowCount][4] = "" + tardyTotal;
                    // advisor
                    attendanceRows[attendanceRowCount][5] = studentData[10];

                    // increment row count
                    attendanceRowCount++;
                }
            }
        }

        // Sorted order is advisor by advisor in advisorNames order, then by period within each
        // advisor. Rows whose advisor is not in the list, including blank advisors, are appended
        // at the end in the order they were found. Every found row appears exactly once.
        used = new boolean[attendanceRowCount];
        for (int i = 0; i < attendanceRowCount; i++)
            used[i] = false;
        // fill in sorted rows from unsorted rows array
        // for each advisor in the list, find matching names and add the rows to the advisor list
        index2 = 0;
        for (int i = 0; i < advisorCount; i++)
        {
            for (int j = 0; j < localMaxPeriods; j++)
            {

                for (int k = 0; k < attendanceRowCount; k++)
                {
                    // Rows are matched by period name, not by period number. Two periods with the
                    // same display name are both placed under the first matching period.
                    if (attendanceRows[k][5].equals(advisorNames[i]) && attendanceRows[k][2].equals(periodNames[j]))
                    {
                        attendanceSortedRows[index2][0] = attendanceRows[k][0];
                        attendanceSortedRows[index2][1] = attendanceRows[k][1];
                        attendanceSortedRows[index2][2] = attendanceRows[k][2];
                        attendanceSortedRows[index2][3] = attendanceRows[k][3];
                        attendanceSortedRows[index2][4] = attendanceRows[k][4];
                        attendanceSortedRows[index2][5] = attendanceRows[k][5];
                        used[k] = true;
                        index2++;
                    }
                }
            }
        }
        // add any that didn't have a listed advisor
        for (int k = 0; k < attendanceRowCount; k++)
        {
            if (!used[k])
            {
                attendanceSortedRows[index2][0] = attendanceRows[k][0];
                attendanceSortedRows[index2][1] = attendanceRows[k][1];
                attendanceSortedRows[index2][2] = attendanceRows[k][2];
                attendanceSortedRows[index2][3] = attendanceRows[k][3];
                attendanceSortedRows[index2][4] = attendanceRows[k][4];
                attendanceSortedRows[index2][5] = attendanceRows[k][5];
                index2++;
            }
        }
    }

    // method to compute two-dimensional arrays of at risk for grade students
    public void computeGradeRows()
    {
        int classIndex;
        String[] tempClassData;
        String[] data;
        String[] studentData;
        int missingTotal;
        int average;
        int studentCodeNameCount;
        String tempStudentCode;
        int localMaxPeriods;
        boolean[] used;
        int index2;

        if (purchased || subscribed)
            localMaxPeriods = maxPeriods;
        else
            localMaxPeriods = 1;

        // set up the counts for advisors and periods
        gradeRowCount = 0;

        for (int j = 0; j < localMaxPeriods; j++)
        {
            // index of the class in preferences, from year, term and period
            classIndex = currentYear*10000 + currentTerm*100 + j;
            // get an array of the names and codes for students in the class
            tempClassData = prefs.getString("classStudentNames" + classIndex, " , ").split(",");

            // each student uses four values; the first three make up the student code
            studentCodeNameCount = (tempClassData.length -2)/4;

            // cycle through students and add to list
            for (int l = 0; l < studentCodeNameCount; l++)
            {
                tempStudentCode = tempClassData[l*4+1] + tempClassData[l*4+2] + tempClassData[l*4+3];

                // get the assignment scores for the current student in the selected period
                data = prefs.getString("as" + classIndex + tempStudentCode, " ,").split(",");

                // grade average from the start of 2016 until 90 days from now
                GradeCalculator thePercentages = new GradeCalculator();
                // GradeCalculator returns -1 when there is no average. The window runs from a
                // fixed start time to 90 days (7776000000 ms) after now.
                average = (int) thePercentages.getAverage(this, tempStudentCode, classIndex, 1451635200000L, System.currentTimeMillis() + 7776000000L);

                missingTotal = 0;
                int j1 = 0;
                // j1 is incremented before use, so entries 1 to length-2 are checked. This skips
                // the leading placeholder and the trailing entry.
                while (j1 < data.length-2)
                {
                    j1++;
                    // check for missing assignment symbols
                    if (data[j1].equals(firstGradeSymbol))
                        missingTotal++;
                    // "None" turns off the second symbol. An empty second symbol counts blank
                    // scores as missing.
                    if (!secondGradeSymbol.equals("None") && data[j1].equals(secondGradeSymbol))
                        missingTotal++;
                }

                // an average of -1 means no average, which does not count
                if (missingTotal >= minMissingCount || (average <= gradePercentThreshold && average >= 0))
                {
                    // student data for the year, which holds the advisor
                    studentData = prefs.getString("year" + currentYear + tempStudentCode, " , ").split(",");
                    gradeRows[gradeRowCount][0] = tempClassData[4*l+1];
                    gradeRows[gradeRowCount][1] = tempClassData[4*l+2];
                    gradeRows[gradeRowCount][2] = periodNames[j];
                    gradeRows[gradeRowCount][3] = "" + missingTotal;
                    if (average == -1)
                        gradeRows[gradeRowCount][4] = "---";
                    else
                        gradeRows[gradeRowCount][4] = average + "%";
                    // advisor
                    gradeRows[gradeRowCount][5] = studentData[10];

                    // increment row count
                    gradeRowCount++;
                }
            }
        }

        used = new boolean[gradeRowCount];
        for (int i = 0; i < gradeRowCount; i++)
            used[i] = false;
        // fill in sorted rows from unsorted rows array
        // for each advisor in the list, find matching names and add the rows to the advisor list
        index2 = 0;
        for (int i = 0; i < advisorCount; i++)
        {
            for (int j = 0; j < localMaxPeriods; j++)
            {

                for (int k = 0; k < gradeRowCount; k++)
                {
                    if (gradeRows[k][5].equals(advisorNames[i]) && gradeRows[k][2].equals(periodNames[j]))
                    {
                        gradeSortedRows[index2][0] = gradeRows[k][0];
                        gradeSortedRows[index2][1] = gradeRows[k][1];
                        gradeSortedRows[index2][2] = gradeRows[k][2];
                        gradeSortedRows[index2][3] = gradeRows[k][3];
                        gradeSortedRows[index2][4] = gradeRows[k][4];
                        gradeSortedRows[index2][5] = gradeRows[k][5];
                        used[k] = true;
                        index2++;
                    }
                }
            }
        }
        // add any that didn't have a listed advisor
        for (int k = 0; k < gradeRowCount; k++)
        {
            if (!used[k])
            {
                gradeSortedRows[index2][0] = gradeRows[k][0];
                gradeSortedRows[index2][1] = gradeRows[k][1];
                gradeSortedRows[index2][2] = gradeRows[k][2];
                gradeSortedRows[index2][3] = gradeRows[k][3];
                gradeSortedRows[index2][4] = gradeRows[k][4];
                gradeSortedRows[index2][5] = gradeRows[k][5];
                index2++;
            }
        }
    }

    // method to compute two-dimensional arrays of at risk for improvement note students
    public void computeNoteRows()
    {
        int classIndex;
        String[] tempClassData;
        String[] tempNoteData;
        int noteCount;
        int studentCodeNameCount;
        String tempStudentCode;
        String[] studentData;
        int localMaxPeriods;
        boolean[] used;
        int index2;

        if (purchased || subscribed)
            localMaxPeriods = maxPeriods;
        else
            localMaxPeriods = 1;

        // set up the counts for advisors and periods
        noteRowCount = 0;

        for (int j = 0; j < localMaxPeriods; j++)
        {
            // index of the class in preferences, from year, term and period
            classIndex = currentYear*10000 + currentTerm*100 + j;
            // get an array of the names and codes for students in the class
            tempClassData = prefs.getString("classStudentNames" + classIndex, " , ").split(",");

            // each student uses four values; the first three make up the student code
            studentCodeNameCount = (tempClassData.length -2)/4;

            // cycle through students and add to list
            for (int l = 0; l < studentCodeNameCount; l++)
            {
                // get the notes for the current student in the selected period
                tempStudentCode = tempClassData[l*4+1] + tempClassData[l*4+2] + tempClassData[l*4+3];
                tempNoteData = prefs.getString("sNotes" + classIndex + tempStudentCode, " , ").split(",");

                // each note uses three values; the third one is "N" for a needs improvement note
                noteCount = 0;
                // Each note takes three values after the placeholder. With 2 notes, length 8 gives
                // (8-2)/3 = 2, and the flags are at indexes 3 and 6.
                for (int m = 0; m < ((tempNoteData.length -2) /3); m++)
                {
                    if (tempNoteData[3 + 3*m].equals("N"))
                        noteCount++;
                }

                Log.e("TAPRO33","notes: " + tempClassData[4 * l + 1] + " - " + noteCount);

                // if student has enough improvement notes, add them to the list
                if (noteCount >= minNotes)
                {
                    // student data for the year, which holds the advisor
                    studentData = prefs.getString("year" + currentYear + tempStudentCode, " , ").split(",");

                    // one entry per name per period
                    noteRows[noteRowCount][0] = tempClassData[4*l+1];
                    noteRows[noteRowCount][1] = tempClassData[4*l+2];
                    noteRows[noteRowCount][2] = periodNames[j];
                    noteRows[noteRowCount][3] = "" + noteCount;
                    // advisor
                    noteRows[noteRowCount][5] = studentData[10];

                    // increment row count
                    noteRowCount++;
                }
            }
        }

        used = new boolean[noteRowCount];
        for (int i = 0; i < noteRowCount; i++)
            used[i] = false;
        // fill in sorted rows from unsorted rows array
        // for each advisor in the list, find matching names and add the rows to the advisor list
        index2 = 0;
        for (int i = 0; i < advisorCount; i++)
        {
            for (int j = 0; j < localMaxPeriods; j++)
            {

                for (int k = 0; k < noteRowCount; k++)
                {
                    if (noteRows[k][5].equals(advisorNames[i]) && noteRows[k][2].equals(periodNames[j]))
                    {
                        noteSortedRows[index2][0] = noteRows[k][0];
                        noteSortedRows[index2][1] = noteRows[k][1];
                        noteSortedRows[index2][2] = noteRows[k][2];
                        noteSortedRows[index2][3] = noteRows[k][3];
                        noteSortedRows[index2][4] = noteRows[k][4];
                        noteSortedRows[index2][5] = noteRows[k][5];
                        used[k] = true;
                        index2++;
                    }
                }
            }
        }
        // add any that didn't have a listed advisor
        for (int k = 0; k < noteRowCount; k++)
        {
            if (!used[k])
            {
                noteSortedRows[index2][0] = noteRows[k][0];
                noteSortedRows[index2][1] = noteRows[k][1];
                noteSortedRows[index2][2] = noteRows[k][2];
                noteSortedRows[index2][3] = noteRows[k][3];
                noteSortedRows[index2][4] = noteRows[k][4];
                noteSortedRows[index2][5] = noteRows[k][5];
                index2++;
            }
        }
    }

    // CSS styles for the report tables and the watermark in the pdf file
    public String buildStyleHtml()
    {
        return new StringBuilder().append("<style>\n" + "th.straight {color: #FFFFFF;}\nth.roundRight " +
                "{border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}" +
                "\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}" +
                "\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;" +
                "\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;" +
                "\n    z-index: 0;\n}" + "</style>\n\n").toString();
    }

    // method to save the criteria of the current report whenever they are changed,
    // then recompute the at risk rows and refresh the list
    public void applyCriteria()
    {
        if (mode.equals("Attendance"))
        {
            // The stored form keeps a leading placeholder and a trailing ", ". onCreate reads the
            // values starting at index 1 and tolerates a missing last value.
            String optionsEntry = " ,";
            optionsEntry = optionsEntry + attendanceAbsenceLimit + ",";
            optionsEntry = optionsEntry + tardyEquivalentCount + ",";
            optionsEntry = optionsEntry + absentSymbolIndex1 + ",";
            optionsEntry = optionsEntry + absentSymbolIndex2 + ",";
            optionsEntry = optionsEntry + tardySymbolIndex1 + ",";
            optionsEntry = optionsEntry + tardySymbolIndex2 + ", ";

            // write changes to the stored attendance options
            prefsEditor.putString("attendanceCriteria", optionsEntry);

        } else if (mode.equals("Grades"))
        {
            String optionsEntry = " ,";
            optionsEntry = optionsEntry + firstGradeSymbol + ",";
            optionsEntry = optionsEntry + secondGradeSymbol + ",";
            optionsEntry = optionsEntry + minMissingCount + ",";
            optionsEntry = optionsEntry + gradePercentThreshold + ", ";

            // write changes to the stored grade options
            prefsEditor.putString("gradeCriteria", optionsEntry);
        } else
        {
            String optionsEntry = " ,";
            optionsEntry = optionsEntry + minNotes + ", ";

            // write changes to the stored note options
            prefsEditor.putString("noteCriteria", optionsEntry);
        }

        // write changes to shared preferences
        prefsEditor.commit();

        // Only the rows for the current mode are rebuilt. That is the only set whose criteria
        // could have changed.
        if (mode.equals("Attendance"))
            computeAttendanceRows();
        else if (mode.equals("Grades"))
            computeGradeRows();
        else
            computeNoteRows();

        // refresh the list
        refreshList();

    }

    // layout to contain all the attendance criteria options, preset values as a start
    public void buildAttendanceCriteria()
    {
        int optionNameWidth;
        TextView entryHeader;
        if (screenDpWidth < 360)
            optionNameWidth = (int) (180*scale);
        else
            optionNameWidth = (int) (220*scale);

        attendanceCriteriaLayout = new LinearLayout(this);
        attendanceCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            attendanceCriteriaLayout.setBackgroundColor(Color.BLACK);
        else
            attendanceCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        LinearLayout.LayoutParams zeroWeightScaled = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        attendanceCriteriaLayout.setLayoutParams(zeroWeightScaled);

        // The attendance criteria section header
        TextView criteriaHeader = new TextView(this);
        criteriaHeader.setText(getString(R.string.AttendanceCriteria));
        if (darkMode)
            criteriaHeader.setTextColor(Color.rgb(230,230,230));
        else
            criteriaHeader.setTextColor(Color.rgb(30,30,30));
        criteriaHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // same width as other labels so the values align
        criteriaHeader.setWidth(optionNameWidth);
        criteriaHeader.setPadding(unit, unit, unit, unit);

        // TotalAbsences --------------------------------------------------------------
        // The number of absences for a period needed to put the student in at risk
        LinearLayout absenceLimitRow = new LinearLayout(this);
        absenceLimitRow.setOrientation(LinearLayout.HORIZONTAL);
        absenceLimitRow.setPadding(unit, unit, unit, unit);

        entryHeader = new TextView(this);
        entryHeader.setText(getString(R.string.TotalAbsences) + " >=");
        entryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode)
            entryHeader.setTextColor(Color.rgb(230,230,230));
        else
            entryHeader.setTextColor(Color.rgb(80, 80, 80));
        entryHeader.setWidth(optionNameWidth);

        attendanceLimitView = new TextView(this);
        if (darkMode)
            attendanceLimitView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            attendanceLimitView.setTextColor(getColor(R.color.ToolBarColor));
        attendanceLimitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        attendanceLimitView.setPadding(3*unit, 0, 3*unit, 0);
        attendanceLimitView.setClickable(true);
        // add listener for clicks on the view item
        attendanceLimitView.setBackgroundResource(outValue.resourceId);
        attendanceLimitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNumberMenu(attendanceLimitView, "AttendanceMissingInt");
            }
        });
        attendanceLimitView.setText("" + attendanceAbsenceLimit);

        absenceLimitRow.addView(entryHeader);
        absenceLimitRow.addView(attendanceLimitView);

        // AbsentSymbolsUsed --------------------------------------------------------------
        // The symbols counted as absences
        int buttonWidth1 = (int) (60*scale);
        int buttonWidth2 = (int) (80*scale);
        LinearLayout absentSymbolRow = new LinearLayout(this);
        absentSymbolRow.setOrientation(LinearLayout.HORIZONTAL);
        absentSymbolRow.setPadding(unit, unit, unit, unit);

        entryHeader = new TextView(this);
        entryHeader.setText(getString(R.string.AbsentSymbols));
        if (darkMode)
            entryHeader.setTextColor(Color.rgb(230,230,230));
        else
            entryHeader.setTextColor(Color.rgb(80, 80, 80));
        entryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        entryHeader.setWidth(optionNameWidth);
        TextView absentSymbolsHeader = entryHeader;

        absentSymbolView1 = new TextView(this);
        if (darkMode)
            absentSymbolView1.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            absentSymbolView1.setTextColor(getColor(R.color.ToolBarColor));
        absentSymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        absentSymbolView1.setPadding(unit, unit, unit, unit);
        absentSymbolView1.setWidth(buttonWidth1);
        absentSymbolView1.setClickable(true);
        // add listener for clicks on the view item
        absentSymbolView1.setBackgroundResource(outValue.resourceId);
        absentSymbolView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSymbolMenu(absentSymbolView1, "attendanceAbsent1");
            }
        });

        // use symbol index 1 if none is set
        if (absentSymbolIndex1 == -1)
            absentSymbolIndex1 = 1;
        // If the selected symbol is blank, revert to the first one
        if (symbolOptions[absentSymbolIndex1].equals(""))
            absentSymbolIndex1 = 0;
        absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);

        // optional second absence symbol
        absentSymbolView2 = new TextView(this);
        if (darkMode)
            absentSymbolView2.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            absentSymbolView2.setTextColor(getColor(R.color.ToolBarColor));
        absentSymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        absentSymbolView2.setPadding(unit, unit, unit, unit);
        absentSymbolView2.setWidth(buttonWidth2);
        absentSymbolView2.setClickable(true);
        // add listener for clicks on the view item
        absentSymbolView2.setBackgroundResource(outValue.resourceId);
        absentSymbolView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSymbolMenu(absentSymbolView2, "attendanceAbsent2");
            }
        });

        // If second absence symbol is none, adjust for this
        if (absentSymbolIndex2 == -1)
            absentSymbolView2.setText(getString(R.string.None));
        else if (symbolOptions[absentSymbolIndex2].equals(""))
        {
            // if the selected second symbol is blank, set the second symbol index to none
            absentSymbolIndex2 = -1;
            absentSymbolView2.setText(getString(R.string.None));
        } else
            absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);

        // Add the entry header and symbol selections
        absentSymbolRow.addView(absentSymbolsHeader);
        absentSymbolRow.addView(absentSymbolView1);
        absentSymbolRow.addView(absentSymbolView2);

        // AbsencesTardiesEqual --------------------------------------------------------------
        // The number of tardies considered equal to one absence
        LinearLayout tardyEquivalentRow = new LinearLayout(this);
        tardyEquivalentRow.setOrientation(LinearLayout.HORIZONTAL);
        tardyEquivalentRow.setPadding(unit, unit, unit, unit);

        entryHeader = new TextView(this);
        entryHeader.setText(getString(R.string.TardyEqualToAbsence));
        if (darkMode)
            entryHeader.setTextColor(Color.rgb(230,230,230));
        else
            entryHeader.setTextColor(Color.rgb(80, 80, 80));
        entryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        entryHeader.setWidth(optionNameWidth);

        tardyEquivalentView = new TextView(this);
        if (darkMode)
            tardyEquivalentView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            tardyEquivalentView.setTextColor(getColor(R.color.ToolBarColor));
        tardyEquivalentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardyEquivalentView.setPadding(3*unit, 0, 3*unit, 0);
        tardyEquivalentView.setClickable(true);
        // add listener for clicks on the view item
        tardyEquivalentView.setBackgroundResource(outValue.resourceId);
        tardyEquivalentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNumberMenu(tardyEquivalentView, "AttendanceTardyEquivalent");
            }
        });
        tardyEquivalentView.setText("" + tardyEquivalentCount);

        tardyEquivalentRow.addView(entryHeader);
        tardyEquivalentRow.addView(tardyEquivalentView);

        // TardySymbolsUsed --------------------------------------------------------------
        // The symbols counted as tardies
        // There can be a second symbol used or not, it is selectable
        LinearLayout tardySymbolRow = new LinearLayout(this);
        tardySymbolRow.setOrientation(LinearLayout.HORIZONTAL);
        tardySymbolRow.setPadding(unit, unit, unit, unit);

        entryHeader = new TextView(this);
        entryHeader.setText(getString(R.string.TardySymbols));
        if (darkMode)
            entryHeader.setTextColor(Color.rgb(230,230,230));
        else
            entryHeader.setTextColor(Color.rgb(80, 80, 80));
        entryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        entryHeader.setWidth(optionNameWidth);

        tardySymbolView1 = new TextView(this);
        if (darkMode)
            tardySymbolView1.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            tardySymbolView1.setTextColor(getColor(R.color.ToolBarColor));
        tardySymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardySymbolView1.setWidth(buttonWidth1);
        tardySymbolView1.setPadding(unit, unit, unit, unit);
        tardySymbolView1.setClickable(true);
        // add listener for clicks on the view item
        tardySymbolView1.setBackgroundResource(outValue.resourceId);
        tardySymbolView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSymbolMenu(tardySymbolView1, "attendanceTardy1");
            }
        });

        // use symbol index 2 if none is set
        if (tardySymbolIndex1 == -1)
            tardySymbolIndex1 = 2;
        tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);

        // optional second tardy symbol
        tardySymbolView2 = new TextView(this);
        if (darkMode)
            tardySymbolView2.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            tardySymbolView2.setTextColor(getColor(R.color.ToolBarColor));
        tardySymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tardySymbolView2.setPadding(unit, unit, unit, unit);
        tardySymbolView2.setWidth(buttonWidth2);
        tardySymbolView2.setClickable(true);
        // add listener for clicks on the view item
        tardySymbolView2.setBackgroundResource(outValue.resourceId);
        tardySymbolView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSymbolMenu(tardySymbolView2, "attendanceTardy2");
            }
        });

        // show none when there is no second tardy symbol
        if (tardySymbolIndex2 == -1)
            tardySymbolView2.setText(getString(R.string.None));
        else
            tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);

        // Add the entry header and symbol selections
        tardySymbolRow.addView(entryHeader);
        tardySymbolRow.addView(tardySymbolView1);
        tardySymbolRow.addView(tardySymbolView2);

        attendanceCriteriaLayout.addView(criteriaHeader);
        attendanceCriteriaLayout.addView(absenceLimitRow);
        attendanceCriteriaLayout.addView(absentSymbolRow);
        attendanceCriteriaLayout.addView(tardyEquivalentRow);
        attendanceCriteriaLayout.addView(tardySymbolRow);
    }

    // method to show the criteria and the list of students, based on selected tabs
    public void refreshList()
    {
        // layout for one student row
        LinearLayout innerLayout;
        // textView for student name
        TextView nameField;
        int itemWidth;
        int localMaxPeriods;
        int studentCount;

        // The criteria panel is rebuilt on every refresh, so only the layout for the current mode
        // is attached.
        criteriaContainer.removeAllViews();

        if (mode.equals("Attendance"))
        {
            // add the current criteria set
            criteriaContainer.addView(attendanceCriteriaLayout);

            if (viewType.equals("class"))
            {

                // set object width based on the screen width
                if (screenDpWidth > 900)
                    itemWidth = (int) (300*scale);
                else if (screenDpWidth > 450)
                    itemWidth = (int) (240*scale);
                else
                    itemWidth = (int) (200*scale);

                    // view for sub header
                    TextView subText;
                    LinearLayout periodChunk;

                    if (purchased || subscribed)
                        localMaxPeriods = maxPeriods;
                    else
                        localMaxPeriods = 1;

                    listContainer.removeAllViews();
                    for (int j = 0; j < localMaxPeriods; j++)
                    {

                        // create a new group for the period
                        periodChunk = new LinearLayout(this);
                        periodChunk.setOrientation(LinearLayout.VERTICAL);
                        periodChunk.setGravity(Gravity.CENTER);
                        periodChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            periodChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                        periodChunk.setPadding(0, 0, 0, unit * 2);
                        periodChunk.setClipToPadding(false);
                        periodChunk.setClipToOutline(true);
                        periodChunk.setElevation(5);

                        // cycle through students and add to list
                        studentCount = 0;
                        for (int l = 0; l < attendanceRowCount; l++)
                        {
                            if (attendanceRows[l][2].equals(periodNames[j]))
                            {
                                // create a new layout to hold each student
                                innerLayout = new LinearLayout(this);
                                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                innerLayout.setGravity(Gravity.CENTER);

                                // name field, with first and last name
                                nameField = new TextView(this);
                                nameField.setWidth(itemWidth);
                                if (darkMode)
                                    nameField.setTextColor(Color.rgb(220,220,220));
                                else
                                    nameField.setTextColor(Color.rgb(60,60,60));
                                nameField.setPadding(unit * 3, unit, unit, 0);
                                nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                                nameField.setText(attendanceRows[l][0] + " " + attendanceRows[l][1]);
                                TextView gradeField = new TextView(this);
                                gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                if (darkMode)
                                    gradeField.setTextColor(Color.rgb(220,220,220));
                                else
                                    gradeField.setTextColor(Color.rgb(60,60,60));
                                gradeField.setText(attendanceRows[l][3] + " " + getString(R.string.AbsentAbbreviation) +
                                        ", " + attendanceRows[l][4] + " " + getString(R.string.TardyAbbreviation));

                                // add name and count fields to the row
                                innerLayout.addView(nameField);
                                innerLayout.addView(gradeField);

                                // if first student of the period, put a label on the group first
                                if (studentCount == 0)
                                {
                                    subText = new TextView(this);
                                    subText.setText(periodNames[j]);
                                    subText.setPadding(unit * 4, unit, unit * 2, unit);
                                    subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    subText.setTextColor(Color.WHITE);
                                    if (darkMode)
                                        subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                                    else
                                        subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                                    periodChunk.addView(subText);
                                }
                                // then add the student's row
                                periodChunk.addView(innerLayout);
                                studentCount++;
                            }
                        }

                        // add the group to the list if there are students for that period
                        if (studentCount > 0)
                        {
                            TextView spacerText = new TextView(this);
                            spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            spacerText.setText(" ");
                            listContainer.addView(spacerText);
                            listContainer.addView(periodChunk);
                        }
                    }

            }
            else
            {
                // view for sub header
                TextView subText;
                LinearLayout advisorChunk;
                boolean namesExist;
                boolean periodsExist;

                // set object width based on the screen width
                if (screenDpWidth > 900)
                    itemWidth = (int) (300*scale);
                else if (screenDpWidth > 450)
                    itemWidth = (int) (240*scale);
                else
                    itemWidth = (int) (200*scale);

                if (purchased || subscribed)
                    localMaxPeriods = maxPeriods;
                else
                    localMaxPeriods = 1;

                listContainer.removeAllViews();

                // set up the new advisor group names list
                advisorGroupCount = 0;

                // advisorReportNames is rebuilt here for the reports. The groups come from
                // advisors that have at least one row, in advisorNames order.
                for (int i = 0; i < advisorCount; i++)
                {
                    // check to find at least one entry in the advisor group
                    namesExist = false;
                    for (int k = 0; k < attendanceRowCount; k++)
                    {
                        if (attendanceRows[k][5].equals(advisorNames[i]))
                            namesExist = true;
                    }

                    // nothing in this advisor group, then skip to the next one
                    // if something appears, then add it to the report list and add a group
                    if (namesExist)
                    {
                        advisorReportNames[advisorGroupCount] = advisorNames[i];
                        advisorGroupCount++;

                        // create a layout to hold the whole advisor group
                        advisorChunk = new LinearLayout(this);
                        advisorChunk.setOrientation(LinearLayout.VERTICAL);
                        advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                        advisorChunk.setPadding(0, 0, 0, unit*2);
                        advisorChunk.setClipToPadding(false);
                        advisorChunk.setClipToOutline(true);
                        advisorChunk.setElevation(5);

                        // add the header with the advisor's name
                        subText = new TextView(this);
                        subText.setText(advisorNames[i]);
                        subText.setPadding(unit*4, unit, unit*2, unit);
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        subText.setTextColor(Color.WHITE);
                        if (darkMode)
                            subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else
                            subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                        advisorChunk.addView(subText);

                        for (int j = 0; j < localMaxPeriods; j++)
                        {
                            // check whether any entries exist for the advisor and period
                            periodsExist = false;
                            for (int k = 0; k < attendanceRowCount; k++)
                            {
                                if (attendanceRows[k][5].equals(advisorNames[i]) && attendanceRows[k][2].equals(periodNames[j]))
                                    periodsExist = true;
                            }

                            if (periodsExist == true)
                            {
                                // period heading
                                TextView periodHeading = new TextView(this);
                                if (darkMode)
                                    periodHeading.setTextColor(Color.rgb(220,220,220));
                                else
                                    periodHeading.setTextColor(Color.rgb(60, 60, 60));
                                periodHeading.setPadding(unit*5, unit*2, unit*1, 0);
                                periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                                periodHeading.setText(periodNames[j]);
                                advisorChunk.addView(periodHeading);

                                // the students for the current period
                                for (int k = 0; k < attendanceRowCount; k++)
                                {
                                    if (attendanceRows[k][5].equals(advisorNames[i]) && attendanceRows[k][2].equals(periodNames[j]))
                                    {
                                        // create a new layout to hold each student
                                        innerLayout = new LinearLayout(this);
                                        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        innerLayout.setGravity(Gravity.CENTER);

                                        // name field, with first and last name
                                        nameField = new TextView(this);
                                        nameField.setWidth(itemWidth);
                                        if (darkMode)
                                            nameField.setTextColor(Color.rgb(200,200,200));
                                        else
                                            nameField.setTextColor(Color.rgb(90,90,90));
                                        nameField.setPadding(unit*5, unit, unit, 0);
                                        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                                        nameField.setText(attendanceRows[k][0] + " " + attendanceRows[k][1]);
                                        TextView gradeField = new TextView(this);
                                        gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        if (darkMode)
                                            gradeField.setTextColor(Color.rgb(200,200,200));
                                        else
                                            gradeField.setTextColor(Color.rgb(90,90,90));
                                        gradeField.setPadding(unit, unit, unit, 0);
                                        gradeField.setText(attendanceRows[k][3] + " " + getString(R.string.AbsentAbbreviation) +
                                                ", " + attendanceRows[k][4] + " " + getString(R.string.TardyAbbreviation));

                                        // add name and count fields to the row
                                        innerLayout.addView(nameField);
                                        innerLayout.addView(gradeField);

                                        advisorChunk.addView(innerLayout);
                                    }
                                }
                            }
                        }

                        // add the new group to the overall list
                        TextView spacerText = new TextView(this);
                        spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        spacerText.setText(" ");
                        listContainer.addView(spacerText);
                        listContainer.addView(advisorChunk);
                    }
                }

                // Last check for any that don't have an advisor listed
                namesExist = false;
                for (int k = 0; k < attendanceRowCount; k++)
                {
                    if (attendanceRows[k][5].equals(""))
                        namesExist = true;
                }

                // enter the group with blank advisor names if they exist
                if (namesExist)
                {
                    advisorReportNames[advisorGroupCount] = "";
                    advisorGroupCount++;

                    // create a layout to hold the whole advisor group
                    advisorChunk = new LinearLayout(this);
                    advisorChunk.setOrientation(LinearLayout.VERTICAL);
                    advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                    advisorChunk.setPadding(0, 0, 0, unit*2);
                    advisorChunk.setClipToPadding(false);
                    advisorChunk.setClipToOutline(true);
                    advisorChunk.setElevation(5);

                    // add the header for students without an advisor
                    subText = new TextView(this);
                    subText.setText(getString(R.string.NoAdvisor));
                    subText.setPadding(unit*4, 0, unit*2, unit);
                    subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    subText.setTextColor(Color.WHITE);
                    if (darkMode)
                        subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    else
                        subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                    advisorChunk.addView(subText);

                    for (int j = 0; j < localMaxPeriods; j++)
                    {
                        // check whether any entries exist for the period
                        periodsExist = false;
                        for (int k = 0; k < attendanceRowCount; k++)
                        {
                            if (attendanceRows[k][5].equals("") && attendanceRows[k][2].equals(periodNames[j]))
                                periodsExist = true;
                        }

                        if (periodsExist == true)
                        {
                            // period heading
                            TextView periodHeading = new TextView(this);
                            if (darkMode)
                                periodHeading.setTextColor(Color.rgb(220,220,220));
                            else
                                periodHeading.setTextColor(Color.rgb(60, 60, 60));
                            periodHeading.setPadding(unit*3, unit*2, unit, 0);
                            periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            periodHeading.setText(periodNames[j]);
                            advisorChunk.addView(periodHeading);

                            // the students for the current period
                            for (int k = 0; k < attendanceRowCount; k++)
                            {
                                if (attendanceRows[k][5].equals("") && attendanceRows[k][2].equals(periodNames[j]))
                                {
                                    // create a new layout to hold each student
                                    innerLayout = new LinearLayout(this);
                                    innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    innerLayout.setGravity(Gravity.CENTER);

                                    // name field, with first and last name
                                    nameField = new TextView(this);
                                    nameField.setWidth(itemWidth);
                                    nameField.setPadding(unit*4, unit, unit, 0);
                                    nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode)
                                        nameField.setTextColor(Color.rgb(200,200,200));
                                    else
                                        nameField.setTextColor(Color.rgb(80, 80, 80));

                                    nameField.setText(attendanceRows[k][0] + " " + attendanceRows[k][1]);
                                    TextView gradeField = new TextView(this);
                                    gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode)
                                        gradeField.setTextColor(Color.rgb(200,200,200));
                                    else
                                        gradeField.setTextColor(Color.rgb(80,80,80));
                                    gradeField.setPadding(unit, unit, unit, 0);

                                    // absence and tardy counts
                                    gradeField.setText(attendanceRows[k][3] + " " + getString(R.string.AbsentAbbreviation) +
                                            ", " + attendanceRows[k][4] + " " + getString(R.string.TardyAbbreviation));

                                    // add name and count fields to the row
                                    innerLayout.addView(nameField);
                                    innerLayout.addView(gradeField);

                                    advisorChunk.addView(innerLayout);
                                }
                            }
                        }
                    }

                    // add the new group to the overall list
                    TextView spacerText = new TextView(this);
                    spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    spacerText.setText(" ");
                    listContainer.addView(spacerText);
                    listContainer.addView(advisorChunk);
                }
            }
        } else if (mode.equals("Grades"))
        {
            // add the current criteria set
            criteriaContainer.addView(gradeCriteriaLayout);

            // by class
            if (viewType.equals("class"))
            {
                buildGradeClassList();
            } else
            {
                // by advisor
                buildGradeAdvisorList();
            }
        } else
        {
            // add the current criteria set
            criteriaContainer.addView(noteCriteriaLayout);

            // notes mode
            // by class
            if (viewType.equals("class"))
            {

                // set object width based on the screen width
                if (screenDpWidth > 900)
                    itemWidth = (int) (300*scale);
                else if (screenDpWidth > 450)
                    itemWidth = (int) (240*scale);
                else
                    itemWidth = (int) (200*scale);

                    // view for sub header
                    TextView subText;
                    LinearLayout periodChunk;

                    if (purchased || subscribed)
                        localMaxPeriods = maxPeriods;
                    else
                        localMaxPeriods = 1;

                    listContainer.removeAllViews();
                    for (int j = 0; j < localMaxPeriods; j++)
                    {

                        // create a new group for the period
                        periodChunk = new LinearLayout(this);
                        periodChunk.setOrientation(LinearLayout.VERTICAL);
                        periodChunk.setGravity(Gravity.CENTER);
                        periodChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            periodChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                        periodChunk.setPadding(0, 0, 0, unit * 2);
                        periodChunk.setClipToPadding(false);
                        periodChunk.setClipToOutline(true);
                        periodChunk.setElevation(5);

                        // cycle through students and add to list
                        studentCount = 0;
                        for (int l = 0; l < noteRowCount; l++)
                        {
                            if (noteRows[l][2].equals(periodNames[j]))
                            {
                                // create a new layout to hold each student
                                innerLayout = new LinearLayout(this);
                                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                innerLayout.setGravity(Gravity.CENTER);

                                // name field, with first and last name
                                nameField = new TextView(this);
                                nameField.setWidth(itemWidth);
                                if (darkMode)
                                    nameField.setTextColor(Color.rgb(220,220,220));
                                else
                                    nameField.setTextColor(Color.rgb(60,60,60));
                                nameField.setPadding(unit * 3, unit, unit, 0);
                                nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                                nameField.setText(noteRows[l][0] + " " + noteRows[l][1]);
                                TextView gradeField = new TextView(this);
                                gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                if (darkMode)
                                    gradeField.setTextColor(Color.rgb(220,220,220));
                                else
                                    gradeField.setTextColor(Color.rgb(60,60,60));
                                gradeField.setText("" + noteRows[l][3]);

                                // add name and count fields to the row
                                innerLayout.addView(nameField);
                                innerLayout.addView(gradeField);

                                // if first student of the period, put a label on the group first
                                if (studentCount == 0)
                                {
                                    subText = new TextView(this);
                                    subText.setText(periodNames[j]);
                                    subText.setPadding(unit * 4, unit, unit * 2, unit);
                                    subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                    subText.setTextColor(Color.WHITE);
                                    if (darkMode)
                                        subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                                    else
                                        subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                                    periodChunk.addView(subText);
                                }
                                // then add the student's row
                                periodChunk.addView(innerLayout);
                                studentCount++;
                            }
                        }

                        // add the group to the list if there are students for that period
                        if (studentCount > 0)
                        {
                            TextView spacerText = new TextView(this);
                            spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            spacerText.setText(" ");
                            listContainer.addView(spacerText);
                            listContainer.addView(periodChunk);
                        }
                    }

            } else
            {
                // by advisor
                // view for sub header
                TextView subText;
                LinearLayout advisorChunk;
                boolean namesExist;
                boolean periodsExist;

                // set object width based on the screen width
                if (screenDpWidth > 900)
                    itemWidth = (int) (300*scale);
                else if (screenDpWidth > 450)
                    itemWidth = (int) (240*scale);
                else
                    itemWidth = (int) (200*scale);

                if (purchased || subscribed)
                    localMaxPeriods = maxPeriods;
                else
                    localMaxPeriods = 1;

                listContainer.removeAllViews();

                // set up the new advisor group names list
                advisorGroupCount = 0;

                for (int i = 0; i < advisorCount; i++)
                {
                    // check to find at least one entry in the advisor group
                    namesExist = false;
                    for (int k = 0; k < noteRowCount; k++)
                    {
                        if (noteRows[k][5].equals(advisorNames[i]))
                            namesExist = true;
                    }

                    // nothing in this advisor group, then skip to the next one
                    // if something appears, then add it to the report list and add a group
                    if (namesExist)
                    {
                        advisorReportNames[advisorGroupCount] = advisorNames[i];
                        advisorGroupCount++;

                        // create a layout to hold the whole advisor group
                        advisorChunk = new LinearLayout(this);
                        advisorChunk.setOrientation(LinearLayout.VERTICAL);
                        advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                        advisorChunk.setPadding(0, 0, 0, unit*2);
                        advisorChunk.setClipToPadding(false);
                        advisorChunk.setClipToOutline(true);
                        advisorChunk.setElevation(5);

                        // add the header with the advisor's name
                        subText = new TextView(this);
                        subText.setText(advisorNames[i]);
                        subText.setPadding(unit*4, unit, unit*2, unit);
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        subText.setTextColor(Color.WHITE);
                        if (darkMode)
                            subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else
                            subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                        advisorChunk.addView(subText);

                        for (int j = 0; j < localMaxPeriods; j++)
                        {
                            // check whether any entries exist for the advisor and period
                            periodsExist = false;
                            for (int k = 0; k < noteRowCount; k++)
                            {
                                if (noteRows[k][5].equals(advisorNames[i]) && noteRows[k][2].equals(periodNames[j]))
                                    periodsExist = true;
                            }

                            if (periodsExist == true)
                            {
                                // period heading
                                TextView periodHeading = new TextView(this);
                                if (darkMode)
                                    periodHeading.setTextColor(Color.rgb(220,220,220));
                                else
                                    periodHeading.setTextColor(Color.rgb(60, 60, 60));
                                periodHeading.setPadding(unit*5, unit*2, unit*1, 0);
                                periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                                periodHeading.setText(periodNames[j]);
                                advisorChunk.addView(periodHeading);

                                // the students for the current period
                                for (int k = 0; k < noteRowCount; k++)
                                {
                                    if (noteRows[k][5].equals(advisorNames[i]) && noteRows[k][2].equals(periodNames[j]))
                                    {
                                        // create a new layout to hold each student
                                        innerLayout = new LinearLayout(this);
                                        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        innerLayout.setGravity(Gravity.CENTER);

                                        // name field, with first and last name
                                        nameField = new TextView(this);
                                        nameField.setWidth(itemWidth);
                                        if (darkMode)
                                            nameField.setTextColor(Color.rgb(200,200,200));
                                        else
                                            nameField.setTextColor(Color.rgb(90,90,90));
                                        nameField.setPadding(unit*5, unit, unit, 0);
                                        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                                        nameField.setText(noteRows[k][0] + " " + noteRows[k][1]);
                                        TextView gradeField = new TextView(this);
                                        gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        if (darkMode)
                                            gradeField.setTextColor(Color.rgb(200,200,200));
                                        else
                                            gradeField.setTextColor(Color.rgb(90,90,90));
                                        gradeField.setPadding(unit, unit, unit, 0);
                                        gradeField.setText(noteRows[k][3]);

                                        // add name and count fields to the row
                                        innerLayout.addView(nameField);
                                        innerLayout.addView(gradeField);

                                        advisorChunk.addView(innerLayout);
                                    }
                                }
                            }
                        }

                        // add the new group to the overall list
                        TextView spacerText = new TextView(this);
                        spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        spacerText.setText(" ");
                        listContainer.addView(spacerText);
                        listContainer.addView(advisorChunk);
                    }
                }

                // Last check for any that don't have an advisor listed
                namesExist = false;
                for (int k = 0; k < noteRowCount; k++)
                {
                    if (noteRows[k][5].equals(""))
                        namesExist = true;
                }

                // enter the group with blank advisor names if they exist
                if (namesExist)
                {
                    advisorReportNames[advisorGroupCount] = "";
                    advisorGroupCount++;

                    // create a layout to hold the whole advisor group
                    advisorChunk = new LinearLayout(this);
                    advisorChunk.setOrientation(LinearLayout.VERTICAL);
                    advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                    advisorChunk.setPadding(0, 0, 0, unit*2);
                    advisorChunk.setClipToPadding(false);
                    advisorChunk.setClipToOutline(true);
                    advisorChunk.setElevation(5);

                    // add the header for students without an advisor
                    subText = new TextView(this);
                    subText.setText(getString(R.string.NoAdvisor));
                    subText.setPadding(unit*4, 0, unit*2, unit);
                    subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    subText.setTextColor(Color.WHITE);
                    if (darkMode)
                        subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    else
                        subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                    advisorChunk.addView(subText);

                    for (int j = 0; j < localMaxPeriods; j++)
                    {
                        // check whether any entries exist for the period
                        periodsExist = false;
                        for (int k = 0; k < noteRowCount; k++)
                        {
                            if (noteRows[k][5].equals("") && noteRows[k][2].equals(periodNames[j]))
                                periodsExist = true;
                        }

                        if (periodsExist == true)
                        {
                            // period heading
                            TextView periodHeading = new TextView(this);
                            if (darkMode)
                                periodHeading.setTextColor(Color.rgb(220,220,220));
                            else
                                periodHeading.setTextColor(Color.rgb(60, 60, 60));
                            periodHeading.setPadding(unit*3, unit*2, unit, 0);
                            periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            periodHeading.setText(periodNames[j]);
                            advisorChunk.addView(periodHeading);

                            // the students for the current period
                            for (int k = 0; k < noteRowCount; k++)
                            {
                                if (noteRows[k][5].equals("") && noteRows[k][2].equals(periodNames[j]))
                                {
                                    // create a new layout to hold each student
                                    innerLayout = new LinearLayout(this);
                                    innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    innerLayout.setGravity(Gravity.CENTER);

                                    // name field, with first and last name
                                    nameField = new TextView(this);
                                    nameField.setWidth(itemWidth);
                                    nameField.setPadding(unit*4, unit, unit, 0);
                                    nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode)
                                        nameField.setTextColor(Color.rgb(200, 200, 200));
                                    else
                                        nameField.setTextColor(Color.rgb(80, 80, 80));

                                    nameField.setText(noteRows[k][0] + " " + noteRows[k][1]);
                                    TextView gradeField = new TextView(this);
                                    gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode)
                                        gradeField.setTextColor(Color.rgb(200, 200, 220));
                                    else
                                        gradeField.setTextColor(Color.rgb(80, 80, 80));
                                    gradeField.setPadding(unit, unit, unit, 0);
                                    gradeField.setText(noteRows[k][3]);

                                    // add name and count fields to the row
                                    innerLayout.addView(nameField);
                                    innerLayout.addView(gradeField);

                                    advisorChunk.addView(innerLayout);
                                }
                            }
                        }
                    }

                    // add the new group to the overall list
                    TextView spacerText = new TextView(this);
                    spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    spacerText.setText(" ");
                    listContainer.addView(spacerText);
                    listContainer.addView(advisorChunk);
                }
            }
        }

        // at the end, add the subscription information field if the user is not a subscriber and not purchased already
        if (!purchased && !subscribed)
            listContainer.addView(subscriptionLayout);
    }

    // layout to contain the improvement note criteria, preset values as a start
    public void buildNoteCriteria()
    {
        int optionNameWidth;
        TextView entryHeader;
        // Narrow screens use a smaller label width so the value still fits next to it.
        if (screenDpWidth < 360)
            optionNameWidth = (int) (220*scale);
        else
            optionNameWidth = (int) (240*scale);

        noteCriteriaLayout = new LinearLayout(this);
        noteCriteriaLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            noteCriteriaLayout.setBackgroundColor(Color.BLACK);
        else
            noteCriteriaLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        LinearLayout.LayoutParams zeroWeightScaled = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        noteCriteriaLayout.setLayoutParams(zeroWeightScaled);

        // The note criteria section header
        TextView criteriaHeader = new TextView(this);
        criteriaHeader.setText(getString(R.string.NoteCriteria));
        if (darkMode)
            criteriaHeader.setTextColor(Color.rgb(230,230,230));
        else
            criteriaHeader.setTextColor(Color.rgb(30,30,30));
        criteriaHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // same width as other labels so the values align
        criteriaHeader.setWidth(optionNameWidth);
        criteriaHeader.setPadding(unit, unit, unit, unit);

        // Improvement Notes --------------------------------------------------------------
        // The number of improvement notes needed to put the student in at risk
        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setPadding(unit, unit, unit, unit);

        entryHeader = new TextView(this);
        entryHeader.setText(getString(R.string.ImprovementNotes) + " >=");
        entryHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode)
            entryHeader.setTextColor(Color.rgb(230,230,230));
        else
            entryHeader.setTextColor(Color.rgb(80, 80, 80));
        entryHeader.setWidth(optionNameWidth);

        improvementNotesView = new TextView(this);
        if (darkMode)
            improvementNotesView.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            improvementNotesView.setTextColor(getColor(R.color.ToolBarColor));
        improvementNotesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        improvementNotesView.setPadding(3*unit, 0, 3*unit, 0);
        improvementNotesView.setClickable(true);
        // add listener for clicks on the view item
        improvementNotesView.setBackgroundResource(outValue.resourceId);
        improvementNotesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNumberMenu(improvementNotesView, "ImprovementNoteInt");
            }
        });
        improvementNotesView.setText("" + minNotes);

        horizontalLayout.addView(entryHeader);
        horizontalLayout.addView(improvementNotesView);

        noteCriteriaLayout.addView(criteriaHeader);
        noteCriteriaLayout.addView(horizontalLayout);
    }

    // list of at risk for grade students grouped by advisor
    public void buildGradeAdvisorList()
    {
        // view for sub header
        TextView subText;
        LinearLayout advisorChunk;
        boolean namesExist;
        boolean periodsExist;
        int itemWidth;
        TextView nameField;
        LinearLayout innerLayout;
        int localMaxPeriods;

        // set object width based on the screen width
        if (screenDpWidth > 900)
            itemWidth = (int) (300*scale);
        else if (screenDpWidth > 450)
            itemWidth = (int) (240*scale);
        else
            itemWidth = (int) (200*scale);

        if (purchased || subscribed)
            localMaxPeriods = maxPeriods;
        else
            localMaxPeriods = 1;

        listContainer.removeAllViews();

        // set up the new advisor group names list
        advisorGroupCount = 0;

        for (int i = 0; i < advisorCount; i++)
        {
            // check to find at least one entry in the advisor group
            namesExist = false;
            for (int k = 0; k < gradeRowCount; k++)
            {
                if (gradeRows[k][5].equals(advisorNames[i]))
                    namesExist = true;
            }

            // nothing in this advisor group, then skip to the next one
            // if something appears, then add it to the report list and add a group
            if (namesExist)
            {
                advisorReportNames[advisorGroupCount] = advisorNames[i];
                advisorGroupCount++;

                // create a layout to hold the whole advisor group
                advisorChunk = new LinearLayout(this);
                advisorChunk.setOrientation(LinearLayout.VERTICAL);
                advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                if (darkMode)
                    advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                advisorChunk.setPadding(0, 0, 0, unit*2);
                advisorChunk.setClipToPadding(false);
                advisorChunk.setClipToOutline(true);
                advisorChunk.setElevation(5);

                // add the header with the advisor's name
                subText = new TextView(this);
                subText.setText(advisorNames[i]);
                subText.setPadding(unit*4, 0, 0, unit);
                subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                subText.setTextColor(Color.WHITE);
                if (darkMode)
                    subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                else
                    subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                advisorChunk.addView(subText);

                for (int j = 0; j < localMaxPeriods; j++)
                {
                    // check whether any entries exist for the advisor and period
                    periodsExist = false;
                    for (int k = 0; k < gradeRowCount; k++)
                    {
                        if (gradeRows[k][5].equals(advisorNames[i]) && gradeRows[k][2].equals(periodNames[j]))
                            periodsExist = true;
                    }

                    if (periodsExist == true)
                    {
                        // period heading
                        TextView periodHeading = new TextView(this);
                        periodHeading.setPadding(unit*5, unit*2, unit*1, 0);
                        periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        if (darkMode)
                            periodHeading.setTextColor(Color.rgb(220,220,220));
                        else
                            periodHeading.setTextColor(Color.rgb(60, 60, 60));
                        periodHeading.setText(periodNames[j]);
                        advisorChunk.addView(periodHeading);

                        // the students for the current period
                        for (int k = 0; k < gradeRowCount; k++)
                        {
                            if (gradeRows[k][5].equals(advisorNames[i]) && gradeRows[k][2].equals(periodNames[j]))
                            {
                                // create a new layout to hold each student
                                innerLayout = new LinearLayout(this);
                                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                                innerLayout.setGravity(Gravity.CENTER);

                                // name field, with first and last name
                                nameField = new TextView(this);
                                nameField.setWidth(itemWidth);
                                nameField.setPadding(unit*2, unit, unit, 0);
                                nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                if (darkMode)
                                    nameField.setTextColor(Color.rgb(200,200,200));
                                else
                                    nameField.setTextColor(Color.rgb(80,80,80));

                                nameField.setText(gradeRows[k][0] + " " + gradeRows[k][1]);
                                TextView gradeField = new TextView(this);
                                gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                gradeField.setPadding(unit*2, unit, unit, 0);
                                if (darkMode)
                                    gradeField.setTextColor(Color.rgb(200,200,200));
                                else
                                    gradeField.setTextColor(Color.rgb(80,80,80));
                                gradeField.setText(gradeRows[k][3] + ", " + gradeRows[k][4]);

                                // add name and grade fields to the row
                                innerLayout.addView(nameField);
                                innerLayout.addView(gradeField);

                                advisorChunk.addView(innerLayout);
                            }
                        }
                    }
                }

                // add the new group to the overall list
                TextView spacerText = new TextView(this);
                spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                spacerText.setText(" ");
                listContainer.addView(spacerText);
                listContainer.addView(advisorChunk);
            }
        }

        // Last check for any that don't have an advisor listed
        namesExist = false;
        for (int k = 0; k < gradeRowCount; k++)
        {
            if (gradeRows[k][5].equals(""))
                namesExist = true;
        }

        // enter the group with blank advisor names if they exist
        if (namesExist)
        {
            advisorReportNames[advisorGroupCount] = "";
            advisorGroupCount++;

            // create a layout to hold the whole advisor group
            advisorChunk = new LinearLayout(this);
            advisorChunk.setOrientation(LinearLayout.VERTICAL);
            advisorChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode)
                advisorChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
            advisorChunk.setPadding(0, 0, 0, unit*2);
            advisorChunk.setClipToPadding(false);
            advisorChunk.setClipToOutline(true);
            advisorChunk.setElevation(5);

            // add the header for students without an advisor
            subText = new TextView(this);
            subText.setText(getString(R.string.NoAdvisor));
            subText.setPadding(unit*2, 0, 0, unit);
            subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            subText.setTextColor(Color.WHITE);
            if (darkMode)
                subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            else
                subText.setBackgroundColor(getColor(R.color.ToolBarColor));
            advisorChunk.addView(subText);

            for (int j = 0; j < localMaxPeriods; j++)
            {
                // check whether any entries exist for the period
                periodsExist = false;
                for (int k = 0; k < gradeRowCount; k++)
                {
                    if (gradeRows[k][5].equals("") && gradeRows[k][2].equals(periodNames[j]))
                        periodsExist = true;
                }

                if (periodsExist == true)
                {
                    // period heading
                    TextView periodHeading = new TextView(this);
                    periodHeading.setPadding(unit*5, unit*2, unit*1, 0);
                    periodHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if (darkMode)
                        periodHeading.setTextColor(Color.rgb(220,220,220));
                    else
                        periodHeading.setTextColor(Color.rgb(60, 60, 60));
                    periodHeading.setText(periodNames[j]);
                    advisorChunk.addView(periodHeading);

                    // the students for the current period
                    for (int k = 0; k < gradeRowCount; k++)
                    {
                        if (gradeRows[k][5].equals("") && gradeRows[k][2].equals(periodNames[j]))
                        {
                            // create a new layout to hold each student
                            innerLayout = new LinearLayout(this);
                            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                            innerLayout.setGravity(Gravity.CENTER);

                            // name field, with first and last name
                            nameField = new TextView(this);
                            nameField.setWidth(itemWidth);
                            nameField.setPadding(unit*2, unit, unit, 0);
                            nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            if (darkMode)
                                nameField.setTextColor(Color.rgb(200,200,200));
                            else
                                nameField.setTextColor(Color.rgb(80, 80, 80));

                            nameField.setText(gradeRows[k][0] + " " + gradeRows[k][1]);
                            TextView gradeField = new TextView(this);
                            gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            if (darkMode)
                                gradeField.setTextColor(Color.rgb(200, 200, 200));
                            else
                                gradeField.setTextColor(Color.rgb(80, 80, 80));
                            gradeField.setPadding(unit, unit, unit, 0);
                            gradeField.setText(gradeRows[k][3] + ", " + gradeRows[k][4]);

                            // add name and grade fields to the row
                            innerLayout.addView(nameField);
                            innerLayout.addView(gradeField);

                            advisorChunk.addView(innerLayout);
                        }
                    }
                }
            }

            // add the new group to the overall list
            TextView spacerText = new TextView(this);
            spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            spacerText.setText(" ");
            listContainer.addView(spacerText);
            listContainer.addView(advisorChunk);
        }
    }

    // list of at risk for grade students grouped by period
    public void buildGradeClassList()
    {
        int itemWidth;
        // view for sub header
        TextView subText;
        LinearLayout periodChunk;
        int localMaxPeriods;
        LinearLayout innerLayout;
        TextView nameField;
        int studentCount;

        // set object width based on the screen width
        if (screenDpWidth > 900)
            itemWidth = (int) (300*scale);
        else if (screenDpWidth > 450)
            itemWidth = (int) (240*scale);
        else
            itemWidth = (int) (200*scale);


            if (purchased || subscribed)
                localMaxPeriods = maxPeriods;
            else
                localMaxPeriods = 1;

        listContainer.removeAllViews();
        for (int j = 0; j < localMaxPeriods; j++)
        {

            // create a new group for the period
            periodChunk = new LinearLayout(this);
            periodChunk.setOrientation(LinearLayout.VERTICAL);
            periodChunk.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode)
                periodChunk.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
            periodChunk.setPadding(0, 0, 0, unit * 2);
            periodChunk.setClipToPadding(false);
            periodChunk.setClipToOutline(true);
            periodChunk.setElevation(5);

            // cycle through students and add to list
            studentCount = 0;
            for (int l = 0; l < gradeRowCount; l++)
            {
                if (gradeRows[l][2].equals(periodNames[j]))
                {
                    // create a new layout to hold each student
                    innerLayout = new LinearLayout(this);
                    innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                    innerLayout.setGravity(Gravity.CENTER);

                    // name field, with first and last name
                    nameField = new TextView(this);
                    nameField.setWidth(itemWidth);
                    nameField.setPadding(unit, unit, unit, 0);
                    nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if (darkMode)
                        nameField.setTextColor(Color.rgb(220,220,220));
                     else
                        nameField.setTextColor(Color.rgb(60,60,60));

                    nameField.setText(gradeRows[l][0] + " " + gradeRows[l][1]);
                    TextView gradeField = new TextView(this);
                    gradeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if (darkMode)
                        gradeField.setTextColor(Color.rgb(220,220,220));
                    else
                        gradeField.setTextColor(Color.rgb(60,60,60));

                    gradeField.setText(gradeRows[l][3] + ", " + gradeRows[l][4]);

                    // add name and grade fields to the row
                    innerLayout.addView(nameField);
                    innerLayout.addView(gradeField);

                    // if first student of the period, put a label on the group first
                    if (studentCount == 0)
                    {
                        subText = new TextView(this);
                        subText.setText(periodNames[j]);
                        subText.setPadding(unit * 5, 0, 0, unit);
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        subText.setTextColor(Color.WHITE);
                        if (darkMode)
                            subText.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                        else
                            subText.setBackgroundColor(getColor(R.color.ToolBarColor));
                        periodChunk.addView(subText);
                    }
                    // then add the student's row
                    periodChunk.addView(innerLayout);
                    studentCount++;
                }
            }

            // add the group to the list if there are students for that period
            if (studentCount > 0)
            {
                TextView spacerText = new TextView(this);
                spacerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                spacerText.setText(" ");
                listContainer.addView(spacerText);
                listContainer.addView(periodChunk);
            }
        }
    }

    // method to show a popup menu of numbers or grade percents for a criteria option
    public void showNumberMenu(View currentView, String entryType)
    {
        // number options for popup menu
        String[] numberOptions;

        // the contents of the menu are different for counts and for grade percents
        if (entryType.equals("AttendanceMissingInt") || entryType.equals("AttendanceTardyEquivalent")
            || entryType.equals("AssignmentMissingInt") || entryType.equals("ImprovementNoteInt"))
        {
            numberOptions = new String[] {"1", "2", "3", "4", "5", "6"};
        } else
        {
            // These labels must stay in the same order as percentValues, because the item id
            // indexes that array.
            numberOptions = new String[] {"75%", "70%", "65%", "60%", "55%", "50%"};
        }
        // grade percent values represented in the popup menu
        final int[] percentValues = {75, 70, 65, 60, 55, 50};

        PopupMenu popup = new PopupMenu(this, currentView);
        // add all the values as options
        for (int i = 0; i < numberOptions.length; i++)
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, numberOptions[i]);

        // add listener for choosing a value from the list, then save the criteria
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (entryType.equals("AttendanceMissingInt"))
                {
                    attendanceAbsenceLimit = item.getItemId() + 1;
                    attendanceLimitView.setText("" + attendanceAbsenceLimit);
                } else if (entryType.equals("AttendanceTardyEquivalent"))
                {
                    tardyEquivalentCount = item.getItemId() + 1;
                    tardyEquivalentView.setText("" + tardyEquivalentCount);
                } else if (entryType.equals("AssignmentMissingInt"))
                {
                    minMissingCount = item.getItemId() + 1;
                    missingCountView.setText("" + minMissingCount);
                } else if (entryType.equals("ImprovementNoteInt"))
                {
                    minNotes = item.getItemId() + 1;
                    improvementNotesView.setText("" + minNotes);
                } else
                {
                    // AtRiskGradePercent entry
                    gradePercentThreshold = percentValues[item.getItemId()];
                    gradePercentView.setText(gradePercentThreshold + "%");
                }

                applyCriteria();

                return true;
            }
        });
        popup.show();
    }

    // method to display a drop down menu with symbols used for missing grades or attendance
    // each criteria can have different symbols used: missing grades, absences, and tardies are tracked
    // Second symbols can be set to none, so the list options vary
    public void showSymbolMenu(View currentView, String receivedType)
    {
        // strings shown in the popup menu
        String[] options;
        // corresponding symbol indexes, -1 for none
        int[] intValues;
        final String type = receivedType;
        final int[] tempValues;
        final String[] tempStrings;

        if (receivedType.equals("attendanceAbsent1"))
        {
            // if there is already a symbol 2, don't add that to this one
            // also, only show available symbols, not blank ones in symbolOptions list
            int optionCount = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                    optionCount++;
            }
            if (absentSymbolIndex2 != -1)
                optionCount--;
            // The array size assumes the current second symbol is a non-blank option. If it points
            // at a blank symbol, k stops short and the last entries stay null.
            options = new String[optionCount];
            intValues = new int[optionCount];
            int k = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                {
                    if (absentSymbolIndex2 != i)
                    {
                        options[k] = symbolOptions[i];
                        intValues[k] = i;
                        k++;
                    }
                }
            }
        } else if (receivedType.equals("attendanceAbsent2"))
        {
            // include a none option in the list for the second symbol
            int optionCount = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                    optionCount++;
            }

            // The array has room for the "none" entry plus every non-blank symbol except the first
            // symbol. The count stays the same because adding "none" and leaving out the first
            // symbol cancel out, as long as the first symbol is not blank.
            options = new String[optionCount];
            intValues = new int[optionCount];

            // value shown on drop down list
            options[0] = getString(R.string.None);
            // value stored for the none option
            intValues[0] = -1;

            // The list starts at 1 because slot 0 holds "none", stored as -1.
            int k = 1;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                {
                    if (i != absentSymbolIndex1)
                    {
                        options[k] = symbolOptions[i];
                        intValues[k] = i;
                        k++;
                    }
                }
            }
        } else if (receivedType.equals("attendanceTardy1"))
        {
            // if there is already a symbol 2, don't add that to this one
            // also, only show available symbols, not blank ones in symbolOptions list
            int optionCount = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                    optionCount++;
            }
            if (tardySymbolIndex2 != -1)
                optionCount--;
            options = new String[optionCount];
            intValues = new int[optionCount];
            int k = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                {
                    if (i != tardySymbolIndex2)
                    {
                        options[k] = symbolOptions[i];
                        intValues[k] = i;
                        k++;
                    }
                }
            }
        } else if (receivedType.equals("attendanceTardy2"))
        {
            // include a none option in the list for the second symbol
            int optionCount = 0;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                    optionCount++;
            }

            options = new String[optionCount];
            intValues = new int[optionCount];

            options[0] = getString(R.string.None);
            intValues[0] = -1;

            int k = 1;
            for (int i = 0; i < 12; i++)
            {
                if (!symbolOptions[i].equals(""))
                {
                    if (i != tardySymbolIndex1)
                    {
                        options[k] = symbolOptions[i];
                        intValues[k] = i;
                        k++;
                    }
                }
            }
        } else if (receivedType.equals("missing1"))
        {
            // options for the first missing grade symbol, leaving out the second symbol
            if (secondGradeSymbol.equals("None"))
            {
                options = new String[4];
                // intValues is not used by the grade symbol branches. Selections there are matched
                // by their displayed text.
                intValues = new int[] { 0 };
                options[0] = getString(R.string.None);
                options[1] = getString(R.string.MissingValue);
                options[2] = getString(R.string.AbsentValue);
                options[3] = getString(R.string.NoGradeText);
            } else {
                options = new String[2];
                intValues = new int[] { 0 };

                if (secondGradeSymbol.equals("MISSING"))
                {
                    options[0] = getString(R.string.AbsentValue);
                    options[1] = getString(R.string.NoGradeText);
                } else if (secondGradeSymbol.equals("ABSENT"))
                {
                    options[0] = getString(R.string.MissingValue);
                    options[1] = getString(R.string.NoGradeText);
                } else
                {
                    options[0] = getString(R.string.MissingValue);
                    options[1] = getString(R.string.AbsentValue);
                }
            }
        } else
        {
            // options for the second missing grade symbol, leaving out the first symbol
            options = new String[3];
            intValues = new int[] { 0 };
            if (firstGradeSymbol.equals("MISSING"))
            {
                options[0] = getString(R.string.None);
                options[1] = getString(R.string.AbsentValue);
                options[2] = getString(R.string.NoGradeText);
            } else if (firstGradeSymbol.equals("ABSENT"))
            {
                options[0] = getString(R.string.None);
                options[1] = getString(R.string.MissingValue);
                options[2] = getString(R.string.NoGradeText);
            } else
            {
                options[0] = getString(R.string.None);
                options[1] = getString(R.string.MissingValue);
                options[2] = getString(R.string.AbsentValue);
            }
        }

        // assign strings and values to temp versions, since they are used in menu listener
        tempStrings = options;
        tempValues = intValues;
        PopupMenu popup = new PopupMenu(this, currentView);

        // add all the symbols as options
        for (int i = 0; i < options.length; i++)
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, options[i]);

        // add listener for choosing a symbol from the list, then save the criteria
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // based on selected menu item, set the appropriate symbol
                int index = item.getItemId();

                if (type.equals("attendanceAbsent1"))
                {
                    absentSymbolIndex1 = tempValues[index];
                    // The index comes from the options built above. It is always a non-blank
                    // symbol and never -1 for the first symbols.
                    absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);
                } else if (type.equals("attendanceAbsent2"))
                {
                    // absent2 option can be none
                    absentSymbolIndex2 = tempValues[index];
                    if (absentSymbolIndex2 == -1)
                        absentSymbolView2.setText(getString(R.string.None));
                    else
                        absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);
                } else if (type.equals("attendanceTardy1"))
                {
                    tardySymbolIndex1 = tempValues[index];
                    tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);
                } else if (type.equals("attendanceTardy2"))
                {
                    tardySymbolIndex2 = tempValues[index];
                    if (tardySymbolIndex2 == -1)
                        tardySymbolView2.setText(getString(R.string.None));
                    else
                        tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);
                } else if (type.equals("missing1"))
                {
                    // Selection is decided by comparing the chosen label with the localized
                    // strings. The labels must stay distinct from each other.
                    if (tempStrings[index].equals(getString(R.string.MissingValue)))
                    {
                        firstGradeSymbol = "MISSING";
                        firstSymbolView.setText(getString(R.string.MissingValue));
                    }
                    if (tempStrings[index].equals(getString(R.string.None)))
                    {
                        firstGradeSymbol = "None";
                        firstSymbolView.setText(getString(R.string.None));
                    }
                    if (tempStrings[index].equals(getString(R.string.AbsentValue)))
                    {
                        firstGradeSymbol = "ABSENT";
                        firstSymbolView.setText(getString(R.string.AbsentValue));
                    }
                    if (tempStrings[index].equals(getString(R.string.NoGradeText)))
                    {
                        firstGradeSymbol = "";
                        firstSymbolView.setText(getString(R.string.NoGradeText));
                    }
                } else
                {
                    if (tempStrings[index].equals(getString(R.string.MissingValue)))
                    {
                        secondGradeSymbol = "MISSING";
                        secondSymbolView.setText(getString(R.string.MissingValue));
                    }
                    if (tempStrings[index].equals(getString(R.string.None)))
                    {
                        secondGradeSymbol = "None";
                        secondSymbolView.setText(getString(R.string.None));
                    }
                    if (tempStrings[index].equals(getString(R.string.AbsentValue)))
                    {
                        secondGradeSymbol = "ABSENT";
                        secondSymbolView.setText(getString(R.string.AbsentValue));
                    }
                    if (tempStrings[index].equals(getString(R.string.NoGradeText)))
                    {
                        secondGradeSymbol = "";
                        secondSymbolView.setText(getString(R.string.NoGradeText));
                    }
                }

                // apply the criteria changes to write to saved preferences
                applyCriteria();
                return true;
            }
        });
        popup.show();
    }
}
