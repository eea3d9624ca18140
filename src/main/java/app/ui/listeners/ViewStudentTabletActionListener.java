package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

/**
 * Click listener used by ViewStudentTablet that passes the stored value
 * to the tablet's dial action.
 */
public class ViewStudentTabletActionListener implements DialogInterface.OnClickListener {
    private final ViewStudentTablet tablet;
    private final String value;

    public ViewStudentTabletActionListener(ViewStudentTablet tablet, String value) {
        this.tablet = tablet;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value is passed unchanged to dialNumber.
        ViewStudentTablet.dialNumber(tablet, value);
    }
}
