package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingListener;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.gmail.Gmail;
import f.a.r;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeacherAidePro extends AppCompatActivity
        implements TextToSpeech.OnInitListener,
        PurchasingListener, c.d.a.b.a.a.d.a_2 {
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public float density;
    public int columnSpacing;
    public int columnCount2;
    public boolean darkMode = false;
    public boolean flag;
    public boolean autoFocusEnabled;
    public int defaultLimit = 6;
    public boolean hasUnsavedChanges = false;
    public boolean emailStudents = false;
    public boolean isLoaded = false;
    public String lastSearch = "";
    public int[] cellSizes = new int[5];
    public boolean isConnected;
    public int studentCount = 0;
    public int assessmentCount = 0;
    public int selectedIndex = -1;
    public String[] classNames = new String[20];
    public int currentClass = 0;
    public String[] attendanceLabels = new String[12];
    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] studentNotes = new String[201];
    public String[] studentEmails = new String[201];
    public String[] guardianNames = new String[201];
    public String[] parentEmails = new String[201];
    public String[] phoneNumbers = new String[201];
    public String[] guardianEmails = new String[201];
    public String[] savedSeventeenth = new String[201];
    public String[] studentStatuses = new String[201];
    public String[] parentNotifyModes = new String[201];
    public int advisorCount = 0;
    public String[][] attendanceMarks = new String[201][200];
    public long[] dateMillis = new long[200];
    public long[] assignmentDueDates2 = new long[200];
    public int[] periodIds = new int[20];
    public String accountName;
    public String className;
    public String fileName;
    public String backupName;
    public Gmail gmailService;
    public DbxClientV2 dropboxClient;
    public int columnCount;
    public int dayCount;
    public int dateIndex;
    public LinearLayout buttonLayout;
    public LinearLayout contentLayout2;
    public LinearLayout headerLayout2;
    public ImageView logoImage;
    public Vibrator vibrator;
    public String deviceType;
    public String backupFileName;
    public String settingsBackupFileName;
    public Classroom classroomService;

    // Uploads the auto backup and the settings backup to Dropbox.
    public class BackupTask extends AsyncTask<String, String, String> {
        public File backupFile;

        public BackupTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            StringBuilder st = new StringBuilder();
            st.append(getExternalFilesDir(null));
            st.append("/AutoBackup/");
            // Both files are read from the app-specific external directory. If a file is missing,
            // FileInputStream throws and only that upload is skipped.
            this.backupFile = new File(st.toString(), backupFileName);

            try (InputStream in = new FileInputStream(this.backupFile)) {

                // OVERWRITE replaces any existing Dropbox file at the same path, so each run keeps
                // just one copy of each backup remotely.
                dropboxClient.files().uploadBuilder("/AutoBackup/" + backupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);

            } catch (DbxException | IOException ignored) {
                // a failed upload is skipped
            }

            StringBuilder st2 = new StringBuilder();
            st2.append(getExternalFilesDir(null));
            st2.append("/SettingsBackup/");
            this.backupFile = new File(st2.toString(), settingsBackupFileName);

            try (InputStream in = new FileInputStream(this.backupFile)) {

                // The remote folder is "/Settings/", while the local folder is "SettingsBackup".
                dropboxClient.files().uploadBuilder("/Settings/" + settingsBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);

            } catch (DbxException | IOException ignored) {
                // a failed upload is skipped
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    // Emails attendance notices (UA / TU) to students and parents, then opens the SMS view if needed.
    public class SendMessagesTask extends AsyncTask<String, String, String> {


        public ProgressDialog progressDialog;
        public String percentText;
        public String dayName;
        public String dateText;

        public SendMessagesTask() {
            progressDialog = new ProgressDialog(TeacherAidePro.this);
            percentText = "0";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The orientation is fixed before the modal dialog is shown, which keeps a rotation
            // from recreating the activity while the task is running.
            if (columnCount2 < columnSpacing) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // The dark theme needs its own dialog instance, because the one built in the
            // constructor is replaced here before any settings are applied.
            if (darkMode) {
                progressDialog = new ProgressDialog(TeacherAidePro.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setMessage(getString(R.string.SendingMessagesBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            // The denominator counts a full pass of studentCount for each enabled audience. With
            // both flags on and 30 students it is 60, so the student pass shows up to 50% and the
            // parent pass carries on to 100%.
            int numEmails = 0;
            if (emailStudents) {
                numEmails += studentCount;
            }
            if (isLoaded) {
                numEmails += studentCount;
            }

            int processedCount = 0;
            int dateColumn = dateIndex;
            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
            // dateIndex must already point at a filled column of dateMillis and attendanceMarks;
            // values range over 0..199, and every row below is read at that same column.
            Date date = new Date(dateMillis[dateColumn]);
            dateText = dateFormat.format(date);
            dayName = dayFormat.format(date);
            // An empty class name falls back to "Period N" with a 1-based N. Otherwise the stored
            // "*!" sequences are turned back into commas.
            String period = classNames[currentClass].equals("") ? getString(R.string.Period) + " " + (currentClass + 1) : classNames[currentClass].replace("*!", ",");
            int i;
            for (i = 0; i < studentCount; ++i) {
                // The count goes up for every row, inactive ones included, so the percentage keeps
                // step with the row index and not with the number of messages sent.
                processedCount++;
                if (studentStatuses[i].equals("active") && isConnected && emailStudents) {
                    // Guarded by emailStudents, which also put studentCount into numEmails, so
                    // numEmails is at least 1 here whenever studentCount is positive.
                    percentText = "" + ((processedCount * 100) / numEmails);
                    publishProgress(percentText);
                    // Only the exact codes "UA" and "TU" trigger a notice, and they pick
                    // attendanceLabels[1] and [2] respectively. Every row up to studentCount must
                    // hold a non-null mark at dateColumn, or equals throws.
                    if (attendanceMarks[i][dateColumn].equals("UA")) {
                        // autoFocusEnabled is tested right after this call, so the call presumably
                        // decides whether the address may be used. The shared fields className,
                        // fileName and backupName are overwritten on each send, so they hold only
                        // the last message.
                        validateEmail(studentEmails[i]);
                        if (autoFocusEnabled) {
                            className = getString(R.string.RecordedAsMessage) + " " + attendanceLabels[1] + " " +
                                    getString(R.string.For) + " " + period + " " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupName = studentEmails[i];
                            try {
                                // Any failure is printed and the row is skipped, so a single bad
                                // address does not stop the batch.
                                sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                            } catch (r e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException e2) {
                                // When Gmail needs the user to grant access again, the consent
                                // screen is started with request code 60 and the loop carries on
                                // with the next recipient; that message is not retried here.
                                startActivityForResult(e2.getIntent(), 60);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (attendanceMarks[i][dateColumn].equals("TU")) {
                        validateEmail(studentEmails[i]);
                        if (autoFocusEnabled) {
                            className = getString(R.string.RecordedAsMessage) + " " + attendanceLabels[2] + " " +
                                    getString(R.string.For) + " " + period + " " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            backupName = studentEmails[i];
                            try {
                                sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                            } catch (r e) {
                                e.printStackTrace();
                            } catch (UserRecoverableAuthIOException e2) {
                                startActivityForResult(e2.getIntent(), 60);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (isLoaded) {
                for (i = 0; i < studentCount; i++) {
                    processedCount++;
                    if (studentStatuses[i].equals("active") && isConnected) {
                        // Here numEmails can be zero if isLoaded is set while studentCount was 0,
                        // but in that case the loop body never runs. Integer division truncates,
                        // so 1 of 60 shows as 1 and 59 of 60 shows as 98.
                        percentText = "" + ((processedCount * 100) / numEmails);
                        publishProgress(percentText);
                        if (attendanceMarks[i][dateColumn].equals("UA")) {
                            String messageText = firstNames[i] + " " + lastNames[i] + "\n" + getString(R.string.Period) + ": " + period + "\n";
                            messageText += attendanceLabels[1] + "  " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            // savedSeventeenth and parentNotifyModes each select whether one
                            // contact, parentEmails or guardianEmails, is emailed. Only "Both" or
                            // "Email" send here, and any other value leaves that contact to the
                            // SMS view or out entirely.
                            if (savedSeventeenth[i].equals("Both") || savedSeventeenth[i].equals("Email")) {
                                validateEmail(parentEmails[i]);
                                if (autoFocusEnabled) {
                                    backupName = parentEmails[i];
                                    // The first parent contact of a UA row gets the body with no
                                    // leading newline, while every other parent message starts
                                    // with "\n".
                                    className = "" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (r e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parentNotifyModes[i].equals("Both") || parentNotifyModes[i].equals("Email")) {
                                validateEmail(guardianEmails[i]);
                                if (autoFocusEnabled) {
                                    backupName = guardianEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (r e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        if (attendanceMarks[i][dateColumn].equals("TU")) {
                            String messageText = firstNames[i] + " " + lastNames[i] + "\n" + getString(R.string.Period) + ": " + period + "\n";
                            messageText += attendanceLabels[2] + "  " + dayName + ", " + dateText;
                            fileName = getString(R.string.AutoMessageAttendanceHeaderText) + firstNames[i] + " " + lastNames[i];
                            if (savedSeventeenth[i].equals("Both") || savedSeventeenth[i].equals("Email")) {
                                validateEmail(parentEmails[i]);
                                if (autoFocusEnabled) {
                                    backupName = parentEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (r e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parentNotifyModes[i].equals("Both") || parentNotifyModes[i].equals("Email")) {
                                validateEmail(guardianEmails[i]);
                                if (autoFocusEnabled) {
                                    backupName = guardianEmails[i];
                                    className = "\n" + messageText;
                                    try {
                                        sendEmail(gmailService, accountName, buildEmailMessage(backupName, accountName, fileName, className));
                                    } catch (r e) {
                                        e.printStackTrace();
                                    } catch (UserRecoverableAuthIOException e2) {
                                        startActivityForResult(e2.getIntent(), 60);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... text) {
            Log.d("ANDRO_ASYNC", text[0]);
            // The value is read from the shared field and not from the published argument. The
            // field is always a whole-number string, so parseInt cannot fail on it.
            progressDialog.setProgress(Integer.parseInt(percentText));
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();

            // The SMS screen opens only when students (hasUnsavedChanges) or parents (isLoaded)
            // are flagged for SMS, and it receives the same date column that was used for the
            // emails.
            if (hasUnsavedChanges || isLoaded) {
                Intent intent = new Intent(TeacherAidePro.this, SMSIntentView.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("darkMode", darkMode);
                intent.putExtra("smsStudents", hasUnsavedChanges);
                intent.putExtra("smsParents", isLoaded);
                intent.putExtra("type", lastSearch);
                intent.putExtra("UADescription", attendanceLabels[1]);
                intent.putExtra("TUDescription", attendanceLabels[2]);
                intent.putExtra("className", classNames[currentClass].replace("*!", ","));
                intent.putExtra("dateTitle", dayName + ", " + dateText);
                // comma-separated rows of the students marked UA or TU
                String data = " ,";
                for (int j = 0; j < studentCount; j++) {
                    if (attendanceMarks[j][dateIndex].equals("UA") || attendanceMarks[j][dateIndex].equals("TU")) {
                        StringBuilder st = new StringBuilder();
                        st.append(data);
                        st.append(firstNames[j]).append(",");
                        st.append(lastNames[j]).append(",");
                        st.append(studentIds[j]).append(",");
                        st.append(studentNotes[j]).append(",");
                        st.append(guardianNames[j]).append(",");
                        st.append(phoneNumbers[j]).append(",");
                        st.append(attendanceMarks[j][dateIndex]).append(",");
                        data = st.toString();
                    }
                }
                data += " ";
                intent.putExtra("data", data);
                startActivity(intent);
            }
        }
    }
}
