/*
 * Draws a class's seating chart into a bitmap and turns timestamps into day, month and weekday
 * labels for the calendar chosen in preferences. The chart method reads the roster and saved seat
 * positions from the UserDB preferences, builds an off-screen RelativeLayout of student cards and
 * optional template cards, and draws it onto a bitmap. Each of the four date methods rereads the
 * dateDisplayFormat preference, which defaults to western, and branches on western, persian,
 * islamic or hebrew. For any other value they return the empty string or zero. Every public method
 * reassigns the shared prefs field to UserDB before reading from it.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.apps.ips.teacheraidepro3.R;

import ir.huri.jcal.JalaliCalendar;

import app.util.TextBuilders;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarDisplayHelper {
    /**
     * Holds the UserDB preferences and is reloaded by each public method. createSeatingChart sets
     * it inside its roster call, and its later seat-coordinate lookup depends on that.
     */
    public SharedPreferences prefs;

    /**
     * Returns a bitmap of chart seatChartId, where 1 selects the first set of chart keys and any
     * other value selects the second set, for the class given by period, term and year. Positions
     * are stored in density-independent units and are multiplied by display density when cards are
     * placed.
     */
    public Bitmap createSeatingChart(Context context, String className, int seatChartId, int period, int termId, int yearId) {
        SharedPreferences sharedPreferences;
        Bitmap photoBitmap;
        int companyTemplateId;
        RoundedBitmapDrawable roundedDrawable;
        float scale = context.getResources().getDisplayMetrics().density;
        // This suffix is appended to every per-class preference key below. TextBuilders computes
        // it from the term, period and year.
        int classKeySuffix = TextBuilders.scaleAddInt(termId, 100, period * 10000, yearId);
        // The prefs field is assigned here, inside the argument list. getIndexedString further
        // down reads this.prefs, so this assignment must happen first.
        String[] studentEntries = TextBuilders.getSplitString("classStudentNames", classKeySuffix, this.prefs = sharedPreferences = context.getSharedPreferences("UserDB", 0), " , ", ",");
        // After one leading element, entries come in fours: first name, last name, id and status.
        // Two elements are excluded from the count, so 10 elements give (10-2)/4 = 2 students.
        int studentCount = (studentEntries.length - 2) / 4;
        String[] activeFirstNames = new String[studentCount];
        String[] activeLastNames = new String[studentCount];
        String[] activeStudentIds = new String[studentCount];
        // Only students whose status is exactly "active" are copied. The arrays are sized for all
        // students, so slots from activeCount onward stay null, and every later loop stops at
        // activeCount.
        int activeCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (studentEntries[(i * 4) + 4].equals("active")) {
                activeFirstNames[activeCount] = studentEntries[(i * 4) + 1];
                activeLastNames[activeCount] = studentEntries[(i * 4) + 2];
                activeStudentIds[activeCount] = studentEntries[(i * 4) + 3];
                activeCount++;
            }
        }
        RelativeLayout chartLayout = new RelativeLayout(context);
        chartLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        // A card is 75 by 90 units converted to pixels. For example, at density 2 a card is 150 by
        // 180 px and the avatar is (int)(150*0.7) = 105 px.
        int cardWidth = (int) (75.0f * scale);
        int cardHeight = (int) (90.0f * scale);
        int avatarSize = (int) (cardWidth * 0.7);
        // These sizes are 6 px smaller than a seat card in each direction and are used for
        // template cards, not for avatars.
        int avatarContentWidth = cardWidth - 6;
        int avatarContentHeight = cardHeight - 6;
        // Chart 1 reads the plain template key and every other chart reads the "Two" key. A stored
        // 0, which is also the default, means the chart has no template.
        if (seatChartId == 1) {
            companyTemplateId = sharedPreferences.getInt("seatingChartTemplateInt" + classKeySuffix, 0);
        } else {
            companyTemplateId = sharedPreferences.getInt("seatingChartTemplateIntTwo" + classKeySuffix, 0);
        }
        // Template slots are preallocated for 200 entries, with int[200][2] holding x and y for
        // each slot.
        LinearLayout[] templateCards = new LinearLayout[200];
        int[][] templateCoordinateArray = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, 200, 2);
        GradientDrawable templateCardBackground = new GradientDrawable();
        templateCardBackground.setCornerRadius(10.0f);
        templateCardBackground.setColor(Color.rgb(200, 200, 200));
        int templateCoordinateCount = 0;
        if (companyTemplateId != 0) {
            // Template coordinates are x,y pairs between a leading and a trailing element. The
            // default " , " splits into two elements and so yields zero pairs. Values are parsed
            // as doubles and truncated, so "12.9" becomes 12.
            String[] parts = sharedPreferences.getString("templateCoordinates" + companyTemplateId + "-" + period, " , ").split(",");
            templateCoordinateCount = (parts.length - 2) / 2;
            for (int x = 0; x < templateCoordinateCount; x++) {
                templateCards[x] = new LinearLayout(context);
                templateCards[x].setOrientation(1);
                templateCards[x].setBackground(templateCardBackground);
                templateCoordinateArray[x][0] = (int) Double.parseDouble(parts[(x * 2) + 1]);
                templateCoordinateArray[x][1] = (int) Double.parseDouble(parts[(x * 2) + 2]);
            }
        }
        LinearLayout[] seatCards = new LinearLayout[activeCount];
        ImageView[] avatarImages = new ImageView[activeCount];
        LinearLayout[] avatarWrappers = new LinearLayout[activeCount];
        TextView[] firstNameViews = new TextView[activeCount];
        TextView[] lastNameViews = new TextView[activeCount];
        FrameLayout[] avatarFrames = new FrameLayout[activeCount];
        TextView[] initialViews = new TextView[activeCount];
        // Holds one x,y pair per active student, built as int[activeCount][2].
        int[][] seatCoordinateArray = (int[][]) Array.newInstance((Class<?>) Integer.TYPE, new int[]{activeCount, 2});
        int nameVerticalPadding = (int) (2.0f * scale);
        // After a leading element, seat records come in fives: first name, last name, id, x and y.
        String coordinateString = seatChartId == 1 ? TextBuilders.getIndexedString("seatCoordinates", classKeySuffix, this.prefs, " , ") : TextBuilders.getIndexedString("seatCoordinatesTwo", classKeySuffix, this.prefs, " , ");
        String[] seatCoordinateParts = coordinateString.split(",");
        int seatCoordinateCount = (seatCoordinateParts.length - 2) / 5;
        // A square placeholder of avatarSize, filled with the toolbar color, is shared by every
        // student who has no photo.
        Bitmap placeholderBitmap = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholderBitmap);
        canvas.drawColor(context.getColor(R.color.ToolBarColor));
        canvas.drawBitmap(placeholderBitmap, 0.0f, 0.0f, null);
        RoundedBitmapDrawable defaultAvatarDrawable = TextBuilders.createRoundedDrawable(context.getResources(), placeholderBitmap, true);
        defaultAvatarDrawable.getPaint().setColor(-7829368);
        GradientDrawable seatCardBackground = new GradientDrawable();
        seatCardBackground.setCornerRadius(10.0f);
        seatCardBackground.setColor(Color.rgb(235, 235, 235));
        // For each active student, this finds a saved position and builds a card that stacks an
        // avatar frame, the first name and the last name.
        for (int i3 = 0; i3 < activeCount; i3++) {
            boolean coordinateFound = false;
            // The search does not stop at the first match. If a student appears in several
            // records, the last matching record's coordinates win.
            for (int i4 = 0; i4 < seatCoordinateCount; i4++) {
                if (activeFirstNames[i3].equals(seatCoordinateParts[(i4 * 5) + 1]) && activeLastNames[i3].equals(seatCoordinateParts[(i4 * 5) + 2]) && activeStudentIds[i3].equals(seatCoordinateParts[(i4 * 5) + 3])) {
                    seatCoordinateArray[i3][0] = (int) Double.parseDouble(seatCoordinateParts[(i4 * 5) + 4]);
                    seatCoordinateArray[i3][1] = (int) Double.parseDouble(seatCoordinateParts[(i4 * 5) + 5]);
                    coordinateFound = true;
                }
            }
            // Students with no matching record are all placed at (30, 10), so several unplaced
            // students end up stacked there.
            if (!coordinateFound) {
                seatCoordinateArray[i3][0] = 30;
                seatCoordinateArray[i3][1] = 10;
            }
            seatCards[i3] = new LinearLayout(context);
            seatCards[i3].setOrientation(1);
            seatCards[i3].setGravity(1);
            seatCards[i3].setBackground(seatCardBackground);
            seatCards[i3].setElevation(5.0f);
            seatCards[i3].setPadding((int) (5.0f * scale), nameVerticalPadding, (int) (5.0f * scale), nameVerticalPadding);
            avatarImages[i3] = new ImageView(context);
            avatarFrames[i3] = new FrameLayout(context);
            avatarFrames[i3].setBackgroundColor(-1);
            initialViews[i3] = new TextView(context);
            initialViews[i3].setTextColor(-1);
            initialViews[i3].setTextSize(1, 15.0f);
            initialViews[i3].setGravity(17);
            initialViews[i3].setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            avatarWrappers[i3] = new LinearLayout(context);
            avatarWrappers[i3].setGravity(1);
            // The initials TextView is added after the image, so inside the FrameLayout it draws
            // on top of the image.
            avatarFrames[i3].addView(avatarImages[i3]);
            avatarFrames[i3].addView(initialViews[i3]);
            avatarWrappers[i3].addView(avatarFrames[i3]);
            firstNameViews[i3] = new TextView(context);
            firstNameViews[i3].setTextSize(1, 12.0f);
            firstNameViews[i3].setSingleLine(true);
            firstNameViews[i3].setPadding((int) (5.0f * scale), -2, (int) (5.0f * scale), -2);
            firstNameViews[i3].setTextColor(Color.rgb(30, 30, 30));
            firstNameViews[i3].setText(activeFirstNames[i3]);
            lastNameViews[i3] = new TextView(context);
            lastNameViews[i3].setTextSize(1, 12.0f);
            lastNameViews[i3].setSingleLine(true);
            lastNameViews[i3].setPadding((int) (5.0f * scale), -2, (int) (5.0f * scale), -2);
            lastNameViews[i3].setTextColor(Color.rgb(30, 30, 30));
            lastNameViews[i3].setText(activeLastNames[i3]);
            seatCards[i3].addView(avatarWrappers[i3]);
            seatCards[i3].addView(firstNameViews[i3]);
            seatCards[i3].addView(lastNameViews[i3]);
            // Each of \ / ? : " * > < | in the first name, last name and id becomes a hyphen. For
            // example, Ann, O/Brien and 7 give Ann_O-Brien_7.jpg.
            String photoFileName = activeFirstNames[i3].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + activeLastNames[i3].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + activeStudentIds[i3].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
            // Photos are looked up in a Photos folder under the app's external files directory.
            String photoPath = context.getExternalFilesDir((String) null) + "/Photos/" + photoFileName;
            if (TextBuilders.fileExists(photoPath)) {
                avatarWrappers[i3].setBackgroundColor(Color.rgb(235, 235, 235));
                avatarFrames[i3].setBackgroundColor(Color.rgb(235, 235, 235));
                photoBitmap = new BitmapDrawable(context.getResources(), photoPath).getBitmap();
                // The photo is center-cropped to an avatarSize square before it is rounded. The
                // initials text is cleared so that only the photo shows.
                roundedDrawable = TextBuilders.createRoundedDrawable(context.getResources(), ThumbnailUtils.extractThumbnail(photoBitmap, avatarSize, avatarSize), true);
                avatarImages[i3].setImageDrawable(roundedDrawable);
                initialViews[i3].setText("");
            } else {
                avatarWrappers[i3].setBackgroundColor(Color.rgb(235, 235, 235));
                avatarFrames[i3].setBackgroundColor(Color.rgb(235, 235, 235));
                avatarImages[i3].setImageDrawable(defaultAvatarDrawable);
                // Initials are the first character of each non-empty name. For example, Ann with
                // an empty last name gives "A", and two empty names give an empty label.
                String initialString = "";
                if (activeFirstNames[i3].length() > 0) {
                    initialString = activeFirstNames[i3].substring(0, 1);
                }
                if (activeLastNames[i3].length() > 0) {
                    initialString = TextBuilders.newBuilderWith(initialString).append(activeLastNames[i3].substring(0, 1)).toString();
                }
                initialViews[i3].setText(initialString);
            }
        }
        // The bounds start at min 1366 and max 0, so the first coordinate replaces them. If there
        // are no students and no template cards, the bounds stay at 1366 and 0, the spans go
        // negative, and the 500 floor below applies.
        int minimumXCoordinate = 1366;
        int maximumXCoordinate = 0;
        int minimumYCoordinate = 1366;
        int maximumYCoordinate = maximumXCoordinate;
        // The bounding box covers every active student's position, including the (30, 10) default.
        for (int i7 = 0; i7 < activeCount; i7++) {
            if (seatCoordinateArray[i7][0] < minimumXCoordinate) {
                minimumXCoordinate = seatCoordinateArray[i7][0];
            }
            if (seatCoordinateArray[i7][0] > maximumXCoordinate) {
                maximumXCoordinate = seatCoordinateArray[i7][0];
            }
            if (seatCoordinateArray[i7][1] < minimumYCoordinate) {
                minimumYCoordinate = seatCoordinateArray[i7][1];
            }
            if (seatCoordinateArray[i7][1] > maximumYCoordinate) {
                maximumYCoordinate = seatCoordinateArray[i7][1];
            }
        }
        // Template positions widen the same bounding box, so template cards sit inside the chart
        // as well.
        if (companyTemplateId != 0) {
            for (int i8 = 0; i8 < templateCoordinateCount; i8++) {
                if (templateCoordinateArray[i8][0] < minimumXCoordinate) {
                    minimumXCoordinate = templateCoordinateArray[i8][0];
                }
                if (templateCoordinateArray[i8][0] > maximumXCoordinate) {
                    maximumXCoordinate = templateCoordinateArray[i8][0];
                }
                if (templateCoordinateArray[i8][1] < minimumYCoordinate) {
                    minimumYCoordinate = templateCoordinateArray[i8][1];
                }
                if (templateCoordinateArray[i8][1] > maximumYCoordinate) {
                    maximumYCoordinate = templateCoordinateArray[i8][1];
                }
            }
        }
        // Width adds 60 + 40 to the x span and height adds 90 + 40 to the y span, each with a
        // floor of 500. For example, x from 100 to 400 gives 300 + 100 = 400, which is raised to
        // 500.
        int canvasWidth = ((maximumXCoordinate - minimumXCoordinate) + 60) + 40;
        int canvasHeight = ((maximumYCoordinate - minimumYCoordinate) + 90) + 40;
        if (canvasWidth < 500) {
            canvasWidth = 500;
        }
        if (canvasHeight < 500) {
            canvasHeight = 500;
        }
        // The origin sits 20 units left of and above the smallest coordinate, converted to pixels,
        // and is subtracted from every margin. For example, min x 100 at density 2 gives originX
        // 160, so a card at x 100 gets leftMargin 200 - 160 = 40.
        int originX = (int) ((minimumXCoordinate - 20) * scale);
        int originY = (int) ((minimumYCoordinate - 20) * scale);
        chartLayout.setLayoutParams(new LinearLayout.LayoutParams(canvasWidth, canvasHeight));
        // Template cards are added before seat cards, so student cards draw over them.
        if (companyTemplateId != 0) {
            for (int i9 = 0; i9 < templateCoordinateCount; i9++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(avatarContentWidth, avatarContentHeight);
                lp.leftMargin = ((int) (templateCoordinateArray[i9][0] * scale)) - originX;
                lp.topMargin = ((int) (templateCoordinateArray[i9][1] * scale)) - originY;
                chartLayout.addView(templateCards[i9], lp);
            }
        }
        // Each seat card is placed at its scaled coordinate minus the origin, using the full card
        // size.
        for (int i10 = 0; i10 < activeCount; i10++) {
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
            lp2.leftMargin = ((int) (seatCoordinateArray[i10][0] * scale)) - originX;
            lp2.topMargin = ((int) (seatCoordinateArray[i10][1] * scale)) - originY;
            chartLayout.addView(seatCards[i10], lp2);
        }
        TextView titleView = new TextView(context);
        titleView.setTextSize(15.0f);
        titleView.setTextColor(Color.rgb(30, 30, 30));
        // The title is the class name, then the localized seating chart title, then the chart
        // number.
        titleView.setText(className + " " + context.getString(R.string.SeatingChartTitle) + " " + seatChartId);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
        // The title is offset by half of (canvasWidth - 200), scaled to pixels, so it sits roughly
        // centered, at the top.
        lp3.leftMargin = (int) ((canvasWidth - 200) * scale / 2.0f);
        lp3.topMargin = 0;
        chartLayout.addView(titleView, lp3);
        // The layout is never attached to a window, so measure and layout must be called by hand.
        // Until then getWidth and getHeight return zero and the bitmap could not be sized.
        chartLayout.measure(canvasWidth, canvasHeight);
        chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
        chartLayout.setDrawingCacheEnabled(true);
        int layoutHeight = chartLayout.getHeight();
        int layoutWidth = chartLayout.getWidth();
        // The bitmap takes the laid-out size, and drawing the view tree onto its canvas produces
        // the returned chart.
        Bitmap finalBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        chartLayout.layout(0, 0, layoutWidth, layoutHeight);
        chartLayout.draw(finalCanvas);
        chartLayout.setDrawingCacheEnabled(false);
        chartLayout.destroyDrawingCache();
        return finalBitmap;
    }

    /**
     * Returns the day of the month for timestampMillis as a string in the configured calendar.
     * Western uses default-locale formatting, and the other calendars give plain integers.
     */
    public String getDayOfMonth(Context context, long timestampMillis) {
        this.prefs = context.getSharedPreferences("UserDB", 0);
        String calendarFormat = this.prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
        java.util.Date date = new java.util.Date(timestampMillis);
        // Only western is filled here. Every other format starts empty and keeps "" unless a
        // branch below matches it.
        String converted = calendarFormat.equals("western") ? dayFormat.format(date) : "";
        if (calendarFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar fields 5, 2 and 1 are day of month, zero-based month and year.
            // GregorianCalendar's constructor also takes a zero-based month, so the month passes
            // through unchanged.
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2);
            int year = calendar.get(1);
            JalaliCalendar converter = new JalaliCalendar(new GregorianCalendar(year, month, dayOfMonth));
            converted = Integer.toString(converter.getDay());
        }
        if (calendarFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            // LocalDate.of needs a one-based month, hence the +1. For example, March is field
            // value 2 and becomes 3.
            int month = calendar.get(2) + 1;
            int year = calendar.get(1);
            // HijrahDate needs API level 26. On older devices the islamic branch leaves the result
            // empty.
            if (Build.VERSION.SDK_INT >= 26) {
                HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(year, month, dayOfMonth));
                converted = Integer.toString(hijrahDate.get(ChronoField.DAY_OF_MONTH));
            }
        }
        if (calendarFormat.equals("hebrew")) {
            // HebrewCalendar field 5 is the day within the Hebrew month.
            converted = Integer.toString(new HebrewCalendar(date).get(5));
        }
        return converted;
    }

    /**
     * Returns the month of timestampMillis as a number whose base depends on the branch. Western
     * and hebrew come from zero-based Calendar month fields, islamic from the one-based
     * MONTH_OF_YEAR, and persian from JalaliCalendar, which getMonthName treats as one-based.
     * Unknown formats, and islamic below API 26, return 0.
     */
    public int getMonthIndex(Context context, long timestampMillis) {
        this.prefs = context.getSharedPreferences("UserDB", 0);
        String calendarFormat = this.prefs.getString("dateDisplayFormat", "western");
        java.util.Date date = new java.util.Date(timestampMillis);
        int index = 0;
        if (calendarFormat.equals("western")) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timestampMillis);
            index = calendar.get(2);
        }
        if (calendarFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2);
            int year = calendar.get(1);
            JalaliCalendar converter = new JalaliCalendar(new GregorianCalendar(year, month, dayOfMonth));
            index = converter.getMonth();
        }
        if (calendarFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2) + 1;
            int year = calendar.get(1);
            if (Build.VERSION.SDK_INT >= 26) {
                HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(year, month, dayOfMonth));
                index = hijrahDate.get(ChronoField.MONTH_OF_YEAR);
            }
        }
        if (calendarFormat.equals("hebrew")) {
            // HebrewCalendar field 2 is its zero-based month.
            index = new HebrewCalendar(date).get(2);
        }
        return index;
    }

    /**
     * Returns a short month name. Western formats "MMM" in the default locale. Other calendars
     * pick from comma-separated string resources, indexed by month minus one for persian and
     * islamic, and directly by the zero-based Hebrew month.
     */
    public String getMonthName(Context context, long timestampMillis) {
        this.prefs = context.getSharedPreferences("UserDB", 0);
        String calendarFormat = this.prefs.getString("dateDisplayFormat", "western");
        java.util.Date date = new java.util.Date(timestampMillis);
        String name = calendarFormat.equals("western") ? new SimpleDateFormat("MMM", Locale.getDefault()).format(date) : "";
        if (calendarFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2);
            int year = calendar.get(1);
            JalaliCalendar converter = new JalaliCalendar(new GregorianCalendar(year, month, dayOfMonth));
            int monthNumber = converter.getMonth();
            // JalaliCalendar's month is used minus one as the list index, so month 1 reads element
            // 0.
            name = context.getResources().getString(R.string.PersianMonthsNative).split(",")[monthNumber - 1];
        }
        if (calendarFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2) + 1;
            int year = calendar.get(1);
            if (Build.VERSION.SDK_INT >= 26) {
                HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(year, month, dayOfMonth));
                int monthNumber = hijrahDate.get(ChronoField.MONTH_OF_YEAR);
                // MONTH_OF_YEAR runs from 1 to 12, so Hijrah month 9 reads element 8.
                name = context.getResources().getString(R.string.IslamicMonthsNative).split(",")[monthNumber - 1];
            }
        }
        if (calendarFormat.equals("hebrew")) {
            int monthNumber = new HebrewCalendar(date).get(2);
            // The Hebrew list is indexed directly by HebrewCalendar's month field, so it needs one
            // entry for every index that field can return.
            name = context.getResources().getString(R.string.HebrewMonthsNative).split(",")[monthNumber];
        }
        return name;
    }

    /**
     * Returns a short weekday name. Western formats "EEE" in the default locale, and other
     * calendars use hard-coded or resource names.
     */
    public String getDayOfWeekName(Context context, long timestampMillis) {
        this.prefs = context.getSharedPreferences("UserDB", 0);
        String calendarFormat = this.prefs.getString("dateDisplayFormat", "western");
        SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        java.util.Date date = new java.util.Date(timestampMillis);
        String name = calendarFormat.equals("western") ? dayOfWeekFormat.format(date) : "";
        if (calendarFormat.equals("persian")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2);
            int year = calendar.get(1);
            JalaliCalendar converter = new JalaliCalendar(new GregorianCalendar(year, month, dayOfMonth));
            // Persian names are hard-coded for JalaliCalendar day-of-week values 1 through 7. Any
            // other value yields a separate fallback string.
            switch (converter.getDayOfWeek()) {
                case 1:
                    name = "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647";
                    break;
                case 2:
                    name = "\u062f\u0648\u0634\u0646\u0628\u0647";
                    break;
                case 3:
                    name = "\u0633\u0647\u200c\u0634\u0646\u0628\u0647";
                    break;
                case 4:
                    name = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
                    break;
                case 5:
                    name = "\u067e\u0646\u062c\u0634\u0646\u0628\u0647";
                    break;
                case 6:
                    name = "\u062c\u0645\u0639\u0647";
                    break;
                case 7:
                    name = "\u0634\u0646\u0628\u0647";
                    break;
                default:
                    name = "\u0646\u0627\u0645\u0639\u0644\u0648\u0645";
                    break;
            }
        }
        if (calendarFormat.equals("islamic")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(5);
            int month = calendar.get(2) + 1;
            int year = calendar.get(1);
            if (Build.VERSION.SDK_INT >= 26) {
                HijrahDate hijrahDate = HijrahDate.from(LocalDate.of(year, month, dayOfMonth));
                // ChronoField.DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so the Islamic
                // list is read starting at Monday.
                int dayOfWeek = hijrahDate.get(ChronoField.DAY_OF_WEEK);
                name = context.getResources().getString(R.string.IslamicDaysOfWeekNative).split(",")[dayOfWeek - 1];
            }
        }
        if (calendarFormat.equals("hebrew")) {
            // HebrewCalendar field 7 runs from 1 for Sunday to 7 for Saturday, so the Hebrew list
            // is read starting at Sunday.
            int dayOfWeek = new HebrewCalendar(date).get(7);
            name = context.getResources().getString(R.string.HebrewDaysOfWeekNative).split(",")[dayOfWeek - 1];
        }
        return name;
    }
}
