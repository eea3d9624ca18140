/*
 * Builds a screen that sorts the active students of one class into random groups and shows each
 * group as a card that can be dragged on a large scrollable canvas. The class is picked by a key
 * made from year, marking period and period, and onStart loads that class's students, its saved
 * groups, each student's attendance for the latest date, and its assignments. Students sit in flat
 * parallel arrays in group order, and groupSizes says how many belong to each card, so a card's
 * members start at the sum of the earlier sizes. createGroups shuffles and sizes the groups, then
 * saves them to SharedPreferences, reads them back through loadGroups and rebuilds the cards with
 * refreshGroupViews. Card positions live in pixel margins while on screen and are saved in
 * scale-divided units, while a per-group call status drives the random group picker and its grey
 * colouring.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.GroupPdfExporter;
import app.ui.listeners.GroupUiClickListener;
import app.ui.listeners.GroupUIMenuItemClickListener;
import app.ui.listeners.GroupUINoOpClickListener;

import app.util.TextBuilders;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/*
 * Activity that sorts the students of a class into random groups and lets the groups be
 * dragged around on a canvas.
 */
public class GroupUI extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnTouchListener {

    /**
     * Root vertical layout from main_layout; onCreate stacks the toolbar, the class/assignment row
     * and the scroll area inside it in that order.
     */
    public LinearLayout mainLayout;

    /**
     * Holds the floating add-group button, anchored bottom-right by the gravity set in onCreate.
     */
    public LinearLayout floatingButtonLayout;

    /**
     * Square area of 1366 dp per side, converted to pixels through scale, where each group card is
     * placed by its left and top margins; refreshGroupViews clears and refills it.
     */
    public RelativeLayout canvas;

    /**
     * Full-screen tip overlay created by the Help menu item and laid over the content with
     * addContentView; its click handling lives in GroupUiClickListener.
     */
    public LinearLayout helpLayout;
    public TextView classButton, assignmentButton;

    /**
     * Speech engine, created only in onActivityResult after the voice-data check, so it stays null
     * when that check never runs or fails; pickRandomStudent and onDestroy test for null before
     * using it.
     */
    public TextToSpeech tts;

    /**
     * Capacities used to size every array below at construction time; changing them later does not
     * resize arrays that already exist.
     */
    public int maxStudents = 200;
    public int maxGroups = 100;
    public int defaultGroupSize = 100;
    public int periodCount = 20;
    /**
     * Number of students in each group, indexed 0..groupTotal-1; the sum of the first groupTotal
     * entries is the number of entries used in the group name arrays.
     */
    public int[] groupSizes = new int[maxGroups];
    /**
     * Active students of the current class from loadClassStudents, parallel by index for
     * 0..activeStudentCount-1; the three fields together identify a student wherever names are
     * compared.
     */
    public String[] studentFirstNames = new String[maxStudents];
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentNumbers = new String[maxStudents];
    /**
     * Students in group order as one flat list: group 0's members come first, then group 1's, so a
     * group's first member sits at the sum of groupSizes for all earlier groups.
     */
    public String[] groupFirstNames = new String[maxStudents];
    public String[] groupLastNames = new String[maxStudents];
    public String[] groupIds = new String[maxStudents];
    /**
     * Students not placed in any group, rebuilt each time a card is tapped and counted by
     * candidateCount; read by the menu listener that adds a student to a group.
     */
    public String[] candidateFirstNames = new String[maxStudents];
    public String[] candidateLastNames = new String[maxStudents];
    public String[] candidateIds = new String[maxStudents];

    /**
     * Per-group state, either "called" or "not called"; indexed by group, it decides card colour
     * in updateGroupColors and which groups pickRandomStudent may choose.
     */
    public String[] callStatuses = new String[maxStudents];

    /**
     * One reusable card per possible group, created in onCreate; each card's tag is its index plus
     * 10, and the click handler subtracts 10 to recover the group index.
     */
    public LinearLayout[] groupLayouts = new LinearLayout[maxGroups];

    public boolean voiceEnabled;

    public SharedPreferences prefs;

    public SharedPreferences.Editor prefsEditor;

    /**
     * Display size in pixels from onCreate; screenDpWidth is the width divided by scale and
     * chooses the bottom bar layout.
     */
    public int screenWidth;
    public int screenDpWidth;
    public int screenHeight;

    /**
     * Number of groups wanted; set from the group dialog or from groupTotal before a shuffle, read
     * by createGroups in number-of-groups mode, and set to groupTotal once groups are built.
     */
    public int groupCount;

    /**
     * Copied from GlobalVar in onCreate (paidSubscription is refreshed again in onStart); together
     * they decide whether the class button opens the class list or a subscription prompt.
     */
    public boolean paidFeature;
    public boolean paidSubscription;
    /**
     * Titles and whole-number maximum points of the class's assignments, filled in onStart for
     * 0..assignmentCount-1.
     */
    public String[] assignmentTitles = new String[maxStudents];
    public int[] assignmentMaxPoints = new int[maxStudents];

    /**
     * Base spacing of 5 dp in pixels, used for paddings and margins across the screen.
     */
    public int gap;

    /**
     * classKey combines the three selectors as year*10000 + markingPeriod*100 + period; for
     * example year 3, marking period 2 and period 5 give 30205, which indexes the saved student,
     * group, attendance and assignment data.
     */
    public int currentPeriod;
    public int currentMarkingPeriod;
    public int currentYear;
    public int classKey;

    /**
     * Device class from the launching intent; "phone" and "stablet" get the smaller base text size
     * and the phone-style help padding.
     */
    public String deviceType;
    public String market;

    /**
     * Top-left pixel position of each group card as {left margin, top margin}; saveGroups divides
     * by scale when storing and loadGroups multiplies back.
     */
    public int[][] positions = new int[maxGroups][2];

    /**
     * Header label of each card showing its group name; reused across rebuilds, so it must be
     * detached before being added to a card again.
     */
    public TextView[] nameLabels = new TextView[maxGroups];
    public HorizontalScrollView horizontalScroll;
    public ScrollView verticalScroll;

    /**
     * rowHeight (20 dp) is each student row, labelHeight (30 dp) is the card header, and boxWidth
     * (150 dp, set in onCreate) is the card width; all are in pixels.
     */
    public int rowHeight, labelHeight;
    public int boxWidth;

    /**
     * How many periods the class-list popup offers, read from preferences with a default of 10.
     */
    public int visibleClassCount;

    /**
     * Display name for each period, with "Period n" filling any blank saved name.
     */
    public String[] periodNames = new String[periodCount];

    /**
     * Either "selectByNumberOfGroups" or "selectByNumberOfGroupSize"; set from the menu before the
     * dialog and read by createGroups to size the groups.
     */
    public String groupMode;
    /**
     * groupSize is the requested size in size mode, groupTotal the number of groups on screen, and
     * groupStudentCount the total students across all groups.
     */
    public int groupSize, groupTotal, groupStudentCount;

    public String[] groupNames = new String[maxGroups];

    /**
     * Pixels per dp, passed in by the launching intent; every dp measurement on this screen is
     * multiplied by it.
     */
    public float scale;

    public int baseTextSize;

    public int activeStudentCount;

    public int candidateCount;

    public boolean ready = false;

    /**
     * Students not absent on the latest attendance date, computed in onStart; the group dialogs
     * use it when absent students are excluded.
     */
    public int presentCount;

    /**
     * Attendance flag per active student, parallel to the student arrays; isPresent returns these
     * values.
     */
    public boolean[] studentPresent = new boolean[maxStudents];

    /**
     * One flag for each entry of attendanceCodes, in the same order, read from the saved list of
     * twelve booleans.
     */
    public boolean[] countAsAbsence = new boolean[12];

    public boolean includeAbsent, markAbsentInRed;

    /**
     * The twelve attendance codes, in the order matching the twelve saved flags.
     */
    public final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

    /**
     * The codes whose flag is set, packed from index 0; countedAbsenceCount says how many are
     * used, and onStart compares each student's latest code against them.
     */
    public String[] countedAbsenceCodes = new String[12];

    public int countedAbsenceCount;

    public boolean darkMode = false;

    public boolean docsAppInstalled;

    /**
     * When seatsLocked is true, dragging is disabled in onTouch; standardEnabled, loaded in
     * onStart, removes the grade item from the card popup menu.
     */
    public boolean seatsLocked = false;
    public boolean standardEnabled = false;

    /**
     * Index into assignmentTitles of the chosen assignment, or -1 when the class has none.
     */
    public int selectedAssignment = -1;

    public int assignmentCount;

    /**
     * Card margins at touch down, used to put a card back where it was before a tap is treated as
     * a click.
     */
    public int startLeftMargin;
    public int startTopMargin;

    /**
     * Raw screen coordinates and time of the touch down, used in onTouch to tell a tap from a
     * drag.
     */
    public float downRawX;
    public float downRawY;

    public long touchDownTime;

    /**
     * Distance from the finger to the card's top-left corner at touch down, so the card keeps the
     * same offset under the finger while dragging.
     */
    public int dragOffsetX, dragOffsetY;
    public int dragDistance;

    /*
     * Method:  isPresent                                                                 *
     * @param:  String firstName, String lastName, String StudentId                       *
     * @return: boolean                                                                   *
     * Note:    Searches for students with same name and student id to find attendance    *
     *          value.                                                                    *
     **********************************************************************************  */
    public boolean isPresent(String firstName, String lastName, String StudentId) {

        // Linear search through the active list; the first entry whose first name, last name and
        // id all match decides the result.
        for (int s = 0; s < activeStudentCount; s++) {

            if (firstName.equals(studentFirstNames[s]) && lastName.equals(studentLastNames[s]) && StudentId.equals(studentNumbers[s])) {

                return studentPresent[s];
            }

        }

        // A student not found in the active list counts as present.
        return true;

    }

