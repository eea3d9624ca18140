package app.ui.listeners;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Keeps two checkboxes from both being checked; the second one yields.
 */
public class MutualCheckboxListener implements CompoundButton.OnCheckedChangeListener {
    public final b.b.h.u0 first;
    public final b.b.h.u0 second;

    public MutualCheckboxListener(SeatingChartNew seatingChart, b.b.h.u0 first, b.b.h.u0 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs after any change, so checking the first box clears the second.
        if (first.isChecked() && second.isChecked()) {
            second.setChecked(false);
        }
    }
}
