/*
 * Watches an offscreen WebView that holds one period's attendance table and exports it once the
 * page has fully loaded. A page taller than 1400 pixels is first rescaled one time, and the
 * picture that follows triggers the export. The AttendanceSaveCallback given to PdfExporter then
 * resumes the report chain.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import android.print.PdfExporter;
import app.util.TextBuilders;

/** Saves a period's attendance page to PDF once its WebView has finished rendering. */
public class AttendancePictureListener implements WebView.PictureListener 
{
	public final PDFSubstituteReports reports;
	public final WebView webView;
	public final int index;
	/**
	 * Set after the single rescale, so a page that is still tall afterwards is exported on the
	 * next picture instead of being rescaled again.
	 */
	public boolean pictureScaled;

	public AttendancePictureListener(final PDFSubstituteReports reports, final WebView webView, final int index) 
	{
		this.reports = reports;
	    this.webView = webView;
		this.index = index;
		pictureScaled=false;
	}

	@Override
	public void onNewPicture(WebView view, Picture picture) 
	{
		if (view.getProgress() == 100&&view.getContentHeight()>0)
		{
			if (view.getContentHeight()>1400&&!pictureScaled)
			{
				//content is taller than a page: rescale once before exporting
				double scale = TextBuilders.scrollPositionFromWebView(view,140000,1);
				int intScale=(int)scale;

				view.setInitialScale(intScale);
				view.getSettings().setLoadWithOverviewMode(false);
				view.getSettings().setUseWideViewPort(false);
				view.invalidate();
				pictureScaled=true;
			}
			else
			{
				//nullify picture listener
				view.setPictureListener(null);
				PdfExporter.createPdfFromWebView(reports,webView,reports.getExternalFilesDir(null), TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith( "/PDF/SubstituteAttendance"), index, ".pdf"), false, new AttendanceSaveCallback(this));
			}
		}
	}


}
