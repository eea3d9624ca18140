/*
 * Hides the template screen's help overlay on click and clears helpVisible, so the flag matches
 * the overlay's visibility.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * Hides the template's help overlay.
 */
public class SeatingTemplateHideListener implements View.OnClickListener {
    public final SeatingChartTemplate template;

    public SeatingTemplateHideListener(SeatingChartTemplate template) {
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        template.helpOverlay.setVisibility(View.GONE);
        template.helpVisible = false;
    }
}
