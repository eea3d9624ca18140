/*
 * Stores the edited class name from the dialog's text field in periodNames at index, saves the
 * names, redraws the list and then hides the keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.ManageClassroom;

public class ManageClassroomNoteListener implements DialogInterface.OnClickListener {
    public final ManageClassroom classroom;
    public final int index;
    public final EditText text;

    public ManageClassroomNoteListener(ManageClassroom classroom, int index, EditText text) {
        this.classroom = classroom;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // replaceEditText is given the pairs "," with "*!" and "\n" with an empty string, and
        // carriage returns are stripped here on top of that.
        String name = TextBuilders.replaceEditText(text, ",", "*!", "\n", "");
        name = name.replace("\r", "");
        classroom.periodNames[index] = name;
        classroom.saveClassNames();
        classroom.rebuildList();

        InputMethodManager imm = (InputMethodManager) classroom.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
