/*
 * Adds the students checked in a candidate dialog to one group. Each one is inserted into the flat
 * group name and ID arrays at endPosition, and the group is then saved and redrawn.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupMembershipClickListener implements DialogInterface.OnClickListener {

    private final GroupUI group;
    private final boolean[] checked;
    private final int position;
    private final int endPosition;

    public GroupMembershipClickListener(GroupUI group, boolean[] checked, int position, int endPosition) {
        this.group = group;
        this.checked = checked;
        this.position = position;
        this.endPosition = endPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < group.candidateCount; i++) {
            if (checked[i]) {
                group.groupSizes[position]++;
                group.groupStudentCount++;
                // groupStudentCount is raised before the shift. With a count of 5 and endPosition
                // 3, the count becomes 6 and the loop copies index 5 to 6, 4 to 5, and 3 to 4, so
                // the arrays need room for the new count.
                for (int k = group.groupStudentCount; k > endPosition; k--) {
                    group.groupFirstNames[k] = group.groupFirstNames[k - 1];
                    group.groupLastNames[k] = group.groupLastNames[k - 1];
                    group.groupIds[k] = group.groupIds[k - 1];
                }
                // Every pick goes to the same endPosition, so checked candidates later in the list
                // end up before earlier ones.
                group.groupFirstNames[endPosition] = group.candidateFirstNames[i];
                group.groupLastNames[endPosition] = group.candidateLastNames[i];
                group.groupIds[endPosition] = group.candidateIds[i];
            }
        }
        // Saving comes before the refresh, so the redrawn group matches what was stored.
        group.saveGroups(true);
        group.refreshGroup(position);
    }
}
