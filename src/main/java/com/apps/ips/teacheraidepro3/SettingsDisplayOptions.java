/*
 * Builds a settings screen entirely in code for how student names, dates and list options are
 * shown, taking its starting values from the "UserDB" shared preferences and the launching
 * intent's extras. onCreate lays out the rows, fills a two-line name preview through
 * updateNameExamples and a sample date through updateCurrentDate, and onStart then syncs the dark
 * mode switch under the restoringState guard. Most switches and both popup menus commit their
 * preference at once and refresh the preview. The scroll view and reverse order switches are
 * written only by savePreferences, which runs when the user leaves by back or the up arrow.
 * Toggling dark mode saves the choice and restarts the activity with its own intent so the other
 * theme is applied.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.ui.listeners.CalendarDisplayHelper;

public class SettingsDisplayOptions extends AppCompatActivity {
	public TextView dateDisplayFormatView, currentDateView, secondaryDataView, previewLine1, previewLine2;
	public LinearLayout reverseOrderRow;
	public SwitchCompat scrollViewSwitch, reverseOrderSwitch, studentNumbersSwitch, firstNameFirstSwitch,
			showCommentsSwitch, darkModeSwitch;
	/**
	 * One editor is kept for the activity's whole life, and each write through it is followed by
	 * commit(), which stores the change synchronously.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	public Display display;
	/**
	 * textSize is picked from screenWidthDp. spacingUnit is 5 dp turned into pixels with scale,
	 * which the code uses as the pixels-per-dp factor.
	 */
	public int textSize, spacingUnit, screenWidth, screenWidthDp, currentYear;
	public float scale;
	/**
	 * In-memory copies of the name preferences. The row click handlers and switch listeners keep
	 * them in step with the switches, and updateNameExamples reads them.
	 */
	public boolean studentNumbers, firstNameFirst, reverseOrder, showComments;
	public String customTitle1, customTitle2, secondaryData, deviceType;
  	/**
  	 * restoringState is false only while onStart sets the dark mode switch from code, so the
  	 * switch listener ignores that change. At all other times it is true, so a user toggle
  	 * restarts the activity.
  	 */
  	public boolean darkMode = false, useScrollView, restoringState = false;
	public String dateDisplayFormat = "western";
	
	/**
	 * Writes the two name options from their fields, but the scroll view and reverse order options
	 * straight from their switches, because neither of those switches has a listener that stores
	 * it. The first two keys were already committed by their switch listeners, so writing them
	 * here repeats the same values.
	 */
	public void savePreferences() {
		preferencesEditor.putBoolean("firstNameFirst", firstNameFirst);
		preferencesEditor.putBoolean("studentNumbers", studentNumbers);
		preferencesEditor.putBoolean("useScrollView", scrollViewSwitch.isChecked());
		preferencesEditor.putBoolean("reverseOrder", reverseOrderSwitch.isChecked());
		preferencesEditor.commit();
	}

	/**
	 * Joins the helper's day-of-week name, month name and day of month as "<day>, <month> <day of
	 * month>". It runs once in onCreate and again after the date popup commits a new format, so
	 * the sample date follows the change.
	 */
	public void updateCurrentDate() {
		CalendarDisplayHelper xCalendarFormatter = new CalendarDisplayHelper();
		long todaysDate = System.currentTimeMillis();
		currentDateView.setText(xCalendarFormatter.getDayOfWeekName(this, todaysDate)+ ", "+
				xCalendarFormatter.getMonthName(this, todaysDate) + " "+ xCalendarFormatter
				.getDayOfMonth(this, todaysDate));
	}

	public void updateNameExamples() {
		String order = "";
		// The prefix stays empty unless numbering is on, so every branch can seed its
		// StringBuilder with it.
		if (studentNumbers) {
			order = "1. ";
		}
		if (firstNameFirst == true) {
			if (secondaryData.equals("id")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.FirstNameExample))
						.append(" ")
						.append(getString(R.string.LastNameExample))
						.toString());
				previewLine2.setText("37543346");
			} else if (secondaryData.equals("name")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.FirstNameExample))
						.toString());
				previewLine2.setText(getString(R.string.LastNameExample));
			} else if (secondaryData.equals("custom1")) {
				previewLine1.setText(new StringBuilder(order).
						append(getString(R.string.FirstNameExample))
						.append(" ")
						.append(getString(R.string.LastNameExample))
						.toString());
				// The custom cases show the custom title text itself as the second line, as split
				// from the stored custom titles in onCreate.
				previewLine2.setText(customTitle1);
			} else if (secondaryData.equals("custom2")) {
				previewLine1.setText(new StringBuilder(order).
						append(getString(R.string.FirstNameExample))
						.append(" ")
						.append(getString(R.string.LastNameExample)).toString());
				previewLine2.setText(customTitle2);
			}
		} else {
			// In last-name-first order a comma separates the names only in the id case. The custom
			// cases join them with a plain space.
			if (secondaryData.equals("id")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.LastNameExample))
						.append(", ")
						.append(getString(R.string.FirstNameExample))
						.toString());
				previewLine2.setText("37543346");
			} else if (secondaryData.equals("name")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.LastNameExample))
						.toString());
				previewLine2.setText(getString(R.string.FirstNameExample));
			} else if (secondaryData.equals("custom1")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.LastNameExample))
						.append(" ")
						.append(getString(R.string.FirstNameExample))
						.toString());
				previewLine2.setText(customTitle1);
			} else if (secondaryData.equals("custom2")) {
				previewLine1.setText(new StringBuilder(order)
						.append(getString(R.string.LastNameExample))
						.append(" ")
						.append(getString(R.string.FirstNameExample))
						.toString());
				previewLine2.setText(customTitle2);
			}
		}
	}

	/**
	 * Back saves the switch-only settings before closing, and finish() takes the place of the
	 * default back handling.
	 */
	@Override
	public void onBackPressed(){
		savePreferences();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int  windowMode, appTheme;
		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectable item background, whose resourceId is later given to the
		// clickable rows so they show press feedback.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
		outValue, true);
		preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// The launching intent must carry extras: getExtras() is used directly, and deviceType is
		// compared with equals further down.
		Bundle extras = getIntent().getExtras();
		scale = extras.getFloat("scale");
		deviceType = extras.getString("deviceType");
		extras.getString("market");
		currentYear = extras.getInt("currentYear");

		darkMode = preferences.getBoolean("darkMode", false);

		// The theme is set before any view is created, so the toolbar and rows built below are
		// created under it.
		if (darkMode ) {appTheme = R.style.AppThemeDark;}
		else {appTheme = R.style.AppTheme;}
        setTheme(appTheme);
		
		// Phones are locked to portrait
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		preferences.getInt("visibleClasses", 10);
		firstNameFirst = preferences.getBoolean("firstNameFirst", true);
		studentNumbers = preferences.getBoolean("studentNumbers", false);
		dateDisplayFormat = preferences.getString("dateDisplayFormat", "western");
		secondaryData = preferences.getString("secondaryData", "id");
        showComments = preferences.getBoolean("showComments", true);
		// The custom titles are read from a key suffixed with currentYear, with a string resource
		// as the default.
		String customTitlesString = preferences.getString("customTitles"+ currentYear,
				getString(R.string.CustomStudent));
		// Indexes 1 and 2 are read, so the stored string needs at least three comma-separated
		// fields; with fewer, the array access throws ArrayIndexOutOfBoundsException.
		String[] extraToolsNames = customTitlesString.split(",");
		customTitle1 = extraToolsNames[1];
		customTitle2 = extraToolsNames[2];
		
		// Example: scale 2.625 gives (int) 13.125 = 13 px.
		spacingUnit = (int) (5 * scale);
		Point pointSize = new Point();
		display = getWindowManager().getDefaultDisplay();
		display.getSize(pointSize);
		screenWidth = pointSize.x;
		// Pixels to dp: 1080 px / 2.625 = 411 dp, which lands in the narrowest window class below.
		screenWidthDp = (int) ((float) screenWidth / scale);
		
		// Only widths over 800 dp get size 16; every narrower width gets 14.
		if (screenWidthDp > 800) {
			textSize = 16;
		} else if (screenWidthDp > 450) {
			textSize = 14;
		} else {
			textSize = 14;
		}

		useScrollView = preferences.getBoolean("useScrollView", true);
		reverseOrder = preferences.getBoolean("reverseOrder", false);

		// Page structure: the root vertical layout holds the toolbar and then this scroll view,
		// which wraps a padded column that later receives labelRow.
		ScrollView scWelcomePageScrollView = new ScrollView(this);
		scWelcomePageScrollView.setScrollbarFadingEnabled(false);
		LinearLayout llWelcomePageLayout = new LinearLayout(this);
		llWelcomePageLayout.setOrientation(LinearLayout.VERTICAL);
		llWelcomePageLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        if (darkMode) {llWelcomePageLayout.setBackgroundColor(Color.BLACK);}
        else llWelcomePageLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

		Toolbar myToolbar = new Toolbar(this);
		// setSupportActionBar has to run before the getSupportActionBar calls below, which act on
		// the bar built from this toolbar.
		getDelegate().setSupportActionBar(myToolbar);
		Drawable upArrow;
		upArrow = getDrawable(R.drawable.vector_arrow_back);
		if (darkMode) {
			myToolbar.setBackgroundColor(Color.BLACK);
			myToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the back arrow drawable to the same colour as the title text.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		} else {
			myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
			myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setTitle(getString(R.string.UIDisplayOptions));
		llWelcomePageLayout.addView(myToolbar);
		LinearLayout llWelcomeTextLayout = new LinearLayout(this);
		llWelcomeTextLayout.setOrientation(LinearLayout.VERTICAL);
		llWelcomeTextLayout.setGravity(Gravity.TOP | Gravity.CENTER);
		llWelcomeTextLayout.setPadding(spacingUnit * 2, 0,
				spacingUnit * 2, 0);
		llWelcomePageLayout.addView(scWelcomePageScrollView);

        // The light theme asks for dark status bar icons to suit the light bar colour. The dark
        // branch writes the flags back unchanged and only sets a black bar.
        if (!darkMode){
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }
		
        TextView selectNameFormat;
		int width= 0;
		
		LinearLayout commentsRow, labelRow;
		
		// Window class from width in dp: 0 above 800, 1 above 450, 2 otherwise. It decides both
		// the column width and the label width.
		if (screenWidthDp > 800) {
			windowMode = 0;
		} else if (screenWidthDp > 450) {
			windowMode = 1;
		} else {
			windowMode = 2;
		}
		
		// Example: 1080 px at scale 2.625 is class 2, so width = 1080 - 4*13 = 1028 px. A 2560 px
		// screen at scale 2 is 1280 dp, class 0, so width = 1280 px.
		if (windowMode == 0) {width= (int) ((float) screenWidth * .50);}
		if (windowMode == 1) {width= (int) ((float) screenWidth * .80);}
		if (windowMode == 2) {width= (int) ((float) screenWidth - (spacingUnit * 4));}
		
		int buttonWidthT1 = (int) ((float) screenWidth * .30);
		int buttonWidthT2 = (int) ((float) screenWidth * .50);
		int buttonWidthPhone = (int) ((float) screenWidth * .55);
		// Label width depends on the window size class
		int labelWidth = buttonWidthPhone;
		// Example for class 2 on a 1080 px screen: labelWidth stays (int)(1080*.55) = 594 px.
		if (windowMode == 0) {labelWidth = buttonWidthT1;}
		if (windowMode == 1) {labelWidth = buttonWidthT2;}
		int padWidth = (int) (5 * scale);

		// padWidth equals spacingUnit. quadValue, three times it, indents each option row on the
		// left and pads the name format heading below.
		int quadValue = padWidth * 3;

		 // Set dark mode
        LinearLayout toggleDarkModeLayout = new LinearLayout(this);
        toggleDarkModeLayout.setOrientation(LinearLayout.HORIZONTAL);
        toggleDarkModeLayout.setPadding(spacingUnit, spacingUnit,
                spacingUnit, spacingUnit * 3);
        TextView toggleDarkModeLabel = new TextView(this);
        toggleDarkModeLabel.setWidth(labelWidth);
        toggleDarkModeLabel.setText(getString(R.string.DarkMode));
        toggleDarkModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                textSize+2);

        toggleDarkModeLabel.setPadding(spacingUnit * 3, spacingUnit,
                spacingUnit, spacingUnit);

        if (darkMode){toggleDarkModeLabel.setTextColor(Color.WHITE);
        } else {toggleDarkModeLabel.setTextColor(Color.rgb(30, 30, 30));}

        darkModeSwitch = new SwitchCompat(this);
        darkModeSwitch.setOnCheckedChangeListener(new
                                                     SwitchCompat.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Only user changes act. When one does, the new value is committed and the
                        // same intent is relaunched, so onCreate reads the new darkMode and picks
                        // the other theme. The extras travel with that intent, so scale and
                        // deviceType are still present.
                        if (restoringState) {
                            darkMode = isChecked;
                            preferencesEditor.putBoolean("darkMode", isChecked);
                            preferencesEditor.commit();
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                });
        toggleDarkModeLayout.addView(toggleDarkModeLabel);
        toggleDarkModeLayout.addView(darkModeSwitch);

		LinearLayout firstNameFirstLayout,
                secondaryDataLayout,
				studentNumbersLayout;

		// labelRow is the single column, width pixels wide, that receives every option row in the
		// order added near the end of onCreate.
		labelRow = new LinearLayout(this);
		labelRow.setOrientation(LinearLayout.VERTICAL);
		labelRow.setLayoutParams(new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		selectNameFormat = new TextView(this);
		selectNameFormat.setText(getString(R.string.SelectNameCapitalization));
		selectNameFormat.setTextSize(textSize);
		selectNameFormat.setTypeface(null, Typeface.BOLD);
		selectNameFormat.setPadding(padWidth, padWidth, padWidth, quadValue);

		if (darkMode){selectNameFormat.setTextColor(Color.rgb(230, 230, 230));
		} else {selectNameFormat.setTextColor(Color.rgb(54, 54, 54));}

		// 200 dp rounded to pixels: 200*2.625 + 0.5 = 525.5, truncated to 525.
		int exampleWidth = (int) (200 * scale + 0.5f);
		
		previewLine1 = new TextView(this);
		if (darkMode){previewLine1.setTextColor(Color.rgb(230, 230, 230));
		} else {previewLine1.setTextColor(Color.rgb(30, 30, 30));}
		previewLine1.setGravity(Gravity.CENTER);
		previewLine1.setWidth(exampleWidth);

		previewLine1.setTextSize(textSize+2);
		
		previewLine2 = new TextView(this);
		if (darkMode){previewLine2.setTextColor(Color.rgb(230, 230, 230));
		} else {previewLine2.setTextColor(Color.rgb(30, 30, 30));}
		previewLine2.setGravity(Gravity.CENTER);
		previewLine2.setWidth(exampleWidth);
		previewLine2.setPadding(spacingUnit * 2, 0, 0, 0);
		previewLine2.setTextSize(textSize);
		// Needs both preview views to exist and secondaryData and the custom titles to be loaded,
		// since it writes into previewLine1 and previewLine2.
		updateNameExamples();

		// Student numbers row
		studentNumbersLayout = new LinearLayout(this);
		studentNumbersLayout.setOrientation(LinearLayout.HORIZONTAL);
		studentNumbersLayout .setGravity(Gravity.CENTER_VERTICAL);
		studentNumbersLayout .setPadding(quadValue, padWidth, padWidth, 
				padWidth);
		studentNumbersLayout.setClickable(true);
		studentNumbersLayout.setBackgroundResource(outValue.resourceId);
		// A tap anywhere on the row flips the field and pushes it into the switch. The switch
		// listener then commits it and refreshes the preview.
		studentNumbersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (studentNumbers) {
					studentNumbers = false;
				} else {
					studentNumbers = true;
				}
				studentNumbersSwitch.setChecked(studentNumbers);
			}
		});

        TextView studentNumbersLabel = new TextView(this);
        studentNumbersLabel.setTextSize(textSize);
        studentNumbersLabel.setWidth(labelWidth);
        studentNumbersLabel.setText(getString(R.string.LabelStudentNumbers));
        if (darkMode){studentNumbersLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {studentNumbersLabel.setTextColor(Color.rgb(30, 30, 30));}

        studentNumbersLabel.setTextSize(textSize+2);

        studentNumbersSwitch = new SwitchCompat(this);
		// The starting state is set before the listener is attached, so building the screen
		// neither commits nor redraws anything.
		studentNumbersSwitch.setChecked(studentNumbers);
        studentNumbersSwitch.setTextSize(textSize+4);

		studentNumbersSwitch.setOnCheckedChangeListener(new
				SwitchCompat.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							studentNumbers = true;
						} else {
							studentNumbers = false;
						}

						// Committed at once, so the choice is kept even when the screen is left
						// without going through savePreferences.
						preferencesEditor.putBoolean("studentNumbers", studentNumbers);
						preferencesEditor.commit();
						updateNameExamples();
					}
				});
		studentNumbersLayout.addView(studentNumbersLabel);
		studentNumbersLayout.addView(studentNumbersSwitch);
		
		// First name first row
		firstNameFirstLayout = new LinearLayout(this);
		firstNameFirstLayout.setOrientation(LinearLayout.HORIZONTAL );
		firstNameFirstLayout.setGravity(Gravity.CENTER_VERTICAL);
		firstNameFirstLayout.setPadding(quadValue, padWidth, padWidth, padWidth);
		firstNameFirstLayout.setClickable(true);
		firstNameFirstLayout.setBackgroundResource(outValue.resourceId);

		// Works like the student numbers row: flipping the field and setting the switch leads its
		// listener to commit and redraw.
		firstNameFirstLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (firstNameFirst) {
					firstNameFirst = false;
				} else {
					firstNameFirst = true;
				}
				firstNameFirstSwitch.setChecked(firstNameFirst);
			}
		});

        TextView firstNameFirstLabel = new TextView(this);
        firstNameFirstLabel.setTextSize(textSize);
        firstNameFirstLabel.setWidth(labelWidth);
		firstNameFirstLabel.setText(getString(R.string.LabelFirstNameFirst));
        if (darkMode){firstNameFirstLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {
            firstNameFirstLabel.setTextColor(Color.rgb(30, 30, 30));}

        firstNameFirstLabel.setTextSize(textSize+2);

		firstNameFirstSwitch = new SwitchCompat(this);
		// Set before the listener is attached, so it only reflects the stored value.
		firstNameFirstSwitch.setChecked(firstNameFirst);
		firstNameFirstSwitch.setTextSize(textSize+4);

		firstNameFirstSwitch.setOnCheckedChangeListener(new
				SwitchCompat.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							firstNameFirst = true;
						} else {
							firstNameFirst = false;
						}

						// Committed and previewed immediately; savePreferences later writes the
						// same value again.
						preferencesEditor.putBoolean("firstNameFirst", firstNameFirst);
						preferencesEditor.commit();
						updateNameExamples();
					}
				});
		firstNameFirstLayout.addView(firstNameFirstLabel);
		firstNameFirstLayout.addView(firstNameFirstSwitch);

		// Secondary data row
		secondaryDataLayout = new LinearLayout(this);
		secondaryDataLayout.setOrientation(LinearLayout.HORIZONTAL);
		secondaryDataLayout.setGravity(Gravity.CENTER_VERTICAL);
		secondaryDataLayout.setPadding(quadValue, padWidth, padWidth, padWidth);
		TextView secondaryDataLabel = new TextView(this);
        secondaryDataLabel.setTextSize(textSize);
        secondaryDataLabel.setWidth(labelWidth);
		secondaryDataLabel.setText(getString(R.string.SecondaryData));
        if (darkMode){secondaryDataLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {secondaryDataLabel.setTextColor(Color.rgb(30, 30, 30));}

        secondaryDataLabel.setTextSize(textSize+2);

		secondaryDataView = new TextView(this);
		secondaryDataView.setTextSize(textSize);
		secondaryDataView.setWidth(labelWidth);

        secondaryDataView.setPadding(spacingUnit, spacingUnit, spacingUnit,
                spacingUnit);

        if (darkMode){secondaryDataView.setTextColor(getColor
                (R.color.ToolBarColorDark));
        } else {secondaryDataView.setTextColor(getColor
                (R.color.ToolBarColor));}

        secondaryDataView.setTextSize(textSize+2);

		secondaryDataView.setBackgroundResource(outValue.resourceId);
		// The value text is itself the tap target, and the popup is anchored on it.
		secondaryDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectSecondaryData(secondaryDataView);
			}
		});

		secondaryDataLayout.addView(secondaryDataLabel);
		secondaryDataLayout.addView(secondaryDataView);

		// The starting label uses the same key-to-text mapping as the popup. An unknown key leaves
		// the view with no text.
		if (secondaryData.equals("id")) {
			secondaryDataView.setText(getString(R.string.StudentID));
		} else if (secondaryData.equals("name")) {
			secondaryDataView.setText(getString(R.string.Name));
		} else if (secondaryData.equals("custom1")) {
			secondaryDataView.setText(customTitle1);
		} else if (secondaryData.equals("custom2")) {
			secondaryDataView.setText(customTitle2);
		}

        commentsRow = new LinearLayout(this);
        commentsRow.setOrientation(LinearLayout.HORIZONTAL);
        commentsRow.setGravity(Gravity.CENTER_VERTICAL);
        commentsRow.setPadding(quadValue, padWidth, padWidth, padWidth);
        commentsRow.setClickable(true);
        commentsRow.setBackgroundResource(outValue.resourceId);
        // A tap on the row flips showComments and sets the switch, whose listener commits the
        // value.
        commentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showComments) {
                    showComments = false;
                } else {
                    showComments = true;
                }
                showCommentsSwitch.setChecked(showComments);
            }
        });
        TextView scrollViewLabel = new TextView(this);
        scrollViewLabel.setTextSize(textSize);
        scrollViewLabel.setWidth(labelWidth);
        scrollViewLabel.setText(getString(R.string.ShowAttendanceComments));
        if (darkMode){scrollViewLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {
            scrollViewLabel.setTextColor(Color.rgb(30, 30, 30));}

        scrollViewLabel.setTextSize(textSize+2);

        showCommentsSwitch = new SwitchCompat(this);
        showCommentsSwitch.setChecked(showComments);
        showCommentsSwitch.setTextSize(textSize+4);
        showCommentsSwitch.setOnCheckedChangeListener(new
                SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            showComments = true;} else {
                            showComments = false;
                        }
                        // showComments is stored only here. savePreferences does not write it, and
                        // the name preview does not depend on it.
                        preferencesEditor.putBoolean("showComments", showComments);
                        preferencesEditor.commit();
                    }
                });
        commentsRow.addView(scrollViewLabel);
        commentsRow.addView(showCommentsSwitch);

		// Date display format row
		LinearLayout dateFormatLayout = new LinearLayout(this);
		dateFormatLayout.setOrientation(LinearLayout.HORIZONTAL);
		dateFormatLayout.setGravity(Gravity.CENTER_VERTICAL);
		dateFormatLayout.setPadding(quadValue, padWidth, padWidth, padWidth);
		TextView dateDisplayFormatLabel = new TextView(this);
        dateDisplayFormatLabel.setTextSize(textSize);
        dateDisplayFormatLabel.setWidth(labelWidth);
		dateDisplayFormatLabel.setText(getString(R.string.DateDisplayFormat));
        if (darkMode){dateDisplayFormatLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {dateDisplayFormatLabel.setTextColor(Color.rgb(30, 30, 30));}

        dateDisplayFormatLabel.setTextSize(textSize+2);

		dateDisplayFormatView = new TextView(this);
		dateDisplayFormatView.setTextSize(textSize);
		dateDisplayFormatView.setWidth(labelWidth);
        if (darkMode){dateDisplayFormatView.setTextColor
                (getColor(R.color.ToolBarColorDark));
        } else {dateDisplayFormatView.setTextColor
                    (getColor(R.color.ToolBarColor));}

        dateDisplayFormatView.setTextSize(textSize+2);
		dateDisplayFormatView.setPadding(spacingUnit, spacingUnit, spacingUnit,
				spacingUnit);

		// Any stored value other than western, persian or islamic is labelled as the Hebrew
		// calendar.
		if (dateDisplayFormat.equals("western")) {
			dateDisplayFormatView.setText(getString(R.string.WesternCalendar));
		} else if (dateDisplayFormat.equals("persian")) {
			dateDisplayFormatView.setText(getString(R.string.PersianCalendar));
		} else if (dateDisplayFormat.equals("islamic")) {
			dateDisplayFormatView.setText(getString(R.string.IslamicCalendar));
		} else {
			dateDisplayFormatView.setText(getString(R.string.HebrewCalendar));
		}

		currentDateView = new TextView(this);
		currentDateView.setTextSize(textSize);
		currentDateView.setWidth(labelWidth);
		currentDateView.setPadding(spacingUnit, 0, spacingUnit * 2, 0);

        if (darkMode){currentDateView.setTextColor(Color.rgb(200, 200, 200));
        } else {currentDateView.setTextColor(Color.rgb(60, 60, 60));}

		// The format name and the sample date beneath it form one tap target, which opens the
		// format popup anchored on the name.
		LinearLayout linear_1_1 = new LinearLayout(this);
		linear_1_1.setOrientation(LinearLayout.VERTICAL);
		linear_1_1.setBackgroundResource(outValue.resourceId);
		linear_1_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectDateDisplayFormat(dateDisplayFormatView);
			}
		});

		linear_1_1.addView(dateDisplayFormatView);
		linear_1_1.addView(currentDateView);

		dateFormatLayout.addView(dateDisplayFormatLabel);
		dateFormatLayout.addView(linear_1_1);
		// Called only after currentDateView exists, because it writes into that view.
		updateCurrentDate();

		//Set to scrollview
		LinearLayout scrollViewLayout = new LinearLayout(this);
		scrollViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollViewLayout.setGravity(Gravity.CENTER_VERTICAL);
		scrollViewLayout.setPadding(quadValue, padWidth * 2, padWidth,
				padWidth * 2);
		TextView scrollViewSwitchLabel = new TextView(this);
        scrollViewSwitchLabel.setTextSize(textSize);
        scrollViewSwitchLabel.setWidth(labelWidth);
		scrollViewSwitchLabel.setText(getString(R.string.ScrollViewText));
        if (darkMode){scrollViewSwitchLabel.setTextColor(Color.rgb(220, 220,
                220));
        } else {scrollViewSwitchLabel.setTextColor(Color.rgb(30, 30, 30));}

        scrollViewSwitchLabel.setTextSize(textSize+2);

		scrollViewSwitch = new SwitchCompat(this);
		scrollViewSwitch.setChecked(useScrollView);
		// A click listener is used rather than a change listener, so visibility follows user taps
		// only. The choice itself reaches the preferences only through savePreferences.
		// reverseOrderRow is assigned further down, which works because this listener only runs
		// after onCreate has finished.
		scrollViewSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (scrollViewSwitch.isChecked()) {
                    commentsRow.setVisibility(View.VISIBLE);
					reverseOrderRow.setVisibility(View.VISIBLE);
				} else {
                    commentsRow.setVisibility(View.GONE);
					reverseOrderRow.setVisibility(View.GONE);
				}
			}
		});

		scrollViewLayout.addView(scrollViewSwitchLabel);
		scrollViewLayout.addView(scrollViewSwitch);

		//Reverse Order
		reverseOrderRow = new LinearLayout(this);
		reverseOrderRow.setOrientation(LinearLayout.HORIZONTAL);
		reverseOrderRow.setGravity(Gravity.CENTER_VERTICAL);
		reverseOrderRow.setPadding(quadValue, padWidth, padWidth, padWidth);
		TextView reverseOrderLabel = new TextView(this);
        reverseOrderLabel.setTextSize(textSize);
        reverseOrderLabel.setWidth(labelWidth);
		reverseOrderLabel.setText(getString(R.string.ReverseOrderText));
        if (darkMode){reverseOrderLabel.setTextColor(Color.rgb(220, 220, 220));
        } else {reverseOrderLabel.setTextColor(Color.rgb(30, 30, 30));}

        reverseOrderLabel.setTextSize(textSize+2);

		reverseOrderSwitch = new SwitchCompat(this);
		// This switch has no listener; its state is stored only by savePreferences.
		reverseOrderSwitch.setChecked(reverseOrder);

		reverseOrderRow.addView(reverseOrderLabel);
		reverseOrderRow.addView(reverseOrderSwitch);

		// The on-screen order of the options follows these addView calls.
		labelRow.addView(toggleDarkModeLayout);
		labelRow.addView(selectNameFormat);
		labelRow.addView(previewLine1);
		labelRow.addView(previewLine2);
		labelRow.addView(studentNumbersLayout);
		labelRow.addView(firstNameFirstLayout);
		labelRow.addView(secondaryDataLayout);
		labelRow.addView(dateFormatLayout);
		labelRow.addView(scrollViewLayout);
		labelRow.addView(commentsRow);
		labelRow.addView(reverseOrderRow);
		
		llWelcomeTextLayout.addView(labelRow);
		scWelcomePageScrollView.addView(llWelcomeTextLayout);
		
		// Applies the same visibility rule as the scroll view switch's click listener, this time
		// for the starting state.
		if (scrollViewSwitch.isChecked()) {
            commentsRow.setVisibility(View.VISIBLE);
			reverseOrderRow.setVisibility(View.VISIBLE);
		} else {
            commentsRow.setVisibility(View.GONE);
			reverseOrderRow.setVisibility(View.GONE);
		}
		
		// The whole view tree is attached once, after every row is built.
		setContentView(llWelcomePageLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_blank is inflated, and returning true lets the options menu be shown.
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {            
		// The toolbar's up arrow saves and closes just as back does, and super is still called
		// afterwards.
		if (item.getItemId() == android.R.id.home) {
			savePreferences();
			finish();
		}   
		return super.onOptionsItemSelected(item);    
	}

	@Override
	public void onStart(){
		// Runs after onCreate and again each time the activity becomes visible. The switch is set
		// with restoringState false: if darkMode is true the switch goes from unchecked to checked
		// and its listener fires, but it skips the save and restart.
		super.onStart();
		restoringState= false;
		darkModeSwitch.setChecked(darkMode);
		restoringState= true;
	}

	/**
	 * Shows the calendar formats in a popup anchored on view. Item ids equal the array indexes and
	 * map to western, hebrew, persian and islamic. On API 26 and up all four are offered; below
	 * that only three are added, so id 3 cannot be picked there.
	 */
	public void selectDateDisplayFormat(View view) {
		// Create the PopupMenu
		PopupMenu popup = new PopupMenu(this, view);
		String[] stringArray;
		if (Build.VERSION.SDK_INT >= 26) {
			stringArray = new String[]{getString(R.string.WesternCalendar),
					getString(R.string.HebrewCalendar),
					getString(R.string.PersianCalendar),
					getString(R.string.IslamicCalendar)};
			for (int i = 0;i < 4; i++) {
				popup.getMenu().add(0, i, 0, stringArray[i]);
			}
		} else {
			stringArray = new String[]{getString(R.string.WesternCalendar),
					getString(R.string.HebrewCalendar),
					getString(R.string.PersianCalendar)};
			for (int i = 0;i < 3; i++) {
				popup.getMenu().add(0, i, 0, stringArray[i]);
			}
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 0) {
					dateDisplayFormat = "western";
					dateDisplayFormatView.setText(getString(R.string.WesternCalendar));
				}
				if (item.getItemId() == 1) {
					dateDisplayFormat = "hebrew";
					dateDisplayFormatView.setText(getString(R.string.HebrewCalendar));
				}
				if (item.getItemId() == 2) {
					dateDisplayFormat = "persian";
					dateDisplayFormatView.setText(getString(R.string.PersianCalendar));
				}
				if (item.getItemId() == 3) {
					dateDisplayFormat = "islamic";
					dateDisplayFormatView.setText(getString(R.string.IslamicCalendar));
				}
				// Whichever item was picked, the key is committed and the sample date refreshed.
				preferencesEditor.putString("dateDisplayFormat", dateDisplayFormat);
				preferencesEditor.commit();
				updateCurrentDate();
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * Offers four choices whose ids 0 to 3 map to the keys id, name, custom1 and custom2. The menu
	 * shows the NameSplitOn2Lines text for id 1, while the row label then shows the Name text.
	 */
	public void selectSecondaryData(View view) {
		// Create the PopupMenu
		PopupMenu popup = new PopupMenu(this, view);
		String[] stringArray = new String[]{getString(R.string.StudentID),
				getString(R.string.NameSplitOn2Lines), customTitle1, customTitle2};
		for (int i = 0;i < 4; i++) {
			popup.getMenu().add(0, i, 0, stringArray[i]);
		}

		// Register a listener that will handle menu item clicks
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (item.getItemId() == 0) {
					secondaryData = "id";
					secondaryDataView.setText(getString(R.string.StudentID));
				}
				if (item.getItemId() == 1) {
					secondaryData = "name";
					secondaryDataView.setText(getString(R.string.Name));
				}
				if (item.getItemId() == 2) {
					secondaryData = "custom1";
					secondaryDataView.setText(customTitle1);
				}
				if (item.getItemId() == 3) {
					secondaryData = "custom2";
					secondaryDataView.setText(customTitle2);
				}
				// Each pick commits the new key at once and redraws the preview, so it changes
				// together with the label.
				preferencesEditor.putString("secondaryData", secondaryData);
				preferencesEditor.commit();
				updateNameExamples();
				return true;
			}
		});
		popup.show();
	}
	
}
