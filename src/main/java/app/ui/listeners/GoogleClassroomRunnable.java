/*
 * Runnable that, when run, shows a toast on the classroom settings screen with the course ID it
 * was built with.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;

public class GoogleClassroomRunnable implements Runnable {
    public final SettingsGoogleClassroom classroom;
    public final String courseId;

    public GoogleClassroomRunnable(SettingsGoogleClassroom classroom, String courseId) {
        this.classroom = classroom;
        this.courseId = courseId;
    }

    @Override
    public void run() {
        classroom.showToast(courseId);
    }
}
