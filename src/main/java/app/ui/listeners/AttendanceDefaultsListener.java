/*
 * Resets the attendance settings screen to its defaults when a dialog button is clicked. Each
 * attendance type gets a color index from a fixed comma list and a symbol and name from string
 * resources. These go into the settings arrays and their text views, and then the same settings
 * object applies the colors and saves the defaults and colors.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsAttendance;

/*
 * This dialog listener restores the default attendance colors, symbols and names.
 */
public class AttendanceDefaultsListener implements DialogInterface.OnClickListener
{
	public final SettingsAttendance settings;
	
	public AttendanceDefaultsListener(SettingsAttendance settings)
	{
		this.settings = settings;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
			settings.getColor(R.color.PColor);
			settings.getColor(R.color.UAColor);
			settings.getColor(R.color.TUColor);
			settings.getColor(R.color.AEColor);
			settings.getColor(R.color.TEColor);
			settings.getColor(R.color.WColor);
			settings.getColor(R.color.EColor);
			settings.getColor(R.color.DColor);
			settings.getColor(R.color.C1Color);
			settings.getColor(R.color.C2Color);
			settings.getColor(R.color.C3Color);
			settings.getColor(R.color.C4Color);
			
			//Restore default colors
			String colors = "8,0,3,1,5,13,16,17,17,17,17,17";
			String[] colorParts = colors.split(",");
			// Only the first attendanceCount entries are used, and the list has twelve, so the
			// count must not exceed 12.
			for(int i = 0; i < settings.attendanceCount; i++)
			{
				settings.colorIndexes[i] = Integer.parseInt(colorParts[i]);
			}
			
			//Restore default symbols
			String defaultSymbols = settings.getString(R.string.defaultAttendanceSymbols);
			String[] defaultSymbolsParts = defaultSymbols.split(",");
			for(int i = 0; i < settings.attendanceCount; i++)
			{
				// The i + 1 index skips the first comma field of the resource, so type 0 takes
				// field 1, type 1 takes field 2, and so on.
				settings.symbols[i] = defaultSymbolsParts[i + 1];
				settings.symbolViews[i].setText(settings.symbols[i]);
			}
			
			//Restore default names
			String defaultNames = settings.getString(R.string.defaultAttendanceText);
			String[] defaultNamesParts = defaultNames.split(",");
			for(int i = 0; i < settings.attendanceCount; i++)
			{
				settings.descriptions[i] = defaultNamesParts[i + 1];
				settings.descriptionViews[i].setText(settings.descriptions[i]);
			}
			
			// Colors are applied only after all arrays are refilled, and the saves follow so the
			// stored values match what the views now show.
			settings.applyColors();
			settings.saveDefaults();
			settings.saveColors();
	}
}
