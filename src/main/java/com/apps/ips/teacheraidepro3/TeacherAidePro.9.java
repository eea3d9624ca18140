package com.apps.ips.teacheraidepro3;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.ObservableHorizontalScrollView;
import app.ui.listeners.PlayStoreRateListener;
import app.ui.listeners.TeacherAideDismissListener;

import com.amazon.device.iap.PurchasingListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.classroom.Classroom;

public class TeacherAidePro extends AppCompatActivity implements
	TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

	public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};

	public Animation fadeInAnimation;
	public boolean attendanceMode;
	public Animation fadeInSecondAnimation;
	public LinearLayout assignmentPanel;
	public LinearLayout attendancePanel;
	public FloatingActionButton addButton;
	public SharedPreferences.Editor prefsEditor;
	public TextView addStudentText;

	// Identifies devices type
	public String deviceType;

	public LinearLayout attendanceLayout;
	public LinearLayout classroomPanel;
	public LinearLayout floatingButtonsContainer;
	public boolean autoScroll;
	public boolean reverseOrder;
	public int selectedIndex;
	public ImageView logoImage;
	public int classPosition;
	public boolean firstNameFirst;
	public boolean isFullVersion;
	public boolean isBackupEnabled;
	public boolean isRestoring;
	public boolean gradeColumnMode;
	public LinearLayout mainLayout;
	public Classroom classroomService;
	public GoogleAccountCredential classroomCredential;

	public String market = "Google";

	public boolean isPremium = false;
	public boolean darkMode = false;

	// String for key fields in db
	public String keyPrefix = "";
	public String currentSchoolYear = "";
	public String currentMarkingPeriod = "";

	public int[] settingValues = new int[5];

	public int studentCount = 0;
	public int assessmentCount = 0;
	public int assignmentCount2 = 0;

	public String[] yearNames = new String[3];

	// String array for class names
	public String[] classNames = new String[20];

	// Position of current: year, marking period and class
	public int currentYear = 0;
	public int currentTerm = 0;
	public int currentClass = 0;

	// Per-student values, stored together as one record
	public String[] firstNames = new String[201];
	public String[] lastNames = new String[201];
	public String[] studentIds = new String[201];
	public String[] studentField7 = new String[201];
	public String[] studentField5 = new String[201];
	public String[] studentField8 = new String[201];
	public String[] studentField15 = new String[201];
	public String[] studentField16 = new String[201];
	public String[] studentField17 = new String[201];
	public String[] studentField18 = new String[201];
	public String[] studentField21 = new String[201];
	public String[] studentField22 = new String[201];
	public String[] studentField24 = new String[201];
	public String[] studentField23 = new String[201];
	public String[] studentField10 = new String[201];
	public String[] studentField19 = new String[201];
	public String[] studentField20 = new String[201];
	public String[] studentField25 = new String[201];
	public String[] studentField26 = new String[201];
	public String[] studentField4 = new String[201];
	public String[] studentField6 = new String[201];
	public String[] studentField9 = new String[201];
	public String[] studentField11 = new String[201];
	public String[] studentField12 = new String[201];
	public String[] studentField13 = new String[201];
	public String[] studentField14 = new String[201];
	public String[] studentField27 = new String[201];
	public String[] studentField28 = new String[201];
	public String[] studentField29 = new String[201];

	public ObservableHorizontalScrollView titleView = null;

	public boolean floatingMenuOpen = false;

	public int cellWidth = 0;

	/**
	 * position indexes the per-student arrays, which have 201 slots, so it must be from 0 to 200.
	 * Null entries are written as the text "null".
	 */
	public void saveRecord(final int position) {
		// Fields are joined with commas in a fixed order, with a leading " ," and a trailing ", ",
		// so reading them back depends on this exact order and count. Any value holding a comma
		// shifts every later field; class names elsewhere store commas as "*!" for this reason.
		String studentRecord = " ," + firstNames[position] + "," + lastNames[position]
				+ "," + studentIds[position] + "," + studentField4[position]
				+ "," + studentField5[position] + "," + studentField6[position]
				+ "," + studentField7[position] + "," + studentField8[position]
				+ "," + studentField9[position] + "," + studentField10[position]
				+ "," + studentField11[position] + "," + studentField12[position]
				+ "," + studentField13[position] + "," + studentField14[position]
				+ "," + studentField15[position] + "," + studentField16[position]
				+ "," + studentField17[position] + "," + studentField18[position]
				+ "," + studentField19[position] + "," + studentField20[position]
				+ "," + studentField21[position] + "," + studentField22[position]
				+ "," + studentField23[position] + "," + studentField24[position]
				+ "," + studentField25[position] + "," + studentField26[position]
				+ "," + studentField27[position] + "," + studentField28[position]
				+ "," + studentField29[position] + ", ";

		// Store the record under the student's key
		SharedPreferences.Editor editor = prefsEditor;
		// The key is "year" plus the year index plus first name, last name and ID run together, so
		// two students with the same three values share one key and the later save overwrites the
		// earlier. Renaming a student writes a new key and leaves the old record behind.
		editor.putString("year" + currentYear + firstNames[position] + lastNames[position]
				+ studentIds[position], studentRecord);

	}
	
	// Checks the license key, then opens or closes the floating add menu

	public void checkAppLicense(){

		// Refreshes the license fields before they are read below.
		updateLicenseState();

		// The first tap opens the floating menu. When the menu is already open, a tap closes it
		// and goes straight to addEntry().
		if (!floatingMenuOpen){

			// Check that a valid key is set
			if ((isFullVersion && this.currentMarkingPeriod.equals(this.keyPrefix + this.currentSchoolYear))) 
			{
				// isRestoring selects the path that opens the menu; when it is false, only the
				// expired message is shown.
				if (isRestoring){
					
					// Display info about number of remaining days

					if (classPosition < 5){ 
						showToast(getString(R.string.UpdateAppMessage) 
								+ " " + classPosition + " " + 
								getString(R.string.DaysText));
						
					}
					
					// With no students there is nothing to add an entry for, so the user is sent
					// to manage the student list.
					if (studentCount == 0)	{
						
						String title = getString(R.string.Alert);
						String msg = getString(R.string.ManageStudentsAlertText);
						
						// Manage students alert
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(title)
						.setMessage(msg)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.ManageStudents), 
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										Intent i = new Intent(TeacherAidePro.this, ManageStudentList.class);

										i.putExtra("currentYear", currentYear);
										i.putExtra("currentTerm", currentTerm);
										i.putExtra("currentClass", currentClass);
										i.putExtra("deviceType", deviceType);
										i.putExtra("yearName", yearNames[currentYear]);
										i.putExtra("market", market);
										i.putExtra("darkMode", darkMode);

										// An empty class name falls back to "Period" plus the
										// one-based position, for example currentClass 2 gives
										// "Period 3". A null name would throw here.
										if (classNames[currentClass].equals("")){

											i.putExtra("className", 
													getString(R.string.Period) 
													+ " " + (currentClass+1));
										}
										else i.putExtra("className", classNames[currentClass].replace("*!", ","));

										startActivity(i);

									} // end onClick()
								} // end DialogInterface.OnClickListener
								)  // end setPositiveButton()
								.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int id) {
									}

								}); // end setNegativeButton()

						// create alert dialog
						AlertDialog alertDialog2 = builder.create();

						// show alert
						alertDialog2.show();

					} // end if student count == 0

					else if ((studentCount > 5) && (attendanceMode || classroomCredential.getSelectedAccount() == null)) addEntry();
					else {

						// Display floating menu
						floatingMenuOpen = true;
						floatingButtonsContainer.setClickable(true);
						
						if (darkMode) floatingButtonsContainer.setBackgroundColor(getColor(R.color.FloatingScreenColorDark));
						else floatingButtonsContainer.setBackgroundColor(getColor(R.color.FloatingScreenColor));
						
						// Create the drawable for the '+' button
						Drawable drawable = this.getDrawable(R.drawable.vector_add);
						
						if (darkMode) {
							addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ToolBarColorDark))); // background color
							drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY); // icon color
							// Hiding and then showing the button makes it redraw with the new
							// tint.
							addButton.hide();
							addButton.show();
							
						} else {
							addButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.fabRed))); // background color
							drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY); // icon color
							addButton.hide();
							addButton.show();
						}

						addButton.setImageDrawable(drawable);
						
						// Make attendance visible
						attendanceLayout.setClickable(true);
						assignmentPanel.startAnimation(fadeInAnimation);
						
						addStudentText.setVisibility(View.VISIBLE);
						
						// Make Google classroom visible
						if (!attendanceMode) {

							// The attendance option is shown only for classes with 5 or fewer
							// students. The Classroom option is offered only when a service
							// exists.
							if (studentCount > 5) {

								attendanceLayout.setVisibility(View.GONE);

								if (classroomService != null) {
									
									classroomPanel.setClickable(true);
									attendancePanel.startAnimation(fadeInSecondAnimation);
								}
							} else {

								attendanceLayout.setVisibility(View.VISIBLE);

								if (classroomService != null) {

									classroomPanel.setClickable(true);
									attendancePanel.startAnimation(fadeInSecondAnimation);
								}
							}
						}
						
						if (attendanceMode) {
							
							// change hint for attendance
							addStudentText.setText(getString(R.string.NewAttendance));
							
						}
						else addStudentText.setText(getString(R.string.NewAssignment));
						
					}

				} else {

					// The key has expired

					showToast(getString(R.string.UpdateAppMessageExpired));
				}
			} else {

				String buyMessage = "";

				// Get message for either Amazon or Play Store
				if (market.equals("Google")) buyMessage = getString(R.string.GoToPlayStore);
				else if (market.equals("Amazon")) buyMessage = getString(R.string.GoToAmazonStore);

				// Alert the user and offer to buy the full app 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.IllegalAppMessage))
				.setCancelable(true)
				.setNegativeButton(getString(R.string.Dismiss), new TeacherAideDismissListener(this))
				.setPositiveButton(buyMessage, new PlayStoreRateListener(this));							

				// create alert dialog
				AlertDialog alertDialog = builder.create();

				// show alert
				alertDialog.show();

			}
		} else {
			
			refreshFabState();
			addEntry();			
		}
	}
	
	// Scrolls the grade columns to the current column after a short delay

	public void scrollToCurrentColumn(){

		// The Handler is created without a Looper argument, so this method must run on a thread
		// that has a Looper, such as the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (autoScroll) {

					if (attendanceMode) {

						if (reverseOrder) {

							// Scroll to first column
							titleView.smoothScrollTo(0, titleView.getScrollY());
						} else {

							// Scrolls so the column at index assessmentCount sits at the left
							// edge. For example, 12 columns with a cell width of 80 give an x of
							// 960. The y is 0 here, while the reverse branch keeps the current y.
							titleView.smoothScrollTo((assessmentCount) * cellWidth, 0);
						}

					} else if (reverseOrder) {

						// Scroll to first column
						titleView.smoothScrollTo(0, titleView.getScrollY());
					} else {

						// Same as the attendance case, but assignmentCount2 sets the target
						// column.
						titleView.smoothScrollTo((assignmentCount2) * cellWidth, 0);
					}
				}
			}
		}, 250L);

	}
	
}
