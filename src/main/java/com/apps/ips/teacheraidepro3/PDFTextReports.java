package com.apps.ips.teacheraidepro3;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.DatePickerFragment2;
import app.util.TextBuilders;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PDFTextReports extends AppCompatActivity implements View.OnClickListener
{
	public interface ProgressListener { void onProgress(int year, int month, int day); }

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
	public boolean hasNotes;
	public boolean hasEmergencyInfo;
	public long earliestNoteTime;
	public int remainingWidth;
	public boolean hasComments;
	public boolean isLicensed;
	public boolean hasCurrentBlocks;
	public SharedPreferences prefs;
	public int reportColumnCount;
	public SharedPreferences.Editor prefsEditor;
	public int layoutTopPadding;
	public long startDateMillis;
	public long endDateMillis;
	public TextView startDateBtn;
	public TextView selectClassLabel;
	public TextView endDateBtn;
	public TextView startDateLabel;
	public TextView endDateLabel;
	public boolean hideGrades;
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
	public int classIndex;
	public int rows2;
	public int studentCount;
	public int reportPageCount;
	public int rows;
	public boolean darkTheme = false;
	public int maxStudents = 200;
	public int maxAssessments = 200;
	public int maxEntries = 200;
	public int limit = 100;
	public int maxAssignments = 20;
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
	public String[][] scoreTable = new String[200][200];
	public String[][] attendanceCodes;
	public int[][] attendanceCounts;
	public int[][] attendancePercents;
	public String[] assessmentNames;
	public long[] assignmentDates;
	public String[] assessmentCategories;
	public String[] assessmentDateLabels;
	public int[] assessmentWeights;
	public String[][] assignmentStatuses;
	public String[] commentTexts;
	public double[] gradePercents;
	public String[] comments;
	public String reportType;
	public String[] attendanceTypeNames;
	public int[] attendanceTypeCounts;
	public String[] attendanceSymbols;
	public int[] attendanceColors;
	public String[] attendanceColorHex;
	public long startDate;
	public long endDate;
	public String[] termNames;
	public String[] exportRows;
	public String dateFilter;
	public int categoryCount;
	public String[] categoryNames;
	public String[] commentLabels;
	public String[][] assignmentGroups;
	public String[][] categoryScores;
	public String[][] assignmentDetails;
	public long[][] assignmentTimes;
	public String[][] noteDateLabels;
	public String[][] noteBodies;
	public String[][] noteAuthors;
	public int[] noteCounts;
	public boolean[] pageSelected;
	public String[] pageHtml;

	public PDFTextReports() {
		super();


		// The arrays are sized here because they depend on the limits above, which field
		// initializers set first. maxStudents is used as the first dimension of the student
		// tables.
		attendanceCodes = new String[maxStudents][maxAssessments];
		attendanceCounts = new int[maxStudents][12];
		attendancePercents = new int[maxStudents][12];
		assessmentNames = new String[maxEntries];
		assignmentDates = new long[maxEntries];
		assessmentCategories = new String[maxEntries];
		assessmentDateLabels = new String[maxEntries];
		assessmentWeights = new int[maxEntries];
		assignmentStatuses = new String[maxStudents][maxEntries];
		commentTexts = new String[maxStudents];
		gradePercents = new double[maxStudents];
		comments = new String[maxStudents];
		reportType = "";
		attendanceTypeNames = new String[12];
		attendanceTypeCounts = new int[12];
		// The twelve symbols line up by index with attendanceTypeNames, attendanceTypeCounts and
		// the twelve attendanceColorHex entries.
		attendanceSymbols = new String[]
				{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
		attendanceColors = new int[]{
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
		attendanceColorHex = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92",
				"#B4B4B4","#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
		startDate = 0;
		endDate = 0;
		termNames = new String[6];
		exportRows = new String[maxAssignments];
		dateFilter = "all";
		categoryCount = 0;
		categoryNames = new String[50];
		commentLabels = new String[50];
		assignmentGroups = new String[maxStudents][50];
		categoryScores = new String[maxStudents][50];
		assignmentDetails = new String[maxStudents][50];
		assignmentTimes = new long[maxStudents][limit];
		noteDateLabels = new String[maxStudents][limit];
		noteBodies = new String[maxStudents][limit];
		noteAuthors = new String[maxStudents][limit];
		noteCounts = new int[maxStudents];
		pageSelected = new boolean[maxStudents];
		pageHtml = new String[20];

	}


	/**
	 * This copies every page of each input PDF, in list order, onto a new page of one output
	 * document. It closes the output stream when done.
	 */
	public static void mergePdfs(List<InputStream> pdfs, OutputStream output) throws DocumentException, IOException {
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, output);
		document.open();
		PdfContentByte cb = writer.getDirectContent();

		for (InputStream pdf : pdfs) {
			PdfReader reader = new PdfReader(pdf);
			// PdfReader page numbers start at 1, so the loop runs from 1 to getNumberOfPages
			// inclusive.
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				// A new page is started before each import so every source page lands on its own
				// page.
				document.newPage();
				PdfImportedPage page = writer.getImportedPage(reader,i);
				cb.addTemplate(page, 0, 0);
			}
		}
		output.flush();
		// The document is closed before the stream so the writer can finish the PDF into a
		// still-open output.
		document.close();
		output.close();
	}


	/**
	 * This expects studentCount and the name and id arrays to be filled first, as loadStudents
	 * does.
	 */
	public void loadAssessments() {
		String title = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("title"), classIndex, prefs, ""), maxPts = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("mxp"), classIndex, prefs, ""), cat = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("Acat"), classIndex, prefs, ""), dat = TextBuilders.getIndexedStringFromBuilder(TextBuilders.newBuilderWith("Adate"), classIndex, prefs, "");
		// save assessments into separate parts
		String[] titleSep = title.split(",");
		String[] maxSep = maxPts.split(",");
		String[] catSep = cat.split(",");
		String[] datSep = dat.split(",");

		for (int j = 0; j < assignmentCount; j++) {
			assessmentNames[j] = titleSep[j + 1];
			// A date with a decimal point is read as seconds and scaled to milliseconds, so
			// "1700000000.5" becomes 1700000000500. A date without one is read directly as
			// milliseconds.
			if (datSep[j + 1].contains(".")) {
				double d = Double.parseDouble(datSep[j + 1]);
				assignmentDates[j] = (long)(d * 1000);
			} else
				assignmentDates[j] = Long.parseLong(datSep[j + 1]);

			// A max-points value such as " 10.0" is parsed as a double and truncated, so 9.9
			// becomes 9.
			assessmentWeights[j] = (int)Double.parseDouble(maxSep[j + 1].trim());
			assessmentCategories[j] = catSep[j + 1];
			CalendarDisplayHelper calHelper = new CalendarDisplayHelper();
			assessmentDateLabels[j] = calHelper.getMonthName(this, assignmentDates[j]) + " " + calHelper.getDayOfMonth(this, assignmentDates[j]);
		}

		// get assignment statuses
		for (int i = 0; i < studentCount; i++) {
			// get assessment grades
			String[] assmntStr = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("as").append(classIndex).append(firstNames[i]).append(lastNames[i]), studentIds[i], prefs, " , ", ",");
			for (int k = 0; k < assignmentCount; k++)
				if (assmntStr.length > k + 2)
					assignmentStatuses[i][k] = assmntStr[k + 1];
				else
					assignmentStatuses[i][k] = "";
		}
	}

	public void loadNotes() {
		// This starts at the current time so any parsed note date takes over as the minimum. With
		// no notes, it stays at now.
		earliestNoteTime = System.currentTimeMillis();

		// read student notes from sharedPrefs into program
		for (int i = 0; i < studentCount; i++) {
			String[] noteStr = TextBuilders.getSplitKeyed(TextBuilders.newBuilderWith("sNotes").append(classIndex).append(firstNames[i]).append(lastNames[i]), studentIds[i], prefs, " , ", ",");
			// The split list is a leading element, then triples of date, body and author, then a
			// trailing element. For example, 8 parts give (8 - 2) / 3 = 2 notes. No more than
			// limit (100) notes fit per student before the arrays overflow.
			noteCounts[i] = (noteStr.length - 2) / 3;
			for (int k = 0; k < noteCounts[i]; k++) {
				String noteDate = noteStr[1 + k * 3];

				try {
					if (noteDate.contains(".")) {
						double d = Double.parseDouble(noteDate);
						assignmentTimes[i][k] = (long)(d * 1000);
					} else
						assignmentTimes[i][k] = Long.parseLong(noteDate);

				} catch (NumberFormatException nfExc) {
					// An unparsable note date falls back to the current time instead of aborting
					// the whole load.
					assignmentTimes[i][k] = System.currentTimeMillis();
				}
				if (earliestNoteTime > assignmentTimes[i][k])
					earliestNoteTime = assignmentTimes[i][k];

				CalendarDisplayHelper calHelper = new CalendarDisplayHelper();
				noteDateLabels[i][k] = calHelper.getMonthName(this, assignmentTimes[i][k]) + " " + calHelper.getDayOfMonth(this, assignmentTimes[i][k]);
				// Commas inside a note are stored as "*!" so they don't break the comma split.
				// Here they are restored, and "|" becomes an HTML line break for the WebView page.
				noteBodies[i][k] = noteStr[2 + k * 3].replace("*!", ",").replace("|", "<br>");
				noteAuthors[i][k] = noteStr[3 + k * 3];
			}
		}
	}

	public void loadStudents() {
		String[] creator = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("classStudentNames"), classIndex, prefs, " , ", ",");
		// get student data
		studentCount = (creator.length - 2) / 4;

		for (int k = 0; k < studentCount; k++) {
			firstNames[k] = creator[1 + k * 4];
			lastNames[k] = creator[2 + k * 4];
			studentIds[k] = creator[3 + k * 4];
		}
	}

	public void loadComments() {
		// get categoryNames and labels
		String[] catNameLabelSep = TextBuilders.getSplitIndexed(TextBuilders.newBuilderWith("w"), classIndex, prefs, " ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ", ",");
		// Pairs are name then label, after a leading element. Pair cc sits at indices cc * 2 + 1
		// and cc * 2 + 2.
		int count = (catNameLabelSep.length - 2) / 2;
		categoryCount = 0;
		for (int cc = 0; cc < count; cc++) {

			int index = cc * 2 + 1;
			// Pairs with an empty name are skipped, so categoryNames and commentLabels stay packed
			// from index 0 with no gaps.
			if (!catNameLabelSep[index].equals("")) {
				categoryNames[categoryCount] = catNameLabelSep[index];
				commentLabels[categoryCount] = catNameLabelSep[cc * 2 + 2];
				categoryCount++;
			}
		}
	}

	public void showMessageDialog(String title, String message) {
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
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		datePicker = DatePickerFragment2.newInstance(PDFTextReports.this, new ProgressListener() {
			// The picker may report a date more than once. This flag makes only the first call
			// update the fields.
			public boolean dismissed = false;
			@Override
			public void onProgress(int year, int month, int day) {
				if (!dismissed) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

					if (datePickerTarget.equals("startDate")) {
						// A start date is set to 00:00:01 and an end date to 23:59:59, so a range
						// covers both chosen days in full.
						c.set(year, month, day, 0, 0, 1);
						startDateMillis = c.getTimeInMillis();
						Date dateObj = new Date(startDateMillis);
						startDateBtn.setText(sDateFormat.format(dateObj));
					} else {
						c.set(year, month, day, 23, 59, 59);
						endDateMillis = c.getTimeInMillis();
						Date dateObj = new Date(endDateMillis);
						endDateBtn.setText(sDateFormat.format(dateObj));
					}
					dismissed = true;
				}
			}
		}, cal);
		datePicker.show(ft, "DateDialogFragmentForPDF");
	}

	public void renderPageHtml(final int reportPage) {
		final WebView mWebView = new WebView(PDFTextReports.this);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.loadDataWithBaseURL("http://www.sample-site.example", pageHtml[reportPage], "text/html", "utf-8", null);
		// The WebView is never attached to a window, so it is given a fixed 1000 x 1400 layout by
		// hand. Without it the view would have no size to render into.
		mWebView.layout(0, 0, 1000, 1400);

		// The listener is registered after the load call and is passed the page index, so it can
		// match the rendered picture to its page.
		mWebView.setPictureListener(new AssignmentsPictureListener(this, mWebView, reportPage));

	}

	public void renderSizedPageHtml(final int page) {
		final WebView mWebView = new WebView(PDFTextReports.this);
		mWebView.layout(0, 0, 1000, 1400);

		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.loadDataWithBaseURL("http://www.sample-site.example", pageHtml[page], "text/html", "utf-8", null);

		// The 1400 passed here matches the layout height set above.
		mWebView.setPictureListener(new DetailedAttendancePictureListener(this, 1400, mWebView, page));

	}
}
