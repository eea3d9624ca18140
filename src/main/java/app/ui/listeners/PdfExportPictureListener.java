/*
 * Waits for the Class Notes WebView to finish rendering, then exports it as a PDF. A page taller
 * than 1400 is rescaled once and redrawn, and the next full render is exported instead. When the
 * export finishes, the PDF is opened through the app's FileProvider with a view intent. The view
 * intent goes to the Drive package if it is installed, or to any handler otherwise.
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
import com.apps.ips.teacheraidepro3.ClassNotes;
import com.apps.ips.teacheraidepro3.R;

import java.io.File;

/**
 * Listens for WebView picture renders during Class Notes PDF export. A too-tall page is scaled
 * down once; after that the page is handed to PdfExporter and the result is opened in a PDF viewer.
 */
public class PdfExportPictureListener implements WebView.PictureListener {
    public final ClassNotes notes;
    public final WebView webView;
    public final File pdfFile;
    /**
     * Set after the single rescale pass, so a later tall render is exported instead of being
     * rescaled again.
     */
    public boolean pictureHandled;

    public PdfExportPictureListener(ClassNotes notes, int width, WebView webView, File pdfFile) {
        this.notes = notes;
        this.webView = webView;
        this.pdfFile = pdfFile;
        this.pictureHandled = false;
    }

    @Override
    public void onNewPicture(WebView picView, Picture pic) {
        // Partial renders and empty pages are ignored. Only a fully loaded page with content is
        // acted on.
        if (picView.getProgress() == 100 && picView.getContentHeight() > 0) {
            if (picView.getContentHeight() > 1400 && !pictureHandled) {
                // Scale down if the page is too tall.
                double density = TextBuilders.scrollPositionFromWebView(picView, 280000, 1);
                // Overview mode and wide viewport are turned off so the initial scale takes
                // effect. invalidate then asks for a redraw, whose picture comes back in a later
                // call.
                webView.setInitialScale((int) (density));
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.invalidate();
                pictureHandled = true;
            } else {
                // The listener is removed before exporting, so later renders cannot start a second
                // export.
                picView.setPictureListener(null);
                Activity activity = notes;
                WebView view = webView;
                File externalFilesDir = activity.getExternalFilesDir(null);
                StringBuilder pdfPathBuilder = TextBuilders.newBuilderWith("/PDF/");
                // Slashes, backslashes, ?, :, quotes, *, < , > and | are removed from the class
                // name before it becomes part of the PDF file name.
                TextBuilders.appendReplacedAll(notes.classNames[notes.currentClass], "[\\\\/?:\"*><|]", "", pdfPathBuilder, "_");
                PdfExporter.createPdfFromWebView(activity, view, externalFilesDir,
                        pdfPathBuilder.append(notes.getString(R.string.ClassNotes)).append(".pdf").toString(), false,
                        new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // The content URI is built from pdfFile under the authority package name
                        // plus ".provider".
                        Uri path = FileProvider.getUriForFile(notes,
                                notes.getApplicationContext().getPackageName() + ".provider", pdfFile);
                        notes.statusFlag = false;
                        // getApplicationInfo throws NameNotFoundException when the package is
                        // missing. In that case statusFlag stays false, and the intent is left
                        // open to any PDF handler.
                        try {
                            notes.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            notes.statusFlag = true;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        if (notes.statusFlag) {
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // Granting read permission lets the receiving app open the content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        notes.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }
}
