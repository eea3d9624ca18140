/*
 * Saves the comment typed for one report item. The comment view switches between a light grey
 * italic prompt and the entered text, and a cleaned copy goes into comments. The whole comments
 * array is then rebuilt into one comma-separated preference value, keyed by assignmentCom, the
 * class key and the student key, and committed.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

/**
 * Saves the comment entered in the add-comment dialog.
 */
public class CommentSaveListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final EditText text;
    public final int index;

    public CommentSaveListener(ProgressReport report, EditText text, int index) {
        this.report = report;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String temp2 = text.getText().toString();
        // Empty input shows the AddComments prompt in light grey italic rather than a blank view.
        if (temp2.equals("")) {
            report.commentViews[index].setText(report.getString(R.string.AddComments));
            report.commentViews[index].setTypeface(null, Typeface.ITALIC);
            report.commentViews[index].setTextColor(Color.rgb(180,180,180));
        }
        else {
            report.commentViews[index].setText(temp2);
            report.commentViews[index].setTypeface(null, Typeface.NORMAL);
            report.commentViews[index].setTextColor(Color.rgb(100,100,100));
        }

        // Commas become *! and line breaks become spaces, so a comment stays one field of the
        // comma-joined string.
        report.comments[index] = TextBuilders.replaceEditText(text, ",", "*!", "\n", " ").replace("\r", " ");
        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        // The stored value starts with a leading placeholder field, then adds one field per item
        // in index order, and a space is appended at the end.
        String commentString = " ,";
        // Every student's comment is rewritten, not just this index, so comments must hold
        // itemCount entries.
        for (int i = 0; i < report.itemCount; i++) {
            commentString = TextBuilders.appendPair(TextBuilders.newBuilderWith(commentString), report.comments[i], ",");
        }
        commentString = TextBuilders.concat(commentString, " ");
        // The key combines assignmentCom, classKey and studentKey, so each student in each class
        // has one comment record.
        TextBuilders.putAppendedString(TextBuilders.newBuilderWith("assignmentCom").append(report.classKey), report.studentKey, report.prefsEditor, commentString);
        report.prefsEditor.commit();
    }
}
