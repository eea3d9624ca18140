/*
 * Lets a teacher choose which terms of one class period to merge, weight them, and produce a
 * combined final grade for each student. That grade can be viewed as a PDF, exported as CSV, or
 * offered for saving into an empty term. onCreate builds the whole screen in code and reads term
 * and period names from SharedPreferences, and updateTermVisibility shows only terms whose stored
 * student list has at least one student. Each action first calls countSelectedTerms; the two
 * exports then call loadStudents and computeFinalGrades, which fills the shared grades matrix from
 * the checked terms and from the weights array that the switch listener keeps current. Picking
 * another period through showClassList recomputes classId and unchecks every term.
 */
package com.apps.ips.teacheraidepro3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.ui.listeners.CombineTermGradesHideKeyboardListener;
import app.ui.listeners.CombineTermGradesListener;
import app.ui.listeners.CombinedGradesPdfExporter;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.GradeEntryClickListener;
import app.util.TextBuilders;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CombineTermGrades extends AppCompatActivity
{
	/**
	 * maxStudents and maxPeriods size the fixed arrays below, so at most 200 active students and
	 * 20 periods fit. classId and the preference keys follow the pattern year*10000 + term*100 +
	 * period; for example, year 2, term 1, period 5 gives 20105.
	 */
	public int maxStudents = 200, maxPeriods = 20, currentYear, currentTerm, classId, currentPeriod, studentCount;
	/**
	 * These parallel arrays are filled by loadStudents: index j in each refers to the same
	 * student, and only the first studentCount entries are current.
	 */
	public String[] firstNames = new String[maxStudents];
	public String[] lastNames = new String[maxStudents];
	public String[] studentIds = new String[maxStudents];
	public String[] studentStatuses = new String[maxStudents];

	/**
	 * Holds one display name per period, filled at the end of onCreate with a "Period n" fallback;
	 * the popup item ids and currentPeriod index into it.
	 */
	public String[] periodNames = new String[maxPeriods];
	/**
	 * Holds six term names: a stored name with "*!" turned back into commas, or else "Term n".
	 */
	public String[] termNames = new String[6];

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public TextView csvButton, pdfButton, needTwoTermsLabel, periodButton, saveToTermButton;
	public int screenWidth, screenWidthDp, selectedTermCount, spacingUnit;
	public float density;
	/**
	 * Each term index i has its label, weight text and switch at the same position, all held in
	 * termRows[i] so a whole term can be hidden at once.
	 */
	public TextView[] weightLabels = new TextView[6];
	public TextView[] termLabels = new TextView[6];
	public SwitchCompat[] termCheckBoxes = new SwitchCompat[6];
	public LinearLayout[] termRows = new LinearLayout[6];
	public LinearLayout rootLayout;
	public String deviceType, decimalSeparator;
	public boolean firstNameFirst;
	public boolean purchased, isSubscribed;
	public int visibleTermCount, visibleClassCount;
	public boolean darkMode = false;

	/**
	 * weights[i] is the percent weight of term i while its switch is checked and -1 otherwise; the
	 * switch listener rewrites all six on every toggle.
	 */
	public int[] weights = new int[6];
	/**
	 * Columns 0 to 5 hold each student's average for that term and column 6 holds the weighted
	 * combination. A value of -1 in any cell means no grade and is printed as the no-grade text in
	 * both exports.
	 */
	public double[][] grades = new double[maxStudents][7];
	/**
	 * computeFinalGrades sets showScaleLetters from the class's grade scale, and it decides
	 * whether letter grades appear next to percentages in the PDF and CSV.
	 */
	public boolean showScaleLetters, dirty = false;
	public ImageView lockIcon;

	@SuppressLint("RestrictedApi")
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context must be a GlobalVar. The purchase and subscription flags are
		// copied here, and onStart rereads only purchased.
		GlobalVar globalClass = (GlobalVar) getApplicationContext();
		purchased = globalClass.purchased;
		isSubscribed = globalClass.subscribed;
		// Resolves the theme's selectable background once; its resourceId gives every clickable
		// TextView below the standard pressed feedback.
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		prefs = this.getSharedPreferences
				("UserDB", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		Intent startingIntent = getIntent();
		// The launching intent must carry these extras, because getExtras returns null without
		// them and every read below would then fail.
		Bundle startingBundle = startingIntent.getExtras();
		currentYear = startingBundle.getInt("currentYear");
		currentTerm = startingBundle.getInt("currentTerm");
		currentPeriod = startingBundle.getInt("currentPeriod");
		classId = startingBundle.getInt("classIdInt");
		density = startingBundle.getFloat("scale");
		deviceType = startingBundle.getString("deviceType");

		darkMode = startingBundle.getBoolean("darkMode");
		if (darkMode) { setTheme(R.style.AppThemeDark); }
		else { setTheme(R.style.AppTheme); }

		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
		// Falls back to the device locale's decimal separator when none is stored. formatPercent
		// only distinguishes "." from anything else.
		decimalSeparator = prefs.getString("dseparator",
				String.valueOf(dfs.getDecimalSeparator()));

		// spacingUnit is 5dp converted to pixels, and all paddings on this screen are multiples of
		// it.
		spacingUnit = (int) (5*density);
		visibleClassCount = prefs.getInt("visibleClasses", 10);
		firstNameFirst = prefs.getBoolean("firstNameFirst", true);

		// Any deviceType other than ltablet or mtablet is locked to portrait.
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
		{ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);
		screenWidth = point.x;
		screenWidthDp = (int) (screenWidth / density);
		LinearLayout descFileLayout = new LinearLayout(this);
		descFileLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bodyLayout = new LinearLayout(this);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		if (darkMode) { rootLayout.setBackgroundColor(Color.BLACK); }
		else { rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2)); }
		Toolbar toolbar = new Toolbar(this);
		// The code-built toolbar is installed as the support action bar, so the title and up-arrow
		// settings below apply to it.
		getDelegate().setSupportActionBar(toolbar);
		Drawable upArrow =  getDrawable(R.drawable.vector_arrow_back);
		if (darkMode)
		{
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		rootLayout.addView(toolbar);

		if (!darkMode)
		{
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			flags |= 0x00002000;
			getWindow().getDecorView().setSystemUiVisibility(flags);
			// The status bar colour matches the toolbar colour of each theme.
			getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
		}
		else
		{
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().setStatusBarColor(Color.BLACK);
		}

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setPadding(3*spacingUnit, spacingUnit, 3*spacingUnit, spacingUnit);
		// On screens wider than 700dp, the main column is fixed at 600dp and the period button
		// takes a quarter of the screen width instead of half. For example, 1200px at density 1.5
		// is 800dp, so the wide layout applies.
		int mainLayoutWidth = (int) (600*density);
		int termColumnWidth = screenWidth/2;
		if (screenWidthDp > 700)
		{
			termColumnWidth = screenWidth/4;
			TextBuilders.setLayoutSize(mainLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT, mainLayout);
		}

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The red or tinted lock is added to the title only for users who have neither purchased
		// nor subscribed, and onStart hides it once a purchase is seen.
		lockIcon = new ImageView(this);
		lockIcon.setImageResource(R.drawable.vector_lock_closed);
		if (darkMode) { lockIcon.setColorFilter(getColor(R.color.UAColor), PorterDuff.Mode.MULTIPLY); }
		else { lockIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY); }
		periodButton = new TextView(this);
		periodButton.setTextSize(19);
		periodButton.setWidth(termColumnWidth);
		if (darkMode) { periodButton.setTextColor(getColor(R.color.ToolBarColorDark)); }
		else { periodButton.setTextColor(getColor(R.color.ToolBarColor)); }
		periodButton.setPadding(spacingUnit*2, spacingUnit*2, spacingUnit, spacingUnit);
		periodButton.setClickable(true);
		periodButton.setBackgroundResource(outValue.resourceId);
		periodButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View view)
			{
				// Switching to another period is limited to subscribers and buyers; everyone else
				// gets an alert instead of the popup.
				if (isSubscribed || purchased) { showClassList(periodButton); }
				else
				{
					showAlertDialog(getString(R.string.Alert),
							getString(R.string.CombineTermSubscriptionMessage));
				}
			}
		});

		if (!isSubscribed && !purchased) { titleLayout.addView(lockIcon); }
		titleLayout.addView(periodButton);

		TextView weightingLabel = new TextView(this);
		weightingLabel.setText(getString(R.string.Weighting));
		weightingLabel.setTextSize(18);
		if (darkMode) { weightingLabel.setTextColor(Color.rgb(230, 230, 230)); }
		else { weightingLabel.setTextColor(Color.rgb(30, 30, 30)); }
		weightingLabel.setGravity(Gravity.END);

		LinearLayout termsLayout = new LinearLayout(this);
		termsLayout.setOrientation(LinearLayout.VERTICAL);
		termsLayout.setPadding(spacingUnit*2, spacingUnit, spacingUnit*2, spacingUnit);
		termsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int weightLabelWidth = (int) (200*density);
		LinearLayout weightingLabelLayout = new LinearLayout(this);
		weightingLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(weightLabelWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));
		weightingLabelLayout.setGravity(Gravity.END);
		weightingLabelLayout.addView(weightingLabel);
		termsLayout.addView(weightingLabelLayout);
		int percentBoxWidth = (int) (50*density);
		int termLabelWidth = (int) (160*density);

		// Index 0 of the split list is a leading entry, so term i's stored name sits at i+1. An
		// empty entry becomes "Term i+1", and "*!" is how a comma inside a name is stored.
		String[] termNamesRaw = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("termNames"), currentYear, prefs, " ,,,,,,, ", ",");
		for (int i = 0; i<6; i++)
		{
			if (termNamesRaw[i + 1].equals(""))
			{
				termNames[i] = getString(R.string.Term) + " " + (i + 1);
			}
			else { termNames[i] = termNamesRaw[i + 1].replace("*!", ","); }
		}

		for (int i = 0; i<6; i++)
		{
			// Builds the six term rows in index order; that order is the order used for weights,
			// PDF columns and CSV columns.
			termRows[i] = new LinearLayout(this);
			termRows[i].setOrientation(LinearLayout.HORIZONTAL);
			termRows[i].setPadding(2*spacingUnit, 0, 2*spacingUnit, spacingUnit);
			TextBuilders.setLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, termRows[i]);
			termLabels[i] = new TextView(this);
			termLabels[i].setText(termNames[i]);
			termLabels[i].setTextSize(18);
			termLabels[i].setPadding(spacingUnit*2, spacingUnit, spacingUnit*2, 0);
			termLabels[i].setWidth(termLabelWidth);
			if (darkMode) { termLabels[i].setTextColor(Color.rgb(230, 230, 230)); }
			else { termLabels[i].setTextColor(Color.rgb(30, 30, 30)); }

			weightLabels[i] = new TextView(this);
			weightLabels[i].setWidth(percentBoxWidth);
			if (darkMode) { weightLabels[i].setTextColor(getColor(R.color.ToolBarColorDark)); }
			else { weightLabels[i].setTextColor(getColor(R.color.ToolBarColor)); }
			weightLabels[i].setText("");
			weightLabels[i].setTextSize(18);
			weightLabels[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			weightLabels[i].setClickable(true);
			weightLabels[i].setBackgroundResource(outValue.resourceId);
			// termPos captures the loop index as a final copy, because the anonymous listener
			// cannot use the changing loop variable i.
			final int termPos = i;
			weightLabels[i].setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
                    // The weight dialog opens only for a checked term. Save hands the term index
                    // and input field to GradeEntryClickListener, and Cancel hands the field to
                    // the listener that hides the keyboard.
                    if (termCheckBoxes[termPos].isChecked())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CombineTermGrades.this);
                        builder.setMessage(termNames[termPos]+" "+getString(R.string.Weighting));
                        LinearLayout lilay = new LinearLayout(CombineTermGrades.this);
                        lilay.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout lilay2 = new LinearLayout(CombineTermGrades.this);
                        lilay2.setOrientation(LinearLayout.HORIZONTAL);
                        lilay2.setGravity(Gravity.CENTER);
                        final EditText input = new EditText(CombineTermGrades.this);
                        input.setWidth((int) (80*density));
                        input.setHint("%");
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        lilay2.addView(input);
                        lilay.addView(lilay2);

                        // Forces the soft keyboard open so the percent can be typed straight away,
                        // because the dialog field takes focus only after show.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);

                        builder.setView(lilay);
                        builder.setPositiveButton(getString(R.string.Save), new GradeEntryClickListener(CombineTermGrades.this, termPos, input));
                        builder.setNegativeButton(getString(R.string.Cancel), new CombineTermGradesHideKeyboardListener(CombineTermGrades.this, input));
                        builder.show();
                        input.requestFocus();
                    }
				}
			});

			termCheckBoxes[i] = new SwitchCompat(this);
			termCheckBoxes[i].setPadding(6 * spacingUnit, spacingUnit,
					2 * spacingUnit, spacingUnit);
			// Any toggle recomputes all six weights from scratch as an equal split over the
			// checked terms that sums to 100. Any weight typed in earlier through the dialog is
			// replaced.
			termCheckBoxes[i].setOnCheckedChangeListener
					(new CompoundButton.OnCheckedChangeListener()
					{
						@Override public void onCheckedChanged
								(CompoundButton compoundButton, boolean b)
						{
							// Every weight is first reset to -1, so unchecked terms always end
							// with -1 whatever they held before.
							int checkedCount = 0;
							for (int i = 0; i<6; i++)
							{
								weights[i] = -1;
								if (termCheckBoxes[i].isChecked()) { checkedCount++; }
							}
							// With fewer than two checked terms, no weight text is shown and every
							// weight stays -1; the export buttons refuse to run in that case.
							if (checkedCount == 0 || checkedCount == 1)
							{
								for (int i = 0; i<6; i++) { weightLabels[i].setText(""); }
							}
							if (checkedCount == 2)
							{
								for (int i = 0; i<6; i++)
								{
									if (termCheckBoxes[i].isChecked())
									{
										weights[i] = 50;
										TextBuilders.setTextWithIndex(new StringBuilder(), weights[i], " %", weightLabels[i]);
									} else { weightLabels[i].setText(""); }
								}
							}
							else if (checkedCount == 3)
							{
								// Three terms cannot split 100 evenly, so the checked terms get
								// 33, 33 and 34 in row order, and the last checked term takes the
								// extra point.
								int wcount = 0;
								int[] wvalue = {33, 33, 34};
								for (int i = 0; i<6; i++)
								{
									if (termCheckBoxes[i].isChecked())
									{
										weights[i] = wvalue[wcount];
										weightLabels[i].setText(weights[i] + " %");
										wcount++;
									} else { weightLabels[i].setText(""); }
								}
							}
							else if (checkedCount == 4)
							{
								// Four checked terms get 25 each and five get 20 each, which
								// divide 100 exactly.
								for (int i = 0; i<6; i++)
								{
									if (termCheckBoxes[i].isChecked())
									{
										weights[i] = 25;
										TextBuilders.setTextWithIndex(new StringBuilder(), weights[i], " %", weightLabels[i]);
									} else { weightLabels[i].setText(""); }
								}
							}
							else if (checkedCount == 5)
							{
								for (int i = 0; i<6; i++)
								{
									if (termCheckBoxes[i].isChecked())
									{
										weights[i] = 20;
										TextBuilders.setTextWithIndex(new StringBuilder(), weights[i], " %", weightLabels[i]);
									} else { weightLabels[i].setText(""); }
								}
							}
							else if (checkedCount == 6)
							{
								int wcount = 0;
								// Six terms get 16, 16, 17, 17, 17 and 17 in row order, which also
								// sums to 100.
								int[] wvalue = {16, 16, 17, 17, 17, 17};
								for (int i = 0; i<6; i++)
								{
									if (termCheckBoxes[i].isChecked())
									{
										weights[i] = wvalue[wcount];
										weightLabels[i].setText(weights[i] + " %");
										wcount++;
									}
									else { weightLabels[i].setText(""); }
								}
							}
						}
					});
			termRows[i].addView(termLabels[i]);
			termRows[i].addView(weightLabels[i]);
			termRows[i].addView(termCheckBoxes[i]);
			termsLayout.addView(termRows[i]);
		}

		ScrollView gradeBandScrollView = new ScrollView(this);
		gradeBandScrollView.setScrollbarFadingEnabled(false);
		gradeBandScrollView.setHorizontalFadingEdgeEnabled(false);

		pdfButton = new TextView(this);
		pdfButton.setText(getString(R.string.ViewPDF));
		pdfButton.setTextSize(22);
		pdfButton.setGravity(Gravity.CENTER);
		pdfButton.setPadding(spacingUnit*2, spacingUnit*2, spacingUnit*2, spacingUnit*2);
		if (darkMode) { pdfButton.setTextColor(getColor(R.color.ToolBarColorDark)); }
		else { pdfButton.setTextColor(getColor(R.color.ToolBarColor)); }
		pdfButton.setClickable(true);
		pdfButton.setBackgroundResource(outValue.resourceId);
		pdfButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Recounts the checked switches into selectedTermCount right before use, so the
				// check reflects the current state of the switches.
				countSelectedTerms();
				if (selectedTermCount >= 2)
				{
					// The PDF path is the app's external files PDF folder plus the period name,
					// with each of the characters \ / ? : " * > < | replaced by "-" so the name is
					// a valid file name. A previous file with that name is deleted first.
					String fileName = TextBuilders.appendRegexReplaced(periodNames[currentPeriod], "[\\\\/?:\"*><|]", "-", new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/"), "_Final_Combined_Grades.pdf");
					final File file = new File(fileName);
					if (file.exists()) { file.delete(); }
					GradeCalculator gCalc = new GradeCalculator();
					// Students are reloaded and grades recomputed on every tap, so the page
					// reflects the current period, switches, weights and stored averages.
					loadStudents();
					computeFinalGrades();
					StringBuilder bodyHTML = new StringBuilder();
					// The page starts with a title line, then style rules for the rounded header
					// corners and the watermark, then the grade table.
					bodyHTML.append(TextBuilders.newBuilderWith("<body style='margin:30;'>").append(periodNames[currentPeriod]).append(" ").append(getString(R.string.FinalGrades)).append(" <BR><BR>").toString());
					bodyHTML.append(new StringBuilder().append("<html><head>").append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n").append("</head>").toString());
					// Only users who have neither subscribed nor purchased get the watermark layer
					// over the table.
					if (!isSubscribed && !purchased)
					{
						bodyHTML.append(TextBuilders.newBuilderWith("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
					}
					bodyHTML.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
					bodyHTML.append("<TR>");
					bodyHTML.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</TD>");
					bodyHTML.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>"+getString(R.string.FinalGrade)+"</B></TD>");
					// lastTerm ends as the highest-index checked term, so only that header cell
					// gets the rounded right corner that closes the header row.
					int lastTerm = 0;
					for (int i = 0; i<6; i++)
					{
						if (termCheckBoxes[i].isChecked()) { lastTerm = i; }
					}
					for (int i = 0; i<6; i++)
					{
						if (termCheckBoxes[i].isChecked())
						{
							if (i == lastTerm)
							{
								// Special Cell
								bodyHTML.append(TextBuilders.newBuilderTriple("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>", "<FONT SIZE=3>", "&nbsp").append(termNames[i]).append("&nbsp(").append(weights[i]).append("%)&nbsp</B></TD>").toString());
							}
							else
							{
								bodyHTML.append(TextBuilders.newBuilderTriple("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=3>", "&nbsp").append(termNames[i]).append("&nbsp(").append(weights[i]).append("%)&nbsp</B></TD>").toString());
							}
						}
					}
					bodyHTML.append("</TR>");
					// Each row has the name (either "first last" or "last, first" depending on
					// firstNameFirst), the combined grade, and then one cell per checked term in
					// the same order as the header.
					for (int i = 0; i < studentCount; i++)
					{
						bodyHTML.append("<TR>");
						if (firstNameFirst)
						{
							TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderQuad("<TD ", "BGCOLOR=\"#EBEBEB\"", "><B>", "<FONT SIZE=3>").append(firstNames[i]).append("&nbsp"), lastNames[i], "</B></TD>", bodyHTML);
						}
						else
						{
							TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderQuad("<TD ", "BGCOLOR=\"#EBEBEB\"", "><B>", "<FONT SIZE=3>").append(lastNames[i]).append(",&nbsp"), firstNames[i], "</B></TD>", bodyHTML);
						}
						if (grades[i][6] == -1)
						{
							bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(getString(R.string.NoGradeText)).append("&nbsp&nbsp</TD>").toString());
						}
						else
						{
							// With letters on, a cell reads like "B+  (87.5%)". The letter comes
							// from GradeCalculator using this class's scale, and the percent from
							// formatPercent.
							if (showScaleLetters)
							{
								String letterGrade = gCalc.getLetterGrade(CombineTermGrades.this, grades[i][6], classId);
								bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(letterGrade).append("  (").append(formatPercent(grades[i][6])).append("%)&nbsp&nbsp</TD>").toString());
							}
							else
							{
								bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(formatPercent(grades[i][6])).append("%&nbsp&nbsp</TD>").toString());
							}
						}
						for (int j = 0; j<6; j++)
						{
							if (termCheckBoxes[j].isChecked())
							{
								if (grades[i][j] == -1)
								{
									bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(getString(R.string.NoGradeText)).append("&nbsp&nbsp</TD>").toString());
								}
								else
								{
									if (showScaleLetters)
									{
										String letterGrade = gCalc.getLetterGrade(CombineTermGrades.this, grades[i][j], classId);
										bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(letterGrade).append("  (").append(formatPercent(grades[i][j])).append("%)&nbsp&nbsp</TD>").toString());
									}
									else
									{
										bodyHTML.append(TextBuilders.newBuilderQuint("<TD ", "BGCOLOR=\"#EBEBEB\"", ">", "<FONT SIZE=3>", "&nbsp&nbsp").append(formatPercent(grades[i][j])).append("%&nbsp&nbsp</TD>").toString());
									}
								}
							}
						}
						bodyHTML.append("</TR>");
					}
					bodyHTML.append("</TABLE>");
					final String html = bodyHTML.toString();
					// The WebView is never put on screen, so it is given a 1000 by 1400 layout to
					// render into. CombinedGradesPdfExporter, set as the picture listener,
					// receives the view and the target file when the page's picture is produced.
					final WebView webView= new WebView(CombineTermGrades.this);
					webView.layout(0,0, 1000,1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					webView.setPictureListener(new CombinedGradesPdfExporter(CombineTermGrades.this,webView,file));
				}
				else
				{
					showAlertDialog(getString(R.string.Alert),
							getString(R.string.AtLeast2TermsSelected));
				}
			}
		});

		csvButton = new TextView(this);
		csvButton.setText(getString(R.string.ExportCSV));
		csvButton.setTextSize(22);
		csvButton.setGravity(Gravity.CENTER);
		csvButton.setPadding(spacingUnit*2, spacingUnit*2, spacingUnit*2, spacingUnit*2);
		if (darkMode) { csvButton.setTextColor(getColor(R.color.ToolBarColorDark)); }
		else { csvButton.setTextColor(getColor(R.color.ToolBarColor)); }
		csvButton.setClickable(true);
		csvButton.setBackgroundResource(outValue.resourceId);
		csvButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				countSelectedTerms();
				if (selectedTermCount >= 2)
				{
					GradeCalculator gCalc = new GradeCalculator();
					loadStudents();
					computeFinalGrades();
					// The first CSV line is "<period> Final Grades". The header row then lists
					// last name, first name and percent, plus a final grade column when letters
					// are on.
					String csv = TextBuilders.appendPair(new StringBuilder(), periodNames[currentPeriod], " Final Grades");
					csv = TextBuilders.concat(csv, "\n");
					csv = TextBuilders.newBuilderWith(csv).append(getString(R.string.importStudentLastName)).append(",").append(getString(R.string.importStudentFirstName)).append(",").toString();
					if (showScaleLetters)
					{
						csv = TextBuilders.newBuilderWith(csv).append(getString(R.string.Percent)).append(",").append(getString(R.string.FinalGrade)).toString();
					}
					else
					{
						csv = TextBuilders.newBuilderWith(csv).append(getString(R.string.Percent)).toString();
					}
					// Term columns are headed "Term n" by position rather than by stored term
					// name. With letters on, a ", " after each heading leaves an empty header cell
					// above that term's letter column.
					for (int j = 0; j<6; j++)
					{
						if (termCheckBoxes[j].isChecked())
						{
							csv = TextBuilders.newBuilderPair(csv, ",").append(getString(R.string.Term)).append(" ").append(j+1).toString();
							if (showScaleLetters) {  csv = TextBuilders.concat(csv, ", "); }
						}
					}
					csv = TextBuilders.concat(csv, "\n");
					for (int i = 0; i < studentCount; i++)
					{
						csv = TextBuilders.newBuilderWith(csv).append(lastNames[i]).append(",").append(firstNames[i]).toString();
					    // Percentages are quoted so that a comma decimal separator, as in "86,3%",
					    // stays inside one cell. A missing grade writes the no-grade text and,
					    // with letters on, an empty filler cell, so later columns stay aligned
					    // with the header.
					    if (grades[i][6] == -1)
					    {
						    csv = TextBuilders.newBuilderPair(csv, ",").append(getString(R.string.NoGradeText)).toString();
						    if (showScaleLetters) {  csv = TextBuilders.concat(csv, ", "); }
					    }
					    else if (showScaleLetters)
					    {
						    String letterGrade = gCalc.getLetterGrade(CombineTermGrades.this, grades[i][6], classId);
							csv = TextBuilders.newBuilderPair(csv, ",\"").append(formatPercent(grades[i][6])).append("%\",\"").append(letterGrade).append("\"").toString();
					    }
						else { csv = TextBuilders.newBuilderPair(csv, ",\"").append(formatPercent(grades[i][6])).append("%\"").toString(); }
					    for (int j = 0; j<6; j++)
					    {
							if (termCheckBoxes[j].isChecked())
							{
							    if (grades[i][j] == -1)
							    {
								    csv = TextBuilders.newBuilderPair(csv, ",").append(getString(R.string.NoGradeText)).toString();
								    if (showScaleLetters) {  csv = TextBuilders.concat(csv, ", "); }
							    }
								else if (showScaleLetters)
								{
									String letterGrade = gCalc.getLetterGrade(CombineTermGrades.this, grades[i][j], classId);
									csv = TextBuilders.newBuilderPair(csv, ",\"").append(formatPercent(grades[i][j])).append("%\",\"").append(letterGrade).append("\"").toString();
								}
							    else { csv = TextBuilders.newBuilderPair(csv, ",\"").append(formatPercent(grades[i][j])).append("%\"").toString(); }
							}
					    }
						csv = TextBuilders.concat(csv, "\n");
					}
					// The CSV goes to the CSVExport folder under the app's external files
					// directory, with the period name used unchanged in the file name.
					File exportFile = new File(TextBuilders.appendPair(new StringBuilder().append(getExternalFilesDir(null)).append("/CSVExport/"), periodNames[currentPeriod], "_FinalGrades.csv"));
					FileWriter fWriter;
					try {
						fWriter = new FileWriter(exportFile);
						BufferedWriter bWriter = new BufferedWriter(fWriter);
						bWriter.write(csv);
						bWriter.flush();
						bWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The file is exposed through the app's FileProvider (authority: package name
					// plus ".provider"), and the read-permission flag lets the app chosen in the
					// share sheet open it.
					Uri fileUri = FileProvider.getUriForFile
							(CombineTermGrades.this, getApplicationContext().getPackageName() + ".provider", exportFile);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, periodNames[currentPeriod] + " " +
							getString(R.string.FinalGradesCSVFile));
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereAreFinalGradesCSV) + " " + periodNames[currentPeriod]);
					intent.putExtra(Intent.EXTRA_STREAM, fileUri);
					intent.setType("text/plain");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
				else
				{
					showAlertDialog(getString(R.string.Alert),
							getString(R.string.AtLeast2TermsSelected));
				}
			}
		});

		saveToTermButton = new TextView(this);
		saveToTermButton.setText(getString(R.string.SaveToNewTerm));
		saveToTermButton.setTextSize(22);
		saveToTermButton.setGravity(Gravity.CENTER);
		saveToTermButton.setPadding(spacingUnit*2, spacingUnit*2, spacingUnit*2, spacingUnit*2);
		if (darkMode) { saveToTermButton.setTextColor(getColor(R.color.ToolBarColorDark)); }
		else { saveToTermButton.setTextColor(getColor(R.color.ToolBarColor)); }
		saveToTermButton.setClickable(true);
		saveToTermButton.setBackgroundResource(outValue.resourceId);
		saveToTermButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				countSelectedTerms();
				if (selectedTermCount >= 2)
				{
					// A term counts as empty when both its stored student list and its title for
					// this period are blank or " , ". Only those terms are offered, so terms that
					// already hold data are not listed as targets.
					int[] emptyTerms = new int[6];
					int emptyTermCount = 0;
					for (int i = 0; i<6; i++)
					{
						// The key for term i of the current period uses the same year*10000 +
						// i*100 + period pattern as classId.
						String studentList = prefs.getString(TextBuilders.newBuilderWith("classStudentNames").append(currentYear*10000 + i*100 + currentPeriod).toString(), "");
						if (studentList.equals("") || studentList.equals(" , "))
						{
							String title = prefs.getString(TextBuilders.newBuilderWith("title").append(currentYear*10000 + i*100 + currentPeriod).toString(), "");
							if (title.equals("") || title.equals(" , "))
							{
								emptyTerms[emptyTermCount] = i;
								emptyTermCount++;
							}
						}
					}
					// Copies the results into exact-length arrays, because the dialog needs one
					// name per item. terms[k] is the term index behind item k and is passed to
					// CombineTermGradesListener with the activity.
					int[] terms = new int[emptyTermCount];
					String[] termNamesList = new String[emptyTermCount];
					for (int i = 0; i<emptyTermCount; i++)
					{
						terms[i] = emptyTerms[i];
						termNamesList[i] = termNames[emptyTerms[i]];
					}
					AlertDialog.Builder builder= new AlertDialog.Builder(CombineTermGrades.this);
					builder.setTitle(getString(R.string.SaveToTermMessage));
					builder.setItems(termNamesList, new CombineTermGradesListener(CombineTermGrades.this,terms));
					builder.create().show();
				}
				else
				{
					showAlertDialog(getString(R.string.Alert),
							getString(R.string.AtLeast2TermsSelected));
				}
			}
		});
		// Gives the "need two terms" notice a grey rounded background; updateTermVisibility
		// decides when the notice is visible.
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(20);
		gd.setColor(Color.rgb(120, 120, 120));

		needTwoTermsLabel = new TextView(this);
		needTwoTermsLabel.setText(getString(R.string.CombineGradesNeed2Terms));
		needTwoTermsLabel.setTextColor(Color.rgb(230, 230, 230));
		needTwoTermsLabel.setBackground(gd);
		needTwoTermsLabel.setPadding(spacingUnit*3, spacingUnit*2, spacingUnit*3, spacingUnit*2);
		needTwoTermsLabel.setTextSize(18);
		needTwoTermsLabel.setVisibility(View.GONE);

		mainLayout.addView(titleLayout);
		mainLayout.addView(termsLayout);
		mainLayout.addView(pdfButton);
		mainLayout.addView(csvButton);
		mainLayout.addView(saveToTermButton);
		mainLayout.addView(needTwoTermsLabel);

		rootLayout.addView(mainLayout);

		// Period names are read with year*100 + term as the index and split on commas. An entry
		// that is blank or beyond the end of a short list becomes "Period n".
		int periodSequence = currentYear * 100 + currentTerm;
		String[] periodTemp = TextBuilders.getSplitString("cn", periodSequence, prefs, " ,,,,,,,,,,,,,,,,,,,,,", ",");
		for (int i = 0; i<maxPeriods; i++)
		{
			if (periodTemp.length > i + 1)
			{
				if (periodTemp[i + 1].equals("")) { periodNames[i] = getString(R.string.Period) + " " + (i+1); }
				else { periodNames[i] = periodTemp[i+1].replace("*!", ","); }
			}
			else { periodNames[i] = getString(R.string.Period) + " " + (i+1); }
		}
		// updateTermVisibility must run after the rows, buttons and notice exist, because it
		// changes their visibility; the period button then shows the starting period.
		updateTermVisibility();
		periodButton.setText(periodNames[currentPeriod]);
		setContentView(rootLayout);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_combine_terms, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// The video item opens an external viewer through ACTION_VIEW, and the home arrow finishes
		// this activity, returning to the one that started it.
		switch (item.getItemId())
		{
			case R.id.HelpVideo:
				Intent playVideoIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.youtube.com/watch?v=3-wJ5koBnrQ"));
				startActivity(playVideoIntent);
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The shared menu's Help item is hidden here, and only the video icon is tinted to match
		// the toolbar text colour.
		MenuItem item1=menu.findItem(R.id.Help);
		item1.setVisible(false);
		item1=menu.findItem(R.id.HelpVideo);
		if (darkMode) { item1.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY); }
		else { item1.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY); }
		return true;
	}

	@Override public void onStart()
	{
		super.onStart();
		// A purchase may complete while this screen is in the background, so onStart rereads
		// purchased and hides the lock icon.
		GlobalVar globalClass = (GlobalVar) getApplicationContext();
		purchased = globalClass.purchased;
		if (purchased) { lockIcon.setVisibility(View.GONE); }
	}

	public void showClassList(View v)
	{
		// The popup lists the first visibleClassCount periods, using the period index as the menu
		// item id that the click handler reads back.
		PopupMenu popup = new PopupMenu(CombineTermGrades.this, v);
		for (int i = 0; i < visibleClassCount; i++) { popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]); }
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override public boolean onMenuItemClick(MenuItem item)
			{
				periodButton.setText(periodNames[item.getItemId()]);
				currentPeriod = item.getItemId();
				// classId is rebuilt for the current term with the new period, so later
				// loadStudents and grade-scale lookups use the new class.
				classId = currentYear*10000 + currentTerm*100 + currentPeriod;
				updateTermVisibility();
				// Unchecking each switch also fires its change listener, which again sets all
				// weights to -1 and clears the labels.
				for (int i = 0; i<6; i++)
				{
					weights[i] = -1;
					weightLabels[i].setText("");
					termCheckBoxes[i].setChecked(false);
				}
				return true;
			}
		});
		popup.show();
	}

	public void updateTermVisibility()
	{
		// A term row is shown only if that term's student list for the current period yields at
		// least one student, counted as (parts - 2) / 4 in the same way as loadStudents.
		visibleTermCount = 0;
		for (int i = 0; i<6; i++)
		{
			String[] studentArray = TextBuilders.getSplitString("classStudentNames", currentYear * 10000 + i * 100 + currentPeriod, prefs, " , ", ",");
			int studentCount = (studentArray.length - 2) / 4;
			if (studentCount > 0)
			{
				termRows[i].setVisibility(View.VISIBLE);
				visibleTermCount++;
			}
			else { termRows[i].setVisibility(View.GONE); }
		}
		// With fewer than two such terms there is nothing to combine, so every row and both export
		// buttons are hidden and the notice is shown instead.
		if (visibleTermCount >= 2)
		{
			pdfButton.setVisibility(View.VISIBLE);
			csvButton.setVisibility(View.VISIBLE);
			needTwoTermsLabel.setVisibility(View.GONE);
		}
		else
		{
			for (int i = 0; i<6; i++) { termRows[i].setVisibility(View.GONE); }
			pdfButton.setVisibility(View.GONE);
			csvButton.setVisibility(View.GONE);
			needTwoTermsLabel.setVisibility(View.VISIBLE);
		}
	}

	public void countSelectedTerms()
	{
		selectedTermCount = 0;
		for (int i = 0; i<6; i++)  { if (termCheckBoxes[i].isChecked()) { selectedTermCount++; } }
	}

	public void computeFinalGrades()
	{
		// The locale picks the default grade scale used when the class has none stored: es_MX,
		// pt_BR, or otherwise the A+ to F list. Each list holds a flag followed by name and cutoff
		// pairs.
		String gradeScales;
		String configLanguage = Locale.getDefault().toString();
		if (configLanguage.equals("es_MX"))
		{
			gradeScales = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
		}
		else if (configLanguage.equals("pt_BR"))
		{
			gradeScales = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
		}
		else
		{
			gradeScales = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
		}
		String[] scaleParts = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("gradeScale"), classId, prefs, gradeScales, ",");
		// Only the exact string "true" at position 1 turns letters on, and every default scale
		// stores "false" there.
		if (scaleParts[1].equals("true")) { showScaleLetters = true; } else { showScaleLetters = false; }
		GradeCalculator gCalc = new GradeCalculator();

		for (int i = 0; i<6; i++)
		{
			// Averages are gathered for each checked term only, for the students loadStudents read
			// from the current term's class; columns of unchecked terms keep old values but are
			// never read.
			if (termCheckBoxes[i].isChecked())
			{
				// Averages cover everything from the start of 2016 up to 90 days from now
				long date = 1451635200000L;
				long currentDate = System.currentTimeMillis() + 7776000000L;
				// This local classId shadows the field and points at term i's class for the same
				// year and period, so each average is read from that term.
				int classId = currentYear*10000 + i*100 + currentPeriod;
				String studentNames = TextBuilders.getIndexedString("classStudentNames", classId, prefs, " , ");
				for (int j = 0; j<studentCount; j++)
				{
					// A student counts as enrolled in term i only if that term's student text
					// contains "first,last,id". The average is then looked up with the same three
					// values joined without separators; all other students get -1.
					String sName1 = firstNames[j] + "," + lastNames[j] + "," + studentIds[j];
					String sName2 = firstNames[j] + lastNames[j] + studentIds[j];
					if (studentNames.contains(sName1))
					{
						grades[j][i] = gCalc.getAverage(CombineTermGrades.this, sName2, classId, date, currentDate);
					}
					else { grades[j][i] = -1; }
				}
			}
		}
		// The combined grade is the sum of grade*weight/100 over checked terms that have a grade.
		// For example, weights of 50 and 50 with term grades 80 and 90 give 40 + 45 = 85. When no
		// checked term has a grade, the result is -1.
		for (int i = 0; i<studentCount; i++)
		{
			double combinedGrade = 0;
			boolean gradeExists = false;
			for (int j = 0; j<6; j++)
			{
				if (termCheckBoxes[j].isChecked() && grades[i][j] != -1)
				{
					combinedGrade = combinedGrade + ((grades[i][j] * weights[j]) / 100);
					gradeExists = true;
				}
			}
			if (gradeExists) { grades[i][6] = combinedGrade; }
			else { grades[i][6] = -1; }
		}
	}

	public String formatPercent(Double num)
	{
		// Picks the separators from decimalSeparator: "." gives the style 1,234.5, and anything
		// else gives 1.234,5.
		DecimalFormatSymbols symb = new DecimalFormatSymbols();
		if (decimalSeparator.equals("."))
		{
			symb.setDecimalSeparator('.');
			symb.setGroupingSeparator(',');
		}
		else
		{
			symb.setDecimalSeparator(',');
			symb.setGroupingSeparator('.');
		}
		// Shows at most one decimal, rounding half up, and drops a zero fraction: 86.25 becomes
		// "86.3" (or "86,3") and 85.0 becomes "85".
		DecimalFormat formatter = new DecimalFormat("###,###.###", symb);
		formatter.setRoundingMode(RoundingMode.HALF_UP);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(1);
		return formatter.format(num);
	}

	public void loadStudents()
	{
		// Element 0 of the split list is a leading entry, followed by groups of four: first name,
		// last name, id and status at 4i+1 to 4i+4. The default " , " splits into two elements,
		// which gives 0 students, while 12 elements give (12 - 2) / 4 = 2.
		String[] studentArray = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classStudentNames"), classId, prefs, " , ", ",");
		studentCount = (studentArray.length - 2) / 4;
		int fillIndex = 0;
		for (int i = 0; i<studentCount; i++)
		{
			// Only students whose status is "active" are kept and packed to the front.
			// studentCount then becomes the number kept, so inactive students appear in neither
			// export.
			if (studentArray[(i*4) + 4].equals("active"))
			{
				firstNames[fillIndex] = studentArray[i*4 + 1];
				lastNames[fillIndex] = studentArray[(i*4) + 2];
				studentIds[fillIndex] = studentArray[(i*4) + 3];
				studentStatuses[fillIndex] = studentArray[(i*4) + 4];
				fillIndex++;
			}
		}
		studentCount = fillIndex;
	}

	public void showAlertDialog(String alertTitle, String alertMessage)
	{
		// Builds a plain alert whose only button is Dismiss; its empty handler just lets the
		// dialog close.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextBuilders.configureDialog(builder, alertTitle, alertMessage, true).
				setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which) { }
				});
		builder.create().show();
	}
}