    /*
     * Method:  loadClassStudents                                                          *
     * @param:  N/A                                                                        *
     * @return: void                                                                       *
     * Note:    Pulls list of active class student names.                                  *
     *********************************************************************************** */
    public void loadClassStudents() {

        // Reads the saved student list for this class, with " , " as the default when nothing is
        // stored, and splits it on commas.
        String[] classData = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classStudentNames"), this.classKey, prefs, " , ", ",");
        int studentCount;

        // Each student takes four fields (first, last, id, status) between a leading and a
        // trailing filler entry; " ,Ann,Lee,7,active, " splits into 6 parts, giving (6-2)/4 = 1
        // student.
        studentCount = (classData.length - 2) / 4;

        int a = 0;

        for (int i = 0; i < studentCount; i++) {

            // Only students whose status field is "active" are kept, packed from index 0 so that a
            // counts them.
            if (classData[i * 4 + 4].equals("active")) {
                this.studentFirstNames[a] = classData[i * 4 + 1];
                this.studentLastNames[a] = classData[i * 4 + 2];
                this.studentNumbers[a] = classData[i * 4 + 3];
                a++;
            }
        }

        this.activeStudentCount = a;

    }


    /*
     * Method:  updateGroupColors                                                          *
     * @param:  N/A                                                                        *
     * @return: void                                                                       *
     * Note:    Calculates the color of the group based on whether they have been called   *
     *          yet.                                                                       *
     *********************************************************************************** */
    public void updateGroupColors() {

        // Gives each of the first groupTotal cards a fresh rounded background: light or dark grey
        // when the group has been called, white or dark when not.
        for (int i = 0; i < groupTotal; i++) {

            if (callStatuses[i].equals("called")) {

                GradientDrawable g = new GradientDrawable();
                g.setCornerRadius(10);
                if (darkMode) {
                    g.setColor(Color.rgb(120, 120, 120));
                } else {
                    g.setColor(Color.rgb(200, 200, 200));
                }
                groupLayouts[i].setBackground(g);
            } else {

                GradientDrawable g = new GradientDrawable();
                g.setCornerRadius(10);
                if (darkMode) {
                    g.setColor(Color.rgb(70, 70, 70));
                } else {
                    g.setColor(Color.WHITE);
                }
                groupLayouts[i].setBackground(g);
            }


        }
    }

