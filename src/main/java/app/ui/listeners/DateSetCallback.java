/*
 * Receives a picked date and stores it on the substitute report screen as epoch milliseconds at
 * 00:00:01 local time. It shows the date formatted for the default locale, colored by the screen's
 * dark-mode flag. The done flag lets only the first call take effect, so each instance applies one
 * date.
 */
package app.ui.listeners;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;
import com.apps.ips.teacheraidepro3.PDFTextReports;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date picker selection callback for substitute teacher report export. */
public class DateSetCallback implements PDFTextReports.ProgressListener {
    private final PDFSubstituteReports reports;
    private boolean done;

    public DateSetCallback(PDFSubstituteReports reports) {
        this.reports = reports;
        done = false;
    }

    @Override
    public void onProgress(int year, int month, int day) {
        if (!done) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            // Hours, minutes and seconds are fixed so the stored time does not depend on when the
            // date was picked, but milliseconds keep the value from getInstance.
            cal.set(year, month, day, 0, 0, 1);
            reports.dateMillis = cal.getTimeInMillis();
            String dateDuo = dateFormatter.format(new Date(reports.dateMillis));
            reports.dateView.setText(dateDuo);
            if (reports.darkMode) {
                reports.dateView.setTextColor(reports.getColor(R.color.ToolBarColorDark));
            } else {
                reports.dateView.setTextColor(reports.getColor(R.color.ToolBarColor));
            }
            done = true;
        }
    }
}
