/*
 * Shows, edits and saves a list of up to 30 advisors, each with a name, phone number, e-mail and
 * id, kept in the "advisors" shared preference as one comma-separated string. onCreate reads the
 * launching intent's extras for theme and sizing, parses the stored string into the parallel
 * arrays, and builds all 30 rows up front, hidden. refreshList then shows only the first
 * advisorCount rows and fills them from the arrays. The add button and each row's Edit menu open
 * showAdvisorDialog, whose Save writes the arrays back to preferences and refreshes the list.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.AdvisorPanelCloseListener;
import app.ui.listeners.SettingsAdvisorsMenuListener;
import app.ui.listeners.SettingsAdvisorsNoOpClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class SettingsAdvisors extends AppCompatActivity {
   
   public SharedPreferences prefs;
   public SharedPreferences.Editor prefsEditor;
   
   public float scale;
   public String deviceType;
   public int screenHeight, screenWidth;
   public int gap;
   /**
    * Sets the length of every per-advisor array below, so it must be set before they are created;
    * the add button also checks its own limit of 30.
    */
   public int maxAdvisors =  30;
   /**
    * Number of live slots: entries 0 to advisorCount-1 of the arrays are real advisors, and later
    * slots are hidden or being filled in.
    */
   public int advisorCount = 0;
   public boolean darkMode = false;
   
   public int textSize;
   
   public TextView indexView[] = new TextView[maxAdvisors];
   public LinearLayout contentLayout[] = new LinearLayout[maxAdvisors];
   public TextView nameView[] = new TextView[maxAdvisors];
   public TextView phoneView[] = new TextView[maxAdvisors];
   public TextView emailView[] = new TextView[maxAdvisors];
   
   public LinearLayout helpLayout;
   
   public ImageView menuButton[] = new ImageView[maxAdvisors];
   
   public LinearLayout fabContainer;
   
   public int screenWidthDp;
   
   /**
    * Parallel arrays indexed by advisor slot; slot a of each array describes the same advisor and
    * matches row[a] and its views.
    */
   public String names[] = new String[maxAdvisors];
   public String phones[] = new String[maxAdvisors];
   public String emails[] = new String[maxAdvisors];
   public String ids[] = new String[maxAdvisors];
   
   public LinearLayout row[] = new LinearLayout[maxAdvisors];
   
   /**
    * Builds a three-field form pre-filled from slot index and shows it in a dialog. When index
    * equals advisorCount, the slot is a new advisor whose fields the add button has already set to
    * empty strings.
    */
   public void showAdvisorDialog (final int index){
      final TextInputEditText name,number,email;
      AlertDialog.Builder builder = new AlertDialog.Builder (this);
      
      LinearLayout mainLayout = new LinearLayout (this);
      ScrollView view = new ScrollView (this);
      
      mainLayout.setOrientation(LinearLayout.VERTICAL);
      mainLayout.setPadding(gap*2,gap,gap*2,gap);
      
      TextInputLayout tb = new TextInputLayout (this);
      tb.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
      name = new TextInputEditText (this);
      name.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      name.setTextSize(textSize+2);
      name.setText(names[index]);
      name.setHint(getString(R.string.Name));
      tb.addView(name);
      
      TextInputLayout tb2 = new TextInputLayout (this);
      tb2.setHint(getString(R.string.MobileNumber));
      tb2.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
      number = new TextInputEditText (this);
      number.setInputType(InputType.TYPE_CLASS_PHONE|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      number.setTextSize(textSize+2);
      number.setText(phones[index]);
      tb2.addView(number);
      
      TextInputLayout tb3 = new TextInputLayout (this);
      tb3.setHint(getString(R.string.Email));
      tb3.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
      email = new TextInputEditText (this);
      email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      email.setTextSize(textSize+2);
      email.setText(emails[index]);
      tb3.addView(email);
      
      // Turns off autofill for the three fields on API 26 and later, where setImportantForAutofill
      // exists.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         name.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
         number.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
         email.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
      }
      
      mainLayout.addView(tb);
      mainLayout.addView(tb2);
      mainLayout.addView(tb3);
      view.addView(mainLayout);
   
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // Forces the soft keyboard open so the user can type in the name field, which gets focus
      // after the dialog is shown.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      
      builder.setTitle(getString(R.string.AdvisorDetails));
      
      builder.setView(view);
      builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The leading " ," becomes the empty-looking first field that the parser in onCreate
            // skips by starting at index 1.
            String everyone = " ,";
            
            // Commas are replaced with spaces because the comma separates fields in the stored
            // string; a comma left in would shift every later field on the next load.
            names[index] = name.getText().toString().replace(",", " ");
            phones[index] = number.getText().toString().replace(",", " ");
            emails[index] = email.getText().toString().replace(",", " ");
            
            nameView[index].setText(names[index]);
            nameView[index].setText(PhoneNumberUtils.formatNumber(phones[index], Locale.getDefault().getCountry()));
            nameView[index].setText(emails[index]);
            // Saving a new slot (index == advisorCount) adds it to the count. Cancel never
            // increments, so a blanked slot that was cancelled stays outside the live range.
            if (index == advisorCount)
               advisorCount++;
            
            // Each advisor is stored as four comma separated fields: name, phone, e-mail, id
            for (int a=0;a<advisorCount;a++) {
               // The whole list is written again on each save. For example, one advisor gives "
               // ,Ann,555,a@x,id1," and then the trailing " " is added.
               everyone = everyone + names[a] + "," + phones[a] + "," + emails[a] + "," + ids[a] + ",";
            }
            
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(name.getWindowToken(), 0);
      
            // The trailing space keeps a non-empty last element after split, so onCreate's
            // (length-2)/4 count stays exact; commit writes synchronously before the list is
            // refreshed.
            prefsEditor.putString("advisors", everyone + " ");
            prefsEditor.commit();
            refreshList();
         }
      });
      builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(name.getWindowToken(), 0);
         }
      });
      builder.show();
   
      name.requestFocus();
   }
   
   /**
    * Shows rows 0 to advisorCount-1 filled from the arrays and hides the rest. It needs the row
    * and text-view arrays created in onCreate, so it must not run before them.
    */
   public void refreshList () {
      for (int a=0;a<maxAdvisors;a++) {
         if (a < advisorCount) {
            row[a].setVisibility(View.VISIBLE);
            
            nameView[a].setText(names[a]);
            // Phone numbers are stored as typed and only formatted for display, using the device's
            // default country.
            phoneView[a].setText(PhoneNumberUtils.formatNumber(phones[a], Locale.getDefault().getCountry()));
            emailView[a].setText(emails[a]);
         }
         else
            row[a].setVisibility(View.GONE);
      }
   }
   
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TypedValue outValue = new TypedValue();
      getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
      
      // The activity must be launched with extras holding "scale", "deviceType" and "darkMode".
      // With no extras, or no deviceType, the bundle or string access below throws.
      prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
      prefsEditor = prefs.edit();
      
      String advisors;
      
      Bundle bundle = getIntent().getExtras();
      
      textSize = 16;
      
      scale = bundle.getFloat("scale");
      deviceType = bundle.getString("deviceType");
   
      darkMode = bundle.getBoolean ("darkMode");
      
      // The theme is chosen from the dark-mode extra before any view is built or setContentView is
      // called, so all views are inflated with it.
      if (darkMode) {
         setTheme (R.style.AppThemeDark);
      }
      else
         setTheme (R.style.AppTheme);
      
      // gap is 5 dp converted to pixels with the passed display scale; it is used for dialog and
      // help-panel padding.
      gap = ( int ) ( 5*scale );
      
      // Every device type except "ltablet" and "mtablet" is locked to portrait.
      if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      
      // The default " , " splits into two elements, which gives (2-2)/4 = 0 advisors.
      advisors = prefs.getString("advisors", " , ");
      String[] advisor = advisors.split(",");
      
      // Each advisor takes 4 elements after the first element, and one trailing element is left
      // over. For example, " ,Ann,555,a@x,id1, " splits into 6 elements, so (6-2)/4 = 1.
      int noteCount = (advisor.length-2) / 4;
      
      advisorCount = 0;
      
      for (int a=0;a<noteCount; a++) {
         // Records with an empty name are skipped and the rest are packed down, so an advisor
         // saved with a blank name is dropped on the next load and later slots move up.
         if (!advisor[(a * 4) + 1].equals("")) {
      
            names[advisorCount] = advisor[(a * 4) + 1];
            phones[advisorCount] = advisor[(a * 4) + 2];
            emails[advisorCount] = advisor[(a * 4) + 3];
            ids[advisorCount] = advisor[(a * 4) + 4];
      
            advisorCount++;
         }
      }
   
      ScrollView scrollView = new ScrollView(this);
      
      LinearLayout mainLayout = new LinearLayout(this);
      
      mainLayout.setOrientation(LinearLayout.VERTICAL);
      
      if (darkMode)
         mainLayout.setBackgroundColor(Color.BLACK);
      else
         mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
      
      mainLayout.setLayoutParams(new LinearLayout.LayoutParams( -1,-1 ));
   
      // sv is 5 dp in pixels and is the base unit for the padding and margins below.
      int sv = (int) ( 5 * scale );
      LinearLayout scrollLayout = new LinearLayout(this);
      scrollLayout.setOrientation(LinearLayout.VERTICAL);
      scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      scrollLayout.setPadding(sv, sv * 5, sv, 0);
      
      Toolbar myToolbar = new Toolbar(this);
      
      // The toolbar must be set as the support action bar before getSupportActionBar() is called
      // below, or that call would return null.
      setSupportActionBar(myToolbar);
   
      Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
      
      if (darkMode) {
         myToolbar.setBackgroundColor(Color.BLACK);
         myToolbar.setTitleTextColor(Color.WHITE);
         drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
      } else {
         myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
         myToolbar.setTitleTextColor(Color.DKGRAY);
         drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
      }
   
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(drawable);
      getSupportActionBar().setTitle(getString(R.string.Advisors));
   
      mainLayout.addView(myToolbar);
      mainLayout.addView(scrollView);
   
      Window window = getWindow();
      if (!darkMode) {
         // On the light theme the light-status-bar flag gives dark status icons that stay visible
         // on the light toolbar colour.
         getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
   
         window.setStatusBarColor(getColor(R.color.ToolBarColor2));
      } else {
         getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
         window.setStatusBarColor(Color.BLACK);
      }
      
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
      
      // Width in dp picks the layout class below. For example, 1080 px at scale 3 gives 360 dp,
      // which is the narrow case.
      screenWidthDp = (int) (screenWidth / scale);
      
      int frameWidth = (int) (50*scale);
      int advisorFrameWidth = 0;
   
      // Card width is half, 80 % or all of the screen minus 50 dp. For example, 1080 px at scale 3
      // gives 1080 - 150 = 930 px, and the +0.5f rounds before the cast.
      if (screenWidthDp > 750)
         advisorFrameWidth = (int) (screenWidth * 0.5 - 1 * scale * 50 + 0.5f);
      else if (screenWidthDp <= 450)
         advisorFrameWidth = (int) (screenWidth - 1 * scale * 50 + 0.5f);
      else
         advisorFrameWidth = (int) (screenWidth * 0.80 - 1 * scale * 50 + 0.5f);
   
      // All maxAdvisors rows are created here and start as GONE, so adding or removing advisors
      // only changes visibility in refreshList and never builds views again.
      for (int a=0;a<maxAdvisors;a++) {
         
         row[a] = new LinearLayout(this);
         row[a].setPadding(sv, sv, sv, sv);
         row[a].setGravity(Gravity.CENTER_HORIZONTAL);
         row[a].setClipToPadding(false);
         row[a].setClickable(true);
         row[a].setVisibility(View.GONE);
         
         indexView[a] = new TextView (this);
         indexView[a].setWidth((int) (30*scale));
         indexView[a].setPadding(sv,0,0,0);
         indexView[a].setTextColor(Color.BLACK);
         indexView[a].setTextSize(textSize+2);
      
         // Numbers 1 to 9 get two trailing spaces so their width is closer to that of the
         // two-digit numbers from 10 on.
         if (a < 9)
            indexView[a].setText((a + 1) + "  ");
         else
            indexView[a].setText((a+1)+"");
         
         LinearLayout frameLayout = new LinearLayout (this);
   
         frameLayout.setElevation(10);
         frameLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
         if (darkMode)
            frameLayout.getBackground().setColorFilter (Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
         frameLayout.setOrientation(LinearLayout.HORIZONTAL);
         frameLayout.setLayoutParams(new LinearLayout.LayoutParams(advisorFrameWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
         
         contentLayout[a] = new LinearLayout(this);
   
         // The text column gets the card width minus frameWidth (50 dp), and the rest of the card
         // holds the menu button.
         contentLayout[a].setLayoutParams(new LinearLayout.LayoutParams(advisorFrameWidth-frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
         contentLayout[a].setOrientation(LinearLayout.VERTICAL);
         contentLayout[a].setPadding(sv*2,sv*2,sv*2,sv*2);
         
         nameView[a] = new TextView(this);
         
         nameView[a].setTextSize(textSize+2);
         nameView[a].setGravity(Gravity.START);
         if (darkMode)
            nameView[a].setTextColor(Color.rgb(230,230,230));
         else
            nameView[a].setTextColor(Color.rgb(30,30,30));
         nameView[a].setEllipsize(TextUtils.TruncateAt.END);
         
         phoneView[a] = new TextView(this);
         phoneView[a].setPadding(sv*2,0,0,0);
         phoneView[a].setTextSize(textSize+2);
         phoneView[a].setGravity(Gravity.START);
         if (darkMode)
            phoneView[a].setTextColor(Color.rgb(210,210,210));
         else
            phoneView[a].setTextColor(Color.rgb(60,60,60));
         phoneView[a].setEllipsize(TextUtils.TruncateAt.END);
         phoneView[a].setSingleLine(true);
   
         emailView[a] = new TextView(this);
         emailView[a].setPadding(sv*2,0,0,0);
         emailView[a].setTextSize(textSize+2);
         emailView[a].setGravity(Gravity.START);
         if (darkMode)
            emailView[a].setTextColor(Color.rgb(210,210,210));
         else
            emailView[a].setTextColor(Color.rgb(60,60,60));
         emailView[a].setEllipsize(TextUtils.TruncateAt.END);
         emailView[a].setSingleLine(true);
         
         contentLayout[a].addView(nameView[a]);
         contentLayout[a].addView(phoneView[a]);
         contentLayout[a].addView(emailView[a]);
         
         menuButton[a] = new ImageView (this);
         menuButton[a].setPadding(sv,sv*2,sv,sv);
         menuButton[a].setImageResource(R.drawable.vector_more_vert);
   
         if (darkMode)
            menuButton[a].setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
         else
            menuButton[a].setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
   
         // A final copy of the loop index is needed so each row's listener keeps its own slot
         // number.
         final int index = a;
         
         menuButton[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
   
               PopupMenu popup = new PopupMenu(SettingsAdvisors.this, menuButton[index]);
               
               String item[] = new String[] {getString(R.string.Edit),
                                             getString(R.string.Delete)};
         
               // Each popup item's id is its position in item, so 0 is Edit and 1 is Delete for
               // the listener that gets the row index.
               for (int a = 0; a < item.length; a++)
         
                  popup.getMenu().add(0,a,0,item[a]);
         
               popup.setOnMenuItemClickListener(new SettingsAdvisorsMenuListener(SettingsAdvisors.this, index));
               
               popup.show();
            }
         });
                  
         frameLayout.addView(contentLayout[a]);
         frameLayout.addView(menuButton[a]);
         
         row[a].addView(indexView[a]);
         row[a].addView(frameLayout);
         scrollLayout.addView(row[a]);
      }
     
      scrollView.addView(scrollLayout);
   
      fabContainer = new LinearLayout(this);
      
      fabContainer.setOrientation(LinearLayout.HORIZONTAL);
      fabContainer.setGravity(Gravity.END|Gravity.BOTTOM);
      fabContainer.setClipChildren(false);
      fabContainer.setClipToPadding(false);
   
      // Screens wider than 720 dp get more padding so the add button sits further in from the
      // bottom-right corner.
      if (screenWidthDp > 720)
         fabContainer.setPadding(sv, sv, sv * 5, sv * 6);
      else
         fabContainer.setPadding(sv, sv, sv*3, sv*3);
      
      FloatingActionButton tempFab = new FloatingActionButton(this);
   
      Drawable d = getDrawable(R.drawable.vector_add);
      
      if (darkMode) {
         tempFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
         d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
      } else {
         tempFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
         d.setColorFilter(getColor(R.color.fabRed), PorterDuff.Mode.MULTIPLY);
      }
      
      tempFab.setImageDrawable(d);
      tempFab.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            
            // The limit here is written as 30 rather than read from maxAdvisors; below it, the
            // next free slot is blanked and opened as a new advisor.
            if (advisorCount < 30) {
               names[advisorCount] = "";
               emails[advisorCount] = "";
               phones[advisorCount] = "";
               ids[advisorCount] = "";
               
               showAdvisorDialog(advisorCount);
            } else {
               String title = getString(R.string.Alert);
               String msg = getString(R.string.Max30Advisors);
               
               AlertDialog.Builder builder = new AlertDialog.Builder(SettingsAdvisors.this);
               builder.setTitle(title).setMessage(msg).setCancelable(true)
                     .setPositiveButton(getString(R.string.Dismiss), new SettingsAdvisorsNoOpClickListener(SettingsAdvisors.this));
               builder. create().show();
            }
         }
      });
   
      fabContainer.addView(tempFab);
   
      // The FrameLayout stacks the add-button container over the toolbar and list, so the button
      // floats at the bottom-right above the scrolling rows.
      FrameLayout overallLayout = new FrameLayout(this);
   
      overallLayout.addView(mainLayout);
      overallLayout.addView(fabContainer);
      
      // Runs after every row exists, so the advisors loaded above become visible before the
      // content view is set.
      refreshList ();
      
      setContentView(overallLayout);
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_advisor_list, menu);
      return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         // The toolbar's up arrow just finishes this activity; saved data is already committed on
         // each Save.
         case android.R.id.home: {
            this.finish();
            break;
         }
         case R.id.Help: {
            // Help adds a full-screen tinted panel on top of the current content through
            // addContentView; the click listener attached to it is given this activity.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      
            helpLayout = new LinearLayout(this);
            helpLayout.setOrientation(LinearLayout.VERTICAL);
            helpLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
            helpLayout.setPadding(gap, gap * 8, gap, gap);
            helpLayout.setOnClickListener(new AdvisorPanelCloseListener(this));
      
            int hp = (int) (10 * scale);
            TextView labelView = new TextView(this);
            labelView.setText(getString(R.string.AdvisorHelpText));
            labelView.setTextColor(Color.WHITE);
            
            // In portrait on phones and small tablets the text fills the width. Otherwise it is
            // pushed right by 20 % of the screen width, plus padding of 4 × 10 dp for portrait
            // tablets or 10 dp in landscape.
            if (screenWidth < screenHeight) {
               if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                  labelView.setTextSize(14);
                  labelView.setPadding(hp, hp, hp, hp);
               } else {
                  labelView.setTextSize(16);
                  labelView.setPadding((int) (screenWidth * 0.2) + hp * 4, hp, hp, hp);
               }
            } else {
               if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                  labelView.setTextSize(14);
                  labelView.setPadding((int) (screenWidth * 0.2) + hp, hp * 2, hp, hp);
               } else {
                  labelView.setTextSize(16);
                  labelView.setPadding((int) (screenWidth * 0.2) + hp, hp * 3, hp, hp);
               }
            }
      
            helpLayout.addView(labelView);
      
            addContentView(helpLayout, lp1);
            break;
         }
      }
      return super.onOptionsItemSelected(item);
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem helpItem = menu.findItem(R.id.Help);
      if (darkMode)
         helpItem.getIcon().setColorFilter (Color.WHITE, PorterDuff.Mode.MULTIPLY);
      else
         helpItem.getIcon().setColorFilter (Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
      return super.onPrepareOptionsMenu(menu);
   }
}
