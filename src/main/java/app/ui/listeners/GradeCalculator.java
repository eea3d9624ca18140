/*
 * Computes grade results for a class from values kept in the "UserDB" shared preferences:
 * statistics for one assignment across all students, a student's average, category totals and
 * fraction score, letter grades, and the colour, value and display text of a single score. The
 * load methods fill the public arrays in a fixed order: prefs and classKey must be set, then
 * loadSettings, then loadAssignments, then loadStudentScores once studentKey is set, because each
 * step reads what the earlier one wrote. Each result method reloads the state it needs, so the
 * fields reflect only the most recent call. Scores are strings: a number of points, a custom grade
 * name, MISSING, ABSENT, EXEMPT, blank, or S1 to S5 when standards are enabled.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * All storage is in fixed-size arrays: 200 assignments, 50 categories, 30 custom grades and 5
 * standards.
 */
public class GradeCalculator {
	/**
	 * Each method whose name begins with get or parse reopens the "UserDB" preferences and stores
	 * them here, and the load methods read from this field.
	 */
	public SharedPreferences prefs;
	/**
	 * Key of the student whose row loadStudentScores reads. getFractionScore, getCategoryTotals
	 * and getAverage set it from their argument, and getStatistics resets it for each student on
	 * the roster.
	 */
	public String studentKey;
	/**
	 * Selects which class's indexed preferences every load method reads.
	 */
	public int classKey;
	/**
	 * Set by loadAssignments to the number of assignments. It bounds every loop over the
	 * assignment and score arrays, so loadStudentScores is only correct after loadAssignments.
	 */
	public int assignmentCount;

    //Settings arrays
    public String decimalSeparator;
    /**
     * These three flags are read per class and default to false. In getAverage standards take
     * precedence over categories, and categories over the plain point total.
     */
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    public boolean standardEnabled;
    /**
     * Custom grade names and their points are parallel arrays. The points are treated as a
     * percentage of an assignment's possible points.
     */
    public String[] customGradeNames = new String[30];
    public int[] customGradePoints = new int[30];
    /**
     * Number of valid entries in the custom grade arrays. Every loop over custom grades stops
     * here.
     */
    public int customGradeCount;
    /**
     * Counts only the non-blank category names. loadSettings reloads it only when categories are
     * enabled; otherwise it keeps its previous value, which is 0 on a new instance.
     */
    public int categoryCount = 0;
    public String[] categoryNames = new String[50];
    public String[] categoryWeights = new String[50];
    /**
     * Index j holds the standard that the score token "S" + (j + 1) refers to, so S1 is index 0.
     */
    public String[] standardNames = new String[5];
    public int[] standardPoints = new int[5];

    //Student score arrays
    public String[] assignmentNames = new String[200];  //Assignment Title
    public long[] assignmentDates = new long[200];  //Assignment Date
    public float[] assignmentMaxPoints = new float[200];  //Assignment Points Possible
    public String[] assignmentCategories = new String[200];  //Assignment Categories
    public String[] studentScores = new String[200];  //Assignment Scores for student WITHOUT any mods (like percentage)
    public float averageResult = 0; //User Data Storage for getAverage function
    /**
     * Set only by the plain (no standards, no categories) branch of getAverage.
     */
    public int countedCount = 0;
    /**
     * Indexed like categoryNames. getCategoryTotals and getAverage reset each used slot to zero
     * before summing.
     */
    public float[] categoryScores = new float[50]; //User Data Storage for getAverage function
    public float[] categoryMaxScores = new float[50]; //User Data Storage for getAverage function
	

	/**
	 * Returns five floats for one assignment over every student on the class roster. Settings and
	 * assignments are loaded once, then each student's score row is reloaded in turn.
	 */
	public float[] getStatistics(Context context, int assignment, int classID) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        classKey = classID;
        loadSettings(context);
        loadAssignments();

        int scoreCount;
        float median;
        float mean;
        float percentage;
        float stDev;

        String[] studentArray = TextBuilders.getSplitIndexed(new StringBuilder("classStudentNames"), classKey, prefs, " , ", ",");
        // The roster is read as four fields per student plus one extra element at each end, so 14
        // elements give (14 - 2) / 4 = 3 students.
        int studentCount = (studentArray.length - 2) / 4;

