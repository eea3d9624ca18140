/*
 * Click listener for dialogs on the tablet student view. Its click leaves all state unchanged.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ViewStudentTablet;

/**
 * No-op click listener for ViewStudentTablet dialogs.
 */
public class ViewStudentTabletNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not stored.
     */
    public ViewStudentTabletNoOpClickListener(ViewStudentTablet viewStudentTablet) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
