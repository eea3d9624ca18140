/*
 * Builds a student form entirely in code so a user can add a new student or edit a stored one. The
 * student is stored as one comma-separated record in shared preferences. onCreate creates every
 * view first and then calls loadStudentFields, updateContactLabels and updatePhotoView, which fill
 * those views and so depend on that order. Camera, gallery, crop, contact-picker and
 * text-to-speech-check results all come back through onActivityResult, keyed by request code.
 * Saving on Done rewrites the record under keys built from the school year, term, class and the
 * student's first name, last name and id. When those three identity values change, the save also
 * moves every per-class key that embeds the old identity.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.ui.listeners.ContactsPermissionListener;
import app.ui.listeners.EditStudentCancelListener;
import app.ui.listeners.EditStudentCancelListener2;
import app.ui.listeners.EditStudentClickListener;
import app.ui.listeners.EditStudentDatePickerFragment;
import app.ui.listeners.EditStudentDialogListener;
import app.ui.listeners.EditStudentEmptyListener;
import app.ui.listeners.EditStudentNoOpListener;
import app.ui.listeners.EditStudentNoOpListener2;
import app.ui.listeners.EditStudentPermissionsClickListener;
import app.ui.listeners.EmailOptionMenuListener;
import app.ui.listeners.FinishEditStudentListener;
import app.ui.listeners.StudentClearListener;
import app.ui.listeners.StudentEditCallback;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose public fields hold both the widgets and the parsed student values. The imported
 * listener classes receive this activity instance in their constructors. It implements
 * TextToSpeech.OnInitListener so that it can be passed as the init callback when onActivityResult
 * creates the speech engine.
 */
