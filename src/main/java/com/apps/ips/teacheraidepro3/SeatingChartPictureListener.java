/*
 * Waits until an offscreen WebView holding one seating-chart image has fully loaded, rescales it
 * once if it is taller than 1400 pixels, then exports it. The file name joins the period index and
 * the chart number, and the landscape flag goes to the exporter; SeatingChartSaveCallback picks
 * the next step.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import android.print.PdfExporter;
import app.util.TextBuilders;

/** Saves a seating chart page to PDF once its WebView has finished rendering. */
public class SeatingChartPictureListener implements WebView.PictureListener 
{
	public final PDFSubstituteReports reports;
	public final WebView webView;
	public final int index;
	public final int chart;
	public final boolean landscape;
	/**
	 * Guards the single rescale: once it is set, the next finished picture is exported even if the
	 * content is still tall.
	 */
	public boolean pictureScaled;

	public SeatingChartPictureListener(final PDFSubstituteReports reports, final WebView webView, final int index, final int chart, final boolean landscapeMode) 
	{
		this.reports = reports;
	    this.webView = webView;
		this.index = index;
		this.chart = chart;
		this.landscape = landscapeMode;
		pictureScaled=false;
	}

	@Override
	public void onNewPicture(WebView view, Picture picture) 
	{
		// Pictures arrive repeatedly during loading; only a completed load with some content goes
		// on.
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
				// generate pdf from this webView
				PdfExporter.createPdfFromWebView(reports,webView,reports.getExternalFilesDir(null), TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith( "/PDF/SubstituteSC").append(index).append( "-"), chart, ".pdf"), landscape, new SeatingChartSaveCallback(this));
			}
		}
	}

}
