/*
 * Manages one school year's master roster of students and the roster of a single class, both kept
 * as comma-separated strings in the "UserDB" shared preferences and unpacked into parallel arrays.
 * Startup reads the term and class names and parses both rosters, builds one set of row views per
 * entry, and lets filterStudents lay out the two panes. Most changes follow the same order: update
 * the arrays and stored strings, add any missing rows with buildStudentRows, re-run
 * filterStudents, then recolor class rows with updateRowColors. Students can come from the master
 * pane, another year's list, a CSV downloaded from Drive or Dropbox, or a Google Classroom course.
 * The network work runs in AsyncTask subclasses that read and write the activity's fields, and
 * popup menus and bottom sheets hand their actions to listener classes that receive this activity.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.listeners.AddStudentListener;
import app.ui.listeners.BottomSheetDismissListener;
import app.ui.listeners.BottomSheetDismissListener3;
import app.ui.listeners.ClearClassDataListener;
import app.ui.listeners.DeleteStudentListener;
import app.ui.listeners.DismissDialogListener;
import app.ui.listeners.DismissSheetListener;
import app.ui.listeners.DismissSheetListener2;
import app.ui.listeners.ExportToRubricScorerListener;
import app.ui.listeners.ImportFirstYearListListener;
import app.ui.listeners.ImportSecondYearListListener;
import app.ui.listeners.KeyboardHideListener;
import app.ui.listeners.ManageStudentListCancelListener;
import app.ui.listeners.ManageStudentListDialogListener;
import app.ui.listeners.ManageStudentListDismissListener;
import app.ui.listeners.ManageStudentListDismissListener2;
import app.ui.listeners.ManageStudentListNoOpClickListener;
import app.ui.listeners.ManageStudentListOpenListener;
import app.ui.listeners.ManageStudentListPeriodClickListener;
import app.ui.listeners.ManageStudentListRunnable;
import app.ui.listeners.ManageStudentsNoOpListener;
import app.ui.listeners.ManageStudentsSettingsListener;
import app.ui.listeners.ManageStudentsSheetListener;
import app.ui.listeners.MasterListShareListener;
import app.ui.listeners.OpenAppSettingsListener;
import app.ui.listeners.PlayServicesErrorRunnable;
import app.ui.listeners.RemoveStudentsListener;
import app.ui.listeners.ShareStudentListClickListener;
import app.ui.listeners.ShareStudentsListener;
import app.ui.listeners.SheetAppInstallListener;
import app.ui.listeners.StudentDeleteConfirmListener;
import app.ui.listeners.StudentDeleteConfirmListener2;
import app.ui.listeners.StudentListSaveListener;
import app.ui.listeners.StudentListSortClickListener;
import app.ui.listeners.StudentSortListener;
import app.util.TextBuilders;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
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
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListGuardiansResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen for managing the year's master student list and the students of one class. All views are
 * built in code in onCreate, and several are kept in fields so that listeners and other methods
 * can show, hide or retitle them later.
 *
 * <p>Students live in a year-wide roster (studentFirstNames/LastNames/Ids, allStudentCount entries)
 * and a per-class active list (active* arrays, studentCount entries), which is mirrored in
 * studentNames as repeating "first,last,id,status," groups.</p>
 *
 * <p>Student list screen: per-student popup menu (edit, copy to another class, toggle active state,
 * remove), Google Classroom sign-in result handling and back-press behaviour. Fields are shared
 * between the UI thread and StudentSyncTask, which fills the arrays from the background thread.</p>
 */
public class ManageStudentList extends AppCompatActivity implements PermissionCallbacks {

    //Change max values to increase/decrease number of people that may be stored
    // maxNames is the capacity of the all-students arrays and maxStudents the per-class limit; the
    // arrays below are sized from them when the instance is created, so changing them later does
    // not resize them. The sync loops stop adding students once studentCount reaches maxStudents.
    public int maxNames = 2000, maxStudents = 200, periodCount = 20;
    /**
     * studentCount is the number of valid entries in the active* arrays, that is, the class roster
     * as parsed from studentNames. Parsing always sets it to (split parts - 2) / 4. Code that
     * appends a student writes at index studentCount and then increments it, so entries at or past
     * studentCount are stale.
     */
    public int rowIndex, studentCount, overlayTransparency, seekBarValue, dialogPadding, labelTextSize;
    // Modifier values for different screen size: screenWidth and screenHeight in pixels,
    // screenWidthDp the width in dp.
    public int selectedIndex, classCount, pendingIndex, yearCount, screenWidth, screenHeight, screenWidthDp;
    /**
     * currentYear and currentTerm come from the launching intent and form the preference keys: the
     * master list is "allStudentsList" + currentYear, and term-wide lists use currentYear * 100 +
     * currentTerm. allStudentCount is the number of valid entries in the three master arrays,
     * derived as (split parts - 2) / 3 whenever the master string is parsed.
     */
    public int currentYear, currentTerm, courseCount, fileCount, selectedFileIndex, allStudentCount;
    /**
     * classIndex is the key suffix for per-class data, computed as currentYear * 10000 +
     * currentTerm * 100 + currentClass. For example, year 1, term 2 and class 3 give 10203, so
     * that roster is stored under "classStudentNames10203". visibleClasses is how many classes the
     * class chooser and copy dialog offer, counted from class 0.
     */
    public int currentClass, classIndex, visibleClasses;
    public float density;
    /**
     * deviceType and market come from the intent extras and are compared with equals in onCreate
     * and showTipsOverlay, so the launching activity must supply both as non-null strings.
     */
    public String currentClassName, market, dropboxAccountName, preferAccountName, deviceType, allStudentList;
    public String rootFolderId, courseFolderId, fileToRead, yearName;
    /**
     * studentNames mirrors the stored class roster as " ,first,last,id,status,... " with a leading
     * " ," and a trailing space. For example, " ,Ann,Lee,42,active, " splits on commas into six
     * parts, and (6 - 2) / 4 gives one student. dropboxToken is loaded in onStart and stays null
     * when no Dropbox account is saved.
     */
    public String studentNames, dropboxToken;

    // Parallel arrays holding the year's master list of students.
    public String[] studentFirstNames = new String[maxNames];
    /**
     * The three master arrays are filled together by index, so studentFirstNames[i],
     * studentLastNames[i] and studentIds[i] always describe the same student. Both sort passes and
     * all reloads keep that alignment.
     */
    public String[] studentLastNames = new String[maxNames];
    public String[] studentIds = new String[maxNames];
    // The "first,last,id," entry of each master-list student, set by filterStudents for the rows
    // it shows.
    public String[] allStudentNotes = new String[maxNames];

    // Student arrays for editing the student list
    public String[] activeFirstNames = new String[maxStudents];
    /**
     * The active arrays hold the current class roster by index, parsed four fields per student
     * from studentNames. activeStatuses holds "active" or "inactive", and that value picks both
     * the row color and the toggle label in the student menu.
     */
    public String[] activeLastNames = new String[maxStudents];
    public String[] activeIds = new String[maxStudents];
    public String[] activeStatuses = new String[maxStudents];

    /**
     * Class names are stored with "*!" in place of commas, because the stored name list is itself
     * comma-separated. Display code always calls replace("*!", ",") before showing one. onStart
     * fills blank or missing names with the localized "Period" plus the 1-based class number.
     */
    public String[] classNames = new String[periodCount];
    // Google Classroom course id linked to each class of the term ("" when not linked).
    public String[] classIds = new String[periodCount];
    // Shared by the Drive and Dropbox loaders, so a new listing overwrites the previous one.
    // fileCount is the number of valid leading entries; selectedFileIndex is chosen in the file
    // picker before a downloader task runs.
    public String[] fileNames = new String[100], fileIds = new String[100];
    public String[] filePaths = new String[100];
    /**
     * Six term labels loaded by loadTermNames, indexed by term number. deleteStudent uses them to
     * name the classes that still hold a student, and onCreate uses the one for currentTerm as the
     * class pane's date line.
     */
    public String[] dayLabels = new String[6];

    /**
     * Blank per-student record templates built by StudentSyncTask before it imports a roster: one
     * "E" per date for attendance, one "EXEMPT" per assignment, and empty comment fields.
     * addStudent writes them for every student it adds to the class.
     */
    public String attendanceData,attendanceCommentData,assessmentData,assignmentCommentData;

    /**
     * Master-pane view sets are created lazily by index. Only indexes below selectedIndex have
     * views, and filterStudents decides which of them are attached and sets their text.
     */
    public LinearLayout[] allStudentRows = new LinearLayout[maxNames];
    public LinearLayout[] allStudentInfoLayouts = new LinearLayout[maxNames];
    public TextView[] allStudentSubtitles = new TextView[maxNames];
    public TextView[] allStudentTitles = new TextView[maxNames];
    public TextView[] allStudentDetails = new TextView[maxNames];
    public ImageView[] allStudentDeleteIcons = new ImageView[maxNames];
    public ImageView[] allStudentMoveIcons = new ImageView[maxNames];
    public TextView [] allStudentLabels = new TextView [maxNames];

    /**
     * Class-pane view sets exist for indexes below classCount. They are reused when the class
     * changes, because filterStudents rewrites the text of the first studentCount rows and
     * attaches only those rows.
     */
    public LinearLayout[] classInfoLayouts = new LinearLayout[maxNames];
    public TextView[] classFirstNameViews = new TextView[maxStudents];
    public TextView[] classLastNameViews = new TextView[maxStudents];
    public TextView[] classDetailViews = new TextView[maxNames];
    public ImageView[] classMenuIcons = new ImageView[maxStudents];
    public LinearLayout[] classRowLayouts = new LinearLayout[maxStudents];

    public TextView[] rowViews = new TextView[2000];
    public TextView[] studentRows = new TextView[2000];

    public LinearLayout rootLayout, addFormPanel, tipsOverlay, topLayout, masterListLayout, classListLayout;
    public LinearLayout bottomLayout, addButtonContainer, fullScreenContainer, seekBarLayout;
    // Layout elements that need to be global so they can be turned on or off.
    public LinearLayout addButtonPanel, newStudentRow, sheetsImportRow;
    public LinearLayout studentListLayout, listPanel, contentLayout;
    public TextView masterSummary, classNameView, activeStudentsLabel, emptyStateText, seekBarLabel;
    public TextView addButtonLabel, sheetsImportLabel, classroomImportLabel;
    // Layout elements that need to be global so their text can be set.
    public TextView visibleClassesLabel, emptyMessageView, detailView;
    public EditText searchBox;
    public SeekBar seekBar;
    // Seek bar scroll wheel to set visible classes.
    public SeekBar visibleClassesSeekBar;

    public TypedValue selectableBackground;
    // Floating action buttons.
    public FloatingActionButton addButton, sheetsImportFab, classroomImportFab;
    public Animation fabOpenAnimation, fabCloseAnimation, fabRotateOpenAnimation, fabRotateCloseAnimation;
    public Animation fab1OpenAnimation, fab1CloseAnimation, animation, fab2CloseAnimation;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    /**
     * A single HTTP transport and JSON factory are shared by the Classroom and Drive service
     * builders in onStart and onActivityResult.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    // Array of Courses in the view: up to 100 courses, with courseCount entries valid. courseIds
    // stays aligned index-for-index with courseNames; pendingIndex selects the course the sync task
    // imports from.
    public String[] courseNames = new String[100], courseIds = new String[100];
    // Classroom
    public Classroom classroomService;
    public GoogleAccountCredential classroomCredential;
    /**
     * OAuth scopes requested by classroomCredential in onCreate. The sync task needs roster,
     * profile-email, profile-photo and guardian-link access to read names, emails, photo addresses
     * and guardians.
     */
    public static final String[] CLASSROOM_SCOPES = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    public static final String[] DRIVE_SCOPES = {"https://www.googleapis.com/auth/drive"};
    // Variables for restoring files from Dropbox or Google Drive
    public Drive driveService;
    public GoogleAccountCredential driveCredential;
    public DbxClientV2 dropboxClient;
    public String accountName;
    public int screenHeightDp, selectedRow, numHideClass;

    /**
     * addFormOpen tracks whether the add panel is open, which changes what the add button does.
     * tipsVisible tracks the latest tips layer. visibleClassesChanged marks a seek-bar change that
     * has not yet been saved; back, home and onSaveInstanceState save it and clear the flag.
     */
    public boolean darkMode = false, addFormOpen = false, tipsVisible = false, visibleClassesChanged = false;

    /**
     * Request codes. RC_ACCOUNT_PICKER is the code onActivityResult handles as case 1000, and
     * REQUEST_PERMISSION_GET_ACCOUNTS links the permission request to the AfterPermissionGranted
     * method below.
     */
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003, RC_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;

