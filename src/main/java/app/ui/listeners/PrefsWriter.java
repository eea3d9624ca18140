/*
 * Moves one school year of gradebook data between the app's private "UserDB" SharedPreferences and
 * a text backup file that holds one value per line. createBackup walks the year's roster and then
 * six terms of class slots, writing each stored string on its own line in a fixed order.
 * restoreBackup reads the whole file and picks a branch by the label on its second line. That
 * branch wipes the target year through clearYearData, which calls clearTermData for every term and
 * slot and commits once, and then puts each non-empty line back under its key, converting older
 * notes lines through buildNoteFlags and rescaling older seat positions by a device-size ratio.
 * The prefs and editor fields are opened lazily and shared by all of these methods, so queued
 * edits from one call join the same editor batch until the next commit.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds the shared preference handles and the year index used by the backup, restore and clearing
 * methods. Although it extends AppCompatActivity, every method shown reads preferences, string
 * resources and toasts through the Context argument it is given, so callers must pass a live
 * context on each call.
 */
public class PrefsWriter extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Handle to the private "UserDB" preference file. clearTermData, clearYearData, restoreBackup
     * and createBackup each open it on first use when it is still null. buildNoteFlags reads it
     * without that check, so it must run only after one of the others has set it, as happens when
     * restoreBackup calls it.
     */
    public SharedPreferences prefs;
    /**
     * Single editor shared by every write in this class. clearTermData queues removals on it,
     * clearYearData commits the whole batch, and restoreBackup keeps queuing puts on the same
     * editor afterwards, committing again at the end of each branch and after any seat rescaling.
     * A SharedPreferences editor stays usable after commit, and later edits simply form the next
     * batch. createBackup never touches it.
     */
    public SharedPreferences.Editor editor;
    /**
     * Year index that every year-scoped key is built from. restoreBackup sets it from its year
     * argument before anything else, while createBackup overwrites it with the stored
     * "currentYear" value, or 0 when that is absent. It also indexes the yearNames list at
     * currentYear + 1.
     */
    public int currentYear;

    /**
     * Number of class slots per term used when clearing, when writing a backup and when restoring
     * layouts 12 to 18. createBackup fills arrays with a fixed size of 20 indexed by slot, so this
     * value must not exceed 20. The restore branches for layouts 6 to 11 loop over ten slots
     * instead, while clearYearData always clears all slotCount slots.
     */
    public int slotCount = 20;

    /**
     * Converts a notes line from an older backup into the flagged format,
     * marking notes that match a preset positive (P) or negative (N) note.
     */
    public String buildNoteFlags (
			  // Application context
			  Context context,
			  // Notes line from the backup
			  String columnData) {

	// Scratch builder. Each append step below seeds a new builder with the running string and then
	// replaces that string with the result of TextBuilders.appendPair.
	StringBuilder bob;

	// Preset positive and negative notes
	String[] positiveArray = new String[10];
	String[] negativeArray = new String[10];
	// The presets come from the saved positiveNotes and negativeNotes strings and fall back to the
	// app's default string resources when a key has never been saved.
	String positiveNotes = prefs.getString("positiveNotes", context.getString(R.string.DefaultPositiveNotes));
	String[] positiveSplit = positiveNotes.split(",");
	String negativeNotes = prefs.getString("negativeNotes", context.getString(R.string.DefaultNegativeNotes));
	String[] negativeSplit = negativeNotes.split(",");
        // Copies entries 1 to 10 and skips index 0, the leading padding field of the stored list.
        // Each split must therefore yield at least eleven fields, or this loop throws
        // ArrayIndexOutOfBoundsException. Blank presets are copied as they are and skipped later
        // during matching.
        for (int i = 0; i < 10; i++) {
            positiveArray[i] = positiveSplit[i + 1];
            negativeArray[i] = negativeSplit[i + 1];
        }

        // The incoming line is a padded list of pairs: one leading padding field, two fields per
        // pair, then one trailing padding field, which is why the pair count subtracts two before
        // halving. For example, " ,a,Good, " splits into four fields, giving (4 - 2) / 2 = 1 pair,
        // with "a" at index 1 and "Good" at index 2.
        String[] columnSplit = columnData.split(",");
        // Drop the leading and trailing entries, then halve to get the number of pairs
        int numPairs = (columnSplit.length - 2) / 2;

        // The result keeps the padded form. It opens with " ," and gets a closing " " after the
        // loop, so a later split on "," still yields the end fields even when the last flag is
        // empty, because Java's String.split drops trailing empty strings but keeps a lone space.
        String noteString = " ,";
        // Each pair is written exactly once. Pair i occupies padded indexes 1 + 2i and 2 + 2i, so
        // pair 0 uses indexes 1 and 2 and pair 1 uses 3 and 4, and the separator passed after the
        // note text carries the flag.
        for (int i = 0; i < numPairs; i++) {
            // Prevents writing the same pair twice. Once a preset matches, the later presets and
            // the whole negative search are skipped. Because the positive loop runs first, a note
            // text that appears in both preset lists is flagged P.
            boolean savedNote = false;
            // First, search for positive notes.
            for (int j = 0; j < 10; j++) {
                // Only search if no note was saved for this pair yet,
                // and if the search target is not blank
                if (!savedNote && !positiveArray[j].equals("")) {
                    // Matching uses an exact, case-sensitive String.equals on the note text at
                    // index 2 + 2i. The field at 1 + 2i is copied through but never compared.
                    // Blank presets were excluded just above, so an empty note cannot match an
                    // unused preset slot.
                    if (columnSplit[2 + (i * 2)].equals(positiveArray[j])) {
                        // Appends the pair's first field with a plain comma separator, then the
                        // note text with ",P," so that P sits as its own field between commas.
                        bob = TextBuilders.newBuilderWith(noteString);
                        noteString = TextBuilders.appendPair(bob,
                            columnSplit[1 + (i * 2)], ","
                        );
                        bob = TextBuilders.newBuilderWith(noteString);
                        noteString = TextBuilders.appendPair(bob,
                            columnSplit[2 + (i * 2)], ",P,"
                        );
                        savedNote = true;
                    }
                }
            }
            // Negative presets are tried only when no positive preset matched this pair, because
            // every test in this loop also checks savedNote.
            for (int j = 0; j < 10; j++) {
                // Only search if no note was saved for this pair yet,
                // and if the search target is not blank
                if (!savedNote && !negativeArray[j].equals("")) {
                    if (columnSplit[2 + (i * 2)].equals(negativeArray[j])) {
                        // Same output as the positive case, except that the flag field between
                        // commas is N.
                        bob = TextBuilders.newBuilderWith(noteString);
                        noteString = TextBuilders.appendPair(bob,
                            columnSplit[1 + (i * 2)], ","
                        );
                        bob = TextBuilders.newBuilderWith(noteString);
                        noteString = TextBuilders.appendPair(bob,
                            columnSplit[2 + (i * 2)], ",N,"
                        );
                        savedNote = true;
                    }
                }
            }
            // Otherwise, save the note without a flag.
            if (!savedNote) {
                // No preset matched, or every preset is blank. The note is kept with an empty flag
                // field: the separator after the note text is ",," with nothing between the two
                // commas.
                bob = TextBuilders.newBuilderWith(noteString);
                noteString = TextBuilders.appendPair(bob,
                    columnSplit[1 + (i * 2)], ","
                );
                bob = TextBuilders.newBuilderWith(noteString);
                noteString = TextBuilders.appendPair(bob,
                    columnSplit[2 + (i * 2)], ",,"
                );
            }
        }
        // Closes the padded list with a trailing space. With "Good" among the positive presets, "
        // ,a,Good, " becomes a list whose single entry has the fields a, Good and P. An unmatched
        // note gets the same shape with an empty third field.
        noteString = TextBuilders.concat(noteString, " ");

        // Returns the rebuilt list. restoreBackup stores it as a student's sNotes value when
        // reading layouts 7 through 12.
        return noteString;
    }

    /**
     * Removes all information for a selected period of one year.
     */
    public void clearTermData (
			// Application context
			Context context,
			// Year
			int year,
			// Term 0-5
			int term,
			// Slot
			int slot,
			// Commit when done (false for clearYearData function)
			boolean commit) {

        // Opens the preference file on first use, so this method also works when called on its own
        // before restoreBackup or clearYearData has set prefs.
        if (prefs == null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        // Reuses any editor that already holds queued changes, so the removals queued here join
        // the caller's batch instead of starting a separate one.
        if (editor == null) {
            editor = prefs.edit();
        }

        // Combines year, term and slot into the period number that suffixes every per-class key.
        // restoreBackup and createBackup compute the number for each slot with the same call and
        // the same argument order.
        int period = TextBuilders.scaleAddInt(term, 100, year * 10000, slot);
	// Queues removal of each per-class key for this slot: the three feature flags, both seating
	// template numbers, and the strings for weights, grades, grade scale, dates, class notes,
	// titles and assignment details. Removing a key that was never stored has no effect in a
	// SharedPreferences editor, so empty slots need no special case.
	TextBuilders.removeIndexedPref(
	    "categoryEnabled",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "weightingEnabled",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "standardEnabled",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "seatingChartTemplateInt",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "seatingChartTemplateIntTwo",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "w",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "customGrades",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "gradeScale",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "date",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "classNotes",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "title",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "Adescription",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "Adate",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "mxp",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "Acat",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "AclassroomId",
	    period,
	    editor
	);
	// Remove custom grade scales
	TextBuilders.removeIndexedPref(
	    "gradeScale",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "customGrades",
	    period,
	    editor
	);

        // Reads the class roster from prefs, not from the editor, so removals queued earlier in
        // this batch do not hide it. A missing key yields the padded empty default " , ", which
        // splits into two fields and so gives zero students.
        String[] studentsArray = TextBuilders.getSplitString(
	    "classStudentNames",
	    period,
	    prefs,
	    " , ",
	    ","
	);
        // A class roster entry has four fields, and two padding fields surround the list. For
        // example, " ,A,B,1,x, " splits into six fields, so (6 - 2) / 4 = 1 student, whose fields
        // sit at indexes 1 to 4.
        int numStudents = (studentsArray.length - 2) / 4;
        // Clear the student info for this class
        for (int i = 0; i < numStudents; i++) {
            // Only the first three fields of an entry form the student key suffix; the fourth is
            // not part of it. With fields A, B and 1 the suffix is "AB1", the same suffix
            // restoreBackup builds from the first three values of a student line.
            String studentNumber = studentsArray[1 + (i * 4)] + studentsArray[2 + (i * 4)] + studentsArray[3 + (i * 4)];

            // Queues removal of the five per-student records for this class, each keyed by the
            // period number followed by the student suffix: attendance, attendanceCom, as,
            // assignmentCom and sNotes.
            editor.remove("attendance" + period + studentNumber);
            editor.remove("attendanceCom" + period + studentNumber);
            editor.remove("as" + period + studentNumber);
            editor.remove("assignmentCom" + period + studentNumber);
            editor.remove("sNotes" + period + studentNumber);
        }

        // The roster key is removed only after the loop above has used it to find every student
        // key. The keys that follow (both seat coordinate strings and the two group strings) have
        // no per-student part.
        TextBuilders.removeIndexedPref(
	    "classStudentNames",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "seatCoordinates",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "seatCoordinatesTwo",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "groupStudents",
	    period,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "groupNumbers",
	    period,
	    editor
	);
        // Commits only when asked. clearYearData passes false, so every term and slot it clears is
        // written in its own single commit at the end.
        if (commit) {
            editor.commit();
        }
    }

    /**
     * Removes all information for an entire school year.
     */
    public void clearYearData (
			// Application context
			Context context,
			// Year
			int year) {

        // Opens prefs and creates the shared editor if needed. The editor created here is the same
        // one that clearTermData and a following restore keep using.
        if (prefs == null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }

	// Queues removal of the year-level keys: both template coordinate strings and the custom
	// titles, which are keyed by year alone rather than by period.
	TextBuilders.removeIndexedPref(
	    "templateCoordinates1-",
	    year,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "templateCoordinates2-",
	    year,
	    editor
	);
	TextBuilders.removeIndexedPref(
	    "customTitles",
	    year,
	    editor
	);


        // Get all students in the school year
        String[] studentsArray = TextBuilders.getSplitString(
	    "allStudentsList",
	    year,
	    prefs,
	    " , ",
	    ","
	);
        // A year roster entry has three fields between the two padding fields, one fewer than a
        // class roster entry. For example, " ,A,B,1, " splits into five fields and gives (5 - 2) /
        // 3 = 1 student with suffix "AB1". A missing key yields " , " and zero students.
        int numStudents = (studentsArray.length - 2) / 3;
        for (int j = 0; j < numStudents; j++) {
            String studentNumber = studentsArray[1 + (j * 3)] + studentsArray[2 + (j * 3)] + studentsArray[3 + (j * 3)];
            // Removes each student's year record before the roster itself, because the roster is
            // the only source of the key suffixes.
            editor.remove("year" + year + studentNumber);
        }

        // Six terms per year. Each term has its own class-name list and classroom-id list, keyed
        // by (year * 100) + term, so year 1, term 3 uses 103.
        for (int term = 0; term < 6; term++) {

	    TextBuilders.removeIndexedPref(
		"cn",
		(year * 100) + term,
		editor
	    );
	    TextBuilders.removeIndexedPref(
		"classClassroomIds",
		(year * 100) + term,
		editor
	    );

            // Clears every slot of the term with commit set to false, so nothing is written until
            // the single commit below. This covers all slotCount slots, including those a ten-slot
            // restore never fills.
            for (int slot = 0; slot < slotCount; slot++) {
                clearTermData(context, year, term, slot, false);
            }
        }

	// Removed last because the per-student loop above needed it. After the commit, the year's
	// per-class, per-student and roster keys are gone, so a restore that skips empty fields does
	// not leave old values under them.
	TextBuilders.removeIndexedPref(
	    "allStudentsList",
	    year,
	    editor
	);

        // One commit covers every removal queued above and in clearTermData.
        // SharedPreferences.Editor.commit is synchronous and returns only after the write has been
        // made.
        editor.commit();
    }

    /**
     * Parses a backup file with all user-created data and places it in the app
     */
    public void restoreBackup (
			// Application context
			Context context,
    			// Backup file path
    			String path,
    			// Year
    			int year,
    			// Phone, Small Tablet, Medium Tablet, or Large Tablet
    			String deviceType) {

        // The year argument is the destination. Every key written below uses it, whatever year the
        // backup was made from.
        currentYear = year;
        if (prefs == null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }

	File backupFile = new File (path);

        // A missing file only shows a toast; nothing is cleared or written.
        if (backupFile.exists()) {
            // The file is read twice, first to count its lines so the array can be sized and then
            // to fill the array.
            int numLines = 0;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(backupFile));
                while (reader.readLine() != null) {
                    numLines++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If counting fails, the count falls back to zero lines.
                numLines = 0;
            }

            // Adds two spare slots past the last line of the file; they stay null.
            numLines = numLines + 2;
            String[] backupArray = new String[numLines];
            try {
                BufferedReader reader = new BufferedReader(new FileReader(backupFile));
                int i = 0;
                String line;
                // Stores line i of the file at index i, so index 0 is the title line and index 1
                // the version line. Every branch below addresses lines by these indexes.
                while ((line = reader.readLine()) != null) {
                    backupArray[i] = line;
                    i++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Each backup version has its own line layout
            String[] splitToGetBackupVersion = backupArray[1].split(",");
            // The second line holds the layout label and, after a comma, the label of the device
            // type that made the backup; createBackup writes "phone", "mtablet" or "tablet" there.
            // Each branch hard-codes the line offsets of one layout. A label that matches none of
            // them shows a toast without clearing anything.
            if (splitToGetBackupVersion[0].equals("TAP Backup Version 18")) {
                StringBuilder bob;
                // Wipes the destination year and commits before writing, because the loops below
                // skip empty lines, "0" templates and non-"true" flags instead of removing keys.
                // Clearing first makes those skipped values read as absent afterwards.
                clearYearData(context, currentYear);

                // Indexes 3 to 5 hold the year-level template coordinates and custom titles, in
                // the order createBackup writes them. An empty line leaves the just-cleared key
                // absent.
                if (!backupArray[3].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates1-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[3]);
                }
                if (!backupArray[4].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates2-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[4]);
                }
                if (!backupArray[5].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"customTitles"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[5]);
                }

                // Only the destination year's name is replaced, with the text at index 6. The
                // other names come from the saved list or from a default of three localized year
                // labels. With the default, currentYear must be 0, 1 or 2 so that index
                // currentYear + 1 exists; year 1 replaces the element at index 2.
                String[] yearNamesArray = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ").split(",");
                yearNamesArray[currentYear + 1] = backupArray[6];
                String yearNamesTemp = " ,";
		// Rebuilds exactly three names from indexes 1 to 3 and drops any further entries. The
		// closing space keeps the padded form.
		for (int i = 0; i < 3; i++) {
		    bob = TextBuilders.newBuilderWith(
			yearNamesTemp
		    );
		    yearNamesTemp = TextBuilders.appendPair(bob,
			yearNamesArray[i + 1], ","
		    );
		}
		yearNamesTemp = TextBuilders.concat(yearNamesTemp, " ");
                editor.putString("yearNames", yearNamesTemp);

                String allStudentsTemp = " ,";
                // Index 8 holds the roster count written by createBackup. A non-numeric value
                // throws NumberFormatException out of this method after the year has already been
                // cleared.
                int rosterSize = Integer.parseInt(backupArray[8]);
                for (int i = 0; i < rosterSize; i++) {
                    // Roster lines start at index 9. Each whole line is stored as that student's
                    // year record. Its fields 1 to 3 form the key suffix and are also added to
                    // allStudentsList, giving the three-fields-per-student layout that
                    // clearYearData and createBackup read back.
                    String[] dataArray = backupArray[9 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[9 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		// Closes the year roster with the padding space and stores it under the destination year.
		bob = TextBuilders.newBuilderWith(
			"allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // Class blocks begin after the roster and one blank line. With a roster of 25, the
                // roster fills indexes 9 to 33, index 34 is blank and the first block starts at
                // 35.
                int lineCounter = 10 + rosterSize;
                String periodTemp = " ,";
                // Largest number of grade cells in any class
		int highestStudentNumber = 0;
                // Blocks follow in term-major order, six terms of slotCount slots each, which is
                // the order createBackup writes them. lineCounter is the only cursor, so each
                // block's length must be computed correctly for the next block to be found.
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    String classClassroomIdsTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        // Identifies this term and slot in every per-class key below, using the
                        // same call that clearTermData uses.
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        // Splits the block's header line: term name, class name, classroom id,
                        // three true/false flags and two seating template numbers.
                        String[] dataArray = backupArray[lineCounter].split(",");

			// Only slot 0's header feeds the term-name list, so each term contributes one name,
			// and the copies of the term name in the other headers are ignored.
			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        // Every slot adds an entry even when its class name is blank, so a name's
                        // position in the list stays equal to its slot number.
                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        // Classroom ids are collected the same way, one entry per slot, from the
                        // third header field.
                        classClassroomIdsTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classClassroomIdsTemp),
			    dataArray[2], ","
			);

                        // Only the exact text "true" writes a flag. Anything else leaves the key
                        // absent, and createBackup reads an absent flag back as false.
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[5].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }
                        // A template of "0" writes nothing, and a non-numeric value is dropped
                        // because the NumberFormatException is caught and ignored, so one bad
                        // field does not stop the restore. createBackup reads an absent template
                        // back as 0.
                        if (!dataArray[6].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[6]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateInt"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (!dataArray[7].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[7]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateIntTwo"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        // Fixed offsets for this layout: +1 w, +2 customGrades, +3 gradeScale, +4
                        // date, +5 classNotes, +6 title, +7 Adescription, +8 Adate, +9 mxp, +10
                        // Acat, +11 AclassroomId, +12 row count. Each non-empty line is stored
                        // unchanged.
                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
			if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("classNotes", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adescription", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 8]
			    );
                        }
                        if (!backupArray[lineCounter + 9].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 9]
			    );
                        }
                        if (!backupArray[lineCounter + 10].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 10]
			    );
                        }
                        if (!backupArray[lineCounter + 11].equals("")) {
                            editor.putString(TextBuilders.concatIndex("AclassroomId", period),
				backupArray[lineCounter + 11]
			    );
                        }

                        // Number of students in the class. A non-numeric line throws
                        // NumberFormatException out of the restore.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 12]);

                        // Counts the entries in the title and date lists by subtracting the two
                        // padding fields. An empty line splits into one field and gives -1, whose
                        // product with the row count never exceeds the running maximum, which
                        // starts at 0.
                        int titleLength = backupArray[lineCounter + 6].split(",").length - 2;
                        int assignLength = backupArray[lineCounter + 4].split(",").length - 2;
                        // Estimates the class's grid size in cells. For example, 30 titles and 40
                        // rows give 1200 cells, which is above the 1000 limit used below but under
                        // 2000.
                        int titleLengthPlusRows = titleLength * numRows;
                        if (highestStudentNumber < titleLengthPlusRows) {
                            highestStudentNumber = titleLengthPlusRows;
                        }
                        int assignLengthPlusRows = assignLength * numRows;
                        if (highestStudentNumber < assignLengthPlusRows) {
                            highestStudentNumber = assignLengthPlusRows;
                        }


			// Rebuilds the class roster in padded form by appending each raw student line.
			// createBackup ends each student line with a comma after its four fields, so joining
			// the lines yields a list with four fields per student.
			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 13 + (row * 6)]
			    ).toString();

			    // A student line has no padding field, so its first three values sit at indexes 0
			    // to 2. Joined together, they give the same suffix that clearTermData derives from
			    // indexes 1 to 3 of the padded roster.
			    String[] studentArray = backupArray[lineCounter + 13 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    // Each row is six lines: the student line, then attendance, attendanceCom, as,
			    // assignmentCom and sNotes. Row r starts at lineCounter + 13 + 6r, so with r = 2
			    // the student line is at +25.
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 16 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 16 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 17 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 17 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 18 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 18 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        // An empty class writes no roster key, leaving it absent as clearYearData
                        // left it.
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // After the rows come four lines: seat coordinates, second seat
                        // coordinates, group students and group numbers, at +13 to +16 past the
                        // last row offset.
                        if (!backupArray[lineCounter + 13 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 13 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 14 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinatesTwo", period),
				backupArray[lineCounter + 14 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 15 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 15 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 16 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 16 + (numRows * 6)]
			    );
                        }
                        // A block has 13 fixed lines, six lines per row, four tail lines and two
                        // blank separators, which is 19 + 6n lines. With 2 rows the next block
                        // starts 31 lines later.
                        lineCounter = lineCounter + 19 + (numRows * 6);
                    }

		    // The class-name and classroom-id lists are stored only if some slot had a value. The
		    // literal compared against is the all-blank form, the same default createBackup uses
		    // when these keys are absent.
		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    if (!classNamesTemp.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
			bob = TextBuilders.newBuilderWith("cn");
                        editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                    }
		    classClassroomIdsTemp = TextBuilders.concat(classClassroomIdsTemp, " ");
                    if (!classClassroomIdsTemp.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
			bob = TextBuilders.newBuilderWith("classClassroomIds");
                        editor.putString(bob.append((currentYear * 100) + i).toString(), classClassroomIdsTemp);
                    }
                }
	        // Stores the six term names collected from slot 0 of each term under the year's
	        // termNames key.
	        periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

		// The cell limit depends on the device manufacturer string: 1000 when it equals the one
		// name checked here, and 2000 otherwise.
		int limit;
                if (Build.MANUFACTURER.equals("Amazon")) {
                    limit = 1000;
                } else {
                    limit = 2000;
                }
                // When any class's title or date count multiplied by its row count exceeds the
                // limit, useScrollView is set false. Otherwise the setting keeps its previous
                // value, because nothing here sets it true.
                if (highestStudentNumber > limit) {
                    editor.putBoolean("useScrollView", false);
                }

                // One commit writes everything queued since clearYearData's commit.
                editor.commit();

            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 17")) {
                StringBuilder bob;
                // Layout 17 matches layout 18 except that its blocks have no Adescription line.
                // The offsets from Adate onward are therefore one smaller, and a block is 18 + 6n
                // lines.
                clearYearData(context, currentYear);

                if (!backupArray[3].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates1-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[3]);
                }
                if (!backupArray[4].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates2-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[4]);
                }
                if (!backupArray[5].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"customTitles"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[5]);
                }

                String[] yearNamesArray = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ").split(",");
                yearNamesArray[currentYear + 1] = backupArray[6];
                String yearNamesTemp = " ,";
		for (int i = 0; i < 3; i++) {
		    bob = TextBuilders.newBuilderWith(
			yearNamesTemp
		    );
		    yearNamesTemp = TextBuilders.appendPair(bob,
			yearNamesArray[i + 1], ","
		    );
		}
		yearNamesTemp = TextBuilders.concat(yearNamesTemp, " ");
                editor.putString("yearNames", yearNamesTemp);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[8]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[9 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[9 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // Same start as layout 18: the header and year-level lines fill indexes 0 to 8,
                // and the blocks start one blank line after the roster.
                int lineCounter = 10 + rosterSize;
                String periodTemp = " ,";
                // Largest number of grade cells in any class
		int highestStudentNumber = 0;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    String classClassroomIdsTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        // The header fields are the same as in layout 18: term, class name,
                        // classroom id, three flags and two seating templates.
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        classClassroomIdsTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classClassroomIdsTemp),
			    dataArray[2], ","
			);

                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[5].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (!dataArray[6].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[6]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateInt"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (!dataArray[7].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[7]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateIntTwo"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
			if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("classNotes", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        // From here the offsets are +7 Adate, +8 mxp, +9 Acat and +10
                        // AclassroomId. No Adescription key is written, so it stays cleared for
                        // every slot.
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 8]
			    );
                        }
                        if (!backupArray[lineCounter + 9].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 9]
			    );
                        }
                        if (!backupArray[lineCounter + 10].equals("")) {
                            editor.putString(TextBuilders.concatIndex("AclassroomId", period),
				backupArray[lineCounter + 10]
			    );
                        }

                        // The row count sits at +11 in this layout.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 11]);

                        // Same grid estimate as layout 18; title is still at +6 and date at +4.
                        int titleLength = backupArray[lineCounter + 6].split(",").length - 2;
                        int assignLength = backupArray[lineCounter + 4].split(",").length - 2;
                        int titleLengthPlusRows = titleLength * numRows;
                        if (highestStudentNumber < titleLengthPlusRows) {
                            highestStudentNumber = titleLengthPlusRows;
                        }
                        int assignLengthPlusRows = assignLength * numRows;
                        if (highestStudentNumber < assignLengthPlusRows) {
                            highestStudentNumber = assignLengthPlusRows;
                        }


			String csnTemp = " ,";
			// Rows start at lineCounter + 12, six lines each, in the same order as layout 18.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 12 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 12 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 16 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 16 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 17 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 17 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The four tail lines sit at +12 to +15 past the last row offset.
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 13 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinatesTwo", period),
				backupArray[lineCounter + 13 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 14 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 14 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 15 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 15 + (numRows * 6)]
			    );
                        }
                        // Advances by 18 + 6n lines: with 3 rows the next block starts 36 lines
                        // later.
                        lineCounter = lineCounter + 18 + (numRows * 6);
                    }


		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    // Same all-blank test as layout 18, so a term with no named classes writes no
                    // class-name key.
                    if (!classNamesTemp.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
			bob = TextBuilders.newBuilderWith("cn");
                        editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                    }
		    classClassroomIdsTemp = TextBuilders.concat(classClassroomIdsTemp, " ");
                    if (!classClassroomIdsTemp.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
			bob = TextBuilders.newBuilderWith("classClassroomIds");
                        editor.putString(bob.append((currentYear * 100) + i).toString(), classClassroomIdsTemp);
                    }
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

		int limit;
                // Same device-dependent cell limit and useScrollView rule as layout 18.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    limit = 1000;
                } else {
                    limit = 2000;
                }
                if (highestStudentNumber > limit) {
                    editor.putBoolean("useScrollView", false);
                }

                editor.commit();

            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 16")) {
		StringBuilder bob;

                // Layout 16 has no classroom ids: the header has no id field, the AclassroomId
                // line is absent, and no classClassroomIds list is built, so those keys stay
                // cleared.
                clearYearData(context, currentYear);

                if (!backupArray[3].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates1-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[3]);
                }
                if (!backupArray[4].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates2-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[4]);
                }
                if (!backupArray[5].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"customTitles"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[5]);
                }

                String[] yearNamesArray = prefs.getString("yearNames", " ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, ").split(",");
                yearNamesArray[currentYear + 1] = backupArray[6];
                String yearNamesTemp = " ,";
		for (int i = 0; i < 3; i++) {
		    bob = TextBuilders.newBuilderWith(
			yearNamesTemp
		    );
		    yearNamesTemp = TextBuilders.appendPair(bob,
			yearNamesArray[i + 1], ","
		    );
		}
		yearNamesTemp = TextBuilders.concat(yearNamesTemp, " ");
                editor.putString("yearNames", yearNamesTemp);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[8]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[9 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[9 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // The year-level lines sit at the same indexes as in layouts 17 and 18, so the
                // blocks again start at 10 + roster size.
                int lineCounter = 10 + rosterSize;
                String periodTemp = " ,";
                // Largest number of grade cells in any class
		int highestStudentNumber = 0;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        // Without the id field, the header values shift left by one: the flags are
                        // at indexes 2 to 4 and the seating templates at 5 and 6.
                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (!dataArray[5].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[5]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateInt"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (!dataArray[6].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[6]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateIntTwo"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        // Offsets in this layout are +1 w, +2 customGrades, +3 gradeScale, +4
                        // date, +5 classNotes, +6 title, +7 Adate, +8 mxp and +9 Acat, with the
                        // row count at +10.
                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("classNotes", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 8]
			    );
                        }
                        if (!backupArray[lineCounter + 9].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 9]
			    );
                        }

                        int numRows = Integer.parseInt(backupArray[lineCounter + 10]);

                        // Same grid estimate as the newer layouts; title and date keep their +6
                        // and +4 offsets.
                        int titleLength = backupArray[lineCounter + 6].split(",").length - 2;
                        int assignLength = backupArray[lineCounter + 4].split(",").length - 2;
                        int titleLengthPlusRows = titleLength * numRows;
                        if (highestStudentNumber < titleLengthPlusRows) {
                            highestStudentNumber = titleLengthPlusRows;
                        }
                        int assignLengthPlusRows = assignLength * numRows;
                        if (highestStudentNumber < assignLengthPlusRows) {
                            highestStudentNumber = assignLengthPlusRows;
                        }


			String csnTemp = " ,";
			// Rows start at lineCounter + 11, six lines each.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 11 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 11 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 16 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 16 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The four tail lines sit at +11 to +14 past the last row offset.
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinatesTwo", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 13 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 13 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 14 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 14 + (numRows * 6)]
			    );
                        }
                        // Advances by 17 + 6n lines: 11 fixed lines, four tail lines and two
                        // blanks, plus six per row.
                        lineCounter = lineCounter + 17 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    // Unlike layouts 17 and 18, the class-name list is stored even when every name
                    // is blank.
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

		int limit;
                if (Build.MANUFACTURER.equals("Amazon")) {
                    limit = 1000;
                } else {
                    limit = 2000;
                }
                if (highestStudentNumber > limit) {
                    editor.putBoolean("useScrollView", false);
                }

                editor.commit();

	    } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 15")) {
		StringBuilder bob;

                // Layout 15 has no custom titles and no year name. Indexes 3 and 4 hold the
                // template coordinates, index 5 is skipped, index 6 holds the roster count and the
                // roster lines start at 7.
                clearYearData(context, currentYear);

                if (!backupArray[3].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates1-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[3]);
                }
                if (!backupArray[4].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates2-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[4]);
                }

                String allStudentsTemp = " ,";
                // Unlike the newer layouts, the roster count is read from index 6.
                int rosterSize = Integer.parseInt(backupArray[6]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[7 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[7 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // The first block starts at 8 + roster size, one blank line after the roster. The
                // blocks have the same shape as in layout 16.
                int lineCounter = 8 + rosterSize;
                String periodTemp = " ,";
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        // The header values are at the same positions as in layout 16: the flags
                        // at indexes 2 to 4 and the templates at 5 and 6.
                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (!dataArray[5].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[5]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateInt"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (!dataArray[6].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[6]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateIntTwo"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("classNotes", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 8]
			    );
                        }
                        if (!backupArray[lineCounter + 9].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 9]
			    );
                        }

                        // The row count is at +10, as in layout 16.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 10]);

			String csnTemp = " ,";
			// Rows start at lineCounter + 11, six lines each.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 11 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 11 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 16 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 16 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinatesTwo", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 13 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 13 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 14 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 14 + (numRows * 6)]
			    );
                        }
                        // Advances by 17 + 6n lines, the same block length as layout 16.
                        lineCounter = lineCounter + 17 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

                // This layout computes no grid-size estimate, so useScrollView is left unchanged.
                editor.commit();

            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 14")) {
		StringBuilder bob;

                // Layout 14 is layout 15 without a class notes line in each block, so title moves
                // to +5 and the row count to +9. The classNotes keys stay cleared.
                clearYearData(context, currentYear);

                if (!backupArray[3].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates1-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[3]);
                }
                if (!backupArray[4].equals("")) {
		    bob = TextBuilders.newBuilderWith(
			"templateCoordinates2-"
		    );
		    bob.append(currentYear);
                    editor.putString(bob.toString(), backupArray[4]);
                }

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[6]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[7 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[7 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // The roster count is at index 6 and the blocks start at 8 + roster size, as in
                // layout 15.
                int lineCounter = 8 + rosterSize;
                String periodTemp = " ,";
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (!dataArray[5].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[5]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateInt"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        if (!dataArray[6].equals("0")) {
                            try {
                                int template = Integer.parseInt(dataArray[6]);
				bob = TextBuilders.newBuilderWith(
				    "seatingChartTemplateIntTwo"
				);
                                editor.putInt(bob.append(period).toString(), template);
                            } catch (NumberFormatException ignored) {
                            }
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        // The title line is at +5 here, immediately after the date line.
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        // The row count sits at +9 in this layout.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			// Rows start at lineCounter + 10, six lines each.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 10 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The four tail lines sit at +10 to +13 past the last row offset.
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinatesTwo", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 13 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 13 + (numRows * 6)]
			    );
                        }
                        // Advances by 16 + 6n lines; with 1 row the next block starts 22 lines
                        // later.
                        lineCounter = lineCounter + 16 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

                editor.commit();

            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 13")) {
		StringBuilder bob;

                // Layout 13 has no year-level lines: the roster count is at index 3, the roster
                // lines start at 4, and the blocks start at 5 + roster size. Headers carry no
                // seating template numbers, and blocks have no second seat coordinates line.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                // The roster count moves to index 3 because the template and title lines are
                // absent.
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                String periodTemp = " ,";
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
                        int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        // The header holds only the term name, the class name and three flags, so
                        // no seating template keys are written.
                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        // The row count is at +9, with the rows starting at +10.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 10 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    backupArray[lineCounter + 15 + (row * 6)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString("classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // Only three tail lines follow the rows: seat coordinates, group students
                        // and group numbers. The seatCoordinatesTwo keys stay cleared.
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        // Advances by 15 + 6n lines: ten fixed lines, three tail lines and two
                        // blanks, plus six per row.
                        lineCounter = lineCounter + 15 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

                // Commits before rescaling, because the rescale reads the seat coordinates back
                // from prefs, which only returns committed values.
                editor.commit();

                // Scaling here depends only on the source device label in the version line: none
                // when it is "ltablet", 1.2 when it is "mtablet", and 1.5 for any other label. The
                // deviceType argument is not consulted in this branch.
                if (!splitToGetBackupVersion[1].equals("ltablet")) {
		    double alterRatio = 1.5;
                    // Smaller scaling if the source tablet was medium.
                    if (splitToGetBackupVersion[1].equals("mtablet")) {
                        alterRatio = 1.2;
                    }
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < slotCount; j++) {
                            int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            // Reads each slot's restored seat string. The default " , " marks a
                            // slot with no seats, which is skipped.
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                // Each seat has five fields between the two padding fields. For
                                // example, " ,a,b,c,100,40, " splits into seven fields, giving (7
                                // - 2) / 5 = 1 seat.
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        // The fourth and fifth fields of seat r sit at padded
                                        // indexes 5r + 4 and 5r + 5. A value containing a decimal
                                        // point is parsed as a double and any other value as an
                                        // int. Either is multiplied by the ratio and cast to int,
                                        // which truncates toward zero, so 100 and 40 at 1.5 become
                                        // 150 and 60.
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(),
					    (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(),
					    (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    // The fifth field is scaled the same way; 45.9 at 1.25 would
                                    // give 57.375 and store 57.
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(),
					    (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(),
					    (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                // Rebuilds the padded seat list with all five fields per seat;
                                // only the last two fields have changed.
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                // Queues the rescaled string under the same key, replacing the
                                // value restored above.
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    // A second commit stores the rescaled seats. It runs only when the source
                    // label was not "ltablet".
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 12")) {
		StringBuilder bob;

                // Layout 12 is read exactly like layout 13. The differences are that notes lines
                // are converted by buildNoteFlags, and that the seat ratio depends on both the
                // current device type and the source device type.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                // Same start as layout 13: roster count at index 3 and blocks at 5 + roster size.
                int lineCounter = 5 + rosterSize;
                String periodTemp = " ,";
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < slotCount; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 10 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				// Rewrites notes from this layout into the flagged form before storing them, so
				// each note entry gains its P, N or empty flag field.
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    buildNoteFlags(context, backupArray[lineCounter + 15 + (row * 6)])
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        // Advances by 15 + 6n lines, the same block length as layout 13.
                        lineCounter = lineCounter + 15 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

                // Commits before the seat pass so that prefs returns the restored seat strings.
                editor.commit();

                // The ratio is chosen from the deviceType argument and the source label in the
                // version line. Any pair not listed, including equal types, keeps 1.0 and skips
                // rescaling. For example, a "phone" backup restored on an "ltablet" device scales
                // 90 to 135, and an "mtablet" backup on an "ltablet" device turns 90 into 112.5,
                // stored as 112.
                double alterRatio;
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = 0.8333333333333334;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = 0.6666666666666666;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    // A medium tablet restoring a phone backup enlarges seat positions by 1.2, so
                    // 50 becomes 60.
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    // A medium tablet restoring a "tablet" backup shrinks positions to just under
                    // 0.8 of their value before truncation.
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    // A large tablet restoring a phone backup enlarges positions by 1.5.
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    // A large tablet restoring a medium tablet backup enlarges positions by 1.25.
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1.0;
                }
                // Rescaling runs only for a ratio other than 1.0 and covers every slotCount slot
                // of each term.
                if (alterRatio != 1.0) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < slotCount; j++) {
                            int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString(
				"seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                // Scales the fourth and fifth fields of each seat the same way as
                                // in layout 13, with truncation toward zero.
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString(
				    "seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    // Commits the rescaled seat strings, a second commit after the one that stored
                    // the restored data.
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 10") || splitToGetBackupVersion[0].equals("TAP Backup Version 11")) {
		StringBuilder bob;

                // Layouts 10 and 11 share the layout-12 reader but hold only ten slots per term,
                // so the slot loops below stop at 10 and slots 10 to 19 of each term stay cleared.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                String periodTemp = " ,";
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    // Ten blocks per term rather than slotCount, so the class-name list built here
                    // has ten entries.
                    for (int j = 0; j < 10; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

			if (j == 0) {
			    bob = TextBuilders.newBuilderWith(
				periodTemp
			    );
			    periodTemp = TextBuilders.appendPair(bob,
				dataArray[0], ","
			    );
			}

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        // The row count is at +9, with six lines per row starting at +10.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 10 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				// Notes lines are converted by buildNoteFlags, as in layout 12.
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    buildNoteFlags(context, backupArray[lineCounter + 15 + (row * 6)])
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("groupNumbers", period),
				backupArray[lineCounter + 12 + (numRows * 6)]
			    );
                        }
                        // Advances by 15 + 6n lines per block.
                        lineCounter = lineCounter + 15 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }
                periodTemp = TextBuilders.concat(periodTemp, " ");
		TextBuilders.putBuiltString(TextBuilders.newBuilderWith("termNames"), currentYear, editor, periodTemp);

                editor.commit();

                double alterRatio;
                // (double) 5 / (double) 6 and (double) 2 / (double) 3 evaluate to the same doubles
                // as the literals in the layout-12 branch, so both branches scale identically.
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = (double) 5 / (double) 6;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = (double) 2 / (double) 3;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1;
                }
                if (alterRatio != 1) {
                    for (int i = 0; i < 6; i++) {
                        // The seat pass also covers only ten slots, matching the blocks read
                        // above.
                        for (int j = 0; j < 10; j++) {
			    int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 9")) {
		StringBuilder bob;

                // Layout 9 has the same block shape as layouts 10 and 11, but its headers carry no
                // term name to collect: dataArray[0] is ignored and no termNames key is written.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    // Ten blocks per term, as in layouts 10 and 11.
                    for (int j = 0; j < 10; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
				csnTemp = bob.append(
				    backupArray[lineCounter + 10 + (row * 6)]
				).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				// Notes pass through buildNoteFlags, as in layouts 10 to 12.
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    buildNoteFlags(context, backupArray[lineCounter + 15 + (row * 6)])
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        // The group students line is stored unchanged.
                        if (!backupArray[lineCounter + 11 + (numRows * 6)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("groupStudents", period),
				backupArray[lineCounter + 11 + (numRows * 6)]
			    );
                        }
                        if (!backupArray[lineCounter + 12 + (numRows * 6)].equals("")) {
                            // Older group entries get an extra empty field
                            String[] splitGroupNumbers = backupArray[lineCounter + 12 + (numRows * 6)].split(",");
                            // Each record has four fields. For example, " ,a,b,c,d, " splits into
                            // six fields, giving (6 - 2) / 4 = 1 record, which is written back
                            // with a fifth, empty field.
                            int allStudentsInGroup = (splitGroupNumbers.length - 2) / 4;
			    String bobTemp1 = " ,";
                            for (int k = 0; k < allStudentsInGroup; k++) {
				bob = TextBuilders.newBuilderWith(
				    bobTemp1
				);
				bobTemp1 = TextBuilders.appendPair(bob,
				    splitGroupNumbers[1 + (k * 4)], ","
				);
				bobTemp1 = TextBuilders.appendPair(TextBuilders.newBuilderWith(bobTemp1),
				    splitGroupNumbers[2 + (k * 4)], ","
				);
				bobTemp1 = TextBuilders.appendPair(TextBuilders.newBuilderWith(bobTemp1),
				    splitGroupNumbers[3 + (k * 4)], ","
				);
				bobTemp1 = TextBuilders.appendPair(TextBuilders.newBuilderWith(bobTemp1),
				    splitGroupNumbers[4 + (k * 4)], ",,"
				);
                            }
			    bobTemp1 = TextBuilders.concat(bobTemp1, " ");
                            // Stores the widened list in place of the raw line.
                            TextBuilders.putIndexedString(
				"groupNumbers",
				period,
				editor,
				bobTemp1
			    );
                        }
                        // Advances by 15 + 6n lines per block.
                        lineCounter = lineCounter + 15 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }

                // Commits before the seat pass, which reads the restored strings back from prefs.
                editor.commit();

                double alterRatio;
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = (double) 5 / (double) 6;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = (double) 2 / (double) 3;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1;
                }
                if (alterRatio != 1) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 10; j++) {
			    int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 8")) {
		StringBuilder bob;

                // In layout 8, each block ends with only a seat coordinates line after the rows,
                // followed by two blank lines, so no group keys are written.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < 10; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("customGrades", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("gradeScale", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 6]
			    );
                        }
                        if (!backupArray[lineCounter + 7].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 7]
			    );
                        }
                        if (!backupArray[lineCounter + 8].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 8]
			    );
                        }

                        // The row count is at +9, with the rows at +10.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 9]);

			String csnTemp = " ,";
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 10 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 10 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 13 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 14 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 14 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 15 + (row * 6)].equals("")) {
				// Notes are converted by buildNoteFlags.
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    buildNoteFlags(context, backupArray[lineCounter + 15 + (row * 6)])
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The single tail line is at +10 past the last row offset.
                        if (!backupArray[lineCounter + 10 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 10 + (numRows * 6)]
			    );
                        }
                        // Advances by 13 + 6n lines: ten fixed lines, six per row, the seat line
                        // and two blanks.
                        lineCounter = lineCounter + 13 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }

                // Commits before the seat pass reads from prefs.
                editor.commit();

                double alterRatio;
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = (double) 5 / (double) 6;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = (double) 2 / (double) 3;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1;
                }
                if (alterRatio != 1) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 10; j++) {
			    int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 7")) {
		StringBuilder bob;

                // Layout 7 lacks the customGrades and gradeScale lines, so date moves to +2, title
                // to +3 and the row count to +7, and those two keys stay cleared.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < 10; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        // The date line sits at +2 here.
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 6]
			    );
                        }

                        // The row count is at +7.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 7]);

			String csnTemp = " ,";
			// Rows start at lineCounter + 8, six lines each.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 8 + (row * 6)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 8 + (row * 6)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 9 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 9 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 10 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 10 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 11 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 6)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 6)]
				);
			    }
			    if (!backupArray[lineCounter + 13 + (row * 6)].equals("")) {
				// Notes are converted by buildNoteFlags, as in layouts 8 to 12.
				editor.putString(
				    TextBuilders.concatIndexedSuffix("sNotes", period, studentNumber),
				    buildNoteFlags(context, backupArray[lineCounter + 13 + (row * 6)])
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The seat line is at +8 past the last row offset.
                        if (!backupArray[lineCounter + 8 + (numRows * 6)].equals("")) {
                            editor.putString(TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 8 + (numRows * 6)]
			    );
                        }
                        // Advances by 11 + 6n lines; with 2 rows the next block starts 23 lines
                        // later.
                        lineCounter = lineCounter + 11 + (numRows * 6);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }

                // Commits before the seat pass reads from prefs.
                editor.commit();

                double alterRatio;
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = (double) 5 / (double) 6;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = (double) 2 / (double) 3;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1;
                }
                if (alterRatio != 1) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 10; j++) {
			    int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    editor.commit();
                }
            } else if (splitToGetBackupVersion[0].equals("TAP Backup Version 6")) {
		StringBuilder bob;

                // Layout 6 stores five lines per student with no notes line, so rows advance by
                // five and no sNotes keys are written.
                clearYearData(context, currentYear);

                String allStudentsTemp = " ,";
                int rosterSize = Integer.parseInt(backupArray[3]);
                for (int i = 0; i < rosterSize; i++) {
                    String[] dataArray = backupArray[4 + i].split(",");
                    String studentNumber = dataArray[1] + dataArray[2] + dataArray[3];
		    bob = TextBuilders.newBuilderWith(
			"year"
		    );
                    editor.putString(TextBuilders.appendIndexSuffix(bob, currentYear, studentNumber), backupArray[4 + i]);
                    allStudentsTemp = TextBuilders.appendPair(new StringBuilder().append(allStudentsTemp),
			dataArray[1], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[2], ","
		    );
                    allStudentsTemp = TextBuilders.appendPair(TextBuilders.newBuilderWith(allStudentsTemp),
			dataArray[3], ","
		    );
                }
		allStudentsTemp = TextBuilders.concat(allStudentsTemp, " ");
		bob = TextBuilders.newBuilderWith(
		    "allStudentsList"
		);
		bob.append(currentYear);
                editor.putString(bob.toString(), allStudentsTemp);

                int lineCounter = 5 + rosterSize;
                for (int i = 0; i < 6; i++) {
                    String classNamesTemp = " ,";
                    for (int j = 0; j < 10; j++) {
			int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                        String[] dataArray = backupArray[lineCounter].split(",");

                        classNamesTemp = TextBuilders.appendPair(
			    TextBuilders.newBuilderWith(classNamesTemp),
			    dataArray[1], ","
			);

                        if (dataArray[2].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"categoryEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[3].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"weightingEnabled",
				period,
				editor,
				true
			    );
                        }
                        if (dataArray[4].equals("true")) {
			    TextBuilders.putIndexedBoolean(
				"standardEnabled",
				period,
				editor,
				true
			    );
                        }

                        if (!backupArray[lineCounter + 1].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("w", period),
				backupArray[lineCounter + 1]
			    );
                        }
                        if (!backupArray[lineCounter + 2].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("date", period),
				backupArray[lineCounter + 2]
			    );
                        }
                        if (!backupArray[lineCounter + 3].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("title", period),
				backupArray[lineCounter + 3]
			    );
                        }
                        if (!backupArray[lineCounter + 4].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Adate", period),
				backupArray[lineCounter + 4]
			    );
                        }
                        if (!backupArray[lineCounter + 5].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("mxp", period),
				backupArray[lineCounter + 5]
			    );
                        }
                        if (!backupArray[lineCounter + 6].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("Acat", period),
				backupArray[lineCounter + 6]
			    );
                        }

                        // The row count is at +7, as in layout 7.
                        int numRows = Integer.parseInt(backupArray[lineCounter + 7]);

			String csnTemp = " ,";
			// Row r starts at lineCounter + 8 + 5r and holds the student line followed by four
			// data lines.
			for (int row = 0; row < numRows; row++) {
			    bob = TextBuilders.newBuilderWith(
				csnTemp
			    );
			    csnTemp = bob.append(
				backupArray[lineCounter + 8 + (row * 5)]
			    ).toString();

			    String[] studentArray = backupArray[lineCounter + 8 + (row * 5)].split(",");
			    String studentNumber = studentArray[0] + studentArray[1] + studentArray[2];

			    if (!backupArray[lineCounter + 9 + (row * 5)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendance", period, studentNumber),
				    backupArray[lineCounter + 9 + (row * 5)]
				);
			    }
			    if (!backupArray[lineCounter + 10 + (row * 5)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("attendanceCom", period, studentNumber),
				    backupArray[lineCounter + 10 + (row * 5)]
				);
			    }
			    if (!backupArray[lineCounter + 11 + (row * 5)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("as", period, studentNumber),
				    backupArray[lineCounter + 11 + (row * 5)]
				);
			    }
			    if (!backupArray[lineCounter + 12 + (row * 5)].equals("")) {
				editor.putString(
				    TextBuilders.concatIndexedSuffix("assignmentCom", period, studentNumber),
				    backupArray[lineCounter + 12 + (row * 5)]
				);
			    }
			}

			csnTemp = TextBuilders.concat(csnTemp, " ");
                        if (numRows > 0) {
			    TextBuilders.putIndexedString(
				"classStudentNames",
				period,
				editor,
				csnTemp
			    );
			}
                        // The seat line follows the last row at +8 + 5n.
                        if (!backupArray[lineCounter + 8 + (numRows * 5)].equals("")) {
                            editor.putString(
				TextBuilders.concatIndex("seatCoordinates", period),
				backupArray[lineCounter + 8 + (numRows * 5)]
			    );
                        }
                        // Advances by 11 + 5n lines; with 4 rows the next block starts 31 lines
                        // later.
                        lineCounter = lineCounter + 11 + (numRows * 5);
                    }

		    classNamesTemp = TextBuilders.concat(classNamesTemp, " ");
                    bob = TextBuilders.newBuilderWith("cn");
                    editor.putString(bob.append((currentYear * 100) + i).toString(), classNamesTemp);
                }

                // Commits before the seat pass reads from prefs.
                editor.commit();

                double alterRatio;
                if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("mtablet")) {
                    // Phone or small tablet restoring a medium tablet backup.
                    alterRatio = (double) 5 / (double) 6;
                } else if ((deviceType.equals("phone") || deviceType.equals("stablet")) && splitToGetBackupVersion[1].equals("tablet")) {
                    // Phone or small tablet restoring a large tablet backup.
                    alterRatio = (double) 2 / (double) 3;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.2;
                } else if ((deviceType.equals("mtablet") && splitToGetBackupVersion[1].equals("tablet"))) {
                    alterRatio = 0.7999999999999999;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("phone"))) {
                    alterRatio = 1.5;
                } else if ((deviceType.equals("ltablet") && splitToGetBackupVersion[1].equals("mtablet"))) {
                    alterRatio = 1.25;
                } else {
                    // No scaling needed
                    alterRatio = 1;
                }
                // Uses the same device-pair ratios and ten-slot rescale as layouts 7 to 11.
                if (alterRatio != 1) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 10; j++) {
			    int period = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                            String readCoords = TextBuilders.getIndexedString("seatCoordinates",
				period,
				prefs,
				" , "
			    );
                            if (!readCoords.equals(" , ")) {
                                String[] splitCoords = readCoords.split(",");
                                int numRows = (splitCoords.length - 2) / 5;
                                for (int row = 0; row < numRows; row++) {
                                    // Scale the fourth and fifth value of each seat, truncated to whole numbers
                                    if (splitCoords[(row * 5) + 4].contains(".")) {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 4] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 4]) * alterRatio), "");
                                    }
                                    if (splitCoords[(row * 5) + 5].contains(".")) {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Double.parseDouble(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    } else {
                                        splitCoords[(row * 5) + 5] = TextBuilders.appendIndexSuffix(new StringBuilder(), (int) (Integer.parseInt(splitCoords[(row * 5) + 5]) * alterRatio), "");
                                    }
                                }
                                String tempSeatCoords = " ,";
                                for (int row = 0; row < numRows; row++) {
				    bob = TextBuilders.newBuilderWith(
					tempSeatCoords
				    );
				    tempSeatCoords = TextBuilders.appendPair(bob,
					splitCoords[(row * 5) + 1], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 2], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 3], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 4], ","
				    );
				    tempSeatCoords = TextBuilders.appendPair(TextBuilders.newBuilderWith(tempSeatCoords),
					splitCoords[(row * 5) + 5], ","
				    );
                                }
				tempSeatCoords = TextBuilders.concat(tempSeatCoords, " ");
                                TextBuilders.putIndexedString("seatCoordinates",
				    period,
				    editor,
				    tempSeatCoords
				);
                            }
                        }
                    }
                    editor.commit();
                }
            } else {
                // Reached when the version label matches none of the branches. The year is left
                // untouched because clearing happens only inside a matched branch.
                showToast(context, "Not a valid backup file.");
            }
        } else {
            // Reached when no file exists at the path.
            showToast(context, "File does not exist.");
        }
    }

    /**
     * Saves the current data into a backup file.
     */
    public void createBackup (
			// Application context
			Context context,
			// Backup file path
			String path,
			// Phone, Small Tablet, Medium Tablet, or Large Tablet
			String deviceType) {

        // Only prefs is opened here. This method reads values and writes the file without touching
        // the shared editor.
        if (prefs == null) {
            prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        }
        // Backs up the year stored as current, not a year chosen by the caller; a missing value
        // means year 0.
        currentYear = prefs.getInt("currentYear", 0);

        try {
	    File backupFile = new File (path);
            // FileWriter replaces any existing file at the path instead of appending to it.
            BufferedWriter writer = new BufferedWriter(new FileWriter(backupFile));

            // Index 0 of the file is a fixed title line that restoreBackup never checks.
            writer.write("Teacher Aide Pro");
            writer.newLine();
            // Index 1 holds the newest layout label, then the source device label. Phones and
            // small tablets are both recorded as "phone", and every type other than "mtablet" is
            // recorded as "tablet".
            writer.write("TAP Backup Version 18,");
            if ((deviceType.equals("phone")) || (deviceType.equals("stablet"))) {
                writer.write("phone");
            } else if (deviceType.equals("mtablet")) {
                writer.write("mtablet");
            } else {
                writer.write("tablet");
            }
            writer.newLine();

            // Index 2 is blank.
            writer.newLine();

            // Missing year-level strings are written as empty lines, which restoreBackup skips.
            String template1Temp = prefs.getString("templateCoordinates1-" + currentYear, "");
            String template2Temp = prefs.getString("templateCoordinates2-" + currentYear, "");
            String customTitlesTemp = prefs.getString("customTitles" + currentYear, "");
            String[] yearNamesArray = prefs.getString(
		"yearNames",
		" ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3, "
		).split(
	    ","
	    );
            writer.write(template1Temp);
            writer.newLine();
            writer.write(template2Temp);
            writer.newLine();
            writer.write(customTitlesTemp);
            writer.newLine();
            // Writes the current year's name at index 6. This needs index currentYear + 1 to exist
            // in the stored or default list, which means 0 to 2 for the default list.
            writer.write(yearNamesArray[currentYear + 1]);
            writer.newLine();

            // Index 7 is blank, so the roster count lands at index 8, where restoreBackup reads
            // it.
            writer.newLine();

            String[] allStudentsArray = prefs.getString(
		"allStudentsList" + currentYear, " , "
		).split(
	    ","
	    );
            // Three fields per year roster entry. With 25 students the list splits into 77 fields,
            // and (77 - 2) / 3 = 25.
            int rosterSize = (allStudentsArray.length - 2) / 3;
            writer.write(rosterSize + "");
            writer.newLine();
            for (int i = 0; i < rosterSize; i++) {
                String studentNumber = allStudentsArray[1 + (i * 3)] + allStudentsArray[2 + (i * 3)] + allStudentsArray[3 + (i * 3)];
                // Writes each student's year record on its own line from index 9, or " , " when
                // the student has none.
                writer.write(prefs.getString("year" + currentYear + studentNumber, " , "));
                writer.newLine();
            }

            // Blank line that separates the roster from the class blocks, which restoreBackup
            // steps over with its 10 + roster offset.
            writer.newLine();

            // Term names for the six terms are at indexes 1 to 6. The default holds only empty
            // names, which are replaced by localized labels below.
            String[] termNamesArray = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");

            for (int i = 0; i < 6; i++) {
                int termNumber = (currentYear * 100) + i;
                // Per-term lists of class names and classroom ids, keyed by (year * 100) + term.
                // The all-blank defaults split into twenty empty slot entries between the padding
                // fields.
                String[] classNamesArray = prefs.getString("cn" + termNumber, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                String[] classClassroomIdsArray = prefs.getString("classClassroomIds" + termNumber, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                // Sized for twenty slots, so slotCount must not exceed 20.
                String[] periodNamesArray = new String[20];
                String[] classroomIdArray = new String[20];
                for (int j = 0; j < slotCount; j++) {
                    // A missing or blank class name becomes the localized Period label, a space
                    // and the 1-based slot number, so slot j = 2 is labelled with 3.
                    if (classNamesArray.length > j + 1) {
                        if (!classNamesArray[j + 1].equals("")) {
                            periodNamesArray[j] = classNamesArray[j + 1];
                        } else {
                            periodNamesArray[j] = context.getString(R.string.Period) + " " + (j + 1);
                        }
                    } else {
                        periodNamesArray[j] = context.getString(R.string.Period) + " " + (j + 1);
                    }
                    // Classroom ids are copied as stored, blank entries included.
                    classroomIdArray[j] = classClassroomIdsArray[j + 1];
                }
		for (int j = 0; j < slotCount; j++) {
		    // Same period number that restoreBackup and clearTermData compute for this term and
		    // slot.
		    int saveYear = TextBuilders.scaleAddInt(i, 100, currentYear * 10000, j);
                    // Reads every per-class value with the defaults restoreBackup relies on: false
                    // for flags, 0 for templates and "" for strings, so an empty slot produces
                    // empty lines that a restore skips.
                    boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + saveYear, false);
                    boolean weightingEnabled = prefs.getBoolean("weightingEnabled" + saveYear, false);
                    boolean standardEnabled = prefs.getBoolean("standardEnabled" + saveYear, false);
                    int seatingChartTemplateInt = prefs.getInt(
			"seatingChartTemplateInt" + saveYear, 0
		    );
                    int seatingChartTemplateIntTwo = prefs.getInt(
			"seatingChartTemplateIntTwo" + saveYear,
			0
		    );
                    String wTemp = prefs.getString("w" + saveYear, "");
                    String customGradesTemp = prefs.getString("customGrades" + saveYear, "");
                    String gradeScaleTemp = prefs.getString("gradeScale" + saveYear, "");
                    String dateTemp = prefs.getString("date" + saveYear, "");
                    String classNotesTemp = prefs.getString("classNotes" + saveYear, "");
                    String titleTemp = prefs.getString("title" + saveYear, "");
                    String adescriptionTemp = prefs.getString("Adescription" + saveYear, "");
                    String adateTemp = prefs.getString("Adate" + saveYear, "");
                    String mxpTemp = prefs.getString("mxp" + saveYear, "");
                    String acatTemp = prefs.getString("Acat" + saveYear, "");
                    String aclassroomIdTemp = prefs.getString("AclassroomId" + saveYear, "");
                    // An absent roster splits into a single empty field, and (1 - 2) / 4 truncates
                    // to 0 in Java integer division, so an empty class writes a row count of 0.
                    String[] classStudentNamesArray = prefs.getString("classStudentNames" + saveYear, "").split(",");
                    int numRows = (classStudentNamesArray.length - 2) / 4;
                    String seatCoordinatesTemp = prefs.getString("seatCoordinates" + saveYear, "");
                    String seatCoordinatesTwoTemp = prefs.getString("seatCoordinatesTwo" + saveYear, "");
                    String groupStudentsTemp = prefs.getString(
			"groupStudents" + saveYear, ""
		    );
                    String groupNumbersTemp = prefs.getString("groupNumbers" + saveYear, "");


                    // Print out general term/period info.



                    String noTitleSet = "";
                    // A blank term name is replaced by the localized Term label, a space and the
                    // 1-based term number.
                    if (termNamesArray[i + 1].equals(noTitleSet)) {
                        writer.write(context.getString(R.string.Term) + " " + (i + 1) + ",");
                    } else {
                        writer.write(termNamesArray[i + 1] + ",");
                    }
                    // The header continues with the class name and classroom id, each followed by
                    // a comma.
                    writer.write(periodNamesArray[j] + "," + classroomIdArray[j] + ",");

                    // Print out boolean/misc info in a mostly comma separated line.
                    writer.write(categoryEnabled + "," + weightingEnabled + "," + standardEnabled + "," + seatingChartTemplateInt + "," + seatingChartTemplateIntTwo);
                    // The flags print as true or false and the templates as integers, the forms
                    // restoreBackup tests with equals("true") and parses with Integer.parseInt.
                    writer.newLine();
                    // Print out the rest of the info.
                    writer.write(wTemp);
                    // Eleven data lines follow the header, in the order the layout-18 reader
                    // expects, and then the row count.
                    writer.newLine();
                    writer.write(customGradesTemp);
                    writer.newLine();
                    writer.write(gradeScaleTemp);
                    writer.newLine();
                    writer.write(dateTemp);
                    writer.newLine();
                    writer.write(classNotesTemp);
                    writer.newLine();
                    writer.write(titleTemp);
                    writer.newLine();
                    writer.write(adescriptionTemp);
                    writer.newLine();
                    writer.write(adateTemp);
                    writer.newLine();
                    writer.write(mxpTemp);
                    writer.newLine();
                    writer.write(acatTemp);
                    writer.newLine();
                    writer.write(aclassroomIdTemp);
                    writer.newLine();
                    // Row count at +12, which tells restoreBackup how many six-line student groups
                    // follow.
                    writer.write(numRows + "");
                    writer.newLine();
                    for (int k = 0; k < numRows; k++) {
                        // Builds the key suffix from the first three roster fields, as
                        // clearTermData does.
                        String studentNumber = classStudentNamesArray[1 + (k * 4)] + classStudentNamesArray[2 + (k * 4)] + classStudentNamesArray[3 + (k * 4)];
                        String attendanceTemp = prefs.getString("attendance" + saveYear + studentNumber, "");
                        String attendanceComTemp = prefs.getString("attendanceCom" + saveYear + studentNumber, "");
                        String asTemp = prefs.getString("as" + saveYear + studentNumber, "");
                        String assignmentComTemp = prefs.getString("assignmentCom" + saveYear + studentNumber, "");
                        String sNotesTemp = prefs.getString("sNotes" + saveYear + studentNumber, "");

                        // Each student line holds the four roster fields, each followed by a
                        // comma. That trailing comma is what lets restoreBackup join the lines
                        // into a padded list.
                        writer.write(classStudentNamesArray[1 + (k * 4)] + ",");
                        writer.write(classStudentNamesArray[2 + (k * 4)] + ",");
                        writer.write(classStudentNamesArray[3 + (k * 4)] + ",");
                        writer.write(classStudentNamesArray[4 + (k * 4)] + ",");
                        writer.newLine();

                        // Five per-student lines follow, empty when no value is stored.
                        writer.write(attendanceTemp);
                        writer.newLine();
                        writer.write(attendanceComTemp);
                        writer.newLine();
                        writer.write(asTemp);
                        writer.newLine();
                        writer.write(assignmentComTemp);
                        writer.newLine();
                        writer.write(sNotesTemp);
                        writer.newLine();
                    }
                    // Four tail lines: both seat coordinate strings and the two group strings.
                    writer.write(seatCoordinatesTemp);
                    writer.newLine();
                    writer.write(seatCoordinatesTwoTemp);
                    writer.newLine();
                    writer.write(groupStudentsTemp);
                    writer.newLine();
                    writer.write(groupNumbersTemp);
                    writer.newLine();

                    // Two blank lines end every block and account for the last two of the 19 + 6n
                    // lines that restoreBackup advances by.
                    writer.newLine();
                    writer.newLine();
                }

            }
            // Flushes and closes the writer so the buffered text reaches the file.
            writer.flush();
            writer.close();

        } catch (IOException e) {
            // On an I/O failure the stack trace is printed and no toast is shown, so the caller
            // gets no signal. Whatever was written before the failure may remain in the file.
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast through the application context rather than the context that was passed
     * in.
     */
    public void showToast(Context context, String message) {
        Toast.makeText(
	    context.getApplicationContext(),
	    message,
	    Toast.LENGTH_LONG
	).show();
    }
}
