/*
 * Shows a rubric passed in as text so the user can import it as an assignment into one of their
 * classes. onCreate reads the "rubricData" and "scale" extras from the launching intent, and the
 * year, marking period and theme from the "UserDB" preferences. It then builds the whole screen in
 * code and splits the rubric into a title line, a points line and comma-separated rows that fill a
 * four-column table. The class picker, category picker and save button each open an AlertDialog
 * whose choices go to listener classes that are handed this activity, so the public fields here
 * are state shared with those listeners. syncHeaderWidth runs again once the window gains focus,
 * after the cells have been measured.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.StudentSelectionCallback;
import app.ui.listeners.ImportCsvDialogListener;
import app.ui.listeners.ImportAssignmentsConfirmListener;
import app.ui.listeners.ObservableHorizontalScrollView;
import app.ui.listeners.ClassSelectionListener;
import app.ui.listeners.AssignmentsCsvChoiceListener;

public class ImportAssignmentsCSVAuto extends AppCompatActivity {

//<editor-fold desc="Variables">
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Set in onCreate from the screen layout size bucket to one of "phone", "stablet", "mtablet"
     * or "ltablet". Only the first two are tested, to give the class label a text size of 15
     * rather than 16.
     */
    public String screenSize;

    /**
     * Window size in pixels, read once in onCreate. Comparing the two values picks the portrait or
     * landscape layout and locks the orientation, and screenWidth / 3 sizes the landscape control
     * column.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Padding in pixels, displayScale * 5 truncated, so the default scale of 2.0 gives 10.
     */
    public int padding;

    /**
     * Fixed at 1.5 in onCreate rather than read from the display, so every pixel size computed
     * here varies only with displayScale.
     */
    public double density;

    public String rubricText;
    public String rubricTitle;
    public String rubricPoints;

    /**
     * Parallel per-row arrays holding the four displayed fields. They are indexed by row number
     * and sized to rowCapacity, so a rubric can have at most 400 rows.
     */
    public String[] firstColumn;
    public String[] secondColumn;
    public String[] thirdColumn;
    public String[] fourthColumn;

    /**
     * Appended after the alert title in the import confirmation dialog that the save button opens.
     */
    public String importTitle;
    /**
     * Number of rubric rows, which is the line count minus the three header lines. Every table
     * loop in onCreate runs up to this value.
     */
    public int rowCount;

    /**
     * Its height matches rowHeight, and syncHeaderWidth sets its width from the first data cell.
     */
    public TextView headerCell;

    public TableLayout leftTable;
    public TableLayout rightTable;

    /**
     * Two horizontal scrollers tied together by the listeners set in onCreate, so that either one
     * scrolling moves the other.
     */
    public ObservableHorizontalScrollView leftScroll = null;
    public ObservableHorizontalScrollView rightScroll = null;
    public TextView widthHeaderView;

    /**
     * Dimensions of cellViews; only four columns and rowCount rows are filled.
     */
    public int maxRows = 400;
    public int maxColumns = 200;
    public int rowCapacity = 400;

    public boolean[] rowSelected;

    /**
     * Row views for the two tables, created per rubric row in onCreate. rightRows receive the four
     * cells of each row, while leftRows are added to leftTable without cells.
     */
    public TableRow[] rightRows = new TableRow[rowCapacity];
    public TableRow[] leftRows = new TableRow[rowCapacity];
    /**
     * Cell text views indexed [row][column]. cellViews[0][0] is the reference cell for
     * syncHeaderWidth, and it stays null when the rubric has no rows.
     */
    public TextView[][]  cellViews = new TextView[maxRows][maxColumns];

    public boolean darkMode;
    /**
     * Scale factor from the intent extra "scale", defaulting to 2.0, that multiplies every size on
     * this screen.
     */
    public float displayScale;

    /**
     * Year and marking period from preferences, defaulting to 0. They are combined into the
     * preference keys used for class names and categories.
     */
    public int currentMarkingPeriod;
    public int currentYear;

    public TextView categoryButton;
    public TextView titleView;
    public TextView pointsView;

    public TextView selectClassLabel;
    public LinearLayout stepOneRow;
    public TextView selectClassButton;

    /**
     * Second step row, holding the save button. It starts GONE, so only step one shows at first.
     */
    public LinearLayout stepTwoRow;
    public TextView saveToButton;

    public LinearLayout tableContainer;
    /**
     * Last part of the category preference key, which is computed as year * 10000 + period * 100 +
     * categoryId.
     */
    public int categoryId;

    public boolean selectionMade;
    public int selectedIndex;
