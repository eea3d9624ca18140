package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import java.text.Collator;

public class ManageStudentList extends AppCompatActivity implements PermissionCallbacks {

    //Change max values to increase/decrease number of people that may be stored
    public int maxNames = 2000, maxStudents = 200, periodCount = 20;
    public int rowIndex, studentCount, overlayTransparency, seekBarValue, dialogPadding, labelTextSize;
    public int selectedIndex, classCount, pendingIndex, yearCount, rowCount, pendingCount, screenWidthDp;
    public int currentYear, currentTerm, courseCount, fileCount, selectedFileIndex, allStudentCount;
    public float density;
    public String currentClassName, market, dropboxAccountName, preferAccountName, deviceType, allStudentList;
    public String rootFolderId, courseFolderId, fileToRead, yearName;

    public String[] studentFirstNames = new String[maxNames];
    public String[] studentLastNames = new String[maxNames];
    public String[] studentIds = new String[maxNames];
    public String[] allStudentNotes = new String[maxNames];

    public String[] activeFirstNames = new String[maxStudents];
    public String[] activeLastNames = new String[maxStudents];
    public String[] activeIds = new String[maxStudents];
    public String[] activeStatuses = new String[maxStudents];

    public String[] classPeriodLabels = new String[periodCount];
    public String[] classIds = new String[periodCount];
    public String[] classSectionNames = new String[100], classSectionIds = new String[100];
    public String[] classSectionStatuses = new String[100];
    public String[] dayLabels = new String[6];

    public LinearLayout[] allStudentRows = new LinearLayout[maxNames];
    public LinearLayout[] allStudentInfoLayouts = new LinearLayout[maxNames];
    public TextView[] allStudentSubtitles = new TextView[maxNames];
    public TextView[] allStudentTitles = new TextView[maxNames];
    public TextView[] allStudentDetails = new TextView[maxNames];
    public ImageView[] allStudentDeleteIcons = new ImageView[maxNames];
    public ImageView[] allStudentMoveIcons = new ImageView[maxNames];

    public LinearLayout[] classInfoLayouts = new LinearLayout[maxNames];
    public TextView[] classFirstNameViews = new TextView[maxStudents];
    public TextView[] classLastNameViews = new TextView[maxStudents];
    public TextView[] classNoteViews = new TextView[maxNames];
    public ImageView[] classMenuIcons = new ImageView[maxStudents];
    public LinearLayout[] classRowLayouts = new LinearLayout[maxStudents];

    public LinearLayout rootLayout, addFormPanel, tipsOverlay, topLayout, masterListLayout, classListLayout;
    public LinearLayout bottomLayout, addButtonContainer, fullScreenContainer, seekBarLayout;
    public TextView masterSummary, classNameView, activeStudentsLabel, emptyStateText, seekBarLabel;
    public TextView addButtonLabel, sheetsImportLabel, classroomImportLabel;
    public EditText searchBox;
    public SeekBar seekBar;

    public TypedValue selectableBackground;
    public FloatingActionButton addButton, sheetsImportFab, classroomImportFab;
    public Animation fabOpenAnimation, fabCloseAnimation, fabRotateOpenAnimation, fabRotateCloseAnimation;
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    public String[] courseNames = new String[100], courseIds = new String[100];
    public Classroom classroomService;
    public GoogleAccountCredential classroomCredential;
    public static final String[] CLASSROOM_SCOPES = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    public static final String[] DRIVE_SCOPES = {"https://www.googleapis.com/auth/drive"};
    public Drive driveService;
    public GoogleAccountCredential driveCredential;
    public DbxClientV2 dropboxClient;

    public boolean darkMode = false, addFormOpen = false, tipsVisible = false, classesChanged = false;

    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003, RC_ACCOUNT_PICKER = 1000;

