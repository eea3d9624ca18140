package com.apps.ips.teacheraidepro3;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.shared.base.util.CommonHelpers;
import app.ui.listeners.ClassroomSwitchListener;
import app.ui.listeners.CopyClassDataListener;
import app.ui.main.listeners.ManageStudentsRunnable;
import app.ui.listeners.ObservableHorizontalScrollView;
import app.ui.listeners.ProDialogConfirmListener;
import app.ui.main.listeners.ResetCalledListCancelListener;
import app.ui.main.listeners.ResetCalledListConfirmListener;
import app.ui.listeners.ResetYearListener;
import app.ui.listeners.ReviewPromptNoOpListener;
import app.ui.main.listeners.ScrollViewListener;
import app.ui.listeners.TeacherAideOpenTermNamesListener;
import app.ui.listeners.TeacherAideYearChangeListener;
import c.d.a.b.a.a.c.e_2;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.revenuecat.purchases.Purchases;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Main activity. It shows one class's students as a grid of attendance or assignment columns, with
 * a bottom bar for switching modes, a floating add menu and a contextual action mode for selected
 * students. Per-student arrays hold 201 entries and per-column arrays hold 200; every index into
 * them must stay inside those bounds.
 */
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {
    public static int calendarYear;
    public static int calendarDay;
    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    public int screenWidth;
    public Animation fadeInAnimation;
    public boolean attendanceMode;
    public Animation fadeOutAnimation;
    public int selectedRow;
    public Animation fadeInSecondAnimation;
    public int selectedCount;
    public Animation slideOutAnimation;
    public LinearLayout llTop;
    public LinearLayout manageStudentsContainer;
    public LinearLayout sidePanel;
    public LinearLayout importAssignmentContainer;
    public float density;
    public ActionMode.Callback actionModeCallback;
    public FloatingActionButton addButton;
    public SharedPreferences prefs;
    public Button importStudentsButton;
    public SharedPreferences.Editor prefsEditor;
    public TextView addStudentText;
    public int checkIconSize;
    public TextView manageStudentsText;
    public TextView importAssignmentText;
    public TextToSpeech tts;
    public LinearLayout addStudentRow;
    public String deviceType;
    public LinearLayout manageStudentsPanel;
    public LinearLayout classroomPanel;
    public LinearLayout floatingButtonsContainer;
    public TypedValue backgroundValue;
    public LinearLayout headerRow;
    public int calledCount;
    public TextView nameLabel;
    public boolean gradeColumnMode;
    public int absentCount;
    public TextView bottomInfoText;
    public LinearLayout contentPanel;
    public TextView classNameLabel;
    public LinearLayout bottomSpacerLayout;
    public TextView classSubtitleText;
    public int pendingValue;
    public int baseTextSize;
    public LinearLayout headerContainer;
    public int firstRun;
    public Vibrator vibrator;
    public boolean editMode;
    public String lastMessage;
    public ImageView logoImage;
    public ImageView nextIcon;
    public boolean sortMode;
    public ImageView previousIcon;
    public TextView attendanceLabel;
    public boolean callOneTime;
    public LinearLayout mainLayout;
    public ImageView attendanceIcon;
    public boolean autoSort;
    public LinearLayout classLayout;
    public TextView assignmentsLabel;
    public LinearLayout classroomLayout;
    public ImageView assignmentsIcon;
    public LinearLayout buttonLayout;
    public Toolbar toolbar;
    public ImageView seatIcon;
    public boolean hasTelephony;
    public LinearLayout centerPanel;
    public LinearLayout bottomBarRow;
    public ImageView groupIcon;
    public boolean loadingData;
    public LinearLayout contentLayout;
    public int classId;
    public BottomAppBar bottomAppBar;
    public int sortType;
    public LinearLayout headerLayout2;
    public LinearLayout contentLayout2;
    public Classroom classroomService;
    public Calendar calendar;
    public LinearLayout attendanceColumn;
    public GoogleAccountCredential credential;
    public ImageView bottomLogo;
    public String activityIdentifier;
    public boolean dataLoaded;
    public String selectedCourseId;
    public int padding;
    public NestedScrollView scrollView;
    public LinearLayout gridContainer;
    public int screenWidthPixels;
    public LinearLayout nameColumn;
    public int screenHeightPixels;
    public LinearLayout gridColumn;
    public int courseSelection;
    public String market = "Google";
    public boolean autoSave = true;
    public boolean isPremium = false;
    public boolean darkMode = false;
    public String keyPrefix = "";
    public String currentSchoolYear = "";
    public String currentMarkingPeriod = "";
    public int defaultLimit = 6;
    public boolean enableSound = false;
    public String lastSearch = "";
    public ActionMode actionMode = null;
    public String[] labels = new String[5];
    public int[] counts = new int[5];
    public int studentCount = 0;
    public int assessmentCount = 0;
    public int assignmentCount2 = 0;
    public int selectedIndex = -1;
    public int selectedAssignmentIndex = -1;
    public String[] yearNames = new String[3];
    public String[] termNames = new String[6];
    public String[] classNames = new String[20];
    public String[] courseIds = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    public boolean[] studentFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] phoneNumbers = new String[201];
    public String[] studentStatuses = new String[201];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public String[] assignmentNames2 = new String[200];
    public String[][] assignmentScores2 = new String[201][200];
    public String[] assignmentClassroomIds = new String[200];
    public final TextView[] studentNameViews = new TextView[201];
    public final TextView[] firstNameViews = new TextView[201];
    public TextView[] lastNameViews = new TextView[201];
    public LinearLayout[] photoContainers = new LinearLayout[201];
    public FrameLayout[] cellFrames = new FrameLayout[201];
    public ImageView[] photoViews = new ImageView[201];
    public TextView[] cellLabels = new TextView[201];
    public ImageView[] cellIcons = new ImageView[201];
    public LinearLayout[] columnLayouts = new LinearLayout[201];
    public LinearLayout[] panelLayouts = new LinearLayout[201];
    public ObservableHorizontalScrollView headerScrollView = null;
    public ObservableHorizontalScrollView bodyScrollView = null;
    public LinearLayout[] listRows = new LinearLayout[201];
    public LinearLayout[] listPanels = new LinearLayout[201];
    public boolean floatingMenuOpen = false;
    public long lastBackupTimeMs = 0L;
    public e_2 purchaseObserver = null;
    public int pendingAssignmentIndex = 0;
    public boolean firstLoad = true;
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenus();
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

        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        firstRun = prefs.getInt("firstRunDialog", 0);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        fadeInSecondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_open);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_close);

        initializeState();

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
            purchaseObserver = e_2.d(this);
            purchaseObserver.i(2);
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
                closeMenus();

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
                    closeMenus();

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
                closeMenus();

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
                closeMenus();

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
        CommonHelpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, llTop);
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
        headerScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
                bodyScrollView.scrollTo(x, y);
            }
        });

        bodyScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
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

        CommonHelpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentPanel);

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
                closeMenus();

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
                        .setNegativeButton(getString(R.string.Cancel), new ResetCalledListCancelListener(TeacherAidePro.this))
                        .setPositiveButton(getString(R.string.ResetTitle), new ResetCalledListConfirmListener(TeacherAidePro.this));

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
                closeMenus();

                boolean hasStudents = hasSavedStudents();
                boolean hasPeriodStructure = hasDataForPeriod(currentYear);

                if (!hasStudents && !hasPeriodStructure) {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.YearAndTermSubscriptionAlert));
                } else {

                    refreshOptions();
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
                    CommonHelpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, row1Height, titleLayout);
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

                        settingsImage.setOnClickListener(new ClassroomSwitchListener(TeacherAidePro.this, dialog));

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
                            txtMP[i].setOnClickListener(new TeacherAideOpenTermNamesListener(TeacherAidePro.this, i, dialog));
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
                closeMenus();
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
                closeMenus();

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
        CommonHelpers.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, sidePanel);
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

            columnLayouts[i] = new LinearLayout(this);
            columnLayouts[i].setOrientation(LinearLayout.VERTICAL);
            // Name blocks are tagged 2000 + row. This range must not overlap the 1000 range used
            // by cells or the 3000 range used by report icons.
            columnLayouts[i].setTag(Integer.valueOf(i + 2000));
            columnLayouts[i].setOnClickListener(studentClickListener);
            columnLayouts[i].setClickable(true);
            columnLayouts[i].setBackgroundResource(backgroundValue.resourceId);
            columnLayouts[i].addView(studentNameViews[i]);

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

            columnLayouts[i].addView(namePrn);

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
                b.i.b.e_2.G(icon.mutate(), Color.WHITE);
            } else {
                b.i.b.e_2.G(icon.mutate(), Color.DKGRAY);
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
                    closeFabMenu();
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
                closeMenus();

                closeFabMenu();

                if (isConnected()) {

                    activityIdentifier = "importAssignment";
                    // The imported assignment will go into the next free column, which is
                    // assignmentCount2. That slot's classroom id is cleared first. Because the
                    // column arrays hold 200 entries, assignmentCount2 has to be below 200 here.
                    pendingAssignmentIndex = assignmentCount2;
                    assignmentClassroomIds[pendingAssignmentIndex] = "";

                    // Without a linked course the course list is loaded first
                    if (courseIds[currentClass].equals("")) {
                        courseSelection = 0;
                        // The "hi" argument and the two nulls are passed through unchanged to the
                        // task.
                        new LoadClassesTask().execute(new String[]{"hi", null, null});
                    } else {
                        selectedCourseId = courseIds[currentClass];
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
                closeMenus();

                closeFabMenu();

                // Manage Students opens after a 50 ms delay, so the menus closed above get to
                // close first.
                new Handler().postDelayed(new ManageStudentsRunnable(TeacherAidePro.this), 50L);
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
                            if (studentFlags[z] && !phoneNumbers[z].trim().equals("")) {
                                if (!recipients.equals("")) {
                                    recipients = CommonHelpers.concat(recipients, ";");
                                }

                                recipients = CommonHelpers.newBuilder(recipients).append(phoneNumbers[z].replaceAll("[\\D]", "")).toString();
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
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), firstNames[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), lastNames[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), studentIds[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), studentStatuses[i5], ",");
                            }

                            studentList = CommonHelpers.concat(studentList, " ");

                            CommonHelpers.putIndexedString(CommonHelpers.newBuilder("classStudentNames"), classId, prefsEditor, studentList);
                            prefsEditor.commit();

                            // After saving, the class is reloaded from preferences so the
                            // in-memory arrays match what was just written. The state is then
                            // persisted and the grid redrawn.
                            loadClassData();
                            persistState();
                            refreshLayout();
                        } else {
                            showToast(getString(R.string.LastStudentWarning));
                        }

                        // Move the selection highlight along with the student
                        if (selectedRow < studentCount - 1) {
                            studentFlags[selectedRow] = false;

                            listRows[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);
                            listPanels[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);

                            refreshRowLayout(selectedRow);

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

                            b.i.d.k.a_2 dr = CommonHelpers.createRoundedDrawable(getResources(), bitmap, true);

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
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), firstNames[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), lastNames[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), studentIds[i5], ",");
                                studentList = CommonHelpers.appendPair(CommonHelpers.newBuilder(studentList), studentStatuses[i5], ",");
                            }

                            studentList = CommonHelpers.concat(studentList, " ");

                            CommonHelpers.putIndexedString(CommonHelpers.newBuilder("classStudentNames"), classId, prefsEditor, studentList);
                            prefsEditor.commit();

                            loadClassData();
                            persistState();
                            refreshLayout();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.FirstStudentWarning));
                        }

                        // Move the selection highlight along with the student
                        if (selectedRow > 0) {
                            studentFlags[selectedRow] = false;

                            listRows[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);
                            listPanels[selectedRow].setBackgroundResource(R.drawable.vector_round_bordered_button);

                            refreshRowLayout(selectedRow);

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

                            b.i.d.k.a_2 dr = CommonHelpers.createRoundedDrawable(getResources(), bitmap, true);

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
                    refreshRowLayout(i);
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
}
