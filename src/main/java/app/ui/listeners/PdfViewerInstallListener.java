/*
 * Dialog button handler that opens the store details page for the PDF viewer package. It uses an
 * ACTION_VIEW intent on a market: URI, which a store app on the device has to handle.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Opens the Play Store page of the PDF viewer app.
 */
public class PdfViewerInstallListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;

    public PdfViewerInstallListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
        report.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
