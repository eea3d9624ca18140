/*
 * Hides the soft keyboard when a button on a seating chart dialog is pressed, using the window
 * token of the dialog's text field.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Onclick listener for Alert dialog with keyboard display
 *
 * @see AlertDialog
 */
public class SeatingChartKeyboardDismissListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    private final SeatingChartNew chart;

    public SeatingChartKeyboardDismissListener(SeatingChartNew chart, EditText input)
    {
        this.chart = chart;
        this.input = input;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The input method manager is looked up through the chart activity, which provides the
        // context.
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(chart.INPUT_METHOD_SERVICE);
        // The token must belong to the field that has the keyboard open.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
