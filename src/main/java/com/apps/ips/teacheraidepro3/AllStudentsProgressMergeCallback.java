/*
 * Runs after each student's progress-report page is exported. Until the last student index it asks
 * the ProgressReport to render the next student. After the last one it merges /PDF/0.pdf through
 * /PDF/<studentCount-1>.pdf into one PDF named after the current class under
 * /PDF/ProgressReports/, then opens it in a PDF viewer.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.TextBuilders;
import app.ui.listeners.ResultCallback;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AllStudentsProgressMergeCallback implements ResultCallback {
	public final AllStudentsProgressPictureListener listener;

	public AllStudentsProgressMergeCallback(AllStudentsProgressPictureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String filePath) {
		// With studentCount 2, page 0 renders student 1 and page 1 merges.
		if (listener.pageIndex < listener.progressReport.studentCount - 1) {
			listener.progressReport.renderStudentReport(listener.pageIndex + 1);
		}
		else {
			// Last page exported: merge all page PDFs and open the result
			StringBuilder filePath2 = new StringBuilder().append(listener.progressReport.getExternalFilesDir(null)).append("/PDF/ProgressReports/");
			// Builds the output path from the directory, the class name with path-unsafe
			// characters replaced by '-', and the fixed suffix.
			String outPath = TextBuilders.appendRegexReplaced(listener.progressReport.classNames[listener.progressReport.classIndex], "[\\\\/?:\"*><|]", "-", filePath2, "_All_Students_Progress_Reports.pdf");
			final File myFile = new File(outPath);
			ArrayList<InputStream> list = new ArrayList<>();
			try {
				for (int iFile = 0; iFile < listener.progressReport.studentCount; iFile++) {
					String swFilePath = listener.progressReport.getExternalFilesDir(null) + "/PDF/" + iFile + ".pdf";
					final File swFilePDF = new File(swFilePath);
					// Missing page files are skipped, so they add no pages to the merged file.
					if (swFilePDF.exists()) {
						InputStream is = new FileInputStream(swFilePDF);
						list.add(is);
					}
				}
				final File myFile2 =
						new File(
								String.valueOf(listener.progressReport.getExternalFilesDir(null)
										+ "/PDF/ProgressReports/" + listener.progressReport.classNames[listener.progressReport.classIndex].replaceAll(
										"[\\\\/?:\"*><|]", "-")
										+ "_All_Students_Progress_Reports.pdf")
						);
				PDFTextReports.mergePdfs(list, new FileOutputStream(myFile2));

				// The authority must match the app's FileProvider declaration, or getUriForFile
				// throws.
				Uri pdf_uri = FileProvider.getUriForFile(listener.progressReport,
						listener.progressReport.getApplicationContext().getPackageName() + ".provider", myFile);
				listener.progressReport.checkGoogleDocsInstalled();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(pdf_uri, "application/pdf");
				if (listener.progressReport.useGoogleDocs)
					intent.setPackage("com.google.android.apps.docs");
				// Gives the viewer read access to the content URI.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				listener.progressReport.startActivity(intent);
			} catch (FileNotFoundException e) {
				// Failures are only printed, and the viewer is not started.
				e.printStackTrace();
			} catch (DocumentException e) {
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
