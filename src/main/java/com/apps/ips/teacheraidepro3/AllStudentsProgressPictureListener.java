/*
 * Exports one student's progress-report page once the WebView has loaded, writing
 * /PDF/<pageIndex>.pdf and chaining to AllStudentsProgressMergeCallback. Tall content is first
 * rescaled once. The rescale is applied to the report's own reportWebView, which is also the view
 * that gets exported.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.util.TextBuilders;
import android.print.PdfExporter;

public class AllStudentsProgressPictureListener implements WebView.PictureListener {
	public final ProgressReport progressReport;
	public final int pageIndex;
	/**
	 * Without this flag, each picture of tall content would repeat the rescale and the export
	 * branch would never run.
	 */
	public boolean scaleApplied;

	public AllStudentsProgressPictureListener(ProgressReport report, int pageIndex) {
		progressReport = report;
		this.pageIndex = pageIndex;
		this.scaleApplied = false;
	}

	@Override
	public void onNewPicture(WebView webView, Picture picture) {
		// Only a fully loaded page with a nonzero content height is handled.
		if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
			// Tall content is scaled down once; the next picture triggers the export
			if (webView.getContentHeight() > 1400 && !scaleApplied) {
				scaleApplied = true;
				int scrollPosition = (int) (double) TextBuilders.scrollPositionFromWebView(webView, 140000, 1);
				progressReport.reportWebView.invalidate();
				progressReport.reportWebView.setInitialScale(scrollPosition);
				progressReport.reportWebView.getSettings().setLoadWithOverviewMode(false);
				progressReport.reportWebView.getSettings().setUseWideViewPort(false);
			} else {
				// Removing the listener stops further pictures from exporting the same page twice.
				webView.setPictureListener(null);
				PdfExporter.createPdfFromWebView(
						progressReport, progressReport.reportWebView,
						progressReport.getExternalFilesDir(null),
						TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith("/PDF/"), pageIndex, ".pdf"),
						false, new AllStudentsProgressMergeCallback(this)
				);
			}
		}
	}

}
