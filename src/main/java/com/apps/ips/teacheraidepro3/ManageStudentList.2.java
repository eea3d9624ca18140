package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listeners.ClearClassDataListener;
import app.ui.listeners.ExportToRubricScorerListener;
import app.ui.listeners.KeyboardHideListener;
import app.ui.listeners.ManageStudentListCancelListener;
import app.ui.listeners.ManageStudentListDismissListener;
import app.ui.listeners.ManageStudentsSheetListener;
import app.ui.listeners.BottomSheetDismissListener3;
import app.ui.listeners.ShareStudentListClickListener;
import app.ui.listeners.ShareStudentsListener;
import app.ui.listeners.StudentDeleteConfirmListener2;
import app.ui.listeners.StudentListSaveListener;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.io.File;

/**
 * Activity for viewing and changing one class's student list. Students live in a year-wide roster
 * (studentFirstNames/LastNames/Ids, allStudentCount entries) and a per-class active list (active*
 * arrays, studentCount entries), which is mirrored in studentNames as repeating
 * "first,last,id,status," groups.
 */
public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    public int currentYear,currentTerm,currentClass;
    public int selectedIndex,classIndex,studentCount,allStudentCount,screenWidthDp;
    public int classCount,maxStudents=200;
    public int dialogPadding;
    public float density;
    public boolean darkMode=false;
    public String deviceType,studentNames;

    public String[] studentFirstNames = new String[2000];
    public String[] studentLastNames = new String[2000];
    public String[] studentIds = new String[2000];
    public String[] activeFirstNames = new String[maxStudents];
    public String[] activeLastNames = new String[maxStudents];
    public String[] activeIds = new String[maxStudents];
    public String[] activeStatuses = new String[maxStudents];
    public String[] classNames;
    public String[] classIds;


    public TextView[] rowViews = new TextView[2000];

    public String attendanceData,attendanceCommentData,assessmentData,assignmentCommentData;

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;


    public void classMorePopup(View v) {

        PopupMenu popup = new PopupMenu(this,v);
        String[] menuItems;
        // An empty class id means the class is not linked. In that case the menu has four items
        // and there is no unlink option at index 4.
        if (classIds[currentClass].equals("")){
            menuItems = new String[]{
                    getString(R.string.EditClassNames),
                    getString(R.string.ExportClassLists),
                    getString(R.string.RemoveAllStudents),
                    getString(R.string.ResetClass),
            };
        }
        else{
            menuItems = new String[]{
                    getString(R.string.EditClassNames),
                    getString(R.string.ExportClassLists),
                    getString(R.string.RemoveAllStudents),
                    getString(R.string.ResetClass),
                    getString(R.string.UnlinkFromClassroom),
            };
        }
        for (int i=0; i<menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // Items 2 and 3 (Remove all students and Reset class) are shown in the warning color. The
        // item ids equal their array index, and the click handler relies on that.
        MenuItem item = popup.getMenu().getItem(2);
        SpannableString s = new SpannableString(menuItems[2]);
        s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
        item.setTitle(s);

        item = popup.getMenu().getItem(3);
        s = new SpannableString(menuItems[3]);
        s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
        item.setTitle(s);

        // Index 4 only exists for linked classes. Getting item 4 without this check would throw an
        // exception.
        if (!classIds[currentClass].equals("")){
            item = popup.getMenu().getItem(4);
            s = new SpannableString(menuItems[4]);
            s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(), 0);
            item.setTitle(s);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    AlertDialog.Builder build = new AlertDialog.Builder(ManageStudentList.this);
                    build.setTitle(getString(R.string.EditClassNames));

                    LinearLayout ll = new LinearLayout(ManageStudentList.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setPadding(dialogPadding*2,dialogPadding,dialogPadding*2,dialogPadding);

                    int w = (int) (180*density);
                    final EditText input = new EditText(ManageStudentList.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    input.setWidth(w);
                    // Class names are stored with "*!" in place of commas, because the stored data
                    // is comma-delimited. The text is converted back to commas for editing.
                    input.setText(classNames[currentClass].replace("*!", ","));
                    input.setHint(getString(R.string.Period)+" "+(currentClass+1));
                    input.setSelection(input.getText().length());
                    ll.addView(input);
                    build.setView(ll);
                    build.setPositiveButton(getString(R.string.Save), new StudentListSaveListener(ManageStudentList.this,input));
                    build.setNegativeButton(getString(R.string.Cancel), new KeyboardHideListener(ManageStudentList.this,input));

                    AlertDialog dialog = build.create();
                    dialog.show();
                }

                if (item.getItemId()==1) {
                    //check for apps
                    boolean rubricScorerInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
                        rubricScorerInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    boolean randomStudentInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
                        randomStudentInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    boolean teacherNotesInstalled = false;
                    try {
                        getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
                        teacherNotesInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {}

                    View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout) bottomSheetView.findViewById(R.id.llBottom);
                    if (darkMode){
                        llBottom.setBackgroundColor(Color.rgb(50,50,50));
                    }
                    BottomSheetDialog bsd = new BottomSheetDialog(ManageStudentList.this);
                    bsd.setContentView(bottomSheetView);
                    bsd.setCanceledOnTouchOutside(true);
                    bsd.setCancelable(true);
                    TextView header = (TextView) bottomSheetView.findViewById(R.id.tvHeader);
                    header.setText(getString(R.string.ExportStudentList));
                    header.setTextColor(Color.rgb(130,130,130));
                    TextView description = (TextView) bottomSheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.ClassListExportMessage));
                    description.setTextColor(Color.rgb(130,130,130));
                    LinearLayout ll;
                    TextView tv;
                    if (rubricScorerInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll1);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption1);
                        tv.setText(getString(R.string.ExportToRubricScorer));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ExportToRubricScorerListener(ManageStudentList.this, bsd));
                    }

                    if (randomStudentInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll2);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption2);
                        tv.setText(getString(R.string.ExportToRandomStudent));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ShareStudentsListener(ManageStudentList.this, bsd));
                    }

                    if (teacherNotesInstalled){
                        ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll3);
                        ll.setVisibility(View.VISIBLE);
                        tv = (TextView) bottomSheetView.findViewById(R.id.tvOption3);
                        tv.setText(getString(R.string.ExportToTeacherNotes));
                        if (darkMode){
                            tv.setTextColor(getColor(R.color.ToolBarColorDark));
                        }
                        tv.setOnClickListener(new ShareStudentListClickListener(ManageStudentList.this, bsd));
                    }

                    // The "other apps" option is always shown, whatever is installed.
                    ll = (LinearLayout) bottomSheetView.findViewById(R.id.ll4);
                    ll.setVisibility(View.VISIBLE);
                    tv = (TextView) bottomSheetView.findViewById(R.id.tvOption4);
                    if (darkMode){
                        tv.setTextColor(getColor(R.color.ToolBarColorDark));
                    }
                    tv.setText(getString(R.string.MenuOtherApps));
                    tv.setOnClickListener(new ManageStudentsSheetListener(ManageStudentList.this, bsd));

                    tv = (TextView) bottomSheetView.findViewById(R.id.tvCancel);
                    tv.setText(getString(R.string.Cancel));
                    tv.setVisibility(View.VISIBLE);
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setOnClickListener(new BottomSheetDismissListener3(ManageStudentList.this, bsd));
                    bsd.show();
                    // On wide screens the sheet is limited to 500dp. For example, with a density
                    // of 2.0 the width is 1000px.
                    if (screenWidthDp > 500){
                        int width = (int) (500*density);
                        int height = ViewGroup.LayoutParams.MATCH_PARENT;
                        bsd.getWindow().setLayout(width, height);
                    }
                }


                if (item.getItemId()==2){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                    // The dialog is not cancelable, so the destructive action must be chosen or
                    // explicitly cancelled.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.DeleteClassStudentsHeader)+" "+classNames[currentClass].replace("*!", ","));
                    alertDialog.setMessage(getString(R.string.AllStudentsDeleteMessage));
                    alertDialog.setPositiveButton(getString(R.string.RemoveAllStudents), new StudentDeleteConfirmListener2(ManageStudentList.this));
                    alertDialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListDismissListener(ManageStudentList.this));
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }

                if (item.getItemId()==3){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.ResetClass));
                    alertDialog.setMessage(getString(R.string.ResetClassMessage));
                    alertDialog.setPositiveButton(getString(R.string.ResetTitle), new ClearClassDataListener(ManageStudentList.this));
                    alertDialog.setNegativeButton(getString(R.string.Cancel), new ManageStudentListCancelListener(ManageStudentList.this));
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }

                if (item.getItemId()==4){
                    // Unlinking clears the id and saves immediately, with no confirmation step.
                    classIds[currentClass] = "";
                    saveClassData();
                    showAlertDialog(getString(R.string.Alert),getString(R.string.UnlinkClassMessage));
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }




    /**
     * Adds a student to the roster if they are not already there, then enrolls them in the current
     * class. The changes go through prefsEditor only, so the caller must commit or apply them.
     */
    public void addStudent(String firstName, String lastName, String id, String emailContact1, String phoneContact1,
                           String emailContact2, String phoneContact2){
        //Check if Student is in the Main list
        String matchFirst = firstName;
        String matchLast = lastName;
        String matchId = id;
        boolean alreadyInMainList = false;
        for (int i = 0; i<allStudentCount; i++){
            // The names are compared case-insensitively, but on a match the stored spelling is
            // reused. That way the keys built from matchFirst, matchLast and matchId point at the
            // existing record.
            if (!alreadyInMainList && firstName.toLowerCase().equals(studentFirstNames[i].toLowerCase())
                    && lastName.toLowerCase().equals(studentLastNames[i].toLowerCase())){
                // The student record is a comma-separated string under "year"+year+first+last+id.
                // The default has enough empty fields that split(",") still yields index 8, which
                // is the field compared against the id. The leading and trailing spaces keep split
                // from dropping the empty fields at either end.
                String studentData = preferences.getString("year" + currentYear + firstName + lastName + studentIds[i],
                        " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
                String[] vals = studentData.split(",");
                // A name match alone is not enough. The stored id field must also equal the
                // incoming id, so two students with the same name but different ids stay separate
                // roster entries.
                if (vals[8].equals(id)){
                    matchFirst = studentFirstNames[i];
                    matchLast = studentLastNames[i];
                    matchId = studentIds[i];
                    alreadyInMainList = true;
                }
            }
        }
        if (!alreadyInMainList){
            // This writes a new roster record laid out the same way as the default above. The id
            // appears as field 3 and again as field 8, which is the field the match check reads.
            // Contact 1 goes in fields 15 and 18, and contact 2 in fields 21 and 24. A comma
            // inside any argument would shift the later fields.
            prefsEditor.putString("year" + currentYear + firstName + lastName + id,
                    " ," + firstName + "," + lastName + "," + id + ",,0,M,," + id + ",,,,,,," +
                            emailContact1 + ",,," + phoneContact1 + ",0,Email," +
                            emailContact2 + ",,," + phoneContact2 + ",0,Email,,,, ");
            // The roster arrays hold 2000 entries. This step has no bound check, so
            // allStudentCount must stay below 2000.
            studentFirstNames[allStudentCount] = firstName;
            studentLastNames[allStudentCount] = lastName;
            studentIds[allStudentCount] = id;
            allStudentCount++;
            matchFirst = firstName;
            matchLast = lastName;
            matchId = id;
        }
        // The search includes the trailing comma so that an id which is a prefix of another id
        // does not count as a match. New students are only added while studentCount is below 199.
        // Because of that bound, activeFirstNames and the other arrays sized by maxStudents (200)
        // never receive index 200.
        if (!studentNames.contains(matchFirst+","+matchLast+","+matchId+",") && studentCount<199){
            studentNames = studentNames + matchFirst + "," + matchLast + "," + matchId + ",active,";

            activeFirstNames[studentCount]=matchFirst;
            activeLastNames[studentCount]=matchLast;
            activeIds[studentCount]=matchId;
            activeStatuses[studentCount]="active";

            studentCount++;

            // The per-class data keys are built from first+last+id with no separators, plus
            // classIndex. Each one is seeded from the current template strings (attendanceData and
            // the others), which must already be set before this runs.
            String nameString = matchFirst + matchLast + matchId;
            prefsEditor.putString("attendance" + classIndex + nameString, attendanceData);
            prefsEditor.putString("as" + classIndex + nameString, assessmentData);
            prefsEditor.putString("attendanceCom" + classIndex + nameString, attendanceCommentData);
            prefsEditor.putString("assignmentCom" + classIndex + nameString, assignmentCommentData);
        }
    }

    public void openNewStudentEditor() {

        resetAddButton();

        // Any leftover temporary photo is deleted before the editor opens. This keeps a new
        // student from picking up an image from an earlier session.
        String path = getExternalFilesDir(null).toString();
        File file = new File(path + "/Photos/"+"TempPhoto"+".jpg");
        if (file.exists()) {
            file.delete();
        }
        // This check allows the editor to open at up to 199 students, which is one more than
        // addStudent accepts.
        if (studentCount<maxStudents) {
            Intent intent = new Intent(this, EditStudent.class);
            intent.putExtra("scale",density);
            intent.putExtra("deviceType",deviceType);
            intent.putExtra("currentYear",currentYear);
            intent.putExtra("currentTerm",currentTerm);
            intent.putExtra("currentClass",currentClass);
            intent.putExtra("newStudent",true);
            // An empty load name together with newStudent=true tells EditStudent to start a blank
            // record.
            intent.putExtra("loadNameString","");
            intent.putExtra("darkMode",darkMode);
            startActivity(intent);
        }
        else{
            Toast.makeText(this,getString(R.string.MaxStudentsWarning),Toast.LENGTH_LONG).show();
        }
    }
    
}
