/*
 * Handles the popup-menu choice for one group row by comparing the tapped item's title with
 * localized strings in separate if checks, not else-if. Group members sit in flat parallel arrays
 * (groupFirstNames, groupLastNames, groupIds) in which each group's members begin at the sum of
 * the sizes of all earlier groups, so the assign, add and remove-student branches each recompute
 * that offset. Assign Grade builds a roster string and starts GroupGrades. Edit name, add student
 * and remove student open dialogs whose listeners do the work, while Remove Group edits the host's
 * arrays directly and saves.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.GroupGrades;
import com.apps.ips.teacheraidepro3.GroupUI;
import com.apps.ips.teacheraidepro3.R;

/**
 * Handles popup-menu selections for a single group row in the Group UI screen.
 * Dispatches actions like assigning grades, editing the group name, adding/removing students,
 * or deleting the group from the host activity.
 */
public class GroupUIMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /** Host Group UI activity for all menu actions. */
    private final GroupUI ui;

    /** Group index this menu action applies to. */
    private final int position;

    /**
     * Creates a listener for one group menu.
     *
     * @param ui       host Group UI activity
     * @param position group index this menu applies to
     */
    public GroupUIMenuItemClickListener(GroupUI ui, int position) {
        this.ui = ui;
        this.position = position;
    }

    /** Dispatches the selected menu action for this GroupUI row. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Matching is by displayed title, so the menu's item titles must equal these same string
        // resources or no branch runs.
        if (item.getTitle().toString().equals(ui.getString(R.string.AssignGrade))) {
            // Build a comma-separated student roster for the selected group.
            int position2 = 0;
            // Start offset of this group in the flat member arrays; e.g. sizes {3, 2, 4} and
            // position 2 give 3 + 2 = 5.
            for (int i = 0; i < position; i++) {
                position2 = position2 + ui.groupSizes[i];
            }
            String data = " ,";
            // Each member adds three fields in first name, last name, id order, so the roster
            // string holds one triple per student.
            for (int i = 0; i < ui.groupSizes[position]; i++) {
                data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), ui.groupFirstNames[position2 + i], ",");
                data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), ui.groupLastNames[position2 + i], ",");
                data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), ui.groupIds[position2 + i], ",");
            }
            // A trailing space closes the string, matching the leading " ," it started with.
            data = TextBuilders.concat(data, " ");

            // Open the group grading screen for the selected assignment
            Intent grades = new Intent(ui, GroupGrades.class);
            grades.putExtra("classIdInt", ui.classKey);
            grades.putExtra("scale", ui.scale);
            grades.putExtra("darkMode", ui.darkMode);
            grades.putExtra("data", data);
            // selectedAssignment indexes the assignment arrays, so it must be a valid assignment
            // index when this item is chosen.
            grades.putExtra("maxPoints", ui.assignmentMaxPoints[ui.selectedAssignment]);
            grades.putExtra("assignmentTitle", ui.assignmentTitles[ui.selectedAssignment]);
            grades.putExtra("selectedAssignmentInt", ui.selectedAssignment);
            grades.putExtra("totalAssignments", ui.assignmentCount);
            ui.startActivity(grades);
        }

        if (item.getTitle().toString().equals(ui.getString(R.string.EditGroupName))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ui);
            builder.setTitle(ui.getString(R.string.EnterGroupName));
            // The field starts with the current name. Save goes to GroupEditListener and Cancel
            // only hides the keyboard.
            EditText input = new EditText(ui);
            input.setText(ui.groupNames[position]);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // Minimum width scales with density; at scale 2.0 it is 320 pixels.
            input.setMinWidth((int) (ui.scale * 160.0F));
            builder.setView(input);
            builder.setPositiveButton(ui.getString(R.string.Save), new GroupEditListener(ui, position, input));
            builder.setNegativeButton(ui.getString(R.string.Cancel), new HideKeyboardListener4(ui, input));
            builder.create().show();
            // Focus is requested after show() so the forced keyboard opens on this field.
            input.requestFocus();
            // Bring up the keyboard for the name field
            ((InputMethodManager) ui.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        if (item.getTitle().toString().equals(ui.getString(R.string.AddStudent))) {
            // One flag per candidate student. The same array goes to both the multi-choice
            // listener and the Add listener, so checked rows reach the Add handler.
            boolean[] boolPositions = new boolean[ui.candidateCount];
            int startPos = 0;
            // startPos is where this group's members begin, passed on so the Add handler knows
            // where to insert.
            for (int j = 0; j < position; j++) {
                startPos = startPos + ui.groupSizes[j];
            }
            String[] studentNames = new String[ui.candidateCount];
            for (int i = 0; i < ui.candidateCount; i++) {
                // Candidate labels use two spaces between names, while the remove dialog uses one.
                studentNames[i] = ui.candidateFirstNames[i] + "  " + ui.candidateLastNames[i];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ui);
            builder.setTitle(ui.getString(R.string.AddTheseStudents));
            builder.setMultiChoiceItems(studentNames, null, new SelectionListener(ui, boolPositions));
            builder.setPositiveButton(ui.getString(R.string.Add), new GroupMembershipClickListener(ui, boolPositions, position, startPos));
            builder.setNegativeButton(ui.getString(R.string.Cancel), new GroupEmptyListener(ui));
            builder.create().show();
        }

        if (item.getTitle().toString().equals(ui.getString(R.string.RemoveGroup))) {
            // saveGroups is called once before the shift with true and once after with false.
            ui.saveGroups(true);
            // Each later group's size, name, positions and call status moves down one slot; e.g.
            // with 4 groups and position 1, slots 1 and 2 take the values from 2 and 3.
            for (int i = position; i < ui.groupTotal - 1; i++) {
                ui.groupSizes[i] = ui.groupSizes[i + 1];
                ui.groupNames[i] = ui.groupNames[i + 1];
                ui.positions[i][0] = ui.positions[i + 1][0];
                ui.positions[i][1] = ui.positions[i + 1][1];
                ui.callStatuses[i] = ui.callStatuses[i + 1];
            }
            int groupTotal = ui.groupTotal;
            // The now-unused last slot gets size zero and an empty name before the count drops by
            // one.
            ui.groupSizes[groupTotal - 1] = 0;
            ui.groupNames[groupTotal - 1] = "";
            ui.groupTotal = groupTotal - 1;
            ui.saveGroups(false);
            ui.refreshGroupViews();
        }

        if (item.getTitle().toString().equals(ui.getString(R.string.RemoveStudent))) {

            // Flags are sized to this group's member count, one per row in the dialog.
            boolean[] boolPositions = new boolean[ui.groupSizes[position]];
            int groupSize = ui.groupSizes[position];
            String[] studentNames = new String[ui.groupSizes[position]];
            int groupPosition = 0;
            for (int j = 0; j < position; j++) {
                groupPosition = groupPosition + ui.groupSizes[j];
            }
            for (int i = 0; i < ui.groupSizes[position]; i++) {
                studentNames[i] = ui.groupFirstNames[groupPosition + i] + " " + ui.groupLastNames[groupPosition + i];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ui);
            builder.setTitle(ui.getString(R.string.RemoveTheseStudents));
            builder.setMultiChoiceItems(studentNames, null, new GroupChoiceListener(ui, boolPositions));
            // The delete listener gets the group size, the checked flags, the group's start offset
            // and its index, enough to locate the chosen members in the flat arrays.
            builder.setPositiveButton(ui.getString(R.string.Remove), new StudentDeleteDialogListener(ui, groupSize, boolPositions, groupPosition, position));
            builder.setNegativeButton(ui.getString(R.string.Cancel), new GroupDialogCancelListener(ui));
            builder.create().show();
        }
        // Returns true for every item, including titles that match no branch.
        return true;
    }
}
