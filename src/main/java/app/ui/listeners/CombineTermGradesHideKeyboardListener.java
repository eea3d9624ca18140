package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

/**
 * Dialog button listener that hides the soft keyboard for the active edit field.
 */
public class CombineTermGradesHideKeyboardListener implements DialogInterface.OnClickListener {
    /** Host CombineTermGrades activity. */
    private final CombineTermGrades grades;

    /** Text field used for keyboard hiding. */
    private final EditText text;

    /**
     * Creates a listener that hides the keyboard for the provided field.
     *
     * @param grades host CombineTermGrades activity
     * @param text   text field associated with this action
     */
    public CombineTermGradesHideKeyboardListener(CombineTermGrades grades, EditText text) {
        this.grades = grades;
        this.text = text;
    }

    /** Hides the keyboard without committing input. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Hides the keyboard using the edit field's window token; no text from the field is read
        // or saved.
        InputMethodManager imm = (InputMethodManager) grades.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
