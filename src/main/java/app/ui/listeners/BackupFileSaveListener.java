package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/**
 * "Save" click handler for the backup-save dialog. Builds the file name
 * from user input, saves the backup to the file system, uploads it to the
 * user's selected cloud provider (if any) and shows a confirmation.
 */
public class BackupFileSaveListener implements DialogInterface.OnClickListener {

    private final SettingsBackupRestore restore;
    private final EditText nameInput;

    public BackupFileSaveListener(SettingsBackupRestore restore, EditText nameInput) {
        this.restore = restore;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        String userBackupFileName = nameInput.getText().toString();
        // Characters that file systems reject are replaced with '-', and ".txt" is always added.
        // An empty name gives ".txt".
        userBackupFileName = userBackupFileName.replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";

        // The local save happens before either upload, so the upload tasks find the file.
        restore.saveUserBackup(userBackupFileName);

        boolean selectProvider = false;
        restore.shareBackupFile = false;
        // Dropbox and Drive are each used when linked, so both uploads may run.
        if (restore.dropboxToken != null) {
            restore.userBackupFileName = userBackupFileName;
            restore.new DropboxUserBackupUpload().execute("hi", null, null);
            selectProvider = true;
        }

        if (restore.googleCredential.getSelectedAccount() != null) {
            restore.userBackupFileName = userBackupFileName;
            restore.new DriveUserBackupUpload().execute("hi", null, null);
            selectProvider = true;
        }

        // The saved alert is shown here only when no upload started.
        if (!selectProvider) {
            restore.showAlert(restore.getString(R.string.Alert), restore.getString(R.string.BackupFileSaved));
        }

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
