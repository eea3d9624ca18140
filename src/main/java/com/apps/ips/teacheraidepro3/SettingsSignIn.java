/*
 * Settings screen that signs the user in to or out of Dropbox and shows the signed-in account's
 * email. onCreate builds the toolbar, a description and a tappable login/sign-out label in code.
 * onResume works out the signed-in state from the token stored in the "UserDB" preferences or from
 * a just-finished OAuth flow, builds the shared DbxClientV2 and starts a background task. A tap on
 * the label starts OAuth when accessToken is null and otherwise runs LogoutTask. The inner tasks
 * share the activity's client, editor, market and views, and when market is "Google" they also
 * link RevenueCat's Purchases user to the Dropbox account or reset it.
 */
package com.apps.ips.teacheraidepro3;

import app.util.CloudRoot;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.SettingsSignInPurchaseListener;
import app.ui.listeners.SettingsSignInEntitlementListener;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SettingsSignIn extends AppCompatActivity {
	
	public SharedPreferences prefs;
	/**
	 * Taken once in onCreate and reused by onResume and LogoutTask; each write here is followed by
	 * commit, so the token change is on disk before the next step runs.
	 */
	public SharedPreferences.Editor editor;
	
	public int screenWidth, screenHeight, padding; 
	public float scale;
	public boolean darkMode;
	/**
	 * A null accessToken means signed out: the label's click branches on it, onResume refills it
	 * and LogoutTask sets it back to null. market comes from the launching intent, and only
	 * "Google" triggers the Purchases calls.
	 */
	public String market, accessToken;
	public TextView loginView, emailView, sub;
	/**
	 * Built in onResume whenever a token is known and used by every task; LogoutTask sets it to
	 * null after revoking.
	 */
	public DbxClientV2 client;
	public LinearLayout rootLayout;
	
	public static final int NONE = 0;
	
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);   
		
		// The same preferences file holds the darkMode flag and the "dropboxToken" key that
		// onResume and LogoutTask read and write.
		prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		editor = prefs.edit();
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true); 
		
		// Callers must start this screen with extras holding "scale" and "market"; the bundle is
		// read without a null check, and market is later compared with equals inside the tasks.
		Bundle extras = getIntent().getExtras();
	    scale = extras.getFloat("scale");
	    market = extras.getString("market");
	    darkMode = prefs.getBoolean("darkMode", false);
	    
	    // Base spacing in pixels from the caller's scale factor. For example, scale 2.0 gives
	    // padding 10, so the description gets 20 px of side padding and 30 px of bottom padding.
	    padding = (int)(scale * 5);
		
		if(darkMode){
			setTheme(R.style.AppThemeDark);
		}else{
			setTheme(R.style.AppTheme);
		}
		
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		if(darkMode){
			rootLayout.setBackgroundColor(Color.BLACK);
		}else{
	 		rootLayout.setBackgroundColor(getColor(R.color.ToolBarColor2));
		}
		
		Toolbar toolbar = new Toolbar(this);
		getDelegate().setSupportActionBar(toolbar);
		Drawable back_arrow = getDrawable(R.drawable.vector_arrow_back);
		if(darkMode){
			toolbar.setBackgroundColor(Color.BLACK);
			back_arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			toolbar.setTitleTextColor(Color.WHITE);
			
		}else{
	 		toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
			back_arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
			toolbar.setTitleTextColor(Color.DKGRAY);
		}
		toolbar.setTitle("");
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(back_arrow);
		rootLayout.addView(toolbar);	
		
		// A light status bar needs SYSTEM_UI_FLAG_LIGHT_STATUS_BAR OR'd onto the existing flags so
		// its icons draw dark; the dark branch leaves the flags as they are.
		if(!darkMode){
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
		}else{
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			getWindow().setStatusBarColor(Color.BLACK);
		}
			
		sub = new TextView(this);
		sub.setPadding(padding*2, padding, padding*2, padding*3);
		sub.setText(getString(R.string.SignInDescription));
		sub.setTextSize(16);
		if(darkMode){
			sub.setTextColor(Color.rgb(245, 245, 245));
		}else{
			sub.setTextColor(Color.rgb(30, 30, 30));
		}
		
		loginView = new TextView(this);
		loginView.setPadding(padding, padding, padding, padding);
		loginView.setText(getString(R.string.LogInToDropbox));
		loginView.setTextSize(18);
		if(darkMode){
			loginView.setTextColor(getColor(R.color.ToolBarColorDark));
		}else{
			loginView.setTextColor(getColor(R.color.ToolBarColor));
		}
		loginView.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {	
		    	
		    	// With no token, this starts the Dropbox OAuth flow, and the result is picked up
		    	// in onResume when this screen returns to the front. With a token, the label reads
		    	// sign out, so the tap logs out.
		    	if(accessToken==null){
		    		Auth.startOAuth2Authentication(SettingsSignIn.this, "YOUR_DROPBOX_APP_KEY");

		    	}else{
		    		newLogoutTask().execute("hi", null, null);
		    	} 	
		    }
		});
		
		emailView = new TextView(this);
		emailView.setPadding(padding*3, padding, padding, padding);
		emailView.setTextSize(16);
		emailView.setText("");
		if(darkMode){
			emailView.setTextColor(Color.rgb(245, 245, 245));
		}else{
			emailView.setTextColor(Color.rgb(30, 30, 30));
		}
		
		LinearLayout tempLayout = new LinearLayout(this);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		tempLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The column is 200 units wide, scaled by scale (400 px at scale 2.0), and holds the label
		// with the email under it.
		tempLayout.setLayoutParams(new LayoutParams((int)(200*scale), LayoutParams.MATCH_PARENT));
		tempLayout.addView(loginView);
		tempLayout.addView(emailView);
		rootLayout.addView(sub);
		rootLayout.addView(tempLayout);
		
		setContentView(rootLayout);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	public void onResume() {
		super.onResume();
	
		// onResume runs on first show and again when the OAuth flow returns, so this is where a
		// new token is first seen.
		accessToken = prefs.getString("dropboxToken", null);	
	    if(accessToken == null){
	        accessToken = Auth.getOAuth2Token(); //token from a finished Dropbox sign-in, if any
	        // A fresh token is persisted, a client is built and AccountSyncTask runs to show the
	        // email and, for "Google", link the purchase user. A token that was already stored
	        // only needs its email looked up.
	        if(accessToken != null){
	            //Store accessToken in SharedPreferences
	        	editor.putString("dropboxToken", accessToken);
	        	editor.commit();
	            DbxRequestConfig config = CloudRoot.dropboxConfig("ClassPlanner2");
	        	client = new DbxClientV2(config, accessToken);	
	        	loginView.setText(getString(R.string.SignOut));
	        	newAccountSyncTask().execute("hi", null, null);
	        }else{
	        	loginView.setText(getString(R.string.LogInToDropbox));
	        }
	    }else{
	    	DbxRequestConfig config = CloudRoot.dropboxConfig("ClassPlanner2");
			client = new DbxClientV2(config, accessToken);	
			new AccountEmailTask().execute("hi", null, null);
			loginView.setText(getString(R.string.SignOut));
	    } 
	}
	
	/**
	 * The sign-in tasks are made here, so a screen that extends this one can hand in its own.
	 */
	public AccountSyncTask newAccountSyncTask() {
		return new AccountSyncTask();
	}

	/**
	 * The click listener calls this when a token is present; the returned task's
	 * purchaserInfoListener decides which listener gets the restore result.
	 */
	public LogoutTask newLogoutTask() {
		return new LogoutTask();
	}

	/**
	 * Fetches only the account email for an already-stored token; on a Dropbox error the email
	 * view is left blank.
	 */
	public class AccountEmailTask extends AsyncTask<String, Void, String> { 
		
	    public String email = "";

	    public AccountEmailTask(){
	    	
	    }

	    @Override
	    public String doInBackground(String... args) {  	
	    	try {		
				// Runs on a worker thread. The result is kept in the field and shown by
				// onPostExecute, which runs on the main thread.
				email = client.users().getCurrentAccount().getEmail();
			    
			} catch (DbxException e) {
				email = "";
			}	
			return null;      	
	    }

	    @Override
	    public void onPreExecute() {
	        super.onPreExecute();

	    }

	    @Override
	    public void onPostExecute(String result) { 	     
	    	emailView.setText(email);        	  
	    }
	}
	
	/**
	 * Runs after a new sign-in: it shows the email and, for the "Google" market, makes the Dropbox
	 * account id the Purchases app user id before restoring purchases.
	 */
	public class AccountSyncTask extends AsyncTask<String, Void, String> { 
		public SettingsSignIn outer = SettingsSignIn.this;
		public String email = "";
	    public AccountSyncTask(){

	    }
	    @Override
	    public String doInBackground(String... args) {  	
	    	try {		
		    	
				email = client.users().getCurrentAccount().getEmail();
			    if(market.equals("Google")){
			    	
			    	String accountId = client.users().getCurrentAccount().getAccountId();
			    	
			    	// identify is called only when the current app user id differs, so repeating
			    	// the sync for the same account does not call it again.
			    	if(!Purchases.getSharedInstance().getAppUserID().equals(accountId)){
						Purchases.getSharedInstance().identify(accountId);
					}
		            Purchases.getSharedInstance().restorePurchases(purchaserInfoListener());
		   		}
				
			} catch (DbxException e) {
				// A Dropbox error from either the email or the account-id lookup shows the "no
				// account selected" text instead and skips the purchase steps after it.
				email = getString(R.string.NoAccountSelected);
			}	
			
			return null;	
				
	    }

	    @Override
	    public void onPreExecute() {
	        super.onPreExecute();

	    }

	    @Override
	    public void onPostExecute(String result) { 	   
	    	emailView.setText(email);  
	    }

	    /**
	     * The restore result goes to a SettingsSignInPurchaseListener bound to this task; being a
	     * public method, a subclass can return its own listener.
	     */
	    public ReceivePurchaserInfoListener purchaserInfoListener() {
	    	return new SettingsSignInPurchaseListener(this);
	    }
	}
	
	/**
	 * Signs out by dropping the token from memory and preferences, revoking it with Dropbox and
	 * clearing the SDK's pending sign-in result. For "Google" it also resets the Purchases user
	 * before restoring.
	 */
	public class LogoutTask extends AsyncTask<String, Void, String> { 
		public SettingsSignIn outer = SettingsSignIn.this;
		
	    public LogoutTask(){

	    }

		@Override
	    public String doInBackground(String... args){
			
	    	Log.e("CC2", "db logout " + market);
			
			try{
				
				// The token is cleared and committed before the network revoke, so the stored
				// sign-in is gone even when tokenRevoke throws and the catch skips the later
				// steps.
				accessToken = null;
		        editor.remove("dropboxToken");
		        editor.commit();
		        client.auth().tokenRevoke();
		        client = null;
			    // Clears the result that Auth.getOAuth2Token reads, so a later onResume does not
			    // take the revoked token as a new sign-in.
			    AuthActivity.result = null;  
				if(market.equals("Google")) {
			 		
					   Purchases.getSharedInstance().reset();
						
			           Purchases.getSharedInstance().restorePurchases(purchaserInfoListener());
					
				}
				
			}catch(Exception e){    
			    // Any exception is only logged; onPostExecute still resets the label and clears
			    // the email.
			    Log.e("CC2", e.toString());
			} 
			
			return null;	
				
	    }

	    @Override
	    public void onPreExecute() {
	        super.onPreExecute();

	    }

	    @Override
	    public void onPostExecute(String result) { 
	    	
	    	loginView.setText(getString(R.string.LogInToDropbox));
	    	emailView.setText("");
	    }

	    public ReceivePurchaserInfoListener purchaserInfoListener() {
	    	// Logout sends the restore result to a SettingsSignInEntitlementListener rather than
	    	// the purchase listener used after sign-in.
	    	return new SettingsSignInEntitlementListener(this);
	    }
	}
	
    }
