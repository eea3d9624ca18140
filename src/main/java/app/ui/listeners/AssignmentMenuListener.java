/*
 * Handles a tap in an assignment's popup menu by matching the tapped label against localized
 * strings and starting the matching Classroom action for the assignment at position. Every action
 * works through fields on the TeacherAidePro activity. It writes the pending assignment index, the
 * course and coursework ids and a mode string there, then starts one of the activity's inner
 * tasks. The course id for the current class comes from assignmentDescriptions2 and the
 * assignment's coursework id from assignmentClassroomIds. An empty string in either means no id is
 * stored, and that decides which task the flow starts with.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Popup menu listener for the per-assignment options menu in the assignment list view.
 * Holds the activity, the items array, and the assignment position; the Classroom
 * actions start background tasks on the activity.
 */
public class AssignmentMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final TeacherAidePro activity;
    /**
     * Menu labels indexed by menu item id; each item id passed to onMenuItemClick must be a valid
     * index here.
     */
    private final String[] items;
    /**
     * Index of the assignment the menu was opened for, also used to index assignmentClassroomIds.
     */
    private final int position;

    public AssignmentMenuListener(TeacherAidePro activity, String[] items, int position) {
        this.activity = activity;
        this.items = items;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each block compares the tapped label to a localized string, so matching follows the
        // device language rather than menu order.
        if (items[item.getItemId()].equals(activity.getString(R.string.AddAssignmentToClassroom))) {
            int version = TeacherAidePro.calendarYear;
            if (activity.isNetworkAvailable()) {
                // A non-empty course id lets the assignment be published at once. Otherwise the
                // course list is loaded first, with the mode string and pending index already in
                // place for the step after it.
                if (!activity.assignmentDescriptions2[activity.currentClass].equals("")) {
                    activity.pendingAssignmentIndex = position;
                    activity.selectedCourseId = activity.assignmentDescriptions2[activity.currentClass];
                    activity.new ClassroomPublishTask().execute("hi", null, null);
                } else {
                    // classroomTaskMode is set to a marker string before the link task runs, ahead
                    // of adding the assignment.
                    activity.classroomTaskMode = "addAssignmentToClassroom";
                    activity.pendingAssignmentIndex = position;
                    activity.new LoadCoursesTask().execute("hi", null, null);
                }
            } else {
                // Without a network no activity field is changed here and only an alert is shown.
                activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));
            }
        }
        if (items[item.getItemId()].equals(activity.getString(R.string.ExportGradesToClassroom))) {
            // syncs assignment grades to Google Classroom
            activity.pendingAssignmentIndex = position;
            if (activity.isNetworkAvailable()) {
                activity.classroomTaskMode = "syncAssignmentToClassroom";
                // courseCount is reset to 0 on every attempt that has a network, before any task
                // is started.
                activity.courseCount = 0;

                // The task is chosen in three cases. If both the class course id and this
                // assignment's coursework id exist, grades are exported directly. If only the
                // course id exists, the course's assignments are loaded. If neither exists,
                // courses are loaded first. Example: course id set and coursework id empty takes
                // the LoadAssignmentsTask path.
                if (!activity.assignmentDescriptions2[activity.currentClass].equals("") && !activity.assignmentClassroomIds[position].equals("")) {
                    activity.selectedCourseId = activity.assignmentDescriptions2[activity.currentClass];
                    activity.selectedCourseWorkId = activity.assignmentClassroomIds[position];
                    activity.new ExportGradesTask().execute("hi", null, null);
                } else if (!activity.assignmentDescriptions2[activity.currentClass].equals("")) {
                    activity.selectedCourseId = activity.assignmentDescriptions2[activity.currentClass];
                    activity.new LoadAssignmentsTask().execute("hi", null, null);
                } else {
                    activity.new LoadCoursesTask().execute("hi", null, null);
                }
            } else {
                activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));
            }
        }
        if (items[item.getItemId()].equals(activity.getString(R.string.ImportGradesFromClassroom))) {
            // syncs assignment grades from Google Classroom
            activity.pendingAssignmentIndex = position;
            if (activity.isNetworkAvailable()) {
                // Same three-way choice as the export flow, but the direct case runs
                // ImportGradesTask and the mode string marks the import direction.
                activity.classroomTaskMode = "syncAssignmentFromClassroom";
                activity.courseCount = 0;

                if (!activity.assignmentDescriptions2[activity.currentClass].equals("") && !activity.assignmentClassroomIds[position].equals("")) {
                    activity.selectedCourseId = activity.assignmentDescriptions2[activity.currentClass];
                    activity.selectedCourseWorkId = activity.assignmentClassroomIds[position];
                    activity.new ImportGradesTask().execute("hi", null, null);
                } else if (!activity.assignmentDescriptions2[activity.currentClass].equals("")) {
                    activity.selectedCourseId = activity.assignmentDescriptions2[activity.currentClass];
                    activity.new LoadAssignmentsTask().execute("hi", null, null);
                } else {
                    activity.new LoadCoursesTask().execute("hi", null, null);
                }
            } else {
                activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.no_network));
            }
        }
        if (items[item.getItemId()].equals(activity.getString(R.string.UnlinkFromClassroom))) {
            // Only this assignment's coursework id is cleared and saved; the class course id
            // stays, so a later export or import of this assignment takes the LoadAssignmentsTask
            // path.
            activity.assignmentClassroomIds[position] = ("");
            activity.saveClassroomIds();
            activity.showMessageDialog(activity.getString(R.string.Alert), activity.getString(R.string.UnlinkAssignmentMessage));
        }
        if (items[item.getItemId()].equals(activity.getString(R.string.YouTubeTutorial))) {
            // Opens the tutorial link with whatever app handles VIEW intents for it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY")));
        }
        // Returns true for every item, including unmatched ones, so each click is reported as
        // handled.
        return true;
    }
}
