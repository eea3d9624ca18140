/*
 * Applies the attendance answer chosen in a dialog to every selected student in the seating
 * chart's current attendance column. For each selected student it rewrites that student's whole
 * attendance row as a saved string and updates the seat. After the loop it commits once, refreshes
 * the chart and ends selection mode.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartAttendanceListener implements DialogInterface.OnClickListener {

    private final SeatingChartNew chart;
    private final String[] answers;

    public SeatingChartAttendanceListener(SeatingChartNew chart, String[] answers) {
        this.chart = chart;
        this.answers = answers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < chart.studentCount; i++) {
            if (chart.selectedStudents[i]) {
                // answers is indexed by the tapped position, just like attendanceLabels.
                chart.attendanceMarks[i][chart.selectedAttendanceColumn] = answers[which];
                // The row is saved as " ," then each mark followed by a comma, then a space; marks
                // P and A give " ,P,A, ".
                String newNote = " ,";
                for (int j = 0; j < chart.attendanceColumnCount; j++) {
                    newNote += chart.attendanceMarks[i][j] + ",";
                }
                newNote += " ";
                chart.preferencesEditor.putString("attendance" + chart.classKey + chart.firstNames[i] + chart.lastNames[i] + chart.studentIds[i], newNote);
                String resultText = chart.attendanceLabels[which];
                chart.updateAttendanceView(i);
            }
        }
        // One commit after the loop saves every put; actionMode must still be set here, because
        // finish is called on it.
        chart.preferencesEditor.commit();
        chart.refreshChart();
        chart.selectedCount = 0;
        chart.actionMode.finish();
        chart.actionMode = null;
    }
}
