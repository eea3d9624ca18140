/*
 * Builds an interactive seating chart for one class from comma-separated lists kept in
 * SharedPreferences, where seats can be dragged, tapped and multi-selected and their positions
 * written back. onCreate reads the roster, attendance, assignments and note presets into parallel
 * arrays indexed by student and column, builds one view per student, then runs createSeats,
 * addSeats, placeSeats and refreshChart in that order; switching charts repeats that sequence
 * after saveChartState and removeAllViews. The mode string ("Attendance", "Grades" or "Notes") and
 * the selected column decide what the seat labels, the seat tap menus and the selection action
 * mode offer, and each choice goes to a listener object attached to its menu or dialog. Positions
 * are stored in large-icon dp units and converted with scale, plus a factor of 1.5 for small
 * icons. Positions are saved on back, on the toolbar arrow, before a chart switch and before the
 * PDF export, which renders the chart bitmap in an off-screen WebView.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment5;
import app.ui.listeners.DecimalSeparatorWatcher;
import app.ui.listeners.EmptySeatingChartListener;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.HideKeyboardListener;
import app.ui.listeners.MutualCheckboxListener;
import app.ui.listeners.NotesSaveListener;
import app.ui.listeners.PdfExportPictureListener3;
import app.ui.listeners.SeatingChartAttendanceListener;
import app.ui.listeners.SeatingChartCancelListener;
import app.ui.listeners.SeatingChartCancelListener2;
import app.ui.listeners.SeatingChartChangeListener;
import app.ui.listeners.SeatingChartCheckboxListener;
import app.ui.listeners.SeatingChartClickListener;
import app.ui.listeners.SeatingChartKeyboardDismissListener;
import app.ui.listeners.SeatingChartKeyboardHideListener2;
import app.ui.listeners.SeatingChartMenuListener;
import app.ui.listeners.SeatingChartMenuListener2;
import app.ui.listeners.SeatingChartNameListener;
import app.ui.listeners.SeatingChartPhotoSaveListener;
import app.ui.listeners.SeatingChartSaveListener;
import app.ui.listeners.SeatingChartSaveListener2;
import app.ui.listeners.SeatingChartShuffleListener;
import app.ui.listeners.SeatingChartTabListener;
import app.ui.listeners.SeatingChartToggleListener;
import app.ui.listeners.SeatingMenuListener;
import app.ui.listeners.SeatingNotesSaveListener;
import app.ui.listeners.SeatingNotesSaveListener2;
import app.ui.listeners.SeatingStatusClickListener;
import app.ui.listeners.SeatingTemplateListener;
import app.util.TextBuilders;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 * Seating chart of one class: two charts per class, seats dragged or shuffled, attendance, grades
 * and notes taken on the seats, and the chart exported to PDF.
 */
