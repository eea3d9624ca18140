/*
 * Lets the user choose a term, a class, a date range and which data sections to include, then
 * builds one CSV text from the "UserDB" shared preferences and shares it as a file through a send
 * intent. onCreate builds the whole screen in code and loads the term and class names. The term,
 * class and range pickers update the shared fields termIndex, classIndex, sectionKey,
 * dateRangeKey, startDateMS and endDateMS. exportCSV reads those fields, calls loadStudents, and
 * then each switched-on section appends its rows to csvText in a fixed order before the file is
 * written. The subscribed and trial flags gate the term and class pickers, the ID columns and the
 * last export section.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.listeners.CsvExportDatePickerFragment;
import app.ui.listeners.CustomDateRangeListener;
import app.ui.listeners.EmptyCsvExportListener;
import app.ui.listeners.EndDateClickListener;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.StartDateClickListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An activity whose state lives in public fields; the popups, the dialog listeners and exportCSV
 * all read and write the same fields, so a change to one field's meaning touches every one of
 * them.
 */
public class SettingsCSVExport extends AppCompatActivity {

    /**
     * termView and classView show the current choices and are rewritten by the popup menus;
     * startDateView and endDateView are created anew each time the custom range dialog opens.
     * These are public, and the date listeners are constructed with this activity.
     */
    public TextView termView; public TextView classView; public TextView exportEmailView; public TextView dateRangeView; public TextView startDateView; public TextView endDateView;
    public ImageView termLockIcon; public ImageView classLockIcon;
    /**
     * The seven export switches; exportCSV reads only their checked state. The change listeners
     * make schoolloopSwitch exclusive with five of the others, so checking one side clears the
     * other.
     */
    public SwitchCompat schoolloopSwitch; public SwitchCompat commentsSwitch; public SwitchCompat studentInfoSwitch; public SwitchCompat attendanceSummarySwitch; public SwitchCompat attendanceDetailedSwitch; public SwitchCompat assignmentsSwitch; public SwitchCompat notesSwitch;
    public Calendar calendar; public CsvExportDatePickerFragment dateDialog;
    /**
     * Range bounds in milliseconds, compared inclusively against each date, and only when
     * dateRangeKey is not "all". selectedStartMS and selectedEndMS are the dialog's working
     * copies, where zero means no date chosen yet.
     */
    public long startDateMS = 0L; public long endDateMS = 0L; public long selectedStartMS; public long selectedEndMS;

    public SharedPreferences userPrefs;

    /**
     * subscribed comes from GlobalVar.subscribed and trial from GlobalVar.purchased; when either
     * is true the term and class pickers open, ID columns are written and the last export switch
     * is enabled.
     */
    public boolean subscribed; public boolean trial; public boolean darkMode = false;
    /**
     * csvText is cleared and rebuilt on every export; scale turns dp sizes into pixels (for
     * example 160 * scale), and market is only passed on to the subscription screen.
     */
    public String csvText; public float scale; public String deviceType; public String market = "";
    /**
     * Fixed capacities size every per-student, per-day and per-assignment array, so stored lists
     * longer than these throw an index error. sectionKey is currentYear * 10000 + termIndex * 100
     * + classIndex: year 5, term 2, class 3 gives 50203.
     */
    public int maxStudents = 200; public int maxDays = 200; public int maxAssignments = 200; public int studentCount; public int visibleTerms; public int visibleClasses; public int screenWidth; public int screenHeight; public int screenWidthDp; public int maxPeriods = 20; public int currentYear = 0; public int termIndex = 0; public int classIndex = 0; public int sectionKey = 0; public int spacing;

    /**
     * Student arrays are filled by loadStudents, and rewritten by the student info section; the
     * later sections build their preference keys from whatever these arrays then hold.
     */
    public String[] termNames = new String[6]; public String[] classNames = new String[maxPeriods]; public String[] studentFirstNames = new String[maxStudents]; public String[] studentLastNames = new String[maxStudents]; public String[] studentIds = new String[maxStudents]; public String dateRangeKey = "all"; public String placeholder = "";

    /**
     * Handed to the date picker fragment as its target; it carries a selection flag and a
     * reference back to this activity.
     */
    public class DateCallback {
        public boolean dateSelected = false;
        public SettingsCSVExport exporter = SettingsCSVExport.this;
    }

