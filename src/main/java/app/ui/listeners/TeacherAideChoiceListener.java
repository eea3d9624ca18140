/*
 * Maps a dialog choice to an assessment in reverse order and then refreshes the layout. For
 * example, with 5 assessments, choice 0 selects index 4 and choice 4 selects index 0.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TeacherAideChoiceListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro activity;

    public TeacherAideChoiceListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = activity.assessmentCount - 1 - which;
        activity.refreshLayout();
    }

}