        if (standardEnabled) {
            double sumPoint = 0;
            int countPoint = 0;
            for (int i = 0; i < studentCount; i++) {
                // The student key joins the three fields after each record's first field.
                // loadStudentScores reads studentKey, so studentKey must be set before each call.
                studentKey = studentArray[(i * 4) + 1] + studentArray[(i * 4) + 2] + studentArray[(i * 4) + 3];
                loadStudentScores();
                // In standards mode only S1 to S5 tokens count. EXEMPT, blank, MISSING and ABSENT
                // are left out of both the sum and the count, unlike getAverage, where MISSING and
                // ABSENT count as zero.
                if (   !studentScores[assignment].equals("EXEMPT")
                        && !studentScores[assignment].equals("")
                        && !studentScores[assignment].equals("MISSING")
                        && !studentScores[assignment].equals("ABSENT")) {
                    for (int j = 0; j < 5; j++) {
                        if (studentScores[assignment].equals("S" + (j + 1))) {
                            sumPoint += standardPoints[j];
                            countPoint++;
                        }
                    }
                }
            }
            //The standard average is reported in the percentage slot
            if (countPoint > 0) {
                // Example: two students with standard points 4 and 2 give 3.0. -1 marks that no
                // student has a standard score, the value getLetterGrade turns into "N/A".
                percentage = (float) (sumPoint / (double) countPoint);
            } else {
                percentage = -1;
            }
            // In standards mode only the count and the percentage slot carry data; the median,
            // mean and deviation are zero.
            scoreCount = countPoint;
            median = 0;
            stDev = 0;
            mean = 0;

        } else {
            //Get input score count
            String[] scoreStrings = new String[studentCount];
            int realCount = 0;
            for (int j = 0; j < studentCount; j++) {
                studentKey = studentArray[(j * 4) + 1] + studentArray[(j * 4) + 2] + studentArray[(j * 4) + 3];
                loadStudentScores();
                scoreStrings[j] = studentScores[assignment];
                boolean isCustom = false;
                // Custom names are checked before numeric parsing. A score that matches neither
                // (blank, EXEMPT, MISSING, ABSENT or other text) is left out.
                for (int k = 0; k < customGradeCount; k++) {
                    if (scoreStrings[j].equals(customGradeNames[k])) {
                        realCount++;
                        isCustom = true;
                    }
                }
                if (!isCustom) {
                    try {
                        Float.parseFloat(scoreStrings[j]);
                        realCount++;
                    } catch (NumberFormatException e) {
                        //nothing
                    }
                }
            }
            //Change score strings to values and calculate mean, median, and standard deviation
            if (realCount > 0) {
                float[] scores = new float[realCount];
                int actualScoreCount = 0;
                boolean isCustom;
                for (int i = 0; i < studentCount; i++) {
                    isCustom = false;
                    for (int k = 0; k < customGradeCount; k++) {
                        if (scoreStrings[i].equals(customGradeNames[k])) {
                            // Custom grade points are a percentage of the assignment's possible
                            // points. Example: 85 on a 20-point assignment gives 85 * 20 / 100 =
                            // 17 points.
                            scores[actualScoreCount] = (float) customGradePoints[k] * assignmentMaxPoints[assignment] / 100;
                            actualScoreCount++;
                            isCustom = true;
                        }
                    }
                    if (!isCustom) {
                        try {
                            scores[actualScoreCount] = Float.parseFloat(scoreStrings[i]);
                            actualScoreCount++;
                        } catch (NumberFormatException e) {
                            //nothing
                        }
                    }
                }
                float totalPoint = 0;
                for (int i = 0; i < actualScoreCount; i++) {
                    totalPoint = totalPoint + scores[i];
                }
                // The mean is in raw points, and the percentage relates it to the possible points.
                // Example: scores 12, 16 and 20 out of 20 give a mean of 16 and a percentage of
                // 80.
                mean = totalPoint / (float) actualScoreCount;
                percentage = (mean * 100) / (float) assignmentMaxPoints[assignment];
                // The scores are sorted after summing. The median is the middle value, or the
                // average of the two middle values: [12, 16, 20] gives 16, and [12, 16, 18, 20]
                // gives (16 + 18) / 2 = 17.
                Arrays.sort(scores);
                if (realCount % 2 == 0) {
                    median = (scores[(realCount / 2) - 1] + scores[realCount / 2]) / 2;
                } else {
                    median = scores[realCount / 2];
                }
                // This is a population deviation, dividing by the count rather than count - 1. For
                // 12, 16 and 20 with mean 16: (16 + 0 + 16) / 3 ≈ 10.67, and its square root ≈
                // 3.27.
                float squaredSum = 0;
                for (int j = 0; j < realCount; j++) {
                    squaredSum = squaredSum + (scores[j] - mean) * (scores[j] - mean);
                }
                stDev = (float) Math.sqrt((squaredSum / (float) actualScoreCount));
                scoreCount = actualScoreCount;
            } else {
                // With no usable scores every slot is 0, including a percentage of 0 rather than
                // the -1 used in standards mode.
                scoreCount = 0;
                mean = 0;
                median = 0;
                stDev = 0;
                percentage = 0;
            }
        }

