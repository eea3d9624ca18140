/*
 * Handles a score-import dialog. Choice 0 pastes tab-separated rows from the clipboard into the
 * assignment at column index, and choice 1 opens a web video page. Each pasted row holds four
 * fields, and the first three joined must equal a student's first name, last name and id joined.
 * The fourth field is parsed into that student's score. For each matched student, the score is
 * saved, its cell recolored and the averages and labels refreshed.
 */
package app.ui.listeners;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ImportScoresClickListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;
    public final int index;

    public ImportScoresClickListener(TeacherAidePro pro, int index) {
        this.pro = pro;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        int i = 0;
        int j = 0;
        if (arg1 == 0) {
            ClipboardManager clipboard = (ClipboardManager)
                    pro.getSystemService(Context.CLIPBOARD_SERVICE);
            // With no clip on the clipboard, nothing happens.
            if (clipboard.hasPrimaryClip()) {
                String clipText = clipboard.getPrimaryClip().getItemAt(0).coerceToText(pro).toString();
                int affectedRows = 0;
                int affectedColumns = 0;
                // Split on newlines that are not inside quoted text
                String[] rows = clipText.split("\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                affectedRows = rows.length;
                String[] firstRowFields = rows[0].split("\t");
                affectedColumns = firstRowFields.length;
                // Only the first row's field count is checked. Empty clipboard text splits into
                // one row with one field and gets the format alert.
                if (affectedColumns != 4) {
                    pro.showMessageDialog(pro.getString(R.string.Alert), pro.getString(R.string.ImportScoresFormatMessage));
                } else {
                    String[][] fields = new String[affectedRows][affectedColumns];
                    for (i = 0; i < affectedRows; i++) {
                        for (j = 0; j < affectedColumns; j++) {
                            // Every cell starts empty, so a later row with fewer than four fields
                            // leaves its missing fields as "".
                            fields[i][j] = "";
                        }
                    }
                    for (i = 0; i < affectedRows; i++) {
                        String[] columns = rows[i].split("\t");
                        // Fields beyond the fourth in a row are ignored.
                        for (j = 0; j < columns.length && j < affectedColumns; j++) {
                            fields[i][j] = columns[j];
                        }
                    }
                    for (i = 0; i < pro.studentCount; i++) {
                        String studentIdentifierFromLists = pro.firstNames[i] + pro.lastNames[i] + pro.studentIds[i];
                        boolean matched = false;
                        for (j = 0; j < affectedRows; j++) {
                            // Each student uses only the first matching row. Rows that match no
                            // student are skipped, and students with no matching row keep their
                            // score.
                            if (!matched) {
                                String combinedFieldString = fields[j][0] + fields[j][1] + fields[j][2];
                                if (studentIdentifierFromLists.equals(combinedFieldString)) {
                                    matched = true;
                                    GradeCalculator gc = new GradeCalculator();
                                    pro.assignmentScores2[i][index] =
                                            gc.parseScoreInput(pro, fields[j][3], pro.classId);
                                    int k = 0;
                                    // The view column is index in gradeColumnMode and 0 otherwise.
                                    if (pro.gradeColumnMode) {
                                        k = index;
                                    }
                                    try {
                                        // A numeric score shows as the display score, " / " and
                                        // the max points, such as "8 / 10". A score that fails
                                        // parseDouble shows the display score alone.
                                        Double.parseDouble(pro.assignmentScores2[i][index]);
                                        pro.scoreViews[i][k].setText(gc.getDisplayScore(pro,
                                                pro.assignmentScores2[i][index], pro.classId)
                                                + " / " + pro.assignmentMaxPoints[index]);
                                    } catch (NumberFormatException nfe) {
                                        pro.scoreViews[i][k].setText(gc.getDisplayScore(pro,
                                                pro.assignmentScores2[i][index], pro.classId));
                                    }
                                    // Saving and committing run inside the loop, once for each
                                    // matched student.
                                    pro.saveAssignmentScores(i);
                                    pro.colorScoreCell(i, index);
                                    pro.prefsEditor.commit();
                                    pro.updateAverages();
                                    pro.updateStudentLabels();
                                }
                            }
                        }
                    }
                }

            }
        }
        if (arg1 == 1) {
            pro.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ro55VxZhNOs")));
        }
    }
}
