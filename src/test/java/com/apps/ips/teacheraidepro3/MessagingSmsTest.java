/*
 * Robolectric tests for the absent and tardy text list, opened with the extras the main screen's
 * attendance task passes. The data extra holds seven fields per student: first name, last name,
 * id, the student's phone, two parent phones and the attendance mark. The tests check the row
 * count, the numbers each SMS or WhatsApp intent targets, the message text, the Sent or No number
 * status per row, and the empty list.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The absent/tardy text list (SMSIntentView), as the main screen's auto-message opens it: one row per
 * student marked UA or TU, with the student's and both parents' numbers; the SMS icon starts a text.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingSmsTest {

    /** The extras TeacherAidePro's attendance email task passes (fields: first,last,id,phone,parent 1,parent 2,mark). */
    static SMSIntentView open(String type, boolean students, boolean parents, String data) {
        return open(type, students, parents, data, false);
    }

    static SMSIntentView open(String type, boolean students, boolean parents, String data, boolean darkMode) {
        return Ui.open(SMSIntentView.class, new Intent()
                .putExtra("scale", 1f)
                .putExtra("deviceType", "phone")
                .putExtra("darkMode", darkMode)
                .putExtra("smsStudents", students)
                .putExtra("smsParents", parents)
                .putExtra("type", type)
                .putExtra("UADescription", "Unexcused absence")
                .putExtra("TUDescription", "Unexcused tardy")
                .putExtra("className", "Algebra, Part 1")
                .putExtra("dateTitle", "Mon, Jan 8")
                .putExtra("data", data));
    }

    /**
     * The first student has all three numbers in different formats, the second has none, and the
     * third has only the second parent's number.
     */
    static final String DATA = " ,Ann,Lee,42,(555) 010-1,555-0111,555 0122,UA,Bob,Ray,43,,,,TU,Cy,Fox,44,,,5550133,TU, ";

    @Test
    public void textsTheFamilyOfAnAbsentOrLateStudent() {
        SMSIntentView v = open("attendance", true, true, DATA);
        // Each student in the data gets a row, including the one with no number.
        assertEquals(3, v.studentCount);

        Ui.tap(v.smsIcons[0]);
        Intent sms = Ui.nextStarted(v);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the digits of each number are kept, and they are joined with semicolons after
        // smsto:.
        assertEquals("smsto:5550101;5550111;5550122", sms.getData().toString());
        assertEquals("Ann Lee was recorded as Unexcused absence for Algebra, Part 1 Mon, Jan 8", sms.getStringExtra("sms_body"));
        assertEquals("Sent", v.statusViews[0].getText().toString());

        Ui.tap(v.smsIcons[2]);
        sms = Ui.nextStarted(v);
        assertEquals("smsto:5550133", sms.getData().toString());
        // The third student's text goes only to a parent, so the message says Your child instead
        // of the name.
        assertEquals("Your child was recorded as Unexcused tardy for Algebra, Part 1 Mon, Jan 8", sms.getStringExtra("sms_body"));
    }

    @Test
    public void whatsAppIconSendsToTheNumbersWithTheSavedOrLocalDialingCode() {
        Ui.prefs().edit().putString("whatsAppCode", "44").commit(); // the messaging settings' code
        SMSIntentView v = open("attendance", true, true, DATA);

        Ui.tap(v.icons[0]);
        Intent chat = Ui.nextStarted(v);
        assertEquals("com.whatsapp", chat.getPackage());
        // Each number gets the saved dialing code in front and the WhatsApp address suffix, and
        // the addresses are joined with commas.
        assertEquals("445550101@s.whatsapp.net,445550111@s.whatsapp.net,445550122@s.whatsapp.net", chat.getStringExtra("jid"));
        assertEquals("Ann Lee was recorded as Unexcused absence for Algebra, Part 1 Mon, Jan 8", chat.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sent", v.statusViews[0].getText().toString());

        // none saved: the code of the device's country
        Ui.prefs().edit().remove("whatsAppCode").commit();
        // With no saved code the device's country decides it: the Cyprus locale gives the 357
        // prefix.
        RuntimeEnvironment.setQualifiers("el-rCY");
        v = open("attendance", true, true, DATA);
        Ui.tap(v.icons[2]);
        assertEquals("3575550133@s.whatsapp.net", Ui.nextStarted(v).getStringExtra("jid"));
    }

    @Test
    public void rowsWithoutANumberForTheChosenRecipientsCannotBeTexted() {
        // students only: Cy has only a parent's number
        SMSIntentView v = open("attendance", true, false, DATA, true);
        assertEquals(View.VISIBLE, v.smsIcons[0].getVisibility());
        // With students only chosen, rows without the student's own number hide their SMS icon and
        // show No number.
        assertEquals(View.GONE, v.smsIcons[1].getVisibility());
        assertEquals(View.GONE, v.smsIcons[2].getVisibility());
        assertEquals("No number", v.statusViews[2].getText().toString());
        Ui.tap(v.smsIcons[0]);
        // A student-only text goes to the student's own number alone, without the parents.
        assertEquals("smsto:5550101", Ui.nextStarted(v).getData().toString());

        // an empty list
        v = open("attendance", true, true, " , ");
        assertEquals(0, v.studentCount);
        assertTrue(Ui.texts(Ui.root(v)).contains("No students identified"));
        assertNull(Ui.nextStarted(v));
    }
}
