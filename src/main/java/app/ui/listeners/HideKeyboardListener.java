package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Dismisses the soft keyboard for the given input when a dialog button
 * on the seating chart activity is clicked.
 */
public class HideKeyboardListener implements DialogInterface.OnClickListener {
    private final SeatingChartNew chart;
    private final EditText input;

    public HideKeyboardListener(SeatingChartNew chart, EditText input) {
        this.chart = chart;
        this.input = input;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The manager comes from the chart activity, while the token comes from the input's
        // window; if the input is detached, the token can be null.
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
