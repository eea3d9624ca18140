/*
 * Opens GroupUI on a made-up class and checks both what it shows and what it saves. Groups are
 * stored in "groupNumbers0" as five fields per group: name, size, x, y and call status. Members
 * are stored in "groupStudents0" as three fields per student: first, last and id. Both lists sit
 * between a leading " ," and a trailing ", " frame. openFromTile writes the roster and reaches the
 * screen through the main screen's tile. groupsSaved and membersSaved read the two lists back so
 * that each test can compare them as plain lists. unpaid clears the entitlement set by the
 * subscription test.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Student groups (GroupUI), started from the main screen's Groups tile: make groups by number or by
 * size, shuffle, edit a group by hand, call on a random group, settings, the groups PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @After
    public void unpaid() {
        Purchases.setTestActiveEntitlement(null);
    }

    @Test
    public void groupsTileOpensGroupsMadeByNumberThenShuffledThenRemoved() {
        GroupUI groups = openFromTile(7);
        Ui.menu(groups, R.id.GroupNumberReset);
        // At slider position 1 the make-by-number dialog saves three groups. The assertion below
        // shows that 7 students split 2, 2, 3, so the extra student goes to the last group.
        seekTo(1);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // 7 students in 3 groups: 2, 2 and 3
        assertEquals(Arrays.asList("Group 1:2", "Group 2:2", "Group 3:3"), groupsSaved());
        List<String> members = membersSaved();
        assertEquals(7, members.size());
        // Converting to a set gives the same count only if no student was placed twice.
        assertEquals(7, new HashSet<>(members).size());
        // Group 1's layout shows three texts: its title and its two members.
        assertEquals(3, Ui.texts(groups.groupLayouts[0]).size());
        assertEquals("Group 1", Ui.texts(groups.groupLayouts[0]).get(0));

        // shuffle keeps the groups and where they stand
        String before = Ui.prefs().getString("groupNumbers0", "");
        Ui.menu(groups, R.id.ShuffleGroups);
        // Shuffle only swaps students between groups, so names, sizes, positions and call statuses
        // are all unchanged.
        assertEquals(before, Ui.prefs().getString("groupNumbers0", ""));
        assertEquals(7, new HashSet<>(membersSaved()).size());

        // Reset holds the three ways to redo the groups
        Menu menu = new MenuBuilder(groups);
        // The menu is built by hand, with create and then prepare called in the order the
        // framework uses, so the Reset submenu's third item and its visibility can be inspected.
        groups.onCreateOptionsMenu(menu);
        groups.onPrepareOptionsMenu(menu);
        SubMenu reset = menu.findItem(R.id.Reset).getSubMenu();
        assertEquals(R.id.GroupRemoveAll, reset.getItem(2).getItemId());
        assertTrue(reset.getItem(2).isVisible());
        Ui.menu(groups, R.id.GroupRemoveAll);
        // Once every group is removed, both lists are left as the bare frame " , ", and the canvas
        // holds no group views.
        assertEquals(" , ", Ui.prefs().getString("groupStudents0", ""));
        assertEquals(" , ", Ui.prefs().getString("groupNumbers0", ""));
        assertEquals(0, groups.canvas.getChildCount());
    }

    @Test
    public void groupSizesSpreadTheRestOverTheLastGroupsOrMakeOneSmallerGroup() {
        GroupUI groups = openFromTile(23);
        Ui.menu(groups, R.id.GroupSizeReset);
        seekTo(3);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // 23 students at slider position 3 give groups of 5, and the remaining 3 form a smaller
        // fifth group; they are not spread over the others.
        assertEquals(Arrays.asList("Group 1:5", "Group 2:5", "Group 3:5", "Group 4:5", "Group 5:3"), groupsSaved());
        assertEquals(23, new HashSet<>(membersSaved()).size());

        // 4 students: the dialog offers only 2 groups (or groups of 2), and the slider is hidden
        groups = openFromTile(4);
        Ui.menu(groups, R.id.GroupSizeReset);
        // With only 4 students the one choice is two groups of 2, so the slider is hidden and the
        // default is accepted as it stands.
        assertEquals(View.GONE, seekBar().getVisibility());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Group 1:2", "Group 2:2"), groupsSaved());
    }

    @Test
    public void absentStudentsAreLeftOutWhenSettingsSaySoAndSettingsAreSaved() {
        GroupUI groups = openFromTile(6);
        // settings: leave absent students out, lock the groups in place
        Ui.menu(groups, R.id.Settings);
        View settings = Ui.dialog().getWindow().getDecorView();
        boxBeside(settings, groups.getString(R.string.IncludeStudentsText)).setChecked(false);
        assertTrue(boxBeside(settings, groups.getString(R.string.MarkAbsentRed)).isChecked());
        boxBeside(settings, groups.getString(R.string.MoveSeats)).setChecked(false);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Ui.prefs().getBoolean("includeAbsentStudents", true));
        // The setting is saved inverted: unchecking MoveSeats stores groupSeatsLocked as true.
        assertTrue(Ui.prefs().getBoolean("groupSeatsLocked", false));

        // S1 and S2 are absent (UA, AE) on the latest date, S3 only on the earlier one
        Ui.prefs().edit()
                .putString("attendance0S1L1101", " ,P,UA, ")
                .putString("attendance0S2L2102", " ,P,AE, ")
                .putString("attendance0S3L3103", " ,UA,P, ")
                .commit();
        groups = openFromTile(6);
        // 6 students minus S1 and S2 give 4. S3 still counts as present because only the latest
        // date's mark is looked at.
        assertEquals(4, groups.presentCount);
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Group 1:2", "Group 2:2"), groupsSaved());
        assertFalse(membersSaved().contains("S1 L1"));
        assertFalse(membersSaved().contains("S2 L2"));
        assertTrue(membersSaved().contains("S3 L3"));

        // with one student present, no groups can be made
        Ui.prefs().edit().putString("date0", " ,1709640000000, ").putString("attendance0S3L3103", " ,UA, ")
                .putString("attendance0S4L4104", " ,UA, ").putString("attendance0S5L5105", " ,UA, ")
                .putString("attendance0S6L6106", " ,UA, ").putString("attendance0S1L1101", " ,UA, ")
                .putString("attendance0S2L2102", " ,P, ").commit();
        // With a single date on which only S2 is present, one student is present, and the size
        // dialog shows a toast in its place.
        groups = openFromTile(6);
        Ui.menu(groups, R.id.GroupSizeReset);
        assertEquals(groups.getString(R.string.NotEnoughStudentPresentForGroups), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDraggedGroupIsSavedOnBackUnlessGroupsAreLocked() {
        GroupUI groups = openFromTile(4);
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The coordinates are copied before the drag, because the drag changes groups.positions.
        int[] start = {groups.positions[1][0], groups.positions[1][1]};
        // The drag moves the group by 40 pixels across and 120 pixels down, from (300,300) to
        // (340,420).
        Ui.drag(groups.groupLayouts[1], 300, 300, 340, 420);
        groups.onBackPressed();
        String[] saved = Ui.prefs().getString("groupNumbers0", "").split(",");
        // Positions are saved as screen pixels divided by scale, then truncated by the int cast.
        // Fields 8 and 9 are group 2's x and y (5*1+3 and 5*1+4). For example, a start x of 100 at
        // scale 2 saves (100+40)/2 = 70.
        assertEquals((int) ((start[0] + 40) / groups.scale), Integer.parseInt(saved[8]));
        assertEquals((int) ((start[1] + 120) / groups.scale), Integer.parseInt(saved[9]));

        // The lock is written straight into prefs, and the screen is reopened so that it reads the
        // new value.
        Ui.prefs().edit().putBoolean("groupSeatsLocked", true).commit();
        groups = openFromTile(4);
        Ui.drag(groups.groupLayouts[1], 300, 300, 340, 420);
        groups.onBackPressed();
        // While the lock is on, the drag leaves the saved x of group 2 unchanged.
        assertEquals(saved[8], Ui.prefs().getString("groupNumbers0", "").split(",")[8]);
    }

    @Test
    public void aGroupIsRenamedAndStudentsMovedByHand() {
        GroupUI groups = openFromTile(5);
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        List<String> members = membersSaved();

        // rename group 1 (commas become spaces)
        Ui.tap(groups.groupLayouts[0]);
        Ui.popupItem(2);
        Ui.type("Red, team");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The comma becomes a space and the space after it is kept, so the name has two spaces; a
        // comma would break the comma-joined record.
        assertEquals("Red  team:2", groupsSaved().get(0));
        assertEquals("Red  team", groups.nameLabels[0].getText().toString());

        // remove the first student of group 1; then group 2 adds that student back
        Ui.tap(groups.groupLayouts[0]);
        // Item 1 opens the member list: picking entry 0 and confirming drops group 1's first
        // student. That student then leaves groupStudents0 altogether, as the subList check shows.
        Ui.popupItem(1);
        Ui.pickItem(0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Red  team:1", "Group 2:3"), groupsSaved());
        assertEquals(members.subList(1, 5), membersSaved());

        Ui.tap(groups.groupLayouts[1]);
        Ui.popupItem(1);
        Ui.pickItem(0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Red  team:1", "Group 2:4"), groupsSaved());
        // Index 1 is the first slot after Red team's one remaining member, so the re-added student
        // goes to the head of group 2.
        assertEquals(members.get(0), membersSaved().get(1));
        assertEquals(5, new HashSet<>(membersSaved()).size());
    }

    @Test
    public void anAddedEmptyGroupIsSavedAndRemoved() {
        GroupUI groups = openFromTile(4);
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The first floating button adds a group with no members, which is saved with size 0.
        Ui.tap(((ViewGroup) groups.floatingButtonLayout).getChildAt(0));
        assertEquals(Arrays.asList("Group 1:2", "Group 2:2", "Group 3:0"), groupsSaved());

        // an empty group with no free students offers Remove group first
        Ui.tap(groups.groupLayouts[2]);
        // For an empty group with no free students, item 0 of the popup is Remove group.
        Ui.popupItem(0);
        assertEquals(Arrays.asList("Group 1:2", "Group 2:2"), groupsSaved());
        assertEquals(2, groups.canvas.getChildCount());
    }

    @Test
    public void theDiceCallsEveryGroupOnceBeforeStartingOver() {
        GroupUI groups = openFromTile(4);
        View dice = Ui.find(Ui.root(groups), groups.getString(R.string.ResetTitle));
        // The dice image is the second child of the row that holds the reset title.
        View diceImage = ((ViewGroup) dice.getParent()).getChildAt(1);
        Ui.tap(diceImage);
        assertEquals(groups.getString(R.string.NoGroupsCreated), Ui.message());

        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.tap(diceImage);
        String first = title(Ui.dialog());
        Ui.tap(diceImage);
        String second = title(Ui.dialog());
        // With two groups, two throws call each group once in either order, so the titles are
        // compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("Group 1", "Group 2")), new HashSet<>(Arrays.asList(first, second)));
        assertEquals("called", groups.callStatuses[0]);
        // all called: the next throw starts over
        Ui.tap(diceImage);
        // The third throw finds every group called, starts over, and calls one, so exactly one of
        // the two statuses reads "called".
        assertEquals(1, Arrays.asList(groups.callStatuses).subList(0, 2).stream().filter("called"::equals).count());
        // the bar's reset title marks every group uncalled
        Ui.tap(dice);
        assertEquals("not called", groups.callStatuses[0]);
        assertEquals("not called", groups.callStatuses[1]);
    }

    @Test
    public void helpCoversTheScreenAndATapHidesIt() {
        GroupUI groups = openFromTile(4);
        Ui.menu(groups, R.id.Help);
        assertEquals(View.VISIBLE, groups.helpLayout.getVisibility());
        Ui.find(groups.helpLayout, groups.getString(R.string.GroupHelpText));
        Ui.tap(groups.helpLayout);
        assertEquals(View.GONE, groups.helpLayout.getVisibility());
    }

    @Test
    public void pdfMenuWritesTheGroupsAndOpensIt() {
        Ui.forgetFileProviderRoots();
        GroupUI groups = openFromTile(4);
        Ui.menu(groups, R.id.PDF);
        // With no groups made, the PDF item shows a message and writes no file.
        assertEquals(groups.getString(R.string.NoGroupsCreated), Ui.message());
        Ui.menu(groups, R.id.GroupNumberReset);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.menu(groups, R.id.PDF);
        // The main looper is run 200 ms ahead so that delayed work posted by the PDF step runs
        // before the file is checked.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Ui.idle();
        // The file sits under the app's external files dir and is named after the class, "Period
        // 1".
        File pdf = new File(groups.getExternalFilesDir(null), "PDF/Groups/Period 1_Groups.pdf");
        assertTrue(pdf.length() > 0);
        Intent view = Ui.started(groups, Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void otherClassesNeedASubscriptionThenShowTheirOwnGroups() {
        GroupUI groups = openFromTile(4);
        Ui.tap(groups.classButton);
        // A free user switching class gets a subscription prompt, and its positive button starts
        // SettingsSubscription.
        assertEquals(groups.getString(R.string.SubscriptionNeedForOtherGroups), Ui.message());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.started(groups, SettingsSubscription.class);

        // paid: the class list switches to Period 2 and its saved groups
        Ui.prefs().edit()
                .putString("classStudentNames1", " ,Ava,Diaz,2001,active, ")
                .putString("groupStudents1", " ,Ava,Diaz,2001, ")
                .putString("groupNumbers1", " ,Blue,1,20,30,not called, ")
                .commit();
        Purchases.setTestActiveEntitlement("Premium");
        groups = openFromTile(4);
        Ui.tap(groups.classButton);
        // Popup item 1 is the second class. It sets classKey to 1, and the screen then reads the
        // "…1" keys written above: the group name first, then its member.
        Ui.popupItem(1);
        assertEquals("Period 2", groups.classButton.getText().toString());
        assertEquals(1, groups.classKey);
        assertEquals(Arrays.asList("Blue", "Ava Diaz"), Ui.texts(groups.groupLayouts[0]));
    }

    // ---- helpers

    /** A class of n active students S1 L1 101 … (roster written before the main screen loads), then the Groups tile. */
    private static GroupUI openFromTile(int n) {
        StringBuilder roster = new StringBuilder(" ,");
        for (int i = 1; i <= n; i++) roster.append("S").append(i).append(",L").append(i).append(",").append(100 + i).append(",active,");
        // The first start runs before the roster is written, and the second start is the one that
        // loads it, which makes the roster's n students the class shown. Each student adds four
        // fields: first, last, id and "active".
        TeacherAidePro main = Ui.startMain();
        Ui.prefs().edit().putString("classStudentNames0", roster.append(" ").toString()).commit();
        main = Ui.startMain();
        Ui.tap((View) Ui.find(Ui.root(main), main.getString(R.string.GroupsIconText)).getParent());
        GroupUI groups = Ui.open(GroupUI.class, Ui.started(main, GroupUI.class));
        Ui.idle();
        return groups;
    }

    /** "name:size" of each saved group. */
    private static List<String> groupsSaved() {
        // For example, " ,A,2,10,20,not called, " splits into 7 parts, and (7-2)/5 gives one
        // group, "A:2". The default " , " gives 2 parts and no groups.
        String[] parts = Ui.prefs().getString("groupNumbers0", " , ").split(",");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < (parts.length - 2) / 5; i++) out.add(parts[5 * i + 1] + ":" + parts[5 * i + 2]);
        return out;
    }

    /** "first last" of each saved group member, in group order. */
    private static List<String> membersSaved() {
        // For example, " ,S1,L1,101, " splits into 5 parts, and (5-2)/3 gives one member, "S1 L1".
        String[] parts = Ui.prefs().getString("groupStudents0", " , ").split(",");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < (parts.length - 2) / 3; i++) out.add(parts[3 * i + 1] + " " + parts[3 * i + 2]);
        return out;
    }

    private static SeekBar seekBar() {
        // Takes the first SeekBar found in the dialog that is open now.
        return Ui.all(Ui.dialog().getWindow().getDecorView(), SeekBar.class).get(0);
    }

    private static void seekTo(int progress) {
        seekBar().setProgress(progress);
    }

    /** The check box in the row of the label showing this text. */
    private static CheckBox boxBeside(View root, String label) {
        // The check box is expected to be the first child of the row that holds its label.
        return (CheckBox) ((ViewGroup) Ui.find(root, label).getParent()).getChildAt(0);
    }

    private static String title(Dialog d) {
        // The dialog title is read through AppCompat's alertTitle id, since the dialog exposes it
        // in no other way.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
