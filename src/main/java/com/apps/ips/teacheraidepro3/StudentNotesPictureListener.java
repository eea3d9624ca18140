/*
 * Exports one student's notes page once the WebView has loaded. It writes /PDF/<pageIndex>.pdf and
 * chains to StudentNotesMergeCallback, which loads the next student or merges.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import app.util.TextBuilders;
import android.print.PdfExporter;

public class StudentNotesPictureListener implements WebView.PictureListener {
	public final PDFTextReports reports;
	public final int pageIndex;
	/**
	 * Without this flag, every picture of tall content would repeat the rescale and the page would
	 * never export.
	 */
	public boolean scaleApplied;
	public final WebView webView;

	public StudentNotesPictureListener(PDFTextReports r, int position, WebView webView, int pageIndex) {
		reports = r;
		this.webView = webView;
		this.pageIndex = pageIndex;
		scaleApplied = false;
	}

	@Override
	public void onNewPicture(WebView webView, Picture picture) {
		// Partial loads and pictures with no content height are ignored.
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
				// Removing the listener first stops repeated pictures from exporting the page
				// again.
				webView.setPictureListener(null);
				PdfExporter.createPdfFromWebView(
						reports, this.webView, reports.getExternalFilesDir(null),
						TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith("/PDF/"), pageIndex, ".pdf"),
						false, new StudentNotesMergeCallback(this)
				);
			}
		}
	}

}
