/*
 * Applies a weight typed into a dialog to one term of CombineTermGrades. It stores the weight at
 * index, shows it with a percent suffix in that term's label, and hides the keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

import app.util.TextBuilders;

public class GradeEntryClickListener implements DialogInterface.OnClickListener {

    public final EditText userInput;
    public final int index;
    public final CombineTermGrades grades;

    public GradeEntryClickListener(CombineTermGrades grades, int index, EditText userInput) {
        this.grades = grades;
        this.index = index;
        this.userInput = userInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Empty or non-integer text, such as "abc" or "12.5", stores a weight of 0 instead of
            // failing.
            grades.weights[index] = Integer.parseInt(userInput.getText().toString());
        } catch (NumberFormatException e) {
            grades.weights[index] = 0;
        }
        TextView weightLabel = grades.weightLabels[index];
        StringBuilder message = new StringBuilder();
        // The label text is written through TextBuilders from the new weight and the " %" suffix.
        TextBuilders.setTextWithIndex(message, grades.weights[index], " %", weightLabel);
        InputMethodManager imm = (InputMethodManager)
                grades.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
    }
}
