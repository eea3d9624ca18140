package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Persists report title and note after a title/note dialog save.
 * Updates the shared report arrays, refreshes the visible lists, and closes the soft keyboard.
 */
public class ProgressReportSaveClickListener implements DialogInterface.OnClickListener {
    /** Host Progress Report activity. */
    private final ProgressReport report;

    /** Title input field. */
    private final EditText titleText;

    /** Note input field. */
    private final EditText notesText;

    /** Position being edited. */
    private final int position;

    /**
     * Creates a listener that saves the edited title and note text.
     *
     * @param report     host Progress Report activity
     * @param titleText  field containing the report title
     * @param position   index of the report being edited
     * @param notesText  field containing the report note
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

    /** Saves the edited title and note, then refreshes report views. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The trimmed title goes through parseScoreInput before it is stored.
        String newName = titleText.getText().toString().trim();
        GradeCalculator gc = new GradeCalculator();
        newName = gc.parseScoreInput(report, newName, report.reportId);
        report.titles[position] = newName;
        String newComments = notesText.getText().toString();
        // Stored form escapes commas and flattens line breaks; the view shows the text as typed
        report.notes[position] = newComments.replace(",", "*!").replace("\n", " ");
        report.noteViews[position].setText(newComments);

        // Save titles and comments to shared preferences
        String data = " ,";
        String data2 = " ,";
        // Every entry is rewritten, not just the edited one, because each key holds the whole
        // list.
        for (int i = 0; i < report.entryCount; i++) {
            data = TextBuilders.appendPair(TextBuilders.newBuilderWith(data), report.titles[i], ",");
            data2 = TextBuilders.appendPair(TextBuilders.newBuilderWith(data2), report.notes[i], ",");
        }
        data = TextBuilders.concat(data, " ");
        data2 = TextBuilders.concat(data2, " ");
        SharedPreferences.Editor editor = report.prefsEditor;
        // Keys are "as" and "assignmentCom" plus report id plus keySuffix, the same prefixes the
        // gradebook uses for scores and comments.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("as").append(report.reportId), report.keySuffix, editor, data);
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(report.reportId), report.keySuffix, editor, data2);
        report.prefsEditor.commit();
        report.refreshTitles();
        report.refreshNotes();
        report.refreshDates();

        report.dateView.setText(report.formatSelectedDate());

        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the title field's token; both fields share the dialog window.
        imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
    }
}
