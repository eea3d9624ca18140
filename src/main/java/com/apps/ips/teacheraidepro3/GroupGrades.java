/*
 * Lets the user edit the points and comment of one selected assignment for every student in a
 * class on a single scrolling screen. onCreate reads the class and assignment details and a
 * comma-separated student list from the launching intent. It then loads each student's full score
 * and comment rows from the "UserDB" preferences and builds one row of input fields per student.
 * The field arrays and the score and comment matrices are shared state: saveGrades copies the
 * visible fields into the selected column and writes every student's whole row back under the same
 * keys, so it can only run once onCreate has built the fields. Leaving through back or the up
 * arrow saves first, and the dialog and popup listeners are handed this activity to work on its
 * fields.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.GradeCalculator;
import app.ui.listeners.GroupGradesCopyFirstListener;
import app.ui.listeners.GroupGradesEmptyDialogListener;
import app.ui.listeners.GroupMenuItemListener;

public class GroupGrades extends AppCompatActivity {

  /**
   * Capacity of the per-student arrays below; the student count parsed in onCreate has to stay
   * within it.
   */
  public int maxStudents = 200;
  public int maxAssignments = 200;
  public int classId = 0;
  public int selectedAssignment = 0;
  public String assignmentTitle = "";
  public int maxPoints;
  public int totalAssignments;
  public String dataString;
  public int studentCount = 0;
  public String [] firstNames = new String[maxStudents];
  public String [] lastNames = new String[maxStudents];
  public String [] studentIds = new String[maxStudents];
  /**
   * Indexed [student][assignment] and holding every assignment's stored value, so saveGrades can
   * rewrite the whole preference row and not just the selected column.
   */
  public String [][] scores = new String[maxStudents][maxAssignments];
  public String [][] comments = new String[maxStudents][maxAssignments];
  /**
   * One input per student, created in onCreate and read back by saveGrades at the same index.
   */
  public EditText [] pointFields = new EditText[maxStudents];
  public EditText [] commentFields = new EditText[maxStudents];
  public boolean darkMode;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  public float scale;
  public int screenWidthDp;
  public int padding;
  /**
   * Custom grade labels from the class's customGrades preference; only the first customGradeCount
   * entries are filled.
   */
  public String [] gradeNames = new String[30];
  public int customGradeCount;

  /**
   * Each row is serialized as a leading " ,", then each value followed by a comma, then a trailing
   * space. With two assignments holding "8" and "" the row is " ,8,, ", which onCreate splits into
   * [" ","8",""," "]. The space sentinels stop split from dropping trailing empty values.
   */
  public void saveGrades() {
    GradeCalculator gradeCalculator = new GradeCalculator();
    for(int i = 0; i < studentCount; i++) {

      String data = pointFields[i].getText().toString();  //Point value
      String commentData = commentFields[i].getText().toString(); //Comment
      // What gets stored is whatever parseScoreInput returns for the typed text and this class,
      // not the raw text.
      data = gradeCalculator.parseScoreInput(this, data,classId);
      scores[i][selectedAssignment] = data;
      // A comma would split the comment into extra values in the comma-delimited row, so each
      // comma is stored as "*!" and turned back when onCreate fills the comment field.
      commentData = commentData.replace(",", "*!");
      comments[i][selectedAssignment] = commentData;

      String scoreString = " ,";
      String commentString = " ,";
      for(int j = 0; j < totalAssignments; j++) {
        scoreString = scoreString + scores[i][j] + ",";
        commentString = commentString + comments[i][j] + ",";
      }
      scoreString = scoreString + " ";
      commentString = commentString + " ";
      // The key joins the class id, both names and the id with no separators, and must match the
      // key onCreate reads.
      String toPut = "as" + classId + firstNames[i] + lastNames[i] + studentIds[i];
      prefsEditor.putString(toPut,scoreString);

      toPut = "assignmentCom" + classId + firstNames[i] + lastNames[i] + studentIds[i];
      prefsEditor.putString(toPut,commentString);

    }
    // commit writes synchronously, so the rows are stored before the caller's finish() closes the
    // screen.
    prefsEditor.commit();
  }

  /**
   * System back saves before closing, the same as the toolbar up arrow.
   */
  @Override public void onBackPressed() {
    saveGrades();
    finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    Bundle extras = getIntent().getExtras();
    scale = extras.getFloat("scale");
    dataString = extras.getString("data");
    darkMode = extras.getBoolean("darkMode");
    assignmentTitle = extras.getString("assignmentTitle");
    maxPoints = extras.getInt("maxPoints");
    totalAssignments = extras.getInt("totalAssignments");
    classId = extras.getInt("classIdInt");
    selectedAssignment = extras.getInt("selectedAssignmentInt");

    // scale converts dp to pixels throughout; with scale 3 the padding is 15px.
    padding = (int)(scale*5);

    if(darkMode){
      setTheme(R.style.AppThemeDark);
    }else{
      setTheme(R.style.AppTheme);
    }
    Point size = new Point();
    WindowManager wm = getWindowManager();
    Display d = wm.getDefaultDisplay();
    d.getSize(size);
    // Width in dp, for example 1080px at scale 3 gives 360.
    screenWidthDp = (int)(size.x/scale);
    //Toolbar
    Toolbar toolbar = new Toolbar(this);
    setSupportActionBar(toolbar);
    Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
    if(darkMode){
      toolbar.setBackgroundColor(Color.BLACK);
      toolbar.setTitleTextColor(Color.WHITE);
      upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }else{
      toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
      toolbar.setTitleTextColor(Color.DKGRAY);
      upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(upArrow);
    toolbar.setElevation(10.0f);
    getSupportActionBar().setTitle("");

    Drawable drawable = toolbar.getOverflowIcon();
    if (drawable != null) {
      if(darkMode){
        drawable.mutate().setTint(Color.WHITE);
      }else{
        drawable.mutate().setTint(Color.DKGRAY);
      }
      toolbar.setOverflowIcon(drawable);}
    if(!darkMode) {
      int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      getWindow().getDecorView().setSystemUiVisibility(flags);
      getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
    }else{
      int flags = getWindow().getDecorView().getSystemUiVisibility();
      getWindow().getDecorView().setSystemUiVisibility(flags);
      getWindow().setStatusBarColor(Color.BLACK);
    }

    LinearLayout listLayout = new LinearLayout(this);
    listLayout.setOrientation(LinearLayout.VERTICAL);
    listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    if(darkMode){
      listLayout.setBackgroundColor(Color.BLACK);
    }else{
      listLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
    }

    // Custom grades are stored in pairs between sentinels, with the names at the odd indexes. "
    // ,A,x,B,y, " splits into six parts, giving (6-2)/2 = 2 names, parts[1] and parts[3]; the
    // default " , " gives 0.
    String toAccess = "customGrades"+classId;
    String customGrades = prefs.getString(toAccess, " , ");
    String [] parts = customGrades.split(",");
    customGradeCount = (parts.length-2)/2;
    for(int i=0;i<customGradeCount;i++){
      gradeNames[i] = parts[i*2+1];
    }

    // The data extra holds first name, last name and id triples between sentinels. " ,F,L,7, "
    // splits into five parts, so (5-2)/3 = 1 student.
    parts = dataString.split(",");
    studentCount = (parts.length-2)/3;
    for(int i = 0; i < studentCount; i++) {
      firstNames[i] = parts[i*3+1];
      lastNames[i] = parts[i*3+2];
      studentIds[i] = parts[i*3+3];
    }

    //GET SCORES
    for(int k = 0; k < studentCount; k++) {
      toAccess = "as"+classId+firstNames[k]+lastNames[k]+studentIds[k];
      String scoreData = prefs.getString(toAccess, " , ");
      String [] gradeParts = scoreData.split(",");
      //COMMENTS
      toAccess = "assignmentCom"+classId+firstNames[k]+lastNames[k]+studentIds[k];
      String commentData = prefs.getString(toAccess, " , ");
      String [] comParts = commentData.split(",");
      for(int i = 0; i < totalAssignments; i++) {
        // The value at i+1 is only taken if the sentinel after it is also there, hence length >
        // i+2. Short or missing rows give empty strings; the default " , " fills every assignment
        // with "".
        if(gradeParts.length > (i + 2)){
          scores[k][i]=gradeParts[i+1];
        }else{
          scores[k][i]="";
        }
        if(comParts.length > (i + 2)){
          comments[k][i]=comParts[i+1];
        }else{
          comments[k][i]="";
        }
      }

    }

    // Width cap in dp. Narrower screens size the title to the screen minus 80dp, and wider ones
    // fix the student column at 500dp. At 360dp and scale 3 the title is (360-80)*3 = 840px.
    final int MAX_GRADES_PER_ROW = 500;

    ScrollView mainScroll = new ScrollView(this);
    LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    mainScroll.setFillViewport(true);
    mainScroll.setLayoutParams(scrollLp);

    LinearLayout centeringLayout = new LinearLayout(this);
    centeringLayout.setOrientation(LinearLayout.VERTICAL);
    centeringLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayout rowLayout = new LinearLayout(this);
    rowLayout.setOrientation(LinearLayout.VERTICAL);
    rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    rowLayout.setPadding(padding,padding,padding,padding);

    LinearLayout centerRowLayout = new LinearLayout(this);
    centerRowLayout.setOrientation(LinearLayout.HORIZONTAL);
    centerRowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    centerRowLayout.setPadding(padding,padding,padding,padding*2);

    int editTextWidth = 100;
    int commentsTextWidth = 180;
    int titleWidth = 400;
    int titleWidthPx = (int)(titleWidth * scale);
    if(screenWidthDp < MAX_GRADES_PER_ROW) {
      titleWidthPx = (int) ((screenWidthDp-80) * scale);
    } else {
      rowLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (MAX_GRADES_PER_ROW * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    TextView titleTextView = new TextView(this);
    titleTextView.setText(assignmentTitle);
    titleTextView.setTextSize(18);
    titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    titleTextView.setPadding(padding,padding,padding,padding);
    titleTextView.setWidth(titleWidthPx);
    if(darkMode){
      titleTextView.setTextColor(Color.rgb(240, 240, 240));
    }else{
      titleTextView.setTextColor(Color.rgb(20, 20, 20));
    }

    ImageView copyButton = new ImageView(this);
    copyButton.setImageResource(R.drawable.vector_paste);
    copyButton.setPadding(padding,padding,padding,padding);
    if(darkMode) {
      copyButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
    }else{
      copyButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
    }

    // The dialog is not cancelable, so only the paste or cancel button closes it; both listeners
    // get this activity so they can act on its fields.
    copyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder restoreDialog = new AlertDialog.Builder(GroupGrades.this);
        restoreDialog.setTitle(getString(R.string.QuickFill))
                .setMessage(getString(R.string.QuickFillMessage))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.PasteData), new GroupGradesCopyFirstListener(GroupGrades.this))
                .setNegativeButton(getString(R.string.Cancel), new GroupGradesEmptyDialogListener(GroupGrades.this));
        AlertDialog dig = restoreDialog.create();
        dig.show();
      }
    });

    centerRowLayout.addView(titleTextView);
    centerRowLayout.addView(copyButton);
    rowLayout.addView(centerRowLayout);

    int EditTextWidthPx = (int)(editTextWidth * scale);
    int commentsTextWidthPx = (int)(commentsTextWidth * scale);

    GradeCalculator gradeCalculator = new GradeCalculator();
    for(int i = 0; i < studentCount; i++) {
      LinearLayout studentLayout = new LinearLayout(this);
      studentLayout.setOrientation(LinearLayout.VERTICAL);
      studentLayout.setPadding(padding,padding*2,padding,padding*2);

      TextView labelView = new TextView(this);
      labelView.setPadding(padding,padding,padding,0);
      String label = firstNames[i] + " " + lastNames[i];
      labelView.setText(label);
      labelView.setTextSize(17);

      LinearLayout newLayout = new LinearLayout(this);
      newLayout.setOrientation(LinearLayout.HORIZONTAL);
      newLayout.setPadding(padding,padding,padding,padding);
      newLayout.setGravity(Gravity.CENTER_HORIZONTAL);



      // The stored value is converted for display by the grade calculator using the class id;
      // saveGrades passes the edited text back through parseScoreInput.
      final String scoreText = gradeCalculator.getDisplayScore(this, scores[i][selectedAssignment], classId);
      pointFields[i] = new EditText(this);
      pointFields[i].setTextSize(16);
      pointFields[i].setHint(getString(R.string.Points));
      pointFields[i].setWidth(EditTextWidthPx);
      pointFields[i].setText(scoreText);
      pointFields[i].setSingleLine(true);

      TextView slashTextView = new TextView(this);
      slashTextView.setTextSize(16);
      slashTextView.setPadding(0,0,padding*2,0);
      String slash = " / "+maxPoints;
      slashTextView.setText(slash);

      final ImageView moreButton = new ImageView(this);
      moreButton.setImageResource(R.drawable.vector_more_dots_h);
      moreButton.setTag(i);
      moreButton.setPadding(padding,padding,padding,padding);
      if(darkMode) {
        moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
      }else{
        moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      }
      // Copy of the loop index for the click listener, since i changes on each pass.
      final int rowIndex = i;
      moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PopupMenu popup = new PopupMenu(GroupGrades.this, moreButton);
          // Item ids run 0..customGradeCount-1 for the custom grades, followed by missing, absent
          // and exempt. With two custom grades the ids are 0 and 1, then 2, 3 and 4. The listener
          // sees the clicked item along with this row's index.
          for(int i=0; i<customGradeCount;i++){
            popup.getMenu().add(Menu.NONE, i, 0, gradeNames[i]);
          }
          popup.getMenu().add(Menu.NONE, customGradeCount, 0, getString(R.string.MissingValue));
          popup.getMenu().add(Menu.NONE, customGradeCount+1, 0, getString(R.string.AbsentValue));
          popup.getMenu().add(Menu.NONE, customGradeCount+2, 0, getString(R.string.ExemptValue));
          popup.setOnMenuItemClickListener(new GroupMenuItemListener(GroupGrades.this,rowIndex));
          popup.show();
        }
      });

      newLayout.addView(pointFields[i]);
      newLayout.addView(slashTextView);
      newLayout.addView(moreButton);

      commentFields[i] = new EditText(this);
      commentFields[i].setTextSize(16);
      commentFields[i].setHint(getString(R.string.Comments));
      commentFields[i].setWidth(commentsTextWidthPx);
      // Reverses the "*!" escape used by saveGrades so the user sees commas.
      commentFields[i].setText(comments[i][selectedAssignment].replace("*!", ","));
      commentFields[i].setSingleLine(false);
      commentFields[i].addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Scans from the end so that removing a newline does not shift characters that are still
        // to be checked; a pasted "a\nb" becomes "ab".
        @Override public void afterTextChanged(Editable s) {
          int len = s.length();
          //Prevent using return for comment
          for(int i = len; i > 0; i--) {
            if(s.subSequence(i - 1, i).toString().equals("\n")){
              s.replace(i - 1, i, "");
            }
          }
        }
      });

      if(darkMode){
        labelView.setTextColor(Color.rgb(230,230,230));
        slashTextView.setTextColor(Color.rgb(230,230,230));
      }else{
        labelView.setTextColor(Color.rgb(30,30,30));
        slashTextView.setTextColor(Color.rgb(30,30,30));
      }

      studentLayout.addView(labelView);
      studentLayout.addView(newLayout);
      studentLayout.addView(commentFields[i]);
      rowLayout.addView(studentLayout);
    }





    centeringLayout.addView(rowLayout);
    mainScroll.addView(centeringLayout);

    // The toolbar sits above the scroll view, so it stays fixed while the student list scrolls.
    listLayout.addView(toolbar);
    listLayout.addView(mainScroll);

    setContentView(listLayout);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // Returning true makes the options menu from this resource show in the toolbar.
    inflater.inflate(R.menu.menu_blank, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow saves and finishes like back, and the call still falls through to the
      // superclass handler.
      case android.R.id.home:
        saveGrades();
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
