/*
 * Runs after each page PDF of the all-classes progress report is written. For every page but the
 * last it asks the ProgressReport to render the next class index. After the last page it merges
 * the numbered page files into one PDF named after the selected student, then opens or shares it
 * depending on the listener's action. All state comes from the listener that created it.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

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

public class AllClassesProgressMergeCallback implements ResultCallback {
	public final AllClassesProgressPictureListener listener;

	public AllClassesProgressMergeCallback(AllClassesProgressPictureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String filePath) {
		// With classCount 3, the callbacks for pages 0 and 1 render pages 1 and 2, while page 2
		// fails 2 < 2 and merges.
		if (listener.pageIndex < listener.progressReport.classCount - 1) {
			Log.e("TAPro33", TextBuilders.newBuilderWith("mul ").append(listener.pageIndex + 1).toString());
			listener.progressReport.renderClassReport(listener.action, listener.pageIndex + 1);
		}
		else {
			// Last page exported: merge all page PDFs, then view or share the result
			ArrayList<InputStream> list = new ArrayList<>();
			try {
				for (int iFile = 0; iFile < listener.progressReport.classCount; iFile++) {
					String swFilePath = listener.progressReport.getExternalFilesDir(null) + "/PDF/ProgressReports/" + iFile + ".pdf";
					final File swFilePDF = new File(swFilePath);
					// A page whose file is missing is skipped rather than failing the merge.
					if (swFilePDF.exists()) {
						InputStream is = new FileInputStream(swFilePDF);
						list.add(is);
					}
				}
				// Slash, backslash, colon, quote, ?, *, <, > and | become '-', so a name like A/B
				// yields A-B and adds no directory level.
				String directorySuffix = new StringBuilder().append(listener.progressReport.firstNames[listener.progressReport.studentIndex].replaceAll("[\\\\/?:\"*><|]", "-"))
						.append("_").append(listener.progressReport.lastNames[listener.progressReport.studentIndex].replaceAll("[\\\\/?:\"*><|]", "-"))
						.append("_").append(listener.progressReport.studentIds[listener.progressReport.studentIndex].replaceAll("[\\\\/?:\"*><|]", "-"))
						.toString();
				final File myFile = new File(listener.progressReport.getExternalFilesDir(null)
						+ "/PDF/ProgressReports/" + directorySuffix + "_All_Classes_Progress_Report.pdf");
				PDFTextReports.mergePdfs(list, new FileOutputStream(new File(listener.progressReport.getExternalFilesDir(null)
						+ "/PDF/ProgressReports/" + directorySuffix + "_All_Classes_Progress_Report.pdf")));
				// The authority must match the app's FileProvider declaration, or getUriForFile
				// throws.
				Uri pdf_uri = FileProvider.getUriForFile(listener.progressReport,
						listener.progressReport.getApplicationContext().getPackageName() + ".provider", myFile);
				// Any action other than "view" shares the merged file instead.
				if (listener.action.equals("view")) {
					listener.progressReport.checkGoogleDocsInstalled();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(pdf_uri, "application/pdf");
					if (listener.progressReport.useGoogleDocs)
						intent.setPackage("com.google.android.apps.docs");
					// Lets the receiving app read the content URI.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					listener.progressReport.startActivity(intent);
				}
				else
					listener.progressReport.sharePdf(pdf_uri);
			} catch (FileNotFoundException e) {
				// Errors are only printed, so nothing is opened or shared.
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
