/*
 * Saves the edited name of the current class. The cleaned name replaces its entry in classNames
 * and the header shows the raw text. All names are then rebuilt into one comma-separated
 * preference value keyed by year and term, and the keyboard is hidden.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.ManageStudentList;

/**
 * Saves the edited class name.
 */
public class StudentListSaveListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;
    public final EditText text;

    public StudentListSaveListener(ManageStudentList list, EditText text) {
        this.list = list;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become *! and line breaks are removed, so the name stays one field; the header
        // view still gets the unedited text.
        list.classNames[list.currentClass] = TextBuilders.replaceEditText(text, ",", "*!", "\n", "").replace("\r", "");
        list.classNameView.setText(text.getText().toString());
        String newList = " ,";
        for (int i = 0; i < list.periodCount; i++) {
            newList = TextBuilders.appendPair(TextBuilders.newBuilderWith(newList), list.classNames[i], ",");
        }
        // yearCode is year*100+term, so year 5, term 3 gives 503. Terms must stay below 100 so
        // that two year and term pairs never share a key.
        int yearCode = list.currentYear*100 + list.currentTerm;
        TextBuilders.putConcatString(newList, " ", list.prefsEditor, TextBuilders.concatIndex("cn", yearCode));
        list.prefsEditor.commit();
        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
