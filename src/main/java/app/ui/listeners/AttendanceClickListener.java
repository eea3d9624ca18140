/*
 * Applies an edit dialog's fields to the attendance code at index. It updates the symbol,
 * description and counts-as-absence flag in the screen's arrays and refreshes the matching row
 * views. It then persists them with saveDefaults and hides the keyboard. The value arrays and view
 * arrays are parallel and are all read at the same index.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

public class AttendanceClickListener implements DialogInterface.OnClickListener {
    public final SettingsAttendance attendance;
    public final int index;
    public final EditText absenceNoteField;
    public final EditText commentField;
    public final SwitchCompat presentCheckBox;

    public AttendanceClickListener(SettingsAttendance attendance, int index, EditText absenceNoteField, EditText commentField, SwitchCompat presentCheckBox) {
        this.attendance = attendance;
        this.index = index;
        this.absenceNoteField = absenceNoteField;
        this.commentField = commentField;
        this.presentCheckBox = presentCheckBox;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Commas are replaced with spaces, so neither the stored symbol nor the stored description
        // holds a comma.
        attendance.symbols[index] = absenceNoteField.getText().toString().replace(",", " ");
        attendance.symbolViews[index].setText(attendance.symbols[index]);
        attendance.descriptions[index] = commentField.getText().toString().replace(",", " ");
        attendance.descriptionViews[index].setText(attendance.descriptions[index]);
        // When the switch is checked, the code counts as an absence and shows the cancel icon
        // tinted UAColor. When it is unchecked, it shows the check icon tinted PColor.
        attendance.countAsAbsence[index] = presentCheckBox.isChecked();
        if (attendance.countAsAbsence[index]) {
            attendance.iconViews[index].setImageResource(R.drawable.vector_cancel);
            attendance.iconViews[index].setColorFilter(attendance.getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY);
        } else {
            attendance.iconViews[index].setImageResource(R.drawable.vector_check);
            attendance.iconViews[index].setColorFilter(attendance.getColor(R.color.PColor), PorterDuff.Mode.MULTIPLY);
        }
        // Saving runs after all three arrays are updated, so the stored defaults include this
        // edit.
        attendance.saveDefaults();
        InputMethodManager imm = (InputMethodManager) attendance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(absenceNoteField.getWindowToken(), 0);
    }
}
