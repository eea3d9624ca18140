/*
 * Handles the auto-fill menu for one assignment column. Item 0 opens an entry dialog whose accept
 * button passes the typed value to FillEmptyGradesListener. Any other item writes a preset value
 * into every blank score of that column. Both paths then commit the shared preferences editor and
 * redraw the grid.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Dialog listener for auto-fill menu choices.
 */
public class AutoFillDialogListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro activity;
    public final int column;
    public final String[] values;

    public AutoFillDialogListener(TeacherAidePro activity, int column, String[] values) {
        this.activity = activity;
        this.column = column;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 is free entry, while later items map to presets.
        if (which == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.EnterAutoFillValue));
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText input = new EditText(activity);
            input.setFocusable(true);
            input.requestFocus();
            String inputMethod = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
            // digits-only input unless a Samsung keyboard is active
            if (!inputMethod.contains("com.sec.android.inputmethod")) {
                // The accepted characters are a minus sign, the ten digits and the locale's
                // decimal separator. For example, an English locale gives "-0123456789." and a
                // German one gives "-0123456789,".
                input.setKeyListener(DigitsKeyListener.getInstance(TextBuilders.newBuilderWith("-0123456789")
                        .append(symbols.getDecimalSeparator()).toString()));
            } else if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
                // With the other keyboard there is no key filter, and a watcher is attached only
                // when the locale's decimal separator is a comma.
                input.addTextChangedListener(new DecimalCommaWatcher2(activity, input));
            }
            layout.addView(input);
            builder.setView(layout);
            builder.setPositiveButton(activity.getString(R.string.AcceptGrade), new FillEmptyGradesListener(activity, input, column));
            builder.setNegativeButton(activity.getString(R.string.Cancel), new HideKeyboardListener2(activity, input));
            builder.show();
            // Focus is requested again after show() and the keyboard is forced open, so the dialog
            // opens ready for typing.
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Only empty cells are filled, so grades already entered are kept, and each changed
            // row is saved separately.
            for (int i = 0; i < activity.studentCount; i++) {
                if (activity.assignmentScores2[i][column].equals("")) {
                    // Presets are offset by one from menu positions, so menu item 2 writes
                    // values[1].
                    activity.assignmentScores2[i][column] = values[which-1];
                    activity.saveAssignmentScores(i);
                }
            }
        }
        // For item 0, this commit and refresh run as soon as the entry dialog appears, before any
        // value is typed; applying that value is left to FillEmptyGradesListener.
        activity.prefsEditor.commit();
        activity.refreshLayout();
    }
}
