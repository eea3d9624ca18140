/*
 * Waits for a WebView holding combined term grades to finish rendering, shrinks tall content once,
 * then exports it to a PDF and opens it in a viewer. Each picture callback rechecks load progress.
 * The scaled flag lets the rescale happen at most once, so a later completed picture triggers the
 * export. The listener detaches itself before exporting, so further pictures do not start another
 * export.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

import app.util.TextBuilders;
import android.print.PdfExporter;

import java.io.File;

public class CombinedGradesPdfExporter implements WebView.PictureListener {

    private final CombineTermGrades grades;
    private final WebView webView;
    private final File pdfFile;
    /**
     * Set after the one-time rescale, so a later finished picture goes to export instead of
     * rescaling again.
     */
    private boolean scaled;

    public CombinedGradesPdfExporter(CombineTermGrades combineTermGrades, WebView view, File file) {
        grades = combineTermGrades;
        webView = view;
        pdfFile = file;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures are ignored until loading reports 100 percent and the content has height.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                // The scale comes from TextBuilders.scrollPositionFromWebView with 140000.
                // Overview mode and the wide viewport are turned off, and invalidate requests a
                // redraw, so the export branch runs on a later picture.
                int initialScale = (int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                webView.setInitialScale(initialScale);
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.invalidate();
                scaled = true;
            } else {
                view.setPictureListener(null);
                // The name is /PDF/ plus the current period name with characters such as slash,
                // colon and quote replaced by hyphens, plus the _Final_Combined_Grades.pdf suffix.
                PdfExporter.createPdfFromWebView(grades, webView, grades.getExternalFilesDir(null),
                        TextBuilders.appendRegexReplaced(grades.periodNames[grades.currentPeriod],
                                "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"),
                                "_Final_Combined_Grades.pdf"),
                        false, new ResultCallback(){

                            @Override
                            public void onResult(String fileName) {
                                // The content URI is made from the constructor's pdfFile through
                                // the authority formed from the package name plus .provider.
                                Uri contentDecision = FileProvider.getUriForFile(grades,
                                        grades.getApplicationContext().getPackageName() + ".provider", pdfFile);
                                // dirty is reused here as a flag that is true only when the Google
                                // Docs package is installed; in that case the intent is pinned to
                                // that package.
                                grades.dirty = false;
                                try {
                                    grades.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                    grades.dirty = true;
                                } catch (PackageManager.NameNotFoundException ignored) {}
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                pdfIntent.setDataAndType(contentDecision, "application/pdf");
                                if(grades.dirty) pdfIntent.setPackage("com.google.android.apps.docs");
                                // Grants the receiving app read access to the content URI.
                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                grades.startActivity(pdfIntent);
                            }

                            @Override
                            public void onCancel() {}
                        });
            }
        }
    }
}
