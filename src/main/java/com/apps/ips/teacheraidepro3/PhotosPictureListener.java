package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import android.print.PdfExporter;
import app.util.TextBuilders;

/** Saves a period's student-photos page to PDF once its WebView has finished rendering;
 * {@link PhotosSaveCallback} continues with the next class or merges the PDFs. */
public class PhotosPictureListener implements WebView.PictureListener 
{
	public final PDFSubstituteReports reports;
	public final WebView webView;
	public final int index;
	/**
	 * Limits rescaling to one pass, so the second drawn frame is the one exported.
	 */
	public boolean pictureScaled;

	public PhotosPictureListener(final PDFSubstituteReports reports, final WebView webView, final int cindex) 
	{
		this.reports = reports;
	    this.webView = webView;
	    index=cindex;
	    pictureScaled=false;
	}
	
	@Override
	public void onNewPicture(WebView view, Picture picture) 
	{
		// Export waits until loading has finished and the content has a height; earlier picture
		// events are ignored.
		if (view.getProgress() == 100&&view.getContentHeight()>0)
		{
			// A photo table taller than the 1400-pixel page is rescaled once before export.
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
				PdfExporter.createPdfFromWebView(reports,webView,reports.getExternalFilesDir(null), TextBuilders.appendIndexSuffix(TextBuilders.newBuilderWith( "/PDF/SubstitutePhotos"), index, ".pdf"), false, new PhotosSaveCallback(this));
			}
		}
	}

}