//</editor-fold>

    public ImportAssignmentsCSVAuto() {
        // Field initializers run before this body, so rowCapacity is already 400 here. Each
        // per-row array gets that many slots before onCreate fills them.
        firstColumn = new String[rowCapacity];
        secondColumn = new String[rowCapacity];
        thirdColumn = new String[rowCapacity];
        fourthColumn = new String[rowCapacity];
        rowSelected = new boolean[rowCapacity];
        extraTextsOne = new String[rowCapacity];
        extraTextsTwo = new String[rowCapacity];
        extraTextsThree = new String[rowCapacity];
        rowIndices = new int[rowCapacity];
        // Allocated but not used
        String[][] cellTexts = new String[rowCapacity][maxColumns];
    }

    /**
     * Sets the header cell width to the first data cell's width plus 4, matching the 2-pixel left
     * and right margins each cell gets from cellParams. For example, a first cell measured at 240
     * px gives a header of 244. getWidth is 0 before layout, so the call at the end of onCreate
     * sets only 4, and the later call from onWindowFocusChanged applies the measured width.
     */
    public void syncHeaderWidth() {
        // The cell is null when the rubric has no rows, and skipping avoids dereferencing it.
        if (cellViews[0][0] != null) {
            int width = cellViews[0][0].getWidth() + 4;
            headerCell.setWidth(width);
        }
    }

    public String[] extraTextsOne;
    public String[] extraTextsTwo;
    public String[] extraTextsThree;

    public int[] rowIndices;
    public String placeholder = "";

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

