package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks on items within the AlertDialog shown by the SettingsFolderStats
 * activity when the user wants to email a backup file. Each item refers to an
 * entry in the list of backup files. When clicked, the selected file is
 * wrapped as a content URI and sent via a send intent.
 */
public class BackupFileEmailListener implements DialogInterface.OnClickListener {
    private final SettingsFolderStats stats;
    private final File[] files;

    public BackupFileEmailListener(SettingsFolderStats stats, File[] files) {
        this.stats = stats;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Format the current timestamp for inclusion in the email body
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String dateTime = sdf.format(new Date(System.currentTimeMillis()));
        // Build a URI for the selected backup file
        Uri fileUri = FileProvider.getUriForFile(stats,
                stats.getApplicationContext().getPackageName() + ".provider",
                files[which]);
        // Build email intent
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, stats.getString(R.string.EmailAutobackupFileSubject));
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                stats.getString(R.string.EmailAutobackupFileSubject) + "\n\n" + dateTime);
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The type is text/plain even though a file stream is attached, so the chooser offers
        // text-capable senders.
        emailIntent.setType("text/plain");
        // setFlags replaces all flags; the read grant lets the email app open the attached file.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Launch the send intent
        stats.startActivity(emailIntent);
    }
}
