/*
 * Sets the header cell at index to the column choice picked in the dialog and tints that cell a
 * fixed light green, RGB 197, 226, 109.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.graphics.Color;

import com.apps.ips.teacheraidepro3.ImportCSVView;

public class ImportColumnListener implements DialogInterface.OnClickListener {
    private final ImportCSVView view;
    private final int index;
    private final String[] choices;

    public ImportColumnListener(ImportCSVView view, int index, String[] choices) {
        this.view = view;
        this.index = index;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes choices directly, so the dialog must list exactly these choices in the
        // same order.
        view.headerViews[index].setText(choices[which]);
        view.headerViews[index].setBackgroundColor(Color.rgb(197, 226, 109));
    }
}
