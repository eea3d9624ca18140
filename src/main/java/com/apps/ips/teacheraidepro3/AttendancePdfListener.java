/*
 * Waits until a WebView has finished loading and has content, then exports that view to a
 * per-class PDF and passes the export on to ReportMergeCallback. onNewPicture can fire many times.
 * The first time tall content arrives, it shrinks the content once, guarded by scaleApplied, and
 * waits for the next picture. It then removes itself as listener before exporting, so each
 * listener writes only one PDF.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import android.print.PdfExporter;

public class AttendancePdfListener implements WebView.PictureListener {

    final TeacherAidePro app;
    final WebView webView;

    final String className;
    final int index;
    final String reportPrefix;

    private boolean scaleApplied;

    public AttendancePdfListener(TeacherAidePro app, WebView webView,
                                 String className, int index, String reportPrefix) {
        this.app = app;
        this.webView = webView;
        this.className = className;
        this.index = index;
        this.reportPrefix = reportPrefix;
        this.scaleApplied = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {

        if (view.getProgress() != 100) {
            return;
        }

        if (view.getContentHeight() <= 0) {
            return;
        }

        // First pass – scale large tables
        if (view.getContentHeight() > 1400 && !scaleApplied) {

            scaleApplied = true;

            // With a content height of 2000, fitScale is 70.0 and initialScale becomes 70. The int
            // cast drops any fraction.
            double fitScale = 140000.0 / view.getContentHeight();

            int initialScale = (int) fitScale;

            webView.invalidate();
            webView.setInitialScale(initialScale);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);

            return;
        }

        // Stop repeated PDF generation
        view.setPictureListener(null);

        String filename = "/PDF/" + className + "_Attendance.pdf";

        PdfExporter.createPdfFromWebView(
                app,
                webView,
                app.getExternalFilesDir(null),
                filename,
                false,
                new ReportMergeCallback(this)
        );
    }
}
