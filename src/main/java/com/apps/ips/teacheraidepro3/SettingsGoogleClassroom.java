/*
 * Lets the user link a Google account to Google Classroom and checks the link by listing that
 * account's courses. onCreate reads scale, device type and theme from the launching intent, builds
 * the whole screen in code, and restores a saved account name from the "UserDB" preferences into
 * the credential. A tap checks Google Play Services and calls chooseAccount, which may first ask
 * for GET_ACCOUNTS and then opens the account picker. onActivityResult saves the picked name,
 * builds classroomService and runs CourseFetchTask in the background. A long press forgets the
 * account, and onStart rebuilds the service whenever the credential already holds an account.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.GoogleClassroomRunnable;
import app.ui.listeners.GooglePlayErrorRunnable;

import androidx.appcompat.app.AppCompatActivity;
import pub.devrel.easypermissions.EasyPermissions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsGoogleClassroom extends AppCompatActivity implements PermissionCallbacks {

    public Classroom classroomService;
    public GoogleAccountCredential credential;

    /**
     * OAuth scopes requested for the credential, both when it is first built in onCreate and when
     * a long press rebuilds it, so a scope added here reaches both paths.
     */
    public static final String[] CLASSROOM_SCOPES =
            {
                    "https://www.googleapis.com/auth/classroom.rosters.readonly",
                    "https://www.googleapis.com/auth/classroom.courses.readonly",
                    "https://www.googleapis.com/auth/classroom.profile.emails",
                    "https://www.googleapis.com/auth/classroom.profile.photos",
                    "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
                    "https://www.googleapis.com/auth/classroom.coursework.students",
                    "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
                    "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
            };

    /**
     * The "classRoomAccountName" key in this store holds the linked account; the editor writes
     * with commit, which is synchronous, so the key is stored before the next step runs.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public TextView accountNameView;
    public ScrollView scrollView;

    /**
     * Shared by every Classroom service built in onActivityResult and onStart.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    public int screenWidth;
    public int screenHeight;

    /**
     * scale comes from the launching intent; spacing is five of its units in pixels, e.g. scale
     * 2.0 gives 10 px, and most paddings below are multiples of it.
     */
    public float scale;
    public int spacing;

    /**
     * Only "ltablet" and "mtablet" count as tablets: they keep free rotation and get side padding,
     * while any other value locks the screen to portrait.
     */
    public String deviceType;

    public boolean darkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Reading the saved name here gives a returning user's credential an account before
        // onStart checks it.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Initialize credentials.
        credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES))
                        .setBackOff(new ExponentialBackOff())
                        .setSelectedAccountName(prefs.getString("classRoomAccountName", null));

        // The extras must be present and carry "scale", "deviceType" and "darkMode", since
        // deviceType is dereferenced below without a check.
        Bundle extras = getIntent().getExtras();

        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        darkMode = extras.getBoolean("darkMode");

        // The theme is set after super.onCreate but before any view is made, so the views built
        // below use it.
        if (darkMode)
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        spacing = (int) (5 * scale);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        if (darkMode)
            mainLayout.setBackgroundColor(Color.BLACK);
        else
            mainLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));

        scrollView = new ScrollView(this);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Tablet side padding follows the screen width: a portrait 1200 px screen gets 120 px per
        // side (a tenth), a landscape 1920 px screen gets 480 px per side (a quarter) plus spacing
        // above and below.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet"))
        {
            if (screenWidth < screenHeight)
                linearLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
            else
                linearLayout.setPadding(screenWidth / 4, spacing, screenWidth / 4, spacing);
        }

        Toolbar toolbarPlus = new Toolbar(this);

        // Registering the toolbar as the support action bar is what makes the getSupportActionBar
        // calls below style this toolbar.
        getDelegate().setSupportActionBar(toolbarPlus);

        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode)
        {
            toolbarPlus.setBackgroundColor(Color.BLACK);
            toolbarPlus.setTitleTextColor(Color.WHITE);

            // MULTIPLY tints the back arrow to the same colour as the title text.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            toolbarPlus.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbarPlus.setTitleTextColor(Color.DKGRAY);

            drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        getSupportActionBar().setTitle(getString(R.string.GoogleClassroomSettings));

        mainLayout.addView(toolbarPlus);

        if (!darkMode)
        {
            int flags;

            // In light mode the light-status-bar flag makes status icons draw dark against the
            // light toolbar colour.
            flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            int flags;

            flags = getWindow().getDecorView().getSystemUiVisibility();

            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView infoTextView = new TextView(this);
        infoTextView.setTextSize(16);

        if (darkMode)
            infoTextView.setTextColor(Color.rgb(230, 230, 230));
        else
            infoTextView.setTextColor(Color.rgb(30, 30, 30));

        infoTextView.setText(getString(R.string.GoogleClassroomGeneralExplanation));
        infoTextView.setPadding(2*spacing, 4*spacing, spacing, spacing);

        LinearLayout topLinearLayout = new LinearLayout(this);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLinearLayout.setPadding(3 * spacing, 2 * spacing, spacing, 3 * spacing);

        LinearLayout linearLayoutFA = new LinearLayout(this);
        linearLayoutFA.setOrientation(LinearLayout.VERTICAL);

        LinearLayout nextLayoutFA = new LinearLayout(this);
        nextLayoutFA.setOrientation(LinearLayout.VERTICAL);
        nextLayoutFA.setGravity(Gravity.CENTER_VERTICAL);
        nextLayoutFA.setPadding(3 * spacing , 2 * spacing, spacing, 2 * spacing);
        nextLayoutFA.setClickable(true);
        // The theme's selectableItemBackground, resolved at the top of onCreate, gives the
        // tappable row its press feedback.
        nextLayoutFA.setBackgroundResource(outValue.resourceId);

        nextLayoutFA.setOnClickListener

                (

                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // A null name means no account is linked yet; when one is linked,
                                // a tap only points the user to the long press that resets it.
                                if (credential.getSelectedAccountName() == null)
                                {
                                    // Google Play Services must be usable before an account can be picked.
                                    int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingsGoogleClassroom.this);

                                    boolean servicesAvailable = false;

                                    // A recoverable status is handed to GooglePlayErrorRunnable on
                                    // the UI thread, and the toast still shows because
                                    // servicesAvailable stays false; any other non-success status
                                    // shows only the toast.
                                    if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
                                        runOnUiThread(new GooglePlayErrorRunnable(SettingsGoogleClassroom.this, connectionStatusCode));
                                    else if (connectionStatusCode == ConnectionResult.SUCCESS)
                                        servicesAvailable = true;

                                    if (servicesAvailable)
                                        chooseAccount();
                                    else
                                        showToast("Google Play Services required: after installing, close and relaunch this app.");
                                }

                                else

                                    showToast(getString(R.string.LongPressToResetAccount));

                            }

                        }

                );

        nextLayoutFA.setOnLongClickListener

                (

                        new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View v)
                            {
                                // The label, the saved key and the credential are cleared
                                // together; the credential is rebuilt with no account so the next
                                // tap takes the picker path, and the service is dropped so nothing
                                // keeps using the old account.
                                accountNameView.setText(getString(R.string.NotSet));

                                prefsEditor.remove("classRoomAccountName");

                                prefsEditor.commit();

                                if (darkMode)
                                    accountNameView.setTextColor(getColor(R.color.UAColor));
                                else
                                    accountNameView.setTextColor(Color.RED);

                                credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES)).setBackOff(new ExponentialBackOff());
                                classroomService = null;

                                showToast("Account has been removed.");

                                return true;
                            }

                        }

                );

        TextView authNameTextView = new TextView(this);
        authNameTextView.setText(getString(R.string.ClassroomAccount));
        authNameTextView.setTextSize(20);

        if (darkMode)
            authNameTextView.setTextColor(Color.rgb(230, 230, 230));
        else
            authNameTextView.setTextColor(Color.rgb(30, 30, 30));

        accountNameView = new TextView(this);
        accountNameView.setText(getString(R.string.NotSet));
        accountNameView.setTextSize(18);

        if (darkMode)
            accountNameView.setTextColor(getColor(R.color.UAColor));
        else
            accountNameView.setTextColor(Color.RED);

        nextLayoutFA.addView(authNameTextView);
        nextLayoutFA.addView(accountNameView);

        linearLayout.addView(infoTextView);
        linearLayout.addView(nextLayoutFA);

        scrollView.addView(linearLayout);

        mainLayout.addView(scrollView);

        setContentView(mainLayout);
    }

    /**
     * Long-duration toast used for every short status message on this screen.
     */
    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's back arrow arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1003 ties this annotation to the requestPermissions call below, so
     * EasyPermissions runs this method again once GET_ACCOUNTS is granted.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount()
    {
        // GET_ACCOUNTS is only requested on API level 25 and below; on newer levels the method
        // goes straight on to the saved name or the picker.
        if (Build.VERSION.SDK_INT <= 25)
        {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS))
            {
                EasyPermissions.requestPermissions(this, getString(R.string.ClassroomAccessRequest), 1003, Manifest.permission.GET_ACCOUNTS);

                return;
            }
        }

        // getPreferences opens the file private to this activity; a name found there is applied
        // without the picker, otherwise the picker's result returns to onActivityResult under
        // request code 1000.
        String accountName = getPreferences(Context.MODE_PRIVATE).getString("classRoomAccountName", null);

        if (accountName != null)
            credential.setSelectedAccountName(accountName);
        else
            startActivityForResult(credential.newChooseAccountIntent(), 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from request 1000 that carries extras is handled; a cancelled
        // picker leaves the label, preferences and service unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            if (accountName != null)
            {
                credential.setSelectedAccountName(accountName);

                // Saving the name lets onCreate and onStart restore the account the next time this
                // screen opens.
                prefsEditor.putString("classRoomAccountName", accountName);

                prefsEditor.commit();

                classroomService = CloudRoot.at(new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, credential)).setApplicationName(getString(R.string.app_name)).build();

                accountNameView.setText(" " + accountName);

                accountNameView.setTextColor(getColor(R.color.PColor));

                // Listing courses straight after linking exercises the new credential, so auth or
                // Play Services problems surface through the task's catch blocks.
                new CourseFetchTask().execute("hi", null, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwarding the result lets EasyPermissions dispatch it to the callbacks below and to the
        // @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra is done on grant, because EasyPermissions re-runs the annotated chooseAccount
     * itself.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {

    }

    /**
     * Runs one course listing off the UI thread behind a spinner that cannot be cancelled;
     * onPreExecute shows it and onPostExecute dismisses it after either outcome, since
     * doInBackground catches every Exception and returns null.
     */
    public class CourseFetchTask extends AsyncTask<String, Void, String>
    {
        public ProgressDialog progressDialog;

        /**
         * A plain dialog is made here; in dark mode onPreExecute replaces it with a themed one
         * before showing.
         */
        CourseFetchTask() {
            this.progressDialog = new ProgressDialog(SettingsGoogleClassroom.this);
        }

        @Override
        public String doInBackground(String[] params)
        {
            try
            {
                // The zero page size is passed through as given, and only this single response is
                // read, with no further page requests.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(0).execute();

                List<Course> courses = response.getCourses();

                ArrayList<String> courseNames = new ArrayList<String>();

                if (courses != null)
                {
                    // The list starts with the course count as text, then one name and id pair per
                    // course, e.g. two courses give count, name, id, name, id.
                    courseNames.add(courses.size() + "");

                    for (Course course : courses)
                    {
                        courseNames.add(course.getName());
                        courseNames.add(course.getId());
                    }
                }
            }
            catch (GooglePlayServicesAvailabilityIOException availabilityException)
            {
                // The Play Services status code goes to GooglePlayErrorRunnable on the UI thread,
                // because this method runs on a background thread.
                int connectionStatusCode = availabilityException.getConnectionStatusCode();

                runOnUiThread(new GooglePlayErrorRunnable(SettingsGoogleClassroom.this, connectionStatusCode));
            }
            catch (UserRecoverableAuthIOException userRecoverableException)
            {
                // An auth error the user can resolve, such as missing consent, carries an intent
                // that is launched under request code 1001.
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            }
            catch (Exception e)
            {
                // Any other failure becomes a message handed to GoogleClassroomRunnable on the UI
                // thread.
                String errorMsg = new StringBuilder("The following error occurred:\n").append(e.getMessage()).toString();

                runOnUiThread(new GoogleClassroomRunnable(SettingsGoogleClassroom.this, errorMsg));
            }
            return null;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            if (darkMode)
            {
                progressDialog = new ProgressDialog(SettingsGoogleClassroom.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String output)
        {
            // Clearing the field after dismissing means a second call finds null and does nothing.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs after onCreate and each time the screen becomes visible again; when the
        // credential already has an account, the label and service are restored, with the label
        // taken from the saved preference.
        if (credential.getSelectedAccountName() != null)
        {
            String accountName = prefs.getString("classRoomAccountName", null);

            accountNameView.setText(new StringBuilder(" ").append(accountName).toString());
            accountNameView.setTextColor(getColor(R.color.PColor));

            classroomService = CloudRoot.at(new Classroom.Builder(httpTransport, jsonFactory, credential)).setApplicationName(getString(R.string.app_name)).build();
        }
    }
}
