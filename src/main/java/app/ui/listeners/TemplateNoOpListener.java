/*
 * Dialog click handler with an empty body; the SeatingChartTemplate argument is not kept, and the
 * dialog just closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class TemplateNoOpListener implements DialogInterface.OnClickListener {

    public TemplateNoOpListener(SeatingChartTemplate screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
