/*
 * Shows one class's notes as a scrolling column of cards, one card per day, and lets the user
 * edit, copy and paste those notes and export them as a PDF. onCreate reads the year, term and
 * class extras into storageKey and builds the toolbar, title and an empty container. onStart, a
 * class switch or a state restore then calls loadData, which fills the parallel dates and notes
 * arrays from SharedPreferences, and then renderDays, which rebuilds every card from those arrays.
 * An edit writes back into notes, calls saveData and re-renders. Users with neither a purchase nor
 * a subscription are held to the first class and get a watermark on exports.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.ClassNoteMenuListener;
import app.ui.listeners.PdfExportPictureListener;
import app.util.TextBuilders;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassNotes extends AppCompatActivity {
    public LinearLayout notesContainer;
    public ScrollView scrollView;
    public int textSize;
    public boolean darkMode = false;
    /**
     * Caps the number of days the activity can hold, because the per-day arrays below are sized
     * from it. It must stay declared above them, since field initializers run in textual order,
     * and changing it later does not resize the arrays.
     */
    public int maxEntries = 200;

    /**
     * moreIcons, dates and notes are parallel arrays indexed by a day's position in the list, and
     * only the first dayCount entries are meaningful. dates holds epoch milliseconds, the form
     * that new Date(...) in showNoteEditor expects.
     */
    public ImageView[] moreIcons = new ImageView[maxEntries];
    public long[] dates = new long[maxEntries];
    /**
     * Holds each note in its stored, encoded form, with "*!" for a comma and "#!" for a line
     * break. Every display path decodes it first.
     */
    public String[] notes = new String[maxEntries];
    public int dayCount = 0;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int currentYear = 0, currentTerm = 0, currentClass = 0;
    /**
     * Packs year, term and class as 10000*year + 100*term + class, so year 3, term 2, class 5
     * gives 30205. It selects which saved date and note lists loadData and saveData use, so it has
     * to be recomputed whenever currentClass changes.
     */
    public int storageKey = 0;
    public float scale;
    public int padding;
    public int screenWidth;
    public int screenWidthDp;
    public TextView titleView;
    /**
     * The per-day popup offers Paste and Clear only while this string is non-empty.
     */
    public String clipboard = "";
    public String deviceType;
    public ImageView lockIcon;
    /**
     * Sets how many entries of classNames showClassList offers; it is read from preferences with a
     * default of 10. It must stay at most 20, the size of classNames.
     */
    public int visibleClasses;
    public String[] classNames = new String[20];
    /**
     * purchased and subscribed are copied from GlobalVar. Either one unlocks switching to other
     * classes and exporting PDFs without the watermark.
     */
    public boolean subscribed = false, purchased = false, statusFlag;
    public String market;

    /**
     * Paying users get the class picker. Everyone else gets an alert whose positive button opens
     * SettingsSubscription, forwarding the same scale, deviceType, market and darkMode values this
     * activity received.
     */
    public View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (purchased || subscribed) {
                showClassList(v);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(ClassNotes.this);
                alert.setTitle(getString(R.string.Alert))
                        .setMessage(getString(R.string.SubscriptionNeedForOtherClassNotes))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.SubscriptionScreen),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(ClassNotes.this, SettingsSubscription.class);
                                        intent.putExtra("scale", scale);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("market", market);
                                        intent.putExtra("darkMode", darkMode);
                                        startActivity(intent);

                                    }
                                })
                        .setNegativeButton(getString(R.string.Dismiss),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                AlertDialog alert11 = alert.create();
                alert11.show();
            }
        }
    };

    /**
     * Rebuilds the whole list from scratch. It clears the container, then adds one card for each
     * of the first dayCount days, each card holding a date row with an overflow icon above the
     * decoded note text, followed by an empty TextView spacer. It must run after loadData or after
     * any change to notes, otherwise the cards keep showing old text.
     */
    public void renderDays() {
        notesContainer.removeAllViews();

        // Cards take 90% of the screen width, but on screens wider than 600dp they are a fixed
        // 550dp. For example, 1080px at scale 2 is 540dp, so each card is 972px wide.
        int viewWidth = screenWidth * 9 / 10;
        if (screenWidthDp > 600) {
            viewWidth = (int) (550 * scale);
        }

        CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();

        for (int i = 0; i < dayCount; i++) {
            // indexDate and finalI are final copies of i so that each anonymous listener captures
            // its own day index and not the loop variable.
            final int indexDate = i;
            final LinearLayout day = new LinearLayout(this);
            LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                    viewWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT

            );
            day.setLayoutParams(lparams1);
            day.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            // In dark mode the white rounded background is multiply-tinted, which turns it grey.
            if (darkMode) {
                day.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            }
            day.setElevation(5);
            day.setClipToPadding(false);
            day.setOrientation(LinearLayout.VERTICAL);
            day.setPadding(padding, padding, padding, padding);

            day.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showNoteEditor(indexDate);
                }
            });
            final TextView dayDate = new TextView(this);
            if (darkMode) {
                dayDate.setTextColor(Color.rgb(180, 180, 180));
            } else {
                dayDate.setTextColor(Color.rgb(80, 80, 80));
            }
            // Builds the date label as "weekday, month day" from the three CalendarDisplayHelper
            // parts.
            String dayDateString = calendarDisplayHelper.getDayOfWeekName(this, dates[i]) + ", "
                    + calendarDisplayHelper.getMonthName(this, dates[i]) + " "
                    + calendarDisplayHelper.getDayOfMonth(this, dates[i]);
            dayDate.setText(dayDateString);
            dayDate.setTextSize(textSize);
            dayDate.setPadding(padding, padding, padding, 0);
            // Leaves 40dp of the card width for the overflow icon that sits beside the date in the
            // same horizontal row.
            dayDate.setWidth(viewWidth - (int) (40 * scale));

            final LinearLayout buttonsAndDate = new LinearLayout(this);
            buttonsAndDate.setOrientation(LinearLayout.HORIZONTAL);

            moreIcons[i] = new ImageView(this);
            moreIcons[i].setImageResource(R.drawable.vector_more_vert);

            if (darkMode) {
                moreIcons[i].setColorFilter(
                        getColor(R.color.ToolBarColorDark),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                moreIcons[i].setColorFilter(
                        getColor(R.color.ToolBarColor),
                        PorterDuff.Mode.MULTIPLY);
            }

            final int finalI = i;
            moreIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClassNoteMenuListener receives these item ids: 0 Edit, 1 Copy, 2 Paste, 3
                    // Clear. Copy is added only when the stored note is non-empty, and the encoded
                    // form is empty exactly when the decoded text is.
                    PopupMenu popup = new PopupMenu(ClassNotes.this, moreIcons[finalI]);

                    popup.getMenu().add(0, 0, 0, getString(R.string.Edit));
                    if (!notes[finalI].equals("")) {
                        popup.getMenu().add(0, 1, 0, getString(R.string.Copy));
                    }
                    if (!clipboard.equals("")) {
                        popup.getMenu().add(0, 2, 0, getString(R.string.Paste));
                        popup.getMenu().add(0, 3, 0, getString(R.string.Clear));
                    }

                    // The listener gets this activity and the day index, so its handler acts on
                    // that day's entry.
                    popup.setOnMenuItemClickListener(new ClassNoteMenuListener(ClassNotes.this, finalI));

                    popup.show();
                }
            });

            buttonsAndDate.addView(dayDate);
            buttonsAndDate.addView(moreIcons[i]);
            TextView dayNotes = new TextView(this);
            if (darkMode) {
                dayNotes.setTextColor(Color.rgb(220, 220, 220));
            } else {
                dayNotes.setTextColor(Color.rgb(60, 60, 60));
            }
            dayNotes.setPadding(padding * 2, padding, padding, padding);
            dayNotes.setTextSize(textSize + 2);

            // Decodes the stored form for display: "*!" becomes a comma and "#!" a line break.
            dayNotes.setText((notes[i]).replace("*!", ",").replace("#!", "\n"));

            day.addView(buttonsAndDate);
            day.addView(dayNotes);

            notesContainer.addView(day);
            // The blank TextView puts vertical space between consecutive cards.
            TextView spacer = new TextView(this);
            spacer.setText("");
            notesContainer.addView(spacer);
        }

        // With no stored days, a single message is shown in place of the cards.
        if (dayCount == 0) {
            TextView t = new TextView(this);
            t.setPadding(padding, padding, padding, padding);
            t.setText(getString(R.string.ClassNotesNoDaysMessage));
            t.setTextColor(Color.rgb(60, 60, 60));
            notesContainer.addView(t);
        }
    }

    /**
     * Opens a dialog titled with the day's date as short weekday, month and day, with the decoded
     * note prefilled. Save re-encodes the text into notes[indexDate], persists every note and
     * re-renders. Cancel only closes the dialog. Both buttons hide the keyboard, because it is
     * forced open while the dialog is built.
     */
    public void showNoteEditor(final int indexDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        Date noteDate = new Date(dates[indexDate]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sdf.format(noteDate));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 2, padding, padding * 2, padding);

        final EditText notesEditText = new EditText(this);
        notesEditText.setHint(getString(R.string.AddNotes));
        notesEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        notesEditText.setText(notes[indexDate].replace("*!", ",").replace("#!", "\n"));
        // Puts the cursor after the existing text so typing appends to it.
        notesEditText.setSelection(notesEditText.length(), notesEditText.length());
        // The field shows up to four lines. setSingleLine(false) is called after setInputType so
        // that the field accepts line breaks, which Save then encodes as "#!".
        notesEditText.setMaxLines(4);
        notesEditText.setSingleLine(false);
        layout.addView(notesEditText);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once, and it stays up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is encoded before storage because saveData joins all notes with commas,
                // and a raw comma would split one note into two on the next loadData. "\r" is
                // mapped to "#!" just like "\n".
                String inputText = notesEditText.getText().toString();
                // Commas and line breaks are stored encoded as "*!" and "#!"
                notes[indexDate] = inputText.replace(",", "*!").replace("\n", "#!").replace("\r", "#!");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);

                // The note is persisted before the list is redrawn, so the card always shows saved
                // data.
                saveData();
                renderDays();
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
            }
        });

        builder.show();

        // Focus goes to the field so typing lands in it without a tap.
        notesEditText.requestFocus();
    }

    /**
     * Reads the date list stored under storageKey and sets dayCount to the number of pieces minus
     * 2, because the first and last pieces are padding and not days. For example, the default " ,
     * " splits on the comma into two pieces, which gives 0 days. Each note is reset to "" before
     * the note list is overlaid, so a day with no stored note shows empty text and not text left
     * over from another class.
     */
    public void loadData() {
        int n;

        String[] allDates = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("date"), storageKey, prefs, " , ", ",");
        dayCount = allDates.length - 2;

        for (int i = 0; i < dayCount; i++) {
            notes[i] = "";

            // A value containing a decimal point is treated as seconds and scaled to milliseconds,
            // so "12.5" becomes 12500. An integer value is taken as milliseconds as it stands.
            if (allDates[i + 1].contains(".")) {
                dates[i] = (long) (Double.parseDouble(allDates[i + 1]) * 1000.00);
            } else {
                dates[i] = Long.parseLong(allDates[i + 1]);
            }
        }

        // The note list is read separately, and its length n is not tied to dayCount.
        String[] allNotes = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classNotes"), storageKey, prefs, " , ", ",");
        n = allNotes.length - 2;
        for (int i = 0; i < n; i++) {
            notes[i] = allNotes[i + 1];
        }
    }

    /**
     * Writes only the notes, not the dates. The string starts with " ," and ends with " ", with
     * each of the first dayCount notes added with a comma separator in between. That padding is
     * what loadData drops when it subtracts 2 and starts at index 1.
     */
    public void saveData() {
        String entry;
        entry = " ,";
        for (int i = 0; i < dayCount; i++) {
            entry = TextBuilders.appendPair(TextBuilders.newBuilderWith(entry), notes[i], ",");
        }
        entry = TextBuilders.concat(entry," ");
        TextBuilders.putBuiltString(TextBuilders.newBuilderWith("classNotes"), storageKey, prefsEditor, entry);
        // commit() writes synchronously, so the notes are stored before the caller goes on to
        // render.
        prefsEditor.commit();
    }

    /**
     * Expects the launching Intent to carry scale, market, deviceType, darkMode and the
     * currentYearInt, currentTermInt and currentClassInt values. It builds the views and the
     * storage key only; the data is loaded later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        purchased = globalVariable.getPurchased();
        subscribed = globalVariable.getSubscribed();

        TypedValue outValue = new TypedValue();
        // Resolves the borderless ripple background, which is later set on the title so that it
        // shows touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        market = extras.getString("market");

        visibleClasses = prefs.getInt("visibleClasses", 10);

        textSize = 13;

        deviceType = extras.getString("deviceType");

        currentYear = extras.getInt("currentYearInt");
        currentTerm = extras.getInt("currentTermInt");
        currentClass = extras.getInt("currentClassInt");
        storageKey = 10000 * currentYear + 100 * currentTerm + currentClass;

        darkMode = extras.getBoolean("darkMode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Class names for this year and term are stored under "cn" with the key year*100 + term.
        // Piece i+1 names class i. When a piece is missing or empty, the Period string plus i+1 is
        // used in its place, so class index 2 gets the Period label followed by 3. Stored names
        // turn "*!" back into commas.
        String[] allClassNames = TextBuilders.getSplitString("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < 20; i++) {
            if (allClassNames.length > i + 1) {
                if (allClassNames[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    classNames[i] = allClassNames[i + 1].replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        // Converts 5dp to pixels; all the spacing in the layout is built from multiples of this
        // value.
        padding = (int) (scale * 5);

        // Phones are locked to portrait; only the "ltablet" and "mtablet" device types may rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // The width in dp is what renderDays compares with its 600dp threshold.
        screenWidthDp = (int) (screenWidth / scale);

        LinearLayout layoutMain = new LinearLayout(this);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            layoutMain.setBackgroundColor(Color.rgb(0, 0, 0));
        } else {
            layoutMain.setBackgroundColor(Color.rgb(250, 250, 250));
        }

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        Drawable upArrow2 = (Drawable) getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.rgb(0, 0, 0));
            toolbar.setTitleTextColor(Color.rgb(255, 255, 255));
            upArrow2.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.rgb(68, 68, 68));
            upArrow2.setColorFilter(Color.rgb(68, 68, 68), PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow2);

        toolbar.setElevation(10);
        layoutMain.addView(toolbar);

        // In light mode the light-status-bar flag is set so that status icons draw dark against
        // the light toolbar color. Dark mode writes the current flags back unchanged.
        if (!darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
        }

        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (darkMode) {
            titleLayout.setBackgroundColor(Color.rgb(0, 0, 0));
        } else {
            titleLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        titleLayout.setElevation(10);

        lockIcon = new ImageView(this);
        lockIcon.setImageResource(R.drawable.vector_lock_closed);

        if (darkMode) {
            lockIcon.setColorFilter(
                    getColor(R.color.UAColor),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            lockIcon.setColorFilter(Color.rgb(255, 0, 0), PorterDuff.Mode.MULTIPLY);
        }

        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, padding);
        // The title takes half the screen width and acts as the button that opens the class
        // picker.
        titleView.setWidth(screenWidth / 2);
        if (darkMode) {
            titleView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            titleView.setTextColor(getColor(R.color.ToolBarColor));
        }
        titleView.setBackgroundResource(outValue.resourceId);
        titleView.setOnClickListener(titleClickListener);

        // Free users are forced to class 0 whatever class the Intent asked for, and storageKey is
        // recomputed so that loadData reads class 0's data.
        if (!subscribed && !purchased) {
            currentClass = 0;
            storageKey = 10000 * currentYear + 100 * currentTerm + currentClass;
            titleView.setText(classNames[0]);
        } else {
            titleView.setText(classNames[currentClass]);
        }

        // The lock icon is shown only to free users; onStart hides it once a purchase or
        // subscription is seen.
        if (!subscribed && !purchased) {
            titleLayout.addView(lockIcon);
        }
        titleLayout.addView(titleView);
        layoutMain.addView(titleLayout);

        scrollView = new ScrollView(this);
        // notesContainer is the only child of the ScrollView and is where renderDays places every
        // card.
        notesContainer = new LinearLayout(this);
        notesContainer.setOrientation(LinearLayout.VERTICAL);
        notesContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        notesContainer.setPadding(padding * 2, padding * 3, padding * 2, padding);
        scrollView.addView(notesContainer);

        layoutMain.addView(scrollView);

        setContentView(layoutMain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class_notes, menu);
        return true;
    }

    /**
     * Home finishes the activity. PDF builds an HTML table of the notes and renders it in an
     * off-screen WebView for export.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.PDF:
                StringBuilder filePathBuilder = new StringBuilder();
                filePathBuilder.append(getExternalFilesDir(null));
                filePathBuilder.append("/PDF/");
                // The file goes in the PDF folder under the app's external files directory. Its
                // name is the class name with the characters \ / ? : " * > < | removed, followed
                // by the ClassNotes string and ".pdf".
                TextBuilders.appendReplacedAll(classNames[currentClass], "[\\\\/?:\"*><|]", "", filePathBuilder, "_");
                filePathBuilder.append(getString(R.string.ClassNotes));
                filePathBuilder.append(".pdf");
                String filePath = filePathBuilder.toString();
                File file = new File(filePath);

                // Any earlier export of the same class is deleted so that the new PDF replaces it.
                if (file.exists()) {
                    file.delete();
                }

                StringBuilder htmlContentBuilder = new StringBuilder();
                htmlContentBuilder.append(
                        TextBuilders.newBuilderWith("<body style='margin:20;'>").
                        append(classNames[currentClass]).append(": ").
                        append(getString(R.string.ClassNotes)).append("<BR>").append("<BR>").toString()
                );
                htmlContentBuilder.append("<html><head>" + new StringBuilder().append(
                        "<style>\n" +
                                "th.straight {color: #FFFFFF;}\n" +
                                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                                "    color: #FFFFFF}\n" +
                                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                                "    color: #FFFFFF}\n" +
                                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                                "color: #FFFFFF}\n" +
                                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                                ".watermark {\n" +
                                "    position: absolute;\n" +
                                "    color: #929292;\n" +
                                "    opacity: 0.25;\n" +
                                "    font-size: 130;\n" +
                                "    width: 100%;\n" +
                                "    top: 10%;    \n" +
                                "    text-align: center;\n" +
                                "    z-index: 0;\n" +
                                "}" +
                                "</style>\n" +
                                "\n").toString() + "</head>");
                // Free users' exports get a large, faint, centred watermark div placed behind the
                // table.
                if (!subscribed && !purchased) {
                    htmlContentBuilder.append(
                            TextBuilders.newBuilderWith("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString()
                    );
                }

                // Opens the table and writes the header row, with a Date cell with a rounded left
                // corner and a Notes cell, both white on blue.
                htmlContentBuilder.append(
                        TextBuilders.appendAndNewBuilder(htmlContentBuilder,
                                "<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >",
                                "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>",
                                "<FONT SIZE=3>",
                                "<FONT COLOR = \"FFFFFF\"><B>&nbsp"
                        ).
                        append(getString(R.string.DateMessageText)).append("&nbsp</B></Th>").toString()
                );

                StringBuilder notesHeaderBuilder = new StringBuilder();
                TextBuilders.appendThree(notesHeaderBuilder, "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>",
                        "<FONT SIZE=3>", "&nbsp");
                htmlContentBuilder.append(
                        notesHeaderBuilder.append(getString(R.string.Notes)).append("&nbsp</B></Th></TR>").toString());

                CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();
                // Adds one row per day, alternating backgrounds with #F5F5F5 for even rows and
                // #EBEBEB for odd ones. The date cell reads "weekday, month day", and the note
                // cell decodes "*!" to commas and "#!" to <br>.
                for (int i = 0; i < dayCount; i++) {
                    StringBuilder rowBuilder = TextBuilders.appendAndNewWithSuffix(
                        TextBuilders.newBuilderQuint("<TR ", (i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\""),
                            "><TD>", "<FONT SIZE=3>", "&nbsp")
                        .append(calendarDisplayHelper.getDayOfWeekName(this, dates[i])).append(",&nbsp").append(calendarDisplayHelper.getMonthName(this, dates[i])).append("&nbsp"),
                        calendarDisplayHelper.getDayOfMonth(this, dates[i]),"&nbsp</TD>", htmlContentBuilder, "<TD>")
                        .append("<FONT SIZE=3>").append("&nbsp");
                    htmlContentBuilder.append(
                        TextBuilders.appendReplaced(notes[i].replace("*!", ","), "#!", "<br>", rowBuilder, "&nbsp</TD></TR>")
                    );
                }

                htmlContentBuilder.append("</TABLE>");

                // The WebView is never attached to a window, so it is laid out by hand at
                // 2000x2800px. Wide viewport and overview mode scale the content to that width.
                // PdfExportPictureListener is given the page height, the view and the target file,
                // and it is called back when the WebView draws the loaded page.
                WebView webView = new WebView(this);

                final int defaultPageWidth = 2000;
                final int defaultPageHeight = 2800;

                webView.layout(0, 0, defaultPageWidth, defaultPageHeight);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.loadDataWithBaseURL("http://www.app-site.example", htmlContentBuilder.toString(), "text/html", "utf-8", null);

                webView.setPictureListener(new PdfExportPictureListener(this,defaultPageHeight,webView, file));
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the PDF icon to match the toolbar's text color in either theme.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.PDF);

        if (darkMode) {
            item.getIcon().setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.MULTIPLY);
        } else {
            item.getIcon().setColorFilter(Color.rgb(68, 68, 68), PorterDuff.Mode.MULTIPLY);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * onRestoreInstanceState runs after onStart, which has already loaded the class from the
     * Intent or class 0. This reloads and re-renders the data for the class that was saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            currentClass = savedInstanceState.getInt("currentClassInt");
            storageKey = 10000 * currentYear + 100 * currentTerm + currentClass;
            titleView.setText(classNames[currentClass]);

            loadData();
            renderDays();
        }
    }

    /**
     * Only the selected class is saved; everything else is rebuilt from the Intent and
     * preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentClassInt", currentClass);
    }


    /**
     * Re-reads purchased from GlobalVar on every start so that the lock icon can be hidden after a
     * purchase. It also reloads and re-renders on every start, so changes stored while the
     * activity was stopped appear.
     */
    @Override
    public void onStart() {
        super.onStart();

        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        purchased = globalVariable.getPurchased();
        if (purchased || subscribed) {
            lockIcon.setVisibility(View.GONE);
        }

        loadData();
        renderDays();
    }

    /**
     * Lists the first visibleClasses names, with each item id equal to its class index. Picking
     * one switches currentClass, recomputes storageKey, updates the title, then reloads and
     * re-renders. Nothing needs saving first, because every edit is already persisted.
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(ClassNotes.this, v);
        for (int i = 0; i < visibleClasses; i++) {
            popup.getMenu().add(0, i, 0, classNames[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentClass = item.getItemId();
                storageKey = 10000 * currentYear + 100 * currentTerm + currentClass;
                titleView.setText(classNames[currentClass]);

                loadData();
                renderDays();
                return true;
            }
        });

        popup.show();
    }
}
