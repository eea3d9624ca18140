/*
 * Holds the seating chart screen and a dirty flag that starts false; it declares no handler
 * methods of its own.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartChangeListener implements SeatingChartNew.DateSetHandler {

    public final SeatingChartNew seatingChart;
    public boolean dirty;

    public SeatingChartChangeListener(SeatingChartNew seatingChart) {
        this.seatingChart = seatingChart;
        dirty = false;
    }
}
