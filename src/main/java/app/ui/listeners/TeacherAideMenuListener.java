/*
 * Routes the comment item to showCommentDialog. For the late item, it builds a dialog in code
 * holding a numeric field beside a minutes-late label, titled with the student's name. Save goes
 * to LateCommentSaveListener and Dismiss to a keyboard-hiding listener, and both receive the same
 * input field.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Popup menu for an attendance cell: item 0 edits the cell's comment, and item 1 opens a dialog
 * to enter minutes late.
 */
public class TeacherAideMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final TeacherAidePro proScreen;
    public final int rowIndex;
    public final int colIndex;

    public TeacherAideMenuListener(TeacherAidePro proScreen, int rowIndex, int colIndex) {
        this.proScreen = proScreen;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // These are two separate checks; any other item id does nothing but still returns true.
        if (item.getItemId() == 0) {
            proScreen.showCommentDialog(rowIndex, colIndex);
        }

        if (item.getItemId() == 1) {
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(proScreen);

            LinearLayout root = new LinearLayout(proScreen);
            root.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row = new LinearLayout(proScreen);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // The row gets double the screen's base padding, on the left and right only.
            int padding = proScreen.padding * 2;
            row.setPadding(padding, 0, padding, 0);

            EditText input = new EditText(proScreen);
            // The field is about 40 dp wide; density turns dp into pixels, so density 2.0 gives 80
            // px.
            input.setWidth((int) (proScreen.density * 40.0f));
            input.setSingleLine(true);
            input.setHint("?");
            // Input type 2 is InputType.TYPE_CLASS_NUMBER, which brings up a number keyboard.
            input.setInputType(2);

            TextView label = new TextView(proScreen);
            label.setTextSize(16.0f);
            label.setText(proScreen.getString(R.string.MinutesLate));
            if (proScreen.darkMode) {
                label.setTextColor(Color.rgb(200, 200, 200));
            } else {
                label.setTextColor(Color.rgb(80, 80, 80));
            }
            label.setPadding(proScreen.padding, proScreen.padding, proScreen.padding, proScreen.padding);

            row.addView(input);
            row.addView(label);
            root.addView(row);

            InputMethodManager keyboard = (InputMethodManager) proScreen.getSystemService("input_method");
            // Flags 2 and 1 are SHOW_FORCED and HIDE_IMPLICIT_ONLY, which force the keyboard open;
            // the Save and Dismiss listeners hide it again.
            keyboard.toggleSoftInput(2, 1);

            // LateCommentSaveListener receives colIndex first and rowIndex second as its row and
            // column arguments.
            dialog.setTitle(proScreen.firstNames[rowIndex] + " " + proScreen.lastNames[rowIndex])
                    .setView(root)
                    .setCancelable(true)
                    .setPositiveButton(
                            proScreen.getString(R.string.Save),
                            new LateCommentSaveListener(proScreen, input, colIndex, rowIndex)
                    )
                    .setNegativeButton(
                            proScreen.getString(R.string.Dismiss),
                            new TeacherAideKeyboardHideListener(proScreen, input)
                    );
            dialog.create().show();
            // Focus is requested after show, once the field is attached to the dialog's window.
            input.requestFocus();
        }
        return true;
    }
}
