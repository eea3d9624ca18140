/*
 * Dialog button handler for the seating chart that hides the soft keyboard for the given input
 * field and changes nothing else.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartKeyboardHideListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final EditText input;

    public SeatingChartKeyboardHideListener(SeatingChartNew seatingChart, EditText input) {
        this.seatingChart = seatingChart;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token picks the window whose keyboard is closed; flag 0 asks for no
        // special handling, and the dialog itself is left to close on its own.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
