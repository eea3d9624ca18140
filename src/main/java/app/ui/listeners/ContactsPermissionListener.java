/*
 * On a dialog click, opens the system contact picker if READ_CONTACTS is already granted.
 * Otherwise it either shows a rationale dialog that offers a retry, or requests the permission
 * directly. Results return to EditStudent with request code 10 for the picked contact and code 101
 * for the permission answer.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class ContactsPermissionListener implements DialogInterface.OnClickListener {

    public final EditStudent student;

    public ContactsPermissionListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A result of 0 equals PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(student, "android.permission.READ_CONTACTS") == 0) {
            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            // The picked contact comes back to the activity's result callback with request code
            // 10.
            student.startActivityForResult(intent, 10);
            return;
        }

        Activity activity = student;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_CONTACTS")) {
            String message = student.getString(R.string.ApproveContacts) + "\n\n" + student.getString(R.string.AreYouSureDenyPermission);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(student);
            builder.setTitle(student.getString(R.string.PermissionDenied));
            builder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(
                            student.getString(R.string.Retry),
                            new EditStudentPermissionRequester(student, "android.permission.READ_CONTACTS", 101)
                    )
                    .setNegativeButton(
                            student.getString(R.string.ImSure),
                            new EditStudentNoOpClickListener(student)
                    );
            builder.create().show();
            return;
        }

        // Reached on the first request, or after the user chose not to be asked again, in which
        // case the system may deny at once.
        ActivityCompat.requestPermissions(student, new String[]{"android.permission.READ_CONTACTS"}, 101);
    }
}
