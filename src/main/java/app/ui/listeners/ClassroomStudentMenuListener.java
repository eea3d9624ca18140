/*
 * Opens the student editor for the roster entry at the given position when menu item 0 is chosen.
 * Every other item is consumed without any action.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.ManageClassroom;

/**
 * Handles student popup-menu actions from the classroom roster list.
 */
public class ClassroomStudentMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ManageClassroom classroom;
    public final int position;

    public ClassroomStudentMenuListener(ManageClassroom classroom, int position) {
        this.classroom = classroom;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            Intent intent = new Intent(classroom, EditStudent.class);
            // The current year, term and class are forwarded so the editor works on the same class
            // the roster shows.
            intent.putExtra("scale", classroom.scale);
            intent.putExtra("deviceType", classroom.deviceType);
            intent.putExtra("currentYear", classroom.currentYear);
            intent.putExtra("currentTerm", classroom.currentTerm);
            intent.putExtra("currentClass", classroom.currentClass);
            intent.putExtra("newStudent", false);
            intent.putExtra("darkMode", classroom.darkMode);
            // The load key joins first name, last name and student key with no separator. For
            // example, Ann, Lee and 42 give AnnLee42.
            intent.putExtra("loadNameString", classroom.studentFirstNames[position] + classroom.studentLastNames[position]
                    + classroom.studentKeys[position]);
            classroom.startActivity(intent);
        }
        // Returning true for every id marks the click as handled.
        return true;
    }
}
