/*
 * Builds a "What's New" screen entirely in code, with no layout file. The screen has a themed
 * toolbar with a back arrow, above a scrolling list of up to six bulleted lines taken from string
 * resources. Intent extras set the dark or light theme, the device type and the market. The device
 * type decides the orientation lock and the font size. The market decides whether a link to the
 * keyboard's store page is added after the lines. The rows, bullets and lineTexts arrays are sized
 * by lineCount and filled in one loop. The six lines are then set one by one, and a row is hidden
 * when its string is empty.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class WhatsNew extends AppCompatActivity {
    /**
     * The three view arrays are sized from lineCount when the field initializers run, so changing
     * it means also adding or removing a WhatsNewLine block below.
     */
    public int lineCount = 6;
    public boolean darkMode = false;
    public int screenWidth, screenHeight;
    public LinearLayout[] rows = new LinearLayout[lineCount];
    public TextView[] bullets = new TextView[lineCount];
    public TextView[] lineTexts = new TextView[lineCount];
    public float scale;
    public String deviceType;
    public String market;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        extras.getInt("firstRunNumber");
        deviceType = extras.getString("deviceType");
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");
        market = extras.getString("market");

        // The theme is set before any view is created, so the views built below pick up its
        // attributes.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Any deviceType other than "ltablet" or "mtablet" locks the screen to portrait, so phones
        // and "stablet" never rotate here.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // scale converts the base unit to pixels; with scale 2.0, padding is 10 px.
        int padding = (int) (5 * scale);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The parent layout holds the toolbar and a scroll view
        // containing one row for each line of news
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            parent.setBackgroundColor(Color.BLACK);
        else
            parent.setBackgroundColor(getColor(R.color.ToolBarColor2));
        parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be the support action bar before getSupportActionBar() configures the home button, icon
        // and title.
        getDelegate().setSupportActionBar(toolbar);

        // Back arrow drawable tinted to match the theme
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran above.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.WhatsNewHeader));

        parent.addView(toolbar);

        // The light status bar flag switches the status bar icons to dark so they stay visible on
        // the light toolbar color. The dark theme leaves the flags as they were and uses a black
        // status bar.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= 0;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Landscape uses half the width and portrait 90%. A 1920x1080 screen gives 960 px, and a
        // 1080x1920 screen gives 972 px.
        int contentWidth = screenWidth >= screenHeight ? screenWidth / 2 : (int) (screenWidth * 0.9);

        LinearLayout rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        if (darkMode) {
            rowContainer.setBackgroundColor(Color.BLACK);
        } else {
            rowContainer.setBackgroundColor(Color.WHITE);
        }
        // The container fills the scroll view's width, and its CENTER_HORIZONTAL gravity centers
        // the narrower rows, each contentWidth wide.
        rowContainer.setLayoutParams(new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

        rowContainer.setElevation(5.0f);

        // Larger text on bigger tablets
        int fontSize = (deviceType.equals("phone") || deviceType.equals("stablet")) ? 15 : 18;

        for (int x = 0; x < lineCount; x++) {
            rows[x] = new LinearLayout(this);
            rows[x].setOrientation(LinearLayout.HORIZONTAL);
            rows[x].setLayoutParams(new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            rows[x].setGravity(Gravity.TOP | Gravity.START);

            // Only the first row gets extra top padding to separate it from the toolbar. With
            // padding 10, its top is 40 px against 20 px for the others.
            if (x == 0) {
                rows[x].setPadding(padding * 2, padding * 4, padding * 2, padding * 2);
            } else {
                rows[x].setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            }

            bullets[x] = new TextView(this);
            bullets[x].setTextSize(fontSize);
            bullets[x].setText(" • ");

            lineTexts[x] = new TextView(this);
            lineTexts[x].setTextSize(fontSize);

            // Bullet and text share one gray per theme, light on black and dark on white.
            if (darkMode) {
                bullets[x].setTextColor(Color.rgb(210, 210, 210));
                lineTexts[x].setTextColor(Color.rgb(210, 210, 210));
            } else {
                bullets[x].setTextColor(Color.rgb(60, 60, 60));
                lineTexts[x].setTextColor(Color.rgb(60, 60, 60));
            }

            rows[x].addView(bullets[x]);
            rows[x].addView(lineTexts[x]);

            rowContainer.addView(rows[x]);
        }

        // When a line's string resource is empty, its row is set to GONE and takes no space.
        // Otherwise a newline is appended, which leaves a blank line under each item.
        if (!getString(R.string.WhatsNewLine1).equals("")) {
            lineTexts[0].setText(getString(R.string.WhatsNewLine1) + "\n");
        } else {
            rows[0].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine2).equals("")) {
            lineTexts[1].setText(getString(R.string.WhatsNewLine2) + "\n");
        } else {
            rows[1].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine3).equals("")) {
            lineTexts[2].setText(getString(R.string.WhatsNewLine3) + "\n");
        } else {
            rows[2].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine4).equals("")) {
            lineTexts[3].setText(getString(R.string.WhatsNewLine4) + "\n");
        } else {
            rows[3].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine5).equals("")) {
            lineTexts[4].setText(getString(R.string.WhatsNewLine5) + "\n");
        } else {
            rows[4].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine6).equals("")) {
            lineTexts[5].setText(getString(R.string.WhatsNewLine6) + "\n");
        } else {
            rows[5].setVisibility(View.GONE);
        }

        // The GBoard link is not shown for the Amazon market
        TextView gBoard = new TextView(this);
        gBoard.setText(getString(R.string.DownloadGBoard));
        gBoard.setTextSize(20);
        gBoard.setGravity(Gravity.CENTER);
        gBoard.setPadding(padding, padding, padding, padding);

        if (darkMode) {
            gBoard.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            gBoard.setTextColor(getColor(R.color.ToolBarColor));
        }

        // Tapping opens the Play Store details page for the keyboard app through a market: URI.
        gBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=com.google.android.inputmethod.latin");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        // The link is added after the six rows, so it appears at the end of the list.
        if (!market.equals("Amazon")) {
            rowContainer.addView(gBoard);
        }

        // The toolbar was added to parent first, so it stays above the scroll view and does not
        // scroll away with the lines.
        parent.addView(scrollView);
        scrollView.addView(rowContainer);
        setContentView(parent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating a menu gives the toolbar its options menu. onOptionsItemSelected below only
        // acts on the home arrow.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow set up in onCreate closes this screen and returns to the previous
            // activity.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
