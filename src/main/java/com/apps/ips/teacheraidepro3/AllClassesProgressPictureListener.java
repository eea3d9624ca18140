/*
 * Waits until the report WebView has fully loaded one class page and shrinks tall content once. It
 * then exports the view as /PDF/ProgressReports/<pageIndex>.pdf and hands off to
 * AllClassesProgressMergeCallback, which continues with the next page or merges.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.util.TextBuilders;
import android.print.PdfExporter;

public class AllClassesProgressPictureListener implements WebView.PictureListener {
	public final ProgressReport progressReport;
	public final int pageIndex;
	public final String action;
	/**
	 * Without this flag, every picture of tall content would rescale again and the page would
	 * never be exported.
	 */
	public boolean scaleApplied;

	public AllClassesProgressPictureListener(ProgressReport report, int pageIndex, String action) {
		progressReport = report;
		this.pageIndex = pageIndex;
		this.action = action;
		scaleApplied = false;
	}

	@Override
	public void onNewPicture(WebView webView, Picture picture) {
		// Pictures drawn before loading finishes, or with no content height, are ignored.
		if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
			// Tall content is scaled down once; the next picture triggers the export
			if (webView.getContentHeight() > 1400 && !scaleApplied) {
				int scrollPosition = (int) (double) TextBuilders.scrollPositionFromWebView(webView, 140000, 1);
				webView.setInitialScale(scrollPosition);
				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setUseWideViewPort(false);
				webView.invalidate();
				scaleApplied = true;
			} else {
				// Detaching first keeps later pictures from starting a second export of the same
				// page.
				webView.setPictureListener(null);
				PdfExporter.createPdfFromWebView(
						progressReport, progressReport.reportWebView,
						progressReport.getExternalFilesDir(null),
						TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith("/PDF/ProgressReports/"), pageIndex, ".pdf"),
						false, new AllClassesProgressMergeCallback(this)
				);
			}
		}
	}

}
