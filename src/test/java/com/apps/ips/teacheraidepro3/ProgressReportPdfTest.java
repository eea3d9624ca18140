/*
 * Robolectric tests drive the progress report's PDF and Email menus, then check the PDF files
 * written under PDF/ProgressReports, the send intents the screen starts and, for the Gmail path,
 * the messages a local cloud stub stores. Each test opens a report seeded by ProgressReportTest
 * (Ann Lee and Bob Ray in Algebra), picks menu and dialog items through the Ui helpers, lets
 * background work settle, and then reads the output. The setup and teardown methods bracket every
 * test: one prepares the folder the PDFs go to, the other clears the cloud.rootUrl property and
 * stops the stub server if a test started one. The helpers sentMail and addresses turn the stub's
 * stored Gmail messages back into MimeMessages for assertions.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import stubs.cloud.CloudServer;

/**
 * The progress report's PDF menu (this student, all students, all classes to view or to email) and
 * its email menu (one recipient, or every student's report through Gmail).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportPdfTest {

    /**
     * A fresh root for each test gives the cloud stub an empty store, so sentMail sees only what
     * the current test sent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Only the Gmail test creates the stub server, so it stays null elsewhere and stopCloud checks
     * for that.
     */
    private CloudServer cloud;

    @Before
    public void filesFolders() throws Exception {
        Ui.forgetFileProviderRoots();
        // the main screen makes the PDF folders at its start (TeacherAidePro.createAppDirectories)
        new File(Ui.app().getExternalFilesDir(null), "PDF/ProgressReports").mkdirs();
    }

    @After
    public void stopCloud() {
        // System properties are JVM-wide, so clearing the stub's URL keeps it from reaching later
        // tests run in the same process.
        System.clearProperty("cloud.rootUrl");
        if (cloud != null) cloud.stop();
    }

    /**
     * Seeds the Algebra class and opens Ann Lee's report in Attendance mode.
     */
    static ProgressReport open() {
        return ProgressReportTest.open();
    }

    @Test
    public void pdfOfThisStudentIsWrittenAndShown() throws Exception {
        ProgressReport r = open();
        Ui.menu(r, R.id.PDF);
        // Item 0 of the PDF menu is the report of the student on screen.
        Ui.pickItem(0);
        // The PDF is written by background work, so the test settles it before looking for the
        // file.
        Ui.settle();
        File pdf = new File(r.getExternalFilesDir(null), "PDF/ProgressReports/Ann_Lee_42_Algebra_Progress_Report.pdf");
        assertTrue(pdf.exists());
        String text = Ui.pdfText(pdf);
        // With the range at All, Ann scores 8 of 10, Missing of 20 and 40 of 50; Missing counts as
        // zero, so (8 + 0 + 40) / (10 + 20 + 50) = 48 / 80 = 60%.
        assertTrue(text, text.contains("Ann Lee") && text.contains("Algebra") && text.contains("Grade: 60%"));
        // The stored title "Essay*! part 2" and note "Helped*! kindly" are shown with "*!" turned
        // back into a comma; "Neat" is Ann's comment on the first assignment.
        assertTrue(text, text.contains("Essay, part 2") && text.contains("Neat") && text.contains("Helped, kindly"));
        Ui.assertViewsPdf(Ui.nextStarted(r), pdf);
    }

    @Test
    public void pdfKeepsToTheRangeTheChosenSectionsAndTheHeader() throws Exception {
        // The class is seeded first and open(false) is used below, so the settings written here
        // are not overwritten by a second seed.
        ProgressReportTest.seed();
        Ui.prefs().edit()
                .putString("dateRangeString", "Custom").putLong("reportStartDate", ProgressReportTest.FEB)
                .putLong("reportEndDate", ProgressReportTest.MAR)
                .putBoolean("reportIncludeAttendanceLegend", false)
                .putBoolean("reportIncludeCharts", false)
                .putBoolean("reportIncludeStudentNotes", false)
                .putString("pdfHeaderText", "Springfield High*! West#!Room 12")
                .commit();
        ProgressReport r = ProgressReportTest.open(false);
        Ui.menu(r, R.id.PDF);
        Ui.pickItem(0);
        Ui.settle();
        String text = Ui.pdfText(new File(r.getExternalFilesDir(null), "PDF/ProgressReports/Ann_Lee_42_Algebra_Progress_Report.pdf"));
        // In the header setting "*!" becomes a comma and "#!" a line break, so "Springfield High*!
        // West#!Room 12" prints as two lines before the report title.
        assertTrue(text, text.startsWith("Springfield High, West\nRoom 12\nProgress report\nAnn Lee\nAlgebra\n"));
        // Only the FEB and MAR items fall in the range: Essay Missing of 20 and Test 40 of 50 give
        // 40 / 70 = 57.14%, shown as 57.1%, and the marks counted are FEB's P and MAR's TU.
        assertTrue(text, text.contains("Grade: 57.1%") && text.contains("Present 1") && text.contains("Unexcused tardy 1"));
        // Quiz 1 and the unexcused absence are dated JAN and fall outside the range; "= Present"
        // would come from the attendance legend, which is turned off.
        assertFalse(text, text.contains("Unexcused absence") || text.contains("Quiz 1") || text.contains("= Present"));
        assertTrue(text, text.contains("Essay, part 2") && text.contains("Test"));
        // "Late" is a student note dated MAR, so it is missing only because the notes section is
        // off, not because of the range.
        assertFalse(text, text.contains("Charts") || text.contains("Student notes") || text.contains("Late"));
    }

    @Test
    public void pdfOfAllStudentsIsMergedAndShown() throws Exception {
        ProgressReport r = open();
        Ui.menu(r, R.id.PDF);
        // Item 1 builds one report per student of the class and merges them into one file.
        Ui.pickItem(1);
        Ui.settle();
        File pdf = new File(r.getExternalFilesDir(null), "PDF/ProgressReports/Algebra_All_Students_Progress_Reports.pdf");
        assertTrue(pdf.exists());
        // One page per student: Ann and Bob.
        assertEquals(2, Ui.pdfPages(pdf));
        String text = Ui.pdfText(pdf);
        // Students appear in roster order, and Bob's 10 + 20 + 50 of 80 gives 100%.
        assertTrue(text, text.indexOf("Ann Lee") < text.indexOf("Bob Ray") && text.contains("Grade: 100%"));
        Ui.assertViewsPdf(Ui.nextStarted(r), pdf);
    }

    @Test
    public void pdfOfAllClassesIsShownOrEmailedToTheTickedContacts() throws Exception {
        // The extra keys add Ann to a second class whose only day is FEB, marked AE (excused
        // absence), so the all-classes file has a page per class.
        ProgressReportTest.seed();
        Ui.prefs().edit()
                .putString("cn0", " ,Algebra,Biology,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames2", " ,Ann,Lee,42,active, ")
                .putString("date2", " ," + ProgressReportTest.FEB + ", ")
                .putString("attendance2AnnLee42", " ,AE, ")
                .commit();
        ProgressReport r = Ui.open(ProgressReport.class, ProgressReportTest.starter(0, "AnnLee42", "Attendance"));
        Ui.menu(r, R.id.PDF);
        // Item 2 writes the all-classes report for this student and views it; item 3 below emails
        // that same file.
        Ui.pickItem(2);
        Ui.settle();
        File pdf = new File(r.getExternalFilesDir(null), "PDF/ProgressReports/Ann_Lee_42_All_Classes_Progress_Report.pdf");
        assertEquals(2, Ui.pdfPages(pdf));
        String text = Ui.pdfText(pdf);
        assertTrue(text, text.contains("Algebra") && text.contains("Period 3") && text.contains("Excused absence"));
        Ui.assertViewsPdf(Ui.nextStarted(r), pdf);

        Ui.menu(r, R.id.PDF);
        Ui.pickItem(3);
        Ui.settle();
        // the contacts offered: the student, both parents, the advisor
        Ui.pickItem(1);
        // Ticking the first parent (item 1) and the advisor (item 3) decides the addresses checked
        // on the send intent.
        Ui.pickItem(3);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent send = Ui.nextStarted(r);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The ticked addresses arrive as one string, each followed by a comma, not as separate
        // array entries.
        assertArrayEquals(new String[]{"p1@home.net,alex@school.org,"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject names the class the screen was opened for, even though the attachment covers
        // all classes.
        assertEquals("Algebra Progress report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Ann_Lee_42_All_Classes_Progress_Report.pdf"));
    }

    @Test
    public void reportToOneRecipientIsAttachedToAnEmail() {
        ProgressReport r = open();
        Ui.menu(r, R.id.Email);
        Ui.pickItem(1); // Parent 1
        Ui.settle();
        Intent send = Ui.nextStarted(r);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The intent carries the single-student PDF as its stream, hence the PDF MIME type.
        assertEquals("application/pdf", send.getType());
        assertArrayEquals(new String[]{"p1@home.net,"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Attached is the progress report for Ann Lee"));
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Ann_Lee_42_Algebra_Progress_Report.pdf"));

        Ui.menu(r, R.id.Email);
        Ui.pickItem(3); // Advisor
        Ui.settle();
        // The advisor's address is not in the student record; it comes from the "advisors" list
        // entry whose name matches the record's advisor field.
        assertArrayEquals(new String[]{"alex@school.org,"}, Ui.nextStarted(r).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emailingEveryReportWithoutAnAccountLeadsToTheEmailOptions() {
        ProgressReport r = open();
        Ui.menu(r, R.id.Email);
        Ui.press(DialogInterface.BUTTON_NEUTRAL); // Students
        assertTrue(Ui.texts(Ui.dialog().getWindow().getDecorView()).contains("Email settings"));
        Ui.press(DialogInterface.BUTTON_POSITIVE); // Email options
        Intent options = Ui.nextStarted(r);
        // The positive button of that dialog starts SettingsBulkEmailOptions, which is then opened
        // to check it reports no account.
        assertEquals(SettingsBulkEmailOptions.class.getName(), options.getComponent().getClassName());
        SettingsBulkEmailOptions screen = Ui.open(SettingsBulkEmailOptions.class, options);
        assertTrue(Ui.texts(Ui.root(screen)).contains("No account selected"));
    }

    @Test
    public void everyStudentsReportIsSentThroughGmail() throws Exception {
        cloud = new CloudServer(folder.getRoot(), 0);
        cloud.start();
        // The stub's root URL goes into the cloud.rootUrl property; stopCloud clears it again
        // after the test.
        System.setProperty("cloud.rootUrl", cloud.getRootUrl());
        // Robolectric then runs each AsyncTask's background work directly on the calling thread,
        // so the send completes inside the looper idling below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProgressReport r = open();
        // The account name is set after the screen opens; the send path below uses it as the
        // sender.
        Ui.prefs().edit().putString("GmailAccountName", "teacher@school.org").commit();

        Ui.menu(r, R.id.Email);
        Ui.press(DialogInterface.BUTTON_NEUTRAL); // Students
        Ui.pickItem(2); // leave the notes out
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Polls in 100 ms steps of main-looper time, at most 40 times (4 seconds), until the
        // summary view reads "Sent".
        for (int i = 0; i < 40 && !"Sent".contentEquals(r.summaryView.getText()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("Sent", r.summaryView.getText().toString());

        List<MimeMessage> sent = sentMail(new File(folder.getRoot(), "gmail"));
        assertEquals(2, sent.size());
        // The order of the stored files is not fixed, so Ann's message is told apart by its three
        // recipients (student and both parents) against Bob's one, whose parent emails are empty.
        MimeMessage ann = sent.get(0).getAllRecipients().length == 3 ? sent.get(0) : sent.get(1);
        MimeMessage bob = ann == sent.get(0) ? sent.get(1) : sent.get(0);
        assertEquals("ann@school.org, p1@home.net, p2@home.net", String.join(", ", addresses(ann)));
        assertEquals("bob@school.org", String.join(", ", addresses(bob)));
        assertEquals("Algebra Progress report", ann.getSubject());
        assertEquals("teacher@school.org", ann.getFrom()[0].toString());
        Multipart parts = (Multipart) ann.getContent();
        // Body part 1 of the multipart message is the attached PDF, named like the single-student
        // file.
        assertEquals("Ann_Lee_42_Algebra_Progress_Report.pdf", parts.getBodyPart(1).getFileName());
        File annPdf = new File(r.getExternalFilesDir(null), "PDF/ProgressReports/Ann_Lee_42_Algebra_Progress_Report.pdf");
        String text = Ui.pdfText(annPdf);
        // "Quiz 1" shows the range is still All, and the missing "Helped" note shows the unticked
        // notes section was left out.
        assertTrue(text, text.contains("Quiz 1") && !text.contains("Helped"));
    }

    // --- helpers ---

    static List<MimeMessage> sentMail(File gmail) throws Exception {
        List<MimeMessage> out = new ArrayList<>();
        File[] users = gmail.listFiles();
        // listFiles returns null when the gmail folder does not exist, which means no message was
        // ever sent.
        assertNotNull("nothing sent", users);
        for (File user : users) {
            for (File m : new File(user, "messages").listFiles()) {
                String raw = JsonParser.parseString(new String(Files.readAllBytes(m.toPath()), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("raw").getAsString();
                out.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(Base64.getUrlDecoder().decode(raw))));
            }
        }
        return out;
    }

    static List<String> addresses(MimeMessage m) throws Exception {
        List<String> out = new ArrayList<>();
        // Only the TO recipients are collected; the assertions compare them in header order.
        for (javax.mail.Address a : m.getRecipients(Message.RecipientType.TO)) out.add(a.toString());
        return out;
    }
}
