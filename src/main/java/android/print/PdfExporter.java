/*
 * Turns a WebView's current content into a one-page-size PDF by driving the WebView's own print
 * adapter by hand, with no print dialog. The adapter is started, laid out against fixed Letter
 * attributes, and on a finished layout it writes all pages into a file descriptor opened on the
 * target file. Each outcome of layout or write ends the adapter with onFinish() and reports
 * exactly one result to the caller's callback.
 */
package android.print;

import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import java.io.File;

import app.ui.listeners.ResultCallback;

/**
 * Prints what a WebView shows into a PDF file under the app's files folder, then answers the
 * callback with the file's path, or with onCancel() when the layout or the write fails. It sits in
 * android.print because the SDK gives the layout and write callbacks' constructors to that package alone.
 */
public class PdfExporter {

    public static void createPdfFromWebView(Activity activity, WebView webView, File externalFilesDir, String path,
                                            boolean landscape, final ResultCallback callback) {
        // The path is taken relative to the given folder, so a leading slash in path stays inside
        // it; missing parent folders are made first so the later open can create the file.
        final File file = new File(externalFilesDir, path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // US Letter, turned sideways when landscape is set; the same size object serves both
        // layout and write.
        PrintAttributes.MediaSize size = landscape ? PrintAttributes.MediaSize.NA_LETTER.asLandscape()
                : PrintAttributes.MediaSize.NA_LETTER;
        // 600 by 600 dpi with no minimum margins, so the content runs to the page edges as laid
        // out.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(size)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        // onStart() has to come before onLayout(); every branch below that ends the job calls
        // onFinish() to balance it.
        adapter.onStart();
        // No previous attributes and no cancellation signal are passed, so this always counts as a
        // first layout that can't be cancelled from here; the write only starts from
        // onLayoutFinished.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    // Create plus truncate means an older PDF at the same path is overwritten
                    // rather than appended to; if the file can't be opened the caller just gets
                    // onCancel().
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (java.io.IOException e) {
                    callback.onCancel();
                    return;
                }
                // All pages go to the opened descriptor; each of the three write outcomes closes
                // that descriptor before finishing the adapter and answering the callback.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(descriptor);
                                adapter.onFinish();
                                // The caller receives the absolute path, which exportReport and
                                // the bulk email chain turn into a FileProvider URI or an
                                // attachment.
                                callback.onResult(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                adapter.onFinish();
                                callback.onCancel();
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(descriptor);
                                adapter.onFinish();
                                callback.onCancel();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                adapter.onFinish();
                callback.onCancel();
            }

            @Override
            public void onLayoutCancelled() {
                adapter.onFinish();
                callback.onCancel();
            }
        }, new Bundle());
    }

    /**
     * Shared by the three write outcomes so a close error can't stop the adapter from being
     * finished and the callback from firing.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (java.io.IOException ignored) {
            // the file is written; a failed close leaves nothing to undo
        }
    }
}
