/*
 * Reads and writes a line-based settings text file that mirrors values kept in the "UserDB" shared
 * preferences. exportSettings writes a version 13 header with a device tag, then a blank line,
 * then one preference per line in a fixed order. importSettings reads the file into rows and
 * chooses a row layout from the first field of the header (versions 6 to 13). It stores each row
 * back through the editor and commits. Older advisor rows go through putAdvisors, which writes to
 * the same editor, so it relies on importSettings having set that editor before it is called.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps no state between calls beyond prefs and editor, and each public method reassigns those at
 * its start.
 */
public class SettingsFileHandler 
{		
	//Preferences and Editors
	public SharedPreferences prefs;
	/**
	 * Created in importSettings and shared with putAdvisors. Puts stay pending until the matching
	 * version branch calls commit.
	 */
	public SharedPreferences.Editor editor;
	
	/**
	 * A missing file does nothing and shows no toast. An unknown header shows a toast. Inside a
	 * version branch, any exception from a short or malformed file skips the commit, so none of
	 * that branch's puts are saved.
	 */
	public void importSettings(String importPath, Context context)
	{
		// Reassigned on every import, so the editor used by putAdvisors always belongs to the
		// current call.
		prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		editor =  prefs.edit();
		
		File importFile = new File(importPath);
    	
    	BufferedReader reader;
    	
    	String lineReader;
    	
    	// Up to 30 lines are kept. Version 13 reads rows up to index 15, and any row never read
    	// stays null.
    	String[] aRows = new String[30];
    	
    	String[] aName;
    	
    	int i;
    	
    	if(importFile.exists()) //Import file versions 6 through 13
    	{
    		try 
    		{
    			//Read file
     		   reader = new BufferedReader(new FileReader(importFile));
     		   
     		   // Read
     		   i = 0;
     		   // Each line fills the next slot in order, so row index equals line number starting
     		   // at 0.
     		   while((lineReader = reader.readLine()) != null)
     		   {
     		     aRows[i] = lineReader;

     		     //Increment row
     		     i++;
     		   }
    		}
    		catch (IOException e1)
    		{
    			// A read failure is only printed, and the rows read before it are still parsed
    			// below.
    			e1.printStackTrace();
    		}
     		   
     		//Check which settings file version it is
         	aName = (aRows[0] == null) ? new String[] {""} : aRows[0].split(",");
         	   
         	// An empty file leaves aRows[0] null, so it matches no version and falls through to
         	// the invalid-file toast.
         	if(aName[0].equals("TAP Settings Version 13"))
         	{
         		// Row 0 is the header and row 1 is the blank line exportSettings writes, so values
         		// start at row 2. Rows 2 to 15 follow the same order exportSettings writes them.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   editor.putString("defaultCountAsAbsence", aRows[4]);
                   editor.putString("attendanceColorInt", aRows[5]);
                   editor.putString("advisors", aRows[6]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   // Row 9 is "int,firstNameFirst,studentNumbers,showPhotos,seatsLocked". Field 0
                   // is ignored and defaultAttendanceIntValue is reset to 0 instead of taken from
                   // the file.
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   // Only the exact text "true" gives true; anything else, including "True" or an
                   // empty field, stores false.
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               // These two rows are copied whole, with no check of their inner format.
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
	               // The row is enabled, callOneTime, speakFirstNameOnly, highlightStudents.
	               String[] aVoiceOptions = aRows[12].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               // Both notes rows are stored as raw strings, unparsed.
	               editor.putString("positiveNotes", aRows[13]);                   
	               editor.putString("negativeNotes", aRows[14]);
	               // Only version 13 files carry this row.
	               editor.putString("pdfHeaderText", aRows[15]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 12"))
         	{
         		// Same row layout as version 13 but without row 15, so any pdfHeaderText already
         		// stored is left unchanged.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   editor.putString("defaultCountAsAbsence", aRows[4]);
                   editor.putString("attendanceColorInt", aRows[5]);
                   editor.putString("advisors", aRows[6]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   // Same options row as version 13: field 0 is skipped and fields 1 to 4 map to
                   // the four flags.
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
	               String[] aVoiceOptions = aRows[12].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[13]);                   
	               editor.putString("negativeNotes", aRows[14]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 11"))
         	{
         		// Has no attendanceColorInt row, so attendanceColorInt keeps its stored value.
         		// Every later row sits one index lower than in version 12: advisors at 5, options
         		// at 8, voice at 11, notes at 12 and 13.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   editor.putString("defaultCountAsAbsence", aRows[4]);                   
                   editor.putString("advisors", aRows[5]);
                   editor.putString("attendanceCriteria", aRows[6]);
                   editor.putString("gradeCriteria", aRows[7]);
                   
                   // The options row here is row 8, one lower than in versions 12 and 13.
                   String[] aOptions = aRows[8].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               editor.putString("standardValues", aRows[9]);
	               editor.putString("gradeRangeValues", aRows[10]);
	               
	               String[] aVoiceOptions = aRows[11].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[12]);                   
	               editor.putString("negativeNotes", aRows[13]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 10"))
         	{
         		// Matches version 11 up to advisors at row 5, but rows 6 and 7 are skipped.
         		// Criteria start at 8, and each later row is two higher than in version 11, ending
         		// with negativeNotes at 15.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   editor.putString("defaultCountAsAbsence", aRows[4]);                   
                   editor.putString("advisors", aRows[5]);
                   editor.putString("attendanceCriteria", aRows[8]);
                   editor.putString("gradeCriteria", aRows[9]);
                   
                   // Options come from row 10 in this layout.
                   String[] aOptions = aRows[10].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               editor.putString("standardValues", aRows[11]);
	               editor.putString("gradeRangeValues", aRows[12]);
	               
	               String[] aVoiceOptions = aRows[13].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[14]);                   
	               editor.putString("negativeNotes", aRows[15]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 9"))
         	{
         		// Has no defaultCountAsAbsence row, and advisors sit at row 4. Rows 5 and 6 are
         		// skipped, so from the criteria on, the indexes equal those of versions 12 and 13.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   editor.putString("advisors", aRows[4]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
	               String[] aVoiceOptions = aRows[12].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[13]);                   
	               editor.putString("negativeNotes", aRows[14]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 8"))
         	{
         		// Same row positions as version 9, except the advisor row is converted by
         		// putAdvisors instead of stored as it stands.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   // putAdvisors only stages the converted list on the editor; the commit below
                   // saves it along with the other rows.
                   putAdvisors(aRows[4]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	               if(aOptions[3].equals("true"))
	                   editor.putBoolean("showPhotos", true);
	               else
	               	  editor.putBoolean("showPhotos", false);
	               if(aOptions[4].equals("true"))
	                   editor.putBoolean("seatsLocked", true);
	               else
	               	  editor.putBoolean("seatsLocked", false);
	                   
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
	               String[] aVoiceOptions = aRows[12].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[13]);                   
	               editor.putString("negativeNotes", aRows[14]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 7"))
         	{
         		// Same rows as version 8, but the options row carries only firstNameFirst and
         		// studentNumbers, so showPhotos and seatsLocked keep their stored values.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   putAdvisors(aRows[4]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	                   
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
	               String[] aVoiceOptions = aRows[12].split(",");
	               if(aVoiceOptions[0].equals("true"))
	                   editor.putBoolean("randomVoiceEnabled", true);
	               else
	            	   editor.putBoolean("randomVoiceEnabled", false);
	               if(aVoiceOptions[1].equals("true"))
	                   editor.putBoolean("callOneTime", true);
	               else
	                   editor.putBoolean("callOneTime", false);
	               if(aVoiceOptions[2].equals("true"))
	                   editor.putBoolean("speakFirstNameOnly", true);
	               else
	            	   editor.putBoolean("speakFirstNameOnly", false);
	               if(aVoiceOptions[3].equals("true"))
	                   editor.putBoolean("highlightStudents", true);
	               else
	                   editor.putBoolean("highlightStudents", false);
	                   
	               editor.putString("positiveNotes", aRows[13]);                   
	               editor.putString("negativeNotes", aRows[14]);
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else if(aName[0].equals("TAP Settings Version 6"))
         	{
         		// Stops after gradeRangeValues at row 11, so the voice flags and both notes rows
         		// keep their stored values.
         		try
         		{
         		   //Read setting values
         		   editor.putString("defaultAttendanceSymbols", aRows[2]);
         		   editor.putString("defaultAttendanceText", aRows[3]);
                   putAdvisors(aRows[4]);
                   editor.putString("attendanceCriteria", aRows[7]);
                   editor.putString("gradeCriteria", aRows[8]);
                   
                   String[] aOptions = aRows[9].split(",");
                   editor.putInt("defaultAttendanceIntValue", 0);
                   if(aOptions[1].equals("true"))
                       editor.putBoolean("firstNameFirst", true);
                   else
                 	  editor.putBoolean("firstNameFirst", false);
	               if(aOptions[2].equals("true"))
	                   editor.putBoolean("studentNumbers", true);
	               else
	                 	  editor.putBoolean("studentNumbers", false);
	                   
	               editor.putString("standardValues", aRows[10]);
	               editor.putString("gradeRangeValues", aRows[11]);
	               
           			
		           //Commit
         		   editor.commit();
         		}
         		catch (Exception e)
         		{
         			//Malformed settings file, ignore
         		}
         	}
         	else
         	{
         		// Reached when the first header field matches none of the versions, including an
         		// empty file whose header became "".
         		showToast(context, "Not a valid settings file");
         	}
    	}
	}
	
	// Converts an advisor list from an older settings file and stores it
	public void putAdvisors(String sAdvisors)
	{
		// Advisor i occupies fields 3i+1, 3i+2 and 3i+3; field 0 is a leading placeholder.
		String[] aAdvisors; // Holds the advisor fields, three per advisor
		// Starts with the " ," placeholder field so the result has the same bracketed form as the
		// input.
		String sAdvisorsTemp = " ,"; // Holds the list of advisors as they are being stored in the right format.
		
		// " , " stands for an empty list, and in that case nothing is put, so the stored advisors
		// stay as they were.
		if(!sAdvisors.equals(" , "))
		{
			aAdvisors = sAdvisors.split(",");
			
			int iAdvisorLength = aAdvisors.length;
			// The first and last fields are placeholders, leaving three per advisor. Example: "
			// ,A,B,C, " splits into [" ","A","B","C"," "], so length 5 gives (5 - 2) / 3 = 1
			// advisor. Leftover fields that do not fill a group of three are ignored by the
			// integer division.
			int iNumberOfAdvisors = (iAdvisorLength - 2) / 3;
			
			for(int i = 0; i < iNumberOfAdvisors; i++)
			{
				// An advisor whose first field is empty is dropped from the converted list.
				if(!aAdvisors[i * 3 + 1].equals(""))
				{
					// Extends the running list with the advisor's first and second fields, passing
					// "," as the separator for each.
					StringBuilder builder = TextBuilders.newBuilderWith(TextBuilders.appendPair(TextBuilders.newBuilderWith(TextBuilders.appendPair(TextBuilders.newBuilderWith(sAdvisorsTemp), aAdvisors[i * 3 + 1], ",")), aAdvisors[i * 3 + 2], ","));
					// Adds the third field with ",," as its separator.
					sAdvisorsTemp = TextBuilders.appendPair(builder, aAdvisors[i * 3 + 3], ",,");
				}
			}
			
			// Adds the closing " " placeholder that pairs with the opening " ,".
			sAdvisorsTemp = TextBuilders.concat(sAdvisorsTemp," ");
	    		   
			// Only staged; the calling version branch commits it along with the other rows.
			editor.putString("advisors", sAdvisorsTemp);
		}
	}
	
	/**
	 * Writes rows in exactly the order the version 13 import branch reads them. Any preference not
	 * yet stored is written using the default given here. An IOException is only printed, which
	 * can leave a partly written file.
	 */
	public void exportSettings(Context context, String exportPath, String sDevice)
	{
		//Load user database
	    prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
	    
	    try 
	    {
	    	//Create text file
	        File fp = new File(exportPath);
	        BufferedWriter fop = new BufferedWriter(new FileWriter(fp));
	        
	        //Write version and device header
		    fop.write("TAP Settings Version 13");
		    
		    // "phone" and "stablet" share the phone tag, and any other unrecognized value is
		    // written as tablet. Import compares only the first header field, so this tag is not
		    // read back by importSettings.
		    if(sDevice.equals("phone") || sDevice.equals("stablet"))
		    	fop.write(",phone");
		    else if(sDevice.equals("mtablet"))
		    	fop.write(",mtablet");
		    else
		    	fop.write(",tablet");
		    
		    // The two newLine calls end the header and leave an empty row 1, which is why import
		    // starts reading at row 2.
		    fop.newLine();
		    fop.newLine();
		    
		    //Load exported settings and write them to a text file
		    fop.write(prefs.getString("defaultAttendanceSymbols",context.getString(R.string.defaultAttendanceSymbols)));
		    fop.newLine();
		    fop.write(prefs.getString("defaultAttendanceText",context.getString(R.string.defaultAttendanceText)));
		    fop.newLine();
		    // The list defaults start with " ," and end with ", ", giving placeholder first and
		    // last fields around the real values.
		    fop.write(prefs.getString("defaultCountAsAbsence"," ,false,true,false,true,false,true,false,false,false,false,false,false, "));
		    fop.newLine();
		    fop.write(prefs.getString("attendanceColorInt","8,0,3,1,5,13,16,17,17,17,17,17,"));
		    fop.newLine();
		    fop.write(prefs.getString("advisors", " , "));
		    fop.newLine();
		    
		    // The criteria rows are written as rows 7 and 8, right after advisors at row 6.
		    String criteria = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
		    String grades = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
		    
		    fop.write(criteria);
		    fop.newLine();
		    fop.write(grades);
		    fop.newLine();
		    
		    // Row 9 holds defaultAttendanceIntValue followed by four flags, joined by commas.
		    // Import skips the first field and reads the flags from fields 1 to 4.
		    fop.write(prefs.getInt("defaultAttendanceIntValue", 0) + "," + prefs.getBoolean("firstNameFirst",true) + "," + prefs.getBoolean("studentNumbers",true) + "," + prefs.getBoolean("showPhotos",true) + "," + prefs.getBoolean("seatsLocked",false));
		    fop.newLine();
		    fop.write(prefs.getString("standardValues"," ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, "));
		    fop.newLine();
		    fop.write(prefs.getString("gradeRangeValues", " ,85,75,60,50, "));
		    fop.newLine();
		    
		    boolean isPButton = prefs.getBoolean("randomVoiceEnabled", true);
		    boolean isCOT = prefs.getBoolean("callOneTime", true);
		    boolean isSFNO = prefs.getBoolean("speakFirstNameOnly", false);
		    boolean isHS = prefs.getBoolean("highlightStudents", false);
		    
		    // The booleans print as "true" or "false", the exact text the import compares against.
		    // The order written here matches the voice options order that import reads.
		    fop.write(isPButton + ",");
		    fop.write(isCOT +  ",");
		    fop.write(isSFNO + ",");
		    fop.write(isHS + "");
		    fop.newLine();
		    
		    String positive = prefs.getString("positiveNotes", " ,On task,Helping others,Great participation,Working hard,Great teamwork,,,,,, ");
		    String negative = prefs.getString("negativeNotes", " ,Disrespectful to teacher,Bullying,Interrupting others,Did not complete homework,Off task,Sleeping in class,Left class without permission,,,, ");
		    
		    fop.write(positive);
		    fop.newLine();
		    fop.write(negative);
		    fop.newLine();
		    
		    // pdfHeaderText defaults to empty, so row 15 is always written, possibly as an empty
		    // line.
		    String pdfHeader = prefs.getString("pdfHeaderText","");
		    fop.write(pdfHeader);
		    fop.newLine();
		    
			//Flush and close file
		    fop.flush();
		    // Close runs only on success; after an IOException the writer is left as it was.
		    fop.close();
	    }
	    catch (IOException e1)
	    {
	    	// The failure is only printed, and the caller gets no signal.
	    	e1.printStackTrace();
	    }
	}
	
	public void showToast(Context context, String message)
	{
		// Uses the application context from the given context and shows the message for the long
		// duration.
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
