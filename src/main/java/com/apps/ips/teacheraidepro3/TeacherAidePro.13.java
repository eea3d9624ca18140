package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import app.ui.listeners.TeacherAideBannerHideListener;
import app.ui.listeners.TutorialVideosClickListener;
import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import java.io.File;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {
	public LinearLayout hintOverlay;
	public boolean attendanceMode;
	public String[] yearNames = new String[3];
	public String[] classNames = new String[20];
	public int currentYear=0;
	public int currentTerm=0;
	public int currentClass=0;
	public int classPosition;
	public int classId;
	public String[] lastNames=new String[201];
	public String[] assignmentDescriptions2=new String[20];
	public int[] periodIds = new int[20];
	public String[] attendanceColorHex = new String[12];
	public int padding;
	public float density=0;
	public int baseTextSize=0;
	public int columnSpacing=0;
	public int columnCount2=0;
	public int contentWidth=0;
	public int bubbleRows=0;
	public String deviceType;
	// store the app was installed from: "Google", "Amazon" or "SS"
	public String market="Google";
	public boolean isPremium=false;
	public int currentVersionCode=89;
	public int studentCount = 0;
	public static final String[] gmailScopes = new String[] {
			"https://www.googleapis.com/auth/gmail.send"};
	public String className;
	public boolean isLoading;
	public boolean darkMode = false;
	public boolean enableSound = false;
	public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	public SharedPreferences.Editor prefsEditor;

	public ImageView logoImage;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.AtRisk:
			// The subscription gate only applies when both the year and the term index are
			// non-zero; a non-premium user on year 0 or term 0 reaches the report without the
			// alert.
			if(!isPremium && currentYear!=0 && currentTerm != 0){
				showSubscriptionAlert(getString(R.string.PDFAtRiskSubscriptionAlert));
			} else {
				Intent AtRiskIntent = new Intent(TeacherAidePro.this, AtRiskStudents.class);                    	
				AtRiskIntent.putExtra("scale", density);
				AtRiskIntent.putExtra("deviceType", deviceType);
				AtRiskIntent.putExtra("currentYear",currentYear);
				AtRiskIntent.putExtra("currentTerm",currentTerm);
				AtRiskIntent.putExtra("darkMode",darkMode);
				if(attendanceMode){
					AtRiskIntent.putExtra("mode","Attendance");
				} else {
					AtRiskIntent.putExtra("mode", "Grades");
				}
				startActivity(AtRiskIntent);
			}
      	break;
		case R.id.Categories:
			Intent categoriesIntent = new Intent(TeacherAidePro.this, CategoriesAndWeightingNew.class);
			categoriesIntent.putExtra("currentYear",currentYear);
            // This screen takes the term as "currentMP" and the class as "currentPeriod", not the
            // "currentTerm"/"currentClass" keys most other screens use; keep each key matched to
            // what its target reads.
            categoriesIntent.putExtra("currentMP",currentTerm);
            categoriesIntent.putExtra("currentPeriod",currentClass);
            categoriesIntent.putExtra("scale", density);
        	categoriesIntent.putExtra("deviceType", deviceType);
        	categoriesIntent.putExtra("darkMode",darkMode);
        	startActivity(categoriesIntent);
        break;
	    case R.id.Charts:
	    	// Current data is saved before the charts screen opens, so that screen reads what is
	    	// on this screen now and not the last stored state.
	    	saveCurrentData();
	    	Intent chartIntent = new Intent(TeacherAidePro.this, Charts.class);
	    	chartIntent.putExtra("scale", density);
	    	chartIntent.putExtra("deviceType", deviceType);
	    	chartIntent.putExtra("market", market);
	    	chartIntent.putExtra("currentYear",currentYear);
	    	chartIntent.putExtra("currentTerm",currentTerm);
	    	chartIntent.putExtra("currentClass",currentClass);
	    	if(attendanceMode){
				chartIntent.putExtra("mode","Attendance");
			} else {
				chartIntent.putExtra("mode", "Assignments");
			}
	    	chartIntent.putExtra("darkMode",darkMode);
	    	startActivity(chartIntent);
	    	break;
	    case R.id.CombineTermGrades:
	    	// Unlike the other gated items, this gate ignores the term, so any non-zero year
	    	// blocks a non-premium user whatever term is selected.
	    	if(!isPremium && currentYear!=0){
				showSubscriptionAlert(getString(R.string.CombineTermSubscriptionMessage));
			} else{
				Intent CombineTermIntent = new Intent(TeacherAidePro.this, CombineTermGrades.class);
				CombineTermIntent.putExtra("currentYear", currentYear);
				CombineTermIntent.putExtra("currentTerm",currentTerm);
				CombineTermIntent.putExtra("currentPeriod",currentClass);
				CombineTermIntent.putExtra("classIdInt", classId);
				CombineTermIntent.putExtra("scale", density);
        		CombineTermIntent.putExtra("deviceType", deviceType);
        		CombineTermIntent.putExtra("darkMode",darkMode);
        		startActivity(CombineTermIntent);
	    	}
	    	break;
	    case R.id.ClassMessaging:
	    		Intent chooseStudentIntent = new Intent(TeacherAidePro.this, BulkMessaging.class);
        		chooseStudentIntent.putExtra("periodNum",20);
        		chooseStudentIntent.putExtra("scale", density);
        		chooseStudentIntent.putExtra("deviceType", deviceType);
				chooseStudentIntent.putExtra("currentYear", currentYear);
				chooseStudentIntent.putExtra("currentTerm", currentTerm);
				chooseStudentIntent.putExtra("currentClass", currentClass);
				chooseStudentIntent.putExtra("darkMode",darkMode);
				startActivity(chooseStudentIntent);
	    	break;
		case R.id.ClassNotes:
			calendarOptionsPopup(findViewById(R.id.ClassOptions));
			break;
		case R.id.DarkMode:
			if(darkMode){
				prefsEditor.putBoolean("darkMode", false);
			}else{
				prefsEditor.putBoolean("darkMode", true);
			}
			// commit() writes synchronously, so the stored flag is in place before the activity is
			// finished and restarted below.
			prefsEditor.commit();
			// restart the activity so the new theme is applied
			Intent restartIntent = getIntent();
			finish();
			startActivity(restartIntent);
		break;
	    case R.id.CSVExport:
			if(!isPremium && currentYear!=0 && currentTerm!=0){
	    			showSubscriptionAlert(getString(R.string.PDFCSVSubscriptionAlert));
	    		} else{
	    			Intent CSVExportIntent = new Intent(TeacherAidePro.this, SettingsCSVExport.class);                    	
	    			CSVExportIntent.putExtra("scale", density);
	    			CSVExportIntent.putExtra("deviceType", deviceType);
                    CSVExportIntent.putExtra("market", market);
                    CSVExportIntent.putExtra("currentYear",currentYear);
                    CSVExportIntent.putExtra("currentTerm",currentTerm);
                    CSVExportIntent.putExtra("darkMode", darkMode);
                    startActivity(CSVExportIntent);
	    		}
        break;
	    case R.id.EmailDeveloper:
	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor-mail.example"});
	    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	    	emailIntent.setType("plain/text");
	    	startActivity(emailIntent);
	    	break;
	    case R.id.GeneralSettings:
	    		Intent settingsIntent = new Intent(TeacherAidePro.this,Settings2.class);                    	
	    		settingsIntent.putExtra("scale", density);
	    		settingsIntent.putExtra("deviceType", deviceType);
	    		settingsIntent.putExtra("market", market);
				settingsIntent.putExtra("currentYear",currentYear);
				settingsIntent.putExtra("currentTerm",currentTerm);
				settingsIntent.putExtra("darkMode", darkMode);
				startActivity(settingsIntent);
	    		break;
		case R.id.GradingOptions:
			// Here the extra keys carry an "Int" suffix ("currentYearInt" and so on), unlike the
			// other screens.
			Intent intent = new Intent(this, GradeScale.class);                    	
			intent.putExtra("scale", density);
			intent.putExtra("deviceType", deviceType);
			intent.putExtra("currentYearInt", currentYear);
			intent.putExtra("currentTermInt", currentTerm);
			intent.putExtra("currentClassInt", currentClass);
			intent.putExtra("darkMode",darkMode);
			startActivity(intent);
	    		break;
	    case R.id.ManageStudents:
	    		Intent studentListIntent = new Intent(this, ManageStudentList.class);
				studentListIntent.putExtra("currentYear",currentYear);
				studentListIntent.putExtra("currentTerm",currentTerm);
				studentListIntent.putExtra("currentClass",currentClass);
	    		studentListIntent.putExtra("deviceType", deviceType);
				// yearNames has 3 entries and classNames has 20, so currentYear must stay within
				// 0..2 and currentClass within 0..19, or these lookups throw. A null class name
				// would throw at equals.
				studentListIntent.putExtra("yearName", yearNames[currentYear]);
				studentListIntent.putExtra("market", market);
				studentListIntent.putExtra("darkMode",darkMode);
				// An empty class name falls back to a numbered label, counted from 1: currentClass
				// 0 shows as "Period 1".
				if(classNames[currentClass].equals("")){
					studentListIntent.putExtra("className",(getString(R.string.Period)+ " " + (currentClass+1)));
	    		} else {
					// Stored class names encode commas as "*!"; they are turned back into commas
					// for display.
					studentListIntent.putExtra("className", classNames[currentClass].replace("*!", ",")); 
				} 
				startActivity(studentListIntent);
	    		break;
	    case R.id.OtherApps:
	    		Intent otherAppsIntent = new Intent(TeacherAidePro.this, OtherApps.class);
				otherAppsIntent.putExtra("market", market);
	    		otherAppsIntent.putExtra("deviceType", deviceType);
	    		otherAppsIntent.putExtra("darkMode",darkMode);
	    		startActivity(otherAppsIntent);
	    		break;
	    case R.id.PDFReports:
	    	// The save runs before the premium check, so current data is written even when the
	    	// subscription alert is shown and no report opens.
	    	saveCurrentData();
	    	if(!isPremium && currentYear!=0 && currentTerm!=0){
	    		showSubscriptionAlert(getString(R.string.PDFDetailedReportSubscriptionAlert));
	    	} else{
	    		Intent PDFIntent = new Intent(TeacherAidePro.this,PDFTextReports.class);
	    		PDFIntent.putExtra("currentPeriod",currentClass);
	    		PDFIntent.putExtra("currentMP",currentTerm);
	    		PDFIntent.putExtra("currentYear",currentYear);
	    		PDFIntent.putExtra("studentNumber",studentCount);
	    		PDFIntent.putExtra("scale", density);
	    		PDFIntent.putExtra("deviceType", deviceType);
	    		PDFIntent.putExtra("darkMode",darkMode);
	    		startActivity(PDFIntent);
	    	}
        break;
	    case R.id.RateApp:
	    	String rateAppString = "";
	    	// Any market other than "Google" or "SS" falls through to the Amazon store link.
	    	if(market.equals("Google")){
	    		rateAppString = "market://details?id=com.apps.ips.teacheraidepro3";
	    	} else if(market.equals("SS")){
	    		rateAppString = "samsungapps://ProductDetail/com.apps.ips.teacheraidepro3";
	    	} else {
	    		rateAppString = "amzn://apps/android?p=com.apps.ips.teacheraidepro3";
	    	}
			Uri rateURI=Uri.parse(rateAppString);
			Intent rateAppIntent=new Intent(Intent.ACTION_VIEW,rateURI);
			startActivity(rateAppIntent);
        break;
	    case R.id.RequestFeature:
	    	Uri requestURI=Uri.parse("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform");
			Intent requestFeatureIntent=new Intent(Intent.ACTION_VIEW,requestURI);
			startActivity(requestFeatureIntent);
        break;
		case R.id.SearchStudents:
			Intent searchIntent = new Intent(TeacherAidePro.this, BrowseStudents.class);
			searchIntent.putExtra("currentYear",currentYear);
			searchIntent.putExtra("deviceType", deviceType);
			searchIntent.putExtra("yearName", yearNames[currentYear]);
			searchIntent.putExtra("darkMode",darkMode);
			startActivity(searchIntent);

		break;
	    case R.id.Share:
	    	Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
	    	shareAppIntent.setType("text/plain");
	    	String shareBody = getString(R.string.ShareAppBody);
	    	// The shared graphic is read from the app's external files directory and exposed
	    	// through the package's ".provider" FileProvider authority. The file must exist there
	    	// and be covered by that provider's paths, or getUriForFile throws.
	    	File getFile = new File(getExternalFilesDir(null), "sharegraphic.jpg");
            Uri shareURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", getFile);
	    	// For a market value that matches none of these, shareBody keeps the default Google
	    	// text set above.
	    	if(TeacherAidePro.this.market.equals("Google")) {
				shareBody = getString(R.string.ShareAppBody);
			} else if(TeacherAidePro.this.market.equals("Amazon")) {
				shareBody = getString(R.string.ShareAppBodyAmazon);
			} else if(TeacherAidePro.this.market.equals("SS")) {
				shareBody=getString(R.string.ShareAppBodySS)+
					"http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=YOUR_CONTENT_ID";
			}
			shareAppIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
	    	shareAppIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Uri myURI = Uri.fromFile(getFile);
            shareAppIntent.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(shareAppIntent, getString(R.string.ShareViaText)));
        break;
	case R.id.TipsOverlay:
		// enableSound doubles as an "overlay is showing" flag. Once set, choosing this item again
		// does nothing until something clears it, which stops a second overlay being stacked on
		// the first.
		if(!enableSound) {
			int textSize;
			int whiteColor = 0xFFFFFFFF;
			if(deviceType.equals("phone")) {
				textSize = 13;
			} else {
				textSize = 16;
			}
			int currentColor = getColor(R.color.TipScreenColor);
			if(darkMode) {
				currentColor = Color.parseColor("#CC5E5E5E");
			}
			enableSound = true;
			LinearLayout.LayoutParams hintOverlayForLL;
			hintOverlayForLL = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// left edge of the highlighted column
			int columnAlign = contentWidth + (int) (density * 130.0f);
			int leftInset;
			// While data is not loading, the bubbleRows inset shifts the highlighted column right
			// and widens the row 5 and row 6 left spacers. While loading, the inset is 0.
			if (!isLoading) {
				leftInset = bubbleRows;
				columnAlign += leftInset;
			} else {
				leftInset = 0;
			}
			hintOverlay = new LinearLayout(this);
			hintOverlay.setOrientation(LinearLayout.VERTICAL);
			// Tapping anywhere on the overlay goes to this listener, which is given this activity.
			hintOverlay.setOnClickListener(new TeacherAideBannerHideListener(this));
			int topOfTop = (int) (density * 60);
			LinearLayout topTopRow = new LinearLayout(this); 
			topTopRow.setOrientation(LinearLayout.HORIZONTAL); 							// ROW 1
			topTopRow.setGravity(Gravity.BOTTOM | Gravity.START);
			LinearLayout topBar = new LinearLayout(this); 							
			topBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams topBarLP = new LinearLayout.LayoutParams(
					columnCount2 - (int) (density * 80),
					topOfTop);
			topBar.setLayoutParams(topBarLP);
			ImageView topImage = new ImageView(this);
			topImage.setImageResource(R.drawable.hints_circle2);
			// MULTIPLY tints the circle image with the overlay colour so it blends with the
			// surrounding bars.
			topImage.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout histRow = new LinearLayout(this); 							
			histRow.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams histRowLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			histRow.setLayoutParams(histRowLP);
			topTopRow.addView(topBar);
			topTopRow.addView(topImage);
			topTopRow.addView(histRow);
			LinearLayout topRow = new LinearLayout(this); 								// ROW 2
			LinearLayout.LayoutParams topRowLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (density * 35));
			topRow.setLayoutParams(topRowLP);
			topRow.setOrientation(LinearLayout.HORIZONTAL);
			topRow.setGravity(Gravity.END);
			topRow.setBackgroundColor(currentColor);
			TextView topTitle = new TextView(this);
			topTitle.setTextSize(baseTextSize);
			topTitle.setGravity(Gravity.END);
			topTitle.setTextColor(whiteColor);
			topTitle.setText(getString(R.string.ManageStudents));
			topRow.addView(topTitle);
			int liveChatRowHeight = (int) (density * 55);
			LinearLayout topTopGap = new LinearLayout(this); 
			topTopGap.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams topTopGapLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					liveChatRowHeight);
			topTopGap.setLayoutParams(topTopGapLP);
			LinearLayout bubbleRowOne = new LinearLayout(this); 						// ROW 3
			bubbleRowOne.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout rowOneLeftBar = new LinearLayout(this); 						
			rowOneLeftBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams rowOneLeftBarLP = new LinearLayout.LayoutParams(
					columnAlign,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rowOneLeftBar.setLayoutParams(rowOneLeftBarLP);	
			ImageView bubbleImageOne = new ImageView(this);								
			bubbleImageOne.setImageResource(R.drawable.hints_circle2);
			bubbleImageOne.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout rowOneMinusLeft = new LinearLayout(this); 				
			rowOneMinusLeft.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams rowOneMinusLeftLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rowOneMinusLeft.setLayoutParams(rowOneMinusLeftLP);
			bubbleRowOne.addView(rowOneLeftBar);
			bubbleRowOne.addView(bubbleImageOne);
			bubbleRowOne.addView(rowOneMinusLeft);
			int mapRowHeight = (int) (density * 40);
			LinearLayout map = new LinearLayout(this);									// ROW 4
			map.setOrientation(LinearLayout.HORIZONTAL);
			map.setBackgroundColor(currentColor);
			LinearLayout gapLeftBar = new LinearLayout(this); 								
			LinearLayout.LayoutParams gapLeftBarLP = new LinearLayout.LayoutParams(
					columnAlign,
					LinearLayout.LayoutParams.MATCH_PARENT);
			gapLeftBar.setLayoutParams(gapLeftBarLP);
			TextView gapMapButtons = new TextView(this);
			gapMapButtons.setWidth((int) (density * 180));
			gapMapButtons.setHeight(mapRowHeight);
			gapMapButtons.setTextSize(baseTextSize);
			gapMapButtons.setGravity(Gravity.CENTER);
			gapMapButtons.setTextColor(whiteColor);
			if(attendanceMode) {
				gapMapButtons.setText(getString(R.string.AttendanceOptionsText));
			} else {
				gapMapButtons.setText(getString(R.string.AssignmentOptionsText));
			}
			LinearLayout rightGap = new LinearLayout(this); 
			rightGap.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			map.addView(gapLeftBar);
			map.addView(gapMapButtons);
			map.addView(rightGap);
			LinearLayout row4 = new LinearLayout(this); 		
			row4.setOrientation(LinearLayout.HORIZONTAL); 								// ROW 5
			int nonBubbleWidth = (int) (density * 5);
			LinearLayout row4Left = new LinearLayout(this); 	
			row4Left.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4LeftLp = new LinearLayout.LayoutParams(
					nonBubbleWidth + leftInset,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4Left.setLayoutParams(row4LeftLp);										
			ImageView row4BubbleLeft = new ImageView(this);
			row4BubbleLeft.setImageResource(R.drawable.hints_circle2);
			row4BubbleLeft.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			int bubbleWidth = (int) (density * 80);
			LinearLayout row4BubbleBar = new LinearLayout(this); 							
			row4BubbleBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4BubbleLP = new LinearLayout.LayoutParams(
					bubbleWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4BubbleBar.setLayoutParams(row4BubbleLP);
			ImageView row4BubbleMid = new ImageView(this);
			row4BubbleMid.setImageResource(R.drawable.hints_circle2);
			row4BubbleMid.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			// row4BubbleRight is configured but never added to row4; only the left and middle
			// circles appear in this row.
			ImageView row4BubbleRight = new ImageView(this);
			row4BubbleRight.setImageResource(R.drawable.hints_circle2);
			row4BubbleRight.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			LinearLayout row4BubbleRightBar = new LinearLayout(this); 
			row4BubbleRightBar.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams row4BubbleMinusLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			row4BubbleRightBar.setLayoutParams(row4BubbleMinusLP);		
			row4.addView(row4Left);
			row4.addView(row4BubbleLeft);
			row4.addView(row4BubbleBar);
			row4.addView(row4BubbleMid);
			row4.addView(row4BubbleRightBar);
			// STUDENT OPTIONS AND DETAILS TEXT
			LinearLayout txtContainer = new LinearLayout(this);							// ROW 6
			txtContainer.setHorizontalGravity(Gravity.NO_GRAVITY);
			txtContainer.setBackgroundColor(currentColor);
			int studentOptionsText = (int) (density * 100);
			TextView tvRowLeft = new TextView(this);							
			tvRowLeft.setWidth(leftInset);
			TextView tvRowCat = new TextView(this);
			tvRowCat.setText(getString(R.string.HintsStudentOptions));
			float textSizeDp = textSize;
			tvRowCat.setTextSize(textSizeDp);
			tvRowCat.setTextColor(whiteColor);
			tvRowCat.setGravity(Gravity.START);
			tvRowCat.setWidth(studentOptionsText);
			tvRowCat.setPadding(padding,0,0,0);
			TextView tvRowName = new TextView(this);							
			tvRowName.setText(getString(R.string.StudentDetails));
			tvRowName.setTextSize(textSizeDp);
			tvRowName.setTextColor(whiteColor);
			tvRowName.setGravity(Gravity.START);
			tvRowName.setPadding(padding,0,0,0);
			tvRowName.setWidth(contentWidth);
			txtContainer.addView(tvRowLeft);
			txtContainer.addView(tvRowCat);
			txtContainer.addView(tvRowName);

			// fills the rest of the screen height above the bottom row
			LinearLayout homeScreenContainer = new LinearLayout(this);						
			homeScreenContainer.setOrientation(LinearLayout.VERTICAL);
			homeScreenContainer.setBackgroundColor(currentColor);
			LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(columnSpacing
							- 37.0f * density * 4.0f
							- liveChatRowHeight
							- (20.0f * density * 3.0f + 40.0f * density * 2.0f)
							- density * 50.0f)
			);
			homeScreenContainer.setLayoutParams(containerLP);
			homeScreenContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout videoTitleRow = new LinearLayout(this);
			videoTitleRow.setGravity(Gravity.CENTER);
			TextView videoTitleText = new TextView(this);
			videoTitleText.setText(getString(R.string.YouTubeTutorials));
			videoTitleText.setTextSize(22);
			videoTitleText.setTextColor(whiteColor);
			videoTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
			videoTitleText.setTypeface(null, Typeface.BOLD);
			videoTitleText.setPadding(0, (padding * 4), 0, 0);
			videoTitleText.setOnClickListener(new TutorialVideosClickListener(this));
			videoTitleRow.addView(videoTitleText);
			homeScreenContainer.addView(videoTitleRow);
			ImageView imageLeft = new ImageView(this);
			imageLeft.setImageResource(R.drawable.hints_circle2);
			imageLeft.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
			imageLeft.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout newEditContainer = new LinearLayout(this);
			newEditContainer.setOrientation(LinearLayout.HORIZONTAL);
			// The spacer takes the columnCount2 width minus the 170 dp label, so the label sits
			// flush right. e.g. density 3.0 leaves columnCount2 - 510 px for the spacer.
			int newBarWidth = (int) (columnCount2 - (density * 170));
			LinearLayout.LayoutParams newEditContainerLP;
			newEditContainerLP = new LinearLayout.LayoutParams(
			newBarWidth,
			LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout newEditSpace2 = new LinearLayout(this);
			newEditSpace2.setBackgroundColor(currentColor);
			newEditSpace2.setLayoutParams(newEditContainerLP);
			TextView newEditTextView = new TextView(this);
			if(attendanceMode) {
				newEditTextView.setText(getString(R.string.NewAttendance));
			} else {
				newEditTextView.setText(getString(R.string.NewAssignment));
			}
			newEditTextView.setTextSize(16);
			newEditTextView.setWidth((int) (density * 170));
			newEditTextView.setGravity(Gravity.START);
			newEditTextView.setBackgroundColor(currentColor);
			newEditTextView.setTextColor(whiteColor);
			newEditContainer.addView(newEditSpace2);
			newEditContainer.addView(newEditTextView);

			LinearLayout disclaimerGap3 = new LinearLayout(this);
			disclaimerGap3.setBackgroundColor(currentColor);
			disclaimerGap3.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Rows are added top to bottom in this order, and each row's height sets where the
			// circles fall. Reordering or resizing one row shifts every row below it.
			hintOverlay.addView(topTopRow);
			hintOverlay.addView(topRow);
			hintOverlay.addView(topTopGap);
			hintOverlay.addView(bubbleRowOne);
			hintOverlay.addView(map);
			hintOverlay.addView(row4);
			hintOverlay.addView(txtContainer);
			hintOverlay.addView(homeScreenContainer);
			hintOverlay.addView(newEditContainer);
			hintOverlay.addView(disclaimerGap3);

			// addContentView lays the overlay on top of the existing content instead of replacing
			// it, so the screen stays visible through the circle gaps.
			TeacherAidePro.this.addContentView(hintOverlay, hintOverlayForLL);

		}
		break;
	    case R.id.WhatsNew:
	    		Intent aboutIntent = new Intent(TeacherAidePro.this,com.apps.ips.teacheraidepro3.WhatsNew.class);
	    		// The version code goes in as "firstRunNumber", which is the key the target screen
	    		// receives it under.
	    		aboutIntent.putExtra("firstRunNumber", currentVersionCode);
	    		aboutIntent.putExtra("deviceType", deviceType);
	    		aboutIntent.putExtra("scale", density);
	    		aboutIntent.putExtra("darkMode", darkMode);
				aboutIntent.putExtra("market",market); 
        		TeacherAidePro.this.startActivity(aboutIntent);     
			break;
		case R.id.Website:
			Uri uriUrl = Uri.parse("http://www.product-site.example");
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
        break;
		default:
		    break;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
