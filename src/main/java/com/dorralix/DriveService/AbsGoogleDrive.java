/*
 * Base class for the Drive helpers. It holds one lazily built GoogleApiClient with the Drive API,
 * the Plus API when available, and file, app-folder and login scopes, and it connects that client
 * only when the network is available. Subclasses call connect and override onConnected to start
 * their work. A failed connection becomes either a Play Services error dialog or a launch of
 * DriveAccountPickerActivity with REQUEST_CODE_RESOLUTION. Both paths cast the context to
 * Activity, so failures are only handled when the context is an Activity.
 */
package com.dorralix.DriveService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorralix.ui_helper.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;

public abstract class AbsGoogleDrive implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until connect runs with the network available; getGoogleApiClient returns null before
     * then.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for auto Google Play Services error resolution.
     */
    public static final int REQUEST_CODE_RESOLUTION = 1095;
    /**
     * Also used as the log tag by DriveAccountPickerActivity.
     */
    public static final String TAG = "BaseDriveActivityMbb";

   /**
    * Acts only on a connected client: it clears the default Plus account, then disconnects and
    * reconnects. Any exception, including one from calling this before the client is built, is
    * swallowed.
    */
   protected void resetConnection() {
        try {
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        } catch (Exception e) {
        }
    }

    public interface onInternetStatusConnection {
        void onNoIntentConnection();
    }

    Context context;
    // this abstraction - just to know when the internet is not stable
    onInternetStatusConnection connectionListener;

    public AbsGoogleDrive(Context ctx) {
        this.context = ctx;
    }

    protected void connect(onInternetStatusConnection internetConnectionListener) {
        this.connectionListener = internetConnectionListener;
        // With no network the listener is told, if one was given, and no client is built or
        // connected.
        if (!Utils.isNetworkAvailable(context)) {
            if (internetConnectionListener != null)
                internetConnectionListener.onNoIntentConnection();
            return;
        }
        // The client is built once and reused by later connect calls; this object receives its
        // connection callbacks.
        if (mGoogleApiClient == null) {
            // create the Google Api Client with access to Plus and Drive
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Drive.API)
                    .addApiIfAvailable(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(Drive.SCOPE_FILE) // permissions : read/write
                    .addScope(Drive.SCOPE_APPFOLDER) // create drive app folder
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
            // Without a resolution, Play Services shows its own error dialog on the activity with
            // request code 0.
            if (!result.hasResolution()) {
                GoogleApiAvailability.getInstance().getErrorDialog((Activity)context, result.getErrorCode(), 0).show();
                return;
            }
            Intent intent = new Intent(context, DriveAccountPickerActivity.class);//This starting a new activity
            // ConnectionResult is Parcelable, so it can be passed under "parcelString", the key
            // that DriveAccountPickerActivity reads back.
            intent.putExtra("parcelString", result);
            ((Activity)context).startActivityForResult(intent, REQUEST_CODE_RESOLUTION);
       } catch (Exception e) {
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    /**
     * Disconnecting here means connect must be called again before the client is used after a
     * pause.
     */
    public void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
