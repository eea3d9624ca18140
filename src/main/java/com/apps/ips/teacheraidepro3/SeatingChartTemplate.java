/*
 * Lets the user lay out numbered seat boxes on a fixed-size, two-way scrollable canvas for one of
 * two templates, and stores their positions per template and year in SharedPreferences. onCreate
 * builds the screen and a pool of seat views, then loadSeats parses the stored coordinate string
 * and places the first seatCount of those views. Dragging in onTouch changes each seat's layout
 * margins, and saveSeats writes the margins back on back, home, state save and template switch.
 * The add button appends the next unused pooled view, and the remove popup rewrites the stored
 * string without one seat and reloads. saveSeats has to run before templateNumber changes, or
 * unsaved drags on the old template are lost.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.ColumnCountPopupListener;
import app.ui.listeners.SeatingChartResizeListener;
import app.ui.listeners.SeatingRemoveClickListener;
import app.ui.listeners.SeatingTemplateHideListener;
import app.ui.listeners.SeatingTemplateMenuListener;
import app.ui.listeners.TemplateNoOpListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Handles seat dragging itself through onTouch, which every pooled seat view uses as its touch
 * listener.
 */
public class SeatingChartTemplate extends AppCompatActivity implements View.OnTouchListener{
    /**
     * Allows for flexible seating chart templates
     * Users can select between two grids
     */

    // Global Vars
    public String deviceType;
    /**
     * maxSeats sizes the preallocated seat pool and the position table. seatCount is how many
     * pooled views, counted from index 0, are currently on the canvas. dragOffsetX and dragOffsetY
     * hold the finger-to-corner offset for the drag in progress.
     */
    public int currentYear,maxSeats = 200,  templateNumber = 1,
            pendingTotalSeats, pendingSeatsPerRow, seatWidth, seatHeight, gapSize, paddingUnit, screenWidth, screenWidthDp,
            screenHeight, dragOffsetX, dragOffsetY, seatCount;
    /**
     * touchDownX and touchDownY are the raw screen coordinates of the last ACTION_DOWN, used to
     * tell a tap from a drag.
     */
    public float scale, touchDownX,touchDownY;
    /**
     * firstStart limits the automatic scroll to the lowest seat to the first onStart.
     */
    public boolean darkMode = false, helpVisible=false,firstStart = true, useLargeIcons=false;

