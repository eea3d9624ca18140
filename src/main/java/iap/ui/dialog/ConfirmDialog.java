/*
 * An alert dialog that passes the user's choice to a listener, which is cast to ResultHandler. The
 * positive button dismisses the dialog and reports BUTTON_POSITIVE. The negative button and any
 * cancel report BUTTON_NEGATIVE through onCancel.
 */
package iap.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import iap.core.PurchaseUtils.ResultHandler;

import com.apps.ips.teacheraidepro3.R;

public class ConfirmDialog  extends AlertDialog implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener{
		public DialogListener listener = null;
		 public ConfirmDialog(Context context, int theme){
			 super(context, theme);
		   }
		public interface DialogListener {
		}
		@Override
		public void onCancel(DialogInterface dialog) {
		// The listener must also implement ResultHandler, or this cast throws ClassCastException.
		if(listener!=null){
			((ResultHandler)listener).onResult(AlertDialog.BUTTON_NEGATIVE);
		}
		}
		@Override
		public void onClick(DialogInterface dialog, int which){
			switch (which){
			case BUTTON_POSITIVE:
				if(listener!=null){
					dismiss();
					((ResultHandler)listener).onResult(AlertDialog.BUTTON_POSITIVE);
				}
				break;
			case BUTTON_NEGATIVE:
				// cancel() triggers onCancel, which reports the negative result to the listener.
				cancel();
				break;
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			int color = getContext().getResources().getColor(R.color.text_accent);
			// getButton returns the buttons only after super.onCreate has built the dialog's
			// views, so the coloring must follow that call.
			getButton(BUTTON_POSITIVE).setTextColor(color);
			getButton(BUTTON_NEGATIVE).setTextColor(color);
			setOnCancelListener(this);
		}
	}
