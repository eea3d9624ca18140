package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListGuardiansResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Screen for managing the student roster. Fields are shared between the UI thread and
 * StudentSyncTask, which fills the arrays from the background thread.
 */
public class ManageStudentList extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public int selectedIndex;
    public int classIndex;
    public int pendingIndex;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;
    public SharedPreferences.Editor prefsEditor;
    public int allStudentCount;
    public int studentCount;
    /**
     * Capacity of the all-students arrays. The arrays below are sized from this when the instance
     * is created, so changing it later does not resize them.
     */
    public int maxNames = 2000;
    /**
     * Per-class limit. The sync loops stop adding students once studentCount reaches this value.
     */
    public int maxStudents = 200;
    public String allStudentList;
    public int currentYear;
    public TextView classroomImportLabel;
    public boolean darkMode = false;
    public String assessmentData;
    public String attendanceData;
    public String assignmentCommentData;
    public String attendanceCommentData;
    public boolean classesChanged;
    public String [] studentFirstNames = new String[maxNames];
    public String [] studentLastNames= new String[maxNames];
    public String [] studentIds = new String[maxNames];
    public String studentNames;
    public String [] activeLastNames = new String[maxStudents];
    public String [] activeIds = new String[maxStudents];
    public TextView [] allStudentSubtitles = new TextView[maxNames];
    public TextView[] allStudentDetails = new TextView[maxNames];
    public TextView [] allStudentLabels = new TextView [maxNames];
    public EditText searchBox;
    /**
     * Course ids indexed by position. pendingIndex selects the course the sync task imports from.
     */
    public String [] courseIds = new String[100];
    public Classroom classroomService;
    public DbxClientV2 dropboxClient;
    public SharedPreferences preferences;

    // Imports the roster of the selected Google Classroom course (up to three pages) with guardians and photos
    public class StudentSyncTask extends AsyncTask {
        /**
         * Replaced in onPreExecute when darkMode is set, so the themed dialog is the one that is
         * shown and later dismissed.
         */
        public ProgressDialog dialog = new ProgressDialog(ManageStudentList.this);
        public boolean hasStudents = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                dialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        public Long doInBackground(Object... objects) {
            // The stored date and title lists are framed by a leading blank field and a trailing
            // blank field. The two subtracted entries are those frame fields, so the result counts
            // only real dates or assignments.
            int dateCount = TextBuilders.getSplitIndexed(TextBuilders.startBuilder("date"), classIndex, preferences, " , ", ",").length - 2;
            int assignmentCount = TextBuilders.getSplitIndexed(TextBuilders.startBuilder("title"), classIndex, preferences, " , ", ",").length - 2;
            // Blank attendance and grade rows for the students being added
            attendanceData = " ,";
            attendanceCommentData = " ,";
            for (int index = 0; index < dateCount; index++) {
                attendanceData = TextBuilders.appendPair(new StringBuilder(), attendanceData, "E,");
                attendanceCommentData = TextBuilders.appendPair(new StringBuilder(), attendanceCommentData, ",");
            }
            // Closes the row with the trailing blank field, matching the " ," opening. With two
            // dates the row is the opening field, "E," twice, then " ".
            attendanceData = TextBuilders.appendPair(new StringBuilder(), attendanceData, " ");
            attendanceCommentData = TextBuilders.appendPair(new StringBuilder(), attendanceCommentData, " ");
            assessmentData = " ,";
            assignmentCommentData = " ,";
            for (int index = 0; index < assignmentCount; index++) {
                assessmentData = TextBuilders.appendPair(new StringBuilder(), assessmentData, "EXEMPT,");
                assignmentCommentData = TextBuilders.appendPair(new StringBuilder(), assignmentCommentData, ",");
            }
            assessmentData = TextBuilders.appendPair(new StringBuilder(), assessmentData, " ");
            assignmentCommentData = TextBuilders.appendPair(new StringBuilder(), assignmentCommentData, " ");

            // The response is kept as well as the list because its next-page token drives the
            // second request. If the call fails, both stay null, and the later page checks skip.
            ListStudentsResponse listStudentsResponse0 = null;
            List<Student> firstStudentPage = null;
            try {
                listStudentsResponse0 = classroomService.courses().students().list(courseIds[pendingIndex]).execute();
                firstStudentPage = listStudentsResponse0.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // hasStudents is set as soon as any page returns a list, even if no one on it gets
            // added. onPostExecute uses it to decide between saving and showing the "no students"
            // alert.
            if (firstStudentPage != null) {
                hasStudents = true;
                Iterator<Student> firstStudentPageIterator = firstStudentPage.iterator();
                while (firstStudentPageIterator.hasNext()) {
                    Student student = firstStudentPageIterator.next();
                    // Students without a profile are skipped entirely, because the name, email and
                    // photo all come from the profile.
                    if (student.getProfile() != null) {
                        String firstName = "";
                        String lastName = "";
                        String emailAddress2 = "";
                        String activeClassroomStudentPhotoUrl = "";
                        String activeClassroomStudentGuardianFullName1 = "";
                        String activeClassroomStudentGuardianEmailAddress1 = "";
                        String activeClassroomStudentGuardianFullName2 = "";
                        String activeClassroomStudentGuardianEmailAddress2 = "";
                        ListGuardiansResponse studentGuardiansListGuardiansResponse = null;
                        List<Guardian> guardians = null;
                        if (TextBuilders.getStudentGivenName(student) != null) {
                            firstName = TextBuilders.getStudentGivenName(student);
                        }
                        if (TextBuilders.getStudentFamilyName(student) != null) {
                            lastName = TextBuilders.getStudentFamilyName(student);
                        }
                        if (student.getProfile().getEmailAddress() != null) {
                            emailAddress2 = student.getProfile().getEmailAddress();
                        }
                        if (student.getProfile().getPhotoUrl() != null) {
                            // Photo URLs containing ".jpg" are not downloaded. Other URLs are
                            // given an "https:" scheme, so they are expected to start with "//".
                            if (!student.getProfile().getPhotoUrl().contains(".jpg")) {
                                activeClassroomStudentPhotoUrl = TextBuilders.startBuilder("https:").append(student.getProfile().getPhotoUrl()).toString();
                            }
                        }
                        // Guardians are looked up by the student's email, so a student with no
                        // email gets no guardian data. A failed lookup only loses the guardian
                        // fields; the student is still added.
                        if (!emailAddress2.equals("")) {
                            try {
                                studentGuardiansListGuardiansResponse = classroomService.userProfiles().guardians().list(emailAddress2).execute();
                                guardians = studentGuardiansListGuardiansResponse.getGuardians();
                                if (guardians != null) {
                                    int guardianIndex = 0;
                                    Iterator it = guardians.iterator();
                                    while (it.hasNext()) {
                                        Guardian guardian = (Guardian) it.next();
                                        // Only the first two guardians are kept. Any further ones
                                        // are iterated over but ignored.
                                        if (guardianIndex == 0) {
                                            if (!(guardian == null || guardian.getGuardianProfile() == null || guardian.getGuardianProfile().getName() == null || guardian.getGuardianProfile().getName().getFullName() == null)) {
                                                activeClassroomStudentGuardianFullName1 = guardian.getGuardianProfile().getName().getFullName();
                                            }
                                            if (!(guardian == null || guardian.getInvitedEmailAddress() == null)) {
                                                activeClassroomStudentGuardianEmailAddress1 = guardian.getInvitedEmailAddress();
                                            }
                                        }
                                        if (guardianIndex == 1) {
                                            if (!(guardian == null || guardian.getGuardianProfile() == null || guardian.getGuardianProfile().getName() == null || guardian.getGuardianProfile().getName().getFullName() == null)) {
                                                activeClassroomStudentGuardianFullName2 = guardian.getGuardianProfile().getName().getFullName();
                                            }
                                            if (!(guardian == null || guardian.getInvitedEmailAddress() == null)) {
                                                activeClassroomStudentGuardianEmailAddress2 = guardian.getInvitedEmailAddress();
                                            }
                                        }
                                        guardianIndex++;
                                    }
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        // A student with both names empty is not added. The maxStudents cap is
                        // checked before every add, so a course larger than the cap is cut off
                        // silently.
                        if (!(firstName.equals("") && lastName.equals("")) && studentCount < maxStudents) {
                            addStudent(firstName, lastName, emailAddress2, activeClassroomStudentGuardianFullName1, activeClassroomStudentGuardianEmailAddress1, activeClassroomStudentGuardianFullName2, activeClassroomStudentGuardianEmailAddress2);
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append(getExternalFilesDir(null));
                            pathBuilder.append("/Photos/");
                            pathBuilder.append(firstName);
                            // The photo file name is first_last_email.jpg. Two students with the
                            // same names and email share one file.
                            TextBuilders.appendParts(pathBuilder, "_", lastName, "_", emailAddress2);
                            String savedImagePath = pathBuilder.append(".jpg").toString();
                            File savedImageFile = new File(savedImagePath);
                            // Downloads only when there is a URL, no file is already saved under
                            // that name, and the path resolves inside the Photos folder. An
                            // existing photo is therefore never overwritten by a later sync.
                            if (!(activeClassroomStudentPhotoUrl.equals("") || savedImageFile.exists()) && isInPhotosFolder(savedImageFile)) {
                                try {
                                    // The photo is copied byte by byte. Any failure is swallowed,
                                    // so a missing photo never stops the import.
                                    InputStream in = new BufferedInputStream(new URL(activeClassroomStudentPhotoUrl).openStream());
                                    OutputStream out = new BufferedOutputStream(new FileOutputStream(savedImagePath));
                                    while (true) {
                                        int read = in.read();
                                        if (read == -1) {
                                            break;
                                        }
                                        out.write(read);
                                    }
                                    in.close();
                                    out.close();
                                } catch (Exception e3) {
                                }
                            }
                        }
                    }
                }
            }

            // Fetches the second page only when the first response had a next-page token. At most
            // three pages are requested, so later pages are never read.
            if (listStudentsResponse0 != null && listStudentsResponse0.getNextPageToken() != null) {
                List<Student> secondStudentPage = null;
                ListStudentsResponse listStudentsResponse1 = null;
                try {
                    // The page token from the previous response must be passed so the API returns
                    // the following page rather than the first again.
                    listStudentsResponse1 = classroomService.courses().students().list(courseIds[pendingIndex]).setPageToken(listStudentsResponse0.getNextPageToken()).execute();
                    secondStudentPage = listStudentsResponse1.getStudents();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                if (secondStudentPage != null) {
                    hasStudents = true;
                    Iterator<Student> secondStudentPageIterator = secondStudentPage.iterator();
                    while (secondStudentPageIterator.hasNext()) {
                        Student student2 = secondStudentPageIterator.next();
                        if (student2.getProfile() != null) {
                            String firstName = "";
                            String lastName = "";
                            String emailAddress2 = "";
                            String activeClassroomStudentPhotoUrl2 = "";
                            String activeClassroomStudentGuardianFullName1 = "";
                            String activeClassroomStudentGuardianEmailAddress1 = "";
                            String activeClassroomStudentGuardianFullName2 = "";
                            String activeClassroomStudentGuardianEmailAddress2 = "";
                            List<Guardian> guardians2 = null;
                            if (TextBuilders.getStudentGivenName(student2) != null) {
                                firstName = TextBuilders.getStudentGivenName(student2);
                            }
                            if (TextBuilders.getStudentFamilyName(student2) != null) {
                                lastName = TextBuilders.getStudentFamilyName(student2);
                            }
                            if (student2.getProfile().getEmailAddress() != null) {
                                emailAddress2 = student2.getProfile().getEmailAddress();
                            }
                            if (student2.getProfile().getPhotoUrl() != null) {
                                if (!student2.getProfile().getPhotoUrl().contains(".jpg")) {
                                    activeClassroomStudentPhotoUrl2 = TextBuilders.startBuilder("https:").append(student2.getProfile().getPhotoUrl()).toString();
                                }
                            }
                            if (!emailAddress2.equals("")) {
                                try {
                                    guardians2 = classroomService.userProfiles().guardians().list(emailAddress2).execute().getGuardians();
                                } catch (IOException e5) {
                                    e5.printStackTrace();
                                }
                                if (guardians2 != null) {
                                    int guardianIndex2 = 0;
                                    Iterator it2 = guardians2.iterator();
                                    while (it2.hasNext()) {
                                        Guardian guardian2 = (Guardian) it2.next();
                                        // Guardians without a profile are skipped and do not
                                        // advance the index. The first two guardians that have a
                                        // profile fill slots 1 and 2.
                                        if (!(guardian2.getGuardianProfile() == null)) {
                                            if (guardianIndex2 == 0) {
                                                activeClassroomStudentGuardianFullName1 = guardian2.getGuardianProfile().getName().getFullName();
                                                activeClassroomStudentGuardianEmailAddress1 = guardian2.getInvitedEmailAddress();
                                            }
                                            if (guardianIndex2 == 1) {
                                                activeClassroomStudentGuardianFullName2 = guardian2.getGuardianProfile().getName().getFullName();
                                                activeClassroomStudentGuardianEmailAddress2 = guardian2.getInvitedEmailAddress();
                                            }
                                            guardianIndex2++;
                                        }
                                    }
                                }
                            }
                            if (!(firstName.equals("") && lastName.equals("")) && studentCount < maxStudents) {
                                addStudent(firstName, lastName, emailAddress2, activeClassroomStudentGuardianFullName1, activeClassroomStudentGuardianEmailAddress1, activeClassroomStudentGuardianFullName2, activeClassroomStudentGuardianEmailAddress2);
                                StringBuilder pathBuilder2 = new StringBuilder();
                                pathBuilder2.append(getExternalFilesDir(null));
                                pathBuilder2.append("/Photos/");
                                pathBuilder2.append(firstName);
                                TextBuilders.appendParts(pathBuilder2, "_", lastName, "_", emailAddress2);
                                String savedImagePath2 = pathBuilder2.append(".jpg").toString();
                                File savedImageFile2 = new File(savedImagePath2);
                                if (!(activeClassroomStudentPhotoUrl2.equals("") || savedImageFile2.exists()) && isInPhotosFolder(savedImageFile2)) {
                                    try {
                                        InputStream in2 = new BufferedInputStream(new URL(activeClassroomStudentPhotoUrl2).openStream());
                                        OutputStream out2 = new BufferedOutputStream(new FileOutputStream(savedImagePath2));
                                        while (true) {
                                            int bi = in2.read();
                                            if (bi == -1) {
                                                break;
                                            }
                                            out2.write(bi);
                                        }
                                        in2.close();
                                        out2.close();
                                    } catch (Exception e6) {
                                    }
                                }
                            }
                        }
                    }
                }

                // Third and last page request, chained from the second response's token.
                if (listStudentsResponse1 != null && listStudentsResponse1.getNextPageToken() != null) {
                    List<Student> thirdStudentPage = null;
                    try {
                        thirdStudentPage = classroomService.courses().students().list(courseIds[pendingIndex]).setPageToken(listStudentsResponse1.getNextPageToken()).execute().getStudents();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                    if (thirdStudentPage != null) {
                        hasStudents = true;
                        // Students on this page are added with guardians but no photo download is
                        // attempted.
                        for (Student student3 : thirdStudentPage) {
                            if (student3.getProfile() != null) {
                                String firstName2 = "";
                                String lastName2 = "";
                                String emailAddress3 = "";
                                String guardianFullName1 = "";
                                String guardianEmail1 = "";
                                String guardianFullName2 = "";
                                String guardianEmail2 = "";
                                if (TextBuilders.getStudentGivenName(student3) != null) {
                                    firstName2 = TextBuilders.getStudentGivenName(student3);
                                }
                                if (TextBuilders.getStudentFamilyName(student3) != null) {
                                    lastName2 = TextBuilders.getStudentFamilyName(student3);
                                }
                                if (student3.getProfile().getEmailAddress() != null) {
                                    emailAddress3 = student3.getProfile().getEmailAddress();
                                }
                                if (!emailAddress3.equals("")) {
                                    try {
                                        List<Guardian> guardians3 = classroomService.userProfiles().guardians().list(emailAddress3).execute().getGuardians();
                                        if (guardians3 != null) {
                                            int guardianIndex3 = 0;
                                            for (Guardian guardian3 : guardians3) {
                                                if (guardianIndex3 == 0) {
                                                    if (guardian3.getGuardianProfile().getName().getFullName() != null) {
                                                        guardianFullName1 = guardian3.getGuardianProfile().getName().getFullName();
                                                    }
                                                    if (guardian3.getInvitedEmailAddress() != null) {
                                                        guardianEmail1 = guardian3.getInvitedEmailAddress();
                                                    }
                                                }
                                                if (guardianIndex3 == 1) {
                                                    if (guardian3.getGuardianProfile().getName().getFullName() != null) {
                                                        guardianFullName2 = guardian3.getGuardianProfile().getName().getFullName();
                                                    }
                                                    if (guardian3.getInvitedEmailAddress() != null) {
                                                        guardianEmail2 = guardian3.getInvitedEmailAddress();
                                                    }
                                                }
                                                guardianIndex3++;
                                            }
                                        }
                                    } catch (IOException e8) {
                                        e8.printStackTrace();
                                    }
                                }
                                if (!(firstName2.equals("") && lastName2.equals("")) && studentCount < maxStudents) {
                                    addStudent(firstName2, lastName2, emailAddress3, guardianFullName1, guardianEmail1, guardianFullName2, guardianEmail2);
                                }
                            }
                        }
                    }
                }
            }
            // The return value is not used; onPostExecute reads hasStudents instead.
            return 0L;
        }

        /**
         * Both paths are resolved canonically, so names that contain ".." or symlinks are judged
         * by where they actually point. Any error counts as outside.
         */
        private boolean isInPhotosFolder(File file) {
            try {
                String basePath = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                // The separator suffix keeps a sibling folder such as "Photos2" from matching the
                // prefix, and excludes the Photos folder itself.
                return file.getCanonicalPath().startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Runs on the UI thread after doInBackground, so it can touch the dialog and the views.
         */
        @Override
        public void onPostExecute(Object result) {
            // The dialog is nulled after dismissal, so a repeated call does not dismiss it twice.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (hasStudents) {
                // Rebuilds the full-roster string from the arrays as first,last,id triples. It is
                // framed by " ," and a trailing " ", like the data rows above.
                allStudentList = " ,";
                for (int i = 0; i < allStudentCount; i++) {
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentFirstNames[i], ",");
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentLastNames[i], ",");
                    allStudentList = TextBuilders.appendPair(new StringBuilder().append(allStudentList), studentIds[i], ",");
                }
                // The roster is stored per year under "allStudentsList" followed by currentYear.
                prefsEditor.putString(TextBuilders.startBuilder("allStudentsList").append(currentYear).toString(), allStudentList + " ");
                // Frames the class's name list with a leading and trailing space before storing it
                // under the class index.
                studentNames = TextBuilders.appendPair(TextBuilders.startBuilder(" "), studentNames, " ");
                prefsEditor.putString(TextBuilders.startBuilder("classStudentNames").append(classIndex).toString(), studentNames);
                // commit writes synchronously, so the preferences are saved before the views below
                // reload from them.
                prefsEditor.commit();
                resetAddButton();
                refreshListViews();
                refreshStudentViews();
                // Reapplies the current search text so the refreshed list keeps the user's filter.
                filterStudents(searchBox.getText().toString());
                return;
            }
            // Reached when no page returned a student list, including when every request failed.
            // Nothing is saved in that case.
            showAlert(getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
            resetAddButton();
        }
    }
}
