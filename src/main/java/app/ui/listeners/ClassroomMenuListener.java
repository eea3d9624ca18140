/*
 * Acts on the choice made in a class's popup menu: rename the class, link it to a Google Classroom
 * course, or unlink it. The class index given at construction selects the entry in the activity's
 * periodNames and classroomIds arrays. Rename and link open dialogs whose listeners finish the
 * work later. Unlink changes the stored ID and refreshes the list at once.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

public class ClassroomMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ManageClassroom classroom;
    /**
     * Zero-based class position, used both as an array index and, plus one, as the period number
     * shown to the user.
     */
    private final int index;

    public ClassroomMenuListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int currentPeriod = index;

        // The rename item is matched by ID 0, while the other two items are matched by title; the
        // three checks are separate ifs rather than an else chain.
        if (item.getItemId() == 0) {
            ManageClassroom activity = classroom;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.EditClassNames));
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(1);
            int pad = activity.padding;
            layout.setPadding(pad * 2, pad, pad * 2, pad);
            // The field width is 180 scaled by the activity's display scale factor.
            int width = (int) (180.0f * activity.scale);
            EditText input = new EditText(activity);
            input.setInputType(8193);
            input.setWidth(width);
            // Stored names hold commas as "*!", so they are turned back into commas for editing.
            input.setText(activity.periodNames[currentPeriod].replace("*!", ","));
            // The hint is one-based: index 0 shows the Period string followed by 1.
            input.setHint(activity.getString(R.string.Period) + " " + (currentPeriod + 1));
            input.setSelection(input.getText().length());
            layout.addView(input);
            builder.setView(layout);
            builder.setPositiveButton(activity.getString(R.string.Save),
                    new ManageClassroomNoteListener(activity, currentPeriod, input));
            builder.setNegativeButton(activity.getString(R.string.Cancel),
                    new ClassroomKeyboardHideListener(activity, input));
            builder.create().show();
        }

        // This comparison depends on the menu item's title matching the localized
        // LinkToClassroomCourse string exactly.
        if (item.getTitle().toString().equals(classroom.getString(R.string.LinkToClassroomCourse))) {
            ManageClassroom activity = classroom;
            if (activity.googleClassroomCount > 0) {
                // Copies only the first googleClassroomCount names, so a tapped row maps to the
                // same index in googleClassroomNames.
                String[] classNames = new String[activity.googleClassroomCount];
                for (int i = 0; i < activity.googleClassroomCount; i++) {
                    classNames[i] = activity.googleClassroomNames[i];
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.SelectClassroomClassToLink));
                builder.setItems(classNames, new PeriodNameListener(activity, currentPeriod));
                builder.show();
            } else {
                String title = activity.getString(R.string.Alert);
                String message = classroom.getString(R.string.NoGoogleClassesFound);
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(activity);
                TextBuilders.configureDialog(alert, title, message, true).setPositiveButton(
                        activity.getString(R.string.Dismiss),
                        new ClassroomDialogIgnoreListener(activity));
                alert.create().show();
            }
        }

        if (item.getTitle().toString().equals(classroom.getString(R.string.UnlinkFromClassroom))) {
            ManageClassroom activity = classroom;
            // Clearing the ID to an empty string unlinks the class; it is saved before names are
            // matched and the list is rebuilt.
            activity.classroomIds[currentPeriod] = "";
            activity.saveClassroomIds();
            classroom.matchClassNames();
            classroom.rebuildList();
        }

        // Returning true marks the click as handled for every item, including ones no branch
        // matched.
        return true;
    }
}
