/*
 * Hides the soft keyboard when a button on an attendance settings dialog is pressed, using the
 * window token of the dialog's text field.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Onclick listener for Alert dialog with keyboard display
 *
 * @see AlertDialog
 */
public class AttendanceKeyboardDismissListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    private final SettingsAttendance attendance;

    public AttendanceKeyboardDismissListener(SettingsAttendance attendance, EditText input)
    {
        this.attendance = attendance;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The input method manager is looked up through the settings activity, because the
        // listener has no context of its own.
        InputMethodManager imm = (InputMethodManager) attendance.getSystemService(attendance.INPUT_METHOD_SERVICE);
        // Flag 0 asks for no special hide behaviour; the token must come from the field the
        // keyboard was opened for.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
