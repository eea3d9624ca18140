/*
 * Dialog button handler on the progress report that only hides the soft keyboard, using the window
 * token of the given edit field.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Click listener that just hides the keyboard.
 */
public class ReportDismissKeyboardListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final EditText text;

    public ReportDismissKeyboardListener(ProgressReport report, EditText editText) {
        this.report = report;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // hideSoftInputFromWindow needs a window token, which is taken here from the edit field
        // that was being typed in.
        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
