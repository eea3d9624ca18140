/*
 * Builds a settings screen entirely in code where the user picks one of three years, renames that
 * year, sets how many of six terms are visible, and renames or deletes each of the six terms. Year
 * names and per-year term names come from comma-separated strings in the "UserDB" shared
 * preferences, while visible-term counts are held in memory for all three years and written back
 * by saveVisibleTerms on back, home-up and onSaveInstanceState. Selecting a year tab sets
 * currentYear first, then refreshes the year name, the seek bar and count text, and calls
 * loadTermNames before redrawing the six term views, because loadTermNames reads the preference
 * key for whatever currentYear holds at that moment. Saving or deleting a name is handed to
 * listener objects that receive this activity and either the edit field or the term index.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.SaveTermNamesListener;
import app.ui.listeners.TermNameSaveListener;
import app.ui.listeners.TermNamesDeleteListener;
import app.ui.listeners.TermNamesDismissListener;
import app.ui.listeners.TermNamesEmptyListener;
import app.ui.listeners.TermNamesKeyboardHideListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsTermNames extends AppCompatActivity {
        /**
         * Display density factor read from the launch extras, used to turn dp sizes into pixels;
         * for example, padding = 5 * scale gives 10 px at a scale of 2.0.
         */
        public float scale;
        public int padding;
        /**
         * Index 0..2 of the selected year; it indexes visibleTerms and yearNames and picks the
         * preference key "termNames" + currentYear, so any value outside 0..2 would break those
         * lookups.
         */
        public int currentYear;
        public boolean darkMode = false;
        public int screenWidthPx;
        public int screenWidthDp;
        /**
         * Visible-term count per year, each 1..6 because it is set from seek bar progress 0..5
         * plus one; the default of 6 applies when a key has never been saved.
         */
        public int[] visibleTerms = new int[3];
        public TextView yearNameText;
        public TextView visibleTermsText;
        public SeekBar visibleTermsSeekBar;
        public TextView year1Text;
        public TextView year2Text;
        public TextView year3Text;
        public TextView year1Underline;
        public TextView year2Underline;
        public TextView year3Underline;
        public LinearLayout yearsLayout;
        public String deviceType;
        /**
         * Three year names taken from fields 1..3 of the "yearNames" preference; field 0 of that
         * string is a placeholder.
         */
        public String[] yearNames = new String[3];
        public SharedPreferences preferences;
        public SharedPreferences.Editor preferencesEditor;
        /**
         * Names of the six terms of the current year, stored with commas encoded as "*!" so they
         * can sit inside the comma-separated preference string; every display path decodes "*!"
         * back to ",".
         */
        public String[] termNames = new String[6];
        /**
         * One text view and one delete icon per term slot, both indexed 0..5 to match termNames.
         */
        public TextView[] termTextViews = new TextView[6];
        public ImageView[] termDeleteIcons = new ImageView[6];

    /**
     * Resolves the ripple background, reads the launch extras, applies the theme, then builds the
     * toolbar, year tabs, year name, seek bar and term rows, and sets the finished tree as the
     * content view once at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme's selectableItemBackground once; its resourceId is reused as the
        // pressed-state background for the year tabs, the year name and every term row.
        TypedValue outValue = new TypedValue();
        Context context = this;
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        Bundle extras = getIntent().getExtras();
        // The activity must be launched with extras holding scale, currentYear, deviceType and
        // darkMode; deviceType must be non-null because equals is called on it below.
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The theme is chosen here, before any view is created, so every view built later inherits
        // the dark or light style.
        if (darkMode) {
            context.setTheme(R.style.AppThemeDark);
        } else {
            context.setTheme(R.style.AppTheme);
        }
        visibleTerms[0] = preferences.getInt("visibleTerms0", 6);
        visibleTerms[1] = preferences.getInt("visibleTerms1", 6);
        visibleTerms[2] = preferences.getInt("visibleTerms2", 6);
        padding = (int) (5 * scale);
        // Only "ltablet" and "mtablet" devices may rotate; every other device type is locked to
        // portrait.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidthPx = size.x;
        // Worked example: 1080 px at scale 3.0 is 360 dp, which is under 450, so sidePadding is
        // 1080 / 10 = 108 px.
        screenWidthDp = (int) (screenWidthPx / scale);
        int sidePadding;
        if (screenWidthDp < 450) {
            sidePadding = screenWidthPx / 10;
        } else if (screenWidthDp < 700) {
            sidePadding = screenWidthPx / 5;
        } else {
            sidePadding = screenWidthPx / 4;
        }
        // With the example above, editWidth = 0.9 * 1080 - 2 * 108 = 972 - 216 = 756 px, the width
        // shared by the year name and all term views.
        int editWidth = (int) (0.9 * screenWidthPx - sidePadding * 2);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        Toolbar toolbar = new Toolbar(context);
        // The toolbar has to be installed as the support action bar before the getSupportActionBar
        // calls below, which set its title and up arrow.
        getDelegate().setSupportActionBar(toolbar);
        Drawable arrowIcon = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow to match the toolbar title colour in each theme.
            arrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            arrowIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        getSupportActionBar().setTitle(getString(R.string.TermSettings));
        mainLayout.addView(toolbar);
        if (darkMode) {
            int decorTheme = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(decorTheme);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            // In light mode the light-status-bar flag is added to the existing flags so the status
            // bar icons turn dark against the light toolbar colour.
            int decorLight = getWindow().getDecorView().getSystemUiVisibility();
            int decorLightAdd = decorLight | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(decorLightAdd);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        // The stored string holds a placeholder field and then three names, each followed by a
        // comma; the default splits into four fields, the placeholder and "Year 1", "Year 2",
        // "Year 3", because split drops the trailing empty field, so a stored value needs at least
        // four fields for the indexing below.
        String[] yearParts = preferences.getString("yearNames", " ," + getString(R.string.Year) +
                " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3,").split(",");
        yearNames[0] = yearParts[1];
        yearNames[1] = yearParts[2];
        yearNames[2] = yearParts[3];
        // Height of the coloured bar under the selected year tab: 4 dp in pixels.
        final int thickness = (int) (4 * scale);
        yearsLayout = new LinearLayout(context);
        yearsLayout.setOrientation(LinearLayout.HORIZONTAL);
        yearsLayout.setGravity(Gravity.CENTER);
        yearsLayout.setPadding(padding, padding, padding, padding);
        final LinearLayout year1Layout = new LinearLayout(context);
        year1Layout.setClickable(true);
        year1Layout.setBackgroundResource(outValue.resourceId);
        year1Layout.setOrientation(LinearLayout.VERTICAL);
        // Selecting year 1 highlights its text and underline, greys the other two tabs, and then
        // reloads everything that depends on the selected year.
        year1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (darkMode) {
                    year1Text.setTextColor(getColor(R.color.ToolBarColorDark));
                    year1Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    year2Text.setTextColor(Color.rgb(180, 180, 180));
                    year2Underline.setBackgroundColor(Color.TRANSPARENT);
                    year3Text.setTextColor(Color.rgb(180, 180, 180));
                    year3Underline.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    year1Text.setTextColor(getColor(R.color.ToolBarColor));
                    year1Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
                    year2Text.setTextColor(Color.rgb(120, 120, 120));
                    year2Underline.setBackgroundColor(Color.TRANSPARENT);
                    year3Text.setTextColor(Color.rgb(120, 120, 120));
                    year3Underline.setBackgroundColor(Color.TRANSPARENT);
                }
                // currentYear must change before setProgress, because the seek bar listener writes
                // progress + 1 into visibleTerms[currentYear]; with the old index still set, year
                // 1's count would be written into the previous year's slot.
                currentYear = 0;
                yearNameText.setText(yearNames[0]);
                visibleTermsSeekBar.setProgress(visibleTerms[0] - 1);
                visibleTermsText.setText(visibleTerms[0] + " " + getString(R.string.VisibleTerms));
                // Reloads from the preference key for year index 0 now that currentYear holds 0.
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termTextViews[i].setText(termNames[i].replace("*!", ","));
                }
            }
        });
        year1Text = new TextView(context);
        year1Text.setText(getString(R.string.Year) + " 1");
        year1Text.setTextSize(18);
        year1Text.setPadding(padding * 2, padding, padding * 2, 0);
        year1Underline = new TextView(context);
        year1Underline.setHeight(thickness);
        year1Layout.addView(year1Text);
        year1Layout.addView(year1Underline);
        final LinearLayout year2Layout = new LinearLayout(context);
        year2Layout.setClickable(true);
        year2Layout.setBackgroundResource(outValue.resourceId);
        year2Layout.setOrientation(LinearLayout.VERTICAL);
        year2Layout.setGravity(Gravity.CENTER);
        // Same handling as the year 1 tab but for index 1; here the count text is set before the
        // progress, which makes no difference because the seek bar listener rewrites that text
        // anyway.
        year2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (darkMode) {
                    year1Text.setTextColor(Color.rgb(180, 180, 180));
                    year1Underline.setBackgroundColor(Color.TRANSPARENT);
                    year2Text.setTextColor(getColor(R.color.ToolBarColorDark));
                    year2Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    year3Text.setTextColor(Color.rgb(180, 180, 180));
                    year3Underline.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    year1Text.setTextColor(Color.rgb(120, 120, 120));
                    year1Underline.setBackgroundColor(Color.TRANSPARENT);
                    year2Text.setTextColor(getColor(R.color.ToolBarColor));
                    year2Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
                    year3Text.setTextColor(Color.rgb(120, 120, 120));
                    year3Underline.setBackgroundColor(Color.TRANSPARENT);
                }
                currentYear = 1;
                yearNameText.setText(yearNames[1]);
                visibleTermsText.setText(visibleTerms[1] + " " + getString(R.string.VisibleTerms));
                visibleTermsSeekBar.setProgress(visibleTerms[1] - 1);
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termTextViews[i].setText(termNames[i].replace("*!", ","));
                }
            }
        });
        year2Text = new TextView(context);
        year2Text.setText(getString(R.string.Year) + " 2");
        year2Text.setTextSize(18);
        year2Text.setPadding(padding * 2, padding, padding * 2, 0);
        year2Underline = new TextView(context);
        year2Underline.setHeight(thickness);
        year2Layout.addView(year2Text);
        year2Layout.addView(year2Underline);
        final LinearLayout year3Layout = new LinearLayout(context);
        year3Layout.setClickable(true);
        year3Layout.setBackgroundResource(outValue.resourceId);
        year3Layout.setOrientation(LinearLayout.VERTICAL);
        // Same handling as the year 1 tab but for index 2.
        year3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (darkMode) {
                    year1Text.setTextColor(Color.rgb(180, 180, 180));
                    year1Underline.setBackgroundColor(Color.TRANSPARENT);
                    year2Text.setTextColor(Color.rgb(180, 180, 180));
                    year2Underline.setBackgroundColor(Color.TRANSPARENT);
                    year3Text.setTextColor(getColor(R.color.ToolBarColorDark));
                    year3Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                } else {
                    year1Text.setTextColor(Color.rgb(120, 120, 120));
                    year1Underline.setBackgroundColor(Color.TRANSPARENT);
                    year2Text.setTextColor(Color.rgb(120, 120, 120));
                    year2Underline.setBackgroundColor(Color.TRANSPARENT);
                    year3Text.setTextColor(getColor(R.color.ToolBarColor));
                    year3Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                currentYear = 2;
                yearNameText.setText(yearNames[2]);
                visibleTermsSeekBar.setProgress(visibleTerms[2] - 1);
                visibleTermsText.setText(visibleTerms[2] + " " + getString(R.string.VisibleTerms));
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termTextViews[i].setText(termNames[i].replace("*!", ","));
                }
            }
        });
        year3Text = new TextView(context);
        year3Text.setText(getString(R.string.Year) + " 3");
        year3Text.setTextSize(18);
        year3Text.setPadding(padding * 2, padding, padding * 2, 0);
        year3Underline = new TextView(context);
        year3Underline.setHeight(thickness);
        year3Layout.addView(year3Text);
        year3Layout.addView(year3Underline);
        yearsLayout.addView(year1Layout);
        yearsLayout.addView(year2Layout);
        yearsLayout.addView(year3Layout);
        // Initial tab highlight follows the currentYear passed in the extras; any value other than
        // 0 or 1 highlights the third tab.
        if (currentYear == 0) {
            if (darkMode) {
                year1Text.setTextColor(getColor(R.color.ToolBarColorDark));
                year1Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                year2Text.setTextColor(Color.rgb(180, 180, 180));
                year2Underline.setBackgroundColor(Color.TRANSPARENT);
                year3Text.setTextColor(Color.rgb(180, 180, 180));
                year3Underline.setBackgroundColor(Color.TRANSPARENT);
            } else {
                year1Text.setTextColor(getColor(R.color.ToolBarColor));
                year1Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
                year2Text.setTextColor(Color.rgb(120, 120, 120));
                year2Underline.setBackgroundColor(Color.TRANSPARENT);
                year3Text.setTextColor(Color.rgb(120, 120, 120));
                year3Underline.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (currentYear == 1) {
            if (darkMode) {
                year1Text.setTextColor(Color.rgb(180, 180, 180));
                year1Underline.setBackgroundColor(Color.TRANSPARENT);
                year2Text.setTextColor(getColor(R.color.ToolBarColorDark));
                year2Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                year3Text.setTextColor(Color.rgb(180, 180, 180));
                year3Underline.setBackgroundColor(Color.TRANSPARENT);
            } else {
                year1Text.setTextColor(Color.rgb(120, 120, 120));
                year1Underline.setBackgroundColor(Color.TRANSPARENT);
                year2Text.setTextColor(getColor(R.color.ToolBarColor));
                year2Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
                year3Text.setTextColor(Color.rgb(120, 120, 120));
                year3Underline.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (darkMode) {
                year1Text.setTextColor(Color.rgb(180, 180, 180));
                year1Underline.setBackgroundColor(Color.TRANSPARENT);
                year2Text.setTextColor(Color.rgb(180, 180, 180));
                year2Underline.setBackgroundColor(Color.TRANSPARENT);
                year3Text.setTextColor(getColor(R.color.ToolBarColorDark));
                year3Underline.setBackgroundColor(getColor(R.color.ToolBarColorDark));
            } else {
                year1Text.setTextColor(Color.rgb(120, 120, 120));
                year1Underline.setBackgroundColor(Color.TRANSPARENT);
                year2Text.setTextColor(Color.rgb(120, 120, 120));
                year2Underline.setBackgroundColor(Color.TRANSPARENT);
                year3Text.setTextColor(getColor(R.color.ToolBarColor));
                year3Underline.setBackgroundColor(getColor(R.color.ToolBarColor));
            }
        }
        LinearLayout yearNameLayout = new LinearLayout(context);
        yearNameLayout.setPadding(sidePadding, padding * 2, sidePadding, padding * 3);
        yearNameLayout.setOrientation(LinearLayout.VERTICAL);
        yearNameText = new TextView(context);
        // Shows the selected year's name; tapping it opens an edit dialog instead of editing in
        // place.
        yearNameText.setText(yearNames[currentYear]);
        yearNameText.setWidth(editWidth);
        yearNameText.setGravity(Gravity.CENTER);
        yearNameText.setTextSize(20);
        yearNameText.setBackgroundResource(outValue.resourceId);
        yearNameText.setPadding(padding, padding, padding, padding);
        yearNameText.setSingleLine(true);
        if (darkMode) {
            yearNameText.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            yearNameText.setTextColor(getColor(R.color.ToolBarColor));
        }
        yearNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Opens a dialog whose edit field starts with the current year name and hints "Year N"
        // with a 1-based number; Save is handled by SaveTermNamesListener and Cancel by
        // TermNamesKeyboardHideListener, both of which get the edit field.
        yearNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsTermNames.this);
                builder1.setTitle(getString(R.string.EditYearName));
                LinearLayout layout1 = new LinearLayout(SettingsTermNames.this);
                layout1.setOrientation(LinearLayout.VERTICAL);
                layout1.setPadding(padding * 2, padding, padding * 2, padding);
                // Fixed dialog field width of 180 dp, independent of the screen-based editWidth.
                final int editWidth1 = (int) (180 * scale);
                EditText nameEdit = new EditText(SettingsTermNames.this);
                nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                        .TYPE_TEXT_FLAG_CAP_WORDS);
                nameEdit.setWidth(editWidth1);
                nameEdit.setText(yearNames[currentYear]);
                nameEdit.setHint(getString(R.string.Year) + " " + (currentYear + 1));
                // Puts the cursor after the existing text so the user can append to it or delete
                // from the end.
                nameEdit.setSelection(nameEdit.getText().length());
                layout1.addView(nameEdit);
                builder1.setView(layout1);
                builder1.setPositiveButton(getString(R.string.Save), new SaveTermNamesListener
                        (SettingsTermNames.this, nameEdit));
                builder1.setNegativeButton(getString(R.string.Cancel),
                        new TermNamesKeyboardHideListener(SettingsTermNames.this, nameEdit));
                AlertDialog builder1Dialog = builder1.create();
                builder1Dialog.show();
                // The field is focused only after show(), and the keyboard is then forced open so
                // the user can type without tapping the field first.
                nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        yearNameLayout.addView(yearNameText);
        LinearLayout visibleTermsLayout = new LinearLayout(context);
        visibleTermsLayout.setOrientation(LinearLayout.HORIZONTAL);
        visibleTermsLayout.setPadding(sidePadding, padding * 3, sidePadding, padding * 2);
        visibleTermsLayout.setGravity(Gravity.CENTER);
        visibleTermsText = new TextView(context);
        visibleTermsText.setTextSize(18);
        visibleTermsText.setText(visibleTerms[currentYear] + " " + getString(R.string
                .VisibleTerms));
        LinearLayout seekBarLayout = new LinearLayout(context);
        seekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        seekBarLayout.setPadding(0, padding * 2, 0, padding);
        visibleTermsSeekBar = new SeekBar(context);
        // Progress runs 0..5 and maps to 1..6 visible terms; for example, progress 2 means 3
        // visible terms.
        visibleTermsSeekBar.setMax(5);
        visibleTermsSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        visibleTermsSeekBar.setMinimumWidth(300);
        // The stored count is converted back to a progress value by subtracting one, so a count of
        // 6 sets progress 5.
        visibleTermsSeekBar.setProgress(visibleTerms[currentYear] - 1);
        visibleTermsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean
                    fromUser) {
                // Only the in-memory count changes here; it reaches preferences when
                // saveVisibleTerms runs on leaving or on saving instance state.
                visibleTerms[currentYear] = progress + 1;
                visibleTermsText.setText(visibleTerms[currentYear] + " " + getString(R.string
                        .VisibleTerms));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        visibleTermsLayout.addView(visibleTermsText);
        seekBarLayout.addView(visibleTermsSeekBar);
        visibleTermsLayout.addView(seekBarLayout);
        // termNames must be filled for the initial currentYear before the row loop below reads it.
        loadTermNames();
        LinearLayout termNameLayout = new LinearLayout(context);
        termNameLayout.setOrientation(LinearLayout.VERTICAL);
        termNameLayout.setPadding(sidePadding, padding * 2, sidePadding, padding);
        LinearLayout[] termNameLayouts = new LinearLayout[6];
        // All six rows are built whatever the visible-term count is; each row pairs a name view
        // with a delete icon.
        for (int i = 0; i < 6; i++) {
            // Captured as a final copy so each row's listeners keep their own slot number rather
            // than the changing loop variable.
            final int index = i;
            termNameLayouts[i] = new LinearLayout(context);
            termNameLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            termNameLayouts[i].setPadding(padding, padding, padding, padding);
            termNameLayouts[i].setGravity(Gravity.CENTER);
            termTextViews[i] = new TextView(context);
            termTextViews[i].setHint(getString(R.string.Term) + " " + (i + 1));
            termTextViews[i].setText(termNames[i].replace("*!", ","));
            termTextViews[i].setWidth(editWidth);
            termTextViews[i].setTextSize(18);
            termTextViews[i].setBackgroundResource(outValue.resourceId);
            termTextViews[i].setPadding(padding, padding, padding, padding);
            termTextViews[i].setGravity(Gravity.CENTER);
            termTextViews[i].setSingleLine(true);
            if (darkMode) {
                termTextViews[i].setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                termTextViews[i].setTextColor(getColor(R.color.ToolBarColor));
            }
            termTextViews[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Opens an edit dialog for this term with the decoded name and a "Term N" hint;
            // TermNameSaveListener receives the slot index and the field, and
            // TermNamesDismissListener handles Cancel.
            termTextViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsTermNames.this);
                    builder1.setTitle(getString(R.string.EditTermName));
                    LinearLayout layout1 = new LinearLayout(SettingsTermNames.this);
                    layout1.setOrientation(LinearLayout.VERTICAL);
                    layout1.setPadding(padding * 2, padding, padding * 2, padding);
                    final int editWidth1 = (int) (180 * scale);
                    EditText nameEdit = new EditText(SettingsTermNames.this);
                    nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_FLAG_CAP_WORDS);
                    nameEdit.setWidth(editWidth1);
                    nameEdit.setText(termNames[index].replace("*!", ","));
                    nameEdit.setHint(getString(R.string.Term) + " " + (index + 1));
                    nameEdit.setSelection(nameEdit.getText().length());
                    layout1.addView(nameEdit);
                    builder1.setView(layout1);
                    builder1.setPositiveButton(getString(R.string.Save), new
                            TermNameSaveListener(SettingsTermNames.this, index, nameEdit));
                    builder1.setNegativeButton(getString(R.string.Cancel),
                            new TermNamesDismissListener(SettingsTermNames.this, nameEdit));
                    AlertDialog builder1Dialog = builder1.create();
                    builder1Dialog.show();
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
            termDeleteIcons[i] = new ImageView(context);
            termDeleteIcons[i].setImageResource(R.drawable.vector_delete);
            if (darkMode) {
                termDeleteIcons[i].setColorFilter(getColor(R.color
                        .ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                termDeleteIcons[i].setColorFilter(getColor(R.color.ToolBarColor),
                        PorterDuff.Mode.MULTIPLY);
            }
            // Asks for confirmation before deleting, using the decoded term name in the title and
            // a warning that all of the term's data will be deleted; TermNamesDeleteListener gets
            // the slot index and TermNamesEmptyListener handles Cancel.
            termDeleteIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsTermNames.this);
                    builder1.setTitle(termNames[index].replace("*!", ",") + " " +
                            getString(R.string.Alert));
                    builder1.setMessage(getString(R.string.AllTermDataWillBeDeleted));
                    builder1.setPositiveButton(getString(R.string.DeleteText),
                            new TermNamesDeleteListener(SettingsTermNames.this, index));
                    builder1.setNegativeButton(getString(R.string.Cancel),
                            new TermNamesEmptyListener(SettingsTermNames.this));
                    builder1.show();
                }
            });
            termNameLayouts[i].addView(termTextViews[i]);
            termNameLayouts[i].addView(termDeleteIcons[i]);
            termNameLayout.addView(termNameLayouts[i]);
        }
        // Only the term rows scroll; the toolbar, year tabs, year name and seek bar stay fixed
        // above them.
        ScrollView termsScrollView = new ScrollView(context);
        termsScrollView.addView(termNameLayout);
        mainLayout.addView(yearsLayout);
        mainLayout.addView(yearNameLayout);
        mainLayout.addView(visibleTermsLayout);
        mainLayout.addView(termsScrollView);
        setContentView(mainLayout);
    }
    /**
     * Fills termNames for the selected year from "termNames" + currentYear, replacing each empty
     * field with "Term N". The default " ,,,,,,, " splits into eight fields, a placeholder, six
     * empty strings and a final space, and that non-empty last field is what stops split from
     * dropping the empty ones. A stored value must split into at least seven fields or the loop's
     * index i + 1 runs past the array.
     */
    public void loadTermNames() {
        // Comma-separated list per year; entry 0 is a placeholder, entries 1..6 are the terms
        String[] termNamesArray = preferences.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            // Worked example: " ,Fall,,Spring,,,, " yields Fall, Term 2, Spring, Term 4, Term 5,
            // Term 6.
            if (termNamesArray[i + 1].equals("")) {
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                termNames[i] = termNamesArray[i + 1];
            }
        }
    }
    /**
     * Writes all three counts, not just the current year's, because the seek bar may have changed
     * any year during this visit; commit writes synchronously before the caller goes on to finish.
     */
    public void saveVisibleTerms() {
        preferencesEditor.putInt("visibleTerms0", visibleTerms[0]);
        preferencesEditor.putInt("visibleTerms1", visibleTerms[1]);
        preferencesEditor.putInt("visibleTerms2", visibleTerms[2]);
        preferencesEditor.commit();
    }
    /**
     * Back saves the counts before finishing so seek bar changes are kept.
     */
    @Override
    public void onBackPressed() {
        saveVisibleTerms();
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Inflates the menu_blank menu; the only action handled below is the home-up arrow.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow saves and finishes like back, then still passes the item on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                saveVisibleTerms();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Persists the counts on every state save, such as before a tablet rotation; onCreate reads
     * them back from preferences rather than from this Bundle, while currentYear is taken from the
     * launch extras again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        saveVisibleTerms();
    }
}