    /**
     * Runs again through the annotation when the GET_ACCOUNTS permission request with code 1003
     * returns.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (b.r.a_2.o(this, android.Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            // A saved account name is reused without showing a picker. The picker (result code
            // 1000) appears only when none is stored.
            String accountName = sharedPreferences.getString("classRoomAccountName", null);
            if (accountName != null) {
                classroomCredential.setSelectedAccountName(accountName);
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        classroomCredential.newChooseAccountIntent(),
                        RC_ACCOUNT_PICKER);
            }
        } else {
            b.r.a_2.A(this,
                    getString(R.string.ClassroomAccessRequest),
                    REQUEST_PERMISSION_GET_ACCOUNTS, android.Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    public static boolean isNetworkConnected(ManageStudentList context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(ManageStudentList manageStudentList, String s) {
        Toast.makeText(manageStudentList, s, Toast.LENGTH_LONG).show();
    }

    public void saveClassIds() {

        // Stored as " ," + each of the periodCount ids followed by "," + " ", so every id,
        // including a null one (written as "null"), sits between commas and the string never
        // starts or ends with an empty field. With 20 periods this always writes 20 entries,
        // whatever is actually in use.
        String classIdsString = " ,";
        // Year and term share one key: year 3, term 2 gives index 302, so the key is
        // "classClassroomIds302". This only stays unique while currentTerm is below 100.
        int classIndex = currentYear * 100 + currentTerm;
        for (int i = 0; i < periodCount; i++) {
            classIdsString += classIds[i] + ",";
        }
        classIdsString += " ";
        prefsEditor.putString("classClassroomIds" + classIndex, classIdsString);
        // commit() writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        prefsEditor.commit();

    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showTipsOverlay() {
        tipsVisible = true;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setPadding(dialogPadding, dialogPadding * 10, dialogPadding, dialogPadding);
        tipsOverlay.setBackgroundColor(getColor(R.color.TipScreenColor));
        tipsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsOverlay.setVisibility(View.GONE);
                tipsVisible = false;
            }
        });
        int tipPadding = (int) (10 * density);
        TextView tipsTextView = new TextView(this);
        tipsTextView.setTextColor(Color.WHITE);
        if (market.equals("Amazon")) {
            tipsTextView.setText(getString(R.string.AddStudentsToClassTipsAmazon));
        } else {
            tipsTextView.setText(getString(R.string.AddStudentsToClassTips));
        }
        // The two branches differ only in padding. When rowCount is smaller than pendingCount the
        // padding is a fixed multiple of 10 dp; otherwise the side padding grows as rowCount / 5.
        if (rowCount < pendingCount) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsTextView.setTextSize(16f);
            } else {
                tipsTextView.setTextSize(18f);
            }
            tipsTextView.setPadding(tipPadding * 2, tipPadding * 6, tipPadding * 2, tipPadding * 2);
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsTextView.setTextSize(16f);
            } else {
                tipsTextView.setTextSize(18f);
            }
            tipsTextView.setPadding(rowCount / 5, tipPadding * 2, rowCount / 5, tipPadding * 2);
        }
        LinearLayout videoLayout = new LinearLayout(this);

        TextView youtubeTextView = new TextView(this);
        youtubeTextView.setText(getString(R.string.YouTubeTutorial));
        youtubeTextView.setTextSize(22f);
        youtubeTextView.setTextColor(Color.WHITE);
        youtubeTextView.setTypeface(null, Typeface.BOLD);
        youtubeTextView.setPadding(dialogPadding * 4, dialogPadding * 3, dialogPadding, dialogPadding);
        youtubeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=ryxJo-YQl0A")));
            }
        });
        videoLayout.addView(youtubeTextView);
        tipsOverlay.addView(tipsTextView);
        tipsOverlay.addView(videoLayout);
        // addContentView stacks the overlay over the existing content. Tapping it hides it but
        // does not remove it, so each call adds another view.
        addContentView(tipsOverlay, params1);
    }

    /**
     * Sorts the master list by last name and then by first name, keeping studentFirstNames,
     * studentLastNames and studentIds aligned by swapping all three together. Only the first
     * allStudentCount entries are touched, and each must be non-null or the comparisons will
     * throw.
     */
    public void sortStudentNames() {
        String tempString;
        int swap = 1, place = 0, change = 0;
        boolean listChanged = false;

        Collator collator = Collator.getInstance();

        // Bubble sort that repeats full passes until a pass makes no swap. That is O(n^2)
        // comparisons, so with up to maxNames (2000) entries a badly ordered list can take
        // millions of comparisons.
        while (swap == 1) {
            for (place = 0; place < allStudentCount - 1; place++) {
                // Collator orders names by the device locale's rules, not by raw char values, so
                // case and accents sort the way a reader expects.
                if (collator.compare(studentLastNames[place], studentLastNames[place + 1]) > 0) {
                    tempString = studentFirstNames[place + 1];
                    studentFirstNames[place + 1] = studentFirstNames[place];
                    studentFirstNames[place] = tempString;
                    tempString = studentLastNames[place + 1];
                    studentLastNames[place + 1] = studentLastNames[place];
                    studentLastNames[place] = tempString;
                    tempString = studentIds[place + 1];
                    studentIds[place + 1] = studentIds[place];
                    studentIds[place] = tempString;
                    change = 1;
                }
            }
            if (change == 1) {
                swap = 1;
                change = 0;
                listChanged = true;
            } else {
                swap = 0;
            }
        }

        // Second bubble pass breaks ties on first name. It only swaps neighbours whose last names
        // are equal under String.equals, so the last-name order from the first pass is kept. Last
        // names the collator treats as equal but equals() does not are never reordered by first
        // name.
        swap = 1;
        while (swap == 1) {
            for (place = 0; place < allStudentCount - 1; place++) {
                if (studentLastNames[place].equals(studentLastNames[place + 1])) {
                    if (collator.compare(studentFirstNames[place], studentFirstNames[place + 1]) > 0) {
                        tempString = studentFirstNames[place + 1];
                        studentFirstNames[place + 1] = studentFirstNames[place];
                        studentFirstNames[place] = tempString;
                        tempString = studentLastNames[place + 1];
                        studentLastNames[place + 1] = studentLastNames[place];
                        studentLastNames[place] = tempString;
                        tempString = studentIds[place + 1];
                        studentIds[place + 1] = studentIds[place];
                        studentIds[place] = tempString;
                        change = 1;
                    }
                }

            }
            if (change == 1) {
                swap = 1;
                change = 0;
                listChanged = true;
            } else {
                swap = 0;
            }
        }
        // The list is only rewritten when a swap happened, so an already sorted list costs no
        // preference write.
        if (listChanged) {
            // Same " ," prefix, comma-terminated fields and trailing " " layout as the class id
            // string, with three fields per student (first, last, id). notes are not part of this
            // record.
            allStudentList = " ,";
            for (int k = 0; k < allStudentCount; k++) {
                allStudentList += studentFirstNames[k] + ",";
                allStudentList += studentLastNames[k] + ",";
                allStudentList += studentIds[k] + ",";
            }
            allStudentList += " ";
            // Keyed per year only, e.g. "allStudentsList3" for currentYear 3, so all terms of a
            // year share one master list.
            prefsEditor.putString("allStudentsList" + currentYear, allStudentList);
            prefsEditor.commit();
        }
    }

