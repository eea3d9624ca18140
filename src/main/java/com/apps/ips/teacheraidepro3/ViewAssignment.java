/*
 * Loads one assignment and the class's students from the "UserDB" preferences, shows the
 * assignment's details and each student's score, and writes score changes back. onCreate reads the
 * extras that pick the class and the assignment and builds the screen. It then calls
 * loadAssignment to fill the fields and refreshViews to draw the screen from them. Each stored
 * list is a comma-joined string with a blank entry at each end, so assignment n sits at index n +
 * 1. handleInput turns inputText into the selected student's score and stages the rebuilt list in
 * prefsEditor for BackgroundTask to commit and redraw. Detail edits are handed to EditAssignment
 * and reloaded when it returns.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.AssignmentSaveListener;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.ViewAssignmentHideKeyboardListener;
import app.util.TextBuilders;

/**
 * Shows one assignment of a class: its title, date, max points, category, description and
 * average, and every student's score, which can be changed here. The assignment's own details
 * are edited in EditAssignment.
 */
public class ViewAssignment extends AppCompatActivity {

    public boolean darkMode;
    public float scale;
    public String deviceType;
    public int currentYear;
    public int currentMP;
    public int currentPeriod;
    /**
     * This index is zero-based; in every stored list the assignment sits one entry further on,
     * after the leading blank entry.
     */
    public int currentAssignment;
    public int assignmentCount;
    public int studentNumber;
    public String className;
    /**
     * Suffix of every preferences key for this class, computed as year * 10000 + MP * 100 +
     * period, so year 1, MP 2, period 3 gives 10203.
     */
    public int dataKey;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public GradeCalculator gradeCalculator;

    public String title;
    public String description;
    public String category;
    public int maxPoints;
    public long dueDate;

    public int studentCount;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    /**
     * The raw stored score for each student, parallel to the name and id arrays; refreshViews and
     * the dialog pass it through gradeCalculator before showing it.
     */
    public String[] scores;
    /**
     * The index into the student arrays of the row whose dialog is open; editScore sets it and
     * handleInput reads it.
     */
    public int selectedStudent;
    // text typed in the score dialog, read by handleInput()
    public String inputText;

    public int padding;
    public LinearLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        gradeCalculator = new GradeCalculator();

