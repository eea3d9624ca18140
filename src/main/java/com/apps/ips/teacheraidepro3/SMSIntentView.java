/*
 * Shows one row per student parsed from a comma-separated extra and lets the teacher open a
 * prefilled text message or WhatsApp conversation to the student's or parents' numbers. onCreate
 * reads the intent extras, splits the data string into seven-field records kept in parallel arrays
 * indexed by row, and builds each row from a name, an SMS icon, a WhatsApp icon and a status
 * label. Both icons carry the row index plus 100 as their tag, which the two click listeners turn
 * back into the index used to look up numbers, status and message parts. The smsStudents and
 * smsParents flags decide which numbers are used, and type decides the message text.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.listeners.SmsIntentDialogListener;

import java.util.HashMap;

public class SMSIntentView extends AppCompatActivity {

    /**
     * Capacity of every per-row array below, so the data extra must describe at most this many
     * students.
     */
    public int maxRows = 200;
    public boolean darkMode = false;
    public String type = "";
    public int studentCount = 0;
    /**
     * Parallel arrays filled in onCreate: entry i of each belongs to the student shown in row i.
     */
    public String[] firstNames = new String[maxRows];
    public String[] lastNames = new String[maxRows];
    public String[] ids = new String[maxRows];
    public String[] studentPhones = new String[maxRows];
    public String[] parentPhones1 = new String[maxRows];
    public String[] parentPhones2 = new String[maxRows];
    public String[] statuses = new String[maxRows];
    public SharedPreferences prefs;
    public Display display;
    public String assignmentInfo;
    public String dateTitle = "";
    /**
     * Row views kept by index so the click listeners can update the status label of the row that
     * was tapped.
     */
    public ImageView[] smsIcons = new ImageView[maxRows];
    public ImageView[] icons = new ImageView[maxRows];
    public TextView[] statusViews = new TextView[maxRows];
    public String tuDescription;
    public String uaDescription;
    public String className;
    public int unit;
    public int screenWidth;
    public int screenWidthDp;
    /**
     * Density factor from the extras, used to turn dp values into pixels, e.g. unit = 5 * scale.
     */
    public float scale;
    /**
     * Recipient flags: student phone numbers are used only when sendToStudents is set, parent
     * numbers only when sendToParents is set.
     */
    public boolean sendToStudents;
    public boolean sendToParents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Every value below comes from the launching intent; data is read unconditionally and
        // split later, so the caller must supply it.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        type = extras.getString("type");
        sendToStudents = extras.getBoolean("smsStudents");
        sendToParents = extras.getBoolean("smsParents");
        className = extras.getString("className");
        uaDescription = extras.getString("UADescription");
        tuDescription = extras.getString("TUDescription");
        dateTitle = extras.getString("dateTitle");
        String data = extras.getString("data");
        assignmentInfo = extras.getString("assignmentInfo");
        darkMode = extras.getBoolean("darkMode");

        Log.e("TAPRO33",data);

        // The theme is chosen before any view is created so the views built below pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        // Records start at index 1 and take seven fields each, first name, last name, id, student
        // phone, parent phone 1, parent phone 2 and status.
        String[] studentDataPoints = data.split(",");

        // Two fields lie outside the records, and integer division drops any partial record; for
        // example 16 fields give (16 - 2) / 7 = 2 students, read from indices 1 to 14.
        studentCount = (studentDataPoints.length - 2)/7;

        // With scale 2, unit is 10 px, and paddings below are multiples of it.
        unit = (int)(5 * scale);
        String title = extras.getString("assignmentTitle");
        dateTitle = extras.getString("dateTitle");

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int)(screenWidth / scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
        else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        Toolbar mToolbar = new Toolbar(this);
        setSupportActionBar(mToolbar);
        Drawable d = ContextCompat.getDrawable(this,R.drawable.vector_arrow_back);
        if (darkMode) {
            mToolbar.setBackgroundColor(Color.BLACK);
            mToolbar.setTitleTextColor(Color.WHITE);
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            mToolbar.setTitleTextColor(Color.DKGRAY);
            d.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(d);
        mainLayout.addView(mToolbar);

        // A light status bar needs the LIGHT_STATUS_BAR flag so its icons are drawn dark; in dark
        // mode the current flags are written back unchanged and only the colour changes.
        if (!darkMode) {
            View decor = getWindow().getDecorView();
            int changeTo = decor.getSystemUiVisibility();
            changeTo |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(changeTo);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        else {
            View decor = getWindow().getDecorView();
            int changeTo = decor.getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(changeTo);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Student rows go into messageLayout inside the ScrollView, while the explanation text
        // stays fixed above it in mainLayout.
        ScrollView scrollView = new ScrollView(this);
        final LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageLayout);

        TextView explanationView = new TextView(this);
        explanationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if (darkMode) {
            explanationView.setTextColor(Color.rgb(210,210,210));
        }
        else {
            explanationView.setTextColor(Color.rgb(60,60,60));
        }
        String messageString = getString(R.string.AutoMessageExplanation);
        explanationView.setText(messageString);
        mainLayout.addView(explanationView);
        mainLayout.addView(scrollView);

        int messageViewWidth;
        // Example: screenWidth 1200 px at scale 2 is 600 dp, so cardInset is (1200 - 1000) / 2 =
        // 100 px on each side and the name column is 500 px; on narrow screens the name column
        // takes half the screen width.
        if (screenWidthDp > 500) {
            // Center the content in a 500dp wide column on wide screens
            int cardInset = (int)(screenWidth - (500 * scale)) / 2;
            messageViewWidth = (int)(250 * scale);
            messageLayout.setPadding(cardInset,0,cardInset,2 * unit);
            explanationView.setPadding(cardInset,0,cardInset,2 * unit);
        }
        else {
            messageViewWidth = (int)(screenWidth * .5);
            messageLayout.setPadding(0,0,0,2 * unit);
            explanationView.setPadding(2 * unit,unit,2 * unit,unit);
        }

        // Record i occupies fields i * 7 + 1 to i * 7 + 7, so student 0 uses indices 1 to 7 and
        // student 1 uses 8 to 14.
        for (int i=0; i<studentCount; i++) {
            firstNames[i] = studentDataPoints[(i * 7) + 1];
            lastNames[i] = studentDataPoints[(i * 7) + 2];
            ids[i] = studentDataPoints[(i * 7) + 3];
            studentPhones[i] = studentDataPoints[(i * 7) + 4];
            parentPhones1[i] = studentDataPoints[(i * 7) + 5];
            parentPhones2[i] = studentDataPoints[(i * 7) + 6];
            statuses[i] = studentDataPoints[(i * 7) + 7];

            Log.e("TAPRO33",firstNames[i] + " - " + parentPhones1[i]);

            final LinearLayout thisMessageLayout = new LinearLayout(this);
            thisMessageLayout.setOrientation(LinearLayout.HORIZONTAL);
            thisMessageLayout.setPadding(unit,2 * unit,unit,2 * unit);
            thisMessageLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView goalDescriptionView = new TextView(this);
            goalDescriptionView.setText(firstNames[i] + " " + lastNames[i]);
            goalDescriptionView.setWidth(messageViewWidth);
            if (darkMode) {
                goalDescriptionView.setTextColor(Color.rgb(230,230,230));
            }
            else {
                goalDescriptionView.setTextColor(Color.rgb(30,30,30));
            }
            goalDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            smsIcons[i] = new ImageView(this);
            smsIcons[i].setImageResource(R.drawable.vector_sms);
            // The tag carries the row index offset by 100
            smsIcons[i].setTag(i + 100);
            smsIcons[i].setPadding(2 * unit,0,2 * unit,0);
            if (darkMode) {
                smsIcons[i].setColorFilter(ContextCompat.getColor(SMSIntentView.this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            }
            else {
                smsIcons[i].setColorFilter(ContextCompat.getColor(SMSIntentView.this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // The SMS and WhatsApp listeners are shared by every row and find their row only
            // through the view tag.
            smsIcons[i].setOnClickListener(smsClickListener);

            // The WhatsApp icon carries the same i + 100 tag
            icons[i] = new ImageView(this);
            icons[i].setImageResource(R.drawable.vector_messaging);
            icons[i].setTag(i + 100);
            icons[i].setPadding(2 * unit,0,2 * unit,0);
            icons[i].setOnClickListener(whatsAppClickListener);

            statusViews[i] = new TextView(this);
            statusViews[i].setPadding(3 * unit,unit,unit,unit);
            statusViews[i].setWidth(messageViewWidth);
            statusViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            thisMessageLayout.addView(goalDescriptionView);

            thisMessageLayout.addView(smsIcons[i]);
            thisMessageLayout.addView(icons[i]);

            thisMessageLayout.addView(statusViews[i]);

            messageLayout.addView(thisMessageLayout);

            // The row has no usable number when neither selected group has a non-empty phone; only
            // the SMS icon is hidden, and the WhatsApp icon stays so its listener can show the
            // alert.
            if ((!sendToStudents || studentPhones[i].equals("")) && (!sendToParents || (parentPhones1[i].equals("") && parentPhones2[i].equals("")))) {
                statusViews[i].setText(getString(R.string.NoNumber));
                statusViews[i].setTextColor(ContextCompat.getColor(this,R.color.UAColor));
                smsIcons[i].setVisibility(View.GONE);
            }

        }

        // With no records the scroll area would be empty, so a single label takes the place of the
        // rows.
        if (studentCount == 0) {
            TextView noStudentsLabel = new TextView(this);
            noStudentsLabel.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
            noStudentsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            noStudentsLabel.setPadding(3 * unit,2 * unit,unit,unit);
            noStudentsLabel.setText("No students identified");
            messageLayout.addView(noStudentsLabel);
        }

        // The layout is attached only after every row has been added to it.
        setContentView(mainLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's back arrow closes this screen; the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the messaging composer for the tapped row with its numbers and a body built from type
     * and status.
     */
    public View.OnClickListener smsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag was set as i + 100, so a tag of 103 gives row 3.
            int studentIndex = (int)view.getTag() - 100;

            // Same test as the row setup in onCreate: at least one non-empty number in a selected
            // group, so rows whose icon was hidden never send.
            boolean allowSMS = false;

            if (sendToStudents && !studentPhones[studentIndex].equals("")) {
                allowSMS = true;
            }
            if (sendToParents && (!parentPhones1[studentIndex].equals("") || !parentPhones2[studentIndex].equals(""))) {
                allowSMS = true;
            }

            if (allowSMS) {
                // The default SMS app package may be null, in which case the intent is left for
                // the system to resolve.
                String defaultApplication = Telephony.Sms.getDefaultSmsPackage(SMSIntentView.this);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setType("text/plain");

                // Recipients are joined with ';' into a single smsto: URI, in this order: student,
                // then parent 1, then parent 2. The separator is added only once the string is no
                // longer empty, so there is never a leading ';'. Each number is reduced to digits
                // only.
                String phoneNumber = "";
                if (sendToStudents && !studentPhones[studentIndex].equals("")) {
                    phoneNumber = phoneNumber + studentPhones[studentIndex].replaceAll("[\\D]","");
                }
                if (sendToParents) {
                    if (!parentPhones1[studentIndex].equals("")) {
                        if (!phoneNumber.equals(""))
                            phoneNumber = phoneNumber + ";" + parentPhones1[studentIndex].replaceAll("[\\D]", "");
                        else
                            phoneNumber = phoneNumber + parentPhones1[studentIndex].replaceAll("[\\D]", "");
                    }
                    if (!parentPhones2[studentIndex].equals("")) {
                        if (!phoneNumber.equals(""))
                            phoneNumber = phoneNumber + ";" + parentPhones2[studentIndex].replaceAll("[\\D]", "");
                        else
                            phoneNumber = phoneNumber + parentPhones2[studentIndex].replaceAll("[\\D]", "");
                    }
                }
                sendIntent.setData(Uri.parse("smsto:" + phoneNumber));

                // The label reads Sent as soon as the composer is launched; nothing here waits for
                // the message to actually go out.
                statusViews[studentIndex].setText(getString(R.string.Sent));
                statusViews[studentIndex].setTextColor(ContextCompat.getColor(SMSIntentView.this,R.color.PColor));

                // Attendance rows with status UA get a message naming the student with the UA
                // description; other statuses get the generic recorded message with the TU
                // description.
                if (type.equals("attendance")) {
                    if (statuses[studentIndex].equals("UA"))
                        sendIntent.putExtra("sms_body", firstNames[studentIndex] + " " + lastNames[studentIndex] + " " + getString(R.string.WasRecordedAs) + " " + uaDescription + " " + getString(R.string.For) + " " + className + " " + dateTitle);
                    else {
                        sendIntent.putExtra("sms_body", getString(R.string.RecordedAsMessage) + " " + tuDescription + " " + getString(R.string.For) + " " + className + " " + dateTitle);
                    }
                }
                else if (type.equals("missingAssignment")) {
                    sendIntent.putExtra("sms_body",firstNames[studentIndex] + " " + lastNames[studentIndex] + "\n" + assignmentInfo + getString(R.string.GradeTitleMissingMessage) + statuses[studentIndex]);
                }

                // Pinning the intent to the default app makes it open directly instead of offering
                // a chooser.
                if (defaultApplication != null) {
                    sendIntent.setPackage(defaultApplication);
                }
                startActivity(sendIntent);
            }

        }
    };

    /**
     * Attached to each row's WhatsApp icon, tagged i + 100 as the SMS icons are.
     */
    public View.OnClickListener whatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Turns the tag back into a row index in the same way as the SMS listener.
            int studentIndex = (int)view.getTag() - 100;

            // Unlike the SMS icon, this icon is never hidden, so a row with no usable number
            // reaches the else branch and gets an alert instead.
            boolean allowWhatsApp = false;

            if (sendToStudents && !studentPhones[studentIndex].equals("")) {
                allowWhatsApp = true;
            }
            if (sendToParents && (!parentPhones1[studentIndex].equals("") || !parentPhones2[studentIndex].equals(""))) {
                allowWhatsApp = true;
            }

            if (allowWhatsApp) {

            Intent whatsAppIntent = new Intent(Intent.ACTION_SENDTO);
            // The intent names the WhatsApp conversation activity and package explicitly, so it
            // does not go through the system chooser.
            whatsAppIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsAppIntent.setPackage("com.whatsapp");
            whatsAppIntent.setType("text/plain");
            // The two-letter country of the current locale is used only when no dialing code is
            // saved under whatsAppCode in preferences.
            String countryISO = getResources().getConfiguration().locale.getCountry();
            String countryCode = prefs.getString("whatsAppCode","");
            if (countryCode.equals("")) {
                countryCode = countryCode(countryISO);
            }
            String phoneNumber = "";
            if (sendToStudents && !studentPhones[studentIndex].equals("")) {
                String studentPhoneNumber = studentPhones[studentIndex].replaceAll("[\\D]","");
                // Only a single leading zero is removed, so "0055" becomes "055".
                if (studentPhoneNumber.startsWith("0")) {
                    studentPhoneNumber = studentPhoneNumber.substring(1);
                }
                phoneNumber = phoneNumber + countryCode + studentPhoneNumber + "@s.whatsapp.net";
            }
            if (sendToParents) {
                if (!parentPhones1[studentIndex].equals("")) {
                    String parent1PhoneNumber = parentPhones1[studentIndex].replaceAll("[\\D]","");
                    if (parent1PhoneNumber.startsWith("0")) {
                        parent1PhoneNumber = parent1PhoneNumber.substring(1);
                    }
                    // Ids are joined with commas, added only once the string is non-empty, so
                    // there is never a leading comma.
                    if (!phoneNumber.equals(""))
                        phoneNumber = phoneNumber + "," + countryCode + parent1PhoneNumber + "@s.whatsapp.net";
                    else
                        phoneNumber = phoneNumber + countryCode + parent1PhoneNumber + "@s.whatsapp.net";
                }
                if (!parentPhones2[studentIndex].equals("")) {
                    String parent2PhoneNumber = parentPhones2[studentIndex].replaceAll("[\\D]","");
                    if (parent2PhoneNumber.startsWith("0")) {
                        parent2PhoneNumber = parent2PhoneNumber.substring(1);
                    }
                    if (!phoneNumber.equals(""))
                        phoneNumber = phoneNumber + "," + countryCode + parent2PhoneNumber + "@s.whatsapp.net";
                    else
                        phoneNumber = phoneNumber + countryCode + parent2PhoneNumber + "@s.whatsapp.net";
                }
            }
            // The jid extra carries the id list built above, and the toast shows that same string
            // on screen.
            whatsAppIntent.putExtra("jid", phoneNumber);

            Toast.makeText(SMSIntentView.this, phoneNumber, Toast.LENGTH_LONG).show();
            statusViews[studentIndex].setText(getString(R.string.Sent));
            statusViews[studentIndex].setTextColor(ContextCompat.getColor(SMSIntentView.this,R.color.PColor));

            // Only attendance gets a message text here; for missingAssignment the intent is
            // started with no text.
            if (type.equals("attendance")) {
                if (statuses[studentIndex].equals("UA"))
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, firstNames[studentIndex] + " " + lastNames[studentIndex] + " " + getString(R.string.WasRecordedAs) + " " + uaDescription + " " + getString(R.string.For) + " " + className + " " + dateTitle);
                else {
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.RecordedAsMessage) + " " + tuDescription + " " + getString(R.string.For) + " " + className + " " + dateTitle);
                }
            }

            startActivity(whatsAppIntent);
            }
            else {
                // No usable number: the alert cannot be cancelled by tapping outside, is closed
                // only through the Dismiss button's listener, and the row label is set to
                // NoNumber.
                AlertDialog.Builder alert_box = new AlertDialog.Builder(SMSIntentView.this);
                alert_box.setTitle(getString(R.string.Alert));
                alert_box.setMessage(getString(R.string.NoNumberAvailable));
                alert_box.setCancelable(false);
                alert_box.setNegativeButton(getString(R.string.Dismiss), new SmsIntentDialogListener(SMSIntentView.this));
                AlertDialog alertDialog = alert_box.create();
                alertDialog.show();
                statusViews[studentIndex].setText(getString(R.string.NoNumber));
                statusViews[studentIndex].setTextColor(ContextCompat.getColor(SMSIntentView.this,R.color.UAColor));
            }
        }
    };

    /**
     * Looks up a dialing code for a two-letter country by building a map from the pair table on
     * each call.
     */
    public static String countryCode(String countryISO) {
        // Entries alternate between a country code and its dialing prefix, so pair i sits at
        // indices 2i and 2i + 1, e.g. "US" followed by "1".
        String[] isoCodes = new String[]{"AF","93","AE","971","AL","355","AN","599","AS","1","AD","376","AO","244","AI","1","AG","1","AR","54","AM","374","AW","297","AU","61","AT","43","AZ","994","BS","1","BH","973","BF","226","BI","257","BD","880","BB","1","BY","375","BE","32","BZ","501","BJ","229","BM","1","BT","975","BA","387","BW","267","BR","55","BG","359","BO","591","BL","590","BN","673","CC","61","CD","243","CI","225","KH","855","CM","237","CA","1","CV","238","KY","345","CF","236","CH","41","CL","56","CN","86","CX","61","CO","57","KM","269","CG","242","CK","682","CR","506","CU","53","CY","357","CZ","420","DE","49","DK","45","DJ","253","DM","1","DO","1","DZ","213","EC","593","EG","20","ER","291","EE","372","ES","34","ET","251","FM","691","FK","500","FO","298","FJ","679","FI","358","FR","33","GB","44","GF","594","GA","241","GS","500","GM","220","GE","995","GH","233","GI","350","GQ","240","GR","30","GG","44","GL","299","GD","1","GP","590","GU","1","GT","502","GN","224","GW","245","GY","592","HT","509","HR","385","HN","504","HU","36","HK","852","IR","98","IM","44","IL","972","IO","246","IS","354","IN","91","ID","62","IQ","964","IE","353","IT","39","JM","1","JP","81","JO","962","JE","44","KP","850","KR","82","KZ","77","KE","254","KI","686","KW","965","KG","996","KN","1","LC","1","LV","371","LB","961","LK","94","LS","266","LR","231","LI","423","LT","370","LU","352","LA","856","LY","218","MO","853","MK","389","MG","261","MW","265","MY","60","MV","960","ML","223","MT","356","MH","692","MQ","596","MR","222","MU","230","MX","52","MC","377","MN","976","ME","382","MP","1","MS","1","MA","212","MM","95","MF","590","MD","373","MZ","258","NA","264","NR","674","NP","977","NL","31","NC","687","NZ","64","NI","505","NE","227","NG","234","NU","683","NF","672","NO","47","OM","968","PK","92","PM","508","PW","680","PF","689","PA","507","PG","675","PY","595","PE","51","PH","63","PL","48","PN","872","PT","351","PR","1","PS","970","QA","974","RO","40","RE","262","RS","381","RU","7","RW","250","SM","378","SA","966","SN","221","SC","248","SL","232","SG","65","SK","421","SI","386","SB","677","SH","290","SD","249","SR","597","SZ","268","SE","46","SV","503","ST","239","SO","252","SJ","47","SY","963","TW","886","TZ","255","TL","670","TD","235","TJ","992","TH","66","TG","228","TK","690","TO","676","TT","1","TN","216","TR","90","TM","993","TC","1","TV","688","UG","256","UA","380","US","1","UY","598","UZ","998","VA","379","VE","58","VN","84","VG","1","VI","1","VC","1","VU","678","WS","685","WF","681","YE","967","YT","262","ZA","27","ZM","260","ZW","263"};
        HashMap<String,String> isoMap = new HashMap<>();
        int i = 0;
        // Reads the first 239 pairs of the table into the map.
        while (i < 239) {
            isoMap.put(isoCodes[i*2],isoCodes[(i*2)+1]);
            i++;
        }
        // HashMap.get returns null for a country that is not in the map.
        return isoMap.get(countryISO);
    }

}