        // Layout of the result: [0] score count, [1] median, [2] mean, [3] percentage, [4]
        // standard deviation.
        float[] stats = new float[5];
        stats[0] = (float)scoreCount;
        stats[1] = median;
        stats[2] = mean;
        stats[3] = percentage;
        stats[4] = stDev;
        return stats;
	}

	
	/**
	 * Maps a percentage to a name from the class's grade scale. -1 means no data and returns
	 * "N/A".
	 */
	public String getLetterGrade(Context context, double percentage, int classID) {
		if (percentage != -1) {
			prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
			//Grade Scale Settings
			double[] gradePercentages;
			String[] gradeLetters;

			//Default Grade Scale Values
            String scaleString = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
            // The locale text is compared exactly, language and country together, so only those
            // three locales get their own default scales.
            String country = Locale.getDefault().toString();
            if (country.equals("es_ES")){ //Spain
                scaleString = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente,0, ";
            } else if (country.equals("es_MX")){ //Mexico
                scaleString = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
            }  else if (country.equals("pt_BR")){ //Brazil
                scaleString = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
            }

			String[] gradeArray = TextBuilders.getSplitString("gradeScale", classID, prefs, scaleString, ",");
			//Make scale array
            int gradeSize = (gradeArray.length - 3)/2;
            gradePercentages = new double[gradeSize];
            gradeLetters = new String[gradeSize];
            for (int i = 0; i < gradeSize; i++) {
                gradeLetters[i] = gradeArray[(2 * i) + 2];
                try {
                    // A threshold that cannot be parsed becomes 0, which every non-negative
                    // percentage meets.
                    gradePercentages[i] = Double.parseDouble(gradeArray[(2 * i) + 3]);
                } catch (NumberFormatException nfe) {
                    gradePercentages[i] = 0;
                }
            }

            String gradeLetter = "";
            boolean hasGrade = false;

            //Get Grade
            for (int i = 0; i < gradeSize; i++) {
                if (percentage >= gradePercentages[i]) {
                    if (!hasGrade) {
                        gradeLetter = gradeLetters[i];
                        hasGrade = true;
                    }
                }
            }
			return gradeLetter;
		} else {
			return "N/A";
		}
	}

	
	/**
	 * Builds "points earned/points possible" across all of a student's assignments, with no date
	 * filter.
	 */
	public String getFractionScore(Context context, String studentID, int classID) {
		prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		studentKey = studentID;
		classKey = classID;
		loadSettings(context);
		loadAssignments();
		loadStudentScores();

        double scoreCount = 0;
        double pointCount = 0;

		// EXEMPT and blank add nothing. Custom grades add their converted points, MISSING and
		// ABSENT add only the possible points, and other text that fails to parse is skipped.
		// Example: 17 on a 20-point assignment plus MISSING on a 10-point one gives "17/30".
		for (int i = 0; i < assignmentCount; i++) {
			if (   !studentScores[i].equals("EXEMPT")
                && !studentScores[i].equals("")) {
                boolean isCustom = false;
                for (int k = 0; k < customGradeCount; k++) {
                    if (!isCustom) {
                        if (studentScores[i].equals(customGradeNames[k])) {
                            float point = customGradePoints[k];
                            scoreCount += point * assignmentMaxPoints[i] / 100;
                            pointCount += assignmentMaxPoints[i];
                            isCustom = true;
                        }
                    }
                }
                if (!isCustom) {
                    if (!studentScores[i].equals("MISSING")
                            && !studentScores[i].equals("ABSENT")) {
                        try {
                            scoreCount += Float.valueOf(studentScores[i].trim());
                            pointCount += assignmentMaxPoints[i];
                        } catch (Exception e) {
                            continue;
                        }
                    } else {
                        pointCount += assignmentMaxPoints[i];
                    }
                }
			}
		}

		// "N/A" when no assignment added possible points, which also happens when every counted
		// assignment has a maximum of 0.
		if (pointCount == 0) {
			return "N/A";
		} else {
			return formatScore(scoreCount) + "/" + formatScore(pointCount);
		}
	}

	
	/**
	 * Sums earned and possible points per category for assignments whose date lies in the
	 * inclusive range minDate to maxDate.
	 */
	public float[] getCategoryTotals(Context context, int classID, String studentID, long minDate, long maxDate) {
		prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		studentKey = studentID;
		classKey = classID;
		loadSettings(context);
		loadAssignments();
		loadStudentScores();
		
		// An assignment joins a category only by exact name match, so one whose category is not in
		// the list adds to no total.
		for (int i = 0; i < categoryCount; i++) {
			categoryScores[i] = 0;
			categoryMaxScores[i] = 0;
			for (int j = 0; j < assignmentCount; j++) {
                if (assignmentDates[j] >= minDate && assignmentDates[j] <= maxDate) {
                    if (assignmentCategories[j].equals(categoryNames[i])) {
                        boolean isCustom = false;
                        for (int k = 0; k < customGradeCount; k++) {
                            if (!isCustom) {
                                if (studentScores[j].equals(customGradeNames[k])) {
                                    float point = customGradePoints[k];
                                    categoryScores[i] += point * assignmentMaxPoints[j] / 100;
                                    categoryMaxScores[i] += assignmentMaxPoints[j];
                                    isCustom = true;
                                }
                            }
                        }
                        if (!isCustom) {
                            if (!studentScores[j].equals("MISSING")
                                    && !studentScores[j].equals("ABSENT")) {
                                // Non-numeric text such as EXEMPT or blank fails this parse and is
                                // skipped, so it does not raise the possible points.
                                boolean assignmentExists = true;
                                try {
                                    Float.parseFloat(studentScores[j]);
                                } catch (Exception e) {
                                    assignmentExists = false;
                                }
                                if (assignmentExists) {
                                    categoryScores[i] += Float.parseFloat(studentScores[j].trim());
                                    categoryMaxScores[i] += assignmentMaxPoints[j];
                                }
                            } else { // Missing or absent
                                // MISSING and ABSENT earn nothing but still add the full possible
                                // points.
                                categoryMaxScores[i] += assignmentMaxPoints[j];
                            }
                        }
                    }
                }
				
			}
		}

        // The result interleaves the totals: [earned 0, possible 0, earned 1, possible 1, …], with
        // length categoryCount * 2.
        float[] catScores = new float[categoryCount * 2];
        for (int i = 0; i < categoryCount; i++) {
            catScores[i*2] = categoryScores[i];
            catScores[i*2+1] = categoryMaxScores[i];
        }

		return catScores;
	}
	

	/**
	 * Reformats a stored score string with the locale separator, grouping by three and up to 8
	 * fraction digits. Example: "1234.5" becomes "1,234.5", or "1.234,5" with a comma separator.
	 * It needs decimalSeparator from loadSettings; the field is null on a new instance.
	 */
	public String formatDecimal(String doubleString) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		DecimalFormat df;
		if (decimalSeparator.equals(".")) {
			symbols.setDecimalSeparator('.');
			symbols.setGroupingSeparator(',');
			df = new DecimalFormat("###,###.###", symbols);
		} else {
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
			df = new DecimalFormat("###,###.###", symbols);
		}
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(8);
		df.setParseBigDecimal(true);
		try {
			// BigDecimal takes the decimal text exactly, so stored digits are not altered by
			// binary float rounding. Text that is not a number returns "".
			return df.format(new BigDecimal(doubleString));
		} catch (NumberFormatException nfe) {
			return "";
		}
	}
	
	/**
	 * Rounds to one fraction digit, HALF_UP. Examples: 16.75 becomes "16.8" and 17.0 becomes "17".
	 * It needs decimalSeparator to be set, as formatDecimal does.
	 */
	public String formatScore(Double score) {		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		if (decimalSeparator.equals(".")) {
			symbols.setDecimalSeparator('.');
			symbols.setGroupingSeparator(',');
		} else {
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
		}
		DecimalFormat df;
		df = new DecimalFormat("###,###.###", symbols);
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);

		return df.format(score);
	}

    /**
     * Reads four lists that must line up per assignment: title, date, possible points and
     * category. Index i + 1 skips the leading element, and the title list's length - 2 sets
     * assignmentCount, so the other lists need at least as many entries.
     */
    public void loadAssignments(){ //Get and arrange assignment data
        String titleString = TextBuilders.getIndexedStringFromBuilder(new StringBuilder("title"), classKey, prefs, " , ");
        String dateString = TextBuilders.getIndexedStringFromBuilder(new StringBuilder("Adate"), classKey, prefs, " , ");
        String maxPointString = TextBuilders.getIndexedStringFromBuilder(new StringBuilder("mxp"), classKey, prefs, " , ");
        String sortCatString = TextBuilders.getIndexedStringFromBuilder(new StringBuilder("Acat"), classKey, prefs, " , ");

        //Get assignment array
        String[] titleArray = titleString.split(",");
        String[] dateArray = dateString.split(",");
        String[] maxPointArray = maxPointString.split(",");
        String[] sortCatArray = sortCatString.split(",");

        //Create assignment arrays from assignment name, date, type, etc
        assignmentCount = titleArray.length - 2;
        for (int i = 0; i < assignmentCount; i++) {
            assignmentNames[i] = titleArray[i + 1];
            // A date containing "." is read as seconds with a fraction and scaled to milliseconds;
            // "1500.5" becomes 1500500. A date without "." is taken as milliseconds already.
            if (dateArray[i+1].contains(".")) {
                double dateDouble = Double.parseDouble(dateArray[i + 1]);
                dateDouble = dateDouble * 1000; // Change to milliseconds
                assignmentDates[i] = (long) dateDouble;
            } else {
                assignmentDates[i] = Long.parseLong(dateArray[i + 1]);
            }
            try {
                // Possible points that cannot be parsed become 0, so that assignment adds nothing
                // to any possible-points total.
                assignmentMaxPoints[i] = Float.parseFloat(maxPointArray[i + 1].trim());
            } catch (NumberFormatException nfe) {
                assignmentMaxPoints[i] = 0;
            }
            assignmentCategories[i] = sortCatArray[i + 1];
        }
    }

    /**
     * Needs prefs and classKey to be set already; unlike the get methods, it does not open the
     * preferences itself.
     */
    public void loadSettings(Context context){ //Get and arrange various settings
        // The separator comes from the device locale, not from stored settings. formatDecimal,
        // formatScore and parseScoreInput all depend on it.
        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        categoryEnabled = TextBuilders.getIndexedBoolean(new StringBuilder("categoryEnabled"), classKey, prefs, false);
        weightingEnabled = TextBuilders.getIndexedBoolean(new StringBuilder("weightingEnabled"), classKey, prefs, false);
        standardEnabled = TextBuilders.getIndexedBoolean(new StringBuilder("standardEnabled"), classKey, prefs, false);

        //List of standards string
        String standardString = prefs.getString("standardValues", context.getString(R.string.StandardsString));
        // Standards take three fields each. The name is at 3i + 1 and the points at 3i + 3; the
        // middle field is not read here. Exactly five standards are read.
        String[] standardArray = standardString.split(",");

        //Put standard names and points in array
        for (int i = 0; i < 5; i++) {
            standardNames[i] = standardArray[(i * 3) + 1];
            try {
                standardPoints[i] = Integer.parseInt(standardArray[(i * 3) + 3]);
            } catch (NumberFormatException nfe) {
                standardPoints[i] = 0;
            }
        }

        //Load weight data
        if (categoryEnabled) {
            String[] catArrayString = TextBuilders.getSplitIndexed(new StringBuilder("w"), classKey, prefs, " , ", ",");
            // Categories are name/weight pairs. Blank names are dropped and the rest are packed to
            // the front. Example: pairs (HW,40), (,0), (Test,60) give categoryCount 2, with Test
            // at index 1.
            int totalCatCount = (catArrayString.length - 2)/2; //categoryCount will change, totalCatCount wont

            categoryCount = 0;
            for (int i = 0; i < totalCatCount; i++) {
                if (!catArrayString[(i*2)+1].equals("")) {
                    categoryNames[categoryCount] = catArrayString[(i * 2) + 1];
                    categoryWeights[categoryCount] = catArrayString[(i * 2) + 2];
                    categoryCount++;
                }
            }
        }

        //Load custom grade data
        String[] customGradeArray = TextBuilders.getSplitIndexed(new StringBuilder("customGrades"), classKey, prefs, " , ", ",");
        // Custom grades are name/points pairs. Points that cannot be parsed become 0.
        customGradeCount = (customGradeArray.length - 2)/2;
        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = customGradeArray[(i * 2) + 1];
            try {
                customGradePoints[i] = Integer.parseInt(customGradeArray[(i * 2) + 2]);
            } catch (NumberFormatException nfe) {
                customGradePoints[i] = 0;
            }
        }
    }

    /**
     * Needs assignmentCount from loadAssignments. It reads the row keyed by "as" + classKey and
     * studentKey.
     */
    public void loadStudentScores(){ //Get and arrange individual student score data
        //Get student score string
        String[] scoreString = TextBuilders.getSplitKeyed(new StringBuilder("as").append(classKey), studentKey, prefs, " , ", ",");

        //Create score arrays from scores, current count, potential actual count
        for (int i = 0; i < assignmentCount; i++) {
            // A row shorter than the assignment list fills the remaining slots with "". Every
            // studentScores entry below assignmentCount is therefore non-null, and the callers
            // rely on that when they call equals on it.
            if (scoreString.length >= i + 2) {
                studentScores[i] = scoreString[i + 1];
            } else { //If student data string isn't long enough
                studentScores[i] = "";
            }
        }
    }
	
	/**
	 * Chooses one of five band colours for a score, or a fixed colour for MISSING, ABSENT, EXEMPT
	 * and blank. It loads settings but not assignments, so the caller supplies maxPoint.
	 */
	public int getScoreColor(Context context, String scoreString, int maxPoint, int classID) {
		prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		classKey = classID;
        loadSettings(context);
        boolean isCustom = false;
        Double score = null;

        int[] gradeColorValues = {
                context.getColor(R.color.GradeScaleColor1),
                context.getColor(R.color.GradeScaleColor2),
                context.getColor(R.color.GradeScaleColor3),
                context.getColor(R.color.GradeScaleColor4),
                context.getColor(R.color.GradeScaleColor5)
        };

        int[] gradeRangeArray = new int[4];
        // Four thresholds are expected in descending order, from "gradeRangeValues" or the default
        // 85, 75, 60, 50. A score at or above the first gets colour 1, and a score below the
        // fourth gets colour 5.
        String[] gradeRangeString = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int i = 0; i < 4; i++) {
            try {
                gradeRangeArray[i] = Integer.parseInt(gradeRangeString[i+1]);
            } catch (NumberFormatException nfe) {
                gradeRangeArray[i] = 0;
            }
        }

        int gradeColor = 0;
        // A custom grade's points are used directly as the percentage. Example: 80 under the
        // default thresholds falls in the second band.
        for (int i = 0; i < customGradeCount; i++) {
            if (scoreString.equals(customGradeNames[i])) {
                score = (double)customGradePoints[i];
                isCustom = true;
                if (score >= gradeRangeArray[0]) {
                    gradeColor =  gradeColorValues[0];
                } else if (score >= gradeRangeArray[1]) {
                    gradeColor = gradeColorValues[1];
                } else if (score >= gradeRangeArray[2]) {
                    gradeColor = gradeColorValues[2];
                } else if (score >= gradeRangeArray[3]) {
                    gradeColor = gradeColorValues[3];
                } else {
                    gradeColor = gradeColorValues[4];
                }
            }
        }

        if (!isCustom) {
            if (scoreString.equals("MISSING")) {
                gradeColor = context.getColor(R.color.MIColor);
			} else if (scoreString.equals("ABSENT")) {
                gradeColor = context.getColor(R.color.ABSENTColor);
            } else if (scoreString.equals("EXEMPT")) {
                gradeColor = context.getColor(R.color.EXColor);
            } else if (scoreString.equals("")) {
                gradeColor = context.getColor(R.color.BlankColor);
            } else {
                // In standards mode S1 to S5 map to colours 1 to 5 in order, and any other text
                // gets the blank colour.
                if (standardEnabled) {
                    boolean standardScore = false;
                    for (int i = 0; i < 5; i++) {
                        if (!standardScore) {
                            if (scoreString.equals("S"+(i+1))) {
                                gradeColor = gradeColorValues[i];
                                standardScore = true;
                            }
                        }
                    }
                    if (!standardScore) {
                        gradeColor = context.getColor(R.color.BlankColor);
                    }
                } else {
                    try {
                        // Example: "17" with maxPoint 20 gives 85, which meets the default first
                        // threshold of 85. Text that cannot be parsed becomes -1 and lands in the
                        // lowest band unless a threshold is -1 or lower.
                        score = Double.parseDouble(scoreString) * 100 / (double) maxPoint;
                    } catch (NumberFormatException nfe) {
                        score = -1.0;
                    }

                    if (score >= gradeRangeArray[0]) {
                        gradeColor =  gradeColorValues[0];
                    } else if (score >= gradeRangeArray[1]) {
                        gradeColor = gradeColorValues[1];
                    } else if (score >= gradeRangeArray[2]) {
                        gradeColor = gradeColorValues[2];
                    } else if (score >= gradeRangeArray[3]) {
                        gradeColor = gradeColorValues[3];
                    } else {
                        gradeColor = gradeColorValues[4];
                    }
                }
            }
        }

        return gradeColor;
	}

    /**
     * Returns a score as a percentage of maxPoint. -1 means the score is not counted.
     */
    public double getScoreValue(Context context, String scoreString, int maxPoint, int classID) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        classKey = classID;
        loadSettings(context);
        boolean isCustom = false;
        double score = 0;

        for (int i = 0; i < customGradeCount; i++) {
            if (scoreString.equals(customGradeNames[i])) {
                score = (double)customGradePoints[i];
                isCustom = true;
            }
        }

        // MISSING and ABSENT count as 0, while EXEMPT and blank return -1.
        if (!isCustom) {
            if (scoreString.equals("MISSING")) {
                score = 0;
            } else if (scoreString.equals("ABSENT")) {
                score = 0;
            } else if (scoreString.equals("EXEMPT")) {
                score = -1;
            } else if (scoreString.equals("")) {
                score = -1;
            } else {
                if (standardEnabled) {
                    boolean standardScore = false;
                    for (int i = 0; i < 5; i++) {
                        if (!standardScore) {
                            if (scoreString.equals("S"+(i+1))) {
                                // A standard score returns its point value from settings, not a
                                // percentage.
                                score = (double)standardPoints[i];
                                standardScore = true;
                            }
                        }
                    }
                    if (!standardScore) {
                        return -1;
                    }
                } else {
                    try {
                        // Example: "17" with maxPoint 20 gives 17 * 100 / 20 = 85.0.
                        score = Float.parseFloat(scoreString) * 100 / maxPoint;
                    } catch (NumberFormatException nfe) {
                        score = -1;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Turns a stored score into the text shown. Status tokens become localized words, standards in
     * standards mode become their names, numbers are formatted, and custom grade names pass
     * through unchanged.
     */
    public String getDisplayScore(Context context, String scoreString, int classID) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        classKey = classID;
        loadSettings(context);
        boolean isCustom = false;
        String displayString = "";

        for (int i = 0; i < customGradeCount; i++) {
            if (scoreString.equals(customGradeNames[i])) {
                displayString = customGradeNames[i];
                isCustom = true;
            }
        }

        if (!isCustom) {
            if (scoreString.equals("MISSING")) {
                displayString = context.getString(R.string.MissingValue);
            } else if (scoreString.equals("ABSENT")) {
                displayString = context.getString(R.string.AbsentValue);
            } else if (scoreString.equals("EXEMPT")) {
                displayString = context.getString(R.string.ExemptValue);
            } else if (scoreString.equals("")) {
                displayString = "";
            } else {
                if (standardEnabled) {
                    boolean standardScore = false;
                    for (int i = 0; i < 5; i++) {
                        if (!standardScore) {
                            if (scoreString.equals("S" + (i + 1))) {
                                displayString = standardNames[i];
                                standardScore = true;
                            }
                        }
                    }
                    if (!standardScore) {
                        return "";
                    }
                } else {
                    try {
                        // formatDecimal catches its own NumberFormatException and returns "" for
                        // non-numeric text.
                        displayString = formatDecimal(scoreString);
                    } catch (NumberFormatException nfe) {
                        displayString = "";
                    }
                }
            }
        }

        return displayString;
    }

    /**
     * Converts what the user typed back into the stored form; it is the reverse of
     * getDisplayScore. Custom names are checked first, so a custom grade spelled like a localized
     * status word stays a custom grade.
     */
    public String parseScoreInput(Context context, String scoreText, int classID) {
        prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        classKey = classID;
        loadSettings(context);
        boolean isCustom = false;
        String parsedScore = "";

        for (int i = 0; i < customGradeCount; i++) {
            if (scoreText.equals(customGradeNames[i])) {
                parsedScore = customGradeNames[i];
                isCustom = true;
            }
        }

        if (!isCustom) {
            if (scoreText.equals(context.getString(R.string.MissingValue))) {
                parsedScore = "MISSING";
            } else if (scoreText.equals(context.getString(R.string.AbsentValue))) {
                parsedScore = "ABSENT";
            } else if (scoreText.equals(context.getString(R.string.ExemptValue))) {
                parsedScore = "EXEMPT";
            } else if (scoreText.equals("")) {
                parsedScore = "";
            } else {
                // With a comma decimal separator, "12,5" becomes "12.5". Otherwise commas are
                // taken as grouping and removed, so "1,234.5" becomes "1234.5". The result is not
                // checked to be a number.
                if (decimalSeparator.equals(",")) {
                    parsedScore = scoreText.replace(",", ".");
                } else {
                    parsedScore = scoreText.replace(",", "");
                }
            }
        }

        return parsedScore;
    }

    /**
     * Returns a student's percentage for assignments in the inclusive date range, and also stores
     * it in averageResult. Standards mode is checked first, then categories, then the plain point
     * total. -1 means there is no data.
     */
    public float getAverage(Context context, String studentID, int classID, long minDate, long maxDate) {
		prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		studentKey = studentID;
		classKey = classID;
        loadSettings(context);
		loadAssignments();
        loadStudentScores();
		
		if (standardEnabled) {
            int countPoint = 0;
            int sumPoint = 0;
            for (int i = 0; i < assignmentCount; i++) {
                if (assignmentDates[i] >= minDate && assignmentDates[i] <= maxDate) {
                    if (   !studentScores[i].equals("")
                        && !studentScores[i].equals("EXEMPT")) {
                        if (   !studentScores[i].equals("MISSING")
                                && !studentScores[i].equals("ABSENT")) {
                            for (int j = 0; j < 5; j++) {
                                if (studentScores[i].equals("S" + (j + 1))) {
                                    sumPoint += standardPoints[j];
                                    countPoint++;
                                }
                            }
                        } else {
                            countPoint++;
                        }
                    }
                }
            }
            if (countPoint > 0) {
                // The average keeps its fraction. Example: points 4 and 3
                // give 7 / 2 = 3.5. MISSING and ABSENT add to the count with no points, which pulls
                // the average down.
                averageResult = (float) sumPoint / countPoint;
            } else {
                averageResult = -1;
            }

        } else if (categoryEnabled) {
            for (int i = 0; i < categoryCount; i++) {
                // The default category, a blank name, or "null" gets zero totals, which keeps it
                // out of both the weight sum and the average.
                if (   categoryNames[i].equals(context.getString(R.string.defaultCategory))
                        || categoryNames[i].equals("")
                        || categoryNames[i].equals("null")) {
                    categoryScores[i] = 0;
                    categoryMaxScores[i] = 0;
                } else {
                    categoryScores[i] = 0;
                    categoryMaxScores[i] = 0;
                    for (int j = 0; j < assignmentCount; j++) {
                        if (assignmentDates[j] >= minDate && assignmentDates[j] <= maxDate) {
                            if (assignmentCategories[j].equals(categoryNames[i])) {
                                // Inside a category the score rules match getCategoryTotals, with
                                // blank and EXEMPT excluded explicitly.
                                if (   !studentScores[j].equals("")
                                    && !studentScores[j].equals("EXEMPT")) {
                                    boolean isCustom = false;
                                    for (int k = 0; k < customGradeCount; k++) {
                                        if (!isCustom) {
                                            if (studentScores[j].equals(customGradeNames[k])) {
                                                float point = customGradePoints[k];
                                                categoryScores[i] += point * assignmentMaxPoints[j] / 100;
                                                categoryMaxScores[i] += assignmentMaxPoints[j];
                                                isCustom = true;
                                            }
                                        }
                                    }
                                    if (!isCustom) {
                                        if (!studentScores[j].equals("MISSING")
                                                && !studentScores[j].equals("ABSENT")) {
                                            boolean assignmentExists = true;
                                            try {
                                                Float.parseFloat(studentScores[j]);
                                            } catch (Exception e) {
                                                assignmentExists = false;
                                            }
                                            if (assignmentExists) {
                                                categoryScores[i] += Float.parseFloat(studentScores[j].trim());
                                                categoryMaxScores[i] += assignmentMaxPoints[j];
                                            }
                                        } else {
                                            categoryMaxScores[i] += assignmentMaxPoints[j];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            float totalWeight = 0;
			boolean isNotBlank = false;
            // isNotBlank is checked before averaging, so a division is only reached when at least
            // one category has possible points.
            for (int i = 0; i < categoryCount; i++) { //Make sure at least one category has assignments
                if (categoryMaxScores[i] != 0) {
                    isNotBlank = true;
                }
            }

			// Only categories that have possible points add their weight, so the weights are
			// rescaled over the categories in use. A weight that cannot be parsed adds 0.
			for (int i = 0; i < categoryCount; i++) { //get total weight used
                if (categoryMaxScores[i] != 0) {
                    try {
                        totalWeight += Float.parseFloat(categoryWeights[i].trim());
                    } catch (NumberFormatException nfe) {
                        totalWeight += 0;
                    }
                }
			}

			float actualWeight[] = new float[categoryCount];
			for (int i = 0; i < categoryCount; i++) { //calculate actual weight of each category
                if (categoryMaxScores[i] != 0) {
                    try {
                        // Example: HW weight 40 and Test weight 60 give 40 and 60 out of 100. If
                        // Test has no assignments, totalWeight is 40 and HW gets 100.
                        actualWeight[i] = Float.parseFloat(categoryWeights[i].trim()) * 100 / totalWeight;
                    } catch (NumberFormatException nfe) {
                        actualWeight[i] = 0;
                    }
                } else {
                    actualWeight[i] = 0;
                }
			}
			
			if (isNotBlank) {
                averageResult = 0;
                if (weightingEnabled) {
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryMaxScores[i] != 0) { //Make sure category has assignments
                            // Each category adds its fraction times its rescaled weight. Example:
                            // HW 18/20 at 40 and Test 70/100 at 60 give 36 + 42 = 78; with Test
                            // empty, HW alone gives 90.
                            averageResult += (categoryScores[i] * actualWeight[i] / categoryMaxScores[i]);
                        }
                    }
                } else {
                    // Without weighting, points are pooled across categories. Example: (18 + 70) /
                    // (20 + 100) * 100 ≈ 73.3.
                    float pointSum = 0;
                    float maxSum = 0;
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryMaxScores[i] != 0) { //Make sure category has assignments
                            pointSum += categoryScores[i];
                            maxSum += categoryMaxScores[i];
                        }
                    }
                    averageResult = (100 * pointSum) / maxSum;
                }
			} else { //If no category has assignments
                averageResult = -1;
			}
		} else {
            // The plain branch follows the getFractionScore rules limited to the date range, and
            // countedCount is reset so it reflects only this call.
            float pointSum = 0;
            float maxSum = 0;
            countedCount = 0;
            for (int i = 0; i < assignmentCount; i++) {
                if (assignmentDates[i] >= minDate && assignmentDates[i] <= maxDate) {
                    if (   !studentScores[i].equals("EXEMPT")
                        && !studentScores[i].equals("")) {
                        boolean isCustom = false;
                        for (int k = 0; k < customGradeCount; k++) {
                            if (!isCustom) {
                                if (studentScores[i].equals(customGradeNames[k])) {
                                    float point = customGradePoints[k];
                                    pointSum += point * assignmentMaxPoints[i] / 100;
                                    maxSum += assignmentMaxPoints[i];
                                    isCustom = true;
                                }
                            }
                        }
                        if (!isCustom) {
                            if (   !studentScores[i].equals("MISSING")
                                && !studentScores[i].equals("ABSENT")) {
                                try {
                                    // countedCount is raised before the parse, and custom grades
                                    // do not raise it.
                                    countedCount++;
                                    pointSum += Float.valueOf(studentScores[i].trim());
                                    maxSum += assignmentMaxPoints[i];
                                } catch (Exception e) {
                                    continue;
                                }
                            } else {
                                countedCount++;
                                maxSum += assignmentMaxPoints[i];
                            }
                        }
                    }
                }
            }
			// -1 when no possible points were added. Otherwise, for example, 17 on 20 plus MISSING
			// on 10 gives 17 / 30 * 100 ≈ 56.7.
			if (maxSum == 0) {
                averageResult = -1;
			} else {
                averageResult = (pointSum / maxSum) * 100;
			}
		}
		return averageResult;
	}
}