public class EditStudent extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Preferences file UserDB, opened in onCreate. Every student, class, attendance and title
     * string this screen reads or writes lives here. prefsEditor batches puts and removes until a
     * commit call writes them together.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Stays null until onActivityResult creates the engine after the voice data check. The speaker
     * icon handler tests for null, so tapping it does nothing when no engine was created, for
     * example when the check activity could not be started.
     */
    public TextToSpeech speech;
    /**
     * schoolYear, termNumber and classNumber come from the Intent and combine into position keys
     * as year * 10000 + term * 100 + class. advisorCount is the number of filled slots in
     * advisorChoices after showAdvisorPicker has run.
     */
    public int fontSize, advisorCount, schoolYear, termNumber, classNumber;
    public double tabletSpacing;
    /**
     * Display scale passed in as the extra named scale. Each dp size in this class is density
     * times a constant, so 5 dp at density 2.0 becomes 10 px.
     */
    public float density;
    /**
     * Parsed pieces of the student record, filled by loadStudentFields and reassembled on Done.
     * The original first name, last name and id copies keep the identity as loaded, so a rename
     * can still find the old preference keys and the old photo file.
     */
    public String deviceType, firstName, lastName, phone, email, studentId, phoneticName,
            phoneticLanguage, gender, loadName, advisor, studentRecord,
            birthDate, originalFirstName, originalLastName, originalId, medicalNotes,
            allergies, birthPlace, nationality, address, p1Name, p1Phone1, p1Phone2, p1Email, p2Name,
            p2Phone1, p2Phone2, p2Email, p1Messages, p2Messages, custom1, custom2, p1ContactMethod,
            p2ContactMethod;
    /**
     * Read from prefs in onStart. When it is non-null, onStart also builds dropboxClient, and
     * saving a renamed student that has a photo starts an upload of that photo.
     */
    public String dropboxToken;
    public DbxClientV2 dropboxClient;
    public ImageView photoView;
    public EditText firstNameField, lastNameField, phoneField,
            emailField, phoneticField, idField, addressField, custom1Field, custom2Field,
            p1NameField, p1Phone1Field, p1Phone2Field, p1EmailField,
            p2NameField, p2Phone1Field, p2Phone2Field, p2EmailField;
    public LinearLayout parentSection1, parentSection2, contentLayout, formLayout, addressContainer;
    public ScrollView scrollContainer;
    /**
     * isNewStudent picks the append-new or update-existing path throughout. duplicateFound is set
     * by checkDuplicate. changed becomes true when an edit alters first name, last name or id, and
     * it triggers the key migration on save.
     */
    public boolean isNewStudent, duplicateFound, changed;
    public TextView genderView, advisorView, p1MessageView, p2MessageView, birthDateView,
            defaultPhoneticLabel, altPhoneticLabel, spacerView1, spacerView2, showParentButton;
    /**
     * Has four slots, but this class creates and fills only indexes 0 and 1, the headers above the
     * two custom value fields.
     */
    public TextView[] customValueViews = new TextView[4];
    public Calendar calendar;
    /**
     * Holds the date picker fragment most recently shown by a tap on the birth date view.
     */
    public EditStudentDatePickerFragment birthDialog;
    /**
     * photoSize is 120 dp or 150 dp depending on screen width. photoDimension copies it and is the
     * side length of every square bitmap drawn into photoView.
     */
    public int photoSize, screenWidth, widthCategory, photoDimension;
    /**
     * Titles of the two custom student values. onCreate reads them from the customTitles pref for
     * the school year, and editCustomTitles rewrites them.
     */
    public String[] customValues = new String[2];
    public boolean darkMode = false;
    /**
     * maxPerClass bounds the class-number loop that updates every class of the year after a
     * rename. padding is 5 dp in pixels, set in onCreate and reused as the base inset by
     * editCustomTitles.
     */
    public int maxPerClass = 20, padding;
    /**
     * Thirty fixed slots filled by showAdvisorPicker from the advisors pref. The popup built in
     * showAdvisorMenu uses item ids 0 to advisorCount - 1 as indexes into this array.
     */
    public String[] advisorChoices = new String[30];

    @Override
    public void onBackPressed() {
        // Back uses the same discard confirmation as the Up arrow, so neither one writes the
        // student record; only the Done item does.
        confirmDiscard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching Intent must carry extras: getExtras() is used without a null test, and
        // deviceType must be non-null because equals is called on it.
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // prefs must be ready before the custom titles are read below and before loadStudentFields
        // runs at the end of this method.
        prefsEditor = prefs.edit();

        // selectableItemBackgroundBorderless for borderless ripple effect on views when they are tapped
        TypedValue selectableItemBackgroundBorderless = new TypedValue();
        // The resolved resource id becomes the background of the tappable rows and labels built
        // below, so they show a borderless ripple when pressed.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableItemBackgroundBorderless, true);

        // Enable Media Volume Control in activity
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Shared calendar that seeds the birth date picker. Each tap on the birth date view
        // overwrites it from the stored date, so an empty or unparseable date leaves its previous
        // value, which starts as the current time.
        calendar = Calendar.getInstance();

        Bundle extras = getIntent().getExtras();
        extras.getInt("i");
        tabletSpacing = extras.getDouble("tabletSpacing");
        density = extras.getFloat("scale");
        // Font size is fixed at 14. Most text fields use fontSize + 2, which is 16 sp, and the
        // phone labels use fontSize - 2, which is 12 sp.
        fontSize = 14;
        deviceType = extras.getString("deviceType");
        extras.getInt("totalStudents");
        extras.getBoolean("firstTime");
        isNewStudent = extras.getBoolean("newStudent");
        loadName = extras.getString("loadNameString");
        // The field's own false value is the fallback, so a missing extra selects the light theme.
        // The theme is applied before any view of this screen is created.
        darkMode = extras.getBoolean("darkMode", darkMode);
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Only the two tablet device types may rotate freely. Any other deviceType value locks the
        // screen to portrait, following the sensor between the two portrait directions.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // check for telephony and camera
        PackageManager packageManager = this.getPackageManager();
        packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        CameraManager manager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
        try {
            int frontcam = manager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            // Exception
        }

        // Get current year, term and class from bundle passed via Intent extras
        schoolYear = extras.getInt("currentYear");
        termNumber = extras.getInt("currentTerm", 0); // 0 is default value
        classNumber = extras.getInt("currentClass", 0); // 0 is default value

        // Get names for custom values from prefs for current year
        String customExtra = getString(R.string.CustomStudent);
        String customValuesString;
        String[] customValuesArray;
        // The stored string has the shape " ,Title A,Title B, ", so splitting on commas puts the
        // titles at indexes 1 and 2. The fallback from the CustomStudent string resource must have
        // the same shape, or the index reads below fail.
        customValuesString = prefs.getString("customTitles" + schoolYear, customExtra);
        customValuesArray = customValuesString.split(",");
        customValues[0] = customValuesArray[1];
        customValues[1] = customValuesArray[2];

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Screen width in dp. For example, 1080 px at density 2.625 gives 411. That falls below
        // 450 for the text width, below 650 for the stacked layout and below 900 for the 120 dp
        // photo.
        widthCategory = (int) (screenWidth / density);

        // root "window" and layout structure
        LinearLayout outerWindow = new LinearLayout(this);
        outerWindow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams matchWrap = new LinearLayout.LayoutParams(MATCH_PARENT,
                MATCH_PARENT);
        outerWindow.setLayoutParams(matchWrap);

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            outerLayout.setBackgroundColor(Color.BLACK);
        } else {
            outerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // center elements on tablets for wider screens below
        outerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        Toolbar titleToolbar = new Toolbar(this);
        // getSupportActionBar below relies on this call having installed the toolbar as the action
        // bar.
        setSupportActionBar(titleToolbar);
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            titleToolbar.setBackgroundColor(Color.BLACK);
            titleToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow toward white or dark gray so it matches the title text
            // colour of each theme.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            titleToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            titleToolbar.setTitleTextColor(Color.DKGRAY);
            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        ActionBar mActionBar = getSupportActionBar();
        // Enable the Up button
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeAsUpIndicator(drawable);

        if (isNewStudent) {
            mActionBar.setTitle(getString(R.string.NewStudent));
        } else {
            mActionBar.setTitle(getString(R.string.EditStudentTitle));
        }
        titleToolbar.setElevation(10);

        outerLayout.addView(titleToolbar);
        int sdkInt = Build.VERSION.SDK_INT;
        if (darkMode) {
            // In dark mode the current flags are written back unchanged, leaving the
            // light-status-bar flag as it was. In light mode that flag is ORed in, so the status
            // bar icons draw dark over the light toolbar colour.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        // ScrollView main container
        ScrollView mainScrollView = new ScrollView(this);
        // Scroll bars stay visible, and fill-viewport stretches a short form to the full height of
        // the scroll view.
        mainScrollView.setScrollbarFadingEnabled(false);
        mainScrollView.setLayoutParams(
                new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mainScrollView.setFillViewport(true);
        mainScrollView.setElevation(8);

        LinearLayout tabletFixL1 = new LinearLayout(this);
        LinearLayout.LayoutParams matchMatch2 = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        tabletFixL1.setLayoutParams(matchMatch2);

        // add a second LinearLayout with vertical orientation in tabletFixL1
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // add a ScrollView holding contentLayout to tabletFixL1
        scrollContainer = new ScrollView(this);
        scrollContainer.addView(contentLayout);
        tabletFixL1.addView(scrollContainer);

        formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // 5 dp in pixels, for example 10 px at density 2. Most row insets below are built from
        // this value or from the 5 dp iconPadding.
        padding = (int) (5 * density);
        formLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Screens narrower than 900 dp get a 120 dp photo and wider ones get 150 dp. In the
        // stacked layout the photo panel is twice the photo size tall.
        if (widthCategory < 900) {
            photoSize = (int) (120 * density);
        } else {
            photoSize = (int) (150 * density);
        }

        photoDimension = photoSize;
        // Height of phoneLinearLayout in the stacked layout. The two-pane branch later replaces
        // its params with a third of the screen width and the full height.
        int photoSizeTotal = 2 * photoSize;

        LinearLayout phoneLinearLayout = new LinearLayout(this);
        phoneLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(MATCH_PARENT,
                photoSizeTotal);
        phoneLinearLayout.setLayoutParams(phoneParams);
        phoneLinearLayout.setGravity(Gravity.CENTER);

        if (darkMode) {
            phoneLinearLayout.setBackgroundColor(Color.rgb(30,30,30));
        } else {
            phoneLinearLayout.setBackgroundColor(Color.rgb(242,242,242));
        }

        // The photo panel can take focus in touch mode.
        phoneLinearLayout.setFocusableInTouchMode(true);

        // add photo frame on left on tablet and at top on smaller devices
        int photoCamPadding = (photoSize / 2) - (int) (15 * density);
        // photo camera overlay
        LinearLayout photoCamOverlay = new LinearLayout(this);
        photoCamOverlay.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, photoDimension));
        photoCamOverlay.setPadding(photoCamPadding, photoCamPadding, photoCamPadding, photoCamPadding);
        photoCamOverlay.setGravity(Gravity.CENTER);

        ImageView photoCamImage = new ImageView(this);
        photoCamImage.setPadding(padding, padding, padding, padding);
        photoCamImage.setImageResource(R.drawable.vector_camera);
        photoCamOverlay.addView(photoCamImage);

        photoView = new ImageView(this);
        // Tapping the photo opens the camera, gallery, crop and delete menu. showPhotoMenu hides
        // the items that cannot apply.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu(photoView);
            }
        });

        // A FrameLayout draws its children in the order added, so the camera icon is painted over
        // the student photo.
        FrameLayout photoFrameView = new FrameLayout(this);
        photoFrameView.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
        photoFrameView.addView(photoView);
        photoFrameView.addView(photoCamOverlay);

        phoneLinearLayout.addView(photoFrameView);

        // LinearLayout for text.  This layout will fill up the rest of the space in the dialog.
        LinearLayout studentLinearLayout = new LinearLayout(this);
        studentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        studentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        studentLinearLayout.setGravity(Gravity.START);

        // Empty gap
        int dateSeparatorHeight = (int) (5 * density);
        TextView dateSeparatorPhone = new TextView(this);
        dateSeparatorPhone.setHeight(dateSeparatorHeight);
        dateSeparatorPhone.setText(" ");

        // Parent sections, hidden while no parent info is stored
        parentSection1 = new LinearLayout(this);
        parentSection1.setOrientation(LinearLayout.VERTICAL);
        parentSection1.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));

        parentSection2 = new LinearLayout(this);
        parentSection2.setOrientation(LinearLayout.VERTICAL);
        parentSection2.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));

        LinearLayout studentDialogImportLayout = new LinearLayout(this);
        studentDialogImportLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentDialogImportLayout.setGravity(Gravity.START);

        // Import icon
        int iconPadding = (int) (5 * density);
        int importIconDims = (int) (30 * density);
        ImageView importIcon = new ImageView(this);
        importIcon.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            importIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        importIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // Asks for confirmation before importing from contacts; the positive button goes to
        // ContactsPermissionListener. onRequestPermissionsResult handles request code 101 by
        // opening the contact picker. That picker returns with code 10, and the result fills the
        // name, phone and e-mail fields.
        importIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(EditStudent.this);
                alert.setTitle(getString(R.string.ImportStudentInfo))
                        .setMessage(getString(R.string.ImportStudentContactMessage))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.OpenContacts), new ContactsPermissionListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new EditStudentEmptyListener(EditStudent.this));
                alert.create().show();
            }
        });

        // Field width in pixels by dp width band. Tablet example: 1600 px at density 2 is 800 dp,
        // so the width is 0.6 * 1600 - 2 * 80 = 800 px. Phone example: 1080 px at density 2.625
        // gives importIconDims of 78, so the width is 1080 - 312 = 768 px.
        int eightyPercent = (int) (40 * density);
        int textLayoutWidth;
        if (widthCategory > 650) {
            textLayoutWidth = (int) (0.6 * screenWidth - (eightyPercent * 2));
        } else if (widthCategory > 450) {
            textLayoutWidth = (int) (0.8 * screenWidth - (importIconDims * 4));
        } else {
            textLayoutWidth = screenWidth - (importIconDims * 4);
        }
        // The name and phonetic fields are 40 dp narrower to leave room for the icon on the same
        // row. In the phone example that is 768 - 105 = 663 px.
        int textLayoutRegular = (int) (textLayoutWidth - density * 40);

        // first name

        // new linear layout for settings
        LinearLayout firstNameLL = new LinearLayout(this);
        firstNameLL.setOrientation(LinearLayout.HORIZONTAL);
        firstNameLL.setPadding(padding, padding, padding, padding);

        firstNameField = new EditText(this);
        firstNameField.setWidth(textLayoutRegular);
        firstNameField.setTextSize(fontSize + 2);
        firstNameField.setHint(getString(R.string.FirstNameHeader));
        // The first name field turns off suggestions and capitalises each word.
        firstNameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstNameLL.addView(firstNameField);
        firstNameLL.addView(importIcon);

        // Phonetic spelling and speaker icon

        LinearLayout phoneticALayout = new LinearLayout(this);
        phoneticALayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneticALayout.setPadding(padding, padding, padding, padding);

        phoneticField = new EditText(this);
        phoneticField.setWidth(textLayoutRegular);
        phoneticField.setTextSize(fontSize + 2);
        phoneticField.setHint(getString(R.string.PhoneticHint));
        phoneticField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Speaker icon with on click to say phonetic word
        ImageView speakerIcon = new ImageView(this);
        speakerIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        speakerIcon.setImageResource(R.drawable.vector_play);
        if (darkMode) {
            speakerIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            speakerIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the phonetic spelling when there is one, otherwise the first name, and
                // shows a toast when both are empty. QUEUE_ADD puts each request behind any speech
                // still playing, so repeated taps play one after another.
                if (speech != null) {
                    if (!phoneticField.getText().toString().equals("")) {
                        // "0" means the default language and "1" the alternate, as set by the two
                        // language labels below. The value must be non-null; loadStudentFields
                        // sets it from field 5 of the record.
                        if (phoneticLanguage.equals("0")) { // user selects default language
                            speech.setLanguage(Locale.getDefault());
                            speech.speak(phoneticField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            // alternate language selected, attempt to find and use proper voice data
                            if (speech.isLanguageAvailable(new Locale("es","MX")) >= 0) {
                                speech.setLanguage(new Locale("es","MX"));
                            } else {
                                speech.setLanguage(Locale.getDefault());
                                showToast(EditStudent.this, "Spanish voice not available");
                            }

                            speech.speak(phoneticField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else if (!firstNameField.getText().toString().equals("")){
                        if (phoneticLanguage.equals("0")) { // user selects default language
                            speech.setLanguage(Locale.getDefault());
                            speech.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        } else {
                            // alternate language selected, attempt to find and use proper voice data
                            if (speech.isLanguageAvailable(new Locale("es","MX")) >= 0) {
                                speech.setLanguage(new Locale("es","MX"));
                            } else {
                                speech.setLanguage(Locale.getDefault());
                                showToast(EditStudent.this, "Spanish voice not available");
                            }

                            speech.speak(firstNameField.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                        }
                    } else {
                        showToast(EditStudent.this, getString(R.string.NoNameForTTS));
                    }
                }
            }
        });
        phoneticALayout.addView(phoneticField);
        phoneticALayout.addView(speakerIcon);

        // last name

        // new linear layout for settings
        LinearLayout lastNameLL = new LinearLayout(this);
        lastNameLL.setOrientation(LinearLayout.HORIZONTAL);
        lastNameLL.setPadding(padding, padding, padding, padding);

        lastNameField = new EditText(this);
        lastNameField.setWidth(textLayoutRegular);
        lastNameField.setTextSize(fontSize + 2);
        lastNameField.setHint(getString(R.string.LastNameHeader));
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameLL.addView(lastNameField);

        // language options (default and second)
        LinearLayout languageAL = new LinearLayout(this);
        languageAL.setOrientation(LinearLayout.HORIZONTAL);
        languageAL.setPadding(padding, padding, padding, padding);

        // Each of the two language labels takes a third of the text width, for example 768 / 3 =
        // 256 px in the phone example.
        int languageLLWidth = (textLayoutWidth / 3);
        LinearLayout languageLayout1 = new LinearLayout(this);
        languageLayout1.setClickable(true);
        languageLayout1.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        defaultPhoneticLabel = new TextView(this);
        defaultPhoneticLabel.setText(getString(R.string.DefaultPhoneticLanguage));
        defaultPhoneticLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        defaultPhoneticLabel.setPadding(padding, padding * 2, padding, padding * 2);
        defaultPhoneticLabel.setWidth(languageLLWidth);
        // Choosing a language only updates phoneticLanguage and the highlight: the chosen label
        // gets the toolbar colour in bold and the other turns light gray. The value reaches
        // storage as field 5 of the record on Done.
        languageLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneticLanguage = "0";
                if (darkMode) {
                    defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
                }

                defaultPhoneticLabel.setTypeface(null, Typeface.BOLD);
                altPhoneticLabel.setTextColor(Color.rgb(180, 180, 180));
                altPhoneticLabel.setTypeface(null, Typeface.NORMAL);
            }
        });
        languageLayout1.addView(defaultPhoneticLabel);

        LinearLayout languageLayout2 = new LinearLayout(this);
        languageLayout2.setClickable(true);
        languageLayout2.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        altPhoneticLabel = new TextView(this);
        altPhoneticLabel.setText(getString(R.string.AlternatePhoneticLanguage));
        altPhoneticLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        altPhoneticLabel.setWidth(languageLLWidth);
        altPhoneticLabel.setPadding(padding, padding * 2, padding, padding * 2);
        languageLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneticLanguage = "1";
                defaultPhoneticLabel.setTextColor(Color.rgb(180, 180, 180));
                defaultPhoneticLabel.setTypeface(null, Typeface.NORMAL);
                if (darkMode) {
                    altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                altPhoneticLabel.setTypeface(null, Typeface.BOLD);
            }
        });

        languageLayout2.addView(altPhoneticLabel);

        languageAL.addView(languageLayout1);
        languageAL.addView(languageLayout2);

        // add name rows to LinearLayout

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.VERTICAL);

        nameLayout.addView(firstNameLL);
        nameLayout.addView(lastNameLL);
        nameLayout.addView(phoneticALayout);
        nameLayout.addView(languageAL);

        // one row holding the profile icon and nameLayout
        int mainStudentPadding = (int) (3 * density);
        LinearLayout nameLLMain = new LinearLayout(this);
        nameLLMain.setOrientation(LinearLayout.HORIZONTAL);
        nameLLMain.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        ImageView optionIcon = new ImageView(this);
        // Leading icons get three times the icon padding on the left and right, so every field
        // column starts at the same offset. The top inset is 3x for the name row and 2x
        // (optionIconTopPadding) for most later rows.
        int optionIconPadding = iconPadding * 3;

        optionIcon.setPadding(optionIconPadding, optionIconPadding, optionIconPadding, iconPadding);
        optionIcon.setImageResource(R.drawable.vector_student_profile);
        optionIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        nameLLMain.addView(optionIcon);
        nameLLMain.addView(nameLayout);

        studentLinearLayout.addView(nameLLMain);

        // student ID row
        LinearLayout idMainLayout = new LinearLayout(this);
        idMainLayout.setOrientation(LinearLayout.VERTICAL);
        idMainLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        idField = new EditText(this);
        idField.setWidth(textLayoutWidth);
        idField.setTextSize(fontSize + 2);
        idField.setHint(getString(R.string.IDHeader));
        idField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        idMainLayout.addView(idField);

        LinearLayout idLayout = new LinearLayout(this);
        idLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams idLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        idLayout.setLayoutParams(idLLParams);

        ImageView idIcon = new ImageView(this);
        int optionIconTopPadding = iconPadding * 2;
        idIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        idIcon.setImageResource(R.drawable.vector_label);
        idIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
        idLayout.addView(idIcon);
        idLayout.addView(idMainLayout);

        studentLinearLayout.addView(idLayout);

        // A 40 dp row height shared by the gender, birth date, advisor and parent message views.
        // The gender label itself is 80 dp wide.
        int genderHeight = (int) (40 * density);
        int genderWidth = (int) (80 * density);

        // row holding gender menu
        LinearLayout genderLayout = new LinearLayout(this);
        genderLayout.setOrientation(LinearLayout.HORIZONTAL);
        genderLayout.setGravity(Gravity.CENTER_VERTICAL);
        genderLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);
        genderLayout.setClipToPadding(false);
        genderLayout.setClickable(true);
        genderLayout.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        // show menu for gender on click on genderMenu
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderMenu(genderView);
            }
        });

        ImageView genderMenuIcon = new ImageView(this);
        genderMenuIcon.setImageResource(R.drawable.vector_arrow_drop_down);
        if (darkMode) {
            genderMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            genderMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        genderView = new TextView(this);
        genderView.setPadding(padding, 0, 0, 0);
        if (darkMode) {
            genderView.setTextColor(Color.rgb(220,220,220));
        } else {
            genderView.setTextColor(Color.rgb(80,80,80));
        }
        genderView.setWidth(genderWidth);
        genderView.setHeight(genderHeight);
        genderView.setTextSize(fontSize + 2);
        genderView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        genderLayout.addView(genderView);
        genderLayout.addView(genderMenuIcon);

        // add layout containing icon and gender row layout to linear layout
        LinearLayout genderLayoutScreen = new LinearLayout(this);
        genderLayoutScreen.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams genderHeightParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        genderLayoutScreen.setLayoutParams(genderHeightParams2);

        ImageView genderIcon = new ImageView(this);
        genderIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        genderIcon.setImageResource(R.drawable.l_action_gender);
        genderIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        genderLayoutScreen.addView(genderIcon);
        genderLayoutScreen.addView(genderLayout);

        studentLinearLayout.addView(genderLayoutScreen);

        // student Birth Date

        LinearLayout birthDateBigLayout = new LinearLayout(this);
        birthDateBigLayout.setOrientation(LinearLayout.VERTICAL);
        birthDateBigLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        // TextView that shows date selection
        birthDateView = new TextView(this);
        if (darkMode) {
            birthDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            birthDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        birthDateView.setWidth(textLayoutWidth);
        birthDateView.setHeight(genderHeight);
        birthDateView.setTextSize(fontSize + 2);
        birthDateView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the shared calendar from the stored yyyy-MM-dd value. A parse failure is
                // ignored, and the picker then opens on the calendar's previous value.
                if (!birthDate.equals("")) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date calenderDate = simpleDateFormat.parse(birthDate);
                        calendar.setTimeInMillis(calenderDate.getTime());
                    } catch (Exception ignored) {}
                }
                // The context, result target, year, month and day are assigned to static fields of
                // EditStudentDatePickerFragment just before show; only the title goes through the
                // Bundle. Calendar.MONTH is zero-based, so March is passed as 2.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                StudentEditCallback studentEditCallback = new StudentEditCallback(EditStudent.this);
                Calendar dialogCalendar = calendar;
                EditStudentDatePickerFragment dateDialog = new EditStudentDatePickerFragment();
                EditStudentDatePickerFragment.context = EditStudent.this;
                EditStudentDatePickerFragment.editTarget = studentEditCallback;
                EditStudentDatePickerFragment.year = dialogCalendar.get(Calendar.YEAR);
                EditStudentDatePickerFragment.month = dialogCalendar.get(Calendar.MONTH);
                EditStudentDatePickerFragment.day = dialogCalendar.get(Calendar.DAY_OF_MONTH);
                Bundle args = new Bundle();
                args.putString("title", "Select birth date");
                dateDialog.setArguments(args);
                birthDialog = dateDialog;
                dateDialog.show(transaction, "DateDialogForBirthdayNew");
            }
        });
        // Offers to reset the birth date through StudentClearListener. Returning true consumes the
        // long press, so the ordinary click that opens the picker does not also fire.
        birthDateView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(EditStudent.this);
                alert.setTitle(getString(R.string.ResetBirthdayHeader))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.ResetTitle), new StudentClearListener(EditStudent.this))
                        .setNegativeButton(getString(R.string.Cancel), new EditStudentNoOpListener2(EditStudent.this));
                alert.show();
                return true;
            }
        });
        birthDateBigLayout.addView(birthDateView);

        LinearLayout birthIconLayout = new LinearLayout(this);
        birthIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams birthIconLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        birthIconLayout.setLayoutParams(birthIconLLParams);

        ImageView birthDateIcon = new ImageView(this);
        birthDateIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        birthDateIcon.setImageResource(R.drawable.l_action_cake);
        birthDateIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        birthIconLayout.addView(birthDateIcon);
        birthIconLayout.addView(birthDateBigLayout);

        studentLinearLayout.addView(birthIconLayout);

        LinearLayout phoneMainLayout = new LinearLayout(this);
        phoneMainLayout.setOrientation(LinearLayout.VERTICAL);
        phoneMainLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        // student phone
        phoneField = new EditText(this);
        phoneField.setTextSize(fontSize + 2);
        phoneField.setHint(getString(R.string.PhoneHeader));
        phoneField.setWidth(textLayoutWidth);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

        phoneMainLayout.addView(phoneField);

        LinearLayout phoneLayout = new LinearLayout(this);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams phoneLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        phoneLayout.setLayoutParams(phoneLLParams);

        ImageView phoneIcon = new ImageView(this);
        phoneIcon.setPadding(optionIconPadding, iconPadding, optionIconPadding, iconPadding);
        phoneIcon.setImageResource(R.drawable.vector_phone);
        phoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        phoneLayout.addView(phoneIcon);
        phoneLayout.addView(phoneMainLayout);
        studentLinearLayout.addView(phoneLayout);

        LinearLayout emailMainLayout = new LinearLayout(this);
        emailMainLayout.setOrientation(LinearLayout.VERTICAL);
        emailMainLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        // student e-mail
        emailField = new EditText(this);
        emailField.setTextSize(fontSize + 2);
        emailField.setHint(getString(R.string.EmailHeader));
        emailField.setWidth(textLayoutWidth);
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        emailMainLayout.addView(emailField);

        LinearLayout emailLayout = new LinearLayout(this);
        emailLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams emailLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        emailLayout.setLayoutParams(emailLLParams);

        ImageView emailIcon = new ImageView(this);
        emailIcon.setPadding(optionIconPadding, iconPadding, optionIconPadding, iconPadding);
        emailIcon.setImageResource(R.drawable.vector_email);
        emailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        emailLayout.addView(emailIcon);
        emailLayout.addView(emailMainLayout);
        studentLinearLayout.addView(emailLayout);

        LinearLayout addressMainLayout = new LinearLayout(this);
        addressMainLayout.setOrientation(LinearLayout.VERTICAL);
        addressMainLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        // student address
        addressField = new EditText(this);
        addressField.setTextSize(fontSize + 2);
        addressField.setHint(getString(R.string.Address));
        addressField.setWidth(textLayoutWidth);
        addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        addressContainer = new LinearLayout(this);
        addressContainer.setOrientation(LinearLayout.VERTICAL);
        addressContainer.addView(addressField);

        addressMainLayout.addView(addressContainer);

        LinearLayout addressLayout = new LinearLayout(this);
        addressLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        addressLayout.setLayoutParams(layoutParams22);

        ImageView addressIcon = new ImageView(this);
        addressIcon.setPadding(optionIconPadding, optionIconPadding, optionIconPadding, iconPadding);
        addressIcon.setImageResource(R.drawable.vector_gps_place);
        addressIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        addressLayout.addView(addressIcon);
        addressLayout.addView(addressMainLayout);
        studentLinearLayout.addView(addressLayout);

        LinearLayout advisorMainLayout = new LinearLayout(this);
        advisorMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorMainLayout.setGravity(Gravity.CENTER_VERTICAL);
        advisorMainLayout.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        // Advisor menu row
        final int advisorWidth = (int) (textLayoutWidth * 2 / 3 - 40 * density);

        // Advisor icon placement
        ImageView advisorMenuIcon = new ImageView(this);
        advisorMenuIcon.setImageResource(R.drawable.vector_arrow_drop_down);
        if (darkMode) {
            advisorMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            advisorMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        // Both the arrow and the label open the same picker. showAdvisorPicker rereads the
        // advisors pref on each call, so names added in SettingsAdvisors appear after returning
        // from it.
        advisorMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPicker();
            }
        });

        // Advisor menu
        advisorView = new TextView(this);
        if (darkMode) {
            advisorView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            advisorView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        advisorView.setWidth(advisorWidth);
        advisorView.setHeight(genderHeight);
        advisorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        advisorView.setTextSize(fontSize + 2);
        advisorView.setClickable(true);
        advisorView.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        advisorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPicker();
            }
        });

        // Advisor edit icon placement
        ImageView advisorEditIcon = new ImageView(this);
        advisorEditIcon.setImageResource(R.drawable.vector_edit);
        if (darkMode) {
            advisorEditIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            advisorEditIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        advisorEditIcon.setPadding(iconPadding, optionIconTopPadding, iconPadding, iconPadding);
        // Opens the advisor settings screen with the display extras this screen received. It is
        // started without a result code, and the new names are picked up on the next advisor tap.
        advisorEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run settings activity for student advisors
                Intent intent = new Intent(EditStudent.this,
                        SettingsAdvisors.class);
                intent.putExtra("scale", density);
                intent.putExtra("tabletSpacing", tabletSpacing);
                intent.putExtra("fontSize", fontSize);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                startActivity(intent);
            }
        });

        advisorMainLayout.addView(advisorView);
        advisorMainLayout.addView(advisorMenuIcon);
        advisorMainLayout.addView(advisorEditIcon);

        LinearLayout advisorLayout = new LinearLayout(this);
        advisorLayout.setOrientation(LinearLayout.HORIZONTAL);
        advisorLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams advisorHeightParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        advisorLayout.setLayoutParams(advisorHeightParams2);

        ImageView advisorIcon = new ImageView(this);
        advisorIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        advisorIcon.setImageResource(R.drawable.vector_advisor);
        advisorIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        advisorLayout.addView(advisorIcon);
        advisorLayout.addView(advisorMainLayout);

        studentLinearLayout.addView(advisorLayout);

        customValueViews[0] = new TextView(this);
        customValueViews[0].setGravity(Gravity.BOTTOM);
        customValueViews[0].setWidth(textLayoutWidth);

        // The header shows the stored title after one leading space. Tapping either header opens
        // editCustomTitles, which edits both titles at once.
        customValueViews[0].setText(" " + customValues[0]);
        customValueViews[0].setTextSize(fontSize);
        if (darkMode) {
            customValueViews[0].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            customValueViews[0].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        customValueViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCustomTitles();
            }
        });
        custom1Field = new EditText(this);
        custom1Field.setTextSize(fontSize + 2);
        custom1Field.setWidth(textLayoutWidth);
        custom1Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        custom1Field.setHint(getString(R.string.CustomValue));

        customValueViews[1] = new TextView(this);
        customValueViews[1].setGravity(Gravity.BOTTOM);
        customValueViews[1].setWidth(textLayoutWidth);
        customValueViews[1].setText(" " + customValues[1]);
        customValueViews[1].setTextSize(fontSize);
        if (darkMode) {
            customValueViews[1].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            customValueViews[1].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        customValueViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCustomTitles();
            }
        });
        custom2Field = new EditText(this);
        custom2Field.setTextSize(fontSize + 2);
        custom2Field.setWidth(textLayoutWidth);
        custom2Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        custom2Field.setHint(getString(R.string.CustomValue));

        LinearLayout customLayout13 = new LinearLayout(this);
        customLayout13.setOrientation(LinearLayout.VERTICAL);
        customLayout13.setPadding(padding * 10, 0, 0, 0);
        customLayout13.addView(customValueViews[0]);
        customLayout13.addView(custom1Field);
        customLayout13.addView(customValueViews[1]);
        customLayout13.addView(custom2Field);

        // add custom data section
        LinearLayout customEntryLL = new LinearLayout(this);
        customEntryLL.setOrientation(LinearLayout.HORIZONTAL);
        customEntryLL.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        customEntryLL.addView(customLayout13);

        LinearLayout customEntryMainLayout = new LinearLayout(this);
        customEntryMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams customEntryLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        customEntryMainLayout.setLayoutParams(customEntryLLParams);

        customEntryMainLayout.addView(customEntryLL);

        studentLinearLayout.addView(customEntryMainLayout);

        // button that reveals the parent sections
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setGravity(Gravity.CENTER);
        parentLayout.setClickable(true);
        parentLayout.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        // Reveals both parent sections and hides the button. Apart from the visibility checks
        // after loading and after a state restore, nothing in this class hides the sections again.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParentButton.setVisibility(View.GONE);
                parentSection1.setVisibility(View.VISIBLE);
                parentSection2.setVisibility(View.VISIBLE);
            }
        });
        showParentButton = new TextView(this);
        showParentButton.setText(getString(R.string.ShowParentFields));
        showParentButton.setTextSize(18);
        if (darkMode) {
            showParentButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            showParentButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        showParentButton.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        parentLayout.addView(showParentButton);

        ImageView parentImportIcon = new ImageView(this);
        parentImportIcon.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            parentImportIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parentImportIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        parentImportIcon.setPadding(iconPadding, optionIconTopPadding, iconPadding, iconPadding);
        parentImportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout parent1NameLL = new LinearLayout(this);
        parent1NameLL.setOrientation(LinearLayout.HORIZONTAL);
        parent1NameLL.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        p1NameField = new EditText(this);
        p1NameField.setTextSize(fontSize + 2);
        p1NameField.setWidth(textLayoutWidth);
        p1NameField.setHint(getString(R.string.importParent1Name));
        p1NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        p1NameField.setText(p1Name);
        p1NameField.setWidth(textLayoutWidth);
        parent1NameLL.addView(p1NameField);
        parent1NameLL.addView(parentImportIcon);

        LinearLayout parent1NameLayout = new LinearLayout(this);
        parent1NameLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent1NameLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView parent1NameIcon = new ImageView(this);
        parent1NameIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent1NameIcon.setImageResource(R.drawable.vector_parent);
        parent1NameIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent1NameLayout.addView(parent1NameIcon);
        parent1NameLayout.addView(parent1NameLL);
        parentSection1.addView(parent1NameLayout);

        LinearLayout parent1PhoneColumnLayout = new LinearLayout(this);
        parent1PhoneColumnLayout.setOrientation(LinearLayout.VERTICAL);
        parent1PhoneColumnLayout.setPadding(mainStudentPadding, 0, mainStudentPadding, mainStudentPadding * 3);

        LinearLayout parent1PhoneLayout = new LinearLayout(this);
        parent1PhoneLayout.setOrientation(LinearLayout.VERTICAL);

        p1Phone1Field = new EditText(this);
        p1Phone1Field.setTextSize(fontSize + 2);
        p1Phone1Field.setWidth(textLayoutWidth);
        p1Phone1Field.setHint(getString(R.string.MobileNumber));
        p1Phone1Field.setInputType(InputType.TYPE_CLASS_PHONE);

        p1Phone2Field = new EditText(this);
        p1Phone2Field.setTextSize(fontSize + 2);
        p1Phone2Field.setWidth(textLayoutWidth);
        p1Phone2Field.setHint(getString(R.string.MobileNumber));
        p1Phone2Field.setInputType(InputType.TYPE_CLASS_PHONE);
        p1Phone2Field.setWidth(textLayoutWidth);

        LinearLayout phone1AltLabelLayout = new LinearLayout(this);
        phone1AltLabelLayout.setOrientation(LinearLayout.VERTICAL);
        TextView phone1Label = new TextView(this);
        phone1Label.setWidth(textLayoutWidth);
        // The primary and alternate labels sit under their phone fields. Each is upper-cased with
        // the default locale's rules and prefixed with three spaces.
        phone1Label.setText(new StringBuilder().append("   ").append(getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault())).toString());
        phone1Label.setTextSize(fontSize - 2);
        if (darkMode) {
            phone1Label.setTextColor(Color.LTGRAY);
        } else {
            phone1Label.setTextColor(Color.DKGRAY);
        }
        TextView phone1AltLabel = new TextView(this);
        phone1AltLabel.setWidth(textLayoutWidth);
        phone1AltLabel.setText(new StringBuilder().append("   ").append(getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault())).toString());
        phone1AltLabel.setTextSize(fontSize - 2);
        if (darkMode) {
            phone1AltLabel.setTextColor(Color.LTGRAY);
        } else {
            phone1AltLabel.setTextColor(Color.DKGRAY);
        }

        parent1PhoneLayout.addView(p1Phone1Field);
        parent1PhoneLayout.addView(phone1Label);

        phone1AltLabelLayout.addView(p1Phone2Field);
        phone1AltLabelLayout.addView(phone1AltLabel);

        parent1PhoneColumnLayout.addView(parent1PhoneLayout);
        parent1PhoneColumnLayout.addView(phone1AltLabelLayout);

        LinearLayout parent1PhoneLayoutMAIN = new LinearLayout(this);
        parent1PhoneLayoutMAIN.setOrientation(LinearLayout.HORIZONTAL);

        ImageView parent1PhoneIcon = new ImageView(this);
        parent1PhoneIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent1PhoneIcon.setImageResource(R.drawable.vector_phone);
        parent1PhoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent1PhoneLayoutMAIN.addView(parent1PhoneIcon);
        parent1PhoneLayoutMAIN.addView(parent1PhoneColumnLayout);

        parentSection1.addView(parent1PhoneLayoutMAIN);

        LinearLayout parent1EmailLL = new LinearLayout(this);
        parent1EmailLL.setOrientation(LinearLayout.HORIZONTAL);
        parent1EmailLL.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        p1EmailField = new EditText(this);
        p1EmailField.setTextSize(fontSize + 2);
        p1EmailField.setWidth(textLayoutWidth);
        p1EmailField.setHint(getString(R.string.EmailHeader));
        p1EmailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        parent1EmailLL.addView(p1EmailField);

        LinearLayout parent1EmailLayout = new LinearLayout(this);
        parent1EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent1EmailLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView parent1EmailIcon = new ImageView(this);
        parent1EmailIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent1EmailIcon.setImageResource(R.drawable.vector_email);
        parent1EmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent1EmailLayout.addView(parent1EmailIcon);
        parent1EmailLayout.addView(parent1EmailLL);

        parentSection1.addView(parent1EmailLayout);

        // start: message------------
        int messageLayoutWidth = (int) (120 * density);

        LinearLayout messageMainLayout1 = new LinearLayout(this);
        messageMainLayout1.setOrientation(LinearLayout.HORIZONTAL);
        messageMainLayout1.setGravity(Gravity.CENTER_VERTICAL);
        messageMainLayout1.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);
        messageMainLayout1.setClickable(true);
        messageMainLayout1.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        // Anchors the message-options popup at parent 1's label and hands EmailOptionMenuListener
        // the parent number 1. The matching row for the second parent passes 2.
        messageMainLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView subView = p1MessageView;
                PopupMenu viewMenu = new PopupMenu(EditStudent.this, subView);
                viewMenu.inflate(R.menu.menu_simple_message_options);
                viewMenu.getMenu();
                viewMenu.setOnMenuItemClickListener(new EmailOptionMenuListener(EditStudent.this, 1));
                viewMenu.show();
            }
        });

        ImageView emailArrowIcon = new ImageView(this);
        emailArrowIcon.setImageResource(R.drawable.vector_arrow_drop_down);
        emailArrowIcon.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);

        p1MessageView = new TextView(this);
        p1MessageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        p1MessageView.setTextSize(fontSize + 2);
        if (darkMode) {
            p1MessageView.setTextColor(Color.rgb(220,220,220));
        } else {
            p1MessageView.setTextColor(Color.rgb(80,80,80));
        }
        p1MessageView.setHeight(genderHeight);
        p1MessageView.setPadding(padding, 0, 0, 0);
        p1MessageView.setWidth(messageLayoutWidth);

        messageMainLayout1.addView(p1MessageView);
        messageMainLayout1.addView(emailArrowIcon);

        LinearLayout messageLayout2 = new LinearLayout(this);
        messageLayout2.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout2.setGravity(Gravity.CENTER_VERTICAL);

        ImageView messageIcon1 = new ImageView(this);
        messageIcon1.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        messageIcon1.setImageResource(R.drawable.l_action_email_auto);
        messageIcon1.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        messageLayout2.addView(messageIcon1);

        messageLayout2.addView(messageMainLayout1);

        parentSection1.addView(messageLayout2);

        spacerView1 = new TextView(this);
        spacerView1.setText("");
        // The + 0.5f rounds the 15 dp height to the nearest pixel before truncation, so 15 * 2.625
        // = 39.375 becomes 39.
        spacerView1.setHeight((int) (15 * density  + 0.5f));
        spacerView2 = new TextView(this);
        spacerView2.setText("");
        spacerView2.setHeight((int) (15 * density  + 0.5f));

        TextView spacerView3 = new TextView(this);
        spacerView3.setText("");
        spacerView3.setHeight((int) (15 * density  + 0.5f));

        // ---------------parent 2 name
        ImageView parent2ImportIcon = new ImageView(this);
        parent2ImportIcon.setImageResource(R.drawable.vector_import_export);
        if (darkMode) {
            parent2ImportIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            parent2ImportIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        parent2ImportIcon.setPadding(iconPadding, optionIconTopPadding, iconPadding, iconPadding);
        parent2ImportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        p2NameField = new EditText(this);
        p2NameField.setTextSize(fontSize + 2);
        p2NameField.setWidth(textLayoutWidth);
        p2NameField.setHint(getString(R.string.importParent2Name));
        p2NameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        LinearLayout parent2NameLL = new LinearLayout(this);
        parent2NameLL.setOrientation(LinearLayout.HORIZONTAL);
        parent2NameLL.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        parent2NameLL.addView(p2NameField);

        parent2NameLL.addView(parent2ImportIcon);

        LinearLayout parent2NameIconLayout = new LinearLayout(this);
        parent2NameIconLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView parent2NameIcon = new ImageView(this);
        parent2NameIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent2NameIcon.setImageResource(R.drawable.vector_parent);
        parent2NameIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent2NameIconLayout.addView(parent2NameIcon);

        parent2NameIconLayout.addView(parent2NameLL);

        parentSection2.addView(parent2NameIconLayout);

        // start parent 2 phone layout

        LinearLayout parent2PhoneColumnLayout = new LinearLayout(this);
        parent2PhoneColumnLayout.setOrientation(LinearLayout.VERTICAL);
        parent2PhoneColumnLayout.setPadding(mainStudentPadding, 0, mainStudentPadding, mainStudentPadding * 3);

        LinearLayout parent2PhoneLayout = new LinearLayout(this);
        parent2PhoneLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout phone2AltLabelLayout = new LinearLayout(this);
        phone2AltLabelLayout.setOrientation(LinearLayout.VERTICAL);

        p2Phone1Field = new EditText(this);
        p2Phone1Field.setTextSize(fontSize + 2);
        p2Phone1Field.setWidth(textLayoutWidth);
        p2Phone1Field.setHint(getString(R.string.MobileNumber));
        p2Phone1Field.setInputType(InputType.TYPE_CLASS_PHONE);
        p2Phone1Field.setWidth(textLayoutWidth);

        p2Phone2Field = new EditText(this);
        p2Phone2Field.setTextSize(fontSize + 2);
        p2Phone2Field.setWidth(textLayoutWidth);
        p2Phone2Field.setHint(getString(R.string.MobileNumber));
        p2Phone2Field.setInputType(InputType.TYPE_CLASS_PHONE);

        TextView phone2Label = new TextView(this);
        phone2Label.setWidth(textLayoutWidth);
        phone2Label.setText(new StringBuilder().append("   ").append(getString(R.string.PrimaryPhoneText).toUpperCase(Locale.getDefault())).toString());
        phone2Label.setTextSize(fontSize - 2);
        if (darkMode) {
            phone2Label.setTextColor(Color.LTGRAY);
        } else {
            phone2Label.setTextColor(Color.DKGRAY);
        }
        TextView phone2AltLabel = new TextView(this);
        phone2AltLabel.setWidth(textLayoutWidth);
        phone2AltLabel.setText(new StringBuilder().append("   ").append(getString(R.string.AlternatePhoneText).toUpperCase(Locale.getDefault())).toString());
        phone2AltLabel.setTextSize(fontSize - 2);
        if (darkMode) {
            phone2AltLabel.setTextColor(Color.LTGRAY);
        } else {
            phone2AltLabel.setTextColor(Color.DKGRAY);
        }

        parent2PhoneLayout.addView(p2Phone1Field);
        parent2PhoneLayout.addView(phone2Label);

        phone2AltLabelLayout.addView(p2Phone2Field);
        phone2AltLabelLayout.addView(phone2AltLabel);

        parent2PhoneColumnLayout.addView(parent2PhoneLayout);
        parent2PhoneColumnLayout.addView(phone2AltLabelLayout);

        LinearLayout parent2PhoneLayoutMAIN = new LinearLayout(this);
        parent2PhoneLayoutMAIN.setOrientation(LinearLayout.HORIZONTAL);

        ImageView parent2PhoneIcon = new ImageView(this);
        parent2PhoneIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent2PhoneIcon.setImageResource(R.drawable.vector_phone);
        parent2PhoneIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent2PhoneLayoutMAIN.addView(parent2PhoneIcon);
        parent2PhoneLayoutMAIN.addView(parent2PhoneColumnLayout);

        parentSection2.addView(parent2PhoneLayoutMAIN);

        // end parent 2 phone layout


        // parent 2 e-mail
        LinearLayout parent2EmailLL = new LinearLayout(this);
        parent2EmailLL.setOrientation(LinearLayout.HORIZONTAL);
        parent2EmailLL.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);

        p2EmailField = new EditText(this);
        p2EmailField.setTextSize(fontSize + 2);
        p2EmailField.setWidth(textLayoutWidth);
        p2EmailField.setHint(getString(R.string.EmailHeader));
        p2EmailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        parent2EmailLL.addView(p2EmailField);

        LinearLayout parent2EmailLayout = new LinearLayout(this);
        parent2EmailLayout.setOrientation(LinearLayout.HORIZONTAL);
        parent2EmailLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        parent2EmailIcon.setImageResource(R.drawable.vector_email);
        parent2EmailIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        parent2EmailLayout.addView(parent2EmailIcon);
        parent2EmailLayout.addView(parent2EmailLL);

        parentSection2.addView(parent2EmailLayout);

        // start: message------------
        LinearLayout messageMainLayout2 = new LinearLayout(this);
        messageMainLayout2.setGravity(Gravity.CENTER_VERTICAL);
        messageMainLayout2.setOrientation(LinearLayout.HORIZONTAL);
        messageMainLayout2.setPadding(mainStudentPadding, mainStudentPadding * 3, mainStudentPadding, mainStudentPadding * 3);
        messageMainLayout2.setClickable(true);
        messageMainLayout2.setBackgroundResource(selectableItemBackgroundBorderless.resourceId);
        messageMainLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView subView = p2MessageView;
                PopupMenu viewMenu = new PopupMenu(EditStudent.this, subView);
                viewMenu.inflate(R.menu.menu_simple_message_options);
                viewMenu.getMenu();
                viewMenu.setOnMenuItemClickListener(new EmailOptionMenuListener(EditStudent.this, 2));
                viewMenu.show();
            }
        });

        final ImageView emailArrowIcon1 = new ImageView(this);
        emailArrowIcon1.setImageResource(R.drawable.vector_arrow_drop_down);
        emailArrowIcon1.setColorFilter(Color.rgb(80, 80, 80), PorterDuff.Mode.MULTIPLY);

        p2MessageView = new TextView(this);
        p2MessageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        p2MessageView.setTextSize(fontSize + 2);
        if (darkMode) {
            p2MessageView.setTextColor(Color.rgb(220,220,220));
        } else {
            p2MessageView.setTextColor(Color.rgb(80,80,80));
        }
        p2MessageView.setPadding(padding, 0, 0, 0);
        p2MessageView.setWidth(messageLayoutWidth);
        p2MessageView.setHeight(genderHeight);

        messageMainLayout2.addView(p2MessageView);
        messageMainLayout2.addView(emailArrowIcon1);

        LinearLayout messageLayout3 = new LinearLayout(this);
        messageLayout3.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout3.setGravity(Gravity.CENTER_VERTICAL);

        ImageView messageIcon2 = new ImageView(this);
        messageIcon2.setPadding(optionIconPadding, optionIconTopPadding, optionIconPadding, iconPadding);
        messageIcon2.setImageResource(R.drawable.l_action_email_auto);
        messageIcon2.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

        messageLayout3.addView(messageIcon2);

        messageLayout3.addView(messageMainLayout2);

        parentSection2.addView(messageLayout3);


        // From API 26, autofill is turned off for fifteen of the seventeen text fields on the
        // form; only the two custom value fields keep the default.
        if (sdkInt >= 26) {
            firstNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneticField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            lastNameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            idField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            phoneField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            emailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            addressField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p1EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2NameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2Phone1Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2Phone2Field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            p2EmailField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // Wider than 650 dp: the photo panel sits on the left at a third of the screen width with
        // the scrolling form beside it. Narrower screens stack the photo panel above the form
        // inside one scroll view. Both branches add the same form children in the same order.
        if (widthCategory > 650) {
            outerWindow.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            phoneLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, MATCH_PARENT));
            outerWindow.addView(phoneLinearLayout);
            outerWindow.addView(mainScrollView);
            mainScrollView.addView(formLayout);
            formLayout.addView(studentLinearLayout);
            formLayout.addView(parentLayout);
            formLayout.addView(spacerView1);
            formLayout.addView(parentSection1);
            formLayout.addView(spacerView2);
            formLayout.addView(parentSection2);
            formLayout.addView(spacerView3);
            outerLayout.addView(outerWindow);
        } else {
            formLayout.addView(phoneLinearLayout);
            formLayout.addView(studentLinearLayout);
            formLayout.addView(parentLayout);
            formLayout.addView(spacerView1);
            formLayout.addView(parentSection1);
            formLayout.addView(spacerView2);
            formLayout.addView(parentSection2);
            formLayout.addView(spacerView3);
            mainScrollView.addView(formLayout);
            outerLayout.addView(mainScrollView);
        }

        // Unless the device brand matches the value checked here, asks the engine to check its
        // voice data. The answer returns as request code 1200 in onActivityResult, which is where
        // speech is created. If no activity handles the check, speech stays null.
        if (!Build.BRAND.equals("chromium")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException ignored) { }
        }

        // Must follow view construction. loadStudentFields writes into the fields,
        // updateContactLabels needs the parent message values from the loaded record, and
        // updatePhotoView needs the original names and photoDimension.
        loadStudentFields();
        updateContactLabels();
        updatePhotoView();

        // Hide the parent sections while no parent info is stored
        if (!hasParentInfo()) {
            showParentButton.setVisibility(View.VISIBLE);
            parentSection1.setVisibility(View.GONE);
            parentSection2.setVisibility(View.GONE);
        } else {
            showParentButton.setVisibility(View.GONE);
            parentSection1.setVisibility(View.VISIBLE);
            parentSection2.setVisibility(View.VISIBLE);
        }
        // The parent import icons are hidden once loading has finished.
        parentImportIcon.setVisibility(View.GONE);
        parent2ImportIcon.setVisibility(View.GONE);

        // For a new student, focus goes to the first name field and the soft keyboard is forced
        // open.
        if (isNewStudent) {
            firstNameField.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // The view tree is attached only now, after every field holds its loaded value.
        setContentView(outerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_student, menu);
        MenuItem doneItem = menu.findItem(R.id.Done);
        // For a new student the Done action is labelled Add; its id is still Done, so
        // onOptionsItemSelected handles both labels the same way.
        if (isNewStudent) {
            doneItem.setTitle(getString(R.string.Add));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // speech is null when the engine was never created. Otherwise any speech in progress is
        // stopped and the engine is released.
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow goes through the same discard confirmation as Back.
        if (id == android.R.id.home) {
            confirmDiscard();
            return true;
        }

        if (id == R.id.Done) {
            // A student needs a first or last name. When both are blank, a new student gets a
            // warning whose OK goes to FinishEditStudentListener. An existing student gets the
            // NameBlankNoChangesMadeWarning message instead. Neither branch writes preferences in
            // this method.
            if (firstNameField.getText().toString().equals("") &&
                    lastNameField.getText().toString().equals("")) {
                if (isNewStudent) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.NoNameWarningTitle))
                            .setMessage(getString(R.string.NoNameWarningMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.OK), new FinishEditStudentListener(this))
                            .setNegativeButton(getString(R.string.Cancel), new EditStudentDialogListener(this));
                    alert.create().show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.NoNameWarningTitle))
                            .setMessage(getString(R.string.NameBlankNoChangesMadeWarning))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.OK), new EditStudentNoOpListener(this))
                            .setNegativeButton(getString(R.string.Cancel), new EditStudentCancelListener2(this));
                    alert.create().show();
                }
            } else {
                // New students are always checked against the year's list. An existing student is
                // checked only when first name, last name or id, with commas removed and spaces
                // trimmed, differ from the loaded values, because those three values form the
                // record's key.
                duplicateFound = false;
                if (isNewStudent) {
                    checkDuplicate();
                } else {
                    String newFirstName, newLastName, newId;
                    newFirstName = firstNameField.getText().toString();
                    newFirstName = newFirstName.replace(",", "").trim();
                    newLastName = lastNameField.getText().toString();
                    newLastName = newLastName.replace(",", "").trim();
                    newId = idField.getText().toString();
                    newId = newId.replace(",", "").trim();
                    if ((!originalFirstName.equals(newFirstName)) || (!originalLastName.equals(newLastName)) ||
                            (!originalId.equals(newId))) {
                        changed = true;
                    }
                    if (changed) {
                        checkDuplicate();
                    }
                }
                if (!duplicateFound) {
                    // The literal "Select Advisor" is stored as an empty advisor.
                    if (advisor.equals("Select Advisor")) {
                        advisor = "";
                    }
                    // Commas separate record fields, so they are removed from phones and turned
                    // into spaces in the other values. Line breaks are dropped from all but the
                    // two custom values. The address instead stores each comma as !*, which
                    // loadStudentFields turns back into a comma. Only the names and the id are
                    // trimmed.
                    firstName = firstNameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                    lastName = lastNameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                    phone = phoneField.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                    email = emailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    studentId = idField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "").trim();
                    phoneticName = phoneticField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    address = addressField.getText().toString().replace(",", "!*").replace("\n", "").replace("\r", "");
                    custom1 = custom1Field.getText().toString().replace(",", " ");
                    custom2 = custom2Field.getText().toString().replace(",", " ");
                    p1Name = p1NameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    p1Phone1 = p1Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                    p1Email = p1EmailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    p1Phone2 = p1Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                    p2Name = p2NameField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    p2Phone1 = p2Phone1Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");
                    p2Email = p2EmailField.getText().toString().replace(",", " ").replace("\n", "").replace("\r", "");
                    p2Phone2 = p2Phone2Field.getText().toString().replace(",", "").replace("\n", "").replace("\r", "");

                    // Split on commas, the record reads: 0 blank, 1 first name, 2 last name, 3 id,
                    // 4 phonetic, 5 language, 6 gender, 7 phone, 8 email, 9 address, 10 advisor,
                    // 11 to 14 medical notes, allergies, birth place and nationality. Then 15 to
                    // 20 hold parent 1's name, two phones, email, contact method and messages, and
                    // 21 to 26 the same for parent 2. 27 and 28 are the custom values, 29 the
                    // birth date and 30 a trailing blank, the same positions loadStudentFields
                    // reads.
                    studentRecord = " ," + firstName + ",";
                    studentRecord = studentRecord + lastName + ",";
                    studentRecord = studentRecord + studentId + ",";
                    studentRecord = studentRecord + phoneticName + ",";
                    studentRecord = studentRecord + phoneticLanguage + ",";
                    studentRecord = studentRecord + gender + ",";
                    studentRecord = studentRecord + phone + ",";
                    studentRecord = studentRecord + email + ",";
                    studentRecord = studentRecord + address + ",";
                    studentRecord = studentRecord + advisor + ",";
                    studentRecord = studentRecord + medicalNotes + ",";
                    studentRecord = studentRecord + allergies + ",";
                    studentRecord = studentRecord + birthPlace + ",";
                    studentRecord = studentRecord + nationality + ",";
                    studentRecord = studentRecord + p1Name + ",";
                    studentRecord = studentRecord + p1Phone1 + ",";
                    studentRecord = studentRecord + p1Phone2 + ",";
                    studentRecord = studentRecord + p1Email + ",";
                    studentRecord = studentRecord + p1ContactMethod + ",";
                    studentRecord = studentRecord + p1Messages + ",";
                    studentRecord = studentRecord + p2Name + ",";
                    studentRecord = studentRecord + p2Phone1 + ",";
                    studentRecord = studentRecord + p2Phone2 + ",";
                    studentRecord = studentRecord + p2Email + ",";
                    studentRecord = studentRecord + p2ContactMethod + ",";
                    studentRecord = studentRecord + p2Messages + ",";
                    studentRecord = studentRecord + custom1 + ",";
                    studentRecord = studentRecord + custom2 + ",";
                    studentRecord = studentRecord + birthDate + ", ";

                    if (isNewStudent) {

                        // The characters \ / ? : " * > < | become hyphens so the name works as a
                        // file name. The new student's TempPhoto.jpg is then renamed to
                        // first_last_id.jpg, for example Ann_Lee_7.jpg.
                        String origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String origLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String origID = studentId.toString().replaceAll("[\\\\/?:\"*><|]", "-");

                        StringBuilder photoPath = new StringBuilder();
                        photoPath.append(getExternalFilesDir(null));
                        photoPath.append("/Photos/");
                        photoPath.append(origFirstName);
                        photoPath.append("_").append(origLastName).append("_").append(origID);
                        String fileName = photoPath.append(".jpg").toString();
                        File newFile = new File(fileName);
                        String tempPath = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                        File tempFile = new File(tempPath);

                        if (tempFile.exists()) {
                           tempFile.renameTo(newFile);
                        }

                        // Appends the student's triple to the year's list. The default " , " trims
                        // to ",", so the first student gives " ,Ann,Lee,7, ". A second student
                        // then gives " ,Ann,Lee,7,Bo,Ray,8, ". checkDuplicate searches this
                        // string.
                        String allStudentsString = " " + prefs.getString("allStudentsList" + schoolYear, " , ").trim()
                                + firstName + "," + lastName + "," + studentId + ", ";
                        prefsEditor.putString("allStudentsList" + schoolYear, allStudentsString);

                        // For example, year 7, term 2, class 3 gives 70203. The rename loop below
                        // builds keys with the same formula.
                        int positionKey = (schoolYear * 10000) + (termNumber * 100) + classNumber;
                        // Class lists hold four entries per student: first name, last name, id and
                        // the word active.
                        String prefString = " " + prefs.getString("classStudentNames" + positionKey, " , ").trim()
                                + firstName + "," + lastName + "," + studentId + "," + "active, ";
                        prefsEditor.putString("classStudentNames" + positionKey, prefString);

                        // Create strings the length of existing dates and titles
                        String[] dates = prefs.getString("date" + positionKey, " , ").split(",");
                        // The stored dates have the shape " ,d1,d2, ", which splits into four
                        // pieces, so 2 real dates; the default " , " gives 0. The new student gets
                        // one entry for each existing date or title.
                        int dateArrayLength = dates.length - 2; // minus the first and last entries

                        String[] titles = prefs.getString("title" + positionKey, " , ").split(",");
                        int titlesArrayLength = titles.length - 2; // minus the first and last entries

                        String daysAttendanceStatus = " ,";
                        String comments = " ,";
                        // fill strings with default values for (dates or titles)
                        for (int d = 0; d < dateArrayLength; d++) {
                            daysAttendanceStatus = daysAttendanceStatus + "E,";
                            comments = comments + ",";
                        }
                        daysAttendanceStatus = daysAttendanceStatus + " ";
                        comments = comments + " ";

                        String dayAssignmentStatus = " ,";
                        String assignmentComments = " ,";
                        // The "as" key receives one EXEMPT per existing title, and the
                        // assignmentCom key receives one empty slot per title. With two titles
                        // these are " ,EXEMPT,EXEMPT, " and " ,,, ".
                        for (int t = 0; t < titlesArrayLength; t++) {
                            assignmentComments = assignmentComments + "EXEMPT,";
                            dayAssignmentStatus = dayAssignmentStatus + ",";
                        }
                        assignmentComments = assignmentComments + " ";
                        dayAssignmentStatus = dayAssignmentStatus + " ";

                        // Per-student keys join a prefix, the position key, and the first name,
                        // last name and id with no separator, for example attendance70203AnnLee7.
                        prefsEditor.putString("attendance" + positionKey + firstName + lastName + studentId, daysAttendanceStatus);

                        prefsEditor.putString("as" + positionKey + firstName + lastName + studentId, assignmentComments);

                        prefsEditor.putString("attendanceCom" + positionKey + firstName + lastName + studentId, comments);

                        prefsEditor.putString("assignmentCom" + positionKey + firstName + lastName + studentId, dayAssignmentStatus);

                        prefsEditor.putString("year" + schoolYear + firstName + lastName + studentId, studentRecord);
                        // commit writes all the batched edits above in one synchronous call.
                        prefsEditor.commit();
                    } else {
                        // studentKey and newKey are the unseparated identity used inside
                        // per-student keys. oldStudent and currentStudent are the comma-joined
                        // triples found inside list, seating and group strings.
                        String allStudentsString = prefs.getString("allStudentsList" + schoolYear, " , ");
                        String currentStudent = firstName + "," + lastName + "," + studentId;
                        String oldStudent = originalFirstName + "," + originalLastName + "," + originalId;
                        String newKey = firstName + lastName + studentId;
                        String studentKey = originalFirstName + originalLastName + originalId;

                        if (changed) {
                            String origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String origLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                            String origID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                            String oldFirstName = originalFirstName.replaceAll("[\\\\/?:\"*><|]",
                                    "-");
                            String oldLastName = originalLastName.replaceAll("[\\\\/?:\"*><|]",
                                    "-");
                            String oldID = originalId.replaceAll("[\\\\/?:\"*><|]", "-");
                            StringBuilder newPhotoBuilder = new StringBuilder();
                            newPhotoBuilder.append(getExternalFilesDir(null));
                            newPhotoBuilder.append("/Photos/");
                            newPhotoBuilder.append(origFirstName);
                            newPhotoBuilder.append("_").append(origLastName).append("_").append(origID);
                            String newPhotoPath = newPhotoBuilder.append(".jpg").toString();
                            File newPhotoFile = new File(newPhotoPath);
                            StringBuilder oldPhotoBuilder = new StringBuilder();
                            oldPhotoBuilder.append(getExternalFilesDir(null));
                            oldPhotoBuilder.append("/Photos/");
                            oldPhotoBuilder.append(oldFirstName);
                            oldPhotoBuilder.append("_").append(oldLastName).append("_").append(oldID);
                            String oldPhotoPath = oldPhotoBuilder.append(".jpg").toString();
                            File oldPhotoFile = new File(oldPhotoPath);
                            // The photo is renamed only when a file exists under the old name. The
                            // upload then runs in the background and takes its file name from
                            // firstName, lastName and studentId, which already hold the new
                            // values.
                            if (oldPhotoFile.exists()) {
                                oldPhotoFile.renameTo(newPhotoFile);
                                if (dropboxToken != null) {
                                    new PhotoUploadTask().execute(new String[]{"hi", null, null});
                                }
                            }
                            // The record moves to the key built from the new identity, and the
                            // year list has the old triple replaced by the new one.
                            prefsEditor.remove("year" + schoolYear + studentKey);
                            prefsEditor.putString("year" + schoolYear + firstName + lastName + studentId, studentRecord);
                            String updatedStudents = allStudentsString.replace(oldStudent, currentStudent);
                            prefsEditor.putString("allStudentsList" + schoolYear, updatedStudents);

                            // update ALL classes-----------------------
                            for (int td = 0; td < 6; td++) { // terms
                                for (int classNumber = 0; classNumber < maxPerClass; classNumber++) {
                                    int positionKey = (td * 100) + (schoolYear * 10000) + classNumber;
                                    String prefString = prefs.getString("classStudentNames" + positionKey, " , ");

                                    if (!prefString.equals(" , ")) {

                                        if (prefString.contains(oldStudent)) {
                                            String updatedNames = prefString.replace(oldStudent, currentStudent);
                                            prefsEditor.putString("classStudentNames" + positionKey, updatedNames);
                                        }

                                        // Each move puts the value under the new key and removes
                                        // the old key. Both happen on the same editor and take
                                        // effect at the single commit after the loop.
                                        String attendanceComments = prefs.getString("attendanceCom" + positionKey + studentKey, "");
                                        if (!attendanceComments.equals("")) {
                                            prefsEditor.putString("attendanceCom" + positionKey + newKey, attendanceComments);
                                            prefsEditor.remove("attendanceCom" + positionKey + studentKey);
                                        }

                                        String assignmentComments = prefs.getString("assignmentCom" + positionKey + studentKey, "");
                                        if (!assignmentComments.equals("")) {
                                            prefsEditor.putString("assignmentCom" + positionKey + newKey, assignmentComments);
                                            prefsEditor.remove("assignmentCom" + positionKey + studentKey);
                                        }

                                        String attendance = prefs.getString("attendance" + positionKey + studentKey, "");
                                        if (!attendance.equals("")) {
                                            prefsEditor.putString("attendance" + positionKey + newKey, attendance);
                                            prefsEditor.remove("attendance" + positionKey + studentKey);
                                        }

                                        String assignments = prefs.getString("as" + positionKey + studentKey, "");
                                        if (!assignments.equals("")) {
                                            prefsEditor.putString("as" + positionKey + newKey, assignments);
                                            prefsEditor.remove("as" + positionKey + studentKey);
                                        }

                                        String notes = prefs.getString("sNotes" + positionKey + studentKey, "");
                                        if (!notes.equals("")) {
                                            prefsEditor.putString("sNotes" + positionKey + newKey, notes);
                                            prefsEditor.remove("sNotes" + positionKey + studentKey);
                                        }

                                        String seatingString = prefs.getString("seatCoordinates" + positionKey, "");
                                        if (!seatingString.equals("") && seatingString.contains(oldStudent)) {
                                            String updatedSeating = seatingString.replace(oldStudent, currentStudent);
                                            prefsEditor.putString("seatCoordinates" + positionKey, updatedSeating);
                                        }

                                        String groupsString = prefs.getString("groupStudents" + positionKey, "");
                                        if (!groupsString.equals("") && groupsString.contains(oldStudent)) {
                                            String updatedGroups = groupsString.replace(oldStudent, currentStudent);
                                            prefsEditor.putString("groupStudents" + positionKey, updatedGroups);
                                        }
                                    }
                                }
                            }
                            //-----update ALL classes--end
                        } else {
                            // The identity did not change, so the record is overwritten under its
                            // existing key.
                            prefsEditor.putString("year" + schoolYear + firstName + lastName + studentId, studentRecord);
                        }
                        prefsEditor.commit();
                    }
                    // Only edits return RESULT_OK, carrying the student's new first + last + id
                    // key as studentString. New students finish without setting a result.
                    if (!isNewStudent) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("studentString", firstName + lastName + studentId);
                        // When this activity is embedded in a parent activity, the result is set
                        // on the parent instead.
                        if (getParent() == null) {
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            getParent().setResult(RESULT_OK, returnIntent);
                        }
                    }
                    finish();
                } else {
                    // A duplicate stops the save. Nothing is written, and the screen stays open
                    // after the alert is dismissed.
                    final String title = getString(R.string.Alert);
                    final String message = getString(R.string.StudentExistsMessage);

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(title);
                    alert.setMessage(message);
                    alert.setPositiveButton(getString(R.string.Dismiss), new EditStudentClickListener(this));
                    alert.show();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled here.
        if (requestCode != 101) {
            return;
        }
        // A granted permission opens the contact picker with request code 10. If it is denied and
        // the system will not show a rationale, as after the user asked not to be asked again, a
        // dialog offers the app settings screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 10);
        } else {
            if (!shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
                String message = getString(R.string.ApprovePDFStorageDenied)
                        + getString(R.string.SelectAppSettings);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(message).setCancelable(true)
                        .setPositiveButton(getString(R.string.AppSettings), new EditStudentPermissionsClickListener(this))
                        .setNegativeButton(R.string.Exit, new EditStudentCancelListener(this));
                alert.create().show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves each field's text plus the values that have no edit field: gender, language,
        // advisor, birth date and its label, and both parents' message settings.
        outState.putString("firstName", firstNameField.getText().toString());
        outState.putString("lastName", lastNameField.getText().toString());
        outState.putString("sPhone", phoneField.getText().toString());
        outState.putString("sEmail", emailField.getText().toString());
        outState.putString("sPhoneticName", phoneticField.getText().toString());
        outState.putString("sId", idField.getText().toString());
        outState.putString("sAddress", addressField.getText().toString());
        outState.putString("sGender", gender);
        outState.putString("sLanguage", phoneticLanguage);
        outState.putString("sAdvisor", advisor);
        outState.putString("custom1", custom1Field.getText().toString());
        outState.putString("custom2", custom2Field.getText().toString());
        outState.putString("sBirthDate", birthDate);
        outState.putString("sBirthDateLabel", birthDateView.getText().toString());
        // Parents data ---------------
        outState.putString("p1Name", p1NameField.getText().toString());
        outState.putString("p1Phone1", p1Phone1Field.getText().toString());
        outState.putString("p1Phone2", p1Phone2Field.getText().toString());
        outState.putString("p1Email", p1EmailField.getText().toString());
        outState.putString("p1Messages", p1Messages); // hidden

        outState.putString("p2Name", p2NameField.getText().toString());
        outState.putString("p2Phone1", p2Phone1Field.getText().toString());
        outState.putString("p2Phone2", p2Phone2Field.getText().toString());
        outState.putString("p2Email", p2EmailField.getText().toString());
        outState.putString("p2Messages", p2Messages); // hidden

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate and onStart, so the restored text replaces what
        // loadStudentFields put in the fields. Every key read here must have been written by
        // onSaveInstanceState, because equals is called on gender, language and advisor.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            firstNameField.setText(savedInstanceState.getString("firstName"));
            lastNameField.setText(savedInstanceState.getString("lastName"));
            phoneField.setText(savedInstanceState.getString("sPhone"));
            emailField.setText(savedInstanceState.getString("sEmail"));
            phoneticField.setText(savedInstanceState.getString("sPhoneticName"));
            idField.setText(savedInstanceState.getString("sId"));
            addressField.setText(savedInstanceState.getString("sAddress"));
            custom1Field.setText(savedInstanceState.getString("custom1"));
            custom2Field.setText(savedInstanceState.getString("custom2"));
            birthDate = savedInstanceState.getString("sBirthDate", birthDate);
            birthDateView.setText(savedInstanceState.getString("sBirthDateLabel", birthDateView.getText().toString()));
            // Parents data ----------------
            p1NameField.setText(savedInstanceState.getString("p1Name"));
            p1Phone1Field.setText(savedInstanceState.getString("p1Phone1"));
            p1Phone2Field.setText(savedInstanceState.getString("p1Phone2"));
            p1EmailField.setText(savedInstanceState.getString("p1Email"));
            p1Messages = savedInstanceState.getString("p1Messages");

            p2NameField.setText(savedInstanceState.getString("p2Name"));
            p2Phone1Field.setText(savedInstanceState.getString("p2Phone1"));
            p2Phone2Field.setText(savedInstanceState.getString("p2Phone2"));
            p2EmailField.setText(savedInstanceState.getString("p2Email"));
            p2Messages = savedInstanceState.getString("p2Messages");

            // "M" shows Male, "F" shows Female, and any other value shows the not-set text.
            gender = savedInstanceState.getString("sGender");
            if (gender.equals("M")) {
                genderView.setText(getString(R.string.Male));
            } else {
                if (gender.equals("F")) {
                    genderView.setText(getString(R.string.Female));
                } else {
                    genderView.setText(getString(R.string.NotSet));
                }
            }
            phoneticLanguage = savedInstanceState.getString("sLanguage");
            // Restores the language highlight. The selected label gets the toolbar colour in bold
            // and the other a light gray.
            if (phoneticLanguage.equals("0")) {
                if (darkMode) {
                    defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                defaultPhoneticLabel.setTypeface(null, Typeface.BOLD);
                altPhoneticLabel.setTextColor(Color.rgb(220,220,220));
                altPhoneticLabel.setTypeface(null, Typeface.NORMAL);
            } else {
                defaultPhoneticLabel.setTextColor(Color.rgb(220,220,220));
                defaultPhoneticLabel.setTypeface(null, Typeface.NORMAL);
                if (darkMode) {
                    altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
                }
                altPhoneticLabel.setTypeface(null, Typeface.BOLD);
            }

            advisor = savedInstanceState.getString("sAdvisor");
            // An empty advisor shows the select-advisor prompt instead of a name.
            if (advisor.equals("")) {
                advisorView.setText(getString(R.string.SelectAdvisorHeader));
            } else {
                advisorView.setText(advisor);
            }

            updateContactLabels();

            // hasParentInfo reads the parent values loaded from the record, not the restored field
            // text.
            if (!hasParentInfo()) {
                showParentButton.setVisibility(View.VISIBLE);
                parentSection1.setVisibility(View.GONE);
                parentSection2.setVisibility(View.GONE);
            } else {
                showParentButton.setVisibility(View.GONE);
                parentSection1.setVisibility(View.VISIBLE);
                parentSection2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when any of the eight parent name, phone or e-mail values loaded from the record is
     * non-empty. All eight must be non-null, which loadStudentFields ensures.
     */
    public boolean hasParentInfo() {
        return !p1Name.equals("") || !p1Phone1.equals("") || !p1Phone2.equals("")
                || !p1Email.equals("") || !p2Name.equals("") || !p2Phone1.equals("")
                || !p2Phone2.equals("") || !p2Email.equals("");
    }

    /**
     * Decodes an image at a power-of-two reduction. The first pass reads only the dimensions, and
     * the second decodes the pixels. The stream is opened twice because the bounds pass consumes
     * the first one.
     */
    public final Bitmap decodeScaledBitmap(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        int sampleSize = 1;
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, boundsOptions);
        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        // double the sample size while both halved sides stay at least 300 pixels
        while (true) {
            width /= 2;
            if (width < 300) {
                break;
            }
            height /= 2;
            if (height < 300) {
                break;
            }
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, decodeOptions);
    }

    /**
     * Parses the stored record into the string fields and then fills the views. A new student uses
     * the default record, which gives language 0 and gender M, and for each parent contact method
     * 0 and messages Email.
     */
    public void loadStudentFields() {

        if (isNewStudent) {
            studentRecord = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ";
        } else {
            // loadName is the first + last + id suffix of the record key. If no record is stored
            // under it, the same default record is used.
            studentRecord = prefs.getString("year" + schoolYear + loadName, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
        }

        String[] fields = studentRecord.split(",");
        // The original copies are taken here and compared on Done to detect a rename.
        originalFirstName = firstName = fields[1];
        originalLastName = lastName = fields[2];
        originalId = studentId = fields[3];
        phoneticName = fields[4];
        phoneticLanguage = fields[5];
        gender = fields[6];
        phone = fields[7];
        email = fields[8];
        // Turns the !* markers written on save back into commas.
        address = fields[9].replace("!*", ",");
        advisor = fields[10];
        medicalNotes = fields[11];
        allergies = fields[12];
        birthPlace = fields[13];
        nationality = fields[14];
        p1Name = fields[15];
        p1Phone1 = fields[16];
        p1Phone2 = fields[17];
        p1Email = fields[18];
        p1ContactMethod = fields[19];
        p1Messages = fields[20];
        p2Name = fields[21];
        p2Phone1 = fields[22];
        p2Phone2 = fields[23];
        p2Email = fields[24];
        p2ContactMethod = fields[25];
        p2Messages = fields[26];
        // Records with fewer pieces get empty custom values and an empty birth date. A record
        // built on Done splits into 31 pieces, so all three are read.
        if (fields.length > 28) {
            custom1 = fields[27];
        } else {
            custom1 = "";
        }
        if (fields.length > 29) {
            custom2 = fields[28];
        } else {
            custom2 = "";
        }
        if (fields.length > 30) {
            birthDate = fields[29];
        } else {
            birthDate = "";
        }

        // Set up student dialog
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        idField.setText(studentId);
        phoneField.setText(phone);
        emailField.setText(email);
        phoneticField.setText(phoneticName);
        // Any language value other than "0" highlights the alternate label.
        if (phoneticLanguage.equals("0")) {
            if (darkMode) {
                defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                defaultPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            defaultPhoneticLabel.setTypeface(null, Typeface.BOLD);
            altPhoneticLabel.setTextColor(Color.rgb(220,220,220));
            altPhoneticLabel.setTypeface(null, Typeface.NORMAL);
        } else {
            defaultPhoneticLabel.setTextColor(Color.rgb(220,220,220));
            defaultPhoneticLabel.setTypeface(null, Typeface.NORMAL);
            if (darkMode) {
                altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                altPhoneticLabel.setTextColor(getColor(R.color.ToolBarColor));
            }
            altPhoneticLabel.setTypeface(null, Typeface.BOLD);
        }

        addressField.setText(address);
        custom1Field.setText(custom1);
        custom2Field.setText(custom2);

        // Only "M" and "F" map to a gender label; anything else shows the not-set text.
        if (gender.equals("M"))
            genderView.setText(getString(R.string.Male));
        else {
            if (gender.equals("F"))
                genderView.setText(getString(R.string.Female));
            else
                genderView.setText(getString(R.string.NotSet));
        }
        if (advisor.equals("")) {
            advisorView.setText(getString(R.string.SelectAdvisorHeader));
        } else {
            advisorView.setText(advisor);
        }

        // The birth date is stored as yyyy-MM-dd and shown as day, short month and year. An
        // unparseable value shows the Select prompt.
        if (birthDate.equals("")) {
            birthDateView.setText(getString(R.string.Select));
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date calenderDate = simpleDateFormat.parse(birthDate);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("d MMM yyyy");
                // Put formatted birthdate into Text View
                birthDateView.setText(simpleDateFormat2.format(calenderDate));
            } catch (Exception ignored) {
                birthDateView.setText(getString(R.string.Select));
            }
        }

        // Set up parent dialog ---------------------------------------
        p1NameField.setText(p1Name);
        p1Phone1Field.setText(p1Phone1);
        p1Phone2Field.setText(p1Phone2);
        p1EmailField.setText(p1Email);
        p2NameField.setText(p2Name);
        p2Phone1Field.setText(p2Phone1);
        p2Phone2Field.setText(p2Phone2);
        p2EmailField.setText(p2Email);

    }

    @Override
    public void onInit(int status) {
        // Initialize Text To Speech engine
        if (status == TextToSpeech.SUCCESS) {
            // Tries the device locale first. If data is missing or the language is unsupported it
            // falls back to US English; otherwise it switches to the locale of the engine's
            // default voice. An exception also falls back to US English, and a second failure is
            // ignored.
            try {
                // Set locale to default phone/computer locale code
                int result = speech.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // Otherwise, set English engine as default
                    speech.setLanguage(Locale.US);
                } else {
                    speech.setLanguage(speech.getDefaultVoice().getLocale());
                }
            } catch (Exception ignored) {
                try {
                    // Otherwise, set English engine as default
                    speech.setLanguage(Locale.US);
                } catch (Exception ignored2) {
                }
            }
        }
    }

    // Handles the TTS data check, camera, gallery, crop and contact results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On one manufacturer the engine is created without looking at the check result. Elsewhere
        // it is created only on CHECK_VOICE_DATA_PASS; otherwise a non-cancelable dialog offers a
        // store page for a speech engine through an ACTION_VIEW intent.
        if (requestCode == 1200) {
            if (!Build.BRAND.equals("chromium")) {
                if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                    speech = new TextToSpeech(EditStudent.this, EditStudent.this);
                } else {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        speech = new TextToSpeech(EditStudent.this, EditStudent.this);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.TTSAlertTitle))
                                .setMessage(getString(R.string.TTSAlertMessage))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.GetFromAppStore), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                                        Intent ttsIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(ttsIntent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        alert.create().show();
                    }
                }
            }
        }
        // The camera wrote its output to TempPhoto.jpg, as set up in showPhotoMenu. It is decoded
        // at a quarter of each side (inSampleSize 4), so 4000x3000 becomes about 1000x750.
        if (requestCode == 1 && resultCode == RESULT_OK) { // new from camera
            String fileName = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 4;
            Bitmap updatedBitmap = BitmapFactory.decodeFile(fileName, bmOptions);
            // A gray square with the profile vector, wrapped as a circle, shown if the new
            // student's thumbnail cannot be built.
            Bitmap bitmap = Bitmap.createBitmap(photoDimension, photoDimension, Bitmap.Config.ARGB_8888);
            Drawable drawable = getDrawable(R.drawable.vector_student_profile);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(80,80,80));
            drawable.setBounds(0, 0, photoDimension, photoDimension);
            drawable.draw(canvas);
            Resources resources = getResources();
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            roundedDrawable.setCircular(true);
            try {
                // For a new student, TempPhoto.jpg stays in place for the rename on Done, and only
                // a circular, center-cropped thumbnail of it is shown.
                if (isNewStudent) {
                    try {
                        Bitmap bitmapDrawable = new BitmapDrawable(getResources(), fileName).getBitmap();
                        Bitmap thumbBitmapDrawable = ThumbnailUtils.extractThumbnail(bitmapDrawable, photoDimension, photoDimension);
                        Resources res = getResources();
                        RoundedBitmapDrawable roundedBitmapDrawable
                                = RoundedBitmapDrawableFactory.create(res, thumbBitmapDrawable);
                        roundedBitmapDrawable.setCircular(true);
                        photoView.setImageDrawable(roundedBitmapDrawable);
                    } catch (Exception ignored) {
                        photoView.setImageDrawable(roundedDrawable);
                    }
                } else {
                    // An existing student's photo file uses the original names, matching what
                    // updatePhotoView reads. The reduced bitmap is written there as 90-quality
                    // JPEG, then read back and rotated using the orientation tag of TempPhoto.jpg,
                    // and written again.
                    String origFirstName = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String origLastName = originalLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String origID = originalId.replaceAll("[\\\\/?:\"*><|]", "-");
                    String fullsize = getExternalFilesDir(null) + "/Photos/" + origFirstName + "_" + origLastName + "_" + origID + ".jpg";
                    File fullsizePhoto = new File(fullsize);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(fullsizePhoto);
                        // Choose the file format for type jpg.  Could also be bmp.
                        updatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap photoDrawable = new BitmapDrawable(getResources(), fullsize).getBitmap();
                    ExifInterface exif = new ExifInterface(fileName);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Rotated by 90, 180 or 270 degrees per the EXIF tag. Other values, including
                    // undefined, leave the bitmap as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            photoDrawable = rotateBitmap(photoDrawable, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            photoDrawable = rotateBitmap(photoDrawable, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            photoDrawable = rotateBitmap(photoDrawable, 270);
                    }
                    try {
                        OutputStream fOut = new FileOutputStream(fullsizePhoto);
                        photoDrawable.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    updatePhotoView();
                }
            } catch (Exception ignored) {
            }
        }
        // The request code alone selects this branch. A cancelled pick leaves data null, and the
        // resulting exception is swallowed by the catch at the end.
        if (requestCode == 2) { // from gallery
            try {
                final Uri imageUri = data.getData();
                Bitmap imageBitmap = decodeScaledBitmap(imageUri);
                // scale to a height of 1000 pixels, keeping the aspect ratio
                int newHeight = 1000;
                int newWidth = imageBitmap.getWidth() * 1000 / imageBitmap.getHeight();
                Bitmap updatedBitmap = Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);
                Bitmap bitmap = Bitmap.createBitmap(photoDimension, photoDimension, Bitmap.Config.ARGB_8888);
                Drawable drawable = getDrawable(R.drawable.vector_student_profile);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.rgb(80, 80, 80));
                drawable.setBounds(0, 0, photoDimension, photoDimension);
                drawable.draw(canvas);
                Resources resources = getResources();
                RoundedBitmapDrawableFactory.create(resources, bitmap).setCircular(true);
                // A new student's gallery image is saved as TempPhoto.jpg, so the rename on Done
                // picks it up just like a camera photo.
                if (isNewStudent) {
                    String fullsize = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                    File fullsizePhoto = new File(fullsize);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(fullsizePhoto);
                        // Choose the file format for type jpg.  Could also be bmp.
                        updatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        Bitmap bitmapDrawable = new BitmapDrawable(getResources(), fullsize).getBitmap();
                        Bitmap thumbBitmapDrawable = ThumbnailUtils.extractThumbnail(bitmapDrawable, photoDimension, photoDimension);
                        Resources res = getResources();
                        RoundedBitmapDrawable roundedBitmapDrawable
                                = RoundedBitmapDrawableFactory.create(res, thumbBitmapDrawable);
                        roundedBitmapDrawable.setCircular(true);
                        photoView.setImageDrawable(roundedBitmapDrawable);
                    } catch (Exception ignored) {
                        photoView.setImageDrawable(drawable);
                    }
                } else {
                    String origFirstName = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String origLastName = originalLastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String origID = originalId.replaceAll("[\\\\/?:\"*><|]", "-");
                    String fullsize = getExternalFilesDir(null) + "/Photos/" + origFirstName + "_" + origLastName + "_" + origID + ".jpg";
                    File fullsizePhoto = new File(fullsize);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(fullsizePhoto);
                        // Choose the file format for type jpg.  Could also be bmp.
                        updatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Orientation is read from the picked image's own stream, which
                    // try-with-resources closes. The values "6", "8" and "3" map to turns of 90,
                    // 270 and 180 degrees.
                    try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                        ExifInterface exif = new ExifInterface(inputStream);
                        Bitmap photoDrawable = new BitmapDrawable(getResources(), fullsize).getBitmap();
                        if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            photoDrawable = rotateBitmap(photoDrawable, 90);
                        } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            photoDrawable = rotateBitmap(photoDrawable, 270);
                        } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            photoDrawable = rotateBitmap(photoDrawable, 180);
                        }
                        try {
                            OutputStream fOut = new FileOutputStream(fullsizePhoto);
                            photoDrawable.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    updatePhotoView();
                }
            } catch (Exception ignored) {
            // File not available (null)
            }
        }
        if (requestCode == 3 && resultCode == RESULT_OK) { // crop
            // The crop activity wrote back over the same file, so only the displayed thumbnail
            // needs refreshing.
            updatePhotoView();
        }
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // getData() gives the uri of the contact selected from the list
                Uri contactData = data.getData();
                // Reads the picked contact's id and display name. The first word becomes the first
                // name and the remaining words are joined with no spaces, so a display name "X Y
                // Z" gives first name X and last name YZ.
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                boolean hasContact = c.moveToFirst();
                String emailData = "";
                String contactId;
                String nameFirst;
                String nameSecond;
                if (hasContact) {
                    contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    nameFirst = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String[] nameArray = nameFirst.split(" ");
                    if (nameArray.length > 1) {
                        nameFirst = nameArray[0];
                        nameSecond = "" + nameArray[1];
                        for (int e = 2; e < nameArray.length; e++) {
                            nameSecond = nameSecond + nameArray[e];
                        }
                    } else {
                        nameSecond = "";
                    }
                } else {
                    contactId = "";
                    nameFirst = "";
                    nameSecond = "";
                }
                String phoneNumber;
                // When the contact has phone numbers, each one is read in turn and the last one
                // read is kept.
                if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    phoneNumber = "";
                    while (phoneCursor.moveToNext()) {
                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phoneCursor.close();
                } else {
                    phoneNumber = "";
                }
                // Read contact e-mail addresses, keeping the last one
                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                + " = ?", new String[]{contactId}, null);
                // Each e-mail row is read in turn and the last one read is kept. The imported
                // values only fill the fields; nothing is stored until Done.
                while (emailCursor.moveToNext()) {
                    emailData = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailCursor.close();
                firstNameField.setText(nameFirst);
                lastNameField.setText(nameSecond);
                phoneField.setText(phoneNumber);
                emailField.setText(emailData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the renamed student's photo in the background to /Photos/first_last_id.jpg in the
     * linked storage account, replacing any file already at that path. The name comes from the
     * current firstName, lastName and studentId, so the task must start after Done has reassigned
     * them.
     */
    public class PhotoUploadTask extends AsyncTask {

        /**
         * The local file being uploaded, under the Photos folder of the app's external files
         * directory.
         */
        public File uploadFile;

        @Override
        public Object doInBackground(Object[] objects) {
            String[] params = (String[]) objects;
            String origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]",
                    "-");
            String origLastName = lastName.replaceAll("[\\\\/?:\"*><|]",
                    "-");
            String origID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
            String storagePath = getExternalFilesDir(null) + "/Photos/";
            uploadFile = new File(storagePath, origFirstName + "_" + origLastName + "_" + origID + ".jpg");
            try (InputStream inputStream = new FileInputStream(uploadFile)) {
                // OVERWRITE mode replaces an existing remote file. An upload or read failure is
                // logged, and the task returns null either way.
                dropboxClient.files().uploadBuilder("/Photos/" + origFirstName + "_" + origLastName +
                        "_" + origID + ".jpg")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                Log.e("TAPro33", e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }

    public interface EditStudentCallback {}

    @Override
    public void onStart() {
        super.onStart();
        // The upload is started only when dropboxToken is non-null, which is exactly when this
        // method has built dropboxClient. Both are refreshed on each start.
        dropboxToken = prefs.getString("dropboxToken", null);
        if (dropboxToken != null) {
            DbxRequestConfig config = CloudRoot.dropboxConfig("TeacherAidePro3");
            this.dropboxClient = new DbxClientV2(config, dropboxToken);
        }
    }

    /**
     * Rotates about the origin with a matrix; createBitmap moves the result back into view. A 90-
     * or 270-degree turn of a 1000x750 bitmap yields 750x1000, and the true flag filters the
     * resampling.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        return rotatedBitmap;
    }

    public static void showToast(EditStudent calledClass, String message) {
        // Shows a long toast with the given message.
        Toast.makeText(calledClass, message, Toast.LENGTH_LONG).show();
    }

    public void confirmDiscard() {
        // A non-cancelable dialog, so the user has to choose. Discard closes the screen without
        // writing the record, and Cancel just closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.DiscardChanges))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton(getString(R.string.Discard), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
        AlertDialog newDialog = alert.create();
        newDialog.show();
    }

    /**
     * Builds ",first,last,id," from the fields and searches the trimmed year list for it. Example:
     * " ,Ann,Lee,7, " trims to ",Ann,Lee,7,", which contains ",Ann,Lee,7,", so the student counts
     * as a duplicate. The surrounding commas stop a match on part of a neighbouring entry's
     * fields.
     */
    public void checkDuplicate() {
        duplicateFound = false;
        String allStudentsString = prefs.getString("allStudentsList" + schoolYear, " , ");
        allStudentsString = allStudentsString.trim();
        String newFirst = firstNameField.getText().toString().replace(",", "").trim();
        String newLast = lastNameField.getText().toString().replace(",", "").trim();
        String newId = idField.getText().toString().replace(",", "").trim();
        String newName = "," + newFirst + "," + newLast + "," + newId + ",";
        // check whether this name and id are already in the list
        if (allStudentsString.contains(newName)) {
            duplicateFound = true;
        }
    }

    /**
     * Dialog with one single-line field per custom title, each with a minimum width of 2000 dp.
     * Cancel discards the edits.
     */
    public void editCustomTitles() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding * 2, padding, padding * 2, padding);
        int minWidth = (int) (2000 * density);
        final EditText[] editField = new EditText[2];
        LinearLayout[] horizontalPairLayout = new LinearLayout[2];
        for (int i = 0; i < 2; i++) {
            horizontalPairLayout[i] = new LinearLayout(this);
            horizontalPairLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            editField[i] = new EditText(this);
            editField[i].setMinimumWidth(minWidth);
            editField[i].setText(customValues[i]);
            editField[i].setSingleLine(true);
            horizontalPairLayout[i].addView(editField[i]);
            linearLayout.addView(horizontalPairLayout[i]);
        }
        scrollView.addView(linearLayout);
        alert.setTitle(getString(R.string.CustomStudentEditTitle));
        alert.setView(scrollView);
        alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Saves " ,A,B, ", the shape onCreate splits to take the titles from indexes 1 and
                // 2. Commas become spaces so the titles cannot shift those positions, and the
                // header views are updated at once.
                String customValuesString = " ,";
                for (int i = 0; i < 2; i++) {
                    customValues[i] = editField[i].getText().toString().replace(",", " ").replace("\n", " ");
                    customValueViews[i].setText(customValues[i]);
                    customValuesString = customValuesString + customValues[i] + ",";
                }
                prefsEditor.putString("customTitles" + schoolYear, customValuesString + " ");
                prefsEditor.commit();
            }
        });
        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        alert.show();
    }

    /**
     * Fills the popup with the first advisorCount names. Each item id is the name's index in
     * advisorChoices, so a pick sets both the label and advisor, which is stored on Done.
     */
    public void showAdvisorMenu(View view) {
        PopupMenu advisorNamesPopUpMenu = new PopupMenu(this, view);
        for (int i = 0; i < advisorCount; i++)
            advisorNamesPopUpMenu.getMenu().add(Menu.NONE, i, Menu.NONE, advisorChoices[i]);

        advisorNamesPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                advisorView.setText(advisorChoices[item.getItemId()]);
                advisor = advisorChoices[item.getItemId()];
                return true;
            }
        });
        advisorNamesPopUpMenu.show();
    }

    /**
     * Before Done, firstName, lastName and studentId still hold the loaded values, so the file
     * checked here is the one updatePhotoView shows. Camera is hidden without a camera feature,
     * and Crop and Delete are hidden when no photo file exists.
     */
    public void showPhotoMenu(View view) {
        String origFirstName, origLastName, origID, fileName;

        origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
        origLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
        origID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");

        if (isNewStudent) {
            fileName = "TempPhoto.jpg";
        } else {
            fileName = origFirstName + "_" + origLastName + "_" + origID + ".jpg";
        }

        String photoPath = getExternalFilesDir(null) + "/Photos/" + fileName;

        File photoFile = new File(photoPath);

        // Creating the instance of PopupMenu
        PopupMenu photoPopupMenu = new PopupMenu(EditStudent.this, view);
        // Inflating the PopupMenu with existing XML file
        photoPopupMenu.inflate(R.menu.menu_simple_photo_options);
        Menu photoMenu = photoPopupMenu.getMenu();
        PackageManager packageManager = this.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            photoMenu.findItem(R.id.Camera).setVisible(false);
        }
        if (!photoFile.exists()) {
            photoMenu.findItem(R.id.Crop).setVisible(false);
            photoMenu.findItem(R.id.Delete).setVisible(false);
        }

        photoPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                File photoFile;
                String origFirstName, origLastName, origID, fileName, file;

                int itemId = item.getItemId();
                if (itemId == R.id.Camera) {
                    // Every camera shot goes to TempPhoto.jpg through a FileProvider URI whose
                    // authority is the package name plus .provider. Read and write access is
                    // granted to each activity that can handle the capture intent; the result
                    // arrives as request code 1.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    file = getExternalFilesDir(null) + "/Photos/TempPhoto.jpg";
                    File camPhoto = new File(file);
                    Uri providerPhoto = FileProvider.getUriForFile(EditStudent.this,
                            getApplicationContext().getPackageName() + ".provider", camPhoto);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerPhoto);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, providerPhoto, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        startActivityForResult(cameraIntent, 1);
                    } catch (Exception ignored) { }
                    return true;
                } else if (itemId == R.id.Gallery) {
                    // Opens a chooser for images; the pick returns as request code 2, where it is
                    // scaled and stored.
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    try {
                        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.SelectPhotoGallery)), 2);
                    } catch (
                            Exception ignored) {
                    }
                    return true;
                } else if (itemId == R.id.Crop) {
                    origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    origLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    origID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    if (!isNewStudent) {
                        fileName = origFirstName + "_" + origLastName + "_" + origID + ".jpg";
                    } else {
                        fileName = "TempPhoto.jpg";
                    }
                    file = getExternalFilesDir(null) + "/Photos/" + fileName;
                    photoFile = new File(file);
                    // Asks a crop activity for a square 256x256 crop and passes the same URI as
                    // input and output, so the cropped image replaces the photo file. The result
                    // arrives as request code 3.
                    Intent cropPhotoIntent = new Intent("com.android.camera.action.CROP");
                    Uri photoURI = FileProvider.getUriForFile(EditStudent.this, "com.apps.ips.teacheraidepro3.provider", photoFile);
                    cropPhotoIntent.setDataAndType(photoURI, "image/*");
                    cropPhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cropPhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropPhotoIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);
                    cropPhotoIntent.putExtra("crop", "true");
                    cropPhotoIntent.putExtra("aspectX", 1);
                    cropPhotoIntent.putExtra("aspectY", 1);
                    cropPhotoIntent.putExtra("outputX", 256);
                    cropPhotoIntent.putExtra("outputY", 256);
                    cropPhotoIntent.putExtra("return-data", true);
                    startActivityForResult(cropPhotoIntent, 3);
                    return true;
                } else if (itemId == R.id.Delete) {
                    origFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    origLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    origID = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    if (!isNewStudent) {
                        fileName = origFirstName + "_" + origLastName + "_" + origID + ".jpg";
                    } else {
                        fileName = "TempPhoto.jpg";
                    }
                    file = getExternalFilesDir(null) + "/Photos/" + fileName;
                    photoFile = new File(file);
                    // Deletes the current photo file, if there is one, and redraws the
                    // placeholder.
                    if (photoFile.exists()) {
                        photoFile.delete();
                        updatePhotoView();
                    }
                    return true;
                }

                return false;

            }
        });

        photoPopupMenu.show();
    }

    /**
     * A new student's photo is TempPhoto.jpg; an existing student's photo is named from the
     * original, not the edited, identity. An existing file is shown as a center-cropped circular
     * thumbnail photoDimension wide. A missing or unreadable file shows a circle in the toolbar
     * colour.
     */
    public void updatePhotoView() {

        String origFirstName, origLastName, origID, fileName;

        if (isNewStudent) {
            fileName = "TempPhoto.jpg";
        } else {
            origFirstName = originalFirstName.replaceAll("[\\\\/?:\"*><|]", "-");
            origLastName = originalLastName.replaceAll("[\\\\/?:\"*><|]", "-");
            origID = originalId.replaceAll("[\\\\/?:\"*><|]", "-");
            fileName = origFirstName + "_" + origLastName + "_" + origID + ".jpg";
        }

        String file = getExternalFilesDir(null) + "/Photos/" + fileName;

        Bitmap emptyBitmap = Bitmap.createBitmap(photoDimension, photoDimension, Bitmap.Config.ARGB_8888);
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        Canvas canvas = new Canvas(emptyBitmap);
        if (darkMode) {
            canvas.drawColor(getColor(R.color.ToolBarColorDark));
        } else {
            canvas.drawColor(getColor(R.color.ToolBarColor));
        }
        drawable.setBounds(0, 0, photoDimension, photoDimension);
        drawable.draw(canvas);
        RoundedBitmapDrawable roundedBitmapEmptyDrawable
                = RoundedBitmapDrawableFactory.create(getResources(), emptyBitmap);
        roundedBitmapEmptyDrawable.setCircular(true);

        if (new File(file).exists()) {
            try {
                Bitmap bitmapDrawable = new BitmapDrawable(getResources(), file).getBitmap();
                Bitmap thumbBitmapDrawable = ThumbnailUtils.extractThumbnail(bitmapDrawable, photoDimension, photoDimension);
                Resources res = getResources();
                RoundedBitmapDrawable roundedBitmapDrawable
                        = RoundedBitmapDrawableFactory.create(res, thumbBitmapDrawable);
                roundedBitmapDrawable.setCircular(true);
                photoView.setImageDrawable(roundedBitmapDrawable);
            } catch (Exception ignored) {
                photoView.setImageDrawable(roundedBitmapEmptyDrawable);
            }
        } else {
            photoView.setImageDrawable(roundedBitmapEmptyDrawable);
        }

    }

    public void showAdvisorPicker() {
        // The advisors string holds four entries per advisor with the name first. " ,Ms A,x,y,z, "
        // splits into 6 pieces, (6 - 2) / 4 = 1 advisor, and the name is at index 1. Empty names
        // are skipped, so advisorCount can be less than the number of entries.
        String advisorNames = prefs.getString("advisors", " , ");
        String[] advisorsArray = advisorNames.split(",");

        // advisor names are every fourth entry, starting at index 1
        int newLength = (advisorsArray.length - 2) / 4; // number of advisor entries
        advisorCount = 0;
        for (int s = 0; s < newLength; s++) {
            int t = (s * 4) + 1;
            if (!advisorsArray[t].equals("")) {
                advisorChoices[advisorCount] = advisorsArray[t];
                advisorCount++;
            }
        }

        // With no named advisors a toast is shown instead of an empty popup.
        if (advisorCount > 0) {
            showAdvisorMenu(advisorView);
        } else {
            Toast.makeText(this, getString(R.string.NoAdvisorsAvailable), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only "Email", "SMS" and "Both" are kept. Any other messages value is rewritten to "None"
     * with contact method "0", and that normalised value is what Done stores.
     */
    public void updateContactLabels() {

        if (p1Messages.equals("Email")) {
            p1MessageView.setText(getString(R.string.Email));
        } else {
            if (p1Messages.equals("SMS")) {
                p1MessageView.setText(getString(R.string.SMS));
            } else {
                if (p1Messages.equals("Both")) {
                    p1MessageView.setText(getString(R.string.EmailAndSMS));
                } else {
                    p1Messages = "None";
                    p1ContactMethod = "0";
                    p1MessageView.setText(getString(R.string.None));
                }
            }
        }

        if (p2Messages.equals("Email")) {
            p2MessageView.setText(getString(R.string.Email));
        } else {
            if (p2Messages.equals("SMS")) {
                p2MessageView.setText(getString(R.string.SMS));
            } else {
                if (p2Messages.equals("Both")) {
                    p2MessageView.setText(getString(R.string.EmailAndSMS));
                } else {
                    p2Messages = "None";
                    p2ContactMethod = "0";
                    p2MessageView.setText(getString(R.string.None));
                }
            }
        }
    }

    public void showGenderMenu(View view) {
        // Creating the instance of PopupMenu
        PopupMenu genderPopupMenu1 = new PopupMenu(EditStudent.this, view);
        // Inflating the Popup using xml file
        genderPopupMenu1.inflate(R.menu.menu_simple_gender_options);

        genderPopupMenu1.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.Male) {
                    genderView.setText(EditStudent.this.getString(R.string.Male));
                    gender = "M";
                    return true;
                } else if (itemId == R.id.Female) {
                    genderView.setText(EditStudent.this.getString(R.string.Female));
                    gender = "F";
                    return true;
                }
                return false;
            }
        });
        genderPopupMenu1.show();
    }

}
