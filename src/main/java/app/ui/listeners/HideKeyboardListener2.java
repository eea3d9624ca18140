/*
 * Hides the soft keyboard for the given EditText when a dialog button is pressed, using the
 * activity's input method service and the field's window token; the button index is ignored and
 * nothing else is changed.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * Dialog click listener that hides the soft keyboard for the supplied EditText.
 */
public class HideKeyboardListener2 implements DialogInterface.OnClickListener {
    private final TeacherAidePro activity;
    private final EditText text;

    public HideKeyboardListener2(TeacherAidePro activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
