/*
 * Lets the user pick recipient groups (students, parents, advisors) and classes, then collects the
 * matching stored email addresses and hands them to an email app as CC or BCC. onCreate reads the
 * saved preferences and the launch extras, then builds the whole view tree in code. The Select
 * buttons open dialogs whose listener objects are given this activity, so the choices end up in
 * the public fields recipientChecked, classChecked and the sendTo flags. The Send menu item checks
 * those choices, walks the stored rosters and profiles, keeps only addresses that pass
 * validateEmail, and starts an ACTION_SEND intent. The BCC and separator settings are kept in the
 * "UserDB" preferences, so they carry over between visits.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.BulkMessagingChoiceListener;
import app.ui.listeners.BulkMessagingChoiceListener2;
import app.ui.listeners.BulkMessagingCloseListener;
import app.ui.listeners.BulkMessagingDialogListener;
import app.ui.listeners.BulkMessagingNoOpListener;
import app.ui.listeners.BulkMessagingRecipientsListener;
import app.ui.listeners.BulkMessagingSelectionListener;
import app.ui.listeners.SeparatorChoiceListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulkMessaging extends AppCompatActivity {

    /**
     * Shared editor for "UserDB"; the BCC checkbox commits through it on every toggle.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;

    /**
     * Mirrors the BCC checkbox and its saved preference, which defaults to true.
     */
    public boolean bccEnabled;
    /**
     * Put in the To field of the outgoing email, while the collected addresses go to CC or BCC.
     */
    public String gmailUserName;
    /**
     * classCount comes from the "visibleClasses" preference and must stay at or below 20, the size
     * of classNames and classChecked. Each send recomputes emailCount from scratch.
     */
    public int currentYear, currentTerm, textSize, padding, emailCount, classCount, screenWidth, maxClasses = 20, screenWidthDp;
    public String[]classNames = new String[20];
    public float scale;
    public LinearLayout bccRow, separatorRow, recipientOptionsLayout, helpOverlay;
    /**
     * One flag per option in the recipients dialog, in the order Students, Parents, Advisors, and
     * one flag per class row. The dialogs read and update these arrays in place, so ticks persist
     * while the activity lives.
     */
    public boolean[]recipientChecked = new boolean[3], classChecked = new boolean[20];
    /**
     * Set by validateEmail and read right after each call. helpShown tracks whether the help
     * overlay is currently up.
     */
    public boolean noClassSelected, noRecipientSelected, sendToStudents, sendToParents, sendToAdvisors, validEmail, helpShown = false, darkMode = false;
    public TextView classesButton, recipientsButton, separatorButton, separatorLabel;
    public CheckBox bccCheckBox;
    /**
     * emailSeparator is added after every collected address, so a non-empty emailList always ends
     * with one separator.
     */
    public String emailSeparator, emailList, deviceType;

    /**
     * Reports its result through the validEmail field instead of a return value. Resetting it to
     * false first stops a match from an earlier address leaking into this check.
     */
    public void validateEmail(String emailAddress){
        validEmail = false;
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(emailAddress);
        if (matcher.matches()){
            validEmail = true;
        }
    }

    /**
     * Shows a one-button dialog. The Dismiss handler is empty because the button's default
     * behavior already closes the dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        AlertDialog.Builder dialogBuilder = app.util.TextBuilders.configureDialog(alertDialog, title, message, false);
        dialogBuilder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.create().show();
    }

    public final void showToast(String messageText) {
        Toast.makeText(this, messageText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen below, after super.onCreate but before any view is built or
        // setContentView runs, so every view made here picks it up.
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        // Resolves the platform's ripple background once; its resource id is later used on the
        // recipients and classes buttons so they give touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        bccEnabled = prefs.getBoolean("bccEnabled", true);
        gmailUserName = prefs.getString("GmailUserName", "");
        prefs.getString("GmailPassword", "");
        // The launching intent must carry these extras. A missing "deviceType" makes the equals
        // check below throw.
        Bundle extras = this.getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        scale = extras.getFloat("scale");
        textSize = 16;
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        if(darkMode){
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }
        // Only devices reported as large or medium tablets may rotate; all others are locked to
        // portrait.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet")){
            //do nothing
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        classCount = prefs.getInt("visibleClasses", 10);
        // scale converts dp to pixels; with a scale of 2, padding is 10 px.
        padding = (int) (5 * scale);
        emailSeparator = prefs.getString("emailSeparator", ";");

        // Class names are stored per year and term under a combined code. For example, year 5 and
        // term 2 give 5 * 100 + 2 = 502.
        int timeCode = currentYear * 100 + currentTerm;
        String[] classNamesTemp = app.util.TextBuilders.getSplitString("cn", timeCode, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // Class i reads entry i + 1, so entry 0 of the split is never used as a name. A blank
        // entry, or an array too short to hold it, falls back to "Period n". For example, ["x",
        // "Math", ""] with classCount 3 gives "Math", "Period 2", "Period 3".
        for(int i = 0; i < classCount; i++ ){
            if(classNamesTemp.length > i + 1){
                if(classNamesTemp[i + 1].equals("")){
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    // Commas are the field delimiter, so names are saved with "*!" in place of
                    // commas and turned back here.
                    classNames[i] = classNamesTemp[i + 1].replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        PackageManager pm = this.getPackageManager();
        boolean hasPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        // Converts the pixel width to dp so the layout breakpoints below do not depend on screen
        // density.
        screenWidthDp = (int) (screenWidth / scale);

        ScrollView outerScrollView = new ScrollView(this);
        LinearLayout parentLinearLayout = new LinearLayout(this);
        parentLinearLayout.setOrientation(LinearLayout.VERTICAL);

        if(darkMode){
            parentLinearLayout.setBackgroundColor(Color.BLACK);
        } else {
            parentLinearLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        LinearLayout centralLayout = new LinearLayout(this);
        centralLayout.setOrientation(LinearLayout.VERTICAL);
        centralLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        centralLayout.setPadding(padding * 2, 0, padding * 2, 0);

        // Wide screens get large side margins to keep the form narrow. A 2000 px screen at scale 2
        // is 1000 dp, which is not above 1000. It therefore takes the 720 branch, with 200 px on
        // each side; phones keep the 10 px padding set above.
        if(screenWidthDp > 1000) {
            centralLayout.setPadding(screenWidth / 4, padding, screenWidth / 4, padding);
        } else if(screenWidthDp > 720){
           centralLayout.setPadding(screenWidth / 10, 0 , screenWidth / 10, 0);
        }



        Drawable upArrow;
        Toolbar toolbar = new Toolbar(this);
        // The toolbar is built in code and installed as the action bar before getSupportActionBar
        // is used below.
        setSupportActionBar(toolbar);
        upArrow = getDrawable(R.drawable.vector_arrow_back);


        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY on the arrow's drawable tints it to match the toolbar's title color.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        parentLinearLayout.addView(toolbar);

        Drawable dots = toolbar.getOverflowIcon();
        if(dots != null) {
            // mutate() stops the tint from changing the shared overflow icon drawable used
            // elsewhere.
            dots.mutate().setTint(Color.DKGRAY);
            toolbar.setOverflowIcon(dots);
        }
        if(!darkMode) {
            // In light mode, the light-status-bar flag switches the status bar icons to dark so
            // they stay visible on the pale toolbar color.
            int flags = this.getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // add LIGHT_STATUS_BAR to flag
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            this.getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));

        } else {
            int flags = this.getWindow().getDecorView().getSystemUiVisibility();
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            this.getWindow().setStatusBarColor(Color.BLACK);
        }

        // Heading width is the screen less 50 dp, rounded. With 1080 px at scale 2.625, 1080 -
        // 131.25 + 0.5 gives 949 px.
        int titleWidth = (int) (screenWidth - (50 * scale) + 0.5f);
        int smallPadding = (int) (5 * scale);

        LinearLayout recipientsLayout = new LinearLayout(this);
        recipientsLayout.setOrientation(LinearLayout.VERTICAL);
        recipientsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int buttonWidth = (int) (200 * scale);

        TextView recipientsHeading = new TextView(this);
        recipientsHeading.setWidth(titleWidth);
        recipientsHeading.setText(app.util.TextBuilders.newBuilderWith("\n").append(getString(R.string.RecipientsHeader)).toString());
        recipientsHeading.setTextSize(textSize);
        recipientsHeading.setBackgroundResource(R.drawable.curved_border_box_opaque);

        if(darkMode){
           recipientsHeading.setTextColor(Color.rgb(220, 220, 220));
        } else {
            recipientsHeading.setTextColor(Color.rgb(54, 54, 54));
        }

        recipientsHeading.setTypeface(null, Typeface.BOLD);

        LinearLayout recipientsRow = new LinearLayout(this);
        recipientsRow.setOrientation(LinearLayout.HORIZONTAL);
        recipientsRow.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        recipientsButton = new TextView(this);
        recipientsButton.setText(getString(R.string.Select));
        recipientsButton.setMinWidth(buttonWidth);
        recipientsButton.setTextColor(getColor(R.color.UAColor));
        recipientsButton.setPadding(smallPadding, smallPadding * 2, smallPadding, smallPadding * 2);
        recipientsButton.setTextSize(18);
        recipientsButton.setBackgroundResource(outValue.resourceId);

        // Each tap builds a new dialog over the same recipientChecked array, so it opens with the
        // previous choices ticked. The positive and negative buttons are handled by separate
        // listener classes that are given this activity.
        recipientsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] recipientOptions = new String[3];

                recipientOptions[0] = getString(R.string.Students);
                recipientOptions[1] = getString(R.string.Parents);
                recipientOptions[2] = getString(R.string.Advisors);

                AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
                builder.setTitle(getString(R.string.SelectRecipients));
                builder.setMultiChoiceItems(recipientOptions, recipientChecked, new BulkMessagingChoiceListener2(BulkMessaging.this));
                builder.setPositiveButton(getString(R.string.Select), new BulkMessagingRecipientsListener(BulkMessaging.this));
                builder.setNegativeButton(getString(R.string.Cancel), new BulkMessagingNoOpListener(BulkMessaging.this));
                builder.show();
            }
        });

        recipientsRow.addView(recipientsButton);

        TextView classesHeading = new TextView(this);
        classesHeading.setWidth(titleWidth);
        classesHeading.setText(app.util.TextBuilders.newBuilderWith("\n").append(getString(R.string.ClassesHeader)).toString());
        classesHeading.setTextSize(textSize);
        classesHeading.setBackgroundResource(R.drawable.curved_border_box_opaque);

        if(darkMode){
            classesHeading.setTextColor(Color.rgb(220, 220, 220));
        } else {
            classesHeading.setTextColor(Color.rgb(54, 54, 54));
        }
        classesHeading.setTypeface(null, Typeface.BOLD);

        LinearLayout classesRow = new LinearLayout(this);
        classesRow.setOrientation(LinearLayout.HORIZONTAL);
        classesRow.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        classesButton = new TextView(this);
        classesButton.setText(getString(R.string.Select));
        classesButton.setMinWidth(buttonWidth);
        classesButton.setTextColor(getColor(R.color.UAColor));
        classesButton.setPadding(smallPadding, smallPadding * 2, smallPadding, smallPadding * 2);
        classesButton.setTextSize(18);
        classesButton.setBackgroundResource(outValue.resourceId);

        classesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first classCount names are offered, so dialog position i matches
                // classChecked[i] and classNames[i].
                final String[] classOptions = new String[classCount];

                for(int i = 0; i < classCount; i++) {
                    classOptions[i] = classNames[i];
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
                builder.setTitle(getString(R.string.SelectRecipients));
                // The same classChecked array is used on every opening, so earlier class ticks are
                // shown again.
                builder.setMultiChoiceItems(classOptions, classChecked, new BulkMessagingChoiceListener(BulkMessaging.this));
                builder.setPositiveButton(getString(R.string.Select), new BulkMessagingSelectionListener(BulkMessaging.this, classOptions));
                builder.setNegativeButton(getString(R.string.Cancel), new BulkMessagingDialogListener(BulkMessaging.this));
                builder.show();
            }
        });

        classesRow.addView(classesButton);

        TextView emailHeading = new TextView(this);
        emailHeading.setWidth(titleWidth);
        emailHeading.setText(app.util.TextBuilders.newBuilderWith("\n").append(getString(R.string.EmailOptions)).toString());
        emailHeading.setTextSize(textSize);
        emailHeading.setBackgroundResource(R.drawable.curved_border_box_opaque);
        if(darkMode){
            emailHeading.setTextColor(Color.rgb(220, 220, 220));
        } else {
            emailHeading.setTextColor(Color.rgb(54, 54, 54));
        }
        emailHeading.setTypeface(null, Typeface.BOLD);

        bccRow = new LinearLayout(this);
        bccRow.setOrientation(LinearLayout.HORIZONTAL);
        bccCheckBox = new android.widget.CheckBox(this);

        // The choice is saved right away with commit, so it survives leaving the screen without
        // sending.
        bccCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                bccEnabled = isChecked;
                prefsEditor.putBoolean("bccEnabled", bccEnabled);
                prefsEditor.commit();
            }
        });

        TextView bccLabel = new TextView(this);
        bccLabel.setTextSize(16);
        if(darkMode){
            bccLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            bccLabel.setTextColor(Color.rgb(60, 60, 60));
        }

        bccLabel.setText(getString(R.string.UseBCC));

        bccRow.addView(bccCheckBox);
        bccRow.addView(bccLabel);
        // This runs after the listener is attached, so loading a saved true value also fires the
        // listener and commits it again.
        bccCheckBox.setChecked(bccEnabled);

        separatorRow = new LinearLayout(this);
        separatorRow.setOrientation(LinearLayout.HORIZONTAL);
        separatorRow.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        separatorButton = new TextView(this);
        // The button's text is the current separator character with spaces around it, so the
        // choice is visible at a glance.
        separatorButton.setText(app.util.TextBuilders.newBuilderWith("  ").append(emailSeparator).append(" ").toString());
        separatorButton.setTextSize(20);
        if(darkMode){
            separatorButton.setBackgroundColor(getColor(R.color.ToolBarColorDark));
        } else {
            separatorButton.setBackgroundColor(getColor(R.color.ToolBarColor));
        }
        separatorButton.setTextColor(Color.WHITE);

        separatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] separatorOptions = new String[2];
                separatorOptions[0] = getString(R.string.UseComma);
                separatorOptions[1] = getString(R.string.UseSemicolon);

                AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
                // Set the dialog title
                builder.setTitle(getString(R.string.SelectOption));

                // A plain item list, not a choice list: one tap picks comma or semicolon and
                // closes the dialog.
                builder.setItems(separatorOptions, new SeparatorChoiceListener(BulkMessaging.this));
                builder.show();
            }
        });

        separatorLabel = new TextView(this);
        separatorLabel.setText(getString(R.string.EmailSeparator));
        separatorLabel.setPadding(smallPadding, 0, 0, 0);
        if(darkMode){
            separatorLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            separatorLabel.setTextColor(Color.rgb(60, 60, 60));
        }
        separatorLabel.setTextSize(16);

        separatorRow.addView(separatorButton);
        separatorRow.addView(separatorLabel);



        recipientOptionsLayout = new LinearLayout(this);
        recipientOptionsLayout.setOrientation(LinearLayout.VERTICAL);
        recipientOptionsLayout.setPadding(smallPadding * 3, 0, 0, 0);
        recipientOptionsLayout.addView(bccRow);
        recipientOptionsLayout.addView(separatorRow);


        LinearLayout helpLayout = new LinearLayout(this);
        helpLayout.setOrientation(LinearLayout.VERTICAL);
        helpLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Headings and their rows are added top to bottom in the order shown on screen. The BCC
        // and separator rows sit inside helpLayout below the email heading, and everything scrolls
        // inside outerScrollView.
        recipientsLayout.addView(recipientsHeading);
        recipientsLayout.addView(recipientsRow);
        recipientsLayout.addView(classesHeading);
        recipientsLayout.addView(classesRow);
        recipientsLayout.addView(emailHeading);
        helpLayout.addView(recipientOptionsLayout);
        recipientsLayout.addView(helpLayout);
        outerScrollView.addView(recipientsLayout);
        centralLayout.addView(outerScrollView);
        parentLinearLayout.addView(centralLayout);



        setContentView(parentLinearLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bulk_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id){
            // Sending goes ahead only when at least one class and at least one recipient group are
            // ticked. Otherwise a single alert names what is missing, or both.
            case R.id.SendMessage:
                noClassSelected = true;
                // Only the first classCount flags are checked, so a tick left on a class beyond
                // the visible count does not count.
                for(int i = 0; i < classCount; i++){
                    if(classChecked[i]){
                        noClassSelected = false;
                    }
                }
                noRecipientSelected = true;
                for(int i = 0; i < 3; i++){
                    if(recipientChecked[i]){
                        noRecipientSelected = false;
                    }
                }
                if(noClassSelected || noRecipientSelected){
                    if(noClassSelected && !noRecipientSelected){
                        showAlert(getString(R.string.Alert), getString(R.string.Select1Class));
                    } else if(!noClassSelected && noRecipientSelected){
                        showAlert(getString(R.string.Alert), getString(R.string.PleaseSelectRecipient));
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.Select1Class) + "\n\n" + getString(R.string.PleaseSelectRecipient));
                    }
                } else {
                    // The list is rebuilt on every send, so pressing Send twice never doubles the
                    // addresses.
                    emailCount = 0;
                    emailList = "";
                    // Rosters and profiles are read only when students or parents are wanted;
                    // advisors come from a separate preference below.
                    if(sendToStudents || sendToParents){
                        for(int i = 0; i < classCount; i++){
                            if(classChecked[i]){
                                // The roster key is built from the term, the year and the class
                                // index, so each class in each term has its own roster.
                                int daysNameCode = app.util.TextBuilders.scaleAddInt(currentTerm, 100, currentYear * 10000, i);
                                String[] classStudentPrefString = app.util.TextBuilders.getSplitString("classStudentNames", daysNameCode, prefs, " , ", ",");
                                // After two leading entries, each student takes four fields. A
                                // split of length 10 gives (10 - 2) / 4 = 2 students, with student
                                // 0 at indices 1 to 4 and student 1 at 5 to 8.
                                int studentCount = (classStudentPrefString.length - 2) / 4;
                                for(int j = 0; j < studentCount; j++){
                                    // Field 4 of a student's block is the status, and only
                                    // "active" students are included. Fields 1 and 2 are added to
                                    // the profile key and field 3 is passed with it.
                                    if(classStudentPrefString[(j * 4) + 4].equals("active")) {
                                        String[] profilePrefString = app.util.TextBuilders.getSplitKeyed(
                                                app.util.TextBuilders.newBuilderWith("year").append(currentYear).append(classStudentPrefString[j * 4 + 1]).append(classStudentPrefString[j * 4 + 2]), classStudentPrefString[(j * 4) + 3],
                                                prefs,
                                                " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ",
                                                ",");
                                        if(sendToStudents){
                                            // In the split profile, index 8 holds the student's
                                            // address and indices 18 and 24 hold the two parent
                                            // addresses. Each one is added only if it passes
                                            // validateEmail.
                                            String studentEmail = profilePrefString[8];
                                            validateEmail(studentEmail);
                                            if(validEmail){
                                                // Addresses are appended as they are found, and
                                                // duplicates are not removed. A student in two
                                                // ticked classes is added twice and counted twice.
                                                emailList = emailList + studentEmail + emailSeparator;
                                                emailCount ++;
                                            }
                                        }
                                        if(sendToParents){
                                            String parentEmail1 = profilePrefString[18];
                                            validateEmail(parentEmail1);
                                            if(validEmail){
                                                emailList = emailList + parentEmail1 + emailSeparator;
                                                emailCount ++;
                                            }
                                            String parentEmail2 = profilePrefString[24];
                                            validateEmail(parentEmail2);
                                            if(validEmail){
                                                emailList = emailList + parentEmail2 + emailSeparator;
                                                emailCount ++;
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                    if(sendToAdvisors){
                        // The default " , " splits into two entries, which gives (2 - 2) / 4 = 0
                        // advisors and an empty loop. Otherwise each advisor takes four fields
                        // after the same two-entry lead, with the address at index 3 + i * 4. A
                        // length of 10 gives addresses at 3 and 7.
                        String advisorPrefString = prefs.getString("advisors", " , ");
                        String[] advisorProfilePrefString = advisorPrefString.split(",");
                        int advisorCount = (advisorProfilePrefString.length - 2) / 4;
                        for(int i = 0; i < advisorCount; i++){
                            String advisorEmail = advisorProfilePrefString[3 + i * 4];
                            validateEmail(advisorEmail);
                            if(validEmail){
                                emailList = emailList + advisorEmail + emailSeparator;
                                emailCount ++;
                            }
                        }

                    }

                    try {
                        // The collected string is split on commas into the array the email intent
                        // expects.
                        String[] emailListFinal = emailList.split(",");
                        Intent sendPictures = new Intent(Intent.ACTION_SEND);
                        // The user's own saved address goes in To, so the recipients are only in
                        // CC or BCC.
                        sendPictures.putExtra(Intent.EXTRA_EMAIL, new String[]{gmailUserName});
                        // The live checkbox state decides BCC or CC, and the toast reports the
                        // count of valid addresses found.
                        if(bccCheckBox.isChecked()){
                            sendPictures.putExtra(Intent.EXTRA_BCC, emailListFinal);
                            showToast(emailCount + " " + getString(R.string.EmailToBCC));
                        } else {
                            sendPictures.putExtra(Intent.EXTRA_CC, emailListFinal);
                            showToast(emailCount + " " + getString(R.string.EmailToCC));
                        }
                        sendPictures.setType("plain/text");
                        startActivity(sendPictures);
                    } catch (ActivityNotFoundException e) {
                        showToast("Feature not available until email account set up on device");
                    }
                }
                break;
            case R.id.Help:
                // Help works as a toggle. Showing it builds a fresh overlay and lays it over the
                // whole content with addContentView; a second press only hides it. The overlay's
                // own click handler is a separate listener that is given this activity.
                if(!helpShown) {
                    helpShown = true;
                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView helpText = new TextView(this);
                    helpOverlay = new LinearLayout(this);
                    helpOverlay.setOrientation(LinearLayout.VERTICAL);
                    helpOverlay.setPadding(padding * 6, padding, padding, padding);
                    helpOverlay.setBackgroundColor(getColor(R.color.TipScreenColor));
                    helpOverlay.setOnClickListener(new BulkMessagingCloseListener(BulkMessaging.this));
                    int largePadding = (int) (10 * scale);
                    helpText.setText(getString(R.string.BulkMessagesHelpText));
                    helpText.setTextColor(Color.WHITE);
                    // Uses the same dp breakpoints as the main layout. Wide screens get side
                    // padding of a fifth of the screen width, medium screens a tenth, and phones
                    // 10 dp with smaller text. The top padding is always 100 dp, pushing the text
                    // below the toolbar area.
                    if(screenWidthDp > 1000){
                        helpText.setTextSize(16);
                        helpText.setPadding(screenWidth / 5, largePadding * 10, screenWidth / 5, largePadding);
                    } else if(screenWidthDp > 720){
                        helpText.setTextSize(16);
                        helpText.setPadding(screenWidth / 10, largePadding * 10, screenWidth / 10, largePadding);
                    } else {
                        helpText.setTextSize(14);
                        helpText.setPadding(largePadding, largePadding * 10, largePadding, largePadding);
                    }
                    helpOverlay.addView(helpText);
                    this.addContentView(helpOverlay, contentParams);
                } else {
                    helpShown = false;
                    helpOverlay.setVisibility(View.GONE);
                }
                break;

            case android.R.id.home:
                // The toolbar's up arrow closes this screen and returns to the one that opened it.
                this.finish();
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown. Both icons are tinted white in dark mode and dark gray
        // otherwise, to match the toolbar.
        final MenuItem checkItem = menu.findItem(R.id.SendMessage);
        final MenuItem helpItem = menu.findItem(R.id.Help);

        if(darkMode) {
            checkItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            helpItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            checkItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            helpItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
