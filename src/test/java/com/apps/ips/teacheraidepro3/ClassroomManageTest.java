/*
 * Covers linking a Classroom account on the settings screen and the Manage Classroom screen that
 * ties a term's classes, students and assignments to a course, using a local CloudServer reached
 * through the cloud.rootUrl property. setUp builds a course whose roster shares one e-mail with
 * the demo class but under a different name, so roster matching can be seen, then starts the main
 * screen so the app has its data. open(), more() and the static client(), course() and student()
 * helpers build and drive that setup, and ClassroomMainTest reuses the last three for its own
 * course.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.Name;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.classroom.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudServer;

/**
 * The Google Classroom account (Settings, "Google Classroom") and the Classroom links of a term's
 * classes, students and assignments (Manage students, "Manage Google Classroom"), against the
 * loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomManageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CloudServer cloud;
    Classroom classroom;
    String course;

    @Before
    public void setUp() throws IOException {
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        classroom = client(cloud);
        course = course(classroom, "Biology 7");
        // Same e-mail as Emma Brown in the app but a different family name; Noah has no
        // counterpart in the app.
        student(classroom, course, "s1", "Emma", "Brown-Lopez", "emma.brown@example.com");
        student(classroom, course, "s2", "Noah", "Smith", "noah.smith@example.com");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.startMain();
    }

    @After
    public void tearDown() {
        System.clearProperty("cloud.rootUrl");
        cloud.stop();
    }

    @Test
    public void theClassroomAccountIsLinkedWithThePickedAccountAndRemovedByALongPress() {
        SettingsGoogleClassroom screen = Ui.open(SettingsGoogleClassroom.class,
                new Intent().putExtra("scale", 1f).putExtra("deviceType", "phone").putExtra("darkMode", false));
        View account = Ui.card(Ui.find(Ui.root(screen), "Google Classroom account"));

        Ui.tap(account);
        // Tapping the account card starts a chooser for a result, with request code 1000.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        // Returns a picked account the way the chooser would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@school.example"));
        assertEquals("teacher@school.example", Ui.prefs().getString("classRoomAccountName", null));
        // The screen shows the name after a leading space.
        assertEquals(" teacher@school.example", screen.accountNameView.getText().toString());
        // Picking an account also builds the Classroom service.
        assertFalse(screen.classroomService == null);

        // A long press on the card removes the stored account and resets the label.
        Ui.longTap(account);
        assertFalse(Ui.prefs().contains("classRoomAccountName"));
        assertEquals("Not set", screen.accountNameView.getText().toString());
    }

    @Test
    public void aClassIsLinkedToACourseAndTakesItsNameThenUnlinked() {
        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example").commit();
        ManageClassroom screen = open();
        // Index 0 is Period 1's menu, since more() returns the row menus in order.
        Ui.tap(more(screen).get(0));                       // Period 1
        Ui.popupItem(1);                                  // Link to Classroom course
        Ui.pickItem(0);                                   // Biology 7

        assertTrue(Ui.prefs().getString("classClassroomIds0", "").startsWith(" ," + course + ","));
        // Linking renames class 0 after the course, so cn0 starts with Biology 7 while Period 2
        // keeps its name.
        assertTrue(Ui.prefs().getString("cn0", "").startsWith(" ,Biology 7,Period 2,"));
        // Once the class takes the course's name, both of the first two texts read Biology 7.
        assertTrue(Ui.texts(screen.listContainer).subList(0, 2).toString(), Ui.texts(screen.listContainer).subList(0, 2).equals(List.of("Biology 7", "Biology 7")));

        Ui.tap(more(screen).get(0));
        // For a linked class the same item 1 unlinks it.
        Ui.popupItem(1);                                  // Unlink from Classroom
        // Class 0's slot is empty again after unlinking.
        assertTrue(Ui.prefs().getString("classClassroomIds0", "").startsWith(" ,,"));
    }

    @Test
    public void theRosterIsMatchedToTheCourseByEmail() {
        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example")
                .putString("classClassroomIds0", " ," + course + ",,,,,,,,,,,,,,,,,,,, ").commit();
        ManageClassroom screen = open();
        // The students card switches the list to the roster.
        Ui.tap(Ui.card(screen.studentsLabel));

        List<String> rows = Ui.texts(screen.listContainer);
        // Emma Brown is followed by her course match, Emma Brown-Lopez, found by e-mail; Liam
        // Garcia has no match, and Noah, who is only in the course, is not listed.
        assertEquals(List.of("Emma Brown", "Emma Brown-Lopez", "Liam Garcia"), rows);
    }

    @Test
    public void anAssignmentIsLinkedToCourseWork() throws IOException {
        // Creates the course work the assignment will link to.
        String work = classroom.courses().courseWork().create(course,
                new CourseWork().setTitle("Online quiz").setWorkType("ASSIGNMENT").setState("PUBLISHED").setMaxPoints(10.0)).execute().getId();
        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example")
                .putString("classClassroomIds0", " ," + course + ",,,,,,,,,,,,,,,,,,,, ").commit();
        ManageClassroom screen = open();
        Ui.tap(Ui.card(screen.assignmentsLabel));
        Ui.tap(more(screen).get(0));                       // Quiz 1
        Ui.popupItem(0);                                  // Link to Classroom assignment
        Ui.pickItem(0);                                   // Online quiz

        assertEquals(" ," + work + ",, ", Ui.prefs().getString("AclassroomId0", null));
        // The linked work's title is listed under the assignment it is linked to.
        assertEquals(List.of("Quiz 1", "Online quiz", "Homework 1"), Ui.texts(screen.listContainer));
    }

    @Test
    public void aClassIsRenamedFromItsMenu() {
        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example").commit();
        ManageClassroom screen = open();
        Ui.tap(more(screen).get(1));                       // Period 2
        Ui.popupItem(0);                                  // Edit class names
        // The typed name contains a comma, which the stored list has to encode.
        Ui.type("Art, 2nd hour");
        Ui.press(android.content.DialogInterface.BUTTON_POSITIVE);
        // The comma is stored as "*!" in cn0, while the list shows the name as typed.
        assertTrue(Ui.prefs().getString("cn0", "").startsWith(" ,Period 1,Art*! 2nd hour,Period 3,"));
        assertEquals("Art, 2nd hour", Ui.texts(screen.listContainer).get(1));
    }

    /**
     * Opens the screen for year 0, term 0, class 0 on a phone with the light theme.
     */
    static ManageClassroom open() {
        Intent i = new Intent();
        i.putExtra("scale", 1f);
        i.putExtra("deviceType", "phone");
        i.putExtra("darkMode", false);
        i.putExtra("currentYear", 0);
        i.putExtra("currentTerm", 0);
        i.putExtra("currentClass", 0);
        return Ui.open(ManageClassroom.class, i);
    }

    /** The rows' menu buttons, in order. */
    static List<View> more(ManageClassroom screen) {
        List<View> out = new ArrayList<>();
        // Only ImageViews with click listeners count, so images without a click handler are
        // skipped.
        for (ImageView image : Ui.all(screen.listContainer, ImageView.class)) if (image.hasOnClickListeners()) out.add(image);
        return out;
    }

    /**
     * Builds an API client with no request initializer, so it sends no credentials, pointed at the
     * server's root URL.
     */
    static Classroom client(CloudServer cloud) {
        return new Classroom.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(cloud.getRootUrl()).setApplicationName("test").build();
    }

    static String course(Classroom classroom, String name) throws IOException {
        // Returns the id the server assigns to the new active course.
        return classroom.courses().create(new Course().setName(name).setOwnerId("me").setCourseState("ACTIVE")).execute().getId();
    }

    static void student(Classroom classroom, String course, String id, String given, String family, String email) throws IOException {
        // Enrols a student under a fixed user id, so submissions can later be looked up by that
        // id.
        classroom.courses().students().create(course, new Student().setUserId(id).setProfile(new UserProfile()
                .setId(id).setEmailAddress(email).setName(new Name().setGivenName(given).setFamilyName(family)
                        .setFullName(given + " " + family)))).execute();
    }
}
