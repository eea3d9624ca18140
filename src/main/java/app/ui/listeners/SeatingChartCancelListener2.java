package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * No-op cancel listener for SeatingChartNew dialogs.
 */
public class SeatingChartCancelListener2 implements DialogInterface.OnCancelListener {
    /**
     * The argument is ignored; there is no state to undo on cancel.
     */
    public SeatingChartCancelListener2(SeatingChartNew chart) {
        // no-op: nothing to clean up
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // no-op
    }
}
