package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import android.print.PdfExporter;
import app.ui.listeners.AssignmentMenuClickListener;
import app.ui.listeners.AssignmentSelectListener;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.ClassroomSelectListener;
import app.ui.listeners.ClassroomSwitchListener;
import app.ui.listeners.ColorMenuItemListener;
import app.ui.listeners.CopyClassDataListener;
import app.ui.listeners.DatePickerFragment4;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.MarkAllAvailableListener;
import app.ui.listeners.NoOpDialogListener;
import app.ui.listeners.ObservableHorizontalScrollView;
import app.ui.listeners.OpenDisplayOptionsListener;
import app.ui.listeners.OpenStudentListRunnable;
import app.ui.listeners.PlayStoreRateListener;
import app.ui.listeners.PopupItemTextListener2;
import app.ui.listeners.PrefsWriter;
import app.ui.listeners.ProDialogConfirmListener;
import app.ui.listeners.RateAppListener;
import app.ui.listeners.ResetYearListener;
import app.ui.listeners.ResultCallback;
import app.ui.listeners.ReviewPromptDismissListener;
import app.ui.listeners.ReviewPromptLaterListener;
import app.ui.listeners.ReviewPromptNoOpListener;
import app.ui.listeners.SettingsFileHandler;
import app.ui.listeners.StudentSelectionCallback;
import app.ui.listeners.TeacherAideBannerHideListener;
import app.ui.listeners.TeacherAideCancelListener;
import app.ui.listeners.TeacherAideDismissListener;
import app.ui.listeners.TeacherAideMenuListener;
import app.ui.listeners.TeacherAideNoOpListener;
import app.ui.listeners.TeacherAideOpenCloudAccountListener;
import app.ui.listeners.TeacherAideOpenTermNamesListener;
import app.ui.listeners.TeacherAideProEmptyDialogListener;
import app.ui.listeners.TeacherAideYearChangeListener;
import app.ui.listeners.TeacherMenuClickListener;
import app.ui.listeners.TtsMarketListener;
import app.ui.listeners.TutorialVideosClickListener;
import app.util.TextBuilders;

import androidx.biometric.BiometricManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main screen for one class: roster, grade and attendance grids, plus cloud, email, speech and
 * purchase hooks. Every per-student array has 201 slots and every per-column array has 200, so
 * studentCount and assignmentCount2 must stay within those limits, or indexing throws
 * ArrayIndexOutOfBoundsException.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, OnGetOwnedListListener {
    public interface Marker {}

    /**
     * The date picker's host: dateSelected keeps one pick from being applied twice, and teacher is
     * the screen whose columns the picked date goes into.
     */
    public class AttendanceDateMarker implements Marker {
        public boolean dateSelected = false;
        public final TeacherAidePro teacher = TeacherAidePro.this;
    }
    public static int cellPadding;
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
    public int TABLE_ROW_HEIGHT;
    public Animation fadeInAnimation;
    public int screenWidth;
    public boolean headerAdded;
    public Animation fadeOutAnimation;
    public int screenHeight;
    public Animation slideInAnimation;
    public int cellHeight;
    public Animation slideOutAnimation;
    public LinearLayout manageStudentsPanel;
    public LinearLayout fabMenuLayout;
    public boolean isTablet;
    public LinearLayout assignmentLayout;
    public LinearLayout fabOptionsLayout;
    public int fabMenuState;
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
    public String deviceType;
    public LinearLayout importAssignmentContainer;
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
    public TextView assignmentsLabel;
    public boolean playStoreBilling;
    public TextView manageStudentsText;
    public boolean shopAvailable;
    public LinearLayout columnLayout2;
    public TextView addStudentText;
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
    public boolean attendanceMode;
    public String colorScheme;
    public GoogleAccountCredential driveCredential;
    public boolean noGradesMode;
    public Drive driveService;
    public String selectedCourseId;
    public ImageView attendanceIcon;
    public int membershipLevel;
    public boolean useDocsApp;
    public ImageView assignmentsIcon;
    public int appColor;
    public boolean callOneTime;
    public ImageView groupIcon;
    public TextView titleText;
    public LinearLayout bottomLayout;
    public int lastSelectedStudent;
    public ImageView avatarImage;
    public boolean addingNewDay;
    public LinearLayout containerLayout;
    public TextView subtitleText;
    public boolean firstNameFirst;
    public boolean weightedGrades;
    public ImageView iconImage;
    public boolean reverseOrder;
    public LinearLayout optionsLayout;
    public Toolbar toolbar;
    public ImageView logoImage;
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
    public String selectedCourseWorkId;
    public boolean isRestoring;
    public LinearLayout cardLayout;
    public String firstName;
    public NestedScrollView scrollView;
    public String lastName;
    public LinearLayout mainLayout;
    public LinearLayout gridColumn;
    public LinearLayout rosterLayout;
    public int floatingImageSize;
    /**
     * Epoch milliseconds. 1640937600000 / 86400000 gives exactly 18993 days, so this value falls
     * on a UTC midnight.
     */
    public long trialEndMillis = 1640937600000L;
    public String market = "Google";
    public boolean autoSaveEnabled = true;
    public boolean isFullVersion = false;
    public int currentVersionCode = 89;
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
    /**
     * Per-student arrays have 201 slots each, so the roster handled here can never exceed 201
     * entries.
     */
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
    public String[][] gradeComments = new String[201][200];
    public long[] assignmentDateMillis = new long[200];
    public String[] assignmentCategories = new String[200];
    public long[] attendanceDateMillis = new long[200];
    /**
     * The attendance grid is also [student][day], with the day index matching attendanceDateMillis
     * and the attendanceDay* arrays. The marks are separate from the assignment grid, even though
     * both share the 200-column limit.
     */
    public String[][] attendanceMarks = new String[201][200];
    /**
     * Indexed [student][date column]; values store commas as "*!".
     */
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
    public int subscriptionGracePeriodDays = 5;
    /**
     * Up to 100 courses can be listed for import. The ID and name arrays are parallel.
     */
    public String[] classroomCourseIds = new String[100];
    /**
     * Holds at most 100 courses. LoadCoursesTask stops adding once this limit is reached.
     */
    public String[] classroomCourseNames = new String[100];
    public String[] shortcutNames = new String[30];
    public int shortcutCount = 0;
    public long lastBackupTimeMs = 0L;
    public String premiumSku = "com.apps.ips.teacheraidepro3.premiumfeatures";
    public IapHelper purchaseObserver = null;
    public String subscriptionSku1 = "tapro3.monthly.subscription1";
    public String subscriptionSku2 = "tapro3.monthly.subscription2";
    public String passThroughToken = "TEMP_PASS_THROUGH";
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
    // Click and long-click listeners for the grade table, with their popup menus.
	public int scrollPosition;
	public int menuSelection;
	public TextToSpeech textToSpeech;
	public int dayCount;
	public boolean speechReady;
	public int columnWidth;
	public int modifiedIndex;
	public LinearLayout topLayout;
	public int[] displayOptions = new int[5];
	public String[] headerTitles = new String[20];
	public String[] attendanceSymbols = new String[12];
	public String[] studentNames = new String[201];
	public int[] headerIndexes = new int[20];
	public View.OnClickListener dateHeaderClickListener = new View.OnClickListener() {
		
		public void onClick(View v)
		{
			vibrateIfEnabled();
			int layoutIndex;
			int columnIndex;
			if (gradeColumnMode)
			{
				// In grade column mode each header's tag is its own column index. Otherwise only
				// one column is on screen, so its layout is always slot 0 and the data column is
				// the selected day or assignment.
				layoutIndex = (int) v.getTag();
				columnIndex = layoutIndex; // Set the column index
			}
			else
			{
				columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				layoutIndex = 0;
			}
			if (attendanceMode)
			{ // Handle attendance mode
				if (assessmentCount > 0)
				{  // If there are attendance data
					LinearLayout layout = columnLayouts[layoutIndex];
					Locale locale;
					locale = Locale.getDefault();
					SimpleDateFormat dayFormat = new SimpleDateFormat("E, MMM d", locale); // Date formatter
					// The formatted day of the tapped column is passed to the menu listener for use in its actions.
					long dateLong = dateMillis[columnIndex];
					String day = dayFormat.format(new Date(dateLong));
					// The popup is anchored to the header layout of the tapped column.
					PopupMenu popup = new PopupMenu(TeacherAidePro.this, layout); // Create popup menu
					if (gradeColumnMode)
						modifiedIndex = columnIndex;
					else
                        modifiedIndex = selectedIndex;
					String[] popUpOptions;
					String[] popUpOptions2;
					if (gradeColumnMode)
					{
						popUpOptions = new String[]{
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),
								getString(R.string.AutoMessageAttendanceText),
								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),

								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
					}
					else
					{
						popUpOptions = new String[]{
								getString(R.string.ShowAnotherDate),
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),
								getString(R.string.AutoMessageAttendanceText),
								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ShowAnotherDate),
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),

								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
					}
					// Play services availability decides which attendance list is used.
					// popUpOptions2 leaves out the auto-message entry, so every later item shifts
					// up by one.
					GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
					int result = googleAPI.isGooglePlayServicesAvailable(TeacherAidePro.this);
					boolean isGoogleAPIsAvailable;
					isGoogleAPIsAvailable = result == ConnectionResult.SUCCESS;
					if (!isGoogleAPIsAvailable)
					{
						googleAPI.isUserResolvableError(result);
					}
					if (isGoogleAPIsAvailable)
					{
						for (int i = 0; i < popUpOptions.length; i++)
							popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions[i]); // Add menu options
						if (gradeColumnMode)
						{
							if (!isPremium)
							{
								// The auto-message item sits at index 2 here. Without
								// "ShowAnotherDate" first it would be at 3, so these getItem
								// indices must follow the order of the arrays above.
								MenuItem autoMessage = popup.getMenu().getItem(2);
								String text = getString(R.string.AutoMessageAttendanceText);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								autoMessage.setTitle(s);
							}
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(3);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						} else
						{
							if (!isPremium)
							{
								MenuItem autoMessage = popup.getMenu().getItem(3);
								String text = getString(R.string.AutoMessageAttendanceText);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								autoMessage.setTitle(s);
							}
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(4);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						}
					} else
					{
						for (int i = 0; i < popUpOptions2.length; i++)
							popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions2[i]); // Add menu options
						if (gradeColumnMode)
						{
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								// In popUpOptions2 the report entry is one place earlier, at 2
								// here and 3 in the other view, because auto-message is absent.
								MenuItem item = popup.getMenu().getItem(2);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						} else
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(3);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
					}
					// Set click listener for menu items
					popup.setOnMenuItemClickListener(new TeacherMenuClickListener(TeacherAidePro.this, columnIndex, day));
					popup.show(); // Show the popup menu
				} else TeacherAidePro.this.showToast(getString(R.string.NoAttendanceAddedYet));
			} else
			{ // Handle grade mode
				if (TeacherAidePro.this.assignmentCount2 > 0)
				{ // If there are grade data
					LinearLayout layout = columnLayouts[layoutIndex];
					PopupMenu popup = new PopupMenu(TeacherAidePro.this, layout); // Create popup menu
					String[] popUpOptions;
					String[] popUpOptions2;
					if (gradeColumnMode)
					{
						popUpOptions = new String[]{
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.GoolgeClassroomOptions),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
					}
					else
					{
						popUpOptions = new String[]{
								getString(R.string.ShowAnotherAssignment),
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ShowAnotherAssignment),
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.GoolgeClassroomOptions),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
					}
					// Without a selected Google account the Classroom entry is dropped by reusing
					// the shorter list. The same array is then handed to the click listener, so it
					// sees exactly the entries shown.
					if (TeacherAidePro.this.classroomCredential.getSelectedAccount() == null)
						popUpOptions2 = popUpOptions;
					for (int i = 0; i < popUpOptions2.length; i++)
						popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions2[i]); // Add menu options
					if (TeacherAidePro.this.classroomCredential.getSelectedAccount() != null) if (!isPremium)
					{
						int itemBegin;
						// This is the index of "GoolgeClassroomOptions" in popUpOptions2. It is 4
						// in column mode and 5 when "ShowAnotherAssignment" leads the list.
						if (!gradeColumnMode) itemBegin = 5;
						else itemBegin = 4;
						MenuItem item = popup.getMenu().getItem(itemBegin);
						String text = getString(R.string.GoolgeClassroomOptions);
						SpannableString s = new SpannableString(text);
						s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0,
								s.length(), 0);
						item.setTitle(s); // Change color of Google Classroom item
					}
					// Set click listener for menu items
					popup.setOnMenuItemClickListener(new AssignmentMenuClickListener(TeacherAidePro.this, popUpOptions2, columnIndex, layout));
					popup.show(); // Show the popup menu
				} else
					TeacherAidePro.this.showToast(getString(R.string.NoAssignmentsAddedYet));
			}
		}
	};
	public View.OnClickListener cellClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			vibrateIfEnabled();
			// Tag holds row * 1000 + column
			int rowIndex = (int) (((int) (v.getTag())) / 1000);
			int viewIndex;
			int columnIndex;
			if (gradeColumnMode)
			{
				viewIndex = (int) (v.getTag()) % 1000;
				columnIndex = viewIndex;
			}
			else
			{
				columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				viewIndex = 0;
			}
			// Both operands of & are always evaluated. The menu opens only in attendance mode with
			// at least one day.
			if (attendanceMode & assessmentCount > 0)
			{
				TextView textView = scoreViews[rowIndex][viewIndex];
				int sectionPos;
				if (gradeColumnMode) sectionPos = columnIndex;
				else sectionPos = 0;
				PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, textView);
				int symbolsFound = 0;
				// Only non-empty symbols become menu entries, and the arrays are sized to that
				// count. Menu item id i therefore lines up with symbolList[i] and
				// identifierList[i], not with the slot in attendanceSymbols.
				for (int symbolPos = 0; symbolPos < 12; symbolPos++)
					if (!(attendanceSymbols[symbolPos].equals("")))
						symbolsFound++;
				String[] symbolList = new String[symbolsFound];
				String[] identifierList = new String[symbolsFound];
				int count = 0;
				int i = 0;
				for (int option = 0; option < 12; option++)
					if (!(attendanceSymbols[option].equals("")))
					{
						// The padding after the symbol keeps the labels roughly aligned. A
						// one-character symbol gets three extra spaces, a two-character symbol
						// gets one, and longer symbols get none.
						if (attendanceSymbols[option].length() == 1)
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + "   " + attendanceLabels[option];
						else if (attendanceSymbols[option].length() == 2)
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + " " + attendanceLabels[option];
						else
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + attendanceLabels[option];

						// The stored mark is the fixed code for the slot, such as "P" or "UA", not
						// the user's display symbol.
						identifierList[count] = attendanceCodes[option];
						count++;
					}
				while (i < symbolsFound)
				{
					popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, symbolList[i]);
					i++;
				}
				popupMenu.setOnMenuItemClickListener(new ColorMenuItemListener(TeacherAidePro.this, rowIndex, columnIndex, identifierList, sectionPos, symbolList));
				popupMenu.show();
			} else
			{
				if (assignmentCount2 > 0)
				{
					// flag chooses between the grade popup menu and the direct score editor.
					if (flag)
					{
						if (gradeColumnMode)
							showGradeMenu(scoreViews[rowIndex][columnIndex], rowIndex, columnIndex);
						else
							showGradeMenu(scoreViews[rowIndex][0], rowIndex, columnIndex);
					} else
					{
						showScoreEditor(rowIndex, columnIndex);
					}
				}
			}
		}
	};
	public View.OnClickListener commentClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			vibrateIfEnabled();
			// This tag uses the same row * 1000 + column encoding as the score cells.
			int rowIndex = (int) (((int) v.getTag()) / 1000);
			int columnIndex;
			if (gradeColumnMode)
				columnIndex = (int) v.getTag() % 1000;
			else columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
			int viewIndex;
			if (gradeColumnMode)
				viewIndex = (int) v.getTag() % 1000;
			else viewIndex = 0;
			if (attendanceMode && assessmentCount > 0)
			{
				final TextView textView = commentViews[rowIndex][viewIndex];
				PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, textView);
				final String[] symbolList = new String[]{
						getString(R.string.EditComment),
						getString(R.string.XMinutesLate)
				};
				for (int i = 0; i < symbolList.length; i++)
					popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, symbolList[i]);
				popupMenu.setOnMenuItemClickListener(new TeacherAideMenuListener(TeacherAidePro.this, rowIndex, columnIndex));
				popupMenu.show();
			} else
			{
				if (assignmentCount2 > 0)
				{
					showCommentDialog(rowIndex, columnIndex);
				}
			}
		}
	};
	public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			vibrateIfEnabled();
			final int rowIndex;
			int columnIndex;
			// A long click does nothing until at least one attendance day exists. It also changes
			// nothing in grade mode, though the event is still consumed.
			if (assessmentCount > 0)
			{
				rowIndex = (int) (((int) v.getTag()) / 1000);
				if (gradeColumnMode)
					columnIndex = (int) (v.getTag()) % 1000;
				else columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				if (attendanceMode)
				{
					int cellIndex;
					if (gradeColumnMode)
						cellIndex = columnIndex;
					else cellIndex = 0;

					// Long-press cycles through the first three codes. When dayCount is 0 the
					// order is P, UA, TU, then back to P; otherwise it runs the reverse way. Any
					// other mark is left as it is. Display symbols 0, 1 and 2 match the codes at
					// the same positions in attendanceCodes.
					if (dayCount == 0)
					{
						if (attendanceMarks[rowIndex][columnIndex].equals("P"))
						{
							attendanceMarks[rowIndex][columnIndex] = "UA";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[1]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("UA"))
						{
							attendanceMarks[rowIndex][columnIndex] = "TU";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[2]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("TU"))
						{
							attendanceMarks[rowIndex][columnIndex] = "P"; // Present
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[0]);
						}
					} else
					{
						if (attendanceMarks[rowIndex][columnIndex].equals("P"))
						{
							attendanceMarks[rowIndex][columnIndex] = "TU";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[2]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("UA"))
						{
							attendanceMarks[rowIndex][columnIndex] = "P"; // Present
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[0]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("TU"))
						{
							attendanceMarks[rowIndex][columnIndex] = "UA";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[1]);
						}
					}
					// The row is saved only after both the mark and the visible text have been
					// updated.
					saveStudentAttendance(rowIndex);
					// Cell background colouring applies only to the "colors" scheme.
					if (colorScheme.equals("colors"))
					{
						colorCell(rowIndex, columnIndex);
					} else if (colorScheme.equals("textColors"))
					{
					}
					// Totals are recomputed after every toggle so the counts match the new mark.
					updateCounts();
				}
			}
			return true;
		}
	};
    public String selectedText;
    public ImageView headerImage;
    public int viewMode;
    public boolean categoryEnabled;
    public boolean loadingData;
    public int firstVisibleRow;
    public int lastVisibleRow;
    public int selectedIndex2 = 0;
    public int [] tempValues = new int[5];
    public int [] assignmentMaxPoints = new int[200];
    public TextView [][] commentViews = new TextView[201][200];
    public TextView [] columnSubtitleViews = new TextView[200];
    public int completedCount = 0;
    public int cellWidth = 0;

    // Cell Tap Listener
    public View.OnClickListener cellClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tags on these views hold the row index plus 1000, so subtracting 1000 gives the
            // student row. The result indexes arrays sized 201, so it must stay between 0 and 200.
            int row = (int) v.getTag() - 1_000;
            // With no action mode running, a tap starts a new selection. Every flag is cleared
            // first so rows left over from an earlier, finished selection are not counted again.
            if(actionMode == null)
            {
                // Reset flags
                for(int tempCount = 0; tempCount < studentCount; tempCount++)
                {
                    studentFlags[tempCount] = false;
                }
            }
            // Each tap toggles the row. An unflagged row becomes selected and shows the check
            // icon; a flagged row is deselected and gets its photo back.
            if(!studentFlags[row])
            {
                // The tapped row is kept in selectedRow, and the crossFadeImage call below reads
                // it from there rather than from row.
                selectedRow = row;
                studentFlags[selectedRow] = true;
                if(darkMode)
                {
                    listRows[row].setBackgroundColor(Color.rgb(80, 80, 80));
                    listPanels[row].setBackgroundColor(Color.rgb(80, 80, 80));
                }
                else
                {
                    listRows[row].setBackgroundColor(Color.rgb(227, 236, 254));
                    listPanels[row].setBackgroundColor(Color.rgb(227, 236, 254));
                }

                // Remove text
                cellLabels[row].setText("");

                // Bitmap dimensions
                int imageSize = checkIconSize;
                // The check drawable is inset by 10 dp on every side of the square bitmap. At
                // density 2.0 the margin is 20 px, so with checkIconSize 96 the icon fills 20..76.
                // checkIconSize must be larger than twice the margin or the bounds collapse.
                int margin = (int) (10 * density);

                // Load check icon
                Drawable cmd = getDrawable(R.drawable.vector_check);

                // Create bitmap
                Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                // The bitmap is filled with the toolbar colour before the icon is drawn, so the
                // check sits on a solid square instead of a transparent one.
                Canvas canvas = new Canvas(bitmap);
                if(darkMode)
                {
                    canvas.drawColor(getResources().getColor(R.color.ToolBarColorDark, getTheme()));
                }
                else { canvas.drawColor(Color.rgb(23, 90, 226)); }
                cmd.setBounds(margin, margin, imageSize - margin, imageSize - margin);
                cmd.draw(canvas);

                // Create drawable image
                RoundedBitmapDrawable roller = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roller.setCircular(true);

                // Show check icon with animation
                crossFadeImage(getApplicationContext(), photoViews[selectedRow], roller);
            }
            else
            {
                studentFlags[row] = false;
                // The row and its panel are both reset to the same background resource, which
                // undoes the highlight colour set when the row was selected.
                listRows[row].setBackgroundResource(2131230812);
                listPanels[row].setBackgroundResource(2131230812);
                // Deselecting puts the student's own image back in place of the check icon.
                loadPhoto(row);
            }

            // Count flagged rows
            countFlagged();

            // Update ActionMode
            if(actionMode == null) { actionMode = startActionMode(actionModeCallback); }
            else { actionMode.invalidate(); }
            // A positive count shows the number of selected rows as the title. When it drops to
            // zero the mode is finished and cleared to null, so the next tap starts a fresh
            // selection with every flag reset.
            if(selectedCount > 0)
            {
                actionMode.setTitle("" + selectedCount);
            }
            else
            {
                actionMode.finish();
                actionMode = null;
            }
        }
    };

    //---------------------------------------------------
    // Static Methods
    //---------------------------------------------------
    /**
     * Puts the stream URIs into the intent's ClipData and grants read access to them, as
     * ShareCompat does for a share intent.
     */
    public static void migrateExtraStreamToClipData(Intent intent, ArrayList<Uri> streams) {
        ClipData clipData = ClipData.newRawUri(null, streams.get(0));
        for (int i = 1; i < streams.size(); i++) {
            clipData.addItem(new ClipData.Item(streams.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void mergePdfStreams(List<InputStream> inputPdfList, OutputStream outputStream) throws DocumentException, IOException {
        // Writes every page of every input PDF, in list order, into one document on outputStream.
        // Pages are added at origin (0,0) on pages of the Document's default size, so a larger
        // source page can extend past the edge.
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        PdfImportedPage page;
        for (InputStream inputStream2 : inputPdfList) {
            PdfReader pdfReader = new PdfReader(inputStream2);
            // PdfReader page numbers start at 1, so the loop runs from 1 through
            // getNumberOfPages() inclusive.
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // A new page is opened before each import so each source page lands on its own
                // output page.
                document.newPage();
                page = writer.getImportedPage(pdfReader, i);
                cb.addTemplate(page, 0, 0);
            }
        }
        // The stream is flushed before the document is closed, and this method closes the stream
        // itself, so the caller must not write to it afterwards.
        outputStream.flush();
        document.close();
        outputStream.close();
    }

    /**
     * Fades the view out and swaps in the new drawable when the fade-out ends, so the old image
     * stays visible until the animation finishes.
     */
    public static void crossFadeImage(final Context context, final ImageView imageView, final Drawable image)
    {
        Animation animation_out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation animation_in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // The image swap has to happen in onAnimationEnd. Setting it before the animation starts
        // would replace the image before the view has faded.
        animation_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Change the image
                imageView.setImageDrawable(image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // This listener also sets the image when the fade-in ends. Setting the same drawable again
        // leaves the view unchanged.
        animation_in.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Change the image
                imageView.setImageDrawable(image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Start
        imageView.startAnimation(animation_out);
    }

    /**
     * Send an email from the user's mailbox to its recipient.
     *
     * @param service Authorized Gmail API instance.
     * @param userId User's email address. The special value "me"
     * can be used to indicate the authenticated user.
     * @param emailContent Email to be sent.
     * @throws MessagingException
     * @throws IOException
     */
    public static void sendEmail(Gmail service, String userId, MimeMessage emailContent) throws MessagingException, IOException {
        // The whole MIME message is serialized to bytes so it can be encoded into the raw field.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        emailContent.writeTo(buffer);
        // The Gmail API raw field takes base64url text, so the URL-safe alphabet is used rather
        // than standard Base64.
        String rawEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
        Message message = new Message();
        message.setRaw(rawEmail);
        // send() returns the stored message, which replaces the local object so the printed id
        // comes from the server.
        message = service.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * Create a MimeMessage using the parameters provided.
     *
     * @param to Email address of the receiver.
     * @param from Email address of the sender, the mailbox account.
     * @param subject Subject of the email.
     * @param bodyText Body text of the email.
     * @return the message to be sent.
     * @throws MessagingException if there is a messaging exception
     */
    public static MimeMessage buildEmailMessage(String to, String from, String subject, String bodyText) throws MessagingException
    {
        // The session is built from empty Properties because the message is only assembled here
        // and is sent through the Gmail API, not through a mail transport.
        Session session = Session.getDefaultInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);
        new InternetAddress(to);
        new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        // The address goes into the recipient list as a "To" recipient.
        email.addRecipient(RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }


    //--------------------------------
    //  Grid Layout
    //--------------------------------
    public void refreshLayout()
    {
        // Update layout
        if(attendanceMode)
        {
            // Count marks
            updateCounts();
            // gradeColumnMode lays out one column per item. Otherwise only the selected item is
            // shown in column 0, after the extra column views have been reset.
            if(gradeColumnMode)
            {
                layoutAssessmentColumns();
                layoutRowCells();
            }
            else
            {
                updateArrowVisibility();
                updateAttendancePanel();
                updateCommentCells();
            }
        }
        else
        {
            updateAverages();
            updateStudentLabels();
            if(gradeColumnMode)
            {
                layoutCategoryColumns();
                layoutScoreCells();
            }
            else
            {
                updateArrowVisibility();
                updateAssignmentPanel();
                layoutSingleColumn();
            }
        }
    }
    /**
     * For each student, counts the "UA" and "TU" marks across all assessments and writes them to
     * that student's label. Every mark from 0 to assessmentCount-1 must be non-null, or equals()
     * throws.
     */
    public void updateCounts()
    {
        // Loop thru students
        for(int index = 0; index < studentCount; index++)
        {
            // Reset counts
            pageOffset = 0;
            completedCount = 0;

            // Loop thru assessments
            for(int assessmentIndex = 0; assessmentIndex < assessmentCount; assessmentIndex++)
            {
                // Count UA and TU marks
                if(attendanceMarks[index][assessmentIndex].equals("UA")) { completedCount++; }
                if(attendanceMarks[index][assessmentIndex].equals("TU")) { pageOffset++; }
            }
            // "UA" counts go to absences and "TU" counts go to absenceCounts. These match
            // attendanceCodes positions 1 and 2, which is why symbols 1 and 2 label them below.
            absenceCounts[index] = pageOffset;
            absences[index] = completedCount;

            // Update labels
            String ab = attendanceSymbols[1] + " " + absences[index];
            String ac = attendanceSymbols[2] + " " + absenceCounts[index];
            firstNameViews[index].setText(ab + "  " + ac + "  ");
        }
    }
    /**
     * Fills every student-by-assignment cell with its display score, colour and comment when one
     * column is shown per assignment.
     */
    public void layoutScoreCells()
    {
        GradeCalculator gc = new GradeCalculator();

        // Cell layout parameters
        int cellHeight = TABLE_ROW_HEIGHT + (int) (30 * density);
        cellWidth = (int) (120 * density);

        // Loop thru students and assignments
        for(int row = 0; row < studentCount; row++)
        {
            for(int col = 0; col < assignmentCount2; col++)
            {
                // Keep border visible
                cellBorders[row][col].setVisibility(View.VISIBLE);

                // Cell dimensions
                if(!autoSaveEnabled)
                {
                    // The size is set only when autoSaveEnabled is false. Each cell is 120 dp wide
                    // and half of TABLE_ROW_HEIGHT + 30 dp high.
                    cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                }

                // Set Border size
                if(!autoSaveEnabled)
                {
                    cellBorders[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                }

                // Set score text, with points when the score is numeric
                try
                {
                    // The parse only checks that the score is numeric, and its result is not used.
                    // Numeric scores get " / max points" appended, so "8" with a maximum of 10
                    // shows as the display score followed by " / 10". Anything else, such as an
                    // empty score, is shown on its own.
                    double d = Double.parseDouble(assignmentScores2[row][col]);
                    String score = gc.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId) +
                     " / " + assignmentMaxPoints[col];
                    scoreViews[row][col].setText(score);
                }
                catch(NumberFormatException nfe)
                {
                    String score = gc.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId);
                    scoreViews[row][col].setText(score);
                }

                //--------------------------------
                // Set Score background color
                //--------------------------------
                colorScoreCell(row, col);

                // Blank comment
                if(assignmentComments[row][col].equals(""))
                {
                    commentViews[row][col].setText(getString(R.string.AddComments));
                    commentViews[row][col].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    // Restore escaped commas
                    commentViews[row][col].setText(assignmentComments[row][col].replace("*!", ","));
                    commentViews[row][col].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
    }
    public final void showToast(String message)
    {
        Toast.makeText(TeacherAidePro.this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Sizes and fills the header for each assignment column: the title, then the category or the
     * points value, then the due date.
     */
    public void layoutCategoryColumns()
    {
        CalendarDisplayHelper cd = new CalendarDisplayHelper();
        cellWidth = (int) (120 * density);
        for(int col = 0; col < assignmentCount2; col++)
        {
            columnTitleViews[col].setWidth(cellWidth);
            columnSubtitleViews[col].setWidth(cellWidth);
            columnFooterViews[col].setWidth(cellWidth);
            columnTitleViews[col].setText(assignmentNames2[col].replace("*!", ","));
            if(categoryEnabled)
            {
                // With categories on, an assignment that has no category is shown in red so it
                // stands out.
                if(categoryLabels[col].equals(""))
                {
                    columnSubtitleViews[col].setText(getString(R.string.CategoryMissing));
                    columnSubtitleViews[col].setTextColor(Color.RED);
                }
                else
                {
                    columnSubtitleViews[col].setText(categoryLabels[col]);
                    if(darkMode) { columnSubtitleViews[col].setTextColor(Color.rgb(200, 200, 200)); }
                    else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
                }
            }
            else
            {
                columnSubtitleViews[col].setText(assignmentMaxPoints[col] + " " + getString(R.string.Points));
                if(darkMode) { columnSubtitleViews[col].setTextColor(Color.rgb(220, 220, 220)); }
                else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
            }
            columnFooterViews[col].setText(
             cd.getMonthName(TeacherAidePro.this, assignmentDueDates2[col]) + " " +
              cd.getDayOfMonth(TeacherAidePro.this, assignmentDueDates2[col]));
        }
    }
    //----------------------------------
    // Update seat and group icons
    //----------------------------------
    public void updateLockIcons()
    {
        // The seat and group tools are shown locked for non-premium users unless year, term and
        // class are all at index 0.
        if(!isPremium && (currentYear != 0 || currentTerm != 0 || currentClass != 0))
        {
            seatIcon.setImageResource(R.drawable.vector_lock_closed);
            groupIcon.setImageResource(R.drawable.vector_lock_closed);
            if(darkMode)
            {
                seatIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                seatIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
            }
        }
        else
        {
            seatIcon.setImageResource(R.drawable.vector_seat);
            groupIcon.setImageResource(R.drawable.vector_groups);
            if(darkMode)
            {
                seatIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                seatIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    /**
     * Colours each attendance cell and sizes it. Cells are 120 dp wide with a border when
     * autoSaveEnabled is true, and 60 dp wide with no border otherwise.
     */
    public void layoutRowCells()
    {
        // Loop thru students and assessments
        for(int row = 0; row < studentCount; row++)
        {
            for(int col = 0; col < assessmentCount; col++)
            {
                // Set each cell color
                colorCell(row, col);

                // Cell layout parameters
                int cellHeight = TABLE_ROW_HEIGHT + (int) (30 * density);
                if(autoSaveEnabled)
                {
                    cellWidth = (int) (120 * density);
                    cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                    cellBorders[row][col].setVisibility(View.VISIBLE);
                }
                else
                {
                    cellBorders[row][col].setVisibility(View.GONE);
                    if(gradeColumnMode)
                    {
                        cellWidth = (int) (60 * density);
                        cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                         cellWidth, cellHeight / 2));
                    }
                }

                // Set Comments
                if(attendanceComments[row][col].equals(""))
                {
                    commentViews[row][col].setText(getString(R.string.AddComments));
                    commentViews[row][col].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    commentViews[row][col].setText(attendanceComments[row][col].replace("*!", ","));
                    commentViews[row][col].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
    }

    /**
     * colorCell()
     *
     * Update cell background color
     * @param row
     * @param col
     */
    public void colorCell(int row, int col)
    {
        // Set text properties
        int column = 0;
        // Outside gradeColumnMode only view column 0 exists on screen. The data still comes from
        // col, while the view written is always column 0.
        if(gradeColumnMode) { column = col; }
        scoreViews[row][column].setTextColor(Color.WHITE);

        // Empty
        if(attendanceMarks[row][col].equals(""))
        {
            // Set blank textview
            scoreViews[row][column].setText("");

            // Get empty cell state color
            scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);
            // The mask drops the alpha byte so the string has exactly six hex digits. For example,
            // rgb(180,180,180) becomes "#B4B4B4".
            String colorString = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));
            scoreViews[row][column].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            // Loop through states
            for(int stateIndex = 0; stateIndex < 12; stateIndex++)
            {
                // Check for state
                if(attendanceMarks[row][col].equals(attendanceCodes[stateIndex]))
                {
                    // Set text to state symbol
                    scoreViews[row][column].setText(attendanceSymbols[stateIndex]);

                    // Get State Color
                    scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);
                    String colorString = String.format("#%06X", (0xFFFFFF & attendanceColors[stateIndex]));
                    scoreViews[row][column].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    /**
     * colorScoreCell()
     *
     * Update score background color
     * @param row
     * @param col
     */
    public void colorScoreCell(int row, int col)
    {
        // Set text properties
        int column = 0;
        if(gradeColumnMode) { column = col; }
        scoreViews[row][column].setTextColor(Color.WHITE);

        // Set Score background color
        scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);

        // Get scoreColor
        GradeCalculator gc = new GradeCalculator();
        // The colour depends on the score, the assignment's maximum points and the class. It is
        // applied with MULTIPLY over the rounded-corner background.
        int scoreColor = gc.getScoreColor(TeacherAidePro.this,
         assignmentScores2[row][col], assignmentMaxPoints[col], classId);
        scoreViews[row][column].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
    }
    public void layoutAssessmentColumns()
    {
        CalendarDisplayHelper cd = new CalendarDisplayHelper();
        // Assessment columns are 120 dp wide when autoSaveEnabled is true and 60 dp wide
        // otherwise, matching the cell widths in layoutRowCells.
        if(autoSaveEnabled) { cellWidth = (int) (120 * density); }
        else { cellWidth = (int) (60 * density); }
        for(int col = 0; col < assessmentCount; col++)
        {
            columnTitleViews[col].setWidth(cellWidth);
            columnSubtitleViews[col].setWidth(cellWidth);
            columnFooterViews[col].setWidth(cellWidth);
            columnTitleViews[col].setText(cd.getMonthName(TeacherAidePro.this, dateMillis[col]));

            // Add date
            columnSubtitleViews[col].setText(cd.getDayOfMonth(TeacherAidePro.this, dateMillis[col]));
            columnFooterViews[col].setText(cd.getDayOfWeekName(TeacherAidePro.this, dateMillis[col]));
            if(darkMode)
            {
                columnSubtitleViews[col].setTextColor(Color.rgb(200, 200, 200));
            }
            else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
        }
    }
    public void layoutSingleColumn()
    {
        GradeCalculator gc = new GradeCalculator();
        // selectedAssignmentIndex starts at -1, so it must point at a valid assignment whenever
        // assignmentCount2 > 0, or the array reads here throw.
        if(assignmentCount2 > 0)
        {
            for(int row = 0; row < studentCount; row++)
            {
                try
                {
                    double d = Double.parseDouble(assignmentScores2[row][selectedAssignmentIndex]);
                    String score = gc.getDisplayScore(TeacherAidePro.this,
                     assignmentScores2[row][selectedAssignmentIndex], classId) + " / " +
                     assignmentMaxPoints[selectedAssignmentIndex];
                    scoreViews[row][0].setText(score);
                }
                catch(NumberFormatException nfe)
                {
                    String score = gc.getDisplayScore(TeacherAidePro.this,
                     assignmentScores2[row][selectedAssignmentIndex], classId);
                    scoreViews[row][0].setText(score);
                }

                //--------------------------------
                // Set Score background color
                //--------------------------------
                colorScoreCell(row, selectedAssignmentIndex);

                // Set Comments
                if(assignmentComments[row][selectedAssignmentIndex].equals(""))
                {
                    commentViews[row][0].setText(getString(R.string.AddComments));
                    commentViews[row][0].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][0].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][0].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    commentViews[row][0].setText(
                     assignmentComments[row][selectedAssignmentIndex].replace("*!", ","));
                    commentViews[row][0].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][0].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][0].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
        else
        {
            // With no assignments, the single column is blanked and its background made
            // transparent so no leftover score or colour remains.
            for(int row = 0; row < studentCount; row++)
            {
                scoreViews[row][0].setText("");
                commentViews[row][0].setText("");
                scoreViews[row][0].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    public String secondaryDataKey;
    public boolean isBackupEnabled;
    public ImageView nextIcon;
    public ImageView previousIcon;
    public LinearLayout tableLayout;
    public Classroom mService;
    /**
     * -1 means nothing has been selected yet.
     */
    public int selectedIndex = -1;

    public final TextView[] studentNameViews = new TextView[201];


    /**
     * Shows the previous/next arrows for the current column: both hidden when there are at most
     * one column, one hidden at either end. previousIcon is the one hidden at index 0, and
     * nextIcon the one hidden at the last index.
     */
    public void updateArrowVisibility() {
        if (attendanceMode) {
            if (assessmentCount <= 1) {
                previousIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.GONE);
            } else if (selectedIndex == 0) {
                previousIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.VISIBLE);
            } else if (selectedIndex == assessmentCount-1) {
                previousIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.GONE);
            } else {
                previousIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (assignmentCount2 <= 1) {
                previousIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.GONE);
            } else if (selectedAssignmentIndex == 0) {
                previousIcon.setVisibility(View.GONE);
                nextIcon.setVisibility(View.VISIBLE);
            } else if (selectedAssignmentIndex == assignmentCount2-1) {
                previousIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.GONE);
            } else {
                previousIcon.setVisibility(View.VISIBLE);
                nextIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the single header column for the selected assignment; an index of -1 shows the "no
     * assignments available" text.
     */
    public void updateAssignmentPanel() {
        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        if (selectedAssignmentIndex >= 0) {
            columnTitleViews[0].setText(assignmentNames2[selectedAssignmentIndex].replace("*!",","));
            // When categories are on, the subtitle shows the category, or a red warning if it is
            // empty; otherwise it shows max points.
            if (categoryEnabled) {
                if (categoryLabels[selectedAssignmentIndex].equals("")) {
                    columnSubtitleViews[0].setText(getString(R.string.CategoryMissing));
                    columnSubtitleViews[0].setTextColor(Color.RED);
                } else {
                    columnSubtitleViews[0].setText(categoryLabels[selectedAssignmentIndex]);
                    if (darkMode) {
                        columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
                    } else {
                        columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
                    }
                }
            } else {
                columnSubtitleViews[0].setText(assignmentMaxPoints[selectedAssignmentIndex] + " " + getString(R.string.Points));
            }

            // The footer shows the due date as month name plus day of month.
            columnFooterViews[0].setText(helper.getMonthName(this, assignmentDueDates2[selectedAssignmentIndex]) + " " + helper.getDayOfMonth(this, assignmentDueDates2[selectedAssignmentIndex]));
        } else {
            columnTitleViews[0].setText(getString(R.string.No));
            columnSubtitleViews[0].setText(getString(R.string.Assignments));
            columnFooterViews[0].setText(getString(R.string.Available));
            if (darkMode) {
                columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
            } else {
                columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
            }
        }
    }

    /**
     * Only ever greys labels out; it never restores their colour, so a label stays grey until
     * something else resets it.
     */
    public void updateCaptionColors() {
        boolean captionsAvailable = hasSavedStudents();
        boolean dataAvailable = hasDataForPeriod(currentYear);

        // Grey out the labels whose data is not available
        if (!captionsAvailable) {
            nameLabel.setTextColor(Color.LTGRAY);
        }
        if (!dataAvailable) {
            bottomInfoText.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Refreshes column 0 for the selected attendance date. With no dates, every cell is cleared
     * and its background reset.
     */
    public void updateCommentCells() {
        if (assessmentCount > 0) {
            for (int u2 = 0; u2 < studentCount; u2++) {
                // Assumes selectedIndex is valid whenever assessmentCount > 0; -1 would throw
                // here.
                colorCell(u2, selectedIndex);
                if (attendanceComments[u2][selectedIndex].equals("")) {
                    commentViews[u2][0].setText(getString(R.string.AddComments));
                    commentViews[u2][0].setTypeface(null, Typeface.ITALIC);
                    if (darkMode) {
                        commentViews[u2][0].setTextColor(Color.rgb(120,120,120));
                    } else {
                        commentViews[u2][0].setTextColor(Color.rgb(160,160,160));
                    }
                } else {
                    commentViews[u2][0].setText(attendanceComments[u2][selectedIndex].replace("*!",","));
                    commentViews[u2][0].setTypeface(null, Typeface.NORMAL);
                    if (darkMode) {
                        commentViews[u2][0].setTextColor(Color.rgb(230,230,230));
                    } else {
                        commentViews[u2][0].setTextColor(Color.rgb(80,80,80));
                    }
                }
            }
        } else {
            for (int u2 = 0; u2 < studentCount; u2++) {
                scoreViews[u2][0].setText("");
                commentViews[u2][0].setText("");
                scoreViews[u2][0].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void vibrateIfEnabled() {
        // Vibration depends on isBackupEnabled, not on a vibration-specific flag.
        if (isBackupEnabled) {
            vibrator.vibrate(40);
        }
    }

    /**
     * Fills the header with month, day and weekday of the selected date, or the "no attendance
     * available" text when the index is -1.
     */
    public void updateAttendancePanel() {
        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        if (selectedIndex >= 0) {
            columnTitleViews[0].setText(helper.getMonthName(this, dateMillis[selectedIndex]));
            columnSubtitleViews[0].setText(helper.getDayOfMonth(this, dateMillis[selectedIndex]));
            columnFooterViews[0].setText(helper.getDayOfWeekName(this, dateMillis[selectedIndex]));
        } else {
            columnTitleViews[0].setText(getString(R.string.No));
            columnSubtitleViews[0].setText(getString(R.string.AttendanceSmall));
            columnFooterViews[0].setText(getString(R.string.Available));
        }
        // The subtitle colour is set in both branches, unlike updateAssignmentPanel, which only
        // sets it in some branches.
        if (darkMode) {
            columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
        } else {
            columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
        }
    }

    public void showStudentPhotoDialog(String firstName, String lastName, String id) {
        int captionTextSize = 20;
        if (deviceType.equals("ltablet")) {
            captionTextSize = 28;
        } else if (deviceType.equals("mtablet")) {
            captionTextSize = 26;
        }

        int photoWidth;
        int photoHeight;

        // Photo size is a fraction of screenWidthPixels: half when it is below screenHeightPixels, a
        // fifth otherwise. For example, 1000 with screenHeightPixels 1200 gives a 500x500
        // thumbnail, and 1500 gives 300x300.
        if (screenWidthPixels < screenHeightPixels) {
            photoWidth = screenWidthPixels / 2;
            photoHeight = screenWidthPixels / 2;
        } else {
            photoWidth = screenWidthPixels / 5;
            photoHeight = screenWidthPixels / 5;
        }

        int paddingRowSize = (int) (density * 5);
        LinearLayout shareContainer1 = new LinearLayout(this);
        shareContainer1.setOrientation(LinearLayout.VERTICAL);
        shareContainer1.setGravity(Gravity.CENTER);
        shareContainer1.setPadding(0, paddingRowSize * 2, 0, paddingRowSize * 2);

        LinearLayout attendanceRow = new LinearLayout(this);
        attendanceRow.setLayoutParams(new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout mainAttendanceLayout = new LinearLayout(this);
        mainAttendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mainAttendanceLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView captionTitle = new TextView(this);
        captionTitle.setTextSize(captionTextSize);
        captionTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            captionTitle.setTextColor(Color.rgb(230,230,230));
        } else {
            captionTitle.setTextColor(Color.rgb(100,100,100));
        }

        captionTitle.setTypeface(null, Typeface.BOLD);
        captionTitle.setSingleLine(true);
        captionTitle.setText(firstName + " " + lastName);
        captionTitle.setEllipsize(TextUtils.TruncateAt.END);
        captionTitle.setPadding(paddingRowSize * 2, 0, paddingRowSize * 2, 0);

        mainAttendanceLayout.addView(captionTitle);

        ImageView avatarImageView = new ImageView(this);

        // The photo file name is built from first name, last name and id, so it must match exactly
        // how photos are saved; a renamed student loses their photo.
        String newFilePath = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + id + ".jpg";

        if (TextBuilders.fileExists(newFilePath)) {
            // Any failure while loading the photo is swallowed, and the dialog then shows only the
            // name.
            try {
                Bitmap mThumbnail;
                mThumbnail = new BitmapDrawable(getResources(), newFilePath).getBitmap();
                mThumbnail = ThumbnailUtils.extractThumbnail(mThumbnail, photoWidth, photoHeight);
                Resources res1 = getResources();
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res1, mThumbnail);
                // Draws the photo as a circle.
                dr.setCircular(true);
                avatarImageView.setImageDrawable(dr);
                shareContainer1.addView(avatarImageView);
            } catch (Exception e) {

            }
        }

        shareContainer1.addView(mainAttendanceLayout);

        AlertDialog.Builder wordBuilder = new AlertDialog.Builder(this);
        wordBuilder.setView(shareContainer1);
        wordBuilder.setCancelable(true)
                .setPositiveButton(getString(R.string.Next),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With no attendance dates there is nothing to exclude, so the
                                // next pick goes ahead. Otherwise calledCount of 0 means no
                                // student can be called, and a toast replaces the pick.
                                if (assessmentCount == 0) {
                                    // callOneTime chooses pickRandomStudent over callRandomStudent
                                    // for the next pick.
                                    if (callOneTime) {
                                        pickRandomStudent();
                                    } else {
                                        callRandomStudent();
                                    }
                                } else if (calledCount == 0) {
                                    showToast(getString(R.string.AllStudentsAbsent));
                                } else if (callOneTime) {
                                    pickRandomStudent();
                                } else {
                                    callRandomStudent();
                                }
                            }
                        })
                .setNeutralButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton(getString(R.string.Settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent settingsIntent1 = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);
                                settingsIntent1.putExtra("scale", density);
                                settingsIntent1.putExtra("deviceType", deviceType);
                                settingsIntent1.putExtra("market", market);
                                settingsIntent1.putExtra("darkMode", darkMode);

                                startActivity(settingsIntent1);
                            }
                        });
        Dialog shareDialog = wordBuilder.create();
        shareDialog.show();
    }

    public void refreshStudentList() {
        nameColumn.removeAllViews();
        // The import button appears only when a term is active and the class is empty; the rows
        // are added after it, so it is always first.
        if (currentTerm > 0 && studentCount == 0) {
            nameColumn.addView(importStudentsButton);
        }
        for (int i5 = 0; i5 < studentCount; i5++) {
            nameColumn.addView(listRows[i5]);
        }
        String numberString = "";
        int i6 = 0;
        int realStudentCount = 0;
        while (i6 < studentCount) {
            // Numbers are added only when hasPendingSave is set; otherwise numberString stays ""
            // for every row.
            if (hasPendingSave) {
                // Single-digit numbers get a leading space so the names line up
                if (i6 + 1 < 10) {
                    numberString = " " + (i6 + 1) + ". ";
                } else {
                    numberString = (i6 + 1) + ". ";
                }
            }

            // Inactive students show a red "inactive" label in the secondary slot and are left out
            // of realStudentCount.
            if (studentStatuses[i6].equals("inactive")) {
                if (firstNameFirst) {
                    TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                            .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                } else {
                    TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                            .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                }
                lastNameViews[i6].setText(getString(R.string.InactiveText));
                lastNameViews[i6].setTextColor(Color.RED);
            } else {
                if (darkMode) {
                    lastNameViews[i6].setTextColor(Color.rgb(220,220,220));
                } else {
                    lastNameViews[i6].setTextColor(Color.rgb(120,120,120));
                }
                if (firstNameFirst) {
                    // secondaryDataKey picks what goes in the secondary text; with "name" the main
                    // line holds only one name and the other moves to the secondary view. Any
                    // other value leaves both views unchanged from before.
                    if (secondaryDataKey.equals("id")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(studentIds[i6]);
                    } else if (secondaryDataKey.equals("name")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                        , firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(lastNames[i6]);
                    } else if (secondaryDataKey.equals("custom1")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn1Values[i6]);
                    } else if (secondaryDataKey.equals("custom2")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn2Values[i6]);
                    }
                } else {
                    if (secondaryDataKey.equals("id")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(studentIds[i6]);
                    } else if (secondaryDataKey.equals("name")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                        , lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(firstNames[i6]);
                    } else if (secondaryDataKey.equals("custom1")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn1Values[i6]);
                    } else if (secondaryDataKey.equals("custom2")) {
                        TextBuilders.setTextAppended(TextBuilders.newBuilderWith(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn2Values[i6]);
                    }
                }
                realStudentCount++;
            }
            i6++;
        }

        // Singular label only for exactly one active student; zero uses the plural.
        if (realStudentCount == 1) {
            classSubtitleText.setText("(" + realStudentCount + " " + getString(R.string.StudentNum) + ")");
        } else {
            classSubtitleText.setText("(" + realStudentCount + " " + getString(R.string.StudentsNum) + ")");
        }
    }

    public void showCommentDialog(final int studentIndex, final int columnIndex) {

        AlertDialog.Builder commentBuilder = new AlertDialog.Builder(this);
        commentBuilder.setTitle(firstNames[studentIndex] + " " + lastNames[studentIndex]);

        LinearLayout commentLayout = new LinearLayout(this);
        commentLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout.setPadding(padding * 2, padding, padding * 2, padding);
        final EditText commentEditText = new EditText(this);
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentEditText.setHint(getString(R.string.AddComments));
        commentEditText.setSingleLine(false);

        // Strip line breaks as they are typed
        commentEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){
                int initialLength = s.length();
                int currentPosition = initialLength;
                // Walks backward from the end so deleting a '\n' never shifts a character that has
                // not been checked yet; every newline is removed, including pasted ones, and an
                // empty field skips the loop.
                while(currentPosition > 0) {
                    char lastChar = s.subSequence(currentPosition- 1, currentPosition).toString().charAt(0);
                    if(lastChar == '\n') {
                        s.replace(currentPosition - 1, currentPosition, "");
                    }
                    currentPosition--;
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        if (attendanceMode) {
            commentEditText.setText(attendanceComments[studentIndex][columnIndex].replace("*!",","));
        } else {
            commentEditText.setText(assignmentComments[studentIndex][columnIndex].replace("*!",","));
        }
        // Puts the cursor at the end of the existing comment so typing appends to it.
        commentEditText.setSelection(commentEditText.length(),commentEditText.length());
        commentLayout.addView(commentEditText);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open right away; both dialog buttons hide it again, which matters
        // because SHOW_FORCED keeps it up otherwise.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        commentBuilder.setView(commentLayout);

        commentBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Line breaks become spaces so the saved comment always stays on one line, even if
                // the watcher missed any.
                final String stringToEdit = TextBuilders.replaceEditText(commentEditText,"\n"," ","\r"," ");
                // Without gradeColumnMode only one column of comment cells exists (index 0), while
                // the data array is still indexed by the real columnIndex below.
                int selectedColumnIndex = 0;
                if (gradeColumnMode) {
                    selectedColumnIndex = columnIndex;
                }

                // An empty comment shows the italic grey "add comments" prompt instead of a blank
                // cell, matching updateCommentCells.
                if (stringToEdit.equals("")) {
                    commentViews[studentIndex][selectedColumnIndex].setText(getString(R.string.AddComments));
                    commentViews[studentIndex][selectedColumnIndex].setTypeface(null, Typeface.ITALIC);
                    if (darkMode) {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(120,120,120));
                    } else {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(160,160,160));
                    }

                } else {
                    commentViews[studentIndex][selectedColumnIndex].setText(stringToEdit);
                    commentViews[studentIndex][selectedColumnIndex].setTypeface(null, Typeface.NORMAL);
                    if (darkMode) {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(230,230,230));
                    } else {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(80,80,80));
                    }
                }

                if (attendanceMode) {
                    // Commas are stored as "*!" because each student's comments are saved as one
                    // comma-joined string; a raw comma would split a comment into two entries when
                    // read back. Display code reverses this with replace("*!", ",").
                    attendanceComments[studentIndex][columnIndex] = stringToEdit.replace(",","*!").replace("\n"," ").replace("\r"," ");
                    // The stored string starts with " ," so the first real comment sits after a
                    // leading placeholder entry; any code that reads it back must skip that first
                    // field.
                    String allAttendanceData = " ,";
                    // Only the first assessmentCount columns are written, so the saved list always
                    // has exactly one entry per existing date, plus the leading placeholder.
                    for (int z = 0; z < assessmentCount; z++) {
                        allAttendanceData = TextBuilders.appendPair(TextBuilders.newBuilderWith(allAttendanceData), attendanceComments[studentIndex][z], ",");
                    }
                    // The key joins classId, first name, last name and student id with no
                    // separator, so renaming a student or changing the id points at a different
                    // key and the old comments are no longer found.
                    TextBuilders.putConcatString(allAttendanceData, " ", prefsEditor, TextBuilders.newBuilderWith("attendanceCom").append(classId)
                            .append(firstNames[studentIndex]).append(lastNames[studentIndex]).append(studentIds[studentIndex]).toString());
                    // commit() writes synchronously, so the comment is on disk before the dialog
                    // closes.
                    prefsEditor.commit();
                } else {
                    // Same comma escaping as the attendance branch, applied to the assignment
                    // comment before it is joined and stored.
                    assignmentComments[studentIndex][columnIndex] = TextBuilders.replaceEditText(commentEditText,",","*!","\n"," ").replace("\r"," ");

                    String allAssignmentData = " ,";
                    for (int z = 0; z < assignmentCount2; z++) {
                        allAssignmentData = TextBuilders.appendPair(TextBuilders.newBuilderWith(allAssignmentData), assignmentComments[studentIndex][z], ",");
                    }
                    TextBuilders.putConcatString(allAssignmentData, " ", prefsEditor, TextBuilders.newBuilderWith("assignmentCom").append(classId)
                            .append(firstNames[studentIndex]).append(lastNames[studentIndex]).append(studentIds[studentIndex]).toString());
                    prefsEditor.commit();
                }

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

            }
        });

        commentBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
        commentBuilder.show();

        // Focus is requested after show() so the field is attached to the dialog window when it
        // gets the keyboard.
        commentEditText.requestFocus();
    }
	public int[] gradeBuckets = new int[5];
	public String[] customGradeNames = new String[30];

	//----------------------------------------------
	//-- arrays for all classes
	//----------------------------------------------
	public int[] periodIds = new int[20];
	/**
	 * Indexed [student][assignment column]; uses the same "*!" comma escaping as
	 * attendanceComments.
	 */
	public String[][] assignmentComments = new String[201][200];


	/**
	 * Opens a modal dialog to edit one student's score and comment for one assignment. row indexes
	 * the student arrays and column indexes the assignment arrays. Both must be inside the arrays'
	 * bounds, and the student's name and ID strings must not be null.
	 */
	public void showScoreEditor(final int row, final int column) {
		final int rhs;

		// If screen is less than 350 dp, adjust dp for margins in dialog
		float marginDp;
		if (screenWidth < 350) {
			marginDp = 20f;
		}
		else {
			marginDp = 50f;
		}

		// Horizontal margin for the score row in pixels. For example, at density 2.0 a wide screen
		// gives 50 * 2 = 100 px; a screen narrower than 350 gives 40 px.
		rhs = (int) (marginDp * density);


		// Create a frame for the content of the alert
		final LinearLayout frame = new LinearLayout(TeacherAidePro.this);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setGravity(Gravity.CENTER);

		final LinearLayout layout = new LinearLayout(TeacherAidePro.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.START);
		layout.setPadding(padding * 2, padding * 4, padding * 2, padding * 3);

		LinearLayout layout2 = new LinearLayout(TeacherAidePro.this);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER);

		TextView name = new TextView(TeacherAidePro.this);
		name.setPadding(padding * 2, 0, 0, 0);
		name.setTextSize(18);
		if (darkMode) {
			name.setTextColor(Color.rgb(240,240,240));
		} else {
			name.setTextColor(Color.rgb(30,30,30));
		}
		String nameString = firstNames[row];
		String nameString2 = lastNames[row];
		String finalName = nameString + " " + nameString2;
		name.setText(finalName);

		TextView studentId = new TextView(TeacherAidePro.this);
		studentId.setPadding(padding * 2, 0, 0, 0);
		studentId.setTextSize(15);
		if (darkMode) {
			studentId.setTextColor(Color.rgb(220,220,220));
		} else {
			studentId.setTextColor(Color.rgb(60,60,60));
		}
		studentId.setText(studentIds[row]);

		layout2.addView(name);
		layout2.addView(studentId);

		// Characters not allowed in file names become "-", so the photo path matches the file name
		// the photo was saved under. The name, last name and ID must all match exactly or no photo
		// is shown.
		String firstName = firstNames[row].replaceAll("[\\\\/?:\"*><|]", "-");
		String lastName = lastNames[row].replaceAll("[\\\\/?:\"*><|]", "-");
		String studentId2 = studentIds[row].replaceAll("[\\\\/?:\"*><|]", "-");

		String path = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + studentId2 + ".jpg";
		Resources res = TeacherAidePro.this.getResources();

		// load the bitmap (which will be scaled to fit the image view) and set it to the imageview
		if (TextBuilders.fileExists(path)) {

			Bitmap image = new BitmapDrawable(res, path).getBitmap();

			// Crops the photo to a square thumbnail of padding * 10 pixels on each side before it
			// is rounded.
			image = ThumbnailUtils.extractThumbnail(image, padding * 10, padding * 10);

			RoundedBitmapDrawable roundedBitmapDrawable = TextBuilders.createRoundedDrawable(res, image, true);

			ImageView imageView = new ImageView(TeacherAidePro.this);
			imageView.setImageDrawable(roundedBitmapDrawable);

			layout.addView(imageView);
		}

		layout.addView(layout2);

		frame.addView(layout);


		LinearLayout layout6 = new LinearLayout(TeacherAidePro.this);
		TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, 1, layout6);
		if (darkMode) {
			layout6.setBackgroundColor(Color.rgb(180,180,180));
		} else {
			layout6.setBackgroundColor(Color.rgb(80,80,80));
		}
		frame.addView(layout6);

		if (gradeColumnMode) {
			LinearLayout layout5 = new LinearLayout(TeacherAidePro.this);
			layout5.setOrientation(LinearLayout.HORIZONTAL);
			layout5.setGravity(Gravity.CENTER);
			layout5.setPadding(padding * 2, padding * 2, padding * 2, padding);
			TextView assignmentName = new TextView(TeacherAidePro.this);
			assignmentName.setPadding(padding * 2, 0, 0, 0);
			assignmentName.setTextSize(16);
			if (darkMode) {
				assignmentName.setTextColor(Color.rgb(220,220,220));
			} else {
				assignmentName.setTextColor(Color.rgb(60,60,60));
			}
			String assignmentNameString = assignmentNames2[column];
			// Commas are stored as "*!" in assignment names and comments, since a plain comma
			// would clash with the comma-separated storage. They are turned back into commas for
			// display and encoded again on save.
			assignmentNameString = assignmentNameString.replace("*!", ",");
			assignmentName.setText(assignmentNameString);
			layout5.addView(assignmentName);

			frame.addView(layout5);
		}

		LinearLayout layout3 = new LinearLayout(TeacherAidePro.this);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setGravity(Gravity.CENTER);
		layout3.setPadding(rhs, 0, rhs, padding * 2);

		final int padding3 = (int) (density * 140);

		final EditText input = new EditText(TeacherAidePro.this);
		input.setWidth(padding3);
		input.setHint(getString(R.string.Points));
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		String defaultLocale = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		// On a Samsung keyboard with a comma decimal separator, replace typed periods with commas;
		// otherwise restrict input to digits, minus sign and the decimal separator
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		if (defaultLocale.contains("com.sec.android.inputmethod")) {
			if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
				// Only installed when the default keyboard is a Samsung one and the locale's
				// decimal separator is a comma. Every period typed becomes a comma. If the text
				// already holds a comma and a period is added at the end, the period is dropped,
				// so the number never gets a second separator.
				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String a = input.getText().toString();
						if (a.endsWith(".") && a.contains(",")) {
							a = a.replace(".", "");
							String b = a;
							a = b.replace(".", ",");

							input.setText(a);
							// Puts the cursor at the end of the rewritten text. b is the text with
							// the period removed, so its length matches the new text. Setting the
							// text calls this watcher again, but the second pass finds no period
							// and stops.
							input.setSelection(b.length());
						} else if (a.contains(".")) {
							input.setText(a.replace(".", ","));
							input.setSelection(a.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		} else {
			// Any other keyboard may only type digits, a minus sign and the locale's decimal
			// separator. Letter codes therefore come from the more-button popup, not from typing.
			input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
		}

		TextView maxPoints = new TextView(TeacherAidePro.this);
		maxPoints.setPadding(0, 0, padding * 3, 0);
		maxPoints.setText(" / " + assignmentMaxPoints[column]);
		maxPoints.setTextSize(16);

		String scoreString = assignmentScores2[row][column];
		GradeCalculator s = new GradeCalculator();
		String newScoreString = s.getDisplayScore(TeacherAidePro.this, scoreString, classId);

		input.setText(newScoreString);


		final ImageView moreButton = new ImageView(TeacherAidePro.this);
		moreButton.setImageResource(R.drawable.vector_more_dots_h);
		moreButton.setBackgroundResource(backgroundValue.resourceId);
		moreButton.setPadding(padding, padding, padding, padding);

		if (darkMode) {
			moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
		} else {
			moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
		}

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				PopupMenu popup = new PopupMenu(TeacherAidePro.this, moreButton);
				// Custom grade names take menu ids 0 to customGradeCount - 1. Missing, Absent and
				// Exempt always follow as the next three ids. The popup listener reads items by
				// these ids, so this order must not change.
				for (int i = 0; i < customGradeCount; i++) {
					popup.getMenu().add(0, i, 0, customGradeNames[i]);
				}
				popup.getMenu().add(0, customGradeCount, 0, getString(R.string.MissingValue));
				popup.getMenu().add(0, customGradeCount + 1, 0, getString(R.string.AbsentValue));
				popup.getMenu().add(0, customGradeCount + 2, 0, getString(R.string.ExemptValue));
				popup.setOnMenuItemClickListener(new PopupItemTextListener2(TeacherAidePro.this, input));
				popup.show();
			}
		});


		layout3.addView(input);
		layout3.addView(maxPoints);
		layout3.addView(moreButton);

		frame.addView(layout3);

		LinearLayout comments2 = new LinearLayout(TeacherAidePro.this);
		comments2.setOrientation(LinearLayout.VERTICAL);
		comments2.setPadding(padding * 4, padding, padding * 4, padding);
		comments2.setBackgroundResource(R.drawable.rounded_corner_box1);

		final EditText comments = new EditText(TeacherAidePro.this);
		comments.setHint(getString(R.string.Comments));
		comments.setSingleLine(true);
		comments.setTextSize(16);
		comments.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

		String commentString = assignmentComments[row][column];
		commentString = commentString.replace("*!", ",");
		comments.setText(commentString);

		comments.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				int len = s.length();
				// Goes backward so removing a newline does not shift the positions still to be
				// checked. This keeps the comment on one line even when text with line breaks is
				// pasted in.
				for (int i = len; i > 0; i--) {
					if (s.subSequence(i - 1, i).toString().equals("\n")) {
						s.replace(i - 1, i, "");
					}
				}
			}
		});
		comments2.addView(comments);

		frame.addView(comments2);

		input.setSelectAllOnFocus(true);
		input.requestFocus();
		// show keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open because the dialog opens with the score field focused.
		// Every button below that closes the dialog hides the keyboard again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
		// Not cancelable, so the dialog only closes through its buttons and each one hides the
		// keyboard.
		alert.setCancelable(false);
		alert.setView(frame);

		alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputString = input.getText().toString();
				GradeCalculator scoreCalculator = new GradeCalculator();
				// Turns the typed text into the stored score form for this class before it is
				// saved.
				inputString = scoreCalculator.parseScoreInput(TeacherAidePro.this, inputString, classId);

				assignmentScores2[row][column] = inputString;

				// With gradeColumnMode on, the grid has a cell per assignment, so the view column
				// equals the data column. With it off, only column 0 of the view arrays is used
				// for every assignment.
				int column2 = 0;
				if (gradeColumnMode) {
					column2 = column;
				}

				try {
					// Used only as a test. Numeric scores get " / max" added, while letter codes
					// such as missing or absent are shown as they are.
					Double.parseDouble(assignmentScores2[row][column]);
					String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
					scoreViews[row][column2].setText(newScoreString + " / " + assignmentMaxPoints[column]);
				} catch (NumberFormatException ignored) {
					String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
					scoreViews[row][column2].setText(newScoreString);
				}

				String commentString2 = comments.getText().toString();
				assignmentComments[row][column] = commentString2.replace(",", "*!");
				assignmentComments[row][column] = assignmentComments[row][column].replace("\n", " ");

				// Tests the raw text, not the encoded value, to choose between the italic
				// placeholder and the comment itself.
				if (commentString2.equals("")) {
					commentViews[row][column2].setText(getString(R.string.AddComments));
					commentViews[row][column2].setTypeface(null, Typeface.ITALIC);
					if (darkMode) {
						commentViews[row][column2].setTextColor(Color.rgb(120,120,120));
					} else {
						commentViews[row][column2].setTextColor(Color.rgb(160,160,160));
					}
				} else {
					commentViews[row][column2].setText(commentString2);
					commentViews[row][column2].setTypeface(null, 0);
					if (darkMode) {
						commentViews[row][column2].setTextColor(Color.rgb(230,230,230));
					} else {
						commentViews[row][column2].setTextColor(Color.rgb(80,80,80));
					}
				}

				// The row is saved before recoloring and recomputing averages, so later steps see
				// the new score and comment.
				saveAssignments(row);
				colorScoreCell(row, column);

				updateAverages();
				updateStudentLabels();

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		// Next appears only when another student row follows. It saves exactly like Save and then
		// opens the editor for row + 1 in the same column. The keyboard stays up for the next
		// dialog.
		if (row < (studentCount - 1)) {
			alert.setNeutralButton(getString(R.string.Next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String inputString = input.getText().toString();
					GradeCalculator scoreCalculator = new GradeCalculator();
					inputString = scoreCalculator.parseScoreInput(TeacherAidePro.this, inputString, classId);

					assignmentScores2[row][column] = inputString;

					int column2 = 0;
					if (gradeColumnMode) {
						column2 = column;
					}

					try {
						Double.parseDouble(assignmentScores2[row][column]);
						String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
						scoreViews[row][column2].setText(newScoreString + " / " + assignmentMaxPoints[column]);
					} catch (NumberFormatException ignored) {
						String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
						scoreViews[row][column2].setText(newScoreString);
					}

					String commentString2 = comments.getText().toString();
					assignmentComments[row][column] = commentString2.replace(",", "*!").replace("\n", " ");

					if (commentString2.equals("")) {
						commentViews[row][column2].setText(getString(R.string.AddComments));
						commentViews[row][column2].setTypeface(null, Typeface.ITALIC);
						if (darkMode) {
							commentViews[row][column2].setTextColor(Color.rgb(120,120,120));
						} else {
							commentViews[row][column2].setTextColor(Color.rgb(160,160,160));
						}
					} else {
						commentViews[row][column2].setText(commentString2);
						commentViews[row][column2].setTypeface(null, 0);
						if (darkMode) {
							commentViews[row][column2].setTextColor(Color.rgb(230,230,230));
						} else {
							commentViews[row][column2].setTextColor(Color.rgb(80,80,80));
						}
					}

					saveAssignments(row);
					colorScoreCell(row, column);

					updateAverages();
					updateStudentLabels();

					int row2 = row + 1;

					showScoreEditor(row2, column);
				}
			});
		}

		alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.show();

	}

	/**
	 * Builds one attendance PDF per class, then merges them. Classes with periodIds equal to -1
	 * are skipped. Recursion on thisClass + 1 moves to the next class. For a class with a period,
	 * the next step happens inside AttendancePdfListener once the WebView has drawn, not here.
	 */
	public void exportReport(final int thisClass, final String fileName) {

		if (periodIds[thisClass] != -1) {

			final String thisClassName = classNames[thisClass].replaceAll("[\\\\/?:\"*><|]", "");
			Log.e("TAPRO33",thisClass + "");
			final WebView w = new WebView(TeacherAidePro.this);
			w.getSettings().setLoadWithOverviewMode(true);
			w.getSettings().setUseWideViewPort(true);
			// A null base URL loads the generated attendance HTML with no origin, so it only
			// renders the given markup.
			w.loadDataWithBaseURL(null, buildAttendanceHtml(thisClass, periodIds[thisClass]), "text/html", "utf-8", null);

			// Create picture
			final int width = 1000;
			final int height = 1400;
			// Lays out the WebView at a fixed 1000 x 1400 px page size without attaching it to the
			// screen, so the picture listener can render it to PDF.
			w.layout(0, 0, width, height);
			w.setPictureListener(new AttendancePdfListener(TeacherAidePro.this, w, thisClassName, thisClass, fileName));

		} else {
			// Once the last class is passed over, the per-class PDFs found on disk are merged.
			// Classes with no file are left out of the merge.
			if (thisClass < (periodCount - 1)) {
				exportReport(thisClass + 1, fileName);
			} else {

				List<InputStream> inputStreams = new ArrayList<>();

				try {

					for (int j = 0; j < periodCount; j++) {
						// Strips the same characters as the class name above, so the path matches
						// the per-class file that was written.
						final String className0 = classNames[j].replaceAll("[\\\\/?:\"*><|]", "");
						String overlayPath = getExternalFilesDir(null) + "/PDF/" + className0 + "_Attendance.pdf";
						File overlayFile = new File(overlayPath);
						if (overlayFile.exists()) {
							inputStreams.add(new FileInputStream(overlayFile));
						}
					}

					String filePath = getExternalFilesDir(null) + "/PDF/";
					// Writes the merged report next to the per-class files, so the names stay
					// unique per fileName prefix.
					OutputStream outputStream = new FileOutputStream(new File(filePath + fileName + "_Attendance_Report_All_Classes.pdf"));

					mergePdfStreams(inputStreams, outputStream);

					filePath = getExternalFilesDir(null) + "/PDF/";
					File file = new File(filePath + fileName + "_Attendance_Report_All_Classes.pdf");
					// The app serves the file through its FileProvider authority, so the viewer
					// gets only a temporary read grant from the flag below.
					Uri contentUri = FileProvider.getUriForFile(TeacherAidePro.this,
							getApplicationContext().getPackageName() + ".provider", file);

					checkDocsInstalled();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(contentUri, "application/pdf");
					// Only sends the file to Google Docs when checkDocsInstalled has set
					// useDocsApp. Otherwise any PDF viewer may be chosen.
					if (useDocsApp) {
						intent.setPackage("com.google.android.apps.docs");
					}
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
	public LinearLayout bottomSpacerLayout;
	public int lastEditedStudentIndex;

	public int[] couponIds = new int[5];
	public int[] couponCounts = new int[5];
	public int totalAssignments = 0;

	public int selectedRowIndex = -1;

	public String[] studentFirstNames = new String[201];

	public int photosWidth = 0;
	public int scrollViewWidth = 0;

	public String buildAttendanceHtml(int studentIndex, int dateColumn) {

		StringBuilder strHTML = new StringBuilder();
		int classKey;
		String[] tempArray1;
		String[] dateArray;
		long parsedDate;
		boolean commentsNotNull = false;
		boolean commentsNotBlank = false;
		// Class data is stored under a key made of year, term and class index
		classKey = currentYear * 10000 + currentTerm * 100 + studentIndex;
		// Names, IDs and the per-student attendance keys below all use this same class key, so a
		// student's records are found by class key plus first name, last name and ID joined with
		// no separator.
		tempArray1 = prefs.getString("classStudentNames" + classKey, " , ").split(",");

		// Each student takes four comma-separated slots after one leading slot, plus one trailing
		// slot, so (length - 2) / 4 gives the student count; the default " , " splits to two items
		// and yields zero students.
		lastEditedStudentIndex = (tempArray1.length - 2) / 4;
		String[] ccFirstName = new String[lastEditedStudentIndex];
		String[] ccLastName = new String[lastEditedStudentIndex];
		String[] studentIDs = new String[lastEditedStudentIndex];
		String[] ccAttendanceStatus = new String[lastEditedStudentIndex];
		String[] comments = new String[lastEditedStudentIndex];
		dateArray = prefs.getString("date" + classKey, " , ").split(",");
		int dateIndex = 1;
		// Slot 0 of the date list is skipped, so date column 0 reads slot 1; the per-student
		// attendance and comment lists use the same offset.
		dateIndex += dateColumn;

		// A stored date with a decimal point is read as seconds and turned into milliseconds, for
		// example "1700000000.5" becomes 1700000000500; a value with no point is taken as
		// milliseconds already.
		if (dateArray[dateIndex].contains(".")) {
			parsedDate = (long) (Double.parseDouble(dateArray[dateIndex]) * 1000);
		} else parsedDate = Long.parseLong(dateArray[dateIndex]);
		String[] AttendanceArray;
		for (int d = 0; d < lastEditedStudentIndex; d++) {
			ccFirstName[d] = tempArray1[1 + d * 4];
			ccLastName[d] = tempArray1[2 + d * 4];
			studentIDs[d] = tempArray1[3 + d * 4];
			AttendanceArray = prefs.getString("attendance" + classKey + ccFirstName[d] + ccLastName[d] + studentIDs[d], " , ").split(",");
			// The status and comment lists are indexed at the same slot as the date, so a student
			// whose list is shorter than the date list throws here.
			ccAttendanceStatus[d] = AttendanceArray[dateIndex];
			AttendanceArray = prefs.getString("attendanceCom" + classKey + ccFirstName[d] + ccLastName[d] + studentIDs[d], " , ").split(",");
			comments[d] = AttendanceArray[dateIndex];
		}

		// The ID column is added only when at least one student has a non-empty ID.
		for (int u = 0; u < lastEditedStudentIndex; u++) {
			if (!studentIDs[u].equals("")) {
				commentsNotNull = true;
			}
		}

		// The comments column is added only when at least one student has a non-empty comment;
		// when none has, the status column takes the rounded right corner.
		for (int u = 0; u < lastEditedStudentIndex; u++) {
			if (!comments[u].equals("")) {
				commentsNotBlank = true;
			}
		}

		// Counts how many students carry each status code; the index matches
		// attendanceCodes and attendanceLabels, and a status matching no code is left out of
		// every count.
		int[] uniqueC2 = new int[12];
		for (int i = 0; i < 12; i++)
			uniqueC2[i] = 0;
		for (int i = 0; i < lastEditedStudentIndex; i++) {
			for (int g = 0; g < 12; g++) {
				if (ccAttendanceStatus[i].equals(attendanceCodes[g])) {
					uniqueC2[g]++;
				}
			}
		}
		CalendarDisplayHelper calDisplay1 =
				new CalendarDisplayHelper();

		String monthDate = calDisplay1.getMonthName(this, parsedDate) + " " + calDisplay1.getDayOfMonth(this, parsedDate);

		strHTML.append("<html><head>")
				.append("<style>\n" +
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
						"</style>\n\n")
				.append("</head>").toString();

		// Without premium, every page carries the faint watermark text behind the table.
		if (!isPremium) {
			strHTML.append("<div class = \"watermark\">")
					.append(getString(R.string.WaterMarkText))
					.append("</div>").toString();
		}
		File file = new File(new StringBuilder().append(getExternalFilesDir(null)).append("/Logo.png").toString());
		String header = prefs.getString("pdfHeaderText", "");

		if (file.exists()) {
			Bitmap bitmap = new BitmapDrawable(getResources(),
					new StringBuilder().append(getExternalFilesDir(null)).append("/Logo.png").toString()).getBitmap();
			// the logo is shown 50 high, keeping its aspect ratio
			int width = bitmap.getWidth() * 50 / bitmap.getHeight();
			// The logo is rasterised at four times its shown size, 200 high, so the PDF stays
			// sharp; for a 300x150 logo the shown width is 100 and the bitmap is 400x200.
			int height2 = 200;
			int width2 = width * 4;
			bitmap = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byte_arr = stream.toByteArray();

			String encodedString;
			encodedString = BaseEncoding.base64().encode(byte_arr);
			strHTML.append("<TABLE BORDER=\"0\">");
			strHTML.append("<TR><TD>");
			strHTML.append(new StringBuilder().append("<img src=\"data:image/png;base64,").append(encodedString)
					.append("\" width=\"").append(width).append("\" height=\"").append(50).append("\"></TD>").toString());

			strHTML.append("<TD><I><FONT SIZE=3>");

			// In the stored header, "#!" separates lines and "*!" stands for a comma, because
			// commas are the list separator in preferences.
			tempArray1 = header.split("#!");
			for (int k = 0; k < tempArray1.length; k++) {
				strHTML.append(tempArray1[k].replace("*!", ","))
						.append("<BR>");
			}
			strHTML.append("</I></TD></TR>");
			strHTML.append("</TABLE>");
			strHTML.append("____________________________________________________________________________________________________________________________________________<BR><BR>");

		} else {

			if (!header.equals("")) {
				tempArray1 = header.split("#!");
				for (int k = 0; k < tempArray1.length; k++) {
					strHTML.append(tempArray1[k].replace("*!", ","))
							.append("<BR>");
				}
				strHTML.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
			}
		}


		strHTML.append(new StringBuilder().append("<body style='margin:20;'>").append(classNames[studentIndex].replace("*!", ",")).append(" ").append(getString(R.string.Attendance)).append(": ").append(monthDate).append("<BR><BR>").toString());
		strHTML.append(new StringBuilder().append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">").toString());
		strHTML.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");

		// Only status codes used by at least one student get a column in the summary table, and
		// the count row below must skip exactly the same codes so the two rows stay aligned.
		for (int d = 0; d < 12; d++) {
			if (uniqueC2[d] > 0) {
				strHTML.append(new StringBuilder().append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>").append(attendanceLabels[d]).append("</TD>").toString());
			}
		}
		strHTML.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");
		strHTML.append(new StringBuilder().append("</TR>").append(new StringBuilder().append("<TR>").append("<td BGCOLOR=\"#EBEBEB\"></td>").toString()).toString());
		for (int d = 0; d < 12; d++) {
			if (uniqueC2[d] > 0) {
				strHTML.append(new StringBuilder().append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\">")
						.append("<FONT SIZE=3>")
						.append(uniqueC2[d])
						.append("</TD>").toString());
			}
		}
		strHTML.append("<td BGCOLOR=\"#EBEBEB\"><td></TR></TABLE>");
		strHTML.append("<BR>");


		strHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
		strHTML.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>");
		strHTML.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.LastNameHeader)).append("&nbsp</B></Th>").toString());

		if (commentsNotNull) {
			strHTML.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.StudentID)).append("&nbsp</B></Th>").toString();
		}
		if (commentsNotBlank) {
			strHTML.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>");
			strHTML.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Comments)).append("&nbsp</B></Th>").toString());
		} else strHTML.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
		strHTML.append("</TR>");

		for (int d = 0; d < lastEditedStudentIndex; d++) {
			strHTML.append(new StringBuilder().append("<TR ").append((d % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp")
					.append(ccFirstName[d]).append("&nbsp</TD>").toString());
			strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp")
					.append(ccLastName[d])
					.append("&nbsp</TD>").toString());

			if (commentsNotNull) {
				strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").toString()).append(studentIDs[d]).append("&nbsp</TD>").toString();
			}
			// At most one status cell is written per row; a status matching no code leaves the row
			// one cell short.
			for (int g = 0; g < 12; g++) {
				if (ccAttendanceStatus[d].equals(attendanceCodes[g])) {
					strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").toString()).append(attendanceLabels[g]).append("&nbsp</TD>").toString();
				}
			}


			if (commentsNotBlank) {
				strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").append(comments[d].replace("*!", ",")).append("&nbsp</TD>").toString());
			}
			strHTML.append("</TR>");
		}

		return strHTML.append("</TABLE>").toString();

	}

	/**
	 * Only subscription receipts are passed on; other product types are ignored.
	 */
	public void handleSubscriptionReceipt(Receipt receipt, UserData userData) {
		// ordinal 2 is the subscription product type
		if (receipt.getProductType().ordinal() == 2) {
			Log.d("TeacherAide", "handle subscription receipt: ");
			processReceipt(receipt);
		}
	}

	public void processReceipt(final Receipt receipt) {
		Log.d("TeacherAide", "Receipt: ");

		try {

			if (receipt.isCanceled()) {
				Log.d("TeacherAide", "receipt is cancelled");
			} else {
				// Whole days since the Unix epoch, used so the next licence check is a day count
				// and not a time.
				final long unixTime = System.currentTimeMillis() / 86400000L;
				if (receipt.getSku().equals(premiumSku)) {
					// The subscription is taken as valid for the grace period, and the stored day
					// number marks when it must be checked again.
					nextLicenseCheckInDays = (int) (unixTime + subscriptionGracePeriodDays);
					prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
					prefsEditor.commit();
					daysUntilLicenseCheck = subscriptionGracePeriodDays;
					Log.d("TeacherAide", "Subscription is valid");
					// Fulfilment is reported only for the pro product; receipts for other products
					// are neither fulfilled nor unlock premium.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					final GlobalVar myapp = ((GlobalVar) getApplicationContext());
					myapp.setPurchased(Boolean.TRUE);
					isPremium = true;
					// Premium content is reloaded and redrawn right away so the watermark and
					// locked views go away without a restart.
					updateLockIcons();
					updateCaptionColors();
				}
				prefsEditor.commit();
			}
		} catch (Throwable t) {
			// receipt problems are ignored
		}
	}



	/**
	 * Rows are marked as present unless the student is inactive, marked "called", or has UA or AE
	 * in the latest assessment column; with no assessments every row shows as present.
	 */
	public void updateRowBackgrounds() {
		for (int w = 0; w < studentCount; w++) {
			if (assessmentCount > 0) {
				// assessmentCount - 1 is the newest column, so this assumes assessmentCount
				// never goes past the 200 columns of attendanceMarks.
				if (!studentStatuses[w].equals("inactive") && !assignmentWeights[w].equals("called") && !attendanceMarks[w][assessmentCount - 1].equals("UA") && !attendanceMarks[w][assessmentCount - 1].equals("AE")) {
					listRows[w].setBackgroundResource(2131230812);
					listPanels[w].setBackgroundResource(2131230812);
				} else {
					// Rows not marked as present use a different background in the dark theme.
					if (darkMode) {
						listRows[w].setBackgroundResource(2131230811);
						listPanels[w].setBackgroundResource(2131230811);
					} else {
						listRows[w].setBackgroundResource(2131230810);
						listPanels[w].setBackgroundResource(2131230810);
					}

				}
			} else {
				listRows[w].setBackgroundResource(2131230812);
				listPanels[w].setBackgroundResource(2131230812);
			}
		}
	}

	/**
	 * Adjust layout dimensions based on screen size and density.
	 */
	public void layoutTable() {
		// All sizes are in dp times the pixel density; the +1 covers rounding down, for example 44
		// dp at density 2.625 gives 116 and then 116.5, which is cast to 116.
		final int checkFrameHeight = (int) (44 * density + 1);
		int contentPanelStartX = (int) (15 * density);
		final int bubbleSize = (int) (78 * density + 1);
		int availableWidth = (int) (22 * density);
		// The row height is the name line plus the position line, 22 dp + 15 dp; checkIconSize and
		// TABLE_ROW_HEIGHT both take this value.
		int rowHeightPx = availableWidth + contentPanelStartX;
		checkIconSize = rowHeightPx;

		if (gradeColumnMode) {
			scrollViewWidth = (int) (density * 120);
			if (screenWidth < 350) {
				photosWidth = (int) (density * 90);
			} else if (screenWidth < 500) {
				photosWidth = (int) (density * 120);
			} else {
				photosWidth = (int) (density * 160);
			}
			scrollView.setPadding(0, 0, 0, 0);
			llTop.setPadding(0, 0, 0, 0);
		} else {

			if (screenWidth > 500) {
				scrollViewWidth = (int) (200 * density);
			} else if (screenWidth > 350) {
				scrollViewWidth = (int) (140 * density);
			} else {
				scrollViewWidth = (int) (120 * density);
			}
			if (screenWidth > 350) {
				// With grades hidden the photo column takes what is left of half the screen after
				// the other fixed columns and margins; narrow screens leave out the check frame
				// and use larger margins.
				photosWidth = screenWidthPixels - rowHeightPx - checkFrameHeight - scrollViewWidth - (int) (40 * density);
			} else {
				photosWidth = screenWidthPixels - rowHeightPx - scrollViewWidth - (int) (38 * density) - (int) (35 * density);
			}


			// The photo column is limited to 260 dp so wide screens do not stretch it.
			if ((int) (photosWidth / density) > 260) {
				photosWidth = (int) (260 * density);
			}


			// centre the table in the space that is left over
			int remainingSpace = (screenWidthPixels - rowHeightPx - photosWidth - checkFrameHeight - scrollViewWidth - (int) (density * 32)) / 2;
			bubbleRows = remainingSpace;
			if (remainingSpace > 0) {
				scrollView.setPadding(remainingSpace, 0, 0, 0);
				llTop.setPadding(bubbleRows, 0, 0, 0);
			} else {
				scrollView.setPadding(0, 0, 0, 0);
				llTop.setPadding(0, 0, 0, 0);
			}
		}
		int listRowHeight = (int) (density * 30) + checkIconSize;
		TABLE_ROW_HEIGHT = checkIconSize;

		// The bottom row is cleared and filled again in a fixed order (buttons, names, then the
		// attendance column and a separator when grades are shown), so calling this again does not
		// add the views twice.
		bottomSpacerLayout.removeAllViews();
		final int spacerWidth = (int) (density * 30);
		bottomLogo.setVisibility(View.VISIBLE);
		if (gradeColumnMode) {
			classroomLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth, bubbleSize));
		} else {

			if (screenWidth > 350) {
				classroomLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth + (int) (10 * density), bubbleSize));
			} else {
				classroomLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth - (int) (32 * density), bubbleSize));
			}
		}


		if (gradeColumnMode) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(checkFrameHeight - (int) (density * 1), bubbleSize);
			centerPanel.setLayoutParams(params);
		} else {
			centerPanel.setLayoutParams(new LinearLayout.LayoutParams(checkFrameHeight, bubbleSize));
		}

		contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(TABLE_ROW_HEIGHT, bubbleSize));
		headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomSpacerLayout.addView(buttonLayout);

		bottomSpacerLayout.addView(classLayout);


		if (gradeColumnMode)
			bottomSpacerLayout.addView(attendanceColumn);


		if (gradeColumnMode) {
			LinearLayout lineLayout = new LinearLayout(this);
			lineLayout.setLayoutParams(new LinearLayout.LayoutParams(1, padding * 8));
			lineLayout.setBackgroundColor(Color.rgb(140, 140, 140));

			LinearLayout seperatorLayout = new LinearLayout(this);
			seperatorLayout.setLayoutParams(new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.MATCH_PARENT));
			seperatorLayout.setGravity(Gravity.CENTER);
			seperatorLayout.setPadding(0, 0, 4, 0);
			seperatorLayout.addView(lineLayout);
			bottomSpacerLayout.addView(seperatorLayout);
		}


		// Only the first 200 of the 201 row slots are laid out; every one of them must already
		// hold its views before this runs.
		for (int i = 0; i < 200; i++) {
			// Each row is emptied before its avatar and calendar are added back, because a view
			// can have only one parent.
			listRows[i].removeAllViews();
			listRows[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listRowHeight));


			studentNameViews[i].setWidth(photosWidth + (int) (density * 30));
			studentNameViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			studentNameViews[i].setHeight(availableWidth);

			lastNameViews[i].setHeight(contentPanelStartX);
			firstNameViews[i].setHeight(contentPanelStartX);

			lastNameViews[i].setWidth(photosWidth);
			firstNameViews[i].setWidth(photosWidth);

			listRows[i].addView(photoContainers[i]);
			listRows[i].addView(calendarContainers[i]);
			if (isLoading) {

				LinearLayout lineLayout2 = new LinearLayout(this);
				lineLayout2.setLayoutParams(new LinearLayout.LayoutParams(2, padding * 8));
				lineLayout2.setBackgroundColor(Color.rgb(140, 140, 140));

				LinearLayout seperatorLayout2 = new LinearLayout(this);
				seperatorLayout2.setLayoutParams(new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.WRAP_CONTENT));
				seperatorLayout2.setPadding(0, 0, 4, 0);
				listRows[i].addView(seperatorLayout2);

			}
		}


	}

	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void validateEmail(final String email) {

		final String EMAIL_PATTERN =
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		isValidEmail = (matcher.matches());

	}
	public boolean gradeScaleEnabled;
	public int classId;
	public int assignmentCount2 = 0;
	public String[] assignmentDescriptions2 = new String[20];
	public String[] savedSeventh = new String[201], captions = new String[201], savedEleventh = new String[201], notes = new String[201], savedFifteenth = new String[201],
			savedSixteenth = new String[201],
			savedEighteenth = new String[201], assignmentNames = new String[201], assignmentTypes = new String[201],
			assignmentPoints = new String[201], assignmentScores = new String[201], assignmentNotes = new String[201];
	public String[] gradeCategories = new String[201];
	public String[] assignmentDescriptions3 = new String[200];
	public long[] assignmentDueDates2 = new long[200];
	public String[] assignmentClassroomIds = new String[200];

	public void seedDemoData() {
		// Use Demo2MasterList
		String masterListDemo2 = getString(R.string.Demo2MasterList);
		String masterDemo2[] = masterListDemo2.split(",");

		int classStartDate = 2;
		int classEndDate = 3;
		SharedPreferences.Editor editor = prefsEditor;

		String DemoFirst = getString(R.string.DemoStudent1Demo);
		String DemoLast = getString(R.string.DemoStudent2Demo);
		String demoFirsts[] = {DemoFirst, DemoLast};
		
		// Store the master list for Demo2 (only 2 students)
		editor.putString("allStudentsList" + 0, masterListDemo2);
		
		// Create classStudentNames for Demo2 (only 2 students)
		String periodRoomNumbersDemo = " ,";
		for (int i = 0; i < 2; i++) {
			// Each master-list student occupies 3 fields after a leading blank, so student i is at
			// 3i+1 to 3i+3. Every entry gets the "active" status to match the 4-field layout
			// loadClassData reads.
			periodRoomNumbersDemo += masterDemo2[i*3 + 1] + "," + masterDemo2[i*3 + 2] + "," + masterDemo2[i*3 + 3] + ",active,";
		}
		periodRoomNumbersDemo += " ";
		editor.putString("classStudentNames" + 0, periodRoomNumbersDemo);
		
		// Add students for Demo2
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			String yearKey = "year" + 0;
			editor.putString(yearKey + fullName, demoFirsts[i]);
		}
		
		// Date range for Demo2 class
		Calendar today = Calendar.getInstance();
		Calendar tuesday = Calendar.getInstance();
		Calendar friday = Calendar.getInstance();
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		// Moves back to the previous week: Calendar's Sunday is 1, so subtracting the weekday plus
		// 7 and adding 2 lands on the prior week's Monday, and adding 3 lands on its Tuesday.
		tuesday.add(Calendar.DATE, -dayOfWeek - 7 + classStartDate);
		friday.add(Calendar.DATE, -dayOfWeek - 7 + classEndDate);
		StringBuilder demo2DateString = new StringBuilder(" ,");
		demo2DateString.append(tuesday.getTimeInMillis()).append(",");
		demo2DateString.append(friday.getTimeInMillis()).append(", ");
		editor.putString("date" + 0, demo2DateString.toString());
		editor.putString("classNotes" + 0, " ,,, ");
		
		// Demo2 attendance
		String attendanceStatusesDemo2[] = {" ,UA,P, ", " ,P,TE, "};
		String attendanceCommentsDemo2[] = {" ," + getString(R.string.DemoAttendanceComment1) + ",, ", " ,,, "};
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			editor.putString("attendance" + 0 + fullName, attendanceStatusesDemo2[i]);
			editor.putString("attendanceCom" + 0 + fullName, attendanceCommentsDemo2[i]);
		}
		
		// Demo2 assignments
		editor.putString("title" + 0, getString(R.string.FreeAssignmentTitles));
		editor.putString("Adescription" + 0, " ,,, ");
		editor.putString("mxp" + 0, " ,10,10, "); // Set max points to 10
		// Assignment dates reuse the attendance date string, so the two demo assignments line up
		// with the two demo dates.
		editor.putString("Adate" + 0, demo2DateString.toString());
		editor.putString("Acat" + 0, " ,,, ");
		
		// Demo2 student scores
		String scores3[] = {" ,7,6, ", " ,10,ABSENT, "}; // Add ABSENT for second student
		String assignmentCommentsDemo2[] = {" ,,, ", " ,,, "};
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			editor.putString("as" + 0 + fullName, scores3[i]);
			editor.putString("assignmentCom" + 0 + fullName, assignmentCommentsDemo2[i]);
		}
		
		// Add advisors
		editor.putString("advisors", getString(R.string.FreeAdvisors));
		
		// commit writes synchronously, so the seeded data is stored before any load that follows.
		editor.commit();
	}

	public void loadClassData() {
		// Load student info and rebuild indexed student name structure
		String prefix = "classStudentNames";

		int year = currentYear;
		int savedLength = 0;
		String FirstName = "";
		String LastName = "";
		String savedString0 = "";
		int id = classId;

		// Retrieve the saved student info string
		savedString0 = prefs.getString(prefix + id, " , ");
		String parts[] = savedString0.split(",");
		savedLength = parts.length;
		// Stored lists are comma-joined with a blank first and last entry, and each student takes
		// 4 fields (first, last, id, status), so the count is (length - 2) / 4; e.g. "
		// ,A,B,1,active, " splits to 6 parts and gives 1 student.
		studentCount = (savedLength - 2) / 4;
		for (int j = 0; j < (studentCount); j++) {
			studentStatuses[j] = parts[j * 4 + 4];
			// The per-student key is "year" + year + first + last + id, so renaming a student or
			// changing an id orphans that student's stored record. The default record keeps
			// parts2[1..26] readable when no record exists.
			savedString0 = prefs.getString("year" + year + parts[j * 4 + 1] + parts[j * 4 + 2]
				+ parts[j * 4 + 3], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
			String parts2[] = savedString0.split(",");
			FirstName = parts2[1];
			LastName = parts2[2];
			firstNames[j] = FirstName;
			lastNames[j] = LastName;
			studentIds[j] = parts2[3];
			assignmentNames[j] = parts2[4];
			studentLanguages[j] = parts2[5];
			fifthAttribute[j] = parts2[6];
			studentNotes[j] = parts2[7];
			studentEmails[j] = parts2[8];
			assignmentTypes[j] = parts2[9];
			savedFifteenth[j] = parts2[10];
			assignmentWeights[j] = parts2[11];
			assignmentPoints[j] = parts2[12];
			assignmentScores[j] = parts2[13];
			assignmentNotes[j] = parts2[14];
			savedSeventh[j] = parts2[15];
			guardianNames[j] = parts2[16];
			captions[j] = parts2[17];
			parentEmails[j] = parts2[18];
			savedSixteenth[j] = parts2[19];
			savedSeventeenth[j] = parts2[20];
			savedEleventh[j] = parts2[21];
			phoneNumbers[j] = parts2[22];
			notes[j] = parts2[23];
			guardianEmails[j] = parts2[24];
			savedEighteenth[j] = parts2[25];
			parentNotifyModes[j] = parts2[26];
			// Indexes 27 to 29 are newer columns and are read only when the record is long enough;
			// each test is one above the index because the trailing blank entry also counts.
			if (parts2.length > 28) {
				extraColumn1Values[j] = parts2[27];
			} else {
				extraColumn1Values[j] = "";
			}
			if (parts2.length > 29) {
				extraColumn2Values[j] = parts2[28];
			} else {
				extraColumn2Values[j] = "";
			}
			if (parts2.length > 30) {
				gradeCategories[j] = parts2[29];
			} else {
				gradeCategories[j] = "";
			}
		}
		prefix = "date";

		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		String savedString1 = prefs.getString("classNotes" + id, " , ");
		parts = savedString0.split(",");
		String parts1[] = savedString1.split(",");
		// The count skips the leading and trailing blank entries. split drops trailing empty
		// strings, so a record ending in ", " keeps its final blank and the count stays right.
		assessmentCount = parts.length - 2;
		// Keeps the selection inside the loaded range. With no dates this becomes -1.
		if (selectedIndex >= assessmentCount || selectedIndex == -1) {
			selectedIndex = assessmentCount - 1;
		}
		// Initialize dates array with restored dates
		for (int i = 0; i < assessmentCount; i++) {
			if (parts.length > i + 2) {
				// Dates may be stored as seconds with a fraction or as whole milliseconds; e.g.
				// "1700000000.5" becomes 1700000000500 ms.
				if (parts[i + 1].contains(".")) {
					// Value with a decimal point is in seconds
					double seconds = Double.parseDouble(parts[i + 1]);
					dateMillis[i] = (long) (seconds * 1000);
				} else {
					// Value in milliseconds
					dateMillis[i] = Long.parseLong(parts[i + 1]);
				}
			} else {
				dateMillis[i] = 0L; // Default date
			}
		}
		// Class notes per date
		for (int i = 0; i < 200; i++) {
			assignmentDateStrings[i] = "";
		}
		// Class notes sit one per date in the same blank-padded layout, so note i lines up with
		// dateMillis[i].
		for (int i = 0; i < parts1.length - 2; i++) {
			assignmentDateStrings[i] = parts1[i + 1];
		}
		for (int i = 0; i < studentCount; i++) {
			// Attendance keys use first + last + id with no separators, the same concatenation
			// seedDemoData writes.
			savedString0 = prefs.getString("attendance" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
											 " , ");
			String savedString2 = prefs.getString("attendanceCom" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
			 " , ");
			String parts3[] = savedString2.split(",");
			String parts2[] = savedString0.split(",");
			for (int j = 0; j < assessmentCount; j++) {
				if (parts3.length > j + 2) {
					attendanceComments[i][j] = parts3[j + 1];
				} else {
					attendanceComments[i][j] = ""; // initialize empty string if missing
				}
				if (parts2.length > j + 2) {
					attendanceMarks[i][j] = parts2[j + 1];
				} else {
					// A missing mark becomes "E" so that every date up to assessmentCount has a
					// value in each student's row.
					attendanceMarks[i][j] = "E"; // or some default
				}
			}
		}
		// Load custom grade names
		prefix = "customGrades";
		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		String savedString2;
		parts1 = savedString0.split(",");

		// Entries alternate name, score, so only the even-offset entries (1, 3, 5, ...) are names;
		// e.g. " ,Gold,95,Silver,90, " gives 2 names.
		int totalEntries = parts1.length - 2; // Subtract 2 for leading " " and trailing " "
		customGradeCount = totalEntries / 2; // Each grade has a name and a score

		for (int i = 0; (i < customGradeCount); i++) {
			customGradeNames[i] = parts1[i * 2 + 1];
		}

		// Attempt to read existing saved "standardEnabled" value
		prefix = "standardEnabled";
		id = classId;
		boolean savedBool0 = prefs.getBoolean(prefix + id, false);
		flag = savedBool0;

		// Attempt to read existing saved "categoryEnabled" value
		prefix = "categoryEnabled";
		id = classId;
		savedBool0 = prefs.getBoolean(prefix + id, false);
		categoryEnabled = savedBool0;

		// The default grade scale is used only when no "gradeScale" entry is stored for the class.
		// Index 1 is the enabled flag, followed by label/threshold pairs in descending order
		// ending at 0.
		savedString2 = " " + ","
			+ "false" + ","
			+ "A+" + "," + "97" + ","
			+ "A" + "," + "93" + ","
			+ "A-" + "," + "90" + ","
			+ "B+" + "," + "87" + ","
			+ "B" + "," + "83" + ","
			+ "B-" + "," + "80" + ","
			+ "C+" + "," + "77" + ","
			+ "C" + "," + "73" + ","
			+ "C-" + "," + "70" + ","
			+ "D+" + "," + "67" + ","
			+ "D" + "," + "63" + ","
			+ "D-" + "," + "60" + ","
			+ "F" + "," + "0" + ","
			+ " ";

		// The comparison is against the whole locale string, so only exactly es_MX or pt_BR pick a
		// regional default; other Spanish or Portuguese locales get the letter scale.
		String currentLocale = Locale.getDefault().toString();
		if (currentLocale.equals("es_MX")) {
			// Spanish Grading Scale for Mexico
			savedString2 = " " + ","
				+ "false" + ","
				+ "Excelente" + "," + "90" + ","
				+ "Muy Bien" + "," + "80" + ","
				+ "Bien" + "," + "70" + ","
				+ "Regular" + "," + "60" + ","
				+ "Suficiente" + "," + "50" + ","
				+ "Reprobado" + "," + "0" + ","
				+ " ";
		} else if (currentLocale.equals("pt_BR")) {
			// Portuguese (Brazil) Grading Scale
			savedString2 = " " + ","
				+ "false" + ","
				+ "Excelente" + "," + "90" + ","
				+ "Bom" + "," + "70" + ","
				+ "Aceptable" + "," + "50" + ","
				+ "Suficiente" + "," + "30" + ","
				+ "Deficiente" + "," + "0" + ","
				+ " ";
		}

		prefix = "gradeScale";
		id = classId;
		savedString0 = prefs.getString(prefix + id, savedString2);
		parts1 = savedString0.split(",");

		// This relies on the stored string having at least two entries; any value other than the
		// text "true" leaves the scale disabled.
		gradeScaleEnabled = parts1[1].equals("true");

		prefix = "title";
		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		parts1 = savedString0.split(",");
		prefix = "Adescription";
		id = classId;
		savedString1 = prefs.getString(prefix + id, " , ");
		String[] parts2 = savedString1.split(",");
		prefix = "Adate";
		id = classId;
		String savedDatesStr = prefs.getString(prefix + id, " , ");
		String[] parts3 = savedDatesStr.split(",");
		prefix = "mxp";
		id = classId;
		String savedMaxPointsStr = prefs.getString(prefix + id, " , ");
		String[] parts4 = savedMaxPointsStr.split(",");
		prefix = "Acat";
		id = classId;
		String savedCategoriesTemp = prefs.getString(prefix + id, " , ");
		String[] parts5 = savedCategoriesTemp.split(",");
		
		prefix = "AclassroomId";
		id = classId;
		String savedClassroomIdsTemp = prefs.getString(prefix + id, " , ");
		String[] parts6 = savedClassroomIdsTemp.split(",");
		// The assignment count comes from the titles list alone; the other per-assignment lists
		// fall back to defaults when they are shorter.
		assignmentCount2 = parts1.length - 2;
		if (selectedAssignmentIndex >= assignmentCount2 || selectedAssignmentIndex == -1) {
			selectedAssignmentIndex = assignmentCount2 - 1;
		}
		for (int i = 0; i < assignmentCount2; i++) {
			assignmentNames2[i] = parts1[i + 1];
			// Restore assignment description
			if (parts2.length > i + 2) {
				assignmentDescriptions3[i] = parts2[i + 1];
			} else {
				assignmentDescriptions3[i] = "";
			}
			// Restore assignment due date
			if (parts3.length > i + 2) {
				try {
					if (parts3[i + 1].contains(".")) {
						// Value with a decimal point is in seconds
						double seconds = Double.parseDouble(parts3[i + 1]);
						assignmentDueDates2[i] = (long) (seconds * 1000);
					} else {
						// Value in milliseconds
						assignmentDueDates2[i] = Long.parseLong(parts3[i + 1]);
					}
				} catch (NumberFormatException e) {
					// An unparseable or missing due date falls back to the load time, so each load
					// can give it a different value.
					assignmentDueDates2[i] = System.currentTimeMillis(); // Default to current time
				}
			} else {
				assignmentDueDates2[i] = System.currentTimeMillis(); // Default to current time
			}
			// Restore maximum points
			if (parts4.length > i + 2) {
				try {
					// Points are parsed as a double and truncated, so "9.5" becomes 9 and blank or
					// bad values become 0.
					assignmentMaxPoints[i] = (int) Double.parseDouble(parts4[i + 1].trim());
				} catch (NumberFormatException e) {
					assignmentMaxPoints[i] = 0;
				}
			} else {
				assignmentMaxPoints[i] = 0;
			}
			// Restore category label for this assignment
			if (parts5.length > i + 2) {
				categoryLabels[i] = parts5[i + 1];
			} else {
				categoryLabels[i] = "";
			}
			
			// Restore classroom ID for this assignment
			if (parts6.length > i + 2) {
				assignmentClassroomIds[i] = parts6[i + 1];
			} else {
				assignmentClassroomIds[i] = "";
			}
		}
		for (int i = 0; i < studentCount; i++) {
			savedString0 = prefs.getString("assignmentCom" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
											 " , ");
			savedString2 = prefs.getString("as" + classId + firstNames[i] + lastNames[i]
										   + studentIds[i],
										   " , ");
			parts1 = savedString0.split(",");
			String parts7[] = savedString2.split(",");
			for (int j = 0; j < assignmentCount2; j++) {
				if (parts1.length > j + 2) {
					assignmentComments[i][j] = parts1[j + 1];
				} else {
					assignmentComments[i][j] = ""; // initialize empty string if missing
				}
				if (parts7.length > j + 2) {
					assignmentScores2[i][j] = parts7[j + 1];
				} else {
					assignmentScores2[i][j] = ""; // or some default
				}
			}
		}
	}

	public void loadPeriodNames() {
		String prefix = "cn";
		// Class names are stored per year and term; e.g. year 3, term 2 gives the key "cn302".
		int yearTermId = currentYear * 100 + currentTerm;
		// The default has 20 empty slots between the blank ends, one for each period.
		String savedString0 = prefs.getString(prefix + yearTermId, " ,,,,,,,,,,,,,,,,,,,,, ");
		String[] parts = savedString0.split(",");
		for (int i = 0; i < 20; i++) {
			if (parts.length > i + 1) {
				// An empty stored name is shown as the localized "Period" word plus the 1-based
				// number.
				if (parts[i + 1].equals("")) {
					classNames[i] = getString(R.string.Period) + " " + (i + 1);
				} else {
					classNames[i] = parts[i + 1];
				}
			} else {
				classNames[i] = getString(R.string.Period) + " " + (i + 1);
			}
		}

		// Load classroom IDs per period
		String classroomPrefix = "classClassroomIds";
		String defaultClassroomIds = " ,,,,,,,,,,,,,,,,,,,,, ";
		String savedClassroomIds = prefs.getString(classroomPrefix + yearTermId, defaultClassroomIds);
		// Removes literal "null" text from the stored IDs and writes the cleaned list back so the
		// check does not repeat on later loads.
		if (savedClassroomIds.contains("null")) {
			savedClassroomIds = savedClassroomIds.replace("null", "");
			prefsEditor.putString(classroomPrefix + yearTermId, savedClassroomIds);
			prefsEditor.commit();
		}
		String[] classroomParts = savedClassroomIds.split(",");
		for (int i = 0; i < 20; i++) {
			if (classroomParts.length > i + 1) {
				assignmentDescriptions2[i] = classroomParts[i + 1];
			} else {
				assignmentDescriptions2[i] = "";
			}
		}
	}

	public int resourceId;
    public boolean importInProgress;

	public int[] bannerIds = new int[5];
	public int[] gradeThresholds = new int[5];
	public int[] attendanceColors = new int[12];
	public String[] attendanceColorHex = new String[12];
	public int[] extraValues = new int[20];
	// "0" selects the default speech language, anything else Spanish (Mexico)
	public String[] studentLanguages = new String[201];

	public boolean isLoading;

    public void loadSettings() {

		// This method loads all of the appropriate settings that are used
		// throughout the app.
		baseTextSize = 15;

		periodCount = prefs.getInt("visibleClasses", 10);

		prefs.getInt("visibleTerms", 6);

        dayCount = prefs.getInt("defaultAttendanceIntValue", 0);

        colorScheme = prefs.getString("colorScheme", "colors");
        importInProgress = prefs.getBoolean("randomVoiceEnabled", true);
        isBackupEnabled = prefs.getBoolean("vibrateTouch", false);
        isDarkTheme = prefs.getBoolean("speakFirstNameOnly", false);

        callOneTime = prefs.getBoolean("callOneTime", true);

        autoSort = prefs.getBoolean("highlightStudents", false);

        firstNameFirst = prefs.getBoolean("firstNameFirst", true);

        hasPendingSave = prefs.getBoolean("studentNumbers", false);

        secondaryDataKey = prefs.getString("secondaryData", "id");

        autoSaveEnabled = prefs.getBoolean("showComments", true);

        isLoading = prefs.getBoolean("useScrollView", true);
        reverseOrder = prefs.getBoolean("reverseOrder", false);
        if (isLoading == true) {
            gradeColumnMode = true;
        } else {
            gradeColumnMode = false;
        }

        String defaultStandardsString = getString(R.string.StandardsString);
        String[] standardsFileContent = prefs.getString("standardValues", defaultStandardsString).split(",");

		int j = 0;
		int k = 0;
        for (int i = 0; i < 5; i++) {
            j = (3 * i);
			gradeLabels[i] = standardsFileContent[j + 1];

			// Sets the data for the student marks standards
			k = 3 * i;
			j = k + 3;
			try {
				categoryColors[i] = Integer.parseInt(standardsFileContent[j]);
			} catch (NumberFormatException nfe) {
                categoryColors[i] = 0;
            }
		}

		String attendanceSymbols = prefs.getString("defaultAttendanceSymbols",
                getString(R.string.defaultAttendanceSymbols));
		String[] attendanceSymbolContent = attendanceSymbols.split(",");

		String attendanceLabels = prefs.getString("defaultAttendanceText",
                getString(R.string.defaultAttendanceText));
		String[] attendanceLabelContent = attendanceLabels.split(",");

		String attendanceColorContent = prefs.getString("attendanceColorInt",
                "8,0,3,1,5,13,16,17,17,17,17,17,");
		String[] attendanceColorIntContent = attendanceColorContent.split(",");

		int translatedColorSchemeNumber;
		for (int i = 0; i < 12; i++) {
			this.attendanceSymbols[i] = attendanceSymbolContent[i + 1];
			this.attendanceLabels[i] = attendanceLabelContent[i + 1];

			// Each stored value is an index into the color palette
			translatedColorSchemeNumber = Integer.parseInt(attendanceColorIntContent[i]);
            attendanceColors[i] = colorPalette[translatedColorSchemeNumber];
			attendanceColorHex[i] = "#" + String.format("%06X", 0xFFFFFF & attendanceColors[i]);
		}

		decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault())
				.getDecimalSeparator();

		String defaultRanges = " ,85,75,60,50, ";
		String gradeRangeContent = prefs.getString("gradeRangeValues", defaultRanges);
        String[] rangeContent = gradeRangeContent.split(",");

        for (int i = 0; i < 4; i++) {
            gradeThresholds[i] = Integer.parseInt(rangeContent[i + 1]);
        }

        String loweredDarkModeDefaultString = " ," + getColor(R.color.GradeScaleColor1) +
                "," + getColor(R.color.GradeScaleColor2) +
                "," + getColor(R.color.GradeScaleColor3) +
                "," + getColor(R.color.GradeScaleColor4) +
                "," + getColor(R.color.GradeScaleColor5) + ", ";
		String rangeColorsContent = prefs.getString("gradeRangeColors", loweredDarkModeDefaultString);

		String[] colorsContent = rangeColorsContent.split(",");

		for (int i = 0; i < 5; i++) {
            bannerIds[i] = Integer.parseInt(colorsContent[i + 1]);
        }

		String[] array12 = prefs.getString("customTitles" + currentYear,
                getString(R.string.CustomStudent)).split(",");
		customTitles[0] = array12[1];
		customTitles[1] = array12[2];

	}

	public void loadTermNames() {

		String defaultTermNames = " ,,,,,,, ";
		String[] termNamesFileContents = prefs.getString("termNames" + currentYear, defaultTermNames).split(",");

		for (int i = 0; i < 6; i++) {
			if (termNamesFileContents[i + 1].equals("")) {
				termNames[i] = getString(R.string.Term) + " " + (i + 1);
			} else {
				termNames[i] = termNamesFileContents[i + 1];
			}
		}
	}

	public void callRandomStudent() {

		int activeStudentCount = 0;

		for (int i = 0; i < studentCount; i++) {
			if (studentStatuses[i].equals("active")) {

				activeStudentCount++;
			}
		}

		if (activeStudentCount > 0) {
			// Set the random number within the range of the array
			int randomStudent = new Random().nextInt(studentCount);

			if (studentStatuses[randomStudent].equals("active")) {
				// This is a random student picker
				String firstName = firstNames[randomStudent];
				String lastName = lastNames[randomStudent];
				String studentId = studentIds[randomStudent];
                String fifthString = assignmentNames[randomStudent];
				if (fifthString.equals("")) {
					fifthString = firstName;
				}

				if (assessmentCount > 0) {
					// If the student is marked UA, AE or D then call another student
					if (attendanceMarks[randomStudent][selectedIndex]
                            .equals("UA")
                            || attendanceMarks[randomStudent][selectedIndex]
                            .equals("AE")
                            || attendanceMarks[randomStudent][selectedIndex]
                            .equals("D")) {

						callRandomStudent();
					} else {
                        showStudentPhotoDialog(firstName, lastName, studentId);
						if (importInProgress == true) {
							if (tts != null) {
								if (studentLanguages[randomStudent].equals("0")) {
                                    // Language is set to the user default
									tts.setLanguage(Locale.getDefault());

								} else {
                                    // Language is set to Mexico
									tts.setLanguage(new Locale("es", "MX"));

								}
								if (isDarkTheme == false) {

									String name = fifthString + "  " + lastName;
									tts.speak(name, TextToSpeech.QUEUE_ADD,
											null);

								} else {

									tts.speak(fifthString,
											TextToSpeech.QUEUE_ADD, null);

								}

							}

						}

					}
				} else {
					// There are no attendance days to check
                    showStudentPhotoDialog(firstName, lastName, studentId);
					if (importInProgress == true) {
						if (tts != null) {
							if (studentLanguages[randomStudent].equals("0")) {
                                // Language is set to the user default
								tts.setLanguage(Locale.getDefault());

							} else {
                                // Language is set to Mexico
								tts.setLanguage(new Locale("es", "MX"));

							}

							if (isDarkTheme == false) {

								String name = "    " + fifthString + " " + lastName;

								tts.speak(name, TextToSpeech.QUEUE_ADD, null);
							} else {

								String name = "    " + fifthString;
								tts.speak(name, TextToSpeech.QUEUE_ADD, null);

							}
						}
					}

				}
			} else {

				// The student is inactive, so call another one
				callRandomStudent();

			}
		}

	}

	@Override
	public void onGetOwnedProducts(ErrorVo response,
                   ArrayList<OwnedProductVo> receipt) {

      for (OwnedProductVo sub : receipt ) {
        if( (sub.getItemId().equals( subscriptionSku1 ) || sub.getItemId().equals( subscriptionSku2 )) && sub.getPassThroughParam().equals( passThroughToken )){
            // Next check day counted in days since the epoch
            nextLicenseCheckInDays = (int) (System.currentTimeMillis() / 86400000L + subscriptionGracePeriodDays);
            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
            prefsEditor.commit();
            daysUntilLicenseCheck = subscriptionGracePeriodDays;
            ((GlobalVar) getApplicationContext()).setPurchased(Boolean.TRUE);
            isPremium = true;
            updateLockIcons();
            updateCaptionColors();
        }
      }
    }

    public void refreshFabState() {
		floatingMenuOpen = false;
		floatingButtonsContainer.setClickable(false);
		floatingButtonsContainer.setBackgroundColor(Color.TRANSPARENT);
		classroomPanel.setClickable(false);
		manageStudentsPanel.setClickable(false);
		Drawable plusDrawable = getDrawable(R.drawable.vector_add);
		if (darkMode == true) {
			addButton.setBackgroundTintList(ColorStateList
					.valueOf(Color.rgb(70, 70, 70)));
			plusDrawable.setColorFilter(Color.rgb(240, 240, 240),
					PorterDuff.Mode.MULTIPLY);
			// Hide and show the button to refresh its tint
			addButton.hide();
			addButton.show();
		} else {
			addButton.setBackgroundTintList(ColorStateList
					.valueOf(Color.WHITE));
			plusDrawable
					.setColorFilter(getColor(R.color.fabRed),
							PorterDuff.Mode.MULTIPLY);
			// Hide and show the button to refresh its tint
			addButton.hide();
			addButton.show();
		}
		addButton.setImageDrawable(plusDrawable);
		manageStudentsContainer.startAnimation(fadeOutAnimation);
		addStudentText.setVisibility(View.GONE);

		if (attendanceMode == false && classroomService != null) {
			importAssignmentContainer.startAnimation(slideOutAnimation);

		}
	}

	public void calendarOptionsPopup(View view) {
		boolean isCalendarInstalled = false;
		try {
			getPackageManager().getApplicationInfo(
					"com.apps.ips.classcalendar", 0);
			isCalendarInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isCalendarInstalled = false;
		}

		boolean isClassPlannerInstalled = false;
		try {
			getPackageManager().getApplicationInfo(
					"com.apps.ips.classplanner2", 0);
			isClassPlannerInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isClassPlannerInstalled = false;
		}

		PopupMenu optionsPopup = new PopupMenu(this, view);
		optionsPopup.getMenu().add(0, 0, 0, getString(R.string.ClassNotes));
		optionsPopup.getMenu().add(0, 1, 0,
				getString(R.string.GoogleCalendar));
		if (isClassPlannerInstalled == false
				&& isCalendarInstalled == false) {
			optionsPopup.getMenu().add(0, 2, 0,
					getString(R.string.TryClassPlannerApp));
		} else {
			optionsPopup.getMenu().add(0, 2, 0,
					getString(R.string.ClassPlannerApp));

		}
		if (isPremium == false) {
			if (currentClass != 0 || currentYear != 0 || currentTerm != 0) {
				MenuItem item = optionsPopup.getMenu().getItem(0);
				String notesText = getString(R.string.ClassNotes);
				SpannableString spannableString = new SpannableString(
						notesText);
				spannableString.setSpan(new ForegroundColorSpan(
						getColor(R.color.UAColor)), 0,
						spannableString.length(), 0);
				item.setTitle(spannableString);
			}
		}
		final boolean finalIsCalendarInstalled = isCalendarInstalled;
		final boolean finalIsClassPlannerInstalled = isClassPlannerInstalled;
		optionsPopup
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						if (item.getItemId() == 0) {
							if (isPremium == false
									&& (currentYear != 0 || currentTerm != 0)) {
								showSubscriptionAlert(getString(R.string.ClassNotesSubscriptionAlertMessage));
							} else {

								Intent classNotesIntent = new Intent(
										TeacherAidePro.this,
										ClassNotes.class);
								classNotesIntent.putExtra("currentYearInt",
										currentYear);
								classNotesIntent.putExtra("currentTermInt",
										currentTerm);
								classNotesIntent.putExtra("currentClassInt",
										currentClass);

								classNotesIntent.putExtra("deviceType",
										deviceType);
								classNotesIntent.putExtra("scale", density);
								classNotesIntent.putExtra("market", market);
								classNotesIntent
										.putExtra("darkMode", darkMode);
								startActivity(classNotesIntent);
							}
						}

						if (item.getItemId() == 1) {
							String uriString = "content://com.android.calendar/time/";
							long millis = System.currentTimeMillis();
							try {
								Uri calendarUri = Uri.parse(uriString + millis);
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										calendarUri));
							} catch (ActivityNotFoundException e) {
								Intent calIntent = new Intent();
								calIntent
										.setType("vnd.android.cursor.item/event");
								startActivity(calIntent);
							}
						}

						if (item.getItemId() == 2) {
							if (finalIsClassPlannerInstalled == true) {
								Intent launchIntent = getPackageManager()
										.getLaunchIntentForPackage(
												"com.apps.ips.classplanner2");
								if (launchIntent != null) {
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									startActivity(launchIntent);
								}

							} else if (finalIsCalendarInstalled == true) {
								Intent launchIntent = getPackageManager()
										.getLaunchIntentForPackage(
												"com.apps.ips.classcalendar");
								if (launchIntent != null) {
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									startActivity(launchIntent);
								}
							} else {

								String link = "";

								switch (market) {
								case "Google":
									link = "market://details?id=com.apps.ips.classplanner2";
									break;

								case "Amazon":
									link = "amzn://apps/android?p=com.apps.ips.classplanner2";
									break;

								case "SS":
									link = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
									break;

								default:
									break;

								}

								Uri uri = Uri.parse(link);

								startActivity(new Intent(
										Intent.ACTION_VIEW, uri));
							}
						}

						return true;
					}
				});
		optionsPopup.show();
	}



    public void saveClassroomIds() {

        String titles = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            titles = titles + assignmentClassroomIds[i] + ",";
        }
        titles = titles + " ";

        prefsEditor.putString("AclassroomId" + classId, titles);

        prefsEditor.commit();
    }



	public void saveAttendance() {

		for (int i = 0; i < studentCount; i++) {
			String studentKey = firstNames[i] + lastNames[i] + studentIds[i];
			// Create string array for attendance symbols

			String allMarks = " ,";

			String comments = " ,";

            for (int j = 0; j < assessmentCount; j++) {
				allMarks = allMarks + attendanceMarks[i][j] + ",";
				comments = comments + attendanceComments[i][j] + ",";
			}

            allMarks = allMarks + " ";
            comments = comments + " ";

			prefsEditor.putString("attendance" + classId + studentKey,
					allMarks);

			prefsEditor.putString("attendanceCom" + classId + studentKey,
					comments);

		}
		String dates = " ,";
		for (int i = 0; i < assessmentCount; i++) {

			dates = dates + dateMillis[i] + ",";

		}

		dates = dates + " ";
		prefsEditor.putString("date" + classId, dates);
	}

    public void saveClassNotes() {

        String titles = " ,";
        for (int i = 0; i < assessmentCount; i++) {
            titles = titles + assignmentDateStrings[i] + ",";
        }
        titles = titles + " ";

        prefsEditor.putString("classNotes" + classId, titles);

        prefsEditor.commit();
    }

	public void saveAssignments(int studentIndex) {

		String scores = " ,";
        // Build string of score values and another for comments
        String comments = " ,";
		for (int i = 0; i < assignmentCount2; i++) {
			scores = scores + assignmentScores2[studentIndex][i] + ",";
			comments = comments + assignmentComments[studentIndex][i]
					+ ",";
		}
		// Add the closing space

		scores = scores + " ";
		comments = comments + " ";

		// Put the scores and comments in the preferences
		prefsEditor.putString("as" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                scores);

		prefsEditor.putString("assignmentCom" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                comments);

		prefsEditor.commit();
	}

	public void saveAssignmentScores(int studentIndex) {

        String scores = " ,";
		for (int i = 0; i < assignmentCount2; i++) {
			scores = scores + assignmentScores2[studentIndex][i] + ",";
		}

		// Add the closing space

		scores = scores + " ";
		// Put the scores in the preferences
		prefsEditor.putString("as" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                scores);

	}

	public void saveStudentAttendance(int studentIndex) {
        // Create string array for attendance symbols
        String allMarks = " ,";
        for (int j = 0; j < assessmentCount; j++) {
            allMarks = allMarks + attendanceMarks[studentIndex][j] + ",";
		}

		allMarks = allMarks + " ";

        // Store the attendance values with the student's id number
        prefsEditor.putString("attendance" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                allMarks);

		prefsEditor.commit();

	}
	public Animation fadeInSecondAnimation;
	public boolean autoScroll;
	public int classPosition;

	public int[] settingValues = new int[5];

	public ObservableHorizontalScrollView headerScrollView = null;

	/**
	 * position indexes the per-student arrays, which have 201 slots, so it must be from 0 to 200.
	 * Null entries are written as the text "null".
	 */
	public void saveRecord(final int position) {
		// Fields are joined with commas in a fixed order, with a leading " ," and a trailing ", ",
		// so reading them back depends on this exact order and count. Any value holding a comma
		// shifts every later field; class names elsewhere store commas as "*!" for this reason.
		String studentRecord = " ," + firstNames[position] + "," + lastNames[position]
				+ "," + studentIds[position] + "," + assignmentNames[position]
				+ "," + studentLanguages[position] + "," + fifthAttribute[position]
				+ "," + studentNotes[position] + "," + studentEmails[position]
				+ "," + assignmentTypes[position] + "," + savedFifteenth[position]
				+ "," + assignmentWeights[position] + "," + assignmentPoints[position]
				+ "," + assignmentScores[position] + "," + assignmentNotes[position]
				+ "," + savedSeventh[position] + "," + guardianNames[position]
				+ "," + captions[position] + "," + parentEmails[position]
				+ "," + savedSixteenth[position] + "," + savedSeventeenth[position]
				+ "," + savedEleventh[position] + "," + phoneNumbers[position]
				+ "," + notes[position] + "," + guardianEmails[position]
				+ "," + savedEighteenth[position] + "," + parentNotifyModes[position]
				+ "," + extraColumn1Values[position] + "," + extraColumn2Values[position]
				+ "," + gradeCategories[position] + ", ";

		// Store the record under the student's key
		SharedPreferences.Editor editor = prefsEditor;
		// The key is "year" plus the year index plus first name, last name and ID run together, so
		// two students with the same three values share one key and the later save overwrites the
		// earlier. Renaming a student writes a new key and leaves the old record behind.
		editor.putString("year" + currentYear + firstNames[position] + lastNames[position]
				+ studentIds[position], studentRecord);
		editor.commit();

	}
	
	// Checks the license key, then opens or closes the floating add menu

	public void checkAppLicense(){

		// Refreshes the license fields before they are read below.
		checkTrialStatus();

		// The first tap opens the floating menu. When the menu is already open, a tap closes it
		// and goes straight to addNewColumn().
		if (!floatingMenuOpen){

			// Check that a valid key is set
			if ((isFullVersion && this.currentMarkingPeriod.equals(this.keyPrefix + this.currentSchoolYear))) 
			{
				// isRestoring selects the path that opens the menu; when it is false, only the
				// expired message is shown.
				if (isRestoring){
					
					// Display info about number of remaining days

					if (classPosition < 5){ 
						showToast(getString(R.string.UpdateAppMessage) 
								+ " " + classPosition + " " + 
								getString(R.string.DaysText));
						
					}
					
					// With no students there is nothing to add an entry for, so the user is sent
					// to manage the student list.
					if (studentCount == 0)	{
						
						String title = getString(R.string.Alert);
						String msg = getString(R.string.ManageStudentsAlertText);
						
						// Manage students alert
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(title)
						.setMessage(msg)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.ManageStudents), 
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										Intent i = new Intent(TeacherAidePro.this, ManageStudentList.class);

										i.putExtra("currentYear", currentYear);
										i.putExtra("currentTerm", currentTerm);
										i.putExtra("currentClass", currentClass);
										i.putExtra("deviceType", deviceType);
										i.putExtra("yearName", yearNames[currentYear]);
										i.putExtra("market", market);
										i.putExtra("darkMode", darkMode);

										// An empty class name falls back to "Period" plus the
										// one-based position, for example currentClass 2 gives
										// "Period 3". A null name would throw here.
										if (classNames[currentClass].equals("")){

											i.putExtra("className", 
													getString(R.string.Period) 
													+ " " + (currentClass+1));
										}
										else i.putExtra("className", classNames[currentClass].replace("*!", ","));

										startActivity(i);

									} // end onClick()
								} // end DialogInterface.OnClickListener
								)  // end setPositiveButton()
								.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int id) {
									}

								}); // end setNegativeButton()

						// create alert dialog
						AlertDialog alertDialog2 = builder.create();

						// show alert
						alertDialog2.show();

					} // end if student count == 0

					else if ((studentCount > 5) && (attendanceMode || classroomCredential.getSelectedAccount() == null)) addNewColumn();
					else {

						// Display floating menu
						floatingMenuOpen = true;
						floatingButtonsContainer.setClickable(true);
						
						if (darkMode) floatingButtonsContainer.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
						else floatingButtonsContainer.setBackgroundColor(getColor(R.color.FloatingScreenColor));
						
						// Create the drawable for the '+' button
						Drawable drawable = this.getDrawable(R.drawable.vector_add);
						
						if (darkMode) {
							addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark))); // background color
							drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY); // icon color
							// Hiding and then showing the button makes it redraw with the new
							// tint.
							addButton.hide();
							addButton.show();
							
						} else {
							addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed))); // background color
							drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY); // icon color
							addButton.hide();
							addButton.show();
						}

						addButton.setImageDrawable(drawable);
						
						// Make manage students visible
						manageStudentsPanel.setClickable(true);
						manageStudentsContainer.startAnimation(fadeInAnimation);
						
						addStudentText.setVisibility(View.VISIBLE);
						
						// Make Google classroom visible
						if (!attendanceMode) {

							// The manage students option is shown only for classes with 5 or
							// fewer students. The Classroom option is offered only when a service
							// exists.
							if (studentCount > 5) {

								manageStudentsPanel.setVisibility(View.GONE);

								if (classroomService != null) {
									
									classroomPanel.setClickable(true);
									importAssignmentContainer.startAnimation(fadeInSecondAnimation);
								}
							} else {

								manageStudentsPanel.setVisibility(View.VISIBLE);

								if (classroomService != null) {

									classroomPanel.setClickable(true);
									importAssignmentContainer.startAnimation(fadeInSecondAnimation);
								}
							}
						}
						
						if (attendanceMode) {
							
							// change hint for attendance
							addStudentText.setText(getString(R.string.NewAttendance));
							
						}
						else addStudentText.setText(getString(R.string.NewAssignment));
						
					}

				} else {

					// The key has expired

					showToast(getString(R.string.UpdateAppMessageExpired));
				}
			} else {

				String buyMessage = "";

				// Get message for either Amazon or Play Store
				if (market.equals("Google")) buyMessage = getString(R.string.GoToPlayStore);
				else if (market.equals("Amazon")) buyMessage = getString(R.string.GoToAmazonStore);

				// Alert the user and offer to buy the full app 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.IllegalAppMessage))
				.setCancelable(true)
				.setNegativeButton(getString(R.string.Dismiss), new TeacherAideDismissListener(this))
				.setPositiveButton(buyMessage, new PlayStoreRateListener(this));							

				// create alert dialog
				AlertDialog alertDialog = builder.create();

				// show alert
				alertDialog.show();

			}
		} else {
			
			refreshFabState();
			addNewColumn();			
		}
	}
	
	// Scrolls the grade columns to the current column after a short delay

	public void scrollToCurrentColumn(){

		// The Handler is created without a Looper argument, so this method must run on a thread
		// that has a Looper, such as the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (autoScroll) {

					if (attendanceMode) {

						if (reverseOrder) {

							// Scroll to first column
							headerScrollView.smoothScrollTo(0, headerScrollView.getScrollY());
						} else {

							// Scrolls so the column at index assessmentCount sits at the left
							// edge. For example, 12 columns with a cell width of 80 give an x of
							// 960. The y is 0 here, while the reverse branch keeps the current y.
							headerScrollView.smoothScrollTo((assessmentCount) * cellWidth, 0);
						}

					} else if (reverseOrder) {

						// Scroll to first column
						headerScrollView.smoothScrollTo(0, headerScrollView.getScrollY());
					} else {

						// Same as the attendance case, but assignmentCount2 sets the target
						// column.
						headerScrollView.smoothScrollTo((assignmentCount2) * cellWidth, 0);
					}
				}
			}
		}, 250L);

	}
    public boolean flag;

    public boolean isDarkTheme = false;
    public boolean screenView = false;
    public int selectedPosition;
    public boolean editMode;
    public boolean syncEnabled;
    public String documentId = "";
    public int docIndex = 0;
    public String[] studentInfo = new String[201];
    public String[] assignmentNames2 = new String[200];




    public String[][] assignmentScores2 = new String[201][200];

    public String[] categoryLabels = new String[200];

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
                                        migrateExtraStreamToClipData(shareIntent, streamUris);
                                    } else {
                                        shareIntent.removeExtra(Intent.EXTRA_STREAM);
                                        shareIntent.setClipData(null);
                                        shareIntent.setFlags(~Intent.FLAG_GRANT_READ_URI_PERMISSION & shareIntent.getFlags());
                                    }
                                } else {



                                            shareIntent
                                                    .setAction(Intent.ACTION_SEND_MULTIPLE)
                                                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamUris);
                                            migrateExtraStreamToClipData(shareIntent, streamUris);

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
    public int headerWidth;
    public int displayWidth;
    public int displayHeight;
    public int orientation;
    public int nameColumnWidth;
    public boolean showComments;
    public int statusBarHeight;
    public boolean showPercentages;
    public boolean showLetterGrades;
    public boolean showTotals;
    public int selectedPeriodIndex;
    public LinearLayout headerLayout;
    public int nameTextSize;
    public int headerTextSize;
    public final String[] reasonCodes =
            {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] columnWidths = new int[5];
    public LinearLayout[][] cellRows = new LinearLayout[201][200];
    public LinearLayout[][] cellContainers = new LinearLayout[201][200];
    public TextView[][] scoreViews = new TextView[201][200];
    public LinearLayout[][] cellBorders = new LinearLayout[201][200];
    public int columnCount = 0;
    public int rowCount = 0;
    public LinearLayout[] listPanels = new LinearLayout[201];

    /**
     * Writes one day's attendance for the current class to a PDF in the app's external files "PDF"
     * folder and opens it with a viewer; dayColumn indexes dateMillis and must be below assessmentCount.
     */
    public void exportPdfReport(final int dayColumn) {
        CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();
        String monthName = calendarDisplayHelper.getMonthName(this, dateMillis[dayColumn]) + "_" +
                calendarDisplayHelper.getDayOfMonth(this, dateMillis[dayColumn]);

        StringBuilder builder = new StringBuilder();
        // The class name has "*!" turned back into commas and then loses the characters that are
        // not allowed in file names, so the name can be used as part of a path.
        TextBuilders.appendReplacedAll(
                classNames[currentClass].replace("*!", ","), "[\\\\/?:\"*><|]", "", builder, "_");
        final String pdfFileNameString = TextBuilders.appendPair(builder, monthName, "_Attendance_Report.pdf");
        // The WebView is never attached to a window, so it is sized by hand here to a fixed 1000
        // by 1400 page before loading; without that layout call it would stay zero-sized and
        // produce no picture.
        final WebView wview = new WebView(this);
        int webwidth = 1000;
        int webheight = 1400;

        wview.layout(0, 0, webwidth, webheight);
        wview.getSettings().setLoadWithOverviewMode(true);
        wview.getSettings().setUseWideViewPort(true);
        wview.loadDataWithBaseURL(null, buildAttendanceHtml(currentClass, dayColumn), "text/html", "utf-8", null);
        wview.setPictureListener(new WebView.PictureListener() {
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures can arrive while the page is still loading, so only a fully loaded page
                // with some content is exported.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page is scaled down once, then rendered again
                    if (view.getContentHeight() > 1400 && !scaleApplied) {
                        // The value 140000 is 1400 times 100, so the result works as a percentage
                        // that shrinks the content to one 1400-high page; content 2800 high would
                        // give a scale of about 50.
                        double scale = TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                        // Overview mode and the wide viewport are turned off so that the explicit
                        // initial scale takes effect on the next render.
                        wview.setInitialScale((int) scale);
                        wview.getSettings().setLoadWithOverviewMode(false);
                        wview.getSettings().setUseWideViewPort(false);
                        wview.invalidate();
                        // This flag limits scaling to a single pass, so the next picture goes to
                        // export even if it is still taller than 1400 and the listener cannot
                        // loop.
                        scaleApplied = true;
                    } else {
                        // The listener is removed first so that later repaints do not export the
                        // same file again.
                        view.setPictureListener(null);
                        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileNameString);
                        if (pdfFile.exists()) {
                            // Any earlier report with the same class and date is deleted so the
                            // new export replaces it.
                            pdfFile.delete();
                        }
                        PdfExporter.createPdfFromWebView(TeacherAidePro.this, wview, getExternalFilesDir(null),
                                TextBuilders.newBuilderWith("/PDF/").append(pdfFileNameString).toString(), false,
                                new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // The file is shared through a FileProvider content URI, which
                                // needs a provider declared with the package name plus
                                // ".provider".
                                Uri uri = FileProvider.getUriForFile(TeacherAidePro.this, getApplicationContext()
                                        .getPackageName() + ".provider", pdfFile);
                                // This call may update useDocsApp, which is read just below, so it
                                // has to come first.
                                checkDocsInstalled();
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) {
                                    pdfIntent.setPackage("com.google.android.apps.docs");
                                }
                                // The viewer app needs the read grant to open the content URI.
                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(pdfIntent);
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

    /**
     * Collects the email addresses of the selected students, their parents or both, and hands them
     * to an email app. "BCC" puts them in the BCC field and any other value puts them in the To
     * field.
     */
    public void sendEmail(final String addressListType) {
        // The array has three slots but only indexes 0 and 1 are used, matching the two choices in
        // the list.
        final boolean[] is_checked = new boolean[3];

        CharSequence[] dialogList1 = {getString(R.string.Students), getString(R.string.Parents)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(dialogList1, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    is_checked[which] = true;
                } else {
                    is_checked[which] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Email), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String allEmailList = "";
                // The separator comes from preferences and defaults to ";". It is appended after
                // every address, so the list ends with a trailing separator, for example
                // "a@x;b@y;".
                String sep = prefs.getString("emailSeparator", ";");
                for (int i = 0; i < studentCount; i++) {
                    // Only students flagged as selected contribute addresses.
                    if (studentFlags[i]) {
                        if (is_checked[0]) {
                            if (!studentEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), studentEmails[i], sep);
                            }
                        }
                        if (is_checked[1]) {
                            if (!parentEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), parentEmails[i], sep);
                            }
                            if (!guardianEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), guardianEmails[i], sep);
                            }
                        }

                    }
                }
                Intent composeEmailIntent = new Intent(Intent.ACTION_SEND);
                if (addressListType.equals("BCC")) {
                    // The whole list goes in as a single array element, so the email app gets one
                    // string with separators instead of separate addresses.
                    composeEmailIntent.putExtra(Intent.EXTRA_BCC, new String[]{allEmailList});
                } else {
                    composeEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{allEmailList});
                }
                composeEmailIntent.setType("text/html");
                startActivity(Intent.createChooser(composeEmailIntent, getString(R.string.SelectEmailApp)));
            }
        });
        builder.show();
    }

    /**
     * Resizes existing cells, creates cell views for any new students or columns, and then lays
     * out the attendance or grade view. Cells are created but never removed, so rowCount and
     * columnCount only grow.
     */
    public void rebuildGrid(boolean scrollToCurrent) {

        int totalCategories;
        if (gradeColumnMode) {
            if (attendanceMode) {
                // In column mode there is one column per day or per assignment. Otherwise only one
                // column is used.
                totalCategories = assessmentCount;
            } else {
                totalCategories = assignmentCount2;
            }
        } else {
            totalCategories = 1;
        }

        // The row height is split into a score half and a comment half. For example, with
        // TABLE_ROW_HEIGHT 60 at density 2 the row is 120 and each half is 60.
        int rowHeight = TABLE_ROW_HEIGHT + (int) (30 * density);
        int commentHeight = (TABLE_ROW_HEIGHT / 2) + (int) (100 * density);


        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Cells built earlier are resized first, because cellWidth or the row height may
                // have changed since they were created.
                scoreViews[i][j].setWidth(cellWidth);
                scoreViews[i][j].setHeight(rowHeight / 2);

                cellContainers[i][j].setLayoutParams(
                        new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                cellBorders[i][j].setLayoutParams(
                        new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
            }
        }

        // New rows are given cells only for the current columnCount. Any new columns are added to
        // every row, including these ones, in the next block.
        if (studentCount > rowCount) {
            for (int i2 = rowCount; i2 < studentCount; i2++) {
                listPanels[i2] = new LinearLayout(this);
                listPanels[i2].setOrientation(LinearLayout.HORIZONTAL);
                listPanels[i2].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                listPanels[i2].setBackgroundResource(2131230812);

                TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, listPanels[i2]);

                for (int k = 0; k < columnCount; k++) {
                    cellRows[i2][k] = new LinearLayout(this);
                    cellRows[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellRows[i2][k].setGravity(Gravity.CENTER_VERTICAL);

                    cellContainers[i2][k] = new LinearLayout(this);
                    cellContainers[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellContainers[i2][k].setPadding(0, padding / 2, 0, 0);
                    cellContainers[i2][k].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));

                    scoreViews[i2][k] = new TextView(this);
                    scoreViews[i2][k].setSingleLine(true);
                    scoreViews[i2][k].setWidth(cellWidth);
                    scoreViews[i2][k].setHeight(rowHeight / 2);

                    // The tag encodes row * 1000 + column
                    scoreViews[i2][k].setTag(i2 * 1000 + k);
                    // This call uses the default unit of setTextSize, while the new-column block
                    // passes COMPLEX_UNIT_DIP.
                    scoreViews[i2][k].setTextSize(baseTextSize);
                    scoreViews[i2][k].setGravity(Gravity.CENTER);
                    scoreViews[i2][k].setOnClickListener(cellClickListener);
                    scoreViews[i2][k].setOnLongClickListener(cellLongClickListener);
                    cellContainers[i2][k].addView(scoreViews[i2][k]);

                    cellBorders[i2][k] = new LinearLayout(this);
                    cellBorders[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellBorders[i2][k].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBorders[i2][k].setTag(i2 * 1000 + k);
                    cellBorders[i2][k].setClickable(true);
                    cellBorders[i2][k].setBackgroundResource(backgroundValue.resourceId);
                    cellBorders[i2][k].setOnClickListener(commentClickListener);

                    commentViews[i2][k] = new TextView(this);
                    commentViews[i2][k].setTextSize(baseTextSize - 3);
                    commentViews[i2][k].setGravity(Gravity.CENTER);
                    commentViews[i2][k].setHeight(commentHeight);
                    commentViews[i2][k].setMaxLines(2);
                    cellBorders[i2][k].addView(commentViews[i2][k]);

                    cellRows[i2][k].addView(cellContainers[i2][k]);
                    cellRows[i2][k].addView(cellBorders[i2][k]);
                }
            }
            // This must be updated before the column block, so that block also fills in the rows
            // just added.
            rowCount = studentCount;
        }

        if (totalCategories > columnCount) {
            for (int i3 = 0; i3 < rowCount; i3++) {
                for (int k2 = columnCount; k2 < totalCategories; k2++) {
                    cellRows[i3][k2] = new LinearLayout(this);
                    cellRows[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellRows[i3][k2].setGravity(Gravity.CENTER_VERTICAL);

                    cellContainers[i3][k2] = new LinearLayout(this);
                    cellContainers[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellContainers[i3][k2].setPadding(0, padding / 2, 0, 0);
                    cellContainers[i3][k2].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));

                    scoreViews[i3][k2] = new TextView(this);
                    scoreViews[i3][k2].setSingleLine(true);
                    scoreViews[i3][k2].setWidth(cellWidth);
                    scoreViews[i3][k2].setHeight(rowHeight / 2);

                    scoreViews[i3][k2].setTag(i3 * 1000 + k2);
                    scoreViews[i3][k2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                    scoreViews[i3][k2].setGravity(Gravity.CENTER);
                    scoreViews[i3][k2].setOnClickListener(cellClickListener);
                    scoreViews[i3][k2].setOnLongClickListener(cellLongClickListener);
                    cellContainers[i3][k2].addView(scoreViews[i3][k2]);

                    cellBorders[i3][k2] = new LinearLayout(this);
                    cellBorders[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellBorders[i3][k2].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBorders[i3][k2].setTag(i3 * 1000 + k2);
                    cellBorders[i3][k2].setOnClickListener(commentClickListener);
                    cellBorders[i3][k2].setClickable(true);
                    cellBorders[i3][k2].setBackgroundResource(backgroundValue.resourceId);

                    commentViews[i3][k2] = new TextView(this);
                    commentViews[i3][k2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 3);
                    commentViews[i3][k2].setGravity(Gravity.CENTER);
                    commentViews[i3][k2].setHeight(commentHeight);
                    commentViews[i3][k2].setMaxLines(2);
                    cellBorders[i3][k2].addView(commentViews[i3][k2]);

                    cellRows[i3][k2].addView(cellContainers[i3][k2]);
                    cellRows[i3][k2].addView(cellBorders[i3][k2]);
                }
            }
            // Arrays are 201 by 200, so studentCount must stay within 201 and the column total
            // within 200. addNewColumn keeps day and assignment counts below 199.
            columnCount = totalCategories;
        }

        // Counts or averages are recalculated before the layout methods that display them are
        // called.
        if (attendanceMode) {
            updateCounts();
            if (gradeColumnMode) {
                refreshRowLayout();
                refreshStudentRows();
                layoutAssessmentColumns();
                layoutRowCells();
                if (scrollToCurrent) {
                    scrollToCurrentColumn();
                }
            } else {
                rebuildLayout();
                layoutSubjectRows();
                updateArrowVisibility();
                updateAttendancePanel();
                updateCommentCells();
            }
        } else {
            updateAverages();
            updateStudentLabels();
            if (gradeColumnMode) {
                refreshRowLayout();
                refreshStudentRows();
                layoutCategoryColumns();
                layoutScoreCells();
                if (scrollToCurrent) {
                    scrollToCurrentColumn();
                }
            } else {
                rebuildLayout();
                layoutSubjectRows();
                updateArrowVisibility();
                updateAssignmentPanel();
                layoutSingleColumn();
            }
        }
        // Row backgrounds are refreshed last so that the sorted highlighting is applied to the
        // rebuilt rows.
        if (autoSort) {
            updateRowBackgrounds();
        }
    }

    /**
     * Starts adding a day in attendance mode or an assignment in grade mode. Both stop at 199
     * entries and need at least one student.
     */
    public void addNewColumn() {
        if (attendanceMode) {
            if (assessmentCount < 199) {
                if (studentCount > 0) {
                    // The flag tells the date picker result to create a new day, with today's date
                    // as the starting choice.
                    addingNewDay = true;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    showDatePicker();
                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.AddStudentWarning));
                }
            } else {
                Toast.makeText(this, getString(R.string.MaxDayMessage), Toast.LENGTH_LONG).show();
            }
        }
        if (!attendanceMode) {
            if (assignmentCount2 < 199) {
                if (studentCount > 0) {
                    Intent intent = new Intent(this, EditAssignment.class);
                    intent.putExtra("assignmentFirst", true);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentMP", currentTerm);
                    intent.putExtra("currentPeriod", currentClass);
                    // The new assignment takes the next free index, which equals the current
                    // count.
                    intent.putExtra("currentAssignment", assignmentCount2);
                    intent.putExtra("scale", density);
                    intent.putExtra("totalAssignments", assignmentCount2);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("darkMode", darkMode);
                    // Request code 50 is handled in onActivityResult, where it selects the
                    // returned assignment.
                    startActivityForResult(intent, 50);
                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.AddAssignmentWarning));
                }
            } else {
                Toast.makeText(this, getString(R.string.MaxAssignmentMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts each student's cells back into their row panel in display order, reversed when
     * reverseOrder is set. The cells must already exist for every column below the count,
     * which rebuildGrid ensures.
     */
    public void refreshStudentRows() {
        gridColumn.removeAllViews();
        int totalColumns;
        if (attendanceMode) {
            totalColumns = assessmentCount;
        } else {
            totalColumns = assignmentCount2;
        }
        for (int i = 0; i < studentCount; i++) {
            // Cells are removed from their old panel first, because a view cannot be added to a
            // new parent while it still has one.
            listPanels[i].removeAllViews();
            if (gradeColumnMode) {
                listPanels[i].setPadding(0, 0, 0, 0);
            } else {
                listPanels[i].setPadding(0, 0, padding * 6, 0);
            }
            if (reverseOrder) {
                for (int j = totalColumns - 1; j > -1; j--) {
                    listPanels[i].addView(cellRows[i][j]);
                }
            } else {
                for (int j = 0; j < totalColumns; j++) {
                    listPanels[i].addView(cellRows[i][j]);
                }
            }
            gridColumn.addView(listPanels[i]);
        }
    }

    /**
     * Unselects every student and resets both the name row and the cell row to the plain
     * background.
     */
    public void clearSelectedStudents() {
        for (int i = 0; i < studentCount; i++) {
            studentFlags[i] = false;
            listRows[i].setBackgroundResource(2131230812);
            listPanels[i].setBackgroundResource(2131230812);
        }
        if (autoSort) {
            updateRowBackgrounds();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50: {
                if (resultCode == Activity.RESULT_OK) {
                    // When no index is returned, the first assignment, index 0, is selected.
                    selectedAssignmentIndex = data.getIntExtra("visAssignmentInt", 0);
                }
                break;
            }
            case 1200: {
                // Amazon devices skip the voice data check result and create the engine directly.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    tts = new TextToSpeech(this, this);
                } else {
                    // The TTS data is installed, so the engine can be used
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        tts = new TextToSpeech(this, this);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.TTSAlertTitle))
                                .setMessage(getString(R.string.TTSAlertMessage)).setCancelable(false)
                                .setPositiveButton(getString(R.string.GetFromAppStore),
                                        new TtsMarketListener(this))
                                .setNegativeButton(getString(R.string.Dismiss),
                                        new TeacherAideCancelListener(this));
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }
                break;
            }
            case 60: {
                if (resultCode == Activity.RESULT_OK) {
                    // Case 60 is the last case, so the missing break does not cause a
                    // fall-through.
                    new SendMessagesTask().execute(new String[]{"hi", null, null});
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu. Only when it is already closed does it ask
        // before leaving the activity.
        if (floatingMenuOpen) {
            floatingMenuOpen = false;
            refreshFabState();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getString(R.string.ConfirmExit);
            builder.setMessage(message).setCancelable(true)
                    .setPositiveButton(getString(R.string.Exit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    TeacherAidePro.this.finish();
                                }
                            }).setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    public static int calendarYear;
    public static int calendarDay;
    public int selectedRow;
    public int selectedCount;
    public LinearLayout llTop;
    public LinearLayout manageStudentsContainer;
    public LinearLayout sidePanel;
    public LinearLayout addStudentRow;
    public LinearLayout floatingButtonsContainer;
    public TypedValue backgroundValue;
    public LinearLayout headerRow;
    public int calledCount;
    public TextView nameLabel;
    public int absentCount;
    public LinearLayout contentPanel;
    public TextView classNameLabel;
    public int pendingValue;
    public LinearLayout classLayout;
    public LinearLayout classroomLayout;
    public boolean hasTelephony;
    public int sortType;
    public LinearLayout headerLayout2;
    public LinearLayout contentLayout2;
    public LinearLayout attendanceColumn;
    public boolean dataLoaded;
    public int padding;
    public LinearLayout gridContainer;
    public LinearLayout nameColumn;
    public boolean autoSave = true;
    public String keyPrefix = "";
    public String currentSchoolYear = "";
    public String currentMarkingPeriod = "";
    public String[] labels = new String[5];
    public int[] counts = new int[5];
    public int assessmentCount = 0;
    /**
     * Sized 201 by 200: up to 201 students and 200 dates or assignments; larger counts would
     * overflow every parallel array.
     */
    public boolean[] studentFlags = new boolean[201];
    public String[] phoneNumbers = new String[201];
    public LinearLayout[] photoContainers = new LinearLayout[201];
    public FrameLayout[] cellFrames = new FrameLayout[201];
    public ImageView[] photoViews = new ImageView[201];
    public TextView[] cellLabels = new TextView[201];
    public ImageView[] cellIcons = new ImageView[201];
    public LinearLayout[] calendarContainers = new LinearLayout[201];
    public LinearLayout[] panelLayouts = new LinearLayout[201];
    public ObservableHorizontalScrollView bodyScrollView = null;
    public LinearLayout[] listRows = new LinearLayout[201];
    public boolean firstLoad = true;
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            vibrateIfEnabled();
            // Report icons are tagged with the row index plus 3000
            int index = ((Integer) view.getTag()).intValue() - 3000;
            openProgressReport(index);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        ((GlobalVar) getApplicationContext()).setSubscribed(Boolean.FALSE);

        if (autoSave) {
            if (market.equals("Google")) {
                keyPrefix = "com.android.ve";
                currentSchoolYear = "nding";
            } else if (market.equals("Amazon")) {
                keyPrefix = "com.amazon.ve";
                currentSchoolYear = "nezia";
            } else {
                keyPrefix = "com.sec.android.ap";
                currentSchoolYear = "p.samsungapps";
            }

        }

        if (market.equals("Google")) {

            Purchases.setDebugLogsEnabled(true);
            Purchases.configure(this, "REVENUECAT_API_KEY");
        }

        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();

        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();

        lastBackupTimeMs = prefs.getLong("lastBackupTimeMS", 0L);

        darkMode = prefs.getBoolean("darkMode", false);

        // The theme has to be set before setContentView inflates the layout, or the inflated views
        // will not pick it up. For the same reason the dark mode preference is read before this
        // point.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        classroomCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(classroomScopes))
                .setBackOff(new ExponentialBackOff());

        firstRun = prefs.getInt("firstRunDialog", 0);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        fadeInSecondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_open);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_close);

        checkTrialStatus();

        try {
            currentMarkingPeriod = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Throwable ignored) {}

        // getInstallerPackageName can return null, and the call above swallows any exception. An
        // empty string keeps later string comparisons free of nulls.
        if (currentMarkingPeriod == null) {
            currentMarkingPeriod = "";
        }

        createAppDirectories();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            hasTelephony = true;
        } else {
            hasTelephony = false;
        }

        if (market.equals("Amazon"))
            PurchasingService.registerListener(this, this);

        if (market.equals("SS")) {
            purchaseObserver = IapHelper.getInstance(this);
            purchaseObserver.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        }

        Date currentTime = new Date(System.currentTimeMillis());

        new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);

        calendar = Calendar.getInstance();

        density = getResources().getDisplayMetrics().density;

        // Base spacing unit of 5 dp in pixels. Most paddings in this activity are multiples of it.
        padding = (int) (density * 5.0F);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= 25) {

            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            String shareBody = getString(R.string.ShareAppBody);

            if (market.equals("Google")) {
                shareBody = getString(R.string.ShareAppBody);
            } else if (market.equals("Amazon")) {
                shareBody = getString(R.string.ShareAppBody);
            }

            myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            getSystemService(ShortcutManager.class).setDynamicShortcuts(Arrays.asList(

                    new ShortcutInfo.Builder(this, "idShare1")
                            .setShortLabel(getString(R.string.ShortcutShareShortLabel))
                            .setLongLabel(getString(R.string.ShortcutShareLongLabel))
                            .setIcon(Icon.createWithResource(this, R.mipmap.shortcut_share))
                            .setIntent(myIntent)
                            .build()
            ));

        }

        backgroundValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, backgroundValue, true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidthPixels = dm.widthPixels;
        screenHeightPixels = dm.heightPixels;

        // This is the window width converted to dp. The width thresholds used below (350, 450,
        // 460, 500, 600, 720, 900) are all compared against this value.
        screenWidth = (int) ((float) screenWidthPixels / density);

        double x = Math.pow((float) screenWidthPixels / dm.xdpi, 2.0);
        Math.sqrt(Math.pow(screenHeightPixels / dm.ydpi, 2.0) + x);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The device class comes from the shorter side of the real display in dp, so rotating the
        // device does not change it. Below 480 dp counts as a phone, below 720 dp as a medium
        // tablet, and anything larger as a large tablet.
        int widthToCompare = (int) (metrics.widthPixels / density);
        int rh = (int) (metrics.heightPixels / density);

        if (widthToCompare > rh) {
            widthToCompare = rh;
        }

        if (widthToCompare < 480) {
            deviceType = "phone";
        } else if (widthToCompare < 720) {
            deviceType = "mtablet";
        } else {
            deviceType = "ltablet";
        }

        baseTextSize = 15;

        setContentView(R.layout.main1_layout);

        mainLayout = (LinearLayout) findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        int bottomPadding = (int) (density * 8.0F);
        bottomAppBar = (BottomAppBar) findViewById(R.id.bottom_app_bar);
        bottomAppBar.setBackgroundColor(Color.WHITE);
        bottomAppBar.setElevation(20.0f);
        bottomAppBar.setPadding(bottomPadding, 0, bottomPadding, 0);

        if (darkMode) {
            bottomAppBar.setBackgroundColor(Color.BLACK);
        } else {
            bottomAppBar.setBackgroundColor(Color.rgb(245, 245, 245));
        }

        // Centers the bottom bar items on wide screens
        int lPadding;
        if (screenWidth > 600) {
            // Wide screens center the bottom bar by limiting its content to 600 dp plus 28 dp of
            // slack. For example, at 1600 px and density 2.0: (1600 - 1200 - 56) / 2 = 172 px of
            // padding on each side.
            lPadding = (screenWidthPixels - (int) (600.0F * density) - (int) (density * 28.0F)) / 2;
        } else {
            lPadding = 0;
        }

        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        weightParams.gravity = Gravity.CENTER;
        weightParams.weight = 1.0f;

        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).gravity = Gravity.CENTER;

        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setBackgroundResource(backgroundValue.resourceId);

        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                attendanceMode = true;

                if (darkMode) {
                    attendanceLabel.setTextColor(Color.WHITE);
                    attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(Color.rgb(120, 120, 120));
                    assignmentsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
                } else {
                    attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                    attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                    assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                }

                getSupportActionBar().setTitle(getString(R.string.AttendanceIconText));

                if (gradeColumnMode) {
                    rebuildGrid(true);
                    scrollToCurrentColumn();
                } else {
                    refreshLayout();
                }

                // commit() writes synchronously, so the chosen mode is on disk before the menu is
                // rebuilt. The value is read back into attendanceMode on the next start.
                prefsEditor.putBoolean("UIStatus", attendanceMode);
                prefsEditor.commit();

                invalidateOptionsMenu();
            }
        });

        attendanceLabel = new TextView(this);
        attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceLabel.setText(getString(R.string.Attendance));
        attendanceLabel.setTextSize(13);
        attendanceLabel.setGravity(Gravity.CENTER);

        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);

        if (darkMode) {
            attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            attendanceIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        attendanceLayout.addView(attendanceIcon);
        attendanceLayout.addView(attendanceLabel);

        LinearLayout seatsLayout = new LinearLayout(this);
        seatsLayout.setOrientation(LinearLayout.VERTICAL);
        seatsLayout.setBackgroundResource(backgroundValue.resourceId);

        seatsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seating charts are free only for the first year, term and class (all three
                // indices 0). Every other combination requires premium, and it shows a
                // subscription alert instead.
                if ((currentClass == 0 && currentTerm == 0 && currentYear == 0) || isPremium) {
                    vibrateIfEnabled();

                    Intent i = new Intent(TeacherAidePro.this, SeatingChartNew.class);
                    i.putExtra("currentYear", currentYear);
                    i.putExtra("currentMP", currentTerm);
                    i.putExtra("currentPeriod", currentClass);
                    i.putExtra("scale", density);
                    i.putExtra("deviceType", deviceType);
                    i.putExtra("market", market);
                    i.putExtra("darkMode", darkMode);

                    if (attendanceMode) {
                        i.putExtra("mode", "Attendance");
                    } else {
                        i.putExtra("mode", "Grades");
                    }

                    startActivity(i);
                } else {

                    showSubscriptionAlert(getString(R.string.SubscriptionNeedForSeatingChartMessage));
                }

            }
        });

        TextView seatsLabel = new TextView(this);
        seatsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        seatsLabel.setText(getString(R.string.Seats));
        if (darkMode) {
            seatsLabel.setTextColor(Color.rgb(120, 120, 120));
        } else {
            seatsLabel.setTextColor(Color.rgb(100, 100, 100));
        }
        seatsLabel.setTextSize(13);
        seatsLabel.setGravity(Gravity.CENTER);

        seatIcon = new ImageView(this);

        // The lock icon uses the same condition as the seating click handler. If you change one of
        // them, change the other so the icon matches what happens on tap.
        if (!isPremium && !(currentTerm == 0 && currentClass == 0 && currentYear == 0)) {
            seatIcon.setImageResource(R.drawable.vector_lock_closed);

            if (darkMode) {
                seatIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
            } else {
                seatIcon.setColorFilter(ContextCompat.getColor(this, R.color.UAColor), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            seatIcon.setImageResource(R.drawable.vector_seat);

            if (darkMode) {
                seatIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            } else {
                seatIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        }

        seatsLayout.addView(seatIcon);
        seatsLayout.addView(seatsLabel);

        LinearLayout groupsLayout = new LinearLayout(this);
        groupsLayout.setOrientation(LinearLayout.VERTICAL);
        groupsLayout.setBackgroundResource(backgroundValue.resourceId);

        groupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                // Groups use the same free-slot rule as seating. They also need at least one
                // student, because the groups screen has nothing to work with otherwise.
                if ((currentClass == 0 && currentTerm == 0 && currentYear == 0) || isPremium) {
                    if (studentCount > 0) {
                        Intent i = new Intent(TeacherAidePro.this, GroupUI.class);

                        i.putExtra("currentPeriod", currentClass);
                        i.putExtra("currentMP", currentTerm);
                        i.putExtra("currentYear", currentYear);
                        i.putExtra("scale", density);
                        i.putExtra("deviceType", deviceType);
                        i.putExtra("market", market);
                        i.putExtra("darkMode", darkMode);

                        startActivity(i);
                    } else {
                        showToast(getString(R.string.NoStudentsAddedYet));
                    }
                } else {
                    showSubscriptionAlert(getString(R.string.SubscriptionNeededForGroupsMessage));
                }
            }
        });

        TextView groupsLabel = new TextView(this);
        groupsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        groupsLabel.setText(getString(R.string.GroupsIconText));
        if (darkMode) {
            groupsLabel.setTextColor(Color.rgb(120, 120, 120));
        } else {
            groupsLabel.setTextColor(Color.rgb(100, 100, 100));
        }
        groupsLabel.setTextSize(13);
        groupsLabel.setGravity(Gravity.CENTER);

        groupIcon = new ImageView(this);
        groupIcon.setImageResource(R.drawable.vector_groups);

        if (darkMode) {
            groupIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        } else {
            groupIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
        }

        groupsLayout.addView(groupIcon);
        groupsLayout.addView(groupsLabel);

        LinearLayout assignmentsLayout = new LinearLayout(this);
        assignmentsLayout.setOrientation(LinearLayout.VERTICAL);
        assignmentsLayout.setBackgroundResource(backgroundValue.resourceId);

        assignmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                attendanceMode = false;

                if (darkMode) {
                    assignmentsLabel.setTextColor(Color.WHITE);
                    assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
                    attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
                } else {
                    assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
                    assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                    attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                }

                getSupportActionBar().setTitle(getString(R.string.AssignmentsText));

                if (gradeColumnMode) {
                    rebuildGrid(true);
                    scrollToCurrentColumn();
                } else {
                    refreshLayout();
                }

                prefsEditor.putBoolean("UIStatus", attendanceMode);
                prefsEditor.commit();

                invalidateOptionsMenu();
            }
        });

        assignmentsLabel = new TextView(this);
        assignmentsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        assignmentsLabel.setText(getString(R.string.Assignments2));
        assignmentsLabel.setTextSize(13);
        assignmentsLabel.setGravity(Gravity.CENTER);

        assignmentsIcon = new ImageView(this);
        assignmentsIcon.setImageResource(R.drawable.vector_assignment);

        assignmentsLayout.addView(assignmentsIcon);
        assignmentsLayout.addView(assignmentsLabel);

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setPadding(lPadding, padding, lPadding, 0);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        innerLayout.addView(attendanceLayout);
        innerLayout.addView(seatsLayout);
        innerLayout.addView(groupsLayout);
        innerLayout.addView(assignmentsLayout);

        bottomAppBar.addView(innerLayout);

        attendanceLayout.setLayoutParams(weightParams);
        seatsLayout.setLayoutParams(weightParams);
        groupsLayout.setLayoutParams(weightParams);
        assignmentsLayout.setLayoutParams(weightParams);

        llTop = (LinearLayout) findViewById(R.id.llHeader);
        llTop.setOrientation(LinearLayout.HORIZONTAL);
        TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, llTop);
        llTop.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        if (darkMode) {
            llTop.setBackgroundColor(Color.rgb(30, 30, 30));
        } else {
            llTop.setBackgroundColor(Color.rgb(245, 245, 245));
        }

        llTop.setElevation(10.0f);

        int sidePadding = (int) (screenWidthPixels * 0.15);

        scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
        scrollView.setFillViewport(true);

        if (darkMode) {
            scrollView.setBackgroundColor(Color.BLACK);
        } else {
            scrollView.setBackgroundColor(Color.rgb(245, 245, 245));
        }

        scrollView.setClipToPadding(false);

        // On screens wider than 900 dp the content is shifted right by 15% of the width.
        // contentPanel is narrowed by twice that amount to match.
        if (screenWidth > 900) {
            scrollView.setPadding(sidePadding, 0, 0, 0);
        }

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        gridContainer = new LinearLayout(this);
        gridContainer.setOrientation(LinearLayout.HORIZONTAL);

        if (darkMode) {
            gridContainer.setBackgroundColor(Color.rgb(10, 10, 10));
        } else {
            gridContainer.setBackgroundColor(Color.WHITE);
        }

        nameColumn = new LinearLayout(this);
        nameColumn.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            nameColumn.setBackgroundColor(Color.rgb(10, 10, 10));
        } else {
            nameColumn.setBackgroundColor(Color.WHITE);
        }

        headerScrollView = new ObservableHorizontalScrollView(this);

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        int rowPadding = padding * 2;
        headerRow.setPadding(0, rowPadding, 0, rowPadding);
        headerScrollView.addView(headerRow);

        bodyScrollView = new ObservableHorizontalScrollView(this);
        bodyScrollView.setFillViewport(true);

        gridColumn = new LinearLayout(this);
        gridColumn.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            gridColumn.setBackgroundColor(Color.rgb(10, 10, 10));
        } else {
            gridColumn.setBackgroundColor(Color.WHITE);
        }

        bodyScrollView.addView(gridColumn);
        gridContainer.addView(nameColumn);
        gridContainer.addView(bodyScrollView);
        scrollView.addView(gridContainer);

        // Keep the header row and the grid scrolled to the same position
        headerScrollView.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
                bodyScrollView.scrollTo(x, y);
            }
        });

        bodyScrollView.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
                headerScrollView.scrollTo(x, y);
            }
        });

        contentPanel = new LinearLayout(this);
        contentPanel.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            contentPanel.setBackgroundColor(Color.BLACK);
        } else {
            contentPanel.setBackgroundColor(Color.WHITE);
        }

        TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentPanel);

        if (screenWidth > 900) {
            contentPanel.setElevation(5.0f);
            contentPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPixels - sidePadding * 2, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        loadSettings();

        Calendar cal = Calendar.getInstance();
        calendarYear = cal.get(Calendar.YEAR);
        cal.get(Calendar.MONTH);
        int calendarCellCount = 5;
        calendarDay = cal.get(Calendar.DAY_OF_MONTH);

        currentYear = prefs.getInt("currentYear", 0);

        int rowCellWidth;

        if (screenWidth < 450) {
            rowCellWidth = (int) (density * 47.0F);
        } else {
            rowCellWidth = (int) (density * 53.0F);
        }

        LinearLayout.LayoutParams rowCellParams = new LinearLayout.LayoutParams(
                rowCellWidth,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        rowCellParams.gravity = Gravity.CENTER;

        LinearLayout randButton = new LinearLayout(this);
        randButton.setGravity(Gravity.CENTER);
        randButton.setLayoutParams(rowCellParams);
        randButton.setClickable(true);

        if (screenWidth < 450) {
            randButton.setPadding(0, 0, 0, 0);
        } else {
            randButton.setPadding(0, 0, padding * 5, 0);
        }
        randButton.setBackgroundResource(backgroundValue.resourceId);
        randButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                calledCount = 0;
                absentCount = 0;

                // Only the newest attendance column is checked; its index is assessmentCount - 1.
                // P, TU and TE count as present and can be called. D counts as absent. Every mark
                // for rows 0..studentCount-1 in that column must be non-null, because equals is
                // called on it.
                if (assessmentCount > 0) {

                    for (int m = 0; m < studentCount; m++) {
                        if (attendanceMarks[m][assessmentCount - 1].equals("P") || attendanceMarks[m][assessmentCount - 1].equals("TU") || attendanceMarks[m][assessmentCount - 1].equals("TE")) {
                            calledCount++;
                        }

                        if (attendanceMarks[m][assessmentCount - 1].equals("D")) {
                            absentCount++;
                        }
                    }
                }

                if (studentCount > 0) {
                    // With no attendance columns yet, nobody can be marked absent, so a student is
                    // picked without the presence check.
                    if (assessmentCount == 0) {

                        // callOneTime chooses between the two pickers, pickRandomStudent and
                        // callRandomStudent.
                        if (callOneTime) {
                            pickRandomStudent();
                        } else {
                            callRandomStudent();
                        }
                    } else {

                        // calledCount of 0 means no one in the newest column is present, so there
                        // is no one to pick.
                        if (calledCount == 0) {
                            showToast(getString(R.string.AllStudentsAbsent));
                        } else {
                            if (callOneTime) {
                                pickRandomStudent();
                            } else {
                                callRandomStudent();
                            }
                        }
                    }
                } else {
                    showToast(getString(R.string.noStudentAdddedMessage));
                }
            }
        });

        randButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                //Confirm reset
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(getString(R.string.ResetCalledList))
                        .setMessage(getString(R.string.ResetCalledListMessage))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.Cancel), new TeacherAideNoOpListener(TeacherAidePro.this))
                        .setPositiveButton(getString(R.string.ResetTitle), new MarkAllAvailableListener(TeacherAidePro.this));

                builder.create().show();

                return true;
            }
        });

        logoImage = new ImageView(this);
        logoImage.setImageResource(R.drawable.vector_dice);

        if (darkMode) {
            logoImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            logoImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        randButton.addView(logoImage);

        int sessionWidth;

        if (screenWidth > 460) {
            calendarCellCount = 7;
            sessionWidth = (int) (density * 140.0F);
        } else if (screenWidth > 400) {
            sessionWidth = (int) (density * 120.0F);
            calendarCellCount = 6;
        } else {
            if (screenWidth > 350) {
                sessionWidth = (int) (density * 120.0F);
            } else {
                sessionWidth = (int) (density * 90.0F);
            }
        }

        // The name column gets whatever width is left after the fixed day cells and the session
        // button. For example, at 1600 px and density 2.0 the screen is 800 dp wide. That gives
        // rowCellWidth 106, 7 cells = 742 and sessionWidth 280, so 1600 - 742 - 280 = 578. Because
        // the screen is wider than 450 px, 6 * padding (60) is subtracted, leaving 518.
        int mainWidth = screenWidthPixels - (rowCellWidth * calendarCellCount) - sessionWidth;

        if (screenWidthPixels > 450) {
            mainWidth = mainWidth - (padding * 6);
        }

        TextView textLabel = new TextView(this);

        textLabel.setText(" ");
        textLabel.setWidth(mainWidth);

        LinearLayout chartButton = new LinearLayout(this);
        chartButton.setOrientation(LinearLayout.VERTICAL);
        chartButton.setClickable(true);
        chartButton.setGravity(Gravity.START);
        chartButton.setLayoutParams(new LinearLayout.LayoutParams(sessionWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        chartButton.setPadding(padding, 0, 0, 0);
        chartButton.setBackgroundResource(backgroundValue.resourceId);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                boolean hasStudents = hasSavedStudents();
                boolean hasPeriodStructure = hasDataForPeriod(currentYear);

                if (!hasStudents && !hasPeriodStructure) {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.YearAndTermSubscriptionAlert));
                } else {

                    updateCaptionColors();
                    boolean showYears = hasSavedStudents();
                    boolean showTerms = hasDataForPeriod(currentYear);
                    final Dialog dialog = new Dialog(TeacherAidePro.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);

                    int dialogPadding = (int) (density * 5.0F);

                    LinearLayout linearLayout = new LinearLayout(TeacherAidePro.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    if (darkMode) {
                        linearLayout.setBackgroundColor(Color.rgb(50, 50, 50));
                    } else {
                        linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
                    }

                    linearLayout.setPadding(dialogPadding * 2, dialogPadding, dialogPadding, dialogPadding * 2);

                    LinearLayout layoutYears = new LinearLayout(TeacherAidePro.this);
                    layoutYears.setPadding(dialogPadding * 2, 0, dialogPadding, dialogPadding * 3);
                    layoutYears.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout layoutYears2 = new LinearLayout(TeacherAidePro.this);
                    layoutYears2.setPadding(dialogPadding * 2, 0, dialogPadding, dialogPadding * 3);
                    layoutYears2.setOrientation(LinearLayout.HORIZONTAL);

                    int textViewWidth = (int) (140.0F * density);

                    int row1Height = (int) (density * 50.0F);

                    LinearLayout titleLayout = new LinearLayout(TeacherAidePro.this);
                    titleLayout.setOrientation(LinearLayout.HORIZONTAL);
                    titleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, row1Height, titleLayout);
                    titleLayout.setPadding(dialogPadding * 3, dialogPadding, dialogPadding, dialogPadding);

                    TextView titleText = new TextView(TeacherAidePro.this);
                    titleText.setPadding(dialogPadding * 3, 0, 0, 0);
                    titleText.setText(getString(R.string.ChangeYear) + "     ");

                    if (darkMode) {
                        titleText.setTextColor(Color.rgb(230, 230, 230));
                    } else {
                        titleText.setTextColor(Color.rgb(40, 40, 40));
                    }

                    titleText.setTextSize(18);
                    titleLayout.addView(titleText);

                    TextView[] txtYear = new TextView[3];

                    txtYear[0] = new TextView(TeacherAidePro.this);
                    txtYear[0].setWidth(textViewWidth);
                    txtYear[0].setPadding(dialogPadding * 2, dialogPadding, 0, dialogPadding);
                    txtYear[0].setTextSize(16);

                    if (darkMode) {
                        txtYear[0].setTextColor(Color.rgb(180, 180, 180));
                    } else {
                        txtYear[0].setTextColor(Color.rgb(80, 80, 80));
                    }

                    txtYear[0].setSingleLine(true);
                    txtYear[0].setText(yearNames[0]);
                    txtYear[0].setBackgroundResource(backgroundValue.resourceId);
                    txtYear[0].setOnClickListener(new ResetYearListener(TeacherAidePro.this, dialog));

                    txtYear[1] = new TextView(TeacherAidePro.this);
                    txtYear[1].setWidth(textViewWidth);
                    txtYear[1].setPadding(dialogPadding * 2, dialogPadding, 0, dialogPadding);
                    txtYear[1].setTextSize(16);

                    if (darkMode) {
                        txtYear[1].setTextColor(Color.rgb(180, 180, 180));
                    } else {
                        txtYear[1].setTextColor(Color.rgb(80, 80, 80));
                    }

                    txtYear[1].setSingleLine(true);
                    txtYear[1].setText(yearNames[1]);
                    txtYear[1].setBackgroundResource(backgroundValue.resourceId);
                    txtYear[1].setOnClickListener(new ProDialogConfirmListener(TeacherAidePro.this, dialog));

                    txtYear[2] = new TextView(TeacherAidePro.this);
                    txtYear[2].setWidth(textViewWidth);
                    txtYear[2].setPadding(dialogPadding * 2, dialogPadding, 0, dialogPadding);
                    txtYear[2].setTextSize(16);

                    if (darkMode) {
                        txtYear[2].setTextColor(Color.rgb(180, 180, 180));
                    } else {
                        txtYear[2].setTextColor(Color.rgb(80, 80, 80));
                    }

                    txtYear[2].setSingleLine(true);
                    txtYear[2].setText(yearNames[2]);
                    txtYear[2].setBackgroundResource(backgroundValue.resourceId);
                    txtYear[2].setOnClickListener(new TeacherAideYearChangeListener(TeacherAidePro.this, dialog));

                    // currentYear selects one of the three year views, so it must be 0, 1 or 2.
                    // Otherwise this indexing throws.
                    if (darkMode) {
                        txtYear[currentYear].setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        txtYear[currentYear].setTextColor(getColor(R.color.ToolBarColor));
                    }

                    txtYear[currentYear].setTypeface(null, Typeface.BOLD);
                    txtYear[currentYear].setTextSize(19);

                    layoutYears.addView(txtYear[0]);
                    layoutYears.addView(txtYear[1]);
                    layoutYears2.addView(txtYear[2]);

                    // The year section appears only when saved students exist, and the term
                    // section only when the current year has period data. If only one of them
                    // holds, the dialog shows just that section.
                    if (showYears) {
                        linearLayout.addView(titleLayout);
                        linearLayout.addView(layoutYears);
                        linearLayout.addView(layoutYears2);
                    }

                    if (showTerms) {
                        int termWidth = (int) (density * 140.0F);
                        LinearLayout layoutTerms = new LinearLayout(TeacherAidePro.this);
                        layoutTerms.setOrientation(LinearLayout.HORIZONTAL);
                        layoutTerms.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        layoutTerms.setPadding(dialogPadding * 3, dialogPadding * 2, dialogPadding, dialogPadding);

                        layoutTerms.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row1Height));

                        TextView termText = new TextView(TeacherAidePro.this);
                        termText.setText(getString(R.string.ChangeTerm));

                        if (darkMode) {
                            termText.setTextColor(Color.rgb(230, 230, 230));
                        } else {
                            termText.setTextColor(Color.rgb(40, 40, 40));
                        }

                        termText.setPadding(dialogPadding * 3, dialogPadding, dialogPadding * 3, dialogPadding);
                        termText.setTextSize(18);

                        ImageView settingsImage = new ImageView(TeacherAidePro.this);
                        settingsImage.setPadding(padding * 2, padding, padding * 2, padding);
                        settingsImage.setImageResource(R.drawable.vector_settings);
                        settingsImage.setBackgroundResource(backgroundValue.resourceId);

                        if (darkMode) {
                            settingsImage.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                        } else {
                            settingsImage.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                        }

                        settingsImage.setOnClickListener(new TeacherAideOpenTermNamesListener(TeacherAidePro.this, dialog));

                        layoutTerms.addView(termText);
                        layoutTerms.addView(settingsImage);

                        linearLayout.addView(layoutTerms);

                        LinearLayout[] markingPeriodLayout = new LinearLayout[3];
                        TextView[] txtMP = new TextView[6];

                        for (int i = 0; i < 6; i++) {
                            txtMP[i] = new TextView(TeacherAidePro.this);
                            txtMP[i].setWidth(termWidth);
                            if (darkMode) {
                                txtMP[i].setTextColor(Color.rgb(180, 180, 180));
                            } else {
                                txtMP[i].setTextColor(Color.rgb(80, 80, 80));
                            }
                            txtMP[i].setPadding(dialogPadding * 2, dialogPadding, 0, dialogPadding);
                            txtMP[i].setTextSize(16);
                            // Stored names encode commas as "*!" because the stored lists are
                            // comma-separated. The comma is restored here only for display.
                            txtMP[i].setText(termNames[i].replace("*!", ","));
                            txtMP[i].setBackgroundResource(backgroundValue.resourceId);
                            txtMP[i].setOnClickListener(new ClassroomSwitchListener(TeacherAidePro.this, i, dialog));
                        }

                        // Two terms per row
                        for (int i = 0; i < 3; i++) {

                            markingPeriodLayout[i] = new LinearLayout(TeacherAidePro.this);
                            markingPeriodLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                            markingPeriodLayout[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                            // Row i holds term i and term i + 3, so the left column shows terms 0
                            // to 2 and the right column shows terms 3 to 5.
                            markingPeriodLayout[i].addView(txtMP[i]);
                            markingPeriodLayout[i].addView(txtMP[i + 3]);
                            linearLayout.addView(markingPeriodLayout[i]);
                        }

                        // currentTerm indexes the six term views and must be in the range 0 to 5.
                        if (darkMode) {
                            txtMP[currentTerm].setTextColor(getColor(R.color.ToolBarColorDark));
                        } else {
                            txtMP[currentTerm].setTextColor(getColor(R.color.ToolBarColor));
                        }

                        txtMP[currentTerm].setTypeface(null, Typeface.BOLD);
                        txtMP[currentTerm].setTextSize(18);
                    }

                    dialog.setContentView(linearLayout);
                    dialog.show();
                }
            }
        });

        int computedTermWidth;

        if (screenWidth > 460) {
            computedTermWidth = (int) (density * 140.0F);
        } else {
            computedTermWidth = (int) (density * 120.0F);
        }

        nameLabel = new TextView(this);
        nameLabel.setPadding(padding * 2, 0, padding, 0);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameLabel.setMinWidth(computedTermWidth);

        if (darkMode) {
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        bottomInfoText = new TextView(this);
        bottomInfoText.setPadding(padding * 3, 0, padding, 0);
        bottomInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bottomInfoText.setSingleLine(true);
        bottomInfoText.setMinWidth(computedTermWidth);

        if (darkMode) {
            bottomInfoText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            bottomInfoText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        chartButton.addView(nameLabel);
        chartButton.addView(bottomInfoText);

        if (!deviceType.equals("ltablet")) {
            deviceType.equals("mtablet");
        }

        ImageView sortIcon = new ImageView(this);
        sortIcon.setImageDrawable(getDrawable(R.drawable.vector_sort));

        if (darkMode) {
            sortIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            sortIcon.setColorFilter(Color.rgb(60, 60, 60), PorterDuff.Mode.MULTIPLY);
        }

        classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.VERTICAL);
        classroomLayout = new LinearLayout(this);
        classroomLayout.setOrientation(LinearLayout.HORIZONTAL);
        classroomLayout.setGravity(Gravity.CENTER);
        classroomLayout.setClickable(true);
        classroomLayout.setBackgroundResource(backgroundValue.resourceId);
        classroomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();
                showSortMenu(classroomLayout);
            }
        });

        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setPadding(padding, 0, padding, 0);

        centerPanel = new LinearLayout(this);
        centerPanel.setOrientation(LinearLayout.HORIZONTAL);
        centerPanel.setGravity(Gravity.CENTER);
        centerPanel.setClickable(true);
        centerPanel.setBackgroundResource(backgroundValue.resourceId);

        attendanceColumn = new LinearLayout(this);
        attendanceColumn.setOrientation(LinearLayout.VERTICAL);
        attendanceColumn.setGravity(Gravity.CENTER);

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout2.setGravity(Gravity.CENTER);

        classLayout.addView(classroomLayout);
        classroomLayout.addView(sortIcon);

        importStudentsButton = new Button(this);
        importStudentsButton.setText(getString(R.string.ImportStudentsFromPreviousTerm).toUpperCase());
        importStudentsButton.setTextSize(14);
        importStudentsButton.setTypeface(null, Typeface.BOLD);
        if (darkMode) {
            importStudentsButton.setTextColor(Color.rgb(180, 180, 180));
        } else {
            importStudentsButton.setTextColor(Color.rgb(60, 60, 60));
        }

        importStudentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.ImportFromPreviousTermMessage))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.Import), new CopyClassDataListener(TeacherAidePro.this))
                        .setNegativeButton(getString(R.string.Dismiss), new ReviewPromptNoOpListener(TeacherAidePro.this));
                builder.create().show();
            }
        });

        bottomLogo = new ImageView(this);
        bottomLogo.setImageResource(R.drawable.vector_gallery);

        if (darkMode) {
            bottomLogo.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            bottomLogo.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
        }

        centerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                Intent i = new Intent(TeacherAidePro.this, StudentPhotos.class);
                i.putExtra("currentYear", currentYear);
                i.putExtra("currentMP", currentTerm);
                i.putExtra("currentPeriod", currentClass);
                i.putExtra("scale", density);
                i.putExtra("deviceType", deviceType);
                i.putExtra("darkMode", darkMode);
                i.putExtra("className", classNames[currentClass].replace("*!", ","));
                startActivity(i);
            }
        });

        centerPanel.addView(bottomLogo);
        buttonLayout.addView(centerPanel);
        attendanceColumn.addView(contentLayout2);

        bottomSpacerLayout = new LinearLayout(this);
        bottomSpacerLayout.setGravity(Gravity.BOTTOM);

        headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setClickable(true);
        contentLayout.setBackgroundResource(backgroundValue.resourceId);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step to the next column
                if ((attendanceMode && assessmentCount > 1) || (!attendanceMode && assignmentCount2 > 1)) {
                    if (attendanceMode) {
                        // Stepping stops at the last column rather than wrapping around. The outer
                        // check skips any refresh when there is only one column.
                        if (selectedIndex < assessmentCount - 1) {
                            selectedIndex++;
                        }
                    } else {
                        if (selectedAssignmentIndex < assignmentCount2 - 1) {
                            selectedAssignmentIndex++;
                        }
                    }

                    refreshLayout();
                }
            }
        });

        headerLayout2 = new LinearLayout(this);
        headerLayout2.setOrientation(LinearLayout.VERTICAL);
        headerLayout2.setGravity(Gravity.CENTER);
        headerLayout2.setClickable(true);
        headerLayout2.setBackgroundResource(backgroundValue.resourceId);
        headerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step to the previous column
                if ((attendanceMode && assessmentCount > 1) || (!attendanceMode && assignmentCount2 > 1)) {
                    if (attendanceMode) {
                        // Stepping backward stops at column 0.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                    } else {
                        if (selectedAssignmentIndex > 0) {
                            selectedAssignmentIndex--;
                        }
                    }

                    refreshLayout();
                }
            }
        });

        nextIcon = new ImageView(this);
        nextIcon.setImageResource(R.drawable.vector_next);
        nextIcon.setPadding(padding, 0, padding, 0);

        if (darkMode) {
            nextIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            nextIcon.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
        }

        previousIcon = new ImageView(this);
        previousIcon.setImageResource(R.drawable.vector_previous);
        previousIcon.setPadding(padding, 0, padding, 0);

        if (darkMode) {
            previousIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            previousIcon.setColorFilter(Color.rgb(49, 49, 49), PorterDuff.Mode.MULTIPLY);
        }

        contentLayout.addView(nextIcon);
        headerLayout2.addView(previousIcon);

        llTop.addView(bottomSpacerLayout);
        llTop.addView(headerScrollView);

        sidePanel = new LinearLayout(this);
        TextBuilders.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, sidePanel);
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        sidePanel.setGravity(Gravity.START);

        if (darkMode) {
            sidePanel.setBackgroundColor(Color.BLACK);
        } else {
            sidePanel.setBackgroundColor(Color.rgb(240, 240, 240));
        }

        sidePanel.setElevation(10.0f);

        // Restores the last mode chosen with the bottom bar buttons. The default of true means a
        // fresh install opens in attendance mode.
        attendanceMode = prefs.getBoolean("UIStatus", true);

        int studentLabelTextSize = baseTextSize - 1;

        // Builds the reusable row views once. Only the first 200 rows are created, so the 201st
        // slot of each view array stays null.
        for (int i = 0; i < 200; i++) {

            listRows[i] = new LinearLayout(this);
            listRows[i].setOrientation(LinearLayout.HORIZONTAL);
            listRows[i].setGravity(Gravity.CENTER_VERTICAL);
            listRows[i].setBackgroundResource(R.drawable.vector_round_bordered_button);

            studentNameViews[i] = new TextView(this);
            studentNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            studentNameViews[i].setPadding(4, 0, padding, 0);
            studentNameViews[i].setSingleLine(true);
            studentNameViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            if (darkMode) {
                studentNameViews[i].setTextColor(Color.rgb(240, 240, 240));
            } else {
                studentNameViews[i].setTextColor(Color.rgb(60, 60, 60));
            }

            studentNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, studentLabelTextSize);
            studentNameViews[i].setEllipsize(TextUtils.TruncateAt.END);

            firstNameViews[i] = new TextView(this);
            firstNameViews[i].setPadding(padding, 0, 0, 0);
            firstNameViews[i].setSingleLine(true);
            firstNameViews[i].setGravity(Gravity.END);

            if (darkMode) {
                firstNameViews[i].setTextColor(Color.rgb(200, 200, 200));
            } else {
                firstNameViews[i].setTextColor(Color.rgb(100, 100, 100));
            }

            firstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, studentLabelTextSize - 3);
            firstNameViews[i].setEllipsize(TextUtils.TruncateAt.END);

            lastNameViews[i] = new TextView(this);
            lastNameViews[i].setPadding(padding * 2, 0, 0, 0);
            lastNameViews[i].setSingleLine(true);
            lastNameViews[i].setGravity(Gravity.START);

            if (darkMode) {
                lastNameViews[i].setTextColor(Color.rgb(220, 220, 220));
            } else {
                lastNameViews[i].setTextColor(Color.rgb(70, 70, 70));
            }

            lastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, studentLabelTextSize - 3);
            lastNameViews[i].setEllipsize(TextUtils.TruncateAt.END);

            calendarContainers[i] = new LinearLayout(this);
            calendarContainers[i].setOrientation(LinearLayout.VERTICAL);
            // Name blocks are tagged 2000 + row. This range must not overlap the 1000 range used
            // by cells or the 3000 range used by report icons.
            calendarContainers[i].setTag(Integer.valueOf(i + 2000));
            calendarContainers[i].setOnClickListener(studentClickListener2);
            calendarContainers[i].setClickable(true);
            calendarContainers[i].setBackgroundResource(backgroundValue.resourceId);
            calendarContainers[i].addView(studentNameViews[i]);

            LinearLayout namePrn = new LinearLayout(this);
            namePrn.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout nameWrap = new LinearLayout(this);
            nameWrap.setOrientation(LinearLayout.VERTICAL);
            nameWrap.addView(lastNameViews[i]);
            nameWrap.addView(firstNameViews[i]);

            photoContainers[i] = new LinearLayout(this);
            photoContainers[i].setOrientation(LinearLayout.VERTICAL);
            photoContainers[i].setPadding(padding, 0, padding, 0);

            cellFrames[i] = new FrameLayout(this);
            // Cells are tagged 1000 + row so cellClickListener2 can recover the row index.
            cellFrames[i].setTag(Integer.valueOf(i + 1000));
            cellFrames[i].setOnClickListener(cellClickListener2);

            photoViews[i] = new ImageView(this);

            cellLabels[i] = new TextView(this);
            cellLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + 2);
            cellLabels[i].setTextColor(Color.WHITE);
            cellLabels[i].setGravity(Gravity.CENTER);
            cellLabels[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            cellFrames[i].addView(photoViews[i]);
            cellFrames[i].addView(cellLabels[i]);

            photoContainers[i].addView(cellFrames[i]);

            cellIcons[i] = new ImageView(this);
            cellIcons[i].setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            // Each row view gets a tag from its own range so a shared listener can tell which view
            // was tapped and recover the row: cells use 1000 + row, name blocks use 2000 + row and
            // report icons use 3000 + row. For example, row 7's report icon carries 3007, and
            // headerClickListener subtracts 3000 to get 7 back. These offsets must match the ones
            // the listeners subtract.
            cellIcons[i].setTag(Integer.valueOf(i + 3000));
            cellIcons[i].setClickable(true);
            cellIcons[i].setBackgroundResource(backgroundValue.resourceId);
            cellIcons[i].setImageDrawable(getDrawable(R.drawable.vector_report));

            if (darkMode) {
                cellIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                cellIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }

            cellIcons[i].setOnClickListener(headerClickListener);

            namePrn.addView(nameWrap);
            namePrn.addView(cellIcons[i]);

            calendarContainers[i].addView(namePrn);

            panelLayouts[i] = new LinearLayout(this);
            panelLayouts[i].setGravity(Gravity.CENTER);

            // On wider screens the panel lays out its children side by side; on narrower ones it
            // stacks them.
            if (screenWidth > 500) {
                panelLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            } else {
                panelLayouts[i].setOrientation(LinearLayout.VERTICAL);
            }
        }

        classNameLabel = new TextView(this);
        classNameLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        classNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        if (darkMode) {
            classNameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classNameLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        classNameLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        classSubtitleText = new TextView(this);
        classSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        if (darkMode) {
            classSubtitleText.setTextColor(ContextCompat.getColor(this, R.color.LightGrey));
        } else {
            classSubtitleText.setTextColor(ContextCompat.getColor(this, R.color.DarkGrey));
        }

        classSubtitleText.setGravity(Gravity.CENTER_HORIZONTAL);

        final LinearLayout classButton = new LinearLayout(this);
        classButton.setOrientation(LinearLayout.VERTICAL);
        classButton.setGravity(Gravity.CENTER);
        classButton.setClickable(true);
        classButton.setBackgroundResource(backgroundValue.resourceId);

        if (deviceType.equals("phone")) {
            // On phones the class button takes a quarter of the screen width; on tablets it takes
            // a sixth.
            classButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            classButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPixels / 6, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClassPopup(classButton);
            }
        });

        classButton.addView(classNameLabel);
        classButton.addView(classSubtitleText);

        int buttonMargin = (int) (density * 2.0F);

        new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ).setMargins(buttonMargin, 0, buttonMargin, 0);

        LinearLayout.LayoutParams buttonParam2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                3.0f
        );

        LinearLayout.LayoutParams buttonParam3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                4f
        );

        bottomBarRow = (LinearLayout) findViewById(R.id.llUIRow);

        if (darkMode) {
            bottomBarRow.setBackgroundColor(Color.BLACK);
        } else {
            bottomBarRow.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        bottomBarRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomBarRow.setGravity(Gravity.CENTER_VERTICAL);

        bottomBarRow.addView(chartButton, buttonParam3);
        bottomBarRow.addView(classButton, buttonParam2);
        bottomBarRow.addView(randButton, buttonParam3);

        if (screenWidth > 900) {
            // On very wide screens the bottom row is inset by a sixth of the width on each side.
            bottomBarRow.setPadding(screenWidthPixels / 6, 0, screenWidthPixels / 6, padding / 2);
        } else {
            bottomBarRow.setPadding(0, 0, 0, padding);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final Drawable icon = toolbar.getOverflowIcon();
        if (icon != null) {
            if (darkMode) {
                DrawableCompat.setTint(icon.mutate(), Color.WHITE);
            } else {
                DrawableCompat.setTint(icon.mutate(), Color.DKGRAY);
            }

            toolbar.setOverflowIcon(icon);
        }

        int currentapiVersion = Build.VERSION.SDK_INT;

        if (!darkMode) {
            // 8192 is the value of SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which makes the status bar
            // icons dark on the light toolbar color. The light navigation bar flag exists only
            // from API 26 (O) onward.
            getWindow().getDecorView().setSystemUiVisibility(8192);

            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            if (currentapiVersion >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();

            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.VERTICAL);

        if (darkMode) {
            headerView.setBackgroundColor(Color.BLACK);
        } else {
            headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        headerView.setPadding(0, 0, 0, padding);
        headerView.setElevation(10.0f);

        LinearLayout dividerLayout = (LinearLayout) findViewById(R.id.llDivider);

        if (darkMode) {
            dividerLayout.setBackgroundColor(Color.rgb(120, 120, 120));
        } else {
            dividerLayout.setBackgroundColor(Color.rgb(235, 235, 235));
        }

        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Fire off an intent to check if a TTS engine is installed
        try {
            // Asks the system whether text-to-speech data is installed. Request code 1200
            // identifies the reply. Devices without a handler for this intent throw, and that is
            // ignored, so the app runs without speech.
            startActivityForResult(checkIntent, 1200);
        } catch (ActivityNotFoundException ignored) {
        }

        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);
        addStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            addStudentRow.setPadding(padding, padding, padding * 5, padding * 6);
        } else {
            addStudentRow.setPadding(padding, padding, padding * 3, padding * 3);
        }

        addStudentRow.setClipToPadding(false);
        addStudentRow.setClipChildren(false);

        addButton = new FloatingActionButton(this);

        Drawable addDrawable = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            addDrawable.setColorFilter(Color.rgb(240, 240, 240), PorterDuff.Mode.MULTIPLY);
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            addDrawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        addButton.setImageDrawable(addDrawable);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppLicense();
            }
        });

        addStudentText = new TextView(this);
        addStudentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addStudentText.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));

        if (darkMode) {
            addStudentText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            addStudentText.setTextColor(Color.rgb(30, 30, 30));
        }

        addStudentText.setPadding(padding, padding, padding, padding);
        addStudentText.setClickable(false);

        addStudentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppLicense();
            }
        });

        TextView spacer = new TextView(this);
        spacer.setText("");
        spacer.setPadding(0, 0, padding * 5, 0);

        addStudentRow.addView(addStudentText);
        addStudentRow.addView(spacer);
        addStudentRow.addView(addButton);

        LinearLayout innerLayout2 = new LinearLayout(this);
        innerLayout2.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout2.setGravity(Gravity.END | Gravity.BOTTOM);
        innerLayout2.addView(addStudentRow);
        innerLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        floatingButtonsContainer = (LinearLayout) findViewById(R.id.llFloatingButton);
        floatingButtonsContainer.setOrientation(LinearLayout.VERTICAL);
        floatingButtonsContainer.setGravity(Gravity.END | Gravity.BOTTOM);

        floatingButtonsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatingMenuOpen) {
                    refreshFabState();
                }
            }
        });

        // The container does not take taps by itself. Taps on it only close an open FAB menu once
        // it has been made clickable elsewhere.
        floatingButtonsContainer.setClickable(false);

        classroomPanel = new LinearLayout(this);
        classroomPanel.setOrientation(LinearLayout.HORIZONTAL);
        classroomPanel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            classroomPanel.setPadding(padding, 0, padding * 6, padding * 3);
        } else {
            classroomPanel.setPadding(padding, 0, padding * 4, padding * 3);
        }

        classroomPanel.setClipToPadding(false);
        classroomPanel.setClipChildren(false);

        classroomPanel.setClickable(false);
        classroomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                refreshFabState();

                if (isNetworkAvailable()) {

                    classroomTaskMode = "importAssignment";
                    // The imported assignment will go into the next free column, which is
                    // assignmentCount2. That slot's classroom id is cleared first. Because the
                    // column arrays hold 200 entries, assignmentCount2 has to be below 200 here.
                    pendingAssignmentIndex = assignmentCount2;
                    assignmentClassroomIds[pendingAssignmentIndex] = "";

                    // Without a linked course the course list is loaded first
                    if (assignmentDescriptions2[currentClass].equals("")) {
                        courseCount = 0;
                        // The "hi" argument and the two nulls are passed through unchanged to the
                        // task.
                        new LoadCoursesTask().execute(new String[]{"hi", null, null});
                    } else {
                        selectedCourseId = assignmentDescriptions2[currentClass];
                        new LoadAssignmentsTask().execute(new String[]{"hi", null, null});
                    }

                } else {
                    showToast("No network connection available.");
                }
            }
        });

        importAssignmentContainer = new LinearLayout(this);
        importAssignmentContainer.setOrientation(LinearLayout.HORIZONTAL);
        importAssignmentContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        importAssignmentContainer.addView(classroomPanel);

        FloatingActionButton importAssignmentFab = new FloatingActionButton(this);

        importAssignmentFab.setSize(FloatingActionButton.SIZE_MINI);

        Drawable importAssignmentsDrawable = getDrawable(R.drawable.vector_assignment);

        if (darkMode) {
            importAssignmentsDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            importAssignmentFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            importAssignmentsDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            importAssignmentFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }

        importAssignmentFab.setImageDrawable(importAssignmentsDrawable);
        importAssignmentFab.setClickable(false);

        importAssignmentText = new TextView(this);
        importAssignmentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        importAssignmentText.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));

        if (darkMode) {
            importAssignmentText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            importAssignmentText.setTextColor(Color.rgb(30, 30, 30));
        }

        importAssignmentText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        importAssignmentText.setText(getString(R.string.ImportGoogleClassroomAssignment));
        importAssignmentText.setPadding(padding, padding, padding, padding);

        TextView spacer2 = new TextView(this);
        spacer2.setText("");
        spacer2.setPadding(0, 0, padding * 6, 0);

        classroomPanel.addView(importAssignmentText);
        classroomPanel.addView(spacer2);
        classroomPanel.addView(importAssignmentFab);

        manageStudentsPanel = new LinearLayout(this);
        manageStudentsPanel.setOrientation(LinearLayout.HORIZONTAL);
        manageStudentsPanel.setGravity(Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            manageStudentsPanel.setPadding(padding, 0, padding * 6, padding * 3);
        } else {
            manageStudentsPanel.setPadding(padding, 0, padding * 4, padding * 3);
        }

        manageStudentsPanel.setClipToPadding(false);
        manageStudentsPanel.setClipChildren(false);
        manageStudentsPanel.setClickable(false);
        manageStudentsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();

                refreshFabState();

                // Manage Students opens after a 50 ms delay, so the menus closed above get to
                // close first.
                new Handler().postDelayed(new OpenStudentListRunnable(TeacherAidePro.this), 50L);
            }
        });

        manageStudentsContainer = new LinearLayout(this);
        manageStudentsContainer.setOrientation(LinearLayout.HORIZONTAL);
        manageStudentsContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        manageStudentsContainer.addView(manageStudentsPanel);

        FloatingActionButton manageStudentsFab = new FloatingActionButton(this);

        Drawable manageStudentsDrawable = getDrawable(R.drawable.vector_add_student);

        if (darkMode) {
            manageStudentsDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            manageStudentsFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        } else {
            manageStudentsDrawable.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            manageStudentsFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }

        manageStudentsFab.setImageDrawable(manageStudentsDrawable);
        manageStudentsFab.setSize(FloatingActionButton.SIZE_MINI);
        manageStudentsFab.setClickable(false);

        manageStudentsText = new TextView(this);
        manageStudentsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        manageStudentsText.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));

        if (darkMode) {
            manageStudentsText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            manageStudentsText.setTextColor(Color.rgb(30, 30, 30));
        }

        manageStudentsText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        manageStudentsText.setText(getString(R.string.ManageStudents));
        manageStudentsText.setPadding(padding, padding, padding, padding);

        TextView spacer3 = new TextView(this);
        spacer3.setText("");
        spacer3.setPadding(0, 0, padding * 6, 0);

        manageStudentsPanel.addView(manageStudentsText);
        manageStudentsPanel.addView(spacer3);
        manageStudentsPanel.addView(manageStudentsFab);

        floatingButtonsContainer.addView(importAssignmentContainer);
        floatingButtonsContainer.addView(manageStudentsContainer);
        floatingButtonsContainer.addView(innerLayout2);

        // The mini FAB rows start hidden. INVISIBLE, unlike GONE, keeps their space in the layout,
        // so the add button does not move when they appear.
        addStudentText.setVisibility(View.GONE);
        manageStudentsContainer.setVisibility(View.INVISIBLE);
        importAssignmentContainer.setVisibility(View.INVISIBLE);

        actionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The action mode title shows how many students are flagged, so the count is
                // refreshed before the title is set.
                countFlagged();
                mode.setTitle("" + selectedCount);
                mode.getMenuInflater().inflate(R.menu.menu_actionmode_student, menu);
                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem moveUp = menu.findItem(R.id.MoveUp);
                MenuItem moveDown = menu.findItem(R.id.MoveDown);
                MenuItem message = menu.findItem(R.id.Message);
                MenuItem report = menu.findItem(R.id.ProgressReport);
                MenuItem messageSMS = menu.findItem(R.id.SendSMS);

                if (!hasTelephony) messageSMS.setVisible(false);

                // Moving a student and opening a report act on one student, so those items are
                // hidden when more than one is selected.
                if (selectedCount > 1) {
                    moveUp.setVisible(false);
                    moveDown.setVisible(false);
                    report.setVisible(false);
                    message.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    moveUp.setVisible(true);
                    moveDown.setVisible(true);
                    // On screens wider than 350 dp the report item stays hidden in the action bar;
                    // on narrower ones it is shown there.
                    if (screenWidth > 350) {
                        report.setVisible(false);
                    } else {
                        report.setVisible(true);
                    }
                    message.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    moveUp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    moveDown.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    report.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    if (deviceType.equals("mtablet") || deviceType.equals("ltablet"))
                        message.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

                return true;
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                String studentList = " ,";

                switch (item.getItemId()) {

                    case R.id.SendSMS:
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(TeacherAidePro.this);

                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setType("text/plain");

                        String recipients = "";

                        // Only flagged students with a non-blank phone number are included.
                        // Non-digit characters are removed, and the numbers are joined with ";"
                        // into a single smsto: address.
                        for (int z = 0; z < studentCount; z++) {
                            if (studentFlags[z] && !studentNotes[z].trim().equals("")) {
                                if (!recipients.equals("")) {
                                    recipients = TextBuilders.concat(recipients, ";");
                                }

                                recipients = TextBuilders.newBuilderWith(recipients).append(studentNotes[z].replaceAll("[\\D]", "")).toString();
                            }
                        }

                        sendIntent.setData(Uri.parse("smsto:" + recipients));

                        // When a default SMS app is known, the intent is sent straight to it.
                        // Otherwise the system resolves the intent itself.
                        if (defaultSmsPackageName != null) {
                            sendIntent.setPackage(defaultSmsPackageName);
                        }

                        startActivity(sendIntent);

                        return true;

                    case R.id.SendEmail:

                        sendEmail("CC");
                        return true;

                    case R.id.SendEmailBCC:

                        sendEmail("BCC");
                        return true;

                    case R.id.MoveDown:

                        // Moving down swaps the name, id and status of a row with the row below.
                        // The whole list is then rewritten to the class's "classStudentNames" key
                        // in order: first name, last name, id and status for each student, with a
                        // leading " ," and a trailing " ". Only these four fields move with the
                        // student.
                        if (selectedRow < studentCount - 1) {
                            String firstSwap = firstNames[selectedRow + 1];
                            String lastSwap = lastNames[selectedRow + 1];
                            String idSwap = studentIds[selectedRow + 1];
                            String statusSwap = studentStatuses[selectedRow + 1];

                            firstNames[selectedRow + 1] = firstNames[selectedRow];
                            lastNames[selectedRow + 1] = lastNames[selectedRow];
                            studentIds[selectedRow + 1] = studentIds[selectedRow];
                            studentStatuses[selectedRow + 1] = studentStatuses[selectedRow];

                            firstNames[selectedRow] = firstSwap;
                            lastNames[selectedRow] = lastSwap;
                            studentIds[selectedRow] = idSwap;
                            studentStatuses[selectedRow] = statusSwap;

                            for (int i5 = 0; i5 < studentCount; i5++) {
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), firstNames[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), lastNames[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), studentIds[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), studentStatuses[i5], ",");
                            }

                            studentList = TextBuilders.concat(studentList, " ");

                            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, studentList);
                            prefsEditor.commit();

                            // After saving, the class is reloaded from preferences so the
                            // in-memory arrays match what was just written. The state is then
                            // persisted and the grid redrawn.
                            loadClassData();
                            refreshStudentList();
                            refreshLayout();
                        } else {
                            showToast(getString(R.string.LastStudentWarning));
                        }

                        // Move the selection highlight along with the student
                        if (selectedRow < studentCount - 1) {
                            studentFlags[selectedRow] = false;

                            listRows[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);
                            listPanels[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);

                            loadPhoto(selectedRow);

                            selectedRow++;

                            studentFlags[selectedRow] = true;

                            if (darkMode) {
                                listRows[selectedRow].setBackgroundColor(Color.rgb(80, 80, 80));
                                listPanels[selectedRow].setBackgroundColor(Color.rgb(80, 80, 80));
                            } else {
                                listRows[selectedRow].setBackgroundColor(Color.rgb(227, 236, 254));
                                listPanels[selectedRow].setBackgroundColor(Color.rgb(227, 236, 254));
                            }

                            cellLabels[selectedRow].setText("");

                            // Draws a check mark on a solid square so the selected row shows a
                            // rounded check instead of the photo. The mark is inset 10 dp on each
                            // side of a checkIconSize-square bitmap.
                            Bitmap bitmap = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
                            int padUpT = (int) (density * 10.0F);
                            Drawable d = getDrawable(R.drawable.vector_check);
                            Canvas canvas = new Canvas(bitmap);

                            if (darkMode) {
                                canvas.drawColor(getColor(R.color.ToolBarColorDark));
                            } else {
                                canvas.drawColor(Color.rgb(23, 90, 226));
                            }

                            d.setBounds(padUpT, padUpT, checkIconSize - padUpT, checkIconSize - padUpT);
                            d.draw(canvas);

                            RoundedBitmapDrawable dr = TextBuilders.createRoundedDrawable(getResources(), bitmap, true);

                            TeacherAidePro.crossFadeImage(getApplicationContext(), photoViews[selectedRow], dr);
                        }

                        // Returning false keeps the action mode open, so the same student can be
                        // moved again.
                        return false;

                    case R.id.MoveUp:
                        // Moving up mirrors moving down. Row 0 cannot move up, and the user gets a
                        // dialog instead.
                        if (selectedRow > 0) {
                            String firstSwap = firstNames[selectedRow - 1];
                            String lastSwap = lastNames[selectedRow - 1];
                            String idSwap = studentIds[selectedRow - 1];
                            String statusSwap = studentStatuses[selectedRow - 1];

                            firstNames[selectedRow - 1] = firstNames[selectedRow];
                            lastNames[selectedRow - 1] = lastNames[selectedRow];
                            studentIds[selectedRow - 1] = studentIds[selectedRow];
                            studentStatuses[selectedRow - 1] = studentStatuses[selectedRow];

                            firstNames[selectedRow] = firstSwap;
                            lastNames[selectedRow] = lastSwap;
                            studentIds[selectedRow] = idSwap;
                            studentStatuses[selectedRow] = statusSwap;

                            for (int i5 = 0; i5 < studentCount; i5++) {
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), firstNames[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), lastNames[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), studentIds[i5], ",");
                                studentList = TextBuilders.appendPair(TextBuilders.newBuilderWith(studentList), studentStatuses[i5], ",");
                            }

                            studentList = TextBuilders.concat(studentList, " ");

                            TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, studentList);
                            prefsEditor.commit();

                            loadClassData();
                            refreshStudentList();
                            refreshLayout();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.FirstStudentWarning));
                        }

                        // Move the selection highlight along with the student
                        if (selectedRow > 0) {
                            studentFlags[selectedRow] = false;

                            listRows[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);
                            listPanels[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);

                            loadPhoto(selectedRow);

                            selectedRow--;

                            studentFlags[selectedRow] = true;

                            if (darkMode) {
                                listRows[selectedRow].setBackgroundColor(Color.rgb(80, 80, 80));
                                listPanels[selectedRow].setBackgroundColor(Color.rgb(80, 80, 80));
                            } else {
                                listRows[selectedRow].setBackgroundColor(Color.rgb(227, 236, 254));
                                listPanels[selectedRow].setBackgroundColor(Color.rgb(227, 236, 254));
                            }

                            cellLabels[selectedRow].setText("");

                            Bitmap bitmap = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
                            int padUpT = (int) (density * 10.0F);
                            Drawable d = getDrawable(R.drawable.vector_check);
                            Canvas canvas = new Canvas(bitmap);

                            if (darkMode) {
                                canvas.drawColor(getColor(R.color.ToolBarColorDark));
                            } else {
                                canvas.drawColor(Color.rgb(23, 90, 226));
                            }

                            d.setBounds(padUpT, padUpT, checkIconSize - padUpT, checkIconSize - padUpT);
                            d.draw(canvas);

                            RoundedBitmapDrawable dr = TextBuilders.createRoundedDrawable(getResources(), bitmap, true);

                            TeacherAidePro.crossFadeImage(getApplicationContext(), photoViews[selectedRow], dr);
                        }

                        return false;

                    case R.id.ProgressReport:

                        openProgressReport(selectedRow);

                        // Action picked, so close the CAB
                        actionMode.finish();
                        return true;

                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // Every student row's flag and highlight are reset, and the selection count
                // returns to zero so the next action mode starts empty. Clearing actionMode marks
                // the mode as closed.
                for (int i = 0; i < studentCount; i++) {
                    studentFlags[i] = false;
                    listRows[i].setBackgroundResource(R.drawable.vector_round_bordered_button);
                    listPanels[i].setBackgroundResource(R.drawable.vector_round_bordered_button);
                    loadPhoto(i);
                }

                selectedCount = 0;

                actionMode = null;

                if (autoSort)
                    updateRowBackgrounds();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // tts is only set once speech has been set up, so it may still be null here. Stopping and
        // shutting it down releases the engine before the activity goes away.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        // The device locale is tried first. If its data is missing or unsupported, US English is
        // used. Any exception along the way also falls back to US English, and a failure of that
        // fallback is ignored.
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);

                } else {
                    //This will set language to the device default language.
                    tts.setLanguage(tts.getDefaultVoice().getLocale());

                }

            } catch (Exception e) {
                //If it fails at all, just try to set language to US.
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception ignored) {
                }
            }
        }
    }
	public LinearLayout hintOverlay;
	public float density=0;
	public int baseTextSize=0;
	public int screenHeightPixels=0;
	public int screenWidthPixels=0;
	public int bubbleRows=0;
	public boolean enableSound = false;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.AtRisk:
			// The subscription gate only applies when both the year and the term index are
			// non-zero; a non-premium user on year 0 or term 0 reaches the report without the
			// alert.
			if(!isPremium && currentYear!=0 && currentTerm != 0){
				showSubscriptionAlert(getString(R.string.PDFAtRiskSubscriptionAlert));
			} else {
				Intent AtRiskIntent = new Intent(TeacherAidePro.this, AtRiskStudents.class);                    	
				AtRiskIntent.putExtra("scale", density);
				AtRiskIntent.putExtra("deviceType", deviceType);
				AtRiskIntent.putExtra("currentYear",currentYear);
				AtRiskIntent.putExtra("currentTerm",currentTerm);
				AtRiskIntent.putExtra("darkMode",darkMode);
				if(attendanceMode){
					AtRiskIntent.putExtra("mode","Attendance");
				} else {
					AtRiskIntent.putExtra("mode", "Grades");
				}
				startActivity(AtRiskIntent);
			}
      	break;
		case R.id.Categories:
			Intent categoriesIntent = new Intent(TeacherAidePro.this, CategoriesAndWeightingNew.class);
			categoriesIntent.putExtra("currentYear",currentYear);
            // This screen takes the term as "currentMP" and the class as "currentPeriod", not the
            // "currentTerm"/"currentClass" keys most other screens use; keep each key matched to
            // what its target reads.
            categoriesIntent.putExtra("currentMP",currentTerm);
            categoriesIntent.putExtra("currentPeriod",currentClass);
            categoriesIntent.putExtra("scale", density);
        	categoriesIntent.putExtra("deviceType", deviceType);
        	categoriesIntent.putExtra("darkMode",darkMode);
        	startActivity(categoriesIntent);
        break;
	    case R.id.Charts:
	    	// Current data is saved before the charts screen opens, so that screen reads what is
	    	// on this screen now and not the last stored state.
	    	saveAttendance();
	    	Intent chartIntent = new Intent(TeacherAidePro.this, Charts.class);
	    	chartIntent.putExtra("scale", density);
	    	chartIntent.putExtra("deviceType", deviceType);
	    	chartIntent.putExtra("market", market);
	    	chartIntent.putExtra("currentYear",currentYear);
	    	chartIntent.putExtra("currentTerm",currentTerm);
	    	chartIntent.putExtra("currentClass",currentClass);
	    	if(attendanceMode){
				chartIntent.putExtra("mode","Attendance");
			} else {
				chartIntent.putExtra("mode", "Assignments");
			}
	    	chartIntent.putExtra("darkMode",darkMode);
	    	startActivity(chartIntent);
	    	break;
	    case R.id.CombineTermGrades:
	    	// Unlike the other gated items, this gate ignores the term, so any non-zero year
	    	// blocks a non-premium user whatever term is selected.
	    	if(!isPremium && currentYear!=0){
				showSubscriptionAlert(getString(R.string.CombineTermSubscriptionMessage));
			} else{
				Intent CombineTermIntent = new Intent(TeacherAidePro.this, CombineTermGrades.class);
				CombineTermIntent.putExtra("currentYear", currentYear);
				CombineTermIntent.putExtra("currentTerm",currentTerm);
				CombineTermIntent.putExtra("currentPeriod",currentClass);
				CombineTermIntent.putExtra("classIdInt", classId);
				CombineTermIntent.putExtra("scale", density);
        		CombineTermIntent.putExtra("deviceType", deviceType);
        		CombineTermIntent.putExtra("darkMode",darkMode);
        		startActivity(CombineTermIntent);
	    	}
	    	break;
	    case R.id.ClassMessaging:
	    		Intent chooseStudentIntent = new Intent(TeacherAidePro.this, BulkMessaging.class);
        		chooseStudentIntent.putExtra("periodNum",20);
        		chooseStudentIntent.putExtra("scale", density);
        		chooseStudentIntent.putExtra("deviceType", deviceType);
				chooseStudentIntent.putExtra("currentYear", currentYear);
				chooseStudentIntent.putExtra("currentTerm", currentTerm);
				chooseStudentIntent.putExtra("currentClass", currentClass);
				chooseStudentIntent.putExtra("darkMode",darkMode);
				startActivity(chooseStudentIntent);
	    	break;
		case R.id.ClassNotes:
			calendarOptionsPopup(findViewById(R.id.ClassOptions));
			break;
		case R.id.DarkMode:
			if(darkMode){
				prefsEditor.putBoolean("darkMode", false);
			}else{
				prefsEditor.putBoolean("darkMode", true);
			}
			// commit() writes synchronously, so the stored flag is in place before the activity is
			// finished and restarted below.
			prefsEditor.commit();
			// restart the activity so the new theme is applied
			Intent restartIntent = getIntent();
			finish();
			startActivity(restartIntent);
		break;
	    case R.id.CSVExport:
			if(!isPremium && currentYear!=0 && currentTerm!=0){
	    			showSubscriptionAlert(getString(R.string.PDFCSVSubscriptionAlert));
	    		} else{
	    			Intent CSVExportIntent = new Intent(TeacherAidePro.this, SettingsCSVExport.class);                    	
	    			CSVExportIntent.putExtra("scale", density);
	    			CSVExportIntent.putExtra("deviceType", deviceType);
                    CSVExportIntent.putExtra("market", market);
                    CSVExportIntent.putExtra("currentYear",currentYear);
                    CSVExportIntent.putExtra("currentTerm",currentTerm);
                    CSVExportIntent.putExtra("darkMode", darkMode);
                    startActivity(CSVExportIntent);
	    		}
        break;
	    case R.id.EmailDeveloper:
	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor-mail.example"});
	    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	    	emailIntent.setType("plain/text");
	    	startActivity(emailIntent);
	    	break;
	    case R.id.GeneralSettings:
	    		Intent settingsIntent = new Intent(TeacherAidePro.this,Settings2.class);                    	
	    		settingsIntent.putExtra("scale", density);
	    		settingsIntent.putExtra("deviceType", deviceType);
	    		settingsIntent.putExtra("market", market);
				settingsIntent.putExtra("currentYear",currentYear);
				settingsIntent.putExtra("currentTerm",currentTerm);
				settingsIntent.putExtra("darkMode", darkMode);
				startActivity(settingsIntent);
	    		break;
		case R.id.GradingOptions:
			// Here the extra keys carry an "Int" suffix ("currentYearInt" and so on), unlike the
			// other screens.
			Intent intent = new Intent(this, GradeScale.class);                    	
			intent.putExtra("scale", density);
			intent.putExtra("deviceType", deviceType);
			intent.putExtra("currentYearInt", currentYear);
			intent.putExtra("currentTermInt", currentTerm);
			intent.putExtra("currentClassInt", currentClass);
			intent.putExtra("darkMode",darkMode);
			startActivity(intent);
	    		break;
	    case R.id.ManageStudents:
	    		Intent studentListIntent = new Intent(this, ManageStudentList.class);
				studentListIntent.putExtra("currentYear",currentYear);
				studentListIntent.putExtra("currentTerm",currentTerm);
				studentListIntent.putExtra("currentClass",currentClass);
	    		studentListIntent.putExtra("deviceType", deviceType);
				// yearNames has 3 entries and classNames has 20, so currentYear must stay within
				// 0..2 and currentClass within 0..19, or these lookups throw. A null class name
				// would throw at equals.
				studentListIntent.putExtra("yearName", yearNames[currentYear]);
				studentListIntent.putExtra("market", market);
				studentListIntent.putExtra("darkMode",darkMode);
				// An empty class name falls back to a numbered label, counted from 1: currentClass
				// 0 shows as "Period 1".
				if(classNames[currentClass].equals("")){
					studentListIntent.putExtra("className",(getString(R.string.Period)+ " " + (currentClass+1)));
	    		} else {
					// Stored class names encode commas as "*!"; they are turned back into commas
					// for display.
					studentListIntent.putExtra("className", classNames[currentClass].replace("*!", ",")); 
				} 
				startActivity(studentListIntent);
	    		break;
	    case R.id.OtherApps:
	    		Intent otherAppsIntent = new Intent(TeacherAidePro.this, OtherApps.class);
				otherAppsIntent.putExtra("market", market);
	    		otherAppsIntent.putExtra("deviceType", deviceType);
	    		otherAppsIntent.putExtra("darkMode",darkMode);
	    		startActivity(otherAppsIntent);
	    		break;
	    case R.id.PDFReports:
	    	// The save runs before the premium check, so current data is written even when the
	    	// subscription alert is shown and no report opens.
	    	saveAttendance();
	    	if(!isPremium && currentYear!=0 && currentTerm!=0){
	    		showSubscriptionAlert(getString(R.string.PDFDetailedReportSubscriptionAlert));
	    	} else{
	    		Intent PDFIntent = new Intent(TeacherAidePro.this,PDFTextReports.class);
	    		PDFIntent.putExtra("currentPeriod",currentClass);
	    		PDFIntent.putExtra("currentMP",currentTerm);
	    		PDFIntent.putExtra("currentYear",currentYear);
	    		PDFIntent.putExtra("studentNumber",studentCount);
	    		PDFIntent.putExtra("scale", density);
	    		PDFIntent.putExtra("deviceType", deviceType);
	    		PDFIntent.putExtra("darkMode",darkMode);
	    		startActivity(PDFIntent);
	    	}
        break;
	    case R.id.RateApp:
	    	String rateAppString = "";
	    	// Any market other than "Google" or "SS" falls through to the Amazon store link.
	    	if(market.equals("Google")){
	    		rateAppString = "market://details?id=com.apps.ips.teacheraidepro3";
	    	} else if(market.equals("SS")){
	    		rateAppString = "samsungapps://ProductDetail/com.apps.ips.teacheraidepro3";
	    	} else {
	    		rateAppString = "amzn://apps/android?p=com.apps.ips.teacheraidepro3";
	    	}
			Uri rateURI=Uri.parse(rateAppString);
			Intent rateAppIntent=new Intent(Intent.ACTION_VIEW,rateURI);
			startActivity(rateAppIntent);
        break;
	    case R.id.RequestFeature:
	    	Uri requestURI=Uri.parse("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform");
			Intent requestFeatureIntent=new Intent(Intent.ACTION_VIEW,requestURI);
			startActivity(requestFeatureIntent);
        break;
		case R.id.SearchStudents:
			Intent searchIntent = new Intent(TeacherAidePro.this, BrowseStudents.class);
			searchIntent.putExtra("currentYear",currentYear);
			searchIntent.putExtra("deviceType", deviceType);
			searchIntent.putExtra("yearName", yearNames[currentYear]);
			searchIntent.putExtra("darkMode",darkMode);
			startActivity(searchIntent);

		break;
	    case R.id.Share:
	    	Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
	    	shareAppIntent.setType("text/plain");
	    	String shareBody = getString(R.string.ShareAppBody);
	    	// The shared graphic is read from the app's external files directory and exposed
	    	// through the package's ".provider" FileProvider authority. The file must exist there
	    	// and be covered by that provider's paths, or getUriForFile throws.
	    	File getFile = new File(getExternalFilesDir(null), "sharegraphic.jpg");
            Uri shareURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", getFile);
	    	// For a market value that matches none of these, shareBody keeps the default Google
	    	// text set above.
	    	if(TeacherAidePro.this.market.equals("Google")) {
				shareBody = getString(R.string.ShareAppBody);
			} else if(TeacherAidePro.this.market.equals("Amazon")) {
				shareBody = getString(R.string.ShareAppBodyAmazon);
			} else if(TeacherAidePro.this.market.equals("SS")) {
				shareBody=getString(R.string.ShareAppBodySS)+
					"http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=YOUR_CONTENT_ID";
			}
			shareAppIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
	    	shareAppIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Uri myURI = Uri.fromFile(getFile);
            shareAppIntent.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(shareAppIntent, getString(R.string.ShareViaText)));
        break;
	case R.id.TipsOverlay:
		// enableSound doubles as an "overlay is showing" flag. Once set, choosing this item again
		// does nothing until something clears it, which stops a second overlay being stacked on
		// the first.
		if(!enableSound) {
			int textSize;
			int whiteColor = 0xFFFFFFFF;
			if(deviceType.equals("phone")) {
				textSize = 13;
			} else {
				textSize = 16;
			}
			int currentColor = getColor(R.color.TipScreenColor);
			if(darkMode) {
				currentColor = Color.parseColor("#CC5E5E5E");
			}
			enableSound = true;
			LinearLayout.LayoutParams hintOverlayForLL;
			hintOverlayForLL = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// left edge of the highlighted column
			int columnAlign = photosWidth + (int) (density * 130.0f);
			int leftInset;
			// While data is not loading, the bubbleRows inset shifts the highlighted column right
			// and widens the row 5 and row 6 left spacers. While loading, the inset is 0.
			if (!isLoading) {
				leftInset = bubbleRows;
				columnAlign += leftInset;
			} else {
				leftInset = 0;
			}
			hintOverlay = new LinearLayout(this);
			hintOverlay.setOrientation(LinearLayout.VERTICAL);
			// Tapping anywhere on the overlay goes to this listener, which is given this activity.
			hintOverlay.setOnClickListener(new TeacherAideBannerHideListener(this));
			int topOfTop = (int) (density * 60);
			LinearLayout topTopRow = new LinearLayout(this); 
			topTopRow.setOrientation(LinearLayout.HORIZONTAL); 							// ROW 1
			topTopRow.setGravity(Gravity.BOTTOM | Gravity.START);
			LinearLayout topBar = new LinearLayout(this); 							
			topBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams topBarLP = new LinearLayout.LayoutParams(
					screenWidthPixels - (int) (density * 80),
					topOfTop);
			topBar.setLayoutParams(topBarLP);
			ImageView topImage = new ImageView(this);
			topImage.setImageResource(R.drawable.hints_circle2);
			// MULTIPLY tints the circle image with the overlay colour so it blends with the
			// surrounding bars.
			topImage.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout histRow = new LinearLayout(this); 							
			histRow.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams histRowLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			histRow.setLayoutParams(histRowLP);
			topTopRow.addView(topBar);
			topTopRow.addView(topImage);
			topTopRow.addView(histRow);
			LinearLayout topRow = new LinearLayout(this); 								// ROW 2
			LinearLayout.LayoutParams topRowLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (density * 35));
			topRow.setLayoutParams(topRowLP);
			topRow.setOrientation(LinearLayout.HORIZONTAL);
			topRow.setGravity(Gravity.END);
			topRow.setBackgroundColor(currentColor);
			TextView topTitle = new TextView(this);
			topTitle.setTextSize(baseTextSize);
			topTitle.setGravity(Gravity.END);
			topTitle.setTextColor(whiteColor);
			topTitle.setText(getString(R.string.ManageStudents));
			topRow.addView(topTitle);
			int liveChatRowHeight = (int) (density * 55);
			LinearLayout topTopGap = new LinearLayout(this); 
			topTopGap.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams topTopGapLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					liveChatRowHeight);
			topTopGap.setLayoutParams(topTopGapLP);
			LinearLayout bubbleRowOne = new LinearLayout(this); 						// ROW 3
			bubbleRowOne.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout rowOneLeftBar = new LinearLayout(this); 						
			rowOneLeftBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams rowOneLeftBarLP = new LinearLayout.LayoutParams(
					columnAlign,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rowOneLeftBar.setLayoutParams(rowOneLeftBarLP);	
			ImageView bubbleImageOne = new ImageView(this);								
			bubbleImageOne.setImageResource(R.drawable.hints_circle2);
			bubbleImageOne.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout rowOneMinusLeft = new LinearLayout(this); 				
			rowOneMinusLeft.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams rowOneMinusLeftLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rowOneMinusLeft.setLayoutParams(rowOneMinusLeftLP);
			bubbleRowOne.addView(rowOneLeftBar);
			bubbleRowOne.addView(bubbleImageOne);
			bubbleRowOne.addView(rowOneMinusLeft);
			int mapRowHeight = (int) (density * 40);
			LinearLayout map = new LinearLayout(this);									// ROW 4
			map.setOrientation(LinearLayout.HORIZONTAL);
			map.setBackgroundColor(currentColor);
			LinearLayout gapLeftBar = new LinearLayout(this); 								
			LinearLayout.LayoutParams gapLeftBarLP = new LinearLayout.LayoutParams(
					columnAlign,
					LinearLayout.LayoutParams.MATCH_PARENT);
			gapLeftBar.setLayoutParams(gapLeftBarLP);
			TextView gapMapButtons = new TextView(this);
			gapMapButtons.setWidth((int) (density * 180));
			gapMapButtons.setHeight(mapRowHeight);
			gapMapButtons.setTextSize(baseTextSize);
			gapMapButtons.setGravity(Gravity.CENTER);
			gapMapButtons.setTextColor(whiteColor);
			if(attendanceMode) {
				gapMapButtons.setText(getString(R.string.AttendanceOptionsText));
			} else {
				gapMapButtons.setText(getString(R.string.AssignmentOptionsText));
			}
			LinearLayout rightGap = new LinearLayout(this); 
			rightGap.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			map.addView(gapLeftBar);
			map.addView(gapMapButtons);
			map.addView(rightGap);
			LinearLayout row4 = new LinearLayout(this); 		
			row4.setOrientation(LinearLayout.HORIZONTAL); 								// ROW 5
			int nonBubbleWidth = (int) (density * 5);
			LinearLayout row4Left = new LinearLayout(this); 	
			row4Left.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4LeftLp = new LinearLayout.LayoutParams(
					nonBubbleWidth + leftInset,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4Left.setLayoutParams(row4LeftLp);										
			ImageView row4BubbleLeft = new ImageView(this);
			row4BubbleLeft.setImageResource(R.drawable.hints_circle2);
			row4BubbleLeft.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			int bubbleWidth = (int) (density * 80);
			LinearLayout row4BubbleBar = new LinearLayout(this); 							
			row4BubbleBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4BubbleLP = new LinearLayout.LayoutParams(
					bubbleWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4BubbleBar.setLayoutParams(row4BubbleLP);
			ImageView row4BubbleMid = new ImageView(this);
			row4BubbleMid.setImageResource(R.drawable.hints_circle2);
			row4BubbleMid.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			// row4BubbleRight is configured but never added to row4; only the left and middle
			// circles appear in this row.
			ImageView row4BubbleRight = new ImageView(this);
			row4BubbleRight.setImageResource(R.drawable.hints_circle2);
			row4BubbleRight.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout row4BubbleRightBar = new LinearLayout(this); 
			row4BubbleRightBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4BubbleMinusLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4BubbleRightBar.setLayoutParams(row4BubbleMinusLP);		
			row4.addView(row4Left);
			row4.addView(row4BubbleLeft);
			row4.addView(row4BubbleBar);
			row4.addView(row4BubbleMid);
			row4.addView(row4BubbleRightBar);
			// STUDENT OPTIONS AND DETAILS TEXT
			LinearLayout txtContainer = new LinearLayout(this);							// ROW 6
			txtContainer.setHorizontalGravity(Gravity.NO_GRAVITY);
			txtContainer.setBackgroundColor(currentColor);
			int studentOptionsText = (int) (density * 100);
			TextView tvRowLeft = new TextView(this);							
			tvRowLeft.setWidth(leftInset);
			TextView tvRowCat = new TextView(this);
			tvRowCat.setText(getString(R.string.HintsStudentOptions));
			float textSizeDp = textSize;
			tvRowCat.setTextSize(textSizeDp);
			tvRowCat.setTextColor(whiteColor);
			tvRowCat.setGravity(Gravity.START);
			tvRowCat.setWidth(studentOptionsText);
			tvRowCat.setPadding(padding,0,0,0);
			TextView tvRowName = new TextView(this);							
			tvRowName.setText(getString(R.string.StudentDetails));
			tvRowName.setTextSize(textSizeDp);
			tvRowName.setTextColor(whiteColor);
			tvRowName.setGravity(Gravity.START);
			tvRowName.setPadding(padding,0,0,0);
			tvRowName.setWidth(photosWidth);
			txtContainer.addView(tvRowLeft);
			txtContainer.addView(tvRowCat);
			txtContainer.addView(tvRowName);

			// fills the rest of the screen height above the bottom row
			LinearLayout homeScreenContainer = new LinearLayout(this);						
			homeScreenContainer.setOrientation(LinearLayout.VERTICAL);
			homeScreenContainer.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(screenHeightPixels
							- 37.0f * density * 4.0f
							- liveChatRowHeight
							- (20.0f * density * 3.0f + 40.0f * density * 2.0f)
							- density * 50.0f)
			);
			homeScreenContainer.setLayoutParams(containerLP);
			homeScreenContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout videoTitleRow = new LinearLayout(this);
			videoTitleRow.setGravity(Gravity.CENTER);
			TextView videoTitleText = new TextView(this);
			videoTitleText.setText(getString(R.string.YouTubeTutorials));
			videoTitleText.setTextSize(22);
			videoTitleText.setTextColor(whiteColor);
			videoTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
			videoTitleText.setTypeface(null, Typeface.BOLD);
			videoTitleText.setPadding(0, (padding * 4), 0, 0);
			videoTitleText.setOnClickListener(new TutorialVideosClickListener(this));
			videoTitleRow.addView(videoTitleText);
			homeScreenContainer.addView(videoTitleRow);
			ImageView imageLeft = new ImageView(this);
			imageLeft.setImageResource(R.drawable.hints_circle2);
			imageLeft.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			imageLeft.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout newEditContainer = new LinearLayout(this);
			newEditContainer.setOrientation(LinearLayout.HORIZONTAL);
			// The spacer takes the screenWidthPixels width minus the 170 dp label, so the label sits
			// flush right. e.g. density 3.0 leaves screenWidthPixels - 510 px for the spacer.
			int newBarWidth = (int) (screenWidthPixels - (density * 170));
			LinearLayout.LayoutParams newEditContainerLP;
			newEditContainerLP = new LinearLayout.LayoutParams(
			newBarWidth,
			LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout newEditSpace2 = new LinearLayout(this);
			newEditSpace2.setBackgroundColor(currentColor);
			newEditSpace2.setLayoutParams(newEditContainerLP);
			TextView newEditTextView = new TextView(this);
			if(attendanceMode) {
				newEditTextView.setText(getString(R.string.NewAttendance));
			} else {
				newEditTextView.setText(getString(R.string.NewAssignment));
			}
			newEditTextView.setTextSize(16);
			newEditTextView.setWidth((int) (density * 170));
			newEditTextView.setGravity(Gravity.START);
			newEditTextView.setBackgroundColor(currentColor);
			newEditTextView.setTextColor(whiteColor);
			newEditContainer.addView(newEditSpace2);
			newEditContainer.addView(newEditTextView);

			LinearLayout disclaimerGap3 = new LinearLayout(this);
			disclaimerGap3.setBackgroundColor(currentColor);
			disclaimerGap3.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Rows are added top to bottom in this order, and each row's height sets where the
			// circles fall. Reordering or resizing one row shifts every row below it.
			hintOverlay.addView(topTopRow);
			hintOverlay.addView(topRow);
			hintOverlay.addView(topTopGap);
			hintOverlay.addView(bubbleRowOne);
			hintOverlay.addView(map);
			hintOverlay.addView(row4);
			hintOverlay.addView(txtContainer);
			hintOverlay.addView(homeScreenContainer);
			hintOverlay.addView(newEditContainer);
			hintOverlay.addView(disclaimerGap3);

			// addContentView lays the overlay on top of the existing content instead of replacing
			// it, so the screen stays visible through the circle gaps.
			TeacherAidePro.this.addContentView(hintOverlay, hintOverlayForLL);

		}
		break;
	    case R.id.WhatsNew:
	    		Intent aboutIntent = new Intent(TeacherAidePro.this,com.apps.ips.teacheraidepro3.WhatsNew.class);
	    		// The version code goes in as "firstRunNumber", which is the key the target screen
	    		// receives it under.
	    		aboutIntent.putExtra("firstRunNumber", currentVersionCode);
	    		aboutIntent.putExtra("deviceType", deviceType);
	    		aboutIntent.putExtra("scale", density);
	    		aboutIntent.putExtra("darkMode", darkMode);
				aboutIntent.putExtra("market",market); 
        		TeacherAidePro.this.startActivity(aboutIntent);     
			break;
		case R.id.Website:
			Uri uriUrl = Uri.parse("http://www.product-site.example");
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
        break;
		default:
		    break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	public int firstRun, pendingCount;
	public int[] extraSlots = new int[5];
	public int[] extraSlotValues = new int[5];
	public boolean biometricAuthenticated = false;


	@Override
	public void onPause()
	{
		super.onPause();
		// Whole minutes since the last automatic backup; integer division drops any partial
		// minute.
		long m = (System.currentTimeMillis() - lastBackupTimeMs)/(1000*60);
		// A backup runs at most once an hour while the app is only being paused, but always when
		// the activity is finishing.
		if (m > (60) || isFinishing())  //update backups every 60 minutes
		{
			String backupFolderName;

			// The timestamp is saved before the backup is written. A pause within the next 60
			// minutes is therefore skipped even if the write below does not complete.
			lastBackupTimeMs = System.currentTimeMillis();
			prefsEditor.putLong("lastBackupTimeMS", lastBackupTimeMs);
			prefsEditor.commit();

			PrefsWriter bm = new PrefsWriter();

			// The backup is named after the school year currently selected, so each year gets its
			// own series of files.
			String backup = yearNames[currentYear];
			// Characters that are not allowed in file names are replaced with '-'. For example,
			// "2021/22" becomes "2021-22".
			backupFolderName = backup.replaceAll("[\\\\/?:\"*><|]", "-");
			SimpleDateFormat month_name = new SimpleDateFormat("MMM", Locale.getDefault());
			Date now1 = new Date(System.currentTimeMillis());
			String month = month_name.format(now1);

			// The day of the month (calendarDay, set in onCreate) is zero-padded to two digits: 7 gives
			// "07", while 12 stays "12".
			String pad;
			if (calendarDay > 9)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(calendarDay).append("");
				pad = sb.toString();
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("0").append(calendarDay);
				pad = sb.toString();
			}

            StringBuilder sb = new StringBuilder();
            // This gives names such as "Autobackup_2021-22_2022-Jan-07.txt": the calendar year, the
            // locale's short month name and the padded day, so each day gets its own file.
            sb.append("Autobackup_").append(backupFolderName).append("_").append(calendarYear).append("-").append(month).append("-").append(pad).append(".txt");
			backupFileName = sb.toString();

			bm.createBackup(this, getExternalFilesDir(null) + "/AutoBackup/" + backupFileName , deviceType);

			// The settings backup is keyed only by the short weekday name. Each weekday's file is
			// overwritten a week later, so at most seven such files build up.
			SimpleDateFormat shortDay = new SimpleDateFormat("E", Locale.getDefault());
			String dayName = shortDay.format(now1);
            sb = new StringBuilder();
            sb.append("TAProSettingsAutobackup_").append(dayName).append(".txt");
			settingsBackupFileName = sb.toString();
			SettingsFileHandler sf = new SettingsFileHandler();
            sb = new StringBuilder();
            sb.append("/SettingsBackup/TAProSettingsAutobackup_").append(dayName).append(".txt");
			sf.exportSettings(this, getExternalFilesDir(null) + sb.toString(), deviceType);

			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// The cloud copies are only started when a network connection is active. The local
			// files above are written either way.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected)
			{
				// A null client means no Dropbox account is linked.
				if(dropboxClient != null)
				{
					new BackupTask().execute("hi",
							null, null);
				}
				// Drive upload runs only once an account has been chosen on the credential.
				if(driveCredential.getSelectedAccount() != null)
				{
                    new DriveBackupTask().execute("hi",
                            null, null);
				}
			}

		}

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The import entry is always hidden from this menu.
		MenuItem importMenuItem = menu.findItem(R.id.ImportV2);
		importMenuItem.setVisible(false);

		MenuItem classOptions = menu.findItem(R.id.ClassOptions);
		MenuItem tips = menu.findItem(R.id.TipsOverlay);
        Drawable info_icon = tips.getIcon();
        // MULTIPLY tints the icon toward the given colour. This first call is repeated below with
        // the colour that matches the theme.
        info_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		// On narrow screens the tips action moves into the overflow menu, leaving room for the
		// other actions.
		if(screenWidth < 350)
			tips.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItem search = menu.findItem(R.id.SearchStudents);
		MenuItem manage = menu.findItem(R.id.ManageStudents);
		MenuItem darkMode = menu.findItem(R.id.DarkMode);
		// The menu item shows the mode the user can switch to, not the current mode. Icons are
		// tinted white on dark backgrounds and dark grey otherwise.
		if(this.darkMode)
		{
			darkMode.setTitle(getString(R.string.LightMode));
            Drawable class_icon = classOptions.getIcon();
            class_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable info_icon2 = tips.getIcon();
            info_icon2.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable search_icon = search.getIcon();
            search_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable manage_icon = manage.getIcon();
			manage_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

		}
		else
		{
			darkMode.setTitle(getString(R.string.DarkMode));
            Drawable class_icon = classOptions.getIcon();
            class_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable info_icon2 = tips.getIcon();
            info_icon2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable search_icon = search.getIcon();
            search_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable manage_icon = manage.getIcon();
            manage_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		// Titles are only recoloured for non-premium users who are on something other than the
		// first year, term and class.
		if(isPremium || (currentClass == 0 && currentYear == 0 && currentTerm == 0))
		{
			//no special coloring
		}
		else
		{
			MenuItem combineTerms;
			// Combine term grades is only recoloured when a year other than the first is selected.
			if(currentYear != 0)
			{
				combineTerms = menu.findItem(R.id.CombineTermGrades);
				String raw = getString(R.string.MenuCombineTermGrades);
				SpannableString spanString = new SpannableString(raw);
				int color = getColor(R.color.UAColor);
				
				spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
				combineTerms.setTitle(spanString);
			}

			MenuItem pdfReports;
            {
                pdfReports = menu.findItem(R.id.PDFReports);
                String raw = getString(R.string.MenuPDFTextReports);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                pdfReports.setTitle(spanString);
            }

			MenuItem csv;
            {
                csv = menu.findItem(R.id.CSVExport);
                String raw = getString(R.string.ExportCSV);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                csv.setTitle(spanString);
            }

			MenuItem atRisk;
            {
                atRisk = menu.findItem(R.id.AtRisk);
                String raw = getString(R.string.AtRiskStudents);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                atRisk.setTitle(spanString);
            }

			MenuItem charts;

            charts = menu.findItem(R.id.Charts);
            String raw = getString(R.string.Charts);
            SpannableString spanString = new SpannableString(raw);
            int color = getColor(R.color.UAColor);
            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
            charts.setTitle(spanString);

		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{

		// Product data is not acted on here; failures are only logged.
		switch(response.getRequestStatus())
		{
			case SUCCESSFUL:

				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d("TeacherAide", "onProductDataResponse: failed, should retry request");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		Log.d("TeacherAide", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
		// Only a successful purchase is passed on. Failed, invalid-SKU and already-purchased
		// responses are ignored.
		switch (status)
		{
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				final UserData userData = response.getUserData();
				response.getRequestId().toString();
				handleSubscriptionReceipt(receipt, userData);
				break;
			case FAILED:
			case INVALID_SKU:
			case ALREADY_PURCHASED:
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		switch (response.getRequestStatus())
		{
			case SUCCESSFUL:
				Log.d("TeacherAide", "successful purchase updates");
				// Each returned receipt is handled with the user data from the same response.
				for (final Receipt receipt : response.getReceipts())
				{
					final UserData userData = response.getUserData();
					response.getRequestId().toString();
					handleSubscriptionReceipt(receipt, userData);
				}
				// Results come in pages. Passing false asks for the next page rather than
				// restarting from the beginning.
				if (response.hasMore())
				{
                    PurchasingService.getPurchaseUpdates(false);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d("TeacherAide", "not supported purchase updates");
				break;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the flag saved in onSaveInstanceState, so that recreating the activity, for
		// example on rotation, does not ask for biometrics again.
		if (savedInstanceState != null) 
		{
			biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");

        }
	}


	@Override
	public void onResume()
	{

		super.onResume();
		// The token is read again on every resume, so a link made in another screen takes effect
		// when returning here. An existing client is kept and not rebuilt.
		dropboxToken = prefs.getString("dropboxToken", null);

		if(dropboxToken != null && dropboxClient == null)
		{
			DbxRequestConfig config = CloudRoot.dropboxConfig("TeacherAidePro3");
			dropboxClient = new DbxClientV2(config, dropboxToken);
		}


		// firstRun holds the version code last recorded. A lower value means a fresh install,
		// where it is 0, or an upgrade. This block runs once, and firstRun is then set to
		// currentVersionCode below.
		if(firstRun < currentVersionCode)
		{
			// The installed companion apps decide which single promotion is posted. Rubric Scorer
			// comes first, then Class Planner, then the Facebook page.
			boolean classPlannerPro = false;
			try 
			{
			    getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
			    classPlannerPro = true;
			} 
			catch (PackageManager.NameNotFoundException ignored) 
			{

			}
			boolean rubricScorerPro = false;
			try 
			{
			    getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
			    rubricScorerPro = true;
			} 
			catch (PackageManager.NameNotFoundException ignored)
			{

			}
			
			// The notification channel and the promotions are only set up on Android O and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        CharSequence name = getString(R.string.ChannelName);
		        String description = getString(R.string.ChannelDescription);
		        int importance = NotificationManager.IMPORTANCE_LOW;
		        // The same channel id is passed to each builder below, so the channel must be
		        // created before any notification is posted.
		        NotificationChannel mChannel = new NotificationChannel("channel_updates", name, importance);
		        mChannel.setDescription(description);
		        notificationManager.createNotificationChannel(mChannel);
		        Intent launchIntent2;
		        PendingIntent pIntent2;
		        String uri;
		        if(!rubricScorerPro)
		        {
			        launchIntent2 = new Intent(Intent.ACTION_VIEW);
					// The store link depends on market. Any value that is not listed gives an
					// empty URI.
					if(market.equals("Google"))
					{
						uri = "market://details?id=com.apps.ips.rubricscorer2";
					}
					else if(market.equals("Amazon"))
					{
						uri = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
					}
					else if(market.equals("SS"))
					{
						uri = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2";
					}
					else
					{
						uri ="";
					}
		        	launchIntent2.setData(Uri.parse(uri));
		        	pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, "channel_updates");
		        	builder2.setSmallIcon(R.drawable.vector_import);
		        	builder2.setContentTitle(getString(R.string.RubricScorerApp));
		        	builder2.setContentText(getString(R.string.TryOutRubricScorer));
		        	builder2.setPriority(0);
		        	builder2.setContentIntent(pIntent2);
		        	builder2.setAutoCancel(true);

		        	NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(this);
		        	// Each promotion uses its own notification id (3976, 1342, 5476), so posting
		        	// one does not replace another.
		        	notificationManager2.notify(3976, builder2.build());
		        }
		        else if(!classPlannerPro)
		        {
			        launchIntent2 = new Intent(Intent.ACTION_VIEW);
					if(market.equals("Google"))
					{
						uri = "market://details?id=com.apps.ips.classplanner2";
					}
					else if(market.equals("Amazon"))
					{
						uri = "amzn://apps/android?p=com.apps.ips.classplanner2";
					}
					else if(market.equals("SS"))
					{
						uri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
					}
					else
					{
						uri ="";
					}
					launchIntent2.setData(Uri.parse(uri));
		        	pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, "channel_updates");
		        	builder2.setSmallIcon(R.drawable.vector_import);
		        	builder2.setContentTitle(getString(R.string.ClassPlannerApp));
		        	builder2.setContentText(getString(R.string.TryOutClassPlanner));
		        	builder2.setPriority(0);
		        	builder2.setContentIntent(pIntent2);
		        	builder2.setAutoCancel(true);

		        	NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(this);
		        	notificationManager2.notify(1342, builder2.build());
		        }
		        else
		        {
					launchIntent2 = new Intent(Intent.ACTION_VIEW);
					boolean facebookInstalled = false;
					try 
					{
					    getPackageManager().getApplicationInfo("com.facebook.katana", 0);
					    facebookInstalled = true;
					} 
					catch (PackageManager.NameNotFoundException ignored)
					{

					}
					// The Facebook app's own link is used when it is installed; otherwise the web
					// page opens.
					if(facebookInstalled)
					{
						launchIntent2.setData(Uri.parse("fb://page/100000000000000"));
					}
					else
					{
						launchIntent2.setData(Uri.parse("https://www.facebook.com/ExampleGradebookPage/"));
					}
					pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, "channel_updates");
		        	builder2.setSmallIcon(R.drawable.vector_facebook);
		        	builder2.setContentTitle(getString(R.string.OFaceBookNotificationTitle));
		        	builder2.setContentText(getString(R.string.OFaceBookNotificationMessage));
		        	builder2.setPriority(0);
		        	builder2.setContentIntent(pIntent2);
		        	builder2.setAutoCancel(true);

		        	NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(this);
		        	notificationManager2.notify(5476, builder2.build());
		        }
			}
			// Installs upgraded from a version below 81 restore purchases, on the Google market
			// only.
			if(firstRun < 81)
			{
				final GlobalVar globalVar = (GlobalVar)getApplicationContext();
                if(market.equals("Google"))
				{
					Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
						@Override
						public void onReceived(PurchaserInfo purchaserInfo) {
							// A missing Premium entitlement is treated the same as an inactive
							// one. Either way, premium is switched off and the lock icons are
							// refreshed.
							if(purchaserInfo.getEntitlements().get("Premium") != null)
							{
								if(purchaserInfo.getEntitlements().get("Premium").isActive())
								{
									globalVar.setPurchased(Boolean.TRUE);
									isPremium = true;
									updateLockIcons();
									updateCaptionColors();
								}
								else
								{
									globalVar.setPurchased(Boolean.FALSE);
									isPremium = false;
									updateLockIcons();
									updateCaptionColors();
								}
							}
							else
							{
								globalVar.setPurchased(Boolean.FALSE);
								isPremium = false;
								updateLockIcons();
								updateCaptionColors();
							}

						}

						@Override
						public void onError(PurchasesError error) {

						}
					});

				}


			}
			if(firstRun < 85)
			{
				// The Islamic date format falls back to western before Android O. This put is not
				// committed here; the commit in either branch below saves it.
				if(prefs.getString("dateDisplayFormat","western").equals("islamic") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
					prefsEditor.putString("dateDisplayFormat","western");
			}
			// A non-zero firstRun means an upgrade, which shows WhatsNew. Zero means a fresh
			// install, which gets the welcome dialog instead.
			if(firstRun > 0)
			{
				Intent intent = new Intent(this, WhatsNew.class);

				intent.putExtra("firstRunNumber", firstRun);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("scale", density);
				intent.putExtra("darkMode",darkMode);
				intent.putExtra("market",market);
				// The new version code is committed before WhatsNew starts, so returning to this
				// activity does not show it again.
				firstRun = currentVersionCode;
				prefsEditor.putInt("firstRunDialog", firstRun);
				prefsEditor.commit();

				startActivity(intent);
			}
			else
			{
				firstRun = currentVersionCode;
				prefsEditor.putInt("firstRunDialog", firstRun);
				prefsEditor.commit();
				// Amazon builds get their own welcome text.
				if(market.equals("Amazon"))
				{
					showMessageDialog(getString(R.string.Welcome),getString(R.string.WhatsNewFreeAmazon));
				}
				else
				{
					showMessageDialog(getString(R.string.Welcome),getString(R.string.WhatsNewFree));
				}
			}


		}
		else
		{

			boolean cloudConnected = false;
			if(dropboxClient != null)
			{
				cloudConnected = true;
			}
			// Either Dropbox or Drive counts as a connected cloud account.
			if(driveCredential.getSelectedAccount() != null)
			{
				cloudConnected = true;
			}
			// -1000 marks that no check has been recorded yet.
			long lastCloudCheckTime = prefs.getLong("lastCloudCheck", -1000);
			if(lastCloudCheckTime == -1000)
			{
				// The first check time is set six days in the past. The 10-day reminder below then
				// first appears about four days later, on the next resume after that.
				prefsEditor.putLong("lastCloudCheck", (System.currentTimeMillis() - 86400*6*1000));
				prefsEditor.commit();

			}
			else if(!cloudConnected && (System.currentTimeMillis() - lastCloudCheckTime)/(86400000) > 10)
			{
				//no cloud account connected
				androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.CloudBackupMessage))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.GoToCloudBackup), new TeacherAideOpenCloudAccountListener(this))
				.setNegativeButton(getString(R.string.Dismiss), new TeacherAideProEmptyDialogListener(this));

				alertDialogBuilder.create().show();
				prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
				prefsEditor.commit();
			}
		}
		// Only applies when fingerprint lock is enabled and this activity instance has not already
		// prompted.
		if(!biometricAuthenticated && prefs.getBoolean("useFingerPrint",false))
		{
			BiometricManager biometricManager = BiometricManager.from(this);
			// 255 asks for weak biometrics; 0 means authentication is available
			if (biometricManager.canAuthenticate(255) == 0)
			{
				// The flag is set before the prompt starts, so the onResume that runs when
				// returning from it does not launch the prompt a second time.
				biometricAuthenticated = true;
				Intent intent = new Intent(this, BiometricAuthentication.class);
				intent.putExtra("scale", density);
				intent.putExtra("darkMode",darkMode);
				startActivity(intent);
			}
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the prompt state across recreation; onRestoreInstanceState reads it back.
		outState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
	}

    // ── Data / state variables ──────────────────────────────────────────────
    public boolean    autoRefresh            = true;
    public boolean    isPremium              = false;
    public int[]    sectionSizes           = new int[5];

    // ── Advisor / staff directory ────────────────────────────────────────────
    public int        advisorCount        = 0;
    public String[] advisorNames         = new String[30];
    public String[] advisorEmails        = new String[30];
    public String[] advisorRoles         = new String[30];

    // ── Column header views ──────────────────────────────────────────────────
    public LinearLayout[]   columnLayouts       = new LinearLayout[200];
    public TextView[]       columnTitleViews    = new TextView[200];
    public TextView[]       columnFooterViews   = new TextView[200];

    // Licence check state (in days)
    public int            nextLicenseCheckInDays;
    public int            daysUntilLicenseCheck    = -1;

    // ── Initialisation ───────────────────────────────────────────────────────
    @Override
    public void onStart() {
        super.onStart();
        final GlobalVar app= (GlobalVar) getApplicationContext();
        // Restore the term and period selections from the last session.

        currentTerm = prefs.getInt("currentMP", 0);
        currentClass = prefs.getInt("currentPeriod", 0);

        // Restart if the dark mode setting changed
        boolean darkModeNew = prefs.getBoolean("darkMode", false);
        if (darkModeNew != darkMode) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        Log.e("TAPRO33", "onstart");
        // Google Classroom

        String accountName = prefs.getString("classRoomAccountName", null);
        if (accountName != null) {
            classroomCredential.setSelectedAccountName(accountName);
            classroomService = CloudRoot.at(new Classroom.Builder(httpTransport,
                jsonFactory, classroomCredential))
                .setApplicationName(getString(R.string.app_name))
                .build();
        } else {
            classroomCredential.setSelectedAccountName(null);
            classroomService = null;
        }


        // ── Purchase / license verification ────────────────────────────
        if (market.equals("Google")) {
            // Use RevenueCat to verify the premium entitlement at startup.
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {
                    Boolean b=purchaserInfo.getEntitlements().get("Premium")!=null;
                    if (b) {
                        if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                            app.setPurchased(true);
                            isPremium=true;
                            updateLockIcons();
                            updateCaptionColors();
                        } else {
                            app.setPurchased(false);
                            isPremium=false;
                            updateLockIcons();
                            updateCaptionColors();
                        }
                    } else {
                        app.setPurchased(false);
                        isPremium=false;
                        updateLockIcons();
                        updateCaptionColors();
                    }
                }
                @Override
                public void onError(PurchasesError error) {

                }
            });
        }else{
            // Other stores: the stored check day tells how long the licence stays valid.
            nextLicenseCheckInDays=prefs.getInt("nextLicenseCheckInDays", -1000); //in Days
            daysUntilLicenseCheck=(nextLicenseCheckInDays-(int) ((System.currentTimeMillis()/ DateUtils.DAY_IN_MILLIS)));
            if (daysUntilLicenseCheck > 15) {
                prefsEditor.remove("nextLicenseCheckInDays");
                prefsEditor.commit();
                app.setPurchased(false);
                isPremium= false;
                updateCaptionColors();
            } else {
                if (daysUntilLicenseCheck > 0) {
                    app.setPurchased(true);
                    isPremium= true;
                    updateCaptionColors();
                } else {
                    app.setPurchased(false);
                    isPremium= false;
                    updateCaptionColors();
                }
            }
            if (market.equals("Amazon") && nextLicenseCheckInDays!=-1000 && (daysUntilLicenseCheck <= 2)) {

                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }
            if (market.equals("SS") &&  nextLicenseCheckInDays!=-1000 && (daysUntilLicenseCheck <= 2)) {
                purchaseObserver.getOwnedList("all", this);
            }
        }

        //Ask premium users for a review once more than 60 days have passed since the last prompt.
        if (isPremium) {
            long nextLaunchTime=prefs.getLong("lastReviewPromptMS",-100);
            long launchTime=System.currentTimeMillis();
            if (nextLaunchTime!=-100) {
                Long daystill=((launchTime - nextLaunchTime) / DateUtils.DAY_IN_MILLIS);
                if (daystill > 60) {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    // set title
                    alertDialogBuilder.setTitle(getString(R.string.EnjoyingTeacherAide));
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getString(R.string.PleaseConsiderLeavingReview))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LeaveReview), new RateAppListener(this))
                            .setNeutralButton(getString(R.string.AlreadyDone),new ReviewPromptDismissListener(this))
                            .setNegativeButton(getString(R.string.Later),new ReviewPromptLaterListener(this));
                    alertDialogBuilder.create().show();
                }

            } else {
                //Save the time
                prefsEditor.putLong("lastReviewPromptMS",System.currentTimeMillis());
                prefsEditor.commit();
            }
        }

        gmailCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(gmailScopes))
            .setBackOff(new ExponentialBackOff());


        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(driveScopes))
            .setBackOff(new ExponentialBackOff());


        accountName = prefs.getString("driveAccountName", null);
        if (accountName != null) {
            driveCredential.setSelectedAccountName(accountName);
            driveService = CloudRoot.at(new Drive.Builder(httpTransport,
                jsonFactory, driveCredential))
                .setApplicationName(getString(R.string.app_name))
                .build();
        }

        loadSettings();

        // Rebuild the advisor list from the comma-delimited pref string.
        // Entries where the name is blank are skipped.
        String advisorPrefs=prefs.getString("advisors", " , ");
        String[] advisorsString = advisorPrefs.split(",");

        int numFieldEntries= (advisorsString.length - 2) / 4; // four fields per advisor
        advisorCount=0;
        for (int i = 0; i < numFieldEntries; i++) {
            int x=i*4+1;
            if (!advisorsString[x].equals("")) {
                //Name
                advisorNames[advisorCount]=advisorsString[x];
                //Email
                advisorEmails[advisorCount]=advisorsString[x + 1];
                //role
                advisorRoles[advisorCount]=advisorsString[x + 2];
                advisorCount=advisorCount + 1;
            }
        }

        if (attendanceMode) { //attendance mode. Set toolbar and color icons.
            getSupportActionBar().setTitle(getString(R.string.AttendanceIconText));
            if (darkMode) {
                attendanceLabel.setTextColor(Color.WHITE);
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(120, 120, 120));
                assignmentsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        } else {//assignments mode, set toolbar and color icons
            getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
            if (darkMode) {
                attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
                attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.WHITE);
                assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
        }

        // ── First run ────────────────────────────────────────────────────────
        // Restore purchases from the store in use, then seed the data.
        if (firstRun==0) {
            if (market.equals("Google")) {
                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(PurchaserInfo purchaserInfo) {
                        Boolean b=purchaserInfo.getEntitlements().get("Premium")!=null;
                        if (b) {
                            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                app.setPurchased(true);
                                isPremium=true;
                                updateLockIcons();
                                updateCaptionColors();
                            } else {
                                app.setPurchased(false);
                                isPremium=false;
                                updateLockIcons();
                                updateCaptionColors();
                            }
                        } else {
                            app.setPurchased(false);
                            isPremium=false;
                            updateLockIcons();
                            updateCaptionColors();
                        }
                    }
                    @Override
                    public void onError(PurchasesError error) {

                    }
                });
            }
            if (market.equals("Amazon")) {
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }
            if (market.equals("SS")) {
                purchaseObserver.getOwnedList("all", this);
            }

            seedDemoData();
        }

        invalidateOptionsMenu();

        int numClasses=periodCount;  // number of classes
        if (numClasses < currentClass + 1) { // Keep the selected period within the existing classes
            currentClass=numClasses - 1;
            prefsEditor.putInt("currentPeriod", currentClass);
            prefsEditor.commit();
        }

        classId=currentYear*10000+currentTerm*100+currentClass;

        // Rebuild the year name array from its comma-delimited
        // SharedPreferences string.
        String strNames=prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ");
        String[] yearNamesArray=strNames.split(",");
        yearNames[0]=yearNamesArray[1];
        yearNames[1]=yearNamesArray[2];
        yearNames[2]=yearNamesArray[3];

        loadTermNames();
        loadPeriodNames();

        // Paint static labels into the toolbar
        nameLabel.setText(yearNames[currentYear]);
        bottomInfoText.setText(termNames[currentTerm].replace("*!", ","));
        classNameLabel.setText(classNames[currentClass].replace("*!", ","));

        loadClassData();

        layoutTable();

        // ── Assignment / assessment column headers ───────────────────────────
        for (int ii=0; ii < 200; ii++) {
            columnLayouts[ii] = new LinearLayout(this);
            columnLayouts[ii].setOrientation(LinearLayout.VERTICAL);
            columnLayouts[ii].setBackgroundResource(backgroundValue.resourceId);


            columnLayouts[ii].setTag(ii); //Tag with the column index
            columnLayouts[ii].setOnClickListener(dateHeaderClickListener);
            columnTitleViews[ii] = new TextView(this);
            columnTitleViews[ii].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            columnTitleViews[ii].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            columnTitleViews[ii].setPadding(padding, 0, padding, 0);
            columnTitleViews[ii].setTextSize(baseTextSize - 2);
            columnTitleViews[ii].setSingleLine(true);
            columnTitleViews[ii].setTypeface(null, Typeface.BOLD);
            columnTitleViews[ii].setWidth(cellWidth);


            if (darkMode) {
                columnTitleViews[ii].setTextColor(Color.rgb(230, 230, 230));
            } else {
                columnTitleViews[ii].setTextColor(Color.rgb(80, 80, 80));
            }
            columnTitleViews[ii].setEllipsize(TextUtils.TruncateAt.END);
            columnTitleViews[ii].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            columnSubtitleViews[ii] = new TextView(this);
            columnSubtitleViews[ii].setGravity(Gravity.CENTER_HORIZONTAL);
            columnSubtitleViews[ii].setWidth(cellWidth);
            columnSubtitleViews[ii].setTextSize(baseTextSize - 3);
            columnSubtitleViews[ii].setSingleLine(true);
            columnSubtitleViews[ii].setTextColor(Color.rgb(120, 120, 120));
            columnFooterViews[ii] = new TextView(this);
            columnFooterViews[ii].setGravity(Gravity.CENTER_HORIZONTAL);
            columnFooterViews[ii].setWidth(cellWidth);
            columnFooterViews[ii].setTextSize(baseTextSize - 3);
            columnFooterViews[ii].setSingleLine(true);
            if (darkMode) {
                columnFooterViews[ii].setTextColor(Color.rgb(200, 200, 200));
            } else {
                columnFooterViews[ii].setTextColor(Color.rgb(120, 120, 120));
            }


            columnLayouts[ii].addView(columnTitleViews[ii]);
            columnLayouts[ii].addView(columnSubtitleViews[ii]);
            columnLayouts[ii].addView(columnFooterViews[ii]);

        }


        new LoadDataTask().execute(new String[]{"hi", null, null});

        refreshStudentList();
        rebuildGrid(true);
    }


    @Override
    public void onUserDataResponse (final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
        }

    }

    // ── Row refresh – attendance and grade columns ────────────────────────────
    public void refreshRowLayout() {
        int iii2;
        headerRow.removeAllViews();
        if (attendanceMode) {
            iii2=assessmentCount;
        } else {
            iii2=assignmentCount2;
        }
        if (reverseOrder) {
            for (int iii = iii2 - 1; iii > -1; iii--) { //counting down when reverseOrder
                headerRow.addView(columnLayouts[iii]);
            }
        } else {
            for (int iii = 0; iii < iii2; iii++) {
                headerRow.addView(columnLayouts[iii]);
            }
        }

    }

    public void loadPhoto(int studentArrayIndex) {
        // Load a person's photo into a photoView, or show the initials on a plain circle.

        String firstName=firstNames[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName=lastNames[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String capId=studentIds[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String toastPPs = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + capId + ".jpg";

        Bitmap bitmapOrg = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas combineCanvas = new android.graphics.Canvas(bitmapOrg);
        if (darkMode) {
            combineCanvas.drawColor(Color.rgb(100, 100, 100));
        } else {
            combineCanvas.drawColor(Color.rgb(200, 200, 200));
        }
        combineCanvas.drawBitmap(bitmapOrg, 0f, 0f, null);


        // configure roundedBitmaps and thumbnails
        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), bitmapOrg); //Plain
        roundedBitmap.setCircular(true);
        if (new File(toastPPs).exists()) {
            try {
                Bitmap big = new BitmapDrawable(getResources(), toastPPs).getBitmap();
                Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(big, checkIconSize, checkIconSize);
                RoundedBitmapDrawable roundedBitmap2 = RoundedBitmapDrawableFactory.create(getResources(), bitmap2);
                roundedBitmap2.setCircular( true);
                cellLabels[studentArrayIndex].setText("");

                crossFadeImage(getApplicationContext(),photoViews[studentArrayIndex], roundedBitmap2);
            } catch (Exception ex) {

                crossFadeImage(getApplicationContext(),photoViews[studentArrayIndex], roundedBitmap);
                String strInitial="";
                if ((firstNames[studentArrayIndex]).length() > 0) {
                    strInitial=(firstNames[studentArrayIndex]).substring(0, 1);
                }
                if (lastNames[studentArrayIndex].length() > 0) {
                    strInitial=strInitial + lastNames[studentArrayIndex].substring(0, 1);
                }
                cellLabels[studentArrayIndex].setText(strInitial);
            }
        } else {
            crossFadeImage(getApplicationContext(), photoViews[studentArrayIndex], roundedBitmap);
            String strInitial="";
            if ((firstNames[studentArrayIndex]).length() > 0) {
                strInitial=(firstNames[studentArrayIndex]).substring(0, 1);
            }
            if (lastNames[studentArrayIndex].length() > 0) {
                strInitial=strInitial + lastNames[studentArrayIndex].substring(0, 1);
            }
            cellLabels[studentArrayIndex].setText(strInitial);
        }
    }

    // ── Student card body layout ──────────────────────────────────────────────
    public void layoutSubjectRows() {
        int oblong=0;
        gridColumn.removeAllViews();
        for (int ii=0; ii < studentCount; ii++) {

            cellBorders[ii][oblong].setVisibility(View.VISIBLE);
            listPanels[ii].removeAllViews();
            if (gradeColumnMode) {
                listPanels[ii].setPadding(0, 0, 0, 0);
            } else {
                listPanels[ii].setPadding(0, 0, (int) (27 * density), 0);
            }
            listPanels[ii].addView(cellRows[ii][oblong]);
            gridColumn.addView(listPanels[ii]);

        }
    }

    /**
     * Creates the app folder tree under the pro files path; mkdirs also builds missing parents, so
     * the PDF subfolders do not depend on order.
     */
    public void createAppDirectories(){
        File file, file2, file3,file4,file5,file6, file7, file8, file9, file10, file11, file12;
        file = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/UserBackup"));
        file2 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/AutoBackup"));
        file3 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/SettingsBackup"));
        file4 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF"));
        file5 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/ProgressReports"));
        file6 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/SeatingCharts"));
        file7 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/Groups"));
        file8 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/AtRisk"));
        file9 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/Photos"));
        file10 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/CSVExport"));
        file11 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/CloudBackup"));
        if (!file.exists()) file.mkdirs();
        if (!file2.exists()) file2.mkdirs();
        if (!file3.exists()) file3.mkdirs();
        if (!file4.exists()) file4.mkdirs();
        if (!file5.exists()) file5.mkdirs();
        if (!file6.exists()) file6.mkdirs();
        if (!file7.exists()) file7.mkdirs();
        if (!file8.exists()) file8.mkdirs();
        if (!file10.exists()) file10.mkdirs();
        if (!file9.exists()) file9.mkdirs();
        if (!file11.exists()) file11.mkdirs();

        // Share image is written once at 1024x500 JPEG quality 90; an existing file is never
        // replaced.
        file12 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/sharegraphic.jpg"));
        if (!file12.exists()) {

            Bitmap bmfull = ((BitmapDrawable) getDrawable(R.drawable.share_graphic)).getBitmap();


            Bitmap bm = Bitmap.createScaledBitmap(bmfull, 1024, 500, true);

            FileOutputStream out = null;
            // On an IOException during compress or flush the stream is left open; errors are only
            // logged, so a failed write leaves a partial or absent file.
            try {
                out = new FileOutputStream(file12);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    
    public void rebuildLayout(){
        // Children are removed first because a view can have only one parent; re-adding
        // headerLayout2, column 0 and the chart without this throws.
        headerRow.removeAllViews();
        headerContainer.removeAllViews();
        headerContainer.addView(headerLayout2);
        headerContainer.addView(columnLayouts[0]);
        headerContainer.addView(contentLayout);

        headerRow.addView(headerContainer);
    }
    
    
    public void showMessageDialog(String title, String message){

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            TextBuilders.configureDialog(builder, title, message, false).setNegativeButton(getString(R.string.Dismiss),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
            builder.create().show();
    }
    
    
    /**
     * Reports whether the given year may be opened: true for paid users, or when saved student
     * names exist for that year.
     */
    public boolean hasDataForPeriod(int paramInt)
    {
        boolean purchasedSubscribed = false;
        GlobalVar globalVar = (GlobalVar) this.getApplicationContext();
        // Purchased or subscribed users always pass; otherwise the result is true only when the
        // given year holds at least one stored class roster.
        if(!globalVar.purchased && !globalVar.subscribed) {
            for (int i = 1; i < 6; i += 1) {
                for (int j = 0; j < 20; j += 1) {
                    // Key layout is classStudentNames + year*10000 + term*100 + period, e.g. year
                    // 1, term 2, period 5 gives "classStudentNames10205"; terms 1 to 5 and periods
                    // 0 to 19 are scanned.
                    if (this.prefs.contains(TextBuilders.newBuilderWith("classStudentNames").append(i * 100 + paramInt * 10000 + j).toString())) {
                        purchasedSubscribed = true;
                    }
                }
            }
        }
        else{
            purchasedSubscribed = true;
        }
        return purchasedSubscribed;
    }

    



    public void showDatePicker() {

        // Uses the platform fragment manager; the dialog reads year, month and day from calendar,
        // so calendar must be set before this call.
        FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
        Marker kickjobj = new AttendanceDateMarker();
        Calendar localCalendar = calendar;
        datePickerFragment = new DatePickerFragment4();
        datePickerFragment.setCancelable(true);
        datePickerFragment.context = this;
        datePickerFragment.host = kickjobj;
        datePickerFragment.year = localCalendar.get(Calendar.YEAR);
        datePickerFragment.month = localCalendar.get(Calendar.MONTH);
        datePickerFragment.dayOfMonth = localCalendar.get(Calendar.DAY_OF_MONTH);
        Bundle localBundle = new Bundle();
        localBundle.putString("title", "Select date");
        datePickerFragment.setArguments(localBundle);
        datePickerFragment.show(localFragmentTransaction, "DateDialogFragment");
        // setCancelable is applied before and after show; both leave the dialog cancelable.
        datePickerFragment.setCancelable(true);
    }

    public void selectClassPopup(View paramView) {

        PopupMenu localPopupMenu = new PopupMenu(this, paramView);
        // Only the first periodCount entries of classNames are listed; periodCount must not exceed
        // 20, the array size.
        for (int i = 0; i < periodCount; i++) {
            // Item id is the class index, later read back as currentClass; "*!" in stored names
            // stands for a comma and is shown as one.
            localPopupMenu.getMenu().add(0, i, 0, (classNames[i].replace("*!", ",")));
        }
        localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem) {
                addButton.show();
                clearSelectedStudents();
                currentClass = paramAnonymousMenuItem.getItemId();
                // Persisted at once with commit so the chosen period survives a restart before any
                // later save.
                prefsEditor.putInt("currentPeriod", currentClass);
                prefsEditor.commit();
                invalidateOptionsMenu();

                updateLockIcons();
                // Class key packs year, term and period into one int, e.g. year 2, term 3, period
                // 4 gives 20304; term and period must stay below 100 or keys collide.
                classId = 100 * currentTerm + 10000 * currentYear + currentClass;
                classNameLabel.setText(classNames[currentClass].replace("*!", ","));
                // Selections are reset before loading because old indices may point past the new
                // class's rows or columns.
                selectedAssignmentIndex = -1;
                selectedIndex = -1;

                // Data must load before the views and grid are rebuilt, since they read the counts
                // and names it fills.
                loadClassData();
                new LoadDataTask().execute("hi", null, null);
                refreshStudentList();
                rebuildGrid(true);


                // Grid cell threshold (students times columns) above which the scroll view memory
                // alert may show; Amazon devices get a lower limit of 1000.
                int classSize = 2000;

                if (Build.MANUFACTURER.equals("Amazon")) {
                    classSize = 1000;
                }


                int i = studentCount;
                int j = 0;
                // Attendance mode counts assessment columns, otherwise assignment columns, so the
                // cell count matches the grid being shown.
                if (attendanceMode) {
                    j = assessmentCount;
                } else {
                    j = assignmentCount2;
                }
                // Whole days since the last large-class alert; with no stored timestamp the
                // default 0 makes the gap huge, so the first qualifying switch always shows the
                // alert.
                int daysAppart = (int) ((System.currentTimeMillis() - prefs.getLong("scrollAlertLong", 0L)) / 86400000L);
                int samplesize = (i * j);


                // warn at most every 10 days when a large class is shown in the scroll view
                if (gradeColumnMode && samplesize > classSize && daysAppart > 10) {
                    // Timestamp is written before the dialog shows, so dismissing or choosing the
                    // setting both restart the 10 day wait.
                    prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
                    prefsEditor.commit();
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                    alertDialogBuilder
                            .setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ScrollViewMemoryAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Dismiss), new NoOpDialogListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.ScrollSetting), new OpenDisplayOptionsListener(TeacherAidePro.this));


                    // create alert dialog
                    alertDialogBuilder.create().show();


                }


                return true;
            }
        });

        localPopupMenu.show();
    }

    /**
     * Number of filled slots in the per-student arrays. Only indices 0 to studentCount - 1 are
     * read by the sorts and the roster string below.
     */
    public int studentCount = 0;
    public String[] fifthAttribute = new String[201];
    public String[] extraColumn1Values = new String[201];
    public String[] extraColumn2Values = new String[201];
    public int[] absences = new int[201];
    public float[] grades = new float[201];

    /**
     * Five entries.
     */
    public int[] sortOrder = new int[5];
    
    /**
     * Titles of the two extra columns. They also appear as the last two sort menu entries, and
     * clicks on those entries are matched against these strings.
     */
    public String[] customTitles = new String[2];

    /**
     * Shows the sort options for the student list; the chosen order is saved and the view reloaded.
     * The sixth entry sorts by absences in attendance mode and by grade otherwise.
     */
    public void showSortMenu(View view)
    {
        // The menu is rebuilt on every call, so changes to customTitles or attendanceMode appear
        // the next time it opens.
        PopupMenu popup = new PopupMenu(this, view);
        String[] menuItems;
        // Both lists have eight entries in the same order and differ only at position 5. Menu ids
        // 0 to 4 therefore mean the same sort in either mode.
        if (attendanceMode) {
            menuItems = new String [] {
                    getString(R.string.SortStudentsLastAZ), getString(R.string.SortStudentsFirstAZ),
                    getString(R.string.SortStudentsById), getString(R.string.SortStudentsByDroppedStatus),
                    getString(R.string.GenderHeader),
                    getString(R.string.NumberOfAbsences),
                    customTitles[0], customTitles[1]
            };
        } else {
            menuItems = new String [] {
                    getString(R.string.SortStudentsLastAZ), getString(R.string.SortStudentsFirstAZ),
                    getString(R.string.SortStudentsById), getString(R.string.SortStudentsByDroppedStatus),
                    getString(R.string.GenderHeader),
                    getString(R.string.SortStudentByGrade),
                    customTitles[0], customTitles[1]
            };
        }
        // The item id is the array position. Branches for positions 0 to 4 test that id, while the
        // later branches test the title text.
        for (int i = 0; i < menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // All sorts below are bubble sorts that swap only on a strict inequality, so
                // students with equal keys keep their current relative order. This lets one sort
                // be applied on top of another. With zero or one student the inner loop does not
                // run, and only the roster string is rewritten.
                if(item.getItemId() == 0) {
                    /** Sort by LastName **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    // Each pass carries the largest remaining key to the end. The loop stops after
                    // the first pass with no swap, which costs roughly n squared comparisons for n
                    // students.
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(lastNames[i], lastNames[i + 1]) > 0) {
                                // Only the four columns written to the roster string are swapped
                                // here. Absences, grades and the extra columns stay in their old
                                // slots until the class data is loaded again.
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    // Saved roster format: a leading " ," prefix, then first, last, id and status
                    // for each student, each followed by a comma, and finally a trailing space.
                    // For two students this gives " ,Ann,Lee,7,A,Bo,Kim,8,D, ". With no students
                    // it is " , ". Any reader of this value splits on commas, so a comma inside a
                    // name would shift every field after it.
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        // A new builder is made from the current string for each append. This
                        // produces the same text as the += form used in the first-name branch.
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    // The roster is stored under a key built from "classStudentNames" and classId,
                    // so each class keeps its own order.
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    // The key is put into the editor before this call, so the commit step sees the
                    // new roster. The arguments passed to execute are used as given.
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    // Reload happens after the save, so the other per-student arrays are read back
                    // in the new saved order before the view is redrawn.
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getItemId() == 1) {
                    /** Sort by First Name **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(firstNames[i], firstNames[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        // Plain concatenation turns a null slot into the text "null" in the saved
                        // roster. The slots read here are kept within studentCount.
                        allPeopleString +=  (firstNames[i]) + ",";
                        allPeopleString +=  (lastNames[i]) + ",";
                        allPeopleString +=  (studentIds[i]) + ",";
                        allPeopleString +=  (studentStatuses[i]) + ",";
                    }
                    allPeopleString += " ";
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getItemId() == 2) {
                    /** Sort by Student ID **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(studentIds[i], studentIds[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getItemId() == 3) {
                    /** Sort by Dropped Status **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(studentStatuses[i], studentStatuses[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getItemId() == 4) {
                    /** Sort by Gender, descending **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // This branch orders by fifthAttribute, with the comparison reversed
                            // (< 0) to give a descending order. It is the only collator sort that
                            // also swaps its key array. It logs on every swap, so a large roster
                            // produces many log lines.
                            if (collator.compare(fifthAttribute[i], fifthAttribute[i + 1]) < 0) {
                                Log.d("TAPro3","sortGender");
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                // The key array is swapped together with the names, so later
                                // comparisons in this loop see the moved values.
                                String temp3 = fifthAttribute[i];
                                fifthAttribute[i] = fifthAttribute[i + 1];
                                fifthAttribute[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(getString(R.string.SortStudentByGrade))) {
                    /** Sort by Grade, highest first **/
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Descending by float value: a higher grade moves toward the front.
                            // Equal grades are never swapped. A NaN compares false both ways, so
                            // it stays where it is relative to its neighbours.
                            if (grades[i] < grades[i + 1]) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                // The grade is swapped along with the names so the comparison
                                // keeps tracking the right student. Grades themselves are not
                                // written to the roster string.
                                float temp3 = grades[i];
                                grades[i] = grades[i + 1];
                                grades[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(getString(R.string.NumberOfAbsences))) {
                    /** Sort by Absences, most first **/
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Descending: students with the most absences come first, and equal
                            // counts keep their order.
                            if (absences[i] < absences[i + 1]) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                int temp3 = absences[i];
                                absences[i] = absences[i + 1];
                                absences[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(customTitles[0])) {
                    /** Sort by extraColumn1 **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Ascending collator order on the first extra column. The column
                            // itself is swapped so each student keeps their own value during the
                            // passes.
                            if (collator.compare(extraColumn1Values[i], extraColumn1Values[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                String tempExtraColumn1 = extraColumn1Values[i];
                                extraColumn1Values[i] = extraColumn1Values[i + 1];
                                extraColumn1Values[i + 1] = tempExtraColumn1;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(customTitles[1])) {
                    /** Sort by extraColumn2 **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Ascending collator order on the second extra column. It is otherwise
                            // the same as the extraColumn1 branch.
                            if (collator.compare(extraColumn2Values[i], extraColumn2Values[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                String tempExtraColumn2 = extraColumn2Values[i];
                                extraColumn2Values[i] = extraColumn2Values[i + 1];
                                extraColumn2Values[i + 1] = tempExtraColumn2;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateLoadTask(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    refreshStudentList();
                    refreshLayout();
                }

                // Returning true marks the click as handled for every item, including one that
                // matched no branch.
                return true;
            }
        });
        popup.show();
    }

    public int defaultTextColor;
    public String[] assignmentWeights = new String[201];
    public int missingTally = 0;
    public long[] dateMillis = new long[200];
    public String[] assignmentDateStrings = new String[200];
    public int pendingAssignmentIndex = 0;

    public int rowCount2;

    public String decimalSeparator;
    public boolean medalApplied = false;
    public GradeCalculator gradebookTools;


    public boolean selectionMode;
    public int[] gradeValues = new int[5];

    public interface ScreenCallback {}

    public boolean hasSavedStudents() {
        GlobalVar g = (GlobalVar) getApplicationContext();
        boolean hasStudents;

        // The application-wide flags decide first. The saved student-list keys are checked only
        // when both flags are false.
        if (g.purchased || g.subscribed) {
            hasStudents = true;
        } else {
            if (prefs.contains("allStudentsList1") || prefs.contains("allStudentsList2")) {
                hasStudents = true;
            } else {
                hasStudents = false;
            }
        }
        return hasStudents;
    }

    public void showGradeMenu(View view, final int row, final int col) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        int scaleCount = 0;

        // Count non-empty grade scale labels
        for (int i = 0; i < 5; i++) {
            // Every gradeLabels entry must be non-null here, or equals throws.
            if (gradeLabels[i].equals("")) continue;
            scaleCount++;
        }

        // The item id of each menu entry is its index into menuValues, so the labels and values
        // arrays must stay in the same order.
        int totalItems = scaleCount + 4; // 4 special ones: Missing, Absent, Exempt, Empty
        final String[] menuLabels = new String[totalItems];
        final String[] menuValues = new String[totalItems];

        // Fill scale options
        int idx = 0;
        for (int i = 0; i < 5; i++) {
            if (gradeLabels[i].equals("")) continue;
            menuLabels[idx] = gradeLabels[i];
            // Scale entries are stored as "S" plus the 1-based slot, not the label. Skipped empty
            // slots keep their numbers, so slot 3 is always "S3".
            menuValues[idx] = TextBuilders.newBuilderWith("S").append(i + 1).toString();
            idx++;
        }

        // Add special entries at the end
        menuLabels[idx] = getString(R.string.MissingValue);
        menuValues[idx] = "MISSING";
        idx++;

        menuLabels[idx] = getString(R.string.AbsentValue);
        menuValues[idx] = "ABSENT";
        idx++;

        menuLabels[idx] = getString(R.string.ExemptValue);
        menuValues[idx] = "EXEMPT";
        idx++;

        menuLabels[idx] = getString(R.string.EmptyValue);
        menuValues[idx] = "";

        // Add items to popup menu
        for (int i = 0; i < totalItems; i++) {
            popupMenu.getMenu().add(0, i, 0, menuLabels[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int targetCol = gradeColumnMode ? col : 0;


                int itemId = menuItem.getItemId();

                GradeCalculator gradeHelper = new GradeCalculator();
                // The raw code is stored at col, but the text is shown in column targetCol. When
                // gradeColumnMode is off, the single visible column 0 shows this value.
                assignmentScores2[row][col] = menuValues[itemId];

                scoreViews[row][targetCol].setText(gradeHelper.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId));

                // Save all scores for student
                String scoreString = " ,";
                for (int i = 0; i < assignmentCount2; i++) {
                    scoreString = TextBuilders.appendPair(TextBuilders.newBuilderWith(scoreString), assignmentScores2[row][i], ",");
                }

                String key = TextBuilders.newBuilderWith("as").append(classId).append(firstNames[row]).append(lastNames[row]).append(studentIds[row]).toString();
                TextBuilders.putConcatString(scoreString, " ", prefsEditor, key);
                prefsEditor.commit();

                colorScoreCell(row, col);
                updateAverages();
                updateStudentLabels();
                return true;
            }
        });

        popupMenu.show();
    }

    public void checkDocsInstalled() {
        useDocsApp = false;
        try {
            // Check if Google Docs app is installed
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public void showSubscriptionAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Title
        builder.setTitle(getString(R.string.Alert));

        // Message from parameter
        builder.setMessage(msg)
                .setCancelable(true)

                // Positive button -> open Subscription screen
                .setPositiveButton(
                        getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(TeacherAidePro.this,SettingsSubscription.class);
                                intent.putExtra("scale", density);
                                intent.putExtra("darkMode", darkMode);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("market", market);
                                startActivity(intent);
                            }
                        }
                )

                // Negative button -> dismiss
                .setNegativeButton(
                        getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No action
                            }
                        }
                );

        // Show dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void checkTrialStatus() {
        // Check if running the full version
        if (getPackageName().equals("com.apps.ips.teacheraidepro3")) {
            isFullVersion = true;
        } else {
            isFullVersion = false;
        }

        // Whole days left until the trial end date
        classPosition = (int) ((trialEndMillis - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));

        // Whether the trial end date is still ahead
        if (trialEndMillis > System.currentTimeMillis()) {
            isRestoring = true;
        } else {
            isRestoring = false;
        }
    }

    public void pickRandomStudent() {
        String[][] eligibleStudents = new String[studentCount][5];
        int eligibleCount = 0;

        // Step 1: Build list of eligible students
        for (int i = 0; i < studentCount; i++) {
            // assignmentWeights doubles as the called or available marker in this picker. Students
            // already called, inactive ones, and those whose latest attendance mark is "UA" or
            // "AE" are left out of the draw.
            if (assignmentWeights[i].equals("called") || !studentStatuses[i].equals("active"))
                continue;

            // Skip if the latest attendance mark is UA or AE (when assessmentCount > 0)
            if (assessmentCount > 0 &&
                    (attendanceMarks[i][assessmentCount - 1].equals("UA") || attendanceMarks[i][assessmentCount - 1].equals("AE")))
                continue;

            eligibleStudents[eligibleCount][0] = firstNames[i];
            eligibleStudents[eligibleCount][1] = lastNames[i];
            eligibleStudents[eligibleCount][2] = studentIds[i];
            eligibleStudents[eligibleCount][3] = assignmentNames[i];
            eligibleStudents[eligibleCount][4] = studentLanguages[i];

            eligibleCount++;
        }

        // Step 2: If no eligible students, reset and retry
        if (eligibleCount == 0) {
            for (int i = 0; i < studentCount; i++) {
                assignmentWeights[i] = "available";
                saveRecord(i);

                // This count is stricter than the first filter, because it also excludes an empty
                // latest mark. A student it counts can therefore always pass the first filter on
                // the retry.
                if ((assessmentCount > 0 &&
                        (attendanceMarks[i][assessmentCount - 1].equals("") ||
                                attendanceMarks[i][assessmentCount - 1].equals("UA") ||
                                attendanceMarks[i][assessmentCount - 1].equals("AE"))) ||
                        !studentStatuses[i].equals("active"))
                    continue;

                eligibleCount++;
            }

            if (eligibleCount > 0) {
                pickRandomStudent();
            } else {
                showToast(getString(R.string.NoStudentAvailable));
            }
            return;
        }

        // Step 3: Pick random eligible student
        Random random = new Random();
        int pickedIndex = random.nextInt(eligibleCount);
        String firstName = eligibleStudents[pickedIndex][0];
        String lastName = eligibleStudents[pickedIndex][1];
        String studentId = eligibleStudents[pickedIndex][2];
        String ttsName = firstName;

        prefsEditor.commit();

        if (!eligibleStudents[pickedIndex][3].equals("")) {
            ttsName = eligibleStudents[pickedIndex][3];
        }

        // Step 4: Handle TTS language based on the student's language flag
        if (importInProgress && tts != null) {
            if (eligibleStudents[pickedIndex][4].equals("0")) {
                tts.setLanguage(Locale.getDefault());
            } else {
                if (tts.isLanguageAvailable(new Locale("es", "MX")) >= TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(new Locale("es", "MX"));
                } else {
                    tts.setLanguage(Locale.getDefault());
                    showToast("Spanish voice not available.");
                }
            }

            if (!isDarkTheme) {
                tts.speak(TextBuilders.concat3(ttsName, " ", lastName), TextToSpeech.QUEUE_ADD, null);
            } else {
                tts.speak(ttsName, TextToSpeech.QUEUE_ADD, null);
            }
        }

        // Step 5: Mark picked student
        for (int i = 0; i < studentCount; i++) {
            if (eligibleStudents[pickedIndex][0].equals(firstNames[i]) &&
                    eligibleStudents[pickedIndex][1].equals(lastNames[i]) &&
                    eligibleStudents[pickedIndex][2].equals(studentIds[i])) {
                assignmentWeights[i] = "called";
                saveRecord(i);
            }
        }

        if (autoSort) {
            updateRowBackgrounds();
        }

        // Step 6: Show the picked student
        showStudentPhotoDialog(firstName, lastName, studentId);
    }


        public void countFlagged() {
        selectedCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (studentFlags[i]) {
                selectedCount++;
            }
        }
    }

    public void sortAssignments() {
        boolean swapped;
        do {
            swapped = false;
            // Bubble sort by date. Every parallel per-assignment array must be swapped together,
            // or a student's marks drift to another date. selectedIndex follows its entry through
            // each swap.
            for (int i = 0; i < assessmentCount - 1; i++) {
                if (dateMillis[i] > dateMillis[i + 1]) {
                    // Adjust selected index if involved in swap
                    if (selectedIndex == i) selectedIndex++;
                    else if (selectedIndex == i + 1) selectedIndex--;

                    // Swap dates
                    Long tempDate = dateMillis[i + 1];
                    dateMillis[i + 1] = dateMillis[i];
                    dateMillis[i] = tempDate;

                    // Swap assignment date strings
                    String tempDateStr = assignmentDateStrings[i + 1];
                    assignmentDateStrings[i + 1] = assignmentDateStrings[i];
                    assignmentDateStrings[i] = tempDateStr;

                    // Swap attendance marks & comments for all students
                    for (int s = 0; s < studentCount; s++) {
                        String tempMark = attendanceMarks[s][i + 1];
                        attendanceMarks[s][i + 1] = attendanceMarks[s][i];
                        attendanceMarks[s][i] = tempMark;

                        String tempComment = attendanceComments[s][i + 1];
                        attendanceComments[s][i + 1] = attendanceComments[s][i];
                        attendanceComments[s][i] = tempComment;
                    }

                    swapped = true;
                }
            }
        } while (swapped); // Repeat until no swaps needed

        // Save changes
        saveAttendance();
        saveClassNotes();
        prefsEditor.commit();
    }

    public void openProgressReport(int studentIndex) {
        Intent intent = new Intent(this, ProgressReport.class);

        // Current student index
        intent.putExtra("currentStudent", studentIndex);

        // Student identifier string
        String studentString = firstNames[studentIndex]
                + lastNames[studentIndex]
                + studentIds[studentIndex];
        intent.putExtra("studentString", studentString);

        // UI settings
        intent.putExtra("scale", density);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("darkMode", darkMode);

        // Selection info
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentTerm", currentTerm);
        intent.putExtra("currentClass", currentClass);

        // Class view mode
        intent.putExtra("isClassView", true);

        // Attendance or assignments
        if (attendanceMode) {
            intent.putExtra("mode", "Attendance");
        } else {
            intent.putExtra("mode", "Assignments");
        }

        startActivity(intent);
    }


    /**
     * The output has at most one decimal place, rounded half up, with no trailing zero. With the
     * "." separator, 1234.56 gives "1,234.6" and 85.0 gives "85". Any other separator swaps the
     * roles of comma and dot.
     */
    public String formatGrade(float cantidad) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        DecimalFormat df;

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", otherSymbols);
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", otherSymbols);
        }

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return df.format(cantidad);
    }

    public void updateAverages() {
        GradeCalculator g = new GradeCalculator();
        for (int i = 0; i < studentCount; i++) {
            String studentKey = firstNames[i] + lastNames[i] + studentIds[i];
            // Averages cover dates from this fixed start up to 90 days after now. That lets work
            // dated ahead of time count.
            long minDate = 1451635200000L; // Jan 01, 2016
            long maxDate = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 90);
            grades[i] = g.getAverage(this, studentKey, classId, minDate, maxDate);
        }
    }

    /**
     * Always shows two decimals, rounded half up. With the "." separator, 7.005f gives "7.01" or
     * "7.00" depending on float precision, and 3 gives "3.00".
     */
    public String formatPercent(float cantidad) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        DecimalFormat df;

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", otherSymbols);
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", otherSymbols);
        }

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        return df.format(cantidad);
    }

    public void updateStudentLabels() {
        if (assignmentCount2 > 0) {
            GradeCalculator g = new GradeCalculator();
            for (int i = 0; i < studentCount; i++) {
                // Missing and absent codes are counted per student and shown before the grade. A
                // grade of -1 means no average exists and is shown as N/A.
                missingTally = 0;

                for (int j = 0; j < assignmentCount2; j++) {
                    if (assignmentScores2[i][j].equals("MISSING") || assignmentScores2[i][j].equals("ABSENT")) {
                        missingTally++;
                    }
                }
                missingCounts[i] = missingTally;

                if (grades[i] == -1) {
                    TextBuilders.setTextWithIndex(new StringBuilder(), missingCounts[i], "  N/A ", firstNameViews[i]);
                } else if (gradeScaleEnabled) {
                    String gradeText = new StringBuilder().append(missingCounts[i]).append("  ")
                            .append(formatGrade(grades[i])).append("%  ")
                            .append(g.getLetterGrade(this, grades[i], classId)).append(" ")
                            .toString();
                    firstNameViews[i].setText(gradeText);
                } else {
                    String gradeText = new StringBuilder().append(missingCounts[i]).append("  ")
                            .append(formatGrade(grades[i])).append("% ")
                            .toString();
                    firstNameViews[i].setText(gradeText);
                }
            }
        } else {
            // With no assignments, every student gets a plain N/A and no missing count.
            for (int i = 0; i < studentCount; i++) {
                firstNameViews[i].setText("    N/A ");
            }
        }
    }

    public class ClassroomPublishTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorLog = "";
        public String progressPercent = "0";


        @Override
        public String doInBackground(String... args) {
            String stringResult = null;
            // Create a new CourseWork (assignment) for all students
            CourseWork garabato = new CourseWork();
            // Titles and descriptions store commas as "*!" and newlines as "#!". They are turned
            // back into the real characters before being sent.
            garabato.setTitle(assignmentNames2[pendingAssignmentIndex].replace("*!", ","));
            if (!assignmentDescriptions3[pendingAssignmentIndex].equals("")) {
                garabato.setDescription(assignmentDescriptions3[pendingAssignmentIndex].replace("*!", ",").replace("#!", "\n"));
            }
            garabato.setMaxPoints((double) assignmentMaxPoints[pendingAssignmentIndex]);
            garabato.setWorkType("ASSIGNMENT");
            garabato.setState("PUBLISHED");
            try {
                // Create assignment on classroom for all students
                CourseWork result = classroomService.courses().courseWork().create(selectedCourseId, garabato).execute();
                // The new course work id is stored against pendingAssignmentIndex and saved at
                // once. Later runs can then find the assignment even if grading a student fails
                // partway.
                selectedCourseWorkId = result.getId();

                assignmentClassroomIds[pendingAssignmentIndex] = selectedCourseWorkId;
                saveClassroomIds();

                for (int i = 0; i < studentCount; i++) {
                    // The percent is computed before each student is sent, so the dialog tops out
                    // below 100. With 4 students it shows 0, 25, 50 and 75. studentCount is at
                    // least 1 here because the loop body runs only when i < studentCount.
                    int percentInt = i * 100 / studentCount;
                    progressPercent = "" + percentInt;
                    publishProgress(progressPercent);

                    // Retrieve the pending grades
                    StudentSubmission ftoGrade = new StudentSubmission();
                    // An empty score, or a code such as "MISSING", "ABSENT", "EXEMPT" or
                    // "S1".."S5" that is not a number, is sent as a null draft grade. That clears
                    // the draft grade on the submission.
                    if (!assignmentScores2[i][pendingAssignmentIndex].equals("")) {
                        try {
                            double sGrade = Double.parseDouble(assignmentScores2[i][pendingAssignmentIndex]);
                            ftoGrade.setDraftGrade(sGrade);
                            Log.e("TAPRO33", "sGrade: " + sGrade);
                        } catch (NumberFormatException e) {
                            ftoGrade.setDraftGrade(null);
                            Log.e("TAPRO33", "sGrade not decimal error: ");
                        }
                    } else {
                        ftoGrade.setDraftGrade(null);
                        Log.e("TAPRO33", "sGrade null");
                    }

                    // Publish grades for student
                    ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions()
                            .list(selectedCourseId, selectedCourseWorkId)
                            .setUserId(studentEmails[i])
                            .execute();

                    if (response != null) {
                        List<StudentSubmission> submissions = response.getStudentSubmissions();
                        if (submissions != null) {
                            if (submissions.size() > 0) {
                                String submissionId = submissions.get(0).getId();
                                classroomService.courses().courseWork().studentSubmissions()
                                        .patch(selectedCourseId, selectedCourseWorkId, submissionId, ftoGrade)
                                        .setUpdateMask("draftGrade")
                                        .execute();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errorLog += e.toString();
                Log.e("TAPRO33", e.toString());
            }
            return stringResult;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getString(R.string.Alert), getString(R.string.AssignmentAddedToClassroomMessage));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                // The dark style needs a new dialog, which replaces the one created with the
                // field. Any window settings must come after this line.
                progressDialog = new ProgressDialog(TeacherAidePro.this, com.apps.ips.teacheraidepro3.R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.AddingAssignmentToClassroom));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... text) {
            // Reads the shared progressPercent field rather than the published value, so an update
            // may show a newer percent than the one that triggered it.
            progressDialog.setProgress(Integer.parseInt(progressPercent));
        }
    }
    public static int globalIndex;
    public String[] assignmentTitles;
    public String[] assignmentDescriptions;
    public int[] classroomMaxPoints;
    public long[] assignmentDueDate;
    public String[] assignmentStates;
    public String[] assignmentId;
    public boolean settingsChanged;
    public ImageView imageView;
    public int selectedColumn;
    public int displayMode;
    public LinearLayout pictureLayout;
    public String classroomTaskMode;
    public int courseCount;
    public String lastMessage = "";
    public int[] optionValues = new int[5];
    public String[] labelNames = new String[30];
    public String[] labelValues = new String[30];
    public String[][] assignmentDates = (String[][]) Array.newInstance(String.class, 201, 200);
    public int assignmentCount = 0;

    // Writes the selected assignment's grades as draft grades to the chosen Google Classroom assignment
    public class ExportGradesTask extends AsyncTask<String, String, String> {
        /**
         * Replaced in onPreExecute when dark mode is on, so the dialog shown is not always this
         * instance.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorText = "";
        public boolean associatedWithApp;

        public ExportGradesTask() {
            String[] grades = new String[studentCount];
            associatedWithApp = false;
        }

        @Override
        protected String doInBackground(String... params) {
            CourseWork work;
            try {
                Classroom.Courses.CourseWork courseWorkApi = classroomService.courses().courseWork();
                work = courseWorkApi.get(selectedCourseId, selectedCourseWorkId).execute();
            } catch (IOException e) {
                e.printStackTrace();
                work = null;
            }
            if (work != null) {
                if (work.getAssociatedWithDeveloper() != null) {
                    // Grades can only be written to assignments that were created by this app
                    if (work.getAssociatedWithDeveloper()) {
                        associatedWithApp = true;
                        for (int i = 0; i < studentCount; i++) {
                            // Students without an email address are skipped, since the submission
                            // is looked up by that address.
                            if (!studentEmails[i].equals("")) {
                                publishProgress(getString(R.string.ExportingGradesToClassroom)
                                        + ":  " + (i + 1) + "/" + studentCount);
                                try {
                                    StudentSubmission submission = new StudentSubmission();
                                    // A blank score, or one that is not a number, becomes a null
                                    // draft grade rather than stopping the export.
                                    if (!assignmentScores2[i][pendingAssignmentIndex].equals("")) {
                                        try {
                                            submission.setDraftGrade(Double.parseDouble(assignmentScores2[i][pendingAssignmentIndex]));
                                        } catch (NumberFormatException e) {
                                            submission.setDraftGrade(null);
                                        }
                                    } else {
                                        submission.setDraftGrade(null);
                                    }
                                    Classroom.Courses.CourseWork.StudentSubmissions submissions = classroomService.courses()
                                            .courseWork().studentSubmissions();
                                    ListStudentSubmissionsResponse response = submissions.list(selectedCourseId, selectedCourseWorkId)
                                            .setUserId(studentEmails[i]).execute();
                                    if (response != null) {
                                        List<StudentSubmission> studentSubmissions = response.getStudentSubmissions();
                                        if (studentSubmissions != null && studentSubmissions.size() > 0) {
                                            // Only the first submission returned for the student
                                            // is patched.
                                            String id = studentSubmissions.get(0).getId();
                                            Classroom.Courses.CourseWork.StudentSubmissions patchSubmissions = classroomService.courses()
                                                    .courseWork().studentSubmissions();
                                            // The "draftGrade" update mask limits the patch to the
                                            // draft grade, so other fields of the submission are
                                            // left as they are.
                                            patchSubmissions.patch(selectedCourseId, selectedCourseWorkId, id, submission)
                                                    .setUpdateMask("draftGrade").execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    errorText = errorText + e.toString();
                                    Log.e("TAPRO33", e.toString());
                                }
                            }
                        }
                    }
                    // Only reached when the flag is present; a null flag goes to the else branch,
                    // so booleanValue() cannot unbox null here.
                    Log.e("TAPRO33", "" + work.getAssociatedWithDeveloper().booleanValue());
                } else {
                    Log.e("TAPRO33", "not with developer");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The alert also shows when the assignment could not be fetched, because
            // associatedWithApp then stays false.
            if (!associatedWithApp) {
                showMessageDialog(getString(R.string.Alert), getString(R.string.ClassroomAssignmentNotCreatedByApp));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                // 17 is Gravity.CENTER.
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ExportingGradesToClassroom));
            progressDialog.setCancelable(false);
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL. For export, the text set in
            // onProgressUpdate is what shows progress.
            progressDialog.setProgressStyle(1);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]);
        }
    }

    // Reads each student's grade from the chosen Google Classroom assignment
    public class ImportGradesTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorText = "";
        public String[] grades = new String[studentCount];
        public String progressValue = "0";

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < studentCount; i++) {
                // Integer percent of students done before this one. For example, with 4 students
                // and i = 1 this gives 1 * 100 / 4 = 25. With no students the loop never runs, so
                // there is no division by zero.
                progressValue = "" + i * 100 / studentCount;
                publishProgress(progressValue);
                if (!studentEmails[i].equals("")) {
                    try {
                        Classroom.Courses.CourseWork.StudentSubmissions submissions = classroomService.courses()
                                .courseWork().studentSubmissions();
                        ListStudentSubmissionsResponse response = submissions.list(selectedCourseId, selectedCourseWorkId)
                                .setUserId(studentEmails[i]).execute();
                        if (response != null) {
                            List<StudentSubmission> studentSubmissions = response.getStudentSubmissions();
                            if (studentSubmissions != null) {
                                if (studentSubmissions.size() > 0) {
                                    // An assigned grade takes precedence over a draft grade. When
                                    // neither is set, the grade is blank.
                                    if (studentSubmissions.get(0).getAssignedGrade() == null
                                            && studentSubmissions.get(0).getDraftGrade() == null) {
                                        grades[i] = "";
                                    } else if (studentSubmissions.get(0).getAssignedGrade() != null) {
                                        grades[i] = studentSubmissions.get(0).getAssignedGrade().toString();
                                    } else {
                                        grades[i] = studentSubmissions.get(0).getDraftGrade().toString();
                                    }
                                } else {
                                    grades[i] = "";
                                }
                            }
                        } else {
                            grades[i] = "";
                        }
                        // Clears a grade that arrives as the literal text "null".
                        if (grades[i].equals("null")) {
                            grades[i] = "";
                        }
                        if (classroomTaskMode.equals("importAssignment")) {
                            // The preference key is "as" plus the class key plus first name,
                            // last name and student id. Renaming a student changes the key.
                            String key = firstNames[i] + lastNames[i] + studentIds[i];
                            // Appends the grade to the stored comma-separated list. For example, a
                            // stored " 90, 85, " is trimmed to "90, 85,", so grade "77" gives "
                            // 90, 85,77, ". When nothing is stored, the default " , " trims to
                            // ",", which gives " ,77, ".
                            String scores = " "
                                    + prefs.getString("as" + classId + key, " , ").trim()
                                    + grades[i] + ", ";
                            prefsEditor.putString("as" + classId + key, scores);
                        } else {
                            // Import into an existing local assignment: the score goes into that
                            // assignment's column for the student.
                            assignmentScores2[i][pendingAssignmentIndex] = grades[i];
                            saveAssignmentScores(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorText = errorText + e.toString() + "\n";
                        grades[i] = "";
                        if (classroomTaskMode.equals("importAssignment")) {
                            String key = firstNames[i] + lastNames[i] + studentIds[i];
                            String scores = " "
                                    + prefs.getString("as" + classId + key, " , ").trim()
                                    + grades[i] + ", ";
                            prefsEditor.putString("as" + classId + key, scores);
                        } else {
                            assignmentScores2[i][pendingAssignmentIndex] = grades[i];
                            saveAssignmentScores(i);
                        }
                    }
                } else {
                    grades[i] = "";
                    if (classroomTaskMode.equals("importAssignment")) {
                        String key = firstNames[i] + lastNames[i] + studentIds[i];
                        String scores = " "
                                + prefs.getString("as" + classId + key, " , ").trim()
                                + grades[i] + ", ";
                        prefsEditor.putString("as" + classId + key, scores);
                    } else {
                        assignmentScores2[i][pendingAssignmentIndex] = grades[i];
                        saveAssignmentScores(i);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // All preference writes from doInBackground are saved in one commit, on the UI thread
            // after the loop has finished.
            prefsEditor.commit();
            loadClassData();
            // Import mode goes back to the assignment list; otherwise the grade screen is redrawn
            // with the new scores.
            if (classroomTaskMode.equals("importAssignment")) {
                rebuildGrid(true);
            } else {
                refreshLayout();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ImportingGrades));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(1);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Reads the field progressValue rather than the published values. Both hold the same
            // number because the field is set just before publishProgress.
            progressDialog.setProgress(Integer.parseInt(progressValue));
        }
    }

    // Loads the assignments of the selected Google Classroom course
    public class LoadAssignmentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        @Override
        protected Long doInBackground(String... params) {
            ListCourseWorkResponse response;
            try {
                response = classroomService.courses().courseWork().list(selectedCourseId).setPageSize(0)
                        .execute();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            List<CourseWork> courseWork = response != null ? response.getCourseWork() : null;
            if (courseWork != null) {
                // When syncing, only assignments created by this app are listed
                int count = 0;
                for (CourseWork work : courseWork) {
                    // Outside sync mode, every course work item is listed.
                    if (!work.containsKey("associatedWithDeveloper")
                            && classroomTaskMode.equals("syncAssignmentToClassroom")) {
                        continue;
                    }
                    count++;
                }
                assignmentCount = count;
                assignmentTitles = new String[count];
                assignmentDescriptions = new String[count];
                classroomMaxPoints = new int[count];
                assignmentDueDate = new long[count];
                assignmentStates = new String[count];
                assignmentId = new String[count];
                int index = 0;
                for (CourseWork work : courseWork) {
                    if (!work.containsKey("associatedWithDeveloper")
                            && classroomTaskMode.equals("syncAssignmentToClassroom")) {
                        continue;
                    }
                    assignmentTitles[index] = work.getTitle().replace("\n", " ").replace("\r", " ");
                    if (work.getDescription() != null) {
                        // Line breaks become spaces and commas become "*!", so the stored
                        // description never contains a raw comma.
                        assignmentDescriptions[index] = work.getDescription().replace("\n", "#!").replace("#!", " ")
                                .replace(",", "*!");
                    } else {
                        assignmentDescriptions[index] = "";
                    }
                    if (work.getMaxPoints() != null) {
                        classroomMaxPoints[index] = work.getMaxPoints().intValue();
                    } else {
                        // A missing maximum score is stored as 0.
                        classroomMaxPoints[index] = 0;
                    }
                    assignmentStates[index] = work.getState();
                    assignmentId[index] = work.getId();
                    if (work.getDueDate() != null) {
                        int year = work.getDueDate().getYear();
                        int month = work.getDueDate().getMonth();
                        int day = work.getDueDate().getDay();
                        Calendar instance = Calendar.getInstance();
                        // 1 and 2 are Calendar.YEAR and Calendar.MONTH.
                        instance.set(1, year);
                        // Classroom months run from 1 to 12, while Calendar months start at 0.
                        instance.set(2, month - 1);
                        instance.set(5, day - 1);
                        assignmentDueDate[index] = instance.getTimeInMillis();
                    } else {
                        // An assignment without a due date gets the current time as its due date.
                        assignmentDueDate[index] = System.currentTimeMillis();
                    }
                    index++;
                }
            } else {
                // A failed request and an empty course both leave zero assignments, which leads to
                // the no-assignments alert.
                assignmentCount = 0;
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            progressDialog.dismiss();
            if (assignmentCount > 0) {
                String title = classroomTaskMode.equals("importAssignment")
                        ? getString(R.string.SelectAssignmentToImport)
                        : classroomTaskMode.equals("syncAssignmentToClassroom")
                        ? getString(R.string.SelectClassroomAssignmentToSyncGradesTo)
                        : getString(R.string.SelectAssignmentToImportGradesFrom);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(title);
                // Item positions in this list match the indexes of the assignment arrays filled
                // above.
                builder.setItems(assignmentTitles, new AssignmentSelectListener(TeacherAidePro.this));
                builder.show();
            } else {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoClassroomAssignments));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.AssignmentListLoading));
            progressDialog.setCancelable(false);
            // Style 0 is ProgressDialog.STYLE_SPINNER, because the length of the load is not
            // known.
            progressDialog.setProgressStyle(0);
            progressDialog.show();
        }
    }

    // Loads the teacher's active Google Classroom courses (at most 100)
    public class LoadCoursesTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        @Override
        protected String doInBackground(String... params) {
            Exception lastError;
            try {
                // "me" stands for the signed-in user, so only courses this user teaches are
                // returned.
                List<Course> courses = classroomService.courses().list().setPageSize(0)
                        .setTeacherId("me").execute().getCourses();
                if (courses != null) {
                    for (Course course : courses) {
                        // Only active courses are offered. Archived or provisioned courses are
                        // skipped.
                        if (course.getCourseState().equals("ACTIVE")) {
                            // The limit of 100 matches the size of classroomCourseNames and classroomCourseIds.
                            // Further courses are dropped.
                            if (courseCount < 100) {
                                classroomCourseNames[courseCount] = course.getName().replace("\n", " ").replace("\r", " ");
                                classroomCourseIds[courseCount] = course.getId();
                                courseCount++;
                            }
                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException e) {
                lastError = e;
            } catch (UserRecoverableAuthIOException e) {
                // Opens the consent screen the auth error provides. The result comes back under
                // request code 1001.
                startActivityForResult(e.getIntent(), 1001);
            } catch (Exception e) {
                lastError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is set to null after dismissal, so a second call does not dismiss it
            // again.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (courseCount > 0) {
                String title = classroomTaskMode.equals("importAssignment")
                        ? getString(R.string.SelectClassToImportAssignmentFrom)
                        : getString(R.string.SelectClassWhereAssignmentIsLocated);
                // Copies only the filled entries, so the list has no empty rows beyond
                // courseCount.
                String[] names = new String[courseCount];
                for (int i = 0; i < courseCount; i++) {
                    names[i] = classroomCourseNames[i];
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(title);
                // Item positions match the indexes of classroomCourseIds.
                builder.setItems(names, new ClassroomSelectListener(TeacherAidePro.this));
                builder.show();
            } else {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public interface Listener {}
    public boolean isValidEmail;
    public boolean hasUnsavedChanges = false;
    public boolean emailStudents = false;
    /**
     * Empty until a search is made.
     */
    public String lastSearch = "";
    public int[] cellSizes = new int[5];
    public boolean isConnected;
    public String[] attendanceLabels = new String[12];
    public String[] savedSeventeenth = new String[201];
    public String[] parentNotifyModes = new String[201];
    public String className;
    public String fileName;
    public String backupName;
    public int dateIndex;

    // Uploads the auto backup and the settings backup to Dropbox.
    public class BackupTask extends AsyncTask<String, String, String> {
        public File backupFile;

        public BackupTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            StringBuilder st = new StringBuilder();
            st.append(getExternalFilesDir(null));
            st.append("/AutoBackup/");
            // Both files are read from the app-specific external directory. If a file is missing,
            // FileInputStream throws and only that upload is skipped.
            this.backupFile = new File(st.toString(), backupFileName);

            try (InputStream in = new FileInputStream(this.backupFile)) {

                // OVERWRITE replaces any existing Dropbox file at the same path, so each run keeps
                // just one copy of each backup remotely.
                dropboxClient.files().uploadBuilder("/AutoBackup/" + backupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);

            } catch (DbxException | IOException ignored) {
                // a failed upload is skipped
            }

            StringBuilder st2 = new StringBuilder();
            st2.append(getExternalFilesDir(null));
            st2.append("/SettingsBackup/");
            this.backupFile = new File(st2.toString(), settingsBackupFileName);

            try (InputStream in = new FileInputStream(this.backupFile)) {

                // The remote folder is "/Settings/", while the local folder is "SettingsBackup".
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);

            } catch (DbxException | IOException ignored) {
                // a failed upload is skipped
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    // Emails attendance notices (UA / TU) to students and parents, then opens the SMS view if needed.
    public class SendMessagesTask extends AsyncTask<String, String, String> {


        public ProgressDialog progressDialog;
        public String percentText;
        public String dayName;
        public String dateText;

        public SendMessagesTask() {
            progressDialog = new ProgressDialog(TeacherAidePro.this);
            percentText = "0";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The orientation is fixed before the modal dialog is shown, which keeps a rotation
            // from recreating the activity while the task is running.
            if (screenWidthPixels < screenHeightPixels) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // The dark theme needs its own dialog instance, because the one built in the
            // constructor is replaced here before any settings are applied.
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.SendingMessagesBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            // The denominator counts a full pass of studentCount for each enabled audience. With
            // both flags on and 30 students it is 60, so the student pass shows up to 50% and the
            // parent pass carries on to 100%.
            int numEmails = 0;
            if (emailStudents) {
                numEmails += studentCount;
            }
            if (isLoaded) {
                numEmails += studentCount;
            }

            int processedCount = 0;
            int dateColumn = dateIndex;
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
            // dateIndex must already point at a filled column of dateMillis and attendanceMarks;
            // values range over 0..199, and every row below is read at that same column.
            Date date = new Date(dateMillis[dateColumn]);
            dateText = dateFormat.format(date);
            dayName = dayFormat.format(date);
            // An empty class name falls back to "Period N" with a 1-based N. Otherwise the stored
            // "*!" sequences are turned back into commas.
            String period = classNames[currentClass].equals("") ? getString(R.string.Period) + " " + (currentClass + 1) : classNames[currentClass].replace("*!", ",");
            int i;
            for (i = 0; i < studentCount; ++i) {
                // The count goes up for every row, inactive ones included, so the percentage keeps
                // step with the row index and not with the number of messages sent.
                processedCount++;
                if (studentStatuses[i].equals("active") && isConnected && emailStudents) {
                    // Guarded by emailStudents, which also put studentCount into numEmails, so
                    // numEmails is at least 1 here whenever studentCount is positive.
                    percentText = "" + ((processedCount * 100) / numEmails);
                    publishProgress(percentText);
                    // Only the exact codes "UA" and "TU" trigger a notice, and they pick
                    // attendanceLabels[1] and [2] respectively. Every row up to studentCount must
                    // hold a non-null mark at dateColumn, or equals throws.
                    if (attendanceMarks[i][dateColumn].equals("UA")) {
                        // validateEmail sets isValidEmail, which is tested right after this call. The shared fields className,
                        // fileName and backupName are overwritten on each send, so they hold only
                        // the last message.
                        validateEmail(studentEmails[i]);
                        if (isValidEmail) {
                            className = getString(R.string.RecordedAsMessage) + " " + attendanceLabels[1] + " " +
                                    getString(R.string.For) + " " + period + " " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupName = studentEmails[i];
                            try {
                                // Any failure is printed and the row is skipped, so a single bad
                                // address does not stop the batch.
                                sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException e2) {
                                // When Gmail needs the user to grant access again, the consent
                                // screen is started with request code 60 and the loop carries on
                                // with the next recipient; that message is not retried here.
                                startActivityForResult(e2.getIntent(), 60);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (attendanceMarks[i][dateColumn].equals("TU")) {
                        validateEmail(studentEmails[i]);
                        if (isValidEmail) {
                            className = getString(R.string.RecordedAsMessage) + " " + attendanceLabels[2] + " " +
                                    getString(R.string.For) + " " + period + " " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupName = studentEmails[i];
                            try {
                                sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException e2) {
                                startActivityForResult(e2.getIntent(), 60);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (isLoaded) {
                for (i = 0; i < studentCount; i++) {
                    processedCount++;
                    if (studentStatuses[i].equals("active") && isConnected) {
                        // Here numEmails can be zero if isLoaded is set while studentCount was 0,
                        // but in that case the loop body never runs. Integer division truncates,
                        // so 1 of 60 shows as 1 and 59 of 60 shows as 98.
                        percentText = "" + ((processedCount * 100) / numEmails);
                        publishProgress(percentText);
                        if (attendanceMarks[i][dateColumn].equals("UA")) {
                            String messageText = firstNames[i] + " " + lastNames[i] + "\n" + getString(R.string.Period) + ": " + period + "\n";
                            messageText += attendanceLabels[1] + "  " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            // savedSeventeenth and parentNotifyModes each select whether one
                            // contact, parentEmails or guardianEmails, is emailed. Only "Both" or
                            // "Email" send here, and any other value leaves that contact to the
                            // SMS view or out entirely.
                            if (savedSeventeenth[i].equals("Both") || savedSeventeenth[i].equals("Email")) {
                                validateEmail(parentEmails[i]);
                                if (isValidEmail) {
                                    backupName = parentEmails[i];
                                    // The first parent contact of a UA row gets the body with no
                                    // leading newline, while every other parent message starts
                                    // with "\n".
                                    className = "" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parentNotifyModes[i].equals("Both") || parentNotifyModes[i].equals("Email")) {
                                validateEmail(guardianEmails[i]);
                                if (isValidEmail) {
                                    backupName = guardianEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        if (attendanceMarks[i][dateColumn].equals("TU")) {
                            String messageText = firstNames[i] + " " + lastNames[i] + "\n" + getString(R.string.Period) + ": " + period + "\n";
                            messageText += attendanceLabels[2] + "  " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            if (savedSeventeenth[i].equals("Both") || savedSeventeenth[i].equals("Email")) {
                                validateEmail(parentEmails[i]);
                                if (isValidEmail) {
                                    backupName = parentEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parentNotifyModes[i].equals("Both") || parentNotifyModes[i].equals("Email")) {
                                validateEmail(guardianEmails[i]);
                                if (isValidEmail) {
                                    backupName = guardianEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... text) {
            Log.d("ANDRO_ASYNC", text[0]);
            // The value is read from the shared field and not from the published argument. The
            // field is always a whole-number string, so parseInt cannot fail on it.
            progressDialog.setProgress(Integer.parseInt(percentText));
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();

            // The SMS screen opens only when students (hasUnsavedChanges) or parents (isLoaded)
            // are flagged for SMS, and it receives the same date column that was used for the
            // emails.
            if (hasUnsavedChanges || isLoaded) {
                Intent intent = new Intent(TeacherAidePro.this, SMSIntentView.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                intent.putExtra("smsStudents", hasUnsavedChanges);
                intent.putExtra("smsParents", isLoaded);
                intent.putExtra("type", lastSearch);
                intent.putExtra("UADescription", attendanceLabels[1]);
                intent.putExtra("TUDescription", attendanceLabels[2]);
                intent.putExtra("className", classNames[currentClass].replace("*!", ","));
                intent.putExtra("dateTitle", dayName + ", " + dateText);
                // comma-separated rows of the students marked UA or TU
                String data = " ,";
                for (int j = 0; j < studentCount; j++) {
                    if (attendanceMarks[j][dateIndex].equals("UA") || attendanceMarks[j][dateIndex].equals("TU")) {
                        StringBuilder st = new StringBuilder();
                        st.append(data);
                        st.append(firstNames[j]).append(",");
                        st.append(lastNames[j]).append(",");
                        st.append(studentIds[j]).append(",");
                        st.append(studentNotes[j]).append(",");
                        st.append(guardianNames[j]).append(",");
                        st.append(phoneNumbers[j]).append(",");
                        st.append(attendanceMarks[j][dateIndex]).append(",");
                        data = st.toString();
                    }
                }
                data += " ";
                intent.putExtra("data", data);
                startActivity(intent);
            }
        }
    }

    public class LoadDataTask extends AsyncTask<String, Void, String>
    {
        /**
         * Taken once when the task is built, so both arrays and both loops use this count even if
         * studentCount changes before the task runs.
         */
        public int photoCount = studentCount;

        /**
         * Entry i belongs to student i, and onPostExecute reads it at the same index.
         */
        public RoundedBitmapDrawable[] thumbnails = new RoundedBitmapDrawable[photoCount];
        public boolean[] thumbnailLoaded = new boolean[photoCount];

        @Override
        public void onPreExecute( ) {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... urls) {
            // Code and variables to make and use rounded bitmaps for placeholders and photos
            Bitmap dummyImage = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dummyImage);
            if ( darkMode ) {
                canvas.drawColor( Color.rgb(100, 100, 100));
            }
            else {
                canvas.drawColor( Color.rgb(200, 200, 200));
            }
            canvas.drawBitmap(dummyImage, 0, 0, null);
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), dummyImage);
            drawable.setCircular(true);
            for ( int studentCounter = 0; studentCounter<photoCount; studentCounter++ ) {
                // Builds "first_last_id.jpg", turning each of \ / ? : " * > < | into "-", so
                // "Ann/Marie", "Lee", "7" gives "Ann-Marie_Lee_7.jpg". The photo lookup depends on
                // this exact form.
                String iconFileName = (firstNames[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-")) + ".jpg";
                String imageFolderAndIconFileName = getExternalFilesDir(null) + "/Photos/" + iconFileName;
                if (new File(imageFolderAndIconFileName).exists()) {
                    try {
                        Drawable inDrawable = new BitmapDrawable(getResources(), imageFolderAndIconFileName);
                        Bitmap inBitmap = ((BitmapDrawable)inDrawable).getBitmap();
                        // Scales and centre-crops the photo to a checkIconSize square, so any
                        // aspect ratio comes out the same size as the placeholder.
                        Bitmap outBitmap = ThumbnailUtils.extractThumbnail(inBitmap, checkIconSize, checkIconSize);
                        thumbnails[studentCounter] = RoundedBitmapDrawableFactory.create(getResources(), outBitmap);
                        thumbnails[studentCounter].setCircular(true);
                        thumbnailLoaded[studentCounter] = true;
                    } catch ( Exception e ) {
                        thumbnails[studentCounter] = drawable;
                        thumbnailLoaded[studentCounter] = false;
                    }
                } else {
                    thumbnails[studentCounter] = drawable;
                    thumbnailLoaded[studentCounter] = false;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute( String result ) {
            String tempString;
            for (int studentCounter=0; studentCounter<photoCount; studentCounter++) {
                if (thumbnailLoaded[studentCounter]) {
                    photoViews[studentCounter].setImageDrawable(thumbnails[studentCounter]);
                    // A real photo clears the label, so no initials are drawn over it.
                    cellLabels[studentCounter].setText("");
                } else {
                    // Initials come from whichever names are non-empty: "Ann"/"Lee" gives "AL",
                    // ""/"Lee" gives "L", and both empty gives "".
                    tempString = "";
                    if (firstNames[studentCounter].length() > 0) {
                        tempString = firstNames[studentCounter].substring(0, 1);
                    }
                    if (lastNames[studentCounter].length() > 0) {
                        tempString = new StringBuilder().append(tempString).append(lastNames[studentCounter].substring(0, 1)).toString();
                    }
                    photoViews[studentCounter].setImageDrawable(thumbnails[studentCounter]);
                    cellLabels[studentCounter].setText(tempString);
                }
            }
        }
    }

    public class DriveBackupTask extends AsyncTask<String, Void, String> {

        public boolean rootFolderFound = false;
        public boolean autoBackupFound = false;
        public boolean settingsBackupFound = false;
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsFolderId = "";

        @Override
        public void onPreExecute( ) {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            String pageToken = null;

            try {
                do {
                    // The name and type filter has no parent condition, so a folder with this name
                    // anywhere in Drive counts as the root.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    // If several folders match, the last one listed on the last page wins.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!rootFolderFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    // A new root folder is created at the top of My Drive.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    rootFolderId = folderFile.getId();
                }

                // Check or create the AutoBackup folder
                pageToken = null;

                // Looks only under rootFolderId, so a same-named folder elsewhere is ignored.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "AutoBackup" + "' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!autoBackupFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("AutoBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    autoBackupFolderId = folderFile.getId();
                }

                // Check or create the SettingsBackup folder
                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "SettingsBackup" + "' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!settingsBackupFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    settingsFolderId = folderFile.getId();
                }

                // Check for the AutoBackup File
                pageToken = null;
                String autoBackupFileId ="";
                int autoBackupFileCount = 0;

                // Paging stops when nextPageToken is null. The count and the last ID are kept
                // across all pages.
                do {
                    // quotes and backslashes in the file name are escaped for the Drive query
                    FileList result = driveService.files().list()
                            .setQ("name='" + String.valueOf(backupFileName).replace("\\", "\\\\").replace("'", "\\'") + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFileId = file.getId();
                        autoBackupFileCount++;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The upload reads this local path when the request executes, so the file must
                // exist by then.
                File autoBackupFile = new File(getExternalFilesDir(null) + "/AutoBackup/" + backupFileName);
                FileContent backupMediaContent = new FileContent("text/plain", autoBackupFile);

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(backupFileName);
                fileMetadata.setParents(Collections.singletonList(autoBackupFolderId));

                // Only the last matching ID is deleted. When autoBackupFileCount is above 1, the
                // other copies stay, and the new upload sits next to them.
                if ( autoBackupFileCount>0 ) {
                    // first delete the old file and then create a new file
                    driveService.files().delete(autoBackupFileId).execute();

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata, backupMediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    // create a new file
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata, backupMediaContent)
                            .setFields("id")
                            .execute();
                }

                // Check for the SettingsBackup File
                pageToken = null;
                String settingsBackupFileId = "";
                int settingsBackupFileCount = 0;

                do {
                    // quotes and backslashes in the file name are escaped for the Drive query
                    FileList result = driveService.files().list()
                            .setQ("name='" + String.valueOf(settingsBackupFileName).replace("\\", "\\\\").replace("'", "\\'") + "' and '" + settingsFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsBackupFileId = file.getId();
                        settingsBackupFileCount++;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The local settings file lives in its own SettingsBackup folder, matching the
                // Drive layout.
                File settingsBackupFile = new File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                FileContent settingsBackupMediaContent = new FileContent("text/plain", settingsBackupFile);
                com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                fileMetadata2.setName(settingsBackupFileName);
                fileMetadata2.setParents(Collections.singletonList(settingsFolderId));

                // Same replace rule as the auto backup: only the last found ID is deleted, then a
                // fresh file is created.
                if ( settingsBackupFileCount>0 ) {
                    // first delete the old file and then create a new file
                    driveService.files().delete(settingsBackupFileId).execute();

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata2, settingsBackupMediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    // create a new file
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata2, settingsBackupMediaContent)
                            .setFields("id")
                            .execute();
                }
            } catch ( IOException e ) {
            }

            return null;
        }

        @Override
        public void onPostExecute( String result ) {
        }
    }
}