    /**
     * Builds the whole export in memory and then writes and shares it. Each section reads its own
     * preference keys under the current sectionKey, and all sections that filter by date use the
     * same inclusive range test, so enabling several sections simply stacks their blocks in the
     * order written below.
     */
    public void exportCSV(){

        // Used only by the assignments section to format each raw score.
        GradeCalculator gc = new GradeCalculator();

        // At least one switch must be on; with none checked, the else branch shows an alert and
        // nothing is written or shared.
        if (studentInfoSwitch.isChecked() || attendanceSummarySwitch.isChecked() || attendanceDetailedSwitch.isChecked() || assignmentsSwitch.isChecked() || commentsSwitch.isChecked() || notesSwitch.isChecked() || schoolloopSwitch.isChecked()) {
            // Cleared first so a second export does not append to the previous one, and students
            // are reloaded so the list matches the sectionKey chosen now, not at launch.
            csvText = "";
            loadStudents();

            // Section: Student Info
            if (studentInfoSwitch.isChecked()) {
                // Load student data:
                String[] studentGender = new String[maxStudents]; String[] studentLGBT = new String[maxStudents]; String[] phoneNumber = new String[maxStudents]; String[] studentBirthDate = new String[maxStudents]; String[] studentGrade = new String[maxStudents]; String[] studentEmail = new String[maxStudents]; String[] studentEmail2 = new String[maxStudents]; String[] parent1Name = new String[maxStudents]; String[] parent1Email = new String[maxStudents]; String[] parent1Phone = new String[maxStudents]; String[] parent2Name = new String[maxStudents];
                for (int k = 0 ; k < studentCount ; k++){
                    // The key is "year" + currentYear + first + last + id. The default rebuilds a
                    // record with the name fields at indices 1 to 3, so a student with no stored
                    // record still exports their name with blank details; the default splits to 32
                    // fields, so indices 1 to 24 exist.
                    String[] studentDetails = userPrefs.getString("year" + currentYear + studentFirstNames[k] + studentLastNames[k] + studentIds[k], " ," + studentFirstNames[k] + "," + studentLastNames[k] + "," + studentIds[k] + ",,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
                    // These overwrite the shared name and ID arrays with the values from the
                    // detailed record, which the following sections then use to build their keys.
                    studentFirstNames[k] = studentDetails[1];
                    studentLastNames[k] = studentDetails[2];
                    studentIds[k] = studentDetails[3];
                    studentEmail[k] = studentDetails[7];
                    studentEmail2[k] = studentDetails[8];
                    studentBirthDate[k] = studentDetails[9];
                    studentGrade[k] = studentDetails[15];
                    studentGender[k] = studentDetails[16];
                    studentLGBT[k] = studentDetails[17];
                    phoneNumber[k] = studentDetails[18];
                    parent1Name[k] = studentDetails[21];
                    parent1Email[k] = studentDetails[22];
                    parent1Phone[k] = studentDetails[23];
                    parent2Name[k] = studentDetails[24];
                }
                // One header row from a string resource, then one row per student with fourteen
                // comma-separated fields in the order appended below.
                csvText += getString(R.string.CSVStudentInfoHeaders) + "\n";
                for (int a = 0; a < studentCount; a++) {
                    csvText += studentFirstNames[a] + ",";
                    csvText += studentLastNames[a] + ",";
                    csvText += studentIds[a] + ",";
                    csvText += studentEmail[a] + ",";
                    csvText += studentEmail2[a] + ",";
                    // The birth date is always quoted and its stored "!*" pairs turn back into
                    // commas, so a date containing a comma stays in one CSV cell.
                    csvText += "\"" + studentBirthDate[a].replace("!*", ",") + "\",";
                    csvText += studentGrade[a] + ",";
                    csvText += studentGender[a] + ",";
                    csvText += studentLGBT[a] + ",";
                    csvText += phoneNumber[a] + ",";
                    csvText += parent1Name[a] + ",";
                    csvText += parent1Email[a] + ",";
                    csvText += parent1Phone[a] + ",";
                    csvText += parent2Name[a] + "\n";
                }
            }

            // Section: Attendance Summary
            if (attendanceSummarySwitch.isChecked()){

                // Get attendance symbol names:
                String[] spNames = "P,UA,TU,AE,TE,W,E,D,C1,C2,C3,C4".split(",");
                String[] attendanceNames = new String[12];
                // The stored list starts with a padding element, so the twelve display names sit
                // at indices 1 to 12 and the list must have at least 13 elements; they line up one
                // to one with the twelve codes in spNames.
                String[] attNameArray = userPrefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
                for (int sp = 0 ; sp < 12 ; sp++) {
                    attendanceNames[sp] = attNameArray[sp + 1];
                }

                String[][] attendanceString = new String[maxStudents][maxDays];
                // Stored lists carry one padding element at each end, so the day count is length
                // minus 2; the default " , " splits into two elements and gives zero days.
                int days = userPrefs.getString("date" + sectionKey, " , ").split(",").length - 2;

                for (int s = 0; s < studentCount; s++) {

                    // Per-student keys join first name, last name and ID with no separator, under
                    // the current sectionKey.
                    String student = studentFirstNames[s]+studentLastNames[s]+studentIds[s];
                    String attendancePrefString = userPrefs.getString("attendance" + sectionKey + student, " , ");
                    String[] attendanceArray = attendancePrefString.split(",");

                    for (int d = 0 ; d < days ; d++) {
                        // The test skips the trailing padding element: with 3 days and " ,P,UA, "
                        // (length 4), day 0 gets P, day 1 gets UA, and day 2 fails 4 > 4 and
                        // becomes empty.
                        if (attendanceArray.length > d + 2) {
                            attendanceString[s][d] = attendanceArray[d + 1] ;
                        } else {
                            attendanceString[s][d] = "" ;
                        }
                    }
                }

                // One counter per student per code, indexed in the same order as spNames and
                // attendanceNames.
                int[][] studentAttendance = new int[maxStudents][12];
                for (int a = 0 ; a < studentCount; a ++){
                    for (int b = 0; b < 12; b ++){
                        studentAttendance[a][b] = 0;
                    }
                    for (int s = 0 ; s < days; s ++){
                        for (int sp = 0 ; sp < 12; sp ++) {
                            // Each day's stored code is compared exactly with all twelve codes;
                            // days coded P, P, UA give P = 2 and UA = 1, and an empty day matches
                            // nothing.
                            if (attendanceString[a][s].equals(spNames[sp])){
                                int att = studentAttendance[a][sp];
                                studentAttendance[a][sp] = att + 1;
                            }
                        }
                    }
                }

                // The summary block opens with its own title line, then a header row.
                csvText += getString(R.string.PDFAttendanceSummary) + "\n";
                csvText += getString(R.string.FirstNameHeader) + "," + getString(R.string.LastNameHeader);
                // The ID column appears only for subscribed or trial users, and the data rows
                // below apply the same test so the columns stay aligned.
                if (subscribed || trial) {
                    csvText += "," + getString(R.string.IDHeader);
                }
                for (int sp = 0 ; sp < 12 ; sp ++){
                    // Codes whose configured name is empty get no column; the row loop applies the
                    // same test, so header and counts keep the same column count.
                    if (!attendanceNames[sp].equals("")){
                        csvText += "," + attendanceNames[sp];
                    }
                }
                csvText += "\n";

                for (int n = 0 ; n < studentCount ; n ++){
                    csvText += studentFirstNames[n] + ",";
                    csvText += studentLastNames[n];
                    if (subscribed || trial) {
                        csvText += "," + studentIds[n];
                    }
                    for (int sp = 0 ; sp < 12 ; sp ++){
                        if (!attendanceNames[sp].equals("")){
                            csvText += "," + studentAttendance[n][sp];
                        }
                    }
                    csvText += "\n";
                }
                // A blank line separates this block from the next section.
                csvText += "\n";
            }

            // Section: Attendance Detailed
            if (attendanceDetailedSwitch.isChecked()){

                // Get attendance symbol names:
                String[] spNames = "P,UA,TU,AE,TE,W,E,D,C1,C2,C3,C4".split(",");
                String[] attendanceNames = new String[12];
                String[] attNameArray = userPrefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
                for (int sp = 0 ; sp < 12 ; sp++) {
                    attendanceNames[sp] = attNameArray[sp + 1];
                }

                // Get string arrays of attendance and comments
                String[][] attendanceString = new String[maxStudents][maxDays];
                String[][] attendanceStringFull = new String[maxStudents][maxDays];
                String[][] commentString = new String[maxStudents][maxDays];
                long[] dateLong = new long[maxDays]; String[] dateString = new String[maxDays];
                // The same date list drives the column count, the column labels and the range
                // filter, so every student row has as many day cells as there are dates.
                String[] dateArray = userPrefs.getString("date" + sectionKey, " , ").split(",");
                int days = dateArray.length - 2;
                SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());

                for (int d = 0; d < days; d++) {
                    // A value with a decimal point is read as seconds and scaled to milliseconds,
                    // for example "1600000000.5" becomes 1600000000500; any other value is read
                    // directly as milliseconds.
                    if (dateArray[d + 1].contains(".")){
                        dateLong[d] = (long)(Double.parseDouble(dateArray[d + 1]) * 1000);
                    } else {
                        dateLong[d] = Long.parseLong(dateArray[d + 1]);
                    }
                    // Labels use day, abbreviated month and four-digit year in the device locale.
                    dateString[d] = sdf.format(new Date(dateLong[d]));
                }

                for (int s = 0; s < studentCount; s++) {
                    String student = studentFirstNames[s]+studentLastNames[s]+studentIds[s];
                    String attendancePrefString = userPrefs.getString("attendance" + sectionKey + student, " , ");
                    // Comments use a separate key prefix but the same student key layout and
                    // padding as the codes.
                    String commentPrefString = userPrefs.getString("attendanceCom" + sectionKey + studentFirstNames[s] + studentLastNames[s] + studentIds[s], " , ");
                    String[] attendanceArray = attendancePrefString.split(",");
                    String[] commentArray = commentPrefString.split(",");

                    for (int d = 0 ; d < days ; d++) {
                        if (attendanceArray.length > d + 2) {
                            attendanceString[s][d] = attendanceArray[d + 1] ;
                        } else {
                            attendanceString[s][d] = "" ;
                        }
                        if (commentArray.length > d + 2) {
                            // Stored "*!" pairs become commas again; the cell is quoted when
                            // written, so those commas stay inside it.
                            commentString[s][d] = commentArray[d + 1].replace("*!", ",");
                        } else {
                            commentString[s][d] = "" ;
                        }
                    }
                }
                for (int s = 0 ; s < studentCount ; s ++) {
                    for (int d = 0; d < days; d++) {
                        // An empty code stays empty; otherwise the code is replaced by the
                        // configured display name for the matching entry of spNames.
                        if (attendanceString[s][d].equals("")){
                            attendanceStringFull[s][d] = "";
                        } else {
                            for (int sp = 0; sp < 12; sp ++) {
                                if (attendanceString[s][d].equals(spNames[sp])) {
                                    attendanceStringFull[s][d] = attendanceNames[sp];
                                }
                            }
                        }
                    }
                }

                // Unlike the summary, this block has no title line; it starts with a blank line
                // and the header row.
                csvText += "\n" + getString(R.string.FirstNameHeader) + "," + getString(R.string.LastNameHeader);
                if (subscribed || trial) {
                    csvText += "," + getString(R.string.IDHeader);
                }
                for (int c = 0 ; c < days ; c ++){
                    // With dateRangeKey "all" every date is kept; otherwise only dates with
                    // startDateMS <= date <= endDateMS, both ends inclusive. Each kept date adds a
                    // Comments column when that switch is on.
                    if (dateRangeKey.equals("all") || (dateLong[c] >= startDateMS && dateLong[c] <= endDateMS)) {
                        csvText += "," + dateString[c];
                        if (commentsSwitch.isChecked()) {
                            csvText += "," + getString(R.string.Comments);
                        }
                    }
                }
                csvText += "\n";

                for (int n = 0 ; n < studentCount ; n ++){
                    csvText += studentFirstNames[n] + ",";
                    csvText += studentLastNames[n] ;
                    if (subscribed || trial) {
                        csvText += "," + studentIds[n];
                    }
                    for (int c = 0 ; c < days ; c ++){
                        // The same filter as the header, applied per date, so each row has exactly
                        // the kept columns.
                        if (dateRangeKey.equals("all") || (dateLong[c] >= startDateMS && dateLong[c] <= endDateMS)) {
                            csvText += "," + attendanceStringFull[n][c];
                            if (commentsSwitch.isChecked()) {
                                // Comment cells are always quoted here, whether or not they hold a
                                // comma.
                                csvText += ",\"" + commentString[n][c] + "\"";
                            }
                        }
                    }
                    csvText += "\n";
                }
                csvText += "\n";
            }

            // Section: Assignments
            if (assignmentsSwitch.isChecked()){

                // Decides whether the extra category header row is written below.
                boolean categoryEnabled = userPrefs.getBoolean("categoryEnabled" + sectionKey, false);
                String[] assignmentName = new String[maxAssignments]; long[] assignmentDate = new long[maxAssignments]; String[] assignmentCategory = new String[maxAssignments]; String[] dateNumbersOnly = new String[maxAssignments]; double[] assignmentScore = new double[maxAssignments];
                String[][] assignmentRaw = new String[maxStudents][maxAssignments]; String[][] assignmentFormatted = new String[maxStudents][maxAssignments]; String[][] assignmentComments = new String[maxStudents][maxAssignments];

                // Four parallel lists for the section: points possible, categories, titles and
                // dates, each with the usual leading and trailing padding element.
                String pointsPossibleString = userPrefs.getString("mxp" + sectionKey, "");
                String assignmentCatString = userPrefs.getString("Acat" + sectionKey, "");
                String assignmentString = userPrefs.getString("title" + sectionKey, "");
                String dateString = userPrefs.getString("Adate" + sectionKey, "");

                String[] assignmentStringArray = assignmentString.split(",");
                String[] pointsPossibleArray = pointsPossibleString.split(",");
                String[] assignmentCat = assignmentCatString.split(",");
                String[] assignmentDateStringArray = dateString.split(",");
                // The assignment count comes from the titles list; the other three lists are read
                // at the same indices and must be at least as long.
                int aCount = assignmentStringArray.length - 2;
                SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
                for (int a = 0; a < aCount; a++) {
                    assignmentName[a] = assignmentStringArray[a + 1];
                    // Same seconds-or-milliseconds rule as attendance dates: a decimal point means
                    // seconds.
                    if (assignmentDateStringArray[a + 1].contains(".")){
                        assignmentDate[a] = (long)(Double.parseDouble(assignmentDateStringArray[a + 1]) * 1000);
                    } else {
                        assignmentDate[a] = Long.parseLong(assignmentDateStringArray[a + 1]);
                    }
                    // Points possible are trimmed and parsed as doubles; a value that is not a
                    // number throws NumberFormatException, which is not caught here.
                    assignmentScore[a] = Double.parseDouble(pointsPossibleArray[a + 1].trim());
                    assignmentCategory[a] = assignmentCat[a + 1];
                    // Date text for the header row, in the same day-month-year pattern as the
                    // attendance labels.
                    dateNumbersOnly[a] = sdf.format(new Date(assignmentDate[a]));
                }
                for (int studData = 0; studData < studentCount; studData++) {
                    // Raw scores and score comments for one student, both under keys built like
                    // the attendance keys.
                    String preStudentString = userPrefs.getString("as" + sectionKey + studentFirstNames[studData] + studentLastNames[studData] + studentIds[studData], " , ");
                    String preStudentComString = userPrefs.getString("assignmentCom" + sectionKey + studentFirstNames[studData] + studentLastNames[studData] + studentIds[studData], " , ");

                    String[] studentArray = preStudentString.split(",");
                    String[] studentComArray = preStudentComString.split(",");
                    for (int k = 0; k < aCount; k++) {
                        assignmentRaw[studData][k] = studentArray[k + 1];
                        // Each raw score is turned into its display form by
                        // GradeCalculator.getDisplayScore with this activity and the current
                        // sectionKey.
                        assignmentFormatted[studData][k] = gc.getDisplayScore(SettingsCSVExport.this,assignmentRaw[studData][k], sectionKey);
                        // Same padding-aware length check as attendance; a student with fewer
                        // stored comments than assignments gets empty comment cells.
                        if (studentComArray.length > k + 2) {
                            assignmentComments[studData][k] = studentComArray[k + 1].replace("*!", ",");
                        } else {
                            assignmentComments[studData][k] = "" ;
                        }
                    }
                }

                // Titles:
                csvText += "\n" + getString(R.string.FirstNameHeader) + "," + getString(R.string.LastNameHeader);
                if (subscribed || trial) {
                    csvText += "," + getString(R.string.IDHeader);
                }
                for (int c = 0 ; c < aCount ; c ++){
                    if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                        // A title holding "*!" is restored with commas and quoted; other titles
                        // are written bare.
                        if (assignmentName[c].contains("*!")) {
                            csvText += ",\"" + assignmentName[c].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentName[c];
                        }
                        if (commentsSwitch.isChecked()) { csvText += "," + getString(R.string.Comments); }
                    }
                }
                // Header rows under the titles start with blank cells: without IDs, a dates row
                // reads ",,date1" so the dates sit under the titles, not under the first and last
                // name columns.
                csvText += "\n,";

                // Dates:
                if (subscribed || trial) { csvText += ","; }
                for (int c = 0 ; c < aCount ; c ++){
                    if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                        csvText += "," + dateNumbersOnly[c];
                        // A blank cell under each Comments column keeps the next date under its
                        // own assignment.
                        if (commentsSwitch.isChecked()) { csvText += ","; }
                    }
                }
                csvText += "\n,";

                // Categories:
                if (categoryEnabled) {
                    if (subscribed || trial) { csvText += ","; }
                    for (int c = 0; c < aCount ; c ++){
                        if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                            csvText += "," + assignmentCategory[c];
                            if (commentsSwitch.isChecked()) { csvText += ","; }
                        }
                    }
                    csvText += "\n,";
                }

