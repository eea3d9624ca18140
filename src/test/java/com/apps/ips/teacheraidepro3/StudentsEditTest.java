/*
 * Tests the student editor as Manage Students opens it: the add button for a new student, or Edit
 * in a class student's menu, each opening first checked for the speech-data check intent. Done
 * validates the names, then writes the record under year0 plus first, last and id, adds the
 * student to the master list and class lists, and creates the per-student attendance and
 * assignment rows. A rename moves each such key, including keys of other classes, and the photo
 * file. Photos are real JPEGs under Photos/ in external files, named First_Last_Id.jpg, and
 * contact import reads the Contacts provider declared here.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The student editor, opened as Manage Students opens it: a new student (add button) or a class
 * student (Edit in the student's menu).
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsEditTest {

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so saves and photo work finish before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @Test
    public void newStudentIsSavedToTheYearTheClassAndEachRecord() throws Exception {
        ManageStudentList list = StudentsManageTest.open();
        // One advisor is set, so the advisor popup has one item.
        Ui.prefs().edit().putString("advisors", " ,Mr Lee,,,, ").commit();
        // A TempPhoto.jpg left from earlier must be deleted when a new student is opened.
        File temp = photo(list, "TempPhoto.jpg");         // left by an earlier editor
        EditStudent edit = newStudent(list);
        assertFalse("a stale photo is not carried into the new student", temp.exists());
        assertEquals(edit.getString(R.string.NewStudent), edit.getSupportActionBar().getTitle());
        // A new temp photo stands for a camera shot; on save it must become
        // Photos/Ava_Chen_1003.jpg.
        photo(edit, "TempPhoto.jpg");

        // The trailing space must be trimmed from the stored name.
        edit.firstNameField.setText("Ava ");
        edit.lastNameField.setText("Chen");
        edit.idField.setText("1003");
        // The comma is removed from the phone, giving "5550103".
        edit.phoneField.setText("555,0103");
        edit.emailField.setText("ava@school.example");
        // An address comma is stored as "!*", unlike the "*!" used on the settings screens.
        edit.addressField.setText("1 Main St, Town");
        Ui.tap((View) edit.genderView.getParent());
        // Popup item 1 is stored as "F".
        Ui.popupItem(1);                                  // Female
        Ui.tap(edit.advisorView);
        Ui.popupItem(0);                                  // Mr Lee
        edit.custom1Field.setText("Blue team");
        Ui.tap(edit.showParentButton);
        edit.p1NameField.setText("Mei Chen");
        edit.p1EmailField.setText("mei@home.example");
        Ui.tap((View) edit.p1MessageView.getParent());
        // Popup item 2 of the parent message method is stored as "SMS".
        Ui.popupItem(2);                                  // SMS
        assertEquals(edit.getString(R.string.SMS), edit.p1MessageView.getText().toString());
        Ui.menu(edit, R.id.Done);

        // Record layout from this row: 7 phone, 8 e-mail, 9 address, 10 advisor, 15 parent name,
        // 18 parent e-mail, 20 message method, 27 the first custom field, with the last field
        // before the closing space holding the birthday.
        assertEquals(" ,Ava,Chen,1003,,0,F,5550103,ava@school.example,1 Main St!* Town,Mr Lee,,,,,Mei Chen,,,"
                + "mei@home.example,0,SMS,,,,,0,Email,Blue team,,, ", Ui.prefs().getString("year0AvaChen1003", null));
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Ava,Chen,1003, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Emma,Brown,1001,active,Liam,Garcia,1002,active,Ava,Chen,1003,active, ",
                Ui.prefs().getString("classStudentNames0", null));
        // The new student gets "E" and EXEMPT for the class's two columns, with matching empty
        // comment rows.
        assertEquals(" ,E,E, ", Ui.prefs().getString("attendance0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("attendanceCom0AvaChen1003", null));
        assertEquals(" ,EXEMPT,EXEMPT, ", Ui.prefs().getString("as0AvaChen1003", null));
        assertEquals(" ,,, ", Ui.prefs().getString("assignmentCom0AvaChen1003", null));
        assertFalse(temp.exists());
        assertTrue(new File(edit.getExternalFilesDir(null), "Photos/Ava_Chen_1003.jpg").exists());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aStudentWithoutANameOrAlreadyListedIsNotSaved() {
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = newStudent(list);
        // Done with no names shows a warning instead of saving.
        Ui.menu(edit, R.id.Done);
        assertEquals(edit.getString(R.string.NoNameWarningMessage), Ui.message());
        // The negative button keeps the editor open.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);        // keep editing
        assertFalse(edit.isFinishing());

        // commas and spaces do not hide a duplicate
        edit.firstNameField.setText(" Emma,");
        edit.lastNameField.setText("Brown");
        edit.idField.setText("1001 ");
        Ui.menu(edit, R.id.Done);
        assertEquals(edit.getString(R.string.StudentExistsMessage), Ui.message());
        assertFalse(edit.isFinishing());
        assertEquals(StudentsManageTest.DEMO_LIST, Ui.prefs().getString("allStudentsList0", null));

        // the same name with another id is another student
        edit.idField.setText("2001");
        Ui.menu(edit, R.id.Done);
        assertTrue(edit.isFinishing());
        assertEquals(" ,Emma,Brown,1001,Liam,Garcia,1002,Emma,Brown,2001, ", Ui.prefs().getString("allStudentsList0", null));

        // leaving asks first and saves nothing
        EditStudent other = newStudent(list);
        other.firstNameField.setText("Zoe");
        // Back with unsaved input asks first; the positive button discards and finishes without
        // writing.
        other.onBackPressed();
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // Discard
        assertTrue(other.isFinishing());
        assertFalse(Ui.prefs().getString("allStudentsList0", "").contains("Zoe"));
    }

    @Test
    public void renamingAStudentMovesTheirRecordsPhotoAndClassEntries() throws Exception {
        ManageStudentList list = StudentsManageTest.open();
        String attendance = Ui.prefs().getString("attendance0EmmaBrown1001", null);
        // Seeds the first student into a second class (203), an assignment score, a note already
        // in "*!" form and a group, so the rename can be checked on every kind of key.
        Ui.prefs().edit().putString("classStudentNames203", " ,Liam,Garcia,1002,active,Emma,Brown,1001,active, ")
                .putString("as203EmmaBrown1001", " ,9, ").putString("sNotes0EmmaBrown1001", " ,P*!Kind, ")
                .putString("groupStudents0", " ,Emma,Brown,1001,Liam,Garcia,1002, ").commit();
        EditStudent edit = classStudent(list, 0);
        assertEquals(edit.getString(R.string.EditStudentTitle), edit.getSupportActionBar().getTitle());
        assertEquals("emma.brown@example.com", edit.emailField.getText().toString());
        assertEquals("12 Oak Street", edit.addressField.getText().toString());
        File old = photo(edit, "Emma_Brown_1001.jpg");

        edit.firstNameField.setText("Emily");
        Ui.menu(edit, R.id.Done);

        // The old record key is removed and the new key keeps the other fields.
        assertNull(Ui.prefs().getString("year0EmmaBrown1001", null));
        assertTrue(Ui.prefs().getString("year0EmilyBrown1001", "").startsWith(" ,Emily,Brown,1001,,0,F,555-0101,emma.brown@example.com,"));
        assertEquals(" ,Emily,Brown,1001,Liam,Garcia,1002, ", Ui.prefs().getString("allStudentsList0", null));
        assertEquals(" ,Emily,Brown,1001,active,Liam,Garcia,1002,active, ", Ui.prefs().getString("classStudentNames0", null));
        // In the other class, the row is renamed in place, keeping its position.
        assertEquals(" ,Liam,Garcia,1002,active,Emily,Brown,1001,active, ", Ui.prefs().getString("classStudentNames203", null));
        assertEquals(attendance, Ui.prefs().getString("attendance0EmilyBrown1001", null));
        assertNull(Ui.prefs().getString("attendance0EmmaBrown1001", null));
        assertEquals(" ,9, ", Ui.prefs().getString("as203EmilyBrown1001", null));
        assertEquals(" ,P*!Kind, ", Ui.prefs().getString("sNotes0EmilyBrown1001", null));
        assertEquals(" ,Emily,Brown,1001,Liam,Garcia,1002, ", Ui.prefs().getString("groupStudents0", null));
        assertFalse(old.exists());
        assertTrue(new File(edit.getExternalFilesDir(null), "Photos/Emily_Brown_1001.jpg").exists());
        // The result returns the new key so the list can select the renamed student.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("EmilyBrown1001", shadowOf(edit).getResultIntent().getStringExtra("studentString"));
    }

    @Test
    public void birthdayIsPickedShownAndCanBeCleared() {
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = classStudent(list, 0);
        // The seeded birthday is shown in day-month-year form.
        assertEquals("14 Mar 2012", edit.birthDateView.getText().toString());

        Ui.tap(edit.birthDateView);
        DatePickerDialog picker = (DatePickerDialog) Ui.dialog();
        assertEquals(2012, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so 4 is May, giving "2 May 2013".
        picker.updateDate(2013, 4, 2);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 May 2013", edit.birthDateView.getText().toString());
        Ui.menu(edit, R.id.Done);
        // The birthday is stored as yyyy-MM-dd in the record's last field.
        assertTrue(Ui.prefs().getString("year0EmmaBrown1001", "").endsWith(",2013-05-02, "));

        EditStudent again = classStudent(list, 0);
        // A long tap offers Reset on the neutral button, which clears the birthday and shows
        // Select.
        Ui.longTap(again.birthDateView);
        Ui.press(DialogInterface.BUTTON_NEUTRAL);         // Reset
        assertEquals(again.getString(R.string.Select), again.birthDateView.getText().toString());
        Ui.menu(again, R.id.Done);
        assertTrue(Ui.prefs().getString("year0EmmaBrown1001", "").endsWith(",, "));
    }

    @Test
    public void customFieldTitlesAreRenamedForTheYear() {
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = classStudent(list, 1);
        // Custom field labels are shown with a leading space.
        assertEquals(" Custom 1", edit.customValueViews[0].getText().toString());

        Ui.tap(edit.customValueViews[0]);
        Ui.type("House, colour");
        Ui.press(DialogInterface.BUTTON_POSITIVE);

        // The comma in the title becomes a space, giving two spaces; titles are saved for year 0
        // at once, without Done.
        assertEquals(" ,House  colour,Custom 2, ", Ui.prefs().getString("customTitles0", null));
        assertEquals("House  colour", edit.customValueViews[0].getText().toString());
    }

    @Test
    public void photoMenuTakesPicksCropsAndDeletesTheStudentsPhoto() throws Exception {
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = classStudent(list, 0);
        // The device is made to report a camera so the camera choice can start its intent.
        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        File photo = new File(edit.getExternalFilesDir(null), "Photos/Emma_Brown_1001.jpg");

        Ui.tap(edit.photoView);
        Ui.popupItem(0);                                  // Camera
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write Photos/TempPhoto.jpg; writing that file stands for the
        // camera's output.
        assertTrue(out.toString(), out.toString().endsWith("Photos/TempPhoto.jpg"));
        photo(edit, "TempPhoto.jpg");                     // what the camera app writes
        // A camera result with no data is enough; the temp file is then moved to the student's
        // photo name.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(photo.length() > 0);

        // The photo is deleted so the gallery result must write it again.
        photo.delete();
        Ui.tap(edit.photoView);
        Ui.popupItem(1);                                  // Gallery
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picked = photo(edit, "picked.jpg");
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(photo.length() > 0);

        Ui.tap(edit.photoView);
        Ui.popupItem(2);                                  // Crop
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Crop is sent to the camera app's crop action with the student's photo as its data.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().toString(), crop.getData().toString().endsWith("Emma_Brown_1001.jpg"));

        Ui.tap(edit.photoView);
        Ui.popupItem(3);                                  // Delete
        assertFalse(photo.exists());

        // a backslash in a name becomes a dash in the file name, as when the photo was saved
        Ui.prefs().edit().putString("classStudentNames0", " ,Jo\\Ann,Lee,7,active, ")
                .putString("year0Jo\\AnnLee7", " ,Jo\\Ann,Lee,7,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email, ").commit();
        edit = classStudent(StudentsManageTest.open(), 0);
        photo = photo(edit, "Jo-Ann_Lee_7.jpg");
        Ui.tap(edit.photoView);
        Ui.popupItem(3);                                  // Delete
        assertFalse(photo.exists());
    }

    @Test
    public void contactImportAsksForAccessThenFillsTheNameNumberAndMail() {
        // Registers the Contacts provider below under the contacts authority.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ManageStudentList list = StudentsManageTest.open();
        EditStudent edit = newStudent(list);

        // The second child of the first name row is the contact import button, which explains the
        // access first.
        Ui.tap(((ViewGroup) edit.firstNameField.getParent()).getChildAt(1));
        Ui.press(DialogInterface.BUTTON_POSITIVE);        // Open contacts
        assertEquals(101, shadowOf(edit).getLastRequestedPermission().requestCode);
        // Permission is granted by calling the callback with request code 101, and the pick intent
        // then starts.
        edit.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Returns contact 7, whose display name is split into first and last names.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Of the two numbers and two e-mails, the second of each is the one filled in.
        assertEquals("Ana", edit.firstNameField.getText().toString());
        assertEquals("Souza", edit.lastNameField.getText().toString());
        assertEquals("555-0199", edit.phoneField.getText().toString());
        assertEquals("ana@home.example", edit.emailField.getText().toString());
    }

    /** The device's contacts: one person with two numbers and two addresses (the last ones are taken). */
    public static class Contacts extends ContentProvider {
        /**
         * Contact lookups return the one person; any other query is taken as a phone or e-mail
         * lookup, chosen by "phones" in the path, and returns two rows in a NUMBER column for
         * both.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", "Ana Souza", "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            boolean phones = uri.getPath().contains("phones");
            // The selection argument must be the picked contact's id.
            assertEquals("7", args[0]);
            c.addRow(new Object[]{phones ? "555-0100" : "old@home.example"});
            c.addRow(new Object[]{phones ? "555-0199" : "ana@home.example"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // ---------------------------------------------------------------- helpers

    /** The add button's second tap, as Manage Students starts the editor. */
    static EditStudent newStudent(ManageStudentList list) {
        // The first tap shows the add options (the Classroom test taps an import row after it);
        // the second starts the editor.
        Ui.tap(list.addButton);
        Ui.tap(list.addButton);
        return opened(Ui.open(EditStudent.class, Ui.nextStarted(list)));
    }

    /** Edit in a class student's menu. */
    static EditStudent classStudent(ManageStudentList list, int row) {
        // Each class row's menu icon opens a popup whose item 0 is Edit.
        Ui.tap(list.classMenuIcons[row]);
        Ui.popupItem(0);
        return opened(Ui.open(EditStudent.class, Ui.nextStarted(list)));
    }

    /** The editor first asks the speech engine to check its voice data. */
    private static EditStudent opened(EditStudent edit) {
        // The check-data intent is taken off the started queue, so later checks of started intents
        // see the editor's own intents.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, Ui.nextStarted(edit).getAction());
        return edit;
    }

    /** A small real JPEG under Photos/. */
    static File photo(Activity a, String name) throws Exception {
        File file = new File(a.getExternalFilesDir(null), "Photos/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid colour gives the JPEG real content, so the file size checks mean something.
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(Files.size(file.toPath()) > 0);
        return file;
    }
}
