package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.AddStudentListener;
import app.ui.listeners.DeleteStudentListener;
import app.ui.listeners.ManageStudentListDialogListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;

// Student list screen: per-student popup menu (edit, copy to another class, toggle active state,
// remove), Google Classroom sign-in result handling and back-press behaviour.
public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    public TextView[] classFirstNameViews = new TextView[200];
    public TextView[] classLastNameViews = new TextView[200];
    public TextView[] classStatusViews = new TextView[2000];
    public ImageView[] classMenuIcons = new ImageView[200];
    public int selectedIndex;
    public float density;
    public String[] classNames;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    public int classCount2;
    public int classIndex;
    public int studentCount;
    public boolean classesChanged;
    public SharedPreferences.Editor prefsEditor;
    public boolean darkMode = false;
    public String deviceType;
    public LinearLayout bottomLayout;
    public TextView detailView;
    public TextView classroomImportLabel;
    public int rowCount;
    public GoogleAccountCredential classroomCredential;
    public Classroom classroomService;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    // Student arrays for editing the student list
    public String[] activeFirstNames = new String[200];
    public String[] activeLastNames = new String[200];
    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];
    public Animation animation;

    public void showStudentMenu(View view, int row){

        PopupMenu studentMenu = new PopupMenu(ManageStudentList.this, view);
        String [] menuItems = new String[4];
        menuItems[0] = getString(R.string.EditStudentInfo);
        menuItems[1] = getString(R.string.CopyToAnotherClass);
        // The third item's label depends on the current status; any status other than "active"
        // offers Mark Active.
        if(activeStatuses[row].equals("active")) menuItems[2] = getString(R.string.MarkInactive);
        else menuItems[2] = getString(R.string.MarkActive);
        menuItems[3] = getString(R.string.Remove);

        for (int i=0; i<menuItems.length; i++){
            studentMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        // The Remove title is replaced with a coloured span so the destructive item stands out;
        // index 3 must stay the Remove item.
        Spannable spannableRemoveString = new SpannableString(menuItems[3]);
        spannableRemoveString.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)),
                0, spannableRemoveString.length(), 0);
        studentMenu.getMenu().getItem(3).setTitle(spannableRemoveString);

        studentMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids equal their positions in menuItems, so reordering that array changes
                // which branch runs.
                if (item.getItemId()==0) {
                    Intent editStudentIntent = new Intent(ManageStudentList.this, EditStudent.class);
                    editStudentIntent.putExtra("scale",density);
                    editStudentIntent.putExtra("deviceType",deviceType);
                    editStudentIntent.putExtra("currentYear",currentYear);
                    editStudentIntent.putExtra("currentTerm",currentTerm);
                    editStudentIntent.putExtra("currentClass",currentClass);
                    editStudentIntent.putExtra("newStudent",false);
                    editStudentIntent.putExtra("darkMode",darkMode);
                    // The student is identified by first name, last name and id joined with no
                    // separator.
                    editStudentIntent.putExtra("loadNameString",activeFirstNames[row] +
                            activeLastNames[row] + activeIds[row]);
                    startActivity(editStudentIntent);
                }
                if (item.getItemId()==1){
                    // The target list holds every class except the current one, so it has
                    // classCount2 - 1 entries; classCount2 must be at least 1 here.
                    int [] newClassIndex = new int[classCount2 - 1];

                    // Create String array for class choice
                    int count = -1;
                    String [] classString = new String[classCount2 - 1];
                    for (int x=0; x<classCount2; x++) if (x != currentClass){
                        count++;
                        // newClassIndex maps a dialog position back to the real class number,
                        // because skipping currentClass shifts later positions down by one.
                        newClassIndex[count] = x;

                        // Class names store commas as "*!" because the saved strings are
                        // comma-separated; the escape is undone only for display.
                        if (!classNames[x].equals("")) classString[count] =
                                classNames[x].replace("*!", ",");
                        else classString[count] = getString(R.string.Period) + " " + (x + 1);
                    }

                    AlertDialog.Builder copyAlert = new AlertDialog.Builder(ManageStudentList.this);
                    copyAlert.setTitle(getString(R.string.Copy) + " " + activeFirstNames[row] + " " +
                            activeLastNames[row] + " " + getString(R.string.To));
                    copyAlert.setItems(classString, new AddStudentListener(ManageStudentList.this,
                            newClassIndex, row));
                    copyAlert.create().show();
                }
                if (item.getItemId()==2)
                {
                    if (activeStatuses[row].equals("active")){
                        activeStatuses[row] = "inactive";
                        classFirstNameViews[row].setTextColor(getColor(R.color.UAColor));
                        classLastNameViews[row].setTextColor(getColor(R.color.UAColor));
                        classStatusViews[row].setTextColor(getColor(R.color.UAColor));
                    }
                    else{
                        activeStatuses[row] = "active";
                        classFirstNameViews[row].setTextColor(Color.rgb(30,30,30));
                        classLastNameViews[row].setTextColor(Color.rgb(30,30,30));
                        classStatusViews[row].setTextColor(Color.rgb(30,30,30));
                    }

                    // Serialized list format: a leading " ," then four comma-separated fields per
                    // student (first, last, id, status), closed by a trailing space. Two students
                    // give " ,A,B,1,active,C,D,2,inactive, ".
                    String classStudentFirstNameList = " ,";
                    // Every student from 0 to studentCount is rewritten, so the saved list holds
                    // the toggled status and any earlier edits in the active arrays.
                    for (int x=0; x<studentCount; x++){
                        classStudentFirstNameList += activeFirstNames[x] + ",";
                        classStudentFirstNameList += activeLastNames[x] + ",";
                        classStudentFirstNameList += activeIds[x] + ",";
                        classStudentFirstNameList += activeStatuses[x] + ",";
                    }
                    classStudentFirstNameList += " ";
                    // The key is per class, "classStudentNames" followed by classIndex, so
                    // classIndex must match the class these arrays were loaded from.
                    prefsEditor.putString("classStudentNames" + classIndex, classStudentFirstNameList);
                    prefsEditor.commit();

                }
                if (item.getItemId()==3)
                {
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(ManageStudentList.this);
                    deleteAlert.setTitle(getString(R.string.Remove) + " " + activeFirstNames[row] + " "
                            + activeLastNames[row])
                            .setMessage(getString(R.string.RemoveStudentAlertText))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Remove),
                                    new DeleteStudentListener(ManageStudentList.this, row))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new ManageStudentListDialogListener(ManageStudentList.this));
                    deleteAlert.create().show();
                }

               // Returning true marks every click as handled, including ids with no branch.
               return true;
            }
        });

        studentMenu.show(); //showing popup menu

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 1000 is the account picker result; the chosen account is saved and used to
            // build the Classroom client.
            case 1000: {
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // A missing account name leaves the credential and stored account unchanged
                    // and starts no link task.
                    if (accountName != null) {
                        classroomCredential.setSelectedAccountName(accountName);
                        prefsEditor.putString("classRoomAccountName", accountName);
                        prefsEditor.commit();
                        classroomService = new Classroom.Builder(
                                httpTransport, jsonFactory, classroomCredential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        // The link task runs only after classroomService is built, so the task can
                        // use it.
                        new ClassroomLinkTask().execute(new String[]{"hi", null, null});
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The visible class count is written only if classes changed, and the flag is cleared
        // first so a second back press does not write it again.
        if (classesChanged){
            classesChanged = false;
            prefsEditor.putInt("visibleClasses",classCount2);
            prefsEditor.commit();
        }
        finish();
    }

}
