/*
 * Builds a searchable list of the year's students from stored preference strings and shows, under
 * each name, every class across all terms that lists that student. onCreate reads the year and
 * display settings from the launching intent and builds the toolbar, search box and scrolling
 * list. It then calls loadStudents once to fill the parallel name, id and class arrays, and
 * filterStudents draws the first, unfiltered list. Each edit of the search box redraws the list
 * through filterStudents, which reads only those arrays. Tapping a row hands that student to the
 * student screen through openStudent.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

import app.ui.listeners.BrowseStudentsNoOpClickListener;

import java.util.Locale;

/**
 * Searches the students of the year's master list and shows the classes each one is in. A
 * student opens in the student screen.
 */
public class BrowseStudents extends AppCompatActivity {

    public boolean darkMode;
    public float scale;
    public String deviceType;
    public int currentYear;
    public String yearName;
    public SharedPreferences prefs;

    /**
     * Number of students read from the master list; firstNames, lastNames, studentIds and
     * studentClasses all have this length and share one index per student.
     */
    public int studentCount;
    public String[] firstNames;
    public String[] lastNames;
    public String[] studentIds;
    // the classes each student is in, as "class (term)" joined by ", "
    public String[] studentClasses;

    public int padding;
    public EditText searchBox;
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        scale = getResources().getDisplayMetrics().density;

        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        yearName = extras.getString("yearName");
        darkMode = extras.getBoolean("darkMode");
        // The theme is set from the intent before any view is built, so the views created below
        // take its colours.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        // Only the two tablet device types may rotate; every other device type is held in
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Paddings are in dp turned into pixels by the density, so 5 dp at a density of 2 gives 10
        // px.
        padding = (int) (5 * scale);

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
        getSupportActionBar().setTitle(getString(R.string.SearchStudents));
        getSupportActionBar().setSubtitle(yearName);
        mainLayout.addView(toolbar);

