/*
 * Builds a settings screen entirely in code: four switch rows plus a link to the system
 * text-to-speech settings. Each switch mirrors one boolean stored in the "UserDB" preferences.
 * onCreate reads the launch extras (scale, deviceType, darkMode) and the stored flags, sizes text
 * and margins from the device type and screen size, then nests toolbar, rows and scroll view
 * before calling setContentView. Every switch listener writes its flag and commits at once, and
 * tapping a row toggles its switch so that the same listener runs. The call-once switch governs
 * the highlight switch: turning it off clears highlighting and disables that switch.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The whole view tree is built in onCreate; the only other work is the toolbar's home arrow, which
 * closes the screen.
 */
public class SettingsRandomOptions extends AppCompatActivity{
    public SharedPreferences preferences;
    /**
     * One editor is shared by every switch listener; each listener calls commit, which writes to
     * disk synchronously before returning.
     */
    public SharedPreferences.Editor editor;
    public SwitchCompat randomVoice, callOneTimeSwitch, speakFirstNameSwitch, highlightSwitch;
    public TextView deviceSpeechText;
    /**
     * In-memory copies of the four stored flags, kept in step with the switches by their
     * listeners.
     */
    public boolean randomVoiceEnabled, callOneTime, speakFirstNameOnly, highlightStudents;
    /**
     * Pixel multiplier passed in by the caller; every padding here is a multiple of 5 * scale.
     */
    public float scale;
    public String deviceType;
    public int screenWidth, screenHeight, fontSize, padding;
    public Display display;
    public boolean darkMode = false; // The default is light mode

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolved once and reused as the background of every clickable row, so each row shows the
        // theme's standard touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Same private preference file name that the security screen opens.
        preferences = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Get intent data
        Bundle extras = getIntent().getExtras();
        // The launch intent must carry extras with a deviceType string; a missing bundle or
        // deviceType throws a NullPointerException at first use.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        extras.getString("market");

        darkMode = extras.getBoolean("darkMode");

        // The theme is chosen before any view is created, so the views built below take their
        // styling from it.
        if(darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Defaults when a key has never been saved: call-once on, first-name-only off, random
        // voice on, highlight off.
        callOneTime = preferences.getBoolean("callOneTime", true);
        speakFirstNameOnly = preferences.getBoolean("speakFirstNameOnly", false);
        randomVoiceEnabled = preferences.getBoolean("randomVoiceEnabled", true);
        highlightStudents = preferences.getBoolean("highlightStudents", false);

        // With scale 2.0 this gives 10 px.
        padding = (int) (5*scale);

        // Any deviceType other than ltablet or mtablet, including an unexpected string, is locked
        // to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) // Phones and small tablets
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Up and down not left and right!!
        }

        DecimalFormatSymbols.getInstance(Locale.getDefault());

        // The rows later use fontSize + 3 and fontSize + 2 sp, so large tablets get 19/18 sp and
        // every other device gets 17/16 sp.
        if(deviceType.equals("ltablet")) // Large tablets
        {
            preferences.getInt("fontSize", 18); // 18 default for large tablets
            fontSize = 16;
        }
        else if(deviceType.equals("mtablet")) // Medium tablets
        {
            preferences.getInt("fontSize", 16); // 16 default for medium tablets
            fontSize = 14;
        }
        else // Phones and small tablets
        {
            fontSize = 14;
            preferences.getInt("fontSize", 14); // 14 default for all phones including 6"
        }

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        // Pixel size of the display, used only for the width ratios and tablet margins below.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        int maxTextWidth;

        // Example: a 1080 px wide phone gives a label width of 756 px, leaving the rest of the row
        // for the switch.
        if(deviceType.equals("phone") || deviceType.equals("stablet")) // Phones and small tablets
        {
            maxTextWidth = (int) (screenWidth * .70);
        }
        else // Large or medium tablets
        {
            // Only phone and stablet are tested above, so any other deviceType string also takes
            // this tablet branch.
            if(screenWidth < screenHeight) // Portrait mode on large or medium tablet
            {
                // Example: a large tablet 1600 px wide in portrait gives 960 px; a medium one
                // gives 800 px.
                if(deviceType.equals("ltablet")) // Large tablet
                    maxTextWidth = (int) (screenWidth * .60);
                else // medium tablet
                    maxTextWidth = (int) (screenWidth * .50);
            }
            else // Landscape mode on large or medium tablet
            {
                // Example: 2560 px wide in landscape gives 768 px.
                maxTextWidth = (int) (screenWidth * .30);
            }
        }

