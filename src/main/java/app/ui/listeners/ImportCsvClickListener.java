/*
 * Runs when a period is picked in the import dialog and writes the CSV rows held by the import
 * screen into shared preferences. It reads the year's master student list and the chosen class
 * list once. For each named row it merges the row's columns into the student's stored record, or
 * creates a new record, and can add the student to the class list with blank attendance and
 * assignment entries. The in-memory list strings grow as rows are processed and are written back
 * and committed after each row. The import screen is then closed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.apps.ips.teacheraidepro3.ImportCSVView;

import static app.util.TextBuilders.appendPair;
import static app.util.TextBuilders.concat;
import static app.util.TextBuilders.concat3;
import static app.util.TextBuilders.concatIndex;
import static app.util.TextBuilders.getIndexedString;
import static app.util.TextBuilders.getIndexedStringFromBuilder;
import static app.util.TextBuilders.getSplitString;
import static app.util.TextBuilders.newBuilderQuint;
import static app.util.TextBuilders.newBuilderWith;
import static app.util.TextBuilders.putCompositeString;

/**
 * Imports the CSV rows into the student list and, if a period was picked, into that period's class list.
 */
public class ImportCsvClickListener implements DialogInterface.OnClickListener {

    /**
     * Import screen that owns the parsed cells, the header-to-column mapping, the preferences and
     * editor, and the per-row scratch fields filled below.
     */
    public final ImportCSVView importView;
    public ImportCsvClickListener(ImportCSVView view) {
        importView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's first item stands for no period: which = 0 gives currentPeriod -1, which
        // sets noPeriodSelected and skips every class-list write below.
        importView.currentPeriod = (which - 1);

        if (importView.currentPeriod >= 0) {
            importView.prefsEditor.putInt("currentPeriod", importView.currentPeriod);
        } else {
            importView.noPeriodSelected = true;
        }
        SharedPreferences prefs = importView.prefs;
        StringBuilder nb = newBuilderWith("allStudentsList");
        String studentListStr = getIndexedStringFromBuilder(nb, importView.currentYear, prefs, " , ");
        // Three fields per student between a leading and a trailing blank piece. For example, "
        // ,Ann,Lee,7, " splits into 5 pieces, giving (5 - 2) / 3 = 1.
        int currentStudentCount = (studentListStr.split(",").length - 2) / 3;
        // Trimming leaves a string that starts and ends with a comma, such as ",Ann,Lee,7,". That
        // lets the ",first,last,id," contains test match the first and last entries and lets new
        // entries be appended directly.
        studentListStr = studentListStr.trim();
        int yearTimes10000 = importView.currentYear * 10000;
        // Class-list key: year times 10000 plus marking period times 100 plus period. For example,
        // year 3, marking period 2 and period 5 give 30000 + 200 + 5 = 30205.
        int periodTimes100Plus = (importView.currentMP * 100) + yearTimes10000 + importView.currentPeriod;
        String studentNameListStr = getIndexedString("classStudentNames", periodTimes100Plus, importView.prefs, " , ");
        // Class lists hold four fields per student (first, last, id, status), hence the division
        // by 4.
        int currentStudentCount2 = (studentNameListStr.split(",").length - 2) / 4;
        studentNameListStr = studentNameListStr.trim();
        for (int y = 0; y < importView.rowCount; y++) {
            String firstNameStr;
            // A column missing from the mapping becomes an empty string. Commas are stripped
            // because every stored record and list is comma-separated.
            if (importView.headerPresent[0]) {
                firstNameStr = importView.cellData[y][importView.headerColumn[0]].replace(",", "").trim();
            } else {
                firstNameStr = "";
            }
            String lastNameStr;
            if (importView.headerPresent[1]) {
                lastNameStr = importView.cellData[y][importView.headerColumn[1]].replace(",", "").trim();
            } else {
                lastNameStr = "";
            }
            String idStr;
            if (importView.headerPresent[2]) {
                idStr = importView.cellData[y][importView.headerColumn[2]].replace(",", "").trim();
            } else {
                idStr = "";
            }
            String studentName = concat3(firstNameStr, lastNameStr, idStr);
            // Rows whose first name, last name and id are all empty are skipped, though the lists
            // are still written and committed below.
            if (!studentName.equals("")) {
                String newStudentStr = "," + newBuilderQuint(firstNameStr, ",", lastNameStr, ",", idStr)
                        .append(",").toString();
                // Matching is by substring on ",first,last,id," so an existing student is found
                // only when all three parts agree exactly.
                boolean studentInList = studentListStr.contains(newStudentStr);
                if (importView.headerPresent[3]) {
                    importView.gender = importView.cellData[y][importView.headerColumn[3]].replace(",", "")
                            .trim();
                    // Only "M" and "F" are kept. Any other value becomes empty, which for an
                    // existing student keeps the stored gender.
                    if (!importView.gender.equals("M") && !importView.gender.equals("F")) {
                        importView.gender = "";
                    }

                } else {
                    importView.gender = "";
                }
                if (importView.headerPresent[4]) {
                    importView.column4Value = importView.cellData[y][importView.headerColumn[4]].replace(",", "").trim();
                } else {
                    importView.column4Value = "";
                }

                if (importView.headerPresent[5]) {
                    // Unlike the other columns, commas here are kept, encoded as "!*", instead of
                    // being removed.
                    importView.column5Value = importView.cellData[y][importView.headerColumn[5]].replace(",", "!*")
                            .trim();
                } else {
                    importView.column5Value = "";
                }

                if (importView.headerPresent[6]) {
                    importView.column6Value = importView.cellData[y][importView.headerColumn[6]].replace(",", "").trim();
                } else {
                    importView.column6Value = "";
                }

                if (importView.headerPresent[7]) {
                    importView.column7Value = importView.cellData[y][importView.headerColumn[7]].replace(",", "").trim();
                } else {
                    importView.column7Value = "";
                }
                if (importView.headerPresent[8]) {
                    importView.column8Value = importView.cellData[y][importView.headerColumn[8]].replace(",", "").trim();
                } else {
                    importView.column8Value = "";
                }
                if (importView.headerPresent[9]) {
                    importView.column9Value = importView.cellData[y][importView.headerColumn[9]].replace(",", "").trim();
                } else {
                    importView.column9Value = "";
                }
                if (importView.headerPresent[10]) {
                    importView.column10Value = importView.cellData[y][importView.headerColumn[10]].replace(",", "").trim();
                } else {
                    importView.column10Value = "";
                }
                if (importView.headerPresent[11]) {
                    importView.column11Value = importView.cellData[y][importView.headerColumn[11]].replace(",", "").trim();
                } else {
                    importView.column11Value = "";
                }
                if (importView.headerPresent[12]) {
                    Log.e("TAPro33", "" + importView.headerColumn[12]);
                    importView.column12Value = importView.cellData[y][importView.headerColumn[12]].replace(",", "").trim();
                } else {
                    importView.column12Value = "";
                }
                if (importView.headerPresent[13]) {
                    importView.column13Value = importView.cellData[y][importView.headerColumn[13]].replace(",", "").trim();
                } else {
                    importView.column13Value = "";
                }
                if (importView.headerPresent[14]) {
                    importView.column14Value = importView.cellData[y][importView.headerColumn[14]].replace(",", "").trim();
                } else {
                    importView.column14Value = "";
                }
                if (importView.headerPresent[15]) {
                    importView.column15Value = importView.cellData[y][importView.headerColumn[15]].replace(",", "").trim();
                } else {
                    importView.column15Value = "";
                }
                if (studentInList) {
                    // Fallback record used when the student is in the list but has no stored
                    // record. It splits into 31 pieces: index 5 is "0", index 6 "M", indexes 19
                    // and 25 are "0" and indexes 20 and 26 are "Email".
                    String sString = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,,, ";
                    sString = importView.prefs.getString(newBuilderWith("year").append(importView.currentYear).append(studentName).toString(), sString);
                    // The trailing space in stored records keeps split from dropping the empty
                    // fields at the end, so the fixed indexes below stay in range.
                    String[] sStringArray = sString.split(",");
                    String newString = " ,";

                    // Rebuilds the record in the same slot order, with the name and id from the
                    // row. Each CSV column replaces its slot only when non-empty; otherwise the
                    // stored value at that index is copied.
                    newString = concat3(newString, firstNameStr, ",");
                    newString = concat3(newString, lastNameStr, ",");
                    newString = concat3(newString, idStr, ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[4], ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[5], ",");
                    if (!importView.gender.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.gender, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[6], ",");
                    }
                    if (!importView.column4Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column4Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[7], ",");
                    }

                    // The slots are not in column order: column 6 fills slot 8 and column 5 fills
                    // slot 9.
                    if (!importView.column6Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column6Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[8], ",");
                    }
                    if (!importView.column5Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column5Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[9], ",");
                    }
                    if (!importView.column7Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column7Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[10], ",");
                    }

                    // Slots 11 to 14 have no CSV column and are always carried over.
                    newString = appendPair(newBuilderWith(newString), sStringArray[11], ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[12], ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[13],
                            ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[14], ",");
                    if (!importView.column8Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column8Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[15], ",");
                    }
                    if (!importView.column9Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column9Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[16], ",");
                    }
                    if (!importView.column10Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column10Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[17], ",");
                    }
                    if (!importView.column11Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column11Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[18], ",");
                    }
                    newString = appendPair(newBuilderWith(newString), sStringArray[19], ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[20], ",");
                    if (!importView.column12Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column12Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[21], ",");
                    }
                    if (!importView.column13Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column13Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[22], ",");
                    }
                    if (!importView.column14Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column14Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[23], ",");
                    }
                    if (!importView.column15Value.equals("")) {
                        newString = appendPair(newBuilderWith(newString), importView.column15Value, ",");
                    } else {
                        newString = appendPair(newBuilderWith(newString), sStringArray[24], ",");
                    }
                    newString = appendPair(newBuilderWith(newString), sStringArray[25], ",");
                    newString = appendPair(newBuilderWith(newString), sStringArray[26], ",");
                    // Records stored with 28 to 30 pieces get empty slots 27 to 29 here instead of
                    // an index error.
                    if (sStringArray.length > 28) {
                        newString = appendPair(newBuilderWith(newString), sStringArray[27], ",");
                    } else {
                        newString = concat(newString, ",");
                    }
                    if (sStringArray.length > 29) {
                        newString = appendPair(newBuilderWith(newString), sStringArray[28], ",");
                    } else {
                        newString = concat(newString, ",");
                    }
                    if (sStringArray.length > 30) {
                        newString = appendPair(newBuilderWith(newString), sStringArray[29], ", ");
                    } else {
                        newString = concat(newString, ", ");
                    }
                    // Overwrites the record under "year" + year + first + last + id, the same key
                    // used to read it.
                    importView.prefsEditor.putString(newBuilderWith("year").append(importView.currentYear).append(studentName).toString(), newString);
                } else {
                    // Caps the master list at 1999 students. Rows beyond that get no record and
                    // are not added to the master list.
                    if (currentStudentCount < 1999) {
                        // New record with the same 31-piece layout as the fallback: slot 4 empty,
                        // slot 5 "0", gender in slot 6, columns 4, 6, 5 and 7 in slots 7 to 10,
                        // "available" in slot 11, slots 12 to 14 empty, columns 8 to 11 in slots
                        // 15 to 18, then "0" and "Email", columns 12 to 15, "0" and "Email", three
                        // empty slots and a closing space.
                        String newString = concat3(" ,", firstNameStr, ",");
                        newString = concat3(newString, lastNameStr, ",");
                        newString = concat3(newString, idStr, ",");
                        newString = concat(newString, ",");
                        newString = concat(newString, "0,");
                        newString = appendPair(newBuilderWith(newString), importView.gender, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column4Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column6Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column5Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column7Value, ",");
                        newString = concat(newString, "available,");
                        newString = concat(newString, ",");
                        newString = concat(newString, ",");
                        newString = concat(newString, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column8Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column9Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column10Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column11Value, ",");
                        newString = concat(newString, "0,");
                        newString = concat(newString, "Email,");
                        newString = appendPair(newBuilderWith(newString), importView.column12Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column13Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column14Value, ",");
                        newString = appendPair(newBuilderWith(newString), importView.column15Value, ",");
                        newString = concat(newString, "0,");
                        newString = concat(newString, "Email,");
                        newString = concat(newString, ",");
                        newString = concat(newString, ",");
                        newString = concat(newString, ",");
                        newString = concat(newString, " ");
                        // Updating the in-memory list means a later CSV row with the same name and
                        // id is treated as existing and merged instead of added twice.
                        studentListStr = concat3(studentListStr, firstNameStr, ",");
                        studentListStr = concat3(studentListStr, lastNameStr, ",");
                        studentListStr = concat3(studentListStr, idStr, ",");
                        importView.prefsEditor.putString(newBuilderWith("year").append(importView.currentYear).append(studentName).toString(), newString);

                        currentStudentCount++;
                    }
                }

                // A student joins the class list only when a period was chosen, they are not
                // already in it, and the class is below maxClassSize.
                if (!importView.noPeriodSelected && !studentNameListStr.contains(newStudentStr) && currentStudentCount2 < importView.maxClassSize) {
                    studentNameListStr = concat3(studentNameListStr, firstNameStr, ",");
                    studentNameListStr = concat3(studentNameListStr, lastNameStr, ",");
                    studentNameListStr = concat3(studentNameListStr, idStr, ",");
                    studentNameListStr = concat(studentNameListStr, "active,");
                    // Entry counts follow the same "length - 2" rule. For example, " ,d1,d2,d3, "
                    // gives 3 dates.
                    int dateLength = getSplitString("date", periodTimes100Plus, importView.prefs, " , ", ",").length - 2;
                    int titleLength = getSplitString("title", periodTimes100Plus, importView.prefs, " , ", ",").length - 2;
                    String attString = " ,";
                    String assString = " ,";
                    // One "E" per existing date. With 3 dates the attendance string is " ,E,E,E, "
                    // and its companion is " ,,,, ".
                    for (int i = 0; i < dateLength; i++) {
                        attString = concat(attString, "E,");
                        assString = concat(assString, ",");
                    }
                    attString = concat(attString, " ");
                    assString = concat(assString, " ");
                    String comAttString = " ,";
                    String comAssString = " ,";
                    // One "EXEMPT" per existing assignment title, so the new student is exempt
                    // from work created before the import.
                    for (int i = 0; i < titleLength; i++) {
                        comAttString = concat(comAttString, "EXEMPT,");
                        comAssString = concat(comAssString, ",");
                    }
                    comAttString = concat(comAttString, " ");
                    comAssString = concat(comAssString, " ");
                    // Keys combine the class key with the student name. The "E" string goes to
                    // "attendance", the EXEMPT string to "as", and the two blank strings to
                    // "attendanceCom" and "assignmentCom".
                    putCompositeString("attendance", periodTimes100Plus, studentName, importView.prefsEditor, attString);
                    putCompositeString("as", periodTimes100Plus, studentName, importView.prefsEditor, comAttString);
                    putCompositeString("attendanceCom", periodTimes100Plus, studentName, importView.prefsEditor, assString);
                    importView.prefsEditor.putString("assignmentCom" + periodTimes100Plus + studentName, comAssString);
                    currentStudentCount2++;
                }
            }
            // The list is wrapped in spaces again so later reads and splits see the same leading
            // and trailing blank pieces.
            importView.prefsEditor.putString(newBuilderWith("allStudentsList").append(importView.currentYear).toString(), " " + studentListStr + " ");
            if (!importView.noPeriodSelected) {
                importView.prefsEditor.putString(concatIndex("classStudentNames", periodTimes100Plus), " " + studentNameListStr + " ");
            }
            // Committing inside the loop persists each row as it is processed, so rows already
            // handled stay saved if a later row throws.
            importView.prefsEditor.commit();
        }
        // When the import was started from another app, the launch intent for the named package is
        // started after this screen finishes.
        if (importView.fromAnotherApp) {
            importView.finish();
            Intent ii = importView.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
            importView.startActivity(ii);
        } else {
            importView.finish();
        }

    }
}
