/*
 * On dialog confirmation, clears the student's birth date: the stored value becomes an empty
 * string and the date field shows the Select prompt again.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class StudentClearListener implements DialogInterface.OnClickListener {

    private final EditStudent student;

    public StudentClearListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        student.birthDate = "";
        student.birthDateView.setText(student.getString(R.string.Select));
    }
}
