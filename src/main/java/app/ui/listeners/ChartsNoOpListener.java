/*
 * Click handler with an empty body, so a dialog button using it just closes the dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.Charts;

public class ChartsNoOpListener implements DialogInterface.OnClickListener {

    public ChartsNoOpListener(Charts screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
