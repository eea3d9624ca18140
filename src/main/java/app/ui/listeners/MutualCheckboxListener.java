/*
 * Keeps two seating-chart switches from both being on. Whenever an attached switch changes and
 * both are checked, the second is turned off, so the first one wins.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class MutualCheckboxListener implements CompoundButton.OnCheckedChangeListener {
    public final androidx.appcompat.widget.SwitchCompat first;
    public final androidx.appcompat.widget.SwitchCompat second;

    public MutualCheckboxListener(SeatingChartNew seatingChart, androidx.appcompat.widget.SwitchCompat first, androidx.appcompat.widget.SwitchCompat second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (first.isChecked() && second.isChecked()) {
            // Unchecking the second switch fires its listeners again, and a repeat call here finds
            // the two no longer both checked and stops.
            second.setChecked(false);
        }
    }
}
