package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners.RateAppListener;
import app.ui.listeners.ReviewPromptDoneListener;
import app.ui.listeners.ReviewPromptLaterListener;
import androidx.appcompat.app.AppCompatActivity;
import b.i.d.k.b_2;
import c.d.a.b.a.a.c.e_2;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import java.io.File;
import java.util.Arrays;

public class TeacherAidePro extends AppCompatActivity
    implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

    // Store the app was built for (Google / Amazon / SS)
    public String flavor = "Google";

    // ── API scopes for the various cloud integrations ──────────────────────
    public static final String[] gmailScopes  = {"https://www.googleapis.com/auth/gmail.send"};
    public static final String[] driveScopes  = {"https://www.googleapis.com/auth/drive"};

    // ────────────────────────────────────────────────────────────────────────
    //  App state – Android components
    // ────────────────────────────────────────────────────────────────────────
    public SharedPreferences       prefs;
    public SharedPreferences.Editor prefsEditor;
    public float                   density;
    public int                     screenWidth;
    public int                     screenHeight;
    public Drive                   driveService;
    public GoogleAccountCredential gmailCredential;
    public GoogleAccountCredential driveCredential;
    public GoogleAccountCredential classroomCredential;
    public Classroom               classroomService;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory   jsonFactory   = GsonFactory.getDefaultInstance();

    // ── Data / state variables ──────────────────────────────────────────────
    public boolean    autoRefresh            = true;
    public boolean    isPremium              = false;
    public boolean    darkMode               = false;
    public String     currentMarkingPeriod   = "";
    public int        selectedIndex          = 0;
    public int defaultLimit = 6;
    public int[]    sectionSizes           = new int[5];
    public boolean    isTablet;
    public boolean    editMode;
    public int        firstRun;
    public int        selectedRow;
    public int        classId;

    // ── Column metadata for the attendance / assignments row ─────────────────
    public int        studentCount           = 0;
    public int        attendanceColumnCount  = 0;
    public int        assignmentColumnCount  = 0;
    public int        selectedAssignmentIndex       = -1;

    // ── Class / org hierarchy navigation ────────────────────────────────────
    public String[]   yearNames              = new String[3];
    public String[]   termNames              = new String[6];
    public String[]   classNames             = new String[20];
    public int        currentYear            = 0; // Index into yearNames
    public int        currentTerm            = 0; // Selected MP index
    public int        currentClass           = 0; // Selected period index (class)
    public int        periodCount;

    public String[]   captions               = new String[12];

    // ── Student roster ───────────────────────────────────────────────────────
    public String[] firstNames               = new String[201];
    public String[] lastNames  = new String[201];
    public String[] studentIds   = new String[201];

    // ── Advisor / staff directory ────────────────────────────────────────────
    public int        advisorCount        = 0;
    public String[] advisorNames         = new String[30];
    public String[] advisorEmails        = new String[30];
    public String[] advisorRoles         = new String[30];

    // ── Assessment / assignment metadata ─────────────────────────────────────
    public String[] assignmentDateStrings    = new String[200];
    public String[] assignmentNames          = new String[200];

    // ── Toolbar / navigation bar ─────────────────────────────────────────────
    public TextView    bottomInfoText;
    public TextView    nameLabel;
    public TextView    periodLabel;
    public ImageView   attendanceIcon;
    public TextView    attendanceLabel;
    public ImageView assignmentsIcon;
    public TextView    assignmentsLabel;
    public ImageView   headerImage;

    // ── Photo views and student grid cells ───────────────────────────────────
    public ImageView[]      photoViews          = new ImageView[201];
    public TextView[]       cellLabels          = new TextView[201];
    public LinearLayout[][] cellRows            = new LinearLayout[201][200];
    public LinearLayout[][] cellBorders         = new LinearLayout[201][200];
    public LinearLayout[]   listPanels          = new LinearLayout[201];

    // ── Column header views ──────────────────────────────────────────────────
    public LinearLayout[]   columnLayouts       = new LinearLayout[200];
    public TextView[]       columnTitleViews    = new TextView[200];
    public TextView[]       columnSubtitleViews = new TextView[200];
    public TextView[]       columnFooterViews   = new TextView[200];

    // Licence check state (in days)
    public int            licenseCheckDay;
    public int            daysUntilLicenseCheck    = -1;
    public e_2 purchaseObserver = null;

    // ── View state ───────────────────────────────────────────────────────────
    public boolean        attendanceMode;
    public boolean        gradeColumnMode;
    public boolean        reverseOrder;

    // ── Layout containers ────────────────────────────────────────────────────
    public LinearLayout   bottomLayout;
    public LinearLayout   buttonRow;
    public LinearLayout   gridLayout;

    // ── UI element sizing ────────────────────────────────────────────────────
    public int            baseTextSize;
    public int            padding;
    public int            cellWidth = 0;
    public int            checkIconSize;
    public TypedValue     backgroundValue;

    public int[]    periodIds     = new int[20];

    // ── Initialisation ───────────────────────────────────────────────────────
    @Override
    public void onStart() {
        super.onStart();
        final GlobalVar app= (GlobalVar) getApplicationContext();
        // Restore the term and period selections from the last session.

        currentTerm = prefs.getInt("currentMP", 0);
        currentClass = prefs.getInt("currentPeriod", 0);

        // Restart if the dark mode setting changed
        boolean darkModeNew = prefs.getBoolean("darkMode", false);
        if (darkModeNew != darkMode) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        Log.e("TAPRO33", "onstart");
        // Google Classroom

        String accountName = prefs.getString("classRoomAccountName", null);
        if (accountName != null) {
            classroomCredential.setSelectedAccountName(accountName);
            classroomService = new Classroom.Builder(httpTransport,
                jsonFactory, classroomCredential)
                .setApplicationName(getString(R.string.app_name))
                .build();
        } else {
            classroomCredential.setSelectedAccountName(null);
            classroomService = null;
        }


        // ── Purchase / license verification ────────────────────────────
        if (flavor.equals("Google")) {
            // Use RevenueCat to verify the premium entitlement at startup.
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {
                    Boolean b=purchaserInfo.getEntitlements().get("Premium")!=null;
                    if (b) {
                        if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                            app.setPurchased(true);
                            isPremium=true;
                            updateLockIcons();
                            refreshPremiumState();
                        } else {
                            app.setPurchased(false);
                            isPremium=false;
                            updateLockIcons();
                            refreshPremiumState();
                        }
                    } else {
                        app.setPurchased(false);
                        isPremium=false;
                        updateLockIcons();
                        refreshPremiumState();
                    }
                }
                @Override
                public void onError(PurchasesError error) {

                }
            });
        }else{
            // Other stores: the stored check day tells how long the licence stays valid.
            licenseCheckDay=prefs.getInt("nextLicenseCheckInDays", -1000); //in Days
            daysUntilLicenseCheck=(licenseCheckDay-(int) ((System.currentTimeMillis()/ DateUtils.DAY_IN_MILLIS)));
            if (daysUntilLicenseCheck > 15) {
                prefsEditor.remove("nextLicenseCheckInDays");
                prefsEditor.commit();
                app.setPurchased(false);
                isPremium= false;
                refreshPremiumState();
            } else {
                if (daysUntilLicenseCheck > 0) {
                    app.setPurchased(true);
                    isPremium= true;
                    refreshPremiumState();
                } else {
                    app.setPurchased(false);
                    isPremium= false;
                    refreshPremiumState();
                }
            }
            if (flavor.equals("Amazon") && licenseCheckDay!=-1000 && (daysUntilLicenseCheck <= 2)) {

                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }
            if (flavor.equals("SS") &&  licenseCheckDay!=-1000 && (daysUntilLicenseCheck <= 2)) {
                purchaseObserver.e("all", this);
            }
        }

        //Ask premium users for a review once more than 60 days have passed since the last prompt.
        if (isPremium) {
            long nextLaunchTime=prefs.getLong("lastReviewPromptMS",-100);
            long launchTime=System.currentTimeMillis();
            if (nextLaunchTime!=-100) {
                Long daystill=((launchTime - nextLaunchTime) / DateUtils.DAY_IN_MILLIS);
                if (daystill > 60) {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    // set title
                    alertDialogBuilder.setTitle(getString(R.string.EnjoyingTeacherAide));
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getString(R.string.PleaseConsiderLeavingReview))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LeaveReview), new RateAppListener(this))
                            .setNeutralButton(getString(R.string.AlreadyDone),new ReviewPromptDoneListener(this))
                            .setNegativeButton(getString(R.string.Later),new ReviewPromptLaterListener(this));
                    alertDialogBuilder.create().show();
                }

            } else {
                //Save the time
                prefsEditor.putLong("lastReviewPromptMS",System.currentTimeMillis());
                prefsEditor.commit();
            }
        }

        gmailCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(gmailScopes))
            .setBackOff(new ExponentialBackOff());


        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(driveScopes))
            .setBackOff(new ExponentialBackOff());


        accountName = prefs.getString("driveAccountName", null);
        if (accountName != null) {
            driveCredential.setSelectedAccountName(accountName);
            driveService = new Drive.Builder(httpTransport,
                jsonFactory, driveCredential)
                .setApplicationName(getString(R.string.app_name))
                .build();
        }

        loadSettings();

        // Rebuild the advisor list from the comma-delimited pref string.
        // Entries where the name is blank are skipped.
        String advisorPrefs=prefs.getString("advisors", " , ");
        String[] advisorsString = advisorPrefs.split(",");

        int numFieldEntries= (advisorsString.length - 2) / 4; // four fields per advisor
        advisorCount=0;
        for (int i = 0; i < numFieldEntries; i++) {
            int x=i*4+1;
            if (!advisorsString[x].equals("")) {
                //Name
                advisorNames[advisorCount]=advisorsString[x];
                //Email
                advisorEmails[advisorCount]=advisorsString[x + 1];
                //role
                advisorRoles[advisorCount]=advisorsString[x + 2];
                advisorCount=advisorCount + 1;
            }
        }

        if (attendanceMode) { //attendance mode. Set toolbar and color icons.
            getSupportActionBar().setTitle(getString(R.string.AttendanceIconText));
            if (darkMode) {
                attendanceLabel.setTextColor(Color.WHITE);
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(120, 120, 120));
                assignmentsIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(getColor(R.color.ToolBarColor));
                attendanceIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.rgb(100, 100, 100));
                assignmentsIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        } else {//assignments mode, set toolbar and color icons
            getSupportActionBar().setTitle(getString(R.string.AssignmentsText));
            if (darkMode) {
                attendanceLabel.setTextColor(Color.rgb(120, 120, 120));
                attendanceIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(Color.WHITE);
                assignmentsIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                attendanceLabel.setTextColor(Color.rgb(100, 100, 100));
                attendanceIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);

                assignmentsLabel.setTextColor(getColor(R.color.ToolBarColor));
                assignmentsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
        }

        // ── First run ────────────────────────────────────────────────────────
        // Restore purchases from the store in use, then seed the data.
        if (firstRun==0) {
            if (flavor.equals("Google")) {
                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(PurchaserInfo purchaserInfo) {
                        Boolean b=purchaserInfo.getEntitlements().get("Premium")!=null;
                        if (b) {
                            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                                app.setPurchased(true);
                                isPremium=true;
                                updateLockIcons();
                                refreshPremiumState();
                            } else {
                                app.setPurchased(false);
                                isPremium=false;
                                updateLockIcons();
                                refreshPremiumState();
                            }
                        } else {
                            app.setPurchased(false);
                            isPremium=false;
                            updateLockIcons();
                            refreshPremiumState();
                        }
                    }
                    @Override
                    public void onError(PurchasesError error) {

                    }
                });
            }
            if (flavor.equals("Amazon")) {
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }
            if (flavor.equals("SS")) {
                purchaseObserver.e("all", this);
            }

            seedDemoData();
        }

        invalidateOptionsMenu();

        int numClasses=periodCount;  // number of classes
        if (numClasses < currentClass + 1) { // Keep the selected period within the existing classes
            currentClass=numClasses - 1;
            prefsEditor.putInt("currentPeriod", currentClass);
            prefsEditor.commit();
        }

        classId=currentYear*10000+currentTerm*100+currentClass;

        // Rebuild the year name array from its comma-delimited
        // SharedPreferences string.
        String strNames=prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3, ");
        String[] yearNamesArray=strNames.split(",");
        yearNames[0]=yearNamesArray[1];
        yearNames[1]=yearNamesArray[2];
        yearNames[2]=yearNamesArray[3];

        loadTermNames();
        loadPeriodNames();

        // Paint static labels into the toolbar
        nameLabel.setText(yearNames[currentYear]);
        bottomInfoText.setText(termNames[currentTerm].replace("*!", ","));
        periodLabel.setText(classNames[currentClass].replace("*!", ","));

        loadClassData();

        layoutTable();

        // ── Assignment / assessment column headers ───────────────────────────
        for (int ii=0; ii < 200; ii++) {
            columnLayouts[ii] = new LinearLayout(this);
            columnLayouts[ii].setOrientation(LinearLayout.VERTICAL);
            columnLayouts[ii].setBackgroundResource(backgroundValue.resourceId);


            columnLayouts[ii].setTag(ii); //Tag with the column index
            columnLayouts[ii].setOnClickListener(dateHeaderClickListener);
            columnTitleViews[ii] = new TextView(this);
            columnTitleViews[ii].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            columnTitleViews[ii].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            columnTitleViews[ii].setPadding(padding, 0, padding, 0);
            columnTitleViews[ii].setTextSize(baseTextSize - 2);
            columnTitleViews[ii].setSingleLine(true);
            columnTitleViews[ii].setTypeface(null, Typeface.BOLD);
            columnTitleViews[ii].setWidth(cellWidth);


            if (darkMode) {
                columnTitleViews[ii].setTextColor(Color.rgb(230, 230, 230));
            } else {
                columnTitleViews[ii].setTextColor(Color.rgb(80, 80, 80));
            }
            columnTitleViews[ii].setEllipsize(TextUtils.TruncateAt.END);
            columnTitleViews[ii].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            columnSubtitleViews[ii] = new TextView(this);
            columnSubtitleViews[ii].setGravity(Gravity.CENTER_HORIZONTAL);
            columnSubtitleViews[ii].setWidth(cellWidth);
            columnSubtitleViews[ii].setTextSize(baseTextSize - 3);
            columnSubtitleViews[ii].setSingleLine(true);
            columnSubtitleViews[ii].setTextColor(Color.rgb(120, 120, 120));
            columnFooterViews[ii] = new TextView(this);
            columnFooterViews[ii].setGravity(Gravity.CENTER_HORIZONTAL);
            columnFooterViews[ii].setWidth(cellWidth);
            columnFooterViews[ii].setTextSize(baseTextSize - 3);
            columnFooterViews[ii].setSingleLine(true);
            if (darkMode) {
                columnFooterViews[ii].setTextColor(Color.rgb(200, 200, 200));
            } else {
                columnFooterViews[ii].setTextColor(Color.rgb(120, 120, 120));
            }


            columnLayouts[ii].addView(columnTitleViews[ii]);
            columnLayouts[ii].addView(columnSubtitleViews[ii]);
            columnLayouts[ii].addView(columnFooterViews[ii]);

        }


        new StartupLoadTask().execute(new String[]{"hi", null, null});

        refreshViews();
        rebuildGrid(true);
    }


    @Override
    public void onUserDataResponse (final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
        }

    }

    // ── Row refresh – attendance and grade columns ────────────────────────────
    public void refreshRowLayout() {
        int iii2;
        buttonRow.removeAllViews();
        if (attendanceMode) {
            iii2=attendanceColumnCount;
        } else {
            iii2=assignmentColumnCount;
        }
        if (reverseOrder) {
            for (int iii = iii2 - 1; iii > -1; iii--) { //counting down when reverseOrder
                buttonRow.addView(columnLayouts[iii]);
            }
        } else {
            for (int iii = 0; iii < iii2; iii++) {
                buttonRow.addView(columnLayouts[iii]);
            }
        }

    }

    public void loadPhoto(int studentArrayIndex) {
        // Load a person's photo into a photoView, or show the initials on a plain circle.

        String firstName=firstNames[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName=lastNames[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String capId=studentIds[studentArrayIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String toastPPs = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + capId + ".jpg";

        Bitmap bitmapOrg = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas combineCanvas = new android.graphics.Canvas(bitmapOrg);
        if (darkMode) {
            combineCanvas.drawColor(Color.rgb(100, 100, 100));
        } else {
            combineCanvas.drawColor(Color.rgb(200, 200, 200));
        }
        combineCanvas.drawBitmap(bitmapOrg, 0f, 0f, null);


        // configure roundedBitmaps and thumbnails
        b.i.d.k.a_2 roundedBitmap = new b.i.d.k.a_2(getResources(), bitmapOrg); //Plain
        roundedBitmap.b(true);
        if (new File(toastPPs).exists()) {
            try {
                Bitmap big = new BitmapDrawable(getResources(), toastPPs).getBitmap();
                Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(big, checkIconSize, checkIconSize);
                b_2 roundedBitmap2 = new b.i.d.k.a_2(getResources(), bitmap2);
                roundedBitmap2.b( true);
                cellLabels[studentArrayIndex].setText("");

                crossFadeImage(getApplicationContext(),photoViews[studentArrayIndex], roundedBitmap2);
            } catch (Exception ex) {

                crossFadeImage(getApplicationContext(),photoViews[studentArrayIndex], roundedBitmap);
                String strInitial="";
                if ((firstNames[studentArrayIndex]).length() > 0) {
                    strInitial=(firstNames[studentArrayIndex]).substring(0, 1);
                }
                if (lastNames[studentArrayIndex].length() > 0) {
                    strInitial=strInitial + lastNames[studentArrayIndex].substring(0, 1);
                }
                cellLabels[studentArrayIndex].setText(strInitial);
            }
        } else {
            crossFadeImage(getApplicationContext(), photoViews[studentArrayIndex], roundedBitmap);
            String strInitial="";
            if ((firstNames[studentArrayIndex]).length() > 0) {
                strInitial=(firstNames[studentArrayIndex]).substring(0, 1);
            }
            if (lastNames[studentArrayIndex].length() > 0) {
                strInitial=strInitial + lastNames[studentArrayIndex].substring(0, 1);
            }
            cellLabels[studentArrayIndex].setText(strInitial);
        }
    }

    // ── Student card body layout ──────────────────────────────────────────────
    public void layoutSubjectRows() {
        int oblong=0;
        gridLayout.removeAllViews();
        for (int ii=0; ii < studentCount; ii++) {

            cellBorders[ii][oblong].setVisibility(View.VISIBLE);
            listPanels[ii].removeAllViews();
            if (gradeColumnMode) {
                listPanels[ii].setPadding(0, 0, 0, 0);
            } else {
                listPanels[ii].setPadding(0, 0, (int) (27 * density), 0);
            }
            listPanels[ii].addView(cellRows[ii][oblong]);
            gridLayout.addView(listPanels[ii]);

        }
    }
}
