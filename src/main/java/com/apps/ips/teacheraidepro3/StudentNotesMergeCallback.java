/*
 * Runs after each student-notes page PDF is written. For the last student index it merges
 * /PDF/0.pdf through /PDF/<studentCount-1>.pdf into <class name>_Student_Notes.pdf under /PDF/ and
 * opens it. For any other index it asks PDFTextReports to load the next student's notes.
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

public class StudentNotesMergeCallback implements ResultCallback {
	public final StudentNotesPictureListener listener;

	public StudentNotesMergeCallback(StudentNotesPictureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(String filePath) {
		// With studentCount 3, pages 0 and 1 load the next student's notes and page 2 merges.
		if (listener.pageIndex == listener.reports.studentCount - 1){
			// Last page exported: merge all page PDFs and open the result
			StringBuilder filePath2 = new StringBuilder();
			// The TextBuilders helpers build the output path from /PDF/, the class name with
			// path-unsafe characters replaced by '-', and the suffix.
			TextBuilders.appendFilesPathSuffix(listener.reports, null, filePath2, "/PDF/");
			String outPath = TextBuilders.appendRegexReplaced(listener.reports.classNames[listener.reports.classIndex], "[\\\\/?:\"*><|]", "-", filePath2, "_Student_Notes.pdf");
			final File myFile = new File(outPath);
			ArrayList<InputStream> list = new ArrayList<>();
			try {
				for (int iFile = 0; iFile < listener.reports.studentCount; iFile++) {
					String swFilePath = listener.reports.getExternalFilesDir(null) + "/PDF/" + iFile + ".pdf";
					final File swFilePDF = new File(swFilePath);
					// Missing page files are skipped rather than failing the merge.
					if (swFilePDF.exists()) {
						InputStream is = new FileInputStream(swFilePDF);
						list.add(is);
					}
				}
				PDFTextReports.mergePdfs(list, new FileOutputStream(myFile));
				// The authority must match the app's FileProvider declaration, or getUriForFile
				// throws.
				Uri pdf_uri = FileProvider.getUriForFile(listener.reports,
						listener.reports.getApplicationContext().getPackageName() + ".provider", myFile);
				listener.reports.checkGoogleDocsInstalled();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(pdf_uri, "application/pdf");
				if (listener.reports.useGoogleDocs)
					intent.setPackage("com.google.android.apps.docs");
				// Gives the viewer read access to the content URI.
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
		else {
			listener.reports.loadStudentNotes(listener.pageIndex + 1);
		}
	}

	@Override
	public void onCancel() {

	}
}