    /**
     * Builds views lazily and only for rows not yet built. Class rows run from classCount up to
     * studentCount, and master rows from selectedIndex up to allStudentCount; afterwards both
     * markers are advanced. Views that already exist are reused, so their widths and colours are
     * not recomputed here.
     */
    public void buildStudentRows() {
        int colWidthMinus40, colWidthMinus70;
        final String unique = "sans-serif-medium";
        // Column width in pixels is a share of rowCount minus 40 dp: half below 450 dp, two fifths
        // below 900 dp, and a quarter above that. For example, with rowCount 1080 and density 3 on
        // a narrow screen, 540 - 120 = 420.
        if (screenWidthDp < 450) {
            colWidthMinus40 = (int) ((rowCount / 2) - (40 * density));
        } else {
            if (screenWidthDp < 900) {
                colWidthMinus40 = (int) ((rowCount * 2 / 5) - (40 * density));
            } else {
                colWidthMinus40 = (int) ((rowCount / 4) - (40 * density));
            }
        }

        // Only appends rows. If studentCount has dropped below classCount, nothing is rebuilt and
        // the existing views stay as they are.
        if (studentCount > classCount) {
            for (int g = classCount; g < studentCount; g++) {
                classInfoLayouts[g] = new LinearLayout(this);
                classInfoLayouts[g].setOrientation(LinearLayout.VERTICAL);
                //First Student Name Row
                classLastNameViews[g] = new TextView(this);
                classLastNameViews[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                classLastNameViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classLastNameViews[g].setWidth(colWidthMinus40);
                classLastNameViews[g].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
                //Second Student Name Row
                classFirstNameViews[g] = new TextView(this);
                classFirstNameViews[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                classFirstNameViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classFirstNameViews[g].setWidth(colWidthMinus40);
                classFirstNameViews[g].setPadding(dialogPadding * 4, 0, dialogPadding, 0);
                //Student Note Row
                classNoteViews[g] = new TextView(this);
                classNoteViews[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                classNoteViews[g].setWidth(colWidthMinus40);
                classNoteViews[g].setPadding(dialogPadding * 4, 0, dialogPadding, dialogPadding);

                classInfoLayouts[g].addView(classLastNameViews[g]);
                classInfoLayouts[g].addView(classFirstNameViews[g]);
                classInfoLayouts[g].addView(classNoteViews[g]);
                //Student Menu
                classMenuIcons[g] = new ImageView(this);
                classMenuIcons[g].setImageResource(R.drawable.vector_more_vert);
                classMenuIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                classMenuIcons[g].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    classMenuIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    classMenuIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }

                // A final copy of the loop index is needed so each click listener captures its own
                // row number rather than the loop variable.
                final int info = g;
                classMenuIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row index, not a student value, so the menu acts on whatever
                        // now sits at this position in the active arrays.
                        showStudentMenu(classMenuIcons[info], info);
                    }
                });

                //Student Entire Row Layout
                classRowLayouts[g] = new LinearLayout(this);
                classRowLayouts[g].setOrientation(LinearLayout.HORIZONTAL);
                classRowLayouts[g].setGravity(Gravity.CENTER_VERTICAL);
                classRowLayouts[g].setPadding(0, 0, 0, dialogPadding);
                classRowLayouts[g].addView(classInfoLayouts[g]);
                classRowLayouts[g].addView(classMenuIcons[g]);
            }
            // Marks rows 0..studentCount-1 as built, so the next call only creates newly added
            // students.
            classCount = studentCount;
        }

