/*
 * Lets the user edit two per-class lists, custom grade symbols with whole-number percents and a
 * grade scale of symbols with lower percent limits, and choose between a points system and
 * standards. Both lists live in parallel string arrays and are stored in SharedPreferences as
 * comma-joined strings under keys ending in classKey. onCreate builds every row view once (30
 * custom-grade rows, 50 scale rows), loads stored data, and then calls refreshContent, which shows
 * one panel according to mode and standardEnabled and reloads it from preferences. The entry
 * dialogs write into the arrays, sort them by descending percent, save them, and then show or hide
 * rows. Switching class recomputes classKey, so the later loads and saves use that class's keys.
 */
package com.apps.ips.teacheraidepro3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.listeners.ScaleRowMenuListener;
import app.ui.listeners.ScaleToggleListener;
import app.ui.listeners.GradeScaleItemClickListener;
import app.ui.listeners.CopyCategoriesTermListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GradeScale extends AppCompatActivity {

    /**
     * Read from the launching intent; selects the theme and the light or dark colour of nearly
     * every view built below.
     */
    public boolean darkMode = false;
    /**
     * One-character decimal separator of the default locale, set in onCreate; formatNumber and the
     * scale dialog's Save both branch on whether it is ",".
     */
    public String decimalSeparator;
    /**
     * Filled in onCreate from the theme's selectableItemBackground attribute; its resourceId
     * becomes the pressed-state background of the clickable buttons, tabs and row menu icons.
     */
    public TypedValue selectableBackground;
    /**
     * contentLayout is emptied and refilled by refreshContent with customGradesLayout,
     * gradeScaleLayout or standardsMessageLayout; cardLayout holds the header, the tab strip and
     * the scroll view around contentLayout.
     */
    public LinearLayout cardLayout, fabLayout, tabLayout, customGradesLayout, gradeScaleLayout, contentLayout, standardsMessageLayout;
    public ScrollView contentScroll;
    public TextView customGradesTab, gradeScaleTab;
    /**
     * Passed in the intent; any value other than "ltablet" or "mtablet" locks the screen to
     * portrait in onCreate.
     */
    public String deviceType;
    /**
     * Display scale factor taken from the "scale" extra; dp sizes are multiplied by it to get
     * pixels, e.g. 120 dp at density 2.0 gives 240 px.
     */
    public float density;
    /**
     * Base spacing unit in pixels, 5 dp times density, truncated to an int; most paddings and
     * margins are small multiples of it.
     */
    public int padding;

    public int defaultCount = 20;
    /**
     * Number of class names built from preferences and offered in the class popup; read from
     * "visibleClasses" with a default of 10.
     */
    public int visibleClassCount;
    /**
     * screenWidthDp is screenWidth divided by density; above 700 it widens the standards message,
     * and screenWidth also sets the class button width to half the screen.
     */
    public int screenWidth, screenWidthDp, textSize;

    /**
     * Adds a new entry to whichever list the current tab shows; refreshContent hides it when
     * standards are on and the custom-grades tab is selected.
     */
    public FloatingActionButton addGradeButton;

    /**
     * Backed by the "UserDB" preference file; the editor's changes are written with commit, so
     * each save finishes before the next line runs.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    //Top bar variables and constants:
    public TextView classButton, gradingSystemLabel, gradingSystemButton;

    //Custom grades dialog:
    public int customGradeCount;
    /**
     * classKey is currentYear*10000 + currentTerm*100 + currentClassIndex, e.g. year 1, term 2,
     * class 3 gives 10203, and it is appended to every per-class preference key read or written
     * here.
     */
    public int currentClassIndex = 0, currentTerm = 0, currentYear = 0, classKey = 0;
    /**
     * Parallel arrays; only the first customGradeCount slots are valid, and after every dialog
     * save they are ordered from highest to lowest percent.
     */
    public String[] customGradeSymbols = new String[30];
    /**
     * Each stored percent is the integer part of what was typed, kept as a string, e.g. "89.9"
     * becomes "89".
     */
    public String[] customGradePercents = new String[30];

    /**
     * Its checked state is the flag written into the saved grade scale string by saveGradeScale
     * and restored by loadGradeScale.
     */
    public SwitchCompat useScaleSwitch;

    /**
     * Row views built once in onCreate; row i always displays custom grade i, and loadCustomGrades
     * and refreshCustomGradeViews hide every row at or past customGradeCount.
     */
    public LinearLayout[] customGradeRows = new LinearLayout[30];
    public LinearLayout[] customGradeRowContents = new LinearLayout[30];
    public TextView[] customGradeSymbolViews = new TextView[30];
    public TextView[] customGradePercentViews = new TextView[30];
    public ImageView[] customGradeMenuButtons = new ImageView[30];

    //GradeScale variables:
    public boolean useScale;
    /**
     * Number of valid leading entries in scaleSymbols and scalePercents, at most 50; it is
     * recomputed from the stored string each time loadGradeScale runs.
     */
    public int scaleCount;
    public TextView gradeSymbolLabel, gradeRangeLabel, customGradesIndicator, gradeScaleIndicator;

    /**
     * Fifty prebuilt scale rows; row i shows the range label for scale entry i, and
     * updateScaleVisibility hides rows at or past scaleCount.
     */
    public LinearLayout[] scaleRows = new LinearLayout[50];
    public LinearLayout[] scaleRowContents = new LinearLayout[50];
    public TextView[] scaleNumberViews = new TextView[50];
    public TextView[] scaleRangeViews = new TextView[50];
    public ImageView[] scaleMenuButtons = new ImageView[50];

    //GradeScale dialog variables:
    public String [] scaleSymbols = new String[50];
    public String [] scalePercents = new String[50];

    /**
     * Selected tab, either "grades" or "scale"; the tab click handlers set it, onSaveInstanceState
     * keeps it, and refreshContent checks it.
     */
    public String mode = "grades";

    /**
     * Class labels shown on classButton and in the class popup, filled for indexes below
     * visibleClassCount only.
     */
    public String [] classNames = new String [20]; //Period Array:
    /**
     * Three year labels offered in the copy dialog from the options menu.
     */
    public String [] yearNames = new String [3];
    public String[] gradeNames = new String [6];

    public String[] bonusNames = new String [20];

    /**
     * Per-class flag stored as "standardEnabled" + classKey; when true the custom-grades tab shows
     * only a message and the add button is hidden there.
     */
    public boolean standardEnabled;

    /**
     * Renders a plain decimal string in the locale style with up to eight fraction digits, rounded
     * half up, and no trailing zeros. With "." as separator, "1234.5" becomes "1,234.5"; otherwise
     * separators swap and it becomes "1.234,5". Any decimal separator other than "." takes the
     * comma branch. The input must use '.' as its decimal point because BigDecimal parses it; text
     * BigDecimal cannot parse returns an empty string.
     */
    public String formatNumber(String number){
        DecimalFormat formatter;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            formatter = new DecimalFormat("###,###.###", symbols);
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            formatter = new DecimalFormat("###,###.###", symbols);
        }

        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(8);
        formatter.setParseBigDecimal(true);

        try {
            return formatter.format(new BigDecimal(number));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Opens a dialog to add or edit custom grade index. Passing index equal to customGradeCount
     * makes Save append a new grade; a smaller index overwrites that grade in place. The fields
     * are prefilled from the arrays, so the caller must set both slots before calling, as the add
     * button does.
     */
    public void showPercentEntryDialog(final int index){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.EnterSymbolAndPercent));

        // Three nested vertical layouts exist only to stack the two input fields with different
        // side paddings.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5*padding, padding, 5*padding, padding);

        final LinearLayout layout51 = new LinearLayout(this);
        layout51.setOrientation(LinearLayout.VERTICAL);
        layout51.setPadding(5*padding, padding, 4*padding, padding);

        final LinearLayout layout5 = new LinearLayout(this);
        layout5.setOrientation(LinearLayout.VERTICAL);
        layout5.setPadding(padding, padding, padding, 0);

        TextInputLayout symbolInputLayout = new TextInputLayout(this);
        symbolInputLayout.setHint(getString(R.string.Symbol));
        symbolInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        final TextInputEditText symbolInput = new TextInputEditText(this);
        symbolInput.setId(View.generateViewId());
        symbolInput.setSingleLine(true);
        symbolInput.setText(customGradeSymbols[index]);
        symbolInput.setWidth(100);
        symbolInput.setLines(1);
        symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        symbolInputLayout.addView(symbolInput);
        layout5.addView(symbolInputLayout);
        layout51.addView(layout5);

        final LinearLayout layout52 = new LinearLayout(this);
        layout52.setOrientation(LinearLayout.VERTICAL);
        layout52.setPadding(padding, padding, padding, 0);

        TextInputLayout percentInputLayout = new TextInputLayout(this);
        percentInputLayout.setHint(getString(R.string.Percent));
        percentInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        final TextInputEditText percentInput = new TextInputEditText(this);
        percentInput.setSingleLine(true);
        percentInput.setId(View.generateViewId());

        percentInput.setText(customGradePercents[index]);
        percentInput.setWidth(100);
        percentInput.setLines(1);
        // The number keyboard limits typing to digits; Save still parses the text and truncates it
        // to an int.
        percentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        percentInputLayout.addView(percentInput);
        layout52.addView(percentInputLayout);

        layout51.addView(layout52);

        layout.addView(layout51);
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog, int id) {

                // Commas are stripped because the grades are saved as a comma-separated string, so
                // a comma in a symbol would shift every later field on reload, e.g. "A,+" is
                // stored as "A+".
                String symbolString = symbolInput.getText().toString().replace(",", "").replace("\n", "");
                String percentString = percentInput.getText().toString().replace(",", "").replace("\n", "");

                // A symbol that parses as a number, such as "85", is refused with an alert and
                // nothing is changed.
                boolean symbolIsNumber = false;
                try {
                    Double.parseDouble(symbolString);
                    symbolIsNumber = true;
                } catch(NumberFormatException e) { }

                if(!symbolIsNumber) {
                    try {
                        // Percent text that does not parse, including an empty field, jumps to the
                        // catch block before either array is touched.
                        double percent = Double.parseDouble(percentString);
                        customGradeSymbols[index] = symbolString;
                        int newPercent = (int) percent;
                        customGradePercents[index] = "" + newPercent;

                        // Only an append at the first free slot grows the count; editing an
                        // existing grade keeps it.
                        if(index == customGradeCount){ customGradeCount++; }
                        // Sorting before saving means the stored string is already ordered, and
                        // the refresh afterwards redraws rows from the sorted arrays.
                        sortCustomGrades();
                        saveCustomGrades();
                        refreshCustomGradeViews();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
                    } catch (NumberFormatException e) {
                        showAlert(getString(R.string.Alert), getString(R.string.PercentValueNotValid));
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.CustomGradeNumberAlert));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
            }
        });

        // Focus and the forced soft keyboard are requested after show so the symbol field can be
        // typed into at once.
        builder.show();
        symbolInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Opens a dialog to add or edit scale entry index; as with custom grades, index equal to
     * scaleCount means append. The percent field is prefilled through formatNumber, so a stored
     * "87.5" appears as "87,5" in comma locales, and Save converts it back before storing.
     */
    public void showScaleEntryDialog(final int index){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.EnterSymbolAndLowerPercent));

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(3*padding, padding, 3*padding, padding);

        final EditText text = new EditText(this);
        text.setSingleLine(true);
        text.setHint(getString(R.string.Symbol));
        text.setText(scaleSymbols[index]);
        text.setWidth(100);
        text.setLines(1);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        layout.addView(text);

        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(getString(R.string.LowerPercentLimit));
        input.setText(formatNumber(scalePercents[index]));
        input.setWidth(100);
        input.setLines(1);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Reads the id of the default input method from system settings to choose how the decimal
        // separator is handled.
        String defaultInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // For input methods whose id lacks that prefix, only a minus sign, the digits and the
        // locale's decimal separator can be typed.
        if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {

            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + dfs.getDecimalSeparator()));
        } else {

            // The watcher is attached only when the locale separator is ','; for those input
            // methods a separator typed as '.' is rewritten as ','.
            if (String.valueOf(dfs.getDecimalSeparator()).equals(",")) {
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Samsung keyboards type '.' as the decimal separator; replace it with ',':
                        String text = input.getText().toString();
                        // A second separator is dropped: "87,5." has a ',' and ends with '.', so
                        // all dots are removed and the text becomes "87,5". A lone dot is
                        // converted, e.g. "87." becomes "87,". Each setText calls this watcher
                        // again, but the new text has no '.', so it stops there, and the cursor
                        // goes to the end.
                        if (text.endsWith(".") && text.contains(",")) {
                            text = text.replace(".", "");
                            input.setText(text.replace(".", ","));
                            input.setSelection(text.length());
                        } else if (text.contains(".")) {
                            input.setText(text.replace(".", ","));
                            input.setSelection(text.length());
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
            }
        }

        // For index 29 and above the percent field is not added to the layout, so Save reads the
        // text it was prefilled with.
        if(index < 29) {
            layout.addView(input);
        }

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog, int id) {

                String percentString;
                // Commas and newlines are stripped from the symbol for the same comma-separated
                // storage reason as in the custom-grade dialog.
                String symbolString = text.getText().toString().replace(",", "").replace("\n", "");

                percentString = input.getText().toString();
                // In comma locales the separator is turned into '.', so "87,5" is stored as
                // "87.5", a form formatNumber and the sort methods can parse.
                if(decimalSeparator.equals(",")){
                    percentString = percentString.replace(",", ".");
                }
                percentString = percentString.replace("\n", "");

                try {
                    // The parse only validates; the stored percent keeps the typed text rather
                    // than a reformatted number. A failed parse shows an alert and leaves the
                    // arrays and scaleCount unchanged.
                    Double.parseDouble(percentString);
                    scaleSymbols[index] = symbolString;
                    scalePercents[index] = percentString;
                    if(index == scaleCount){ scaleCount++; }

                    // Sort, persist, show the new row if one was added, and then redraw every
                    // range label, since each label also shows the previous entry's limit.
                    sortGradeScale();
                    saveGradeScale();
                    updateScaleVisibility();
                    updateRangeLabels();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                } catch (Exception e) {
                    showAlert(getString(R.string.Alert), getString(R.string.PercentValueNotValid));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                }

            }
        });
        
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
            }
        });

        builder.show();
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Writes the grades as " ," followed by symbol,percent pairs and a trailing " ", e.g. A 90 and
     * B 80 give " ,A,90,B,80, ". The space markers at both ends give loadCustomGrades a fixed
     * element at each end: split drops trailing empty strings but keeps " ", so the pairs always
     * sit between index 1 and length-2.
     */
    public void saveCustomGrades(){
        String custGr = " ,";

        for(int i=0; i<customGradeCount; i++){
            custGr = custGr.concat(customGradeSymbols[i]+",");
            custGr = custGr.concat(customGradePercents[i]+",");

        }
        custGr = custGr.concat(" ");

        prefsEditor.putString("customGrades" + classKey, custGr);
        prefsEditor.commit();
    }

    /**
     * Writes " ," plus the switch state and then symbol,percent pairs and a trailing " ", e.g. "
     * ,true,A,90,B,80, ". Because the flag is read from useScaleSwitch, the switch must already
     * reflect the intended state when this runs.
     */
    public void saveGradeScale(){
        String gScale = " ," + useScaleSwitch.isChecked() + ",";

        for(int i=0; i<scaleCount; i++){
            gScale = gScale.concat(scaleSymbols[i]+",");
            gScale = gScale.concat(scalePercents[i]+",");
        }
        gScale = gScale.concat(" ");

        prefsEditor.putString("gradeScale" + classKey, gScale);
        prefsEditor.commit();
    }

    /**
     * Reads this class's grades back from the stored string. The default " , " splits to two
     * elements, which gives a count of 0. " ,A,90,B,80, " splits to 6 elements, so the count is
     * (6-2)/2 = 2, with symbols at odd indexes and percents at the following even ones. The row
     * views must already exist because this sets their text and visibility.
     */
    public void loadCustomGrades(){
        String [] custGrArray = prefs.getString("customGrades" + classKey, " , ").split(",");

        customGradeCount = (int) ((custGrArray.length-2)/2);

        for(int i = 0; i<customGradeCount; i++){
            customGradeSymbols[i] = custGrArray[i*2+1];
            customGradePercents[i] = custGrArray[i*2+2];
            customGradeSymbolViews[i].setText(customGradeSymbols[i]);
            customGradePercentViews[i].setText(customGradePercents[i]);
        }

        // Shows the first customGradeCount rows with "%" appended to the percent and hides the
        // rest of the 30.
        for(int i=0; i<30; i++){
            if(i<customGradeCount) {
                customGradeRows[i].setVisibility(View.VISIBLE);
                customGradeSymbolViews[i].setText(customGradeSymbols[i]);
                customGradePercentViews[i].setText(customGradePercents[i]+"%");
            } else {
                customGradeRows[i].setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Density, device type, the year/term/class selection and the dark-mode flag all come from
        // the starting intent.
        Bundle bundle = getIntent().getExtras();
        density = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        currentYear = bundle.getInt("currentYearInt");
        currentTerm = bundle.getInt("currentTermInt");
        currentClassIndex = bundle.getInt("currentClassInt");
        darkMode = bundle.getBoolean("darkMode");

        // The theme is set before any view is created, so views built with this context pick up
        // the chosen style.
        if(darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Same key formula as in showClassList and onRestoreInstanceState; all three must match or
        // a screen would read another class's settings.
        int currentPeriodCode = currentTerm * 100 + currentYear * 10000;
        classKey = currentPeriodCode + currentClassIndex;
        visibleClassCount = prefs.getInt("visibleClasses", 10);

        standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);

        boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);

        DecimalFormatSymbols dfs;
        dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Stored as a one-character string so formatNumber and the scale dialog can compare it
        // with ".".
        decimalSeparator = "" + dfs.getDecimalSeparator();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int)(screenWidth/density);

        textSize = 16;
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Builds the default stored form " ,Year 1,Year 2,Year 3, ", using the translated word for
        // year; elements 1 to 3 of the split string are the three names, and element 0 is the
        // leading space marker.
        String yearNamesString = getString(R.string.Year) + " 1,";
        yearNamesString += getString(R.string.Year) + " 2,";
        yearNamesString += getString(R.string.Year) + " 3, ";

        String [] yearNamesStringArray = prefs.getString("yearNames", " ," + yearNamesString).split(",");

        yearNames[0] = yearNamesStringArray[1];
        yearNames[1] = yearNamesStringArray[2];
        yearNames[2] = yearNamesStringArray[3];

        padding = (int) (5 * density);

        // layout25 is the vertical root, with the toolbar above layout0, and layout0 holds the
        // card with all the content.
        final LinearLayout layout0 = new LinearLayout(this);
        layout0.setOrientation(LinearLayout.HORIZONTAL);
        layout0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        final LinearLayout layout25 = new LinearLayout(this);

        if(darkMode) {
            layout25.setBackgroundColor(ContextCompat.getColor(this, R.color.DarkBackground));
        } else {
            layout25.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        layout25.setGravity(Gravity.CENTER_HORIZONTAL);
        layout25.setOrientation(LinearLayout.VERTICAL);

        //Toolbar Header:
        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // The arrow drawable is tinted by multiplying with the text colour so it matches the
            // title in each theme.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuGradeOptions));

        layout25.addView(toolbar);
        layout25.addView(layout0);

        // In light mode the light-status-bar flag gives dark status icons on the light toolbar
        // colour; dark mode writes the flags back unchanged and only makes the bar black.
        if(!darkMode){
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        cardLayout = new LinearLayout(this);
        cardLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setElevation(5*1.6f);
        cardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout0.addView(cardLayout);

        // Class names are stored per term under "cn" + year*100 + term, a different formula from
        // classKey. Element 0 is the leading space marker, so class i is element i+1, and "*!" in
        // stored names stands for a comma. A missing or empty entry becomes "Period" plus the
        // one-based number, e.g. i = 0 gives "Period 1".
        String [] savedClassNames = (prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ")).split(",");

        for(int i=0, j; i<visibleClassCount; i++){
            if (savedClassNames.length > (j = i + 1)) { //Si la clase ya está en el array de clases:
                if(savedClassNames[j].equals("")){
                    classNames[i] = (getString(R.string.Period) + " " + j);
                } else {
                    classNames[i] = (savedClassNames[j].replace("*!", ","));
                }

            } else {
                classNames[i] = (getString(R.string.Period) + " " + j);
            }
        }

        final LinearLayout layout11 = new LinearLayout (this);
        layout11.setOrientation(LinearLayout.HORIZONTAL);

        classButton = new TextView(this);
        if (darkMode) {
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classButton.setTextSize(18);
        classButton.setPadding(padding, padding * 2, padding, padding * 2);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        classButton.setWidth(screenWidth / 2);
        // Shows the name of the class passed in the intent; tapping it opens the class popup.
        classButton.setText(classNames[currentClassIndex]);
        classButton.setClickable(true);
        classButton.setBackgroundResource(selectableBackground.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classButton);
            }
        });
        layout11.addView(classButton);

        final LinearLayout topHeaderLayout = new LinearLayout(this);
        topHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        topHeaderLayout.setGravity(Gravity.CENTER);
        topHeaderLayout.setPadding(0, padding, 0, 2*padding);
        topHeaderLayout.setElevation(5);
        topHeaderLayout.addView(layout11);

        final LinearLayout layout21 = new LinearLayout(this);
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);
        layout21.setPadding(0, padding, 0, 2*padding);

        gradingSystemLabel = new TextView(this);
        gradingSystemLabel.setText(getString(R.string.GradingSystem) + ":");
        if(darkMode){
            gradingSystemLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            gradingSystemLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        gradingSystemLabel.setPadding(padding, padding * 2, padding * 2, padding);
        gradingSystemLabel.setGravity(Gravity.CENTER);
        gradingSystemLabel.setTextSize(18);

        // 120 dp in pixels. The second setBackgroundResource call replaces the gradient2
        // background with the selectable one.
        int gradingSystemSpinnerWidth = (int) (120*density);
        gradingSystemButton = new TextView(this);
        if(darkMode){
            gradingSystemButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            gradingSystemButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        gradingSystemButton.setPadding(padding, padding * 2, padding, padding);
        gradingSystemButton.setBackgroundResource(R.drawable.gradient2);
        gradingSystemButton.setGravity(Gravity.START);
        gradingSystemButton.setWidth(gradingSystemSpinnerWidth);
        gradingSystemButton.setTextSize(18);
        gradingSystemButton.setClickable(true);
        gradingSystemButton.setBackgroundResource(selectableBackground.resourceId);
        gradingSystemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeSystemMenu(gradingSystemButton);
            }
        });

        layout21.addView(gradingSystemLabel);
        layout21.addView(gradingSystemButton);

        final LinearLayout topSpacerLayout = new LinearLayout(this);
        topSpacerLayout.setOrientation(LinearLayout.HORIZONTAL);
        topSpacerLayout.setGravity(Gravity.CENTER);
        topSpacerLayout.setPadding(padding, padding, padding, padding);

        topHeaderLayout.addView(layout21);

        // Each tab is a vertical pair of a label and a 4 dp TextView used as an underline; the
        // selected tab gets the accent colour on both, and the other gets grey text and a
        // transparent underline.
        final int tabIndicatorHeight = (int) (4*density);

        tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setPadding(0, padding*3, 0, 0);
        tabLayout.setGravity(Gravity.CENTER);

        LinearLayout tabGradesLayout = new LinearLayout(this);
        tabGradesLayout.setOrientation(LinearLayout.VERTICAL);
        tabGradesLayout.setPadding(0, 2*padding, 0, 0);

        tabGradesLayout.setClickable(true);
        tabGradesLayout.setBackgroundResource(selectableBackground.resourceId);
        // Selecting the custom-grades tab recolours both tabs, sets mode and rebuilds the content
        // area.
        tabGradesLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View view) {
                if(darkMode) {
                    customGradesTab.setTextColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColorDark));
                    customGradesIndicator.setBackgroundColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColorDark));
                    gradeScaleTab.setTextColor(Color.rgb (180, 180, 180));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    customGradesTab.setTextColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                    customGradesIndicator.setBackgroundColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                    gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
                    gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                }
                mode = "grades";
                refreshContent();
            }
        });

        customGradesTab = new TextView(this);
        customGradesTab.setText(getString(R.string.CustomGrades));
        customGradesTab.setTextSize(18);
        customGradesTab.setPadding(4*padding, 0, 4*padding, 0);

        customGradesIndicator = new TextView(this);
        customGradesIndicator.setHeight(tabIndicatorHeight);

        tabGradesLayout.addView(customGradesTab);
        tabGradesLayout.addView(customGradesIndicator);

        // Rounded accent background for the notice shown in the custom-grades tab while the class
        // uses standards.
        GradientDrawable standardsMessageDrawable = new GradientDrawable();
        standardsMessageDrawable.setCornerRadius(20);
        if(darkMode) {
            standardsMessageDrawable.setColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            standardsMessageDrawable.setColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        standardsMessageLayout = new LinearLayout(this);
        standardsMessageLayout.setGravity(Gravity.CENTER);
        TextView standardsMessage = new TextView(this);
        standardsMessage.setText(getString(R.string.CustomGradesNotAvailableForStandards));
        standardsMessage.setBackground(standardsMessageDrawable);
        standardsMessage.setPadding(3*padding, 2*padding, 3*padding, 2*padding);
        standardsMessage.setTextSize(18);
        standardsMessage.setTextColor(Color.WHITE);
        standardsMessageLayout.addView(standardsMessage);

        // On screens wider than 700 dp the notice is limited to half the screen width so it wraps
        // instead of spanning the whole width.
        if(screenWidthDp>700){standardsMessage.setWidth(screenWidth/2); }

        final LinearLayout tabGradeScaleLayout = new LinearLayout(this);
        tabGradeScaleLayout.setOrientation(LinearLayout.VERTICAL);
        tabGradeScaleLayout.setPadding(0, 2*padding, 0, 0);

        tabGradeScaleLayout.setClickable(true);
        tabGradeScaleLayout.setBackgroundResource(selectableBackground.resourceId);
        // Selecting the scale tab mirrors the custom-grades handler: accent colour on this tab,
        // grey on the other, mode "scale", and then a content rebuild.
        tabGradeScaleLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View view) {
                if(darkMode) {
                    customGradesTab.setTextColor(Color.rgb(180, 180, 180));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColorDark));
                    gradeScaleIndicator.setBackgroundColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColorDark));
                } else {
                    customGradesTab.setTextColor(Color.rgb(80, 80, 80));
                    customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                    gradeScaleTab.setTextColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                    gradeScaleIndicator.setBackgroundColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                }
                mode = "scale";
                refreshContent();
            }
        });

        gradeScaleTab = new TextView(this);
        gradeScaleTab.setText(getString(R.string.GradeScale));
        gradeScaleTab.setTextSize(18);
        gradeScaleTab.setPadding(4*padding, 0, 4*padding, 0);

        gradeScaleIndicator = new TextView(this);
        gradeScaleIndicator.setHeight(tabIndicatorHeight);

        tabGradeScaleLayout.addView(gradeScaleTab);
        tabGradeScaleLayout.addView(gradeScaleIndicator);

        tabLayout.addView(tabGradesLayout);
        tabLayout.addView(tabGradeScaleLayout);

        // Starting colours match the default mode "grades"; onRestoreInstanceState repaints them
        // if a saved mode differs.
        if(darkMode){
            customGradesTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            customGradesIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            gradeScaleTab.setTextColor(Color.rgb (180, 180, 180));
            gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
        } else {
            customGradesTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            customGradesIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
            gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
        }

        // contentLayout sits inside a scroll view so long lists of up to 50 rows can scroll under
        // the fixed header and tabs.
        contentScroll = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(padding, 4*padding, padding, padding);
        contentScroll.addView(contentLayout);

        cardLayout.addView(topHeaderLayout);
        cardLayout.addView(tabLayout);
        cardLayout.addView(contentScroll);

        //Custom Grades:
        customGradesLayout = new LinearLayout(this);
        customGradesLayout.setOrientation(LinearLayout.VERTICAL);
        customGradesLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Fixed column widths in pixels, 140 dp for the symbol and 60 dp for the percent, so the
        // rows line up as a table.
        int symbolWidth = (int) (140*density);
        int percentWidth = (int) (60*density);


        // All 30 custom-grade rows are built up front, matching the array size and the add-button
        // limit; loads only change their text and visibility.
        for(int i=0; i<30; i++){
            customGradeRows[i] = new LinearLayout(this);
            customGradeRows[i].setGravity(Gravity.CENTER);
            customGradeRows[i].setBackgroundResource(R.drawable.gradient2);

            customGradeRowContents[i] = new LinearLayout(this);
            customGradeRowContents[i].setOrientation(LinearLayout.HORIZONTAL);
            customGradeRowContents[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            customGradeRowContents[i].setGravity(Gravity.CENTER);

            customGradeSymbolViews[i] = new TextView(this);
            customGradeSymbolViews[i].setWidth(symbolWidth);
            customGradeSymbolViews[i].setText(scaleSymbols[i]);
            customGradeSymbolViews[i].setTextSize(textSize);
            customGradeSymbolViews[i].setSingleLine(false);
            if(darkMode){
                customGradeSymbolViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                customGradeSymbolViews[i].setTextColor(Color.BLACK);
            }
            customGradeSymbolViews[i].setPadding(padding, 2 * padding, padding, 2 * padding);

            customGradePercentViews[i] = new TextView(this);
            customGradePercentViews[i].setPadding(padding, 2 * padding, padding, 2 * padding);
            customGradePercentViews[i].setWidth(percentWidth);
            customGradePercentViews[i].setTextSize(textSize);
            if(darkMode){
                customGradePercentViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                customGradePercentViews[i].setTextColor(Color.BLACK);
            }
            customGradePercentViews[i].setGravity(Gravity.CENTER);

            customGradeMenuButtons[i] = new ImageView(this);
            customGradeMenuButtons[i].setImageResource(R.drawable.vector_more_vert);
            customGradeMenuButtons[i].setPadding(padding, padding, padding, padding);
            customGradeMenuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if(darkMode) {
                customGradeMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                customGradeMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // Each row's menu icon gets a listener built from this activity and the row index i.
            customGradeMenuButtons[i].setOnClickListener(new ScaleRowMenuListener(this, i));

            customGradeRowContents[i].addView(customGradeSymbolViews[i]);
            customGradeRowContents[i].addView(customGradePercentViews[i]);
            customGradeRowContents[i].addView(customGradeMenuButtons[i]);

            customGradeRows[i].addView(customGradeRowContents[i]);
            customGradesLayout.addView(customGradeRows[i]);
        }

        //GRADESCALE:
        gradeScaleLayout = new LinearLayout(this);
        gradeScaleLayout.setOrientation(LinearLayout.VERTICAL);
        gradeScaleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout layout58 = new LinearLayout(this);
        layout58.setOrientation(LinearLayout.HORIZONTAL);
        layout58.setGravity(Gravity.CENTER);

        // 45 dp converted to pixels and rounded to nearest by adding 0.5 before truncation, e.g.
        // density 2.0 gives 90.5, which becomes 90.
        int textSizeInDips = 45;
        int pixels = (int) (textSizeInDips * density + 0.5f);
        useScaleSwitch = new SwitchCompat(this);
        useScaleSwitch.setMinHeight(pixels);
        // useScale is still false here; loadGradeScale later sets the switch from stored data.
        useScaleSwitch.setChecked(useScale);
        useScaleSwitch.setTextSize(textSize+2);
        // The toggle listener receives this activity; setChecked calls made by loadGradeScale also
        // reach it whenever they change the state.
        useScaleSwitch.setOnCheckedChangeListener(new ScaleToggleListener(this));

        TextView useScaleLabel = new TextView(this);
        useScaleLabel.setText(getString(R.string.UseScale));
        if(darkMode){
            useScaleLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            useScaleLabel.setTextColor(Color.BLACK);
        }
        useScaleLabel.setPadding(padding, 3*padding, padding, 4*padding);
        useScaleLabel.setTextSize(18);

        layout58.addView(useScaleLabel);
        layout58.addView(useScaleSwitch);

        gradeScaleLayout.addView(layout58);

        int rScaleSymbolWidth = (int) (100*density);
        int rScaleRangeWidth = (int) (40*density);

        gradeSymbolLabel = new TextView(this);
        gradeSymbolLabel.setText(getString(R.string.GradeSymbol));
        gradeSymbolLabel.setTextSize(textSize+2);
        if(darkMode){
            gradeSymbolLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {
            gradeSymbolLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        // The symbol header spans the number column plus the symbol width so it sits over the
        // range text.
        gradeSymbolLabel.setWidth(rScaleSymbolWidth+rScaleRangeWidth+2);
        gradeSymbolLabel.setGravity(Gravity.CENTER);
        gradeSymbolLabel.setTypeface(null, Typeface.BOLD);

        gradeRangeLabel = new TextView(this);
        gradeRangeLabel.setText(getString(R.string.GradeRange));
        gradeRangeLabel.setTextSize(textSize+2);
        if(darkMode){
            gradeRangeLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {
            gradeRangeLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        gradeRangeLabel.setWidth(rScaleSymbolWidth);
        gradeRangeLabel.setGravity(Gravity.CENTER);
        gradeRangeLabel.setTypeface(null, Typeface.BOLD);

        LinearLayout layout72 = new LinearLayout(this);
        layout72.setOrientation(LinearLayout.HORIZONTAL);
        layout72.setGravity(Gravity.CENTER);

        layout72.addView(gradeSymbolLabel);
        layout72.addView(gradeRangeLabel);
        gradeScaleLayout.addView(layout72);

        int rangeWidth = (int) (240*density);

        // All 50 scale rows are built up front with a one-based number label such as " 1.";
        // loadGradeScale and updateScaleVisibility show only the first scaleCount rows.
        for(int i=0; i<50; i++){
            scaleRows[i] = new LinearLayout(this);
            scaleRows[i].setGravity(Gravity.CENTER);
            scaleRows[i].setBackgroundResource(R.drawable.gradient2);

            scaleRowContents[i] = new LinearLayout(this);
            scaleRowContents[i].setOrientation(LinearLayout.HORIZONTAL);
            scaleRowContents[i].setGravity(Gravity.CENTER);
            scaleRowContents[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            scaleNumberViews[i] = new TextView(this);
            scaleNumberViews[i].setText(" "+(i+1)+".");
            scaleNumberViews[i].setTextSize(textSize-2);
            scaleNumberViews[i].setWidth(rScaleRangeWidth);
            if(darkMode){
                scaleNumberViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                scaleNumberViews[i].setTextColor(Color.BLACK);
            }
            scaleNumberViews[i].setGravity(Gravity.CENTER);

            scaleRangeViews[i] = new TextView(this);
            scaleRangeViews[i].setPadding(padding, 2*padding, padding, 2*padding);
            scaleRangeViews[i].setWidth(rangeWidth);
            scaleRangeViews[i].setTextSize(textSize);
            if(darkMode){
                scaleRangeViews[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                scaleRangeViews[i].setTextColor(Color.BLACK);
            }
            scaleRangeViews[i].setGravity(Gravity.CENTER);

            scaleMenuButtons[i] = new ImageView(this);
            scaleMenuButtons[i].setImageResource(R.drawable.vector_more_vert);
            scaleMenuButtons[i].setPadding(padding, padding, padding, padding);
            scaleMenuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if(darkMode) {
                scaleMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                scaleMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // Each row's menu icon gets a listener built from this activity and the row index i.
            scaleMenuButtons[i].setOnClickListener(new GradeScaleItemClickListener(this, i));

            scaleRowContents[i].addView(scaleNumberViews[i]);
            scaleRowContents[i].addView(scaleRangeViews[i]);
            scaleRowContents[i].addView(scaleMenuButtons[i]);

            scaleRows[i].addView(scaleRowContents[i]);
            gradeScaleLayout.addView(scaleRows[i]);
        }

        // Loads run only after every row view exists, because they set text and visibility on the
        // row arrays.
        loadCustomGrades();
        loadGradeScale();
        updateRangeLabels();

        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        fabLayout.setPadding(padding, 0, 0, 0);

        final LinearLayout.LayoutParams fabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins keep the button off the screen edges; fabLayout sits in the FrameLayout on top
        // of the card, so the button floats over the list.
        fabParams.setMargins(2*padding, 2*padding, 2*padding, 3*padding);
        fabParams.gravity = Gravity.BOTTOM;
        addGradeButton = new FloatingActionButton(this);
        Drawable d = getDrawable(R.drawable.vector_add);
        if(darkMode) {
            addGradeButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            addGradeButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            d.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }
        addGradeButton.setImageDrawable(d);
        addGradeButton.setLayoutParams(fabParams);
        addGradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding clears the first free slot of the current list and opens its dialog with
                // that index, which the dialog treats as an append. The limits of 30 and 50 match
                // the array sizes, so the dialog never writes past them.
                if(mode.equals("grades")){
                    if(customGradeCount < 30){
                        customGradeSymbols[customGradeCount] = "";
                        customGradePercents[customGradeCount] = "";
                        showPercentEntryDialog(customGradeCount);
                    } else { showAlert(getString(R.string.Alert), getString(R.string.Max30CustomGrades)); }

                } else {
                    if (scaleCount < 50) {
                        scaleSymbols[scaleCount] = "";
                        scalePercents[scaleCount] = "";
                        showScaleEntryDialog(scaleCount);
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.Max30GradeScales));
                    }
                }
            }
        });

        fabLayout.addView(addGradeButton);

        // The FrameLayout stacks the button layer over the main column so the button stays visible
        // while the list scrolls.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(layout25);
        frameLayout.addView(fabLayout);

        // Attaches the panel for the current mode and grading system before the view tree is
        // installed.
        refreshContent();

        setContentView(frameLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gradescale, menu);
        return true;
    }

    /**
     * The up arrow closes this screen. "Copy" lists the three year names, and the chosen item is
     * handled by a listener built from this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.Copy:
                AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(this);
                mBuilder2.setTitle(getString(R.string.CopyCategoriesYearMessage));
                mBuilder2.setItems(yearNames, new CopyCategoriesTermListener(this));
                AlertDialog alertDialog = mBuilder2.create();
                alertDialog.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again after every invalidateOptionsMenu call in refreshContent; it hides the Tips item
     * and tints the Copy icon to match the toolbar text.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.Tips).setVisible(false);

        MenuItem copyItem = menu.findItem(R.id.Copy);
        if(darkMode) {
            copyItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            copyItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    //FUNCIONES: -----------------------------------------------------------------------

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentClassIndex = savedInstanceState.getInt("currentClassInt");

            classButton.setText(classNames[currentClassIndex]);

            int currentPeriodCode = currentTerm * 100 + currentYear * 10000;
            classKey = currentPeriodCode + currentClassIndex;

            standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
            boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);

            mode = savedInstanceState.getString("mode");

            switch (mode){
                case "grades":
                    if(darkMode) {
                        customGradesTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        customGradesIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        gradeScaleTab.setTextColor(Color.rgb (180, 180, 180));
                        gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        customGradesTab.setTextColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                        customGradesIndicator.setBackgroundColor(ContextCompat.getColor(GradeScale.this, R.color.ToolBarColor));
                        gradeScaleTab.setTextColor(Color.rgb(80, 80, 80));
                        gradeScaleIndicator.setBackgroundColor(Color.TRANSPARENT);
                    }

                    break;
                default:
                    if(darkMode) {
                        customGradesTab.setTextColor(Color.rgb(180, 180, 180));
                        customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                        gradeScaleTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                        gradeScaleIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                    } else {
                        customGradesTab.setTextColor(Color.rgb(80, 80, 80));
                        customGradesIndicator.setBackgroundColor(Color.TRANSPARENT);
                        gradeScaleTab.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                        gradeScaleIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                    }

                    break;
            }

            // Rebuilds the content for the restored class and tab, since onCreate loaded the class
            // from the intent.
            refreshContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the class index and tab are kept; the lists are stored in preferences and reloaded
        // on recreation.
        savedInstanceState.putInt("currentClassInt", currentClassIndex);
        savedInstanceState.putString("mode", mode);

    }

    /**
     * Loads this class's scale, or a locale-specific default when none is stored. Element 1 is the
     * use-scale flag, and pairs start at element 2. The default of 13 letter grades splits into 29
     * elements (space marker, flag, 26 values, space marker), so the count is (29-3)/2 = 13.
     * Locales are matched by their full string, e.g. "es_ES", and any other locale gets the letter
     * scale.
     */
    public void loadGradeScale(){

        Locale locale = Locale.getDefault();
        String localeString = locale.toString();

        String gradescaleRangesString;

        if(localeString.equals("es_ES")){ gradescaleRangesString = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficiente,50,Insuficiente,30,Muy deficiente,0, ";
        } else if(localeString.equals("es_MX")){ gradescaleRangesString = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        } else if(localeString.equals("pt_BR")){ gradescaleRangesString = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        } else { gradescaleRangesString = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, "; }

        String [] gradeScaleArray = prefs.getString("gradeScale" + classKey, gradescaleRangesString).split(",");

        scaleCount = (int) ((gradeScaleArray.length-3)/2);

        // Only the exact text "true" turns the scale on; anything else, including the defaults'
        // "false", leaves it off.
        if(gradeScaleArray[1].equals("true")){useScale = true;} else { useScale = false; }

        for(int i = 0; i<scaleCount; i++){
            scaleSymbols[i] = gradeScaleArray[2+(i*2)];
            scalePercents[i] = gradeScaleArray[2+(i*2+1)];
        }

        // Changing the switch state here triggers the listener set in onCreate.
        useScaleSwitch.setChecked(useScale);

        for(int i=0; i<50; i++){
            if(i<scaleCount) {
                scaleRows[i].setVisibility(View.VISIBLE);
            } else {
                scaleRows[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a dialog with one dismiss button that only closes it.
     */
    public void showAlert(String title, String message){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        adb.show();
    }

    /**
     * Bubble sort by descending percent: passes repeat until one makes no swap, and each swap
     * moves the symbol with its percent. For example, [80, 90, 70] becomes [90, 80, 70] in the
     * first pass, and the second pass confirms the order. Equal percents are never swapped, so
     * they keep their order. Every percent must parse as a double or this throws.
     */
    public void sortCustomGrades(){
        boolean sorted = false;
        double receivedPercent, previousValuePercent;
        String originalName, newOriginalName, originalPercent, newOriginalPercent;

        while(!sorted){
            sorted = true;
            for (int i=0; i<customGradeCount-1; i++){
                receivedPercent = Double.parseDouble(customGradePercents[i]);
                previousValuePercent = Double.parseDouble(customGradePercents[i+1]);

                if(receivedPercent < previousValuePercent){
                    originalPercent = customGradePercents[i];
                    newOriginalPercent = customGradePercents[i+1];
                    customGradePercents[i] = newOriginalPercent;
                    customGradePercents[i+1] = originalPercent;
                    originalName = customGradeSymbols[i];
                    newOriginalName = customGradeSymbols[i+1];
                    customGradeSymbols[i] = newOriginalName;
                    customGradeSymbols[i+1] = originalName;
                    sorted = false;
                }
            }
        }
    }

    /**
     * Same descending bubble sort for the scale, so index 0 holds the highest lower limit and
     * updateRangeLabels can bound each entry by the one before it.
     */
    public void sortGradeScale(){
        boolean sorted = false;
        double receivedPercent, previousValuePercent;

        String originalName, newOriginalName, originalPercent, newOriginalPercent;

        while(!sorted){
            sorted = true;
            for (int i=0; i<scaleCount-1; i++){
                receivedPercent = Double.parseDouble(scalePercents[i]);
                previousValuePercent = Double.parseDouble(scalePercents[i+1]);

                if(receivedPercent < previousValuePercent){
                    originalPercent = scalePercents[i];
                    newOriginalPercent = scalePercents[i+1];
                    scalePercents[i] = newOriginalPercent;
                    scalePercents[i+1] = originalPercent;
                    originalName = scaleSymbols[i];
                    newOriginalName = scaleSymbols[i+1];
                    scaleSymbols[i] = newOriginalName;
                    scaleSymbols[i+1] = originalName;
                    sorted = false;
                }
            }
        }
    }

    /**
     * Lists the visible classes with the menu item id set to the class index. Picking one
     * recomputes classKey, rereads the standards flag for that class, rebuilds the content, and
     * relabels the button.
     */
    public void showClassList(View view){
        PopupMenu classListPopup = new PopupMenu(GradeScale.this, view);
        for(int i=0; i<visibleClassCount; i++) {
            classListPopup.getMenu().add(0, i, 0, classNames[i]);
        }

        classListPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                currentClassIndex = item.getItemId();

                int currentPeriodCode = (currentTerm * 100) + (currentYear * 10000);
                classKey = currentPeriodCode + currentClassIndex;

                standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);

                refreshContent();

                classButton.setText(classNames[currentClassIndex]);

                return true;
            }
        });

        classListPopup.show();
    }

    /**
     * Item id 0 is the points system and 1 is standards. The choice is saved for the current
     * classKey before the content is rebuilt, so refreshContent already sees the new value.
     */
    public void showGradeSystemMenu(View view){
        PopupMenu gradingSystemPopup = new PopupMenu(this, view);
        gradingSystemPopup.getMenu().add(0, 0, 0, getString(R.string.PointsSystem));
        gradingSystemPopup.getMenu().add(0, 1, 0, getString(R.string.Standards));

        gradingSystemPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == 0){
                    standardEnabled = false;
                } else {
                    standardEnabled = true;
                }

                //Apply changes:
                prefsEditor.putBoolean("standardEnabled" + classKey, standardEnabled);
                prefsEditor.commit();

                refreshContent();

                return true;
            }
        });

        gradingSystemPopup.show();
    }

    /**
     * Same row update as the second loop of loadCustomGrades, using the arrays in memory without
     * rereading preferences.
     */
    public void refreshCustomGradeViews(){
        for(int i=0; i<30; i++){
            if(i<customGradeCount) {
                customGradeRows[i].setVisibility(View.VISIBLE);
                customGradeSymbolViews[i].setText(customGradeSymbols[i]);
                customGradePercentViews[i].setText(customGradePercents[i]+"%");
            } else {
                customGradeRows[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes one inequality per scale row. Row 0 is open above, e.g. "90%  ≤  A  ≤  ∞", and row i
     * is bounded by row i-1, e.g. "80% ≤ B < 90%". A row whose lower limit is not below the
     * previous one is shown in red; after sorting this only happens with equal limits, such as two
     * entries at 80. Limits that fail to parse count as 0 for this check, and from row 1 on a
     * blank symbol leaves the label empty.
     */
    public void updateRangeLabels(){
        if(scaleCount>0) {
            scaleRangeViews[0].setText(formatNumber(scalePercents[0]) + "%  " + "\u2264" +  "  " + scaleSymbols[0] + "  " + "\u2264" +  "  " + "\u221e" + "  ");
        }
        for(int i=1; i<scaleCount; i++) {
            if(!scaleSymbols[i].equals("")){
                scaleRangeViews[i].setText(formatNumber(scalePercents[i]) + "%" + " " + "\u2264" + " " + scaleSymbols[i] + " " + "<" + " " + formatNumber(scalePercents[i-1]) + "%");

                double previousScalePercent = 0;
                double thisScalePercent = 0;

                try {
                    previousScalePercent = Double.parseDouble(scalePercents[i-1]);
                } catch (NumberFormatException e) { }

                try {
                    thisScalePercent = Double.parseDouble(scalePercents[i]);
                } catch (NumberFormatException e) { }
                if(thisScalePercent >= previousScalePercent){scaleRangeViews[i].setTextColor(Color.RED);
                } else {
                    if(darkMode){
                        scaleRangeViews[i].setTextColor(Color.rgb(230, 230, 230));
                    } else {
                        scaleRangeViews[i].setTextColor(Color.BLACK);
                    }

                }
            } else {
                scaleRangeViews[i].setText("");
            }
        }
    }

    /**
     * Shows the first scaleCount rows and hides the rest without changing their text.
     */
    public void updateScaleVisibility(){
        for(int i=0; i<50; i++){
            if(i<scaleCount) {
                scaleRows[i].setVisibility(View.VISIBLE);
            } else {
                scaleRows[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the content area and attaches one panel. With standards on, the grades tab shows only
     * a notice and hides the add button, while the scale tab reloads the scale. With points on,
     * either tab reloads its list from preferences. Reloading here keeps the rows in line with the
     * current classKey after a class or tab change. The options menu is then invalidated so
     * onPrepareOptionsMenu runs again.
     */
    public void refreshContent(){
        contentLayout.removeAllViews();

        if (standardEnabled){
            gradingSystemButton.setText(getString(R.string.Standards));
            if(mode.equals("grades")){
                contentLayout.addView(standardsMessageLayout);
                addGradeButton.hide();
            } else {
                loadGradeScale();
                updateRangeLabels();
                contentLayout.addView(gradeScaleLayout);
                addGradeButton.show();
            }
        } else {
            gradingSystemButton.setText(getString(R.string.PointsSystem));
            if(mode.equals("grades")){
                loadCustomGrades();
                contentLayout.addView(customGradesLayout);
            } else {
                loadGradeScale();
                updateRangeLabels();
                contentLayout.addView(gradeScaleLayout);
            }
            addGradeButton.show();
        }

        invalidateOptionsMenu();
    }
}
