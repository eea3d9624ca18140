/*
 * Waits for a WebView of the student photo grid to finish drawing, shrinks tall content once, then
 * prints it to a PDF under the app's external files folder and opens it. onNewPicture runs on each
 * redraw. The scaleApplied flag limits the shrink to one pass, and the listener detaches itself
 * before exporting so only one export starts. The export callback rebuilds the same path to find
 * the file and prefers one specific viewer package when it is installed.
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
import com.apps.ips.teacheraidepro3.StudentPhotos;

import java.io.File;

/**
 * A {@link WebView.PictureListener} used when exporting the student photo grid to PDF.
 * Tall content is scaled down once; afterwards the page is written to
 * "StudentPhotos_&lt;class&gt;.pdf" and the file is opened.
 */
public class PdfExportPictureListener2 implements WebView.PictureListener {
    private final StudentPhotos photos;
    /**
     * The view that gets printed is this stored one, not the view argument passed to onNewPicture.
     */
    private final WebView webView;
    /**
     * Stays false until the one-time shrink has run; after that, the next finished picture goes to
     * export.
     */
    private boolean scaleApplied;

    public PdfExportPictureListener2(StudentPhotos photos, WebView webView) {
        this.photos = photos;
        this.webView = webView;
        this.scaleApplied = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures that arrive before loading completes, or while the content has no height, are
        // skipped and the listener stays attached for a later one.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // Content taller than 1400 gets one rescale. Once scaleApplied is set, even tall
            // content falls through to the export branch.
            if (view.getContentHeight() > 1400 && !scaleApplied) {
                double scale = TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                view.setInitialScale((int) scale);
                // Overview mode and wide viewport are switched off so the initial scale set above
                // governs the layout. invalidate then forces a redraw, which brings a fresh
                // picture back here.
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaleApplied = true;
            } else {
                // Detaching first stops later redraws from starting a second export.
                view.setPictureListener(null);
                // Export PDF named StudentPhotos_<class>.pdf
                PdfExporter.createPdfFromWebView(
                        photos,
                        webView,
                        photos.getExternalFilesDir(null),
                        TextBuilders.appendPair(TextBuilders.newBuilderWith("/PDF/StudentPhotos_"), photos.safeClassName, ".pdf"),
                        false,
                        new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // After exporting, open the generated PDF
                                File file = new File(TextBuilders.appendPair(
                                        new StringBuilder().append(photos.getExternalFilesDir(null)).append("/PDF/StudentPhotos_"),
                                        photos.safeClassName,
                                        ".pdf"));
                                // The file is shared through the FileProvider authority, which is
                                // the package name plus .provider, because a raw file path cannot
                                // be handed to another app.
                                Uri uri = FileProvider.getUriForFile(photos,
                                        photos.getApplicationContext().getPackageName() + ".provider",
                                        file);
                                // loaded becomes true only if the package lookup succeeds. A
                                // NameNotFoundException leaves it false, and the intent then goes
                                // to any app that handles PDFs.
                                photos.loaded = false;
                                try {
                                    photos.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                    photos.loaded = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    // leave loaded false
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (photos.loaded) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Read permission on the content URI lets whichever viewer opens
                                // it read the file.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                photos.startActivity(intent);
                            }

                            // A cancelled export opens nothing and leaves the screen's state
                            // unchanged.
                            @Override
                            public void onCancel() {
                                // nothing
                            }
                        }
                );
            }
        }
    }
}
