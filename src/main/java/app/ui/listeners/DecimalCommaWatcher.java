/*
 * Rewrites periods typed into an edit field as commas after each change and moves the cursor to
 * the end.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class DecimalCommaWatcher implements TextWatcher {

    private final EditText text;

    public DecimalCommaWatcher(ProgressReport progressReport, EditText editText) {
        text = editText;
    }

    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String inputText = text.getText().toString();
        // With a comma present and a period typed at the end, the period is dropped, so "3,5."
        // becomes "3,5"; otherwise each period becomes a comma, so "3.5" becomes "3,5". setText
        // re-enters this watcher, but the new text has no periods, so the second pass changes
        // nothing.
        if (inputText.endsWith(".") && inputText.contains(",")) {
            inputText = inputText.replace(".", "");
            text.setText(inputText.replace(".", ","));
            text.setSelection(inputText.length());
        }
        else if (inputText.contains(".")) {
            text.setText(inputText.replace(".", ","));
            text.setSelection(inputText.length());
        }
    }
}
