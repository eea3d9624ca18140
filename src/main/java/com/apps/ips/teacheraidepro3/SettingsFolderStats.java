/*
 * Shows how many files, and how many megabytes, sit in several app storage folders: student
 * photos, user backups, autobackups, and class and progress PDF reports. It also lets the user
 * delete those files. onCreate reads scale, device type and dark mode from the launching intent,
 * then builds a toolbar and a scrolling column of clickable cards in code. Each card is filled
 * from a load…Stats method that lists one folder and stores a count and a decimal-megabyte size in
 * fields. After a delete, the click handlers call the same load method again and rewrite the
 * matching label field, so the fields and labels must exist before any click. The shared boolean
 * array arr carries checked states from a multi-choice dialog's item listener to its delete
 * button.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.ClearFolderFilesListener;
import app.ui.listeners.AutoBackupSheetListener;
import app.ui.listeners.BottomSheetDismissListener2;
import app.ui.listeners.SettingsFolderStatsBackupClickListener;

import static app.util.TextBuilders.appendStatsFilesPath;
import static app.util.TextBuilders.concat;
import static app.util.TextBuilders.configureDialog;
import static app.util.TextBuilders.getSplitString;
import static app.util.TextBuilders.newBuilderWith;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsFolderStats extends AppCompatActivity {
    /**
     * Opened in onCreate on the "UserDB" file; findUnusedPhotos reads the student name lists from
     * it, so it must be assigned before that call.
     */
    public SharedPreferences prefs;
    
    public Display display;
    /**
     * The file counts are written by the load…Stats methods and by findUnusedPhotos, and read by
     * the labels and by the click handlers that decide whether to open a dialog. spacingUnit is
     * five density-independent units expressed in pixels.
     */
    public int screenWidth, screenWidthDp, baseTextSize, spacingUnit, photoCount, unusedPhotoCount, userBackupCount,
        autobackupFileCount, classReportCount, progressReportCount;
    public int rosterCount, rubricCount;

    /**
     * Read from the intent extras. Only "ltablet" and "mtablet" leave rotation free; every other
     * value locks the screen to portrait.
     */
    public String deviceType;
    public boolean darkMode = false;

    /**
     * Each size is the sum of the listed files' byte lengths divided by 1,000,000, so these are
     * decimal megabytes, not mebibytes.
     */
    public double photoSizeMb, userBackupSizeMb, autobackupSizeMb, classReportSizeMb, progressReportSizeMb,
           rosterSizeMb, rubricSizeMb;

    /**
     * Pixels per density-independent unit, passed in by the launching activity. It converts
     * between px and dp for the width bands, the spacing unit and the bottom sheet width.
     */
    public float scale;
    /**
     * Only the first unusedPhotoCount slots are meaningful. findUnusedPhotos overwrites them from
     * index 0 on each run, and the "unusedPhotos" delete branch reads them back.
     */
    public String[] unusedPhotoNames = new String[5000];
    /**
     * Holds the checked state of each row in whichever multi-choice delete dialog is open; index i
     * matches position i in that dialog's fileListing. Each dialog resets the slots it uses before
     * showing, so checks left from an earlier dialog do not carry over.
     */
    public boolean[] arr = new boolean[1000];

    /**
     * Kept as fields rather than locals so the delete handlers can rewrite the counts and sizes
     * after reloading the stats.
     */
    public TextView photosLabel, unusedPhotosLabel, userBackupLabel, autobackupLabel,
        classReportsLabel, progressReportsLabel, rostersLabel, rubricLabel;

	/**
	 * Builds the whole screen in code. It applies the theme, orientation and status bar look, then
	 * adds five cards (photos, user backups, autobackups, class reports, progress reports) in that
	 * order. Each card's text comes from the load method that runs just before the card is built.
	 */
	@Override
		public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		// First lets attach a "selectable item background" resource.
		// It will be used repeatedly throughout this activity
		TypedValue outValue = new TypedValue();
		// With resolveRefs set to true, the theme's selectable-item background ends up as a
		// drawable id in outValue.resourceId. Every card uses that id as its background so a tap
		// gives pressed feedback.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        
        // Get access to the shared preferences
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor prefsEditor = prefs.edit(); 
		
		Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
		
		// deviceType must be present in the extras, because equals() is called on it below and a
		// null value would throw there.
		deviceType = extras.getString("deviceType");
		
		baseTextSize = 16;
		
		String market = extras.getString("market");
		
		// Get settings for dark mode
        darkMode = extras.getBoolean("darkMode");
        
        // The theme is picked before any view is created or set as content, so the views built
        // afterwards use the dark or light theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
		
		// The check is negative, so an unrecognised or misspelled device type falls into the
		// portrait lock rather than keeping rotation.
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
			// Phones are locked to portrait mode
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// This is the value the text sizes below use, in sp: headings are baseTextSize + 3 (17)
		// and the count lines are baseTextSize + 2 (16).
		baseTextSize = 14;
		
		// Get display size parameters
		Point size = new Point();
        // getSize fills the Point with the display's usable width and height in pixels; only the
        // width is kept.
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        
        // Converts pixels to dp for the layout width bands. For example, 1080 px at scale 2.625
        // gives 411 dp, which falls in the narrowest padding band below.
        screenWidthDp = (int)(screenWidth / scale);
		
		// Create main layout
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The light-mode background uses the same toolbar colour as the toolbar and status bar, so
        // the screen reads as one surface.
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
		
		// Create the toolbar and add it to the main layout
        Toolbar toolbar = new Toolbar(this);
        // Installing the toolbar as the support action bar is what makes getSupportActionBar()
        // non-null below and routes the up arrow to onOptionsItemSelected as android.R.id.home.
        getDelegate().setSupportActionBar(toolbar);

        Drawable upArrow1 = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow drawable toward the given colour so it matches the title
            // text in each mode.
            upArrow1.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow1.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow1);
        // The title comes from a string resource, while the toolbar's up arrow uses the tinted
        // drawable set just above.
        getSupportActionBar().setTitle(getString(R.string.TitleAppFiles));

        // For example, scale 2.0 gives 10 px. Cards indent headings by 3 units (30 px) and count
        // lines by 9 units (90 px) at that scale.
        spacingUnit = (int)(scale * 5);
        
        // Add the toolbar to the main layout
        mainLayout.addView(toolbar);

        // Set status bar color and icon color
        if (!darkMode) {
            // Reads the existing decor flags first so that OR-ing in the light-status-bar flag
            // keeps whatever other system UI flags are already set.
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            // A light status bar asks for dark icons, which stay readable on the light toolbar
            // colour used as the status bar colour below.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // request a light status bar (dark icons)
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            // In dark mode the current flags are written back with nothing added, so dark icons
            // are not requested against the black status bar.
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Holds every card. It sits inside the ScrollView, which accepts only one direct child, so
        // all cards are grouped here.
        LinearLayout interiorLayout = new LinearLayout(this);
        interiorLayout.setOrientation(LinearLayout.VERTICAL);
        interiorLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// Create the scroll view to hold the interior layout
		ScrollView scrollView = new ScrollView(this);
		// Three width bands set the side padding. Under 450 dp it is 4 spacing units; from 450 to
		// 699 dp it is a fifth of the pixel width on each side; from 700 dp up it is a third on
		// each side, plus a spacing unit top and bottom. For example, 1600 px at scale 2.0 is 800
		// dp, giving 533 px per side and leaving a 534 px card column.
		if (screenWidthDp < 450) {
		    interiorLayout.setPadding(spacingUnit * 4, 0, spacingUnit * 4, 0);
		} else if (screenWidthDp < 700) {
		    interiorLayout.setPadding(screenWidth / 5, 0, screenWidth / 5, 0);
		} else {
		    interiorLayout.setPadding(screenWidth / 3, spacingUnit, screenWidth / 3, spacingUnit);
        }
		
		// The scroll view is added after the toolbar, so the toolbar stays fixed and only the
		// cards scroll.
		scrollView.addView(interiorLayout);
		mainLayout.addView(scrollView);
		
		// Start populating interiorLayout with the information buttons
		
		// 1. Student photos
        loadPhotoStats();
        // Must run after prefs is assigned, because it reads the student lists from it. It fills
        // unusedPhotoCount and unusedPhotoNames, which the label below and the "unusedPhotos"
        // delete branch depend on.
        findUnusedPhotos();

        // Create the buttons
        LinearLayout photosFileButton = new LinearLayout(this);
        // The whole card is the touch target; the labels inside it only display text.
        photosFileButton.setClickable(true);
        photosFileButton.setBackgroundResource(outValue.resourceId);
        photosFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Offer choices to delete all or unused photos
                final String listOfOptions[] = new String[]{
                        getString(R.string.DeleteAllPhotosText),
                        getString(R.string.DeleteUsedPhotosTitle)};
                // With no photos the user gets a toast and no dialog. A delete offer only appears
                // when loadPhotoStats found at least one entry.
                if (photoCount > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                    // which is the tapped row's index in listOfOptions: 0 leads to deleting all
                    // photos and 1 to deleting only unused ones, and each goes through its own
                    // confirmation dialog.
                    builder.setItems(listOfOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showDeleteDialog("allPhotos");
                            } else if (which == 1) {
                                showDeleteDialog("unusedPhotos");
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(SettingsFolderStats.this, getString(R.string.NoPhotosStoredYet),
                        Toast.LENGTH_LONG).show();
                }

            }
        });

        // Build individual layout
        LinearLayout box1 = new LinearLayout(this);
        box1.setOrientation(LinearLayout.VERTICAL);
        box1.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box1.setLayoutParams(params);
        box1.setBackgroundResource(2131230812);

        // Draw the label text
        TextView photoMasterLabel = new TextView(this);
        // Heading line of the card; its top padding of 2 units and zero bottom padding place it
        // directly above the count lines.
        photoMasterLabel.setTextSize(baseTextSize + 3);
        photoMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            photoMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            photoMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        photoMasterLabel.setText(getString(R.string.StudentPhotosInfo));

        // Draw the numerical information
        photosLabel = new TextView(this);
        photosLabel.setTextSize(baseTextSize + 2);
        // Count lines indent 9 units against the heading's 3 units, so they read as details under
        // it.
        photosLabel.setPadding(spacingUnit * 9, 0, spacingUnit, 0);
        if (darkMode) {
            photosLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            photosLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        photosLabel.setGravity(Gravity.START);
        // Shows the count and the size separated by five spaces. For example, 12 photos totalling
        // 3,456,789 bytes show as "12 Photos     3.5 MB" in a dot-decimal locale.
        photosLabel.setText(Integer.toString(photoCount) + " " + getString(R.string.Photos)
                + "     " + formatMegabytes(photoSizeMb) + " MB");

        unusedPhotosLabel = new TextView(this);
        unusedPhotosLabel.setTextSize(baseTextSize + 2);
        // Only the last line in the card gets bottom padding, which spaces the card from the next
        // one.
        unusedPhotosLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);

        if (darkMode) {
            unusedPhotosLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            unusedPhotosLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        unusedPhotosLabel.setText(Integer.toString(unusedPhotoCount) + " "
                + getString(R.string.UnusedPhotos));

        // Put it all together
        box1.addView(photoMasterLabel);
        box1.addView(photosLabel);
        box1.addView(unusedPhotosLabel);
        photosFileButton.addView(box1);

        // 2. User backups

        loadUserBackupStats();

        LinearLayout userBackupFileButton = new LinearLayout(this);
        userBackupFileButton.setClickable(true);
        userBackupFileButton.setBackgroundResource(outValue.resourceId);
        userBackupFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A tap does nothing when no user backups were counted at the last load.
                if (userBackupCount > 0) {
                    // Create the array of all files in the folder
                    File folder = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                            new StringBuilder(), "/UserBackup"));
                    // A positive count means this folder listed successfully when the stats were
                    // last loaded. Every entry is shown, in the order listFiles returns them.
                    File[] listOfFiles = folder.listFiles();
                    // Final so the inner listeners can read the names when Delete is pressed.
                    final String[] fileListing = new String[listOfFiles.length];
                    // Each index also clears its arr slot, so a check left from an earlier dialog
                    // cannot select a file here.
                    for (int i = 0; i < listOfFiles.length; i++) {
                        fileListing[i] = listOfFiles[i].getName();

                        // Initialize the true/false array
                        arr[i] = false;
                    }

                    // Create a dialog for the user to select files
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);

                    builder.setTitle(getString(R.string.SelectFiledToDelete));
                    // Passing null for the checked items starts every row unchecked, matching the
                    // cleared arr slots.
                    builder.setMultiChoiceItems(fileListing, null, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface arg0, int which, boolean isChecked) {
                            // Called on each toggle; which is the row position, so arr[which]
                            // tracks the state of fileListing[which].
                            arr[which] = isChecked;
                        }
                    });
                    builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Counts the checked rows. A relabel is needed only when at least one
                            // was acted on.
                            int numSelected = 0;
                            for (int i = 0; i < fileListing.length; i++) {
                                if (arr[i]) {
                                    // Delete the file
                                    File tempFile = new File(appendStatsFilesPath(SettingsFolderStats.this,
                                            null, new StringBuilder(), "/UserBackup/" + fileListing[i]));
                                    tempFile.delete();
                                    numSelected++;
                                }
                            }

                            // The folder is listed again after deleting, so the label reflects
                            // what is actually left on disk rather than a subtraction.
                            if (numSelected > 0) {
                                loadUserBackupStats();
                                userBackupLabel.setText(Integer.toString(userBackupCount) + " "
                                        + getString(R.string.Files) + "     "
                                        + formatMegabytes(userBackupSizeMb) + " MB");
                            }
                        }
                    });

                    // Cancelling leaves the files alone; the arr slots keep their checks until the
                    // next dialog clears them.
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Just do nothing
                        }
                    });

                    AlertDialog alert1 = builder.create();
                    alert1.show();

                }
            }
        });

        LinearLayout box2 = new LinearLayout(this);
        box2.setOrientation(LinearLayout.VERTICAL);
        box2.setGravity(Gravity.CENTER_VERTICAL);
        // Each card gets its own LayoutParams object, so the cards do not share one params
        // instance.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        box2.setLayoutParams(params);
        box2.setBackgroundResource(2131230812);

        // Draw the label text
        TextView userBackupMasterLabel = new TextView(this);
        userBackupMasterLabel.setTextSize(baseTextSize + 3);
        userBackupMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            userBackupMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            userBackupMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        userBackupMasterLabel.setText(getString(R.string.UserbackupLabel));

        userBackupLabel = new TextView(this);
        userBackupLabel.setTextSize(baseTextSize + 2);
        userBackupLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            userBackupLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            userBackupLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        userBackupLabel.setText(Integer.toString(userBackupCount) + " "
                                + getString(R.string.Files) + "     "
                                + formatMegabytes(userBackupSizeMb) + " MB");

        // Put it all together
        box2.addView(userBackupMasterLabel);
        box2.addView(userBackupLabel);
        userBackupFileButton.addView(box2);

        // 3. Autobackup files
        loadAutobackupStats();

        LinearLayout autobackupFileButton = new LinearLayout(this);
        autobackupFileButton.setClickable(true);
        autobackupFileButton.setBackgroundResource(outValue.resourceId);
        autobackupFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (autobackupFileCount > 0) {
                    // Inflated with a null parent because the bottom sheet dialog supplies the
                    // container when the view is set as its content.
                    final View alertView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                            SettingsFolderStats.this);

                    mBottomSheetDialog.setContentView(alertView);
                    // Tapping outside the sheet or pressing back dismisses it without taking any
                    // action.
                    mBottomSheetDialog.setCanceledOnTouchOutside(true);
                    mBottomSheetDialog.setCancelable(true);

                    TextView header = (TextView) alertView.findViewById(R.id.tvHeader);
                    header.setText(getString(R.string.AutobackOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));

                    TextView message = (TextView) alertView.findViewById(R.id.tvDescription);
                    // The description line is emptied, so only the header and the option rows
                    // carry text.
                    message.setText("");
                    message.setTextColor(Color.rgb(130, 130, 130));

                    LinearLayout linearLayout1 = (LinearLayout) alertView.findViewById(R.id.ll1);
                    linearLayout1.setVisibility(View.VISIBLE);

                    TextView firstOption = (TextView) alertView.findViewById(R.id.tvOption1);
                    firstOption.setText(getString(R.string.DeleteAutobackupFiles));
                    // Each option listener is built with this activity and the sheet dialog; the
                    // sheet stays open until a listener or a cancel action closes it.
                    firstOption.setOnClickListener(new AutoBackupSheetListener(SettingsFolderStats.this, mBottomSheetDialog));

                    LinearLayout linearLayout2 = (LinearLayout) alertView.findViewById(R.id.ll2);
                    linearLayout2.setVisibility(View.VISIBLE);

                    TextView secondOption = (TextView) alertView.findViewById(R.id.tvOption2);
                    secondOption.setText(getString(R.string.EmailAutobackupFile));
                    secondOption.setOnClickListener(new SettingsFolderStatsBackupClickListener(SettingsFolderStats.this, mBottomSheetDialog));

                    TextView cancel = (TextView) alertView.findViewById(R.id.tvCancel);
                    cancel.setText(getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    // The cancel row gets its own listener, which is handed the same activity and
                    // sheet as the two option rows.
                    cancel.setOnClickListener(new BottomSheetDismissListener2(SettingsFolderStats.this, mBottomSheetDialog));
                    mBottomSheetDialog.show();

                    // On screens wider than 500 dp the sheet window is set to 500 dp wide; at
                    // scale 2.0 that is 1000 px. The width is set after show().
                    if (screenWidthDp > 500) {
                        mBottomSheetDialog.getWindow().setLayout((int)(500 * scale),
                            WindowManager.LayoutParams.MATCH_PARENT);
                    }

                }
            }
        });

        LinearLayout box3 = new LinearLayout(this);
        box3.setOrientation(LinearLayout.VERTICAL);
        box3.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box3.setLayoutParams(params);
        box3.setBackgroundResource(2131230812);

        // Draw the label text
        TextView autobackupMasterLabel = new TextView(this);
        autobackupMasterLabel.setTextSize(baseTextSize + 3);
        autobackupMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            autobackupMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            autobackupMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        autobackupMasterLabel.setText(getString(R.string.AutobackupInfo));

        autobackupLabel = new TextView(this);
        autobackupLabel.setTextSize(baseTextSize + 2);
        autobackupLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            autobackupLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            autobackupLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        autobackupLabel.setText(Integer.toString(autobackupFileCount) + " " + getString(R.string.Files)
                + "     " + formatMegabytes(autobackupSizeMb) + " MB");

        // Put it all together
        box3.addView(autobackupMasterLabel);
        box3.addView(autobackupLabel);
        autobackupFileButton.addView(box3);

        // 4. Class reports backups
        loadClassReportStats();

        LinearLayout classReportsFileButton = new LinearLayout(this);
        classReportsFileButton.setClickable(true);
        classReportsFileButton.setBackgroundResource(outValue.resourceId);
        classReportsFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // No count check here: the confirmation dialog opens even when the class report
                // count is zero.
                showDeleteDialog("classReports");
            }
        });

        LinearLayout box4 = new LinearLayout(this);
        box4.setOrientation(LinearLayout.VERTICAL);
        box4.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box4.setLayoutParams(params);
        box4.setBackgroundResource(2131230812);

        // Draw the label text
        TextView classReportsMasterLabel = new TextView(this);
        classReportsMasterLabel.setTextSize(baseTextSize + 3);
        classReportsMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            classReportsMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            classReportsMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        classReportsMasterLabel.setText(getString(R.string.PDFReportsInfo));

        classReportsLabel = new TextView(this);
        classReportsLabel.setTextSize(baseTextSize + 2);
        classReportsLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            classReportsLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            classReportsLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        classReportsLabel.setText(Integer.toString(classReportCount) + " " + getString(R.string.Files) + "     "
                + formatMegabytes(classReportSizeMb) + " MB");

        // Put it all together
        box4.addView(classReportsMasterLabel);
        box4.addView(classReportsLabel);
        classReportsFileButton.addView(box4);

        // 5. Progress reports backups
        loadProgressReportStats();

        LinearLayout progressReportsFileButton = new LinearLayout(this);
        progressReportsFileButton.setClickable(true);
        progressReportsFileButton.setBackgroundResource(outValue.resourceId);
        progressReportsFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // As with class reports, the confirmation opens whatever the current count is.
                showDeleteDialog("progressReports");
            }
        });

        LinearLayout box5 = new LinearLayout(this);
        box5.setOrientation(LinearLayout.VERTICAL);
        box5.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        box5.setLayoutParams(params);
        box5.setBackgroundResource(2131230812);

        // Draw the label text
        TextView progressReportsMasterLabel = new TextView(this);
        progressReportsMasterLabel.setTextSize(baseTextSize + 3);
        progressReportsMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            progressReportsMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            progressReportsMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        progressReportsMasterLabel.setText(getString(R.string.ProgressReportsInfo));

        progressReportsLabel = new TextView(this);
        progressReportsLabel.setTextSize(baseTextSize + 2);
        progressReportsLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            progressReportsLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            progressReportsLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        progressReportsLabel.setText(Integer.toString(progressReportCount) + " "
                + getString(R.string.Files) + "     " + formatMegabytes(progressReportSizeMb) + " MB");

        // Put it all together
        box5.addView(progressReportsMasterLabel);
        box5.addView(progressReportsLabel);
        progressReportsFileButton.addView(box5);

        // 6. Roster files
        loadRosterStats();

        LinearLayout rostersFileButton = new LinearLayout(this);
        rostersFileButton.setClickable(true);
        rostersFileButton.setBackgroundResource(outValue.resourceId);
        rostersFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The roster card is built but not added to the screen; this handler runs only if
                // the card is attached.
                if (rosterCount > 0) {
                    // Create the alert dialog builder
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);

                    // Build the list of roster files
                    String appPath = Environment.getExternalStorageDirectory().toString();

                    File folder = new File(concat(appPath, "/IPS_SharedFolder/Rosters"));
                    File[] listOfFiles = folder.listFiles();
                    int numFiles = 0;
                    // The first pass only counts plain files so fileListing can be sized exactly;
                    // subfolders are left out of the dialog.
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (!listOfFiles[i].isDirectory()) numFiles++;
                    }

                    if (numFiles > 0) {
                        final String[] fileListing = new String[numFiles];

                        int counter = 0;
                        // counter advances only for plain files, so fileListing and arr stay
                        // aligned even when subfolders are mixed in. For example, with entries [a,
                        // dir, b], a gets index 0 and b gets index 1.
                        for (int i = 0; i < listOfFiles.length; i++) {
                            if (!listOfFiles[i].isDirectory()) {
                                fileListing[counter] = listOfFiles[i].getName();

                                // Initialize the true/false array
                                arr[counter] = false;

                                counter++;
                            }
                        }

                        builder.setTitle(getString(R.string.SelectFiledToDelete));
                        builder.setMultiChoiceItems(fileListing, null, new DialogInterface.OnMultiChoiceClickListener() {
                            // Records each row's checked state in the shared array at the row's
                            // position, which the Delete button reads.
                            public void onClick(DialogInterface arg0, int which, boolean isChecked) {
                                arr[which] = isChecked;
                            }
                        });

                        builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int numDeleted = 0;
                                for (int i = 0; i < fileListing.length; i++) {
                                    if (arr[i]) {
                                        // Delete the file
                                        File tempFile = new File(concat(appPath, "/IPS_SharedFolder/Rosters/"
                                                + fileListing[i]));
                                        tempFile.delete();
                                        numDeleted++;
                                    }
                                }

                                // The count and size are reloaded only if at least one row was
                                // checked, and the label is rewritten from the fresh values.
                                if (numDeleted > 0) {
                                    loadRosterStats();
                                    rostersLabel.setText(Integer.toString(rosterCount) + " "
                                            + getString(R.string.Files) + "     "
                                            + formatMegabytes(rosterSizeMb) + " MB");
                                }

                            }
                        });

                        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Just do nothing
                            }

                        });
                        AlertDialog alert1 = builder.create();
                        alert1.show();

                    } else {
                        // Reached when the folder has entries but all of them are subfolders, so
                        // there is nothing to offer for deletion.
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
                    }
                }

            }
        });

        LinearLayout box6 = new LinearLayout(this);
        box6.setOrientation(LinearLayout.VERTICAL);
        box6.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box6.setLayoutParams(params);
        box6.setBackgroundResource(2131230812);

        // Draw the label text
        TextView rostersMasterLabel = new TextView(this);
        rostersMasterLabel.setTextSize(baseTextSize + 3);
        rostersMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            rostersMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            rostersMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        // Literal text rather than a string resource, unlike the other card headings.
        rostersMasterLabel.setText("Shared class lists");

        rostersLabel = new TextView(this);
        rostersLabel.setTextSize(baseTextSize + 2);
        rostersLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            rostersLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            rostersLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        rostersLabel.setText(Integer.toString(rosterCount) + " "
                + getString(R.string.Files) + "     "
                + formatMegabytes(rosterSizeMb) + " MB");

        // Put it all together
        box6.addView(rostersMasterLabel);
        box6.addView(rostersLabel);
        rostersFileButton.addView(box6);

        // 7. Rubric score files
        loadRubricStats();

        LinearLayout rubricFileButton = new LinearLayout(this);
        rubricFileButton.setClickable(true);
        rubricFileButton.setBackgroundResource(outValue.resourceId);
        rubricFileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (rubricCount > 0) {
                    // Create the alert dialog builder
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);

                    // Build the list of rubric score files
                    String appPath = Environment.getExternalStorageDirectory().toString();

                    // Reads the rubric assignments folder under the external storage root, the
                    // same folder loadRubricStats measures.
                    File folder = new File(concat(appPath, "/IPS_SharedFolder/RubricScorerAssignments"));
                    File[] listOfFiles = folder.listFiles();
                    int numFiles = 0;
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (!listOfFiles[i].isDirectory()) numFiles++;
                    }

                    if (numFiles > 0) {
                        final String[] fileListing = new String[numFiles];

                        int counter = 0;
                        // Same compaction as for rosters: plain files only, so arr[i] matches
                        // fileListing[i].
                        for (int i = 0; i < listOfFiles.length; i++) {
                            if (!listOfFiles[i].isDirectory()) {
                                fileListing[counter] = listOfFiles[i].getName();

                                // Initialize the true/false array
                                arr[counter] = false;

                                counter++;
                            }
                        }

                        // Use the builder to select files for deletion
                        builder.setTitle(getString(R.string.SelectFiledToDelete));
                        builder.setMultiChoiceItems(fileListing, null, new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface arg0, int which, boolean isChecked) {
                                arr[which] = isChecked;
                            }
                        });

                        // Deletion is handed to a separate listener class, which receives this
                        // activity and the file names; it can reach arr and the labels through the
                        // public fields.
                        builder.setPositiveButton(getString(R.string.DeleteText), new ClearFolderFilesListener(SettingsFolderStats.this, fileListing));

                        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Just do nothing
                            }

                        });
                        AlertDialog alert1 = builder.create();
                        alert1.show();

                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
                    }

                }

            }
        });

        LinearLayout box7 = new LinearLayout(this);
        box7.setOrientation(LinearLayout.VERTICAL);
        box7.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box7.setLayoutParams(params);
        box7.setBackgroundResource(2131230812);

        // Draw the label text
        TextView rubricMasterLabel = new TextView(this);
        rubricMasterLabel.setTextSize(baseTextSize + 3);
        rubricMasterLabel.setPadding(spacingUnit * 3, spacingUnit * 2, spacingUnit, 0);
        if (darkMode) {
            rubricMasterLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            rubricMasterLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        rubricMasterLabel.setText("RubricScorer Exports");

        rubricLabel = new TextView(this);
        rubricLabel.setTextSize(baseTextSize + 2);
        rubricLabel.setPadding(spacingUnit * 9, 0, spacingUnit, spacingUnit * 2);
        if (darkMode) {
            rubricLabel.setTextColor(Color.rgb(200, 200, 200));
        } else {
            rubricLabel.setTextColor(Color.rgb(80, 80, 80));
        }
        rubricLabel.setText(Integer.toString(rubricCount) + " "
                + getString(R.string.Files) + "     "
                + formatMegabytes(rubricSizeMb) + " MB");

        // Put it all together
        box7.addView(rubricMasterLabel);
        box7.addView(rubricLabel);
        rubricFileButton.addView(box7);

        // The roster and rubric buttons are built but not shown
        interiorLayout.addView(photosFileButton);
        interiorLayout.addView(userBackupFileButton);
        interiorLayout.addView(autobackupFileButton);
        interiorLayout.addView(classReportsFileButton);
        interiorLayout.addView(progressReportsFileButton);
	    
	    // Set as content only after every card is attached to interiorLayout, so the first layout
	    // pass already has the full tree.
	    setContentView(mainLayout);
	}
	
	@Override
	        public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflates an empty menu resource; returning true still shows the options menu.
	        getMenuInflater().inflate(R.menu.menu_blank, menu);
	        return true;
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow is handled: finish() closes this screen. Other ids fall through to the
		// superclass.
		switch (item.getItemId()) {
				
				case android.R.id.home:
		            finish();
		            break;	
		
		}
	
		
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Counts every entry in the AutoBackup folder, subfolders included, and sums their lengths.
	 * When listFiles returns null (missing or unreadable folder), the count and the size both stay
	 * at 0.
	 */
	public void loadAutobackupStats() {
        // 3. Autobackup files
        File folder1 = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                new StringBuilder(), "/AutoBackup"));
        File[] autobackupFileList = folder1.listFiles();
        long autobackupFolderSize = 0;
        autobackupFileCount = 0;
        if (autobackupFileList != null) {
            // The folder exists
            autobackupFileCount = autobackupFileList.length;
            for (int i = 0; i < autobackupFileList.length; i++) {
                autobackupFolderSize = autobackupFolderSize + autobackupFileList[i].length();
            }
        }
        // Dividing by the double 1000000.0 keeps the fraction; for example, 2,500,000 bytes gives
        // 2.5, where integer division would give 2.
        autobackupSizeMb = autobackupFolderSize / 1000000.0;
    }
    
    /**
     * Collects a de-duplicated list of student name keys from three preference lists, then treats
     * a photo as unused when its name without ".jpg" matches none of them. It resets
     * unusedPhotoCount first, so it can be called again after deletions.
     */
    public void findUnusedPhotos() {
        int numStudents = 0;
        String[] studentNamesLocal = new String[5000];
        unusedPhotoCount = 0;
        // Reads the three indexed variants of the "allStudentsList" entry, k = 0, 1 and 2, and
        // merges their students.
        for (int k = 0; k < 3; k++) {
            String[] tempList = getSplitString("allStudentsList", k, prefs, " , ", ",");

            // Records are triples that start at index 1. For example, a list of length 11 gives
            // (11 - 2) / 3 = 3 records at indices 1–3, 4–6 and 7–9, leaving index 0 and index 10
            // outside any record.
            int temp = (tempList.length - 2) / 3;
            for (int j = 0; j < temp; j++) {
                // The key joins the three fields with underscores, the same shape as a photo file
                // name once ".jpg" is removed.
                String tempName = tempList[j * 3 + 1] + "_" +
                    tempList[j * 3 + 2] + "_" +
                    tempList[j * 3 + 3];

                boolean found = false;
                // A linear scan drops duplicates, so a student who appears in more than one list
                // is stored once.
                for (int m = 0; m < numStudents; m++) {
                    if (tempName.equals(studentNamesLocal[m])) found = true;
                }
                if (!found)
                    studentNamesLocal[numStudents++] = tempName;
            }
        }

        // Now compare with the names and sizes of the photo files
        File photoPath = new File(appendStatsFilesPath(SettingsFolderStats.this,
            null, new StringBuilder(), "/Photos"));
        // If the Photos folder is missing, listFiles returns null, the loop is skipped and
        // unusedPhotoCount stays 0.
        File[] photoFilesList = photoPath.listFiles();

        if (photoFilesList != null) {
            for (int i = 0; i < photoFilesList.length; i++) {
                // replace() removes every ".jpg" occurrence in the name, not only a trailing one.
                // For example, "A_B_C.jpg" becomes "A_B_C" before the comparison.
                String tempName1 = photoFilesList[i].getName().replace(".jpg", "");
                boolean found = false;
                for (int j = 0; j < numStudents; j++) {
                    if (tempName1.equals(studentNamesLocal[j])) found = true;
                }
                // The full name, extension included, is stored, so the delete branch can rebuild
                // the exact file path.
                if (!found)
                    unusedPhotoNames[unusedPhotoCount++] = photoFilesList[i].getName();
            }
        }
    }

    /**
     * Counts and sizes only plain files directly inside PDF. The ProgressReports subfolder and its
     * contents are left out, and loadProgressReportStats measures them instead.
     */
    public void loadClassReportStats() {
        // 4. PDF class reports
        File folder2 = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                new StringBuilder(), "/PDF"));
        File[] classReportFileList = folder2.listFiles();
        long classReportFolderSize = 0;
        classReportCount = 0;
        if (classReportFileList != null) {
            // PDF folder exists
            for (int i = 0; i < classReportFileList.length; i++) {
                if (classReportFileList[i].isFile()) {
                    classReportFolderSize = classReportFolderSize + classReportFileList[i].length();
                    classReportCount++;
                }
            }
        }
        classReportSizeMb = classReportFolderSize / 1000000.0;
    }

    /**
     * Counts every entry in the Photos folder and sums their byte lengths. A missing folder yields
     * 0 photos and 0.0 MB.
     */
    public void loadPhotoStats() {
        // 1. Student photos
        File folder = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                new StringBuilder(), "/Photos"));
        File[] listOfFiles = folder.listFiles();
        long photoFolderSize = 0;
        photoCount = 0;
        if (listOfFiles != null) {
            // Folder exists
            photoCount = listOfFiles.length;
            for (int i = 0; i < listOfFiles.length; i++) {
                photoFolderSize = photoFolderSize + listOfFiles[i].length();
            }
        }
        photoSizeMb = photoFolderSize / 1000000.0;
    }

    /**
     * Measures the ProgressReports folder inside PDF, counting all of its entries; a missing
     * folder leaves the count and the size at zero.
     */
    public void loadProgressReportStats() {
        // 5. PDF progress reports
        File folder3 = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                new StringBuilder(), "/PDF/ProgressReports"));
        File[] progressReportFileList = folder3.listFiles();
        long progressReportFolderSize = 0;
        progressReportCount = 0;
        if (progressReportFileList != null) {
            // Progress Reports folder exists
            progressReportCount = progressReportFileList.length;
            for (int i = 0; i < progressReportFileList.length; i++) {
                progressReportFolderSize = progressReportFolderSize + progressReportFileList[i].length();
            }
        }
        progressReportSizeMb = progressReportFolderSize / 1000000.0;
    }

    /**
     * Measures the shared rubric assignments folder under the external storage root rather than
     * the app's own stats path, summing the byte lengths of every entry.
     */
    public void loadRubricStats() {
        // 7. Rubricscorer exports
        String appPath = Environment.getExternalStorageDirectory().toString();

        File folder5 = new File(concat(appPath,
                "/IPS_SharedFolder/RubricScorerAssignments"));
        File[] rubricFileList = folder5.listFiles();
        long rubricFolderSize = 0;
        rubricCount = 0;
        if (rubricFileList != null) {
            // Rubric score files directory exists
            rubricCount = rubricFileList.length + 1;
            for (int i = 0; i < rubricFileList.length; i++) {
                rubricFolderSize = rubricFolderSize + rubricFileList[i].length();
            }
        }
        rubricSizeMb = rubricFolderSize / 1000000.0;
    }

    /**
     * Counts only non-directory entries in the shared Rosters folder. Their sizes are summed, in
     * megabytes.
     */
    public void loadRosterStats() {
        // 6. Roster files
        String appPath = Environment.getExternalStorageDirectory().toString();

        // Same external storage folder that the roster card lists and deletes from, so the reload
        // after a delete measures what the dialog showed.
        File folder4 = new File(concat(appPath, "/IPS_SharedFolder/Rosters"));
        File[] rosterFileList = folder4.listFiles();
        long rosterFolderSize = 0;
        rosterCount = 0;
        if (rosterFileList != null) {
            // Shared folder exists
            int numFiles = 0;
            for (int i = 0; i < rosterFileList.length; i++) {
                // Subfolders are skipped for both the size and the file tally, matching the roster
                // dialog's listing.
                if (!rosterFileList[i].isDirectory()) {
                    rosterFolderSize += rosterFileList[i].length();
                    numFiles++;
                }
            }
            rosterCount = numFiles + 1;
        }
        rosterSizeMb = rosterFolderSize / 1000000.0;
    }

    /**
     * Counts every entry in the UserBackup folder and sums their sizes. The user backup card's
     * Delete handler calls this again to refresh its label.
     */
    public void loadUserBackupStats() {
        File folder5 = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                new StringBuilder(), "/UserBackup"));
        File[] userBackupFileList = folder5.listFiles();
        long userBackupFolderSize = 0;
        userBackupCount = 0;
        if (userBackupFileList != null) {
            // The folder exists
            userBackupCount = userBackupFileList.length;
            for (int i = 0; i < userBackupFileList.length; i++) {
                userBackupFolderSize = userBackupFolderSize + userBackupFileList[i].length();
            }
        }
        // Convert to MB
        userBackupSizeMb = userBackupFolderSize / 1000000.0;
    }
	
	/**
	 * Renders a megabyte value with exactly one fractional digit. The decimal and grouping
	 * characters follow the default locale: a locale whose decimal separator is '.' gets '.' and
	 * ',', and any other gets ',' and '.'. For example, 1234.56 prints "1,234.6" or "1.234,6".
	 */
	public String formatMegabytes(double sizeMb) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        String charValue = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        // Only '.' is tested, so a locale with any other decimal character is formatted with ','
        // as its decimal separator.
        if (charValue.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        
        // The grouping in the pattern inserts a separator every three integer digits; the fraction
        // limits set below override the pattern's three optional fraction digits.
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);
        // HALF_UP rounds a tie away from zero; for example, 2.25, which is exact in binary,
        // becomes "2.3".
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        // round to one decimal place
        return df.format(sizeMb);
        
    }
    
	/**
	 * The type string chooses both the warning text and the branch that runs on Delete. The values
	 * handled are "allPhotos", "unusedPhotos", "autobackupFiles", "classReports" and
	 * "progressReports". Any other string shows an empty message, and pressing Delete then does
	 * nothing.
	 */
	public void showDeleteDialog(final String type) {
        String style1 = "";
        if (type.equals("allPhotos")) {
            style1 = getString(R.string.DeleteAllPhotosWarning);
        }

        if (type.equals("unusedPhotos")) {
            style1 = getString(R.string.DeleteUnusedPhotos);
        }

        if (type.equals("autobackupFiles")) {
            style1 = getString(R.string.DeleteAutobackupFiles);
        }

        if (type.equals("classReports")) {
            style1 = getString(R.string.DeleteClassPDFFiles);
        }

        if (type.equals("progressReports")) {
            style1 = getString(R.string.DeleteStudentPDFFiles);
        }

        final String style = style1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so back or an outside tap closes the dialog without running any deletion
        // branch.
        builder.setMessage(style).setCancelable(true).setPositiveButton(getString(R.string.DeleteText),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // When OK is clicked, erase all photos
                    if (type.equals("allPhotos")) {
                        // Delete all the photos
                        File photoPath1 = new File(appendStatsFilesPath(SettingsFolderStats.this,
                            null, new StringBuilder(), "/Photos"));
                        // Deletes every entry listed in the Photos folder; a missing folder means
                        // nothing is deleted.
                        File[] photoDir = photoPath1.listFiles();
                        if (photoDir != null) {
                            for (int i = 0; i < photoDir.length; i++) {
                                photoDir[i].delete();
                            }
                        }

                        // Re-compute the file size information
                        loadPhotoStats();
                        // Both stats are recomputed because deleting photos changes the total and
                        // the unused list. findUnusedPhotos resets the count before refilling the
                        // names.
                        findUnusedPhotos();

                        // Update the number and size of photos in the labels
                        photosLabel.setText(photoCount + " "
                                + getString(R.string.Photos)
                                + "    " + formatMegabytes(photoSizeMb) + " MB");
                        unusedPhotosLabel.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));
                    }

                    // When OK is clicked, erase only the unused photos
                    if (type.equals("unusedPhotos")) {
                        String photoPath = appendStatsFilesPath(SettingsFolderStats.this, null,
                                new StringBuilder(), "/Photos/");
                        // Uses the names collected by the most recent findUnusedPhotos call, in
                        // onCreate or after an earlier delete. A photo added since then is not
                        // considered.
                        for (int i = 0; i < unusedPhotoCount; i++) {
                            // photoPath already ends with a slash, so appending the bare file name
                            // gives the full path.
                            File photoFile1 = new File(newBuilderWith(photoPath)
                                    .append(unusedPhotoNames[i]).toString());
                            photoFile1.delete();
                        }

                        // Re-compute the file size information
                        loadPhotoStats();
                        findUnusedPhotos();

                        // Update the number and size of photos in the labels
                        photosLabel.setText(photoCount + " " + getString(R.string.Photos)
                                + "    " + formatMegabytes(photoSizeMb) + " MB");
                        unusedPhotosLabel.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));
                    }

                    // Delete autobackup files older than 14 days
                    if (type.equals("autobackupFiles")) {
                        File folder1 = new File(appendStatsFilesPath(SettingsFolderStats.this,
                            null, new StringBuilder(), "/AutoBackup"));
                        File[] autobackupFileList = folder1.listFiles();
                        photoCount = autobackupFileList.length + 1;

                        long currentTime = System.currentTimeMillis();
                        // 86,400,000 ms per day times 14 is 1,209,600,000, which still fits in an
                        // int before it is widened to long.
                        long millisIn2Weeks = 86400000 * 14;
                        for (int i = 0; i < autobackupFileList.length; i++) {
                            long temp = autobackupFileList[i].lastModified();

                            // The comparison is strict. For example, a file modified 15 days ago
                            // is deleted, while one modified less than 14 days ago is kept.
                            if ((temp + millisIn2Weeks) < currentTime) {
                                // Older than two weeks, so erase the file
                                autobackupFileList[i].delete();
                            }
                        }

                        // Update the autobackup file size information on in the label
                        loadAutobackupStats();
                        // The label is rebuilt from the fresh count and size after the folder is
                        // listed again.
                        autobackupLabel.setText(Integer.toString(autobackupFileCount) +
                            " " + getString(R.string.Files) + "     " +  formatMegabytes(autobackupSizeMb) + " MB");
                    }

                    // Update class reports regarding any deleted PDF files
                    if (type.equals("classReports")) {
                        File folder2 = new File(appendStatsFilesPath(SettingsFolderStats.this, null,
                            new StringBuilder(), "/PDF"));
                        File[] classReportFileList = folder2.listFiles();
                        if (classReportFileList != null) {
                            photoCount = classReportFileList.length + 1;

                            for (int i = 0; i < classReportFileList.length; i++) {
                                // Only plain files are deleted, so the ProgressReports subfolder,
                                // and the progress reports inside it, survive a class report
                                // delete.
                                if (classReportFileList[i].isFile()) {
                                    classReportFileList[i].delete();
                                }
                            }
                        }

                        // Update the size of class reports PDF files information
                        loadClassReportStats();
                        // The class report label is refreshed from loadClassReportStats, which
                        // likewise counts plain files only.
                        classReportsLabel.setText(Integer.toString(classReportCount) +
                            " " + getString(R.string.Files) + "     " +  formatMegabytes(classReportSizeMb) + " MB");
                    }

                    // Update class reports regarding any deleted PDF files for student reports
                    if (type.equals("progressReports")) {
                        File folder3 = new File(appendStatsFilesPath(SettingsFolderStats.this,
                            null, new StringBuilder(), "/PDF/ProgressReports"));
                        File[] progressReportList = folder3.listFiles();

                        if (progressReportList != null) {
                            for (int i = 0; i < progressReportList.length; i++) {
                                // Only plain files inside ProgressReports are deleted; any
                                // subfolder there is left in place.
                                if (progressReportList[i].isFile()) {
                                    progressReportList[i].delete();
                                }
                            }
                        }

                        // Update the size of progress reports PDF files information
                        loadProgressReportStats();
                        // The progress report label is rewritten from the values
                        // loadProgressReportStats just recomputed.
                        progressReportsLabel.setText(Integer.toString(progressReportCount) +
                            " " + getString(R.string.Files) + "     " +  formatMegabytes(progressReportSizeMb) + " MB");
                    }
                }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            // Pressing Cancel only closes the dialog; nothing on disk changes.
            public void onClick(DialogInterface dialog, int id) {
                // Just do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a simple dialog whose title and message are applied by configureDialog, with false
     * passed as its last argument. A single Dismiss button closes it.
     */
    public void showMessageDialog(String subject, String style) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        configureDialog(builder, subject, style, false).setNegativeButton(getString(R.string.Dismiss),
         new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
