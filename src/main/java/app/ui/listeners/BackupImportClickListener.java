/*
 * Imports a comma-separated backup whose first cell reads "Version 16" into the current year's
 * preferences. onClick reads the chosen file twice: once to count rows and find the widest row,
 * then into a string grid sized from those counts. The grid is walked as six terms of thirty class
 * blocks each. For each term picked by the activity's selectedTerm (10 meaning all), it writes
 * each new student record, each class's student list and category weights, the class names per
 * term and the year's full student list, then commits. An alert about the import is shown
 * afterwards in every case.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Parses a version-2 text backup file and copies class names, students and
 * category settings into the chosen year's SharedPreferences, then shows a
 * confirmation dialog.
 */
public class BackupImportClickListener implements DialogInterface.OnClickListener {

    private final ImportFromVersion2 activity;
    /**
     * Candidate backup files; the dialog's item index picks one.
     */
    private final File[] files;

    public BackupImportClickListener(ImportFromVersion2 activity, File[] files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // A fresh writer per click, so its year and preference handles are set up here before any
        // write.
        PrefsWriter writer = new PrefsWriter();
        Context context = activity;
        String path = files[item].getPath();
        int yr = activity.currentYear;
        // tc ends as the widest row's token count and index_ as the row count; both size the grid.
        int tc = 0;
        int index_ = 0;
        int myTerm = activity.selectedTerm;
        int len = 0;
        writer.currentYear = yr;
        // When the writer has no handles yet, it opens the private "UserDB" preferences and an
        // editor on them; every key below goes through this one editor.
        if (writer.prefs == null) {
            writer.prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if (writer.editor == null) {
            writer.editor = writer.prefs.edit();
        }
        int start_1 = 0;
        String line = "";
        File file = new File(path);
        String totalStudentList = " ,";
        HashSet<String> writtenStudents = new HashSet<>();
        if (file.exists()) {
            // Count the rows and the widest row of the file.
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                while ((line = br.readLine()) != null) {
                    // StringTokenizer drops empty fields, so a run of commas yields no empty cell
                    // and the later values shift left.
                    StringTokenizer st1 = new StringTokenizer(line, ",");
                    len = 0;
                    while (st1.hasMoreTokens()) {
                        st1.nextToken();
                        len++;
                    }
                    if (tc < len) {
                        tc = len;
                    }
                    index_++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // After a read failure the row count is zero, so the grid holds only its two spare
                // rows.
                index_ = 0;
            }
            // Two spare rows and columns; cells that get no token stay null.
            String[][] stringBuffers = new String[index_ + 2][tc + 2];
            // Split each line of the file into the array.
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                while ((line = br.readLine()) != null) {
                    StringTokenizer st1 = new StringTokenizer(line, ",");
                    int index_i = 0;
                    while (st1.hasMoreTokens()) {
                        // Cells fill left to right in token order, one file line per row.
                        stringBuffers[start_1][index_i] = st1.nextToken();
                        index_i++;
                    }
                    start_1++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Get the file Version Number
            // and check if the file is Version 16.

            if ("Version 16".equals(stringBuffers[0][0])) {
                // Called once for the year, before any import key is put.
                writer.clearYearData(context, writer.currentYear);
                // Import Students' Info
                // Get Class Names and set up the keys of Classes and Category Weighting Names.
                int v16Start = 1;
                // v16Start is the header row of the current class block, starting after the
                // version row; v16Len is the previous block's size and carries over between terms,
                // so blocks are read back to back.
                int v16Len = 0;
                // Six terms of thirty class blocks; only the first twenty blocks of a term give
                // class names, students and settings, and the rest are only stepped over.
                for (int y1 = 0; y1 < 6; y1++) {
                    String classNameList = " ,";
                    for (int ip = 0; ip < 30; ip++) {
                        // Example: a block at row 1 with 3 students is 33 rows long, so the next
                        // header is row 34; a nameless block with no students is 2 rows.
                        v16Start += v16Len;
                        if (ip < 20) {
                            classNameList = TextBuilders.appendTrimmed(stringBuffers[v16Start][5], TextBuilders.newBuilderWith(classNameList), ",");
                        }
                        Log.e("TAPRO", "s" + y1 + " p" + ip);
                        // classID combines year, term and slot, and is the key used when all terms
                        // are imported.
                        int classID = TextBuilders.scaleAddInt(y1, 100, writer.currentYear * 10000, ip);
                        // Column 2 of the header holds the student count; a non-numeric value
                        // throws NumberFormatException, which is not caught here.
                        int numberOfStudent = Integer.parseInt(stringBuffers[v16Start][2].trim()); // # of students
                        String bStudent = " ,";
                        // Students are read only when this term is the selected one or all terms
                        // (10) are selected.
                        for (int j = 0; j < numberOfStudent && (myTerm == y1 || myTerm == 10); j++) {
                            if (j < 200 && ip < 20) {
                                // Student rows begin seven rows below the block header; at most
                                // 200 students per class are read.
                                int studentRow = v16Start + j + 7;
                                // str (columns 0, 2 and 3 joined by commas) identifies a student;
                                // studentKey is the same text without commas and becomes part of
                                // the record's key.
                                String str = stringBuffers[studentRow][0].trim() + "," + stringBuffers[studentRow][2].trim() + "," + stringBuffers[studentRow][3].trim();
                                String studentKey = stringBuffers[studentRow][0].trim() + stringBuffers[studentRow][2].trim() + stringBuffers[studentRow][3].trim();
                                // A student met in several classes or terms gets one record and
                                // one entry in the year list; later sightings only join the class
                                // list.
                                if (writtenStudents.add(str)) {
                                    totalStudentList = TextBuilders.concat3(totalStudentList, str, ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][0], TextBuilders.newBuilderWith(" ,"), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][2], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][3], TextBuilders.newBuilderWith(line), ",");
                                    // The record takes columns in the order 0, 2, 3, 1, a literal
                                    // 0, then 7, 5, 6.
                                    line = TextBuilders.concat(TextBuilders.appendTrimmed(stringBuffers[studentRow][1], TextBuilders.newBuilderWith(line), ","), "0,");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][7], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][5], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][6], TextBuilders.newBuilderWith(line), ",");
                                    String jex = "";
                                    // Non-empty columns 9 to 11 are joined with "!*" by
                                    // appendTrimmed, column 12 is appended last without it, and
                                    // the result becomes one field.
                                    if (!stringBuffers[studentRow][9].trim().equals("")) {
                                        jex = TextBuilders.appendTrimmed(stringBuffers[studentRow][9], TextBuilders.newBuilderWith(""), "!*");
                                    }
                                    if (!stringBuffers[studentRow][10].trim().equals("")) {
                                        jex = TextBuilders.appendTrimmed(stringBuffers[studentRow][10], TextBuilders.newBuilderWith(jex), "!*");
                                    }
                                    if (!stringBuffers[studentRow][11].trim().equals("")) {
                                        jex = TextBuilders.appendTrimmed(stringBuffers[studentRow][11], TextBuilders.newBuilderWith(jex), "!*");
                                    }
                                    if (!stringBuffers[studentRow][12].trim().equals("")) {
                                        jex = TextBuilders.newBuilderWith(jex).append(stringBuffers[studentRow][12].trim()).toString();
                                    }
                                    line = TextBuilders.concat3(line, jex, ",");
                                    // Next come column 4, the literal "available" with empty
                                    // fields, columns 19 to 23 with a 0 after 22, and columns 25
                                    // to 29 with a 0 after 28; column 24 is not carried over.
                                    line = TextBuilders.concat(TextBuilders.appendTrimmed(stringBuffers[studentRow][4], TextBuilders.newBuilderWith(line), ","), "available,,,,");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][19], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][20], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][21], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.concat(TextBuilders.appendTrimmed(stringBuffers[studentRow][22], TextBuilders.newBuilderWith(line), ","), "0,");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][23], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][25], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][26], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][27], TextBuilders.newBuilderWith(line), ",");
                                    line = TextBuilders.concat(TextBuilders.appendTrimmed(stringBuffers[studentRow][28], TextBuilders.newBuilderWith(line), ","), "0,");
                                    line = TextBuilders.appendTrimmed(stringBuffers[studentRow][29], TextBuilders.newBuilderWith(line), ", ");
                                    // The key is "year", the year number and studentKey.
                                    writer.editor.putString(TextBuilders.newBuilderWith("year").append(writer.currentYear).append(studentKey).toString(), line);
                                }
                                // The substring check keeps one ",active," entry per student in
                                // this class's list.
                                if (!bStudent.contains(str)) {
                                    bStudent = TextBuilders.concat3(bStudent, str, ",active,");
                                }

                            }

                        }

                        // With one term selected, cid drops the term part so the class lands at
                        // year*10000 + slot; for example, year 2 slot 5 gives 20005.
                        if (ip < 20 && (myTerm == y1 || myTerm == 10)) {
                            // a single imported term goes into the year's first term
                            int cid = myTerm == y1 ? writer.currentYear * 10000 + ip : classID;
                            TextBuilders.putConcatString(bStudent, " ", writer.editor, TextBuilders.concatIndex("classStudentNames", cid));
                            if (numberOfStudent > 0) {
                                // The settings row sits 18 rows below the header plus the student
                                // count; a header at row 1 with 3 students gives row 22. Classes
                                // with no students get no category keys.
                                int settingsRow = v16Start + numberOfStudent + 18;
                                // Column 1 "true" turns categories on and column 0 "true" turns
                                // weighting on; any other text counts as false.
                                if (stringBuffers[settingsRow][1].equals("true")) {
                                    TextBuilders.putIndexedBoolean("categoryEnabled", cid, writer.editor, true);
                                    if (stringBuffers[settingsRow][0].equals("true")) {
                                        TextBuilders.putIndexedBoolean("weightingEnabled", cid, writer.editor, true);
                                    } else {
                                        TextBuilders.putIndexedBoolean("weightingEnabled", cid, writer.editor, false);
                                    }
                                    String bWeight = " ,";
                                    for (int iw = 0; iw < 10; iw++) {
                                        // Ten category rows follow the settings row, each adding
                                        // its columns 0 and 1 to the weight list; in the example
                                        // above these are rows 23 to 32, inside the 33-row block.
                                        int weightRow = v16Start + numberOfStudent + 19 + iw;
                                        bWeight = TextBuilders.appendTrimmed(stringBuffers[weightRow][1], TextBuilders.newBuilderWith(TextBuilders.appendTrimmed(stringBuffers[weightRow][0], TextBuilders.newBuilderWith(bWeight), ",")), ",");
                                    }
                                    TextBuilders.putConcatString(bWeight, " ", writer.editor, TextBuilders.concatIndex("w", cid));
                                } else {
                                    TextBuilders.putIndexedBoolean("categoryEnabled", cid, writer.editor, false);
                                    TextBuilders.putIndexedBoolean("weightingEnabled", cid, writer.editor, false);
                                }
                            }
                        }
                        // Block size is 2 rows for a nameless class with no students, otherwise 30
                        // plus the student count.
                        if (numberOfStudent <= 0 && stringBuffers[v16Start][5].trim().equals("")) {
                            v16Len = 2;
                        } else {
                            v16Len = 30 + numberOfStudent;
                        }
                    }
                    if (myTerm == y1 || myTerm == 10) {
                        // Class names go under year*100 + term, or under year*100 for a single
                        // imported term; year 3 term 4 gives 304.
                        int cn = writer.currentYear * 100 + (myTerm == y1 ? 0 : y1);
                        TextBuilders.putConcatString(classNameList, " ", writer.editor, TextBuilders.concatIndex("cn", cn));
                    }
                }

                // The deduplicated list of every student written in this run, keyed by
                // "allStudentsList" and the year.
                TextBuilders.putConcatString(totalStudentList, " ", writer.editor, TextBuilders.newBuilderWith("allStudentsList").append(writer.currentYear).toString());
                // Runs only for version 16 files; commit writes all puts synchronously.
                writer.editor.commit();
            } else {
                // Any other first cell leads to no puts, only this toast.
                Toast.makeText(context.getApplicationContext(), "This backup file is not supported.", Toast.LENGTH_LONG).show();
            }


        }
            // Runs whether or not the file existed or was supported; selectedTerm 10 means all
            // terms were chosen.
            if(activity.selectedTerm == 10){
                activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.V2ImportConfirmation));
            } else {
                activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.V2ImportConfirmationOneTerm));
            }
    }
}
