/*
 * Exports the managed student list to another app by building comma-separated lines from each
 * student's saved record and sending them in an explicit ACTION_SEND intent to that app's CSV
 * import activity. A first pass finds which of four optional record fields (indexes 3, 8, 18 and
 * 24) are non-empty for at least one student. The second pass writes fields 1 and 2 for every
 * student plus only those optional fields, so all lines share one column layout. Display settings
 * travel as extras along with the data.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ExportToRubricScorerListener implements View.OnClickListener {
    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ExportToRubricScorerListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        String compatibleData = "";
        boolean hasAdditionalInfo2 = false;
        boolean hasAdditionalInfo3 = false;
        boolean hasAdditionalInfo4 = false;
        boolean hasAdditionalInfo5 = false;
        for(int student = 0; student < list.studentCount; student++) {
            // Once all four optional fields have been seen, the remaining students are not read.
            if (!hasAdditionalInfo2|| !hasAdditionalInfo3|| !hasAdditionalInfo4|| !hasAdditionalInfo5) {

                String customDbString = "";

                // A student's record key joins the year with first name, last name and id; a
                // student with no stored record gets the default string, whose optional fields are
                // empty.
                customDbString = "year" + list.currentYear + list.activeFirstNames[student] + list.activeLastNames[student] + list.activeIds[student];

                String studentInformation;
                String[] savedStudentData;
                // The default ends in a space rather than a comma, so split keeps its inner empty
                // fields and indexes up to 24 exist.
                studentInformation = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
                savedStudentData = list.preferences.getString(customDbString, studentInformation).split(",");

                if(!savedStudentData[3].equals("")) {
                    hasAdditionalInfo2 = true;
                }
                if(!savedStudentData[8].equals("")) {
                    hasAdditionalInfo3 = true;
                }
                if(!savedStudentData[18].equals("")) {
                    hasAdditionalInfo4 = true;
                }
                if(!savedStudentData[24].equals("")) {
                    hasAdditionalInfo5 = true;
                }
            }
        }
        for(int student = 0; student < list.studentCount; student++) {

            String customDbString = "";

            customDbString = "year" + list.currentYear + list.activeFirstNames[student] + list.activeLastNames[student] + list.activeIds[student];

            String studentInformation;
            String[] savedStudentData;
            studentInformation = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
            savedStudentData = list.preferences.getString(customDbString, studentInformation).split(",");

            // Lines are joined with newlines, with none before the first student.
            if(student > 0) {
                compatibleData = compatibleData + "\n";
            }

            // Each line starts with " ," and ends with a space after the last comma. Example:
            // fields 1 and 2 holding Ann and Lee, with only field 8 in use and holding x, give "
            // ,Ann,Lee,x, ".
            compatibleData = compatibleData + " ," + savedStudentData[1] + "," + savedStudentData[2] + ",";
            if(hasAdditionalInfo2) {
                compatibleData = compatibleData + savedStudentData[3] + ",";
            }
            if(hasAdditionalInfo3) {
                compatibleData = compatibleData + savedStudentData[8] + ",";
            }
            if(hasAdditionalInfo4) {
                compatibleData = compatibleData + savedStudentData[18] + ",";
            }
            if(hasAdditionalInfo5) {
                compatibleData = compatibleData + savedStudentData[24] + ",";
            }
            compatibleData = compatibleData + " ";
        }

        String rubricScorerPackageName = "com.apps.ips.rubricscorer2";
        String rubricScorerActivityName = "com.apps.ips.rubricscorer2.ImportCSVView";
        ComponentName cn = new ComponentName(rubricScorerPackageName, rubricScorerActivityName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("scale", list.density);
        intent.putExtra("deviceType", list.deviceType);
        intent.putExtra("market", list.market);
        intent.putExtra("darkMode", list.darkMode);
        intent.putExtra("fromAnotherApp", true);
        intent.putExtra("otherAppData", compatibleData);
        intent.setComponent(cn);
        list.startActivity(intent);
    }
}
