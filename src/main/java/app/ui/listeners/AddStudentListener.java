/*
 * Copies a student from the class being managed into another class chosen in a dialog, writing
 * everything to shared preferences. The click picks a target class key. The listener checks the
 * target roster for room and for a duplicate, then appends the student as active. It then rebuilds
 * the student's attendance, scores and their comments against the target's own dates and
 * assignments, and copies the notes. Every value is read from the current class (list.classIndex)
 * and written under the target key, and nothing is saved until the single commit at the end.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddStudentListener implements DialogInterface.OnClickListener {
    public final ManageStudentList list;
    /**
     * Per-choice offsets; offsets[which] is added to the year and term parts to form the target
     * class key.
     */
    public final int[] offsets;
    /**
     * Index into the activity's active name and id arrays of the student being copied.
     */
    public final int rowIndex;
    public AddStudentListener(ManageStudentList activity, int[] offsets, int rowIndex) {
        this.list =activity; this.offsets = offsets;
        this.rowIndex = rowIndex;
    }
    @Override public void onClick(final DialogInterface dialog, final int which){
        int year=list.currentYear*10000;
        int term=list.currentTerm*100;
        // Key layout is year*10000 + term*100 + offset, so year 20, term 1 and offset 4 give the
        // target key 200104.
        int newCombo= year+term+offsets[which];
        // Record for the student in roster form, with first name, last name and id each followed
        // by a comma; it is used both for the duplicate test and for appending.
        String addStudent = TextBuilders.appendPair(new StringBuilder().append(list.activeFirstNames[ rowIndex]).append(",")
                .append(list.activeLastNames[rowIndex]).append(","), list.activeIds[rowIndex], ",");
        // Target roster with a " , " default, so an empty class reads as just the two padding
        // fields.
        String existingNames = TextBuilders.getIndexedString("classStudentNames", newCombo,list.preferences, " , ");
        int maxStudents = 199;
        // Each student takes four fields (first, last, id, status) between two padding fields: 199
        // students give 798 fields, (798 - 2) / 4 = 199, so the add is refused.
        if ((existingNames.split(",").length - 2) / 4 >= maxStudents) {
            list.showAlert(list.getString(R.string.Alert), list.getString(R.string.ClassHasMaxStudents));
            return;
        }
        // A plain substring test, so the student counts as present only when first, last and id
        // appear in that order with the same commas.
        if (!existingNames.contains(addStudent)) {
            // The trimmed roster gets one leading space back, then the new record and its "active"
            // status, with a trailing space as closing padding.
            String nextStudent = TextBuilders.concat3(TextBuilders.concat(" ", existingNames.trim()), addStudent, "active, ");
            list.prefsEditor.putString("classStudentNames" + newCombo, nextStudent);
            // Per-student key suffix used for the attendance, score, comment and note entries of
            // both classes.
            String id = list.activeFirstNames[ rowIndex] +list.activeLastNames[ rowIndex]+list.activeIds[ rowIndex];
            String[] dateString = TextBuilders.getSplitIndexed(
                    TextBuilders.newBuilderWith("date"), list.classIndex, list.preferences,
                    " , ", ",");
            // The first and last split elements are padding, so only the middle ones are parsed as
            // timestamps; one with a decimal point is in seconds.
            Long[] classDates = new Long[dateString.length -2];
            for (int d=0; d< dateString.length -2;d++ )
                classDates[d]=dateString[d+1].contains(".") ? (long) (Double.parseDouble(dateString[d+1]) * 1000) : Long.parseLong(dateString[d+1]);
            // Source attendance and its comments are indexed like classDates, with a padding field
            // first, hence the b + 1 reads below.
            String[] attendance =list.preferences.getString(TextBuilders.newBuilderWith("attendance").append(list.classIndex)
                    .append(id).toString(), " , ").split(",");
            String[] attendanceComments =list.preferences.getString(TextBuilders.newBuilderWith("attendanceCom")
                .append(list.classIndex).append(id).toString(), " , ").split(",");
            // Same parsing for the target class's dates, which are the columns the new attendance
            // row must follow; an empty " , " list yields zero dates.
            dateString = TextBuilders.getSplitString( "date", newCombo, list.preferences, " , ", ",");
            Long[] transferDates = new Long[dateString.length -2];
            for (int d=0; d< dateString.length -2;d++ )
                transferDates[d]=dateString[d+1].contains(".") ? (long) (Double.parseDouble(dateString[d+1]) * 1000) : Long.parseLong(dateString[d+1]);
            Calendar calender = new GregorianCalendar();
            Calendar trans = new GregorianCalendar();
            String atransfer = " ,";
            String ptransfer = " ,";
            // For each target date, the first source date on the same calendar day (month, day and
            // year in the default time zone) supplies the mark; match stops later same-day dates
            // from adding a second entry.
            for (int d = 0; d < transferDates.length; d++) {
                trans.setTimeInMillis(transferDates[d]);
                boolean match = false;
                for (int b = 0; b < classDates.length; b++) {
                    calender.setTimeInMillis(classDates[b]);
                    if (trans.get(Calendar.MONTH) == calender.get(Calendar.MONTH) &&
                            trans.get(Calendar.DATE) == calender.get(Calendar.DATE) &&
                            trans.get(Calendar.YEAR) == calender.get(Calendar.YEAR) && !match) {
                        StringBuilder brc = TextBuilders.newBuilderWith(atransfer);
                        atransfer = TextBuilders.appendPair(brc, attendance[b + 1], ",");
                        // The comment list can be shorter than the attendance list; a missing
                        // comment is written as an empty field so both rows keep one field per
                        // date.
                        if (attendanceComments.length < b + 2) {
                            ptransfer = TextBuilders.concat(ptransfer, ",");
                        } else {
                            brc = TextBuilders.newBuilderWith(ptransfer);
                            ptransfer = TextBuilders.appendPair(brc, attendanceComments[b + 1], ",");
                        }
                        match = true;
                    }
                }
                // Days with no matching source date get "E" and an empty comment, keeping the row
                // as long as the target's date list.
                if(!match) {
                    atransfer=TextBuilders.concat(atransfer, "E,");
                    ptransfer= TextBuilders.concat(ptransfer, ",");
                }
            }
            // The closing space matches the leading " ," so the rows have the same padding as the
            // lists parsed above.
            atransfer = TextBuilders.concat(atransfer, " ");
            ptransfer = TextBuilders.concat(ptransfer, " ");
            TextBuilders.putCompositeString("attendance", newCombo, id, list.prefsEditor, atransfer);
            TextBuilders.putCompositeString( "attendanceCom", newCombo, id, list.prefsEditor, ptransfer);
            // Scores are matched only when both classes have the same standards setting; otherwise
            // every target assignment is marked EXEMPT.
            boolean standardEnabled = list.preferences.getBoolean("standardEnabled"+ newCombo, false);
            boolean compareScales = TextBuilders.getIndexedBoolean(
                    TextBuilders.newBuilderWith(  "standardEnabled"), list.classIndex, list.preferences, false) == standardEnabled;
            if(compareScales) {
                String[] titles = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("title"), list.classIndex,
                        list.preferences, " , ", ",");
                String[] points = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("mxp"), list.classIndex,
                        list.preferences, " , ", ",");
                String[] scores =list.preferences.getString(TextBuilders.newBuilderWith("as").append(list.classIndex)
                    .append(id).toString(), " , ").split(",");
                String[] scoreComments =list.preferences.getString(TextBuilders.newBuilderWith("assignmentCom")
                    .append(list.classIndex).append(id).toString(), " , ").split(",");
                String[] transferTitles = TextBuilders.getSplitString( "title", newCombo,
                        list.preferences, " , ", ",");
                String[] transferPoints = TextBuilders.getSplitString( "mxp", newCombo,
                        list.preferences, " , ", ",");
                String atransfer2 = " ,";
                String ptransfer2 = " ,";
                for (int b = 0; b < transferTitles.length - 2; b++) {
                    boolean match = false;
                    for (int d = 0; d < titles.length - 2; d++) {
                        // An assignment carries over only when both its title and its max points
                        // match exactly; the first match wins.
                        if (transferTitles[b + 1].equals(titles[d + 1]) && transferPoints[b + 1].equals(points[d + 1]) && !match) {
                            StringBuilder brc = TextBuilders.newBuilderWith(atransfer2);
                            atransfer2 = TextBuilders.appendPair(brc, scores[d + 1], ",");
                            brc = TextBuilders.newBuilderWith(ptransfer2);
                            ptransfer2 = TextBuilders.appendPair(brc, scoreComments[d + 1], ",");
                            match = true;
                        }
                    }
                    // Unmatched target assignments become EXEMPT with an empty comment, so the
                    // score row lines up with the target's titles.
                    if(!match) {
                        atransfer2=TextBuilders.concat(atransfer2, "EXEMPT,");
                        ptransfer2=TextBuilders.concat(ptransfer2, ",");
                    }
                }
                atransfer2= TextBuilders.concat(atransfer2, " ");
                ptransfer2= TextBuilders.concat(ptransfer2, " ");
                TextBuilders.putCompositeString( "as", newCombo, id, list.prefsEditor, atransfer2);
                TextBuilders.putCompositeString( "assignmentCom", newCombo, id, list.prefsEditor, ptransfer2);
            } else {
                // Only the target's title count is needed here, less the two padding fields.
                int numberGrades = TextBuilders.getSplitString( "title", newCombo,
                        list.preferences, " , ", ",").length-2;
                String atransfer2 = " ,";
                String ptransfer2 = " ,";
                for (int b = 0; b < numberGrades; b++) {
                    atransfer2= TextBuilders.concat(atransfer2, "EXEMPT,");
                    ptransfer2= TextBuilders.concat(ptransfer2, ",");
                }
                atransfer2= TextBuilders.concat(atransfer2, " ");
                ptransfer2= TextBuilders.concat(ptransfer2, " ");
                TextBuilders.putCompositeString( "as", newCombo, id, list.prefsEditor, atransfer2);
                TextBuilders.putCompositeString( "assignmentCom", newCombo, id, list.prefsEditor, ptransfer2);
            }
            // Notes are copied unchanged; a student without notes gets the " , " default.
            String s =list.preferences.getString(TextBuilders.newBuilderWith("sNotes")
                .append(list.classIndex).append(id).toString(), " , ");
            TextBuilders.putCompositeString("sNotes", newCombo, id, list.prefsEditor, s);
            // All the puts above take effect only here, in one synchronous write.
            list.prefsEditor.commit();
        } else {
            // Nothing has been written on this path, so the target class is left unchanged.
            list.showAlert(list.getString(R.string.Alert), list.getString(R.string.StudentAlreadyPresentInClass));
        }
    }
}
