/*
 * Sets every student's assignmentWeights entry to "available" and saves each record in turn. When
 * autoSort is on, the row backgrounds are then redrawn.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class MarkAllAvailableListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro proScreen;

    public MarkAllAvailableListener(TeacherAidePro proScreen) {
        this.proScreen = proScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int index = 0; index < proScreen.studentCount; index++) {
            proScreen.assignmentWeights[index] = "available";
            proScreen.saveRecord(index);
        }
        if (proScreen.autoSort) {
            proScreen.updateRowBackgrounds();
        }
    }
}
