/*
 * Copies three checkboxes from an options dialog into flags on the main activity, sets lastSearch,
 * and then starts the message-sending task.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ExportOptionsListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro pro;
    private final int index;
    private final CheckBox firstBox;
    private final CheckBox secondBox;
    private final CheckBox thirdBox;

    public ExportOptionsListener(TeacherAidePro pro, int index,
                                 CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox) {
        this.pro = pro;
        this.index = index;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All three flags are cleared first, so an unchecked box always yields false rather than a
        // value left over from an earlier run.
        pro.hasUnsavedChanges = false;
        pro.emailStudents = false;
        pro.isLoaded = false;
        pro.lastSearch = "attendance";
        if (firstBox.isChecked()) {
            pro.hasUnsavedChanges = true;
        }
        if (secondBox.isChecked()) {
            pro.emailStudents = true;
        }
        if (thirdBox.isChecked()) {
            pro.isLoaded = true;
        }
        // The task starts only after every flag has been set from the checkboxes.
        pro.new SendMessagesTask().execute("hi", null, null);
    }
}
