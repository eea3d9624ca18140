/*
 * Term picker for the version-2 import: it shows the chosen label and stores the matching value in
 * selectedTerm, which the backup import reads when a file is clicked.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;

/**
 * Stores the chosen term in the import dialog and updates the term label.
 */
public class ImportTermChoiceListener implements DialogInterface.OnClickListener {

    private final ImportFromVersion2 activity;
    private final String[] termItems;
    private final int[] termValues;

    public ImportTermChoiceListener(ImportFromVersion2 activity, String[] termItems, int[] termValues) {
        this.activity = activity;
        this.termItems = termItems;
        this.termValues = termValues;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.termView.setText(termItems[which]);
        // termValues is parallel to termItems; the import treats 10 as all terms.
        activity.selectedTerm = termValues[which];
        activity.termView.setTextColor(activity.getColor(R.color.PColor));

    }
}
