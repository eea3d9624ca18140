package iap.core;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;

/**
 * Stand-in piece of the store vendor's IAP helper (see README, "Stand-ins"), written from its callers.
 * The purchase screen's hold on the vendor helper: the IapHelper instance for the screen's context.
 */
public class AppStateHelper {
	/**
	 * The vendor helper this screen holds; the same object every caller of this instance sees.
	 */
	public final IapHelper iapHelper;
	/**
	 * Private, so create is the only way to get one.
	 */
	private AppStateHelper(IapHelper iapHelper){
		this.iapHelper = iapHelper;
	}
	/**
	 * Takes the instance from IapHelper.getInstance for this activity.
	 */
	public static AppStateHelper create(Activity activity){
		return new AppStateHelper(IapHelper.getInstance(activity));
	}
}
