/*
 * Shows one student's contact record as a set of cards built entirely in code: the student's own
 * details, dates and custom fields, and two parent contacts. Tapping a card starts the platform
 * dialer, the SMS app, the email chooser, a map search or a WhatsApp chat. onCreate reads the
 * launch extras, creates every view once and calls buildContactRows. loadStudentData splits the
 * comma-separated record stored in SharedPreferences into fields and writes them into the text
 * views. loadPhoto then draws the avatar and re-attaches only the rows whose data is non-empty,
 * and updateContactStates greys out action buttons whose data is empty. Every refresh path
 * (onResume, restore, the edit result, the roster popup) reruns these steps in that order, because
 * the later steps read the fields the earlier ones set.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.ui.listeners.HideBannerListener;
import app.ui.listeners.StudentTabletDialogListener;
import app.ui.listeners.ViewStudentTabletActionListener;
import app.ui.listeners.ViewStudentTabletNoOpClickListener;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every view field below is created in onCreate or buildContactRows and stays null until then, so
 * loadStudentData, loadPhoto and updateContactStates may only run after both.
 */
public class ViewStudentTablet extends AppCompatActivity
{
    // Declare UI elements
    public ScrollView mainScroll;
    /**
     * Wraps contentRow only when screenWidthDp is 800 or less; on wider screens contentRow goes
     * straight into rootColumn, and only mainScroll, which holds the card column, scrolls.
     */
    public ScrollView outerScroll;
    /**
     * Created on the first Help tap and added on top of the content with addContentView; helpShown
     * stops a second overlay from being stacked over it.
     */
    public LinearLayout helpOverlay;
    public TextView emailText;
    public TextView phoneText;
    public TextView idText;
    public TextView dobLabel;
    public TextView dobText;
    public TextView advisorLabel;
    public TextView advisorText;
    public TextView customLabel1;
    public TextView customLabel2;
    public TextView customValue1;
    public TextView customValue2;
    public TextView addressText;
    public TextView nameText;
    public TextView initialsText;
    public ImageView photoImage;
    /**
     * Holds photoImage and initialsText in the same photoSize square, so the initials draw over
     * the grey placeholder circle when no photo file is found.
     */
    public FrameLayout photoFrame;
    public LinearLayout photoContainer;
    /**
     * Name and ID block under the photo; it is clickable, and opens the roster popup, only when
     * mode is "view".
     */
    public LinearLayout studentCard;
    public LinearLayout rootColumn;
    public LinearLayout mainColumn;
    public LinearLayout contentRow;
    public LinearLayout contentColumn;
    /**
     * Card that holds the birth date, the two custom values and the advisor; it is attached only
     * when at least one of those four fields is non-empty.
     */
    public LinearLayout datesCard;
    public LinearLayout studentContactCard;
    public LinearLayout parent1Card;
    public LinearLayout parent2Card;
    /**
     * These rows are built once in onCreate and re-added by loadPhoto on each refresh, and only
     * when the field they show is non-empty.
     */
    public LinearLayout studentPhoneRow;
    public LinearLayout studentEmailRow;
    public LinearLayout studentMapRow;
    public LinearLayout parent1NameRow;
    public LinearLayout parent1PhoneRow;
    public LinearLayout parent1AltPhoneRow;
    public LinearLayout parent1EmailRow;
    public LinearLayout parent2NameRow;
    public LinearLayout parent2PhoneRow;
    public LinearLayout parent2AltPhoneRow;
    public LinearLayout parent2EmailRow;
    public TextView parent1NameLabel;
    public TextView parent1Phone1;
    public TextView parent1Phone2;
    public TextView parent1EmailText;
    public TextView parent2NameLabel;
    public TextView parent2Phone1;
    public TextView parent2Phone2;
    public TextView parent2EmailText;
    /**
     * Spacer text views, each holding a single space, placed between the cards; each spacer is a
     * separate instance because a view can have only one parent.
     */
    public TextView blankLineA;
    public TextView blankLineB;
    public TextView blankLineC;
    public TextView blankLineD;
    public TextView blankLineE;

    /**
     * Horizontal row of the student's Call, Text, Email and Address buttons, built in
     * buildContactRows and placed at the top of studentContactCard.
     */
    public LinearLayout infoColumn;
    public LinearLayout studentCallButton;
    public ImageView studentCallIcon;
    public TextView studentCallLabel;
    public LinearLayout studentTextButton;
    public ImageView studentTextIcon;
    public TextView studentTextLabel;
    public LinearLayout studentEmailButton;
    public ImageView studentEmailIcon;
    public TextView studentEmailLabel;
    public LinearLayout studentMapButton;
    public ImageView studentMapIcon;
    public TextView studentMapLabel;

    /**
     * Parent 1's Call, Text and Email buttons; the parent rows have no map button, unlike the
     * student row.
     */
    public LinearLayout parent1Contacts;
    public LinearLayout parent1CallButton;
    public ImageView parent1CallIcon;
    public TextView parent1CallLabel;
    public LinearLayout parent1TextButton;
    public ImageView parent1TextIcon;
    public TextView parent1TextLabel;
    public LinearLayout parent1EmailButton;
    public ImageView parent1EmailIcon;
    public TextView parent1EmailLabel;

    public LinearLayout parent2Contacts;
    public LinearLayout parent2CallButton;
    public ImageView parent2CallIcon;
    public TextView parent2CallLabel;
    public LinearLayout parent2TextButton;
    public ImageView parent2TextIcon;
    public TextView parent2TextLabel;
    public LinearLayout parent2EmailButton;
    public ImageView parent2EmailIcon;
    public TextView parent2EmailLabel;

    /**
     * The five roster arrays are parallel and indexed by position in the class list;
     * loadClassStudents fills them, and the popup's menu item ids are these indices.
     */
    public String[] studentFirstNames;
    public String[] studentLastNames;
    public String[] studentCodes;
    public String[] studentExtras;
    /**
     * Each key is first name, last name and code joined with no separator; choosing a student
     * copies it into studentString, which then names that student's stored record.
     */
    public String[] studentKeys;
    /**
     * Fixes the capacity of the roster arrays allocated in the constructor.
     */
    public int maxStudents;
    /**
     * Number of roster entries filled by loadClassStudents; it stays 0 outside "view" mode, so the
     * popup has no items then.
     */
    public int studentCount = 0;
    /**
     * Roster index of the shown student, taken from the launch extra "i" or from the chosen popup
     * item, and kept across activity recreation through the saved bundle.
     */
    public int selectedStudent;
    public boolean helpShown;

    // Declare variables
    public String studentString;
    /**
     * The whole comma-separated record last read by loadStudentData, before splitting.
     */
    public String rawData;
    public String firstName;
    public String lastName;
    public String studentId;
    public String studentPhone;
    public String studentEmail;
    public String studentAddress;
    public String advisor;
    public String parent1Name;
    public String parent1Phone;
    public String parent1AltPhone;
    public String parent1Email;
    public String parent2Name;
    public String parent2Phone;
    public String parent2AltPhone;
    public String parent2Email;
    /**
     * Optional fields 27 and 28 of the record; loadStudentData sets them to "" when the split
     * record is too short to contain them.
     */
    public String customValueA;
    public String customValueB;
    /**
     * Stored as yyyy-MM-dd and shown reformatted; an empty or unparsable value leaves the date
     * text blank.
     */
    public String birthDate;
    public String className;

    /**
     * Only "ltablet" and "mtablet" leave rotation free; onCreate locks any other value to
     * portrait, and the value must be non-null because equals is called on it.
     */
    public String deviceType;
    /**
     * "view" turns on the roster popup and the reading of term, class and class name from the
     * extras; onCreate replaces the "" default with the extra, which must then be non-null.
     */
    public String mode = "";

    /**
     * Pixels per density-independent pixel, passed in by the caller; every size below written as N
     * * scale is N dp converted to pixels.
     */
    public float scale;

    /**
     * Base spacing of 5 dp in pixels; most margins in the layout are small multiples of it.
     */
    public int padding;
    /**
     * Side of the square photo in pixels: 120 dp below 900 dp of screen width, 150 dp from there
     * up; photoHeight copies it and sets the fade range of ScrollChangeListener.
     */
    public int photoSize;
    public int photoHeight;
    /**
     * Read from the extras only in "view" mode; together with currentYear and currentTerm it
     * builds the roster key in loadClassStudents.
     */
    public int currentClass;

    public SharedPreferences prefs;

    /**
     * Base text size, 13, set in onCreate; the labels add 2, 4 or 10 to it for their own sizes.
     */
    public int textSizeBase;
    public int screenWidth;
    /**
     * Screen width in dp; the layout branches on it at 450, 500, 600, 720, 800 and 900.
     */
    public int screenWidthDp;
    public int currentTerm;
    public int currentYear;
    /**
     * Mid-grey tint multiplied onto the static phone, email and map icons in the detail rows.
     */
    public int iconTint = Color.rgb(120, 120, 120);
    /**
     * Set in onCreate by a package lookup; when true, the call and text taps open a popup offering
     * WhatsApp instead of acting directly.
     */
    public boolean hasWhatsApp = false;
    public boolean hasGoogleVoice = false;
    public boolean darkMode = false;

    /**
     * Headings for the two custom fields, filled in onStart from entries 1 and 2 of a
     * comma-separated preference.
     */
    public String[] customTitles = new String[2];

