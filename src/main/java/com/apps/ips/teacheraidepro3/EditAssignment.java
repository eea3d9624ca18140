/*
 * Lets the user add a new assignment or edit an existing one for a single class, then writes that
 * class's whole assignment list back to the "UserDB" SharedPreferences. onCreate loads the class's
 * comma-separated assignment, student, status and comment lists into parallel fixed-size arrays
 * keyed by dataKey. It then builds the form in code and fills it from the launching Intent's
 * extras. The toolbar Save item checks the form, writes it into the arrays, bubble-sorts every
 * column by due date while tracking where the saved entry lands, and queues the strings through
 * saveAssignments. In add mode it repeats this for each other class ticked in the copy dialog,
 * reusing the same arrays, before one commit; instance-state methods carry the form across
 * recreation and onStart refreshes the category names for the popup.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.AssignmentChoiceListener;
import app.ui.listeners.AssignmentSelectionListener;
import app.ui.listeners.AttendanceOptionListener;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment;
import app.ui.listeners.EditAssignmentDialogListener;
import app.ui.listeners.EditAssignmentHideListener;
import app.ui.listeners.EditAssignmentStateListener;
import app.ui.listeners.NoOpAssignmentDialogListener;
import app.ui.listeners.OpenCategoriesListener;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditAssignment extends AppCompatActivity {

    /**
     * Taken from the "darkMode" extra; it picks the theme and most of the colors set while the
     * views are built.
     */
    public boolean darkMode;
    /**
     * Fixed slot counts: every per-assignment array has 200 columns and every per-student array
     * 200 rows, so loaded and added counts must stay within them.
     */
    public int assignmentCapacity;
    public int studentCapacity;
    public int periodCount;
    /**
     * Due date of the assignment being edited, in epoch milliseconds; it seeds the date picker, is
     * shown in dateView and is written into dueDates on Save.
     */
    public Long dueDate;
    public LinearLayout attendanceRow;
    public TextView attendanceDateView;
    public CheckBox attendanceCheckBox;
    /**
     * Number of stored attendance dates for this class, computed as the split length of the "date"
     * list minus two; zero or below hides the attendance row.
     */
    public int attendanceDateCount;
    /**
     * Position in the "date" list whose per-student codes fill attendanceMarks; it starts at the
     * last stored entry.
     */
    public int attendanceDateIndex;
    /**
     * True when launched with "assignmentFirst" set; it switches the title, the Save label, the
     * attendance and copy rows, and the append logic on Save.
     */
    public boolean isNewAssignment;
    public int textSize;
    /**
     * Number of used slots in the per-assignment arrays. It grows by one when a new assignment is
     * appended, and during copying it is replaced by each target class's own count.
     */
    public int assignmentCount;
    /**
     * The empty string means no category is chosen; the category row's text, its color and the
     * Save check all test for it.
     */
    public String category;
    /**
     * Number of non-blank category names loaded in onStart; the category row opens the popup only
     * when it is above zero.
     */
    public int categoryCount;
    public int assignmentMaxPoints;
    public boolean categoryEnabled;
    public boolean standardEnabled;
    public EditText titleField;
    public EditText descriptionField;
    public TextView dateView;
    public TextView categoryView;
    public EditText maxPointsField;
    /**
     * Five density-independent pixels converted to pixels; it is the base step for most paddings
     * in the form.
     */
    public int paddingUnit;
    public DatePickerFragment dateDialog;
    public LinearLayout helpOverlay;
    public TextView copyClassesView;
    /**
     * Array slot that Save writes the form into, taken from the "currentAssignment" extra.
     */
    public int currentAssignment;
    public boolean helpVisible;
    public int screenHeight;
    public int screenWidth;
    public int screenWidthDp;
    /**
     * Index of the saved assignment after sorting by due date; it is returned to the caller on
     * Save.
     */
    public int focusAssignment;
    public float density;
    public int studentCount;
    public String[] studentFirstNames;
    public String[] studentLastNames;
    public String[] studentIds;
    public String[] studentStatuses;
    public Calendar calendar;
    public String assignmentTitle;
    public String assignmentDescription;
    public String[] categoryNames;
    public Long[] dueDates;
    public String[] titles;
    public String[] descriptions;
    public String[] categories;
    public String[] classroomIds;
    /**
     * Indexed [student][assignment], so rows line up with the student arrays and columns with the
     * assignment arrays; every sort swap moves both together.
     */
    public String[][] statuses;
    public String[][] comments;
    /**
     * Attendance code per student for the chosen attendance date; on Save it decides which
     * students get "ABSENT" when the attendance box is checked.
     */
    public String[] attendanceMarks;
    public int[] maxPoints;
    public int currentYear;
    public int currentMarkingPeriod;
    public int currentPeriod;
    /**
     * Check state of each copy-dialog entry, indexed by position in the dialog rather than by
     * period number.
     */
    public boolean[] copyChecked;
    /**
     * Maps a copy-dialog position to the period it stands for, skipping currentPeriod, so
     * copyChecked[i] refers to period copyIndices[i].
     */
    public int[] copyIndices;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Preference-key suffix for the current class, built from year, marking period and period in
     * onCreate.
     */
    public int dataKey;
    public String[] periodNames;
    public String deviceType;
    /**
     * Number of periods offered in the copy dialog, read from preferences with a default of 10.
     */
    public int visibleClasses;

    public interface EditAssignmentMarker {
    }

    /**
     * Allocates every array at its fixed capacity up front, so the load, sort and copy code can
     * write by index without growing anything. onRestoreInstanceState may later replace
     * attendanceMarks with a saved array.
     */
    public EditAssignment() {
        darkMode = false;
        assignmentCapacity = 200;
        studentCapacity = 200;
        periodCount = 20;
        focusAssignment = 0;
        attendanceMarks = new String[studentCapacity];
        assignmentTitle = "";
        assignmentDescription = "";
        categoryNames = new String[50];
        dueDates = new Long[assignmentCapacity];
        titles = new String[assignmentCapacity];
        descriptions = new String[assignmentCapacity];
        categories = new String[assignmentCapacity];
        classroomIds = new String[assignmentCapacity];
        statuses = new String[studentCapacity][assignmentCapacity];
        comments = new String[studentCapacity][assignmentCapacity];
        maxPoints = new int[assignmentCapacity];
        studentFirstNames = new String[studentCapacity];
        studentLastNames = new String[studentCapacity];
        studentIds = new String[studentCapacity];
        studentStatuses = new String[studentCapacity];
        periodNames = new String[periodCount];
        copyChecked = new boolean[periodCount];
        copyIndices = new int[periodCount];

    }

    /**
     * Sends the system back action through the same discard prompt as the toolbar home arrow, so
     * both exits ask before closing.
     */
    public void onBackPressed() {
        confirmDiscard();
    }

    /**
     * Asks before closing. setCancelable(false) stops the dialog from being dismissed by tapping
     * outside it, the Cancel handler does nothing so the form stays open, and Discard finishes the
     * activity without queuing or committing any preference writes.
     */
    public void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.DiscardChanges))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setPositiveButton(getString(R.string.Discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns the first assignmentCount entries of each per-assignment array, and each student's
     * status and comment rows, into comma-separated strings under keys ending in key. It only
     * queues them on prefsEditor; they reach storage when onOptionsItemSelected calls commit.
     * Every list starts with " ," so the loaders can read item i at split index i+1.
     */
    public void saveAssignments(int key) {
        String newTitles = " ,";
        String newDescriptions = " ,";
        String newDates = " ,";
        String newMaxPoints = " ,";
        String newCategories = " ,";
        String newClassroomIds = " ,";
        for (int i = 0; i < assignmentCount; i++) {
            newTitles = newTitles + titles[i] + ",";
            newDescriptions = newDescriptions + descriptions[i] + ",";
            newDates = newDates + dueDates[i] + ",";
            newMaxPoints = newMaxPoints + maxPoints[i] + ",";
            newCategories = newCategories + categories[i] + ",";
            newClassroomIds = newClassroomIds + classroomIds[i] + ",";
        }
        // The trailing space keeps empty last items from being dropped by split: titles "A" and ""
        // become " ,A,, ", which splits into four parts and reads back as two. Without the space,
        // " ,A,," would split into only two parts.
        prefsEditor.putString("title" + key, newTitles + " ");
        prefsEditor.putString("Adescription" + key, newDescriptions + " ");
        prefsEditor.putString("Adate" + key, newDates + " ");
        prefsEditor.putString("mxp" + key, newMaxPoints + " ");
        prefsEditor.putString("Acat" + key, newCategories + " ");
        prefsEditor.putString("AclassroomId" + key, newClassroomIds + " ");
        // Per-student keys join key with first name, last name and id, so each student's rows are
        // found by those fields rather than by their position in the roster.
        for (int i = 0; i < studentCount; i++) {
            String newStatuses = " ,";
            String newComments = " ,";
            for (int j = 0; j < assignmentCount; j++) {
                newStatuses = newStatuses + statuses[i][j] + ",";
                newComments = newComments + comments[i][j] + ",";
            }
            String concatStatuses = newStatuses + " ";
            String concatComments = newComments + " ";
            prefsEditor.putString("as" + key + studentFirstNames[i] + studentLastNames[i] + studentIds[i], concatStatuses);

            prefsEditor.putString("assignmentCom" + key + studentFirstNames[i] + studentLastNames[i] + studentIds[i], concatComments);
        }
    }

    /**
     * Turns one stored date token into epoch milliseconds. A token containing a dot is read as
     * decimal seconds and multiplied by 1000, so "12.5" becomes 12500; any other token is read as
     * whole milliseconds. A token that fails to parse falls back to the current time, so the load
     * does not abort.
     */
    private static long parseDueDate(String value) {
        try {
            if (value.contains(".")) {
                Double doubleDueDate = Double.parseDouble(value) * 1000;
                return doubleDueDate.longValue();
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Shows a one-button message dialog with an empty dismiss handler, so closing it leaves the
     * form unchanged; Save uses it for each failed check.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Recolors the category row: UAColor while no category is picked, the toolbar color for the
     * current theme once one is. Nothing changes when categories are off for this class, and the
     * row is then never added to the layout.
     */
    public void updateTitleColor() {
        if (categoryEnabled) {
            if (category.equals("")) {
                categoryView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            } else {
                if (darkMode) {
                    categoryView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                } else {
                    categoryView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
    }

    /**
     * Renders dueDate through CalendarDisplayHelper as month name, day of month, a comma and the
     * weekday name; the date picker path reaches it after dueDate changes.
     */
    public void updateDateText() {
        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        dateView.setText(helper.getMonthName(this, dueDate) + " " + helper.getDayOfMonth(this, dueDate) + ", " + helper.getDayOfWeekName(this, dueDate));
    }

    /**
     * Loads all class data before building any views, because the form prefill, the attendance row
     * and the copy list all read the arrays and flags set here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the platform's selectable-item background once; the clickable text rows reuse
        // its resourceId to get touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        calendar = Calendar.getInstance();
        Bundle bundle = getIntent().getExtras();
        isNewAssignment = bundle.getBoolean("assignmentFirst");
        // The caller's count limits the assignment load loop below. The studentCount read two
        // lines later is overwritten by the count derived from the stored roster.
        assignmentCount = bundle.getInt("totalAssignments");
        studentCount = bundle.getInt("studentNumber");
        currentYear = bundle.getInt("currentYear");
        currentMarkingPeriod = bundle.getInt("currentMP");
        currentPeriod = bundle.getInt("currentPeriod");
        currentAssignment = bundle.getInt("currentAssignment");
        density = bundle.getFloat("scale");
        textSize = 14;
        deviceType = bundle.getString("deviceType");
        darkMode = bundle.getBoolean("darkMode");
        visibleClasses = prefs.getInt("visibleClasses", 10);
        // The theme is set before any view is created, so views built with this context pick up
        // the dark or light styling.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        paddingUnit = (int) (5 * density);
        int i, j;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        prefs.getString("dseparator", "" + symbols.getDecimalSeparator());
        // Each class gets its own preference keys: year 3, marking period 2 and period 5 give
        // 3*10000 + 2*100 + 5 = 30205.
        dataKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;
        categoryEnabled = prefs.getBoolean("categoryEnabled" + dataKey, false);
        prefs.getBoolean("weightingEnabled" + dataKey, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + dataKey, false);
        // Class names are stored per year and marking period (year*100 + marking period, so 302 in
        // the example above). The default string of blanks makes every period fall back to a
        // numbered label.
        String[] classNamesOrig = prefs.getString("cn" + (currentYear * 100 + currentMarkingPeriod), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        // Split index 0 is the leading placeholder, so period i reads element i+1. A blank or
        // missing entry becomes the "Period" label with a number counted from 1, and each "*!" is
        // turned back into a comma.
        for (i = 0; i < periodCount; i++) {
            if (classNamesOrig.length > i + 1) {
                if (classNamesOrig[i+1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i+1);
                } else {
                    periodNames[i] = classNamesOrig[i+1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i+1);
            }
        }

        // The " , " defaults split into two placeholder parts and therefore no items. The
        // classroom-id default "" splits into one part, which the length checks below turn into
        // empty ids.
        String titlesOrig = prefs.getString("title" + dataKey, " , ");
        String descriptionsOrig = prefs.getString("Adescription" + dataKey, " , ");
        String datesOrig = prefs.getString("Adate" + dataKey, " , ");
        String maxPointsOrig = prefs.getString("mxp" + dataKey, " , ");
        String categoriesOrig = prefs.getString("Acat" + dataKey, " , ");
        String classroomIdsOrig = prefs.getString("AclassroomId" + dataKey, "");

        String[] titlesString = titlesOrig.split(",");
        String[] descriptionsString = descriptionsOrig.split(",");
        String[] datesString = datesOrig.split(",");
        String[] maxPointsString = maxPointsOrig.split(",");
        String[] categoriesString = categoriesOrig.split(",");
        String[] classroomIdsString = classroomIdsOrig.split(",");

        // Reads assignmentCount entries. Titles, dates, max points and categories are indexed
        // directly, while descriptions and classroom ids are length-checked so that a shorter list
        // gives empty strings instead of an index exception.
        for (i = 0; i < assignmentCount; i++) {
            titles[i] = titlesString[i + 1];
            if (descriptionsString.length > i + 2) {
                descriptions[i] = descriptionsString[i + 1];
            } else {
                descriptions[i] = "";
            }
            dueDates[i] = parseDueDate(datesString[i + 1]);
            try {
                // A token that is not a whole integer after trimming, such as "12.5" or an empty
                // string, stores 0 points.
                maxPoints[i] = Integer.parseInt(maxPointsString[i + 1].trim());
            } catch (NumberFormatException e) {
                maxPoints[i] = 0;
            }
            categories[i] = categoriesString[i + 1];
            if (classroomIdsString.length > i + 2) {
                classroomIds[i] = classroomIdsString[i + 1];
            } else {
                classroomIds[i] = "";
            }
        }

        // Each student takes four consecutive fields: first name, last name, id and status. For
        // example, " ,f,l,7,active, " splits into 6 parts, which gives (6-2)/4 = 1 student.
        String[] studentString = prefs.getString("classStudentNames" + dataKey, " , ").split(",");
        studentCount = (studentString.length - 2) / 4;
        for (i = 0; i < studentCount; i++) {
            studentFirstNames[i] = studentString[i * 4 + 1];
            studentLastNames[i] = studentString[i * 4 + 2];
            studentIds[i] = studentString[i * 4 + 3];
            studentStatuses[i] = studentString[i * 4 + 4];
            // Status and comment rows are looked up by the student key. A missing row defaults to
            // " , ", and a row shorter than the assignment count is padded with empty strings.
            String commentString[] = prefs.getString("assignmentCom" + dataKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
            String statusString[] = prefs.getString("as" + dataKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
            for (j = 0; j < assignmentCount; j++) {
                if (statusString.length > j + 2) {
                    statuses[i][j] = statusString[j + 1];
                } else {
                    statuses[i][j] = "";
                }
                if (commentString.length > j + 2) {
                    comments[i][j] = commentString[j + 1];
                } else {
                    comments[i][j] = "";
                }
            }

        }

        // Add mode starts from a blank form dated now. With standards on, max points is fixed at
        // 100 and the field is locked further down; otherwise the value is 0 and the field is
        // shown empty.
        if (isNewAssignment) {
            assignmentTitle = "";
            assignmentDescription = "";
            category = "";
            dueDate = System.currentTimeMillis();
            if (standardEnabled) {
                assignmentMaxPoints = 100;
            } else {
                assignmentMaxPoints = 0;
            }
        } else {
            // Edit mode fills the form from the caller's extras rather than from the arrays just
            // loaded.
            assignmentTitle = bundle.getString("title");
            assignmentDescription = bundle.getString("description");
            category = bundle.getString("category");
            assignmentMaxPoints = bundle.getInt("maxPoints");
            dueDate = bundle.getLong("date");

        }
        Point point = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Screen width in dp decides the layout: 1080 px at density 3 gives 360 dp, which counts
        // as narrow.
        screenWidthDp = (int) (screenWidth / density);

        ScrollView scroller = new ScrollView(this);
        scroller.setScrollbarFadingEnabled(false);
        int paddingUnit = (int) (5 * density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Centers a 400 dp column on wide screens. At 1440 px and density 3 the width is 480 dp,
        // which is over 450, so (1440 - 1200) / 2 = 120 px of padding goes on each side.
        int jostler = (int) (screenWidth - (400 * density)) / 2;
        if (screenWidthDp > 450) {
            layout.setPadding(jostler, 0, jostler, 0);
        }

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.TOP);
        if (darkMode) {
            layout2.setBackgroundColor(Color.BLACK);
        } else {
            layout2.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // The toolbar is made in code and installed as the action bar before the home arrow and
        // title are configured on getSupportActionBar().
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable arrowDrawable2 = this.getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // A MULTIPLY filter with the back arrow drawable tints it white or dark gray to match
            // the toolbar text.
            arrowDrawable2.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            arrowDrawable2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (!isNewAssignment) {
            getSupportActionBar().setTitle(getString(R.string.EditAssignment));
        } else {
            getSupportActionBar().setTitle(getString(R.string.AddNewAssignment));
        }

        // mutate() gives this toolbar its own copy of the overflow icon's state, so the tint does
        // not spread to other users of the same drawable.
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            if (darkMode) {
                drawable.mutate().setTint(Color.WHITE);
            } else {
                drawable.mutate().setTint(Color.DKGRAY);
            }
            toolbar.setOverflowIcon(drawable);
        }

        // ORs the light-status-bar flag onto the existing flags so the others are kept. The dark
        // branch ORs 0, which leaves the current flags as they are.
        if (!darkMode) {
            int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flag |= getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int flag = 0;
            flag |= getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // layout2 stacks the toolbar above the scroller; all form rows go into the scroller's
        // single child, layout.
        layout2.addView(toolbar);
        layout2.addView(scroller);

        int pad5 = (int) (5 * density);
        TextView pad5tv = new TextView(this);
        pad5tv.setHeight(pad5);
        pad5tv.setText(" ");
        TextView pad5tv2 = new TextView(this);
        pad5tv2.setHeight(pad5);
        pad5tv2.setText(" ");
        int pad3 = (int) (3 * density);
        float scale = density;
        int slimWidth;
        // Field width: narrow screens use the screen width minus 70 dp (1080 px at density 3 gives
        // 1080 - 210 + 0.5, or 870 px), while wide screens use a fixed 400 dp.
        if (screenWidthDp < 450) {
            slimWidth = (int) (screenWidth - (70 * scale) + 0.5f);
        } else {
            slimWidth = (int) (400 * scale);
        }

        // The attendance row is built every time but added to the form only in add mode. Its check
        // box tells Save whether to mark students as "ABSENT" from the codes for the chosen
        // attendance date.
        LinearLayout attendanceDateLayout = new LinearLayout(this);
        attendanceDateLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceDateLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        attendanceRow = attendanceDateLayout;
        attendanceDateLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView attendanceDateIM = new ImageView(this);
        attendanceDateIM.setImageResource(R.drawable.vector_cancel);
        attendanceDateIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        attendanceDateIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
        attendanceCheckBox = new CheckBox(this);
        attendanceDateView = new TextView(this);
        attendanceDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        attendanceDateView.setWidth(slimWidth);
        if (darkMode) {
            attendanceDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            attendanceDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        attendanceDateView.setTextSize(textSize + 2);
        attendanceDateView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attendanceDateView.setBackgroundResource(outValue.resourceId);
        // With no stored dates the row simply hides. Otherwise the "date" list is read again and
        // offered in a dialog, with dotted tokens read as decimal seconds just like parseDueDate.
        attendanceDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceDateCount == 0) {
                    attendanceRow.setVisibility(View.GONE);
                } else {
                    // The label array is sized from attendanceDateCount, but it is filled using
                    // the fresh split length; the two agree as long as the "date" list is
                    // unchanged since onCreate.
                    String attendanceDates[] = new String[attendanceDateCount];
                    String[] attendanceDatesString = prefs.getString("date" + dataKey, " , ").split(",");
                    int length = attendanceDatesString.length - 2;
                    SimpleDateFormat format = new SimpleDateFormat("d MMMM, E", Locale.getDefault());
                    long[] attendanceDatesLong = new long[length];
                    int i;
                    for (i = 0; i < length; i++) {
                        if (attendanceDatesString.length > i + 1) {
                            // Accepts the decimal-seconds form, as the initial display does.
                            if (attendanceDatesString[i + 1].contains(".")) {
                                attendanceDatesLong[i] = (long) (Double.parseDouble(attendanceDatesString[i + 1]) * 1000);
                            } else {
                                attendanceDatesLong[i] = Long.parseLong(attendanceDatesString[i + 1]);
                            }
                        } else {
                            attendanceDatesLong[i] = 0;
                        }
                        // Labels are written in reverse of the stored order: stored dates d0, d1,
                        // d2 appear in the dialog as d2, d1, d0.
                        attendanceDates[length - 1 - i] = format.format(new Date(attendanceDatesLong[i]));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
                    builder.setTitle(getString(R.string.SelectAbsentDateTitle));
                    // The listener receives the activity, the date count and the labels, which
                    // lets it work out which stored entry a tapped row refers to.
                    AttendanceOptionListener listener = new AttendanceOptionListener(EditAssignment.this, length, attendanceDates);
                    builder.setItems(attendanceDates, listener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        });
        attendanceDateLayout.addView(attendanceDateIM);
        attendanceDateLayout.addView(attendanceCheckBox);
        attendanceDateLayout.addView(attendanceDateView);

        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        titleLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView titleIM = new ImageView(this);
        titleIM.setImageResource(R.drawable.vector_label);
        titleIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        titleIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        titleField = new EditText(this);
        titleField.setHint(getString(R.string.Title));
        titleField.setTextSize(textSize + 2);
        titleField.setWidth(slimWidth);
        titleField.setText(assignmentTitle);
        titleField.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // A single-line text field that capitalizes sentences; on Save, commas in it are replaced
        // before storage.
        titleField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT);
        titleField.setSingleLine(true);
        titleLayout.addView(titleIM);
        titleLayout.addView(titleField);

        LinearLayout descriptionLayout = new LinearLayout(this);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        descriptionLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView descriptionIM = new ImageView(this);
        descriptionIM.setImageResource(R.drawable.vector_report);
        descriptionIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        descriptionIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        descriptionField = new EditText(this);
        descriptionField.setHint(getString(R.string.DescriptionAndInstructions));
        descriptionField.setTextSize(textSize + 2);
        descriptionField.setWidth(slimWidth);
        descriptionField.setText(assignmentDescription);
        descriptionField.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        descriptionField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_TEXT);
        // Shows up to three lines; on Save, newlines are stored as "#!" and commas as "*!".
        descriptionField.setSingleLine(false);
        descriptionField.setMaxLines(3);
        descriptionLayout.addView(descriptionIM);
        descriptionLayout.addView(descriptionField);

        LinearLayout dateLayout = new LinearLayout(this);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        dateLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView dateIM = new ImageView(this);
        dateIM.setImageResource(R.drawable.vector_calendar);
        dateIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        dateIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        dateView = new TextView(this);
        dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateView.setWidth(slimWidth);
        if (darkMode) {
            dateView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            dateView.setTextColor(getColor(R.color.ToolBarColor));
        }
        dateView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        dateView.setTextSize(textSize + 2);
        dateView.setBackgroundResource(outValue.resourceId);
        // Seeds the picker from dueDate through the shared calendar. The activity, the listener
        // and the year, month and day are handed over through static fields of DatePickerFragment,
        // so they must be set before show(). Calendar.MONTH is zero-based, so March gives 2.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTimeInMillis(dueDate);
                FragmentTransaction mTransac = getFragmentManager().beginTransaction();
                EditAssignmentStateListener listener = new EditAssignmentStateListener(EditAssignment.this);
                DatePickerFragment date = new DatePickerFragment();
                DatePickerFragment.appContext = EditAssignment.this;
                DatePickerFragment.listener = listener;
                DatePickerFragment.year = calendar.get(Calendar.YEAR);
                DatePickerFragment.month = calendar.get(Calendar.MONTH);
                DatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);
                Bundle args = new Bundle();
                args.putString("title", "Select due date");
                date.setArguments(args);
                // Keeps a reference to the open picker in dateDialog, a public field that other
                // classes can reach.
                dateDialog = date;
                date.show(mTransac, "DateDialogForEditAssignment");
            }

        });
        dateLayout.addView(dateIM);
        dateLayout.addView(dateView);
        // Only add mode sets up the attendance row and opens the keyboard on the title; edit mode
        // just shows the date.
        if (isNewAssignment) {
            updateDateText();
            // The count is the number of items in the "date" list: " ,a,b, " gives 4 parts and so
            // 2 dates, and the default " , " gives 0. A stored string with fewer parts, such as
            // "", gives -1, and both cases hide the row.
            attendanceDateCount = prefs.getString("date" + dataKey, " , ").split(",").length - 2;
            attendanceDateIndex = attendanceDateCount - 1;
            if (attendanceDateCount < 0) {
                attendanceRow.setVisibility(View.GONE);
            } else if (attendanceDateCount == 0) {
                attendanceRow.setVisibility(View.GONE);
            } else {
                String attendanceDatesString[] = prefs.getString("date" + dataKey, " , ").split(",");
                SimpleDateFormat format = new SimpleDateFormat("E, d MMM", Locale.getDefault());
                long attendanceDate = 0;
                // The date is parsed only if index+1 exists in the split; otherwise the label
                // shows the epoch date for 0.
                if (attendanceDatesString.length >= attendanceDateIndex + 2) {
                    if (attendanceDatesString[attendanceDateIndex + 1].contains(".")) {
                        Double doubleattendanceDate = Double.parseDouble(attendanceDatesString[attendanceDateIndex + 1]) * 1000;
                        attendanceDate = doubleattendanceDate.longValue();
                    } else {
                        attendanceDate = Long.parseLong(attendanceDatesString[attendanceDateIndex + 1]);
                    }
                }
                Date date1 = new Date(attendanceDate);
                attendanceDateView.setText(format.format(date1));
                // A student's attendance row is read at attendanceDateIndex only if it has at
                // least as many entries as there are dates; a shorter row sets that student's mark
                // to "P".
                for (i = 0; i < studentCount; i++) {
                    String codes[] = prefs.getString("attendance" + dataKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");
                    if (codes.length >= attendanceDateCount + 2) {
                        attendanceMarks[i] = codes[attendanceDateIndex + 1];
                    } else {
                        attendanceMarks[i] = "P";
                    }
                }
            }
            titleField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(EditAssignment.INPUT_METHOD_SERVICE);
            imm.showSoftInput(titleField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Edit mode shows the same text as updateDateText and hides the attendance row, though
            // that row is not added to the layout in this mode anyway.
            CalendarDisplayHelper helper = new CalendarDisplayHelper();
            dateView.setText(helper.getMonthName(this, dueDate) + " " + helper.getDayOfMonth(this, dueDate) + ", " + helper.getDayOfWeekName(this, dueDate));
            attendanceRow.setVisibility(View.GONE);
        }

        LinearLayout categoryLayout = new LinearLayout(this);
        categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
        categoryLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        categoryLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView categoryIM = new ImageView(this);
        categoryIM.setImageResource(R.drawable.l_action_categories);
        categoryIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        categoryIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        categoryView = new TextView(this);
        categoryView.setPadding(pad3, 0, 0, 0);
        categoryView.setBackgroundResource(outValue.resourceId);
        // With no category the row shows the import prompt, and updateTitleColor gives it the
        // UAColor highlight.
        if (category.equals("")) {
            categoryView.setText(getString(R.string.selectImportCategory));
        } else {
            categoryView.setText(category);
        }
        categoryView.setWidth(slimWidth);
        categoryView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        categoryView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        categoryView.setTextSize(textSize + 2);
        // categoryCount comes from onStart, which runs after onCreate and so before any tap. With
        // zero categories an alert appears instead, offering Dismiss and a second button handled
        // by OpenCategoriesListener.
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryCount > 0) {
                    showCategoryMenu(categoryView);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
                    // Add the buttons
                    builder.setTitle(getString(R.string.Alert));
                    builder.setMessage(getString(R.string.NoCategoriesEntered));
                    builder.setPositiveButton(getString(R.string.Dismiss), new EditAssignmentDialogListener(EditAssignment.this));
                    builder.setNeutralButton(getString(R.string.ViewCategories), new OpenCategoriesListener(EditAssignment.this));
                    builder.show();
                }
            }

        });

        categoryLayout.addView(categoryIM);
        categoryLayout.addView(categoryView);

        LinearLayout maxPointsLayout = new LinearLayout(this);
        maxPointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        maxPointsLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        maxPointsLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView maxPointsIM = new ImageView(this);
        maxPointsIM.setImageResource(R.drawable.l_action_maxpoints);
        maxPointsIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        maxPointsIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        maxPointsField = new EditText(this);
        maxPointsField.setHint(getString(R.string.MaxPoints));
        maxPointsField.setTextSize(textSize + 2);
        maxPointsField.setWidth(slimWidth);
        maxPointsField.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        maxPointsField.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxPointsField.setSingleLine(true);

        // When standards are on the field is locked, so Save always stores the preset value: 100
        // for a new assignment, or the caller's value when editing.
        if (isNewAssignment) {
            if (standardEnabled) {
                maxPointsField.setText("" + assignmentMaxPoints);
                maxPointsField.setEnabled(false);
            } else {
                maxPointsField.setText("");
            }
        } else {
            maxPointsField.setText("" + assignmentMaxPoints);
            if (standardEnabled) {
                maxPointsField.setEnabled(false);
            }
        }

        maxPointsLayout.addView(maxPointsIM);
        maxPointsLayout.addView(maxPointsField);

        LinearLayout copyLayout = new LinearLayout(this);
        copyLayout.setOrientation(LinearLayout.HORIZONTAL);
        copyLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        copyLayout.setPadding(pad3 * 2, pad3 * 3, pad3 * 2, pad3 * 2);
        ImageView copyIM = new ImageView(this);
        copyIM.setImageResource(R.drawable.vector_copy);
        copyIM.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        copyIM.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        TextView copy = new TextView(this);
        copy.setText(getString(R.string.CopyTo));
        copy.setTextSize(textSize + 2);
        copy.setWidth(slimWidth);
        if (darkMode) {
            copy.setTextColor(Color.rgb(230, 230, 230));
        } else {
            copy.setTextColor(Color.rgb(30, 30, 30));
        }
        copyLayout.addView(copyIM);
        copyLayout.addView(copy);

        LinearLayout copyClassesLayout = new LinearLayout(this);
        copyClassesLayout.setOrientation(LinearLayout.VERTICAL);
        copyClassesLayout.setPadding(12 * paddingUnit, 2 * paddingUnit, paddingUnit, 2 * paddingUnit);
        copyClassesView = new TextView(this);
        copyClassesView.setText(getString(R.string.Select));
        copyClassesView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        copyClassesView.setPadding(paddingUnit, 2 * paddingUnit, paddingUnit, 2 * paddingUnit);
        copyClassesView.setTextSize(18);
        copyClassesView.setBackgroundResource(outValue.resourceId);
        // The dialog lists every visible period except the current one, keeping positions
        // contiguous. With visibleClasses 4 and currentPeriod 1, items become periods 0, 2, 3 and
        // copyIndices becomes {0, 2, 3}.
        copyClassesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[visibleClasses - 1];
                int i, itemCounter = 0;
                for (i = 0; i < visibleClasses; i++) {
                    if (i != currentPeriod) {
                        items[itemCounter] = periodNames[i];
                        copyIndices[itemCounter] = i;
                        itemCounter++;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
                builder.setTitle(getString(R.string.SelectRecipients));
                AssignmentChoiceListener choiceListener = new AssignmentChoiceListener(EditAssignment.this);
                // copyChecked is passed as the check state, indexed by dialog position; the three
                // listeners receive the activity, and the Select listener also gets the item
                // labels.
                builder.setMultiChoiceItems(items, copyChecked, choiceListener);
                builder.setPositiveButton(getString(R.string.Select), new AssignmentSelectionListener(EditAssignment.this, items));
                builder.setNegativeButton(getString(R.string.Cancel), new NoOpAssignmentDialogListener(EditAssignment.this));
                builder.show();
            }
        });
        copyClassesLayout.addView(copyClassesView);

        // Row order is fixed. The category row appears only when categories are on, and the
        // attendance and copy rows only in add mode.
        layout.addView(titleLayout);
        layout.addView(descriptionLayout);
        layout.addView(dateLayout);
        if (categoryEnabled) {
            layout.addView(categoryLayout);
        }
        layout.addView(maxPointsLayout);
        if (isNewAssignment) {
            layout.addView(attendanceRow);
            layout.addView(copyLayout);
            layout.addView(copyClassesLayout);
        }
        scroller.addView(layout);
        // Called after categoryView exists so that the initial color matches the prefilled
        // category.
        updateTitleColor();

        setContentView(layout2);
    }


    /**
     * Uses one menu for both modes; in add mode the Save item is retitled "Add".
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_new_assignment, menu);
        MenuItem item = menu.findItem(R.id.Save);
        if (isNewAssignment) {
            item.setTitle(getString(R.string.Add));
        }
        return true;
    }

    /**
     * The home arrow goes through the discard prompt, Help shows or hides a tip overlay, and Save
     * validates the form and persists it. The superclass call runs after every branch, including
     * after finish().
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmDiscard();
        } else if (id == R.id.Help) {
            // The first press lays a full-screen overlay over the content and a second press hides
            // it. A later press builds and adds a new overlay rather than showing the hidden one
            // again.
            if (!helpVisible) {
                helpVisible = true;
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                helpOverlay = new LinearLayout(this);
                helpOverlay.setOrientation(LinearLayout.VERTICAL);
                helpOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
                helpOverlay.setOnClickListener(new EditAssignmentHideListener(this));

                int pad30 = (int) (10 * density);

                TextView textView = new TextView(this);
                textView.setText(getString(R.string.addAssignmentHelpText));
                textView.setTextColor(0xFFFFFFFF);
                // Text size and left padding depend on orientation and deviceType. Portrait phones
                // and "stablet" devices get 14 sp with even padding; the other cases shift the
                // text right by a fifth of the screen width.
                if (screenWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        textView.setTextSize(14);
                        textView.setPadding(pad30, pad30, pad30, pad30);
                    } else {
                        textView.setTextSize(16);
                        textView.setPadding((int) (screenWidth * 0.2) + pad30 * 4, pad30, pad30, pad30);
                    }
                } else {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        textView.setTextSize(14);
                        textView.setPadding((int) (screenWidth * 0.2) + (pad30), pad30 * 2, pad30, pad30);
                    } else {
                        textView.setTextSize(16);
                        textView.setPadding((int) (screenWidth * 0.2) + (pad30), pad30 * 3, pad30, pad30);
                    }
                }

                helpOverlay.addView(textView);

                // addContentView stacks the overlay above the layout set by setContentView without
                // replacing it.
                addContentView(helpOverlay, layoutParams2);
            } else {
                helpOverlay.setVisibility(View.GONE);
                helpVisible = false;
            }
        } else if (id == R.id.Save) {
            // Checks run in a fixed order and stop at the first failure: a non-empty title, then a
            // category if categories are on, then a max-points value.
            if (titleField.getText().toString().equals("")) {
                showAlert(getString(R.string.Alert), getString(R.string.setAssignmentTitleMessage));
            } else if (categoryEnabled && category.equals("")) {
                showAlert(getString(R.string.Alert), getString(R.string.SetAssignmentCategoryMessage));
            } else if (maxPointsField.getText().toString().equals("")) {
                showAlert(getString(R.string.Alert), getString(R.string.EnterPointsFirst));
            } else {
                int i, x, y, z;
                // Commas are stored as "*!" so the text cannot break the comma-separated list:
                // "a,b" is saved as "a*!b".
                titles[currentAssignment] = titleField.getText().toString().replace(",", "*!");
                descriptions[currentAssignment] = descriptionField.getText().toString().replace(",", "*!").replace("\n", "#!");
                if (categoryEnabled) {
                    categories[currentAssignment] = category;
                } else {
                    categories[currentAssignment] = "";
                }
                dueDates[currentAssignment] = dueDate;
                // The field accepts only numeric input and was checked to be non-empty just above.
                assignmentMaxPoints = Integer.parseInt(maxPointsField.getText().toString());
                maxPoints[currentAssignment] = assignmentMaxPoints;
                // Appending a row raises assignmentCount, and each student's new column at
                // assignmentCount - 1 gets an empty comment and a status.
                if (isNewAssignment) {
                    classroomIds[currentAssignment] = "";
                    assignmentCount++;
                    for (i = 0; i < studentCount; i++) {
                        // Inactive students are "EXEMPT". If the attendance box is checked,
                        // students whose mark is "UA" or "AE" become "ABSENT"; everyone else
                        // starts blank.
                        if (studentStatuses[i].equals("inactive")) {
                            statuses[i][assignmentCount - 1] = "EXEMPT";
                        } else {
                            if (attendanceCheckBox.isChecked()) {
                                if (attendanceMarks[i].equals("UA") || attendanceMarks[i].equals("AE")) {
                                    statuses[i][assignmentCount - 1] = "ABSENT";
                                } else {
                                    statuses[i][assignmentCount - 1] = "";
                                }
                            } else {
                                statuses[i][assignmentCount - 1] = "";
                            }
                        }
                        comments[i][assignmentCount - 1] = "";
                    }
                }
                long long1;
                int int1;
                String temp2;
                // focusAssignment starts at the saved entry's slot so that the sort below can
                // follow it.
                boolean sorted = false;
                if (isNewAssignment) {
                    focusAssignment = assignmentCount - 1;
                } else {
                    focusAssignment = currentAssignment;
                }
                // Bubble-sorts every parallel array by due date, repeating passes until one makes
                // no swap; each swap also moves every student's status and comment so rows stay
                // aligned. Equal dates are never swapped, so ties keep their order. Example: dates
                // 10, 20, 30, 5 with focus 3 move the focus to 2, then 1, then 0 over three
                // passes.
                while (!sorted) {
                    sorted = true;
                    for (x = 0; x < assignmentCount - 1; x++) {
                        if (dueDates[x] > dueDates[x + 1]) {
                            sorted = false;
                            if (x == focusAssignment) {
                                focusAssignment++;
                            } else if (x + 1 == focusAssignment) {
                                focusAssignment--;
                            }
                            long1 = dueDates[x];
                            dueDates[x] = dueDates[x + 1];
                            dueDates[x + 1] = long1;
                            temp2 = titles[x];
                            titles[x] = titles[x + 1];
                            titles[x + 1] = temp2;
                            temp2 = descriptions[x];
                            descriptions[x] = descriptions[x + 1];
                            descriptions[x + 1] = temp2;
                            int1 = maxPoints[x];
                            maxPoints[x] = maxPoints[x + 1];
                            maxPoints[x + 1] = int1;
                            temp2 = categories[x];
                            categories[x] = categories[x + 1];
                            categories[x + 1] = temp2;
                            temp2 = classroomIds[x];
                            classroomIds[x] = classroomIds[x + 1];
                            classroomIds[x + 1] = temp2;
                            for (z = 0; z < studentCount; z++) {
                                temp2 = statuses[z][x];
                                statuses[z][x] = statuses[z][x + 1];
                                statuses[z][x + 1] = temp2;
                                temp2 = comments[z][x];
                                comments[z][x] = comments[z][x + 1];
                                comments[z][x + 1] = temp2;
                            }
                        }
                    }
                }
                // Queues the current class's data before the copy loop overwrites the shared
                // arrays with other classes.
                saveAssignments(dataKey);

                int classIndex;
                // For each ticked dialog position, loads that period's class into the same arrays,
                // appends the new assignment, sorts and queues it under that class's key. The
                // current class's data is no longer held in memory after the first copy.
                if (isNewAssignment) {
                    for (i = 0; i < visibleClasses - 1; i++) {
                        if (copyChecked[i]) {
                            classIndex = currentYear * 10000 + currentMarkingPeriod * 100 + copyIndices[i];
                            // categoryEnabled is reread for each target class and decides whether
                            // the chosen category is copied or left empty there.
                            categoryEnabled = prefs.getBoolean("categoryEnabled" + classIndex, false);
                            int AdataKey = currentYear * 10000 + currentMarkingPeriod * 100 + copyIndices[i];
                            String tData = prefs.getString("title" + AdataKey, " , ");
                            String desData = prefs.getString("Adescription" + AdataKey, " , ");
                            String dateData = prefs.getString("Adate" + AdataKey, " , ");
                            String mPData = prefs.getString("mxp" + AdataKey, " , ");
                            String catData = prefs.getString("Acat" + AdataKey, " , ");
                            String classroomIdData = prefs.getString("AclassroomId" + AdataKey, " , ");
                            String[] titlesString = tData.split(",");
                            String[] descriptionsString = desData.split(",");
                            String[] datesString = dateData.split(",");
                            String[] maxPointsString = mPData.split(",");
                            String[] categoriesString = catData.split(",");
                            String[] classroomIdsString = classroomIdData.split(",");
                            // The target's count comes from its stored title list (split length
                            // minus two), not from any count kept in memory.
                            assignmentCount = titlesString.length - 2;
                            for (x = 0; x < assignmentCount; x++) {
                                titles[x] = titlesString[x + 1];
                                if (descriptionsString.length > x + 2) {
                                    descriptions[x] = descriptionsString[x + 1];
                                } else {
                                    descriptions[x] = "";
                                }
                                dueDates[x] = parseDueDate(datesString[x + 1]);
                                try {
                                    // Unlike the first load, max points here go through Double, so
                                    // "12.5" becomes 12; unparseable tokens still give 0.
                                    maxPoints[x] = (int) Double.parseDouble(maxPointsString[x + 1].trim());
                                } catch (NumberFormatException e) {
                                    maxPoints[x] = 0;
                                }
                                categories[x] = categoriesString[x + 1];
                                if (classroomIdsString.length > x + 2) {
                                    classroomIds[x] = classroomIdsString[x + 1];
                                } else {
                                    classroomIds[x] = "";
                                }
                            }
                            String[] studentString = prefs.getString("classStudentNames" + AdataKey, " , ").split(",");
                            studentCount = (studentString.length - 2) / 4;
                            for (y = 0; y < studentCount; y++) {
                                studentFirstNames[y] = studentString[y * 4 + 1];
                                studentLastNames[y] = studentString[y * 4 + 2];
                                studentIds[y] = studentString[y * 4 + 3];
                                studentStatuses[y] = studentString[y * 4 + 4];
                                String[] commentStringCheck = prefs.getString("assignmentCom" + AdataKey + studentFirstNames[y] + studentLastNames[y] + studentIds[y], " , ").split(",");
                                String statusStringCheck[] = prefs.getString("as" + AdataKey + studentFirstNames[y] + studentLastNames[y] + studentIds[y], " , ").split(",");
                                for (x = 0; x < assignmentCount; x++) {
                                    if (statusStringCheck.length > x + 2) {
                                        statuses[y][x] = statusStringCheck[x + 1];
                                    } else {
                                        statuses[y][x] = "";
                                    }
                                    if (commentStringCheck.length > x + 2) {
                                        comments[y][x] = commentStringCheck[x + 1];
                                    } else {
                                        comments[y][x] = "";
                                    }
                                }
                            }
                            // The copy goes into the slot after the target's last assignment. Its
                            // statuses are only "EXEMPT" or blank, since attendance marks apply
                            // only to the current class.
                            titles[assignmentCount] = titleField.getText().toString().replace(",", "*!");
                            descriptions[assignmentCount] = descriptionField.getText().toString().replace(",", "*!").replace("\n", "#!");
                            if (categoryEnabled) {
                                categories[assignmentCount] = category;
                            } else {
                                categories[assignmentCount] = "";
                            }
                            dueDates[assignmentCount] = dueDate;
                            maxPoints[assignmentCount] = assignmentMaxPoints;
                            for (y = 0; y < studentCount; y++) {
                                comments[y][assignmentCount] = "";
                                if (studentStatuses[y].equals("inactive")) {
                                    statuses[y][assignmentCount] = "EXEMPT";
                                } else {
                                    statuses[y][assignmentCount] = "";
                                }
                            }
                            // The count is raised before sorting so the appended slot is included;
                            // focusAssignment is not changed for copies.
                            assignmentCount++;
                            sorted = false;
                            while (!sorted) {
                                sorted = true;
                                for (x = 0; x < assignmentCount - 1; x++) {
                                    if (dueDates[x] > dueDates[x + 1]) {
                                        sorted = false;
                                        long1 = dueDates[x];
                                        dueDates[x] = dueDates[x + 1];
                                        dueDates[x + 1] = long1;
                                        temp2 = titles[x];
                                        titles[x] = titles[x + 1];
                                        titles[x + 1] = temp2;
                                        temp2 = descriptions[x];
                                        descriptions[x] = descriptions[x + 1];
                                        descriptions[x + 1] = temp2;
                                        int1 = maxPoints[x];
                                        maxPoints[x] = maxPoints[x + 1];
                                        maxPoints[x + 1] = int1;
                                        temp2 = categories[x];
                                        categories[x] = categories[x + 1];
                                        categories[x + 1] = temp2;
                                        temp2 = classroomIds[x];
                                        classroomIds[x] = classroomIds[x + 1];
                                        classroomIds[x + 1] = temp2;
                                        for (z = 0; z < studentCount; z++) {
                                            temp2 = statuses[z][x];
                                            statuses[z][x] = statuses[z][x + 1];
                                            statuses[z][x + 1] = temp2;
                                            temp2 = comments[z][x];
                                            comments[z][x] = comments[z][x + 1];
                                            comments[z][x + 1] = temp2;
                                        }
                                    }
                                }
                            }
                            // Queues the target class under its own key; the single commit below
                            // writes every queued class at once.
                            saveAssignments(AdataKey);
                        }
                    }
                }
                // Writes all queued strings synchronously. Nothing is persisted when a check
                // failed, because that path never reaches this line.
                prefsEditor.commit();
                // -1 is Activity.RESULT_OK. The extra key differs between add ("visAssignmentInt")
                // and edit ("assignmentInt"), and both carry the sorted position of the saved
                // entry.
                if (isNewAssignment) {
                    Intent output2 = new Intent();
                    output2.putExtra("visAssignmentInt", focusAssignment);
                    setResult(-1, output2);
                    finish();
                } else {
                    Intent output2 = new Intent();
                    output2.putExtra("assignmentInt", focusAssignment);
                    setResult(-1, output2);
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate has built the views, so it can write straight into them; its keys match
     * those written by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            titleField.setText(savedInstanceState.getString("titleETText"));
            descriptionField.setText(savedInstanceState.getString("descriptionETText"));
            dueDate = savedInstanceState.getLong("date");
            dateView.setText(savedInstanceState.getString("dateButtonText"));
            categoryView.setText(savedInstanceState.getString("categoryButtonText"));
            category = savedInstanceState.getString("categoryString");
            maxPointsField.setText(savedInstanceState.getString("maxPointsETText"));
            attendanceCheckBox.setChecked(savedInstanceState.getBoolean("attendanceDateChecked"));
            attendanceDateIndex = savedInstanceState.getInt("attendanceDateInt");
            // Replaces the whole attendanceMarks array with the saved copy rather than refilling
            // the existing one.
            attendanceMarks = savedInstanceState.getStringArray("attendanceMarks");
            attendanceDateView.setText(savedInstanceState.getString("attendanceDateButtonText"));
            if (isNewAssignment) {
                int i;
                for (i = 0; i < periodCount; i++) {
                    copyChecked[i] = savedInstanceState.getBoolean("copyBoolean" + i);
                    copyIndices[i] = savedInstanceState.getInt("copyInt" + i);
                }
                copyClassesView.setText(savedInstanceState.getString("copyClassesString"));
                // The restored copy label is compared with the Select string to pick its color:
                // UAColor while nothing has been chosen, the toolbar color otherwise.
                if (savedInstanceState.getString("copyClassesString").equals(getString(R.string.Select))) {
                    copyClassesView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                } else {
                    copyClassesView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                }
            }
        }
        // Recolors after category has been restored, so the row color matches the restored choice.
        updateTitleColor();
    }

    /**
     * Saves the form text, dueDate, category, the attendance choice and marks, and in add mode the
     * copy-dialog state for every one of the periodCount slots.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("titleETText", titleField.getText().toString());
        savedInstanceState.putString("descriptionETText", descriptionField.getText().toString());
        savedInstanceState.putString("dateButtonText", dateView.getText().toString());
        savedInstanceState.putLong("date", dueDate);
        savedInstanceState.putString("categoryButtonText", categoryView.getText().toString());
        savedInstanceState.putString("categoryString", category);
        savedInstanceState.putString("maxPointsETText", maxPointsField.getText().toString());
        savedInstanceState.putBoolean("attendanceDateChecked", attendanceCheckBox.isChecked());
        savedInstanceState.putInt("attendanceDateInt", attendanceDateIndex);
        savedInstanceState.putStringArray("attendanceMarks", attendanceMarks);
        savedInstanceState.putString("attendanceDateButtonText", attendanceDateView.getText().toString());
        if (isNewAssignment) {
            savedInstanceState.putString("copyClassesString", copyClassesView.getText().toString());
            for (int i = 0; i < periodCount; i++) {
                savedInstanceState.putBoolean("copyBoolean" + i, copyChecked[i]);
                savedInstanceState.putInt("copyInt" + i, copyIndices[i]);
            }
        }
    }

    /**
     * Reloads category names each time the screen becomes visible, so categories edited elsewhere
     * appear on return. The "w" list holds pairs and only the first field of each pair is used: "
     * ,Tests,4,Quiz,2, " splits into 6 parts, which gives (6-2)/2 = 2 names.
     */
    public void onStart() {
        super.onStart();
        if (categoryEnabled) {
            int i;
            String[] temp = prefs.getString("w" + dataKey, " , ").split(",");
            categoryCount = 0;
            int length = (temp.length - 2) / 2;
            for (i = 0; i < length; i++) {
                // Blank names are skipped, so categoryCount counts only named entries and
                // categoryNames stays packed from index 0.
                if (!temp[i * 2 + 1].equals("")) {
                    categoryNames[categoryCount] = temp[i * 2 + 1];
                    categoryCount++;
                }
            }
        }
    }

    /**
     * Each menu item's id is its index in categoryNames, so the click handler maps the item
     * straight back to the name, stores it in category and refreshes the row color.
     */
    public void showCategoryMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        int i;
        for (i = 0; i < categoryCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, categoryNames[i]);
        }
        PopupMenu.OnMenuItemClickListener listener5 = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                categoryView.setText(categoryNames[menuItem.getItemId()]);
                category = categoryNames[menuItem.getItemId()];
                updateTitleColor();
                return true;
            }
        };
        popup.setOnMenuItemClickListener(listener5);
        popup.show();
    }

}
