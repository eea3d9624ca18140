package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Persists an assignment's score and comment after the score dialog's save.
 * Updates the shared report arrays, refreshes the visible lists, and closes the soft keyboard.
 */
public class ProgressReportSaveClickListener implements DialogInterface.OnClickListener {
    /** Host Progress Report activity. */
    private final ProgressReport report;

    /** Score input field. */
    private final EditText titleText;

    /** Comment input field. */
    private final EditText notesText;

    /** Position being edited. */
    private final int position;

    /**
     * Creates a listener that saves the edited score and comment.
     *
     * @param report     host Progress Report activity
     * @param titleText  field containing the score
     * @param position   index of the assignment being edited
     * @param notesText  field containing the comment
     */
    public ProgressReportSaveClickListener(ProgressReport report,
                                           EditText titleText,
                                           int position,
                                           EditText notesText) {
        this.report = report;
        this.titleText = titleText;
        this.position = position;
        this.notesText = notesText;
    }

    /** Saves the edited score and comment, then refreshes report views. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The trimmed score goes through parseScoreInput before it is stored.
        String newName = titleText.getText().toString().trim();
        GradeCalculator gc = new GradeCalculator();
        newName = gc.parseScoreInput(report, newName, report.classKey);
        report.selectedOptions[position] = newName;
        String newComments = notesText.getText().toString();
        // Stored form escapes commas and flattens line breaks; the view shows the text as typed
        report.comments[position] = newComments.replace(",", "*!").replace("\n", " ");
        report.commentViews[position].setText(newComments);

        // Save scores and comments to shared preferences
        String data = " ,";
        String data2 = " ,";
        // Every entry is rewritten, not just the edited one, because each key holds the whole
        // list.
        for (int i = 0; i < report.itemCount; i++) {
            data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), report.selectedOptions[i], ",");
            data2 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data2), report.comments[i], ",");
        }
        data = TextBuilders.concat(data, " ");
        data2 = TextBuilders.concat(data2, " ");
        SharedPreferences.Editor editor = report.prefsEditor;
        // Keys are "as" and "assignmentCom" plus class key plus student key, the same prefixes the
        // gradebook uses for scores and comments.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(report.classKey), report.studentKey, editor, data);
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(report.classKey), report.studentKey, editor, data2);
        report.prefsEditor.commit();
        report.refreshScores();
        report.refreshNotes();
        report.refreshAttendance();

        report.summaryLabel.setText(report.buildSummary());

        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the score field's token; both fields share the dialog window.
        imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
    }
}
