/*
 * Lets the user edit a five-band grade scale and up to five named standards, and stores both as
 * comma-separated strings in the "UserDB" preferences. onCreate reads the launch extras, builds
 * every view in code, parses the stored strings into the arrays, and fills the row labels. Two
 * tabs set _mode, and updateContentView swaps which prebuilt container is shown. Tapping a row
 * opens a dialog whose Save and Cancel buttons are listener objects that receive this activity,
 * the edit fields and the row index. saveValues writes the arrays back in the same format they are
 * read from, and the selected tab survives recreation through the instance-state bundle.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.GradeSymbolClickListener;
import app.ui.listeners.GradeSymbolsClickListener;
import app.ui.listeners.GradeSymbolsKeyboardDismissListener;
import app.ui.listeners.GradeSymbolsSaveListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Fields are public so the dialog listener classes, which receive this activity, can reach the
 * arrays, preferences editor and refresh methods.
 */
public class SettingsGradeSymbols extends AppCompatActivity {

    /**
     * Opened in onCreate as "UserDB" in private mode; prefsEditor is used by saveValues, which
     * commits on every call.
     */
    public SharedPreferences           prefs;
    public SharedPreferences.Editor    prefsEditor;

    /**
     * Screen scale from the launching intent, used to turn dp sizes into pixels throughout the
     * layout code.
     */
    public float   _density;
    /**
     * Only "ltablet" and "mtablet" keep auto rotation; every other value locks the screen to
     * portrait.
     */
    public String  _deviceType;
    public boolean _darkMode = false;
    public int     _textSizeSp;

    public LinearLayout    container;
    public TextView        tvPointsLabel;
    public TextView        tvPointsIndicator;
    public TextView        tvStandardsLabel;
    public TextView        tvStandardsIndicator;
    public ScrollView      svScrollView;

    /**
     * Base padding unit of 5dp in pixels; every padding is a multiple of it.
     */
    public int _spacing;

    /**
     * Receives the theme's borderless selectable background in onCreate; its resourceId gives the
     * tabs and rows their touch ripple.
     */
    public TypedValue _tvValue = new TypedValue();

    // Points
    public LinearLayout    llPointRangeContainer;
    /**
     * Five bands are shown, but only four cutoffs are stored: each cutoff is the lower bound of
     * one of the top four bands, and the lowest band is simply below the last cutoff.
     */
    public LinearLayout[]  llPointRange            = new LinearLayout[5];
    public TextView[]      tvPointRange            = new TextView[5];
    public TextView[]      tvPointColor            = new TextView[5];
    public String[]        _gradeRangeValues       = new String[4];
    /**
     * One colour per band, parsed from preferences as decimal ints; the standard rows reuse the
     * same five colours by row.
     */
    public int[]           _gradeRangeColors       = new int[5];

    // Standards
    public LinearLayout    llStandardRangeContainer;
    public TextView[]      tvStandardRange         = new TextView[5];
    public TextView[]      tvStandardColor         = new TextView[5];
    /**
     * Parallel arrays indexed by standard row 0 to 4; an empty title marks the standard as unused.
     */
    public String[]        _standardTitles         = new String[5];
    public String[]        _standardAbbreviations  = new String[5];
    public String[]        _standardPercents       = new String[5];

    // Other
    public String  _mode = "points";

    /**
     * Handles taps on the five point-band rows, whose tags are 100 to 104, so subtracting 100
     * gives the band index.
     */
    public View.OnClickListener pointRangeClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Point range views are tagged starting at 100
            int viewTag = (int)v.getTag();
            int index = viewTag - 100;

