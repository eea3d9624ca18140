/*
 * Links the app's own classes, students and assignments for one year and term to Google Classroom
 * courses, students and course work, shown on three tabs picked from a bottom bar. onCreate reads
 * class names and linked course ids from SharedPreferences and builds the views. onStart sets the
 * saved Classroom account and, for the current tab, either starts a background task that fetches
 * Google data or reuses data already fetched. Each task, and each tab or class change, ends in a
 * match method that pairs local rows with fetched entries by course id, email or course-work id,
 * then in rebuildList, which redraws the rows. The sync flags and fetched arrays survive
 * recreation through the instance-state bundle, while local students and assignments are reloaded
 * from preferences each time; row menus pass their row index to listener classes, and the save
 * methods write names and ids back.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.ClassroomStudentMenuListener;
import app.ui.listeners.ManageClassroomMenuListener;
import app.ui.listeners.ClassroomMenuListener;

import app.util.TextBuilders;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * All screen state lives in public fields backed by fixed-size arrays: 20 class slots, 200
 * students, 200 assignments and 100 fetched courses. Each array is paired with a count that says
 * how many of its entries are valid, so loops must run to the count and not to the array length.
 */
public class ManageClassroom extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Opened as "UserDB" in onCreate. The single editor is shared by the three save methods, and
     * each of them commits right after writing.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Resolved from the theme in onCreate. Its resource id is used as the borderless touch
     * feedback for the three tabs and for every row's more button.
     */
    public TypedValue selectableBackground;
    // Main Views
    public TextView classesLabel;
    public ImageView classesIcon;
    public TextView assignmentsLabel;
    public ImageView assignmentsIcon;
    /**
     * Gray used for the icon and label of each tab that is not the current mode.
     */
    public int inactiveColor = Color.rgb(100,100,100);
    public ImageView studentsIcon;
    public TextView studentsLabel;
    // General Variables
    public int visibleClasses = 10;
    /**
     * Index of the class slot whose students and assignments are shown. Every class array is
     * indexed with it directly, so it must stay below 20. visibleClasses, read from preferences in
     * onCreate, limits how many class rows and picker entries are shown.
     */
    public int currentClass;
    public int currentYear;
    public int currentTerm;
    /**
     * Parallel per-class arrays of 20 slots. periodNames holds the display names, falling back to
     * "Period N". classroomIds holds the linked course id, or "" when the slot is unlinked.
     * classClassroomNames is filled by matchClassNames with the matching fetched course name.
     */
    public String[] periodNames = new String[20];
    public String[] classroomIds = new String[20];
    public String[] classClassroomNames = new String[20];
    public TextView classPicker;

    // Students Variables
    public int studentCapacity = 200;
    /**
     * Number of valid entries in the parallel student arrays below, where index i is the same
     * student in every array. loadStudents sets it from the stored list.
     */
    public int studentCount = 0;
    public String[] studentFirstNames = new String[studentCapacity];
    public String[] studentLastNames = new String[studentCapacity];
    public String[] studentKeys = new String[studentCapacity];
    public String[] studentEmails = new String[studentCapacity];
    public String[] studentClassroomNames = new String[studentCapacity];

    // Assignments Variables
    public int assignmentCapacity = 200;
    /**
     * Number of valid entries in the parallel assignment arrays. loadAssignments fills the titles
     * and linked course-work ids, and matchAssignments fills the match names and linked flags.
     */
    public int assignmentCount;
    public String[] assignmentTitles = new String[assignmentCapacity];
    public String[] assignmentClassroomIds = new String[assignmentCapacity];
    public String[] assignmentMatchNames = new String[assignmentCapacity];
    public boolean[] assignmentLinked = new boolean[assignmentCapacity];
    // Google Classroom Variables
    public GoogleAccountCredential credential;
    /**
     * Built in onStart, and only when an account name is set. All three tasks call Classroom
     * through it.
     */
    public Classroom classroomService;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Courses from the last CoursesTask, holding ACTIVE courses only. CoursesTask appends at the
     * current count, which is why each caller resets the count to 0 before starting it.
     */
    public int googleClassroomCount = 0;
    public String[] googleClassroomNames = new String[100];
    public String[] googleClassroomIds = new String[100];
    /**
     * Students of the current class's linked course from the last StudentsTask. Each name is
     * "given family" and each email is "" when the profile lacks one.
     */
    public int googleStudentCount = 0;
    public String[] googleStudentNames = new String[200];
    public String[] googleStudentEmails = new String[200];
    /**
     * Course work from the last AssignmentsTask. The by-app flag marks entries whose response
     * carried the associatedWithDeveloper field.
     */
    public int googleAssignmentCount = 0;
    public String[] googleAssignmentTitles = new String[assignmentCapacity];
    public String[] googleAssignmentIds = new String[assignmentCapacity];
    public boolean[] googleAssignmentByApp = new boolean[assignmentCapacity];
    /**
     * Each flag is set true when its task starts, then checked before fetching again so that a
     * restart or a tab switch reuses fetched data. Picking another class clears the student and
     * assignment flags.
     */
    public boolean classesSynced = false;
    public boolean studentsSynced = false;
    public boolean assignmentsSynced = false;
    // Current tab
    public String mode = "classes";

    /**
     * deviceType, darkMode and scale come from the launching intent. scale is the factor that
     * converts dp to pixels throughout the layout code.
     */
    public String deviceType;
    public boolean darkMode;
    public float scale;
    public int screenWidth;
    /**
     * Screen width in dp. Values above 600 switch rows to a single horizontal line and cap the
     * widths of the description and picker boxes.
     */
    public int screenDp;
    /**
     * Base spacing of 5 dp in pixels; for example, scale 2 gives 10 px.
     */
    public int padding;

    /**
     * descriptionView shows the help text for the current tab. listContainer, inside scrollView,
     * holds the rows that rebuildList recreates.
     */
    public TextView descriptionView;
    public LinearLayout listContainer;
    public ScrollView scrollView;

    /**
     * OAuth scopes handed to the account credential in onCreate. They decide what the consent
     * screen asks for and which Classroom data the calls may read.
     */
    public static final String[] SCOPES = { "https://www.googleapis.com/auth/classroom.rosters.readonly", "https://www.googleapis.com/auth/classroom.courses.readonly", "https://www.googleapis.com/auth/classroom.profile.emails", "https://www.googleapis.com/auth/classroom.profile.photos", "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly", "https://www.googleapis.com/auth/classroom.coursework.me.readonly", "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly" };


    /**
     * Reads the year, term, class and display settings, restores any saved state, applies the
     * theme, then builds the tabs, toolbar, description box, class picker and an empty list. Rows
     * appear only later, when onStart, a tab click or a task calls rebuildList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Initialize SharedPreferences
        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();

        // Initialize Touch Effects
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        // Get Intent Extras;
        Intent myIntent = getIntent(); // gets the previously created intent
        // The launching intent must carry extras, because calling getInt on a null bundle would
        // throw here.
        Bundle InExtras = myIntent.getExtras();
        currentYear = InExtras.getInt("currentYear",0);
        currentTerm = InExtras.getInt("currentTerm",0);
        currentClass = InExtras.getInt("currentClass",0);
        deviceType = InExtras.getString("deviceType");
        darkMode = InExtras.getBoolean("darkMode");
        scale = InExtras.getFloat("scale");
        visibleClasses = prefs.getInt("visibleClasses", 10);
        padding = (int) (5 * scale);
        // Restore SavedIntanceState Extras
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            classesSynced = savedInstanceState.getBoolean("syncedWithClasses");
            studentsSynced = savedInstanceState.getBoolean("syncedWithStudents");
            assignmentsSynced = savedInstanceState.getBoolean("syncedWithAssignments");
            currentClass = savedInstanceState.getInt("currentClass");
            googleClassroomCount = savedInstanceState.getInt("googleClassroomInt");
            // Only the first count entries are read back, the same number that onSaveInstanceState
            // wrote.
            for (int i = 0; i < googleClassroomCount; i++){
                googleClassroomNames[i] = savedInstanceState.getString("googleClassroomName" + i);
                googleClassroomIds[i] = savedInstanceState.getString("googleClassroomId" + i);
            }
            googleStudentCount = savedInstanceState.getInt("googleStudentInt");
            for (int i = 0; i < googleStudentCount; i++){
                googleStudentNames[i] = savedInstanceState.getString("googleStudentName" + i);
                googleStudentEmails[i] = savedInstanceState.getString("googleStudentEmail" + i);
            }
            googleAssignmentCount = savedInstanceState.getInt("googleAssignmentInt");
            for (int i = 0; i < googleAssignmentCount; i++){
                googleAssignmentTitles[i] = savedInstanceState.getString("googleClassroomAssignmentTitle" + i);
                googleAssignmentIds[i] = savedInstanceState.getString("googleClassroomAssignmentId" + i);
                googleAssignmentByApp[i] = savedInstanceState.getBoolean("googleClassroomAssignmentByApp" + i);
            }
        }
        // UI Colors and Themes
        if(darkMode){ setTheme(R.style.AppThemeDark);
        } else { setTheme(R.style.AppTheme); }
        // Screen width in pixels; dividing it by scale gives dp. For example, 1440 px at scale 2
        // is 720 dp, which counts as a wide screen.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenDp = (int) (screenWidth/scale);
        // Setup Content View and Google Classroom Connection
        setContentView(R.layout.main_layout);
        // The credential is created with no account; onStart sets the account name from
        // preferences each time the screen starts.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
        // Main Layout
        final LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setOrientation(LinearLayout.VERTICAL);
        if(darkMode){ llMain.setBackgroundColor(Color.rgb(15,15,15)); } else { llMain.setBackgroundColor(Color.WHITE); }

        // Bottom App Bar
        BottomAppBar bottomAppBar = findViewById(R.id.bottom_app_bar);
        bottomAppBar.setElevation(20);
        bottomAppBar.setPadding(0,0,0,0);
        if(darkMode){ bottomAppBar.setBackgroundColor(Color.BLACK); } else { bottomAppBar.setBackgroundColor(Color.WHITE); }
        bottomAppBar.setTitleTextColor(Color.WHITE);

        // Bottom App Bar Layout
        int tabWidth = (screenWidth - (int)(28*scale))/3;
        int padAmount = (int) ((screenWidth - (int)(600*scale) - (int)(28*scale))/2);
        // On a narrow screen the bar width less 28 dp is split in three with no pad. For example,
        // 720 px at scale 2 gives (720 - 56) / 3 = 221 px per tab.
        if(screenDp<=600){
            tabWidth = (screenWidth - (int)(28*scale))/3;
            padAmount = 0;
        } else {
            tabWidth = (int)(200*scale);
        }
        // Icon and label use the same width, so each stacks centered within its tab.
        LinearLayout.LayoutParams AppTabParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        AppTabParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams AppTabICParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        AppTabICParams.gravity = Gravity.CENTER;

        LinearLayout classesTab = new LinearLayout(this);
        classesTab.setOrientation(LinearLayout.VERTICAL);
        classesTab.setBackgroundResource(selectableBackground.resourceId);
        // The classes tab never fetches. It only rematches the courses already fetched and hides
        // the picker, since the list covers every visible class at once.
        classesTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mode = "classes";
                descriptionView.setText(getString(R.string.GoogleClassroomClassesDescription));
                classPicker.setVisibility(View.INVISIBLE);
                updateTabColors();
                matchClassNames();
                rebuildList();
            }});
        classesLabel = new TextView(this);
        classesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        classesLabel.setText(getString(R.string.ClassesHeader));
        classesLabel.setTextSize(13);
        classesLabel.setLayoutParams(AppTabParams);
        classesLabel.setGravity(Gravity.CENTER);
        classesIcon = new ImageView(this);
        classesIcon.setImageResource(R.drawable.l_action_classoptions);
        classesIcon.setLayoutParams(AppTabICParams);
        classesTab.addView(classesIcon);
        classesTab.addView(classesLabel);

        LinearLayout studentsTab = new LinearLayout(this);
        studentsTab.setOrientation(LinearLayout.VERTICAL);
        studentsTab.setBackgroundResource(selectableBackground.resourceId);
        // Reloads the local roster for the current class before deciding whether to fetch, so that
        // the match always runs against the current list.
        studentsTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mode = "students";
                classPicker.setVisibility(View.VISIBLE);
                descriptionView.setText(getString(R.string.GoogleClassroomStudentDescription));
                updateTabColors();
                loadStudents();
                // The fetch is skipped when no account is set, when the current class has no
                // linked course, or when this class's students were already fetched. In each of
                // those cases the existing Google data is matched.
                if((credential.getSelectedAccountName() == null) || (classroomIds[currentClass].equals("")) || studentsSynced){
                    matchStudents();
                    rebuildList();
                } else {
                    // The count is cleared so that the old roster is not matched while the task
                    // runs; StudentsTask sets the final count in onPostExecute.
                    googleStudentCount = 0;
                    StudentsTask myStudentsTask = new StudentsTask();
                    myStudentsTask.execute("hi", null, null);
                }
            }});
        studentsLabel = new TextView(this);
        studentsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentsLabel.setText(getString(R.string.Students));
        studentsLabel.setLayoutParams(AppTabParams);
        studentsLabel.setTextSize(13);
        studentsLabel.setGravity(Gravity.CENTER);
        studentsIcon = new ImageView(this);
        studentsIcon.setImageResource(R.drawable.vector_groups);
        studentsIcon.setLayoutParams(AppTabICParams);
        studentsTab.addView(studentsIcon);
        studentsTab.addView(studentsLabel);

        LinearLayout assignmentsTab = new LinearLayout(this);
        assignmentsTab.setOrientation(LinearLayout.VERTICAL);
        assignmentsTab.setBackgroundResource(selectableBackground.resourceId);
        // Same flow as the students tab, but for course work. It uses loadAssignments,
        // matchAssignments and AssignmentsTask, guarded by assignmentsSynced.
        assignmentsTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mode = "assignments";
                classPicker.setVisibility(View.VISIBLE);
                descriptionView.setText(getString(R.string.GoogleClassroomAssignmentsDescription));
                updateTabColors();
                loadAssignments();
                if((credential.getSelectedAccountName() == null) || (classroomIds[currentClass].equals("")) || assignmentsSynced){
                    matchAssignments();
                    rebuildList();
                } else {
                    // Cleared so that a failed fetch leaves no course work from an earlier class
                    // to match against.
                    googleAssignmentCount = 0;
                    AssignmentsTask myAssignmentsTask = new AssignmentsTask();
                    myAssignmentsTask.execute("hi",null,null);
                }
            }});
        assignmentsLabel = new TextView(this);
        assignmentsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        assignmentsLabel.setText(getString(R.string.Assignments2));
        assignmentsLabel.setLayoutParams(AppTabParams);
        assignmentsLabel.setTextSize(13);
        assignmentsLabel.setGravity(Gravity.CENTER);
        assignmentsIcon = new ImageView(this);
        assignmentsIcon.setImageResource(R.drawable.vector_assignment);
        assignmentsIcon.setLayoutParams(AppTabICParams);
        assignmentsTab.addView(assignmentsIcon);
        assignmentsTab.addView(assignmentsLabel);

        // The left pad computed above centers the three fixed-width tabs on wide screens; on
        // narrow screens it is 0.
        LinearLayout AppTabs = new LinearLayout(this);
        AppTabs.setPadding(padAmount, 0,0,0);
        AppTabs.setOrientation(LinearLayout.HORIZONTAL);
        AppTabs.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams AppTabsParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AppTabs.setLayoutParams(AppTabsParam);
        AppTabs.addView(classesTab); AppTabs.addView(studentsTab); AppTabs.addView(assignmentsTab);

        bottomAppBar.addView(AppTabs);

        // Toolbar------------------------------------------------------------------------------------------
        // Toolbar
        final Toolbar toolbar = new Toolbar(this);
        getDelegate().setSupportActionBar(toolbar);
        Drawable xClear = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode){
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            xClear.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            xClear.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(xClear);
        // Status Bar
        if(!darkMode){
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Colors the tabs once the views exist, using the mode that may have been restored above.
        updateTabColors();

        // Main View Items -----------------------------------------------------------------------------------------------------------------------------------------
        String empty10String = " ,,,,,,,,,,,,,,,,,,,,, ";
        int year = currentYear;
        int term = currentTerm;
        // Year and term are packed into one key suffix; for example, year 2 and term 3 give 203.
        // The term must stay below 100 for the keys to remain distinct.
        int yearTermInt = (year * 100) + term;
        String[] ClassNames = TextBuilders.getSplitString("cn", yearTermInt, prefs, empty10String, ",");
        // Item 0 is a leading placeholder, so slot i reads item i+1. A blank or missing item
        // becomes "Period i+1"; for example, an empty item 3 gives slot 2 the name "Period 3".
        for (int i=0; i<20; i++) {
            if (ClassNames.length > i+1) {
                if (ClassNames[i+1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i+1);
                } else {
                    periodNames[i] = ClassNames[i+1];
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i+1);
            }
        }
        String[] classRoomIds = TextBuilders.getSplitString("classClassroomIds", yearTermInt, prefs, empty10String, ",");
        // The linked course ids use the same one-item offset. Missing items become "", which every
        // other method treats as unlinked.
        for (int i=0; i<20; i++) {
            if (classRoomIds.length > i+1) {
                classroomIds[i] = classRoomIds[i+1];
            } else {
                classroomIds[i] = "";
            }
        }
        // Description
        LinearLayout descriptionHolder = new LinearLayout(this);
        descriptionHolder.setOrientation(LinearLayout.VERTICAL);
        descriptionHolder.setPadding(padding,padding,padding,padding*2);
        descriptionHolder.setGravity(Gravity.CENTER);

        LinearLayout descriptionInnerHolder = new LinearLayout(this);
        descriptionInnerHolder.setGravity(Gravity.CENTER_VERTICAL);
        descriptionInnerHolder.setOrientation(LinearLayout.HORIZONTAL);
        descriptionInnerHolder.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if(darkMode){ descriptionInnerHolder.getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY); }
        else { descriptionInnerHolder.getBackground().setColorFilter(Color.rgb(245,245,245), PorterDuff.Mode.MULTIPLY); }
        // On wide screens the description box is fixed at 600 dp so that it lines up with the tab
        // strip.
        if(screenDp>600){ descriptionInnerHolder.setLayoutParams(new LinearLayout.LayoutParams((int)(600*scale), ViewGroup.LayoutParams.WRAP_CONTENT)); }
        descriptionView = new TextView(this);
        descriptionView.setTextSize(16);
        descriptionView.setPadding(padding, padding, padding,padding);
        // The text follows the same three-way choice as the tab clicks. Any mode other than
        // classes or students gets the assignments text.
        if(mode.equals("classes")){
            descriptionView.setText(getString(R.string.GoogleClassroomClassesDescription));
        } else if (mode.equals("students")){
            descriptionView.setText(getString(R.string.GoogleClassroomStudentDescription));
        } else {
            descriptionView.setText(getString(R.string.GoogleClassroomAssignmentsDescription));
        }
        if(darkMode){ descriptionView.setTextColor(Color.rgb(230,230,230)); } else { descriptionView.setTextColor(Color.rgb(30,30,30)); }
        descriptionInnerHolder.addView(descriptionView);
        descriptionHolder.addView(descriptionInnerHolder);

        LinearLayout pickerHolder = new LinearLayout(this);
        pickerHolder.setGravity(Gravity.CENTER_VERTICAL);
        pickerHolder.setOrientation(LinearLayout.HORIZONTAL);
        pickerHolder.setPadding(padding,padding,padding,padding*2);

        if(screenDp>600){ pickerHolder.setLayoutParams(new LinearLayout.LayoutParams((int)(600*scale), ViewGroup.LayoutParams.WRAP_CONTENT)); }
        classPicker = new TextView(this);
        classPicker.setTextSize(18);
        // Stored names keep commas as "*!" because commas separate the stored items, so the picker
        // converts them back for display.
        classPicker.setText(periodNames[currentClass].replace("*!", ","));
        if(darkMode){ classPicker.setTextColor(getColor(R.color.ToolBarColorDark)); } else { classPicker.setTextColor(getColor(R.color.ToolBarColor)); }
        // Tapping the class name opens selectClassPopup, anchored to the picker itself.
        classPicker.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){
                selectClassPopup(classPicker);
            }});
        pickerHolder.addView(classPicker);
        descriptionHolder.addView(pickerHolder);
        // The picker is hidden on the classes tab but still takes its space, because INVISIBLE
        // keeps the layout from shifting between tabs.
        if(mode.equals("classes")) {
            classPicker.setVisibility(View.INVISIBLE);
        }

        // listContainer is the only child of the scroll view. rebuildList replaces its children
        // and leaves the container itself in place.
        scrollView = new ScrollView(this);
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        listContainer.setPadding(padding, padding, padding, padding);
        listContainer.setClipToPadding(false);
        scrollView.addView(listContainer);

        // Set Assembled Main Layout
        llMain.addView(toolbar);
        llMain.addView(descriptionHolder);
        llMain.addView(scrollView);

    }

    /**
     * Inflates a menu resource, so the toolbar shows only the home arrow set up in onCreate.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.menu_blank, menu); return true; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen; every other item falls through to the default
        // handling.
        if (id == android.R.id.home) {finish();}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the mode, the class, the sync flags and the fetched Google lists so that recreation
     * can skip refetching. The name keys must produce the same strings that onCreate reads, such
     * as "googleClassroomName" + i. Local students and assignments are not saved because onStart
     * reloads them from preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putBoolean("syncedWithClasses", classesSynced);
        savedInstanceState.putBoolean("syncedWithStudents", studentsSynced);
        savedInstanceState.putBoolean("syncedWithAssignments", assignmentsSynced);
        savedInstanceState.putInt("currentClass", currentClass);
        savedInstanceState.putInt("googleClassroomInt", googleClassroomCount);
        for (int i = 0; i < googleClassroomCount; i++){
            savedInstanceState.putString(TextBuilders.concatIndex("googleClassroomName", i), googleClassroomNames[i]);
            savedInstanceState.putString("googleClassroomId" + i, googleClassroomIds[i]);
        }
        savedInstanceState.putInt("googleStudentInt", googleStudentCount);
        for (int i = 0; i < googleStudentCount; i++){
            savedInstanceState.putString(TextBuilders.concatIndex("googleStudentName", i), googleStudentNames[i]);
            savedInstanceState.putString("googleStudentEmail" + i, googleStudentEmails[i]);
        }

        savedInstanceState.putInt("googleAssignmentInt", googleAssignmentCount);
        for (int i = 0; i < googleAssignmentCount; i++){
            savedInstanceState.putString(TextBuilders.concatIndex("googleClassroomAssignmentTitle", i), googleAssignmentTitles[i]);
            savedInstanceState.putString("googleClassroomAssignmentId" + i, googleAssignmentIds[i]);
            savedInstanceState.putBoolean("googleClassroomAssignmentByApp" + i, googleAssignmentByApp[i]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the user approves access, the course list is fetched again.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The count is reset because CoursesTask appends starting at googleClassroomCount, and
            // starting from the old count would duplicate the courses.
            googleClassroomCount = 0;
            CoursesTask myCoursesTask = new CoursesTask();
            myCoursesTask.execute("hi", null, null);
        }
    }

    /**
     * Runs on every start, including after rotation or a return from the consent screen. It reuses
     * fetched data whenever the matching sync flag is set.
     */
    @Override public void onStart() {
        super.onStart();
        updateTabColors();

        // The account is read from preferences each time. When it is null, neither the service nor
        // any fetch is started, and the list stays empty until a tab is tapped.
        String AccountName = prefs.getString("classRoomAccountName", null);
        credential.setSelectedAccountName(AccountName);
        if(credential.getSelectedAccountName() != null){
            classroomService = CloudRoot.at(new Classroom.Builder(httpTransport, jsonFactory, credential)).setApplicationName(getString(R.string.app_name)).build();
        }

        if(credential.getSelectedAccountName() != null){
            // An unsynced classes tab fetches the courses; a synced one only rematches and redraws
            // with the saved lists.
            if(mode.equals("classes")){
                if(!classesSynced){
                    googleClassroomCount = 0;
                    CoursesTask myCoursesTask = new CoursesTask();
                    myCoursesTask.execute("hi", null, null);
                } else {
                    matchClassNames();
                    rebuildList();
                }
            }
            if(mode.equals("students")){
                // The local roster must be loaded before either the match or the task's
                // onPostExecute uses it.
                loadStudents();
                if((classroomIds[currentClass].equals("")) || studentsSynced){
                    matchStudents();
                    rebuildList();
                } else {
                    googleStudentCount = 0;
                    StudentsTask myStudentsTask = new StudentsTask();
                    myStudentsTask.execute("hi", null, null);
                }
            }
            if(mode.equals("assignments")){
                loadAssignments();
                // A class with no linked course id never fetches. Its rows are matched against
                // whatever course work is held, and "" ids match nothing.
                if((classroomIds[currentClass].equals("")) || assignmentsSynced){
                    matchAssignments();
                    rebuildList();
                } else {
                    googleAssignmentCount = 0;
                    AssignmentsTask myAssignmentsTask = new AssignmentsTask();
                    myAssignmentsTask.execute("hi",null,null);
                }
            }
        }
    }

    /**
     * Highlights the current tab in the theme's toolbar color and grays the other two. Any mode
     * other than classes or students is treated as assignments.
     */
    public void updateTabColors(){
        if (mode.equals("classes")) {
            if(darkMode){
                classesIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                classesLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                classesIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                classesLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            studentsIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            studentsLabel.setTextColor(inactiveColor);
            assignmentsIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            assignmentsLabel.setTextColor(inactiveColor);
        } else if (mode.equals("students")) {
            classesIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            classesLabel.setTextColor(inactiveColor);
            assignmentsIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            assignmentsLabel.setTextColor(inactiveColor);
            if(darkMode){
                studentsIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                studentsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                studentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                studentsLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
        } else {
            classesIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            classesLabel.setTextColor(inactiveColor);
            if(darkMode){
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            studentsIcon.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
            studentsLabel.setTextColor(inactiveColor);
        }
    }

    /**
     * Lists the first visibleClasses class names, using each class index as its menu item id, so
     * the clicked item's id becomes currentClass directly.
     */
    public void selectClassPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i=0; i<visibleClasses; i++){
            popup.getMenu().add(0,i,0,periodNames[i].replace("*!", ","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                currentClass = item.getItemId();
                classPicker.setText(periodNames[currentClass].replace("*!", ","));
                // Both flags are cleared because the fetched students and course work belong to
                // the previous class and must be refetched for this one.
                studentsSynced = false;
                assignmentsSynced = false;
                if (mode.equals("students")) {
                    loadStudents();
                    // Unlike the tab clicks, this check ignores the sync flags, since they were
                    // just cleared, and fetches whenever an account and a linked course exist.
                    if((credential.getSelectedAccountName() == null) || (classroomIds[currentClass].equals(""))){
                        matchStudents();
                        rebuildList();
                    } else {
                        googleStudentCount = 0;
                        StudentsTask myStudentsTask = new StudentsTask();
                        myStudentsTask.execute("hi", null, null);
                    }
                }
                if (mode.equals("assignments")) {
                    loadAssignments();
                    if((credential.getSelectedAccountName() == null) || (classroomIds[currentClass].equals(""))){
                        matchAssignments();
                        rebuildList();
                    } else {
                        googleAssignmentCount = 0;
                        AssignmentsTask myAssignmentsTask = new AssignmentsTask();
                        myAssignmentsTask.execute("hi", null, null);
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Reads the stored titles and linked course-work ids for the current year, term and class into
     * the assignment arrays. It does not touch the match results, so matchAssignments must run
     * afterwards.
     */
    public void loadAssignments(){
        int year = currentYear;
        int term = currentTerm;
        int day = currentClass;
        // The class index is packed in too; for example, year 2, term 3 and class 4 give 20304.
        // Term and class must stay below 100.
        int yearTermClassInt = (year * 10000) + (term * 100) + (day);
        String assignmentTitlesString = TextBuilders.getIndexedString("title", yearTermClassInt, prefs, " , ");
        String assignmentClassroomIdString = TextBuilders.getIndexedString("AclassroomId", yearTermClassInt, prefs, " , ");
        String[] assignmentTitlesList = assignmentTitlesString.split(",");
        String[] assignmentClassroomIdsList = assignmentClassroomIdString.split(",");
        // The stored list has a placeholder at each end. The default " , " splits into 2 items,
        // giving 0 assignments, while " ,A,B, " splits into 4 items, giving 2, with the titles at
        // items 1 and 2.
        assignmentCount = assignmentTitlesList.length - 2;
        Log.e("TAPRO33", assignmentCount + " - " + assignmentTitlesString);
        for (int i=0; i<assignmentCount; i++){
            assignmentTitles[i] = assignmentTitlesList[i + 1].replace("*!", ",");
            // The id list uses the same end placeholders, so an id exists for assignment i only
            // when the list has more than i+2 items. Assignments beyond the stored ids get "",
            // which means unlinked.
            if(assignmentClassroomIdsList.length > (i+2)){
                assignmentClassroomIds[i] = assignmentClassroomIdsList[i + 1];
            } else {
                assignmentClassroomIds[i] = "";
            }
        }
    }

    /**
     * Reads the current class's roster into the student arrays, then looks up each student's email
     * from their keyed record. The Classroom names are reset to "" here and filled by
     * matchStudents.
     */
    public void loadStudents(){
        int year = currentYear;
        int term = currentTerm;
        int day = currentClass;
        int yearTermClassInt = (year * 10000) + (term * 100) + (day);
        String[] classNamesList = TextBuilders.getSplitString("classStudentNames", yearTermClassInt, prefs, " , ", ",");
        // Each student uses four items between the two end placeholders. For example, 10 items
        // give (10 - 2) / 4 = 2 students, and only the first three items of each group are read.
        studentCount = (classNamesList.length - 2)/4;
        for (int i=0; i<studentCount; i++){
            studentFirstNames[i] = classNamesList[(i * 4) + 1];
            studentLastNames[i] = classNamesList[(i * 4) + 2];
            studentKeys[i] = classNamesList[(i * 4) + 3];
            studentClassroomNames[i] = "";
            // The record key combines "year", the current year and the student's names with the
            // student key. Item 8 of the split record is taken as the email, and the default
            // string keeps that index present when nothing is stored.
            String[] studentCoreInfoList = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("year").append(currentYear).append(studentFirstNames[i]).append(studentLastNames[i]), studentKeys[i], prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ", ",");
            studentEmails[i] = studentCoreInfoList[8];
        }
    }

    /**
     * For each visible class with a linked id, this scans the fetched courses and copies the name
     * of the course with the same id. When no course matches, for example because it is no longer
     * ACTIVE, the slot stays "".
     */
    public void matchClassNames(){
        for (int i=0; i<visibleClasses; i++){
            classClassroomNames[i] = "";
            if(!classroomIds[i].equals("")){
                for (int x=0; x<googleClassroomCount; x++){
                    if (classroomIds[i].equals(googleClassroomIds[x])){
                        classClassroomNames[i] = googleClassroomNames[x];
                    }
                }
            }
        }
    }

    /**
     * Students are paired by exact email equality, and a later duplicate email overwrites an
     * earlier match. A local email of "" matches a fetched student whose profile had no email,
     * because both are empty.
     */
    public void matchStudents(){
        for (int i=0; i<studentCount; i++){
            studentClassroomNames[i] = "";
            for (int x=0; x<googleStudentCount; x++){
                if (studentEmails[i].equals(googleStudentEmails[x])){
                    studentClassroomNames[i] = googleStudentNames[x];
                }
            }
        }
    }

    /**
     * Pairs each assignment with fetched course work by id and copies its title and by-app flag.
     * Unlinked rows with an "" id get an empty name and a false flag.
     */
    public void matchAssignments(){
        for (int i=0; i<assignmentCount; i++){
            assignmentMatchNames[i] = "";
            assignmentLinked[i] = false;
            for (int x=0; x<googleAssignmentCount; x++){
                if (assignmentClassroomIds[i].equals(googleAssignmentIds[x])){
                    assignmentMatchNames[i] = googleAssignmentTitles[x];
                    assignmentLinked[i] = googleAssignmentByApp[x];
                }
            }
        }
    }

    /**
     * Clears the list and draws one row per entry of the current mode. Each row has a label, a
     * matched-name line and a more button that opens a row menu. The match arrays must be filled
     * first, because they are read directly.
     */
    public void rebuildList(){
        listContainer.removeAllViews();

        // Classes --------------------------------------------------------------------------------------------------------------------------------------------------------------------
        if (mode.equals("classes")){
            LinearLayout linearLayoutContainer = new LinearLayout(this);
            linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout groupLayoutContainer = new LinearLayout(this);
            groupLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
            groupLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            groupLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // One row is drawn for each of the first visibleClasses slots, whether or not the slot
            // is linked.
            for (int i=0; i<visibleClasses; i++){
                // Background Container
                LinearLayout rectangleholder = new LinearLayout(this);
                rectangleholder.setPadding(0,0,0,padding);
                // Wide screens put the label, matched name and button on one line, 300 dp each for
                // the text. Narrow screens stack the matched name under a line holding the label
                // and button.
                if(screenDp>600){ rectangleholder.setOrientation(LinearLayout.HORIZONTAL); } else { rectangleholder.setOrientation(LinearLayout.VERTICAL); }
                // Label Layout
                LinearLayout labelLayout = new LinearLayout(this);
                labelLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Label
                final TextView label = new TextView(this);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                label.setText(periodNames[i].replace("*!", ","));
                label.setPadding(padding, padding,padding,padding);
                // On narrow screens the label takes the width less ten paddings, leaving room for
                // the button; for example, 720 px with 10 px padding gives 620 px.
                if(screenDp>600){ label.setWidth((int)(300*scale)); } else { label.setWidth((int)screenWidth-(padding*10)); }
                // Matched Name
                final TextView matchedNameTV = new TextView(this);
                matchedNameTV.setText(classClassroomNames[i]);
                matchedNameTV.setPadding(padding*3,padding,padding,padding);
                if(screenDp>600){ matchedNameTV.setWidth((int)(300*scale)); }
                // The loop index is copied to a final local so that the click listener keeps this
                // row's index.
                final int rowIndex = i;
                // Edit button
                final ImageView moreButton = new ImageView(this);
                moreButton.setImageResource(R.drawable.vector_more_vert);
                moreButton.setPadding(padding, padding,padding,padding);
                moreButton.setBackgroundResource(selectableBackground.resourceId);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(ManageClassroom.this, moreButton);
                        String[] menuTitles = new String[2];
                        // An unlinked class offers a link action as its second item and a linked
                        // one offers unlink. Item ids 0 and 1 are what ClassroomMenuListener
                        // receives.
                        if(classroomIds[rowIndex].equals("")){
                            menuTitles[0] = getString(R.string.EditClassNames);
                            menuTitles[1] = getString(R.string.LinkToClassroomCourse);
                        } else {
                            menuTitles[0] = getString(R.string.EditClassNames);
                            menuTitles[1] = getString(R.string.UnlinkFromClassroom);
                        }
                        for (int t = 0; t < 2; t++){
                            popup.getMenu().add(0,t,0,menuTitles[t]);
                        }
                        // The unlink item is recolored through a span, because PopupMenu items
                        // have no per-item text color setting.
                        if(!classroomIds[rowIndex].equals("")) {
                            MenuItem thirdItem = popup.getMenu().getItem(1);
                            SpannableString spanString = new SpannableString(menuTitles[1]);
                            spanString.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, spanString.length(), 0);
                            thirdItem.setTitle(spanString);
                        }
                        popup.setOnMenuItemClickListener(new ClassroomMenuListener(ManageClassroom.this, rowIndex));
                        popup.show();
                    }
                });

                // Color and Place Views
                if(darkMode){
                    label.setTextColor(Color.rgb(230,230,230));
                    matchedNameTV.setTextColor(Color.rgb(71,176,69));
                    moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    label.setTextColor(Color.rgb(30,30,30));
                    matchedNameTV.setTextColor(Color.rgb(71,176,69));
                    moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                if(screenDp>600){
                    rectangleholder.addView(label);
                    rectangleholder.addView(matchedNameTV);
                    rectangleholder.addView(moreButton);
                } else {
                    labelLayout.addView(label);
                    labelLayout.addView(moreButton);
                    rectangleholder.addView(labelLayout);
                    rectangleholder.addView(matchedNameTV);
                }
                linearLayoutContainer.addView(rectangleholder);
            }
            groupLayoutContainer.addView(linearLayoutContainer);
            listContainer.addView(groupLayoutContainer);
        }
        // Students --------------------------------------------------------------------------------------------------------------------------------------------------------------------
        if (mode.equals("students")){
            LinearLayout linearLayoutContainer = new LinearLayout(this);
            linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout groupLayoutContainer = new LinearLayout(this);
            groupLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
            groupLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            groupLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // One row per local student; the matched line shows the Classroom name found by email,
            // or nothing.
            for (int i=0; i<studentCount; i++){
                // Background Container
                LinearLayout rectangleholder = new LinearLayout(this);
                rectangleholder.setPadding(0,0,0,padding);
                if(screenDp>600){ rectangleholder.setOrientation(LinearLayout.HORIZONTAL); } else { rectangleholder.setOrientation(LinearLayout.VERTICAL); }
                // Label Layout
                LinearLayout labelLayout = new LinearLayout(this);
                labelLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Label
                final TextView label = new TextView(this);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // The label shows the first name, a space and the last name.
                TextBuilders.setTextAppended(new StringBuilder().append(studentFirstNames[i]).append(" "), studentLastNames[i], label);
                label.setPadding(padding, padding,padding,padding);
                if(screenDp>600){ label.setWidth((int)(300*scale)); } else { label.setWidth((int)screenWidth-(padding*10)); }
                // Matched Name
                final TextView matchedNameTV = new TextView(this);
                matchedNameTV.setText(studentClassroomNames[i]);
                matchedNameTV.setPadding(padding*3,padding,padding,padding);
                if(screenDp>600){ matchedNameTV.setWidth((int)(300*scale)); }
                final int rowIndex = i;
                // Edit button
                final ImageView moreButton = new ImageView(this);
                moreButton.setImageResource(R.drawable.vector_more_vert);
                moreButton.setPadding(padding, padding,padding,padding);
                moreButton.setBackgroundResource(selectableBackground.resourceId);
                // Students have one menu item, with id 0, handled together with the row index by
                // ClassroomStudentMenuListener.
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(ManageClassroom.this, moreButton);
                        String[] menuTitles = new String[1];
                        menuTitles[0] = getString(R.string.EditStudentInfo);
                        for (int t = 0; t < 1; t++){
                            popup.getMenu().add(0,t,0,menuTitles[t]);
                        }
                        popup.setOnMenuItemClickListener(new ClassroomStudentMenuListener(ManageClassroom.this, rowIndex));
                        popup.show();
                    }
                });

                // Color and Place Views
                if(darkMode){
                    label.setTextColor(Color.rgb(230,230,230));
                    matchedNameTV.setTextColor(Color.rgb(71,176,69));
                    moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    label.setTextColor(Color.rgb(30,30,30));
                    matchedNameTV.setTextColor(Color.rgb(71,176,69));
                    moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                if(screenDp>600){
                    rectangleholder.addView(label);
                    rectangleholder.addView(matchedNameTV);
                    rectangleholder.addView(moreButton);
                } else {
                    labelLayout.addView(label);
                    labelLayout.addView(moreButton);
                    rectangleholder.addView(labelLayout);
                    rectangleholder.addView(matchedNameTV);
                }
                linearLayoutContainer.addView(rectangleholder);
            }
            groupLayoutContainer.addView(linearLayoutContainer);
            listContainer.addView(groupLayoutContainer);
        }
        // Assignments --------------------------------------------------------------------------------------------------------------------------------------------------------------------
        if (mode.equals("assignments")){
            LinearLayout linearLayoutContainer = new LinearLayout(this);
            linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout groupLayoutContainer = new LinearLayout(this);
            groupLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
            groupLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            groupLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // One row per local assignment title, read from the arrays that loadAssignments
            // filled.
            for (int i=0; i<assignmentCount; i++){
                // Background Container
                LinearLayout rectangleholder = new LinearLayout(this);
                rectangleholder.setPadding(0,0,0,padding);
                if(screenDp>600){ rectangleholder.setOrientation(LinearLayout.HORIZONTAL); } else { rectangleholder.setOrientation(LinearLayout.VERTICAL); }
                // Label Layout
                LinearLayout labelLayout = new LinearLayout(this);
                labelLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Label
                final TextView label = new TextView(this);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                label.setText(assignmentTitles[i]);
                label.setPadding(padding, padding,padding,padding);
                if(screenDp>600){ label.setWidth((int)(300*scale)); } else { label.setWidth((int)screenWidth-(padding*10)); }
                // Matched Name
                final TextView matchedNameTV = new TextView(this);
                // A linked assignment with no fetched match shows the no-match message; otherwise
                // the matched title is shown, which is "" for unlinked rows.
                if(!assignmentClassroomIds[i].equals("")){
                    if(assignmentMatchNames[i].equals("")){
                        matchedNameTV.setText(getString(R.string.NoMatchingClassroomAssignment));
                    } else {
                        matchedNameTV.setText(assignmentMatchNames[i]);
                    }
                } else {
                    matchedNameTV.setText(assignmentMatchNames[i]);
                }
                matchedNameTV.setPadding(padding*3,padding,padding,padding);
                if(screenDp>600){ matchedNameTV.setWidth((int)(300*scale)); }
                final int rowIndex = i;
                // Edit button
                final ImageView moreButton = new ImageView(this);
                moreButton.setImageResource(R.drawable.vector_more_vert);
                moreButton.setPadding(padding, padding,padding,padding);
                moreButton.setBackgroundResource(selectableBackground.resourceId);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(ManageClassroom.this, moreButton);
                        String[] menuTitles = new String[1];
                        // A single item, with id 0, toggles between linking and unlinking,
                        // depending on whether this row has a stored course-work id.
                        if(assignmentClassroomIds[rowIndex].equals("")){
                            menuTitles[0] = getString(R.string.LinkToClassroomAssignment);
                        } else {
                            menuTitles[0] = getString(R.string.UnlinkFromClassroom);
                        }

                        for (int t = 0; t < 1; t++){
                            popup.getMenu().add(0,t,0,menuTitles[t]);
                        }
                        if(!assignmentClassroomIds[rowIndex].equals("")) {
                            MenuItem thirdItem = popup.getMenu().getItem(0);
                            SpannableString spanString = new SpannableString(menuTitles[0]);
                            spanString.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, spanString.length(), 0);
                            thirdItem.setTitle(spanString);
                        }
                        popup.setOnMenuItemClickListener(new ManageClassroomMenuListener(ManageClassroom.this, rowIndex));
                        popup.show();
                    }
                });

                // Color and Place Views
                if(darkMode){
                    label.setTextColor(Color.rgb(230,230,230));
                    // Linked but missing course work gets the UA color; a match flagged as made by
                    // the app gets green; any other case, including unlinked rows, gets yellow.
                    if(!assignmentClassroomIds[i].equals("") && assignmentMatchNames[i].equals("")){
                        matchedNameTV.setTextColor(getColor(R.color.UAColor));
                    } else {
                        if(assignmentLinked[i]){
                            matchedNameTV.setTextColor(Color.rgb(71,176,69));
                        } else {
                            matchedNameTV.setTextColor(Color.YELLOW);
                        }
                    }
                    moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    label.setTextColor(Color.rgb(30,30,30));
                    if(!assignmentClassroomIds[i].equals("") && assignmentMatchNames[i].equals("")){
                        matchedNameTV.setTextColor(getColor(R.color.UAColor));
                    } else {
                        if(assignmentLinked[i]){
                            matchedNameTV.setTextColor(Color.rgb(71,176,69));
                        } else {
                            matchedNameTV.setTextColor(Color.YELLOW);
                        }
                    }
                    moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                if(screenDp>600){
                    rectangleholder.addView(label);
                    rectangleholder.addView(matchedNameTV);
                    rectangleholder.addView(moreButton);
                } else {
                    labelLayout.addView(label);
                    labelLayout.addView(moreButton);
                    rectangleholder.addView(labelLayout);
                    rectangleholder.addView(matchedNameTV);
                }
                linearLayoutContainer.addView(rectangleholder);
            }
            groupLayoutContainer.addView(linearLayoutContainer);
            listContainer.addView(groupLayoutContainer);
        }
    }


    // Save IDs
    public void saveClassNames(){
        // Builds a list starting with the leading placeholder, adds all 20 names, and stores it
        // under "cn" plus the year-term number, the same list onCreate splits. commit writes
        // synchronously before returning.
        String ClassNamesString = " ,";
        for (int i=0; i<20; i++){
                ClassNamesString = TextBuilders.appendPair(TextBuilders.newBuilderWith(ClassNamesString), periodNames[i], ",");
        }
        int year = currentYear;
        int term = currentTerm;
        int yearTermInt = (year * 100) + (term);
        TextBuilders.putConcatString(ClassNamesString, " ", prefsEditor, TextBuilders.concatIndex("cn", yearTermInt));
        prefsEditor.commit();
    }

    /**
     * Writes all 20 linked course ids for this year and term with a trailing placeholder, so
     * onCreate's one-item offset still lines up. Unlinked slots are written as "".
     */
    public void saveClassroomIds(){
        int year = currentYear;
        int term = currentTerm;
        int yearTermInt = (year * 100) + (term);
        String classRoomIDs = " ,";
        for (int i=0; i<20; i++){
            classRoomIDs = TextBuilders.appendPair(TextBuilders.newBuilderWith(classRoomIDs), classroomIds[i], ",");
        }
        classRoomIDs = TextBuilders.concat(classRoomIDs, " ");
        TextBuilders.putIndexedString("classClassroomIds", yearTermInt, prefsEditor, classRoomIDs);
        prefsEditor.commit();
    }

    /**
     * Writes assignmentCount ids under the same year-term-class key that loadAssignments reads,
     * framed by the placeholders it expects. Each id stays in the position of its title.
     */
    public void saveAssignmentIds(){
        int year = currentYear;
        int term = currentTerm;
        int day = currentClass;
        int yearTermClassInt = (year * 10000) + (term * 100) + (day);
        String classRoomIDs = " ,";
        for (int i=0; i<assignmentCount; i++){
            classRoomIDs = TextBuilders.appendPair(TextBuilders.newBuilderWith(classRoomIDs), assignmentClassroomIds[i], ",");
        }
        classRoomIDs = TextBuilders.concat(classRoomIDs, " ");
        TextBuilders.putIndexedString("AclassroomId", yearTermClassInt, prefsEditor, classRoomIDs);
        prefsEditor.commit();
    }

    // Async Tasks --------------------------------------------------------------------------------------------------------------------------------------------
    public class CoursesTask extends AsyncTask<String, Void, String> {
        /**
         * A default dialog created with the task. In dark mode, onPreExecute swaps it for a themed
         * one.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this);

        /**
         * Runs off the UI thread and appends ACTIVE courses to the shared arrays. Errors are
         * swallowed, and onPostExecute shows whatever was read.
         */
        @Override
        public String doInBackground(String... params) {
            // The flag is set before the call, so a failed fetch still counts as synced and
            // onStart will not retry it. The consent-screen path refetches through
            // onActivityResult.
            classesSynced = true;
            try {
                // A single list request with "me" as the teacher. No page token is followed, so
                // only the first page of courses is read.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();
                List<Course> courses = response.getCourses();
                if (courses != null) {
                    for (Course course : courses) {
                        // Courses in any other state are skipped. The count is capped at 100 to
                        // fit the arrays, and further courses are dropped.
                        if(course.getCourseState().equals("ACTIVE")){
                            if(googleClassroomCount < 100){
                                // Line breaks in course names become spaces so that each name
                                // shows on one line.
                                googleClassroomNames[googleClassroomCount] = course.getName().replace("\n"," ").replace("\r"," ");
                                googleClassroomIds[googleClassroomCount] = course.getId();
                                googleClassroomCount = googleClassroomCount + 1;
                            }
                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // Ignored; the course list keeps what was read so far
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // Launches the consent screen the user has to approve. The 1001 result is
                // handled in onActivityResult.
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            } catch (Exception e) {
                // Ignored; the course list keeps what was read so far
            }
            return null;
        }

        @Override
        public void onPostExecute(String output) {
            // This runs on the UI thread after the fetch. The dialog is dismissed before the list
            // is rebuilt from the matched names.
            if (progressDialog != null) {progressDialog.dismiss();
                progressDialog = null;
            }
            // Update Class Names with classroom information
            matchClassNames();
            rebuildList();
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // Dark mode replaces the default dialog with a themed one, centered on a transparent
            // window.
            if(darkMode){
                progressDialog = new ProgressDialog(ManageClassroom.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.CommunicatingWithClassroom));
            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Fetches the roster of the current class's linked course, following at most two next-page
     * tokens. It fills the Google student arrays from index 0.
     */
    public class StudentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this);
        /**
         * Entries are counted here, and googleStudentCount is set from this count only in
         * onPostExecute, on the UI thread.
         */
        public int studentNum = 0;
        @Override
        public Long doInBackground(String... params) {
            ListStudentsResponse response = null;
            List<Student> students = null;
            studentsSynced = true;
            ListStudentsResponse response2 = null;
            List<Student> students2 = null;
            ListStudentsResponse response3 = null;
            List<Student> students3 = null;
            try {
                // An IOException is printed, and with no students read the later pages are not
                // requested because response stays null.
                response = classroomService.courses().students().list(classroomIds[currentClass]).execute();
                students = response.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (students != null) {
                for (Student student : students) {
                    String firstNameShort = "";
                    String lastName = "";
                    String email = "";
                    // When the profile or any field is missing, that part stays "", so the student
                    // still takes an entry with whatever was found.
                    if(student.getProfile() != null) {
                        if (TextBuilders.getStudentGivenName(student) != null){
                            firstNameShort = TextBuilders.getStudentGivenName(student);
                        }
                        if (TextBuilders.getStudentFamilyName(student) != null){
                            lastName = TextBuilders.getStudentFamilyName(student);
                        }
                        if (student.getProfile().getEmailAddress() != null){
                            email = student.getProfile().getEmailAddress();
                        }
                    }
                    googleStudentNames[studentNum] = TextBuilders.concat3(firstNameShort, " ", lastName);
                    googleStudentEmails[studentNum] = email;
                    studentNum = studentNum + 1;
                }
            }
            // The second page is requested only when the first response carried a next-page token.
            if(response != null && response.getNextPageToken() != null){
                try {
                    response2 = classroomService.courses().students().list(classroomIds[currentClass]).setPageToken(response.getNextPageToken()).execute();
                    students2 = response2.getStudents();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (students2 != null) {
                    for (Student student2 : students2) {
                        String firstNameShort = "";
                        String lastName = "";
                        String email = "";
                        if(student2.getProfile() != null) {
                            if (TextBuilders.getStudentGivenName(student2) != null){
                                firstNameShort = TextBuilders.getStudentGivenName(student2);
                            }
                            if (TextBuilders.getStudentFamilyName(student2) != null){
                                lastName = TextBuilders.getStudentFamilyName(student2);
                            }
                            if (student2.getProfile().getEmailAddress() != null){
                                email = student2.getProfile().getEmailAddress();
                            }
                        }
                        googleStudentNames[studentNum] = TextBuilders.concat3(firstNameShort, " ", lastName);
                        googleStudentEmails[studentNum] = email;
                        studentNum = studentNum + 1;
                    }
                }
                // The third page is the last one requested; any later token is ignored.
                if(response2 != null && response2.getNextPageToken() != null){
                    try {
                        response3 = classroomService.courses().students().list(classroomIds[currentClass]).setPageToken(response2.getNextPageToken()).execute();
                        students3 = response3.getStudents();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (students3 != null) {
                        for (Student student3 : students3) {
                            String firstNameShort = "";
                            String lastName = "";
                            String email = "";
                            if(student3.getProfile() != null) {
                                if (TextBuilders.getStudentGivenName(student3) != null){
                                    firstNameShort = TextBuilders.getStudentGivenName(student3);
                                }
                                if (TextBuilders.getStudentFamilyName(student3) != null){
                                    lastName = TextBuilders.getStudentFamilyName(student3);
                                }
                                if (student3.getProfile().getEmailAddress() != null){
                                    email = student3.getProfile().getEmailAddress();
                                }
                            }
                            googleStudentNames[studentNum] = TextBuilders.concat3(firstNameShort, " ", lastName);
                            googleStudentEmails[studentNum] = email;
                            studentNum = studentNum + 1;
                        }
                    }
                }
            }
            return 0L;
        }

        @Override
        public void onPostExecute(Long output) {
            progressDialog.dismiss();
            // The count is published on the UI thread before the match, so matchStudents sees
            // every entry that was read.
            googleStudentCount = studentNum;
            // Update student names with classroom information
            matchStudents();
            rebuildList();
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            if(darkMode){
                progressDialog = new ProgressDialog(ManageClassroom.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.CommunicatingWithClassroom));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Fetches the course work of the current class's linked course in one request and replaces the
     * Google assignment arrays from index 0.
     */
    public class AssignmentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageClassroom.this);

        @Override
        public Long doInBackground(String... params) {
            // Set before the request, so a failed fetch still counts as synced until another class
            // is picked.
            assignmentsSynced = true;
            ListCourseWorkResponse response = null;
            List<CourseWork> courseWorks = null;
            try {
                response = classroomService.courses().courseWork().list(classroomIds[currentClass]).setPageSize(0).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no response or no course work the count becomes 0, so the match reports linked
            // rows as having no match.
            if (response != null) {
                courseWorks = response.getCourseWork();
            }
            if (courseWorks != null) {
                int s = 0;
                for (CourseWork courseWork : courseWorks) {
                    // Line breaks in titles become spaces so that each title fits its single
                    // matched line.
                    googleAssignmentTitles[s] = courseWork.getTitle().replace("\n"," ").replace("\r"," ");
                    googleAssignmentIds[s] = courseWork.getId();
                    // Entries whose response includes the associatedWithDeveloper field are
                    // flagged. The flag decides green versus yellow in rebuildList.
                    if(courseWork.containsKey("associatedWithDeveloper")){
                        googleAssignmentByApp[s] = true;
                    } else {
                        googleAssignmentByApp[s] = false;
                    }

                    s = s + 1;
                }
                googleAssignmentCount = s;
            } else {
                googleAssignmentCount = 0;
            }
            return 0L;
        }

        @Override
        public void onPostExecute(Long result) {
            // The dialog is dismissed, then the course work fetched in the background is matched
            // and drawn on the UI thread.
            progressDialog.dismiss();
            // Update assignment titles with classroom information
            matchAssignments();
            rebuildList();
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            if(darkMode){
                progressDialog = new ProgressDialog(ManageClassroom.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.CommunicatingWithClassroom));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
}
