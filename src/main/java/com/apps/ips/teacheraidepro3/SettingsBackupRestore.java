/*
 * Runs the backup, restore and sync screen for the current year's data, the app settings and the
 * student photos, using device folders, Dropbox or Google Drive. onCreate builds the whole view
 * tree in code and attaches click handlers that open choice dialogs; their listeners receive this
 * activity and, like showBackupTargetDialog, start the inner AsyncTask classes. Those tasks share
 * public fields with the rest of the screen: tokens, the Drive service, chosen file names and ids,
 * and the fixed-size name, id and path arrays that list tasks fill and download tasks read. Drive
 * tasks first find or create a "TeacherAidePro (v3)" root folder and a named subfolder before
 * listing, uploading or downloading. onStart loads year labels and the Drive account, and onResume
 * then builds the Dropbox client and refreshes the cloud status line.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.BackupFileListener;
import app.ui.listeners.BackupChoiceListener;
import app.ui.listeners.BackupRestoreCancelListener;
import app.ui.listeners.BackupRestoreConfirmListener;
import app.ui.listeners.BackupRestoreConfirmListener2;
import app.ui.listeners.BackupRestoreDialogListener;
import app.ui.listeners.BackupRestoreDialogListener2;
import app.ui.listeners.BackupRestoreDismissListener;
import app.ui.listeners.BackupRestoreFolderListener;
import app.ui.listeners.BackupRestoreRunListener;
import app.ui.listeners.BackupRestoreNoOpListener;
import app.ui.listeners.BackupRestoreSelectListener;
import app.ui.listeners.BackupTargetListener;
import app.ui.listeners.CloudBackupDialogListener;
import app.ui.listeners.PrefsWriter;
import app.ui.listeners.RestoreChoiceListener;
import app.ui.listeners.SettingsBackupRestoreClickListener;
import app.ui.listeners.SettingsBackupRestoreNoOpClickListener;
import app.ui.listeners.SettingsFileHandler;
import app.ui.listeners.TutorialVideoListener;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.Purchases;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Activity for the backup screen. Implementing EasyPermissions.PermissionCallbacks lets the
 * library report permission results back here once onRequestPermissionsResult forwards them. Both
 * callback bodies are empty, so a granted permission takes effect only through the method
 * annotated with request code 1003.
 */
