/*
 * On confirmation, this deletes the current class's term data through PrefsWriter and tells the
 * user. It then reloads the roster string, empties ManageStudentList's student arrays, and
 * rebuilds and refilters the rows.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

import app.util.TextBuilders;

public class ClearClassDataListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public ClearClassDataListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefsWriter backupManager = new PrefsWriter();
        backupManager.clearTermData(list, list.currentYear, list.currentTerm, list.currentClass, true);
        // Stored class names encode commas as "*!", so the commas are restored before the name is
        // shown.
        list.showAlert(
                list.getString(R.string.Alert),
                String.format(list.getResources().getString(R.string.AllClassDataHasBeenDeleted), list.classNames[list.currentClass].replace("*!", ","))
        );
        list.studentNames = TextBuilders.getIndexedStringFromBuilder(
                TextBuilders.newBuilderWith("classStudentNames"),
                list.classIndex, list.preferences, " , "
        );
        list.studentCount = 0;
        // All maxStudents slots are blanked, not only the used ones, so no stale names reach the
        // rebuilt rows.
        for (int i = 0; i < list.maxStudents; i++) {
            list.activeFirstNames[i] = "";
            list.activeLastNames[i] = "";
            list.activeIds[i] = "";
            list.activeStatuses[i] = "";
        }
        list.buildStudentRows();
        // The rows are rebuilt first, so the current search text is reapplied to the emptied list.
        list.filterStudents(list.searchBox.getText().toString());
    }

}
