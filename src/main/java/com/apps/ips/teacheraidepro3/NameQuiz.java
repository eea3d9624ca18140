/*
 * Runs a name quiz for one class: student photos are shown one at a time, and the user taps to
 * reveal the name. loadPhotos reads the class roster from shared preferences and keeps only
 * students whose photo file exists, filling three parallel arrays. showRandomPhoto then draws from
 * those arrays without repeats and reloads them once every photo has been shown. The period names
 * shown in the class picker come from a separate preference, and picking a class reloads the
 * photos and switches between the quiz controls and a no-photos warning. Display settings and the
 * current year, marking period and period come from the intent extras.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.util.TextBuilders;

import java.util.Random;

public class NameQuiz extends AppCompatActivity implements View.OnClickListener{

    /**
     * Copied from the application's subscribed flag; together with trialAccess it decides whether
     * the class picker is enabled.
     */
    public boolean fullAccess=false;
    public boolean trialAccess=false;
    public LinearLayout quizContainer;
    public ImageView photoView;
    public TextView nextButton,revealButton;
    public TextView classButton;
    public TextView explanationView,nameView;

    public int baseTextSize,padUnit,screenWidth,screenHeight;
    public SharedPreferences prefs;
    public int currentYear,currentMarkingPeriod,currentPeriod;
    public float scale;
    public String deviceType;
    public boolean darkMode=false;

    public int maxPeriods=20;
    public int maxStudents=200;
    public int visibleClassCount;
    /**
     * One label per period index. It is filled for all maxPeriods slots in onCreate, so the class
     * picker can index any slot below 20.
     */
    public String[] periodNames=new String[maxPeriods];
    public int pictureCount;
    /**
     * These three arrays run in parallel and hold raw roster names for students with photos; each
     * holds at most maxStudents (200) entries.
     */
    public String[] picFirstNames=new String[maxStudents];
    public String[] picLastNames=new String[maxStudents];
    public String[] picTags=new String[maxStudents];
    public BitmapDrawable photoDraw;
    /**
     * Photos not yet shown in the current round. It counts down from pictureCount as
     * showRandomPhoto removes entries.
     */
    public int picTotal;
    /**
     * File-safe forms of the shown student's names; the reveal button displays these.
     */
    public String currentFirst,currentLast,currentTag;
    public int photoSize;

    @Override
    public void onClick(View view) {

    }

    // collects the students of the current class that have a photo file
    public void loadPhotos(){
        pictureCount=0;

        // Key packs year, marking period and period into one number, for example year 3, marking
        // period 2, period 5 gives 30205.
        int classKey=currentYear*10000+currentMarkingPeriod*100+currentPeriod;
        String[] listOfName=TextBuilders.getSplitString("classStudentNames", classKey, prefs, " , ", ",");

        // The split list holds one leading entry, then four entries per student (first, last and
        // tag at offsets 1 to 3 in each group), then one trailing entry. A length of 10 therefore
        // gives (10-2)/4 = 2 students.
        for(int picIndex=0;picIndex<(listOfName.length-2)/4;picIndex++){
            // Characters from the set \ / ? : " * > < | become "-" so the names can form a file
            // name, for example O/Neil becomes O-Neil.
            String pictureFirst = listOfName[picIndex * 4 + 1].replaceAll("[\\\\/?:\"*><|]","-");
            String pictureLast = listOfName[picIndex * 4 + 2].replaceAll("[\\\\/?:\"*><|]","-");
            String pictureTag = listOfName[picIndex * 4 + 3].replaceAll("[\\\\/?:\"*><|]","-");
            StringBuilder photoFileName = new StringBuilder().append(getExternalFilesDir(null)).append("/Photos/").append(pictureFirst);
            TextBuilders.appendFour(photoFileName,"_",pictureLast,"_",pictureTag);
            // Photo paths have the form Photos/First_Last_Tag.jpg under the app's external files
            // folder.
            if(TextBuilders.fileExists(photoFileName.append(".jpg").toString())){
                // The raw names are stored rather than the file-safe versions, so showRandomPhoto
                // must clean them again to rebuild the path.
                picFirstNames[pictureCount]=listOfName[picIndex * 4 + 1];
                picLastNames[pictureCount]=listOfName[picIndex * 4 + 2];
                picTags[pictureCount]=listOfName[picIndex * 4 + 3];
                pictureCount++;
            }
        }
        // Starts a fresh round with every found photo still available.
        picTotal=pictureCount;

    }

    // shows a random photo and removes it from the list so each one appears once per round
    public void showRandomPhoto(){
        // An empty pool means the round is finished, so the list is rebuilt; callers only reach
        // this after loadPhotos has found at least one photo.
        if(picTotal==0) loadPhotos();
        Random rand=new Random();
        // nextInt returns 0 up to picTotal-1, so only photos not yet shown this round can be
        // chosen.
        int index=rand.nextInt(picTotal);
        currentFirst=picFirstNames[index].replaceAll("[\\\\/?:\"*><|]","-");
        currentLast=picLastNames[index].replaceAll("[\\\\/?:\"*><|]","-");
        currentTag=picTags[index].replaceAll("[\\\\/?:\"*><|]","-");
        String currentPhotoPath=TextBuilders.appendPair(new StringBuilder().append(getExternalFilesDir(null)).append("/Photos/")
                .append(currentFirst).append("_").append(currentLast).append("_"),currentTag,".jpg");
        // If the file has vanished since loading, the previous image stays on screen, but the
        // entry is still removed below.
        if(TextBuilders.fileExists(currentPhotoPath)) {
            photoDraw = new BitmapDrawable(getResources(), currentPhotoPath);
            // Crops the photo to a centred square of photoSize pixels before rounding it.
            Bitmap roundedBitmap = ThumbnailUtils.extractThumbnail(photoDraw.getBitmap(), photoSize,photoSize);
            RoundedBitmapDrawable bmap1Drawable = TextBuilders.createRoundedDrawable(getResources(), roundedBitmap, true);
            photoView.setImageDrawable(bmap1Drawable);
        }
        // Shifts later entries left over the chosen one. With picTotal 4 and index 1, entries 2
        // and 3 move to 1 and 2, and picTotal becomes 3.
        for(int movingIndex=index;movingIndex<picTotal-1;movingIndex++){
            picFirstNames[movingIndex]=picFirstNames[movingIndex+1];
            picLastNames[movingIndex]=picLastNames[movingIndex+1];
            picTags[movingIndex]=picTags[movingIndex+1];
        }
        picTotal--;
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar app=((GlobalVar)getApplicationContext());
        // purchased fills trialAccess and subscribed fills fullAccess; the class picker is
        // disabled below unless either flag is set.
        trialAccess=app.purchased;
        fullAccess=app.subscribed;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's ripple background so the text buttons show touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground,typedValue,true);
        prefs=getSharedPreferences("UserDB",0);
        Bundle b=getIntent().getExtras();
        baseTextSize=16;
        currentPeriod=b.getInt("currentPeriod");
        currentMarkingPeriod=b.getInt("currentMP");
        currentYear=b.getInt("currentYear");
        scale=b.getFloat("scale");
        deviceType=b.getString("deviceType");
        darkMode=b.getBoolean("darkMode");
        if(darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        padUnit=(int)(5*scale);
        // Phones are held in portrait, and tablets keep any orientation.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        visibleClassCount=prefs.getInt("visibleClasses",10);

        Point size=new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth=size.x;
        screenHeight=size.y;

        // Portrait photos are 75% of the width, 810 pixels on a 1080-wide screen. In landscape
        // they are half the height, 540 pixels on a 1080-high screen.
        if(screenWidth<screenHeight) photoSize=(int)(screenWidth*0.75);
        else photoSize=(int)(screenHeight*0.5);

        LinearLayout outerContent=new LinearLayout(this);
        outerContent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams oid = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        outerContent.setLayoutParams(oid);

        LinearLayout content=new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        if(darkMode) content.setBackgroundColor(Color.BLACK);
        else content.setBackgroundColor(getColor(R.color.ToolBarColor2));

        Toolbar myToolbar=new Toolbar(this);
        getDelegate().setSupportActionBar(myToolbar);
        final Drawable upArrow=getDrawable(R.drawable.vector_arrow_back);

        if(!darkMode) {
            myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        else {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.MenuNameQuiz));
        content.addView(myToolbar);

        if(!darkMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        //get period descriptions
        int listChangeIndex=currentYear*100+currentMarkingPeriod;
        // Period labels are keyed by year*100 + marking period, for example 3*100 + 2 = 302.
        String[] dates=TextBuilders.getSplitString("cn", listChangeIndex,prefs," ,,,,,,,,,,,,,,,,,,,,, ",",");

        for(int per=0;per<maxPeriods;per++){
            // Entry per+1 holds the label for period per, since index 0 is skipped. Missing or
            // empty entries fall back to "Period n", and "*!" is turned back into a comma, so
            // "Math*!A" becomes "Math,A".
            if(dates.length>per+1){
                if(dates[per+1].equals("")) periodNames[per]=getString(R.string.Period)+" "+(per+1);
                else periodNames[per]=dates[per+1].replace("*!",",");
            }
            else periodNames[per]=getString(R.string.Period)+" "+(per+1);

        }


        LinearLayout classLabelLine=new LinearLayout(this);
        classLabelLine.setOrientation(LinearLayout.HORIZONTAL);

        classButton=new TextView(this);
        if(darkMode) classButton.setTextColor(getColor(R.color.ToolBarColorDark));
        else classButton.setTextColor(getColor(R.color.ToolBarColor));
        classButton.setTextSize(18f);
        classButton.setPadding(padUnit,2*padUnit,padUnit,2*padUnit);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        classButton.setWidth(screenWidth/2);
        // currentPeriod comes straight from the extras and is used as an index, so it must be
        // below maxPeriods.
        classButton.setText(periodNames[currentPeriod]);
        classButton.setClickable(true);
        classButton.setBackgroundResource(typedValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classButton);
            }
        });
        // Without a purchase or subscription, the quiz stays on the class it was opened with.
        if(!fullAccess && !trialAccess) classButton.setEnabled(false);
        classLabelLine.addView(classButton);

        content.addView(classLabelLine);
        content.addView(outerContent);

        quizContainer=new LinearLayout(this);
        quizContainer.setOrientation(LinearLayout.VERTICAL);
        quizContainer.setElevation(8);
        TextBuilders.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,quizContainer);
        quizContainer.setGravity(Gravity.TOP);
        outerContent.addView(quizContainer);

        LinearLayout outerPicturePanel=new LinearLayout(this);
        outerPicturePanel.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout outerInfoSidePanel=new LinearLayout(this);
        outerInfoSidePanel.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout photoPanel=new LinearLayout(this);
        photoPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout infoSidePanel=new LinearLayout(this);
        infoSidePanel.setOrientation(LinearLayout.VERTICAL);
        infoSidePanel.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout mainQuizPanel=new LinearLayout(this);
        mainQuizPanel.setOrientation(LinearLayout.HORIZONTAL);
        mainQuizPanel.setGravity(Gravity.CENTER_VERTICAL);

        int edgePad=(int)(scale*5);
        explanationView =new TextView(this);
        explanationView.setPadding(2*edgePad,2*edgePad,2*edgePad,edgePad);
        explanationView.setText(getString(R.string.QuizExplanation));
        explanationView.setTextSize(baseTextSize+2);
        if(darkMode) explanationView.setTextColor(Color.rgb(230,230,230));
        else explanationView.setTextColor(Color.BLACK);
        TextView spacerView2 =new TextView(this);
        spacerView2.setText("");
        TextView spacerView3 =new TextView(this);
        spacerView3.setText("");
        TextView spacerView4 =new TextView(this);
        spacerView4.setText("\n");

        LinearLayout namePanel =new LinearLayout(this);
        namePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        namePanel.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        nameView =new TextView(this);
        if(darkMode) nameView.setTextColor(Color.rgb(230,230,230));
        else nameView.setTextColor(Color.rgb(30,30,30));
        nameView.setTextSize(baseTextSize+10);
        nameView.setWidth(photoSize);
        nameView.setPadding(2*padUnit,2*padUnit,2*padUnit,4*padUnit);
        nameView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        namePanel.addView(nameView);

        photoView=new ImageView(this);

        nextButton =new TextView(this);
        nextButton.setText(getString(R.string.Next));
        nextButton.setTextSize(20f);
        nextButton.setGravity(Gravity.CENTER);
        if(darkMode) nextButton.setTextColor(getColor(R.color.ToolBarColorDark));
        else nextButton.setTextColor(getColor(R.color.ToolBarColor));
        nextButton.setPadding(2*padUnit,2*padUnit,2*padUnit,2*padUnit);
        nextButton.setBackgroundResource(typedValue.resourceId);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRandomPhoto();
                // Clearing the name hides it again until reveal is tapped for the new photo.
                nameView.setText("");
            }
        });

        revealButton =new TextView(this);
        revealButton.setText(getString(R.string.RevealName));
        revealButton.setTextSize(24f);
        revealButton.setGravity(Gravity.CENTER);
        revealButton.setPadding(2*padUnit,2*padUnit,2*padUnit,2*padUnit);
        if(darkMode) revealButton.setTextColor(getColor(R.color.ToolBarColorDark));
        else revealButton.setTextColor(getColor(R.color.ToolBarColor));
        revealButton.setBackgroundResource(typedValue.resourceId);
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows first and last name separated by a space, in the file-safe form stored by
                // showRandomPhoto.
                TextBuilders.setTextAppended(new StringBuilder().append(currentFirst).append(" "),currentLast,nameView);
            }
        });

        // Each landscape column takes half the screen width; portrait mode does not use these
        // panels.
        photoPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));
        infoSidePanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,LinearLayout.LayoutParams.MATCH_PARENT));

        // Portrait stacks everything in one column. Landscape puts the photo and name on the left
        // and the two buttons on the right, under the explanation.
        if(screenWidth<screenHeight) {
            quizContainer.addView(explanationView);
            quizContainer.addView(photoView);
            quizContainer.addView(namePanel);
            quizContainer.addView(revealButton);
            quizContainer.addView(nextButton);
        }
        else {
            quizContainer.addView(explanationView);
            photoPanel.addView(spacerView4);
            photoPanel.addView(photoView);
            photoPanel.addView(namePanel);
            infoSidePanel.addView(revealButton);
            infoSidePanel.addView(nextButton);
            mainQuizPanel.addView(photoPanel);
            mainQuizPanel.addView(infoSidePanel);
            quizContainer.addView(mainQuizPanel);
        }

        // With no photos, showRandomPhoto must not run, because drawing a random index needs
        // picTotal above zero; the else branch hides the quiz controls instead.
        loadPhotos();
        if(pictureCount>0){
            explanationView.setText(getString(R.string.QuizExplanation));
            revealButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            showRandomPhoto();
        }
        else{
            explanationView.setText(getString(R.string.NoPhotosWarning));
            photoView.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        setContentView(content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_quiz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the first visibleClassCount period names, using each position as the menu item id.
     * This depends on visibleClassCount not exceeding maxPeriods (20).
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        for (int l = 0; l < visibleClassCount; l++) {
            popup.getMenu().add(0, l, 0, periodNames[l]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the period index given when the menu was built.
                currentPeriod = item.getItemId();
                classButton.setText(periodNames[currentPeriod]);
                // Reloading restarts the round for the new class, and the result picks between the
                // quiz controls and the no-photos warning, as in onCreate.
                loadPhotos();
                if(pictureCount>0){
                    explanationView.setText(getString(R.string.QuizExplanation));
                    revealButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.VISIBLE);
                    showRandomPhoto();
                }
                else{
                    explanationView.setText(getString(R.string.NoPhotosWarning));
                    photoView.setVisibility(View.GONE);
                    revealButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
                return true;
            }
        });
        popup.show();
    }
}
