/*
 * Builds a comma-separated label from the classes checked in the substitute report class picker
 * and shows it on the selector view. When no class is checked, the view shows a Select prompt in
 * the warning colour instead.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;
import com.apps.ips.teacheraidepro3.R;

import app.util.TextBuilders;

/**
 * Dialog OnClick listener to retrieve the classes selected
 *
 * @see PDFSubstituteReports
 */
public class PDFSubstituteReportsListener implements DialogInterface.OnClickListener
{
    private final PDFSubstituteReports reports;
    /**
     * Class names indexed like reports.classSelected; the array must have at least
     * reports.classCount entries.
     */
    private final String[] labels;

    public PDFSubstituteReportsListener(PDFSubstituteReports reports, String[] labels)
    {
        this.reports = reports;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int classCount = 0;
        String classLabel = "";
        for (int b = 0; b < reports.classCount; b++) {
            if (reports.classSelected[b]) {
                // Only the first checked class goes in without a separator. The check on b equal
                // to 0 adds nothing, since classCount is still 0 there.
                if (b == 0 || classCount == 0) {
                    classLabel = TextBuilders.newBuilderWith(classLabel).append(labels[b]).toString();
                } else {
                    // Example: with selections false, true, true and labels Math, Art, Bio the
                    // label becomes "Art, Bio".
                    classLabel = TextBuilders.newBuilderPair(classLabel, ", ").append(labels[b]).toString();
                }
                classCount++;
            }
        }
        // The colour follows the theme once at least one class is chosen.
        if (classCount > 0) {
            if (reports.darkMode) {
                reports.classSelectorView.setTextColor(reports.getColor(R.color.ToolBarColorDark));
            } else {
                reports.classSelectorView.setTextColor(reports.getColor(R.color.ToolBarColor));
            }
            reports.classSelectorView.setText(classLabel);
        } else {
            reports.classSelectorView.setTextColor(reports.getColor(R.color.UAColor));
            reports.classSelectorView.setText(reports.getString(R.string.Select));
        }
    }
}
