/*
 * Continues the detailed-attendance export after each page PDF is written. Below the last index it
 * asks PDFTextReports to render the next sized page. At the last index it merges
 * /PDF/DetailedAttendance<index>.pdf for indices 0 to assessmentIndex - 1 into <class
 * name>_Attendance_Detailed.pdf and opens it. Progress and failures go to the error log under the
 * TAPRO33 tag.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.ui.listeners.ResultCallback;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DetailedAttendanceMergeCallback implements ResultCallback {
	public final DetailedAttendancePictureListener listener;

	public DetailedAttendanceMergeCallback(DetailedAttendancePictureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String filePath) {
		// With assessmentIndex 2, page 0 renders page 1 and page 1 merges.
		if (listener.pageIndex < listener.reports.assessmentIndex - 1) {
			listener.reports.renderSizedPageHtml(listener.pageIndex + 1);
		} else {
			// Last page exported: merge all page PDFs and open the result
			ArrayList<InputStream> list = new ArrayList<>();
			try {
				for (int iFile = 0; iFile < listener.reports.assessmentIndex; iFile++) {
					File myFile = new File(
							listener.reports.getExternalFilesDir(null) + "/PDF/DetailedAttendance" + iFile + ".pdf"
					);
					// Missing pages are skipped, and each page that is added is logged with its
					// index.
					if (myFile.exists()) {
						InputStream is = new FileInputStream(myFile);
						list.add(is);
						Log.e("TAPRO33", "Merge - Add" + iFile);
					}
				}
				File outFile = new File(
						listener.reports.getExternalFilesDir(null) + "/PDF/"
								+ listener.reports.classNames[listener.reports.classIndex].replaceAll("[\\\\/?:\"*><|]", "-")
								+ "_Attendance_Detailed.pdf"
				);
				FileOutputStream out = new FileOutputStream(outFile);
				Log.e("TAPRO33", "Here");
				PDFTextReports.mergePdfs(list, out);
				// The authority must match the app's FileProvider declaration, or getUriForFile
				// throws.
				Uri pdf_uri = FileProvider.getUriForFile(listener.reports,
						listener.reports.getApplicationContext().getPackageName() + ".provider", outFile);
				listener.reports.checkGoogleDocsInstalled();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(pdf_uri, "application/pdf");
				if (listener.reports.useGoogleDocs)
					intent.setPackage("com.google.android.apps.docs");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				listener.reports.startActivity(intent);
			} catch (FileNotFoundException e) {
				// Errors are printed and logged, and the viewer does not open.
				e.printStackTrace();
				Log.e("TAPRO33", e.toString());
			} catch (com.itextpdf.text.DocumentException e) {
				// A DocumentException is logged without a stack trace.
				Log.e("TAPRO33", e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("TAPRO33", e.toString());
			}
		}
	}

	@Override
	public void onCancel() {

	}

}
