package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

/**
 * Dialog button listener for the substitute reports screen; a click does nothing.
 */
public class ReportDialogListener implements DialogInterface.OnClickListener {

    /**
     * The screen argument is accepted but not kept.
     */
    public ReportDialogListener(PDFSubstituteReports p) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
