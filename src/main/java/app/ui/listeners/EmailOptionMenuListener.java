/*
 * Handles the popup menu that sets how a student's contact receives messages, updating both the
 * shown label and the stored code on the EditStudent screen. fieldIndex picks which contact is
 * changed: 1 targets the p1 view and value, and any other number targets p2.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class EmailOptionMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final EditStudent student;
    public final int fieldIndex;

    public EmailOptionMenuListener(EditStudent s, int index) {
        this.student = s;
        this.fieldIndex = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each choice shows a localized label but stores a fixed code ("Both", "Email", "SMS" or
        // "None"), so the stored value does not depend on the device language.
        switch (item.getItemId()) {
            case R.id.Both:
                if (fieldIndex==1) {
                    student.p1MessageView.setText(student.getString(R.string.EmailAndSMS));
                    student.p1Messages = "Both";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.EmailAndSMS));
                    student.p2Messages = "Both";
                }
                break;
            case R.id.Email:
                if (fieldIndex==1) {
                    student.p1MessageView.setText(student.getString(R.string.Email));
                    student.p1Messages = "Email";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.Email));
                    student.p2Messages = "Email";
                }
                break;
            case R.id.SMS:
                if (fieldIndex==1) {
                    student.p1MessageView.setText(student.getString(R.string.SMS));
                    student.p1Messages = "SMS";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.SMS));
                    student.p2Messages = "SMS";
                }
                break;
            case R.id.None:
                if (fieldIndex==1) {
                    student.p1MessageView.setText(student.getString(R.string.None));
                    student.p1Messages = "None";
                } else {
                    student.p2MessageView.setText(student.getString(R.string.None));
                    student.p2Messages = "None";
                }
                break;
            // Unknown item IDs are reported as unhandled, while the four known choices fall
            // through to return true.
            default:
                return false;
        }
        return true;
    }
}