    // Prefs
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // UI
    public LinearLayout rootLayout,fabContainer,helpOverlay;
    public ScrollView seatScrollView;
    public RelativeLayout seatCanvas;
    public HorizontalScrollView seatHorizontalScroll;
    /**
     * Seat views are created once and reused, so seat i always shows label i+1 wherever it is
     * placed.
     */
    public LinearLayout[] seatViews = new LinearLayout[maxSeats];
    public TextView[] seatLabels = new TextView[maxSeats];
    public TextView templateLabel;
    /**
     * Pixel positions from the last loadSeats call, as [x, y] per seat. Drags don't update this
     * table, so scrollToLowestSeat sees the loaded layout.
     */
    public int[][] seatPositions = new int[maxSeats][2];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Resolve borderless ripple background for the label
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // Saved Prefs
        prefs = getSharedPreferences("UserDB",MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Get passed info
        Bundle extras = getIntent().getExtras();
        // Display density factor passed in by the caller; every dp size below is multiplied by it
        // to get pixels.
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        prefs.getBoolean("seatingPortrait",true);
        // Phones default to small seats and other device types to large ones, unless the user has
        // stored a choice.
        if(deviceType.equals("phone")){
            useLargeIcons = prefs.getBoolean("useLargeIcons",false);
        } else {
            useLargeIcons = prefs.getBoolean("useLargeIcons",true);
        }

        // Determine theme
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppTheme);
        }

        // Determine layout sizing
        paddingUnit = (int)(5*scale);

        // Large seats are 1.5 times the small ones in every dimension, the same ratio used to
        // convert stored coordinates in loadSeats and saveSeats.
        if(useLargeIcons){
            seatWidth = (int)(75*scale);
            seatHeight = (int)(90*scale);
            gapSize = (int)(15*scale);

        } else {
            seatWidth = (int)(50*scale);
            seatHeight = (int)(60*scale);
            gapSize = (int)(10*scale);
        }


        // Get screen size
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen width in dp, used to choose the larger add-button padding on screens wider than
        // 720 dp.
        screenWidthDp = (int)(screenWidth/scale);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);



        // Root UI
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        if(darkMode){
            rootLayout.setBackgroundColor(Color.BLACK);
        }else{
            rootLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        seatScrollView = new ScrollView(this);
        seatHorizontalScroll = new HorizontalScrollView(this);
        seatHorizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout mainContainer = new LinearLayout(this);
        mainContainer.setOrientation(LinearLayout.HORIZONTAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        int leftColWidth;
        // The column is a quarter of the screen width on phones and small tablets and a fifth
        // elsewhere.
        if(deviceType.equals("phone")||deviceType.equals("stablet")){
            leftColWidth = screenWidth/4;
        } else {
            leftColWidth = screenWidth/5;
        }

        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(leftColWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        leftColumn.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mainContainer.addView(leftColumn);
        mainContainer.addView(rightColumn);

        // Toolbar setup
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);

        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        getSupportActionBar().setTitle(getString(R.string.SeatingTemplates));

        myToolbar.setElevation(10);

        // Status bar styling
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        toolbarParams.gravity = Gravity.CENTER;
        toolbarParams.weight = 3;

        // Subtitle
        LinearLayout subTitleRow = new LinearLayout(this);
        subTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        subTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        subTitleRow.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit);

        if(darkMode){
            subTitleRow.setBackgroundColor(Color.BLACK);
        } else {
            subTitleRow.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        templateLabel = new TextView(this);
        // The label shows the active template and opens the template switch menu when tapped.
        templateLabel.setText(getString(R.string.Template) + " " + templateNumber);
        if(darkMode){
            templateLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        } else {
            templateLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        templateLabel.setTextSize(18);
        templateLabel.setGravity(Gravity.CENTER_VERTICAL);

        // Set ripple for label
        templateLabel.setBackgroundResource(outValue.resourceId);

        templateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTemplateMenu(templateLabel);
            }
        });

        subTitleRow.addView(templateLabel);

        // Create seat canvas
        seatCanvas = new RelativeLayout(this);
        int canvasWidth,canvasHeight;
        // Canvas size also scales by 1.5 between modes (910 dp versus 1366 dp), so a stored layout
        // covers the same share of the canvas in either mode.
        if(useLargeIcons){
            canvasWidth = (int)(1366*scale);
            canvasHeight = (int)(1366*scale);
        } else {
            canvasWidth = (int)(910*scale);
            canvasHeight = (int)(910*scale);
        }

        // On screens wider than the canvas, left padding centres it; for example a 2400 px screen
        // with a 1820 px canvas gets (2400-1820)/2 = 290 px.
        if(screenWidth>canvasWidth){
            int leadingPadding = (screenWidth - canvasWidth) / 2;
            seatScrollView.setPadding(leadingPadding, 0, 0, 0);
        } else {
            seatScrollView.setPadding(0, 0, 0, 0);
        }

        seatCanvas.setLayoutParams(new LinearLayout.LayoutParams(canvasWidth,canvasHeight));

        if(darkMode){
            seatCanvas.setBackgroundColor(Color.rgb(30,30,30));
        } else {
            seatCanvas.setBackgroundColor(Color.rgb(240,240,240));
        }

        rootLayout.addView(myToolbar);
        rootLayout.addView(subTitleRow);

        seatHorizontalScroll.addView(seatCanvas);
        // Nesting a HorizontalScrollView inside a ScrollView lets the canvas scroll on both axes.
        seatScrollView.addView(seatHorizontalScroll);
        rootLayout.addView(seatScrollView);


        subTitleRow.setElevation(10);
        templateLabel.setHeight((int)(50*scale));
        templateLabel.setLayoutParams(toolbarParams);

        // Floating action button for adding
        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.BOTTOM | Gravity.END);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);
        if(screenWidthDp>720){
            fabContainer.setPadding(paddingUnit,paddingUnit,paddingUnit*5,paddingUnit*6);
        } else {
            fabContainer.setPadding(paddingUnit,paddingUnit,paddingUnit*3,paddingUnit*3);
        }

        FloatingActionButton addFab = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.vector_add);

        if(darkMode) {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
            addIcon.setColorFilter(Color.rgb(240,240,240), PorterDuff.Mode.MULTIPLY);
        } else {
            addFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            addIcon.setColorFilter(ContextCompat.getColor(this,R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        addFab.setImageDrawable(addIcon);
        // Places the next unused pooled view near the bottom-right of the visible part of the
        // canvas, so the new seat appears where the user is looking.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                // Example with scale 2 and small seats: scrollX 0, screen 1080 px, canvas 1820 px
                // gives 0 + 1080 - 100 - 40 = 940 px from the canvas's left edge.
                newParams.leftMargin = seatHorizontalScroll.getScrollX() + Math.min(screenWidth, seatCanvas.getWidth()) - seatWidth - (int)(20*scale);
                int currentScrollY = seatScrollView.getScrollY();
                // The 90 dp gap keeps the new seat above the floating button in the bottom-right
                // corner.
                newParams.topMargin = currentScrollY + seatScrollView.getHeight() - seatHeight - (int)(90*scale);
                seatCanvas.addView(seatViews[seatCount], newParams);
                seatCount++;
            }
        });

        fabContainer.addView(addFab);

        // Create rounded corners for seating
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10);
        if(darkMode){
            background.setColor(Color.rgb(90,90,90));
        } else {
            background.setColor(Color.WHITE);
        }

        // Create seat views
        for(int i = 0;i<maxSeats;i++) {
            seatViews[i] = new LinearLayout(this);
            seatViews[i].setBackground(background);
            seatViews[i].setGravity(Gravity.CENTER);
            seatViews[i].setClipToOutline(true);
            seatViews[i].setOnTouchListener(this);
            // Tags are offset by 100; showRemoveSeatPopup subtracts 100 to get back the pool
            // index.
            seatViews[i].setTag(i+100);
            seatViews[i].setElevation(10);
            // Each seat's click listener gets its pool index; onTouch fires these clicks through
            // performClick when a touch barely moves.
            seatViews[i].setOnClickListener(new SeatingRemoveClickListener(this,i));
            // Seat number
            seatLabels[i] = new TextView(this);
            seatLabels[i].setText("" + (i+1));
            seatLabels[i].setTextSize(16);
            if(darkMode){
                seatLabels[i].setTextColor(Color.rgb(220,220,220));
            } else {
                seatLabels[i].setTextColor(Color.DKGRAY);
            }
            seatViews[i].addView(seatLabels[i]);
        }

        // Load the seats in mode and use appropriate seat height and width
        loadSeats();

        // Add rootLayout and fab to overlay
        FrameLayout overlay = new FrameLayout(this);
        overlay.addView(rootLayout);
        overlay.addView(fabContainer);

        // Show overlay as content
        setContentView(overlay);

        // Create help screen
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int smallPadding = (int) (10 * scale);

        TextView helpTextView = new TextView(this);
        helpTextView.setText(getString(R.string.SeatingChartTemplateHelpText));
        helpTextView.setTextColor(Color.WHITE);

        if(deviceType.equals("phone")||deviceType.equals("stablet")){
            helpTextView.setTextSize(14);
            helpTextView.setPadding(smallPadding,smallPadding*6,smallPadding,smallPadding);
        }else{
            helpTextView.setTextSize(16);
            helpTextView.setPadding(smallPadding*4,smallPadding*6,smallPadding*4,smallPadding*4);
        }

        helpOverlay = new LinearLayout(this);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        // Tapping anywhere on the help overlay goes to this listener.
        helpOverlay.setOnClickListener(new SeatingTemplateHideListener(this));
        helpOverlay.addView(helpTextView);
        helpOverlay.setVisibility(View.GONE);

        // Added after setContentView so the help overlay is drawn above all other content.
        addContentView(helpOverlay, layoutParams);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Save seat coordinates
        saveSeats();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Determing if help overlay shows
        if(prefs.getBoolean("seatingTemplateHelp",true)){
            helpVisible = true;
            helpOverlay.setVisibility(View.VISIBLE);
            prefsEditor.putBoolean("seatingTemplateHelp",false);
            prefsEditor.commit();
        }

        // Scroll to lowest seat after canvas is created
        if (firstStart){
            scrollToLowestSeat();
            firstStart=false;
        }

    }

    /**
     * Clears the canvas and re-adds the first seatCount pooled views at their stored positions for
     * the current template and year. The stored string looks like " ,x0,y0,x1,y1, ", and the
     * default " , " means an empty layout.
     */
    public void loadSeats(){
        seatCanvas.removeAllViews();
        String currentCoordinatesData = prefs.getString("templateCoordinates"+templateNumber+"-"+currentYear," , ");
        // Splitting " ,10.0,20.0,30.0,40.0, " gives [" ", "10.0", "20.0", "30.0", "40.0", " "],
        // six parts. The blank first and last parts are why the coordinates start at index 1 and
        // two parts are dropped from the count.
        String[] coordinatesArray = currentCoordinatesData.split(",");
        // Six parts give (6-2)/2 = 2 seats, and the default " , " gives 2 parts and 0 seats. Seat
        // i's x and y sit at indices 2i+1 and 2i+2.
        seatCount = (coordinatesArray.length - 2)/2;
        for(int i = 0;i<seatCount;i++){
            // Get info about each seat
            if(useLargeIcons){
                // Stored values are in large-seat dp. Large mode multiplies by scale; small mode
                // also divides by 1.5, so with scale 2 a stored 75 becomes 150 px or 100 px.
                seatPositions[i][0] = (int)(Double.parseDouble(coordinatesArray[2*i+1])*scale);
                seatPositions[i][1] = (int)(Double.parseDouble(coordinatesArray[2*i+2])*scale);
            } else {
                seatPositions[i][0] = (int)(Double.parseDouble(coordinatesArray[2*i+1])*scale/1.5);
                seatPositions[i][1] = (int)(Double.parseDouble(coordinatesArray[2*i+2])*scale/1.5);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            layoutParams.leftMargin = seatPositions[i][0];
            layoutParams.topMargin = seatPositions[i][1];

            seatCanvas.addView(seatViews[i], layoutParams);
        }
    }

    /**
     * Writes each placed seat's current margins as dp in large-seat units, in pool order, using
     * the same framing that loadSeats expects, under a key made from the template number and year.
     */
    public void saveSeats(){
        // Save current locations for seats
        String currentCoordinatesData = " ,";
        for(int i = 0;i<seatCount;i++){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();

            if(useLargeIcons){
                currentCoordinatesData += layoutParams.leftMargin/scale + ","+layoutParams.topMargin/scale + ",";
            } else {
                // This is the inverse of the small-mode load: with scale 2, a 100 px margin is
                // stored as 100*1.5/2 = 75.0.
                currentCoordinatesData += layoutParams.leftMargin*1.5/scale + ","+layoutParams.topMargin*1.5/scale + ",";
            }
        }
        // The trailing blank keeps a final non-empty part after the split, so loadSeats' "minus
        // two" count stays right.
        currentCoordinatesData= currentCoordinatesData + " ";

        // Save data
        prefsEditor.putString("templateCoordinates"+templateNumber+"-"+currentYear,currentCoordinatesData);
        prefsEditor.commit();
    }

    /**
     * Scrolls down just far enough for the lowest loaded seat to show in full. It runs 250 ms
     * later so the scroll view has a measured height.
     */
    public void scrollToLowestSeat(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int yCord = 0;

                // yCord starts at 0, so with no seats, or all seats at the top edge, nothing
                // scrolls.
                for(int i = 0;i<seatCount;i++){
                    if(seatPositions[i][1]>yCord){
                        yCord = seatPositions[i][1];
                    }
                }

                int currentHeight = seatScrollView.getHeight();
                // Example: lowest y 1500 px, view height 1200, seat 120 and padding 10 scroll to
                // 1500-1200+120+10 = 430 px. A seat already fully visible causes no scroll.
                if(yCord > currentHeight-seatHeight){
                    seatScrollView.smoothScrollTo(0,yCord-currentHeight+seatHeight+paddingUnit);
                }

            }
        }, 250);

    }

    @Override
    public void onBackPressed(){
        // Saves before finishing so the positions dragged on this screen are kept.
        saveSeats();
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Tints the reset and help icons to match the toolbar text colour for the current theme.
        MenuItem itemReset = menu.findItem(R.id.Reset);
        MenuItem itemHelp = menu.findItem(R.id.Help);
        if(darkMode){
            itemReset.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            itemHelp.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else{
            itemReset.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            itemHelp.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Inflate menu/ Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_seating_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                // The toolbar back arrow saves positions in the same way as the system back
                // button.
                saveSeats();
                finish();
                break;

            case R.id.Help:
                // Toggles the help overlay. helpVisible tracks its state so the next press
                // reverses it.
                if(helpVisible){
                    helpVisible = false;
                    helpOverlay.setVisibility(View.GONE);
                } else {
                    helpVisible = true;
                    helpOverlay.setVisibility(View.VISIBLE);
                }

                break;

            // Reset button
            case R.id.Reset:

                // Set padding
                int padding = paddingUnit;

                // Builds a dialog with a seats-per-row selector above a total-seats selector.
                // Saving it is handled by the resize listener, which gets this activity and the
                // total-seats selector.
                LinearLayout dialogLayout = new LinearLayout(this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout defTextButtonRow   = new LinearLayout(this);
                defTextButtonRow.setOrientation(LinearLayout.HORIZONTAL);
                defTextButtonRow.setPadding(padding,padding,padding,padding);

                // Place for text
                final TextView defTextMessage = new TextView(this);
                defTextMessage.setText(getString(R.string.TotalSeats));
                defTextMessage.setTextSize(18);

                if(darkMode){
                    defTextMessage.setTextColor(Color.rgb(230,230,230));
                } else {
                    defTextMessage.setTextColor(Color.rgb(30,30,30));
                }

                defTextMessage.setPadding(padding,padding,padding,padding);

                // Selector for total seats
                final TextView selectButton = new TextView(this);
                selectButton.setText(getString(R.string.Select));
                selectButton.setTextSize(18);

                if(darkMode){
                    selectButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
                } else {
                    selectButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
                }

                selectButton.setPadding(padding,padding,padding,padding);

                selectButton.setOnClickListener(new SeatingTemplateMenuListener(this,selectButton));

                // Add label and selector to the total seats row
                defTextButtonRow.addView(defTextMessage);
                defTextButtonRow.addView(selectButton);

                // --- Column selector ---

                LinearLayout columnRowLayout = new LinearLayout(this);
                columnRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                columnRowLayout.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

                TextView columnLabel = new TextView(this);
                columnLabel.setText(getString(R.string.SeatsPerRow)+":");
                columnLabel.setTextSize(18);
                if(darkMode){
                    columnLabel.setTextColor(Color.rgb(230,230,230));
                } else {
                    columnLabel.setTextColor(Color.rgb(30,30,30));
                }
                columnLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

                TextView columnSelect = new TextView(this);
                columnSelect.setText(getString(R.string.Select));
                columnSelect.setTextSize(18);

                if(darkMode){
                    columnSelect.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
                } else {
                    columnSelect.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
                }

                columnSelect.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
                columnSelect.setOnClickListener(new ColumnCountPopupListener(this, columnSelect));

                columnRowLayout.addView(columnLabel);
                columnRowLayout.addView(columnSelect);

                dialogLayout.addView(columnRowLayout);
                dialogLayout.addView(defTextButtonRow);

                // Create dialog
                pendingTotalSeats = 0;
                pendingSeatsPerRow = 0;

                AlertDialog.Builder resetDialogBuilder = new AlertDialog.Builder(this);
                resetDialogBuilder.setTitle(getString(R.string.NewSeatingLayout));
                resetDialogBuilder.setView(dialogLayout);
                resetDialogBuilder.setPositiveButton(getString(R.string.Save), new SeatingChartResizeListener(this, selectButton));
                resetDialogBuilder.setNegativeButton(getString(R.string.Cancel), new TemplateNoOpListener(this));

                // Show dialog
                resetDialogBuilder.show();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the two templates; item ids 0 and 1 map to template numbers 1 and 2.
     */
    public void showTemplateMenu(View view){
        PopupMenu popup = new PopupMenu(this, view);

        final int template1ID = 0;
        popup.getMenu().add(Menu.NONE, template1ID, Menu.NONE, getString(R.string.Template)+" 1");
        final int template2ID = 1;
        popup.getMenu().add(Menu.NONE, template2ID, Menu.NONE, getString(R.string.Template)+ " 2");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // Save current positions
                saveSeats();

                // Update template and label
                templateNumber = item.getItemId()+1;
                templateLabel.setText(getString(R.string.Template) + " " + templateNumber);

                // Load seats with new template
                loadSeats();

                // Scroll to lowest seat
                scrollToLowestSeat();

                return true;
            }
        });

        popup.show();
    }

    /**
     * Drags a seat by moving its RelativeLayout margins with the finger, keeping it inside the
     * canvas. A touch that moves less than 6 dp counts as a click.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Get dimensions for canvas
        int canvasWidth = seatCanvas.getWidth();
        int canvasHeight = seatCanvas.getHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Raw screen coordinates are used so the values don't change as the seat itself moves
        // under the finger.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        // Make sure seat view within canvas bounds
        int leftMargin = layoutParams.leftMargin;
        int rightMargin = layoutParams.rightMargin;
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;

        // A seat whose margins fall outside the canvas gets no touch handling at all.
        if(leftMargin<0||rightMargin>canvasWidth||topMargin<0||bottomMargin>canvasHeight){
            return false;
        }

        RelativeLayout.LayoutParams lParams;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Stores how far the finger is from the seat's top-left corner, so the seat keeps
                // that offset while it moves instead of jumping its corner to the finger.
                dragOffsetX = X - lParams.leftMargin;
                dragOffsetY = Y - lParams.topMargin;
                view.bringToFront();
                // This request is passed up to parent views, so neither scroll view takes over the
                // gesture while a seat is being dragged.
                seatHorizontalScroll.requestDisallowInterceptTouchEvent(true);
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                float moveX = touchDownX - event.getRawX();
                float moveY = touchDownY - event.getRawY();

                // Distance is converted to dp, so the 6 dp tap threshold feels the same on every
                // density; for example a 10 px move at scale 2 is 5 dp, which counts as a tap.
                float distance = (float)Math.sqrt(moveX*moveX+moveY*moveY)/scale;
                float smallMovement = 6;

                if(distance<smallMovement){
                    // Because ACTION_DOWN returns true, the view's normal click handling doesn't
                    // run, so the click listener is called here by hand.
                    view.performClick();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_MOVE:

                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // Each axis is checked on its own, so a seat pushed against an edge still slides
                // along the other axis. Positions exactly at 0 or at the far limit are rejected,
                // so a seat stops one pixel short of them.
                if(X-dragOffsetX>0 && X-dragOffsetX<canvasWidth-seatWidth){lParams.leftMargin = X-dragOffsetX;}
                if(Y-dragOffsetY>0 && Y-dragOffsetY<canvasHeight-seatHeight){lParams.topMargin = Y-dragOffsetY;}

                view.setLayoutParams(lParams);
                return true;
        }

        // Reached only for actions not handled above, such as a cancelled gesture, which get
        // false.
        seatCanvas.invalidate();

        return false;

    }

    /**
     * Deletes one seat by rewriting the stored coordinate list without it and reloading. Seats
     * after it move down one pool index, so their shown numbers drop by one.
     */
    public void showRemoveSeatPopup(View seat){
        PopupMenu popup = new PopupMenu(this, seat);

        final int removeID = 0;
        popup.getMenu().add(Menu.NONE, removeID, Menu.NONE, getString(R.string.Remove));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {


                // Get tag for seat
                int seatTag = (int) seat.getTag();
                int seatNum = seatTag-100;

                // Build coordinate string without the removed seat
                String currentCoordinatesData = " ,";
                for(int i = 0;i<seatCount;i++){

                    if(i!=seatNum) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();

                        if (useLargeIcons) {
                            currentCoordinatesData += layoutParams.leftMargin / scale + "," + layoutParams.topMargin / scale + ",";
                        } else {
                            currentCoordinatesData += layoutParams.leftMargin * 1.5 / scale + "," + layoutParams.topMargin * 1.5 / scale + ",";
                        }

                    }
                }

                currentCoordinatesData= currentCoordinatesData + " ";

                // Save data
                prefsEditor.putString("templateCoordinates"+templateNumber+"-"+currentYear,currentCoordinatesData);
                prefsEditor.commit();

                // Reload seatViews
                loadSeats();

                return true;
            }
        });

        popup.show();

    }
}