        // The extras are read before setTheme so that darkMode is known, and the views are built
        // only after the theme is set.
        Bundle extras = getIntent().getExtras();
        studentNumber = extras.getInt("studentNumber");
        currentYear = extras.getInt("currentYear");
        currentMP = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        currentAssignment = extras.getInt("currentAssignment");
        assignmentCount = extras.getInt("totalAssignments");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        scale = extras.getFloat("scale");
        className = extras.getString("className");
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Only the two tablet types may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        padding = (int) (5 * scale);
        dataKey = currentYear * 10000 + currentMP * 100 + currentPeriod;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode)
            mainLayout.setBackgroundColor(Color.BLACK);
        else
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.LTGRAY);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            toolbar.setSubtitleTextColor(Color.GRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.ViewDetails));
        getSupportActionBar().setSubtitle(className);
        mainLayout.addView(toolbar);

        // In light mode the status-bar icons are switched to dark so they stay visible on the
        // light bar colour.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ScrollView scroller = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);
        scroller.addView(contentLayout);
        mainLayout.addView(scroller);

        setContentView(mainLayout);

        // The fields must be loaded first, because refreshViews draws only from them.
        loadAssignment();
        refreshViews();
    }

    // Reads the assignment at currentAssignment and the class's scores for it.
    public void loadAssignment() {
        // Each list defaults to " , ", which splits to two blank entries, the form of an empty
        // list. A stored " ,Quiz 1,Homework 1, " splits to four entries, so currentAssignment 1
        // reads index 2, "Homework 1".
        String[] titles = prefs.getString("title" + dataKey, " , ").split(",");
        String[] descriptions = prefs.getString("Adescription" + dataKey, " , ").split(",");
        String[] dates = prefs.getString("Adate" + dataKey, " , ").split(",");
        String[] points = prefs.getString("mxp" + dataKey, " , ").split(",");
        String[] categories = prefs.getString("Acat" + dataKey, " , ").split(",");
        int i = currentAssignment + 1;
        // "*!" is the stored form of a comma inside a title, since commas separate the entries.
        title = titles[i].replace("*!", ",");
        // The length test requires an entry after index i, the trailing blank, so a short list
        // gives empty text instead of reading past the end; "#!" is the stored form of a line
        // break.
        description = descriptions.length > i + 1 ? descriptions[i].replace("*!", ",").replace("#!", "\n") : "";
        category = categories.length > i + 1 ? categories[i] : "";
        // A whole number is taken as milliseconds, while "1578000000.5" becomes 1578000000500.
        // Text that parses as neither falls back to the current time.
        try {
            // a decimal value is seconds, as EditAssignment reads it
            if (dates[i].contains("."))
                dueDate = (long) (Double.parseDouble(dates[i]) * 1000);
            else
                dueDate = Long.parseLong(dates[i]);
        } catch (NumberFormatException e) {
            dueDate = System.currentTimeMillis();
        }
        try {
            // Blank or non-numeric points read as 0.
            maxPoints = Integer.parseInt(points[i].trim());
        } catch (NumberFormatException e) {
            maxPoints = 0;
        }

        // Each student takes four entries: first name, last name, id, and a fourth field that is
        // not read here.
        String[] students = prefs.getString("classStudentNames" + dataKey, " , ").split(",");
        // There are two blank end entries plus four per student. For example, "
        // ,Ann,Lee,2001,active,Bob,Ray,2002,inactive, " splits to 10 entries, so (10 - 2) / 4 = 2
        // students.
        studentCount = (students.length - 2) / 4;
        firstNames = new String[studentCount];
        lastNames = new String[studentCount];
        studentIds = new String[studentCount];
        scores = new String[studentCount];
        for (int s = 0; s < studentCount; s++) {
            firstNames[s] = students[s * 4 + 1];
            lastNames[s] = students[s * 4 + 2];
            studentIds[s] = students[s * 4 + 3];
            // Each student's scores live under "as" + dataKey + first + last + id, e.g.
            // "as0EmmaBrown1001"; a list too short to reach this assignment gives an empty score.
            String[] studentScores = prefs.getString("as" + dataKey + firstNames[s] + lastNames[s] + studentIds[s], " , ").split(",");
            scores[s] = studentScores.length > i + 1 ? studentScores[i] : "";
        }
    }

    public void refreshViews() {
        // The whole content is rebuilt from the fields, so calling this again after a load or a
        // save replaces the rows rather than adding to them.
        contentLayout.removeAllViews();
        int textColor = darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30);
        int accentColor = ContextCompat.getColor(this, darkMode ? R.color.ToolBarColorDark : R.color.ToolBarColor);

        CalendarDisplayHelper helper = new CalendarDisplayHelper();
        String date = helper.getMonthName(this, dueDate) + " " + helper.getDayOfMonth(this, dueDate) + ", " + helper.getDayOfWeekName(this, dueDate);
        // When the first statistic is 0 the average shows "-"; otherwise the fourth statistic is
        // formatted, with "%" added unless standards grading is on.
        float[] stats = gradeCalculator.getStatistics(this, currentAssignment, dataKey);
        String average = stats[0] == 0 ? "-" : gradeCalculator.formatScore((double) stats[3]) + (gradeCalculator.standardEnabled ? "" : "%");

        // the date is shown without a label
        int[] labels = {R.string.Title, 0, R.string.MaxPoints, R.string.CategoryText, R.string.Description, R.string.AverageTitle};
        // labels and values are parallel arrays and must keep the same length and order; a label
        // of 0 prints the value alone.
        String[] values = {title, date, "" + maxPoints, category, description, average};
        for (int k = 0; k < labels.length; k++) {
            StringBuilder line = new StringBuilder();
            if (labels[k] != 0)
                TextBuilders.appendAssignmentSuffix(this, labels[k], line, ": ");
            line.append(values[k]);
            TextView detail = new TextView(this);
            detail.setText(line.toString());
            detail.setTextColor(textColor);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            detail.setPadding(padding, padding, padding, padding);
            contentLayout.addView(detail);
        }

        TextView editButton = new TextView(this);
        editButton.setText(getString(R.string.EditAssignment));
        editButton.setTextColor(accentColor);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editButton.setPadding(padding, padding * 2, padding, padding * 3);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDetails();
            }
        });
        contentLayout.addView(editButton);

        for (int s = 0; s < studentCount; s++) {
            // The index is copied to a final local so that each row's listener opens its own
            // student.
            final int student = s;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding * 2, padding, padding * 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editScore(student);
                }
            });
            TextView name = new TextView(this);
            name.setText(firstNames[s] + " " + lastNames[s]);
            name.setTextColor(textColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Zero width with weight 1 gives the name all the spare width and pushes the score to
            // the right edge.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView score = new TextView(this);
            score.setText(gradeCalculator.getDisplayScore(this, scores[s], dataKey));
            score.setTextColor(accentColor);
            score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.addView(name);
            row.addView(score);
            contentLayout.addView(row);
        }
    }

    // The details are edited in EditAssignment, started in its edit mode with the same extras.
    public void editDetails() {
        // onActivityResult waits for request code 50. The current values go along so the editor
        // opens already filled in.
        Intent intent = new Intent(this, EditAssignment.class);
        intent.putExtra("assignmentFirst", false);
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("currentMP", currentMP);
        intent.putExtra("currentPeriod", currentPeriod);
        intent.putExtra("currentAssignment", currentAssignment);
        intent.putExtra("totalAssignments", assignmentCount);
        intent.putExtra("studentNumber", studentNumber);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("darkMode", darkMode);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("category", category);
        intent.putExtra("maxPoints", maxPoints);
        intent.putExtra("date", dueDate);
        startActivityForResult(intent, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns something other than RESULT_OK and leaves the screen as it was.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            // the assignments are sorted by date on save, so the edited one may have moved
            currentAssignment = data.getIntExtra("assignmentInt", currentAssignment);
            // The assignment is reloaded from preferences, where EditAssignment saved it; a
            // missing assignmentInt keeps the old index.
            loadAssignment();
            refreshViews();
        }
    }

    public void editScore(int student) {
        // This is stored before the dialog opens, because the dialog's listeners receive only this
        // activity and the input field.
        selectedStudent = student;
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(gradeCalculator.getDisplayScore(this, scores[student], dataKey));
        // The field starts with the displayed score, all selected, so typing replaces it.
        input.setSelectAllOnFocus(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(firstNames[student] + " " + lastNames[student]);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.Save), new AssignmentSaveListener(this, input));
        builder.setNegativeButton(getString(R.string.Cancel), new ViewAssignmentHideKeyboardListener(this, input));
        builder.show();
    }

    // Stores inputText as the selected student's score; BackgroundTask commits it.
    public void handleInput() {
        // The in-memory score is updated first so the next refreshViews shows it.
        scores[selectedStudent] = gradeCalculator.parseScoreInput(this, inputText, dataKey);
        String key = "as" + dataKey + firstNames[selectedStudent] + lastNames[selectedStudent] + studentIds[selectedStudent];
        String[] stored = prefs.getString(key, " , ").split(",");
        // The list is rebuilt with exactly assignmentCount entries between a leading " ," and a
        // trailing " ", copying the stored entries and leaving any gaps blank.
        StringBuilder list = new StringBuilder(" ,");
        // Take 3 assignments, currentAssignment 1, stored " ,7,6, " (4 entries) and a new score of
        // 9. At j 0 it copies 7 and at j 1 it writes 9. At j 2 no stored entry exists, so it stays
        // blank, giving " ,7,9,, ".
        for (int j = 0; j < assignmentCount; j++) {
            if (j == currentAssignment)
                list.append(scores[selectedStudent]);
            else if (stored.length > j + 2)
                list.append(stored[j + 1]);
            list.append(",");
        }
        // putString only stages the list; until a commit, prefs still returns the old value.
        prefsEditor.putString(key, list.append(" ").toString());
    }

    /**
     * Commits the staged editor off the main thread, then calls refreshViews on the main thread
     * once the write has finished.
     */
    public class BackgroundTask extends AsyncTask<String, Void, String> {

        public BackgroundTask(Object unused) {
        }

        @Override
        protected String doInBackground(String... params) {
            prefsEditor.commit();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            refreshViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; every item still goes on to the default
        // handling.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
