/*
 * Dialog button listener that opens an app-store link for a spreadsheet app through a VIEW intent
 * started from the student list screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class SheetAppInstallListener implements DialogInterface.OnClickListener {

    public final ManageStudentList studentList;

    public SheetAppInstallListener(ManageStudentList studentList) {
        this.studentList = studentList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The p query parameter names the package whose store page is opened.
        Uri uri = Uri.parse("amzn://apps/android?p=com.zoho.sheet.android");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        studentList.startActivity(intent);
    }
}
