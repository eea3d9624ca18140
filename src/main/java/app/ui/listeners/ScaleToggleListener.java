package app.ui.listeners;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.GradeScale;

/**
 * Listens for toggling of the scale switch in GradeScale. Updates the host scale
 * state and saves the grade scale.
 */
public class ScaleToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final GradeScale scale;

    public ScaleToggleListener(GradeScale scale) {
        this.scale = scale;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch state is copied into useScale, and the scale is saved on every toggle.
        if (isChecked) {
            scale.useScale = true;
        } else {
            scale.useScale = false;
        }
        scale.saveGradeScale();
    }
}
