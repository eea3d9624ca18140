/*
 * Starts the categories-and-weighting activity from the assignment editor, passing the current
 * year, marking period, period, density and device type as extras.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.EditAssignment;

public class OpenCategoriesListener implements DialogInterface.OnClickListener {
    public final EditAssignment assignment;

    public OpenCategoriesListener(EditAssignment assignment) {
        this.assignment = assignment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(assignment, CategoriesAndWeightingNew.class);
        intent.putExtra("currentYear", assignment.currentYear);
        intent.putExtra("currentMP",    assignment.currentMarkingPeriod);
        intent.putExtra("currentPeriod",   assignment.currentPeriod);
        // The density value travels under the key "scale", so the receiving activity must read it
        // by that name.
        intent.putExtra("scale",    assignment.density);
        intent.putExtra("deviceType",   assignment.deviceType);
        assignment.startActivity(intent);
    }
}
