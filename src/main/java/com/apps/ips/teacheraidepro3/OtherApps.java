/*
 * Shows a scrolling list of cards, each opening another app's listing in the app store named by
 * the launching intent. onCreate reads the intent extras (store, device type, dark mode), picks
 * the theme and orientation, then builds the toolbar and the whole view tree in code without an
 * XML layout. Each card is assembled in one loop, given its own click handler and text, and placed
 * in one or two columns depending on the screen width in dp. The toolbar's up arrow is handled in
 * onOptionsItemSelected, which finishes the activity.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.TextBuilders;

public class OtherApps extends AppCompatActivity {

    /**
     * Store key from the "market" extra; each click handler matches it against "Google", "SS" or
     * "Amazon" to choose the link scheme.
     */
    public String marketStore;
    public float displayDensity;
    /**
     * Device class from the "deviceType" extra; only "ltablet" and "mtablet" are allowed to
     * rotate.
     */
    public String deviceType;
    public boolean darkMode = false;
    /**
     * Outer padding in pixels, 5 dp scaled by density, e.g. 10 px at density 2.
     */
    public int edgePadding;
    /**
     * Screen width in raw pixels, as reported by the default display.
     */
    public int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's pressed-state background so the clickable card rows can show touch
        // feedback; its resourceId is used in the card loop.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        // The launching intent must carry extras with "market" and "deviceType" strings; without
        // them the string comparisons below fail with a null reference.
        Bundle extras = getIntent().getExtras();
        marketStore = extras.getString("market");
        displayDensity = getResources().getDisplayMetrics().density;

        deviceType = extras.getString("deviceType");

        darkMode = extras.getBoolean("darkMode");
        // The theme is set before any view is created, so the views built below pick up the chosen
        // theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Phones are locked to portrait; the two tablet types keep free rotation.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        edgePadding = (int) (5 * displayDensity);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Width in dp decides the layout: e.g. 1080 px at density 2.625 gives 411 dp, a single
        // column with 300 dp cards, while 1600 px at density 1.5 gives 1066 dp, two columns with
        // 400 dp cards.
        int screenWidthDP = (int) (screenWidth / displayDensity);

        // A ScrollView holds a single direct child, so every card goes into mainLayout or a column
        // inside it rather than into the scroll view itself.
        ScrollView mainScroll = new ScrollView(this);
        mainScroll.setScrollbarFadingEnabled(false);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setPadding(edgePadding, 0, edgePadding, edgePadding);
        // Turning off clipping lets the card shadows draw into the padding area instead of being
        // cut at its edge.
        mainLayout.setClipToPadding(false);


        // SET TOP TOOLBAR FOR ACTION BAR ELEMENTS
        LinearLayout mainWrapper = new LinearLayout(this);
        mainWrapper.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainWrapper.setBackgroundColor(Color.BLACK);
        } else {
            mainWrapper.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }
        Toolbar myToolbar = new Toolbar(this);
        // The toolbar is created in code and installed as the support action bar, which is what
        // makes getSupportActionBar below non-null.
        setSupportActionBar(myToolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow drawable to the title colour so it matches the toolbar
            // text in either theme.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));

        // ADDING 3 ACTIONBAR ELEMENTS
        mainWrapper.addView(myToolbar);
        // Final hierarchy: mainWrapper stacks the toolbar above the scroll view, and the scroll
        // view wraps mainLayout.
        mainWrapper.addView(mainScroll);
        mainScroll.addView(mainLayout);


        // STATUS BAR COLOR AND ICON STYLE
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // The light-status-bar flag turns the status bar icons dark so they stay visible on
            // the light toolbar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        } else {
            // In dark mode the current flags are written back as they are, keeping the default
            // light icons on a black bar.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }


        // DEFINE INFO ITEMS TO DETERMINE VIEWS
        int numAppInfoItems = 6;
        LinearLayout[] appInfoCards = new LinearLayout[numAppInfoItems];
        LinearLayout[] appInfoItems = new LinearLayout[numAppInfoItems];
        LinearLayout[] appInfoItemText = new LinearLayout[numAppInfoItems];
        TextView[] appInfoItemTitle = new TextView[numAppInfoItems];
        TextView[] appInfoItemDetails = new TextView[numAppInfoItems];
        ImageView[] appInfoItemIcon = new ImageView[numAppInfoItems];
        TextView[] appInfoItemPadding = new TextView[numAppInfoItems];

        // Padding used around each card's icon and description text, 10 dp in pixels.
        int fiveDP = (int) (10 * displayDensity);
        int itemHeight = (int) (130 * displayDensity);
        int itemWidth = (int) (300 * displayDensity);
        // Wider cards are used once the screen is more than 500 dp wide, which includes every
        // two-column layout.
        if (screenWidthDP > 500) {
            itemWidth = (int) (400 * displayDensity);
        }

        for (int i=0; i<numAppInfoItems-1; i++) {

            appInfoCards[i] = new LinearLayout(this);
            appInfoCards[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                // The card drawable is white; multiplying by rgb(50,50,50) turns it dark gray for
                // dark mode.
                appInfoCards[i].getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
            }
            appInfoCards[i].setGravity (Gravity.CENTER_VERTICAL);
            TextBuilders.setLayoutSize(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT, appInfoCards[i]);
            // setElevation takes pixels, so this shadow depth is not scaled by density.
            appInfoCards[i].setElevation(5);

            appInfoItems[i] = new LinearLayout(this);
            appInfoItems[i].setOrientation (LinearLayout.HORIZONTAL);
            appInfoItems[i].setGravity(Gravity.CENTER_VERTICAL);
            // The inner row gets a fixed 130 dp height while the outer card wraps its content, so
            // each card ends up as tall as the row.
            TextBuilders.setLayoutSize(itemWidth, itemHeight, appInfoItems[i]);
            appInfoItems[i].setClickable(true);
            // The row, not the card, is the clickable view; it receives the click listeners and
            // the pressed-state background.
            appInfoItems[i].setBackgroundResource(typedValue.resourceId);

            appInfoItemText[i] = new LinearLayout(this);
            appInfoItemText[i].setOrientation (LinearLayout.VERTICAL);
            appInfoItemText[i].setGravity (Gravity.CENTER_VERTICAL);

            appInfoItemPadding[i] = new TextView(this);
            // A blank line of 14 sp text serves as vertical spacing between cards; there is a
            // separate spacer for each slot because a view can only be added to one parent.
            appInfoItemPadding[i].setText(" ");
            appInfoItemPadding[i].setTextSize(14);

            appInfoItemTitle[i] = new TextView(this);
            appInfoItemTitle[i].setTextSize(20);
            if (darkMode) {
                appInfoItemTitle[i].setTextColor(Color.rgb(210,210,210));
            } else {
                appInfoItemTitle[i].setTextColor(Color.rgb(50,50,50));
            }

            appInfoItemDetails[i] = new TextView(this);
            appInfoItemDetails[i].setTextSize(16);
            if (darkMode) {
                appInfoItemDetails[i].setTextColor(Color.rgb(180,180,180));
            } else {
                appInfoItemDetails[i].setTextColor(Color.rgb(100,100,100));
            }
            appInfoItemDetails[i].setPadding(fiveDP, fiveDP, fiveDP, fiveDP);


            appInfoItemIcon[i] = new ImageView(this);
            appInfoItemIcon[i].setPadding(fiveDP, fiveDP, fiveDP, fiveDP);

            // Row order is icon on the left, then a vertical block with the title above the
            // details.
            appInfoItems[i].addView(appInfoItemIcon[i]);

            appInfoItems[i].addView(appInfoItemText[i]);
            appInfoItemText[i].addView(appInfoItemTitle[i]);
            appInfoItemText[i].addView(appInfoItemDetails[i]);

            appInfoCards[i].addView(appInfoItems[i]);

        }



        // Each handler builds a store-specific URI for one app and opens it with ACTION_VIEW,
        // leaving the matching store app to show the listing; the card index here must match the
        // icon and title set further down.
        appInfoItems[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = "";
                switch (marketStore) {
                    case "Google": link = "market://details?id=com.apps.ips.rubricscorer2"; break;
                    case "SS": link = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2"; break;
                    case "Amazon": link = "amzn://apps/android?p=com.apps.ips.rubricscorer2"; break;
                }
                Uri uriUrl = Uri.parse(link);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        appInfoItems[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = "";
                switch (marketStore) {
                    case "Google": link = "market://details?id=com.apps.ips.classplanner2"; break;
                    case "SS": link = "samsungapps://ProductDetail/com.apps.ips.classplanner2"; break;
                    case "Amazon": link = "amzn://apps/android?p=com.apps.ips.classplanner2"; break;
                }
                Uri uriUrl = Uri.parse(link);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        appInfoItems[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = "";
                switch (marketStore) {
                    case "Google": link = "market://details?id=com.apps.ips.randomstudent3"; break;
                    case "SS": link = "samsungapps://ProductDetail/com.apps.ips.randomstudent3"; break;
                    case "Amazon": link = "amzn://apps/android?p=com.apps.ips.randomstudent3"; break;
                }
                Uri uriUrl = Uri.parse(link);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        appInfoItems[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "";
                switch (marketStore) {
                    case "Google": link = "market://details?id=com.apps.ips.teachernotes3"; break;
                    case "SS": link = "samsungapps://ProductDetail/com.apps.ips.teachernotes3"; break;
                    case "Amazon": link = "amzn://apps/android?p=com.apps.ips.teachernotes3"; break;
                }
                Uri uriUrl = Uri.parse(link);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });


        appInfoItems[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "";
                switch (marketStore) {
                    case "Google": link = "market://details?id=com.apps.ips.dailytasktracker3"; break;
                    case "SS": link = "samsungapps://ProductDetail/com.apps.ips.teachernotes3"; break;
                    case "Amazon": link = "amzn://apps/android?p=com.apps.ips.teachernotes3"; break;
                }
                Uri uriUrl = Uri.parse(link);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });


        appInfoItemIcon[0].setImageResource(R.drawable.icon_rubricscorer);
        // A leading pair of spaces separates the title from the icon beside it.
        appInfoItemTitle[0].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.MenuRubricScorerFree)).toString());
        appInfoItemDetails[0].setText(getString(R.string.RSdescription));

        appInfoItemIcon[1].setImageResource(R.drawable.icon_classplanner2);
        appInfoItemTitle[1].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.MenuClassCalendar)).toString());
        appInfoItemDetails[1].setText(getString(R.string.CCdescription));

        appInfoItemIcon[2].setImageResource(R.drawable.icon_randomstudent2);
        appInfoItemTitle[2].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.MenuRandomStudent2Demo)).toString());
        appInfoItemDetails[2].setText(getString(R.string.RS2description));

        appInfoItemIcon[3].setImageResource(R.drawable.icon_teachernotes3);
        appInfoItemTitle[3].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.StudentLogsDemo)).toString());
        appInfoItemDetails[3].setText(getString(R.string.SLdescription));

        appInfoItemIcon[4].setImageResource(R.drawable.icon_dailytasktracker2);
        appInfoItemTitle[4].setText(TextBuilders.newBuilderWith("  ").append(getString(R.string.MenuDailyTaskTracker2)).toString());
        appInfoItemDetails[4].setText(getString(R.string.DTTdescription));



        // Padding inside each column, 10 dp in pixels.
        int twentyDP = (int) (10 * displayDensity);
        int smallCardWidth = screenWidth/3;

        LinearLayout listColumnLeft = new LinearLayout(this);
        listColumnLeft.setOrientation (LinearLayout.VERTICAL);
        listColumnLeft.setPadding (twentyDP, twentyDP, twentyDP, twentyDP);
        listColumnLeft.setClipToPadding(false);

        LinearLayout listColumnRight = new LinearLayout(this);
        listColumnRight.setOrientation (LinearLayout.VERTICAL);
        // The right column gets double left padding to put a gap between the two columns, and
        // double bottom padding.
        listColumnRight.setPadding (twentyDP*2, twentyDP, twentyDP, twentyDP*2);
        listColumnRight.setClipToPadding(false);

        LinearLayout listTwoColumns = new LinearLayout(this);
        listTwoColumns.setOrientation (LinearLayout.HORIZONTAL);
        listTwoColumns.setGravity (Gravity.CENTER_HORIZONTAL);
        listTwoColumns.setPadding (edgePadding*2, edgePadding*2, edgePadding*2, edgePadding*2);

        listTwoColumns.addView(listColumnLeft);
        listTwoColumns.addView(listColumnRight);

        // Above 900 dp the cards are split into two columns: cards 0 and 1 on the left, 2 and 3
        // (and possibly 4) on the right, with one spacer above the whole block.
        if (screenWidthDP > 900) {

            mainLayout.addView(appInfoItemPadding[0]);

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            listColumnLeft.addView(appInfoCards[0]);
            listColumnLeft.addView(appInfoItemPadding[1]);
            listColumnLeft.addView(appInfoCards[1]);

            listColumnRight.addView(appInfoCards[2]);
            listColumnRight.addView(appInfoItemPadding[2]);
            listColumnRight.addView(appInfoCards[3]);
            // Card 4 is shown only on API 26 or later and only for the "Google" store; otherwise
            // it is built but never attached.
            if (currentapiVersion >= Build.VERSION_CODES.O && marketStore.equals("Google")) {
                listColumnRight.addView(appInfoItemPadding[3]);
                listColumnRight.addView(appInfoCards[4]);
            }

            mainLayout.addView(listTwoColumns);

        } else {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // SINGLE COLUMN
            mainLayout.addView(appInfoItemPadding[0]);
            mainLayout.addView(appInfoCards[0]);
            mainLayout.addView(appInfoItemPadding[1]);
            mainLayout.addView(appInfoCards[1]);
            mainLayout.addView(appInfoItemPadding[2]);
            mainLayout.addView(appInfoCards[2]);
            mainLayout.addView(appInfoItemPadding[3]);
            mainLayout.addView(appInfoCards[3]);
            // Same condition as the two-column branch, so card 4 shows up under the same
            // conditions in both layouts.
            if (currentapiVersion >= Build.VERSION_CODES.O && marketStore.equals("Google")) {
                mainLayout.addView(appInfoItemPadding[4]);
                mainLayout.addView(appInfoCards[4]);
            }
        }

        // The content view is set only after the whole tree is built, so the screen appears with
        // all cards at once.
        setContentView(mainWrapper);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating a menu and returning true keeps the options menu active, so toolbar
        // selections, including the home arrow, reach onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is sent by the up arrow enabled in onCreate; pressing it closes this screen
        // and returns to the calling activity.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every selection, including home after finish, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
