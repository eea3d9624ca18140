/*
 * Confirms a spreadsheet import that adds one assignment to the current year, marking period and
 * category. It appends the assignment's title, max points, creation time, category and classroom
 * id to the category's comma-separated assignment lists. It then appends each imported row's
 * score, or a blank, and a blank comment to that student's lists. After one commit, the import
 * screen finishes and the app's launch activity is started.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

public class ImportAssignmentsConfirmListener implements DialogInterface.OnClickListener {
    public final ImportAssignmentsCSVAuto importActivity;

    public ImportAssignmentsConfirmListener(ImportAssignmentsCSVAuto importActivity) {
        this.importActivity = importActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Reduces to selectionMade && placeholder is empty: a pending category with no value is
        // refused.
        if(importActivity.selectionMade && (!importActivity.selectionMade || importActivity.placeholder.equals(""))) {

            String title = importActivity.getString(R.string.Alert);
            String message = importActivity.getString(R.string.SetAssignmentCategoryMessage);

            AlertDialog.Builder builder = new AlertDialog.Builder(importActivity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(importActivity.getString(R.string.Dismiss), new ImportCsvNoOpListener(importActivity));
            builder.show();
        }
        else {

            String customDbString = "";
            String title = "";
            String maxpoints = "";
            String Adate = "";
            String Acat = "";
            String AclassroomId = "";

            // The category key packs year, marking period and category id into one number: year 2,
            // period 3 and category 5 give 20305. Keys stay distinct only while period and
            // category are below 100.
            customDbString = importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId + "";

            title = importActivity.prefs.getString("title" + customDbString, " , ");
            maxpoints = importActivity.prefs.getString("mxp" + customDbString, " , ");
            Adate = importActivity.prefs.getString("Adate" + customDbString, " , ");
            Acat = importActivity.prefs.getString("Acat" + customDbString, " , ");
            AclassroomId = importActivity.prefs.getString("AclassroomId" + customDbString, "");

            // Each list is stored with a leading space and each entry followed by ", ", and
            // trimming removes the outer spaces before a new entry is appended. Example: " A, B, "
            // trims to "A, B," and becomes " A, B,New, ", while the default " , " becomes " ,New,
            // ".
            title = title.trim();
            maxpoints = maxpoints.trim();
            Adate = Adate.trim();
            Acat = Acat.trim();
            AclassroomId = AclassroomId.trim();

            title = " " + title;
            // Commas inside the rubric title are stored as "*!" so they are not read as list
            // separators.
            title = title + importActivity.rubricTitle.replace(",", "*!") + ", ";
            maxpoints = " " + maxpoints;
            maxpoints = maxpoints + importActivity.rubricPoints + ", ";

            Adate = " " + Adate;
            // The assignment's creation time is the current time in epoch milliseconds.
            Adate = Adate + System.currentTimeMillis() + ", ";

            // Without a category selection, an empty category entry is still appended, so this
            // list also gains one entry for the new assignment.
            if (importActivity.selectionMade) {

                Acat = " " + Acat;
                Acat = Acat + importActivity.placeholder + ", ";
            }
            else {

                Acat = " " + Acat;
                Acat = Acat + ", ";
            }

            AclassroomId = " " + AclassroomId;
            AclassroomId = AclassroomId + ", ";

            importActivity.prefsEditor.putString("title"+customDbString, title);
            importActivity.prefsEditor.putString("mxp"+customDbString, maxpoints);
            importActivity.prefsEditor.putString("Adate"+customDbString, Adate);
            importActivity.prefsEditor.putString("Acat"+customDbString, Acat);
            importActivity.prefsEditor.putString("AclassroomId"+customDbString, AclassroomId);

            for (int i = 0; i < importActivity.rowCount; i++) {
                // A student's key joins the row's first three columns, and the category number is
                // placed in front of it for the score and comment keys.
                customDbString = importActivity.firstColumn[i] + importActivity.secondColumn[i] + importActivity.thirdColumn[i];
                String comments = importActivity.prefs.getString("assignmentCom" + (importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId) + customDbString, " , ");
                String templateAssignmentScores = importActivity.prefs.getString("as" + (importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId) + customDbString, " , ");

                comments = comments.trim();
                templateAssignmentScores = templateAssignmentScores.trim();

                // Selected rows get the fourth column as their score for the new assignment; other
                // rows get an empty entry.
                if(importActivity.rowSelected[i] == true) {
                    importActivity.prefsEditor.putString("as" + (importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId) + customDbString, " " + templateAssignmentScores + importActivity.fourthColumn[i] + ", ");
                }
                else {
                    importActivity.prefsEditor.putString("as" + (importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId) + customDbString, " " + templateAssignmentScores + ", ");
                }

                // Every row's comment list gains one empty entry for the new assignment.
                importActivity.prefsEditor.putString("assignmentCom" + (importActivity.currentYear * 10000 + importActivity.currentMarkingPeriod * 100 + importActivity.categoryId) + customDbString, " " + comments + ", ");
            }

            // The category id is saved as currentPeriod in the same commit as the import.
            importActivity.prefsEditor.putInt("currentPeriod", importActivity.categoryId);
            importActivity.prefsEditor.commit();
            importActivity.finish();
            Intent mStartActivity1 = importActivity.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
            importActivity.startActivity(mStartActivity1);

            importActivity.finish();
            Intent intent = importActivity.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
            importActivity.startActivity(intent);
        }
    }
}
