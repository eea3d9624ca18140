package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ViewAssignment;

/**
 * Dialog button listener that hides the soft keyboard for the active edit field.
 */
public class ViewAssignmentHideKeyboardListener implements DialogInterface.OnClickListener {
    /** Host ViewAssignment activity. */
    private final ViewAssignment assignment;

    /** Text field used for keyboard hiding. */
    private final EditText text;

    /**
     * Creates a listener that hides the keyboard for the provided field.
     *
     * @param assignment   host ViewAssignment activity
     * @param text         text field associated with this action
     */
    public ViewAssignmentHideKeyboardListener(ViewAssignment assignment, EditText text) {
        this.assignment = assignment;
        this.text = text;
    }

    /** Hides the keyboard without committing input. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The token comes from the edit field, so the call does nothing if that field is not
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) assignment.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
