/*
 * Lets the user choose a year's term, class, report type, name style and date range, then builds
 * that report as HTML, lays it out in an offscreen WebView and exports it as a PDF under the app's
 * external files directory. Loaders unpack comma-separated SharedPreferences strings into public
 * parallel arrays indexed by student, assignment, attendance day or note. Builders then read those
 * arrays, so the view-PDF handler always runs loaders before builders. The attendance summary,
 * birthday, grade, missing-assignment and snapshot builders shrink tall content once, export it
 * and open a viewer. Paged reports keep each page in pageHtml and start rendering at page 0
 * through separate picture listener classes.
 */
package com.apps.ips.teacheraidepro3;

import static app.util.TextBuilders.*;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import android.print.PdfExporter;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment2;
import app.ui.listeners.DateResetClickListener;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.NoOpPdfReportDialogListener;
import app.ui.listeners.PdfDateRangeListener;
import app.ui.listeners.PdfPictureListener;
import app.ui.listeners.ResultCallback;
import app.ui.listeners.StartDateClickListener2;
import app.util.TextBuilders;
import com.google.common.io.BaseEncoding;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All report state lives in public fields that the loaders, builders and listener classes share,
 * since each listener receives this activity. The constructor sizes the arrays once, and later
 * loads overwrite slots only up to the current counts. Slots past studentCount, assignmentCount or
 * rowCount can therefore still hold values from an earlier class or report, and every loop must
 * stop at the current count rather than the array length.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Number of assignments in the selected class. The view-PDF handler sets it as the split
	 * length of the stored title list minus the two padding elements. loadAssessments reads
	 * exactly this many entries from each list, so it must be current before that call.
	 */
	public int assignmentCount;
	public Calendar cal;
	public DatePickerFragment2 datePicker;
	public String datePickerTarget;
	public int topMargin;
	public int majorColWidth;
	public String logoFileName;
	public LinearLayout contentLayout;
	public boolean hasAttendanceData;
	public boolean hasGroupNames;
	public boolean standardEnabled;
	public boolean hasEmergencyInfo;
	/**
	 * Smallest note timestamp found by loadNotes. It starts at the time of the load, so it keeps
	 * that value when no student has any notes, or when every note is dated later than the load.
	 */
	public long earliestNoteTime;
	public int remainingWidth;
	public boolean gradeScaleEnabled;
	public boolean isLicensed;
	public boolean hasCurrentBlocks;
	public SharedPreferences prefs;
	public int reportColumnCount;
	public SharedPreferences.Editor prefsEditor;
	public int layoutTopPadding;
	/**
	 * Working start and end values for the date-range dialog, kept apart from startDate and
	 * endDate. showDatePicker writes them, and selectRangePopup seeds them with zero for the all
	 * filter or with the current bounds otherwise.
	 */
	public long startDateMillis;
	public long endDateMillis;
	public TextView startDateView;
	public TextView selectClassLabel;
	public TextView endDateView;
	public TextView startDateLabel;
	public TextView endDateLabel;
	public boolean weightingEnabled;
	public TextView subjectLabel;
	public boolean categoryEnabled;
	public TextView prefixLabel;
	public boolean isTrial;
	public TextView notesLabel;
	public TextView reportingPeriodLabel;
	public int paddingUnit;
	public String scoringType;
	public float scale;
	public String deviceType;
	public int colWidth;
	public int padding;
	public int pageHt;
	/**
	 * Index of the selected class within classNames. It is one part of classKey, so every change
	 * to it here is followed by a recomputed classKey.
	 */
	public int classIndex;
	public int rows2;
	/**
	 * Number of students in the selected class. The view-PDF handler sets it first, and
	 * loadStudents resets it from the same list; every per-student loop runs up to it.
	 */
	public int studentCount;
	public int reportPageCount;
	public int rows;
	public boolean darkTheme = false;
	/**
	 * Capacities for the arrays allocated in the constructor. Field initializers run before the
	 * constructor body, so these already hold 200, 200, 200, 100 and 20 when the arrays are
	 * created.
	 */
	public int maxStudents = 200;
	public int maxAssessments = 200;
	public int maxEntries = 200;
	public int limit = 100;
	public int maxAssignments = 20;
	/**
	 * Slots for column headings and keys. Five entries are allocated, matching the five standards
	 * that onCreate reads into standardLabels and standardValues.
	 */
	public String[] columnKeys = new String[5];
	public String[] columnHeadings = new String[5];
	public String[] classNames = new String[20];
	public String[] classCodes = new String[20];
	public String[] firstNames = new String[200];
	public String[] lastNames = new String[200];
	public String[] studentIds = new String[200];
	public String[] parentEmails = new String[200];
	public String[] parentPhones = new String[200];
	public String[] groupNames = new String[200];
	public String[] birthDates = new String[200];
	public String[] contactNames = new String[200];
	public String[] contactPhones = new String[200];
	public String[] contactRoles = new String[200];
	public String[] contactEmails = new String[200];
	public String[] emergencyNames = new String[200];
	public String[] emergencyEmails = new String[200];
	public String[] emergencyRoles = new String[200];
	public String[] emergencyPhones = new String[200];
	public long[] studentTimestamps = new long[200];
	/**
	 * Display symbol for each student's attendance code on each day. loadSavedData fills it by
	 * looking up the raw code in attendanceKeys and taking the symbol at the same index; an empty
	 * code gives an empty label.
	 */
	public String[][] attendanceLabels = new String[200][200];
	/**
	 * Raw stored attendance code for each student and day. Every attendance count and every grid
	 * cell compares it against attendanceKeys.
	 */
	public String[][] attendanceCodes;
	/**
	 * For each student, the number of in-range days that carry each of the twelve codes, in
	 * attendanceKeys order. computeGradeCounts fills it and resets it per student on every run.
	 */
	public int[][] attendanceCounts;
	/**
	 * Percentage of in-range days for each student and code, taken from attendanceCounts by
	 * integer division. It stays zero when no day is in range.
	 */
	public int[][] attendancePercents;
	public String[] assessmentNames;
	public long[] assignmentDates;
	public String[] assessmentCategories;
	public String[] assessmentDateLabels;
	public int[] assessmentWeights;
	/**
	 * Stored score or status text for each student and assignment. The missing-assignment report
	 * and the snapshot count the literal words MISSING and ABSENT, and GradeCalculator turns every
	 * other value into display text and a color.
	 */
	public String[][] assignmentStatuses;
	/**
	 * Final grade text for each student, built by computeGrades. It holds a percentage, a letter
	 * with a percentage, or the no-grade string, and it fills the FinalGrade and Grade columns.
	 */
	public String[] gradeTexts;
	public double[] gradePercents;
	/**
	 * Points fraction for each student. computeGrades fills it only when neither standards nor
	 * weighting is on, and exportGradesPdf prints it in the points column under the same
	 * condition.
	 */
	public String[] fractionScores;
	public String reportType;
	public String[] attendanceKeys;
	public int[] colorPalette;
	public String[] attendanceSymbols;
	public int[] attendanceColors;
	public String[] attendanceColorHex;
	/**
	 * Bounds of the report range in epoch milliseconds. Most filters treat both ends as inclusive,
	 * and the filters skip them entirely when dateFilter equals all.
	 */
	public long startDate;
	public long endDate;
	public String[] termNames;
	public String[] periodNames;
	/**
	 * Only the exact string all is ever tested. Any other value turns the startDate to endDate
	 * filter on in every report that reads dates.
	 */
	public String dateFilter;
	public int categoryCount;
	public String[] categoryNames;
	public String[] categoryWeights;
	/**
	 * For each student and category, computeGrades stores the earned total here, the formatted
	 * percentage in categoryScores and the possible total in assignmentDetails. A category with
	 * nothing possible gets empty strings in all three.
	 */
	public String[][] assignmentGroups;
	public String[][] categoryScores;
	public String[][] assignmentDetails;
	/**
	 * Timestamp of each student's note, filled by loadNotes. For student i only the first
	 * assignmentTotals[i] slots are valid; the rest may hold leftovers from earlier loads.
	 */
	public long[][] assignmentTimes;
	public String[][] noteDateLabels;
	public String[][] noteBodies;
	public String[][] noteAuthors;
	/**
	 * Number of notes stored for each student, computed by loadNotes from the length of the note
	 * list.
	 */
	public int[] assignmentTotals;
	/**
	 * True for a student when at least one of that student's notes lies inside the current range.
	 * The view-PDF handler sets it before the notes pages are rendered.
	 */
	public boolean[] notesInRange;
	/**
	 * HTML for each page of the paged attendance and assignment reports. There are 20 slots, so
	 * page indices run from 0 to 19.
	 */
	public String[] pageHtml;
    public boolean useGoogleDocs;
    public String nameType;
    /**
     * Number of attendance days for the class, taken as the split length of the stored date list
     * minus the two padding elements.
     */
    public int rowCount;
    public long[] attendanceDates = new long[200];
    /**
     * Number that combines year, term and class. It is appended to preference keys, so each
     * class's lists are stored and read separately.
     */
    public int classKey;
    public String[] columnTitles = new String[5];
    public int screenWidth;
    public int screenWidthDp;
    public LinearLayout optionsLayout;
    public boolean hasAddresses;
    public boolean hasContact1;
    public boolean hasContact2;
    /**
     * Page count for the paged reports. The view-PDF handler computes it before rendering page 0:
     * full pages first, plus one more page when there is a remainder.
     */
    public int assessmentIndex;
    /**
     * Number of items left over after the full pages. When it is above zero, one extra shorter
     * page is built for them.
     */
    public int remainderCount;
    public TextView termButton;
    public TextView classButton;
    public TextView dateRangeView;
    public TextView classView;
    public TextView nameTypeView;
    public TextView viewPdfButton;
    public TextView dateHeaderView;
    public int textSize;
    /**
     * User's decimal separator. formatNumber and computeGrades use a dot when this equals a dot
     * and a comma for any other value, with the grouping separator swapped to match.
     */
    public String decimalSeparator;
    public int courseId;
    public int termIndex;
    public int classCount;
    public int noteTotal;
    public int itemLimit = 100;
    public int classLimit = 20;
    public String[] standardLabels = new String[5];
    public String[] standardValues = new String[5];
    public String[] classDescriptions = new String[20];
    public String[] studentEmails = new String[200];
    public String[] studentPhones = new String[200];
    public String[] studentAddresses = new String[200];
    public String[] contact1Relation = new String[200];
    public String[] contact1Email = new String[200];
    public String[] contact1FirstName = new String[200];
    public String[] contact1LastName = new String[200];
    public String[] contact2Relation = new String[200];
    public String[] contact2Email = new String[200];
    public String[] contact2FirstName = new String[200];
    public String[] contact2LastName = new String[200];
    public int[][] attendanceGrid;
    public int[][] gradeGrid;
    public String[] attendanceDateLabels;
    public String[] assignmentLabels;
    public String[][] noteTexts;
    public String[][] noteTitles;
    public boolean reportOption;
    public boolean optionFlag;
    public boolean secondaryFlag;
    public String extraText;
    public int[] indexValues;
    public boolean optionEnabled;
    public boolean isToggle;
    public boolean reportFlag;

	/**
	 * Callback that the date picker fragment invokes with the chosen year, month and day.
	 * showDatePicker passes an implementation of it.
	 */
	public interface ProgressListener { void onProgress(int year, int month, int day); }

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

	public PDFTextReports() {
		super();


		// Field initializers have already run here, so maxStudents, maxAssessments, maxEntries,
		// limit and maxAssignments hold their declared values. These arrays are sized from them.
		attendanceCodes = new String[maxStudents][maxAssessments];
		attendanceCounts = new int[maxStudents][12];
		attendancePercents = new int[maxStudents][12];
		assessmentNames = new String[maxEntries];
		assignmentDates = new long[maxEntries];
		assessmentCategories = new String[maxEntries];
		assessmentDateLabels = new String[maxEntries];
		assessmentWeights = new int[maxEntries];
		assignmentStatuses = new String[maxStudents][maxEntries];
		gradeTexts = new String[maxStudents];
		gradePercents = new double[maxStudents];
		fractionScores = new String[maxStudents];
		reportType = "";
		// Twelve slots, one per attendance code, in the same order as attendanceKeys. onCreate
		// fills them from the user's saved symbols and colors.
		attendanceSymbols = new String[12];
		attendanceColors = new int[12];
		// The twelve codes line up by index with attendanceSymbols, attendanceColors and the
		// twelve attendanceColorHex entries.
		attendanceKeys = new String[]
				{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
		// Eighteen colors that the user can pick from. onCreate maps each attendance code to one
		// of them by the index stored in the attendanceColorInt preference.
		colorPalette = new int[]{
				android.graphics.Color.rgb(177, 65, 67),       // maroon
				android.graphics.Color.rgb(255, 122, 122),     // pink
				android.graphics.Color.rgb(233, 30, 99),       // red
				android.graphics.Color.rgb(255, 87, 34),       // deep-orange
				android.graphics.Color.rgb(255, 152, 0),       // orange
				android.graphics.Color.rgb(255, 193, 7),       // amber
				android.graphics.Color.rgb(205, 220, 57),      // lime
				android.graphics.Color.rgb(139, 195, 74),      // light-green
				android.graphics.Color.rgb(61, 142, 37),       // super-dark-green
				android.graphics.Color.rgb(0, 150, 136),       // teal
				android.graphics.Color.rgb(0, 188, 212),       // cyan
				android.graphics.Color.rgb(0, 169, 244),       // light-blue
				android.graphics.Color.rgb(33, 150, 243),      // dark-blue
				android.graphics.Color.rgb(58, 79, 146),       // dark-blue
				android.graphics.Color.rgb(156, 39, 176),      // purple
				android.graphics.Color.rgb(103, 58, 183),      // deep-purple
				android.graphics.Color.rgb(140, 140, 140),     // non-transparent-grey
				android.graphics.Color.rgb(80, 80, 80),        // dark-grey
		};
		// Starting hex colors for the codes. onCreate replaces all twelve with hex strings derived
		// from the colors chosen out of colorPalette.
		attendanceColorHex = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92",
				"#B4B4B4","#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
		startDate = 0;
		endDate = 0;
		termNames = new String[6];
		periodNames = new String[maxAssignments];
		// A new screen starts with no date filter until the range popup changes it.
		dateFilter = "all";
		categoryCount = 0;
		// Fifty category slots. loadCategories packs the non-empty names from index 0 and sets
		// categoryCount.
		categoryNames = new String[50];
		categoryWeights = new String[50];
		assignmentGroups = new String[maxStudents][50];
		categoryScores = new String[maxStudents][50];
		assignmentDetails = new String[maxStudents][50];
		// Note arrays have limit slots per student, 100 with the default, indexed by note number.
		assignmentTimes = new long[maxStudents][limit];
		noteDateLabels = new String[maxStudents][limit];
		noteBodies = new String[maxStudents][limit];
		noteAuthors = new String[maxStudents][limit];
		assignmentTotals = new int[maxStudents];
		notesInRange = new boolean[maxStudents];
		pageHtml = new String[20];

	}


	/**
	 * Concatenates PDFs page by page into output. Each source page is imported and stamped at the
	 * origin of a fresh page, so the new pages take the new Document's size. PdfReader numbers
	 * pages from 1, which sets the loop bounds. The method flushes and closes the output stream,
	 * so the caller must not reuse it; the input streams are not closed here.
	 */
	public static void mergePdfs(List<InputStream> pdfs, OutputStream output) throws DocumentException, IOException {
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, output);
		document.open();
		PdfContentByte cb = writer.getDirectContent();

		for (InputStream pdf : pdfs) {
			PdfReader reader = new PdfReader(pdf);
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				document.newPage();
				PdfImportedPage page = writer.getImportedPage(reader,i);
				cb.addTemplate(page, 0, 0);
			}
		}
		output.flush();
		document.close();
		output.close();
	}


	public void loadAssessments() {
		// Reads the class's title, max-points, category and date lists. Each list is stored
		// comma-separated with a padding element at each end, so assignment j sits at index j+1.
		// For example " ,Quiz,Test, " splits into four parts and holds two titles.
		// assignmentCount, studentCount and the student name and id arrays must be set before this
		// runs.
		String title = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("title"), classKey, prefs, ""), maxPts = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("mxp"), classKey, prefs, ""), cat = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("Acat"), classKey, prefs, ""), dat = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("Adate"), classKey, prefs, "");
		// save assessments into separate parts
		String[] titleSep = title.split(",");
		String[] maxSep = maxPts.split(",");
		String[] catSep = cat.split(",");
		String[] datSep = dat.split(",");

		for (int j = 0; j < assignmentCount; j++) {
			assessmentNames[j] = titleSep[j + 1];
			// A value with a decimal point is read as seconds and scaled to milliseconds, so
			// 1500000000.5 becomes 1500000000500. A value without one is taken as milliseconds as
			// it stands.
			if (datSep[j + 1].contains(".")) {
				double d = Double.parseDouble(datSep[j + 1]);
				assignmentDates[j] = (long)(d * 1000);
			} else
				assignmentDates[j] = Long.parseLong(datSep[j + 1]);

			// Max points are parsed as a double and truncated, so 12.9 is stored as 12. The value
			// feeds the pts header row and the score colors in buildGradeReport.
			assessmentWeights[j] = (int)Double.parseDouble(maxSep[j + 1].trim());
			assessmentCategories[j] = catSep[j + 1];
			CalendarDisplayHelper calHelper = new CalendarDisplayHelper();
			// Short label of month name and day of month, as returned by CalendarDisplayHelper. It
			// fills the date header row of the assignment pages.
			assessmentDateLabels[j] = calHelper.getMonthName(this, assignmentDates[j]) + " " + calHelper.getDayOfMonth(this, assignmentDates[j]);
		}

		// get assignment statuses
		for (int i = 0; i < studentCount; i++) {
			// get assessment grades
			String[] assmntStr = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("as").append(classKey).append(firstNames[i]).append(lastNames[i]), studentIds[i], prefs, " , ", ",");
			for (int k = 0; k < assignmentCount; k++)
				if (assmntStr.length > k + 2)
					assignmentStatuses[i][k] = assmntStr[k + 1];
				else
					assignmentStatuses[i][k] = "";
		}
	}

	public void loadNotes() {
		// Reads each student's notes as repeating triples of date, text and tag after a leading
		// padding element, so a split of eight parts gives (8-2)/3 = 2 notes. It also tracks the
		// earliest note time and builds the date labels. studentCount and the name and id arrays
		// must already be loaded.
		earliestNoteTime = System.currentTimeMillis();

		// read student notes from sharedPrefs into program
		for (int i = 0; i < studentCount; i++) {
			String[] noteStr = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("sNotes").append(classKey).append(firstNames[i]).append(lastNames[i]), studentIds[i], prefs, " , ", ",");
			assignmentTotals[i] = (noteStr.length - 2) / 3;
			for (int k = 0; k < assignmentTotals[i]; k++) {
				String noteDate = noteStr[1 + k * 3];

				try {
					if (noteDate.contains(".")) {
						double d = Double.parseDouble(noteDate);
						assignmentTimes[i][k] = (long)(d * 1000);
					} else
						assignmentTimes[i][k] = Long.parseLong(noteDate);

				} catch (NumberFormatException nfExc) {
					// A date that does not parse is replaced by the current time. The load goes on
					// instead of failing, and that note then counts as dated now.
					assignmentTimes[i][k] = System.currentTimeMillis();
				}
				if (earliestNoteTime > assignmentTimes[i][k])
					earliestNoteTime = assignmentTimes[i][k];

				CalendarDisplayHelper calHelper = new CalendarDisplayHelper();
				noteDateLabels[i][k] = calHelper.getMonthName(this, assignmentTimes[i][k]) + " " + calHelper.getDayOfMonth(this, assignmentTimes[i][k]);
				// Stored text encodes commas as *! and line breaks as |. These are turned back
				// into a comma and an HTML break for the report pages.
				noteBodies[i][k] = noteStr[2 + k * 3].replace("*!", ",").replace("|", "<br>");
				// The third field of each triple is the tag that buildReport counts as P or N.
				noteAuthors[i][k] = noteStr[3 + k * 3];
			}
		}
	}

	public void loadStudents() {
		// The student list is stored as groups of four after a leading padding element, and only
		// the first three fields of each group are read. A split of ten parts gives (10-2)/4 = 2
		// students. studentCount is reset here, so the loaders called after this use the same
		// count.
		String[] creator = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classStudentNames"), classKey, prefs, " , ", ",");
		// get student data
		studentCount = (creator.length - 2) / 4;

		for (int k = 0; k < studentCount; k++) {
			firstNames[k] = creator[1 + k * 4];
			lastNames[k] = creator[2 + k * 4];
			studentIds[k] = creator[3 + k * 4];
		}
	}

	/** Reads the class's category, weighting, standards and grade-scale settings. */
	public void loadGradeFlags() {
		categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
		weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
		standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
		// The grade-scale flag is the second comma field. The default string has false there, so
		// without a saved scale the flag is off.
		gradeScaleEnabled = prefs.getString("gradeScale" + classKey,
				" ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ")
				.split(",")[1].equals("true");
	}

	public void loadCategories() {
		// get categoryNames and labels
		String[] catNameLabelSep = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("w"), classKey, prefs, " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ",");
		int count = (catNameLabelSep.length - 2) / 2;
		categoryCount = 0;
		for (int cc = 0; cc < count; cc++) {

			int index = cc * 2 + 1;
			// Pairs with an empty name are skipped, so categoryNames and categoryWeights stay packed
			// from index 0 with no gaps.
			if (!catNameLabelSep[index].equals("")) {
				categoryNames[categoryCount] = catNameLabelSep[index];
				// The weight is the element right after its name, at index cc*2+2. The name is at
				// cc*2+1.
				categoryWeights[categoryCount] = catNameLabelSep[cc * 2 + 2];
				categoryCount++;
			}
		}
	}

	public void showMessageDialog(String title, String message) {
		// Shows an alert with one Dismiss button. Its handler is empty, so pressing it only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextBuilders.configureDialog(builder, title, message, true).setNegativeButton(getString(R.string.Dismiss),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDatePicker() {
		// Opens the date picker fragment seeded with cal. The chosen day goes to the range start
		// when datePickerTarget equals startDate and to the end for any other value, so the caller
		// must set datePickerTarget first.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		datePicker = DatePickerFragment2.newInstance(PDFTextReports.this, new ProgressListener() {
			// Ensures this picker instance handles only its first callback; any later callbacks
			// are ignored.
			public boolean dismissed = false;
			@Override
			public void onProgress(int year, int month, int day) {
				if (!dismissed) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

					if (datePickerTarget.equals("startDate")) {
						// A start date is stored at one second past midnight and an end date at
						// 23:59:59. A range from a day to that same day therefore still covers the
						// whole day under the inclusive checks.
						c.set(year, month, day, 0, 0, 1);
						startDateMillis = c.getTimeInMillis();
						Date dateObj = new Date(startDateMillis);
						startDateView.setText(sDateFormat.format(dateObj));
					} else {
						c.set(year, month, day, 23, 59, 59);
						endDateMillis = c.getTimeInMillis();
						Date dateObj = new Date(endDateMillis);
						endDateView.setText(sDateFormat.format(dateObj));
					}
					dismissed = true;
				}
			}
		}, cal);
		datePicker.show(ft, "DateDialogFragmentForPDF");
	}

	public void renderPageHtml(final int reportPage) {
		// Loads page reportPage of pageHtml into an offscreen WebView with a 1000 by 1400 pixel
		// layout. It attaches AssignmentsPictureListener with the page index, so pageHtml must
		// already hold this page.
		final WebView mWebView = new WebView(PDFTextReports.this);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// The base URL only gives the document an origin. The report HTML embeds its logo as a
		// data URI.
		mWebView.loadDataWithBaseURL("http://www.sample-site.example", pageHtml[reportPage], "text/html", "utf-8", null);
		mWebView.layout(0, 0, 1000, 1400);

		mWebView.setPictureListener(new AssignmentsPictureListener(this, mWebView, reportPage));

	}

	public void renderSizedPageHtml(final int page) {
		// Same as renderPageHtml, but for the detailed attendance pages. Here layout is called
		// before loading, and the listener also receives the 1400 pixel page height.
		final WebView mWebView = new WebView(PDFTextReports.this);
		mWebView.layout(0, 0, 1000, 1400);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.loadDataWithBaseURL("http://www.sample-site.example", pageHtml[page], "text/html", "utf-8", null);

		mWebView.setPictureListener(new DetailedAttendancePictureListener(this, 1400, mWebView, page));

	}

    // Builds the grades report HTML for the assessments in [startAssessment, endAssessment)
    public String buildGradeReport(int startAssessment, int endAssessment) {
        // Returns one page of HTML in this order: optional logo and header, a title line with the
        // range, the style block, an optional watermark and weights table, a header block of up to
        // four rows, and one row per student. It reads assignmentStatuses and gradeTexts, so
        // loadStudents, loadAssessments and computeGrades must run first.
        StringBuilder html = new StringBuilder();
        String dateString;

        File logoFile = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            BitmapDrawable logoImg = new BitmapDrawable(getResources(),
                    TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logoPict = logoImg.getBitmap();
            int sizeModifier = 50;
            // The logo is shown 50 pixels high with proportional width. A 400 by 200 source gives
            // imgRatio 100. The bitmap is encoded at four times that size, 400 by 200, while the
            // img tag asks for 100 by 50.
            int imgRatio = logoPict.getWidth() * sizeModifier / logoPict.getHeight();
            Bitmap smallLogo = Bitmap.createScaledBitmap(logoPict, imgRatio * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            smallLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64Logo = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", base64Logo, "\" width=\"", imgRatio, "\" height=\"").append(sizeModifier).append("\"></TD>").toString());
            html.append("<TD><I><FONT SIZE=2>");
            // Header text keeps its lines separated by #! and its commas encoded as *!. Each line
            // is decoded and ends with an HTML break.
            String[] headerLines = headerText.split("#!");
            for (int x =0; x < headerLines.length;x++) {
                StringBuilder tempString = new StringBuilder();
                html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
            }
            TextBuilders.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int x =0; x < headerLines.length;x++) {
                    StringBuilder tempString = new StringBuilder();
                    html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
                }
                html.append("<BR><BR>");
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        dateString = formatter.format(startDate) + " - " + formatter.format(endDate);
        // With the all filter the range text is left out of the title, instead of showing the
        // stored bounds.
        if (dateFilter.equals("all")) {
            dateString = "";
        }
        html.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp").append(getString(R.string.Assignments)).append("&nbsp&nbsp&nbsp&nbsp").append(dateString).append(" <BR><BR>").toString());
        html.append("<style>\n" +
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
                "}</style>\n\n");

        // The watermark div is added only when neither isLicensed nor isTrial is set. The
        // watermark style defined above positions it.
        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", html);
        }
        if (weightingEnabled) {
            html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            // categoryWeights is read from index 0 up to categoryCount, so it must hold at least
            // categoryCount entries when grades are hidden.
            for (int x = 0; x < categoryCount; x++) {
                TextBuilders.addSumAppend(TextBuilders.newBuilderWith("<TR><TD><FONT SIZE=1>").append(categoryNames[x]).append("</TD><TD><FONT SIZE=1>"), categoryWeights[x], "%</TD></TR>", html, x, 1);
            }
            html.append("</TABLE><BR>");
        }
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // columnWidth is the percentage width of each assignment column. emptyHeader adds one
        // blank cell for each column left of the assignments, meaning the name or id columns plus
        // the final grade. That gives 2 + 1 = 3 cells for name, 1 + 1 = 2 for id and 3 + 1 = 4 for
        // both.
        int columnWidth = 9;
        String emptyHeader;
        if (nameType.equals("name")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            columnWidth = 9;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else if (nameType.equals("id")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            columnWidth = 11;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        } else {
            TextBuilders.appendThree(html, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            columnWidth = 9;
            emptyHeader = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
        }
        TextBuilders.appendReportStringNested(this, R.string.FinalGrade,
                TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), "&nbsp</B></Th>", html);
        for (int x = startAssessment; x < endAssessment; x++) {
            // The last column on the page gets the roundRight class, so the header bar ends in a
            // rounded corner.
            if (x < endAssessment - 1) {
                StringBuilder tempString = new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\" width=\"").append(columnWidth).append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(TextBuilders.appendReplaced(assessmentNames[x], "*!", ",", tempString, "&nbsp</B></Th>"));
            } else {
                StringBuilder tempString = new StringBuilder().append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"").append(columnWidth).append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(TextBuilders.appendReplaced(assessmentNames[x], "*!", ",", tempString, "&nbsp</B></Th>"));
            }
        }
        html.append("</TR>");
        // The category row appears only when categories are on. The date and points rows follow in
        // every case.
        if(categoryEnabled) {
            html.append("<TR>");
            html.append(emptyHeader);
            for (int x = startAssessment; x < endAssessment; x++) {
                TextBuilders.addSumAppend(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), assessmentCategories[x], "&nbsp</B></TD>", html, x, 1);
            }
            html.append("</TR>");
        }
        html.append("<TR>");
        html.append(emptyHeader);
        for (int x = startAssessment; x < endAssessment; x++) {
            TextBuilders.addSumAppend(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>"), assessmentDateLabels[x], "&nbsp</B></TD>", html, x, 1);
        }
        TextBuilders.appendThree(html, "</TR>", "<TR>", emptyHeader);
        for (int x = startAssessment; x < endAssessment; x++) {
            // assessmentWeights holds the truncated max points, printed as, for example, 10 pts.
            html.append(TextBuilders.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(assessmentWeights[x]).append(" pts&nbsp</B></TD>").toString());
        }
        html.append("</TR>");
        GradeCalculator calculator = new GradeCalculator();
        for (int x = 0; x < studentCount; x++) {
            // Rows alternate between two grey shades by student index, starting with the lighter
            // shade.
            String shadeColor = ((x % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
            html.append("<TR " + shadeColor + ">");
            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")){
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            }
            // The column headed FinalGrade is filled from gradeTexts[x], so gradeTexts needs
            // at least studentCount entries.
            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=2>"), gradeTexts[x], "</TD>", html);
            for (int y = startAssessment; y < endAssessment; y++) {
                // GradeCalculator turns the stored status into display text and a color. Masking
                // with 0xFFFFFF drops the alpha byte so the hex string has six digits; for example
                // 0xFF3D8E25 becomes #3D8E25.
                String displayScoreText = calculator.getDisplayScore(this, assignmentStatuses[x][y], classKey);
                int color = calculator.getScoreColor(this, assignmentStatuses[x][y], assessmentWeights[y], classKey) & 0xFFFFFF;
                String htmlColor = String.format("#%06X", color);
                // An empty display score gives a blank cell, so the row keeps one cell per
                // assignment column.
                if (displayScoreText.equals("")) {
                    html.append("<TD align=\"center\"><FONT SIZE=2>&nbsp</TD>");
                } else {
                    html.append("<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + htmlColor + "\">" + displayScoreText + "</TD>");
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Builds the detailed attendance report HTML for the days in [startAssessment, endAssessment)
    public String buildAttendanceReport(int startAssessment, int endAssessment) {
        // Returns one page of the detailed attendance grid for the days from startAssessment up
        // to, but not including, endAssessment. The page has the logo and header, title, style,
        // optional watermark, a month row, a day-of-month row and one row per student.
        // attendanceDates, attendanceCodes and attendanceLabels must be loaded by loadSavedData
        // first.
        StringBuilder html = new StringBuilder();
        String dateString;

        File logoFile = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            BitmapDrawable logoImg = new BitmapDrawable(getResources(),
                    TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logoPict = logoImg.getBitmap();
            int sizeModifier = 50;
            int imgRatio = logoPict.getWidth() * sizeModifier / logoPict.getHeight();
            Bitmap smallLogo = Bitmap.createScaledBitmap(logoPict, imgRatio * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            smallLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String base64Logo = BaseEncoding.base64().encode(byteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", base64Logo, "\" width=\"", imgRatio, "\" height=\"").append(sizeModifier).append("\"></TD>").toString());
            html.append("<TD><I><FONT SIZE=3>");
            String[] headerLines = headerText.split("#!");
            for (int x =0; x < headerLines.length;x++) {
                StringBuilder tempString = new StringBuilder();
                html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
            }
            TextBuilders.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int x =0; x < headerLines.length;x++) {
                    StringBuilder tempString = new StringBuilder();
                    html.append(TextBuilders.appendReplaced(headerLines[x], "*!", ",", tempString, "<BR>"));
                }
                html.append("<BR><BR>");
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        dateString = formatter.format(startDate) + " - " + formatter.format(endDate);
        if (dateFilter.equals("all")) {
            dateString = "";
        }
        html.append(TextBuilders.newBuilderWith("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.AttendanceDetailedReportPDF)).append("&nbsp&nbsp&nbsp&nbsp").append(dateString).append(" <BR><BR>").toString());
        html.append("<html><head>" +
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
                "</style>\n\n" +
                "</head>");
        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", html);
        }
        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        CalendarDisplayHelper calendarDisplayHelper = new CalendarDisplayHelper();
        // Days Sep 28, Sep 29, Oct 1, Oct 2 and Oct 3 leave monthCounts at 2 and 3, monthStart at
        // the first and third day, and numMonths at 2. Each day is compared only with the previous
        // month seen, so a month that comes back later starts a new group.
        int thisMonth = calendarDisplayHelper.getMonthIndex(this, attendanceDates[startAssessment]);
        int numMonths = 0;
        int counter = 0;
        int[] monthCounts = new int[12];
        int[] monthStart = new int[12];
        monthStart[0] = startAssessment;
        // Group consecutive days by month for the month header row
        for (int x= startAssessment;x< endAssessment; x++) {
            int newMonth = calendarDisplayHelper.getMonthIndex(this, attendanceDates[x]);
            if (newMonth != thisMonth) {
                monthCounts[numMonths] = counter;
                numMonths ++;
                monthStart[numMonths] = x;
                counter = 1;
                thisMonth = newMonth;
            } else {
                counter++;
            }
        }
        // Closes the last group. The loop never closes it because no month change follows it.
        monthCounts[numMonths] = counter;
        numMonths ++;
        // Adds blank cells over the name or id columns, as many as the name style writes in each
        // student row.
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")){
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            TextBuilders.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        for (int x=0; x < numMonths; x++) {
            // Each month cell spans monthCounts days, so it sits over its own day columns in the
            // next row.
            TextBuilders.addSumAppend(TextBuilders.newBuilderWith("<th BGCOLOR=\"#0F73C6\" colspan=\"").append(monthCounts[x]).append("\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>"), calendarDisplayHelper.getMonthName(this, attendanceDates[monthStart[x]]), "</th>", html, x, 1);
        }
        html.append("</TR>");
        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")){
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            TextBuilders.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }
        for (int x = startAssessment; x < endAssessment; x++) {
            TextBuilders.addSumAppend(TextBuilders.newBuilderTriple("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=3>", "&nbsp"), calendarDisplayHelper.getDayOfMonth(this, attendanceDates[x]), "&nbsp</B></TD>", html, x, 1);
        }
        html.append("</TR>");
        for (int x = 0; x < studentCount; x++) {
            String shadeColor = ((x % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"");
            html.append("<TR " + shadeColor + ">");
            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")){
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[x], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[x], "&nbsp</B></TD>", html);
            }
            for (int y = startAssessment; y < endAssessment; y++) {
                if (attendanceCodes[x][y].equals("")) {
                    html.append("<TD>&nbsp</TD>");
                } else {
                    // Linear search of the twelve keys. The matching index picks the color from
                    // attendanceColorHex, and the text comes from attendanceLabels.
                    for (int z = 0; z < 12; z++) {
                        if (attendanceCodes[x][y].equals(attendanceKeys[z])) {
                            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderWith("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"").append(attendanceColorHex[z]).append("\">"), attendanceLabels[x][y], "</TD>", html);
                        }
                    }
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Counts each attendance code per student within the date filter and derives percentages
    public void computeGradeCounts(){
        // Counts the in-range days once, then tallies each student's codes over those days and
        // converts the tallies to percentages of the day total. Integer division rounds down: 7 of
        // 9 days gives 700/9 = 77. With no day in range the percentages stay 0 and no division
        // happens. rowCount, attendanceDates and attendanceCodes must be loaded first.
        int numberOfDays = 0;
        for (int x=0; x < rowCount; x++) {
            if (!dateFilter.equals("all")) {
                if (attendanceDates[x] < startDate || attendanceDates[x] > endDate) continue;
            }
            numberOfDays++;
        }
        for (int x=0; x<studentCount; x++) {
            for (int y=0; y<12; y++) {
                // Both arrays are reset for each student, so tallies from an earlier report or
                // range are not carried over.
                attendanceCounts[x][y] = 0;
                attendancePercents[x][y] = 0;
            }
            for (int y=0; y<rowCount; y++) {
                if (!dateFilter.equals("all")) {
                    if (attendanceDates[y] < startDate || attendanceDates[y] > endDate) continue;
                }
                for (int z=0; z<12; z++) {
                    // A code that matches none of the twelve keys is not counted under any code.
                    if (attendanceCodes[x][y].equals(attendanceKeys[z])) attendanceCounts[x][z]++;
                }
            }
            if (numberOfDays > 0) {
                for (int z = 0; z < 12; z++) {
                    attendancePercents[x][z] = attendanceCounts[x][z] * 100 / numberOfDays;
                }
            }
        }
    }

    public void checkGoogleDocsInstalled() {
        // Sets useGoogleDocs only when the package manager knows the named docs package. A missing
        // package throws NameNotFoundException, which leaves the flag false.
        useGoogleDocs = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useGoogleDocs = true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Reads the purchase flags, intent extras and preferences, then builds the options screen
        // in code. The screen has term and class pickers, report and name-style pickers, a
        // date-range picker that starts hidden, the view-PDF button and a link to substitute
        // documents. The intent must carry currentMP, currentPeriod, currentYear, deviceType,
        // darkMode and scale.
        super.onCreate(bundle);
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        // Both flags come from the application object. The watermark, the term and class lock and
        // the subscription notice apply only when both are false.
        isTrial = globalVar.purchased;
        isLicensed = globalVar.subscribed;
        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        Date date = new Date(System.currentTimeMillis());
        new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);
        cal = Calendar.getInstance();
        Bundle extras = getIntent().getExtras();
        termIndex = extras.getInt("currentMP");
        classIndex = extras.getInt("currentPeriod");
        courseId = extras.getInt("currentYear");
        // deviceType is dereferenced a few lines below, so the launching screen must supply it.
        deviceType = extras.getString("deviceType");
        classCount = prefs.getInt("visibleClasses", 10);
        noteTotal = prefs.getInt("visibleTerms" + courseId, 6);
        darkTheme = extras.getBoolean("darkMode");
        if (darkTheme) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(1);
        }
        // Key of the selected class: year, term and class packed into one number
        classKey = termIndex * 100 + courseId * 10000 + classIndex;
        // paddingUnit is five density units in pixels; scale 3 gives 15. Padding throughout this
        // screen is given in multiples of it.
        scale = extras.getFloat("scale");
        paddingUnit = (int) (scale * 5.0F);
        nameType = prefs.getString("nameType", "name");
        prefs.getBoolean("includePercent", true);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = prefs.getString("dseparator", "" + symbols.getDecimalSeparator());
        // Symbols are stored with a leading padding element, hence index i+1. The color list has
        // no padding, so its i-th entry indexes colorPalette directly. With the default entry 8,
        // the first code gets colorPalette[8], whose hex form is #3D8E25.
        String[] savedSymbols = prefs.getString("defaultAttendanceSymbols",
                getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] colorIndexes = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        for (int i = 0; i < 12; i++) {
            attendanceSymbols[i] = savedSymbols[i + 1];
            attendanceColors[i] = colorPalette[Integer.parseInt(colorIndexes[i])];
            // Masking keeps only the RGB bytes, so the format gives six hex digits for the report
            // cells.
            attendanceColorHex[i] = String.format("#%06X", Integer.valueOf(0xffffff & attendanceColors[i]));
        }
        // The five standards are stored as triples after a padding element. Label and value are
        // the second and third field of each triple.
        String[] standards = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
        for (int i = 0; i < 5; i++) {
            standardLabels[i] = standards[i * 3 + 1];
            standardValues[i] = standards[i * 3 + 2];
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // Width in density units. It decides both the side padding and the button sizes below.
        screenWidthDp = (int) (screenWidth / scale);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(1);
        if (darkTheme) {
            mainLayout.setBackgroundColor(-16777216);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        mainLayout.setGravity(1);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollView.setFillViewport(true);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(1);
        contentLayout.setGravity(1);
        // A 1080-pixel screen at scale 3 is 360 units wide, which is under 450, so each side gets
        // 2 x 15 = 30 pixels of padding.
        if (screenWidthDp < 450) {
            contentLayout.setPadding(paddingUnit * 2, 0, paddingUnit * 2, 0);
        } else if (screenWidthDp < 900) {
            contentLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        } else {
            contentLayout.setPadding(screenWidth / 4, paddingUnit, screenWidth / 4, paddingUnit);
        }
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        Toolbar toolbar = new Toolbar(this);
        getDelegate().setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkTheme) {
            toolbar.setBackgroundColor(-16777216);
            toolbar.setTitleTextColor(-1);
            backArrow.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(-12303292);
            backArrow.setColorFilter(-12303292, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.Year) + " " + (courseId + 1) + " " + getString(R.string.MenuPDFTextReports));
        mainLayout.addView(toolbar);
        if (!darkTheme) {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility() | 0x2000;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            Window window = getWindow();
            window.setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            getWindow().setStatusBarColor(-16777216);
        }
        optionsLayout = new LinearLayout(this);
        optionsLayout.setOrientation(1);
        optionsLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        LinearLayout termClassRow = new LinearLayout(this);
        termClassRow.setOrientation(0);
        LinearLayout reportRow = new LinearLayout(this);
        reportRow.setOrientation(0);
        LinearLayout rangeRow = new LinearLayout(this);
        rangeRow.setOrientation(0);
        textSize = 15;
        // Sizes are in pixels, and adding 0.5 before the cast rounds to the nearest pixel. For
        // example 160 units at scale 2.625 gives 420.5, which becomes 420.
        int headerWidth = (int) (screenWidth - 50.0F * scale + 0.5F);
        int linkWidth = screenWidth / 3;
        int buttonWidth = (int) (160.0F * scale + 0.5F);
        if (screenWidthDp > 900) {
            linkWidth = screenWidth / 6;
            buttonWidth = (int) (scale * 240.0F);
        } else if (screenWidthDp > 700) {
            linkWidth = screenWidth / 5;
            buttonWidth = (int) (scale * 200.0F);
        }
        TextView termHeader = new TextView(this);
        termHeader.setWidth(headerWidth);
        termHeader.setText("\n" + getString(R.string.PDFTermHeader));
        termHeader.setTextSize(textSize);
        termHeader.setBackgroundResource(2131230812);
        if (darkTheme) {
            termHeader.setTextColor(Color.rgb(210, 210, 210));
        } else {
            termHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        termHeader.setTypeface(null, 1);
        termButton = new TextView(this);
        termButton.setWidth(buttonWidth);
        if (darkTheme) {
            termButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            termButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        termButton.setTextSize(textSize + 4);
        termButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        termButton.setClickable(true);
        termButton.setBackgroundResource(outValue.resourceId);
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermList(termButton);
            }
        });
        // Six term names are stored after a padding element. A blank name becomes Term n with n
        // counting from 1, and *! in a saved name becomes a comma.
        String[] savedTermNames = prefs.getString("termNames" + courseId, " ,,,,,,, ").split(",");
        for (int i = 0; i < 6; i++) {
            if (savedTermNames[i + 1].equals("")) {
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                termNames[i] = savedTermNames[i + 1].replace("*!", ",");
            }
        }
        termButton.setText(termNames[termIndex]);
        classButton = new TextView(this);
        classButton.setWidth(buttonWidth);
        if (darkTheme) {
            classButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            classButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        classButton.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classButton.setTextSize(textSize + 4);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classButton);
            }
        });
        // Class names must be loaded before the class button takes its text from classNames.
        loadPeriodNames();
        termClassRow.addView(termButton);
        termClassRow.addView(classButton);
        if (!isLicensed && !isTrial) {
            // Without a subscription only the first term and class are available
            termIndex = 0;
            termButton.setText(termNames[0]);
            termButton.setEnabled(false);
            termButton.setTextColor(Color.rgb(180, 180, 180));
            classIndex = 0;
            classButton.setText(classNames[0]);
            classButton.setEnabled(false);
            classButton.setTextColor(Color.rgb(180, 180, 180));
            // classKey is rebuilt because termIndex and classIndex were just forced to 0.
            classKey = termIndex * 100 + courseId * 10000 + classIndex;
        } else {
            classButton.setText(classNames[classIndex]);
        }
        TextView reportHeader = new TextView(this);
        reportHeader.setWidth(headerWidth);
        reportHeader.setText("\n" + getString(R.string.PDFReportHeader));
        reportHeader.setTextSize(textSize);
        reportHeader.setBackgroundResource(2131230812);
        if (darkTheme) {
            reportHeader.setTextColor(Color.rgb(210, 210, 210));
        } else {
            reportHeader.setTextColor(Color.rgb(54, 54, 54));
        }
        reportHeader.setTypeface(null, 1);
        classView = new TextView(this);
        classView.setWidth(buttonWidth);
        classView.setTextSize(textSize + 4);
        classView.setTextColor(getColor(R.color.UAColor));
        classView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classView.setText(getString(R.string.Select));
        classView.setClickable(true);
        classView.setBackgroundResource(outValue.resourceId);
        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportList(classView);
            }
        });
        nameTypeView = new TextView(this);
        nameTypeView.setWidth(buttonWidth);
        if (darkTheme) {
            nameTypeView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            nameTypeView.setTextColor(getColor(R.color.ToolBarColor));
        }
        nameTypeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        nameTypeView.setTextSize(textSize + 4);
        nameTypeView.setClickable(true);
        nameTypeView.setBackgroundResource(outValue.resourceId);
        nameTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameOptions(nameTypeView);
            }
        });
        if (nameType.equals("name")) {
            nameTypeView.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            nameTypeView.setText(getString(R.string.UseId));
        } else {
            nameTypeView.setText(getString(R.string.UseNameAndID));
        }
        reportRow.addView(classView);
        reportRow.addView(nameTypeView);
        dateHeaderView = new TextView(this);
        dateHeaderView.setWidth(headerWidth);
        dateHeaderView.setText("\n" + getString(R.string.PDFDateHeader));
        dateHeaderView.setTextSize(textSize);
        dateHeaderView.setBackgroundResource(2131230812);
        if (darkTheme) {
            dateHeaderView.setTextColor(Color.rgb(210, 210, 210));
        } else {
            dateHeaderView.setTextColor(Color.rgb(54, 54, 54));
        }
        dateHeaderView.setTypeface(null, 1);
        int rangeWidth = (int) (scale * 260.0F);
        dateRangeView = new TextView(this);
        dateRangeView.setWidth(rangeWidth);
        if (darkTheme) {
            dateRangeView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            dateRangeView.setTextColor(getColor(R.color.ToolBarColor));
        }
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setTextSize(textSize + 4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        // The range starts as All. The date header and picker stay hidden until a report type that
        // reads dates is chosen.
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRangePopup(dateRangeView);
            }
        });
        rangeRow.addView(dateRangeView);
        viewPdfButton = new TextView(this);
        viewPdfButton.setGravity(17);
        viewPdfButton.setTextSize(textSize + 8);
        if (darkTheme) {
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            viewPdfButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        viewPdfButton.setPadding(paddingUnit * 6, paddingUnit, paddingUnit * 6, paddingUnit);
        viewPdfButton.setText(getString(R.string.MenuViewPDF));
        viewPdfButton.setClickable(true);
        viewPdfButton.setBackgroundResource(outValue.resourceId);
        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A report type must be chosen first; otherwise an alert says so and nothing is
                // built.
                if (reportType.equals("")) {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.SelectReportType));
                    return;
                }
                // Counts are recomputed from the stored lists on every click, using the same
                // length-minus-padding rule as the loaders. A class or term chosen since the last
                // click is therefore picked up.
                studentCount = (prefs.getString("classStudentNames" + classKey, " , ").split(",").length - 2) / 4;
                rowCount = prefs.getString("date" + classKey, " , ").split(",").length - 2;
                assignmentCount = prefs.getString("title" + classKey, " , ").split(",").length - 2;

                // Each report type is tested in its own if. Only one block runs its work because
                // reportType holds a single menu title.
                if (reportType.equals(getString(R.string.StudentContactReportPDF))) {
                    if (studentCount > 0) {
                        loadStudents();
                        hasAddresses = false;
                        hasContact1 = false;
                        hasContact2 = false;
                        for (int i = 0; i < studentCount; i++) {
                            // Each student's record is keyed by year and that student's names and
                            // id. The default string splits into 28 fields, so indices up to 24
                            // exist even for a student with no saved record.
                            String[] info = prefs.getString("year" + courseId + firstNames[i] + lastNames[i] + studentIds[i],
                                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
                            firstNames[i] = info[1];
                            lastNames[i] = info[2];
                            studentIds[i] = info[3];
                            studentPhones[i] = info[7];
                            studentEmails[i] = info[8];
                            studentAddresses[i] = info[9];
                            // Any non-empty address turns the address column on for every row,
                            // which keeps the table rectangular. The two contact flags below work
                            // the same way for their columns.
                            if (!studentAddresses[i].equals("")) {
                                hasAddresses = true;
                            }
                            contact1Relation[i] = info[15];
                            contact1FirstName[i] = info[16];
                            contact1LastName[i] = info[17];
                            contact1Email[i] = info[18];
                            if (!hasContact1) {
                                if (!contact1Relation[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1FirstName[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1LastName[i].equals("")) {
                                    hasContact1 = true;
                                }
                                if (!contact1Email[i].equals("")) {
                                    hasContact1 = true;
                                }
                            }
                            contact2Relation[i] = info[21];
                            contact2FirstName[i] = info[22];
                            contact2LastName[i] = info[23];
                            contact2Email[i] = info[24];
                            if (!hasContact2) {
                                if (!contact2Relation[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2FirstName[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2LastName[i].equals("")) {
                                    hasContact2 = true;
                                }
                                if (!contact2Email[i].equals("")) {
                                    hasContact2 = true;
                                }
                            }
                        }
                        String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Info.pdf";
                        File pdfFile = new File(pdfPath);
                        // An older file with the same name is deleted before the new one is
                        // produced.
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        WebView webView = new WebView(PDFTextReports.this);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        StringBuilder html = new StringBuilder();
                        html.append(new StringBuilder().append("<html><head>")
                                .append("<style>\nth.straight {color: #FFFFFF;}\nth.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\ntd.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\ntd.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n.watermark {\n    position: absolute;\n    color: #929292;\n    opacity: 0.25;\n    font-size: 130;\n    width: 100%;\n    top: 10%;    \n    text-align: center;\n    z-index: 0;\n}</style>\n\n")
                                .append("</head>").toString());
                        if (!isLicensed && !isTrial) {
                            html.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
                        }
                        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
                        String headerText = prefs.getString("pdfHeaderText", "");
                        if (logoFile.exists()) {
                            Resources resources = getResources();
                            Bitmap logo = new BitmapDrawable(resources, getExternalFilesDir(null) + "/Logo.png").getBitmap();
                            int logoWidth = logo.getWidth() * 50 / logo.getHeight();
                            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] logoBytes = stream.toByteArray();
                            String logoBase64 = BaseEncoding.base64().encode(logoBytes);
                            html.append("<TABLE BORDER=\"0\">");
                            html.append("<TR><TD>");
                            html.append("<img src=\"data:image/png;base64," + logoBase64 + "\" width=\"" + logoWidth
                                    + "\" height=\"" + 50 + "\"></TD>");
                            html.append("<TD><I><FONT SIZE=3>");
                            String[] headerLines = headerText.split("#!");
                            for (int i = 0; i < headerLines.length; i++) {
                                html.append(headerLines[i].replace("*!", ",") + "<BR>");
                            }
                            html.append("</I></TD></TR>");
                            html.append("</TABLE>");
                            html.append("<BR><BR>");
                        } else if (!headerText.equals("")) {
                            String[] headerLines = headerText.split("#!");
                            for (int i = 0; i < headerLines.length; i++) {
                                html.append(headerLines[i].replace("*!", ",") + "<BR>");
                            }
                            html.append("<BR><BR>");
                        }
                        html.append("<body style='margin:20;'>" + classNames[classIndex] + " "
                                + getString(R.string.StudentInformation) + "<BR><BR>");
                        html.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                        for (int i = 0; i < studentCount; i++) {
                            html.append("<TR>");
                            html.append("<TD><B>" + "<FONT SIZE=3>" + firstNames[i] + "&nbsp" + lastNames[i] + "</B><BR/>");
                            html.append(studentEmails[i] + "<BR/>");
                            html.append(studentPhones[i] + "</TD>");
                            if (hasAddresses) {
                                // Address lines are stored separated by !*, which is turned into
                                // HTML breaks.
                                html.append("<TD>" + "<FONT SIZE=3>" + studentAddresses[i].replace("!*", "<BR/>") + "</TD>");
                            }
                            if (hasContact1) {
                                html.append("<TD>" + "<FONT SIZE=3>" + contact1Relation[i] + "<BR/>");
                                html.append(contact1FirstName[i] + "&nbsp" + contact1LastName[i] + "<BR/>");
                                html.append(contact1Email[i] + "</TD>");
                            }
                            if (hasContact2) {
                                html.append("<TD>" + "<FONT SIZE=3>" + contact2Relation[i] + "<BR/>");
                                html.append(contact2FirstName[i] + "&nbsp" + contact2LastName[i] + "<BR/>");
                                html.append(contact2Email[i] + "</TD>");
                            }
                            html.append("</TR>");
                        }
                        webView.loadDataWithBaseURL(null, html.append("</TABLE>").toString(), "text/html", "utf-8", null);
                        webView.layout(0, 0, 1000, 1400);
                        // Export is handed to PdfPictureListener, which receives the WebView and
                        // the target file.
                        webView.setPictureListener(new PdfPictureListener(PDFTextReports.this, webView, pdfFile));
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.ClassSnapshot))) {
                    if (studentCount > 0) {
                        // Students load first, because every other loader reads studentCount and
                        // the name arrays. Attendance must load before computeGradeCounts, and
                        // loadGradeFlags must come before computeGrades, whose grade text depends
                        // on the scale, standards, weighting and category flags.
                        loadStudents();
                        loadSavedData();
                        loadAssessments();
                        loadNotes();
                        computeGradeCounts();
                        loadGradeFlags();
                        computeGrades();
                        buildReport();
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.PDFAttendanceSummary))) {
                    // Students and attendance are loaded before the count checks here. The
                    // detailed report below checks the counts before loading.
                    loadStudents();
                    loadSavedData();
                    if (studentCount > 0) {
                        if (rowCount > 0) {
                            // A date counts when the range mode is "all" or it lies within
                            // startDate..endDate inclusive. If none count, a
                            // no-attendance-in-range alert is shown.
                            int datesInRange = 0;
                            for (int i = 0; i < rowCount; i++) {
                                if (!dateFilter.equals("all")) {
                                    if (attendanceDates[i] < startDate || attendanceDates[i] > endDate) {
                                        continue;
                                    }
                                }
                                datesInRange++;
                            }
                            if (datesInRange > 0) {
                                computeGradeCounts();
                                createPdfReport();
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                        }
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.AttendanceDetailedReportPDF))) {
                    if (studentCount > 0) {
                        if (rowCount > 0) {
                            loadStudents();
                            loadSavedData();
                            boolean found = false;
                            int firstIndex = -1;
                            for (int i = 0; i < rowCount; i++) {
                                // Finds the first date on or after startDate. The found flag
                                // keeps the earliest match.
                                if ((dateFilter.equals("all") || attendanceDates[i] >= startDate) && !found) {
                                    found = true;
                                    firstIndex = i;
                                }
                            }
                            int lastIndex = -1;
                            for (int i = 0; i < rowCount; i++) {
                                // Finds the last date before endDate. The result is one past it,
                                // and it bounds the half-open page ranges below.
                                if (dateFilter.equals("all") || attendanceDates[i] < endDate) {
                                    lastIndex = i;
                                }
                            }
                            int endIndex = lastIndex + 1;
                            // With the all filter both searches match every day, so firstIndex is
                            // 0, endIndex is rowCount and span equals rowCount.
                            int span = endIndex - firstIndex;
                            if (firstIndex != -1 && endIndex != -1 && span >= 1) {
                                // 25 attendance dates per page
                                assessmentIndex = span / 25;
                                // A span of 60 days gives two full pages (days 0-24 and 25-49
                                // after firstIndex) and a remainder of 10 on a third page, so
                                // assessmentIndex ends at 3.
                                remainderCount = span % 25;
                                for (int page = 0; page < assessmentIndex; page++) {
                                    pageHtml[page] = buildAttendanceReport(page * 25 + firstIndex, (page + 1) * 25 + firstIndex);
                                }
                                if (remainderCount > 0) {
                                    pageHtml[assessmentIndex] = buildAttendanceReport(assessmentIndex * 25 + firstIndex, endIndex);
                                    assessmentIndex++;
                                }
                                String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                        + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf";
                                File pdfFile = new File(pdfPath);
                                if (pdfFile.exists()) {
                                    pdfFile.delete();
                                }
                                // Removes stale per-page files from an earlier run, one for each
                                // page about to be produced.
                                for (int page = 0; page < assessmentIndex; page++) {
                                    String pagePath = getExternalFilesDir(null) + "/PDF/DetailedAttendance" + page + ".pdf";
                                    File pageFile = new File(pagePath);
                                    if (pageFile.exists()) {
                                        pageFile.delete();
                                    }
                                }
                                // Rendering starts at page 0, whose HTML was built above with the
                                // rest.
                                renderSizedPageHtml(0);
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                        }
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.PDFGradesSummary))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            // The default scale depends on the device locale only when no scale is
                            // saved for the class. In every variant the on/off flag is the second
                            // field.
                            String locale = Locale.getDefault().toString();
                            String defaultScale = locale.equals("es_MX")
                                    ? " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 "
                                    : locale.equals("pt_BR")
                                    ? " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, "
                                    : " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
                            if (prefs.getString("gradeScale" + classKey, defaultScale).split(",")[1].equals("true")) {
                                gradeScaleEnabled = true;
                            } else {
                                gradeScaleEnabled = false;
                            }
                            standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
                            categoryEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
                            weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
                            // Categories are loaded only when enabled. exportGradesPdf reads
                            // categoryCount and the category arrays only under the same flag.
                            if (categoryEnabled) {
                                loadCategories();
                            }
                            loadStudents();
                            loadAssessments();
                            computeGrades();
                            exportGradesPdf();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.PDFAssignmentSummary))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            // loadGradeFlags sets the same four flags that the grades summary
                            // reads one by one. Its default scale is the lettered one.
                            loadGradeFlags();
                            if (categoryEnabled) {
                                loadCategories();
                            }
                            loadStudents();
                            loadAssessments();
                            computeGrades();
                            boolean found = false;
                            int firstIndex = -1;
                            for (int i = 0; i < assignmentCount; i++) {
                                // The same first/last search as the attendance report, but here
                                // the end date is inclusive (<= endDate).
                                if ((dateFilter.equals("all") || assignmentDates[i] >= startDate) && !found) {
                                    found = true;
                                    firstIndex = i;
                                }
                            }
                            int lastIndex = -1;
                            for (int i = 0; i < assignmentCount; i++) {
                                if (dateFilter.equals("all") || assignmentDates[i] <= endDate) {
                                    lastIndex = i;
                                }
                            }
                            int endIndex = lastIndex + 1;
                            int span = endIndex - firstIndex;
                            if (endIndex != -1 && firstIndex != -1 && span >= 1) {
                                // 8 assignments per page
                                assessmentIndex = span / 8;
                                remainderCount = span % 8;
                                for (int page = 0; page < assessmentIndex; page++) {
                                    pageHtml[page] = buildGradeReport(page * 8 + firstIndex, (page + 1) * 8 + firstIndex);
                                }
                                if (remainderCount > 0) {
                                    pageHtml[assessmentIndex] = buildGradeReport(assessmentIndex * 8 + firstIndex, endIndex);
                                    assessmentIndex++;
                                }
                                String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                        + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf";
                                File pdfFile = new File(pdfPath);
                                if (pdfFile.exists()) {
                                    pdfFile.delete();
                                }
                                for (int page = 0; page < assessmentIndex; page++) {
                                    String pagePath = getExternalFilesDir(null) + "/PDF/AllAssignments" + page + ".pdf";
                                    File pageFile = new File(pagePath);
                                    if (pageFile.exists()) {
                                        pageFile.delete();
                                    }
                                }
                                // Rendering starts at page 0. Old AllAssignments page files were
                                // removed above, one per page.
                                renderPageHtml(0);
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.MissingAssignmentReport))) {
                    if (studentCount > 0) {
                        if (assignmentCount > 0) {
                            loadStudents();
                            loadAssessments();
                            createMissingAssignmentsPdf();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                        }
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.StudentNotes))) {
                    if (studentCount > 0) {
                        String pdfPath = getExternalFilesDir(null) + "/PDF/"
                                + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf";
                        File pdfFile = new File(pdfPath);
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        for (int i = 0; i < studentCount; i++) {
                            // Per-student page files are named by index, such as 0.pdf and 1.pdf.
                            // The old ones are removed before the pages are made again.
                            String studentPath = getExternalFilesDir(null) + "/PDF/" + i + ".pdf";
                            File studentFile = new File(studentPath);
                            if (studentFile.exists()) {
                                studentFile.delete();
                            }
                        }
                        loadStudents();
                        loadNotes();
                        for (int i = 0; i < studentCount; i++) {
                            // notesInRange[i] ends up true when at least one note passes the
                            // inclusive range check.
                            notesInRange[i] = false;
                            for (int note = 0; note < assignmentTotals[i]; note++) {
                                if (!dateFilter.equals("all")) {
                                    if (assignmentTimes[i][note] < startDate || assignmentTimes[i][note] > endDate) {
                                        continue;
                                    }
                                }
                                notesInRange[i] = true;
                            }
                        }
                        // Starts with the first student. loadStudentNotes builds the page for that
                        // one student only.
                        loadStudentNotes(0);
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
                if (reportType.equals(getString(R.string.PDFBirthdays))) {
                    if (studentCount > 0) {
                        loadStudents();
                        for (int i = 0; i < studentCount; i++) {
                            String[] info = prefs.getString("year" + courseId + firstNames[i] + lastNames[i] + studentIds[i],
                                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ").split(",");
                            // The birth date is field 29. The longer default string splits into 31
                            // fields, so the field exists there. A shorter saved record gets an
                            // empty date.
                            if (info.length > 30) {
                                birthDates[i] = info[29];
                            } else {
                                birthDates[i] = "";
                            }
                        }
                        exportBirthdays();
                    } else {
                        showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                    }
                }
            }
        });
        dateHeaderView.setVisibility(8);
        dateRangeView.setVisibility(8);
        LinearLayout viewPdfRow = new LinearLayout(this);
        viewPdfRow.setGravity(17);
        viewPdfRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 4);
        viewPdfRow.addView(viewPdfButton);
        TextView substituteButton = new TextView(this);
        substituteButton.setGravity(17);
        substituteButton.setWidth(linkWidth);
        substituteButton.setTextSize(textSize + 8);
        if (darkTheme) {
            substituteButton.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            substituteButton.setTextColor(getColor(R.color.ToolBarColor));
        }
        substituteButton.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
        substituteButton.setText(getString(R.string.SubstituteDocuments));
        substituteButton.setBackgroundResource(outValue.resourceId);
        substituteButton.setClickable(true);
        substituteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the substitute documents screen, passing the current class, term, year,
                // scale, device type and theme as extras.
                Intent intent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                intent.putExtra("currentClass", classIndex);
                intent.putExtra("currentTerm", termIndex);
                intent.putExtra("currentYear", courseId);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkTheme);
                startActivity(intent);
            }
        });
        LinearLayout divider = new LinearLayout(this);
        divider.setBackgroundResource(2131230812);
        int spacerHeight = (int) (scale * 20.0F);
        TextView spacer = new TextView(this);
        spacer.setText(" ");
        spacer.setHeight(spacerHeight);
        GradientDrawable noticeBackground = new GradientDrawable();
        noticeBackground.setCornerRadius(20.0F);
        if (darkTheme) {
            noticeBackground.setColor(Color.rgb(180, 180, 180));
        } else {
            noticeBackground.setColor(Color.rgb(120, 120, 120));
        }
        TextView subscriptionNotice = new TextView(this);
        subscriptionNotice.setPadding(paddingUnit * 4, paddingUnit * 4, paddingUnit * 4, paddingUnit * 4);
        subscriptionNotice.setTextSize(16.0F);
        subscriptionNotice.setBackground(noticeBackground);
        subscriptionNotice.setTextColor(-1);
        subscriptionNotice.setText(getString(R.string.PDFReportsFor) + " " + classNames[classIndex] + " "
                + getString(R.string.ActivateSubscriptionForPDFReports));
        optionsLayout.addView(termHeader);
        optionsLayout.addView(termClassRow);
        optionsLayout.addView(reportHeader);
        optionsLayout.addView(reportRow);
        optionsLayout.addView(dateHeaderView);
        optionsLayout.addView(rangeRow);
        contentLayout.addView(optionsLayout);
        contentLayout.addView(spacer);
        contentLayout.addView(viewPdfRow);
        // The subscription notice appears only when neither flag is set, the same rule as the
        // watermark.
        if (!isLicensed && !isTrial) {
            contentLayout.addView(subscriptionNotice);
        }
        contentLayout.addView(divider);
        contentLayout.addView(substituteButton);
        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        // Runs after onCreate, so the views updated here already exist and courseId is already set
        // from the intent.
        super.onRestoreInstanceState(outState);
        if (outState != null) {
            reportType = outState.getString("reportType");
            classIndex = outState.getInt("reportClassInt");
            termIndex = outState.getInt("reportTermInt");
            // Year 1, term 2 and class 3 give 10000 + 200 + 3 = 10203.
            classKey = termIndex * 100 + courseId * 10000 + classIndex;
            nameType = outState.getString("nameType");
            classButton.setText(classNames[classIndex]);
            if (reportType.equals("")) {
                classView.setText(getString(R.string.Select));
            } else {
                classView.setText(reportType);
            }

            // The date bounds are restored only when the range picker was visible at save time.
            boolean showDate = outState.getBoolean("showDates");
            dateFilter = outState.getString("dateRangeString");
            if (showDate) {
                dateHeaderView.setVisibility(View.VISIBLE);
                dateRangeView.setVisibility(View.VISIBLE);
                startDate = outState.getLong("startDate");
                endDate = outState.getLong("endDate");
                if (dateFilter.equals("all")) {
                    dateRangeView.setText(getString(R.string.All));
                } else {
                    Date SD = new Date(startDate);
                    Date ED = new Date(endDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String startS = sdf.format(SD);
                    String endS = sdf.format(ED);
                    dateRangeView.setText(startS + " - " + endS);
                }
            }

            if (nameType.equals("name")) {
                nameTypeView.setText(getString(R.string.UseName));
            } else if (nameType.equals("id")) {
                nameTypeView.setText(getString(R.string.UseId));
            } else {
                nameTypeView.setText(getString(R.string.UseNameAndID));
            }

            if (!reportType.equals("")) {
                if (darkTheme) {
                    classView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    classView.setTextColor(getColor(R.color.ToolBarColor));
                }


            }
        }
    }

    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("reportType", reportType);
        savedState.putInt("reportClassInt", classIndex);
        savedState.putInt("reportTermInt", termIndex);
        savedState.putString("nameType", nameType);
        // isShown records whether the range picker was on screen, which decides whether
        // onRestoreInstanceState shows it again.
        if (dateRangeView.isShown()) {
            savedState.putBoolean("showDates", true);
        } else {
            savedState.putBoolean("showDates", false);
        }

        savedState.putLong("startDate", startDate);
        savedState.putLong("endDate", endDate);
        savedState.putString("dateRangeString", dateFilter);

    }

    public String formatNumber(Double d) {
        // Formats with exactly one decimal, rounding half up, using the user's separator. 1234.25
        // gives 1,234.3 with a dot separator and 1.234,3 otherwise.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###.###", symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        return decimalFormat.format(d);

    }

    // Builds the attendance summary as HTML and renders it into a PDF file

    public void createPdfReport() {
        // Builds the attendance summary, with one column for each non-empty attendance symbol and
        // one row per student; each cell shows a count and a percentage. It then renders the HTML
        // offscreen, exports the PDF once loading is done (after at most one shrink) and opens it
        // with an ACTION_VIEW intent. computeGradeCounts must run first.
        File pdfTextFile;
        String pdfTextFilePath;
        pdfTextFilePath = getExternalFilesDir(null) + "/PDF/"
                + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf";

        pdfTextFile = new File(pdfTextFilePath);
        if (pdfTextFile.exists()) {
            pdfTextFile.delete();
        }

        StringBuilder strBuilder= new StringBuilder();
        String row;

        String logoPath = getExternalFilesDir(null) + "/Logo.png";
        File logoName = new File(logoPath);

        String headerText= prefs.getString("pdfHeaderText", "");

        if (logoName.exists()) {      //Build Logo for Header

            BitmapDrawable drawable;
            Resources res = getResources();
            String PATH_TO_FILE = getExternalFilesDir(null) + "/Logo.png";

            drawable = new BitmapDrawable(res, PATH_TO_FILE);
            Bitmap bitmap = drawable.getBitmap();
            int bm_Width = bitmap.getWidth();
            int bm_Height = bitmap.getHeight();

            // Sets output image height
            int hpx = 50;

            // Proportionally scale width based on new height
            int wpx = (hpx * bm_Width)/bm_Height;

            // The bitmap is scaled to four times the displayed size. A 300 by 150 logo gives wpx
            // 100, so the bitmap becomes 400 by 200 and the img tag shows it at 100 by 50.
            int bm_ScaledWidth = wpx*4;
            int bm_ScaledHeight = 200;

            Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, bm_ScaledWidth, bm_ScaledHeight, true);

            // Creates stream to hold bitmap data

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Compresses scaled bitmap and stores in output stream
            bMapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // Stores image data in a byte array
            byte[] byteArray = stream.toByteArray();

            String base64 = BaseEncoding.base64().encode(byteArray);
            strBuilder.append("<TABLE BORDER=\"0\">");

            strBuilder.append("<TR><TD>");
            row="<img src=\"data:image/png;base64,";
            strBuilder.append(new StringBuilder()
                    .append(row)
                    .append(base64)
                    .append("\" width=\"").append(wpx)
                    .append("\" height=\"").append(hpx)
                    .append("\"></TD>")

                    .toString());

            strBuilder.append("<TD><I><FONT SIZE=3>");
            String[] temp2 = headerText.split("#!");
            for (int i = 0; i < temp2.length; i++) {
                strBuilder.append(temp2[i].replace("*!", ",") + "<BR>");


            }

            strBuilder.append("</I></TD></TR>").append("</TABLE>").append("<BR><BR>");

        } else if (!headerText.equals("")) {
            String[] temp2 = headerText.split("#!");
            for (int i = 0; i < temp2.length; i++) {
                strBuilder.append(temp2[i].replace("*!", ",") + "<BR>");

            }
           strBuilder.append("<BR><BR>");

        }

        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start= format.format(startDate);
        String end = format.format(endDate);
        String dates = start + " - " + end;

        if (dateFilter.equals("all")) {
            dates = "";
        }
        strBuilder.append("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.PDFAttendanceSummary)).append("&nbsp&nbsp&nbsp&nbsp").append(dates)
                .append(" <BR><BR>");

        String style = "<style>\n" + "th.straight {color: #FFFFFF;}\n"
                + "th.roundRight {border-radius: 0 10px 0 0;\n" + "    color: #FFFFFF}\n"
                + "th.roundLR {border-radius: 10px 10px 0 0;\n" + "    color: #FFFFFF}\n"
                + "th.roundLeft {border-radius: 10px 0 0 0;\n" + "color: #FFFFFF}\n"
                + "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
                + "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"
                + ".watermark {\n" + "    position: absolute;\n" + "    color: #929292;\n"
                + "    opacity: 0.25;\n" + "    font-size: 130;\n" + "    width: 100%;\n"
                + "    top: 10%;    \n" + "    text-align: center;\n" + "    z-index: 0;\n" + "}"

                + "</style>\n\n";
        strBuilder.append(style);

        if (!isLicensed && !isTrial) {

            strBuilder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");

        }

        strBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");

        if (nameType.equals("name")) {
            strBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            strBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            strBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            strBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>")
                    .append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>").append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        // last used attendance column gets the rounded header corner
        int pos=0;
        for(int i=0;i<12;i++) {
            if (!attendanceSymbols[i].equals("")) {
                pos=i;
            }
        }

        for(int i=0;i<12;i++) {
            // Codes with an empty symbol are skipped in both the header and the rows, so every
            // cell stays under its header.
            if (!attendanceSymbols[i].equals("")) {
                if (i==pos){
                    strBuilder.append("<Th class=\"roundRight\" " +
                            "BGCOLOR=\"#0F73C6\">"+"<FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                            + attendanceSymbols[i] + "&nbsp</B></Th>");
                }
                else {
                    strBuilder.append("<Th " +
                            " BGCOLOR=\"#0F73C6\">"+"<FONT COLOR = \"FFFFFF\"><B>" + "<FONT SIZE=3>" + "&nbsp"
                            + attendanceSymbols[i] + "&nbsp</B></Th>");
                }

            }

        }

        strBuilder.append("</TR>");

        //student rows

        for (int i=0;i<studentCount;i++) {
            String oddEven;
            if (i%2 == 0)
            {
                oddEven="BGCOLOR=\"#F5F5F5\"";
            }
            else {
                oddEven="BGCOLOR=\"#EBEBEB\"";
            }

            strBuilder.append("<TR " + oddEven + ">");
            if (nameType.equals("name")) {

                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp</B></TD>");
            } else if (nameType.equals("id")) {

                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");

            } else {
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + firstNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + lastNames[i] + "&nbsp</B></TD>");
                strBuilder.append("<TD><B>" + "<FONT SIZE=3>" + "&nbsp" + studentIds[i] + "&nbsp</B></TD>");

            }

            for(int j=0;j<12;j++) {
                if (!attendanceSymbols[j].equals("")) {
                    // A zero count gives a blank cell. Otherwise, for example, 3 of 20 days prints
                    // 3 (15%).
                    if (attendanceCounts[i][j]==0){
                        strBuilder.append("<TD align=\"center\"><FONT SIZE=3>&nbsp</TD>");
                    }else {
                        strBuilder.append(new StringBuilder()
                                        .append("<TD align=\"center\">").append("<FONT SIZE=3>").append("&nbsp")
                        .append(attendanceCounts[i][j])
                        .append("&nbsp(")
                        .append(attendancePercents[i][j])
                        .append("%)&nbsp</TD>")
                        .toString());
                    }
                }

            }

            strBuilder.append("</TR>");

        }

            strBuilder.append("</TABLE>");


        WebView webView = new WebView(this);
        // The WebView is never attached to a window. This fixed layout gives it a page-sized area
        // of 1000 by 1400 pixels.
        webView.layout(0, 0, 1000,1400);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        String htmlContent= strBuilder.toString();
        webView.loadDataWithBaseURL(null,htmlContent, "text/html", "utf-8", null);


        // Captured for the callback, which turns it into a content URI.
        File outputFile = pdfTextFile;

        webView.setPictureListener(new WebView.PictureListener() {

            // Ensures the shrink step runs only once. The next picture after it goes to the export
            // branch.
            boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // Pictures arrive repeatedly while the page loads. Work starts only once progress
                // reaches 100 and the content has height.
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() > 0) {
                        // shrink tall content once so it fits the page height
                        if ((view.getContentHeight() > 1400) && !scaled) {

                            // Scale percent that fits 1400 pixels, minus one. Content 2000 pixels
                            // tall gives 140000/2000 - 1 = 69.
                            double newscale = 140000.0 / view.getContentHeight() - 1;
                            view.setInitialScale((int) newscale);

                            // After the initial scale is set, overview mode and wide viewport are
                            // turned off and invalidate asks for a new picture. That picture
                            // reaches the export branch because scaled is now true.
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaled = true;

                        } else {

                            // The listener is removed before export, so later pictures cannot
                            // start a second export.
                            view.setPictureListener(null);
                            // Writes to the same path as pdfTextFile: the external files
                            // directory, then /PDF/, then the sanitized class name.
                            PdfExporter.createPdfFromWebView(PDFTextReports.this, webView,
                                    getExternalFilesDir(null),
                                    "/PDF/" + classNames[classIndex].replaceAll("[\\\\/?:\"*><|]", "-")
                                            + "_Attendance_Summary.pdf",
                                    false, new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {

                                            // The file is shared through the app's FileProvider
                                            // authority, the package name plus .provider, and the
                                            // viewer is given read permission.
                                            Uri msgUri = FileProvider.getUriForFile(PDFTextReports.this,
                                                    getApplicationContext()
                                                            .getPackageName() + ".provider",
                                                    outputFile);

                                            checkGoogleDocsInstalled();

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(msgUri, "application/pdf");

                                            // When the docs package is installed, this intent is
                                            // pinned to the pdfviewer package.
                                            if (useGoogleDocs) {
                                                intent.setPackage("com.google.android.apps.pdfviewer");
                                            }

                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);

                                        }

                                        @Override
                                        public void onCancel() {


                                        }
                                    });

                        }
                    }
                }

            }
        });
    }

    public void exportBirthdays(){

        // Sorts students by birthday month and day, ignoring the year, with undated students at
        // the end. It then renders a one-column birthday table to PDF the same way as the other
        // single-page reports. birthDates must be filled for every student before this runs.
        StringBuilder appendLogoHtmlToDocumentgrader = new StringBuilder();
        String graderFilePath="/PDF/";
        TextBuilders.appendFilesPathSuffix(this,null, appendLogoHtmlToDocumentgrader, graderFilePath);
        String remove2 = classNames[classIndex];
        // graderFileName is the full output path, ending in the sanitized class name plus
        // _Birthdays.pdf.
        String graderFileName = TextBuilders.appendRegexReplaced(remove2, "[\\\\/?:\"*><|]", "-", appendLogoHtmlToDocumentgrader, "_Birthdays.pdf");

        File pdfGraderFile = new File(graderFileName);
        // Stored birth dates are in yyyy-MM-dd form.
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int b3;
        int[] birthDateOrder = new int[studentCount];
        Date[] dbDates = new Date[studentCount];
        b3=0;
        for (int i=0; i<studentCount; i++) {
            birthDateOrder[i] = i;
            // b3 counts the dates that parsed. An unparseable date is given a fixed fallback date
            // but is not counted.
            if (!birthDates[i].equals("")) {
                try {
                    dbDates[i] = dbDateFormat.parse(birthDates[i]);
                    b3+=1;
                } catch (Exception ignored) {
                    try {
                        dbDates[i] = dbDateFormat.parse("2000-12-31");
                    } catch (Exception ignored2) {
                    }
                }

            }
        }
        boolean b6true;
        int tempint,b5j,b4a,b4i,b4day,b4j,b4month,b4month2;
        Calendar cal;

        do { // Moves students without a birthday to the end of the list.
            b6true = false;
            for (b4i=0; b4i<studentCount-1; b4i++) {
                // Each pass swaps an undated student past a dated neighbour until no swap happens.
                // Dated students then form a prefix in their original order.
                if (birthDates[birthDateOrder[b4i]].equals("") && !birthDates[birthDateOrder[b4i + 1]].equals("")) {
                    tempint = birthDateOrder[b4i + 1];
                    birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                    birthDateOrder[b4i] = tempint;
                    b6true = true;
                }
            }
        } while (b6true);
        if (b3 > 0) {
            // Sorts the dated students by day of month, then by month.
            do {
                b6true = false;
                // Only the first b3 positions take part in the day and month passes.
                for (b4i=0; b4i<b3-1; b4i++) {
                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i]]);
                    b4day = cal.get(Calendar.DAY_OF_MONTH);

                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i + 1]]);
                    b4a = cal.get(Calendar.DAY_OF_MONTH);

                    if (b4day > b4a) {
                        b4j = birthDateOrder[b4i + 1];
                        birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                        birthDateOrder[b4i] = b4j;
                        b6true = true;
                    }
                }
            } while (b6true);
            // Bubble sort is stable, so sorting by month after sorting by day keeps day order
            // inside each month. For Mar 5, Jan 20, Mar 1 the day pass gives Mar 1, Mar 5, Jan 20,
            // and the month pass gives Jan 20, Mar 1, Mar 5.
            do {
                b6true = false;
                for (b4i=0; b4i<b3-1; b4i++) {
                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i]]);
                    b4month = cal.get(Calendar.MONTH);

                    cal = Calendar.getInstance();
                    cal.setTime(dbDates[birthDateOrder[b4i + 1]]);
                    b4month2 = cal.get(Calendar.MONTH);

                    if (b4month > b4month2) {
                        b5j = birthDateOrder[b4i + 1];
                        birthDateOrder[b4i + 1] = birthDateOrder[b4i];
                        birthDateOrder[b4i] = b5j;
                        b6true = true;
                    }
                }
            } while (b6true);
        }
        StringBuilder b3logo = new StringBuilder();
        String logoPath="/Logo.png";
        String logoFileName = TextBuilders.appendExternalFilesPath(this,null, new StringBuilder(), logoPath);
        File logoFile = new File(logoFileName);
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            Resources res = getResources();
            String logoFileName2 = TextBuilders.appendExternalFilesPath(this,null, new StringBuilder(), logoPath);
            BitmapDrawable logodrawable = new BitmapDrawable(res,logoFileName2);
            Bitmap orig = logodrawable.getBitmap();
            int imgHeight = 50, imgWidth = (imgHeight * orig.getWidth()) / orig.getHeight();
            Bitmap scaled = Bitmap.createScaledBitmap(orig, imgWidth*4, imgHeight*4, true);
            ByteArrayOutputStream appendLogoToDocumentByteArrayOutputStream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, appendLogoToDocumentByteArrayOutputStream);
            b3logo.append("<TABLE BORDER=\"0\">");
            b3logo.append("<TR><TD>");
            byte[] svgPngBytes = appendLogoToDocumentByteArrayOutputStream.toByteArray();
            String svgPngStr = BaseEncoding.base64().encode(svgPngBytes);
            b3logo.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,",
                    svgPngStr, "\" width=\"", imgWidth, "\" height=\"").append(imgHeight).append("\"></TD>").toString());
            b3logo.append("<TD><I><FONT SIZE=3>");
            String[] header = headerText.split("#!");
            for (int i = 0; i < header.length; i++) {
                StringBuilder b3builder = new StringBuilder();
                b3logo.append(TextBuilders.appendReplaced(header[i], "*!", ",", b3builder, "<BR>"));
            }
            TextBuilders.appendThree(b3logo, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else if (!headerText.equals("")) {
            String[] header = headerText.split("#!");
            for (int i = 0; i < header.length; i++) {
                StringBuilder b3builder = new StringBuilder();
                b3logo.append( TextBuilders.appendReplaced(header[i], "*!", ",", b3builder, "<BR>"));
            }
            b3logo.append("<BR><BR>");
        }

        Locale locale = Locale.getDefault();
        SimpleDateFormat dateTimeform = new SimpleDateFormat("MMM d, yyyy",locale);
        String endOfRange = dateTimeform.format(startDate)+" - "+dateTimeform.format(endDate);
        if (dateFilter.equals("all")) {endOfRange = "";}
        b3logo.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.PDFBirthdays)).append("&nbsp&nbsp&nbsp&nbsp").append(endOfRange).append("<BR><BR>").toString());
        b3logo.append("<style>\n" +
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
                "</style>\n\n");

        //Add a watermark unless the user is licensed or on a trial.
        if ((!isLicensed) && (!isTrial)) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", b3logo);
        }

        b3logo.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
        if (nameType.equals("name")) {
            b3logo.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            b3logo.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else if (nameType.equals("id")) {
            b3logo.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        } else {
            TextBuilders.appendThree(b3logo,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>","<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        TextBuilders.appendReportStringNested(this, R.string.PDFBirthdays,
                TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></TD>", b3logo);
        b3logo.append("</TR>");

 //Pull student info from this class.
        for (int i = 0; i < studentCount; i++) {
            // Every row uses the same light shade. Rows follow birthDateOrder rather than the
            // stored order.
            b3logo.append("<TR "+"BGCOLOR=\"#F5F5F5\"" + ">");
            if (nameType.equals("name")) TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>",
                    "<FONT SIZE=3>", "&nbsp"), firstNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>")
                            .append("<FONT SIZE=3>").append("&nbsp"),
                    lastNames[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);
            else if (nameType.equals("id")) TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple(
                    "<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);
            else
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple( "<TD><B>",
                                "<FONT SIZE=3>", "&nbsp"), firstNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>").append(
                                "<FONT SIZE=3>").append("&nbsp"), lastNames[birthDateOrder[i]], "&nbsp</B></TD>", b3logo, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"),
                        studentIds[birthDateOrder[i]], "&nbsp</B></TD>",b3logo);

            if (birthDates[birthDateOrder[i]].equals("")) {
                b3logo.append("<TD>");
            } else {
                try{
                    Date dbDate = dbDateFormat.parse(birthDates[birthDateOrder[i]]);
                    // Shown as day, abbreviated month and year.
                    b3logo.append("<TD>&nbsp&nbsp&nbsp"+ new SimpleDateFormat("d MMM yyyy").format(dbDate));
                } catch (Exception ignored){
                    b3logo.append("<TD>");
                }
            }

            b3logo.append("</TD></TR>");
        }

        final StringBuilder birthdayReportContent = b3logo.append("</TABLE>");

        final WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, birthdayReportContent.toString(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {

            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100) {
                    final int contentHeightPx = view.getContentHeight();
                    if (contentHeightPx > 0) {
                        if ((view.getContentHeight() > 1400) && (!scaleApplied)) {
                            // The same one-time shrink as the attendance summary. Here the scale
                            // comes from scrollPositionFromWebView, which is given the 140000
                            // constant.
                            final int contentHeightDp = (int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                            view.setInitialScale(contentHeightDp);
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaleApplied = true;
                        } else {
                            view.setPictureListener(null);
                            final Activity activity = PDFTextReports.this;
                            final WebView reportView = webView;
                            final File externalFilesDir = activity.getExternalFilesDir(null);
                            StringBuilder b38 = TextBuilders.newBuilderWith("/PDF/");
                            String recipientTeacher = classNames[classIndex];
                            String BxPath2 = TextBuilders.appendRegexReplaced(recipientTeacher, "[\\\\/?:\"*><|]", "-", b38, "_Birthdays.pdf");
                            // The export path is rebuilt here with the same sanitizing. The
                            // callback opens pdfGraderFile, which names the same file.
                            PdfExporter.createPdfFromWebView(activity,reportView,externalFilesDir, BxPath2,false,
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(String result) {
                                            Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext()
                                                    .getPackageName() + ".provider", pdfGraderFile);
                                            checkGoogleDocsInstalled();
                                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                            pdfIntent.setDataAndType(path, "application/pdf");
                                            if (useGoogleDocs) {
                                                pdfIntent.setPackage("com.google.android.apps.docs");
                                            }
                                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(pdfIntent);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        });

     }

     //Pop up menu for selecting what to report
      public void selectRangePopup(final View view) {
         //Create the pop up menu and then implement options as its items
         PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
         // Two-item menu. All resets the range fields and the filter. Specific date range opens a
         // dialog whose start and end labels open the pickers, and whose Save and Dismiss buttons
         // are handled by the listener classes.
         String[] rangeKey = new String[2];
         rangeKey[0] = getString(R.string.All);
         rangeKey[1] = getString(R.string.SpecificDateRange);

         int len = 2;
         for (int i = 0; i < len; i++) {
             popup.getMenu().add(0, i, 0, rangeKey[i]);
         }
         PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
             @Override
             public boolean onMenuItemClick(MenuItem item) {

                 if (item.getItemId() == 0) {
                     // All still stores concrete bounds: a fixed start, and an end a fixed amount
                     // after the current time.
                     startDate = 1483254000000L;
                     Date date = new Date();
                     endDate = date.getTime() + 31536000000L;
                     dateRangeView.setText(rangeKey[item.getItemId()]);
                     dateFilter = "all";
                 }
                 if (item.getItemId() == 1) {
                     //Get any previous settings.
                     SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());


                     // For the all filter the dialog starts empty. Otherwise it starts from the
                     // current bounds in startDateMillis and endDateMillis.
                     if (dateFilter.equals("all")) {
                         startDateMillis = 0L;
                         endDateMillis = 0L;
                     } else {
                         startDateMillis = startDate;
                         endDateMillis = endDate;
                     }
                     AlertDialog.Builder dateDialog = new AlertDialog.Builder(PDFTextReports.this);
                     LinearLayout layout = new LinearLayout(PDFTextReports.this);
                     layout.setOrientation(LinearLayout.VERTICAL);
                     int pixelWidth = (int) (scale * 140f);
                     LinearLayout horizontalLayout = new LinearLayout(PDFTextReports.this);
                     horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                     horizontalLayout.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit, paddingUnit);
                     TextView sTitle = new TextView(PDFTextReports.this);
                     sTitle.setText(getString(R.string.StartDate) + ":");
                     sTitle.setWidth(pixelWidth);
                     sTitle.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
                     sTitle.setTextSize(16f);
                     startDateView = new TextView(PDFTextReports.this);
                     startDateView.setText(getString(R.string.Select));
                     startDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                     if (darkTheme) {
                         startDateView.setTextColor(getColor(R.color.ToolBarColorDark));

                     } else {
                         startDateView.setTextColor(getColor(R.color.ToolBarColor));
                     }
                     startDateView.setTextSize(16f);

                     if (startDateMillis == 0L) {
                         startDateView.setText(getString(R.string.Select));
                     } else {
                         // When a range is set, the labels show the stored startDate and endDate
                         // fields.
                         startDateView.setText(dateFormatter.format(new Date(startDate)));
                     }
                     startDateView.setOnClickListener(new StartDateClickListener2(PDFTextReports.this));
                     horizontalLayout.addView(sTitle);
                     horizontalLayout.addView(startDateView);
                     LinearLayout horizontalLayout2 = new LinearLayout(PDFTextReports.this);
                     horizontalLayout2.setOrientation(LinearLayout.HORIZONTAL);
                     horizontalLayout2.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit);
                     TextView eTitle = new TextView(PDFTextReports.this);
                     eTitle.setText(getString(R.string.EndDate) + ":");
                     eTitle.setWidth(pixelWidth);
                     eTitle.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
                     eTitle.setTextSize(16f);
                     endDateView = new TextView(PDFTextReports.this);
                     endDateView.setText(getString(R.string.Select));
                     endDateView.setWidth(pixelWidth);
                     endDateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                     if (darkTheme) {
                         endDateView.setTextColor(getColor(R.color.ToolBarColorDark));
                     } else {
                         endDateView.setTextColor(getColor(R.color.ToolBarColor));
                     }
                     endDateView.setTextSize(16f);
                     if (startDateMillis == 0L) {
                         startDateView.setText(getString(R.string.Select));
                     } else {
                         endDateView.setText(dateFormatter.format(new Date(endDate)));
                     }
                     endDateView.setOnClickListener(new DateResetClickListener(PDFTextReports.this));
                     horizontalLayout2.addView(eTitle);
                     horizontalLayout2.addView(endDateView);
                     layout.addView(horizontalLayout);
                     layout.addView(horizontalLayout2);
                     // setCancelable(false) means only the Save and Dismiss buttons close this
                     // dialog.
                     dateDialog.setTitle(getString(R.string.SelectDateRange))
                             .setView(layout)
                             .setCancelable(false)
                             .setPositiveButton(getString(R.string.Save), new PdfDateRangeListener(PDFTextReports.this, dateFormatter))
                             .setNegativeButton(getString(R.string.Dismiss), new NoOpPdfReportDialogListener(PDFTextReports.this));
                     dateDialog.create().show();
                 }
                 return true;
             }
         };
         // Register the listener with the PopupMenu object
         popup.setOnMenuItemClickListener(myListener);
         popup.show();
     }
 //Pop up menu for selecting the class to report from
       public void showClassList(final View view) {

          // Lists the first classCount class names, using the array index as the item id. Choosing
          // one updates classIndex and recomputes classKey.
          PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
          for (int i = 0; i < classCount; i++) {
              popup.getMenu().add(0, i, 0, classNames[i]);
          }
          PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                  classButton.setText(classNames[item.getItemId()]);
                  classIndex = item.getItemId();
                  classKey = ((courseId * 10000) + (termIndex * 100) + classIndex);
                  return true;
              }
          };
          // Register the listener with the PopupMenu object
          popup.setOnMenuItemClickListener(myListener);
          popup.show();
      }

 //Pop up menu for selecting the id type to report out
