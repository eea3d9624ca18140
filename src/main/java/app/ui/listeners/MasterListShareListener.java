/*
 * Builds a CSV of the master student list from saved preferences and writes it to the app's
 * external files folder. It then opens a share sheet with that file attached. On a click, the
 * bottom sheet is closed and one line is collected for each student with a stored value. The file
 * is overwritten, and an ACTION_SEND intent carries a subject, body text with a timestamp, and a
 * content URI for the file.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MasterListShareListener implements View.OnClickListener {

    private final ManageStudentList list;
    private final BottomSheetDialog dialog;

    public MasterListShareListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before the slower file work starts.
        dialog.dismiss();
        ManageStudentList activity = list;
        // A fixed title line always comes first, so even a list with no students produces a
        // one-line file.
        String csvContent = "Teacher Aide Pro Master Student List\n";
        for (int i = 0; i < activity.allStudentCount; i++) {
            // The key joins "year", the current year, and the student's first name, last name and
            // ID with no separators; students with no stored value are left out.
            String key = "year" + activity.currentYear
                    + activity.studentFirstNames[i]
                    + activity.studentLastNames[i]
                    + activity.studentIds[i];
            String value = activity.preferences.getString(key, "");
            if (!value.equals("")) {
                csvContent += value + "\n";
            }
        }
        // Written under CSVExport in the app's external files folder, replacing any earlier file.
        File file = new File(activity.getExternalFilesDir(null) + "/CSVExport/MasterStudentList.csv");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(csvContent);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The current time, formatted as day-month-year hour:minute in the device locale, is added
        // after the body text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        String dateText = dateFormat.format(now);

        String emailBody = activity.getString(R.string.MasterStudentListEmailBody);
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared for that authority.
        Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra("android.intent.extra.SUBJECT", "Master student list");
        shareIntent.putExtra("android.intent.extra.TEXT",
                emailBody + "\n\n" + dateText);
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType("text/plain");
        // Lets the receiving app read the attached content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(shareIntent);
    }
}
