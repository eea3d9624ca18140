package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.DatePickerFragment4;
import app.ui.listeners.GradeCalculator;
import app.ui.listeners.PopupItemTextListener2;
import app.util.TextBuilders;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.services.classroom.Classroom;
import com.itextpdf.text.DocumentException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {
	public static final String[] gmailScopes = new String[]{"https://www.googleapis.com/auth/gmail.send"};
	public int currentVersionCode = 89;
	public String deviceType;
	public Vibrator vibrator;
	public TextToSpeech tts;
	public float density;
	public LinearLayout chartLayout;
	public int screenWidth;
	public boolean autoFocusEnabled;
	public NestedScrollView scrollView;
	public int padding;
	public int columnCount2;
	public int columnSpacing;
	public boolean gradeColumnMode;
	public int[] gradeBuckets = new int[5];
	public String[] customGradeNames = new String[30];
	public int customGradeCount;

	public int classId;
	public boolean useDocsApp;

	public boolean isConnected;
	public int periodCount;
	public int classPosition;
	public int studentCount = 0;

	public int checkIconSize;
	public ImageView logoImage;

	public TypedValue backgroundValue;
	public final String[] attendanceCodes = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
	public String[] attendanceLabels = new String[12];

	public DatePickerFragment4 purchaseHelper;
	public boolean isPremium = false;

	public Classroom classroomService;
	public String market = "Google";

	public boolean darkMode = false;

	public int selectedIndex2 = 0;

	//----------------------------------------------
	//-- arrays for all classes
	//----------------------------------------------
	public int[] periodIds = new int[20];

	public String[] classNames = new String[20];
	//=========================================
	//-- declare global objects
	//=========================================
	public String[] firstNames = new String[201];
	public String[] lastNames = new String[201];
	public String[] studentIds = new String[201];
	public String[] captions = new String[201];
	public String[] notes = new String[201];
	public String[] assignmentNames2 = new String[200];
	public String[][] assignmentScores2 = new String[201][200];
	public String[][] assignmentComments = new String[201][200];
	public int[] assignmentMaxPoints = new int[200];
	public TextView[][] scoreViews = new TextView[201][200];
	public TextView[][] commentViews = new TextView[201][200];


	/**
	 * Opens a modal dialog to edit one student's score and comment for one assignment. row indexes
	 * the student arrays and column indexes the assignment arrays. Both must be inside the arrays'
	 * bounds, and the student's name and ID strings must not be null.
	 */
	public void showScoreEditor(final int row, final int column) {
		final int rhs;

		// If screen is less than 350 dp, adjust dp for margins in dialog
		float marginDp;
		if (screenWidth < 350) {
			marginDp = 20f;
		}
		else {
			marginDp = 50f;
		}

		// Horizontal margin for the score row in pixels. For example, at density 2.0 a wide screen
		// gives 50 * 2 = 100 px; a screen narrower than 350 gives 40 px.
		rhs = (int) (marginDp * density);


		// Create a frame for the content of the alert
		final LinearLayout frame = new LinearLayout(TeacherAidePro.this);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setGravity(Gravity.CENTER);

		final LinearLayout layout = new LinearLayout(TeacherAidePro.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.START);
		layout.setPadding(padding * 2, padding * 4, padding * 2, padding * 3);

		LinearLayout layout2 = new LinearLayout(TeacherAidePro.this);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER);

		TextView name = new TextView(TeacherAidePro.this);
		name.setPadding(padding * 2, 0, 0, 0);
		name.setTextSize(18);
		if (darkMode) {
			name.setTextColor(Color.rgb(240,240,240));
		} else {
			name.setTextColor(Color.rgb(30,30,30));
		}
		String nameString = firstNames[row];
		String nameString2 = lastNames[row];
		String finalName = nameString + " " + nameString2;
		name.setText(finalName);

		TextView studentId = new TextView(TeacherAidePro.this);
		studentId.setPadding(padding * 2, 0, 0, 0);
		studentId.setTextSize(15);
		if (darkMode) {
			studentId.setTextColor(Color.rgb(220,220,220));
		} else {
			studentId.setTextColor(Color.rgb(60,60,60));
		}
		studentId.setText(studentIds[row]);

		layout2.addView(name);
		layout2.addView(studentId);

		// Characters not allowed in file names become "-", so the photo path matches the file name
		// the photo was saved under. The name, last name and ID must all match exactly or no photo
		// is shown.
		String firstName = firstNames[row].replaceAll("[\\\\/?:\"*><|]", "-");
		String lastName = lastNames[row].replaceAll("[\\\\/?:\"*><|]", "-");
		String studentId2 = studentIds[row].replaceAll("[\\\\/?:\"*><|]", "-");

		String path = getExternalFilesDir(null) + "/Photos/" + firstName + "_" + lastName + "_" + studentId2 + ".jpg";
		Resources res = TeacherAidePro.this.getResources();

		// load the bitmap (which will be scaled to fit the image view) and set it to the imageview
		if (TextBuilders.fileExists(path)) {

			Bitmap image = new BitmapDrawable(res, path).getBitmap();

			// Crops the photo to a square thumbnail of padding * 10 pixels on each side before it
			// is rounded.
			image = ThumbnailUtils.extractThumbnail(image, padding * 10, padding * 10);

			b.i.d.k.a_2 roundedBitmapDrawable = TextBuilders.createRoundedDrawable(res, image, true);

			ImageView imageView = new ImageView(TeacherAidePro.this);
			imageView.setImageDrawable(roundedBitmapDrawable);

			layout.addView(imageView);
		}

		layout.addView(layout2);

		frame.addView(layout);


		LinearLayout layout6 = new LinearLayout(TeacherAidePro.this);
		TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, 1, layout6);
		if (darkMode) {
			layout6.setBackgroundColor(Color.rgb(180,180,180));
		} else {
			layout6.setBackgroundColor(Color.rgb(80,80,80));
		}
		frame.addView(layout6);

		if (gradeColumnMode) {
			LinearLayout layout5 = new LinearLayout(TeacherAidePro.this);
			layout5.setOrientation(LinearLayout.HORIZONTAL);
			layout5.setGravity(Gravity.CENTER);
			layout5.setPadding(padding * 2, padding * 2, padding * 2, padding);
			TextView assignmentName = new TextView(TeacherAidePro.this);
			assignmentName.setPadding(padding * 2, 0, 0, 0);
			assignmentName.setTextSize(16);
			if (darkMode) {
				assignmentName.setTextColor(Color.rgb(220,220,220));
			} else {
				assignmentName.setTextColor(Color.rgb(60,60,60));
			}
			String assignmentNameString = assignmentNames2[column];
			// Commas are stored as "*!" in assignment names and comments, since a plain comma
			// would clash with the comma-separated storage. They are turned back into commas for
			// display and encoded again on save.
			assignmentNameString = assignmentNameString.replace("*!", ",");
			assignmentName.setText(assignmentNameString);
			layout5.addView(assignmentName);

			frame.addView(layout5);
		}

		LinearLayout layout3 = new LinearLayout(TeacherAidePro.this);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setGravity(Gravity.CENTER);
		layout3.setPadding(rhs, 0, rhs, padding * 2);

		final int padding3 = (int) (density * 140);

		final EditText input = new EditText(TeacherAidePro.this);
		input.setWidth(padding3);
		input.setHint(getString(R.string.Points));
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		String defaultLocale = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		// On a Samsung keyboard with a comma decimal separator, replace typed periods with commas;
		// otherwise restrict input to digits, minus sign and the decimal separator
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		if (defaultLocale.contains("com.sec.android.inputmethod")) {
			if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
				// Only installed when the default keyboard is a Samsung one and the locale's
				// decimal separator is a comma. Every period typed becomes a comma. If the text
				// already holds a comma and a period is added at the end, the period is dropped,
				// so the number never gets a second separator.
				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String a = input.getText().toString();
						if (a.endsWith(".") && a.contains(",")) {
							a = a.replace(".", "");
							String b = a;
							a = b.replace(".", ",");

							input.setText(a);
							// Puts the cursor at the end of the rewritten text. b is the text with
							// the period removed, so its length matches the new text. Setting the
							// text calls this watcher again, but the second pass finds no period
							// and stops.
							input.setSelection(b.length());
						} else if (a.contains(".")) {
							input.setText(a.replace(".", ","));
							input.setSelection(a.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		} else {
			// Any other keyboard may only type digits, a minus sign and the locale's decimal
			// separator. Letter codes therefore come from the more-button popup, not from typing.
			input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
		}

		TextView maxPoints = new TextView(TeacherAidePro.this);
		maxPoints.setPadding(0, 0, padding * 3, 0);
		maxPoints.setText(" / " + assignmentMaxPoints[column]);
		maxPoints.setTextSize(16);

		String scoreString = assignmentScores2[row][column];
		GradeCalculator s = new GradeCalculator();
		String newScoreString = s.getDisplayScore(TeacherAidePro.this, scoreString, classId);

		input.setText(newScoreString);


		final ImageView moreButton = new ImageView(TeacherAidePro.this);
		moreButton.setImageResource(R.drawable.vector_more_dots_h);
		moreButton.setBackgroundResource(backgroundValue.resourceId);
		moreButton.setPadding(padding, padding, padding, padding);

		if (darkMode) {
			moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
		} else {
			moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
		}

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				PopupMenu popup = new PopupMenu(TeacherAidePro.this, moreButton);
				// Custom grade names take menu ids 0 to customGradeCount - 1. Missing, Absent and
				// Exempt always follow as the next three ids. The popup listener reads items by
				// these ids, so this order must not change.
				for (int i = 0; i < customGradeCount; i++) {
					popup.getMenu().add(0, i, 0, customGradeNames[i]);
				}
				popup.getMenu().add(0, customGradeCount, 0, getString(R.string.MissingValue));
				popup.getMenu().add(0, customGradeCount + 1, 0, getString(R.string.AbsentValue));
				popup.getMenu().add(0, customGradeCount + 2, 0, getString(R.string.ExemptValue));
				popup.setOnMenuItemClickListener(new PopupItemTextListener2(TeacherAidePro.this, input));
				popup.show();
			}
		});


		layout3.addView(input);
		layout3.addView(maxPoints);
		layout3.addView(moreButton);

		frame.addView(layout3);

		LinearLayout comments2 = new LinearLayout(TeacherAidePro.this);
		comments2.setOrientation(LinearLayout.VERTICAL);
		comments2.setPadding(padding * 4, padding, padding * 4, padding);
		comments2.setBackgroundResource(R.drawable.rounded_corner_box1);

		final EditText comments = new EditText(TeacherAidePro.this);
		comments.setHint(getString(R.string.Comments));
		comments.setSingleLine(true);
		comments.setTextSize(16);
		comments.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);

		String commentString = assignmentComments[row][column];
		commentString = commentString.replace("*!", ",");
		comments.setText(commentString);

		comments.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				int len = s.length();
				// Goes backward so removing a newline does not shift the positions still to be
				// checked. This keeps the comment on one line even when text with line breaks is
				// pasted in.
				for (int i = len; i > 0; i--) {
					if (s.subSequence(i - 1, i).toString().equals("\n")) {
						s.replace(i - 1, i, "");
					}
				}
			}
		});
		comments2.addView(comments);

		frame.addView(comments2);

		input.setSelectAllOnFocus(true);
		input.requestFocus();
		// show keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open because the dialog opens with the score field focused.
		// Every button below that closes the dialog hides the keyboard again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(TeacherAidePro.this);
		// Not cancelable, so the dialog only closes through its buttons and each one hides the
		// keyboard.
		alert.setCancelable(false);
		alert.setView(frame);

		alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputString = input.getText().toString();
				GradeCalculator scoreCalculator = new GradeCalculator();
				// Turns the typed text into the stored score form for this class before it is
				// saved.
				inputString = scoreCalculator.parseScoreInput(TeacherAidePro.this, inputString, classId);

				assignmentScores2[row][column] = inputString;

				// With gradeColumnMode on, the grid has a cell per assignment, so the view column
				// equals the data column. With it off, only column 0 of the view arrays is used
				// for every assignment.
				int column2 = 0;
				if (gradeColumnMode) {
					column2 = column;
				}

				try {
					// Used only as a test. Numeric scores get " / max" added, while letter codes
					// such as missing or absent are shown as they are.
					Double.parseDouble(assignmentScores2[row][column]);
					String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
					scoreViews[row][column2].setText(newScoreString + " / " + assignmentMaxPoints[column]);
				} catch (NumberFormatException ignored) {
					String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
					scoreViews[row][column2].setText(newScoreString);
				}

				String commentString2 = comments.getText().toString();
				assignmentComments[row][column] = commentString2.replace(",", "*!");
				assignmentComments[row][column] = assignmentComments[row][column].replace("\n", " ");

				// Tests the raw text, not the encoded value, to choose between the italic
				// placeholder and the comment itself.
				if (commentString2.equals("")) {
					commentViews[row][column2].setText(getString(R.string.AddComments));
					commentViews[row][column2].setTypeface(null, Typeface.ITALIC);
					if (darkMode) {
						commentViews[row][column2].setTextColor(Color.rgb(120,120,120));
					} else {
						commentViews[row][column2].setTextColor(Color.rgb(160,160,160));
					}
				} else {
					commentViews[row][column2].setText(commentString2);
					commentViews[row][column2].setTypeface(null, 0);
					if (darkMode) {
						commentViews[row][column2].setTextColor(Color.rgb(230,230,230));
					} else {
						commentViews[row][column2].setTextColor(Color.rgb(80,80,80));
					}
				}

				// The row is saved before recoloring and recomputing averages, so later steps see
				// the new score and comment.
				saveAssignments(row);
				colorScoreCell(row, column);

				updateAverages();
				updateStudentLabels();

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		// Next appears only when another student row follows. It saves exactly like Save and then
		// opens the editor for row + 1 in the same column. The keyboard stays up for the next
		// dialog.
		if (row < (studentCount - 1)) {
			alert.setNeutralButton(getString(R.string.Next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String inputString = input.getText().toString();
					GradeCalculator scoreCalculator = new GradeCalculator();
					inputString = scoreCalculator.parseScoreInput(TeacherAidePro.this, inputString, classId);

					assignmentScores2[row][column] = inputString;

					int column2 = 0;
					if (gradeColumnMode) {
						column2 = column;
					}

					try {
						Double.parseDouble(assignmentScores2[row][column]);
						String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
						scoreViews[row][column2].setText(newScoreString + " / " + assignmentMaxPoints[column]);
					} catch (NumberFormatException ignored) {
						String newScoreString = scoreCalculator.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][column], classId);
						scoreViews[row][column2].setText(newScoreString);
					}

					String commentString2 = comments.getText().toString();
					assignmentComments[row][column] = commentString2.replace(",", "*!").replace("\n", " ");

					if (commentString2.equals("")) {
						commentViews[row][column2].setText(getString(R.string.AddComments));
						commentViews[row][column2].setTypeface(null, Typeface.ITALIC);
						if (darkMode) {
							commentViews[row][column2].setTextColor(Color.rgb(120,120,120));
						} else {
							commentViews[row][column2].setTextColor(Color.rgb(160,160,160));
						}
					} else {
						commentViews[row][column2].setText(commentString2);
						commentViews[row][column2].setTypeface(null, 0);
						if (darkMode) {
							commentViews[row][column2].setTextColor(Color.rgb(230,230,230));
						} else {
							commentViews[row][column2].setTextColor(Color.rgb(80,80,80));
						}
					}

					saveAssignments(row);
					colorScoreCell(row, column);

					updateAverages();
					updateStudentLabels();

					int row2 = row + 1;

					showScoreEditor(row2, column);
				}
			});
		}

		alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.show();

	}

	/**
	 * Builds one attendance PDF per class, then merges them. Classes with periodIds equal to -1
	 * are skipped. Recursion on thisClass + 1 moves to the next class. For a class with a period,
	 * the next step happens inside AttendancePdfListener once the WebView has drawn, not here.
	 */
	public void exportReport(final int thisClass, final String fileName) {

		if (periodIds[thisClass] != -1) {

			final String thisClassName = classNames[thisClass].replaceAll("[\\\\/?:\"*><|]", "");
			Log.e("TAPRO33",thisClass + "");
			final WebView w = new WebView(TeacherAidePro.this);
			w.getSettings().setLoadWithOverviewMode(true);
			w.getSettings().setUseWideViewPort(true);
			// A null base URL loads the generated attendance HTML with no origin, so it only
			// renders the given markup.
			w.loadDataWithBaseURL(null, buildAttendanceHtml(thisClass, periodIds[thisClass]), "text/html", "utf-8", null);

			// Create picture
			final int width = 1000;
			final int height = 1400;
			// Lays out the WebView at a fixed 1000 x 1400 px page size without attaching it to the
			// screen, so the picture listener can render it to PDF.
			w.layout(0, 0, width, height);
			w.setPictureListener(new AttendancePdfListener(TeacherAidePro.this, w, thisClassName, thisClass, fileName));

		} else {
			// Once the last class is passed over, the per-class PDFs found on disk are merged.
			// Classes with no file are left out of the merge.
			if (thisClass < (periodCount - 1)) {
				exportReport(thisClass + 1, fileName);
			} else {

				List<InputStream> inputStreams = new ArrayList<>();

				try {

					for (int j = 0; j < periodCount; j++) {
						// Strips the same characters as the class name above, so the path matches
						// the per-class file that was written.
						final String className0 = classNames[j].replaceAll("[\\\\/?:\"*><|]", "");
						String overlayPath = getExternalFilesDir(null) + "/PDF/" + className0 + "_Attendance.pdf";
						File overlayFile = new File(overlayPath);
						if (overlayFile.exists()) {
							inputStreams.add(new FileInputStream(overlayFile));
						}
					}

					String filePath = getExternalFilesDir(null) + "/PDF/";
					// Writes the merged report next to the per-class files, so the names stay
					// unique per fileName prefix.
					OutputStream outputStream = new FileOutputStream(new File(filePath + fileName + "_Attendance_Report_All_Classes.pdf"));

					mergePdfStreams(inputStreams, outputStream);

					filePath = getExternalFilesDir(null) + "/PDF/";
					File file = new File(filePath + fileName + "_Attendance_Report_All_Classes.pdf");
					// The app serves the file through its FileProvider authority, so the viewer
					// gets only a temporary read grant from the flag below.
					Uri contentUri = FileProvider.getUriForFile(TeacherAidePro.this,
							getApplicationContext().getPackageName() + ".provider", file);

					checkDocsInstalled();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(contentUri, "application/pdf");
					// Only sends the file to Google Docs when checkDocsInstalled has set
					// useDocsApp. Otherwise any PDF viewer may be chosen.
					if (useDocsApp) {
						intent.setPackage("com.google.android.apps.docs");
					}
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}


}
