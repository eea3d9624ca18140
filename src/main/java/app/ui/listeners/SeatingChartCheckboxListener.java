/*
 * Keeps two switches from both being on: whenever either one changes and both are checked, the
 * second is turned back off, so the first takes priority.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/** On toggle checkbox listener; unchecks the second box when both are checked */
public class SeatingChartCheckboxListener implements CompoundButton.OnCheckedChangeListener
{
    private final androidx.appcompat.widget.SwitchCompat first;
    private final androidx.appcompat.widget.SwitchCompat second;

    public SeatingChartCheckboxListener(SeatingChartNew chart, androidx.appcompat.widget.SwitchCompat first, androidx.appcompat.widget.SwitchCompat second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Example: with the first switch on, turning the second on clears the second switch
        // straight away.
        if ((first.isChecked()) && (second.isChecked())) {
            second.setChecked(false);
        }
    }
}
