/*
 * Cancel handler for the backup file-name dialog: it only hides the soft keyboard attached to the
 * name field and leaves the backup screen's state as it was.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class SettingsBackupCancelListener implements DialogInterface.OnClickListener {
    public final SettingsBackupRestore restore;
    public final EditText text;

    public SettingsBackupCancelListener(SettingsBackupRestore restore, EditText text) {
        this.restore = restore;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) restore.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token tells the input method which window's keyboard to close.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
