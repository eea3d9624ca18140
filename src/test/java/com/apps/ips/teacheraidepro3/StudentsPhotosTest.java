/*
 * Robolectric tests that drive the class photo gallery and the name quiz through the app's own
 * screens, reaching the gallery each time through open(). setUp runs AsyncTask work inline and
 * calls Ui.forgetFileProviderRoots before each test. tearDown undoes what a test may have changed
 * globally: the test entitlement, the cloud root URL property and a running local cloud server.
 * Tests rewrite stored preferences between opens, so a screen must be reopened or switched to pick
 * up the change. Photos are put in place with StudentsEditTest.photo, under the activity's
 * external files dir.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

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
import java.util.HashSet;
import java.util.Set;

import stubs.cloud.CloudServer;

/** The class photo gallery (the main screen's gallery button) and its name quiz, on the demo class. */
@RunWith(RobolectricTestRunner.class)
public class StudentsPhotosTest {

    /**
     * Each test gets a fresh directory, and the Dropbox test roots its local cloud server here, so
     * uploads land under the folder's "cloud/dropbox/files".
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the Dropbox test sets this; elsewhere it stays null, which tearDown checks before
     * stopping it.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // AsyncTask bodies run on the test thread, so a save or upload has finished by the time
        // receiveResult or a tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Ui.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        // nameQuizIsFreeForTheFirstClassOnly grants "Premium"; resetting it keeps later tests from
        // running with a subscription.
        Purchases.setTestActiveEntitlement(null);
        // Cleared so later tests no longer point the app at this test's stopped server.
        System.clearProperty("cloud.rootUrl");
        if (cloud != null) cloud.stop();
    }

    @Test
    public void galleryShowsTheClassAndSwitchesToAnother() {
        StudentPhotos photos = open();
        assertEquals("Period 1", photos.classTitleView.getText().toString());
        assertEquals(2, photos.studentCount);
        assertEquals("Emma Brown", photos.nameLabels[0].getText().toString());
        assertEquals("Liam Garcia", photos.nameLabels[1].getText().toString());
        // Both cells share one parent container.
        assertEquals(photos.cellLayouts[1].getParent(), photos.cellLayouts[0].getParent());
        // ids are shown once a student of the class has one
        assertEquals("1001", photos.noteLabels[0].getText().toString());

        // Adds a second class, Art, to "cn0" and gives class 1 one active student whose id field
        // is empty.
        Ui.prefs().edit().putString("cn0", " ,Algebra,Art,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames1", " ,Ava,Chen,,active, ").commit();
        // The title opens a popup of classes; item 1 switches to the second class.
        Ui.tap(photos.classTitleView);
        Ui.popupItem(1);
        assertEquals(1, photos.studentCount);
        assertEquals("Ava Chen", photos.nameLabels[0].getText().toString());
        // Ava Chen has no id, so her note label is hidden.
        assertEquals(View.GONE, photos.noteLabels[0].getVisibility());
    }

    @Test
    public void photoMenuTakesPicksAndDeletesAPhotoAndSendsItToDropbox() throws Exception {
        // The server stores files under the temp folder, and its root URL reaches the app through
        // the "cloud.rootUrl" property.
        cloud = new CloudServer(folder.newFolder("cloud"), 0);
        cloud.start();
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        Ui.startMain();
        // With a token stored, saved photos are also sent to the local cloud server.
        Ui.prefs().edit().putString("dropboxToken", "local-token").commit();
        StudentPhotos photos = open();
        // The shadow package manager reports a camera, for the menu's Camera path.
        shadowOf(photos.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Photo files are named first_last_id.jpg, here Liam, Garcia, 1002.
        File liam = new File(photos.getExternalFilesDir(null), "Photos/Liam_Garcia_1002.jpg");
        File uploaded = new File(folder.getRoot(), "cloud/dropbox/files/Photos/Liam_Garcia_1002.jpg");

        Ui.tap(photos.cellLayouts[1]);
        Ui.popupItem(1);                                  // Gallery
        Intent gallery = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = StudentsEditTest.photo(photos, "picked.jpg");
        // Returning the picked file's URI as the gallery result makes the app write it into Liam's
        // file and upload it.
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(liam.length() > 0);
        assertTrue(uploaded.exists());

        // Deleted first, so the length check below proves that the camera result wrote the file
        // again.
        liam.delete();
        Ui.tap(photos.cellLayouts[1]);
        Ui.popupItem(0);                                  // Camera
        Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result intent is null; the app takes the picture from TempPhoto.jpg, which is
        // written here beforehand.
        StudentsEditTest.photo(photos, "TempPhoto.jpg");
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(liam.length() > 0);

        // Deleting the uploaded copy lets the later exists check prove that the crop result
        // triggered a fresh upload.
        uploaded.delete();
        Ui.tap(photos.cellLayouts[1]);
        Ui.popupItem(2);                                  // Crop
        Intent crop = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().toString(), crop.getData().toString().endsWith("Liam_Garcia_1002.jpg"));
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(uploaded.exists());                    // the cropped photo is sent again

        Ui.tap(photos.cellLayouts[1]);
        Ui.popupItem(3);                                  // Delete
        assertFalse(liam.exists());

        // a backslash in a name becomes a dash in the file name, as when the photo was saved
        Ui.prefs().edit().putString("classStudentNames0", " ,Jo\\Ann,Lee,7,active, ").commit();
        // Reopened so the gallery reads the changed name list.
        photos = open();
        // Jo\Ann is stored as Jo-Ann in the file name, and Delete must build the same name to find
        // the file.
        File photo = StudentsEditTest.photo(photos, "Jo-Ann_Lee_7.jpg");
        Ui.tap(photos.cellLayouts[0]);
        Ui.popupItem(3);                                  // Delete
        assertFalse(photo.exists());
    }

    @Test
    public void pdfOfTheClassPhotosIsWrittenAndOpened() throws Exception {
        StudentPhotos photos = open();
        StudentsEditTest.photo(photos, "Emma_Brown_1001.jpg");

        Ui.menu(photos, R.id.PDF);
        // Waits for pending work, so the PDF is written before it is checked.
        Ui.idle();

        // The file name is StudentPhotos_ followed by the class title.
        File pdf = new File(photos.getExternalFilesDir(null), "PDF/StudentPhotos_Period 1.pdf");
        Ui.assertViewsPdf(Ui.nextStarted(photos), pdf);
        String text = ReportsPdfTextTest.text(pdf);
        assertTrue(text, text.contains("Period 1 Student photos"));
        // Each name is printed as first and last on separate lines.
        assertTrue(text, text.contains("Emma\nBrown"));
        assertTrue(text, text.contains("Liam\nGarcia"));
    }

    @Test
    public void nameQuizIsFreeForTheFirstClassOnly() throws Exception {
        StudentPhotos photos = open();
        Ui.menu(photos, R.id.Quiz);
        Intent quiz = Ui.nextStarted(photos);
        assertEquals(NameQuiz.class.getName(), quiz.getComponent().getClassName());
        // The free quiz opens on class index 0.
        assertEquals(0, quiz.getIntExtra("currentPeriod", -1));

        Ui.tap(photos.classTitleView);
        Ui.popupItem(1);
        Ui.menu(photos, R.id.Quiz);
        // Without a subscription, asking for the quiz on class 1 shows this alert instead.
        assertEquals(photos.getString(R.string.QuizNoSubscriptionAlert), Ui.message());
        // The main screen may have started a speech check with no component; any intent with a
        // component would be a quiz start.
        Intent none = Ui.nextStarted(photos);             // at most the main screen's speech check
        assertTrue(String.valueOf(none), none == null || none.getComponent() == null);

        // With Premium active, class 1 is allowed as well.
        Purchases.setTestActiveEntitlement("Premium");
        StudentPhotos paid = open();
        Ui.tap(paid.classTitleView);
        Ui.popupItem(1);
        Ui.menu(paid, R.id.Quiz);
        NameQuiz paidQuiz = Ui.open(NameQuiz.class, Ui.nextStarted(paid));
        assertEquals(1, paidQuiz.currentPeriod);
        assertTrue(paidQuiz.classButton.isEnabled());     // and the quiz may switch class
        // The photo is added after the quiz opened; choosing class 0 again reloads the class, so
        // the reveal finds Emma.
        StudentsEditTest.photo(paidQuiz, "Emma_Brown_1001.jpg");
        Ui.tap(paidQuiz.classButton);
        Ui.popupItem(0);
        assertEquals("Period 1", paidQuiz.classButton.getText().toString());
        Ui.tap(paidQuiz.revealButton);
        assertEquals("Emma Brown", paidQuiz.nameView.getText().toString());
    }

    @Test
    public void quizShowsEachPhotographedStudentOnceARound() throws Exception {
        StudentPhotos photos = open();
        Ui.menu(photos, R.id.Quiz);
        Intent start = Ui.nextStarted(photos);
        // No photos yet: the quiz shows the warning and hides the reveal button.
        NameQuiz empty = Ui.open(NameQuiz.class, start);
        assertEquals(empty.getString(R.string.NoPhotosWarning), empty.explanationView.getText().toString());
        assertEquals(View.GONE, empty.revealButton.getVisibility());

        StudentsEditTest.photo(photos, "Emma_Brown_1001.jpg");
        StudentsEditTest.photo(photos, "Liam_Garcia_1002.jpg");
        // Reopened with the same start intent now that both students have photos.
        NameQuiz quiz = Ui.open(NameQuiz.class, start);
        assertEquals(View.VISIBLE, quiz.revealButton.getVisibility());
        assertEquals("", quiz.nameView.getText().toString());
        Set<String> named = new HashSet<>();
        // Two reveals over two photos must name both students, so neither repeats within a round.
        for (int round = 0; round < 2; round++) {
            Ui.tap(quiz.revealButton);
            named.add(quiz.nameView.getText().toString());
            Ui.tap(quiz.nextButton);
            assertEquals("", quiz.nameView.getText().toString());
        }
        assertEquals(Set.of("Emma Brown", "Liam Garcia"), named);
        // a third photo starts a new round
        Ui.tap(quiz.revealButton);
        assertTrue(named.contains(quiz.nameView.getText().toString()));
        assertFalse(quiz.classButton.isEnabled());      // other classes need a subscription
    }

    /** The main screen's gallery button. */
    static StudentPhotos open() {
        // Tapping the centre panel of the main screen, which holds the demo class, starts the
        // gallery.
        TeacherAidePro main = Ui.startMain();
        Ui.tap(main.centerPanel);
        return Ui.open(StudentPhotos.class, Ui.nextStarted(main));
    }
}
