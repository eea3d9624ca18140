package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.print.PdfExporter;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment4;
import app.ui.listeners.ResultCallback;
import app.ui.listeners.TeacherAideCancelListener;
import app.ui.listeners.TtsMarketListener;
import app.util.TextBuilders;

import com.amazon.device.iap.PurchasingListener;
import java.io.File;
import java.util.Calendar;

public class TeacherAidePro extends AppCompatActivity
        implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public int headerWidth;
    public int displayWidth;
    public boolean attendanceMode;
    public int displayHeight;
    public int orientation;
    public boolean isTablet;
    public float density;
    public SharedPreferences prefs;
    public int TABLE_ROW_HEIGHT;
    public TextToSpeech tts;
    public String deviceType;
    public TypedValue backgroundValue;
    public boolean gradeColumnMode;
    public boolean reverseColumnOrder;
    public int nameColumnWidth;
    public int baseTextSize;
    public boolean showComments;
    public ImageView headerImage;
    public int statusBarHeight;
    public boolean showPercentages;
    public boolean autoSort;
    public boolean showLetterGrades;
    public boolean showTotals;
    public boolean useDocsApp;
    public int selectedPeriodIndex;
    public LinearLayout headerLayout;
    public Calendar calendar;
    public DatePickerFragment4 datePickerFragment;
    public boolean addingNewDay;
    public int padding;
    public int nameTextSize;
    public int headerTextSize;
    public LinearLayout gridLayout;
    public boolean darkMode = false;
    public String currentSchoolYear = "";
    public String currentMarkingPeriod = "";
    public int selectedIndex = 0;
    public int defaultLimit = 6;
    public ActionMode actionMode = null;
    public String[] gradeLabels = new String[5];
    public int[] categoryColors = new int[5];
    public final String[] reasonCodes =
            {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public int[] columnWidths = new int[5];
    public int studentCount = 0;
    public int dayCount = 0;
    public int assignmentCount = 0;
    public int selectedAssignmentIndex = -1;
    public String[] classNames = new String[20];
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    public boolean[] studentFlags = new boolean[201];
    public String[] firstNames = new String[201];
    public String[] studentEmails = new String[201];
    public String[] parentEmails = new String[201];
    public String[] guardianEmails = new String[201];
    public long[] dateMillis = new long[200];
    public String[][] assignmentScores = new String[201][200];
    public LinearLayout[][] cellRows = new LinearLayout[201][200];
    public LinearLayout[][] cellContainers = new LinearLayout[201][200];
    public TextView[][] scoreViews = new TextView[201][200];
    public LinearLayout[][] cellBorders = new LinearLayout[201][200];
    public TextView[][] commentViews = new TextView[201][200];
    public int columnCount = 0;
    public int rowCount = 0;
    public LinearLayout[] listRows = new LinearLayout[201];
    public LinearLayout[] listPanels = new LinearLayout[201];
    public boolean floatingMenuOpen = false;
    public int cellWidth = 0;
    public int[] periodIds = new int[20];

    /**
     * Writes one day's attendance for the current class to a PDF in the app's external files "PDF"
     * folder and opens it with a viewer; dayColumn indexes dateMillis and must be below dayCount.
     */
    public void exportPdfReport(final int dayColumn) {
        CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();
        String monthName = calendarDisplayHelper.getMonthName(this, dateMillis[dayColumn]) + "_" +
                calendarDisplayHelper.getDayOfMonth(this, dateMillis[dayColumn]);

        StringBuilder builder = new StringBuilder();
        // The class name has "*!" turned back into commas and then loses the characters that are
        // not allowed in file names, so the name can be used as part of a path.
        TextBuilders.appendReplacedAll(
                classNames[currentClass].replace("*!", ","), "[\\\\/?:\"*><|]", "", builder, "_");
        final String pdfFileNameString = TextBuilders.appendPair(builder, monthName, "_Attendance_Report.pdf");
        // The WebView is never attached to a window, so it is sized by hand here to a fixed 1000
        // by 1400 page before loading; without that layout call it would stay zero-sized and
        // produce no picture.
        final WebView wview = new WebView(this);
        int webwidth = 1000;
        int webheight = 1400;

        wview.layout(0, 0, webwidth, webheight);
        wview.getSettings().setLoadWithOverviewMode(true);
        wview.getSettings().setUseWideViewPort(true);
        wview.loadDataWithBaseURL(null, buildAttendanceHtml(currentClass, dayColumn), "text/html", "utf-8", null);
        wview.setPictureListener(new WebView.PictureListener() {
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures can arrive while the page is still loading, so only a fully loaded page
                // with some content is exported.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page is scaled down once, then rendered again
                    if (view.getContentHeight() > 1400 && !scaleApplied) {
                        // The value 140000 is 1400 times 100, so the result works as a percentage
                        // that shrinks the content to one 1400-high page; content 2800 high would
                        // give a scale of about 50.
                        double scale = TextBuilders.computeScale(view, 140000, 1);
                        // Overview mode and the wide viewport are turned off so that the explicit
                        // initial scale takes effect on the next render.
                        wview.setInitialScale((int) scale);
                        wview.getSettings().setLoadWithOverviewMode(false);
                        wview.getSettings().setUseWideViewPort(false);
                        wview.invalidate();
                        // This flag limits scaling to a single pass, so the next picture goes to
                        // export even if it is still taller than 1400 and the listener cannot
                        // loop.
                        scaleApplied = true;
                    } else {
                        // The listener is removed first so that later repaints do not export the
                        // same file again.
                        view.setPictureListener(null);
                        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileNameString);
                        if (pdfFile.exists()) {
                            // Any earlier report with the same class and date is deleted so the
                            // new export replaces it.
                            pdfFile.delete();
                        }
                        PdfExporter.createPdfFromWebView(TeacherAidePro.this, wview, getExternalFilesDir(null),
                                TextBuilders.newBuilderWith("/PDF/").append(pdfFileNameString).toString(), false,
                                new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // The file is shared through a FileProvider content URI, which
                                // needs a provider declared with the package name plus
                                // ".provider".
                                Uri uri = FileProvider.getUriForFile(TeacherAidePro.this, getApplicationContext()
                                        .getPackageName() + ".provider", pdfFile);
                                // This call may update useDocsApp, which is read just below, so it
                                // has to come first.
                                checkDocsInstalled();
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) {
                                    pdfIntent.setPackage("com.google.android.apps.docs");
                                }
                                // The viewer app needs the read grant to open the content URI.
                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(pdfIntent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Collects the email addresses of the selected students, their parents or both, and hands them
     * to an email app. "BCC" puts them in the BCC field and any other value puts them in the To
     * field.
     */
    public void sendEmail(final String addressListType) {
        // The array has three slots but only indexes 0 and 1 are used, matching the two choices in
        // the list.
        final boolean[] is_checked = new boolean[3];

        CharSequence[] dialogList1 = {getString(R.string.Students), getString(R.string.Parents)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(dialogList1, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    is_checked[which] = true;
                } else {
                    is_checked[which] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Email), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String allEmailList = "";
                // The separator comes from preferences and defaults to ";". It is appended after
                // every address, so the list ends with a trailing separator, for example
                // "a@x;b@y;".
                String sep = prefs.getString("emailSeparator", ";");
                for (int i = 0; i < studentCount; i++) {
                    // Only students flagged as selected contribute addresses.
                    if (studentFlags[i]) {
                        if (is_checked[0]) {
                            if (!studentEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), studentEmails[i], sep);
                            }
                        }
                        if (is_checked[1]) {
                            if (!parentEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), parentEmails[i], sep);
                            }
                            if (!guardianEmails[i].equals("")) {
                                allEmailList = TextBuilders.appendPair(TextBuilders.newBuilderWith(allEmailList), guardianEmails[i], sep);
                            }
                        }

                    }
                }
                Intent composeEmailIntent = new Intent(Intent.ACTION_SEND);
                if (addressListType.equals("BCC")) {
                    // The whole list goes in as a single array element, so the email app gets one
                    // string with separators instead of separate addresses.
                    composeEmailIntent.putExtra(Intent.EXTRA_BCC, new String[]{allEmailList});
                } else {
                    composeEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{allEmailList});
                }
                composeEmailIntent.setType("text/html");
                startActivity(Intent.createChooser(composeEmailIntent, getString(R.string.SelectEmailApp)));
            }
        });
        builder.show();
    }

    /**
     * Resizes existing cells, creates cell views for any new students or columns, and then lays
     * out the attendance or grade view. Cells are created but never removed, so rowCount and
     * columnCount only grow.
     */
    public void rebuildGrid(boolean scrollToCurrent) {

        int totalCategories;
        if (gradeColumnMode) {
            if (attendanceMode) {
                // In column mode there is one column per day or per assignment. Otherwise only one
                // column is used.
                totalCategories = dayCount;
            } else {
                totalCategories = assignmentCount;
            }
        } else {
            totalCategories = 1;
        }

        // The row height is split into a score half and a comment half. For example, with
        // TABLE_ROW_HEIGHT 60 at density 2 the row is 120 and each half is 60.
        int rowHeight = TABLE_ROW_HEIGHT + (int) (30 * density);
        int commentHeight = (TABLE_ROW_HEIGHT / 2) + (int) (100 * density);


        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Cells built earlier are resized first, because cellWidth or the row height may
                // have changed since they were created.
                scoreViews[i][j].setWidth(cellWidth);
                scoreViews[i][j].setHeight(rowHeight / 2);

                cellContainers[i][j].setLayoutParams(
                        new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                cellBorders[i][j].setLayoutParams(
                        new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
            }
        }

        // New rows are given cells only for the current columnCount. Any new columns are added to
        // every row, including these ones, in the next block.
        if (studentCount > rowCount) {
            for (int i2 = rowCount; i2 < studentCount; i2++) {
                listPanels[i2] = new LinearLayout(this);
                listPanels[i2].setOrientation(LinearLayout.HORIZONTAL);
                listPanels[i2].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                listPanels[i2].setBackgroundResource(2131230812);

                TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, listPanels[i2]);

                for (int k = 0; k < columnCount; k++) {
                    cellRows[i2][k] = new LinearLayout(this);
                    cellRows[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellRows[i2][k].setGravity(Gravity.CENTER_VERTICAL);

                    cellContainers[i2][k] = new LinearLayout(this);
                    cellContainers[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellContainers[i2][k].setPadding(0, padding / 2, 0, 0);
                    cellContainers[i2][k].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));

                    scoreViews[i2][k] = new TextView(this);
                    scoreViews[i2][k].setSingleLine(true);
                    scoreViews[i2][k].setWidth(cellWidth);
                    scoreViews[i2][k].setHeight(rowHeight / 2);

                    // The tag encodes row * 1000 + column
                    scoreViews[i2][k].setTag(i2 * 1000 + k);
                    // This call uses the default unit of setTextSize, while the new-column block
                    // passes COMPLEX_UNIT_DIP.
                    scoreViews[i2][k].setTextSize(baseTextSize);
                    scoreViews[i2][k].setGravity(Gravity.CENTER);
                    scoreViews[i2][k].setOnClickListener(cellClickListener);
                    scoreViews[i2][k].setOnLongClickListener(cellLongClickListener);
                    cellContainers[i2][k].addView(scoreViews[i2][k]);

                    cellBorders[i2][k] = new LinearLayout(this);
                    cellBorders[i2][k].setOrientation(LinearLayout.VERTICAL);
                    cellBorders[i2][k].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBorders[i2][k].setTag(i2 * 1000 + k);
                    cellBorders[i2][k].setClickable(true);
                    cellBorders[i2][k].setBackgroundResource(backgroundValue.resourceId);
                    cellBorders[i2][k].setOnClickListener(commentClickListener);

                    commentViews[i2][k] = new TextView(this);
                    commentViews[i2][k].setTextSize(baseTextSize - 3);
                    commentViews[i2][k].setGravity(Gravity.CENTER);
                    commentViews[i2][k].setHeight(commentHeight);
                    commentViews[i2][k].setMaxLines(2);
                    cellBorders[i2][k].addView(commentViews[i2][k]);

                    cellRows[i2][k].addView(cellContainers[i2][k]);
                    cellRows[i2][k].addView(cellBorders[i2][k]);
                }
            }
            // This must be updated before the column block, so that block also fills in the rows
            // just added.
            rowCount = studentCount;
        }

        if (totalCategories > columnCount) {
            for (int i3 = 0; i3 < rowCount; i3++) {
                for (int k2 = columnCount; k2 < totalCategories; k2++) {
                    cellRows[i3][k2] = new LinearLayout(this);
                    cellRows[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellRows[i3][k2].setGravity(Gravity.CENTER_VERTICAL);

                    cellContainers[i3][k2] = new LinearLayout(this);
                    cellContainers[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellContainers[i3][k2].setPadding(0, padding / 2, 0, 0);
                    cellContainers[i3][k2].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));

                    scoreViews[i3][k2] = new TextView(this);
                    scoreViews[i3][k2].setSingleLine(true);
                    scoreViews[i3][k2].setWidth(cellWidth);
                    scoreViews[i3][k2].setHeight(rowHeight / 2);

                    scoreViews[i3][k2].setTag(i3 * 1000 + k2);
                    scoreViews[i3][k2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
                    scoreViews[i3][k2].setGravity(Gravity.CENTER);
                    scoreViews[i3][k2].setOnClickListener(cellClickListener);
                    scoreViews[i3][k2].setOnLongClickListener(cellLongClickListener);
                    cellContainers[i3][k2].addView(scoreViews[i3][k2]);

                    cellBorders[i3][k2] = new LinearLayout(this);
                    cellBorders[i3][k2].setOrientation(LinearLayout.VERTICAL);
                    cellBorders[i3][k2].setLayoutParams(
                            new LinearLayout.LayoutParams(cellWidth, rowHeight / 2));
                    cellBorders[i3][k2].setTag(i3 * 1000 + k2);
                    cellBorders[i3][k2].setOnClickListener(commentClickListener);
                    cellBorders[i3][k2].setClickable(true);
                    cellBorders[i3][k2].setBackgroundResource(backgroundValue.resourceId);

                    commentViews[i3][k2] = new TextView(this);
                    commentViews[i3][k2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize - 3);
                    commentViews[i3][k2].setGravity(Gravity.CENTER);
                    commentViews[i3][k2].setHeight(commentHeight);
                    commentViews[i3][k2].setMaxLines(2);
                    cellBorders[i3][k2].addView(commentViews[i3][k2]);

                    cellRows[i3][k2].addView(cellContainers[i3][k2]);
                    cellRows[i3][k2].addView(cellBorders[i3][k2]);
                }
            }
            // Arrays are 201 by 200, so studentCount must stay within 201 and the column total
            // within 200. addNewColumn keeps day and assignment counts below 199.
            columnCount = totalCategories;
        }

        // Counts or averages are recalculated before the layout methods that display them are
        // called.
        if (attendanceMode) {
            updateCounts();
            if (gradeColumnMode) {
                refreshRowLayout();
                refreshStudentRows();
                layoutAssessmentColumns();
                layoutRowCells();
                if (scrollToCurrent) {
                    scrollToCurrentColumn();
                }
            } else {
                rebuildLayout();
                layoutSubjectRows();
                layoutGridRows();
                layoutSummaryColumns();
                layoutSummaryRow();
            }
        } else {
            updateAverages();
            updateStudentLabels();
            if (gradeColumnMode) {
                refreshRowLayout();
                refreshStudentRows();
                layoutCategoryColumns();
                layoutScoreCells();
                if (scrollToCurrent) {
                    scrollToCurrentColumn();
                }
            } else {
                rebuildLayout();
                layoutSubjectRows();
                layoutGridRows();
                layoutGradeColumns();
                layoutSingleColumn();
            }
        }
        // Row backgrounds are refreshed last so that the sorted highlighting is applied to the
        // rebuilt rows.
        if (autoSort) {
            updateRowBackgrounds();
        }
    }

    /**
     * Starts adding a day in attendance mode or an assignment in grade mode. Both stop at 199
     * entries and need at least one student.
     */
    public void addNewColumn() {
        if (attendanceMode) {
            if (dayCount < 199) {
                if (studentCount > 0) {
                    // The flag tells the date picker result to create a new day, with today's date
                    // as the starting choice.
                    addingNewDay = true;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    showDatePicker();
                } else {
                    showMessageDialog(getString(R.string.AddStudentWarning));
                }
            } else {
                Toast.makeText(this, getString(R.string.MaxDayMessage), Toast.LENGTH_LONG).show();
            }
        }
        if (!attendanceMode) {
            if (assignmentCount < 199) {
                if (studentCount > 0) {
                    Intent intent = new Intent(this, EditAssignment.class);
                    intent.putExtra("assignmentFirst", true);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentMP", currentTerm);
                    intent.putExtra("currentPeriod", currentClass);
                    // The new assignment takes the next free index, which equals the current
                    // count.
                    intent.putExtra("currentAssignment", assignmentCount);
                    intent.putExtra("scale", density);
                    intent.putExtra("totalAssignments", assignmentCount);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("darkMode", darkMode);
                    // Request code 50 is handled in onActivityResult, where it selects the
                    // returned assignment.
                    startActivityForResult(intent, 50);
                } else {
                    showMessageDialog(getString(R.string.AddAssignmentWarning));
                }
            } else {
                Toast.makeText(this, getString(R.string.MaxAssignmentMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts each student's cells back into their row panel in display order, reversed when
     * reverseColumnOrder is set. The cells must already exist for every column below the count,
     * which rebuildGrid ensures.
     */
    public void refreshStudentRows() {
        gridLayout.removeAllViews();
        int totalColumns;
        if (attendanceMode) {
            totalColumns = dayCount;
        } else {
            totalColumns = assignmentCount;
        }
        for (int i = 0; i < studentCount; i++) {
            // Cells are removed from their old panel first, because a view cannot be added to a
            // new parent while it still has one.
            listPanels[i].removeAllViews();
            if (gradeColumnMode) {
                listPanels[i].setPadding(0, 0, 0, 0);
            } else {
                listPanels[i].setPadding(0, 0, padding * 6, 0);
            }
            if (reverseColumnOrder) {
                for (int j = totalColumns - 1; j > -1; j--) {
                    listPanels[i].addView(cellRows[i][j]);
                }
            } else {
                for (int j = 0; j < totalColumns; j++) {
                    listPanels[i].addView(cellRows[i][j]);
                }
            }
            gridLayout.addView(listPanels[i]);
        }
    }

    /**
     * Unselects every student and resets both the name row and the cell row to the plain
     * background.
     */
    public void clearSelectedStudents() {
        for (int i = 0; i < studentCount; i++) {
            studentFlags[i] = false;
            listRows[i].setBackgroundResource(2131230812);
            listPanels[i].setBackgroundResource(2131230812);
        }
        if (autoSort) {
            updateRowBackgrounds();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 50: {
                if (resultCode == Activity.RESULT_OK) {
                    // When no index is returned, the first assignment, index 0, is selected.
                    selectedAssignmentIndex = data.getIntExtra("visAssignmentInt", 0);
                }
                break;
            }
            case 1200: {
                // Amazon devices skip the voice data check result and create the engine directly.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    tts = new TextToSpeech(this, this);
                } else {
                    // The TTS data is installed, so the engine can be used
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        tts = new TextToSpeech(this, this);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.TTSAlertTitle))
                                .setMessage(getString(R.string.TTSAlertMessage)).setCancelable(false)
                                .setPositiveButton(getString(R.string.GetFromAppStore),
                                        new TtsMarketListener(this))
                                .setNegativeButton(getString(R.string.Dismiss),
                                        new TeacherAideCancelListener(this));
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }
                break;
            }
            case 60: {
                if (resultCode == Activity.RESULT_OK) {
                    // Case 60 is the last case, so the missing break does not cause a
                    // fall-through.
                    new BackgroundTask().execute(new String[]{"hi", null, null});
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu. Only when it is already closed does it ask
        // before leaving the activity.
        if (floatingMenuOpen) {
            floatingMenuOpen = false;
            refreshFabState();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getString(R.string.ConfirmExit);
            builder.setMessage(message).setCancelable(true)
                    .setPositiveButton(getString(R.string.Exit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    TeacherAidePro.this.finish();
                                }
                            }).setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