    /**
     * Allocates the roster arrays once, so loadClassStudents can write into them without
     * allocating; it expects a class of at most maxStudents students.
     */
    public ViewStudentTablet() {
        this.maxStudents = 200;
        this.studentFirstNames = new String[this.maxStudents];
        this.studentLastNames = new String[this.maxStudents];
        this.studentCodes = new String[this.maxStudents];
        this.studentExtras = new String[this.maxStudents];
        this.studentKeys = new String[this.maxStudents];
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; when no
     * installed app handles the intent, the catch shows an alert whose Dismiss button is handled
     * by StudentTabletDialogListener.
     */
    public static void dialNumber(final ViewStudentTablet viewStudentTablet, final String phoneNumber) {
        try {
            final Intent intent = new Intent("android.intent.action.DIAL");
            // The number is sent as given: showPhoneOptions passes it digits only, showPhoneChoice
            // passes the stored text unchanged.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            viewStudentTablet.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            final String string = viewStudentTablet.getString(R.string.Alert);
            final String string2 = viewStudentTablet.getString(R.string.NoPhoneAvailable);
            final AlertDialog.Builder builder = new AlertDialog.Builder(viewStudentTablet);
            builder.setTitle(string);
            builder.setMessage(string2);
            builder.setPositiveButton(viewStudentTablet.getString(R.string.Dismiss), new StudentTabletDialogListener(viewStudentTablet));
            builder.show();
        }
    }

    /**
     * s is the display name, used only in the chooser title, and s2 is the single recipient
     * address; for a student named Sam Doe the title reads EmailHeader, "Sam Doe" and WithText
     * joined by spaces.
     */
    public static void emailStudent(final ViewStudentTablet viewStudentTablet, final String s, final String s2) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[] { s2 });
        intent.setType("text/html");
        viewStudentTablet.startActivity(Intent.createChooser(intent, viewStudentTablet.getString(R.string.EmailHeader) + " " + s + " " + viewStudentTablet.getString(R.string.WithText)));
    }


    /**
     * Builds the three action-button rows (student, parent 1, parent 2) and their click handlers.
     * It reads scale and padding, so it must run after onCreate has set them, and before loadPhoto
     * and updateContactStates, which attach and tint these rows.
     */
    public void buildContactRows() {
        // Every button is 80 by 40 dp; at scale 2.0 that is 160 by 80 pixels.
        int buttonWidth = (int)(80.0f * this.scale);
        int buttonHeight = (int)(40.0f * this.scale);
        this.infoColumn = new LinearLayout(this);
        // Orientation 0 is horizontal, and gravity 17 centres the buttons in the row.
        this.infoColumn.setOrientation(0);
        this.infoColumn.setPadding(this.padding, this.padding, this.padding, this.padding * 2);
        this.infoColumn.setGravity(17);
        this.studentCallButton = new LinearLayout(this);
        // Orientation 1 stacks the icon above its label inside each button.
        this.studentCallButton.setOrientation(1);
        this.studentCallButton.setGravity(17);
        this.studentCallButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        // The handler reads studentPhone when tapped, not when built, so it always uses the
        // currently loaded student.
        this.studentCallButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    // All non-digits are removed before use, so "(555) 012-3456" becomes
                    // "5550123456".
                    showPhoneOptions(v, studentPhone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = studentPhone.replaceAll("[\\D]","");
                    // Without WhatsApp, the tap goes straight to a yes/no dialog titled with the
                    // student's full name.
                    confirmCall(firstName + " " + lastName, phoneNum);
                }
            }});

        this.studentCallIcon = new ImageView(this);
        this.studentCallIcon.setImageResource(R.drawable.vector_phone);
        this.studentCallLabel = new TextView(this);
        this.studentCallLabel.setText(this.getString(R.string.Call));
        this.studentCallLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.studentCallLabel.setTextSize(1, 13.0f);
        this.studentCallLabel.setGravity(17);
        this.studentCallButton.addView(this.studentCallIcon);
        this.studentCallButton.addView(this.studentCallLabel);

        this.studentTextButton = new LinearLayout(this);
        this.studentTextButton.setOrientation(1);
        this.studentTextButton.setGravity(17);
        this.studentTextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        // Unlike the call handler, the text handler passes studentPhone with its formatting left
        // in.
        this.studentTextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(studentTextButton, studentPhone);
                } else {
                    // The default SMS app's package is looked up on each tap, so a change of
                    // default app takes effect without restarting the screen.
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", studentPhone);
                    sendIntent.setType("text/plain");
                    // When no default SMS package is known, the intent is left untargeted and the
                    // system picks among the apps that accept ACTION_SEND with text/plain.
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        this.studentTextIcon = new ImageView(this);
        this.studentTextIcon.setImageResource(R.drawable.vector_messaging);
        this.studentTextLabel = new TextView(this);
        this.studentTextLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.studentTextLabel.setText(this.getString(R.string.Text));
        this.studentTextLabel.setTextSize(1, 13.0f);
        this.studentTextLabel.setGravity(17);
        this.studentTextButton.addView(this.studentTextIcon);
        this.studentTextButton.addView(this.studentTextLabel);

        this.studentEmailButton = new LinearLayout(this);
        this.studentEmailButton.setOrientation(1);
        this.studentEmailButton.setGravity(17);
        this.studentEmailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        // Email uses the chooser on every tap, whether WhatsApp is present or not.
        this.studentEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, firstName + " " + lastName, studentEmail);
            }});

        this.studentEmailIcon = new ImageView(this);
        this.studentEmailIcon.setImageResource(R.drawable.vector_email);
        this.studentEmailLabel = new TextView(this);
        this.studentEmailLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.studentEmailLabel.setText(this.getString(R.string.Email));
        this.studentEmailLabel.setTextSize(1, 13.0f);
        this.studentEmailLabel.setGravity(17);
        this.studentEmailButton.addView(this.studentEmailIcon);
        this.studentEmailButton.addView(this.studentEmailLabel);

        this.studentMapButton = new LinearLayout(this);
        this.studentMapButton.setOrientation(1);
        this.studentMapButton.setGravity(17);
        this.studentMapButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        // A "geo:0,0?q=" URI asks a map app to search for the address text rather than to show
        // coordinates.
        this.studentMapButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // The address is appended without URI encoding, so any commas restored from
                    // "!*" in loadStudentData stay in the query.
                    final Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("geo:0,0?q=" + studentAddress));
                    startActivity(intent);
                }
                catch (Exception ex) {
                }
            }

        });
        this.studentMapIcon = new ImageView(this);
        this.studentMapIcon.setImageResource(R.drawable.vector_gps_place);
        this.studentMapLabel = new TextView(this);
        this.studentMapLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.studentMapLabel.setText(this.getString(R.string.Address));
        this.studentMapLabel.setTextSize(1, 13.0f);
        this.studentMapLabel.setGravity(17);
        this.studentMapButton.addView(this.studentMapIcon);
        this.studentMapButton.addView(this.studentMapLabel);
        // Order of addView calls sets the left-to-right order: Call, Text, Email, Address.
        this.infoColumn.addView(this.studentCallButton);
        this.infoColumn.addView(this.studentTextButton);
        this.infoColumn.addView(this.studentEmailButton);
        this.infoColumn.addView(this.studentMapButton);

        // Same layout as the student row, minus the map button.
        this.parent1Contacts = new LinearLayout(this);
        this.parent1Contacts.setOrientation(0);
        this.parent1Contacts.setPadding(this.padding, this.padding, this.padding, this.padding * 2);
        this.parent1Contacts.setGravity(17);
        this.parent1CallButton = new LinearLayout(this);
        this.parent1CallButton.setOrientation(1);
        this.parent1CallButton.setGravity(17);
        this.parent1CallButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        // Both numbers present leads to the choice dialog for parent 1 (choice 0); otherwise the
        // non-empty number is used. The last branch relies on updateContactStates having disabled
        // this button when both numbers are empty.
        this.parent1CallButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The fields are compared with equals(""), so they must be non-null;
                // loadStudentData always sets them from the split record.
                if (!parent1Phone.equals("") && !parent1AltPhone.equals("")) {
                    showPhoneChoice(0);
                } else if (!parent1Phone.equals("")) {
                    if (hasWhatsApp) {
                        showPhoneOptions(v, parent1Phone.replaceAll("[\\D]",""));
                    } else {
                        String phoneNum = parent1Phone.replaceAll("[\\D]","");
                        confirmCall(parent1Name, phoneNum);
                    }
                } else {
                    if (hasWhatsApp) {
                        showPhoneOptions(v, parent1AltPhone.replaceAll("[\\D]",""));
                    } else {
                        String phoneNum = parent1AltPhone.replaceAll("[\\D]","");
                        confirmCall(parent1Name, phoneNum);
                    }
                }
            }});

        this.parent1CallIcon = new ImageView(this);
        this.parent1CallIcon.setImageResource(R.drawable.vector_phone);
        this.parent1CallLabel = new TextView(this);
        this.parent1CallLabel.setText(this.getString(R.string.Call));
        this.parent1CallLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent1CallLabel.setTextSize(1, 13.0f);
        this.parent1CallLabel.setGravity(17);
        this.parent1CallButton.addView(this.parent1CallIcon);
        this.parent1CallButton.addView(this.parent1CallLabel);

        this.parent1TextButton = new LinearLayout(this);
        this.parent1TextButton.setOrientation(1);
        this.parent1TextButton.setGravity(17);
        this.parent1TextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        // Texting always goes to the primary number parent1Phone, even when only the alternate one
        // is filled in.
        this.parent1TextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(parent1TextButton, parent1Phone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        this.parent1TextIcon = new ImageView(this);
        this.parent1TextIcon.setImageResource(R.drawable.vector_messaging);
        this.parent1TextLabel = new TextView(this);
        this.parent1TextLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent1TextLabel.setText(this.getString(R.string.Text));
        this.parent1TextLabel.setTextSize(1, 13.0f);
        this.parent1TextLabel.setGravity(17);
        this.parent1TextButton.addView(this.parent1TextIcon);
        this.parent1TextButton.addView(this.parent1TextLabel);

        this.parent1EmailButton = new LinearLayout(this);
        this.parent1EmailButton.setOrientation(1);
        this.parent1EmailButton.setGravity(17);
        this.parent1EmailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        this.parent1EmailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, parent1Name, parent1Email);
            }});

        this.parent1EmailIcon = new ImageView(this);
        this.parent1EmailIcon.setImageResource(R.drawable.vector_email);
        this.parent1EmailLabel = new TextView(this);
        this.parent1EmailLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent1EmailLabel.setText(this.getString(R.string.Email));
        this.parent1EmailLabel.setTextSize(1, 13.0f);
        this.parent1EmailLabel.setGravity(17);
        this.parent1EmailButton.addView(this.parent1EmailIcon);
        this.parent1EmailButton.addView(this.parent1EmailLabel);

        // Parent rows hold three buttons in the order Call, Text, Email.
        this.parent1Contacts.addView(this.parent1CallButton);
        this.parent1Contacts.addView(this.parent1TextButton);
        this.parent1Contacts.addView(this.parent1EmailButton);

        // Mirrors parent 1's row field for field, reading the parent2 values instead.
        this.parent2Contacts = new LinearLayout(this);
        this.parent2Contacts.setOrientation(0);
        this.parent2Contacts.setPadding(this.padding, this.padding, this.padding, this.padding * 2);
        this.parent2Contacts.setGravity(17);
        this.parent2CallButton  = new LinearLayout(this);
        this.parent2CallButton.setOrientation(1);
        this.parent2CallButton.setGravity(17);
        this.parent2CallButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        // Same selection as parent 1, but passes choice 1 so showPhoneChoice lists parent 2's
        // numbers.
        this.parent2CallButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!parent2Phone.equals("") && !parent2AltPhone.equals("")) {
                    showPhoneChoice(1);
                } else if (!parent2Phone.equals("")) {
                    if (hasWhatsApp) {
                        showPhoneOptions(v, parent2Phone.replaceAll("[\\D]",""));
                    } else {
                        String phoneNum = parent2Phone.replaceAll("[\\D]","");
                        confirmCall(parent2Name, phoneNum);
                    }
                } else {
                    if (hasWhatsApp) {
                        showPhoneOptions(v, parent2AltPhone.replaceAll("[\\D]",""));
                    } else {
                        String phoneNum = parent2AltPhone.replaceAll("[\\D]","");
                        confirmCall(parent2Name, phoneNum);
                    }
                }
            }});
        this.parent2CallIcon =  new ImageView(this);
        this.parent2CallIcon.setImageResource(R.drawable.vector_phone);
        this.parent2CallLabel = new TextView(this);
        this.parent2CallLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent2CallLabel.setText(this.getString(R.string.Call));
        this.parent2CallLabel.setTextSize(1, 13.0f);
        this.parent2CallLabel.setGravity(17);
        this.parent2CallButton.addView(this.parent2CallIcon);
        this.parent2CallButton.addView(this.parent2CallLabel);
        this.parent2TextButton = new LinearLayout(this);
        this.parent2TextButton.setOrientation(1);
        this.parent2TextButton.setGravity(17);
        this.parent2TextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        this.parent2TextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(parent2TextButton, parent2Phone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});
        this.parent2TextIcon  = new ImageView(this);
        this.parent2TextIcon.setImageResource(R.drawable.vector_messaging);
        this.parent2TextLabel  = new TextView(this);
        this.parent2TextLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent2TextLabel.setText(this.getString(R.string.Text));
        this.parent2TextLabel.setTextSize(1, 13.0f);
        this.parent2TextLabel.setGravity(17);
        this.parent2TextButton.addView(this.parent2TextIcon);
        this.parent2TextButton.addView(this.parent2TextLabel);
        this.parent2EmailButton = new LinearLayout(this);
        this.parent2EmailButton.setOrientation(1);
        this.parent2EmailButton.setGravity(17);
        this.parent2EmailButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
        // The name passed here appears only in the email chooser title.
        this.parent2EmailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, parent2Name, parent2Email);
            }});
        this.parent2EmailIcon  = new ImageView(this);
        this.parent2EmailIcon.setImageResource(R.drawable.vector_email);
        this.parent2EmailLabel  = new TextView(this);
        this.parent2EmailLabel.setTypeface(Typeface.create("sans-serif-medium", 0));
        this.parent2EmailLabel.setText(this.getString(R.string.Email));
        this.parent2EmailLabel.setTextSize(1, 13.0f);
        this.parent2EmailLabel.setGravity(17);
        this.parent2EmailButton.addView(this.parent2EmailIcon);
        this.parent2EmailButton.addView(this.parent2EmailLabel);
        this.parent2Contacts.addView(this.parent2CallButton);
        this.parent2Contacts.addView(this.parent2TextButton);
        this.parent2Contacts.addView(this.parent2EmailButton);
    }

    /**
     * Shows a cancellable dialog titled Call plus the name; OK hands the digit-only number to
     * ViewStudentTabletActionListener, and Cancel goes to the no-op listener.
     */
    public void confirmCall(String callName,String phoneNum) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.Call) + " " + callName)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.OK),new ViewStudentTabletActionListener(this, phoneNum))
                .setNegativeButton(getString(R.string.Cancel), new ViewStudentTabletNoOpClickListener(this));
        AlertDialog alert11 = alert.create();
        alert11.show();

    }

    /**
     * Popup anchored to the tapped view with two items whose ids match their array index: 0 opens
     * the dialer, 1 opens a WhatsApp chat.
     */
    public void showPhoneOptions(final View view, final String phone) {

        PopupMenu popup = new PopupMenu(this, view);
        String[] menuItems = new String[2];
        menuItems[0] = this.getString(R.string.Phone);
        menuItems[1] = this.getString(R.string.WhatsApp);

        // Adds item ids 0 and 1 in the same order as the menuItems array, so the ids tested below
        // line up with these labels.
        for (int i=0; i<2; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Dials the number as it was passed in, which every caller has already reduced
                    // to digits.
                    dialNumber(ViewStudentTablet.this, phone);
                }
                if (item.getItemId() == 1) {
                    // The locale's country is only used when no "whatsAppCode" preference is set.
                    String country = getResources().getConfiguration().locale.getCountry();
                    // Targets WhatsApp's conversation activity directly, so the chooser is
                    // skipped; the number travels in the "jid" extra.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setComponent(new ComponentName("com.whatsapp",
                            "com.whatsapp.Conversation"));
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setType("text/plain");
                    String phoneNum = phone.replaceAll("[\\D]","");

                    // Only one leading zero is removed: "0612345678" becomes "612345678", while
                    // "00612" becomes "0612".
                    if (phoneNum.startsWith("0")) {
                        phoneNum = phoneNum.substring(1);
                    }
                    String userCode = prefs.getString("whatsAppCode","");
                    if(userCode.equals("")) {
                        userCode = getCountryCode(country);
                    }
                    sendIntent.putExtra("jid", userCode + phoneNum + "@s.whatsapp.net"); //phone number without "+" prefix

                    startActivity(sendIntent);
                }
                // Returning true marks the item click as handled.
                return true;
            }
        });
        popup.show();
    }

    // Maps an ISO country code to its dialing code
    public String getCountryCode(String country)
    {
        // Flat table of alternating keys and values: an even index holds the country key and the
        // next index holds its value, so the array must keep an even length or the loop below
        // reads past its end.
        String[] isoCountryCodes =  new String[]
                { "AF", "93", "AE", "971", "AL", "355", "AN", "599",
                        "AS", "1", "AD", "376", "AO", "244", "AI", "1",
                        "AG", "1", "AR", "54", "AM", "374", "AW", "297",
                        "AU", "61", "AT", "43", "AZ", "994", "BS", "1",
                        "BH", "973", "BF", "226", "BI", "257", "BD", "880",
                        "BB", "1", "BY", "375", "BE", "32", "BZ", "501",
                        "BJ", "229", "BM", "1", "BT", "975", "BA", "387",
                        "BW", "267", "BR", "55", "BG", "359", "BO", "591",
                        "BL", "590", "BN", "673", "CC", "61", "CD", "243",
                        "CI", "225", "KH", "855", "CM", "237", "CA", "1",
                        "CV", "238", "KY", "345", "CF", "236", "CH", "41",
                        "CL", "56", "CN", "86", "CX", "61", "CO", "57", "KM", "269",
                        "CG", "242", "CK", "682", "CR", "506", "CU", "53", "CY", "537",
                        "CZ", "420", "DE", "49", "DK", "45", "DJ", "253", "DM", "1",
                        "DO", "1", "DZ", "213", "EC", "593", "EG", "20", "ER", "291",
                        "EE", "372", "ES", "34", "ET", "251", "FM", "691", "FK", "500",
                        "FO", "298", "FJ", "679", "FI", "358", "FR", "33", "GB", "44",
                        "GF", "594", "GA", "241", "GS", "500", "GM", "220", "GE", "995",
                        "GH", "233", "GI", "350", "GQ", "240", "GR", "30", "GG", "44",
                        "GL", "299", "GD", "1", "GP", "590", "GU", "1", "GT", "502",
                        "GN", "224", "GW", "245", "GY", "595", "HT", "509", "HR", "385",
                        "HN", "504", "HU", "36", "HK", "852", "IR", "98", "IM", "44",
                        "IL", "972", "IO", "246", "IS", "354", "IN", "91", "ID", "62",
                        "IQ", "964", "IE", "353", "IT", "39", "JM", "1", "JP", "81", "JO", "962",
                        "JE", "44", "KP", "850", "KR", "82", "KZ", "77", "KE", "254",
                        "KI", "686", "KW", "965", "KG", "996", "KN", "1", "LC", "1",
                        "LV", "371", "LB", "961", "LK", "94", "LS", "266", "LR", "231",
                        "LI", "423", "LT", "370", "LU", "352", "LA", "856", "LY", "218",
                        "MO", "853", "MK", "389", "MG", "261", "MW", "265", "MY", "60",
                        "MV", "960", "ML", "223", "MT", "356", "MH", "692", "MQ", "596",
                        "MR", "222", "MU", "230", "MX", "52", "MC", "377", "MN", "976",
                        "ME", "382", "MP", "1", "MS", "1", "MA", "212", "MM", "95",
                        "MF", "590", "MD", "373", "MZ", "258", "NA", "264", "NR", "674",
                        "NP", "977", "NL", "31", "NC", "687", "NZ", "64", "NI", "505",
                        "NE", "227", "NG", "234", "NU", "683", "NF", "672", "NO", "47",
                        "OM", "968", "PK", "92", "PM", "508", "PW", "680", "PF", "689",
                        "PA", "507", "PG", "675", "PY", "595", "PE", "51", "PH", "63",
                        "PL", "48", "PN", "872","PT", "351", "PR", "1", "PS", "970",
                        "QA", "974", "RO", "40", "RE", "262", "RS", "381", "RU", "7",
                        "RW", "250", "SM", "378", "SA", "966", "SN", "221", "SC", "248",
                        "SL", "232", "SG", "65", "SK", "421", "SI", "386", "SB", "677",
                        "SH", "290", "SD", "249", "SR", "597", "SZ", "268", "SE", "46",
                        "SV", "503", "ST", "239", "SO", "252", "SJ", "47", "SY", "963",
                        "TW", "886", "TZ", "255", "TL", "670", "TD", "235", "TJ", "992",
                        "TH", "66", "TG", "228", "TK", "690", "TO", "676", "TT", "1",
                        "TN", "216", "TR", "90", "TM", "993", "TC", "1", "TV", "688",
                        "UG", "256", "UA", "380", "US", "1", "UY", "598", "UZ", "998",
                        "VA", "379", "VE", "58", "VN", "84", "VG", "1", "VI", "1",
                        "VC", "1","VU", "678", "WS", "685", "WF", "681", "YE", "967",
                        "YT", "262", "ZA", "27" , "ZM", "260", "ZW", "263"};

        // The map is rebuilt on every call; a key listed twice would keep the later value.
        HashMap<String, String> countryMap = new HashMap<String, String>();

        // Steps two entries at a time, pairing entry i with entry i+1.
        for (int i = 0; i < isoCountryCodes.length; i=i+2) {
            countryMap.put(isoCountryCodes[i], isoCountryCodes[i+1]);
        }

        // HashMap.get returns null for a country not in the table, and that null is then joined
        // into the jid string by the callers.
        return countryMap.get(country);
    }

    /**
     * Handles the return from EditStudent, which onCreate's edit button starts with request code
     * 1000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // The editor sends back the record key, which can change when the name or ID is
                // edited, so it replaces studentString before the reload.
                studentString = data.getStringExtra("studentString");
                // Same reload order as onResume: roster, record fields, then photo and layout,
                // then button states.
                loadClassStudents();
                loadStudentData();
                loadPhoto();
                updateContactStates();
                nameText.setText(firstName + " " + lastName);
                idText.setText(studentId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // prefs is opened here and used by every later load; mode 0 is private to the app.
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", 0);
        prefs.edit();

        // Makes the volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // getApplicationInfo throws NameNotFoundException when the package is absent, and that
        // exception decides the flag.
        try {
            this.getPackageManager().getApplicationInfo("com.whatsapp", 0);
            hasWhatsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasWhatsApp = false;
        }

        try {
            this.getPackageManager().getApplicationInfo("com.google.android.apps.googlevoice", 0);
            hasGoogleVoice = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasGoogleVoice = false;
        }

        // Resolves the theme's selectable-background attribute once; its resourceId gives the
        // ripple background to the clickable rows built below.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // The launching intent must carry extras, and "deviceType" and "mode" must be non-null,
        // because equals is called on both.
        Bundle extras = getIntent().getExtras();
        // The extra "i" is the roster index of the student to show first.
        selectedStudent = extras.getInt("i");
        scale = extras.getFloat("scale");
        textSizeBase = 13;

        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        studentString = extras.getString("studentString");
        mode = extras.getString("mode");

        // Outside "view" mode, currentTerm and currentClass stay 0 and className stays null, so
        // the toolbar title is empty.
        if(mode.equals("view")) {
            currentTerm = extras.getInt("currentTerm");
            currentClass = extras.getInt("currentClass");
            className = extras.getString("className");
        }

        darkMode = extras.getBoolean("darkMode");

        // The theme is chosen before any of the views below are created.
        if(darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Orientation value 1 locks portrait for every device type except the two tablet values.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            this.setRequestedOrientation(1);
        }

        // 5 dp in pixels, truncated; at scale 2.625 this gives 13 pixels.
        padding = (int)(5 * scale);

        final Point screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        // Example: a screen 1600 pixels wide at scale 2.0 is 800 dp, which falls into the middle
        // layout band below.
        screenWidthDp = (int)(screenWidth / scale);

        outerScroll = new ScrollView(this);
        mainScroll = new ScrollView(this);
        mainScroll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the scroll content to at least the viewport height.
        mainScroll.setFillViewport(true);
        mainScroll.setScrollbarFadingEnabled(true);

        // Horizontal row that holds the photo column and the card column side by side on wide
        // screens, or the single column on narrow ones.
        contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        rootColumn = new LinearLayout(this);
        rootColumn.setOrientation(1);
        if (darkMode) {
            rootColumn.setBackgroundColor(Color.rgb(0,0,0));
        } else {
            rootColumn.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // The toolbar is created in code and made the action bar before the getSupportActionBar
        // calls below.
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        // A multiply colour filter tints the back arrow white in dark mode and dark grey in light
        // mode.
        Drawable backDrawable = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.rgb(0,0,0));
            toolbar.setTitleTextColor(Color.WHITE);
            backDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Home-as-up shows the back arrow; onOptionsItemSelected finishes the activity when it is
        // tapped.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backDrawable);
        getSupportActionBar().setTitle(className);
        rootColumn.addView(toolbar);

        // In light mode the light-status-bar flag is added so the status icons draw dark on the
        // light bar; dark mode keeps the current flags and paints the bar black.
        if(!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
        }

        mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(1);
        // Gravity 49 is top plus horizontal centre, so the cards sit at the top of the column,
        // centred.
        mainColumn.setGravity(49);
        mainColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        if (screenWidthDp > 900) mainColumn.setElevation(8);

        // Card width follows the screen: above 800 dp, half the width with contentRow placed
        // directly in rootColumn; above 450 dp, 90 percent; otherwise 95 percent, with both
        // narrower cases inside outerScroll. Example: 1000 pixels at scale 2.5 is 400 dp, so the
        // cards are 950 pixels wide.
        int contentWidth;
        if (screenWidthDp > 800) {
            contentWidth = (int)(screenWidth * 0.5);
            rootColumn.addView(contentRow);
        } else if (screenWidthDp > 450) {
            contentWidth = (int)(screenWidth * 0.9);
            outerScroll.addView(contentRow);
            rootColumn.addView(outerScroll);
        } else {
            contentWidth = (int)(screenWidth * 0.95);
            outerScroll.addView(contentRow);
            rootColumn.addView(outerScroll);
        }

        // The four cards share one recipe: a rounded white drawable darkened by a multiply filter
        // in dark mode, elevation 5, and padding of 10 dp on every side.
        datesCard = new LinearLayout(this);
        datesCard.setOrientation(1);
        datesCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            datesCard.getBackground().setColorFilter(Color.rgb(30,30,30),PorterDuff.Mode.MULTIPLY);
        }
        datesCard.setLayoutParams(new LinearLayout.LayoutParams(contentWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        datesCard.setElevation(5);
        datesCard.setClipToPadding(false);
        datesCard.setPadding(padding*2,padding*2, padding*2, padding*2);

        studentContactCard = new LinearLayout(this);
        studentContactCard.setOrientation(1);
        studentContactCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            studentContactCard.getBackground().setColorFilter(Color.rgb(30,30,30),PorterDuff.Mode.MULTIPLY);
        }
        studentContactCard.setLayoutParams(new LinearLayout.LayoutParams(contentWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        studentContactCard.setElevation(5);
        studentContactCard.setClipToPadding(false);
        studentContactCard.setPadding(padding*2,padding*2, padding*2, padding*2);

        parent1Card = new LinearLayout(this);
        parent1Card.setOrientation(1);
        parent1Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            parent1Card.getBackground().setColorFilter(Color.rgb(30,30,30),PorterDuff.Mode.MULTIPLY);
        }
        parent1Card.setLayoutParams(new LinearLayout.LayoutParams(contentWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        parent1Card.setElevation(5);
        parent1Card.setClipToPadding(false);
        parent1Card.setPadding(padding*2,padding*2, padding*2, padding*2);

        parent2Card = new LinearLayout(this);
        parent2Card.setOrientation(1);
        parent2Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode) {
            parent2Card.getBackground().setColorFilter(Color.rgb(30,30,30),PorterDuff.Mode.MULTIPLY);
        }
        parent2Card.setLayoutParams(new LinearLayout.LayoutParams(contentWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        parent2Card.setElevation(5);
        parent2Card.setClipToPadding(false);
        parent2Card.setPadding(padding*2,padding*2, padding*2, padding*2);

        // Above 600 dp the card padding is replaced with 10 dp at the sides and 20 dp at top and
        // bottom.
        int cardPadding = (int)(scale * 10);

        if (screenWidthDp > 600) {
            datesCard.setPadding(cardPadding,cardPadding*2,cardPadding,cardPadding*2);
            studentContactCard.setPadding(cardPadding,cardPadding*2,cardPadding,cardPadding*2);
            parent1Card.setPadding(cardPadding,cardPadding*2,cardPadding,cardPadding*2);
            parent2Card.setPadding(cardPadding,cardPadding*2,cardPadding,cardPadding*2);
        }

        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(1);
        // Gravity 1 centres the cards horizontally in the column.
        contentColumn.setGravity(1);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Column widths for the detail rows. Below 900 dp they derive from 90 percent of the
        // screen width; from 900 dp up, from fixed fractions of it.
        int photoContainerWidth;
        int photoMarginWidth;
        int phoneColumnWidth;
        int hintWidth;
        int addressColumnWidth;
        int emailColumnWidth;
        int emailHintWidth;

        if (screenWidthDp < 900) {
            photoContainerWidth = (int)(screenWidth * 0.9);
            photoMarginWidth = (int)(screenWidth * 0.9 / 2);
            // The + 0.5f rounds to the nearest pixel. Example with screenWidth 1080: 1080 * 0.9 =
            // 972, then 972 * 4 / 9 = 432, so the phone column is 432 pixels and hintWidth is 216.
            phoneColumnWidth = (int)(screenWidth * 0.9 * 4 / 9.0 + 0.5f);
            hintWidth = (int)(screenWidth * 0.9 * 2 / 9.0 + 0.5f);
            addressColumnWidth = (int)(screenWidth * 0.9 * 2 / 3.0 + 50 * scale + 0.5f);
            emailColumnWidth = (int)(screenWidth * 0.9 * 2 / 3.0 + 0.5f);
            emailHintWidth = (int) (screenWidth * 0.9 - 50 * scale + 0.5f);
        } else {
            // On wide screens the hint and label width is half the screen minus 50 dp; at 1800
            // pixels and scale 2.0 that is 900 - 100 = 800 pixels.
            emailHintWidth = (int)(screenWidth / 2 - 50 * scale + 0.5f);
            photoContainerWidth = screenWidth * 2 / 3;
            photoMarginWidth = screenWidth / 3;
            phoneColumnWidth = (int)(50 * scale + screenWidth / 6 + 0.5f);
            hintWidth = (int)(screenWidth / 6 + 0.5f);
            emailColumnWidth = (int)(screenWidth / 3 + 0.5f);
            addressColumnWidth = (int)(50 * scale + screenWidth / 3 + 0.5f);
        }

        // Row heights of 30 dp for detail rows and 40 dp for label rows, rounded to the nearest
        // pixel.
        int rowHeight = (int) (30 * scale + 0.5f);
        int labelRowHeight = (int) (40 * scale + 0.5f);
        int iconHMargin = (int) (2 * scale + 0.5f);
        int fontSize;

        // Smaller screens get larger initials (40 dp) in a smaller circle (120 dp); wider screens
        // get 25 dp initials in a 150 dp circle.
        if (screenWidthDp < 900) {
            fontSize = 40;
            photoSize = (int) (120 * scale);
        } else {
            fontSize = 25;
            photoSize = (int) (150 * scale);
        }
        photoHeight = photoSize;

        photoFrame = new FrameLayout(this);
        photoFrame.setLayoutParams(new LinearLayout.LayoutParams(photoSize,photoHeight));

        // The photo area is twice the photo's height tall here; loadPhoto replaces these layout
        // params on wide screens.
        photoContainer = new LinearLayout(this);
        photoContainer.setOrientation(1);

        photoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoSize*2));
        photoContainer.setGravity(17);
        if (darkMode) {
            photoContainer.setBackgroundColor(Color.rgb(0, 0, 0));
        } else {
            photoContainer.setBackgroundColor(Color.rgb(242,242,242));
        }

        // CENTER_CROP fills the square, cropping any part of the image that does not fit.
        photoImage = new ImageView(this);
        photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // White initials drawn over the grey placeholder; loadPhoto clears this text when a photo
        // file loads.
        initialsText = new TextView(this);
        initialsText.setTextColor(Color.WHITE);
        initialsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        initialsText.setGravity(Gravity.CENTER);
        initialsText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the image, so the initials draw on top of it.
        photoFrame.addView(photoImage);
        photoFrame.addView(initialsText);

        // SMS shortcut at the end of the student phone row; it is final so the click handler can
        // pass it as the popup anchor.
        final ImageView smsIcon = new ImageView(this);
        smsIcon.setImageResource(R.drawable.vector_sms);
        if (darkMode) {
            smsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            smsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        smsIcon.setPadding(iconHMargin, iconHMargin,iconHMargin, iconHMargin);

        smsIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(smsIcon, studentPhone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", studentPhone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        // Static icons with extra right padding, which separates them from the text beside them.
        ImageView emailIcon = new ImageView(this);
        emailIcon.setImageResource(R.drawable.vector_email);
        emailIcon.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        emailIcon.setPadding(padding, padding, padding*4, padding);

        ImageView phoneImage = new ImageView(this);
        phoneImage.setImageResource(R.drawable.vector_phone);
        phoneImage.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        phoneImage.setPadding(padding, padding, padding*4, padding);

        int textPadding = (int) (5 * scale);

        LinearLayout nameOverlay = new LinearLayout(this);
        nameOverlay.setOrientation(LinearLayout.VERTICAL);
        nameOverlay.setGravity(Gravity.CENTER);
        nameOverlay.setPadding(0, padding*3, 0, 0);
        nameOverlay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // The name block is 280 dp wide and uses the ripple background, which only shows when the
        // block is clickable.
        studentCard = new LinearLayout(this);
        studentCard.setOrientation(1);
        studentCard.setGravity(17);
        studentCard.setLayoutParams(new LinearLayout.LayoutParams((int) (280 * scale), ViewGroup.LayoutParams.WRAP_CONTENT));
        studentCard.setBackgroundResource(outValue.resourceId);

        // In "view" mode tapping the name block opens the roster popup anchored to nameText; in
        // other modes it is not clickable.
        if(mode.equals("view")) {
            studentCard.setClickable(true);
            studentCard.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    selectStudentPopup(nameText);
                }});
        } else {
            studentCard.setClickable(false);
        }

        nameOverlay.addView(studentCard);

        nameText = new TextView(this);
        nameText.setTypeface(Typeface.create("sans-serif-medium", 0));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10 + textSizeBase);

        // In "view" mode the name is drawn in the toolbar accent colour; in other modes, in plain
        // dark or light grey text.
        if(mode.equals("view")) {
            if (darkMode) {
                nameText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                nameText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        } else {
            if (darkMode) {
                nameText.setTextColor(Color.rgb(230,230,230));
            } else {
                nameText.setTextColor(Color.rgb(30,30,30));
            }
        }

        nameText.setPadding(textPadding,0,textPadding,0);
        nameText.setSingleLine(false);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        idText = new TextView(this);
        idText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 4 + textSizeBase);

        if(darkMode) {
            idText.setTextColor(Color.rgb(210,210,210));
        } else {
            idText.setTextColor(Color.rgb(50,50,50));
        }

        idText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        idText.setPadding(textPadding,0,textPadding,textPadding*3);

        // Name above ID inside the tappable block.
        studentCard.addView(nameText);
        studentCard.addView(idText);

        // Photo frame stacked over the name block; photoContainer then centres the pair.
        LinearLayout nameCard = new LinearLayout(this);
        nameCard.setOrientation(LinearLayout.VERTICAL);
        nameCard.setGravity(Gravity.CENTER);
        nameCard.addView(photoFrame);

        nameCard.addView(nameOverlay);

        photoContainer.addView(nameCard);

        dobLabel = new TextView(this);
        dobLabel.setWidth(emailHintWidth);
        dobLabel.setText(this.getString(R.string.DateOfBirth));
        // setTextSize with only a float uses scaled pixels, so this label and dobText follow the
        // user's font scale, unlike the views sized in dip.
        dobLabel.setTextSize((float)textSizeBase);

        if(darkMode) {
            dobLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            dobLabel.setTextColor(Color.rgb(30, 30, 30));
        }

        dobLabel.setHeight(labelRowHeight);
        dobLabel.setPadding(textPadding,0,0,0);
        dobLabel.setGravity(Gravity.BOTTOM);

        dobText = new TextView(this);
        dobText.setTextSize((float)(textSizeBase+4));
        if(darkMode) {
            dobText.setTextColor(Color.rgb(200, 200, 200));
        } else {
            dobText.setTextColor(Color.rgb(100, 100, 100));
        }
        dobText.setWidth(emailColumnWidth);
        dobText.setPadding(textPadding + padding,0,0,padding*2);

        // Phone icon, number and SMS icon side by side. Only the number and the SMS icon react to
        // taps; the row itself has no click handler.
        studentPhoneRow = new LinearLayout(this);
        studentPhoneRow.setOrientation(0);
        studentPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        studentPhoneRow.setPadding(0, padding, 0, padding);
        // Gravity 16 centres the row's children vertically.
        studentPhoneRow.setGravity(16);

        phoneText = new TextView(this);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        phoneText.setWidth(emailColumnWidth);
        phoneText.setHeight(rowHeight);
        phoneText.setGravity(Gravity.CENTER_VERTICAL);

        if(darkMode) {
            phoneText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            phoneText.setTextColor(Color.rgb(30, 30, 30));
        }

        phoneText.setPadding(textPadding,0,0,0);
        // The number text is the call target and shares the call button's behaviour: a popup when
        // WhatsApp is present, otherwise the confirm dialog.
        phoneText.setClickable(true);
        phoneText.setBackgroundResource(outValue.resourceId);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showPhoneOptions(v, studentPhone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = studentPhone.replaceAll("[\\D]","");
                    confirmCall(firstName + " " + lastName, phoneNum);
                }
            }});

        studentPhoneRow.addView(phoneImage);
        studentPhoneRow.addView(phoneText);
        studentPhoneRow.addView(smsIcon);

        // Here the whole row handles the tap, with the email text made non-clickable so touches on
        // it reach the row.
        studentEmailRow = new LinearLayout(this);
        studentEmailRow.setOrientation(0);
        studentEmailRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        studentEmailRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        studentEmailRow.setBackgroundResource(outValue.resourceId);
        studentEmailRow.setPadding(0, padding, 0, padding);

        studentEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, firstName + " " + lastName, studentEmail);
            }});

        emailText = new TextView(this);
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 2 + textSizeBase);
        emailText.setHeight(rowHeight);

        if(darkMode) {
            emailText.setTextColor(Color.rgb(230,230,230));
        } else {
            emailText.setTextColor(Color.rgb(30,30,30));
        }

        emailText.setSingleLine(true);
        emailText.setPadding(textPadding,0,0,0);
        emailText.setGravity(Gravity.START);
        emailText.setClickable(false);

        studentEmailRow.addView(emailIcon);
        studentEmailRow.addView(emailText);

        // The address takes up to two lines and a double row height; tapping anywhere on the row
        // starts a map search.
        studentMapRow = new LinearLayout(this);
        studentMapRow.setOrientation(0);
        studentMapRow.setGravity(Gravity.CENTER_VERTICAL);
        studentMapRow.setClickable(true);
        studentMapRow.setBackgroundResource(outValue.resourceId);

        addressText = new TextView(this);
        addressText.setMaxLines(2);
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 2 + textSizeBase);

        if(darkMode) {
            addressText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            addressText.setTextColor(Color.rgb(30, 30, 30));
        }

        addressText.setWidth(emailColumnWidth);
        addressText.setHeight(rowHeight*2);
        addressText.setGravity(Gravity.CENTER_VERTICAL);
        addressText.setPadding(textPadding,0,0,0);

        ImageView mapIcon = new ImageView(this);
        mapIcon.setImageResource(R.drawable.vector_gps_place);
        mapIcon.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        mapIcon.setPadding(padding, padding, padding*4, padding);

        studentMapRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    final Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("geo:0,0?q=" + studentAddress));
                    startActivity(intent);
                }
                catch (Exception ex) {
                }
            }

        });

        studentMapRow.addView(mapIcon);
        studentMapRow.addView(addressText);

        // Headings come from onStart; the values are written by loadStudentData.
        customLabel1 = new TextView(this);
        customLabel1.setWidth(emailHintWidth);
        customLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        customLabel1.setPadding(textPadding, 0, 0, 0);

        if (darkMode) {
            customLabel1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            customLabel1.setTextColor(Color.rgb(30, 30, 30));
        }

        customLabel1.setGravity(Gravity.BOTTOM);

        customValue1 = new TextView(this);
        customValue1.setSingleLine(true);
        customValue1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) {
            customValue1.setTextColor(Color.rgb(200, 200, 200));
        } else {
            customValue1.setTextColor(Color.rgb(100, 100, 100));
        }
        customValue1.setGravity(Gravity.CENTER_VERTICAL);
        customValue1.setPadding(textPadding + padding, 0, 0, padding * 2);

        customLabel2 = new TextView(this);
        customLabel2.setWidth(emailHintWidth);
        customLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        customLabel2.setPadding(textPadding, 0, 0, 0);
        if (darkMode) {
            customLabel2.setTextColor(Color.rgb(230, 230, 230));
        } else {
            customLabel2.setTextColor(Color.rgb(30, 30, 30));
        }
        customLabel2.setGravity(Gravity.BOTTOM);

        customValue2 = new TextView(this);
        customValue2.setSingleLine(true);
        customValue2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        if (darkMode) {
            customValue2.setTextColor(Color.rgb(200, 200, 200));
        } else {
            customValue2.setTextColor(Color.rgb(100, 100, 100));
        }
        customValue2.setGravity(Gravity.CENTER_VERTICAL);
        customValue2.setPadding(textPadding + padding, 0, 0, padding * 2);


        advisorLabel = new TextView(this);
        advisorLabel.setWidth(emailHintWidth);
        advisorLabel.setText(this.getString(R.string.AdvisorHeader));
        advisorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        advisorLabel.setPadding(textPadding,0,0,0);
        if(darkMode) {
            advisorLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            advisorLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        advisorLabel.setGravity(Gravity.BOTTOM);

        advisorText = new TextView(this);
        if(darkMode) {
            advisorText.setTextColor(Color.rgb(200,200,200));
        } else {
            advisorText.setTextColor(Color.rgb(100,100,100));
        }

        // The advisor value uses photoMarginWidth rather than the column widths used by the other
        // values.
        advisorText.setWidth(photoMarginWidth);
        advisorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        advisorText.setPadding(padding + textPadding,0,0,0);

        // All five spacers are 10 dp single-space lines, as wide as the labels.
        blankLineD = new TextView(this);
        blankLineD.setText(" ");
        blankLineD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        blankLineD.setWidth(emailHintWidth);

        blankLineA = new TextView(this);
        blankLineA.setText(" ");
        blankLineA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        blankLineA.setWidth(emailHintWidth);

        blankLineB = new TextView(this);
        blankLineB.setText(" ");
        blankLineB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        blankLineB.setWidth(emailHintWidth);

        blankLineC = new TextView(this);
        blankLineC.setText(" ");
        blankLineC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        blankLineC.setWidth(emailHintWidth);

        blankLineE = new TextView(this);
        blankLineE.setText(" ");
        blankLineE.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        blankLineE.setWidth(emailHintWidth);

        // SMS shortcut for parent 1's primary number; it texts parent1Phone or offers WhatsApp for
        // it.
        final ImageView parent1SmsView = new ImageView(this);
        parent1SmsView.setImageResource(R.drawable.vector_sms);
        if (darkMode) {
            parent1SmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parent1SmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parent1SmsView.setPadding(padding, padding, padding*4, padding);

        parent1SmsView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(parent1SmsView, parent1Phone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1Phone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        ImageView parent1PhoneImageView = new ImageView(this);
        parent1PhoneImageView.setImageResource(R.drawable.vector_phone);
        parent1PhoneImageView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent1PhoneImageView.setPadding(padding, padding, padding*4, padding);

        // Blank grey placeholder in the icon slot, so the alternate number lines up under the
        // primary number, which has a phone icon.
        ImageView parent1CallIconShim =  new ImageView(this);
        parent1CallIconShim.setImageResource(R.drawable.blank_grey);
        parent1CallIconShim.setPadding(padding, padding, padding*4, padding);

        // SMS shortcut for parent 1's alternate number.
        final ImageView altSmsImage = new ImageView(this);
        altSmsImage.setImageResource(R.drawable.vector_sms);
        if (darkMode) {
            altSmsImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            altSmsImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        altSmsImage.setPadding(padding, padding, padding*4, padding);

        altSmsImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(altSmsImage, parent1AltPhone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent1AltPhone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        ImageView parent1MailView = new ImageView(this);
        parent1MailView.setImageResource(R.drawable.vector_email);
        parent1MailView.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent1MailView.setPadding(padding, padding, padding*4, padding);

        // Header row for parent 1's name, one label-row height tall.
        parent1NameRow = new LinearLayout(this);
        parent1NameRow.setOrientation(0);
        parent1NameRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,labelRowHeight));

        parent1NameLabel = new TextView(this);
        parent1NameLabel.setWidth(addressColumnWidth);
        parent1NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 4 + textSizeBase);
        if(darkMode) {
            parent1NameLabel.setTextColor(Color.rgb(200,200,200));
        } else {
            parent1NameLabel.setTextColor(Color.rgb(60, 60,60));
        }
        parent1NameLabel.setTypeface(null, Typeface.BOLD);
        parent1NameLabel.setGravity(17);
        parent1NameLabel.setHeight(labelRowHeight * 2);
        parent1NameLabel.setGravity(Gravity.START);

        parent1NameRow.addView(parent1NameLabel);

        // Phone icon, primary number, "primary" hint and SMS icon, in that order.
        parent1PhoneRow = new LinearLayout(this);
        parent1PhoneRow.setOrientation(0);
        parent1PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));

        parent1Phone1 = new TextView(this);
        parent1Phone1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);

        if(darkMode) {
            parent1Phone1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent1Phone1.setTextColor(Color.rgb(30, 30, 30));
        }

        parent1Phone1.setWidth(phoneColumnWidth);
        parent1Phone1.setHeight(rowHeight);
        parent1Phone1.setPadding(textPadding,0,0,0);
        parent1Phone1.setClickable(true);
        parent1Phone1.setBackgroundResource(outValue.resourceId);
        // Tapping the primary number uses only parent1Phone, bypassing the two-number choice
        // dialog of the Call button.
        parent1Phone1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showPhoneOptions(v,parent1Phone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = parent1Phone.replaceAll("[\\D]","");
                    confirmCall(parent1Name, phoneNum);
                }
            }});

        // phoneHint is reassigned for each row below; each assignment creates a new TextView, and
        // the earlier one stays attached to the row it was added to.
        TextView phoneHint = new TextView(this);
        phoneHint.setWidth(hintWidth);
        phoneHint.setText("  " + this.getString(R.string.PrimaryPhoneText));
        phoneHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);

        if(darkMode) {
            phoneHint.setTextColor(Color.rgb(180,180,180));
        } else {
            phoneHint.setTextColor(Color.rgb(100,100,100));
        }

        parent1PhoneRow.addView(parent1PhoneImageView);
        parent1PhoneRow.addView(parent1Phone1);
        parent1PhoneRow.addView(phoneHint);
        parent1PhoneRow.addView(parent1SmsView);

        // Same shape as the primary row, with the placeholder icon and the alternate number.
        parent1AltPhoneRow = new LinearLayout(this);
        parent1AltPhoneRow.setOrientation(0);
        parent1AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));

        parent1Phone2 = new TextView(this);
        parent1Phone2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);

        if(darkMode) {
            parent1Phone2.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent1Phone2.setTextColor(Color.rgb(30, 30, 30));
        }

        parent1Phone2.setWidth(phoneColumnWidth);
        parent1Phone2.setHeight(rowHeight);
        parent1Phone2.setPadding(textPadding,0,0,0);
        parent1Phone2.setClickable(true);
        parent1Phone2.setBackgroundResource(outValue.resourceId);
        parent1Phone2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showPhoneOptions(v,parent1AltPhone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = parent1AltPhone.replaceAll("[\\D]","");
                    confirmCall(parent1Name, phoneNum);
                }
            }});

        phoneHint = new TextView(this);
        phoneHint.setWidth(hintWidth);
        phoneHint.setText("  " + this.getString(R.string.AlternatePhoneText));
        phoneHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);

        if(darkMode) {
            phoneHint.setTextColor(Color.rgb(180,180,180));
        } else {
            phoneHint.setTextColor(Color.rgb(100,100,100));
        }

        parent1AltPhoneRow.addView(parent1CallIconShim);
        parent1AltPhoneRow.addView(parent1Phone2);
        parent1AltPhoneRow.addView(phoneHint);
        parent1AltPhoneRow.addView(altSmsImage);

        // Default horizontal LinearLayout; the whole row handles the email tap.
        parent1EmailRow = new LinearLayout(this);

        // Made non-clickable so taps pass through to parent1EmailRow's handler.
        parent1EmailText = new TextView(this);
        if(darkMode) {
            parent1EmailText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent1EmailText.setTextColor(Color.rgb(30, 30, 30));
        }

        parent1EmailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 2 + textSizeBase);
        parent1EmailText.setWidth(photoContainerWidth);
        parent1EmailText.setHeight(rowHeight);
        parent1EmailText.setPadding(textPadding,0,0,0);
        parent1EmailText.setGravity(Gravity.CENTER_VERTICAL);
        parent1EmailText.setClickable(false);
        parent1EmailText.setBackgroundResource(outValue.resourceId);
        parent1EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, parent1Name, parent1Email);
            }});

        parent1EmailRow.addView(parent1MailView);
        parent1EmailRow.addView(parent1EmailText);

        // Parent 2's rows are built exactly like parent 1's, reading the parent2 fields.
        parent2NameRow = new LinearLayout(this);
        parent2NameRow.setOrientation(0);
        parent2NameRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,labelRowHeight));

        parent2NameLabel = new TextView(this);
        parent2NameLabel.setWidth(addressColumnWidth);
        parent2NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 4 + textSizeBase);
        if(darkMode) {
            parent2NameLabel.setTextColor(Color.rgb(200,200,200));
        } else {
            parent2NameLabel.setTextColor(Color.rgb(60, 60,60));
        }
        parent2NameLabel.setTypeface(null, Typeface.BOLD);
        parent2NameLabel.setHeight(labelRowHeight * 2);
        parent2NameLabel.setGravity(Gravity.START);

        parent2NameRow.addView(parent2NameLabel);

        // SMS shortcuts for parent 2's primary and alternate numbers.
        final ImageView parent2SmsView = new ImageView(this);
        parent2SmsView.setImageResource(R.drawable.vector_sms);
        if (darkMode) {
            parent2SmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parent2SmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parent2SmsView.setPadding(padding, padding, padding*4, padding);

        parent2SmsView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(parent2SmsView, parent2Phone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2Phone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        final ImageView parent2AltSmsView = new ImageView(this);
        parent2AltSmsView.setImageResource(R.drawable.vector_sms);
        if (darkMode) {
            parent2AltSmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parent2AltSmsView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parent2AltSmsView.setPadding(padding, padding, padding*4, padding);

        parent2AltSmsView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showSmsOptions(parent2AltSmsView, parent2AltPhone);
                } else {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", parent2AltPhone);
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }
            }});

        // Phone icon, number, hint and SMS icon, as in parent 1's row.
        parent2PhoneRow = new LinearLayout(this);
        parent2PhoneRow.setOrientation(0);
        parent2PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));

        ImageView parent2Phone1Image = new ImageView(this);
        parent2Phone1Image.setImageResource(R.drawable.vector_phone);
        parent2Phone1Image.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent2Phone1Image.setPadding(padding, padding, padding*4, padding);

        parent2Phone1 = new TextView(this);
        if(darkMode) {
            parent2Phone1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent2Phone1.setTextColor(Color.rgb(30, 30, 30));
        }

        parent2Phone1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2Phone1.setWidth(phoneColumnWidth);
        parent2Phone1.setHeight(rowHeight);
        parent2Phone1.setPadding(textPadding,0,0,0);
        parent2Phone1.setClickable(true);
        parent2Phone1.setBackgroundResource(outValue.resourceId);
        parent2Phone1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showPhoneOptions(v,parent2Phone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = parent2Phone.replaceAll("[\\D]","");
                    confirmCall(parent2Name, phoneNum);
                }
            }});

        phoneHint = new TextView(this);
        phoneHint.setWidth(hintWidth);
        phoneHint.setText("  " + this.getString(R.string.PrimaryPhoneText));
        phoneHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);

        if(darkMode) {
            phoneHint.setTextColor(Color.rgb(180,180,180));
        } else {
            phoneHint.setTextColor(Color.rgb(100,100,100));
        }

        parent2PhoneRow.addView(parent2Phone1Image);
        parent2PhoneRow.addView(parent2Phone1);
        parent2PhoneRow.addView(phoneHint);
        parent2PhoneRow.addView(parent2SmsView);

        parent2AltPhoneRow = new LinearLayout(this);
        parent2AltPhoneRow.setOrientation(0);
        parent2AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));

        // Blank placeholder icon that aligns the alternate number under the primary one.
        ImageView parent2Phone2Image = new ImageView(this);
        parent2Phone2Image.setImageResource(R.drawable.blank_grey);
        parent2Phone2Image.setPadding(padding, padding, padding*4, padding);

        parent2Phone2 = new TextView(this);
        if(darkMode) {
            parent2Phone2.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent2Phone2.setTextColor(Color.rgb(30, 30, 30));
        }

        parent2Phone2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2Phone2.setWidth(phoneColumnWidth);
        parent2Phone2.setHeight(rowHeight);
        parent2Phone2.setPadding(textPadding,0,0,0);
        parent2Phone2.setClickable(true);
        parent2Phone2.setBackgroundResource(outValue.resourceId);
        parent2Phone2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hasWhatsApp) {
                    showPhoneOptions(v, parent2AltPhone.replaceAll("[\\D]",""));
                } else {
                    String phoneNum = parent2AltPhone.replaceAll("[\\D]","");
                    confirmCall(parent2Name, phoneNum);
                }
            }});

        phoneHint = new TextView(this);
        phoneHint.setWidth(hintWidth);
        phoneHint.setText("  " + this.getString(R.string.AlternatePhoneText));
        phoneHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);

        if(darkMode) {
            phoneHint.setTextColor(Color.rgb(180,180,180));
        } else {
            phoneHint.setTextColor(Color.rgb(100,100,100));
        }

        parent2AltPhoneRow.addView(parent2Phone2Image);
        parent2AltPhoneRow.addView(parent2Phone2);
        parent2AltPhoneRow.addView(phoneHint);
        parent2AltPhoneRow.addView(parent2AltSmsView);

        // Parent 2 email row; the row, not the text, handles the tap.
        parent2EmailRow = new LinearLayout(this);

        ImageView parent2MailImage = new ImageView(this);
        parent2MailImage.setImageResource(R.drawable.vector_email);
        parent2MailImage.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        parent2MailImage.setPadding(padding, padding, padding*4, padding);

        parent2EmailText = new TextView(this);
        if(darkMode) {
            parent2EmailText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            parent2EmailText.setTextColor(Color.rgb(30, 30, 30));
        }

        parent2EmailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2EmailText.setWidth(photoContainerWidth);
        parent2EmailText.setHeight(rowHeight);
        parent2EmailText.setPadding(textPadding,0,0,0);
        parent2EmailText.setGravity(Gravity.CENTER_VERTICAL);
        parent2EmailText.setClickable(false);
        parent2EmailText.setBackgroundResource(outValue.resourceId);

        parent2EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emailStudent(ViewStudentTablet.this, parent2Name, parent2Email);
            }});

        parent2EmailRow.addView(parent2MailImage);
        parent2EmailRow.addView(this.parent2EmailText);

        // Container for the edit button at the bottom-right; the padding is larger above 720 dp,
        // and clipping is off so the button's shadow is not cut off.
        LinearLayout editOverlay = new LinearLayout(this);
        editOverlay.setOrientation(LinearLayout.HORIZONTAL);
        editOverlay.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720) {
            editOverlay.setPadding(padding, padding, padding * 5, padding *6);
        } else {
            editOverlay.setPadding(padding, padding, padding * 3, padding *3);
        }
        editOverlay.setClipChildren(false);
        editOverlay.setClipToPadding(false);

        // Extended floating button that opens EditStudent for the shown record.
        final ExtendedFloatingActionButton fabEdit = new ExtendedFloatingActionButton(this);

        Drawable editDrawable = getDrawable(R.drawable.vector_edit);

        if(darkMode) {
            fabEdit.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
            editDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            fabEdit.setTextColor(Color.WHITE);
        } else {
            fabEdit.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            editDrawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            fabEdit.setTextColor(ContextCompat.getColor(this, R.color.fabRed));
        }

        fabEdit.setIcon(editDrawable);
        fabEdit.setText(getString(R.string.Edit));
        // Passes the current context and the record key as "loadNameString" with "newStudent"
        // false; request code 1000 routes the result to onActivityResult.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Intent intent = new Intent(ViewStudentTablet.this, EditStudent.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("darkMode", darkMode);
                intent.putExtra("newStudent", false);
                intent.putExtra("loadNameString", studentString);
                startActivityForResult(intent,1000);
            }
        });

        editOverlay.addView(fabEdit);

        // Two nested containers push the button to the bottom-end corner of the screen.
        LinearLayout fabOverlay = new LinearLayout(this);
        fabOverlay.setOrientation(LinearLayout.HORIZONTAL);
        fabOverlay.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        fabOverlay.addView(editOverlay);

        LinearLayout fabFullOverlay = new LinearLayout(this);
        fabFullOverlay.setOrientation(LinearLayout.VERTICAL);
        fabFullOverlay.setGravity(Gravity.BOTTOM | Gravity.END);
        fabFullOverlay.setClipToPadding(false);
        fabFullOverlay.setClipChildren(false);
        fabFullOverlay.addView(fabOverlay);

        // The FrameLayout stacks the edit button above the scrolling content.
        FrameLayout mainLayout = new FrameLayout(this);
        mainLayout.addView(rootColumn);
        mainLayout.addView(fabFullOverlay);

        // Must run before onResume, where loadPhoto attaches infoColumn and the parent button rows
        // and updateContactStates tints them.
        buildContactRows();
        setContentView(mainLayout);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fills the fields and text views now; the photo, the card layout and the button states
        // follow in onResume, which always runs after onCreate.
        loadStudentData();
        nameText.setText(firstName + " " + lastName);

        // The fade listener is registered only below 900 dp and reads mainScroll's scroll
        // position.
        if(screenWidthDp < 900) {
            ViewTreeObserver vto = mainScroll.getViewTreeObserver();
            ScrollChangeListener scl = new ScrollChangeListener();
            vto.addOnScrollChangedListener(scl);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu that supplies the Help and Share items tinted in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_view_student_new, menu);
        return true;
    }

    /**
     * Home finishes the screen, Share sends the contact details as text, and Help shows the tips
     * overlay once; every path then falls through to the superclass call.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();

        if (itemId != android.R.id.home) {
            if (itemId != R.id.Help) {
                if (itemId == R.id.Share) {
                    // Builds the text one line per non-empty field; the student block, then each
                    // parent block, ends with a blank line only when that block's email is
                    // present.
                    String contactData = "";

                    contactData = contactData + firstName + " " + lastName + "\n";

                    // Example: with an ID of 42 and only a student phone of 5550123, the text is
                    // the full name, then the IDHeader string with ": 42", then 5550123, each
                    // followed by a newline.
                    if(!studentId.equals("")) contactData =
                            contactData + this.getString(R.string.IDHeader) + ": " + studentId + "\n";

                    if(!studentPhone.equals("")) contactData = contactData + studentPhone + "\n";
                    if(!studentEmail.equals("")) contactData = contactData + studentEmail + "\n\n";

                    if(!parent1Name.equals("")) contactData = contactData + this.getString(R.string.Parent1Info) + parent1Name + "\n";

                    if(!parent1Phone.equals("")) contactData = contactData + parent1Phone + "\n";
                    if(!parent1AltPhone.equals("")) contactData = contactData + parent1AltPhone + "\n";
                    if(!parent1Email.equals("")) contactData = contactData + parent1Email + "\n\n";

                    if(!parent2Name.equals("")) contactData = contactData + this.getString(R.string.Parent2Info) + parent2Name + "\n";

                    if(!parent2Phone.equals("")) contactData = contactData + parent2Phone + "\n";
                    if(!parent2AltPhone.equals("")) contactData = contactData + parent2AltPhone + "\n";
                    if(!parent2Email.equals("")) contactData = contactData + parent2Email + "\n\n";

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The subject prefix is a fixed English string, unlike the localised strings
                    // used for the rest.
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Data for " + firstName + " " + lastName);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, contactData);
                    startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.ShareContactData)));
                }
            } else if (!helpShown) {
                // helpShown blocks any further overlay; tapping the overlay goes to
                // HideBannerListener.
                helpShown = true;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                helpOverlay =new LinearLayout(this);
                helpOverlay.setOrientation(1);
                helpOverlay.setBackgroundColor(this.getResources().getColor(R.color.TipScreenColor));
                helpOverlay.setOnClickListener((View.OnClickListener) new HideBannerListener(this));
                int overlayPadding = (int)(10 * scale);
                TextView hintText1 = new TextView(this);
                hintText1.setText(this.getString(R.string.ViewStudentHints));
                hintText1.setTextColor(-1);
                // Below 500 dp the tip text gets fixed side padding; wider screens inset it by a
                // fifth of the screen width on each side.
                if(screenWidthDp < 500) {
                    hintText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                    hintText1.setPadding(overlayPadding * 2, padding *10, overlayPadding * 2, overlayPadding);
                } else {
                    hintText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                    hintText1.setPadding(screenWidth / 5, padding *16, screenWidth / 5, overlayPadding);
                }
                helpOverlay.addView(hintText1);
                // addContentView places the overlay over the existing content without replacing
                // it.
                this.addContentView(helpOverlay, params);
            }
        } else {
            // The back arrow closes the screen and returns to the caller.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu must contain both items, because getIcon is called on each without a null
        // check.
        final MenuItem help = menu.findItem(R.id.Help);
        final MenuItem share = menu.findItem(R.id.Share);
        if (darkMode) {
            help.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            share.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            help.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            share.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onStart and before onResume on recreation, restoring the shown student's index
     * and record key saved by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // Keys match the ones written in onSaveInstanceState; the record key is stored as
            // "selectedStudentString".
            this.selectedStudent = bundle.getInt("selectedStudent");
            this.studentString = bundle.getString("selectedStudentString");
            this.loadClassStudents();
            this.loadStudentData();
            this.loadPhoto();
            this.updateContactStates();
            // invalidateOptionsMenu makes the system rebuild the menu, which reruns
            // onPrepareOptionsMenu.
            this.invalidateOptionsMenu();
            nameText.setText(firstName + " " + lastName);
        }
    }

    /**
     * Full refresh each time the screen returns to the front, including right after onCreate, so
     * edits made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Order matters: loadStudentData sets the fields that loadPhoto tests to decide which rows
        // and cards to attach.
        this.loadClassStudents();
        this.loadStudentData();
        this.loadPhoto();
        this.updateContactStates();
        nameText.setText(firstName + " " + lastName);
        idText.setText(studentId);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the index and the record key are saved; everything else is rebuilt from preferences
        // on restore.
        bundle.putInt("selectedStudent", this.selectedStudent);
        bundle.putString("selectedStudentString", this.studentString);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The titles preference is stored per year; when missing, the CustomStudent string is the
        // default.
        String tempTitles = this.prefs.getString(
                "customTitles" + this.currentYear,
                this.getString(R.string.CustomStudent));
        String[] splitTitles = tempTitles.split(",");
        // Entries 1 and 2 are used, so the stored value must split into at least three
        // comma-separated parts; for a value of "x,Locker,Bus" the headings become "Locker" and
        // "Bus".
        this.customTitles[0] = splitTitles[1];
        this.customTitles[1] = splitTitles[2];
        customLabel1.setText(customTitles[0]);
        customLabel2.setText(customTitles[1]);
    }

    /**
     * Lists a parent's two numbers as stored, 0 for parent 1 and otherwise parent 2; a tap dials
     * the chosen number without stripping non-digits and without a WhatsApp option.
     */
    public void showPhoneChoice(final int choice) {
        final String[] array = new String[2];
        if (choice == 0) {
            array[0] = this.parent1Phone;
            array[1] = this.parent1AltPhone;
        }
        else {
            array[0] = this.parent2Phone;
            array[1] = this.parent2AltPhone;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.ChoosePhoneNumber));
        // The row index n maps to the array order: 0 is the primary number, 1 the alternate.
        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                if (n == 0) {
                    if (choice == 0) {
                        dialNumber(ViewStudentTablet.this, parent1Phone);
                    }
                    else {
                        dialNumber(ViewStudentTablet.this, parent2Phone);
                    }
                }
                if (n == 1) {
                    if (choice == 0) {
                        dialNumber(ViewStudentTablet.this, parent1AltPhone);
                    }
                    else {
                        dialNumber(ViewStudentTablet.this, parent2AltPhone);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * SMS popup anchored to the tapped view; item 0 sends through the SMS app, item 1 opens
     * WhatsApp and is removed when WhatsApp is absent.
     */
    public void showSmsOptions(final View view, final String phone) {

        PopupMenu popup = new PopupMenu(this, view);
        String[] menuItems = new String[2];
        menuItems[0] = this.getString(R.string.SMS);
        menuItems[1] = this.getString(R.string.WhatsApp);

        for (int i=0; i<2; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // Item ids equal the menuItems indices, so removeItem(1) drops the WhatsApp entry.
        if (!hasWhatsApp) {
            popup.getMenu().removeItem(1);
        }

        if (!hasGoogleVoice) {
            popup.getMenu().removeItem(2);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // The number is passed with its formatting left in, in the "address" extra, and
                // the default SMS app is targeted when one is known.
                if (item.getItemId() == 0) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra("address", phone);
                    sendIntent.setData(Uri.parse("smsto:" + phone));
                    sendIntent.setType("text/plain");
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                }

                // Builds the jid exactly as showPhoneOptions does: digits only, one leading zero
                // removed, prefixed with the stored or locale-derived code.
                if (item.getItemId() == 1) {
                    String country = getResources().getConfiguration().locale.getCountry();
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setComponent(new ComponentName("com.whatsapp",
                            "com.whatsapp.Conversation"));
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setType("text/plain");
                    String phoneNum = phone.replaceAll("[\\D]","");

                    if (phoneNum.startsWith("0")) {
                        phoneNum = phoneNum.substring(1);
                    }
                    // The "whatsAppCode" preference, when set, wins over the code looked up from
                    // the locale's country.
                    String userCode =  prefs.getString("whatsAppCode","");
                    if(userCode.equals("")) {
                        userCode = getCountryCode(country);
                    }
                    sendIntent.putExtra("jid", userCode + phoneNum + "@s.whatsapp.net"); //phone number without "+" prefix

                    startActivity(sendIntent);
                }

                if (item.getItemId() == 2) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setData(Uri.parse("smsto:"));
                    sendIntent.putExtra("address", phone);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Enables each action button whose data is present and greys it out (rgb 160) when empty;
     * enabled icons take the toolbar accent colour of the current theme. It needs the fields
     * loaded and buildContactRows already run.
     */
    public void updateContactStates() {
        // An empty student phone disables both Call and Text, since both use that one number.
        if (studentPhone.equals("")) {
            studentCallButton.setEnabled(false);
            studentCallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            studentCallLabel.setTextColor(Color.rgb(160,160,160));
            studentTextButton.setEnabled(false);
            studentTextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            studentTextLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            studentCallButton.setEnabled(true);
            studentTextButton.setEnabled(true);
            if (darkMode) {
                studentCallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                studentCallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                studentTextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                studentTextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                studentCallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                studentCallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                studentTextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                studentTextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        // Email depends only on the student's email field.
        if (studentEmail.equals("")) {
            studentEmailButton.setEnabled(false);
            studentEmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            studentEmailLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            studentEmailButton.setEnabled(true);
            if (darkMode) {
                studentEmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                studentEmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                studentEmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                studentEmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        // The map button depends only on the address text.
        if (studentAddress.equals("")) {
            studentMapButton.setEnabled(false);
            studentMapIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            studentMapLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            studentMapButton.setEnabled(true);
            if (darkMode) {
                studentMapIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                studentMapLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                studentMapIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                studentMapLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        // A parent's Call and Text stay enabled when either of the two numbers is present.
        if (parent1Phone.equals("") && parent1AltPhone.equals("")) {
            parent1CallButton.setEnabled(false);
            parent1CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent1CallLabel.setTextColor(Color.rgb(160,160,160));
            parent1TextButton.setEnabled(false);
            parent1TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent1TextLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            parent1CallButton.setEnabled(true);
            parent1TextButton.setEnabled(true);
            if (darkMode) {
                parent1CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                parent1TextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                parent1CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1CallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                parent1TextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1TextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        // Parent email is checked on its own, independent of the phone numbers.
        if (parent1Email.equals("")) {
            parent1EmailButton.setEnabled(false);
            parent1EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent1EmailLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            parent1EmailButton.setEnabled(true);
            if (darkMode) {
                parent1EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                parent1EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent1EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        if (parent2Phone.equals("") && parent2AltPhone.equals("")) {
            parent2CallButton.setEnabled(false);
            parent2CallIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent2CallLabel.setTextColor(Color.rgb(160,160,160));
            parent2TextButton.setEnabled(false);
            parent2TextIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent2TextLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            parent2CallButton.setEnabled(true);
            parent2TextButton.setEnabled(true);
            if (darkMode) {
                parent2CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                parent2TextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                parent2CallIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2CallLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                parent2TextIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2TextLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }

        if (parent2Email.equals("")) {
            parent2EmailButton.setEnabled(false);
            parent2EmailIcon.setColorFilter(Color.rgb(160,160,160), PorterDuff.Mode.MULTIPLY);
            parent2EmailLabel.setTextColor(Color.rgb(160,160,160));
        } else {
            parent2EmailButton.setEnabled(true);
            if (darkMode) {
                parent2EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
            } else {
                parent2EmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                parent2EmailLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }
    }

    /**
     * Reads the record stored under "year" + currentYear + studentString, splits it on commas into
     * fixed positions, stores the fields used elsewhere, and writes them into the text views.
     */
    public void loadStudentData()
    {
        // The default is a blank record of the same shape, so a student with no stored record
        // shows empty fields.
        rawData =
                this.prefs.getString("year" + currentYear + studentString
                        , " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
        // String.split drops trailing empty strings, so a record whose last fields are empty
        // splits into fewer parts; every index up to 26 is read without a check, so at least 27
        // parts must remain.
        String[] studentData = rawData.split(",");
        // Index 0 is not read; the named fields start at index 1.
        firstName = studentData[1];
        lastName = studentData[2];
        studentId = studentData[3];
        String mobileNum = studentData[4];
        String hPhone = studentData[5];
        String extraField = studentData[6];
        // The student's contact phone, email and address sit at indices 7, 8 and 9.
        studentPhone = studentData[7];
        studentEmail = studentData[8];
        // Commas inside the address are stored as "!*" so they do not split the record; "12 Main
        // St!* Springfield" is shown as "12 Main St, Springfield".
        studentAddress = studentData[9].replace("!*", ",");
        advisor = studentData[10];
        String advisorContact = studentData[11];
        String advisorPhone = studentData[12];
        String advisorEmail = studentData[13];
        String advisorEmail2 = studentData[14];
        // Parent 1 occupies indices 15 to 18 (name, phone, alternate phone, email), and parent 2
        // mirrors it at 21 to 24.
        parent1Name = studentData[15];
        parent1Phone =	studentData[16];
        parent1AltPhone =	studentData[17];
        parent1Email =	studentData[18];
        String parent1Email2 =	studentData[19];
        String parent1Email3 =	studentData[20];
        this.parent2Name = studentData[21];
        this.parent2Phone =	studentData[22];
        this.parent2AltPhone =	studentData[23];
        this.parent2Email =	studentData[24];
        String parent2Email2 =	studentData[25];
        String parent2Email3 =	studentData[26];

        // The optional custom values and birth date sit at indices 27 to 29 and fall back to ""
        // when the split record is shorter.
        if (studentData.length > 28 ) {
            this.customValueA = studentData[27];
        } else {
            this.customValueA ="";
        }

        if (studentData.length > 29 ) {
            this.customValueB = studentData[28];
        } else {
            this.customValueB ="";
        }

        if (studentData.length > 30 ) {
            this.birthDate = studentData[29];
        } else {
            this.birthDate ="";
        }

        //Update UI with student data
        idText.setText(studentId);
        // The number is formatted for the device locale's country for display only; the raw
        // studentPhone is what the call and text handlers use.
        phoneText.setText(PhoneNumberUtils.formatNumber(studentPhone, Locale.getDefault().getCountry()));
        emailText.setText(studentEmail);
        advisorText.setText(advisor);
        addressText.setText(studentAddress);

        // An empty birth date leaves the line blank; loadPhoto also skips the date rows then.
        if (this.birthDate.equals("")) {
            dobText.setText("");
        } else {
            // Parses yyyy-MM-dd and shows it as "d MMM yyyy"; "2010-03-07" shows as "7 Mar 2010"
            // in an English locale, and the month name follows the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(this.birthDate);
                SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
                dobText.setText(format.format(date));
            } catch (Exception e) {
                // A date that does not parse is shown as blank, not as the raw stored text.
                dobText.setText("");
            }
        }

        customValue1.setText(customValueA);
        customValue2.setText(customValueB);

        // The parent heading is two spaces, the Parent1Info string, " - " and the name.
        parent1NameLabel.setText("  " + this.getString(R.string.Parent1Info) + " - " + parent1Name);
        parent1Phone1.setText(PhoneNumberUtils.formatNumber(parent1Phone, Locale.getDefault().getCountry()));
        parent1Phone2.setText(PhoneNumberUtils.formatNumber(parent1AltPhone, Locale.getDefault().getCountry()));
        parent1EmailText.setText(parent1Email);

        parent2NameLabel.setText("  " + this.getString(R.string.Parent2Info) + " - " + parent2Name);
        parent2Phone1.setText(PhoneNumberUtils.formatNumber(parent2Phone, Locale.getDefault().getCountry()));
        parent2Phone2.setText(PhoneNumberUtils.formatNumber(parent2AltPhone, Locale.getDefault().getCountry()));
        parent2EmailText.setText(parent2Email);
    }

    /**
     * Lists the roster as "first last", using the roster index as the item id; choosing an item
     * switches the shown student in place without reloading the roster.
     */
    public void selectStudentPopup(final View view) {

        final PopupMenu popup = new PopupMenu(this, view);

        // studentCount is 0 outside "view" mode, so the popup is empty then; it is only wired to
        // the name block in "view" mode.
        for (int i = 0; i < this.studentCount; ++i) {
            popup.getMenu().add(0, i, 0, (CharSequence)(this.studentFirstNames[i] + " " + this.studentLastNames[i]));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // The item id is the roster index assigned in the loop above, so it indexes
                // studentKeys directly.
                ViewStudentTablet.this.selectedStudent = menuItem.getItemId();
                ViewStudentTablet.this.studentString = ViewStudentTablet.this.studentKeys[ViewStudentTablet.this.selectedStudent];
                // Reload order matches onResume: fields first, then photo and layout, then button
                // states.
                ViewStudentTablet.this.loadStudentData();
                loadPhoto();
                ViewStudentTablet.this.updateContactStates();
                ViewStudentTablet.this.invalidateOptionsMenu();
                nameText.setText(firstName + " " + lastName);
                idText.setText(studentId);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Sets the circular avatar from a photo file or the initials, then rebuilds the whole card
     * layout from the current fields, so it must run after loadStudentData.
     */
    public void loadPhoto() {

        // Replaces each of the characters \ / ? : " * > < | with "-" in the name parts and ID, so
        // "A/B" becomes "A-B" in the file name.
        final String regularExpression = "[\\\\/?:\"*><|]";
        final String fixFirstName = firstName.replaceAll(regularExpression, "-");
        final String fixLastName = lastName.replaceAll(regularExpression, "-");
        final String fixStudentId = studentId.replaceAll(regularExpression, "-");
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

        // Grey square of photoSize pixels used as the placeholder circle when no photo loads.
        Bitmap bitmap = Bitmap.createBitmap(photoSize,photoSize,
                Bitmap.Config.ARGB_8888);
        final Canvas bmCanvas = new Canvas(bitmap);
        bmCanvas.drawColor(Color.rgb(150,150,150));
        colorDrawable.setBounds(0,0,photoSize,photoSize);
        colorDrawable.draw(bmCanvas);

        String initials;

        // Initials are the first character of each non-empty name part: first "Sam" with last ""
        // gives "S"; both empty gives "".
        if(firstName.length() > 0) {
            initials = firstName.substring(0,1);
        } else {
            initials = "";
        }

        if(lastName.length() > 0) {
            initials = initials + lastName.substring(0,1);
        }

        // Looks for <app external files dir>/Photos/First_Last_ID.jpg built from the cleaned
        // parts; a photo shows only when a file with exactly this name exists.
        String imagePath = getExternalFilesDir(null) + "/Photos/" + fixFirstName
                + "_" + fixLastName + "_" + fixStudentId + ".jpg";

        if (new File(imagePath).exists()){
            try {
                // A file that exists but fails to load falls into the catch and shows the initials
                // instead.
                BitmapDrawable drawableTemp = new BitmapDrawable(getResources(), imagePath);

                Bitmap bitmapTemp = drawableTemp.getBitmap();
                // extractThumbnail centre-crops the image to a photoSize square before it is made
                // circular.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmapTemp, photoSize, photoSize);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                drawable.setCircular(true);
                photoImage.setImageDrawable(drawable);
                // Clears the initials so they do not draw over the photo.
                initialsText.setText("");
            } catch (Exception e) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                drawable.setCircular(true);
                photoImage.setImageDrawable(drawable);
                initialsText.setText(initials);
            }
        } else {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            drawable.setCircular(true);
            photoImage.setImageDrawable(drawable);
            initialsText.setText(initials);
        }

        // Every container is emptied before re-adding, because a view can have only one parent and
        // addView throws for a child that is still attached elsewhere.
        mainColumn.removeAllViews();
        datesCard.removeAllViews();
        studentContactCard.removeAllViews();
        parent1Card.removeAllViews();
        parent2Card.removeAllViews();
        contentColumn.removeAllViews();
        mainScroll.removeAllViews();

            // Above 800 dp: the photo column takes a third of the width on the left, and
            // mainScroll with the cards takes the rest on the right; otherwise the photo sits on
            // top of one scrolling column.
            if (screenWidthDp > 800) {
                contentRow.removeAllViews();
                outerScroll.removeAllViews();
                contentColumn.addView(blankLineD);
                // Overrides the double-height layout params set in onCreate with a full-height
                // column one third of the screen wide.
                photoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) (screenWidth / 3), ViewGroup.LayoutParams.MATCH_PARENT));
                contentRow.addView(photoContainer);
                // Only this wide branch puts mainColumn inside mainScroll; the narrow branch adds
                // mainColumn straight to contentRow.
                mainScroll.addView(mainColumn);
                contentRow.addView(mainScroll);

                // The action buttons are always placed in the student card, but the card itself is
                // attached only when the phone, email or address is present.
                studentContactCard.addView(infoColumn);
                if (!studentPhone.equals("")) studentContactCard.addView(studentPhoneRow);
                if (!studentEmail.equals("")) studentContactCard.addView(studentEmailRow);
                if (!studentAddress.equals("")) studentContactCard.addView(studentMapRow);
                // With no phone, email or address, the whole student card is left out, taking its
                // action buttons with it.
                if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals(""))
                    contentColumn.addView(studentContactCard);

                // Each label and value pair is added only when its value is non-empty, so empty
                // fields leave no gap.
                if (!birthDate.equals("")) {
                    datesCard.addView(dobLabel);
                    datesCard.addView(dobText);
                }

                if (!customValueA.equals("")) {
                    datesCard.addView(customLabel1);
                    datesCard.addView(customValue1);
                }

                if (!customValueB.equals("")) {
                    datesCard.addView(customLabel2);
                    datesCard.addView(customValue2);
                }

                if (!advisor.equals("")) {
                    datesCard.addView(advisorLabel);
                    datesCard.addView(advisorText);
                }

                // The card is shown when any one of its four fields is present, preceded by a
                // spacer.
                if (!advisor.equals("") || !customValueA.equals("") || !customValueB.equals("") || !birthDate.equals("")) {
                    contentColumn.addView(blankLineA);
                    contentColumn.addView(datesCard);
                }

                // A parent card, with its buttons and name header, appears when any of the
                // parent's four fields is set; the detail rows are added to it separately, each
                // only when its own field is non-empty.
                if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                    contentColumn.addView(blankLineB);
                    contentColumn.addView(parent1Card);
                    parent1Card.addView(parent1Contacts);
                    parent1Card.addView(parent1NameRow);
                }

                if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
                if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
                if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

                // Parent 2 follows the same rules as parent 1.
                if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                    contentColumn.addView(blankLineC);
                    contentColumn.addView(parent2Card);
                    parent2Card.addView(parent2Contacts);
                    parent2Card.addView(parent2NameRow);
                }

                if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
                if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
                if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);
                // Trailing spacer after the last card.
                contentColumn.addView(blankLineE);
                mainColumn.addView(contentColumn);
                contentColumn.setGravity(1);
                studentContactCard.setGravity(1);
                // The card column takes the remaining two thirds of the width next to the photo
                // column.
                contentColumn.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) (screenWidth * 2 / 3), ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Narrow layout: a single full-width column with the photo at the top, scrolling
                // inside outerScroll.
                contentColumn.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) (screenWidth), ViewGroup.LayoutParams.MATCH_PARENT));
                contentRow.removeAllViews();
                // contentRow was already placed inside outerScroll by onCreate for widths of 800
                // dp or less.
                contentRow.addView(mainColumn);
                contentColumn.addView(photoContainer);
                contentColumn.addView(blankLineD);
                {
                    // Student rows are added before the card is attached; whether the card shows
                    // is decided further down.
                    studentContactCard.addView(infoColumn);
                    if (!studentPhone.equals("")) studentContactCard.addView(studentPhoneRow);
                    if (!studentEmail.equals("")) studentContactCard.addView(studentEmailRow);
                    if (!studentAddress.equals("")) studentContactCard.addView(studentMapRow);
                }
                if (!birthDate.equals("")) {
                    datesCard.addView(dobLabel);
                    datesCard.addView(dobText);
                }

                if (!customValueA.equals("")) {
                    datesCard.addView(customLabel1);
                    datesCard.addView(customValue1);
                }

                if (!customValueB.equals("")) {
                    datesCard.addView(customLabel2);
                    datesCard.addView(customValue2);
                }

                if (!advisor.equals("")) {
                    datesCard.addView(advisorLabel);
                    datesCard.addView(advisorText);
                }

                // The same three fields as in the wide layout decide whether the student card is
                // shown.
                if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals("")) {

                    contentColumn.addView(studentContactCard);
                }

                if (!advisor.equals("") || !customValueA.equals("") || !customValueB.equals("") || !birthDate.equals("")) {
                    contentColumn.addView(blankLineA);
                    contentColumn.addView(datesCard);
                }

                // The parent blocks are added in the same order and under the same conditions as
                // in the wide layout.
                if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                    contentColumn.addView(blankLineB);
                    contentColumn.addView(parent1Card);
                    parent1Card.addView(parent1Contacts);
                    parent1Card.addView(parent1NameRow);
                }

                if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
                if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
                if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

                if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                    contentColumn.addView(blankLineC);
                    contentColumn.addView(parent2Card);
                    parent2Card.addView(parent2Contacts);
                    parent2Card.addView(parent2NameRow);
                }

                if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
                if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
                if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);

                // Spacer at the bottom, then the finished column goes into mainColumn.
                contentColumn.addView(blankLineE);
                mainColumn.addView(contentColumn);
            }

    }

    /**
     * In "view" mode, reads the class roster from preferences into the parallel arrays used by the
     * popup; in other modes the arrays and studentCount are left as they are.
     */
    public void loadClassStudents() {

        if(mode.equals("view")) {
            // Packs year, term and class into one number: year 3, term 1, class 7 gives 30107.
            // Term and class must stay below 100, or two different classes would share a key.
            final int ctx = this.currentYear * 10000 + this.currentTerm * 100 + this.currentClass;
            final String classStudents = "classStudentNames";
            final String list = " , ";
            final String comma = ",";
            // The default " , " splits into two single-space entries, which yields a count of 0.
            final String[] classStudentCode = prefs.getString(classStudents + ctx, list).split(comma);

            // The list holds one leading entry, four entries per student and one trailing entry; a
            // list of 10 entries gives (10 - 2) / 4 = 2 students, and integer division ignores any
            // partial group.
            final int studentCount = (classStudentCode.length - 2) / 4;
            this.studentCount = studentCount;

            // Writes into the preallocated arrays, so the roster must hold no more than
            // maxStudents students.
            for (int i = 0; i < studentCount; ++i) {
                this.studentFirstNames[i] = classStudentCode[1 + i * 4];
                this.studentLastNames[i] = classStudentCode[2 + i * 4];
                this.studentCodes[i] = classStudentCode[3 + i * 4];
                this.studentExtras[i] = classStudentCode[4 + i * 4];
                // The key is built the same way as studentString, so choosing this student loads
                // the record stored under "year" + currentYear + this key.
                this.studentKeys[i] = classStudentCode[1 + i * 4] + classStudentCode[2 + i * 4] + classStudentCode[3 + i * 4];
            }
        }
        // Runs in every mode, so the menu is rebuilt after each roster load.
        this.invalidateOptionsMenu();
    }

    // Shifts and fades the photo as the content scrolls
    public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * Captured once, when onCreate builds the listener; photoHeight is already set by then.
         */
        public int maxScroll = photoHeight;

        @Override
        public void onScrollChanged() {
            // Clamps the scroll offset to the range 0 to photoHeight, so overscroll and long
            // scrolls do not push the photo further.
            int newPosition = Math.min(Math.max(mainScroll.getScrollY(), 0), maxScroll);
            // The photo moves at half the scroll speed; a scroll of 150 pixels shifts it 75.
            photoImage.setTranslationY(newPosition / 2);
            // Opacity falls off linearly: with photoHeight 300, a scroll of 150 gives alpha 0.5,
            // and any scroll of 300 or more hides the photo.
            float alphaValue = ((float)newPosition/(float)maxScroll);
            photoImage.setAlpha(1-alphaValue);
        }
    }
}
