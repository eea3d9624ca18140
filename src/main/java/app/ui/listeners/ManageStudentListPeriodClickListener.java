package app.ui.listeners;

import android.content.DialogInterface;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

/**
 * Assigns a period name to the active class slot and triggers a class list fetch.
 *
 * <p>Updates the class name for the current slot if the slot was using a generic
 * name, persists all class names, then starts {@link ManageStudentList.StudentSyncTask}.</p>
 */
public class ManageStudentListPeriodClickListener implements DialogInterface.OnClickListener {
    /** Host Manage Student List screen that owns the pending period selection and fetch flow. */
    private final ManageStudentList list;

    /** Available classroom course names shown as dialog items. */
    private final String[] names;

    /**
     * Creates the listener for choosing which class/period the selected course belongs to.
     *
     * @param list  host Manage Student List screen
     * @param names available course names selected from the dialog
     */
    public ManageStudentListPeriodClickListener(ManageStudentList list, String[] names) {
        this.list = list;
        this.names = names;
    }

    /**
     * The annotation sits above the Javadoc, which still applies to the method.
     */
    @Override
    /**
     * Handles onClick for the associated Manage Student List listener.
     *
     * @param dialog activity dialog
     * @param which selection index
     */
    public void onClick(DialogInterface dialog, int which) {
        list.pendingIndex = which;
        // The chosen course's id goes into the current class slot and is saved with the others.
        list.classIds[list.currentClass] = list.courseIds[which];

        list.saveClassIds();

        // Renames only when the slot still has its default "Period N" label, with N one-based, so
        // custom names are kept.
        if (list.classNames[list.currentClass].equals(list.getString(R.string.Period)+" "+(list.currentClass+1))) {
            // If this slot still has a default label, replace with the selected course name
            list.classNames[list.currentClass] = names[which].replace(",", "*!");
            list.classNameView.setText(names[which]);
            // Persist all class names for this term
            String temp = " ,";
            for (int y = 0; y < list.periodCount; y++) {
                temp = TextBuilders.appendPair(TextBuilders.newBuilderWith(temp), list.classNames[y], ",");
            }
            // The key is built from year*100 + term, so year 2024, term 2 gives 202402.
            int termCode = list.currentYear * 100 + list.currentTerm;
            String classNamesKey = TextBuilders.concatIndex("cn", termCode);
            TextBuilders.putConcatString(temp, " ", list.prefsEditor, classNamesKey);
            list.prefsEditor.commit();
        }
        list.studentNames = list.studentNames.trim();
        // The task is an inner class of the list and runs its fetch after names are saved.
        list.new StudentSyncTask().execute("hi", null, null);
    }
}
