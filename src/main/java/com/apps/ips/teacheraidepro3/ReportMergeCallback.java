/*
 * Chains the per-class attendance exports and, after the last class, merges the class PDFs into
 * one report and opens it. On each result it checks the listener's index against the app's
 * periodCount. Before the last index it asks the app to export index + 1 with the same
 * reportPrefix. At the last index it opens a stream for every class PDF that exists in the
 * external files PDF folder. It merges those streams into one file named after reportPrefix, then
 * launches a viewer through a FileProvider URI.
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

public class ReportMergeCallback implements ResultCallback {

    private final AttendancePdfListener listener;

    public ReportMergeCallback(AttendancePdfListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String filePath) {

        // If more classes to export, continue
        if (listener.index < listener.app.periodCount - 1) {

            listener.app.exportReport(listener.index + 1, listener.reportPrefix);

        } else {
            // Merge all class PDFs
            ArrayList<InputStream> inps = new ArrayList<>();

            try {

                for (int x = 0; x < listener.app.periodCount; x++) {

                    String classNameTe = listener.app.classNames[x];
                    // Removes \ / ? : " * > < | from the class name before building the path. A
                    // class file is found only if it was written under a name with the same
                    // characters removed; otherwise the exists check skips it and the class is
                    // left out of the merge.
                    classNameTe = classNameTe.replaceAll("[\\\\/?:\"*><|]", "");

                    File sourceFile = new File(listener.app.getExternalFilesDir(null)
                            + "/PDF/"
                            + classNameTe
                            + "_Attendance.pdf");

                    if (sourceFile.exists()) {
                        InputStream inp = new FileInputStream(sourceFile);
                        inps.add(inp);
                    }
                }

                // The merged output goes to reportPrefix_Attendance_Report_All_Classes.pdf in the
                // same PDF folder, and pdf below rebuilds that same path so the file can be
                // shared.
                TeacherAidePro.mergePdfStreams(inps,
                        new FileOutputStream(new File(listener.app.getExternalFilesDir(null)
                                + "/PDF/"
                                + listener.reportPrefix
                                + "_Attendance_Report_All_Classes.pdf")));

                File pdf = new File(listener.app.getExternalFilesDir(null)
                        + "/PDF/"
                        + listener.reportPrefix
                        + "_Attendance_Report_All_Classes.pdf");

                // The authority is the package name plus ".provider". It has to match a provider
                // declared for the app, or getUriForFile throws instead of returning a URI.
                Uri fileUri = FileProvider.getUriForFile(
                        listener.app,
                        listener.app.getApplicationContext()
                                .getPackageName()
                                + ".provider",
                        pdf
                );

                listener.app.checkDocsInstalled();

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(fileUri, "application/pdf");

                // useDocsApp is read right after checkDocsInstalled runs. When it is set, only the
                // Google Docs package can receive the intent; otherwise any app that views PDFs
                // can.
                if (listener.app.useDocsApp)
                    intent.setPackage("com.google.android.apps.docs");

                // Grants the receiving app read access to this content URI, without which it
                // cannot open the file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                listener.app.startActivity(intent);

            } catch (FileNotFoundException e) {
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
