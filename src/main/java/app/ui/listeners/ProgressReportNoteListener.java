/*
 * Adds the chosen preset text as a new note in slot noteCount, stamped with the current time and
 * typed "N". It then saves the notes and refreshes the list.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Adds the chosen preset text as a new note stamped with the current time.
 */
public class ProgressReportNoteListener implements DialogInterface.OnClickListener {
    public final ProgressReport report;
    public final String[] options;

    public ProgressReportNoteListener(ProgressReport report, String[] options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        report.noteTimestamps[report.noteCount] = System.currentTimeMillis();
        // Commas become *! and newlines become |, so the text cannot break the comma-separated
        // storage. For example, "Late, left early" becomes "Late*! left early".
        report.noteTexts[report.noteCount] = options[which].replace(",", "*!").replace("\n", "|");
        report.noteTypes[report.noteCount] = "N";
        report.noteCount++;
        report.saveNotes();
        // The list is shown only for the first note, since it was empty before.
        if (report.noteCount == 1) {
            report.showNoteList();
        }
        report.refreshNotes();
    }
}