        LinearLayout globalLayout = new LinearLayout(this);
        globalLayout.setOrientation(LinearLayout.VERTICAL);
        globalLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        if(darkMode)
            globalLayout.setBackgroundColor(Color.BLACK);
        else
            globalLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Side margins centre the rows on tablets: 1600 px in portrait gives 160 px each side;
        // 2560 px in landscape gives 640 px each side plus 5 * scale top and bottom.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet")) // Large or medium tablets
        {
            if(screenWidth < screenHeight) // Portrait mode
                contentLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
            else // Landscape mode
                contentLayout.setPadding(screenWidth / 4, padding, screenWidth / 4, padding);
        }

        // Create toolbar
        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the action bar before getSupportActionBar() is used below. Otherwise getSupportActionBar()
        // has no bar to configure.
        getDelegate().setSupportActionBar(toolbar);
        // The back arrow is tinted to match the title colour chosen for each theme.
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);

        if(darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.RandomSettings));

        // The toolbar is added before the scroll view, so it stays fixed at the top while the rows
        // scroll.
        globalLayout.addView(toolbar); // Add toolbar above scroll view

        if(!darkMode)
        {
            // The light-status-bar flag makes the status bar icons dark so they show against the
            // light bar colour.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ScrollView scrollView = new ScrollView(this);

        scrollView.setScrollbarFadingEnabled(false); // Helps better display scroll bar
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);
        scrollView.setFillViewport(true); // Fills screen regardless of length of content

        // With scale 2.0 each row below gets 30 px left, 20 px top and bottom, and 10 px right
        // padding.
        int mPadding = (int) (5*scale);

        // Random Voice

        LinearLayout randomLayout = new LinearLayout(this);
        randomLayout.setOrientation(LinearLayout.HORIZONTAL);
        randomLayout.setGravity(Gravity.CENTER_VERTICAL);
        randomLayout.setPadding(3*mPadding, 2*mPadding, mPadding, 2*mPadding);
        randomLayout.setClickable(true);
        randomLayout.setBackgroundResource(outValue.resourceId);

        // Tapping anywhere on the row flips the switch; setChecked fires the switch's listener, so
        // a row tap is stored exactly like a direct tap on the switch.
        randomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(randomVoice.isChecked())
                    randomVoice.setChecked(false);
                else
                    randomVoice.setChecked(true);
            }
        });

        TextView randomText = new TextView(this);
        randomText.setText(getString(R.string.TTS));
        randomText.setTextSize(fontSize + 3);
        if(darkMode)
            randomText.setTextColor(Color.rgb(230,230,230));
        else
            randomText.setTextColor(Color.rgb(30,30,30));
        // The fixed label width puts every row's switch in the same column.
        randomText.setWidth(maxTextWidth);

        randomVoice = new SwitchCompat(this);
        // The stored value is applied before the listener is attached, so showing it does not
        // write it back.
        randomVoice.setChecked(randomVoiceEnabled);
        randomVoice.setTextSize(fontSize + 2);

        // Stores the new state and commits immediately; nothing is saved on leaving the screen.
        randomVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    randomVoiceEnabled = true;
                }
                else
                {
                    randomVoiceEnabled = false;
                }

                editor.putBoolean("randomVoiceEnabled", randomVoiceEnabled);
                editor.commit();
            }
        });

        randomLayout.addView(randomText);
        randomLayout.addView(randomVoice);

        // Speak first name

        LinearLayout firstNameLayout = new LinearLayout(this);
        firstNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstNameLayout.setPadding(3*mPadding, 2*mPadding, mPadding, 2*mPadding);
        firstNameLayout.setClickable(true);
        firstNameLayout.setBackgroundResource(outValue.resourceId);

        firstNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(speakFirstNameSwitch.isChecked())
                    speakFirstNameSwitch.setChecked(false);
                else
                    speakFirstNameSwitch.setChecked(true);
            }
        });

        TextView firstNameText = new TextView(this);
        firstNameText.setText(getString(R.string.SpeakFirstNameOnly));
        firstNameText.setTextSize(fontSize + 3);
        firstNameText.setWidth(maxTextWidth);
        if(darkMode)
            firstNameText.setTextColor(Color.rgb(230,230,230));
        else
            firstNameText.setTextColor(Color.rgb(30,30,30));

        speakFirstNameSwitch = new SwitchCompat(this);
        speakFirstNameSwitch.setChecked(speakFirstNameOnly);
        speakFirstNameSwitch.setTextSize(fontSize + 2);

        speakFirstNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    speakFirstNameOnly = true;
                }
                else
                {
                    speakFirstNameOnly = false;
                }

                editor.putBoolean("speakFirstNameOnly", speakFirstNameOnly);
                editor.commit();
            }
        });

        // This re-applies the value set at creation; because the state does not change, the
        // listener is not called.
        speakFirstNameSwitch.setChecked(speakFirstNameOnly);

        firstNameLayout.addView(firstNameText);
        firstNameLayout.addView(speakFirstNameSwitch);

        // OneTimeCall

        LinearLayout onetimeLayout = new LinearLayout(this);
        onetimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        onetimeLayout.setGravity(Gravity.CENTER_VERTICAL);
        onetimeLayout.setPadding(3 * mPadding, 2 * mPadding, mPadding, 2 * mPadding);
        onetimeLayout.setClickable(true);
        onetimeLayout.setBackgroundResource(outValue.resourceId);

        onetimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(callOneTimeSwitch.isChecked())
                    callOneTimeSwitch.setChecked(false);
                else
                    callOneTimeSwitch.setChecked(true);
            }
        });

        TextView onetimeText = new TextView(this);
        onetimeText.setText(getString(R.string.StudentAvailability));
        onetimeText.setTextSize(fontSize + 3);
        if(darkMode)
            onetimeText.setTextColor(Color.rgb(230,230,230));
        else
            onetimeText.setTextColor(Color.rgb(30,30,30));
        onetimeText.setWidth(maxTextWidth);
        callOneTimeSwitch = new SwitchCompat(this);
        // Checked before its listener exists; this matters because that listener touches
        // highlightSwitch, which is not created until further down.
        callOneTimeSwitch.setChecked(callOneTime);
        callOneTimeSwitch.setTextSize(fontSize + 2);

        // Turning call-once on only re-enables the highlight switch; it does not re-check it.
        callOneTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    callOneTime = true;
                    highlightSwitch.setEnabled(true);
                }
                else
                {
                    callOneTime = false;

                    // Trace: highlight is on and the user turns call-once off. highlightStudents
                    // becomes false, and setChecked(false) fires the highlight listener, which
                    // stores false and commits. The commit below then stores callOneTime false.
                    if(highlightSwitch.isChecked()) {
                        highlightStudents = false;
                        highlightSwitch.setChecked(false);
                        editor.putBoolean("highlightStudents", highlightStudents);
                    }

                    // While call-once is off, the highlight switch cannot be turned on directly.
                    highlightSwitch.setEnabled(false);
                }

                editor.putBoolean("callOneTime", callOneTime);
                editor.commit();
            }
        });

        onetimeLayout.addView(onetimeText);
        onetimeLayout.addView(callOneTimeSwitch);

        // Highlight Students

        LinearLayout highlightLayout = new LinearLayout(this);
        highlightLayout.setOrientation(LinearLayout.HORIZONTAL);
        highlightLayout.setGravity(Gravity.CENTER_VERTICAL);
        highlightLayout.setPadding(3 * mPadding, 2 * mPadding, mPadding, 2 * mPadding);
        highlightLayout.setClickable(true);
        highlightLayout.setBackgroundResource(outValue.resourceId);

        highlightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The row stays clickable even when its switch is disabled; this guard keeps a row
                // tap from turning highlighting on while call-once is off.
                if(!highlightSwitch.isEnabled())
                    return;
                if(highlightSwitch.isChecked())
                    highlightSwitch.setChecked(false);
                else
                    highlightSwitch.setChecked(true);
            }
        });

        TextView highlightText = new TextView(this);
        highlightText.setText(getString(R.string.HighlightCalledStudents));
        highlightText.setTextSize(fontSize + 3);
        if(darkMode)
            highlightText.setTextColor(Color.rgb(230,230,230));
        else
            highlightText.setTextColor(Color.rgb(30,30,30));
        highlightText.setWidth(maxTextWidth);
        highlightSwitch = new SwitchCompat(this);
        highlightSwitch.setChecked(highlightStudents);
        highlightSwitch.setTextSize(fontSize + 2);

        highlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    highlightStudents = true;
                }
                else
                {
                    highlightStudents = false;
                }

                editor.putBoolean("highlightStudents", highlightStudents);
                editor.commit();
            }
        });

        // Applies the interlock at start-up; setEnabled does not fire the checked-change listener,
        // so nothing is written here.
        if(!callOneTime)
            highlightSwitch.setEnabled(false);

        highlightLayout.addView(highlightText);
        highlightLayout.addView(highlightSwitch);

        // TTS settings

        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout ttsSettingsLayout = new LinearLayout(this);
        ttsSettingsLayout.setOrientation(LinearLayout.VERTICAL);
        ttsSettingsLayout.setGravity(Gravity.CENTER_VERTICAL);
        ttsSettingsLayout.setPadding(3*mPadding, 2*mPadding, mPadding, 2*mPadding);
        ttsSettingsLayout.setClickable(true);
        ttsSettingsLayout.setBackgroundResource(outValue.resourceId);

        // Opens the system text-to-speech settings through their action string;
        // FLAG_ACTIVITY_NEW_TASK starts them in a separate task.
        ttsSettingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent();
                i.setAction("com.android.settings.TTS_SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        TextView langText = new TextView(this);
        langText.setText(getString(R.string.LanguageAndSpeed));
        langText.setWidth(maxTextWidth);
        langText.setTextSize(fontSize + 3);
        if(darkMode)
            langText.setTextColor(Color.rgb(230,230,230));
        else
            langText.setTextColor(Color.rgb(30,30,30));

        // The only descriptive label kept in a field; the others are locals.
        deviceSpeechText = new TextView(this);
        deviceSpeechText.setText(getString(R.string.DeviceSpeechSettings));
        deviceSpeechText.setTextSize(fontSize + 2);
        if(darkMode)
            deviceSpeechText.setTextColor(Color.rgb(180,180,180));
        else
            deviceSpeechText.setTextColor(Color.rgb(120,120,120));

        ttsSettingsLayout.addView(langText);
        ttsSettingsLayout.addView(deviceSpeechText);

        ImageView TTS = new ImageView(this);
        TTS.setImageResource(R.drawable.vector_settings);

        if(darkMode)
            TTS.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else
            TTS.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        // The gear icon launches the same system screen as tapping the row beside it.
        TTS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent();
                i.setAction("com.android.settings.TTS_SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        detailLayout.addView(ttsSettingsLayout);
        detailLayout.addView(TTS);

        // General linear layout for rendering details below switches

        LinearLayout descriptionLayout = new LinearLayout(this);
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);

        // Rows appear top to bottom in this order, with the text-to-speech link last.
        descriptionLayout.addView(randomLayout);
        descriptionLayout.addView(firstNameLayout);
        descriptionLayout.addView(onetimeLayout);
        descriptionLayout.addView(highlightLayout);

        // On devices whose Build.MANUFACTURER equals this string, the text-to-speech link row is
        // left out and the four switch rows remain.
        if(!Build.MANUFACTURER.equals("Amazon"))
            descriptionLayout.addView(detailLayout);

        contentLayout.addView(descriptionLayout);

        scrollView.addView(contentLayout);

        globalLayout.addView(scrollView);

        // Display created views

        setContentView(globalLayout);
    }

    /**
     * Inflates menu_blank into the options menu; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) // Adds items to action bar
    {
        // Inflate menu XML resource
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) // Handles action bar item clicks
    {
        // Only the home arrow is handled here; every item, including home, then goes to the
        // superclass, whose result is returned.
        switch(item.getItemId()) // Get item ID
        {
            case android.R.id.home:
                // When home was pressed, the app returns to the previous activity.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
