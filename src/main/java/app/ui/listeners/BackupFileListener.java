/*
 * Handles a pick from a list of backup files. Item 0 opens a name-entry dialog whose Save, Save
 * and Email, and Cancel buttons each receive the text field through their own listener. Any other
 * item rewrites that existing file under UserBackup with the current preferences. Then, if a
 * Dropbox token or a selected Google account is present, the matching upload task starts. If
 * neither upload starts, an alert confirms the save.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupFileListener implements DialogInterface.OnClickListener {
    private final SettingsBackupRestore restore;
    private final String[] files;

    public BackupFileListener(SettingsBackupRestore restore, String[] files) {
        this.restore = restore;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set when an upload task is started, which suppresses the local "file has been saved"
        // alert.
        boolean quit = false;
        // Item 0 asks for a new file name; other items overwrite the chosen backup file
        if (which==0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(restore);
            final LinearLayout dialogLayout = new LinearLayout(restore);
            // Three padding units on the left and right, one on the top and bottom.
            dialogLayout.setPadding(3 * restore.paddingUnit, restore.paddingUnit, 3 * restore.paddingUnit, restore.paddingUnit);
            final EditText fileNameView = new EditText(restore);
            fileNameView.setHint(restore.getString(R.string.FileName));
            // The width is 200 scaled by restore.scale; for example, a scale of 2 gives 400
            // pixels.
            fileNameView.setWidth((int) (200 * restore.scale));
            fileNameView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            dialogLayout.addView(fileNameView);
            InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open so the name can be typed at once; the focus request
            // after show() puts the cursor in the field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            builder.setTitle(restore.getString(R.string.EnterFileName));
            builder.setView(dialogLayout);
            builder.setPositiveButton(restore.getString(R.string.Save),
                    new BackupFileSaveListener(restore, fileNameView));
            builder.setNeutralButton(restore.getString(R.string.SaveAndEmail),
                    new SettingsBackupFileDialogListener(restore, fileNameView));
            builder.setNegativeButton(restore.getString(R.string.Cancel),
                    new SettingsBackupCancelListener(restore, fileNameView));
            builder.show();
            fileNameView.requestFocus();
        } else {
            // The file is written before any upload task is started, using the name at position
            // which under the app's external files folder.
            new PrefsWriter().createBackup(restore, restore.getExternalFilesDir(null) + "/UserBackup/" + files[which], restore.deviceType);
            restore.shareBackupFile = false;
            // The Dropbox and Google checks are independent, so when both accounts are present
            // both uploads start, each with userBackupFileName set on the activity first.
            if (restore.dropboxToken != null) {
                quit = true;
                restore.userBackupFileName = files[which];
                restore.new DropboxUserBackupUpload().execute("hi", null, null);
            }
            if (restore.googleCredential.getSelectedAccount() != null) {
                quit = true;
                restore.userBackupFileName = files[which];
                restore.new DriveUserBackupUpload().execute("hi", null, null);
            }
            // Only reached with quit false when neither account check passed.
            if (quit == false)
                restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.FileHasBeenSaved));
        }
    }
}
