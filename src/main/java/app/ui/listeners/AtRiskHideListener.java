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
        // Keeps overlay visibility and the tipsVisible flag in step.
        screen.tipsLayout.setVisibility(View.GONE);
        screen.tipsVisible = false;
    }
}
