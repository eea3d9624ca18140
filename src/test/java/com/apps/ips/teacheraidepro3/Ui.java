package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as a user does it: start screens, find and tap what is shown, answer dialogs and menus. */
public class Ui {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // "UserDB" is the preferences file the tests read and seed.
        return app().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, which outlives a test's files folder:
     * forget them, as a new process would.
     */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is a private field. If it is renamed, this fails loudly instead of leaving
            // stale roots in place.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The program's start: SplashActivity, then the main screen it starts (seeds the demo class once). */
    public static TeacherAidePro startMain() {
        // setup() runs the splash through create, start and resume. It then holds the Intent for
        // the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The main screen is built from the splash's Intent, so its extras arrive as they would in
        // the app.
        return Robolectric.buildActivity(TeacherAidePro.class, next).setup().get();
    }

    /** A screen built from the Intent a caller started (or from these extras). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the caller's Intent. Any Intent can then build this screen, including
        // one without a component.
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    public static Intent nextStarted(Activity from) {
        // Each call takes one Intent off the queue, and gives null once the queue is empty.
        return shadowOf(from).getNextStartedActivity();
    }

    public static void idle() {
        // Runs the work the last action posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View v) {
        v.performClick();
        idle();
    }

    public static void longTap(View v) {
        v.performLongClick();
        idle();
    }

    /** Every visible text under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view's whole subtree is skipped. Only views at or below root are checked.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank fields leave no gap in the list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first visible TextView under root showing exactly this text. */
    public static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertNotNull("no view shows \"" + text + "\" in " + texts(root), found);
        return found;
    }

    public static TextView findOrNull(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals also matches styled text (a Spanned) against a plain String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findOrNull(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The dialog shown last (framework or appcompat). */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    /** Taps a button of the last dialog: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public static void press(int which) {
        Dialog d = dialog();
        // The appcompat AlertDialog is not a framework AlertDialog, so both are handled. Any other
        // Dialog type fails the cast.
        View b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        tap(b);
    }

    /** Picks the item at this position in the last dialog's list (setItems / single or multi choice). */
    public static void pickItem(int position) {
        Dialog d = dialog();
        ListView list = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        // A row view is built for the position, and the item listener fires as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps an item of the popup menu shown last, by position. */
    public static void popupItem(int position) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no popup menu shown", popup);
        MenuItem item = popup.getMenu().getItem(position);
        // The listener is called directly; no menu view is touched.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Taps an options-menu item of a screen, by id. */
    public static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** Every view of this type under root, hidden ones too, in order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Unlike texts(), this keeps hidden views and views with empty text.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Every TextView under root showing exactly this text, hidden ones too, in order. */
    public static List<TextView> showing(View root, String text) {
        List<TextView> out = new ArrayList<>();
        for (TextView t : all(root, TextView.class)) if (text.contentEquals(t.getText())) out.add(t);
        return out;
    }

    /** The tappable row or card a view sits in (the view itself if it is tappable). */
    public static View card(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Taps the row or card a view sits in. */
    public static void tapRow(View v) {
        tap(card(v));
    }

    /** The message of the alert shown last. */
    public static String message() {
        TextView m = dialog().findViewById(android.R.id.message);
        assertNotNull("the last dialog shows no message", m);
        return m.getText().toString();
    }

    /** The text fields of the dialog shown last, in order. */
    public static List<EditText> fields() {
        return all(dialog().getWindow().getDecorView(), EditText.class);
    }

    /** Types into the (first) text field of the dialog shown last. */
    public static void type(String text) {
        List<EditText> fields = fields();
        assertFalse("no text field in the dialog", fields.isEmpty());
        fields.get(0).setText(text);
    }

    /** The "more" button of the dialog shown last: its first tappable image. */
    public static View moreButton() {
        for (ImageView image : all(dialog().getWindow().getDecorView(), ImageView.class)) {
            if (image.hasOnClickListeners()) return image;
        }
        throw new AssertionError("no more button");
    }

    /** The items of the list dialog shown last. */
    public static List<String> items() {
        Dialog d = dialog();
        ListAdapter adapter = (d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView()).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }

    /** Sets the date picker shown last (month from 0, as Calendar counts) and taps OK. */
    public static void pickDate(int year, int month, int day) {
        // Idling first lets a picker posted by the last tap be shown.
        idle();
        ((DatePickerDialog) dialog()).updateDate(year, month, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The first Intent a screen started for this component class name or with this action, skipping
     * the others queued before it; null if none.
     */
    public static Intent started(Activity from, String classNameOrAction) {
        // Intents before the match are taken off the queue and lost. With no match, the queue ends
        // up empty.
        for (Intent i = nextStarted(from); i != null; i = nextStarted(from)) {
            if (classNameOrAction.equals(i.getAction())
                    || i.getComponent() != null && classNameOrAction.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The first Intent a screen started for that screen, skipping the others queued before it. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent i = started(from, screen.getName());
        assertNotNull("nothing started " + screen.getSimpleName(), i);
        return i;
    }

    /** A screen as the Settings hub (main menu, Settings) starts it from the row with this title. */
    public static <T extends Activity> T fromHub(TeacherAidePro main, Class<T> screen, int title) {
        menu(main, R.id.GeneralSettings);
        // The Settings hub is started from the main menu, and the screen is then started from the
        // hub's row.
        Settings2 hub = open(Settings2.class, started(main, Settings2.class));
        tapRow(find(root(hub), hub.getString(title)));
        return open(screen, started(hub, screen));
    }

    public static <T extends Activity> T fromHub(Class<T> screen, int title) {
        return fromHub(startMain(), screen, title);
    }

    /** A finger put down at (x1,y1) on the screen and lifted at (x2,y2). */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        // All three events share one down time. Their event times are 0, 10 and 20 ms after it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** The left and top margins of a view placed on a RelativeLayout (a seat). */
    public static int[] margins(View v) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return new int[]{p.leftMargin, p.topMargin};
    }

    /** Puts this text on the clipboard, as a copy in another app does. */
    public static void clipboard(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    /** Runs the main looper until the posted renders and PDF writes are done. */
    public static void settle() {
        // At most 100 passes, so work that keeps posting more work cannot hang the test.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) idle();
    }

    /** Checks that this Intent hands the PDF written under the files folder to a viewer. */
    public static void assertViewsPdf(Intent view, File pdf) {
        assertNotNull("no viewer started for " + pdf.getName(), view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The Uri must come from the app's provider authority, for this same file.
        assertEquals(FileProvider.getUriForFile(app(), "com.apps.ips.teacheraidepro3.provider", pdf), view.getData());
        assertTrue(pdf + " missing", pdf.exists());
    }

    /** The text of every page of a PDF, a line break after each. */
    public static String pdfText(File pdf) throws IOException {
        // Fails with the file name rather than a reader error when the PDF is missing.
        assertTrue(pdf + " missing", pdf.exists());
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder out = new StringBuilder();
        // PdfReader numbers pages from 1.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) out.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
        reader.close();
        return out.toString();
    }

    public static int pdfPages(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        int n = reader.getNumberOfPages();
        reader.close();
        return n;
    }
}
