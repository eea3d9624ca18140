/*
 * Shows a biometric-login toggle together with a link to the system security settings. Which views
 * stay visible, and what the explanation says, depend on what BiometricManager reports for the
 * device. onCreate reads the launch extras, applies the theme, builds the toolbar and views in
 * code, and then queries canAuthenticate to hide rows. The switch has no listener. Its state is
 * written to "useFingerPrint" only when the user leaves through the back button or the toolbar
 * home arrow; both paths store it, commit and finish.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

public class SettingsSecurity extends AppCompatActivity
{
    public boolean darkMode = false; // The default is light mode
    public String deviceType;
    public float scale;
    public SwitchCompat fingerPrintSwitch;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Stored value loaded at start-up and used only to set the switch's initial position.
     */
    public boolean useFingerPrint;
    public int padding;
    public BiometricManager biometricManager;

    /**
     * Does not call the superclass; it saves the switch state itself and then finishes, so leaving
     * by back always persists the toggle.
     */
    @Override
    public void onBackPressed(){
        if (fingerPrintSwitch.isChecked()) {
            editor.putBoolean("useFingerPrint", true);
        } else {
            editor.putBoolean("useFingerPrint", false);
        }

        editor.commit();

        SettingsSecurity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created before any views so it can be queried once the views exist.
        biometricManager = BiometricManager.from(SettingsSecurity.this);

        preferences = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Get intent data
        Bundle extras = getIntent().getExtras();
        // Requires extras with scale, deviceType and darkMode; a missing bundle or deviceType
        // throws a NullPointerException.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        darkMode = extras.getBoolean("darkMode");

        if(darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Defaults to off when the key has never been saved.
        useFingerPrint = preferences.getBoolean("useFingerPrint", false);

        padding = (int) (5*scale);

        // Any deviceType other than ltablet or mtablet is locked to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) // Phones and small tablets
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Up and down not left and right!!
        }

        LinearLayout globalLayout = new LinearLayout(this);
        globalLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode)
            globalLayout.setBackgroundColor(Color.BLACK);
        else
            globalLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // Create toolbar
        Toolbar toolbar = new Toolbar(this);
        getDelegate().setSupportActionBar(toolbar);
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
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));

        globalLayout.addView(toolbar);

        if(!darkMode) // Make status bar dark on light background
        {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView myText = new TextView(this);
        // With scale 2.0 this gives 20 px on every side.
        int textPadding = padding * 2;
        myText.setPadding(textPadding, textPadding, textPadding, textPadding);
        myText.setTextSize(16);
        if(darkMode)
            myText.setTextColor(Color.rgb(230,230,230));
        else
            myText.setTextColor(Color.rgb(30,30,30));
        myText.setGravity(Gravity.CENTER_HORIZONTAL);
        globalLayout.addView(myText);

        LinearLayout fingerPrintLayout = new LinearLayout(this); // This is a toggle setting
        fingerPrintLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView fingerPrintText = new TextView(this);
        fingerPrintText.setText(getString(R.string.EnableBiomtetrics));
        fingerPrintText.setTextSize(17);
        if(darkMode)
            fingerPrintText.setTextColor(Color.rgb(180,180,180));
        else
            fingerPrintText.setTextColor(Color.rgb(80,80,80));
        // A fixed 600 px width, independent of scale, that pushes the switch to the right of the
        // label.
        fingerPrintText.setWidth(600);
        fingerPrintText.setPadding(2 * padding, 2 * padding, 2 * padding, 2 * padding);
        fingerPrintSwitch = new SwitchCompat(this);
        // Shows the stored choice; later taps change only the switch until the user exits by back
        // or home.
        fingerPrintSwitch.setChecked(useFingerPrint);
        fingerPrintLayout.addView(fingerPrintText);
        fingerPrintLayout.addView(fingerPrintSwitch);
        globalLayout.addView(fingerPrintLayout);

        TextView advancedSettingLightText = new TextView(this);
        advancedSettingLightText.setText(getString(R.string.SecuritySettings));
        advancedSettingLightText.setGravity(Gravity.CENTER_HORIZONTAL);
        advancedSettingLightText.setTextSize(20);
        advancedSettingLightText.setTextColor(getColor(R.color.ToolBarColor));
        int iPadding = padding * 2;
        advancedSettingLightText.setPadding(iPadding, iPadding, iPadding, iPadding);
        // Opens the system security settings so the user can enrol a biometric.
        advancedSettingLightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        globalLayout.addView(advancedSettingLightText);

        // Check whether the device has biometric hardware and whether user is enrolled (255 = weak biometric authenticators)
        int canAuthenticate = biometricManager.canAuthenticate(255);

        // Any result other than the three handled leaves the message empty and keeps both the
        // toggle row and the link visible.
        switch (canAuthenticate)
        {
            // When biometrics are usable, the toggle stays visible and the enrolment link is
            // hidden.
            case 0: // Success
                myText.setText(getString(R.string.BiometricSecurityExplained));
                advancedSettingLightText.setVisibility(View.GONE);
                break;
            // Without enrolment the toggle is hidden, but the link stays so the user can enrol.
            case 11: // None enrolled
                myText.setText(getString(R.string.RegisterBiometric));
                fingerPrintLayout.setVisibility(View.GONE);
                break;
            // Without hardware only the message remains; both the toggle and the link are hidden.
            case 12: // No hardware
                myText.setText(getString(R.string.NoBiometricHardwarePresent));
                fingerPrintLayout.setVisibility(View.GONE);
                advancedSettingLightText.setVisibility(View.GONE);
                break;
        }

        setContentView(globalLayout);
    }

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
        switch(item.getItemId()) // Get item ID
        {
            // Repeats the back-button save, so both ways out of the screen store the toggle.
            case android.R.id.home:
                // When home was pressed, the app returns to the previous activity.
                if (fingerPrintSwitch.isChecked()) {
                    editor.putBoolean("useFingerPrint", true);
                } else {
                    editor.putBoolean("useFingerPrint", false);
                }

                editor.commit();

                SettingsSecurity.this.finish();

                break;
        }

        // Returns the superclass result for every item, including after finishing on home.
        return super.onOptionsItemSelected(item);
    }
}