        // Same breakpoints as the class column, but 70 dp narrower, leaving room for the delete
        // and move icons on each side of a master row.
        if (screenWidthDp < 450) {
            colWidthMinus70 = (rowCount / 2) - (int) (70 * density);
        } else {
            if (screenWidthDp < 900) {
                colWidthMinus70 = (rowCount * 2 / 5) - (int) (70 * density);
            } else {
                colWidthMinus70 = (rowCount / 4) - (int) (70 * density);
            }
        }

        //Build and style lay out for ALL STUDENTS --------
        if (allStudentCount > selectedIndex) {
            for (int g = selectedIndex; g < allStudentCount; g++) {
                allStudentInfoLayouts[g] = new LinearLayout(this);
                allStudentInfoLayouts[g].setOrientation(LinearLayout.VERTICAL);
                //First Student Name Row
                allStudentTitles[g] = new TextView(this);
                allStudentTitles[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                allStudentTitles[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allStudentTitles[g].setPadding(dialogPadding * 2, dialogPadding, dialogPadding, 0);
                allStudentTitles[g].setWidth(colWidthMinus70);
                //Second Student Name Row
                allStudentSubtitles[g] = new TextView(this);
                allStudentSubtitles[g].setTypeface(Typeface.create(unique, Typeface.NORMAL));
                allStudentSubtitles[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allStudentSubtitles[g].setPadding(4 * dialogPadding, 0, dialogPadding, 0);
                allStudentSubtitles[g].setWidth(colWidthMinus70);
                //Student Note Row
                allStudentDetails[g] = new TextView(this);
                allStudentDetails[g].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                allStudentDetails[g].setPadding(4 * dialogPadding, 0, dialogPadding, dialogPadding);
                allStudentDetails[g].setWidth(colWidthMinus70);
                // Notes in the master list are held to one line so each row keeps a fixed height.
                allStudentDetails[g].setSingleLine(true);

                allStudentInfoLayouts[g].addView(allStudentTitles[g]);
                allStudentInfoLayouts[g].addView(allStudentSubtitles[g]);
                allStudentInfoLayouts[g].addView(allStudentDetails[g]);
                //Student Row Layout
                allStudentRows[g] = new LinearLayout(this);
                allStudentRows[g].setOrientation(LinearLayout.HORIZONTAL);
                allStudentRows[g].setGravity(Gravity.CENTER_VERTICAL);
                allStudentRows[g].setPadding(0, 0, 0, dialogPadding);
                //Student Delete icon
                allStudentDeleteIcons[g] = new ImageView(this);
                allStudentDeleteIcons[g].setImageResource(R.drawable.vector_delete);
                allStudentDeleteIcons[g].setBackgroundResource(selectableBackground.resourceId);
                allStudentDeleteIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);

                if (darkMode) {
                    allStudentDeleteIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    allStudentDeleteIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                // The captured index refers to a position in the master arrays. If sorting or
                // deletion moves entries, the listener acts on whoever now sits at that position.
                final int s = g;
                allStudentDeleteIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteStudent(s);
                    }
                });
                //Student Add to Active Class icon
                allStudentMoveIcons[g] = new ImageView(this);
                allStudentMoveIcons[g].setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                allStudentMoveIcons[g].setImageResource(R.drawable.vector_arrow_right);
                allStudentMoveIcons[g].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    allStudentMoveIcons[g].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    allStudentMoveIcons[g].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                }
                final int vi = g;
                allStudentMoveIcons[g].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check is done at click time against the current studentCount, so the
                        // class cannot grow past maxStudents (200) even if rows were built
                        // earlier.
                        if (studentCount < maxStudents) {
                            addStudentToClass(vi);
                        } else {
                            showAlert(getString(R.string.Alert),
                                    getString(R.string.MaxStudentsWarning));
                        }
                    }
                });
                //Student Entire Row Layout
                allStudentRows[g].addView(allStudentDeleteIcons[g]);
                allStudentRows[g].addView(allStudentInfoLayouts[g]);
                allStudentRows[g].addView(allStudentMoveIcons[g]);
            }
            // Records how many master rows exist, so later calls build only the new ones.
            selectedIndex = allStudentCount;
        }
    }
}
