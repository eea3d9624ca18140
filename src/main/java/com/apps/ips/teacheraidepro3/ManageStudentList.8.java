package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.listeners.PlayServicesErrorRunnable;
import app.ui.listeners.ManageStudentListRunnable;
import app.ui.listeners.ManageStudentListPeriodClickListener;
import app.ui.dialog.listeners.DropboxMasterListFileClickListener;
import app.ui.dialog.listeners.DriveMasterListFileClickListener;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

// Class definition
public class ManageStudentList extends AppCompatActivity implements PermissionCallbacks {


    // ############ DECLARATIONS #######################

    // Dark mode changes
    public boolean darkMode = false;

    /**
     * Fixed capacity of 2000 entries. Code indexing past this throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] allStudentNotes = new String[2000];

    // Labels and containers
    public TextView emptyStateText;
    public LinearLayout addButtonPanel;
    public LinearLayout bottomLayout;
    public LinearLayout listPanel;

    // Array to hold references to all TextViews in the student list
    public TextView[] rowViews = new TextView[2000];
    // Index of currently selected row
    public int selectedIndex;
    public boolean classListsChanged;

    // Buttons
    public TextView classroomImportLabel;

    public TextView detailView;

    // Variables for restoring files from Dropbox or Google Drive
    public DbxClientV2 dropboxClient; // For restores
    public Drive driveService = null;
    /**
     * Not allocated at field init. They must be created before a listing task fills them. Shared
     * by the Drive and Dropbox loaders, so a new listing overwrites the previous one.
     */
    public String[] fileNames;
    public String[] filePaths;
    public String[] fileIds;
    /**
     * Number of valid leading entries in fileNames, fileIds and filePaths.
     */
    public int fileCount;
    /**
     * Index into the arrays above, chosen in the file picker before a downloader task runs.
     */
    public int selectedFileIndex;

