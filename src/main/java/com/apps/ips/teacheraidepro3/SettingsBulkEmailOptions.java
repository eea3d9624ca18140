/*
 * Builds a settings screen, entirely in code, with three tappable rows: the WhatsApp dialing code,
 * the Gmail account picked through Google's account chooser, and the sender address for bulk
 * email. onCreate reads its display settings from the launching intent, then builds each row with
 * buildRow and wires it to a dialog. Each dialog writes its value to the "UserDB" preferences
 * through the shared editor and refreshes the value text of its row. The account row goes through
 * the system chooser and comes back in onActivityResult under request code 1000.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

import app.ui.listeners.BulkEmailKeyboardDismissListener;
import app.ui.listeners.BulkEmailOptionsClickListener;
import app.ui.listeners.BulkEmailWhatsAppListener;

/**
 * Messaging settings: the WhatsApp dialing code ("whatsAppCode"), the Gmail account the automatic
 * messages are sent from ("GmailAccountName") and the sender address bulk email uses
 * ("GmailUserName").
 */
public class SettingsBulkEmailOptions extends AppCompatActivity {
    /**
     * Opened once in onCreate; every method here reads through prefs and writes through the single
     * prefsEditor, each write followed by a synchronous commit.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String whatsAppCode;
    public TextView whatsAppCodeView;
    public TextView gmailAccountView;
    public TextView gmailUserNameView;
    public GoogleAccountCredential credential;
    public float scale;
    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public int padding, fontSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the platform's selectable-item background so every row built by buildRow shows
        // touch feedback, passed on as outValue.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The launching intent must carry these extras; deviceType is dereferenced right after, so
        // it must not be null.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");

        // Applied before any view is built below, so the toolbar, dialogs and rows all use the
        // chosen theme.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Only "ltablet" and "mtablet" devices may rotate; every other device type is held in
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Base spacing unit scaled for the screen, for example scale 2.0 gives 10 px, and rows and
        // dialogs use multiples of it; fontSize is the base text size in sp.
        padding = (int) (5 * scale);
        fontSize = 14;

        // The credential carries the app's Gmail scopes and retries with exponential back-off; it
        // makes the account-chooser intent and later receives the chosen account in
        // onActivityResult.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(TeacherAidePro.gmailScopes))
                .setBackOff(new ExponentialBackOff());

        LinearLayout globalLayout = new LinearLayout(this);
        globalLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            globalLayout.setBackgroundColor(Color.BLACK);
        else
            globalLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        // The toolbar is added as the first child of the vertical layout, so it sits above the
        // scrolling settings.
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow so it matches the title color on either background.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(getString(R.string.BulkEmailSettings));
        globalLayout.addView(toolbar);

        if (!darkMode) {
            // The light-status-bar flag is OR-ed into the existing flags so the status-bar icons
            // turn dark on the light toolbar color without clearing other flags.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ScrollView scrollView = new ScrollView(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // An empty code means the dialing code of the device's country is used.
        whatsAppCode = prefs.getString("whatsAppCode", "");
        // The fallback is only displayed and is not saved, so the stored value stays empty until
        // the user saves a code in the dialog.
        if (whatsAppCode.equals(""))
            whatsAppCode = getDialingCode(getResources().getConfiguration().locale.getCountry());
        whatsAppCodeView = new TextView(this);
        // The code is kept without the plus sign and shown with it, for example a stored "44" is
        // displayed as "+44".
        whatsAppCodeView.setText("+" + whatsAppCode);
        LinearLayout whatsAppRow = buildRow(getString(R.string.WhatsApp), whatsAppCodeView, outValue);
        whatsAppRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWhatsAppCodeDialog();
            }
        });

        gmailAccountView = new TextView(this);
        // Until an account is chosen, the placeholder string is shown in place of an account name.
        gmailAccountView.setText(prefs.getString("GmailAccountName", getString(R.string.NoAccountSelected)));
        LinearLayout accountRow = buildRow(getString(R.string.AutoMessageAttendanceText), gmailAccountView, outValue);
        accountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountDialog();
            }
        });

        gmailUserNameView = new TextView(this);
        // An empty default leaves the value line blank until a sender address is saved.
        gmailUserNameView.setText(prefs.getString("GmailUserName", ""));
        LinearLayout userNameRow = buildRow(getString(R.string.EmailHeader), gmailUserNameView, outValue);
        userNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserNameDialog();
            }
        });

        // The rows are added in display order: dialing code, account, sender address.
        contentLayout.addView(whatsAppRow);
        contentLayout.addView(accountRow);
        contentLayout.addView(userNameRow);
        scrollView.addView(contentLayout);
        globalLayout.addView(scrollView);
        setContentView(globalLayout);
    }

    /**
     * Stacks a bold-sized title over the smaller grey valueView in a clickable vertical row; the
     * caller keeps valueView so it can update the text after a save.
     */
    public LinearLayout buildRow(String title, TextView valueView, TypedValue outValue) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding is three units, others one or two, for example 15, 10, 5 and 10 px at scale
        // 2.0.
        row.setPadding(3 * padding, 2 * padding, padding, 2 * padding);
        row.setClickable(true);
        row.setBackgroundResource(outValue.resourceId);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        // With fontSize 14 the title is 17 sp and the value 15 sp.
        titleView.setTextSize(fontSize + 3);
        if (darkMode)
            titleView.setTextColor(Color.rgb(230, 230, 230));
        else
            titleView.setTextColor(Color.rgb(30, 30, 30));

