/*
 * Sends the class roster and any saved student photos to another app's CSV import activity by
 * explicit intent. First it checks whether any student has a value in stored fields 3 and 4. Then
 * it builds one text line per student with fields 1 and 2 plus only those later fields found in
 * use, so all lines have the same columns. Each photo file is named from first name, last name and
 * id, with characters not allowed in file names replaced by '-'. Each one found is added as a
 * content URI extra keyed by student index, with read and write permission granted to the target
 * package.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/**
 * Click listener for the "share photos via another app" trigger in ManageStudentList.
 * Holds activity + dismissible bottom sheet.
 */
public class ShareStudentsListener implements View.OnClickListener {
    private final ManageStudentList list;
    private final BottomSheetDialog dialog;

    public ShareStudentsListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String encoded = "";
        dialog.dismiss();
        boolean secondEmailExists = false;
        boolean firstEmailExists = false;

        for (int index = 0; index < list.studentCount; index++) {
            // Fields 3 and 4 are only exported if some student has a value in them.
            if (!firstEmailExists || !secondEmailExists) {
                String[] parts = TextBuilders.getSplitKeyed(
                        TextBuilders.newBuilderWith("year").append(list.currentYear).append(list.activeFirstNames[index]).append(list.activeLastNames[index]),
                        list.activeIds[index], list.preferences, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ", ",");
                // Once both flags are true, the check above skips the remaining students.
                if(!parts[3].equals("")) firstEmailExists = true;
                if(!parts[4].equals("")) secondEmailExists =true;
            }
        }


        for (int index = 0; index < list.studentCount; index++) {
            String[] data = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("year").append(list.currentYear).append(list.activeFirstNames[index]).append(list.activeLastNames[index]), list.activeIds[index], list.preferences, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ", ",");
            // Lines are joined by a newline, with none before the first.
            if (index > 0) {
                encoded = TextBuilders.concat(encoded, "\n");
            }
            String encodedData = TextBuilders.appendPair(TextBuilders.newBuilderWith(
                    TextBuilders.appendPair(TextBuilders.newBuilderWith(TextBuilders.concat(encoded, " ,")), data[1], ",")), data[2], ",");
            if (firstEmailExists) {
                encodedData = TextBuilders.appendPair(TextBuilders.newBuilderWith(encodedData), data[3], ",");
            }
            if (secondEmailExists) {
                encodedData = TextBuilders.appendPair(TextBuilders.newBuilderWith(encodedData), data[4], ",");
            }
            // A space is appended after each line's fields, and encoded then carries the text so
            // far into the next pass.
            encoded = TextBuilders.concat(encodedData, " ");
        }
        // Now, if there are photos, create URIs for them, and add them.
        String pkg = "com.apps.ips.randomstudent3";
        String pkgAct = "com.apps.ips.randomstudent3.ImportCSVView";
        ComponentName comp = new ComponentName(pkg, pkgAct);
        Intent in = new Intent(Intent.ACTION_SEND);
        // Display settings from the list screen are sent as extras along with the roster text.
        in.putExtra("scale", list.density);
        in.putExtra("deviceType", list.deviceType);
        in.putExtra("market", list.market);
        in.putExtra("darkMode", list.darkMode);
        in.putExtra("fromAnotherApp", true);
        in.putExtra("otherAppData", encoded);

        for (int index = 0; index < list.studentCount; index++) {
            String fn = list.activeFirstNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String ln = list.activeLastNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
            String id = list.activeIds[index].replaceAll("[\\\\/?:\"*><|]", "-");
            StringBuilder pathBuilder = new StringBuilder().append(list.getExternalFilesDir(null)).append("/Photos/").append(fn);
            TextBuilders.appendFour(pathBuilder, "_", ln, "_", id);
            String path = pathBuilder.append(".jpg").toString();
            File file = new File(path);
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(list, list.getApplicationContext().getPackageName() + ".provider", file);
                // Only students whose photo file exists get an extra, so photo keys can have gaps;
                // the number is the student's index in the same order as the text lines.
                in.putExtra("photo" + index, uri);
                // Permission is granted to the target package by name, since the intent itself
                // carries no grant flags.
                list.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // The component is explicit, so startActivity throws ActivityNotFoundException if that app
        // is not installed.
        in.setComponent(comp);
        list.startActivity(in);
    }
}
