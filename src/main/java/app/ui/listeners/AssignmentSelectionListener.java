/*
 * When the dialog button is pressed, joins the choices whose copyChecked flag is set into one
 * comma-separated label and shows it in copyClassesView. If nothing is checked, it shows the
 * Select prompt instead; the button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.EditAssignment;
import com.apps.ips.teacheraidepro3.R;

public class AssignmentSelectionListener implements DialogInterface.OnClickListener {
    private final EditAssignment assignment;
    private final String[] choices;

    public AssignmentSelectionListener(EditAssignment assignment, String[] choices) {
        this.assignment = assignment;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = "";
        int phraseCount = 0;
        // Only the first visibleClasses entries are read, so choices and copyChecked must both
        // hold at least that many.
        for (int j = 0; j < assignment.visibleClasses; ++j) {
            if (assignment.copyChecked[j]) {
                // phraseCount alone decides whether a separator is needed, since it is also 0 when
                // j is 0. Example: with A, B and C where items 0 and 2 are checked, the loop
                // builds "A" and then "A, C".
                if (j == 0 || phraseCount == 0) {
                    str = TextBuilders.newBuilderWith(str).append(choices[j]).toString();
                } else {
                    str = TextBuilders.newBuilderPair(str, ", ").append(choices[j]).toString();
                }
                ++phraseCount;
            }
        }
        // The colour shows the state: the toolbar colour when a list is shown, and a second colour
        // with the Select text when the list is empty.
        if (phraseCount > 0) {
            assignment.copyClassesView.setTextColor(assignment.getColor(R.color.ToolBarColor));
            assignment.copyClassesView.setText(str);
        } else {
            assignment.copyClassesView.setTextColor(assignment.getColor(R.color.UAColor));
            assignment.copyClassesView.setText(assignment.getString(R.string.Select));
        }
    }
}
