/*
 * Tests Manage Students imports against a CloudServer kept in a temporary folder, whose root URL
 * is set in the cloud.rootUrl system property for each test and cleared after it. Each test links
 * an account by writing a preference (a Drive account name, a Dropbox token or a Classroom
 * account), opens the list, then drives the master list's import sheet or the add button's
 * Classroom row. The Drive and Classroom test data is made through real client libraries aimed at
 * the server's root URL, and the Dropbox data by writing files under the server folder. Results
 * are checked in the master list keys, the per-student records keyed year0 plus first, last and
 * id, and the class keys.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Name;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.classroom.model.UserProfile;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.cloud.CloudServer;

/**
 * Manage Students with a linked cloud account (the loopback stand-in): the master list CSV from
 * Google Drive or Dropbox, and a class roster from Google Classroom.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsCloudTest {

    /**
     * Written as the linked account name for Drive or Classroom.
     */
    static final String ACCOUNT = "teacher@school.example";
    /**
     * One full master-list record: after the " ," framing, split index 1 is the first name, 2 the
     * last name, 3 the id and 8 the e-mail, with about thirty fields in all, which later tests use
     * as the full length.
     */
    static final String AVA = " ,Ava,Chen,1003,,0,F,,ava@school.example,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so each tap's cloud work has finished before the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
        // The cloud folder holds the server's files; Dropbox content sits under
        // cloud/dropbox/files, as the Dropbox tests show.
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the server URL from reaching later test classes in the same
        // JVM.
        System.clearProperty("cloud.rootUrl");
        cloud.stop();
    }

    @Test
    public void masterListFromDriveMakesTheFolderThenImportsAPickedFile() throws Exception {
        // Starting the main screen seeds the two-student demo list that the import appends to.
        Ui.startMain();
        Ui.prefs().edit().putString("driveAccountName", ACCOUNT).commit();
        ManageStudentList list = StudentsManageTest.open();
        // The header is taken from the app's own export, so the imported file has exactly the
        // first line the importer checks.
        String header = header(list);

        // With a Drive account set, the third option reads From Drive.
        TextView fromDrive = importSheetOption(list);
        assertEquals(list.getString(R.string.FromDrive), fromDrive.getText().toString());
        // The first import makes the app's folders; with no file present, it only reports that.
        Ui.tap(fromDrive);
        // the app's folders are made; nothing to import yet
        assertEquals(list.getString(R.string.NoFilesPresent), Ui.message());

        // A Drive client with no credentials, aimed at the server, adds a file as a user would.
        Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(cloud.getRootUrl()).setApplicationName("test").build();
        // Finds the CSVImport folder the first tap made; get(0) fails if it was not created.
        String csvFolder = drive.files().list().setQ("name = 'CSVImport'").execute().getFiles().get(0).getId();
        drive.files().create(new com.google.api.services.drive.model.File().setName("roster.csv")
                        .setParents(List.of(csvFolder)),
                new ByteArrayContent("text/csv", (header + "\n" + AVA + "\n").getBytes(StandardCharsets.UTF_8))).execute();

        Ui.tap(importSheetOption(list));
        // roster.csv is the only file, so it is index 0.
        Ui.pickItem(0);                               // roster.csv

        assertEquals(list.getString(R.string.MasterListSuccessfullyImported), Ui.message());
        // The new student is appended after the two demo students, and the full row is stored
        // under year0 plus name and id.
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(AVA, Ui.prefs().getString("year0AvaChen1003", null));
        assertEquals("3 students", list.masterSummary.getText().toString());
    }

    @Test
    public void masterListFromDropboxTakesOnlyFullNewRowsOfAValidFile() throws Exception {
        Ui.startMain();
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        ManageStudentList list = StudentsManageTest.open();
        String header = header(list);
        // Files written here appear in the app's Dropbox CSVImport folder.
        File box = new File(folder.getRoot(), "cloud/dropbox/files/CSVImport");
        box.mkdirs();
        // This file's first line is not the master-list header, so it must be rejected whole.
        Files.write(new File(box, "a-notes.csv").toPath(), ("Class notes\n" + AVA + "\n").getBytes(StandardCharsets.UTF_8));
        // A copy of the first demo record with another e-mail proves that an existing student's
        // record is not overwritten.
        String emma = Ui.prefs().getString("year0EmmaBrown1001", null).replace("emma.brown", "other");
        // The last row has only seven fields, too short to count as a full record.
        Files.write(new File(box, "b-roster.csv").toPath(), (header + "\n" + AVA + "\n" + emma + "\n"
                + " ,Zoe,Ward,1004,,0,F, \n").getBytes(StandardCharsets.UTF_8));

        TextView fromDropbox = importSheetOption(list);
        assertEquals(list.getString(R.string.FromDropbox), fromDropbox.getText().toString());
        Ui.tap(fromDropbox);
        // a-notes.csv is listed at index 0 and b-roster.csv at index 1.
        Ui.pickItem(0);                               // a-notes.csv: not a master list
        assertEquals(list.getString(R.string.NotAValidMasterList), Ui.message());
        // After the rejection, the list still equals the demo list.
        assertEquals(StudentsManageTest.DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));

        Ui.tap(importSheetOption(list));
        Ui.pickItem(1);                               // b-roster.csv
        assertEquals(list.getString(R.string.MasterListSuccessfullyImported), Ui.message());
        // Emma is already listed (her record stays); Zoe's row is too short
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(AVA, Ui.prefs().getString("year0AvaChen1003", null));
        assertTrue(Ui.prefs().getString("year0EmmaBrown1001", "").contains("emma.brown@example.com"));
        assertNull(Ui.prefs().getString("year0ZoeWard1004", null));
    }

    @Test
    public void withoutACloudAccountTheImportSheetOffersToLinkOne() {
        // Without a Drive account or a Dropbox token, the third option offers to link one and
        // opens SettingsCloudAccount.
        ManageStudentList list = StudentsManageTest.open();
        TextView link = importSheetOption(list);
        assertEquals(list.getString(R.string.EnableCloudOptions), link.getText().toString());
        Ui.tap(link);
        assertEquals(SettingsCloudAccount.class.getName(), Ui.nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void classroomImportLinksTheClassToACourseAndAddsItsRoster() throws Exception {
        Classroom classroom = ClassroomManageTest.client(cloud);
        // The course name holds a comma, to check that the class name is stored as "*!".
        String course = classroom.courses().create(new Course().setName("Biology, 7").setOwnerId("me")
                .setCourseState("ACTIVE")).execute().getId();
        // Three students: one is new, one repeats a demo name with an e-mail in place of its id,
        // and one is the demo's first student in lower case with the e-mail seeded below.
        classroom.courses().students().create(course, student("Noah", "Kim", "noah@school.example")).execute();
        classroom.courses().students().create(course, student("Liam", "Garcia", "liam@school.example")).execute();
        classroom.courses().students().create(course, student("emma", "brown", "emma@school.example")).execute();
        // Gives the new student a guardian whose name and e-mail should reach that student's
        // parent fields.
        guardian("noah@school.example", "Ann Kim", "ann@home.example");
        Ui.startMain();
        // the master list's Emma Brown carries that e-mail in the field the match reads
        Ui.prefs().edit().putString("classRoomAccountName", ACCOUNT)
                .putString("year0EmmaBrown1001", " ,Emma,Brown,1001,,0,F,,emma@school.example,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").commit();
        ManageStudentList list = StudentsManageTest.open();

        Ui.tap(list.addButton);
        // After the add button's first tap, this row imports from Google Classroom.
        Ui.tap(list.sheetsImportRow);                 // Import from Google Classroom
        Ui.pickItem(0);                               // the course

        // Classroom students are keyed by first name, last name and e-mail, with the e-mail in the
        // id slot.
        String key = "NoahKimnoah@school.example";
        // The course id takes slot 0 of the class's Classroom ids, which links the class.
        assertEquals(" ," + course + ",,,,,,,,,,,,,,,,,,,, ", Ui.prefs().getString("classClassroomIds0", null));
        assertTrue(Ui.prefs().getString("cn0", ""), Ui.prefs().getString("cn0", "").startsWith(" ,Biology*! 7,"));
        assertEquals("Biology, 7", list.classNameView.getText().toString());
        // The lower-case demo student is matched by e-mail and not added again; the other two are
        // appended with their e-mails as ids, so the repeated demo name is added as a second
        // entry.
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Noah,Kim,noah@school.example,active,"
                + "Liam,Garcia,liam@school.example,active, ", Ui.prefs().getString("classStudentNames0", null));
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Noah,Kim,noah@school.example,Liam,Garcia,liam@school.example, ",
                Ui.prefs().getString("allStudentsList0", null));
        // In the new record, index 8 holds the e-mail, 15 the guardian's name and 18 the
        // guardian's e-mail.
        String[] record = Ui.prefs().getString("year0" + key, "").split(",");
        assertEquals("noah@school.example", record[8]);
        assertEquals("Ann Kim", record[15]);
        assertEquals("ann@home.example", record[18]);
        // A student added to a class gets "E" attendance and EXEMPT scores for each of the class's
        // two existing columns.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0" + key, null));
        assertEquals(" ,EXEMPT,EXEMPT, ", Ui.prefs().getString("as0" + key, null));

        // the class is linked now: a second import syncs at once and adds no one twice
        String before = Ui.prefs().getString("classStudentNames0", null);
        // Once the class is linked, tapping the Classroom row syncs without a course picker, and
        // no one is added twice.
        Ui.tap(list.addButton);
        Ui.tap(list.sheetsImportRow);
        assertEquals(before, Ui.prefs().getString("classStudentNames0", null));
        // Four students: the two demo students plus the two added ones.
        assertEquals("4 students", list.activeStudentsLabel.getText().toString());

        // class ⋮ now offers to unlink it
        Ui.tap(StudentsManageTest.classOptions(list));
        // Class options item 4 unlinks, and the Classroom id slot is emptied.
        Ui.popupItem(4);
        assertEquals(list.getString(R.string.UnlinkClassMessage), Ui.message());
        assertEquals(" ,,,,,,,,,,,,,,,,,,,,, ", Ui.prefs().getString("classClassroomIds0", null));
    }

    @Test
    public void renamingAStudentSendsTheRenamedPhotoToDropbox() throws Exception {
        Ui.startMain();
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        ManageStudentList list = StudentsManageTest.open();
        // With a Dropbox token set, saving a rename also sends the renamed photo to Dropbox's
        // Photos folder.
        EditStudent edit = StudentsEditTest.classStudent(list, 0);
        StudentsEditTest.photo(edit, "Emma_Brown_1001.jpg");
        edit.firstNameField.setText("Emily");
        Ui.menu(edit, R.id.Done);

        assertTrue(new File(folder.getRoot(), "cloud/dropbox/files/Photos/Emily_Brown_1001.jpg").exists());
    }

    // ---------------------------------------------------------------- helpers

    /** The first line of the master list file the app itself writes (Email the master list). */
    static String header(ManageStudentList list) throws Exception {
        // The first line of the file that Email the master list writes.
        File csv = StudentsManageTest.exportMasterList(list);
        return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).get(0);
    }

    /** Master list ⋮, Import options: the cloud option (the third). */
    static TextView importSheetOption(ManageStudentList list) {
        // Master list options, popup item 0, opens the import sheet; the cloud choice is
        // tvOption3.
        Ui.tap(StudentsManageTest.masterOptions(list));
        Ui.popupItem(0);
        Dialog sheet = Ui.dialog();
        return sheet.findViewById(R.id.tvOption3);
    }

    static Student student(String first, String last, String email) {
        // The user id and the profile id are both the e-mail, so the guardian post below can refer
        // to the student by e-mail.
        return new Student().setUserId(email).setProfile(new UserProfile().setId(email).setEmailAddress(email)
                .setName(new Name().setGivenName(first).setFamilyName(last).setFullName(first + " " + last)));
    }

    /** Guardians have no create call in the service; the stand-in takes them posted as they are held. */
    void guardian(String studentEmail, String name, String email) throws Exception {
        // The guardian JSON is written by hand and posted straight to the server's guardians path
        // for the student.
        String json = "{\"guardianId\":\"g-" + email + "\",\"studentId\":\"" + studentEmail + "\",\"invitedEmailAddress\":\""
                + email + "\",\"guardianProfile\":{\"name\":{\"fullName\":\"" + name + "\"},\"emailAddress\":\"" + email + "\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.getRootUrl() + "v1/userProfiles/" + studentEmail + "/guardians").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 300 or above fails the test, and the code is shown as the message.
        assertTrue(String.valueOf(c.getResponseCode()), c.getResponseCode() < 300);
    }
}
