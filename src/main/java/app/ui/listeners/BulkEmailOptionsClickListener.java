package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

/**
 * Holds no state; the argument is accepted but not kept.
 */
public class BulkEmailOptionsClickListener implements DialogInterface.OnClickListener {

    public BulkEmailOptionsClickListener(SettingsBulkEmailOptions aSettingsBulkEmailOptions) {
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Nothing to do; the dialog closes on its own.
    }
}
