/*
 * Saves the WhatsApp dialing code typed into a dialog, shows it with a leading plus sign, and then
 * hides the keyboard.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

import app.util.TextBuilders;

/**
 * Onclick listener for Alert dialog with keyboard display
 *
 * @see AlertDialog
 */
public class BulkEmailWhatsAppListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    private final SettingsBulkEmailOptions options;

    public BulkEmailWhatsAppListener(SettingsBulkEmailOptions options, EditText input)
    {
        this.options = options;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Surrounding spaces are trimmed, so an entry of only spaces counts as empty.
        options.whatsAppCode = (input.getText().toString()).trim();
        // The trimmed text is committed under "whatsAppCode" before any fallback, so an empty
        // entry is stored as empty.
        options.prefsEditor.putString("whatsAppCode", options.whatsAppCode);
        options.prefsEditor.commit();
        if (options.whatsAppCode.equals("") == false) {
            // A code of 44 is shown as "+44" in the code view.
            TextBuilders.setTextAppended(TextBuilders.newBuilderWith("+"), options.whatsAppCode, options.whatsAppCodeView);
        } else if (options.whatsAppCode.equals("")) { //  Default to local dialing code
            // For an empty entry, the field alone takes the dialing code for the device locale's
            // country; preferences and the view keep what was set above.
            String defaultCode = options.getResources().getConfiguration().locale.getCountry();
            options.whatsAppCode = options.getDialingCode(defaultCode);
        }
        InputMethodManager imm = (InputMethodManager) options.getSystemService(options.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
