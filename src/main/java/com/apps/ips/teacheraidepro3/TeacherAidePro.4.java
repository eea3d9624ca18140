package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners.CalendarDisplayHelper;
import app.util.TextBuilders;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import b.i.d.k.b_2;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.classroom.Classroom;
import java.util.Calendar;

public class TeacherAidePro extends AppCompatActivity
        implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};

    public boolean attendanceMode;
    public float density;
    public SharedPreferences prefs;
    public Button importStudentsButton;
    public SharedPreferences.Editor prefsEditor;
    public int classPosition;
    public String deviceType;
    public int calledCount;
    public TextView nameLabel;
    public boolean gradeColumnMode;
    public TextView bottomInfoText;
    public TextView classSubtitleText;
    public int dayCount;
    public Vibrator vibrator;
    public boolean autoFocusEnabled;
    public String secondaryDataKey;
    public ImageView logoImage;
    public int periodCount;
    public boolean isBackupEnabled;
    public ImageView avatarImage;
    public ImageView iconImage;
    public boolean callOneTime;
    public boolean firstNameFirst;
    public boolean categoryEnabled;
    public boolean hasPendingSave;
    public int classId;
    public LinearLayout tableLayout;
    public Classroom mService;
    public Calendar calendar;
    public int padding;
    public int columnCount2;
    public LinearLayout contentLayout2;
    public int columnSpacing;

    public String market = "Google";
    public boolean isPremium = false;
    public boolean darkMode = false;
    public boolean enableSound = false;
    public boolean emailStudents = false;
    public String[] gradeLabels = new String[5];
    public int[] categoryColors = new int[5];
    public int[] categoryWeights = new int[5];
    public int studentCount = 0;
    public int assessmentCount = 0;
    public int assignmentCount2 = 0;
    public int selectedIndex = -1;
    public int selectedAssignmentIndex = -1;
    public int currentYear = 0;
    public int currentTerm = 0;
    public int[] attendanceColors = new int[12];
    /**
     * Sized 201 by 200: up to 201 students and 200 dates or assignments; larger counts would
     * overflow every parallel array.
     */
    public boolean[] studentFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] captions = new String[201];
    public String[] notes = new String[201];
    public String[] studentStatuses = new String[201];
    public String[] extraColumn1Values = new String[201];
    public String[] extraColumn2Values = new String[201];
    /**
     * Indexed [student][date column]; values store commas as "*!".
     */
    public String[][] attendanceComments = new String[201][200]; // Gets the attendance comments for every student for every date
    public long[] dateMillis = new long[200];
    public String[] assignmentNames2 = new String[200];
    public long[] assignmentDueDates2 = new long[200];
    public String[][] assignmentScores2 = new String[201][200];
    /**
     * Indexed [student][assignment column]; uses the same "*!" comma escaping as
     * attendanceComments.
     */
    public String[][] assignmentComments = new String[201][200]; // Gets the assignment comments for every student for every assignment
    public String[] categoryLabels = new String[200];
    public int[] assignmentMaxPoints = new int[200];

    public final TextView[] studentNameViews = new TextView[201];
    public TextView[] lastNameViews = new TextView[201];
    public TextView[][] scoreViews = new TextView[201][200];
    public TextView[][] commentViews = new TextView[201][200];
    public TextView[] columnTitleViews = new TextView[200];
    public TextView[] columnSubtitleViews = new TextView[200];
    public TextView[] columnFooterViews = new TextView[200];
    public LinearLayout[] listRows = new LinearLayout[201];
    public int[] periodIds = new int[20];


    /**
     * Shows the previous/next arrows for the current column: both hidden when there are at most
     * one column, one hidden at either end. iconImage is the one hidden at index 0, and
     * avatarImage the one hidden at the last index.
     */
    public void updateArrowVisibility() {
        if (attendanceMode) {
            if (assessmentCount <= 1) {
                iconImage.setVisibility(View.GONE);
                avatarImage.setVisibility(View.GONE);
            } else if (selectedIndex == 0) {
                iconImage.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);
            } else if (selectedIndex == assessmentCount-1) {
                iconImage.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.GONE);
            } else {
                iconImage.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (assignmentCount2 <= 1) {
                iconImage.setVisibility(View.GONE);
                avatarImage.setVisibility(View.GONE);
            } else if (selectedAssignmentIndex == 0) {
                iconImage.setVisibility(View.GONE);
                avatarImage.setVisibility(View.VISIBLE);
            } else if (selectedAssignmentIndex == assignmentCount2-1) {
                iconImage.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.GONE);
            } else {
                iconImage.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the single header column for the selected assignment; an index of -1 shows the "no
     * assignments available" text.
     */
    public void updateAssignmentPanel() {
        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        if (selectedAssignmentIndex >= 0) {
            columnTitleViews[0].setText(assignmentNames2[selectedAssignmentIndex].replace("*!",","));
            // When categories are on, the subtitle shows the category, or a red warning if it is
            // empty; otherwise it shows max points.
            if (categoryEnabled) {
                if (categoryLabels[selectedAssignmentIndex].equals("")) {
                    columnSubtitleViews[0].setText(getString(R.string.CategoryMissing));
                    columnSubtitleViews[0].setTextColor(Color.RED);
                } else {
                    columnSubtitleViews[0].setText(categoryLabels[selectedAssignmentIndex]);
                    if (darkMode) {
                        columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
                    } else {
                        columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
                    }
                }
            } else {
                columnSubtitleViews[0].setText(assignmentMaxPoints[selectedAssignmentIndex] + " " + getString(R.string.Points));
            }

            // The footer shows the due date as month name plus day of month.
            columnFooterViews[0].setText(helper.getMonthName(this, assignmentDueDates2[selectedAssignmentIndex]) + " " + helper.getDayOfMonth(this, assignmentDueDates2[selectedAssignmentIndex]));
        } else {
            columnTitleViews[0].setText(getString(R.string.No));
            columnSubtitleViews[0].setText(getString(R.string.Assignments));
            columnFooterViews[0].setText(getString(R.string.Available));
            if (darkMode) {
                columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
            } else {
                columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
            }
        }
    }

    /**
     * Only ever greys labels out; it never restores their colour, so a label stays grey until
     * something else resets it.
     */
    public void updateCaptionColors() {
        boolean captionsAvailable = hasSavedStudents();
        boolean dataAvailable = hasDataForPeriod(currentYear);

        // Grey out the labels whose data is not available
        if (!captionsAvailable) {
            nameLabel.setTextColor(Color.LTGRAY);
        }
        if (!dataAvailable) {
            bottomInfoText.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Refreshes column 0 for the selected attendance date. With no dates, every cell is cleared
     * and its background reset.
     */
    public void updateCommentCells() {
        if (assessmentCount > 0) {
            for (int u2 = 0; u2 < studentCount; u2++) {
                // Assumes selectedIndex is valid whenever assessmentCount > 0; -1 would throw
                // here.
                colorCell(u2, selectedIndex);
                if (attendanceComments[u2][selectedIndex].equals("")) {
                    commentViews[u2][0].setText(getString(R.string.AddComments));
                    commentViews[u2][0].setTypeface(null, Typeface.ITALIC);
                    if (darkMode) {
                        commentViews[u2][0].setTextColor(Color.rgb(120,120,120));
                    } else {
                        commentViews[u2][0].setTextColor(Color.rgb(160,160,160));
                    }
                } else {
                    commentViews[u2][0].setText(attendanceComments[u2][selectedIndex].replace("*!",","));
                    commentViews[u2][0].setTypeface(null, Typeface.NORMAL);
                    if (darkMode) {
                        commentViews[u2][0].setTextColor(Color.rgb(230,230,230));
                    } else {
                        commentViews[u2][0].setTextColor(Color.rgb(80,80,80));
                    }
                }
            }
        } else {
            for (int u2 = 0; u2 < studentCount; u2++) {
                scoreViews[u2][0].setText("");
                commentViews[u2][0].setText("");
                scoreViews[u2][0].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void vibrateIfEnabled() {
        // Vibration depends on isBackupEnabled, not on a vibration-specific flag.
        if (isBackupEnabled) {
            vibrator.vibrate(40);
        }
    }

    /**
     * Fills the header with month, day and weekday of the selected date, or the "no attendance
     * available" text when the index is -1.
     */
    public void updateAttendancePanel() {
        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        if (selectedIndex >= 0) {
            columnTitleViews[0].setText(helper.getMonthName(this, dateMillis[selectedIndex]));
            columnSubtitleViews[0].setText(helper.getDayOfMonth(this, dateMillis[selectedIndex]));
            columnFooterViews[0].setText(helper.getDayOfWeekName(this, dateMillis[selectedIndex]));
        } else {
            columnTitleViews[0].setText(getString(R.string.No));
            columnSubtitleViews[0].setText(getString(R.string.AttendanceSmall));
            columnFooterViews[0].setText(getString(R.string.Available));
        }
        // The subtitle colour is set in both branches, unlike updateAssignmentPanel, which only
        // sets it in some branches.
        if (darkMode) {
            columnSubtitleViews[0].setTextColor(Color.rgb(200,200,200));
        } else {
            columnSubtitleViews[0].setTextColor(Color.rgb(120,120,120));
        }
    }

    public void showStudentPhotoDialog(String firstName, String lastName, String id) {
        int captionTextSize = 20;
        if (deviceType.equals("ltablet")) {
            captionTextSize = 28;
        } else if (deviceType.equals("mtablet")) {
            captionTextSize = 26;
        }

        int photoWidth;
        int photoHeight;

        // Photo size is a fraction of columnCount2: half when it is below columnSpacing, a fifth
        // otherwise. For example, 1000 with columnSpacing 1200 gives a 500x500 thumbnail, and 1500
        // gives 300x300.
        if (columnCount2 < columnSpacing) {
            photoWidth = columnCount2 / 2;
            photoHeight = columnCount2 / 2;
        } else {
            photoWidth = columnCount2 / 5;
            photoHeight = columnCount2 / 5;
        }

        int paddingRowSize = (int) (density * 5);
        LinearLayout shareContainer1 = new LinearLayout(this);
        shareContainer1.setOrientation(LinearLayout.VERTICAL);
        shareContainer1.setGravity(Gravity.CENTER);
        shareContainer1.setPadding(0, paddingRowSize * 2, 0, paddingRowSize * 2);

        LinearLayout attendanceRow = new LinearLayout(this);
        attendanceRow.setLayoutParams(new LinearLayout.LayoutParams(photoWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout mainAttendanceLayout = new LinearLayout(this);
        mainAttendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mainAttendanceLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView captionTitle = new TextView(this);
        captionTitle.setTextSize(captionTextSize);
        captionTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            captionTitle.setTextColor(Color.rgb(230,230,230));
        } else {
            captionTitle.setTextColor(Color.rgb(100,100,100));
        }

        captionTitle.setTypeface(null, Typeface.BOLD);
        captionTitle.setSingleLine(true);
        captionTitle.setText(firstName + " " + lastName);
        captionTitle.setEllipsize(TextUtils.TruncateAt.END);
        captionTitle.setPadding(paddingRowSize * 2, 0, paddingRowSize * 2, 0);

        mainAttendanceLayout.addView(captionTitle);

        ImageView avatarImageView = new ImageView(this);

        // The photo file name is built from first name, last name and id, so it must match exactly
        // how photos are saved; a renamed student loses their photo.
        String newFilePath = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + id + ".jpg";

        if (TextBuilders.fileExists(newFilePath)) {
            // Any failure while loading the photo is swallowed, and the dialog then shows only the
            // name.
            try {
                Bitmap mThumbnail;
                mThumbnail = new BitmapDrawable(getResources(), newFilePath).getBitmap();
                mThumbnail = ThumbnailUtils.extractThumbnail(mThumbnail, photoWidth, photoHeight);
                Resources res1 = getResources();
                b_2 dr = new b.i.d.k.a_2(res1, mThumbnail);
                // Passes true to the rounded drawable; its effect depends on b_2 and is not
                // assumed here.
                dr.b (true);
                avatarImageView.setImageDrawable(dr);
                shareContainer1.addView(avatarImageView);
            } catch (Exception e) {

            }
        }

        shareContainer1.addView(mainAttendanceLayout);

        AlertDialog.Builder wordBuilder = new AlertDialog.Builder(this);
        wordBuilder.setView(shareContainer1);
        wordBuilder.setCancelable(true)
                .setPositiveButton(getString(R.string.Next),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With no attendance dates there is nothing to exclude, so the
                                // next pick goes ahead. Otherwise calledCount of 0 means no
                                // student can be called, and a toast replaces the pick.
                                if (assessmentCount == 0) {
                                    // callOneTime chooses pickRandomStudent over callRandomStudent
                                    // for the next pick.
                                    if (callOneTime) {
                                        pickRandomStudent();
                                    } else {
                                        callRandomStudent();
                                    }
                                } else if (calledCount == 0) {
                                    showToast(getString(R.string.AllStudentsAbsent));
                                } else if (callOneTime) {
                                    pickRandomStudent();
                                } else {
                                    callRandomStudent();
                                }
                            }
                        })
                .setNeutralButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton(getString(R.string.Settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent settingsIntent1 = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);
                                settingsIntent1.putExtra("scale", density);
                                settingsIntent1.putExtra("deviceType", deviceType);
                                settingsIntent1.putExtra("market", market);
                                settingsIntent1.putExtra("darkMode", darkMode);

                                startActivity(settingsIntent1);
                            }
                        });
        Dialog shareDialog = wordBuilder.create();
        shareDialog.show();
    }

    public void refreshStudentList() {
        contentLayout2.removeAllViews();
        // The import button appears only when a term is active and the class is empty; the rows
        // are added after it, so it is always first.
        if (currentTerm > 0 && studentCount == 0) {
            contentLayout2.addView(importStudentsButton);
        }
        for (int i5 = 0; i5 < studentCount; i5++) {
            contentLayout2.addView(listRows[i5]);
        }
        String numberString = "";
        int i6 = 0;
        int realStudentCount = 0;
        while (i6 < studentCount) {
            // Numbers are added only when hasPendingSave is set; otherwise numberString stays ""
            // for every row.
            if (hasPendingSave) {
                // Single-digit numbers get a leading space so the names line up
                if (i6 + 1 < 10) {
                    numberString = " " + (i6 + 1) + ". ";
                } else {
                    numberString = (i6 + 1) + ". ";
                }
            }

            // Inactive students show a red "inactive" label in the secondary slot and are left out
            // of realStudentCount.
            if (studentStatuses[i6].equals("inactive")) {
                if (firstNameFirst) {
                    TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                            .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                } else {
                    TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                            .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                }
                lastNameViews[i6].setText(getString(R.string.InactiveText));
                lastNameViews[i6].setTextColor(Color.RED);
            } else {
                if (darkMode) {
                    lastNameViews[i6].setTextColor(Color.rgb(220,220,220));
                } else {
                    lastNameViews[i6].setTextColor(Color.rgb(120,120,120));
                }
                if (firstNameFirst) {
                    // secondaryDataKey picks what goes in the secondary text; with "name" the main
                    // line holds only one name and the other moves to the secondary view. Any
                    // other value leaves both views unchanged from before.
                    if (secondaryDataKey.equals("id")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(studentIds[i6]);
                    } else if (secondaryDataKey.equals("name")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                        , firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(lastNames[i6]);
                    } else if (secondaryDataKey.equals("custom1")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn1Values[i6]);
                    } else if (secondaryDataKey.equals("custom2")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(firstNames[i6]).append(" "), lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn2Values[i6]);
                    }
                } else {
                    if (secondaryDataKey.equals("id")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(studentIds[i6]);
                    } else if (secondaryDataKey.equals("name")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                        , lastNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(firstNames[i6]);
                    } else if (secondaryDataKey.equals("custom1")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn1Values[i6]);
                    } else if (secondaryDataKey.equals("custom2")) {
                        TextBuilders.appendAndSetText(TextBuilders.builderOf(numberString)
                                .append(lastNames[i6]).append(", "), firstNames[i6], studentNameViews[i6]);
                        lastNameViews[i6].setText(extraColumn2Values[i6]);
                    }
                }
                realStudentCount++;
            }
            i6++;
        }

        // Singular label only for exactly one active student; zero uses the plural.
        if (realStudentCount == 1) {
            classSubtitleText.setText("(" + realStudentCount + " " + getString(R.string.StudentNum) + ")");
        } else {
            classSubtitleText.setText("(" + realStudentCount + " " + getString(R.string.StudentsNum) + ")");
        }
    }

    public void showCommentDialog(final int studentIndex, final int columnIndex) {

        AlertDialog.Builder commentBuilder = new AlertDialog.Builder(this);
        commentBuilder.setTitle(firstNames[studentIndex] + " " + lastNames[studentIndex]);

        LinearLayout commentLayout = new LinearLayout(this);
        commentLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout.setPadding(padding * 2, padding, padding * 2, padding);
        final EditText commentEditText = new EditText(this);
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentEditText.setHint(getString(R.string.AddComments));
        commentEditText.setSingleLine(false);

        // Strip line breaks as they are typed
        commentEditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s){
                int initialLength = s.length();
                int currentPosition = initialLength;
                // Walks backward from the end so deleting a '\n' never shifts a character that has
                // not been checked yet; every newline is removed, including pasted ones, and an
                // empty field skips the loop.
                while(currentPosition > 0) {
                    char lastChar = s.subSequence(currentPosition- 1, currentPosition).toString().charAt(0);
                    if(lastChar == '\n') {
                        s.replace(currentPosition - 1, currentPosition, "");
                    }
                    currentPosition--;
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        if (attendanceMode) {
            commentEditText.setText(attendanceComments[studentIndex][columnIndex].replace("*!",","));
        } else {
            commentEditText.setText(assignmentComments[studentIndex][columnIndex].replace("*!",","));
        }
        // Puts the cursor at the end of the existing comment so typing appends to it.
        commentEditText.setSelection(commentEditText.length(),commentEditText.length());
        commentLayout.addView(commentEditText);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open right away; both dialog buttons hide it again, which matters
        // because SHOW_FORCED keeps it up otherwise.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        commentBuilder.setView(commentLayout);

        commentBuilder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Line breaks become spaces so the saved comment always stays on one line, even if
                // the watcher missed any.
                final String stringToEdit = TextBuilders.replacedText(commentEditText,"\n"," ","\r"," ");
                // Without gradeColumnMode only one column of comment cells exists (index 0), while
                // the data array is still indexed by the real columnIndex below.
                int selectedColumnIndex = 0;
                if (gradeColumnMode) {
                    selectedColumnIndex = columnIndex;
                }

                // An empty comment shows the italic grey "add comments" prompt instead of a blank
                // cell, matching updateCommentCells.
                if (stringToEdit.equals("")) {
                    commentViews[studentIndex][selectedColumnIndex].setText(getString(R.string.AddComments));
                    commentViews[studentIndex][selectedColumnIndex].setTypeface(null, Typeface.ITALIC);
                    if (darkMode) {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(120,120,120));
                    } else {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(160,160,160));
                    }

                } else {
                    commentViews[studentIndex][selectedColumnIndex].setText(stringToEdit);
                    commentViews[studentIndex][selectedColumnIndex].setTypeface(null, Typeface.NORMAL);
                    if (darkMode) {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(230,230,230));
                    } else {
                        commentViews[studentIndex][selectedColumnIndex].setTextColor(Color.rgb(80,80,80));
                    }
                }

                if (attendanceMode) {
                    // Commas are stored as "*!" because each student's comments are saved as one
                    // comma-joined string; a raw comma would split a comment into two entries when
                    // read back. Display code reverses this with replace("*!", ",").
                    attendanceComments[studentIndex][columnIndex] = stringToEdit.replace(",","*!").replace("\n"," ").replace("\r"," ");
                    // The stored string starts with " ," so the first real comment sits after a
                    // leading placeholder entry; any code that reads it back must skip that first
                    // field.
                    String allAttendanceData = " ,";
                    // Only the first assessmentCount columns are written, so the saved list always
                    // has exactly one entry per existing date, plus the leading placeholder.
                    for (int z = 0; z < assessmentCount; z++) {
                        allAttendanceData = TextBuilders.appendToString(TextBuilders.builderOf(allAttendanceData), attendanceComments[studentIndex][z], ",");
                    }
                    // The key joins classId, first name, last name and student id with no
                    // separator, so renaming a student or changing the id points at a different
                    // key and the old comments are no longer found.
                    TextBuilders.putJoined(allAttendanceData, " ", prefsEditor, TextBuilders.builderOf("attendanceCom").append(classId)
                            .append(firstNames[studentIndex]).append(lastNames[studentIndex]).append(studentIds[studentIndex]).toString());
                    // commit() writes synchronously, so the comment is on disk before the dialog
                    // closes.
                    prefsEditor.commit();
                } else {
                    // Same comma escaping as the attendance branch, applied to the assignment
                    // comment before it is joined and stored.
                    assignmentComments[studentIndex][columnIndex] = TextBuilders.replacedText(commentEditText,",","*!","\n"," ").replace("\r"," ");

                    String allAssignmentData = " ,";
                    for (int z = 0; z < assignmentCount2; z++) {
                        allAssignmentData = TextBuilders.appendToString(TextBuilders.builderOf(allAssignmentData), assignmentComments[studentIndex][z], ",");
                    }
                    TextBuilders.putJoined(allAssignmentData, " ", prefsEditor, TextBuilders.builderOf("assignmentCom").append(classId)
                            .append(firstNames[studentIndex]).append(lastNames[studentIndex]).append(studentIds[studentIndex]).toString());
                    prefsEditor.commit();
                }

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

            }
        });

        commentBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
        commentBuilder.show();

        // Focus is requested after show() so the field is attached to the dialog window when it
        // gets the keyboard.
        commentEditText.requestFocus();
    }

}
