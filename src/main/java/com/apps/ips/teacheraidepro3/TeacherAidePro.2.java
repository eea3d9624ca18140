package com.apps.ips.teacheraidepro3;

import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.ColorMenuItemListener;
import app.ui.listeners.TeacherMenuClickListener;
import app.ui.listeners.AssignmentMenuClickListener;
import app.ui.listeners.TeacherAideMenuListener;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Click and long-click listeners for the grade table, with their popup menus.
public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2
{
	public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
	public int scrollPosition;
	public boolean attendanceMode;
	public boolean flag;
	public int menuSelection;
	public TextToSpeech textToSpeech;
	public boolean gradeColumnMode;
	public int dayCount;
	public boolean speechReady;
	public String colorScheme;
	public ImageView logoImage;
	public int columnWidth;
	public LinearLayout contentLayout;
	public int modifiedIndex;
	public LinearLayout topLayout;
	public GoogleAccountCredential classroomCredential;
	public LinearLayout bottomLayout;
	public String market = "Google";
	public boolean isPremium = false;
	/**
	 * Codes are kept in the same order as attendanceSymbols, attendanceLabels and
	 * attendanceColors, and the indices 0 to 2 used by the long-press cycle rely on this order.
	 */
	public final String[] attendanceCodes = new String[]{
			"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3",
			"C4"
	};
	public int[] displayOptions = new int[5];
	public int assessmentCount = 0;
	public int assignmentCount2 = 0;
	/**
	 * -1 means nothing has been selected yet.
	 */
	public int selectedIndex = -1;
	public int selectedAssignmentIndex = -1;
	public String[] headerTitles = new String[20];
	public int currentYear = 0;
	public int currentTerm = 0;
	public int currentClass = 0;
	public String[] attendanceSymbols = new String[12];
	public String[] attendanceLabels = new String[12];
	public int[] attendanceColors = new int[12];
	public String[] studentNames = new String[201];
	public String[] studentIds = new String[201];
	/**
	 * Storage is sized to 201 rows by 200 columns, and cell tags depend on fewer than 1000
	 * columns.
	 */
	public String[][] attendanceMarks = (String[][]) Array.newInstance(String.class, 201, 200);
	public long[] dateMillis = new long[200];
	public String[][] attendanceComments = (String[][]) Array.newInstance(String.class, 201, 200);
	public TextView[][] scoreViews = (TextView[][]) Array.newInstance(TextView.class, 201, 200);
	public TextView[][] commentViews = (TextView[][]) Array.newInstance(TextView.class, 201, 200);
	public LinearLayout[] columnLayouts = new LinearLayout[200];
	public int[] headerIndexes = new int[20];
	public View.OnClickListener dateHeaderClickListener = new View.OnClickListener() {
		
		public void onClick(View v)
		{
			resetIdleTimer();
			int layoutIndex;
			int columnIndex;
			if (gradeColumnMode)
			{
				// In grade column mode each header's tag is its own column index. Otherwise only
				// one column is on screen, so its layout is always slot 0 and the data column is
				// the selected day or assignment.
				layoutIndex = (int) v.getTag();
				columnIndex = layoutIndex; // Set the column index
			}
			else
			{
				columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				layoutIndex = 0;
			}
			if (attendanceMode)
			{ // Handle attendance mode
				if (assessmentCount > 0)
				{  // If there are attendance data
					LinearLayout layout = columnLayouts[layoutIndex];
					Locale locale;
					locale = Locale.getDefault();
					SimpleDateFormat dayFormat = new SimpleDateFormat("E, MMM d", locale); // Date formatter
					// The formatted day is passed to the menu listener for use in its actions.
					long dateLong = dateMillis[selectedIndex];
					String day = dayFormat.format(new Date(dateLong));
					// The popup is anchored to the header layout of the tapped column.
					PopupMenu popup = new PopupMenu(TeacherAidePro.this, layout); // Create popup menu
					if (gradeColumnMode)
						modifiedIndex = columnIndex;
					else
                        modifiedIndex = selectedIndex;
					String[] popUpOptions;
					String[] popUpOptions2;
					if (gradeColumnMode)
					{
						popUpOptions = new String[]{
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),
								getString(R.string.AutoMessageAttendanceText),
								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),

								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
					}
					else
					{
						popUpOptions = new String[]{
								getString(R.string.ShowAnotherDate),
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),
								getString(R.string.AutoMessageAttendanceText),
								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ShowAnotherDate),
								getString(R.string.EditDate),
								getString(R.string.SortStudentsByAttendanceSymbol),

								getString(R.string.AttendanceReport),
								getString(R.string.DeleteDayText)
						};
					}
					// Play services availability decides which attendance list is used.
					// popUpOptions2 leaves out the auto-message entry, so every later item shifts
					// up by one.
					GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
					int result = googleAPI.isGooglePlayServicesAvailable(TeacherAidePro.this);
					boolean isGoogleAPIsAvailable;
					isGoogleAPIsAvailable = result == ConnectionResult.SUCCESS;
					if (!isGoogleAPIsAvailable)
					{
						googleAPI.isUserResolvableError(result);
					}
					if (isGoogleAPIsAvailable)
					{
						for (int i = 0; i < popUpOptions.length; i++)
							popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions[i]); // Add menu options
						if (gradeColumnMode)
						{
							if (!isPremium)
							{
								// The auto-message item sits at index 2 here. Without
								// "ShowAnotherDate" first it would be at 3, so these getItem
								// indices must follow the order of the arrays above.
								MenuItem autoMessage = popup.getMenu().getItem(2);
								String text = getString(R.string.AutoMessageAttendanceText);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								autoMessage.setTitle(s);
							}
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(3);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						} else
						{
							if (!isPremium)
							{
								MenuItem autoMessage = popup.getMenu().getItem(3);
								String text = getString(R.string.AutoMessageAttendanceText);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								autoMessage.setTitle(s);
							}
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(4);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						}
					} else
					{
						for (int i = 0; i < popUpOptions2.length; i++)
							popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions2[i]); // Add menu options
						if (gradeColumnMode)
						{
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								// In popUpOptions2 the report entry is one place earlier, at 2
								// here and 3 in the other view, because auto-message is absent.
								MenuItem item = popup.getMenu().getItem(2);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
						} else
							// If not premium version
							if (!isPremium && (currentClass != 0 ||
									currentYear != 0 ||
									currentTerm != 0))
							{
								MenuItem item = popup.getMenu().getItem(3);
								String text = getString(R.string.AttendanceReport);
								SpannableString s = new SpannableString(text);
								s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0, s.length(),
										0);
								item.setTitle(s);
								// Change color of report item
							}
					}
					// Set click listener for menu items
					popup.setOnMenuItemClickListener(new TeacherMenuClickListener(TeacherAidePro.this, columnIndex, day));
					popup.show(); // Show the popup menu
				} else TeacherAidePro.this.showToast(getString(R.string.NoAttendanceAddedYet));
			} else
			{ // Handle grade mode
				if (TeacherAidePro.this.assignmentCount2 > 0)
				{ // If there are grade data
					LinearLayout layout = columnLayouts[layoutIndex];
					PopupMenu popup = new PopupMenu(TeacherAidePro.this, layout); // Create popup menu
					String[] popUpOptions;
					String[] popUpOptions2;
					if (gradeColumnMode)
					{
						popUpOptions = new String[]{
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.GoolgeClassroomOptions),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
					}
					else
					{
						popUpOptions = new String[]{
								getString(R.string.ShowAnotherAssignment),
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
						popUpOptions2 = new String[]{
								getString(R.string.ShowAnotherAssignment),
								getString(R.string.ViewDetails),
								getString(R.string.SortStudentsByAssignmentGrade),
								getString(R.string.AutoFill),
								getString(R.string.ImportFromSpreadsheet),
								getString(R.string.GoolgeClassroomOptions),
								getString(R.string.AssignmentReport),
								getString(R.string.DeleteText)
						};
					}
					// Without a selected Google account the Classroom entry is dropped by reusing
					// the shorter list. The same array is then handed to the click listener, so it
					// sees exactly the entries shown.
					if (TeacherAidePro.this.classroomCredential.getSelectedAccount() == null)
						popUpOptions2 = popUpOptions;
					for (int i = 0; i < popUpOptions2.length; i++)
						popup.getMenu().add(Menu.NONE, i, Menu.NONE, popUpOptions2[i]); // Add menu options
					if (TeacherAidePro.this.classroomCredential.getSelectedAccount() != null) if (!isPremium)
					{
						int itemBegin;
						// This is the index of "GoolgeClassroomOptions" in popUpOptions2. It is 4
						// in column mode and 5 when "ShowAnotherAssignment" leads the list.
						if (!gradeColumnMode) itemBegin = 5;
						else itemBegin = 4;
						MenuItem item = popup.getMenu().getItem(itemBegin);
						String text = getString(R.string.GoolgeClassroomOptions);
						SpannableString s = new SpannableString(text);
						s.setSpan(new ForegroundColorSpan(getColor(R.color.UAColor)), 0,
								s.length(), 0);
						item.setTitle(s); // Change color of Google Classroom item
					}
					// Set click listener for menu items
					popup.setOnMenuItemClickListener(new AssignmentMenuClickListener(TeacherAidePro.this, popUpOptions2, columnIndex, layout));
					popup.show(); // Show the popup menu
				} else
					TeacherAidePro.this.showToast(getString(R.string.NoAssignmentsAddedYet));
			}
		}
	};
	public View.OnClickListener cellClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			resetIdleTimer();
			// Tag holds row * 1000 + column
			int rowIndex = (int) (((int) (v.getTag())) / 1000);
			int viewIndex;
			int columnIndex;
			if (gradeColumnMode)
			{
				viewIndex = (int) (v.getTag()) % 1000;
				columnIndex = viewIndex;
			}
			else
			{
				columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				viewIndex = 0;
			}
			// Both operands of & are always evaluated. The menu opens only in attendance mode with
			// at least one day.
			if (attendanceMode & assessmentCount > 0)
			{
				TextView textView = scoreViews[rowIndex][viewIndex];
				int sectionPos;
				if (gradeColumnMode) sectionPos = columnIndex;
				else sectionPos = 0;
				PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, textView);
				int symbolsFound = 0;
				// Only non-empty symbols become menu entries, and the arrays are sized to that
				// count. Menu item id i therefore lines up with symbolList[i] and
				// identifierList[i], not with the slot in attendanceSymbols.
				for (int symbolPos = 0; symbolPos < 12; symbolPos++)
					if (!(attendanceSymbols[symbolPos].equals("")))
						symbolsFound++;
				String[] symbolList = new String[symbolsFound];
				String[] identifierList = new String[symbolsFound];
				int count = 0;
				int i = 0;
				for (int option = 0; option < 12; option++)
					if (!(attendanceSymbols[option].equals("")))
					{
						// The padding after the symbol keeps the labels roughly aligned. A
						// one-character symbol gets three extra spaces, a two-character symbol
						// gets one, and longer symbols get none.
						if (attendanceSymbols[option].length() == 1)
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + "   " + attendanceLabels[option];
						else if (attendanceSymbols[option].length() == 2)
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + " " + attendanceLabels[option];
						else
							symbolList[count] = "(" + attendanceSymbols[option] + ") " + attendanceLabels[option];

						// The stored mark is the fixed code for the slot, such as "P" or "UA", not
						// the user's display symbol.
						identifierList[count] = attendanceCodes[option];
						count++;
					}
				while (i < symbolsFound)
				{
					popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, symbolList[i]);
					i++;
				}
				popupMenu.setOnMenuItemClickListener(new ColorMenuItemListener(TeacherAidePro.this, rowIndex, columnIndex, identifierList, sectionPos, symbolList));
				popupMenu.show();
			} else
			{
				if (assignmentCount2 > 0)
				{
					// flag chooses between the grade popup menu and the direct score editor.
					if (flag)
					{
						if (gradeColumnMode)
							showGradeMenu(scoreViews[rowIndex][columnIndex], rowIndex, columnIndex);
						else
							showGradeMenu(scoreViews[rowIndex][0], rowIndex, columnIndex);
					} else
					{
						showScoreEditor(rowIndex, columnIndex);
					}
				}
			}
		}
	};
	public View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			resetIdleTimer();
			// Header tags carry an offset of 3000. For example, tag 3002 opens report type 2.
			int reportType = (int) view.getTag() - 3000;
			openProgressReport(reportType);
		}
	};
	public View.OnClickListener commentClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			resetIdleTimer();
			// This tag uses the same row * 1000 + column encoding as the score cells.
			int rowIndex = (int) (((int) v.getTag()) / 1000);
			int columnIndex;
			if (gradeColumnMode)
				columnIndex = (int) v.getTag() % 1000;
			else columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
			int viewIndex;
			if (gradeColumnMode)
				viewIndex = (int) v.getTag() % 1000;
			else viewIndex = 0;
			if (attendanceMode && assessmentCount > 0)
			{
				final TextView textView = commentViews[rowIndex][viewIndex];
				PopupMenu popupMenu = new PopupMenu(TeacherAidePro.this, textView);
				final String[] symbolList = new String[]{
						getString(R.string.EditComment),
						getString(R.string.XMinutesLate)
				};
				for (int i = 0; i < symbolList.length; i++)
					popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, symbolList[i]);
				popupMenu.setOnMenuItemClickListener(new TeacherAideMenuListener(TeacherAidePro.this, rowIndex, columnIndex));
				popupMenu.show();
			} else
			{
				if (assignmentCount2 > 0)
				{
					editComment(rowIndex, columnIndex);
				}
			}
		}
	};
	public View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			resetIdleTimer();
			final int rowIndex;
			int columnIndex;
			// A long click does nothing until at least one attendance day exists. It also changes
			// nothing in grade mode, though the event is still consumed.
			if (assessmentCount > 0)
			{
				rowIndex = (int) (((int) v.getTag()) / 1000);
				if (gradeColumnMode)
					columnIndex = (int) (v.getTag()) % 1000;
				else columnIndex = attendanceMode ? selectedIndex : selectedAssignmentIndex;
				if (attendanceMode)
				{
					int cellIndex;
					if (gradeColumnMode)
						cellIndex = columnIndex;
					else cellIndex = 0;

					// Long-press cycles through the first three codes. When dayCount is 0 the
					// order is P, UA, TU, then back to P; otherwise it runs the reverse way. Any
					// other mark is left as it is. Display symbols 0, 1 and 2 match the codes at
					// the same positions in attendanceCodes.
					if (dayCount == 0)
					{
						if (attendanceMarks[rowIndex][columnIndex].equals("P"))
						{
							attendanceMarks[rowIndex][columnIndex] = "UA";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[1]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("UA"))
						{
							attendanceMarks[rowIndex][columnIndex] = "TU";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[2]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("TU"))
						{
							attendanceMarks[rowIndex][columnIndex] = "P"; // Present
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[0]);
						}
					} else
					{
						if (attendanceMarks[rowIndex][columnIndex].equals("P"))
						{
							attendanceMarks[rowIndex][columnIndex] = "TU";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[2]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("UA"))
						{
							attendanceMarks[rowIndex][columnIndex] = "P"; // Present
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[0]);
						} else if (attendanceMarks[rowIndex][columnIndex].equals("TU"))
						{
							attendanceMarks[rowIndex][columnIndex] = "UA";
							scoreViews[rowIndex][cellIndex].setText(attendanceSymbols[1]);
						}
					}
					// The row is saved only after both the mark and the visible text have been
					// updated.
					saveStudentAttendance(rowIndex);
					// Cell background colouring applies only to the "colors" scheme.
					if (colorScheme.equals("colors"))
					{
						colorCell(rowIndex, columnIndex);
					} else if (colorScheme.equals("textColors"))
					{
					}
					// Totals are recomputed after every toggle so the counts match the new mark.
					updateCounts();
				}
			}
			return true;
		}
	};
}
