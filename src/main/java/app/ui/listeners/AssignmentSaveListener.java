/*
 * When the dialog's save button is pressed, this copies the typed text onto the ViewAssignment
 * activity and runs the activity's input handling. It then starts the activity's BackgroundTask
 * and hides the soft keyboard that was opened for the input field.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ViewAssignment;

public class AssignmentSaveListener implements DialogInterface.OnClickListener {

    public final EditText userInput;
    public final ViewAssignment assignment;

    public AssignmentSaveListener(ViewAssignment assignment, EditText userInput) {
        this.assignment = assignment;
        this.userInput = userInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        assignment.inputText = userInput.getText().toString();
        assignment.handleInput();
        // BackgroundTask is an inner class of ViewAssignment, so it is created through this
        // activity instance.
        assignment.new BackgroundTask(null).execute("hi", null, null);
        InputMethodManager imm = (InputMethodManager) assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
    }

}
