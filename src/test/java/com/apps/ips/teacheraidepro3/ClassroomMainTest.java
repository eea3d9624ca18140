/*
 * Runs the main screen's Google Classroom actions against a local CloudServer, backed by a
 * temporary folder, and checks both the course data the server then holds and the preferences the
 * app writes. setUp starts the server, points the app at it through the cloud.rootUrl system
 * property, creates a course with two students and stores a Classroom account name; tearDown
 * clears the entitlement and the property and stops the server. start() and classroomOptions()
 * bring up the grades view as a subscriber and Quiz 1's Classroom menu, while submission() and
 * grade() read and patch student submissions directly through the API client.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.StudentSubmission;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.cloud.CloudServer;

/**
 * The main screen's Google Classroom jobs (premium): an assignment's "Google Classroom options" (add it
 * to Classroom, export and import its grades) and importing a Classroom assignment, against the
 * loopback stand-in. The demo class's students have the e-mails the course's students have.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CloudServer cloud;
    Classroom classroom;
    String course;
    TeacherAidePro main;

    @Before
    public void setUp() throws IOException {
        // The server keeps its data under the temporary "cloud" folder, which one test writes to
        // directly.
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        // Set before any screen opens, so the app's Classroom calls go to this server's address.
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        classroom = ClassroomManageTest.client(cloud);
        course = ClassroomManageTest.course(classroom, "Biology 7");
        ClassroomManageTest.student(classroom, course, "s1", "Emma", "Brown", "emma.brown@example.com");
        ClassroomManageTest.student(classroom, course, "s2", "Liam", "Garcia", "liam.garcia@example.com");
        // AsyncTask work runs inline, so each Classroom call has finished before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A stored account name lets the app make Classroom calls with that account.
        Ui.prefs().edit().putString("classRoomAccountName", "teacher@school.example").commit();
    }

    /** The main screen of a subscriber, showing grades. */
    void start() {
        // The entitlement has to be set before startMain, which checks the purchase.
        Purchases.setTestActiveEntitlement("Premium");
        main = Ui.startMain();
        // Lets queued main-thread work finish before the Assignments card is tapped.
        Ui.idle();
        Ui.tap(Ui.card(main.assignmentsLabel));
    }

    /** Quiz 1's "Google Classroom options" menu (Emma 7, Liam 10 out of 10). */
    void classroomOptions() {
        Ui.tap(main.columnLayouts[0]);
        // Item 4 of the assignment column's popup is "Google Classroom options", which opens a
        // second popup.
        Ui.popupItem(4);
    }

    @After
    public void tearDown() {
        Purchases.setTestActiveEntitlement(null);
        System.clearProperty("cloud.rootUrl");
        cloud.stop();
    }

    @Test
    public void anAssignmentIsAddedToTheCourseWithItsGradesAsDrafts() throws IOException {
        start();
        classroomOptions();
        Ui.popupItem(0);                                  // Add assignment to Classroom
        // With no course linked to the class yet, the app asks for one first, and picking it also
        // links the class.
        Ui.pickItem(0);                                   // the class is linked first: Biology 7
        assertEquals("The assignment has been added to Google Classroom.", Ui.message());

        // classClassroomIds0 has one course slot per class in a " ,...," list, and class 0 takes
        // the first.
        assertTrue(Ui.prefs().getString("classClassroomIds0", "").startsWith(" ," + course + ","));
        CourseWork work = classroom.courses().courseWork().list(course).execute().getCourseWork().get(0);
        assertEquals("Quiz 1", work.getTitle());
        assertEquals(10.0, work.getMaxPoints(), 0);
        // AclassroomId0 has one slot per assignment: Quiz 1 gets the new course work id and
        // Homework 1 stays empty.
        assertEquals(" ," + work.getId() + ",, ", Ui.prefs().getString("AclassroomId0", null));
        // Grades are written as drafts, matching the app's scores of 7 and 10.
        assertEquals(7.0, submission(work.getId(), "s1").getDraftGrade(), 0);
        assertEquals(10.0, submission(work.getId(), "s2").getDraftGrade(), 0);
    }

    @Test
    public void gradesAreExportedToTheCourseWorkThisAppCreated() throws IOException {
        // Created through the API, this work is offered for export; t1, written straight into the
        // server's folder below, is not, as the single list item shows.
        String mine = classroom.courses().courseWork().create(course, new CourseWork().setTitle("Homework one")
                .setWorkType("ASSIGNMENT").setState("PUBLISHED").setMaxPoints(10.0)).execute().getId();
        // Liam starts with a draft of 5 so the test can see the export clear it.
        grade(mine, "s2", "draftGrade", 5.0);
        // work the teacher made in Classroom itself, which the app may not grade
        Files.write(new File(folder.getRoot(), "cloud/classroom/courses/" + course + "/courseWork/t1.json").toPath(),
                ("{\"id\":\"t1\",\"courseId\":\"" + course + "\",\"title\":\"Made in Classroom\",\"workType\":\"ASSIGNMENT\"}")
                        .getBytes(StandardCharsets.UTF_8));
        // Links class 0 to the course ahead of time, so the export skips the course choice.
        Ui.prefs().edit().putString("classClassroomIds0", " ," + course + ",,,,,,,,,,,,,,,,,,,, ").commit();
        start();
        Ui.tap(main.columnLayouts[1]);                    // Homework 1: Emma 6, Liam absent
        Ui.popupItem(4);
        Ui.popupItem(1);                                  // Export grades to Classroom
        assertEquals(1, Ui.items().size());
        Ui.pickItem(0);                                   // Homework one

        // The link goes into Homework 1's slot, the second one.
        assertEquals(" ,," + mine + ", ", Ui.prefs().getString("AclassroomId0", null));
        assertEquals(6.0, submission(mine, "s1").getDraftGrade(), 0);
        assertNull(submission(mine, "s2").getDraftGrade());   // a mark that is no number clears the draft
    }

    @Test
    public void gradesAreImportedFromTheLinkedCourseWork() throws IOException {
        String work = classroom.courses().courseWork().create(course, new CourseWork().setTitle("Quiz one")
                .setWorkType("ASSIGNMENT").setState("PUBLISHED").setMaxPoints(10.0)).execute().getId();
        // Emma has an assigned grade and Liam only a draft; both are imported.
        grade(work, "s1", "assignedGrade", 9.0);
        grade(work, "s2", "draftGrade", 4.0);
        Ui.prefs().edit().putString("classClassroomIds0", " ," + course + ",,,,,,,,,,,,,,,,,,,, ")
                .putString("AclassroomId0", " ," + work + ",, ").commit();
        start();
        classroomOptions();
        Ui.popupItem(1);                                  // Import grades from Classroom

        // Quiz 1's scores become the imported values written as decimals (9.0, 4.0), while
        // Homework 1's 6 and ABSENT stay.
        assertEquals(" ,9.0,6, ", Ui.prefs().getString("as0EmmaBrown1001", null));
        assertEquals(" ,4.0,ABSENT, ", Ui.prefs().getString("as0LiamGarcia1002", null));
    }

    @Test
    public void aClassroomAssignmentIsImportedWithItsGrades() throws IOException {
        String work = classroom.courses().courseWork().create(course, new CourseWork().setTitle("Lab, report")
                .setWorkType("ASSIGNMENT").setState("PUBLISHED").setMaxPoints(20.0)).execute().getId();
        grade(work, "s1", "assignedGrade", 18.0);
        start();
        // The Classroom panel on the main screen imports a course work item as a new assignment.
        Ui.tap(main.classroomPanel);                     // Import a Google Classroom assignment
        Ui.pickItem(0);                                   // the class is linked first: Biology 7
        Ui.pickItem(0);                                   // Lab, report

        assertTrue(Ui.prefs().getString("classClassroomIds0", "").startsWith(" ," + course + ","));
        // "Lab, report" is stored as "Lab*! report" because commas separate the list's values.
        assertEquals(" ,Quiz 1,Homework 1,Lab*! report, ", Ui.prefs().getString("title0", null));
        assertEquals(" ,10,10,20, ", Ui.prefs().getString("mxp0", null));
        // The new third assignment takes the course work id, while the first two stay unlinked.
        assertEquals(" ,,," + work + ", ", Ui.prefs().getString("AclassroomId0", null));
        assertEquals(" ,7,6,18.0, ", Ui.prefs().getString("as0EmmaBrown1001", null));
        // Liam has no grade on the work, so his new score slot is empty.
        assertEquals(" ,10,ABSENT,, ", Ui.prefs().getString("as0LiamGarcia1002", null));
    }

    @Test
    public void anAssignmentIsUnlinkedFromClassroom() {
        Ui.prefs().edit().putString("classClassroomIds0", " ," + course + ",,,,,,,,,,,,,,,,,,,, ")
                .putString("AclassroomId0", " ,w1,w2, ").commit();
        start();
        classroomOptions();
        Ui.popupItem(2);                                  // Unlink from Classroom
        assertEquals("The assignment is no longer linked to Google Classroom.", Ui.message());
        // Only Quiz 1's slot, w1, is blanked; Homework 1's w2 stays.
        assertEquals(" ,,w2, ", Ui.prefs().getString("AclassroomId0", null));
    }

    @Test
    public void withoutASubscriptionTheClassroomOptionsAskForOne() {
        main = Ui.startMain();
        Ui.idle();
        Ui.tap(Ui.card(main.assignmentsLabel));
        // Without the entitlement, the options entry shows a message instead of its submenu.
        classroomOptions();
        assertEquals("Syncing grades with Google Classroom needs a subscription.", Ui.message());
    }

    StudentSubmission submission(String work, String student) throws IOException {
        // Filters the submissions to one student by user id and takes the first one returned.
        return classroom.courses().courseWork().studentSubmissions().list(course, work).setUserId(student).execute()
                .getStudentSubmissions().get(0);
    }

    void grade(String work, String student, String field, double value) throws IOException {
        StudentSubmission s = submission(work, student);
        StudentSubmission change = new StudentSubmission();
        // The field is set by name so one helper can write draftGrade or assignedGrade, and the
        // update mask names the same field so only it changes.
        change.set(field, value);
        classroom.courses().courseWork().studentSubmissions().patch(course, work, s.getId(), change)
                .setUpdateMask(field).execute();
    }
}
