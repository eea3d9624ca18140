/*
 * Robolectric tests for the Manage Students screen, which shows the year's master list beside the
 * current class and checks state through stored preference strings. List strings are padded as "
 * ,…, ", the master list holds first,last,ID triples and class lists add an active or inactive
 * status. Per-student keys join a prefix, a class or year number and first name, last name and ID.
 * The open helpers start the main screen, optionally seed Ava into the master list, and go through
 * the menu. classOptions and masterOptions find the ⋮ views by their position in the layout.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Manage Students (main menu): the year's master list beside the current class (the demo class:
 * Emma Brown 1001 and Liam Garcia 1002, with two days and two assignments).
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsManageTest {

    /**
     * The demo master list: two first,last,ID triples between the leading " ," and trailing ", "
     * padding.
     */
    static final String DEMO_LIST = " ,Emma,Brown,1001,Liam,Garcia,1002, ";
    /**
     * Ava's year record, used both as seed data and as the expected result of a copy. Split on
     * commas it has 31 entries, like the records the import test checks.
     */
    static final String AVA = " ,Ava,Chen,1003,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline on the calling thread, so their writes are visible as soon as a
        // tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @Test
    public void showsTheMasterListAndTheClassAndSearchFiltersTheMasterList() {
        ManageStudentList list = open();

        // The master summary and the class label both count two students.
        assertEquals("2 students", list.masterSummary.getText().toString());
        assertEquals(List.of("Brown", "Emma", "1001", "Garcia", "Liam", "1002"), Ui.texts(list.masterListLayout));
        assertEquals(List.of("Brown", "Emma", "1001", "Garcia", "Liam", "1002"), Ui.texts(list.classListLayout));
        assertEquals("2 students", list.activeStudentsLabel.getText().toString());
        // both are in the class, so neither can be added again
        assertEquals(View.INVISIBLE, list.allStudentMoveIcons[0].getVisibility());

        // Search ignores case, so "GAR" matches Garcia. "100" matches both IDs and shows all six
        // cells. No match shows a single message row, while the summary still counts the full
        // list.
        list.searchBox.setText("GAR");
        assertEquals(List.of("Garcia", "Liam", "1002"), Ui.texts(list.masterListLayout));
        list.searchBox.setText("100");
        assertEquals(6, Ui.texts(list.masterListLayout).size());
        list.searchBox.setText("nobody");
        assertEquals(List.of(list.getString(R.string.NoMatchingStudentsFound)), Ui.texts(list.masterListLayout));
        assertEquals("2 students", list.masterSummary.getText().toString());
    }

    @Test
    public void arrowAddsAMasterListStudentToTheClassExemptOnEarlierDaysAndWork() {
        ManageStudentList list = open(AVA_IN_MASTER_LIST);
        // Ava is row 2 and is in no class, so her arrow shows.
        assertEquals(View.VISIBLE, list.allStudentMoveIcons[2].getVisibility());

        Ui.tap(list.allStudentMoveIcons[2]);

        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Ava,Chen,1003,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        // The class has two days and two assignments, so she gets "E" twice, "EXEMPT" twice and
        // two empty comments.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("attendanceCom0AvaChen1003", null));
        assertEquals(" ,EXEMPT,EXEMPT, ", Ui.prefs().getString("as0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("assignmentCom0AvaChen1003", null));
        assertEquals("3 students", list.activeStudentsLabel.getText().toString());
        assertTrue(Ui.texts(list.classListLayout).contains("Chen"));
        // Once she is in the class her arrow hides.
        assertEquals(View.INVISIBLE, list.allStudentMoveIcons[2].getVisibility());
    }

    @Test
    public void importRowOpensTheSpreadsheetImport() {
        ManageStudentList list = open();
        Ui.tap(list.addButton);
        Ui.tap(list.addButtonPanel);

        Intent csv = Ui.nextStarted(list);
        assertEquals(ImportCSVView.class.getName(), csv.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so a false result shows the extra was set
        // to false. The market extra is passed through to the import screen.
        assertFalse(csv.getBooleanExtra("fromAnotherApp", true));
        assertEquals("Google", csv.getStringExtra("market"));
    }

    @Test
    public void studentMenuMarksInactiveAndRemovesFromTheClass() {
        ManageStudentList list = open();

        Ui.tap(list.classMenuIcons[0]);
        // Item 2 of a class row's menu changes the status field to inactive and draws the first
        // name in UAColor.
        Ui.popupItem(2);                              // Mark inactive
        assertEquals(" ,Emma,Brown,1001,inactive,Liam,Garcia,1002,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        assertEquals(list.getColor(R.color.UAColor), list.classFirstNameViews[0].getCurrentTextColor());

        Ui.tap(list.classMenuIcons[1]);
        // Item 3 removes the student after a confirm. Her class entry and her attendance and
        // assignment keys for class 0 are deleted, but she stays in the master list, so her arrow
        // shows again.
        Ui.popupItem(3);                              // Remove
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Emma,Brown,1001,inactive, ", Ui.prefs().getString("classStudentNames0", null));
        assertNull(Ui.prefs().getString("attendance0LiamGarcia1002", null));
        assertNull(Ui.prefs().getString("as0LiamGarcia1002", null));
        assertEquals(List.of("Brown", "Emma", "1001"), Ui.texts(list.classListLayout));
        // still in the master list, and can be added back
        assertEquals(View.VISIBLE, list.allStudentMoveIcons[1].getVisibility());
    }

    @Test
    public void copyToAnotherClassCarriesMarksForTheSameDayAndAssignment() {
        ManageStudentList list = open();
        // Index 1 of date0 is the demo class's first day. Class 1 gets that same day plus 86400000
        // ms (one day later), two titles and their points. Its note uses "*!", the escaped form of
        // a comma, which must be copied unchanged.
        String firstDay = Ui.prefs().getString("date0", null).split(",")[1];
        Ui.prefs().edit().putString("date1", " ," + firstDay + ",86400000, ")
                .putString("title1", " ,Quiz 1,Test, ").putString("mxp1", " ,10,20, ")
                .putString("sNotes0EmmaBrown1001", " ,P*!note, ").commit();

        Ui.tap(list.classMenuIcons[0]);
        Ui.popupItem(1);                              // Copy to another class
        Ui.pickItem(0);                               // Period 2 (class 1)

        // Emma's mark for the day both classes share, UA, is copied, and the day only class 1 has
        // gets "E". Her first assignment score is copied from class 0, and the second is exempt.
        assertEquals(" ,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames1", null));
        assertEquals(" ,UA,E, ", Ui.prefs().getString("attendance1EmmaBrown1001", null));
        assertEquals(" ," + Ui.prefs().getString("as0EmmaBrown1001", null).split(",")[1] + ",EXEMPT, ",
                Ui.prefs().getString("as1EmmaBrown1001", null));
        assertEquals(" ,P*!note, ", Ui.prefs().getString("sNotes1EmmaBrown1001", null));

        // a second copy finds her there already
        Ui.tap(list.classMenuIcons[0]);
        Ui.popupItem(1);
        Ui.pickItem(0);
        // Copying into a class that already lists her only shows a message and leaves the list
        // unchanged.
        assertEquals(list.getString(R.string.StudentAlreadyPresentInClass), Ui.message());
        assertEquals(" ,Emma,Brown,1001,active, ", Ui.prefs().getString("classStudentNames1", null));
    }

    @Test
    public void deletingFromTheMasterListAsksFirstWhenTheStudentIsInAClass() {
        Ui.startMain();
        // Emma is also placed in class key 203, which the delete sheet below names "Term 3 Period
        // 4".
        Ui.prefs().edit().putString("classStudentNames203", " ,Emma,Brown,1001,active, ")
                .putString("attendance203EmmaBrown1001", " ,P, ").commit();
        ManageStudentList list = open(AVA_IN_MASTER_LIST);

        // Ava is in no class: gone at once
        Ui.tap(list.allStudentDeleteIcons[2]);
        assertEquals(DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertNull(Ui.prefs().getString("year0AvaChen1003", null));
        assertEquals("2 students", list.masterSummary.getText().toString());

        // Emma is in two classes: a sheet names them, then removes her from both
        Ui.tap(list.allStudentDeleteIcons[0]);
        Dialog sheet = Ui.dialog();
        String text = ((TextView) sheet.findViewById(R.id.tvDescription)).getText().toString();
        // The sheet names every class that holds her, with class 0 shown as "Term 1 Period 1".
        assertTrue(text, text.contains("Term 1 Period 1, Term 3 Period 4"));
        // Confirming removes her from the master list, from both class lists and from each class's
        // attendance. Class 203's list is left as bare padding.
        Ui.tap(sheet.findViewById(R.id.tvOption1));

        assertEquals(" ,Liam,Garcia,1002, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals(" , ", Ui.prefs().getString("classStudentNames203", null));
        assertNull(Ui.prefs().getString("year0EmmaBrown1001", null));
        assertNull(Ui.prefs().getString("attendance0EmmaBrown1001", null));
        assertNull(Ui.prefs().getString("attendance203EmmaBrown1001", null));
        assertEquals(List.of("Garcia", "Liam", "1002"), Ui.texts(list.classListLayout));
    }

    @Test
    public void deletingAStudentKeepsOneWhoseNameEndsTheSame() {
        TeacherAidePro main = Ui.startMain();
        // JoAnn's entry ends with the text of Ann's, "Ann,Lee,,", so this checks that the delete
        // does not remove JoAnn's tail as well.
        Ui.prefs().edit().putString("allStudentsList0", " ,Emma,Brown,1001,Liam,Garcia,1002,JoAnn,Lee,,Ann,Lee,, ").commit();
        Ui.menu(main, R.id.ManageStudents);
        ManageStudentList list = Ui.open(ManageStudentList.class, Ui.nextStarted(main));

        // Row 3 is Ann.
        Ui.tap(list.allStudentDeleteIcons[3]);            // Ann, in no class
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,JoAnn,Lee,, ", Ui.prefs().getString("allStudentsList0", null));
    }

    @Test
    public void copyFromAClassPastTheVisibleOnesMatchesDaysStoredInSeconds() {
        ManageStudentList list = open(AVA_IN_MASTER_LIST);
        String firstDay = Ui.prefs().getString("date0", null).split(",")[1];
        // Class 1 stores its one day in seconds with a fraction, so matching it to class 0's
        // millisecond day requires converting the units.
        Ui.prefs().edit().putString("classStudentNames1", " ,Ava,Chen,1003,active, ")
                .putString("date1", " ," + Long.parseLong(firstDay) / 1000 + ".5, ")
                .putString("attendance1AvaChen1003", " ,TE, ").commit();
        Ui.tap(list.classNameView);
        // The class name popup switches editing to class 1.
        Ui.popupItem(1);                              // Period 2
        // Progress 0 leaves one visible class, so class 1 now lies beyond the visible ones.
        list.visibleClassesSeekBar.setProgress(0);    // only Period 1 is visible now

        Ui.tap(list.classMenuIcons[0]);
        Ui.popupItem(1);                              // Copy to another class
        Ui.pickItem(0);                               // Period 1
        // Ava's "TE" from the matching day is copied to class 0's first day, and class 0's other
        // day gets "E".
        assertEquals(" ,TE,E, ", Ui.prefs().getString("attendance0AvaChen1003", null));
    }

    @Test
    public void classNamePopupSwitchesTheClassBeingEdited() {
        ManageStudentList list = open();
        Ui.prefs().edit().putString("classStudentNames1", " ,Liam,Garcia,1002,active, ").commit();

        Ui.tap(list.classNameView);
        // Item 1 selects class 1, stores it as currentPeriod and rebuilds both lists. The arrows
        // then follow class 1's membership: Emma's shows and Liam's hides.
        Ui.popupItem(1);

        assertEquals(1, Ui.prefs().getInt("currentPeriod", -1));
        assertEquals("Period 2", list.classNameView.getText().toString());
        assertEquals(List.of("Garcia", "Liam", "1002"), Ui.texts(list.classListLayout));
        assertEquals(View.VISIBLE, list.allStudentMoveIcons[0].getVisibility());
        assertEquals(View.INVISIBLE, list.allStudentMoveIcons[1].getVisibility());
    }

    @Test
    public void visibleClassesSeekBarIsSavedOnBack() {
        ManageStudentList list = open();
        // The seek bar's progress is one less than the count of visible classes, so 4 shows 5. The
        // count is saved only when Back is pressed.
        list.visibleClassesSeekBar.setProgress(4);
        assertEquals("5 " + list.getString(R.string.VisibleClasses), list.visibleClassesLabel.getText().toString());

        list.onBackPressed();
        assertEquals(5, Ui.prefs().getInt("visibleClasses", -1));
        assertTrue(list.isFinishing());
    }

    @Test
    public void renameTheClassKeepsCommasEscaped() {
        ManageStudentList list = open();
        Ui.tap(classOptions(list));
        Ui.popupItem(0);                              // Edit class names
        // The typed name holds a comma.
        Ui.type("Math, period A");
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Math, period A", list.classNameView.getText().toString());
        // The name is stored in cn0 with its comma escaped as "*!", so the comma-separated list
        // keeps its fields. It still shows with the comma, both here and on the main screen that
        // StartTest.start renders.
        assertTrue(Ui.prefs().getString("cn0", ""), Ui.prefs().getString("cn0", "").startsWith(" ,Math*! period A,"));
        String main = StartTest.start();
        assertTrue(main, main.contains("Math, period A\n(2 students)"));
    }

    @Test
    public void removeAllStudentsEmptiesTheClassButKeepsTheMasterList() {
        ManageStudentList list = open();
        Ui.tap(classOptions(list));
        // Class options item 2 removes every student after a confirm. The class list and
        // per-student keys are deleted, the master list is kept and every arrow shows again.
        Ui.popupItem(2);
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        assertNull(Ui.prefs().getString("classStudentNames0", null));
        assertNull(Ui.prefs().getString("attendance0EmmaBrown1001", null));
        assertNull(Ui.prefs().getString("as0LiamGarcia1002", null));
        assertEquals(DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertEquals("0 students", list.activeStudentsLabel.getText().toString());
        assertEquals(View.VISIBLE, list.allStudentMoveIcons[0].getVisibility());
    }

    @Test
    public void resetClassClearsItsDaysWorkAndStudents() {
        ManageStudentList list = open();
        Ui.tap(classOptions(list));
        // Item 3 resets the class after a confirm, deleting its dates and titles as well as its
        // students. The message names the class.
        Ui.popupItem(3);
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(String.format(list.getString(R.string.AllClassDataHasBeenDeleted), "Period 1"), Ui.message());
        assertNull(Ui.prefs().getString("date0", null));
        assertNull(Ui.prefs().getString("title0", null));
        assertNull(Ui.prefs().getString("classStudentNames0", null));
        assertNull(Ui.prefs().getString("attendance0EmmaBrown1001", null));
        assertEquals(DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertTrue(Ui.texts(list.classListLayout).isEmpty());
    }

    @Test
    public void exportClassListsSendsTheClassToEachInstalledSisterApp() throws Exception {
        ManageStudentList list = open();
        Ui.tap(classOptions(list));
        Ui.popupItem(1);
        Dialog sheet = Ui.dialog();
        // With no sister apps installed, their row is hidden and option 4 opens OtherApps.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll1).getVisibility());   // none installed
        Ui.tap(sheet.findViewById(R.id.tvOption4));
        assertEquals(OtherApps.class.getName(), Ui.nextStarted(list).getComponent().getClassName());

        // Installing the three packages in the shadow package manager makes their options appear
        // in the sheet.
        for (String app : new String[]{"com.apps.ips.rubricscorer2", "com.apps.ips.randomstudent3", "com.apps.ips.teachernotes3"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(list.getPackageManager()).installPackage(info);
        }
        StudentsEditTest.photo(list, "Liam_Garcia_1002.jpg");

        Ui.tap(classOptions(list));
        Ui.popupItem(1);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));          // rubric app
        Intent rubric = Ui.nextStarted(list);
        assertEquals("com.apps.ips.rubricscorer2.ImportCSVView", rubric.getComponent().getClassName());
        assertTrue(rubric.getBooleanExtra("fromAnotherApp", false));
        // The rubric app is sent one padded row per class student, with name, ID and two email
        // addresses.
        assertEquals(" ,Emma,Brown,1001,emma.brown@example.com,sarah.brown@example.com, \n"
                + " ,Liam,Garcia,1002,liam.garcia@example.com,maria.garcia@example.com, ", rubric.getStringExtra("otherAppData"));

        Ui.tap(classOptions(list));
        Ui.popupItem(1);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption2));          // random student app
        Intent random = Ui.nextStarted(list);
        assertEquals("com.apps.ips.randomstudent3", random.getComponent().getPackageName());
        // The random student app gets names and IDs only, plus one "photo" URI extra per row
        // index. Emma has no photo, so photo0 is null.
        assertEquals(" ,Emma,Brown,1001, \n ,Liam,Garcia,1002, ", random.getStringExtra("otherAppData"));
        assertEquals(null, random.getParcelableExtra("photo0"));
        Uri liam = random.getParcelableExtra("photo1");
        assertTrue(String.valueOf(liam), liam.toString().endsWith("Liam_Garcia_1002.jpg"));

        Ui.tap(classOptions(list));
        Ui.popupItem(1);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption3));          // notes app
        assertEquals("com.apps.ips.teachernotes3", Ui.nextStarted(list).getComponent().getPackageName());
    }

    @Test
    public void classroomButtonsOpenTheClassroomSettingsUntilAnAccountIsLinked() {
        ManageStudentList list = open();
        // The classroom row is found by its text, and its parent is tapped. With no linked
        // account, both it and the sheets import row open SettingsGoogleClassroom.
        Ui.tap((View) Ui.find(Ui.root(list), list.getString(R.string.ManageGoogleClassroom)).getParent());
        assertEquals(SettingsGoogleClassroom.class.getName(), Ui.nextStarted(list).getComponent().getClassName());
        Ui.tap(list.addButton);
        Ui.tap(list.sheetsImportRow);
        assertEquals(SettingsGoogleClassroom.class.getName(), Ui.nextStarted(list).getComponent().getClassName());

        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example").commit();
        // Once an account name is stored, the reopened screen opens ManageClassroom for the
        // current class, 0.
        list = open(null);
        Ui.tap((View) Ui.find(Ui.root(list), list.getString(R.string.ManageGoogleClassroom)).getParent());
        Intent manage = Ui.nextStarted(list);
        assertEquals(ManageClassroom.class.getName(), manage.getComponent().getClassName());
        assertEquals(0, manage.getIntExtra("currentClass", -1));
    }

    @Test
    public void onTheAmazonStoreTheImportRowOffersTheSheetAppFirst() {
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.ManageStudents);
        // With market "Amazon", the import row first offers the sheet app, and the positive button
        // opens its store link.
        ManageStudentList list = Ui.open(ManageStudentList.class, Ui.nextStarted(main).putExtra("market", "Amazon"));
        Ui.tap(list.addButton);
        Ui.tap(list.addButtonPanel);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("amzn://apps/android?p=com.zoho.sheet.android", Ui.nextStarted(list).getData().toString());
    }

    @Test
    public void importAnotherYearsListCopiesOnlyNewStudentsWithTheirRecords() {
        Ui.startMain();
        // Year 1 lists Ava with a full record, Emma with a changed record and Zoe with none.
        Ui.prefs().edit().putString("allStudentsList1", " ,Ava,Chen,1003,Emma,Brown,1001,Zoe,Ward,1004, ")
                .putString("year1AvaChen1003", AVA).putString("year1EmmaBrown1001", " ,Emma,Brown,1001,changed, ")
                .commit();
        ManageStudentList list = open(null);

        Ui.tap(masterOptions(list));
        Ui.popupItem(0);                              // Import options
        Dialog sheet = Ui.dialog();
        TextView year2 = sheet.findViewById(R.id.tvOption1);
        // The sheet labels year index 1 as "Year 2".
        assertTrue(year2.getText().toString(), year2.getText().toString().contains("Year 2"));
        Ui.tap(year2);

        // Emma is kept as she is; Zoe has no record in year 2 and is left out
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ",
                " " + Ui.prefs().getString("allStudentsList0", null).trim() + " ");
        assertEquals(AVA, Ui.prefs().getString("year0AvaChen1003", null));
        assertTrue(Ui.prefs().getString("year0EmmaBrown1001", "").contains("emma.brown@example.com"));
        assertEquals(list.getString(R.string.MasterListSuccessfullyImported), Ui.message());
        // The summary counts three students after the import.
        assertEquals("3 students", list.masterSummary.getText().toString());
    }

    @Test
    public void emailMasterListSharesACsvOfEveryRecord() throws Exception {
        ManageStudentList list = open();
        File csv = exportMasterList(list);

        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // The CSV has a first line and then one line per student, each equal to that student's
        // stored year record.
        assertEquals(3, lines.size());
        assertEquals(Ui.prefs().getString("year0EmmaBrown1001", null), lines.get(1));
        assertEquals(Ui.prefs().getString("year0LiamGarcia1002", null), lines.get(2));
        Intent send = Ui.nextStarted(list);
        // The file is shared through an ACTION_SEND intent whose stream URI ends with the file
        // name.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().endsWith("MasterStudentList.csv"));
    }

    @Test
    public void removeNamesNotInAClassDropsOnlyUnassignedStudents() {
        ManageStudentList list = open(AVA_IN_MASTER_LIST);
        Ui.tap(masterOptions(list));
        // Master options item 2, confirmed with option 1, deletes only students who are in no
        // class.
        Ui.popupItem(2);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));

        assertEquals(DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));
        assertNull(Ui.prefs().getString("year0AvaChen1003", null));
        assertEquals(list.getString(R.string.AllStudentsNotAssignedDeleted), Ui.message());
        assertEquals("2 students", list.masterSummary.getText().toString());

        // while a search shows Emma only: Emma is deleted, and Liam and Ava move up a row, out of sight
        list = open(AVA_IN_MASTER_LIST);
        list.searchBox.setText("Emma");
        // Emma is in class 0, so deleting her goes through the confirm sheet.
        Ui.tap(list.allStudentDeleteIcons[0]);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));
        Ui.tap(masterOptions(list));
        Ui.popupItem(2);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));
        assertEquals(" ,Liam,Garcia,1002, ", Ui.prefs().getString("allStudentsList0", null));
    }

    @Test
    public void tipsOverlayShowsOnceThenFromTheMenu() {
        ManageStudentList list = open();
        // The tips overlay shows on the first open and clears its preference flag, so it will not
        // show on later opens. A tap hides it, and the menu item brings it back.
        assertTrue(list.tipsVisible);
        assertFalse(Ui.prefs().getBoolean("addStudentsToClassTips", true));
        Ui.tap(list.tipsOverlay);
        assertFalse(list.tipsVisible);

        Ui.menu(list, R.id.TipsOverlay);
        assertTrue(list.tipsVisible);
        assertEquals(View.VISIBLE, list.tipsOverlay.getVisibility());
        Ui.tap(Ui.find(list.tipsOverlay, list.getString(R.string.YouTubeTutorial)));
        // The tutorial link opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(list).getAction());
    }

    // ---------------------------------------------------------------- helpers

    static final String AVA_IN_MASTER_LIST = "ava";

    /** Manage Students as the main screen's menu opens it. */
    static ManageStudentList open() {
        return open(null);
    }

    /**
     * Only the AVA_IN_MASTER_LIST seed changes anything; null or any other value opens the demo
     * data as it is. The seed is written after the main screen starts and before the menu opens
     * Manage Students, so the screen reads it.
     */
    static ManageStudentList open(String seed) {
        TeacherAidePro main = Ui.startMain();
        if (AVA_IN_MASTER_LIST.equals(seed)) {
            Ui.prefs().edit().putString("allStudentsList0", " ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ")
                    .putString("year0AvaChen1003", AVA).commit();
        }
        Ui.menu(main, R.id.ManageStudents);
        return Ui.open(ManageStudentList.class, Ui.nextStarted(main));
    }

    /** The ⋮ beside the class name. */
    static View classOptions(ManageStudentList list) {
        // The options view is the second child of the class name's parent.
        return ((ViewGroup) list.classNameView.getParent()).getChildAt(1);
    }

    /** The ⋮ beside the master list title. */
    static View masterOptions(ManageStudentList list) {
        // The options view is the second child of the second child of the summary's parent.
        ViewGroup left = (ViewGroup) list.masterSummary.getParent();
        return ((ViewGroup) left.getChildAt(1)).getChildAt(1);
    }

    /** Master list ⋮, Export options, Email the master list: the CSV written. */
    static File exportMasterList(ManageStudentList list) {
        Ui.tap(masterOptions(list));
        Ui.popupItem(1);
        Ui.tap(Ui.dialog().findViewById(R.id.tvOption1));
        // The export writes this file under the app's external files directory.
        return new File(list.getExternalFilesDir(null), "CSVExport/MasterStudentList.csv");
    }
}
