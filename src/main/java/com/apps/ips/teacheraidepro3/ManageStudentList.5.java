package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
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
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.ManageStudentsNoOpListener;
import app.ui.listeners.SheetAppInstallListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;
import java.util.Arrays;
import java.util.Locale;

/**
 * Screen for managing the year's master student list and the students of one class. All views are
 * built in code in onCreate, and several are kept in fields so that listeners and other methods
 * can show, hide or retitle them later.
 */
public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences preferences;
    public String market;
    public static final String[] DRIVE_SCOPES = {DriveScopes.DRIVE};
    public GoogleAccountCredential driveCredential;

    public GoogleAccountCredential classroomCredential;
    public int classCount;
    public boolean classesChanged;
    // Array of Courses in the view
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];
    public int courseCount, pendingIndex;
    public String allStudentList, studentNames;
    public String[] allStudentNotes = new String[2000];
    public String[] studentIds = new String[2000];
    public String[] studentLastNames = new String[2000];
    public TextView[] rowViews = new TextView[2000];
    public int currentClass;
    // Seek bar scroll wheel to set visible classes.
    public SeekBar visibleClassesSeekBar;

    // Layout elements that need to be global so they can be turned on or off.
    public LinearLayout addFormPanel, addButtonContainer, addButtonPanel, bottomLayout, newStudentRow, sheetsImportRow, masterListLayout, classListLayout, rootLayout;
    // Floating action buttons.
    public FloatingActionButton addButton, sheetsImportFab, classroomImportFab;
    public Animation fab1OpenAnimation, fab1CloseAnimation, animation, fab2CloseAnimation;
    // Layout elements that need to be global so their text can be set.
    public TextView visibleClassesLabel, emptyMessageView, classroomImportLabel, detailView, emptyStateText, classNameView, activeStudentsLabel, masterSummary;
    // Modifier values for different screen size.
    public int screenWidthDp, screenWidthDp2, screenHeight, dialogPadding, labelTextSize;

    public TypedValue selectableBackground;
    public EditText searchBox;
    public float density;
    public String[] dayLabels, classIds;
    public String yearName, deviceType;
    public boolean darkMode = false, addFormOpen = false;
    public int currentYear, currentTerm, rowCount, pendingCount, selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = preferences.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        builder.create();

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        fab1OpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        fab1CloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        fab2CloseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);

        // The Classroom and Drive credentials are built before any view, because click handlers
        // check classroomCredential.getSelectedAccountName() to choose between importing and
        // opening the Classroom settings screen.
        classroomCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());

        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced without a check, so this activity must always be started
        // with extras. deviceType and market must also be present, because both are later compared
        // with equals() and would throw if missing.
        currentYear = extras.getInt("currentYear", 0);
        currentTerm = extras.getInt("currentTerm", 0);
        deviceType = extras.getString("deviceType");
        yearName = extras.getString("yearName");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode", darkMode);
        currentClass = preferences.getInt("currentPeriod", 0);
        // classCount ranges over 1..20 to match the seek bar below, whose progress 0..19 maps to
        // classCount = progress + 1.
        classCount = preferences.getInt("visibleClasses", 10);
        // Set an orientation for the views, phone is in portrait only, tablets can be either.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Gets and sets theme from parent activity.
        if (darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        // Assign scale factor.
        density = getResources().getDisplayMetrics().density;
        // The base padding unit is 5 dp converted to pixels. For example, at density 2.0 it is 10
        // px, and most other spacing on the screen is a multiple of it.
        dialogPadding = (int) (5 * density);
        // loadTermNames() must run before the class header is built, because
        // dayLabels[currentTerm] is read from it. currentTerm must be a valid index into that
        // array.
        loadTermNames();
        preferences.getInt("visibleClasses", 10);
        // Assign screen dimensions.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidthDp = size.x;
        screenHeight = size.y;
        // The width is converted from pixels to dp so that the breakpoints below (450, 700, 720,
        // 900) behave the same at any density. For example, 1080 px at density 2.625 gives 411 dp,
        // which is the phone branch.
        screenWidthDp2 = (int)(screenWidthDp / density);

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
        LinearLayout.LayoutParams sBtnParams = new LinearLayout.LayoutParams((int) (250 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        googleClassroomButton.setLayoutParams(sBtnParams);
        googleClassroomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable(ManageStudentList.this)) {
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
        // The side padding of the Classroom row shrinks on narrow screens. For example, at 1080 px
        // wide and under 450 dp it is 108 px per side, and at 700 dp or more it is a quarter of
        // the width per side.
        if (screenWidthDp2 < 450) {
            labelTextSize = 14;
            classroomWidth = screenWidthDp / 10;
        } else if (screenWidthDp2 < 700) {
            labelTextSize = 16;
            classroomWidth = screenWidthDp / 5;
        } else {
            labelTextSize = 16;
            classroomWidth = screenWidthDp / 4;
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
        visibleClassesLabel.setText(classCount + " " + getString(R.string.VisibleClasses));

        LinearLayout visibleClasses = new LinearLayout(ManageStudentList.this);
        visibleClasses.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        visibleClassesSeekBar = new SeekBar(this);
        // A maximum of 19 gives 20 positions, so at most 20 classes can be visible. The stored
        // count is written back as progress classCount - 1.
        visibleClassesSeekBar.setMax(19);
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        visibleClassesSeekBar.setMinimumWidth(300);
        visibleClassesSeekBar.setProgress(classCount - 1);
        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                classCount = progress + 1;
                visibleClassesLabel.setText(classCount + " " + getString(R.string.VisibleClasses));
                // This only flags the change. Whatever persists classesChanged is responsible for
                // saving the new count.
                classesChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        classroomLayout.addView(visibleClassesLabel);
        visibleClasses.addView(visibleClassesSeekBar);
        classroomLayout.addView(visibleClasses);

        // The left and right panels each get the same share of the width: half on narrow screens,
        // two fifths on medium screens, and a quarter on wide screens. Together they never exceed
        // the screen width.
        if (screenWidthDp2 < 450) {
            classListWidth = screenWidthDp / 2;
        } else if (screenWidthDp2 < 900) {
            classListWidth = screenWidthDp * 2 / 5;
        } else {
            classListWidth = screenWidthDp / 4;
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
                searchBox.setText("");
            }
        });

        searchBox = new EditText(this);
        searchBox.setBackgroundResource(android.R.color.transparent);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchBox.setHint(getString(R.string.SearchStudents));
        // The search box width subtracts 16 padding units to leave room for the search and clear
        // icons in the same row. For example, 540 px minus 16 × 10 px gives 380 px at density 2.
        searchBox.setWidth(classListWidth - dialogPadding * 16);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale before filtering, so
                // filterStudents is expected to compare against names lowercased the same way.
                String searchText = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                filterStudents(searchText);
                // The clear button is INVISIBLE rather than GONE when the box is empty. This keeps
                // its space, so the search box does not shift as text is typed.
                if (s.length() > 0) clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.INVISIBLE);
            }
        });

        searchLayout.addView(vSearch);
        searchLayout.addView(searchBox);
        searchLayout.addView(clearButton);
        clearButton.setVisibility(View.INVISIBLE);

        LinearLayout mainLayout = new LinearLayout(ManageStudentList.this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setPadding(dialogPadding, dialogPadding * 2, 0, dialogPadding * 2);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) mainLayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        mainLayout.setElevation(5);

        if (screenWidthDp2 < 450) {
            mainLayoutWidth = screenWidthDp / 2;
        } else if (screenWidthDp2 < 900) {
            mainLayoutWidth = screenWidthDp * 2 / 5;
        } else {
            mainLayoutWidth = screenWidthDp / 4;
        }
        LinearLayout leftLayout = new LinearLayout(ManageStudentList.this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout.setPadding(0, 0, dialogPadding, 0);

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
        // The header label width subtracts 9 padding units to leave room for the options icon next
        // to it.
        allStudentsLabel.setWidth(mainLayoutWidth - dialogPadding * 9);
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

        if (screenWidthDp2 < 450) {
            classListWidth = screenWidthDp / 2;
        } else if (screenWidthDp2 < 900) {
            classListWidth = screenWidthDp * 2 / 5;
        } else {
            classListWidth = screenWidthDp / 4;
        }
        LinearLayout rightLayout = new LinearLayout(ManageStudentList.this);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout classHeader = new LinearLayout(ManageStudentList.this);
        classHeader.setOrientation(LinearLayout.HORIZONTAL);
        classHeader.setGravity(Gravity.CENTER_VERTICAL);
        int dateSize = (int) (45 * density);
        TextView classDate = new TextView(this);
        classDate.setGravity(Gravity.CENTER_VERTICAL);
        classDate.setMaxLines(2);
        // This throws if currentTerm is outside dayLabels.
        classDate.setText(dayLabels[currentTerm]);
        classDate.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        classDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classDate.setHeight(dateSize);
        if (darkMode) classDate.setTextColor(Color.rgb(240, 240, 240));
        else classDate.setTextColor(Color.rgb(30, 30, 30));

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The width is based on mainLayoutWidth, which always equals classListWidth, so both
        // headers line up.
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
        classListLayout.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This adds enough to the bottom to offset the floating action button on phones.
        if (screenWidthDp2 < 900)
            classListLayout.setPadding(0, 0, 0, dialogPadding * 10);
        classScroll.addView(classListLayout);
        rightLayout.addView(classScroll);
        // Create a vertical line to separate the layouts.
        LinearLayout vLine = new LinearLayout(ManageStudentList.this);
        if (darkMode) vLine.setBackgroundColor(Color.rgb(200, 200, 200));
        else vLine.setBackgroundColor(Color.rgb(30, 30, 30));
        // The separator is 1 px wide, not 1 dp, so it stays a hairline at every density.
        vLine.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        // Add the left and right panels to the main layout.
        mainLayout.addView(leftLayout);
        mainLayout.addView(vLine);
        mainLayout.addView(rightLayout);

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
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        rootLayout.addView(toolbar);

        // Change the color of the status bar.
        if (!darkMode) {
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
        if (checkPlayServicesAvailable()) {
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
        if (screenWidthDp2 > 720) {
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
                    // Without Play Services, sheetsImportRow stays unclickable and bottomLayout is
                    // never animated, so the Classroom import option stays hidden.
                    if (checkPlayServicesAvailable()) {
                        sheetsImportRow.setClickable(true);
                        bottomLayout.startAnimation(animation);
                    }
                } else openNewStudentEditor();
            }
        });
        emptyStateText = new TextView(ManageStudentList.this);
        emptyStateText.setText(getString(R.string.NewStudent));
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 14 dp like the other labels.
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
        sheetsImportRow = new LinearLayout(ManageStudentList.this);
        sheetsImportRow.setOrientation(LinearLayout.HORIZONTAL);
        sheetsImportRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp2 > 720) {
            sheetsImportRow.setPadding(dialogPadding, dialogPadding, dialogPadding * 6, dialogPadding * 4);
        } else sheetsImportRow.setPadding(dialogPadding, 0, dialogPadding * 9 / 2, dialogPadding * 4);
        sheetsImportRow.setClipToPadding(false);
        sheetsImportRow.setClipChildren(false);

        sheetsImportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is collapsed before any action so it is not left open when returning
                // to this screen.
                resetAddButton();
                if (isNetworkAvailable(ManageStudentList.this)) {
                    if (classroomCredential.getSelectedAccountName() != null) {
                        // Check whether the current class is linked to a course for import.
                        if (classIds[currentClass].equals("")) {
                            courseCount = 0;
                            new FetchClassroomsTask().execute(new String[]{"hi", null, null});
                        } else {
                            // Set all the values for a single import.
                            pendingIndex = 0;
                            // Set the courseID to the selected class period.
                            courseIds[0] = classIds[currentClass];
                            studentNames = studentNames.trim();
                            new FetchClassroomStudentsTask().execute(new String[]{"hi", null, null});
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
        sheetsImportFab.setClickable(false);

        classroomImportLabel = new TextView(ManageStudentList.this);
        classroomImportLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        classroomImportLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode) classroomImportLabel.setTextColor(Color.rgb(230, 230, 230));
        else classroomImportLabel.setTextColor(Color.rgb(30, 30, 30));
        classroomImportLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        classroomImportLabel.setMaxWidth(screenWidthDp * 2 / 3);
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

        if (screenWidthDp2 > 720) {
            addButtonPanel.setPadding(dialogPadding, dialogPadding, dialogPadding * 6, dialogPadding * 4);
        } else addButtonPanel.setPadding(dialogPadding, 0, dialogPadding * 9 / 2, dialogPadding * 4);
        addButtonPanel.setClipToPadding(false);
        addButtonPanel.setClipChildren(false);

        addButtonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAddButton();
                // The flag is set only if the package lookup succeeds. NameNotFoundException means
                // the app is absent, and the flag stays false.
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
        // Both mini buttons share the same cloudUpload Drawable instance, so a color filter set on
        // it applies to both.
        classroomImportFab.setImageDrawable(cloudUpload);
        classroomImportFab.setSize(FloatingActionButton.SIZE_MINI);
        classroomImportFab.setClickable(false);
        detailView = new TextView(ManageStudentList.this);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        detailView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (darkMode) detailView.setTextColor(Color.rgb(230, 230, 230));
        else detailView.setTextColor(Color.rgb(30, 30, 30));
        // For a market other than Google, SS or Amazon, the label is left without text.
        if (market.equals("Google") || market.equals("SS")) {
            detailView.setText(getString(R.string.ImportFromGoogleSheets));
        } else if (market.equals("Amazon"))
            detailView.setText(getString(R.string.TitleImportCSV));
        detailView.setMaxWidth(screenWidthDp * 2 / 3);
        detailView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        TextView space4 = new TextView(ManageStudentList.this);
        space4.setText("");
        space4.setPadding(0, 0, dialogPadding * 6, 0);
        addButtonPanel.addView(detailView);
        addButtonPanel.addView(space4);
        addButtonPanel.addView(classroomImportFab);

        // Add overlay on top of screen.
        addButtonContainer = new LinearLayout(ManageStudentList.this);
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
        addFormPanel.setVisibility(View.INVISIBLE);
        emptyStateText.setVisibility(View.GONE);

        // Populate the view with content.
        rootLayout.addView(container);
        rootFrame.addView(rootLayout);
        // The button overlay is added after rootLayout so it is drawn above the content inside the
        // FrameLayout.
        rootFrame.addView(addButtonContainer);

        // Finish and display view.
        refreshCounts();
        buildRowViews();
        setContentView(rootFrame);
        // This keeps the keyboard from opening for the search box when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
