package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Click listener for dialogs in ProgressReport that hides the soft keyboard
 * of the given input field when the dialog button is clicked.
 */
public class ProgressReportHideKeyboardListener implements DialogInterface.OnClickListener {
    private final ProgressReport report;
    private final EditText text;

    public ProgressReportHideKeyboardListener(ProgressReport report, EditText text) {
        this.report = report;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The window token comes from the edit field, so the keyboard belongs to that view; this
        // does nothing if the view is detached.
        InputMethodManager imm = (InputMethodManager) report.getSystemService(
                ProgressReport.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
