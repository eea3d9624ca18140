package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ManageStudentList extends AppCompatActivity implements PermissionCallbacks {
    // Screen for managing the year's master student list and the students of the current class.
    public int maxStudents = 200;

    public boolean darkMode = false;

    public float density;

    public int screenWidthDp;
    public int dialogPadding;
    public int labelTextSize;
    public int rowHeight;

    public TypedValue selectableBackground;

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    public LinearLayout addButtonPanel, addFormPanel, classroomLayout, bottomLayout, addButtonContainer;
    // Parallel arrays holding the year's master list of students.
    public String studentFirstNames[] = new String[2000];
    public String studentLastNames[] = new String[2000];
    public String studentIds[] = new String[2000];
    public String allStudentList, allStudentNotes[] = new String[2000], studentNames;
    public int currentClass, currentYear, currentTerm, studentCount, allStudentCount;
    public int selectedIndex, classIndex,  classCount2;

    public String activeFirstNames[] = new String[200];
    public String activeLastNames[] = new String[200];
    public String activeIds[] = new String[200];
    public String activeStatuses[] = new String[200];
    public TextView classNameView;
    public EditText searchBox;
    public int classCount;
    public LinearLayout[] allStudentRows = new LinearLayout[2000];
    public LinearLayout[] allStudentInfoLayouts = new LinearLayout[2000];
    public TextView[] allStudentSubtitles = new TextView[2000];
    public TextView[] allStudentTitles = new TextView[2000];
    public TextView[] allStudentDetails = new TextView[2000];
    public ImageView[] allStudentDeleteIcons = new ImageView[2000];
    public ImageView[] allStudentMoveIcons = new ImageView[2000];

    public LinearLayout[] classInfoLayouts = new LinearLayout[2000];

    public TextView[] classFirstNameViews = new TextView[200];
    public TextView[] classLastNameViews = new TextView[200];
    public TextView[] classDetailViews = new TextView[2000];
    public ImageView[] classMenuIcons = new ImageView[200];
    public LinearLayout[] classRowLayouts = new LinearLayout[200];

    public Animation addFormShowAnim;
    public boolean addFormOpen = false;
    public FloatingActionButton addButton;
    public int pendingCount;
    public String deviceType;

    public String[] classNames, dayLabels;
    public Animation fab2CloseAnimation;
    public TextView emptyMessageView, emptyStateText;


    public void importMasterList(int current){
        // Stored list format: a leading blank field, then first name, last name and ID per
        // student, then a trailing blank field. Dropping the two padding fields and dividing by 3
        // gives the count; the default " , " splits into 2 fields and yields 0 students.
        String[] nameArray = preferences.getString("allStudentsList" + current, " , ").split(",");
        // With " ,Ann,Lee,7, " the split gives 5 fields, so (5-2)/3 = 1 student.
        int numberOfNewStudents = (nameArray.length-2)/3;

        // The two leading spaces keep a leading blank field after the list is split again, so the
        // first student's first name stays at index 1.
        String allStudentListString = "  " + allStudentList.trim();

        for(int m = 0; m < numberOfNewStudents; m++){
            String nameString1;
            // The comma-terminated triple is the key for the duplicate check; the trailing comma
            // stops "Ann,Lee,7" from matching "Ann,Lee,71".
            String doubleAsBigger = nameArray[m*3+1] + "," + nameArray[m*3+2] + "," + nameArray[m*3+3] + ",";

            // The per-student record key is the three fields joined with no separator, prefixed
            // with "year" and the year number.
            String doubleAsSmaller = nameArray[m*3+1] + nameArray[m*3+2] + nameArray[(m*3)+3];
            // A student already listed for the current year is skipped, so importing the same year
            // twice adds nothing.
            if((!allStudentListString.contains(doubleAsBigger))) {		// Student is not already in the master list
                nameString1 = preferences.getString("year" + current + doubleAsSmaller, "");
                // Only students with a saved record in the source year are copied; a student
                // listed but without a record is left out of the new list as well.
                if (!nameString1.equals("")) {		// Copy the student's saved record into the current year
                    prefsEditor.putString("year" + currentYear + doubleAsSmaller, nameString1);
                    allStudentListString = allStudentListString + doubleAsBigger;
                }
            }
        }
        // The trailing space supplies the closing blank field, which the count formula expects.
        prefsEditor.putString("allStudentsList" + currentYear, allStudentListString + " ");

        // commit() writes synchronously, so the reload below reads the values just stored.
        prefsEditor.commit();
        // The arrays must be reloaded before the views are rebuilt, because the views are filled
        // from them.
        loadStudentLists();
        updateMasterListView();
        updateClassListView();
        filterStudents(searchBox.getText().toString());
        updateRowColors();
        showAlert(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
    }

    public void showClassList(View v){
        PopupMenu popup = new PopupMenu(this, v);
        for(int i =0; i<classCount2; i++){
            popup.getMenu().add(Menu.NONE, i, 0, classNames[i].replace("*!", ","));
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu item IDs were set to the class index in the loop above, so the ID
                        // selects the class directly.
                        currentClass = item.getItemId();

                        prefsEditor.putInt("currentPeriod", currentClass);
                        prefsEditor.commit();
                        classNameView.setText(classNames[currentClass].replace("*!", ","));
                        // Class key packs year, term and class into one number, e.g. year 3, term
                        // 2, class 5 gives 30205. This assumes fewer than 100 classes and 100
                        // terms, or keys collide.
                        classIndex = ((currentYear * 10000) + (currentTerm * 100) + currentClass);
                        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
                        String[] studentNameArray = studentNames.split(",");
                        // Class lists store four fields per student (first, last, ID, status)
                        // between the two blank padding fields, hence (length-2)/4.
                        studentCount = (studentNameArray.length - 2) / 4;

                        // The active arrays hold 200 entries; a stored class list longer than that
                        // would overflow them.
                        for(int i = 0; i<studentCount; i++){
                            activeFirstNames[i] = studentNameArray[i*4+1];
                            activeLastNames[i] = studentNameArray[i*4+2];
                            activeIds[i] = studentNameArray[i*4+3];
                            activeStatuses[i] = studentNameArray[i*4+4];
                        }

                        updateClassListView();
                        filterStudents(searchBox.getText().toString());
                        updateRowColors();
                        return true;
                    }
                }
        );

        popup.show(); //showing popup menu
    }

    public void buildRowViews() {
        // classCount keeps the number of class rows built here, so later code can tell how many
        // view objects exist.
        classCount = studentCount;
        int classRowWidth;
        // Row widths scale with screen width breakpoints at 450 and 900 dp; the subtracted dp
        // amount leaves room for the row's icons.
        if(screenWidthDp<450) {
            classRowWidth = (int) ((rowHeight / 2) - (density * 40));
        }else if(screenWidthDp<900){
            classRowWidth = (int) ((rowHeight * 2 / 5) - (density * 40));
        }else{
            classRowWidth = (int) ((rowHeight / 4) - (density * 40));
        }
        for (int i = 0; i < studentCount; i++) {
            classInfoLayouts[i] = new LinearLayout(this);
            classInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);

            classLastNameViews[i] = new TextView(this);
            classLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            classLastNameViews[i].setWidth(classRowWidth);
            classLastNameViews[i].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
            classLastNameViews[i].setSingleLine(true);

            classFirstNameViews[i] = new TextView(this);
            classFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            classFirstNameViews[i].setWidth(classRowWidth);
            classFirstNameViews[i].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
            classFirstNameViews[i].setSingleLine(true);

            classDetailViews[i] = new TextView(this);
            classDetailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize-4);
            classDetailViews[i].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);
            classDetailViews[i].setTextColor(Color.rgb(100, 100, 100));
            classDetailViews[i].setSingleLine(true);

            classInfoLayouts[i].addView(classLastNameViews[i]);
            classInfoLayouts[i].addView(classFirstNameViews[i]);
            classInfoLayouts[i].addView(classDetailViews[i]);

            classMenuIcons[i] = new ImageView(this);
            classMenuIcons[i].setImageResource(R.drawable.vector_more_vert);
            classMenuIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            classMenuIcons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                classMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                classMenuIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // A final copy of the loop index is needed for the anonymous listener; each listener
            // keeps the row it was built for.
            final int rowIndex = i;
            classMenuIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showStudentMenu(classMenuIcons[rowIndex], rowIndex);
                }
            });

            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[i].setPadding(0, 0, 0, dialogPadding);
            classRowLayouts[i].addView(classInfoLayouts[i]);
            classRowLayouts[i].addView(classMenuIcons[i]);
        }

        // selectedIndex starts one past the last valid row, so it refers to no student until one
        // is chosen.
        selectedIndex = allStudentCount;
        int allStudentRowWidth;
        if(screenWidthDp<450) {
            // Master rows subtract 70 dp rather than 40 because each has two icons, delete and
            // move.
            allStudentRowWidth = (int) ((rowHeight / 2) - (density * 70));
        }else if(screenWidthDp<900){
            allStudentRowWidth = (int) ((rowHeight * 2 / 5) - (density * 70));
        }else{
            allStudentRowWidth = (int) ((rowHeight / 4) - (density * 70));
        }
        for (int i = 0; i < allStudentCount; i++) {
            allStudentInfoLayouts[i] = new LinearLayout(this);
            allStudentInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);

            allStudentTitles[i] = new TextView(this);
            allStudentTitles[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allStudentTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            allStudentTitles[i].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
            allStudentTitles[i].setWidth(allStudentRowWidth);
            allStudentTitles[i].setSingleLine(true);

            allStudentSubtitles[i] = new TextView(this);
            allStudentSubtitles[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allStudentSubtitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            allStudentSubtitles[i].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
            allStudentSubtitles[i].setWidth(allStudentRowWidth);
            allStudentSubtitles[i].setSingleLine(true);

            allStudentDetails[i] = new TextView(this);
            allStudentDetails[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize-4);
            allStudentDetails[i].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);
            allStudentDetails[i].setWidth(allStudentRowWidth);
            allStudentDetails[i].setSingleLine(true);

            allStudentInfoLayouts[i].addView(allStudentTitles[i]);
            allStudentInfoLayouts[i].addView(allStudentSubtitles[i]);
            allStudentInfoLayouts[i].addView(allStudentDetails[i]);

            allStudentDeleteIcons[i] = new ImageView(this);
            allStudentDeleteIcons[i].setImageResource(R.drawable.vector_delete);
            allStudentDeleteIcons[i].setBackgroundResource(selectableBackground.resourceId);
            allStudentDeleteIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            if(darkMode) {
                allStudentDeleteIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }else{
                allStudentDeleteIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex = i;
            allStudentDeleteIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteStudent(rowIndex);
                }
            });

            allStudentMoveIcons[i] = new ImageView(this);
            allStudentMoveIcons[i].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
            allStudentMoveIcons[i].setImageResource(R.drawable.vector_arrow_right);
            allStudentMoveIcons[i].setBackgroundResource(selectableBackground.resourceId);
            if(darkMode) {
                allStudentMoveIcons[i].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }else{
                allStudentMoveIcons[i].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int rowIndex1 = i;
            allStudentMoveIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The class is capped at maxStudents, matching the 200-entry class arrays.
                    if(studentCount < maxStudents){
                        addStudentToClass(rowIndex1);
                    }else{
                        showAlert(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                }
            });

            allStudentRows[i] = new LinearLayout(this);
            allStudentRows[i].setOrientation(LinearLayout.HORIZONTAL);
            allStudentRows[i].setGravity(Gravity.CENTER_VERTICAL);
            allStudentRows[i].setPadding(0, 0, 0, dialogPadding);
            allStudentRows[i].addView(allStudentDeleteIcons[i]);
            allStudentRows[i].addView(allStudentInfoLayouts[i]);
            allStudentRows[i].addView(allStudentMoveIcons[i]);
        }
    }

    public final boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Both a resolvable and an unresolvable error return false; no resolution dialog is shown.
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                return false;
            }
            return false;
        }
        return true;
    }

    public void loadStudentLists(){
        // Same padded format as in importMasterList: blank, then triples, then blank.
        allStudentList = preferences.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentListArray = allStudentList.split(",");
        allStudentCount = (allStudentListArray.length-2)/3;
        // The master arrays hold 2000 entries, which bounds how many stored students can be
        // loaded.
        for(int i = 0; i< allStudentCount; i++){
            studentFirstNames[i] = allStudentListArray[i*3+1];
            studentLastNames[i] = allStudentListArray[i*3+2];
            studentIds[i] = allStudentListArray[i*3+3];
        }
        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
        String[] studentNameArray = studentNames.split(",");
        studentCount = (studentNameArray.length - 2) / 4;

        for(int i = 0; i<studentCount; i++){
            activeFirstNames[i] = studentNameArray[i*4+1];
            activeLastNames[i] = studentNameArray[i*4+2];
            activeIds[i] = studentNameArray[i*4+3];
            activeStatuses[i] = studentNameArray[i*4+4];
        }
    }


    /**
     * Only the counts are refreshed; the name arrays keep their earlier contents.
     */
    public void refreshCounts() {
        studentNames = preferences.getString("classStudentNames" + classIndex, " , ");
        String[] studentNameArray = studentNames.split(",");
        studentCount = (studentNameArray.length - 2) / 4;

        allStudentList = preferences.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentListArray = allStudentList.split(",");
        allStudentCount = (allStudentListArray.length-2)/3;
    }

    public void loadTermNames() {
        // Default has 8 fields (blank, six names, blank), so indices 1 to 6 exist even when
        // nothing is stored.
        String[] nameStrings = preferences.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            // An empty term name falls back to a numbered label such as "Term 3".
            if (nameStrings[i + 1].equals("")) {
                dayLabels[i] = getString(R.string.Term)+" " +(i + 1);
            } else {
                // "*!" is the stored escape for a comma, since commas separate fields.
                dayLabels[i] = nameStrings[i + 1].replace("*!", ",");
            }
        }
    }

    public void importMasterListCsv() {
        // The file is read from the app's external files directory; if it is absent, nothing
        // happens and no alert is shown.
        String  path = getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv";
        File file = new File(path);
        if(file.exists()){
            int lineCounter = 0;
            boolean fileAccepted = false;
            // Here the list is trimmed with no leading spaces re-added; the saved value below adds
            // one space on each side.
            String tempString =  allStudentList.trim();
            try {
                String nameString;
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = "";
                while ((line = br.readLine()) != null) { // The first line is the header, each following line is a student entry
                    if (lineCounter == 0) {
                        // Only the first line is checked; if it does not match, every other line
                        // is skipped and the file is rejected.
                        if (line.equals("Teacher Aide Pro Master Student List")) {
                            fileAccepted = true;
                        }
                    } else {
                        if (fileAccepted) {
                            String[] arrayLine = line.split(",");
                            // Rows with fewer than 28 columns are silently skipped; columns 1 to 3
                            // are the first name, last name and ID.
                            if(arrayLine.length >= 28) {
                                nameString = arrayLine[1] + "," + arrayLine[2] + "," + arrayLine[3] + ",";
                                if (!tempString.contains(nameString)) {   // Student is not already in the master list
                                    tempString = tempString + nameString;   // Add the student to the master list
                                    // The whole CSV line is stored as the student's record, under
                                    // the same key form as the copied records.
                                    prefsEditor.putString("year" + currentYear + arrayLine[1] + arrayLine[2] + arrayLine[3], line);
                                }
                            }
                        }
                    }
                    lineCounter++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(fileAccepted) {
                // The added spaces restore the blank padding fields the split-and-count logic
                // relies on.
                prefsEditor.putString("allStudentsList" + currentYear, " "+tempString+" ");
                prefsEditor.commit();
                loadStudentLists();
                updateMasterListView();
                updateClassListView();
                filterStudents(searchBox.getText().toString());
                updateRowColors();
                showAlert(getString(R.string.Alert),getString(R.string.MasterListSuccessfullyImported));
            }else{
                showAlert(getString(R.string.Alert), getString(R.string.NotAValidMasterList));
            }
        }
    }

    public void resetAddButton(){
        addFormOpen = false;
        // The container stops taking clicks once the add form is closed, so touches reach the
        // views below it.
        addButtonContainer.setClickable(false);
        addButtonContainer.setBackgroundColor(Color.TRANSPARENT);
        Drawable newIcon = getDrawable(R.drawable.vector_add);
        if(darkMode){
            newIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70,70)));
        }else{
            // The icon tint and button colour are swapped back from the open-form look.
            newIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setImageDrawable(newIcon);
        emptyStateText.setVisibility(View.GONE);
        addFormPanel.startAnimation(addFormShowAnim);
        addButtonPanel.setClickable(false);
        // The bottom layout is animated only when Play Services are available, which suggests it
        // exists only in that case.
        if(checkPlayServices()) {
            classroomLayout.setClickable(false);
            bottomLayout.startAnimation(fab2CloseAnimation);
        }
    }

    @Override
    public void a(int requestCode, List<String> perms) {

    }

    @Override
    public void b(int requestCode, List<String> perms) {

    }
}
