package iap.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import iap.ui.dialog.ConfirmDialog;

/**
 * Stand-in piece of the store vendor's IAP helper (see README, "Stand-ins"), written from its callers.
 * Checks on the vendor's store app, and the dialog a purchase screen shows when one fails.
 */
public class PurchaseUtils {
	/**
	 * The store app's package, which both installation checks look up.
	 */
	private static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

	/**
	 * Told which button closed a ConfirmDialog.
	 */
	public interface ResultHandler {
		void onResult(int which);
	}

	/**
	 * An uninstalled store is reported as false instead of an exception.
	 */
	public static boolean isStoreInstalled(Context context){
		try {
			context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True only when the store app is installed and not disabled; a missing store gives false, as
	 * in isStoreInstalled.
	 */
	public static boolean isInAppPurchaseEnabled(Context context){
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0);
			return info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * No build of the vendor's store can be verified on this machine, so no installation counts as valid.
	 */
	public static boolean isValidInstallation(Context context){
		return false;
	}

	/**
	 * Shows title and message with OK (and Cancel when there is an action). OK runs the action;
	 * either button finishes the activity when closeActivity is set. With show false nothing is
	 * shown and only the finish happens.
	 */
	public static void showDialog(final Activity activity, String title, String message, final boolean closeActivity,
			final Runnable action, boolean show){
		// Nothing is shown, so the action never runs; only the finish is kept.
		if(!show){
			if(closeActivity){
				activity.finish();
			}
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(activity, 0);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The dialog serves as the click listener of its own buttons and reports through this
		// DialogResult.
		dialog.listener = new DialogResult(activity, closeActivity, action);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), dialog);
		// Without an action there is nothing to decline, so only OK is offered.
		if(action != null){
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), dialog);
		}
		dialog.show();
	}

	private static class DialogResult implements ConfirmDialog.DialogListener, ResultHandler {
		private final Activity activity;
		private final boolean closeActivity;
		private final Runnable action;
		DialogResult(Activity activity, boolean closeActivity, Runnable action){
			this.activity = activity;
			this.closeActivity = closeActivity;
			this.action = action;
		}
		@Override
		public void onResult(int which){
			// Cancel, or OK without an action, skips straight to the finish.
			if(which == AlertDialog.BUTTON_POSITIVE && action != null){
				// The action runs before finish, while the activity is still open.
				action.run();
			}
			if(closeActivity){
				activity.finish();
			}
		}
	}
}
