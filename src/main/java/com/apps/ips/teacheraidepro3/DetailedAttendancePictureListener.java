/*
 * Exports one detailed-attendance page after its WebView finishes loading, writing
 * /PDF/DetailedAttendance<pageIndex>.pdf and chaining to DetailedAttendanceMergeCallback. Tall
 * content gets a single rescale first, and the export follows on a later picture.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.util.TextBuilders;
import android.print.PdfExporter;

public class DetailedAttendancePictureListener implements WebView.PictureListener {
	public final PDFTextReports reports;
	public final int pageIndex;
	/**
	 * Without this flag, tall content would be rescaled on every picture and never exported.
	 */
	public boolean scaleApplied;
	public final WebView webView;

	public DetailedAttendancePictureListener(PDFTextReports reports, int index, WebView webView, int pageIndex) {
		this.reports = reports;

		this.webView = webView;
		this.pageIndex = pageIndex;
		this.scaleApplied = false;
	}

	@Override
	public void onNewPicture(WebView webView, Picture picture) {
		// Only a fully loaded page with a nonzero content height is handled.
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
				// Detaching the listener keeps redraws from exporting this page twice.
				webView.setPictureListener(null);
				PdfExporter.createPdfFromWebView(
						reports, this.webView, reports.getExternalFilesDir(null),
						TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith("/PDF/DetailedAttendance"), pageIndex, ".pdf"),
						false, new DetailedAttendanceMergeCallback(this)
				);
			}
		}
	}
}
