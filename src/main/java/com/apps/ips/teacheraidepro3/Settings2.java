/*
 * Builds a settings menu screen entirely in code. Each setting is a clickable row with a circular
 * icon, a title and a grey detail line. Tapping a row starts a separate screen and passes along
 * values copied from this screen's own launch extras. onCreate reads those extras and the stored
 * dark-mode flag, creates every row, colours all titles in one place, then arranges the same row
 * objects either two per line inside rounded cards on wide screens or one per line on narrow ones.
 * Some rows appear only when a Google Play services check or the "Google" market value allows it.
 * onStart rebuilds the activity when the stored dark-mode flag no longer matches the one the
 * screen was built with.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Launch values live in public fields rather than locals because the click lambdas built in
 * onCreate read them each time a row is tapped and forward them to the next screen.
 */
public class Settings2 extends AppCompatActivity {
    /**
     * Opened in onCreate and read again in onStart. The "darkMode" key is the only preference this
     * screen reads; it never writes any.
     */
    public SharedPreferences userPreferences;
    public LinearLayout rootLayout;
    /**
     * The default display, kept after onCreate reads its pixel size. Nothing else here reads it
     * again.
     */
    public Display display;
    /**
     * Both come from the launch intent and are never null-checked. deviceType decides the
     * orientation lock. market decides whether the multi-platform row is attached. Most
     * sub-screens also receive them.
     */
    public String deviceType, market;
    /**
     * Pixels per dp, taken from the launch extras. Every size here is a dp count multiplied by it,
     * so at scale 2.0 a 5 dp value becomes 10 px.
     */
    public float scale;
    /**
     * screenWidth is in pixels and screenWidthDp is its dp equivalent, used to choose the layout.
     * fontSize is a fixed 12 sp base. basePadding is 5 dp in pixels. currentYear and currentTerm
     * are only passed on to sub-screens.
     */
    public int screenWidth, screenWidthDp, fontSize, basePadding, currentYear = 0,currentTerm=0;
    /**
     * The theme choice captured once in onCreate. onStart compares it with the stored preference
     * to decide whether to rebuild.
     */
    public boolean darkMode = false;


    /**
     * Returns true only when Google Play services reports SUCCESS for this context. Every other
     * result code ends in false, whether or not isUserResolvableError says the user could fix it,
     * and no resolution dialog is shown. The result gates the Google Classroom and bulk-email rows
     * in both layouts and is queried again in each branch.
     */
    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs before the theme is set below. Every view and the theme attribute
        // lookup come after setTheme, so they use the chosen theme.
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE. The same "UserDB" file is read again in onStart.
        userPreferences = getSharedPreferences("UserDB", 0);
        // The launching intent must attach these extras. getExtras returns null when the intent
        // has none. A missing scale reads as 0.0f, which makes every pixel size computed below 0.
        // A missing deviceType or market reads as null and fails at the first equals call on it.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // The base text size in sp. Row titles use fontSize + 4 = 16 sp and details use fontSize +
        // 2 = 14 sp. The Subscription screen receives this number as its "fontSize" extra.
        fontSize = 12;
        market = extras.getString("market");
        // Neither the year nor the term affects this screen's layout; they are stored only so some
        // click handlers can forward them.
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        // Read from preferences rather than from the intent, so the theme here follows the stored
        // value. Sub-screens are given the value as an extra instead.
        darkMode = userPreferences.getBoolean("darkMode", false);

        // The int cast truncates: scale 3.0 gives 15 px, but scale 1.5 gives 7 px rather than 7.5.
        // That truncated value then feeds the icon insets and card header paddings.
        basePadding = (int) (5 * scale);

