/*
 * Handles the popup menu shown for one attendance date column, matching the tapped item by its
 * localized title and acting on the shared TeacherAidePro screen state. The actions open a date
 * chooser, edit the column's date, sort students by this column's marks and save the new order,
 * open an attendance messaging dialog, start an attendance report, and confirm deleting the day.
 * The title checks are separate if blocks, each comparing against a different string resource.
 * index is the date column used for dateMillis and for the second dimension of attendanceMarks.
 */
package app.ui.listeners;

import app.util.CloudRoot;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.google.api.services.gmail.Gmail;

import app.util.TextBuilders;

import java.text.Collator;

public class TeacherMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final TeacherAidePro teacherAide;
    public final int index;
    /**
     * Day label, shown only in the delete confirmation message.
     */
    public final String dayLabel;

    public TeacherMenuClickListener(TeacherAidePro t, int i, String s) {
        this.teacherAide = t;
        this.index = i;
        this.dayLabel = s;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().toString().equals(teacherAide.getString(R.string.ShowAnotherDate))) {
            // Dates are listed newest column first: column j goes to slot assessmentCount-1-j, so
            // with three columns, column 2 is shown at the top and column 0 at the bottom.
            String[] dateStrings = new String[teacherAide.assessmentCount];
            CalendarDisplayHelper cal = new CalendarDisplayHelper();
            for (int j = 0; j < teacherAide.assessmentCount; j++) {
                dateStrings[teacherAide.assessmentCount - 1 - j] = cal.getMonthName(teacherAide, teacherAide.dateMillis[j]) + " " + cal.getDayOfMonth(teacherAide, teacherAide.dateMillis[j]) + ", " + cal.getDayOfWeekName(teacherAide, teacherAide.dateMillis[j]);
            }
            AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(teacherAide);
            choiceBuilder.setTitle(teacherAide.getString(R.string.ShowAnotherDate));
            // The chooser listener receives the tapped list position, which runs in reverse of
            // column order.
            choiceBuilder.setItems(dateStrings, new TeacherAideChoiceListener(teacherAide));
            AlertDialog choiceAlert = choiceBuilder.create();
            choiceAlert.show();
        }

        if (item.getTitle().toString().equals(teacherAide.getString(R.string.EditDate))) {
            // Clears the add-day flag and points pendingCount at this column, so the date picker
            // result is treated as an edit of this column.
            teacherAide.addingNewDay = false;
            teacherAide.pendingCount = index;
            // Seeds the shared calendar with this column's date so the picker opens on it.
            teacherAide.calendar.setTimeInMillis(teacherAide.dateMillis[index]);
            teacherAide.showDatePicker();
        }

        if (item.getTitle().toString().equals(teacherAide.getString(R.string.SortStudentsByAttendanceSymbol))) {
            // Bubble sort by this column's mark. Passes repeat until one makes no swap, and rows
            // swap only when the default-locale Collator puts the upper mark after the lower one,
            // so equal marks keep their order. For marks "P", "", "A", pass one gives "", "P", "A"
            // and then "", "A", "P", and pass two makes no swap.
            boolean swapped = true;
            Collator en_US = Collator.getInstance();
            while(swapped) {
                swapped = false;
                for (int k = 0; k < teacherAide.studentCount - 1; k++) {
                    // Each swap moves the first name, last name, ID, status and this column's mark
                    // together so the rows stay aligned.
                    if (en_US.compare(teacherAide.attendanceMarks[k][index], teacherAide.attendanceMarks[k+1][index]) > 0) {
                        String temp0 = teacherAide.firstNames[k];
                        teacherAide.firstNames[k] = teacherAide.firstNames[k + 1];
                        teacherAide.firstNames[k + 1] = temp0;
                        String temp1 = teacherAide.lastNames[k];
                        teacherAide.lastNames[k] = teacherAide.lastNames[k + 1];
                        teacherAide.lastNames[k + 1] = temp1;
                        String temp2 = teacherAide.studentIds[k];
                        teacherAide.studentIds[k] = teacherAide.studentIds[k + 1];
                        teacherAide.studentIds[k + 1] = temp2;
                        String temp3 = teacherAide.studentStatuses[k];
                        teacherAide.studentStatuses[k] = teacherAide.studentStatuses[k + 1];
                        teacherAide.studentStatuses[k + 1] = temp3;
                        String temp4 = teacherAide.attendanceMarks[k][index];
                        teacherAide.attendanceMarks[k][index] = teacherAide.attendanceMarks[k + 1][index];
                        teacherAide.attendanceMarks[k + 1][index] = temp4;
                        swapped = true;
                    }
                }
            }

            // Rebuilds the stored student list as one string: a leading space and comma, then
            // first name, last name, ID and status for each student, each followed by a comma,
            // then a trailing space. One student Ann Lee with ID 7 and status S gives "
            // ,Ann,Lee,7,S, ".
            String classStudentNames1 = " ,";

            for (int k = 0; k < teacherAide.studentCount; k++) {
                classStudentNames1 = classStudentNames1 + teacherAide.firstNames[k] + ",";
                classStudentNames1 = classStudentNames1 + teacherAide.lastNames[k] + ",";
                classStudentNames1 = classStudentNames1 + teacherAide.studentIds[k] + ",";
                classStudentNames1 = classStudentNames1 + teacherAide.studentStatuses[k] + ",";
            }

            classStudentNames1 = classStudentNames1 + " ";
            // The string is handed to TextBuilders with the "classStudentNames" key stem and this
            // class's ID, and the editor then goes to the task from commitAndCreateLoadTask.
            TextBuilders.putBuiltString(new StringBuilder("classStudentNames"), teacherAide.classId, teacherAide.prefsEditor, classStudentNames1);
            TextBuilders.commitAndCreateLoadTask(teacherAide.prefsEditor, teacherAide, teacherAide, null).execute("hi", null, null);

            // Redraws the list and layout so the new order shows.
            teacherAide.refreshStudentList();
            teacherAide.refreshLayout();
        }

        if (item.getTitle().toString().equals(teacherAide.getString(R.string.AutoMessageAttendanceText))) {
            // Auto-messaging is offered only to premium users; others get the subscription alert
            // and nothing else runs.
            if (!teacherAide.isPremium) {
                teacherAide.showSubscriptionAlert(teacherAide.getString(R.string.AutoMessageSubscriptionAlertMessage));
            } else {
                // isConnected reflects only whether a Gmail account name is saved; when one is, it
                // is selected on the credential and a Gmail service is built with it.
                teacherAide.accountName = teacherAide.prefs.getString("GmailAccountName", null);
                if (teacherAide.accountName != null) {
                    teacherAide.gmailCredential.setSelectedAccountName(teacherAide.accountName);
                    teacherAide.gmailService = CloudRoot.at(new Gmail.Builder(
                            teacherAide.httpTransport, teacherAide.jsonFactory, teacherAide.gmailCredential))
                            .setApplicationName("Teacher Aide Pro")
                            .build();
                    teacherAide.isConnected = true;
                } else {
                    teacherAide.isConnected = false;
                }

                if (teacherAide.isConnected) {
                    teacherAide.accountName = teacherAide.prefs.getString("GmailAccountName", null);
                    teacherAide.gmailCredential.setSelectedAccountName(teacherAide.accountName);
                    teacherAide.gmailService = CloudRoot.at(new Gmail.Builder(
                            teacherAide.httpTransport, teacherAide.jsonFactory, teacherAide.gmailCredential))
                            .setApplicationName("Teacher Aide Pro")
                            .build();
                }

                // The chosen column is recorded on the screen and copied into finalI for the Send
                // button's listener.
                teacherAide.dateIndex = index;

                final int finalI = teacherAide.dateIndex;

                final AlertDialog.Builder alert = new AlertDialog.Builder(teacherAide);
                LinearLayout dialogLayout = new LinearLayout(teacherAide);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.setPadding(teacherAide.padding, teacherAide.padding * 4, teacherAide.padding, teacherAide.padding);

                TextView export = new TextView(teacherAide);
                export.setText(teacherAide.getString(R.string.Students));
                if (teacherAide.darkMode)
                    export.setTextColor(Color.rgb(230, 230, 230));
                else
                    export.setTextColor(Color.rgb(30, 30, 30));

                export.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                LinearLayout buttonLayout = new LinearLayout(teacherAide);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayout.setPadding(6 * teacherAide.padding, 0, teacherAide.padding, 0);

                // currentDateBox carries the SMS label and currentFileOnlyBox the email label; the
                // SMS box is shown only when the device has telephony, yet it is passed to the
                // Send listener either way.
                CheckBox currentDateBox = new CheckBox(teacherAide);
                currentDateBox.setText(teacherAide.getString(R.string.SendSMS));
                currentDateBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                final CheckBox currentFileOnlyBox = new CheckBox(teacherAide);
                currentFileOnlyBox.setText(teacherAide.getString(R.string.SendEmailHeader));
                currentFileOnlyBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

                if (teacherAide.hasTelephony) {
                    buttonLayout.addView(currentDateBox);
                }
                buttonLayout.addView(currentFileOnlyBox);

                dialogLayout.addView(export);
                dialogLayout.addView(buttonLayout);

                final TextView parents = new TextView(teacherAide);
                parents.setTextSize(12.0f);
                parents.setPadding(6 * teacherAide.padding, 0, 4 * teacherAide.padding, 3 * teacherAide.padding);
                final CheckBox parentsBox = new CheckBox(teacherAide);
                parentsBox.setPadding(teacherAide.padding,3 * teacherAide.padding,teacherAide.padding,2 * teacherAide.padding);
                parentsBox.setText(teacherAide.getString(R.string.Parents));
                parentsBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                final TextView explanation = new TextView(teacherAide);
                explanation.setTextSize(12.0f);
                explanation.setText(teacherAide.getString(R.string.ParentNotificationExplanation));
                explanation.setPadding(8 * teacherAide.padding, 0, 4 * teacherAide.padding, 3 * teacherAide.padding);

                dialogLayout.addView(parents);
                dialogLayout.addView(parentsBox);
                dialogLayout.addView(explanation);

                // The prompt text joins NotifyStudentsMessage1 with the symbols at positions 1 and
                // 2 of attendanceSymbols.
                String attendanceAlertDate = teacherAide.getString(R.string.NotifyStudentsMessage1) + " " + teacherAide.attendanceSymbols[1] + " " + teacherAide.getString(R.string.Or) + " " + teacherAide.attendanceSymbols[2];
                // Without a saved Gmail account, the parents line shows the bulk-email-disabled
                // notice and the email box is disabled; with one, that line is hidden.
                if (teacherAide.isConnected) {
                    parents.setVisibility(View.GONE);
                } else {
                    parents.setText(teacherAide.getString(R.string.BulkEmailDisabled));
                    parents.setTextColor(ContextCompat.getColor(teacherAide, R.color.UAColor));
                    currentFileOnlyBox.setEnabled(false);
                }

                alert.setMessage(attendanceAlertDate);
                alert.setView(dialogLayout);
                // Not cancelable, so the dialog closes only through Send, Cancel or the bulk email
                // setup button.
                alert.setCancelable(false);
                // Send passes the column index and the SMS, email and parents checkboxes to
                // ExportOptionsListener.
                alert.setPositiveButton(teacherAide.getString(R.string.Send), new ExportOptionsListener(teacherAide, finalI, currentDateBox, currentFileOnlyBox, parentsBox));
                alert.setNegativeButton(teacherAide.getString(R.string.Cancel), new TeacherAideNoOpListener(teacherAide));
                alert.setNeutralButton(teacherAide.getString(R.string.SetupBulkEmail), new BulkEmailOptionsListener(teacherAide));
                final AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }

        if (item.getTitle().toString().equals(teacherAide.getString(R.string.AttendanceReport))) {
            // Non-premium users get a report only when currentClass and currentTerm are both 0,
            // and it is then exported straight for this column; for example, class 0 with term 1
            // shows the subscription alert instead. Premium users first choose the current class
            // or all classes.
            if ((teacherAide.currentClass != 0 || teacherAide.currentTerm != 0) && !teacherAide.isPremium) {
                teacherAide.showSubscriptionAlert(teacherAide.getString(R.string.NeedSubscriptionForReport));
            } else if (!teacherAide.isPremium) {
                teacherAide.exportPdfReport(index);
            } else {
                // The choice listener gets the tapped position (0 for current class only, 1 for
                // all classes) along with the column index.
                DialogInterface.OnClickListener clickListener = new AllClassAttendanceClickListener(teacherAide, index);
                String[] attendanceReportPaths = new String[]{teacherAide.getString(R.string.CurrentClassOnly), teacherAide.getString(R.string.ForAllClasses)};
                AlertDialog.Builder builder = new AlertDialog.Builder(teacherAide);
                builder.setTitle(teacherAide.getString(R.string.SelectAttendanceReportOption));
                builder.setItems(attendanceReportPaths, clickListener);
                AlertDialog attendanceReportPathChoiceAlert = builder.create();
                attendanceReportPathChoiceAlert.show();
            }
        }

        if (item.getTitle().toString().equals(teacherAide.getString(R.string.DeleteDayText))) {
            final int finalI = index;
            final String finalDayLabel = dayLabel;
            AlertDialog.Builder alert = new AlertDialog.Builder(teacherAide);
            // The confirmation reads the DeleteDayText string, the day label and a question mark,
            // and only the positive button passes the column index to DeleteItemListener.
            alert.setMessage(teacherAide.getString(R.string.DeleteDayText) + " " + finalDayLabel + "?")
                    .setCancelable(true)
                    .setPositiveButton(teacherAide.getString(R.string.DeleteDayText), new DeleteItemListener(teacherAide, finalI))
                    .setNegativeButton(teacherAide.getString(R.string.Cancel), new TeacherAideEmptyListener(teacherAide));
            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
        // Returns true even when no title matched, so every item counts as handled.
        return true;
    }
}
