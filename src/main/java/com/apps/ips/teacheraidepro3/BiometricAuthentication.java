/*
 * Puts up a lock screen that asks the user to pass biometric or device-credential authentication
 * before going back to the app. onCreate reads a display scale and a dark-mode flag from the
 * launching intent, applies a matching theme, and builds the toolbar and a centered message column
 * in code. It then creates a BiometricPrompt and starts authentication straight away. The prompt's
 * callbacks run on a single-thread executor: errors are posted to the main thread to reveal Try
 * Again and Exit, and success finishes this activity. Back presses are ignored, so the screen is
 * left only through the prompt or Exit.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BiometricAuthentication extends AppCompatActivity {

    /**
     * Shared by the first authenticate call and the Try Again listener, so both report to the same
     * callback.
     */
    public BiometricPrompt biometricPrompt;
    public float scale;
    public boolean darkMode = false;
    public int paddingUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry these extras; a missing scale reads as 0, which makes
        // every padding 0.
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");
        // Truncated by the cast, so a scale of 1.5 gives 7 pixels rather than 7.5.
        paddingUnit = (int)(5 * scale);
        // The theme is set before any view is created so that the views built below pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            layout.setBackgroundColor(Color.BLACK);
        }
        Toolbar toolbar = new Toolbar(this);
        // This must come before the getSupportActionBar calls below, which depend on an action bar
        // having been installed.
        setSupportActionBar(toolbar);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
        }
        else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));

        layout.addView(toolbar);

        // Light status bar with the toolbar color in light mode, black status bar in dark mode
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout ll1 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.VERTICAL);
        ll1.setGravity(Gravity.CENTER);

        final TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.AuthentiationMessage));
        if (darkMode) {
            tv1.setTextColor(Color.rgb(235,235,235));
        }
        else {
            tv1.setTextColor(Color.rgb(30,30,30));
        }
        tv1.setTextSize(18);
        tv1.setGravity(Gravity.CENTER);
        // The bottom padding is four units, which spaces the message away from the buttons under
        // it.
        tv1.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit * 4);

        final TextView tv2 = new TextView(this);
        tv2.setTextColor(Color.rgb(30,30,30));
        tv2.setTextSize(20);
        tv2.setText(getString(R.string.TryAgain).toUpperCase());
        if (darkMode) {
            tv2.setTextColor(getColor(R.color.ToolBarColorDark));
        }
        else {
            tv2.setTextColor(getColor(R.color.ToolBarColor));
        }
        tv2.setGravity(Gravity.CENTER);
        tv2.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
        tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Try Again builds a fresh request with the same title and subtitle but leaves
                // confirmation at the builder's default.
                BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
                builder.setTitle(getString(R.string.AuthenticationTitle));
                builder.setSubtitle(getString(R.string.AuthentiationMessage));
                // Lets the device PIN, pattern or password stand in when biometrics are
                // unavailable or refused.
                builder.setDeviceCredentialAllowed(true);
                BiometricPrompt.PromptInfo bioPrompt = builder.build();
                biometricPrompt.authenticate(bioPrompt);
            }

        });

        final TextView tv3 = new TextView(this);
        tv3.setTextColor(Color.rgb(30,30,30));
        tv3.setTextSize(20);
        tv3.setText(getString(R.string.Exit).toUpperCase());
        tv3.setTextColor(getColor(R.color.UAColor));
        tv3.setGravity(Gravity.CENTER);
        tv3.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
        tv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes this activity and those below it in the task that share its affinity,
                // so the app closes without being unlocked.
                finishAffinity();
            }

        });

        ll1.addView(tv1);
        ll1.addView(tv2);
        ll1.addView(tv3);
        layout.addView(ll1);
        // Retry and Exit stay hidden until the prompt reports an error, which leaves the user with
        // only the system prompt at first.
        tv2.setVisibility(View.GONE);
        tv3.setVisibility(View.GONE);

        // Created on the main thread inside onCreate, so posted runnables run there and can touch
        // tv2 and tv3 from the executor's callbacks.
        final Handler handler = new Handler();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Callback methods are invoked on the executor's worker thread, not on the UI thread.
        biometricPrompt = new BiometricPrompt(BiometricAuthentication.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode,
                                              final CharSequence errString) {
                // show the retry and exit options on any error code
                handler.post(new Runnable() {
                     @Override
                     public void run() {
                         // Every code, including 10 and 13, reaches the same branch.
                         switch (errorCode) {
                             case 10:
                             // Error 13 and any other code also show the buttons.
                             case 13:
                             default:
                                 tv2.setVisibility(View.VISIBLE);
                                 tv3.setVisibility(View.VISIBLE);
                                 break;
                         }


                     }
                 });

            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Closes only this screen, which returns the user to the activity beneath it.
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
            }

        });

        setContentView(layout);


        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(getString(R.string.AuthenticationTitle));
        builder.setSubtitle(getString(R.string.AuthentiationMessage));
        builder.setDeviceCredentialAllowed(true);
        // A recognized passive biometric such as a face is accepted without an extra confirm tap.
        builder.setConfirmationRequired(false);

        BiometricPrompt.PromptInfo bioPrompt = builder.build();
        // Starts right after the content view is set, so the prompt appears as soon as the screen
        // opens.
        biometricPrompt.authenticate(bioPrompt);

    }

    /**
     * Not calling super means the back key does nothing, which keeps the user from dismissing the
     * lock.
     */
    @Override
    public void onBackPressed() {
    }

}
