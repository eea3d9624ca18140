/*
 * Shows one class period's students as a grid of round photo thumbnails read from the "UserDB"
 * preferences, and lets the user replace a photo from the camera or gallery, export the class as
 * an HTML photo sheet, or open a name quiz. onCreate builds all 200 cell views once and sizes them
 * from the screen width. onStart, a class change and state restore each call layoutGrid and then
 * loadPhotos, in that order, because layoutGrid sets the studentCount that loadPhotos loops over.
 * Tapping a cell stores selectedIndex, which onActivityResult, updateThumbnail and the upload task
 * later read to name the student's JPEG under the app's Photos folder.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.exifinterface.media.ExifInterface;

import app.ui.listeners.PdfExportPictureListener2;
import app.ui.listeners.StudentPhotoMenuListener;
import app.ui.listeners.StudentPhotosClickListener;
import app.util.TextBuilders;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class StudentPhotos extends AppCompatActivity {
    /**
     * Every per-student array below is sized from this value when the instance is created, so a
     * class list must hold at most 200 students; changing the field later does not resize the
     * arrays.
     */
    public int maxStudents = 200;
    /**
     * Sizes classNames, which onCreate and showClassList index up to visibleClasses, so the stored
     * visibleClasses must stay at or below 20.
     */
    public int maxClasses = 20;
    public boolean darkMode = false;
    public LinearLayout gridLayout;
    public ScrollView scrollView;
    public LinearLayout rootLayout;
    public Toolbar toolbar;
    /**
     * Index i in this and the parallel arrays below is the student's position in the class list,
     * so photoViews[i], surnames[i], nameLabels[i] and cellLayouts[i] all describe the same
     * student.
     */
    public ImageView[] photoViews = new ImageView[maxStudents];
    public String[] surnames = new String[maxStudents];
    public String[] firstNames =  new String[maxStudents];
    public String[] notes =  new String[maxStudents];
    public int studentCount;
    /**
     * Pixels per dp, passed in by the caller; used to turn 5dp paddings into pixels and the pixel
     * screen width into dp.
     */
    public float scale=0;
    public int screenWidth=0, screenWidthDp;
    public int selectedIndex;
    /**
     * cellWidth and thumbSize are set equal in onCreate, so thumbnails and placeholder icons are
     * square and circular cropping fits exactly.
     */
    public int cellWidth, cellPadding, thumbSize;
    public int columns;
    public String deviceType;
    public String className;
    public int visibleClasses;
    /**
     * className with each of \ / ? : " * > < | replaced by '-', the same sanitizing applied to
     * names when building photo file names.
     */
    public String safeClassName;
    /**
     * Together these select the preference keys for class names and student lists, so they must
     * match the values the rest of the app stored under.
     */
    public int currentYear,currentMP,currentPeriod;
    public SharedPreferences prefs;
    public TextView[] nameLabels = new TextView[maxStudents];
    public TextView[] noteLabels = new TextView[maxStudents];
    public TextView classTitleView;
    public LinearLayout[] cellLayouts = new LinearLayout[maxStudents];
    public String[] classNames = new String[maxClasses];
    public LinearLayout[] rowLayouts = new LinearLayout[maxStudents];
    public LinearLayout[] captionLayouts = new LinearLayout[maxStudents];
    /**
     * Recomputed by each loadPhotos pass; once one student has a non-empty note it stays true for
     * every later student in that pass.
     */
    public boolean hasCaptions;

    // set up the Google API client factories
    {
        // Runs on every construction before the constructor body; both return values are
        // discarded.
        AndroidHttp.newCompatibleTransport();
        GsonFactory.getDefaultInstance();
    }

    public boolean hasSubscription = false;
    public boolean loaded;
    public boolean hasTrial = false;

    //set click listener for photo cells
    public View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cell tag was set to n+100 in onCreate, so subtracting 100 gives the student
            // index; the popup is then anchored on that student's photo.
            selectedIndex = (int) v.getTag() - 100;  //grab selected student index from ImageView Tag
            final ImageView view = photoViews[selectedIndex];

            // create file name for selected photo
            String u = surnames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String i = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String n = notes[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            final String photoName = u + "_" + i + "_" + n + ".jpg";
            String path = getExternalFilesDir(null) + "/Photos/" + photoName;
            final File existingPhoto = new File(path);

            PopupMenu popupMenu = new PopupMenu(StudentPhotos.this, view);  // show photo options menu
            popupMenu.inflate(R.menu.menu_simple_photo_options);  //inflate the menu
            // if no camera, hide camera option
            Menu photoMenu = popupMenu.getMenu();
            // Devices with no camera of any kind lose the Camera entry, so takePhoto is not
            // offered there.
            if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {  //no camera on device
                photoMenu.findItem(R.id.Camera).setVisible(false);
            }
            //if no existing photo, hide crop and delete
            if (!existingPhoto.exists()) {  //when the file doesn't exist, prevent crop or delete
                photoMenu.findItem(R.id.Crop).setVisible(false);
                photoMenu.findItem(R.id.Delete).setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new StudentPhotoMenuListener(StudentPhotos.this, selectedIndex));
            popupMenu.show();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The subscription and trial flags read here gate the name quiz in onOptionsItemSelected.
        GlobalVar globalVar = (GlobalVar)getApplicationContext();
        hasSubscription = globalVar.subscribed;
        hasTrial = globalVar.purchased;

        // resolve the selectable background for the class title
        final TypedValue outValue = new TypedValue();
        // Resolved now so the class title, created further down, can use the theme's pressable
        // background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // retrieve our preferences db
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        // read the settings passed in the intent
        Bundle b = getIntent().getExtras();
        // The launching intent must carry these extras; className and deviceType are dereferenced
        // below, so they must be non-null.
        currentYear = b.getInt("currentYear");
        currentMP = b.getInt("currentMP");
        currentPeriod = b.getInt("currentPeriod");
        scale = b.getFloat("scale"); // device scale factor
        deviceType = b.getString("deviceType");
        className = b.getString("className"); //current classname
        safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");
        darkMode = b.getBoolean("darkMode");
        // Number of periods shown in the class chooser, defaulting to 10 when never saved.
        visibleClasses = prefs.getInt("visibleClasses",10);

        // The theme is set before any view is constructed, so the views built below pick up its
        // attributes.
        if (darkMode==true) {  //check dark mode
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // setup sizes for grid
        cellPadding = (int) (5 * scale);
        // Only the two tablet device types may rotate; every other type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x; //screen width in pixels
        screenWidthDp = (int)(size.x / scale); //screen width in DP
        // Column count steps with the width in dp; e.g. 1080px at scale 3 is 360dp, giving 2
        // columns, cellPadding 15 and cellWidth 1080/2-30 = 510px.
        if (screenWidthDp < 420) {
            columns = 2;
            cellWidth = (screenWidth/columns) - cellPadding*2;
        } else if (screenWidthDp < 720) {
            cellWidth = (screenWidth/3) - cellPadding*2;
            columns = 3;
        } else if (screenWidthDp < 1000) {
            cellWidth = (screenWidth/4) - cellPadding*2;
            columns = 4;
        } else {
            cellWidth = (screenWidth/6) - cellPadding*2;
            columns = 6;
        }
        thumbSize = cellWidth;

        // create root layout holding the toolbar
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode==true) {
            rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        //create and add toolbar to root
        toolbar = new Toolbar(this);
        // The toolbar is installed before getSupportActionBar() is used below, so getSupportActionBar() has an action bar to
        // configure.
        setSupportActionBar(toolbar);
        // The back arrow is tinted to match the toolbar title color of the chosen mode.
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode==true) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        rootLayout.addView(toolbar);

        // Change status bar so its visible in lighter color
        if (darkMode==false) {
            // On the light toolbar color the light-status-bar flag switches status icons to dark
            // so they stay visible.
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;  //0x2000
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags;
            flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // create a linear layout for grid
        gridLayout = new LinearLayout(this);
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridLayout.setLayoutParams(params);
        gridLayout.setGravity(Gravity.TOP);

        //fill the class names
        String[] classFile = TextBuilders.getSplitString("cn", currentYear*100 + currentMP, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int n=0;n<visibleClasses;n++) {
            // Periods with no stored entry, or an empty one, fall back to "Period " plus the
            // one-based period number.
            if (classFile.length > n+1) {  // has data in the classnames[]
                if (classFile[n+1].equals("")) {   // if blank then use generic name
                    classNames[n] = getString(R.string.Period) + " " + (n+1);
                } else {
                    classNames[n] = classFile[n + 1].replace("*!",",");
                }
            } else {  //no entry for this period in classFile
                classNames[n] = getString(R.string.Period) + " " + (n+1);
            }
        }

        // create layout for displaying the class name chooser
        LinearLayout selectLayout = new LinearLayout(this);
        selectLayout.setOrientation(LinearLayout.HORIZONTAL);
        classTitleView = new TextView(this);
        if(darkMode) {
            classTitleView.setTextColor(getColor(R.color.ToolBarColorDark));
        } else {
            classTitleView.setTextColor(getColor(R.color.ToolBarColor));
        }
        classTitleView.setTextSize(18);
        classTitleView.setPadding(cellPadding,cellPadding*2,cellPadding,cellPadding*2);
        classTitleView.setGravity(Gravity.CENTER_VERTICAL);
        classTitleView.setWidth(screenWidth/2);
        // currentPeriod from the intent selects the title; tapping it opens showClassList to
        // switch periods.
        classTitleView.setText(classNames[currentPeriod]);
        classTitleView.setClickable(true);
        classTitleView.setBackgroundResource(outValue.resourceId);

        // hook up class click chooser
        classTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClassList(classTitleView);
            }
        });
        selectLayout.addView(classTitleView);
        rootLayout.addView(selectLayout);

        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        rootLayout.addView(scrollView);

        getSupportActionBar().setTitle(getString(R.string.TitlePhotoGallery));

        final int rowPadding = (int)(5*scale); // set the padding for our rows

        // All 200 rows, cells, labels and photo views are created once regardless of class size;
        // layoutGrid later attaches only as many as the current class needs.
        for (int n=0;n<maxStudents;n++) {  // create a layout for each student's photo and label
            rowLayouts[n] = new LinearLayout(this);
            rowLayouts[n].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[n].setPadding(0,rowPadding,0,rowPadding);
            rowLayouts[n].setGravity(Gravity.START);

            cellLayouts[n] = new LinearLayout(this);  //one cell of the photo grid
            cellLayouts[n].setOrientation(LinearLayout.VERTICAL); //vertical for photo above text
            // The +100 offset is reversed in photoClickListener to recover the index.
            cellLayouts[n].setTag(n+100);   //+100 on tag
            cellLayouts[n].setOnClickListener(photoClickListener);  //set our click listener to fetch the correct photo

            captionLayouts[n] = new LinearLayout(this);
            captionLayouts[n].setOrientation(LinearLayout.VERTICAL);
            captionLayouts[n].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            captionLayouts[n].setOrientation(LinearLayout.VERTICAL);

            nameLabels[n] = new TextView(this);
            if (darkMode) {
                nameLabels[n].setTextColor(Color.rgb(230,230,230));
            } else {
                nameLabels[n].setTextColor(Color.rgb(30,30,30));
            }
            nameLabels[n].setWidth(cellWidth);
            nameLabels[n].setTextSize(17);
            nameLabels[n].setGravity(Gravity.CENTER);
            noteLabels[n] = new TextView(this);
            if (darkMode) {
                noteLabels[n].setTextColor(Color.rgb(230,230,230));
            } else {
                noteLabels[n].setTextColor(Color.rgb(30,30,30));
            }
            noteLabels[n].setWidth(cellWidth);
            noteLabels[n].setTextSize(14);
            noteLabels[n].setGravity(Gravity.CENTER);
            captionLayouts[n].addView(nameLabels[n]); // put name inside the caption
            captionLayouts[n].addView(noteLabels[n]);
            // The photo views are not yet placed in cells; layoutGrid adds them to their cells
            // each time the grid is rebuilt.
            photoViews[n] = new ImageView(this);  //photo for each cell
            photoViews[n].setPadding(cellPadding,cellPadding,cellPadding,cellPadding);
        }

        // put the grid in the scrollview
        scrollView.addView(gridLayout);

        // The grid is still empty here; onStart fills it through layoutGrid and loadPhotos.
        setContentView(rootLayout); //show window
    }

    //load the photos into the grid
    public void loadPhotos() {

        // create a bitmap with the default student icon
        Drawable icon = getDrawable(R.drawable.vector_student_profile);
        // One placeholder bitmap is drawn per call and shared by every student without a photo;
        // the icon is inset by a tenth on each side, e.g. cellWidth 510 gives bounds 51 to 459.
        Bitmap bitmapIcon = Bitmap.createBitmap(cellWidth,thumbSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapIcon);
        c.drawColor(getColor(R.color.ToolBarColor));
        icon.setBounds(cellWidth/10, cellWidth/10, cellWidth*9/10,thumbSize*9/10);
        icon.draw(c);

        //retrieve classlist from db and parse by commas
        String[] classFile = TextBuilders.getSplitString("classStudentNames", currentYear*10000+currentMP*100+currentPeriod, prefs, " , ", ",");
        hasCaptions = false;
        for (int i=0;i<studentCount;i++) {  //fetch the data for the grid
            surnames[i] = classFile[i*4+1];
            firstNames[i] = classFile[i*4+2];
            notes[i] = classFile[i*4+3];
            // Once set, every later student shows its note row, even an empty one, while students
            // before the first note keep theirs hidden.
            if (!notes[i].equals("")) {
                hasCaptions = true;
            }
            //TextView is both name and optional caption
            TextBuilders.setTextAppended(new StringBuilder(surnames[i] + " "), firstNames[i], nameLabels[i]);
            if (hasCaptions) {
                noteLabels[i].setText(notes[i]);
                noteLabels[i].setVisibility(View.VISIBLE);
            } else {
                noteLabels[i].setText("");
                noteLabels[i].setVisibility(View.GONE);
            }
            // create expected photo name
            String u = surnames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String n = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String note = notes[i].replaceAll("[\\\\/?:\"*><|]", "-");
            Environment.getExternalStorageDirectory().toString();
            final String filePath = getExternalFilesDir(null) + "/Photos/" + u + "_" + n + "_" + note + ".jpg";
            // Any exception while decoding or thumbnailing an existing file falls back to the
            // placeholder, so a damaged photo does not stop the loop.
            if(TextBuilders.fileExists(filePath)) {  // if we can find the file open it into bitmap thumbnail
                try {
                    final Bitmap yourBitmap = new BitmapDrawable(getResources(),filePath).getBitmap();
                    // extractThumbnail centers and crops the photo to the square cell size before
                    // it is cut into a circle.
                    final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(yourBitmap, cellWidth, thumbSize);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                    roundedBitmapDrawable.setCircular(true);
                    photoViews[i].setImageDrawable(roundedBitmapDrawable);
                } catch (Exception ee) {
                    RoundedBitmapDrawable roundedBitmapDrawable = TextBuilders.createRoundedDrawable(getResources(), bitmapIcon, true);
                    photoViews[i].setImageDrawable(roundedBitmapDrawable);
                }
            } else {  //if file not found use default student icon
                // Because the placeholder is square, a corner radius of half its width renders it
                // as a circle like the real photos.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapIcon);
                roundedBitmapDrawable.setCornerRadius(cellWidth/2);
                photoViews[i].setImageDrawable(roundedBitmapDrawable);
            }
        }
    }

    //layout the grid for students
    public void layoutGrid() {

        // get number of students
        String classFile[] = TextBuilders.getSplitString("classStudentNames", currentYear*10000+currentMP*100+currentPeriod, prefs, " , ", ",");
        // Two leading entries are ignored and each student takes four fields, e.g. 18 fields give
        // (18-2)/4 = 4 students.
        studentCount = (classFile.length-2)/4;   // subtract 2 dummy starter entries, then number of fields per entry

        // remove all layouts from the rows, then add them back to the gridLayout
        gridLayout.removeAllViews();
        for (int r=0;r<maxStudents;r++) {  //remove all views from rows
            rowLayouts[r].removeAllViews();
        }
        for (int r=0;r<maxStudents;r++) {  //remove all views from cells
            cellLayouts[r].removeAllViews();
        }

        int row;
        // Full rows come first and the remainder goes in one partial row, e.g. 7 students in 3
        // columns give rows 0 and 1 with indexes 0 to 5 and a last row holding index 6.
        for (row=0;row<studentCount/columns;row++) {  //add each cell to its row
            for (int f=0;f<columns;f++) {
                cellLayouts[(row*columns)+f].addView(photoViews[(row*columns)+f]);
                cellLayouts[(row*columns)+f].addView(captionLayouts[(row*columns)+f]);
                rowLayouts[row].addView(cellLayouts[(row*columns)+f]);
            }
            gridLayout.addView(rowLayouts[row]);   // add row layout to grid
        }
        for (int i=0;i<(studentCount%columns);i++) {  //leftover partial row
            cellLayouts[(row*columns)+i].addView(photoViews[(row*columns)+i]);
            cellLayouts[(row*columns)+i].addView(captionLayouts[(row*columns)+i]);
            rowLayouts[row].addView(cellLayouts[(row*columns)+i]);
        }
        // The last row is added even when studentCount divides evenly, in which case it is empty
        // and contributes only its padding.
        gridLayout.addView(rowLayouts[row]); //add last row to grid
    }

    /**
     * Request code 101 routes the chosen image to the gallery branch of onActivityResult; a
     * failure to start the picker is silently ignored.
     */
    public void pickImage() {

        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 101);
        } catch (Exception e) {
        }
    }

    /**
     * The camera writes its full image to Photos/TempPhoto.jpg through a FileProvider URI, and
     * each camera app that can handle the intent is granted read and write access to it; request
     * code 100 returns to the camera branch of onActivityResult.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = getExternalFilesDir(null) + "/Photos/" + "TempPhoto.jpg";
        File newfile = new File(path);

        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, 100);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // selectedIndex, set by the last photo cell tap, picks which student receives the new
        // image.
        if (requestCode == 100 && resultCode == RESULT_OK) {  //camera return
            String currentPhotoPath;
            String path = Environment.getExternalStorageDirectory().toString();
            currentPhotoPath = getExternalFilesDir(null) + "/Photos/" + "TempPhoto.jpg";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of each dimension, e.g. 4000x3000 becomes
            // 1000x750.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
            // create a bitmap with the default student icon
            Bitmap bitmapIcon = Bitmap.createBitmap(thumbSize,thumbSize, Bitmap.Config.ARGB_8888);
            Drawable icon = getDrawable(R.drawable.vector_student_profile);
            Canvas c = new Canvas(bitmapIcon);
            c.drawColor(Color.rgb(80, 80, 80));
            icon.setBounds(0,0,thumbSize,thumbSize);
            icon.draw(c);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapIcon);
            roundedBitmapDrawable.setCircular(true);
            try {
                // EXIF orientation is read from the temporary camera file because Bitmap.compress
                // writes no EXIF data into the student's copy.
                ExifInterface imgcheck = new ExifInterface(currentPhotoPath);
                String u = surnames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String i = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String n = notes[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                // Writing to the student's name overwrites any earlier photo for that student.
                File file = new File(getExternalFilesDir(null) + "/Photos/" + u + "_" + i + "_" + n + ".jpg");
                try {
                    OutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap myBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + u + "_" + i + "_" + n + ".jpg").getBitmap();
                //rotate if neccesary
                int orientation = 0;
                try {
                    // The standard EXIF values 6, 8 and 3 map to clockwise rotations of 90, 270
                    // and 180 degrees; 0 when the tag is missing, 1 and any other value leave the
                    // image as saved.
                    orientation = imgcheck.getAttributeInt("Orientation", 0);
                } catch (NumberFormatException e) {
                }
                switch (orientation) {
                    case 6:
                        myBitmap = rotateBitmap(myBitmap, 90);
                        break;
                    case 8:
                        myBitmap = rotateBitmap(myBitmap, 270);
                        break;
                    case 3:
                        myBitmap = rotateBitmap(myBitmap, 180);
                        break;
                }
                // The rotated image replaces the unrotated copy written above, under the same
                // name.
                try {
                    OutputStream stream = new FileOutputStream(file);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An upload starts only if onStart found a stored token; its string argument is
                // not read by the task.
                if (dropboxToken!=null) {
                    new UploadPhotoTask().execute("hi", null, null);
                }

                // Only the selected cell is reloaded, not the whole grid.
                updateThumbnail();
            } catch (Exception ee) {
            }
        }

        // Not gated on resultCode: when the picker is cancelled, data is null, the getData call
        // throws and the catch skips saving, but the upload check and thumbnail refresh after the
        // try still run.
        if (requestCode == 101) {   //gallery return
            Uri selectedImage = null;
            try {
                selectedImage = data.getData();
                // The sampled image is scaled to a height of 1000 with width kept in proportion,
                // e.g. 1512x2016 gives 1512*1000/2016 = 750 wide.
                Bitmap bitmap = decodeScaledBitmap(selectedImage);
                int origWidth = bitmap.getWidth();
                int origHeight = bitmap.getHeight();
                int destHeight = 1000;
                int destWidth = origWidth * destHeight / origHeight;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);

                // create a bitmap with the default student icon
                Bitmap bitmapIcon = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
                Drawable icon = getDrawable(R.drawable.vector_student_profile);
                Canvas c = new Canvas(bitmapIcon);
                c.drawColor(Color.rgb(80, 80, 80));
                icon.setBounds(0, 0, thumbSize, thumbSize);
                icon.draw(c);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapIcon);
                roundedBitmapDrawable.setCircular(true);
                String u = surnames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String i = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String n = notes[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                //create file in /Photos
                File  file = new File(getExternalFilesDir(null) + "/Photos/"+u+"_"+i+"_"+n+".jpg");
                //save the file
                try {
                    OutputStream stream = new FileOutputStream(file);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Orientation is read from the original content URI, since the scaled copy just
                // written carries no EXIF data; if the tag is absent getAttribute returns null and
                // the comparison throws, which the outer catch absorbs, leaving the unrotated copy
                // in place.
                try (InputStream input = getContentResolver().openInputStream(selectedImage)) {
                    ExifInterface imgcheck = new ExifInterface(input);
                    Bitmap myBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/"+u+"_"+i+"_"+n+ ".jpg").getBitmap();
                    //rotate if neccesary
                    if (imgcheck.getAttribute("Orientation").equalsIgnoreCase("6")) {
                        myBitmap = rotateBitmap(myBitmap, 90);
                    } else if (imgcheck.getAttribute("Orientation").equalsIgnoreCase("8")) {
                        myBitmap = rotateBitmap(myBitmap, 270);
                    } else if (imgcheck.getAttribute("Orientation").equalsIgnoreCase("3")) {
                        myBitmap = rotateBitmap(myBitmap, 180);
                    }
                    try {
                        OutputStream stream = new FileOutputStream(file);
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.flush();
                        stream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }  catch (IOException e) {
                   e.printStackTrace();
                }

            } catch (Exception e) {
            }

            if (dropboxToken!=null) {
                new UploadPhotoTask().execute("hi", null, null);
            }
            updateThumbnail();
        }

        // For request code 103 nothing is decoded or written here; the stored photo is only
        // uploaded when a token exists and its thumbnail refreshed.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            if (dropboxToken!=null) {
                new UploadPhotoTask().execute("hi", null, null);
            }
            updateThumbnail();
        }
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering; for 90 or 270 degrees
     * width and height swap, e.g. 1000x750 becomes 750x1000.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        int w        = source . getWidth ();
        int h        = source . getHeight ();

        Matrix mtx   = new Matrix ();
        mtx.postRotate (rotation);
        Bitmap scaled = Bitmap.createBitmap (source ,  0 ,  0 , w, h ,  mtx ,  true );
        return scaled ;
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size that
     * keeps both sides at or above 300 pixels. E.g. 4000x3000 halves to 2000x1500, 1000x750 and
     * 500x375, where the next halving would give 250, so scale is 8 and the result is 500x375.
     * Throws FileNotFoundException when the URI cannot be opened.
     */
    public final Bitmap decodeScaledBitmap(Uri selectedImage) throws FileNotFoundException {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

        //The new size we want to scale to
        final int REQUIRED_SIZE = 300;

        //Find the correct scale value. It should be the power of 2
        //Stop once either halved dimension would drop below REQUIRED_SIZE
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if ((width_tmp / 2 < REQUIRED_SIZE)
                    || (height_tmp / 2 < REQUIRED_SIZE)) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        //decode with the sample size
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options2);
    }

    /**
     * Runs after onStart, so the grid is rebuilt a second time for the saved period; classNames is
     * already filled by onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            className = classNames[currentPeriod];
            safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");
            layoutGrid();
            loadPhotos();
        }
    }

    /**
     * Only the period is saved; everything else is rebuilt from the intent extras and preferences
     * on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Save the current period
        savedInstanceState.putInt("currentPeriod", currentPeriod);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_student_gallery, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The PDF icon is tinted to match the toolbar text color of the current mode.
        MenuItem myActionMenuItem = menu.findItem( R.id.PDF);
        if (darkMode==true) {
            myActionMenuItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myActionMenuItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: //back arrow
                this.finish();
                return super.onOptionsItemSelected(item);
            // The quiz opens for period 0 or when a subscription or trial flag is set; otherwise
            // an alert is shown instead.
            case R.id.Quiz:
                Intent quiz = new Intent(this,NameQuiz.class);
                // check if they have a subscription
                if ((currentPeriod==0) || (hasSubscription==true) || (hasTrial==true)) {  //let them past
                    //pass through our periods
                    quiz.putExtra("scale",scale);
                    quiz.putExtra("currentYear",currentYear);
                    quiz.putExtra("currentMP",currentMP);
                    quiz.putExtra("currentPeriod",currentPeriod);
                    quiz.putExtra("deviceType",deviceType);
                    quiz.putExtra("darkMode",darkMode);
                    startActivity(quiz);
                } else {
                    String warning = getString(R.string.Alert);
                    String message = getString(R.string.QuizNoSubscriptionAlert);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    TextBuilders.configureDialog(builder, warning, message, true)
                            .setNegativeButton(getString(R.string.Dismiss), new StudentPhotosClickListener(this));
                    builder.create().show();
                }

                return (super.onOptionsItemSelected(item));
            // Builds an HTML table of eight students per row, e.g. 19 students give two full rows
            // for indexes 0 to 15 and one partial row for 16 to 18.
            case R.id.PDF:
		   //generate our HTML
                String htmlDocument = "<body style='margin:30;'>";
                htmlDocument = TextBuilders.newBuilderWith(htmlDocument).append(classNames[currentPeriod]+" ").toString();
                htmlDocument = TextBuilders.concat(htmlDocument,getString(R.string.StudentPhotos)+" <BR><BR>");

                // HTML for rounded photos added below
                htmlDocument = TextBuilders.concat(htmlDocument,"<style>"+
                        ".imageContainer {\n"+
                        "height: 100px;\n"+   //adjust the height value as necessary
                        "width: 100px;\n"+  //adjust as well
                        "background-position: center center;\n"+
                        "background-repeat: no-repeat;\n"+
                        "overflow: hidden;"+  //must be hidden to crop our image
                        "background-size: cover;\n"+
                        "border-radius: 50px;\n"+
                        "}\n"+
               "</style>");

                htmlDocument = TextBuilders.concat(htmlDocument,"<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">");
                int dr;  //display row counter
                for (dr = 0; dr < studentCount / 8; dr++) {   // start creating the grid of pictures inside the table
                    htmlDocument = TextBuilders.concat(htmlDocument,"<TR>");
                    for (int dc = 0; dc < 8; dc++) {
                        String u = surnames[dr * 8 + dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        String i = firstNames[dr * 8 + dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        String n = notes[dr * 8 + dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        // The image URL uses the sanitized file name, while the visible label
                        // below uses the names as stored.
                        final String firestr = TextBuilders.newBuilderWith("file://").append(getExternalFilesDir(null)).append("/Photos/").append(u).append("_").append(i).append("_").append(n).append(".jpg").toString();
                        if (new File(getExternalFilesDir(null) + "/Photos/" + u + "_" + i + "_" + n + ".jpg").exists()) {
                            htmlDocument = TextBuilders.concat(htmlDocument,"<TD align=\"center\">");  //have a photo, make room
                            htmlDocument = TextBuilders.concat3(htmlDocument,"<FONT SIZE=3>","<div class=\"imageContainer\"\n");
                            htmlDocument = TextBuilders.concat(htmlDocument,"style=\"background-image: url('" + firestr + "');\">");
                            htmlDocument = TextBuilders.concat(htmlDocument,"</div>");
                            htmlDocument = TextBuilders.concat(TextBuilders.newBuilderWith(htmlDocument).append(surnames[dr * 8 + dc] + "<BR>" + firstNames[dr * 8 + dc]).toString(), "</TD>");
                        } else {
                            htmlDocument = TextBuilders.concat(htmlDocument,"<TD align=\"center\">");  //no photo
                            htmlDocument = TextBuilders.concat(htmlDocument,"<FONT SIZE=3>");

                            htmlDocument = TextBuilders.concat(TextBuilders.newBuilderWith(htmlDocument).append(surnames[dr * 8 + dc] + "<BR>" + firstNames[dr * 8 + dc]).toString(), "</TD>");
                        }
                    }
                    htmlDocument = TextBuilders.concat(htmlDocument,"</TR>");
                }

                if (studentCount % 8 > 0) {  // there is a partial row of students left over
                    htmlDocument = TextBuilders.concat(htmlDocument,"<TR>");
                    dr = studentCount / 8;
                    // dc runs over the absolute indexes of the leftover students, from dr*8 up to
                    // dr*8 plus the remainder, exclusive.
                    for (int dc = dr * 8; dc < (studentCount % 8) + (dr * 8); dc++) {
                        String u = surnames[dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        String i = firstNames[dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        String n = notes[dc].replaceAll("[\\\\/?:\"*><|]", "-");
                        final String firestr = TextBuilders.newBuilderWith("file://").append(getExternalFilesDir(null)).append("/Photos/").append(u).append("_").append(i).append("_").append(n).append(".jpg").toString();
                        String photoPathGrid = getExternalFilesDir(null) + "/Photos/" + u + "_" + i + "_" + n + ".jpg";
                        File f = new File(photoPathGrid);
                        if (f.exists()) {
                            htmlDocument = TextBuilders.concat(htmlDocument,"<TD align=\"center\">");  //create photo and spacer
                            htmlDocument = TextBuilders.concat3(htmlDocument,"<FONT SIZE=3>","<div class=\"imageContainer\"\n");
                            htmlDocument = TextBuilders.concat(htmlDocument,"style=\"background-image: url('" + firestr + "');\">");
                            htmlDocument = TextBuilders.concat(htmlDocument,"</div>");

                            htmlDocument = TextBuilders.concat(TextBuilders.newBuilderWith(htmlDocument).append(surnames[dc] + "<BR>" + firstNames[dc]).toString(), "</TD>");
                        } else {
                            htmlDocument = TextBuilders.concat(htmlDocument,"<TD align=\"center\">");  //no photo
                            htmlDocument = TextBuilders.concat(htmlDocument,"<FONT SIZE=3>");
                            htmlDocument = TextBuilders.concat(TextBuilders.newBuilderWith(htmlDocument).append(surnames[dc] + "<BR>" + firstNames[dc]).toString(), "</TD>");
                        }
                    }
                    htmlDocument = TextBuilders.concat(htmlDocument,"</TR>");
                }
                htmlDocument = TextBuilders.concat(htmlDocument, "</TABLE>");

                // The WebView is never attached to the screen, so it is given an explicit
                // 1000x1400 layout to render into; the listener receives the view once the page
                // has been drawn.
                WebView wv = new WebView(this);
                wv.layout(0,0,1000,1400);
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.setPadding(cellPadding*2,cellPadding*2,cellPadding*2,cellPadding*2);
                wv.loadDataWithBaseURL(null,htmlDocument, "text/html", "utf-8", null);
                wv.setPictureListener(new PdfExportPictureListener2(this,wv));
                return (super.onOptionsItemSelected(item));
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Menu item ids are the period indexes, so the chosen item's id is used directly as the new
     * currentPeriod.
     */
    public void showClassList(View v) {

        // display popup menu for class change
        PopupMenu popup = new PopupMenu(StudentPhotos.this, v);
        for (int i=0;i<visibleClasses;i++) {
            popup.getMenu().add(0, i, 0, classNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod = item.getItemId();
                // layoutGrid must run before loadPhotos, since it sets studentCount for the new
                // period.
                layoutGrid();  //layout grid with updated per
                loadPhotos();
                classTitleView.setText(classNames[currentPeriod]); //set class title text
                className = classNames[currentPeriod];
                safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");
                return true;
            }
        });
        popup.show();
    }

    /**
     * Rebuilds only the selected student's thumbnail from its file, using the same square
     * placeholder as loadPhotos when decoding throws.
     */
    public void updateThumbnail()
    {  //reload the correct photo and thumbnail
        // create a bitmap with the default student icon
        Drawable icon = getDrawable(R.drawable.vector_student_profile);
        Bitmap bitmapIcon = Bitmap.createBitmap(cellWidth,thumbSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapIcon);
        c.drawColor(getColor(R.color.ToolBarColor));
        icon.setBounds(cellWidth/10, cellWidth/10, cellWidth*9/10,thumbSize*9/10);
        icon.draw(c);

        String u = surnames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String i = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String n = notes[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        Environment.getExternalStorageDirectory().toString();
        final String filePath = getExternalFilesDir(null) + "/Photos/" + u + "_" + i + "_" + n + ".jpg";
        try {
            final Bitmap yourBitmap = new BitmapDrawable(getResources(),filePath).getBitmap();
            final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(yourBitmap, cellWidth, thumbSize);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
            roundedBitmapDrawable.setCircular(true);
            photoViews[selectedIndex].setImageDrawable(roundedBitmapDrawable);
        } catch (Exception ee) {
            RoundedBitmapDrawable roundedBitmapDrawable = TextBuilders.createRoundedDrawable(getResources(), bitmapIcon, true);
            photoViews[selectedIndex].setImageDrawable(roundedBitmapDrawable);
        }
    }

    /**
     * Null when no token has been saved; each upload is skipped while it is null.
     */
    public String dropboxToken;
    public DbxClientV2 dropboxClient;

    /**
     * The token is read on every start, so one saved while this screen was hidden is picked up,
     * and the grid is rebuilt and photos reloaded each time the screen becomes visible.
     */
    @Override
    public void onStart(){
        super.onStart();
        dropboxToken=prefs.getString("dropboxToken", null);  // try to retrieve token
        if (dropboxToken!=null) {

            // The client is created only when a token exists, so the upload task must not run
            // without one.
            DbxRequestConfig config = CloudRoot.dropboxConfig("TeacherAidePro3");
            dropboxClient =  new DbxClientV2(config, dropboxToken);

        }
        layoutGrid();
        loadPhotos();
    }

    /**
     * Uploads the selected student's JPEG to /Photos/ under the same file name, replacing any
     * remote copy. It reads selectedIndex when the background work runs, not when the task is
     * started, and upload or file errors are swallowed.
     */
    public class UploadPhotoTask extends AsyncTask<String,Integer,String> {
        public File file;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override  //run on separate async task
        public String doInBackground(String... params) {
            String u = surnames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String i = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String n = notes[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String path = getExternalFilesDir(null) + "/Photos/";
            // Resolves to the same local file that onActivityResult writes for this student.
            file = new File(path, TextBuilders.newBuilderQuint(u, "_", i, "_", n).append(".jpg").toString());
            try (InputStream inputStream = new FileInputStream(file)) {
                dropboxClient.files().uploadBuilder("/Photos/" +u+"_"+i+"_"+n +".jpg")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
            }

            // No result is produced, and onPostExecute does nothing with it.
            return null;
        }
//runs on the UI thread
        @Override
        public void onPostExecute(String s) {
        }

    }

}