        // A light status bar gets dark icons through the light-status-bar flag so they stay
        // visible on the light toolbar colour; dark mode keeps the default light icons on black.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        searchBox = new EditText(this);
        searchBox.setHint(getString(R.string.SearchStudents));
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Every change to the text, including clearing it, rebuilds the list from the loaded
        // arrays; nothing is read from storage while typing.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterStudents(s.toString());
            }
        });
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setPadding(padding * 3, padding, padding * 3, padding);
        searchLayout.addView(searchBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(searchLayout);

        ScrollView scroller = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);
        scroller.addView(listLayout);
        mainLayout.addView(scroller);

        setContentView(mainLayout);

        // The arrays must be loaded before the first filterStudents call, which reads them; an
        // empty filter shows every student.
        loadStudents();
        filterStudents("");

        // With no students in the master list the list stays empty, and this alert explains why in
        // place of a no-match line.
        if (studentCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Alert));
            builder.setMessage(getString(R.string.NoStudentsAddedYet));
            builder.setPositiveButton(getString(R.string.Dismiss), new BrowseStudentsNoOpClickListener(this));
            builder.show();
        }
    }

    // Reads the year's master list and finds each student in the class lists of every term.
    public void loadStudents() {
        // The master list is one comma-joined string: a padding entry, then first name, last name
        // and id for each student, then a trailing padding entry. For " ,Ann,Lee,7, " the split
        // gives five entries, so studentCount is (5 - 2) / 3 = 1; the default " , " gives two
        // entries and no students.
        String[] all = prefs.getString("allStudentsList" + currentYear, " , ").split(",");
        studentCount = (all.length - 2) / 3;
        firstNames = new String[studentCount];
        lastNames = new String[studentCount];
        studentIds = new String[studentCount];
        studentClasses = new String[studentCount];
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = all[i * 3 + 1];
            lastNames[i] = all[i * 3 + 2];
            studentIds[i] = all[i * 3 + 3];
            studentClasses[i] = "";
        }

        // Entry term + 1 holds the name of that term; a missing or empty entry falls back to the
        // word for term and the one-based number, and "*!" in a stored name is turned back into
        // the comma it stands for.
        String[] termNames = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        for (int term = 0; term < 6; term++) {
            String termName;
            if (termNames.length > term + 1 && !termNames[term + 1].equals(""))
                termName = termNames[term + 1].replace("*!", ",");
            else
                termName = getString(R.string.Term) + " " + (term + 1);
            // Class names are keyed by year * 100 + term, and each class's students by year *
            // 10000 + term * 100 + period; for year 2, term 1, period 3 that is
            // "classStudentNames20103".
            String[] classNames = prefs.getString("cn" + (currentYear * 100 + term), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
            for (int period = 0; period < 20; period++) {
                String[] students = prefs.getString("classStudentNames" + (currentYear * 10000 + term * 100 + period), " , ").split(",");
                // Class lists store four fields per student, of which the first three are first
                // name, last name and id; classes with no students are skipped before their name
                // is looked up.
                int classCount = (students.length - 2) / 4;
                if (classCount == 0)
                    continue;
                String className;
                if (classNames.length > period + 1 && !classNames[period + 1].equals(""))
                    className = classNames[period + 1].replace("*!", ",");
                else
                    className = getString(R.string.Period) + " " + (period + 1);
                // A student belongs to a class only when all three fields match exactly, case
                // included; the break stops at the first match so a class is listed at most once
                // per student, and each later class is appended after ", ".
                for (int i = 0; i < studentCount; i++) {
                    for (int j = 0; j < classCount; j++) {
                        if (firstNames[i].equals(students[j * 4 + 1]) && lastNames[i].equals(students[j * 4 + 2])
                                && studentIds[i].equals(students[j * 4 + 3])) {
                            if (!studentClasses[i].equals(""))
                                studentClasses[i] += ", ";
                            studentClasses[i] += className + " (" + termName + ")";
                            break;
                        }
                    }
                }
            }
        }
    }

    public void filterStudents(String filterTerm) {
        listLayout.removeAllViews();
        // Matching is a case-insensitive substring search on first name, last name or id; the
        // empty string is contained in every name, so an empty box shows all students.
        String term = filterTerm.toLowerCase(Locale.getDefault());
        int textColor = darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30);
        int detailColor = darkMode ? Color.rgb(180, 180, 180) : Color.rgb(80, 80, 80);
        int shown = 0;
        for (int i = 0; i < studentCount; i++) {
            if (!firstNames[i].toLowerCase(Locale.getDefault()).contains(term)
                    && !lastNames[i].toLowerCase(Locale.getDefault()).contains(term)
                    && !studentIds[i].toLowerCase(Locale.getDefault()).contains(term))
                continue;
            // A final copy of the index is captured by the click handler, since the loop variable
            // keeps changing.
            final int student = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding * 2, padding, padding * 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStudent(student);
                }
            });
            TextView name = new TextView(this);
            // The id follows the name after two spaces only when it is not empty.
            name.setText(firstNames[i] + " " + lastNames[i] + (studentIds[i].equals("") ? "" : "  " + studentIds[i]));
            name.setTextColor(textColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            TextView classes = new TextView(this);
            classes.setText(studentClasses[i]);
            classes.setTextColor(detailColor);
            classes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            row.addView(name);
            row.addView(classes);
            listLayout.addView(row);
            shown++;
        }
        // The no-match line appears only when students exist but none pass the filter; with no
        // students at all the list stays blank.
        if (shown == 0 && studentCount > 0) {
            TextView none = new TextView(this);
            none.setText(getString(R.string.NoMatchingStudentsFound));
            none.setTextColor(detailColor);
            none.setPadding(padding, padding * 2, padding, padding * 2);
            listLayout.addView(none);
        }
    }

    // Opens the student screen outside "view" mode, so it shows this student only.
    public void openStudent(int student) {
        Intent intent = new Intent(this, ViewStudentTablet.class);
        // The student is identified by studentString, first name, last name and id joined without
        // separators, the same form Charts appends to the class key for attendance keys; index 0
        // and the "search" mode travel with it.
        intent.putExtra("i", 0);
        intent.putExtra("mode", "search");
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("currentYear", currentYear);
        intent.putExtra("darkMode", darkMode);
        intent.putExtra("studentString", firstNames[student] + lastNames[student] + studentIds[student]);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the caller; every item still goes on to
        // the default handling.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
