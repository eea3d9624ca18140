/*
 * Saves a renamed group. It stores the edited text at index, persists the groups, updates the
 * visible label and hides the keyboard.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.GroupUI;

public class GroupEditListener implements DialogInterface.OnClickListener {

    public final GroupUI groupUI;
    public final int index;
    public final EditText textInput;

    public GroupEditListener(GroupUI groupUI, int index, EditText textInput) {
        this.groupUI = groupUI;
        this.index = index;
        this.textInput = textInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas are replaced by spaces before the name is stored, so a saved group name never
        // contains a comma.
        groupUI.groupNames[index] = textInput.getText().toString().replace(",", " ");
        groupUI.saveGroups(true);
        // The label is set from the cleaned name, not the raw input, so the screen shows exactly
        // what was saved.
        groupUI.nameLabels[index].setText(groupUI.groupNames[index]);
        InputMethodManager imm = (InputMethodManager) groupUI.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }
}