    /**
     * Picks the Classroom account. If GET_ACCOUNTS is granted, it reuses a name saved under
     * "classRoomAccountName" in this activity's getPreferences file, or else opens the account
     * picker, whose result arrives in onActivityResult as RC_ACCOUNT_PICKER. Without the
     * permission it asks through EasyPermissions, and the annotation makes that library call this
     * method again once the request is granted. onActivityResult and onStart use the same key but
     * in the "UserDB" preferences.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            String accountName = sharedPreferences.getString("classRoomAccountName", null);
            if (accountName != null) {
                classroomCredential.setSelectedAccountName(accountName);
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        classroomCredential.newChooseAccountIntent(),
                        RC_ACCOUNT_PICKER);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.ClassroomAccessRequest),
                    REQUEST_PERMISSION_GET_ACCOUNTS, android.Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo gives false. The Classroom button and the Classroom import row check this before
     * starting any network task.
     */
    public static boolean isNetworkConnected(ManageStudentList context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(ManageStudentList manageStudentList, String s) {
        Toast.makeText(manageStudentList, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves classIds for the whole term as one string under "classClassroomIds" + (currentYear *
     * 100 + currentTerm). For example, year 1 and term 2 give key suffix 102. The value starts
     * with " ," and ends with " ", so that split(",") puts class i at index i + 1, which is the
     * layout onStart reads back.
     */
    public void saveClassIds() {

        String classIdsString = " ,";
        // This local classIndex is the term key and hides the field of the same name, which holds
        // the per-class key.
        int classIndex = currentYear * 100 + currentTerm;
        for (int i = 0; i < periodCount; i++) {
            // Every one of the periodCount entries is written, including blank ones, so the class
            // positions in the string stay fixed. An unlinked class is stored as an empty field
            // between two commas.
            classIdsString += classIds[i] + ",";
        }
        classIdsString += " ";
        prefsEditor.putString("classClassroomIds" + classIndex, classIdsString);
        prefsEditor.commit();

    }

    /**
     * Single-button dialog used for every notice on this screen. The Dismiss handler is empty, so
     * the button only closes the dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a full-screen tips layer with addContentView. A tap anywhere on it hides it. Each call
     * builds and adds a new layer and stores it in tipsOverlay, so the menu toggle acts on the
     * most recent one. onStart calls this once automatically on first use, and the options menu
     * calls it afterwards.
     */
    public void showTipsOverlay() {
        tipsVisible = true;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setPadding(dialogPadding, dialogPadding * 10, dialogPadding, dialogPadding);
        tipsOverlay.setBackgroundColor(getColor(R.color.TipScreenColor));
        tipsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsOverlay.setVisibility(View.GONE);
                tipsVisible = false;
            }
        });
        // 10 dp in pixels; for example, density 3 gives 30 px. The text padding below is a
        // multiple of it.
        int tipPadding = (int) (10 * density);
        TextView tipsTextView = new TextView(this);
        tipsTextView.setTextColor(Color.WHITE);
        // The tip text differs only by market. The equals call needs market to be non-null.
        if (market.equals("Amazon")) {
            tipsTextView.setText(getString(R.string.AddStudentsToClassTipsAmazon));
        } else {
            tipsTextView.setText(getString(R.string.AddStudentsToClassTips));
        }
        // The two branches differ only in padding. When screenWidth is smaller than screenHeight the
        // padding is a fixed multiple of 10 dp; otherwise the side padding grows as screenWidth / 5.
        if (screenWidth < screenHeight) {
            // "phone" and "stablet" get 16 sp text and every other device type gets 18 sp. The
            // same rule is repeated in both orientation branches.
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsTextView.setTextSize(16f);
            } else {
                tipsTextView.setTextSize(18f);
            }
            tipsTextView.setPadding(tipPadding * 2, tipPadding * 6, tipPadding * 2, tipPadding * 2);
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsTextView.setTextSize(16f);
            } else {
                tipsTextView.setTextSize(18f);
            }
            tipsTextView.setPadding(screenWidth / 5, tipPadding * 2, screenWidth / 5, tipPadding * 2);
        }
        LinearLayout videoLayout = new LinearLayout(this);

        // The tutorial line opens a web video through an ACTION_VIEW intent, handled by whatever
        // app the system picks for that address.
        TextView youtubeTextView = new TextView(this);
        youtubeTextView.setText(getString(R.string.YouTubeTutorial));
        youtubeTextView.setTextSize(22f);
        youtubeTextView.setTextColor(Color.WHITE);
        youtubeTextView.setTypeface(null, Typeface.BOLD);
        youtubeTextView.setPadding(dialogPadding * 4, dialogPadding * 3, dialogPadding, dialogPadding);
        youtubeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=ryxJo-YQl0A")));
            }
        });
        videoLayout.addView(youtubeTextView);
        tipsOverlay.addView(tipsTextView);
        tipsOverlay.addView(videoLayout);
        // addContentView places the layer above the content set by setContentView. With
        // MATCH_PARENT in both directions it covers the whole window, so its click listener
        // catches every tap until it is hidden.
        addContentView(tipsOverlay, params1);
    }

    /**
     * Sorts the three master arrays in place by last name, then by first name inside equal last
     * names. All three arrays are swapped together, so each index still describes one student.
     * Collator compares by the default locale's rules rather than by raw character codes. The
     * stored "allStudentsList" string is rewritten and committed only when at least one swap
     * happened.
     */
    public void sortStudentNames() {
        String tempString;
        int swap = 1, place = 0, change = 0;
        boolean listChanged = false;

        Collator collator = Collator.getInstance();

        // First pass: bubble sort on last names, repeated until a full sweep makes no swap. For
        // example, [Cole, Adams, Baker] becomes [Adams, Cole, Baker] and then [Adams, Baker,
        // Cole], and a third sweep with no swap ends the loop. With zero or one student the inner
        // loop never runs.
        while (swap == 1) {
            for (place = 0; place < allStudentCount - 1; place++) {
                if (collator.compare(studentLastNames[place], studentLastNames[place + 1]) > 0) {
                    tempString = studentFirstNames[place + 1];
                    studentFirstNames[place + 1] = studentFirstNames[place];
                    studentFirstNames[place] = tempString;
                    tempString = studentLastNames[place + 1];
                    studentLastNames[place + 1] = studentLastNames[place];
                    studentLastNames[place] = tempString;
                    tempString = studentIds[place + 1];
                    studentIds[place + 1] = studentIds[place];
                    studentIds[place] = tempString;
                    change = 1;
                }
            }
            // change records a swap in this sweep, and listChanged remembers that any sweep
            // swapped, which decides whether the list is saved.
            if (change == 1) {
                swap = 1;
                change = 0;
                listChanged = true;
            } else {
                swap = 0;
            }
        }

        // Second pass: only neighbours with identical last names are compared, using equals, so
        // the order from the first pass is kept across different last names. For example, (Smith,
        // Zoe) followed by (Smith, Amy) is swapped, while (Adams, Zoe) followed by (Smith, Amy) is
        // left alone.
        swap = 1;
        while (swap == 1) {
            for (place = 0; place < allStudentCount - 1; place++) {
                if (studentLastNames[place].equals(studentLastNames[place + 1])) {
                    if (collator.compare(studentFirstNames[place], studentFirstNames[place + 1]) > 0) {
                        tempString = studentFirstNames[place + 1];
                        studentFirstNames[place + 1] = studentFirstNames[place];
                        studentFirstNames[place] = tempString;
                        tempString = studentLastNames[place + 1];
                        studentLastNames[place + 1] = studentLastNames[place];
                        studentLastNames[place] = tempString;
                        tempString = studentIds[place + 1];
                        studentIds[place + 1] = studentIds[place];
                        studentIds[place] = tempString;
                        change = 1;
                    }
                }

            }
            if (change == 1) {
                swap = 1;
                change = 0;
                listChanged = true;
            } else {
                swap = 0;
            }
        }
        if (listChanged) {
            // The rebuilt string is " ," + "first,last,id," for each student + " ". For example, "
            // ,Amy,Smith,7,Zoe,Smith,8, " splits into eight parts, and (8 - 2) / 3 gives 2
            // students when it is read back.
            allStudentList = " ,";
            for (int k = 0; k < allStudentCount; k++) {
                allStudentList += studentFirstNames[k] + ",";
                allStudentList += studentLastNames[k] + ",";
                allStudentList += studentIds[k] + ",";
            }
            allStudentList += " ";
            prefsEditor.putString("allStudentsList" + currentYear, allStudentList);
            prefsEditor.commit();
        }
    }

    /**
     * Creates row views only for entries that do not have them yet: class rows from classCount up
     * to studentCount and master rows from selectedIndex up to allStudentCount, then moves both
     * markers up. Existing views are kept, which is why filterStudents, not this method, sets the
     * texts and attaches rows. Callers run it after raising studentCount or allStudentCount and
     * before filterStudents, which reads the views at every index below those counts.
     */
    public void buildStudentRows() {
        int colWidthMinus40, colWidthMinus70;
        final String unique = "sans-serif-medium";
        // Column width in pixels is a share of screenWidth minus 40 dp: half below 450 dp, two fifths
        // below 900 dp, and a quarter above that. For example, with screenWidth 1080 and density 3 on
        // a narrow screen, 540 - 120 = 420.
        if (screenWidthDp < 450) {
            // screenWidth / 2 is integer division done before the float subtraction, and the cast
            // to int drops the fraction. For example, 1081 px at density 2 gives 540 - 80 = 460.
            colWidthMinus40 = (int) ((screenWidth / 2) - (40 * density));
        } else {
            if (screenWidthDp < 900) {
                colWidthMinus40 = (int) ((screenWidth * 2 / 5) - (40 * density));
            } else {
                colWidthMinus40 = (int) ((screenWidth / 4) - (40 * density));
            }
        }

        // classCount counts the class rows already built. When the roster is no longer than that,
        // nothing is created and the extra rows simply stay detached.
        if (studentCount > classCount) {
            for (int g = classCount; g < studentCount; g++) {
                classInfoLayouts[g] = new LinearLayout(this);
                classInfoLayouts[g].setOrientation(LinearLayout.VERTICAL);
                //First Student Name Row
                classLastNameViews[g] = new TextView(this);
                classLastNameViews[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                classLastNameViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classLastNameViews[g].setWidth(colWidthMinus40);
                // The last name is indented 2 paddings and the first name and id 4, so the second
                // and third lines sit further in than the first.
                classLastNameViews[g].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
                //Second Student Name Row
                classFirstNameViews[g] = new TextView(this);
                classFirstNameViews[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                classFirstNameViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classFirstNameViews[g].setWidth(colWidthMinus40);
                classFirstNameViews[g].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
                //Student Note Row
                classDetailViews[g] = new TextView(this);
                classDetailViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                classDetailViews[g].setWidth(colWidthMinus40);
                classDetailViews[g].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);

                classInfoLayouts[g].addView(classLastNameViews[g]);
                classInfoLayouts[g].addView(classFirstNameViews[g]);
                classInfoLayouts[g].addView(classDetailViews[g]);
                //Student Menu
                classMenuIcons[g] = new ImageView(this);
                classMenuIcons[g].setImageResource(R.drawable.vector_more_vert);
                classMenuIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                classMenuIcons[g].setBackgroundResource(selectableBackground.resourceId);

                // MULTIPLY tints the white vector icon toward the toolbar color that matches the
                // theme.
                if (darkMode) {
                    classMenuIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    classMenuIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }

                // info captures this row index for the listener. The handler reads whatever data
                // sits at that index when tapped, so the same view can serve a different student
                // after a class change.
                final int info = g;
                classMenuIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentMenu(classMenuIcons[info], info);
                    }
                });

                //Student Entire Row Layout
                classRowLayouts[g] = new LinearLayout(this);
                classRowLayouts[g].setOrientation(LinearLayout.HORIZONTAL);
                classRowLayouts[g].setGravity(Gravity.CENTER_VERTICAL);
                classRowLayouts[g].setPadding(0, 0, 0, dialogPadding);
                classRowLayouts[g].addView(classInfoLayouts[g]);
                classRowLayouts[g].addView(classMenuIcons[g]);
            }
            // Every class row below studentCount now has views, so the next call starts after
            // them.
            classCount = studentCount;
        }

        // Master text columns are 30 dp narrower than class columns: master rows hold two icons
        // (delete and move) beside the text, while class rows hold one menu icon.
        if (screenWidthDp < 450) {
            colWidthMinus70 = (screenWidth / 2) - (int) (70 * density);
        } else {
            if (screenWidthDp < 900) {
                colWidthMinus70 = (screenWidth * 2 / 5) - (int) (70 * density);
            } else {
                colWidthMinus70 = (screenWidth / 4) - (int) (70 * density);
            }
        }

        //Build and style lay out for ALL STUDENTS --------
        if (allStudentCount > selectedIndex) {
            // Master view sets for the new master entries, with a delete icon on the left, three
            // text lines in the middle and a move icon on the right.
            for (int g = selectedIndex; g < allStudentCount; g++) {
                allStudentInfoLayouts[g] = new LinearLayout(this);
                allStudentInfoLayouts[g].setOrientation(LinearLayout.VERTICAL);
                //First Student Name Row
                allStudentTitles[g] = new TextView(this);
                allStudentTitles[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                allStudentTitles[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allStudentTitles[g].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
                allStudentTitles[g].setWidth(colWidthMinus70);
                //Second Student Name Row
                allStudentSubtitles[g] = new TextView(this);
                allStudentSubtitles[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                allStudentSubtitles[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allStudentSubtitles[g].setPadding(4 * dialogPadding, 0, dialogPadding, 0);
                allStudentSubtitles[g].setWidth(colWidthMinus70);
                //Student Note Row
                allStudentDetails[g] = new TextView(this);
                allStudentDetails[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                allStudentDetails[g].setPadding(4 * dialogPadding, 0, dialogPadding, dialogPadding);
                allStudentDetails[g].setWidth(colWidthMinus70);
                // Only the id line is kept to one line here, so a long id cannot grow the row
                // height.
                allStudentDetails[g].setSingleLine(true);

                allStudentInfoLayouts[g].addView(allStudentTitles[g]);
                allStudentInfoLayouts[g].addView(allStudentSubtitles[g]);
                allStudentInfoLayouts[g].addView(allStudentDetails[g]);
                //Student Row Layout
                allStudentRows[g] = new LinearLayout(this);
                allStudentRows[g].setOrientation(LinearLayout.HORIZONTAL);
                allStudentRows[g].setGravity(Gravity.CENTER_VERTICAL);
                allStudentRows[g].setPadding(0, 0, 0, dialogPadding);
                //Student Delete icon
                allStudentDeleteIcons[g] = new ImageView(this);
                allStudentDeleteIcons[g].setImageResource(R.drawable.vector_delete);
                allStudentDeleteIcons[g].setBackgroundResource(selectableBackground.resourceId);
                allStudentDeleteIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);

                if (darkMode) {
                    allStudentDeleteIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    allStudentDeleteIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                // s captures the master index for deleteStudent, which reads the arrays at tap
                // time.
                final int s = g;
                allStudentDeleteIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteStudent(s);
                    }
                });
                //Student Add to Active Class icon
                allStudentMoveIcons[g] = new ImageView(this);
                allStudentMoveIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                allStudentMoveIcons[g].setImageResource(R.drawable.vector_arrow_right);
                allStudentMoveIcons[g].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    allStudentMoveIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    allStudentMoveIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                final int vi = g;
                allStudentMoveIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The capacity is checked when the icon is tapped rather than when the row
                        // is built, because studentCount changes as students are added.
                        if (studentCount < maxStudents) {
                            addStudentToClass(vi);
                        } else {
                            showAlert(getString(R.string.Alert),
                                    getString(R.string.MaxStudentsWarning));
                        }
                    }
                });
                //Student Entire Row Layout
                allStudentRows[g].addView(allStudentDeleteIcons[g]);
                allStudentRows[g].addView(allStudentInfoLayouts[g]);
                allStudentRows[g].addView(allStudentMoveIcons[g]);
            }
            // All master entries now have views, so a later call builds only entries added after
            // this point.
            selectedIndex = allStudentCount;
        }
    }

    /**
     * Class options menu anchored on v. Item ids equal menu positions: 0 renames the class, 1
     * opens an export sheet, 2 and 3 open confirmation dialogs, and 4 unlinks the Classroom
     * course. Item 4 is added only when the current class has a non-empty classIds entry. Items 2
     * to 4 are tinted with UAColor.
     */
    public void classMorePopup(View v) {

        PopupMenu popup = new PopupMenu(this,v);
        String[] menuItems;
        // onStart sets classIds[currentClass] to "" for a class with no stored id, so the equals
        // test separates linked from unlinked classes without a null check.
        if (classIds[currentClass].equals("")){
            menuItems = new String[]{
                    getString(R.string.EditClassNames),
                    getString(R.string.ExportClassLists),
                    getString(R.string.RemoveAllStudents),
                    getString(R.string.ResetClass),
            };
        }
        else{
            menuItems = new String[]{
                    getString(R.string.EditClassNames),
                    getString(R.string.ExportClassLists),
                    getString(R.string.RemoveAllStudents),
                    getString(R.string.ResetClass),
                    getString(R.string.UnlinkFromClassroom),
            };
        }
        for (int i=0; i<menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // getItem takes a menu position, which matches the ids added above, so item 2 is the third
        // entry.
        MenuItem item = popup.getMenu().getItem(2);
        SpannableString s = new SpannableString(menuItems[2]);
        s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
        item.setTitle(s);

        item = popup.getMenu().getItem(3);
        s = new SpannableString(menuItems[3]);
        s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
        item.setTitle(s);

        // The fifth entry exists only when the class is linked, so recoloring it is guarded by the
        // same test that added it.
        if (!classIds[currentClass].equals("")){
            item = popup.getMenu().getItem(4);
            s = new SpannableString(menuItems[4]);
            s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
            item.setTitle(s);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Rename: the box shows the stored name with "*!" turned back into commas, and the
                // hint shows the default "Period n" name. StudentListSaveListener receives the
                // EditText to save the new name, and KeyboardHideListener receives it for Cancel.
                if (item.getItemId() == 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(ManageStudentList.this);
                    build.setTitle(getString(R.string.EditClassNames));

                    LinearLayout ll = new LinearLayout(ManageStudentList.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(dialogPadding*2,dialogPadding,dialogPadding*2,dialogPadding);

                    int w = (int) (180*density);
                    final EditText input = new EditText(ManageStudentList.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    input.setWidth(w);
                    input.setText(classNames[currentClass].replace("*!", ","));
                    input.setHint(getString(R.string.Period)+" "+(currentClass+1));
                    input.setSelection(input.getText().length());
                    ll.addView(input);
                    build.setView(ll);
                    build.setPositiveButton(getString(R.string.Save), new StudentListSaveListener(ManageStudentList.this,input));
                    build.setNegativeButton(getString(R.string.Cancel), new KeyboardHideListener(ManageStudentList.this,input));

                    AlertDialog dialog = build.create();
                    dialog.show();
                }

                if (item.getItemId()==1) {
                    //check for apps
                    boolean rubricScorerInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
                        rubricScorerInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    boolean randomStudentInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
                        randomStudentInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    boolean teacherNotesInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
                        teacherNotesInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    // The bottom_sheet layout is shared by every sheet on this screen. Each use
                    // sets the header and description and makes visible only the option rows it
                    // fills.
                    View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout) bottomSheetView.findViewById(R.id.llBottom);
                    if (darkMode){
                        llBottom.setBackgroundColor(Color.rgb(50,50,50));
                    }
                    BottomSheetDialog bsd = new BottomSheetDialog(ManageStudentList.this);
                    bsd.setContentView(bottomSheetView);
                    bsd.setCanceledOnTouchOutside(true);
                    bsd.setCancelable(true);
                    TextView header = (TextView) bottomSheetView.findViewById(R.id.tvHeader);
                    header.setText(getString(R.string.ExportStudentList));
                    header.setTextColor(Color.rgb(130,130,130));
                    TextView description = (TextView) bottomSheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.ClassListExportMessage));
                    description.setTextColor(Color.rgb(130,130,130));
                    LinearLayout ll;
                    TextView tv;
                    if (rubricScorerInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll1);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption1);
                        tv.setText(getString(R.string.ExportToRubricScorer));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ExportToRubricScorerListener(ManageStudentList.this, bsd));
                    }

                    if (randomStudentInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll2);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption2);
                        tv.setText(getString(R.string.ExportToRandomStudent));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ShareStudentsListener(ManageStudentList.this, bsd));
                    }

                    if (teacherNotesInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll3);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption3);
                        tv.setText(getString(R.string.ExportToTeacherNotes));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ShareStudentListClickListener(ManageStudentList.this, bsd));
                    }

                    // The fourth row is always shown, whatever apps are installed, and is handled
                    // by ManageStudentsSheetListener.
                    ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll4);
                    ll.setVisibility(View.VISIBLE);
                    tv = (TextView) bottomSheetView.findViewById(R.id.tvOption4);
                    if (darkMode){
                        tv.setTextColor(getColor(R.color.ToolBarColorDark));
                    }
                    tv.setText(getString(R.string.MenuOtherApps));
                    tv.setOnClickListener(new ManageStudentsSheetListener(ManageStudentList.this, bsd));

                    tv = (TextView) bottomSheetView.findViewById(R.id.tvCancel);
                    tv.setText(getString(R.string.Cancel));
                    tv.setVisibility(View.VISIBLE);
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setOnClickListener(new BottomSheetDismissListener3(ManageStudentList.this, bsd));
                    bsd.show();
                    // On screens wider than 500 dp the sheet is held at 500 dp, converted to
                    // pixels; for example, density 2 gives 1000 px. This runs after show because
                    // the dialog window is laid out then.
                    if (screenWidthDp > 500){
                        int width = (int) (500*density);
                        int height = ViewGroup.LayoutParams.MATCH_PARENT;
                        bsd.getWindow().setLayout(width, height);
                    }
                }


                // Removing all students needs confirmation. The dialog cannot be cancelled by back
                // or outside taps, so only its two buttons close it, and
                // StudentDeleteConfirmListener2 does the removal.
                if (item.getItemId()==2){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.DeleteClassStudentsHeader)+" "+classNames[currentClass].replace("*!", ","));
                    alertDialog.setMessage(getString(R.string.AllStudentsDeleteMessage));
                    alertDialog.setPositiveButton(getString(R.string.RemoveAllStudents), new StudentDeleteConfirmListener2(ManageStudentList.this));
                    alertDialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListDismissListener(ManageStudentList.this));
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }

                // Reset needs the same kind of non-cancellable confirmation, with
                // ClearClassDataListener doing the work.
                if (item.getItemId()==3){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.ResetClass));
                    alertDialog.setMessage(getString(R.string.ResetClassMessage));
                    alertDialog.setPositiveButton(getString(R.string.ResetTitle), new ClearClassDataListener(ManageStudentList.this));
                    alertDialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListCancelListener(ManageStudentList.this));
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }

                // Unlinking only blanks this class's course id and saves the term's id list at
                // once. Students already in the roster are not touched, and the next Classroom
                // import will ask for a course again.
                if (item.getItemId()==4){
                    classIds[currentClass] = "";
                    saveClassIds();
                    showAlert(getString(R.string.Alert),getString(R.string.UnlinkClassMessage));
                }
                // Returning true marks every item as handled.
                return true;
            }
        });

        popup.show();//showing popup menu
    }




    /**
     * Adds a student from a Classroom roster to the year's master list if needed, then to the
     * current class. A master entry counts as the same student when first and last names match
     * ignoring case and field 8 of that entry's stored year record equals id; its stored spelling
     * and id are then reused. Writes go to prefsEditor without a commit; StudentSyncTask calls
     * this from its background thread and commits in onPostExecute. The sync task passes the
     * student's email as id and then the two guardians' names and emails.
     */
    public void addStudent(String firstName, String lastName, String id, String emailContact1, String phoneContact1,
                           String emailContact2, String phoneContact2){
        //Check if Student is in the Main list
        String matchFirst = firstName;
        String matchLast = lastName;
        String matchId = id;
        boolean alreadyInMainList = false;
        for (int i = 0; i<allStudentCount; i++){
            // The !alreadyInMainList test keeps the first matching entry. Later entries with the
            // same names are still compared but cannot replace it.
            if (!alreadyInMainList && firstName.toLowerCase().equals(studentFirstNames[i].toLowerCase())
                    && lastName.toLowerCase().equals(studentLastNames[i].toLowerCase())){
                // With the default record, split gives "" at index 8, so a master entry that has
                // no stored record can only match an empty id.
                String studentData = preferences.getString("year" + currentYear + studentFirstNames[i] + studentLastNames[i] + studentIds[i],
                        " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
                String[] vals = studentData.split(",");
                if (vals[8].equals(id)){
                    matchFirst = studentFirstNames[i];
                    matchLast = studentLastNames[i];
                    matchId = studentIds[i];
                    alreadyInMainList = true;
                }
            }
        }
        if (!alreadyInMainList){
            // New year record layout after split: 1 first name, 2 last name, 3 id, 8 id again (the
            // field the match above reads), 15 the fifth argument, 18 the sixth, 21 the seventh
            // and 24 the eighth, with the literal filler in between. The key is "year" +
            // currentYear + first + last + id.
            prefsEditor.putString("year" + currentYear + firstName + lastName + id,
                    " ," + firstName + "," + lastName + "," + id + ",,0,M,," + id + ",,,,,,," +
                            emailContact1 + ",,," + phoneContact1 + ",0,Email," +
                            emailContact2 + ",,," + phoneContact2 + ",0,Email,,,, ");
            studentFirstNames[allStudentCount] = firstName;
            studentLastNames[allStudentCount] = lastName;
            studentIds[allStudentCount] = id;
            allStudentCount++;
            matchFirst = firstName;
            matchLast = lastName;
            matchId = id;
        }
        // The student joins the class only when the exact "first,last,id," text is not already in
        // studentNames and studentCount is below 199. This method applies that limit itself, apart
        // from the maxStudents check its callers make.
        if (!studentNames.contains(matchFirst+","+matchLast+","+matchId+",") && studentCount<199){
            // The sync caller trims studentNames before starting, so the new group follows the
            // last comma directly. The task puts the spaces back in onPostExecute.
            studentNames = studentNames + matchFirst + "," + matchLast + "," + matchId + ",active,";

            activeFirstNames[studentCount]=matchFirst;
            activeLastNames[studentCount]=matchLast;
            activeIds[studentCount]=matchId;
            activeStatuses[studentCount]="active";

            studentCount++;

            // Each class member's records are keyed by a prefix, classIndex, and first + last + id
            // with no separators. The templates come from StudentSyncTask, so they match this
            // class's date and assignment counts.
            String nameString = matchFirst + matchLast + matchId;
            prefsEditor.putString("attendance" + classIndex + nameString, attendanceData);
            prefsEditor.putString("as" + classIndex + nameString, assessmentData);
            prefsEditor.putString("attendanceCom" + classIndex + nameString, attendanceCommentData);
            prefsEditor.putString("assignmentCom" + classIndex + nameString, assignmentCommentData);
        }
    }

    /**
     * Opens the editor for a new student after closing the add panel. Any leftover
     * Photos/TempPhoto.jpg is deleted first. The editor opens only while the class is below
     * maxStudents; otherwise a toast explains the limit.
     */
    public void openNewStudentEditor() {

        resetAddButton();

        String path = getExternalFilesDir(null).toString();
        File file = new File(path + "/Photos/"+"TempPhoto"+".jpg");
        if (file.exists()) {
            file.delete();
        }
        if (studentCount<maxStudents) {
            // newStudent true with an empty loadNameString starts the editor blank. Edits from the
            // student menu pass the record key instead.
            Intent intent = new Intent(this, EditStudent.class);
            intent.putExtra("scale",density);
            intent.putExtra("deviceType",deviceType);
            intent.putExtra("currentYear",currentYear);
            intent.putExtra("currentTerm",currentTerm);
            intent.putExtra("currentClass",currentClass);
            intent.putExtra("newStudent",true);
            intent.putExtra("loadNameString","");
            intent.putExtra("darkMode",darkMode);
            startActivity(intent);
        }
        else{
            Toast.makeText(this,getString(R.string.MaxStudentsWarning),Toast.LENGTH_LONG).show();
        }
    }

    // Shows the master list menu: import options, export options and removal of names not in a class.
    public void masterListOptionsPopup(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        String[] menuOptions = {getString(R.string.ImportOptions),
                getString(R.string.ExportOptions),
                getString(R.string.RemoveNamesNotInClass)};
        // Ids 0 to 2 equal the menu positions, and the click handler below branches on them.
        for (int option = 0; option < 3; option++) {
            menu.getMenu().add(0, option, 0, menuOptions[option]);
        }
        // The removal option is drawn in the warning color.
        MenuItem removeItem = menu.getMenu().getItem(2);
        String removeTitle = menuOptions[2];
        SpannableString string = new SpannableString(removeTitle);
        int color = getColor(R.color.UAColor);
        string.setSpan(new ForegroundColorSpan(color), 0, string.length(), 0);
        removeItem.setTitle(string);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // secondYear is the second import target. It stays 2 unless the current year is 2,
                // where it becomes 1.
                int secondYear = 2;
                if (itemId == 0) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.MasterListImportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.MasterListImportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    // The stored year names have filler at index 0, so year y's name is
                    // yearNames[y + 1]. The default gives the localized "Year" plus 1, 2 and 3.
                    String[] yearNames = list.preferences.getString("yearNames",
                            " ," + list.getString(R.string.Year)
                            + " 1," + list.getString(R.string.Year)
                            + " 2," + list.getString(R.string.Year)
                            + " 3,").split(",");
                    // Offer the two years other than the current one.
                    int currentYear = list.currentYear;
                    String firstYearName;
                    String secondYearName;
                    int firstYear;
                    // With three years numbered 0 to 2, the two offered are: 1 and 2 when the
                    // current year is 0, 0 and 2 when it is 1, and 0 and 1 when it is 2. firstYear
                    // and secondYear carry those numbers to the import listeners.
                    if (currentYear == 0) {
                        firstYearName = yearNames[2];
                        secondYearName = yearNames[3];
                        firstYear = 1;
                    } else {
                        if (currentYear == 1) {
                            firstYearName = yearNames[1];
                            secondYearName = yearNames[3];
                        } else {
                            firstYearName = yearNames[1];
                            secondYearName = yearNames[2];
                            secondYear = 1;
                        }
                        firstYear = 0;
                    }
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.Import) + " " + firstYearName + " "
                            + list.getString(R.string.List));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    // The listener receives the year number, not its name.
                    // importMasterList(current) then reads that year's stored list.
                    option1.setOnClickListener(new ImportFirstYearListListener(list, firstYear, dialog));
                    ((LinearLayout) sheetView.findViewById(R.id.ll2)).setVisibility(View.VISIBLE);
                    TextView option2 = (TextView) sheetView.findViewById(R.id.tvOption2);
                    option2.setText(list.getString(R.string.Import) + " " + secondYearName + " "
                            + list.getString(R.string.List));
                    if (list.darkMode) {
                        option2.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option2.setOnClickListener(new ImportSecondYearListListener(list, secondYear, dialog));
                    ((LinearLayout) sheetView.findViewById(R.id.ll3)).setVisibility(View.VISIBLE);
                    TextView option3 = (TextView) sheetView.findViewById(R.id.tvOption3);
                    if (list.darkMode) {
                        option3.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    // The cloud option follows a fixed priority: a selected Drive account first,
                    // then a saved Dropbox token, and otherwise a link to settings. onStart loads
                    // both values, so they reflect what was saved when the screen last started.
                    if (list.driveCredential.getSelectedAccountName() != null) {
                        option3.setText(list.getString(R.string.FromDrive));
                        option3.setOnClickListener(new ManageStudentListDismissListener2(list, dialog));
                    } else if (list.dropboxToken != null) {
                        option3.setText(list.getString(R.string.FromDropbox));
                        option3.setOnClickListener(new ManageStudentListOpenListener(list, dialog));
                    } else {
                        option3.setText(list.getString(R.string.EnableCloudOptions));
                        option3.setOnClickListener(new ManageStudentsSettingsListener(list, dialog));
                    }
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new BottomSheetDismissListener(list, dialog));
                    dialog.show();
                    // On screens wider than 500dp the sheet is held at 500dp wide, converted to
                    // pixels with density; -1 is MATCH_PARENT for the height.
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.density * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                // Export sheet with a single option, shared through MasterListShareListener, plus
                // a cancel row.
                if (item.getItemId() == 1) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.MasterListExportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.MasterListExportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.EmailMasterList));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option1.setOnClickListener(new MasterListShareListener(list, dialog));
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new DismissDialogListener(list, dialog));
                    dialog.show();
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.density * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                // Sheet for removing master-list names that are not in a class.
                // RemoveStudentsListener does the work.
                if (item.getItemId() == 2) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.RemoveStudentsFromMasterList));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.RemoveStudentsDescription));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.RemoveStudents));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option1.setOnClickListener(new RemoveStudentsListener(list, dialog));
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new DismissSheetListener2(list, dialog));
                    dialog.show();
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.density * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    // Adds the master list student at masterIndex to this class and creates empty attendance and assignment records for it.
    public void addStudentToClass(int masterIndex) {
        // trim drops the trailing space so the new group can be appended after the last comma; the
        // spaces are then put back. For example, " ,A,B,1,active, " becomes "
        // ,A,B,1,active,C,D,2,active, ".
        studentNames = studentNames.trim();
        // allStudentNotes[masterIndex] holds the "first,last,id," entry that filterStudents sets
        // for every row it shows. The move icon is tapped on a shown row, so the entry has already
        // been set.
        studentNames = studentNames + allStudentNotes[masterIndex] + "active,";
        studentNames = " " + studentNames + " ";
        prefsEditor.putString("classStudentNames" + classIndex, studentNames);

        // The caller has already checked studentCount < maxStudents, so index studentCount is
        // inside the active arrays.
        activeFirstNames[studentCount] = studentFirstNames[masterIndex];
        activeLastNames[studentCount] = studentLastNames[masterIndex];
        activeIds[studentCount] = studentIds[masterIndex];
        activeStatuses[studentCount] = "active";
        studentCount++;

        // The stored date and title lists use the same " ," ... " " framing, so the split length
        // minus 2 is the count. The default " , " splits into two parts and gives 0.
        int dateCount = preferences.getString("date" + classIndex, " , ").split(",").length - 2;
        int assignmentCount = preferences.getString("title" + classIndex, " , ").split(",").length - 2;

        // The new student gets "E" for every date and "EXEMPT" for every assignment, with blank
        // comments. For example, 2 dates give " ,E,E, " and 3 assignments give "
        // ,EXEMPT,EXEMPT,EXEMPT, ".
        String as = " ,";
        String attendance = " ,";
        String attendanceCom = " ,";
        for (int d = 0; d < dateCount; d++) {
            attendance = attendance + "E,";
            attendanceCom = attendanceCom + ",";
        }
        attendance = attendance + " ";
        attendanceCom = attendanceCom + " ";

        String assignmentCom = " ,";
        for (int d = 0; d < assignmentCount; d++) {
            as = as + "EXEMPT,";
            assignmentCom = assignmentCom + ",";
        }
        as = as + " ";
        assignmentCom = assignmentCom + " ";

        // Record keys join the names and id with no separator, the same form addStudent and the
        // edit intent use.
        String studentKey = studentFirstNames[masterIndex] + studentLastNames[masterIndex] + studentIds[masterIndex];
        prefsEditor.putString("attendance" + classIndex + studentKey, attendance);
        prefsEditor.putString("as" + classIndex + studentKey, as);
        prefsEditor.putString("attendanceCom" + classIndex + studentKey, attendanceCom);
        prefsEditor.putString("assignmentCom" + classIndex + studentKey, assignmentCom);
        prefsEditor.commit();

        // The order matters: the new class row must exist before filterStudents attaches and
        // labels it, and updateRowColors then colors it.
        buildStudentRows();
        filterStudents(searchBox.getText().toString());
        updateRowColors();
    }

    /**
     * Per-student menu for class row row, which must be below studentCount. Ids equal positions: 0
     * edits, 1 copies to another class, 2 toggles active and inactive, and 3 removes after
     * confirmation.
     */
    public void showStudentMenu(View view, int row){

        PopupMenu studentMenu = new PopupMenu(ManageStudentList.this, view);
        String [] menuItems = new String[4];
        menuItems[0] = getString(R.string.EditStudentInfo);
        menuItems[1] = getString(R.string.CopyToAnotherClass);
        // The third label shows the action that would flip the current status.
        if(activeStatuses[row].equals("active")) menuItems[2] = getString(R.string.MarkInactive);
        else menuItems[2] = getString(R.string.MarkActive);
        menuItems[3] = getString(R.string.Remove);

        for (int i=0; i<menuItems.length; i++){
            studentMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        Spannable spannableRemoveString = new SpannableString(menuItems[3]);
        spannableRemoveString.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)),
                0, spannableRemoveString.length(), 0);
        studentMenu.getMenu().getItem(3).setTitle(spannableRemoveString);

        studentMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId()==0) {
                    Intent editStudentIntent = new Intent(ManageStudentList.this, EditStudent.class);
                    editStudentIntent.putExtra("scale",density);
                    editStudentIntent.putExtra("deviceType",deviceType);
                    editStudentIntent.putExtra("currentYear",currentYear);
                    editStudentIntent.putExtra("currentTerm",currentTerm);
                    editStudentIntent.putExtra("currentClass",currentClass);
                    editStudentIntent.putExtra("newStudent",false);
                    editStudentIntent.putExtra("darkMode",darkMode);
                    // loadNameString is first + last + id, the same key the student's records use.
                    editStudentIntent.putExtra("loadNameString",activeFirstNames[row] +
                            activeLastNames[row] + activeIds[row]);
                    startActivity(editStudentIntent);
                }
                if (item.getItemId()==1){
                    // The target list holds every visible class except the current one, so it has
                    // visibleClasses - 1 entries when the current class is visible, otherwise
                    // visibleClasses entries.
                    int otherClasses = currentClass < visibleClasses ? visibleClasses - 1 : visibleClasses;
                    int [] newClassIndex = new int[otherClasses];

                    // Create String array for class choice
                    int count = -1;
                    String [] classString = new String[otherClasses];
                    // newClassIndex maps each dialog position back to a class number, skipping the
                    // current class. For example, with 4 visible classes and currentClass 1,
                    // positions 0, 1 and 2 map to classes 0, 2 and 3.
                    for (int x=0; x<visibleClasses; x++) if (x != currentClass){
                        count++;
                        newClassIndex[count] = x;

                        // A blank class name falls back to "Period" plus the 1-based class number.
                        if (!classNames[x].equals("")) classString[count] =
                                classNames[x].replace("*!", ",");
                        else classString[count] = getString(R.string.Period) + " " + (x + 1);
                    }

                    AlertDialog.Builder copyAlert = new AlertDialog.Builder(ManageStudentList.this);
                    copyAlert.setTitle(getString(R.string.Copy) + " " + activeFirstNames[row] + " " +
                            activeLastNames[row] + " " + getString(R.string.To));
                    // AddStudentListener receives the position map and the source row, so the
                    // chosen item can be turned back into a class number.
                    copyAlert.setItems(classString, new AddStudentListener(ManageStudentList.this,
                            newClassIndex, row));
                    copyAlert.create().show();
                }
                if (item.getItemId()==2)
                {
                    // The row is recolored at once, so there is no need to rebuild the pane.
                    if (activeStatuses[row].equals("active")){
                        activeStatuses[row] = "inactive";
                        classFirstNameViews[row].setTextColor(getColor(R.color.UAColor));
                        classLastNameViews[row].setTextColor(getColor(R.color.UAColor));
                        classDetailViews[row].setTextColor(getColor(R.color.UAColor));
                    }
                    else{
                        activeStatuses[row] = "active";
                        classFirstNameViews[row].setTextColor(Color.rgb(30,30,30));
                        classLastNameViews[row].setTextColor(Color.rgb(30,30,30));
                        classDetailViews[row].setTextColor(Color.rgb(30,30,30));
                    }

                    // The whole stored roster is rebuilt from the active arrays with the new
                    // status, in the same " ,first,last,id,status, ... " framing that
                    // loadStudentLists parses.
                    String classStudentFirstNameList = " ,";
                    for (int x=0; x<studentCount; x++){
                        classStudentFirstNameList += activeFirstNames[x] + ",";
                        classStudentFirstNameList += activeLastNames[x] + ",";
                        classStudentFirstNameList += activeIds[x] + ",";
                        classStudentFirstNameList += activeStatuses[x] + ",";
                    }
                    classStudentFirstNameList += " ";
                    prefsEditor.putString("classStudentNames" + classIndex, classStudentFirstNameList);
                    prefsEditor.commit();

                }
                if (item.getItemId()==3)
                {
                    // The removal itself is done by DeleteStudentListener with the row index.
                    // Dismiss goes to ManageStudentListDialogListener.
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(ManageStudentList.this);
                    deleteAlert.setTitle(getString(R.string.Remove) + " " + activeFirstNames[row] + " "
                            + activeLastNames[row])
                            .setMessage(getString(R.string.RemoveStudentAlertText))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Remove),
                                    new DeleteStudentListener(ManageStudentList.this, row))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new ManageStudentListDialogListener(ManageStudentList.this));
                    deleteAlert.create().show();
                }

               return true;
            }
        });

        studentMenu.show(); //showing popup menu

    }

    /**
     * Only the account picker result (1000, RC_ACCOUNT_PICKER) is handled. It is ignored unless
     * the result is OK and carries extras with an account name.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The chosen account is applied to the credential and saved under
                        // "classRoomAccountName" in "UserDB", where onStart reads it on the next
                        // start. The service is then rebuilt for that account.
                        classroomCredential.setSelectedAccountName(accountName);
                        prefsEditor.putString("classRoomAccountName", accountName);
                        prefsEditor.commit();
                        classroomService = CloudRoot.at(new Classroom.Builder(
                                httpTransport, jsonFactory, classroomCredential))
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        // ClassroomLinkTask makes one small call to confirm access. Its
                        // doInBackground does not read the arguments passed here.
                        new ClassroomLinkTask().execute(new String[]{"hi", null, null});
                    }
                }
                break;
            }
        }
    }

    /**
     * Saves a pending visible-class count before leaving, the same step the toolbar home button
     * takes.
     */
    @Override
    public void onBackPressed() {
        if (visibleClassesChanged){
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses",visibleClasses);
            prefsEditor.commit();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "UserDB" holds every roster, record and setting this screen reads. The single editor is
        // reused and committed after each group of writes.
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = preferences.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        builder.create();

        // Resolved once; its resourceId gives the ripple background used by every clickable row
        // and icon built later.
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // These open and close animations drive the add panel (addFormPanel) and the Classroom
        // import row (bottomLayout) in the add button handler and in resetAddButton.
        fab1OpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        fab1CloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        fab2CloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);

        // Both credentials are created without an account. onStart selects the saved accounts and
        // builds the services, so network tasks depend on onStart having run.
        classroomCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES)).setBackOff(new ExponentialBackOff());
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());

        // The launching intent must carry extras: getExtras() is dereferenced directly, and
        // deviceType and market are compared later.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear", 0);
        currentTerm = extras.getInt("currentTerm", 0);
        deviceType = extras.getString("deviceType");
        yearName = extras.getString("yearName");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode", darkMode);
        // onStart reads currentClass again, so a change made in showClassList and saved under
        // "currentPeriod" survives a restart.
        currentClass = preferences.getInt("currentPeriod", 0);
        // visibleClasses ranges over 1..20 to match the seek bar below, whose progress 0..19 maps to
        // visibleClasses = progress + 1.
        visibleClasses = preferences.getInt("visibleClasses", 10);
        // Set an orientation for the views, phone is in portrait only, tablets can be either.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            // Only "ltablet" and "mtablet" may rotate; every other device type is held in
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Gets and sets theme from parent activity.
        if (darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        // Assign scale factor.
        density = getResources().getDisplayMetrics().density;
        // 5 dp in pixels, the base unit for most padding here. For example, density 2.625 gives
        // (int) 13.125 = 13 px.
        dialogPadding = (int) (5 * density);
        // Must run before classDate is built below, since that view shows dayLabels[currentTerm].
        loadTermNames();
        preferences.getInt("visibleClasses", 10);
        // Assign screen dimensions.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Pixel size of the display, with screenWidthDp derived from it. For example, 1080 px at
        // density 2.625 gives 411 dp, which puts the screen in the narrowest layout band.
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)(screenWidth / density);

        // Frame layout so the button overlay sits over the content.
        FrameLayout rootFrame = new FrameLayout(ManageStudentList.this);
        // Root layout to hold all elements.
        rootLayout = new LinearLayout(ManageStudentList.this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            rootLayout.setBackgroundColor(Color.BLACK);
        else rootLayout.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor2));
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Container layout for non-toolbar elements.
        LinearLayout container = new LinearLayout(ManageStudentList.this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(dialogPadding, dialogPadding * 2, dialogPadding, dialogPadding);
        container.setClipToPadding(false);

        // Layout for the Google Classroom button.
        LinearLayout classroomLeft = new LinearLayout(ManageStudentList.this);
        classroomLeft.setOrientation(LinearLayout.VERTICAL);
        classroomLeft.setGravity(Gravity.CENTER);

        LinearLayout googleClassroomButton = new LinearLayout(ManageStudentList.this);
        googleClassroomButton.setGravity(Gravity.CENTER_VERTICAL);
        googleClassroomButton.setOrientation(LinearLayout.HORIZONTAL);
        // The Classroom button is fixed at 250 dp wide, with its icon and label side by side.
        LinearLayout.LayoutParams sBtnParams = new LinearLayout.LayoutParams((int) (250 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        googleClassroomButton.setLayoutParams(sBtnParams);
        googleClassroomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a network and a selected Classroom account the button opens course
                // management; with no account it opens Classroom settings; offline it shows a
                // toast.
                if (isNetworkConnected(ManageStudentList.this)) {
                    if (classroomCredential.getSelectedAccountName() != null) {
                        Intent intent = new Intent(ManageStudentList.this, ManageClassroom.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("darkMode", darkMode);
                        intent.putExtra("currentYear", currentYear);
                        intent.putExtra("currentTerm", currentTerm);
                        intent.putExtra("currentClass", currentClass);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("darkMode", darkMode);
                        startActivity(intent);
                    }
                } else showToast(ManageStudentList.this, "No network connection available.");
            }
        });

        ImageView sbIcon = new ImageView(this);
        sbIcon.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        sbIcon.setImageDrawable(getDrawable(R.drawable.icon_classroom));

        TextView googleClassroomLabel = new TextView(ManageStudentList.this);
        googleClassroomLabel.setText(getString(R.string.ManageGoogleClassroom));
        googleClassroomLabel.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        googleClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode) googleClassroomLabel.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark));
        else googleClassroomLabel.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor));

        googleClassroomButton.addView(sbIcon);
        googleClassroomButton.addView(googleClassroomLabel);
        classroomLeft.addView(googleClassroomButton);

        int classroomWidth, mainLayoutWidth, classListWidth;
        // Screen width bands set the label text size and the side padding of the visible-classes
        // row. For example, 411 dp uses 14 sp and one tenth of the width.
        if (screenWidthDp < 450) {
            labelTextSize = 14;
            classroomWidth = screenWidth / 10;
        } else if (screenWidthDp < 700) {
            labelTextSize = 16;
            classroomWidth = screenWidth / 5;
        } else {
            labelTextSize = 16;
            classroomWidth = screenWidth / 4;
        }

        LinearLayout classroomLayout = new LinearLayout(ManageStudentList.this);
        classroomLayout.setOrientation(LinearLayout.HORIZONTAL);
        classroomLayout.setPadding(classroomWidth, dialogPadding, classroomWidth, dialogPadding * 3);
        classroomLayout.setGravity(Gravity.CENTER);
        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode)
            visibleClassesLabel.setTextColor(Color.WHITE);
        else visibleClassesLabel.setTextColor(Color.rgb(30, 30, 30));
        visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));

        LinearLayout visibleClassesLayout = new LinearLayout(ManageStudentList.this);
        visibleClassesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        visibleClassesSeekBar = new SeekBar(this);
        // Progress 0 to 19 maps to visibleClasses 1 to 20. Starting at visibleClasses - 1 keeps
        // the bar and label in step, e.g. 10 classes sets progress 9.
        visibleClassesSeekBar.setMax(19);
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        visibleClassesSeekBar.setMinimumWidth(300);
        visibleClassesSeekBar.setProgress(visibleClasses - 1);
        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                visibleClasses = progress + 1;
                visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));
                // This only flags the change. Whatever persists visibleClassesChanged is responsible for
                // saving the new count.
                visibleClassesChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        classroomLayout.addView(visibleClassesLabel);
        visibleClassesLayout.addView(visibleClassesSeekBar);
        classroomLayout.addView(visibleClassesLayout);

        // The class pane width follows the same bands as the row builders: half the screen below
        // 450 dp, two fifths below 900 dp, a quarter above that. The search box subtracts 16
        // paddings from it to leave room for the two icons.
        if (screenWidthDp < 450) {
            classListWidth = screenWidth / 2;
        } else if (screenWidthDp < 900) {
            classListWidth = screenWidth * 2 / 5;
        } else {
            classListWidth = screenWidth / 4;
        }
        // Layout for the search bar.
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setGravity(Gravity.CENTER);
        searchLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode)
            searchLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
        else
            searchLayout.getBackground().setColorFilter(Color.rgb(245, 245, 245), PorterDuff.Mode.MULTIPLY);
        searchLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView vSearch = new ImageView(this);
        vSearch.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        vSearch.setImageDrawable(getDrawable(R.drawable.vector_search));
        vSearch.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        if (darkMode) vSearch.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else vSearch.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        final ImageView clearButton = new ImageView(this);
        clearButton.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        clearButton.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if (darkMode) clearButton.setColorFilter(Color.rgb(180, 180, 180), PorterDuff.Mode.MULTIPLY);
        else clearButton.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which re-runs filterStudents with an
                // empty filter and hides this button.
                searchBox.setText("");
            }
        });

        searchBox = new EditText(this);
        searchBox.setBackgroundResource(android.R.color.transparent);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchBox.setHint(getString(R.string.SearchStudents));
        searchBox.setWidth(classListWidth - dialogPadding * 16);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Each edit re-filters the master pane at once. filterStudents lowercases the term again,
        // so the lowercasing here is repeated there.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                filterStudents(searchText);
                if (s.length() > 0) clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.INVISIBLE);
            }
        });

        searchLayout.addView(vSearch);
        searchLayout.addView(searchBox);
        searchLayout.addView(clearButton);
        clearButton.setVisibility(View.INVISIBLE);

        // The main card holds the master pane, a 1 px divider and the class pane side by side,
        // with both panes sized by the same width bands.
        LinearLayout mainLayout = new LinearLayout(ManageStudentList.this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setPadding(dialogPadding, dialogPadding * 2, 0, dialogPadding * 2);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) mainLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        mainLayout.setElevation(5);

        if (screenWidthDp < 450) {
            mainLayoutWidth = screenWidth / 2;
        } else if (screenWidthDp < 900) {
            mainLayoutWidth = screenWidth * 2 / 5;
        } else {
            mainLayoutWidth = screenWidth / 4;
        }
        LinearLayout leftLayout = new LinearLayout(ManageStudentList.this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout.setPadding(0, 0, dialogPadding, 0);

        // The two pane headers use 50 dp height with up to two lines, so long titles wrap instead
        // of pushing the option icons out.
        int rowHeight = (int) (50 * density);

        LinearLayout currentClassHeader = new LinearLayout(ManageStudentList.this);
        currentClassHeader.setOrientation(LinearLayout.HORIZONTAL);
        currentClassHeader.setGravity(Gravity.CENTER_VERTICAL);

        TextView allStudentsLabel = new TextView(this);
        allStudentsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        allStudentsLabel.setGravity(Gravity.CENTER_VERTICAL);
        allStudentsLabel.setSingleLine(false);
        allStudentsLabel.setMaxLines(2);
        allStudentsLabel.setPadding(dialogPadding * 2, dialogPadding, dialogPadding, dialogPadding);
        allStudentsLabel.setHeight(rowHeight);
        allStudentsLabel.setWidth(mainLayoutWidth - dialogPadding * 9);
        // YearMasterTitle is a format string that takes yearName from the intent.
        allStudentsLabel.setText(String.format(getResources().getString(R.string.YearMasterTitle), yearName));
        if (darkMode) allStudentsLabel.setTextColor(Color.WHITE);
        else allStudentsLabel.setTextColor(Color.rgb(60, 60, 60));

        ImageView masterOptions = new ImageView(this);
        masterOptions.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        masterOptions.setClickable(true);
        masterOptions.setBackgroundResource(selectableBackground.resourceId);
        masterOptions.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode) masterOptions.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else masterOptions.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        masterOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterListOptionsPopup(masterOptions);
            }
        });

        currentClassHeader.addView(allStudentsLabel);
        currentClassHeader.addView(masterOptions);

        // masterSummary always shows the total allStudentCount, not the number of rows matching
        // the filter.
        masterSummary = new TextView(this);
        masterSummary.setGravity(Gravity.CENTER);
        masterSummary.setPadding(dialogPadding, 0, dialogPadding, dialogPadding * 3);
        if (darkMode) masterSummary.setTextColor(Color.rgb(220, 220, 220));
        else masterSummary.setTextColor(Color.rgb(90, 90, 90));
        masterSummary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        ScrollView masterScroll = new ScrollView(ManageStudentList.this);
        masterListLayout = new LinearLayout(ManageStudentList.this);
        masterListLayout.setOrientation(LinearLayout.VERTICAL);
        masterScroll.addView(masterListLayout);

        leftLayout.addView(searchLayout);
        leftLayout.addView(currentClassHeader);
        leftLayout.addView(masterSummary);
        leftLayout.addView(masterScroll);

        if (screenWidthDp < 450) {
            classListWidth = screenWidth / 2;
        } else if (screenWidthDp < 900) {
            classListWidth = screenWidth * 2 / 5;
        } else {
            classListWidth = screenWidth / 4;
        }
        LinearLayout rightLayout = new LinearLayout(ManageStudentList.this);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout classHeader = new LinearLayout(ManageStudentList.this);
        classHeader.setOrientation(LinearLayout.HORIZONTAL);
        classHeader.setGravity(Gravity.CENTER_VERTICAL);
        // classDate shows the current term's label from dayLabels, loaded earlier by
        // loadTermNames.
        int dateSize = (int) (45 * density);
        TextView classDate = new TextView(this);
        classDate.setGravity(Gravity.CENTER_VERTICAL);
        classDate.setMaxLines(2);
        classDate.setText(dayLabels[currentTerm]);
        classDate.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        classDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classDate.setHeight(dateSize);
        if (darkMode) classDate.setTextColor(Color.rgb(240, 240, 240));
        else classDate.setTextColor(Color.rgb(30, 30, 30));

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameView.setWidth(mainLayoutWidth - dialogPadding * 9);
        classNameView.setGravity(Gravity.CENTER_VERTICAL);
        classNameView.setSingleLine(false);
        classNameView.setMaxLines(2);
        classNameView.setHeight(rowHeight);
        classNameView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        if (darkMode) classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark));
        else classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor));
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(selectableBackground.resourceId);
        // Tapping the class name opens the class chooser, which switches the class pane to another
        // roster.
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classNameView);
            }
        });

        final ImageView options = new ImageView(this);
        options.setPadding(dialogPadding * 2, dialogPadding * 2, dialogPadding * 2, dialogPadding * 2);
        options.setClickable(true);
        options.setBackgroundResource(selectableBackground.resourceId);
        options.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if (darkMode) options.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else options.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classMorePopup(options);
            }
        });
        classHeader.addView(classNameView);
        classHeader.addView(options);

        activeStudentsLabel = new TextView(this);
        activeStudentsLabel.setGravity(Gravity.CENTER);
        activeStudentsLabel.setPadding(dialogPadding, 0, dialogPadding, dialogPadding * 3);
        if (darkMode) activeStudentsLabel.setTextColor(Color.rgb(220, 220, 220));
        else activeStudentsLabel.setTextColor(Color.rgb(90, 90, 90));
        activeStudentsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        rightLayout.addView(classDate);
        rightLayout.addView(classHeader);
        rightLayout.addView(activeStudentsLabel);

        ScrollView classScroll = new ScrollView(ManageStudentList.this);
        classListLayout = new LinearLayout(ManageStudentList.this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        // The class list is fixed to the pane width so rows keep the widths set by the row
        // builders.
        classListLayout.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This adds enough to the bottom to offset the floating action button on phones.
        if (screenWidthDp < 900)
            classListLayout.setPadding(0, 0, 0, dialogPadding * 10);
        classScroll.addView(classListLayout);
        rightLayout.addView(classScroll);
        // Create a vertical line to separate the layouts.
        LinearLayout vLine = new LinearLayout(ManageStudentList.this);
        if (darkMode) vLine.setBackgroundColor(Color.rgb(200, 200, 200));
        else vLine.setBackgroundColor(Color.rgb(30, 30, 30));
        vLine.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        // Add the left and right panels to the main layout.
        mainLayout.addView(leftLayout);
        mainLayout.addView(vLine);
        mainLayout.addView(rightLayout);

        // Reused placeholder that filterStudents attaches when no master row matches the filter.
        emptyMessageView = new TextView(this);
        emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        emptyMessageView.setText(getString(R.string.NoMatchingStudentsFound));
        emptyMessageView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);

        Toolbar toolbar = new Toolbar(ManageStudentList.this);
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        // Sets the colors of the toolbar.
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // The title is left empty; the pane headers name the list and the class instead.
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        rootLayout.addView(toolbar);

        // Change the color of the status bar.
        if (!darkMode) {
            // The light status-bar flag gives dark icons on the light status bar color. The dark
            // branch leaves the flags as they were.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Show the Google Classroom button only when Google Play Services is available.
        if (checkPlayServices()) {
            // Without Play Services the Classroom button is never added, and the add handler and
            // resetAddButton skip the Classroom import row.
            container.addView(classroomLeft);
        }
        container.addView(classroomLayout);

        TextView space = new TextView(this);
        space.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        space.setText(" ");
        container.addView(space);
        container.addView(mainLayout);

        newStudentRow = new LinearLayout(ManageStudentList.this);
        newStudentRow.setOrientation(LinearLayout.HORIZONTAL);
        newStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Wider screens get more padding around the add button row, and the two panel rows below
        // follow the same 720 dp split.
        if (screenWidthDp > 720) {
            newStudentRow.setPadding(dialogPadding, dialogPadding, dialogPadding * 5, dialogPadding * 6);
        } else
            newStudentRow.setPadding(dialogPadding, dialogPadding, dialogPadding * 3, dialogPadding * 3);

        newStudentRow.setClipChildren(false);
        newStudentRow.setClipToPadding(false);
        addButton = new FloatingActionButton(this);
        Drawable addAttempts = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            addAttempts.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            addAttempts.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }
        addButton.setImageDrawable(addAttempts);
        if (darkMode)
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        else
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // The first tap opens the add panel, shows the "New Student" caption and animates the
        // import rows in. A tap while the panel is open opens the new-student editor, which also
        // closes the panel through resetAddButton.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add panel, or the new student editor when the panel is already open.
                if (!addFormOpen) {
                    addFormOpen = true;
                    addButtonContainer.setClickable(true);
                    if (darkMode)
                        addButtonContainer.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
                    else
                        addButtonContainer.setBackgroundColor(getColor(R.color.FloatingScreenColor));
                    Drawable addAttempts = getDrawable(R.drawable.vector_add);
                    addAttempts.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    addButton.setImageDrawable(addAttempts);
                    if (darkMode)
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark)));
                    else
                        addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed)));
                    addButtonPanel.setClickable(true);
                    emptyStateText.setVisibility(View.VISIBLE);
                    addFormPanel.startAnimation(fab1OpenAnimation);
                    if (checkPlayServices()) {
                        sheetsImportRow.setClickable(true);
                        bottomLayout.startAnimation(animation);
                    }
                } else openNewStudentEditor();
            }
        });
        // Caption beside the add button, shown only while the panel is open. Tapping the whole row
        // opens the new-student editor as well.
        emptyStateText = new TextView(ManageStudentList.this);
        emptyStateText.setText(getString(R.string.NewStudent));
        emptyStateText.setTextSize(1, 14);
        emptyStateText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode) emptyStateText.setTextColor(Color.rgb(230, 230, 230));
        else emptyStateText.setTextColor(Color.rgb(30, 30, 30));
        emptyStateText.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        newStudentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewStudentEditor();
            }
        });
        TextView space2 = new TextView(ManageStudentList.this);
        space2.setText("");
        space2.setPadding(0, 0, dialogPadding * 5, 0);
        newStudentRow.addView(emptyStateText);
        newStudentRow.addView(space2);
        newStudentRow.addView(addButton);

        LinearLayout bottomRight = new LinearLayout(ManageStudentList.this);
        bottomRight.setOrientation(LinearLayout.HORIZONTAL);
        bottomRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bottomRight.addView(newStudentRow);
        Drawable cloudUpload = getDrawable(R.drawable.vector_import);
        if (darkMode) {
            cloudUpload.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            cloudUpload.setColorFilter(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Despite its name, this row holds the Classroom import label and button and starts the
        // Classroom import. It sits in bottomLayout and is only animated in when Play Services is
        // available.
        sheetsImportRow = new LinearLayout(ManageStudentList.this);
        sheetsImportRow.setOrientation(LinearLayout.HORIZONTAL);
        sheetsImportRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720) {
            sheetsImportRow.setPadding(dialogPadding, dialogPadding, dialogPadding * 6, dialogPadding * 4);
        } else sheetsImportRow.setPadding(dialogPadding, 0, dialogPadding * 9 / 2, dialogPadding * 4);
        sheetsImportRow.setClipToPadding(false);
        sheetsImportRow.setClipChildren(false);

        sheetsImportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed first, so the screen is back to normal whatever branch runs.
                resetAddButton();
                if (isNetworkConnected(ManageStudentList.this)) {
                    if (classroomCredential.getSelectedAccountName() != null) {
                        // Check whether the current class is linked to a course for import.
                        if (classIds[currentClass].equals("")) {
                            courseCount = 0;
                            new ClassroomCourseListLoader().execute(new String[]{"hi", null, null});
                        } else {
                            // Set all the values for a single import.
                            pendingIndex = 0;
                            // Set the courseID to the selected class period.
                            courseIds[0] = classIds[currentClass];
                            // Trimmed so addStudent appends groups directly after the last comma.
                            // StudentSyncTask.onPostExecute adds the surrounding spaces back
                            // before saving.
                            studentNames = studentNames.trim();
                            new StudentSyncTask().execute(new String[]{"hi", null, null});
                        }
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("darkMode", darkMode);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.no_network));
                }
            }
        });

        bottomLayout = new LinearLayout(ManageStudentList.this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        bottomLayout.addView(sheetsImportRow);
        sheetsImportFab = new FloatingActionButton(this);
        if (darkMode)
            sheetsImportFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else
            sheetsImportFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        sheetsImportFab.setImageDrawable(cloudUpload);
        sheetsImportFab.setSize(FloatingActionButton.SIZE_MINI);
        // The small button is not clickable, so taps fall through to the row's listener.
        sheetsImportFab.setClickable(false);

        classroomImportLabel = new TextView(ManageStudentList.this);
        classroomImportLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        classroomImportLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode) classroomImportLabel.setTextColor(Color.rgb(230, 230, 230));
        else classroomImportLabel.setTextColor(Color.rgb(30, 30, 30));
        classroomImportLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        classroomImportLabel.setMaxWidth(screenWidth * 2 / 3);
        classroomImportLabel.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        TextView space3 = new TextView(ManageStudentList.this);
        space3.setText("");
        space3.setPadding(0, 0, dialogPadding * 6, 0);
        sheetsImportRow.addView(classroomImportLabel);
        sheetsImportRow.addView(space3);
        sheetsImportRow.addView(sheetsImportFab);

        addButtonPanel = new LinearLayout(ManageStudentList.this);
        addButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        addButtonPanel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidthDp > 720) {
            addButtonPanel.setPadding(dialogPadding, dialogPadding, dialogPadding * 6, dialogPadding * 4);
        } else addButtonPanel.setPadding(dialogPadding, 0, dialogPadding * 9 / 2, dialogPadding * 4);
        addButtonPanel.setClipToPadding(false);
        addButtonPanel.setClipChildren(false);

        // Opens the CSV import screen. On one market a sheet app is required first; if it is
        // missing, a dialog offers it through SheetAppInstallListener.
        addButtonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAddButton();
                boolean googleSheetsInstalled = false;
                try {
                    getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                    googleSheetsInstalled = true;
                } catch (PackageManager.NameNotFoundException notFound) {
                }
                // On the Amazon market the Zoho Sheet app is needed; offer to get it when it is missing.
                if (market.equals("Amazon") && googleSheetsInstalled == false) {
                    AlertDialog.Builder zohoBuilder = new AlertDialog.Builder(ManageStudentList.this);
                    zohoBuilder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ZohoSheetMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GetZohoSheetsApp),
                                    new SheetAppInstallListener(ManageStudentList.this))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new ManageStudentsNoOpListener(ManageStudentList.this));
                    zohoBuilder.create().show();
                } else {
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("darkMode", darkMode);
                    intent.putExtra("fromAnotherApp", false);
                    intent.putExtra("otherAppData", "");
                    ManageStudentList.this.startActivity(intent);
                }
            }
        });

        addFormPanel = new LinearLayout(ManageStudentList.this);
        addFormPanel.setOrientation(LinearLayout.HORIZONTAL);
        addFormPanel.setGravity(Gravity.BOTTOM | Gravity.END);
        addFormPanel.addView(addButtonPanel);

        classroomImportFab = new FloatingActionButton(this);
        if (darkMode)
            classroomImportFab.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else
            classroomImportFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        classroomImportFab.setImageDrawable(cloudUpload);
        classroomImportFab.setSize(FloatingActionButton.SIZE_MINI);
        classroomImportFab.setClickable(false);
        detailView = new TextView(ManageStudentList.this);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        detailView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode) detailView.setTextColor(Color.rgb(230, 230, 230));
        else detailView.setTextColor(Color.rgb(30, 30, 30));
        // The caption depends on market, and a market matching neither branch leaves it empty.
        if (market.equals("Google") || market.equals("SS")) {
            detailView.setText(getString(R.string.ImportFromGoogleSheets));
        } else if (market.equals("Amazon"))
            detailView.setText(getString(R.string.TitleImportCSV));
        detailView.setMaxWidth(screenWidth * 2 / 3);
        detailView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        TextView space4 = new TextView(ManageStudentList.this);
        space4.setText("");
        space4.setPadding(0, 0, dialogPadding * 6, 0);
        addButtonPanel.addView(detailView);
        addButtonPanel.addView(space4);
        addButtonPanel.addView(classroomImportFab);

        // Add overlay on top of screen.
        addButtonContainer = new LinearLayout(ManageStudentList.this);
        // Full-screen layer above the content holding the add button and both panel rows at the
        // bottom end. It becomes clickable and tinted only while the panel is open, so a tap on
        // the dimmed area closes the panel.
        addButtonContainer.setOrientation(LinearLayout.VERTICAL);
        addButtonContainer.setGravity(Gravity.BOTTOM | Gravity.END);
        addButtonContainer.setClipToPadding(false);
        addButtonContainer.setClipChildren(false);
        // Need this here to close button if the button panel is open.
        addButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFormOpen) {
                    addFormOpen = false;
                    resetAddButton();
                }
            }
        });

        addButtonContainer.setClickable(false);
        addButtonContainer.addView(bottomLayout);
        addButtonContainer.addView(addFormPanel);
        addButtonContainer.addView(bottomRight);

        // Hide the import rows until the add button opens them.
        bottomLayout.setVisibility(View.INVISIBLE);
        // Both panel rows start hidden. The open animations reveal them, and the close animations
        // in resetAddButton hide them again.
        addFormPanel.setVisibility(View.INVISIBLE);
        emptyStateText.setVisibility(View.GONE);

        // Populate the view with content.
        rootLayout.addView(container);
        // The frame stacks the content and the button layer, so the button layer floats over the
        // two panes.
        rootFrame.addView(rootLayout);
        rootFrame.addView(addButtonContainer);

        // Finish and display view.
        refreshCounts();
        // refreshCounts sets the counts that buildRowViews uses. classIndex has not been set in
        // onCreate at this point, so it still holds its field default. onStart later reloads both
        // lists with the real classIndex and adds any missing rows.
        buildRowViews();
        setContentView(rootFrame);
        // Keeps the keyboard hidden on entry even though the search box can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to include items in the action bar.
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    /**
     * The version-2 import entry is always hidden. Only the tips icon is tinted to match the
     * theme.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem importFromVersion2Option = menu.findItem(R.id.ImportV2);
        importFromVersion2Option.setVisible(false);

        MenuItem tipsOverlayMenuItem = menu.findItem(R.id.TipsOverlay);

        // This is how we programmatically change the icon color
        if (darkMode) {
            tipsOverlayMenuItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tipsOverlayMenuItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Home does what back does: it saves a pending visible-class count and finishes.
            case android.R.id.home:

                if (visibleClassesChanged) {
                    visibleClassesChanged = false;
                    prefsEditor.putInt("visibleClasses", visibleClasses);
                    prefsEditor.commit();
                }

                finish();
                break;

            case R.id.ImportV2:

                // Importing from version 2 needs READ_EXTERNAL_STORAGE. If it is already granted
                // the import screen opens; otherwise a rationale snackbar or a direct request
                // follows, and both use request code 15, which onRequestPermissionsResult handles.
                int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    Intent importV2Intent = new Intent(this, ImportFromVersion2.class);
                    importV2Intent.putExtra("scale", density);
                    importV2Intent.putExtra("deviceType", deviceType);
                    importV2Intent.putExtra("currentYearInt", currentYear);
                    importV2Intent.putExtra("darkMode", darkMode);
                    startActivity(importV2Intent);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApproveImportRoster),
                                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ManageStudentList.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                    }
                }
                break;
            case R.id.TipsOverlay:
                // Shows a new tips layer, or hides the current one when it is showing.
                if (!tipsVisible) {
                    showTipsOverlay();
                } else {
                    tipsOverlay.setVisibility(View.GONE);
                    tipsVisible = false;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions gets every result so chooseAccount's AfterPermissionGranted hook can
        // fire. Request 15 is handled here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        if (requestCode == 15) {
            // 0 is PackageManager.PERMISSION_GRANTED. A grant opens the import screen, and a
            // denial offers the app settings page through OpenAppSettingsListener.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Intent importIntent = new Intent(this, ImportFromVersion2.class);
                importIntent.putExtra("scale", density);
                importIntent.putExtra("deviceType", deviceType);
                importIntent.putExtra("currentYearInt", currentYear);
                importIntent.putExtra("darkMode", darkMode);
                startActivity(importIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ImportV2PermissionDenied))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.AppSettings), new OpenAppSettingsListener(this))
                        .setNegativeButton(R.string.Exit, new ManageStudentListNoOpClickListener(this));
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so it reloads the class name and roster that onStart
        // has already loaded and redraws both panes with them.
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve the content state
        if (savedInstanceState != null) {

            // Same key formula as elsewhere: currentYear * 10000 + currentTerm * 100 +
            // currentClass; for example, 1, 2 and 3 give 10203.
            classIndex = currentTerm * 100 + currentYear * 10000 + currentClass;

            String[] spNames = TextBuilders.getSplitString("cn", currentYear * 100 + currentTerm, preferences,
                    " ,,,,,,,,,,,,,,,,,,,,, ", ",");
            // The "cn" list has filler at index 0, so class c's name is at c + 1. A blank entry
            // shows the default "Period" name.
            if (spNames[currentClass + 1].equals("")) {
                classNameView.setText(getString(R.string.Period) + " " + (currentClass + 1));
            } else {
                classNameView.setText(spNames[currentClass + 1]);
            }

            studentNames = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("classStudentNames"),
                    classIndex, preferences, " , ");
            String[] rosterParts = studentNames.split(",");
            // Four fields per student between the leading and trailing filler; for example, 10
            // parts give (10 - 2) / 4 = 2 students.
            studentCount = (rosterParts.length - 2) / 4;
            for (int i = 0; i < studentCount; i += 1) {
                activeFirstNames[i] = rosterParts[i * 4 + 1];
                activeLastNames[i] = rosterParts[i * 4 + 2];
                activeIds[i] = rosterParts[i * 4 + 3];
                activeStatuses[i] = rosterParts[i * 4 + 4];
            }

            //  ********** Active Pane
            buildStudentRows();


            //  ******************************************************** Master Pane


            filterStudents(searchBox.getText().toString());

            updateRowColors();



        }
    }

    // Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if the process is killed and
    // restarted.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Saving state is also a point where a pending visible-class count is written and the flag
        // cleared.
        if (visibleClassesChanged) {
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses", visibleClasses);
            prefsEditor.commit();
        }



    }

    @Override
    public void onStart() {
        super.onStart();

        // The saved Classroom account is applied on every start. The service is built only when a
        // name exists, so classroomService stays null until an account is chosen.
        classroomCredential.setSelectedAccountName(preferences.getString("classRoomAccountName", null));
        if (classroomCredential.getSelectedAccountName() != null) {
            classroomService = CloudRoot.at(new Classroom.Builder(httpTransport, jsonFactory, classroomCredential))
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        // Drive follows the same rule with "driveAccountName". driveCredential's account is also
        // what masterListOptionsPopup tests to decide whether Drive is offered.
        driveCredential.setSelectedAccountName(preferences.getString("driveAccountName", null));
        if (driveCredential.getSelectedAccountName() != null) {
            driveService = CloudRoot.at(new Drive.Builder(httpTransport, jsonFactory, driveCredential))
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        dropboxToken = preferences.getString("dropboxToken", null);
        // A saved Dropbox token builds a client, and masterListOptionsPopup then offers Dropbox
        // when no Drive account is set.
        if (dropboxToken != null) {
            DbxRequestConfig config = CloudRoot.dropboxConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
        }

        // Show the tips overlay the first time only
        if (preferences.getBoolean("addStudentsToClassTips", true)) {
            // The tips show once: the flag is written false straight after the first display, so
            // later starts skip it.
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }

        currentClass = preferences.getInt("currentPeriod", 0);
        // classIndex is recomputed from the saved current class on every start, so all roster
        // reads and writes after this point use the right class key.
        classIndex = TextBuilders.scaleAddInt(currentTerm, 100, currentYear * 10000, currentClass);

        int termIndex = currentYear * 100 + currentTerm;

        String[] spNames = TextBuilders.getSplitString("cn", termIndex, preferences, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int row = 0; row < periodCount; row++) {
            String periodNumber = getString(R.string.Period);
            // The length check covers stored lists with fewer fields than periodCount + 1, and
            // missing classes fall back to the default "Period n" name.
            if (spNames.length > (row + 1)) {
                if (spNames[row + 1].equals("")) {
                    classNames[row] = periodNumber + " " + (row + 1);
                } else {
                    classNames[row] = spNames[row + 1];
                }
            } else {
                classNames[row] = periodNumber + " " + (row + 1);
            }
        }
        // Classroom course ids are read with the same layout saveClassIds writes, and missing
        // entries become "".
        String[] classroomIdParts = TextBuilders.getSplitString("classClassroomIds", termIndex, preferences,
                " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int row = 0; row < periodCount; row++) {
            if (classroomIdParts.length > (row + 1)) {
                classIds[row] = classroomIdParts[row + 1];
            } else {
                classIds[row] = "";
            }
        }
        // Stored names keep "*!" in place of commas, so they are converted for display.
        classNameView.setText(classNames[currentClass].replace("*!", ","));

        // Class rows are drawn after this call, so buildStudentRows works from the lists it loads
        // for classIndex.
        loadStudentLists();

        //  ********** Active Pane and ******************************************************** Master Pane
        // Builds the rows of both panes that do not exist yet.
        buildStudentRows();

        // filterStudents rebuilds both panes and refreshes allStudentNotes. It must run before
        // updateRowColors colours the class rows it has just added.
        filterStudents(searchBox.getText().toString());

        updateRowColors();

    }  // end of onStart


    /**
     * Colors the first studentCount class rows by status. Active rows get the normal text colors
     * for the theme and inactive rows are drawn entirely in UAColor. Rows past studentCount are
     * not touched.
     */
    public void updateRowColors() {
        for (int i2 = 0; i2 < studentCount; i2++) {
            if (activeStatuses[i2].equals("active")) {
                if (darkMode) {
                    classLastNameViews[i2].setTextColor(Color.rgb(240, 240, 240));
                    classFirstNameViews[i2].setTextColor(Color.rgb(240, 240, 240));
                    classDetailViews[i2].setTextColor(Color.rgb(210, 210, 210));
                } else {
                    classLastNameViews[i2].setTextColor(Color.rgb(60, 60, 60));
                    classFirstNameViews[i2].setTextColor(Color.rgb(60, 60, 60));
                    classDetailViews[i2].setTextColor(Color.rgb(100, 100, 100));
                }
            } else {
                // Inactive students are shown in the UAColor
                classFirstNameViews[i2].setTextColor(getColor(R.color.UAColor));
                classLastNameViews[i2].setTextColor(getColor(R.color.UAColor));
                classDetailViews[i2].setTextColor(getColor(R.color.UAColor));
            }
        }
    }

    /**
     * Removes master student index. If any class of the current year still holds the student, it
     * shows a confirmation sheet listing those classes and leaves the removal to
     * StudentDeleteConfirmListener. Otherwise it removes the student at once, saves the shortened
     * master list, reloads the arrays from the saved string and redraws.
     */
    public void deleteStudent(final int index) {

        // The query joins the first name, last name and id as TextBuilders builds it, and is
        // searched for as a substring of each class roster string.
        String queryFirstName = TextBuilders.appendPair(new StringBuilder().append(studentFirstNames[index])
                .append(",").append(studentLastNames[index]).append(","), studentIds[index], ",");

        String periodsClassRemoved = "";

        // classRemoved stays true only while no class holds the student; any match sets it false
        // and sends control to the confirmation sheet.
        boolean classRemoved = true;

        // Collect every class of the year that still holds this student
        for (int row = 0; row < 6; row++){
            for (int i2 = 0; i2 < periodCount; i2++) {

                // Every term 0 to 5 and every class 0 to periodCount - 1 is checked, so 6 × 20 =
                // 120 roster strings are read. The key uses the same helper call as onStart's
                // classIndex, with row in the term position.
                int classID = TextBuilders.scaleAddInt(row, 100, currentYear * 10000, i2);
                String promptedClassRoster = preferences.getString("classStudentNames" + classID, " , ");

                if (promptedClassRoster.contains(queryFirstName)) {
                    // The first match starts the text and later matches are joined with ", ". The
                    // result reads like "Term 1 Math, Term 2 Period 3".
                    if (periodsClassRemoved.equals("")) {
                        periodsClassRemoved = TextBuilders.newBuilderWith(periodsClassRemoved)
                                .append(dayLabels[row])
                                .append(" ")
                                .append(classNames[i2].replace("*!", ","))
                                .toString();
                    } else {
                        periodsClassRemoved = TextBuilders.newBuilderPair(periodsClassRemoved, ", ")
                                .append(dayLabels[row])
                                .append(" ")
                                .append(classNames[i2].replace("*!", ","))
                                .toString();
                    }
                    classRemoved = false;
                }
            }
        }


        if (!classRemoved) {



            final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

            LinearLayout llBottomSheet = (LinearLayout) sheetView.findViewById(R.id.llBottom);
            if (darkMode) {
                llBottomSheet.setBackgroundColor(Color.rgb(50, 50, 50));
            }

            final BottomSheetDialog dialog = new BottomSheetDialog(this);

            dialog.setContentView(sheetView);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            TextView bottomSheetHeader = (TextView) sheetView.findViewById(R.id.tvHeader);
            bottomSheetHeader.setText(getString(R.string.ConfirmDeletion));
            bottomSheetHeader.setGravity(Gravity.CENTER);
            bottomSheetHeader.setTextSize(17);
            bottomSheetHeader.setTextColor(Color.rgb(130,130,130));


            TextView bottomSheetText = (TextView) sheetView.findViewById(R.id.tvDescription);
            bottomSheetText.setVisibility(View.VISIBLE);
            bottomSheetText.setGravity(Gravity.CENTER);

            final StringBuilder alertmessage = new StringBuilder();
            alertmessage.append(studentFirstNames[index]).append(" ");
            alertmessage.append(studentLastNames[index]).append(" ");
            alertmessage.append(getString(R.string.IsInFollowingClasses));
            alertmessage.append("\n\n").append(periodsClassRemoved).append("\n\n").append(getString(R.string.DeletingFromMasterListMessage));

            bottomSheetText.setText(alertmessage.toString());
            bottomSheetText.setTextColor(Color.rgb(130,130,130));


            LinearLayout ll1 = (LinearLayout) sheetView.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
            option1.setBackgroundResource(selectableBackground.resourceId);
            option1.setText(String.format("%s %s", getString(R.string.Delete), studentFirstNames[index]));
            option1.setGravity(Gravity.CENTER);
            option1.setTextColor(getColor(R.color.UAColor));

            // The listener gets the sheet and the master index so it can dismiss the sheet and
            // finish the removal.
            option1.setOnClickListener(new StudentDeleteConfirmListener(this, dialog, index));

            TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
            cancel.setText(getString(R.string.Cancel));
            cancel.setVisibility(View.VISIBLE);
            cancel.setBackgroundResource(selectableBackground.resourceId);
            cancel.setGravity(Gravity.CENTER);
            cancel.setTypeface(null, Typeface.BOLD);

            if (darkMode) {
                cancel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                cancel.setTextColor(getColor(R.color.ToolBarColor));
            }

            cancel.setOnClickListener(new DismissSheetListener(this, dialog));


            dialog.show();

            //  This code limits the dialog window width to 500 dp on larger devices
            if (screenWidthDp > 500) {
                int width = (int)( 500 * density);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }


        } else {
            // The master list is rebuilt from the arrays, leaving out only the entry at index.
            allStudentList = " ,";
            // Building the new string from the arrays while skipping k == index drops exactly that
            // entry and keeps the current order.
            for (int k = 0; k < allStudentCount; k++) {
                if (k != index) {
                    allStudentList += studentFirstNames[k] + "," + studentLastNames[k] + "," + studentIds[k] + ",";
                }
            }
            allStudentList += " ";
            //Remove Student record from the Multi-Year Database
            prefsEditor.remove(TextBuilders.newBuilderWith("year").append(currentYear).append(studentFirstNames[index]).append(studentLastNames[index]).append(studentIds[index]).toString());
            //Save the updated master list
            prefsEditor.putString(TextBuilders.newBuilderWith("allStudentsList").append(currentYear).toString(), allStudentList);
            // The commit comes before the re-read just below, so the arrays are reparsed from the
            // value saved here.
            prefsEditor.commit();
            allStudentList = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("allStudentsList"), currentYear, preferences, " , ");
            String[] spNames = allStudentList.split(",");
            // The master list stores three fields per student (first, last, id) between the same
            // leading and trailing filler fields. For example, 8 parts give (8-2)/3 = 2 students.
            // Slots past the new count keep their old values but are never read, because every
            // loop is bounded by allStudentCount.
            allStudentCount = (spNames.length - 2) / 3;
            for (int i = 0; i < allStudentCount; i += 1) {
                studentFirstNames[i] = spNames[i * 3 + 1];
                studentLastNames[i] = spNames[i * 3 + 2];
                studentIds[i] = spNames[i * 3 + 3];
            }

            // No new rows are needed when a student leaves. Existing master rows are relabeled by
            // filterStudents because their listeners read the arrays by index when tapped.
            buildStudentRows();

            filterStudents(searchBox.getText().toString());

        }
    }

    /**
     * Redraws both panes. All class rows are attached and labeled whatever the filter. Master rows
     * are attached only for students whose first name, last name or id contains filterTerm,
     * ignoring case. Students already in the class get a gray background and lose their move icon.
     */
    public void filterStudents(String filterTerm) {

        // Use TextViews to build the rows in the active class pane
        classListLayout.removeAllViews();
        // Every class row is attached, so the search box filters the master pane only.
        for (int i = 0; i < studentCount; i += 1) {
            classLastNameViews[i].setText(activeLastNames[i]);
            classFirstNameViews[i].setText(activeFirstNames[i]);

            // With no id, the id line is hidden and its bottom padding moves to the first-name
            // line, so the row keeps the same bottom spacing.
            if(activeIds[i].equals("")){
                //The classId field is empty
                classDetailViews[i].setVisibility(View.GONE);
                classFirstNameViews[i].setPadding(dialogPadding*4,0,dialogPadding,dialogPadding);
            } else {
                classDetailViews[i].setText(activeIds[i]);
                classDetailViews[i].setVisibility(View.VISIBLE);
                classFirstNameViews[i].setPadding(dialogPadding*4,0,dialogPadding,0);
            }

            classListLayout.addView(classRowLayouts[i]);

        }
        activeStudentsLabel.setText(studentCount + " " + getString(R.string.StudentsLower));

        masterListLayout.removeAllViews();

        // numHideClass counts the master rows attached in this pass. Zero means nothing matched
        // and the empty message is shown.
        numHideClass = 0;

        // A single rounded gray drawable is set as the background of every in-class master row in
        // this pass.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);

        if (darkMode) {
            gd.setColor(Color.rgb(100, 100, 100));
        } else gd.setColor(Color.rgb(230, 230, 230));


        for (int i = 0; i < allStudentCount; i += 1) {
            // An empty filter is contained in every string, so it matches every student and the
            // full list is shown.
            boolean tempSearchInstructionsOn = (studentFirstNames[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault()))
                    || studentLastNames[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault()))
                    || studentIds[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault())));

            if (tempSearchInstructionsOn) {  // this displays a student that matches the filterTerm.
                boolean inClass = false;

                // Class membership needs all three fields to be equal, which is a stricter test
                // than the substring checks used when adding.
                for (int j = 0; j < studentCount; j += 1) {
                    if (studentFirstNames[i].equals(activeFirstNames[j]) && studentLastNames[i].equals(activeLastNames[j]) && studentIds[i].equals(activeIds[j]))
                        inClass = true;
                }

                allStudentTitles[i].setText(studentLastNames[i]);
                allStudentSubtitles[i].setText(studentFirstNames[i]);
                if (studentIds[i].equals("")) {
                    allStudentDetails[i].setVisibility(View.GONE);
                    allStudentSubtitles[i].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);
                } else {
                    allStudentDetails[i].setText(studentIds[i]);
                    allStudentDetails[i].setVisibility(View.VISIBLE);
                    allStudentSubtitles[i].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
                }
                masterListLayout.addView(allStudentRows[i]);
                // This refreshes the "first,last,id," entry that addStudentToClass appends for
                // this row, and it is only set for rows shown here.
                allStudentNotes[i] = TextBuilders.appendPair(new StringBuilder().append(studentFirstNames[i]).append(",")
                        .append(studentLastNames[i]).append(","), studentIds[i], ",");

                if (darkMode) {
                    allStudentSubtitles[i].setTextColor(Color.rgb(230, 230, 230));
                    allStudentTitles[i].setTextColor(Color.rgb(230, 230, 230));
                    allStudentDetails[i].setTextColor(Color.rgb(230, 230, 230));
                } else {
                    allStudentSubtitles[i].setTextColor(Color.rgb(30, 30, 30));
                    allStudentTitles[i].setTextColor(Color.rgb(30, 30, 30));
                    allStudentDetails[i].setTextColor(Color.rgb(30, 30, 30));
                }

                // Hiding the move icon on in-class rows means a student cannot be added to the
                // class twice from the master pane.
                if (inClass) { //if its in the class roster, its background is gray
                    allStudentInfoLayouts[i].setBackground(gd);
                    allStudentMoveIcons[i].setVisibility(View.INVISIBLE);
                } else {
                    allStudentInfoLayouts[i].setBackgroundColor(Color.TRANSPARENT);
                    allStudentMoveIcons[i].setVisibility(View.VISIBLE);
                }
                numHideClass += 1;
            }
        }
        masterSummary.setText(allStudentCount + " " + getString(R.string.StudentsLower));
        if (numHideClass == 0) {
            masterListLayout.addView(emptyMessageView);
        }
    }

    /**
     * Copies students from year current into this year's master list. A student is copied only if
     * its "first,last,id," group is not already present and a year record exists for it in the
     * source year. That record is copied under this year's key. The master list is then saved and
     * everything is reloaded and redrawn.
     */
    public void importMasterList(int current){
        String[] nameArray = preferences.getString("allStudentsList" + current, " , ").split(",");
        // The source list uses the same framing as this year's, so for example 11 parts give (11 -
        // 2) / 3 = 3 students.
        int numberOfNewStudents = (nameArray.length-2)/3;

        // trim drops both filler spaces, and "  " is put back in front. The saved value then
        // splits with a blank part 0 ahead of the first name, the same layout the readers expect.
        String allStudentListString = "  " + allStudentList.trim();

        for(int m = 0; m < numberOfNewStudents; m++){
            String nameString1;
            // The comma-separated form is used for the presence test, and the plain joined form
            // for the record key, matching how both are stored.
            String doubleAsBigger = nameArray[m*3+1] + "," + nameArray[m*3+2] + "," + nameArray[m*3+3] + ",";

            String doubleAsSmaller = nameArray[m*3+1] + nameArray[m*3+2] + nameArray[(m*3)+3];
            if((!allStudentListString.contains(doubleAsBigger))) {		// Student is not already in the master list
                nameString1 = preferences.getString("year" + current + doubleAsSmaller, "");
                // A student without a stored record in the source year is skipped, so the master
                // list never holds a name that has no year record.
                if (!nameString1.equals("")) {		// Copy the student's saved record into the current year
                    prefsEditor.putString("year" + currentYear + doubleAsSmaller, nameString1);
                    allStudentListString = allStudentListString + doubleAsBigger;
                }
            }
        }
        // The trailing space restores the closing filler, so the last id is not the final split
        // part.
        prefsEditor.putString("allStudentsList" + currentYear, allStudentListString + " ");

        prefsEditor.commit();
        loadStudentLists();
        buildStudentRows();
        filterStudents(searchBox.getText().toString());
        updateRowColors();
        showAlert(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
    }

    /**
     * Class chooser listing the first visibleClasses classes, with each menu id equal to the class
     * number. Choosing one saves it as "currentPeriod", rebuilds classIndex and reloads that
     * class's roster, then redraws.
     */
    public void showClassList(View v){
        PopupMenu popup = new PopupMenu(this, v);
        for(int i =0; i<visibleClasses; i++){
            popup.getMenu().add(Menu.NONE, i, 0, classNames[i].replace("*!", ","));
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        currentClass = item.getItemId();

                        prefsEditor.putInt("currentPeriod", currentClass);
                        prefsEditor.commit();
                        classNameView.setText(classNames[currentClass].replace("*!", ","));
                        classIndex = ((currentYear * 10000) + (currentTerm * 100) + currentClass);
                        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
                        String[] studentNameArray = studentNames.split(",");
                        // Same four-field parse as loadStudentLists. An empty or missing roster "
                        // , " gives 0 students and an empty class pane.
                        studentCount = (studentNameArray.length - 2) / 4;

                        for(int i = 0; i<studentCount; i++){
                            activeFirstNames[i] = studentNameArray[i*4+1];
                            activeLastNames[i] = studentNameArray[i*4+2];
                            activeIds[i] = studentNameArray[i*4+3];
                            activeStatuses[i] = studentNameArray[i*4+4];
                        }

                        // A larger roster may need more class rows, so they are built before
                        // filterStudents attaches them.
                        buildStudentRows();
                        filterStudents(searchBox.getText().toString());
                        updateRowColors();
                        return true;
                    }
                }
        );

        popup.show(); //showing popup menu
    }

    /**
     * Builds a fresh view set for every current class and master entry and sets classCount and
     * selectedIndex to the counts, so later buildStudentRows calls only add rows past these.
     * onCreate calls it once, before the content view is set.
     */
    public void buildRowViews() {
        classCount = studentCount;
        int classRowWidth;
        if(screenWidthDp<450) {
            // Same width bands as buildStudentRows: the class text is a share of the screen minus
            // 40 dp, and the master text below uses 70 dp because those rows hold two icons.
            classRowWidth = (int) ((screenWidth / 2) - (density * 40));
        }else if(screenWidthDp<900){
            classRowWidth = (int) ((screenWidth * 2 / 5) - (density * 40));
        }else{
            classRowWidth = (int) ((screenWidth / 4) - (density * 40));
        }
        for (int i = 0; i < studentCount; i++) {
            classInfoLayouts[i] = new LinearLayout(this);
            classInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);

            classLastNameViews[i] = new TextView(this);
            classLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            classLastNameViews[i].setWidth(classRowWidth);
            classLastNameViews[i].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
            classLastNameViews[i].setSingleLine(true);

            classFirstNameViews[i] = new TextView(this);
            classFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            classFirstNameViews[i].setWidth(classRowWidth);
            classFirstNameViews[i].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
            classFirstNameViews[i].setSingleLine(true);

            classDetailViews[i] = new TextView(this);
            classDetailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize-4);
            classDetailViews[i].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);
            // The id line starts mid-gray, and updateRowColors sets the final colors from status
            // and theme.
            classDetailViews[i].setTextColor(Color.rgb(100, 100, 100));
            classDetailViews[i].setSingleLine(true);

            classInfoLayouts[i].addView(classLastNameViews[i]);
            classInfoLayouts[i].addView(classFirstNameViews[i]);
            classInfoLayouts[i].addView(classDetailViews[i]);

            classMenuIcons[i] = new ImageView(this);
            classMenuIcons[i].setImageResource(R.drawable.vector_more_vert);
            classMenuIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            classMenuIcons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                classMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                classMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // This rowIndex is local and hides the field of the same name; each listener keeps its
            // own copy of i.
            final int rowIndex = i;
            classMenuIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showStudentMenu(classMenuIcons[rowIndex], rowIndex);
                }
            });

            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[i].setPadding(0, 0, 0, dialogPadding);
            classRowLayouts[i].addView(classInfoLayouts[i]);
            classRowLayouts[i].addView(classMenuIcons[i]);
        }

        // Set before the master loop, which builds rows 0 to allStudentCount - 1.
        selectedIndex = allStudentCount;
        int allStudentRowWidth;
        if(screenWidthDp<450) {
            allStudentRowWidth = (int) ((screenWidth / 2) - (density * 70));
        }else if(screenWidthDp<900){
            allStudentRowWidth = (int) ((screenWidth * 2 / 5) - (density * 70));
        }else{
            allStudentRowWidth = (int) ((screenWidth / 4) - (density * 70));
        }
        for (int i = 0; i < allStudentCount; i++) {
            allStudentInfoLayouts[i] = new LinearLayout(this);
            allStudentInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);

            allStudentTitles[i] = new TextView(this);
            allStudentTitles[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allStudentTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            allStudentTitles[i].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
            allStudentTitles[i].setWidth(allStudentRowWidth);
            allStudentTitles[i].setSingleLine(true);

            allStudentSubtitles[i] = new TextView(this);
            allStudentSubtitles[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allStudentSubtitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            allStudentSubtitles[i].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
            allStudentSubtitles[i].setWidth(allStudentRowWidth);
            allStudentSubtitles[i].setSingleLine(true);

            allStudentDetails[i] = new TextView(this);
            allStudentDetails[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize-4);
            allStudentDetails[i].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);
            allStudentDetails[i].setWidth(allStudentRowWidth);
            allStudentDetails[i].setSingleLine(true);

            allStudentInfoLayouts[i].addView(allStudentTitles[i]);
            allStudentInfoLayouts[i].addView(allStudentSubtitles[i]);
            allStudentInfoLayouts[i].addView(allStudentDetails[i]);

            allStudentDeleteIcons[i] = new ImageView(this);
            allStudentDeleteIcons[i].setImageResource(R.drawable.vector_delete);
            allStudentDeleteIcons[i].setBackgroundResource(selectableBackground.resourceId);
            allStudentDeleteIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            if(darkMode) {
                allStudentDeleteIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }else{
                allStudentDeleteIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex = i;
            allStudentDeleteIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteStudent(rowIndex);
                }
            });

            allStudentMoveIcons[i] = new ImageView(this);
            allStudentMoveIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            allStudentMoveIcons[i].setImageResource(R.drawable.vector_arrow_right);
            allStudentMoveIcons[i].setBackgroundResource(selectableBackground.resourceId);
            if(darkMode) {
                allStudentMoveIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }else{
                allStudentMoveIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex1 = i;
            allStudentMoveIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(studentCount < maxStudents){
                        addStudentToClass(rowIndex1);
                    }else{
                        showAlert(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                }
            });

            allStudentRows[i] = new LinearLayout(this);
            allStudentRows[i].setOrientation(LinearLayout.HORIZONTAL);
            allStudentRows[i].setGravity(Gravity.CENTER_VERTICAL);
            allStudentRows[i].setPadding(0, 0, 0, dialogPadding);
            allStudentRows[i].addView(allStudentDeleteIcons[i]);
            allStudentRows[i].addView(allStudentInfoLayouts[i]);
            allStudentRows[i].addView(allStudentMoveIcons[i]);
        }
    }

    /**
     * Returns true only when Google Play Services reports SUCCESS; every other result, resolvable
     * or not, gives false. It decides whether the Classroom button and the Classroom import row
     * are used.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Parses both stored lists into the arrays: the master list three fields per student from
     * "allStudentsList" + currentYear, and the class roster four fields per student from
     * "classStudentNames" + classIndex. An absent key reads as " , ", which gives a count of 0.
     */
    public void loadStudentLists(){
        allStudentList = preferences.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentListArray = allStudentList.split(",");
        allStudentCount = (allStudentListArray.length-2)/3;
        for(int i = 0; i< allStudentCount; i++){
            studentFirstNames[i] = allStudentListArray[i*3+1];
            studentLastNames[i] = allStudentListArray[i*3+2];
            studentIds[i] = allStudentListArray[i*3+3];
        }
        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
        String[] studentNameArray = studentNames.split(",");
        studentCount = (studentNameArray.length - 2) / 4;

        for(int i = 0; i<studentCount; i++){
            activeFirstNames[i] = studentNameArray[i*4+1];
            activeLastNames[i] = studentNameArray[i*4+2];
            activeIds[i] = studentNameArray[i*4+3];
            activeStatuses[i] = studentNameArray[i*4+4];
        }
    }


    /**
     * Sets only the two counts and the two stored strings; the arrays are left as they were.
     * onCreate uses it so buildRowViews knows how many rows to build before onStart parses the
     * lists.
     */
    public void refreshCounts() {
        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
        String[] studentNameArray = studentNames.split(",");
        studentCount = (studentNameArray.length - 2) / 4;

        allStudentList = preferences.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentListArray = allStudentList.split(",");
        allStudentCount = (allStudentListArray.length-2)/3;
    }

    /**
     * Reads the six term labels for currentYear. The default string has blank entries 1 to 6, so
     * each falls back to "Term" plus its 1-based number; stored "*!" turns back into commas.
     */
    public void loadTermNames() {
        String[] nameStrings = preferences.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            if (nameStrings[i + 1].equals("")) {
                dayLabels[i] = getString(R.string.Term)+" " +(i + 1);
            } else {
                dayLabels[i] = nameStrings[i + 1].replace("*!", ",");
            }
        }
    }

    public void importMasterListCsv() {
        String  path = getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv";
        File file = new File(path);
        if(file.exists()){
            int lineCounter = 0;
            boolean fileAccepted = false;
            // The working list is trimmed, and new groups are appended directly after its last
            // comma.
            String tempString =  allStudentList.trim();
            try {
                String nameString;
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = "";
                while ((line = br.readLine()) != null) { // The first line is the header, each following line is a student entry
                    if (lineCounter == 0) {
                        if (line.equals("Teacher Aide Pro Master Student List")) {
                            fileAccepted = true;
                        }
                    } else {
                        // Lines are only used after an accepted header; a rejected file still
                        // reads to the end but adds nothing.
                        if (fileAccepted) {
                            String[] arrayLine = line.split(",");
                            if(arrayLine.length >= 28) {
                                nameString = arrayLine[1] + "," + arrayLine[2] + "," + arrayLine[3] + ",";
                                // Students already in the list keep their existing year record,
                                // because the line is written only for new names.
                                if (!tempString.contains(nameString)) {   // Student is not already in the master list
                                    tempString = tempString + nameString;   // Add the student to the master list
                                    prefsEditor.putString("year" + currentYear + arrayLine[1] + arrayLine[2] + arrayLine[3], line);
                                }
                            }
                        }
                    }
                    lineCounter++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(fileAccepted) {
                // The spaces restore the " ," ... " " framing that the split-based readers expect.
                prefsEditor.putString("allStudentsList" + currentYear, " "+tempString+" ");
                prefsEditor.commit();
                loadStudentLists();
                buildStudentRows();
                filterStudents(searchBox.getText().toString());
                updateRowColors();
                showAlert(getString(R.string.Alert),getString(R.string.MasterListSuccessfullyImported));
            }else{
                showAlert(getString(R.string.Alert), getString(R.string.NotAValidMasterList));
            }
        }
    }

    /**
     * Closes the add panel: it clears addFormOpen, makes the overlay non-clickable and
     * transparent, restores the add icon and tint for the theme, hides the caption and plays the
     * close animations. Calling it when the panel is already closed runs the same steps.
     */
    public void resetAddButton(){
        addFormOpen = false;
        addButtonContainer.setClickable(false);
        addButtonContainer.setBackgroundColor(Color.TRANSPARENT);
        Drawable newIcon = getDrawable(R.drawable.vector_add);
        if(darkMode){
            newIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
        }else{
            newIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setImageDrawable(newIcon);
        emptyStateText.setVisibility(View.GONE);
        addFormPanel.startAnimation(fab1CloseAnimation);
        addButtonPanel.setClickable(false);
        // The Classroom import row is animated only when Play Services is available, matching the
        // open step in the add button handler.
        if(checkPlayServices()) {
            sheetsImportRow.setClickable(false);
            bottomLayout.startAnimation(fab2CloseAnimation);
        }
    }

    /**
     * Left empty because chooseAccount's AfterPermissionGranted annotation already handles the
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    public class ClassroomCourseListLoader extends AsyncTask<Object, Void, Object> {
        /**
         * The field shares its name with the ProgressDialog class, so inside this task
         * ProgressDialog.X names the field. Java still resolves static constants such as
         * STYLE_SPINNER through it.
         */
        public ProgressDialog ProgressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // In dark mode the dialog built at construction is replaced by a themed one with a
            // transparent window background, before it is configured and shown.
            if (darkMode) {
                ProgressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                ProgressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(ProgressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ProgressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            ProgressDialog.setCancelable(false);
            ProgressDialog.show();
        }

        /**
         * Loads up to two pages of 30 courses taught by the signed-in user into courseNames and
         * courseIds, stopping at 100 entries. The caller sets courseCount to 0 before execute, so
         * the lists start empty. Errors are passed to UI-thread runnables or an authorization
         * intent instead of being thrown.
         */
        @Override
        public Object doInBackground(Object... obj) {
            try {
                    ListCoursesResponse response = classroomService.courses().list()
                            .setPageSize(30)
                            .setTeacherId("me")
                            .execute();
                    List<Course> listCourses = response.getCourses();

                        if (listCourses != null) {
                            for (Course course : listCourses) {
                                // On the first page only courses whose state is "ACTIVE" are kept.
                                if (course.getCourseState().equals("ACTIVE")) {
                                    if (courseCount < 100) {
                                        courseNames[courseCount] = course.getName();
                                        courseIds[courseCount] = course.getId();
                                        courseCount++; // Counts list of classes to go into array
                                    }

                                }
                            }
                        }

                    // Only one further page is fetched
                    if (response.getNextPageToken() != null) {
                        response = classroomService.courses().list().setPageToken(response.getNextPageToken())
                                .setPageSize(30).setTeacherId("me").execute();
                        listCourses = response.getCourses();
                        if (listCourses != null) {
                            for (Course course : listCourses) {
                                if (courseCount < 100) {
                                    courseNames[courseCount] = course.getName();
                                    courseIds[courseCount] = course.getId();
                                    courseCount++; // Counts list of classes to go into array
                                }
                            }
                        }
                    }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                runOnUiThread(new PlayServicesErrorRunnable(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // A user-recoverable auth error starts the consent screen with
                // REQUEST_AUTHORIZATION, from this background thread.
                startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
            }
            catch (Exception exception) {
                runOnUiThread(new ManageStudentListRunnable(ManageStudentList.this, "The following error occurred:\n" + exception.getMessage()));
            }
            return null;
        }

        @Override
        public void onPostExecute(Object output) {
            // Clearing the field after dismissing keeps a later dismiss from running on the same
            // dialog.
            if ((ProgressDialog != null)) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }

            // With at least one course, the names are copied into an array of exactly courseCount
            // items for the chooser. ManageStudentListPeriodClickListener receives that array. No
            // course gives a "no classes" alert.
            if (courseCount > 0) {

                // Create array of course names
                String[] courseNamesArr = new String[courseCount];

                for( int i = 0; i < courseCount; i++){
                    courseNamesArr[i] = courseNames[i];
                }

                final AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
                alert.setTitle(getString(R.string.SelectRosterToImport));


                alert.setItems(courseNamesArr, new ManageStudentListPeriodClickListener(ManageStudentList.this,  courseNamesArr));
                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }

        }



    }

    /**
     * Runs right after an account is picked in onActivityResult, listing a single course to
     * exercise the new credential. A consent requirement shows up here as a
     * UserRecoverableAuthIOException.
     */
    public class ClassroomLinkTask extends AsyncTask<Object, Void, Object> {
        public ProgressDialog ProgressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                ProgressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                ProgressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(ProgressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ProgressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            ProgressDialog.setCancelable(false);
            ProgressDialog.show();
        }

        @Override
        public Object doInBackground(Object... obj) {
            try {
                    classroomService.courses().list().setPageSize(1)
                            .setTeacherId("me")
                            .execute();
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                runOnUiThread(new PlayServicesErrorRunnable(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
            }
            catch (Exception exception) {
                runOnUiThread(new ManageStudentListRunnable(ManageStudentList.this, "The following error occurred:\n" + exception.getMessage()));
            }
            return null;
        }

        @Override
        public void onPostExecute(Object output) {
            if ((ProgressDialog != null)) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }

            // The message is shown whatever doInBackground ran into, because errors have already
            // been reported through their own runnables.
            showAlert(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }



    }

    // #################### RESTORE TASKS #####################################################
    // Import master list from Drive task
    public class DriveMasterListDownloader extends AsyncTask<Object, Void, Object> {

        /**
         * Downloads the Drive file chosen from DriveFileListLoader's listing and imports it as the
         * master list. The progress dialog follows the same dark-mode replacement as the other
         * tasks.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            // The download always goes to the same local CSV path that importMasterListCsv reads,
            // so each import overwrites the previous file.
            String rootDirectory = getExternalFilesDir(null).toString();
            File file = new File(rootDirectory, "CSVImport/MasterListImport.csv");
            // mkdirs creates the CSVImport folder the first time; on later runs it already exists
            // and nothing changes.
            file.getParentFile().mkdirs();

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // selectedFileIndex must index the listing that DriveFileListLoader just filled.
                // An IOException is swallowed, and importMasterListCsv then works from whatever
                // file is on disk.
                driveService.files().get(fileIds[selectedFileIndex]).executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Runs on the UI thread after the dialog is dismissed, so the import's alerts appear
            // on a clear screen.
            importMasterListCsv();
        }


    }
    // Drive file list loader AsyncTask for restores and import master lists
    public class DriveFileListLoader extends AsyncTask<Object, Void, Object> {
        /**
         * Finds or creates a root folder and a CSVImport folder inside it on Drive, then lists
         * that folder's files into fileNames and fileIds. These fields are local to the task;
         * rootFolderId here hides the activity field of the same name.
         */
        public boolean rootFolderFound = false;
        public boolean csvFolderFound = false;
        public String rootFolderId = "";
        public String csvFolderId = "";


        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String pageToken = null;

            try {
                // Search for root folder and get folder ID
                do {
                    // Searches all of Drive for non-trashed folders with the app's root folder
                    // name, page by page. When several exist, the last one returned wins.
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    // The loop ends only when pageToken is null, so the CSVImport search below
                    // starts from its first page.
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // With no root folder found, one is created at the top of Drive and its new id is
                // used from here on.
                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");


                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    rootFolderId = file.getId();
                }

                // Search for folder "CSVImport" inside root folder and get folder ID
                do {
                    // The same search is repeated for a CSVImport folder whose parent is the root
                    // folder, and one is created if none is found.
                    FileList result = driveService.files().list()
                            .setQ("name='CSVImport' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        csvFolderId = file.getId();
                        csvFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!csvFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("CSVImport");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    csvFolderId = file.getId();
                }



                // Fill file info arrays
                fileCount = 0;

                // Only the first page of the folder listing is read. fileCount counts the entries
                // copied into the shared arrays.
                FileList result = driveService.files().list().setSpaces("drive")
                        .setQ("'" + csvFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                List<com.google.api.services.drive.model.File> files = result.getFiles();

                for (com.google.api.services.drive.model.File file : files) {
                        fileNames[fileCount] = file.getName();
                        fileIds[fileCount] = file.getId();

                        fileCount++;
                    }


            } catch (IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // Check if there are files to restore
            if (fileCount > 0) {

                // The picker needs an array of exactly fileCount names, because the shared array
                // has 100 slots.
                String[] fileNamesArr = new String[fileCount];

                for (int i = 0; i < fileCount; i++) {
                    fileNamesArr[i] = fileNames[i];
                }

                // Allow user to select file to restore
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                alertDialog.setTitle(getString(R.string.SelectFileToRestore));
                // StudentListSortClickListener handles the chosen Drive file.
                alertDialog.setItems(fileNamesArr, new StudentListSortClickListener(ManageStudentList.this));
                final AlertDialog alert = alertDialog.create();

                // Create and show dialog
                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }


    }

    // Dropbox list loader task
    public class DropboxFileListLoader extends AsyncTask<Object, Void, Object> {

        /**
         * Lists the Dropbox folder /CSVImport into fileNames and filePaths for the picker.
         * DropboxMasterListDownloader later downloads the entry chosen there.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public Object doInBackground(Object... params) {

            // Fill file info arrays
            fileCount = 0;

            // fileCount is reset just before this call, so a failed listing leaves it at 0 and the
            // "no files" alert is shown.
            try {

                ListFolderResult folderResult = dropboxClient.files().listFolder("/CSVImport");


                // Every entry in the folder result is copied by index, with getPathLower as the
                // path used for the download.
                fileCount = folderResult.getEntries().size();


                for (int i = 0; i < fileCount; i++) {

                    fileNames[i] = folderResult.getEntries().get(i).getName();
                    filePaths[i] = folderResult.getEntries().get(i).getPathLower();
                }


            } catch (DbxException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Check if there are files to restore
            if (fileCount > 0) {

                String[] fileNamesArr = new String[fileCount];

                for (int i = 0; i < fileCount; i++) {
                    fileNamesArr[i] = fileNames[i];
                }

                // Allow user to select file to restore
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                alertDialog.setTitle(getString(R.string.SelectMasterListFile));
                // StudentSortListener handles the chosen Dropbox file.
                alertDialog.setItems(fileNamesArr, new StudentSortListener(ManageStudentList.this));
                final AlertDialog alert = alertDialog.create();


                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }


    }

    // File Download task
    public class DropboxMasterListDownloader extends AsyncTask<Object, Void, Object> {
        /**
         * Downloads filePaths[selectedFileIndex] from Dropbox to the fixed local CSV path and then
         * imports it.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public Object doInBackground(Object... params) {
            // Download master list CSV from Dropbox
            String rootDirectory = getExternalFilesDir(null).toString();

            // Same fixed path as the Drive downloader, so each import overwrites the last.
            File file = new File(rootDirectory, "CSVImport/MasterListImport.csv");
            file.getParentFile().mkdirs();

            // try-with-resources closes the file stream even when the download throws, and errors
            // are swallowed like the Drive downloader's.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                dropboxClient.files().download(filePaths[selectedFileIndex]).download(outputStream);
            } catch (DbxException | IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Unlike the Drive downloader, this imports first and dismisses the progress dialog
            // afterwards.
            importMasterListCsv();

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


    }

    // Imports the roster of the selected Google Classroom course (up to three pages) with guardians and photos
    public class StudentSyncTask extends AsyncTask {
        /**
         * Imports the roster of courseIds[pendingIndex] into the current class. Up to three pages
         * of students are read, each added through addStudent with up to two guardians, and
         * profile photos are saved for the first two pages. Everything except the dialogs runs on
         * the background thread and writes the activity's arrays and editor; onPostExecute saves
         * and redraws.
         */
        public ProgressDialog dialog = new ProgressDialog(ManageStudentList.this);
        /**
         * hasStudents turns true when any page returns a student list, even if no student ends up
         * being added, and onPostExecute then saves and redraws instead of showing the "none
         * added" alert.
         */
        public boolean hasStudents = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        public Long doInBackground(Object... objects) {
            // The date and title counts for this class size the record templates that addStudent
            // writes, so new students line up with the existing columns.
            int dateCount = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("date"), classIndex, preferences, " , ", ",").length - 2;
            int assignmentCount = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("title"), classIndex, preferences, " , ", ",").length - 2;
            // Blank attendance and grade rows for the students being added
            attendanceData = " ,";
            attendanceCommentData = " ,";
            // For example, 2 dates give " ,E,E, " for attendance and " ,,, " for its comments;
            // assignments get "EXEMPT" in the same way.
            for (int index = 0; index < dateCount; index++) {
                attendanceData = TextBuilders.appendPair(new StringBuilder(), attendanceData, "E,");
                attendanceCommentData = TextBuilders.appendPair(new StringBuilder(), attendanceCommentData, ",");
            }
            attendanceData = TextBuilders.appendPair(new StringBuilder(), attendanceData, " ");
            attendanceCommentData = TextBuilders.appendPair(new StringBuilder(), attendanceCommentData, " ");
            assessmentData = " ,";
            assignmentCommentData = " ,";
            for (int index = 0; index < assignmentCount; index++) {
                assessmentData = TextBuilders.appendPair(new StringBuilder(), assessmentData, "EXEMPT,");
                assignmentCommentData = TextBuilders.appendPair(new StringBuilder(), assignmentCommentData, ",");
            }
            assessmentData = TextBuilders.appendPair(new StringBuilder(), assessmentData, " ");
            assignmentCommentData = TextBuilders.appendPair(new StringBuilder(), assignmentCommentData, " ");

            ListStudentsResponse listStudentsResponse0 = null;
            List<Student> firstStudentPage = null;
            try {
                // The first page uses the API's default page size. An IOException leaves the page
                // null, and then nothing is added from it.
                listStudentsResponse0 = classroomService.courses().students().list(courseIds[pendingIndex]).execute();
                firstStudentPage = listStudentsResponse0.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (firstStudentPage != null) {
                hasStudents = true;
                Iterator<Student> firstStudentPageIterator = firstStudentPage.iterator();
                while (firstStudentPageIterator.hasNext()) {
                    Student student = firstStudentPageIterator.next();
                    // Entries without a profile are skipped entirely, including their guardians
                    // and photo.
                    if (student.getProfile() != null) {
                        String firstName = "";
                        String lastName = "";
                        String emailAddress2 = "";
                        String activeClassroomStudentPhotoUrl = "";
                        String activeClassroomStudentGuardianFullName1 = "";
                        String activeClassroomStudentGuardianEmailAddress1 = "";
                        String activeClassroomStudentGuardianFullName2 = "";
                        String activeClassroomStudentGuardianEmailAddress2 = "";
                        ListGuardiansResponse studentGuardiansListGuardiansResponse = null;
                        List<Guardian> guardians = null;
                        // Missing names become "" so the check further down can drop students who
                        // have neither name.
                        if (TextBuilders.getStudentGivenName(student) != null) {
                            firstName = TextBuilders.getStudentGivenName(student);
                        }
                        if (TextBuilders.getStudentFamilyName(student) != null) {
                            lastName = TextBuilders.getStudentFamilyName(student);
                        }
                        if (student.getProfile().getEmailAddress() != null) {
                            emailAddress2 = student.getProfile().getEmailAddress();
                        }
                        // A photo address is kept only when it does not contain ".jpg", and it is
                        // prefixed with "https:".
                        if (student.getProfile().getPhotoUrl() != null) {
                            if (!student.getProfile().getPhotoUrl().contains(".jpg")) {
                                activeClassroomStudentPhotoUrl = TextBuilders.newBuilderWith("https:").append(student.getProfile().getPhotoUrl()).toString();
                            }
                        }
                        // Guardians are looked up by the student's email, so a student without an
                        // email gets no guardian fields.
                        if (!emailAddress2.equals("")) {
                            try {
                                studentGuardiansListGuardiansResponse = classroomService.userProfiles().guardians().list(emailAddress2).execute();
                                guardians = studentGuardiansListGuardiansResponse.getGuardians();
                                if (guardians != null) {
                                    int guardianIndex = 0;
                                    Iterator it = guardians.iterator();
                                    while (it.hasNext()) {
                                        Guardian guardian = (Guardian) it.next();
                                        // guardianIndex counts every returned guardian, so only
                                        // the first two entries can fill the two slots, each with
                                        // its own null checks.
                                        if (guardianIndex == 0) {
                                            if (!(guardian == null || guardian.getGuardianProfile() == null || guardian.getGuardianProfile().getName() == null || guardian.getGuardianProfile().getName().getFullName() == null)) {
                                                activeClassroomStudentGuardianFullName1 = guardian.getGuardianProfile().getName().getFullName();
                                            }
                                            if (!(guardian == null || guardian.getInvitedEmailAddress() == null)) {
                                                activeClassroomStudentGuardianEmailAddress1 = guardian.getInvitedEmailAddress();
                                            }
                                        }
                                        if (guardianIndex == 1) {
                                            if (!(guardian == null || guardian.getGuardianProfile() == null || guardian.getGuardianProfile().getName() == null || guardian.getGuardianProfile().getName().getFullName() == null)) {
                                                activeClassroomStudentGuardianFullName2 = guardian.getGuardianProfile().getName().getFullName();
                                            }
                                            if (!(guardian == null || guardian.getInvitedEmailAddress() == null)) {
                                                activeClassroomStudentGuardianEmailAddress2 = guardian.getInvitedEmailAddress();
                                            }
                                        }
                                        guardianIndex++;
                                    }
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        // At least one name is needed, and the sync stops adding once the class
                        // reaches maxStudents.
                        if (!(firstName.equals("") && lastName.equals("")) && studentCount < maxStudents) {
                            addStudent(firstName, lastName, emailAddress2, activeClassroomStudentGuardianFullName1, activeClassroomStudentGuardianEmailAddress1, activeClassroomStudentGuardianFullName2, activeClassroomStudentGuardianEmailAddress2);
                            // The photo path is Photos/first_last_email.jpg under the app's
                            // external files folder, built from the same values passed to
                            // addStudent.
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append(getExternalFilesDir(null));
                            pathBuilder.append("/Photos/");
                            pathBuilder.append(firstName);
                            TextBuilders.appendFour(pathBuilder, "_", lastName, "_", emailAddress2);
                            String savedImagePath = pathBuilder.append(".jpg").toString();
                            File savedImageFile = new File(savedImagePath);
                            // A photo is downloaded only when there is an address, no file exists
                            // at that path yet, and the path resolves inside the Photos folder.
                            if (!(activeClassroomStudentPhotoUrl.equals("") || savedImageFile.exists()) && isInPhotosFolder(savedImageFile)) {
                                try {
                                    // The image is copied one byte at a time through buffered
                                    // streams, and any failure is ignored so the import goes on.
                                    InputStream in = new BufferedInputStream(new URL(activeClassroomStudentPhotoUrl).openStream());
                                    OutputStream out = new BufferedOutputStream(new FileOutputStream(savedImagePath));
                                    while (true) {
                                        int read = in.read();
                                        if (read == -1) {
                                            break;
                                        }
                                        out.write(read);
                                    }
                                    in.close();
                                    out.close();
                                } catch (Exception e3) {
                                }
                            }
                        }
                    }
                }
            }

            // The second page is requested only when the first response carries a next-page token.
            if (listStudentsResponse0 != null && listStudentsResponse0.getNextPageToken() != null) {
                List<Student> secondStudentPage = null;
                ListStudentsResponse listStudentsResponse1 = null;
                try {
                    listStudentsResponse1 = classroomService.courses().students().list(courseIds[pendingIndex]).setPageToken(listStudentsResponse0.getNextPageToken()).execute();
                    secondStudentPage = listStudentsResponse1.getStudents();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                if (secondStudentPage != null) {
                    hasStudents = true;
                    Iterator<Student> secondStudentPageIterator = secondStudentPage.iterator();
                    while (secondStudentPageIterator.hasNext()) {
                        Student student2 = secondStudentPageIterator.next();
                        if (student2.getProfile() != null) {
                            String firstName = "";
                            String lastName = "";
                            String emailAddress2 = "";
                            String activeClassroomStudentPhotoUrl2 = "";
                            String activeClassroomStudentGuardianFullName1 = "";
                            String activeClassroomStudentGuardianEmailAddress1 = "";
                            String activeClassroomStudentGuardianFullName2 = "";
                            String activeClassroomStudentGuardianEmailAddress2 = "";
                            List<Guardian> guardians2 = null;
                            if (TextBuilders.getStudentGivenName(student2) != null) {
                                firstName = TextBuilders.getStudentGivenName(student2);
                            }
                            if (TextBuilders.getStudentFamilyName(student2) != null) {
                                lastName = TextBuilders.getStudentFamilyName(student2);
                            }
                            if (student2.getProfile().getEmailAddress() != null) {
                                emailAddress2 = student2.getProfile().getEmailAddress();
                            }
                            if (student2.getProfile().getPhotoUrl() != null) {
                                if (!student2.getProfile().getPhotoUrl().contains(".jpg")) {
                                    activeClassroomStudentPhotoUrl2 = TextBuilders.newBuilderWith("https:").append(student2.getProfile().getPhotoUrl()).toString();
                                }
                            }
                            if (!emailAddress2.equals("")) {
                                try {
                                    // Guardian lookup errors on this page are logged and the
                                    // student is still added without guardians.
                                    guardians2 = classroomService.userProfiles().guardians().list(emailAddress2).execute().getGuardians();
                                } catch (IOException e5) {
                                    e5.printStackTrace();
                                }
                                if (guardians2 != null) {
                                    int guardianIndex2 = 0;
                                    Iterator it2 = guardians2.iterator();
                                    while (it2.hasNext()) {
                                        Guardian guardian2 = (Guardian) it2.next();
                                        // Guardians without a profile or name are skipped and do not
                                        // advance the index. The first two guardians that have a
                                        // profile fill slots 1 and 2.
                                        if (!(guardian2.getGuardianProfile() == null || guardian2.getGuardianProfile().getName() == null)) {
                                            if (guardianIndex2 == 0) {
                                                activeClassroomStudentGuardianFullName1 = guardian2.getGuardianProfile().getName().getFullName();
                                                activeClassroomStudentGuardianEmailAddress1 = guardian2.getInvitedEmailAddress();
                                            }
                                            if (guardianIndex2 == 1) {
                                                activeClassroomStudentGuardianFullName2 = guardian2.getGuardianProfile().getName().getFullName();
                                                activeClassroomStudentGuardianEmailAddress2 = guardian2.getInvitedEmailAddress();
                                            }
                                            guardianIndex2++;
                                        }
                                    }
                                }
                            }
                            // Same name and capacity rule as the first page.
                            if (!(firstName.equals("") && lastName.equals("")) && studentCount < maxStudents) {
                                addStudent(firstName, lastName, emailAddress2, activeClassroomStudentGuardianFullName1, activeClassroomStudentGuardianEmailAddress1, activeClassroomStudentGuardianFullName2, activeClassroomStudentGuardianEmailAddress2);
                                StringBuilder pathBuilder2 = new StringBuilder();
                                pathBuilder2.append(getExternalFilesDir(null));
                                pathBuilder2.append("/Photos/");
                                pathBuilder2.append(firstName);
                                TextBuilders.appendFour(pathBuilder2, "_", lastName, "_", emailAddress2);
                                String savedImagePath2 = pathBuilder2.append(".jpg").toString();
                                File savedImageFile2 = new File(savedImagePath2);
                                if (!(activeClassroomStudentPhotoUrl2.equals("") || savedImageFile2.exists()) && isInPhotosFolder(savedImageFile2)) {
                                    try {
                                        InputStream in2 = new BufferedInputStream(new URL(activeClassroomStudentPhotoUrl2).openStream());
                                        OutputStream out2 = new BufferedOutputStream(new FileOutputStream(savedImagePath2));
                                        while (true) {
                                            int bi = in2.read();
                                            if (bi == -1) {
                                                break;
                                            }
                                            out2.write(bi);
                                        }
                                        in2.close();
                                        out2.close();
                                    } catch (Exception e6) {
                                    }
                                }
                            }
                        }
                    }
                }

                // A third page follows only from the second response's token; no fourth page is
                // requested.
                if (listStudentsResponse1 != null && listStudentsResponse1.getNextPageToken() != null) {
                    List<Student> thirdStudentPage = null;
                    try {
                        thirdStudentPage = classroomService.courses().students().list(courseIds[pendingIndex]).setPageToken(listStudentsResponse1.getNextPageToken()).execute().getStudents();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                    if (thirdStudentPage != null) {
                        hasStudents = true;
                        for (Student student3 : thirdStudentPage) {
                            if (student3.getProfile() != null) {
                                String firstName2 = "";
                                String lastName2 = "";
                                String emailAddress3 = "";
                                String guardianFullName1 = "";
                                String guardianEmail1 = "";
                                String guardianFullName2 = "";
                                String guardianEmail2 = "";
                                if (TextBuilders.getStudentGivenName(student3) != null) {
                                    firstName2 = TextBuilders.getStudentGivenName(student3);
                                }
                                if (TextBuilders.getStudentFamilyName(student3) != null) {
                                    lastName2 = TextBuilders.getStudentFamilyName(student3);
                                }
                                if (student3.getProfile().getEmailAddress() != null) {
                                    emailAddress3 = student3.getProfile().getEmailAddress();
                                }
                                // The third page reads guardians with its own null checks but
                                // downloads no photos.
                                if (!emailAddress3.equals("")) {
                                    try {
                                        List<Guardian> guardians3 = classroomService.userProfiles().guardians().list(emailAddress3).execute().getGuardians();
                                        if (guardians3 != null) {
                                            int guardianIndex3 = 0;
                                            for (Guardian guardian3 : guardians3) {
                                                if (guardianIndex3 == 0) {
                                                    if (guardian3.getGuardianProfile() != null && guardian3.getGuardianProfile().getName() != null && guardian3.getGuardianProfile().getName().getFullName() != null) {
                                                        guardianFullName1 = guardian3.getGuardianProfile().getName().getFullName();
                                                    }
                                                    if (guardian3.getInvitedEmailAddress() != null) {
                                                        guardianEmail1 = guardian3.getInvitedEmailAddress();
                                                    }
                                                }
                                                if (guardianIndex3 == 1) {
                                                    if (guardian3.getGuardianProfile() != null && guardian3.getGuardianProfile().getName() != null && guardian3.getGuardianProfile().getName().getFullName() != null) {
                                                        guardianFullName2 = guardian3.getGuardianProfile().getName().getFullName();
                                                    }
                                                    if (guardian3.getInvitedEmailAddress() != null) {
                                                        guardianEmail2 = guardian3.getInvitedEmailAddress();
                                                    }
                                                }
                                                guardianIndex3++;
                                            }
                                        }
                                    } catch (IOException e8) {
                                        e8.printStackTrace();
                                    }
                                }
                                // Third-page students are added with the same name and capacity
                                // rule.
                                if (!(firstName2.equals("") && lastName2.equals("")) && studentCount < maxStudents) {
                                    addStudent(firstName2, lastName2, emailAddress3, guardianFullName1, guardianEmail1, guardianFullName2, guardianEmail2);
                                }
                            }
                        }
                    }
                }
            }
            // The return value is not used; onPostExecute reads only hasStudents and the shared
            // fields.
            return 0L;
        }

        /**
         * Compares canonical paths, which resolve ".." parts and links, and requires the file to
         * sit under Photos plus a separator, so a sibling folder such as Photos2 does not count.
         * Any IOException counts as outside.
         */
        private boolean isInPhotosFolder(File file) {
            try {
                String basePath = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                return file.getCanonicalPath().startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // Clearing the field after dismissing keeps a second dismiss from running on the same
            // dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (hasStudents) {
                // The master string is rebuilt from the arrays, which addStudent has extended on
                // the background thread, and saved with the closing space.
                allStudentList = " ,";
                for (int i = 0; i < allStudentCount; i++) {
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentFirstNames[i], ",");
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentLastNames[i], ",");
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentIds[i], ",");
                }
                prefsEditor.putString(TextBuilders.newBuilderWith("allStudentsList").append(currentYear).toString(), allStudentList + " ");
                // studentNames was trimmed before the sync and extended by addStudent, and it is
                // wrapped with spaces again before being saved as the class roster.
                studentNames = TextBuilders.appendPair(TextBuilders.newBuilderWith(" "), studentNames, " ");
                prefsEditor.putString(TextBuilders.newBuilderWith("classStudentNames").append(classIndex).toString(), studentNames);
                prefsEditor.commit();
                // The panel is closed and any new rows are built before filterStudents attaches
                // them.
                resetAddButton();
                buildStudentRows();
                filterStudents(searchBox.getText().toString());
                return;
            }
            // Reached when no page returned a student list, for example when the first request
            // failed. The panel is still closed.
            showAlert(getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
            resetAddButton();
        }
    }
}
