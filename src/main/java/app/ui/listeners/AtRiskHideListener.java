package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Hides At Risk help overlay.
 */
public class AtRiskHideListener implements View.OnClickListener {
    public final AtRiskStudents screen;

    public AtRiskHideListener(AtRiskStudents screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // Keeps overlay visibility and the helpVisible flag in step.
        screen.helpOverlay.setVisibility(View.GONE);
        screen.helpVisible = false;
    }
}
