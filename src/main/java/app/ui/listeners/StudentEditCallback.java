/*
 * Implements EditStudent's callback type, holding the screen and a confirmed flag that starts as
 * false.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.EditStudent;

public class StudentEditCallback implements EditStudent.EditStudentCallback {

    public final EditStudent studentScreen;
    public boolean confirmed;

    public StudentEditCallback(EditStudent studentScreen) {
        this.studentScreen = studentScreen;
        confirmed = false;
    }
}
