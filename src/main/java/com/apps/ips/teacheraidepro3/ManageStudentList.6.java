package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.ui.listeners.DismissSheetListener;
import app.ui.listeners.ManageStudentListNoOpClickListener;
import app.ui.listeners.OpenAppSettingsListener;
import app.ui.listeners.StudentDeleteConfirmListener;
import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import java.util.Locale;

public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public int classIndex;
    public TextView allStudentsCount;
    public String classRosterString;
    public TextView classSize;
    public TextView dropDownView;
    public int numStudents;
    public String dropboxToken;
    public DbxClientV2 dropboxClient;
    public GoogleAccountCredential driveCredential;
    public Drive driveService;
    public LinearLayout allStudentsView;
    public LinearLayout classRow;
    public EditText searchField;
    public LinearLayout rootLayout;
    public int compressedPadding;
    public TypedValue outValue;
    public float scale;
    public TextView noStudentsText;
    public int selectedRow;
    public int screenHeight;
    public SharedPreferences prefs;
    public int numHideClass;
    public SharedPreferences.Editor editor;
    public int visibleClasses;
    public LinearLayout quickTips;
    public String deviceType;
    public Classroom classroomService;
    public int screenWidth;
    public GoogleAccountCredential classroomCredential;
    public int smallestWidthDp;
    public int currentYear;
    public int currentTerm;
    public int currentPeriod;
    public String allStudentList;
    public int numStudentsAll;
    public int numPeriods = 20;
    public boolean darkMode = false;
    public String[] firstNamesArray = new String[2000];
    public String[] lastNamesArray = new String[2000];
    public String[] classIdsArray = new String[2000];
    public String[] studentKeys = new String[2000];
    public String[] classFirstNames = new String[200];
    public String[] classLastNames = new String[200];
    public String[] classIds = new String[200];
    public String[] activityArray = new String[200];
    public LinearLayout[] allStudentRows = new LinearLayout[2000];
    public LinearLayout[] allStudentLayouts = new LinearLayout[2000];
    public TextView[] allFirstNameViews = new TextView[2000];
    public TextView[] allLastNameViews = new TextView[2000];
    public TextView[] allIdViews = new TextView[2000];
    public ImageView[] allAddIcons = new ImageView[2000];
    public TextView[] classFirstNameViews = new TextView[200];
    public TextView[] classLastNameViews = new TextView[200];
    public TextView[] classIdViews = new TextView[2000];
    public LinearLayout[] classRowLayouts = new LinearLayout[200];
    public boolean tipON = false;
    public final HttpTransport transport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    public String[] periodNames;
    public String[] classroomIds;
    public boolean visibleClassesChanged;
    public String[] termNames;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to include items in the action bar.
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem importFromVersion2Option = menu.findItem(R.id.ImportV2);
        importFromVersion2Option.setVisible(false);

        MenuItem tipsOverlayMenuItem = menu.findItem(R.id.TipsOverlay);

        // This is how we programmatically change the icon color
        if (darkMode) {
            tipsOverlayMenuItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tipsOverlayMenuItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // The visible-classes count is written only when it has changed, and the flag is
                // cleared so a later save doesn't write it again.
                if (visibleClassesChanged) {
                    visibleClassesChanged = false;
                    editor.putInt("visibleClasses", visibleClasses);
                    editor.commit();
                }

                finish();
                break;

            case R.id.ImportV2:

                int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    Intent importV2Intent = new Intent(this, ImportFromVersion2.class);
                    importV2Intent.putExtra("scale", scale);
                    importV2Intent.putExtra("deviceType", deviceType);
                    importV2Intent.putExtra("currentYearInt", currentYear);
                    importV2Intent.putExtra("darkMode", darkMode);
                    startActivity(importV2Intent);
                } else {
                    // If the user has denied access before, a snackbar explains why before the
                    // request is made again. Otherwise the request is made directly.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApproveImportRoster),
                                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ManageStudentList.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                    }
                }
                break;
            case R.id.TipsOverlay:
                if (!tipON) {
                    showTips();
                } else {
                    quickTips.setVisibility(View.GONE);
                    tipON = false;
                }
                break;
        }
        // The home case calls finish() and then still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        b.r.a_2.y(requestCode, permissions, grantResults, this);

        // Request code 15 is the same one used when asking for storage read access for the version
        // 2 import.
        if (requestCode == 15) {
            // grantResults can be empty when the request is interrupted, so length is checked
            // before reading the first result. A value of 0 is PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Intent importIntent = new Intent(this, ImportFromVersion2.class);
                importIntent.putExtra("scale", scale);
                importIntent.putExtra("deviceType", deviceType);
                importIntent.putExtra("currentYearInt", currentYear);
                importIntent.putExtra("darkMode", darkMode);
                startActivity(importIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ImportV2PermissionDenied))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.AppSettings), new OpenAppSettingsListener(this))
                        .setNegativeButton(R.string.Exit, new ManageStudentListNoOpClickListener(this));
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve the content state
        if (savedInstanceState != null) {

            // This is the same key layout as in onStart: year*10000 + term*100 + period. For
            // example, year 3, term 1, period 4 gives 30104. Term and period must stay below 100
            // or keys from different classes collide.
            classIndex = currentTerm * 100 + currentYear * 10000 + currentPeriod;

            String[] spNames = TextBuilders.splitPrefString("cn", currentYear * 100 + currentTerm, prefs,
                    " ,,,,,,,,,,,,,,,,,,,,, ", ",");
            // Index 0 of the split holds the leading filler, so period p sits at index p+1. An
            // empty name falls back to "Period n", where n is one-based.
            if (spNames[currentPeriod + 1].equals("")) {
                dropDownView.setText(getString(R.string.Period) + " " + (currentPeriod + 1));
            } else {
                dropDownView.setText(spNames[currentPeriod + 1]);
            }

            classRosterString = TextBuilders.prefStringWithSuffix(TextBuilders.newBuilderWith("classStudentNames"),
                    classIndex, prefs, " , ");
            String[] rosterParts = classRosterString.split(",");
            // Each roster record takes four comma-separated fields (first, last, id, activity)
            // between a leading and a trailing filler field, so the two are subtracted before
            // dividing. For example, " ,Ann,Lee,7,active, " splits into 6 parts, giving (6-2)/4 =
            // 1 student.
            numStudents = (rosterParts.length - 2) / 4;
            for (int i = 0; i < numStudents; i += 1) {
                classFirstNames[i] = rosterParts[i * 4 + 1];
                classLastNames[i] = rosterParts[i * 4 + 2];
                classIds[i] = rosterParts[i * 4 + 3];
                activityArray[i] = rosterParts[i * 4 + 4];
            }

            //  ********** Active Pane
            updateClassRows();


            //  ******************************************************** Master Pane


            filterStudents(searchField.getText().toString());

            updateRowColors();



        }
    }

    // Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if the process is killed and
    // restarted.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        if (visibleClassesChanged) {
            visibleClassesChanged = false;
            editor.putInt("visibleClasses", visibleClasses);
            editor.commit();
        }



    }

    @Override
    public void onStart() {
        super.onStart();

        // A missing account name leaves the service field unchanged, so it may still hold a client
        // built on an earlier start.
        classroomCredential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        if (classroomCredential.getSelectedAccountName() != null) {
            classroomService = new Classroom.Builder(transport, jsonFactory, classroomCredential)
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if (driveCredential.getSelectedAccountName() != null) {
            driveService = new Drive.Builder(transport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        dropboxToken = prefs.getString("dropboxToken", null);
        if (dropboxToken != null) {
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
        }

        // Show the tips overlay the first time only
        if (prefs.getBoolean("addStudentsToClassTips", true)) {
            showTips();
            editor.putBoolean("addStudentsToClassTips", false);
            editor.commit();
        }

        currentPeriod = prefs.getInt("currentPeriod", 0);
        // This is the same year*10000 + term*100 + period key as in onRestoreInstanceState.
        classIndex = TextBuilders.scaleAddInt(currentTerm, 100, currentYear * 10000, currentPeriod);

        int termIndex = currentYear * 100 + currentTerm;

        // The default string holds a leading and a trailing filler around 20 empty fields, which
        // covers numPeriods = 20.
        String[] spNames = TextBuilders.splitPrefString("cn", termIndex, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int row = 0; row < numPeriods; row++) {
            String periodNumber = getString(R.string.Period);
            // Stored lists may be shorter than numPeriods, so a missing entry falls back to the
            // numbered default instead of indexing past the end.
            if (spNames.length > (row + 1)) {
                if (spNames[row + 1].equals("")) {
                    periodNames[row] = periodNumber + " " + (row + 1);
                } else {
                    periodNames[row] = spNames[row + 1];
                }
            } else {
                periodNames[row] = periodNumber + " " + (row + 1);
            }
        }
        String[] classroomIdParts = TextBuilders.splitPrefString("classClassroomIds", termIndex, prefs,
                " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int row = 0; row < numPeriods; row++) {
            if (classroomIdParts.length > (row + 1)) {
                classroomIds[row] = classroomIdParts[row + 1];
            } else {
                classroomIds[row] = "";
            }
        }
        // Period names store commas as "*!" so they don't break the comma-separated list. They are
        // turned back into commas for display.
        dropDownView.setText(periodNames[currentPeriod].replace("*!", ","));

        // Class rows are drawn after this call, so updateClassRows works from whatever the call
        // leaves in place.
        getResultsFromApi();

        //  ********** Active Pane
        updateClassRows();

        //  ******************************************************** Master Pane

        updateAllStudentRows();

        // filterStudents rebuilds both panes and refreshes studentKeys. It must run before
        // updateRowColors colours the class rows it has just added.
        filterStudents(searchField.getText().toString());

        updateRowColors();

    }  // end of onStart


    public void updateRowColors() {
        // Any entry other than "active", including an empty one, is drawn in UAColor as inactive.
        for (int i2 = 0; i2 < numStudents; i2++) {
            if (activityArray[i2].equals("active")) {
                if (darkMode) {
                    classLastNameViews[i2].setTextColor(Color.rgb(240, 240, 240));
                    classFirstNameViews[i2].setTextColor(Color.rgb(240, 240, 240));
                    classIdViews[i2].setTextColor(Color.rgb(210, 210, 210));
                } else {
                    classLastNameViews[i2].setTextColor(Color.rgb(60, 60, 60));
                    classFirstNameViews[i2].setTextColor(Color.rgb(60, 60, 60));
                    classIdViews[i2].setTextColor(Color.rgb(100, 100, 100));
                }
            } else {
                // Inactive students are shown in the UAColor
                classFirstNameViews[i2].setTextColor(getColor(R.color.UAColor));
                classLastNameViews[i2].setTextColor(getColor(R.color.UAColor));
                classIdViews[i2].setTextColor(getColor(R.color.UAColor));
            }
        }
    }

    public void deleteStudent(final int index) {

        String queryFirstName = TextBuilders.appendPair(new StringBuilder().append(firstNamesArray[index])
                .append(",").append(lastNamesArray[index]).append(","), classIdsArray[index], ",");

        String periodsClassRemoved = "";

        boolean classRemoved = true;

        // Collect every class of the year that still holds this student
        for (int row = 0; row < 6; row++){
            for (int i2 = 0; i2 < numPeriods; i2++) {

                // This builds the class key for term `row` and period `i2` in year*10000 +
                // term*100 + period form. It is the same scheme used for the current class, so
                // every term and period of the year is probed.
                int classID = TextBuilders.scaleAddInt(row, 100, currentYear * 10000, i2);
                String promptedClassRoster = prefs.getString("classStudentNames" + classID, " , ");

                // The match is a substring test on "first,last,id,", so a student whose id begins
                // with this id, or whose fields end the same way, also counts as a match.
                if (promptedClassRoster.contains(queryFirstName)) {
                    if (periodsClassRemoved.equals("")) {
                        periodsClassRemoved = TextBuilders.newBuilderWith(periodsClassRemoved)
                                .append(termNames[row])
                                .append(" ")
                                .append(periodNames[i2].replace("*!", ","))
                                .toString();
                    } else {
                        periodsClassRemoved = TextBuilders.newBuilderPair(periodsClassRemoved, ", ")
                                .append(termNames[row])
                                .append(" ")
                                .append(periodNames[i2].replace("*!", ","))
                                .toString();
                    }
                    classRemoved = false;
                }
            }
        }


        // A student still enrolled in any class is not removed here. The sheet only lists those
        // classes, and the actual removal happens in StudentDeleteConfirmListener.
        if (!classRemoved) {



            final View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

            LinearLayout llBottomSheet = (LinearLayout) sheetView.findViewById(R.id.llBottom);
            if (darkMode) {
                llBottomSheet.setBackgroundColor(Color.rgb(50, 50, 50));
            }

            final BottomSheetDialog dialog = new BottomSheetDialog(this);

            dialog.setContentView(sheetView);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            TextView bottomSheetHeader = (TextView) sheetView.findViewById(R.id.tvHeader);
            bottomSheetHeader.setText(getString(R.string.ConfirmDeletion));
            bottomSheetHeader.setGravity(Gravity.CENTER);
            bottomSheetHeader.setTextSize(17);
            bottomSheetHeader.setTextColor(Color.rgb(130,130,130));


            TextView bottomSheetText = (TextView) sheetView.findViewById(R.id.tvDescription);
            bottomSheetText.setVisibility(View.VISIBLE);
            bottomSheetText.setGravity(Gravity.CENTER);

            final StringBuilder alertmessage = new StringBuilder();
            alertmessage.append(firstNamesArray[index]).append(" ");
            alertmessage.append(lastNamesArray[index]).append(" ");
            alertmessage.append(getString(R.string.IsInFollowingClasses));
            alertmessage.append("\n\n").append(periodsClassRemoved).append("\n\n").append(getString(R.string.DeletingFromMasterListMessage));

            bottomSheetText.setText(alertmessage.toString());
            bottomSheetText.setTextColor(Color.rgb(130,130,130));


            LinearLayout ll1 = (LinearLayout) sheetView.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
            option1.setBackgroundResource(outValue.resourceId);
            option1.setText(String.format("%s %s", getString(R.string.Delete), firstNamesArray[index]));
            option1.setGravity(Gravity.CENTER);
            option1.setTextColor(getColor(R.color.UAColor));

            option1.setOnClickListener(new StudentDeleteConfirmListener(this, dialog, index));

            TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
            cancel.setText(getString(R.string.Cancel));
            cancel.setVisibility(View.VISIBLE);
            cancel.setBackgroundResource(outValue.resourceId);
            cancel.setGravity(Gravity.CENTER);
            cancel.setTypeface(null, Typeface.BOLD);

            if (darkMode) {
                cancel.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                cancel.setTextColor(getColor(R.color.ToolBarColor));
            }

            cancel.setOnClickListener(new DismissSheetListener(this, dialog));


            dialog.show();

            //  This code limits the dialog window width to 500 dp on larger devices
            if (smallestWidthDp > 500) {
                int width = (int)( 500 * scale);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }


        } else {
            // studentKeys[index] is filled only by filterStudents for rows that matched the
            // filter, so filterStudents must have run with this student visible before deletion.
            allStudentList = allStudentList.replace(studentKeys[index], "");
            //Remove Student record from the Multi-Year Database
            editor.remove(TextBuilders.newBuilderWith("year").append(currentYear).append(firstNamesArray[index]).append(lastNamesArray[index]).append(classIdsArray[index]).toString());
            //Save the updated master list
            editor.putString(TextBuilders.newBuilderWith("allStudentsList").append(currentYear).toString(), allStudentList);
            editor.commit();
            // The master list is re-read from prefs after the commit, so the in-memory arrays
            // match exactly what was stored.
            allStudentList = TextBuilders.prefStringWithSuffix(TextBuilders.newBuilderWith("allStudentsList"), currentYear, prefs, " , ");
            String[] spNames = allStudentList.split(",");
            // The master list stores three fields per student (first, last, id) between the same
            // leading and trailing filler fields. For example, 8 parts give (8-2)/3 = 2 students.
            // Slots past the new count keep their old values but are never read, because every
            // loop is bounded by numStudentsAll.
            numStudentsAll = (spNames.length - 2) / 3;
            for (int i = 0; i < numStudentsAll; i += 1) {
                firstNamesArray[i] = spNames[i * 3 + 1];
                lastNamesArray[i] = spNames[i * 3 + 2];
                classIdsArray[i] = spNames[i * 3 + 3];
            }

            updateAllStudentRows();

            filterStudents(searchField.getText().toString());

        }
    }

    public void filterStudents(String filterTerm) {

        // Use TextViews to build the rows in the active class pane
        classRow.removeAllViews();
        for (int i = 0; i < numStudents; i += 1) {
            classLastNameViews[i].setText(classLastNames[i]);
            classFirstNameViews[i].setText(classFirstNames[i]);

            // With no id, the id line is hidden and the bottom padding moves onto the first-name
            // view, which keeps row heights even.
            if(classIds[i].equals("")){
                //The classId field is empty
                classIdViews[i].setVisibility(View.GONE);
                classFirstNameViews[i].setPadding(compressedPadding*4,0,compressedPadding,compressedPadding);
            } else {
                classIdViews[i].setText(classIds[i]);
                classIdViews[i].setVisibility(View.VISIBLE);
                classFirstNameViews[i].setPadding(compressedPadding*4,0,compressedPadding,0);
            }

            classRow.addView(classRowLayouts[i]);

        }
        classSize.setText(numStudents + " " + getString(R.string.StudentsLower));

        allStudentsView.removeAllViews();

        // numHideClass counts the master-list rows shown by the current filter. When it is zero,
        // the "no students" text is added instead.
        numHideClass = 0;

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);

        if (darkMode) {
            gd.setColor(Color.rgb(100, 100, 100));
        } else gd.setColor(Color.rgb(230, 230, 230));


        for (int i = 0; i < numStudentsAll; i += 1) {
            // An empty filter term is contained in every string, so every student is shown.
            boolean tempSearchInstructionsOn = (firstNamesArray[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault()))
                    || lastNamesArray[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault()))
                    || classIdsArray[i].toLowerCase(Locale.getDefault()).contains(filterTerm.toLowerCase(Locale.getDefault())));

            if (tempSearchInstructionsOn) {  // this displays a student that matches the filterTerm.
                boolean inClass = false;

                // A student counts as already in the class only when the first name, last name and
                // id all match a roster entry exactly.
                for (int j = 0; j < numStudents; j += 1) {
                    if (firstNamesArray[i].equals(classFirstNames[j]) && lastNamesArray[i].equals(classLastNames[j]) && classIdsArray[i].equals(classIds[j]))
                        inClass = true;
                }

                allLastNameViews[i].setText(lastNamesArray[i]);
                allFirstNameViews[i].setText(firstNamesArray[i]);
                if (classIdsArray[i].equals("")) {
                    allIdViews[i].setVisibility(View.GONE);
                    allFirstNameViews[i].setPadding(compressedPadding * 4, 0, compressedPadding, compressedPadding);
                } else {
                    allIdViews[i].setText(classIdsArray[i]);
                    allIdViews[i].setVisibility(View.VISIBLE);
                    allFirstNameViews[i].setPadding(compressedPadding * 4, 0, compressedPadding, 0);
                }
                allStudentsView.addView(allStudentRows[i]);
                studentKeys[i] = TextBuilders.appendPair(new StringBuilder().append(firstNamesArray[i]).append(",")
                        .append(lastNamesArray[i]).append(","), classIdsArray[i], ",");

                if (darkMode) {
                    allFirstNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                    allLastNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                    allIdViews[i].setTextColor(Color.rgb(230, 230, 230));
                } else {
                    allFirstNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                    allLastNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                    allIdViews[i].setTextColor(Color.rgb(30, 30, 30));
                }

                // Students already in the class get a grey rounded background and no add icon, so
                // they can't be added twice.
                if (inClass) { //if its in the class roster, its background is gray
                    allStudentLayouts[i].setBackground(gd);
                    allAddIcons[i].setVisibility(View.INVISIBLE);
                } else {
                    allStudentLayouts[i].setBackgroundColor(Color.TRANSPARENT);
                    allAddIcons[i].setVisibility(View.VISIBLE);
                }
                numHideClass += 1;
            }
        }
        // The count label shows the total in the master list, not just the rows that matched the
        // filter.
        allStudentsCount.setText(numStudentsAll + " " + getString(R.string.StudentsLower));
        if (numHideClass == 0) {
            allStudentsView.addView(noStudentsText);
        }
    }
}
