/*
 * When the button on the Manage Students bottom sheet is tapped, closes the sheet and opens the
 * other apps screen with the store, device type and theme settings.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.OtherApps;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Custom listener for the Manage Students bottom sheet; opens the other apps screen.
 */
public class ManageStudentsSheetListener implements View.OnClickListener
{
    private final BottomSheetDialog listDialogBox;
    private final ManageStudentList list;

    public ManageStudentsSheetListener(ManageStudentList manageForm, BottomSheetDialog dialogBox)
    {
        list = manageForm;
        listDialogBox = dialogBox;
    }
    @Override
    public void onClick(View view)
    {
        // The sheet is dismissed before the new screen starts, so it is not left open behind it.
        listDialogBox.dismiss();
        Intent install = new Intent(list, OtherApps.class);
        // The market, device type and dark mode values are passed as extras under the same names.
        install.putExtra("market", list.market);
        install.putExtra("deviceType", list.deviceType);
        install.putExtra("darkMode", list.darkMode);
        list.startActivity(install);
    }
}
