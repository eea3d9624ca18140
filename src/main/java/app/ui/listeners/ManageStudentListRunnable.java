/*
 * A Runnable that shows the given name as a toast through ManageStudentList's static showToast.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListRunnable implements Runnable {

    public final String name;
    public final ManageStudentList list;

    public ManageStudentListRunnable(ManageStudentList list, String name) {
        this.list = list;
        this.name = name;
    }

    @Override
    public void run() {
        ManageStudentList.showToast(list, name);
    }

}
