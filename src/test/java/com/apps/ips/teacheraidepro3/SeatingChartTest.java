/*
 * Robolectric tests that open the seating chart from the main screen's Seats tile and check what
 * each action writes to SharedPreferences. Seats are saved under seatCoordinates0 or
 * seatCoordinatesTwo0. Attendance, scores and notes are saved under per-student keys: a prefix,
 * the class index, then first name, last name and id. Every stored list is comma-joined between a
 * leading " ," and a trailing ", ", and a comma typed by the user is stored as "*!". Saved seat
 * positions are in large-icon units: a margin in pixels is the saved value times scale, divided by
 * 1.5 when small icons are used.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The seating chart's jobs (see notes/jobs/SEATING.md), each started where the user starts it: the main
 * screen's Seats tile, then the chart's menu, title labels, seats and dialogs, on the seeded demo class
 * (Emma Brown 1001, Liam Garcia 1002; two dates; Quiz 1 and Homework 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SeatingChartTest {

    /**
     * Suffix for the per-student keys: first name, last name and id run together.
     */
    private static final String EMMA = "EmmaBrown1001";
    private static final String LIAM = "LiamGarcia1002";

    @Test
    public void seatsTileOpensTheChartAndShuffleSeatsByLastName() {
        // the roster lists Garcia first; sorting by last name seats Brown in the first seat
        TeacherAidePro main = Ui.startMain();
        // Liam comes first in the roster, so saved seats list him first: fields 1-5 are Liam's
        // first name, last name, id, x and y, and fields 6-10 are Emma's.
        Ui.prefs().edit().putString("classStudentNames0", " ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ").commit();
        SeatingChartNew chart = openFromTile(main);
        assertEquals("Attendance", chart.mode);

        // Item 2 of the options menu offers the shuffles. Pick 2 seats the students by last name,
        // and pick 0 shares the seats out at random.
        Ui.menu(chart, 2);
        Ui.pickItem(2);
        String saved = Ui.prefs().getString("seatCoordinates0", "");
        assertTrue(saved, saved.startsWith(" ,Liam,Garcia,1002,"));
        String[] seats = saved.split(",");
        assertEquals("Emma", seats[6]);
        // Field 9 is Emma's x and field 4 is Liam's x, so Brown is seated left of Garcia.
        assertTrue("Brown sits left of Garcia", Double.parseDouble(seats[9]) < Double.parseDouble(seats[4]));

        // random: the same two seats, shared out again
        java.util.Set<String> places = new java.util.HashSet<>(Arrays.asList(seats[4] + "/" + seats[5], seats[9] + "/" + seats[10]));
        Ui.menu(chart, 2);
        Ui.pickItem(0);
        seats = Ui.prefs().getString("seatCoordinates0", "").split(",");
        // A random shuffle only swaps who sits where, so the set of x/y pairs stays the same.
        assertEquals(places, new java.util.HashSet<>(Arrays.asList(seats[4] + "/" + seats[5], seats[9] + "/" + seats[10])));
    }

    @Test
    public void draggedSeatIsSavedOnBackAndChartTwoKeepsItsOwnSeats() {
        SeatingChartNew chart = openFromTile(Ui.startMain());
        View emma = chart.studentViews[0];
        int left = ((android.widget.RelativeLayout.LayoutParams) emma.getLayoutParams()).leftMargin;
        // The drag moves the seat 100 pixels to the right, as the check below expects.
        Ui.drag(emma, 100, 100, 200, 250);
        // Back is what writes the moved seat to prefs.
        chart.onBackPressed();
        String[] seats = Ui.prefs().getString("seatCoordinates0", "").split(",");
        assertEquals("Emma", seats[1]);
        // The saved x is converted back to pixels and must land within 2 pixels of the dragged
        // margin.
        assertEquals(left + 100, Double.parseDouble(seats[4]) * chart.scale / (chart.useLargeIcons ? 1 : 1.5), 2);

        // chart 2 starts from the default grid and is saved under its own key
        chart = openFromTile(Ui.startMain());
        Ui.tap(chart.chartLabel);
        // Popup item 1 of the chart label switches to chart 2, which does not see chart 1's drag.
        Ui.popupItem(1);
        assertEquals(2, chart.chartNumber);
        assertEquals(left, ((android.widget.RelativeLayout.LayoutParams) emma(chart).getLayoutParams()).leftMargin);
        chart.onBackPressed();
        assertTrue(Ui.prefs().getString("seatCoordinatesTwo0", "").startsWith(" ,Emma,Brown,1001,"));
    }

    @Test
    public void seatsOptionsSaveTemplateIconsAndLockAndTemplatesMenuOpensTheDesigner() {
        // Template 1 for year 0 has three seats at x 300, 500 and 700, all at y 400.
        Ui.prefs().edit().putString("templateCoordinates1-0", " ,300.0,400.0,500.0,400.0,700.0,400.0, ").commit();
        SeatingChartNew chart = openFromTile(Ui.startMain());
        Ui.menu(chart, 3);
        android.app.Dialog options = Ui.dialog();
        // Both switches live in the seat-options dialog opened by menu item 3.
        SwitchCompat templateOne = (SwitchCompat) Ui.find(options.getWindow().getDecorView(), chart.getString(R.string.Template) + " 1");
        SwitchCompat moveSeats = (SwitchCompat) Ui.find(options.getWindow().getDecorView(), chart.getString(R.string.MoveSeats));
        templateOne.setChecked(true);
        moveSeats.setChecked(false);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Ui.prefs().getInt("seatingChartTemplateInt0", 0));
        // Turning Move seats off is saved as seatsLocked true.
        assertTrue(Ui.prefs().getBoolean("seatsLocked", false));
        // the students move onto the template's seats, in order
        String[] seats = Ui.prefs().getString("seatCoordinates0", "").split(",");
        // Each student takes the next template seat, shifted by 3 pixels converted to saved units:
        // at scale 1 that is 300 - 4.5 = 295.5. The third seat stays empty.
        assertEquals(300.0 - 3 * 1.5 / chart.scale, Double.parseDouble(seats[4]), 2);
        assertEquals(500.0 - 3 * 1.5 / chart.scale, Double.parseDouble(seats[9]), 2);

        Ui.menu(chart, 4);
        Intent designer = Ui.nextStarted(chart);
        assertEquals(SeatingChartTemplate.class.getName(), designer.getComponent().getClassName());
        // The designer is told the class index (0) and the device type.
        assertEquals(0, designer.getIntExtra("currentYear", -1));
        assertEquals("phone", designer.getStringExtra("deviceType"));
    }

    @Test
    public void attendanceOnOneSeatOnANewDateAndOnASelection() {
        SeatingChartNew chart = openFromTile(Ui.startMain());
        // one student: tap Emma, choose "Excused absence" (AE) for the latest date
        Ui.tap(emma(chart));
        // Popup item 3 is Excused absence, and it changes only the last entry, the latest of the
        // two dates.
        Ui.popupItem(3);
        assertEquals(" ,UA,AE, ", Ui.prefs().getString("attendance0" + EMMA, ""));
        assertEquals("AE", chart.seatLabelsBottom[0].getText().toString());

        // a new date, picked before the others: it is sorted in first and everyone is marked present
        Ui.tap(chart.columnLabel);
        // The item just past the date columns adds a new date.
        Ui.popupItem(chart.attendanceColumnCount);
        Ui.idle();
        // The month counts from zero, so 2 is March.
        Ui.pickDate(2024, 2, 5);
        String[] dates = Ui.prefs().getString("date0", "").split(",");
        // Five fields: the leading blank, three dates, the trailing blank. The earliest date sorts
        // to field 1.
        assertEquals(5, dates.length);
        assertEquals("2024-03-05", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(dates[1]))));
        // The new date's column is put first, with P for every student, and the older marks shift
        // right.
        assertEquals(" ,P,UA,AE, ", Ui.prefs().getString("attendance0" + EMMA, ""));
        assertEquals(" ,P,P,TE, ", Ui.prefs().getString("attendance0" + LIAM, ""));
        // Class notes gain an empty slot as well, one per date.
        assertEquals(" ,,,, ", Ui.prefs().getString("classNotes0", ""));
        assertEquals(0, chart.selectedAttendanceColumn);

        // a selection: Select, tap both seats, mark them "Unexcused tardy" (TU)
        Ui.menu(chart, 1);
        // Menu item 1 starts the selection action mode. Each tapped seat is added to it.
        assertNotNull(chart.actionMode);
        Ui.tap(chart.studentViews[0]);
        Ui.tap(chart.studentViews[1]);
        // Option 0 applies attendance to the selected column, now the new date. Item 2 is
        // Unexcused tardy.
        chart.showSelectionDialog(0);
        Ui.pickItem(2);
        assertEquals(" ,TU,UA,AE, ", Ui.prefs().getString("attendance0" + EMMA, ""));
        assertEquals(" ,TU,P,TE, ", Ui.prefs().getString("attendance0" + LIAM, ""));
        // Applying to the selection ends the action mode.
        assertEquals(null, chart.actionMode);
    }

    @Test
    public void gradesOnOneSeatAndOnASelection() {
        SeatingChartNew chart = openFromTile(Ui.startMain());
        switchMode(chart, 1);
        assertEquals(chart.getString(R.string.Assignments), chart.modeLabel.getText().toString());
        // Assignments mode opens on the latest assignment, Homework 1.
        assertEquals("Homework 1", chart.columnLabel.getText().toString());

        // one student: tap Liam, type 8 and a comment with a comma, Save
        Ui.tap(chart.studentViews[1]);
        java.util.List<EditText> inputs = Ui.fields();
        assertEquals(chart.getString(R.string.AbsentValue), inputs.get(0).getText().toString());
        inputs.get(0).setText("8");
        inputs.get(1).setText("Late, but good");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Quiz 1 stays 10 and Homework 1 becomes 8.
        assertEquals(" ,10,8, ", Ui.prefs().getString("as0" + LIAM, ""));
        // The comma typed in the comment is stored as "*!" so the comma-joined list keeps its
        // shape.
        assertEquals(" ,,Late*! but good, ", Ui.prefs().getString("assignmentCom0" + LIAM, ""));

        // a selection on Quiz 1: both are Exempt, picked from the ⋯ menu
        Ui.tap(chart.columnLabel);
        Ui.popupItem(0);
        Ui.menu(chart, 1);
        Ui.tap(chart.studentViews[0]);
        Ui.tap(chart.studentViews[1]);
        chart.showSelectionDialog(1);
        EditText score = Ui.fields().get(0);
        // The field's sibling at index 1 opens the value popup. Item 2 puts the Exempt value in
        // the field.
        Ui.tap(((android.view.ViewGroup) score.getParent()).getChildAt(1));
        Ui.popupItem(2);
        assertEquals(chart.getString(R.string.ExemptValue), score.getText().toString());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Only the Quiz 1 entries change, and both Homework scores (6 and 8) stay.
        assertEquals(" ,EXEMPT,6, ", Ui.prefs().getString("as0" + EMMA, ""));
        assertEquals(" ,EXEMPT,8, ", Ui.prefs().getString("as0" + LIAM, ""));
        assertEquals(chart.getString(R.string.ExemptValue), chart.seatLabelsBottom[0].getText().toString());
    }

    @Test
    public void standardsClassGradesArePickedFromAPopupAndAList() {
        Ui.startMain();
        // A standards class uses a popup of levels instead of the score dialog. Item 2 stores S3
        // in Homework 1.
        Ui.prefs().edit().putBoolean("standardEnabled0", true).commit();
        SeatingChartNew chart = openFromTile(Ui.startMain());
        switchMode(chart, 1);
        Ui.tap(chart.studentViews[0]);
        Ui.popupItem(2);
        assertEquals(" ,7,S3, ", Ui.prefs().getString("as0" + EMMA, ""));

        Ui.menu(chart, 1);
        Ui.tap(chart.studentViews[1]);
        chart.showSelectionDialog(1);
        // In the selection list, item 5 stores MISSING.
        Ui.pickItem(5);
        assertEquals(" ,10,MISSING, ", Ui.prefs().getString("as0" + LIAM, ""));
    }

    @Test
    public void notesFromPresetsFreeTextAndSelectionAndTheProgressReport() {
        SeatingChartNew chart = openFromTile(Ui.startMain());
        // Item 2 of the mode popup is notes mode.
        switchMode(chart, 2);
        // positive preset on Emma
        Ui.tap(emma(chart));
        Ui.popupItem(0);
        // Item 0 picks the positive presets and item 1 picks "Helpful".
        Ui.popupItem(1);
        String[] notes = Ui.prefs().getString("sNotes0" + EMMA, "").split(",");
        // Each note takes three fields, with the text second and the tag third: P positive, N
        // needs improvement, empty neutral.
        assertEquals("Helpful", notes[2]);
        assertEquals("P", notes[3]);
        // improvement preset on Emma: appended after the first
        Ui.tap(emma(chart));
        Ui.popupItem(1);
        Ui.popupItem(0);
        notes = Ui.prefs().getString("sNotes0" + EMMA, "").split(",");
        // Two notes make 1 + 2 * 3 + 1 = 8 fields.
        assertEquals(8, notes.length);
        assertEquals("Late", notes[5]);
        assertEquals("N", notes[6]);
        // free text, tagged "Needs improvement"
        Ui.tap(chart.studentViews[1]);
        Ui.popupItem(2);
        android.app.Dialog edit = Ui.dialog();
        Ui.type("Forgot book, again");
        Ui.tap(Ui.find(edit.getWindow().getDecorView(), chart.getString(R.string.NeedsImprovement)));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Ui.prefs().getString("sNotes0" + LIAM, ""), Ui.prefs().getString("sNotes0" + LIAM, "").endsWith(",Forgot book*! again,N, "));

        // a selection: free text for both, neutral
        Ui.menu(chart, 1);
        Ui.tap(chart.studentViews[0]);
        Ui.tap(chart.studentViews[1]);
        // Option 4 is free text for the whole selection. No tag is chosen, so the tag field stays
        // empty.
        chart.showSelectionDialog(4);
        Ui.type("Field trip");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Ui.prefs().getString("sNotes0" + EMMA, "").endsWith(",Field trip,, "));
        assertTrue(Ui.prefs().getString("sNotes0" + LIAM, "").endsWith(",Field trip,, "));
        // a selection: positive preset, then improvement preset
        Ui.menu(chart, 1);
        Ui.tap(chart.studentViews[1]);
        chart.showSelectionDialog(2);
        Ui.pickItem(0);
        assertTrue(Ui.prefs().getString("sNotes0" + LIAM, "").endsWith(",Great work,P, "));
        Ui.menu(chart, 1);
        Ui.tap(chart.studentViews[1]);
        chart.showSelectionDialog(3);
        Ui.pickItem(2);
        String liam = Ui.prefs().getString("sNotes0" + LIAM, "");
        assertTrue(liam, liam.endsWith(",Talking,N, "));
        // Liam now has four notes (free text, Field trip, Great work, Talking): 1 + 4 * 3 + 1 = 14
        // fields.
        assertEquals(14, liam.split(",").length);

        // the progress report of one student, in notes mode
        Ui.tap(emma(chart));
        // Popup item 3 opens that student's progress report in Notes mode.
        Ui.popupItem(3);
        Intent report = Ui.nextStarted(chart);
        assertEquals(ProgressReport.class.getName(), report.getComponent().getClassName());
        assertEquals(EMMA, report.getStringExtra("studentString"));
        assertEquals("Notes", report.getStringExtra("mode"));
    }

    @Test
    public void pdfMenuWritesTheChartAndOpensIt() {
        // Resets the file-provider roots, because this test hands a written file to a viewer.
        Ui.forgetFileProviderRoots();
        SeatingChartNew chart = openFromTile(Ui.startMain());
        // Menu item 6 writes the PDF. idle() lets it finish before the file is read.
        Ui.menu(chart, 6);
        Ui.idle();
        // The file name is made from the class name, the chart title and the chart number.
        File pdf = new File(chart.getExternalFilesDir(null), "PDF/SeatingCharts/Period 1 "
                + chart.getString(R.string.SeatingChartTitle) + " 1_SeatingChart.pdf");
        assertTrue(pdf.getPath(), pdf.length() > 0);
        Intent view = Ui.nextStarted(chart);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void savedSeatsAreMatchedByNameAndIdScaledByIconSizeAndPhotosToggle() throws Exception {
        Ui.startMain();
        // Liam's seat is saved (large-icon dp); the saved "Emma" has another id, so Emma takes the grid;
        // a withdrawn student gets no seat; a date stored in seconds reads as that day
        Ui.prefs().edit()
                .putString("classStudentNames0", " ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Noah,Lee,1003,withdrawn, ")
                .putString("seatCoordinates0", " ,Liam,Garcia,1002,150.0,300.0,Emma,Brown,9999,600.0,600.0, ")
                .putString("date0", " ,1709640000.5, ")
                .commit();
        // Photos are found by file name: first name, last name and id joined by underscores. Only
        // Emma gets one.
        File photo = new File(Ui.app().getExternalFilesDir(null), "Photos/Emma_Brown_1001.jpg");
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        SeatingChartNew chart = openFromTile(Ui.startMain());
        // With small icons the saved 150 and 300 shrink by 1.5 to margins of 100 and 200 (scale
        // 1).
        assertEquals(100, Ui.margins(chart.studentViews[1])[0]);
        assertEquals(200, Ui.margins(chart.studentViews[1])[1]);
        // A student placed on the default grid sits at paddingUnit * 2 - 3.
        assertEquals(chart.paddingUnit * 2 - 3, Ui.margins(chart.studentViews[0])[0]);
        // Noah's view is never added to the layout.
        assertEquals(null, chart.studentViews[2].getParent());
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date(1709640000500L)),
                chart.columnLabel.getText().toString());
        assertEquals(View.VISIBLE, chart.seatPhotos[0].getVisibility());
        assertEquals(View.GONE, chart.seatPhotos[1].getVisibility());

        // Photos off: saved for every screen, the seats show names only
        Ui.menu(chart, 5);
        assertFalse(Ui.prefs().getBoolean("showPhotos", true));
        assertEquals(View.GONE, chart.seatPhotos[0].getVisibility());

        // large icons read the same saved seat without the 1.5 shrink
        Ui.prefs().edit().putBoolean("useLargeIcons", true).commit();
        chart = openFromTile(Ui.startMain());
        // With large icons there is no 1.5 shrink, so the saved 150 gives a margin of 150.
        assertEquals(150, Ui.margins(chart.studentViews[1])[0]);
    }

    @Test
    public void aTemplateWithTooFewSeatsLeavesTheStudentsOnTheGrid() {
        Ui.startMain();
        // Chart 2 uses template 1, which has one seat for two students.
        Ui.prefs().edit().putInt("seatingChartTemplateIntTwo0", 1).putString("templateCoordinates1-0", " ,300.0,450.0, ").commit();
        SeatingChartNew chart = openFromTile(Ui.startMain());
        Ui.tap(chart.chartLabel);
        Ui.popupItem(1);
        assertEquals(1, chart.filledSeats);
        assertEquals(chart.seatingLayout, chart.templateSeats[0].getParent());
        // The template seat is still drawn, at 300 / 1.5 = 200.
        assertEquals(200, Ui.margins(chart.templateSeats[0])[0]);
        // With too few seats, Emma stays on the grid.
        assertEquals(chart.paddingUnit * 2 - 3, Ui.margins(chart.studentViews[0])[0]);

        // shuffling keeps them on the grid too
        Ui.menu(chart, 2);
        // Another shuffle choice, which must also leave the students on the grid.
        Ui.pickItem(1);
        assertEquals(chart.paddingUnit * 2 - 3, Ui.margins(chart.studentViews[0])[0]);
        assertTrue(Ui.prefs().getString("seatCoordinatesTwo0", "").startsWith(" ,Emma,Brown,1001,"));
    }

    // ---- helpers

    /** Taps the main screen's Seats tile and builds the chart from the Intent it starts. */
    private static SeatingChartNew openFromTile(TeacherAidePro main) {
        // The Seats text's parent is the tile that takes the tap.
        Ui.tap((View) Ui.find(Ui.root(main), main.getString(R.string.Seats)).getParent());
        Intent intent = Ui.nextStarted(main);
        assertEquals(SeatingChartNew.class.getName(), intent.getComponent().getClassName());
        SeatingChartNew chart = Ui.open(SeatingChartNew.class, intent);
        // idle() lets the layout run, so seat margins are set before the tests read them.
        Ui.idle();
        return chart;
    }

    private static View emma(SeatingChartNew chart) {
        // Emma is first in the seeded roster, so her seat is view 0.
        return chart.studentViews[0];
    }

    private static void switchMode(SeatingChartNew chart, int item) {
        Ui.tap(chart.modeLabel);
        // Mode popup items: 1 is Assignments, 2 is Notes.
        Ui.popupItem(item);
    }
}
