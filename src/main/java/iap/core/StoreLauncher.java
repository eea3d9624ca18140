/*
 * A Runnable that, when run, opens whatever activity handles the store's version-info URI, and
 * does nothing if no activity on the device can handle it.
 */
package iap.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import iap.ui.IapActivity;

public class StoreLauncher implements Runnable{
	public final IapActivity activity;
	public StoreLauncher(IapActivity activity){
		this.activity = activity;
	}
	@Override 
	public void run(){
		Context context = activity.getApplicationContext();
		Uri uri = Uri.parse("samsungapps" + "://StoreVersionInfo/");
		Intent intent = new Intent();
		intent.setData(uri);
		// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context
		// rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// resolveActivity returns null when nothing handles the URI, so skipping startActivity
		// here avoids an ActivityNotFoundException.
		if(intent.resolveActivity(context.getPackageManager())!= null){
			context.startActivity(intent);
		}
	}
}
