package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.DefaultNotesListener;
import app.ui.listeners.EmptyQuickNotesListener;

public class SettingsQuickNotes extends AppCompatActivity
{
    public LinearLayout rootLayout;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public EditText[] noteFields = new EditText[10];
    public String[] positiveNotes = new String[10]; // Arrays to keep track of
    public String[] negativeNotes = new String[10]; // which notes are displayed

    public String deviceType; // e.g. "phone", "stablet", "mtablet" or "ltablet"
    public String mode; // "positive" or "negative"

    public TextView positiveHeader;
    public TextView positiveIndicator;
    public TextView negativeHeader;
    public TextView negativeIndicator;

    public float scale;
    public int screenWidth;
    public int screenHeight;
    public int padding;
    public int noteTextSize;

    public boolean darkMode = false;

    /**
     * Saves the user's quick notes of the current mode to the matching SharedPreferences entry.
     */
    public void saveNotes()
    {
        // The stored format is a leading " ," then each of the ten notes followed by a comma, then
        // a trailing space. For example, notes "Good", "" and eight more give " ,Good,,...,, ".
        // Readers split on "," and skip element 0, so that opening blank must stay.
        String notes = " ,";

        for (int i = 0; i < 10; i++)
        {
            // Commas inside a note are stored as "*!" so they cannot be taken for separators when
            // the string is split; loadNotes turns "*!" back into ",". Newlines become spaces so
            // each note stays on one line.
            notes = notes + noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ") + ",";

            // Updating the arrays which represent the saved notes
            if (mode.equals("positive"))
            {
                // The in-memory copy matches what is written to prefs, except that "\r" is also
                // replaced here. loadNotes reads from these arrays, not from prefs.
                positiveNotes[i] = (noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ")).replace("\r", " ");

            } else
            {
                negativeNotes[i] = (noteFields[i].getText().toString().replace(",", "*!").replace("\n", " ")).replace("\r", " ");
            }
        }

        // The trailing space keeps the last element non-empty. String.split drops trailing empty
        // strings, so without it an empty tenth note would leave fewer than 11 elements, and the
        // loop in onCreate would index past the end.
        notes = notes + " ";

        if (mode.equals("positive"))
        {
            prefsEditor.putString("positiveNotes", notes);

        } else
        {
            prefsEditor.putString("negativeNotes", notes);
        }

        // commit() writes synchronously, so the notes are stored before finish() or a mode switch
        // reloads them.
        prefsEditor.commit();
    }

    /**
     * Loads user's saved quick notes into their text boxes.
     */
    public void loadNotes()
    {
        // Loading the user's quick notes
        if (mode.equals("positive"))
        {
            // This assumes positiveNotes holds ten non-null entries, which onCreate fills before
            // the first call.
            for (int i = 0; i < 10; i++)
            {
                // This reverses the escaping done in saveNotes; any "|" in the stored text is
                // shown as a line break.
                noteFields[i].setText(positiveNotes[i].replace("*!", ",").replace("|", "\n"));
            }

        } else
        {
            for (int i = 0; i < 10; i++)
            {
                noteFields[i].setText(negativeNotes[i].replace("*!", ",").replace("|", "\n"));
            }
        }
    }

    /**
     * Overridden onBackPressed event handler. Saves the user's current quick notes in SharedPreferences
     * and then closes the current activity.
     */
    @Override
    public void onBackPressed()
    {
        // The notes are saved before finishing so that the mode being edited is not lost.
        saveNotes();
        finish();
    }

    /**
     * Overridden onCreate event handler. Reads the extras passed to this activity and then uses that data to (re)build the UI,
     * load the user's saved quick notes to the text fields, etc.
     *
     * @param savedInstanceState Saved instance state for current activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retrieving user preferences
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Collecting data passed to this activity
        Bundle extras = getIntent().getExtras();
        // The extras bundle is required. Without it, or without "deviceType", the code below
        // throws a NullPointerException.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        // The activity always opens on the positive notes. onRestoreInstanceState brings back the
        // previous mode after recreation.
        mode = "positive";

        if (darkMode)
        {
            // The theme is set before any view is created so that the new views pick it up.
            setTheme(R.style.AppThemeDark);
        } else
        {
            setTheme(R.style.AppTheme);
        }

        // Setting up the UI
        // Getting screen dimensions
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Determining padding size
        padding = (int) (5 * scale);

        // Setting the text size for the user's quick notes
        if ((deviceType.equals("phone")) || (deviceType.equals("stablet")))
        {
            noteTextSize = 16;
        } else
        {
            noteTextSize = 18;
        }

        int notePadding = (int) (5 * scale);

        // Setting the widths of various layouts
        int contentLayoutWidth;
        // Width and height come from the current display size, so comparing them tells which way
        // the screen is turned.
        if (screenWidth < screenHeight)  // Device is in portrait mode
        {
            if ((deviceType.equals("phone")) || (deviceType.equals("stablet")))
            {
                contentLayoutWidth = screenWidth - notePadding * 2;
            } else
            {
                // Larger tablets use 70% of the width in portrait. For example, a 1000 px width
                // with scale 2 gives 700 - 20 = 680 px.
                contentLayoutWidth = (int) (screenWidth*.70 - notePadding * 2);
            }

        } else  // Device is in landscape mode
        {
            if ((deviceType.equals("phone")) || (deviceType.equals("stablet")))
            {
                // Small devices in landscape use half the screen, minus padding on both sides.
                contentLayoutWidth = (screenWidth / 2) - notePadding * 2;
            } else
            {
                contentLayoutWidth = (int) (screenWidth*.40 - notePadding * 2);
            }
        }

        // Creating and setting up the ScrollView
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        // Creating and setting up the root LinearLayout (holds the Toolbar, the top section and the ScrollView)
        rootLayout = new LinearLayout(this);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode)
        {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else
        {
            rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

        // Creating and setting up the Toolbar
        Toolbar toolbar = new Toolbar(this);
        // The Toolbar must be the support action bar before getSupportActionBar() is called below,
        // otherwise that call returns null.
        setSupportActionBar(toolbar);

        // Setting up the drawable for the Toolbar's back button and setting the title text color
        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode)
        {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else
        {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        getSupportActionBar().setTitle(getString(R.string.QuickNotes));

        rootLayout.addView(toolbar);

        // Setting status bar for current activity to match the background
        if (!darkMode)
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // The light status bar flag makes the status bar icons dark so they stay visible on
            // the light toolbar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR Only available for API 23+
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(this.getColor(R.color.ToolBarColor2));
        } else
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Locking the orientation of the device to portrait mode
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
// End of setting up the UI

        // Setting up contentLayout, to house the EditText fields
        notePadding = (int) (5 * scale);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(contentLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setPadding(0, notePadding * 2, 0, notePadding * 4);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The default strings must follow the same " ,note,...,note, " layout, with at least 11
        // comma-separated parts.
        String positiveNoteString = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes)); // Concatenated string of positive quick notes
        String negativeNoteString = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes)); // Concatenated string of negative quick notes

        String[] positiveNoteArray = positiveNoteString.split(","); // Separates positiveNoteString into its components
        String[] negativeNoteArray = negativeNoteString.split(","); // Separates negativeNoteString into its components

        // Populating the positive and negative quick notes arrays with user's saved quick notes
        for (int i = 0; i < 10; i++)
        {
            // Element 0 is the blank before the first comma, so notes start at index 1.
            positiveNotes[i] = positiveNoteArray[i + 1]; // Paired [0] element is "empty"
            negativeNotes[i] = negativeNoteArray[i + 1]; // Paired [0] element is "empty"
        }

        int indicatorHeight = (int) (scale * 4);
        positiveIndicator = new TextView(this);
        negativeIndicator = new TextView(this);

        positiveIndicator.setHeight(indicatorHeight);
        negativeIndicator.setHeight(indicatorHeight);

        // Setting up the top section, which switches between positive and negative quick notes
        LinearLayout positiveLayout = new LinearLayout(this);
        positiveLayout.setOrientation(LinearLayout.VERTICAL);
        positiveLayout.setGravity(Gravity.CENTER);
        positiveLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current fields are saved under the old mode before mode changes. Saving
                // after the switch would write them under the wrong key.
                saveNotes();
                if (darkMode)
                {
                    positiveHeader.setTextColor(getColor(R.color.ToolBarColorDark));
                    positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    positiveHeader.setTextColor(getColor(R.color.ToolBarColor));
                    positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                }
                negativeHeader.setTextColor(Color.rgb(180, 180, 180)); // Setting unused toggle header color to light gray
                negativeIndicator.setBackgroundColor(0x00000000); // Setting unused indicator color to transparent
                // mode must be updated before loadNotes, which picks the array based on it.
                mode = "positive";
                loadNotes(); // Displaying positive notes
            }
        });

        positiveHeader = new TextView(this);
        positiveHeader.setText(getString(R.string.PositiveNoteHeader));
        positiveHeader.setTextSize(20);
        positiveHeader.setPadding(padding * 3, padding, padding * 3, 0);

        positiveLayout.addView(positiveHeader);
        positiveLayout.addView(positiveIndicator);

        LinearLayout negativeLayout = new LinearLayout(this);
        negativeLayout.setOrientation(LinearLayout.VERTICAL);
        negativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveNotes();
                if (darkMode)
                {
                    negativeIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
                    negativeHeader.setTextColor(getColor(R.color.ToolBarColorDark));
                } else
                {
                    negativeIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
                    negativeHeader.setTextColor(getColor(R.color.ToolBarColor));
                }
                positiveHeader.setTextColor(Color.rgb(180, 180, 180)); // Setting unused toggle header to light gray
                positiveIndicator.setBackgroundColor(0x00000000); // Setting unused indicator color to transparent
                mode = "negative";
                loadNotes(); // Displaying negative notes
            }
        });

        negativeHeader = new TextView(this);
        negativeHeader.setText(getString(R.string.NegativeNoteHeader));
        negativeHeader.setTextSize(20);
        negativeHeader.setPadding(padding * 3, padding, padding * 3, 0);

        negativeLayout.addView(negativeHeader);
        negativeLayout.addView(negativeIndicator);

        LinearLayout topSection = new LinearLayout(this);
        topSection.setOrientation(LinearLayout.HORIZONTAL);
        topSection.setGravity(Gravity.CENTER);
        topSection.addView(positiveLayout);
        topSection.addView(negativeLayout);

        rootLayout.addView(topSection); // Adding the top section to the root LinearLayout

        // These are the starting highlight colours, matching the initial positive mode.
        negativeHeader.setTextColor(Color.rgb(180, 180, 180));
        negativeIndicator.setBackgroundColor(0x00000000);

        if (darkMode)
        {
            positiveHeader.setTextColor(getColor(R.color.ToolBarColorDark));
            positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColorDark));
        } else
        {
            positiveHeader.setTextColor(getColor(R.color.ToolBarColor));
            positiveIndicator.setBackgroundColor(getColor(R.color.ToolBarColor));
        }

        for (int i = 0; i < 10; i++) // Creating all of the EditText quick note fields
        {
            noteFields[i] = new EditText(this);
            noteFields[i].setTextSize(noteTextSize);
            // Single-line fields keep newlines out of the notes, in line with the one-line storage
            // format.
            noteFields[i].setSingleLine(true);
            contentLayout.addView(noteFields[i]);
        }

        LinearLayout scrollContentLayout = new LinearLayout(this);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The fields must exist before loadNotes writes into them, so this call comes after the
        // field loop.
        loadNotes();
        scrollContentLayout.addView(contentLayout);
        scrollView.addView(scrollContentLayout);
        rootLayout.addView(scrollView); // Adding the ScrollView to the root LinearLayout

        setContentView(rootLayout);
    }

    /**
     * Method that inflates Toolbar menu options.
     *
     * @param menu Menu file for inflation of Toolbar
     * @return True so that the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_custom_quicknotes, menu);
        return true;
    }

    /**
     * Overridden onOptionsItemSelected event handler. Toolbar menu item Listener.
     *
     * @param item Default parameter.
     * @return Result of the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.LoadDefaults:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Both dialog buttons are handled by listeners that receive this activity.
                builder.setMessage(getString(R.string.ResetCustomAttendanceTitle)).setCancelable(true).setPositiveButton(getString(R.string.ResetTitle), new DefaultNotesListener(this)).setNegativeButton(getString(R.string.Cancel), new EmptyQuickNotesListener(this));
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case android.R.id.home:
                // The Toolbar back arrow saves the notes the same way the system back button does.
                saveNotes();
                finish();
        }
        // The superclass result is returned even after a case has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.LoadDefaults);

        if (darkMode)
        {
            // The menu icon is tinted to match the title and back arrow colours for the current
            // theme.
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
        {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Overridden onRestoreInstanceState() event handler. When the activity is recreated, this method restores the type of
     * quick notes (positive or negative) and reloads the quick notes into the text fields by calling the loadNotes() method.
     *
     * @param savedInstanceState Saved instance state. Default parameter.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            // onCreate has already reset mode to "positive", so the saved mode replaces it here
            // before the fields are reloaded.
            mode = savedInstanceState.getString("mode");
            if (mode.equals("positive"))
            {
                positiveIndicator.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));
                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(0x00000000);

            } else
            {
                negativeHeader.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));
                positiveHeader.setTextColor(Color.rgb(180, 180, 180));
                positiveIndicator.setBackgroundColor(0x00000000);
            }

            // The fields are refilled from the arrays for the restored mode, replacing what
            // onCreate loaded for positive.
            loadNotes();
        }
    }

    /**
     * Overridden onSaveInstanceState() event handler. Saves the type of quick notes (positive or negative) shown
     * and stores the data inside each quick notes text field by calling the saveNotes() method.
     *
     * @param savedInstanceState Saved instance state. Default parameter.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The mode is read back in onRestoreInstanceState after recreation.
        savedInstanceState.putString("mode", mode);
        // The notes go into SharedPreferences rather than the Bundle. The recreated activity reads
        // them from prefs in onCreate.
        saveNotes();
    }
}
