/*
 * Runs the main screen's attendance features on the demo class and checks the saved preference
 * strings as well as the cells. Each student's marks are stored under "attendance0"+first+last+id
 * as a framed comma list with one entry per date in "date0", in date order. Comments are stored
 * under "attendanceCom0"+… in the same shape. Every test calls start for a fresh main screen with
 * an empty started-activity queue. setUp makes paused AsyncTasks run inline, so PDF and mail work
 * finishes inside the tap. tearDown stops the Gmail test's server, if there is one, and clears the
 * entitlement and URL property.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.api.client.util.Base64;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.cloud.CloudServer;

/**
 * The main screen's attendance jobs on the demo class (year 0, term 0, class 0, free): Emma Brown is
 * marked UA then P on the two demo days, Liam Garcia P then TE.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAttendanceTest {

    /**
     * Each key is first name, last name and id run together, the suffix added to the per-student
     * preference names.
     */
    private static final String EMMA = "EmmaBrown1001";
    private static final String LIAM = "LiamGarcia1002";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the Gmail test starts a server; elsewhere this stays null, which is why tearDown checks
     * it.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        Purchases.setTestActiveEntitlement(null);
        System.clearProperty("cloud.rootUrl");
        if (cloud != null) cloud.stop();
    }

    @Test
    public void bottomBarSwitchesBetweenAttendanceAndAssignments() {
        TeacherAidePro main = start();

        // The label sits inside the bar item, so its parent is tapped. UIStatus false means the
        // Assignments view, and true means Attendance.
        Ui.tap((View) Ui.find(main.bottomAppBar, main.getString(R.string.Assignments2)).getParent());
        assertEquals("Assignments", main.getSupportActionBar().getTitle());
        assertFalse(Ui.prefs().getBoolean("UIStatus", true));
        assertEquals("7 / 10", main.scoreViews[0][0].getText().toString());
        assertEquals("Quiz 1", main.columnTitleViews[0].getText().toString());

        Ui.tap((View) Ui.find(main.bottomAppBar, main.getString(R.string.Attendance)).getParent());
        assertEquals("Attendance", main.getSupportActionBar().getTitle());
        assertTrue(Ui.prefs().getBoolean("UIStatus", false));
        assertEquals("UA", main.scoreViews[0][0].getText().toString());
    }

    @Test
    public void addButtonRefusesACopyNotFromAStoreAndAnEndedTrial() {
        TeacherAidePro main = start();

        Ui.tap(main.addButton);
        // On a default install the installer is not a store, so "+" shows the illegal-copy
        // message.
        assertEquals(main.getString(R.string.IllegalAppMessage), Ui.message());

        // installed from the store, the trial date has passed
        Ui.app().getPackageManager().setInstallerPackageName(Ui.app().getPackageName(), "com.android.vending");
        main = start();
        Ui.tap(main.addButton);
        assertEquals(main.getString(R.string.UpdateAppMessageExpired), ShadowToast.getTextOfLatestToast());
        // The expired trial stops "+" before a date picker opens, and the day count stays at 2.
        assertFalse(Ui.dialog() instanceof DatePickerDialog);
        assertEquals(2, main.assessmentCount);
    }

    @Test
    public void addingADayGivesEveryStudentTheDefaultMarkInDateOrder() {
        TeacherAidePro main = start();

        main.addNewColumn(); // what the "+" button calls once the install gate passes
        Ui.idle();
        // March 1 2021 comes before both demo days, so the new day is stored at index 1 and the
        // old marks move one place to the right.
        Ui.pickDate(2021, Calendar.MARCH, 1);

        assertEquals(3, main.assessmentCount);
        assertEquals(" ,P,UA,P, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals(" ,P,P,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        String[] dates = Ui.prefs().getString("date0", null).split(",");
        // 5 parts: the leading blank, three dates and the trailing blank.
        assertEquals(5, dates.length);
        // Only the calendar day is compared, so the time of day stored in the millis does not
        // matter.
        assertEquals(dayOf(2021, Calendar.MARCH, 1), dayOf(Long.parseLong(dates[1])));
        assertEquals("Mar", main.columnTitleViews[0].getText().toString());
        assertEquals("P", main.scoreViews[0][0].getText().toString());
    }

    @Test
    public void tappingACellMarksTheChosenSymbol() {
        TeacherAidePro main = start();

        Ui.tap(main.scoreViews[1][0]);
        Ui.popupItem(1); // (UA) Unexcused absence

        // Liam's first day changes from P to UA. The tally in his name cell then counts that one
        // unexcused absence.
        assertEquals(" ,UA,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        assertEquals("UA", main.scoreViews[1][0].getText().toString());
        assertEquals("UA 1  TU 0  ", main.firstNameViews[1].getText().toString());
    }

    @Test
    public void eachCellKeepsItsOwnColour() {
        TeacherAidePro main = start();

        // Emma: UA, then P
        assertNotEquals(main.scoreViews[0][0].getBackground().getColorFilter(), main.scoreViews[0][1].getBackground().getColorFilter());
    }

    @Test
    public void longPressCyclesPresentAbsentTardy() {
        TeacherAidePro main = start();

        // Emma's second day is P. Each long press moves it one step: P to UA, UA to TU, TU back to
        // P. After the first press she has two UA days, so the tally reads UA 2.
        Ui.longTap(main.scoreViews[0][1]);
        assertEquals(" ,UA,UA, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals("UA 2  TU 0  ", main.firstNameViews[0].getText().toString());
        Ui.longTap(main.scoreViews[0][1]);
        assertEquals(" ,UA,TU, ", Ui.prefs().getString("attendance0" + EMMA, null));
        Ui.longTap(main.scoreViews[0][1]);
        assertEquals(" ,UA,P, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals("P", main.scoreViews[0][1].getText().toString());
    }

    @Test
    public void commentAndMinutesLateAreSavedForTheirDay() {
        TeacherAidePro main = start();

        Ui.tap(main.cellBorders[0][1]); // the comment strip under the mark
        Ui.popupItem(0); // Edit comment
        Ui.type("Left early, back at 10");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // A comma typed into a comment is stored as "*!" so that it does not split the list, and
        // it shows as a comma again in the cell. Emma's first-day "Sick" is left as it was.
        assertEquals(" ,Sick,Left early*! back at 10, ", Ui.prefs().getString("attendanceCom0" + EMMA, null));
        assertEquals("Left early, back at 10", main.commentViews[0][1].getText().toString());

        Ui.tap(main.cellBorders[1][0]);
        Ui.popupItem(1); // Minutes late
        Ui.type("5");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,5 minutes late,, ", Ui.prefs().getString("attendanceCom0" + LIAM, null));
        assertEquals("5 minutes late", main.commentViews[1][0].getText().toString());

        // left empty: no comment, and the placeholder
        Ui.tap(main.cellBorders[1][0]);
        Ui.popupItem(1);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // An empty entry clears the stored comment for that day and brings back the AddComments
        // placeholder.
        assertEquals(" ,,, ", Ui.prefs().getString("attendanceCom0" + LIAM, null));
        assertEquals(main.getString(R.string.AddComments), main.commentViews[1][0].getText().toString());
    }

    @Test
    public void editingADateMovesItsMarksWithIt() {
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[1]);
        Ui.popupItem(0); // Edit date
        // Column 1 is the second demo day. Moving it to March 1 puts it first in date order, so
        // every student's marks and comments swap with it: Emma's "Sick" moves from index 1 to
        // index 2.
        Ui.pickDate(2021, Calendar.MARCH, 1);

        assertEquals(2, main.assessmentCount);
        assertEquals(dayOf(2021, Calendar.MARCH, 1), dayOf(Long.parseLong(Ui.prefs().getString("date0", null).split(",")[1])));
        assertEquals(" ,P,UA, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals(" ,TE,P, ", Ui.prefs().getString("attendance0" + LIAM, null));
        assertEquals(" ,,Sick, ", Ui.prefs().getString("attendanceCom0" + EMMA, null));
    }

    @Test
    public void sortingByADaysSymbolReordersTheClass() {
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(1); // Sort students by attendance

        // Sorting rewrites the stored roster itself. Liam, marked P on the first day, comes before
        // Emma, marked UA, and the cells follow the new order.
        assertEquals(" ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals("Liam Garcia", main.studentNameViews[0].getText().toString());
        assertEquals("P", main.scoreViews[0][0].getText().toString());
        assertEquals("TE", main.scoreViews[0][1].getText().toString());
    }

    @Test
    public void deletingADayDropsItsDateMarksCommentsAndNote() {
        // The first start sets up the class and the second loads the notes written in between.
        start();
        Ui.prefs().edit().putString("classNotes0", " ,Fire drill,Field trip, ").commit();
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(4); // Delete day
        // The confirmation text names the tapped day in "E, MMM d" form, taken from dateMillis[0].
        String first = new java.text.SimpleDateFormat("E, MMM d").format(new java.util.Date(main.dateMillis[0]));
        assertEquals(main.getString(R.string.DeleteDayText) + " " + first + "?", Ui.message()); // the tapped day
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, main.assessmentCount);
        // One date is left: blank, date, blank.
        assertEquals(3, Ui.prefs().getString("date0", null).split(",").length);
        assertEquals(" ,P, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals(" ,, ", Ui.prefs().getString("attendanceCom0" + EMMA, null));
        assertEquals(" ,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        // The note at the deleted day's index goes as well; the other day's note keeps its place.
        assertEquals(" ,Field trip, ", Ui.prefs().getString("classNotes0", null));
        // Deleting Emma's only UA day brings her tally down to 0.
        assertEquals("UA 0  TU 0  ", main.firstNameViews[0].getText().toString());
    }

    @Test
    public void attendanceReportOfOneClassIsAPdfOpenedInAViewer() throws Exception {
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3); // Attendance report
        Ui.idle();

        Intent view = Ui.nextStarted(main);
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        String name = view.getData().getLastPathSegment();
        // The PDF name starts with the class name and ends with the report suffix; what lies
        // between is not checked here.
        assertTrue(name, name.startsWith("Period 1_") && name.endsWith("_Attendance_Report.pdf"));
        String text = Ui.pdfText(new File(main.getExternalFilesDir(null), "PDF/" + name));
        assertTrue(text, text.contains("Emma") && text.contains("Unexcused absence") && text.contains("Sick"));
        // A free user's report carries the watermark, and the premium report in the next test does
        // not.
        assertTrue(text, text.contains(main.getString(R.string.WaterMarkText)));
    }

    @Test
    public void attendanceReportForAllClassesMergesEachClassForPremium() throws Exception {
        start();
        // Period 2 also met on the first demo day; Period 3 did not
        String day = Ui.prefs().getString("date0", null).split(",")[1];
        // Period 2's dates include the shared day, so it is in the report. Period 3 has only date
        // 1, so it is left out, as the assertions below check.
        Ui.prefs().edit().putString("classStudentNames1", " ,Ann,Lee,7,active, ").putString("date1", " ,1," + day + ", ")
                .putString("attendance1AnnLee7", " ,P,TU, ").putString("attendanceCom1AnnLee7", " ,,, ")
                .putString("classStudentNames2", " ,Bo,Kim,8,active, ").putString("date2", " ,1, ")
                .putString("attendance2BoKim8", " ,UA, ").commit();
        Purchases.setTestActiveEntitlement("Premium");
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(3); // Attendance report
        Ui.pickItem(1); // All classes
        Ui.idle();

        Intent view = Ui.nextStarted(main);
        assertNotNull(view);
        assertEquals("application/pdf", view.getType());
        String name = view.getData().getLastPathSegment();
        assertTrue(name, name.endsWith("_Attendance_Report_All_Classes.pdf"));
        String text = Ui.pdfText(new File(main.getExternalFilesDir(null), "PDF/" + name));
        assertTrue(text, text.contains("Liam") && text.contains("Unexcused absence"));
        assertTrue(text, text.contains("Period 2") && text.contains("Ann") && text.contains("Unexcused tardy"));
        assertFalse(text, text.contains("Period 3") || text.contains("Kim"));
        assertFalse(text, text.contains(main.getString(R.string.WaterMarkText)));
    }

    @Test
    public void messagingAbsentStudentsNeedsPremium() {
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(2); // Message absent students

        // Without premium, the message option shows a subscription alert and sends nothing.
        assertEquals(main.getString(R.string.AutoMessageSubscriptionAlertMessage), Ui.message());
    }

    @Test
    public void messagingAbsentStudentsMailsTheAbsentStudentAndParentThroughGmail() throws Exception {
        Purchases.setTestActiveEntitlement("Premium");
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        // The Gmail calls go to the local server, and the account name chosen here decides the
        // folder the sent mail lands in.
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        Ui.prefs().edit().putString("GmailAccountName", "teacher@school.example").commit();
        // Reporting telephony makes the device able to send SMS, which the SMS part of the options
        // dialog depends on.
        shadowOf(Ui.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TeacherAidePro main = start();

        Ui.tap(main.columnLayouts[0]);
        Ui.popupItem(2); // Message absent students
        Dialog options = Ui.dialog();
        checkBox(options, main.getString(R.string.SendEmailHeader)).setChecked(true);
        checkBox(options, main.getString(R.string.Parents)).setChecked(true);
        checkBox(options, main.getString(R.string.SendSMS)).setChecked(true);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.idle();

        // the texts go through the SMS screen: one row per absent or tardy student
        Intent sms = Ui.nextStarted(main);
        assertEquals(SMSIntentView.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getBooleanExtra("smsStudents", false));
        // Only Emma, who was UA on the first day, is in the SMS data; Liam was P. Her row also
        // carries two phone numbers and the day's mark.
        assertEquals(" ,Emma,Brown,1001,555-0101,555-0111,,UA, ", sms.getStringExtra("data"));

        // The '@' in the account name is percent-encoded as %40 in the server's folder name.
        List<String> sent = sentMail(new File(folder.getRoot(), "cloud/gmail/teacher%40school.example/messages"));
        // Two mails go out, one to the student and one to the parent; sent.toString() in the
        // message shows what actually arrived.
        assertEquals(sent.toString(), 2, sent.size());
        String all = String.join("\n", sent);
        assertTrue(all, all.contains("To: emma.brown@example.com"));
        assertTrue(all, all.contains("To: sarah.brown@example.com"));
        assertFalse(all, all.contains("liam"));
        assertTrue(all, all.contains("Unexcused absence"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void longPressCyclesTheOtherWayWhenDaysStartAbsent() {
        // With the default mark set to 1, the long-press cycle runs the other way: P to TU to UA.
        Ui.prefs().edit().putInt("defaultAttendanceIntValue", 1).commit();
        TeacherAidePro main = start();

        Ui.longTap(main.scoreViews[1][0]); // P
        assertEquals(" ,TU,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        Ui.longTap(main.scoreViews[1][0]);
        assertEquals(" ,UA,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        // A long press on an excused tardy leaves it unchanged.
        Ui.longTap(main.scoreViews[1][1]); // TE is left alone
        assertEquals(" ,UA,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
    }

    @Test
    public void aNewDayStartsBlankWhenSetSoAndInactiveStudentsDismissed() {
        start();
        // A default of -1 starts a new day blank for active students, and an inactive student gets
        // "D" for that day.
        Ui.prefs().edit().putInt("defaultAttendanceIntValue", -1)
                .putString("classStudentNames0", " ,Emma,Brown,1001,active,Liam,Garcia,1002,inactive, ").commit();
        TeacherAidePro main = start();

        main.addNewColumn();
        Ui.idle();
        Ui.pickDate(2021, Calendar.MARCH, 1);

        assertEquals(" ,,UA,P, ", Ui.prefs().getString("attendance0" + EMMA, null));
        assertEquals(" ,D,P,TE, ", Ui.prefs().getString("attendance0" + LIAM, null));
        assertEquals("", main.scoreViews[0][0].getText().toString());
        assertEquals("D", main.scoreViews[1][0].getText().toString());
    }

    @Test
    public void countsTallyOnlyUnexcusedAbsencesAndTardies() {
        start();
        // Six dates against six marks. Only UA and TU are tallied, so AE, TE and D add nothing: UA
        // 2, TU 1.
        Ui.prefs().edit().putString("date0", " ,1,2,3,4,5,6, ")
                .putString("attendance0" + EMMA, " ,UA,AE,TU,TE,UA,D, ").commit();
        TeacherAidePro main = start();

        assertEquals(6, main.assessmentCount);
        assertEquals("UA 2  TU 1  ", main.firstNameViews[0].getText().toString());
        // a short record reads as "E" (not recorded) for the missing days
        assertEquals("E", main.attendanceMarks[1][5]);
        assertEquals("UA 0  TU 0  ", main.firstNameViews[1].getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    static TeacherAidePro start() {
        TeacherAidePro main = Ui.startMain();
        // Clearing what startup launched means a later Ui.nextStarted returns only what the test's
        // own taps started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static int dayOf(int year, int month, int day) {
        // Packs a date into one int. For example, March 1 2021 (month 2) gives 2021*1000 + 2*40 +
        // 1 = 2021081. The largest month and day part, 11*40+31 = 471, stays below 1000, and days
        // stay below 40, so different dates never collide.
        return year * 1000 + month * 40 + day;
    }

    private static int dayOf(long millis) {
        // Calendar.getInstance uses the default time zone, so the millis are read as a local day,
        // matching how the date was picked.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return dayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    static CheckBox checkBox(Dialog d, String text) {
        // contentEquals is used because getText returns a CharSequence, which may not be a String.
        for (CheckBox box : Ui.all(d.getWindow().getDecorView(), CheckBox.class)) if (text.contentEquals(box.getText())) return box;
        throw new AssertionError("no check box " + text);
    }

    private static List<String> sentMail(File messages) throws Exception {
        List<String> out = new ArrayList<>();
        File[] files = messages.listFiles();
        // listFiles returns null when no mail folder was created, and the empty list lets the
        // count assertion fail with a clear message.
        if (files == null) return out;
        for (File f : files) {
            String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // Each stored message is JSON whose "raw" field holds the whole mail in Base64;
            // decoding it gives headers such as "To:" for the assertions to search.
            String raw = new com.google.gson.JsonParser().parse(json).getAsJsonObject().get("raw").getAsString();
            out.add(new String(Base64.decodeBase64(raw), StandardCharsets.UTF_8));
        }
        return out;
    }
}
