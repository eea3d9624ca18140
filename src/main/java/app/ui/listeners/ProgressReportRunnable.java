/*
 * Wraps a ProgressReport so that running it calls updateReport(0) on the report given at
 * construction.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Updates the progress report starting from index 0.
 */
public class ProgressReportRunnable implements Runnable {
    public final ProgressReport report;

    public ProgressReportRunnable(ProgressReport i) {
        report = i;
    }

    @Override
    public void run() {
        report.updateReport(0);
    }
}
