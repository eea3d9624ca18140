/*
 * Removes the students checked in the dialog from one group's slice of the GroupUI arrays. The
 * slice starts at firstIndex. Each removal shifts the later entries down, decreases both the group
 * size and the total count, and then the groups are saved and the group view refreshed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

/**
 * Removes the checked students from a group in GroupUI.
 */
public class StudentDeleteDialogListener implements DialogInterface.OnClickListener {
    public final GroupUI ui;
    public final int count;
    public final boolean[] selected;
    public final int firstIndex;
    public final int groupIndex;

    public StudentDeleteDialogListener(GroupUI ui, int count, boolean[] selected, int firstIndex, int groupIndex) {
        this.ui = ui;
        this.count = count;
        this.selected = selected;
        this.firstIndex = firstIndex;
        this.groupIndex = groupIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // scooched counts removals so far. Each removal moves later entries down one slot, so
        // checked item i now sits at i+firstIndex-scooched. For example, with firstIndex 5 and
        // items 1 and 3 checked, slots 6 and then 7 are removed.
        int scooched = 0;
        for (int i = 0; i < count; i++) {
            if (selected[i]) {
                int pos = i + firstIndex - scooched;
                // Each entry is copied one slot left up to groupStudentCount, reading pos+1, so
                // the arrays need a slot past the count.
                while (pos < ui.groupStudentCount) {
                    ui.groupFirstNames[pos] = ui.groupFirstNames[pos + 1];
                    ui.groupLastNames[pos] = ui.groupLastNames[pos + 1];
                    ui.groupIds[pos] = ui.groupIds[pos + 1];
                    pos++;
                }
                ui.groupSizes[groupIndex]--;
                ui.groupStudentCount--;
                scooched++;
            }
        }

        // All removals are applied before a single save and refresh.
        ui.saveGroups(true);
        ui.refreshGroup(groupIndex);
    }
}