public class SettingsBackupRestore extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * A single OAuth scope giving read and write access across the user's Drive. The tasks below
     * need it to search for folders by name, create folders and files, delete old copies and
     * download content.
     */
    public static final String[] DRIVE_SCOPES = {"https://www.googleapis.com/auth/drive"};

    /**
     * The transport and the JSON factory are created once per activity and reused by every
     * Drive.Builder call on this screen.
     */
    public final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * The private "UserDB" preference file, opened in onCreate. This screen reads dropboxToken,
     * driveAccountName and yearNames from it and writes only driveAccountName, through
     * prefsEditor.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Created once in onCreate. Its selected account name is filled from preferences in onStart or
     * from the account picker. A null account name is what the click handlers read as "Drive not
     * linked".
     */
    public GoogleAccountCredential googleCredential;
    /**
     * Built only once an account name is known, in onStart, chooseAccount or onActivityResult.
     * Every Drive task dereferences it in doInBackground, so those tasks are only reachable after
     * an account is set.
     */
    public Drive driveService;
    /**
     * Id of the Drive file that DriveUserBackupDownload and DriveSettingsDownload fetch. It must
     * hold a valid id before either task is executed.
     */
    public String driveBackupFileId;
    /**
     * Comes from the launching intent. "ltablet" and "mtablet" may rotate, and "phone" and
     * "stablet" get smaller tip text. The value is also passed to PrefsWriter and
     * SettingsFileHandler.
     */
    public String deviceType;
    /**
     * Only the value "Google" makes DropboxAccountInfo align the Purchases user id with the
     * Dropbox account.
     */
    public String marketName;
    /**
     * Read by DriveUserBackupList: "autoBackup" selects the AutoBackup Drive folder, and any other
     * value, including this initial empty string, selects UserBackup.
     */
    public String backupFolderName = "";

    /**
     * Display density multiplier from the intent. It sets paddingUnit (5 × scale) and widthDp
     * (pixel width ÷ scale).
     */
    public float scale;
    /**
     * Index 0–2 into yearLabels. It names the year in dialogs and tells PrefsWriter.restoreBackup
     * which year to overwrite.
     */
    public int currentYearIndex;

    public int paddingUnit;
    public int screenWidth;
    public int screenHeight;
    public boolean darkMode = false;
    /**
     * True while the tips overlay is visible. onOptionsItemSelected flips it on each tap of the
     * tips item.
     */
    public boolean tipsShowing = false;
    /**
     * When true, the user-backup upload tasks open the system share sheet for the file instead of
     * showing a saved alert.
     */
    public boolean shareBackupFile;

    public LinearLayout rootLayout;
    public LinearLayout tipsOverlayLayout;
    public TextView currentYearText;
    /**
     * restoreButton and backupButton here are the student-photo buttons. The data-section buttons
     * are locals of onCreate.
     */
    public TextView restoreButton;
    public TextView backupButton;
    public TextView syncFromButton;
    public TextView syncToButton;
    /**
     * Shows which cloud service is linked. It is written in onResume, in onActivityResult and
     * asynchronously by DropboxAccountInfo.
     */
    public TextView cloudStatusText;
    public ImageView cloudSettingsIcon;

    /**
     * Rebuilt in onResume whenever a token is stored. Every Dropbox task uses it from its worker
     * thread.
     */
    public DbxClientV2 dropboxClient;
    /**
     * A non-null token means Dropbox is linked. Most handlers test it before the Drive account, so
     * Dropbox wins when both exist.
     */
    public String dropboxToken;
    public int widthDp;

    /**
     * Number of valid entries in driveFileNames and driveFileIds. It is set by the Drive list
     * tasks, and only indexes below it are meaningful.
     */
    public int driveFileCount;
    /**
     * Field initialisers run in declaration order, so this is already 1000 when the Dropbox arrays
     * below are sized with it. The Drive arrays above use the literal 1000, so every array has the
     * same capacity.
     */
    public int maxFileCount = 1000;
    public String[] driveFileNames = new String[1000];
    public String[] driveFileIds = new String[1000];
    /**
     * Name of the file under UserBackup that the user-backup upload tasks send and share. It must
     * be set, and the file written, before those tasks run.
     */
    public String userBackupFileName;

    /**
     * Number of valid entries in the Dropbox arrays. Each Dropbox list task resets it to 0 before
     * listing.
     */
    public int dropboxFileCount;
    /**
     * Position chosen in the Dropbox picker. The Dropbox download tasks read dropboxFilePaths at
     * this index, so it must refer to the list most recently filled.
     */
    public int selectedDropboxIndex;
    public String[] dropboxFileNames = new String[maxFileCount];
    /**
     * Lower-cased paths returned by the Dropbox listing, kept parallel to dropboxFileNames so a
     * tapped name maps to the path to download.
     */
    public String[] dropboxFilePaths = new String[maxFileCount];
    /**
     * "userBackup" makes DropboxUserBackupList read /UserBackup. Any other value, including the
     * initial empty string, reads /AutoBackup.
     */
    public String dropboxFolderName = "";

    /**
     * Three display names of the years, filled by loadYearNames and indexed by currentYearIndex.
     */
    public String[] yearLabels = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        TypedValue outValue;
        Point size;

        super.onCreate(savedInstanceState);

        outValue = new TypedValue();
        // The resolved resourceId becomes the background of every tappable text button below,
        // giving them the theme's standard press highlight. It has to be resolved before those
        // setBackgroundResource calls.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The launching intent must carry extras. Without them getExtras() returns null and the
        // next line throws. deviceType must also be present, because equals is called on it below.
        Bundle extras = getIntent().getExtras();
        scale = (float)extras.getFloat("scale");
        currentYearIndex = (int)extras.getInt("currentYear");
        deviceType = (String)extras.getString("deviceType");
        marketName = (String)extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        // The theme is chosen before any view is created, so the toolbar, dialogs and other themed
        // widgets take the dark or light style.
        if (darkMode == true) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Base spacing in pixels. At scale 2.0 it is 10 px. Headings use 3 units of left padding,
        // and each button row has 3 units below it.
        paddingUnit = (int)(5*scale);

        // Large and medium tablets may rotate. Every other device type, phones included, is locked
        // to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {

            // do nothing
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        size = new Point();
        // Reads the usable display size in pixels. The padding and width choices below depend on
        // it.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Converts the pixel width to density-independent units. For example, 1600 px at scale 2.0
        // gives 800.
        widthDp = (int) (screenWidth / scale);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode == true) {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        ScrollView scrollView = new ScrollView(this);
        final LinearLayout backupRestoreLayout = new LinearLayout(this);
        backupRestoreLayout.setOrientation(LinearLayout.VERTICAL);
        backupRestoreLayout.setGravity(1);

        // Wide layouts are centred. Above 900 units, a quarter of the pixel width pads each side,
        // so an 1800 px screen keeps the middle 900 px for content. Otherwise a pixel width above
        // 650 gets a tenth on each side: 1080 px gives 108 px margins. Narrower screens get no
        // side padding.
        if (widthDp > 900) {
            backupRestoreLayout.setPadding(screenWidth/4, paddingUnit, screenWidth/4, paddingUnit);
        } else if (screenWidth > 650) {
            backupRestoreLayout.setPadding(screenWidth/10, 0, screenWidth/10, 0);
        }

        Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called below; before that the call returns null.
        getDelegate().setSupportActionBar(toolbar);

        // The back arrow is tinted with the same colour as the toolbar title, so it stays visible
        // on either background.
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode == true) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        rootLayout.addView(toolbar);

        // In light mode, the light-status-bar flag asks the system for dark status icons over the
        // light toolbar colour. The dark branch writes the flags back unchanged and only paints
        // the bar black.
        if (darkMode == false) {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // One credential lives for the whole activity, and its account name is filled in later.
        // The exponential back-off makes the Drive client retry failed requests with growing
        // delays.
        googleCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(DRIVE_SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Shared by the buttons of every row. Weight 1 on each child makes a row's children split
        // its width equally. That is why rows with only two real buttons add a blank filler.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.weight = 1.0f;

        // Heading of the data section. Its text is the current year label, set in onStart and
        // refreshed after each restore.
        currentYearText = new TextView(this);
        currentYearText.setTextSize(18);
        if (darkMode == true) {
            currentYearText.setTextColor(Color.rgb(230, 230, 230));
        }else {
            currentYearText.setTextColor(Color.rgb(30, 30, 30));
        }

        currentYearText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);

        final LinearLayout backupRestoreTextLayout = new LinearLayout(this);
        backupRestoreTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The same numeric drawable id is the background of all three section rows.
        backupRestoreTextLayout.setBackgroundResource(2131230812);
        backupRestoreTextLayout.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit*3);

        TextView dataBackupButton = new TextView(this);
        dataBackupButton.setText(getString(R.string.Backup));
        dataBackupButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        dataBackupButton.setTextColor(getColor(R.color.PColor));
        dataBackupButton.setLayoutParams(layoutParams1);
        dataBackupButton.setGravity(Gravity.CENTER);
        dataBackupButton.setTextSize(18);
        dataBackupButton.setBackgroundResource(outValue.resourceId);
        // Lists the device UserBackup folder, sorts the names newest first, and offers them after
        // a leading "new file" entry. BackupFileListener receives the full array, so position 0 is
        // the new-file choice and position k is the k-th newest existing file.
        dataBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select existing or new backup file
                File fileList[] = new File(getExternalFilesDir(null) + "/UserBackup").listFiles();
                // The UserBackup folder must exist, because listFiles returns null for a missing
                // directory and its length is read here.
                int count = fileList.length;
                String[] fileNames = new String[count];
                Long[] times = new Long[count];
                // Names and timestamps go into parallel arrays so the sort below can swap both
                // together.
                for (int n = 0; n < fileList.length; n++) {
                    fileNames[n] = fileList[n].getName();
                    times[n] = fileList[n].lastModified();
                }

                // Bubble sort, newest first; passes repeat until one makes no swap. With times [5,
                // 9, 7], the first pass gives [9, 5, 7] and then [9, 7, 5]. The second pass swaps
                // nothing and ends the loop.
                boolean fileMoved;
                do {
                    fileMoved = false;
                    for (int n = 0; n < count-1; n++) {
                        if(times[n]< times[n+1]){

                            String temp = fileNames[n];
                            fileNames[n] = fileNames[n+1];
                            fileNames[n+1] = temp;

                            Long time = times[n];
                            times[n] = times[n+1];
                            times[n+1] = time;

                            fileMoved = true;
                        }
                    }
                } while(fileMoved);

                // One slot longer than the file list: the localized new-file label takes slot 0,
                // and each sorted name shifts up by one.
                String fileNames2[]= new String[count+1];
                fileNames2[0] = getString(R.string.NewFile);
                for (int n=0; n< fileList.length; n++) {
                    fileNames2[n+1]=fileNames[n];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.NewOrExistingFile));
                builder.setItems(fileNames2, new BackupFileListener(SettingsBackupRestore.this, fileNames2));
                builder.create().show();
            }
        });

        TextView dataRestoreButton = new TextView(this);
        dataRestoreButton.setText(getString(R.string.Restore));
        dataRestoreButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        dataRestoreButton.setTextColor(getColor(R.color.TUColor));
        dataRestoreButton.setLayoutParams(layoutParams1);
        dataRestoreButton.setGravity(Gravity.CENTER);
        dataRestoreButton.setTextSize(18);
        dataRestoreButton.setBackgroundResource(outValue.resourceId);
        // Offers the device plus at most one cloud place. With both a Drive account and a Dropbox
        // token, Drive is offered here, while the settings-restore handler checks Dropbox first.
        // BackupTargetListener receives the options so it can map the tapped position back to its
        // label.
        dataRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select restore location
                String options[];
                if (googleCredential.getSelectedAccount() != null) {
                    options = new String[]{getString(R.string.Device), getString(R.string.Drive)};
                } else if (dropboxToken != null) {
                    options = new String[]{getString(R.string.Device), getString(R.string.Dropbox)};
                } else {
                    options = new String[]{getString(R.string.Device)};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectRestoreLocation));
                builder.setItems(options, new BackupTargetListener(SettingsBackupRestore.this, options));
                builder.create().show();
            }
        });

        TextView deleteButton = new TextView(this);
        deleteButton.setText(getString(R.string.DeleteText));
        deleteButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        deleteButton.setTextColor(getColor(R.color.UAColor));
        deleteButton.setLayoutParams(layoutParams1);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextSize(18);
        deleteButton.setBackgroundResource(outValue.resourceId);
        // Deletion is offered only for the two device folders, user backups and automatic backups.
        // BackupChoiceListener receives only the activity, not this array.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select folder path
                final String options[]={getString(R.string.DeviceUserBackup), getString(R.string.DeviceAutoBackup)};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectDeleteLocation));
                builder.setItems(options, new BackupChoiceListener(SettingsBackupRestore.this));
                builder.create().show();
            }
        });

        backupRestoreTextLayout.addView(dataBackupButton);
        backupRestoreTextLayout.addView(dataRestoreButton);
        backupRestoreTextLayout.addView(deleteButton);

        TextView settingsText = new TextView(this);
        settingsText.setText(getString(R.string.Settings));
        settingsText.setTextSize(18);
        if (darkMode == true) {
            settingsText.setTextColor(Color.rgb(230, 230, 230));
        }else {
            settingsText.setTextColor(Color.rgb(30, 30, 30));
        }
        settingsText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);

        LinearLayout settingsTextLayout = new LinearLayout(this);
        settingsTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        settingsTextLayout.setBackgroundResource(2131230812);
        settingsTextLayout.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*3);

        TextView settingsBackupButton = new TextView(this);
        settingsBackupButton.setText(getString(R.string.Backup));
        settingsBackupButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        settingsBackupButton.setTextColor(getColor(R.color.PColor));
        settingsBackupButton.setLayoutParams(layoutParams1);
        settingsBackupButton.setGravity(Gravity.CENTER);
        settingsBackupButton.setTextSize(18);
        settingsBackupButton.setBackgroundResource(outValue.resourceId);
        // The settings are always written to SettingsBackup/TAProSettingsUserBackup.txt on the
        // device first. exportSettings returns before any upload task starts, so the task finds
        // the file. Dropbox takes precedence over Drive, and with neither linked the user is told
        // the file stays on the device. The "hi" argument is never read by doInBackground.
        settingsBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFileHandler settingsAndSubjects = new SettingsFileHandler();
                String filePath = getExternalFilesDir(null) + "/SettingsBackup/TAProSettingsUserBackup.txt";
                settingsAndSubjects.exportSettings(SettingsBackupRestore.this, filePath, deviceType);

                if (dropboxToken !=null) {
                    new DropboxSettingsUpload().execute("hi", null, null);
                } else if (googleCredential.getSelectedAccount() != null) {
                    new DriveSettingsUpload().execute("hi", null, null);
                } else {
                    showAlert(getString(R.string.Alert),getString(R.string.SettingsFileSavedToDevice));
                }
            }
        });

        TextView settingsRestoreButton = new TextView(this);
        settingsRestoreButton.setText(getString(R.string.Restore));
        settingsRestoreButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        settingsRestoreButton.setTextColor(getColor(R.color.TUColor));
        settingsRestoreButton.setLayoutParams(layoutParams1);
        settingsRestoreButton.setGravity(Gravity.CENTER);
        settingsRestoreButton.setTextSize(18);
        settingsRestoreButton.setBackgroundResource(outValue.resourceId);
        // Here the Dropbox token is tested before the Drive account, so with both linked the
        // second option is the Dropbox folder. BackupRestoreFolderListener receives the labels to
        // resolve the tapped one.
        settingsRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // select the back up choice
                String options[];
                if (dropboxToken !=null) {
                    options = new String[]{getString(R.string.DeviceBackupFolder), getString(R.string.DropboxBackupFolder)};
                } else if (googleCredential.getSelectedAccount() !=null) {
                    options = new String[]{getString(R.string.DeviceBackupFolder), getString(R.string.DriveBackupFolder)};
                } else {
                    options = new String[]{getString(R.string.DeviceBackupFolder)};
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectSettingsRestoreLocation));
                builder.setItems(options, new BackupRestoreFolderListener(SettingsBackupRestore.this, options));
                builder.create().show();
            }
        });

        // A blank filler with the same weight keeps Backup and Restore at one third of the row
        // each, lined up with the three buttons of the data row above.
        TextView settingsDummyButton= new TextView(this);
        settingsDummyButton.setText("");
        settingsDummyButton.setLayoutParams(layoutParams1);
        settingsDummyButton.setGravity(Gravity.CENTER);
        settingsDummyButton.setTextSize(18);

        settingsTextLayout.addView(settingsBackupButton);
        settingsTextLayout.addView(settingsRestoreButton);
        settingsTextLayout.addView(settingsDummyButton);

        TextView studentPhotosText = new TextView(this);
        studentPhotosText.setText(getString(R.string.StudentPhotosDropbox));
        studentPhotosText.setTextSize(18);
        if (darkMode == true) {
            studentPhotosText.setTextColor(Color.rgb(230, 230, 230));
        }else {
            studentPhotosText.setTextColor(Color.rgb(30, 30, 30));
        }
        studentPhotosText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);

        LinearLayout studentPhotosLayout = new LinearLayout(this);
        studentPhotosLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentPhotosLayout.setBackgroundResource(2131230812);
        studentPhotosLayout.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*3);

        backupButton = new TextView(this);
        backupButton.setText(getString(R.string.Backup));
        backupButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        backupButton.setLayoutParams(layoutParams1);
        backupButton.setGravity(Gravity.CENTER);
        backupButton.setTextSize(18);
        backupButton.setBackgroundResource(outValue.resourceId);
        // Photo backup needs a cloud place: with neither a token nor a Drive account, only an
        // alert appears. The message names Dropbox when a token exists and Drive otherwise. The
        // confirm button hands over to BackupRestoreConfirmListener2 with this activity.
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && googleCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.BackupPhotosToDropbox));
                    if (dropboxToken != null) {
                        builder.setMessage(getString(R.string.StudentPhotosWillBeSavedToDropbox));
                    } else {
                        builder.setMessage(getString(R.string.StudentPhotosWillBeSavedToDrive));
                    }
                    builder.setPositiveButton(getString(R.string.BackupPhotos), new BackupRestoreConfirmListener2(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new SettingsBackupRestoreNoOpClickListener(SettingsBackupRestore.this));
                    builder.show();
                }
            }
        });

        restoreButton = new TextView(this);
        restoreButton.setText(getString(R.string.Restore));
        restoreButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        restoreButton.setLayoutParams(layoutParams1);
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setTextSize(18);
        restoreButton.setBackgroundResource(outValue.resourceId);
        // Same cloud precondition as photo backup. Confirming hands control to
        // BackupRestoreDialogListener2, and cancelling goes to a listener that also receives the
        // activity.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && googleCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    builder.setTitle(getString(R.string.RestorePhotos));
                    builder.setPositiveButton(getString(R.string.RestorePhotos), new BackupRestoreDialogListener2(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new BackupRestoreNoOpListener(SettingsBackupRestore.this));
                    builder.show();
                }
            }
        });

        TextView dummyButton= new TextView(this);
        dummyButton.setText("");
        dummyButton.setLayoutParams(layoutParams1);
        dummyButton.setGravity(Gravity.CENTER);
        dummyButton.setTextSize(18);

        studentPhotosLayout.addView(backupButton);
        studentPhotosLayout.addView(restoreButton);
        studentPhotosLayout.addView(dummyButton);

        TextView cloudOptionsText = new TextView(this);
        cloudOptionsText.setText(getString(R.string.CloudBackupOptions));
        cloudOptionsText.setTextSize(18);
        if (darkMode == true) {
            cloudOptionsText.setTextColor(Color.rgb(230, 230, 230));
        }else {
            cloudOptionsText.setTextColor(Color.rgb(30, 30, 30));
        }
        cloudOptionsText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);

        LinearLayout cloudSetupLayout = new LinearLayout(this);
        cloudSetupLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cloudSetupLayout.setLayoutParams(params);
        cloudSetupLayout.setBackgroundResource(2131230812);
        cloudSetupLayout.setGravity(Gravity.CENTER);

        cloudStatusText = new TextView(this);
        cloudStatusText.setTextSize(16);
        if (widthDp < 900) {
            // The status line takes a share of the pixel width: 70 % below 900 units (756 px on a
            // 1080 px phone) or 30 % on wide layouts, leaving room for the settings icon beside
            // it.
            cloudStatusText.setWidth(screenWidth * 7/10);
        } else {
            cloudStatusText.setWidth(screenWidth*3/10);
        }

        if (darkMode == true) {
            cloudStatusText.setTextColor(Color.rgb(210, 210, 210));
        }else {
            cloudStatusText.setTextColor(Color.rgb(60, 60, 60));
        }
        cloudStatusText.setPadding(paddingUnit*5, paddingUnit, paddingUnit, paddingUnit);

        cloudSettingsIcon = new ImageView(this);
        cloudSettingsIcon.setImageResource(R.drawable.vector_settings);
        if (darkMode == true) {
            cloudSettingsIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            cloudSettingsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        cloudSettingsIcon.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
        // Opens the cloud account screen with the same display extras but no year index. When the
        // user comes back, onResume re-reads the Dropbox token and onStart re-reads the Drive
        // account, so this screen reflects any change made there.
        cloudSettingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsBackupRestore.this, SettingsCloudAccount.class);
                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("market", marketName);
                i.putExtra("darkMode", darkMode);
                startActivity(i);
            }
        });

        cloudSetupLayout.addView(cloudStatusText);
        cloudSetupLayout.addView(cloudSettingsIcon);

        TextView useMultipleDevicesText = new TextView(this);
        useMultipleDevicesText.setText(getString(R.string.UseMultipleDevices));
        useMultipleDevicesText.setTextSize(18);
        if (darkMode == true) {
            useMultipleDevicesText.setTextColor(Color.rgb(230, 230, 230));
        }else {
            useMultipleDevicesText.setTextColor(Color.rgb(30, 30, 30));
        }
        useMultipleDevicesText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);

        LinearLayout multipleDevicesLayout = new LinearLayout(this);
        multipleDevicesLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView emptyText= new TextView(this);
        emptyText.setText("");
        emptyText.setTextSize(18);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setLayoutParams(layoutParams1);
        emptyText.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        syncToButton = new TextView(this);
        syncToButton.setText(getString(R.string.SyncTo));
        syncToButton.setTextSize(18);
        syncToButton.setGravity(Gravity.CENTER);
        syncToButton.setLayoutParams(layoutParams1);
        syncToButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        syncToButton.setBackgroundResource(outValue.resourceId);
        // Sync To needs a linked service. The confirmation text starts with the current year's
        // label, for example "Year 2" with the default names. Dropbox is named when a token
        // exists, otherwise Drive. CloudBackupDialogListener handles the confirmation.
        syncToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken==null && googleCredential.getSelectedAccountName()==null) {
                    showAlert(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    if (dropboxToken != null) {
                        builder.setTitle(getString(R.string.SyncToDropbox));
                        builder.setMessage(yearLabels[currentYearIndex]+ " " + getString(R.string.DataAndSettingsSavedToDropboxSync));
                    } else {
                        builder.setTitle(getString(R.string.SyncToDrive));
                        builder.setMessage(yearLabels[currentYearIndex]+ " " + getString(R.string.DataAndSettingsSavedToDriveSync));
                    }
                    builder.setPositiveButton(getString(R.string.Sync), new CloudBackupDialogListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new BackupRestoreCancelListener(SettingsBackupRestore.this));
                    builder.show();
                }
            }
        });

        syncFromButton = new TextView(this);
        syncFromButton.setText(getString(R.string.SyncFrom));
        syncFromButton.setTextSize(18);
        syncFromButton.setGravity(Gravity.CENTER);
        syncFromButton.setLayoutParams(layoutParams1);
        syncFromButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        syncFromButton.setBackgroundResource(outValue.resourceId);
        // Mirror of Sync To for pulling data down. As the message warns, confirming replaces the
        // current year's data and settings through BackupRestoreConfirmListener.
        syncFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dropboxToken==null && googleCredential.getSelectedAccountName()==null) {
                    showAlert(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                    if (dropboxToken != null) {
                        builder.setTitle(getString(R.string.SyncFromDropbox));
                        builder.setMessage(yearLabels[currentYearIndex]+ " " + getString(R.string.DataAndSettingsWillBeReplacedSync));
                    } else {
                        builder.setTitle(getString(R.string.SyncFromDrive));
                        builder.setMessage(yearLabels[currentYearIndex]+ " " + getString(R.string.DataAndSettingsWillBeReplacedSync));
                    }
                    builder.setPositiveButton("Sync", new BackupRestoreConfirmListener(SettingsBackupRestore.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new SettingsBackupRestoreClickListener(SettingsBackupRestore.this));
                    builder.show();
                }
            }
        });

        multipleDevicesLayout.addView(syncToButton);
        multipleDevicesLayout.addView(syncFromButton);

        // The cloud buttons get their colours here: backups use PColor and restores use TUColor,
        // as in the data and settings rows.
        backupButton.setTextColor(getResources().getColor(R.color.PColor));
        restoreButton.setTextColor(getResources().getColor(R.color.TUColor));
        syncToButton.setTextColor(getResources().getColor(R.color.PColor));
        syncFromButton.setTextColor(getResources().getColor(R.color.TUColor));

        // Sections stack top to bottom in this order: year data, settings, photos, cloud account,
        // then multi-device sync. The whole column scrolls as one.
        backupRestoreLayout.addView(currentYearText);
        backupRestoreLayout.addView(backupRestoreTextLayout);
        backupRestoreLayout.addView(settingsText);
        backupRestoreLayout.addView(settingsTextLayout);
        backupRestoreLayout.addView(studentPhotosText);
        backupRestoreLayout.addView(studentPhotosLayout);
        backupRestoreLayout.addView(cloudOptionsText);
        backupRestoreLayout.addView(cloudSetupLayout);
        backupRestoreLayout.addView(useMultipleDevicesText);
        backupRestoreLayout.addView(multipleDevicesLayout);
        scrollView.addView(backupRestoreLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the tips item; onPrepareOptionsMenu later tints its
        // icon.
        getMenuInflater().inflate(R.menu.menu_backup_restore, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LinearLayout.LayoutParams layoutParams;

        // Home closes the screen, and the tips item toggles a full-screen overlay.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.TipsOverlay:
                // The first show builds the overlay and lays it over the whole content with
                // addContentView. A later tap only hides it. The next show builds and adds a fresh
                // overlay rather than reusing the hidden one.
                if (tipsShowing == false) {
                    tipsShowing = true;
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

                    tipsOverlayLayout = new LinearLayout(this);
                    tipsOverlayLayout.setOrientation(LinearLayout.VERTICAL);
                    tipsOverlayLayout.setBackgroundColor(getColor(R.color.TipScreenColor));
                    // Tapping anywhere on the overlay goes to BackupRestoreDismissListener, which
                    // receives the activity.
                    tipsOverlayLayout.setOnClickListener(new BackupRestoreDismissListener(this));

                    // At scale 2.0 tipPadding is 20 px, so portrait text gets 120 px of top
                    // padding and 40 px at the sides.
                    int tipPadding = (int)(10*scale);

                    TextView backupRestoreTipsText = new TextView(this);
                    backupRestoreTipsText.setText(getString(R.string.BackupTips));
                    backupRestoreTipsText.setTextColor(Color.WHITE);
                    // Portrait keeps small side padding, while landscape pads a fifth of the width
                    // on each side (2400 px gives 480 px margins). Phones and small tablets use 15
                    // sp text and other devices 18 sp, in either orientation.
                    if (screenWidth < screenHeight) {
                        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                            backupRestoreTipsText.setTextSize(15);
                        } else {
                            backupRestoreTipsText.setTextSize(18);
                        }
                        backupRestoreTipsText.setPadding(tipPadding*2, tipPadding*6, tipPadding*2, tipPadding*2);
                    } else {
                        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                            backupRestoreTipsText.setTextSize(15);
                        } else {
                            backupRestoreTipsText.setTextSize(18);
                        }

                        backupRestoreTipsText.setPadding(screenWidth/5, tipPadding*2, screenWidth/5, tipPadding*2);
                    }

                    Button tutorialButton = new Button(this);
                    tutorialButton.setText(getString(R.string.YouTubeTutorial));
                    tutorialButton.setOnClickListener(new TutorialVideoListener(this));
                    tipsOverlayLayout.addView(backupRestoreTipsText);
                    tipsOverlayLayout.addView(tutorialButton);

                    addContentView(tipsOverlayLayout, layoutParams);

                } else {
                    tipsOverlayLayout.setVisibility(View.GONE);
                    tipsShowing = false;
                }
                break;
        }
        // Every item, handled or not, still goes to super so the default behaviour applies as
        // well.
        return super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The icon is tinted white or dark grey to match the
        // theme's title colour.
        MenuItem tipsOverlayItem = menu.findItem(R.id.TipsOverlay);

        if (darkMode == true) {
            tipsOverlayItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tipsOverlayItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it call the PermissionCallbacks methods. It also
        // re-runs the method annotated with request code 1003 once GET_ACCOUNTS is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        super.onResume();

        // a stored Dropbox token takes precedence over a linked Drive account
        dropboxToken = prefs.getString("dropboxToken",null);

        // With a token, a new client is built on every resume, and DropboxAccountInfo fills the
        // status line later from its worker thread. Otherwise the status shows the linked Drive
        // account or a pointer to cloud settings.
        if (dropboxToken != null) {

            DbxRequestConfig config = CloudRoot.dropboxConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
            new DropboxAccountInfo().execute("hi", null, null);
        } else if (googleCredential.getSelectedAccountName() != null) {
            cloudStatusText.setText(getString(R.string.LinkedToDrive) + "\n  " + googleCredential.getSelectedAccountName());
        } else {
            cloudStatusText.setText(getString(R.string.GoToCloudSettings));
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs before onResume, so the year labels and the Drive account name are already
        // set when onResume reads getSelectedAccountName().
        loadYearNames();
        currentYearText.setText(yearLabels[currentYearIndex]);
        // A missing stored name sets null on the credential, which the handlers read as "Drive not
        // linked". driveService is only rebuilt when a name exists; otherwise it keeps whatever
        // value it had.
        String userName = prefs.getString("driveAccountName", null);

        googleCredential.setSelectedAccountName(userName);
        if (googleCredential.getSelectedAccountName() != null) {
            driveService = CloudRoot.at(new Drive.Builder(httpTransport, jsonFactory, googleCredential))
                    .setApplicationName(getString(R.string.app_name)).build();
        }

    }

    @pub.devrel.easypermissions.AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = prefs.getString("driveAccountName", null);
            if (accountName != null) {
                googleCredential.setSelectedAccountName(accountName);
                driveService = CloudRoot.at(new Drive.Builder(httpTransport, jsonFactory, googleCredential))
                        .setApplicationName(getString(R.string.app_name)).build();
            } else {
                startActivityForResult(googleCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.AccessContactsDriveRationale), 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker result is handled here. Request code 1001, started by the Drive tasks on
        // a recoverable auth error, reaches only super.
        switch (requestCode) {
            case 1000:
                // Needs RESULT_OK plus extras. A cancelled picker leaves the stored account and
                // the service as they were.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        prefsEditor.putString("driveAccountName", accountName);
                        // commit writes synchronously, so the next onStart finds the new account
                        // name.
                        prefsEditor.commit();
                        googleCredential.setSelectedAccountName(accountName);
                        driveService = CloudRoot.at(new Drive.Builder(httpTransport, jsonFactory, googleCredential))
                                .setApplicationName(getString(R.string.app_name)).build();
                        cloudStatusText.setText(getString(R.string.LinkedToDrive) + "\n  " + googleCredential.getSelectedAccountName());
                        // After linking, the root folder is looked up or created in the background
                        // so later Drive tasks find it.
                        new DriveFolderSetup().execute("hi", null, null);
                    }
                }
                break;
        }
    }

    /**
     * Shows a modal message with one Dismiss button. The empty listener is enough, because
     * AlertDialog closes itself when a button is pressed.
     */
    public void showAlert(String titleString,String alertString) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(titleString);
        alertDialog.setMessage(alertString);
        alertDialog.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * target "Device" reads local folders, "Dropbox" lists Dropbox, and any other value falls
     * through to Drive. The folder-name field is set before the list task starts, because
     * doInBackground reads it on its worker thread.
     */
    public void showBackupTargetDialog(final String target) {
        final String options[] = {getString(R.string.UserBackup), getString(R.string.AutoBackup)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFolder));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Matching is by label text, not by position, so the two labels must differ for
                // exactly one branch to run.
                if (options[item].equals(getString(R.string.UserBackup))) {
                    if (target.equals("Device")) {
                        showRestoreFileDialog("UserBackup");
                    } else if (target.equals("Dropbox")) {
                        dropboxFolderName = "userBackup";
                        new DropboxUserBackupList().execute( "hi", null, null);
                    } else {
                        backupFolderName = "userBackup";
                        new DriveUserBackupList().execute("hi", null, null);
                    }
                }

                if (options[item].equals(getString(R.string.AutoBackup))) {
                    if (target.equals("Device")) {
                        showRestoreFileDialog("AutoBackup");
                    } else if (target.equals("Dropbox")) {
                        dropboxFolderName = "autoBackup";
                        new DropboxUserBackupList().execute( "hi", null, null);
                    } else {
                        backupFolderName = "autoBackup";
                        new DriveUserBackupList().execute("hi", null, null);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Stored names form a comma list whose first and last items are padding. For the English word
     * "Year", the default " ,Year 1,Year 2,Year 3, " splits into [" ", "Year 1", "Year 2", "Year
     * 3", " "], and items 1 to 3 become the labels. A stored value needs at least four
     * comma-separated items, or the indexing below throws.
     */
    public void loadYearNames() {
        // load the year names into an array
        String yearString = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ");
        String [] yearTempArray = yearString.split(",");
        yearLabels[0] = yearTempArray[1];
        yearLabels[1] = yearTempArray[2];
        yearLabels[2] = yearTempArray[3];
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x" resolves outside the
     * folder and yields false. The appended separator stops a sibling such as Photos2 from passing
     * a check for Photos. If canonicalisation fails, the file counts as outside and callers skip
     * it.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delegates the writing to PrefsWriter.createBackup. filename is appended under UserBackup
     * exactly as given, so the caller chooses the name.
     */
    public void saveUserBackup(String filename) {
        // export user backup
        new PrefsWriter().createBackup(this, getExternalFilesDir(null) + "/UserBackup/" + filename, deviceType);
    }

    /**
     * Lists a device folder, sorts it newest first and deletes the file the user taps. A missing
     * folder (null listing) and an empty folder both end in the same "no files" alert.
     */
    public void showDeleteFileDialog(String folderName) {

        File fileList[] = new File(getExternalFilesDir(null) + "/" + folderName).listFiles();
        if (fileList != null) {
            int count=fileList.length;

            if (count>0) {
                String[] fileNames = new String[count];
                Long[] times = new Long[count];
                for (int n = 0; n < fileList.length; n++) {
                    fileNames[n] = fileList[n].getName();
                    times[n] = fileList[n].lastModified();
                }

                boolean fileMoved;
                do {
                    fileMoved = false;
                    for (int n = 0; n < count-1; n++) {
                        if(times[n]< times[n+1]){

                            String temp = fileNames[n];
                            fileNames[n] = fileNames[n+1];
                            fileNames[n+1] = temp;

                            Long time = times[n];
                            times[n] = times[n+1];
                            times[n+1] = time;

                            // The File array is swapped together with names and times, so the
                            // tapped position in the dialog names the same file that delete acts
                            // on.
                            File tempFile = fileList[n];
                            fileList[n] = fileList[n+1];
                            fileList[n+1] = tempFile;

                            fileMoved = true;
                        }
                    }
                } while(fileMoved);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.SelectFileToDelete));
                builder.setItems(fileNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // fileList is captured by the anonymous listener, which Java allows
                        // because the variable is never reassigned in this method.
                        fileList[item].delete();
                    }
                });
                builder.create().show();

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        } else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    public void showRestoreFileDialog(String folderName) {

        File fileList[] = new File(getExternalFilesDir(null) + "/" + folderName).listFiles();

        if (fileList != null) {
            int count=fileList.length;

            // once more than 100 files have piled up, keep only the 80 newest
            if (count>100) {
                // Example of the pruning: with 105 files, the sort puts the newest first and the
                // loop below deletes positions 80 to 104, the 25 oldest. With exactly 100 files,
                // nothing is removed.
                String[] fileNames = new String[count];
                Long[] times = new Long[count];
                for (int n = 0; n < count; n++) {
                    fileNames[n] = fileList[n].getName();
                    times[n] = fileList[n].lastModified();
                }

                boolean fileMoved;
                do {
                    fileMoved = false;
                    for (int n = 0; n < count-1; n++) {
                        if(times[n]< times[n+1]){

                            String temp = fileNames[n];
                            fileNames[n] = fileNames[n+1];
                            fileNames[n+1] = temp;

                            Long longTemp = times[n];
                            times[n] = times[n+1];
                            times[n+1] = longTemp;

                            File tempFile = fileList[n];
                            fileList[n] = fileList[n+1];
                            fileList[n+1] = tempFile;

                            fileMoved = true;
                        }
                    }
                } while(fileMoved);

                for (int n = 80; n < count; n++) {
                    fileList[n].delete();
                }
            }

            // The folder is listed again because pruning may have removed files. fileList2 is
            // assigned only once, so the anonymous listener can capture it where the reassigned
            // fileList could not. Both refer to the same array, so the sort below also orders
            // fileList2.
            fileList = new File(getExternalFilesDir(null) + "/" + folderName).listFiles();
            File fileList2[] = fileList;
            count=fileList.length;

            if (count>0) {
                String[] fileNames = new String[count];
                Long[] times = new Long[count];
                for (int n = 0; n < fileList.length; n++) {
                    fileNames[n] = fileList[n].getName();
                    times[n] = fileList[n].lastModified();
                }

                boolean fileMoved;
                do {
                    fileMoved = false;
                    for (int n = 0; n < count-1; n++) {
                        if(times[n]< times[n+1]){

                            String temp = fileNames[n];
                            fileNames[n] = fileNames[n+1];
                            fileNames[n+1] = temp;

                            Long longTemp = times[n];
                            times[n] = times[n+1];
                            times[n+1] = longTemp;

                            File tempFile = fileList[n];
                            fileList[n] = fileList[n+1];
                            fileList[n+1] = tempFile;

                            fileMoved = true;
                        }
                    }
                } while(fileMoved);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(fileNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        PrefsWriter backupManager = new PrefsWriter();
                        // The tapped position indexes the sorted array. restoreBackup replaces the
                        // current year's data. The labels are then re-read from preferences so the
                        // heading shows whatever the restore left there.
                        backupManager.restoreBackup(SettingsBackupRestore.this, fileList2[item].getPath(), currentYearIndex, deviceType);

                        loadYearNames();
                        currentYearText.setText(yearLabels[currentYearIndex]);
                        showAlert(getString(R.string.Alert),getString(R.string.CurrentYearDataHasBeenReplaced));
                    }
                });
                builder.create().show();

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        } else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Makes sure a non-trashed "TeacherAidePro (v3)" folder exists in the Drive root, creating it
     * when a full paged search finds none. It shows no progress dialog and does nothing on
     * completion.
     */
    public class DriveFolderSetup extends AsyncTask<Object, Object, Object> {

        /**
         * Set during doInBackground by any match on any page. It starts false for each new task
         * instance.
         */
        public boolean folderFound = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {

            try {
                String pageToken = null;

                // Drive returns results page by page. The loop follows nextPageToken until it
                // comes back null, so a match on any page counts.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        // Only the fact that a folder matched is kept; the id is not stored.
                        file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }
            } catch (IOException e) {
                // A UserRecoverableAuthIOException carries an intent asking the user for consent,
                // which is started with request code 1001. Other IO errors end the task silently.
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

        }
    }

    /**
     * Copies photos from Dropbox /Photos into the device Photos folder when no matching local
     * entry exists. The local Photos folder must exist, because the length of its listing is read
     * directly.
     */
    public class DropboxPhotosDownload extends AsyncTask<Object, Object, Object> {

        /**
         * The field initialiser builds a light-styled dialog. In dark mode, onPreExecute replaces
         * it with a themed one, so the dialog shown is the same one dismissed in onPostExecute.
         */
        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.RestoringPhotosFromDropbox));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath = getExternalFilesDir(null) + "/Photos";
            File fileList[] = new File(filePath).listFiles();
            int count = fileList.length;

            long[] localSize = new long[count];
            String[] localName = new String[count];

            for (int n = 0; n < count; n++) {
                localName[n] = fileList[n].getName();
                localSize[n] = fileList[n].length();
            }

            // If the listing fails, the count stays 0, the arrays are empty and no download
            // happens.
            int dropboxCount = 0;
            try {
                dropboxCount = dropboxClient.files().listFolder("/Photos").getEntries().size();
            } catch (DbxException e) {
            }

            long[] dropboxSize = new long[dropboxCount];
            String[] dropboxName = new String[dropboxCount];
            try {
                // The folder is listed once for the count and again here for the entries
                // themselves.
                ListFolderResult result = dropboxClient.files().listFolder("/Photos");
                for (int n = 0; n < dropboxCount; n++) {
                    dropboxName[n] = result.getEntries().get(n).getName();
                    dropboxSize[n] = result.getEntries().get(n).getName().length();
                }
            } catch (DbxException e) {
            }

            String photosPath = getExternalFilesDir(null) + "/Photos/";
            for (int n = 0; n < dropboxCount; n++) {
                boolean fileExists = false;
                for (int j = 0; j < count; j++) {
                    // A remote entry counts as present when some local file has the same name and
                    // a length equal to the value stored in dropboxSize for that entry. Only
                    // entries without such a match are downloaded.
                    if (localName[j].equals(dropboxName[n]) && localSize[j] == dropboxSize[n]) {
                        fileExists = true;
                    }
                }
                if (fileExists == false) {
                    File outputFile = new File(photosPath, dropboxName[n]);
                    // Names come from the server, so each target path must stay inside Photos
                    // before anything is written. Entries that would land elsewhere are skipped.
                    if (!isInsideFolder(new File(photosPath), outputFile)) {
                        continue;
                    }
                    // try-with-resources closes each stream. A failure on one photo is swallowed
                    // so the remaining photos still download.
                    try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                        dropboxClient.files().download("/Photos/" + dropboxName[n]).download(outputStream);
                    } catch (DbxException | IOException e) {
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Reverse of the Dropbox download: each local photo without a matching remote entry is
     * uploaded to /Photos under its own name. WriteMode.OVERWRITE replaces any remote file already
     * at that path.
     */
    public class DropboxPhotosUpload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.UploadingPhotosToDropbox));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath = getExternalFilesDir(null) + "/Photos";
            File fileList[] = new File(filePath).listFiles();
            int count = fileList.length;

            long[] localSize = new long[count];
            String[] localName = new String[count];

            for (int n = 0; n < count; n++) {
                localName[n] = fileList[n].getName();
                localSize[n] = fileList[n].length();
            }

            int dropboxCount = 0;
            try {
                dropboxCount = dropboxClient.files().listFolder("/Photos").getEntries().size();
            } catch (DbxException e) {
            }

            long[] dropboxSize = new long[dropboxCount];
            String[] dropboxName = new String[dropboxCount];
            try {
                ListFolderResult result = dropboxClient.files().listFolder("/Photos");
                for (int n = 0; n < dropboxCount; n++) {
                    dropboxName[n] = result.getEntries().get(n).getName();
                    dropboxSize[n] = result.getEntries().get(n).getName().length();
                }
            } catch (DbxException e) {
            }

            String photosPath = getExternalFilesDir(null) + "/Photos/";
            // The outer loop runs over local files and the inner loop over remote entries, the
            // opposite nesting of the download task.
            for (int n = 0; n < count; n++) {
                boolean fileExists = false;
                for (int j = 0; j < dropboxCount; j++) {
                    if (localName[n].equals(dropboxName[j]) && localSize[n] == dropboxSize[j]) {
                        fileExists = true;
                    }
                }
                if (fileExists == false) {
                    File inputFile = new File(photosPath, localName[n]);
                    try (InputStream in = new FileInputStream(inputFile)) {
                        dropboxClient.files().uploadBuilder("/Photos/" + localName[n])
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(in);
                    } catch (DbxException | IOException e) {
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Walks from the root folder to its Photos subfolder, creating either when missing, then
     * downloads every Drive file whose name and size have no local match. If several folders share
     * a name, the last id seen is kept.
     */
    public class DrivePhotosDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean folderFound = false;
        public boolean fileFound = false;
        /**
         * The folder ids start empty and are filled in doInBackground. They are used only inside
         * this task instance.
         */
        public String folderID = "";
        public String subfolderID = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.RestoringPhotosFromDrive));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String name;
            int count;
            Long size;
            long[] localSize;
            String[] localName;

            String filePath = getExternalFilesDir(null) + "/Photos";
            File fileList[] = new File(filePath).listFiles();
            count=fileList.length;

            localSize = new long[count];
            localName = new String[count];

            for (int n = 0; n < count; n++) {
                localName[n] = fileList[n].getName();
                localSize[n] = fileList[n].length();
            }

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // pageToken is reset so the next search starts from its first page.
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Photos' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    // Lists the Photos children with their size, paging through all results. Each
                    // file is checked and downloaded inside the page loop.
                    FileList result = driveService.files().list()
                            .setQ("'" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        name = file.getName();
                        size = file.getSize();
                        boolean fileExists = false;
                        for (int j=0; j<count; j++) {
                            // Drive gives the size as a Long; comparing it with a long
                            // auto-unboxes it.
                            if (localName[j].equals(name) && localSize[j] == size) {
                                fileExists = true;
                            }
                        }
                        if (fileExists == false) {
                            java.io.File photosDir = new File(getExternalFilesDir(null), "Photos");
                            java.io.File outputFile = new File(photosDir, name);
                            // As in the Dropbox task, a server-supplied name must resolve inside
                            // Photos, or the file is skipped.
                            if (!isInsideFolder(photosDir, outputFile)) {
                                continue;
                            }
                            OutputStream outputStream = new FileOutputStream(outputFile);
                            driveService.files().get(file.getId())
                                    .executeMediaAndDownloadTo(outputStream);
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);


            } catch (IOException e) {
                // Any IO error stops the remaining pages and downloads. An auth error also starts
                // the consent screen.
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Uploads local photos into the Drive Photos subfolder. A Drive copy whose size differs is
     * replaced, and one whose size matches is left alone.
     */
    public class DrivePhotosUpload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean folderFound = false;
        public boolean fileFound = false;
        public String folderID = "";
        public String subfolderID = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.UploadingPhotosToDrive));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();

        }

        @Override
        public Object doInBackground(Object... params) {

            Long fileSize;
            int count;
            long[] size;
            String[] name;

            String filePath = getExternalFilesDir(null) + "/Photos";
            File fileList[] = new File(filePath).listFiles();
            count=fileList.length;

            size = new long[count];
            name = new String[count];

            for (int n = 0; n < count; n++) {
                name[n] = fileList[n].getName();
                size[n] = fileList[n].length();
            }

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Photos' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                for (int j=0; j<count; j++) {
                    boolean fileDriveExists = false;
                    boolean driveFileSizeOK = false;
                    // The ".nomedia" marker file is never uploaded.
                    if (!name[j].equals(".nomedia")) {
                        String fileID = "";
                        pageToken = null;
                        do {
                            // Backslashes are escaped before quotes; in the other order, the
                            // backslash added before a quote would itself be doubled. For
                            // O'Neil.jpg the query name becomes O\'Neil.jpg, and for a\b'c it
                            // becomes a\\b\'c.
                            FileList result = driveService.files().list()
                                    .setQ("name='" + name[j].replace("\\", "\\\\").replace("'", "\\'") + "' and '" + subfolderID + "' in parents")
                                    .setSpaces("drive")
                                    .setFields("nextPageToken, files(id, name, size)")
                                    .setPageToken(pageToken)
                                    .execute();
                            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                                fileID = file.getId();
                                fileSize = file.getSize();

                                // Any same-named file with an equal size marks the photo as
                                // already uploaded.
                                if (fileSize == size[j]) {
                                    driveFileSizeOK = true;
                                }
                                fileDriveExists = true;
                            }
                            pageToken = result.getNextPageToken();
                        } while (pageToken != null);

                        // There are three outcomes. Found with a different size: delete the last
                        // id found and upload anew. Not found: upload. Found with a matching size:
                        // do nothing. Replacing by delete plus create gives the photo a new Drive
                        // id.
                        if (fileDriveExists == true && driveFileSizeOK == false) {
                            driveService.files().delete(fileID).execute();

                            java.io.File filePath2 = new File(getExternalFilesDir(null) + "/Photos/" + name[j]);
                            // Every photo is sent with the image/jpeg type whatever its extension.
                            FileContent mediaContent = new FileContent("image/jpeg",filePath2);

                            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                            fileMetadata.setName(name[j]);
                            fileMetadata.setParents(Collections.singletonList(subfolderID));
                            driveService.files().create(fileMetadata, mediaContent)
                                    .setFields("id")
                                    .execute();

                        } else if (fileDriveExists == false && driveFileSizeOK == false) {
                            java.io.File filePath2 = new File(getExternalFilesDir(null) + "/Photos/" + name[j]);
                            FileContent mediaContent = new FileContent("image/jpeg",filePath2);

                            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                            fileMetadata.setName(name[j]);
                            fileMetadata.setParents(Collections.singletonList(subfolderID));
                            driveService.files().create(fileMetadata, mediaContent)
                                    .setFields("id")
                                    .execute();
                        }
                    }
                }

            } catch (IOException e) {
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the sync pair from Dropbox /Sync into two temporary files, then applies them only
     * when both downloads succeeded.
     */
    public class DropboxSyncDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        /**
         * Both flags start true and a failed download clears one. onPostExecute needs both still
         * true.
         */
        public boolean dataFileOk = true;
        public boolean settingsFileOk = true;

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.SyncingDataFromDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath;

            filePath = getExternalFilesDir(null) + "/SettingsFromDropboxSync.txt";
            File outputFile = new File(filePath);

            try {
                // FileOutputStream creates the file before the download starts, so a file can
                // exist after a failed download. exists() alone therefore does not prove success,
                // and the flags record it.
                OutputStream outputStream = new FileOutputStream(outputFile);
                dropboxClient.files().download("/Sync/Settings.txt").download(outputStream);

            } catch (DbxException | IOException e) {
                settingsFileOk = false;
            }

            filePath = getExternalFilesDir(null) + "/DataFromDropboxSync.txt";
            outputFile = new File(filePath);

            try {
                OutputStream outputStream = new FileOutputStream(outputFile);
                dropboxClient.files().download( "/Sync/SyncToDropbox.txt").download(outputStream);

            } catch (DbxException | IOException e) {
                dataFileOk = false;
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            String filePath1 = getExternalFilesDir(null) + "/DataFromDropboxSync.txt";
            File tempDataFile = new File(filePath1);

            String filePath = getExternalFilesDir(null) + "/SettingsFromDropboxSync.txt";
            File tempSettingsFile = new File(filePath);

            // Settings are imported first, then the current year's data is restored, the labels
            // are reloaded and both temporary files are deleted. If either file is absent or
            // either download failed, nothing is applied.
            if (tempDataFile.exists() && tempSettingsFile.exists() && dataFileOk == true && settingsFileOk == true) {
                SettingsFileHandler settingsAndSubjects = new SettingsFileHandler();
                settingsAndSubjects.importSettings(filePath, SettingsBackupRestore.this);

                PrefsWriter backupManager = new PrefsWriter();
                backupManager.restoreBackup(SettingsBackupRestore.this, filePath1, currentYearIndex, deviceType);

                loadYearNames();
                currentYearText.setText(yearLabels[currentYearIndex]);

                tempDataFile.delete();
                tempSettingsFile.delete();

                showAlert(getString(R.string.Alert), yearLabels[currentYearIndex] + " " + getString(R.string.DataAndSettingsUpdatedFromDropbox));

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Finds or creates root and then Sync on Drive, and downloads SyncToDrive.txt and
     * Settings.txt, each only if found, into CloudBackup. The CloudBackup folder must already
     * exist on the device.
     */
    public class DriveSyncDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        /**
         * Set when the data file and the settings file are found on Drive.
         */
        public boolean dataFileFound = false;
        public boolean settingsFileFound = false;

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.SyncingDataFromDrive));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String folderID = "";
            String subfolderID = "";
            boolean folderFound = false;
            boolean fileFound = false;

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Sync' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("Sync");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                String filePath = getExternalFilesDir(null) + "/CloudBackup/";
                java.io.File outputFile = new File(filePath + "DataFromDriveSync.txt");

                String fileID2 = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileID2 = file.getId();
                        dataFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // Each download runs only when a matching file was found. Otherwise no temporary
                // file is written, and onPostExecute reports that no sync files are present.
                if (dataFileFound) {
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    driveService.files().get(fileID2)
                            .executeMediaAndDownloadTo(outputStream);
                }

                outputFile = new File(filePath + "SettingsFromDriveSync.txt");

                String settingsFileID = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Settings.txt' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFileID = file.getId();
                        settingsFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (settingsFileFound) {
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    driveService.files().get(settingsFileID)
                            .executeMediaAndDownloadTo(outputStream);
                }

            } catch (IOException e) {
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            String filePath = getExternalFilesDir(null) + "/CloudBackup/DataFromDriveSync.txt";
            File tempDataFile = new File(filePath);

            String filePath2 = getExternalFilesDir(null) + "/CloudBackup/SettingsFromDriveSync.txt";
            File tempSettingsFile = new File(filePath2);

            // Here success is judged by file existence alone, and the data is restored before the
            // settings are imported, the reverse of the Dropbox order.
            if (tempDataFile.exists() && tempSettingsFile.exists()) {

                PrefsWriter backupManager = new PrefsWriter();
                backupManager.restoreBackup(SettingsBackupRestore.this, filePath, currentYearIndex, deviceType);
                loadYearNames();
                currentYearText.setText(yearLabels[currentYearIndex]);

                SettingsFileHandler settingsAndSubjects = new SettingsFileHandler();
                settingsAndSubjects.importSettings(filePath2, SettingsBackupRestore.this);

                tempDataFile.delete();
                tempSettingsFile.delete();

                showAlert(getString(R.string.Alert), yearLabels[currentYearIndex] + " " + getString(R.string.DataAndSettingsUpdatedFromDrive));

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }

            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Uploads two files prepared in CloudBackup to the fixed Dropbox paths /Sync/SyncToDropbox.txt
     * and /Sync/Settings.txt, overwriting both. The two local files must be written before
     * execute.
     */
    public class DropboxSyncUpload extends AsyncTask<Object, Object, Object> {

        public File tempFile;
        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.SyncingDataToDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath;
            filePath = getExternalFilesDir(null) + "/CloudBackup/";
            File dataFile = new File(filePath + "BackupDataForCloudSync.txt");

            // Each upload has its own try block, so a failed data upload does not stop the
            // settings upload.
            try (InputStream in = new FileInputStream(dataFile)) {

                dropboxClient.files().uploadBuilder("/Sync/SyncToDropbox.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {

            }

            File settingsFile = new File(filePath + "BackupSettingsForCloudSync.txt");

            try (InputStream in2 = new FileInputStream(settingsFile)) {

                dropboxClient.files().uploadBuilder("/Sync/Settings.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in2);
            } catch (DbxException | IOException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            showAlert(getString(R.string.Alert),yearLabels[currentYearIndex] + " " + getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));

            String filePath;
            filePath = getExternalFilesDir(null) + "/CloudBackup/";
            tempFile = new File(filePath + "BackupDataForCloudSync.txt");
            // Both local temporary files are deleted afterwards, so every sync must write them
            // again.
            tempFile.delete();

            tempFile = new File(filePath + "BackupSettingsForCloudSync.txt");
            tempFile.delete();

            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Stores the same pair on Drive under root, then Sync, as SyncToDrive.txt and Settings.txt. An
     * existing copy is deleted and a new one created.
     */
    public class DriveSyncUpload extends AsyncTask<Object, Object, Object> {

        public File tempFile;
        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.SyncingDataToDrive));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            boolean folderFound = false;
            boolean fileFound = false;
            String folderID = "";
            String subfolderID = "";

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Sync' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("Sync");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                String filePath = getExternalFilesDir(null) + "/CloudBackup/";
                java.io.File filePath2 = new File(filePath + "BackupDataForCloudSync.txt");

                String fileID = "";
                // The flag is reused from the Sync folder search, so it is reset first. Without
                // the reset, a found folder would leave it true and the code would try to delete
                // an empty file id.
                fileFound = false;
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The upload reads BackupDataForCloudSync.txt from CloudBackup, which must exist
                // when the task runs.
                FileContent mediaContent2 = new FileContent("text/plain",filePath2);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("SyncToDrive.txt");
                fileMetadata.setParents(Collections.singletonList(subfolderID));

                if (fileFound == true) {
                    driveService.files().delete(fileID).execute();
                    driveService.files().create(fileMetadata, mediaContent2)
                            .setFields("id")
                            .execute();

                } else {
                    driveService.files().create(fileMetadata, mediaContent2)
                            .setFields("id")
                            .execute();
                }

                java.io.File filePath3 = new File(filePath + "BackupSettingsForCloudSync.txt");

                String settingsFileID = "";
                // Reset again before the settings lookup, for the same reason.
                fileFound = false;
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Settings.txt' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFileID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                FileContent mediaContent3 = new FileContent("text/plain",filePath3);
                com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                fileMetadata2.setName("Settings.txt");
                fileMetadata2.setParents(Collections.singletonList(subfolderID));

                if (fileFound == true) {
                    driveService.files().delete(settingsFileID).execute();
                    driveService.files().create(fileMetadata2, mediaContent3)
                            .setFields("id")
                            .execute();

                } else {
                    driveService.files().create(fileMetadata2, mediaContent3)
                            .setFields("id")
                            .execute();
                }

            } catch (IOException e) {
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            showAlert(getString(R.string.Alert),yearLabels[currentYearIndex] + " " + getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));

            String filePath;
            filePath = getExternalFilesDir(null) + "/CloudBackup/";
            // As in the Dropbox task, both local temporary files are deleted once the task ends.
            tempFile = new File(filePath + "BackupDataForCloudSync.txt");
            tempFile.delete();

            tempFile = new File(filePath + "BackupSettingsForCloudSync.txt");
            tempFile.delete();

            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Downloads the Drive file whose id is in driveBackupFileId into DriveBackupFile.txt, then
     * restores the current year from it. driveBackupFileId must be set before execute.
     */
    public class DriveUserBackupDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.LoadingBackupFromDrive));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            OutputStream outputStream = null;
            java.io.File outputFile = new File(getExternalFilesDir(null), "DriveBackupFile.txt");

            try {
                outputStream = new FileOutputStream(outputFile);
                driveService.files().get(driveBackupFileId)
                        .executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            // The dialog is dismissed before the restore, which then runs on the UI thread.
            if (progDialog != null) {
                progDialog.dismiss();
            }

            String filePath = getExternalFilesDir(null) + "/DriveBackupFile.txt";
            PrefsWriter backupManager = new PrefsWriter();
            backupManager.restoreBackup(SettingsBackupRestore.this, filePath, currentYearIndex, deviceType);
            loadYearNames();
            currentYearText.setText(yearLabels[currentYearIndex]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDrive));
        }
    }

    /**
     * Uses the same driveBackupFileId field, but saves to DriveSettingsBackupFile.txt and imports
     * the file as settings.
     */
    public class DriveSettingsDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.DownloadingSettingsFromDrive));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            OutputStream outputStream = null;
            // The child path starts with "/". File(parent, child) still places it under the
            // parent, so it is the same file onPostExecute builds.
            java.io.File outputFile = new File(getExternalFilesDir(null), "/DriveSettingsBackupFile.txt");

            try {
                outputStream = new FileOutputStream(outputFile);
                driveService.files().get(driveBackupFileId)
                        .executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            String filePath = getExternalFilesDir(null) + "/DriveSettingsBackupFile.txt";
            File tempFile = new File(filePath);

            // File existence alone decides between the import and the "no settings files" alert.
            if (tempFile.exists()) {
                SettingsFileHandler settingsAndSubjects = new SettingsFileHandler();
                settingsAndSubjects.importSettings(filePath, SettingsBackupRestore.this);
                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdated));

            } else {
                showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable));
            }

        }
    }

    /**
     * Downloads the Dropbox entry at dropboxFilePaths[selectedDropboxIndex] into
     * SettingsFromDropbox.txt and imports it as settings.
     */
    public class DropboxSettingsDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            String filePath;

            filePath = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
            File outputFile = new File(filePath);
            // The old copy is deleted on the UI thread before the background work starts, so a
            // file left by an earlier run is not mistaken for this download.
            if (outputFile.exists() == true) {
                outputFile.delete();
            }

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath;

            filePath = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
            File outputFile = new File(filePath);

            try {
                OutputStream outputStream = new FileOutputStream(outputFile);
                // selectedDropboxIndex must point inside the list most recently filled by a
                // Dropbox list task, whose paths are the lower-cased ones it stored.
                dropboxClient.files().download(dropboxFilePaths[selectedDropboxIndex]).download(outputStream);

            } catch (DbxException | IOException e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            String filePath = getExternalFilesDir(null) + "/SettingsFromDropbox.txt";
            File tempFile = new File(filePath);

            if (tempFile.exists()) {

                SettingsFileHandler settingsAndSubjects = new SettingsFileHandler();
                settingsAndSubjects.importSettings(filePath, SettingsBackupRestore.this);

                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdatedFromDropbox));

            } else {
                showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable));
            }

            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Lists Dropbox /Settings into the shared name and path arrays and shows the names in a
     * picker. The arrays stay filled after the task, so a tapped position can be mapped to its
     * path later.
     */
    public class DropboxSettingsList extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            // The count is zeroed before listing, so a failure leaves an empty result and
            // onPostExecute shows "no files".
            dropboxFileCount = 0;
            try {
                ListFolderResult result = dropboxClient.files().listFolder("/Settings");
                dropboxFileCount = result.getEntries().size();
                for (int n = 0; n < dropboxFileCount; n++) {
                    dropboxFileNames[n] = result.getEntries().get(n).getName();
                    dropboxFilePaths[n] = result.getEntries().get(n).getPathLower();
                }
            } catch (DbxException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            if (progDialog != null) {
                progDialog.dismiss();
            }

            if (dropboxFileCount > 0) {
                // Copies only the filled prefix of the shared fixed-capacity arrays into an array
                // of exact size for the dialog.
                String [] fileNames = new String[dropboxFileCount];
                for (int n=0; n<dropboxFileCount; n++) {
                    fileNames[n] = dropboxFileNames[n];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(fileNames, new RestoreChoiceListener(SettingsBackupRestore.this));
                builder.create().show();

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }

    /**
     * Finds or creates root, then SettingsBackup, on Drive, and lists its children into
     * driveFileNames and driveFileIds for a picker.
     */
    public class DriveSettingsList extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.DownloadingDriveSettingsFilesList));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String folderID = "";
            String subfolderID = "";
            boolean folderFound = false;
            boolean fileFound = false;

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // The count restarts at 0 and increases once per file, so names and ids stay
                // aligned by index.
                driveFileCount = 0;
                FileList fileList = driveService.files().list().setSpaces("drive")
                        .setQ("'" + subfolderID + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {

                    driveFileNames[driveFileCount] = file.getName();
                    driveFileIds[driveFileCount] = file.getId();
                    driveFileCount++;
                }

            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            if (progDialog != null) {
                progDialog.dismiss();
            }

            // The dialog has exactly driveFileCount items. With a count of 0, it shows only its
            // title.
            String fileNames[] = new String[driveFileCount];
            for (int n=0; n<driveFileCount; n++) {
                fileNames[n] = driveFileNames[n];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
            builder.setTitle(getString(R.string.SelectFileToRestore));
            builder.setItems(fileNames, new BackupRestoreRunListener(SettingsBackupRestore.this));
            builder.create().show();
        }
    }

    /**
     * Uploads the settings file exported by the settings-backup click handler to
     * /Settings/TAProSettingsUserBackup.txt, overwriting any earlier copy.
     */
    public class DropboxSettingsUpload extends AsyncTask<Object, Object, Object> {

        public File tempFile;
        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.SavingToDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath;
            filePath = getExternalFilesDir(null) + "/SettingsBackup/";
            tempFile = new File(filePath, "TAProSettingsUserBackup.txt");

            try (InputStream in = new FileInputStream(tempFile)) {

                dropboxClient.files().uploadBuilder("/Settings/TAProSettingsUserBackup.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Uploads UserBackup/<userBackupFileName> to the same path on Dropbox, overwriting. The name
     * must be set and the file written before execute.
     */
    public class DropboxUserBackupUpload extends AsyncTask<Object, Object, Object> {

        public File tempFile;
        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.SavingToDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String filePath;
            filePath = getExternalFilesDir(null) + "/UserBackup/";
            tempFile = new File(filePath, userBackupFileName);

            try (InputStream in = new FileInputStream(tempFile)) {
                dropboxClient.files().uploadBuilder("/UserBackup/" + userBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            // When sharing was requested, the file is offered through a content URI from the
            // FileProvider whose authority is the package name plus ".provider".
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. Otherwise the user
            // gets a saved alert.
            if (shareBackupFile == true) {
                File filePath = new File(getExternalFilesDir(null) + "/UserBackup/" + userBackupFileName);
                Uri path = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", filePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);

            } else {
                showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            }
            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Downloads the chosen Dropbox entry into CloudBackup/DropboxBackupDownload.txt and restores
     * the current year from it.
     */
    public class DropboxUserBackupDownload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.ImportingFileFromDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            // The CloudBackup folder must exist, because FileOutputStream does not create missing
            // parent folders.
            File outputFile = new File(getExternalFilesDir(null), "/CloudBackup/DropboxBackupDownload.txt");

            try (OutputStream outputStream = new FileOutputStream(outputFile)) {

                dropboxClient.files().download(dropboxFilePaths[selectedDropboxIndex]).download(outputStream);

            } catch (DbxException | IOException e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            String filePath = getExternalFilesDir(null) + "/CloudBackup/DropboxBackupDownload.txt";
            PrefsWriter backupManager = new PrefsWriter();
            // Replaces the current year's data from the downloaded file, then re-reads the labels
            // from preferences for the heading.
            backupManager.restoreBackup(SettingsBackupRestore.this, filePath, currentYearIndex, deviceType);
            loadYearNames();
            currentYearText.setText(yearLabels[currentYearIndex]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDropbox));

            if (progDialog != null) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Finds or creates root and then either UserBackup or AutoBackup on Drive, lists that folder
     * into the shared Drive arrays, and shows the names for restoring.
     */
    public class DriveUserBackupList extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean folderFound = false;
        public boolean fileFound = false;
        public String folderID = "";
        public String subfolderID = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            // "autoBackup" selects AutoBackup; any other value, including the initial empty
            // string, selects UserBackup.
            boolean autoBackup = (backupFolderName.equals("autoBackup"));

            try {

                String folderName;
                if (autoBackup==true) {
                    folderName ="AutoBackup";
                } else {
                    folderName ="UserBackup";
                }

                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name = '" + folderName + "' and '" + folderID + "' in parents and mimeType = 'application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    // The created subfolder takes the same name that was searched for, so the next
                    // run finds it.
                    fileMetadata.setName(folderName);
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // The count restarts at 0 so names and ids of an earlier listing are overwritten
                // from index 0.
                driveFileCount = 0;
                FileList fileList = driveService.files().list().setSpaces("drive")
                        .setQ("'" + subfolderID + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {

                    driveFileNames[driveFileCount] = file.getName();
                    driveFileIds[driveFileCount] = file.getId();
                    driveFileCount++;
                }

            } catch (IOException e) {
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            if (progDialog != null) {
                progDialog.dismiss();
            }

            // Dialog positions match the indexes of driveFileNames and driveFileIds.
            // BackupRestoreDialogListener receives the activity.
            if (driveFileCount > 0) {
                String [] fileNames = new String[driveFileCount];
                for (int n=0; n<driveFileCount; n++) {
                    fileNames[n] = driveFileNames[n];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(fileNames, new BackupRestoreDialogListener(SettingsBackupRestore.this));
                builder.create().show();

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }

        }
    }

    /**
     * Lists the Dropbox user or automatic backup folder into the shared name and path arrays and
     * shows the names for restoring.
     */
    public class DropboxUserBackupList extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));

            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            dropboxFileCount = 0;
            try {
                ListFolderResult result;
                // "userBackup" lists /UserBackup, and any other value lists /AutoBackup.
                if (dropboxFolderName.equals("userBackup")) {
                    result = dropboxClient.files().listFolder("/UserBackup");
                } else {
                    result = dropboxClient.files().listFolder("/AutoBackup");
                }
                dropboxFileCount = result.getEntries().size();
                for (int n = 0; n < dropboxFileCount; n++) {
                    dropboxFileNames[n] = result.getEntries().get(n).getName();
                    dropboxFilePaths[n] = result.getEntries().get(n).getPathLower();
                }
            } catch (DbxException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {

            if (progDialog != null) {
                progDialog.dismiss();
            }

            // An empty or failed listing shows the "no files" alert instead of an empty picker.
            if (dropboxFileCount > 0) {
                String [] fileNames = new String[dropboxFileCount];
                for (int n=0; n<dropboxFileCount; n++) {
                    fileNames[n] = dropboxFileNames[n];
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackupRestore.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                builder.setItems(fileNames, new BackupRestoreSelectListener(SettingsBackupRestore.this));
                builder.create().show();

            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }
    }

    /**
     * Uploads the exported settings file to Drive under root, then SettingsBackup, as
     * TAProSettingsUserBackup.txt. An existing copy is deleted and replaced.
     */
    public class DriveSettingsUpload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean folderFound = false;
        public boolean fileFound = false;
        public String folderID = "";
        public String subfolderID = "";

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.SavingToDrive));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();

        }

        @Override
        public Object doInBackground(Object... params) {

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                boolean settingsFileExists = false;
                String fileID = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TAProSettingsUserBackup.txt' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileID = file.getId();
                        settingsFileExists = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // java.io.File collapses the doubled separator, so this is the same file the
                // settings-backup click handler wrote.
                java.io.File settingsFile = new File(getExternalFilesDir(null) + "//SettingsBackup/TAProSettingsUserBackup.txt");
                FileContent mediaContent = new FileContent("text/plain", settingsFile);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("TAProSettingsUserBackup.txt");
                fileMetadata.setParents(Collections.singletonList(subfolderID));

                // Replacing by delete plus create gives the file a new Drive id on each backup.
                if (settingsFileExists == true) {
                    driveService.files().delete(fileID).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }

            } catch (IOException e) {
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDrive));
        }
    }

    /**
     * Uploads UserBackup/<userBackupFileName> to Drive under root, then UserBackup, replacing a
     * same-named copy. The user may then share it.
     */
    public class DriveUserBackupUpload extends AsyncTask<Object, Object, Object> {

        public ProgressDialog progDialog = new ProgressDialog(SettingsBackupRestore.this);
        public boolean folderFound = false;
        public boolean fileFound = false;
        public String folderID = "";
        public String subfolderID = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode == true) {
                progDialog = new ProgressDialog(SettingsBackupRestore.this, R.style.MyProgressDialogTheme);
                progDialog.getWindow().setGravity(Gravity.CENTER);
                progDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progDialog.setMessage(getString(R.string.SavingToDrive));
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String backupPath = "/UserBackup/" + userBackupFileName;

            try {
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderID = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    folderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='UserBackup' and '" + folderID + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        subfolderID = file.getId();
                        fileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!fileFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderID));
                    fileMetadata.setName("UserBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    subfolderID = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }

                // the file name is typed by the user, so quotes are escaped for the Drive query
                String queryName = userBackupFileName.replace("\\", "\\\\").replace("'", "\\'");
                boolean fileDriveExists = false;
                String fileID = "";
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + queryName + "' and '" + subfolderID + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileID = file.getId();
                        fileDriveExists = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // backupPath already starts with "/", so the joined path has a doubled separator,
                // which File collapses to the same UserBackup file.
                java.io.File backupFile = new File(getExternalFilesDir(null) + "/" + backupPath);
                FileContent mediaContent = new FileContent("text/plain", backupFile);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(userBackupFileName);
                fileMetadata.setParents(Collections.singletonList(subfolderID));

                // Delete plus create, as in the settings upload, so a same-named backup is
                // replaced by a new Drive file.
                if (fileDriveExists == true) {
                    driveService.files().delete(fileID).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
            } catch (IOException e) {
                e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException)e).getIntent(), 1001);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            // Sharing works as in the Dropbox upload: a FileProvider content URI with read
            // permission granted to the receiving app.
            if (shareBackupFile == true) {
                File filePath = new File(getExternalFilesDir(null) + "/UserBackup/" + userBackupFileName);
                Uri path = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", filePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);

            } else {
                showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDrive));
            }
        }
    }

    /**
     * Loads the linked Dropbox account to show its email in the status line, and for the "Google"
     * market links the Purchases user to that account.
     */
    public class DropboxAccountInfo extends AsyncTask<Object, Object, Object> {

        /**
         * Stays false unless every step in doInBackground succeeded.
         */
        public boolean accountLoaded;
        public String accountEmail = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {
            try {
                // Two separate account requests are made. If either fails, the catch runs and
                // accountLoaded stays false.
                String accountID = dropboxClient.users().getCurrentAccount().getAccountId();
                accountEmail = dropboxClient.users().getCurrentAccount().getEmail();

                if (marketName.equals("Google")) {
                    // identify is called only when the current Purchases user id differs from the
                    // Dropbox account id, so repeated resumes do not re-identify the same user.
                    if (!Purchases.getSharedInstance().getAppUserID().equals(accountID)) {
                        Purchases.getSharedInstance().identify(accountID);
                    }
                }
                accountLoaded = true;
            } catch (DbxException e) {
                accountEmail = getString(R.string.NoAccountSelected);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object resultInt) {
            // Runs on the UI thread. It shows the account email when loading succeeded, or a
            // not-working message otherwise.
            if (accountLoaded == true) {
                cloudStatusText.setText(getString(R.string.LinkedToDropbox) + "\n  " + accountEmail);
            } else {
                cloudStatusText.setText(getString(R.string.DropboxNotWorking));
            }
        }
    }

}
