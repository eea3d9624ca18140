package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.util.TextBuilders;

import app.base.ui.PrefsBaseActivity;

import app.cloud.api.client.auth.account.callbacks.ActivityCallback;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import java.text.Collator;

/**
 * Activity holding one class's roster in parallel arrays. Index i in every per-student array
 * refers to the same student, so any reordering must move all of them together.
 */
public class TeacherAidePro extends PrefsBaseActivity implements TextToSpeech.OnInitListener, PurchasingListener, ActivityCallback {

    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};

    /**
     * Number of filled slots in the per-student arrays. Only indices 0 to studentCount - 1 are
     * read by the sorts and the roster string below.
     */
    public int studentCount = 0;
    /**
     * Per-student arrays have 201 slots each, so the roster handled here can never exceed 201
     * entries.
     */
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentStatuses = new String[201];
    public String[] assignmentDates = new String[201];
    public String[] extraColumn1Values = new String[201];
    public String[] extraColumn2Values = new String[201];
    public int[] absences = new int[201];
    public float[] grades = new float[201];

    public boolean attendanceMode;
    public boolean autoFocusEnabled;
    public int dayCount;
    public String className;
    public int classId;
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Five entries.
     */
    public int[] sortOrder = new int[5];
    
    /**
     * Titles of the two extra columns. They also appear as the last two sort menu entries, and
     * clicks on those entries are matched against these strings.
     */
    public String[] customTitles = new String[2];
    /**
     * Twenty entries.
     */
    public int[] periodIds = new int[20];
    public Classroom classroomService;
    public SharedPreferences.Editor prefsEditor;
    public boolean autoSaveEnabled = true;
    public int classPosition;
    public LinearLayout contentLayout2;
    public ImageView logoImage;
    /**
     * Empty until a search is made.
     */
    public String lastSearch = "";

    /**
     * Shows the sort options for the student list; the chosen order is saved and the view reloaded.
     * The sixth entry sorts by absences in attendance mode and by grade otherwise.
     */
    public void showSortMenu(View view)
    {
        // The menu is rebuilt on every call, so changes to customTitles or attendanceMode appear
        // the next time it opens.
        PopupMenu popup = new PopupMenu(this, view);
        String[] menuItems;
        // Both lists have eight entries in the same order and differ only at position 5. Menu ids
        // 0 to 4 therefore mean the same sort in either mode.
        if (attendanceMode) {
            menuItems = new String [] {
                    getString(R.string.SortStudentsLastAZ), getString(R.string.SortStudentsFirstAZ),
                    getString(R.string.SortStudentsById), getString(R.string.SortStudentsByDroppedStatus),
                    getString(R.string.GenderHeader),
                    getString(R.string.NumberOfAbsences),
                    customTitles[0], customTitles[1]
            };
        } else {
            menuItems = new String [] {
                    getString(R.string.SortStudentsLastAZ), getString(R.string.SortStudentsFirstAZ),
                    getString(R.string.SortStudentsById), getString(R.string.SortStudentsByDroppedStatus),
                    getString(R.string.GenderHeader),
                    getString(R.string.SortStudentByGrade),
                    customTitles[0], customTitles[1]
            };
        }
        // The item id is the array position. Branches for positions 0 to 4 test that id, while the
        // later branches test the title text.
        for (int i = 0; i < menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // All sorts below are bubble sorts that swap only on a strict inequality, so
                // students with equal keys keep their current relative order. This lets one sort
                // be applied on top of another. With zero or one student the inner loop does not
                // run, and only the roster string is rewritten.
                if(item.getItemId() == 0) {
                    /** Sort by LastName **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    // Each pass carries the largest remaining key to the end. The loop stops after
                    // the first pass with no swap, which costs roughly n squared comparisons for n
                    // students.
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(lastNames[i], lastNames[i + 1]) > 0) {
                                // Only the four columns written to the roster string are swapped
                                // here. Absences, grades and the extra columns stay in their old
                                // slots until loadStudentData refreshes them.
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    // Saved roster format: a leading " ," prefix, then first, last, id and status
                    // for each student, each followed by a comma, and finally a trailing space.
                    // For two students this gives " ,Ann,Lee,7,A,Bo,Kim,8,D, ". With no students
                    // it is " , ". Any reader of this value splits on commas, so a comma inside a
                    // name would shift every field after it.
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        // A new builder is made from the current string for each append. This
                        // produces the same text as the += form used in the first-name branch.
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    // The roster is stored under a key built from "classStudentNames" and classId,
                    // so each class keeps its own order.
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    // The key is put into the editor before this call, so the commit step sees the
                    // new roster. The arguments passed to execute are used as given.
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    // Reload happens after the save, so the other per-student arrays are read back
                    // in the new saved order before the view is redrawn.
                    loadStudentData();
                    refreshLayout();
                } else if(item.getItemId() == 1) {
                    /** Sort by First Name **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(firstNames[i], firstNames[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        // Plain concatenation turns a null slot into the text "null" in the saved
                        // roster. The slots read here are kept within studentCount.
                        allPeopleString +=  (firstNames[i]) + ",";
                        allPeopleString +=  (lastNames[i]) + ",";
                        allPeopleString +=  (studentIds[i]) + ",";
                        allPeopleString +=  (studentStatuses[i]) + ",";
                    }
                    allPeopleString += " ";
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getItemId() == 2) {
                    /** Sort by Student ID **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(studentIds[i], studentIds[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getItemId() == 3) {
                    /** Sort by Dropped Status **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            if (collator.compare(studentStatuses[i], studentStatuses[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getItemId() == 4) {
                    /** Sort by Gender, descending **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // This branch orders by assignmentDates, with the comparison reversed
                            // (< 0) to give a descending order. It is the only collator sort that
                            // also swaps its key array. It logs on every swap, so a large roster
                            // produces many log lines.
                            if (collator.compare(assignmentDates[i], assignmentDates[i + 1]) < 0) {
                                Log.d("TAPro3","sortGender");
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                // The key array is swapped together with the names, so later
                                // comparisons in this loop see the moved values.
                                String temp3 = assignmentDates[i];
                                assignmentDates[i] = assignmentDates[i + 1];
                                assignmentDates[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(getString(R.string.SortStudentByGrade))) {
                    /** Sort by Grade, highest first **/
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Descending by float value: a higher grade moves toward the front.
                            // Equal grades are never swapped. A NaN compares false both ways, so
                            // it stays where it is relative to its neighbours.
                            if (grades[i] < grades[i + 1]) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                // The grade is swapped along with the names so the comparison
                                // keeps tracking the right student. Grades themselves are not
                                // written to the roster string.
                                float temp3 = grades[i];
                                grades[i] = grades[i + 1];
                                grades[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(getString(R.string.NumberOfAbsences))) {
                    /** Sort by Absences, most first **/
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Descending: students with the most absences come first, and equal
                            // counts keep their order.
                            if (absences[i] < absences[i + 1]) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                int temp3 = absences[i];
                                absences[i] = absences[i + 1];
                                absences[i + 1] = temp3;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(customTitles[0])) {
                    /** Sort by extraColumn1 **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Ascending collator order on the first extra column. The column
                            // itself is swapped so each student keeps their own value during the
                            // passes.
                            if (collator.compare(extraColumn1Values[i], extraColumn1Values[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                String tempExtraColumn1 = extraColumn1Values[i];
                                extraColumn1Values[i] = extraColumn1Values[i + 1];
                                extraColumn1Values[i + 1] = tempExtraColumn1;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                } else if(item.getTitle().toString().equals(customTitles[1])) {
                    /** Sort by extraColumn2 **/
                    Collator collator = Collator.getInstance();
                    boolean isSorted = false;
                    while (!isSorted) {
                        isSorted = true;
                        for (int i = 0; i < studentCount - 1; i++) {
                            // Ascending collator order on the second extra column. It is otherwise
                            // the same as the extraColumn1 branch.
                            if (collator.compare(extraColumn2Values[i], extraColumn2Values[i + 1]) > 0) {
                                String tempFirst = firstNames[i];
                                firstNames[i] = firstNames[i + 1];
                                firstNames[i + 1] = tempFirst;
                                String tempLast = lastNames[i];
                                lastNames[i] = lastNames[i + 1];
                                lastNames[i + 1] = tempLast;
                                String tempId = studentIds[i];
                                studentIds[i] = studentIds[i + 1];
                                studentIds[i + 1] = tempId;
                                String tempDroppedStatus = studentStatuses[i];
                                studentStatuses[i] = studentStatuses[i + 1];
                                studentStatuses[i + 1] = tempDroppedStatus;
                                String tempExtraColumn2 = extraColumn2Values[i];
                                extraColumn2Values[i] = extraColumn2Values[i + 1];
                                extraColumn2Values[i + 1] = tempExtraColumn2;
                                isSorted = false;
                            }
                        }
                    }
                    String allPeopleString = " ,";
                    for(int i=0;i<studentCount;i++){
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), firstNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), lastNames[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentIds[i], ",");
                        allPeopleString =  TextBuilders.appendPair(TextBuilders.newBuilderWith(allPeopleString), studentStatuses[i], ",");
                    }
                    allPeopleString = TextBuilders.concat(allPeopleString, " ");
                    TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classStudentNames"), classId, prefsEditor, allPeopleString);
                    TextBuilders.commitAndCreateV1(prefsEditor, TeacherAidePro.this, TeacherAidePro.this, null).execute("hi", null, null);
                    loadStudentData();
                    refreshLayout();
                }

                // Returning true marks the click as handled for every item, including one that
                // matched no branch.
                return true;
            }
        });
        popup.show();
    }
}
