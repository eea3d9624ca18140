/*
 * Shows and edits the categories and weights of one class in one year and term, kept in the
 * "UserDB" SharedPreferences under keys built from periodKey. onCreate builds the whole view tree
 * in code, including a pool of 50 reusable category rows, but loads no data. onStart then calls
 * loadSettings, which parses the stored comma list into categoryNames, categoryWeights and
 * categoryCount, and then updateVisibility, which either shows the standards message or calls
 * refreshCategoryList to attach the first categoryCount rows. Adding or editing goes through
 * showCategoryDialog, which rewrites the whole stored list and refreshes. Picking another class in
 * showClassList, or restoring saved state, recomputes periodKey and repeats the load-then-update
 * pair.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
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

import app.ui.listeners.CategoriesCopyTermListener;
import app.ui.listeners.CategoriesMenuItemListener;
import app.ui.listeners.HideViewListener;
import app.ui.listeners.YouTubeTutorialListener;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CategoriesAndWeightingNew extends AppCompatActivity {

    public boolean darkMode = false;
    /**
     * The 50-slot arrays share one index with categoryNames and categoryWeights: slot x of each
     * belongs to the x-th category, and all 50 row views are built once in onCreate.
     */
    public TextView[] categoryNameViews = new TextView[50];
    public TextView[] weightViews = new TextView[50];
    public ImageView[] menuIcons = new ImageView[50];
    /**
     * Number of live entries at the front of categoryNames and categoryWeights. loadSettings
     * resets and recounts it; the dialog's Save raises it by one when a new entry is stored.
     */
    public int categoryCount = 0;
    public String[] categoryNames = new String[50];
    public String[] categoryWeights = new String[50];
    /**
     * Filled in onCreate for the first visibleClasses slots only. It is indexed by currentPeriod
     * and by the item ids of the class popup.
     */
    public String[] classNames = new String[20];
    public TypedValue rippleValue;
    public int screenWidth;
    public int screenHeight;
    public int screenWidthDp;
    /**
     * Used only when showing weights; the stored weight text is never converted.
     */
    public String decimalSeparator;
    public String deviceType;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public float density;
    public LinearLayout[] categoryRows = new LinearLayout[50];
    public LinearLayout[] categoryRowContents = new LinearLayout[50];
    public LinearLayout categoryRowContainer;
    public LinearLayout switchLayout;
    public LinearLayout headerLayout;
    public LinearLayout fabLayout;
    public SwitchCompat categoriesSwitch;
    public SwitchCompat weightingSwitch;
    public int paddingUnit;
    public int textSizeBase;
    public TextView weightingLabel;
    public int currentTerm;
    public int currentYear;
    public int currentPeriod;
    public TextView classSelector;
    /**
     * The three labels are taken from entries 1 to 3 of the "yearNames" preference and are offered
     * by the Copy dialog.
     */
    public String[] yearChoices = new String[3];
    public TextView gradeOptionsText;
    public LinearLayout gradeLayout;
    public TextView standardsMessage;
    public String[] tempLabels = new String[6];
    /**
     * These three flags are read per class from preference keys suffixed with periodKey;
     * loadSettings reloads them on every class change.
     */
    public boolean weightingEnabled;
    public boolean categoryEnabled;
    public boolean standardEnabled;
    public LinearLayout contentColumn;
    public String[] periodNames = new String[20];
    public TextView categoryLabel;
    public LinearLayout helpLayout;
    public int maxClasses = 20;
    public int visibleClasses;
    /**
     * Suffix for all per-class preference keys. It is recomputed whenever currentPeriod changes.
     */
    public int periodKey;

    /**
     * The launching intent must carry extras: with none, getExtras() returns null and the first
     * getInt throws. No category data is read here; that happens in onStart.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Resolves the theme's selectable background so its resource id can serve as the
        // touch-feedback background of the class label and the row menu icons.
        rippleValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleValue, true);

        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        final Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        textSizeBase = 14;
        density = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        // Set before any view is created so the views built below use the chosen theme.
        if (darkMode) this.setTheme(R.style.AppThemeDark);
         else this.setTheme(R.style.AppTheme);

        visibleClasses = preferences.getInt("visibleClasses", 10);
        // Example: year 1, term 2, period 3 gives 10000 + 200 + 3 = 10203, so the stored category
        // list for that class is read from key "w10203".
        periodKey = 1000 * 10 * currentYear + 100 * currentTerm + currentPeriod;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String defaultSeparator = "" + symbols.getDecimalSeparator();
        // A separator saved in preferences overrides the one the device locale supplies.
        decimalSeparator = preferences.getString("dseparator",defaultSeparator);
        boolean vibrationEnabled = preferences.getBoolean("vibrateTouch", false);


        // One padding step is 5 dp in pixels; at density 2 that is 10 px.
        paddingUnit = (int) (density * 5);

        // Only the "ltablet" and "mtablet" device types may rotate; every other type is held in
        // portrait.
        if (!this.deviceType.equals("ltablet") && !this.deviceType.equals("mtablet") ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // SCREEN DIMENSIONS
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: 1080 px at density 2.625 gives 411 dp, which selects the narrow branches below
        // (under 450 dp).
        screenWidthDp = (int) (screenWidth / density);

        // THE LAYOUT

        categoryRowContainer = new LinearLayout(this);
        categoryRowContainer.setOrientation(LinearLayout.VERTICAL);
        categoryRowContainer.setGravity(Gravity.CENTER);

        // On screens wider than 720 dp each side gets a fifth of the width as padding, so the rows
        // use the middle 60%.
        if (screenWidthDp > 720) {
            categoryRowContainer.setPadding(screenWidth/5,0,screenWidth/5,0);
        }

        ScrollView scrollView = new ScrollView(this);
        LinearLayout gridRow = new LinearLayout(this);
        gridRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams gridRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridRow.setLayoutParams(gridRowParams);

        LinearLayout columnLayout = new LinearLayout(this);
        columnLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) columnLayout.setBackgroundColor(Color.BLACK);
        else columnLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar toolbar = new Toolbar(this);
        // Registers the toolbar as the action bar, so the getSupportActionBar() calls below act on
        // it.
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        columnLayout.addView(toolbar);

        columnLayout.addView(gridRow);

        // statusbar icons dark
        if (! darkMode) {
            // The light-status-bar flag turns the status bar icons dark on the light bar. In dark
            // mode SYSTEM_UI_FLAG_VISIBLE is zero, so OR-ing it leaves the current flags
            // unchanged.
            this.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().setStatusBarColor ( getColor(R.color.ToolBarColor2) ) ;
        }
        else {
            this.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_VISIBLE);
            this.getWindow().setStatusBarColor(Color.BLACK);
        }

        contentColumn = new LinearLayout(this);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setElevation(8);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        gridRow.addView(contentColumn);

        // CLASS SPINNER
        String classNamesDefault = " ,,,,,,,,,,,,,,,,,,,,, ";

        // The class-name list is keyed by year and term only (year 1, term 2 gives "cn102"), so
        // every period of a term shares it.
        String tempString = preferences.getString("cn" +(currentYear*100+currentTerm), classNamesDefault);
        String[] tempSpinnerEntries =  tempString.split(",");

        for (int sp=0; sp<visibleClasses;sp++) {

            // Entry sp+1 holds class sp, and entry 0 is never used. A missing or empty entry
            // becomes "Period n" with n counted from one. "*!" stands for a comma inside a name,
            // because the list itself is comma-separated.
            if (tempSpinnerEntries.length>sp+1) {
                if (tempSpinnerEntries[sp+1].equals("")) classNames[sp] = getString(R.string.Period) + " " +(sp+1);
                else classNames[sp]  = tempSpinnerEntries[sp+1].replace("*!",",");
            }
            else {
                classNames[sp] = getString(R.string.Period) + " " + (sp+1);
            }
        }

        LinearLayout classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.HORIZONTAL);

        classSelector = new TextView(this);
        if (darkMode) classSelector.setTextColor(getColor(R.color.ToolBarColorDark));
        else classSelector.setTextColor(getColor(R.color.ToolBarColor));
        classSelector.setTextSize(18);
        classSelector.setPadding(paddingUnit*3,paddingUnit*2,paddingUnit,paddingUnit*2);
        classSelector.setGravity(Gravity.CENTER_VERTICAL);
        classSelector.setWidth(screenWidth/2);
        classSelector.setText(classNames[currentPeriod]);
        classSelector.setClickable(true);

        classSelector.setBackgroundResource(rippleValue.resourceId );

        classSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classSelector);
            }
        });

        classLayout.addView (classSelector);
        contentColumn.addView(classLayout);

        // Grade Replacer warning

        gradeLayout = new LinearLayout(this);
        gradeLayout.setOrientation(LinearLayout.VERTICAL);

        standardsMessage = new TextView(this);
        standardsMessage.setText(getString(R.string.StandardsEnabledMessage));
        if (darkMode) standardsMessage.setTextColor(Color.rgb(230,230,230));
        else standardsMessage.setTextColor(Color.rgb(30,30,30));
        standardsMessage.setPadding(paddingUnit*3,paddingUnit*4,paddingUnit*3,paddingUnit);
        standardsMessage.setGravity(Gravity.CENTER);
        standardsMessage.setTextSize(18);

        gradeOptionsText = new TextView(this);
        gradeOptionsText.setTextSize(20);
        gradeOptionsText.setGravity(Gravity.CENTER);
        if (darkMode) gradeOptionsText.setTextColor(getColor(R.color.ToolBarColorDark));
        else  gradeOptionsText.setTextColor(getColor(R.color.ToolBarColor));
        gradeOptionsText.setText(getString(R.string.MenuGradeOptions));
        gradeOptionsText.setPadding(0,paddingUnit*3,0,paddingUnit);

        // Opens GradeScale for the same year, term and class. The extras there use different names
        // ("currentYearInt" and so on) from the ones this activity receives.
        gradeOptionsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent gradesIntent = new Intent(CategoriesAndWeightingNew.this, GradeScale.class);
                gradesIntent.putExtra("scale",density);
                gradesIntent.putExtra("deviceType",deviceType);
                gradesIntent.putExtra("currentYearInt",currentYear);
                gradesIntent.putExtra("currentTermInt",currentTerm);
                gradesIntent.putExtra("currentClassInt",currentPeriod);
                startActivity(gradesIntent);
            }
        });

        gradeLayout.addView(standardsMessage);
        gradeLayout.addView(gradeOptionsText);
        contentColumn.addView(gradeLayout);

        // SWITCH LAYOUT

        switchLayout = new LinearLayout(this);
        switchLayout.setOrientation(LinearLayout.VERTICAL);
        switchLayout.setGravity(Gravity.CENTER);
        switchLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(density*120) ));

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);

        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.625, 91.875 becomes
        // 92.
        final int switchHeight = (int)(35*density + 0.5f);


        categoriesSwitch = new SwitchCompat(this);
        categoriesSwitch.setMinHeight(switchHeight);
        // categoryEnabled is still false at this point and no listener is attached yet, so nothing
        // is written; the stored state is applied later in loadSettings.
        categoriesSwitch.setChecked(categoryEnabled);
        categoriesSwitch.setText(" " + getString(R.string.CategoriesLabel) + "   ");
        categoriesSwitch.setTextSize(textSizeBase + 2);

        // Turning categories off also unchecks weighting. If weighting was on, that setChecked
        // re-enters the weighting listener while categoryEnabled is still true, so the
        // weighting-off state is stored and the list refreshed before categoryEnabled becomes
        // false here.
        categoriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) categoryEnabled = true;
                else {
                    weightingEnabled = false;
                    weightingSwitch.setChecked(false);
                    categoryEnabled = false;
                }

                preferencesEditor.putBoolean("categoryEnabled"+periodKey,categoryEnabled);
                preferencesEditor.commit();
            }
        });

        weightingSwitch = new SwitchCompat(this);
        weightingSwitch.setMinHeight(switchHeight);
        weightingSwitch.setChecked(weightingEnabled);
        weightingSwitch.setText(" " + getString(R.string.Weighting) + "   ");
        weightingSwitch.setTextSize(textSizeBase + 2);

        weightingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // With categories off, the switch is pushed back to unchecked. That re-enters this
                // listener once with isChecked false, and on this path weightingEnabled is only
                // stored again, not changed.
                if (!categoryEnabled) weightingSwitch.setChecked(false);
                else {
                    if (isChecked) weightingEnabled = true;
                    else weightingEnabled = false;
                    // Refreshing shows or hides the weight column and header to match the new
                    // state.
                    refreshCategoryList();
                }

                preferencesEditor.putBoolean("weightingEnabled"+periodKey,weightingEnabled);
                preferencesEditor.commit();
            }
        });

        switchLayout.addView(categoriesSwitch);
        switchLayout.addView(weightingSwitch);

        // HEADER

        int header3Width = (int) (50 * density);
        int header2Width;
        int header1Width;

        if (screenWidthDp < 450) {
            header3Width = (int) (50 * density);
            header1Width = (int) (50 * density);
            // Example at 1080 px and density 3 (360 dp): header1 = header3 = 150 px, so header2 =
            // 972 − 300 = 672 px.
            header2Width = (int) (0.9 * screenWidth - header1Width - header3Width);
        } else if (screenWidthDp < 720) {
            header1Width = (int) (70 * density);
            header3Width = (int) (70 * density);
            // Example at 1200 px and density 2 (600 dp): the name column gets 0.8 × 1200 / 2 = 480
            // px.
            header2Width = (int)(0.8*screenWidth/2);
        } else {
            header1Width = (int) (100 * density);
            header3Width = (int) (100 * density);
            header2Width = (int)(0.8*screenWidth/3);
        }

        int headerHeight = (int) (4 * density);

        // Entry 0 of the list is skipped and entries 1 to 3 become yearChoices. A stored list with
        // fewer than four entries would make this indexing throw.
        String[] yearNames = preferences.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ").split(",");
        yearChoices[0] = yearNames[1];
        yearChoices[1] = yearNames[2];
        yearChoices[2] = yearNames[3];

        categoryLabel = new TextView(this);
        categoryLabel.setText(getString(R.string.CategoryText));
        categoryLabel.setTextSize(textSizeBase + 4);

        if (darkMode) categoryLabel.setTextColor(Color.rgb(230,230,230));
        else categoryLabel.setTextColor(Color.BLACK);

        categoryLabel.setWidth(header2Width);
        categoryLabel.setGravity(Gravity.CENTER);
        categoryLabel.setTypeface(null, Typeface.BOLD);

        weightingLabel = new TextView(this);
        weightingLabel.setText(getString(R.string.Weighting));
        weightingLabel.setTextSize(textSizeBase + 4);

        if (darkMode) weightingLabel.setTextColor(Color.rgb(230,230,230));
        else weightingLabel.setTextColor(Color.BLACK);

        weightingLabel.setGravity(Gravity.CENTER);
        weightingLabel.setTypeface(null, Typeface.BOLD);
        // 4 dp steps: 16 dp of space above the header labels and 4 dp below.
        headerLayout.setPadding(0, 4*headerHeight, 0, headerHeight);
        headerLayout.addView(categoryLabel);
        headerLayout.addView(weightingLabel);

        // CATEGORY ROWS

        for (int x = 0; x < 50; x++) {

            categoryRows[x] = new LinearLayout(this);
            categoryRows[x].setGravity(Gravity.CENTER);
            categoryRows[x].setBackgroundResource(R.drawable.tile_no_margin);

            categoryRowContents[x] = new LinearLayout(this);
            categoryRowContents[x].setOrientation(LinearLayout.HORIZONTAL);
            categoryRowContents[x].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            categoryRowContents[x].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            categoryRowContents[x].setGravity(Gravity.CENTER);
            categoryRowContents[x].setClickable(true);

            categoryNameViews[x] = new TextView(this);
            categoryNameViews[x].setWidth(header2Width);
            categoryNameViews[x].setSingleLine(true);
            categoryNameViews[x].setTextSize(textSizeBase + 4);
            categoryNameViews[x].setPadding(paddingUnit,paddingUnit,paddingUnit*2,paddingUnit);

            if (darkMode) categoryNameViews[x].setTextColor(Color.rgb(210,210,210));
            else categoryNameViews[x].setTextColor(Color.rgb(60,60,60));

            categoryNameViews[x].setGravity(Gravity.CENTER);

            weightViews[x] = new TextView(this);
            weightViews[x].setWidth(header3Width);
            weightViews[x].setSingleLine(true);
            weightViews[x].setGravity(Gravity.CENTER);

            if (darkMode) weightViews[x].setTextColor(Color.rgb(210,210,210));
            else weightViews[x].setTextColor(Color.rgb(60,60,60));

            weightViews[x].setPadding(paddingUnit*2,paddingUnit,paddingUnit,paddingUnit);
            weightViews[x].setTextSize(textSizeBase + 4);

            menuIcons[x] = new ImageView(this);
            menuIcons[x].setImageResource(R.drawable.vector_more_vert);
            menuIcons[x].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            menuIcons[x].setBackgroundResource(rippleValue.resourceId);
            if (darkMode) menuIcons[x].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            else menuIcons[x].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            // A final copy of the loop counter, so each row's click listener keeps its own row
            // index.
            final int index = x;

            menuIcons[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(CategoriesAndWeightingNew.this, menuIcons[index]);

                    // Add menu items

                    String[] menuStrings ={ getString(R.string.Edit), getString(R.string.Delete)};

                    // Item ids 0 and 1 are Edit and Delete. CategoriesMenuItemListener receives
                    // these ids together with the row index.
                    for (int i=0; i<2; i++) {
                        popup.getMenu().add(Menu.NONE,i,Menu.NONE, menuStrings[i] );
                    }

                    popup.setOnMenuItemClickListener(new CategoriesMenuItemListener(CategoriesAndWeightingNew.this, index));

                    // Code showing the PopupMenu
                    popup.show();
                }
            });

            categoryRowContents[x].addView(categoryNameViews[x]);
            categoryRowContents[x].addView(weightViews[x]);
            categoryRowContents[x].addView(menuIcons[x]);
            categoryRows[x].addView(categoryRowContents[x]);
        }

        contentColumn.addView(switchLayout);
        contentColumn.addView(headerLayout);

        // FAB LAYOUT

        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Pins the button to the bottom-end corner. With clipping off, children may draw beyond
        // their bounds into the padding.
        fabLayout.setGravity(Gravity.BOTTOM|Gravity.END);
        fabLayout.setClipChildren(false);
        fabLayout.setClipToPadding(false);

        if (screenWidthDp > 720) {
            fabLayout.setPadding(paddingUnit, paddingUnit, 5 * paddingUnit, 6 * paddingUnit);
        }
        else {
            fabLayout.setPadding(paddingUnit, paddingUnit, 3 * paddingUnit, 3 * paddingUnit);
        }

        FloatingActionButton fab = new FloatingActionButton(this);
        Drawable addSign = getDrawable(R.drawable.vector_add);

        if (darkMode) {

            fab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
            addSign.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            addSign.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        fab.setImageDrawable(addSign);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New entries may land in slots 0 to 48, so at most 49 categories are stored. The
                // slot is blanked so the dialog opens empty; categoryCount itself only grows when
                // Save is pressed.
                if (categoryCount <= 48) {
                    categoryNames[categoryCount] = "";
                    categoryWeights[categoryCount] = "";
                    showCategoryDialog(categoryCount);

                } else {
                    showAlert(getString(R.string.Alert),getString(R.string.Max10Categories));
                }
            }
        });

        fabLayout.addView(fab);

        // WHOLE SCREEN

        FrameLayout newLayout =  new FrameLayout(this);
        newLayout.addView(columnLayout);
        newLayout.addView (fabLayout);

        // The scroll view is added to contentColumn last, so it sits below the class label,
        // switches and header.
        scrollView.addView(categoryRowContainer);
        contentColumn.addView(scrollView);

        setContentView(newLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weighting, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are independent ifs, and every path still reaches
        // super.onOptionsItemSelected.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.Help) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The help overlay is built anew on each tap and laid over the existing content with
            // addContentView. Its click handler is HideViewListener.
            helpLayout = new LinearLayout(this);
            helpLayout.setOrientation(LinearLayout.VERTICAL);
            helpLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
            helpLayout.setOnClickListener(new HideViewListener(this));

            int textPadding = (int)(10 * density);

            TextView textView1 = new TextView(this);
            textView1.setText(getString(R.string.CategoriesHelpText));
            textView1.setTextColor(Color.WHITE);

            // Portrait when the width is less than the height. Phones and small tablets get
            // smaller text; in landscape both device groups get the same padding.
            if (screenWidth < screenHeight) {
                if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                    textView1.setTextSize(15);
                    textView1.setPadding(2*textPadding,10*textPadding,2*textPadding,textPadding);
                }
                else {
                    textView1.setTextSize(16);
                    textView1.setPadding((int)(screenWidth*0.2),10*textPadding,textPadding,textPadding);
                }
            }
            else{
                if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                    textView1.setTextSize(14);
                    textView1.setPadding((int)(screenWidth*0.2)+textPadding,10*textPadding,textPadding,textPadding);
                }
                else {
                    textView1.setTextSize(16);
                    textView1.setPadding((int)(screenWidth*0.2)+textPadding,10*textPadding,textPadding,textPadding);
                }
            }

            TextView linkView = new TextView(this);
            linkView.setText(getString(R.string.YouTubeTutorial));
            linkView.setPadding(6*paddingUnit,2*paddingUnit,3*paddingUnit,2*paddingUnit);
            linkView.setTextSize(22);
            linkView.setTextColor(Color.WHITE);
            linkView.setOnClickListener(new YouTubeTutorialListener(this));

            helpLayout.addView(textView1);
            helpLayout.addView(linkView);
            addContentView(helpLayout, params);

        }

        if (id == R.id.Copy) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.CopyCategoriesYearMessage));

            // CategoriesCopyTermListener gets the clicked index 0 to 2, which matches the order of
            // yearChoices.
            builder.setItems(yearChoices, new CategoriesCopyTermListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the Help and Copy icons from menu_weighting to match the toolbar text color of the
     * current theme.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem help = menu.findItem(R.id.Help);
        MenuItem copy = menu.findItem(R.id.Copy);

        if (darkMode) {
            help.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            copy.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            help.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            copy.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onStart, so the data onStart loaded for the intent's period is loaded again for
     * the saved period. classNames is already filled by onCreate.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            periodKey = 1000*10*currentYear + 100*currentTerm + currentPeriod;
            classSelector.setText(classNames[currentPeriod]);
            loadSettings();
            updateVisibility();
        }

    }

    /**
     * Only the class is saved; year and term come back from the intent's extras.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("currentPeriod",currentPeriod);
    }

    /**
     * Reloading here on every start picks up preference changes made while another screen, such as
     * GradeScale, was in front.
     */
    public void onStart(){
        super.onStart();
        loadSettings();
        updateVisibility();
    }

    /**
     * Stored format is " ,name,weight,name,weight, " padded with spaces. Slot 0 and the last slot
     * are padding, and pair x sits at x*2+1 and x*2+2.
     */
    public void loadSettings() {

        standardEnabled = preferences.getBoolean("standardEnabled"+periodKey,false);

        // Adding categories is blocked while standards mode is on.
        if (!standardEnabled) fabLayout.setVisibility(View.VISIBLE);
        else fabLayout.setVisibility(View.GONE);

        weightingEnabled = preferences.getBoolean("weightingEnabled"+periodKey,false);
        categoryEnabled = preferences.getBoolean("categoryEnabled"+periodKey,false);

        // categoryEnabled is loaded before either switch is set, and the category switch is set
        // first. So when the weighting switch's listener fires, it sees this class's category
        // state. A listener that fires only writes the loaded values back.
        categoriesSwitch.setChecked(categoryEnabled);
        weightingSwitch.setChecked(weightingEnabled);
        // The default " , " splits into two padding parts, giving (2 − 2) / 2 = 0 categories.
        String[] tempCategories = preferences.getString("w"+periodKey," , ").split(",");

        // Example: "  ,Tests,60,Homework,40, " splits into 6 parts, so (6 − 2) / 2 = 2 pairs.
        int categoryLength = (tempCategories.length -2)/2;
        categoryCount = 0;

        for (int x=0 ; x<categoryLength; x++) {

            // Pairs with an empty name are skipped and the rest are packed to the front, so a
            // blank name saved from the dialog disappears on the next load.
            if (!tempCategories[x*2+1].equals("")) {
                categoryNames[categoryCount] = tempCategories[x*2+1];
                categoryWeights[categoryCount] = tempCategories[x*2+2];
                categoryCount++;
            }

        }
    }

    /**
     * Plain message dialog; its only button closes it without further action.
     */
    public void showAlert (String titleText, String messageText){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleText);
        builder.setMessage(messageText);

        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * An index equal to categoryCount means a new entry; a lower index edits that entry. Both
     * fields are filled from categoryNames[index] and categoryWeights[index], so the caller must
     * set those slots first, as the add button does.
     */
    public void showCategoryDialog(final int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set up the layout
        LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.HORIZONTAL);
        newLayout.setPadding(paddingUnit*3,paddingUnit,paddingUnit,paddingUnit*3);

            int maxPixels = (int) (density*230);

            // Set up the input
            final EditText categoryField = new EditText(this);
            categoryField.setHint(getString(R.string.CategoryName));
            categoryField.setSingleLine(true);
            categoryField.setWidth(maxPixels);
            categoryField.setText(categoryNames[index]);

            // Capitalizes the first letter of each word as it is typed.
            categoryField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            newLayout.addView(categoryField);

            final EditText categoryWeight = new EditText(this);

            categoryWeight.setHint(getString(R.string.Weighting));
            categoryWeight.setText(categoryWeights[index]);
            categoryWeight.setWidth(maxPixels/2);
            // A number-only keyboard, so a typed weight is a whole number.
            categoryWeight.setInputType(InputType.TYPE_CLASS_NUMBER);
            categoryWeight.setSingleLine(true);

            // The weight field is shown only while weighting is on; otherwise the stored weight is
            // kept as it is.
            if (weightingEnabled) newLayout.addView(categoryWeight);

            // Set up the buttons
            if (index < categoryCount) builder.setTitle(getString(R.string.EditCategory));

            else builder.setTitle(getString(R.string.NewCategory));

            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open. Both the Save and Cancel handlers hide it again.
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
            categoryField.requestFocus();

            builder.setView(newLayout);
            builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String oldName;

                    if (index != categoryCount) {        // fix category name
                        oldName = categoryNames[index];
                        // Commas become spaces and the text is trimmed, because a comma would
                        // break the comma-separated storage format.
                        categoryNames[index] = categoryField.getText().toString().replace(","," ").trim();

                        if (!oldName.equals(categoryNames[index])) {
                            // The rename is also applied to the "Acat" list, matching only whole
                            // comma-bounded entries so a name that merely contains the old name is
                            // left alone. Adjacent entries share a comma, so it repeats until none
                            // is left.
                            String allCategoriesText = preferences.getString("Acat"+periodKey," , ").trim();
                            while (allCategoriesText.contains(","+oldName+","))
                                allCategoriesText = allCategoriesText.replace(","+oldName+",", ","+categoryNames[index]+",");
                            preferencesEditor.putString("Acat"+periodKey," "+allCategoriesText+" ");
                            preferencesEditor.commit();
                        }
                    }

                    else categoryNames[index] = categoryField.getText().toString().replace(","," ").trim();

                    // Raised after the name is set, so the save loop below includes the new entry.
                    if (index == categoryCount) categoryCount++;

                    if (weightingEnabled) {

                        try {
                            // Parsing normalizes the text ("007" is stored as "7"). Empty input,
                            // or a number beyond int range, throws and is stored as "0".
                            categoryWeights[index] = ""+Integer.parseInt(categoryWeight.getText().toString());
                        } catch (NumberFormatException nfe) {
                            categoryWeights[index] = "0";
                        }
                    }

                    else {
                        // With weighting off, an existing weight is kept, and a new entry's empty
                        // weight becomes "0".
                        if (categoryWeights[index].equals("")) categoryWeights[index] = "0";
                    }
                    // Example: Tests/60 and Homework/40 build " ,Tests,60,Homework,40,", stored as
                    // "  ,Tests,60,Homework,40, ", which loadSettings reads back as two pairs.
                    String iterationString = " ,";

                    for (int x = 0; x < categoryCount; x++) {
                        iterationString = iterationString + categoryNames[x] + ",";
                        iterationString = iterationString + categoryWeights[x] + ",";
                    }

                    // The whole list is rewritten on every save and written synchronously with
                    // commit.
                    preferencesEditor.putString("w"+periodKey," "+iterationString+" ");
                    preferencesEditor.commit();
                    refreshCategoryList();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(categoryField.getWindowToken(), 0);
                }
            });

            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(categoryField.getWindowToken(), 0);
                }
            });

            AlertDialog categoryNameDialog = builder.create();
            categoryNameDialog.show();
    }

    /**
     * Same fallback rule as the class-name loop in onCreate: entry sp+1, "Period n" when missing
     * or empty, and "*!" restored to a comma. It fills periodNames instead.
     */
    public void loadPeriodNames() {

        String[] tempSpinnerEntries =  preferences.getString("cn"+(currentYear*100+currentTerm)," ,,,,,,,,,,,,,,,,,,,,, ").split(",");

        for (int sp=0; sp<visibleClasses;sp++) {

            if (tempSpinnerEntries.length>sp+1) {
                if (tempSpinnerEntries[sp+1].equals("")) periodNames[sp] = getString(R.string.Period) +" " +(sp+1);
                else periodNames[sp]  = tempSpinnerEntries[sp+1].replace("*!",",");
            }
            else {
                periodNames[sp] = getString(R.string.Period) +" " + (sp+1);
            }

        }

    }

    /**
     * Clears the container first because a view can have only one parent; re-adding a row that is
     * still attached would throw.
     */
    public void refreshCategoryList() {

        categoryRowContainer.removeAllViews();

        if (!weightingEnabled) weightingLabel.setVisibility(View.INVISIBLE);
        else weightingLabel.setVisibility(View.VISIBLE);

        // Only the first categoryCount pooled rows are attached; rows past that stay detached and
        // keep their old text.
        for (int x = 0; x < categoryCount; x++) {

            categoryNameViews[x].setText(categoryNames[x]);

            if (weightingEnabled) {
                weightViews[x].setVisibility(View.VISIBLE);

                // Example with a comma separator: a stored "7.5" is shown as "7,5".
                if (categoryWeights[x].trim().equals("")) weightViews[x].setText("");
                else {
                    if (decimalSeparator.equals(".")) {
                        weightViews[x].setText(categoryWeights[x]);
                    }
                    else weightViews[x].setText(categoryWeights[x].replace(".",","));
                }
            }
            else weightViews[x].setVisibility(View.INVISIBLE);

            // Resets row visibility, since updateVisibility hides row 0 in standards mode.
            categoryRows[x].setVisibility(View.VISIBLE);
            categoryRowContainer.addView(categoryRows[x]);
        }

        // On narrow screens a 70 dp blank view goes after the last row, so the list can scroll
        // that row clear of the bottom edge under the floating add button.
        if (screenWidthDp < 450) {
            int scrollSpace = (int) (70*density);
            TextView scrollSpaceView = new TextView(this);                 //for scrolling space
            scrollSpaceView.setText("");
            scrollSpaceView.setHeight(scrollSpace);
            categoryRowContainer.addView(scrollSpaceView);
        }
    }

    /**
     * Standards mode hides the switches, header and list and shows the grade message; otherwise
     * the list is rebuilt from the data loaded last.
     */
    public void updateVisibility() {
        if (standardEnabled) {
            switchLayout.setVisibility(View.GONE);
            categoryRows[0].setVisibility(View.GONE);
            categoryRowContainer.setVisibility(View.GONE);
            gradeLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        }
        else {
            switchLayout.setVisibility(View.VISIBLE);
            categoryRows[0].setVisibility(View.VISIBLE);
            categoryRowContainer.setVisibility(View.VISIBLE);
            gradeLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            refreshCategoryList();
        }
    }


    /**
     * Item ids run from 0 to visibleClasses − 1 and equal the class index, so the clicked id can
     * be used directly as currentPeriod.
     */
    public void showClassList(View view) {

        PopupMenu popup = new PopupMenu(this, view);

        // Add menu items
        for (int x=0; x<visibleClasses; x++) {
            popup.getMenu().add(Menu.NONE,x,Menu.NONE, classNames[x] );
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                currentPeriod = item.getItemId();
                // periodKey must be recomputed before loadSettings, which reads every key through
                // it.
                periodKey = 1000*10*currentYear + 100*currentTerm + currentPeriod;
                loadSettings();
                updateVisibility();
                classSelector.setText(classNames[currentPeriod]);
                return true;
            }
        });

        // Code showing the PopupMenu
        popup.show();
    }

}
