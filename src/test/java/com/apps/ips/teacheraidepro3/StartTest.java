package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, as the host launches it: SplashActivity hands on to the main screen, which
 * seeds the demo class on a fresh install and draws it. Run alone (see README) it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDrawsTheSeededClassThenTheSavedOne() {
        String screen = start();
        System.out.println(screen);
        assertTrue(screen, screen.startsWith("Attendance\n"));
        assertTrue(screen, screen.contains("Period 1\n(2 students)"));
        assertTrue(screen, screen.contains("Emma Brown\n1001"));
        assertTrue(screen, screen.contains("Liam Garcia\n1002"));

        // a second start draws what is saved, not a new demo class
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", 0).edit()
                .putString("cn0", " ,Algebra,,,,,,,,,,,,,,,,,,,, ").commit();
        String again = start();
        assertTrue(again, again.contains("Algebra\n(2 students)"));
        assertTrue(again, again.contains("Emma Brown"));
    }

    /** Launches SplashActivity, follows it to the main screen and returns the text the screen shows. */
    static String start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TeacherAidePro.class.getName(), next.getComponent().getClassName());
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class, next).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar1);
        StringBuilder out = new StringBuilder(toolbar.getTitle()).append('\n');
        text(main.findViewById(R.id.llMain), out);
        return out.toString();
    }

    static void text(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v instanceof Toolbar) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), out);
    }
}