//<editor-fold desc="Initialization">
        super.onCreate(savedInstanceState);

        // Named preference store from which the year, marking period, theme, class names and
        // categories are read.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        density = 1.5;

        Bundle b = getIntent().getExtras();

        // The launching intent must carry extras, since b is used without a null check; title,
        // points and rows all come from "rubricData".
        displayScale = b.getFloat("scale", 2.0f);
        rubricText = b.getString("rubricData", "");
        currentYear = prefs.getInt("currentYear", 0);
        currentMarkingPeriod = prefs.getInt("currentMP", 0);

        darkMode = prefs.getBoolean("darkMode", false);
        // With the default scale of 2.0 this gives 10 px.
        int paddingInt = (int) (displayScale * 5);
        padding = paddingInt;

        // The theme is chosen before any view is built, so every view created below picks up the
        // dark or light theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Masks the size bucket out of screenLayout and maps it to a label.
        int sizeScale = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (sizeScale) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = "stablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = "mtablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = "ltablet";
                break;
            default:
                Toast.makeText(this, "Screen size is neither xlarger, large, normal or small", Toast.LENGTH_LONG).show();
                break;
        }

        String cloudService = prefs.getString("cloudService", "none");

        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidth = windowSize.x;
        screenHeight = windowSize.y;
        // Locks the screen to the orientation the window already has, while the sensor variant
        // still allows a 180-degree flip.
        if (screenWidth < screenHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The black table background shows through the 2 px and 1 px cell margins and acts as grid
        // lines.
        leftTable = new TableLayout(this);
        leftTable.setBackgroundColor(Color.BLACK);
        rightTable = new TableLayout(this);
        rightTable.setBackgroundColor(Color.BLACK);
//</editor-fold>

//<editor-fold desc="Layout">
        // (main) Background
        LinearLayout depLogLayout = new LinearLayout(this);
        depLogLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            depLogLayout.setBackgroundColor(Color.rgb(15, 15, 15));
        } else {
            depLogLayout.setBackgroundColor(Color.rgb(233, 233, 233));
        }

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        Drawable backArrow = getResources().getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.WHITE);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.DKGRAY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.TitleRubricScorerImport));


        // Status Bar
        if (!darkMode) {
            // The light status bar flag makes status icons dark against the light toolbar color;
            // in dark mode the flags are left as they are.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        depLogLayout.addView(toolbar);

    // ===== Table Layout  =====
        tableContainer = new LinearLayout(this);
        tableContainer.setOrientation(LinearLayout.HORIZONTAL);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);

        // outerVerticalLayout -> rightScroll -> rightTable
        LinearLayout outerVerticalLayout = new LinearLayout(this);
        outerVerticalLayout.setOrientation(LinearLayout.VERTICAL);

        // innerTableContainer -> leftTable, outerVerticalLayout
        LinearLayout innerTableContainer = new LinearLayout(this);
        innerTableContainer.setOrientation(LinearLayout.HORIZONTAL);

        // scrollView -> innerTableContainer
        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);

        leftScroll = new ObservableHorizontalScrollView(this);
        leftScroll.setScrollbarFadingEnabled(false);
        rightScroll = new ObservableHorizontalScrollView(this);
        rightScroll.setScrollbarFadingEnabled(false);

        // Keep both horizontal scroll views at the same position
        leftScroll.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView obs, int x, int y, int oldX, int oldY) {
                rightScroll.scrollTo(x, y);
            }
        });

        rightScroll.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView obs, int x, int y, int oldX, int oldY) {
                leftScroll.scrollTo(x, y);
            }
        });

        // Example: 2.0 × 30 × 1.5 = 90, and adding 0.5 before the int cast rounds to the nearest
        // pixel, giving 90.
        int rowHeight = (int) ((displayScale * 30) * density + 0.5);

        widthHeaderView = new TextView(this);
        widthHeaderView.setWidth((int) ((displayScale * 30) * density + 0.5));
        widthHeaderView.setHeight(rowHeight);
        widthHeaderView.setBackgroundColor(Color.rgb(233, 233, 233));

        headerCell = new TextView(this);
        headerCell.setHeight(rowHeight);
        headerCell.setBackgroundColor(Color.rgb(233, 233, 233));

        // With a scale of 2.0 this gives 8 px of padding around both landscape columns.
        int rightTableMargin = (int) (displayScale * 4);

        rightScroll.addView(rightTable);

        outerVerticalLayout.addView(rightScroll);


        innerTableContainer.addView(leftTable);
        innerTableContainer.addView(outerVerticalLayout);

        scrollView.addView(innerTableContainer);

        int spacingFour = (int) (displayScale * 5);
        selectClassLabel = new TextView(this);
        selectClassLabel.setText(getString(R.string.ImportAssignmentSelectClassText));
        selectClassLabel.setPadding(padding, padding, padding, padding);
        if (screenSize.equals("phone") || screenSize.equals("stablet")) {
            selectClassLabel.setTextSize(15);
        } else {
            selectClassLabel.setTextSize(16);
        }
        if (darkMode) {
            selectClassLabel.setTextColor(Color.rgb(235, 235, 235));
        } else {
            selectClassLabel.setTextColor(Color.rgb(30, 30, 30));
        }

        stepOneRow =  new LinearLayout(this);
        stepOneRow.setOrientation(LinearLayout.HORIZONTAL);
        stepOneRow.setPadding(spacingFour, spacingFour, spacingFour, spacingFour);

        selectClassButton = new TextView(this);
        selectClassButton.setTextSize(15);
        selectClassButton.setTextColor(Color.WHITE);
        selectClassButton.setTypeface(null, Typeface.BOLD);
        selectClassButton.setText(new StringBuilder(" ").append(getString(R.string.SelectClass).toUpperCase()).toString());
        selectClassButton.setPadding(spacingFour, spacingFour, spacingFour, spacingFour);

        if (darkMode) {
            selectClassButton.setBackgroundColor(Color.rgb(150, 150, 150));
            selectClassButton.setTextColor(Color.WHITE);
        } else {
            selectClassButton.setBackgroundColor(Color.rgb(150, 150, 150));
            selectClassButton.setTextColor(Color.WHITE);
        }

        selectClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String classesString;

                // Class names are stored per year and marking period under "cn" + year * 100 +
                // period, so year 3, period 2 reads "cn302".
                int j = currentYear*100 + currentMarkingPeriod;
                classesString = prefs.getString("cn"+j, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ");

                // Field 0 is skipped and fields 1 to 20 are the class names. An empty or missing
                // field becomes "Period n", and "*!" is turned back into a comma because commas
                // separate the stored fields.
                String[] s1 = classesString.split(",");

                String[] classNames;

                classNames = new String[20];
                for (int i = 0; i < 20; i++) {
                    if (s1.length > i+1) {
                        if (s1[i+1].equals("")) {
                            classNames[i] = getString(R.string.Period) + " " + (i + 1);
                        } else {
                            classNames[i] = s1[i + 1].replace("*!", ",");
                        }
                    } else {
                        classNames[i] = getString(R.string.Period) + " " + (i + 1);
                    }
                }

                // Only the first visibleClasses names are offered, defaulting to 10. The value
                // must be at most 20, because the copy reads from the 20-slot classNames array.
                int visibleClasses = prefs.getInt("visibleClasses", 10);
                String[] filteredNames = new String[visibleClasses];
                for (int i = 0; i < visibleClasses; i++) {
                    filteredNames[i] = classNames[i];
                }

                AlertDialog.Builder classBuilder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                classBuilder.setTitle(getString(R.string.ImportAssignmentSelectClassText));
                // The listener gets the same array the dialog shows, so a tapped index maps back
                // to its name.
                classBuilder.setItems(filteredNames, new ClassSelectionListener(ImportAssignmentsCSVAuto.this, filteredNames));
                classBuilder.show();

            }
        });

        TextView stepOneLabel = new TextView(this);
        stepOneLabel.setText(getString(R.string.Step) + " 1: ");
        if (darkMode) {
            stepOneLabel.setTextColor(Color.rgb(235, 235, 235));
        } else {
            stepOneLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        stepOneLabel.setTextSize(15);

        stepOneRow.addView(stepOneLabel);
        stepOneRow.addView(selectClassButton);

        stepTwoRow =  new LinearLayout(this);
        stepTwoRow.setOrientation(LinearLayout.HORIZONTAL);
        stepTwoRow.setPadding(spacingFour, spacingFour, spacingFour, spacingFour);

        saveToButton = new TextView(this);
        saveToButton.setTextSize(15);
        saveToButton.setTextColor(Color.WHITE);
        saveToButton.setTypeface(null, Typeface.BOLD);
        saveToButton.setText(new StringBuilder(" ").append(getString(R.string.SaveTo).toUpperCase()).toString());
        saveToButton.setPadding(spacingFour, spacingFour, spacingFour, spacingFour);
        saveToButton.setBackgroundColor(Color.rgb(150, 150, 150));


        saveToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                // Confirmation dialog: Import goes to ImportAssignmentsConfirmListener and Cancel
                // to ImportCsvDialogListener, and both listeners are given this activity.
                confirmBuilder.setTitle(getString(R.string.ImportAssignmentAlertTitle) + " " + importTitle)
                        .setCancelable(true).setPositiveButton(getString(R.string.Import),
                        new ImportAssignmentsConfirmListener(ImportAssignmentsCSVAuto.this))
                        .setNegativeButton(getString(R.string.Cancel), new ImportCsvDialogListener(ImportAssignmentsCSVAuto.this));
                confirmBuilder.create().show();
            }
        });

        TextView stepTwoLabel = new TextView(this);
        stepTwoLabel.setText(getString(R.string.Step) + " 2: ");
        stepTwoLabel.setTextSize(15);
        if (darkMode) {
            stepTwoLabel.setTextColor(Color.rgb(235, 235, 235));
        } else {
            stepTwoLabel.setTextColor(Color.rgb(30, 30, 30));
        }

        stepTwoRow.addView(stepTwoLabel);
        stepTwoRow.addView(saveToButton);
        stepTwoRow.setVisibility(View.GONE);

        titleView = new TextView(this);
        titleView.setTextSize(17);
        titleView.setPadding(padding, padding, padding, 0);

        pointsView = new TextView(this);
        pointsView.setTextSize(17);
        pointsView.setPadding(padding, 0, padding, padding);

        categoryButton = new TextView(this);
        categoryButton.setTextSize(17);
        categoryButton.setPadding(padding, 0, padding, padding);
        categoryButton.setTextColor(getColor(R.color.UAColor));
        categoryButton.setText(getString(R.string.SelectCategory));
        // The category button starts hidden, like step two.
        categoryButton.setVisibility(View.GONE);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoriesString;

                // Example: year 3, period 2 and categoryId 5 give 30205, so the key read is
                // "w30205".
                int j = (currentYear * 10000 + (currentMarkingPeriod * 100) + categoryId);

                categoriesString = prefs.getString("w" + j,
                        " , ");
                // The stored string alternates fields, and category names sit at odd indices 1, 3,
                // 5 and so on. The loop covers (length - 2) / 2 of them, so "x,A,1,B,2,y" (six
                // fields) gives two entries, A and B. The default " , " splits into two fields and
                // yields no entries.
                String[] splitString = categoriesString.split(",");

                // Count the categories that are set
                int categoryCount = 0;
                // The first pass only counts, so the names array can be sized exactly. Entries
                // that are empty or equal to the NotSet string are left out, and the second pass
                // must apply the same tests so that k ends at categoryCount.
                for (int i = 0; i < (splitString.length-2)/2; i++) {
                    if (!splitString[(i*2)+1].equals("")) {
                        if (!splitString[(i*2)+1].equals(getString(R.string.NotSet))) {
                            categoryCount++;
                        }
                    }
                }

                String[] categoryNames = new String[categoryCount];

                int k = 0;
                for (int i = 0; i < (splitString.length-2)/2; i++) {
                    if (!splitString[(i*2)+1].equals("")) {
                        if (!splitString[(i*2)+1].equals(getString(R.string.NotSet))) {
                            categoryNames[k] = splitString[(i*2)+1];
                            k++;
                        }
                    }
                }
                AlertDialog.Builder categoryBuilder = new AlertDialog.Builder(ImportAssignmentsCSVAuto.this);
                categoryBuilder.setTitle(getString(R.string.SelectCategory));
                categoryBuilder.setItems(categoryNames, new AssignmentsCsvChoiceListener(ImportAssignmentsCSVAuto.this, categoryNames));
                categoryBuilder.show();

            }
        });

        if (darkMode) {
            titleView.setTextColor(Color.rgb(235,235,235));
            pointsView.setTextColor(Color.rgb(235,235,235));
        } else {
            titleView.setTextColor(Color.rgb(30,30,30));
            pointsView.setTextColor(Color.rgb(30,30,30));
        }


        LinearLayout containerCol = new LinearLayout(this);
        containerCol.setOrientation(LinearLayout.VERTICAL);
        // In landscape, the controls sit in a column a third of the screen wide and the table
        // fills a second column. In portrait, everything stacks under the toolbar.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                screenWidth / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerCol.setLayoutParams(columnParams);
        containerCol.setPadding(rightTableMargin, rightTableMargin, rightTableMargin, rightTableMargin);

        LinearLayout co2 = new LinearLayout(this);
        co2.setOrientation(LinearLayout.VERTICAL);
        co2.setPadding(rightTableMargin, rightTableMargin, rightTableMargin, rightTableMargin);

        LinearLayout containerRow = new LinearLayout(this);
        containerRow.setOrientation(LinearLayout.HORIZONTAL);

        containerRow.addView(containerCol);
        containerRow.addView(co2);


        if (screenWidth < screenHeight) {
            depLogLayout.addView(selectClassLabel);
            depLogLayout.addView(stepOneRow);
            depLogLayout.addView(stepTwoRow);
            depLogLayout.addView(titleView);
            depLogLayout.addView(pointsView);
            depLogLayout.addView(categoryButton);
            depLogLayout.addView(scrollView);

        } else {
            containerCol.addView(selectClassLabel);
            containerCol.addView(stepOneRow);
            containerCol.addView(stepTwoRow);
            containerCol.addView(titleView);
            containerCol.addView(pointsView);
            containerCol.addView(categoryButton);
            co2.addView(scrollView);

            depLogLayout.addView(containerRow);
        }

        setContentView(depLogLayout);
