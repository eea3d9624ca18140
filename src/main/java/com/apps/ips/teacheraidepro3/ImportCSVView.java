/*
 * Lets a user turn spreadsheet rows into student records. Rows come either pasted as tab-separated
 * text from the clipboard or handed over as comma-separated lines by another app. The rows go into
 * cellData and are shown as a grid of TextViews, and the user taps each column header to pick a
 * student category. A save step then checks the choices and offers a class list to import into.
 * Each load must set rowCount and columnCount and then call createTableViews, fillTables and
 * resizeHeaders in that order, because each step relies on the views the one before it built or
 * attached.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.ImportColumnListener;
import app.ui.listeners.ImportCSVViewDialogListener;
import app.ui.listeners.ImportCsvClickListener;
import app.ui.listeners.ImportTutorialListener;
import app.ui.listeners.ObservableHorizontalScrollView;
import app.ui.listeners.StudentSelectionCallback;

/**
 * Builds its whole screen in code instead of from a layout file. Its fields are public, which lets
 * the listener objects that receive this activity reach them.
 */
public class ImportCSVView extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;


    public boolean darkMode = false;
    /**
     * Five density-independent units converted to pixels in onCreate; with scale 2.0 it is 10 px.
     */
    public int paddingUnit;
    /**
     * screenWidthDp is the pixel width divided by scale; below 900 the screen stacks its parts
     * vertically, otherwise it uses two panes.
     */
    public int screenWidth, screenWidthDp;
    public int currentPeriod;
    public int currentYear;
    public int currentMP;
    public float scale;
    public double density;
    public String deviceType, market;

    public boolean noPeriodSelected;

    public String gender;
    public String column4Value;
    public String column5Value;
    public String column6Value;
    public String column7Value;
    public String column8Value;
    public String column9Value;
    public String column10Value;
    public String column11Value;
    public String column12Value;
    public String column13Value;
    public String column14Value;
    public String column15Value;

    /**
     * maxRows sizes the cells and rowNumbers arrays, while maxStudents sizes cellData and the row
     * arrays. Every load clamps rowCount to maxStudents and columnCount to maxCols, so all indexes
     * stay inside every array.
     */
    public int maxRows = 2000;
    public int maxCols = 40;
    public int maxStudents = 400;
    public int maxClassSize = 200;
    /**
     * Both arrays are indexed by category position as listed in the save handler: 0 first name, 1
     * last name, 2 ID, and so on up to 15. headerColumn holds the grid column that carries each
     * category.
     */
    public boolean[] headerPresent = new boolean[maxCols];
    public int[] headerColumn = new int[maxCols];
    public boolean allHeadersSelected = false;

    /**
     * cells holds the grid's TextViews, and cellData holds the raw text shown in them.
     */
    public TextView[][] cells = new TextView[maxRows][maxCols];
    public TextView rowNumbers[] = new TextView[maxRows];
    public TextView headerViews[] = new TextView[maxCols];
    public TextView loadDataButton;
    public TextView saveToButton;

    /**
     * The previous counts record how big the grid was before the latest load. createTableViews
     * uses them to build only the missing views, and fillTables uses them to detach views that are
     * still attached.
     */
    public int rowCount = 0;
    public int columnCount = 0;
    public int previousRowCount = 0;
    public int previousColumnCount = 0;

    public TextView spacer;
    public TextView youTubeTutorial;
    public TextView pasteDescription;
    public TextView selectionInfo;

    /**
     * The header strip and the data body scroll horizontally in separate views, so each one
     * mirrors the other's offset to keep the headers over their columns.
     */
    public ObservableHorizontalScrollView headerScrollView = null,
            bodyScrollView = null;

    public TableLayout rowNumberTable;
    public TableRow rowNumberRows[] = new TableRow[maxStudents];

    public TableLayout dataTable;
    public TableRow dataRows[] = new TableRow[maxStudents];

    public LinearLayout headerContainer;
    public LinearLayout loadStepLayout, saveStepLayout;
    public TableRow headerRow;

    /**
     * Cleared to empty strings before each clipboard load; after that it holds one tab-separated
     * field per cell.
     */
    public String[][] cellData = new String[maxStudents][maxCols];

    /**
     * Set from the intent extras. When fromAnotherApp is true, otherAppData holds comma-separated
     * lines that are loaded without a paste.
     */
    public boolean fromAnotherApp = false;
    public String otherAppData = "";

    /**
     * Tapping a header opens a picker of the categories that no column uses yet.
     */
    public View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // createTableViews sets each header's id to its column index, so this is the column
            // that was tapped.
            int headerSelection = v.getId();
            String[] importHeaderOptions = {
                    getString(R.string.importStudentFirstName),
                    getString(R.string.importStudentLastName),
                    getString(R.string.importStudentID),
                    getString(R.string.importStudentGender),
                    getString(R.string.importStudentCell),
                    getString(R.string.Address),
                    getString(R.string.importStudentEmail),
                    getString(R.string.importStudentAdvisor),
                    getString(R.string.importParent1Name),
                    getString(R.string.importParent1Phone1),
                    getString(R.string.importParent1Phone2),
                    getString(R.string.importParent1Email),
                    getString(R.string.importParent2Name),
                    getString(R.string.importParent2Phone1),
                    getString(R.string.importParent2Phone2),
                    getString(R.string.importParent2Email),
            };

            String importHeaderOptionsGet = getString(R.string.importIgnore);

            int k = 0, p = 0;

            // The item list always starts with the Ignore option; the rest are added as a
            // comma-joined string and split apart afterwards.
            importHeaderOptionsGet = importHeaderOptionsGet + ",";
            // cycle through headerViews to see if it is already present
            for (k = 0; k < importHeaderOptions.length; k++) {
                boolean isPresent = false;
                for (p = 0; p < columnCount; p++) {
                    if (headerViews[p].getText().toString()
                            .equals(importHeaderOptions[k])) {
                        isPresent = true;
                    }
                }

                if (!isPresent) {
                    importHeaderOptionsGet = importHeaderOptionsGet
                            + importHeaderOptions[k] + ",";
                }
            }

            // String.split drops trailing empty strings, so the final comma does not produce a
            // blank item.
            String[] importHeaderItems = importHeaderOptionsGet.split(",");

            AlertDialog.Builder importColumn = new AlertDialog.Builder(ImportCSVView.this);
            importColumn.setTitle(getString(R.string.Select));
            // The listener gets the column index together with the exact array shown, so a tapped
            // position maps to the filtered list rather than to the full category list.
            importColumn.setItems(importHeaderItems, new ImportColumnListener(ImportCSVView.this,
                    headerSelection, importHeaderItems));
            importColumn.show();
        }
    };

    /**
     * A long press marks the column as Ignore, with the same green used for any header that has a
     * category.
     */
    public View.OnLongClickListener headerLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int headerSelection = 0;

            headerSelection = v.getId();
            headerViews[headerSelection]
                    .setText(getString(R.string.importIgnore));
            headerViews[headerSelection]
                    .setBackgroundColor(Color.rgb(197, 226, 109));

            // Returning true consumes the long press, so the click listener does not also open the
            // picker.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        prefs = this.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The extras must include deviceType and market, because later code calls equals on both.
        Bundle bundle = this.getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        market = bundle.getString("market");
        darkMode = bundle.getBoolean("darkMode");
        fromAnotherApp = bundle.getBoolean("fromAnotherApp", false);
        otherAppData = bundle.getString("otherAppData");

        // The current year and marking period are used later to build the key for the stored class
        // names.
        currentYear = prefs.getInt("currentYear", 0);
        currentMP = prefs.getInt("currentMP", 0);

        prefs.getString("cloudService", "none");

        paddingUnit = (int)(5 * scale);

        // extra factor applied to the scaled cell dimensions
        density = 1.2;

        // The theme is set before any view is created so the widgets built below pick it up.
        if(darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // For example, 1080 px at scale 2.625 gives 411 dp, which selects the stacked layout.
        screenWidthDp = (int)(screenWidth / scale);

        // Phone-sized devices are locked to portrait.
        if(deviceType.equals("phone") || deviceType.equals("stablet")) {
            this.setRequestedOrientation(ActivityInfo.
                    SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both tables are black; the small cell margins set in fillTables let that black show
        // through as grid lines.
        rowNumberTable = new TableLayout(this);
        rowNumberTable.setBackgroundColor(Color.BLACK);

        dataTable = new TableLayout(this);
        dataTable.setBackgroundColor(Color.BLACK);

        LinearLayout viewEditText = new LinearLayout(this);
        viewEditText.setOrientation(LinearLayout.VERTICAL);
        viewEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        if(darkMode) {
            viewEditText.setBackgroundColor(Color.BLACK);
        } else {
            viewEditText.setBackgroundColor(Color.rgb(240, 240, 240));
        }

        /*** New Action Bar ***/
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode) {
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
        if(fromAnotherApp) {
            getSupportActionBar().setTitle(getString(R.string.TeacherAideRosterImport));
        } else {
            getSupportActionBar().setTitle(getString(R.string.TitleImportCSV));
        }

        toolbar.setElevation(10);
        viewEditText.addView(toolbar);

        // The light status bar flag switches the status bar icons to dark so they stay visible on
        // the light toolbar colour.
        if(!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout importMasterListTop = new LinearLayout(this);
        importMasterListTop.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout importMasterListLeft = new LinearLayout(this);
        importMasterListLeft.setOrientation(LinearLayout.VERTICAL);

        LinearLayout importMasterListRight = new LinearLayout(this);
        importMasterListRight.setOrientation(LinearLayout.HORIZONTAL);

        // The vertical scrollView wraps the row numbers and the horizontal body, while the header
        // scroller sits outside it. This keeps the headers visible while the rows scroll.
        final ScrollView scrollView = new ScrollView(this);
            scrollView.setScrollbarFadingEnabled(false);
            scrollView.setHorizontalFadingEdgeEnabled(false);

        headerScrollView = new ObservableHorizontalScrollView(this);
            headerScrollView.setScrollbarFadingEnabled(false);

        bodyScrollView = new ObservableHorizontalScrollView(this);
        bodyScrollView.setScrollbarFadingEnabled(false);

        headerScrollView.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView scrollView, int x, int y,
                                   int oldx, int oldy) {
                bodyScrollView.scrollTo(x, y);
            }
        });

        bodyScrollView.setScrollViewListener(new StudentSelectionCallback() {
            @Override
            public void onSelected(ObservableHorizontalScrollView scrollView, int x, int y,
                                   int oldx, int oldy) {
                headerScrollView.scrollTo(x, y);
            }
        });

        // The spacer fills the corner above the row-number column so the header row starts level
        // with the first data column. At scale 2 its width is (int)(21*2*1.2+0.5) = 50 px.
        spacer = new TextView(this);
            spacer.setWidth((int)(21 * scale*density + 0.5f));
            spacer.setHeight((int)(30 * scale*density + 0.5f));

            if(darkMode) {
                spacer.setBackgroundColor(Color.BLACK);
            } else {
                spacer.setBackgroundColor(Color.rgb(240, 240, 240));
            }
        headerRow = new TableRow(this);

        importMasterListTop.addView(spacer);
        importMasterListTop.addView(headerScrollView);
        headerScrollView.addView(headerContainer);
        bodyScrollView.addView(dataTable);

        importMasterListLeft.addView(bodyScrollView);
        importMasterListRight.addView(rowNumberTable);
        importMasterListRight.addView(importMasterListLeft);
        scrollView.addView(importMasterListRight);

        /*** youTubeTutorial ***/
        youTubeTutorial = new TextView(this);
        // Opens a video through ACTION_VIEW, so a browser or video app handles it.
        youTubeTutorial.setText(getString(R.string.YouTubeTutorial));
        youTubeTutorial.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        youTubeTutorial.setPadding(paddingUnit * 2, 0, paddingUnit * 2, 0);

        if(darkMode) {
            youTubeTutorial.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            youTubeTutorial.setTextColor(getColor(R.color.ToolBarColor));
        }
        youTubeTutorial.setGravity(Gravity.CENTER_HORIZONTAL);
        // This call replaces the padding set a few lines above, leaving only top padding.
        youTubeTutorial.setPadding(0, paddingUnit*3, 0, 0);
        youTubeTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent goToYouTube =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?" +
                                        "v=5hxUxRIqRrU"));

                startActivity(goToYouTube);

            }
        });

        /*** pasteDescription ***/
        pasteDescription = new TextView(this);
        pasteDescription.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit);
        if(darkMode) {
            pasteDescription.setTextColor(Color.rgb(200, 200, 200));
        } else {
            pasteDescription.setTextColor(Color.rgb(60, 60, 60));
        }

        // The Amazon market gets its own paste instructions.
        if(market.equals("Amazon")) {
            pasteDescription.setText(getString(R.string.PasteDataAmazonDescription));
        } else {
            pasteDescription.setText(getString(R.string.PasteDataDescription));
        }

        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            pasteDescription.setTextSize(15);
        } else {
            pasteDescription.setTextSize(16);
        }
        int padding = (int) (5 * scale);
        loadStepLayout = new LinearLayout(this);
        loadStepLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadStepLayout.setPadding(padding, padding, padding, padding);


        TextView stepOne = new TextView(this);
        stepOne.setText(getString(R.string.Step) + " 1: ");
        stepOne.setTextSize(15);

        loadDataButton = new TextView(this);
        loadDataButton.setTextSize(15);
        loadDataButton.setTextColor(Color.WHITE);
        loadDataButton.setTypeface(null, Typeface.BOLD);
        // The label is upper-cased and wrapped in spaces so the grey background extends past the
        // text.
        StringBuilder stringBuilderLoad = new StringBuilder();
        stringBuilderLoad.append(" ");
        stringBuilderLoad.append(getString(R.string.LoadData).toUpperCase());
        stringBuilderLoad.append(" ");
        loadDataButton.setText(stringBuilderLoad.toString());
        loadDataButton.setBackgroundColor(Color.rgb(150, 150, 150));
        loadDataButton.setPadding(padding, padding, padding, padding);

        // The first step reads the clipboard into cellData and shows it in the grid.
        loadDataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

    // * * * * * * * * * * * * * * * * * * Import CSV Data * * * * * * * * * * * * * * * * * * * * * *
                /*--- Import Student Data ---*/

                int j = 0, k = 0, y = 0, u = 0;
                int studentCount = 0;

                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);

                String clipText;
                // Without a clip, the else branch shows an alert that offers a tutorial instead.
                if(clipboard.hasPrimaryClip()) {

                    // Clear out previous cellData
                    for (k = 0; k < maxStudents; k++) {
                        for (j = 0; j < maxCols; j++) {
                            cellData[k][j] = "";
                        }
                    } // end resetting cellData

                    // Gets the clipboard as text.
                    ClipData cd = clipboard.getPrimaryClip();
                    // Only the first item of the clip is read.
                    ClipData.Item clipItem = cd.getItemAt(0);
                    // Non-text clips, such as a URI-only clip, are coerced to text.
                    clipText = clipItem.coerceToText(ImportCSVView.this).toString();
                    Log.e("TAPRO33", clipText);

                    // split on line breaks that are not inside quotes
                    String[] clipLines = clipText.split(
                            "\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");

                    // The lookahead in the split above accepts a newline only when an even number
                    // of quote characters follows it up to the end of the text. In a\t"b\nc"\td a
                    // single quote follows the inner newline, so that newline stays inside the
                    // quoted cell.
                    studentCount = clipLines.length;
                    // The column count comes from the first line alone; a first line with three
                    // tabs gives four columns, and extra fields on later lines are stored but not
                    // shown.
                    String[] firstLineFields = clipLines[0].split("\t");
                    int numberColumns = firstLineFields.length;

                    // The old counts are kept before the new counts are written, because
                    // createTableViews and fillTables rely on both sets.
                    previousRowCount = rowCount;
                    previousColumnCount = columnCount;
                    columnCount = Math.min(numberColumns, maxCols);
                    rowCount = Math.min(studentCount, maxStudents);

                    for (y = 0; y < rowCount; y++) {
                        Log.e("TAPRO33", "student " + y);
                        String[] lineFields = clipLines[y].split("\t");

                        // Lines shorter than columnCount leave their trailing cells as the empty
                        // strings from the reset.
                        for (u = 0; u < lineFields.length && u < maxCols; u++) {
                            cellData[y][u] = lineFields[u];
                            Log.e("TAPRO33", "student " + y + " data -" + cellData[y][u]);
                        }
                    }

                    // Once data is loaded, the screen switches from the paste instructions to the
                    // column-selection step.
                    pasteDescription.setVisibility(View.GONE);
                    selectionInfo.setVisibility(View.VISIBLE);
                    saveStepLayout.setVisibility(View.VISIBLE);

                    // createTableViews builds views for the new counts, fillTables attaches them
                    // and sets their text, and resizeHeaders aligns the header widths after
                    // layout.
                    createTableViews();
                    fillTables();
                    resizeHeaders();
                } else {
                    // no clipboard data
                    // error dialog tutorial
                    AlertDialog.Builder noClipboardData = new AlertDialog.Builder(ImportCSVView.this);
                    noClipboardData.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoClipboardDataMessage))
                            .setCancelable(true).setPositiveButton(getString(R.string.Tutorial), new ImportTutorialListener(ImportCSVView.this))
                            .setNegativeButton(getString(R.string.Dismiss), new ImportCSVViewDialogListener(ImportCSVView.this));
                    AlertDialog alert = noClipboardData.create();
                    alert.show();
                }
            }
        });

        selectionInfo = new TextView(this);
            selectionInfo.setText(getString(R.string.ImportInfoCSVSelection));

            if(darkMode) {
                selectionInfo.setTextColor(Color.rgb(240, 240, 240));
            } else {
                selectionInfo.setTextColor(Color.rgb(60, 60, 60));
            }


            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                selectionInfo.setTextSize(15);
            } else {
                selectionInfo.setTextSize(16);
            }


        loadStepLayout.addView(stepOne);
        loadStepLayout.addView(loadDataButton);

        // The save step stays hidden until data is loaded.
        saveStepLayout = new LinearLayout(this);
        saveStepLayout.setOrientation(LinearLayout.HORIZONTAL);
        saveStepLayout.setPadding(padding, padding, padding, padding);

        TextView stepTwo = new TextView(this);
        stepTwo.setText(getString(R.string.Step) + " 2: ");
        stepTwo.setTextSize(15);

        saveToButton = new TextView(this);
        saveToButton.setTextSize(15);
        saveToButton.setTextColor(Color.WHITE);
        saveToButton.setTypeface(null, Typeface.BOLD);
        StringBuilder stringBuilderSave = new StringBuilder();
        stringBuilderSave.append(" ");
        stringBuilderSave.append(getString(R.string.SaveTo).toUpperCase());
        saveToButton.setText(stringBuilderSave.toString());
        saveToButton.setBackgroundColor(Color.rgb(150, 150, 150));
        saveToButton.setPadding(padding, padding, padding, padding);

        // The second step checks the header choices and asks which class list should receive the
        // students.
        saveToButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

    // * * * * * * * * * * * * * * * * * * Import CSV Data * * * * * * * * * * * * * * * * * * * * * *
                /*--- Import Student Data ---*/

                int i = 0, k = 0;
                // Columns whose header reads Ignore are skipped when categories are recorded.
                String headerColumnMatchOption = getString(R.string.importIgnore);
                // Entry i+1 here matches headerPresent[i]. For example, Last Name at index 2 sets
                // headerPresent[1].
                String[] headerOptionsDefault = {
                        getString(R.string.importIgnore),
                        getString(R.string.importStudentFirstName),
                        getString(R.string.importStudentLastName),
                        getString(R.string.importStudentID),
                        getString(R.string.importStudentGender),
                        getString(R.string.importStudentCell),
                        getString(R.string.Address),
                        getString(R.string.importStudentEmail),
                        getString(R.string.importStudentAdvisor),
                        getString(R.string.importParent1Name),
                        getString(R.string.importParent1Phone1),
                        getString(R.string.importParent1Phone2),
                        getString(R.string.importParent1Email),
                        getString(R.string.importParent2Name),
                        getString(R.string.importParent2Phone1),
                        getString(R.string.importParent2Phone2),
                        getString(R.string.importParent2Email),
                };

                // Only the presence flags are cleared; headerColumn entries matter only where the
                // matching flag is true.
                for (k = 0; k < 29; k++) {
                    headerPresent[k] = false;
                }

                // The check starts as true and fails on any column whose header text is empty,
                // which means only the hint is showing.
                allHeadersSelected = true;
                // every column needs a category; record which categories are used
                for (k = 0; k < columnCount; k++) {
                    if (headerViews[k].getText().toString().equals("")) {
                        allHeadersSelected = false;
                    } else if (!headerViews[k].getText().toString()
                            .equals(headerColumnMatchOption)) {
                        for (i = 0; i < 16; i++) {
                            if (headerViews[k].getText().toString()
                                    .equals(headerOptionsDefault[i + 1])) {
                                headerPresent[i] = true;
                                headerColumn[i] = k;
                            }
                        }
                    }
                }

                if (allHeadersSelected) {
                    // At least one of first name, last name or ID must be assigned.
                    if (!headerPresent[0] && !headerPresent[1] && !headerPresent[2]) {
                        showAlert(getString(R.string.Alert), getString(R.string.NameOrIDMustBePresent));
                        return;

                    }

                    // Option to add students to period or all students
                    String[] spareClasses_NO;
                    // The number of classes offered comes from the stored visible-class count,
                    // which defaults to 10.
                    int spareClasses = prefs.getInt("visibleClasses", 10);

                    // More than 200 rows (maxClassSize) allows only the master list, with no class
                    // options.
                    if(rowCount > 200) {
                        spareClasses_NO = new String[1];
                        spareClasses_NO[0] = getString(R.string.MasterListOnly);
                    } else {
                        spareClasses_NO = new String[spareClasses + 1];
                        spareClasses_NO[0] = getString(R.string.MasterListOnly);
                        // The key joins year and marking period; year 3 and marking period 2 give
                        // "cn302". Entry n+1 of the split list names class n+1, and entry 0 is not
                        // used as a class.
                        String[] tempClName = prefs.getString("cn" + (currentYear*100 + currentMP),
                                " ,,,,,,,,,,,,,,,,,,, ").split(",");
                        int n = 0;
                        for(n = 0; n < spareClasses; n++) {
                            // A class whose name is missing or empty is listed as "Period" plus
                            // its number.
                            if(tempClName.length > n + 1) {
                                if((tempClName[n + 1]).equals("")) {
                                    spareClasses_NO[n + 1] =
                                            getString(R.string.Period) + " " + (n + 1);
                                } else {
                                    spareClasses_NO[n + 1] =
                                            tempClName[n + 1].replace("*!", ",");
                                }
                            }else {
                                spareClasses_NO[n + 1] = getString(R.string.Period) + " "
                                        + (n + 1);
                            }
                        }
                    }

                    // Item 0 of the dialog is the master list and item n is class n; the click
                    // listener receives this activity.
                    noPeriodSelected = false;
                    AlertDialog.Builder importCSV = new AlertDialog.Builder(ImportCSVView.this);
                    importCSV.setTitle(getString(R.string.ImportAddOnStudents)).setItems(spareClasses_NO, new ImportCsvClickListener(ImportCSVView.this));
                    importCSV.show();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.importSelectAllHeaders));
                }
            }
        });
        saveStepLayout.addView(stepTwo);
        saveStepLayout.addView(saveToButton);
        saveStepLayout.setVisibility(View.GONE);

        selectionInfo.setVisibility(View.GONE);

        // Dynamic Distribution Layout
        int dynamicPadding = (int)(4 * scale);
        ScrollView leftLayoutScroll = new ScrollView(this);
            leftLayoutScroll.setScrollbarFadingEnabled(false);

        LinearLayout leftDynamicLayout = new LinearLayout(this);
            leftDynamicLayout.setOrientation(LinearLayout.VERTICAL);
            // The left pane takes two fifths of the screen width in pixels, and the right pane
            // gets the rest.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    2 * screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftDynamicLayout.setLayoutParams(leftParams);
            leftDynamicLayout.setPadding(dynamicPadding, dynamicPadding, dynamicPadding, dynamicPadding);

        LinearLayout rightDynamicLayout = new LinearLayout(this);
            rightDynamicLayout.setOrientation(LinearLayout.VERTICAL);
            rightDynamicLayout.setPadding(dynamicPadding, dynamicPadding, dynamicPadding, dynamicPadding);

        LinearLayout dynamicLayoutContainer = new LinearLayout(this);
            dynamicLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);

        leftLayoutScroll.addView(leftDynamicLayout);

        dynamicLayoutContainer.addView(leftLayoutScroll);
        dynamicLayoutContainer.addView(rightDynamicLayout);

        // Each view is added to exactly one parent in either branch, because a view can have only
        // one parent.
        if(screenWidthDp < 900) {
            viewEditText.addView(youTubeTutorial);
            viewEditText.addView(pasteDescription);
            viewEditText.addView(loadStepLayout);
            viewEditText.addView(selectionInfo);
            viewEditText.addView(saveStepLayout);
            viewEditText.addView(importMasterListTop);
            viewEditText.addView(scrollView);
        } else {
            leftDynamicLayout.addView(youTubeTutorial);
            leftDynamicLayout.addView(pasteDescription);
            leftDynamicLayout.addView(loadStepLayout);
            leftDynamicLayout.addView(selectionInfo);
            leftDynamicLayout.addView(saveStepLayout);
            rightDynamicLayout.addView(importMasterListTop);

            rightDynamicLayout.addView(scrollView);
            viewEditText.addView(dynamicLayoutContainer);
        }

        // *********************************************************************
        if (savedInstanceState != null) { // restore the data after a configuration change
            // These keys match the ones written in onSaveInstanceState.
            rowCount = savedInstanceState.getInt("studentNumber");
            columnCount = savedInstanceState.getInt("columnNumber");


            // The step-two controls are shown only when the saved grid has both rows and columns.
            if (rowCount > 0 && columnCount > 0) {
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                saveStepLayout.setVisibility(View.VISIBLE);
            }

            // Restore variables
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    // The key is built by string concatenation, not addition; i=2 and j=3 give
                    // "data2000" + "3" = "data20003".
                    cellData[i][j] = savedInstanceState.getString("data" + (i * 1000) + j);
                }
            }


            // fromAnotherApp comes from the intent again, so a recreated screen keeps the paste
            // step hidden for shared data.
            if(fromAnotherApp) {
                youTubeTutorial.setVisibility(View.GONE);
                loadStepLayout.setVisibility(View.GONE);
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                saveStepLayout.setVisibility(View.VISIBLE);
            } else {
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                saveStepLayout.setVisibility(View.VISIBLE);
            }

            // In a new instance the previous counts are 0, so createTableViews builds every row,
            // column and header view.
            createTableViews();
            fillTables();

            // Header text is restored after createTableViews, because that method made new header
            // views with empty text.
            for (int i = 0; i < columnCount; i++) {
                String columnHeaderText = savedInstanceState.getString("columnHeader" + i);
                headerViews[i].setText(columnHeaderText);
                // Any real choice, Ignore included, gets the green background; an empty header
                // keeps the red from createTableViews.
                if(!columnHeaderText.equals("") &&
                        !columnHeaderText.equals(getString(R.string.selectImportCategory))) {
                    headerViews[i].setBackgroundColor(Color.rgb(197, 226, 109));
                }
            }

            resizeHeaders();

        } else {
            /**************************************************************************
             * Handling data sharing from other apps
             **************************************************************************/

            if(fromAnotherApp) {

                // split into String[] by line break
                String[] line_By_Line = otherAppData.split("\n");

                // Store in proper format so can process
                previousRowCount = rowCount;
                previousColumnCount = columnCount;
                // For example, the line "id,Ann,Lee,end" splits into four fields, so columnCount
                // is 4-2 = 2 and the cells get Ann and Lee.
                rowCount = Math.min(line_By_Line.length, maxStudents);
                // the first and the last field of each line are not imported
                columnCount = Math.min(line_By_Line[0].split(",").length-2, maxCols);

                // Each line uses its own field count; the j <= maxCols bound keeps j-1 below 40.
                for(int i = 0; i < rowCount; i++) {
                    String[] lineFields = line_By_Line[i].split(",");

                    // starting with index 1 and ending with index length - 2
                    for(int j = 1; j < lineFields.length - 1 && j <= maxCols; j++) {
                        cellData[i][j - 1] = lineFields[j];
                    }
                }

                // Shared data arrives with the intent, so the tutorial, paste text and load step
                // are hidden.
                youTubeTutorial.setVisibility(View.GONE);
                loadStepLayout.setVisibility(View.GONE);
                pasteDescription.setVisibility(View.GONE);
                selectionInfo.setVisibility(View.VISIBLE);
                saveStepLayout.setVisibility(View.VISIBLE);

                createTableViews();
                fillTables();
                resizeHeaders();
            } else {
                // With both counts at 0, no branch in createTableViews runs, and the tables stay
                // empty until a paste.
                createTableViews();
            }
        }

        // set the main content
        setContentView(viewEditText);
    }

    /**
     * Creates the TextViews and TableRows the new counts need but attaches none of them;
     * fillTables does the attaching.
     */
    public void createTableViews() {
        int p = 0;
        int q = 0;
        int u = 0;

        final int cellWidth = 80;
        final int cellHeight = 45;
        final int labelWidth = 20;

        // At scale 2 a cell is (int)(80*2*1.2+0.5) = 192 px wide and 108 px high, and a row label
        // is 48 px wide.
        int newCellWidthScaled = (int) (cellWidth * scale * density + 0.5f);
        int newCellHeightScaled = (int) (cellHeight * scale * density + 0.5f);
        int newLabelWidthScaled = (int) (labelWidth * scale * density + 0.5f);


        // set header cell attributes
        if (columnCount > previousColumnCount) {
            for (q = 0; q < columnCount; q++) {
                headerViews[q] = new TextView(this);
                headerViews[q].setBackgroundColor(Color.WHITE);
                headerViews[q].setTextColor(Color.BLACK);
                headerViews[q].setHeight(newCellHeightScaled);
                headerViews[q].setGravity(Gravity.CENTER);
                headerViews[q].setHint(getString(R.string.selectImportCategory));
                headerViews[q].setTypeface(null, Typeface.BOLD);
                headerViews[q]
                        .setBackgroundColor(Color.rgb(248, 120, 120));
                headerViews[q].setTextColor(Color.BLACK);
                headerViews[q].setHintTextColor(Color.BLACK);

                // the id is the column index
                headerViews[q].setId(q);

                // set the click listeners
                headerViews[q].setOnClickListener(headerClickListener);

                headerViews[q]
                        .setOnLongClickListener(headerLongClickListener);

            }
        }

        // set the row labels
        if (rowCount > previousRowCount) {
            for (q = previousRowCount; q < rowCount; q++) {
                rowNumbers[q] = new TextView(this);
                rowNumbers[q].setTextColor(Color.BLACK);
                rowNumbers[q].setBackgroundColor(Color.WHITE);
                rowNumbers[q].setWidth(newLabelWidthScaled);
                rowNumbers[q].setText(Integer.toString(q + 1));
                rowNumbers[q].setTypeface(null, Typeface.BOLD);
                rowNumbers[q].setGravity(Gravity.CENTER);

                rowNumberRows[q] = new TableRow(this);
            }
        }

        // Set the default cell text and attributes
        if (rowCount > previousRowCount) {
            for (q = previousRowCount; q < rowCount; q++) {
                dataRows[q] = new TableRow(this);
                for (u = 0; u < columnCount; u++) {
                    cells[q][u] = new TextView(this);
                    cells[q][u].setTextColor(Color.BLACK);
                    cells[q][u].setBackgroundColor(Color.rgb(153, 204, 255));
                    // Reset each cell's size and white space
                    cells[q][u].setMinWidth(newCellWidthScaled);
                    cells[q][u].setGravity(Gravity.CENTER);
                }
            }
        }

        // Add the cells of the new columns
        if (columnCount > previousColumnCount) {
            for (p = 0; p < rowCount; p++) {
                dataRows[p].removeAllViews();
                dataRows[p] = new TableRow(this);
                for (u = previousColumnCount; u < columnCount; u++) {
                    cells[p][u] = new TextView(this);
                    cells[p][u].setTextColor(Color.BLACK);
                    cells[p][u].setBackgroundColor(Color.rgb(153, 204, 255));
                    // Reset each cell's size and white space
                    cells[p][u].setMinWidth(newCellWidthScaled);
                    cells[p][u].setGravity(Gravity.CENTER);
                }
            }
        }
    }


    /**
     * Detaches every view from its row or table, then re-adds them in order. An Android view can
     * have only one parent, and adding one that is still attached throws IllegalStateException.
     */
    public void fillTables() {
        int i = 0;
        int k = 0;

        TableRow.LayoutParams dataCellParticulars = new TableRow.LayoutParams();
        // The margins are in raw pixels; they leave gaps where the black table background shows as
        // grid lines.
        dataCellParticulars.setMargins(2, 1, 2, 1);


        rowNumberTable.removeAllViews();
        headerRow.removeAllViews();
        dataTable.removeAllViews();
        headerContainer.removeAllViews();
        // Only rows below the previous count were attached by the last fill, so emptying them
        // frees their labels and cells.
        for (k = 0; k < previousRowCount; k++) {
            rowNumberRows[k].removeAllViews();
        }
        for (k = 0; k < previousRowCount; k++) {
            dataRows[k].removeAllViews();
        }

        // The row arrays must already hold views for rowCount rows, which is why createTableViews
        // runs first.
        for (i = 0; i < rowCount; i++) {
            rowNumberRows[i].addView(rowNumbers[i], dataCellParticulars);
            rowNumberTable.addView(rowNumberRows[i],
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
        }

        for (i = 0; i < columnCount; i++) {
            headerRow.addView(headerViews[i], dataCellParticulars);
        }

        // The header row sits in the horizontally scrolling header strip, separate from the data
        // table.
        headerContainer.addView(headerRow);

        for (int p = 0; p < rowCount; p++) {
            for (int q = 0; q < columnCount; q++) {
                // Cells that were never written, such as those from a restore or from short shared
                // lines, are still null.
                if(cellData[p][q] == null) {
                    // avoid null pointer
                    cellData[p][q] = "";
                }

                cells[p][q].setText(cellData[p][q]);
                dataRows[p].addView(cells[p][q], dataCellParticulars);
            }
            dataTable.addView(dataRows[p],
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));

        }
    }


    /**
     * The header strip is a separate layout from the data table, so column widths do not line up
     * on their own; this copies each first-row cell's width to its header.
     */
    public void resizeHeaders() {

        // Fix Header Width so it matches cellData width
        final Handler handler = new Handler();

        final Runnable resizeHeader = new Runnable() {
            @Override
            public void run() {
                // set each headerView width to the width of the first row's cell
                for (int q = 0; q < columnCount; q++) {
                    headerViews[q].setWidth(cells[0][q].getWidth());
                }
            }
        };

        // getWidth returns 0 until layout has run, so the copy is delayed 250 ms. The Handler is
        // created on the UI thread and posts to that thread's looper.
        handler.postDelayed(resizeHeader, 250);
    }

    /**
     * Shows a message dialog whose only button closes it.
     */
    public void showAlert(String title, String message) {

        AlertDialog.Builder alertBox = new AlertDialog.Builder(ImportCSVView.this);
        alertBox.setTitle(title);
        alertBox.setMessage(message);

        alertBox.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ok, do nothing
            }
        });

        alertBox.show();
    }

    /**
     * Inflates a menu resource so the toolbar shows only the back arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's back arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("studentNumber", rowCount);
        savedInstanceState.putInt("columnNumber", columnCount);

        /*--- Access Header columnHeaders ---*/
        for (int i = 0; i < columnCount; i++) {
            // An empty string is saved when only the hint is showing, and onCreate reads that back
            // as an unassigned column.
            String columnHeaderText = headerViews[i].getText().toString();
            savedInstanceState.putString(
                    "columnHeader" + i, columnHeaderText);
        }

        /*--- Save cell data ---*/
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                savedInstanceState
                        .putString("data" + (i * 1000) + j, cellData[i][j]);
            }
        }

    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        resizeHeaders();
    }
}
