/*
 * Mirrors each tick in a multi-choice class dialog into reports.classSelected at the tapped
 * position, so the array needs an entry for every class the dialog lists.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;

public class PdfSubstituteChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final PDFSubstituteReports reports;

    public PdfSubstituteChoiceListener(PDFSubstituteReports reports) {
        this.reports = reports;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            reports.classSelected[which] = true;
        } else {
            reports.classSelected[which] = false;
        }
    }
}
