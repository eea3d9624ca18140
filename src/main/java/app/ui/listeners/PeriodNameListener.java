/*
 * Links a class period to the Google Classroom chosen in a dialog. If the period still has its
 * default name, it is renamed after that classroom. The ids are then saved, names matched again
 * and the list rebuilt.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

public class PeriodNameListener implements DialogInterface.OnClickListener {

    public final ManageClassroom classroomScreen;
    public final int periodIndex;

    public PeriodNameListener(ManageClassroom classroomScreen, int periodIndex) {
        this.classroomScreen = classroomScreen;
        this.periodIndex = periodIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        classroomScreen.classroomIds[periodIndex] = classroomScreen.googleClassroomIds[which];
        // The default name is the Period string, a space and the 1-based number, so periodIndex 2
        // ends in " 3".
        String defaultName = classroomScreen.getString(R.string.Period) + " " + (periodIndex + 1);
        // Only untouched default names are replaced, so a name the user set is kept.
        if (classroomScreen.periodNames[periodIndex].equals(defaultName)) {
            classroomScreen.periodNames[periodIndex] =
                    classroomScreen.googleClassroomNames[which].replace(",", "*!");
            classroomScreen.saveClassNames();
        }
        classroomScreen.saveClassroomIds();
        classroomScreen.matchClassNames();
        classroomScreen.rebuildList();
    }
}
