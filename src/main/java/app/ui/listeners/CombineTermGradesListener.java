/*
 * Saves combined final grades as a new class slot built from the checked terms. A term is chosen
 * in the dialog and the activity reloads students and computes finals. The current class's roster
 * is then copied under a key for that term and period, and one weighted assignment column is
 * written per checked term, with each student's term grade as its score. Finally the chosen term
 * is renamed in the year's term list and the period names are updated. All writes go through one
 * editor and are committed together before the alert.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.CombineTermGrades;
import com.apps.ips.teacheraidepro3.R;

public class CombineTermGradesListener implements DialogInterface.OnClickListener {
    public final CombineTermGrades grades;
    /**
     * Term numbers by dialog position; termIndices[which] is the term the combined grades are
     * saved under.
     */
    public final int[] termIndices;
    public CombineTermGradesListener(CombineTermGrades activity, int[] termArray) {
        this.grades = activity; this.termIndices = termArray;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CombineTermGrades activity=this.grades;
        int term = termIndices[which];
        // Both calls run before any student field or grade is read below.
        activity.loadStudents();
        activity.computeFinalGrades();
        int year = activity.currentYear;
        SharedPreferences prefs = activity.prefs;
        SharedPreferences.Editor prefsEditor =  activity.prefsEditor;
        // With year 20, term 3 and period 2 the key is 200302.
        int combinedKey = year* 10000 +term *100+activity.currentPeriod;
        // The roster of the class being viewed is copied as is to the new key, so the combined
        // class lists the same students.
        String existingNames = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("classStudentNames"), activity.classId, prefs, " , ");
        TextBuilders.putIndexedString("classStudentNames",  combinedKey, prefsEditor, existingNames);
        TextBuilders.putIndexedBoolean("categoryEnabled",  combinedKey, prefsEditor, true);
        TextBuilders.putIndexedBoolean("weightingEnabled",  combinedKey, prefsEditor, true);
        String categories = " ,";
        String titles = " ,";
        String details = " ,";
        String dates = " ,";
        String scores = " ,";
        String weights = " ,";
        String comments = " ,";
        // Six term slots; each checked box adds one column, and every list gets one field per
        // column so the lists stay aligned.
        for (int r = 0; r < 6; r++) {
            if ( activity.termCheckBoxes[r].isChecked()) {
                StringBuilder titlesBuilder = TextBuilders.newBuilderWith(titles);
                // Commas inside a term name are replaced by "*!" so the name cannot split into
                // extra fields of the comma-separated list.
                titles = TextBuilders.appendReplaced(activity.termNames[r], ",", "*!", titlesBuilder, ",");
                details = TextBuilders.concat(details, ",");
                // Each column gets the time of saving as its date and 100 as its max points.
                dates = TextBuilders.newBuilderWith(dates).append(System.currentTimeMillis()).append(',').toString();
                scores = TextBuilders.concat(scores, "100,");
                StringBuilder categoriesBuilder = TextBuilders.newBuilderWith(categories).append( activity.getString(R.string.Term)).append(' ');
                categoriesBuilder.append(1 + r).append(',');
                categories = categoriesBuilder.toString();
                // Each weight field is labeled with the same "Term n" text as the category,
                // followed by that term's weight from the activity.
                weights = TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith(weights).append( activity.getString(R.string.Term)).append(' ')
                        .append(1 + r).append(','), activity.weights[r], ",");
                comments = TextBuilders.concat(comments, ",");
            }
        }
        // Each list is stored with a trailing space, the closing padding that matches the leading
        // " ,".
        TextBuilders.putConcatString(titles, " ",  activity.prefsEditor, TextBuilders.concatIndex("title", combinedKey));
        TextBuilders.putConcatString(details, " ",  activity.prefsEditor, TextBuilders.concatIndex("Adescription", combinedKey));
        TextBuilders.putConcatString(dates, " ",  activity.prefsEditor, TextBuilders.concatIndex("Adate", combinedKey));
        TextBuilders.putConcatString(scores, " ",  activity.prefsEditor, TextBuilders.concatIndex("mxp", combinedKey));
        TextBuilders.putConcatString(categories, " ",  activity.prefsEditor, TextBuilders.concatIndex("Acat", combinedKey));
        TextBuilders.putConcatString(comments, " ",  activity.prefsEditor, TextBuilders.concatIndex("AclassroomId", combinedKey));
        TextBuilders.putConcatString(weights, " ",  activity.prefsEditor, TextBuilders.concatIndex("w", combinedKey));
        for (int s = 0; s <  activity.studentCount; s++) {
            // Per-student key suffix made of first name, last name and id joined together.
            String id = activity.firstNames[s] +  activity.lastNames[s]+ activity.studentIds[s];
            String perfects = " ,";
            comments = " ,";
            for (int r = 0; r < 6; r++) {
                if ( activity.termCheckBoxes[r].isChecked()) {
                    // One score per checked term, in the same order as the column lists written
                    // above, so columns and scores stay aligned. A term with no grade (-1) gets
                    // an empty score, which reads as not graded.
                    perfects = TextBuilders.newBuilderWith(perfects).append(activity.grades[s][r] == -1 ? "" : String.valueOf(activity.grades[s][r])).append(",").toString();
                    comments = TextBuilders.concat(comments, ",");
                }
            }
            TextBuilders.putConcatString(perfects, " ", prefsEditor, TextBuilders.concatIndexedSuffix("as", combinedKey, id));
            prefsEditor.putString(TextBuilders.concatIndexedSuffix("assignmentCom", combinedKey, id), comments + " ");
        }
        // The chosen term's name is overwritten in memory with the combined grades label before
        // the six names are saved for the year, so the new slot shows under that label.
        activity.termNames[term] = activity.getString(R.string.MenuCombineTermGrades);
        String english = " ,";
        for (int r = 0; r < 6; r++) {
            StringBuilder termNamesBuilder = TextBuilders.newBuilderWith(english);
            english = TextBuilders.appendReplaced(activity.termNames[r], ",", "*!", termNamesBuilder, ",");
        }
        TextBuilders.putConcatString(english, " ",  activity.prefsEditor, TextBuilders.newBuilderWith("termNames").append(year).toString());
        final String[] periods = new String[20];
        // Period names for the year and term are stored under year*100 + term; the default gives
        // blank fields, which become numbered names below.
        existingNames = prefs.getString(TextBuilders.newBuilderWith("cn").append(year*100 +term).toString(), " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] academicPeriods = existingNames.split(",");
        // Slots past the stored list or blank in it get a numbered default, so slot 0 becomes
        // "Period 1".
        for (int j = 0; j <  activity.maxPeriods; j++) {
            if(academicPeriods.length > j + 1) {
                if( academicPeriods[j + 1].equals("")) {
                    periods[j] =  activity.getString(R.string.Period) + " " + (j+1);
                } else periods[j] = academicPeriods[j + 1];
            } else {
                periods[j] =  activity.getString(R.string.Period) + " " + (j+1);
            }
        }
        // The current period's name overrides whatever was stored, with commas escaped as in the
        // term names.
        periods[ activity.currentPeriod] =  activity.periodNames[ activity.currentPeriod].replace(",", "*!");
        String commenters = " ,";
        // All 20 slots are written back, one field each, in the padded form.
        for (int l = 0; l < 20; l++) {
            StringBuilder periodBuilder = TextBuilders.newBuilderWith(commenters);
            commenters = TextBuilders.appendPair(periodBuilder, periods[l], ",");
        }
        TextBuilders.putConcatString(commenters, " ",  activity.prefsEditor, TextBuilders.newBuilderWith("cn").append(year *100+term).toString());
        // Only now are all the writes above saved; the alert then confirms them.
        activity.prefsEditor.commit();
        activity.showAlertDialog( activity.getString(R.string.Alert),
            activity.getString(R.string.SavedFinalGradesAlertMessage));
    }
}
