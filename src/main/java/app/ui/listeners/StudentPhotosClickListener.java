package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.StudentPhotos;

/**
 * Dialog click handler for Student Photos.
 * Intentionally blank.
 */
public class StudentPhotosClickListener implements DialogInterface.OnClickListener {
    /**
     * Creates a listener associated with the provided photos screen.
     */
    public StudentPhotosClickListener(StudentPhotos photos) {
    }

    /** Ignore dialog clicks. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
