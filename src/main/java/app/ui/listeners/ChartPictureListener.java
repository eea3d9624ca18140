/*
 * Waits for a chart page in a WebView to finish loading and shrinks it once if it is tall. It then
 * exports the charts screen's pdfWebView to a PDF and opens that PDF in a viewer. onNewPicture
 * runs for every new picture, and the scaled flag limits the shrink step to one pass. Removing the
 * listener ends the cycle before export. When export completes, the callback redraws the chart and
 * launches a view intent, preferring the Docs app when it is installed.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import android.print.PdfExporter;
import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.Charts;

import java.io.File;

public class ChartPictureListener implements WebView.PictureListener {

    private final Charts charts;
    private final String fileName;
    private final File file;
    /**
     * Set after the first shrink, so the next picture of the same tall page goes on to export
     * instead of rescaling again.
     */
    private boolean scaled;

    public ChartPictureListener(Charts charts, String fileName, File file) {
        this.charts = charts;
        this.fileName = fileName;
        this.file = file;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures drawn while the page is still loading, or while it has no height, are ignored
        // and change nothing.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // A page taller than 1200 gets one rescale and a redraw; the next picture then reaches
            // the export branch even if the page is still that tall.
            if (view.getContentHeight() > 1200 && !scaled) {
                int targetWidth = 140000;
                int viewWidth = 1;
                // The helper's result is truncated to int and used as the WebView's initial scale
                // percentage.
                double zoomFactor = TextBuilders.scrollPositionFromWebView(view, targetWidth, viewWidth);
                view.setInitialScale((int) zoomFactor);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaled = true;
            } else {
                // Detaching first stops later pictures from starting a second export.
                view.setPictureListener(null);
                final WebView webView = charts.pdfWebView;
                PdfExporter.createPdfFromWebView(charts, webView, charts.getExternalFilesDir(null), fileName, false,
                        new ResultCallback() {
                            @Override
                            public void onResult(String path) {
                                charts.drawChart();
                                // The content URI is built from the file passed to the
                                // constructor, not from the path the callback receives.
                                Uri uri = FileProvider.getUriForFile(
                                        charts,
                                        "com.apps.ips.teacheraidepro3.provider",
                                        file);
                                // Reset before the lookup, so the flag reflects whether the Docs
                                // app is installed at this moment.
                                charts.hasDocsApp = false;
                                try {
                                    charts.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                    charts.hasDocsApp = true;
                                } catch (PackageManager.NameNotFoundException ex) {
                                    // No Docs app installed
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // Without the Docs app no package is set, and the system picks any
                                // app that can view a PDF.
                                if (charts.hasDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Grants the viewer read access to the provider URI; without this
                                // flag the viewer cannot open the file.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                charts.startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                // No-op
                            }
                        });
            }
        }
    }
}
