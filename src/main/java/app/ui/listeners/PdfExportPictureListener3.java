/*
 * Waits for a WebView showing a seating chart to finish drawing, then exports it to a PDF and
 * opens the file. Nothing happens until loading reaches 100 percent with a non-zero content
 * height. Content taller than 1400 is rescaled once, and the method returns to wait for the
 * redraw. The next full picture removes the listener and starts the export, whose callback builds
 * a content URI for pdfFile and starts a PDF viewer.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import android.print.PdfExporter;
import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.io.File;

/**
 * WebView PictureListener used by SeatingChartNew to render a seating chart to PDF.
 * Once the page has loaded, tall content is scaled down once; afterwards the page is
 * handed to PdfExporter and the resulting PDF is opened.
 */
public class PdfExportPictureListener3 implements WebView.PictureListener {
    private final SeatingChartNew seatingChart;
    private final WebView view;
    private final boolean fitWidth;
    private final File pdfFile;
    private boolean scaled;

    public PdfExportPictureListener3(SeatingChartNew seatingChart, WebView webView, boolean fitWidth, File pdfFile) {
        this.seatingChart = seatingChart;
        this.view = webView;
        this.fitWidth = fitWidth;
        this.pdfFile = pdfFile;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100) {
            if (view.getContentHeight() > 0) {
                if (view.getContentHeight() > 1400 && !scaled) {
                    view.setInitialScale((int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1));
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    // scaled blocks a second rescale, so after the redraw the next picture goes on
                    // to export even if the height is still over 1400.
                    scaled = true;
                    return;
                }
                // The listener is removed before exporting so later pictures do not start another
                // export.
                view.setPictureListener(null);
                Activity activity = seatingChart;
                // The output name is the current chart's name with characters not allowed in file
                // names replaced by '-', under /PDF/SeatingCharts/; chartNumber is 1-based. The
                // URI below is built from pdfFile, not from this name, so the caller must pass
                // that same file.
                PdfExporter.createPdfFromWebView(activity, this.view, activity.getExternalFilesDir(null), TextBuilders.appendRegexReplaced(seatingChart.chartNames[seatingChart.chartNumber - 1], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/SeatingCharts/"), "_SeatingChart.pdf"), fitWidth, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Uri path = FileProvider.getUriForFile(seatingChart, "com.apps.ips.teacheraidepro3.provider", pdfFile);
                        seatingChart.docsInstalled = (false);
                        try {
                            SeatingChartNew seating = seatingChart;
                            PackageManager packageManager = seating.getPackageManager();
                            // getApplicationInfo throws NameNotFoundException when the package is
                            // absent, which leaves docsInstalled false and lets any PDF viewer
                            // take the intent.
                            packageManager.getApplicationInfo("com.google.android.apps.docs", 0);
                            seatingChart.docsInstalled = (true);
                        } catch (PackageManager.NameNotFoundException err) {
                            // Ignore
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        if (seatingChart.docsInstalled) {
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // The read grant lets the receiving app open the content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        seatingChart.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }
}