    /*
     * Method:  loadGroups                                                                *
     * @param:  N/A                                                                       *
     * @return: void                                                                      *
     * Note:    Pulls group data.                                                         *
     ********************************************************************************** */
    public void loadGroups() {

        // Reads both saved group strings for this class; " , " is the value returned when nothing
        // has been stored.
        String groups = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("groupStudents"), this.classKey, prefs, " , ");
        String groupNumbers = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("groupNumbers"), this.classKey, prefs, " , ");

        String[] datumStudent;
        String[] datumNumber;

        // Parses when either string holds data; a stored group list and group table always come
        // together from saveGroups.
        if (!groups.equals(" , ") || !groupNumbers.equals(" , ")) {

            datumStudent = groups.split(",");
            datumNumber = groupNumbers.split(",");
            // Three fields per student between the filler entries; " ,Ann,Lee,7,Bo,Kim,8, " splits
            // into 8 parts, so (8-2)/3 = 2 students.
            groupStudentCount = (datumStudent.length - 2) / 3;

            for (int i = 0; i < groupStudentCount; i++) {

                groupFirstNames[i] = datumStudent[3 * i + 1];
                groupLastNames[i] = datumStudent[3 * i + 2];
                groupIds[i] = datumStudent[3 * i + 3];
            }

            // Five fields per group: name, size, x, y and call status, so a table of 12 parts
            // holds (12-2)/5 = 2 groups.
            groupTotal = (datumNumber.length - 2) / 5;

            for (int i = 0; i < groupTotal; i++) {

                groupNames[i] = datumNumber[5 * i + 1];
                // Integer.parseInt and Double.parseDouble throw NumberFormatException if a stored
                // field is not a number.
                groupSizes[i] = Integer.parseInt(datumNumber[5 * i + 2]);
                // Stored coordinates are in scale-divided units; x = 150 at scale 2.0 gives a 300
                // px left margin.
                positions[i][0] = (int) (Double.parseDouble(datumNumber[5 * i + 3]) * scale);
                positions[i][1] = (int) (Double.parseDouble(datumNumber[5 * i + 4]) * scale);
                callStatuses[i] = datumNumber[5 * i + 5];

            }


        } else {
            // With nothing saved, clears the counts and the first 50 name, size and status slots;
            // positions are left as they are.
            groupTotal = 0;
            groupStudentCount = 0;
            for (int i = 0; i < 50; i++) {
                groupNames[i] = "";
                groupSizes[i] = 0;
                callStatuses[i] = "";
            }
        }

    }

    /*
     * Method:  createGroups                                                              *
     * @param:  boolean reset                                                             *
     * @return: void                                                                      *
     * Note:    Create groups based on student attendance and merge student data into     *
     *          random groups; on reset the group layouts are placed on a grid.           *
     ********************************************************************************** */
    public void createGroups(boolean reset) {

        // Clears sizes and statuses for every slot so that groups left over from a larger earlier
        // grouping don't keep old values.
        for (int i = 0; i < maxGroups; i++) {
            groupSizes[i] = 0;
            callStatuses[i] = "not called";
        }


        final Random random = new Random();

        // Working copy of the students to place; rows are removed from it as they are drawn.
        String[][] data = new String[maxStudents][3];
        int studentCount = 0;

        // Copies either every active student or, when absent students are excluded, only those
        // isPresent reports as present.
        if (includeAbsent) {

            for (int i = 0; i < activeStudentCount; i++) {

                data[i][0] = studentFirstNames[i];
                data[i][1] = studentLastNames[i];
                data[i][2] = studentNumbers[i];
            }

            studentCount = activeStudentCount;

        } else {

            int j = 0;

            for (int i = 0; i < activeStudentCount; i++) {

                if (isPresent(studentFirstNames[i], studentLastNames[i], studentNumbers[i])) {

                    data[j][0] = studentFirstNames[i];
                    data[j][1] = studentLastNames[i];
                    data[j][2] = studentNumbers[i];
                    j++;
                }
            }

            studentCount = j;
        }

        int dataLength = studentCount;

        // Draws without replacement: pick a random row among the remaining dataLength, append it
        // to the group list, then shift later rows left to close the gap. With A,B,C and k = 1, B
        // is taken and the rows become A,C for the next draw.
        for (int i = 0; i < studentCount; i++) {

            int k = random.nextInt(dataLength);
            groupFirstNames[i] = data[k][0];
            groupLastNames[i] = data[k][1];
            groupIds[i] = data[k][2];
            while (k < dataLength - 1) {
                data[k][0] = data[k + 1][0];
                data[k][1] = data[k + 1][1];
                data[k][2] = data[k + 1][2];
                k = k + 1;

            }

            dataLength = dataLength - 1;
        }

        groupStudentCount = studentCount;

        // Number mode: every group gets the floor share and the last r groups get one more. For 23
        // students in 5 groups, size is 4 and r is 3, so sizes are 4,4,5,5,5. groupCount must be
        // at least 1; the dialog minimum is 2 and shuffles copy a positive groupTotal.
        if (groupMode.equals("selectByNumberOfGroups")) {

            groupTotal = groupCount;
            groupSize = studentCount / groupTotal;

            int r = studentCount % groupTotal;

            for (int i = 0; i < groupCount - r; i++) {

                groupSizes[i] = groupSize;
            }

            for (int i = groupCount - r; i < groupCount; i++) {

                groupSizes[i] = groupSize + 1;
            }


        } else {

            // Size mode: as many full groups as fit, plus one smaller last group for the
            // remainder; 23 students in groups of 4 give five groups of 4 and a sixth of 3.
            groupTotal = studentCount / groupSize;
            int r = studentCount % groupSize;

            if (r != 0) {

                groupTotal = groupTotal + 1;

                for (int i = 0; i < groupTotal - 1; i++) {
                    groupSizes[i] = groupSize;
                }

                groupSizes[groupTotal - 1] = r;


            } else {
                for (int i = 0; i < groupTotal; i++) {
                    groupSizes[i] = groupSize;
                }
            }

        }

        if (reset) {

            // Number of columns if each card needs its width plus 25 dp; at scale 2 on a 1080 px
            // screen, 1080 / (300 + 50) = 3.
            int gridColumns = screenWidth / (int) (boxWidth + 25 * scale);

            // Spreads the leftover width evenly as gaps around the columns: (1080 - 3*300) / 4 =
            // 45 px.
            int screenGap = (screenWidth - gridColumns * boxWidth) / (gridColumns + 1);

            int xCounter = screenGap;
            int yCounter = (int) (25 * scale);

            for (int i = 0; i < groupTotal; i++) {

                // Only blank names get the default "Group n", so names set earlier survive a
                // regroup.
                if (groupNames[i].equals("")) {
                    groupNames[i] = getString(R.string.Group) + " " + (i + 1);
                }

                positions[i][0] = xCounter;
                positions[i][1] = yCounter;

                // Moves right while the space left after this card is wider than a card, otherwise
                // starts a new row. With a 45 px gap the x positions are 45, 390 and 735, and then
                // 1080 - 1035 = 45 forces a wrap.
                if (screenWidth - (xCounter + boxWidth) > boxWidth) {
                    xCounter = xCounter + boxWidth + screenGap;
                } else {
                    // Row height is estimated from the first group's size (25 dp per student plus
                    // 40 dp), the largest size in number mode.
                    yCounter = yCounter + (int) (25 * scale * groupSizes[0] + (20 * scale + 20 * scale));
                    xCounter = screenGap;
                }

            }

            // Estimated bottom of the last row, compared against the 1366 dp canvas height.
            int max = yCounter + (int) (25 * scale * groupSizes[0] + 20 * scale);

            // Too tall for the canvas: lay the groups out in a wider grid instead.
            if (max > (int) (1366 * scale)) {
                // Second layout one column wider with fixed 25 dp spacing, which may extend past
                // the screen width and rely on horizontal scrolling; for 3 columns at scale 2 the
                // width is 4*300 + 4*50 = 1400 px.
                int width = boxWidth * (gridColumns + 1) + (int) (25 * scale * (gridColumns + 1));
                xCounter = (int) (25 * scale);
                yCounter = (int) (25 * scale);

                for (int i = 0; i < groupTotal; i++) {

                    if (groupNames[i].equals("")) {
                        groupNames[i] = getString(R.string.Group) + " " + (i + 1);
                    }

                    positions[i][0] = xCounter;
                    positions[i][1] = yCounter;

                    if (width - (xCounter + boxWidth) > boxWidth) {
                        xCounter = xCounter + boxWidth + (int) (25 * scale);
                    } else {
                        yCounter = yCounter + (int) (25 * scale * groupSizes[0] + (20 * scale + 20 * scale));
                        xCounter = (int) (25 * scale);
                    }

                }

            }

        }

        // Writes the new grouping, reads it back so arrays and positions match exactly what was
        // stored (coordinates truncated through the scale round trip), then rebuilds the cards.
        saveGroups(false);
        loadGroups();
        refreshGroupViews();

        groupCount = groupTotal;

        // Rebuilds the options menu so onPrepareOptionsMenu can show or hide the shuffle and
        // remove-all items for the new groupTotal.
        invalidateOptionsMenu();

    }

    /*
     * Method:  saveGroups                                                               *
     * @param:  boolean reposition                                                       *
     * @return: void                                                                     *
     * Note:    Stores the grouped students and the groups in shared preferences.        *
     ********************************************************************************** */
    public void saveGroups(boolean reposition) {

        // Both strings start with " ," and end with " ", the filler entries that loadGroups skips
        // when it subtracts 2 from the split length.
        String gString = " ,";
        String nString = " ,";

        for (int i = 0; i < groupStudentCount; i++) {

            // Appends first name, last name and id, each followed by a comma, in flat group order.
            gString = TextBuilders.newBuilderWith(gString)
                .append(groupFirstNames[i])
                .append(",")
                .append(groupLastNames[i])
                .append(",")
                .append(groupIds[i])
                .append(",")
                .toString();
        }

        gString = gString + " ";

        for (int i = 0; i < groupTotal; i++) {

            nString = TextBuilders.newBuilderWith(nString)
                .append(groupNames[i])
                .append(",")
                .append(groupSizes[i])
                .append(",")
                .toString();

            // When reposition is set, takes the card's current margins, which dragging changes,
            // into positions before storing; each of the first groupTotal cards must already be on
            // the canvas with RelativeLayout params.
            if (reposition) {
                RelativeLayout.LayoutParams pInfo = (RelativeLayout.LayoutParams) groupLayouts[i].getLayoutParams();
                positions[i][0] = pInfo.leftMargin;
                positions[i][1] = pInfo.topMargin;

            }

            // Stores coordinates divided by scale and truncated; 301 px at scale 2 becomes 150 and
            // loads back as 300 px.
            nString = TextBuilders.newBuilderWith(nString)
                .append((int) (positions[i][0] / scale))
                .append(",")
                .append((int) (positions[i][1] / scale))
                .append(",")
                .append(callStatuses[i])
                .append(",")
                .toString();
        }

        nString = nString + " ";

        // Both strings go under keys built from their prefix and classKey.
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("groupStudents"), this.classKey, prefsEditor, gString);
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("groupNumbers"), this.classKey, prefsEditor, nString);


        // commit writes synchronously, which also persists any other edits waiting on the same
        // editor, such as the settings dialog's flags.
        prefsEditor.commit();
    }

    /*
     * Method:  onActivityResult                                                         *
     * @param:  int requestCode, int resultCode, Intent data                             *
     * @return: void                                                                     *
     * Note:    Initializes TTS.                                                         *
     ********************************************************************************** */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 1200 is the request code used in onCreate to launch the voice-data check.
        if (requestCode == 1200) {

            // On this manufacturer the engine is created whatever the check returned.
            if (android.os.Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(this, this);

            } else {
                // Otherwise the engine is created only when the check passes; on any other result
                // the user is offered a store page for the speech package.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

                    tts = new TextToSpeech(this, this);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.TTSAlertTitle))
                        .setMessage(getString(R.string.TTSAlertMessage))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.GetFromAppStore), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                String appPackageName = "com.google.android.tts";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    builder.create().show();
                }
            }
        }
    }

    /*
     * Method:  onBackPressed                                                            *
     * @param:  N/A                                                                      *
     * @return: void                                                                     *
     * Note:    Saves group and positions.                                               *
     ********************************************************************************** */
    public void onBackPressed()
    {
        // Saves with reposition so dragged card positions are stored before the screen closes.
        saveGroups(true);
        finish();
    }

    /*
     * Method:  onCreate                                                                 *
     * @param:  Bundle savedInstanceState                                                *
     * @return: void                                                                     *
     * Note:    Initial loading method for the GroupUI activity.                         *
     ********************************************************************************** */
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application object is cast to GlobalVar to read its purchase flags.
        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        paidSubscription = globalVariable.purchased;
        paidFeature = globalVariable.subscribed;

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The launching intent must carry these extras; all later keys and sizes depend on them.
        currentPeriod = extras.getInt("currentPeriod");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentYear = extras.getInt("currentYear");

        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        visibleClassCount = prefs.getInt("visibleClasses", 10);

        market = extras.getString("market");

        darkMode = extras.getBoolean("darkMode");
        // The theme is chosen before setContentView so the inflated layout uses it.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        seatsLocked = prefs.getBoolean("groupSeatsLocked", false);

        classKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;

        gap = (int) (5 * scale);

        // Phones and "stablet" devices use 10 as the base text size, others 12; labels add to this
        // base.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            baseTextSize = 10;

        } else {
            baseTextSize = 12;
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        int widthDp;

        widthDp = (int) (screenWidth / scale);

        screenDpWidth = widthDp;

        prefs.getString("defaultRandomStudentMessage", getString(R.string.RSAddText));

        voiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        includeAbsent = prefs.getBoolean("includeAbsentStudents", true);
        markAbsentInRed = prefs.getBoolean("markAbsentInRed", true);

        // Twelve flags between filler entries, so flag i is at index i+1. With the default, parts
        // 2, 4 and 6 are "true", making codes 1, 3 and 5 (UA, AE, W) the counted absences and
        // countedAbsenceCount 3.
        String absenceCodesString = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ");

        String[] absenceCodes = absenceCodesString.split(",");

        for (int i = 0; i < 12; i++) {
            if (absenceCodes[i + 1].equals("true")) {
                countAsAbsence[i] = true;
                countedAbsenceCodes[countedAbsenceCount] = attendanceCodes[i];
                countedAbsenceCount++;
            } else {
                countAsAbsence[i] = false;
            }
        }

        boxWidth = (int) (150 * scale);

        setVolumeControlStream(3);

        // Launches the voice-data check except on the "chromium" brand; if no activity handles it,
        // the exception is ignored and tts stays null.
        if (!android.os.Build.BRAND.equals("chromium")) {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

            try {
                startActivityForResult(checkTTSIntent, 1200);
            } catch (ActivityNotFoundException ex) {

            }
        }

        setContentView(R.layout.main_layout);

        mainLayout = findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        BottomAppBar bar = findViewById(R.id.bottom_app_bar);
        if (darkMode) {
            bar.setBackgroundColor(Color.BLACK);
        } else {
            bar.setBackgroundColor(Color.rgb(245, 245, 245));
        }
        bar.setElevation(20);
        bar.setPadding(0, 0, 0, 0);

        // Each bottom bar item takes half the width minus 20 dp; above 500 dp wide, items are
        // fixed at 250 dp and side padding centres them. At 800 dp and scale 2, padding is
        // (800-500)/2*2 = 300 px per side.
        int barSize = (screenWidth - (int) (20 * scale)) / 2;
        int barPadding = 0;

        if (screenDpWidth > 500) {
            barSize = (int) (250 * scale);
            barPadding = (int) ((screenDpWidth - 500) / 2 * scale);
        }

        LinearLayout.LayoutParams barTitleParams = new LinearLayout.LayoutParams(barSize, ViewGroup.LayoutParams.MATCH_PARENT);
        barTitleParams.gravity = Gravity.CENTER;
        TextView barTitle = new TextView(this);
        barTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        barTitle.setText(getString(R.string.ResetTitle));
        barTitle.setTextSize(13);
        if (darkMode) {
            barTitle.setTextColor(Color.WHITE);
        } else {
            barTitle.setTextColor(getColor(R.color.ToolBarColor));
        }
        barTitle.setLayoutParams(barTitleParams);
        barTitle.setGravity(Gravity.CENTER);
        // Tapping the title marks every group uncalled and recolours the cards, so the picker can
        // choose from all groups again.
        barTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < groupTotal; i++) {
                    callStatuses[i] = "not called";
                }
                updateGroupColors();
            }

        });

        LinearLayout.LayoutParams barImageParams = new LinearLayout.LayoutParams(barSize, ViewGroup.LayoutParams.MATCH_PARENT);
        barImageParams.gravity = Gravity.CENTER;
        ImageView barImage = new ImageView(this);
        barImage.setImageResource(R.drawable.vector_dice);
        if (darkMode) {
            barImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            barImage.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        barImage.setLayoutParams(barImageParams);
        // The dice picks a random uncalled group, or shows an alert when no groups exist.
        barImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (groupTotal > 0) {
                    pickRandomStudent();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.NoGroupsCreated));
                }
            }

        });

        LinearLayout settingsRow = new LinearLayout(this);
        settingsRow.setPadding(barPadding, 0, barPadding, 0);
        settingsRow.setOrientation(LinearLayout.HORIZONTAL);
        settingsRow.setGravity(Gravity.CENTER_VERTICAL);
        settingsRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        settingsRow.addView(barTitle);
        settingsRow.addView(barImage);

        bar.addView(settingsRow);

        // The canvas sits inside a horizontal scroll that sits inside a vertical scroll, so the
        // large canvas can be panned both ways.
        verticalScroll = new ScrollView(this);
        verticalScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalScroll.setFillViewport(true);
        verticalScroll.setScrollbarFadingEnabled(false);

        horizontalScroll = new HorizontalScrollView(this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A toolbar built in code becomes the support action bar; the options menu and the home
        // arrow attach to it.
        Toolbar topBar = new Toolbar(this);
        getDelegate().setSupportActionBar(topBar);
        Drawable icon = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            topBar.setBackgroundColor(Color.BLACK);
            topBar.setTitleTextColor(Color.WHITE);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            topBar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            topBar.setTitleTextColor(Color.DKGRAY);
            icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setTitle(getString(R.string.TitleStudentGroups));
        topBar.setElevation(10);

        mainLayout.addView(topBar);

        // The overflow icon is mutated before tinting so the tint stays on this drawable instance
        // and not its shared state.
        Drawable overflowDrawable = topBar.getOverflowIcon();
        if (overflowDrawable != null) {
            if (darkMode) {
                overflowDrawable.mutate().setTint(Color.WHITE);
            } else {
                overflowDrawable.mutate().setTint(Color.DKGRAY);
            }
            topBar.setOverflowIcon(overflowDrawable);
        }

        // In light mode the light status bar flag is added so status icons draw dark on the light
        // bar.
        if (!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        LinearLayout topRow = new LinearLayout(this);
        topRow.setOrientation(LinearLayout.HORIZONTAL);

        if (darkMode) {
            topRow.setBackgroundColor(Color.BLACK);
        } else {
            topRow.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        topRow.setElevation(10);

        classButton = new TextView(this);
        classButton.setTextSize(18);
        classButton.setPadding(gap, gap, gap, gap);
        classButton.setWidth(screenWidth / 3);
        // Class switching looks greyed out unless one of the paid flags is set; the listener still
        // runs and shows the subscription prompt.
        if (!paidFeature && !paidSubscription) {
            classButton.setTextColor(Color.rgb(150, 150, 150));
        } else {
            if (darkMode) {
                classButton.setTextColor(getColor(R.color.ToolBarColorDark));
            } else {
                classButton.setTextColor(getColor(R.color.ToolBarColor));
            }
        }
        classButton.setClickable(false);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(classButtonListener);

        assignmentButton = new TextView(this);
        assignmentButton.setTextSize(18);
        assignmentButton.setPadding(gap, gap, gap, gap);
        assignmentButton.setWidth(screenWidth / 3);
        if (darkMode) {
            assignmentButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            assignmentButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        assignmentButton.setBackgroundResource(outValue.resourceId);
        assignmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAssignmentPopup(assignmentButton);
            }

        });

        LinearLayout settingsPanel = new LinearLayout(this);
        settingsPanel.setOrientation(LinearLayout.HORIZONTAL);
        settingsPanel.setPadding(0, 0, gap * 3, 0);
        settingsPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settingsPanel.setGravity(Gravity.END);

        LinearLayout settingsButton = new LinearLayout(this);
        settingsButton.setPadding(gap * 2, gap, gap * 2, gap);
        settingsButton.setGravity(Gravity.CENTER);
        settingsButton.setBackgroundResource(outValue.resourceId);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showSettingsDialog();

            }
        });
        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageResource(R.drawable.vector_settings);

        settingsButton.addView(settingsIcon);
        if (darkMode) {
            settingsIcon.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            settingsIcon.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        settingsPanel.addView(settingsButton);

        topRow.addView(classButton);
        topRow.addView(assignmentButton);
        topRow.addView(settingsPanel);

        mainLayout.addView(topRow);

        // The canvas is 1366 dp per side, the same limit createGroups uses to decide whether to
        // widen the grid.
        int canvasWidth = (int) (1366 * scale);
        int canvasHeight = (int) (1366 * scale);

        canvas = new RelativeLayout(this);
        if (darkMode) {
            canvas.setBackgroundColor(Color.rgb(30, 30, 30));
        } else {
            canvas.setBackgroundColor(Color.rgb(240, 240, 240));
        }
        canvas.setLayoutParams(new LinearLayout.LayoutParams(canvasWidth, canvasHeight));

        horizontalScroll.addView(canvas);
        verticalScroll.addView(horizontalScroll);

        mainLayout.addView(verticalScroll);

        rowHeight = (int) (20 * scale);
        labelHeight = (int) (30 * scale);

        // Creates a label and a card for every slot up front; the same objects are reused by every
        // later rebuild and by the add button.
        for (int i = 0; i < maxGroups; i++) {

            groupNames[i] = "";
            nameLabels[i] = new TextView(this);
            nameLabels[i].setGravity(Gravity.CENTER);
            nameLabels[i].setHeight(labelHeight);
            nameLabels[i].setWidth(boxWidth);

            if (darkMode) {
                nameLabels[i].setTextColor(Color.rgb(230, 230, 230));
            } else {
                nameLabels[i].setTextColor(Color.rgb(30, 30, 30));
            }

            nameLabels[i].setEllipsize(TextUtils.TruncateAt.END);
            nameLabels[i].setTextSize(baseTextSize + 7);

            groupLayouts[i] = new LinearLayout(this);
            groupLayouts[i].setOrientation(LinearLayout.VERTICAL);
            groupLayouts[i].setGravity(Gravity.TOP);
            groupLayouts[i].setTag(i + 10);

            // The activity's onTouch handles dragging, and for a short tap with little movement it
            // calls performClick, which opens the popup below.
            groupLayouts[i].setOnTouchListener(this);


            groupLayouts[i].setElevation(5);
            groupLayouts[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final int pos = ((Integer) v.getTag()).intValue() - 10;

                    PopupMenu p = new PopupMenu(GroupUI.this, groupLayouts[pos]);

                    // Rebuilds the list of students not yet in any group, clearing old entries
                    // first.
                    candidateCount = 0;
                    for (int i = 0; i < activeStudentCount; i++) {
                        candidateFirstNames[i] = "";
                        candidateLastNames[i] = "";
                        candidateIds[i] = "";
                    }

                    if (includeAbsent) {
                        for (int i = 0; i < activeStudentCount; i++) {
                            boolean unique = false;
                            // The flag is set when the student matches any grouped entry on first
                            // name, last name and id, so only unmatched students become
                            // candidates.
                            for (int j = 0; j < groupStudentCount; j++) {
                                if (studentFirstNames[i].equals(groupFirstNames[j]) && studentLastNames[i].equals(groupLastNames[j]) && studentNumbers[i].equals(groupIds[j])) {
                                    unique = true;
                                }
                            }

                            if (!unique) {
                                candidateFirstNames[candidateCount] = studentFirstNames[i];
                                candidateLastNames[candidateCount] = studentLastNames[i];
                                candidateIds[candidateCount] = studentNumbers[i];
                                candidateCount++;
                            }
                        }
                    } else {
                        // With absent students excluded, only present students are offered for
                        // adding.
                        for (int i = 0; i < activeStudentCount; i++) {
                            if (isPresent(studentFirstNames[i], studentLastNames[i], studentNumbers[i])) {
                                boolean unique = false;
                                for (int j = 0; j < groupStudentCount; j++) {
                                    if (studentFirstNames[i].equals(groupFirstNames[j]) && studentLastNames[i].equals(groupLastNames[j]) && studentNumbers[i].equals(groupIds[j])) {
                                        unique = true;
                                    }
                                }

                                if (!unique) {
                                    candidateFirstNames[candidateCount] = studentFirstNames[i];
                                    candidateLastNames[candidateCount] = studentLastNames[i];
                                    candidateIds[candidateCount] = studentNumbers[i];
                                    candidateCount++;
                                }
                            }
                        }
                    }

                    // Item ids are positional from 0, so the same id means a different action
                    // depending on group size, candidate count and standardEnabled;
                    // GroupUIMenuItemClickListener receives the group index to act on.
                    if (groupSizes[pos] > 0) {
                        if (candidateCount > 0) {
                            if (standardEnabled) {
                                p.getMenu().add(0, 0, 0, getString(R.string.AddStudent));
                                p.getMenu().add(0, 1, 0, getString(R.string.RemoveStudent));

                                p.getMenu().add(0, 2, 0, getString(R.string.EditGroupName));
                            } else {
                                p.getMenu().add(0, 0, 0, getString(R.string.AssignGrade));
                                p.getMenu().add(0, 1, 0, getString(R.string.AddStudent));
                                p.getMenu().add(0, 2, 0, getString(R.string.RemoveStudent));
                                p.getMenu().add(0, 3, 0, getString(R.string.EditGroupName));
                            }
                        } else {
                            if (standardEnabled) {
                                p.getMenu().add(0, 0, 0, getString(R.string.RemoveStudent));
                                p.getMenu().add(0, 1, 0, getString(R.string.EditGroupName));
                            } else {
                                p.getMenu().add(0, 0, 0, getString(R.string.AssignGrade));
                                p.getMenu().add(0, 1, 0, getString(R.string.RemoveStudent));
                                p.getMenu().add(0, 2, 0, getString(R.string.EditGroupName));
                            }
                        }
                    } else {
                        if (candidateCount > 0) {
                            p.getMenu().add(0, 0, 0, getString(R.string.AddStudent));
                            p.getMenu().add(0, 1, 0, getString(R.string.RemoveGroup));
                            p.getMenu().add(0, 2, 0, getString(R.string.EditGroupName));
                        } else {
                            p.getMenu().add(0, 0, 0, getString(R.string.RemoveGroup));
                            p.getMenu().add(0, 1, 0, getString(R.string.EditGroupName));
                        }
                    }
                    p.setOnMenuItemClickListener(new GroupUIMenuItemClickListener(GroupUI.this, pos));
                    p.show();
                }
            });
        }

        floatingButtonLayout = findViewById(R.id.llFloatingButton);
        floatingButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        floatingButtonLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        floatingButtonLayout.setPadding(gap, 0, 0, 0);

        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addParams.setMargins(2 * gap, 2 * gap, 2 * gap, 3 * gap);
        addParams.gravity = Gravity.BOTTOM;

        FloatingActionButton addButton;
        addButton = new FloatingActionButton(this);

        Drawable addIcon;
        addIcon = getDrawable(R.drawable.vector_add);

        if (darkMode) {
            addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            addIcon.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        }

        addButton.setImageDrawable(addIcon);

        if (darkMode) {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setLayoutParams(addParams);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adds an empty group near the bottom-right of the visible part of the canvas:
                // scroll offset plus screen width minus 180 dp across, and scroll offset plus
                // visible height minus 120 dp down.
                if (groupTotal < maxGroups) {

                    positions[groupTotal][0] = horizontalScroll.getScrollX() + screenWidth - (int) (180 * scale);
                    positions[groupTotal][1] = verticalScroll.getScrollY() + verticalScroll.getHeight() - (int) (120 * scale);
                    groupNames[groupTotal] = getString(R.string.Group) + " " + (groupTotal + 1);
                    nameLabels[groupTotal].setText(groupNames[groupTotal]);
                    callStatuses[groupTotal] = "not called";
                    groupSizes[groupTotal] = 0;

                    RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    groupParams.leftMargin = positions[groupTotal][0];
                    groupParams.topMargin = positions[groupTotal][1];

                    // The reusable card for the next slot is attached with its margins so
                    // saveGroups can later read them back.
                    canvas.addView(groupLayouts[groupTotal], groupParams);

                    GradientDrawable groupBack = new GradientDrawable();
                    groupBack.setCornerRadius(10);
                    if (darkMode) {
                        groupBack.setColor(Color.rgb(70, 70, 70));
                    } else {
                        groupBack.setColor(Color.WHITE);
                    }
                    groupLayouts[groupTotal].setBackground(groupBack);

                    groupLayouts[groupTotal].removeAllViews();
                    groupLayouts[groupTotal].addView(nameLabels[groupTotal]);

                    // groupTotal is raised only after the slot at the old value is filled, keeping
                    // slots 0..groupTotal-1 complete.
                    groupTotal++;

                    // Saves without reposition, since positions already holds the margins just
                    // set.
                    saveGroups(false);

                } else {
                    showToast(getString(R.string.Maximum30Groups));
                }
            }

        });

        floatingButtonLayout.addView(addButton);

        // Period names are stored per year and marking period, with commas as separators and a
        // default of empty fields.
        String[] periodInfo = TextBuilders.getSplitString("cn", currentYear * 100 + currentMarkingPeriod, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");

        for (int i = 0; i < periodCount; i++) {

            // A missing or blank entry falls back to "Period n"; stored names restore commas that
            // were saved as "*!".
            if (periodInfo.length > i + 1) {
                if (periodInfo[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = periodInfo[i + 1].replace("*!", ",");
                }

            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }

        }

        classButton.setText(periodNames[currentPeriod]);

    }

    /*
     * Method:  onCreateOptionsMenu                                                    *
     * @param:  Menu menu                                                              *
     * @return: boolean                                                                *
     * Note:    Initialize on create of the main view and inflate the menu.             *
     ******************************************************************************** */
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_student_groups, menu);

        return true;

    }

    /*
     * Method:  onDestroy                                                 *
     * @param:  N/A                                                       *
     * @return: void                                                      *
     * Note:    Shuts down open resources on destroy.                     *
     ******************************************************************* */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Don't forget to shutdown tts!
        if (tts != null) {
            // Stops any speech and releases the engine when the activity is destroyed.
            tts.stop();
            tts.shutdown();
        }
    }

    /*
     * Method:  onInit                                                    *
     * @param:  int status                                                *
     * @return: void                                                      *
     * Note:    Initializes text to speech engine.                        *
     ******************************************************************* */
    @Override
    public void onInit(int status) {

        // Tries the device locale; if its data is missing or unsupported it falls back to US
        // English, otherwise it switches to the default voice's locale.
        if (status == TextToSpeech.SUCCESS) {

            try {

                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED)

                {
                    tts.setLanguage(Locale.US);
                } else {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());
                }

            } catch (Exception ex) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception e) {
                }
            }
        }
    }

    /*
     * Method:  onOptionsItemSelected                                    *
     * @param:  MenuItem item                                            *
     * @return: boolean                                                  *
     * Note:    Handle action bar item clicks here.                      *
     ***************************************************************** */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean darkModeReset = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home arrow saves dragged positions and closes, the same as back.
                saveGroups(true);
                finish();
                break;
            case R.id.ShuffleGroups:
                // Reshuffles into the same number of groups, saving dragged positions first;
                // createGroups(false) leaves positions alone, so cards stay where they are.
                groupMode = "selectByNumberOfGroups";
                groupCount = groupTotal;
                saveGroups(true);
                createGroups(false);
                break;
            case R.id.GroupSizeReset:

                groupMode = "selectByNumberOfGroupSize";
                // When absent students are excluded, grouping needs at least two present students.
                if (includeAbsent) {
                    showGroupDialog();
                } else {
                    if (presentCount > 1) {
                        showGroupDialog();

                    } else {
                        showToast(getString(R.string.NotEnoughStudentPresentForGroups));
                    }
                }
                break;
            case R.id.GroupNumberReset:

                groupMode = "selectByNumberOfGroups";
                if (includeAbsent) {
                    showGroupDialog();
                } else {
                    if (presentCount > 1) {
                        showGroupDialog();
                    } else {
                        showToast(getString(R.string.NotEnoughStudentPresentForGroups));
                    }

                }
                break;
            case R.id.GroupRemoveAll:
                // Empties every group and drops the count to zero, then saves and clears the
                // canvas.
                for (int i = 0; i < groupTotal; i++) {
                    groupSizes[i] = 0;
                }
                groupStudentCount = 0;
                groupTotal = 0;
                saveGroups(false);
                refreshGroupViews();
                break;


            case R.id.Settings:

                showSettingsDialog();

                break;
            case R.id.PDF:

                // PDF export runs only with groups; positions are saved first so the export uses
                // current card places.
                if (groupTotal > 0) {

                    saveGroups(true);

                    String testfolder = getExternalFilesDir(null) + "/PDF/Groups/";

                    // Builds the file path from the period name with characters not allowed in
                    // file names replaced by "-", then deletes any earlier file of that name.
                    final String testDirFile = TextBuilders.appendRegexReplaced(
                        periodNames[currentPeriod], "[\\\\/?:\"*><|]", "-",
                        new StringBuilder().append(testfolder), "_Groups.pdf");

                    File file = new File(testDirFile);

                    if (file.exists()) {
                        file.delete();
                    }

                    TextView tv = new TextView(this);
                    tv.setText(periodNames[currentPeriod] + " " + getString(R.string.Groups));
                    tv.setTextColor(Color.rgb(80, 80, 80));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    // A view never attached to a window has no size until measure and layout are
                    // called, so this label is sized explicitly to 300 by 30 dp.
                    tv.measure(View.MeasureSpec.makeMeasureSpec((int) (300 * scale), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (30 * scale), View.MeasureSpec.EXACTLY));
                    tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                    tv.setDrawingCacheEnabled(true);

                    // Dark mode is turned off for the export and the cards are redrawn light;
                    // darkModeReset records this and is passed to GroupPdfExporter.
                    if (darkMode) {
                        darkMode = false;
                        darkModeReset = true;
                        canvas.setBackgroundColor(Color.rgb(245, 245, 245));
                        refreshGroupViews();
                        updateGroupColors();
                    }

                    // The exporter runs 125 ms later on the main thread, giving the recoloured
                    // views time to redraw first.
                    Handler handler = new Handler();
                    handler.postDelayed(new GroupPdfExporter(
                            GroupUI.this, darkModeReset), 125);

                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.NoGroupsCreated));
                }

                break;
            case R.id.Help: {
                LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // The help overlay is laid over the whole content with addContentView; padding
                // depends on orientation and device type.
                helpLayout = new LinearLayout(this);
                helpLayout.setOrientation(LinearLayout.VERTICAL);
                helpLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
                helpLayout.setOnClickListener(new GroupUiClickListener(this));

                int margin = (int) (10 * scale);

                TextView helpText = new TextView(this);
                helpText.setText(getString(R.string.GroupHelpText));
                helpText.setTextColor(Color.WHITE);

                if (screenWidth < screenHeight) {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(14);
                        helpText.setPadding(margin, margin * 10, margin, margin);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding(margin * 4 + (int) (screenWidth * 0.2), margin * 10, margin, margin);
                    }
                } else {
                    if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                        helpText.setTextSize(14);
                        helpText.setPadding((int) (screenWidth * 0.2) + margin, margin * 10, margin, margin);
                    } else {
                        helpText.setTextSize(16);
                        helpText.setPadding((int) (screenWidth * 0.2) + margin, margin * 10, margin, margin);
                    }
                }

                helpLayout.addView(helpText);
                addContentView(helpLayout, helpParams);
                break;
            }

        }

        // Ends by returning the superclass result, even for items handled above.
        return super.onOptionsItemSelected(item);

    }

    /*
     * Method:  onPrepareOptionsMenu                                       *
     * @param:  Menu                                                       *
     * @return: boolean                                                    *
     * Note:   Prepare the Screen's standard options menu.                 *
     ******************************************************************** */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem reset = menu.findItem(R.id.Reset);
        MenuItem pdf = menu.findItem(R.id.PDF);
        MenuItem settings = menu.findItem(R.id.Settings);
        MenuItem notReady = menu.findItem(R.id.ShuffleGroups);
        MenuItem removeAll = menu.findItem(R.id.GroupRemoveAll);

        // Shuffle and remove-all are shown only while groups exist; this runs again after
        // invalidateOptionsMenu.
        if (groupTotal > 0) {
            notReady.setVisible(true);
            removeAll.setVisible(true);
        } else {
            notReady.setVisible(false);
            removeAll.setVisible(false);
        }

        // Menu icons are tinted to match the theme.
        if (darkMode) {
            reset.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            pdf.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            settings.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            reset.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            pdf.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            settings.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Method:  onRestoreInstanceState                                       *
     * @param:  Bundle savedInstanceState                                    *
     * @return: void                                                         *
     * Note:   Restores the selected class and reloads its groups.           *
     *********************************************************************** */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the period and rebuilds the key, then reloads students and groups for it.
            currentPeriod = savedInstanceState.getInt("currentPeriod");

            classKey = TextBuilders.scaleAddInt(currentMarkingPeriod, 100, currentYear * 10000, currentPeriod);

            classButton.setText(periodNames[currentPeriod]);

            loadClassStudents();
            loadGroups();
            refreshGroupViews();
        }
    }

    /*
     * Method:  onSaveInstanceState                                      *
     * @param:  Bundle savedInstanceState                                *
     * @return: void                                                     *
     * Note:   Saves the selected class and the group positions.         *
     ***************************************************************** */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the period for restoring, and saves groups with their current dragged positions.
        savedInstanceState.putInt("currentPeriod", currentPeriod);

        saveGroups(true);

    }

    /*
     * Method:  onStart                                                     *
     * @param:  N/A                                                         *
     * @return: void                                                        *
     * Note:   Reloads students, attendance, groups and assignments.        *
     ************************************************************************ */
    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the purchase flag on every start, so a subscription bought on another screen
        // takes effect on return.
        paidSubscription = ((GlobalVar) getApplicationContext()).purchased;

        loadClassStudents();
        loadGroups();

        presentCount = 0;

        // The date list has filler entries at both ends, so its length minus 2 is the number of
        // recorded dates.
        String[] mark = TextBuilders.getSplitIndexed(
            TextBuilders.newBuilderWith("date"), this.classKey, prefs, " , ", ",");

        int dateCount = mark.length - 2;

        if (dateCount > 0) {

            for (int i = 0; i < this.activeStudentCount; i++) {

                // Each student's attendance list is keyed by class key and names, plus id; index
                // dateCount holds the code for the latest date.
                String[] attendance = TextBuilders.getSplitKeyed(
                    TextBuilders.newBuilderWith("attendance")
                        .append(this.classKey)
                        .append(studentFirstNames[i])
                        .append(studentLastNames[i]),
                    studentNumbers[i], prefs, " , ", ",");

                studentPresent[i] = true;

                // With 3 dates the list needs more than 4 parts to have a latest entry; " ,P,P,UA,
                // " has 5, so its code "UA" is checked against the counted codes.
                if (attendance.length > dateCount + 1) {
                    boolean absent = false;

                    // A student is absent when the latest code equals any counted absence code;
                    // everyone else adds to presentCount.
                    for (int j = 0; j < countedAbsenceCount; j++) {

                        if (!absent) {
                            if (attendance[dateCount].equals(countedAbsenceCodes[j])) {

                                studentPresent[i] = false;
                                absent = true;
                            }

                        }
                    }

                    if (!absent) {

                        presentCount++;
                    }

                } else {
                    studentPresent[i] = true;
                    presentCount++;
                }
            }

        } else {
            for (int i = 0; i < activeStudentCount; i++) {
                studentPresent[i] = true;
                presentCount++;
            }
        }

        refreshGroupViews();

        standardEnabled = TextBuilders.getIndexedBoolean(
            TextBuilders.newBuilderWith("standardEnabled"), this.classKey, prefs, false);

        String[] assignments = TextBuilders.getSplitIndexed(
            TextBuilders.newBuilderWith("title"), this.classKey, prefs, " , ", ",");

        String[] pts = TextBuilders.getSplitIndexed(
            TextBuilders.newBuilderWith("mxp"), this.classKey, prefs, " , ", ",");

        // Titles and maximum points share the same layout; an unparsable maximum becomes 0.
        assignmentCount = assignments.length - 2;
        selectedAssignment = -1;

        for (int i = 0; i < assignmentCount; i++) {
            assignmentTitles[i] = assignments[i + 1].replace("*!", ",");

            try {
                assignmentMaxPoints[i] = (int) (Double.parseDouble(pts[i + 1].trim()));

            } catch (NumberFormatException e) {
                assignmentMaxPoints[i] = 0;
            }

        }

        // The most recent assignment is selected by default.
        if (assignmentCount > 0) {
            selectedAssignment = assignmentCount - 1;
            assignmentButton.setText(assignmentTitles[assignmentCount - 1].replace("*!", ","));
        } else {
            selectedAssignment = -1;
            assignmentButton.setText(getString(R.string.NoAssignments));
        }

        // Runs after refreshGroupViews, which resets every card to the uncalled colour, so called
        // groups are greyed again.
        updateGroupColors();

    }

    /*
     * Method:  onTouch                                                             *
     * @param:  View v, MotionEvent event                                           *
     * @return: boolean                                                             *
     * Note:   Handles view dragging and calls OnClick handler if minimal movement.  *
     **************************************************************************** */
    public boolean onTouch(View v, MotionEvent event) {
        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();
        // Raw screen coordinates don't change as the card moves, so the stored offset keeps the
        // card steady under the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams)
            v.getLayoutParams();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                dragOffsetX = X - lParams.leftMargin;
                dragOffsetY = Y - lParams.topMargin;

                // bringToFront raises the touched card above the others on the canvas.
                v.bringToFront();
                startLeftMargin = lParams.leftMargin;
                startTopMargin = lParams.topMargin;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchDownTime = System.currentTimeMillis();

                // Stops the horizontal scroll, and through it the parent chain, from taking over
                // the touch while a card is dragged.
                if (!seatsLocked) {
                    horizontalScroll.requestDisallowInterceptTouchEvent(true);
                }

                return true;

            case MotionEvent.ACTION_UP:
                // A tap is a release within 400 ms that moved under 6 dp; at scale 2 a 10 px move
                // is 5 dp and counts as a tap.
                if (System.currentTimeMillis() - touchDownTime < 400) {
                    float upRawX = downRawX;
                    float upRawY = downRawY;

                    float upDX = upRawX - event.getRawX();
                    float upDY = upRawY - event.getRawY();
                    float upDp = (float) Math.sqrt(upDX * upDX + upDY * upDY) / scale;

                    if (upDp < 6.0f) {

                        RelativeLayout.LayoutParams clickParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        // Puts the card back at its touch-down margins so small moves during a tap
                        // don't shift it, then fires the click.
                        clickParams.leftMargin = startLeftMargin;
                        clickParams.topMargin = startTopMargin;

                        v.setLayoutParams(clickParams);

                        v.performClick();

                    }
                }
                return true;

            // Extra-finger events are consumed without any other action.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                return true;


            case MotionEvent.ACTION_MOVE:
                if (!seatsLocked) {
                    // For these params the right and bottom margins stay 0, so the test passes
                    // whenever left and top are not negative.
                    if (Params.leftMargin >= 0 && Params.rightMargin <= canvasWidth
                        && Params.topMargin >= 0 && Params.bottomMargin <= canvasHeight) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            v.getLayoutParams();

                        // A new position is accepted on each axis only if it keeps the card inside
                        // the canvas; otherwise that axis keeps its old margin, so the card stops
                        // at the edge.
                        if (X - dragOffsetX > 0 && X - dragOffsetX < canvasWidth - boxWidth) {
                            layoutParams.leftMargin = X - dragOffsetX;
                        }

                        if (Y - dragOffsetY > 0 && Y - dragOffsetY < canvasHeight - v.getHeight()) {
                            layoutParams.topMargin = Y - dragOffsetY;
                        }

                        // dragDistance grows on each move by the sum of the absolute new left and
                        // top values.
                        dragDistance = dragDistance + (int) (Math.abs(X - dragOffsetX) + Math.abs(Y - dragOffsetY));
                        v.setLayoutParams(layoutParams);


                        return true;
                    } else {
                        return false;
                    }
                }
                // While seats are locked, moves are not consumed.
                return false;
        }

        // Reached only for actions not handled above, such as a cancel.
        canvas.invalidate();

        return false;
    }

    /*
     * Method:  pickRandomStudent                                          *
     * @param:  N/A                                                        *
     * @return: void                                                       *
     * Note:   Picks a random group that has not been called yet.          *
     ********************************************************************** */
    public void pickRandomStudent() {

        // Chooses uniformly among groups not yet called, shows and speaks the name, marks it
        // called and greys its card.
        if (groupTotal > 0) {
            int remainingCount = 0;

            for (int i = 0; i < groupTotal; i++) {

                if (!callStatuses[i].equals("called")) {
                    remainingCount++;
                }
            }

            if (remainingCount > 0) {

                int callCounter = 0;
                // Gathers the indexes of uncalled groups so one can be drawn uniformly; with
                // groups 0 and 2 uncalled, the array is {0, 2}.
                int[] uncalledGroups = new int[remainingCount];

                for (int i = 0; i < groupTotal; i++) {
                    if (!callStatuses[i].equals("called")) {
                        uncalledGroups[callCounter] = i;
                        callCounter++;
                    }
                }

                Random rand = new Random();
                int calledGroup = rand.nextInt(remainingCount);
                String alertText = groupNames[uncalledGroups[calledGroup]];

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                TextBuilders.configureDialog(builder, alertText, "", true)
                    .setNegativeButton(getString(R.string.Dismiss), new GroupUINoOpClickListener(this));
                builder.create().show();

                callStatuses[uncalledGroups[calledGroup]] = "called";

                // Speech is queued after any current speech, and only when enabled and the engine
                // exists.
                if (voiceEnabled && tts != null) {
                    tts.speak(groupNames[uncalledGroups[calledGroup]], TextToSpeech.QUEUE_ADD, null);
                }

                GradientDrawable g = new GradientDrawable();
                g.setCornerRadius(10);
                if (darkMode) {
                    g.setColor(Color.rgb(120, 120, 120));
                } else {
                    g.setColor(Color.rgb(200, 200, 200));
                }
                groupLayouts[uncalledGroups[calledGroup]].setBackground(g);

            } else {

                // Once every group has been called, all are reset and the method calls itself;
                // with groupTotal above zero every group is then uncalled, so the second call
                // picks one.
                for (int i = 0; i < groupTotal; i++) {
                    callStatuses[i] = "not called";
                }

                updateGroupColors();
                pickRandomStudent();

            }
        }
    }

    /*
     * Method:  showGroupDialog                                      *
     * @param:  N/A                                                  *
     * @return: void                                                 *
     * Note:   Brings up dialog for groups dialog options.           *
     **************************************************************** */
    public void showGroupDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // These locals shadow the field maxGroups, which is reached through this.maxGroups as the
        // cap.
        int maxGroups, minGroups;

        if (groupMode.equals("selectByNumberOfGroups")) {
            // In number mode, the minimum is enough groups of defaultGroupSize to hold everyone,
            // but at least 2; with a size of 100 it stays 2 for up to 200 students.
            minGroups = activeStudentCount / defaultGroupSize;
            if (activeStudentCount % defaultGroupSize > 0) {
                minGroups++;
            }
            if (minGroups < 2) {
                minGroups = 2;
            }
            // The maximum is half the students counted (all active, or only present), capped at
            // the field maxGroups; 23 students allow 2 to 11 groups.
            if (includeAbsent) {
                maxGroups = activeStudentCount / 2;
                if (maxGroups > this.maxGroups) {
                    maxGroups = this.maxGroups;
                }
            } else {
                maxGroups = presentCount / 2;
                if (maxGroups > this.maxGroups) {
                    maxGroups = this.maxGroups;
                }
            }
        } else {
            if (includeAbsent) {
                maxGroups = activeStudentCount / 2;
                if (maxGroups > this.maxGroups) {
                    maxGroups = this.maxGroups;
                }
            } else {
                maxGroups = presentCount / 2;
                if (maxGroups > this.maxGroups) {
                    maxGroups = this.maxGroups;
                }
            }
            // In size mode the same bounds apply to the group size, which ranges from 2 students
            // up to half the class.
            minGroups = 2;
        }

        final int gap = (int) (10 * scale);

        LinearLayout dlgAlert = new LinearLayout(this);
        dlgAlert.setOrientation(LinearLayout.VERTICAL);
        dlgAlert.setPadding(gap, gap, gap, gap);

        final TextView header = new TextView(this);
        header.setTextSize(18);
        if (darkMode) {
            header.setTextColor(Color.rgb(230, 230, 230));
        } else {
            header.setTextColor(Color.rgb(30, 30, 30));
        }

        header.setText(getString(R.string.GenderHeader));

        header.setGravity(Gravity.CENTER);

        LinearLayout choices = new LinearLayout(this);
        choices.setOrientation(LinearLayout.HORIZONTAL);

        choices.setGravity(Gravity.CENTER);

        final CheckBox cbr = new CheckBox(this);
        cbr.setText(getString(R.string.MixedGenderGroups));
        cbr.setPadding(gap, gap, gap, gap);
        cbr.setChecked(true);

        final CheckBox cbl = new CheckBox(this);
        cbl.setText(getString(R.string.SameGenderGroups));
        cbl.setPadding(gap, gap, gap, gap);

        // Each listener sets the other box to the opposite state, so exactly one of the two stays
        // checked.
        cbr.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (cbr.isChecked()) {
                        cbl.setChecked(false);
                    } else {
                        cbl.setChecked(true);
                    }
                }
            }
        );

        cbl.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (cbl.isChecked()) {
                        cbr.setChecked(false);
                    } else {
                        cbr.setChecked(true);
                    }
                }
            }
        );

        choices.addView(cbr);
        choices.addView(cbl);

        final TextView tv = new TextView(this);
        tv.setTextSize(24);
        if (darkMode) {
            tv.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv.setTextColor(Color.rgb(30, 30, 30));
        }

        if (groupMode.equals("selectByNumberOfGroups")) {
            tv.setText(minGroups + " " + getString(R.string.Groups));
        } else {
            tv.setText(getString(R.string.GroupsOf) + " " + minGroups + " " + getString(R.string.StudentsText));
        }

        tv.setGravity(Gravity.CENTER);


        TextView customSize = new TextView(this);
        customSize.setText("");


        LinearLayout rangeLayout = new LinearLayout(this);
        rangeLayout.setOrientation(LinearLayout.VERTICAL);
        rangeLayout.setPadding(gap, gap, gap, gap);

        final SeekBar seekbar = new SeekBar(this);
        seekbar.setMinimumHeight((int) (30 * scale));
        // The bar's range is max minus min; its progress plus seekBarMinGroups gives the chosen
        // value.
        seekbar.setMax(maxGroups - minGroups);
        seekbar.setProgress(0);
        seekbar.setPadding(2 * this.gap, 2 * this.gap, 2 * this.gap, 2 * this.gap);

        final int seekBarMinGroups = minGroups;

        seekbar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    tv.setText(seekBarMinGroups + progress + " " + getString(R.string.Groups));
                    if (groupMode.equals("selectByNumberOfGroups")) {
                        tv.setText((progress + seekBarMinGroups) + " " + getString(R.string.Groups));
                    } else {
                        tv.setText(getString(R.string.GroupsOf) + " " + (progress + seekBarMinGroups) + " " + getString(R.string.StudentsText));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        // When the maximum is 2 or less the bar is hidden and the dialog uses the minimum.
        if (maxGroups <= 2) {
            seekbar.setVisibility(View.GONE);
        }

        rangeLayout.addView(seekbar);

        dlgAlert.addView(tv);
        dlgAlert.addView(customSize);
        dlgAlert.addView(rangeLayout);

        builder.setView(dlgAlert);

        if (groupMode.equals("selectByNumberOfGroups")) {
            builder.setTitle(getString(R.string.SelectNumberOfGroups));
        } else {
            builder.setTitle(getString(R.string.SelectGroupNumbers));
        }

        builder.setCancelable(true)
            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // Number mode stores the chosen group count; size mode stores the size and
                    // sets the count from it, although createGroups computes the final count
                    // itself.
                    if (groupMode.equals("selectByNumberOfGroups")) {
                        groupCount = seekbar.getProgress() + seekBarMinGroups;
                    } else {

                        groupSize = seekbar.getProgress() + seekBarMinGroups;

                        if (includeAbsent) {
                            groupCount = activeStudentCount / groupSize;
                        } else {
                            groupCount = presentCount / groupSize;
                        }
                    }

                    // Builds new groups and lays the cards out on a fresh grid.
                    createGroups(true);

                }
            })
            .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

        builder.create().show();

    }

    /*
     * Method:  showSettingsDialog                              *
     * @param:  N/A                                             *
     * @return: void                                            *
     * Note:   Brings up dialog for options.                    *
     ************************************************************ */
    public void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(gap, gap, gap, gap);

        LinearLayout checkboxLayout;
        LinearLayout checkboxLayout2;
        LinearLayout checkboxLayout3;

        CheckBox includeAbsentCheckbox, markAbsentRedCheckbox, lockSeatsCheckBox;

        TextView includeAbsentText, markAbsentRedText, lockSeatsText;

        checkboxLayout = new LinearLayout(this);
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout.setPadding(gap, gap, gap, gap);

        includeAbsentCheckbox = new CheckBox(this);

        includeAbsentText = new TextView(this);
        if (darkMode) {
            includeAbsentText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            includeAbsentText.setTextColor(Color.rgb(30, 30, 30));
        }
        includeAbsentText.setText(getString(R.string.IncludeStudentsText));
        includeAbsentText.setTextSize(17);

        checkboxLayout.addView(includeAbsentCheckbox);
        checkboxLayout.addView(includeAbsentText);

        checkboxLayout2 = new LinearLayout(this);
        checkboxLayout2.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout2.setPadding(gap, gap, gap, gap);

        markAbsentRedCheckbox = new CheckBox(this);

        markAbsentRedText = new TextView(this);
        if (darkMode) {
            markAbsentRedText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            markAbsentRedText.setTextColor(Color.rgb(30, 30, 30));
        }
        markAbsentRedText.setText(getString(R.string.MarkAbsentRed));
        markAbsentRedText.setTextSize(17);

        checkboxLayout2.addView(markAbsentRedCheckbox);
        checkboxLayout2.addView(markAbsentRedText);

        checkboxLayout3 = new LinearLayout(this);
        checkboxLayout3.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout3.setPadding(gap, gap, gap, gap);

        lockSeatsCheckBox = new CheckBox(this);

        lockSeatsText = new TextView(this);
        if (darkMode) {
            lockSeatsText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            lockSeatsText.setTextColor(Color.rgb(30, 30, 30));
        }
        lockSeatsText.setText(getString(R.string.MoveSeats));
        lockSeatsText.setTextSize(17);

        checkboxLayout3.addView(lockSeatsCheckBox);
        checkboxLayout3.addView(lockSeatsText);

        if (includeAbsent) {
            includeAbsentCheckbox.setChecked(true);
        } else {
            includeAbsentCheckbox.setChecked(false);
        }

        if (markAbsentInRed) {
            markAbsentRedCheckbox.setChecked(true);
        } else {
            markAbsentRedCheckbox.setChecked(false);
        }

        // The checkbox asks whether seats may be moved, so it is checked when seats are not
        // locked.
        if (!seatsLocked) {
            lockSeatsCheckBox.setChecked(true);
        } else {
            lockSeatsCheckBox.setChecked(false);
        }

        layout.addView(checkboxLayout);
        layout.addView(checkboxLayout2);
        layout.addView(checkboxLayout3);

        builder.setTitle(getString(R.string.Settings));
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                if (includeAbsentCheckbox.isChecked()) {
                    includeAbsent = true;
                } else {
                    includeAbsent = false;
                }
                if (markAbsentRedCheckbox.isChecked()) {
                    markAbsentInRed = true;
                } else {
                    markAbsentInRed = false;
                }

                // Inverted back when saving: an unchecked box locks the seats.
                if (!lockSeatsCheckBox.isChecked()) {
                    seatsLocked = true;
                } else {
                    seatsLocked = false;
                }

                // These edits are only put on the editor; the commit inside saveGroups just after
                // writes them.
                prefsEditor.putBoolean("includeAbsentStudents", includeAbsent);
                prefsEditor.putBoolean("markAbsentInRed", markAbsentInRed);
                prefsEditor.putBoolean("groupSeatsLocked", seatsLocked);

                saveGroups(true);
                // Rebuilds the cards so the absent-in-red setting applies, then greys called
                // groups again.
                refreshGroupViews();
                updateGroupColors();

            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();

    }

    /*
     * Method:  showAlert                                   *
     * @param:  String header, String msg                   *
     * @return: void                                        *
     * Note:   Standards alerts for general UI controls.    *
     ******************************************************** */
    public void showAlert(String header, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(header);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /*
     * Method:  selectAssignmentPopup                                     *
     * @param:  View v                                                    *
     * @return: void                                                      *
     * Note:   Brings up assignment selection popup menu.                 *
     *********************************************************************** */
    public void selectAssignmentPopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        // Lists assignments newest first; each item id is the assignment's index.
        for (int i = assignmentCount - 1; i >= 0; i--) {
            popup.getMenu().add(0, i, 0, assignmentTitles[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                selectedAssignment = item.getItemId();
                assignmentButton.setText(assignmentTitles[selectedAssignment]);

                return true;
            }
        });

        popup.show();

    }

    /*
     * Method:  showClassList                                       *
     * @param:  View v                                              *
     * @return: void                                                *
     * Note:   Displays a popup list of the visible classes.        *
     **************************************************************** */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        // Offers the first visibleClassCount periods; the chosen item id is the new period.
        for (int i = 0; i < (int) visibleClassCount; i++) {

            popup.getMenu().add(0, i, 0, periodNames[i]);

        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                currentPeriod = item.getItemId();
                // Changing period rebuilds the class key and reloads students and groups for that
                // class.
                classKey = currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod;

                classButton.setText(periodNames[currentPeriod]);


                loadClassStudents();
                loadGroups();
                refreshGroupViews();
                updateGroupColors();

                return true;
            }
        });

        popup.show();
    }

    /*
     * Field:   classButtonListener                                               *
     * Note:   On click handler for the class button; asks for a subscription     *
     *         when switching classes is not unlocked.                            *
     ***************************************************************************** */
    public View.OnClickListener classButtonListener =

        new View.OnClickListener() {

            public void onClick(View v) {

                // With a purchase or with the subscription flag the class list opens; with
                // neither, an alert offers the subscription screen, passing scale, device type and
                // market along.
                if (!paidSubscription) {
                    if (paidFeature) {
                        showClassList(classButton);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupUI.this);
                        builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.SubscriptionNeedForOtherGroups))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(GroupUI.this, SettingsSubscription.class);
                                    intent.putExtra("scale", scale);
                                    intent.putExtra("deviceType", deviceType);
                                    intent.putExtra("market", market);

                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                        builder.create().show();
                    }
                } else {
                    showClassList(classButton);
                }
            }
        };

    /*
     * Method:  refreshGroupViews                                                       *
     * @param:  N/A                                                                     *
     * @return: void                                                                    *
     * Note:   Refresh all group views.                                                  *
     ********************************************************************************** */
    public void refreshGroupViews() {

        // Removes every card from the canvas and empties every card first, so reused labels have
        // no parent when added again; adding a view that already has a parent throws.
        canvas.removeAllViews();

        int pad = (int) (4 * scale);

        for (int i = 0; i < maxGroups; i++) {

            groupLayouts[i].removeAllViews();
        }

        // k walks the flat group lists across all groups in order, so the first groupTotal sizes
        // must add up to no more than groupStudentCount.
        int k = 0;

        for (int t = 0; t < groupTotal; t++) {

            groupLayouts[t].addView(nameLabels[t]);

            nameLabels[t].setText(groupNames[t]);

            if (darkMode) {
                nameLabels[t].setTextColor(Color.rgb(230, 230, 230));
            } else {
                nameLabels[t].setTextColor(Color.rgb(30, 30, 30));
            }

            for (int s = 0; s < groupSizes[t]; s++) {

                TextView studentNameTextView = new TextView(this);
                studentNameTextView.setHeight(rowHeight);
                studentNameTextView.setWidth(boxWidth);
                studentNameTextView.setSingleLine(true);
                studentNameTextView.setEllipsize(TextUtils.TruncateAt.END);
                studentNameTextView.setTextSize(baseTextSize + 3);
                studentNameTextView.setPadding(pad, 0, pad, 0);

                if (darkMode) {
                    studentNameTextView.setTextColor(Color.rgb(200, 200, 200));
                } else {
                    studentNameTextView.setTextColor(Color.rgb(80, 80, 80));
                }

                groupLayouts[t].addView(studentNameTextView);

                // A blank last name shows the first name alone, without a trailing space.
                if (groupLastNames[k].length() > 0) {
                    TextBuilders.setTextAppended(
                        new StringBuilder().append(groupFirstNames[k]).append(" "),
                        groupLastNames[k], studentNameTextView);
                } else {
                    studentNameTextView.setText(groupFirstNames[k]);
                }

                // When enabled, grouped students that isPresent reports as absent are drawn in
                // red.
                if (markAbsentInRed) {
                    if (!isPresent(groupFirstNames[k], groupLastNames[k], groupIds[k])) {
                        studentNameTextView.setTextColor(Color.RED);
                    }
                }

                k++;
            }
        }

        // Every card gets an uncalled background and its saved position; callers run
        // updateGroupColors afterwards to restore called colours.
        for (int i = 0; i < groupTotal; i++) {

            RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            GradientDrawable g = new GradientDrawable();
            g.setCornerRadius(10);
            if (darkMode) {
                g.setColor(Color.rgb(70, 70, 70));
            } else {
                g.setColor(Color.WHITE);
            }
            groupLayouts[i].setBackground(g);

            groupParams.leftMargin = positions[i][0];
            groupParams.topMargin = positions[i][1];
            canvas.addView(groupLayouts[i], groupParams);
        }
    }

    /*
     * Method:  showToast                                   *
     * @param:  String msg                                  *
     * @return: void                                        *
     * Note:   Alternate method for launching warning text.  *
     ******************************************************** */
    public final void showToast(String msg) {
        Toast ToShow;
        ToShow = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        ToShow.show();
    }

    /*
     * Method:  refreshGroup                                  *
     * @param:  int g                                         *
     * @return: void                                          *
     * Note:   Rebuilds the views of a single group.          *
     ********************************************************* */
    public void refreshGroup(int g) {

        // Rebuilds only this card's student rows; its background and position are not changed.
        groupLayouts[g].removeAllViews();

        groupLayouts[g].addView(nameLabels[g]);

        int pad = (int) (4 * scale);

        int k = 0;

        // Finds where this group's members start in the flat lists; with sizes 4, 5 and 3, group 2
        // starts at 4 + 5 = 9.
        for (int t = 0; t < g; t++) {
            k = k + groupSizes[t];
        }

        for (int s = 0; s < groupSizes[g]; s++) {

            TextView studentNameTextView = new TextView(this);
            studentNameTextView.setHeight(rowHeight);
            studentNameTextView.setWidth(boxWidth);
            studentNameTextView.setSingleLine(true);
            studentNameTextView.setEllipsize(TextUtils.TruncateAt.END);
            studentNameTextView.setTextSize(baseTextSize + 3);
            studentNameTextView.setPadding(pad, 0, pad, 0);
            if (darkMode) {
                studentNameTextView.setTextColor(Color.rgb(200, 200, 200));
            } else {
                studentNameTextView.setTextColor(Color.rgb(80, 80, 80));
            }

            if (markAbsentInRed) {
                if (!isPresent(groupFirstNames[k + s], groupLastNames[k + s], groupIds[k + s])) {
                    studentNameTextView.setTextColor(Color.RED);
                }
            }

            groupLayouts[g].addView(studentNameTextView);

            if (groupLastNames[k + s].length() > 0) {
                TextBuilders.setTextAppended(
                    new StringBuilder().append(groupFirstNames[k + s]).append(" "),
                    groupLastNames[k + s], studentNameTextView);
            } else {
                studentNameTextView.setText(groupFirstNames[k + s]);
            }
        }

    }
}
