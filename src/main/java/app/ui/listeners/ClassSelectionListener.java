/*
 * Applies the class picked in the import dialog. It records the choice, loads that class's student
 * roster from SharedPreferences and matches each imported CSV row against it. A row whose three
 * columns equal one roster entry's three fields is marked selected, given that roster index and
 * tinted PColor. Any other row gets index -1 and UAColor. One class key, built from year, marking
 * period and the chosen index, is used for both the category flag and the roster lookup.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.View;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

/**
 * Click listener used in ImportAssignmentsCSVAuto to apply the selected class to the
 * import flow.
 */
public class ClassSelectionListener implements DialogInterface.OnClickListener {
    private final ImportAssignmentsCSVAuto auto;
    private final String[] items;

    public ClassSelectionListener(ImportAssignmentsCSVAuto auto, String[] items) {
        this.auto = auto;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        auto.categoryId = which;
        auto.importTitle = (items[which]);
        // Example: year 2024, marking period 2, class 3 gives key 2 * 100 + 20240000 + 3 =
        // 20240203.
        int yearOffset = auto.currentYear * 10000;
        int classKey = TextBuilders.scaleAddInt(auto.currentMarkingPeriod, 100, yearOffset, which);
        // The category button shows only when the flag for this class key was saved as true; a
        // missing key counts as false.
        auto.selectionMade = auto.prefs.getBoolean("categoryEnabled" + classKey, false);
        if (auto.selectionMade) {
            auto.categoryButton.setVisibility(View.VISIBLE);
        } else {
            auto.categoryButton.setVisibility(View.GONE);
        }
        String[] parsed = TextBuilders.getSplitString("classStudentNames", classKey, auto.prefs, " , ", ",");
        // The roster has one leading field, four fields per student and one trailing field, so
        // (length - 2) / 4 gives the student count. Example: 10 parts give (10 - 2) / 4 = 2
        // students, read from parts 1 to 3 and 5 to 7, and the fourth field of each is skipped.
        auto.selectedIndex = ((parsed.length - 2) / 4);
        for (int p = 0; p < auto.selectedIndex; p++) {
            auto.extraTextsOne[p] = (parsed[(p * 4) + 1]);
            auto.extraTextsTwo[p] = (parsed[(p * 4) + 2]);
            auto.extraTextsThree[p] = (parsed[(p * 4) + 3]);
        }
        for (int q = 0; q < auto.rowCount; q++) {
            boolean matched = false;
            // The inner loop does not stop at a match, so when several roster entries match, the
            // last one's index is kept.
            for (int p = 0; p < auto.selectedIndex; p++) {
                if (auto.firstColumn[q].equals(auto.extraTextsOne[p]) && auto.secondColumn[q].equals(auto.extraTextsTwo[p]) && auto.thirdColumn[q].equals(auto.extraTextsThree[p])) {
                    auto.rowIndices[q] = (p);
                    matched = true;
                }
            }
            if (matched) {
                auto.rowSelected[q] = (true);
                auto.cellViews[q][0].setBackgroundColor(auto.getResources().getColor(R.color.PColor));
                auto.cellViews[q][1].setBackgroundColor(auto.getResources().getColor(R.color.PColor));
                auto.cellViews[q][2].setBackgroundColor(auto.getResources().getColor(R.color.PColor));
                auto.cellViews[q][3].setBackgroundColor(auto.getResources().getColor(R.color.PColor));
            } else {
                auto.rowIndices[q] = (-1);
                auto.rowSelected[q] = (false);
                auto.cellViews[q][0].setBackgroundColor(auto.getResources().getColor(R.color.UAColor));
                auto.cellViews[q][1].setBackgroundColor(auto.getResources().getColor(R.color.UAColor));
                auto.cellViews[q][2].setBackgroundColor(auto.getResources().getColor(R.color.UAColor));
                auto.cellViews[q][3].setBackgroundColor(auto.getResources().getColor(R.color.UAColor));
            }
        }
        auto.selectClassButton.setText(items[which]);
        // The second step is shown only after a class has been chosen.
        auto.stepTwoRow.setVisibility(View.VISIBLE);
        auto.selectClassLabel.setText(auto.getString(R.string.ImportAssignmentCSVExplanation));
    }
}
