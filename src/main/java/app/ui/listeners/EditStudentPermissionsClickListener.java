package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

/**
 * Opens the app's system settings so permissions can be enabled.
 */
public class EditStudentPermissionsClickListener implements DialogInterface.OnClickListener {
    /** Host EditStudent activity for context and toast display. */
    private final EditStudent student;

    /**
     * Creates a listener that opens the Android app-details settings page.
     *
     * @param student host EditStudent activity
     */
    public EditStudentPermissionsClickListener(EditStudent student) {
        this.student = student;
    }

    /** Opens app-details settings and shows a hint to enable permissions. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens this app's own details page, found by package name, where the user can grant
        // permissions.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", student.getPackageName(), null)
        );
        // A new-task flag lets the settings screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        student.startActivity(intent);
        // The toast tells the user which box to tap once settings opens.
        EditStudent.showToast(student, student.getString(R.string.TapOnPermissonsBox));
    }
}
