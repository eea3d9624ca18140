/*
 * Screen where a teacher picks classes, report kinds and an absence date, then gets one merged PDF
 * for a substitute. Generation is a chain: renderPeriodReport walks the periods, and for each
 * selected class with students each enabled report is built as HTML in an offscreen WebView. A
 * picture listener exports every page to a per-period file, and its save callback starts the next
 * report or period. After the last period, the files present on disk are merged with iText into
 * pdfFile and opened with a view intent. The callbacks read the switches, classSelected and the
 * roster fields while the chain runs.
 */
package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment2;
import app.ui.listeners.DateSetCallback;
import app.ui.listeners.PdfSubstituteChoiceListener;
import app.ui.listeners.PDFSubstituteReportsListener;
import app.ui.listeners.PdfSubstituteNoOpListener;
import app.ui.listeners.ReportDialogListener;
import app.ui.listeners.DeleteReportsListener;
import app.util.TextBuilders;

import com.google.common.io.BaseEncoding;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFSubstituteReports extends AppCompatActivity
{
	/**
	 * Display size in pixels from the default display; used for the header width and for the
	 * tablet side padding.
	 */
	public int screenWidth;
	public int screenHeight;
	public float screenScale; //for scaling other screen elements
	public int textSizeSp;  
	public SharedPreferences prefs;
	/**
	 * Only "ltablet" and "mtablet" count as tablets: they get wide side padding and keep rotation,
	 * and every other value locks portrait. It must be present in the extras, because equals is
	 * called on it.
	 */
	public String deviceType;
	/**
	 * The arrays below are sized from these two values during field initialization, so these
	 * declarations must stay above them; changing the values later does not resize the arrays.
	 */
	public int maxStudents = 200;
	public int maxPeriods = 20;
	public TextView classSelectorView;
	public RelativeLayout backgroundLayout;
	public int spacing;
	public TextView dateView;
	public int year;
	public int term;
	public boolean darkMode = false;
	/**
	 * Either flag unlocks all visible classes and the class chooser; with neither, classCount is
	 * forced to 1.
	 */
	public boolean isSubscribed;
	public boolean hasPurchase;
	public int classCount;
	/**
	 * Display names indexed by 0-based period; an empty stored name becomes the Period label plus
	 * the 1-based number.
	 */
	public String[] periodNames = new String[maxPeriods];
	/**
	 * Per-period selection, passed straight to the multi-choice dialog as its checked array and
	 * read by the View PDF check and every merge loop; only the first classCount entries are used.
	 */
	public boolean[] classSelected = new boolean[maxPeriods];
	/**
	 * Reused to seed the date picker with today or with the chosen date.
	 */
	public Calendar calendar;
	public DatePickerFragment2 dateDialog;
	/**
	 * 0 means no date has been chosen; the View PDF check and the saved state both rely on that.
	 */
	public long dateMillis = 0;
	/**
	 * Attendance page markup for the period being rendered; it is rebuilt from scratch for each
	 * period.
	 */
	public String html;
	/**
	 * Must be set for a period before loadStudentRoster runs, because the roster is looked up by
	 * it.
	 */
	public int classDataKey;
	/**
	 * Parallel roster arrays: index j in all four describes one student. Entries are valid for j
	 * below studentCount and are refilled each time a period's roster loads.
	 */
	public String[] firstNames = new String[maxStudents];;
	public String[] lastNames = new String[maxStudents];;
	public String[] studentIds = new String[maxStudents];;
	public String[] studentExtras = new String[maxStudents];
	/**
	 * Set by loadStudentRoster; the photos step of a period reuses it, so it must still describe
	 * that period when renderPhotosReport runs.
	 */
	public int studentCount;
	/**
	 * Destination of the merged PDF; it has to be non-null before the chain reaches a merge, since
	 * a FileOutputStream is opened on it.
	 */
	public File pdfFile;
	/**
	 * Refreshed by checkGoogleDocsInstalled right before each view intent is built.
	 */
	public boolean googleDocsInstalled;
	/**
	 * The checked state of these switches decides which reports each period gets, and the
	 * callbacks re-read it mid-chain, so within a period the order is attendance, chart 1, chart
	 * 2, then photos.
	 */
	public SwitchCompat attendanceSwitch;
	public SwitchCompat seatingChart1Switch;
	public SwitchCompat seatingChart2Switch;
	public SwitchCompat photosSwitch;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Purchase and subscription flags are copied once here, so the whole screen uses the
        // values from when it was created.
        GlobalVar mApp = (GlobalVar) getApplicationContext();
        hasPurchase=mApp.purchased;
        isSubscribed = mApp.subscribed;
		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectable-item background so the clickable text views below get
		// the standard touch feedback.
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// The extras bundle must be present, because year, term, scale, deviceType and darkMode
		// all come from it.
		Bundle extras = getIntent().getExtras();
		
		//get parameters from bundle
		year = extras.getInt("currentYear");
		term = extras.getInt("currentTerm");
		if (isSubscribed||hasPurchase) extras.getInt("currentClass");  
		// Multiplier for the pixel sizes computed below.
		screenScale = extras.getFloat("scale");
		textSizeSp = 16;
		deviceType = extras.getString("deviceType");
		darkMode = extras.getBoolean("darkMode");
		// The theme is chosen before any view is created, so the views built with this context
		// take the chosen theme.
		if (darkMode) setTheme(R.style.AppThemeDark);
		else setTheme(R.style.AppTheme);
		
		// Stored number of visible classes, with 10 as the default.
		classCount = prefs.getInt("visibleClasses", 10);
		if (!isSubscribed && !hasPurchase) classCount = 1;
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
		{
			//lock orientation on phones
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		calendar = Calendar.getInstance();
		//get display dimensions
		Point size = new Point();
		WindowManager w = getWindowManager();
		w.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		// Usable width leaves a margin of 50 scaled units and rounds; e.g. 1080 pixels at scale
		// 2.5 gives 1080 - 125 + 0.5 = 955.5, stored as 955.
		int width = (int)(screenWidth - 50*screenScale + 0.5f);
		// Base padding unit; at scale 2.5 it is 12, because the cast truncates 12.5.
		spacing = (int)(5*screenScale); 
		
		LinearLayout layoutVertical = new LinearLayout(this);
		layoutVertical.setOrientation(LinearLayout.VERTICAL);
		if (darkMode) layoutVertical.setBackgroundColor(Color.BLACK);
		else layoutVertical.setBackgroundColor(getColor(R.color.ToolBarColor2));
		layoutVertical.setGravity(Gravity.CENTER_HORIZONTAL);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
        scrollView.setLayoutParams(llp1);
		LinearLayout background = new LinearLayout(this);
		background.setOrientation(LinearLayout.VERTICAL);
		background.setGravity(Gravity.CENTER_HORIZONTAL);
		background.setPadding(2*spacing,0,2*spacing,0);
		TextBuilders.setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, background);
		// Tablets get wider side padding: a tenth of the width per side in portrait and a fifth in
		// landscape, e.g. 320 pixels per side on a landscape screen 1600 pixels wide.
		if (deviceType.equals("ltablet") || deviceType.equals("mtablet"))
		{
			if (screenWidth<screenHeight){background.setPadding(screenWidth / 10,0,screenWidth / 10,0);}
			else{background.setPadding(screenWidth / 5,spacing,screenWidth / 5,spacing);}
		}
		
		Toolbar toolbar = new Toolbar(this);
		// The toolbar becomes the action bar here, so the getSupportActionBar calls below
		// configure this toolbar.
		setSupportActionBar(toolbar); 
		Drawable arrow = getDrawable(R.drawable.vector_arrow_back);
		if (darkMode)
		{
			toolbar.setBackgroundColor(Color.BLACK);
			toolbar.setTitleTextColor(Color.WHITE);
			// The back arrow is tinted to match the title color of the current mode.
			arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		else {
			toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
			toolbar.setTitleTextColor(Color.DKGRAY);
			arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(arrow);
		getSupportActionBar().setTitle(getString(R.string.SubstituteDocuments));
		layoutVertical.addView(toolbar);
		if (darkMode)
		{
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().setStatusBarColor(Color.BLACK);
		}
		else
		{
			// Light mode adds the light-status-bar flag so the status icons draw dark over the
			// light bar color.
			int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; 
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
		}


        TextView classSelectHeader=new TextView(this);
        classSelectHeader.setWidth(width);
        classSelectHeader.setText(TextBuilders.newBuilderWith("\n").append(getString(R.string.ClassesHeader)).toString());
        classSelectHeader.setTextSize(textSizeSp);
        classSelectHeader.setBackgroundResource(R.drawable.header_borders);
        if (darkMode) classSelectHeader.setTextColor(Color.rgb(210,210,210));
        else classSelectHeader.setTextColor(Color.rgb(54,54,54));
        classSelectHeader.setTypeface(null, Typeface.BOLD);

		LinearLayout classSelectBackground=new LinearLayout(this);
		classSelectBackground.setOrientation(LinearLayout.VERTICAL);
		classSelectBackground.setPadding(2*spacing, spacing, 2*spacing, spacing); 

		// data structure holds class table names by year, term, cn
		int key = 100*year + term;
		String[] split = TextBuilders.getSplitString("cn", key, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");

		// Entry j+1 of the split list names class j, so entry 0 is never used as a name. Missing
		// or empty entries fall back to the Period label; e.g. entries {x, Math, (empty), Art}
		// give Math, Period 2, Art, and then Period 4 onward.
		for (int j = 0; j<classCount; j++)
		{
			if (split.length>j+1)
			{
				if (split[j+1].equals("")) {periodNames[j]=getString(R.string.Period)+" "+(j+1);}
				else periodNames[j]=split[j+1];
			}
			else 
			{
				periodNames[j]=getString(R.string.Period)+" "+(j+1);
			}
		}


		// Shared width for the selector, labels and buttons, 200 scaled units; e.g. 400 pixels at
		// scale 2.
		int buttonWidth=(int)(200*screenScale);

		classSelectorView = new TextView(this);
		classSelectorView.setMinWidth(buttonWidth);
		// Gray text marks the selector as locked when the user has neither a subscription nor a
		// purchase.
		if (!isSubscribed && !hasPurchase) classSelectorView.setTextColor(Color.rgb(180, 180, 180));
		else classSelectorView.setTextColor(getColor(R.color.UAColor));
        classSelectorView.setPadding(spacing,2*spacing,spacing,2*spacing);
        classSelectorView.setTextSize(18);
        classSelectorView.setBackgroundResource(outValue.resourceId);
		// Only paying users get a click listener, so the locked selector never opens the chooser.
		if (isSubscribed||hasPurchase) classSelectorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The dialog lists the first classCount names, and ticks land in classSelected at
				// the same indices.
				String[] displayedItems = new String[classCount];
				for (int j=0; j<classCount; j++)
				{
					displayedItems[j] = periodNames[j]; 
				}

				AlertDialog.Builder multiBuilder = new AlertDialog.Builder(PDFSubstituteReports.this);
				multiBuilder.setTitle(getString(R.string.SelectClass));
				// classSelected is the dialog's checked array, so ticks made in the dialog are
				// written straight into the field.
				multiBuilder.setMultiChoiceItems(displayedItems, classSelected, new PdfSubstituteChoiceListener(PDFSubstituteReports.this));
				multiBuilder.setPositiveButton(getString(R.string.Select), new PDFSubstituteReportsListener(PDFSubstituteReports.this, displayedItems));
				multiBuilder.setNegativeButton(getString(R.string.Cancel), new PdfSubstituteNoOpListener(PDFSubstituteReports.this));
				multiBuilder.show();
			}
		});
		classSelectBackground.addView(classSelectorView);


		TextView pdfHeader = new TextView(this);
		pdfHeader.setBackgroundResource(R.drawable.header_borders);
		pdfHeader.setText(getString(R.string.PDFReportHeader));
		pdfHeader.setTypeface(null, Typeface.BOLD);
		pdfHeader.setTextSize(textSizeSp);
		if (darkMode) pdfHeader.setTextColor(Color.rgb(210,210,210));
		else pdfHeader.setTextColor(Color.rgb(54,54,54));
		pdfHeader.setPadding(2*spacing,3*spacing,spacing,spacing); 

		buttonWidth=(int)(200*screenScale);
		
		LinearLayout layoutAttendance = new LinearLayout(this);
		layoutAttendance.setOrientation(LinearLayout.HORIZONTAL);
		layoutAttendance.setPadding(spacing,spacing,spacing,spacing);

		//attendance row
		TextView attendanceTextView = new TextView(this);
		attendanceTextView.setText(getString(R.string.Attendance));
		attendanceTextView.setTextSize(18);
		attendanceTextView.setWidth(buttonWidth);
		if (darkMode) attendanceTextView.setTextColor(Color.rgb(210,210,210));
		else attendanceTextView.setTextColor(Color.rgb(60,60,60));
		attendanceTextView.setPadding(3*spacing,spacing,spacing,spacing);

		// Every report switch starts unchecked; onRestoreInstanceState may set it again after
		// recreation.
		attendanceSwitch = new SwitchCompat(this);

		layoutAttendance.addView(attendanceTextView);
		layoutAttendance.addView(attendanceSwitch);

		
		LinearLayout layoutSeatingChart1 = new LinearLayout(this);
		layoutSeatingChart1.setOrientation(LinearLayout.HORIZONTAL);
		layoutSeatingChart1.setPadding(spacing,spacing,spacing,spacing);

		//seating chart 1
		TextView seatingChartTextView = new TextView(this);
		seatingChartTextView.setText(getString(R.string.SeatingChartTitle)+" 1");
		seatingChartTextView.setTextSize(18);
		if (darkMode) seatingChartTextView.setTextColor(Color.rgb(210,210,210));
		else seatingChartTextView.setTextColor(Color.rgb(60,60,60));
		seatingChartTextView.setWidth(buttonWidth);
		seatingChartTextView.setPadding(3*spacing,spacing,spacing,spacing);
		
		seatingChart1Switch = new SwitchCompat(this);

		layoutSeatingChart1.addView(seatingChartTextView);
		layoutSeatingChart1.addView(seatingChart1Switch);

		
		LinearLayout layoutSeatingChart2 = new LinearLayout(this);
		layoutSeatingChart2.setOrientation(LinearLayout.HORIZONTAL);
		layoutSeatingChart2.setPadding(spacing,spacing,spacing,spacing);

		//seating chart 2
		seatingChartTextView = new TextView(this);
		seatingChartTextView.setText(getString(R.string.SeatingChartTitle)+" 2");
		seatingChartTextView.setTextSize(18);
		if (darkMode) seatingChartTextView.setTextColor(Color.rgb(210,210,210));
		else seatingChartTextView.setTextColor(Color.rgb(60,60,60));
		seatingChartTextView.setWidth(buttonWidth);
		seatingChartTextView.setPadding(3*spacing,spacing,spacing,spacing);
		
		seatingChart2Switch = new SwitchCompat(this);

		layoutSeatingChart2.addView(seatingChartTextView);
		layoutSeatingChart2.addView(seatingChart2Switch);

		
		LinearLayout layoutStudentPhotos = new LinearLayout(this);
		layoutStudentPhotos.setOrientation(LinearLayout.HORIZONTAL);
		layoutStudentPhotos.setPadding(spacing,spacing,spacing,spacing);

		//student photos
		TextView photographsTextView = new TextView(this);
		photographsTextView.setText(getString(R.string.StudentPhotos));
		photographsTextView.setTextSize(18);
		photographsTextView.setWidth(buttonWidth);
		if (darkMode) photographsTextView.setTextColor(Color.rgb(210,210,210));
		else photographsTextView.setTextColor(Color.rgb(60,60,60));
		photographsTextView.setPadding(3*spacing,spacing,spacing,spacing);

		photosSwitch = new SwitchCompat(this);

		layoutStudentPhotos.addView(photographsTextView);
		layoutStudentPhotos.addView(photosSwitch);

		
		TextView datePickerHeader = new TextView(this);
		datePickerHeader.setText(getString(R.string.DateOfAbsence));
		datePickerHeader.setTypeface(null, Typeface.BOLD);
		datePickerHeader.setBackgroundResource(R.drawable.header_borders);
		datePickerHeader.setTextSize(textSizeSp);
		if (darkMode) datePickerHeader.setTextColor(Color.rgb(210,210,210));
		else datePickerHeader.setTextColor(Color.rgb(54,54,54));
		datePickerHeader.setPadding(2*spacing,3*spacing,spacing,spacing);

		dateView = new TextView(this);
		dateView.setText(getString(R.string.SelectDate));
		dateView.setTextSize(18);
		dateView.setWidth(buttonWidth);
		dateView.setClickable(true);
		dateView.setBackgroundResource(outValue.resourceId);
		dateView.setTextColor(getColor(R.color.UAColor));
		dateView.setPadding(3*spacing,spacing,spacing,spacing);
		dateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker opens on today when no date has been chosen yet, otherwise on the
				// chosen date.
				if (dateMillis==0)calendar.setTimeInMillis(System.currentTimeMillis());
				else calendar.setTimeInMillis(dateMillis);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				// DateSetCallback receives the picked date; dateMillis stays 0 until a date is
				// stored, and that is what the View PDF check tests.
				dateDialog = DatePickerFragment2.newInstance(PDFSubstituteReports.this, new DateSetCallback(PDFSubstituteReports.this), calendar);
				dateDialog.show(transaction, "DateDialogForSubstitutePDF");
			}
		});
		
		LinearLayout viewPdfVerticalLayout = new LinearLayout(this);
		viewPdfVerticalLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewPdfVerticalLayout.setGravity(Gravity.CENTER);
		
		TextView viewPdfTextView=new TextView(this);
		viewPdfTextView.setText(getString(R.string.ViewPDF));
		viewPdfTextView.setGravity(Gravity.CENTER);
		viewPdfTextView.setTextSize(20);
		viewPdfTextView.setWidth(buttonWidth);
		viewPdfTextView.setClickable(true);
		viewPdfTextView.setBackgroundResource(outValue.resourceId);
		if (darkMode) viewPdfTextView.setTextColor(getColor(R.color.ToolBarColorDark));
		else viewPdfTextView.setTextColor(getColor(R.color.ToolBarColor));
		viewPdfTextView.setPadding(3*spacing,spacing,spacing,spacing);
		viewPdfTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This local shadows the field, hence the qualified
				// PDFSubstituteReports.this.classSelected below; it becomes true if any of the
				// first classCount classes is ticked.
				boolean classSelected=false;
				for (int j=0; j<classCount; j++)
				{
					if (PDFSubstituteReports.this.classSelected[j])
					{
						classSelected=true;
					}
				}
				boolean itemSelected = attendanceSwitch.isChecked()||seatingChart1Switch.isChecked()||seatingChart2Switch.isChecked()||photosSwitch.isChecked();
				// Checks run in the order class, report type, date, and only the first failing one
				// is shown; e.g. with nothing chosen at all, the user sees only the select-a-class
				// alert.
				if (!classSelected)
				{
					showMessage(getString(R.string.Alert),getString(R.string.Select1Class));
				}
				else if (!itemSelected)
				{
					showMessage(getString(R.string.Alert),getString(R.string.Select1Report));
				}
				else if (dateMillis==0)
				{
					//notify user that date has not been selected
					showMessage(getString(R.string.Alert),getString(R.string.FirstSelectADate));
				}
				else
				{
					//warn the user before the report is generated
                    AlertDialog.Builder builder=new AlertDialog.Builder(PDFSubstituteReports.this);
                    // Generation starts only from the positive button, handled by
                    // DeleteReportsListener; Cancel goes to ReportDialogListener.
                    builder.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.GenerateReportWarning))
                            .setCancelable(true).setPositiveButton(getString(R.string.ViewPDF),new DeleteReportsListener(PDFSubstituteReports.this))
                            .setNegativeButton(getString(R.string.Cancel), new ReportDialogListener(PDFSubstituteReports.this));
                    AlertDialog alert=builder.create();
                    alert.show();
				}
			}
		});
		viewPdfVerticalLayout.addView(viewPdfTextView);

        // Rounded gray box behind the subscription message, which is added to the screen only for
        // non-paying users.
        GradientDrawable shape1 =  new GradientDrawable();
        shape1.setCornerRadius(20);
        shape1.setColor(Color.rgb(120, 120, 120));
		TextView subscriptionMessage=new TextView(this);
        subscriptionMessage.setBackground(shape1);
        subscriptionMessage.setPadding(2*spacing,4*spacing,2*spacing,4*spacing);
        subscriptionMessage.setText(getString(R.string.SubstituteSubscriptionMessage));
        subscriptionMessage.setTextSize(16);
        subscriptionMessage.setTextColor(Color.WHITE);

		// Reads the same stored list again and fills all maxPeriods names, overwriting the first
		// loop's results; "*!" in a stored name is turned back into a comma, so names after
		// onCreate carry their commas.
		split = TextBuilders.getSplitString("cn", key, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");

		for (int j = 0; j<maxPeriods; j++)
		{
			if (split.length>j+1)
			{
				if (split[j+1].equals("")) {periodNames[j]=getString(R.string.Period)+" "+(j+1);}
				else periodNames[j]=split[j+1].replace("*!",",");
			}
			else 
			{
				periodNames[j]=getString(R.string.Period)+" "+(j+1);
			}
		}
        
        if (!isSubscribed && !hasPurchase)
        {
            //if non-subscribed, select the first class
            classSelectorView.setText(periodNames[0]);
            // The single allowed class is preselected, since the chooser cannot be opened to tick
            // it.
            classSelected[0]=true;
        }
        else
        {
            classSelectorView.setText(getString(R.string.Select));
        }

		backgroundLayout = new RelativeLayout(this);
		backgroundLayout.setBackgroundColor(Color.rgb(250, 250, 250));

		// Add the views
		background.addView(classSelectHeader);
		background.addView(classSelectBackground);
		background.addView(pdfHeader);
		background.addView(layoutAttendance);
		background.addView(layoutSeatingChart1);
		background.addView(layoutSeatingChart2);
		background.addView(layoutStudentPhotos);
		background.addView(datePickerHeader);
		background.addView(dateView);
		background.addView(viewPdfVerticalLayout);
		if (!isSubscribed&&!hasPurchase)
		{
			background.addView(subscriptionMessage);
		}
		
		// The ScrollView takes a single child, and that child holds every section in order.
		scrollView.addView(background);
		layoutVertical.addView(scrollView);
		setContentView(layoutVertical);
	}

	/**
	 * Alert with a title and message whose Dismiss button only closes it; used for the View PDF
	 * validation messages.
	 */
	public void showMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextBuilders.configureDialog(builder, title, message, true)
				.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				//do nothing
			}
		});
		AlertDialog menu = builder.create();
		menu.show();
	}
	
	/**
	 * A menu resource is inflated so the action bar has an options menu; returning true shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle arrow click here
		if (item.getItemId() == android.R.id.home)
		{
			// The toolbar's up arrow closes this screen instead of navigating to a parent.
			finish(); // close this activity as oppose to navigating up
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Runs after onCreate has built the switches and dateView, so they can be updated here.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Only the first classCount selections are read, the same range onSaveInstanceState
			// writes.
			for (int j=0; j<classCount; j++)
			{
				classSelected[j] = savedInstanceState.getBoolean("classSelected"+j);
			}
			attendanceSwitch.setChecked(savedInstanceState.getBoolean("switchAttendance"));
			seatingChart1Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart1"));
			seatingChart2Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart2"));
			photosSwitch.setChecked(savedInstanceState.getBoolean("switchStudentPhotos"));

            // getLong yields 0 for a missing key, and 0 means no date, so the date label keeps its
            // prompt unless a date was saved.
            if (savedInstanceState.getLong("dateMS")!=0)
            {
                // The restored date is shown as abbreviated month, day and year in the device
                // locale.
                SimpleDateFormat sdf=new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
				dateMillis = savedInstanceState.getLong("dateMS");
                Date date=new Date(dateMillis);
                dateView.setText(sdf.format(date));
                dateView.setTextColor(getColor(R.color.UAColor));
            }
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// One boolean per visible class, keyed by its index.
		for (int j=0; j<classCount; j++)
		{
			savedInstanceState.putBoolean(TextBuilders.concatIndex("classSelected",j), classSelected[j]);
		}
	    savedInstanceState.putBoolean("switchAttendance", attendanceSwitch.isChecked());
	    savedInstanceState.putBoolean("switchSeatingChart1", seatingChart1Switch.isChecked());
	    savedInstanceState.putBoolean("switchSeatingChart2", seatingChart2Switch.isChecked());
	    savedInstanceState.putBoolean("switchStudentPhotos", photosSwitch.isChecked());
        // 0 is saved when no date has been picked, and restore treats it as no date.
        savedInstanceState.putLong("dateMS", dateMillis);
	}
	
	/**
	 * One step of the generation chain for a 0-based period. Below classCount it loads that
	 * period's roster and starts the first enabled report, or recurses straight to the next period
	 * when the class is empty, unselected or has no report enabled; the save callbacks start the
	 * later reports for the period. At classCount or above it merges the saved per-period files
	 * into pdfFile and opens the result. E.g. classCount 3 with only class 1 ticked: period 0
	 * recurses to 1, which renders, and its callbacks later lead to the merge.
	 */
	public void renderPeriodReport(int period)
	{
		if (period<classCount)
		{
			// key for the class data by year, term and period
			classDataKey = TextBuilders.scaleAddInt(term, 100, year * 10000, period);

			// The roster lookup depends on classDataKey being set just above, so these two steps
			// must stay in this order.
			loadStudentRoster();

			// A class with no students gets no pages, even when it is selected.
			if (studentCount>0&&classSelected[period])
			{
				// Only the first enabled report starts here; attendance, seating charts and photos
				// follow in that order through the save callbacks.
				if (attendanceSwitch.isChecked())
				{
					// prep attendance string for pdf
					String currentDateString = "";
					// The header shows the chosen absence date as abbreviated weekday, month, day
					// and year in the device locale.
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
					Date currentDate = new Date(dateMillis);
					currentDateString = sdf.format(currentDate);

					// Title line with the period name, the Attendance label and the formatted
					// date, followed by a legend of the present, absent and tardy labels.
					html = TextBuilders.newBuilderWith("<body style='margin:30;'>").append(periodNames[period]).append(" ").append(getString(R.string.Attendance)).append(" - ").append(currentDateString).append("<BR><BR>").toString();
					html += "<FONT SIZE=4>" + getString(R.string.SubstitutePresent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + getString(R.string.SubstituteAbsent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + getString(R.string.SubstituteTardy) + "<BR><BR>";
					html = TextBuilders.appendPair(new StringBuilder(), html, "<TABLE BORDER=\"1\" style=\"border-collapse:collapse;\">");
					StringBuilder sb = new StringBuilder();
					// These calls build the gray header row with First, Last, Attendance and
					// Comments cells; the runs of &nbsp widen the attendance and comments columns.
					TextBuilders.appendFour(sb, html, "<TR><TD ", "BGCOLOR=\"#E6E6E6\"" , ">");
					TextBuilders.appendFour(sb, "<FONT SIZE=4>", "<B>&nbspFirst&nbsp<B></TD><TD ", "BGCOLOR=\"#E6E6E6\"" , ">");
					TextBuilders.appendFour(sb, "<FONT SIZE=4>", "<B>&nbspLast&nbsp</B></TD><TD ", "BGCOLOR=\"#E6E6E6\"" , ">");
					sb.append("<FONT SIZE=4>"); sb.append("<B>&nbsp"); sb.append(getString(R.string.Attendance)); TextBuilders.appendFour(sb,"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp", "</B></TD><TD ", "BGCOLOR=\"#E6E6E6\"" , " ");
					TextBuilders.appendFour(sb, "BGCOLOR=\"#E6E6E6\"" , ">","<FONT SIZE=4>","<B>&nbsp"); sb.append(getString(R.string.Comments)); sb.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"); sb.append("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"); TextBuilders.appendFour(sb,"&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp", "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp", "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp", "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp");
					html = sb.append("</B></TD><TR>").toString();

					// One row per student: first and last name, a centered P A T cell for marking
					// by hand, and an empty comments cell.
					for (int j = 0; j<studentCount; j++)
					{
						html += "<TR><TD><FONT SIZE=4>&nbsp";

						html = TextBuilders.appendPair(new StringBuilder().append(html), firstNames[j], "&nbsp</TD>");
						sb=new StringBuilder();
						TextBuilders.appendFour(sb,html,"<TD>","<FONT SIZE=4>","&nbsp");
						html = TextBuilders.appendPair(sb, lastNames[j], "&nbsp</TD>");
						html+="<TD align=\"center\"><FONT SIZE=4>&nbspP&nbsp&nbsp&nbsp&nbsp&nbspA&nbsp&nbsp&nbsp&nbsp&nbspT&nbsp</TD>";
						html+="<TD><FONT SIZE=4>&nbsp</TD></TR>";

					}
					html = TextBuilders.appendPair(new StringBuilder(),html,"</TABLE>");
					
					// The WebView is never attached to a window; it exists only to render the page
					// for export.
					final WebView webView = new WebView(this);
					// An unattached view is never laid out, so its size is set here by hand: 1000
					// by 1400 pixels, and 1400 is the height the listener compares the content
					// against.
					webView.layout(0, 0, 1000, 1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					// Loading is asynchronous, so attaching the listener right after this still
					// catches the pictures of this load.
					webView.loadDataWithBaseURL("http://www.sample.example", html, "text/html", "utf-8", null);
					webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
					// The period goes to the listener as its index, which names the output file
					// and tells the save callback which period to continue from.
					webView.setPictureListener(new AttendancePictureListener(this, webView, period));
				}
				else if (seatingChart1Switch.isChecked())
				{
					//render seating chart 1
					renderSeatingChart(1,period);
				}
				else if (seatingChart2Switch.isChecked())
				{
					//render seating chart 2
					renderSeatingChart(2,period);
				}
				else if (photosSwitch.isChecked())
				{
					//render student photographs
					renderPhotosReport(period);
				}
				else
				{

					//next class
					renderPeriodReport(period+1);
				}

			}
			else
			{
				//class is empty or not selected. Skip to next class.
				//next class
				renderPeriodReport(period+1);
			}
		}
		else
		{
			//end of line. generate pdf
			ArrayList<FileInputStream> inList = new ArrayList<>();
			// Files to merge, kept in the order they are added; the merge below reads only this
			// list.
			ArrayList<File> inList2 = new ArrayList<>();
			try
			{
				// The order is class by class, and within a class attendance, chart 1, chart 2,
				// photos; e.g. class 2 with chart 2 on reads SubstituteSC2-2.pdf.
				for (int j=0; j<classCount; j++)
				{
					if (classSelected[j]==true)
					{
						//add attendance to list
						if (attendanceSwitch.isChecked())
						{
							File nf = new File(getExternalFilesDir(null)+"/PDF/SubstituteAttendance"+j+".pdf");
							// A report type that produced no file for a class, such as an empty
							// class, is skipped without notice.
							if (nf.exists())
							{
								FileInputStream fis = new FileInputStream(nf);
								inList.add(fis);
								inList2.add(nf);
							}
						}

						//add seating chart 1 to list
						if (seatingChart1Switch.isChecked())
						{
							File nf = new File(getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-1.pdf");
							if (nf.exists())
							{
								FileInputStream fis = new FileInputStream(nf);
								inList.add(fis);
								inList2.add(nf);
							}
						}
						
						//add seating chart 2 to list
						if (seatingChart2Switch.isChecked())
						{
							File nf = new File(getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-2.pdf");
							if (nf.exists())
							{
								FileInputStream fis = new FileInputStream(nf);
								inList.add(fis);
								inList2.add(nf);
							}
						}

						//add student photographs to list
						if (photosSwitch.isChecked())
						{
							File nf = new File(getExternalFilesDir(null)+"/PDF/SubstitutePhotos"+j+".pdf");
							if (nf.exists())
							{
								FileInputStream fis = new FileInputStream(nf);
								inList.add(fis);
								inList2.add(nf);
							}			
						}
					}
				}


				Document document = new Document();
				PdfCopy copy;
				try
				{
					// PdfSmartCopy writes into pdfFile and stores identical objects from the
					// copied documents only once.
					copy = new PdfSmartCopy(document, new FileOutputStream(pdfFile));
					// The document must be open before any reader is added to the copy.
					document.open();
					PdfReader reader;
					for (File file : inList2)
					{
						reader = new PdfReader(file.getAbsolutePath());
						// addDocument copies every page of the reader, and the reader is closed
						// once its pages are in.
						copy.addDocument(reader);
						reader.close();
					}
					
					// Closing completes the merged file before a viewer is given access to it.
					document.close();

					//setup intent to view pdf
					Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);
					// Re-checks the viewer package at this moment, so the flag reflects the
					// current install state.
					checkGoogleDocsInstalled();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					// If that package is installed, the intent targets it alone; otherwise the
					// system chooses a PDF viewer.
					if (googleDocsInstalled)
					{
						intent.setPackage("com.google.android.apps.docs");
					}
					// Grants the receiving app read access to the content URI, which it could not
					// open otherwise.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
				catch (DocumentException e)
				{
					//problem making pdf
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e)
			{
				//couldn't find pdf
				e.printStackTrace();
			}
			catch (IOException e)
			{
				//couldn't open pdf
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Renders one seating chart for a period, or passes the period on to the photos step when both
	 * chart switches are off. The value given as s goes to createSeatingChart and to the listener
	 * as the chart number, and the callers shown pass 1 or 2. The bitmap is embedded as a PNG data
	 * URI in an offscreen WebView, scaled by its shape to fit the page, and
	 * SeatingChartPictureListener exports it.
	 */
	public void renderSeatingChart(int s, int period)
	{
		if (seatingChart1Switch.isChecked()||seatingChart2Switch.isChecked())
		{
			CalendarDisplayHelper cdh = new CalendarDisplayHelper();
			// The period name has "*!" turned back into commas before it is used for the chart.
			final Bitmap b2 = cdh.createSeatingChart(this, periodNames[period].replace("*!", ","), s, year, term, period);
			String b64 = "";
			final boolean landscapeMode;
			
			// A bitmap wider than it is tall takes the landscape branch; a square one goes to the
			// portrait branch.
			if (b2.getWidth()>b2.getHeight())
			{

				//landscapeMode composite
				landscapeMode=true;

				double r = (double)b2.getWidth()/b2.getHeight();

				// Above a ratio of 1.35 the width is fixed at 950 and the height is scaled; e.g.
				// 1900 by 1000 gives a ratio of 1.9 and a height of 1000*950/1900 = 500. The
				// variable named width holds that height.
				if (r>1.35)
				{
					//very wide image: fix the width at 950
					int width = b2.getHeight()*950/b2.getWidth();

					//encode bitmap in base 64 string
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					// PNG keeps the chart lossless, and the quality argument has no effect on PNG.
					b2.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytesx = baos.toByteArray();
					// Base64 lets the image sit inline in the HTML, so the page needs no base URL.
					b64 = BaseEncoding.base64().encode(bytesx);

					String html = "<img src=\"data:image/png;base64,"+b64+"\" height=\""+width+"\" width=\"950\">";

					WebView webView = new WebView(this);
					webView.layout(0, 0, 1000, 1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
					webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);

					// landscapeMode travels with the listener to the exporter.
					webView.setPictureListener(new SeatingChartPictureListener(this, webView, period, s, landscapeMode));
				}
				else
				{
					//fix the height at 650
					int width = b2.getWidth()*650/b2.getHeight();

					//encode bitmap in base 64 string
					ByteArrayOutputStream baos=new  ByteArrayOutputStream();
					b2.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytesx = baos.toByteArray();
					b64 = BaseEncoding.base64().encode(bytesx);

					// For a ratio up to 1.35 the height is fixed at 650 and the width is scaled;
					// e.g. 1200 by 1000 gives 1200*650/1000 = 780 wide.
					String html = "<img src=\"data:image/png;base64,"+b64+"\" height=\"650\" width=\""+width+"\">";
					
					WebView webView = new WebView(this);
					webView.layout(0, 0, 1000, 1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
					webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);

					webView.setPictureListener(new SeatingChartPictureListener(this, webView, period, s, landscapeMode));
				}
			}
			else
			{
				//portrait mode composite
				landscapeMode = false; 

				// The portrait ratio is height over width; e.g. 1000 wide by 1500 tall gives 1.5.
				double r = (double)b2.getHeight()/b2.getWidth();
				if (r>1.35)
				{
					//very tall image: fix the height at 900
					int width = b2.getWidth()*900/b2.getHeight();

					//encode bitmap in base 64 string
					ByteArrayOutputStream baos=new  ByteArrayOutputStream(); 
					b2.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytesx = baos.toByteArray();
					b64 = BaseEncoding.base64().encode(bytesx);

					// Above 1.35 the height is fixed at 900; for 1000 by 1500 the width is
					// 1000*900/1500 = 600.
					String html = "<img src=\"data:image/png;base64,"+b64+"\" height=\"900\" width=\""+width+"\">";
					
					WebView webView = new WebView(this);
					webView.layout(0, 0, 1000, 1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
					webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);

					webView.setPictureListener(new SeatingChartPictureListener(this, webView, period, s, landscapeMode));
				}
				else
				{
					//fix the width at 600
					int width = b2.getHeight()*600/b2.getWidth();

					//encode bitmap in base 64 string
					ByteArrayOutputStream baos=new  ByteArrayOutputStream();
					b2.compress(Bitmap.CompressFormat.PNG, 100, baos); 
					byte[] bytesx = baos.toByteArray();
					b64 = BaseEncoding.base64().encode(bytesx);

					// Otherwise the width is fixed at 600 and the scaled height sits in the
					// variable named width; e.g. 1000 by 1200 gives 1200*600/1000 = 720 tall, and
					// a square bitmap gives 600 by 600.
					String html = "<img src=\"data:image/png;base64,"+b64+"\" height=\""+width+"\" width=\"600\">";
					WebView webView = new WebView(this);
					webView.layout(0, 0, 1000, 1400);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
					webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);

					webView.setPictureListener(new SeatingChartPictureListener(this, webView, period, s, landscapeMode));
				}
			}
		}
		else
		{
			//render student photographs
			renderPhotosReport(period);
		}
	}
	
	/**
	 * Photos step for a period. When the photos switch is on, it builds a table of the loaded
	 * roster with eight students per row; each cell shows the student's photo if a matching file
	 * exists, plus first and last name. The page then goes to PhotosPictureListener in an
	 * offscreen WebView. When the switch is off, it moves to the next period, or merges the saved
	 * files if this was the last class.
	 */
	public void renderPhotosReport(int period)
	{
		if (photosSwitch.isChecked())
		{
			String html = TextBuilders.newBuilderWith("<body style='margin:30;'>").append(periodNames[period]).append(" ").append(getString(R.string.StudentPhotos)).append(" <BR><BR>").toString();

			html = TextBuilders.concat(html,"<style>" );
			// Photo cells are 100 by 100 pixel boxes; the 50-pixel radius makes them circles, and
			// cover fills the box with the centered image, cropping what overflows.
			html = TextBuilders.concat(html,".imageContainer {\n"
					+ "height: 100px;\n"
					+ "width: 100px;\n"
					+ "background-position: center center;\n"
					+ "background-repeat: no-repeat;\n"
					+ "overflow: hidden;"
					+ "background-size: cover;\n"
					+ "border-radius: 50px;\n}"
					+ "\n</style>" );
			html = TextBuilders.concat(html,"<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">" );

			//full rows of 8 students
			int rows = studentCount/8;
			// Full rows come first; e.g. 19 students give 2 rows covering indices 0 to 15.
			for (int j=0; j<rows; j++)
			{
				//students in 8 columns
				html = TextBuilders.concat(html,"<TR>" );
				for (int j2=0; j2<8; j2++)
				{
					// Characters unusable in file names (backslash, slash, ?, :, quote, *, <, >,
					// |) become dashes, and the photo file name is built from these cleaned parts.
					String fixedFirst= firstNames[j*8+j2].replaceAll("[\\\\/?:\"*><|]","-");
					String fixedLast = lastNames[j*8+j2].replaceAll("[\\\\/?:\"*><|]","-");
					String fixedStudentId = studentIds[j*8+j2].replaceAll("[\\\\/?:\"*><|]","-");
					StringBuilder imageRefBuilder = TextBuilders.newBuilderWith("file://");
					imageRefBuilder.append(getExternalFilesDir(null));
					imageRefBuilder.append("/Photos/");
					imageRefBuilder.append(fixedFirst);
					TextBuilders.appendFour(imageRefBuilder,"_",fixedLast,"_",fixedStudentId);
					String imageRef = imageRefBuilder.append(".jpg").toString();

					html = TextBuilders.concat3(html,"<TD align=\"center\">","<FONT SIZE=3>");

					StringBuilder pathBuilder = new StringBuilder();
					pathBuilder.append(getExternalFilesDir(null));
					pathBuilder.append("/Photos/");
					pathBuilder.append(fixedFirst);
					TextBuilders.appendFour(pathBuilder,"_",fixedLast,"_",fixedStudentId);
					final String checkFilePath = pathBuilder.append(".jpg").toString();
					File f = new File(checkFilePath);
					// Without a photo file, the cell shows only the names.
					if (f.exists())
					{

						html = TextBuilders.concat(html,"<div class=\"imageContainer\"\n" );
						html = TextBuilders.concat4(html,"style=\"background-image: url('",imageRef,"');\">" );
						html = TextBuilders.concat(html,"</div>" );
					}
					// The displayed names are the original roster values, not the cleaned ones.
					html = TextBuilders.newBuilderWith(html).append(firstNames[j*8+j2]).append("<BR>").append(lastNames[j*8+j2]).toString();


					html = TextBuilders.concat(html,"</TD>");
				}
				html = TextBuilders.concat(html,"</TR>");
			}

			//remainder
			int c = studentCount%8;
			// Leftover students fill a shorter last row; for 19 students c is 3, covering indices
			// 16 to 18. When the count is a multiple of 8, c is 0 and no partial row is added.
			if (c>0)
			{
				html = TextBuilders.concat(html,"<TR>" );
				for (int j=rows*8; j<rows*8+c; j++)
				{
					String fixedFirst= firstNames[j].replaceAll("[\\\\/?:\"*><|]","-");
					String fixedLast = lastNames[j].replaceAll("[\\\\/?:\"*><|]","-");
					String fixedStudentId = studentIds[j].replaceAll("[\\\\/?:\"*><|]","-");
					StringBuilder imageRefBuilder = TextBuilders.newBuilderWith("file://");
					imageRefBuilder.append(getExternalFilesDir(null));
					imageRefBuilder.append("/Photos/");
					imageRefBuilder.append(fixedFirst);
					TextBuilders.appendFour(imageRefBuilder,"_",fixedLast,"_",fixedStudentId);
					String imageRef = imageRefBuilder.append(".jpg").toString();

					html = TextBuilders.concat3(html,"<TD align=\"center\">","<FONT SIZE=3>");

					StringBuilder pathBuilder = new StringBuilder();
					pathBuilder.append(getExternalFilesDir(null));
					pathBuilder.append("/Photos/");
					pathBuilder.append(fixedFirst);
					TextBuilders.appendFour(pathBuilder,"_",fixedLast,"_",fixedStudentId);
					final String checkFilePath = pathBuilder.append(".jpg").toString();
					File f = new File(checkFilePath);
					if (f.exists())
					{

						html = TextBuilders.concat(html,"<div class=\"imageContainer\"\n" );
						html = TextBuilders.concat4(html,"style=\"background-image: url('",imageRef,"');\">" );
						html = TextBuilders.concat(html,"</div>" );
					}
					html = TextBuilders.newBuilderWith(html).append(firstNames[j]).append("<BR>").append(lastNames[j]).toString();

					html = TextBuilders.concat(html,"</TD>");
				}
				html = TextBuilders.concat(html,"</TR>");
			}

			html = TextBuilders.concat(html,"</TABLE>");

			// Same offscreen, hand-sized WebView setup as the other reports.
			WebView webView = new WebView(this);
			webView.layout(0, 0, 1000, 1400);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setPadding(2*spacing, 2*spacing, 2*spacing, 2*spacing);
			webView.loadDataWithBaseURL(null,html,"text/html", "utf-8", null);
			webView.setPictureListener(new PhotosPictureListener(this, webView, period));
			// the picture listener proceeds to the next step
		}
		else
		{

			//next class
			if (period<classCount-1)
			{
				// With photos off, the period's chain ends here; period classCount-1 is the last
				// class, so only earlier periods continue to another period.
				renderPeriodReport(period+1);
			}
			else
			{
				//end of line. generate pdf
				ArrayList<FileInputStream> inList = new ArrayList<>();
				// Same merge as at the end of renderPeriodReport and in PhotosSaveCallback; a
				// change to any output file name has to be made in all three merge loops and in
				// the picture listeners.
				ArrayList<File> inList2 = new ArrayList<>();

				try
				{
					for (int j=0; j<classCount; j++)
					{
						if (classSelected[j]==true)
						{
							//add attendance to list
							if (attendanceSwitch.isChecked())
							{
								String filePath = getExternalFilesDir(null)+"/PDF/SubstituteAttendance"+j+".pdf";
								File nf = new File(filePath);
								if (nf.exists())
								{
									FileInputStream fis = new FileInputStream(nf);
									inList.add(fis);
									inList2.add(nf);
								}
							}

							//add seating chart 1 to list
							if (seatingChart1Switch.isChecked())
							{
								String filePath = getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-1.pdf";
								File nf = new File(filePath);
								if (nf.exists())
								{
									FileInputStream fis = new FileInputStream(nf);
									inList.add(fis);
									inList2.add(nf);
								}
							}
						
							//add seating chart 2 to list
							if (seatingChart2Switch.isChecked())
							{
								String filePath = getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-2.pdf";
								File nf = new File(filePath);
								if (nf.exists())
								{
									FileInputStream fis = new FileInputStream(nf);
									inList.add(fis);
									inList2.add(nf);
								}
							}

							//add student photographs to list
							if (photosSwitch.isChecked())
							{
								Log.e("TAPRO33", "add photo "+j);
								String filePath = getExternalFilesDir(null)+"/PDF/SubstitutePhotos"+j+".pdf";
								File nf = new File(filePath);
								if (nf.exists())
								{
									FileInputStream fis = new FileInputStream(nf);
									inList.add(fis);
									inList2.add(nf);
								}
							}
						}
					}


					FileOutputStream os = new FileOutputStream(pdfFile);
					Document document = new Document();
					PdfCopy copy;
					try
					{
						// The merged file is written to pdfFile with the same steps as the merge
						// in renderPeriodReport.
						copy = new PdfSmartCopy(document, new FileOutputStream(pdfFile));
						document.open();
						PdfReader reader;
						for (File file : inList2)
						{
							reader = new PdfReader(file.getAbsolutePath());
							copy.addDocument(reader);
							reader.close();
						}

						document.close();

						//setup intent to view pdf
						Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);
						// The viewer intent is built the same way as in renderPeriodReport.
						checkGoogleDocsInstalled();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						if (googleDocsInstalled)
						{
							intent.setPackage("com.google.android.apps.docs");
						}
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);

					}
					catch (DocumentException e)
					{
						//problem making pdf
						e.printStackTrace();
					}
				}
				catch (FileNotFoundException e)
				{
					//couldn't find pdf
					e.printStackTrace();
				}
				catch (IOException e)
				{
					//couldn't open pdf
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sets googleDocsInstalled from whether the package manager knows the package it queries; the
	 * flag is reset first, so a package that has been removed is not reported as present.
	 */
	public void checkGoogleDocsInstalled()
	{
		googleDocsInstalled = false;
		try
		{
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// which leaves the flag false.
			getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
			googleDocsInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//not installed
		}
	}
	
	/**
	 * Fills the roster arrays for the period selected by classDataKey from a comma-separated
	 * stored list, four fields per student.
	 */
	public void loadStudentRoster()
	{
		String[] split = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classStudentNames"), classDataKey, prefs, " , ", ",");
		// Entry 0 and the final entry are not student fields, so two are subtracted before
		// dividing by four; e.g. 10 entries give 2 students, at indices 1-4 and 5-8. Fewer than 6
		// entries give 0, since Java integer division truncates toward zero.
		studentCount = (split.length - 2) / 4;

		// The arrays hold maxStudents (200) entries, so a stored roster must not list more
		// students than that.
		for (int j = 0; j<studentCount; j++)
		{
			// For each student the fields are ordered first name, last name, id, extra.
			firstNames[j] = split[j*4+1]; 
			lastNames[j] = split[j*4+2];
			studentIds[j] = split[j*4+3];
			studentExtras[j] = split[j*4+4];
		}
	}
}
