package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFTextReports;

/**
 * No-op click handler for the PDF report dialog.
 */
public class NoOpPdfReportDialogListener implements DialogInterface.OnClickListener {


    public NoOpPdfReportDialogListener(PDFTextReports pdfTextReports) {

    }

    /**
     * Tapping only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