        // The theme is set before any view is built and before selectableItemBackground is
        // resolved further down. The row highlight and the default text colours therefore come
        // from the chosen theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only the exact strings "ltablet" and "mtablet" leave rotation free. Every other
        // deviceType value, including unexpected ones, locks the screen to portrait.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // rootLayout stacks the toolbar above a single ScrollView. It becomes the content view
        // only at the very end of onCreate.
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Set background color
        if (darkMode) {
            // In light mode the root background matches the toolbar colour. Content that sits
            // outside a card, such as the narrow layout's miscellaneous rows, shows on this
            // colour.
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        // Create Toolbar
        Toolbar toolbar = new Toolbar(this);
        // The toolbar becomes the support action bar, so the title and Up arrow configured below
        // show in it. onCreateOptionsMenu also inflates into this bar.
        setSupportActionBar(toolbar);
        // The arrow is tinted with a MULTIPLY filter against a colour chosen per theme, so it
        // contrasts with the toolbar background set in the same branch.
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Enabling home-as-up makes the arrow tappable. Its tap arrives in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuSettings));
        // Added first so the toolbar sits above the ScrollView that is appended at the end of
        // either layout branch.
        rootLayout.addView(toolbar);
        // In light mode LIGHT_STATUS_BAR is OR-ed into the existing flags, so status-bar icons
        // draw dark against the light bar colour. The dark branch writes the current flags back
        // unchanged and only sets the bar colour to black.
        if (!darkMode) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int sysUi = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(sysUi);
            getWindow().setStatusBarColor(Color.BLACK);

        }
        // getSize fills only the width needed here. Height is ignored because the page scrolls
        // vertically.
        Point point = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(point);
        screenWidth = point.x;

        // Converting to dp makes the layout choice independent of density. For example, 1600 px at
        // scale 2.0 is 800 dp and gets the wide card layout with side padding. 1080 px at scale
        // 2.75 is 392 dp and gets the single-column layout.
        screenWidthDp = (int) (screenWidth / scale);

        // The ScrollView is given exactly one child, contentLayout, in either branch. Anything
        // added to the page must go inside contentLayout.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Above 720 dp each side gets a tenth of the pixel width, for example 160 px on a 1600 px
        // screen, leaving 80% for content. Clipping is turned off so elevated children can draw
        // into that padding instead of being cut at its edge.
        if (screenWidthDp > 720) {
            int padding = screenWidth / 10;
            contentLayout.setPadding(padding, 0, padding, 0);
            contentLayout.setClipToPadding(false);
            contentLayout.setClipChildren(false);
        }

        // Resolves the theme's selectableItemBackground once. Because resolveRefs is true,
        // resourceId holds the drawable reference that each row passes to setBackgroundResource
        // for its pressed highlight.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        // imagePadding equals basePadding, 5 dp. Icons use six of these on the left and right, and
        // text uses three on the left. At scale 2.0 that is 60 px each side of an icon and a 30 px
        // indent before each title.
        int imagePadding = (int) (5 * scale);

        // Scale all dp dimensions
        int rowHeight = (int)(70 * scale);
        // iconSize is the side of each square icon bitmap, for example 105 px at scale 3.0. Every
        // row shares rowHeight, so all rows are 70 dp tall whatever their text.
        int iconSize = (int)(35 * scale);

        // Bulk email row. Each row below repeats this construction: a horizontal container of
        // fixed height, an icon view, then a vertical text column that takes the remaining width.
        LinearLayout bulkemail = new LinearLayout(this);
        bulkemail.setOrientation(LinearLayout.HORIZONTAL);
        bulkemail.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        bulkemail.setClickable(true);
        bulkemail.setBackgroundResource(typedValue.resourceId);
        // The initial width is MATCH_PARENT. The narrow layout keeps these params; the wide layout
        // replaces them for the first row of each pair.
        LinearLayout.LayoutParams bulkemailcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        bulkemail.setLayoutParams(bulkemailcols);

        // Rounded icon for Bulk Email
        Drawable mailVector = getDrawable(R.drawable.vector_email);
        // Each icon is rendered into its own bitmap. The canvas is filled with a solid colour, the
        // white-filtered glyph is drawn inset on all sides, and the bitmap is wrapped in a
        // RoundedBitmapDrawable set to circular.
        mailVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The bitmap is square, iconSize by iconSize. At scale 2.0 that is 70 by 70 px, allocated
        // once per icon during onCreate.
        Bitmap mailBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas mailCanvas = new Canvas(mailBitmap);
        mailCanvas.drawColor(Color.rgb(23, 90, 226));
        // Integer maths runs left to right, so the inset is (basePadding * 3) / 2. basePadding 10
        // gives 15 px and basePadding 7 gives 10 px. With iconSize 70 and a 15 px inset, the glyph
        // occupies 15..55, a 40 px square centred in the fill.
        mailVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        mailVector.draw(mailCanvas);

        RoundedBitmapDrawable roundedMail = RoundedBitmapDrawableFactory.create(getResources(), mailBitmap);
        // setCircular draws the bitmap as a disc whose diameter is the shorter side. The bitmap is
        // square, so the whole coloured square becomes a circle with the glyph at its centre.
        roundedMail.setCircular(true);

        ImageView mailImageView = new ImageView(this);
        mailImageView.setImageDrawable(roundedMail);
        // Padding adds to the view's wrap-content size. At scale 2.0 the icon view is 70 px of
        // image plus 60 px on each side, 190 px wide, and 90 px tall inside a 140 px row.
        mailImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        // Text layout
        LinearLayout bulkemailtext = new LinearLayout(this);
        // MATCH_PARENT width lets the text column take the space left after the icon. Its
        // CENTER_VERTICAL gravity centres the title and detail lines within the row height.
        bulkemailtext.setGravity(Gravity.CENTER_VERTICAL);
        bulkemailtext.setOrientation(LinearLayout.VERTICAL);
        bulkemailtext.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleEmail = new TextView(this);
        titleEmail.setPadding(imagePadding * 3, 0,imagePadding,0);
        // setTextSize with a plain float uses sp units, so this title is 16 sp at any density.
        titleEmail.setTextSize(fontSize+4);
        titleEmail.setText(getString(R.string.BulkEmailSettings));
        // The email title gets no colour here. The dark/light block near the end of onCreate
        // colours it along with the other titles.
        TextView detailEmail = new TextView(this);
        detailEmail.setPadding(imagePadding * 3, 0,imagePadding,0);
        // Detail lines keep this fixed grey, rgb(120,120,120), in both themes. The dark/light
        // block later changes only the titles.
        detailEmail.setTextColor(Color.rgb(120,120,120));
        detailEmail.setTextSize(fontSize+2);
        detailEmail.setText(getString(R.string.SettingsMessagingDetails));

        // The lambda reads the fields at tap time. It passes scale, deviceType, market and
        // darkMode but not the year or term.
        bulkemail.setOnClickListener(view -> {
            Intent bulkEmailOptions = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
            bulkEmailOptions.putExtra("scale", scale);
            bulkEmailOptions.putExtra("deviceType", deviceType);
            bulkEmailOptions.putExtra("market", market);
            bulkEmailOptions.putExtra("darkMode", darkMode);
            startActivity(bulkEmailOptions);
        });

        // The title is added before the detail so the two stack top to bottom. The icon is added
        // to the row before the text column, which keeps the icon on the left.
        bulkemailtext.addView(titleEmail);
        bulkemailtext.addView(detailEmail);
        bulkemail.addView(mailImageView);
        bulkemail.addView(bulkemailtext);

        // Display options row. currentYear is forwarded only by this row and the term, backup and
        // CSV export rows.
        LinearLayout uiDisplayOptions = new LinearLayout(this);
        uiDisplayOptions.setOrientation(LinearLayout.HORIZONTAL);
        uiDisplayOptions.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        uiDisplayOptions.setClickable(true);
        // The same resolved resourceId is used for every row, so all rows share one highlight
        // style from the current theme.
        uiDisplayOptions.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams uiDisplayOptionscols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        uiDisplayOptions.setLayoutParams(uiDisplayOptionscols);

        // darkMode is passed as the value this screen was built with. Whatever the sub-screen
        // does, a changed stored preference reaches this screen only when onStart runs on return.
        uiDisplayOptions.setOnClickListener(v -> {
            Intent displayoptions = new Intent(Settings2.this, SettingsDisplayOptions.class);
            displayoptions.putExtra("scale", scale);
            displayoptions.putExtra("deviceType", deviceType);
            displayoptions.putExtra("market", market);
            displayoptions.putExtra("currentYear", currentYear);
            displayoptions.putExtra("darkMode", darkMode);
            startActivity(displayoptions);
        });

        // Unlike the email row, this text column is built before its icon. The views are still
        // attached icon first at the end of the block.
        LinearLayout uiDisplayOptionstext = new LinearLayout(this);
        uiDisplayOptionstext.setGravity(Gravity.CENTER_VERTICAL);
        uiDisplayOptionstext.setOrientation(LinearLayout.VERTICAL);
        uiDisplayOptionstext.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Rounded icon for UI Display Options
        Drawable displayVector = getDrawable(R.drawable.l_action_display);
        displayVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap displayBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas displayCanvas = new Canvas(displayBitmap);
        // Each row fills its icon with its own rgb colour. Only the fill and the glyph resource
        // differ between icons; size and inset are shared.
        displayCanvas.drawColor(Color.rgb(21, 163, 159));
        displayVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        displayVector.draw(displayCanvas);

        RoundedBitmapDrawable roundedDisplay = RoundedBitmapDrawableFactory.create(getResources(), displayBitmap);
        roundedDisplay.setCircular(true);

        ImageView displayImageView = new ImageView(this);
        displayImageView.setImageDrawable(roundedDisplay);
        displayImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleDisplay = new TextView(this);
        titleDisplay.setPadding(imagePadding * 3, 0,imagePadding,0);
        // This colour is overwritten by the dark/light title block later, so the final title
        // colour depends only on darkMode.
        titleDisplay.setTextColor(Color.rgb(60,60,60));
        titleDisplay.setTextSize(fontSize+4);
        titleDisplay.setText(getString(R.string.UIDisplayOptions));
        TextView detailDisplay = new TextView(this);
        detailDisplay.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailDisplay.setTextColor(Color.rgb(120,120,120));
        detailDisplay.setTextSize(fontSize+2);
        // Title and detail strings come from resources, so both follow the device locale.
        detailDisplay.setText(getString(R.string.SettingsDisplayDetails));

        // The row's visual content is complete here. Its position on screen is decided only later
        // by the chosen layout branch.
        uiDisplayOptionstext.addView(titleDisplay);
        uiDisplayOptionstext.addView(detailDisplay);
        uiDisplayOptions.addView(displayImageView);
        uiDisplayOptions.addView(uiDisplayOptionstext);

        // Random settings row. Its icon uses the same inset formula; only the glyph and fill
        // colour differ.
        LinearLayout randomsettings = new LinearLayout(this);
        randomsettings.setOrientation(LinearLayout.HORIZONTAL);
        randomsettings.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        randomsettings.setClickable(true);
        randomsettings.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams randomsettingscols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        randomsettings.setLayoutParams(randomsettingscols);

        // The random options screen receives scale, deviceType, market and darkMode, without year
        // or term.
        randomsettings.setOnClickListener(v -> {
            Intent randomOptionsIntent = new Intent(Settings2.this, SettingsRandomOptions.class);
            randomOptionsIntent.putExtra("scale", scale);
            randomOptionsIntent.putExtra("deviceType", deviceType);
            randomOptionsIntent.putExtra("market", market);
            randomOptionsIntent.putExtra("darkMode", darkMode);
            startActivity(randomOptionsIntent);
        });

        // The random settings text column is one of those the narrow layout sets transparent
        // later. It has no background before that.
        LinearLayout randomsettingstext = new LinearLayout(this);
        randomsettingstext.setGravity(Gravity.CENTER_VERTICAL);
        randomsettingstext.setOrientation(LinearLayout.VERTICAL);
        randomsettingstext.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Rounded icon for Random Settings
        Drawable diceVector = getDrawable(R.drawable.vector_dice);
        diceVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap diceBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas diceCanvas = new Canvas(diceBitmap);
        diceCanvas.drawColor(Color.rgb(62, 0, 179));
        // At scale 1.0, basePadding is 5, so the inset is 15 / 2 = 7 px and the 35 px icon holds a
        // 21 px glyph spanning 7..28.
        diceVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        diceVector.draw(diceCanvas);

        RoundedBitmapDrawable roundedDice = RoundedBitmapDrawableFactory.create(getResources(), diceBitmap);
        roundedDice.setCircular(true);

        ImageView diceImageView = new ImageView(this);
        diceImageView.setImageDrawable(roundedDice);
        diceImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleRandom = new TextView(this);
        titleRandom.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleRandom.setTextColor(Color.rgb(60,60,60));
        titleRandom.setTextSize(fontSize+4);
        titleRandom.setText(getString(R.string.RandomSettings));
        TextView detailRandom = new TextView(this);
        detailRandom.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailRandom.setTextColor(Color.rgb(120,120,120));
        detailRandom.setTextSize(fontSize+2);
        detailRandom.setText(getString(R.string.SettingsRandomDetails));

        randomsettingstext.addView(titleRandom);
        randomsettingstext.addView(detailRandom);
        randomsettings.addView(diceImageView);
        randomsettings.addView(randomsettingstext);

        // Term names row. Its text column is built before the icon, but the add order at the end
        // still puts the icon first.
        LinearLayout termlayout = new LinearLayout(this);
        termlayout.setOrientation(LinearLayout.HORIZONTAL);
        termlayout.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        termlayout.setClickable(true);
        termlayout.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams termlayoutcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        termlayout.setLayoutParams(termlayoutcols);

        LinearLayout termlayoutText = new LinearLayout(this);
        termlayoutText.setOrientation(LinearLayout.VERTICAL);
        termlayoutText.setGravity(Gravity.CENTER_VERTICAL);
        termlayoutText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // This title uses a different variable naming pattern from the other rows, so it must be
        // listed by name in the dark/light colouring block.
        TextView txtTerm = new TextView(this);
        txtTerm.setPadding(imagePadding * 3, 0,imagePadding,0);
        txtTerm.setTextColor(Color.rgb(60,60,60));
        txtTerm.setTextSize(fontSize+4);
        txtTerm.setText(getString(R.string.TermSettings));
        TextView detailTerm = new TextView(this);
        detailTerm.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailTerm.setTextColor(Color.rgb(120,120,120));
        detailTerm.setTextSize(fontSize+2);
        detailTerm.setText(getString(R.string.SettingsTermDetails));

        // Rounded icon for Term Settings
        Drawable termVector = getDrawable(R.drawable.vector_label);
        termVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap termBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas termCanvas = new Canvas(termBitmap);
        termCanvas.drawColor(Color.rgb(177, 42, 224));
        termVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        termVector.draw(termCanvas);

        RoundedBitmapDrawable roundedTerm = RoundedBitmapDrawableFactory.create(getResources(), termBitmap);
        roundedTerm.setCircular(true);

        ImageView termImageView = new ImageView(this);
        termImageView.setImageDrawable(roundedTerm);
        termImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // Forwards currentYear but not market or currentTerm. The term screen therefore gets no
        // market value from here.
        termlayout.setOnClickListener(v -> {
            Intent termOptionsIntent = new Intent(Settings2.this, SettingsTermNames.class);
            termOptionsIntent.putExtra("scale", scale);
            termOptionsIntent.putExtra("deviceType", deviceType);
            termOptionsIntent.putExtra("currentYear", currentYear);
            termOptionsIntent.putExtra("darkMode", darkMode);
            startActivity(termOptionsIntent);
        });

        termlayoutText.addView(txtTerm);
        termlayoutText.addView(detailTerm);
        // A row must be fully assembled before either layout branch adds it to a parent. Each view
        // can have only one parent at a time.
        termlayout.addView(termImageView);
        termlayout.addView(termlayoutText);

        // Attendance configuration row. Its text column and title are built before the icon, as in
        // the term row.
        LinearLayout cfgAttendance = new LinearLayout(this);
        cfgAttendance.setOrientation(LinearLayout.HORIZONTAL);
        cfgAttendance.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        cfgAttendance.setClickable(true);
        cfgAttendance.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams cfgAttendancecols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        cfgAttendance.setLayoutParams(cfgAttendancecols);

        LinearLayout cfgAttendanceText = new LinearLayout(this);
        cfgAttendanceText.setOrientation(LinearLayout.VERTICAL);
        cfgAttendanceText.setGravity(Gravity.CENTER_VERTICAL);
        cfgAttendanceText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // UI elements
        TextView txtCfgAttendance = new TextView(this);
        txtCfgAttendance.setPadding(imagePadding * 3, 0,imagePadding,0);
        txtCfgAttendance.setTextColor(Color.rgb(60,60,60));
        txtCfgAttendance.setTextSize(fontSize+4);
        txtCfgAttendance.setText(getString(R.string.CustomizeAttendanceButttonText));
        TextView detailAttendance = new TextView(this);
        detailAttendance.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailAttendance.setTextColor(Color.rgb(120,120,120));
        detailAttendance.setTextSize(fontSize+2);
        detailAttendance.setText(getString(R.string.SettingsAttendanceDetails));

        // Create rounded icon from vector
        Drawable checkVector = getDrawable(R.drawable.vector_check);
        checkVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // This canvas variable is named plainly, unlike the other icon canvases. It is a separate
        // Canvas on the check bitmap, not shared with any other icon.
        Bitmap checkBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(checkBitmap);
        canvas.drawColor(Color.rgb(24, 143, 70));
        checkVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        checkVector.draw(canvas);

        RoundedBitmapDrawable roundedCheck = RoundedBitmapDrawableFactory.create(getResources(), checkBitmap);
        roundedCheck.setCircular(true);

        ImageView attendanceImageView = new ImageView(this);
        attendanceImageView.setImageDrawable(roundedCheck);
        attendanceImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // Only scale, deviceType and darkMode reach the attendance screen.
        cfgAttendance.setOnClickListener(v -> {
            Intent attendanceOptionsIntent = new Intent(Settings2.this, SettingsAttendance.class);
            attendanceOptionsIntent.putExtra("scale", scale);
            attendanceOptionsIntent.putExtra("deviceType",deviceType);
            attendanceOptionsIntent.putExtra("darkMode",darkMode);
            startActivity(attendanceOptionsIntent);
        });

        cfgAttendanceText.addView(txtCfgAttendance);
        cfgAttendanceText.addView(detailAttendance);
        cfgAttendance.addView(attendanceImageView);
        cfgAttendance.addView(cfgAttendanceText);

        // Cloud options row. It is attached in both layouts, independent of the Play services and
        // market checks that govern its neighbours.
        LinearLayout cloudLayout = new LinearLayout(this);
        cloudLayout.setOrientation(LinearLayout.HORIZONTAL);
        cloudLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        cloudLayout.setClickable(true);
        cloudLayout.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams cloudLayoutCols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        cloudLayout.setLayoutParams(cloudLayoutCols);

        LinearLayout cloudLayoutText = new LinearLayout(this);
        cloudLayoutText.setOrientation(LinearLayout.VERTICAL);
        cloudLayoutText.setGravity(Gravity.CENTER_VERTICAL);
        cloudLayoutText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView txtCloud = new TextView(this);
        txtCloud.setPadding(imagePadding * 3, 0,imagePadding,0);
        txtCloud.setTextColor(Color.rgb(60,60,60));
        txtCloud.setTextSize(fontSize+4);
        txtCloud.setText(getString(R.string.CloudOptions));
        TextView detailCloud = new TextView(this);
        detailCloud.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailCloud.setTextColor(Color.rgb(120,120,120));
        detailCloud.setTextSize(fontSize+2);
        detailCloud.setText(getString(R.string.SettingsCloudDetails));

        // Create rounded icon from vector
        Drawable cloudVector = getDrawable(R.drawable.vector_cloud);
        cloudVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Same iconSize square as the other icons. The grey fill is chosen here, not derived from
        // the theme, so it is identical in dark and light modes.
        Bitmap cloudBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas cloudCanvas = new Canvas(cloudBitmap);
        cloudCanvas.drawColor(Color.rgb(140, 140, 140)); // cloud-like color
        cloudVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        cloudVector.draw(cloudCanvas);

        RoundedBitmapDrawable roundedCloud = RoundedBitmapDrawableFactory.create(getResources(), cloudBitmap);
        roundedCloud.setCircular(true);

        ImageView cloudImageView = new ImageView(this);
        cloudImageView.setImageDrawable(roundedCloud);
        cloudImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // Intent for click
        cloudLayout.setOnClickListener(view -> {
            // The cloud account screen gets scale, deviceType, market and darkMode.
            Intent cloudOptions = new Intent(Settings2.this, SettingsCloudAccount.class);
            cloudOptions.putExtra("scale", scale);
            cloudOptions.putExtra("deviceType", deviceType);
            cloudOptions.putExtra("market", market);
            cloudOptions.putExtra("darkMode", darkMode);
            startActivity(cloudOptions);
        });

        cloudLayoutText.addView(txtCloud);
        cloudLayoutText.addView(detailCloud);
        cloudLayout.addView(cloudImageView);
        cloudLayout.addView(cloudLayoutText);

        // Multi-platform row. It is always built but attached only when market equals "Google", in
        // both layouts.
        LinearLayout mplatform = new LinearLayout(this);
        mplatform.setOrientation(LinearLayout.HORIZONTAL);
        mplatform.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        mplatform.setClickable(true);
        LinearLayout.LayoutParams mplatformcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        mplatform.setLayoutParams(mplatformcols);
        // Here the background is set after the layout params, unlike most rows. Neither call
        // depends on the other, so the order has no effect.
        mplatform.setBackgroundResource(typedValue.resourceId);

        // Create a rounded icon from vector
        Drawable appsVector = getDrawable(R.drawable.vector_apps);
        appsVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap appsBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas appsCanvas = new Canvas(appsBitmap);
        appsCanvas.drawColor(Color.rgb(177, 42, 224));
        appsVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        appsVector.draw(appsCanvas);

        RoundedBitmapDrawable roundedApps = RoundedBitmapDrawableFactory.create(getResources(), appsBitmap);
        roundedApps.setCircular(true);
        ImageView mplatformImageView = new ImageView(this);
        mplatformImageView.setImageDrawable(roundedApps);
        mplatformImageView.setPadding(imagePadding * 6, imagePadding , imagePadding * 6,imagePadding);
        // The icon is added before the text column exists. The column is appended at the end of
        // this block, which keeps the icon-then-text order.
        mplatform.addView(mplatformImageView);
        LinearLayout PlatformLayout = new LinearLayout(this);
        PlatformLayout.setGravity(Gravity.CENTER_VERTICAL);
        PlatformLayout.setOrientation(LinearLayout.VERTICAL);
        PlatformLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleMPlatform = new TextView(this);
        // Padding here is 2 * basePadding rather than imagePadding * 3. Both pads are 5 dp, so
        // this title and detail start 10 dp after the icon instead of 15 dp.
        titleMPlatform.setPadding(2 * basePadding, 0, basePadding, 0);
        // This title gets no explicit colour here or in the dark/light block, so it shows the
        // theme's default text colour.
        titleMPlatform.setTextSize(fontSize + 4);
        titleMPlatform.setText(getString(R.string.SupportMultiplePlatforms));
        TextView detailMPlatform = new TextView(this);
        detailMPlatform.setPadding(2 * basePadding, 0, basePadding, 0);
        detailMPlatform.setTextColor(Color.rgb(120, 120, 120));
        detailMPlatform.setTextSize(fontSize + 2);
        detailMPlatform.setText(getString(R.string.SettingsPlatformDetails));

        // Passes scale, darkMode and market only. deviceType is not forwarded to this screen.
        mplatform.setOnClickListener(view -> {
            Intent multiPlatformOptions = new Intent(Settings2.this, SettingsSignIn.class);
            multiPlatformOptions.putExtra("scale", scale);
            multiPlatformOptions.putExtra("darkMode", darkMode);
            multiPlatformOptions.putExtra("market", market);
            startActivity(multiPlatformOptions);
        });

        PlatformLayout.addView(titleMPlatform);
        PlatformLayout.addView(detailMPlatform);
        mplatform.addView(PlatformLayout);
        // Google Classroom row. It is attached only when isPlayServicesAvailable returns true.
        LinearLayout gclassroom = new LinearLayout(this);
        gclassroom.setOrientation(LinearLayout.HORIZONTAL);
        gclassroom.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        gclassroom.setClickable(true);
        gclassroom.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams gclassroomcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        gclassroom.setLayoutParams(gclassroomcols);

        LinearLayout Gclassroomtext = new LinearLayout(this);
        Gclassroomtext.setGravity(Gravity.CENTER_VERTICAL);
        Gclassroomtext.setOrientation(LinearLayout.VERTICAL);
        Gclassroomtext.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Classroom title
        TextView gClassroomTitle = new TextView(this);
        gClassroomTitle.setPadding(imagePadding * 3, 0, imagePadding, 0);
        gClassroomTitle.setTextColor(Color.rgb(60, 60, 60));
        gClassroomTitle.setTextSize(fontSize + 4);
        // A literal rather than a string resource, so this title stays the same in every locale
        // while the detail line below is localised.
        gClassroomTitle.setText("Google Classroom");

        // Classroom details
        TextView gClassroomDetails = new TextView(this);
        gClassroomDetails.setPadding(imagePadding * 3, 0, imagePadding, 0);
        gClassroomDetails.setTextColor(Color.rgb(120, 120, 120));
        gClassroomDetails.setTextSize(fontSize + 2);
        gClassroomDetails.setText(getString(R.string.SettingsClassroomDetails));

        // Classroom icon
        Drawable classroomVector = getDrawable(R.drawable.vector_classroom);
        classroomVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap classroomBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas classroomCanvas = new Canvas(classroomBitmap);
        classroomCanvas.drawColor(Color.rgb(26, 193, 66)); // Classroom theme color
        classroomVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        classroomVector.draw(classroomCanvas);

        RoundedBitmapDrawable roundedClassroom = RoundedBitmapDrawableFactory.create(getResources(), classroomBitmap);
        roundedClassroom.setCircular(true);

        ImageView classroomImageView = new ImageView(this);
        classroomImageView.setImageDrawable(roundedClassroom);
        classroomImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        // The Classroom screen receives scale, deviceType and darkMode.
        gclassroom.setOnClickListener(view -> {
            Intent gClassroomOptions = new Intent(Settings2.this, SettingsGoogleClassroom.class);
            gClassroomOptions.putExtra("scale", scale);
            gClassroomOptions.putExtra("deviceType", deviceType);
            gClassroomOptions.putExtra("darkMode", darkMode);
            startActivity(gClassroomOptions);
        });

        Gclassroomtext.addView(gClassroomTitle);
        Gclassroomtext.addView(gClassroomDetails);
        gclassroom.addView(classroomImageView);
        gclassroom.addView(Gclassroomtext);

        // Grade symbols row, built with the same row, icon and text-column recipe.
        LinearLayout gradeLayout = new LinearLayout(this);
        gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradeLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        gradeLayout.setClickable(true);
        gradeLayout.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams gradeLayoutcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        gradeLayout.setLayoutParams(gradeLayoutcols);

        LinearLayout TxtGradeLayout = new LinearLayout(this);
        TxtGradeLayout.setGravity(Gravity.CENTER_VERTICAL);
        TxtGradeLayout.setOrientation(LinearLayout.VERTICAL);
        TxtGradeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Title
        TextView titleGrade = new TextView(this);
        titleGrade.setPadding(imagePadding * 3, 0, imagePadding, 0);
        titleGrade.setTextColor(Color.rgb(60, 60, 60));
        titleGrade.setTextSize(fontSize + 4);
        titleGrade.setText(getString(R.string.CustomizeGradeTitle));
        // Details
        TextView detailGrade = new TextView(this);
        detailGrade.setPadding(imagePadding * 3, 0, imagePadding, 0);
        detailGrade.setTextColor(Color.rgb(120, 120, 120));
        detailGrade.setTextSize(fontSize + 2);
        detailGrade.setText(getString(R.string.SettingsGradesDetails));

