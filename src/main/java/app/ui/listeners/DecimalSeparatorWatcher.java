package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Replaces decimal points typed into a grade field with commas.
 */
public class DecimalSeparatorWatcher implements TextWatcher {

    private final EditText editText;

    public DecimalSeparatorWatcher(SeatingChartNew seatingChart, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * setText fires this watcher again. The second call finds no '.', so the recursion stops
     * there.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = editText.getText().toString();

        // A field that already holds a comma must not get a second one, so the point is dropped
        // instead.
        if (text.endsWith(".") && text.contains(",")) {   // check whether text ends with . and contains ,

            // a comma is already present, so just drop the points

            String sreplace = text.replace(".", "");
            editText.setText(sreplace.replace(".", ","));

            editText.setSelection(sreplace.length());
        } else if (text.contains(".")) {
            editText.setText(text.replace(".", ","));
            // Replacing with a comma keeps the length, so the cursor goes to the end.
            editText.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {


    }

}
