/*
 * Ignores the click and its arguments, so pressing the button has no effect beyond what the dialog
 * itself does.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

public class PdfSubstituteNoOpListener implements DialogInterface.OnClickListener {
    public PdfSubstituteNoOpListener(PDFSubstituteReports reports) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