        valueView.setTextSize(fontSize + 1);
        valueView.setTextColor(Color.rgb(120, 120, 120));

        row.addView(titleView);
        row.addView(valueView);
        return row;
    }

    public void showWhatsAppCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.WhatsApp));
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(padding * 4, padding, padding * 4, padding);
        final EditText input = new EditText(this);
        // Phone input type brings up a numeric keypad for the code.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // The field opens with the stored code, not the locale fallback shown on the row, so an
        // unset code opens empty.
        input.setText(prefs.getString("whatsAppCode", ""));
        input.setWidth((int) (200 * scale));
        layout.addView(input);
        builder.setView(layout);
        // The save and cancel listeners get this activity and the field, so they can reach the
        // preferences, the row view and the field text.
        builder.setPositiveButton(getString(R.string.Save), new BulkEmailWhatsAppListener(this, input));
        builder.setNegativeButton(getString(R.string.Cancel), new BulkEmailKeyboardDismissListener(this, input));
        builder.show();
        // Focus is requested after show so the field is active as soon as the dialog opens.
        input.requestFocus();
    }

    public void showAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.AutoMessageAttendanceText));
        builder.setMessage(getString(R.string.AutoMessageExplanation));
        builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1000 must match the check in onActivityResult, or the chosen
                // account is ignored.
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        });
        // Cancel is handled by a listener that gets only this activity, not any field.
        builder.setNegativeButton(getString(R.string.Cancel), new BulkEmailOptionsClickListener(this));
        builder.show();
    }

    public void showUserNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EmailHeader));
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(padding * 4, padding, padding * 4, padding);
        final EditText input = new EditText(this);
        // Email-address variation gives a keyboard suited to typing an address.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setText(prefs.getString("GmailUserName", ""));
        input.setWidth((int) (250 * scale));
        layout.addView(input);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = input.getText().toString().trim();
                prefsEditor.putString("GmailUserName", userName);
                // commit writes synchronously, so the value is on disk before the row text
                // changes.
                prefsEditor.commit();
                gmailUserNameView.setText(userName);
                // The soft keyboard is hidden explicitly because the field had focus when the
                // dialog closed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new BulkEmailKeyboardDismissListener(this, input));
        builder.show();
        input.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful result for request 1000 that carries extras is ignored,
        // so cancelling the chooser leaves the saved account as it was.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                // The credential is updated too, so it uses the new account without reading the
                // preference again.
                credential.setSelectedAccountName(accountName);
                prefsEditor.putString("GmailAccountName", accountName);
                prefsEditor.commit();
                gmailAccountView.setText(accountName);
            }
        }
    }

    /**
     * The dialing code of a two-letter ISO country, from the same table the messaging screen
     * uses; null for an unknown country.
     */
    public String getDialingCode(String countryISO) {
        // The lookup is delegated, so this screen and the messaging screen resolve codes the same
        // way.
        return SMSIntentView.countryCode(countryISO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
