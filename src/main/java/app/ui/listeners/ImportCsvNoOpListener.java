package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;

/**
 * No-op listener for a dialog button in {@link ImportAssignmentsCSVAuto}.
 */
public class ImportCsvNoOpListener implements DialogInterface.OnClickListener {

    /**
     * Takes the importer only to match the other listeners; keeps no reference.
     */
    public ImportCsvNoOpListener(ImportAssignmentsCSVAuto csvImport) { }

    /**
     * Lets the button close the dialog without changing anything.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
