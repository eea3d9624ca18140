package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

/**
 * Shows a popup menu of progress values anchored to the image view when clicked.
 *
 * <p>The menu items are the report's value labels followed by the missing/absent/exempt strings.
 * Selecting an item puts its title into the value {@code EditText}.
 */
public class ProgressValuePopupListener implements View.OnClickListener {

    private final ProgressReport report;
    private final ImageView anchor;
    private final EditText input;

    public ProgressValuePopupListener(ProgressReport report, ImageView anchor, EditText input) {
        this.report = report;
        this.anchor = anchor;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // The report serves as the Context for the menu, so it must be a live activity when the
        // click arrives.
        PopupMenu popupMenu = new PopupMenu(report, anchor);
        for (int i = 0; i < report.valueCount; i++) {
            popupMenu.getMenu().add(0, i, 0, report.valueLabels[i]);
        }
        // The three fixed entries take ids valueCount, valueCount + 1 and valueCount + 2, just
        // after the label ids 0 to valueCount - 1, so every id stays unique.
        popupMenu.getMenu().add(0, report.valueCount, 0, report.getString(R.string.MissingValue));
        popupMenu.getMenu().add(0, report.valueCount + 1, 0, report.getString(R.string.AbsentValue));
        popupMenu.getMenu().add(0, report.valueCount + 2, 0, report.getString(R.string.ExemptValue));
        // Only the item title reaches the input, so the ids never leave this menu.
        popupMenu.setOnMenuItemClickListener(new PopupItemTextListener(report, input));
        popupMenu.show();

    }
}
