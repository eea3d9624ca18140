/*
 * Handles the two choices of a report dialog for the date at dateMillis[index]. Choice 0 hands the
 * index to exportPdfReport. Choice 1 is for premium users only. It scans each period's stored date
 * list for the column that falls on the same calendar day and records it in periodIds. It then
 * deletes earlier PDF files at the paths it builds and calls exportReport with a day-month label.
 * Other users get an alert instead.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.util.TextBuilders;

public class AllClassAttendanceClickListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro pro;
    public final int index;

    public AllClassAttendanceClickListener(TeacherAidePro pro, int index) {
        this.pro = pro;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        if (arg1 == 0) {

            pro.exportPdfReport(index);
        }
        if (arg1 == 1) {

            if (pro.isPremium) {
                // Every period starts at -1, so a period with no column on the chosen day keeps -1
                // after the scan.
                for (int i = 0; i < pro.periodCount; i++) {
                    pro.periodIds[i] = -1;
                }
                Calendar cal = new GregorianCalendar();
                cal.setTimeInMillis(pro.dateMillis[index]);
                int dayOfYearExpected = cal.get(Calendar.DAY_OF_YEAR);
                int monthExpected = cal.get(Calendar.MONTH);
                int yearExpected = cal.get(Calendar.YEAR);
                for (int j = 0; j < pro.periodCount; j++) {
                    boolean dateFound = false;
                    // The preference key packs year, term and period as year*10000 + term*100 +
                    // period; for year 5, term 2 and period 7 it is 50207.
                    int key = pro.currentYear * 10000;
                    key += pro.currentTerm * 100 + j;
                    String[] dateStringArray = TextBuilders.getSplitString(
                            "date", key, pro.prefs, " , ", ",");
                    // The stored list has a padding entry at each end, so k stops two short and
                    // reads k+1. For [" ", "100", "200", " "], k runs 0..1 and a match on "200"
                    // stores column 1. Only the first matching column for each period is kept.
                    for (int k = 0; k < dateStringArray.length - 2; k++) {
                        if (!dateFound) {
                            // An entry containing a dot is parsed as a double and multiplied by
                            // 1000 before being used as epoch milliseconds, so "1.5" becomes 1500.
                            // Other entries are read directly as milliseconds.
                            if (dateStringArray[k + 1].contains(".")) {
                                double hours = Double.parseDouble(dateStringArray[k + 1]);
                                long dateLong = (long) (hours * 1000);
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTimeInMillis(dateLong); // create calendar from millis
                                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                // Matching uses the calendar day in the default time zone, so the
                                // time of day stored with each date does not affect it.
                                if (dayOfYear == dayOfYearExpected &&
                                        month == monthExpected &&
                                        year == yearExpected) {
                                    dateFound = true;
                                    pro.periodIds[j] = k;
                                }
                            } else {
                                long dateLong = Long.parseLong(dateStringArray[k + 1]);
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTimeInMillis(dateLong); // create calendar from millis
                                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                if (dayOfYear == dayOfYearExpected &&
                                        month == monthExpected &&
                                        year == yearExpected) {
                                    dateFound = true;
                                    pro.periodIds[j] = k;
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < pro.periodCount; i++) {
                    // Backslash, slash, ?, :, quote, *, <, > and | are stripped from the class
                    // name before the file path is formed.
                    String filename = pro.classNames[i].replaceAll("[\\\\/?:\"*><|]", "");
                    File pdfFile = new File(pro.getExternalFilesDir(null) + "/PDF/" + filename + "_Attendance.pdf");
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }
                }

                CalendarDisplayHelper helper = new CalendarDisplayHelper();
                // The combined report's file name and the label passed to exportReport both come
                // from the day and month of the selected date.
                String month = helper.getMonthName(pro, pro.dateMillis[index]);
                String day = helper.getDayOfMonth(pro, pro.dateMillis[index]);
                File pdfFile = new File(TextBuilders.appendThreeString(new StringBuilder(), pro.getExternalFilesDir(null) + "/PDF/ProgressReports/" + day, "-", month + "_Attendance_Report_All_Classes.pdf"));
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }

                // exportReport receives the same day-month label that named the file deleted just
                // above.
                pro.exportReport(0, day + "-" + month);
            } else {
                pro.showMessageDialog(pro.getString(R.string.Alert), pro.getString(R.string.AllClassAttendanceReportSubscriptionMessage));
            }
        }
    }
}
