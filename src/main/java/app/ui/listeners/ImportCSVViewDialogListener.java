package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportCSVView;

/**
 * Dialog OnClick listener. (Method is No-Op)
 *
 * @see ImportCSVView
 */
public class ImportCSVViewDialogListener implements DialogInterface.OnClickListener
{
    /**
     * The view is not kept.
     */
    public ImportCSVViewDialogListener(ImportCSVView importView) {}

    /**
     * The dialog button closes the dialog by itself, so nothing else is needed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
