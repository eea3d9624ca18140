/*
 * Saves a named user backup from the dialog field and then offers it. An upload task starts for
 * each linked cloud service: Dropbox when a token is held, Drive when an account is selected. If
 * neither is linked, the file is sent with an ACTION_SEND intent. The keyboard is hidden at the
 * end in every case.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.File;

public class SettingsBackupFileDialogListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restore;
    public final EditText text;

    public SettingsBackupFileDialogListener(SettingsBackupRestore restore, EditText text) {
        this.restore = restore;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean shouldShare = false;
        // A name typed as "grades" produces "grades.txt"; an empty field produces just ".txt".
        // Characters that file systems reject are replaced with '-', as the plain Save does.
        String fileName = text.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";

        // The backup is written before any upload or share starts, and shareBackupFile is set
        // whichever path follows.
        restore.saveUserBackup(fileName);
        restore.shareBackupFile = true;

        // Both services can be linked, in which case both upload tasks start with the same file
        // name.
        if (restore.dropboxToken != null) {
            shouldShare = true;
            restore.userBackupFileName = fileName;
            restore.new DropboxUserBackupUpload().execute("hi", null, null);
        }

        if (restore.googleCredential.getSelectedAccount() != null) {
            shouldShare = true;
            restore.userBackupFileName = fileName;
            restore.new DriveUserBackupUpload().execute("hi", null, null);
        }

        if (!shouldShare) {
            File theFile = new File(restore.getExternalFilesDir(null) + "/UserBackup/" + fileName);
            // The authority must match a FileProvider declared for this package and the file must
            // lie in its configured paths, or getUriForFile throws.
            Uri theUri = FileProvider.getUriForFile(restore, restore.getApplicationContext().getPackageName() + ".provider", theFile);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, restore.getString(R.string.BackupFileEmailSubject));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, restore.getString(R.string.BackupFileEmailMessage));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, theUri);
            sharingIntent.setType("text/plain");
            // Lets the receiving app read the content URI; setFlags replaces any flags already on
            // the intent.
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            restore.startActivity(sharingIntent);
        }

        InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