//</editor-fold>

        String[] rubricSlices = rubricText.split("\n");
        rubricTitle = rubricSlices[0];
        rubricPoints = rubricSlices[1];
        rowCount = rubricSlices.length -3;

        for (int c = 0; c < rowCount; c++) {
            // Each row line is comma-split and fields 1 to 4 fill the four columns, while field 0
            // is ignored. Fields missing from a shorter row are left empty.
            String[] rowSlices = rubricSlices[c+3].split(",");
            firstColumn[c] = rowSlices.length > 1 ? rowSlices[1] : "";
            secondColumn[c] = rowSlices.length > 2 ? rowSlices[2] : "";
            thirdColumn[c] = rowSlices.length > 3 ? rowSlices[3] : "";
            fourthColumn[c] = rowSlices.length > 4 ? rowSlices[4] : "";
        }

        // Minimum cell width: a scale of 2.0 gives 2 × 80 × 1.5 + 0.5, which truncates to 240 px.
        int columnWidth = (int) ((displayScale * 80) * density + 0.5);
        int paddedPadding = (int) (displayScale * 4);
        for (int r = 0 ; r < rowCount; r++) {
            rightRows[r] = new TableRow(this);
            leftRows[r] = new TableRow(this);
            for (int d = 0; d < 4; d++) {
                cellViews[r][d] = new TextView(this);
                if (darkMode) {
                    cellViews[r][d].setTextColor(Color.rgb(235,235,235));
                    cellViews[r][d].setBackgroundColor(Color.rgb(60, 60, 60));
                } else {
                    cellViews[r][d].setTextColor(Color.BLACK);
                    cellViews[r][d].setBackgroundColor(Color.WHITE);
                }
                cellViews[r][d].setMinWidth(columnWidth);

                cellViews[r][d].setTextSize(15);
                cellViews[r][d].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                cellViews[r][d].setPadding(paddedPadding, paddedPadding, paddedPadding, paddedPadding);
            }
        }

        // A single LayoutParams is shared by every cell. Its 2 px side margins account for the +4
        // in syncHeaderWidth.
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
        cellParams.setMargins(2,1,2,1);

        // The tables and their rows are cleared before rows and cells are added, since a view can
        // have only one parent.
        leftTable.removeAllViews();
        rightTable.removeAllViews();
        tableContainer.removeAllViews();

        for(int i= 0 ;i<rowCount; i++){
            leftRows[i].removeAllViews();
        }

        for(int i= 0 ;i<rowCount; i++){
            rightRows[i].removeAllViews();
        }

        // leftTable receives the row objects, but cells are added only to rightRows below.
        for (int d = 0; d < rowCount; d++) {
            leftTable.addView(leftRows[d], new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }

        // "*!" in the title is turned back into a comma, the same escape used for class names.
        titleView.setText(rubricTitle.replace("*!", ","));
        pointsView.setText(rubricPoints + " " + getString(R.string.Points));

        for (int d = 0; d < rowCount; d++) {
            cellViews[d][0].setText(firstColumn[d]);
            cellViews[d][1].setText(secondColumn[d]);
            cellViews[d][2].setText(thirdColumn[d]);
            cellViews[d][3].setText(fourthColumn[d]);

            rightRows[d].addView(cellViews[d][0], cellParams);
            rightRows[d].addView(cellViews[d][1], cellParams);
            rightRows[d].addView(cellViews[d][2], cellParams);
            rightRows[d].addView(cellViews[d][3], cellParams);

            rightTable.addView(rightRows[d], new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }

        // This runs before layout, so the header width is only 4 here until onWindowFocusChanged
        // applies the measured width.
        syncHeaderWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // By the time the window gains focus, the cells have been laid out, so the measured width
        // is applied.
        syncHeaderWidth();
    }

//<editor-fold desc="Menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes the screen, the same as the back button.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // No extra state is stored; after recreation, onCreate rebuilds everything from the intent
        // and preferences.
        super.onSaveInstanceState(savedInstanceState);
    }
//</editor-fold>
}
