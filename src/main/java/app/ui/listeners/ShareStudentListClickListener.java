/*
 * Sends the active student list to another app's import screen. It dismisses the bottom sheet,
 * reads each student's stored profile fields, builds one comma-separated line per student and
 * starts an explicit ACTION_SEND intent to a fixed component. A first pass decides which optional
 * fields become columns, so every line has the same columns. Photos found on disk are attached as
 * content URIs, with read and write access granted to the receiving package.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

import app.util.TextBuilders;

public class ShareStudentListClickListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ShareStudentListClickListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        String listString = "";
        boolean showPeriod = false;
        boolean showIep = false;
        boolean showTransport = false;
        boolean showEmail = false;
        // Only include optional columns that at least one student has filled in
        for (int index = 0; index < list.studentCount; index++) {
            // Once all four flags are set, the rest of the scan is skipped.
            if (!showPeriod || !showIep || !showTransport || !showEmail) {
                String profileKey = TextBuilders.newBuilderWith("year").append(list.currentYear).append(list.activeFirstNames[index]).append(list.activeLastNames[index]).toString();
                // The profile key joins "year", the current year, and the first and last name,
                // with the student id passed separately to getSplitKeyed along with the fixed
                // default string.
                String[] array = TextBuilders.getSplitKeyed(new StringBuilder(profileKey), list.activeIds[index], list.preferences, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ", ",");
                // A column is included if any student has a non-empty value at index 3, 8, 18 or
                // 24. If only one student has index 8 filled, every line still gets that field,
                // empty for the rest, which keeps the columns aligned.
                if (!array[3].equals("")) {
                    showPeriod = true;
                }
                if (!array[8].equals("")) {
                    showIep = true;
                }
                if (!array[18].equals("")) {
                    showTransport = true;
                }
                if (!array[24].equals("")) {
                    showEmail = true;
                }
            }
        }
        for (int index = 0; index < list.studentCount; index++) {
            String profileKey = TextBuilders.newBuilderWith("year").append(list.currentYear).append(list.activeFirstNames[index]).append(list.activeLastNames[index]).toString();
            String[] array = TextBuilders.getSplitKeyed(new StringBuilder(profileKey), list.activeIds[index], list.preferences, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ", ",");
            // Lines are separated by "\n", with none after the last.
            if (index > 0) {
                listString = TextBuilders.concat(listString, "\n");
            }
            // Each line opens with " ," and always carries fields 1 and 2, then the included
            // optional fields in the fixed order 3, 8, 18, 24, and closes with a space.
            listString = TextBuilders.appendPair(new StringBuilder(listString).append(" ,"), array[1], ",");
            listString = TextBuilders.appendPair(new StringBuilder(listString), array[2], ",");
            if (showPeriod) {
                listString = TextBuilders.appendPair(new StringBuilder(listString), array[3], ",");
            }
            if (showIep) {
                listString = TextBuilders.appendPair(new StringBuilder(listString), array[8], ",");
            }
            if (showTransport) {
                listString = TextBuilders.appendPair(new StringBuilder(listString), array[18], ",");
            }
            if (showEmail) {
                listString = TextBuilders.appendPair(new StringBuilder(listString), array[24], ",");
            }
            listString = TextBuilders.concat(listString, " ");
        }
        ComponentName component = new ComponentName("com.apps.ips.teachernotes3", "com.apps.ips.teachernotes3.ImportCSVView");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The list text travels in otherAppData, alongside display settings and a fromAnotherApp
        // flag.
        emailIntent.putExtra("scale", list.density);
        emailIntent.putExtra("deviceType", list.deviceType);
        emailIntent.putExtra("market", list.market);
        emailIntent.putExtra("darkMode", list.darkMode);
        emailIntent.putExtra("fromAnotherApp", true);
        emailIntent.putExtra("otherAppData", listString);
        for (int index = 0; index < list.studentCount; index++) {
            // Forbidden file-name characters are replaced with "-" here, so a photo is found only
            // if it is saved as first_last_id.jpg under Photos with the same replacement.
            String firstName = list.activeFirstNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String lastName = list.activeLastNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String id = list.activeIds[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String photoPath = list.getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + id + ".jpg";
            File photoFile = new File(photoPath);
            if (photoFile.exists()) {
                String packageName = list.getApplicationContext().getPackageName();
                // The authority is the app package plus ".provider", which must match the
                // FileProvider declared for this app.
                Uri photoUri = FileProvider.getUriForFile(list, packageName + ".provider", photoFile);
                emailIntent.putExtra("photo" + index, photoUri);
                // URIs carried in extras are not covered by an intent's grant flags, so permission
                // is granted to the target package directly. Each photo is keyed "photo" plus the
                // student's position in the list.
                list.grantUriPermission(component.getPackageName(), photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        emailIntent.setComponent(component);
        list.startActivity(emailIntent);
    }
}