            // The last band has no cutoff of its own (its label comes from cutoff 3), so it cannot
            // be edited, and returning here also keeps index 4 out of the four-entry
            // _gradeRangeValues.
            if (index == 4) {
                String noChange = getString(R.string.ValueNotCustomizable);
                Toast.makeText(SettingsGradeSymbols.this, noChange, Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(SettingsGradeSymbols.this);
            alert.setTitle(getString(R.string.EnterLowerPercentRange));

            int width = 80;
            // Width in dp scaled to pixels, e.g. 80 at density 2 gives 160 px.
            int pixelWidth = (int)(width * _density);

            LinearLayout llAlertContainer = new LinearLayout(SettingsGradeSymbols.this);
            llAlertContainer.setPadding(_spacing * 2, _spacing, _spacing * 2, _spacing);

            EditText editText = new EditText(SettingsGradeSymbols.this);
            editText.setSingleLine(true);
            editText.setText("" + _gradeRangeValues[index]);
            editText.setWidth((int)(pixelWidth));
            editText.setLines(1);
            // Number input limits the keyboard to digits, so no decimal point or minus sign can be
            // typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            llAlertContainer.addView(editText);
            alert.setView(llAlertContainer);

            // The Save listener gets the row index so it knows which cutoff to replace; Cancel
            // gets only the field.
            alert.setPositiveButton(getString(R.string.Save), new GradeSymbolClickListener(SettingsGradeSymbols.this, editText, index));
            alert.setNegativeButton(getString(R.string.Cancel),new GradeSymbolsClickListener(SettingsGradeSymbols.this, editText));
            alert.show();
            // The keyboard is forced open after show() so the user can type straight away into the
            // focused field.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    };
    /**
     * Handles taps on the five standard rows, tagged 300 to 304; the dialog title numbers them
     * from 1, so index 0 shows as "1".
     */
    public View.OnClickListener standardClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Standard views are tagged starting at 300
            int viewTag = (int)v.getTag();
            int index = viewTag - 300;

            AlertDialog.Builder alert = new AlertDialog.Builder(SettingsGradeSymbols.this);
            alert.setTitle(getString(R.string.CustomizeStandard) + " " + (index + 1));

            LinearLayout llAlertContainer = new LinearLayout(SettingsGradeSymbols.this);
            // 1 is LinearLayout.VERTICAL, stacking the three fields.
            llAlertContainer.setOrientation(1);
            llAlertContainer.setPadding(_spacing * 2, _spacing, _spacing * 2, _spacing);

            EditText etTitle = new EditText(SettingsGradeSymbols.this);
            etTitle.setSingleLine(true);
            etTitle.setText(_standardTitles[index]);
            etTitle.setHint("Title");
            etTitle.setWidth(100);
            etTitle.setLines(1);
            etTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

            EditText etAbbreviation = new EditText(SettingsGradeSymbols.this);
            etAbbreviation.setSingleLine(true);
            etAbbreviation.setText(_standardAbbreviations[index]);
            etAbbreviation.setHint(getString(R.string.Abbreviation));
            etAbbreviation.setWidth(100);
            etAbbreviation.setLines(1);
            etAbbreviation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

            EditText etPercent = new EditText(SettingsGradeSymbols.this);
            etPercent.setSingleLine(true);
            etPercent.setText(_standardPercents[index]);
            etPercent.setHint(getString(R.string.PercentValue));
            etPercent.setWidth(100);
            etPercent.setLines(1);
            etPercent.setInputType(InputType.TYPE_CLASS_NUMBER);

            llAlertContainer.addView(etTitle);
            llAlertContainer.addView(etAbbreviation);
            llAlertContainer.addView(etPercent);
            alert.setView(llAlertContainer);

            // All three fields and the row index go to the Save listener; Cancel receives only the
            // title field.
            alert.setPositiveButton(getString(R.string.Save), new GradeSymbolsSaveListener(SettingsGradeSymbols.this, etTitle, index, etAbbreviation, etPercent));
            alert.setNegativeButton(getString(R.string.Cancel),new GradeSymbolsKeyboardDismissListener(SettingsGradeSymbols.this,etTitle));
            alert.show();
            etTitle.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    };

    /**
     * Joins the arrays of the given mode into one string between a leading " ," and a trailing "
     * ", e.g. cutoffs 85, 75, 60 and 50 give " ,85,75,60,50, ", the same shape as the default read
     * in onCreate. The trailing " " matters because String.split drops trailing empty strings:
     * without it an empty last field would vanish and the read-back indexing would run short.
     * Standards write five title, abbreviation and percent triples, fifteen fields in all. An
     * unknown mode writes nothing but still commits.
     */
    public void saveValues(String whichMode) {
        if (whichMode.equals("points")) {
            String longString = " ,";
            for (int i=0; i<4; i++) {
                longString += _gradeRangeValues[i] + ",";
            }
            longString += " ";
            prefsEditor.putString("gradeRangeValues", longString);
        }
        if (whichMode.equals("standards")) {
            String longString = " ,";
            for (int i=0; i<5; i++) {
                longString += _standardTitles[i] + ",";
                longString += _standardAbbreviations[i] + ",";
                longString += _standardPercents[i] + ",";
            }
            longString += " ";
            prefsEditor.putString("standardValues", longString);
        }
        prefsEditor.commit();
    }

    /**
     * Both containers are built once and reused, so the old one is detached first; a view that
     * still had a parent could not be added again.
     */
    public void updateContentView() {
        container.removeAllViews();
        if(_mode.equals("points")) {
            container.addView(llPointRangeContainer);
        } else if(_mode.equals("standards")) {
            container.addView(llStandardRangeContainer);
        }
    }

    /**
     * Builds the five band labels from the four cutoffs, highest band first; with the defaults 85,
     * 75, 60 and 50 they read ">= 85%", "75% - 85%", "60% - 75%", "50% - 60%" and "<50%".
     */
    public void updatePointLabels() {
        tvPointRange[0].setText(new StringBuilder(">= ").append(_gradeRangeValues[0]).append("%").toString());
        tvPointRange[1].setText( _gradeRangeValues[1] + "% - " + _gradeRangeValues[0] + "%");
        tvPointRange[2].setText( _gradeRangeValues[2] + "% - " + _gradeRangeValues[1] + "%");
        tvPointRange[3].setText( _gradeRangeValues[3] + "% - " + _gradeRangeValues[2] + "%");
        tvPointRange[4].setText(new StringBuilder("<").append(_gradeRangeValues[3]).append("%").toString());
    }

    /**
     * Unused standards show the "not used" text between newlines so both forms span three lines;
     * used ones show title, abbreviation in parentheses, and percent.
     */
    public void updateStandardLabels() {
        for (int i=0; i<5; i++) {
            if (_standardTitles[i].equals("")){
                tvStandardRange[i].setText(new StringBuilder("\n").append(getString(R.string.NotUsed)).append("\n").toString());
            } else {
                tvStandardRange[i].setText(_standardTitles[i] + "\n(" + _standardAbbreviations[i] + ")\n" + _standardPercents[i] + "%");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources.Theme theme = getTheme();
        // Resolves the borderless ripple attribute into _tvValue, whose resourceId is applied as
        // the background of the tabs and rows.
        theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, _tvValue, true);

        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();

        // The launching intent must carry extras with "scale", "deviceType" and "darkMode";
        // without them the reads below fail.
        Bundle extras = getIntent().getExtras();
        _density = extras.getFloat("scale");
        _deviceType = extras.getString("deviceType");
        _darkMode = extras.getBoolean("darkMode");

        if(_darkMode) {
            // The theme is chosen after super.onCreate but before any view is built, so every view
            // created afterwards uses it.
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        _textSizeSp = 16;
        if (_deviceType.equals("ltablet") || _deviceType.equals("mtablet")) {
            // Allow auto rotation
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // No auto rotation
        }

        //create generic spacing value from density
        _spacing = (int)(5*_density);

        LinearLayout mainLayout = new LinearLayout(this);

        if(_darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Setup Toolbar
        Toolbar toolbar = new Toolbar(this);
        // Installing the toolbar as the support action bar is what lets the getSupportActionBar
        // calls below configure it.
        getDelegate().setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if(_darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // Multiply mode tints the back arrow to match the title colour.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.CustomizeGradeTitle));
        mainLayout.addView(toolbar);

        // Status bar colors
        if (!_darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // Asks for dark status-bar icons, which stay readable on the light toolbar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Points and Standards Selector
        int pixelTall = (int)(4 * _density);
        LinearLayout llClassSelectorContainer = new LinearLayout(this);
        llClassSelectorContainer.setOrientation(LinearLayout.HORIZONTAL);
        llClassSelectorContainer.setGravity(Gravity.CENTER);
        llClassSelectorContainer.setElevation(10);

        LinearLayout llPointsContainer = new LinearLayout(this);
        llPointsContainer.setOrientation(LinearLayout.VERTICAL);
        llPointsContainer.setClickable(true);
        llPointsContainer.setBackgroundResource(_tvValue.resourceId);
        // Highlights the points tab and its underline, mutes the standards tab, then sets _mode
        // and swaps the content.
        llPointsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_darkMode) {
                    tvPointsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    tvStandardsLabel.setTextColor(Color.rgb(230, 230, 230));
                    tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    tvPointsLabel.setTextColor(getColor(R.color.ToolBarColor));
                    tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    tvStandardsLabel.setTextColor(Color.rgb(30, 30, 30));
                    tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                _mode = "points";
                updateContentView();
            }
        });

        tvPointsLabel = new TextView(this);
        tvPointsLabel.setText(getString(R.string.PointsSystem));
        tvPointsLabel.setTextSize(18);
        tvPointsLabel.setPadding(_spacing * 4, 0, _spacing * 4, 0);
        tvPointsIndicator = new TextView(this);
        tvPointsIndicator.setHeight(pixelTall);

        llPointsContainer.addView(tvPointsLabel);
        llPointsContainer.addView(tvPointsIndicator);

        LinearLayout llStandardsContainer = new LinearLayout(this);
        llStandardsContainer.setOrientation(LinearLayout.VERTICAL);
        llStandardsContainer.setClickable(true);
        llStandardsContainer.setBackgroundResource(_tvValue.resourceId);
        // Mirror of the points tab handler: highlights standards, mutes points, and shows the
        // standards container.
        llStandardsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_darkMode) {
                    tvPointsLabel.setTextColor(Color.rgb(230, 230, 230));
                    tvPointsIndicator.setBackgroundColor(Color.TRANSPARENT);
                    tvStandardsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    tvStandardsIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                } else {
                    tvPointsLabel.setTextColor(Color.rgb(30, 30, 30));
                    tvPointsIndicator.setBackgroundColor(Color.TRANSPARENT);
                    tvStandardsLabel.setTextColor(getColor(R.color.ToolBarColor));
                    tvStandardsIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                _mode = "standards";
                updateContentView();
            }
        });

        tvStandardsLabel = new TextView(this);
        tvStandardsLabel.setText(getString(R.string.Standards));
        tvStandardsLabel.setTextSize(18);
        tvStandardsLabel.setPadding(_spacing * 4, 0, _spacing * 4, 0);
        tvStandardsIndicator = new TextView(this);
        tvStandardsIndicator.setHeight(pixelTall);

        llStandardsContainer.addView(tvStandardsLabel);
        llStandardsContainer.addView(tvStandardsIndicator);

        llClassSelectorContainer.addView(llPointsContainer);
        llClassSelectorContainer.addView(llStandardsContainer);

        // Starts with the points tab highlighted to match the initial _mode;
        // onRestoreInstanceState may change it later.
        if (_darkMode) {
            tvPointsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            tvStandardsLabel.setTextColor(Color.rgb(230, 230, 230));
            tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
        } else {
            tvPointsLabel.setTextColor(getColor(R.color.ToolBarColor));
            tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
            tvStandardsLabel.setTextColor(Color.rgb(30, 30, 30));
            tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
        }

        // Content Area
        svScrollView = new ScrollView(SettingsGradeSymbols.this);
        container = new LinearLayout(SettingsGradeSymbols.this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(_spacing, _spacing * 4, _spacing, _spacing);
        svScrollView.addView(container);

        // Points Content
        llPointRangeContainer = new LinearLayout(this);
        llPointRangeContainer.setOrientation(LinearLayout.VERTICAL);
        llPointRangeContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        // Adding 0.5 rounds to the nearest pixel instead of truncating, e.g. 30dp at density 2.625
        // is 78.75, which becomes 79 rather than 78.
        int width2  = (int)(150 * _density + 0.5f);
        int width3  = (int)(30 * _density + 0.5f);

        TextView[] tvSpacing = new TextView[5];
        for (int i=0; i<5; i++) {
            tvPointColor[i] = new TextView(this);
            tvPointColor[i].setText(" ");
            tvPointColor[i].setWidth(width3);
            tvPointColor[i].setHeight(width3);

            tvPointRange[i] = new TextView(this);
            tvPointRange[i].setWidth(width2);
            // The tag 100 + i is what pointRangeClickListener subtracts to recover the band index.
            tvPointRange[i].setTag(100 + i);
            tvPointRange[i].setTextSize(_textSizeSp);
            tvPointRange[i].setClickable(true);
            tvPointRange[i].setPadding(_spacing * 2, _spacing, _spacing * 2, _spacing);
            tvPointRange[i].setBackgroundResource(_tvValue.resourceId);
            tvPointRange[i].setOnClickListener(pointRangeClickListener);

            if (_darkMode) {
                tvPointRange[i].setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                tvPointRange[i].setTextColor(getColor(R.color.ToolBarColor));
            }

            tvSpacing[i] = new TextView(this);
            tvSpacing[i].setText("     ");

            llPointRange[i] = new LinearLayout(this);
            llPointRange[i].setOrientation(LinearLayout.HORIZONTAL);
            llPointRange[i].setGravity(Gravity.CENTER);
            llPointRange[i].setPadding(_spacing, _spacing * 2, _spacing, _spacing * 2);

            llPointRange[i].addView(tvPointColor[i]);

            llPointRange[i].addView(tvSpacing[i]);

            llPointRange[i].addView(tvPointRange[i]);

            llPointRangeContainer.addView(llPointRange[i]);
        }

        // Standards Content
        llStandardRangeContainer = new LinearLayout(this);
        llStandardRangeContainer.setOrientation(LinearLayout.VERTICAL);
        llStandardRangeContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout[] llStandardRange = new LinearLayout[5];
        TextView[] tvSpacing2 = new TextView[5];

        for (int i=0; i<5; i++) {
            tvStandardRange[i] = new TextView(this);
            tvStandardRange[i].setWidth(width2);
            // The tag 300 + i is what standardClickListener subtracts to recover the standard
            // index.
            tvStandardRange[i].setTag(300 + i);
            tvStandardRange[i].setTextSize(_textSizeSp);
            tvStandardRange[i].setGravity(Gravity.CENTER);
            tvStandardRange[i].setSingleLine(false);
            tvStandardRange[i].setClickable(true);
            tvStandardRange[i].setBackgroundResource(_tvValue.resourceId);
            tvStandardRange[i].setOnClickListener(standardClickListener);

            if (_darkMode) {
                tvStandardRange[i].setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                tvStandardRange[i].setTextColor(getColor(R.color.ToolBarColor));
            }

            tvSpacing2[i] = new TextView(this);
            tvSpacing2[i].setText("     ");

            tvStandardColor[i] = new TextView(this);
            tvStandardColor[i].setText(" ");
            tvStandardColor[i].setWidth(width3);
            tvStandardColor[i].setHeight(width3);

            llStandardRange[i] = new LinearLayout(this);
            llStandardRange[i].setOrientation(LinearLayout.HORIZONTAL);
            llStandardRange[i].setGravity(Gravity.CENTER);
            llStandardRange[i].setPadding(_spacing, _spacing * 2, _spacing, _spacing * 2);

            llStandardRange[i].addView(tvStandardColor[i]);

            llStandardRange[i].addView(tvSpacing2[i]);

            llStandardRange[i].addView(tvStandardRange[i]);

            llStandardRangeContainer.addView(llStandardRange[i]);
        }

        // Populateing values
        String rangesString = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] rangesStringSplit = rangesString.split(",");
        for (int i=0; i<4; i++) {
            int i2 = i + 1;
            _gradeRangeValues[i] = rangesStringSplit[i2];
        }

        // The default colour string uses the same placeholder-wrapped format, with each colour as
        // the decimal int from getColor, which Integer.parseInt then reads back.
        String colorpHex = " ," + getColor(R.color.GradeScaleColor1) + "," + getColor(R.color.GradeScaleColor2) + "," + getColor(R.color.GradeScaleColor3) + "," +
                getColor(R.color.GradeScaleColor4) + "," + getColor(R.color.GradeScaleColor5) + ", ";
        String colorsString = prefs.getString("gradeRangeColors", colorpHex);
        String[] colorsStringSplit = colorsString.split(",");
        for (int i=0; i<5; i++) {
            int i2 = i + 1;
            _gradeRangeColors[i] = Integer.parseInt(colorsStringSplit[i2]);
        }

        for (int i=0; i<5; i++) {
            tvPointColor[i].setBackgroundColor(_gradeRangeColors[i]);
        }

        updatePointLabels();

        // The stored or default string must hold at least sixteen fields: the placeholder plus
        // five title, abbreviation and percent triples, read as fields i*3+1 to i*3+3 (for
        // example, standard 1 uses fields 4, 5 and 6).
        String standardsString = prefs.getString("standardValues", getString(R.string.StandardsString));
        String[] standardsStringSplit = standardsString.split(",");
        for (int i=0; i<5; i++) {
            int i2 = i * 3;
            _standardTitles[i] = standardsStringSplit[i2 + 1];
            _standardAbbreviations[i] = standardsStringSplit[i2 + 2];
            _standardPercents[i] = standardsStringSplit[i2 + 3];
        }

        for (int i=0; i<5; i++) {
            // Each standard row reuses the colour of the point band at the same index.
            tvStandardColor[i].setBackgroundColor(_gradeRangeColors[i]);
        }

        updateStandardLabels();

        // The tab selector goes above the scroll view, so the tabs stay fixed while the content
        // scrolls.
        mainLayout.addView(llClassSelectorContainer);
        mainLayout.addView(svScrollView);

        // Attaches the container for the current _mode before the layout goes on screen.
        updateContentView();

        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_grades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to whichever screen launched it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            _mode = savedInstanceState.getString("mode");
            if (_mode.equals("points")) {
                if (_darkMode) {
                    tvPointsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    tvStandardsLabel.setTextColor(Color.rgb(230, 230, 230));
                    tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    tvPointsLabel.setTextColor(getColor(R.color.ToolBarColor));
                    tvPointsIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    tvStandardsLabel.setTextColor(Color.rgb(30, 30, 30));
                    tvStandardsIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (_mode.equals("standards")) {
                if (_darkMode) {
                    tvPointsLabel.setTextColor(Color.rgb(230, 230, 230));
                    tvPointsIndicator.setBackgroundColor(Color.TRANSPARENT);
                    tvStandardsLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                    tvStandardsIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                } else {
                    tvPointsLabel.setTextColor(Color.rgb(30, 30, 30));
                    tvPointsIndicator.setBackgroundColor(Color.TRANSPARENT);
                    tvStandardsLabel.setTextColor(getColor(R.color.ToolBarColor));
                    tvStandardsIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
            }
            updateContentView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected tab is kept here; the grade and standard values are reloaded from
        // preferences in onCreate.
        outState.putString("mode", _mode);
    }
}
