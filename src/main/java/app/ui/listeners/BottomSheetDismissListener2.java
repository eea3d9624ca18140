package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * OnClickListener attached to a button within the bottom sheet shown by
 * {@link SettingsFolderStats}. When the user clicks this button, the bottom sheet
 * dialog is dismissed.
 */
public class BottomSheetDismissListener2 implements View.OnClickListener {
    private final BottomSheetDialog dialog;

    /**
     * The stats argument is accepted but not kept, because only the dialog is needed to dismiss
     * it.
     */
    public BottomSheetDismissListener2(SettingsFolderStats stats, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
