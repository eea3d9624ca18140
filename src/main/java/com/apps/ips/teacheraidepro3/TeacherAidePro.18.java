package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import c.d.a.b.a.a.d.a_2;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;

import app.ui.listeners.GradeCalculator;
import shared.grading.tools.core.GradebookTools;
import app.util.TextBuilders;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, a_2 {
    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    public long trialEndMillis = 1640937600000L;
    public String market = "Google";
    public boolean isFullVersion;
    public int currentVersionCode = 89;
    public String deviceType;
    public boolean darkMode = false;
    public boolean gradeColumnMode;
    public boolean isAddingStudent;
    public boolean emailStudents = false;

    public int dayCount;
    public int firstRun;
    public boolean isDarkTheme;
    public boolean isRestoring;

    public int defaultTextColor;
    public int studentCount = 0;
    public int assessmentCount = 0;
    public int selectedIndex = -1;
    public String[] classNames = new String[20];
    public String[] assignmentDescriptions2 = new String[20];
    public String[] attendanceLabels = new String[12];
    public boolean[] studentFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] savedFifth = new String[201];
    public String[] studentEmails = new String[201];
    public String[] studentStatuses = new String[201];
    public String[] assignmentNames = new String[201];
    public String[] assignmentWeights = new String[201];
    public int[] missingCounts = new int[201];
    public int missingTally = 0;
    public String[] advisorNames = new String[30];
    public String[][] attendanceMarks = new String[201][200];
    public String[][] attendanceComments = new String[201][200];
    public long[] dateMillis = new long[200];
    public String[] assignmentDateStrings = new String[200];
    public String[] assignmentNames2 = new String[200];
    public String[] assignmentDescriptions3 = new String[200];
    public String[][] assignmentScores2 = new String[201][200];
    public int[] assignmentMaxPoints = new int[200];
    public String[] assignmentClassroomIds = new String[200];
    public float[] grades = new float[201];
    public final TextView[] firstNameViews = new TextView[201];

    public TextView[][] scoreViews = new TextView[201][200];
    public int pendingAssignmentIndex = 0;

    public Classroom classroomService;
    public String courseId;
    public String courseWorkId;

    public int classId;

    public int padding;
    public LinearLayout contentLayout2;

    public LinearLayout chartLayout;


    public LinearLayout bottomLayout;


    public LinearLayout buttonLayout;


    public boolean useDocsApp;
    public boolean importInProgress;

    public TextToSpeech tts;
    public int classPosition;
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    public boolean autoSaveEnabled = true;
    public boolean attendanceMode;
    public float density;
    public Calendar calendar;

    public int[] periodIds = new int[20];


    public int columnCount2;

    public int rowCount2;

    public int columnSpacing;
    public int assignmentCount2 = 0;

    public String decimalSeparator;
    public ImageView logoImage;
    public boolean autoFocusEnabled;
    public boolean autoSort;
    public boolean medalApplied = false;
    public boolean gradeScaleEnabled;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Vibrator vibrator;
    public GradebookTools gradebookTools;


    public boolean selectionMode;
    public int selectedIndex2 = 0;
    public int selectedCount;
    public String[] gradeLabels = new String[5];
    public int[] gradeValues = new int[5];

    public interface ScreenCallback {}

    public boolean hasSavedStudents() {
        GlobalVar g = (GlobalVar) getApplicationContext();
        boolean hasStudents;

        // The application-wide flags decide first. The saved student-list keys are checked only
        // when both flags are false.
        if (g.b || g.a) {
            hasStudents = true;
        } else {
            if (prefs.contains("allStudentsList1") || prefs.contains("allStudentsList2")) {
                hasStudents = true;
            } else {
                hasStudents = false;
            }
        }
        return hasStudents;
    }

    public void showGradeMenu(View view, final int row, final int col) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        int scaleCount = 0;

        // Count non-empty grade scale labels
        for (int i = 0; i < 5; i++) {
            // Every gradeLabels entry must be non-null here, or equals throws.
            if (gradeLabels[i].equals("")) continue;
            scaleCount++;
        }

        // The item id of each menu entry is its index into menuValues, so the labels and values
        // arrays must stay in the same order.
        int totalItems = scaleCount + 4; // 4 special ones: Missing, Absent, Exempt, Empty
        final String[] menuLabels = new String[totalItems];
        final String[] menuValues = new String[totalItems];

        // Fill scale options
        int idx = 0;
        for (int i = 0; i < 5; i++) {
            if (gradeLabels[i].equals("")) continue;
            menuLabels[idx] = gradeLabels[i];
            // Scale entries are stored as "S" plus the 1-based slot, not the label. Skipped empty
            // slots keep their numbers, so slot 3 is always "S3".
            menuValues[idx] = TextBuilders.newBuilderWith("S").append(i + 1).toString();
            idx++;
        }

        // Add special entries at the end
        menuLabels[idx] = getString(R.string.MissingValue);
        menuValues[idx] = "MISSING";
        idx++;

        menuLabels[idx] = getString(R.string.AbsentValue);
        menuValues[idx] = "ABSENT";
        idx++;

        menuLabels[idx] = getString(R.string.ExemptValue);
        menuValues[idx] = "EXEMPT";
        idx++;

        menuLabels[idx] = getString(R.string.EmptyValue);
        menuValues[idx] = "";

        // Add items to popup menu
        for (int i = 0; i < totalItems; i++) {
            popupMenu.getMenu().add(0, i, 0, menuLabels[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int targetCol = gradeColumnMode ? col : 0;


                int itemId = menuItem.getItemId();

                GradeCalculator gradeHelper = new GradeCalculator();
                // The raw code is stored at col, but the text is shown in column targetCol. When
                // gradeColumnMode is off, the single visible column 0 shows this value.
                assignmentScores2[row][col] = menuValues[itemId];

                scoreViews[row][targetCol].setText(gradeHelper.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId));

                // Save all scores for student
                String scoreString = " ,";
                for (int i = 0; i < assignmentCount2; i++) {
                    scoreString = TextBuilders.appendPair(TextBuilders.newBuilderWith(scoreString), assignmentScores2[row][i], ",");
                }

                String key = TextBuilders.newBuilderWith("as").append(classId).append(firstNames[row]).append(lastNames[row]).append(studentIds[row]).toString();
                TextBuilders.putConcatString(scoreString, " ", prefsEditor, key);
                prefsEditor.commit();

                colorScoreCell(row, col);
                updateAverages();
                updateStudentLabels();
                return true;
            }
        });

        popupMenu.show();
    }

    public void checkDocsInstalled() {
        useDocsApp = false;
        try {
            // Check if Google Docs app is installed
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public void showSubscriptionAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Title
        builder.setTitle(getString(R.string.Alert));

        // Message from parameter
        builder.setMessage(msg)
                .setCancelable(true)

                // Positive button -> open Subscription screen
                .setPositiveButton(
                        getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(TeacherAidePro.this,SettingsSubscription.class);
                                intent.putExtra("scale", density);
                                intent.putExtra("darkMode", darkMode);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("market", market);
                                startActivity(intent);
                            }
                        }
                )

                // Negative button -> dismiss
                .setNegativeButton(
                        getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No action
                            }
                        }
                );

        // Show dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void checkTrialStatus() {
        // Check if running the full version
        if (getPackageName().equals("com.apps.ips.teacheraidepro3")) {
            isFullVersion = true;
        } else {
            isFullVersion = false;
        }

        // Whole days left until the trial end date
        classPosition = (int) ((trialEndMillis - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));

        // Whether the trial end date is still ahead
        if (trialEndMillis > System.currentTimeMillis()) {
            isRestoring = true;
        } else {
            isRestoring = false;
        }
    }

    public void pickRandomStudent() {
        String[][] eligibleStudents = new String[studentCount][5];
        int eligibleCount = 0;

        // Step 1: Build list of eligible students
        for (int i = 0; i < studentCount; i++) {
            // assignmentWeights doubles as the called or available marker in this picker. Students
            // already called, inactive ones, and those whose latest attendance mark is "UA" or
            // "AE" are left out of the draw.
            if (assignmentWeights[i].equals("called") || !studentStatuses[i].equals("active"))
                continue;

            // Skip if the latest attendance mark is UA or AE (when assessmentCount > 0)
            if (assessmentCount > 0 &&
                    (attendanceMarks[i][assessmentCount - 1].equals("UA") || attendanceMarks[i][assessmentCount - 1].equals("AE")))
                continue;

            eligibleStudents[eligibleCount][0] = firstNames[i];
            eligibleStudents[eligibleCount][1] = lastNames[i];
            eligibleStudents[eligibleCount][2] = studentIds[i];
            eligibleStudents[eligibleCount][3] = assignmentNames[i];
            eligibleStudents[eligibleCount][4] = savedFifth[i];

            eligibleCount++;
        }

        // Step 2: If no eligible students, reset and retry
        if (eligibleCount == 0) {
            for (int i = 0; i < studentCount; i++) {
                assignmentWeights[i] = "available";
                saveRecord(i);

                // This count is stricter than the first filter, because it also excludes an empty
                // latest mark. A student it counts can therefore always pass the first filter on
                // the retry.
                if ((assessmentCount > 0 &&
                        (attendanceMarks[i][assessmentCount - 1].equals("") ||
                                attendanceMarks[i][assessmentCount - 1].equals("UA") ||
                                attendanceMarks[i][assessmentCount - 1].equals("AE"))) ||
                        !studentStatuses[i].equals("active"))
                    continue;

                eligibleCount++;
            }

            if (eligibleCount > 0) {
                pickRandomStudent();
            } else {
                showToast(getString(R.string.NoStudentAvailable));
            }
            return;
        }

        // Step 3: Pick random eligible student
        Random random = new Random();
        int pickedIndex = random.nextInt(eligibleCount);
        String firstName = eligibleStudents[pickedIndex][0];
        String lastName = eligibleStudents[pickedIndex][1];
        String studentId = eligibleStudents[pickedIndex][2];
        String ttsName = firstName;

        prefsEditor.commit();

        if (!eligibleStudents[pickedIndex][3].equals("")) {
            ttsName = eligibleStudents[pickedIndex][3];
        }

        // Step 4: Handle TTS language based on the student's language flag
        if (importInProgress && tts != null) {
            if (eligibleStudents[pickedIndex][4].equals("0")) {
                tts.setLanguage(Locale.getDefault());
            } else {
                if (tts.isLanguageAvailable(new Locale("es", "MX")) >= TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(new Locale("es", "MX"));
                } else {
                    tts.setLanguage(Locale.getDefault());
                    showToast("Spanish voice not available.");
                }
            }

            if (!isDarkTheme) {
                tts.speak(TextBuilders.concat3(ttsName, " ", lastName), TextToSpeech.QUEUE_ADD, null);
            } else {
                tts.speak(ttsName, TextToSpeech.QUEUE_ADD, null);
            }
        }

        // Step 5: Mark picked student
        for (int i = 0; i < studentCount; i++) {
            if (eligibleStudents[pickedIndex][0].equals(firstNames[i]) &&
                    eligibleStudents[pickedIndex][1].equals(lastNames[i]) &&
                    eligibleStudents[pickedIndex][2].equals(studentIds[i])) {
                assignmentWeights[i] = "called";
                saveRecord(i);
            }
        }

        if (autoSort) {
            updateRowBackgrounds();
        }

        // Step 6: Show the picked student
        showPickedStudent(firstName, lastName, studentId);
    }


        public void countFlagged() {
        selectedCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (studentFlags[i]) {
                selectedCount++;
            }
        }
    }

    public void sortAssignments() {
        boolean swapped;
        do {
            swapped = false;
            // Bubble sort by date. Every parallel per-assignment array must be swapped together,
            // or a student's marks drift to another date. selectedIndex follows its entry through
            // each swap.
            for (int i = 0; i < assessmentCount - 1; i++) {
                if (dateMillis[i] > dateMillis[i + 1]) {
                    // Adjust selected index if involved in swap
                    if (selectedIndex == i) selectedIndex++;
                    else if (selectedIndex == i + 1) selectedIndex--;

                    // Swap dates
                    Long tempDate = dateMillis[i + 1];
                    dateMillis[i + 1] = dateMillis[i];
                    dateMillis[i] = tempDate;

                    // Swap assignment date strings
                    String tempDateStr = assignmentDateStrings[i + 1];
                    assignmentDateStrings[i + 1] = assignmentDateStrings[i];
                    assignmentDateStrings[i] = tempDateStr;

                    // Swap attendance marks & comments for all students
                    for (int s = 0; s < studentCount; s++) {
                        String tempMark = attendanceMarks[s][i + 1];
                        attendanceMarks[s][i + 1] = attendanceMarks[s][i];
                        attendanceMarks[s][i] = tempMark;

                        String tempComment = attendanceComments[s][i + 1];
                        attendanceComments[s][i + 1] = attendanceComments[s][i];
                        attendanceComments[s][i] = tempComment;
                    }

                    swapped = true;
                }
            }
        } while (swapped); // Repeat until no swaps needed

        // Save changes
        saveAttendance();
        saveClassNotes();
        prefsEditor.commit();
    }

    public void openProgressReport(int studentIndex) {
        Intent intent = new Intent(this, ProgressReport.class);

        // Current student index
        intent.putExtra("currentStudent", studentIndex);

        // Student identifier string
        String studentString = firstNames[studentIndex]
                + lastNames[studentIndex]
                + studentIds[studentIndex];
        intent.putExtra("studentString", studentString);

        // UI settings
        intent.putExtra("scale", density);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("darkMode", darkMode);

        // Selection info
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentTerm", currentTerm);
        intent.putExtra("currentClass", currentClass);

        // Class view mode
        intent.putExtra("isClassView", true);

        // Attendance or assignments
        if (attendanceMode) {
            intent.putExtra("mode", "Attendance");
        } else {
            intent.putExtra("mode", "Assignments");
        }

        startActivity(intent);
    }


    /**
     * The output has at most one decimal place, rounded half up, with no trailing zero. With the
     * "." separator, 1234.56 gives "1,234.6" and 85.0 gives "85". Any other separator swaps the
     * roles of comma and dot.
     */
    public String formatGrade(float cantidad) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        DecimalFormat df;

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", otherSymbols);
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", otherSymbols);
        }

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return df.format(cantidad);
    }

    public void updateAverages() {
        GradeCalculator g = new GradeCalculator();
        for (int i = 0; i < studentCount; i++) {
            String studentKey = firstNames[i] + lastNames[i] + studentIds[i];
            // Averages cover dates from this fixed start up to 90 days after now. That lets work
            // dated ahead of time count.
            long minDate = 1451635200000L; // Jan 01, 2016
            long maxDate = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 90);
            grades[i] = g.getAverage(this, studentKey, classId, minDate, maxDate);
        }
    }

    /**
     * Always shows two decimals, rounded half up. With the "." separator, 7.005f gives "7.01" or
     * "7.00" depending on float precision, and 3 gives "3.00".
     */
    public String formatPercent(float cantidad) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        DecimalFormat df;

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", otherSymbols);
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", otherSymbols);
        }

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        return df.format(cantidad);
    }

    public void updateStudentLabels() {
        if (assignmentCount2 > 0) {
            GradeCalculator g = new GradeCalculator();
            for (int i = 0; i < studentCount; i++) {
                // Missing and absent codes are counted per student and shown before the grade. A
                // grade of -1 means no average exists and is shown as N/A.
                missingTally = 0;

                for (int j = 0; j < assignmentCount2; j++) {
                    if (assignmentScores2[i][j].equals("MISSING") || assignmentScores2[i][j].equals("ABSENT")) {
                        missingTally++;
                    }
                }
                missingCounts[i] = missingTally;

                if (grades[i] == -1) {
                    TextBuilders.setTextWithIndex(new StringBuilder(), missingCounts[i], "  N/A ", firstNameViews[i]);
                } else if (gradeScaleEnabled) {
                    String gradeText = new StringBuilder().append(missingCounts[i]).append("  ")
                            .append(formatGrade(grades[i])).append("%  ")
                            .append(g.getLetterGrade(this, grades[i], classId)).append(" ")
                            .toString();
                    firstNameViews[i].setText(gradeText);
                } else {
                    String gradeText = new StringBuilder().append(missingCounts[i]).append("  ")
                            .append(formatGrade(grades[i])).append("% ")
                            .toString();
                    firstNameViews[i].setText(gradeText);
                }
            }
        } else {
            // With no assignments, every student gets a plain N/A and no missing count.
            for (int i = 0; i < studentCount; i++) {
                firstNameViews[i].setText("    N/A ");
            }
        }
    }

    public class ClassroomPublishTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorLog = "";
        public String progressPercent = "0";


        @Override
        public String doInBackground(String... args) {
            String stringResult = null;
            // Create a new CourseWork (assignment) for all students
            CourseWork garabato = new CourseWork();
            // Titles and descriptions store commas as "*!" and newlines as "#!". They are turned
            // back into the real characters before being sent.
            garabato.setTitle(assignmentNames2[pendingAssignmentIndex].replace("*!", ","));
            if (!assignmentDescriptions3[pendingAssignmentIndex].equals("")) {
                garabato.setDescription(assignmentDescriptions3[pendingAssignmentIndex].replace("*!", ",").replace("#!", "\n"));
            }
            garabato.setMaxPoints((double) assignmentMaxPoints[pendingAssignmentIndex]);
            garabato.setWorkType("ASSIGNMENT");
            garabato.setState("PUBLISHED");
            try {
                // Create assignment on classroom for all students
                CourseWork result = classroomService.courses().courseWork().create(courseId, garabato).execute();
                // The new course work id is stored against pendingAssignmentIndex and saved at
                // once. Later runs can then find the assignment even if grading a student fails
                // partway.
                courseWorkId = result.getId();

                assignmentClassroomIds[pendingAssignmentIndex] = courseWorkId;
                saveClassroomIds();

                for (int i = 0; i < studentCount; i++) {
                    // The percent is computed before each student is sent, so the dialog tops out
                    // below 100. With 4 students it shows 0, 25, 50 and 75. studentCount is at
                    // least 1 here because the loop body runs only when i < studentCount.
                    int percentInt = i * 100 / studentCount;
                    progressPercent = "" + percentInt;
                    publishProgress(progressPercent);

                    // Retrieve the pending grades
                    StudentSubmission ftoGrade = new StudentSubmission();
                    // An empty score, or a code such as "MISSING", "ABSENT", "EXEMPT" or
                    // "S1".."S5" that is not a number, is sent as a null draft grade. That clears
                    // the draft grade on the submission.
                    if (!assignmentScores2[i][pendingAssignmentIndex].equals("")) {
                        try {
                            double sGrade = Double.parseDouble(assignmentScores2[i][pendingAssignmentIndex]);
                            ftoGrade.setDraftGrade(sGrade);
                            Log.e("TAPRO33", "sGrade: " + sGrade);
                        } catch (NumberFormatException e) {
                            ftoGrade.setDraftGrade(null);
                            Log.e("TAPRO33", "sGrade not decimal error: ");
                        }
                    } else {
                        ftoGrade.setDraftGrade(null);
                        Log.e("TAPRO33", "sGrade null");
                    }

                    // Publish grades for student
                    ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions()
                            .list(courseId, courseWorkId)
                            .setUserId(studentEmails[i])
                            .execute();

                    if (response != null) {
                        List<StudentSubmission> submissions = response.getStudentSubmissions();
                        if (submissions != null) {
                            if (submissions.size() > 0) {
                                String submissionId = submissions.get(0).getId();
                                classroomService.courses().courseWork().studentSubmissions()
                                        .patch(courseId, courseWorkId, submissionId, ftoGrade)
                                        .setUpdateMask("draftGrade")
                                        .execute();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errorLog += e.toString();
                Log.e("TAPRO33", e.toString());
            }
            return stringResult;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getString(R.string.Alert), getString(R.string.AssignmentAddedToClassroomMessage));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                // The dark style needs a new dialog, which replaces the one created with the
                // field. Any window settings must come after this line.
                progressDialog = new ProgressDialog(TeacherAidePro.this, com.apps.ips.teacheraidepro3.R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.AddingAssignmentToClassroom));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... text) {
            // Reads the shared progressPercent field rather than the published value, so an update
            // may show a newer percent than the one that triggered it.
            progressDialog.setProgress(Integer.parseInt(progressPercent));
        }
    }

}