// Create rounded icon from vector
        Drawable vectorDrawable = getDrawable(R.drawable.l_action_grade);
        vectorDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // At scale 2.5, iconSize is 87 px (87.5 truncated) and basePadding is 12. The inset is 36
        // / 2 = 18, so the glyph spans 18..69.
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawColor(Color.rgb(234, 64, 122));
        vectorDrawable.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        vectorDrawable.draw(canvas1);

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedDrawable.setCircular(true);

        ImageView gradeImageView = new ImageView(this);
        gradeImageView.setImageDrawable(roundedDrawable);
        gradeImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // The grade symbols screen gets scale, deviceType and darkMode only.
        gradeLayout.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsGradeSymbols.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        TxtGradeLayout.addView(titleGrade);
        TxtGradeLayout.addView(detailGrade);
        gradeLayout.addView(gradeImageView);
        gradeLayout.addView(TxtGradeLayout);

        // Quick notes row.
        LinearLayout quickNotes = new LinearLayout(this);
        quickNotes.setOrientation(LinearLayout.HORIZONTAL);
        quickNotes.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        quickNotes.setClickable(true);
        quickNotes.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams quickNotescols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        quickNotes.setLayoutParams(quickNotescols);

        LinearLayout quickNotesTxt = new LinearLayout(this);
        quickNotesTxt.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesTxt.setOrientation(LinearLayout.VERTICAL);
        quickNotesTxt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Create rounded icon from vector
        Drawable ctVector = getDrawable(R.drawable.vector_ic_customnote);
        ctVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The fill colour here matches the attendance icon, so those two rows show identical discs
        // with different glyphs.
        Bitmap ctBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas ctCanvas = new Canvas(ctBitmap);
        ctCanvas.drawColor(Color.rgb(24, 143, 70)); // green color
        ctVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        ctVector.draw(ctCanvas);

        RoundedBitmapDrawable roundedCt = RoundedBitmapDrawableFactory.create(getResources(), ctBitmap);
        roundedCt.setCircular(true);

        ImageView ctImageView = new ImageView(this);
        ctImageView.setImageDrawable(roundedCt);
        ctImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleQuickNotes = new TextView(this);
        titleQuickNotes.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleQuickNotes.setTextColor(Color.rgb(60,60,60));
        titleQuickNotes.setTextSize(fontSize+4);
        titleQuickNotes.setText(getString(R.string.QuickNotes));
        TextView detailQuickNotes = new TextView(this);
        detailQuickNotes.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailQuickNotes.setTextColor(Color.rgb(120,120,120));
        detailQuickNotes.setTextSize(fontSize+2);
        detailQuickNotes.setText(getString(R.string.SettingsQuickNotesDetails));
        // Forwards scale, deviceType and darkMode to the quick notes screen.
        quickNotes.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsQuickNotes.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        quickNotesTxt.addView(titleQuickNotes);
        quickNotesTxt.addView(detailQuickNotes);
        quickNotes.addView(ctImageView);
        quickNotes.addView(quickNotesTxt);

        // PDF header row. Its click passes only scale and darkMode, the fewest extras of any row.
        LinearLayout PDFLayout = new LinearLayout(this);
        PDFLayout.setGravity(Gravity.CENTER_VERTICAL);
        PDFLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Make the row clickable and give it the pressed highlight effect
        PDFLayout.setClickable(true);
        PDFLayout.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams PDFLayoutcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        PDFLayout.setLayoutParams(PDFLayoutcols);
        // Unlike most rows, the icon drawable is created before the text column. Attachment order
        // below still places the icon first.
        Drawable pdfVector = getDrawable(R.drawable.l_action_pdf);
        pdfVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap pdfBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas pdfCanvas = new Canvas(pdfBitmap);
        pdfCanvas.drawColor(Color.rgb(117, 42, 224)); // purple
        pdfVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        pdfVector.draw(pdfCanvas);

        RoundedBitmapDrawable roundedPdf = RoundedBitmapDrawableFactory.create(getResources(), pdfBitmap);
        roundedPdf.setCircular(true);

        ImageView pdfImageView = new ImageView(this);
        pdfImageView.setImageDrawable(roundedPdf);
        pdfImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        LinearLayout PDFLayoutText = new LinearLayout(this);
        PDFLayoutText.setGravity(Gravity.CENTER_VERTICAL);
        PDFLayoutText.setOrientation(LinearLayout.VERTICAL);
        PDFLayoutText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titlePDF = new TextView(this);
        titlePDF.setPadding(imagePadding * 3, 0,imagePadding,0);
        titlePDF.setTextColor(Color.rgb(60,60,60));
        titlePDF.setTextSize(fontSize+4);
        titlePDF.setText(getString(R.string.PDFHeader));
        TextView detailPDF = new TextView(this);
        detailPDF.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailPDF.setTextColor(Color.rgb(120,120,120));
        detailPDF.setTextSize(fontSize+2);
        detailPDF.setText(getString(R.string.SettingsPDFHeaderDetails));
        // Because deviceType is not forwarded, the PDF header screen gets no device type from this
        // screen.
        PDFLayout.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsPDFHeader.class);
            intent.putExtra("scale", scale);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        PDFLayoutText.addView(titlePDF);
        PDFLayoutText.addView(detailPDF);
        PDFLayout.addView(pdfImageView);
        PDFLayout.addView(PDFLayoutText);
        // Advisor info row.
        LinearLayout AdvisorInfo = new LinearLayout(this);
        AdvisorInfo.setOrientation(LinearLayout.HORIZONTAL);
        AdvisorInfo.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        AdvisorInfo.setClickable(true);
        AdvisorInfo.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams AdvisorInfocols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        AdvisorInfo.setLayoutParams(AdvisorInfocols);

        LinearLayout advisorInfoText = new LinearLayout(this);
        advisorInfoText.setGravity(Gravity.CENTER_VERTICAL);
        advisorInfoText.setOrientation(LinearLayout.VERTICAL);
        advisorInfoText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));        // Rounded icon for Advisor Information
        Drawable advisorVector = getDrawable(R.drawable.vector_advisor);
        advisorVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap advisorBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas advisorCanvas = new Canvas(advisorBitmap);
        // The fill here matches the grade icon, so those two discs share a colour.
        advisorCanvas.drawColor(Color.rgb(234, 64, 122)); // pink color
        advisorVector.setBounds(basePadding * 3 / 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        advisorVector.draw(advisorCanvas);

        RoundedBitmapDrawable roundedAdvisor = RoundedBitmapDrawableFactory.create(getResources(), advisorBitmap);
        roundedAdvisor.setCircular(true);

        ImageView advisorImageView = new ImageView(this);
        advisorImageView.setImageDrawable(roundedAdvisor);
        advisorImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleAdvisor = new TextView(this);
        titleAdvisor.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleAdvisor.setTextColor(Color.rgb(60,60,60));
        titleAdvisor.setTextSize(fontSize+4);
        titleAdvisor.setText(getString(R.string.AdvisorInfo));
        TextView detailAdvisor = new TextView(this);
        detailAdvisor.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailAdvisor.setTextColor(Color.rgb(120,120,120));
        detailAdvisor.setTextSize(fontSize+2);
        detailAdvisor.setText(getString(R.string.SettingsAdvisorsDetails));
        // Advisor settings receive scale, deviceType and darkMode.
        AdvisorInfo.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsAdvisors.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        advisorInfoText.addView(titleAdvisor);
        advisorInfoText.addView(detailAdvisor);
        AdvisorInfo.addView(advisorImageView);
        AdvisorInfo.addView(advisorInfoText);
        // Subscription row. It is the only row whose glyph is inset by basePadding rather than
        // basePadding * 3 / 2, so its glyph is drawn larger within the same disc.
        LinearLayout Subscription = new LinearLayout(this);
        Subscription.setOrientation(LinearLayout.HORIZONTAL);
        Subscription.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        Subscription.setClickable(true);
        Subscription.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams Subscriptioncols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        Subscription.setLayoutParams(Subscriptioncols);
        LinearLayout SubscriptionTxt = new LinearLayout(this);
        SubscriptionTxt.setGravity(Gravity.CENTER_VERTICAL);
        SubscriptionTxt.setOrientation(LinearLayout.VERTICAL);
        SubscriptionTxt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Rounded icon for Subscription
        Drawable subscriptionVector = getDrawable(R.drawable.vector_money);
        subscriptionVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap subscriptionBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas subscriptionCanvas = new Canvas(subscriptionBitmap);
        subscriptionCanvas.drawColor(Color.rgb(30, 128, 240)); // blue background
        // With basePadding 10 and iconSize 70, the bounds are 10..60, a 50 px glyph against 40 px
        // for the other icons at the same scale.
        subscriptionVector.setBounds(basePadding, basePadding, iconSize - basePadding, iconSize - basePadding);
        subscriptionVector.draw(subscriptionCanvas);

        RoundedBitmapDrawable roundedSubscription = RoundedBitmapDrawableFactory.create(getResources(), subscriptionBitmap);
        roundedSubscription.setCircular(true);

        ImageView subscriptionImageView = new ImageView(this);
        subscriptionImageView.setImageDrawable(roundedSubscription);
        subscriptionImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleSubscription = new TextView(this);
        titleSubscription.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleSubscription.setTextColor(Color.rgb(60,60,60));
        titleSubscription.setTextSize(fontSize+4);
        titleSubscription.setText(getString(R.string.Subscription));
        TextView detailSubscription = new TextView(this);
        detailSubscription.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailSubscription.setTextColor(Color.rgb(120,120,120));
        detailSubscription.setTextSize(fontSize+2);
        detailSubscription.setText(getString(R.string.SettingsSubscriptionDetails));
        // The only click that forwards fontSize. It also passes scale, deviceType, market and
        // darkMode.
        Subscription.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsSubscription.class);
            intent.putExtra("scale", scale);
            intent.putExtra("fontSize", fontSize);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("market", market);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        SubscriptionTxt.addView(titleSubscription);
        SubscriptionTxt.addView(detailSubscription);
        Subscription.addView(subscriptionImageView);
        Subscription.addView(SubscriptionTxt);
        // Backup and restore row.
        LinearLayout BackupFolder = new LinearLayout(this);
        BackupFolder.setOrientation(LinearLayout.HORIZONTAL);
        BackupFolder.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        BackupFolder.setClickable(true);
        BackupFolder.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams BackupFolderCols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        BackupFolder.setLayoutParams(BackupFolderCols);
        LinearLayout txtFolder = new LinearLayout(this);
        txtFolder.setGravity(Gravity.CENTER_VERTICAL);
        txtFolder.setOrientation(LinearLayout.VERTICAL);
        txtFolder.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Rounded icon for Backup Folder
        Drawable folderVector = getDrawable(R.drawable.vector_storage);
        folderVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap folderBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas folderCanvas = new Canvas(folderBitmap);
        folderCanvas.drawColor(Color.rgb(97, 173, 15)); // green color for storage
        folderVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        folderVector.draw(folderCanvas);

        RoundedBitmapDrawable roundedFolder = RoundedBitmapDrawableFactory.create(getResources(), folderBitmap);
        roundedFolder.setCircular(true);

        ImageView folderImageView = new ImageView(this);
        folderImageView.setImageDrawable(roundedFolder);
        folderImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        TextView titleBackup = new TextView(this);
        titleBackup.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleBackup.setTextColor(Color.rgb(60,60,60));
        titleBackup.setTextSize(fontSize+4);
        titleBackup.setText(getString(R.string.BackupRestore));
        TextView detailBackup = new TextView(this);
        detailBackup.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailBackup.setTextColor(Color.rgb(120,120,120));
        detailBackup.setTextSize(fontSize+2);
        detailBackup.setText(getString(R.string.SettingsBackupDetails));
        // Forwards currentYear and market as well as scale, deviceType and darkMode.
        BackupFolder.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsBackupRestore.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("market", market);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        txtFolder.addView(titleBackup);
        txtFolder.addView(detailBackup);
        BackupFolder.addView(folderImageView);
        BackupFolder.addView(txtFolder);

        // App files row.
        LinearLayout appFiles = new LinearLayout(this);
        appFiles.setOrientation(LinearLayout.HORIZONTAL);
        appFiles.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        appFiles.setClickable(true);
        appFiles.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams appFilesCols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        appFiles.setLayoutParams(appFilesCols);

        LinearLayout txtAppFiles = new LinearLayout(this);
        txtAppFiles.setGravity(Gravity.CENTER_VERTICAL);
        txtAppFiles.setOrientation(LinearLayout.VERTICAL);
        txtAppFiles.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));        // Rounded icon for App Files Folder
        Drawable appFilesVector = getDrawable(R.drawable.vector_folder);
        appFilesVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap appFilesBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas appFilesCanvas = new Canvas(appFilesBitmap);
        appFilesCanvas.drawColor(Color.rgb(32, 120, 111)); // teal color for folder
        appFilesVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        appFilesVector.draw(appFilesCanvas);

        RoundedBitmapDrawable roundedAppFiles = RoundedBitmapDrawableFactory.create(getResources(), appFilesBitmap);
        roundedAppFiles.setCircular(true);

        ImageView appFilesImageView = new ImageView(this);
        appFilesImageView.setImageDrawable(roundedAppFiles);
        appFilesImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);

        // Title
        TextView titleAppFiles = new TextView(this);
        titleAppFiles.setPadding(imagePadding * 3, 0, imagePadding, 0);
        titleAppFiles.setTextColor(Color.rgb(60, 60, 60));
        titleAppFiles.setTextSize(fontSize + 4);
        titleAppFiles.setText(getString(R.string.TitleAppFiles));

        // Detail
        TextView detailAppFiles = new TextView(this);
        detailAppFiles.setPadding(imagePadding * 3, 0, imagePadding, 0);
        detailAppFiles.setTextColor(Color.rgb(120, 120, 120));
        detailAppFiles.setTextSize(fontSize + 2);
        detailAppFiles.setText(getString(R.string.SettingsFolderDetails));

        // Click listener
        appFiles.setOnClickListener(view -> {
            Intent intent = new Intent(Settings2.this, SettingsFolderStats.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });

        // Add views to layouts
        txtAppFiles.addView(titleAppFiles);
        txtAppFiles.addView(detailAppFiles);
        appFiles.addView(appFilesImageView);
        appFiles.addView(txtAppFiles);
        // CSV export row.
        LinearLayout ExportCSV = new LinearLayout(this);
        ExportCSV.setOrientation(LinearLayout.HORIZONTAL);
        ExportCSV.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        ExportCSV.setClickable(true);
        ExportCSV.setBackgroundResource(typedValue.resourceId);
        LinearLayout.LayoutParams ExportCSVcols = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight);
        ExportCSV.setLayoutParams(ExportCSVcols);
        LinearLayout txtCSV = new LinearLayout(this);
        txtCSV.setGravity(Gravity.CENTER_VERTICAL);
        txtCSV.setOrientation(LinearLayout.VERTICAL);
        txtCSV.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Title
        TextView titleCSV = new TextView(this);
        titleCSV.setPadding(imagePadding * 3, 0, imagePadding, 0);
        titleCSV.setTextColor(Color.rgb(60, 60, 60));
        titleCSV.setTextSize(fontSize + 4);
        titleCSV.setText(getString(R.string.ExportCSV));
        // Detail
        TextView detailCSV = new TextView(this);
        detailCSV.setPadding(imagePadding * 3, 0, imagePadding, 0);
        detailCSV.setTextColor(Color.rgb(120, 120, 120));
        detailCSV.setTextSize(fontSize + 2);
        detailCSV.setText(getString(R.string.SettingsCSVDetails));
        Drawable csvVector = getDrawable(R.drawable.vector_export);
        csvVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap csvBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas csvCanvas = new Canvas(csvBitmap);
        // The fill colour is chosen per row here. It is not derived from the theme, so it stays
        // the same in dark mode.
        csvCanvas.drawColor(Color.rgb(252, 104, 16));
        csvVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        csvVector.draw(csvCanvas);

        RoundedBitmapDrawable roundedCsv = RoundedBitmapDrawableFactory.create(getResources(), csvBitmap);
        roundedCsv.setCircular(true);

        ImageView csvImageView = new ImageView(this);
        csvImageView.setImageDrawable(roundedCsv);
        csvImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // The only click that forwards currentTerm. It sends the fullest set of launch values:
        // scale, deviceType, market, currentYear, currentTerm and darkMode.
        ExportCSV.setOnClickListener(v -> {
            Intent intent = new Intent(Settings2.this, SettingsCSVExport.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("market", market);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        txtCSV.addView(titleCSV);
        txtCSV.addView(detailCSV);
        ExportCSV.addView(csvImageView);
        ExportCSV.addView(txtCSV);

        // Security row. It is built like the others, with its layout params passed inline and no
        // separate params variable.
        LinearLayout Security = new LinearLayout(this);
        Security.setOrientation(LinearLayout.HORIZONTAL);
        Security.setGravity(Gravity.CENTER_VERTICAL);
        Security.setClickable(true);
        Security.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight));
        Security.setBackgroundResource(typedValue.resourceId);
        //Rounded icon for Security
        Drawable secVector = getDrawable(R.drawable.vector_key);
        secVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap secBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas secCanvas = new Canvas(secBitmap);
        secCanvas.drawColor(Color.rgb(253, 150, 31));
        secVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        secVector.draw(secCanvas);

        RoundedBitmapDrawable roundedSec = RoundedBitmapDrawableFactory.create(getResources(), secBitmap);
        roundedSec.setCircular(true);

        ImageView secImageView = new ImageView(this);
        secImageView.setImageDrawable(roundedSec);
        secImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        // This text column is set transparent in the narrow layout, like the other app-data
        // columns.
        LinearLayout Seclayout = new LinearLayout(this);
        Seclayout.setGravity(Gravity.CENTER_VERTICAL);
        Seclayout.setOrientation(LinearLayout.VERTICAL);
        Seclayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleSec = new TextView(this);
        titleSec.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleSec.setTextColor(Color.rgb(60,60,60));
        titleSec.setTextSize(fontSize+4);
        titleSec.setText(getString(R.string.Security));
        TextView detailSec = new TextView(this);
        detailSec.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailSec.setTextColor(Color.rgb(120,120,120));
        detailSec.setTextSize(fontSize+2);
        detailSec.setText(getString(R.string.SettingsSecurityDetails));
        // The security screen gets scale, deviceType and darkMode.
        Security.setOnClickListener(v -> {
            Intent intent = new Intent(Settings2.this, SettingsSecurity.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        Seclayout.addView(titleSec);
        Seclayout.addView(detailSec);
        Security.addView(secImageView);
        Security.addView(Seclayout);

        // Other apps row. It reuses the glyph resource of the multi-platform row with a different
        // fill colour. Each icon is drawn into its own bitmap, so the two rows' icons are
        // independent images.
        LinearLayout AppsOptions = new LinearLayout(this);
        AppsOptions.setOrientation(LinearLayout.HORIZONTAL);
        AppsOptions.setGravity(Gravity.CENTER_VERTICAL);
        // Make the row clickable and give it the pressed highlight effect
        AppsOptions.setClickable(true);
        AppsOptions.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight));
        AppsOptions.setBackgroundResource(typedValue.resourceId);
        //Rounded icon for Apps More Options
        Drawable appsMoreVector = getDrawable(R.drawable.vector_apps);
        appsMoreVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap appsMoreBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas appsMoreCanvas = new Canvas(appsMoreBitmap);
        appsMoreCanvas.drawColor(Color.rgb(29, 49, 138));
        appsMoreVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        appsMoreVector.draw(appsMoreCanvas);

        RoundedBitmapDrawable roundedAppsMore = RoundedBitmapDrawableFactory.create(getResources(), appsMoreBitmap);
        roundedAppsMore.setCircular(true);

        ImageView appsMoreImageView = new ImageView(this);
        appsMoreImageView.setImageDrawable(roundedAppsMore);
        appsMoreImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        LinearLayout AppsLayout = new LinearLayout(this);
        AppsLayout.setGravity(Gravity.CENTER_VERTICAL);
        AppsLayout.setOrientation(LinearLayout.VERTICAL);
        AppsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleApp = new TextView(this);
        titleApp.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleApp.setTextColor(Color.rgb(60,60,60));
        titleApp.setTextSize(fontSize+4);
        titleApp.setText(getString(R.string.MenuOtherApps));
        TextView detailApp = new TextView(this);
        detailApp.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailApp.setTextColor(Color.rgb(120,120,120));
        detailApp.setTextSize(fontSize+2);
        detailApp.setText(getString(R.string.SettingsAppsDetails));
        // Passes market, deviceType and darkMode but not scale, unlike most rows.
        AppsOptions.setOnClickListener(v -> {
            Intent intent = new Intent(Settings2.this, OtherApps.class);
            intent.putExtra("market", market);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        AppsLayout.addView(titleApp);
        AppsLayout.addView(detailApp);
        AppsOptions.addView(appsMoreImageView);
        AppsOptions.addView(AppsLayout);

        // Social media row. In the narrow layout its highlight background is later replaced by a
        // transparent colour.
        LinearLayout SocialOptions = new LinearLayout(this);
        SocialOptions.setOrientation(LinearLayout.HORIZONTAL);
        SocialOptions.setGravity(Gravity.CENTER_VERTICAL);
        SocialOptions.setClickable(true);
        SocialOptions.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight));
        SocialOptions.setBackgroundResource(typedValue.resourceId);
        //Rounded icon for Social Media
        Drawable socialHelpVector = getDrawable(R.drawable.vector_social_help);
        socialHelpVector.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap socialHelpBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas socialHelpCanvas = new Canvas(socialHelpBitmap);
        socialHelpCanvas.drawColor(Color.rgb(142, 149, 209));
        socialHelpVector.setBounds(basePadding * 3/ 2, basePadding * 3 / 2, iconSize - basePadding * 3 / 2, iconSize - basePadding * 3 / 2);
        socialHelpVector.draw(socialHelpCanvas);

        RoundedBitmapDrawable roundedSocial = RoundedBitmapDrawableFactory.create(getResources(), socialHelpBitmap);
        roundedSocial.setCircular(true);

        ImageView socialImageView = new ImageView(this);
        socialImageView.setImageDrawable(roundedSocial);
        socialImageView.setPadding(imagePadding * 6, imagePadding, imagePadding * 6, imagePadding);
        LinearLayout SocialLayout = new LinearLayout(this);
        SocialLayout.setGravity(Gravity.CENTER_VERTICAL);
        SocialLayout.setOrientation(LinearLayout.VERTICAL);
        SocialLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleSocial = new TextView(this);
        titleSocial.setPadding(imagePadding * 3, 0,imagePadding,0);
        titleSocial.setTextColor(Color.rgb(60,60,60));
        titleSocial.setTextSize(fontSize+4);
        titleSocial.setText(getString(R.string.SocialMedia));
        TextView detailSocial = new TextView(this);
        detailSocial.setPadding(imagePadding * 3, 0,imagePadding,0);
        detailSocial.setTextColor(Color.rgb(120,120,120));
        detailSocial.setTextSize(fontSize+2);
        detailSocial.setText(getString(R.string.SettingsSocialDetails));
        // Same extras as the other-apps row: market, deviceType and darkMode, without scale.
        SocialOptions.setOnClickListener(v -> {
            Intent intent = new Intent(Settings2.this, SocialMedia.class);
            intent.putExtra("market", market);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);
        });
        SocialLayout.addView(titleSocial);
        SocialLayout.addView(detailSocial);
        SocialOptions.addView(socialImageView);
        SocialOptions.addView(SocialLayout);
        // Sets every row title in one place, so the final colour depends only on darkMode. Dark
        // mode gives rgb(230,230,230); light mode gives rgb(60,60,60). This overwrites the colours
        // assigned when each title was created. The multi-platform title appears in neither list.
        if (darkMode) {
            titleSocial.setTextColor(Color.rgb(230, 230, 230));
            titleApp.setTextColor(Color.rgb(230, 230, 230));
            titleSec.setTextColor(Color.rgb(230, 230, 230));
            txtTerm.setTextColor(Color.rgb(230, 230, 230));

            titlePDF.setTextColor(Color.rgb(230, 230, 230));
            titleQuickNotes.setTextColor(Color.rgb(230, 230, 230));
            titleDisplay.setTextColor(Color.rgb(230, 230, 230));
            gClassroomTitle.setTextColor(Color.rgb(230, 230, 230));
            titleRandom.setTextColor(Color.rgb(230, 230, 230));
            titleAdvisor.setTextColor(Color.rgb(230, 230, 230));
            titleGrade.setTextColor(Color.rgb(230, 230, 230));
            txtCfgAttendance.setTextColor(Color.rgb(230, 230, 230));
            titleEmail.setTextColor(Color.rgb(230, 230, 230));
            titleCSV.setTextColor(Color.rgb(230, 230, 230));
            txtCloud.setTextColor(Color.rgb(230, 230, 230)); // cloud title
            titleSubscription.setTextColor(Color.rgb(230, 230, 230)); // subscription title
            titleBackup.setTextColor(Color.rgb(230, 230, 230)); // backup title
            titleAppFiles.setTextColor(Color.rgb(230, 230, 230)); // app files title

        } else {
            titleSocial.setTextColor(Color.rgb(60, 60, 60));
            titleApp.setTextColor(Color.rgb(60, 60, 60));
            titleSec.setTextColor(Color.rgb(60, 60, 60));
            txtTerm.setTextColor(Color.rgb(60, 60, 60));

            titlePDF.setTextColor(Color.rgb(60, 60, 60));
            titleQuickNotes.setTextColor(Color.rgb(60, 60, 60));
            titleDisplay.setTextColor(Color.rgb(60, 60, 60));
            gClassroomTitle.setTextColor(Color.rgb(60, 60, 60));
            titleRandom.setTextColor(Color.rgb(60, 60, 60));
            titleAdvisor.setTextColor(Color.rgb(60, 60, 60));
            titleGrade.setTextColor(Color.rgb(60, 60, 60));
            txtCfgAttendance.setTextColor(Color.rgb(60, 60, 60));
            titleEmail.setTextColor(Color.rgb(60, 60, 60));
            titleCSV.setTextColor(Color.rgb(60, 60, 60));
            txtCloud.setTextColor(Color.rgb(60, 60, 60)); // cloud title
            titleSubscription.setTextColor(Color.rgb(60, 60, 60)); // subscription title
            titleBackup.setTextColor(Color.rgb(60, 60, 60)); // backup title
            titleAppFiles.setTextColor(Color.rgb(60, 60, 60)); // app files title

        }
        // Used only by the narrow branch. The wide branch adds its cards straight to
        // contentLayout.
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // Above 580 dp, cardMargin is the pixel width given to the first row of each pair: half
        // the screen up to 720 dp, 40% above that. At 1600 px and scale 2.0 (800 dp), padding is
        // 160 px per side and cardMargin is 640, so two 640 px rows fill the remaining 1280 px. At
        // 1200 px and scale 2.0 (600 dp), there is no padding and cardMargin is 600.
        if (screenWidthDp > 580) {
            int cardMargin = screenWidth / 2;
            if (screenWidthDp > 720) {
                cardMargin = 8 * screenWidth / 20;
            }

            // Subscription Card
            LinearLayout subCard = new LinearLayout(this);
            // Each card is a vertical LinearLayout on the rounded white drawable. In dark mode the
            // background is multiplied by rgb(30,30,30), which darkens its white to that grey.
            subCard.setOrientation(LinearLayout.VERTICAL);
            subCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                subCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            // setElevation takes pixels, so the shadow depth is 10 px at any density.
            subCard.setElevation(10);

            // Title for Subscription Card
            TextView txtSubscription = new TextView(this);
            txtSubscription.setText(getString(R.string.Subscription));
            txtSubscription.setTypeface(null, Typeface.BOLD);
            txtSubscription.setTextSize(14);
            if (darkMode) {
                txtSubscription.setTextColor(Color.WHITE);
            } else {
                txtSubscription.setTextColor(Color.rgb(30, 30, 30));
            }
            // The header's left padding is 6 * basePadding, the same as each icon's left padding,
            // so the header text lines up with the icons below it.
            txtSubscription.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);
            subCard.addView(txtSubscription);

            // Add Subscription Row
            subCard.addView(Subscription);
            // The row is added to the card first and its params are replaced afterwards;
            // setLayoutParams triggers a new layout, so the order is fine. With width cardMargin,
            // the subscription row fills only half or 40% of its card.
            Subscription.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));

            // Personalize Options Card
            LinearLayout persoCard = new LinearLayout(this);
            persoCard.setOrientation(LinearLayout.VERTICAL);
            persoCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                persoCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            persoCard.setElevation(10);

            TextView txtPerso = new TextView(this);
            txtPerso.setText(getString(R.string.PersonalizeOptions));
            txtPerso.setTypeface(null, Typeface.BOLD);
            txtPerso.setTextSize(14);
            if (darkMode) txtPerso.setTextColor(Color.WHITE);
            else txtPerso.setTextColor(Color.rgb(30, 30, 30));
            txtPerso.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            // Row-based personalize options
            LinearLayout perso1 = new LinearLayout(this);
            perso1.setOrientation(LinearLayout.HORIZONTAL);
            // Only the first row of a pair gets the fixed cardMargin width. The second keeps its
            // MATCH_PARENT params and, in an unweighted horizontal LinearLayout, is measured
            // against the width left over. Moving a row between positions means moving the fixed
            // width too.
            termlayout.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            perso1.addView(termlayout);
            perso1.addView(PDFLayout);

            LinearLayout perso2 = new LinearLayout(this);
            perso2.setOrientation(LinearLayout.HORIZONTAL);
            cfgAttendance.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            perso2.addView(cfgAttendance);
            perso2.addView(gradeLayout);

            LinearLayout perso3 = new LinearLayout(this);
            perso3.setOrientation(LinearLayout.HORIZONTAL);
            quickNotes.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            perso3.addView(quickNotes);
            perso3.addView(AdvisorInfo);

            LinearLayout perso9 = new LinearLayout(this);
            perso9.setOrientation(LinearLayout.HORIZONTAL);
            uiDisplayOptions.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            perso9.addView(uiDisplayOptions);
            perso9.addView(randomsettings);

            // Pairs are stacked as term/PDF, display/random, attendance/grade, then quick
            // notes/advisor, which is not the numbering of the pair variables.
            persoCard.addView(txtPerso);
            persoCard.addView(perso1);
            persoCard.addView(perso9);
            persoCard.addView(perso2);
            persoCard.addView(perso3);

            // App Data Card
            LinearLayout appDataCard = new LinearLayout(this);
            appDataCard.setOrientation(LinearLayout.VERTICAL);
            appDataCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                appDataCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            appDataCard.setElevation(10);

            TextView txtAppData = new TextView(this);
            txtAppData.setText(getString(R.string.AppData));
            txtAppData.setTypeface(null, Typeface.BOLD);
            txtAppData.setTextSize(14);
            if (darkMode) txtAppData.setTextColor(Color.WHITE);
            else txtAppData.setTextColor(Color.rgb(30, 30, 30));
            txtAppData.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            LinearLayout appData1 = new LinearLayout(this);
            appData1.setOrientation(LinearLayout.HORIZONTAL);
            BackupFolder.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            appData1.addView(BackupFolder);
            appData1.addView(ExportCSV);

            LinearLayout appData2 = new LinearLayout(this);
            appData2.setOrientation(LinearLayout.HORIZONTAL);
            appFiles.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            // In this pair both rows get the cardMargin width, unlike the other pairs, where the
            // second row keeps MATCH_PARENT.
            Security.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            appData2.addView(appFiles);
            appData2.addView(Security);

            appDataCard.addView(txtAppData);
            appDataCard.addView(appData1);
            appDataCard.addView(appData2);

            // Linked Accounts Card
            LinearLayout linkedCard = new LinearLayout(this);
            linkedCard.setOrientation(LinearLayout.VERTICAL);
            linkedCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                linkedCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            linkedCard.setElevation(10);

            TextView txtLinked = new TextView(this);
            txtLinked.setText(getString(R.string.Linkedaccounts));
            txtLinked.setTypeface(null, Typeface.BOLD);
            txtLinked.setTextSize(14);
            if (darkMode) txtLinked.setTextColor(Color.WHITE);
            else txtLinked.setTextColor(Color.rgb(30, 30, 30));
            txtLinked.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            LinearLayout linked1 = new LinearLayout(this);
            linked1.setOrientation(LinearLayout.HORIZONTAL);
            // bulkemail is sized and placed in linked1 even when linked1 is later left out of the
            // card.
            bulkemail.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            linked1.addView(bulkemail);
            linked1.addView(gclassroom);

            LinearLayout linked2 = new LinearLayout(this);
            linked2.setOrientation(LinearLayout.HORIZONTAL);
            cloudLayout.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            linked2.addView(cloudLayout);
            // market must be non-null here. The multi-platform row joins the cloud row only for
            // the exact, case-sensitive value "Google".
            if (market.equals("Google")) {
                linked2.addView(mplatform);
            }

            // When Play services are unavailable, only the header and linked2 appear, so bulk
            // email and Classroom are hidden. linked2 is added after either branch.
            if (isPlayServicesAvailable()) {
                linkedCard.addView(txtLinked);
                linkedCard.addView(linked1);
            } else {
                linkedCard.addView(txtLinked);
            }
            linkedCard.addView(linked2);

            // Miscellaneous Card
            LinearLayout miscCard = new LinearLayout(this);
            miscCard.setOrientation(LinearLayout.VERTICAL);
            miscCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                miscCard.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            }
            miscCard.setElevation(10);

            TextView txtMisc = new TextView(this);
            txtMisc.setText(getString(R.string.Miscellaneous));
            txtMisc.setTypeface(null, Typeface.BOLD);
            txtMisc.setTextSize(14);
            if (darkMode) txtMisc.setTextColor(Color.WHITE);
            else txtMisc.setTextColor(Color.rgb(30, 30, 30));
            txtMisc.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            LinearLayout misc1 = new LinearLayout(this);
            misc1.setOrientation(LinearLayout.HORIZONTAL);
            // The social row gets the fixed width and the apps row takes the rest of the line.
            SocialOptions.setLayoutParams(new LinearLayout.LayoutParams(cardMargin, rowHeight));
            misc1.addView(SocialOptions);
            misc1.addView(AppsOptions);

            miscCard.addView(txtMisc);
            miscCard.addView(misc1);

            // Empty TextViews act as vertical gaps. Their height is one line of 6 sp text, so the
            // gap grows with the user's font scale. The cards have no margins, so these spacers
            // are the only separation between them.
            TextView spacer1 = new TextView(this);
            spacer1.setText("");
            spacer1.setTextSize(6);
            contentLayout.addView(spacer1);
            // Wide card order: subscription, app data, personalize, linked accounts,
            // miscellaneous.
            contentLayout.addView(subCard);

            TextView spacer2 = new TextView(this);
            spacer2.setText("");
            spacer2.setTextSize(6);
            contentLayout.addView(spacer2);
            contentLayout.addView(appDataCard);

            TextView spacer3 = new TextView(this);
            spacer3.setText("");
            spacer3.setTextSize(6);
            contentLayout.addView(spacer3);
            contentLayout.addView(persoCard);

            TextView spacer4 = new TextView(this);
            spacer4.setText("");
            spacer4.setTextSize(6);
            contentLayout.addView(spacer4);
            contentLayout.addView(linkedCard);

            TextView spacer5 = new TextView(this);
            spacer5.setText("");
            spacer5.setTextSize(6);
            contentLayout.addView(spacer5);
            contentLayout.addView(miscCard);

            // A larger 20 sp spacer leaves room below the last card at the end of the scroll.
            TextView spacer6 = new TextView(this);
            spacer6.setText("");
            spacer6.setTextSize(20);
            contentLayout.addView(spacer6);

            scrollView.addView(contentLayout);
            rootLayout.addView(scrollView);
        } else {
            // The narrow layout shows one row per line. The subscription card keeps LinearLayout's
            // default horizontal orientation and holds only its row, which keeps its creation-time
            // MATCH_PARENT width.
            LinearLayout subscriptionlayout = new LinearLayout(this);
            subscriptionlayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) subscriptionlayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            subscriptionlayout.addView(Subscription);
            innerLayout.addView(subscriptionlayout);

            LinearLayout utilitieslayout = new LinearLayout(this);
            utilitieslayout.setOrientation(LinearLayout.VERTICAL);
            utilitieslayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) utilitieslayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            TextView txtAppDataCard = new TextView(this);
            txtAppDataCard.setText(getString(R.string.AppData));
            txtAppDataCard.setTypeface(null, Typeface.BOLD);
            txtAppDataCard.setTextSize(14);
            if (darkMode) {
                txtAppDataCard.setTextColor(Color.WHITE);
            } else {
                // Narrow-layout headers use ToolBarColor in light mode, while wide-layout headers
                // use rgb(30,30,30).
                txtAppDataCard.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            txtAppDataCard.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            // These text columns never had a background set, so making them transparent leaves
            // their look unchanged. The rows' own highlight backgrounds are not touched.
            txtFolder.setBackgroundColor(Color.TRANSPARENT);
            txtCSV.setBackgroundColor(Color.TRANSPARENT);
            txtAppFiles.setBackgroundColor(Color.TRANSPARENT);
            Seclayout.setBackgroundColor(Color.TRANSPARENT);

            utilitieslayout.addView(txtAppDataCard);
            // The rows keep the MATCH_PARENT width and 70 dp height given at creation, because
            // this branch never replaces their params.
            utilitieslayout.addView(BackupFolder);
            utilitieslayout.addView(ExportCSV);
            utilitieslayout.addView(appFiles);
            utilitieslayout.addView(Security);
            innerLayout.addView(utilitieslayout);

            LinearLayout appearancelayout = new LinearLayout(this);
            appearancelayout.setOrientation(LinearLayout.VERTICAL);
            appearancelayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) appearancelayout.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            TextView txtAppearance = new TextView(this);
            txtAppearance.setText(getString(R.string.PersonalizeOptions));
            txtAppearance.setTypeface(null, Typeface.BOLD);
            txtAppearance.setTextSize(14);
            if (darkMode) {
                txtAppearance.setTextColor(Color.WHITE);
            } else {
                txtAppearance.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            txtAppearance.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            termlayoutText.setBackgroundColor(Color.TRANSPARENT);
            cfgAttendanceText.setBackgroundColor(Color.TRANSPARENT);
            TxtGradeLayout.setBackgroundColor(Color.TRANSPARENT);
            quickNotesTxt.setBackgroundColor(Color.TRANSPARENT);
            advisorInfoText.setBackgroundColor(Color.TRANSPARENT);
            randomsettingstext.setBackgroundColor(Color.TRANSPARENT);
            uiDisplayOptionstext.setBackgroundColor(Color.TRANSPARENT);

            appearancelayout.addView(txtAppearance);
            // Narrow personalize order: display, term, attendance, grade, PDF, quick notes,
            // advisor, random.
            appearancelayout.addView(uiDisplayOptions);
            appearancelayout.addView(termlayout);
            appearancelayout.addView(cfgAttendance);
            appearancelayout.addView(gradeLayout);
            appearancelayout.addView(PDFLayout);
            appearancelayout.addView(quickNotes);
            appearancelayout.addView(AdvisorInfo);
            appearancelayout.addView(randomsettings);

            innerLayout.addView(appearancelayout);

            LinearLayout linkedAccounts = new LinearLayout(this);
            linkedAccounts.setOrientation(LinearLayout.VERTICAL);
            linkedAccounts.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) linkedAccounts.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
            TextView txt4 = new TextView(this);
            txt4.setText(getString(R.string.Linkedaccounts));
            txt4.setTypeface(null, Typeface.BOLD);
            txt4.setTextSize(14);
            if (darkMode) {
                txt4.setTextColor(Color.WHITE);
            } else {
                txt4.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            txt4.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            Gclassroomtext.setBackgroundColor(Color.TRANSPARENT);
            bulkemailtext.setBackgroundColor(Color.TRANSPARENT);

            linkedAccounts.addView(txt4);
            // The same Play services gate as the wide layout applies here, but Classroom is added
            // before bulk email.
            if (isPlayServicesAvailable()) {
                linkedAccounts.addView(gclassroom);
                linkedAccounts.addView(bulkemail);
            }
            linkedAccounts.addView(cloudLayout);
            // As in the wide layout, market must be non-null, and the multi-platform row is added
            // only for "Google".
            if (market.equals("Google")) {
                linkedAccounts.addView(mplatform);
            }
            innerLayout.addView(linkedAccounts);
            TextView txt5 = new TextView(this);
            txt5.setText(getString(R.string.Miscellaneous));
            txt5.setTypeface(null, Typeface.BOLD);
            txt5.setTextSize(14);
            if (darkMode) {
                txt5.setTextColor(Color.WHITE);
            } else {
                txt5.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            txt5.setPadding(basePadding * 6, basePadding * 2, basePadding, basePadding * 2);

            // setBackgroundColor replaces the selectableItemBackground given to the social row, so
            // in this layout that row shows no pressed highlight. The apps row keeps its
            // highlight.
            SocialOptions.setBackgroundColor(Color.TRANSPARENT);
            SocialLayout.setBackgroundColor(Color.TRANSPARENT);
            // The miscellaneous header and its two rows go directly into innerLayout rather than a
            // card, so they sit on the root background colour.
            innerLayout.addView(txt5);
            innerLayout.addView(SocialOptions);
            innerLayout.addView(AppsOptions);

            // innerLayout inside contentLayout inside the ScrollView keeps the side padding from
            // the 720 dp check. Narrow screens never get that padding, so it stays zero here.
            contentLayout.addView(innerLayout);
            scrollView.addView(contentLayout);
            rootLayout.addView(scrollView);
        }
        // Set content view
        setContentView(rootLayout);
    }

    /**
     * Inflates menu_blank into the toolbar set as the action bar. Returning true lets the menu be
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The Up arrow arrives as android.R.id.home, and finish closes this screen. super is still
     * called for every item, including home after finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close this screen when the Up button is pressed
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs on the first start and on each return from a sub-screen. On the first start the stored
     * value equals the one read in onCreate, so nothing happens. If it has changed, recreate()
     * rebuilds the activity and reruns onCreate with the new theme and colours.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Uses the same key and default as onCreate, so the two reads agree unless the preference
        // was written in between.
        boolean savedDarkMode = userPreferences.getBoolean("darkMode", false);
        if (savedDarkMode!=darkMode) this.recreate();
    }

}
