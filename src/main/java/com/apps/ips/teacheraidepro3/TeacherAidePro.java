package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import androidx.appcompat.app.AppCompatActivity;
import c.d.a.b.a.a.c.e_2;

import com.amazon.device.iap.PurchasingListener;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.api.services.gmail.Gmail;
import java.util.Calendar;

/**
 * Main screen for one class: roster, grade and attendance grids, plus cloud, email, speech and
 * purchase hooks. Every per-student array has 201 slots and every per-column array has 200, so
 * studentCount and assignmentCount must stay within those limits, or indexing throws
 * ArrayIndexOutOfBoundsException.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {
    public interface Marker {}
    public static int cellPadding;
    public static int bubbleRows;
    /**
     * OAuth scope lists that are passed as-is when credentials are built. Sending mail only needs
     * the send scope.
     */
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};
    /**
     * All Classroom scopes are read-only or profile scopes, so a roster import can read courses,
     * students, guardians and submissions but can never write back.
     */
    public static final String[] classroomScopes = {
        "https://www.googleapis.com/auth/classroom.rosters.readonly",
        "https://www.googleapis.com/auth/classroom.courses.readonly",
        "https://www.googleapis.com/auth/classroom.profile.emails",
        "https://www.googleapis.com/auth/classroom.profile.photos",
        "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
        "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
        "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    public int headerHeight;
    public Animation fadeInAnimation;
    public int screenWidth;
    public boolean headerAdded;
    public Animation fadeOutAnimation;
    public int screenHeight;
    public Animation slideInAnimation;
    public int cellHeight;
    public Animation slideOutAnimation;
    public LinearLayout attendanceLayout;
    public LinearLayout fabMenuLayout;
    public boolean isTablet;
    public LinearLayout assignmentLayout;
    public LinearLayout fabOptionsLayout;
    public int fabMenuState;
    public float density;
    public ActionMode.Callback actionModeCallback;
    public FloatingActionButton addButton;
    public SharedPreferences prefs;
    public Button importStudentsButton;
    public SharedPreferences.Editor prefsEditor;
    public TextView bottomInfoText;
    public String[] attachmentNames;
    public int backgroundColor;
    public TextView classSubtitleText;
    public String[] attachmentPaths;
    public int textColor;
    public TextView attendanceLabel;
    public int[] resultIndices;
    public TextToSpeech tts;
    public LinearLayout studentsPanel;
    public long[] dateMillis;
    public String deviceType;
    public LinearLayout attendancePanel;
    public String[] dateSettings;
    public LinearLayout assignmentsPanel;
    public String[] recipients;
    public LinearLayout centerPanel;
    public TypedValue typedValue;
    public String dropboxToken;
    public DbxClientV2 dropboxClient;
    public LinearLayout columnLayout;
    public String backupFileName;
    public String settingsBackupFileName;
    public int backupNumber;
    public int studentCount;
    public TextView assignmentsLabel;
    public boolean playStoreBilling;
    public int assignmentCount;
    public TextView manageStudentsText;
    public boolean shopAvailable;
    public LinearLayout columnLayout2;
    public TextView addStudentText;
    public boolean isPremium;
    public LinearLayout contentLayout;
    public TextView importAssignmentText;
    public int customGradeCount;
    public String accountName;
    public int periodCount;
    public Gmail gmailService;
    public boolean gradeColumnMode;
    public GoogleAccountCredential gmailCredential;
    public LinearLayout classroomPanel;
    public int assignmentMode;
    public Vibrator vibrator;
    public String keyPrefix;
    public String currentMarkingPeriod;
    public boolean attendanceMode;
    public String colorScheme;
    public GoogleAccountCredential driveCredential;
    public boolean noGradesMode;
    public String lastSearch;
    public Drive driveService;
    public String courseId;
    public String currentSchoolYear;
    public ImageView attendanceIcon;
    public int membershipLevel;
    public boolean useDocsApp;
    public ImageView assignmentsIcon;
    public boolean firstRun;
    public int appColor;
    public boolean callOneTime;
    public ImageView groupIcon;
    public boolean hasUnsavedChanges;
    public TextView titleText;
    public boolean enableSound;
    public LinearLayout bottomLayout;
    public int lastSelectedStudent;
    public ImageView avatarImage;
    public boolean isAddingStudent;
    public LinearLayout containerLayout;
    public TextView subtitleText;
    public boolean firstNameFirst;
    public boolean weightedGrades;
    public LinearLayout chartLayout;
    public ImageView iconImage;
    public boolean reverseOrder;
    public LinearLayout optionsLayout;
    public Toolbar toolbar;
    public ImageView logoImage;
    public boolean autoSave;
    public LinearLayout shortcutsBar;
    public LinearLayout headerContainer;
    public ImageView seatIcon;
    public boolean autoSort;
    public LinearLayout buttonLayout;
    public int selectedCell;
    public BottomAppBar bottomAppBar;
    public int sortMode;
    public LinearLayout dynamicPart;
    public boolean graphCollapsed;
    public int checkIconSize;
    public LinearLayout chartLayout2;
    public Classroom classroomService;
    public Calendar calendar;
    public LinearLayout bottomBarRow;
    public GoogleAccountCredential classroomCredential;
    public DatePickerFragment4 datePickerFragment;
    public ImageView bottomLogo;
    public String courseWorkId;
    public boolean isRestoring;
    public LinearLayout cardLayout;
    public String firstName;
    public int selectedIndex;
    public NestedScrollView scrollView;
    public String lastName;
    public LinearLayout mainLayout;
    public int columnCount;
    public LinearLayout gridLayout;
    public int assessmentCount;
    public LinearLayout rosterLayout;
    public int floatingImageSize;
    /**
     * Epoch milliseconds. 1640937600000 / 86400000 gives exactly 18993 days, so this value falls
     * on a UTC midnight.
     */
    public long startTime = 1640937600000L;
    public String market = "Google";
    public boolean autoSaveEnabled = true;
    public boolean isFullVersion = false;
    public int versionCode = 89;
    public boolean darkMode = false;
    public String classroomCourseName = "";
    public String emailSubject = "";
    public String emailBody = "";
    public int sortColumn = 0;
    public int defaultLimit = 6;
    public boolean gridlines = false;
    public boolean manualSelect = false;
    public boolean hasPendingSave = false;
    public boolean hasSavedStudents = false;
    public String searchText = "";
    public ActionMode actionMode = null;
    /**
     * Five slots, kept parallel with categoryColors, categoryWeights and categoryCounts. The same
     * index must mean the same entry in all four arrays.
     */
    public String[] gradeLabels = new String[5];
    public int[] categoryColors = new int[5];
    /**
     * The position of each code is what gets compared and counted, so reordering or inserting
     * codes changes the meaning of stored indices. "P" sits at index 0.
     */
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] categoryWeights = new int[5];
    public int[] categoryCounts = new int[5];
    public int gradedCount = 0;
    public int missingCount = 0;
    public int pageOffset = 0;
    public int selectedAssignmentIndex = -1;
    public int selectedStudentIndex = -1;
    /**
     * Fixed upper limits for the selection indices below: currentYear must stay below 3,
     * currentTerm below 6 and currentClass below 20.
     */
    public String[] yearNames = new String[3];
    public String[] termNames = new String[6];
    /**
     * An empty class name means the class was never named. Display code then falls back to "Period
     * N", using currentClass + 1.
     */
    public String[] classNames = new String[20];
    public String[] classSubtitles = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    /**
     * Twelve slots, indexed by period. periodCount must not go above 12.
     */
    public String[] periodNames = new String[12];
    public String[] periodDisplayNames = new String[12];
    public int[] periodTypes = new int[12];
    /**
     * Row-indexed student data. Index i refers to the same student in every one of these arrays
     * and in the first dimension of the 2-D grids.
     */
    public boolean[] studentSelected = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentEmails = new String[201];
    public String[] parentNames = new String[201];
    public String[] parentEmails = new String[201];
    public String[] parentPhones = new String[201];
    public String[] studentPhones = new String[201];
    public String[] addresses = new String[201];
    public String[] birthdays = new String[201];
    public String[] studentNotes = new String[201];
    public String[] studentGroups = new String[201];
    public String[] seatNumbers = new String[201];
    public String[] photoPaths = new String[201];
    public String[] nicknames = new String[201];
    public String[] infoColumn1Values = new String[201];
    public String[] infoColumn2Values = new String[201];
    public String[] studentStatuses = new String[201];
    public String[] studentAverages = new String[201];
    public String[] letterGrades = new String[201];
    public String[] attendanceSummaries = new String[201];
    public String[] missingSummaries = new String[201];
    public String[] classroomUserIds = new String[201];
    public String[] guardianEmails = new String[201];
    public String[] guardianNames = new String[201];
    public String[] secondParentNames = new String[201];
    public String[] secondParentEmails = new String[201];
    public String[] secondParentPhones = new String[201];
    public String[] studentComments = new String[201];
    public String[] studentTags = new String[201];
    public int[] absenceCounts = new int[201];
    public int[] tardyCounts = new int[201];
    public int[] missingCounts = new int[201];
    public int displayedStudentCount = 0;
    /**
     * Thirty category slots, kept parallel with the abbreviations and weight strings.
     */
    public String[] categoryNames = new String[30];
    public String[] categoryAbbreviations = new String[30];
    public String[] categoryWeightStrings = new String[30];
    /**
     * The grid is [student][assignment], so about 40,200 String references are allocated up front,
     * even for an empty class. grades[s][a] must line up with assignmentNames[a] and
     * assignmentDateMillis[a].
     */
    public String[][] grades = new String[201][200];
    public String[][] gradeComments = new String[201][200];
    public long[] assignmentDateMillis = new long[200];
    public String[] assignmentNames = new String[200];
    public String[] assignmentCategories = new String[200];
    public String[] assignmentPoints = new String[200];
    public long[] attendanceDateMillis = new long[200];
    /**
     * The attendance grid is also [student][day], with the day index matching attendanceDateMillis
     * and the attendanceDay* arrays. The marks are separate from the assignment grid, even though
     * both share the 200-column limit.
     */
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public String[] attendanceDayNotes = new String[200];
    public int[] attendanceDayTypes = new int[200];
    public String[] attendanceDayLabels = new String[200];
    public float[] gradeAverages = new float[201];
    public final TextView[] nameViews = new TextView[201];
    public final TextView[] firstNameViews = new TextView[201];
    public TextView[] lastNameViews = new TextView[201];
    public LinearLayout[] cardBorders = new LinearLayout[201];
    public FrameLayout[] photoFrames = new FrameLayout[201];
    public ImageView[] studentPhotos = new ImageView[201];
    public TextView[] studentDates = new TextView[201];
    public ImageView[] studentIcons = new ImageView[201];
    public LinearLayout[] studentRows = new LinearLayout[201];
    public LinearLayout[] attendanceRows = new LinearLayout[201];
    /**
     * One view per grade cell, all allocated as arrays up front, with the cells themselves filled
     * in as rows are built. Any slot not yet built stays null, so code that touches a cell must
     * stay within the built rows and columns.
     */
    public LinearLayout[][] gradeCells = new LinearLayout[201][200];
    public LinearLayout[][] gradeCellContainers = new LinearLayout[201][200];
    public TextView[][] gradeTexts = new TextView[201][200];
    public LinearLayout[][] attendanceCells = new LinearLayout[201][200];
    public TextView[][] attendanceTexts = new TextView[201][200];
    public LinearLayout[] columns = new LinearLayout[200];
    public TextView[] topLabels = new TextView[200];
    public TextView[] dateLabels = new TextView[200];
    public TextView[] bottomLabels = new TextView[200];
    public int gradeScrollX = 0;
    public int attendanceScrollX = 0;
    public int lastScrollY = 0;
    /**
     * Each of these two scroll views is held so that the other one can be moved to follow it.
     * While no grid has been built, both stay null.
     */
    public ObservableHorizontalScrollView scrollView1 = null;
    public ObservableHorizontalScrollView scrollView2 = null;
    public int horizontalOffset = 0;
    public int verticalOffset = 0;
    public LinearLayout[] gradeRows = new LinearLayout[201];
    public LinearLayout[] attendanceRowContainers = new LinearLayout[201];
    public boolean isLoaded = false;
    /**
     * Created once and shared by the Gmail, Drive and Classroom clients built from this activity.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    public int lastStudentIndex = -1;
    public int licenseGraceDays = 5;
    /**
     * Up to 100 courses can be listed for import. The ID and name arrays are parallel.
     */
    public String[] classroomCourseIds = new String[100];
    public String[] classroomCourseNames = new String[100];
    public String[] shortcutNames = new String[30];
    public int shortcutCount = 0;
    public long lastBackupTimeMs = 0L;
    public String premiumSku = "com.apps.ips.teacheraidepro3.premiumfeatures";
    public e_2 purchaseHelper = null;
    public String subscriptionSku1 = "tapro3.monthly.subscription1";
    public String subscriptionSku2 = "tapro3.monthly.subscription2";
    public String passThroughKey = "TEMP_PASS_THROUGH";
    public int colorIndex = 0;
    public int fontSizeIndex = 0;
    public int themeIndex = 0;
    /**
     * Eighteen preset colors. colorIndex and the values in classColors are meant to select from
     * this list, so any index must be below 18.
     */
    public int[] colorPalette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
            Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
            Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
            Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
            Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public String[] monthNames = new String[12];
    public String[] sortOptions = new String[2];
    public int[] classColors = new int[20];
    public boolean floatingMenuOpen = false;
    public boolean firstLaunch = true;

    /**
     * Shared click handler for every student name view. The tag is decoded back into a row index.
     */
    public View.OnClickListener studentClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Student views are tagged with 2000 + the student's index
            int id2 = (Integer) v.getTag();
            // For example, tag 2005 gives index 5. A view with a missing or non-Integer tag would
            // throw here, because the cast and the unboxing both fail.
            int index = id2-2000;
            Intent intent = new Intent(TeacherAidePro.this, ViewStudentTablet.class);
            intent.putExtra("showActive", studentStatuses[index]);
            intent.putExtra("i", index);
            intent.putExtra("mode", "view");
            intent.putExtra("scale", density);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            intent.putExtra("darkMode", darkMode);
            // The name and ID are concatenated with no separator, forming a string that identifies
            // the student to the detail screen.
            intent.putExtra("studentString", firstNames[index] + lastNames[index] + studentIds[index]);
            // Class names are stored with "*!" in place of commas, presumably so they can sit
            // inside comma-separated data. The real commas are put back here before the name is
            // shown. An unnamed class is labelled with its 1-based period number instead, so class
            // 0 becomes "Period 1".
            if(classNames[currentClass].equals(""))intent.putExtra("className", getString(R.string.Period)+" "+(currentClass+1));
            else intent.putExtra("className", classNames[currentClass].replace("*!", ","));
            startActivity(intent);
        }
    };

}
