/*
 * Starts the student list management screen for the activity's current year, term and class,
 * copying display and settings values into the intent extras.
 */
package app.ui.listeners;

import android.content.Intent;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class OpenStudentListRunnable implements Runnable{

    private final TeacherAidePro activity;

    public OpenStudentListRunnable(TeacherAidePro teacherAidePro) {
        activity = teacherAidePro;
    }

    @Override
    public void run() {
        Intent intent;
        intent = new Intent(activity, ManageStudentList.class);
        intent.putExtra("currentYear", activity.currentYear);
        intent.putExtra("currentTerm", activity.currentTerm);
        intent.putExtra("currentClass", activity.currentClass);
        intent.putExtra("deviceType", activity.deviceType);
        intent.putExtra("yearName", activity.yearNames[activity.currentYear]);
        intent.putExtra("market", activity.market);
        intent.putExtra("darkMode", activity.darkMode);
        // An empty class name falls back to the Period string resource plus a one-based number, so
        // class index 2 shows as "Period 3"; otherwise the stored *! marker is turned back into a
        // comma.
        if (activity.classNames[activity.currentClass].equals("")) {
            intent.putExtra("className", activity.getString(R.string.Period)+" "+(activity.currentClass +1));
        } else {
            intent.putExtra("className", activity.classNames[activity.currentClass].replace("*!", ","));
        }
        activity.startActivity(intent);
    }
}