public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener {

    // Marks the handler DatePickerFragment5 hands the picked date to.
    public interface DateSetHandler {
    }

    // Global Vars
    public String deviceType, market, mode, selectedNoteTag = "";
    /**
     * Counts and selections shared by the methods below: studentCount, attendanceColumnCount and
     * assignmentColumnCount bound the valid indexes into the arrays, and each selected-column
     * field is -1 when its count is 0, so the reads through them check the count first.
     * maxStudents is read by the field initializers that follow, so changing it later does not
     * resize those arrays. paddingUnit is 5 dp in pixels and is the base for every padding and
     * gap.
     */
    public int currentYear, currentTerm, currentClass, classKey, maxStudents = 200, studentCount, paddingUnit,
            screenWidth, seatWidth, seatHeight, innerTileWidth, innerTileHeight, templateType, chartNumber = 1,
            filledSeats, attendanceColumnCount, selectedAttendanceColumn, assignmentColumnCount,
            selectedAssignmentColumn, selectedCount, dragOffsetX, dragOffsetY;
    /**
     * scale converts dp to pixels, so a value of 2 turns 75 dp into 150 px; touchDownX and
     * touchDownY keep the raw screen point of the last ACTION_DOWN so ACTION_UP can tell a tap
     * from a drag.
     */
    public float scale, touchDownX, touchDownY;
    /**
     * seatsLocked turns off dragging in onTouch but still lets taps open menus; showPhotos is
     * toggled from the options menu and persisted under the key showPhotos.
     */
    public boolean darkMode, useLargeIcons, seatsLocked, showPhotos, docsInstalled;

    // Prefs
    public SharedPreferences preferences;
    /**
     * One editor is shared by every write in this activity, and each writer calls commit, which
     * stores synchronously before returning.
     */
    public SharedPreferences.Editor preferencesEditor;

    // Class data
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public String[] studentStatuses = new String[maxStudents];
    /**
     * Set to the identity order in onCreate, so student i sits at index i.
     */
    public int[] studentIndexes = new int[maxStudents];
    /**
     * One flag per student for the selection action mode; selectedCount must equal the number of
     * true entries, which showSeatMenu and clearHighlights keep in step.
     */
    public boolean[] selectedStudents = new boolean[maxStudents];
    /**
     * Per-column arrays hold 200 entries, and the new-date check in the column menu keeps
     * attendanceColumnCount below that.
     */
    public long[] dates = new long[200];
    public String[] dateNotes = new String[200];
    /**
     * Indexed [student][column]: the student index matches firstNames, and the column index
     * matches dates for attendance or assignmentTitles for scores and comments.
     */
    public String[][] attendanceMarks = new String[maxStudents][200];
    public String[][] attendanceNotes = new String[maxStudents][200];
    /**
     * Twelve attendance symbols and labels paired by index; menus built from the labels use the
     * label index as item id or list position, and their listeners are handed defaultMarks, so
     * both arrays must keep the same order.
     */
    public String[] defaultMarks = new String[12];
    public String[] attendanceLabels = new String[12];
    public String[] assignmentTitles = new String[200];
    public String[][] assignmentScores = new String[maxStudents][200];
    public String[][] comments = new String[maxStudents][200];
    /**
     * Ten quick-note slots each; empty strings are unused slots that showSelectionDialog leaves
     * out of its lists.
     */
    public String[] positiveNotePresets = new String[10];
    public String[] improvementNotePresets = new String[10];
    /**
     * Titles for chart 1 and chart 2, indexed by chartNumber - 1; the PDF export builds its file
     * name from the current one.
     */
    public String[] chartNames = new String[2];

    // UI
    public ScrollView outerLayout;
    public HorizontalScrollView innerLayout;
    public RelativeLayout seatingLayout;
    public TextView chartLabel, modeLabel, columnLabel;
    /**
     * Seat views for every student, built once in onCreate; only active students are attached to
     * seatingLayout, but labels and colors are still updated for all of them.
     */
    public LinearLayout[] studentViews = new LinearLayout[maxStudents];
    public ImageView[] seatPhotos = new ImageView[maxStudents];
    public TextView[] seatLabelsTop = new TextView[maxStudents];
    public TextView[] seatLabelsMiddle = new TextView[maxStudents];
    public TextView[] seatLabelsBottom = new TextView[maxStudents];
    /**
     * Grey tiles of the current template, made anew by each createSeats call and attached by
     * addSeats; filledSeats says how many entries are valid.
     */
    public LinearLayout[] templateSeats = new LinearLayout[200];
    /**
     * Default grid position of each student in pixels, recomputed by createSeats and used when no
     * template fits and no saved position exists.
     */
    public int[][] seatPositions = new int[maxStudents][2];
    /**
     * Template tile positions in pixels; placeSeats seats student i on tile i when the template
     * has at least one tile per student.
     */
    public int[][] alternatePositions = new int[200][2];
    /**
     * Non-null only while the selection action mode is open; showSeatMenu checks it to turn a tap
     * from opening a menu into toggling the selection.
     */
    public ActionMode actionMode = null;

    /**
     * Reads everything up front and calls setContentView last, so all arrays are filled before the
     * first refreshChart. The extras must carry deviceType and mode, since both are dereferenced
     * here and in the mode checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved Prefs
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Get passed info
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentMP");
        currentClass = extras.getInt("currentPeriod");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        mode = extras.getString("mode");
        // Packs year, term and class into one key used in every per-class preference name; year 3,
        // term 1 and class 4 give 30104, and keys stay distinct while term and class are below
        // 100.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;

        // Determine theme
        if (darkMode) {
            // The theme is chosen before any view is built, so every view created below with this
            // context picks up its colors.
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Phones default to small icons and other devices to large ones until the user saves a
        // choice.
        if (deviceType.equals("phone")) {
            useLargeIcons = preferences.getBoolean("useLargeIcons", false);
        } else {
            useLargeIcons = preferences.getBoolean("useLargeIcons", true);
        }
        seatsLocked = preferences.getBoolean("seatsLocked", false);
        showPhotos = preferences.getBoolean("showPhotos", true);
        // 0 means no template; chart 1 reads this key and chart 2 the key ending in Two, as the
        // chart switch below does.
        templateType = preferences.getInt("seatingChartTemplateInt" + classKey, 0);

        // Class name and the two chart names
        String[] classNames = TextBuilders.getSplitString("cn", currentYear * 100 + currentTerm, preferences, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        String className = getString(R.string.Period) + " " + (currentClass + 1);
        // Stored lists begin and end with a padding entry, so class c sits at index c + 1; a short
        // list or empty entry keeps the generic period name, and "*!" is turned back into a comma
        // because commas separate the stored entries.
        if (classNames.length > currentClass + 1 && !classNames[currentClass + 1].equals("")) {
            className = classNames[currentClass + 1].replace("*!", ",");
        }
        chartNames[0] = className + " " + getString(R.string.SeatingChartTitle) + " 1";
        chartNames[1] = className + " " + getString(R.string.SeatingChartTitle) + " 2";

        // Students: " ,first,last,id,status,…, "
        String[] roster = TextBuilders.getSplitString("classStudentNames", classKey, preferences, " , ", ",");
        // Four entries per student between the two padding parts: " ,A,B,7,active, " splits into
        // six parts, giving (6 - 2) / 4 = 1 student.
        studentCount = (roster.length - 2) / 4;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = roster[i * 4 + 1];
            lastNames[i] = roster[i * 4 + 2];
            studentIds[i] = roster[i * 4 + 3];
            studentStatuses[i] = roster[i * 4 + 4];
            studentIndexes[i] = i;
        }

        // Attendance symbols and labels
        String[] symbols = preferences.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] labels = preferences.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        for (int i = 0; i < 12; i++) {
            // Entry 0 is padding, so slot i comes from index i + 1; a short list leaves the
            // remaining slots as empty strings, which the seat menu skips.
            defaultMarks[i] = symbols.length > i + 1 ? symbols[i + 1] : "";
            attendanceLabels[i] = labels.length > i + 1 ? labels[i + 1] : "";
        }

        // Quick notes
        String[] positiveNotes = preferences.getString("positiveNotes", getString(R.string.DefaultPositiveNotes)).split(",");
        String[] negativeNotes = preferences.getString("negativeNotes", getString(R.string.DefaultNegativeNotes)).split(",");
        for (int i = 0; i < 10; i++) {
            positiveNotePresets[i] = positiveNotes.length > i + 1 ? positiveNotes[i + 1] : "";
            improvementNotePresets[i] = negativeNotes.length > i + 1 ? negativeNotes[i + 1] : "";
        }

        // Dates, class notes, attendance and attendance comments
        String[] dateParts = preferences.getString("date" + classKey, " , ").split(",");
        String[] noteParts = preferences.getString("classNotes" + classKey, " , ").split(",");
        // Number of attendance columns; the default " , " splits into just the two padding parts,
        // so the count is 0.
        attendanceColumnCount = dateParts.length - 2;
        // The newest column is selected by default; with no columns this is -1.
        selectedAttendanceColumn = attendanceColumnCount - 1;
        for (int j = 0; j < attendanceColumnCount; j++) {
            // Dates with a decimal point are stored in seconds, others in milliseconds.
            if (dateParts[j + 1].contains(".")) {
                // A value with a decimal point is read as seconds, so 1.5 becomes 1500 ms; any
                // other value is taken as milliseconds directly.
                dates[j] = (long) (Double.parseDouble(dateParts[j + 1]) * 1000);
            } else {
                dates[j] = Long.parseLong(dateParts[j + 1]);
            }
            // length > j + 2 means index j + 1 is a real entry and not the trailing padding, so a
            // note list shorter than the dates gives empty notes instead of the padding or an
            // out-of-range index.
            dateNotes[j] = noteParts.length > j + 2 ? noteParts[j + 1] : "";
        }

        // Assignment titles
        String[] titleParts = preferences.getString("title" + classKey, " , ").split(",");
        // Titles use the same padded format; "*!" is restored to a comma for the menus and labels.
        assignmentColumnCount = titleParts.length - 2;
        selectedAssignmentColumn = assignmentColumnCount - 1;
        for (int j = 0; j < assignmentColumnCount; j++) {
            assignmentTitles[j] = titleParts[j + 1].replace("*!", ",");
        }

        for (int i = 0; i < studentCount; i++) {
            // A student's records are keyed by class key plus first name, last name and id joined
            // without separators, so a renamed student reads from different keys.
            String student = firstNames[i] + lastNames[i] + studentIds[i];
            String[] marks = preferences.getString("attendance" + classKey + student, " , ").split(",");
            String[] markComments = preferences.getString("attendanceCom" + classKey + student, " , ").split(",");
            for (int j = 0; j < attendanceColumnCount; j++) {
                // Missing attendance entries default to "E" while missing scores and comments
                // default to empty strings; the same length > j + 2 check keeps the trailing
                // padding out.
                attendanceMarks[i][j] = marks.length > j + 2 ? marks[j + 1] : "E";
                attendanceNotes[i][j] = markComments.length > j + 2 ? markComments[j + 1] : "";
            }
            String[] scores = preferences.getString("as" + classKey + student, " , ").split(",");
            String[] scoreComments = preferences.getString("assignmentCom" + classKey + student, " , ").split(",");
            for (int j = 0; j < assignmentColumnCount; j++) {
                assignmentScores[i][j] = scores.length > j + 2 ? scores[j + 1] : "";
                comments[i][j] = scoreComments.length > j + 2 ? scoreComments[j + 1] : "";
            }
        }

        // Determine layout sizing
        paddingUnit = (int) (5 * scale);
        int gridWidth;
        int defaultTextSize;
        // Large seats are 75 x 90 dp on a 1366 dp canvas and small ones 50 x 60 dp on 910 dp, a
        // ratio of 1.5 that matches the divisor used when stored coordinates are read for small
        // icons.
        if (useLargeIcons) {
            seatWidth = (int) (75 * scale);
            seatHeight = (int) (90 * scale);
            gridWidth = (int) (1366 * scale);
            defaultTextSize = 16;
        } else {
            seatWidth = (int) (50 * scale);
            seatHeight = (int) (60 * scale);
            gridWidth = (int) (910 * scale);
            defaultTextSize = 13;
        }
        // Template tiles are 6 px smaller than a seat; placeSeats shifts template seats by -3 px,
        // so over a tile at x = 100 the seat starts at 97 and overhangs the tile by 3 px on each
        // side.
        innerTileWidth = seatWidth - 6;
        innerTileHeight = seatHeight - 6;

        // Get screen size
        Point size = new Point();
        // Only the width is used, to center the canvas and to size the default grid.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        // Root UI
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // Toolbar setup
        Toolbar myToolbar = new Toolbar(this);
        // The toolbar is made in code and installed as the action bar, so getSupportActionBar can
        // be used only after this call.
        setSupportActionBar(myToolbar);

        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow with the toolbar text color of each theme.
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        getSupportActionBar().setTitle(className);

        // Subtitle: chart, mode and date or assignment
        LinearLayout subTitleRow = new LinearLayout(this);
        subTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        subTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        subTitleRow.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit);

        chartLabel = new TextView(this);
        modeLabel = new TextView(this);
        columnLabel = new TextView(this);
        // Three tappable labels that choose, in order, the chart, the mode and the date or
        // assignment column; they share one style.
        TextView[] subTitleLabels = {chartLabel, modeLabel, columnLabel};
        for (TextView label : subTitleLabels) {
            label.setTextSize(16);
            label.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
            if (darkMode) {
                label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            subTitleRow.addView(label);
        }
        chartLabel.setText(getString(R.string.SeatingChartTitle) + " " + chartNumber);

        chartLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(SeatingChartNew.this, chartLabel);
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.SeatingChartTitle) + " 1");
                popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.SeatingChartTitle) + " 2");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Save current positions, then load the other chart with its own template
                        saveChartState();
                        // Item ids 1 and 2 become chartNumber directly; saveChartState must run
                        // before this assignment because it picks the preference key from the old
                        // chartNumber.
                        chartNumber = item.getItemId();
                        chartLabel.setText(getString(R.string.SeatingChartTitle) + " " + chartNumber);
                        // Each chart keeps its own template choice, so switching charts may also
                        // switch the tiles.
                        if (chartNumber == 1) {
                            templateType = preferences.getInt("seatingChartTemplateInt" + classKey, 0);
                        } else {
                            templateType = preferences.getInt("seatingChartTemplateIntTwo" + classKey, 0);
                        }
                        // Detaching every view first is required: placeSeats re-adds the same
                        // student views, and Android throws when a view that still has a parent is
                        // added again.
                        seatingLayout.removeAllViews();
                        createSeats();
                        addSeats();
                        placeSeats();
                        refreshChart();
                        return true;
                    }
                });
                popup.show();
            }
        });

        modeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(SeatingChartNew.this, modeLabel);
                popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.Attendance));
                popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.Assignments));
                popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.Notes));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // refreshChart, showSeatMenu and the action mode compare these mode
                        // strings, not the menu labels, and the Assignments item maps to "Grades".
                        if (item.getItemId() == 0) {
                            mode = "Attendance";
                        } else if (item.getItemId() == 1) {
                            mode = "Grades";
                        } else {
                            mode = "Notes";
                        }
                        refreshChart();
                        return true;
                    }
                });
                popup.show();
            }
        });

        columnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(SeatingChartNew.this, columnLabel);
                // In Attendance mode item id j selects date j and id attendanceColumnCount asks
                // for a new date; in Grades mode ids are assignment indexes; in Notes mode the
                // menu gets no items.
                if (mode.equals("Attendance")) {
                    for (int j = 0; j < attendanceColumnCount; j++) {
                        popup.getMenu().add(Menu.NONE, j, Menu.NONE, DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(dates[j])));
                    }
                    popup.getMenu().add(Menu.NONE, attendanceColumnCount, Menu.NONE, getString(R.string.NewAttendance));
                } else if (mode.equals("Grades")) {
                    for (int j = 0; j < assignmentColumnCount; j++) {
                        popup.getMenu().add(Menu.NONE, j, Menu.NONE, assignmentTitles[j]);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any mode other than Attendance stores the id as the assignment column,
                        // and only the Grades-mode menu has items to produce one.
                        if (!mode.equals("Attendance")) {
                            selectedAssignmentColumn = item.getItemId();
                        } else if (item.getItemId() < attendanceColumnCount) {
                            selectedAttendanceColumn = item.getItemId();
                        } else if (attendanceColumnCount < 199) {
                            // New date: the picker adds the column through SeatingChartChangeListener
                            Calendar calendar = Calendar.getInstance();
                            // Static fields of the picker are set before show: this activity, a
                            // SeatingChartChangeListener to receive the result, and today's year,
                            // month and day as the start date.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            DatePickerFragment5 datePicker = new DatePickerFragment5();
                            DatePickerFragment5.context = SeatingChartNew.this;
                            DatePickerFragment5.owner = new SeatingChartChangeListener(SeatingChartNew.this);
                            DatePickerFragment5.year = calendar.get(Calendar.YEAR);
                            DatePickerFragment5.month = calendar.get(Calendar.MONTH);
                            DatePickerFragment5.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            datePicker.show(transaction, "DateDialogFragment");
                        } else {
                            Toast.makeText(SeatingChartNew.this, getString(R.string.MaxDayMessage), Toast.LENGTH_LONG).show();
                        }
                        // Runs for every choice, including the new-date one, while the picker is
                        // still open.
                        refreshChart();
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Seat canvas: outer scroll view, horizontal scroll view, seating layout
        outerLayout = new ScrollView(this);
        innerLayout = new HorizontalScrollView(this);
        seatingLayout = new RelativeLayout(this);
        // When the screen is wider than the canvas, left padding centers it: a 1280 px screen and
        // a 910 px canvas give (1280 - 910) / 2 = 185 px.
        if (screenWidth > gridWidth) {
            outerLayout.setPadding((screenWidth - gridWidth) / 2, 0, 0, 0);
        }
        // The canvas is square, gridWidth on each side; onTouch reads its laid-out size to keep
        // dragged seats inside.
        seatingLayout.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridWidth));
        if (darkMode) {
            seatingLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        } else {
            seatingLayout.setBackgroundColor(Color.rgb(240, 240, 240));
        }
        // A horizontal scroll view inside a vertical one lets the canvas scroll both ways when it
        // is larger than the screen.
        innerLayout.addView(seatingLayout);
        outerLayout.addView(innerLayout);

        rootLayout.addView(myToolbar);
        rootLayout.addView(subTitleRow);
        rootLayout.addView(outerLayout);

        // Create the student seats
        for (int i = 0; i < studentCount; i++) {
            // position is captured per iteration so each click listener opens the menu for its own
            // student.
            final int position = i;
            studentViews[i] = new LinearLayout(this);
            studentViews[i].setOrientation(LinearLayout.VERTICAL);
            studentViews[i].setGravity(Gravity.CENTER);
            // Clipping to the outline keeps the photo and labels inside the rounded background
            // that updateSeatColors sets later.
            studentViews[i].setClipToOutline(true);
            studentViews[i].setElevation(10);
            // onTouch consumes every down, move and up event, so this click listener runs only
            // through its performClick call.
            studentViews[i].setOnTouchListener(this);
            studentViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSeatMenu(position);
                }
            });
            seatPhotos[i] = new ImageView(this);
            seatLabelsTop[i] = new TextView(this);
            seatLabelsMiddle[i] = new TextView(this);
            seatLabelsBottom[i] = new TextView(this);
            TextView[] seatLabels = {seatLabelsTop[i], seatLabelsMiddle[i], seatLabelsBottom[i]};
            for (TextView label : seatLabels) {
                // Labels are 4 sp smaller than the size picked for the icon setting: 12 sp for
                // large seats and 9 sp for small ones.
                label.setTextSize(defaultTextSize - 4);
                label.setSingleLine(true);
                label.setGravity(Gravity.CENTER);
                if (darkMode) {
                    label.setTextColor(Color.rgb(220, 220, 220));
                } else {
                    label.setTextColor(Color.DKGRAY);
                }
            }
            // The bottom label carries the attendance mark or score set by updateSeatLabels.
            seatLabelsBottom[i].setTypeface(null, Typeface.BOLD);
            studentViews[i].addView(seatPhotos[i]);
            studentViews[i].addView(seatLabelsTop[i]);
            studentViews[i].addView(seatLabelsMiddle[i]);
            studentViews[i].addView(seatLabelsBottom[i]);
        }

        // Tiles are added before seats, so seats sit above them; refreshChart then fills labels
        // and backgrounds.
        createSeats();
        addSeats();
        placeSeats();
        refreshChart();

        setContentView(rootLayout);
    }

    /**
     * Rebuilds both sets of positions for the current templateType: template tiles come from the
     * per-year template list and the default grid is laid out in rows. It only computes positions
     * and creates tile views; addSeats and placeSeats attach them.
     */
    public void createSeats() {
        // Template seats, stored in large-icon dp units like the template designer stores them
        filledSeats = 0;
        if (templateType != 0) {
            String[] coordinates = preferences.getString("templateCoordinates" + templateType + "-" + currentYear, " , ").split(",");
            // Two coordinates per tile between the padding parts, so a list that splits into six
            // parts gives (6 - 2) / 2 = 2 tiles.
            filledSeats = (coordinates.length - 2) / 2;
            for (int k = 0; k < filledSeats; k++) {
                // Stored coordinates are in large-icon dp: at scale 2 a stored 150 becomes 300 px
                // for large icons and 150 * 2 / 1.5 = 200 px for small ones.
                if (useLargeIcons) {
                    alternatePositions[k][0] = (int) (Double.parseDouble(coordinates[2 * k + 1]) * scale);
                    alternatePositions[k][1] = (int) (Double.parseDouble(coordinates[2 * k + 2]) * scale);
                } else {
                    alternatePositions[k][0] = (int) (Double.parseDouble(coordinates[2 * k + 1]) * scale / 1.5);
                    alternatePositions[k][1] = (int) (Double.parseDouble(coordinates[2 * k + 2]) * scale / 1.5);
                }
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(10);
                if (darkMode) {
                    background.setColor(Color.rgb(60, 60, 60));
                } else {
                    background.setColor(Color.rgb(200, 200, 200));
                }
                // New tile views are created on every call, so tiles from the previous chart are
                // no longer referenced once removeAllViews has detached them.
                templateSeats[k] = new LinearLayout(this);
                templateSeats[k].setBackground(background);
            }
        }

        // Default seats: rows across the visible part of the canvas
        int gap = paddingUnit * 2;
        // The grid fills whichever is narrower, the screen or the canvas.
        int canvasWidth = Math.min(screenWidth, useLargeIcons ? (int) (1366 * scale) : (int) (910 * scale));
        // Columns that fit with a gap before each seat, never fewer than one: at scale 2 with
        // large icons on a 1080 px screen, gap 20 and seat 150 give (1080 - 20) / 170 = 6 columns.
        int columns = Math.max(1, (canvasWidth - gap) / (seatWidth + gap));
        for (int i = 0; i < studentCount; i++) {
            // Row-major fill: in that example student 6 goes to column 0 of row 1, at x = 20 and y
            // = 20 + (180 + 20) = 220.
            seatPositions[i][0] = gap + (i % columns) * (seatWidth + gap);
            seatPositions[i][1] = gap + (i / columns) * (seatHeight + gap);
        }
    }

    /**
     * Attaches the filledSeats tiles at their template positions in inner-tile size; it must
     * follow createSeats, which fills alternatePositions and templateSeats.
     */
    public void addSeats() {
        for (int k = 0; k < filledSeats; k++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(innerTileWidth, innerTileHeight);
            layoutParams.leftMargin = alternatePositions[k][0];
            layoutParams.topMargin = alternatePositions[k][1];
            seatingLayout.addView(templateSeats[k], layoutParams);
        }
    }

    /**
     * Attaches each active student's seat, choosing the template tile or the default grid slot
     * first and then any saved position for the current chart, so a saved position always takes
     * precedence.
     */
    public void placeSeats() {
        // Saved seats: " ,first,last,id,x,y,…, " in large-icon dp units
        String[] coordinates;
        if (chartNumber == 1) {
            coordinates = preferences.getString("seatCoordinates" + classKey, " , ").split(",");
        } else {
            coordinates = preferences.getString("seatCoordinatesTwo" + classKey, " , ").split(",");
        }
        // Five entries per saved seat: first name, last name, id, x and y.
        int savedCount = (coordinates.length - 2) / 5;
        // Template seating applies only when the template has at least one tile per student;
        // otherwise each student without a saved position falls back to the default grid.
        boolean onTemplate = templateType != 0 && filledSeats >= studentCount;
        for (int i = 0; i < studentCount; i++) {
            // Students whose status is not "active" are never attached, and saveChartState skips
            // them too.
            if (studentStatuses[i].equals("active")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                if (onTemplate) {
                    // The -3 px shift centers the seat over its smaller tile.
                    layoutParams.leftMargin = alternatePositions[i][0] - 3;
                    layoutParams.topMargin = alternatePositions[i][1] - 3;
                } else {
                    layoutParams.leftMargin = seatPositions[i][0] - 3;
                    layoutParams.topMargin = seatPositions[i][1] - 3;
                }
                // Matching uses first name, last name and id together; if several entries match,
                // the last one read sets the position.
                for (int k = 0; k < savedCount; k++) {
                    if (firstNames[i].equals(coordinates[k * 5 + 1]) && lastNames[i].equals(coordinates[k * 5 + 2]) && studentIds[i].equals(coordinates[k * 5 + 3])) {
                        // Same unit conversion as the template coordinates, the inverse of what
                        // saveChartState writes.
                        if (useLargeIcons) {
                            layoutParams.leftMargin = (int) (Double.parseDouble(coordinates[k * 5 + 4]) * scale);
                            layoutParams.topMargin = (int) (Double.parseDouble(coordinates[k * 5 + 5]) * scale);
                        } else {
                            layoutParams.leftMargin = (int) (Double.parseDouble(coordinates[k * 5 + 4]) * scale / 1.5);
                            layoutParams.topMargin = (int) (Double.parseDouble(coordinates[k * 5 + 5]) * scale / 1.5);
                        }
                    }
                }
                // A student view can be added only while detached, which is why the chart switch
                // clears seatingLayout first.
                seatingLayout.addView(studentViews[i], layoutParams);
            }
        }
    }

    /**
     * Item index 1 matches the position of Numbered in the shuffle dialog list in
     * onOptionsItemSelected, so the two lists must keep the same order; no dialog is passed.
     */
    public void applyTemplate() {
        // Seats the students in order on the new template (the shuffle's "numbered" choice)
        new SeatingChartShuffleListener(this).onClick(null, 1);
    }

    /**
     * Writes the current chart's active seat positions as " ,first,last,id,x,y,…, " under the key
     * for chartNumber, replacing the previous list. Margins come from the live layout params, so
     * placeSeats must have attached the seats first.
     */
    public void saveChartState() {
        String coordinates = " ,";
        for (int i = 0; i < studentCount; i++) {
            if (studentStatuses[i].equals("active")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) studentViews[i].getLayoutParams();
                coordinates += firstNames[i] + "," + lastNames[i] + "," + studentIds[i] + ",";
                if (useLargeIcons) {
                    // Pixels back to large-icon dp: at scale 2 a margin of 300 is stored as 150.0,
                    // the value placeSeats turns back into 300.
                    coordinates += layoutParams.leftMargin / scale + "," + layoutParams.topMargin / scale + ",";
                } else {
                    // Small icons are scaled up by 1.5 first: a margin of 200 at scale 2 is stored
                    // as 150.0.
                    coordinates += layoutParams.leftMargin * 1.5 / scale + "," + layoutParams.topMargin * 1.5 / scale + ",";
                }
            }
        }
        // The closing padding entry keeps the padded format that every reader subtracts two parts
        // for.
        coordinates += " ";
        if (chartNumber == 1) {
            preferencesEditor.putString("seatCoordinates" + classKey, coordinates);
        } else {
            preferencesEditor.putString("seatCoordinatesTwo" + classKey, coordinates);
        }
        preferencesEditor.commit();
    }

    /**
     * Sets each seat's names, photo and bottom label for the current mode and column; the photo
     * file is checked on every call, so a newly saved photo appears at the next refresh.
     */
    public void updateSeatLabels() {
        for (int i = 0; i < studentCount; i++) {
            seatLabelsTop[i].setText(firstNames[i]);
            seatLabelsMiddle[i].setText(lastNames[i]);
            // File name is first_last_id.jpg with each backslash, slash, ?, :, quote, *, >, < and
            // | replaced by a dash, so a name A/B is looked up as A-B.
            String photoPath = getExternalFilesDir(null) + "/Photos/" + firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                    + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
            if (showPhotos && new File(photoPath).exists()) {
                // The photo is cropped square to 60% of the seat width, 90 px for a 150 px seat,
                // before rounding.
                int photoSize = (int) (seatWidth * 0.6);
                Bitmap photo = new BitmapDrawable(getResources(), photoPath).getBitmap();
                seatPhotos[i].setImageDrawable(TextBuilders.createRoundedDrawable(getResources(), ThumbnailUtils.extractThumbnail(photo, photoSize, photoSize), true));
                seatPhotos[i].setVisibility(View.VISIBLE);
                // With a photo the last-name label is hidden to make room; without one it shows
                // again.
                seatLabelsMiddle[i].setVisibility(View.GONE);
            } else {
                seatPhotos[i].setVisibility(View.GONE);
                seatLabelsMiddle[i].setVisibility(View.VISIBLE);
            }
            // Notes mode, or a mode with no columns yet, leaves the bottom label empty.
            if (mode.equals("Attendance") && attendanceColumnCount > 0) {
                updateAttendanceView(i);
            } else if (mode.equals("Grades") && assignmentColumnCount > 0) {
                updateScoreView(i, assignmentScores[i][selectedAssignmentColumn]);
            } else {
                seatLabelsBottom[i].setText("");
            }
        }
    }

    /**
     * Gives each seat a new rounded background: the toolbar color when selected, otherwise grey or
     * white by theme.
     */
    public void updateSeatColors() {
        for (int i = 0; i < studentCount; i++) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(10);
            if (selectedStudents[i]) {
                background.setColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            } else if (darkMode) {
                background.setColor(Color.rgb(90, 90, 90));
            } else {
                background.setColor(Color.WHITE);
            }
            studentViews[i].setBackground(background);
        }
    }

    /**
     * Shows the mark stored for the selected date; callers must have checked attendanceColumnCount
     * > 0.
     */
    public void updateAttendanceView(int i) {
        seatLabelsBottom[i].setText(attendanceMarks[i][selectedAttendanceColumn]);
    }

    /**
     * The stored score is passed through GradeCalculator for this class key before display.
     */
    public void updateScoreView(int i, String score) {
        seatLabelsBottom[i].setText(new GradeCalculator().getDisplayScore(this, score, classKey));
    }

    /**
     * Brings the subtitle labels in line with the mode and selected column, then redraws seat
     * labels and colors; it runs after each change of chart, mode or column.
     */
    public void refreshChart() {
        if (mode.equals("Attendance")) {
            modeLabel.setText(getString(R.string.Attendance));
            if (attendanceColumnCount > 0) {
                // Dates are shown in the medium format of the default locale.
                columnLabel.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(dates[selectedAttendanceColumn])));
            } else {
                columnLabel.setText(getString(R.string.NewAttendance));
            }
        } else if (mode.equals("Grades")) {
            modeLabel.setText(getString(R.string.Assignments));
            if (assignmentColumnCount > 0) {
                columnLabel.setText(assignmentTitles[selectedAssignmentColumn]);
            } else {
                columnLabel.setText(getString(R.string.NoAssignmentsAddedYet));
            }
        } else {
            modeLabel.setText(getString(R.string.Notes));
            columnLabel.setText("");
        }
        updateSeatLabels();
        updateSeatColors();
    }

    /**
     * Resets the flags and the counter together so they stay in step.
     */
    public void clearHighlights() {
        for (int i = 0; i < studentCount; i++) {
            selectedStudents[i] = false;
        }
        selectedCount = 0;
        updateSeatColors();
    }

    /**
     * A tap toggles selection while the action mode is open; otherwise it opens the menu or dialog
     * for the current mode for this one student.
     */
    public void showSeatMenu(int position) {
        // While selecting, a tap adds or removes the seat from the selection
        if (actionMode != null) {
            selectedStudents[position] = !selectedStudents[position];
            if (selectedStudents[position]) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            // The action mode title shows the selection count.
            actionMode.setTitle("" + selectedCount);
            updateSeatColors();
            return;
        }

        if (mode.equals("Attendance")) {
            if (attendanceColumnCount == 0) {
                Toast.makeText(this, getString(R.string.NoAttendanceAddedYet), Toast.LENGTH_LONG).show();
                return;
            }
            PopupMenu popup = new PopupMenu(this, studentViews[position]);
            // Item ids are label indexes, not menu positions, so with only labels 0 and 2 set the
            // items get ids 0 and 2 and still line up with defaultMarks.
            for (int k = 0; k < 12; k++) {
                if (!attendanceLabels[k].equals("")) {
                    popup.getMenu().add(Menu.NONE, k, Menu.NONE, attendanceLabels[k]);
                }
            }
            popup.setOnMenuItemClickListener(new SeatingMenuListener(this, position, defaultMarks));
            popup.show();
        } else if (mode.equals("Grades")) {
            if (assignmentColumnCount == 0) {
                Toast.makeText(this, getString(R.string.NoAssignmentsAddedYet), Toast.LENGTH_LONG).show();
                return;
            }
            GradeCalculator gradeCalculator = new GradeCalculator();
            gradeCalculator.prefs = preferences;
            gradeCalculator.classKey = classKey;
            gradeCalculator.loadSettings(this);
            // prefs and classKey must be set before loadSettings reads this class's grading
            // options.
            if (gradeCalculator.standardEnabled) {
                // Standards are picked, not typed
                String[] values = {"S1", "S2", "S3", "S4", "S5", "MISSING", "ABSENT", "EXEMPT"};
                // values and valueLabels are parallel: item id k stands for values[k], with S1 to
                // S5 shown as the five standard names followed by the three fixed marks.
                String[] valueLabels = {gradeCalculator.standardNames[0], gradeCalculator.standardNames[1], gradeCalculator.standardNames[2],
                        gradeCalculator.standardNames[3], gradeCalculator.standardNames[4], getString(R.string.MissingValue),
                        getString(R.string.AbsentValue), getString(R.string.ExemptValue)};
                PopupMenu popup = new PopupMenu(this, studentViews[position]);
                for (int k = 0; k < values.length; k++) {
                    popup.getMenu().add(Menu.NONE, k, Menu.NONE, valueLabels[k]);
                }
                popup.setOnMenuItemClickListener(new SeatingChartMenuListener2(this, position, values, valueLabels));
                popup.show();
            } else {
                EditText input = new EditText(this);
                EditText commentInput = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(firstNames[position] + " " + lastNames[position]);
                builder.setView(createGradeLayout(input, commentInput, true));
                // The score field starts with the display form of the stored score, and the
                // comment field with "*!" turned back into commas.
                input.setText(new GradeCalculator().getDisplayScore(this, assignmentScores[position][selectedAssignmentColumn], classKey));
                commentInput.setText(comments[position][selectedAssignmentColumn].replace("*!", ","));
                // Not cancelable, so the dialog closes only through Save or Cancel.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Save), new SeatingChartSaveListener2(this, input, position, commentInput));
                builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartKeyboardHideListener2(this, input));
                builder.show();
            }
        } else {
            // Notes mode offers four actions, whose ids 0 to 3 go to SeatingChartMenuListener.
            PopupMenu popup = new PopupMenu(this, studentViews[position]);
            popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.PositiveNote));
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.ImprovementNote));
            popup.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.EditNote));
            popup.getMenu().add(Menu.NONE, 3, Menu.NONE, getString(R.string.ProgressReport));
            popup.setOnMenuItemClickListener(new SeatingChartMenuListener(this, position));
            popup.show();
        }
    }

    /**
     * Builds a points field with a more button beside it and a comment field below; singleStudent
     * picks the more button's listener, one for the single-seat dialog and one for the selection
     * dialog.
     */
    public LinearLayout createGradeLayout(EditText input, EditText commentInput, boolean singleStudent) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, paddingUnit);

        LinearLayout scoreRow = new LinearLayout(this);
        scoreRow.setGravity(Gravity.CENTER_VERTICAL);
        input.setWidth((int) (140 * scale));
        input.setHint(getString(R.string.Points));
        // Numeric keyboard that also allows a decimal mark.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()).equals(",")) {
            // Comma decimal separator: typed points become commas
            input.addTextChangedListener(new DecimalSeparatorWatcher(this, input));
        }

        ImageView moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.vector_more_dots_h);
        moreButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        if (darkMode) {
            moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        if (singleStudent) {
            moreButton.setOnClickListener(new SeatingChartClickListener(this, moreButton, input));
        } else {
            moreButton.setOnClickListener(new SeatingChartPhotoSaveListener(this, moreButton, input));
        }
        scoreRow.addView(input);
        scoreRow.addView(moreButton);

        commentInput.setHint(getString(R.string.Comments));
        commentInput.setSingleLine(true);
        commentInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

        layout.addView(scoreRow);
        layout.addView(commentInput);
        return layout;
    }

    /**
     * Opens the grade value menu anchored at the more button; item ids run over the custom grades
     * first, then the three fixed marks.
     */
    public void onImageClick(ImageView anchor, final EditText input) {
        // Custom grades, then Missing, Absent and Exempt; the chosen title goes into the score field
        GradeCalculator gradeCalculator = new GradeCalculator();
        gradeCalculator.prefs = preferences;
        gradeCalculator.classKey = classKey;
        gradeCalculator.loadSettings(this);
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int k = 0; k < gradeCalculator.customGradeCount; k++) {
            popup.getMenu().add(Menu.NONE, k, Menu.NONE, gradeCalculator.customGradeNames[k]);
        }
        // With three custom grades the fixed marks get ids 3, 4 and 5; only the titles are used
        // below.
        popup.getMenu().add(Menu.NONE, gradeCalculator.customGradeCount, Menu.NONE, getString(R.string.MissingValue));
        popup.getMenu().add(Menu.NONE, gradeCalculator.customGradeCount + 1, Menu.NONE, getString(R.string.AbsentValue));
        popup.getMenu().add(Menu.NONE, gradeCalculator.customGradeCount + 2, Menu.NONE, getString(R.string.ExemptValue));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The title text, not the id, goes into the field, so the field holds the
                // displayed name.
                input.setText(item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Drags a seat by keeping the finger's offset from the seat's top-left corner, and turns a
     * short touch into a click. It returns true for down, up and move, so the view's own click
     * handling does not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Canvas bounds for keeping a dragged seat inside, taken from the laid-out size of
        // seatingLayout.
        int canvasWidth = seatingLayout.getWidth();
        int canvasHeight = seatingLayout.getHeight();

        // Raw screen coordinates are used because the seat itself moves, which would shift
        // coordinates relative to the view.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        RelativeLayout.LayoutParams lParams;
        // ACTION_MASK strips the pointer index bits from the action value before the comparison.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Offset of the finger from the seat's margins in screen pixels, reused by every
                // following move.
                dragOffsetX = X - lParams.leftMargin;
                dragOffsetY = Y - lParams.topMargin;
                // Locked seats let the scroll views take the gesture
                if (!seatsLocked) {
                    view.bringToFront();
                    // Stops the scroll views from taking over this gesture, so the seat moves
                    // instead of the canvas.
                    innerLayout.requestDisallowInterceptTouchEvent(true);
                }
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                float moveX = touchDownX - event.getRawX();
                float moveY = touchDownY - event.getRawY();

                // Under 6 dp counts as a tap
                float distance = (float) Math.sqrt(moveX * moveX + moveY * moveY) / scale;
                // Movement is measured in dp: 9 px at scale 2 is 4.5 dp, below 6, so it counts as
                // a tap.
                if (distance < 6) {
                    // Fires the click listener set in onCreate, which calls showSeatMenu.
                    view.performClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!seatsLocked) {
                    lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Each axis moves only while the new margin stays strictly between 0 and the
                    // canvas size minus the seat size; past that edge the seat keeps its last
                    // position on that axis.
                    if (X - dragOffsetX > 0 && X - dragOffsetX < canvasWidth - seatWidth) {
                        lParams.leftMargin = X - dragOffsetX;
                    }
                    if (Y - dragOffsetY > 0 && Y - dragOffsetY < canvasHeight - seatHeight) {
                        lParams.topMargin = Y - dragOffsetY;
                    }
                    // Reapplying the params lays the seat out again at the updated margins.
                    view.setLayoutParams(lParams);
                }
                return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }

    /**
     * Positions are saved before the activity closes, as with the toolbar's back arrow.
     */
    @Override
    public void onBackPressed() {
        saveChartState();
        finish();
    }

    /**
     * Item ids 1 to 6 are the cases handled in onOptionsItemSelected; Photos is checkable and
     * starts from showPhotos.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.Select));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.Shuffle));
        menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.Seats));
        menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.SeatingTemplates));
        menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.Photos)).setCheckable(true).setChecked(showPhotos);
        menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.ViewPDF));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The back arrow saves positions the same way onBackPressed does.
            case android.R.id.home:
                saveChartState();
                finish();
                break;

            // Select seats, then act on the selection from the action mode
            case 1:
                // Only one selection action mode can be open; Select does nothing while one is.
                if (actionMode == null) {
                    actionMode = startActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // The callback parameter named mode hides the activity field, hence
                            // the qualified access; ids 0 to 4 match the branches of
                            // showSelectionDialog, and the items depend on the mode when selection
                            // starts.
                            if (SeatingChartNew.this.mode.equals("Attendance")) {
                                menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.Attendance));
                            } else if (SeatingChartNew.this.mode.equals("Grades")) {
                                menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.AssignGrade));
                            } else {
                                menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.PositiveNote));
                                menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.ImprovementNote));
                                menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.AddNotes));
                            }
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false keeps the menu built in onCreateActionMode
                            // unchanged.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            // With no seat selected an action does nothing.
                            if (selectedCount > 0) {
                                showSelectionDialog(item.getItemId());
                            }
                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Closing the action mode clears the field and every highlight, so the
                            // next tap opens menus again.
                            actionMode = null;
                            clearHighlights();
                        }
                    });
                }
                break;

            case 2:
                // The three items reach SeatingChartShuffleListener by position: Random 0,
                // Numbered 1, sort by last name 2.
                AlertDialog.Builder shuffleBuilder = new AlertDialog.Builder(this);
                shuffleBuilder.setTitle(getString(R.string.Shuffle));
                shuffleBuilder.setItems(new String[]{getString(R.string.Random), getString(R.string.Numbered), getString(R.string.SortStudentsLastAZ)}, new SeatingChartShuffleListener(this));
                shuffleBuilder.setOnCancelListener(new SeatingChartCancelListener2(this));
                shuffleBuilder.show();
                break;

            // Template and seat options
            case 3:
                LinearLayout optionsLayout = new LinearLayout(this);
                optionsLayout.setOrientation(LinearLayout.VERTICAL);
                optionsLayout.setPadding(paddingUnit * 4, paddingUnit * 2, paddingUnit * 4, paddingUnit);
                SwitchCompat templateOne = new SwitchCompat(this);
                SwitchCompat templateTwo = new SwitchCompat(this);
                SwitchCompat largeIcons = new SwitchCompat(this);
                SwitchCompat moveSeats = new SwitchCompat(this);
                templateOne.setText(getString(R.string.Template) + " 1");
                templateOne.setChecked(templateType == 1);
                templateTwo.setText(getString(R.string.Template) + " 2");
                templateTwo.setChecked(templateType == 2);
                largeIcons.setText(getString(R.string.LargeIcons));
                largeIcons.setChecked(useLargeIcons);
                moveSeats.setText(getString(R.string.MoveSeats));
                moveSeats.setChecked(!seatsLocked);
                // The two template switches get listeners that are each given the other switch as
                // well.
                templateOne.setOnCheckedChangeListener(new MutualCheckboxListener(this, templateOne, templateTwo));
                templateTwo.setOnCheckedChangeListener(new SeatingChartCheckboxListener(this, templateTwo, templateOne));
                SwitchCompat[] switches = {templateOne, templateTwo, largeIcons, moveSeats};
                for (SwitchCompat option : switches) {
                    option.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
                    optionsLayout.addView(option);
                }
                AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
                optionsBuilder.setTitle(getString(R.string.Seats));
                optionsBuilder.setView(optionsLayout);
                // Save hands all four switches to SeatingTemplateListener.
                optionsBuilder.setPositiveButton(getString(R.string.Save), new SeatingTemplateListener(this, templateOne, templateTwo, largeIcons, moveSeats));
                optionsBuilder.setNegativeButton(getString(R.string.Cancel), new EmptySeatingChartListener(this));
                optionsBuilder.setOnCancelListener(new SeatingChartCancelListener(this));
                optionsBuilder.show();
                break;

            case 4:
                // createSeats reads templates by number and year, matching the year passed here
                // with the display settings.
                Intent intent = new Intent(this, SeatingChartTemplate.class);
                intent.putExtra("scale", scale);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
                break;

            case 5:
                // Only labels are refreshed, since the setting affects whether photos show and not
                // colors or positions.
                showPhotos = !showPhotos;
                item.setChecked(showPhotos);
                preferencesEditor.putBoolean("showPhotos", showPhotos);
                preferencesEditor.commit();
                updateSeatLabels();
                break;

            // Seating chart PDF: the chart bitmap in a WebView, handed to the exporter
            case 6:
                // Positions are stored before the chart image is built.
                saveChartState();
                // The PDF name is the chart name with the same file-name characters replaced by
                // dashes, under PDF/SeatingCharts with the suffix _SeatingChart.pdf.
                File pdfFile = new File(TextBuilders.appendRegexReplaced(chartNames[chartNumber - 1], "[\\\\/?:\"*><|]", "-",
                        new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/SeatingCharts/"), "_SeatingChart.pdf"));
                Bitmap chart = new CalendarDisplayHelper().createSeatingChart(this, getSupportActionBar().getTitle().toString(), chartNumber, currentYear, currentTerm, currentClass);
                // Wider-than-tall images count as landscape; a square image takes the portrait
                // branch.
                boolean landscapeMode = chart.getWidth() > chart.getHeight();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                chart.compress(Bitmap.CompressFormat.PNG, 100, stream);
                String html;
                if (landscapeMode) {
                    // Landscape is fixed at 950 px wide: a 2000 x 1000 image gets height 1000 *
                    // 950 / 2000 = 475.
                    html = "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(stream.toByteArray()) + "\" height=\"" + chart.getHeight() * 950 / chart.getWidth() + "\" width=\"950\">";
                } else {
                    // Portrait is fixed at 650 px high: a 1000 x 2000 image gets width 1000 * 650
                    // / 2000 = 325.
                    html = "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(stream.toByteArray()) + "\" height=\"650\" width=\"" + chart.getWidth() * 650 / chart.getHeight() + "\">";
                }
                WebView webView = new WebView(this);
                // The WebView is never attached to the screen, so it is given a size by hand
                // before loading.
                webView.layout(0, 0, 1000, 1400);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                // The picture listener gets the WebView, the orientation and the target file, and
                // is notified once the page content is drawn.
                webView.setPictureListener(new PdfExportPictureListener3(this, webView, landscapeMode, pdfFile));
                break;
        }

        // The superclass is called for every item, including after finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the bulk action for the selected seats: itemId 0 is attendance, 1 a grade, 2 and 3
     * quick notes, anything else a free note. The attendance and grade branches stop early with a
     * toast when their column count is 0.
     */
    public void showSelectionDialog(int itemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (itemId == 0) {
            if (attendanceColumnCount == 0) {
                Toast.makeText(this, getString(R.string.NoAttendanceAddedYet), Toast.LENGTH_LONG).show();
                return;
            }
            builder.setTitle(getString(R.string.Attendance));
            // All twelve labels are listed, empty ones included, so a list position equals the
            // index into defaultMarks.
            builder.setItems(attendanceLabels, new SeatingChartAttendanceListener(this, defaultMarks));
        } else if (itemId == 1) {
            if (assignmentColumnCount == 0) {
                Toast.makeText(this, getString(R.string.NoAssignmentsAddedYet), Toast.LENGTH_LONG).show();
                return;
            }
            GradeCalculator gradeCalculator = new GradeCalculator();
            gradeCalculator.prefs = preferences;
            gradeCalculator.classKey = classKey;
            gradeCalculator.loadSettings(this);
            // The title names the assignment column that the grade is for.
            builder.setTitle(assignmentTitles[selectedAssignmentColumn]);
            if (gradeCalculator.standardEnabled) {
                String[] values = {"S1", "S2", "S3", "S4", "S5", "MISSING", "ABSENT", "EXEMPT"};
                String[] valueLabels = {gradeCalculator.standardNames[0], gradeCalculator.standardNames[1], gradeCalculator.standardNames[2],
                        gradeCalculator.standardNames[3], gradeCalculator.standardNames[4], getString(R.string.MissingValue),
                        getString(R.string.AbsentValue), getString(R.string.ExemptValue)};
                // Standard grading uses the same eight values and labels as the single-seat menu,
                // with the list position indexing both.
                builder.setItems(valueLabels, new SeatingChartNameListener(this, values, valueLabels));
            } else {
                EditText input = new EditText(this);
                EditText commentInput = new EditText(this);
                builder.setView(createGradeLayout(input, commentInput, false));
                builder.setCancelable(false);
                // The grade form is built with singleStudent false, and Save hands both fields to
                // SeatingChartSaveListener.
                builder.setPositiveButton(getString(R.string.Save), new SeatingChartSaveListener(this, input, commentInput));
                builder.setNegativeButton(getString(R.string.Cancel), new SeatingChartKeyboardDismissListener(this, input));
            }
        } else if (itemId == 2 || itemId == 3) {
            // Quick notes: the non-empty presets, shown as typed
            String[] presetSource = itemId == 2 ? positiveNotePresets : improvementNotePresets;
            // Two passes: the first counts the non-empty presets to size the array, the second
            // fills it in the same order.
            int count = 0;
            for (int i = 0; i < 10; i++) {
                if (!presetSource[i].equals("")) {
                    count++;
                }
            }
            String[] presets = new String[count];
            count = 0;
            for (int i = 0; i < 10; i++) {
                if (!presetSource[i].equals("")) {
                    // Stored "*!" becomes a comma and "|" a line break, so Kind*!helpful|today
                    // shows as Kind,helpful on one line and today on the next.
                    presets[count] = presetSource[i].replace("*!", ",").replace("|", "\n");
                    count++;
                }
            }
            // Positive and improvement notes use separate listeners, each given the texts as
            // shown.
            if (itemId == 2) {
                builder.setTitle(getString(R.string.PositiveNote));
                builder.setItems(presets, new SeatingNotesSaveListener(this, presets));
            } else {
                builder.setTitle(getString(R.string.ImprovementNote));
                builder.setItems(presets, new SeatingNotesSaveListener2(this, presets));
            }
        } else {
            // Free text note with a Positive / NeedsImprovement / Neutral tab
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
            EditText noteInput = new EditText(this);
            noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            noteInput.setMaxLines(4);
            noteInput.setSingleLine(false);
            layout.addView(noteInput);
            TextView positiveTab = new TextView(this);
            TextView negativeTab = new TextView(this);
            TextView neutralTab = new TextView(this);
            positiveTab.setText(getString(R.string.Positive));
            negativeTab.setText(getString(R.string.NeedsImprovement));
            neutralTab.setText(getString(R.string.Neutral));
            // Each tab's listener is given all three tabs.
            positiveTab.setOnClickListener(new SeatingStatusClickListener(this, positiveTab, negativeTab, neutralTab));
            negativeTab.setOnClickListener(new SeatingChartToggleListener(this, positiveTab, negativeTab, neutralTab));
            neutralTab.setOnClickListener(new SeatingChartTabListener(this, positiveTab, negativeTab, neutralTab));
            LinearLayout tabs = new LinearLayout(this);
            tabs.setGravity(Gravity.CENTER);
            TextView[] tabViews = {positiveTab, negativeTab, neutralTab};
            for (TextView tab : tabViews) {
                tab.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
                tabs.addView(tab);
            }
            layout.addView(tabs);
            // Neutral is preselected
            neutralTab.performClick();
            builder.setMessage(getString(R.string.AddNotes));
            builder.setView(layout);
            // Not cancelable, so only Save or Cancel close the note dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.Save), new NotesSaveListener(this, noteInput));
            builder.setNegativeButton(getString(R.string.Cancel), new HideKeyboardListener(this, noteInput));
        }
        // Every branch that did not return shows the builder it prepared.
        builder.show();
    }
}
