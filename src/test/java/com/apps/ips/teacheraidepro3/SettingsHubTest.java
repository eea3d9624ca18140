/*
 * Robolectric tests check that each settings hub row starts the right screen with exactly the
 * extras that screen reads, and that the screens which only lead elsewhere start view intents to
 * the expected pages. The hub test is table-driven: each row title maps to its screen class and
 * extra keys, and every extra is compared against one bundle of values expected from a fresh
 * start. Two helpers, tapRow and viewed, tap a row by its title, fetch the next started intent,
 * and fail with that title when nothing was started.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings hub (main menu, Settings) and the screens that only lead elsewhere: what's new, other
 * apps, social media and the sample web view.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    @Test
    public void everyHubRowStartsItsScreenWithTheExtrasItReads() {
        Settings2 hub = hub();
        // row title -> screen, then the extras that screen reads
        Map<Integer, Object[]> rows = new LinkedHashMap<>();
        rows.put(R.string.UIDisplayOptions, new Object[]{SettingsDisplayOptions.class, "scale", "deviceType", "market", "currentYear", "darkMode"});
        rows.put(R.string.TermSettings, new Object[]{SettingsTermNames.class, "scale", "deviceType", "currentYear", "darkMode"});
        rows.put(R.string.CustomizeAttendanceButttonText, new Object[]{SettingsAttendance.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.CustomizeGradeTitle, new Object[]{SettingsGradeSymbols.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.PDFHeader, new Object[]{SettingsPDFHeader.class, "scale", "darkMode"});
        rows.put(R.string.QuickNotes, new Object[]{SettingsQuickNotes.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.AdvisorInfo, new Object[]{SettingsAdvisors.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.RandomSettings, new Object[]{SettingsRandomOptions.class, "scale", "deviceType", "market", "darkMode"});
        rows.put(R.string.Subscription, new Object[]{SettingsSubscription.class, "scale", "fontSize", "deviceType", "market", "darkMode"});
        rows.put(R.string.BackupRestore, new Object[]{SettingsBackupRestore.class, "scale", "deviceType", "currentYear", "market", "darkMode"});
        rows.put(R.string.ExportCSV, new Object[]{SettingsCSVExport.class, "scale", "deviceType", "market", "currentYear", "currentTerm", "darkMode"});
        rows.put(R.string.TitleAppFiles, new Object[]{SettingsFolderStats.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.Security, new Object[]{SettingsSecurity.class, "scale", "deviceType", "darkMode"});
        rows.put(R.string.BulkEmailSettings, new Object[]{SettingsBulkEmailOptions.class, "scale", "deviceType", "market", "darkMode"});
        rows.put(R.string.CloudOptions, new Object[]{SettingsCloudAccount.class, "scale", "deviceType", "market", "darkMode"});
        rows.put(R.string.SupportMultiplePlatforms, new Object[]{SettingsSignIn.class, "scale", "darkMode", "market"});
        rows.put(R.string.MenuOtherApps, new Object[]{OtherApps.class, "market", "deviceType", "darkMode"});
        rows.put(R.string.SocialMedia, new Object[]{SocialMedia.class, "market", "deviceType", "darkMode"});

        // The expected value for every key the table can name, as the hub passes them after a
        // fresh start.
        Bundle expected = new Bundle();
        expected.putFloat("scale", hub.scale);
        expected.putString("deviceType", "phone");
        expected.putString("market", "Google");
        expected.putInt("currentYear", 0);
        expected.putInt("currentTerm", 0);
        expected.putInt("fontSize", 12);
        expected.putBoolean("darkMode", false);
        for (Map.Entry<Integer, Object[]> row : rows.entrySet()) {
            String title = hub.getString(row.getKey());
            Intent started = tapRow(hub, title);
            Object[] want = row.getValue();
            // The started component must be the screen listed first in the row's array.
            assertEquals(title, ((Class<?>) want[0]).getName(), started.getComponent().getClassName());
            List<Object> keys = Arrays.asList(want).subList(1, want.length);
            // The extras count must equal the key count, so a row that passes an unlisted extra
            // fails.
            assertEquals(title, keys.size(), started.getExtras().size());
            for (Object key : keys) {
                // Each failure message carries the row title and key, which shows which row and
                // extra went wrong.
                assertEquals(title + " " + key, expected.get((String) key), started.getExtras().get((String) key));
            }
        }
    }

    @Test
    public void whatsNewShowsTheLinesAndLinksToAKeyboard() {
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.WhatsNew);
        WhatsNew news = Ui.open(WhatsNew.class, Ui.started(main, WhatsNew.class));
        List<String> shown = Ui.texts(Ui.root(news));
        // The first line is shown with a trailing newline, so the match must include it.
        assertTrue(shown.toString(), shown.contains(news.getString(R.string.WhatsNewLine1) + "\n"));

        Ui.tap(Ui.find(Ui.root(news), news.getString(R.string.DownloadGBoard)));
        Intent view = Ui.nextStarted(news);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The keyboard link opens the store's details page for that keyboard's package.
        assertEquals("market://details?id=com.google.android.inputmethod.latin", view.getDataString());
    }

    @Test
    public void otherAppsAndSocialMediaOpenTheirPages() {
        Settings2 hub = hub();
        OtherApps apps = Ui.open(OtherApps.class, tapRow(hub, hub.getString(R.string.MenuOtherApps)));
        // Each row title is shown with two leading spaces, and viewed returns the link its row
        // opens.
        assertEquals("market://details?id=com.apps.ips.rubricscorer2", viewed(apps, "  " + apps.getString(R.string.MenuRubricScorerFree)));
        assertEquals("market://details?id=com.apps.ips.classplanner2", viewed(apps, "  " + apps.getString(R.string.MenuClassCalendar)));
        assertEquals("market://details?id=com.apps.ips.teachernotes3", viewed(apps, "  " + apps.getString(R.string.StudentLogsDemo)));
        assertEquals("market://details?id=com.apps.ips.dailytasktracker3", viewed(apps, "  " + apps.getString(R.string.MenuDailyTaskTracker2)));

        SocialMedia social = Ui.open(SocialMedia.class, tapRow(hub, hub.getString(R.string.SocialMedia)));
        // no Facebook app here: the web page opens
        assertEquals("http://www.facebook.com/ExampleClassApp", viewed(social, "  " + social.getString(R.string.Facebook)));
        assertEquals("https://twitter.com/ExampleClassApp", viewed(social, "  " + social.getString(R.string.FollowOnTwitter)));
        assertEquals("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID", viewed(social, "  " + social.getString(R.string.YouTubeHelpVideos)));
    }

    @Test
    public void webViewActivityLoadsItsTable() {
        WebViewActivity web = Ui.open(WebViewActivity.class, new Intent());
        // The shadow records the last loadData call, which is where the table's HTML goes.
        ShadowWebView.LoadData loaded = org.robolectric.Shadows.shadowOf(web.webView).getLastLoadData();
        assertNotNull(loaded);
        // The loaded HTML must contain the sample row's two cells.
        assertTrue(loaded.data, loaded.data.contains("<TD>Jane</TD><TD>Sample</TD>"));
    }

    /** The hub as the main menu opens it. */
    private static Settings2 hub() {
        // The hub is reached through the main menu, so it gets the extras the main screen sends.
        TeacherAidePro main = Ui.startMain();
        Ui.menu(main, R.id.GeneralSettings);
        return Ui.open(Settings2.class, Ui.started(main, Settings2.class));
    }

    /** Taps the row showing this title and returns the Intent it started. */
    private static Intent tapRow(Activity a, String title) {
        Ui.tapRow(Ui.find(Ui.root(a), title));
        // Each tap is expected to start exactly one intent, which is taken as the next started
        // one.
        Intent i = Ui.nextStarted(a);
        assertNotNull(title + " started nothing", i);
        return i;
    }

    /**
     * Fails unless the row starts a view intent, then returns the link it opens.
     */
    private static String viewed(Activity a, String title) {
        Intent i = tapRow(a, title);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }
}
