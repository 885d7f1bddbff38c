/*
 * Backs up the local shifts database to the root folder of the user's Drive. On connect it builds
 * a name-picking dialog. The chosen name is saved as the last file name, a progress dialog opens,
 * and startBackupAction creates a DriveImportFile with mCallbackGetSavedFilesFromDrive. That
 * callback deletes the first Drive file with the same title and requests new Drive contents.
 * driveContentsCallback copies the database into those contents and creates the file, and
 * fileCallback reports the result. fileName, progress and appIsOn are shared by these callbacks.
 */
package com.dorralix.DriveService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.dorralix.Dialog.DialogPickDbFileName;
import com.dorralix.Preferences.MySharedPreferences;
import com.dorralix.worksclocks.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveExportFile extends AbsGoogleDrive {
    private ProgressDialog progress;
    private Query queryFilesFromDrive;
    /**
     * True once a name has been picked. When dialog creation throws it is false, and fileCallback
     * then shows no message.
     */
    private boolean appIsOn;

    public DriveExportFile(Context context) {
        super(context);
        connect(null);
        queryFilesFromDrive = new Query.Builder().build(); // get's all the files
    }

    /**
     * show pick name dialog and wait until the activity/etc will call next
     */
    protected DialogPickDbFileName pickNameDialog;
    /**
     * Created with mCallbackGetSavedFilesFromDrive; this class gets the Drive file list only
     * through that callback.
     */
    protected DriveImportFile importFile;

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        try {
            pickNameDialog = new DialogPickDbFileName(context, new DialogPickDbFileName.PickNameCallback() {
                @Override
                public void fileName(String fileName) {
                    DriveExportFile.this.fileName = fileName;
                    MySharedPreferences prfs = new MySharedPreferences(DriveExportFile.this.context);
                    // The name is saved so that onFinishLoadFiles, which reads it back from
                    // preferences, compares titles against the chosen name.
                    prfs.putStringLastFileNameSent(DriveExportFile.this.fileName);
                    progress = new ProgressDialog(DriveExportFile.this.context);
                    progress.setMessage(context.getResources().getString(R.string.export_file));
                    progress.show();
                    startBackupAction();
                    appIsOn = true;
                }
            });
        } catch (Exception e) {
            // Without a dialog the backup still starts, with whatever fileName currently holds,
            // possibly null.
            appIsOn = false;
            startBackupAction();
        }
    }

    public void startBackupAction() {
        try {
            importFile = new DriveImportFile(context, mCallbackGetSavedFilesFromDrive,fileName);
            // The query result is not used here because its callback is null.
            Drive.DriveApi.query(getGoogleApiClient(), queryFilesFromDrive).setResultCallback(null);
        } catch (Exception e) {
            // Any failure while starting the backup closes the progress dialog, if one is open.
            if (progress != null)
                progress.dismiss();
        }
    }

    /**
     * Holds the last item examined in the scan below, which is the matched file when a match is
     * found.
     */
    private Metadata mCurrentFileToOverride;
    private String fileName;

    private final DriveImportFile.onFinishLoadFiles mCallbackGetSavedFilesFromDrive = new DriveImportFile.onFinishLoadFiles() {

        @Override
        public void onFinishLoadFiles(final DriveApi.MetadataBufferResult files) {
            try {
                MySharedPreferences prfs = new MySharedPreferences(context);
                fileName = prfs.getLastFileName();
                // A linear scan deletes only the first match: with titles "a", "shifts", "shifts"
                // and name "shifts", only the second entry is deleted.
                for (int i = 0; i < files.getMetadataBuffer().getCount(); i++) {
                    mCurrentFileToOverride = files.getMetadataBuffer().get(i);
                    if (mCurrentFileToOverride.getTitle().equals(fileName)) {
                        new DriveDeleteFile(context, deleteFileListener).deleteFile(mCurrentFileToOverride);  // delete file && export again
                        break;
                    }
                }
                // New contents are requested whether or not a match was found, without waiting for
                // the delete to finish.
                Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(driveContentsCallback);  // create a new file to copy our local db there.
            } catch (Exception e) {
                if (progress != null)
                    progress.show();
            }
        }

        @Override
        public void onClickedItem() {

        }

        @Override
        public void onFailedToOpenPickerActivity() {

        }

        @Override
        public void onFinishLoadViewsFile(View v) {
        }
    };

    DriveDeleteFile.OnDeleteFileListener deleteFileListener = new DriveDeleteFile.OnDeleteFileListener() {

        @Override
        public void onDeleteFileListener() {
            // Re-runs the all-files query after a delete; its result is not read here.
            if (getGoogleApiClient() != null && queryFilesFromDrive != null)
                Drive.DriveApi.query(getGoogleApiClient(), queryFilesFromDrive); // refresh list
        }
    };

    private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {

        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            if (result != null) {
                if (result.getStatus().isSuccess()) {
                    // The upload keeps fileName as its title and is starred.
                    String mMime = MimeTypeMap.getSingleton().getExtensionFromMimeType("db");
                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle(fileName).setMimeType(mMime).setStarred(true).build();
                    OutputStream os = result.getDriveContents().getOutputStream();
                    try {
                        File file = new File("/data/data/com.dorralix.worksclocks/databases/myShifts.db");
                        InputStream is = new FileInputStream(file);
                        // The database is copied in 1024-byte chunks until read returns -1; a
                        // 2500-byte file is written as 1024, 1024 and 452 bytes.
                        byte[] buf = new byte[1024];
                        int count = 0;
                        while ((count = is.read(buf)) > 0) {
                            os.write(buf, 0, count);
                        }
                        // The file is created in the Drive root from these contents; fileCallback
                        // receives the outcome.
                        Drive.DriveApi.getRootFolder(getGoogleApiClient())
                                .createFile(getGoogleApiClient(), metadataChangeSet,
                                        result.getDriveContents()).setResultCallback(fileCallback);
                        os.flush();
                        os.close();
                        is.close();
                    } catch (IOException e) {
                        // On a read or write error the new contents are discarded; the progress
                        // dialog is dismissed only if the discard itself throws.
                        try {
                            if (getGoogleApiClient() != null && Drive.DriveApi != null)
                                result.getDriveContents().discard(getGoogleApiClient());
                        } catch (Exception ex) {
                            if (progress != null)
                            progress.dismiss();
                        }
                    }
                }
            }
        }
    };
    /**
     * file callback - execute on ResultCallback<?>
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            // Messages appear only when a name was picked through the dialog; the progress dialog
            // is closed only on success.
            if (appIsOn)
                if (!result.getStatus().isSuccess()) {
                    showMessage(context.getResources().getString(R.string.error));
                } else {
                    showMessage(context.getResources().getString(R.string.backupOk));
                    progress.dismiss();
                }
        }
    };


}
