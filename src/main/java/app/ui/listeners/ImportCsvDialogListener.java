/*
 * Dialog button listener for the automatic CSV assignment import whose constructor keeps nothing
 * and whose click handler takes no action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

public class ImportCsvDialogListener implements DialogInterface.OnClickListener {

    public ImportCsvDialogListener(ImportAssignmentsCSVAuto importAssignmentsCSVAuto) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
