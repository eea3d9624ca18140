/*
 * Click listener for dialogs on the student-browsing screen. Its click changes nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.BrowseStudents;

/**
 * No-op click listener for BrowseStudents dialogs.
 */
public class BrowseStudentsNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen argument is accepted but not stored.
     */
    public BrowseStudentsNoOpClickListener(BrowseStudents browseStudents) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
