package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Grading a whole group (GroupGrades), started from a group's "Assign Grade" item in GroupUI: one score
 * and comment per member, Quick Fill copies the first member's to the others, the ⋯ menu gives custom
 * grades and Missing / Absent / Exempt; Back saves the row of every member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsGradesTest {

    @Test
    public void assignGradeOpensTheGroupAndBackSavesEveryMembersScoreAndComment() {
        GroupUI groups = groupsOfTwo();
        // Tapping a group opens its popup. Item 0 starts GroupGrades for that group.
        Ui.tap(groups.groupLayouts[0]);
        Ui.popupItem(0);
        Intent intent = Ui.started(groups, GroupGrades.class);
        assertEquals("Homework 1", intent.getStringExtra("assignmentTitle"));
        assertEquals(10, intent.getIntExtra("maxPoints", 0));
        // A student's key suffix is first name + last name + id, e.g. "S1" + "L1" + "101" gives
        // "S1L1101".
        String first = groups.groupFirstNames[0] + groups.groupLastNames[0] + groups.groupIds[0];
        String second = groups.groupFirstNames[1] + groups.groupLastNames[1] + groups.groupIds[1];

        GroupGrades grades = Ui.open(GroupGrades.class, intent);
        assertEquals(2, grades.studentCount);
        // The field is prefilled from the member's stored " ,5,6, ", so it shows 6.
        assertEquals("6", grades.pointFields[0].getText().toString());
        Ui.find(Ui.root(grades), " / 10");

        // the first member's score and comment, then Quick Fill copies them to the other member
        grades.pointFields[0].setText("8");
        grades.commentFields[0].setText("Good, team");
        // The Quick Fill button is the second child of the row holding the assignment title.
        View copy = ((ViewGroup) Ui.find(Ui.root(grades), "Homework 1").getParent()).getChildAt(1);
        Ui.tap(copy);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("8", grades.pointFields[1].getText().toString());
        assertEquals("Good, team", grades.commentFields[1].getText().toString());

        // the second member is marked Missing from the ⋯ menu, after the custom grade A+
        Ui.tap(more(grades, 1));
        // Popup item 1 marks the score Missing. Item 0 below is the custom grade A+ from
        // customGrades0.
        Ui.popupItem(1);
        assertEquals(grades.getString(R.string.MissingValue), grades.pointFields[1].getText().toString());
        Ui.tap(more(grades, 0));
        Ui.popupItem(0);

        grades.onBackPressed();
        // The later A+ replaces the copied 8 for the first member. The first slot, 5, is left as
        // stored. The comment lands in the second slot with its comma stored as "*!".
        assertEquals(" ,5,A+, ", Ui.prefs().getString("as0" + first, ""));
        assertEquals(" ,5,MISSING, ", Ui.prefs().getString("as0" + second, ""));
        assertEquals(" ,,Good*! team, ", Ui.prefs().getString("assignmentCom0" + second, ""));
    }

    /** Four students with scores " ,5,6, ", a custom grade A+, then two groups of two made in GroupUI. */
    private static GroupUI groupsOfTwo() {
        // The first start sets up the app. The roster is then written and the main screen started
        // again, so it loads the four students.
        TeacherAidePro main = Ui.startMain();
        StringBuilder roster = new StringBuilder(" ,");
        android.content.SharedPreferences.Editor edit = Ui.prefs().edit();
        for (int i = 1; i <= 4; i++) {
            roster.append("S").append(i).append(",L").append(i).append(",").append(100 + i).append(",active,");
            edit.putString("as0S" + i + "L" + i + (100 + i), " ,5,6, ");
        }
        edit.putString("classStudentNames0", roster.append(" ").toString()).putString("customGrades0", " ,A+,100, ").commit();
        main = Ui.startMain();
        Ui.tap((View) Ui.find(Ui.root(main), main.getString(R.string.GroupsIconText)).getParent());
        GroupUI groups = Ui.open(GroupUI.class, Ui.started(main, GroupUI.class));
        Ui.idle();
        // With four students, the default choice in the dialog makes two groups of two.
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        return groups;
    }

    private static View more(GroupGrades grades, int row) {
        return ((ViewGroup) grades.pointFields[row].getParent()).getChildAt(2);
    }
}
