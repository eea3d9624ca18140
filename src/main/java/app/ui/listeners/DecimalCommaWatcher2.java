/*
 * Rewrites decimal points typed into a number field as commas on every text change. setText inside
 * onTextChanged fires the watcher again, but the rewritten text holds no dot, so that second pass
 * changes nothing.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class DecimalCommaWatcher2 implements TextWatcher {

    public final EditText editText;

    public DecimalCommaWatcher2(TeacherAidePro teacherAide, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = editText.getText().toString();

        // A dot typed after a comma is dropped because every dot is removed, so "3,5." becomes
        // "3,5".
        if (text.endsWith(".") && text.contains(",")) {

            String updated = text.replace(".", "");
            updated = updated.replace(".", ",");
            editText.setText(updated);
            editText.setSelection(updated.length());

        } else if (text.contains(".")) {

            // Otherwise each dot becomes a comma, e.g. "3.5" to "3,5"; the length is unchanged, so
            // the cursor lands at the end.
            String updated = text.replace(".", ",");
            editText.setText(updated);
            editText.setSelection(text.length());

        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
