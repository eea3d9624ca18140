package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.CancelExportSheetListener;
import app.ui.listeners.CancelImportSheetListener;
import app.ui.listeners.CancelRemoveSheetListener;
import app.ui.listeners.EmailMasterListListener;
import app.ui.listeners.EnableCloudOptionsListener;
import app.ui.listeners.ImportFirstYearListListener;
import app.ui.listeners.ImportFromDriveListener;
import app.ui.listeners.ImportFromDropboxListener;
import app.ui.listeners.ImportSecondYearListListener;
import app.ui.listeners.RemoveStudentsListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public int classIndex;
    public String studentNames;
    public int studentCount;
    public String dropboxToken;
    public GoogleAccountCredential googleCredential;
    public EditText searchBox;
    public float scale;
    public LinearLayout studentListLayout;
    public int selectedIndex;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    public String accountName;
    public int screenHeightDp;
    public int screenWidthDp;
    public int yearIndex;
    public boolean darkMode = false;
    public String[] studentFirstNames = new String[2000];
    public String[] studentLastNames = new String[2000];
    public String[] studentIds = new String[2000];
    public String[] allStudentNotes = new String[2000];
    public String[] activeFirstNames = new String[200];
    public String[] activeLastNames = new String[200];
    public String[] activeIds = new String[200];
    public String[] activeStatuses = new String[200];
    public TextView[] studentRows = new TextView[2000];

    // Shows the master list menu: import options, export options and removal of names not in a class.
    public void masterListOptionsPopup(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        String[] menuOptions = {getString(R.string.ImportOptions),
                getString(R.string.ExportOptions),
                getString(R.string.RemoveNamesNotInClass)};
        // Item ids 0, 1 and 2 are the positions in menuOptions, and the click handler below
        // switches on these ids.
        for (int option = 0; option < 3; option++) {
            menu.getMenu().add(0, option, 0, menuOptions[option]);
        }
        // The removal option is drawn in the warning color.
        MenuItem removeItem = menu.getMenu().getItem(2);
        // The menu item title is replaced with a colored span, and PopupMenu shows a CharSequence
        // title with its spans.
        String removeTitle = menuOptions[2];
        SpannableString string = new SpannableString(removeTitle);
        int color = getColor(R.color.UAColor);
        string.setSpan(new ForegroundColorSpan(color), 0, string.length(), 0);
        removeItem.setTitle(string);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Defaults to year index 2; only the branch for current year 2 changes it to 1.
                int secondYear = 2;
                if (itemId == 0) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.MasterListImportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.MasterListImportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    // The default list has an empty entry at index 0, so year names sit at indices
                    // 1 to 3 and year index n uses yearNames[n + 1].
                    String[] yearNames = list.preferences.getString("yearNames",
                            " ," + list.getString(R.string.Year)
                            + " 1," + list.getString(R.string.Year)
                            + " 2," + list.getString(R.string.Year)
                            + " 3,").split(",");
                    // Offer the two years other than the current one.
                    int currentYear = list.yearIndex;
                    String firstYearName;
                    String secondYearName;
                    int firstYear;
                    if (currentYear == 0) {
                        firstYearName = yearNames[2];
                        secondYearName = yearNames[3];
                        firstYear = 1;
                    } else {
                        if (currentYear == 1) {
                            firstYearName = yearNames[1];
                            secondYearName = yearNames[3];
                        } else {
                            firstYearName = yearNames[1];
                            secondYearName = yearNames[2];
                            secondYear = 1;
                        }
                        firstYear = 0;
                    }
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.Import) + " " + firstYearName + " "
                            + list.getString(R.string.List));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option1.setOnClickListener(new ImportFirstYearListListener(list, firstYear, dialog));
                    ((LinearLayout) sheetView.findViewById(R.id.ll2)).setVisibility(View.VISIBLE);
                    TextView option2 = (TextView) sheetView.findViewById(R.id.tvOption2);
                    option2.setText(list.getString(R.string.Import) + " " + secondYearName + " "
                            + list.getString(R.string.List));
                    if (list.darkMode) {
                        option2.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option2.setOnClickListener(new ImportSecondYearListListener(list, secondYear, dialog));
                    ((LinearLayout) sheetView.findViewById(R.id.ll3)).setVisibility(View.VISIBLE);
                    TextView option3 = (TextView) sheetView.findViewById(R.id.tvOption3);
                    if (list.darkMode) {
                        option3.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    // Only one cloud source is offered: Drive when an account is chosen, otherwise
                    // Dropbox when a token is held, otherwise the option to turn cloud access on.
                    if (list.googleCredential.getSelectedAccountName() != null) {
                        option3.setText(list.getString(R.string.FromDrive));
                        option3.setOnClickListener(new ImportFromDriveListener(list, dialog));
                    } else if (list.dropboxToken != null) {
                        option3.setText(list.getString(R.string.FromDropbox));
                        option3.setOnClickListener(new ImportFromDropboxListener(list, dialog));
                    } else {
                        option3.setText(list.getString(R.string.EnableCloudOptions));
                        option3.setOnClickListener(new EnableCloudOptionsListener(list, dialog));
                    }
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new CancelImportSheetListener(list, dialog));
                    dialog.show();
                    // On screens wider than 500dp the sheet is held at 500dp wide, converted to
                    // pixels with scale; -1 is MATCH_PARENT for the height.
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.scale * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                if (item.getItemId() == 1) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.MasterListExportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.MasterListExportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.EmailMasterList));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option1.setOnClickListener(new EmailMasterListListener(list, dialog));
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new CancelExportSheetListener(list, dialog));
                    dialog.show();
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.scale * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                if (item.getItemId() == 2) {
                    ManageStudentList list = ManageStudentList.this;
                    View sheetView = list.getLayoutInflater()
                            .inflate(R.layout.bottom_sheet, null);
                    LinearLayout layout = (LinearLayout) sheetView.findViewById(R.id.llBottom);
                    if (list.darkMode) {
                        layout.setBackgroundColor(Color.rgb(50, 50, 50));
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(list);
                    dialog.setContentView(sheetView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    TextView header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(list.getString(R.string.RemoveStudentsFromMasterList));
                    header.setTextColor(Color.rgb(130, 130, 130));
                    TextView description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(list.getString(R.string.RemoveStudentsDescription));
                    description.setTextColor(Color.rgb(130, 130, 130));
                    ((LinearLayout) sheetView.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
                    TextView option1 = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option1.setText(list.getString(R.string.RemoveStudents));
                    if (list.darkMode) {
                        option1.setTextColor(list.getColor(R.color.ToolBarColorDark));
                    }
                    option1.setOnClickListener(new RemoveStudentsListener(list, dialog));
                    TextView cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(list.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new CancelRemoveSheetListener(list, dialog));
                    dialog.show();
                    if (list.screenWidthDp > 500) {
                        int width = (int) (list.scale * 500.0F);
                        dialog.getWindow().setLayout(width, -1);
                    }
                }
                return true;
            }
        });
        menu.show();
    }

    // Adds the master list student at masterIndex to this class and creates empty attendance and assignment records for it.
    public void addStudentToClass(int masterIndex) {
        // Trimming first drops the padding spaces so the new entry joins the last one directly;
        // the spaces are added back afterwards to keep the stored form.
        studentNames = studentNames.trim();
        // The new entry carries the master list notes followed by an "active" status and a
        // trailing comma, so the next entry can be appended the same way.
        studentNames = studentNames + allStudentNotes[masterIndex] + "active,";
        // Re-padding with spaces keeps the stored string in the " ... " form that the other list
        // strings in this class also use.
        studentNames = " " + studentNames + " ";
        prefsEditor.putString("classStudentNames" + classIndex, studentNames);

        // studentCount is the next free slot; the active arrays hold 200 entries, so adding a
        // 201st student throws ArrayIndexOutOfBoundsException.
        activeFirstNames[studentCount] = studentFirstNames[masterIndex];
        activeLastNames[studentCount] = studentLastNames[masterIndex];
        activeIds[studentCount] = studentIds[masterIndex];
        activeStatuses[studentCount] = "active";
        // Must advance only after all four active arrays are filled, so they stay aligned by
        // index.
        studentCount++;

        // The stored list has a blank first and last entry, so the count is the field count minus
        // 2; the default " , " splits to one element, giving -1 and an empty loop. Example: "
        // ,d1,d2, " splits to four fields, so two dates.
        int dateCount = preferences.getString("date" + classIndex, " , ").split(",").length - 2;
        // Counted the same way as dates: " ,a1,a2,a3, " splits to five fields, giving three
        // assignments.
        int assignmentCount = preferences.getString("title" + classIndex, " , ").split(",").length - 2;

        // Each record starts with the same blank leading field as the date and title lists, so
        // index i in a record matches index i in those lists.
        String as = " ,";
        String attendance = " ,";
        String attendanceCom = " ,";
        // One "E" per existing date, with an empty comment per date, so the new student's
        // attendance has as many fields as the class has dates.
        for (int d = 0; d < dateCount; d++) {
            attendance = attendance + "E,";
            attendanceCom = attendanceCom + ",";
        }
        // The closing space supplies the blank last field that the "length - 2" count relies on.
        attendance = attendance + " ";
        attendanceCom = attendanceCom + " ";

        String assignmentCom = " ,";
        // Every existing assignment starts as "EXEMPT" for the new student, with an empty comment
        // for each.
        for (int d = 0; d < assignmentCount; d++) {
            as = as + "EXEMPT,";
            assignmentCom = assignmentCom + ",";
        }
        as = as + " ";
        assignmentCom = assignmentCom + " ";

        // The records are keyed by first name, last name and id joined with no separator, so two
        // students whose joined text matches share one set of records.
        String studentKey = studentFirstNames[masterIndex] + studentLastNames[masterIndex] + studentIds[masterIndex];
        prefsEditor.putString("attendance" + classIndex + studentKey, attendance);
        prefsEditor.putString("as" + classIndex + studentKey, as);
        prefsEditor.putString("attendanceCom" + classIndex + studentKey, attendanceCom);
        prefsEditor.putString("assignmentCom" + classIndex + studentKey, assignmentCom);
        // commit() writes synchronously, so the data is saved before the list is rebuilt below.
        prefsEditor.commit();

        // Rebuild first, then apply the current search text, then color the rows; the filter and
        // coloring act on the rows the rebuild makes.
        refreshStudentList();
        filterStudents(searchBox.getText().toString());
        updateRowColors();
    }
}
