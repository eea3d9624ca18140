/*
 * Waits for a WebView to finish drawing report content and then exports it as a PDF. If the first
 * complete picture is taller than the limit, it changes the initial scale once and returns to wait
 * for a redraw. Otherwise it detaches itself, writes the PDF under a PDF folder with a name built
 * from the class, and opens the file in a PDF viewer.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import android.print.PdfExporter;
import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.io.File;

public class PdfPictureListener implements WebView.PictureListener {

    public final PDFTextReports reports;
    public final WebView webView;
    public final File pdfFile;
    /**
     * Set by the single rescale, so the tall-content branch runs at most once and the next
     * complete picture goes on to export.
     */
    public boolean scaled;

    public PdfPictureListener(PDFTextReports reports, WebView webView, File pdfFile) {
        this.reports = reports;
        this.webView = webView;
        this.pdfFile = pdfFile;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures arrive repeatedly while the page loads; only a fully loaded page with some
        // height is acted on.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                int top = (int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                webView.invalidate();

                webView.setInitialScale(top);
                // Overview mode and wide viewport are switched off so the new initial scale is
                // used instead of fitting the page to the width.
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);
                return;
            }

            // The listener is removed before exporting so later redraws cannot start a second
            // export.
            view.setPictureListener(null);
            final Activity activity = reports;
            final WebView webView = this.webView;
            // Backslash, slash, question mark, colon, quote, star, angle brackets and pipe in the
            // class name become hyphens, so a class named Math 7/8 yields /PDF/Math
            // 7-8_Student_Info.pdf.
            PdfExporter.createPdfFromWebView(activity, webView, activity.getExternalFilesDir(null), TextBuilders.appendRegexReplaced(reports.classNames[reports.classIndex], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"), "_Student_Info.pdf"), false, new ResultCallback() {
                @Override
                public void onResult(String pdfPath) {

                    // The URI is built from the pdfFile passed at construction rather than from
                    // pdfPath, so both must name the same file.
                    Uri path = FileProvider.getUriForFile(reports, reports.getApplicationContext().getPackageName() + ".provider", pdfFile);

                    reports.checkGoogleDocsInstalled();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // When the docs app is flagged as usable the intent is pinned to that package;
                    // otherwise any PDF viewer may answer it.
                    if (reports.useGoogleDocs) {
                        intent.setPackage("com.google.android.apps.docs");
                    }
                    // The read grant lets the receiving app open the file provider's content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    reports.startActivity(intent);

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
