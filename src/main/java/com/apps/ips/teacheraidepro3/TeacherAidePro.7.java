package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import c.d.a.b.a.a.d.a_2;

import com.amazon.device.iap.PurchasingListener;
import java.util.Calendar;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, a_2 {
	// OAuth scope needed to send mail through Gmail
	public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
	public boolean flag;
	public int customGradeCount;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public int absentCount;
	public int calledCount;
	public boolean gradeScaleEnabled;
	public int classPosition;
	public LinearLayout bottomLayout;
	public boolean categoryEnabled;
	public int classId;
	public int studentCount = 0;
	public int assessmentCount = 0;
	public int assignmentCount2 = 0;
	public int selectedIndex = -1;
	public int selectedAssignmentIndex = -1;
	public String[] classNames = new String[20];
	public String[] assignmentDescriptions2 = new String[20];
	public int currentYear = 0;
	public int currentTerm = 0;
	public String[] firstNames = new String[201], lastNames = new String[201], studentIds = new String[201],
			studentNotes = new String[201], savedFifth = new String[201], studentEmails = new String[201],
			savedSeventh = new String[201], guardianNames = new String[201], captions = new String[201],
			parentEmails = new String[201], savedEleventh = new String[201], phoneNumbers = new String[201],
			guardianEmails = new String[201], notes = new String[201], savedFifteenth = new String[201],
			savedSixteenth = new String[201], savedSeventeenth = new String[201], studentStatuses = new String[201],
			savedEighteenth = new String[201], parentNotifyModes = new String[201], assignmentNames = new String[201],
			fifthAttribute = new String[201], assignmentTypes = new String[201], assignmentWeights = new String[201],
			assignmentPoints = new String[201], assignmentScores = new String[201], assignmentNotes = new String[201];
	public String[] extraColumn1Values = new String[201];
	public String[] extraColumn2Values = new String[201];
	public String[] gradeCategories = new String[201];
	public String[][] attendanceMarks = new String[201][200];
	public String[][] attendanceComments = new String[201][200];
	public long[] dateMillis = new long[200];
	public String[] assignmentDateStrings = new String[200];
	public String[] assignmentNames2 = new String[200];
	public String[] assignmentDescriptions3 = new String[200];
	public long[] assignmentDueDates2 = new long[200];
	public String[][] assignmentScores2 = new String[201][200];
	public String[][] assignmentComments = new String[201][200];
	public String[] categoryLabels = new String[200];
	public int[] assignmentMaxPoints = new int[200];
	public String[] assignmentClassroomIds = new String[200];
	public String[] customGradeNames = new String[30];
	public int[] periodIds = new int[20];
	public boolean autoSaveEnabled = true;

	public void seedDemoData() {
		// Use Demo2MasterList
		String masterListDemo2 = getString(R.string.Demo2MasterList);
		String masterDemo2[] = masterListDemo2.split(",");

		int classStartDate = 2;
		int classEndDate = 3;
		SharedPreferences.Editor editor = prefsEditor;

		String DemoFirst = getString(R.string.DemoStudent1Demo);
		String DemoLast = getString(R.string.DemoStudent2Demo);
		String demoFirsts[] = {DemoFirst, DemoLast};
		
		// Store the master list for Demo2 (only 2 students)
		editor.putString("allStudentsList" + 0, masterListDemo2);
		
		// Create classStudentNames for Demo2 (only 2 students)
		String periodRoomNumbersDemo = " ,";
		for (int i = 0; i < 2; i++) {
			// Each master-list student occupies 3 fields after a leading blank, so student i is at
			// 3i+1 to 3i+3. Every entry gets the "active" status to match the 4-field layout
			// loadClassData reads.
			periodRoomNumbersDemo += masterDemo2[i*3 + 1] + "," + masterDemo2[i*3 + 2] + "," + masterDemo2[i*3 + 3] + ",active,";
		}
		periodRoomNumbersDemo += " ";
		editor.putString("classStudentNames" + 0, periodRoomNumbersDemo);
		
		// Add students for Demo2
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			String yearKey = "year" + 0;
			editor.putString(yearKey + fullName, demoFirsts[i]);
		}
		
		// Date range for Demo2 class
		Calendar today = Calendar.getInstance();
		Calendar tuesday = Calendar.getInstance();
		Calendar friday = Calendar.getInstance();
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		// Moves back to the previous week: Calendar's Sunday is 1, so subtracting the weekday plus
		// 7 and adding 2 lands on the prior week's Monday, and adding 3 lands on its Tuesday.
		tuesday.add(Calendar.DATE, -dayOfWeek - 7 + classStartDate);
		friday.add(Calendar.DATE, -dayOfWeek - 7 + classEndDate);
		StringBuilder demo2DateString = new StringBuilder(" ,");
		demo2DateString.append(tuesday.getTimeInMillis()).append(",");
		demo2DateString.append(friday.getTimeInMillis()).append(", ");
		editor.putString("date" + 0, demo2DateString.toString());
		editor.putString("classNotes" + 0, " ,,, ");
		
		// Demo2 attendance
		String attendanceStatusesDemo2[] = {" ,UA,P, ", " ,P,TE, "};
		String attendanceCommentsDemo2[] = {" ," + getString(R.string.DemoAttendanceComment1) + ",, ", " ,,, "};
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			editor.putString("attendance" + 0 + fullName, attendanceStatusesDemo2[i]);
			editor.putString("attendanceCom" + 0 + fullName, attendanceCommentsDemo2[i]);
		}
		
		// Demo2 assignments
		editor.putString("title" + 0, getString(R.string.FreeAssignmentTitles));
		editor.putString("Adescription" + 0, " ,,, ");
		editor.putString("mxp" + 0, " ,10,10, "); // Set max points to 10
		// Assignment dates reuse the attendance date string, so the two demo assignments line up
		// with the two demo dates.
		editor.putString("Adate" + 0, demo2DateString.toString());
		editor.putString("Acat" + 0, " ,,, ");
		
		// Demo2 student scores
		String scores3[] = {" ,7,6, ", " ,10,ABSENT, "}; // Add ABSENT for second student
		String assignmentCommentsDemo2[] = {" ,,, ", " ,,, "};
		for (int i = 0; i < 2; i++) {
			int baseIndex = i * 3;
			String fullName = masterDemo2[baseIndex + 1] + masterDemo2[baseIndex + 2] + masterDemo2[baseIndex + 3];
			editor.putString("as" + 0 + fullName, scores3[i]);
			editor.putString("assignmentCom" + 0 + fullName, assignmentCommentsDemo2[i]);
		}
		
		// Add advisors
		editor.putString("advisors", getString(R.string.FreeAdvisors));
		
		// commit writes synchronously, so the seeded data is stored before any load that follows.
		editor.commit();
	}

	public void loadClassData() {
		// Load student info and rebuild indexed student name structure
		String prefix = "classStudentNames";

		int year = currentYear;
		int savedLength = 0;
		String FirstName = "";
		String LastName = "";
		String savedString0 = "";
		int id = classId;

		// Retrieve the saved student info string
		savedString0 = prefs.getString(prefix + id, " , ");
		String parts[] = savedString0.split(",");
		savedLength = parts.length;
		// Stored lists are comma-joined with a blank first and last entry, and each student takes
		// 4 fields (first, last, id, status), so the count is (length - 2) / 4; e.g. "
		// ,A,B,1,active, " splits to 6 parts and gives 1 student.
		studentCount = (savedLength - 2) / 4;
		for (int j = 0; j < (studentCount); j++) {
			studentStatuses[j] = parts[j * 4 + 4];
			// The per-student key is "year" + year + first + last + id, so renaming a student or
			// changing an id orphans that student's stored record. The default record keeps
			// parts2[1..26] readable when no record exists.
			savedString0 = prefs.getString("year" + year + parts[j * 4 + 1] + parts[j * 4 + 2]
				+ parts[j * 4 + 3], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ");
			String parts2[] = savedString0.split(",");
			FirstName = parts2[1];
			LastName = parts2[2];
			firstNames[j] = FirstName;
			lastNames[j] = LastName;
			studentIds[j] = parts2[3];
			assignmentNames[j] = parts2[4];
			savedFifth[j] = parts2[5];
			fifthAttribute[j] = parts2[6];
			studentNotes[j] = parts2[7];
			studentEmails[j] = parts2[8];
			assignmentTypes[j] = parts2[9];
			savedFifteenth[j] = parts2[10];
			assignmentWeights[j] = parts2[11];
			assignmentPoints[j] = parts2[12];
			assignmentScores[j] = parts2[13];
			assignmentNotes[j] = parts2[14];
			savedSeventh[j] = parts2[15];
			guardianNames[j] = parts2[16];
			captions[j] = parts2[17];
			parentEmails[j] = parts2[18];
			savedSixteenth[j] = parts2[19];
			savedSeventeenth[j] = parts2[20];
			savedEleventh[j] = parts2[21];
			phoneNumbers[j] = parts2[22];
			notes[j] = parts2[23];
			guardianEmails[j] = parts2[24];
			savedEighteenth[j] = parts2[25];
			parentNotifyModes[j] = parts2[26];
			// Indexes 27 to 29 are newer columns and are read only when the record is long enough;
			// each test is one above the index because the trailing blank entry also counts.
			if (parts2.length > 28) {
				extraColumn1Values[j] = parts2[27];
			} else {
				extraColumn1Values[j] = "";
			}
			if (parts2.length > 29) {
				extraColumn2Values[j] = parts2[28];
			} else {
				extraColumn2Values[j] = "";
			}
			if (parts2.length > 30) {
				gradeCategories[j] = parts2[29];
			} else {
				gradeCategories[j] = "";
			}
		}
		prefix = "date";

		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		String savedString1 = prefs.getString("classNotes" + id, " , ");
		parts = savedString0.split(",");
		String parts1[] = savedString1.split(",");
		// The count skips the leading and trailing blank entries. split drops trailing empty
		// strings, so a record ending in ", " keeps its final blank and the count stays right.
		assessmentCount = parts.length - 2;
		// Keeps the selection inside the loaded range. With no dates this becomes -1.
		if (selectedIndex >= assessmentCount || selectedIndex == -1) {
			selectedIndex = assessmentCount - 1;
		}
		// Initialize dates array with restored dates
		for (int i = 0; i < assessmentCount; i++) {
			if (parts.length > i + 2) {
				// Dates may be stored as seconds with a fraction or as whole milliseconds; e.g.
				// "1700000000.5" becomes 1700000000500 ms.
				if (parts[i + 1].contains(".")) {
					// Value with a decimal point is in seconds
					double seconds = Double.parseDouble(parts[i + 1]);
					dateMillis[i] = (long) (seconds * 1000);
				} else {
					// Value in milliseconds
					dateMillis[i] = Long.parseLong(parts[i + 1]);
				}
			} else {
				dateMillis[i] = 0L; // Default date
			}
		}
		// Class notes per date
		for (int i = 0; i < 200; i++) {
			assignmentDateStrings[i] = "";
		}
		// Class notes sit one per date in the same blank-padded layout, so note i lines up with
		// dateMillis[i].
		for (int i = 0; i < parts1.length - 2; i++) {
			assignmentDateStrings[i] = parts1[i + 1];
		}
		for (int i = 0; i < studentCount; i++) {
			// Attendance keys use first + last + id with no separators, the same concatenation
			// seedDemoData writes.
			savedString0 = prefs.getString("attendance" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
											 " , ");
			String savedString2 = prefs.getString("attendanceCom" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
			 " , ");
			String parts3[] = savedString2.split(",");
			String parts2[] = savedString0.split(",");
			for (int j = 0; j < assessmentCount; j++) {
				if (parts3.length > j + 2) {
					attendanceComments[i][j] = parts3[j + 1];
				} else {
					attendanceComments[i][j] = ""; // initialize empty string if missing
				}
				if (parts2.length > j + 2) {
					attendanceMarks[i][j] = parts2[j + 1];
				} else {
					// A missing mark becomes "E" so that every date up to assessmentCount has a
					// value in each student's row.
					attendanceMarks[i][j] = "E"; // or some default
				}
			}
		}
		// Load custom grade names
		prefix = "customGrades";
		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		String savedString2;
		parts1 = savedString0.split(",");

		// Entries alternate name, score, so only the even-offset entries (1, 3, 5, ...) are names;
		// e.g. " ,Gold,95,Silver,90, " gives 2 names.
		int totalEntries = parts1.length - 2; // Subtract 2 for leading " " and trailing " "
		customGradeCount = totalEntries / 2; // Each grade has a name and a score

		for (int i = 0; (i < customGradeCount); i++) {
			customGradeNames[i] = parts1[i * 2 + 1];
		}

		// Attempt to read existing saved "standardEnabled" value
		prefix = "standardEnabled";
		id = classId;
		boolean savedBool0 = prefs.getBoolean(prefix + id, false);
		flag = savedBool0;

		// Attempt to read existing saved "categoryEnabled" value
		prefix = "categoryEnabled";
		id = classId;
		savedBool0 = prefs.getBoolean(prefix + id, false);
		categoryEnabled = savedBool0;

		// The default grade scale is used only when no "gradeScale" entry is stored for the class.
		// Index 1 is the enabled flag, followed by label/threshold pairs in descending order
		// ending at 0.
		savedString2 = " " + ","
			+ "false" + ","
			+ "A+" + "," + "97" + ","
			+ "A" + "," + "93" + ","
			+ "A-" + "," + "90" + ","
			+ "B+" + "," + "87" + ","
			+ "B" + "," + "83" + ","
			+ "B-" + "," + "80" + ","
			+ "C+" + "," + "77" + ","
			+ "C" + "," + "73" + ","
			+ "C-" + "," + "70" + ","
			+ "D+" + "," + "67" + ","
			+ "D" + "," + "63" + ","
			+ "D-" + "," + "60" + ","
			+ "F" + "," + "0" + ","
			+ " ";

		// The comparison is against the whole locale string, so only exactly es_MX or pt_BR pick a
		// regional default; other Spanish or Portuguese locales get the letter scale.
		String currentLocale = Locale.getDefault().toString();
		if (currentLocale.equals("es_MX")) {
			// Spanish Grading Scale for Mexico
			savedString2 = " " + ","
				+ "false" + ","
				+ "Excelente" + "," + "90" + ","
				+ "Muy Bien" + "," + "80" + ","
				+ "Bien" + "," + "70" + ","
				+ "Regular" + "," + "60" + ","
				+ "Suficiente" + "," + "50" + ","
				+ "Reprobado" + "," + "0" + ","
				+ " ";
		} else if (currentLocale.equals("pt_BR")) {
			// Portuguese (Brazil) Grading Scale
			savedString2 = " " + ","
				+ "false" + ","
				+ "Excelente" + "," + "90" + ","
				+ "Bom" + "," + "70" + ","
				+ "Aceptable" + "," + "50" + ","
				+ "Suficiente" + "," + "30" + ","
				+ "Deficiente" + "," + "0" + ","
				+ " ";
		}

		prefix = "gradeScale";
		id = classId;
		savedString0 = prefs.getString(prefix + id, savedString2);
		parts1 = savedString0.split(",");

		// This relies on the stored string having at least two entries; any value other than the
		// text "true" leaves the scale disabled.
		gradeScaleEnabled = parts1[1].equals("true");

		prefix = "title";
		id = classId;
		savedString0 = prefs.getString(prefix + id, " , ");
		parts1 = savedString0.split(",");
		prefix = "Adescription";
		id = classId;
		savedString1 = prefs.getString(prefix + id, " , ");
		String[] parts2 = savedString1.split(",");
		prefix = "Adate";
		id = classId;
		String savedDatesStr = prefs.getString(prefix + id, " , ");
		String[] parts3 = savedDatesStr.split(",");
		prefix = "mxp";
		id = classId;
		String savedMaxPointsStr = prefs.getString(prefix + id, " , ");
		String[] parts4 = savedMaxPointsStr.split(",");
		prefix = "Acat";
		id = classId;
		String savedCategoriesTemp = prefs.getString(prefix + id, " , ");
		String[] parts5 = savedCategoriesTemp.split(",");
		
		prefix = "AclassroomId";
		id = classId;
		String savedClassroomIdsTemp = prefs.getString(prefix + id, " , ");
		String[] parts6 = savedClassroomIdsTemp.split(",");
		// The assignment count comes from the titles list alone; the other per-assignment lists
		// fall back to defaults when they are shorter.
		assignmentCount2 = parts1.length - 2;
		if (selectedAssignmentIndex >= assignmentCount2 || selectedAssignmentIndex == -1) {
			selectedAssignmentIndex = assignmentCount2 - 1;
		}
		for (int i = 0; i < assignmentCount2; i++) {
			assignmentNames2[i] = parts1[i + 1];
			// Restore assignment description
			if (parts2.length > i + 2) {
				assignmentDescriptions3[i] = parts2[i + 1];
			} else {
				assignmentDescriptions3[i] = "";
			}
			// Restore assignment due date
			if (parts3.length > i + 2) {
				try {
					if (parts3[i + 1].contains(".")) {
						// Value with a decimal point is in seconds
						double seconds = Double.parseDouble(parts3[i + 1]);
						assignmentDueDates2[i] = (long) (seconds * 1000);
					} else {
						// Value in milliseconds
						assignmentDueDates2[i] = Long.parseLong(parts3[i + 1]);
					}
				} catch (NumberFormatException e) {
					// An unparseable or missing due date falls back to the load time, so each load
					// can give it a different value.
					assignmentDueDates2[i] = System.currentTimeMillis(); // Default to current time
				}
			} else {
				assignmentDueDates2[i] = System.currentTimeMillis(); // Default to current time
			}
			// Restore maximum points
			if (parts4.length > i + 2) {
				try {
					// Points are parsed as a double and truncated, so "9.5" becomes 9 and blank or
					// bad values become 0.
					assignmentMaxPoints[i] = (int) Double.parseDouble(parts4[i + 1].trim());
				} catch (NumberFormatException e) {
					assignmentMaxPoints[i] = 0;
				}
			} else {
				assignmentMaxPoints[i] = 0;
			}
			// Restore category label for this assignment
			if (parts5.length > i + 2) {
				categoryLabels[i] = parts5[i + 1];
			} else {
				categoryLabels[i] = "";
			}
			
			// Restore classroom ID for this assignment
			if (parts6.length > i + 2) {
				assignmentClassroomIds[i] = parts6[i + 1];
			} else {
				assignmentClassroomIds[i] = "";
			}
		}
		for (int i = 0; i < studentCount; i++) {
			savedString0 = prefs.getString("assignmentCom" + classId + firstNames[i] + lastNames[i]
											 + studentIds[i],
											 " , ");
			savedString2 = prefs.getString("as" + classId + firstNames[i] + lastNames[i]
										   + studentIds[i],
										   " , ");
			parts1 = savedString0.split(",");
			String parts7[] = savedString2.split(",");
			for (int j = 0; j < assignmentCount2; j++) {
				if (parts1.length > j + 2) {
					assignmentComments[i][j] = parts1[j + 1];
				} else {
					assignmentComments[i][j] = ""; // initialize empty string if missing
				}
				if (parts7.length > j + 2) {
					assignmentScores2[i][j] = parts7[j + 1];
				} else {
					assignmentScores2[i][j] = ""; // or some default
				}
			}
		}
	}

	public void loadPeriodNames() {
		String prefix = "cn";
		// Class names are stored per year and term; e.g. year 3, term 2 gives the key "cn302".
		int yearTermId = currentYear * 100 + currentTerm;
		// The default has 20 empty slots between the blank ends, one for each period.
		String savedString0 = prefs.getString(prefix + yearTermId, " ,,,,,,,,,,,,,,,,,,,,, ");
		String[] parts = savedString0.split(",");
		for (int i = 0; i < 20; i++) {
			if (parts.length > i + 1) {
				// An empty stored name is shown as the localized "Period" word plus the 1-based
				// number.
				if (parts[i + 1].equals("")) {
					classNames[i] = getString(R.string.Period) + " " + (i + 1);
				} else {
					classNames[i] = parts[i + 1];
				}
			} else {
				classNames[i] = getString(R.string.Period) + " " + (i + 1);
			}
		}

		// Load classroom IDs per period
		String classroomPrefix = "classClassroomIds";
		String defaultClassroomIds = " ,,,,,,,,,,,,,,,,,,,,, ";
		String savedClassroomIds = prefs.getString(classroomPrefix + yearTermId, defaultClassroomIds);
		// Removes literal "null" text from the stored IDs and writes the cleaned list back so the
		// check does not repeat on later loads.
		if (savedClassroomIds.contains("null")) {
			savedClassroomIds = savedClassroomIds.replace("null", "");
			prefsEditor.putString(classroomPrefix + yearTermId, savedClassroomIds);
			prefsEditor.commit();
		}
		String[] classroomParts = savedClassroomIds.split(",");
		for (int i = 0; i < 20; i++) {
			if (classroomParts.length > i + 1) {
				assignmentDescriptions2[i] = classroomParts[i + 1];
			} else {
				assignmentDescriptions2[i] = "";
			}
		}
	}
	
}
