/*
 * Adds the chosen preset text as a new note of type "P" at index noteCount in the report's
 * parallel note arrays, then saves and refreshes the notes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

public class ProgressReportAddListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final String[] options;

    public ProgressReportAddListener(ProgressReport report, String[] options) {
        this.report = report;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressReport r = report;
        r.noteTimestamps[r.noteCount] = System.currentTimeMillis();
        ProgressReport r2 = report;
        // Commas become "*!" and line breaks become "|", so the text "a,b" followed by a new line
        // and "c" is stored as "a*!b|c".
        r2.noteTexts[r2.noteCount] = options[which]
                .replace(",", "*!")
                .replace("\n", "|");
        ProgressReport r3 = report;
        r3.noteTypes[r3.noteCount] = "P";
        // noteCount is raised only after all three arrays have been filled at the old index.
        r3.noteCount++;
        report.saveNotes();
        // Adding the first note makes the note list visible before the refresh.
        if (report.noteCount == 1) {
            report.showNoteList();
        }
        report.refreshNotes();
    }
}
