package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;

import app.ui.listeners.CalendarDisplayHelper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.google.api.services.classroom.Classroom;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeacherAidePro extends androidx.appcompat.app.AppCompatActivity implements TextToSpeech.OnInitListener,
		PurchasingListener,
		c.d.a.b.a.a.d.a_2 {

	public static final String[] gmailScope = {"https://www.googleapis.com/auth/gmail.send"};

	public int screenWidth;
	public int bubbleRows;
	public LinearLayout headerLayout;
	public float pixelDensity;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public int tabBarWidth;
	public int checkIconSize;
	public boolean gradesVisible;
	public boolean isLoading;
	public LinearLayout bottomSpacerLayout;
	public boolean isValidEmail;
	public ImageView iconImage;
	public int lastEditedStudentIndex;
	public int nextLicenseCheck;
	public LinearLayout nameColumn;
	public LinearLayout analyzeLayout;
	public LinearLayout buttonLayout;
	public LinearLayout streamTabBar1;
	public LinearLayout chartLayout;
	public LinearLayout streamHeadersLayout;
	public LinearLayout centerPanel;
	public Classroom classroomService;
	public LinearLayout attendanceColumn;
	public ImageView bottomLogo;
	public int cellPadding;
	public NestedScrollView scrollView;
	public int HalfSize;
	public boolean isPremium = false;
	public boolean darkTheme = false;

	// Attendance status codes used in the app
	public final String[] attendanceStatusValues = new String[]{
			"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};

	public int[] couponIds = new int[5];
	public int[] couponCounts = new int[5];

	public int totalStudents = 0;
	public int totalAssessments = 0;
	public int totalAssignments = 0;

	public int selectedRowIndex = -1;

	public String[] classNameList = new String[20];
	public int schoolYear = 0;
	public int termValue = 0;

	public String[] symbolStrings = new String[12];
	public String[] labelStrings = new String[12];

	public String[] studentFirstNames = new String[201];
	public String[] studentStatuses = new String[201];
	public String[] assessmentScores = new String[201];
	public String[][] attendanceEntries = new String[201][200];

	public final TextView[] nameTextViews = new TextView[201];
	public final TextView[] positionTextViews = new TextView[201];
	public TextView[] archiveYearTextViews = new TextView[201];

	public LinearLayout[] avatarContainers = new LinearLayout[201];
	public LinearLayout[] calendarContainers = new LinearLayout[201];
	public LinearLayout[] listPanels = new LinearLayout[201];
	public LinearLayout[] headerContainers = new LinearLayout[201];

	public int licenseCheckDays = -1;
	public int subscriptionGracePeriodDays = 5;

	public String proSku = "com.apps.ips.teacheraidepro3.premiumfeatures";

	public int photosWidth = 0;
	public int scrollViewWidth = 0;

	public String buildAttendanceHtml(int studentIndex, int dateColumn) {

		StringBuilder strHTML = new StringBuilder();
		int classKey;
		String[] tempArray1;
		String[] dateArray;
		long parsedDate;
		boolean commentsNotNull = false;
		boolean commentsNotBlank = false;
		// Class data is stored under a key made of year, term and class index
		classKey = schoolYear * 10000 + termValue * 100 + studentIndex;
		// Names, IDs and the per-student attendance keys below all use this same class key, so a
		// student's records are found by class key plus first name, last name and ID joined with
		// no separator.
		tempArray1 = prefs.getString("classStudentNames" + classKey, " , ").split(",");

		// Each student takes four comma-separated slots after one leading slot, plus one trailing
		// slot, so (length - 2) / 4 gives the student count; the default " , " splits to two items
		// and yields zero students.
		lastEditedStudentIndex = (tempArray1.length - 2) / 4;
		String[] ccFirstName = new String[lastEditedStudentIndex];
		String[] ccLastName = new String[lastEditedStudentIndex];
		String[] studentIDs = new String[lastEditedStudentIndex];
		String[] ccAttendanceStatus = new String[lastEditedStudentIndex];
		String[] comments = new String[lastEditedStudentIndex];
		dateArray = prefs.getString("date" + classKey, " , ").split(",");
		int dateIndex = 1;
		// Slot 0 of the date list is skipped, so date column 0 reads slot 1; the per-student
		// attendance and comment lists use the same offset.
		dateIndex += dateColumn;

		// A stored date with a decimal point is read as seconds and turned into milliseconds, for
		// example "1700000000.5" becomes 1700000000500; a value with no point is taken as
		// milliseconds already.
		if (dateArray[dateIndex].contains(".")) {
			parsedDate = (long) (Double.parseDouble(dateArray[dateIndex]) * 1000);
		} else parsedDate = Long.parseLong(dateArray[dateIndex]);
		String[] AttendanceArray;
		for (int d = 0; d < lastEditedStudentIndex; d++) {
			ccFirstName[d] = tempArray1[1 + d * 4];
			ccLastName[d] = tempArray1[2 + d * 4];
			studentIDs[d] = tempArray1[3 + d * 4];
			AttendanceArray = prefs.getString("attendance" + classKey + ccFirstName[d] + ccLastName[d] + studentIDs[d], " , ").split(",");
			// The status and comment lists are indexed at the same slot as the date, so a student
			// whose list is shorter than the date list throws here.
			ccAttendanceStatus[d] = AttendanceArray[dateIndex];
			AttendanceArray = prefs.getString("attendanceCom" + classKey + ccFirstName[d] + ccLastName[d] + studentIDs[d], " , ").split(",");
			comments[d] = AttendanceArray[dateIndex];
		}

		// The ID column is added only when at least one student has a non-empty ID.
		for (int u = 0; u < lastEditedStudentIndex; u++) {
			if (!studentIDs[u].equals("")) {
				commentsNotNull = true;
			}
		}

		// The comments column is added only when at least one student has a non-empty comment;
		// when none has, the status column takes the rounded right corner.
		for (int u = 0; u < lastEditedStudentIndex; u++) {
			if (!comments[u].equals("")) {
				commentsNotBlank = true;
			}
		}

		// Counts how many students carry each status code; the index matches
		// attendanceStatusValues and labelStrings, and a status matching no code is left out of
		// every count.
		int[] uniqueC2 = new int[12];
		for (int i = 0; i < 12; i++)
			uniqueC2[i] = 0;
		for (int i = 0; i < lastEditedStudentIndex; i++) {
			for (int g = 0; g < 12; g++) {
				if (ccAttendanceStatus[i].equals(attendanceStatusValues[g])) {
					uniqueC2[g]++;
				}
			}
		}
		CalendarDisplayHelper calDisplay1 =
				new CalendarDisplayHelper();

		String monthDate = calDisplay1.getMonthName(this, parsedDate) + " " + calDisplay1.getDayOfMonth(this, parsedDate);

		strHTML.append("<html><head>")
				.append("<style>\n" +
						"th.straight {color: #FFFFFF;}\n" +
						"th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
						"th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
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
						"</style>\n\n")
				.append("</head>").toString();

		// Without premium, every page carries the faint watermark text behind the table.
		if (!isPremium) {
			strHTML.append("<div class = \"watermark\">")
					.append(getString(R.string.WaterMarkText))
					.append("</div>").toString();
		}
		File file = new File(new StringBuilder().append(getExternalFilesDir(null)).append("/Logo.png").toString());
		String header = prefs.getString("pdfHeaderText", "");

		if (file.exists()) {
			Bitmap bitmap = new BitmapDrawable(getResources(),
					new StringBuilder().append(getExternalFilesDir(null)).append("/Logo.png").toString()).getBitmap();
			// the logo is shown 50 high, keeping its aspect ratio
			int width = bitmap.getWidth() * 50 / bitmap.getHeight();
			// The logo is rasterised at four times its shown size, 200 high, so the PDF stays
			// sharp; for a 300x150 logo the shown width is 100 and the bitmap is 400x200.
			int height2 = 200;
			int width2 = width * 4;
			bitmap = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byte_arr = stream.toByteArray();

			String encodedString;
			encodedString = BaseEncoding.base64().encode(byte_arr);
			strHTML.append("<TABLE BORDER=\"0\">");
			strHTML.append("<TR><TD>");
			strHTML.append(new StringBuilder().append("<img src=\"data:image/png;base64,").append(encodedString)
					.append("\" width=\"").append(width).append("\" height=\"").append(50).append("\"></TD>").toString());

			strHTML.append("<TD><I><FONT SIZE=3>");

			// In the stored header, "#!" separates lines and "*!" stands for a comma, because
			// commas are the list separator in preferences.
			tempArray1 = header.split("#!");
			for (int k = 0; k < tempArray1.length; k++) {
				strHTML.append(tempArray1[k].replace("*!", ","))
						.append("<BR>");
			}
			strHTML.append("</I></TD></TR>");
			strHTML.append("</TABLE>");
			strHTML.append("____________________________________________________________________________________________________________________________________________<BR><BR>");

		} else {

			if (!header.equals("")) {
				tempArray1 = header.split("#!");
				for (int k = 0; k < tempArray1.length; k++) {
					strHTML.append(tempArray1[k].replace("*!", ","))
							.append("<BR>");
				}
				strHTML.append("____________________________________________________________________________________________________________________________________________<BR><BR>");
			}
		}


		strHTML.append(new StringBuilder().append("<body style='margin:20;'>").append(classNameList[studentIndex].replace("*!", ",")).append(" ").append(getString(R.string.Attendance)).append(": ").append(monthDate).append("<BR><BR>").toString());
		strHTML.append(new StringBuilder().append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">").toString());
		strHTML.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"></th>");

		// Only status codes used by at least one student get a column in the summary table, and
		// the count row below must skip exactly the same codes so the two rows stay aligned.
		for (int d = 0; d < 12; d++) {
			if (uniqueC2[d] > 0) {
				strHTML.append(new StringBuilder().append("<td style=\"width:50px\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>").append(labelStrings[d]).append("</TD>").toString());
			}
		}
		strHTML.append("<th class=\"roundRight\" BGCOLOR=\"#0F73C6\"></th>");
		strHTML.append(new StringBuilder().append("</TR>").append(new StringBuilder().append("<TR>").append("<td BGCOLOR=\"#EBEBEB\"></td>").toString()).toString());
		for (int d = 0; d < 12; d++) {
			if (uniqueC2[d] > 0) {
				strHTML.append(new StringBuilder().append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\">")
						.append("<FONT SIZE=3>")
						.append(uniqueC2[d])
						.append("</TD>").toString());
			}
		}
		strHTML.append("<td BGCOLOR=\"#EBEBEB\"><td></TR></TABLE>");
		strHTML.append("<BR>");


		strHTML.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
		strHTML.append("<TR><th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.FirstNameHeader) + "&nbsp</B></Th>");
		strHTML.append(new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.LastNameHeader)).append("&nbsp</B></Th>").toString());

		if (commentsNotNull) {
			strHTML.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.StudentID)).append("&nbsp</B></Th>").toString();
		}
		if (commentsNotBlank) {
			strHTML.append("<Th BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>");
			strHTML.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Comments)).append("&nbsp</B></Th>").toString());
		} else strHTML.append(new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp").append(getString(R.string.Status)).append("&nbsp</B></Th>").toString());
		strHTML.append("</TR>");

		for (int d = 0; d < lastEditedStudentIndex; d++) {
			strHTML.append(new StringBuilder().append("<TR ").append((d % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"").append("><TD>").append("<FONT SIZE=3>").append("&nbsp")
					.append(ccFirstName[d]).append("&nbsp</TD>").toString());
			strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp")
					.append(ccLastName[d])
					.append("&nbsp</TD>").toString());

			if (commentsNotNull) {
				strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").toString()).append(studentIDs[d]).append("&nbsp</TD>").toString();
			}
			// At most one status cell is written per row; a status matching no code leaves the row
			// one cell short.
			for (int g = 0; g < 12; g++) {
				if (ccAttendanceStatus[d].equals(attendanceStatusValues[g])) {
					strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").toString()).append(labelStrings[g]).append("&nbsp</TD>").toString();
				}
			}


			if (commentsNotBlank) {
				strHTML.append(new StringBuilder().append("<TD>").append("<FONT SIZE=3>").append("&nbsp").append(comments[d].replace("*!", ",")).append("&nbsp</TD>").toString());
			}
			strHTML.append("</TR>");
		}

		return strHTML.append("</TABLE>").toString();

	}

	/**
	 * Only subscription receipts are passed on; other product types are ignored.
	 */
	public void handleSubscriptionReceipt(Receipt receipt, UserData userData) {
		// ordinal 2 is the subscription product type
		if (receipt.getProductType().ordinal() == 2) {
			Log.d("TeacherAide", "handle subscription receipt: ");
			processReceipt(receipt);
		}
	}

	public void processReceipt(final Receipt receipt) {
		Log.d("TeacherAide", "Receipt: ");

		try {

			if (receipt.isCanceled()) {
				Log.d("TeacherAide", "receipt is cancelled");
			} else {
				// Whole days since the Unix epoch, used so the next licence check is a day count
				// and not a time.
				final long unixTime = System.currentTimeMillis() / 86400000L;
				if (receipt.getSku().equals(proSku)) {
					// The subscription is taken as valid for the grace period, and the stored day
					// number marks when it must be checked again.
					nextLicenseCheck = (int) (unixTime + subscriptionGracePeriodDays);
					editor.putInt("nextLicenseCheckInDays", nextLicenseCheck);
					editor.commit();
					licenseCheckDays = subscriptionGracePeriodDays;
					Log.d("TeacherAide", "Subscription is valid");
					// Fulfilment is reported only for the pro product; receipts for other products
					// are neither fulfilled nor unlock premium.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					final GlobalVar myapp = ((GlobalVar) getApplicationContext());
					myapp.setPurchased(Boolean.TRUE);
					isPremium = true;
					// Premium content is reloaded and redrawn right away so the watermark and
					// locked views go away without a restart.
					reloadTab1();
					refreshPremiumViews();
				}
				editor.commit();
			}
		} catch (Throwable t) {
			// receipt problems are ignored
		}
	}



	/**
	 * Rows are marked as present unless the student is inactive, marked "called", or has UA or AE
	 * in the latest assessment column; with no assessments every row shows as present.
	 */
	public void updateRowBackgrounds() {
		for (int w = 0; w < totalStudents; w++) {
			if (totalAssessments > 0) {
				// totalAssessments - 1 is the newest column, so this assumes totalAssessments
				// never goes past the 200 columns of attendanceEntries.
				if (!studentStatuses[w].equals("inactive") && !assessmentScores[w].equals("called") && !attendanceEntries[w][totalAssessments - 1].equals("UA") && !attendanceEntries[w][totalAssessments - 1].equals("AE")) {
					listPanels[w].setBackgroundResource(2131230812);
					headerContainers[w].setBackgroundResource(2131230812);
				} else {
					// Rows not marked as present use a different background in the dark theme.
					if (darkTheme) {
						listPanels[w].setBackgroundResource(2131230811);
						headerContainers[w].setBackgroundResource(2131230811);
					} else {
						listPanels[w].setBackgroundResource(2131230810);
						headerContainers[w].setBackgroundResource(2131230810);
					}

				}
			} else {
				listPanels[w].setBackgroundResource(2131230812);
				headerContainers[w].setBackgroundResource(2131230812);
			}
		}
	}

	/**
	 * Adjust layout dimensions based on screen size and density.
	 */
	public void layoutTable() {
		// All sizes are in dp times the pixel density; the +1 covers rounding down, for example 44
		// dp at density 2.625 gives 116 and then 116.5, which is cast to 116.
		final int checkFrameHeight = (int) (44 * pixelDensity + 1);
		int contentPanelStartX = (int) (15 * pixelDensity);
		final int bubbleSize = (int) (78 * pixelDensity + 1);
		int availableWidth = (int) (22 * pixelDensity);
		// The row height is the name line plus the position line, 22 dp + 15 dp; checkIconSize and
		// tabBarWidth both take this value.
		int rowHeightPx = availableWidth + contentPanelStartX;
		checkIconSize = rowHeightPx;

		if (gradesVisible) {
			scrollViewWidth = (int) (pixelDensity * 120);
			if (screenWidth < 350) {
				photosWidth = (int) (pixelDensity * 90);
			} else if (screenWidth < 500) {
				photosWidth = (int) (pixelDensity * 120);
			} else {
				photosWidth = (int) (pixelDensity * 160);
			}
			scrollView.setPadding(0, 0, 0, 0);
			headerLayout.setPadding(0, 0, 0, 0);
		} else {

			if (screenWidth > 500) {
				scrollViewWidth = (int) (200 * pixelDensity);
			} else if (screenWidth > 350) {
				scrollViewWidth = (int) (140 * pixelDensity);
			} else {
				scrollViewWidth = (int) (120 * pixelDensity);
			}
			if (screenWidth > 350) {
				// With grades hidden the photo column takes what is left of half the screen after
				// the other fixed columns and margins; narrow screens leave out the check frame
				// and use larger margins.
				photosWidth = HalfSize - rowHeightPx - checkFrameHeight - scrollViewWidth - (int) (40 * pixelDensity);
			} else {
				photosWidth = HalfSize - rowHeightPx - scrollViewWidth - (int) (38 * pixelDensity) - (int) (35 * pixelDensity);
			}


			// The photo column is limited to 260 dp so wide screens do not stretch it.
			if ((int) (photosWidth / pixelDensity) > 260) {
				photosWidth = (int) (260 * pixelDensity);
			}


			// centre the table in the space that is left over
			int remainingSpace = (HalfSize - rowHeightPx - photosWidth - checkFrameHeight - scrollViewWidth - (int) (pixelDensity * 32)) / 2;
			bubbleRows = remainingSpace;
			if (remainingSpace > 0) {
				scrollView.setPadding(remainingSpace, 0, 0, 0);
				headerLayout.setPadding(bubbleRows, 0, 0, 0);
			} else {
				scrollView.setPadding(0, 0, 0, 0);
				headerLayout.setPadding(0, 0, 0, 0);
			}
		}
		int listRowHeight = (int) (pixelDensity * 30) + checkIconSize;
		tabBarWidth = checkIconSize;

		// The bottom row is cleared and filled again in a fixed order (buttons, names, then the
		// attendance column and a separator when grades are shown), so calling this again does not
		// add the views twice.
		bottomSpacerLayout.removeAllViews();
		final int spacerWidth = (int) (pixelDensity * 30);
		bottomLogo.setVisibility(View.VISIBLE);
		if (gradesVisible) {
			analyzeLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth, bubbleSize));
		} else {

			if (screenWidth > 350) {
				analyzeLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth + (int) (10 * pixelDensity), bubbleSize));
			} else {
				analyzeLayout.setLayoutParams(new LinearLayout.LayoutParams(photosWidth - (int) (32 * pixelDensity), bubbleSize));
			}
		}


		if (gradesVisible) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(checkFrameHeight - (int) (pixelDensity * 1), bubbleSize);
			centerPanel.setLayoutParams(params);
		} else {
			centerPanel.setLayoutParams(new LinearLayout.LayoutParams(checkFrameHeight, bubbleSize));
		}

		streamTabBar1.setLayoutParams(new LinearLayout.LayoutParams(tabBarWidth, bubbleSize));
		streamHeadersLayout.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		chartLayout.setLayoutParams(new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomSpacerLayout.addView(buttonLayout);

		bottomSpacerLayout.addView(nameColumn);


		if (gradesVisible)
			bottomSpacerLayout.addView(attendanceColumn);


		if (gradesVisible) {
			LinearLayout lineLayout = new LinearLayout(this);
			lineLayout.setLayoutParams(new LinearLayout.LayoutParams(1, cellPadding * 8));
			lineLayout.setBackgroundColor(Color.rgb(140, 140, 140));

			LinearLayout seperatorLayout = new LinearLayout(this);
			seperatorLayout.setLayoutParams(new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.MATCH_PARENT));
			seperatorLayout.setGravity(Gravity.CENTER);
			seperatorLayout.setPadding(0, 0, 4, 0);
			seperatorLayout.addView(lineLayout);
			bottomSpacerLayout.addView(seperatorLayout);
		}


		// Only the first 200 of the 201 row slots are laid out; every one of them must already
		// hold its views before this runs.
		for (int i = 0; i < 200; i++) {
			// Each row is emptied before its avatar and calendar are added back, because a view
			// can have only one parent.
			listPanels[i].removeAllViews();
			listPanels[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listRowHeight));


			nameTextViews[i].setWidth(photosWidth + (int) (pixelDensity * 30));
			nameTextViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			nameTextViews[i].setHeight(availableWidth);

			positionTextViews[i].setHeight(contentPanelStartX);
			archiveYearTextViews[i].setHeight(contentPanelStartX);

			positionTextViews[i].setWidth(photosWidth);
			archiveYearTextViews[i].setWidth(photosWidth);

			listPanels[i].addView(avatarContainers[i]);
			listPanels[i].addView(calendarContainers[i]);
			if (isLoading) {

				LinearLayout lineLayout2 = new LinearLayout(this);
				lineLayout2.setLayoutParams(new LinearLayout.LayoutParams(2, cellPadding * 8));
				lineLayout2.setBackgroundColor(Color.rgb(140, 140, 140));

				LinearLayout seperatorLayout2 = new LinearLayout(this);
				seperatorLayout2.setLayoutParams(new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.WRAP_CONTENT));
				seperatorLayout2.setPadding(0, 0, 4, 0);
				listPanels[i].addView(seperatorLayout2);

			}
		}


	}

	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void validateEmail(final String email) {

		final String EMAIL_PATTERN =
				"^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		isValidEmail = (matcher.matches());

	}

}
