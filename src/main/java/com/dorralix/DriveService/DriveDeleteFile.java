/*
 * Removes a Drive file given its Metadata. The constructor starts connecting without a network
 * listener. deleteFile resolves the file's resource id to a DriveId and trashes the file if it is
 * trashable. When the trash call returns, it starts DeleteFileTask, which blocks on a permanent
 * delete in the background. On "OK" the task re-runs an all-files query and notifies
 * OnDeleteFileListener. deleteFile depends on the client that connect builds, so it does nothing
 * when there was no network at construction.
 */
package com.dorralix.DriveService;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorralix.worksclocks.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Query;

public class DriveDeleteFile extends AbsGoogleDrive {
    public interface OnDeleteFileListener {
        void onDeleteFileListener();
    }

    private OnDeleteFileListener mListener;
    private DeleteFileTask mDeleteTask;
    /**
     * Rebuilt before each query; the query results themselves are not read in this class.
     */
    private Query query;

    public DriveDeleteFile(Context ctx, OnDeleteFileListener listener) {
        super(ctx);
        this.mListener = listener;
        connect(null);
    }

    public void deleteFile(final Metadata metadata) {
        try {
            // Nothing happens for null metadata, a client that was never built, or a file without
            // a resource id, because fetchDriveId needs one.
            if (metadata != null && getGoogleApiClient()!=null && metadata.getDriveId().getResourceId() != null)
                Drive.DriveApi.fetchDriveId(getGoogleApiClient(), metadata.getDriveId().getResourceId())
                        .setResultCallback(new ResultCallback<DriveApi.DriveIdResult>() {
                            @Override
                            public void onResult(final DriveApi.DriveIdResult result) {
                                try {
                                    // A file that cannot be trashed gets an error toast and is not
                                    // deleted.
                                    if (metadata.isTrashable()) {
                                        result.getDriveId().asDriveResource().trash(getGoogleApiClient()).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                                            // The status of the trash call is not inspected; the
                                            // task starts on any result.
                                            @Override
                                            public void onResult(com.google.android.gms.common.api.Status status) {
                                                // Only one DeleteFileTask runs at a time.
                                                // handleDeleteResult clears mDeleteTask, whatever
                                                // the result.
                                                if (mDeleteTask == null) {
                                                    mDeleteTask = new DeleteFileTask();
                                                    // The id is passed as a string, and deleteDriveFile
                                                    // turns it back into a DriveId.
                                                    mDeleteTask.execute(result.getDriveId().toString());
                                                }
                                            }
                                        });
                                    } else {
                                        showMessage(context.getResources().getString(R.string.error));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // An empty query matches every file; it runs on each connection and its result is
        // discarded.
        query = new Query.Builder().build();
        if (getGoogleApiClient() != null && query != null)
            Drive.DriveApi.query(getGoogleApiClient(), query);
    }

    private class DeleteFileTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "OK" only when the delete status is success. A null argument, a decode error or
         * a failed or thrown delete gives null.
         */
        protected String deleteDriveFile(String... params) {
            if (params[0] == null)
                return null;
            String path = params[0];
            if (path != null) {
                try {
                    DriveId driveId = DriveId.decodeFromString(path);
                    DriveFile file = driveId.asDriveFile();
                    // await blocks until Drive answers, which is acceptable because this runs in
                    // doInBackground, off the main thread.
                    com.google.android.gms.common.api.Status status = file.delete(getGoogleApiClient()).await();
                    if (status.isSuccess()) {
                        return "OK";
                    }
                } catch (Exception e) {
                }
                return null;
            } else {
                return "OK";
            }
        }

        protected void handleDeleteResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only "OK" refreshes the file list and notifies the listener; listener exceptions
                // are swallowed.
                if (result.equals("OK")) {
                    try {
                        query = new Query.Builder().build();
                        if (getGoogleApiClient() != null) {
                            Drive.DriveApi.query(getGoogleApiClient(), query);
                        }
                        if (mListener != null)
                            mListener
                                    .onDeleteFileListener();
                    }catch (Exception e) {
                    }
                }
            }
            // Cleared on every result, success or not, so a later trash callback can start a new
            // task.
            mDeleteTask = null;
        }

        @Override
        protected String doInBackground(String... params) {
            return deleteDriveFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }
    }
}
