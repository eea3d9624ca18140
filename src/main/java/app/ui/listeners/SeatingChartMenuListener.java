/*
 * Handles the action menu for one student seat in the seating chart. Items 0 and 1 build a second
 * popup from the non-empty positive or improvement note presets and pass those texts, with the
 * same position, to a note listener. Item 2 builds an edit-note dialog with a text box and three
 * type tabs, starting with neutral. Item 3 opens the student's progress report in notes mode. Each
 * branch reads the activity's arrays at position, so position must be a valid index into all of
 * them.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SeatingChartNew seatingChart;
    /**
     * Seat index into the activity's per-student arrays, fixed when the menu is built.
     */
    public final int position;

    public SeatingChartMenuListener(SeatingChartNew seatingChart, int position) {
        this.seatingChart = seatingChart;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A first pass counts the non-empty positive presets so the array can be sized exactly,
        // and a second pass fills it in the same order.
        if (item.getItemId() == 0) {
            int count = 0;
            // Only slots 0 to 9 are read, and each must be non-null because equals is called on
            // it.
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.positiveNotePresets[i].equals("")) {
                    count++;
                }
            }
            String[] presets = new String[count];
            int added = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.positiveNotePresets[i].equals("")) {
                    // Stored presets keep *! in place of commas and | in place of line breaks, and
                    // both are turned back here; for example, "Great job*! Sam" shows as "Great
                    // job, Sam".
                    presets[added] = seatingChart.positiveNotePresets[i].replace("*!", ",").replace("|", "\n");
                    added++;
                }
            }
            PopupMenu menu = new PopupMenu(seatingChart, seatingChart.studentViews[position]);
            // Popup item ids run from 0 to added - 1, matching indexes into presets, so the chosen
            // id picks the note text.
            for (int i = 0; i < added; i++) {
                menu.getMenu().add(0, i, 0, presets[i]);
            }
            // SeatingChartNoteMenuListener appends the chosen preset to this student's stored
            // notes with type P.
            menu.setOnMenuItemClickListener(new SeatingChartNoteMenuListener(seatingChart, position, presets));
            menu.show();
        }
        // Improvement presets go through the same count, fill and decode steps as item 0, but the
        // result goes to a different listener.
        if (item.getItemId() == 1) {
            int count = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.improvementNotePresets[i].equals("")) {
                    count++;
                }
            }
            String[] presets = new String[count];
            int added = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.improvementNotePresets[i].equals("")) {
                    presets[added] = seatingChart.improvementNotePresets[i].replace("*!", ",").replace("|", "\n");
                    added++;
                }
            }
            PopupMenu menu = new PopupMenu(seatingChart, seatingChart.studentViews[position]);
            for (int i = 0; i < added; i++) {
                menu.getMenu().add(0, i, 0, presets[i]);
            }
            menu.setOnMenuItemClickListener(new NoteMenuListener(seatingChart, position, presets));
            menu.show();
        }
        // Free-text note entry shows a vertical layout with a multi-line text box above a row of
        // three tab-like text views.
        if (item.getItemId() == 2) {
            AlertDialog.Builder d3 = new AlertDialog.Builder(seatingChart);
            d3.setMessage(seatingChart.getString(R.string.EditNote));
            LinearLayout ll = new LinearLayout(seatingChart);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(seatingChart.paddingUnit * 2, seatingChart.paddingUnit, seatingChart.paddingUnit * 2, seatingChart.paddingUnit);
            final EditText editNote = new EditText(seatingChart);
            editNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editNote.setMaxLines(4);
            editNote.setSingleLine(false);
            ll.addView(editNote);
            // Tab widths derive from 100 times scale; with scale 2.0, temp is 200, so the positive
            // and neutral tabs get 180 and the needs-improvement tab gets 240.
            final int temp = (int) (100 * seatingChart.scale);
            final TextView positiveButton2 = new TextView(seatingChart);
            final TextView negativeButton2 = new TextView(seatingChart);
            final TextView neutralButton = new TextView(seatingChart);
            positiveButton2.setText(seatingChart.getString(R.string.Positive));
            positiveButton2.setWidth((int) (temp - (20)));
            positiveButton2.setPadding(seatingChart.paddingUnit * 2, seatingChart.paddingUnit, seatingChart.paddingUnit * 2, seatingChart.paddingUnit);
            // Each tab's handler is given all three tab views together with the activity.
            positiveButton2.setOnClickListener(new PresentStatusListener(seatingChart, positiveButton2, negativeButton2, neutralButton));
            negativeButton2.setText(seatingChart.getString(R.string.NeedsImprovement));
            negativeButton2.setPadding(seatingChart.paddingUnit * 2, seatingChart.paddingUnit, seatingChart.paddingUnit * 2, seatingChart.paddingUnit);
            negativeButton2.setWidth((int) (temp + (40)));
            negativeButton2.setOnClickListener(new TabSelectionListener(seatingChart, positiveButton2, negativeButton2, neutralButton));
            neutralButton.setText(seatingChart.getString(R.string.Neutral));
            neutralButton.setWidth((int) (temp - (20)));
            neutralButton.setPadding(seatingChart.paddingUnit * 2, seatingChart.paddingUnit, seatingChart.paddingUnit * 2, seatingChart.paddingUnit);
            neutralButton.setOnClickListener(new SeatingChartClearSelectionListener(seatingChart, positiveButton2, negativeButton2, neutralButton));
            // Neutral is the preselected note type
            seatingChart.selectedNoteTag = "";
            // This starting style must agree with the empty selectedNoteTag set above: the two
            // other tabs are gray and normal, and the neutral tab is dark and bold.
            positiveButton2.setTextColor(Color.rgb(100, 100, 100));
            positiveButton2.setTypeface(null, Typeface.NORMAL);
            negativeButton2.setTextColor(Color.rgb(100, 100, 100));
            negativeButton2.setTypeface(null, Typeface.NORMAL);
            neutralButton.setTextColor(Color.rgb(30, 30, 30));
            neutralButton.setTypeface(null, Typeface.BOLD);
            LinearLayout tabl = new LinearLayout(seatingChart);
            tabl.setGravity(Gravity.CENTER);
            tabl.setPadding(seatingChart.paddingUnit, seatingChart.paddingUnit, seatingChart.paddingUnit, seatingChart.paddingUnit * 2);
            tabl.addView(positiveButton2);
            tabl.addView(negativeButton2);
            tabl.addView(neutralButton);
            ll.addView(tabl);
            d3.setView(ll);
            // Because the dialog cannot be cancelled, it closes only through Save or Cancel, and
            // both handlers receive the text box.
            d3.setCancelable(false);
            // SeatingChartNoteSaveListener handles Save, using the text box and this seat's
            // position.
            d3.setPositiveButton(seatingChart.getString(R.string.Save), new SeatingChartNoteSaveListener(seatingChart, editNote, position));
            d3.setNegativeButton(seatingChart.getString(R.string.Cancel), new SeatingChartKeyboardHideListener(seatingChart, editNote));
            AlertDialog a3 = d3.create();
            a3.show();
            // Focus and keyboard are requested after show(), once the text box sits in a visible
            // window; SHOW_FORCED opens the keyboard without waiting for a tap.
            editNote.requestFocus();
            InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        // Opens ProgressReport for this student with the class-view flag set and the mode set to
        // Notes.
        if (item.getItemId() == 3) {
            Intent intent = new Intent(seatingChart, ProgressReport.class);
            // studentString joins first name, last name and id with no separator; for example,
            // Ann, Lee and 7 give AnnLee7, which is the same concatenation that ends the notes
            // preference key.
            intent.putExtra("currentStudent", seatingChart.studentIndexes[position]);
            intent.putExtra("studentString", seatingChart.firstNames[position] +
                    seatingChart.lastNames[position] + seatingChart.studentIds[position]);
            intent.putExtra("scale", seatingChart.scale);
            intent.putExtra("darkMode", seatingChart.darkMode);
            intent.putExtra("deviceType", seatingChart.deviceType);
            intent.putExtra("currentYear", seatingChart.currentYear);
            intent.putExtra("currentTerm", seatingChart.currentTerm);
            intent.putExtra("currentClass", seatingChart.currentClass);
            intent.putExtra("market", seatingChart.market);
            intent.putExtra("isClassView", true);
            intent.putExtra("mode", "Notes");
            seatingChart.startActivity(intent);
        }
        // Returns true for every item, including ids outside 0 to 3, so the click always counts as
        // handled.
        return true;
    }
}
