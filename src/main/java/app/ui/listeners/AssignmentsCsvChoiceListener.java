/*
 * Records the category chosen in a single-choice dialog on the import screen. The chosen option
 * becomes placeholder and the category button's label, colored with the dark or light toolbar
 * color to match darkMode.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

public class AssignmentsCsvChoiceListener implements DialogInterface.OnClickListener {
    public final ImportAssignmentsCSVAuto auto;
    public final String[] options;

    public AssignmentsCsvChoiceListener(ImportAssignmentsCSVAuto auto, String[] options) {
        this.auto = auto;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes options, so options must list the same entries in the same order as the
        // dialog.
        auto.placeholder = options[which];
        auto.categoryButton.setText(auto.placeholder);
        if (auto.darkMode) {
            auto.categoryButton.setTextColor(auto.getColor(R.color.ToolBarColorDark));
        } else {
            auto.categoryButton.setTextColor(auto.getColor(R.color.ToolBarColor));
        }
    }
}
