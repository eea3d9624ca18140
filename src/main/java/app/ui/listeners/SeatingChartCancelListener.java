package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Dialog cancel handler for the seating chart screen. Intentionally blank.
 */
public class SeatingChartCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Creates a listener associated with the provided host activity.
     */
    public SeatingChartCancelListener(SeatingChartNew activity) {
    }

    /** Ignore cancel events. */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