                // Maximum Points:
                if (subscribed || trial) { csvText += ","; }
                for (int c = 0; c < aCount ; c ++){
                    if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                        // Points are written as doubles, so a stored 10 appears as "10.0".
                        csvText += "," + assignmentScore[c];
                        if (commentsSwitch.isChecked()) { csvText += ","; }
                    }
                }
                csvText += "\n";

                for (int n = 0 ; n < studentCount ; n ++){
                    csvText += studentFirstNames[n] + ",";
                    csvText += studentLastNames[n];
                    if (subscribed || trial) {
                        csvText += "," + studentIds[n];
                    }
                    for (int c = 0 ; c < aCount ; c ++){
                        if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                            // Score and comment cells are quoted only when they contain a comma.
                            if (assignmentFormatted[n][c].contains(",")) {
                                csvText += ",\"" + assignmentFormatted[n][c] + "\"";
                            } else {
                                csvText += "," + assignmentFormatted[n][c];
                            }
                            if (commentsSwitch.isChecked()) {
                                if (assignmentComments[n][c].contains(",")) {
                                    csvText += ",\"" + assignmentComments[n][c] + "\"";
                                } else {
                                    csvText += "," + assignmentComments[n][c];
                                }
                            }
                        }
                    }
                    csvText += "\n";
                }
            }

            // Section: Notes
            if (notesSwitch.isChecked()){

                // Each student can hold at most 100 notes. The note count array has one slot
                // per student.
                long[][] noteDateLong = new long[maxStudents][100];
                String[][] noteDateString = new String[maxStudents][100];
                String[][] noteString = new String[maxStudents][100];
                // Number of notes read per student, used as the loop bound when the rows are
                // written.
                int[] noteCount = new int[maxStudents];
                SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
                for (int s = 0 ; s < studentCount ; s ++) {
                    String[] studentNotesArray = userPrefs.getString("sNotes" + sectionKey + studentFirstNames[s] + studentLastNames[s] + studentIds[s], " , ").split(",");
                    // Each note takes three fields, so " ,d1,t1,x1, " (5 elements) holds (5 - 2) /
                    // 3 = 1 note.
                    noteCount[s] = (studentNotesArray.length - 2) / 3;
                    for (int n = 0 ; n < noteCount[s] ; n ++) {
                        try {
                            // Note dates follow the same seconds-or-milliseconds rule; a date that
                            // does not parse falls back to the current time, which then decides
                            // whether the note passes the range filter.
                            if (studentNotesArray[(n * 3) + 1].contains(".")){
                                noteDateLong[s][n] = (long)(Double.parseDouble(studentNotesArray[(n * 3) + 1]) * 1000);
                            } else {
                                noteDateLong[s][n] = Long.parseLong(studentNotesArray[(n * 3) + 1]);
                            }
                        } catch (NumberFormatException nfe) {
                            noteDateLong[s][n] = System.currentTimeMillis();
                        }
                        Date date = new Date(noteDateLong[s][n]);
                        noteDateString[s][n] = sdf.format(date);
                        // The note text is the second field of each triple; the third field is not
                        // read here.
                        noteString[s][n] = studentNotesArray[(n * 3) + 2];
                    }
                }

                csvText += "\n";
                // Each student gets a name line, then one line per note in range, then a blank
                // line, so a student with no notes still appears.
                for (int n = 0 ; n < studentCount; n ++){
                    csvText += studentFirstNames[n] + ",";
                    csvText += studentLastNames[n];
                    if (subscribed || trial) {
                        csvText += "," + studentIds[n];
                    }
                    csvText += "\n";
                    for (int c = 0 ; c < noteCount[n]; c ++){
                        if (dateRangeKey.equals("all") || (noteDateLong[n][c] >= startDateMS && noteDateLong[n][c] <= endDateMS)) {
                            // Inside the quoted text "*!" becomes a comma and "|" becomes a line
                            // break, so a multi-line note stays in one cell.
                            csvText += noteDateString[n][c] + ",\"" + noteString[n][c].replace("*!", ",").replace("|", "\n") + "\"\n";
                        }
                    }
                    csvText += "\n";
                }
            }

            // ******************** SchoolLoop Assignments **************************************** \\

            if (schoolloopSwitch.isChecked()){

                // When false, raw scores are copied as they are and no S-code mapping is done.
                boolean standardEnabled = userPrefs.getBoolean("standardEnabled" + sectionKey, false);

                String[] standardNames = new String[5];
                // The stored standards list keeps one name every third field after the padding
                // element, at indices 1, 4, 7, 10 and 13.
                String[] standardNameArray = userPrefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
                for (int s = 0 ; s < 5 ; s++) {
                    standardNames[s] = standardNameArray[(s*3) + 1];
                }

                String[] assignmentName = new String[maxAssignments]; long[] assignmentDate = new long[maxAssignments];
                String[][] assignmentRaw = new String[maxStudents][maxAssignments]; String[][] assignmentFormatted = new String[maxStudents][maxAssignments]; String[][] assignmentComments = new String[maxStudents][maxAssignments];

                String pointsPossibleString = userPrefs.getString("mxp" + sectionKey, "");
                String assignmentCatString = userPrefs.getString("Acat" + sectionKey, "");
                String assignmentString = userPrefs.getString("title" + sectionKey, "");
                String dateString = userPrefs.getString("Adate" + sectionKey, "");

                String[] assignmentStringArray = assignmentString.split(",");
                String[] pointsPossibleArray = pointsPossibleString.split(",");
                String[] assignmentCat = assignmentCatString.split(",");
                String[] assignmentDateStringArray = dateString.split(",");
                int aCount = assignmentStringArray.length - 2;
                SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
                for (int a = 0; a < aCount; a++) {
                    assignmentName[a] = assignmentStringArray[a + 1];
                    if (assignmentDateStringArray[a + 1].contains(".")){
                        assignmentDate[a] = (long)(Double.parseDouble(assignmentDateStringArray[a + 1]) * 1000);
                    } else {
                        assignmentDate[a] = Long.parseLong(assignmentDateStringArray[a + 1]);
                    }
                }
                for (int studData = 0; studData < studentCount; studData++) {
                    String preStudentString = userPrefs.getString("as" + sectionKey + studentFirstNames[studData] + studentLastNames[studData] + studentIds[studData], " , ");
                    String preStudentComString = userPrefs.getString("assignmentCom" + sectionKey + studentFirstNames[studData] + studentLastNames[studData] + studentIds[studData], " , ");

                    String[] studentArray = preStudentString.split(",");
                    String[] studentComArray = preStudentComString.split(",");
                    for (int k = 0; k < aCount; k++) {
                        assignmentRaw[studData][k] = studentArray[k + 1];
                        if (studentComArray.length > k + 2) {
                            assignmentComments[studData][k] = studentComArray[k + 1].replace("*!", ",");
                        } else {
                            assignmentComments[studData][k] = "" ;
                        }
                        // MISSING and ABSENT pass through unchanged before any other mapping.
                        if (assignmentRaw[studData][k].equals("MISSING") || assignmentRaw[studData][k].equals("ABSENT")){
                            assignmentFormatted[studData][k] = assignmentRaw[studData][k];
                        } else {
                            if (standardEnabled) {
                                for (int l = 0; l < 5; l++) {
                                    // With standards on, a raw "S2" becomes standardNames[1], the
                                    // second configured standard name.
                                    if (assignmentRaw[studData][k].equals("S" + (l + 1))) {
                                        assignmentFormatted[studData][k] = standardNames[l];
                                    }
                                }
                            } else {
                                assignmentFormatted[studData][k] = assignmentRaw[studData][k];
                            }

                        }
                    }
                }

                // Titles:
                csvText += "\n" + getString(R.string.FirstNameHeader) + "," + getString(R.string.LastNameHeader);
                if (subscribed || trial) { csvText += "," + getString(R.string.IDHeader); }
                for (int c = 0 ; c < aCount ; c ++){
                    if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                        if (assignmentName[c].contains("*!")) {
                            csvText += ",\"" + assignmentName[c].replace("*!", ",") + "\"";
                        } else {
                            csvText += "," + assignmentName[c];
                        }
                        // This section always writes a Comments column after each assignment,
                        // whatever the comments switch says.
                        csvText += "," + getString(R.string.Comments);
                    }
                }
                csvText += "\n";

                for (int n = 0 ; n < studentCount ; n ++){
                    csvText += studentFirstNames[n] + ",";
                    csvText += studentLastNames[n];
                    if (subscribed || trial) {
                        csvText += "," + studentIds[n];
                    }
                    for (int c = 0; c < aCount ; c ++){
                        if (dateRangeKey.equals("all") || (assignmentDate[c] >= startDateMS && assignmentDate[c] <= endDateMS)) {
                            csvText += "," + assignmentFormatted[n][c];
                            // Comments are always quoted here, matching the attendance detail
                            // layout.
                            csvText += ",\"" + assignmentComments[n][c] + "\"";
                        }
                    }
                    csvText += "\n";
                }
            }

            ///////////  Create the file and send the email: /////////////////////////////////////////////////////////////////////////////////////////
            String filename = classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", " ");
            // The file sits in a CSVExport folder under the app's external files directory and is
            // replaced on each export of the same class.
            File file = new File(SettingsCSVExport.this.getExternalFilesDir(null) + "/" + "CSVExport" + "/" + filename +"_CSVExport.csv");
            try {
                // The whole text is written in one call; an IOException is only printed.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(csvText);
                bw.flush();
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Time stamp for the message body, with a 12-hour clock.
            String timeStamp = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared with that authority, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[classIndex] + " CSV file");
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereIsCSVFile) + " " + classNames[classIndex] + "\n\n" + timeStamp);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("text/plain");
            // Grants the receiving app read access to the content URI for the file.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(emailIntent);
            /////////  End of file creation /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        } else {
            showAlert(getString(R.string.Alert), getString(R.string.CSVSelect1Data));
        }
    }

    /**
     * Fills all maxPeriods class names for the current year and term; entries that are missing or
     * empty get the Period label plus their 1-based number, and "*!" pairs become commas.
     */
    public void loadClassNames(){
        // Class names are keyed per year and term, not per class: year 5, term 2 reads "cn502".
        String[] classNamesArray = userPrefs.getString("cn" + ((currentYear * 100) + termIndex), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int n = 0; n < maxPeriods; n++) {
            // Index 0 is padding, so class n is element n + 1; a short stored list leaves the
            // remaining classes with Period labels.
            if (classNamesArray.length > n + 1){
                if (classNamesArray[n + 1].equals("")){
                    classNames[n] = getString(R.string.Period) + " " + (n + 1);
                } else {
                    classNames[n] = classNamesArray[n + 1].replace("*!",",");
                }
            } else {
                classNames[n] = getString(R.string.Period) + " " + (n+1);
            }
        }
    }

    /**
     * Reads the student list of the current sectionKey into the shared name and ID arrays and sets
     * studentCount; exportCSV calls it first, so it always reflects the class chosen at export
     * time.
     */
    public void loadStudents(){
        String[] studentTempName = userPrefs.getString("classStudentNames" + sectionKey, " , ").split(",");
        // Four fields per student, so " ,Ann,Lee,7,X,Bob,Ray,8,Y, " (10 elements) gives (10 - 2) /
        // 4 = 2 students; the fourth field of each group is not read here.
        studentCount = (studentTempName.length - 2) / 4;
        for (int k = 0 ; k < studentCount ; k++){
            studentFirstNames[k] = studentTempName[(k * 4) + 1];
            studentLastNames[k] = studentTempName[(k * 4) + 2];
            studentIds[k] = studentTempName[(k * 4) + 3];
        }
    }

    /**
     * A cancellable dialog whose single Dismiss button only closes it.
     */
    public void showAlert(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the picker fragment through the framework fragment manager, seeded from the activity's
     * calendar and given a fresh DateCallback as its target.
     */
    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DateCallback dateCallback = new DateCallback();

        Calendar calendar = this.calendar;
        dateDialog = new CsvExportDatePickerFragment();
        dateDialog.context = SettingsCSVExport.this;
        dateDialog.csvTarget = dateCallback;
        // The picker's initial year, month and day come from the calendar created in onCreate;
        // Calendar.MONTH is zero-based.
        dateDialog.year = calendar.get(Calendar.YEAR);
        dateDialog.month = calendar.get(Calendar.MONTH);
        dateDialog.day = calendar.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        dateDialog.setArguments(args);
        dateDialog.show(ft, "DateDialogForCSV");
    }

    /**
     * Shows the reason text with a button that opens the subscription screen, passing on the same
     * scale, dark mode, device type and market values this screen received.
     */
    public void showSubscriptionPrompt(String reason){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsCSVExport.this);
        builder.setTitle(getString(R.string.Alert))
                .setMessage(reason)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                    Intent newint = new Intent(SettingsCSVExport.this, SettingsSubscription.class);
                    newint.putExtra("scale", scale);
                    newint.putExtra("darkMode",darkMode);
                    newint.putExtra("deviceType",deviceType);
                    newint.putExtra("market",market);
                    startActivity(newint);
                }
                })
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {}});
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar; its purchased flag becomes trial and its
        // subscribed flag becomes subscribed.
        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        trial = globalVariable.purchased;
        subscribed = globalVariable.subscribed;

        userPrefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        // Resolve the selectable item background
        TypedValue typedValue = new TypedValue();
        // The resolved selectable background resource is reused below as the touch feedback
        // background of every clickable label and row.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        // The activity must be started with extras holding scale, currentYear, currentTerm,
        // darkMode, market and deviceType; without extras, getExtras returns null and the reads
        // below fail.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        termIndex = extras.getInt("currentTerm");
        darkMode = extras.getBoolean("darkMode");
        market = extras.getString("market");
        calendar = Calendar.getInstance();

        if (darkMode){
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        classIndex = 0;
        // Starts on class 0 of the passed-in term, using the same key formula as the pickers.
        sectionKey = (currentYear * 10000) +(termIndex * 100) + classIndex;
        deviceType = extras.getString("deviceType");
        // How many entries the class and term popups list; defaults are 10 classes and 6 terms for
        // the year.
        visibleClasses = userPrefs.getInt("visibleClasses", 10);
        visibleTerms = userPrefs.getInt("visibleTerms" + currentYear, 6);

        // Every device type other than "ltablet" and "mtablet" is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp, used to choose wider label sizes; for example 1080 pixels at scale 3 gives
        // 360.
        screenWidthDp = (int)(screenWidth / scale);
        spacing = (int)(5 * scale);

        // The stored term list must have at least seven elements, padding first, since indices 1
        // to 6 are read; empty names become the Term label plus the 1-based number.
        String[] termNameArray = userPrefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int n = 0; n < 6 ; n++) {
            if (termNameArray[n + 1].equals("")){
                termNames[n] = getString(R.string.Term) + " " +  (n + 1);
            } else {
                termNames[n] = termNameArray[n + 1].replace("*!", ",");
            }
        }

        // Load class names:
        loadClassNames();

        LinearLayout layoutOuter = new LinearLayout(this);
        layoutOuter.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            layoutOuter.setBackgroundColor(Color.BLACK);
        } else {
            layoutOuter.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        ScrollView svg = new ScrollView(this);
        LinearLayout layoutID = new LinearLayout(this);
        layoutID.setOrientation(LinearLayout.VERTICAL);
        layoutID.setGravity(Gravity.CENTER);
        // Phones get a small side padding; other devices get a tenth of the width in portrait and
        // a quarter in landscape.
        if (deviceType.equals("phone")){
            layoutID.setPadding(spacing * 2, 0, spacing * 2, 0);
        } else {
            if (screenWidth < screenHeight) {
                layoutID.setPadding(screenWidth / 10, 0,screenWidth / 10, 0);
            } else {
                layoutID.setPadding(screenWidth / 4, spacing, screenWidth / 4, spacing);
            }
        }

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        layoutOuter.addView(toolbar);

        if (!darkMode){
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag variable
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to flag variable
            getWindow().getDecorView().setSystemUiVisibility(flags); // set system UI visibility to flag variable
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2)); // set status bar color
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag variable
            getWindow().getDecorView().setSystemUiVisibility(flags); // set system UI visibility to flag variable
            getWindow().setStatusBarColor(Color.BLACK); // set status background black
        }

        LinearLayout ll1 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setPadding(0,spacing,0,spacing);
        ll1.setGravity(Gravity.CENTER);

        // Half the screen minus four spacings, capped to 200 dp on screens wider than 500 dp: at
        // 1080 pixels and scale 3 that is 540 - 60 = 480 pixels, and 360 dp keeps it.
        int classTextWidth = ((screenWidth / 2) - (spacing * 4));
        if (screenWidthDp > 500){
            classTextWidth = (int)(200 * scale);
        }

        termLockIcon = new ImageView(this);
        termLockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode){
            termLockIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else {
            termLockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        termView = new TextView(this);
        termView.setText(termNames[termIndex]);
        termView.setTextSize(20);
        if (darkMode) {
            termView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            termView.setTextColor(getColor(R.color.ToolBarColor));
        }

        termView.setWidth(classTextWidth);
        termView.setPadding(spacing * 4, spacing, spacing * 4, spacing);
        termView.setClickable(true);
        termView.setBackgroundResource(typedValue.resourceId);
        // Without a subscription or trial the tap only shows the subscription prompt; otherwise it
        // opens the term list.
        termView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscribed && !trial) {
                    // The prompt text names the first class, whichever class is shown.
                    showSubscriptionPrompt(getString(R.string.CSVExportFor) + " " + classNames[0] + " " +  getString(R.string.ActivateSubscriptionForCSVExport));
                } else {
                    showTermList(termView);
                }
            }
        });

        classLockIcon = new ImageView(this);
        classLockIcon.setImageResource(R.drawable.vector_lock_closed);
        if (darkMode){
            classLockIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else {
            classLockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        classView = new TextView(this);
        classView.setText(classNames[0]);
        classView.setTextSize(20);
        classView.setWidth(classTextWidth);
        classView.setPadding(spacing * 4, spacing, spacing * 4, spacing);
        classView.setClickable(true);
        classView.setBackgroundResource(typedValue.resourceId);
        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscribed && !trial) {
                    showSubscriptionPrompt(getString(R.string.CSVExportFor) + " " + classNames[0] + " " + getString(R.string.ActivateSubscriptionForCSVExport));
                } else {
                    showClassList(classView);
                }
            }
        });

        // Text colors are set again for both labels after their listeners, giving them the same
        // color in each mode.
        if (darkMode){
            termView.setTextColor(getColor(R.color.ToolBarColorDark));
            classView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            termView.setTextColor(getColor(R.color.ToolBarColor));
            classView.setTextColor(getColor(R.color.ToolBarColor));
        }

        // Lock icons are added only for locked users; onStart hides them later if either flag
        // turns true.
        if (!subscribed && !trial) {
            ll1.addView(termLockIcon);
        }
        ll1.addView(termView);
        if (!subscribed && !trial) {
            ll1.addView(classLockIcon);
        }
        ll1.addView(classView);

        LinearLayout ll3 = new LinearLayout(this);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(0, spacing, 0, spacing);
        ll3.setGravity(Gravity.CENTER);

        TextView dateText = new TextView(this);
        dateText.setPadding(spacing, spacing, spacing * 2, spacing);
        dateText.setTextSize(17);
        dateText.setText(getString(R.string.DateRange));
        if (darkMode){
            dateText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            dateText.setTextColor(Color.rgb(30, 30, 30));
        }

        // Fixed 160 dp width so the label does not resize when it switches between All and a date
        // range.
        int dateViewWidth = (int)(160 * scale);

        dateRangeView = new TextView(this);
        dateRangeView.setPadding(spacing * 2, spacing, spacing, spacing);
        dateRangeView.setTextSize(17);
        dateRangeView.setWidth(dateViewWidth);
        dateRangeView.setText(getString(R.string.All));
        if (darkMode) {
            dateRangeView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            dateRangeView.setTextColor(getColor(R.color.ToolBarColor));
        }
        // Opens the All or specific range popup, which updates dateRangeKey and the bounds.
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateRangeView);
            }
        });
        ll3.addView(dateText);
        ll3.addView(dateRangeView);

        TextView selectDataText = new TextView(this);
        selectDataText.setText(getString(R.string.SelectData));
        selectDataText.setTextSize(18);
        selectDataText.setGravity(Gravity.CENTER);
        selectDataText.setPadding(spacing * 4, spacing, spacing * 4, spacing);
        if (darkMode){
            selectDataText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            selectDataText.setTextColor(Color.rgb(30, 30, 30));
        }

        ////////// Student Information Row /////////////////////////////////////////////
        LinearLayout llStudentInfo = new LinearLayout(this);
        llStudentInfo.setOrientation(LinearLayout.HORIZONTAL);
        llStudentInfo.setPadding(spacing,spacing,0,0);
        llStudentInfo.setBackgroundResource(typedValue.resourceId);
        llStudentInfo.setGravity(Gravity.CENTER);
        // Tapping anywhere on the row flips the switch, which also fires the switch's own change
        // listener.
        llStudentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentInfoSwitch.isChecked()) {
                    studentInfoSwitch.setChecked(false);
                } else {
                    studentInfoSwitch.setChecked(true);
                }
            }
        });

        // Narrow screens under 360 dp get 220 dp labels, others 260 dp.
        int switchLabelWidth;
        if (screenWidthDp < 360) {
            switchLabelWidth = (int)(220 * scale);
        } else {
            switchLabelWidth = (int)(260 * scale);
        }

        TextView studentInfoText = new TextView(this);
        studentInfoText.setText(getString(R.string.StudentInformation));
        studentInfoText.setTextSize(16);
        if (darkMode){
            studentInfoText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            studentInfoText.setTextColor(Color.rgb(30, 30, 30));
        }
        studentInfoText.setWidth(switchLabelWidth);
        studentInfoText.setPadding(spacing * 4, 0, spacing * 4, 0);

        studentInfoSwitch = new SwitchCompat(this);
        // Checking this switch clears schoolloopSwitch; unchecking does nothing, so two listeners
        // never loop back and forth.
        studentInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llStudentInfo.addView(studentInfoText);
        llStudentInfo.addView(studentInfoSwitch);

        ////////// Attendance Summary Row /////////////////////////////////////////////
        LinearLayout llAttendanceSummary = new LinearLayout(this);
        llAttendanceSummary.setGravity(Gravity.CENTER);
        llAttendanceSummary.setOrientation(LinearLayout.HORIZONTAL);
        llAttendanceSummary.setPadding(spacing,spacing,0,0);
        llAttendanceSummary.setBackgroundResource(typedValue.resourceId);
        llAttendanceSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceSummarySwitch.isChecked()) {
                    attendanceSummarySwitch.setChecked(false);
                } else {
                    attendanceSummarySwitch.setChecked(true);
                }
            }
        });

        TextView attendanceSummaryText = new TextView(this);
        attendanceSummaryText.setText(getString(R.string.PDFAttendanceSummary));
        attendanceSummaryText.setTextSize(16);
        if (darkMode){
            attendanceSummaryText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            attendanceSummaryText.setTextColor(Color.rgb(30, 30, 30));
        }
        attendanceSummaryText.setWidth(switchLabelWidth);

        attendanceSummaryText.setPadding(spacing * 4, 0, spacing * 4, 0);

        attendanceSummarySwitch = new SwitchCompat(this);
        attendanceSummarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llAttendanceSummary.addView(attendanceSummaryText);
        llAttendanceSummary.addView(attendanceSummarySwitch);

        LinearLayout llAttendanceDetailed = new LinearLayout(this);
        llAttendanceDetailed.setGravity(Gravity.CENTER);
        llAttendanceDetailed.setOrientation(LinearLayout.HORIZONTAL);
        llAttendanceDetailed.setPadding(spacing,spacing,0,0);
        llAttendanceDetailed.setBackgroundResource(typedValue.resourceId);
        llAttendanceDetailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceDetailedSwitch.isChecked()) {
                    attendanceDetailedSwitch.setChecked(false);
                } else {
                    attendanceDetailedSwitch.setChecked(true);
                }
            }
        });

        TextView attendanceDetailedText = new TextView(this);
        attendanceDetailedText.setText(getString(R.string.AttendanceDetailedReportPDF));
        attendanceDetailedText.setTextSize(16);
        if (darkMode){
            attendanceDetailedText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            attendanceDetailedText.setTextColor(Color.rgb(30, 30, 30));
        }
        attendanceDetailedText.setWidth(switchLabelWidth);

        attendanceDetailedText.setPadding(spacing * 4, 0, spacing * 4, 0);

        attendanceDetailedSwitch = new SwitchCompat(this);
        attendanceDetailedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llAttendanceDetailed.addView(attendanceDetailedText);
        llAttendanceDetailed.addView(attendanceDetailedSwitch);

        ////////// Assignments Row /////////////////////////////////////////////
        LinearLayout llAssignments = new LinearLayout(this);
        llAssignments.setGravity(Gravity.CENTER);
        llAssignments.setOrientation(LinearLayout.HORIZONTAL);
        llAssignments.setPadding(spacing,spacing,0,0);
        llAssignments.setBackgroundResource(typedValue.resourceId);
        llAssignments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assignmentsSwitch.isChecked()) {
                    assignmentsSwitch.setChecked(false);
                } else {
                    assignmentsSwitch.setChecked(true);
                }
            }
        });

        TextView assignmentsText = new TextView(this);
        assignmentsText.setText(getString(R.string.Assignments2));
        assignmentsText.setTextSize(16);
        if (darkMode){
            assignmentsText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            assignmentsText.setTextColor(Color.rgb(30, 30, 30));
        }
        assignmentsText.setWidth(switchLabelWidth);
        assignmentsText.setPadding(spacing * 4, spacing, spacing * 4, spacing);

        assignmentsSwitch = new SwitchCompat(this);

        assignmentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llAssignments.addView(assignmentsText);
        llAssignments.addView(assignmentsSwitch);

        ////////// Comments Row /////////////////////////////////////////////
        LinearLayout llComments = new LinearLayout(this);
        llComments.setGravity(Gravity.CENTER);
        llComments.setOrientation(LinearLayout.HORIZONTAL);
        llComments.setPadding(spacing,spacing,0,0);
        llComments.setBackgroundResource(typedValue.resourceId);
        llComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentsSwitch.isChecked()) {
                    commentsSwitch.setChecked(false);
                } else {
                    commentsSwitch.setChecked(true);
                }
            }
        });

        TextView commentsText = new TextView(this);
        commentsText.setText(getString(R.string.Comments));
        commentsText.setTextSize(16);
        if (darkMode){
            commentsText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            commentsText.setTextColor(Color.rgb(30, 30, 30));
        }
        commentsText.setWidth(switchLabelWidth);
        commentsText.setPadding(spacing * 4, spacing, spacing * 4, spacing);

        commentsSwitch = new SwitchCompat(this);
        commentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llComments.addView(commentsText);
        llComments.addView(commentsSwitch);

        ////////// Notes Row /////////////////////////////////////////////
        LinearLayout llNotes = new LinearLayout(this);
        llNotes.setGravity(Gravity.CENTER);
        llNotes.setOrientation(LinearLayout.HORIZONTAL);
        llNotes.setPadding(spacing,spacing,0,0);
        llNotes.setBackgroundResource(typedValue.resourceId);
        llNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesSwitch.isChecked()) {
                    notesSwitch.setChecked(false);
                } else {
                    notesSwitch.setChecked(true);
                }
            }
        });

        TextView notesText = new TextView(this);
        notesText.setText(getString(R.string.Notes));
        notesText.setTextSize(16);
        if (darkMode){
            notesText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            notesText.setTextColor(Color.rgb(30, 30, 30));
        }
        notesText.setWidth(switchLabelWidth);
        notesText.setPadding(spacing * 4, spacing, spacing * 4, spacing);

        notesSwitch = new SwitchCompat(this);
        notesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    schoolloopSwitch.setChecked(false);
                }
            }
        });
        llNotes.addView(notesText);
        llNotes.addView(notesSwitch);

        TextView availableText = new TextView(this);
        availableText.setText(getString(R.string.AvailableWithSubscription));
        availableText.setTextSize(18);
        availableText.setGravity(Gravity.CENTER);
        availableText.setPadding(spacing*4, spacing*4, spacing*4, spacing);
        if (darkMode){
            availableText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            availableText.setTextColor(Color.rgb(30, 30, 30));
        }

        ////////// SchoolLoop Assignments Row /////////////////////////////////////////////
        LinearLayout llSchoolloop = new LinearLayout(this);
        llSchoolloop.setGravity(Gravity.CENTER);
        llSchoolloop.setOrientation(LinearLayout.HORIZONTAL);
        llSchoolloop.setPadding(spacing,spacing,0,0);
        llSchoolloop.setBackgroundResource(typedValue.resourceId);
        // For locked users the row gets no click listener and the switch below is disabled, so
        // this section cannot be turned on from the screen.
        if (subscribed || trial) {
            llSchoolloop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schoolloopSwitch.isChecked()) {
                        schoolloopSwitch.setChecked(false);
                    } else {
                        schoolloopSwitch.setChecked(true);
                    }
                }
            });
        }

        TextView schoolloopText = new TextView(this);
        schoolloopText.setText(getString(R.string.AssignmentsForSchoolloop));
        schoolloopText.setTextSize(16);
        if (darkMode){
            schoolloopText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            schoolloopText.setTextColor(Color.rgb(30, 30, 30));
        }
        schoolloopText.setWidth(switchLabelWidth);
        schoolloopText.setPadding(spacing * 4, spacing, spacing * 4, spacing);

        schoolloopSwitch = new SwitchCompat(this);
        // Turning this section on clears five of the other switches; the attendance summary switch
        // is left as it is.
        schoolloopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    studentInfoSwitch.setChecked(false);
                    attendanceDetailedSwitch.setChecked(false);
                    assignmentsSwitch.setChecked(false);
                    notesSwitch.setChecked(false);
                    commentsSwitch.setChecked(false);
                }
            }
        });
        if (!subscribed && !trial) {
            schoolloopSwitch.setEnabled(false);
        }
        llSchoolloop.addView(schoolloopText);
        llSchoolloop.addView(schoolloopSwitch);

        ////////// Export Button Row /////////////////////////////////////////////
        exportEmailView = new TextView(this);
        exportEmailView.setText(getString(R.string.ExportToEmail));
        exportEmailView.setGravity(Gravity.CENTER);
        exportEmailView.setTextSize(20);
        if (darkMode) {
            exportEmailView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            exportEmailView.setTextColor(getColor(R.color.ToolBarColor));
        }
        exportEmailView.setWidth(switchLabelWidth);
        exportEmailView.setPadding(spacing * 4, spacing * 4, spacing * 4, spacing);
        exportEmailView.setClickable(true);
        exportEmailView.setBackgroundResource(typedValue.resourceId);
        // The export reads the switches and the shared selection fields at the time of the tap.
        exportEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCSV();
            }
        });

        // Rows are stacked in this order inside the scroll view: pickers, range, heading, the six
        // data rows, the subscription note, the last section and the export button.
        layoutID.addView(ll1); layoutID.addView(ll3); layoutID.addView(selectDataText); layoutID.addView(llStudentInfo); layoutID.addView(llAttendanceSummary); layoutID.addView(llAttendanceDetailed); layoutID.addView(llAssignments); layoutID.addView(llComments); layoutID.addView(llNotes); layoutID.addView(availableText); layoutID.addView(llSchoolloop);
        layoutID.addView(exportEmailView);
        svg.addView(layoutID);
        layoutOuter.addView(svg);
        setContentView(layoutOuter);
    }

    @Override
    public void onStart() {
        super.onStart();
        trial = ((GlobalVar) this.getApplicationContext()).purchased;
        if (trial || subscribed) {
            termLockIcon.setVisibility(View.GONE);
            classLockIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            termIndex = savedInstanceState.getInt("termInt");
            classIndex = savedInstanceState.getInt("classInt");
            sectionKey = (currentYear * 10000) + (termIndex * 100) + classIndex;
            loadClassNames();
            termView.setText(termNames[termIndex]);
            classView.setText(classNames[classIndex]);
            // setChecked fires the change listeners, and the last section is restored after the
            // others, so if it was saved as on it clears the five switches its listener covers.
            studentInfoSwitch.setChecked(savedInstanceState.getBoolean("studentInfoSwitch"));
            attendanceSummarySwitch.setChecked(savedInstanceState.getBoolean("attendanceSummarySwitch"));
            attendanceDetailedSwitch.setChecked(savedInstanceState.getBoolean("attendanceDetailedSwitch"));
            assignmentsSwitch.setChecked(savedInstanceState.getBoolean("assignmentsSwitch"));
            commentsSwitch.setChecked(savedInstanceState.getBoolean("commentsSwitch"));
            notesSwitch.setChecked(savedInstanceState.getBoolean("notesSwitch"));
            schoolloopSwitch.setChecked(savedInstanceState.getBoolean("assignmentsIdSwitch"));

            // The range key and both bounds come back together, and the label shows either All or
            // the two dates in "d MMM yyyy" form.
            dateRangeKey = savedInstanceState.getString("dateRangeString");
            startDateMS = savedInstanceState.getLong("startDateMS");
            endDateMS = savedInstanceState.getLong("endDateMS");

            if (dateRangeKey.equals("all")){
                dateRangeView.setText(getString(R.string.All));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                String startDateString = sdf.format(new Date(startDateMS));
                String endDateString = sdf.format(new Date(endDateMS));
                dateRangeView.setText(startDateString + " - " + endDateString);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("termInt", termIndex);
        savedInstanceState.putInt("classInt", classIndex);
        savedInstanceState.putBoolean("studentInfoSwitch", studentInfoSwitch.isChecked());
        savedInstanceState.putBoolean("attendanceSummarySwitch", attendanceSummarySwitch.isChecked());
        savedInstanceState.putBoolean("attendanceDetailedSwitch", attendanceDetailedSwitch.isChecked());
        savedInstanceState.putBoolean("assignmentsSwitch", assignmentsSwitch.isChecked());
        savedInstanceState.putBoolean("commentsSwitch", commentsSwitch.isChecked());
        savedInstanceState.putBoolean("notesSwitch", notesSwitch.isChecked());
        // The last section's switch is stored under the key "assignmentsIdSwitch", the same key
        // the restore reads.
        savedInstanceState.putBoolean("assignmentsIdSwitch", schoolloopSwitch.isChecked());
        savedInstanceState.putString("dateRangeString", dateRangeKey);
        savedInstanceState.putLong("startDateMS", startDateMS);
        savedInstanceState.putLong("endDateMS", endDateMS);
    }

    /**
     * Shows a two-item popup; the item ID equals the index into rangeStrings, 0 for All and 1 for
     * a specific range.
     */
    public void selectRangePopup(View v) {
        PopupMenu popup = new PopupMenu(SettingsCSVExport.this, v);

        String rangeStrings[] = {getString(R.string.All),getString(R.string.SpecificDateRange)};
        for (int n = 0; n < 2; n++) {
            popup.getMenu().add(Menu.NONE, n, Menu.NONE, rangeStrings[n]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // The All choice stores a fixed start and an end that lies ahead of the
                    // current time; with the key "all" the filters let every date through.
                    startDateMS = 1483254000000L;
                    endDateMS = System.currentTimeMillis() + 31536000000L;
                    dateRangeView.setText(rangeStrings[item.getItemId()]);
                    dateRangeKey = "all";
                }
                if (item.getItemId() == 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    // Coming from All, the dialog starts with no dates chosen; otherwise it starts
                    // from the current bounds.
                    if (dateRangeKey.equals("all")){
                        selectedStartMS = 0; selectedEndMS = 0;
                    } else {
                        selectedStartMS = startDateMS;
                        selectedEndMS = endDateMS;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsCSVExport.this);

                    LinearLayout llDR = new LinearLayout(SettingsCSVExport.this);
                    llDR.setOrientation(LinearLayout.VERTICAL);

                    int drWidth = (int)(140 * scale);

                    LinearLayout ll1 = new LinearLayout(SettingsCSVExport.this);
                    ll1.setOrientation(LinearLayout.HORIZONTAL);
                    ll1.setPadding(spacing * 2,spacing * 2,spacing,spacing);

                    TextView labelView1 = new TextView(SettingsCSVExport.this);
                    labelView1.setText(getString(R.string.StartDate) + ":");
                    labelView1.setWidth(drWidth);
                    labelView1.setPadding(spacing,spacing,spacing * 4,spacing);
                    labelView1.setTextSize(16);

                    startDateView = new TextView(SettingsCSVExport.this);
                    startDateView.setText(getString(R.string.Select));
                    startDateView.setPadding(spacing,spacing,spacing,spacing);
                    if (darkMode) {
                        startDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        startDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    startDateView.setTextSize(16);

                    // With no start chosen the label reads Select; otherwise it shows startDateMS
                    // in "d MMM yyyy" form.
                    if (selectedStartMS == 0){
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        startDateView.setText(sdf.format(new Date(startDateMS)));
                    }

                    // Tapping the start or end label hands control to listener objects built with
                    // this activity.
                    startDateView.setOnClickListener(new StartDateClickListener(SettingsCSVExport.this));
                    ll1.addView(labelView1);
                    ll1.addView(startDateView);

                    LinearLayout ll2 = new LinearLayout(SettingsCSVExport.this);
                    ll2.setOrientation(LinearLayout.HORIZONTAL);
                    ll2.setPadding(spacing * 2,spacing,spacing,spacing);

                    TextView labelView2 = new TextView(SettingsCSVExport.this);
                    labelView2.setText(getString(R.string.EndDate) + ":");
                    labelView2.setWidth(drWidth);
                    labelView2.setPadding(spacing,spacing,spacing * 4,spacing);
                    labelView2.setTextSize(16);

                    endDateView = new TextView(SettingsCSVExport.this);
                    endDateView.setText(getString(R.string.Select));
                    endDateView.setWidth(drWidth);
                    endDateView.setPadding(spacing,spacing,spacing,spacing);
                    if (darkMode){
                        endDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                    } else {
                        endDateView.setTextColor(getColor(R.color.ToolBarColor));
                    }
                    endDateView.setTextSize(16);

                    if (selectedStartMS == 0){
                        startDateView.setText(getString(R.string.Select));
                    } else {
                        endDateView.setText(sdf.format(new Date(endDateMS)));
                    }

                    endDateView.setOnClickListener(new EndDateClickListener(SettingsCSVExport.this));
                    ll2.addView(labelView2);
                    ll2.addView(endDateView);

                    llDR.addView(ll1);
                    llDR.addView(ll2);

                    // The dialog cannot be cancelled by tapping outside; it closes only through
                    // Save, handled by CustomDateRangeListener with the same date format, or
                    // Dismiss.
                    builder.setTitle(getString(R.string.SelectDateRange))
                            .setView(llDR)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Save), new CustomDateRangeListener(SettingsCSVExport.this, sdf))
                            .setNegativeButton(getString(R.string.Dismiss), new EmptyCsvExportListener(SettingsCSVExport.this));
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                return true;
            }
        });

        popup.show();
    }



    /**
     * Lists the first visibleClasses class names; each menu item ID is its class index.
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(SettingsCSVExport.this, v);
        for (int n = 0; n < visibleClasses; n++) {
            popup.getMenu().add(Menu.NONE, n, Menu.NONE, classNames[n]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                classView.setText(classNames[item.getItemId()]);
                classIndex =  item.getItemId();
                // Only classIndex and sectionKey change; students are loaded at export time, so
                // nothing else is refreshed here.
                sectionKey = (currentYear * 10000) + (termIndex * 100) + classIndex;

                return true;
            }
        });

        popup.show();
    }

    /**
     * Lists the first visibleTerms term names; each menu item ID is its term index.
     */
    public void showTermList(View v) {
        PopupMenu popup = new PopupMenu(SettingsCSVExport.this, v);
        for (int n = 0; n < visibleTerms; n++) {
            popup.getMenu().add(Menu.NONE, n, Menu.NONE, termNames[n]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                termView.setText(termNames[item.getItemId()]);
                termIndex =  item.getItemId();
                sectionKey = (currentYear * 10000) + (termIndex * 100) + classIndex;
                // Class names are stored per term, so they are reloaded and the class label
                // refreshed while classIndex keeps its old value.
                loadClassNames();
                classView.setText(classNames[classIndex]);
                return true;
            }
        });

        popup.show();
    }


}
