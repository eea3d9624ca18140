package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, as the host launches it: SplashActivity hands on to the main screen, which
 * seeds the demo class on a fresh install and draws it. Run alone (see README) it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDrawsTheSeededClassThenTheSavedOne() {
        // The first start runs on empty preferences, so the main screen seeds the demo class
        // (Period 1 with Emma and Liam) and draws it.
        String screen = start();
        System.out.println(screen);
        assertTrue(screen, screen.startsWith("Attendance\n"));
        assertTrue(screen, screen.contains("Period 1\n(2 students)"));
        assertTrue(screen, screen.contains("Emma Brown\n1001"));
        assertTrue(screen, screen.contains("Liam Garcia\n1002"));

        // a second start draws what is saved, not a new demo class
        Ui.prefs().edit().putString("cn0", " ,Algebra,,,,,,,,,,,,,,,,,,,, ").commit();
        String again = start();
        assertTrue(again, again.contains("Algebra\n(2 students)"));
        assertTrue(again, again.contains("Emma Brown"));
    }

    /** Starts the program and returns the text the main screen shows: the toolbar title, then the screen. */
    static String start() {
        TeacherAidePro main = Ui.startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar1);
        // The title comes first, so startsWith("Attendance\n") checks the toolbar. The screen's
        // texts follow in view order, one per line.
        return toolbar.getTitle() + "\n" + String.join("\n", Ui.texts(main.findViewById(R.id.llMain))) + "\n";
    }
}
