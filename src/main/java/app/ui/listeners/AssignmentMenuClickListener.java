/*
 * Handles a click in an assignment's popup menu by matching the clicked item's title against
 * localized option strings and running that option on the shared TeacherAidePro activity. Most
 * options open a further dialog or popup wired to another listener, or start the assignment detail
 * screen. Sorting instead changes activity state directly, reordering the activity's student
 * arrays and storing the new order in preferences. Premium-gated options show the activity's
 * subscription alert when the user lacks access, and every click is reported as handled.
 */
package app.ui.listeners;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.apps.ips.teacheraidepro3.ViewAssignment;

import app.util.TextBuilders;

public class AssignmentMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final TeacherAidePro activity;
    /**
     * Titles of the popup's items; item ids are used as indexes into this array, so the menu must
     * have been built with ids equal to positions here.
     */
    public final String[] assignmentNames;
    public final int assignmentIndex;
    public final View anchorView;

    public AssignmentMenuClickListener(TeacherAidePro activity, String[] assignmentNames, int assignmentIndex, View anchorView) {
        this.activity = activity;
        this.assignmentNames = assignmentNames;
        this.assignmentIndex = assignmentIndex;
        this.anchorView = anchorView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The clicked option is identified by its title text, looked up through the item id and
        // compared with a localized string, not by a fixed id constant.
        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.ShowAnotherAssignment))) {

            // This local array shadows the field and holds the assignment names for the picker
            // dialog.
            String[] assignmentNames = new String[activity.assignmentCount2];
            for (int adp = 0; adp < activity.assignmentCount2; adp++) {
                // Names are filled in reverse so the assignment at the last index is listed first:
                // assignments A0, A1, A2 show as A2, A1, A0. The "*!" marker is turned back into
                // the comma it stands for in stored comma-separated lists.
                assignmentNames[activity.assignmentCount2 - adp - 1] = activity.assignmentNames2[adp].replace("*!", ",");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.ShowAnotherAssignment));
            // TeacherAideSelectionListener receives the position picked in this reversed list.
            builder.setItems(assignmentNames, new TeacherAideSelectionListener(activity));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.ViewDetails))) {

            Intent intent = new Intent(activity, ViewAssignment.class);
            intent.putExtra("studentNumber", activity.studentCount);
            intent.putExtra("currentYear", activity.currentYear);
            intent.putExtra("currentMP", activity.currentTerm);
            intent.putExtra("currentPeriod", activity.currentClass);
            intent.putExtra("currentAssignment", assignmentIndex);
            intent.putExtra("deviceType", activity.deviceType);
            intent.putExtra("market", activity.market);
            intent.putExtra("darkMode", activity.darkMode);
            intent.putExtra("scale", activity.density);
            intent.putExtra("totalAssignments", activity.assignmentCount2);
            // A class with an empty name is shown as the Period label plus its one-based number,
            // so class 0 becomes Period 1; otherwise the stored "*!" markers are restored to
            // commas.
            if(activity.classNames[activity.currentClass].equals("")) {
                intent.putExtra("className", activity.getString(R.string.Period) + " " + (activity.currentClass + 1));
            }
            else {
                intent.putExtra("className", activity.classNames[activity.currentClass].replace("*!", ","));
            }
            activity.startActivity(intent);
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.SortStudentsByAssignmentGrade))) {

            GradeCalculator gradeCalculator = new GradeCalculator();

            // Holds one numeric score per student, in the same order as the activity's name, id
            // and status arrays, which the sort below keeps aligned.
            double[] scores = new double[activity.studentCount];

            //Get scores
            for (int stp = 0; stp < activity.studentCount; stp++) {

                // GradeCalculator turns each stored score string for this assignment into a
                // number, using the assignment's max points and the class id.
                scores[stp] = gradeCalculator.getScoreValue(activity, activity.assignmentScores2[stp][assignmentIndex], activity.assignmentMaxPoints[assignmentIndex], activity.classId);
            }

            //Bubble sort scores and respective students - high to low
            boolean sorted = false;
            // Passes repeat until one makes no swap, and the strict less-than leaves equal scores
            // in their original order. Example: in the first pass, scores 70, 90, 80 become 90,
            // 70, 80 and then 90, 80, 70. A second pass makes no swaps and ends the loop.
            while (!sorted) {
                sorted = true;
                for (int stp = 0; stp < activity.studentCount - 1; stp++) {
                    if (scores[stp] < scores[stp + 1]) {
                        // The four student arrays and the score array are swapped together so each
                        // index still describes one student.
                        String temp = activity.firstNames[stp];
                        activity.firstNames[stp] = activity.firstNames[stp + 1];
                        activity.firstNames[stp + 1] = temp;
                        String temp1 = activity.lastNames[stp];
                        activity.lastNames[stp] = activity.lastNames[stp + 1];
                        activity.lastNames[stp + 1] = temp1;
                        String temp2 = activity.studentIds[stp];
                        activity.studentIds[stp] = activity.studentIds[stp + 1];
                        activity.studentIds[stp + 1] = temp2;
                        String temp3 = activity.studentStatuses[stp];
                        activity.studentStatuses[stp] = activity.studentStatuses[stp + 1];
                        activity.studentStatuses[stp + 1] = temp3;
                        Double temp4 = scores[stp];
                        scores[stp] = scores[stp + 1];
                        scores[stp + 1] = temp4;

                        sorted = false;
                    }
                }
            }

            // The stored list begins with " ," and each field is followed by a comma, with a
            // closing space added at save time. Example: two students give "
            // ,Ann,Lee,7,A,Bo,Ng,8,B, ".
            String scStudentData = " ,";

            //Build the saved string: first name, last name, ID and status of each student in sorted order
            for (int esp = 0; esp < activity.studentCount; esp++) {

                scStudentData = scStudentData + activity.firstNames[esp] + "," + activity.lastNames[esp] + "," + activity.studentIds[esp] + "," + activity.studentStatuses[esp] + ",";
            }

            //Add the sorted students to preferences
            activity.prefsEditor.putString("classStudentNames" + activity.classId, scStudentData + " ");

            // The pending edit is handed to TextBuilders.commitAndCreateLoadTask, and its task is
            // started before the student list and layout are redrawn from the reordered arrays.
            TextBuilders.commitAndCreateLoadTask(activity.prefsEditor, activity, activity, null).execute(new String[]{"hi", null, null});
            activity.refreshStudentList();
            activity.refreshLayout();
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.AutoFill))) {

            // The label list has three fixed entries, the custom grades and three status entries,
            // so its length is customGradeCount plus 6.
            int totalFields = activity.customGradeCount + 6;
            String[] grades = new String[totalFields];
            String[] scores = new String[totalFields];

            grades[0] = activity.getString(R.string.CustomValue);
            grades[1] = activity.getString(R.string.MaxPointsValue);
            grades[2] = activity.getString(R.string.ZeroValue);
            // scores is offset by one from grades: scores[k] holds the value for grades[k+1], and
            // the first label, the custom value, has no preset. Example with two custom grades:
            // the labels are Custom, Max, Zero, c0, c1, Missing, Absent, Exempt. The values are
            // max, "0", c0, c1, MISSING, ABSENT, EXEMPT, and the last values slot stays null.
            scores[0] = activity.assignmentMaxPoints[assignmentIndex] + "";
            scores[1] = "0";

            for(int x=0; x < activity.customGradeCount; x++) {

                grades[3 + x] = activity.customGradeNames[x];
                scores[2 + x] = activity.customGradeNames[x];
            }

            grades[3 + activity.customGradeCount] = activity.getString(R.string.MissingValue);
            grades[3 + activity.customGradeCount + 1] = activity.getString(R.string.AbsentValue);
            grades[3 + activity.customGradeCount + 2] = activity.getString(R.string.ExemptValue);
            scores[2 + activity.customGradeCount] = "MISSING";
            scores[2 + activity.customGradeCount + 1] = "ABSENT";
            scores[2 + activity.customGradeCount + 2] = "EXEMPT";

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.AutoFillHeader));
            builder.setItems(grades, new AutoFillDialogListener(activity, assignmentIndex, scores));
            builder.show();
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.ImportFromSpreadsheet))) {

            // When class, term and year are all at index 0, the spreadsheet import opens without a
            // premium check. Any other combination needs isPremium, or the subscription alert is
            // shown.
            if(activity.currentClass == 0 && activity.currentTerm == 0 && activity.currentYear == 0) {

                String[] gradesDialog;
                int aip = assignmentIndex;
                gradesDialog = new String[2];
                gradesDialog[0] = activity.getString(R.string.ImportFromClipboard);
                gradesDialog[1] = activity.getString(R.string.Tutorial);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.ScoresFromSpreadsheet));
                builder.setItems(gradesDialog, new ImportScoresClickListener(activity, aip));
                builder.show();

            }
            else if(activity.isPremium) {

                String[] gradesDialog;
                int aip = assignmentIndex;
                gradesDialog = new String[2];
                gradesDialog[0] = activity.getString(R.string.ImportFromClipboard);
                gradesDialog[1] = activity.getString(R.string.Tutorial);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.ScoresFromSpreadsheet));
                builder.setItems(gradesDialog, new ImportScoresClickListener(activity, aip));
                builder.show();

            }
            else {

                activity.showSubscriptionAlert(activity.getString(R.string.ImportingGradesSubscriptionAlert));
            }
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.GoolgeClassroomOptions))) {

            if(activity.isPremium) {

                int aip = assignmentIndex;

                PopupMenu popup = new PopupMenu(activity, anchorView);

                String[] notesDialog;
                // An empty classroom id means the assignment is not linked yet, so the menu offers
                // adding it; a linked assignment gets the unlink option instead. Both lists have
                // four entries.
                if(activity.assignmentClassroomIds[aip].equals("")) {
                    notesDialog = new String[4];
                    notesDialog[0] = activity.getString(R.string.AddAssignmentToClassroom);
                    notesDialog[1] = activity.getString(R.string.ExportGradesToClassroom);
                    notesDialog[2] = activity.getString(R.string.ImportGradesFromClassroom);
                    notesDialog[3] = activity.getString(R.string.YouTubeTutorial);
                }
                else {

                    notesDialog = new String[4];
                    notesDialog[0] = activity.getString(R.string.ExportGradesToClassroom);
                    notesDialog[1] = activity.getString(R.string.ImportGradesFromClassroom);
                    notesDialog[2] = activity.getString(R.string.UnlinkFromClassroom);
                    notesDialog[3] = activity.getString(R.string.YouTubeTutorial);
                }

                for(int i = 0; i < notesDialog.length; i++)
                {
                    // Each item's id is its index in notesDialog, and that same array is passed to
                    // AssignmentMenuListener.
                    popup.getMenu().add(Menu.NONE, i, Menu.NONE, notesDialog[i]);
                }

                if(!activity.assignmentClassroomIds[aip].equals("")) {

                    // For a linked assignment, index 2 is the unlink entry, and its title is
                    // replaced by a copy colored with UAColor.
                    MenuItem menuItem = popup.getMenu().getItem(2);
                    String text = notesDialog[2];
                    SpannableString spannable = new SpannableString(text);
                    spannable.setSpan(new ForegroundColorSpan(activity.getColor(R.color.UAColor)), 0, spannable.length(), 0);
                    menuItem.setTitle(spannable);
                }

                popup.setOnMenuItemClickListener(new AssignmentMenuListener(activity, notesDialog, aip));
                popup.show();

            } else {

                activity.showSubscriptionAlert(activity.getString(R.string.ClassroomAssignmentSyncSubscriptionMessage));
            }
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.AssignmentReport))) {

            // This uses the same gating as the spreadsheet import: class, term and year all at
            // index 0 are free, and anything else needs isPremium.
            if(activity.currentClass == 0 && activity.currentTerm == 0 && activity.currentYear == 0) {

                activity.exportAssignmentReport(assignmentIndex);
            }
            else if(activity.isPremium) {

                activity.exportAssignmentReport(assignmentIndex);
            }
            else {

                activity.showSubscriptionAlert(activity.getString(R.string.NeedSubscriptionForReport));
            }
        }

        if(assignmentNames[item.getItemId()].equals(activity.getString(R.string.DeleteText))) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.ConfirmAssignmentDeletion));
            // The assignment is deleted only if the user presses the positive button.
            builder.setPositiveButton(activity.getString(R.string.Delete), new TeacherAideProDeleteClickListener(activity, assignmentIndex));
            builder.setNegativeButton(activity.getString(R.string.Cancel), new TeacherAideNoOpClickListener(activity));
            builder.show();
        }
        // Returning true tells PopupMenu the click was handled.
        return true;
    }
}
