package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.listeners.AssignmentSelectListener;
import app.ui.listeners.ClassroomSelectListener;
import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.List;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {
    public static int globalIndex;
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String[] assignmentTitles;
    public String[] assignmentDescriptions;
    public int[] assignmentMaxPoints;
    public long[] assignmentDueDate;
    public String[] assignmentStates;
    public String[] assignmentId;
    public int selectedPosition;
    public LinearLayout topLayout;
    public int selectedRow;
    public Vibrator vibrator;
    public boolean settingsChanged;
    public boolean dataLoaded;
    public ImageView imageView;
    public int selectedColumn;
    public boolean editMode;
    public LinearLayout bottomLayout;
    public int currentClass;
    public int displayMode;
    public LinearLayout pictureLayout;
    public Classroom classroomService;
    public String classroomTaskMode;
    public String selectedCourseId;
    public String selectedCourseWorkId;
    public int courseCount;
    public boolean darkMode = false;
    public String lastMessage = "";
    public int[] optionValues = new int[5];
    public int studentCount = 0;
    /**
     * Room for 201 students. Rows of the grade tables below use the same student index.
     */
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentEmails = new String[201];
    public int[] studentFlags = new int[201];
    public String[] labelNames = new String[30];
    public String[] labelValues = new String[30];
    /**
     * Indexed [student][assignment], with room for 200 assignments per student.
     */
    public String[][] assignmentNotes = (String[][]) Array.newInstance(String.class, 201, 200);
    public String[][] assignmentDates = (String[][]) Array.newInstance(String.class, 201, 200);
    public String[][] assignmentScores = (String[][]) Array.newInstance(String.class, 201, 200);
    public final HttpTransport httpTransport = new NetHttpTransport();
    /**
     * Holds at most 100 courses. LoadCoursesTask stops adding once this limit is reached.
     */
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];
    public int assignmentCount = 0;
    public int selectedAssignment = 0;

    // Writes the selected assignment's grades as draft grades to the chosen Google Classroom assignment
    public class ExportGradesTask extends AsyncTask<String, String, String> {
        /**
         * Replaced in onPreExecute when dark mode is on, so the dialog shown is not always this
         * instance.
         */
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorText = "";
        public boolean associatedWithApp;

        public ExportGradesTask() {
            String[] grades = new String[studentCount];
            associatedWithApp = false;
        }

        @Override
        protected String doInBackground(String... params) {
            CourseWork work;
            try {
                Classroom.Courses.CourseWork courseWorkApi = classroomService.courses().courseWork();
                work = courseWorkApi.get(selectedCourseId, selectedCourseWorkId).execute();
            } catch (IOException e) {
                e.printStackTrace();
                work = null;
            }
            if (work != null) {
                if (work.getAssociatedWithDeveloper() != null) {
                    // Grades can only be written to assignments that were created by this app
                    if (work.getAssociatedWithDeveloper()) {
                        associatedWithApp = true;
                        for (int i = 0; i < studentCount; i++) {
                            // Students without an email address are skipped, since the submission
                            // is looked up by that address.
                            if (!studentEmails[i].equals("")) {
                                publishProgress(getString(R.string.ExportingGradesToClassroom)
                                        + ":  " + (i + 1) + "/" + studentCount);
                                try {
                                    StudentSubmission submission = new StudentSubmission();
                                    // A blank score, or one that is not a number, becomes a null
                                    // draft grade rather than stopping the export.
                                    if (!assignmentScores[i][selectedAssignment].equals("")) {
                                        try {
                                            submission.setDraftGrade(Double.parseDouble(assignmentScores[i][selectedAssignment]));
                                        } catch (NumberFormatException e) {
                                            submission.setDraftGrade(null);
                                        }
                                    } else {
                                        submission.setDraftGrade(null);
                                    }
                                    Classroom.Courses.CourseWork.StudentSubmissions submissions = classroomService.courses()
                                            .courseWork().studentSubmissions();
                                    ListStudentSubmissionsResponse response = submissions.list(selectedCourseId, selectedCourseWorkId)
                                            .setUserId(studentEmails[i]).execute();
                                    if (response != null) {
                                        List<StudentSubmission> studentSubmissions = response.getStudentSubmissions();
                                        if (studentSubmissions != null && studentSubmissions.size() > 0) {
                                            // Only the first submission returned for the student
                                            // is patched.
                                            String id = studentSubmissions.get(0).getId();
                                            Classroom.Courses.CourseWork.StudentSubmissions patchSubmissions = classroomService.courses()
                                                    .courseWork().studentSubmissions();
                                            // The "draftGrade" update mask limits the patch to the
                                            // draft grade, so other fields of the submission are
                                            // left as they are.
                                            patchSubmissions.patch(selectedCourseId, selectedCourseWorkId, id, submission)
                                                    .setUpdateMask("draftGrade").execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    errorText = errorText + e.toString();
                                    Log.e("TAPRO33", e.toString());
                                }
                            }
                        }
                    }
                    // Only reached when the flag is present; a null flag goes to the else branch,
                    // so booleanValue() cannot unbox null here.
                    Log.e("TAPRO33", "" + work.getAssociatedWithDeveloper().booleanValue());
                } else {
                    Log.e("TAPRO33", "not with developer");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The alert also shows when the assignment could not be fetched, because
            // associatedWithApp then stays false.
            if (!associatedWithApp) {
                showAlert(getString(R.string.Alert), getString(R.string.ClassroomAssignmentNotCreatedByApp));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                // 17 is Gravity.CENTER.
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ExportingGradesToClassroom));
            progressDialog.setCancelable(false);
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL. For export, the text set in
            // onProgressUpdate is what shows progress.
            progressDialog.setProgressStyle(1);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]);
        }
    }

    // Reads each student's grade from the chosen Google Classroom assignment
    public class ImportGradesTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorText = "";
        public String[] grades = new String[studentCount];
        public String progressValue = "0";

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < studentCount; i++) {
                // Integer percent of students done before this one. For example, with 4 students
                // and i = 1 this gives 1 * 100 / 4 = 25. With no students the loop never runs, so
                // there is no division by zero.
                progressValue = "" + i * 100 / studentCount;
                publishProgress(progressValue);
                if (!studentEmails[i].equals("")) {
                    try {
                        Classroom.Courses.CourseWork.StudentSubmissions submissions = classroomService.courses()
                                .courseWork().studentSubmissions();
                        ListStudentSubmissionsResponse response = submissions.list(selectedCourseId, selectedCourseWorkId)
                                .setUserId(studentEmails[i]).execute();
                        if (response != null) {
                            List<StudentSubmission> studentSubmissions = response.getStudentSubmissions();
                            if (studentSubmissions != null) {
                                if (studentSubmissions.size() > 0) {
                                    // An assigned grade takes precedence over a draft grade. When
                                    // neither is set, the grade is blank.
                                    if (studentSubmissions.get(0).getAssignedGrade() == null
                                            && studentSubmissions.get(0).getDraftGrade() == null) {
                                        grades[i] = "";
                                    } else if (studentSubmissions.get(0).getAssignedGrade() != null) {
                                        grades[i] = studentSubmissions.get(0).getAssignedGrade().toString();
                                    } else {
                                        grades[i] = studentSubmissions.get(0).getDraftGrade().toString();
                                    }
                                } else {
                                    grades[i] = "";
                                }
                            }
                        } else {
                            grades[i] = "";
                        }
                        // Clears a grade that arrives as the literal text "null".
                        if (grades[i].equals("null")) {
                            grades[i] = "";
                        }
                        if (classroomTaskMode.equals("importAssignment")) {
                            // The preference key is "as" plus the class number plus first name,
                            // last name and student id. Renaming a student changes the key.
                            String key = firstNames[i] + lastNames[i] + studentIds[i];
                            // Appends the grade to the stored comma-separated list. For example, a
                            // stored " 90, 85, " is trimmed to "90, 85,", so grade "77" gives "
                            // 90, 85,77, ". When nothing is stored, the default " , " trims to
                            // ",", which gives " ,77, ".
                            String scores = " "
                                    + prefs.getString("as" + currentClass + key, " , ").trim()
                                    + grades[i] + ", ";
                            prefsEditor.putString("as" + currentClass + key, scores);
                        } else {
                            // Import into an existing local assignment: the score goes into that
                            // assignment's column for the student.
                            assignmentScores[i][selectedAssignment] = grades[i];
                            updateStudentGrade(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorText = errorText + e.toString() + "\n";
                        grades[i] = "";
                        if (classroomTaskMode.equals("importAssignment")) {
                            String key = firstNames[i] + lastNames[i] + studentIds[i];
                            String scores = " "
                                    + prefs.getString("as" + currentClass + key, " , ").trim()
                                    + grades[i] + ", ";
                            prefsEditor.putString("as" + currentClass + key, scores);
                        } else {
                            assignmentScores[i][selectedAssignment] = grades[i];
                            updateStudentGrade(i);
                        }
                    }
                } else {
                    grades[i] = "";
                    if (classroomTaskMode.equals("importAssignment")) {
                        String key = firstNames[i] + lastNames[i] + studentIds[i];
                        String scores = " "
                                + prefs.getString("as" + currentClass + key, " , ").trim()
                                + grades[i] + ", ";
                        prefsEditor.putString("as" + currentClass + key, scores);
                    } else {
                        assignmentScores[i][selectedAssignment] = grades[i];
                        updateStudentGrade(i);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // All preference writes from doInBackground are saved in one commit, on the UI thread
            // after the loop has finished.
            prefsEditor.commit();
            refreshData();
            // Import mode goes back to the assignment list; otherwise the grade screen is redrawn
            // with the new scores.
            if (classroomTaskMode.equals("importAssignment")) {
                showAssignments(true);
            } else {
                refreshGradeScreen();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.ImportingGrades));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(1);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Reads the field progressValue rather than the published values. Both hold the same
            // number because the field is set just before publishProgress.
            progressDialog.setProgress(Integer.parseInt(progressValue));
        }
    }

    // Loads the assignments of the selected Google Classroom course
    public class LoadAssignmentsTask extends AsyncTask<String, Void, Long> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        @Override
        protected Long doInBackground(String... params) {
            ListCourseWorkResponse response;
            try {
                response = classroomService.courses().courseWork().list(selectedCourseId).setPageSize(0)
                        .execute();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            List<CourseWork> courseWork = response != null ? response.getCourseWork() : null;
            if (courseWork != null) {
                // When syncing, only assignments created by this app are listed
                int count = 0;
                for (CourseWork work : courseWork) {
                    // Outside sync mode, every course work item is listed.
                    if (!work.containsKey("associatedWithDeveloper")
                            && classroomTaskMode.equals("syncAssignmentToClassroom")) {
                        continue;
                    }
                    count++;
                }
                assignmentCount = count;
                assignmentTitles = new String[count];
                assignmentDescriptions = new String[count];
                assignmentMaxPoints = new int[count];
                assignmentDueDate = new long[count];
                assignmentStates = new String[count];
                assignmentId = new String[count];
                int index = 0;
                for (CourseWork work : courseWork) {
                    if (!work.containsKey("associatedWithDeveloper")
                            && classroomTaskMode.equals("syncAssignmentToClassroom")) {
                        continue;
                    }
                    assignmentTitles[index] = work.getTitle().replace("\n", " ").replace("\r", " ");
                    if (work.getDescription() != null) {
                        // Line breaks become spaces and commas become "*!", so the stored
                        // description never contains a raw comma.
                        assignmentDescriptions[index] = work.getDescription().replace("\n", "#!").replace("#!", " ")
                                .replace(",", "*!");
                    } else {
                        assignmentDescriptions[index] = "";
                    }
                    if (work.getMaxPoints() != null) {
                        assignmentMaxPoints[index] = work.getMaxPoints().intValue();
                    } else {
                        // A missing maximum score is stored as 0.
                        assignmentMaxPoints[index] = 0;
                    }
                    assignmentStates[index] = work.getState();
                    assignmentId[index] = work.getId();
                    if (work.getDueDate() != null) {
                        int year = work.getDueDate().getYear();
                        int month = work.getDueDate().getMonth();
                        int day = work.getDueDate().getDay();
                        Calendar instance = Calendar.getInstance();
                        // 1 and 2 are Calendar.YEAR and Calendar.MONTH.
                        instance.set(1, year);
                        // Classroom months run from 1 to 12, while Calendar months start at 0.
                        instance.set(2, month - 1);
                        instance.set(5, day - 1);
                        assignmentDueDate[index] = instance.getTimeInMillis();
                    } else {
                        // An assignment without a due date gets the current time as its due date.
                        assignmentDueDate[index] = System.currentTimeMillis();
                    }
                    index++;
                }
            } else {
                // A failed request and an empty course both leave zero assignments, which leads to
                // the no-assignments alert.
                assignmentCount = 0;
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            progressDialog.dismiss();
            if (assignmentCount > 0) {
                String title = classroomTaskMode.equals("importAssignment")
                        ? getString(R.string.SelectAssignmentToImport)
                        : classroomTaskMode.equals("syncAssignmentToClassroom")
                        ? getString(R.string.SelectClassroomAssignmentToSyncGradesTo)
                        : getString(R.string.SelectAssignmentToImportGradesFrom);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(title);
                // Item positions in this list match the indexes of the assignment arrays filled
                // above.
                builder.setItems(assignmentTitles, new AssignmentSelectListener(TeacherAidePro.this));
                builder.show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoClassroomAssignments));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.AssignmentListLoading));
            progressDialog.setCancelable(false);
            // Style 0 is ProgressDialog.STYLE_SPINNER, because the length of the load is not
            // known.
            progressDialog.setProgressStyle(0);
            progressDialog.show();
        }
    }

    // Loads the teacher's active Google Classroom courses (at most 100)
    public class LoadCoursesTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        @Override
        protected String doInBackground(String... params) {
            Exception lastError;
            try {
                // "me" stands for the signed-in user, so only courses this user teaches are
                // returned.
                List<Course> courses = classroomService.courses().list().setPageSize(0)
                        .setTeacherId("me").execute().getCourses();
                if (courses != null) {
                    for (Course course : courses) {
                        // Only active courses are offered. Archived or provisioned courses are
                        // skipped.
                        if (course.getCourseState().equals("ACTIVE")) {
                            // The limit of 100 matches the size of courseNames and courseIds.
                            // Further courses are dropped.
                            if (courseCount < 100) {
                                courseNames[courseCount] = course.getName().replace("\n", " ").replace("\r", " ");
                                courseIds[courseCount] = course.getId();
                                courseCount++;
                            }
                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException e) {
                lastError = e;
            } catch (UserRecoverableAuthIOException e) {
                // Opens the consent screen the auth error provides. The result comes back under
                // request code 1001.
                startActivityForResult(e.getIntent(), 1001);
            } catch (Exception e) {
                lastError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is set to null after dismissal, so a second call does not dismiss it
            // again.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (courseCount > 0) {
                String title = classroomTaskMode.equals("importAssignment")
                        ? getString(R.string.SelectClassToImportAssignmentFrom)
                        : getString(R.string.SelectClassWhereAssignmentIsLocated);
                // Copies only the filled entries, so the list has no empty rows beyond
                // courseCount.
                String[] names = new String[courseCount];
                for (int i = 0; i < courseCount; i++) {
                    names[i] = courseNames[i];
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
                builder.setTitle(title);
                // Item positions match the indexes of courseIds.
                builder.setItems(names, new ClassroomSelectListener(TeacherAidePro.this));
                builder.show();
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(17);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public interface Listener {}
}