    // Classroom
    public String studentNames;
    public Classroom classroomService = null;
    public int courseCount;
    /**
     * Holds up to 100 courses, with courseCount entries valid. courseIds stays aligned
     * index-for-index with courseNames.
     */
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];
    /**
     * The request code used for startActivityForResult after a recoverable auth error.
     */
    private static final int REQUEST_AUTHORIZATION = 1001;

    public class ClassroomCourseListLoader extends AsyncTask<Object, Void, Object> {
        public ProgressDialog ProgressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                // Replaces the default dialog created at field init, so the themed one is shown.
                // This happens before getWindow() is used, which is why the window exists here.
                ProgressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                ProgressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(ProgressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ProgressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            // Not cancelable, so the user cannot dismiss it while the task is running.
            // onPostExecute dismisses it and nulls it to avoid a second dismiss.
            ProgressDialog.setCancelable(false);
            ProgressDialog.show();
        }

        @Override
        public Object doInBackground(Object... obj) {
            try {
                    // Fetches at most 30 courses per page for the signed-in teacher ("me").
                    ListCoursesResponse response = classroomService.courses().list()
                            .setPageSize(30)
                            .setTeacherId("me")
                            .execute();
                    List<Course> listCourses = response.getCourses();

                        if (listCourses != null) {
                            for (Course course : listCourses) {
                                // Only ACTIVE courses are kept from the first page. The second
                                // page below applies no state filter, so archived courses can
                                // appear there.
                                if (course.getCourseState().equals("ACTIVE")) {
                                    // Capped at the size of the courseNames and courseIds arrays,
                                    // 100. With two pages of 30 the cap is never reached, at most
                                    // 60. courseCount is not reset here, so running the task twice
                                    // appends duplicates.
                                    if (courseCount < 100) {
                                        courseNames[courseCount] = course.getName();
                                        courseIds[courseCount] = course.getId();
                                        courseCount++; // Counts list of classes to go into array
                                    }

                                }
                            }
                        }

                    // Only one further page is fetched
                    if (response.getNextPageToken() != null) {
                        // Only one further page is requested. A teacher with more than 60 courses
                        // sees only the first 60.
                        response = classroomService.courses().list().setPageToken(response.getNextPageToken())
                                .setPageSize(30).setTeacherId("me").execute();
                        listCourses = response.getCourses();
                        if (listCourses != null) {
                            for (Course course : listCourses) {
                                if (courseCount < 100) {
                                    courseNames[courseCount] = course.getName();
                                    courseIds[courseCount] = course.getId();
                                    courseCount++; // Counts list of classes to go into array
                                }
                            }
                        }
                    }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                runOnUiThread(new PlayServicesErrorRunnable(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // Called from the background thread. The returned intent lets the user grant
                // access, and the result comes back with code 1001.
                startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
            }
            catch (Exception exception) {
                runOnUiThread(new ManageStudentListRunnable(ManageStudentList.this, "The following error occurred:\n" + exception.getMessage()));
            }
            // Errors are reported from inside doInBackground via runOnUiThread. onPostExecute
            // still runs, so an error may be followed by the "no classes" alert.
            return null;
        }

        @Override
        public void onPostExecute(Object output) {
            if ((ProgressDialog != null)) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }

            // courseCount is zero after a failure or when no courses matched.
            if (courseCount > 0) {

                // Create array of course names
                String[] courseNamesArr = new String[courseCount];

                for( int i = 0; i < courseCount; i++){
                    courseNamesArr[i] = courseNames[i];
                }

                final AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
                alert.setTitle(getString(R.string.SelectRosterToImport));


                // The row index chosen in the dialog maps directly onto courseIds, because both
                // arrays were filled in the same order.
                alert.setItems(courseNamesArr, new ManageStudentListPeriodClickListener(ManageStudentList.this,  courseNamesArr));
                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
            }

        }



    }

    public class ClassroomLinkTask extends AsyncTask<Object, Void, Object> {
        public ProgressDialog ProgressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                ProgressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                ProgressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(ProgressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ProgressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            ProgressDialog.setCancelable(false);
            ProgressDialog.show();
        }

        @Override
        public Object doInBackground(Object... obj) {
            try {
                    // A one-course request used only to trigger authorization. The response is
                    // ignored, and a UserRecoverableAuthIOException here launches the consent
                    // screen.
                    classroomService.courses().list().setPageSize(1)
                            .setTeacherId("me")
                            .execute();
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                runOnUiThread(new PlayServicesErrorRunnable(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
            }
            catch (Exception exception) {
                runOnUiThread(new ManageStudentListRunnable(ManageStudentList.this, "The following error occurred:\n" + exception.getMessage()));
            }
            return null;
        }

        @Override
        public void onPostExecute(Object output) {
            if ((ProgressDialog != null)) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }

            // Shown even when the link failed, since doInBackground reports no outcome.
            showAlert(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }



    }

    // #################### RESTORE TASKS #####################################################
    // Import master list from Drive task
    public class DriveMasterListDownloader extends AsyncTask<Object, Void, Object> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String rootDirectory = getExternalFilesDir(null).toString();
            File file = new File(rootDirectory, "CSVImport/MasterListImport.csv");

            try {
                // This stream is never closed, so on some devices data may not be fully flushed
                // when importMasterListCsv reads the file. An IOException is swallowed and the
                // import still runs.
                FileOutputStream outputStream = new FileOutputStream(file);
                // selectedFileIndex must index an entry filled by DriveFileListLoader. It is set
                // from the chosen dialog row, which maps one-to-one onto fileIds.
                driveService.files().get(fileIds[selectedFileIndex]).executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Runs even if the download failed, so the import sees a stale or empty file.
            importMasterListCsv();
        }


    }
    // Drive file list loader AsyncTask for restores and import master lists
    public class DriveFileListLoader extends AsyncTask<Object, Void, Object> {
        public boolean rootFolderFound = false;
        public boolean csvFolderFound = false;
        public String rootFolderId = "";
        public String csvFolderId = "";


        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {

            String pageToken = null;

            try {
                // Search for root folder and get folder ID
                do {
                    // pageToken starts null, so the first request has no token. The loop walks
                    // every result page, and if several folders share the name, the last one
                    // listed wins.
                    FileList result = driveService.files().list()
                            .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        rootFolderId = file.getId();
                        rootFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The root folder is created only when no page returned a match, so repeated runs
                // reuse one folder.
                if (!rootFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");


                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    rootFolderId = file.getId();
                }

                // Search for folder "CSVImport" inside root folder and get folder ID
                do {
                    // pageToken is always null again here, because the previous loop only exits
                    // once the token is null. This search therefore starts at the first page.
                    FileList result = driveService.files().list()
                            .setQ("name='CSVImport' and '" + rootFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        csvFolderId = file.getId();
                        csvFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                if (!csvFolderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(rootFolderId));
                    fileMetadata.setName("CSVImport");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    csvFolderId = file.getId();
                }



                // Fill file info arrays
                fileCount = 0;

                // Only the first page of children is read, with no paging. Files beyond the first
                // page never appear in the picker, and trashed files are not filtered out here.
                FileList result = driveService.files().list().setSpaces("drive")
                        .setQ("'" + csvFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                List<com.google.api.services.drive.model.File> files = result.getFiles();

                // fileNames and fileIds must be allocated with room for every child, or this
                // throws ArrayIndexOutOfBoundsException. That exception is not an IOException, so
                // it would escape the catch.
                for (com.google.api.services.drive.model.File file : files) {
                        fileNames[fileCount] = file.getName();
                        fileIds[fileCount] = file.getId();

                        fileCount++;
                    }


            } catch (IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // Check if there are files to restore
            if (fileCount > 0) {

                // The list is trimmed to fileCount, so stale names left from an earlier listing in
                // the shared arrays are not shown.
                String[] fileNamesArr = new String[fileCount];

                for (int i = 0; i < fileCount; i++) {
                    fileNamesArr[i] = fileNames[i];
                }

                // Allow user to select file to restore
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                alertDialog.setTitle(getString(R.string.SelectFileToRestore));
                // The listener receives the clicked index. It relies on fileIds sharing that order
                // to pick the download target.
                alertDialog.setItems(fileNamesArr, new DriveMasterListFileClickListener(ManageStudentList.this));
                final AlertDialog alert = alertDialog.create();

                // Create and show dialog
                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }


    }

    // Dropbox list loader task
    public class DropboxFileListLoader extends AsyncTask<Object, Void, Object> {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public Object doInBackground(Object... params) {

            // Fill file info arrays
            fileCount = 0;

            try {

                ListFolderResult folderResult = dropboxClient.files().listFolder("/CSVImport");


                // Every entry in /CSVImport is counted, folders included. fileNames and filePaths
                // must hold at least this many slots or the loop below throws
                // ArrayIndexOutOfBoundsException.
                fileCount = folderResult.getEntries().size();


                for (int i = 0; i < fileCount; i++) {

                    fileNames[i] = folderResult.getEntries().get(i).getName();
                    // The lower-cased path is what DropboxMasterListDownloader later passes to
                    // download(), selected through selectedFileIndex.
                    filePaths[i] = folderResult.getEntries().get(i).getPathLower();
                }


            } catch (DbxException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Check if there are files to restore
            if (fileCount > 0) {

                String[] fileNamesArr = new String[fileCount];

                for (int i = 0; i < fileCount; i++) {
                    fileNamesArr[i] = fileNames[i];
                }

                // Allow user to select file to restore
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageStudentList.this);
                alertDialog.setTitle(getString(R.string.SelectMasterListFile));
                // The row index selects filePaths, which are filled in the same order as
                // fileNames.
                alertDialog.setItems(fileNamesArr, new DropboxMasterListFileClickListener(ManageStudentList.this));
                final AlertDialog alert = alertDialog.create();


                alert.show();



            } else {
                showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }


    }

    // File Download task
    public class DropboxMasterListDownloader extends AsyncTask<Object, Void, Object> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (darkMode) {
                progressDialog = new ProgressDialog(ManageStudentList.this, R.style.MyProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            }

            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        public Object doInBackground(Object... params) {
            // Download master list CSV from Dropbox
            String rootDirectory = getExternalFilesDir(null).toString();

            // Same fixed path as the Drive downloader, so each import overwrites the last. The
            // CSVImport directory must already exist, or FileOutputStream throws and the exception
            // is swallowed.
            File file = new File(rootDirectory, "CSVImport/MasterListImport.csv");

            // Try-with-resources closes the stream whether the download succeeds or throws.
            // Opening the stream truncates any previous MasterListImport.csv before the download
            // starts.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                dropboxClient.files().download(filePaths[selectedFileIndex]).download(outputStream);
            } catch (DbxException | IOException e) {
                // continue
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Import runs before the dialog is dismissed and even when the download failed. In
            // that case it reads whatever MasterListImport.csv already holds, which may be an
            // earlier file or a partly written one.
            importMasterListCsv();

            // Dismiss progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


    }


}
