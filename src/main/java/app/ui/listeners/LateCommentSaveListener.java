/*
 * Saves a minutes-late attendance comment typed into a dialog. It cleans the text, adds the
 * minutes-late label, and shows the result in the matching comment view, with grey italic
 * placeholder styling when it is empty. It then stores the comment in attendanceComments, writes
 * the student's whole comment row to preferences and hides the keyboard.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class LateCommentSaveListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro proScreen;
    public final EditText inputText;
    public final int rowIndex;
    public final int colIndex;

    public LateCommentSaveListener(TeacherAidePro proScreen, EditText inputText, int rowIndex, int colIndex) {
        this.proScreen = proScreen;
        this.inputText = inputText;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Line breaks become spaces so the comment stays on one line.
        String typed = TextBuilders.replaceEditText(inputText, "\n", " ", "\r", " ");
        // An empty field leaves no comment; otherwise the "minutes late" suffix is added.
        String comment = typed.equals("") ? "" : typed + " " + proScreen.getString(R.string.MinutesLate);

        // In grade column mode the view column follows rowIndex; otherwise column 0 is used.
        int column = 0;
        if (proScreen.gradeColumnMode) {
            column = rowIndex;
        }

        // An empty comment shows the grey placeholder.
        if (comment.equals("")) {
            proScreen.commentViews[colIndex][column].setText(proScreen.getString(R.string.AddComments));
            // Style 2 is Typeface.ITALIC and style 0 is Typeface.NORMAL.
            proScreen.commentViews[colIndex][column].setTypeface(null, 2);
            if (proScreen.darkMode) {
                proScreen.commentViews[colIndex][column].setTextColor(Color.rgb(120, 120, 120));
            } else {
                proScreen.commentViews[colIndex][column].setTextColor(Color.rgb(160, 160, 160));
            }
        } else {
            proScreen.commentViews[colIndex][column].setText(comment);
            proScreen.commentViews[colIndex][column].setTypeface(null, 0);
            if (proScreen.darkMode) {
                proScreen.commentViews[colIndex][column].setTextColor(Color.rgb(230, 230, 230));
            } else {
                proScreen.commentViews[colIndex][column].setTextColor(Color.rgb(80, 80, 80));
            }
        }

        // The stored comment always uses rowIndex as its second index, even when the view used
        // column 0.
        proScreen.attendanceComments[colIndex][rowIndex] = comment;

        // Encoding starts from " ,", and each of the assessmentCount comments is joined on through
        // appendPair with a comma separator.
        String encoded = " ,";
        for (int index = 0; index < proScreen.assessmentCount; index++) {
            encoded = TextBuilders.appendPair(
                    TextBuilders.newBuilderWith(encoded),
                    proScreen.attendanceComments[colIndex][index],
                    ","
            );
        }

        // The key is "attendanceCom" plus the class id, first name, last name and student id, so
        // changing any of these changes the key.
        TextBuilders.putConcatString(
                encoded,
                " ",
                proScreen.prefsEditor,
                TextBuilders.newBuilderWith("attendanceCom")
                        .append(proScreen.classId)
                        .append(proScreen.firstNames[colIndex])
                        .append(proScreen.lastNames[colIndex])
                        .append(proScreen.studentIds[colIndex])
                        .toString()
        );
        // commit writes synchronously and returns only after the edit is stored.
        proScreen.prefsEditor.commit();

        InputMethodManager hideSoftInputViewStack =
                (InputMethodManager) proScreen.getSystemService("input_method");
        hideSoftInputViewStack.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }
}
