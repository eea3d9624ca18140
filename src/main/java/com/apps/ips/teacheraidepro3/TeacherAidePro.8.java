package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.classroom.Classroom;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class TeacherAidePro extends AppCompatActivity 
        implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

	public static final String[] gmailScopes = { "https://www.googleapis.com/auth/gmail.send" };

	public int baseTextSize;

	public int dayCount;

	public int resourceId;

    public String colorScheme;
    public boolean importInProgress;

    public String monthlySku1 = "tapro3.monthly.subscription1";
    public String monthlySku2 = "tapro3.monthly.subscription2";
    public String passThroughToken = "TEMP_PASS_THROUGH";

	public String decimalSeparator;

	public String[] customTitles = new String[2];

	public String market = "Google";

	public boolean isPremium = false;

	public boolean darkMode = false;

	public int daysUntilLicenseCheck = -1;
	public int licenseGraceDays = 5;
	public int nextLicenseCheckInDays;

	public String deviceType;
	public String[] gradeLabels = new String[5];
	public int[] categoryColors = new int[5];

	public int[] bannerIds = new int[5];
	public int[] gradeThresholds = new int[5];
	public boolean firstRun;

	public int studentCount = 0; // This is the number of students in the list
	public int assessmentCount = 0;
	public int assignmentCount2 = 0;

	public int selectedIndex = -1;

	public int periodCount;
	public String[] yearNames = new String[3];
	public String[] termNames = new String[6];
	public String[] assignmentDescriptions2 = new String[20];
	public int currentYear = 0;
	public int currentTerm = 0;
	public int currentClass = 0;
	public String[] attendanceSymbols = new String[12];
	public String[] attendanceLabels = new String[12];
	public int[] attendanceColors = new int[12];
	public String[] attendanceColorHex = new String[12];
	public int[] extraValues = new int[20];
	// Student info
	public String[] firstNames = new String[201];
	public String[] lastNames = new String[201];
	// The third array is for Student Id Numbers
	public String[] studentIds = new String[201];
	// "0" selects the default speech language, anything else Spanish (Mexico)
	public String[] studentLanguages = new String[201];
    public String[] savedFifth = new String[201];
	// The forth is for student status
	public String[] studentStatuses = new String[201];

	// Attendance data
	public String[][] attendanceMarks = new String[201][200];
	public String[][] attendanceComments = new String[201][200];
	public long[] dateMillis = new long[200];
	public String[] assignmentDateStrings = new String[200];
	public String[][] assignmentScores2 = new String[201][200];
	public String[][] assignmentComments = new String[201][200];
	public String[] assignmentClassroomIds = new String[200];

	public int classId;
	public Classroom classroomService;

	public boolean autoSaveEnabled = true;
	public String secondaryDataKey;
	public boolean firstNameFirst;
	public boolean autoSort;
	public boolean isBackupEnabled;
	public boolean isDarkTheme;

	public boolean isLoading;

	public boolean reverseOrder;
	public boolean callOneTime;
	public TextToSpeech tts;
	public int classPosition;

	public boolean hasPendingSave;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	// Start of Layout Objects
	public TextView addStudentText;
	public FloatingActionButton addButton;
	public LinearLayout floatingButtonsContainer;
	public LinearLayout classroomPanel;
	public LinearLayout attendanceLayout;
	public LinearLayout contentLayout;
	public boolean floatingMenuOpen = false;
	public float density;

	public LinearLayout assignmentPanel;
	public boolean attendanceMode;
	public LinearLayout attendancePanel;
	public boolean gradeColumnMode;

	public Animation slideOutAnimation;
	public Animation fadeOutAnimation;

	public ImageView logoImage;

    public void loadSettings() {

		// This method loads all of the appropriate settings that are used
		// throughout the app.
		baseTextSize = 15;

		periodCount = prefs.getInt("visibleClasses", 10);

		prefs.getInt("visibleTerms", 6);

        dayCount = prefs.getInt("defaultAttendanceIntValue", 0);

        colorScheme = prefs.getString("colorScheme", "colors");
        importInProgress = prefs.getBoolean("randomVoiceEnabled", true);
        isBackupEnabled = prefs.getBoolean("vibrateTouch", false);
        isDarkTheme = prefs.getBoolean("speakFirstNameOnly", false);

        callOneTime = prefs.getBoolean("callOneTime", true);

        autoSort = prefs.getBoolean("highlightStudents", false);

        firstNameFirst = prefs.getBoolean("firstNameFirst", true);

        hasPendingSave = prefs.getBoolean("studentNumbers", false);

        secondaryDataKey = prefs.getString("secondaryData", "id");

        autoSaveEnabled = prefs.getBoolean("showComments", true);

        isLoading = prefs.getBoolean("useScrollView", true);
        reverseOrder = prefs.getBoolean("reverseOrder", false);
        if (isLoading == true) {
            gradeColumnMode = true;
        } else {
            gradeColumnMode = false;
        }

        String defaultStandardsString = getString(R.string.StandardsString);
        String[] standardsFileContent = prefs.getString("standardValues", defaultStandardsString).split(",");

		int j = 0;
		int k = 0;
        for (int i = 0; i < 5; i++) {
            j = (3 * i);
			gradeLabels[i] = standardsFileContent[j + 1];

			// Sets the data for the student marks standards
			k = 3 * i;
			j = k + 3;
			try {
				categoryColors[i] = Integer.parseInt(standardsFileContent[j]);
			} catch (NumberFormatException nfe) {
                categoryColors[i] = 0;
            }
		}

		String attendanceSymbols = prefs.getString("defaultAttendanceSymbols",
                getString(R.string.defaultAttendanceSymbols));
		String[] attendanceSymbolContent = attendanceSymbols.split(",");

		String attendanceLabels = prefs.getString("defaultAttendanceText",
                getString(R.string.defaultAttendanceText));
		String[] attendanceLabelContent = attendanceLabels.split(",");

		String attendanceColorContent = prefs.getString("attendanceColorInt",
                "8,0,3,1,5,13,16,17,17,17,17,17,");
		String[] attendanceColorIntContent = attendanceColorContent.split(",");

		int translatedColorSchemeNumber;
		for (int i = 0; i < 12; i++) {
			this.attendanceSymbols[i] = attendanceSymbolContent[i + 1];
			this.attendanceLabels[i] = attendanceLabelContent[i + 1];

			// Each stored value is an index into the color palette
			translatedColorSchemeNumber = Integer.parseInt(attendanceColorIntContent[i]);
            attendanceColors[i] = paletteColors[translatedColorSchemeNumber];
			attendanceColorHex[i] = "#" + String.format("%06X", 0xFFFFFF & attendanceColors[i]);
		}

		decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault())
				.getDecimalSeparator();

		String defaultRanges = " ,85,75,60,50, ";
		String gradeRangeContent = prefs.getString("gradeRangeValues", defaultRanges);
        String[] rangeContent = gradeRangeContent.split(",");

        for (int i = 0; i < 4; i++) {
            gradeThresholds[i] = Integer.parseInt(rangeContent[i + 1]);
        }

        String loweredDarkModeDefaultString = " ," + getColor(R.color.GradeScaleColor1) +
                "," + getColor(R.color.GradeScaleColor2) +
                "," + getColor(R.color.GradeScaleColor3) +
                "," + getColor(R.color.GradeScaleColor4) +
                "," + getColor(R.color.GradeScaleColor5) + ", ";
		String rangeColorsContent = prefs.getString("gradeRangeColors", loweredDarkModeDefaultString);

		String[] colorsContent = rangeColorsContent.split(",");

		for (int i = 0; i < 5; i++) {
            bannerIds[i] = Integer.parseInt(colorsContent[i + 1]);
        }

		String[] array12 = prefs.getString("customTitles" + currentYear,
                getString(R.string.CustomStudent)).split(",");
		customTitles[0] = array12[1];
		customTitles[1] = array12[2];

	}

	public void loadTermNames() {

		String defaultTermNames = " ,,,,,,, ";
		String[] termNamesFileContents = prefs.getString("termNames" + currentYear, defaultTermNames).split(",");

		for (int i = 0; i < 6; i++) {
			if (termNamesFileContents[i + 1].equals("")) {
				termNames[i] = getString(R.string.Term) + " " + (i + 1);
			} else {
				termNames[i] = termNamesFileContents[i + 1];
			}
		}
	}

	public void callRandomStudent() {

		int activeStudentCount = 0;

		for (int i = 0; i < studentCount; i++) {
			if (studentStatuses[i].equals("active")) {

				activeStudentCount++;
			}
		}

		if (activeStudentCount > 0) {
			// Set the random number within the range of the array
			int randomStudent = new Random().nextInt(studentCount);

			if (studentStatuses[randomStudent].equals("active")) {
				// This is a random student picker
				String firstName = firstNames[randomStudent];
				String lastName = lastNames[randomStudent];
				String studentId = studentIds[randomStudent];
                String fifthString = savedFifth[randomStudent];
				if (fifthString.equals("")) {
					fifthString = firstName;
				}

				if (assessmentCount > 0) {
					// If the student is marked UA, AE or D then call another student
					if (attendanceMarks[randomStudent][selectedIndex]
                            .equals("UA")
                            || attendanceMarks[randomStudent][selectedIndex]
                            .equals("AE")
                            || attendanceMarks[randomStudent][selectedIndex]
                            .equals("D")) {

						callRandomStudent();
					} else {
                        showCalledStudent(firstName, lastName, studentId);
						if (importInProgress == true) {
							if (tts != null) {
								if (studentLanguages[randomStudent].equals("0")) {
                                    // Language is set to the user default
									tts.setLanguage(Locale.getDefault());

								} else {
                                    // Language is set to Mexico
									tts.setLanguage(new Locale("es", "MX"));

								}
								if (isDarkTheme == false) {

									String name = fifthString + "  " + lastName;
									tts.speak(name, TextToSpeech.QUEUE_ADD,
											null);

								} else {

									tts.speak(fifthString,
											TextToSpeech.QUEUE_ADD, null);

								}

							}

						}

					}
				} else {
					// There are no attendance days to check
                    showCalledStudent(firstName, lastName, studentId);
					if (importInProgress == true) {
						if (tts != null) {
							if (studentLanguages[randomStudent].equals("0")) {
                                // Language is set to the user default
								tts.setLanguage(Locale.getDefault());

							} else {
                                // Language is set to Mexico
								tts.setLanguage(new Locale("es", "MX"));

							}

							if (isDarkTheme == false) {

								String name = "    " + fifthString + " " + lastName;

								tts.speak(name, TextToSpeech.QUEUE_ADD, null);
							} else {

								String name = "    " + fifthString;
								tts.speak(name, TextToSpeech.QUEUE_ADD, null);

							}
						}
					}

				}
			} else {

				// The student is inactive, so call another one
				callRandomStudent();

			}
		}

	}

	@Override
	public void c(c.d.a.b.a.a.f.b_2 response,
                   ArrayList<c.d.a.b.a.a.f.c_2> receipt) {

      for (c.d.a.b.a.a.f.c_2 sub : receipt ) {
        if( (sub.a.equals( monthlySku1 ) || sub.a.equals( monthlySku2 )) && sub.k.equals( passThroughToken )){
            // Next check day counted in days since the epoch
            nextLicenseCheckInDays = (int) (System.currentTimeMillis() / 86400000L + licenseGraceDays);
            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
            prefsEditor.commit();
            daysUntilLicenseCheck = licenseGraceDays;
            ((GlobalVar) getApplicationContext()).setPurchased(Boolean.TRUE);
            isPremium = true;
            updateLockIcons();
            refreshAfterPurchase();
        }
      }
    }

    public void refreshFabState() {
		floatingMenuOpen = false;
		floatingButtonsContainer.setClickable(false);
		floatingButtonsContainer.setBackgroundColor(Color.TRANSPARENT);
		classroomPanel.setClickable(false);
		attendanceLayout.setClickable(false);
		Drawable plusDrawable = getDrawable(R.drawable.vector_add);
		if (darkMode == true) {
			addButton.setBackgroundTintList(ColorStateList
					.valueOf(Color.rgb(70, 70, 70)));
			plusDrawable.setColorFilter(Color.rgb(240, 240, 240),
					PorterDuff.Mode.MULTIPLY);
			// Hide and show the button to refresh its tint
			addButton.hide();
			addButton.show();
		} else {
			addButton.setBackgroundTintList(ColorStateList
					.valueOf(Color.WHITE));
			plusDrawable
					.setColorFilter(getColor(R.color.fabRed),
							PorterDuff.Mode.MULTIPLY);
			// Hide and show the button to refresh its tint
			addButton.hide();
			addButton.show();
		}
		addButton.setImageDrawable(plusDrawable);
		assignmentPanel.startAnimation(fadeOutAnimation);
		addStudentText.setVisibility(View.GONE);

		if (attendanceMode == false && classroomService != null) {
			attendancePanel.startAnimation(slideOutAnimation);

		}
	}

	public void calendarOptionsPopup(View view) {
		boolean isCalendarInstalled = false;
		try {
			getPackageManager().getApplicationInfo(
					"com.apps.ips.classcalendar", 0);
			isCalendarInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isCalendarInstalled = false;
		}

		boolean isClassPlannerInstalled = false;
		try {
			getPackageManager().getApplicationInfo(
					"com.apps.ips.classplanner2", 0);
			isClassPlannerInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isClassPlannerInstalled = false;
		}

		PopupMenu optionsPopup = new PopupMenu(this, view);
		optionsPopup.getMenu().add(0, 0, 0, getString(R.string.ClassNotes));
		optionsPopup.getMenu().add(0, 1, 0,
				getString(R.string.GoogleCalendar));
		if (isClassPlannerInstalled == false
				&& isCalendarInstalled == false) {
			optionsPopup.getMenu().add(0, 2, 0,
					getString(R.string.TryClassPlannerApp));
		} else {
			optionsPopup.getMenu().add(0, 2, 0,
					getString(R.string.ClassPlannerApp));

		}
		if (isPremium == false) {
			if (currentClass != 0 || currentYear != 0 || currentTerm != 0) {
				MenuItem item = optionsPopup.getMenu().getItem(0);
				String notesText = getString(R.string.ClassNotes);
				SpannableString spannableString = new SpannableString(
						notesText);
				spannableString.setSpan(new ForegroundColorSpan(
						getColor(R.color.UAColor)), 0,
						spannableString.length(), 0);
				item.setTitle(spannableString);
			}
		}
		final boolean finalIsCalendarInstalled = isCalendarInstalled;
		final boolean finalIsClassPlannerInstalled = isClassPlannerInstalled;
		optionsPopup
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						if (item.getItemId() == 0) {
							if (isPremium == false
									&& (currentYear != 0 || currentTerm != 0)) {
								showSubscriptionAlert(getString(R.string.ClassNotesSubscriptionAlertMessage));
							} else {

								Intent classNotesIntent = new Intent(
										TeacherAidePro.this,
										ClassNotes.class);
								classNotesIntent.putExtra("currentYearInt",
										currentYear);
								classNotesIntent.putExtra("currentTermInt",
										currentTerm);
								classNotesIntent.putExtra("currentClassInt",
										currentClass);

								classNotesIntent.putExtra("deviceType",
										deviceType);
								classNotesIntent.putExtra("scale", density);
								classNotesIntent.putExtra("market", market);
								classNotesIntent
										.putExtra("darkMode", darkMode);
								startActivity(classNotesIntent);
							}
						}

						if (item.getItemId() == 1) {
							String uriString = "content://com.android.calendar/time/";
							long millis = System.currentTimeMillis();
							try {
								Uri calendarUri = Uri.parse(uriString + millis);
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										calendarUri));
							} catch (ActivityNotFoundException e) {
								Intent calIntent = new Intent();
								calIntent
										.setType("vnd.android.cursor.item/event");
								startActivity(calIntent);
							}
						}

						if (item.getItemId() == 2) {
							if (finalIsClassPlannerInstalled == true) {
								Intent launchIntent = getPackageManager()
										.getLaunchIntentForPackage(
												"com.apps.ips.classplanner2");
								if (launchIntent != null) {
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									startActivity(launchIntent);
								}

							} else if (finalIsCalendarInstalled == true) {
								Intent launchIntent = getPackageManager()
										.getLaunchIntentForPackage(
												"com.apps.ips.classcalendar");
								if (launchIntent != null) {
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									startActivity(launchIntent);
								}
							} else {

								String link = "";

								switch (market) {
								case "Google":
									link = "market://details?id=com.apps.ips.classplanner2";
									break;

								case "Amazon":
									link = "amzn://apps/android?p=com.apps.ips.classplanner2";
									break;

								case "SS":
									link = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
									break;

								default:
									break;

								}

								Uri uri = Uri.parse(link);

								startActivity(new Intent(
										Intent.ACTION_VIEW, uri));
							}
						}

						return true;
					}
				});
		optionsPopup.show();
	}



    public void saveClassroomIds() {

        String titles = " ,";
        for (int i = 0; i < assignmentCount2; i++) {
            titles = titles + assignmentClassroomIds[i] + ",";
        }
        titles = titles + " ";

        prefsEditor.putString("AclassroomId" + classId, titles);

        prefsEditor.commit();
    }



	public void saveAttendance() {

		for (int i = 0; i < studentCount; i++) {
			String studentKey = firstNames[i] + lastNames[i] + studentIds[i];
			// Create string array for attendance symbols

			String allMarks = " ,";

			String comments = " ,";

            for (int j = 0; j < assessmentCount; j++) {
				allMarks = allMarks + attendanceMarks[i][j] + ",";
				comments = comments + attendanceComments[i][j] + ",";
			}

            allMarks = allMarks + " ";
            comments = comments + " ";

			prefsEditor.putString("attendance" + classId + studentKey,
					allMarks);

			prefsEditor.putString("attendanceCom" + classId + studentKey,
					comments);

		}
		String dates = " ,";
		for (int i = 0; i < assessmentCount; i++) {

			dates = dates + dateMillis[i] + ",";

		}

		dates = dates + " ";
		prefsEditor.putString("date" + classId, dates);
	}

    public void saveClassNotes() {

        String titles = " ,";
        for (int i = 0; i < assessmentCount; i++) {
            titles = titles + assignmentDateStrings[i] + ",";
        }
        titles = titles + " ";

        prefsEditor.putString("classNotes" + classId, titles);

        prefsEditor.commit();
    }

	public void saveAssignments(int studentIndex) {

		String scores = " ,";
        // Build string of score values and another for comments
        String comments = " ,";
		for (int i = 0; i < assignmentCount2; i++) {
			scores = scores + assignmentScores2[studentIndex][i] + ",";
			comments = comments + assignmentComments[studentIndex][i]
					+ ",";
		}
		// Add the closing space

		scores = scores + " ";
		comments = comments + " ";

		// Put the scores and comments in the preferences
		prefsEditor.putString("as" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                scores);

		prefsEditor.putString("assignmentCom" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                comments);

		prefsEditor.commit();
	}

	public void saveAssignmentScores(int studentIndex) {

        String scores = " ,";
		for (int i = 0; i < assignmentCount2; i++) {
			scores = scores + assignmentScores2[studentIndex][i] + ",";
		}

		// Add the closing space

		scores = scores + " ";
		// Put the scores in the preferences
		prefsEditor.putString("as" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                scores);

	}

	public void saveStudentAttendance(int studentIndex) {
        // Create string array for attendance symbols
        String allMarks = " ,";
        for (int j = 0; j < assessmentCount; j++) {
            allMarks = allMarks + attendanceMarks[studentIndex][j] + ",";
		}

		allMarks = allMarks + " ";

        // Store the attendance values with the student's id number
        prefsEditor.putString("attendance" + classId + firstNames[studentIndex]
						+ lastNames[studentIndex] + studentIds[studentIndex],
                allMarks);

		prefsEditor.commit();

	}


}
