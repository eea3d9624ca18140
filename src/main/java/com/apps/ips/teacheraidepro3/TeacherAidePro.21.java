package com.apps.ips.teacheraidepro3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import b.i.d.k.a_2;
import b.i.d.k.b_2;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.http.FileContent;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class TeacherAidePro extends AppCompatActivity implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2 {

    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};

    public boolean isConnected;

    public boolean isPremium = false;

    public boolean darkMode = false;

    public Drive driveService;
    public Classroom classroomService;

    public static int activeTaskCount;

    public ImageView logoImage;

    public String market = "Google";

    public int studentCount = 0;

    public String[] firstNames = new String[201];
    public String[] lastNames = new String[201];
    public String[] studentIds = new String[201];
    public String[] captions = new String[201];
    public String[] notes = new String[201];
    public String[] assignmentDateStrings = new String[200];
    public String[][] assignmentScores2 = new String[201][200];

    public ImageView[] photoViews = new ImageView[201];
    public TextView[] cellLabels = new TextView[201];

    public int checkIconSize;
    public int pageOffset = 0;

    public String backupFileName;
    public String settingsBackupFileName;

    public int[] periodIds = new int[20];

    public int classPosition;

    public boolean autoSaveEnabled = true;

    public boolean categoryEnabled;

    public boolean autoFocusEnabled;

    public LinearLayout contentLayout2;
    public LinearLayout buttonLayout;

    public class LoadDataTask extends AsyncTask<String, Void, String>
    {
        /**
         * Taken once when the task is built, so both arrays and both loops use this count even if
         * studentCount changes before the task runs.
         */
        public int photoCount = studentCount;

        /**
         * Entry i belongs to student i, and onPostExecute reads it at the same index.
         */
        public b_2[] thumbnails = new b_2[photoCount];
        public boolean[] thumbnailLoaded = new boolean[photoCount];

        @Override
        public void onPreExecute( ) {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... urls) {
            // Code and variables to make and use rounded bitmaps for placeholders and photos
            Bitmap dummyImage = Bitmap.createBitmap(checkIconSize, checkIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dummyImage);
            if ( darkMode ) {
                canvas.drawColor( Color.rgb(100, 100, 100));
            }
            else {
                canvas.drawColor( Color.rgb(200, 200, 200));
            }
            canvas.drawBitmap(dummyImage, 0, 0, null);
            a_2 drawable = new a_2(getResources(), dummyImage);
            drawable.b(true);
            for ( int studentCounter = 0; studentCounter<photoCount; studentCounter++ ) {
                // Builds "first_last_id.jpg", turning each of \ / ? : " * > < | into "-", so
                // "Ann/Marie", "Lee", "7" gives "Ann-Marie_Lee_7.jpg". The photo lookup depends on
                // this exact form.
                String iconFileName = (firstNames[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[studentCounter].replaceAll("[\\\\/?:\"*><|]", "-")) + ".jpg";
                String imageFolderAndIconFileName = getExternalFilesDir(null) + "/Photos/" + iconFileName;
                if (new File(imageFolderAndIconFileName).exists()) {
                    try {
                        Drawable inDrawable = new BitmapDrawable(getResources(), imageFolderAndIconFileName);
                        Bitmap inBitmap = ((BitmapDrawable)inDrawable).getBitmap();
                        // Scales and centre-crops the photo to a checkIconSize square, so any
                        // aspect ratio comes out the same size as the placeholder.
                        Bitmap outBitmap = ThumbnailUtils.extractThumbnail(inBitmap, checkIconSize, checkIconSize);
                        thumbnails[studentCounter] = new a_2(getResources(), outBitmap);
                        thumbnails[studentCounter].b(true);
                        thumbnailLoaded[studentCounter] = true;
                    } catch ( Exception e ) {
                        thumbnails[studentCounter] = drawable;
                        thumbnailLoaded[studentCounter] = false;
                    }
                } else {
                    thumbnails[studentCounter] = drawable;
                    thumbnailLoaded[studentCounter] = false;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute( String result ) {
            String tempString;
            for (int studentCounter=0; studentCounter<photoCount; studentCounter++) {
                if (thumbnailLoaded[studentCounter]) {
                    photoViews[studentCounter].setImageDrawable(thumbnails[studentCounter]);
                    // A real photo clears the label, so no initials are drawn over it.
                    cellLabels[studentCounter].setText("");
                } else {
                    // Initials come from whichever names are non-empty: "Ann"/"Lee" gives "AL",
                    // ""/"Lee" gives "L", and both empty gives "".
                    tempString = "";
                    if (firstNames[studentCounter].length() > 0) {
                        tempString = firstNames[studentCounter].substring(0, 1);
                    }
                    if (lastNames[studentCounter].length() > 0) {
                        tempString = new StringBuilder().append(tempString).append(lastNames[studentCounter].substring(0, 1)).toString();
                    }
                    photoViews[studentCounter].setImageDrawable(thumbnails[studentCounter]);
                    cellLabels[studentCounter].setText(tempString);
                }
            }
        }
    }

    public class DriveBackupTask extends AsyncTask<String, Void, String> {

        public boolean rootFolderFound = false;
        public boolean autoBackupFound = false;
        public boolean settingsBackupFound = false;
        public String rootFolderId = "";
        public String autoBackupFolderId = "";
        public String settingsFolderId = "";

        @Override
        public void onPreExecute( ) {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            String pageToken = null;

            try {
                do {
                    // The name and type filter has no parent condition, so a folder with this name
                    // anywhere in Drive counts as the root.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    // If several folders match, the last one listed on the last page wins.
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!rootFolderFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    // A new root folder is created at the top of My Drive.
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    rootFolderId = folderFile.getId();
                }

                // Check or create the AutoBackup folder
                pageToken = null;

                // Looks only under rootFolderId, so a same-named folder elsewhere is ignored.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "AutoBackup" + "' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFolderId = file.getId();
                        autoBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!autoBackupFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("AutoBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    autoBackupFolderId = folderFile.getId();
                }

                // Check or create the SettingsBackup folder
                pageToken = null;

                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "SettingsBackup" + "' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsFolderId = file.getId();
                        settingsBackupFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!settingsBackupFound) {
                    // Create a folder on Drive, returning the newly created folder's ID
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("SettingsBackup");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File folderFile = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    settingsFolderId = folderFile.getId();
                }

                // Check for the AutoBackup File
                pageToken = null;
                String autoBackupFileId ="";
                int autoBackupFileCount = 0;

                // Paging stops when nextPageToken is null. The count and the last ID are kept
                // across all pages.
                do {
                    // quotes and backslashes in the file name are escaped for the Drive query
                    FileList result = driveService.files().list()
                            .setQ("name='" + String.valueOf(backupFileName).replace("\\", "\\\\").replace("'", "\\'") + "' and '" + autoBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        autoBackupFileId = file.getId();
                        autoBackupFileCount++;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The upload reads this local path when the request executes, so the file must
                // exist by then.
                File autoBackupFile = new File(getExternalFilesDir(null) + "/AutoBackup/" + backupFileName);
                FileContent backupMediaContent = new FileContent("text/plain", autoBackupFile);

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(backupFileName);
                fileMetadata.setParents(Collections.singletonList(autoBackupFolderId));

                // Only the last matching ID is deleted. When autoBackupFileCount is above 1, the
                // other copies stay, and the new upload sits next to them.
                if ( autoBackupFileCount>0 ) {
                    // first delete the old file and then create a new file
                    driveService.files().delete(autoBackupFileId).execute();

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata, backupMediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    // create a new file
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata, backupMediaContent)
                            .setFields("id")
                            .execute();
                }

                // Check for the SettingsBackup File
                pageToken = null;
                String settingsBackupFileId = "";
                int settingsBackupFileCount = 0;

                do {
                    // quotes and backslashes in the file name are escaped for the Drive query
                    FileList result = driveService.files().list()
                            .setQ("name='" + String.valueOf(settingsBackupFileName).replace("\\", "\\\\").replace("'", "\\'") + "' and '" + settingsFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        settingsBackupFileId = file.getId();
                        settingsBackupFileCount++;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The local settings file lives in its own SettingsBackup folder, matching the
                // Drive layout.
                File settingsBackupFile = new File(getExternalFilesDir(null) + "/SettingsBackup/" + settingsBackupFileName);
                FileContent settingsBackupMediaContent = new FileContent("text/plain", settingsBackupFile);
                com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                fileMetadata2.setName(settingsBackupFileName);
                fileMetadata2.setParents(Collections.singletonList(settingsFolderId));

                // Same replace rule as the auto backup: only the last found ID is deleted, then a
                // fresh file is created.
                if ( settingsBackupFileCount>0 ) {
                    // first delete the old file and then create a new file
                    driveService.files().delete(settingsBackupFileId).execute();

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata2, settingsBackupMediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    // create a new file
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata2, settingsBackupMediaContent)
                            .setFields("id")
                            .execute();
                }
            } catch ( IOException e ) {
            }

            return null;
        }

        @Override
        public void onPostExecute( String result ) {
        }
    }
}
