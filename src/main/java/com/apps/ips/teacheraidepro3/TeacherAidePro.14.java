package com.apps.ips.teacheraidepro3;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import b.d.o;
import b.i.b.m;
import app.ui.listeners.SettingsFileHandler;
import app.ui.listeners.BackupManager;
import app.ui.listeners.TeacherAideProEmptyDialogListener;
import app.ui.listeners.TeacherAideOpenCloudAccountListener;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.classroom.Classroom;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import c.d.a.b.a.a.d.a_2;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, a_2
{	
	public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
	public LinearLayout contentLayout2;
	public ImageView logoImage;
	public LinearLayout bottomLayout, centerPanel;
	public String market = "Google";
	public long startTime = 1640937600000L;
	public Classroom classroomService;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public DbxClientV2 dropboxClient;
	public GoogleAccountCredential driveCredential;
	public boolean isPremium = false;
	public int currentVersionCode = 89, firstRun, pendingCount;
	public boolean darkMode = false, categoryEnabled;
	public String currentSchoolYear = "", currentMarkingPeriod = "", backupFileName, settingsBackupFileName, dropboxToken;
	public int[] extraSlots = new int[5];
	public int[] extraSlotValues = new int[5];
	public String[] yearNames = new String[3];
	public int currentYear = 0, currentTerm = 0, currentClass = 0, classPosition, screenWidth;
	public String[] attendanceSymbols = new String[12], firstNames = new String[201];
	public int advisorCount = 0;
	public long lastBackupTimeMs = 0;
	public float density;
	public String deviceType;
	public int[] periodIds = new int[20];
	public boolean biometricAuthenticated = false;
	public static int activeTaskCount, backupNumber;
	public boolean autoSaveEnabled = true;


	@Override
	public void onPause()
	{
		super.onPause();
		// Whole minutes since the last automatic backup; integer division drops any partial
		// minute.
		long m = (System.currentTimeMillis() - lastBackupTimeMs)/(1000*60);
		// A backup runs at most once an hour while the app is only being paused, but always when
		// the activity is finishing.
		if (m > (60) || isFinishing())  //update backups every 60 minutes
		{
			String backupFolderName;

			// The timestamp is saved before the backup is written. A pause within the next 60
			// minutes is therefore skipped even if the write below does not complete.
			lastBackupTimeMs = System.currentTimeMillis();
			prefsEditor.putLong("lastBackupTimeMS", lastBackupTimeMs);
			prefsEditor.commit();

			BackupManager bm = new BackupManager();

			// The backup is named after the school year currently selected, so each year gets its
			// own series of files.
			String backup = yearNames[currentYear];
			// Characters that are not allowed in file names are replaced with '-'. For example,
			// "2021/22" becomes "2021-22".
			backupFolderName = backup.replaceAll("[\\\\/?:\"*><|]", "-");
			SimpleDateFormat month_name = new SimpleDateFormat("MMM", Locale.getDefault());
			Date now1 = new Date(System.currentTimeMillis());
			String month = month_name.format(now1);

			// activeTaskCount is zero-padded to two digits: 7 gives "07", while 12 stays "12".
			// Values of 100 or more are written in full.
			String pad;
			if (activeTaskCount > 9)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(activeTaskCount).append("");
				pad = sb.toString();
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("0").append(activeTaskCount);
				pad = sb.toString();
			}

            StringBuilder sb = new StringBuilder();
            // This gives names such as "Autobackup_2021-22_3-Jan-07.txt", using backupNumber 3,
            // the locale's short month name and the padded count.
            sb.append("Autobackup_").append(backupFolderName).append("_").append(backupNumber).append("-").append(month).append("-").append(pad).append(".txt");
			backupFileName = sb.toString();

			bm.createBackup(this, getExternalFilesDir(null) + "/AutoBackup/" + backupFileName , deviceType);

			// The settings backup is keyed only by the short weekday name. Each weekday's file is
			// overwritten a week later, so at most seven such files build up.
			SimpleDateFormat shortDay = new SimpleDateFormat("E", Locale.getDefault());
			String dayName = shortDay.format(now1);
            sb = new StringBuilder();
            sb.append("TAProSettingsAutobackup_").append(dayName).append(".txt");
			settingsBackupFileName = sb.toString();
			SettingsFileHandler sf = new SettingsFileHandler();
            sb = new StringBuilder();
            sb.append("/SettingsBackup/TAProSettingsAutobackup_").append(dayName).append(".txt");
			sf.exportSettings(this, getExternalFilesDir(null) + sb.toString(), deviceType);

			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// The cloud copies are only started when a network connection is active. The local
			// files above are written either way.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected)
			{
				// A null client means no Dropbox account is linked.
				if(dropboxClient != null)
				{
					new BackupTask().execute("hi",
							null, null);
				}
				// Drive upload runs only once an account has been chosen on the credential.
				if(driveCredential.getSelectedAccount() != null)
				{
                    new DriveBackupTask().execute("hi",
                            null, null);
				}
			}

		}

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The import entry is always hidden from this menu.
		MenuItem importMenuItem = menu.findItem(R.id.ImportV2);
		importMenuItem.setVisible(false);

		MenuItem classOptions = menu.findItem(R.id.ClassOptions);
		MenuItem tips = menu.findItem(R.id.TipsOverlay);
        Drawable info_icon = tips.getIcon();
        // MULTIPLY tints the icon toward the given colour. This first call is repeated below with
        // the colour that matches the theme.
        info_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		// On narrow screens the tips action moves into the overflow menu, leaving room for the
		// other actions.
		if(screenWidth < 350)
			tips.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItem search = menu.findItem(R.id.SearchStudents);
		MenuItem manage = menu.findItem(R.id.ManageStudents);
		MenuItem darkMode = menu.findItem(R.id.DarkMode);
		// The menu item shows the mode the user can switch to, not the current mode. Icons are
		// tinted white on dark backgrounds and dark grey otherwise.
		if(this.darkMode)
		{
			darkMode.setTitle(getString(R.string.LightMode));
            Drawable class_icon = classOptions.getIcon();
            class_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable info_icon2 = tips.getIcon();
            info_icon2.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable search_icon = search.getIcon();
            search_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            Drawable manage_icon = manage.getIcon();
			manage_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

		}
		else
		{
			darkMode.setTitle(getString(R.string.DarkMode));
            Drawable class_icon = classOptions.getIcon();
            class_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable info_icon2 = tips.getIcon();
            info_icon2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable search_icon = search.getIcon();
            search_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            Drawable manage_icon = manage.getIcon();
            manage_icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		}
		// Titles are only recoloured for non-premium users who are on something other than the
		// first year, term and class.
		if(isPremium || (currentClass == 0 && currentYear == 0 && currentTerm == 0))
		{
			//no special coloring
		}
		else
		{
			MenuItem combineTerms;
			// Combine term grades is only recoloured when a year other than the first is selected.
			if(currentYear != 0)
			{
				combineTerms = menu.findItem(R.id.CombineTermGrades);
				String raw = getString(R.string.MenuCombineTermGrades);
				SpannableString spanString = new SpannableString(raw);
				int color = getColor(R.color.UAColor);
				
				spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
				combineTerms.setTitle(spanString);
			}

			MenuItem pdfReports;
            {
                pdfReports = menu.findItem(R.id.PDFReports);
                String raw = getString(R.string.MenuPDFTextReports);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                pdfReports.setTitle(spanString);
            }

			MenuItem csv;
            {
                csv = menu.findItem(R.id.CSVExport);
                String raw = getString(R.string.ExportCSV);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                csv.setTitle(spanString);
            }

			MenuItem atRisk;
            {
                atRisk = menu.findItem(R.id.AtRisk);
                String raw = getString(R.string.AtRiskStudents);
                SpannableString spanString = new SpannableString(raw);
                int color = getColor(R.color.UAColor);
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
                atRisk.setTitle(spanString);
            }

			MenuItem charts;

            charts = menu.findItem(R.id.Charts);
            String raw = getString(R.string.Charts);
            SpannableString spanString = new SpannableString(raw);
            int color = getColor(R.color.UAColor);
            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);
            charts.setTitle(spanString);

		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{

		// Product data is not acted on here; failures are only logged.
		switch(response.getRequestStatus())
		{
			case SUCCESSFUL:

				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d("TeacherAide", "onProductDataResponse: failed, should retry request");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		Log.d("TeacherAide", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
		// Only a successful purchase is passed on. Failed, invalid-SKU and already-purchased
		// responses are ignored.
		switch (status)
		{
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				final UserData userData = response.getUserData();
				response.getRequestId().toString();
				handleSubscriptionReceipt(receipt, userData);
				break;
			case FAILED:
			case INVALID_SKU:
			case ALREADY_PURCHASED:
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		switch (response.getRequestStatus())
		{
			case SUCCESSFUL:
				Log.d("TeacherAide", "successful purchase updates");
				// Each returned receipt is handled with the user data from the same response.
				for (final Receipt receipt : response.getReceipts())
				{
					final UserData userData = response.getUserData();
					response.getRequestId().toString();
					handleSubscriptionReceipt(receipt, userData);
				}
				// Results come in pages. Passing false asks for the next page rather than
				// restarting from the beginning.
				if (response.hasMore())
				{
                    PurchasingService.getPurchaseUpdates(false);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d("TeacherAide", "not supported purchase updates");
				break;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the flag saved in onSaveInstanceState, so that recreating the activity, for
		// example on rotation, does not ask for biometrics again.
		if (savedInstanceState != null) 
		{
			biometricAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");

        }
	}


	@Override
	public void onResume()
	{

		super.onResume();
		// The token is read again on every resume, so a link made in another screen takes effect
		// when returning here. An existing client is kept and not rebuilt.
		dropboxToken = prefs.getString("dropboxToken", null);

		if(dropboxToken != null && dropboxClient == null)
		{
			DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
			dropboxClient = new DbxClientV2(config, dropboxToken);
		}


		// firstRun holds the version code last recorded. A lower value means a fresh install,
		// where it is 0, or an upgrade. This block runs once, and firstRun is then set to
		// currentVersionCode below.
		if(firstRun < currentVersionCode)
		{
			// The installed companion apps decide which single promotion is posted. Rubric Scorer
			// comes first, then Class Planner, then the Facebook page.
			boolean classPlannerPro = false;
			try 
			{
			    getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
			    classPlannerPro = true;
			} 
			catch (PackageManager.NameNotFoundException ignored) 
			{

			}
			boolean rubricScorerPro = false;
			try 
			{
			    getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
			    rubricScorerPro = true;
			} 
			catch (PackageManager.NameNotFoundException ignored)
			{

			}
			
			// The notification channel and the promotions are only set up on Android O and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        CharSequence name = getString(R.string.ChannelName);
		        String description = getString(R.string.ChannelDescription);
		        int importance = NotificationManager.IMPORTANCE_LOW;
		        // The same channel id is passed to each builder below, so the channel must be
		        // created before any notification is posted.
		        NotificationChannel mChannel = new NotificationChannel("channel_updates", name, importance);
		        mChannel.setDescription(description);
		        notificationManager.createNotificationChannel(mChannel);
		        Intent launchIntent2;
		        PendingIntent pIntent2;
		        String uri;
		        if(!rubricScorerPro)
		        {
			        launchIntent2 = new Intent(Intent.ACTION_VIEW);
					// The store link depends on market. Any value that is not listed gives an
					// empty URI.
					if(market.equals("Google"))
					{
						uri = "market://details?id=com.apps.ips.rubricscorer2";
					}
					else if(market.equals("Amazon"))
					{
						uri = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
					}
					else if(market.equals("SS"))
					{
						uri = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2";
					}
					else
					{
						uri ="";
					}
		        	launchIntent2.setData(Uri.parse(uri));
		        	pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	b.i.b.AppCompatActivity builder2 = new b.i.b.AppCompatActivity(this, "channel_updates");
		        	builder2.o.icon = R.drawable.vector_import;
		        	builder2.e(getString(R.string.RubricScorerApp));
		        	builder2.d(getString(R.string.TryOutRubricScorer));
		        	builder2.h = 0;
		        	builder2.g = pIntent2;
		        	builder2.c(true);

		        	m notificationManager2 = new m(this);
		        	// Each promotion uses its own notification id (3976, 1342, 5476), so posting
		        	// one does not replace another.
		        	notificationManager2.a(3976, builder2.a());
		        }
		        else if(!classPlannerPro)
		        {
			        launchIntent2 = new Intent(Intent.ACTION_VIEW);
					if(market.equals("Google"))
					{
						uri = "market://details?id=com.apps.ips.classplanner2";
					}
					else if(market.equals("Amazon"))
					{
						uri = "amzn://apps/android?p=com.apps.ips.classplanner2";
					}
					else if(market.equals("SS"))
					{
						uri = "samsungapps://ProductDetail/com.apps.ips.classplanner2";
					}
					else
					{
						uri ="";
					}
					launchIntent2.setData(Uri.parse(uri));
		        	pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	b.i.b.AppCompatActivity builder2 = new b.i.b.AppCompatActivity(this, "channel_updates");
		        	builder2.o.icon = R.drawable.vector_import;
		        	builder2.e(getString(R.string.ClassPlannerApp));
		        	builder2.d(getString(R.string.TryOutClassPlanner));
		        	builder2.h = 0;
		        	builder2.g = pIntent2;
		        	builder2.c(true);

		        	m notificationManager2 = new m(this);
		        	notificationManager2.a(1342, builder2.a());
		        }
		        else
		        {
					launchIntent2 = new Intent(Intent.ACTION_VIEW);
					boolean facebookInstalled = false;
					try 
					{
					    getPackageManager().getApplicationInfo("com.facebook.katana", 0);
					    facebookInstalled = true;
					} 
					catch (PackageManager.NameNotFoundException ignored)
					{

					}
					// The Facebook app's own link is used when it is installed; otherwise the web
					// page opens.
					if(facebookInstalled)
					{
						launchIntent2.setData(Uri.parse("fb://page/100000000000000"));
					}
					else
					{
						launchIntent2.setData(Uri.parse("https://www.facebook.com/ExampleGradebookPage/"));
					}
					pIntent2 = PendingIntent.getActivity(this, 0, launchIntent2, 0);
		        	b.i.b.AppCompatActivity builder2 = new b.i.b.AppCompatActivity(this, "channel_updates");
		        	builder2.o.icon = R.drawable.vector_facebook;
		        	builder2.e(getString(R.string.OFaceBookNotificationTitle));
		        	builder2.d(getString(R.string.OFaceBookNotificationMessage));
		        	builder2.h = 0;
		        	builder2.g = pIntent2;
		        	builder2.c(true);

		        	m notificationManager2 = new m(this);
		        	notificationManager2.a(5476, builder2.a());
		        }
			}
			// Installs upgraded from a version below 81 restore purchases, on the Google market
			// only.
			if(firstRun < 81)
			{
				final GlobalVar globalVar = (GlobalVar)getApplicationContext();
                if(market.equals("Google"))
				{
					Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
						@Override
						public void onReceived(PurchaserInfo purchaserInfo) {
							// A missing Premium entitlement is treated the same as an inactive
							// one. Either way, premium is switched off and the lock icons are
							// refreshed.
							if(purchaserInfo.getEntitlements().get("Premium") != null)
							{
								if(purchaserInfo.getEntitlements().get("Premium").isActive())
								{
									globalVar.setPurchased(Boolean.TRUE);
									isPremium = true;
									updateLockIcons();
									applyPremiumState();
								}
								else
								{
									globalVar.setPurchased(Boolean.FALSE);
									isPremium = false;
									updateLockIcons();
									applyPremiumState();
								}
							}
							else
							{
								globalVar.setPurchased(Boolean.FALSE);
								isPremium = false;
								updateLockIcons();
								applyPremiumState();
							}

						}

						@Override
						public void onError(PurchasesError error) {

						}
					});

				}


			}
			if(firstRun < 85)
			{
				// The Islamic date format falls back to western before Android O. This put is not
				// committed here; the commit in either branch below saves it.
				if(prefs.getString("dateDisplayFormat","western").equals("islamic") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
					prefsEditor.putString("dateDisplayFormat","western");
			}
			// A non-zero firstRun means an upgrade, which shows WhatsNew. Zero means a fresh
			// install, which gets the welcome dialog instead.
			if(firstRun > 0)
			{
				Intent intent = new Intent(this, WhatsNew.class);

				intent.putExtra("firstRunNumber", firstRun);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("scale", density);
				intent.putExtra("darkMode",darkMode);
				intent.putExtra("market",market);
				// The new version code is committed before WhatsNew starts, so returning to this
				// activity does not show it again.
				firstRun = currentVersionCode;
				prefsEditor.putInt("firstRunDialog", firstRun);
				prefsEditor.commit();

				startActivity(intent);
			}
			else
			{
				firstRun = currentVersionCode;
				prefsEditor.putInt("firstRunDialog", firstRun);
				prefsEditor.commit();
				// Amazon builds get their own welcome text.
				if(market.equals("Amazon"))
				{
					showMessageDialog(getString(R.string.Welcome),getString(R.string.WhatsNewFreeAmazon));
				}
				else
				{
					showMessageDialog(getString(R.string.Welcome),getString(R.string.WhatsNewFree));
				}
			}


		}
		else
		{

			boolean cloudConnected = false;
			if(dropboxClient != null)
			{
				cloudConnected = true;
			}
			// Either Dropbox or Drive counts as a connected cloud account.
			if(driveCredential.getSelectedAccount() != null)
			{
				cloudConnected = true;
			}
			// -1000 marks that no check has been recorded yet.
			long lastCloudCheckTime = prefs.getLong("lastCloudCheck", -1000);
			if(lastCloudCheckTime == -1000)
			{
				// The first check time is set six days in the past. The 10-day reminder below then
				// first appears about four days later, on the next resume after that.
				prefsEditor.putLong("lastCloudCheck", (System.currentTimeMillis() - 86400*6*1000));
				prefsEditor.commit();

			}
			else if(!cloudConnected && (System.currentTimeMillis() - lastCloudCheckTime)/(86400000) > 10)
			{
				//no cloud account connected
				androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.CloudBackupMessage))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.GoToCloudBackup), new TeacherAideOpenCloudAccountListener(this))
				.setNegativeButton(getString(R.string.Dismiss), new TeacherAideProEmptyDialogListener(this));

				alertDialogBuilder.create().show();
				prefsEditor.putLong("lastCloudCheck", System.currentTimeMillis());
				prefsEditor.commit();
			}
		}
		// Only applies when fingerprint lock is enabled and this activity instance has not already
		// prompted.
		if(!biometricAuthenticated && prefs.getBoolean("useFingerPrint",false))
		{
			o biometricManager = new o(new o.c_2(this));
			// 255 asks for weak biometrics; 0 means authentication is available
			if (biometricManager.a(255) == 0)
			{
				// The flag is set before the prompt starts, so the onResume that runs when
				// returning from it does not launch the prompt a second time.
				biometricAuthenticated = true;
				Intent intent = new Intent(this, BiometricAuthentication.class);
				intent.putExtra("scale", density);
				intent.putExtra("darkMode",darkMode);
				startActivity(intent);
			}
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the prompt state across recreation; onRestoreInstanceState reads it back.
		outState.putBoolean("biometricIsAuthenticated", biometricAuthenticated);
	}

}
