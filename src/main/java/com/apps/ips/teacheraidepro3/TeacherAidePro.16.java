package com.apps.ips.teacheraidepro3;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.DatePickerFragment4;
import app.ui.listeners.NoOpDialogListener;
import app.ui.listeners.OpenDisplayOptionsListener;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Vibrator vibrator;

    public Calendar calendar;

    public LinearLayout headerLayout2;
    public LinearLayout headerContainer;
    public LinearLayout chartLayout;
    public LinearLayout buttonRow;
    public LinearLayout bottomLayout;

    public FloatingActionButton addButton;
    public ImageView logoImage;
    public TextView periodLabel;

    public int periodCount;

    public int currentYear=0;
    public int currentTerm =0;

    public int currentClass =0;
    public boolean gradeColumnMode;
    public boolean attendanceMode;
    public boolean hasPendingSave;
    public boolean isConnected;
    public int defaultLimit = 6;
    public boolean enableSound = false ;

    public int dateIndex;
    public int[] sectionSizes = new int[5];

    public int studentCount = 0 ;
    public int assessmentCount = 0 ;
    public int assignmentCount2 = 0 ;
    public int pendingCount;
    public int classPosition ;

    public int classId;

    public int selectedIndex = -1;
    public int selectedAssignmentIndex = -1;

    public int calledCount;

    public String[] classNames = new String[20];
    public String[] attendanceSymbols = new String[12];
    public int[] missingCounts = new int[201];
    public String[] assignmentDateStrings = new String[200];
    public int[] periodIds = new int[20];
    public LinearLayout[] columnLayouts2 = new LinearLayout[200];


    public DatePickerFragment4 purchaseHelper;

    public static final String[] SCOPES = { "https://www.googleapis.com/auth/gmail.send"};

    /**
     * Creates the app folder tree under the pro files path; mkdirs also builds missing parents, so
     * the PDF subfolders do not depend on order.
     */
    public void createAppDirectories(){
        File file, file2, file3,file4,file5,file6, file7, file8, file9, file10, file11, file12;
        file = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/UserBackup"));
        file2 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/AutoBackup"));
        file3 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/SettingsBackup"));
        file4 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF"));
        file5 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/ProgressReports"));
        file6 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/SeatingCharts"));
        file7 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/Groups"));
        file8 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/PDF/AtRisk"));
        file9 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/Photos"));
        file10 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/CSVExport"));
        file11 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/CloudBackup"));
        if (!file.exists()) file.mkdirs();
        if (!file2.exists()) file2.mkdirs();
        if (!file3.exists()) file3.mkdirs();
        if (!file4.exists()) file4.mkdirs();
        if (!file5.exists()) file5.mkdirs();
        if (!file6.exists()) file6.mkdirs();
        if (!file7.exists()) file7.mkdirs();
        if (!file8.exists()) file8.mkdirs();
        if (!file10.exists()) file10.mkdirs();
        if (!file9.exists()) file9.mkdirs();
        if (!file11.exists()) file11.mkdirs();

        // Share image is written once at 1024x500 JPEG quality 90; an existing file is never
        // replaced.
        file12 = new File(TextBuilders.appendProFilesPath(this, null, new StringBuilder(), "/sharegraphic.jpg"));
        if (!file12.exists()) {

            Bitmap bmfull = ((BitmapDrawable) getDrawable(R.drawable.share_graphic)).getBitmap();


            Bitmap bm = Bitmap.createScaledBitmap(bmfull, 1024, 500, true);

            FileOutputStream out = null;
            // On an IOException during compress or flush the stream is left open; errors are only
            // logged, so a failed write leaves a partial or absent file.
            try {
                out = new FileOutputStream(file12);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    
    public void rebuildLayout(){
        // Children are removed first because a view can have only one parent; re-adding
        // headerLayout2, column 0 and the chart without this throws.
        buttonRow.removeAllViews();
        headerContainer.removeAllViews();
        headerContainer.addView(headerLayout2);
        headerContainer.addView(columnLayouts2[0]);
        headerContainer.addView(chartLayout);

        buttonRow.addView(headerContainer);
    }
    
    
    public void showMessageDialog(String title, String message){

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            TextBuilders.setTitleMessage(builder, title, message, false).setNegativeButton(getString(R.string.Dismiss),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
            builder.create().show();
    }
    
    
    /**
     * Reports whether the given year may be opened: true for paid users, or when saved student
     * names exist for that year.
     */
    public boolean hasDataForPeriod(int paramInt)
    {
        boolean purchasedSubscribed = false;
        GlobalVar globalVar = (GlobalVar) this.getApplicationContext();
        // Purchased or subscribed users always pass; otherwise the result is true only when the
        // given year holds at least one stored class roster.
        if(!globalVar.purchased && !globalVar.subscribed) {
            for (int i = 1; i < 6; i += 1) {
                for (int j = 0; j < 20; j += 1) {
                    // Key layout is classStudentNames + year*10000 + term*100 + period, e.g. year
                    // 1, term 2, period 5 gives "classStudentNames10205"; terms 1 to 5 and periods
                    // 0 to 19 are scanned.
                    if (this.prefs.contains(TextBuilders.newBuilderWith("classStudentNames").append(i * 100 + paramInt * 10000 + j).toString())) {
                        purchasedSubscribed = true;
                    }
                }
            }
        }
        else{
            purchasedSubscribed = true;
        }
        return purchasedSubscribed;
    }

    



    public void showDatePicker() {

        // Uses the platform fragment manager; the dialog reads year, month and day from calendar,
        // so calendar must be set before this call.
        FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
        Marker kickjobj = new Marker() {
            boolean discard = false;
        };
        Calendar localCalendar = calendar;
        purchaseHelper = new DatePickerFragment4();
        purchaseHelper.setCancelable(true);
        purchaseHelper.context = this;
        purchaseHelper.host = kickjobj;
        purchaseHelper.year = localCalendar.get(Calendar.YEAR);
        purchaseHelper.month = localCalendar.get(Calendar.MONTH);
        purchaseHelper.dayOfMonth = localCalendar.get(Calendar.DAY_OF_MONTH);
        Bundle localBundle = new Bundle();
        localBundle.putString("title", "Select date");
        purchaseHelper.setArguments(localBundle);
        purchaseHelper.show(localFragmentTransaction, "DateDialogFragment");
        // setCancelable is applied before and after show; both leave the dialog cancelable.
        purchaseHelper.setCancelable(true);
    }

    public void selectClassPopup(View paramView) {

        PopupMenu localPopupMenu = new PopupMenu(this, paramView);
        // Only the first periodCount entries of classNames are listed; periodCount must not exceed
        // 20, the array size.
        for (int i = 0; i < periodCount; i++) {
            // Item id is the class index, later read back as currentClass; "*!" in stored names
            // stands for a comma and is shown as one.
            localPopupMenu.getMenu().add(0, i, 0, (classNames[i].replace("*!", ",")));
        }
        localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem) {
                addButton.show();
                clearSelections();
                currentClass = paramAnonymousMenuItem.getItemId();
                // Persisted at once with commit so the chosen period survives a restart before any
                // later save.
                prefsEditor.putInt("currentPeriod", currentClass);
                prefsEditor.commit();
                invalidateOptionsMenu();

                updateLockIcons();
                // Class key packs year, term and period into one int, e.g. year 2, term 3, period
                // 4 gives 20304; term and period must stay below 100 or keys collide.
                classId = 100 * currentTerm + 10000 * currentYear + currentClass;
                periodLabel.setText(classNames[currentClass].replace("*!", ","));
                // Selections are reset before loading because old indices may point past the new
                // class's rows or columns.
                selectedAssignmentIndex = -1;
                selectedIndex = -1;

                // Data must load before the views and grid are rebuilt, since they read the counts
                // and names it fills.
                loadClassData();
                new BackgroundJobV(null).execute("hi", null, null);
                updateClassViews();
                rebuildGrid(true);


                // Grid cell threshold (students times columns) above which the scroll view memory
                // alert may show; Amazon devices get a lower limit of 1000.
                int classSize = 2000;

                if (Build.MANUFACTURER.equals("Amazon")) {
                    classSize = 1000;
                }


                int i = studentCount;
                int j = 0;
                // Attendance mode counts assessment columns, otherwise assignment columns, so the
                // cell count matches the grid being shown.
                if (attendanceMode) {
                    j = assessmentCount;
                } else {
                    j = assignmentCount2;
                }
                // Whole days since the last large-class alert; with no stored timestamp the
                // default 0 makes the gap huge, so the first qualifying switch always shows the
                // alert.
                int daysAppart = (int) ((System.currentTimeMillis() - prefs.getLong("scrollAlertLong", 0L)) / 86400000L);
                int samplesize = (i * j);


                // warn at most every 10 days when a large class is shown in the scroll view
                if (gradeColumnMode && samplesize > classSize && daysAppart > 10) {
                    // Timestamp is written before the dialog shows, so dismissing or choosing the
                    // setting both restart the 10 day wait.
                    prefsEditor.putLong("scrollAlertLong", System.currentTimeMillis());
                    prefsEditor.commit();
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                    alertDialogBuilder
                            .setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ScrollViewMemoryAlertMessage))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Dismiss), new NoOpDialogListener(TeacherAidePro.this))
                            .setNeutralButton(getString(R.string.ScrollSetting), new OpenDisplayOptionsListener(TeacherAidePro.this));


                    // create alert dialog
                    alertDialogBuilder.create().show();


                }


                return true;
            }
        });

        localPopupMenu.show();
    }

    public interface Marker {}

}
