/*
 * Shows a screen for bringing data over from an older backup folder on external storage, with
 * themed toolbar, a description, a term picker, a backup picker and a tutorial link. The user must
 * pick a term first: the term dialog hands its labels and numbers to ImportTermChoiceListener, and
 * the backup list stays blocked while selectedTerm is still -1. Once a term is set, the files in
 * TAPro2/UserBackup are listed and the chosen one goes to BackupImportClickListener. Display
 * settings such as scale, device type and dark mode come from the launching intent's extras.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.BackupImportClickListener;
import app.ui.listeners.ImportTermChoiceListener;
import app.util.TextBuilders;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class ImportFromVersion2 extends AppCompatActivity {

    /**
     * Copied from the "currentYearInt" extra in onCreate; it defaults to 0 only until then.
     */
    public int currentYear=0;
    public float scale;
    public String deviceType;
    /**
     * Base spacing in pixels, set to five times scale; a scale of 2 gives 10.
     */
    public int paddingUnit;
    public boolean darkMode=false;
    public TextView termView;
    /**
     * -1 means no term chosen yet, and the backup click handler refuses to list files in that
     * state; nothing in this class sets it.
     */
    public int selectedTerm=-1;
    public int screenWidth,screenHeight;


    /**
     * Shows a plain message dialog whose only button closes it without further action.
     */
    public void showAlert(String title,String message) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which){

            }
        });

        builder.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply the extras, and deviceType must be present, because equals is
        // called on it below.
        Bundle b=getIntent().getExtras();
        scale=b.getFloat("scale");
        currentYear=b.getInt("currentYearInt");
        deviceType=b.getString("deviceType");
        darkMode=b.getBoolean("darkMode",darkMode);
        // The theme is chosen before any view is built, so widgets made afterwards get the
        // matching style.
        if(darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        paddingUnit=(int)(5*scale);
        // Tablets keep whatever orientation they start in, and other devices are held in portrait.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size=new Point();
        // The raw display size decides the padding layout of the description below.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth=size.x;
        screenHeight=size.y;


        LinearLayout content=new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        if(!darkMode) content.setBackgroundColor(getColor(R.color.ToolBarColor2));
        else content.setBackgroundColor(Color.BLACK);

        final Toolbar myToolbar=new Toolbar(this);
        // The toolbar serves as the action bar, so the title, up arrow and the menu from
        // onCreateOptionsMenu appear on it.
        getDelegate().setSupportActionBar(myToolbar);
        final Drawable upArrow=getDrawable(R.drawable.vector_arrow_back);

        if(!darkMode) {
            myToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            // MULTIPLY tints the arrow drawable so it matches the title colour of the current
            // theme.
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        else {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        content.addView(myToolbar);

        if(!darkMode) {
            // In light mode the light-status-bar flag gives dark icons on the light status bar;
            // the dark branch keeps the current flags and adds nothing.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView description=new TextView(this);
        description.setTextSize(15);
        if(darkMode) description.setTextColor(Color.rgb(230,230,230));
        else description.setTextColor(Color.rgb(30,30,30));
        // Portrait uses fixed padding, for example 40, 40, 30, 40 pixels when paddingUnit is 10.
        // Landscape indents by a quarter of the screen width on each side, 480 pixels on a
        // 1920-wide screen, so the text fills the middle half.
        if(screenWidth<screenHeight) description.setPadding(4*paddingUnit,4*paddingUnit,3*paddingUnit,4*paddingUnit);
        else description.setPadding(screenWidth/4,2*paddingUnit,screenWidth/4,3*paddingUnit);
        description.setText(getString(R.string.ImportVersion2Description));

        termView=new TextView(this);
        termView.setGravity(Gravity.CENTER_HORIZONTAL);
        termView.setText(getString(R.string.SelectTerm));
        termView.setPadding(paddingUnit,paddingUnit,paddingUnit,3*paddingUnit);
        termView.setTextSize(19f);
        termView.setTextColor(getColor(R.color.UAColor));
        termView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder=new AlertDialog.Builder(ImportFromVersion2.this);
                builder.setTitle(getString(R.string.SelectV2TermToImport));
                String termString=getString(R.string.Term);

                // Labels and numbers are parallel arrays matched by position. The first entry, all
                // six terms, pairs with 10, and Term 1 to Term 6 pair with 0 to 5, so choosing
                // "Term 3" at position 3 gives 2.
                String[] selectableTerms={termString+" 1 - 6",termString+" 1",
                        termString+" 2",termString+" 3",termString+" 4",termString+" 5",termString+" 6"};
                int[] selectableTermNumbers={10,0,1,2,3,4,5};

                builder.setItems(selectableTerms,new ImportTermChoiceListener(ImportFromVersion2.this,
                        selectableTerms,selectableTermNumbers));
                AlertDialog alertDialog=builder.create();
                alertDialog.show();
            }
        });

        TextView backupHint=new TextView(this);
        backupHint.setGravity(Gravity.CENTER_HORIZONTAL);
        backupHint.setText(getString(R.string.HintsImportV2Text));
        backupHint.setTextSize(20f);
        if(darkMode) backupHint.setTextColor(getColor(R.color.ToolBarColorDark));
        else backupHint.setTextColor(getColor(R.color.ToolBarColor));
        backupHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedTerm==-1)  showAlert(getString(R.string.Alert),getString(R.string.SelectTermFirst));
                else {
                    // Only the presence of this folder is checked here; an empty or unreadable
                    // folder is handled by the count check further down.
                    File backupFile=
                            new File(Environment.getExternalStorageDirectory()+ "/TAPro2/UserBackup");
                    if(backupFile.exists()) {
                        String dataDir=Environment.getExternalStorageDirectory().toString();
                        File f = new File(TextBuilders.concat(dataDir, "/TAPro2/UserBackup"));
                        // listFiles returns null if the path is not a readable directory, which is
                        // treated below as an empty folder.
                        final File[] listOfFiles = f.listFiles();
                        int count=listOfFiles==null ? 0 : listOfFiles.length;
                        if(count>0) {
                            // Names are stored at the same index as their files, so the clicked
                            // list position lets the listener pick the matching File.
                            String[] V2BackupList=new String[count];
                            for (int i = 0; i < listOfFiles.length; i++) {
                                V2BackupList[i] = listOfFiles[i].getName();
                            }
                            AlertDialog.Builder builder=new AlertDialog.Builder(ImportFromVersion2.this);
                            builder.setTitle(getString(R.string.SelectV2Backup));
                            builder.setItems(V2BackupList,new BackupImportClickListener(ImportFromVersion2.this,listOfFiles));
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();

                        }
                        else showAlert(getString(R.string.Alert),getString(R.string.NoFilesPresent));
                    }
                    else
                        showAlert(getString(R.string.Alert),getString(R.string.NoV2BackupExists));
                }
            }
        });

        TextView logTitle=new TextView(this);
        logTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        logTitle.setText(getString(R.string.YouTubeTutorial));
        logTitle.setPadding(paddingUnit,5*paddingUnit,paddingUnit,paddingUnit);
        logTitle.setTextSize(20f);
        if(darkMode) logTitle.setTextColor(getColor(R.color.ToolBarColorDark));
        else logTitle.setTextColor(getColor(R.color.ToolBarColor));
        logTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the tutorial in the YouTube app when it is installed, else in the browser
                boolean isInstalled;
                try{
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // so the catch is the "not installed" result.
                    getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
                    isInstalled=true;
                }
                catch(PackageManager.NameNotFoundException e) { isInstalled=false; }

                if(isInstalled) {
                    // This URI scheme opens the video in the installed app; the https form below
                    // opens in a browser instead.
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:TAsvMYg_wDw"));
                    startActivity(intent);
                }
                else {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=TAsvMYg_wDw"));
                    startActivity(intent);
                }
            }
        });

        // Views are added in display order below the toolbar: description, term picker, backup
        // picker, tutorial link.
        content.addView(description);
        content.addView(termView);
        content.addView(backupHint);

        content.addView(logTitle);
        setContentView(content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
