/*
 * Round-trips a year of data and the app settings through their files. seedYear fills shared
 * preferences with one year's keys, PrefsWriter.createBackup writes them to a temporary file, and
 * restoreBackup reads them back into the same year or into another one. The tests then compare the
 * preferences key by key. Year, term and class are coded into key numbers: a class key is
 * year*10000 + term index*100 + class index, and a term's class-name key is year*100 + term index.
 * SettingsFileHandler does the same for settings, and files that are not backups are expected to
 * leave the preferences as they were.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.listeners.PrefsWriter;
import app.ui.listeners.SettingsFileHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/** The rules the backup jobs rest on: the year backup file and the settings file, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class BackupFormatTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, for the files it writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A year with two classes in two terms, every kind of class and student data a backup carries. */
    static void seedYear(int y) {
        // For year 0 this gives 205 and for year 1 it gives 10205, so Ann's grade key is
        // as205AnnLee7 in one year and as10205AnnLee7 in the other.
        int k = y * 10000 + 2 * 100 + 5;                 // term 3, class 6
        // Values hold the sequences *! and #!, empty entries and two students in one class, one
        // active and one inactive, so a backup must carry these unchanged. commit is synchronous,
        // so the keys are present as soon as seedYear returns.
        Ui.prefs().edit()
                .putString("yearNames", " ,2023,2024,2025, ")
                .putString("templateCoordinates1-" + y, " ,10,20,30,40, ")
                .putString("templateCoordinates2-" + y, " ,5,6, ")
                .putString("customTitles" + y, " ,Locker,Bus, ")
                .putString("termNames" + y, " ,Fall,Winter,Spring,Summer,T5,T6, ")
                .putString("allStudentsList" + y, " ,Ann,Lee,7,Bo,Kim,8, ")
                .putString("year" + y + "AnnLee7", " ,Ann,Lee,7,,0,F,555,ann@school.example,1 Elm!*Town,,,,,,,,,,0,Email,,,,,0,Email,12,B7,2012-01-02, ")
                .putString("year" + y + "BoKim8", " ,Bo,Kim,8,,0,M,,bo@school.example,,,,,,,,,,,0,Email,,,,,0,Email,,,, ")
                .putString("cn" + (y * 100), classNames("Homeroom"))
                .putString("cn" + (y * 100 + 2), classNames("A", "B", "C", "D", "E", "Algebra"))
                .putString("classClassroomIds" + (y * 100 + 2), " ,,,,,,c-77,,,,,,,,,,,,,,, ")
                .putString("classStudentNames" + (y * 10000), " ,Bo,Kim,8,active, ")
                .putString("as" + (y * 10000) + "BoKim8", " ,4, ")
                .putString("title" + (y * 10000), " ,Warm-up, ")
                .putString("classStudentNames" + k, " ,Ann,Lee,7,active,Bo,Kim,8,inactive, ")
                .putBoolean("categoryEnabled" + k, true)
                .putBoolean("weightingEnabled" + k, true)
                .putBoolean("standardEnabled" + k, true)
                .putInt("seatingChartTemplateInt" + k, 2)
                .putInt("seatingChartTemplateIntTwo" + k, 3)
                .putString("w" + k, " ,Tests,60,Homework,40, ")
                .putString("customGrades" + k, " ,A+,98, ")
                .putString("gradeScale" + k, " ,true,A,90,B,80, ")
                .putString("date" + k, " ,1700000000000,1700086400000, ")
                .putString("classNotes" + k, " ,Fire drill*! 10am#!Bring coats,, ")
                .putString("title" + k, " ,Quiz*! part 1,Essay, ")
                .putString("Adescription" + k, " ,Ch. 1#!Ch. 2,, ")
                .putString("Adate" + k, " ,1700000000000,1700086400.5, ")
                .putString("mxp" + k, " ,10,20, ")
                .putString("Acat" + k, " ,Tests,Homework, ")
                .putString("AclassroomId" + k, " ,w-1,, ")
                .putString("attendance" + k + "AnnLee7", " ,P,UA, ")
                .putString("attendanceCom" + k + "AnnLee7", " ,,late bus, ")
                .putString("as" + k + "AnnLee7", " ,9,MISSING, ")
                .putString("assignmentCom" + k + "AnnLee7", " ,good,, ")
                .putString("sNotes" + k + "AnnLee7", " ,1700000000000,On task,P, ")
                .putString("as" + k + "BoKim8", " ,EXEMPT,15, ")
                .putString("seatCoordinates" + k, " ,1,2,3,4, ")
                .putString("seatCoordinatesTwo" + k, " ,5,6,7,8, ")
                .putString("groupStudents" + k, " ,AnnLee7,BoKim8, ")
                .putString("groupNumbers" + k, " ,1,1, ")
                .commit();
    }

    /** A term's 20 class names: these, then "Room 7" and so on (a backup writes "Period N" for a name left empty). */
    static String classNames(String... first) {
        // Starts with " ," and ends with " ", the same framing every list value in seedYear has.
        StringBuilder s = new StringBuilder(" ,");
        // Names beyond the ones given are numbered by position: classNames("Homeroom") gives "
        // ,Homeroom,Room 2,...,Room 20, ".
        for (int i = 0; i < 20; i++) s.append(i < first.length ? first[i] : "Room " + (i + 1)).append(",");
        return s.append(" ").toString();
    }

    @Test
    public void aBackupFileRestoredGivesBackEveryKeyOfTheYear() throws Exception {
        seedYear(0);
        // A sorted copy taken before anything changes, so it still holds the seeded values after
        // the year is cleared.
        Map<String, ?> before = new TreeMap<>(Ui.prefs().getAll());
        String path = folder.newFile("y0.txt").getPath();
        new PrefsWriter().createBackup(Ui.app(), path, "phone");
        String[] lines = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\n");
        // The header is checked on the second line of the file, with the device type passed to
        // createBackup after the comma.
        assertEquals("TAP Backup Version 18,phone", lines[1]);

        new PrefsWriter().clearYearData(Ui.app(), 0);
        assertNull(Ui.prefs().getString("as20205AnnLee7", null));
        new PrefsWriter().restoreBackup(Ui.app(), path, 0, "phone");

        Map<String, ?> after = Ui.prefs().getAll();
        // Only keys that existed before are compared; a key the restore adds is not checked.
        for (String key : before.keySet()) {
            assertEquals(key, before.get(key), after.get(key));
        }
    }

    @Test
    public void restoringIntoAnotherYearReplacesThatYearOnly() throws Exception {
        seedYear(0);
        // year 2 holds older data, in a class the backup leaves empty
        Ui.prefs().edit()
                .putString("allStudentsList1", " ,Old,Kid,1, ")
                .putString("year1OldKid1", " ,Old,Kid,1, ")
                .putString("classStudentNames10103", " ,Old,Kid,1,active, ")
                .putString("as10103OldKid1", " ,3, ")
                .putString("title10103", " ,Old quiz, ")
                .putString("classNotes10103", " ,old note, ")
                .commit();
        String path = folder.newFile("y0.txt").getPath();
        new PrefsWriter().createBackup(Ui.app(), path, "phone");

        // Restores the year 0 file into year 1, so each key is renumbered: class 205 becomes 10205
        // and the class-name key cn2 becomes cn102.
        new PrefsWriter().restoreBackup(Ui.app(), path, 1, "phone");

        SharedPreferences p = Ui.prefs();
        assertEquals(" ,Ann,Lee,7,Bo,Kim,8, ", p.getString("allStudentsList1", null));
        assertEquals(p.getString("year0AnnLee7", null), p.getString("year1AnnLee7", null));
        assertEquals(" ,9,MISSING, ", p.getString("as10205AnnLee7", null));
        assertEquals(classNames("A", "B", "C", "D", "E", "Algebra"), p.getString("cn102", null));
        // The year names list starts as " ,2023,2024,2025, " with year 0 at position 1; restoring
        // into year 1 is expected to write the backed-up year's name into position 2.
        assertEquals(" ,2023,2023,2025, ", p.getString("yearNames", null));
        // Class 10103 (year 1, term 2, class 4) is not in the backup, yet these keys are expected
        // to be gone, so the test requires the restore to clear the target year rather than only
        // overwrite the keys it carries.
        for (String gone : new String[]{"year1OldKid1", "classStudentNames10103", "as10103OldKid1", "title10103", "classNotes10103"}) {
            assertFalse(gone, p.contains(gone));
        }
        // the year backed up is untouched
        assertEquals(" ,9,MISSING, ", p.getString("as205AnnLee7", null));
    }

    @Test
    public void aFileThatIsNoBackupOrIsMissingChangesNothing() throws Exception {
        seedYear(0);
        Map<String, ?> before = new TreeMap<>(Ui.prefs().getAll());
        File notABackup = folder.newFile("notes.txt");
        // Text with no backup header, followed by an empty line.
        Files.write(notABackup.toPath(), "Shopping\nmilk,eggs\n\n".getBytes(StandardCharsets.UTF_8));

        new PrefsWriter().restoreBackup(Ui.app(), notABackup.getPath(), 0, "phone");
        // A path whose file was never created; since the test only declares throws Exception, any
        // exception from either call fails it.
        new PrefsWriter().restoreBackup(Ui.app(), new File(folder.getRoot(), "gone.txt").getPath(), 0, "phone");

        // Comparing the whole sorted map also catches keys that were added, not only ones changed
        // or removed.
        assertEquals(before, new TreeMap<>(Ui.prefs().getAll()));
    }

    @Test
    public void theSettingsFileGivesBackEverySettingItCarries() throws Exception {
        // One value of each kind the settings file carries: framed lists, booleans, an int, a list
        // without the " ," framing and a header text containing #!.
        Ui.prefs().edit()
                .putString("defaultAttendanceSymbols", " ,P,A,T,AE,TE,W,E,D,C1,C2,C3,C4, ")
                .putString("defaultAttendanceText", " ,Here,Away,Late,,,,,,,,,, ")
                .putString("defaultCountAsAbsence", " ,false,true,true,true,false,true,false,false,false,false,false,false, ")
                .putString("attendanceColorInt", "1,2,3,4,5,6,7,8,9,10,11,12,")
                .putString("advisors", " ,Alex Rivera,555-0100,alex@school.example,A1, ")
                .putString("attendanceCriteria", " ,3,2,1,-1,2,-1, ")
                .putString("gradeCriteria", " ,MISSING,ABSENT,3,65, ")
                .putBoolean("firstNameFirst", false).putBoolean("studentNumbers", false)
                .putBoolean("showPhotos", false).putBoolean("seatsLocked", true)
                .putString("standardValues", " ,Top,T,100,Mid,M,80,Low,L,60,Start,S,40,,,0, ")
                .putString("gradeRangeValues", " ,90,80,70,60, ")
                .putBoolean("randomVoiceEnabled", false).putBoolean("speakFirstNameOnly", true)
                .putBoolean("callOneTime", false).putBoolean("highlightStudents", true)
                .putString("positiveNotes", " ,Kind,,,,,,,,,, ")
                .putString("negativeNotes", " ,Late,,,,,,,,,, ")
                .putString("pdfHeaderText", "Lincoln High#!Room 12")
                .putInt("defaultAttendanceIntValue", 0)
                .commit();
        Map<String, ?> before = new TreeMap<>(Ui.prefs().getAll());
        String path = folder.newFile("settings.txt").getPath();
        new SettingsFileHandler().exportSettings(Ui.app(), path, "phone");

        SharedPreferences.Editor e = Ui.prefs().edit();
        // Removes exactly the keys that were set, so the import has to bring every one of them
        // back.
        for (String key : before.keySet()) e.remove(key);
        e.commit();
        new SettingsFileHandler().importSettings(path, Ui.app());

        assertEquals(before, new TreeMap<>(Ui.prefs().getAll()));

        // a file that is not a settings file changes nothing
        File other = folder.newFile("other.txt");
        // A file with a settings header but no setting lines; importing it must leave the
        // preferences as they were just restored.
        Files.write(other.toPath(), "TAP Settings Version 5,phone\n\n".getBytes(StandardCharsets.UTF_8));
        new SettingsFileHandler().importSettings(other.getPath(), Ui.app());
        assertEquals(before, new TreeMap<>(Ui.prefs().getAll()));
    }
}
