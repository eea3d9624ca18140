/*
 * Continues the all-assignments export after each page PDF is written. Below the last index it
 * asks PDFTextReports to render the next page. At the last index it merges
 * /PDF/AllAssignments<index>.pdf for every index below assessmentIndex into <class
 * name>_Assignments.pdf and opens it in a PDF viewer.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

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

public class AssignmentsMergeCallback implements ResultCallback {
	public final AssignmentsPictureListener listener;

	public AssignmentsMergeCallback(AssignmentsPictureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String filePath) {
		// assessmentIndex serves as the page count: with 3, pages 0 and 1 render the next page and
		// page 2 merges.
		if (listener.pageIndex < listener.reports.assessmentIndex - 1) {
			listener.reports.renderPageHtml(listener.pageIndex + 1);
		} else {
			// Last page exported: merge all page PDFs and open the result
			ArrayList<InputStream> list = new ArrayList<>();
			try {
				for (int iFile = 0; iFile < listener.reports.assessmentIndex; iFile++) {
					File myFile = new File(
							listener.reports.getExternalFilesDir(null) + "/PDF/AllAssignments" + iFile + ".pdf"
					);
					// An absent page file is skipped instead of aborting the merge.
					if (myFile.exists()) {
						InputStream is = new FileInputStream(myFile);
						list.add(is);
					}
				}
				File outFile = new File(
						listener.reports.getExternalFilesDir(null) + "/PDF/"
								+ listener.reports.classNames[listener.reports.classIndex].replaceAll("[\\\\/?:\"*><|]", "-")
								+ "_Assignments.pdf"
				);
				FileOutputStream out = new FileOutputStream(outFile);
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
				// Errors are only printed, and no viewer opens.
				e.printStackTrace();
			} catch (com.itextpdf.text.DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel() {

	}

}
