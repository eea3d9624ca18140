/*
 * Robolectric tests of the ProgressReport screen as the main screen and the seating chart open it.
 * seed writes one class's data into shared preferences as comma lists that start with " ," and end
 * with ", ", starter builds the intent extras, and open combines the two. Tests then read the
 * texts under mainScroll, tap the screen's views and dialogs, and check both the screen and the
 * list strings written back. In stored text "*!" stands for a comma and "|" for a line break. The
 * helpers press and moreIcon reach a given dialog's button and a note card's menu icon.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A student's progress report (ProgressReport), as TeacherAidePro.openProgressReport and the seating
 * chart's popup open it: the view, editing marks, scores and comments, notes, the date range and the
 * report sections, the email of one report. The PDF jobs are in ProgressReportPdfTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    /**
     * Three Mondays at 9:00 local time; the seeded days, assignment dates and note times all sit
     * exactly on these values, which the range tests rely on.
     */
    static final long JAN = day(2024, 1, 8), FEB = day(2024, 2, 12), MAR = day(2024, 3, 11);

    static long day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, so equal dates give equal longs.
        c.clear();
        // Calendar months count from 0, hence month - 1; the 9:00 hour is what the custom range
        // test subtracts to reach midnight.
        c.set(year, month - 1, date, 9, 0);
        return c.getTimeInMillis();
    }

    /** Class 0 (free) "Algebra": Ann Lee and Bob Ray, three days, three assignments, Ann's two notes. */
    static void seed() {
        // Ann's marks UA, P, TU and scores 8, MISSING, 40 line up one per date with the maxima 10,
        // 20, 50; a note list holds triples of time, text and type (P positive, N needs
        // improvement, empty for none).
        Ui.prefs().edit()
                .putString("cn0", " ,Algebra,,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames0", " ,Ann,Lee,42,active,Bob,Ray,43,active, ")
                .putString("year0AnnLee42", record("Ann", "Lee", "42", "ann@school.org", "p1@home.net", "p2@home.net"))
                .putString("year0BobRay43", record("Bob", "Ray", "43", "bob@school.org", "", ""))
                .putString("advisors", " ,Alex Rivera,555-0100,alex@school.org,A1, ")
                .putString("date0", " ," + JAN + "," + FEB + "," + MAR + ", ")
                .putString("attendance0AnnLee42", " ,UA,P,TU, ")
                .putString("title0", " ,Quiz 1,Essay*! part 2,Test, ")
                .putString("Adate0", " ," + JAN + "," + FEB + "," + MAR + ", ")
                .putString("mxp0", " ,10,20,50, ")
                .putString("Acat0", " ,,,, ")
                .putString("as0AnnLee42", " ,8,MISSING,40, ")
                .putString("assignmentCom0AnnLee42", " ,Neat,,, ")
                .putString("as0BobRay43", " ,10,20,50, ")
                .putString("sNotes0AnnLee42", " ," + JAN + ",Helped*! kindly|twice,P," + MAR + ",Late,N, ")
                .commit();
    }

    /** A 29-field student record (8 email, 10 advisor, 18 and 24 parent emails). */
    static String record(String first, String last, String id, String email, String parent1, String parent2) {
        return " ," + first + "," + last + "," + id + ",,0,F,555-0101," + email + ",12 Oak Street,Alex Rivera,,,,,P One,555-0111,,"
                + parent1 + ",0,Email,P Two,555-0122,," + parent2 + ",0,Email,,,2012-03-14, ";
    }

    /** The extras TeacherAidePro.openProgressReport passes for a student row. */
    static Intent starter(int student, String studentString, String mode) {
        // Plain opening in light mode.
        return starter(student, studentString, mode, false);
    }

    static Intent starter(int student, String studentString, String mode, boolean darkMode) {
        // currentYear, currentTerm and currentClass of 0 point the screen at the keys ending in 0
        // that seed writes.
        return new Intent()
                .putExtra("currentStudent", student)
                .putExtra("studentString", studentString)
                .putExtra("scale", 1f)
                .putExtra("deviceType", "phone")
                .putExtra("market", "Google")
                .putExtra("darkMode", darkMode)
                .putExtra("currentYear", 0)
                .putExtra("currentTerm", 0)
                .putExtra("currentClass", 0)
                .putExtra("isClassView", true)
                .putExtra("mode", mode);
    }

    static ProgressReport open() {
        return open(true);
    }

    /**
     * open(false) lets a test change the seeded prefs before the screen reads them without seed
     * overwriting those changes.
     */
    static ProgressReport open(boolean seed) {
        if (seed) seed();
        return Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Attendance"));
    }

    static String screen(ProgressReport r) {
        // Joins the visible texts of the report in order, one per line, so assertions can match
        // consecutive lines.
        return String.join("\n", Ui.texts(r.mainScroll));
    }

    @Test
    public void showsRangeSummaryAttendanceAssignmentsAndNotes() {
        ProgressReport r = open();
        assertEquals("Ann Lee", r.getSupportActionBar().getTitle().toString());
        assertEquals("Algebra", r.getSupportActionBar().getSubtitle().toString());
        String s = screen(r);
        // With no range saved the screen shows All and the 60% grade from 48 of 80 points.
        assertTrue(s, s.startsWith("Date range: All\nGrade: 60%"));
        assertTrue(s, s.contains("Present: 1\nUnexcused absence: 1\nUnexcused tardy: 1"));
        // Each attendance day is listed as its date followed by the name of its mark.
        assertTrue(s, s.contains("Mon, Jan 8, 2024\nUnexcused absence\nMon, Feb 12, 2024\nPresent"));
        // A Missing score is shown by name over the assignment's maximum.
        assertTrue(s, s.contains("8 / 10\nNeat") && s.contains("Essay, part 2") && s.contains("Missing / 20"));
        // The note's stored "|" comes out as a line break.
        assertTrue(s, s.contains("Helped, kindly\ntwice") && s.contains("Late"));
        assertFalse(s, s.contains("No student notes."));
    }

    @Test
    public void seatingChartOpensTheNotesOfAStudentWithoutNotes() {
        seed();
        // SeatingChartMenuListener item 3 passes the same extras with mode "Notes" (here in dark mode)
        ProgressReport r = Ui.open(ProgressReport.class, starter(1, "BobRay43", "Notes", true));
        String s = screen(r);
        assertTrue(s, s.contains("No student notes.") && s.contains("Grade: 100%"));
        assertEquals("-", r.attendanceViews[0].getText().toString());
    }

    @Test
    public void editsAMarkAScoreAndAComment() {
        ProgressReport r = open();
        // mark: the popup lists the symbols in code order; item 3 is AE
        Ui.tap(r.attendanceViews[0]);
        Ui.popupItem(3);
        // Only the first day's entry changes from UA to AE; the other marks are written back
        // unchanged.
        assertEquals(" ,AE,P,TU, ", Ui.prefs().getString("attendance0AnnLee42", null));
        assertEquals("Excused absence", r.attendanceViews[0].getText().toString());
        // The summary is recounted right after the mark changes.
        assertTrue(r.summaryLabel.getText().toString().contains("Excused absence: 1"));

        // score and comment through the score dialog
        Ui.tap(r.scoreViews[1]);
        // The score dialog's first field is the score and the second the comment.
        List<EditText> fields = Ui.fields();
        fields.get(0).setText("15");
        fields.get(1).setText("Late, but good");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,8,15,40, ", Ui.prefs().getString("as0AnnLee42", null));
        // The comma typed in the comment is stored as "*!" so it does not split the list.
        assertEquals(" ,Neat,Late*! but good,, ", Ui.prefs().getString("assignmentCom0AnnLee42", null));
        assertEquals("15 / 20", r.scoreViews[1].getText().toString());
        // With Essay now 15: (8 + 15 + 40) / 80 = 63 / 80 = 78.75%, shown as 78.8%.
        assertTrue(r.summaryLabel.getText().toString(), r.summaryLabel.getText().toString().startsWith("Grade: 78.8%"));

        // comment alone
        Ui.tap(r.commentViews[2]);
        Ui.type("Well done");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Neat,Late*! but good,Well done, ", Ui.prefs().getString("assignmentCom0AnnLee42", null));
        assertEquals("Well done", r.commentViews[2].getText().toString());
    }

    @Test
    public void standardsClassPicksAScoreFromThePopup() {
        seed();
        // In a standards class scores are stored as codes; S1 shows as Exceeds and S3 as
        // Approaching, each over the assignment's maximum.
        Ui.prefs().edit().putBoolean("standardEnabled0", true).putString("as0AnnLee42", " ,S1,S2,, ").commit();
        ProgressReport r = Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Assignments"));
        assertEquals("Exceeds / 10", r.scoreViews[0].getText().toString());
        Ui.tap(r.scoreViews[2]);
        Ui.popupItem(2); // Approaching
        assertEquals(" ,S1,S2,S3, ", Ui.prefs().getString("as0AnnLee42", null));
        assertEquals("Approaching / 50", r.scoreViews[2].getText().toString());
        Ui.tap(r.scoreViews[0]);
        Ui.popupItem(5); // the first of Missing, Absent, Exempt, empty
        assertEquals(" ,MISSING,S2,S3, ", Ui.prefs().getString("as0AnnLee42", null));
    }

    @Test
    public void addsEditsRedatesAndDeletesNotes() {
        seed();
        // The positive presets list that the "+" menu offers in the first popup item.
        Ui.prefs().edit().putString("positiveNotes", " ,Great work,Helped*! kindly, ").commit();
        ProgressReport r = open(false);
        // The "+" is the second child of the row that holds the notes header.
        View add = ((ViewGroup) r.notesHeader.getParent()).getChildAt(1); // the "+" beside the header

        // a positive preset, then an improvement preset
        Ui.tap(add);
        Ui.popupItem(0);
        Ui.pickItem(1); // "Helped, kindly"
        Ui.tap(add);
        Ui.popupItem(1);
        Ui.pickItem(0); // Late
        // Splitting " ,t,text,type,..., " gives a leading " ", three entries per note and a
        // trailing " ", so (length - 2) / 3 counts notes: 14 entries make 4.
        String[] notes = Ui.prefs().getString("sNotes0AnnLee42", null).split(",");
        assertEquals(" ", notes[0]);
        assertEquals(4, (notes.length - 2) / 3);
        // The two new notes are appended after the two seeded ones, so the third note's text and
        // type sit at 8 and 9 and the fourth's at 11 and 12.
        assertEquals("Helped*! kindly", notes[8]);
        assertEquals("P", notes[9]);
        assertEquals("Late", notes[11]);
        assertEquals("N", notes[12]);

        // free text: commas and line breaks are stored escaped
        Ui.tap(add);
        Ui.popupItem(2);
        Ui.type("Asked, then\nanswered");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        notes = Ui.prefs().getString("sNotes0AnnLee42", null).split(",");
        // The fifth note's text is at 14; free text gets an empty type at 15.
        assertEquals("Asked*! then|answered", notes[14]);
        assertEquals("", notes[15]);
        assertTrue(screen(r).contains("Asked, then\nanswered"));

        // edit the first note: new text, type "needs improvement"
        Ui.tap(moreIcon(r, 0));
        // In a note's menu, item 0 re-dates, item 1 edits and item 2 deletes.
        Ui.popupItem(1);
        View editor = Ui.dialog().getWindow().getDecorView();
        Ui.type("Helped again");
        Ui.tap(Ui.all(editor, RadioButton.class).get(1));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        notes = Ui.prefs().getString("sNotes0AnnLee42", null).split(",");
        // Editing keeps the note's time; only text and type change, and the second radio button
        // sets type N.
        assertEquals(String.valueOf(JAN), notes[1]);
        assertEquals("Helped again", notes[2]);
        assertEquals("N", notes[3]);

        // re-date the first note (keeps the time of day)
        Ui.tap(moreIcon(r, 0));
        Ui.popupItem(0);
        Ui.pickDate(2024, Calendar.JANUARY, 20);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(Ui.prefs().getString("sNotes0AnnLee42", null).split(",")[1]));
        // Only day and month are checked; the new date keeps the note's time of day.
        assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));

        // delete the second note
        Ui.tap(moreIcon(r, 1));
        Ui.popupItem(2);
        notes = Ui.prefs().getString("sNotes0AnnLee42", null).split(",");
        assertEquals(4, (notes.length - 2) / 3);
        // After deleting card 1 (the seeded MAR note) four notes remain and the former third
        // note's text moves to index 5.
        assertEquals("Helped*! kindly", notes[5]);
    }

    @Test
    public void deletingTheLastNoteShowsTheEmptyState() {
        seed();
        // A single note with an empty type.
        Ui.prefs().edit().putString("sNotes0AnnLee42", " ," + JAN + ",Only,, ").commit();
        ProgressReport r = Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Notes"));
        Ui.tap(moreIcon(r, 0));
        Ui.popupItem(2);
        // An empty note list is stored as " , ", and the screen then shows the empty-state text.
        assertEquals(" , ", Ui.prefs().getString("sNotes0AnnLee42", null));
        assertTrue(screen(r).contains("No student notes."));
    }

    @Test
    public void customDateRangeFiltersTheReportAndAllResetsIt() {
        ProgressReport r = open();
        Ui.tap(r.dateRangeView);
        Dialog range = Ui.dialog();
        Ui.tap(r.startDateText);
        Ui.pickDate(2024, Calendar.FEBRUARY, 1);
        Ui.tap(r.endDateText);
        Ui.pickDate(2024, Calendar.MARCH, 1);
        // The range dialog's own button is tapped through the dialog saved before the date pickers
        // opened.
        press(range, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Custom", Ui.prefs().getString("dateRangeString", null));
        // the range runs from the start day's midnight to 23:00 on the end day
        assertEquals((day(2024, 2, 1) - 9 * 3600000L) / 1000, Ui.prefs().getLong("reportStartDate", 0) / 1000);
        // 9:00 plus 14 hours is 23:00 on the end day.
        assertEquals((day(2024, 3, 1) + 14 * 3600000L) / 1000, Ui.prefs().getLong("reportEndDate", 0) / 1000);
        String s = screen(r);
        // Between Feb 1 and Mar 1 only the FEB items count: Essay is Missing of 20, so 0 / 20 =
        // 0%.
        assertTrue(s, s.startsWith("1 Feb 2024 - 1 Mar 2024\nGrade: 0%"));
        assertTrue(s, s.contains("Present: 1") && !s.contains("Unexcused absence: 1"));
        assertTrue(s, s.contains("Missing / 20") && !s.contains("8 / 10"));
        // Both notes, dated JAN and MAR, are outside the range.
        assertFalse(s, s.contains("Helped") || s.contains("Late"));

        // a new screen keeps the range; "All" shows everything again
        r = Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Attendance"));
        assertTrue(screen(r).startsWith("1 Feb 2024 - 1 Mar 2024"));
        Ui.tap(r.dateRangeView);
        // The range dialog's neutral button resets the range to All.
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("All", Ui.prefs().getString("dateRangeString", null));
        assertTrue(screen(r).contains("8 / 10") && screen(r).contains("Helped, kindly"));
    }

    @Test
    public void sectionSettingsAreSavedAndTheHeaderLinkOpensPdfHeaderSettings() {
        ProgressReport r = open();
        Ui.menu(r, R.id.Settings);
        View options = Ui.dialog().getWindow().getDecorView();
        List<CheckBox> boxes = Ui.all(options, CheckBox.class);
        // The boxes run header, attendance legend, attendance, assignments, charts, student notes,
        // which the asserts below confirm by key.
        assertEquals(6, boxes.size());
        boxes.get(1).setChecked(false); // attendance legend
        boxes.get(4).setChecked(false); // charts
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Ui.prefs().getBoolean("reportIncludeHeader", false));
        assertFalse(Ui.prefs().getBoolean("reportIncludeAttendanceLegend", true));
        assertTrue(Ui.prefs().getBoolean("reportIncludeAttendance", false));
        assertTrue(Ui.prefs().getBoolean("reportIncludeAssignments", false));
        assertFalse(Ui.prefs().getBoolean("reportIncludeCharts", true));
        assertTrue(Ui.prefs().getBoolean("reportIncludeStudentNotes", false));

        Ui.menu(r, R.id.Settings);
        // Tapping the "Header" text starts the PDF header settings screen, which is then opened to
        // check it starts.
        Ui.tap(Ui.find(Ui.dialog().getWindow().getDecorView(), "Header"));
        Intent header = Ui.nextStarted(r);
        assertEquals(SettingsPDFHeader.class.getName(), header.getComponent().getClassName());
        Ui.open(SettingsPDFHeader.class, header);
    }

    @Test
    public void scoreDialogTakesCustomGradesLabelsAndCommaDecimals() {
        seed();
        // A custom grade is stored as a name and its point value, so Done is shown over the
        // maximum of 10.
        Ui.prefs().edit().putString("customGrades0", " ,Done,10, ").commit();
        ProgressReport r = Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Assignments"));
        // the dialog's list: the class's custom grades, then Missing, Absent, Exempt
        Ui.tap(r.scoreViews[0]);
        Ui.tap(Ui.moreButton());
        // The dialog list puts the one custom grade first, so item 0 is Done and item 2 is Absent.
        Ui.popupItem(0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.tap(r.scoreViews[2]);
        Ui.tap(Ui.moreButton());
        Ui.popupItem(2);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Done,MISSING,ABSENT, ", Ui.prefs().getString("as0AnnLee42", null));
        assertEquals("Done / 10", r.scoreViews[0].getText().toString());
        assertEquals("Absent / 50", r.scoreViews[2].getText().toString());

        // where the decimal separator is a comma, a typed point becomes one and is stored as a point
        Locale locale = Locale.getDefault();
        try {
            // In a German locale the decimal separator is a comma; the default is restored in
            // finally because it is JVM-wide and would reach other tests.
            Locale.setDefault(Locale.GERMANY);
            r = Ui.open(ProgressReport.class, starter(0, "AnnLee42", "Assignments"));
            Ui.tap(r.scoreViews[1]);
            EditText score = Ui.fields().get(0);
            score.setText("7.5");
            assertEquals("7,5", score.getText().toString());
            Ui.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(" ,Done,7.5,ABSENT, ", Ui.prefs().getString("as0AnnLee42", null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notesAndMarksAreReadInTheFormatsTheOtherScreensStore() {
        seed();
        Ui.prefs().edit()
                // a time in seconds with a decimal point (older data), and a note as the seating chart appends it
                .putString("sNotes0AnnLee42", " ," + (JAN / 1000) + ".0,Seconds*! stored|here,," + FEB + ",Chart note,P, ")
                // marks for the first day only
                .putString("attendance0AnnLee42", " ,UA, ")
                .commit();
        ProgressReport r = open(false);
        String s = screen(r);
        assertTrue(s, s.contains("Mon, Jan 8, 2024\nSeconds, stored\nhere"));
        assertTrue(s, s.contains("Mon, Feb 12, 2024  Positive\nChart note"));
        // Only the first day has a stored mark, so the second day shows "-".
        assertEquals("-", r.attendanceViews[1].getText().toString());
        assertTrue(r.summaryLabel.getText().toString().endsWith("\nUnexcused absence: 1"));

        // marking a later day writes the whole row, one value per day
        Ui.tap(r.attendanceViews[2]);
        Ui.popupItem(0);
        // Marking the third day with item 0 (P) writes a full row, padding the unmarked second day
        // with an empty entry.
        assertEquals(" ,UA,,P, ", Ui.prefs().getString("attendance0AnnLee42", null));
        // an edited note is stored back with its time in milliseconds
        Ui.tap(moreIcon(r, 0));
        Ui.popupItem(1);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Saving the unchanged note rewrites its time as JAN in milliseconds while the other note
        // is kept as is.
        assertEquals(" ," + JAN + ",Seconds*! stored|here,," + FEB + ",Chart note,P, ", Ui.prefs().getString("sNotes0AnnLee42", null));
    }

    @Test
    public void theRangeKeepsItsBoundsAndTheSummaryCountsOnlyWhatIsInIt() {
        seed();
        // The bounds equal FEB and MAR exactly, so the items on those days are inside: grade 40 /
        // 70 = 57.1%.
        Ui.prefs().edit().putString("dateRangeString", "Custom").putLong("reportStartDate", FEB).putLong("reportEndDate", MAR).commit();
        ProgressReport r = open(false);
        String summary = r.summaryLabel.getText().toString();
        assertTrue(summary, summary.startsWith("Grade: 57.1%"));
        assertTrue(summary, summary.endsWith("\nPresent: 1\nUnexcused tardy: 1"));
        // Days and assignments outside the range get no view, so those array slots stay null while
        // the views keep their day positions.
        assertEquals(null, r.attendanceViews[0]);
        assertEquals("Unexcused tardy", r.attendanceViews[2].getText().toString());
        assertEquals(null, r.scoreViews[0]);
        String s = screen(r);
        assertTrue(s, s.contains("Late") && !s.contains("Helped"));

        // a range with nothing in it
        Ui.prefs().edit().putLong("reportStartDate", JAN + 1).putLong("reportEndDate", FEB - 1).commit();
        r = open(false);
        s = screen(r);
        // With nothing scored, the grade reads N/A and each section shows its empty-range text.
        assertTrue(s, s.contains("Grade: N/A\nAttendance\nThere is no attendance in this date range."));
        assertTrue(s, s.contains("There are no assignments in this date range."));
    }

    // --- helpers ---

    static void press(Dialog d, int which) {
        // Uses the androidx AlertDialog's button for the given DialogInterface constant.
        Ui.tap(((androidx.appcompat.app.AlertDialog) d).getButton(which));
    }

    static View moreIcon(ProgressReport r, int note) {
        // Card k of notesLayout is note k; its first child is the row whose second child is the
        // menu icon.
        LinearLayout card = (LinearLayout) r.notesLayout.getChildAt(note);
        return ((ViewGroup) card.getChildAt(0)).getChildAt(1);
    }
}
