/*
 * Fills every blank score of one assignment with the text typed in the dialog, saving each changed
 * student. It then commits the preference edits once, refreshes the layout and hides the keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class FillEmptyGradesListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro activity;
    public final EditText editText;
    public final int assignmentIndex;

    public FillEmptyGradesListener(TeacherAidePro activity, EditText editText, int assignmentIndex) {
        this.activity = activity;
        this.editText = editText;
        this.assignmentIndex = assignmentIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String valueToFill = editText.getText().toString();
        for(int i = 0; i < activity.studentCount; i++) {
            // Only cells that are exactly empty are filled, so existing scores stay unchanged; an
            // empty typed value leaves blanks as they are.
            if(activity.assignmentScores2[i][assignmentIndex].equals("")) {
                activity.assignmentScores2[i][assignmentIndex] = valueToFill;
                activity.saveAssignmentScores(i);
            }
        }
        activity.prefsEditor.commit();
        activity.refreshLayout();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
