/*
 * Lets the user edit twelve attendance marks, each with a symbol, a description, a flag for
 * whether it counts as an absence and a color, and pick which mark is the default. onCreate reads
 * scale, device type and dark mode from the launching intent, loads comma-separated lists from the
 * "UserDB" SharedPreferences into parallel arrays indexed 0 to 11, and builds one clickable row
 * per mark plus a header row for the default. Tapping a row opens an edit dialog, tapping its
 * color strip opens an 18-color grid, and tapping the header opens a list of non-empty symbols.
 * The dialogs hand the activity and a row index to listener classes; saveDefaults, saveColors and
 * applyColors write the arrays back to preferences or repaint the color strips.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.ui.listeners.AttendanceClickListener;
import app.ui.listeners.AttendanceColorListener;
import app.ui.listeners.AttendanceDefaultsListener;
import app.ui.listeners.AttendanceKeyboardDismissListener;
import app.ui.listeners.AttendanceMarkClickListener;
import app.ui.listeners.AttendanceSettingsDialogListener;
import app.ui.listeners.SettingsAttendanceNoOpListener;

public class SettingsAttendance extends AppCompatActivity {

    /**
     * Set from the "darkMode" intent extra in onCreate; it picks the theme and every hard-coded
     * text, toolbar and background color below.
     */
    public boolean darkMode = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * textSize is 16 on screens narrower than 450dp and 17 otherwise; screenWidth is in pixels and
     * screenWidthDp is that width divided by scale.
     */
    public int textSize, screenWidth, screenWidthDp;
    /**
     * attendanceCount must stay declared above the arrays that follow, because field initializers
     * run in order; if it came later, it would still be 0 when they are sized and they would be
     * empty.
     */
    public int defaultAttendanceIndex, attendanceCount = 12;
    
    /**
     * These view arrays run parallel to symbols, descriptions, countAsAbsence and colorIndexes, so
     * element i of each belongs to row i.
     */
    public TextView [] symbolViews = new TextView [attendanceCount], colorViews = new TextView[attendanceCount];
    public TextView [] descriptionViews = new TextView [attendanceCount], leftPadViews = new TextView[attendanceCount];
    public TextView [] rightPadViews = new TextView [attendanceCount];
    public TextView defaultAttendanceLabel;
    public ImageView [] iconViews = new ImageView [attendanceCount];
    
    /**
     * scale is the pixels-per-dp factor passed in the intent, and every size in this class is
     * scaled by it; spacing is 5dp in pixels, so a scale of 2.0 gives 10 pixels.
     */
    public float scale;
    /**
     * Holds the palette index of the color chooser's current pick, seeded from the tapped row each
     * time the chooser opens.
     */
    public int spacing, selectedColor;
    
    /**
     * Edits land in these arrays first and reach preferences only when saveDefaults runs.
     */
    public String symbols [] = new String [attendanceCount];
    public String descriptions [] = new String [attendanceCount];
    public String deviceType;
    
    public boolean [] countAsAbsence = new boolean [attendanceCount];
    
    /**
     * The 18 entries fill the chooser's 3 by 6 grid in order, so every value in colorIndexes has
     * to lie between 0 and 17.
     */
    public int [] palette = new int[] {0xFFB14143, 0xFFFF7A7A, Color.rgb(233, 30, 99), Color.rgb(255, 87, 34), Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57),
            Color.rgb(139, 195, 74), Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244), Color.rgb(33, 150, 243), Color.rgb(58, 79, 146),
            Color.rgb(156, 39, 176), Color.rgb(103, 58, 183), Color.rgb(140, 140, 140), 0xFF505050};

    /**
     * These values apply only until onCreate overwrites all twelve from the "attendanceColorInt"
     * preference.
     */
    public int [] colorIndexes = new int [] {8, 0, 3, 1, 5, 13, 16,17 , 17, 17, 17, 17};

    /**
     * Shared by all twelve rows; it learns which row was tapped only from the view's tag.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {

                // Rows are tagged i + 100 in onCreate, so a tap on the fourth row arrives with tag
                // 103 and gives index 3.
                int viewIndex = ((int) v.getTag()) - 100;

                LinearLayout layout = new LinearLayout(SettingsAttendance.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(spacing * 2, spacing, spacing * 2, spacing);
                final EditText symbolText;
                final SwitchCompat countCheck;

                // The symbol box is 100dp and the description box 250dp wide, both turned into
                // pixels with scale.
                int symbolTextSize = (int)(100 * scale);
                LinearLayout symbolLayout = new LinearLayout(SettingsAttendance.this);
                symbolText = new EditText(SettingsAttendance.this);
                symbolText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                symbolText.setText(symbols[viewIndex]);
                symbolText.setHint(getString(R.string.Symbol));
                symbolText.setWidth(symbolTextSize);
                // Symbols are capped at three characters, which is the longest case the default
                // picker's padding handles.
                symbolText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
                symbolLayout.addView(symbolText);

                int descriptionTextSize = (int)(250 * scale);
                LinearLayout descriptionLayout = new LinearLayout(SettingsAttendance.this);
                final EditText descriptionText = new EditText(SettingsAttendance.this);
                descriptionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                descriptionText.setWidth(descriptionTextSize);
                descriptionText.setHint(getString(R.string.Description));
                descriptionText.setText(descriptions[viewIndex]);
                descriptionLayout.addView(descriptionText);

                LinearLayout countAsAbsenceLayout = new LinearLayout(SettingsAttendance.this);
                countAsAbsenceLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView countAsAbsentText = new TextView(SettingsAttendance.this);
                countAsAbsentText.setText(getString(R.string.CountAsAttendance));
                countAsAbsentText.setPadding(spacing, spacing, spacing * 2, spacing);
                countAsAbsentText.setTextSize(18);
                if (darkMode)
                    countAsAbsentText.setTextColor(Color.rgb(230,230,230));
                else
                    countAsAbsentText.setTextColor(Color.rgb(30,30,30));
                countCheck = new SwitchCompat(SettingsAttendance.this);
                // The dialog opens with the row's current values, so cancelling leaves the arrays
                // as they were.
                countCheck.setChecked(countAsAbsence[viewIndex]);

                countAsAbsenceLayout.addView(countAsAbsentText);
                countAsAbsenceLayout.addView(countCheck);

                layout.addView(symbolLayout);
                layout.addView(descriptionLayout);
                layout.addView(countAsAbsenceLayout);

                final int index = viewIndex;

                AlertDialog.Builder enterNameBuilder = new AlertDialog.Builder( SettingsAttendance.this);
                enterNameBuilder.setTitle(getString(R.string.EnterAttendanceSymbolAndDescription));
                enterNameBuilder.setView(layout);
                // The save listener gets the row index and the live input views, so it reads
                // whatever the user typed when Save is pressed.
                enterNameBuilder.setPositiveButton(getString(R.string.Save), new AttendanceClickListener(SettingsAttendance.this, index, symbolText, descriptionText, countCheck));
                // Hide the keyboard if cancel button is pressed
                enterNameBuilder.setNegativeButton(getString(R.string.Cancel), new AttendanceKeyboardDismissListener(SettingsAttendance.this, symbolText));
                enterNameBuilder.create().show();
                // Focus goes to the symbol field after show() and before the forced soft-input
                // toggle, so the keyboard opens ready for the symbol.
                symbolText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
        };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every read and write in this class goes through the same private "UserDB" file, and one
        // shared editor is reused by all save paths.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Resolves the theme's selectable-item background; its resource id is reused below to give
        // the header and each row touch feedback.
        TypedValue mt = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, mt, true);
                
        //retrieve the scale from the intent
        Bundle scaleBundle = this.getIntent().getExtras();
        // getExtras() must not be null here, and deviceType must be present, because it is
        // compared with equals() a few lines later.
        scale = scaleBundle.getFloat("scale");
        deviceType = scaleBundle.getString("deviceType");

        // Load dark mode info from bundle
        darkMode = scaleBundle.getBoolean("darkMode");
        // The theme is chosen before any view of this screen is created, so the views built below
        // pick it up.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        spacing = (int)(scale * 5);

        // get data from shared prefs
        defaultAttendanceIndex = prefs.getInt("defaultAttendanceIntValue", 0);

        // Lock the orientation if phone (not tablet)
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Only the device types "ltablet" and "mtablet" may rotate; every other type is held
            // in portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String defaultSymbolString, defaultDescriptionString, defaultCountAsAbsenceString, defaultColorIntString;
        String [] defaultSymbols, defaultDescription, defaultCountAsAbsence, defaultColorInt;
                
        // Symbols, descriptions and absence flags are stored with a placeholder first entry, so a
        // stored " ,P,A, ... , " splits into fourteen parts, and mark i sits at part i + 1.
        defaultSymbolString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        defaultSymbols = defaultSymbolString.split(",");
        defaultDescriptionString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));
        defaultDescription = defaultDescriptionString.split(",");
        defaultCountAsAbsenceString = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ");
        defaultCountAsAbsence = defaultCountAsAbsenceString.split(",");
        // Colors are stored without a placeholder, so "8,0,3,...,17," splits into twelve parts,
        // because split drops the trailing empty string, and mark i sits at part i.
        defaultColorIntString = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        defaultColorInt = defaultColorIntString.split(",");

        // The i + 1 offset skips the placeholder in the first three lists, while colors below use
        // i directly; fewer than thirteen parts in a list would throw here.
        for (int i = 0; i < attendanceCount; i++) {
            symbols [i] = defaultSymbols[i + 1];
            descriptions [i] = defaultDescription[i + 1];
            // Any text other than exactly "true", the " " placeholder included, reads as not
            // counting as an absence.
            if (defaultCountAsAbsence[i + 1].equals("true"))
                countAsAbsence[i] = true;
            else
                countAsAbsence[i] = false;
            colorIndexes[i] = Integer.parseInt(defaultColorInt[i]);
        }

        // Set up the main layout
        final ScrollView mainScrollView = new ScrollView (this);
        final LinearLayout mainLinearLayout = new LinearLayout (this);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode)
            mainLinearLayout.setBackgroundColor(0xFF000000);
        else
            mainLinearLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        mainLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        final LinearLayout mainScrollViewLinearLayout = new LinearLayout (this);
	    mainScrollViewLinearLayout.setOrientation(LinearLayout.VERTICAL);

        Toolbar myToolbar = new Toolbar(this);
        // The toolbar has to be installed as the action bar before getSupportActionBar() is called
        // below, or those calls have nothing to act on.
        getDelegate().setSupportActionBar(myToolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(0xFF000000);
            myToolbar.setTitleTextColor(0xFFFFFFFF);
            // MULTIPLY tints the back-arrow drawable to the toolbar text color for each theme.
            upArrow.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        }
        else {
            myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow); // Give back arrow a different color
        getSupportActionBar().setTitle(getString(R.string.CustomizeAttendanceTitle));
        mainLinearLayout.addView(myToolbar);

        // Set the status bar color
        if (!darkMode) {

            // Adding the light-status-bar flag switches the status bar icons to dark so they show
            // on the light toolbar color.
            int mFlags = getWindow().getDecorView().getSystemUiVisibility();
            mFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(mFlags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            // In dark mode the flags are read and written back unchanged, and only the bar color
            // is set to black.
            int mFlags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(mFlags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        final LinearLayout containerLayout = new LinearLayout (this);
	    // The rounded border drawable wraps the default-mark header in a box like the one around
	    // each mark row.
	    containerLayout.setBackgroundResource(R.drawable.box_2_border_rounded_corners); // This makes border

        final LinearLayout selectDefaultAttendanceLinearLayout = new LinearLayout (this);
        selectDefaultAttendanceLinearLayout.setElevation(10f);
        selectDefaultAttendanceLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        selectDefaultAttendanceLinearLayout.setOrientation(LinearLayout.VERTICAL);
        selectDefaultAttendanceLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        selectDefaultAttendanceLinearLayout.setClickable(true);
	    // The selectable-item background resolved above gives this header a pressed-state
	    // highlight.
	    selectDefaultAttendanceLinearLayout.setBackgroundResource(mt.resourceId); // This makes it change color on user click
        selectDefaultAttendanceLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String defaultAttendanceSymbols, defaultAttendanceString;

                // The picker rebuilds its list from the saved preferences rather than the
                // in-memory arrays, so it shows marks as last saved.
                defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));

                String [] tempDefaultSymbol = new String [12];

                String [] defaultSymbolsToParse = defaultAttendanceSymbols.split(",");

                for (int i = 0; i < 12; i++) {
                    tempDefaultSymbol[i] = defaultSymbolsToParse[i + 1];
                }

                defaultAttendanceString = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText));
                String [] defaultAttendance = defaultAttendanceString.split(",");

                // Create a list of symbols that are not empty
                int countOfNotEmptySymbols = 0;

                // The first pass only counts non-empty symbols so the two arrays below can be
                // sized exactly.
                for (int i = 0; i < 12; i++) {
                    if (!tempDefaultSymbol[i].equals(""))
                        countOfNotEmptySymbols++;
                }

                // The extra slot holds the leading "Empty" choice, which maps to index -1.
                String [] notEmptySymbols = new String [countOfNotEmptySymbols + 1];
                int [] notEmptySymbolIndexes = new int [countOfNotEmptySymbols + 1];

                notEmptySymbols[0] = "Empty";
                notEmptySymbolIndexes[0] = -1;
                int tempCount = 0;

                for (int i = 0; i < 12; i++) {

                    if (!tempDefaultSymbol[i].equals("")) {
                        // Shorter symbols get extra spaces after the brackets: three spaces for
                        // one character, one space for two and none for three, so that
                        // descriptions start at similar positions.
                        if (tempDefaultSymbol[i].length() == 1)
                            notEmptySymbols[tempCount + 1] = "(" + tempDefaultSymbol[i] + ") " + "   " + defaultAttendance[i + 1];
                        else if (tempDefaultSymbol[i].length() == 2)
                            notEmptySymbols[tempCount + 1] = "(" + tempDefaultSymbol[i] + ") " + " " + defaultAttendance[i + 1];
                        else
                            notEmptySymbols[tempCount + 1] = "(" + tempDefaultSymbol[i] + ") " + defaultAttendance[i + 1];
                        // Keeps the original row index for each listed entry; with non-empty
                        // symbols only at rows 0, 1 and 4 this array becomes [-1, 0, 1, 4].
                        notEmptySymbolIndexes[tempCount + 1] = i;
                        tempCount++;
                    }
                }

                final int [] indexes = notEmptySymbolIndexes;

                final String [] defaultSymbols = tempDefaultSymbol;

                AlertDialog.Builder defaultSymbolBuilder = new AlertDialog.Builder(SettingsAttendance.this);
                defaultSymbolBuilder.setTitle(getString(R.string.DefaultAttendanceHeader));
                defaultSymbolBuilder.setItems(notEmptySymbols, new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {

                        final int result = which;

                        // which is the position in the shown list, so it is mapped back through
                        // indexes; picking the fourth item in the example above stores row 4.
                        editor.putInt("defaultAttendanceIntValue", indexes[result]);
                        // commit() writes synchronously, so the getInt just below already sees the
                        // new value.
                        editor.commit();

                        defaultAttendanceIndex = prefs.getInt("defaultAttendanceIntValue", 0);

                        if (defaultAttendanceIndex == -1)
                            defaultAttendanceLabel.setText(getString(R.string.Empty));
                        else
                            defaultAttendanceLabel.setText(defaultSymbols[defaultAttendanceIndex]);
                        return;
                    }
                });
                defaultSymbolBuilder.create().show();
            }
        });

        TextView defaultAttendanceLabel2 = new TextView(this);
        defaultAttendanceLabel2.setText(getString(R.string.DefaultAttendance));
        defaultAttendanceLabel2.setTextSize(18);
        if (darkMode)
            defaultAttendanceLabel2.setTextColor(Color.rgb(230,230,230));
        else
            defaultAttendanceLabel2.setTextColor(Color.rgb(30,30,30));
        defaultAttendanceLabel2.setPadding(spacing * 3, spacing * 2, spacing, 0);
        defaultAttendanceLabel2.setGravity(Gravity.CENTER);

        defaultAttendanceLabel = new TextView(this);
        defaultAttendanceLabel.setGravity(Gravity.CENTER);

        // At start-up the label comes from the in-memory symbols array, so the stored index must
        // be -1 or between 0 and 11.
        if (defaultAttendanceIndex == -1)
            defaultAttendanceLabel.setText(getString(R.string.Empty));
        else
            defaultAttendanceLabel.setText(symbols[defaultAttendanceIndex]);

        defaultAttendanceLabel.setPadding(spacing * 3, 0, spacing, spacing * 2);
        if (darkMode)
            defaultAttendanceLabel.setTextColor(Color.rgb(180,180,180));
        else
            defaultAttendanceLabel.setTextColor(Color.rgb(120,120,120));
        defaultAttendanceLabel.setTextSize(17);
        selectDefaultAttendanceLinearLayout.addView(defaultAttendanceLabel2);
        selectDefaultAttendanceLinearLayout.addView(defaultAttendanceLabel);

        containerLayout.addView(selectDefaultAttendanceLinearLayout);
        
        mainLinearLayout.addView(containerLayout);
    	    	 
        LinearLayout [] editLayouts = new LinearLayout [attendanceCount];
        LinearLayout [] rowLayouts = new LinearLayout [attendanceCount];
		
        Point size = new Point();
        // Display width in pixels; dividing by scale gives dp, so 720 pixels at scale 2.0 is
        // 360dp.
        getWindowManager().getDefaultDisplay().getSize(size); 
        screenWidth = size.x;
        
        screenWidthDp = (int) (screenWidth / scale);

        if (screenWidthDp < 450)
            textSize = 16;
        else
            textSize = 17;
        
        int colorWidth, leftPadWidth, rightPadWidth, symbolWidth, descriptionWidth, iconWidth;
                    
        /* Each device gets a certain percentage of the screen width:
         * under 450dp gets 100%, under 700dp gets 70%, wider screens get 50%
        */
        if (screenWidthDp < 450) {
                colorWidth = (int) (20 * scale + 0.5f);
                leftPadWidth = (int) (10 * scale + 0.5f);
                symbolWidth = (int) (60 * scale + 0.5f);
                iconWidth = (int)(50 * scale);
                rightPadWidth = (int) (5 * scale);
                // Example at scale 2.0 and 720 pixels: color 40, left pad 20, symbol 120, icon
                // 100, right pad 10, so the description gets 720 - 120 - 40 - 100 - 40 - 40 = 380
                // pixels.
                descriptionWidth = screenWidth - symbolWidth - colorWidth - iconWidth - leftPadWidth * 2 - rightPadWidth * 4;
        }
        else if (screenWidthDp < 700) {
            colorWidth = (int) (20 * scale + 0.5f);
            leftPadWidth = (int) (10 * scale + 0.5f);
            symbolWidth = (int) (60 * scale + 0.5f);
            iconWidth = (int)(50 * scale);
            rightPadWidth = (int) (5 * scale);
            // Same parts as above, but subtracted from 70 percent of the width, so rows are
            // narrower than the screen.
            descriptionWidth = (int)(screenWidth * 0.7 - symbolWidth - colorWidth - iconWidth - leftPadWidth * 2 - rightPadWidth * 4);
        }
        else {
            colorWidth = (int) (20 * scale + 0.5f);
            leftPadWidth = (int) (10 * scale + 0.5f);
            symbolWidth = (int) (60 * scale + 0.5f);
            iconWidth = (int)(50 * scale);
            rightPadWidth = (int) (5 * scale);
            descriptionWidth = (int)(screenWidth * 0.5 - symbolWidth - colorWidth - iconWidth - leftPadWidth * 2 - rightPadWidth * 4);
        }

        // Every row is 50dp tall whatever the screen size.
        int rowHeight = (int)(50 * scale);
        
        for (int i = 0; i < attendanceCount; i++) {

            editLayouts[i] = new LinearLayout(SettingsAttendance.this);
            editLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            editLayouts[i].setGravity(Gravity.CENTER);
            editLayouts[i].setOnClickListener(editClickListener);
            editLayouts[i].setClickable(true);
            editLayouts[i].setBackgroundResource(mt.resourceId); // This makes it change color on user click
            // The +100 offset is undone in editClickListener; both places have to change together.
            editLayouts[i].setTag(i + 100);

            rowLayouts[i] = new LinearLayout(SettingsAttendance.this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setGravity(Gravity.CENTER);
            rowLayouts[i].setPadding(spacing * 2, 0, spacing * 2, 0);
            rowLayouts[i].setBackgroundResource(R.drawable.box_2_border_rounded_corners); // This makes border

            symbolViews[i] = new TextView(SettingsAttendance.this);
            symbolViews[i].setText(symbols[i]);
            symbolViews[i].setTextSize(textSize);
            symbolViews[i].setWidth(symbolWidth);
            // The symbol and description padding is built from the right-pad width, 5dp, so they
            // scale with the rest of the row.
            symbolViews[i].setPadding(rightPadWidth * 2, rightPadWidth * 2, rightPadWidth, rightPadWidth * 2);

            descriptionViews[i] = new TextView(SettingsAttendance.this);
            descriptionViews[i].setText(descriptions[i]);
            descriptionViews[i].setTextSize(textSize);
            if (darkMode)
                descriptionViews[i].setTextColor(Color.rgb(230,230,230));
            else
                descriptionViews[i].setTextColor(0xFF000000);
            descriptionViews[i].setWidth(descriptionWidth);
            descriptionViews[i].setPadding(rightPadWidth * 2, rightPadWidth * 2, rightPadWidth, rightPadWidth * 2);

            // Color view that will be clickable to set color
            colorViews[i] = new TextView(SettingsAttendance.this);
            // Three spaces give the strip some text height; its color comes only from the
            // background set in applyColors.
            colorViews[i].setText("   ");
            colorViews[i].setTextSize(textSize);
            colorViews[i].setWidth(colorWidth);

            // A final copy of the loop index lets the click handler below remember its row after
            // the loop has moved on.
            final int position = i;

            // Color chooser
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Seeding selectedColor from the row means the grid opens with the row's
                    // current color marked.
                    selectedColor = colorIndexes[position];
                
                    AlertDialog.Builder colorChooser = new AlertDialog.Builder(SettingsAttendance.this);

                    LinearLayout colorLayout = new LinearLayout(SettingsAttendance.this);
                    colorLayout.setOrientation(LinearLayout.VERTICAL);
                    colorLayout.setGravity(Gravity.CENTER);
                    colorLayout.setPadding(spacing, spacing * 3, spacing, spacing);

                    final TextView tempColor[] = new TextView[18];
                    int colorSelectPixels = (int)(30 * scale);

                    // Build color view matrix 3 x 6 using the palette colors
                    for (int i = 0; i < 3; i++) {

                        final LinearLayout squareLayout = new LinearLayout(SettingsAttendance.this);
                        squareLayout.setOrientation(LinearLayout.HORIZONTAL);
                        squareLayout.setGravity(Gravity.CENTER);

                        for (int j = 0; j < 6; j++) {

                            LinearLayout colorCellLayout = new LinearLayout(SettingsAttendance.this);
                            colorCellLayout.setPadding(spacing, spacing, spacing, spacing);

                            // Cells are numbered across each row, so grid row 2, column 3 is cell
                            // 15 and shows palette color 15.
                            int k = i * 6 + j;

                            tempColor[k] = new TextView(SettingsAttendance.this);
                            tempColor[k].setWidth(colorSelectPixels);
                            tempColor[k].setHeight(colorSelectPixels);
                            tempColor[k].setTag(k);
                            tempColor[k].setTextSize(22);
                            tempColor[k].setTextColor(Color.WHITE);
                            tempColor[k].setGravity(Gravity.CENTER);
                            tempColor[k].setBackgroundColor(palette[k]);

                            // The "X" marks the currently selected color; the tag k lets a cell
                            // report its palette index when tapped.
                            if (k == selectedColor)
                                tempColor[k].setText("X");

                            // Each cell's listener is given the whole grid array, not only its own
                            // cell.
                            tempColor[k].setOnClickListener(new AttendanceMarkClickListener(SettingsAttendance.this, tempColor));

                            colorCellLayout.addView(tempColor[k]);

                            squareLayout.addView(colorCellLayout);
                        }

                        colorLayout.addView(squareLayout);
                    }

                    // With setCancelable(false), tapping outside does not close the chooser; only
                    // OK or Cancel do.
                    colorChooser.setTitle(getString(R.string.SelectAColor))
                            .setView(colorLayout)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), new AttendanceColorListener(SettingsAttendance.this, position))
                            .setNegativeButton(getString(R.string.Cancel), new SettingsAttendanceNoOpListener(SettingsAttendance.this));
                    colorChooser.create().show();
                }
            });
            
            iconViews[i] = new ImageView(SettingsAttendance.this);
            iconViews[i].setImageResource(R.drawable.vector_storage);
            iconViews[i].setPadding(spacing * 3, spacing, spacing * 2, spacing);
            // Absence marks get the cancel icon with the UAColor tint, all others the check icon
            // with PColor.
            if (countAsAbsence[i]) {
                iconViews[i].setImageResource(R.drawable.vector_cancel);
                iconViews[i].setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
            }
            else {
                iconViews[i].setImageResource(R.drawable.vector_check);
                iconViews[i].setColorFilter(getColor(R.color.PColor), PorterDuff.Mode.MULTIPLY);
            }

            leftPadViews[i] = new TextView(SettingsAttendance.this);
            leftPadViews[i].setText("");
            leftPadViews[i].setTextSize(textSize);
            leftPadViews[i].setWidth(leftPadWidth);
            
            rightPadViews[i] = new TextView(SettingsAttendance.this);
            rightPadViews[i].setText("");
            rightPadViews[i].setTextSize(textSize);
            rightPadViews[i].setWidth(leftPadWidth);

            // Children are added left to right: color strip, pad, symbol, pad, description, icon.
            rowLayouts[i].addView(colorViews[i]);
            rowLayouts[i].addView(leftPadViews[i]);
            rowLayouts[i].addView(symbolViews[i]);
            rowLayouts[i].addView(rightPadViews[i]);
            rowLayouts[i].addView(descriptionViews[i]);
            rowLayouts[i].addView(iconViews[i]);
            editLayouts[i].addView(rowLayouts[i]);
        }
        
        // Now the view is built, so add it to the main scroll view
        if (screenWidthDp < 750) {
            // Below 750dp the twelve rows stack in one column in index order.
            for (int i = 0; i < 12; i++)
                mainScrollViewLinearLayout.addView(editLayouts[i]);
        }
        else {

            final LinearLayout leftLayout = new LinearLayout(SettingsAttendance.this);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            leftLayout.setPadding(spacing, spacing * 2, spacing * 3, spacing);
            // On wide screens rows 0 to 5 go in the left column and rows 6 to 11 in the right,
            // each column a third of the screen wide, centered as a pair.
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));

            final LinearLayout rightLayout = new LinearLayout(SettingsAttendance.this);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            rightLayout.setPadding(spacing * 3, spacing * 2, spacing, spacing);
            rightLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout centeredLayout = new LinearLayout(SettingsAttendance.this);
            centeredLayout.setOrientation(LinearLayout.HORIZONTAL);
            centeredLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            
            for (int i = 0; i < 6; i++) {
                leftLayout.addView(editLayouts[i]);
                rightLayout.addView(editLayouts[i + 6]);
            }

            centeredLayout.addView(leftLayout);
            centeredLayout.addView(rightLayout);

            mainScrollViewLinearLayout.addView(centeredLayout);
        }
        
        // Now fill in the colors based on the indexes
        applyColors();
        
        mainScrollView.addView(mainScrollViewLinearLayout);
        mainLinearLayout.addView(mainScrollView);
        this.setContentView(mainLinearLayout);
    }

    /**
     * Repaints every color strip from colorIndexes through palette, so it can be run again after a
     * color changes to refresh the rows.
     */
    public void applyColors() {

        for (int i = 0; i < attendanceCount; i++) {
            colorViews[i].setBackgroundColor(palette[colorIndexes[i]]);
        }
    }

    /**
     * Writes the symbol, description and absence lists in the format onCreate parses: a leading "
     * ," placeholder, then one entry per mark followed by ",", then a trailing " ". A comma in a
     * symbol or description would add an entry and shift every later mark by one, so the edit
     * dialog's save (AttendanceClickListener) turns commas into spaces first.
     */
    public void saveDefaults() {

        // Each list starts with the " ," placeholder that onCreate skips with its i + 1 offset.
        String defaultAttendanceString = " ,";
        String defaultAttendanceDescriptionString = " ,";
        String defaultCountAsAbsenceString = " ,";

        for (int i = 0; i < attendanceCount; i++) {

            defaultAttendanceString = defaultAttendanceString + symbols[i] + ",";

            defaultAttendanceDescriptionString = defaultAttendanceDescriptionString + descriptions[i] + ",";

            // Booleans concatenate as "true" or "false", the exact text onCreate tests for.
            defaultCountAsAbsenceString = defaultCountAsAbsenceString + countAsAbsence[i] + ",";
        }

        // The trailing space keeps the last empty entry when the string is split again
        editor.putString("defaultAttendanceSymbols", defaultAttendanceString + " ");

        editor.putString("defaultAttendanceText", defaultAttendanceDescriptionString + " ");

        editor.putString("defaultCountAsAbsence", defaultCountAsAbsenceString + " ");

        editor.commit();
    }

    /**
     * Writes twelve indexes, each followed by a comma and with no placeholder, e.g.
     * "8,0,3,1,5,13,16,17,17,17,17,17,", the shape onCreate reads back with index i.
     */
    public void saveColors() {

        String customAttendanceColorString = "";

        for (int i = 0; i < 12; i++)
            customAttendanceColorString = customAttendanceColorString + colorIndexes[i] + ",";

        // Only colors are written here; symbols, descriptions and absence flags are saved
        // separately by saveDefaults.
        editor.putString("attendanceColorInt", customAttendanceColorString);
        editor.commit();
    }

    // Menu stuff
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_attendance, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu from menu_custom_attendance must contain an item with id Reset and an icon, or
        // this lookup and the tint below fail.
        MenuItem resetAttendance = menu.findItem(R.id.Reset);

        // Tint the reset icon to match the theme
        if (darkMode) {
            // The icon is tinted to match the toolbar text and back arrow for the active theme.
            resetAttendance.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            resetAttendance.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }


        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Handle item selection
        switch (item.getItemId()) {
        
        // The toolbar's up arrow closes this screen and returns to the screen that started it.
        case android.R.id.home:

            this.finish();
            break;
        
        case R.id.Reset:

            // Reset only asks for confirmation here; the reset itself is left to the
            // positive-button listener.
            AlertDialog.Builder builder = new AlertDialog.Builder( this);
			builder.setMessage(getString(R.string.ResetCustomAttendanceTitle))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.ResetTitle), new AttendanceDefaultsListener(this))
				.setNegativeButton(getString(R.string.Cancel), new AttendanceSettingsDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			
		    break;
        }

                    
        // Both handled cases break out of the switch instead of returning, so every selection
        // still reaches the superclass.
        return super.onOptionsItemSelected(item);        
    }
}
