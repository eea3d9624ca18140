/*
 * Exports one page of the all-assignments report once its WebView has loaded. It writes
 * /PDF/AllAssignments<pageIndex>.pdf and passes an AssignmentsMergeCallback that drives the next
 * page or the merge.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.util.TextBuilders;
import android.print.PdfExporter;

public class AssignmentsPictureListener implements WebView.PictureListener {
	public final PDFTextReports reports;
	public final int pageIndex;
	public boolean scaleApplied;
	/**
	 * The view that is exported; the view passed to onNewPicture is the one that gets rescaled.
	 */
	public final WebView webView;

	public AssignmentsPictureListener(PDFTextReports reports, WebView webView, int pageIndex) {
		this.reports = reports;
		this.webView = webView;

		this.pageIndex = pageIndex;
		this.scaleApplied = false;
	}

	@Override
	public void onNewPicture(WebView webView, Picture picture) {
		// Pictures from unfinished loads or with empty content are ignored.
		if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
			// Tall content is scaled down once; the next picture triggers the export
			if (webView.getContentHeight() > 1400 && !scaleApplied) {
				scaleApplied = true;
				int scrollPosition = (int) (double) TextBuilders.scrollPositionFromWebView(webView, 140000, 1);
				webView.setInitialScale(scrollPosition);
				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setUseWideViewPort(false);
				webView.invalidate();
				scaleApplied = true;
			} else {
				// The listener is removed before exporting so that later redraws cannot start
				// another export of this page.
				webView.setPictureListener(null);
				PdfExporter.createPdfFromWebView(
						reports, this.webView, reports.getExternalFilesDir(null),
						TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith("/PDF/AllAssignments"), pageIndex, ".pdf"),
						false, new AssignmentsMergeCallback(this)
				);
			}
		}
	}
}