public void showNameOptions(final View view){

    // Item ids 0, 1 and 2 map to name, id and both. The builders treat any value other than name
    // and id as the three-column name-and-id layout.
    String[] typeKey = new String[3];
    typeKey[0] = getString(R.string.UseName);
    typeKey[1] = getString(R.string.UseId);
    typeKey[2] = getString(R.string.UseNameAndID);
    //Create the pop up menu and then implement options as its items
    PopupMenu popup = new PopupMenu(PDFTextReports.this, view);
    int len = 3;
    for (int i = 0; i < len; i++) {
        popup.getMenu().add(0, i, 0, typeKey[i]);
    }

    PopupMenu.OnMenuItemClickListener myListener = new PopupMenu.OnMenuItemClickListener() {
           @Override
           public boolean onMenuItemClick(MenuItem item) {
               if (item.getItemId() == 0) {
                   nameType = "name";
                   nameTypeView.setText(getString(R.string.UseName));
               }
               if (item.getItemId() == 1) {
                   nameType = "id";
                   nameTypeView.setText(getString(R.string.UseId));
               }
               if (item.getItemId() == 2) {
                   nameType = "both";
                   nameTypeView.setText(getString(R.string.UseNameAndID));
               }
               // commit writes the preference synchronously, so the next onCreate reads this
               // choice as the default nameType.
               prefsEditor.putString("nameType", nameType);
               prefsEditor.commit();
             return true;}};
           // Register the listener with the PopupMenu object
        popup.setOnMenuItemClickListener(myListener);
               popup.show(); }

    public void showReportList(View v) {
        // Nine report titles. The chosen title string itself becomes reportType, which the
        // view-PDF handler compares with the same resource strings.
        final CharSequence [] reportNames = new CharSequence[9];
        reportNames[0] = getString(R.string.StudentContactReportPDF);
        reportNames[1] = getString(R.string.ClassSnapshot);
        reportNames[2] = getString(R.string.PDFAttendanceSummary);
        reportNames[3] = getString(R.string.AttendanceDetailedReportPDF);
        reportNames[4] = getString(R.string.PDFAssignmentSummary);
        reportNames[5] = getString(R.string.MissingAssignmentReport);
        reportNames[6] = getString(R.string.StudentNotes);
        reportNames[7] = getString(R.string.PDFGradesSummary);
        reportNames[8] = getString(R.string.PDFBirthdays);

        PopupMenu popup = new PopupMenu(this, v);

        for (int i = 0; i < 9; i++)
            popup.getMenu().add(0, i, 0, reportNames[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                final int selectedItem = item.getItemId();
                classView.setText(reportNames[selectedItem]);
                reportType = reportNames[selectedItem].toString();

                // Items 0 and 7, the contact list and the grades summary, do not read the date
                // range, so its controls are hidden for them.
                if((selectedItem != 0) && (selectedItem != 7)) {
                    dateHeaderView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    if (dateFilter.equals("all"))
                        dateRangeView.setText(getString(R.string.All));
                    else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date startDate1 = new Date(startDate);
                        Date endDate1 = new Date(endDate);
                        dateFormat= new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(dateFormat.format(startDate1) + " - " + dateFormat.format(endDate1));
                    }
                } else {
                    dateHeaderView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                }
                if (darkTheme) {
                    classView.setTextColor(getColor(R.color.ToolBarColorDark));
                } else {
                    classView.setTextColor(getColor(R.color.ToolBarColor));
                }
                return true;
            }
        });
        popup.show();
    }

    public void showTermList(View v) {

        // Lists the first noteTotal term names, with the index as the item id.
        PopupMenu popup = new PopupMenu(this, v);
        for(int i = 0; i < noteTotal; i++)
            popup.getMenu().add(0, i, 0, termNames[i]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                termButton.setText(termNames[item.getItemId()]);
                termIndex = item.getItemId();
                classKey = (courseId * 10000) + (termIndex * 100) + classIndex;
                // Class names are reloaded because they are stored per year and term. The class
                // button is then refreshed for the same classIndex.
                loadPeriodNames();
                classButton.setText(classNames[classIndex]);

                return true;
            }
        });
        popup.show();
    }

    public void exportGradesPdf() {

        // Builds the final grade table. Each row has the name columns and the final grade; when
        // standards are off it also gets the points column (weighting off) and one column per
        // named, non-default category. It renders and opens the PDF like the other single-page
        // reports. loadStudents, loadCategories when categories are on, and computeGrades must run
        // first.
        StringBuilder htmlBuilder = new StringBuilder();

        // Logo and header text from preferences
        String logoPath = TextBuilders.appendExternalFilesPath(this, null,
                new StringBuilder(), "/Logo.png");
        File logoFile = new File(logoPath);
        String addressStr = prefs.getString("pdfHeaderText", "");

        if (logoFile.exists()) {
            String logoFilePath = TextBuilders.appendExternalFilesPath(this, null,
                    new StringBuilder(), "/Logo.png");
            Bitmap bitmap = new BitmapDrawable(getResources(), logoFilePath).getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int logoHeight = 50;
            // The logo is shown 50 pixels high with proportional width and encoded at four times
            // that size; a 200 by 100 source is shown at 100 by 50.
            int logoWidth = logoHeight * width / height;
            int workingLogoHeight = logoHeight * 4;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    logoWidth * 4,
                    workingLogoHeight, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            String encImage = BaseEncoding.base64().encode(b);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,",
                    encImage, "\" width=\"", logoWidth,
                    "\" height=\"").append(logoHeight).append("\">")
                    .toString());
            htmlBuilder.append("</TD>");
            htmlBuilder.append("<TD><I><FONT SIZE=3>");
            String[] addressLines = addressStr.split("#!");
            for (int i = 0; i < addressLines.length; i++) {
                StringBuilder sb1 = new StringBuilder();
                htmlBuilder.append(TextBuilders.appendReplaced(addressLines[i],
                        "*!", ",", sb1, "<BR>"));
            }
            TextBuilders.appendThree(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!addressStr.equals("")) {
                String[] addressLines = addressStr.split("#!");
                for (int i = 0; i < addressLines.length; i++) {
                    StringBuilder sb1 = new StringBuilder();
                    htmlBuilder.append(TextBuilders.appendReplaced(addressLines[i],
                            "*!", ",", sb1, "<BR>"));
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        htmlBuilder.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());
        htmlBuilder.append("<style>\n" +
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
                "</style>\n\n");

        if (!isLicensed && !isTrial) {
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"),"</div>",  htmlBuilder);
        }

        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        } else if (nameType.equals("id")) {
            htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            TextBuilders.appendThree(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }

        TextBuilders.appendReportStringNested(this, R.string.FinalGrade, TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);

        // When standardEnabled is set, only the name and final grade columns are emitted, in both the
        // header and every row, so the columns stay aligned.
        if (!standardEnabled) {
            if (!weightingEnabled) {
                // The points header gets the rounded corner only when no category columns follow
                // it.
                if (!categoryEnabled) {
                    TextBuilders.appendReportStringNested(this, R.string.PointsSystem, TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                } else {
                    TextBuilders.appendReportStringNested(this, R.string.PointsSystem, TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></Th>", htmlBuilder);
                }
            }

            if (categoryEnabled) {
                for (int h = 0; h < categoryCount; h++) {
                    // Empty names and the default category are skipped in both the header and the
                    // rows, so the category cells line up with their headings.
                    if ((!categoryNames[h].equals(""))) {
                        if (!categoryNames[h].equals(getString(R.string.defaultCategory))) {
                            if (h == categoryCount - 1) {
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[h], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[h], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }

        htmlBuilder.append("</TR>");

        for (int i = 0; i < studentCount; i++) {
            htmlBuilder.append("<TR " + ((i % 2 == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");

            if (nameType.equals("name")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder);
            } else if (nameType.equals("id")) {
                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            } else {
                TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[i], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", htmlBuilder);
            }

            TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), gradeTexts[i], "&nbsp</TD>", htmlBuilder);

            if (!standardEnabled) {

                if (!weightingEnabled) {
                    // computeGrades fills fractionScores only when both standards and weighting
                    // are off. Only weighting is checked here because the enclosing block already
                    // excludes standards.
                    TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), fractionScores[i], "&nbsp</TD>", htmlBuilder);
                }

                if (categoryEnabled) {
                    for (int h = 0; h < categoryCount; h++) {
                        if ((!categoryNames[h].equals(""))) {
                            if (!categoryNames[h].equals(getString(R.string.defaultCategory))) {
                                // Category score index h follows the same order as categoryNames.
                                TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=3>"), categoryScores[i][h], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }
        htmlBuilder.append("</TABLE>");

        StringBuilder sb = new StringBuilder();
        TextBuilders.appendFilesPathSuffix(this, null, sb, "/PDF/");

        String cName =  TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", sb, "_Final_Grades.pdf");
        final File reportFile = new File(cName);

        // Handle existing file
        if (reportFile.exists()) {
            reportFile.delete();
        }

        WebView webView = new WebView(this);
        webView.layout(0,0,1000,1400);

        //Set webView scale properties

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, htmlBuilder.toString(),
                "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            public boolean scaleApplied = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {

                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page is rescaled once before the PDF is written
                    if (view.getContentHeight() > 1400 && scaleApplied == false) {
                        double size = TextBuilders.scrollPositionFromWebView(view, 140000, 1);
                        view.setInitialScale((int) size);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaleApplied = true;

                    } else {
                        view.setPictureListener(null);

                        // Create pdf from HTML
                        PdfExporter.createPdfFromWebView(PDFTextReports.this, webView, getExternalFilesDir(null),
                                TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"), "_Final_Grades.pdf"), false, new ResultCallback() {
                                    @Override
                                    public void onResult(String message) {
                                        // reportFile is the same path as the export target built
                                        // above.
                                        Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", reportFile);
                                        checkGoogleDocsInstalled();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(path, "application/pdf");
                                        if (useGoogleDocs)
                                            intent.setPackage("com.google.android.apps.docs");
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }
            }
        });


    }

    public void createMissingAssignmentsPdf() {

        // For each student with at least one assignment marked MISSING or ABSENT, lists the names
        // or id and the affected assignment titles, one per line. Students with none are left out.
        // It renders and opens the PDF like the other reports, so loadStudents and loadAssessments
        // must run first.
        StringBuilder pdfPath = new StringBuilder();
        TextBuilders.appendFilesPathSuffix(this, null, pdfPath, "/PDF/");
        String pdfFileName = TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfPath, "_Missing_Assignments.pdf");

        File invoice = new File(pdfFileName);
        if (invoice.exists()){    invoice.delete();  }

        StringBuilder sbHTML = new StringBuilder();

        //-------- New PDF logo/header code

        pdfFileName = TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png");
        File logoImage = new File(pdfFileName);

        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImage.exists()){
            Resources res = getResources();
            pdfFileName = TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png");
            Drawable drawable = new BitmapDrawable(res, pdfFileName);
            Bitmap logo = ((BitmapDrawable) drawable).getBitmap();
            int logoWidth = 50 * logo.getWidth()/logo.getHeight();
            float scaleRatio = 4;
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int)scaleRatio*logoWidth, (int)scaleRatio*50, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            String encoded = BaseEncoding.base64().encode(byteArray);

            sbHTML.append("<TABLE BORDER=\"0\">");
            sbHTML.append("<TR><TD>");
            sbHTML.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", encoded, "\" width=\"", logoWidth, "\" height=\"").append(50).append("\"></TD>").toString());

            sbHTML.append("<TD><I><FONT SIZE=3>");

            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            TextBuilders.appendThree(sbHTML, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            sbHTML.append("<BR><BR>");
        }

        //------------------------------

        Format formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start = formatter.format(startDate);
        String end = formatter.format(endDate);
        String dateRange = start + " - " + end;
        if(dateFilter.equals("all")){
            dateRange = "";
        }

        sbHTML.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[ classIndex]).append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>").toString());

        sbHTML.append("<style>\n" +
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
                "}</style>\n\n" );


        if ((!isLicensed)&&(!isTrial)){
            TextBuilders.appendReportStringNested(this,R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", sbHTML);
        }

        sbHTML.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");

        if(nameType.equals("name")){
            sbHTML.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            sbHTML.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }else if(nameType.equals("id")){
            sbHTML.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
        }else{
            TextBuilders.appendThree(sbHTML, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        TextBuilders.appendReportStringNested(this,R.string.MissingAssignmentReport, TextBuilders.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>"), "&nbsp</B></TD>", sbHTML);
        sbHTML.append("</TR>");

        String missingAssignments = "";
        int rowColorCount = 0;

        for (int k = 0; k < studentCount; k++){
            int missingAssignmentCount = 0;
            String backGroundColor;

            // rowColorCount advances only for students that get a row, so shading alternates among
            // the printed rows.
            backGroundColor = (rowColorCount % 2  == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";



            for (int m = 0; m < assignmentCount; m++){

                if ((assignmentStatuses[k][m].equals("MISSING"))||(assignmentStatuses[k][m].equals("ABSENT"))) {
                    // Titles after the first are separated by a break, and *! in a title is turned
                    // back into a comma.
                    if(missingAssignmentCount > 0) missingAssignments = TextBuilders.concat(missingAssignments, "<BR>");
                    missingAssignments = TextBuilders.appendReplaced(assessmentNames[m],"*!", ",", TextBuilders.newBuilderPair(missingAssignments, "&nbsp"), "&nbsp");
                    missingAssignmentCount++;
                }
            }

            if (missingAssignmentCount > 0) {
                sbHTML.append("<TR " +  backGroundColor + ">");

                if(nameType.equals("name")){
                    TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[k], "&nbsp</B></TD>", sbHTML);
                }else if(nameType.equals("id")){
                    TextBuilders.appendTwoToBuilder(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[k], "&nbsp</B></TD>", sbHTML);
                }else{
                    TextBuilders.appendTwoToBuilder(TextBuilders.appendAndNewWithSuffix(TextBuilders.appendAndNewWithSuffix(TextBuilders.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), firstNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), lastNames[k], "&nbsp</B></TD>", sbHTML, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[k], "&nbsp</B></TD>", sbHTML);
                }

                sbHTML.append("<TD>" + missingAssignments);

                sbHTML.append("</TD></TR>");

                rowColorCount++;
            }
            // Reset so the next student's list starts empty.
            missingAssignments = "";
        }

        sbHTML.append("</TABLE>");

        WebView webView = new WebView(this);

        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, sbHTML.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {

            public boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {


                // The early return skips pictures taken before loading finishes or before there is
                // content.
                if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
                    return;
                }

                // Tall content is rescaled once before the PDF is written
                if (view.getContentHeight() > 1400 && !scaleApplied) {
                    view.setInitialScale((int) (double) TextBuilders.scrollPositionFromWebView(view, 140000, 1));
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    scaleApplied = true;
                } else {
                    view.setPictureListener(null);

                    PdfExporter.createPdfFromWebView(PDFTextReports.this, webView, getExternalFilesDir(null), TextBuilders.appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", TextBuilders.newBuilderWith("/PDF/"), "_Missing_Assignments.pdf"), false, new ResultCallback() {
                        @Override
                        public void onResult(String filePath) {
                            Uri path = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", invoice);
                            checkGoogleDocsInstalled();

                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(path, "application/pdf");

                            if (useGoogleDocs) {
                                pdfIntent.setPackage("com.google.android.apps.docs");
                            }

                            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(pdfIntent);
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing when canceled
                        }
                    });
                }
            }
        });

    }

    public void loadStudentNotes(int student){

        // Builds the notes page for one student: a two-column table of date label and note text
        // for notes inside the range. When no note qualifies, it shows the student's name with a
        // no-notes message instead. StudentNotesPictureListener receives the student index.
        // loadStudents and loadNotes must run first.
        WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        StringBuilder sbHTML = new StringBuilder();

        //-------- New PDF logo/header code

        File logoImage = new File(TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoImage.exists()){
            Resources res = getResources();
            Drawable drawable = new BitmapDrawable(res, TextBuilders.appendExternalFilesPath(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap logo = ((BitmapDrawable) drawable).getBitmap();
            int logoWidth = 50 * logo.getWidth()/logo.getHeight();
            float scaleRatio = 4;
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int)scaleRatio*logoWidth, (int)scaleRatio*50, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            String encoded = BaseEncoding.base64().encode(byteArray);

            sbHTML.append("<TABLE BORDER=\"0\">");
            sbHTML.append("<TR><TD>");
            sbHTML.append(TextBuilders.newBuilderMixed("<img src=\"data:image/png;base64,", encoded, "\" width=\"", logoWidth, "\" height=\"").append(50).append("\"></TD>").toString());

            sbHTML.append("<TD><I><FONT SIZE=2>");

            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            TextBuilders.appendThree(sbHTML, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[] headerTextTokens = headerText.split("#!");

            for (int k = 0; k < headerTextTokens.length; k++){
                StringBuilder sb = new StringBuilder ();
                sbHTML.append(TextBuilders.appendReplaced(headerTextTokens[k],"*!", ",", sb, "<BR>"));
            }

            sbHTML.append("<BR><BR>");
        }

        //------------------------------

        Format formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String start = formatter.format(startDate);
        String end = formatter.format(endDate);
        String dateRange = start + " - " + end;
        if(dateFilter.equals("all")){
            dateRange = "";
        }

        sbHTML.append(TextBuilders.newBuilderWith("<body style='margin:20;'>").append(classNames[ classIndex]).append("&nbsp").append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append("<BR><BR>").toString());

        sbHTML.append("<style>\n" +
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
                "}</style>\n\n" );


        if ((!isLicensed)&&(!isTrial)){
            TextBuilders.appendReportStringNested(this, R.string.WaterMarkText, TextBuilders.newBuilderWith("<div class = \"watermark\">"), "</div>", sbHTML);
        }


        // Counts the notes that pass the inclusive range check. Zero selects the no-notes layout.
        int realNoteCount = 0;

        for(int i = 0; i < assignmentTotals[student]; i++){


            if(!dateFilter.equals("all")){
                if((assignmentTimes[student][i] >= startDate) && (assignmentTimes[student][i] <= endDate)){
                    realNoteCount++;
                }
            }else{
                realNoteCount++;
            }
        }


        if(realNoteCount != 0){
            sbHTML.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

            // The header cell spans both columns and carries the student's name, id or both,
            // according to nameType.
            sbHTML.append(new StringBuilder().append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=2>").toString());

            if(nameType.equals("name")){
                sbHTML.append(firstNames[student] + " " + lastNames[student]);
            }else if(nameType.equals("id")){
                sbHTML.append(studentIds[student]);
            }else{
                sbHTML.append(firstNames[student] + " " + lastNames[student] + " " + studentIds[student]);
            }

            sbHTML.append("</TH>");

            int rowColorCount = 0;

            for (int k = 0; k < assignmentTotals[student]; k++){
                String backGroundColor = (rowColorCount % 2  == 0) ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";

                // Out-of-range notes are skipped without advancing the shading count.
                boolean skip = false;

                if(!dateFilter.equals("all")) {

                    if((assignmentTimes[student][k] < startDate) || (assignmentTimes[student][k] > endDate)){

                        skip = true;
                    }
                }

                if(skip != true){

                    sbHTML.append("<TR " +  backGroundColor + ">");

                    // Each row holds the date label in bold and the note body, which already has
                    // HTML breaks from loadNotes.
                    rowColorCount = TextBuilders.addSumAppend(TextBuilders.appendAndNewWithSuffix(new StringBuilder().append("<TD><B>").append("<FONT SIZE=2>"), noteDateLabels[student][k], "</B></TD>", sbHTML, "<TD>").append("<FONT SIZE=2>"), noteBodies[student][k], "</TD></TR>", sbHTML, rowColorCount, 1);
                }
            }

            sbHTML.append("</TABLE></BR>");
        }else{


            if(nameType.equals("name")){
                sbHTML.append(firstNames[student] + " " + lastNames[student]);
            }else if(nameType.equals("id")){
                sbHTML.append(studentIds[student]);
            }else{
                sbHTML.append(firstNames[student] + " " + lastNames[student] + " " + studentIds[student]);
            }
            sbHTML.append("<br><br>");
            sbHTML.append(getString(R.string.NoStudentNotesAvailable));
        }

        webView.loadDataWithBaseURL("http://www.classroom-reports.example", sbHTML.toString(), "text/html", "utf-8", null);
        webView.setPictureListener(new StudentNotesPictureListener (this, 1400, webView, student));

    }

    /**
     * Required by View.OnClickListener. The views built in onCreate register their own listeners,
     * so this does nothing.
     */
    @Override
    public void onClick(View v) {
    }



    public void buildReport() {

        // Builds the class snapshot. Each student's row shows the count of the second attendance
        // code, UA, then the number of in-range assignments marked MISSING or ABSENT, the grade
        // text, and the counts of in-range notes tagged P and N. It renders and opens the PDF like
        // the other single-page reports.
        final WebView webView = new WebView(this);
        StringBuilder htmlBuilder = new StringBuilder();
        StringBuilder pathBuilder = new StringBuilder();
        appendFilesPathSuffix(PDFTextReports.this, null, pathBuilder, "/PDF/");
        // filepath names the same file as the export target rebuilt in the picture listener.
        final String filepath = appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pathBuilder, "_QuickSummary.pdf");
        final File f = new File(filepath);
        if(f.exists())
            f.delete();
        StringBuilder headerBuilder = new StringBuilder();
        File gif = new File(getExternalFilesDir(null)+"/Logo.png");
        String pdfHeaderText = prefs.getString("pdfHeaderText","");

        if(gif.exists()){


            Resources res = getResources();
            Drawable d = new BitmapDrawable(res, getExternalFilesDir(null)+"/Logo.png");
            Bitmap logoBitmap = ((BitmapDrawable)d).getBitmap();


            int originalHeight = logoBitmap.getHeight();
            int originalWidth = logoBitmap.getWidth();

            int targetHeight = 50;
            int targetWidth = (originalWidth * targetHeight / originalHeight);


            Bitmap bitmap = Bitmap.createScaledBitmap(logoBitmap, targetWidth*4, targetHeight*4, true);


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();

            String encodedImage = BaseEncoding.base64().encode(byteArrayImage);

            headerBuilder.append("<TABLE BORDER=\"0\">");
            headerBuilder.append("<TR><TD>");
            headerBuilder.append(newBuilderMixed("<img src=\"data:image/png;base64,", encodedImage, "\" width=\"", targetWidth, "\" height=\"").append(targetHeight).append("\">").append("</TD>").toString());
            headerBuilder.append("<TD><I><FONT SIZE=2>");

            String[] pdfHeaderArray = pdfHeaderText.split("#!");

            for(int i=0;i<pdfHeaderArray.length;i++){
                headerBuilder.append(appendReplaced(pdfHeaderArray[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            appendThree(headerBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        }
        else
        {

            if(!pdfHeaderText.equals("")){

                String[] pdfHeaderArray = pdfHeaderText.split("#!");
                for(int i=0;i<pdfHeaderArray.length;i++){

                    headerBuilder.append(appendReplaced(pdfHeaderArray[i], "*!", ",", new StringBuilder(), "<BR>")) ;
                }
                headerBuilder.append("<BR><BR>");
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRange = fmt.format(startDate)+" - "+fmt.format(endDate);
        if(dateFilter.equals("all"))
            dateRange="";
        String templateHeader = headerBuilder.toString();
        // The header HTML is placed ahead of the title line.
        String logo = templateHeader+ newBuilderWith("<body style='margin:" +
                "20;'>").append(classNames[classIndex]).append("&nbsp").append(getString(R.string.ClassSnapshot)).append("&nbsp&nbsp&nbsp&nbsp").append(dateRange).append(" <BR><BR>").toString();
        htmlBuilder.append(logo);

        htmlBuilder.append("<style>\n" +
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
                "</style>\n\n");
        if(!isLicensed && !isTrial)            appendReportStringNested(PDFTextReports.this, R.string.WaterMarkText, newBuilderWith("<div class = \"watermark\">"), "</div>", htmlBuilder);

        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");


        if(nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        else if(nameType.equals("id")) {
            htmlBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        else {
            appendThree(htmlBuilder,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>","<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        htmlBuilder.append(newBuilderTriple("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp")
                .append(getString(R.string.NumberOfAbsences))
                .append("&nbsp</B></Th>")
                .toString());
        StringBuilder missingHeader = new StringBuilder();
        appendThree(missingHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>","<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(missingHeader.append(getString(R.string.NumMissingAssignments)).append("&nbsp</B></Th>").toString());
        StringBuilder gradeHeader = new StringBuilder();
        appendThree(gradeHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(gradeHeader.append(getString(R.string.Grade)).append("&nbsp</B></Th>").toString());
        StringBuilder positiveHeader = new StringBuilder();
        appendThree(positiveHeader,"<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        htmlBuilder.append(positiveHeader.append(getString(R.string.PositiveNote)).append("&nbsp</B></Th>").toString());
        StringBuilder improvementHeader = new StringBuilder();
        appendThree(improvementHeader,"<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>", "<FONT SIZE=2>", "&nbsp");
        appendReportStringNested( PDFTextReports.this,R.string.ImprovementNote, improvementHeader, "&nbsp</B></Th></TR>", htmlBuilder);


        for(int r=0;r<studentCount;r++){
            String rowBackgroundColor;

            if(r%2==0)
                rowBackgroundColor = "#F5F5F5";
            else
                rowBackgroundColor = "#EBEBEB";
            htmlBuilder.append("<TR "+ "BGCOLOR=" + "\"" + rowBackgroundColor + "\"" + ">");

            if(nameType.equals("name")) {
                appendTwoToBuilder(appendAndNewWithSuffix(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),firstNames[r], "&nbsp</B></TD>", htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),lastNames[r],"&nbsp</B></TD>",htmlBuilder);
            }
            else if(nameType.equals("id")) {
                appendTwoToBuilder(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),studentIds[r], "&nbsp</B></TD>", htmlBuilder);
            }
            else {
                appendTwoToBuilder(appendAndNewWithSuffix(appendAndNewWithSuffix(newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),firstNames[r], "&nbsp</B></TD>", htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),lastNames[r],"&nbsp</B></TD>",htmlBuilder,"<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),studentIds[r],"&nbsp</B></TD>",htmlBuilder);
            }


            int missingCount = 0;
            int positiveCount = 0;
            int improvementCount = 0;

            // Column 1 of attendanceCounts is the tally for attendanceKeys[1], UA, over the range
            // that computeGradeCounts used.
            htmlBuilder.append(newBuilderTriple("<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp").append(attendanceCounts[r][1]).append("&nbsp</B></TD>").toString());
            int j=0;
            // The assignment range check is inclusive at both ends. j is advanced before continue,
            // so a skipped assignment still moves the loop forward.
            while(j<assignmentCount){
                if (!dateFilter.equals("all")) {
                    if (assignmentDates[j] < startDate || assignmentDates[j] > endDate){
                        j=j+1;
                        continue;
                    }
                }
                if(assignmentStatuses[r][j].equals("MISSING")){
                    missingCount = missingCount+1;
                }
                else if((assignmentStatuses[r][j].equals("ABSENT"))){
                    missingCount = missingCount+1;
                }
                j=j+1;
            }
            // Emits the missing-count cell, then the grade cell from gradeTexts.
            appendTwoToBuilder(appendAndNewBuilder(htmlBuilder, "<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + missingCount + "&nbsp</B></TD>","<TD align=\"center\"><B>", "<FONT SIZE=2>", "&nbsp"),gradeTexts[r], "&nbsp</B></TD>", htmlBuilder);

            for(int c=0;c<assignmentTotals[r];c++){
                if (!dateFilter.equals("all")) {
                    if (assignmentTimes[r][c] < startDate || assignmentTimes[r][c] > endDate){
                        continue;
                    }
                }
                // Tags P and N are counted in separate passes over the same in-range notes.
                if(noteAuthors[r][c].equals("P")){
                    positiveCount = positiveCount+1;
                }
            }
            htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + positiveCount + "&nbsp</B></TD>");

            for(int c=0;c<assignmentTotals[r];c++){
                if (!dateFilter.equals("all")) {
                    if (assignmentTimes[r][c] < startDate || assignmentTimes[r][c] > endDate){
                        continue;
                    }
                }
                if(noteAuthors[r][c].equals("N")){
                    improvementCount = improvementCount+1;
                }
            }
            htmlBuilder.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + improvementCount + "&nbsp</B></TD>");

            htmlBuilder.append("</TR>");
        }


        htmlBuilder.append("</TABLE>");


        webView.layout(0, 0, 1000, 1400);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

        // A final copy of f, for use in the callback.
        final File c = f;
        webView.setPictureListener(new WebView.PictureListener() {
            boolean scaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100) {
                    if (view.getContentHeight() > 0) {

                        // Content taller than one page: shrink once and wait for the next redraw
                        if (view.getContentHeight() > 1400 && !scaleApplied) {
                            view.setInitialScale((int) (double) scrollPositionFromWebView( view, 140000, 1));
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaleApplied = true;
                        } else {
                            view.setPictureListener(null);
                            PdfExporter.createPdfFromWebView(PDFTextReports.this,webView,getExternalFilesDir(null), appendRegexReplaced(classNames[classIndex], "[\\\\/?:\"*><|]", "-", newBuilderWith("/PDF/"), "_QuickSummary.pdf"), false, new ResultCallback() {
                                @Override
                                public void onResult(String result) {

                                    Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", c);
                                    checkGoogleDocsInstalled();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");
                                    if(useGoogleDocs) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    PDFTextReports.this.startActivity(intent);

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        });

    }


    /**
     * Fills gradePercents and gradeTexts for every student, plus per-category scores when
     * categories are on; the arrays must already hold studentCount entries.
     */
    public void computeGrades() {

        GradeCalculator gradeCalc = new GradeCalculator();

        for(int i=0;i<studentCount;i++){
            // The average is taken over a fixed window, from a constant start to a fixed span
            // after now, for the student keyed by names plus id. A result of -1 means no grade.
            gradePercents[i] = gradeCalc.getAverage(PDFTextReports.this,firstNames[i]+lastNames[i]+studentIds[i],classKey, 1451635200000L,System.currentTimeMillis()+8424000000L);

            // The fraction score is filled only when neither standards nor weighting is on,
            // matching the points column in exportGradesPdf.
            if(!standardEnabled&&!weightingEnabled){
                fractionScores[i] = gradeCalc.getFractionScore(PDFTextReports.this, firstNames[i] + lastNames[i] + studentIds[i],classKey);
            }
            if(gradePercents[i]==-1){
                gradeTexts[i] = getString(R.string.NoGradeText);
            }
            else if(gradeScaleEnabled){
                String letterGrade = gradeCalc.getLetterGrade(PDFTextReports.this,gradePercents[i],classKey);
                gradeTexts[i] = newBuilderPair(letterGrade, "   (").append(formatNumber(gradePercents[i])).append("%)").toString();
            }
            else{
                gradeTexts[i] = formatNumber(gradePercents[i]) + "%";
            }

            if(categoryEnabled) {
                // Pairs of (earned, possible) per category
                float[] tallys = gradeCalc.getCategoryTotals(PDFTextReports.this, classKey,firstNames[i]+lastNames[i]+studentIds[i], 1451635200000L, System.currentTimeMillis()+8424000000L);



                // Each pair is the earned total followed by the possible total. A possible total
                // of 0 leaves all three strings empty instead of dividing by zero.
                for (int p = 0; p < tallys.length/2; p++) {
                    if (tallys[p*2+1] == 0) {
                        assignmentGroups[i][p] = "";
                        assignmentDetails[i][p] = "";
                        categoryScores[i][p] = "";
                    }
                    else {
                        assignmentGroups[i][p] = "" + tallys[p*2];
                        assignmentDetails[i][p] = "" + tallys[p*2+1];
                        // The percentage is rounded half up to a whole number: 17 of 20 gives 85%,
                        // and 2 of 3 gives 66.67, printed as 67%.
                        Float score = tallys[p*2] *100/tallys[p*2+1];
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        if (decimalSeparator.equals(".")) {
                            otherSymbols.setDecimalSeparator('.');
                            otherSymbols.setGroupingSeparator(',');
                        } else {
                            otherSymbols.setDecimalSeparator(',');
                            otherSymbols.setGroupingSeparator('.');
                        }
                        DecimalFormat format = new DecimalFormat("###,###.###", otherSymbols);
                        format.setRoundingMode(RoundingMode.HALF_UP);                                                               // not HALF_EVEN
                        format.setMinimumFractionDigits(0);
                        format.setMaximumFractionDigits(0);
                        categoryScores[i][p] = appendPair(new StringBuilder(), format.format(score), "%");
                    }
                }
            }
        }


    }
    public void loadSavedData(){

        // Reads each student's attendance codes for rowCount days, then the class's day
        // timestamps. Both lists have a leading padding element, hence index y+1. studentCount,
        // the name arrays and rowCount must be set first.
        for(int s=0;s<studentCount;s++){
            // The student key is first name, last name and id joined together, the same string
            // that computeGrades passes to GradeCalculator.
            String key = firstNames[s]+lastNames[s]+studentIds[s];

            String[] attenArray = prefs.getString("attendance"+classKey+key, " , ").split(",");
            for(int y=0;y<rowCount;y++) {
                attendanceCodes[s][y] = attenArray[y+1];

                if(attendanceCodes[s][y].equals("")) {
                    attendanceLabels[s][y] = "";
                }
                else{
                    for(int a=0;a<12;a++){
                        // The label is the user's symbol for the matching code.
                        if(attendanceCodes[s][y].equals(attendanceKeys[a])){
                            attendanceLabels[s][y]=attendanceSymbols[a];
                        }
                    }
                }
            }
        }

        String[] attendanceArray = getSplitIndexed(newBuilderWith("date"),classKey, prefs," , ", ",");
        for(int y=0;y<rowCount;y++) {
            // Older entries were stored in seconds with a fraction
            if(attendanceArray[y+1].contains(".")){
                // For example, 1500000000.5 becomes 1500000000500 milliseconds.
                attendanceDates[y] = ((long)(Double.parseDouble(attendanceArray[y+1]) * 1000));
            }
            else {
                attendanceDates[y] = Long.parseLong(attendanceArray[y + 1]);
            }
        }

    }

    public void loadPeriodNames() {

        // Reads the class-name list for the current year and term, indexed by
        // courseId*100+termIndex, and fills maxAssignments slots. A blank or missing entry becomes
        // Period n, counting from 1.
        String[] classNameArray = getSplitString("cn", courseId*100+termIndex,prefs," ,,,,,,,,,,,,,,,,,,,,, ", ",");

        for(int i=0;i<maxAssignments;i++){
            if(classNameArray.length>i+1){

                if(classNameArray[i+1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                    classCodes[i] = getString(R.string.Period) + " " + (i + 1);
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                }
                else{
                    classNames[i] = classNameArray[i+1].replace("*!",",");
                    // classCodes also replaces characters that file names cannot hold with
                    // hyphens.
                    classCodes[i] = (classNames[i].replace("*!", ",")).replaceAll("[\\\\/?:\"*><|]", "-");
                    periodNames[i] = classNames[i];
                }
            }
            else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
                classCodes[i] = getString(R.string.Period) + " " + (i + 1);
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

}
